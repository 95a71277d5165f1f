/*
 * UNIT is one drawable rectangle of a WIG widget. It draws the bitmap at index bIdx of g.Bs scaled
 * into uR, or a keyboard-offset copy of uR, choosing a Paint from the widget's type, its active
 * state and the filter and alpha flags. The UNIT_SetPos_* methods place uR as percentages of a
 * screen rect and call GetRelative, which stores the edge offsets that MoveUnit later reuses to
 * move the unit. SetFilter and SetAlpha turn effects on and ClrFilter turns both off; OnPaint_UNIT
 * reads these flags on each paint.
 */
package org.opencv.samples.link;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

public class UNIT {
	
	String name;
	/**
	 * Widget this unit belongs to; painting reads its WigType, wActive, key_id, wEditStr and
	 * WTime.
	 */
	WIG w; 
    int bIdx;
	Rect uR;
	/**
	 * Flags are 0 or 1; OnPaint_UNIT tests filter_on before alpha_on, so an active filter takes
	 * precedence over alpha.
	 */
	int filter_on;
	int alpha_on;
	Paint P_filter;
	Paint P_alpha;
	Paint P_wAct;
	Paint P_normal;
	Paint P_text_kb;
	Paint P_text_edit;
	
	int visible;
	
    /**
     * Offsets of uR's edges from a surface rect's left and top, written by GetRelative and read by
     * MoveUnit.
     */
    int RSX;
    int RSY;
    int REX;
    int REY;
    
    /**
     * Text whose character at w.key_id is drawn on a key, picked from g.KBStr1..3 by g.SelKB; any
     * other SelKB keeps the previous value.
     */
    String KBStr;
    int index = 0;
	
	
    public UNIT(WIG datawig,String data_name,int bitmapIdx){
		name = data_name;
    	bIdx = bitmapIdx;
    	uR = new Rect();
		filter_on = 0;
		alpha_on = 0;
		
		P_filter = new Paint(Paint.ANTI_ALIAS_FLAG); 
		P_alpha = new Paint(Paint.ANTI_ALIAS_FLAG); 
		P_wAct = new Paint(Paint.ANTI_ALIAS_FLAG); 
		P_text_kb= new Paint(Paint.ANTI_ALIAS_FLAG); 
		P_text_edit= new Paint(Paint.ANTI_ALIAS_FLAG); 
		
		P_filter.setAntiAlias(true);
		P_alpha.setAntiAlias(true);
		P_wAct.setAntiAlias(true);
		P_text_kb.setAntiAlias(true);
		P_text_edit.setAntiAlias(true);
		
		P_filter.setFlags(Paint.DITHER_FLAG);
		P_alpha.setFlags(Paint.DITHER_FLAG);
		P_wAct.setFlags(Paint.DITHER_FLAG);
		P_text_kb.setFlags(Paint.DITHER_FLAG);
		P_text_edit.setFlags(Paint.DITHER_FLAG);
		
		
		// For drawBitmap only the paint's alpha (100 of 255) matters, so these paints draw the
		// bitmap partly transparent.
		P_wAct.setColor(Color.argb(100, 0, 0, 0));
		P_alpha.setColor(Color.argb(100, 0, 0, 0));
		
		P_text_kb.setAntiAlias(true);
		P_text_kb.setTextSize(30);
		P_text_kb.setColor(Color.argb(255, 0, 0, 0));
		
		P_text_edit.setTextSize(30);
		P_text_edit.setColor(Color.argb(255, 255, 255, 255));
		
		P_normal = new Paint();  
		P_normal.setAntiAlias(true); 
		
		w = datawig;
		visible = 1;
	}

	/**
	 * sub_index is kept in index; for edit widgets only the unit with index 0 draws the edited
	 * text.
	 */
	void OnPaint_UNIT(Canvas canvas,Rect widgetRect,int sub_index) {
		
		index = sub_index;

        BMP backImg = g.Bs.get(bIdx);        
		if(visible==0) return;

		int dst_w = backImg.img.getWidth();
		int dst_h = backImg.img.getHeight();

		// Despite its name, this is the source rectangle: the whole bitmap, scaled into the target
		// rect.
		Rect dst = new Rect(0,0,dst_w,dst_h); 
		
		if(w.WigType==g.wt_KB){
		
			if(g.SelKB==0)
				KBStr = g.KBStr1;
			else if(g.SelKB==1)
				KBStr = g.KBStr2;
			else if(g.SelKB==2)
				KBStr = g.KBStr3;
				

			// keyboard keys are drawn shifted by the current keyboard offset without moving the unit itself
			Rect kbRect = new Rect(uR.left, uR.top+g.KB_CurY, uR.right, uR.bottom+g.KB_CurY);
			
			if(filter_on==1){
				canvas.drawBitmap(backImg.img, dst, kbRect, P_filter);
			}
			else if(alpha_on==1){
				
				double rectW = kbRect.right - kbRect.left;
				double rectH = kbRect.bottom - kbRect.top;

				canvas.drawBitmap(backImg.img, dst, kbRect, P_alpha);
				
				P_text_kb.setTextSize((int)(rectH*0.7));
				// The start and end arguments draw a single character, KBStr[key_id], placed 35%
				// in from the left and with its baseline 35% of the height above the bottom.
				canvas.drawText(KBStr, w.key_id, w.key_id+1, kbRect.left + (int)(rectW*0.35), kbRect.bottom - (int)(rectH*0.35), P_text_kb);
		
				// Builds an enlarged popup above the pressed key: twice as wide and twice as tall,
				// ending one key height above the key. Example: a 60x60 key at top 500 gives a
				// 120x120 rect from top 380 to bottom 500.
				kbRect.left = kbRect.left - (int)(rectW*0.5);
				kbRect.right = kbRect.right + (int)(rectW*0.5);
				kbRect.top = kbRect.top - (int)(rectH*2);
				kbRect.bottom = kbRect.bottom - (int)(rectH*1);
				
				rectW = kbRect.right - kbRect.left;
				rectH = kbRect.bottom - kbRect.top;
								
				// Units other than b_kb lift the popup a further half of its new height; in the
				// example above, to 320..440.
				if(!name.equals("b_kb")){
					kbRect.top = kbRect.top - (int)(rectH*0.5);
					kbRect.bottom = kbRect.bottom - (int)(rectH*0.5);
				}
				
				canvas.drawBitmap(backImg.img, dst, kbRect, P_normal);
				if(KBStr.length()>0){
					
					P_text_kb.setTextSize((int)(rectH*0.7));
					canvas.drawText(KBStr, w.key_id, w.key_id+1, kbRect.left + (int)(rectW*0.35), kbRect.bottom - (int)(rectH*0.35), P_text_kb);
				}

			}
			else{
				canvas.drawBitmap(backImg.img, dst, kbRect, P_normal);

				double rectW = kbRect.right - kbRect.left;
				double rectH = kbRect.bottom - kbRect.top;
				
				P_text_kb.setTextSize((int)(rectH*0.6));
				canvas.drawText(KBStr, w.key_id, w.key_id+1, kbRect.left + (int)(rectW*0.35), kbRect.bottom - (int)(rectH*0.35), P_text_kb);
				
			}

		}
		else{
			// An inactive widget is drawn dimmed through P_wAct, except jog types, which stay at
			// full opacity.
			if(w.wActive==0){
				if(w.WigType==g.wt_Jog||w.WigType==g.wt_Jog_S)
					canvas.drawBitmap(backImg.img, dst, uR, P_normal);
				else
					canvas.drawBitmap(backImg.img, dst, uR, P_wAct);
				}
			else{
				
				if(filter_on==1){
					canvas.drawBitmap(backImg.img, dst, uR, P_filter);
				}
				else if(alpha_on==1){
					if(w.WigType==g.wt_StaticListBG)
						canvas.drawBitmap(backImg.img, dst, uR, P_normal);
					else
						canvas.drawBitmap(backImg.img, dst, uR, P_alpha);
				}
				else if(w.WigType==g.wt_TactBtn){
					canvas.drawBitmap(backImg.img, dst, uR, P_alpha);
				}
				else if(w.WigType!=g.wt_EditBtnList||index!=0){
					if(w.WigType==g.wt_StaticText){
						
						String str = w.wEditStr;
						double rectH = uR.bottom - uR.top;
						
						P_text_edit.setTextSize((int)(rectH*0.65));
						canvas.drawText(str, uR.left, uR.bottom - (int)(rectH*0.35), P_text_edit);
					}
					else
						canvas.drawBitmap(backImg.img, dst, uR, P_normal);
				}
							
			}
			
			if ((w.WigType == g.wt_EditBox || w.WigType == g.wt_EditBtn || w.WigType == g.wt_EditBtnList) && index == 0) {

				double rectW = uR.right - uR.left;
				double rectH = uR.bottom - uR.top;

				int textSize = (int) (rectH * 0.45);

				P_text_edit.setTextSize(textSize);
				String str = w.wEditStr;

				// blinking cursor on the widget currently bound to the keyboard
				if (g.LKey_on != g.KB_S_CLOSED && w == g.KB_wb) {
					// WTime & 0x1F cycles through 0..31, so the cursor shows for 17 of every 32
					// ticks, giving the blink.
					if ((w.WTime & 0x1F) <= 16)
						str = str + '|';
				}

				int startX = uR.left + (int) (rectH * 0.35);

				// For wt_EditBtnList the text starts at 15% of g.LCDW_ instead of inside the unit.
				if (w.WigType == g.wt_EditBtnList)
					startX = (int) (g.LCDW_ * 0.15);

				int len = str.length();
				// Estimates how many characters fit by assuming each is 0.7 of the text size wide.
				// Example: rectW 300 and rectH 100 give textSize 45, so 300/31.5 = 9, and 10 after
				// the increment.
				int compRating = (int) (rectW / (textSize * 0.7));
				compRating++;

				if (len > compRating) {
					// Longer text shrinks the font in proportion to the overflow: 15 characters
					// against 10 gives dec = (int)(1.5*11) = 16, so the size is 29.
					int dec = (int) (len / (double) compRating * 11);
					P_text_edit.setTextSize(textSize - dec);
				}

				canvas.drawText(str, startX, uR.bottom - (int) (rectH * 0.35), P_text_edit);
			}

		}
		
		

	}

	/**
	 * Must run after uR is placed and before MoveUnit; each UNIT_SetPos_* method calls it for this
	 * reason.
	 */
	void GetRelative(Rect surfaceRect){

		RSX = uR.left-surfaceRect.left;
		RSY = uR.top-surfaceRect.top;
		REX = uR.right-surfaceRect.left;
		REY = uR.bottom-surfaceRect.top;

	}
	
	/**
	 * Keeps the unit's size and its offset from the surface, so the unit moves with Mrect's
	 * top-left corner; Mrect's right and bottom are not used.
	 */
	void MoveUnit(Rect Mrect){

		uR.left = Mrect.left+RSX;
		uR.right = Mrect.left+REX;
		uR.top = Mrect.top+RSY;
		uR.bottom = Mrect.top+REY;

	}
		
	/**
	 * Only ClrFilter resets the flag; the colour filter stays on P_filter and is replaced on the
	 * next call.
	 */
	void SetFilter(ColorMatrix cm) {
		
		filter_on = 1;			
		P_filter.setColorFilter(new ColorMatrixColorFilter(cm));
	}

	/**
	 * The alpha value replaces the dimming level of P_alpha that the constructor set.
	 */
	void SetAlpha(int alpha) {
		
		alpha_on = 1;
		P_alpha.setColor(Color.argb(alpha, 0, 0, 0));
		
		Log.i("sss","name:"+name+", alpha:"+alpha+", index:"+index);
		
	}
	
	void ClrFilter() {
	
		filter_on = 0;
		alpha_on = 0;
	}
	

	/**
	 * All inputs are percentages of scrRect: length sets the width, and the height follows the
	 * bitmap's aspect. Example: a 1000x500 screen, centre (50,50), length 20 and a 200x100 bitmap
	 * give a 200x100 unit at 400..600 by 200..300. Halving by integer division drops the odd
	 * pixel.
	 */
	void UNIT_SetPos_CenW(Rect scrRect, double centerX, double centerY, double length) {

        BMP backImg = g.Bs.get(bIdx);
		int src_w = backImg.img.getWidth();
		int src_h = backImg.img.getHeight();

		int src_scrn_w = scrRect.right-scrRect.left;
		int src_scrn_h = scrRect.bottom-scrRect.top;
		
		int scrn_centerX = (int)(centerX*src_scrn_w*0.01);	
		int scrn_centerY = (int)(centerY*src_scrn_h*0.01);
	    int scrn_w = (int)(length*src_scrn_w*0.01);
	    
	    int scrn_h = (int)((double)scrn_w/src_w*src_h);
		
	    scrn_w/=2;
	    scrn_h/=2;
	    
	    uR.top = scrRect.top+(scrn_centerY-scrn_h);
	    uR.bottom = scrRect.top+(scrn_centerY+scrn_h);
	    uR.left = scrRect.left+(scrn_centerX-scrn_w);
	    uR.right = scrRect.left+(scrn_centerX+scrn_w);
	    
	    GetRelative(scrRect);
   		
	}
	
	/**
	 * Same as UNIT_SetPos_CenW, but length is a percentage of the screen height
	 * and the width follows the aspect.
	 */
	void UNIT_SetPos_CenH(Rect scrRect, double centerX, double centerY, double length) {

        BMP backImg = g.Bs.get(bIdx);
		int src_w = backImg.img.getWidth();
		int src_h = backImg.img.getHeight();

		int src_scrn_w = scrRect.right-scrRect.left;
		int src_scrn_h = scrRect.bottom-scrRect.top;
		
		int scrn_centerX = (int)(centerX*src_scrn_w*0.01);	
		int scrn_centerY = (int)(centerY*src_scrn_h*0.01);
	    int scrn_h = (int)(length*src_scrn_h*0.01);
	    
	    int scrn_w = (int)((double)scrn_h/src_h*src_w);
	    // The halves go into separate variables so that scrn_h keeps its full value.
	    int scrn_halfw = scrn_w/2;
	    int scrn_halfh = scrn_h/2;
		
	    uR.top = scrRect.top+(scrn_centerY-scrn_halfh);
	    uR.bottom = scrRect.top+(scrn_centerY+scrn_halfh);
	    uR.left = scrRect.left+(scrn_centerX-scrn_halfw);
	    uR.right = scrRect.left+(scrn_centerX+scrn_halfw);
	    
	    GetRelative(scrRect);
   		
	}
	 
	
	/**
	 * Each edge is given as a percentage of scrRect, so the bitmap's aspect is ignored.
	 */
	void UNIT_SetPos_WH(Rect scrRect, double left, double top, double right, double bottom) {

		int src_scrn_w = scrRect.right-scrRect.left;
		int src_scrn_h = scrRect.bottom-scrRect.top;
		    
	    uR.top = scrRect.top+(int)(top*src_scrn_h*0.01);
	    uR.bottom = scrRect.top+(int)(bottom*src_scrn_h*0.01);
	    uR.left = scrRect.left+(int)(left*src_scrn_w*0.01);
	    uR.right = scrRect.left+(int)(right*src_scrn_w*0.01);
	    
	    GetRelative(scrRect);
   		
	}
	 
	
	/**
	 * Anchors the unit at its top-left corner; length is a percentage of the screen width, and the
	 * height follows the bitmap's aspect.
	 */
	void UNIT_SetPos_W(Rect scrRect, double left, double top, double length) {

        BMP backImg = g.Bs.get(bIdx);
		int src_w = backImg.img.getWidth();
		int src_h = backImg.img.getHeight();

		int src_scrn_w = scrRect.right-scrRect.left;
		int src_scrn_h = scrRect.bottom-scrRect.top;
		
		int scrn_left = (int)(left*src_scrn_w*0.01);	
		int scrn_top = (int)(top*src_scrn_h*0.01);
	    int scrn_w = (int)(length*src_scrn_w*0.01);
	    
	    int scrn_h = (int)((double)scrn_w/src_w*src_h);
		
	    uR.top = scrRect.top+(scrn_top);
	    uR.bottom = scrRect.top+(scrn_top+scrn_h);
	    uR.left = scrRect.left+(scrn_left);
	    uR.right = scrRect.left+(scrn_left+scrn_w);
	    
	    GetRelative(scrRect);
   		
	}
	
	/**
	 * Like UNIT_SetPos_W, but length is a percentage of the screen height, and the width follows
	 * the bitmap's aspect.
	 */
	void UNIT_SetPos_H(Rect scrRect, double left, double top, double length) {

        BMP backImg = g.Bs.get(bIdx);
		int src_w = backImg.img.getWidth();
		int src_h = backImg.img.getHeight();

		int src_scrn_w = scrRect.right-scrRect.left;
		int src_scrn_h = scrRect.bottom-scrRect.top;
		
		int scrn_left = (int)(left*src_scrn_w*0.01);	
		int scrn_top = (int)(top*src_scrn_h*0.01);
	    int scrn_h = (int)(length*src_scrn_h*0.01);
	    
	    int scrn_w = (int)((double)scrn_h/src_h*src_w);
	    
	    uR.top = scrRect.top+(scrn_top);
	    uR.bottom = scrRect.top+(scrn_top+scrn_h);
	    uR.left = scrRect.left+(scrn_left);
	    uR.right = scrRect.left+(scrn_left+scrn_w);
	    
	    GetRelative(scrRect);
   		
	}



}
