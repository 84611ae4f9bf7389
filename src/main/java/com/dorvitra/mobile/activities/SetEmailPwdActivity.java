/*
 * Screen that collects a new email address and password, checks them locally and sends them to the
 * server. onCreate prefills the email from device accounts and wires both buttons. The submit
 * button runs validateChangeEmail, which stops at the first failing check with a dialog and
 * tracking events, or else calls changeEmail. changeEmail sends the request on a background
 * thread, and every outcome reaches the UI through handler as a String: the emailChanged text
 * means the request returned normally, and any other non-empty text is shown in a dialog. Both
 * buttons share mLastClickTime, so a click on either within a second of the last accepted click is
 * ignored.
 */
package com.dorvitra.mobile.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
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
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.dorvitra.mobile.FubarMainActivity;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crash.FirebaseCrash;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetEmailPwdActivity extends Activity {

	/**
	 * Reassigned from FubarMainActivity.getGaTracker() right before each send, so it always holds
	 * the most recently fetched tracker.
	 */
	Tracker tracker;
    Toast toast;
    private ProgressDialog progressDialog;
    private Dialog mDialog;
    /**
     * Written by the worker thread in changeEmail just before its text is posted to handler.
     */
    private String messageString = "";
    /**
     * Marker text that the worker thread posts when setEmailPwd returns without throwing; handler
     * compares incoming text with equals against it to pick the success branch.
     */
    final String emailChanged = "Email Changed";

    /**
     * Shared by both click listeners; starting at 0 lets the first click through once the device
     * has been up for more than a second.
     */
    private long mLastClickTime = 0;

    public final Pattern kEmailPattern = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );


	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_email_pwd);

        TextView titleTV = (TextView) findViewById(R.id.featureTitle);
        titleTV.setText("Set Email Id and Password");

        final ImageButton featureImageButton = (ImageButton) findViewById(R.id.showMenu);

        // Without a parent activity the button is a back button that finishes; inside a parent it
        // toggles MainActivity's actions view between actions and content.
        if (getParent() == null)
            featureImageButton.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        else
            featureImageButton.setImageDrawable(getResources().getDrawable(R.drawable.reveal));

        featureImageButton.setOnTouchListener(new ButtonOnTouchHighlighter(featureImageButton));
        featureImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (getParent() != null) {
                    if (MainActivity.viewActionsContentView.isActionsShown())
                        MainActivity.viewActionsContentView.showContent();
                    else
                        MainActivity.viewActionsContentView.showActions();
                }
                else {
                    finish();
                }
            }
        });

        // Every device account whose name fits the platform email pattern overwrites the email
        // field, so the last match wins, with spaces removed. Any exception is swallowed, leaving
        // the field as the layout defines it.
        try {
            Pattern emailP = Patterns.EMAIL_ADDRESS;
            final Account[] accounts = AccountManager.get(getBaseContext()).getAccounts();

            for (Account account : accounts) {
                if (emailP.matcher(account.name).matches()) {

                    String tempEmail = account.name.replace(" ", "");

                    EditText editTextEmail = (EditText) findViewById(R.id.newEmail);
                    editTextEmail.setText(tempEmail);

                    ((EditText) findViewById(R.id.newPassword)).requestFocus();
                    // After a prefill, the password field is the next one to fill, so it takes
                    // focus and the keyboard is requested implicitly.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput((EditText) findViewById(R.id.newPassword), InputMethodManager.SHOW_IMPLICIT);

                }
            }
        } catch (Exception e) {
        }

        final Button changeEmail = (Button) findViewById(R.id.changeEmail);
        changeEmail.setOnTouchListener(new ButtonOnTouch(changeEmail));
        changeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                validateChangeEmail();
            }
        });

    }

    /**
     * Empty messages are skipped; otherwise the custom toast layout is inflated, given the text
     * and shown centred.
     */
    public void showToast(String message, int duration) {
        if (message.length() == 0)
            return;

        LayoutInflater inflater = getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
        TextView text = (TextView) toastLayout.findViewById(R.id.texttoast);
        text.setText(message);
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastLayout);
        toast.setDuration(duration);
        toast.show();
    }

    public void validateChangeEmail() {

        String newEmail = ((EditText) findViewById(R.id.newEmail)).getText().toString();
        newEmail = newEmail.replace(" ", "");

        String newPwd = ((EditText) findViewById(R.id.newPassword)).getText().toString();

        if (newEmail.length() == 0) {

            // Final copy so the analytics label can include the typed value.
            final String finalEmail = newEmail;
            ((EditText) findViewById(R.id.newEmail)).requestFocus();
            showDialog("Please enter new email address");
            // The track call runs on a separate thread so the UI thread does not wait on it; its
            // failures are ignored.
            new Thread() {
                public void run() {
                    try {
                        Server.Requests.track("Email Password Error - Email missing");
                    } catch (Exception ex) {
                    }
                }
            }.start();
            try {
                tracker = FubarMainActivity.getGaTracker();
                tracker.send(new HitBuilders.EventBuilder().setCategory("SignupTrack").setAction("FailedValidation").setLabel("Please enter email address" + " - " + finalEmail).build());
            } catch (Exception ex) {
            }
            return;
        }

        Matcher emailMatches = kEmailPattern.matcher(newEmail);

        if (!emailMatches.matches()) {

            final String finalEmailObj = newEmail;

            ((EditText) findViewById(R.id.newEmail)).requestFocus();

            showDialog("Invalid email address");

            new Thread() {
                public void run() {
                    try {
                        Server.Requests.track("Email Password Error - Invalid email - " + finalEmailObj);
                    } catch (Exception ex) {
                    }
                }
            }.start();
            try {
                tracker = FubarMainActivity.getGaTracker();
                tracker.send(new HitBuilders.EventBuilder().setCategory("SignupTrack").setAction("FailedValidation").setLabel("Invalid email address" + " - " + finalEmailObj).build());
            } catch (Exception ex) {
            }

            return;
        }


        if (newPwd.length() == 0) {
            ((EditText) findViewById(R.id.newPassword)).requestFocus();
            showDialog("Please enter a password (Min 5 characters)");
            new Thread() {
                public void run() {
                    try {
                        Server.Requests.track("Email Password Error - Password missing");
                    } catch (Exception ex) {
                    }
                }
            }.start();
            try {
                tracker = FubarMainActivity.getGaTracker();
                tracker.send(new HitBuilders.EventBuilder().setCategory("SignupTrack").setAction("FailedValidation").setLabel("Please enter password").build());
            } catch (Exception ex) {
            }

            return;
        }


        // ################# Check if the password is too small #################
        if (newPwd.length() < 5) {

            ((EditText) findViewById(R.id.newPassword)).requestFocus();
            showDialog("Password is too short. Please enter atleast 5 characters.");
            new Thread() {
                public void run() {
                    try {
                        Server.Requests.track("Email Password Error - Short password");
                    } catch (Exception ex) {
                    }
                }
            }.start();
            try {
                tracker = FubarMainActivity.getGaTracker();
                tracker.send(new HitBuilders.EventBuilder().setCategory("SignupTrack").setAction("FailedValidation").setLabel("Password is too short. Please enter atleast 7 characters.").build());
            } catch (Exception ex) {
            }

            return;
        }

        changeEmail();
    }

    /**
     * Takes no arguments and re-reads both fields, so the values sent are whatever the fields hold
     * when the worker thread reads them. It hides the keyboard, then shows a progress dialog that
     * each exit path of the worker dismisses.
     */
    public void changeEmail() {

        new Thread() {
            public void run() {
                try {
                    Server.Requests.track("Email Password - Updating - " + ((EditText) findViewById(R.id.newEmail)).getText().toString().replace(" ", ""));
                } catch (Exception ex) {
                }
            }
        }.start();

        try {

            // Keyboard hiding is best effort; any failure is swallowed so the request still goes
            // out.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(((EditText) findViewById(R.id.newEmail)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            inputMethodManager.hideSoftInputFromWindow(((EditText) findViewById(R.id.newPassword)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
        }


        progressDialog = ProgressDialog.show(SetEmailPwdActivity.this, "", "Updating...");
        // Each of the three exits posts one String to handler and then dismisses the progress
        // dialog. A server ErrorException posts the response html. Any other exception is reported
        // to FirebaseCrash and posts the localized generic error string. A normal return posts
        // emailChanged.
        new Thread() {

            public void run() {
                try {
                    Server.Requests.setEmailPwd(((EditText) findViewById(R.id.newEmail)).getText().toString().replace(" ", ""), ((EditText) findViewById(R.id.newPassword)).getText().toString());
                } catch (Server.Requests.ErrorException ex) {
                    System.out.println(ex.response.html);
                    messageString = ex.response.html;
                    // The what value 1 is never examined by handler; only msg.obj is used.
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    try {
                        // dismiss throws IllegalArgumentException when the dialog's window is no
                        // longer attached, for example after the activity has gone, so that case
                        // is ignored.
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ex1) { }
                    return;
                } catch (Exception ex2) {
                    FirebaseCrash.report(ex2);
                    Log.d("SettingsException", ex2.toString());
                    messageString = ex2.toString();
                    messageString = getString(R.string.something_wrong);
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ex1) { }
                    return;
                }

                Message message = handler.obtainMessage(1, emailChanged);
                handler.sendMessage(message);

                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException ex) { }
            }
        }.start();
    }

    /**
     * Empty messages are skipped. Pressing OK closes the dialog and focuses the password field,
     * whichever field caused the error. Exceptions from show are swallowed.
     */
    public void showDialog(String message) {
        if (message.length() == 0)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(message).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                ((EditText) findViewById(R.id.newPassword)).requestFocus();
            }
        });
        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception ex) {
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

	/**
	 * Inside a parent, a first back press reveals the actions view and a second one, with actions
	 * showing, finishes; standalone it just finishes.
	 */
	@Override
	public void onBackPressed() {
		
		Log.i("ChangeEmailActivity","ChangeEmailActivity onBackPressed");
		
		if (getParent()!=null) {
			if (MainActivity.viewActionsContentView.isActionsShown())
				finish();
			else
				MainActivity.viewActionsContentView.showActions();
		}
		else
			finish();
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
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	
    /**
     * Any menu item brings MainActivity to the front with CLEAR_TOP, removing activities stacked
     * above an existing instance, and then defers to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        
        return super.onOptionsItemSelected(item);
    }     

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {    	
        return true;
    }
    

    /**
     * Created with the no-argument Handler constructor during field initialisation, so it is bound
     * to the looper of the thread that builds the activity, and the worker thread's messages run
     * there. Success text is checked again against Server.isEmailPwdSet(): if true it tracks
     * completion, shows the server message and swaps the parent's content to MembersFragment; if
     * false it tracks the server message as an error and shows it as a toast.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String string = (String)msg.obj;           

            if (string.equals(emailChanged)) {

                if (Server.isEmailPwdSet()) {
                    new Thread() {
                        public void run() {
                            try {
                                Server.Requests.track("Email Password - Completed - " + ((EditText) findViewById(R.id.newEmail)).getText().toString().replace(" ", ""));
                            } catch (Exception ex) {
                            }
                        }
                    }.start();
                    try {
                        tracker = FubarMainActivity.getGaTracker();
                        tracker.send(new HitBuilders.EventBuilder().setCategory("SignupTrack").setAction("EmailPwdSet").setLabel(((EditText) findViewById(R.id.newEmail)).getText().toString()).build());
                        Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));
                    } catch (Exception ex) {
                    }

                    showToast(Server.getMessage().message_text, Toast.LENGTH_LONG);

                    try {
                        // When there is no parent, or the parent is not a MainActivity, this chain
                        // throws and the catch finishes the activity instead.
                        MainActivity.f = new MembersFragment();
                        ((MainActivity) getParent()).getSupportFragmentManager().beginTransaction().replace(R.id.content, MainActivity.f).commit();
                        MainActivity.viewActionsContentView.showContent();
                    } catch (Exception ex) {
                        finish();
                    }

                    return;
                }
                else {
                    new Thread() {
                        public void run() {
                            try {
                                Server.Requests.track("Email Password Error - " + Server.getMessage().message_text);
                            } catch (Exception ex) {
                            }
                        }
                    }.start();
                    try {
                        tracker = FubarMainActivity.getGaTracker();
                        tracker.send(new HitBuilders.EventBuilder().setCategory("SignupTrack").setAction("ServerError").setLabel(Server.getMessage().message_text).build());
                    } catch (Exception ex) {
                    }

                    ((EditText) findViewById(R.id.newEmail)).requestFocus();
                    showToast(Server.getMessage().message_text, Toast.LENGTH_LONG);

                }
            } else if (string.length() > 0
                    && !string.equals(emailChanged)) {
                ((EditText) findViewById(R.id.newEmail)).requestFocus();
                // Any non-empty text other than emailChanged is an error from changeEmail and
                // appears in a dialog; empty text is ignored.
                showDialog(string);
            }
        }
    }; 


    public View.OnClickListener listener = new View.OnClickListener() {

        public void onClick(View view) {
        }
    };
	
}
