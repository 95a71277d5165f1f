// Stand-in for the support library's NotificationCompat (served only as an AAR, which Maven leaves
// off the class path): the members that GcmIntentService calls, handed on to Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder b;

        public Builder(Context context) {
            b = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            b.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            b.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            b.setContentText(text);
            return this;
        }

        /**
         * Accepts only BigTextStyle and throws on null, whereas the support library's setStyle
         * takes any NotificationCompat.Style, null included.
         */
        public Builder setStyle(BigTextStyle style) {
            b.setStyle(style.s);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            b.setContentIntent(intent);
            return this;
        }

        public Builder setSound(Uri sound) {
            b.setSound(sound);
            return this;
        }

        public Notification build() {
            return b.build();
        }
    }

    public static class BigTextStyle {
        final Notification.BigTextStyle s = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) {
            s.bigText(text);
            return this;
        }
    }
}
