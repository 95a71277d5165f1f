/*
 * Drives the push path under Robolectric. A GCM broadcast goes through GcmBroadcastReceiver to
 * GcmIntentService. When the app is not running, the service sets g.StrPush, posts a notification
 * and opens PopActivity. The tests check the stripped message text, the notification's icon and
 * sound, the error and deleted-message branches, and the popup's refresh and OK button, plus two
 * small helpers.
 */
package org.opencv.samples.link;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	Application app;
	NotificationManager nm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// g is static, so each test resets the two fields the service's behaviour depends on.
		g.app_running = 0;
		g.StrPush = "";
	}

	/** Sends a GCM broadcast as the platform would and runs the service that the receiver starts. */
	Intent push(String type, String message) {
		Intent in = new Intent("com.google.android.c2dm.intent.RECEIVE");
		if (type != null) in.putExtra("message_type", type);
		if (message != null) in.putExtra("message", message);
		app.sendBroadcast(in);
		// Idling delivers the broadcast, so the receiver has started the service by the next line.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// Only the recorded start intent is built and handled here.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		// Proves the wake lock taken for the receiver was let go once the intent was handled.
		assertFalse("wake lock released", ShadowPowerManager.getLatestWakeLock().isHeld());
		return started;
	}

	String shownText() {
		// Null when nothing was posted under the service's id.
		Notification n = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void pushMessageShowsPopupAndNotification() {
		// The trailing <SBJ:E> tag and the space before it are cut from both the popup text and
		// the notification.
		push(null, "Visitor at the door <SBJ:E>");
		assertEquals("Visitor at the door", g.StrPush);
		assertEquals("Visitor at the door", shownText());
		Intent pop = shadowOf(app).getNextStartedActivity();
		assertEquals(PopActivity.class.getName(), pop.getComponent().getClassName());
		Notification n = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertEquals(R.drawable.b_robot, n.getSmallIcon().getResId());
		assertTrue(n.sound.toString().endsWith("/" + R.raw.eco4));
	}

	@Test
	public void pushBranches() {
		// While the app is running, a push posts no notification and opens no popup.
		g.app_running = 1;
		push(null, "Visitor at the door <SBJ:E>");
		assertNull(shownText());
		assertNull(shadowOf(app).getNextStartedActivity());

		g.app_running = 0;
		push("send_error", null);
		// Error types show the extras Bundle after a fixed prefix.
		assertTrue(shownText(), shownText().startsWith("Send error: Bundle[") && shownText().contains("send_error"));
		push("deleted_messages", null);
		assertTrue(shownText(), shownText().startsWith("Deleted messages on server: Bundle["));
		// no end tag: the whole text, however short
		push(null, "Hi");
		assertTrue(g.StrPush, g.StrPush.startsWith("Hi"));
		push(null, "Battery low, robot docked at 21:04");
		assertTrue(g.StrPush, g.StrPush.startsWith("Battery low, robot docked at 21:04"));

		nm.cancelAll();
		shadowOf(app).clearNextStartedActivities();
		// An intent with empty extras posts nothing and opens nothing.
		Intent empty = new Intent().putExtras(new Bundle());
		Robolectric.buildIntentService(GcmIntentService.class, empty).create().handleIntent();
		assertNull(shownText());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void popupShowsPushTextAndOpensApp() {
		g.StrPush = "first";
		ActivityController<PopActivity> c = Robolectric.buildActivity(PopActivity.class).setup();
		TextView text = c.get().findViewById(R.id.text_push);
		// The popup picks up a changed g.StrPush within 300 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("first", text.getText().toString());
		g.StrPush = "second";
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("second", text.getText().toString());
		// OK opens the main activity and finishes the popup.
		c.get().findViewById(R.id.btn_OK).performClick();
		assertEquals(Sample4Mixed.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void invalidRequestMessageAndYuvDecode() {
		// The message is a fixed prefix and the code, followed by the detail in parentheses when
		// one is given.
		assertEquals("HTTP Status Code: 404(x)", new InvalidRequestException(404, "x").getMessage());
		assertEquals("HTTP Status Code: 500", new InvalidRequestException(500).getMessage());
		// one pixel pair: Y0 235, U 228, Y1 16, V 128
		int[] rgb = new int[2];
		// Decodes one 2x1 pixel pair; the expected ARGB words pin down the conversion.
		new LAY("t").decodeYUV420SP(rgb, new byte[] {(byte) 235, (byte) 228, 16, (byte) 128}, 2, 1);
		assertEquals(0xFFFED7FF, rgb[0]);
		assertEquals(0xFF0000C9, rgb[1]);
	}
}
