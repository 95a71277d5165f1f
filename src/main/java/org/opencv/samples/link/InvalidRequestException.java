/*
 * An IOException that carries an HTTP status code and an optional description, both kept in final
 * fields and joined into the exception message.
 */
package org.opencv.samples.link;

import java.io.IOException;

public final class InvalidRequestException extends IOException  {
    private final int status;
    private final String description;

    public InvalidRequestException(int status) {
        this(status, null);
    }

    public InvalidRequestException(int status, String description) {
        super(getMessage(status, description));
        this.status = status;
        this.description = description;
    }

    /**
     * Builds the message text, e.g. status 404 with "Not Found" gives "HTTP Status Code: 404(Not
     * Found)"; a null description leaves only "HTTP Status Code: 404".
     */
    private static String getMessage(int status, String description) {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP Status Code: ").append(status);
        if (description != null) {
            sb.append("(").append(description).append(")");
        }
        return sb.toString();
    }

    public int getHttpStatusCode() {
        return status;
    }

    public String getDescription() {
        return description;
    }
}
