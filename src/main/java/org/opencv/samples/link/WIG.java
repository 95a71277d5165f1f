/*
 * Models a touchable on-screen widget: a rectangle placed in percent of g.LCDW_ and g.LCDH_ that
 * owns a list of UNIT images positioned against it. OnTouch picks a handler by WigType (TC_Jog,
 * TC_Btn or TC_TactBtn). The handler keeps the state of each touch in the TC_ arrays, indexed by
 * tc, and reports events through cb.C_wig_EVT, so SetCB has to run before any touch that fires an
 * event. tR is the live rect and oR its saved origin; every move rewrites tR and then calls
 * MoveUnits so the units follow. OnPaint_WIG reads the same touch state to dim pressed widgets.
 */
package org.opencv.samples.link;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WIG
{
	long password = 0;
	int DispTime=0;
	/**
	 * Receiver of every C_wig_EVT call made by the jog, button and tact handlers.
	 */
	inter_cb cb;
	String 	wName;
	String 	wEditStr = "";
	int 	wEditMaxNum;
	/**
	 * Counts fired events for buttons and jogs; TC_TactBtn instead sets it to 1 on press and 0 on
	 * release so the callback can tell the two edges apart.
	 */
	int 	evt_cnt = 0;
	/**
	 * Chooses whether TC_Btn fires on press (g.TC_EVT_DOWN) or on release (g.TC_EVT_UP).
	 */
	int 	evt_type;
	/**
	 * 0 makes OnPaint_WIG draw nothing and OnTouch ignore touches; wActive at 0 only blocks
	 * touches.
	 */
	int 	wEnable = 1;
	int 	wActive = 1;
	/**
	 * Set by MoveJog to the touch offset from the rect center in percent of half the size; touches
	 * outside the rect are ignored, so it stays inside -100..100, and a release sets it back to 0.
	 */
	double 	J_PercDx = 0;	//Joystick DX
	double 	J_PercDy = 0;	//Joystick DY
	int 	key_id = 0;
	String 	NextLay = "";	//keyboard Next

	Canvas cvs;
	LAY pL;

	/**
	 * Drawn in list order; FindUnit returns the first unit with a matching name, so a later unit
	 * with a duplicate name can't be reached by name.
	 */
	List<UNIT> Us = new ArrayList<UNIT>();

	int listws;

	/**
	 * Reset in OnInit_WIG and incremented on every OnPaint_WIG call, even while the widget is
	 * disabled.
	 */
	int		WTime;
/////////////////////////////////////////////////////////////////////
// TC & wig type...
	int WigType;
	/**
	 * One slot per touch index, allocated with size 2, so tc must be 0 or 1; holds one of the t*
	 * constants below.
	 */
	int TC_Flag[];
	/**
	 * Offset from the touch point to the rect's top-left, recorded on press so MoveWIG keeps the
	 * same point under the finger.
	 */
	int TC_offx[];
	int TC_offy[];
	/**
	 * Touch index from the last OnTouch call; the handlers and OnPaint_WIG both read the TC_ slot
	 * it selects.
	 */
	int tc;

	/**
	 * As the flag argument of the TC_ handlers, tDOWN is a press, tMOVE a drag and tDOWN_J a
	 * release; stored in TC_Flag, tDOWN_J and tMOVE_J mark an active jog.
	 */
	static final int tNONE = 0;
	static final int tDOWN = 10;
	static final int tMOVE = 20;
	static final int tDOWN_J = 30;
	static final int tMOVE_J = 40;

	// tR : drawn rect
	// oR : origin rect
	Rect tR = new Rect();
	/**
	 * Saved by tR_oR after each _SetPos_ call, restored by OnInit_WIG and used as the base for
	 * MoveWIG_tR offsets.
	 */
	Rect oR = new Rect();

///////////////////////////////////////////////////////////////////////////
	// position from left, top, right and bottom in percent of the screen
	void 	_SetPos_WH(double _tL, double _tT, double _tR, double _tB)
	{
		// Percent to pixels, truncated: with g.LCDW_ of 1000, _tL 25 gives left 250; _tR and _tB
		// are edge positions, not sizes.
		int		tl, tt, tr, tb;
		tl = (int) (_tL * g.LCDW_ * 0.01);
		tt = (int) (_tT * g.LCDH_ * 0.01);
		tr = (int) (_tR * g.LCDW_ * 0.01);
		tb = (int) (_tB * g.LCDH_ * 0.01);
		
		tR.top 		= tt;
		tR.bottom 	= tb;
		tR.left 	= tl;
		tR.right 	= tr;
		// Saves the new rect as the origin so later resets and offset moves start from it.
		tR_oR();

	}
	// square whose side is given in percent of the screen width
	void 	_SetPos_RW(double _tL, double _tT, double _tW)
	{
		int		tl, tt, tr;
		tl = (int) (_tL * g.LCDW_ * 0.01);
		tt = (int) (_tT * g.LCDH_ * 0.01);
		// The side comes from the width for both axes, so 10 on a width of 1000 makes a 100 by 100
		// square whatever the height.
		tr = (int) (_tW * g.LCDW_ * 0.01);

		tR.top 		= tt;
		tR.bottom 	= tt+tr;
		tR.left 	= tl;
		tR.right 	= tl+tr;
		tR_oR();

	}
	// square whose side is given in percent of the screen height
	void 	_SetPos_RH(double _tL, double _tT, double _tH)
	{
		int		tl, tt, tr;
		tl = (int) (_tL * g.LCDW_ * 0.01);
		tt = (int) (_tT * g.LCDH_ * 0.01);
		// The side comes from the height for both axes.
		tr = (int) (_tH * g.LCDH_ * 0.01);

		tR.top 		= tt;
		tR.bottom 	= tt+tr;
		tR.left 	= tl;
		tR.right 	= tl+tr;
		tR_oR();

	}

	void 	OnInit_WIG()
				{
					WTime = 0;

					// Copies the origin back into tR and moves the units there, then marks both
					// touch slots idle.
					oR_tR();
					TC_Flag[g.TC_FIRST] = tNONE;
					TC_Flag[g.TC_SECOND] = tNONE;
					tc = 0;
					evt_cnt = 0;

				}

	public  	WIG (Canvas cas, 
						LAY tmppar,
						double wX, 
						double wY, 
						double wW, 
						double wH 
						)
	{

		cvs 		= cas;
		pL 			= tmppar;
		// A new widget is a plain click button that fires its event on release; SetType and
		// SetEvtType change this afterwards.
		WigType 	= g.wt_ClickBtn;
		TC_Flag = new int[2];
		TC_offx = new int[2];
		TC_offy = new int[2];

		// Runs after the TC_ arrays exist because it writes TC_Flag; the position is set
		// afterwards, so a fresh widget's rect comes from the _SetPos_ call below.
		OnInit_WIG();
		wName 		= "";
		wEditStr 	= "";
		wEditMaxNum = 100;
		
		evt_type 	= g.TC_EVT_UP;

		// -1 in wH gives a square sized by width, -1 in wW a square sized by height; otherwise wW
		// and wH are the right and bottom edges in percent.
		if(wH==-1) 
		{
			_SetPos_RW(wX, wY, wW);
		}
		else if(wW==-1)
		{
			_SetPos_RH(wX, wY, wH);
		}
		else
			_SetPos_WH(wX, wY, wW, wH);

		listws = 0;
	}
///////////////////////////////////////////////////////////////
	void 	OnPaint_WIG()
						{
							Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setColor(Color.argb(255, 0, 0, 0));
							paint.setStrokeWidth(2); 
							paint.setStyle(Paint.Style.STROKE);

							int k = 0;
							int num = Us.size();

							// Counted before the enable check, so a disabled widget still advances
							// it.
							WTime++;

							if(wEnable==0) return;

							// Static buttons draw their units unchanged; every other type dims its
							// units while the current touch slot is pressed or dragged and clears
							// the filter when idle.
							switch(WigType)
							{
								case	g.wt_StaticBtn:
									for(k=0;k<num;k++) 
									{
										Us.get(k).OnPaint_UNIT(cvs, tR, k);
									}
									break;
								default:
									for(k=0;k<num;k++) 
									{
										UNIT tmpunit;

										tmpunit = Us.get(k);

										// pressed widgets are drawn half transparent
										if(TC_Flag[tc] !=tNONE)
										{
											// Jog states tDOWN_J and tMOVE_J fall through both
											// branches, so units keep whatever filter they already
											// have.
											if( (TC_Flag[tc]==tDOWN) || (TC_Flag[tc]==tMOVE) )
												tmpunit.SetAlpha(150);
										}
										else
											tmpunit.ClrFilter();

										tmpunit.OnPaint_UNIT(cvs, tR, k);
									}
									break;		
							}
			}

	void 	ClrAllWIG()
						{
							int k = 0;
							int num = Us.size();
							for(k=0;k<num;k++) Us.get(k).ClrFilter();
			}

	// keeps the rect inside the given bounds without changing its size
	void 	MaximizeTRect(int L, int T, int R, int B)
							{
								// Width and height are kept; left and right are fixed before top
								// and bottom. If the rect is larger than the bounds, the right and
								// bottom checks run last and win: with L 0, R 100, width 120 and
								// left -10, the result is left -20, right 100.
								int myw = tR.right - tR.left;
								int myh = tR.bottom - tR.top;
								
								if(tR.left<L)
								{
									tR.left = L;
									tR.right = tR.left + myw;
								}
								
								if(tR.right>R)
								{
									tR.right = R;
									tR.left = tR.right - myw;
								}
								
								
								if(tR.top<T)
								{
									tR.top = T;
									tR.bottom = tR.top + myh;
								}
								if(tR.bottom>B)
								{
									tR.bottom = B;
									tR.top = tR.bottom - myh;
				        		
								}
							}

	void 	MoveUnits()
						{
							int k, num;
			
							num = Us.size();
							for(k=0; k<num; k++)
							{
								// Each unit is repositioned against the current tR.
								Us.get(k).MoveUnit(tR);
							}
			}

	/**
	 * Turns a touch point into a jog offset, lights the matching arrow and knob units, stores
	 * J_PercDx and J_PercDy, moves the 'core_t' knob and fires the event.
	 */
	void 	MoveJog(int evlx, int evly)
						{
							int Jindx;

							// show & hidden
							Jindx = FindUnit("core_t");

							// All lit arrows are hidden first, so at most one is shown after the
							// branches below.
							SetUnitVisible("b_ar_up_1",0);
							SetUnitVisible("b_ar_dn_1",0);
							SetUnitVisible("b_ar_rt_1",0);
							SetUnitVisible("b_ar_lt_1",0);

							double	myox, myoy;
							double	myw, myh;
							double	Lx, Ly;

							// The sum is divided as an int, so the center is truncated before it
							// becomes a double.
							myox = (tR.right + tR.left) / 2;
							myoy = (tR.bottom + tR.top) / 2;
							
							myw = (tR.right - tR.left);
							myh = (tR.bottom - tR.top);
							
							// offset from the center in percent of the half size
							Lx = (evlx - myox) / (myw/2) * 100;
							Ly = (evly - myoy) / (myh/2) * 100;

							if(WigType == g.wt_Jog)// four-way joystick: only the stronger axis is kept
							{
								SetUnitVisible("b_ar_up_0",1);
								SetUnitVisible("b_ar_dn_0",1);
								SetUnitVisible("b_ar_rt_0",1);
								SetUnitVisible("b_ar_lt_0",1);
								SetUnitVisible("core",1);
								SetUnitVisible("core_t",0);
			    				
								// Ties, including the exact center, go to the y axis; at the
								// center neither arrow lights and the plain core stays shown.
								if( Math.abs(Lx) > Math.abs(Ly))
								{
				    				// x axis..
									if(Lx > 0)
									{
										SetUnitVisible("b_ar_rt_1",1);
										SetUnitVisible("core",0);
										SetUnitVisible("core_t",1);
									}
									else if(Lx < 0)
									{
										SetUnitVisible("b_ar_lt_1",1);
										SetUnitVisible("core",0);
										SetUnitVisible("core_t",1);
									}
									// The weaker axis is zeroed, so the stored offsets and the
									// knob move along one axis only.
									Ly = 0;
								}
								else
								{
									// y axis..
									if(Ly < 0)
									{
										SetUnitVisible("b_ar_up_1",1);
										SetUnitVisible("core",0);
										SetUnitVisible("core_t",1);
									}
									else if(Ly > 0)
									{
										SetUnitVisible("b_ar_dn_1",1);
										SetUnitVisible("core",0);
										SetUnitVisible("core_t",1);
									}
									Lx = 0;
								}  			
							}
							else if(WigType == g.wt_Jog_S)// up & down joystick
							{
								SetUnitVisible("b_ar_up_0",1);
								SetUnitVisible("b_ar_dn_0",1);
								SetUnitVisible("core",1);
								SetUnitVisible("core_t",0);

								if(Ly < 0)
								{
									SetUnitVisible("b_ar_up_1",1);
									SetUnitVisible("core",0);
									SetUnitVisible("core_t",1);

								}
								else if(Ly > 0)
								{
									SetUnitVisible("b_ar_dn_1",1);
									SetUnitVisible("core",0);
									SetUnitVisible("core_t",1);

								}
								// The up and down joystick never moves sideways; a widget of any
								// other type keeps both axes.
								Lx = 0;
							}

		    				J_PercDx = Lx;
		    				J_PercDy = Ly; 

		    				if(Jindx != -1)
		    				{
	    						// The knob's position arguments are 50 plus half the offset: Lx 50
	    						// gives 75 and Lx -100 gives 0, while the size argument stays 50.
	    						Us.get(Jindx).UNIT_SetPos_CenW(tR, 50+Lx/2, 50+Ly/2, 50);

	    						// Runs on every jog move and on the centering call at release, so
	    						// the callback also sees the return to 0.
	    						evt_cnt++;
								cb.C_wig_EVT(this);

			        		}
			}

	void 	MoveWIG(int evlx, int evly)
						{
							int myw = tR.right - tR.left;
							int myh = tR.bottom - tR.top;
	    
							// Applies the grab offset from the press and clamps to the screen; oR
							// is left alone, so OnInit_WIG later snaps the widget back to its
							// origin.
							tR.left = evlx - TC_offx[tc];
							tR.right = tR.left + myw;
	    
							tR.top = evly - TC_offy[tc];
							tR.bottom = tR.top + myh;

							MaximizeTRect(0, 0, g.LCDW_, g.LCDH_);
							MoveUnits();

			}

	/**
	 * Starts a list gesture in the shared g.list* fields; Cal_List_MOVE and Cal_List_END fill in
	 * the later phases.
	 */
	void	Cal_List_START(int xx)// for list object
						{

							g.listsy = xx;
							g.listmy = 0;
							g.listey = 0;
							
							// listmm marks the list gesture phase: TC_DOWN, TC_MOVE, then TC_UP.
							g.listmm = g.TC_DOWN;

							// Milliseconds masked to 28 bits so the value fits a positive int;
							// tc2_ms minus tc1_ms is the elapsed time unless the masked value
							// wraps in between.
							g.tc1_ms = (int) (System.currentTimeMillis() & 0xfffffffL);

			}
	void	Cal_List_MOVE(int xx)// for list object
						{

							g.listmy = xx;
							g.listmm = g.TC_MOVE;
							
						}
	void	Cal_List_END(int xx)// for list object
						{

							g.listey = xx;
							g.listmm = g.TC_UP;


							g.tc2_ms = (int) (System.currentTimeMillis() & 0xfffffffL);
							
			}

	// moves the rect by an offset from its origin
	void 	MoveWIG_tR(int mdx, int mdy)
						{

							// Offsets are taken from oR, not from the current tR, so they don't
							// add up: calling with (10, 0) twice leaves the rect 10 pixels right
							// of its origin. There is no clamping here.
							tR.left 	= oR.left + mdx;
							tR.right 	= oR.right + mdx;
				    
				    		tR.top 		= oR.top + mdy;
				    		tR.bottom 	= oR.bottom + mdy;

							MoveUnits();
			}
	void 	MoveWIG_tR(double mdx, double mdy)
						{
				    		// The casts truncate toward zero: 2.9 becomes 2 and -2.9 becomes -2.
				    		MoveWIG_tR((int)mdx, (int)mdy);
			    
			}

	void SetType(int mtype)      
						{
							WigType = mtype;
			    
			}
	void SetName(String mname)      
						{
				    
				    	wName = mname;
			    
			}
	void SetEditStr(String mstr)
						{
							// Switching to g.wt_KB also lets the widget take touches past the
							// keyboard check in the handlers and makes OnTouch shift y by
							// g.KB_CurY.
							wEditStr = mstr;
			}
	void SetEnable(int v)
						{
							wEnable = v;
			}
	void SetActive(int v)
						{
							wActive = v;
			}
	void	TC_Jog(int xx, int yy, int flag)
						{
	    		// While g.LKey_on is set, only keyboard keys (wt_KB) take touches.
	    		if(g.LKey_on!=g.KB_S_CLOSED && WigType!=g.wt_KB) return;

				switch(flag)
				{
					case 	tDOWN:
							// A press outside the rect marks the slot idle, so the moves and the
							// release that follow are ignored.
							if ( CA(xx, yy, tR)==1  )
							{
			    					TC_Flag[tc] = tDOWN_J;

									TC_offx[tc] = xx - tR.left;// image offset...
									TC_offy[tc] = yy - tR.top;
									MoveJog(xx, yy);
		    		    		
			    			}
							else
							{
				        		TC_Flag[tc] = tNONE;

							}
			    			break;
			    			
					case 	tMOVE:
						// A move outside the rect is ignored but keeps the jog active, unlike
						// TC_Btn, which ends the press.
						if(TC_Flag[tc]==tNONE) break;
							if ( CA(xx, yy, tR)==1  )
							{
			    					TC_Flag[tc] = tMOVE_J;
				
			    					MoveJog(xx, yy);
		 		            }
			    			break;
			    			
					case 	tNONE:
			    			break;
			    			
					case 	tDOWN_J:
				    		if(TC_Flag[tc]==tNONE) break;

							// release: jog back to the center
							MoveJog( (tR.right + tR.left)/2, (tR.bottom + tR.top)/2 );

							TC_Flag[tc] = tNONE;
			    			break;
			    		
				}

								
			}

	/**
	 * Edges count as outside because the comparisons are strict; a hit also sets
	 * g.IsThereSelectWiget to 1, which this method never clears.
	 */
	int CA(int xx, int yy, Rect rr)
						{
				    		if (  (xx>rr.left) && (xx<rr.right) && (yy>rr.top) && (yy<rr.bottom) )
					    	{
					    		g.IsThereSelectWiget=1;
								return 1;
							}
							return 0;
			}

	void	TC_Btn(int xx, int yy, int flag)
						{
	    		if(g.LKey_on!=g.KB_S_CLOSED && WigType!=g.wt_KB) return;
	    		
				switch(flag)
				{
					case tDOWN:

			    			if ( CA(xx, yy, tR)==1 )
							{
				        			// These g.tc_flag_* markers are only ever set to 1 in this
				        			// class.
				        			g.tc_flag_dn 	= 1;
				        			TC_Flag[tc] 	= tDOWN;	
				        			
				        			TC_offx[tc] = xx - tR.left;// image offset...
									TC_offy[tc] = yy - tR.top;

								// press event
								if(evt_type==g.TC_EVT_DOWN)
		    					{
		    						evt_cnt++;
									cb.C_wig_EVT(this);
		    					}
		    					
								// List backgrounds start tracking the vertical gesture from the
								// press y.
								if(WigType==g.wt_StaticListBG)
									Cal_List_START(yy);
								
							}
							else
								TC_Flag[tc] = tNONE;
							
			    			break;
			    			
////////////////////////////////////////////////////////////////////////////////////////////////
					case 	tMOVE:
								{
			    					if(TC_Flag[tc]==tNONE) break;

			    					if ( CA(xx, yy, tR)==1  )
									{
				    					g.tc_flag_move = 1;
				    					
				    					// A drag that leaves the rect ends the press, so a release
				    					// after it sends no click and does not end the list
				    					// gesture.
				    					TC_Flag[tc] = tMOVE;
				    					
			    	        			// Only movable buttons follow the finger; the other button
			    	        			// types just track state.
			    	        			if(WigType==g.wt_MoveBtn)
			    	        				MoveWIG(xx, yy);
			    	        			if(WigType==g.wt_StaticListBG)
			    	        			{
			    	        				Cal_List_MOVE(yy);
			    	        			}

			    	        		}
									else
									{
				    					TC_Flag[tc] = tNONE;
									}
				    		}
			    			break;

////////////////////////////////////////////////////////////////////////////////////////////////
					case 	tNONE:
			    			break;
					case 	tDOWN_J:
								{
				    					if(TC_Flag[tc]==tNONE) break;

										// A release outside the rect sends no click, but it still
										// ends the press and the list gesture.
										TC_Flag[tc] = tNONE;
										if ( CA(xx, yy, tR)==1 )
										{

			    		    				g.tc_flag_up = 1;

							    				// click event
							    				if(evt_type==g.TC_EVT_UP)
							    				{
				    					    			evt_cnt++;
				    					    			cb.C_wig_EVT(this);
							    				}
										}
										if(WigType==g.wt_StaticListBG)
											Cal_List_END(yy);
	    		    		}
			    			break;
			    			
				}
								
			}

	/**
	 * Fires on both edges: the press calls back with evt_cnt 1 and the release with 0. The release
	 * case does not check TC_Flag, so it calls back even when the press began outside the rect.
	 */
	void	TC_TactBtn(int xx, int yy, int flag)
						{
	    		if(g.LKey_on!=g.KB_S_CLOSED && WigType!=g.wt_KB) return;
	    		
				switch(flag)
				{
					case 	tDOWN:

			    			if ( CA(xx, yy, tR)==1  )
			    					{
				        			TC_Flag[tc] = tDOWN;
				        			
				        			TC_offx[tc] = xx - tR.left;// image offset...
									TC_offy[tc] = yy - tR.top;

				        			evt_cnt = 1;
				    				cb.C_wig_EVT(this);
			    					}
							else
							{
				    					TC_Flag[tc] = tNONE;
							}
			    			break;
			    			
////////////////////////////////////////////////////////////////////////////////////////////////
                    case    tMOVE:
                                {
                                    if(TC_Flag[tc]==tNONE) break;

                                    if ( CA(xx, yy, tR)==1  )
                                        TC_Flag[tc] = tMOVE;
                                    else
                                        TC_Flag[tc] = tNONE;
                                }
                                break;

////////////////////////////////////////////////////////////////////////////////////////////////
					case 	tDOWN_J:

									TC_Flag[tc] = tNONE;

			        			evt_cnt = 0;
			        			cb.C_wig_EVT(this);
				
			    			break;
			    			
				}
								
			}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	void 	OnTouch(int xx, int yy, int flag, int mtouch_idx)
				{
					
					// tc is set before the enable check, so a touch on a disabled widget still
					// changes which slot OnPaint_WIG reads.
					tc = mtouch_idx;
					if((wEnable==0) || (wActive==0)) return;
					
					// Types not listed, such as g.wt_StaticBtn, ignore touches.
					switch(WigType)
					{
						case g.wt_Jog:
						case g.wt_Jog_S:
							TC_Jog(xx, yy, flag);
							break;
						case g.wt_StaticListBG:
						case g.wt_MoveBtn:
						case g.wt_ClickBtn:
						case g.wt_EditBox:
						case g.wt_EditBtn:
							TC_Btn(xx, yy, flag);
							break;
						case g.wt_KB:
							// keyboard keys are offset by the keyboard position
							TC_Btn(xx, yy-g.KB_CurY, flag);
							break;
						case g.wt_EditBtnList:
							TC_Btn(xx, yy, flag);

							break;
						case g.wt_TactBtn:
							TC_TactBtn(xx, yy, flag);
							break;
					}

			}

	void	SetCB(inter_cb cbfunc)
					{
						cb = cbfunc;
					}

	/**
	 * Finds the image in g.Bs by cname and passes the index of the match to UNIT, positioned
	 * against the current tR. wH of -1 centers by width and wW of -1 by height; with both given,
	 * no position call runs but the unit is still added.
	 */
	void	UnitCreate_C(String filename, double x, double y, double wW, double wH)
				{
				    		boolean isfind = false;
				    		int img_num;
				    		int i;

					    	img_num = g.Bs.size();

					    	// After break, i keeps the index of the match.
					    	for (i = 0; i < img_num; i++)
					    	{
					    		if (g.Bs.get(i).cname.equals(filename)) 
					    		{
					    			isfind = true;
									break;
								}
					    	}

					    	UNIT a = null;
					    if(isfind)
					    {
							a = new UNIT(this,filename,i);
							
							if(wH==-1) 
							{
								a.UNIT_SetPos_CenW(tR, x, y, wW);
							}
							else if(wW==-1)
							{
								a.UNIT_SetPos_CenH(tR, x, y, wH);
							}
							
				        }

					    if(a != null)
					    	Us.add(a);
					    else
							Log.e("WIG_", String.format("Can't find name=%s !!!", filename));
					    
			}


	/**
	 * Same lookup as UnitCreate_C, but it uses the non-centered setters and, when both sizes are
	 * given, sets width and height.
	 */
	void	UnitCreate_WH(String filename, double x, double y, double wW, double wH)		
				{
				    		boolean isfind = false;
				    		int img_num;
				    		int i;

					    	img_num = g.Bs.size();

					    	for (i = 0; i < img_num; i++)
					    	{
					    		if (g.Bs.get(i).cname.equals(filename)) 
					    		{
					    			isfind = true;
					    			break;
									
								}
					    	}

					    	UNIT a = null;
					    if(isfind)
					    {
							a = new UNIT(this,filename,i);
							
							if(wH==-1) 
						    		a.UNIT_SetPos_W(tR, x, y, wW);
								else if(wW==-1)
						    		a.UNIT_SetPos_H(tR, x, y, wH);
								else
						    		a.UNIT_SetPos_WH(tR, x, y, wW, wH);
							
							
				        }

					    if(a != null)
					    	Us.add(a);
					    else
							Log.e("WIG_", String.format("Can't find name=%s !!!", filename));
					    
			}


	/**
	 * The image is looked up by icon_name, but the unit is named cr_name, so FindUnit and the
	 * SetUnit* methods must use cr_name.
	 */
	void	UnitCreate_NameWH(String icon_name, String cr_name, double x, double y, double wW, double wH)		
				{
				    		boolean isfind = false;
				    		int img_num;
				    		int i;

					    	img_num = g.Bs.size();

					    	for (i = 0; i < img_num; i++)
					    	{
					    		if (g.Bs.get(i).cname.equals(icon_name)) 
					    		{
					    			isfind = true;
					    			break;
									
								}
					    	}

					    	UNIT a = null;
					    if(isfind)
					    {
							a = new UNIT(this,cr_name,i);
							
							if(wH==-1) 
						    		a.UNIT_SetPos_W(tR, x, y, wW);
								else if(wW==-1)
						    		a.UNIT_SetPos_H(tR, x, y, wH);
								else
						    		a.UNIT_SetPos_WH(tR, x, y, wW, wH);
							
							
				        }

					    if(a != null)
					    	Us.add(a);
					    else
							Log.e("WIG_", String.format("Can't find name=%s !!!", icon_name));
					    
			}

	void tR_oR()
			{
				oR.top 		= tR.top;
				oR.bottom 	= tR.bottom;
				oR.left 	= tR.left;
				oR.right 	= tR.right;
			
			}

	void oR_tR()
			{
				tR.top 	= oR.top;
				tR.bottom 	= oR.bottom;
				tR.left 	= oR.left;
				tR.right 	= oR.right;

				MoveUnits();
		    	
			}

	void SetEvtType(int evttype)
		{
			evt_type = evttype;
		}

	//////////////////////////////////////////////////////////////////////////
	///	Unit
	int FindUnit(String unit_name)
		{
			int k,num;

			num = Us.size();
			for(k=0; k<num; k++)
			{
				if ( Us.get(k).name.equals(unit_name) )
				{
					return k;
				}
			}
			Log.e("WIG_", String.format("PosUnit:: Can't find unitName=%s !!!", unit_name));
			return -1;
		}
	/**
	 * flag 0 or 2 centers by width, 1 or 3 by height, and any other value sets both width and
	 * height.
	 */
	void SetUnitPos_WH(String unit_name, double _x, double _y, double _gW,double _gH, int flag)
		{
			int k;

			k = FindUnit(unit_name);
			if(k == -1) 
				return;
			{
				UNIT tmpunit;
				tmpunit = Us.get(k);
				if(flag == 0)
					tmpunit.UNIT_SetPos_CenW(tR, _x, _y, _gW);
				else if(flag == 1)
					tmpunit.UNIT_SetPos_CenH(tR, _x, _y, _gH);
				else if(flag == 2)
					tmpunit.UNIT_SetPos_CenW(tR, _x, _y, _gW);
				else if(flag == 3)
					tmpunit.UNIT_SetPos_CenH(tR, _x, _y, _gH);
				else
					tmpunit.UNIT_SetPos_WH(tR, _x, _y, _gW,_gH);
			}
		}
	void SetUnitVisible(String unit_name, int vis)
		{
			int k;
			k = FindUnit(unit_name);
			if(k == -1) 
				return;

			{
				Us.get(k).visible = vis;
			}
		}
	/**
	 * Returns -1 when no unit has the name, so callers can't mistake a missing unit for a hidden
	 * one.
	 */
	int GetUnitVisible(String unit_name)
		{
			int k;
			k = FindUnit(unit_name);
			if(k == -1) 
				return -1;

			{
				return Us.get(k).visible;
			}
		}
	void VisibleAllUnits(int vis)
		{
			int k;

			int num = Us.size();
			for(k=0; k<num; k++)
			{
				Us.get(k).visible = vis;
			}
		}
	void SetUnitAlpha(String unit_name, int value)
		{
			int k;
			k = FindUnit(unit_name);
			if(k == -1) 
				return;

			{
				// On non-static widgets, OnPaint_WIG overrides this with alpha 150 during a press
				// and clears it when idle.
				Us.get(k).SetAlpha(value);
			}
		}	
	/**
	 * Replaces the unit's filter with a fixed ColorMatrix; on non-static widgets the idle branch
	 * of OnPaint_WIG clears it again on the next paint.
	 */
	void SetUnitFilter(String unit_name, int value)
		{
			int k;
			k = FindUnit(unit_name);
			if(k == -1) 
				return;

			{
				int nRed = 255;
				int nGreen = 255;
				int nBlue = 255;

				Us.get(k).SetFilter(new ColorMatrix(new float[] {
							1, 0, 0, 0, nRed, 0, 1, 0, 0, nGreen, 0, 0, 0.1f, 0, nBlue, 0, 0, 0, 0.1f, 0 
						}));
			}
		}	
	
	void SetKB(int keycode)
		{
			key_id = keycode;
			WigType = g.wt_KB;
			
		}
	void SetNextLay(String layname)
		{
			NextLay = layname;
			
		}
	void SetDispTime(int tt)
		{
			DispTime = tt;
			
		}
//////////////
////////////////////// 
	interface inter_cb
	{
		void C_wig_EVT(WIG wig);
		void C_wig_Init(WIG wig);
		void C_wig_Run(WIG wig);
		
	}
	
}
