/*
 * Handles legacy GCM callbacks. On registration the token is saved in the private
 * fubar_mobile_prefs file under pn_token and passed to Server.setRegId. On each message the extras
 * are read, then copied into Server's notification fields and into an Intent for LoginActivity or
 * MainActivity, chosen by which activity tops the running task. That Intent becomes the tap action
 * of a notification posted on the channel from fubarFirebaseMessagingService.notificationChannel,
 * with a large icon downloaded from image_url when one loads.
 */
package com.dorvitra.mobile;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorvitra.mobile.activities.LoginActivity;
import com.dorvitra.mobile.activities.MainActivity;
import com.dorvitra.mobile.utils.Server;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {
	
	private static int NOTIFICATION_ID = 1;
	// Log tag
	private static final String TAG = "GCM Tutorial::Service";

	// GCM sender id
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Constructor
	 */
	public GCMIntentService() {
		super(SENDER_ID);
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "onRegistered: registrationId=" + registrationId);
		
		// fubarFirebaseInstanceIDService writes to the same file, but under the key pnToken.
		SharedPreferences preferences = getSharedPreferences(
				"fubar_mobile_prefs",
				this.MODE_PRIVATE
		          );
		SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pn_token", registrationId);
        editor.commit();
		
		Server.setRegId(registrationId);

	}

	/**
	 * Method called on device unregistered
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "onUnregistered: registrationId=" + registrationId);

	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		// With no message extra, msg is just "Hello "; a message of "world" gives "Hello world".
		String msg  = "Hello " + (message == null ? "" : message);
		
		
		String url = intent.getStringExtra("url");
		String url_send  = (url == null ? "" : url);
		
		String inapp = intent.getStringExtra("inapp");
		
		
		String image_url = "";
		try{
			// getStringExtra returns null for an absent key, so image_url, sound and title may be
			// null here; the checks below allow for that.
			image_url = intent.getStringExtra("image_url");
		}catch(Exception ex){
			image_url = "";
		}
		
		String sound = "";
		try{
			sound = intent.getStringExtra("sound");
		}catch(Exception ex){
			sound = "";
		}
		
		String title = "";
		try{
			title = intent.getStringExtra("title");
		}catch(Exception ex){
			title = "";
		}

		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// Only the top task is requested; the list may be empty when the app has no open task.
		List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1); 
		String topActivityName = taskInfo.isEmpty() ? "" : taskInfo.get(0).topActivity.getClassName();
		Log.d("topActivity", "CURRENT Activity ::" 
					+ topActivityName + " " + taskInfo.size());
		 
		// Server gets these values before the Intent is built, so they are set even if the
		// notification is never tapped.
		Server.setNotificationInapp(inapp);
		Server.setNotificationURL(url_send);
		Server.setNotificationMessage(msg);

		Intent i;
		// This is a substring match. With no running task the name is empty, and the tap opens
		// MainActivity.
		if(topActivityName.contains( "LoginActivity" ) )
		     i = new Intent(context, LoginActivity.class);
		else
			 i = new Intent(context, MainActivity.class);
		
		// With SINGLE_TOP, an instance of the target that is already on top receives the Intent
		// instead of a new copy being started.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("message", msg);
		i.putExtra("url", url_send);
		i.putExtra("inapp", inapp);
		// A unique action per message keeps the shared request code 0 from matching an earlier
		// PendingIntent and reusing its old extras.
		i.setAction("actionstring"+System.currentTimeMillis());
		Log.i("PendingIntent", " Message - " + msg + " URL - " + url_send);
		
		PendingIntent notifyIntent = null;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			notifyIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
		}else{
			notifyIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
		}
		
		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		
		Log.i("firebaseMessagingGCM", " Message - " + msg + " URL - " + url_send);
		NotificationCompat.Builder notif = new NotificationCompat.Builder(this, fubarFirebaseMessagingService.notificationChannel(this))
		.setContentText(msg)
		.setColor(Color.BLACK)
		.setSmallIcon(getNotificationIcon())
		.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
		.setAutoCancel(true)
		.setOnlyAlertOnce(true)
		.setPriority(Notification.PRIORITY_MAX)
		.setContentIntent(notifyIntent);
		
		// The download finishes before the notification is posted; a null URL or a failure skips
		// the large icon.
		Bitmap bitmap = getBitmapfromUrl(image_url);
		if(bitmap != null)
			notif.setLargeIcon(bitmap);
		 
		// The bundled sound applies unless the "default" case below sets DEFAULT_ALL, which
		// overrides it where per-notification sound is honoured.
		notif.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.fubar_01));
		notif.setVibrate(new long[] { 0L });

		
		if("default".equals(sound)){
			notif.setDefaults(Notification.DEFAULT_ALL); 
		}
		
		if(title != null && !title.equals("")){
			notif.setContentTitle(title);
		}
		
		// This runs after the title check, so below Android M the title is always "fubar".
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			notif.setContentTitle("fubar");	
		}
		
		
			NotificationManager nf = (NotificationManager)
							getSystemService(NOTIFICATION_SERVICE);
			
			// The ID is whole seconds since the epoch modulo Integer.MAX_VALUE, so the int is
			// non-negative: 5,000,500 ms gives ID 5000. Two messages within one second share an
			// ID, and the later one replaces the earlier.
			nf.notify( (int) ( (new Date().getTime()/1000L % Integer.MAX_VALUE) ), notif.build());

	}

	/**
	 * Method called on a registration error
	 * */
	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "onError: errorId=" + errorId);
	}

	private int getNotificationIcon() {
		boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	    return useWhiteIcon ? R.drawable.icon_white_100x100 : R.drawable.icon;
	}
	
	/**
	 * Returns null on any failure, including a null or malformed URL. The connection and stream
	 * are closed before returning.
	 */
	public Bitmap getBitmapfromUrl(String imageUrl)
	{
	    HttpURLConnection connection = null;
	    try {
	        URL url = new URL(imageUrl);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        try (InputStream input = connection.getInputStream()) {
	            // decodeStream yields null for undecodable data, which the caller treats like a
	            // failed download.
	            Bitmap bitmap = BitmapFactory.decodeStream(input);
	            return bitmap;
	        }

	    } catch (Exception e) {
	    	e.printStackTrace();
	        return null;

	    } finally {
	        if (connection != null)
	            connection.disconnect();
	    }
	}
}
