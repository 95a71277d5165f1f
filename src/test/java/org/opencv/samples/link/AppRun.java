package org.opencv.samples.link;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts Sample4Mixed with its settings pointed at this machine and drives it as a finger would. */
public abstract class AppRun {
	ActivityController<Sample4Mixed> ctl;
	Sample4Mixed act;

	Sample4Mixed start(int port) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ServerIP", "127.0.0.1").putString("SrvUrlAddr", "localhost")
				.putInt("SrvPortNum", port).commit();
		g.LKey_on = 0;
		g.SelKB = 0;
		g.listmm = 0;
		g.RobotVersion = -1;
		ctl = Robolectric.buildActivity(Sample4Mixed.class).setup();
		act = ctl.get();
		return act;
	}

	@After
	public void stop() throws InterruptedException {
		if (ctl == null) return;
		g.CurrBot.Close();
		ctl.pause().stop().destroy();
		frames(3); // the paint thread ends its last frame
	}

	/** Polls for up to five seconds while the paint thread and the main looper run. */
	static void until(String what, BooleanSupplier ok) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!ok.getAsBoolean()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	static void frames(int n) throws InterruptedException {
		Thread.sleep(40L * n);
	}

	/** A touch at percent of the screen. */
	void touch(int action, double xp, double yp) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, (float) (xp * g.LCDW_ / 100), (float) (yp * g.LCDH_ / 100), 0);
		act.dispatchTouchEvent(e);
		e.recycle();
		ShadowLooper.idleMainLooper();
	}

	void tap(double xp, double yp) {
		touch(MotionEvent.ACTION_DOWN, xp, yp);
		touch(MotionEvent.ACTION_UP, xp, yp);
	}

	WIG wig(String lay, String name) {
		for (LAY l : act.Ls)
			if (l.name.equals(lay)) return l.Ws.get(l.FindWIG(name));
		return null;
	}

	static int pixel(double xp, double yp) {
		return Sample4Mixed.BmpShare.getPixel((int) (xp * g.LCDW_ / 100), (int) (yp * g.LCDH_ / 100));
	}
}
