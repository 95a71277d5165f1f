/*
 * Shared process-wide state and fixed codes for the robot link app, kept as static fields with no
 * methods, so any class in the package reads and writes them directly. The groups cover connection
 * mode, battery and robot status, the on-screen keyboard, widget type codes, touch tracking, the
 * tune exchange, list paging, frame-rate figures and the loaded robot records. The fields are
 * neither volatile nor guarded by a lock, so threads that share them get no synchronisation from
 * this class.
 */
package org.opencv.samples.link;

import android.content.Context;

import java.util.List;

public class g
{

	static int ViewCnt;
	/**
	 * Connection mode codes: 0 for a direct Wi-Fi link and 1 for the route over the internet.
	 */
	final static int WIFI_DIRECT=0;
	final static int WIFI_INTERNET=1;
	static String SERIAL="222111222";

	static int RobotStrength=100;
	static int BatVolt; // higher is Charged Well
	static byte BatType=98;

	static byte BatCharge=110;

	static byte AcMode=110;

	static int app_running;


	final static int POP_NONE=0;
	final static int POP_NORMAL=10;


	// lcd size
	static int LCDW_;
	static int LCDH_;


	// callback
	final static int B_SELCON=0;
	final static int B_DIR_MAIN=11;

	final static int B_SINGLE_INTER=21;

	final static int B_MULTI_INTER=31;


	static int PAUSE_VIDEO=0;



	//////////////////////////////////////
	// keyboard
	static int KB_CurY= 1000;
	/**
	 * The current and target keyboard Y start apart (1000 against 600), so the keyboard is away
	 * from its target position until code elsewhere moves the current value.
	 */
	static int KB_TarY= 600;
	static int LAY_CurY= 0;
	static int LAY_TarY= 100;
	/**
	 * Keyboard state codes are spaced by 10, running closed, opening, open, closing as 0, 10, 20,
	 * 30.
	 */
	final static int KB_S_CLOSED= 0;
	final static int KB_S_OPENING= 10;
	final static int KB_S_OPEN= 20;
	final static int KB_S_CLOSING= 30;

	// buttons
	final static int KB_KEY_MODE= 10;
	final static int KB_KEY_BACK= 20;
	final static int KB_KEY_ENTER= 31;

	static WIG KB_wb;

	static int AppBot3= 30;
	static int AppBot2= 20;
	static int AppBot4= 40;
	static int AppBotC1= 100;
	static int AppBot_security= 45;
	final static int FACE_ANDROID= 83;
	final static int FACE_IPHONE= 83;

	static LAY LKey;
	static int LKey_on= 0;
	static int SelKB= 0;
	/**
	 * Each layout string is 32 characters, with spaces at indexes 10, 20, 21 and 31, so an index
	 * picks the same key slot in whichever of the three sets is shown.
	 */
	static String KBStr1= "QWERTYUIOP ASDFGHJKL  -_ZXCVBNM ";
	static String KBStr2= "qwertyuiop asdfghjkl  -_zxcvbnm ";
	static String KBStr3= "1234567890 ~!@+=/*()  <>[]:;,.? ";



	// audio
	static String TAG_AUDIO="_AUDIO_";
	static String TAG_CODEC="_CODEC_";

	/**
	 * Byte lengths: 6 for a MAC address, 8 for a licence field, 100 for a general string buffer.
	 */
	final static int SZ_MAC=6;
	final static int SZ_LIC=8;
	final static int SZ_STR=100;

	static int HP_Status= 0;
	static int HP_CNT_P= 0;
	static int HP_CNT_L= 0;
	static int HP_CNT_M= 0;
	static int HP_CNT_N= 0;
	static int HP_MODE= 0;

	static int FrmSurf;


	// track_TC
	final static int TC_CLEAR= 0;
	/**
	 * Touch states are offsets from TC_CLEAR: down 10, move 20, up 30.
	 */
	final static int TC_DOWN= (TC_CLEAR+10);
	final static int TC_MOVE= (TC_CLEAR+20);
	final static int TC_UP= (TC_CLEAR+30);


	/**
	 * The tracking frame is 320 by 240.
	 */
	static int track_H = 240;
	static int track_W = 320;

	static int ob_off;
	static int track_TC_mode;
	static int track_TC_sx;
	static int track_TC_sy;




	static int Certi=0;
	static int Quality1 = 0;
	
	static String ServerIP = "203.0.113.10";
	final static String NotiServerIP = "203.0.113.11";
	final static int NotiServerPort = 80;
	static String SrvUrlAddr = "robot-relay.example";
	static int SrvPortNum = 34780;


	/* UI */
	final static int wt_MoveBtn= 1;
	/**
	 * Widget type codes are offsets from wt_MoveBtn = 1: click 2, static 3, edit box 5, edit
	 * button 6, edit list 7, keyboard 10, jog 11, small jog 12, tact 13, list background 14, text
	 * 15. The values 4, 8 and 9 are not given here.
	 */
	final static int wt_ClickBtn= (wt_MoveBtn+1);
	final static int wt_StaticBtn= (wt_MoveBtn+2);
	final static int wt_EditBox= (wt_MoveBtn+4);
	final static int wt_EditBtn= (wt_MoveBtn+5);
	final static int wt_EditBtnList= (wt_MoveBtn+6);

	final static int wt_KB= (wt_MoveBtn+9);
	final static int wt_Jog= (wt_MoveBtn+10);
	final static int wt_Jog_S= (wt_MoveBtn+11);
	final static int wt_TactBtn= (wt_MoveBtn+12);
	final static int wt_StaticListBG= (wt_MoveBtn+13);
	final static int wt_StaticText= (wt_MoveBtn+14);



	// touch event
	final static int TC_EVT_DOWN = 1;
	final static int TC_EVT_UP = 2;

	final static int TC_FIRST = 0;
	final static int TC_SECOND = 1;

	// tune
	final static int TUNE_TX_WAITGET    = 10;
	final static int TUNE_TX_GET_OK     = 11;

	final static int TUNE_TX_GET_DISP= 12;

	final static int TUNE_TX_SETNEW     = 20;
	final static int TUNE_TX_SETNEW_OK  = 21;
	final static int TUNE_TX_SETNEW_DISP= 22;

	static int TUNE_LP= 5;
	static int TUNE_RP= 5;



	static int F_TUNE_TX= 0;
	static int F_TUNE_RX= 0;

	static int RelayForce= 0;
	static int ISP_TEST= 0;


	static int tc_flag_dn= 0;
	static int tc_flag_move= 0;
	static int tc_flag_up= 0;

	static int tc1_ms= 0;
	static int tc2_ms= 0;

	//tunning
	static double freq;

	static String sROBOT_F_NAME="Appbot_link_robot";
	static String SSID_NAME="robot_ap";
	static String SSID_PW="12345678";

	static String HOST_NAME="NEW ROBOT";
	static String HOST_PW="12345678";

	
	static int POP_M=0;

	static int tuneB=100;
	static int tuneG=100;
	static int track_TC_ex=0;
	static int track_TC_ey=0;


	static int NO_SX= 30;
	static int NO_SY= 80;

	static int YES_SX= 70;
	static int YES_WW= 8;
	static int POPSZ= 12;
	/**
	 * Set once when the class loads: 100 - 12*6 = 28. A later change to POPSZ does not update it.
	 */
	static int POP3SX= 100-POPSZ*6;
	static int POP3SY= 80;

	static int ap_sy= 0;
	static int ap_num_wig= 0;
	static int ap_hh= 13;
	/**
	 * Five rows per page at a row height of 13 span 65 units.
	 */
	static int ap_NumPerPage= 5;
	static String StrPush= "";

	static int ro_sy= 0;
	static int ro_num_wig= 0;
	static int ro_hh= 13;
	static int ro_NumPerPage= 5;

	static int listmy= 0;
	static int listmm= 0;
	static int listsy= 0;
	static int listey= 0;
	static int tc_listy= 0;
	static int tell_sy= 0;


	static float fps_Bmp;
	static float fps_Lay;
	static float fps_Disp;
	static float fps_Enc;
	static float fps_Net;

	static int NetFps;
	static int MainMode= 0;
	static int MainCnt= 0;

	static int ValidIP_CNT=0;

	static int POP_ASK= 0;

	static int rtcp_gt= 0;
	static int rec_time= 0;
	static int req_speak= 0;

	static int cap_flag= 0;
	static int cap_time= 0;

	static int notiRobotIndex=0;
	static long notiRobotPW=0;


	static String FileAP = "ApManager.txt";


	static int RobotVersion=-1;


	static int wait_robot_connectCnt=0;

	static int fsharedUse=0;

	static int WithSecurity=0;

	static int internet_cannot_access=0;
	static int mic_tc;
	static int DD;

	static String MainPath="";

	static int originVersion;
	
	/**
	 * These have no initializer, so they stay null until some code assigns them.
	 */
	static List<BOT> BotDB;
	static List<BMP> Bs;
	static int IsThereSelectWiget=0;
	static BOT CurrBot;
	static BOT DirBot;

	static int AppVersion=0;

	static String SENDER_ID="YOUR_GCM_SENDER_ID";
	static String regid="";
	static String TAG_CREAT="ON_CREAT";
	static String TAG_GCM="MYGCM";

	/**
	 * A static Context stays referenced for as long as the class is loaded.
	 */
	static Context context;
}
