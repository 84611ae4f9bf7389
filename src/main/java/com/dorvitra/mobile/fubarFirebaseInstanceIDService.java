/*
 * Reacts to a new Firebase instance ID token. It subscribes the device to the "all" topic, sends
 * the token to the server on a background thread, saves it under pnToken in fubar_mobile_prefs and
 * passes it to Server.setRegId.
 */
package com.dorvitra.mobile;

import android.content.SharedPreferences;
import android.util.Log;

import com.dorvitra.mobile.utils.Server;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class fubarFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "Firebase";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
       final String pnToken = FirebaseInstanceId.getInstance().getToken();
       FirebaseMessaging fubarFirebaseMessaging = null;
       // A failed topic subscription is ignored, so the token handling below still runs.
       try 
       {
    	   fubarFirebaseMessaging  = FirebaseMessaging.getInstance();
           fubarFirebaseMessaging.subscribeToTopic("all"); 
       } catch (Exception e) {
       }
       
       
       
        Log.i(TAG, "Refreshed Token: " + pnToken);
        // The network call runs off the callback thread; pnToken is final so the anonymous thread
        // can capture it.
        new Thread(){
          public void run(){
        	  try{
                  // Send the new push token to the server.
        		  Server.Requests.updatePN(pnToken);
        	  }catch(Exception ex){
        	  }
          }
        }.start();
        
        // Store ID in SharedPreferences.
        SharedPreferences preferences = getSharedPreferences(
				"fubar_mobile_prefs",
				this.MODE_PRIVATE
		          );
		SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pnToken", pnToken);
        editor.commit();
		
		Server.setRegId(pnToken);
        
    }

}
