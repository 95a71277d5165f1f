package org.opencv.samples.link;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone's part of a run: starts Sample4Mixed with its settings pointed at this machine, keeps
 * it running for -Dseconds (default 10) and writes the last frame to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher extends AppRun {
	@Test
	public void run() throws Exception {
		start(34780);
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 10);
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			Sample4Mixed.BmpShare.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
