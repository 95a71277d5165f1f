/*
 * Shows a popup over the lock screen that displays g.StrPush, the text GcmIntentService cuts from
 * a push message before starting this activity. onCreate sets the window flags, holds myWakeLocker
 * only until setContentView is done, wires the OK button to Sample4Mixed, and starts a
 * CountDownTimer that refreshes the text every 300 ms. The timer is cancelled in onStop and
 * started again in onRestart, so the text is refreshed only while the popup is in the foreground.
 */
package org.opencv.samples.link;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class PopActivity extends Activity{
	Button bt1;
	Button bt2;
	TextView textpushmsg;
	/**
	 * Counts timer ticks; it is read only by the log lines.
	 */
	int mTick = 0;
	CountDownTimer timer;

	@Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //------------------------------------------------------
        // 잠금 화면 위에 표시하고 화면을 켠다.
        getWindow().addFlags(

        		                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED +

        		                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD +

        		                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON +

        		                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON

        		           );

        // WakeLock으로 CPU를 깨운다.

        myWakeLocker.acquire(this);

        //----------------------------------------------------------------------
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);		// Do not show title bar
        //- Keep Screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //- Blur behind the window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        setContentView(R.layout.activity_main);
        // 다시 Lock시킨다.-> setContentView 이후에
        myWakeLocker.release();

        bt1 = (Button) findViewById(R.id.btn_OK);
        bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// Opens Sample4Mixed and finishes the popup, so Back does not return to it.
					Intent intent = new Intent(PopActivity.this, Sample4Mixed.class);
					startActivity(intent);
					finish();
			   
			}
		});
        	textpushmsg = (TextView) findViewById(R.id.text_push);
        	Log.i(g.TAG_GCM,"mTick0 = " + mTick);

        	// 100000000 ms is about 27.8 hours, so the timer acts as an endless 300 ms repeat;
        	// each tick copies the current g.StrPush into textpushmsg, so a newer push shows
        	// without reopening the popup.
        	timer = new CountDownTimer(100000000,300) {
     	
            		@Override
                	public void onFinish() {
                    		Log.e(g.TAG_GCM,"timer onFinish");
                	}
     	
     	
            		@Override
            		public void onTick(long millisUntilFinished) {
     	
                    		//millisUntilFinished - 카운트 다운을 남은 시간(1/1000초)
     			
                    		mTick++;
                    		textpushmsg.setText(g.StrPush);
				Log.i(g.TAG_GCM,"mTick1 = " + mTick);
     	
            		}
     	
            	};
            
        	timer.start();
	}
    /** Stop Timer. */
    @Override
    protected void onStop() {
        super.onStop();
		Log.e(g.TAG_GCM,"POP-onStop");
		// Cancelling on stop keeps ticks from running while the popup is hidden; onRestart starts
		// them again. The second cancel in onDestroy has no further effect.
		timer.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
		// CountDownTimer.start begins the full countdown again, so ticks resume when the popup
		// comes back.
		timer.start();
    }

    @Override

    protected void onDestroy() {

        super.onDestroy();
		Log.e(g.TAG_GCM,"POP-onDestroy");
	timer.cancel();

    }

}
