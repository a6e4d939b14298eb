/*
 * Shows app notifications at once and schedules delayed ones through AlarmManager. doNotify builds
 * and posts a notification whose tap reopens pet_android. Notif wraps doNotify and drops the
 * message when a singleton exists whose scheduled-request counter is zero. init creates that
 * singleton and at once cancels alarms left from earlier runs, so it must run before
 * localNotification or cancelLocalNotification, which dereference mInstance. NotifDelay hands out
 * request codes 0, 1, 2 and so on, and cancelNotifDelay walks the same sequence upward to cancel
 * them, then resets the counter.
 */
package com.dravitia.push;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dravitia.heroconquest.R;
import com.dravitia.pet.pet_android;

public class NotificationHelp{
	private static NotificationHelp mInstance = null;
	   
	/**
	 * Shared by all callers: each post uses the current value as both notification id and
	 * PendingIntent request code, then increments it, so notifications stack rather than replace
	 * each other.
	 */
	private static int notifId = 3;    
	  
	private PendingIntent pendingIntent = null;
 
    private Context mContext = null;
    
    static public void init(pet_android activity){
		mInstance = new NotificationHelp(activity);
        cancelLocalNotification();
		
	}
	
	public static void doNotify(Context context, String msg) {  
		long when = System.currentTimeMillis();
  
		// this is what should happen when the notification is clicked  
		Intent notificationIntent = new Intent(context, pet_android.class);  
        // With SINGLE_TOP, a pet_android instance already on top of the task receives the intent
        // in onNewIntent instead of being recreated.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		// FLAG_ONE_SHOT lets this tap intent be sent only once.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notifId, notificationIntent,PendingIntent.FLAG_ONE_SHOT);  
  
        
        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String title = context.getString(com.lorvanix.gleesdk.R.string.app_name);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
		    .setSmallIcon(R.drawable.ic_stat_ic_notification)  
		    .setContentTitle(title)  
		    .setContentText(msg) 
        	.setAutoCancel(true)
			.setSound(defaultSoundUri)
			.setWhen(when)
			.setOngoing(false)
		    .setContentIntent(contentIntent);  

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  

		// Channels exist only from Android O; on older releases the channel step is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId,title,NotificationManager.IMPORTANCE_DEFAULT);
			mNotificationManager.createNotificationChannel(channel);
		}

		mNotificationManager.notify(notifId++, mBuilder.build());  	  
	}
	
    public static void Notif(Context context, String msg) {
		Log.d("Test", "Notif:"+msg);
		// With no instance the message always shows. With one, it shows only while a delayed
		// notification has been scheduled since the last cancel: after two NotifDelay calls the
		// counter is 2 and it shows, and after cancelNotifDelay the counter is 0 and it is
		// dropped.
		if (mInstance == null || !mInstance.isPushRequestCanceled())
		{
			doNotify(context, msg);
		}
		
    }
    
    public NotificationHelp(Context activity){
    	mContext = activity;
		pendingRequestCode = 0;
	}
    private int pendingRequestCode = 0;
	/**
	 * Post-increment returns 0 on the first call after a reset, then 1, 2 and so on; the codes
	 * must stay contiguous from 0 because cancelNotifDelay stops at the first missing one.
	 */
	private int getPendingRequestCode()
	{
		return pendingRequestCode++;
	}
    public boolean isPushRequestCanceled()
    {
    	return pendingRequestCode == 0;
    }
	/**
	 * Schedules a wake-up alarm that, the given number of seconds from now, sends an intent with
	 * action LORVANIX_LOCAL_NOTIFICATION and the text under extra "message" through
	 * PendingIntent.getService.
	 */
	@SuppressLint("NewApi")
	public void NotifDelay(String msg,long seconds){
			Intent myIntent = new Intent();
			myIntent.setAction("LORVANIX_LOCAL_NOTIFICATION");
			myIntent.putExtra("message", msg);
			int requestcode = getPendingRequestCode();
			pendingIntent = PendingIntent.getService(mContext, requestcode, myIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			// The elapsed-realtime base counts from boot including sleep, so changing the wall
			// clock does not move the alarm; 90 seconds becomes 90000 ms past now.
			long triggerAtTime = SystemClock.elapsedRealtime() + seconds*1000;
			// From KitKat set() may be deferred; from M setExactAndAllowWhileIdle also fires
			// in Doze.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
				} else {
					alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerAtTime,pendingIntent);
				}
			} else { 
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP , triggerAtTime, pendingIntent);
			} 
			Log.d("Test", "NotifyRequestCode:"+requestcode+" Msg:"+msg+" DelaySec:"+seconds);
			
	}
	
	/**
	 * Probes request codes from 0 with FLAG_NO_CREATE, which returns null instead of creating an
	 * intent. After three schedules it cancels codes 0, 1 and 2, finds nothing at 3 and stops.
	 * Intent matching ignores extras, so the message does not need to match.
	 */
	public void cancelNotifDelay(){
			int i=0;
			Intent myIntent = new Intent();
			myIntent.setAction("LORVANIX_LOCAL_NOTIFICATION");
			while (true){
				pendingIntent = PendingIntent.getService(mContext, i, myIntent, PendingIntent.FLAG_NO_CREATE);
				if (pendingIntent != null){
					Log.d("Test", "cancel:"+i);
					AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(pendingIntent);
					// Cancelling the PendingIntent also removes it from the system, so a later
					// FLAG_NO_CREATE probe for this code returns null.
					pendingIntent.cancel();
					i += 1;
				}
				else{
					break;
				}
			}
			// Resets the counter, so new schedules reuse codes from 0 and isPushRequestCanceled
			// reports true.
			pendingRequestCode = 0;
	}
	
	public static void localNotification(String msg, double delaySec){
		// The cast truncates toward zero, so a delay of 2.9 seconds fires after 2 seconds.
		mInstance.NotifDelay(msg, (long)delaySec);
	}
	
	public static void cancelLocalNotification(){
		mInstance.cancelNotifDelay();
	}
}
