/*
 * Keeps one robot link. Connect opens a socket on a new thread. That thread sends HELLO first for
 * a relay robot, starts the StartCmd sender and then blocks in Receive. The sock field marks the
 * current connection: the sender loops only while sock holds its own socket, so Close or a later
 * Connect stops it. Closing the socket makes the blocked read in Receive throw.
 */
package org.opencv.samples.link;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One robot: what the app sends it (wheels, tilt, dock keys, audio and face settings) and what it
 * last received from it (status and the newest JPEG frame). The direct robot is reached at
 * g.ServerIP, the others through the relay at g.SrvUrlAddr, both on port g.SrvPortNum.
 */
public class BOT {
	String name;
	String pw;

	/**
	 * Bumped after sharedBuf and sharedLen already hold the new frame.
	 */
	int reqDisp;
	int sharedLen;
	int IspLen;
	int _STATE;
	int _HP_MODE;
	int IspMode;
	int gRes_FaceOnOff;
	int gRes_FaceTarX;
	int gRes_FaceTarY;
	int gRes_FaceTarW;
	int Servo;
	int C_JoyLpwm;
	int C_JoyRpwm;
	int Batt_Val;
	int B5_undock;
	int B6_cancel;
	int B7_dock;
	int C_audio_en;
	int C_tell_on;
	byte Batt_Charge;
	byte Batt_ac_type;
	byte Ac_Mode;
	byte[] sharedBuf = new byte[65536];
	byte[] IspBuf = new byte[65536];
	boolean isUpdatedNewImage;

	// packet types, each after AUD.Make_HDR's 3-byte header
	static final int P_HELLO = 0x20;
	static final int P_CMD = 0x21;
	static final int P_TALK = 0x22;
	static final int P_STATUS = 0x10;
	static final int P_FRAME = 0x11;
	static final int P_LISTEN = 0x12;

	volatile Socket sock;

	BOT(String name, String pw) {
		this.name = name;
		this.pw = pw;
	}

	/** Opens the connection on its own thread; the first STATUS sets _STATE 10. */
	void Connect() {
		Close();
		final Socket s = new Socket();
		sock = s;
		// Direct or relay is chosen by identity with g.DirBot, not by name.
		final boolean relay = this != g.DirBot;
		final String host = relay ? g.SrvUrlAddr : g.ServerIP;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					s.connect(new InetSocketAddress(host, g.SrvPortNum), 3000);
					// The payload is the name, a newline, then pw, encoded as UTF-8.
					if (relay) Send(s.getOutputStream(), P_HELLO, (name + "\n" + pw).getBytes(StandardCharsets.UTF_8));
					AUD aud = Sample4Mixed.aud;
					aud.modeConnect = relay ? aud.RUN_INTERNET : aud.RUN_DIRECT;
					StartCmd(s, relay);
					Receive(s);
				} catch (IOException e) {
					Log.e("BOT", "connection " + host + ": " + e);
				}
				// A thread whose socket was replaced by a later Connect leaves the newer
				// connection open.
				if (sock == s) Close();
			}
		}).start();
	}

	void Close() {
		Socket s = sock;
		sock = null;
		_STATE = 0;
		Sample4Mixed.aud.modeConnect = 0;
		if (s == null) return;
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	static void Send(OutputStream out, int type, byte[] payload) throws IOException {
		int len = 3 + payload.length;
		byte[] p = new byte[len];
		p[0] = (byte) type;
		// The length includes the 3 header bytes and goes out low byte first, so an 18-byte CMD
		// gives 21, 0.
		p[1] = (byte) len;
		p[2] = (byte) (len >> 8);
		System.arraycopy(payload, 0, p, 3, payload.length);
		out.write(p);
	}

	static void Put16(byte[] b, int i, int v) {
		// Keeps the low 16 bits, low byte first, so -350 becomes 0xA2, 0xFE.
		b[i] = (byte) v;
		b[i + 1] = (byte) (v >> 8);
	}

	/** CMD every 100 ms and, through the relay, the talk ring's sound. */
	void StartCmd(final Socket s, final boolean relay) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AUD aud = Sample4Mixed.aud;
				byte[] c = new byte[18];
				try {
					OutputStream out = s.getOutputStream();
					while (sock == s) {
						// Layout: 0-3 are the wheels, 4 servo, 5-7 undock, cancel and dock, 8
						// listen, 9 talk, 10 IspMode, 11 face on/off and 12-17 the face X, Y and
						// W. One-byte fields keep only the low 8 bits, so a Servo of -1 goes out
						// as 0xFF.
						Put16(c, 0, C_JoyLpwm);
						Put16(c, 2, C_JoyRpwm);
						c[4] = (byte) Servo;
						c[5] = (byte) B5_undock;
						c[6] = (byte) B6_cancel;
						c[7] = (byte) B7_dock;
						c[8] = (byte) C_audio_en;
						c[9] = (byte) C_tell_on;
						c[10] = (byte) IspMode;
						c[11] = (byte) gRes_FaceOnOff;
						Put16(c, 12, gRes_FaceTarX);
						Put16(c, 14, gRes_FaceTarY);
						Put16(c, 16, gRes_FaceTarW);
						Send(out, P_CMD, c);
						// A direct link gives n 0, so talk audio leaves here only through the
						// relay.
						int n = relay ? aud.R_Tell_ValidLen() : 0;
						if (n > 0) {
							byte[] pcm = new byte[n];
							aud.R_Tell_Get(pcm, n);
							aud.DISP_Speak_put(pcm, n);
							Send(out, P_TALK, pcm);
						}
						aud.DMsec(100);
					}
				} catch (IOException e) {
					Log.e("BOT", "send: " + e);
				}
			}
		}).start();
	}

	void Receive(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] hdr = new byte[3];
		while (true) {
			in.readFully(hdr);
			// Header bytes 0x11, 0x04, 0x01 give 260 - 3 = 257 FRAME payload bytes.
			int len = ((hdr[1] & 0xff) | (hdr[2] & 0xff) << 8) - 3;
			byte[] p = new byte[len];
			in.readFully(p);
			// Packets of unknown type are still read in full, so the next header stays aligned.
			switch (hdr[0]) {
			case P_STATUS:
				g.RobotVersion = p[0];
				// Little-endian, so 0x34, 0x12 gives 4660.
				Batt_Val = (p[1] & 0xff) | (p[2] & 0xff) << 8;
				Batt_Charge = p[3];
				Batt_ac_type = p[4];
				Ac_Mode = p[5];
				_HP_MODE = p[6];
				_STATE = 10;
				break;
			case P_FRAME:
				if (len > sharedBuf.length) break;
				System.arraycopy(p, 0, sharedBuf, 0, len);
				sharedLen = len;
				reqDisp++;
				break;
			case P_LISTEN:
				Sample4Mixed.aud.R_Lisn_Put(p, len);
				Sample4Mixed.aud.DISP_Listen_put(p, len);
				break;
			}
		}
	}
}
