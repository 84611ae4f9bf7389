/*
 * Fans out an install-referrer broadcast. The referrer extra is sent to Server.Requests.track on a
 * background thread, then the same Intent goes to AdjustReferrerReceiver and CampaignReceiver, in
 * that order.
 */
package com.dorvitra.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.dorvitra.mobile.utils.Server;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
	  // Errors in reading the extra or starting the thread are swallowed, so the two forwards
	  // below still run.
	  try{
	    final String referrer = intent.getStringExtra("referrer");
        new Thread(){
	       public void run(){
		      try{
		     	 Server.Requests.track("Install Referrer - " + referrer);
		      }catch(Exception ex){}
	       }
	     }.start();
	  }catch(Exception ex2){}
      new AdjustReferrerReceiver().onReceive(context, intent);
     
      new CampaignReceiver().onReceive(context, intent);
      
    }
}
