/*
 * Lets the user change the account email by entering a new address and the current password. The
 * Change button checks that both fields are filled in; changeEmail then shows a progress dialog
 * and calls Server.Requests.changeEmail on a background thread. The outcome is posted to the
 * handler as a string, and the handler shows a dialog on the main thread. That dialog's OK button
 * closes the screen when Server reports the email changed, and otherwise returns focus to the
 * password field. Back and the menu button behave differently depending on whether the activity
 * runs inside a parent.
 */
package com.dorvitra.mobile.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;

public class ChangeEmailActivity extends Activity
{
	private ProgressDialog progressDialog;	

	private String messageString = "";
	private Dialog mDialog;
	/**
	 * Marker string for success; the handler compares the posted string with it using equals to
	 * tell success apart from error text.
	 */
	final String emailChanged = "Email Changed";
	/**
	 * Shared by the menu button and the Change button, so a tap on either one within a second of
	 * the other is ignored.
	 */
	private long mLastClickTime = 0;
	/**
	 * Created on the main thread when the activity is built, so handleMessage runs on the UI
	 * thread; every message carries a String in obj.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message inputMessage)
		{
			String message = (String)inputMessage.obj;

			if (message.equals(emailChanged))
			{			
				// On success, a dialog appears only if Server also reports the change, and it
				// shows the server's message text.
				if (Server.isEmailChanged())
				{
					showDialog(Server.getMessage().message_text);
				}
			}
			else if(message.length() > 0 && !message.equals(emailChanged))
			{
				showDialog(message);
				return;
			}

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_email);
		TextView featureTitle = (TextView)findViewById(R.id.featureTitle);
		featureTitle.setText("Change Email Address");

		ImageButton showMenu = (ImageButton)findViewById(R.id.showMenu);
		// Inside a parent, the reveal icon toggles the actions view of MainActivity; standalone,
		// the back icon finishes the screen.
		if (getParent() == null) {
			showMenu.setImageDrawable(getResources().getDrawable(
					R.drawable.backbutton));
		} else {
			showMenu.setImageDrawable(getResources().getDrawable(
					R.drawable.reveal));
		}
		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		showMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}

				mLastClickTime = SystemClock.elapsedRealtime();

				if (getParent() != null) {
					if (MainActivity.viewActionsContentView.isActionsShown())
						MainActivity.viewActionsContentView.showContent();
					else
						MainActivity.viewActionsContentView.showActions();

				} else {
					finish();
				}
			}
		});
		Button changeEmail =(Button)findViewById(R.id.changeEmail);
		changeEmail.setOnTouchListener(new ButtonOnTouch(changeEmail));
		changeEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				validateChangeEmail();
			}
		});
	}

	public void validateChangeEmail()
	{
		String newEmail = ((EditText)findViewById(R.id.newEmail)).getText().toString();
		String currentPwd = ((EditText)findViewById(R.id.currentPassword)).getText().toString();

		// Only emptiness is checked, and the email is checked first, so with both fields empty
		// only the email prompt appears.
		if (newEmail.length()==0)
		{
			((EditText)findViewById(R.id.newEmail)).requestFocus();
			showDialog("Please enter new email address");
		}
		else if (currentPwd.length()==0)
		{
			((EditText)findViewById(R.id.currentPassword)).requestFocus();
			showDialog("Please enter current password");                       
		}
		else
		{				
			changeEmail();		
		}
	}
	
	public void changeEmail()
	{
		// Every path through the thread below dismisses this dialog before it returns.
		progressDialog = ProgressDialog.show(this, "", "Changing Email Address...");
		
		Thread t = new Thread()
		{	
			
			public void run()
			{		
				try
				{
					// Both fields are read again here rather than passed from validateChangeEmail.
					Server.Requests.changeEmail(((EditText)findViewById(R.id.newEmail)).getText().toString(), ((EditText)findViewById(R.id.currentPassword)).getText().toString());
					
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.currentPassword)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.newEmail)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				catch(Server.Requests.ErrorException e)
				{
					// For a server-side rejection, the response html becomes the dialog text.
					System.out.println(e.response.html);
					messageString = e.response.html;

					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);

					try
					{
						// dismiss throws IllegalArgumentException if the dialog's window is no
						// longer attached, for example after the activity has gone; the catch lets
						// the thread end quietly.
						progressDialog.dismiss();
					}
					catch (java.lang.IllegalArgumentException exception)
					{

					}

					return;
				}	
				catch(Exception e)
				{
					// Any other failure is reported to Firebase, and the user sees the generic
					// string resource; the toString value assigned first is overwritten on the
					// next line.
					FirebaseCrash.report(e);
					Log.d("SettingsException", e.toString());

					messageString = e.toString();
					messageString = getString(R.string.something_wrong);

					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);

					try
					{
						progressDialog.dismiss();
					}
					catch (java.lang.IllegalArgumentException exception)
					{

					}

					return;
				}					

				// Reached only when the request threw nothing; the handler then checks
				// Server.isEmailChanged before it shows anything.
				Message message = handler.obtainMessage(1, emailChanged);
				handler.sendMessage(message);

				try
				{
					progressDialog.dismiss();
				}
				catch (java.lang.IllegalArgumentException exception)
				{

				}		
			}	
		};				
		t.start();				
	}

	public void showDialog(String messageIn)
	{
		// An empty message shows no dialog, so an empty error response produces no prompt.
		if (messageIn.length() == 0) {
			return;
		}
		final Dialog dialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setMessage(messageIn);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();

				// After success, OK leaves the screen; otherwise it moves focus to the password
				// field for another try.
				if (Server.isEmailChanged())
				{
					finish();
				}
				else
				{
					((EditText)findViewById(R.id.currentPassword)).requestFocus();
				}
			}	      
		});       

		dialog = builder.create();
		
		try
		{
			// Any exception from show is swallowed, so a dialog that cannot be attached is not
			// shown and nothing else happens.
			dialog.show();
		}
		catch(Exception e){}
	}
	


	public void adjustHeights()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Log.i("ChangeEmailActivity","ChangeEmailActivity onBackPressed");
		// Inside a parent, the first back press opens the actions view, and a press while it is
		// open finishes the activity.
		if(getParent() != null){
			if (MainActivity.viewActionsContentView.isActionsShown())
				finish();
			else
				MainActivity.viewActionsContentView.showActions();
		}else{
			finish();
		}
	}


	@Override
	protected void onStart() {
        Log.i("ChangeEmailActivity","ChangeEmailActivity onStart");
		super.onStart();
	}


	@Override
	protected void onStop() {
        Log.i("ChangeEmailActivity","ChangeEmailActivity onStop");
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any menu item returns to MainActivity with CLEAR_TOP, which brings back an existing
		// instance and closes the activities above it.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}   

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	public View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

		}
	};
}
