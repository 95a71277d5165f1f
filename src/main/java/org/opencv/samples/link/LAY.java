/*
 * Represents one screen layer: it holds the widget list Ws and, on each OnPaint_LAY call, paints a
 * base picture chosen by g.MainMode, runs the widgets' draw callbacks and overlays the keyboard
 * widgets held in g.LKey. In the video modes the base picture is the newest camera JPEG, which
 * RawJpeg_to_Bmp copies from g.CurrBot's shared buffer into BmpLay. When IspMode is 1,
 * Facedetect_Lay fills facelist from a half-size copy of that frame, and FaceInfoDraw draws the
 * faces and writes wheel PWM and servo commands that steer toward the largest one. In other modes
 * the g.Bs bitmap chosen by SetBgImage is drawn, optionally tinted. OnTouch_LAY routes touches
 * between the keyboard and the widgets, and the Find_N_ helpers look widgets up by name.
 */
package org.opencv.samples.link;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LAY {
	/**
	 * Timestamps of the last downward (dnT) and upward (upT) servo command, in milliseconds masked
	 * to 28 bits; ServoTracking blocks the opposite direction for 2000 ms after each command.
	 */
	int dnT;
	int upT;
	int OldBmpCnt = 0;
	double track_face_scaler = 0.5;
	int old_track_TC_mode = 0;
	double track_object_scaler = 0.3;
	/**
	 * Latest decoded camera frame, read by the draw and face-detection methods; it stays null
	 * until the first successful decode, and a failed decode keeps the previous frame.
	 */
	Bitmap BmpLay = null;
	int tesetcnt = 0;
	/**
	 * Set to 1 at the start of each OnPaint_LAY and cleared by the video draw paths while no frame
	 * has been decoded yet.
	 */
	int need_redraw = 1;
	String name;
    int layTime;
    int OldBmpTime = 0;
    List<WIG> Ws;
    String bmpName;
    /**
     * Starts at -1, so a background can be drawn only after SetBgImage has matched a name in g.Bs.
     */
    int bmpIdx;  //Lay -> App Bmpdb;
    
    Paint P_Lay_filter;
    Paint P_Dark;
    /**
     * 0 draws the background plain, 1 draws it through P_Lay_filter's color matrix, and 2 draws it
     * plain with a P_Dark overlay; SETFilter, SETFilter_Dark and CLRFilter set it.
     */
    int Lay_filter_on;
	 
	public LAY(String str){
		name=str;
		layTime=0;
		Ws = new ArrayList<WIG>();
		bmpName= new String();
		P_Lay_filter=new Paint(Paint.ANTI_ALIAS_FLAG);
		P_Dark 		 =new Paint();
		// The default dark overlay is black at alpha 100 of 255 until SETFilter_Dark changes it.
		P_Dark.setColor(Color.argb(100, 0, 0, 0));				
		P_Dark.setFlags(Paint.DITHER_FLAG); 
		// setFlags replaces every flag, so P_Lay_filter ends up with DITHER_FLAG only and the
		// anti-alias flag passed to its constructor does not survive.
		P_Lay_filter.setFlags(Paint.DITHER_FLAG); 		
		Lay_filter_on=0;		
		bmpIdx=-1;
	}
	
	/**
	 * Resets the layer clock and re-initialises each widget in list order, first its own state and
	 * then its callback's init hook.
	 */
	void OnInit_LAY(){
		layTime=0;
    	int len=Ws.size();
    	for(int i=0; i<len; i++) {
            WIG wig = Ws.get(i);
            wig.OnInit_WIG();                        
            wig.cb.C_wig_Init(wig);
            Log.e("LAY_", String.format("OnInit_LAY i=%d",i));
        }
	}
	public void LayMsec (int msec){
		   try {		    	
			   Thread.sleep(msec);		    	 
		   } catch(InterruptedException e) {e.printStackTrace();}               
	}		
	
	int fps_OldT_Lay=0;
	int fps_SumT_Lay=0;
	int fps_NumT_Lay=0;
	
	/**
	 * Adds up the gaps between calls and publishes a rate once more than one second has
	 * accumulated, then starts a new window. Example: 30 calls spanning 1020 ms give g.fps_Lay =
	 * 30000/1020 ≈ 29.4. The first call measures from 0, so its gap is the whole masked clock and
	 * the first published rate is near zero.
	 */
	void Cal_FPS_Lay(){
		fps_NumT_Lay++;
		int ft = (int)(System.currentTimeMillis()& 0xfffffffL);
		fps_SumT_Lay+=(ft-fps_OldT_Lay);
		fps_OldT_Lay=ft;
		if(fps_SumT_Lay>1000){
			g.fps_Lay=(float)(1000*fps_NumT_Lay)/(float)(fps_SumT_Lay);
			fps_NumT_Lay=0;
			fps_SumT_Lay=0;
		}
	}	
	/**
	 * Waits briefly for g.CurrBot.reqDisp to differ from the last value seen and flags whether the
	 * frame is new. It then copies sharedBuf into IspBuf, decodes it as RGB_565 and stores a
	 * mutable copy in BmpLay. After 15 polls of 2 ms with no change, the last buffer is decoded
	 * again.
	 */
	void RawJpeg_to_Bmp(){
		int i=0;
		// wait for a new frame, at most 15 times
		while(true){				
			if(OldreqDisp!=g.CurrBot.reqDisp){
				break;
			}
			if(i>=15) break;
			LMsec(2);
			i++;
		}
		if(OldreqDisp!=g.CurrBot.reqDisp)	g.CurrBot.isUpdatedNewImage=true;
		else	    g.CurrBot.isUpdatedNewImage=false;
		OldreqDisp=g.CurrBot.reqDisp;
		
		// sharedLen and sharedBuf are read together under the instance lock so that IspLen matches
		// the bytes copied; IspBuf must be at least sharedLen long.
		synchronized (this) {
			g.CurrBot.IspLen=g.CurrBot.sharedLen;
			System.arraycopy(g.CurrBot.sharedBuf,0,  g.CurrBot.IspBuf,0, g.CurrBot.IspLen);		
		}
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    
	    opt.inJustDecodeBounds=false;
	    opt.inSampleSize = 1; 
	    // RGB_565 is the config android.media.FaceDetector accepts, and Facedetect_Lay works on a
	    // scaled copy of this bitmap.
	    opt.inPreferredConfig = Bitmap.Config.RGB_565;
	    
	    long sT = System.currentTimeMillis();
		Bitmap tBmp = BitmapFactory.decodeByteArray(g.CurrBot.IspBuf, 0, g.CurrBot.IspLen,opt);
	    long eT = System.currentTimeMillis();
	    // On a failed decode only a log line is written, and BmpLay keeps the previous frame.
	    if(tBmp ==null){
	    	Log.d("skia",String.format("tBmp is null, %d",g.CurrBot.IspLen));
	    }else {
	    	synchronized(this){
            BmpLay = tBmp.copy(Bitmap.Config.RGB_565, true);
	    	}	    	
	    }	    
	    Cal_FPS_Lay();
	}
    /**
     * Handles raw 640x480 packed YUV 4:2:2 frames: it waits with no limit until reqDisp changes,
     * copies the shared buffer, converts it to ARGB_8888 and replaces BmpLay. IspBuf must hold at
     * least 640*480*2 bytes, two per pixel. Unlike the JPEG path, it assigns BmpLay outside the
     * lock.
     */
    void RawYUV_to_Bmp(){
    	while(true){
		    if(OldreqDisp!=g.CurrBot.reqDisp){
		    	break;
		    }else LMsec(10);
    	}
    	OldreqDisp=g.CurrBot.reqDisp;    	
    	synchronized (this) {
    		g.CurrBot.IspLen=g.CurrBot.sharedLen;
    		System.arraycopy(g.CurrBot.sharedBuf,0,  g.CurrBot.IspBuf,0, g.CurrBot.IspLen);
    	}
    	Log.d("!!!!!",String.format("IspLen is %d", g.CurrBot.IspLen));
	    // Only the first 640*480 entries are written by the decoder and read by createBitmap.
	    int[] rgb = new int[640*480*2];
	    decodeYUV420SP(rgb,g.CurrBot.IspBuf,640,480);
    	Bitmap bitmap=Bitmap.createBitmap(rgb,640, 480,Bitmap.Config.ARGB_8888);
    	BmpLay =bitmap.copy(Bitmap.Config.ARGB_8888, true);   	    	
    	Cal_FPS_Lay(); 	    	
    }
    
	public void LMsec (int msec) 
	{
		   try {		    	
			   Thread.sleep(msec);		    	 
		   } catch(InterruptedException e) {e.printStackTrace();}               
	}		
	// packed YUV 4:2:2 (Y0 U Y1 V) to ARGB
	public void decodeYUV420SP(int[] rgb, byte[] yuv420sp, int width, int height) {
	    for (int j = 0; j < height; j++) {
	        int u = 0;
	        int v = 0;
	        for (int i = 0; i < width; i++) {
	        	int y_yp = j * (width*2) + i*2;	        	 
	        	int y = (0xff & yuv420sp[y_yp]);
	            y = y - 16;
	            if (y < 0) y = 0;
	            if ((i & 1) == 0) {
	                u = (0xff & yuv420sp[y_yp + 1]) - 128;
	                v = (0xff & yuv420sp[y_yp + 3]) - 128;
	            }else {
	                u = (0xff & yuv420sp[y_yp - 1]) - 128;
	                v = (0xff & yuv420sp[y_yp + 1]) - 128;
	            }
	            int y1192 = 1192 * y;
	            int r = (y1192 + 1634 * v);
	            int g = (y1192 - 833 * v - 400 * u);
	            int b = (y1192 + 2066 * u);
	            y = j * width + i;
	            // Clamping to 262143 (18 bits) keeps each channel at 255 or less after the 10-bit
	            // shift; the shifts then place R, G and B into bits 16-23, 8-15 and 0-7 of an
	            // opaque pixel.
	            r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
	            g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
	            b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);
	            rgb[y] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
	        }
	    }
	}	
	/**
	 * When g.CurrBot._STATE is 10 and video is not paused, fetches the newest frame and stretches
	 * it over the full LCDW_ x LCDH_ screen, then runs face detection and tracking if IspMode is
	 * 1. Otherwise it paints the layer background and sets OldreqDisp to -1, so the next fetch
	 * sees reqDisp as changed at once.
	 */
	void DrawDirect(Canvas c){
		Paint p=new Paint();
		p.setFlags(Paint.DITHER_FLAG);
		if(g.CurrBot._STATE==10 && g.PAUSE_VIDEO!=1){
			RawJpeg_to_Bmp();
            if (BmpLay != null) {
				int w_i=BmpLay.getWidth();
				int h_i=BmpLay.getHeight();
                Rect rect_s;
                // For AppBotC1 or later, two rows are cut from both top and bottom, so a 480-row
                // frame keeps source rows 2 to 478. Older versions keep the top 35/36 of the
                // frame, e.g. 480*35/36 = 466 rows.
                if(g.RobotVersion >= g.AppBotC1)    h_i=h_i-2;
                if(g.RobotVersion >= g.AppBotC1)
					rect_s = new Rect(0, 2,    w_i+0, h_i-0);
				else
					rect_s = new Rect(0, 0, w_i, h_i*35/36);
                Rect rect_t = new Rect(0, 0, g.LCDW_, g.LCDH_);
                // With ISP_TEST the frame is drawn at three times its size from offset 20,20
                // instead of full screen.
                if(g.ISP_TEST==1)
					rect_t = new Rect(20, 20, w_i*3, h_i*3);
				if(g.cap_flag==0)
					c.drawBitmap(BmpLay, rect_s, rect_t, p);

                if(g.CurrBot.IspMode==1){
					// gRes_FaceOnOff is 0x53 while face tracking runs and 0 otherwise.
					g.CurrBot.gRes_FaceOnOff=0x53;
					Facedetect_Lay();
					FaceInfoDraw(c);
				}else{
					g.CurrBot.gRes_FaceOnOff=0x0;
				}
			}else{
				need_redraw=0;
			}
			OldBmpTime = (int)(System.currentTimeMillis()& 0xfffffffL);
		}else {
			DrawBackground(c);
			OldreqDisp=-1;
		}
	}
	int OldreqDisp=0;	
	int mFaceReadyCnt=0;
	List<FACES> facelist = new ArrayList<FACES>();
	double fd_scaler=0.5;
    /**
     * Follows the same flow as DrawDirect, but the frame is also shown when _HP_MODE is 100; &&
     * binds tighter than ||, so that condition alone is enough. This path does not reset
     * OldreqDisp when drawing the background and has no ISP_TEST target.
     */
    void DrawInternet(Canvas c){
    	Paint p=new Paint();
	    p.setFlags(Paint.DITHER_FLAG);
	    if(g.CurrBot._STATE==10&&g.PAUSE_VIDEO!=1||g.CurrBot._HP_MODE==100){
	    	RawJpeg_to_Bmp();
	    	
    		if(BmpLay!=null){
    			int w_i=BmpLay.getWidth();
    			int h_i=BmpLay.getHeight();
    			Rect rect2;
    			if(g.RobotVersion >= g.AppBotC1)    h_i=h_i-2;		
    			if(g.RobotVersion >= g.AppBotC1)
					rect2 = new Rect(0, 2,    w_i-0, h_i);
				else
					rect2 = new Rect(0, 0, w_i, h_i*35/36);

    			Rect rect3 = new Rect(0, 0, g.LCDW_, g.LCDH_); 
    				  			
    			if(g.cap_flag==0) c.drawBitmap(BmpLay,rect2,rect3,p); 
    			
    			if(g.CurrBot.IspMode==1){
					g.CurrBot.gRes_FaceOnOff=0x53;
					Facedetect_Lay();
					FaceInfoDraw(c);
				}else{
					g.CurrBot.gRes_FaceOnOff=0x0;
				}
    		}else{
    			need_redraw=0;
    		}
    		OldBmpTime = (int)(System.currentTimeMillis()& 0xfffffffL);
	    }else {
	    	DrawBackground(c);
	    }
    }
	/**
	 * Detects up to five faces in a copy of BmpLay scaled by fd_scaler (0.5 turns 640x480 into
	 * 320x240) and replaces facelist with their midpoints and eye distances. The values stay in
	 * the scaled bitmap's coordinates; FaceInfoDraw recomputes the same scaled size to map them to
	 * the screen. BmpLay must not be null.
	 */
	void Facedetect_Lay(){
		Bitmap mbmp= Bitmap.createScaledBitmap(BmpLay,(int)(BmpLay.getWidth()*fd_scaler),
		            		  								(int)(BmpLay.getHeight()*fd_scaler), true);
		FaceDetector.Face[] faces = new FaceDetector.Face[5];
		int numFaces = new FaceDetector(mbmp.getWidth(), mbmp.getHeight(), faces.length).findFaces(mbmp, faces);
		if(facelist.size()>0) facelist.clear();
		for(int i=0;i<numFaces;i++){
			FACES fr=new FACES();
			FaceDetector.Face face=faces[i];
			fr.eyedist=face.eyesDistance();
			face.getMidPoint(fr.cPoint);
			facelist.add(fr);
		}
	}
	
	/**
	 * Detects faces in the rectangle sx..ex, sy..ey of bmp, given in g.track_W x g.track_H
	 * tracking-area coordinates. It draws that rectangle and one box per face on screen and
	 * replaces facelist with the results. An empty or inverted rectangle only logs its size. Each
	 * face box spans the midpoint x ± one eye distance, and from 0.6 eye distances above the
	 * midpoint to 1.2 below.
	 */
	void Facedetect_thumb(Canvas c, Bitmap bmp, int sx, int sy, int ex, int ey){
		int twid=ex-sx;
		int thig=ey-sy;
		if(twid>0 && thig>0){
			Bitmap tbmp=Bitmap.createBitmap(bmp, sx, sy, twid, thig);
			int tw=tbmp.getWidth();
			int th=tbmp.getHeight();
			Paint p=new Paint();
			p.setAntiAlias(true);
			p.setFlags(Paint.DITHER_FLAG);
			p.setColor(Color.argb(255, 200, 155, 0));
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(3);
			p.setStrokeCap(Paint.Cap.ROUND);
			// tracking area to screen scale
			float FX=(float)g.LCDW_ / g.track_W;
			float FY=(float)g.LCDH_ / g.track_H;
			c.drawRect((int)(sx*FX), (int)(sy*FY), (int)(ex*FX), (int)(ey*FY), p);
			FaceDetector.Face[] faces = new FaceDetector.Face[5];
			int numFaces = new FaceDetector(tbmp.getWidth(), tbmp.getHeight(), faces.length).findFaces(tbmp, faces);
			if(facelist.size()>0) facelist.clear();
			p.setColor(Color.argb(255, 200, 155, 0));
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(3);
			Log.d("_TLD_", String.format("numFaces:%d = %d,%d", numFaces, tw, th));
			for(int i=0;i<numFaces;i++){
				FACES fr=new FACES();
				FaceDetector.Face face=faces[i];
				fr.eyedist=face.eyesDistance();
				face.getMidPoint(fr.cPoint);
				facelist.add(fr);
				double x=fr.cPoint.x;
				double y=fr.cPoint.y;
				double edist=fr.eyedist;
				// the face is in the thumbnail, which starts at sx,sy of the tracking area
				c.drawRect((int)((int)(sx+x-1.0*edist)*FX), (int)((int)(sy+y-edist*0.6)*FY),
						   (int)((int)(sx+x+1.0*edist)*FX), (int)((int)(sy+1.2*edist+y)*FY), p);
			}
			return;
		}
		Log.d("_TLD_", String.format("(ey-sy) = %d,%d", twid, thig));
	}
    
    /**
     * Sets g.CurrBot.Servo from the vertical face offset y against the band yn..yp: below yn it
     * asks +1, above yp it asks -1, and inside the band it sets 0. A command is issued only after
     * 2000 ms have passed since the last command in the opposite direction; while a command is
     * blocked, Servo keeps its previous value.
     */
    void ServoTracking(int y,int yn,int yp){
    	int now_t=(int)(System.currentTimeMillis()& 0xfffffffL);
    	int elapsed=now_t-dnT;
    	if(y<yn){    		
    		if(elapsed>2000){
    			g.CurrBot.Servo=+1;
    			upT = (int)(System.currentTimeMillis()& 0xfffffffL);
    		}
    	}else 
    		if(y>yp){
	    		elapsed=now_t-upT;
	    		if(elapsed>2000){
	    			g.CurrBot.Servo=-1;
	    			dnT = (int)(System.currentTimeMillis()& 0xfffffffL);
	    		}
    		}else{
    			g.CurrBot.Servo=0;
    		}
    }
	/**
	 * The source has a full Y plane, then one quarter-size plane at frameSize and another at
	 * frameSize+qFrameSize. The output keeps Y and interleaves one byte of the second plane with
	 * one of the first. dst must hold frameSize*3/2 bytes; for 4x4 that is 16 Y bytes plus 8
	 * chroma bytes.
	 */
	byte[] YV12toYUV420PackedSemiPlanar(byte[] data , byte[] dst, int width, int height){
		/*
		* COLOR_TI_FormatYUV420PackedSemiPlanar is NV12
		* We convert by putting the corresponding U and V bytes together (interleaved).
		*/
		int i;
		final int frameSize = width * height;
		final int qFrameSize = frameSize/4;
		System.arraycopy(data, 0, dst, 0, frameSize); // Y

		for (i = 0; i < qFrameSize; i++) {
		dst[frameSize + i*2] = data[frameSize + i + qFrameSize]; // Cb (U)
		dst[frameSize + i*2 + 1] = data[frameSize + i]; // Cr (V)
		}
		return dst;			            			
	}
	/**
	 * Example for 640x480: frameSize is 307200 and qFrameSize is 76800, so the plane at 307200
	 * moves to 384000 and the plane at 384000 moves to 307200.
	 */
	byte[] YV12toYUV420Planar(byte[] data , byte[] dst, int width, int height){
		// swap the two chroma planes
		final int frameSize = width * height;
		final int qFrameSize = frameSize/4;
		System.arraycopy(data, 0, dst, 0, frameSize); // Y
		System.arraycopy(data, frameSize, dst, frameSize+qFrameSize,qFrameSize);
		System.arraycopy(data, frameSize+qFrameSize, dst, frameSize,qFrameSize);
		return dst;			            			
	}
	
	/**
	 * Draws corner-mark boxes for every face in facelist and steers toward the face with the
	 * largest eye distance. Its horizontal offset from the picture centre sets opposite wheel
	 * PWMs, its vertical offset goes to ServoTracking, and its box is published in the
	 * gRes_FaceTar fields. With no faces, servo and wheels are zeroed and gRes_FaceTarW is 0.
	 */
	void FaceInfoDraw(Canvas c){
    
		Paint p=new Paint();		
		p.setAntiAlias(true);
		p.setFlags(Paint.DITHER_FLAG);
		p.setColor(Color.argb(200, 0, 255, 0));
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(10);
		p.setStrokeCap(Paint.Cap.ROUND);
		
		// size of the bitmap the faces were detected in
		int w=(int)(BmpLay.getWidth()*fd_scaler);
		int h=(int)(BmpLay.getHeight()*fd_scaler);
		
		int siz_x=w/2;
		int siz_y=h/2;
    	
		// dead zone around the picture centre
		double hldyN = -0.15 * siz_y;
		double hldyP =  0.15 * siz_y;
		double hldxN = -0.25 * siz_x;
		double hldxP =  0.25 * siz_x;
		
			int right=0,left=0,top=0,bottom=0;
			float  edist=0.f;
			int face_idx=0;
			int i=0;
			int numFaces=facelist.size();
			if (numFaces > 0) {
				edist=0.f;
				// the face with the widest eye distance is tracked
				for(i=0;i<numFaces;i++){
					FACES fr=facelist.get(i);
					// Strict > keeps the first of equal faces; if every eye distance is 0, index 0
					// stays chosen.
					if(fr.eyedist>edist){
						edist = fr.eyedist;
						face_idx=i;	
					}
				}
				
				for(i=0;i<numFaces;i++){
					FACES fr=facelist.get(i);
					float FX=(float)g.LCDW_ / w;
					float FY=(float)g.LCDH_ / h;
					
					float fx=fr.cPoint.x*FX;
					float fy=fr.cPoint.y*FY;
					// The eye distance is scaled by FX only, so box sizes follow the horizontal
					// scale even when FX and FY differ. The box spans x ± 0.9 eye distance and
					// runs from 0.6 above to 1.2 below the midpoint, and each corner mark is 0.5
					// eye distance long.
					edist = fr.eyedist*FX;
					
					int x0=(int)(0.5*edist);
					int y0=x0;
					int x1=(int)(edist*0.9);

					left  =(int)fx-x1;
					top   =(int)fy-(int)(edist*0.6);
					right =(int)fx+x1;
					bottom=(int)fy+(int)(edist*1.2);
					if(i==face_idx){
						p.setColor(Color.argb(255, 0, 255,    0));
						double cx=fr.cPoint.x;
						double cy=fr.cPoint.y;
						
						double faceOfsteX=(cx-siz_x);
						double faceOfsteY=(cy-siz_y);
		    			// The offset term is multiplied by 0.0, so the turn PWM is 350 anywhere
		    			// outside the band. Example: cx 100 with siz_x 160 gives -60 < -40, so the
		    			// left wheel gets -350 and the right +350.
		    			if(faceOfsteX < hldxN){
		    				int tara=(int)(350.0d + (hldxN - faceOfsteX)/siz_x*0.0d);
		    				g.CurrBot.C_JoyLpwm =-tara;
		    				g.CurrBot.C_JoyRpwm =+tara;
		    			}else if(faceOfsteX > hldxP ){
		    				int tarb=(int)(350.0d + (faceOfsteX - hldxP)/siz_x*0.0d);
		    				g.CurrBot.C_JoyLpwm =+tarb;
		    				g.CurrBot.C_JoyRpwm =-tarb;
		    			}else{
		    				g.CurrBot.C_JoyLpwm =0;
		    				g.CurrBot.C_JoyRpwm =0;		    			
		    			}
						ServoTracking((int)faceOfsteY,(int)hldyN,(int)hldyP);
						
						// The target box is in detection-bitmap coordinates: its top-left is one
						// eye distance up and left of the midpoint, its width is 2.5 eye
						// distances, and X and Y are clamped into 0..w and 0..h.
						g.CurrBot.gRes_FaceTarX=(int)(fr.cPoint.x-fr.eyedist);
						g.CurrBot.gRes_FaceTarY=(int)(fr.cPoint.y-fr.eyedist);
						g.CurrBot.gRes_FaceTarW=(int)(fr.eyedist*2.5);
						if(g.CurrBot.gRes_FaceTarY<0) g.CurrBot.gRes_FaceTarY=0;
						if(g.CurrBot.gRes_FaceTarY>h) g.CurrBot.gRes_FaceTarY=h;
						if(g.CurrBot.gRes_FaceTarX<0) g.CurrBot.gRes_FaceTarX=0;
						if(g.CurrBot.gRes_FaceTarX>w) g.CurrBot.gRes_FaceTarX=w;
					}else p.setColor(Color.argb(100, 0, 255,    0));
					
					// corner marks of the face box
					int box_lef=left;
					int box_ryt=right;					
					int box_top=top;
					int box_bot=bottom;
					
					c.drawLine(box_lef    ,box_top              ,box_lef+x0     ,box_top              , p);
					c.drawLine(box_lef    ,box_top              ,box_lef        ,box_top+y0           , p);
					
					c.drawLine(box_ryt    ,box_top              ,box_ryt-x0     ,box_top              , p);
					c.drawLine(box_ryt    ,box_top              ,box_ryt        ,box_top+y0           , p);				
					
					c.drawLine(box_ryt    ,box_bot              ,box_ryt-x0     ,box_bot              , p);
					c.drawLine(box_ryt    ,box_bot              ,box_ryt        ,box_bot-y0           , p);
					
					c.drawLine(box_lef    ,box_bot              ,box_lef+x0     ,box_bot              , p);
					c.drawLine(box_lef    ,box_bot              ,box_lef        ,box_bot-y0           , p);
				}
            } else {
            	g.CurrBot.Servo=0;
            	g.CurrBot.C_JoyLpwm =0;
            	g.CurrBot.C_JoyRpwm =0;
            	g.CurrBot.gRes_FaceTarW=0;
			}
            
            // IspMode 0 also stops the servo and wheels, whatever was set above.
            if(g.CurrBot.IspMode==0){
            	g.CurrBot.Servo=0;
            	g.CurrBot.C_JoyLpwm =0;
            	g.CurrBot.C_JoyRpwm =0;		 
            }
	}
	
	/**
	 * Stretches the g.Bs bitmap at bmpIdx over the whole screen, drawing it in the mode held in
	 * Lay_filter_on.
	 */
	void DrawBackground(Canvas c){
		Paint p=new Paint();
		p.setFlags(Paint.DITHER_FLAG);
		BMP bmp=g.Bs.get(bmpIdx);
		int w_i=bmp.img.getWidth();
		int h_i=bmp.img.getHeight();
		Rect rect_s = new Rect(0, 0, w_i, h_i);
		Rect rect_t = new Rect(0, 0, g.LCDW_, g.LCDH_);
		if(Lay_filter_on==1){
			c.drawBitmap(bmp.img, rect_s, rect_t, P_Lay_filter);
		}else if(Lay_filter_on==2){
			c.drawBitmap(bmp.img, rect_s, rect_t, p);
			c.drawRect(rect_t, P_Dark);
		}else{
			c.drawBitmap(bmp.img, rect_s, rect_t, p);
		}
	}
	
	/**
	 * Draws the base picture for g.MainMode and stops there if cap_flag is 1. Otherwise it updates
	 * the dock icons and runs each widget's draw callback in list order. It then repaints the list
	 * clip strips, draws and animates the keyboard, and copies battery and dock state from
	 * g.CurrBot. layTime counts every call that gets past the cap_flag return.
	 */
	void OnPaint_LAY(Canvas c){
		need_redraw=1;
		if(g.MainMode==g.B_DIR_MAIN)		DrawDirect(c);
		else if(g.MainMode==g.B_SINGLE_INTER)	DrawInternet(c);
		else					DrawBackground(c);
		if(g.cap_flag==1) return;
		
		Paint p=new Paint();
		p.setFlags(Paint.DITHER_FLAG);
		if(g.RobotVersion >= g.AppBot2) Contol_Ac_Icons();
		
		int len=Ws.size();
		Bitmap bmp_head=null;
		Bitmap bmp_tail=null;
		int list_clip=0;
		for(int i=0; i<len; i++){
			WIG wig=Ws.get(i);
			// save the screen above and below the list before the list widget draws
			if(name.equals("L_RO_LIST")){
				if(i==g.ro_num_wig){
					// The strips are cut from Sample4Mixed.Bmp8888 just before the list widget
					// runs, in percent of LCDH_. Example: ro_sy 20, ro_hh 10, 5 rows and LCDH_
					// 1000 give a head of rows 0-200 and a tail starting at 700 with height 300.
					bmp_head=Bitmap.createBitmap(Sample4Mixed.Bmp8888, 0, 0, g.LCDW_, g.ro_sy*g.LCDH_/100);
					bmp_tail=Bitmap.createBitmap(Sample4Mixed.Bmp8888, 0,
							(g.ro_sy+g.ro_hh*g.ro_NumPerPage)*g.LCDH_/100, g.LCDW_,
							g.LCDH_-(g.ro_sy+g.ro_hh*g.ro_NumPerPage)*g.LCDH_/100);
					list_clip=1;
				}
			}else if(name.equals("L_AP_LIST") && i==g.ap_num_wig){
				bmp_head=Bitmap.createBitmap(Sample4Mixed.Bmp8888, 0, 0, g.LCDW_, g.ap_sy*g.LCDH_/100);
				bmp_tail=Bitmap.createBitmap(Sample4Mixed.Bmp8888, 0,
						(g.ap_sy+g.ap_hh*g.ap_NumPerPage)*g.LCDH_/100, g.LCDW_,
						g.LCDH_-(g.ap_sy+g.ap_hh*g.ap_NumPerPage)*g.LCDH_/100);
				list_clip=1;
			}
			wig.cb.C_wig_Run(wig);
		}
		// restore the saved parts so list rows do not show outside the list area
		if(list_clip==1){
			if(name.equals("L_RO_LIST")){
				c.drawBitmap(bmp_head, 0, 0, p);
				c.drawBitmap(bmp_tail, 0, (g.ro_sy+g.ro_hh*g.ro_NumPerPage)*g.LCDH_/100, p);
			}else if(name.equals("L_AP_LIST")){
				c.drawBitmap(bmp_head, 0, 0, p);
				c.drawBitmap(bmp_tail, 0, (g.ap_sy+g.ap_hh*g.ap_NumPerPage)*g.LCDH_/100, p);
			}
		}
		
		if(g.LKey_on!=g.KB_S_CLOSED){
			c.drawRect(new Rect(0, g.KB_CurY, g.LCDW_, g.LCDH_), g.LKey.P_Dark);
			int klen=g.LKey.Ws.size();
			for(int i=0; i<klen; i++){
				WIG wig=g.LKey.Ws.get(i);
				wig.cb.C_wig_Run(wig);
			}
			// KB_S_OPENING shows the keyboard and KB_S_CLOSING hides it; the first frame jumps to the
			// target, the next switches to KB_S_OPEN, lifting widgets so KB_wb's bottom sits 10% of
			// the screen above the keyboard, or to KB_S_CLOSED, moving them back.
			if(g.LKey_on==g.KB_S_OPENING){
				if(g.KB_CurY>g.KB_TarY){
					g.KB_CurY=g.KB_TarY;
				}else{
					g.KB_CurY=g.KB_TarY;
					g.LKey_on=g.KB_S_OPEN;
					MoveAllWigetFromOrg(0, g.KB_TarY-g.KB_wb.tR.bottom-(int)(0.1*g.LCDH_));
				}
			}
			if(g.LKey_on==g.KB_S_CLOSING){
				if(g.KB_CurY<g.LCDH_){
					g.KB_CurY=g.LCDH_;
				}else{
					g.KB_CurY=g.LCDH_;
					g.LKey_on=g.KB_S_CLOSED;
					MoveAllWigetFromOrg(0, 0);
				}
			}
		}
		
		if(g.MainMode==g.B_DIR_MAIN || g.MainMode==g.B_SINGLE_INTER){
			// Without an active connection (_STATE not 10 and _HP_MODE not 100), the battery and
			// dock fields are left unchanged.
			if(g.CurrBot._STATE!=10 && g.CurrBot._HP_MODE!=100){
				layTime++;
				return;
			}
			if(g.RobotVersion >= g.AppBot2){
				g.BatVolt=g.CurrBot.Batt_Val;
				g.BatCharge=g.CurrBot.Batt_Charge;
				g.BatType=g.CurrBot.Batt_ac_type;
				g.AcMode=g.CurrBot.Ac_Mode;
			}
		}
		layTime++;
	}
	
	/**
	 * Maps g.AcMode to the visibility of the dock and undock buttons, the stand-up widget and the
	 * dock flags in g.CurrBot and Sample4Mixed; a code not listed changes nothing. 'd' and 'u'
	 * hide both buttons and set w_ac_docking to 1, 'n' resets it to 0, and 'D' raises it to at
	 * least 2.
	 */
	void AcDockRun(WIG wig){
		Log.e("SCAN", String.format("AcDockRun: %c", g.AcMode));
		switch(g.AcMode){
		case 'D':
			wig.SetUnitVisible("b_ac_dock", 0);
			wig.SetUnitVisible("b_ac_undock", 1);
			wig.pL.Find_N_SetActive("w_standup", 0);
			g.CurrBot.B7_dock=0;
			if(Sample4Mixed.w_ac_docking<2) Sample4Mixed.w_ac_docking=2;
			break;
		case 'd':
			wig.SetUnitVisible("b_ac_dock", 0);
			wig.SetUnitVisible("b_ac_undock", 0);
			wig.pL.Find_N_SetActive("w_standup", 0);
			g.CurrBot.B5_undock=0;
			g.CurrBot.B7_dock=0;
			Sample4Mixed.w_ac_docking=1;
			Sample4Mixed.isChkWhenDockingEnd=true;
			break;
		case 'f':
			wig.SetUnitVisible("b_ac_dock", 1);
			wig.SetUnitVisible("b_ac_undock", 0);
			g.CurrBot.B5_undock=0;
			break;
		case 'n':
			wig.SetUnitVisible("b_ac_dock", 1);
			wig.SetUnitVisible("b_ac_undock", 0);
			wig.pL.Find_N_SetActive("w_standup", 1);
			Sample4Mixed.w_ac_docking=0;
			g.CurrBot.B5_undock=0;
			break;
		case 's':
			wig.SetUnitVisible("b_ac_dock", 1);
			wig.SetUnitVisible("b_ac_undock", 0);
			g.CurrBot.B5_undock=0;
			break;
		case 'u':
			wig.SetUnitVisible("b_ac_dock", 0);
			wig.SetUnitVisible("b_ac_undock", 0);
			g.CurrBot.B5_undock=0;
			g.CurrBot.B7_dock=0;
			Sample4Mixed.w_ac_docking=1;
			Sample4Mixed.chk_menu_active=true;
			break;
		}
	}
	
	/**
	 * Only the layer named L_MAIN is handled; cancel is enabled only while AcMode is 'd', and
	 * otherwise B6_cancel is cleared.
	 */
	void Contol_Ac_Icons(){
		if(!name.equals("L_MAIN")) return;
		if(g.AcMode=='d'){
			Find_N_SetEnable("w_ac_cancel", 1);
		}else{
			Find_N_SetEnable("w_ac_cancel", 0);
			g.CurrBot.B6_cancel=0;
		}
		int idx=FindWIG("w_ac_dock");
		if(idx!=-1) AcDockRun(Ws.get(idx));
	}
	
	/**
	 * When the keyboard is fully open, passes every touch to the keyboard widgets first, then
	 * passes the two handled touch indexes to this layer's widgets.
	 */
	void OnTouch_LAY(int touch_idx, int flag, int x, int y){
		if(g.LKey_on==g.KB_S_OPEN){
			int klen=g.LKey.Ws.size();
			for(int i=0; i<klen; i++){
				g.LKey.Ws.get(i).OnTouch(x, y, flag, touch_idx);
			}
			// touches on the keyboard are pushed off screen for the layer widgets
			if(y>g.KB_CurY) y+=g.LCDH_;
			// This check runs after the shift, so touches on the keyboard, now beyond LCDH_, never
			// close it; only touches above the keyboard's target top start the close.
			if(y<g.KB_TarY) g.LKey_on=g.KB_S_CLOSING;
		}
		int len=Ws.size();
		// Only touch indexes 0 and 1 reach the layer widgets; the keyboard gets all of them.
		if(touch_idx==g.TC_FIRST){
			for(int i=0; i<len; i++){
				Ws.get(i).OnTouch(x, y, flag, touch_idx);
			}
		}else if(touch_idx==g.TC_SECOND){
			for(int i=0; i<len; i++){
				Ws.get(i).OnTouch(x, y, flag, touch_idx);
			}
		}
	}
	
	void MoveAllWigetFromOrg(int dx, int dy){
		int len=Ws.size();
		for(int i=0; i<len; i++){
			Ws.get(i).MoveWIG_tR(dx, dy);
		}
	}
	
	/**
	 * Keeps the first g.Bs entry whose cname matches; when nothing matches, bmpIdx is left as it
	 * was.
	 */
	void SetBgImage(String str){
		int len=g.Bs.size();
		int i;
		for(i=0; i<len; i++){
			if(g.Bs.get(i).cname.equals(str)) break;
		}
		if(i<len) bmpIdx=i;
		else Log.e("LAY_", String.format("Can't find name=%s !!!", str));
	}
	
	void SETFilter(ColorMatrix cm){
		Lay_filter_on=1;
		P_Lay_filter.setColorFilter(new ColorMatrixColorFilter(cm));
	}
	
	/**
	 * alpha is 0..255 of black drawn over the background.
	 */
	void SETFilter_Dark(int alpha){
		Lay_filter_on=2;
		P_Dark.setColor(Color.argb(alpha, 0, 0, 0));
	}
	
	/**
	 * Only the mode is reset; the color matrix and dark alpha stay set for the next SETFilter or
	 * SETFilter_Dark.
	 */
	void CLRFilter(){
		Lay_filter_on=0;
	}
	
	/**
	 * Returns the index of the first widget with that password, or -1.
	 */
	int FindWIG_pw(long pw){
		int len=Ws.size();
		for(int i=0; i<len; i++){
			if(Ws.get(i).password==pw) return i;
		}
		return -1;
	}
	
	int FindWIG(String str){
		int len=Ws.size();
		for(int i=0; i<len; i++){
			if(Ws.get(i).wName.equals(str)) return i;
		}
		return -1;
	}
	
	/**
	 * Every widget with that name is activated, not only the first, and all others are
	 * deactivated.
	 */
	void SetActiveNO_Exept(String str){
		int len=Ws.size();
		for(int i=0; i<len; i++){
			WIG wig=Ws.get(i);
			if(wig.wName.equals(str)) wig.SetActive(1);
			else wig.SetActive(0);
		}
	}
	
	void SetActive_ALL(int act){
		int len=Ws.size();
		for(int i=0; i<len; i++){
			Ws.get(i).SetActive(act);
		}
	}
	
	/**
	 * These Find_N_ helpers act on the first widget with the name and do nothing, or return null,
	 * when none matches.
	 */
	void Find_N_SetEnable(String str, int en){
		int idx=FindWIG(str);
		if(idx!=-1) Ws.get(idx).SetEnable(en);
	}
	
	void Find_N_SetActive(String str, int act){
		int idx=FindWIG(str);
		if(idx!=-1) Ws.get(idx).SetActive(act);
	}
	
	String Find_N_Get_wEditStr(String str){
		int idx=FindWIG(str);
		if(idx!=-1) return Ws.get(idx).wEditStr;
		return null;
	}
	
	String Find_N_Get_wName(String str){
		int idx=FindWIG(str);
		if(idx!=-1) return Ws.get(idx).wName;
		return null;
	}
	
	void Find_N_SetNextLay(String str, String next){
		int idx=FindWIG(str);
		if(idx!=-1) Ws.get(idx).SetNextLay(next);
	}
}
