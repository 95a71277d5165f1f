package org.opencv.samples.link;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;

	private NotificationManager mNotificationManager;
	public static final String TAG = g.TAG_GCM;

	public GcmIntentService() {		// For non-arg type constructor
		super("GcmIntentService");
		Log.i(TAG,"GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// An empty bundle skips every branch, but the wake lock is still released below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type; other message types
			 * are ignored.
			 * */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Post notification of received message.
				int msgidx=0;
				// The post-increment compares before adding, so the body runs exactly once, with
				// msgidx at 1.
				while ((msgidx++)<1) {
					// This loop represents the service doing some work.
					Log.i(TAG, "Working... " + (msgidx) + "/5 @ "
							+ SystemClock.elapsedRealtime());
					try {
						// Interruption is ignored and only cuts this 100 ms pause short.
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				sendNotification(extras.toString());
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {
		// While app_running is 1, neither the popup nor the notification is shown.
		if(g.app_running == 1) return;
		//-----------------------
		Log.i(TAG,"GOOD sendNotification:" + msg);
		// The text starts right after "message=" and stops one character before "<SBJ:E>".
		// For example, "message=" at 10 and the tag at 40 give characters 18 to 38.
		int ss = msg.indexOf("message=");
		// With no message key the text starts at the beginning of msg.
		ss = (ss < 0) ? 0 : ss + 8;
		int ee = msg.indexOf("<SBJ:E>", ss);
		// With no end tag the text runs to the end of msg.
		ee = (ee < 0) ? msg.length() : Math.max(ss, ee - 1);
		g.StrPush = msg.substring(ss, ee);
		//-----------------------------------------------
		Context context = getApplicationContext();
		Intent popupIntent = new Intent(context, PopActivity.class);
		// Starting an activity from a service context needs NEW_TASK.
		popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(popupIntent);

		Log.e(TAG,"CALL popupIntent:");
		
		//-----------------------------------------------
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping the notification opens Sample4Mixed.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, Sample4Mixed.class), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.b_robot)
				.setContentTitle("AppBot-LINK")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(
                        g.StrPush)).setContentText(g.StrPush);

		mBuilder.setContentIntent(contentIntent);
		{
			mBuilder.setSound(Uri.parse("android.resource://"+ getPackageName() + "/" + R.raw.eco4));
		}
		
		// A fixed ID of 1 means each new notification replaces the previous one.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

}
