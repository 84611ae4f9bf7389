/*
 * Turns each Firebase data message into a notification, in the same steps GCMIntentService uses
 * for GCM messages. Fields are read from the data map, a receipt is reported to
 * Server.Requests.track on a background thread, and the values are copied into Server. An Intent
 * for LoginActivity or MainActivity, whichever is on top, becomes the tap action.
 * notificationChannel supplies the channel both services post to, and getBitmapfromUrl downloads
 * the optional large icon.
 */
package com.dorvitra.mobile;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

public class fubarFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "Firebase";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    	
    	String message = "";
		try{
			// getData returns the payload map. An absent key gives null, so message, url,
			// image_url, sound and title can each end up null and are logged as such.
			message = remoteMessage.getData().get("message");
			Log.i("firebaseMessaging", " Message - " + message);
		}catch(Exception ex){
			message = "";
		}
		
		
		String url = "";
		try{
			url = remoteMessage.getData().get("url");
			Log.i("firebaseMessaging", " url - " + url);
		}catch(Exception ex){
			url = "";
		}
		
		String image_url = "";
		
		try{
			image_url = remoteMessage.getData().get("image_url");
			Log.i("firebaseMessaging", " imageUrl - " + image_url);
		}catch(Exception ex){
			image_url = "";
		}
		
		String sound = "";
		try{
			sound = remoteMessage.getData().get("sound");
			Log.i("firebaseMessaging", " sound - " + sound);
		}catch(Exception ex){
			sound = "";
		}
		
		String title = "";
		try{
			title = remoteMessage.getData().get("title");
			Log.i("firebaseMessaging", " title - " + title);
		}catch(Exception ex){
			title = "";
		}
		
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// With no running task the top activity name is left empty.
		List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1); 
		String topActivityName = taskInfo.isEmpty() ? "" : taskInfo.get(0).topActivity.getClassName();
		Log.d("topActivity", "CURRENT Activity ::" 
					+ topActivityName + " " + taskInfo.size());
		 
		// Final copies are needed because the originals are reassigned in the catch blocks and so
		// cannot be captured by the anonymous Thread.
		final String remoteUrl = url;
		final String remoteMsg = message;
		final String remoteImage = image_url;
		new Thread(){
			@Override
			public void run() {
				try{
					Server.Requests.track("PushNotification Received - " + remoteUrl + " - " + remoteMsg + " - " + remoteImage);
				}catch(Exception ex){}
			};
		}.start();
		
		Intent i;
		// With no running task, topActivityName is empty and the tap opens MainActivity.
		if(topActivityName.contains( "LoginActivity" ) )
		     i = new Intent(getBaseContext(), LoginActivity.class);
		else
			 i = new Intent(getBaseContext(), MainActivity.class);
		
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("message", message);
		i.putExtra("url", url);
		// Data messages supply no inapp value, so it is always empty on this path.
		String inapp = "";
		i.putExtra("inapp", inapp);
		// Stored as GCMIntentService does: a tap that opens LoginActivity reaches MainActivity so.
		Server.setNotificationInapp(inapp);
		Server.setNotificationURL(url);
		Server.setNotificationMessage(message);
		// A unique action keeps the shared request code 0 from matching an earlier PendingIntent
		// and reusing its extras.
		i.setAction("actionstring"+System.currentTimeMillis());
		Log.i("firebaseMessaging", " Message - " + message + " URL - " + url);
		
		PendingIntent notifyIntent = null;
	
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			notifyIntent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_IMMUTABLE);
		}else{
			notifyIntent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_IMMUTABLE);
		}
		
		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

       
		NotificationCompat.Builder notif = new NotificationCompat.Builder(this, notificationChannel(this))
		.setContentText(message)
		.setColor(Color.BLACK)
		.setSmallIcon(getNotificationIcon())
		.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
		.setAutoCancel(true)
		.setOnlyAlertOnce(true)
		.setPriority(Notification.PRIORITY_MAX)
		.setContentIntent(notifyIntent);
		
		// The download runs before the notification is posted; any failure returns null and the
		// large icon is skipped.
		Bitmap bitmap = getBitmapfromUrl(image_url);
		if(bitmap != null)
			notif.setLargeIcon(bitmap);
		 
		notif.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.fubar_01));
		notif.setVibrate(new long[] { 0L });

		
		// DEFAULT_ALL asks for the system default sound, vibration and lights. Where
		// per-notification settings apply, these override the fubar_01 sound and empty vibration
		// set just above.
		if("default".equals(sound)){
			notif.setDefaults(Notification.DEFAULT_ALL); 
		}
		
		if(title != null && !title.equals("")){
			notif.setContentTitle(title);
		}
		
		// This is placed after the title check, so below Android M any sent title is replaced by
		// "fubar".
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			notif.setContentTitle("fubar");	
		}
		
		
		
       
		NotificationManager nf = (NotificationManager)
			getSystemService(NOTIFICATION_SERVICE);
         
        // The ID is whole seconds modulo Integer.MAX_VALUE, so 5,000,500 ms gives 5000. Two
        // messages in the same second share an ID, and the later one replaces the earlier.
        nf.notify( (int) ( (new Date().getTime()/1000L % Integer.MAX_VALUE) ), notif.build());
    }

    
    private int getNotificationIcon() {
		boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	    return useWhiteIcon ? R.drawable.icon_white_100x100 : R.drawable.icon;
	}
	
	/**
	 * The channel that push notifications go to, created on Android O and later; GCMIntentService
	 * posts to it too.
	 */
	static String notificationChannel(Context context) {
		String channelId = "fubar";
		// Channels exist only from API 26; below that, the ID is just passed to the builder, which
		// ignores it. Creating an existing channel again does not reset settings the user changed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId, "fubar", NotificationManager.IMPORTANCE_HIGH);
			((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
		return channelId;
	}

	public Bitmap getBitmapfromUrl(String imageUrl)
	{
	    HttpURLConnection connection = null;
	    try {
	        URL url = new URL(imageUrl);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        // decodeStream returns null for undecodable data. The finally block disconnects after
	        // the stream has been closed.
	        try (InputStream input = connection.getInputStream()) {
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
