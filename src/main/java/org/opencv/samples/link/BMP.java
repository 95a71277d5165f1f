/*
 * Decodes a drawable resource into img at its stored pixel size, with no subsampling or density
 * scaling, and keeps the given name sn in cname.
 */
package org.opencv.samples.link;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class BMP {
	String cname;
	Bitmap img = null;
	
	public BMP(Context con, String sn, int rID) {
		cname = sn;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		opts.inScaled = false;
		img = BitmapFactory.decodeResource(con.getResources(), rID, opts);
		Log.e("skia", String.format("init BMP=%s", sn) );
	}
}
