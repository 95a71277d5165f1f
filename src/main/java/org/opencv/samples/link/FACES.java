/*
 * Holds an eye distance and a centre point, both starting at zero.
 */
package org.opencv.samples.link;

import android.graphics.PointF;

public class FACES {
	float eyedist = 0;
	PointF cPoint = new PointF(0,0);
}
