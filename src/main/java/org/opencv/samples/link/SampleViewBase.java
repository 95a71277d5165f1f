/*
 * Copies the shared bitmap Sample4Mixed.BmpShare to a SurfaceView on a separate thread at about 30
 * frames a second. The constructor creates Bmp8888 and BmpShare with their canvases at the
 * Sample4Mixed.MY_LCDW by MY_LCDH size. surfaceCreated starts a thread that calls myDraw until
 * surfaceDestroyed clears mThreadRun and joins it. Each myDraw waits on g.fsharedUse, copies the
 * bitmap, posts the canvas, updates the rate in Cal_FPS_Disp and pads the frame time.
 */
package org.opencv.samples.link;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SampleViewBase extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	
	Context vC;

    private SurfaceHolder       mHolder;
    private volatile boolean    mThreadRun;
    private Thread              mThread;
    private int                 mFrameWidth;
    private int                 mFrameHeight;

    private static final String TAG     = "SBJ:BASE";

    public SampleViewBase(Context context) {
        super(context);    
        vC = context;
        mHolder = getHolder();
        mHolder.addCallback(this);   
        if(Sample4Mixed.SdkVer<Build.VERSION_CODES.HONEYCOMB) mHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
        else mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        g.LCDW_ = Sample4Mixed.MY_LCDW;
        g.LCDH_ = Sample4Mixed.MY_LCDH;
        g.KB_CurY = g.LCDH_;
        Sample4Mixed.Bmp8888 = Bitmap.createBitmap(g.LCDW_, g.LCDH_, Bitmap.Config.ARGB_8888);
        Sample4Mixed.Cvs8888 = new Canvas(Sample4Mixed.Bmp8888);
        Sample4Mixed.BmpShare = Bitmap.createBitmap(g.LCDW_, g.LCDH_, Bitmap.Config.ARGB_8888);
        Sample4Mixed.CvsShare = new Canvas(Sample4Mixed.BmpShare); 
    }

    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        Log.i(TAG, "surfaceChanged");
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        (mThread = new Thread(this)).start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
        mThreadRun = false;
        // The draw thread ends before the surface goes, so a new one never runs beside it.
        try { mThread.join(); } catch (InterruptedException e) { e.printStackTrace(); }
    }

    final int _INIT_         = 0;
    final int _TOUCH_        = 0;
    //-----------------------------------------------------------------------------------------------------------       
    int fps_OldT_Disp=0,fps_SumT_Disp=0,fps_NumT_Disp=0;

    final int _ISP_         = 0; // ISP Type
    // =================================================================================
    void Cal_FPS_Disp() {
	    fps_NumT_Disp++;
	    // Keeps only the low 28 bits of the millisecond clock so the value fits an int; the mask
	    // wraps about every 74 hours.
	    int nowT = (int) (System.currentTimeMillis()&0x0FFFFFFFL);
	    fps_SumT_Disp += (nowT - fps_OldT_Disp);
	    fps_OldT_Disp= nowT;
	    if(fps_SumT_Disp>1000){
	        g.fps_Disp = (float) fps_NumT_Disp * 1000 / (float) fps_SumT_Disp;
	        fps_NumT_Disp=0;
	        fps_SumT_Disp=0;
	    }
	}
	    
    /**
     * An interrupt is printed and swallowed, so the caller simply continues early.
     */
    public void DMsec(int MSec) {
        try {                
            Thread.sleep(MSec);               
        } catch (InterruptedException e) {
            e.printStackTrace();
        }        
    }

    public void run() {
        // surfaceDestroyed clears this flag, and the loop ends after the myDraw call in progress.
        mThreadRun = true;
        while (mThreadRun) {
            myDraw();
        }        
    }

    int oldT=0;

    //--------------------- Canvas Draw ----------------------
    void myDraw() {
        int   T0,T1,T2,T3,Prd;
        T0 = (int) (System.currentTimeMillis()&0x0FFFFFFFL);
        Rect src = new Rect(0, 0, g.LCDW_, g.LCDH_);

        Paint pt4=new Paint();
        pt4.setFlags(Paint.DITHER_FLAG); // Dither

        // lockCanvas gives null when the surface is not ready; that frame is then skipped with no
        // delay.
        Canvas canvas = mHolder.lockCanvas();
        if (canvas!= null) {
           //-----------------------------------------------------------------------------------           
			T1 = (int) (System.currentTimeMillis()&0x0FFFFFFFL);
			//-- mutual exclusion on the shared bitmap
			while(g.fsharedUse==1) DMsec(2);        	// wait display-evt end          	
			// The flag stays 1 only for the drawBitmap copy and goes back to 0 right after it,
			// before the canvas is posted.
			g.fsharedUse = 1;          	
			//---------------------------------------------------------------------------
			synchronized (this) {
			   // Using the same src rectangle as source and destination copies BmpShare pixel for
			   // pixel, unscaled, into the top-left g.LCDW_ by g.LCDH_ area.
			   canvas.drawBitmap(Sample4Mixed.BmpShare, src, src, pt4);
			}
			g.fsharedUse = 0;        
			//--------------------------------------------------------------------------- 
 		g.FrmSurf++;
			
			T2 = (int) (System.currentTimeMillis()&0x0FFFFFFFL);
			mHolder.unlockCanvasAndPost(canvas);
			T3 = (int) (System.currentTimeMillis()&0x0FFFFFFFL);
			Cal_FPS_Disp();
			// Prd is the time between the ends of two successive posts and is used only for
			// logging.
			Prd = T3 - oldT;
			oldT = T3; 
			
			int tt = T3-T0;
			// Pads each frame to 33 ms: a frame taking 12 ms sleeps 21 ms, and one taking 33 ms or
			// more sleeps none.
			if(tt<33) {
				DMsec(33-tt);              
			}       		            
			//-----------------------------------------------------------------------------------			
			int T4 = (int) (System.currentTimeMillis()&0x0FFFFFFFL);			
			// Logs the period and four phase times (lock, wait plus copy, post, and rate update
			// plus sleep) with their total.
			Log.d("_DISP_",String.format("Period=%d (%d+%d+%d+%d = %d)",Prd,T1-T0,T2-T1,T3-T2,T4-T3,T4-T0));			            
		}        
	}
}
