/*
 * Shows a pushed message's details. onCreate reads the message, url and inapp extras into fields
 * and puts the url into the message TextView.
 */
package com.dorvitra.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;


public class GCMMessageView extends Activity {
	
	TextView txtmsg;
	String message,url,inapp;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messageview);
        Intent intent = getIntent();
        message = intent.getStringExtra("message");
        url = intent.getStringExtra("url");
        inapp = intent.getStringExtra("inapp");
        
        txtmsg = (TextView) findViewById(R.id.message);
        txtmsg.setText(url);
        
    };
	
}
