/*
 * Robolectric tests that start the app with start(1), feed it taps and touch sequences in
 * percent-of-screen coordinates, and check fields of g, the current layout of act and painted
 * pixel colors. Painting happens asynchronously, so checks that depend on a frame first wait with
 * until or frames. The tests cover the robot list, its edit box and keyboard, the jog and tilt
 * controls, and the dock buttons' response to Ac_Mode.
 */
package org.opencv.samples.link;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest extends AppRun {
	/**
	 * Exact background colors compared with sampled pixels: BG_LIST on the robot list, BG_MAIN on
	 * L_MAIN while no video covers it.
	 */
	static final int BG_LIST = Color.rgb(40, 50, 70);
	static final int BG_MAIN = Color.rgb(30, 70, 45);

	@Test
	public void startsOnRobotList() throws Exception {
		start(1);
		assertEquals(1, g.app_running);
		until("list painted", () -> pixel(50, 5) == BG_LIST);
		// the direct robot's name is drawn in white on its row
		boolean text = false;
		// The background's red is 40, so only the white name text can push a pixel in this 45 by
		// 12 block above 200.
		for (int x = 15; x < 60; x++)
			for (int y = 11; y < 23; y++)
				text |= Color.red(pixel(x, y)) > 200;
		assertTrue(text);
		// Pausing clears app_running, the counterpart of the 1 checked after start.
		ctl.pause();
		assertEquals(0, g.app_running);
		ctl.resume();
	}

	@Test
	public void robotListAddsScrollsAndOpens() throws Exception {
		start(1);
		WIG name = wig("L_RO_LIST", "w_name");
		name.wEditStr = "KITCHEN";
		// The tap adds a robot named from w_name with pw 12345678; repeating it with an empty name
		// adds nothing.
		tap(80, 88);
		assertEquals(2, g.BotDB.size());
		assertEquals("KITCHEN", g.BotDB.get(1).name);
		assertEquals("12345678", g.BotDB.get(1).pw);
		name.wEditStr = "";
		tap(80, 88);
		assertEquals(2, g.BotDB.size());
		assertEquals(g.ro_num_wig + 3, act.Ls.get(0).Ws.size());

		// drag the rows up by 10% of the screen: the header keeps its pixels
		WIG row1 = act.Ls.get(0).Ws.get(g.ro_num_wig + 2);
		int top = row1.tR.top;
		// Two 5% moves drag the rows up by 10% of the height, so once listmm settles row1's top
		// must drop by LCDH_/10, within a pixel.
		touch(MotionEvent.ACTION_DOWN, 50, 40);
		touch(MotionEvent.ACTION_MOVE, 50, 35);
		touch(MotionEvent.ACTION_MOVE, 50, 30);
		touch(MotionEvent.ACTION_UP, 50, 30);
		until("rows moved", () -> g.listmm == 0);
		assertEquals(top - g.LCDH_ / 10, row1.tR.top, 1);
		frames(3);
		for (int x = 0; x < 100; x += 5)
			assertEquals(BG_LIST, pixel(x, 5));
		assertEquals("L_RO_LIST", act.CurLay.name);

		// Row y 20 opens KITCHEN in B_SINGLE_INTER; back restores B_SELCON, and row y 16 opens the
		// direct robot.
		tap(50, 20);
		assertEquals("L_MAIN", act.CurLay.name);
		assertEquals(g.B_SINGLE_INTER, g.MainMode);
		assertSame(g.BotDB.get(1), g.CurrBot);
		act.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("L_RO_LIST", act.CurLay.name);
		assertEquals(g.B_SELCON, g.MainMode);
		tap(50, 16);
		assertEquals(g.B_DIR_MAIN, g.MainMode);
		assertSame(g.DirBot, g.CurrBot);
		// nothing listens on port 1: no video, the background stays
		frames(5);
		assertEquals(0, g.CurrBot._STATE);
		assertEquals(BG_MAIN, pixel(60, 60));
		// The first back leaves L_MAIN and the second leaves the list, finishing the activity.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		act.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(act.isFinishing());
	}

	@Test
	public void keyboardTypesIntoEditBox() throws Exception {
		start(1);
		WIG name = wig("L_RO_LIST", "w_name");
		int top = name.tR.top;
		// The tap starts the keyboard in KB_S_OPENING aimed at name; once open, the box has moved
		// up.
		tap(30, 83);
		assertEquals(g.KB_S_OPENING, g.LKey_on);
		assertSame(name, g.KB_wb);
		until("keyboard open", () -> g.LKey_on == g.KB_S_OPEN);
		assertTrue(name.tR.top < top);
		key(20); // back
		key(0);
		assertEquals("NEW ROBOQ", name.wEditStr);
		// The mode keys switch to lower case and then digits, so keys 1 and 2 add w and 3.
		key(10); // mode: lower case
		key(1);
		key(10); // digits
		key(2);
		assertEquals("NEW ROBOQw3", name.wEditStr);
		key(31); // enter
		until("keyboard closed", () -> g.LKey_on == 0);
		assertEquals(top, name.tR.top);

		tap(30, 83);
		until("keyboard open", () -> g.LKey_on == g.KB_S_OPEN);
		// Tapping above the keyboard closes it without changing the text.
		tap(50, 30);
		until("keyboard closed", () -> g.LKey_on == 0);
		assertEquals("NEW ROBOQw3", name.wEditStr);
	}

	/** Taps key i of the open keyboard. */
	void key(int i) {
		// Three key rows fill y 60 to 100, each 40/3 high; rows 0 and 1 hold 11 keys, row 2 holds
		// 10-wide keys. Key 31: row 2, col 9, tapped at (95, 93.33).
		int row = i < 11 ? 0 : i < 22 ? 1 : 2;
		int col = row == 0 ? i : row == 1 ? i - 11 : i - 22;
		double kw = row == 2 ? 10 : 100.0 / 11;
		tap((col + 0.5) * kw, 60 + (row + 0.5) * 40 / 3.0);
	}

	@Test
	public void jogDrivesWheelsAndTilt() throws Exception {
		start(1);
		act.ShowLay("L_MAIN");
		WIG jog = wig("L_MAIN", "w_jog");
		double cx = jog.tR.centerX() * 100.0 / g.LCDW_, cy = jog.tR.centerY() * 100.0 / g.LCDH_;
		// Pressing 8% right of the jog center drives the left wheel forward and the right
		// backward; release zeroes both.
		touch(MotionEvent.ACTION_DOWN, cx + 8, cy);
		assertTrue(g.CurrBot.C_JoyLpwm > 0);
		assertTrue(g.CurrBot.C_JoyRpwm < 0);
		assertEquals(1, jog.GetUnitVisible("b_ar_rt_1"));
		touch(MotionEvent.ACTION_UP, cx + 8, cy);
		assertEquals(0, g.CurrBot.C_JoyLpwm);
		assertEquals(0, g.CurrBot.C_JoyRpwm);
		assertEquals(0, jog.GetUnitVisible("b_ar_rt_1"));

		WIG servo = wig("L_MAIN", "w_servo");
		cx = servo.tR.centerX() * 100.0 / g.LCDW_;
		cy = servo.tR.centerY() * 100.0 / g.LCDH_;
		// Pressing 10% above the servo center gives Servo 1, below gives -1.
		touch(MotionEvent.ACTION_DOWN, cx, cy - 10);
		assertEquals(1, g.CurrBot.Servo);
		touch(MotionEvent.ACTION_UP, cx, cy - 10);
		assertEquals(0, g.CurrBot.Servo);
		touch(MotionEvent.ACTION_DOWN, cx, cy + 10);
		assertEquals(-1, g.CurrBot.Servo);
	}

	@Test
	public void dockIconsFollowAcMode() throws Exception {
		start(1);
		act.ShowLay("L_MAIN");
		// These fields put the dock widgets into the docked state, where undock replaces dock.
		g.MainMode = g.B_DIR_MAIN;
		g.RobotVersion = 40;
		g.CurrBot._STATE = 10;
		g.CurrBot.Ac_Mode = 'D';
		WIG dock = wig("L_MAIN", "w_ac_dock");
		until("undock shown", () -> dock.GetUnitVisible("b_ac_undock") == 1);
		assertEquals(0, dock.GetUnitVisible("b_ac_dock"));
		// Cancel stays disabled until Ac_Mode becomes 'd'.
		tap(45, 9);
		assertEquals(1, g.CurrBot.B5_undock);
		WIG cancel = wig("L_MAIN", "w_ac_cancel");
		assertEquals(0, cancel.wEnable);
		g.CurrBot.Ac_Mode = 'd';
		until("cancel enabled", () -> cancel.wEnable == 1);
		tap(67, 9);
		assertEquals(1, g.CurrBot.B6_cancel);
	}
}
