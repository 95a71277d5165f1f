package org.opencv.samples.link;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;

public class Sample4Mixed extends Activity {
	static int SdkVer = Build.VERSION.SDK_INT;
	static int MY_LCDW;
	static int MY_LCDH;
	static Bitmap Bmp8888;
	static Bitmap BmpShare;
	static Canvas Cvs8888;
	static Canvas CvsShare;
	static int w_ac_docking;
	static boolean isChkWhenDockingEnd;
	static boolean chk_menu_active;
}
