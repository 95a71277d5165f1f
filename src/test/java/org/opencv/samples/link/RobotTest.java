package org.opencv.samples.link;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app against stubs/robot/RobotStandIn.java, started here on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RobotTest extends AppRun {
	static final int PORT = 34781;
	static Process robot;
	/**
	 * Written by the reader thread while tests iterate over it, hence a copy-on-write list.
	 */
	static final List<String> said = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void startRobot() throws Exception {
		// Stdout and stderr are merged, so crash output lands in said too.
		robot = new ProcessBuilder("java", "stubs/robot/RobotStandIn.java", "" + PORT).redirectErrorStream(true).start();
		new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(robot.getInputStream()))) {
				for (String line; (line = r.readLine()) != null; ) said.add(line);
			} catch (Exception e) {
			}
		}).start();
		// Waits up to 300 × 50 ms = 15 s for the banner, but does not fail if it never comes.
		for (int i = 0; i < 300 && heard("robot stand-in on") == null; i++) Thread.sleep(50);
	}

	@AfterClass
	public static void stopRobot() {
		robot.destroy();
	}

	static String heard(String start) {
		for (String line : said)
			if (line.startsWith(start)) return line;
		return null;
	}

	/**
	 * Adds up the three channel differences and checks them against 40: (125, 45, 150) against
	 * (120, 40, 160) gives 20.
	 */
	static boolean near(int c, int r, int gr, int b) {
		return Math.abs(Color.red(c) - r) + Math.abs(Color.green(c) - gr) + Math.abs(Color.blue(c) - b) < 40;
	}

	/** Starts the app, adds a relay robot and opens the direct robot (row 0) or it (row 1). */
	void open(int row) throws Exception {
		start(PORT);
		// Cleared so lines from earlier runs cannot satisfy later checks.
		said.clear();
		wig("L_RO_LIST", "w_name").wEditStr = "GARDEN";
		// The point 80, 88 falls in w_add, which adds GARDEN as BotDB row 1.
		tap(80, 88);
		// Rows are 13% tall from 10%, so y 16 hits row 0 and y 29 hits row 1.
		tap(50, 16 + 13 * row);
		assertEquals("L_MAIN", act.CurLay.name);
		until("connected", () -> g.CurrBot._STATE == 10);
	}

	@Test
	public void videoDirectAndThroughRelay() throws Exception {
		open(0);
		assertEquals(g.B_DIR_MAIN, g.MainMode);
		assertEquals(40, g.RobotVersion);
		until("frame shown", () -> near(pixel(60, 60), 120, 40, 160));
		// Back on L_MAIN closes the bot, so _STATE drops to 0 at once.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(0, g.DirBot._STATE);
		tap(50, 29);
		assertEquals(g.B_SINGLE_INTER, g.MainMode);
		until("hello", () -> "HELLO GARDEN/12345678".equals(heard("HELLO")));
		until("connected", () -> g.CurrBot._STATE == 10);
		until("frame shown", () -> near(pixel(60, 60), 120, 40, 160));
	}

	@Test
	public void jogReachesRobot() throws Exception {
		open(0);
		WIG jog = wig("L_MAIN", "w_jog");
		// A press a quarter of the jog's width right of its centre is expected to read as a right
		// turn: left positive, right negative.
		touch(MotionEvent.ACTION_DOWN, (jog.tR.centerX() + jog.tR.width() / 4) * 100.0 / g.LCDW_, jog.tR.centerY() * 100.0 / g.LCDH_);
		Pattern p = Pattern.compile("CMD left=(\\d+) right=-(\\d+) .*");
		until("turning right", () -> {
			for (String line : said) {
				Matcher m = p.matcher(line);
				if (m.matches() && Integer.parseInt(m.group(1)) > 0 && Integer.parseInt(m.group(2)) > 0) return true;
			}
			return false;
		});
	}

	@Test
	public void dockAndUndock() throws Exception {
		open(0);
		WIG dock = wig("L_MAIN", "w_ac_dock");
		until("dock shown", () -> dock.GetUnitVisible("b_ac_dock") == 1);
		tap(45, 9);
		until("docking", () -> heard("AC d") != null);
		until("docked", () -> heard("AC D") != null);
		until("undock shown", () -> dock.GetUnitVisible("b_ac_undock") == 1);
		assertEquals(0, dock.GetUnitVisible("b_ac_dock"));
		tap(45, 9);
		until("undocking", () -> heard("AC u") != null);
		until("undocked", () -> heard("AC n") != null);
		until("dock shown", () -> dock.GetUnitVisible("b_ac_dock") == 1);
	}

	/**
	 * True on any nonzero byte.
	 */
	static boolean sounds(byte[] b) {
		for (byte x : b)
			if (x != 0) return true;
		return false;
	}

	@Test
	public void audioDirect() throws Exception {
		open(0);
		AUD aud = Sample4Mixed.aud;
		aud.DISP_Listen_reset();
		// 13, 23 is w_listen, and 13, 37 below is w_tell, held down between DOWN and UP.
		tap(13, 23);
		until("listening", () -> aud.DOpen == 1);
		until("robot's sound drawn", () -> sounds(aud.bDispL));
		// a recorder that failed to start is left null: talking must not end the talk thread
		android.media.AudioRecord rec = aud.mRec;
		aud.mRec = null;
		touch(MotionEvent.ACTION_DOWN, 13, 37);
		// Three frames give the talk thread time to reach the null recorder.
		frames(3);
		assertTrue(aud.spkTh.isAlive());
		touch(MotionEvent.ACTION_UP, 13, 37);
		aud.mRec = rec;
		touch(MotionEvent.ACTION_DOWN, 13, 37);
		until("talk sent", () -> heard("TALK direct total") != null);
		touch(MotionEvent.ACTION_UP, 13, 37);
		tap(13, 23);
		until("listen off", () -> aud.DOpen == 0);
	}

	@Test
	public void audioThroughRelay() throws Exception {
		open(1);
		AUD aud = Sample4Mixed.aud;
		aud.DISP_Listen_reset();
		// A change in the write index proves relay LISTEN packets reached the ring, not only the
		// display.
		int wr = aud.WR_Lisn;
		tap(13, 23);
		until("robot's sound drawn", () -> sounds(aud.bDispL) && aud.WR_Lisn != wr);
		touch(MotionEvent.ACTION_DOWN, 13, 37);
		until("talk sent", () -> heard("TALK relay total") != null);
		touch(MotionEvent.ACTION_UP, 13, 37);
	}

	@Test
	public void faceTracking() throws Exception {
		// Runs without a socket: a fresh bot receives the commands that FaceInfoDraw computes.
		g.CurrBot = new BOT("t", null);
		g.CurrBot.IspMode = 1;
		LAY lay = new LAY("L_MAIN");
		lay.BmpLay = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(Bitmap.createBitmap(480, 270, Bitmap.Config.ARGB_8888));
		// faces are in the half-size detection picture, 320x240, centre 160x120
		face(lay, c, 230, 120, 20);
		// A face 70 right of centre turns right at 350 per wheel.
		assertEquals(350, g.CurrBot.C_JoyLpwm);
		assertEquals(-350, g.CurrBot.C_JoyRpwm);
		assertEquals(0, g.CurrBot.Servo);
		assertEquals(50, g.CurrBot.gRes_FaceTarW);
		face(lay, c, 90, 120, 20);
		assertEquals(-350, g.CurrBot.C_JoyLpwm);
		assertEquals(350, g.CurrBot.C_JoyRpwm);
		// A face 10 off centre gives no turn.
		face(lay, c, 170, 120, 20);
		assertEquals(0, g.CurrBot.C_JoyLpwm);
		// the widest face wins
		lay.facelist.add(f(20, 120, 10));
		face(lay, c, 300, 120, 30);
		assertEquals(350, g.CurrBot.C_JoyLpwm);
		// tilt up for a face above, then held for 2 s against tilting down
		face(lay, c, 160, 60, 20);
		assertEquals(1, g.CurrBot.Servo);
		face(lay, c, 160, 200, 20);
		assertEquals(1, g.CurrBot.Servo);
		// Moves the tilt hold's start 3 s back, so the 2 s hold has passed.
		lay.upT -= 3000;
		face(lay, c, 160, 200, 20);
		assertEquals(-1, g.CurrBot.Servo);
		// an empty thumbnail region draws nothing
		lay.Facedetect_thumb(c, lay.BmpLay, 10, 10, 10, 50);
		// no face, or tracking off, stops all
		lay.FaceInfoDraw(c);
		assertEquals(0, g.CurrBot.Servo);
		assertEquals(0, g.CurrBot.gRes_FaceTarW);
		g.CurrBot.IspMode = 0;
		face(lay, c, 300, 60, 20);
		assertEquals(0, g.CurrBot.C_JoyLpwm);
		assertEquals(0, g.CurrBot.Servo);
	}

	static FACES f(float x, float y, float eyes) {
		FACES fr = new FACES();
		fr.cPoint.set(x, y);
		fr.eyedist = eyes;
		return fr;
	}

	/**
	 * Adds one face, runs tracking, then clears the list so calls do not stack.
	 */
	static void face(LAY lay, Canvas c, float x, float y, float eyes) {
		lay.facelist.add(f(x, y, eyes));
		lay.FaceInfoDraw(c);
		lay.facelist.clear();
	}

	@Test
	public void ringBuffersAndHeaders() {
		// Pointed at this machine so the datagrams SendAudioDirect sends stay local.
		g.ServerIP = "127.0.0.1";
		AUD aud = new AUD();
		byte[] in = new byte[10000], out = new byte[10000];
		for (int i = 0; i < in.length; i++) in[i] = (byte) i;
		aud.R_Lisn_Put(in, 10000);
		assertEquals(10000, aud.R_Lisn_Get(out, 10000));
		// wraps past the end of the ring
		aud.R_Lisn_Put(in, 500);
		// 10000 + 500 - 10240 = 260, so the ring holds 10240 bytes.
		assertEquals(260, aud.WR_Lisn);
		byte[] got = new byte[500];
		// A read larger than what is stored returns 0 and takes nothing.
		assertEquals(0, aud.R_Lisn_Get(got, 501));
		assertEquals(500, aud.R_Lisn_ValidLen());
		assertEquals(500, aud.R_Lisn_Get(got, 500));
		for (int i = 0; i < 500; i++) assertEquals(in[i], got[i]);
		// a put that does not fit empties the ring
		aud.R_Lisn_Put(in, 10000);
		aud.R_Lisn_Put(in, 300);
		assertEquals(0, aud.R_Lisn_ValidLen());

		aud.R_Tell_Put(in, 10000);
		aud.R_Tell_Get(out, 10000);
		aud.R_Tell_Put(in, 500);
		assertEquals(0, aud.R_Tell_Get(got, 501));
		assertEquals(500, aud.R_Tell_Get(got, 500));
		assertEquals(in[499], got[499]);
		aud.R_Tell_Put(in, 10000);
		aud.R_Tell_Put(in, 300);
		assertEquals(0, aud.R_Tell_ValidLen());

		// more than one datagram's worth: the tail goes out next
		System.arraycopy(in, 0, aud.BufSend, 0, 5000);
		aud.nSend = 5000;
		aud.SendAudioDirect();
		aud.SendAudioDirect();
		assertEquals(0, aud.nSend);
		// The second call sends the tail, in[4093] to in[4999], which is 907 bytes after the
		// 3-byte header.
		assertEquals(in[4093], aud.bT_UDP[3]);
		assertEquals(in[4999], aud.bT_UDP[3 + 906]);

		aud.Make_HDR(3, 1027);
		// 1027 is 0x0403, so after type 3 the length goes out low byte 3, then high byte 4, the
		// same order BOT.Send uses.
		assertArrayEquals(new byte[] {3, 3, 4}, java.util.Arrays.copyOf(aud.bT_UDP, 3));
		assertEquals(1027, aud.TxLen);
		System.arraycopy(aud.bT_UDP, 0, aud.bR_UDP, 0, 3);
		// Decoding the header back gives the same type and length.
		aud.DecodeRx();
		assertEquals(3, aud.rxtype);
		assertEquals(1027, aud.rxlen);
	}
}
