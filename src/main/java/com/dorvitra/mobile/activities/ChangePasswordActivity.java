/*
 * Runs a change-password screen. Three fields are checked on the UI thread, then the current and
 * new passwords are sent through Server.Requests.changePassword on a worker thread while a
 * progress dialog is showing. The worker reports back by posting a String to handler: the
 * passwordChanged marker, the server's error text, or a generic failure string. handler turns that
 * String into an alert through showDialog. The alert's OK button reads Server.getPwdChanged() to
 * decide whether to close the screen or put focus back on the current-password field.
 */
package com.dorvitra.mobile.activities;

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

public class ChangePasswordActivity extends Activity {

	public ChangePasswordActivity() {
	}

	// Shows the server's message after a successful change, or the error text otherwise
	Handler						handler	= new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Every sender in this class posts a String as obj, and the marker is matched by
			// content with equals, not by reference.
			String obj = (String) message.obj;
			if (obj.equals(passwordChanged)) {
				// The success marker alone shows nothing. A dialog appears only when Server also
				// reports the flag "1", and its text is the server's own message_text.
				if (Server.getPwdChanged() != null && Server.getPwdChanged().equals("1")) {
					showDialog(Server.getMessage().message_text);
				}
			} else if (obj.length() > 0 && !obj.equals(passwordChanged)) {
				showDialog(obj);
			}
		}
	};

	public View.OnClickListener	listener	= new View.OnClickListener() {
		public void onClick(View view) {
			// no action
		}
	};

	private Dialog				mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_password);

		TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
		featureTitle.setText("Change Password");

		ImageButton revealMenu = (ImageButton) findViewById(R.id.showMenu);

		// getParent() is non-null when this activity is embedded in another activity. The icon
		// tells the user whether the button closes the screen or toggles the side panel.
		if (this.getParent()==null) {
			revealMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		} else {
			revealMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
			
		}

		ButtonOnTouchHighlighter touchHighlighter = new ButtonOnTouchHighlighter(revealMenu);

		revealMenu.setOnTouchListener(touchHighlighter);
		revealMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Debouncing
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				if (getParent()!=null) {
					// When embedded, the button toggles the static
					// MainActivity.viewActionsContentView between its actions panel and its
					// content. The screen stays open.
					if (MainActivity.viewActionsContentView.isActionsShown()) {
			             MainActivity.viewActionsContentView.showContent();
			         }
			         else {
			             MainActivity.viewActionsContentView.showActions();
			         }
				} else {
					finish();
				}

			}
		});

		Button changePassword = (Button) findViewById(R.id.changePassword);

		ButtonOnTouch buttonOnTouch = new ButtonOnTouch(changePassword);
		changePassword.setOnTouchListener(buttonOnTouch);

		changePassword.setOnClickListener(new View.OnClickListener() {

			/** Called when the user clicks the Change Password button */
			public void onClick(View view) {
				// Debouncing
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				validateChangePassword();
			}
		});

	}

	private ProgressDialog	progressDialog;
	private String			messageString	= "";
	/**
	 * Marker posted to handler when the request returned without an exception.
	 */
	final String			passwordChanged	= "Password Fetched";

	/**
	 * Checks run in a fixed order and stop at the first problem: empty current, empty new, empty
	 * verify, then mismatch. Focus moves to the field at fault, and only a fully valid form
	 * reaches changePassword. For example, current "a", new "b" and verify "c" pass the three
	 * empty checks, then fail the equals test, so focus goes to the new-password field with
	 * "Passwords dont match".
	 */
	public void validateChangePassword() {

		String currentPassword = ((EditText) findViewById(R.id.currentPassword)).getText().toString();

		String newPassword = ((EditText) findViewById(R.id.newPassword)).getText().toString();

		String verifyPassword = ((EditText) findViewById(R.id.verifyPassword)).getText().toString();

		if (currentPassword.length() == 0) {
			EditText source = ((EditText) findViewById(R.id.currentPassword));
			source.requestFocus();
			showDialog("Please enter current password");
		} else if (newPassword.length() == 0) {
			EditText source = ((EditText) findViewById(R.id.newPassword));
			source.requestFocus();
			showDialog("Please enter new password");
		} else if (verifyPassword.length() == 0) {
			EditText source = ((EditText) findViewById(R.id.verifyPassword));
			source.requestFocus();
			showDialog("Please verify new password");
		} else if (!newPassword.equals(verifyPassword)) {
			EditText source = ((EditText) findViewById(R.id.newPassword));
			source.requestFocus();
			showDialog("Passwords dont match");
		} else {
			changePassword();
		}
	}

	public void changePassword() {

		// The dialog is created on the UI thread before the worker starts. Every exit path of the
		// worker dismisses it and ignores an IllegalArgumentException if its window is already
		// gone.
		progressDialog = ProgressDialog.show(ChangePasswordActivity.this, "", "Changing Password...");

		Thread thread = new Thread() {
			public void run() {
				try {
					// Both passwords are read again from the fields inside the worker instead of
					// being passed in from validateChangePassword.
					Server.Requests.changePassword(((EditText) findViewById(R.id.currentPassword)).getText().toString(), ((EditText) findViewById(R.id.newPassword)).getText().toString());

					// The keyboard is hidden only when the request returns without throwing. Error
					// paths leave it open.
					InputMethodManager inputManager = (InputMethodManager) ChangePasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(((EditText) findViewById(R.id.currentPassword)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					inputManager.hideSoftInputFromWindow(((EditText) findViewById(R.id.newPassword)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					inputManager.hideSoftInputFromWindow(((EditText) findViewById(R.id.verifyPassword)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				} catch (Server.Requests.ErrorException e) {
					// ErrorException carries the server's response body in response.html, and that
					// text becomes the dialog title.
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e1) {
						// already destroyed
					}
					return;
				} catch (Exception e) {
					// Any other failure is reported to FirebaseCrash and logged. The user sees
					// only the something_wrong resource string, not the exception text.
					FirebaseCrash.report(e);
					Log.d("SettingsException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e1) {
						// already destroyed
					}
					return;
				}
				// Reaching this point only means nothing was thrown. handler still checks
				// Server.getPwdChanged() before it shows success.
				Message message = handler.obtainMessage(1, passwordChanged);
				handler.sendMessage(message);
				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException e1) {
					// already destroyed
				}

			}
		};
		thread.start();
	}

	/**
	 * The message is used as the dialog title, and an empty message shows nothing. On OK, a server
	 * flag of "1" finishes the activity; otherwise focus returns to the current-password field.
	 * This check runs for every dialog shown here, validation messages included, so OK follows
	 * whatever flag value Server holds at that moment.
	 */
	public void showDialog(String message) {

		if (message.length() == 0) {
			return;
		}

		// dialog box
		AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this,R.style.MyAlertDialogStyle);
		builder.setTitle(message);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				if(Server.getPwdChanged()!=null && Server.getPwdChanged().equals("1")){
					finish();
				}
				else{
					EditText source = ((EditText) findViewById(R.id.currentPassword));
					source.requestFocus();
				}
				
			}
		});

		AlertDialog Dialog = builder.create();
		// Exceptions from show() are swallowed, so a dialog requested after the window has gone is
		// dropped without notice.
		try {
			Dialog.show();
		} catch (Exception e) {

		}
	}
	/**
	 * Shared by both click listeners for debouncing and measured against
	 * SystemClock.elapsedRealtime(). The starting value 0 lets the first tap through.
	 */
	private long mLastClickTime = 0;
	public void adjustHeights() {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.
	 * Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Log.i("ChangePasswordActivity", "ChangePasswordActivity onBackPressed");
		// Back differs from the top button. When embedded and the actions panel is showing, back
		// finishes; when content is showing, it reveals the actions panel first. A standalone
		// screen always finishes.
		if (this.getParent() != null) {
			if (MainActivity.viewActionsContentView.isActionsShown()) {
				finish();
			} else {
				MainActivity.viewActionsContentView.showActions();
			}
		} else {
			finish();
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		Log.i("ChangePasswordActivity", "ChangePasswordActivity onStart");
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		Log.i("ChangePasswordActivity", "ChangePasswordActivity onStop");
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any menu item restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP. If MainActivity is
		// already in the task, the activities above it are finished.
		Intent upIntent = new Intent(getApplicationContext(), MainActivity.class);

		upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(upIntent);

		return super.onOptionsItemSelected(item);

	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
}
