package org.opencv.samples.link;

/**
 * One robot: what the app sends it (wheels, tilt, dock keys, audio and face settings) and what it
 * last received from it (status and the newest JPEG frame).
 */
public class BOT {
	String name;
	String pw;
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

	BOT(String name, String pw) {
		this.name = name;
		this.pw = pw;
	}
}
