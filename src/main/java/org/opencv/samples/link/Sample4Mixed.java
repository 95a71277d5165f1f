/*
 * Reads the saved server settings before any robot can connect. It seeds g.BotDB with the direct
 * robot at index 0, so list rows and BotDB indices line up. Touches go to CurLay, whose widgets
 * call back C_wig_Init, C_wig_Run and C_wig_EVT. The EVT handler writes controls into g.CurrBot's
 * fields, which BOT's sender thread packs every 100 ms, and switches layers by name. The back key
 * leaves L_MAIN for the list after closing the robot.
 */
package org.opencv.samples.link;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: loads the art, builds the layers, paints the current one about 30 times a second
 * into Bmp8888 and hands each frame to SampleViewBase through BmpShare.
 */
public class Sample4Mixed extends Activity implements WIG.inter_cb {
	static int SdkVer = Build.VERSION.SDK_INT;
	static int MY_LCDW;
	static int MY_LCDH;
	/**
	 * The paint thread draws here first. BmpShare receives only the finished frame, copied while
	 * g.fsharedUse is set.
	 */
	static Bitmap Bmp8888;
	static Bitmap BmpShare;
	static Canvas Cvs8888;
	static Canvas CvsShare;
	static int w_ac_docking;
	static boolean isChkWhenDockingEnd;
	static boolean chk_menu_active;

	/**
	 * Static, so one AUD and its three threads serve every instance of this activity in the
	 * process.
	 */
	static AUD aud;

	/**
	 * Each name is looked up as a drawable of the same name. Every unit and background name used
	 * below comes from this list.
	 */
	static final String[] ART = {"bg_list", "bg_main", "b_list", "b_row", "b_edit", "b_add",
			"core", "core_t", "b_ar_up_0", "b_ar_up_1", "b_ar_dn_0", "b_ar_dn_1", "b_ar_lt_0",
			"b_ar_lt_1", "b_ar_rt_0", "b_ar_rt_1", "b_ac_dock", "b_ac_undock", "b_ac_cancel",
			"b_face", "b_listen", "b_tell", "b_kb", "b_kb_mode", "b_kb_back", "b_kb_enter", "b_robot"};

	/**
	 * Order matters, because AddRow takes index 0 as the list layer.
	 */
	List<LAY> Ls = new ArrayList<LAY>();
	volatile LAY CurLay;
	volatile boolean painting;
	/**
	 * The committed list offset; a drag in progress adds its travel on top.
	 */
	int ro_scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		g.context = getApplicationContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		g.ServerIP = sp.getString("ServerIP", g.ServerIP);
		g.SrvUrlAddr = sp.getString("SrvUrlAddr", g.SrvUrlAddr);
		// Read before any Connect, so the saved host and port apply to every robot.
		g.SrvPortNum = sp.getInt("SrvPortNum", g.SrvPortNum);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		MY_LCDW = dm.widthPixels;
		MY_LCDH = dm.heightPixels;
		g.Bs = new ArrayList<BMP>();
		for (String name : ART)
			g.Bs.add(new BMP(this, name, getResources().getIdentifier(name, "drawable", getPackageName())));
		g.DirBot = new BOT("DIRECT ROBOT", null);
		g.BotDB = new ArrayList<BOT>();
		g.BotDB.add(g.DirBot);
		g.CurrBot = g.DirBot;

		setContentView(new SampleViewBase(this));
		g.KB_TarY = g.LCDH_ * 60 / 100;
		MakeLayers();

		// Created once per process; a recreated activity reuses the running threads.
		if (aud == null) {
			aud = new AUD();
			aud.micTh.start();
			aud.spkTh.start();
			aud.TrandferTh.start();
		}
		g.MainMode = g.B_SELCON;
		ShowLay("L_RO_LIST");
		painting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (painting) {
					long t0 = System.currentTimeMillis();
					PaintFrame();
					long tt = System.currentTimeMillis() - t0;
					// Sleeps for the rest of 33 ms. A 10 ms paint waits 23 ms, and a paint over 33
					// ms starts the next frame at once.
					if (tt < 33) aud.DMsec((int) (33 - tt));
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		g.app_running = 1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		g.app_running = 0;
	}

	@Override
	protected void onDestroy() {
		painting = false;
		super.onDestroy();
	}

	void PaintFrame() {
		LAY lay = CurLay;
		lay.OnPaint_LAY(Cvs8888);
		if (lay.name.equals("L_MAIN")) {
			// Audio meters are drawn only on the main layer, and only while listen or talk is on.
			if (g.CurrBot.C_audio_en == 1) aud.DISP_Listen(Cvs8888);
			if (g.CurrBot.C_tell_on == 1) aud.DISP_Speak(Cvs8888);
		}
		while (g.fsharedUse == 1) aud.DMsec(2);
		g.fsharedUse = 1;
		CvsShare.drawBitmap(Bmp8888, 0, 0, null);
		g.fsharedUse = 0;
	}

	//------------------------------ layers ------------------------------
	WIG AddWig(LAY lay, String name, int type, String unit, double x, double y, double w, double h) {
		WIG wig = new WIG(Cvs8888, lay, x, y, w, h);
		wig.SetName(name);
		wig.SetType(type);
		wig.SetCB(this);
		if (unit != null) wig.UnitCreate_WH(unit, 0, 0, 100, 100);
		lay.Ws.add(wig);
		return wig;
	}

	/**
	 * Row i sits i*ro_hh percent below ro_sy, with i counted from the first widget after w_list.
	 * The first bot gives i = 4 - 3 - 1 = 0, spanning y 10 to 23. The new row is shifted by
	 * ro_scroll, as the drag loop shifts the rows already there.
	 */
	void AddRow(BOT bot) {
		LAY lay = Ls.get(0);
		int i = lay.Ws.size() - g.ro_num_wig - 1;
		WIG row = AddWig(lay, "w_row", g.wt_EditBtnList, "b_row", 5, g.ro_sy + i * g.ro_hh, 95, g.ro_sy + (i + 1) * g.ro_hh);
		row.wEditStr = bot.name;
		row.SetNextLay("L_MAIN");
		row.MoveWIG_tR(0, ro_scroll);
	}

	void MakeLayers() {
		LAY lay = new LAY("L_RO_LIST");
		lay.SetBgImage("bg_list");
		Ls.add(lay);
		AddWig(lay, "w_name", g.wt_EditBox, "b_edit", 5, 78, 60, 88).wEditStr = g.HOST_NAME;
		AddWig(lay, "w_pw", g.wt_EditBox, "b_edit", 5, 89, 60, 99).wEditStr = g.HOST_PW;
		AddWig(lay, "w_add", g.wt_ClickBtn, "b_add", 65, 80, 95, 97);
		g.ro_sy = 10;
		// Counts the three widgets above the list, so the rows begin at index ro_num_wig + 1,
		// right after w_list.
		g.ro_num_wig = lay.Ws.size();
		AddWig(lay, "w_list", g.wt_StaticListBG, "b_list", 5, g.ro_sy, 95, g.ro_sy + g.ro_hh * g.ro_NumPerPage);
		for (BOT bot : g.BotDB) AddRow(bot);

		lay = new LAY("L_MAIN");
		lay.SetBgImage("bg_main");
		Ls.add(lay);
		WIG jog = AddWig(lay, "w_jog", g.wt_Jog, null, 3, 45, -1, 50);
		WIG servo = AddWig(lay, "w_servo", g.wt_Jog_S, null, 85, 40, 97, 95);
		// Both joysticks get the up and down arrows and the core; only the drive jog gets left and
		// right.
		for (WIG wig : new WIG[] {jog, servo}) {
			wig.UnitCreate_C("b_ar_up_0", 50, 12, 25, -1);
			wig.UnitCreate_C("b_ar_up_1", 50, 12, 25, -1);
			wig.UnitCreate_C("b_ar_dn_0", 50, 88, 25, -1);
			wig.UnitCreate_C("b_ar_dn_1", 50, 88, 25, -1);
			wig.UnitCreate_C("core", 50, 50, 50, -1);
			wig.UnitCreate_C("core_t", 50, 50, 50, -1);
		}
		jog.UnitCreate_C("b_ar_lt_0", 12, 50, 25, -1);
		jog.UnitCreate_C("b_ar_lt_1", 12, 50, 25, -1);
		jog.UnitCreate_C("b_ar_rt_0", 88, 50, 25, -1);
		jog.UnitCreate_C("b_ar_rt_1", 88, 50, 25, -1);
		WIG dock = AddWig(lay, "w_ac_dock", g.wt_ClickBtn, "b_ac_dock", 35, 3, 55, 15);
		dock.UnitCreate_WH("b_ac_undock", 0, 0, 100, 100);
		AddWig(lay, "w_ac_cancel", g.wt_ClickBtn, "b_ac_cancel", 57, 3, 77, 15);
		AddWig(lay, "w_face", g.wt_ClickBtn, "b_face", 3, 3, 23, 15);
		AddWig(lay, "w_listen", g.wt_ClickBtn, "b_listen", 3, 17, 23, 29);
		AddWig(lay, "w_tell", g.wt_TactBtn, "b_tell", 3, 31, 23, 43);

		// keys: y in percent of the screen from the keyboard's top
		g.LKey = new LAY("L_KEY");
		// Key height is a third of the keyboard's share of the screen. With KB_TarY at 60%, that
		// is (100 - 60) / 3 = 13.3.
		double kh = (100 - g.KB_TarY * 100.0 / g.LCDH_) / 3;
		for (int i = 0; i < 32; i++) {
			// Indices 0-10 fill row 0 and 11-21 fill row 1, each key 100/11 wide. Indices 22-31
			// fill row 2 at 10 each, so key 25 is row 2, column 3, x 30 to 40.
			int row = i < 11 ? 0 : i < 22 ? 1 : 2;
			int col = row == 0 ? i : row == 1 ? i - 11 : i - 22;
			double kw = row == 2 ? 10 : 100.0 / 11;
			String unit = i == g.KB_KEY_MODE ? "b_kb_mode" : i == g.KB_KEY_BACK ? "b_kb_back"
					: i == g.KB_KEY_ENTER ? "b_kb_enter" : "b_kb";
			AddWig(g.LKey, "w_key", g.wt_KB, unit, col * kw, row * kh, (col + 1) * kw, (row + 1) * kh).SetKB(i);
		}
	}

	/**
	 * OnInit_LAY runs before the layer is published. An unknown name leaves CurLay unchanged.
	 */
	void ShowLay(String name) {
		for (LAY lay : Ls) {
			if (lay.name.equals(name)) {
				lay.OnInit_LAY();
				CurLay = lay;
			}
		}
	}

	//------------------------------ widgets ------------------------------
	@Override
	public void C_wig_Run(WIG wig) {
		// the list follows the finger while it drags and keeps the travel when it lifts
		if (wig.WigType == g.wt_StaticListBG && g.listmm >= g.TC_MOVE) {
			// During a move, dy is the finger's position minus the start; on lift the whole travel
			// joins ro_scroll and the drag ends. From a start of 300, a finger at 340 shifts the
			// rows by ro_scroll + 40, and lifting at 350 adds 50 to ro_scroll.
			int dy = (g.listmm == g.TC_MOVE ? g.listmy : g.listey) - g.listsy;
			if (g.listmm == g.TC_UP) {
				ro_scroll += dy;
				dy = 0;
				g.listmm = g.TC_CLEAR;
			}
			for (int i = g.ro_num_wig + 1; i < wig.pL.Ws.size(); i++)
				wig.pL.Ws.get(i).MoveWIG_tR(0, ro_scroll + dy);
		}
		wig.OnPaint_WIG();
	}

	@Override
	public void C_wig_Init(WIG wig) {
		// Shows every unit, then hides the _1 arrows and core_t, leaving the _0 set and core.
		if (wig.WigType == g.wt_Jog || wig.WigType == g.wt_Jog_S) {
			wig.VisibleAllUnits(1);
			wig.SetUnitVisible("b_ar_up_1", 0);
			wig.SetUnitVisible("b_ar_dn_1", 0);
			wig.SetUnitVisible("b_ar_lt_1", 0);
			wig.SetUnitVisible("b_ar_rt_1", 0);
			wig.SetUnitVisible("core_t", 0);
		} else if (wig.wName.equals("w_ac_dock")) {
			wig.SetUnitVisible("b_ac_undock", 0);
		} else if (wig.wName.equals("w_ac_cancel")) {
			wig.SetEnable(0);
		} else if (wig.WigType == g.wt_StaticListBG) {
			ro_scroll = 0;
		}
	}

	@Override
	public void C_wig_EVT(WIG wig) {
		BOT bot = g.CurrBot;
		switch (wig.wName) {
		case "w_name":
		case "w_pw":
			g.KB_wb = wig;
			g.LKey_on = g.KB_S_OPENING;
			break;
		case "w_add":
			String name = wig.pL.Find_N_Get_wEditStr("w_name");
			// An empty name adds nothing; duplicate names are accepted.
			if (name.length() == 0) break;
			BOT added = new BOT(name, wig.pL.Find_N_Get_wEditStr("w_pw"));
			g.BotDB.add(added);
			AddRow(added);
			break;
		case "w_row":
			// a drag over the list is no tap
			if (g.listmm != g.TC_UP || Math.abs(g.listey - g.listsy) > g.LCDH_ / 50) return;
			// The row's position minus the widgets before the first row gives its BotDB index, so
			// rows must stay in BotDB order.
			g.CurrBot = g.BotDB.get(wig.pL.Ws.indexOf(wig) - g.ro_num_wig - 1);
			g.MainMode = g.CurrBot == g.DirBot ? g.B_DIR_MAIN : g.B_SINGLE_INTER;
			g.CurrBot.Connect();
			break;
		case "w_key":
			WIG eb = g.KB_wb;
			// Mode cycles the layouts 0, 1, 2, 0.
			if (wig.key_id == g.KB_KEY_MODE) g.SelKB = (g.SelKB + 1) % 3;
			else if (wig.key_id == g.KB_KEY_BACK) {
				if (eb.wEditStr.length() > 0) eb.wEditStr = eb.wEditStr.substring(0, eb.wEditStr.length() - 1);
			} else if (wig.key_id == g.KB_KEY_ENTER) g.LKey_on = g.KB_S_CLOSING;
			else if (eb.wEditStr.length() < eb.wEditMaxNum) {
				// A key id indexes its character in the current layout; appending stops at
				// wEditMaxNum.
				String kb = g.SelKB == 0 ? g.KBStr1 : g.SelKB == 1 ? g.KBStr2 : g.KBStr3;
				eb.wEditStr += kb.charAt(wig.key_id);
			}
			break;
		case "w_jog":
			// Drive mixing: dx 20 with dy 0 gives left 100 and right -100, while dy -30 with dx 0
			// gives 150 on both.
			bot.C_JoyLpwm = (int) ((-wig.J_PercDy + wig.J_PercDx) * 5);
			bot.C_JoyRpwm = (int) ((-wig.J_PercDy - wig.J_PercDx) * 5);
			break;
		case "w_servo":
			bot.Servo = wig.J_PercDy < 0 ? 1 : wig.J_PercDy > 0 ? -1 : 0;
			break;
		case "w_ac_dock":
			// Sends dock or undock according to which unit the button shows.
			if (wig.GetUnitVisible("b_ac_dock") == 1) bot.B7_dock = 1;
			else if (wig.GetUnitVisible("b_ac_undock") == 1) bot.B5_undock = 1;
			break;
		case "w_ac_cancel":
			bot.B6_cancel = 1;
			break;
		case "w_face":
			bot.IspMode ^= 1;
			break;
		case "w_listen":
			bot.C_audio_en ^= 1;
			break;
		case "w_tell":
			bot.C_tell_on = wig.evt_cnt;
			break;
		}
		// Runs after every case except a w_row drag, so any widget with NextLay set switches
		// layers.
		if (wig.NextLay.length() > 0) ShowLay(wig.NextLay);
	}

	//------------------------------ input ------------------------------
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int act = e.getActionMasked();
		int flag = WIG.tDOWN_J;
		// UP, POINTER_UP, CANCEL and any other action go out as tDOWN_J.
		if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_POINTER_DOWN) flag = WIG.tDOWN;
		else if (act == MotionEvent.ACTION_MOVE) flag = WIG.tMOVE;
		// Only the first two pointers are passed. For a pointer down or up, only the pointer that
		// changed is passed.
		for (int i = 0; i < e.getPointerCount() && i < 2; i++) {
			if (act == MotionEvent.ACTION_POINTER_DOWN || act == MotionEvent.ACTION_POINTER_UP)
				if (i != e.getActionIndex()) continue;
			CurLay.OnTouch_LAY(i, flag, (int) e.getX(i), (int) e.getY(i));
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		if (CurLay.name.equals("L_MAIN")) {
			// Closing first resets the bot's _STATE and the audio mode before the list shows.
			g.CurrBot.Close();
			g.MainMode = g.B_SELCON;
			ShowLay("L_RO_LIST");
		} else finish();
		return true;
	}
}
