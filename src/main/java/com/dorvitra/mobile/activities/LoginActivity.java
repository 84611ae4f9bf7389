/*
 * Runs the app's login and sign-up screen. onCreate builds a two-tab layout ("LOG IN" and "SIGN
 * UP"), fills the email field from saved preferences and wires each button. Login and account
 * creation run on worker threads. Each worker posts one status string to handler, and handler acts
 * on it on the UI thread by opening the home screen, chaining a post-signup sync or showing the
 * server's error text. The sign-up path runs validateAccount, then showCaptcha when the server
 * asks for it, then showPrivacyPolicy, which creates the account. onResume configures Server and
 * skips the screen when a stored access token still syncs. Almost every step also sends a tracking
 * event from a throwaway thread, and any failure there is ignored.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings.Secure;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.dorvitra.mobile.FubarMainActivity;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.captcha.Captcha;
import com.dorvitra.mobile.captcha.TextCaptcha;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.Server;
import com.dorvitra.mobile.utils.Server.Requests;
import com.dorvitra.mobile.utils.Server.Requests.ErrorException;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class LoginActivity extends Activity implements OnTabChangeListener
{
	/**
	 * Public so other code can read the typed values. login() and the click handlers still look
	 * the views up again with findViewById rather than using these fields.
	 */
	public EditText emailField;
	public EditText passwordField;
	/**
	 * Set from the email field with all spaces removed, by login() and the login button. Tracking
	 * threads and the login worker read it later, so it holds whatever was entered at the most
	 * recent attempt.
	 */
	private String emailAddress;
	private String password;
    /**
     * The most recent dialog built by onCreateDialog. It is cancelled before the next one is
     * built, so at most one of these managed dialogs stays open at a time.
     */
    private Dialog mDialog;

	public final Pattern kEmailPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	/**
	 * One "Logging in..." or "Creating Account..." spinner shared by login(), createAccount() and
	 * both post-signup sync paths. Each of these overwrites it and it is dismissed from several
	 * places, so every dismiss is wrapped in try/catch.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Error text handed from a worker thread to dialog id 20 in onCreateDialog and
	 * onPrepareDialog. Workers also pass it to handler as the message object.
	 */
	private String messageString = "";
	
	public String userName = "";
	public String sex = "";
	private TabHost mTabHost;
	final String loggedIn="Logged In";
	/**
	 * Set in onCreate to the newest instance. getInstace() returns null until the first onCreate
	 * runs.
	 */
	private static LoginActivity ins;
	String[] tabs ={"LOG IN","SIGN UP"};
	/**
	 * Copy of the first_time_user preference. It stays 0 until updateFirstTimeUser writes 1 after
	 * a login or an account creation, and while it is 0 the tracking labels get the "New app
	 * install" suffix.
	 */
	public int firstTimeUser;
	final String accountCreated="Account Created";
	final String loginAfterSignup="Login After Signup";
	Tracker tracker;
	/**
	 * Loaded from tracking_popup in onCreate. showTrackingApproval sets that preference to 1 as
	 * soon as the dialog is shown.
	 */
	public int trackingPopup;
	/**
	 * Read from the linkId preference, with "organic" when the key is absent. createAccount reads
	 * its own linkId from Server's settings and does not use this field.
	 */
	public String linkId;
	/**
	 * Time of the last accepted tap, in SystemClock.elapsedRealtime() milliseconds. The login,
	 * join, forgot, create-account and male buttons all share it, so a tap on any of them within
	 * 1000 ms of an accepted tap on another is ignored.
	 */
	private long mLastClickTime = 0;

    /**
     * Gives other code the live screen, for example so it can call updateEmailAddress. The result
     * is whatever onCreate stored last.
     */
    public static LoginActivity getInstace()
    {
    	return ins;
    }
    
    /**
     * May be called from any thread. The body runs on the UI thread so the view can be changed.
     * The tracking call is moved to its own thread so no request runs on the UI thread, and
     * findViewById needs setContentView from onCreate to have run first.
     */
    public void updateEmailAddress(final String emailId)
    {
    	runOnUiThread(new Runnable() {
    	     public void run() {
    	    	 new Thread()
    	 		{
    	 			public void run()
    	 			{
    	 				try {
    	 					Requests.track("Login Screen - Email Prepopulated after delay " + emailId);
    						} catch(Exception e) {}
    		}
    	}.start();

	// Writes directly into the email field. Unlike onCreate, it does not rearrange the buttons or
	// move focus to the password field.
	EditText emaiField=(EditText) findViewById(R.id.emailAddress);
	emaiField.setText(emailId);
    	     }
    	});
    }
    /**
     * Records in preferences that this install has finished a login or sign-up. Later checks of
     * first_time_user then drop the "New app install" labels. Any failure to write is ignored.
     */
    public void updateFirstTimeUser()
    {
		try {
			SharedPreferences settings = getSharedPreferences("fubar_mobile_prefs", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("first_time_user",1);
			editor.commit();
		} catch (Exception e) {
		}
    }
    
    /**
     * Built while the activity is constructed on the main thread, so the no-argument Handler binds
     * to the main looper and handleMessage always runs on the UI thread. Worker threads post
     * Message objects whose obj is one of the status strings or an error text, and this handler is
     * what lets them show dialogs and start activities.
     */
    Handler handler = new Handler()
    {
		public void handleMessage(Message msg)
		{
			// This local shadows the field of the same name. Branches below compare against and
			// show the posted string, not the field.
			String messageString = (String)msg.obj;
			// Login succeeded: leave for the home screen. Marking the install as used then makes
			// later labels drop the "New app install" suffix.
			if(messageString.equals(loggedIn))
			{
				try
				{
					progressDialog.dismiss();
				}
				catch(Exception e) {}
				showFeaturesHome();
				updateFirstTimeUser();
				new Thread()
				{
					public void run()
					{
						try {
							Requests.track("Logged In - " + Server.getUser().id + " - " + emailAddress);
							} catch(Exception e) {}
					}
				}.start();
			}
			else if(messageString.equals("Account Created"))
			{
				// The worker posts "Account Created" whenever createAccount returns without
				// throwing. This flag from Server decides whether sign-up really succeeded. When
				// it is false, only an analytics event labelled "Account Created" is sent, and the
				// worker has already closed the spinner.
				if(Server.getIsAccountCreated()==true)
				{  
					
						new Thread()
						{
							public void run()
							{
								try
								{
									SharedPreferences settings = getSharedPreferences("fubar_mobile_prefs", 0);
									// Read on this worker thread so the first account on a fresh
									// install is tracked with a different label. In that case the
									// flag is also set to 1.
									firstTimeUser = settings.getInt("first_time_user",0);
									if(firstTimeUser==0){
										Requests.track("Account Created - New app install - "+Server.getNewUserId());
										updateFirstTimeUser();
									}
									else
									{
										Requests.track("Account Created - "+Server.getNewUserId());
									}
									
									// Sends an Adjust event with the new user's id as a callback
									// parameter. Any failure is swallowed inside this thread.
									AdjustEvent event = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
									event.addCallbackParameter("userid",Server.getNewUserId());
									Adjust.trackEvent(event);
								}
								catch(Exception e) {}
							}
						}.start();
						
						// Sends the Google Analytics and AppsFlyer registration events on the UI
						// thread, using Server.getNewUserId and the chosen sex.
						updateAnalytics();
						
						
						// Marks this device as having a signed-up user and zeroes six per-user
						// activity counters, so counts left by an earlier account on the device do
						// not carry over.
						SharedPreferences settings = getSharedPreferences("fubar_mobile_prefs", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("signedUpUser", 1);
						editor.putInt("usersLiked", 0);
						editor.putInt("usersRated", 0);
						editor.putInt("usersPoked", 0);
						editor.putInt("drinksSent", 0);
						editor.putInt("photoUploaded", 0);
						editor.putInt("profileUpdated", 0);
						editor.commit();
						
						
						
						// Starts a second worker that syncs the new session. That worker's "Login
						// After Signup" message reaches the next branch, which opens the home
						// screen.
						loginAfterSignup();
				}
				else
				{
					// Server reported that the account was not created. The failure is only
					// reported to analytics, and no dialog is shown.
					try 
					{
						tracker = FubarMainActivity.getGaTracker();
						tracker.send(new HitBuilders.EventBuilder()
								 .setCategory("SignupTrack")
								 .setAction("ServerError")
								 .setLabel(messageString)
								 .build());
					} 
					catch(Exception e) {}
				}
			}
			else if(messageString.equals("Login After Signup"))
			{
				// Closes the spinner opened by loginAfterSignup before moving on. A dismiss that
				// fails because the window is gone is ignored.
				try
				{
					progressDialog.dismiss();
				}
				catch(Exception e)
				{
					
				}
				showFeaturesHome();
				
				
			}
			else if(messageString.length()>0 && !messageString.equals("Logged In") && !messageString.equals("Account Created") && !messageString.equals("Login After Signup"))
			{
				try
				{
					progressDialog.dismiss();
				}
				catch(Exception e)
				{
					
				}
				// Any other non-empty string is server or generic error text: show it with the
				// string-based showDialog and track it with the email last entered. An empty
				// string only closes the spinner in the final else.
				showDialog(messageString);
				
				
				new Thread()
				{
					public void run()
					{
						try {
							Requests.track("LoginError - " + messageString + " - " + emailAddress);
							} catch(Exception e) {}
					}
				}.start();
			}
			else
			{
				// Reached only when the posted string is empty. No dialog is shown, and this only
				// makes sure the spinner is gone.
				try
				{
					progressDialog.dismiss();
				}
				catch(Exception e)
				{
					
				}
			}
			// Refreshes the field after every message. The value is not read anywhere in this
			// class.
			loginButton = (Button)findViewById(R.id.loginButton);
		}
    };
    
    /**
     * Sets up the whole screen, in order. It starts the signup-settings request and initialises
     * Adjust, then reads saved state and fills in the email. Next it wires the buttons and the
     * Enter key, restyles the two main buttons according to whether an email is known, and finally
     * builds the tabs. findViewById calls depend on setContentView coming before them.
     */
    public void onCreate(Bundle savedInstanceState)
	{ 
    	super.onCreate(savedInstanceState);
		
    	// Stored before anything else so getInstace() works for code called during the rest of
    	// setup.
    	ins = this;
    	
		// From API 9 on, the thread policy is replaced with one that permits everything. Disk or
		// network work done on the UI thread, such as the synchronous Requests.sync in onResume,
		// is then not flagged by StrictMode.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}
		
		setContentView(R.layout.new_login);
		
		// Fetches sign-up settings in the background early, so they may be ready before the user
		// taps sign up. Failures are ignored, and openSignup repeats the request.
		new Thread()
		{
			public void run()
			{
				try
				{
					Requests.signupSettings();
				}
				catch(Exception e) {}
			}
		}.start();
		
		// Adjust is configured for the production environment. Every listener below only writes to
		// the debug log, except the deeplink callback.
		String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
			@Override
			public void onAttributionChanged(AdjustAttribution attribution) {
				Log.d("example", "Attribution callback called!");
				Log.d("example", "Attribution: " + attribution.toString());
        }
    });
        
     // Set event success tracking delegate.
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
			@Override
			public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
				Log.d("example", "Event success callback called!");
				Log.d("example", "Event success data: " + eventSuccessResponseData.toString());
        }
    });
        
     // Set event failure tracking delegate.
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
			@Override
			public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
				Log.d("example", "Event failure callback called!");
				Log.d("example", "Event failure data: " + eventFailureResponseData.toString());
        }
    });
        
     // Set session success tracking delegate.
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
			@Override
			public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
				Log.d("example", "Session success callback called!");
				Log.d("example", "Session success data: " + sessionSuccessResponseData.toString());
        }
    });
        
     // Set session failure tracking delegate.
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
			@Override
			public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
				Log.d("example", "Session failure callback called!");
				Log.d("example", "Session failure data: " + sessionFailureResponseData.toString());
        }
    });
        
        // Set deeplink response callback.
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
			@Override
			public boolean launchReceivedDeeplink(Uri deeplink) {
				Log.d("example", "Deferred deep link callback called!");
				Log.d("example", "Deep link URL: " + deeplink);
				// Returning true tells Adjust to open the deferred deep link itself after logging
				// it.
				return true;
        }
    });
    
        // Lets the SDK keep sending tracking while the app is in the background. It also turns on
        // preinstall attribution, and Adjust.onCreate then starts the SDK with this config.
        config.setSendInBackground(true);
        config.setPreinstallTrackingEnabled(true);
        Adjust.onCreate(config);
        
        // The shared Google Analytics tracker may be null or unavailable. Every later tracker.send
        // is wrapped in try/catch for that reason.
        try
		{
			tracker = FubarMainActivity.getGaTracker();
			
		} 
		catch(Exception e) {}
        
        // All of this screen's persisted state lives in the "fubar_mobile_prefs" preferences file
        // (mode 0, private). This local emailAddress shadows the field and only controls
        // pre-filling and layout.
        SharedPreferences settings = getSharedPreferences("fubar_mobile_prefs", 0);
        String emailAddress = settings.getString("login_email", "");
		firstTimeUser = settings.getInt("first_time_user", 0);
		trackingPopup = settings.getInt("tracking_popup",0);
		linkId = settings.getString("linkId", "organic");
		
		// s holds a second source of email, the emailId preference. It is used only when no
		// login_email was saved, and it also feeds the join button's "existing account" prompt
		// through prepopulatedEmail.
		String s = "";
		
		try
		{
			s = settings.getString("emailId","");
			
			Log.i("LoginActivity", "LoginActivity - " + s);
		}
		catch(Exception exception)
		{
			s = "";
		}
		
		
		// Pre-fill from emailId only when login_email is empty and the stored value passes the
		// platform EMAIL_ADDRESS pattern. An invalid emailId is still passed to the join button as
		// prepopulatedEmail.
		if(emailAddress.length()==0 && s.length()>0 && (android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches()==true))
		{
			final String emailId = s;
			
			emailAddress = s;
			
			new Thread()
			{
				public void run()
				{
					try {
							Requests.track("Login Screen - Email Prepopulated " + emailId);
						} catch(Exception e) {}
				}
			}.start();
		}
		
		emailField = (EditText)findViewById(R.id.emailAddress);
		emailField.setText(emailAddress);
		
		passwordField = (EditText)findViewById(R.id.password);
		
		// With a known email, focus goes to the password and the keyboard is requested. Otherwise
		// the window starts with the keyboard hidden so the tab layout is visible.
		if(emailAddress.length()>0)
		{
			passwordField.requestFocus();
			EditText passwordEditText = (EditText) findViewById(R.id.password);
		    passwordEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(findViewById(R.id.password), InputMethodManager.SHOW_IMPLICIT);
		}
		else
		{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		
		// A hardware or IME Enter on the password field starts login on key-down only, and
		// returning true consumes it so the key-up does not start a second attempt. Other keys
		// return false and reach the field normally.
		passwordField.setOnKeyListener(new OnKeyListener()
		{
		    public boolean onKey(View v, int keyCode, KeyEvent event)
		    {
		    	if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
		    	{
		    	    login();
		    	    return true;
		    	}
		    	
		    	return false;
		    }
		});
		
		// Both times stay 0 when the package lookup fails, and then the "New app install" labels
		// are never chosen.
		long installed = 0;
		long updated = 0;
		try
		{
			installed = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
			updated = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;    
		}
		catch(Exception e) {}
		
		final String loginViewStr;
		// A fresh install is one whose first install time equals its last update time, with no
		// recorded login. For example, installed = updated = 1700 ms-epoch values and
		// first_time_user 0 gives "Login Screen Loaded - New app install". After any app update,
		// the two times differ.
		if(installed!=0 && installed==updated && firstTimeUser==0)
		{
			loginViewStr = "Login Screen Loaded - New app install";
		}
		else
		{
			loginViewStr = "Login Screen Loaded";
		}
		
		
		new Thread()
		{
			public void run()
			{
				try {
						Requests.track(loginViewStr);
					} catch(Exception e) {}
			}
		}.start();
		
		
		
		// ButtonOnTouch supplies the touch feedback, and the click listener does the work.
		Button loginButton = (Button)findViewById(R.id.loginButton);
		loginButton.setOnTouchListener(new ButtonOnTouch(loginButton));
		
		// Copied into finals so the click listeners below can reuse the install times read once in
		// onCreate.
		final long installedAt = installed;
		final long updatedAt = updated;
		loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Debounce: a second tap within 1000 ms of the last accepted tap is dropped. For
                // example, taps at 5000 and 5600 ms run once, and a tap at 6100 ms runs again.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
				SharedPreferences settings = getSharedPreferences("fubar_mobile_prefs", 0);
				// Re-read at tap time because a login or sign-up that has finished meanwhile may
				// have set the flag to 1.
				firstTimeUser = settings.getInt("first_time_user", 0);
				final String loginTapped;
				if(installedAt!=0 && installedAt==updatedAt && firstTimeUser==0)
				{
					loginTapped = "TapLogin - New app install";
				}
				else
				{
					loginTapped = "TapLogin";
				}
				try
				{
					// Spaces are stripped before the address is used as the analytics label.
					// login() strips them again from the field on its own.
					LoginActivity.this.emailAddress = ((EditText)findViewById(R.id.emailAddress)).getText().toString().replace(" ","");
					tracker.send(new HitBuilders.EventBuilder()
					 .setCategory("SignupTrack")
					 .setAction(loginTapped)
					 .setLabel(LoginActivity.this.emailAddress)
					 .build());
				}
				catch(Exception e) {}
				// login() validates and may stop at a dialog. The tap is tracked whichever way it
				// goes.
				login();
				
				new Thread()
				{
					public void run()
					{
						try {
							Requests.track(loginTapped);
							} catch(Exception e) {}
					}
				}.start();
		     
                
            }
        });
		
		Button joinButton = (Button)findViewById(R.id.joinButton);
		joinButton.setOnTouchListener(new ButtonOnTouch(joinButton));
		// Captured so the join button can tell whether an emailId preference existed.
		final String prepopulatedEmail = s;
		joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
					SharedPreferences settings = getSharedPreferences("fubar_mobile_prefs", 0);
					firstTimeUser = settings.getInt("first_time_user", 0);
					final String tapSignup;
					if(installedAt!=0 && installedAt==updatedAt && firstTimeUser==0)
					{
						tapSignup = "TapSignup - New app install";
					}
					else
					{
						tapSignup = "TapSignup";
					}
					String analyticsString = tapSignup;
					if(prepopulatedEmail.length()>0)
				    {
					    analyticsString = tapSignup + " - Email Prepopulated " + prepopulatedEmail;
				    }
					
					try
					{
						tracker.send(new HitBuilders.EventBuilder()
				         .setCategory("SignupTrack")
				         .setAction("TapSignUp")
				         .setLabel(analyticsString)
				         .build());
					}
					catch(Exception e) {}
					
					final String finalAnalyticsString = analyticsString;
					new Thread()
					{
						public void run()
						{
							try {
									Requests.track(finalAnalyticsString);
								} catch(Exception e) {}
						}
					}.start();
					
					
					// A known email suggests an existing account, so the user is first asked
					// whether to log in. Without one, the signup screen opens directly.
					if(prepopulatedEmail.length()>0)
					{
						showAccountCreated(prepopulatedEmail);
					}
					else
					{
						openSignup();
					}
				}
		});
		
		// Three text views show HTML links. LinkMovementMethod makes the anchors tappable, and
		// setText with Html.fromHtml turns the markup into clickable spans.
		TextView textView= (TextView)findViewById(R.id.terms);
		TextView textView1= (TextView)findViewById(R.id.privacy);
		TextView textView2= (TextView)findViewById(R.id.privacy1);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView1.setMovementMethod(LinkMovementMethod.getInstance());
		textView2.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(Html.fromHtml("By joining you agree to our <a href=https://nitelife.example/mobile/tos.php>Terms and Conditions</a>"));
		textView1.setText(Html.fromHtml("Never spammed, never sold. <a href=https://nitelife.example/mobile/privacy.php>Privacy Policy</a>"));
		textView2.setText(Html.fromHtml("Accept <a href=https://nitelife.example/mobile/privacy.php>Privacy Policy</a>"));

		
		// The layout params are edited in place and set back on each button. A known email
		// promotes the login button, and otherwise the join button gets the emphasis.
		LayoutParams joinParams = ((Button)findViewById(R.id.joinButton)).getLayoutParams();
		LayoutParams loginParams = ((Button)findViewById(R.id.loginButton)).getLayoutParams();
		
		// Sizes are given in dp and converted to pixels by density. For example, at density 2.0,
		// 150 dp gives a 300 px width and 40 dp a height of 80 px.
		if(emailAddress.length()>0)
		{
			joinParams.width = (int) (getResources().getDisplayMetrics().density * 150.0f);
		    joinParams.height = (int) (getResources().getDisplayMetrics().density * 40.0f);
		    
		    loginParams.width = (int) (getResources().getDisplayMetrics().density * 200.0f);
		    loginParams.height = (int) (getResources().getDisplayMetrics().density * 40.0f);
		    
		    ((Button)findViewById(R.id.joinButton)).setBackgroundResource(R.drawable.btn_login);
		    ((Button)findViewById(R.id.joinButton)).setTextColor(Color.BLACK);
		    ((Button)findViewById(R.id.joinButton)).setTypeface(null, Typeface.NORMAL);
		    ((Button)findViewById(R.id.joinButton)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		    ((Button)findViewById(R.id.joinButton)).setLayoutParams(joinParams);
		    
		    ((Button)findViewById(R.id.loginButton)).setBackgroundResource(R.drawable.btn_join);
		    ((Button)findViewById(R.id.loginButton)).setTextColor(Color.WHITE);
		    ((Button)findViewById(R.id.loginButton)).setTypeface(null, Typeface.BOLD);
		    ((Button)findViewById(R.id.loginButton)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		    ((Button)findViewById(R.id.loginButton)).setLayoutParams(loginParams);
		}
		else
		{
			// No saved email: the join button is the large one (200 dp wide, bold, 20 sp). Login
			// stays 150 dp at 16 sp, with the same background drawable.
			joinParams.width = (int) (getResources().getDisplayMetrics().density * 200.0f);
		    joinParams.height = (int) (getResources().getDisplayMetrics().density * 40.0f);
		    
		    loginParams.width = (int) (getResources().getDisplayMetrics().density * 150.0f);
		    loginParams.height = (int) (getResources().getDisplayMetrics().density * 40.0f);
		    
		    ((Button)findViewById(R.id.joinButton)).setBackgroundResource(R.drawable.btn_join);
		    ((Button)findViewById(R.id.joinButton)).setTextColor(Color.WHITE);
		    ((Button)findViewById(R.id.joinButton)).setTypeface(null, Typeface.BOLD);
		    ((Button)findViewById(R.id.joinButton)).setLayoutParams(joinParams);
		    ((Button)findViewById(R.id.joinButton)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		    
		    ((Button)findViewById(R.id.loginButton)).setBackgroundResource(R.drawable.btn_join);
		    ((Button)findViewById(R.id.loginButton)).setTextColor(Color.WHITE);
		    ((Button)findViewById(R.id.loginButton)).setTypeface(null, Typeface.BOLD);
		    ((Button)findViewById(R.id.loginButton)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		    ((Button)findViewById(R.id.loginButton)).setLayoutParams(loginParams);
		}
		
		
		((Button)findViewById(R.id.forgotButton)).setOnClickListener(new View.OnClickListener() {
            // Opens the password-reset screen with the email exactly as typed, spaces included.
            // SINGLE_TOP reuses that screen if it is already on top of the stack.
            @Override
            public void onClick(final View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
				new Thread()
				{
					public void run()
					{
						try {
								Requests.track("Tap Forgot Password");
							} catch(Exception e) {}
					}
				}.start();
				Intent newIntent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
				newIntent.putExtra("email", ((EditText)findViewById(R.id.emailAddress)).getText().toString());
				newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(newIntent);
            }
        });

    	// The create-account button sends a GA "Join" event and a "TapJoin" track, then runs
    	// validateAccount. That method decides whether to prompt for missing input or to continue
    	// toward the captcha and account creation.
    	Button newCreateAccountButton = (Button)findViewById(R.id.createAccount);
		newCreateAccountButton.setOnTouchListener(new ButtonOnTouch(newCreateAccountButton));
		newCreateAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
				try
				{
					tracker = FubarMainActivity.getGaTracker();
					tracker.send(new HitBuilders.EventBuilder()
					.setCategory("SignupTrack")
					.setAction("Join")
					.setLabel("Join")
					.build());
				} 
				catch(Exception e) {}
				new Thread()
				{
					public void run()
					{
						try {
								Requests.track("TapJoin");
							} catch(Exception e) {}
					}
				}.start();
							
				validateAccount();
            }
        });
        
        // The two gender buttons act as a radio pair. Each click swaps both backgrounds so exactly
        // one looks selected, and sets sex to "M" or "F", which validateAccount checks and
        // createAccount sends.
        final Button maleBtn = (Button)findViewById(R.id.maleBtn);
        final Button femaleBtn = (Button)findViewById(R.id.femaleBtn);
        maleBtn.setOnTouchListener(new ButtonOnTouch(maleBtn));
        
        maleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
				// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, applied to the window of the
				// nickname field.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.nickname)).getApplicationWindowToken(), 2);
		        
		        // setBackground exists only from API 16. Older devices use the deprecated
		        // setBackgroundDrawable for the same effect.
		        if(Build.VERSION.SDK_INT < 16) {
			        maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_male_selected));
			        femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_female));
		        }
		        else {
			        maleBtn.setBackground(getResources().getDrawable(R.drawable.btn_male_selected));
			        femaleBtn.setBackground(getResources().getDrawable(R.drawable.btn_female));
			    }
		        
		        sex = "M";
				
				new Thread()
				{
					public void run()
					{
						try {
								Requests.track("Signup - Male selected");
							} catch(Exception e) {}
					}
				}.start();
		        
            }
        });
        
        femaleBtn.setOnTouchListener(new ButtonOnTouch(femaleBtn));
        
        // Mirrors the male handler with the selection reversed. This listener has no debounce
        // check and does not update mLastClickTime.
        femaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.nickname)).getApplicationWindowToken(), 2);
		        
		        if(Build.VERSION.SDK_INT < 16) {
			        maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_male));
			        femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_female_selected));
		        }
		        else {
			        maleBtn.setBackground(getResources().getDrawable(R.drawable.btn_male));
			        femaleBtn.setBackground(getResources().getDrawable(R.drawable.btn_female_selected));
			    }
		        
		        sex = "F";
		        
		        new Thread()
				{
					public void run()
					{
						try {
								Requests.track("Signup - Female selected");
							} catch(Exception e) {}
					}
				}.start();
				
            }
        });
		
		// A TabHost found by id rather than hosted by a TabActivity needs setup() before tabs are
		// added. Tabs are created only when the widget has none, and the first tab ("LOG IN") is
		// selected before the change listener is attached, so that initial selection is not
		// tracked.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		
		if (mTabHost.getTabWidget().getTabCount() == 0)
		{
		        createTabs();
		}
		
		//Make the default selected tab as log in
		mTabHost.setCurrentTab(0);
		
		//Attach a listener for tab change
		mTabHost.setOnTabChangedListener(this);
		
		
	}
	
	
	/**
	 * tabId is the tag given in createTabs, so events read "Login Screen Tab - LOG IN" or "Login
	 * Screen Tab - SIGN UP".
	 */
	@Override
	public void onTabChanged(String tabId) 
	{
		final String trackingVar = tabId;
		new Thread()
		{
			public void run()
			{
				try {
						Requests.track("Login Screen Tab - " + trackingVar);
					} catch(Exception e) {}
			}
		}.start();
		
	}
	
	/**
	 * Adds one tab per entry of tabs, using each entry as both tag and label. Each tab's content
	 * is an existing layout from the content view rather than a new view. It then shrinks each tab
	 * header and styles its title.
	 */
	public void createTabs()
    {
            mTabHost = (TabHost) findViewById(android.R.id.tabhost);

            for(int i = 0; i < tabs.length; i++)
            {
                  // Copied per iteration so each factory captures its own index. Index 0 shows the
                  // profileSettings layout, and every later index shows profileSettings11.
                  int tabIndex = i;
                  TabSpec tab = mTabHost.newTabSpec(tabs[i])
                  .setIndicator(tabs[i])
                  .setContent(new TabContentFactory()
                  {
                      @Override
                      public View createTabContent(String tag)
                      {
                    	  if(tabIndex==0)
                    	  {
                    		  return (LinearLayout)findViewById(R.id.profileSettings);
                    	  }
                    	  else
                    	  {
                    		  return (LinearLayout)findViewById(R.id.profileSettings11);
                    	  }
                      }
                  });

                  mTabHost.addTab(tab);
            }
            
            // Styles the header views only after all tabs exist. A null child view is skipped.
            final int tabCount = mTabHost.getTabWidget().getTabCount();
            for(int i=0;i<tabCount;i++)
            {
            	final View view = mTabHost.getTabWidget().getChildTabViewAt(i);
            	if(view!=null)
            	{
            		final ViewGroup.LayoutParams params = view.getLayoutParams();
            		// The header's layout height is scaled by 0.66 and truncated. For example, 90
            		// px becomes 59 px.
            		params.height = (int) (params.height *  0.66);
            		View tabTitle = view.findViewById(android.R.id.title);
            		if(tabTitle instanceof TextView) {
            	        TextView textView = (TextView)tabTitle;
            	        
            	        textView.setGravity(Gravity.CENTER);
            	        textView.setSingleLine(false);
            	        textView.setTypeface(null, Typeface.BOLD);
            	        
            	        // The title fills the header's height and wraps its text width, so the
            	        // centred, bold, multi-line label sits in the middle of the smaller tab.
            	        tabTitle.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            	        tabTitle.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            	    }
            	    
            	   }
            	}
            
    }
	
	/**
	 * Runs every time the screen returns. It configures Server with the preferences and the
	 * device's ANDROID_ID and stores the app version. If an access token is stored, it syncs
	 * synchronously on the UI thread and, on success, leaves for the home screen before the
	 * keyboard handling below.
	 */
	protected void onResume()
	{
		super.onResume();

		try
		{
			SharedPreferences settings = getSharedPreferences("fubar_mobile_prefs", 0);
			Server.setup(settings, Secure.getString(getContentResolver(),
                    Secure.ANDROID_ID));
			
			PackageInfo pInfo;
			
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			Server.setAppVersion(pInfo.versionName);
		}
		catch(Exception e)
		{
			// On setup failure, builds a one-line diagnostic: the stack trace with newlines turned
			// into commas, then the user id and the recorded requests, newest first, because the
			// loop walks the list from its last index down to 0.
			String s = (Log.getStackTraceString(e) + " " + e.toString()).replaceAll("\n", ",");
			
			String s1 = " | Requests - " + Server.getUser().id + " - ";
			for(int i=Server.getAllRequests().size()-1;i>=0;i--)
			{
				s1 = s1 + " " + Server.getAllRequests().get(i) + " | ";
			}
			Log.i("StackTrace", "StackTrace - " + s + s1);

			try
			{
				tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Login")
				.setAction("onResume")
				.setLabel(s + s1)
				.build());
			}
			catch(Exception ex) {}
		}
		
		// An empty token means no stored session, so the screen simply stays for manual login.
		if(Server.getAccessToken().length() > 0)
		{
			try
			{
				// Only true leaves the screen. A false result falls through to the email and
				// keyboard handling below without any message.
				boolean loggedIn = Requests.sync();
				if(loggedIn==true)
				{
					showFeaturesHome();
					return;
				}
			}
			catch(ErrorException errorEx)
			{
				Log.d("syncException", "Login " + errorEx.toString());
				System.out.println(errorEx.response.html);
				// Server-side error: its HTML text is shown through managed dialog 20.
				// onPrepareDialog refreshes that text each time the dialog is shown.
				this.messageString = errorEx.response.html;
				showDialog(20);
			}
			catch(Exception e)
			{
				// Unexpected failure: reported to Firebase Crash. The user sees only the localized
				// something_wrong message, which replaces the exception text assigned just before.
				FirebaseCrash.report(e);
				Log.d("syncException", "Login " + e.toString());
				this.messageString = e.toString();
				this.messageString = getString(R.string.something_wrong);
				
				FlurryAgent.logEvent("LoginresumeError");
				
				try
				{
					String s = (Log.getStackTraceString(e) + " " + e.toString()).replaceAll("\n", ",");
					
					String s1 = " | Requests - " + Server.getUser().id + " - " + Server.getAppVersion() + " - ";
					for(int i=Server.getAllRequests().size()-1;i>=0;i--)
					{
						s1 = s1 + " " + Server.getAllRequests().get(i) + " | ";
					}
					
					Log.i("StackTrace", "StackTrace - " + s + s1);
					
					try
					{
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("Login")
								.setAction("onResume")
								.setLabel(s + s1)
								.build());
					}
					catch(Exception ex) {}
				}
				catch (Exception e1) {
					Log.i("LoginActivity", "Login Error Tracking exception");
				}
			}
		}
		// Re-reads login_email because login() may have saved a new address. Focus and keyboard
		// are handled the same way as in onCreate.
		SharedPreferences settings = getSharedPreferences("fubar_mobile_prefs", 0);
	    String emailAddress = settings.getString("login_email", "");
	    
	    if(emailAddress.length()>0)
		{
			passwordField.requestFocus();
			EditText passwordEditText = (EditText) findViewById(R.id.password);
		    passwordEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(findViewById(R.id.password), InputMethodManager.SHOW_IMPLICIT);
		}
		else
		{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		
	}
	
	/**
	 * Same stored-token sync as in onResume, but with a "Logging in..." spinner, and it runs on
	 * the calling thread. On success it goes straight to showFeaturesHome. A false sync result
	 * leaves the spinner open and shows nothing.
	 */
	protected void loginAfterSignupOld()
	{	
		if(Server.getAccessToken().length() > 0)
		{
			progressDialog = ProgressDialog.show(this, "", "Logging in...");
			try
			{
				boolean loggedIn = Requests.sync();
				if(loggedIn==true)
				{
					showFeaturesHome();
					return;
				}
			}
			catch(ErrorException errorEx)
			{
				Log.d("syncException", "Login " + errorEx.toString());
				System.out.println(errorEx.response.html);
				this.messageString = errorEx.response.html;
				showDialog(20);
				try
				{
					progressDialog.dismiss();	
				}
				catch(IllegalArgumentException illegalArgumentException)
				{
					
				}
			}
			catch(Exception e)
			{
				FirebaseCrash.report(e);
				Log.d("syncException", "Login " + e.toString());
				this.messageString = e.toString();
				this.messageString = getString(R.string.something_wrong);
				
				FlurryAgent.logEvent("LoginresumeError");
				
				try
				{
					String s = (Log.getStackTraceString(e) + " " + e.toString()).replaceAll("\n", ",");
					
					String s1 = " | Requests - " + Server.getUser().id + " - " + Server.getAppVersion() + " - ";
					for(int i=Server.getAllRequests().size()-1;i>=0;i--)
					{
						s1 = s1 + " " + Server.getAllRequests().get(i) + " | ";
					}
					
					Log.i("StackTrace", "StackTrace - " + s + s1);

					try
					{
						tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Login")
						.setAction("createAccount")
						.setLabel(s + s1)
						.build());
					}
					catch(Exception ex) {}
				}
				catch(Exception e1)
				{
					Log.i("LoginActivity", "Login Error Tracking exception");
				}
			}
		}
	}
	
	/**
	 * Validates the fields on the UI thread, then logs in on a worker. Order of checks: email
	 * format (dialog 0), then password length (dialog 2), then keyboard hiding, tracking and the
	 * request. Each check that fails tracks its own label and returns before any request.
	 */
	public void login()
	{
		emailAddress = ((EditText)findViewById(R.id.emailAddress)).getText().toString().replace(" ","");
		password = ((EditText)findViewById(R.id.password)).getText().toString();

		String validateEmail = kEmailPattern.matcher(emailAddress).matches() ? "yes" : "no";
		if(!validateEmail.equals("yes"))
		{
			showDialog(0);
			
			final String emailErrorStr;
			
			// An empty field and a malformed address share dialog 0 but are tracked differently.
			// Only the malformed case includes the address.
			if(emailAddress.length()==0)
			{
				emailErrorStr = "LoginError - Email missing";
			}
			else
			{
				emailErrorStr = "LoginError - Invalid Email - " + emailAddress;
			}
			
			
			new Thread()
			{
				public void run()
				{
					try {
						Requests.track(emailErrorStr);
						} catch(Exception e) {}
				}
			}.start();
			
			return;
		}
		// Passwords under 5 characters are rejected locally: "abcd" shows dialog 2 and never
		// reaches the server. The password is not trimmed.
		if(password.length() < 5)
		{
			showDialog(2);
			
			final String pwdErrorStr;
			
			if(password.length()==0)
			{
				pwdErrorStr = "LoginError - Password missing - " + emailAddress;
			}
			else
			{
				pwdErrorStr = "LoginError - Password less than 5 characters - " + emailAddress;
			}
			
			new Thread()
			{
				public void run()
				{
					try {
						Requests.track(pwdErrorStr);
						} catch(Exception e) {}
				}
			}.start();
			
			return;
		}
		
		// Hides the keyboard from both fields so it does not cover the spinner or the next screen.
		// Failures here are ignored.
		try
		{
			getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.emailAddress)).getApplicationWindowToken(), 2);
			imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.password)).getApplicationWindowToken(), 2);
		}
		catch(Exception e) {}
		new Thread()
		{
			public void run()
			{
				try {
					Requests.track("Logging In - " + emailAddress);
					} catch(Exception e) {}
			}
		}.start();
		
		// Cancelable, so the user can close the spinner with Back while the worker keeps running.
		progressDialog = ProgressDialog.show(this, "", "Logging in...");
		progressDialog.setCancelable(true);
		new Thread()
		{
			public void run()
			{
				try
				{
					SharedPreferences settings = getSharedPreferences("fubar_mobile_prefs", 0);
					SharedPreferences.Editor editor = settings.edit();
					// The email is saved before the request, so it pre-fills the screen next time
					// even if this login fails.
					editor.putString("login_email", emailAddress);
					editor.commit();
					// Returns normally on success and throws ErrorException with a server response
					// on a rejected login. Any other exception means an unexpected failure.
					Requests.login(emailAddress, password);
				}
				catch(ErrorException errorEx)
				{
					System.out.println(errorEx.response.html);
					// Server errors go through the shared field into the message. handler then
					// shows the text and tracks it as a LoginError.
					LoginActivity.this.messageString = errorEx.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try
					{
						progressDialog.dismiss();	
					}
					catch(IllegalArgumentException illegalArgumentException)
					{
						
						
					}
					return;
				}

				catch(Exception e)
				{
					// Unexpected failure: reported to Firebase and Flurry and logged with the
					// request history, then the screen restarts. finish() is followed by
					// startActivity with the same intent, which clears the fields apart from the
					// saved email.
					FirebaseCrash.report(e);
					Log.d("LoginException", e.toString());
					LoginActivity.this.messageString = e.toString();
					LoginActivity.this.messageString = getString(R.string.something_wrong);
					
					FlurryAgent.logEvent("LoginError");
					
					try
					{
						String s = (Log.getStackTraceString(e) + " " + e.toString()).replaceAll("\n", ",");
						
						String s1 = " | Requests - " + Server.getUser().id + " - " + Server.getAppVersion() + " - ";
						for(int i=Server.getAllRequests().size()-1;i>=0;i--)
						{
							s1 = s1 + " " + Server.getAllRequests().get(i) + " | ";
						}
						
						Log.i("StackTrace", "StackTrace - " + s + s1);

						try
						{
							tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Login")
							.setAction("login")
							.setLabel(s + s1)
							.build());
						}
						catch(Exception ex) {}
					}
					catch(Exception e1)
					{
						Log.i("LoginActivity", "Login Error Tracking exception");
					}
					
					try
					{
						progressDialog.dismiss();	
					}
					catch(IllegalArgumentException illegalArgumentException)
					{
						
					}
					
					Intent intent=getIntent();
					finish();
					startActivity(intent);
					return;
				}
				
				// loggedIn here is the "Logged In" field, which routes handler to
				// showFeaturesHome. The worker still tries to dismiss the spinner, and if the
				// dismiss fails it is ignored.
				Message msg = handler.obtainMessage(1, loggedIn);
				handler.sendMessage(msg);
				try
				{
					progressDialog.dismiss();	
				}
				catch(IllegalArgumentException illegalArgumentException)
				{
					
				}
			}
		}.start();
	}
	
	/**
	 * Shown by the join button when an emailId preference exists. The negative button continues to
	 * sign-up and tracks it with the email. The positive button keeps the user here with focus on
	 * the password.
	 */
	public void showAccountCreated(final String prepopEmail)
	{
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this,R.style.MyAlertDialogStyle);
		builder.setTitle("Existing Account?");
		builder.setMessage("Looks like you already have an account created. Please login");
		builder.setNegativeButton("Signup", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				new Thread()
				{
					public void run()
					{
						try {
								Requests.track("Login Screen - Signup Proceed - Email Prepopulated " + prepopEmail);
							} catch(Exception e) {}
					}
				}.start();
				openSignup();
			}
				    
		});
	    
	    builder.setPositiveButton("Login", new DialogInterface.OnClickListener()
	    {
		    public void onClick(DialogInterface dialog, int id)
		    {
		    	new Thread()
	    	    {
		    	    public void run()
		    	    {
		    	    	try {
		    			Requests.track("Login Screen - Login Returned - Email Prepopulated " + prepopEmail);
	    				} catch(Exception e) {}
		    	    }
		    	}.start();
		    	// This local shadows the password String field. It is the password EditText.
		    	EditText password = (EditText)findViewById(R.id.password);
				password.requestFocus();
		    }
		});

	    AlertDialog alertDialog = builder.create();
        // Showing Alert Message
        alertDialog.show();
    }
	
	/**
	 * Asks for consent to tracking. The choice is stored as allow_tracking 1 or 0, and
	 * tracking_popup is set to 1 right after show() whatever the answer, so the prompt counts as
	 * seen even if it is dismissed. None of the calls in this class check allow_tracking.
	 */
	public void showTrackingApproval()
	{
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this,R.style.MyAlertDialogStyle);
		builder.setTitle("Welcome to Nitelife");
		builder.setMessage("Nitelife collects data on user actions only for tracking purposes and to optimize the app performance.");
		builder.setPositiveButton("Allow", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
	        	SharedPreferences settings = getSharedPreferences("fubar_mobile_prefs", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("allow_tracking", 1);
				editor.commit();
	        	dialog.dismiss();
			}
		});
	    
	    builder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				SharedPreferences settings = getSharedPreferences("fubar_mobile_prefs", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("allow_tracking", 0);
				editor.commit();
				dialog.dismiss();
			}
		});

	    AlertDialog alertDialog = builder.create();
        // Showing Alert Message
        alertDialog.show();
        
        try
        {
        	SharedPreferences settings = getSharedPreferences("fubar_mobile_prefs", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("tracking_popup", 1);
			editor.commit();
        }
        catch(Exception e){}
        
		
	}
	
	/**
	 * Requires, in order, a screen name, then a chosen sex, then the privacy checkbox. The
	 * captcha, or account creation, starts only once all three are present. In the sex dialog,
	 * picking an answer checks the privacy checkbox before the captcha or account creation.
	 */
	public void validateAccount()
	{
		// The nickname is not trimmed, so a name of only spaces passes this emptiness check.
		String nickname = ((EditText)findViewById(R.id.nickname)).getText().toString();
		
		// Refreshed here because this runs from a click, long after onCreate. A null tracker only
		// makes the sends below fail inside their try blocks.
		tracker = FubarMainActivity.getGaTracker();
		if(nickname.length() == 0)
		{
			((EditText)findViewById(R.id.nickname)).requestFocus();
			showDialog("Please set your screen name");
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(findViewById(R.id.nickname), InputMethodManager.SHOW_IMPLICIT);
			
			try
			{
				tracker.send(new HitBuilders.EventBuilder()
				.setCategory("SignupTrack")
				.setAction("FailedValidation")
				.setLabel("Please set your screen name")
				.build());
			}
			catch(Exception e) {}
			
			new Thread()
			{
				public void run()
				{
					try {
							Requests.track("Signup Error - Screen Name missing");
						} catch(Exception e) {}
				}
			}.start();
			
		}
		else if(sex.equals(""))
		{
			// When no gender was picked, a dialog asks for it. Each answer sets sex, updates the
			// button backgrounds and then follows the same consent and captcha order as the final
			// branch.
			final Button maleBtn = (Button)findViewById(R.id.maleBtn);
	        final Button femaleBtn = (Button)findViewById(R.id.femaleBtn);
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this,R.style.MyAlertDialogStyle);
			// Cancelable: dismissing without an answer leaves sex empty, so the next tap on create
			// account asks again.
			builder.setTitle("Are you a male or female?")
	    	.setCancelable(true)
	        .setPositiveButton("Male", new DialogInterface.OnClickListener()
	        {

				public void onClick(DialogInterface dialog, int id)
				{  
					sex = "M";
					if(Build.VERSION.SDK_INT < 16) {
				        maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_male_selected));
				        femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_female));
			        }
			        else {
				        maleBtn.setBackground(getResources().getDrawable(R.drawable.btn_male_selected));
				        femaleBtn.setBackground(getResources().getDrawable(R.drawable.btn_female));
				    }
					// An unchecked consent box stops here with a message. A later tap on create
					// account then skips this dialog because sex is now set.
					if(((CheckBox)findViewById(R.id.privacyConsent)).isChecked()==false)
					{
						showDialog("Please accept our Privacy Policy!");
					}
					else if(Server.showCaptcha()==true)
					{
						showCaptcha();
					}
					else
					{
						showPrivacyPolicy();
					}
					new Thread()
					{
						public void run()
						{
							try {
									Requests.track("Signup - Male selected");
									} catch(Exception e) {}
						}
					}.start();
				}
			});
			builder.setNegativeButton("Female", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					sex = "F";
					if(Build.VERSION.SDK_INT < 16) {
				        maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_male));
				        femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_female_selected));
			        }
			        else {
				        maleBtn.setBackground(getResources().getDrawable(R.drawable.btn_male));
				        femaleBtn.setBackground(getResources().getDrawable(R.drawable.btn_female_selected));
				    }
					if(((CheckBox)findViewById(R.id.privacyConsent)).isChecked()==false)
					{
						showDialog("Please accept our Privacy Policy!");
					}
					else if(Server.showCaptcha()==true)
					{
						showCaptcha();
					}
					else
					{
						showPrivacyPolicy();
					}
					new Thread()
					{
						public void run()
						{
							try {
									Requests.track("Signup - Female selected");
									} catch(Exception e) {}
						}
					}.start();
					
				}
			});
			AlertDialog dlg;
			dlg = builder.create();
			try
			{
				// A failure to show the dialog is swallowed, and the analytics and tracking below
				// still record the missing gender.
				dlg.show();
			}
			catch(Exception e) {}
			
			try
			{
				tracker.send(new HitBuilders.EventBuilder()
				.setCategory("SignupTrack")
				.setAction("FailedValidation")
				.setLabel("Are you a male or female?")
				.build());
			}
			catch(Exception e) {}
			  
			new Thread()
			{
				public void run()
				{
					try {
							Requests.track("Signup Error - Gender missing");
						} catch(Exception e) {}
				}
			}.start();
			
		}
		else
        {
			// All earlier checks passed, so only consent remains. With consent,
			// Server.showCaptcha() decides whether the captcha comes before account creation.
			CheckBox checkBox = (CheckBox)findViewById(R.id.privacyConsent);
			if(checkBox.isChecked()==false)
			{
				showDialog("Please accept our Privacy Policy!");
				new Thread()
				{
					public void run()
					{
						try {
								Requests.track("Signup Error - Privacy Policy consent missing");
							} catch(Exception e) {}
					}
				}.start();
				
			}
			else
			{
				if(Server.showCaptcha()==true)
				{
					showCaptcha();
				}
				else
				{
					showPrivacyPolicy();
				}
			}
        }
	}
	
	/**
	 * Runs two threads. The first only tracks the attempt. The second gathers the referral ids and
	 * the AppsFlyer id, calls Requests.createAccount, and posts "Account Created", server error
	 * text or the generic message to handler. The spinner opened here is dismissed by the worker
	 * on every path.
	 */
	public void createAccount()
	{
		// Reads the nickname view from this background thread, for tracking only. The second
		// worker reads it again itself.
		new Thread()
		  {
		      public void run()
		      {
		    	  try {
		    		  userName = ((EditText)findViewById(R.id.nickname)).getText().toString();
			    	  Requests.track("Signup - Create Account - "+ userName + " " + sex);
					  } catch(Exception e) {}
		      }
		  }.start();
		progressDialog = ProgressDialog.show(this, "", "Creating Account...");
		new Thread()
		{
			public void run()   
			{
				try
				{
					userName = ((EditText)findViewById(R.id.nickname)).getText().toString();
					String userLinkId = "";
					String linkId = "";
					String appsFlyerId = "";
					try
					{
						// friendId and linkId come from Server's stored settings and default to
						// "". If the settings lookup throws, only userLinkId is reset, and both
						// are then "".
						userLinkId = Server.getSettings().getString("friendId","");
						linkId = Server.getSettings().getString("linkId", "");
					}
					catch(Exception e)
					{
						userLinkId = "";
					}
					try
					{
						// The AppsFlyer device id is optional. On failure an empty id is sent.
						AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
						appsFlyerId = appsFlyerLib.getAppsFlyerUID(getApplicationContext());
					}
					catch(Exception e)
					{
						
					}
					// Sends the nickname, the sex chosen earlier, the fixed value "1", both
					// referral ids and the AppsFlyer id. A thrown ErrorException means the server
					// refused the account.
					Requests.createAccount(userName, sex, "1",userLinkId,linkId,appsFlyerId);
				}
				catch(ErrorException errorEx)
				{
					// Server refusal: its HTML text goes to handler, which shows it in a dialog
					// and tracks it as a LoginError.
					System.out.println(errorEx.response.html);
					LoginActivity.this.messageString = errorEx.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try
					{
						progressDialog.dismiss();	
					}
					catch(IllegalArgumentException illegalArgumentException)
					{
						
						
					}
					return;
				}
				catch(Exception e)
				{
					// Unexpected failure: reported to Firebase, then the generic something_wrong
					// text is shown to the user through handler.
					FirebaseCrash.report(e);
					Log.d("SettingsException", e.toString());
					LoginActivity.this.messageString = e.toString();
					LoginActivity.this.messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try
					{
						progressDialog.dismiss();	
					}
					catch(IllegalArgumentException illegalArgumentException)
					{
						
					}
					return;
				}
				
				
				
				// Posting "Account Created" does not itself mean success. handler checks
				// Server.getIsAccountCreated() before continuing to loginAfterSignup.
				Message msg = handler.obtainMessage(1, accountCreated);
				handler.sendMessage(msg);
				try
				{
					progressDialog.dismiss();	
				}
				catch(IllegalArgumentException illegalArgumentException)
				{
					
				}
				
			}
		}.start();
	}
	
	/**
	 * Called from handler after a new account is confirmed. It syncs on a worker and posts "Login
	 * After Signup", which opens the home screen, or the error text. The result of sync is
	 * ignored, so any return without an exception counts as logged in.
	 */
	public void loginAfterSignup()
	{
		progressDialog = ProgressDialog.show(this, "", "Logging In...");
		new Thread()
		{
			public void run()
			{
				try
				{
					Requests.sync();
				}
				catch(ErrorException errorEx)
				{
					System.out.println(errorEx.response.html);
					LoginActivity.this.messageString = errorEx.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try
					{
						progressDialog.dismiss();	
					}
					catch(IllegalArgumentException illegalArgumentException)
					{
						
						
					}
					return;
				}
				catch(Exception e)
				{
					FirebaseCrash.report(e);
					Log.d("SettingsException", e.toString());
					LoginActivity.this.messageString = e.toString();
					LoginActivity.this.messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try
					{
						progressDialog.dismiss();	
					}
					catch(IllegalArgumentException illegalArgumentException)
					{
						
					}
					return;
				}
				
				Message msg = handler.obtainMessage(1, loginAfterSignup);
				handler.sendMessage(msg);
				try
				{
					progressDialog.dismiss();	
				}
				catch(IllegalArgumentException illegalArgumentException)
				{
					
				}
				
			}
		}.start();
	}
	
	/**
	 * Builds a text captcha dialog that stays open until the answer is right or the user closes
	 * it. The buttons' default listeners are replaced after show() because getButton returns the
	 * buttons only once the dialog is shown.
	 */
	private void showCaptcha()
    {
		// A 300 x 100 image of numbers and letters. Its expected text is captcha.answer.
		final Captcha captcha = new TextCaptcha(300, 100, 1, TextCaptcha.TextOptions.NUMBERS_AND_LETTERS);
		
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this,R.style.MyAlertDialogStyle);
		builder.setTitle("Are you Human?");
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(android.widget.LinearLayout.VERTICAL);
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(captcha.image);
		// Shown at twice the captcha size, 600 x 200 px, with a 5 px margin below it before the
		// input field.
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(captcha.width * 2, captcha.height * 2);
		imageParams.setMargins(0, 0, 0, 5);
		imageView.setLayoutParams(imageParams);
		final EditText input = new EditText(this);
		input.setHint("Enter the above text...");
		layout.addView(imageView);
		layout.addView(input);
		input.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		
		// Back and outside taps do not close it, so the only ways out are the two buttons.
		builder.setCancelable(false);
		builder.setView(layout);

		// Button handlers are replaced after show() so the dialog stays open on a wrong answer
		builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				

			}
		});
		builder.setNegativeButton("Verify", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});
		// The window's soft-input mode is set before show() so the keyboard opens with the dialog.
		final AlertDialog dialog = builder.create();
		
		Window window = dialog.getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
		// The positive button is labelled "Cancel", and its replacement listener only closes the
		// dialog, so sign-up stops here with no account created.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	dialog.dismiss();
            }
        });
		
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	final String captchaEntered = input.getText().toString();
            	// Exact, case-sensitive match against the generated answer. For example, answer
            	// "aB3" rejects "ab3".
            	if(captchaEntered.equals(captcha.answer))
				{
            		new Thread()
					{
						public void run()
						{
							try {
								Requests.track("Signup - Captcha Expected - " + captcha.answer + " Answered - " + captchaEntered);
								} catch(Exception e) {}
						}
					}.start();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), 2);
					// On a correct answer, showPrivacyPolicy starts account creation first, then
					// the dialog is closed.
					showPrivacyPolicy();
					dialog.dismiss();
				}
            	else
				{
            		new Thread()
					{
						public void run()
						{
							try {
									Requests.track("Signup Error - Captcha Expected - " + captcha.answer + " Answered - " + captchaEntered);
								} catch(Exception e) {}
						}
					}.start();
					
					
					// A wrong answer clears the input and changes its hint while the same captcha
					// image stays, so the user retries the same text.
					input.setText("");
					input.setHint("Incorrect! Try again...");
					input.requestFocus();
				}
				
            }
        });
    }
	
	/**
	 * Both sign-up routes, with and without the captcha, end here, and this goes straight to
	 * account creation.
	 */
	public void showPrivacyPolicy()
	{
		createAccount();
	}
	
	/**
	 * Sends the sign-up conversion events once an account exists. It does nothing when the GA
	 * tracker is null. Two GA events carry the new user id, and one AppsFlyer
	 * COMPLETE_REGISTRATION event carries the id, the referrer URL and the chosen sex.
	 */
	public void updateAnalytics()
	{
		tracker = FubarMainActivity.getGaTracker();
		if(tracker!=null)
		{
			String userId = "";
			try
			{
				userId = Server.getNewUserId();
			}
			catch(Exception e) {}
			// The "organic" default survives only if the settings lookup throws. A missing
			// userSource key yields "", which becomes the action of the SignupNew event.
			String userSource = "organic";
			try
			{
				userSource = Server.getSettings().getString("userSource","");
			}
			catch(Exception e) {}
			tracker.send(new HitBuilders.EventBuilder()
			 .setCategory("SignupTrack")
			 .setAction("AccountCreated")
			 .setLabel(userId)
			 .build());
			tracker.send(new HitBuilders.EventBuilder()
			 .setCategory("SignupNew")
			 .setAction(userSource)
			 .setLabel(userId)
			 .build());
			Log.d("AppsFlyerLib", "User Id - " + Server.getNewUserId() + " UserSource - " + Server.getReferrerUrl() + " Gender - " + sex);
			// af_param_1 carries the referrer URL and af_param_2 the sex, "M" or "F", set earlier
			// during sign-up.
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, Server.getNewUserId());
			eventValue.put("af_param_1", Server.getReferrerUrl());
			eventValue.put("af_param_2", sex);
			AppsFlyerLib.getInstance().logEvent(getApplicationContext(), AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
		}
	}
	
	/**
	 * Refreshes the sign-up settings in the background and opens the separate sign-up screen right
	 * away, without waiting for that request. SINGLE_TOP avoids stacking a second copy if it is
	 * already on top.
	 */
	public void openSignup()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					Requests.signupSettings();
				}
				catch(Exception e) {}
			}
		}.start();
		Intent newIntent = new Intent(LoginActivity.this, NewUserSignupActivity.class);
	    newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(newIntent);
	}
	
	/**
	 * Assigned each time handler processes a message. The dialog methods use local variables of
	 * the same name instead.
	 */
	Button loginButton;
	
	/**
	 * Builds the managed dialogs that showDialog(int) requests. Id 0 is the invalid-email alert, 1
	 * a login spinner, 2 the invalid-password alert, and 20 an alert holding messageString. Any
	 * other id returns null. The framework caches a dialog per id, so for later shows only
	 * onPrepareDialog runs.
	 */
	protected Dialog onCreateDialog(int i)
    { 
        Button loginButton = (Button)findViewById(R.id.loginButton);
    	
        // Cancels the dialog from the previous request so two managed dialogs are not left open
        // together.
        if(mDialog != null)
        {
            mDialog.cancel();
        }
        switch(i)
        {
        case 1:
            mDialog = ProgressDialog.show(this, "", "Logging In. Please wait...", true);
            return mDialog;

        case 0:
        	AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        	builder.setMessage(R.string.invalid_email)
        	       .setCancelable(true)
        	.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			dialog.cancel();
        		}
               });
	    	mDialog = builder.create();
            return mDialog;
            
        case 2:
        	AlertDialog.Builder passwdBuilder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        	passwdBuilder.setMessage(R.string.invalid_password)
        	       .setCancelable(true)
        	.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			dialog.cancel();
        		}
               });
	    	mDialog = passwdBuilder.create();
            return mDialog;
            
        // The message set here is only the first one. Later shows of the cached id 20 dialog get
        // fresh text in onPrepareDialog.
        case 20:
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        	builder2.setMessage(messageString)
        	       .setCancelable(true)
        	.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			dialog.cancel();
        		}
               });
	    	mDialog = builder2.create();
            
            return mDialog;
        }
        
        mDialog = null;
        return mDialog;
    }
    
    /**
     * Called before each show of a managed dialog. Id 20 gets the current messageString so a
     * cached dialog does not repeat an old error. Any other id only clears mDialog.
     */
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        Button loginButton = (Button)findViewById(R.id.loginButton);
    	
    	switch(id)
        {
        case 20:
        	((AlertDialog)dialog).setMessage(messageString);
        	break;
        default:
        	mDialog = null;
        }
    }
    
    /**
     * Subscribes this device to the "all" and "android" push topics, and to the user's own id
     * topic when a user exists; any failure there is ignored. It then opens MainActivity and
     * finishes this screen, so Back does not return to login.
     */
    private void showFeaturesHome()
    {
    	try
    	{
    		FirebaseMessaging.getInstance().subscribeToTopic("all");
    		FirebaseMessaging.getInstance().subscribeToTopic("android");
    		if(Server.getUser()!=null)
    		{
    			FirebaseMessaging.getInstance().subscribeToTopic(Server.getUser().id);
    		}
    	}
    	catch(Exception e) {}
    	
    	startActivity(new Intent(this, MainActivity.class));
		finish();
    }
	
	/**
	 * Plain alert for free-form text, used for validation messages and server errors. An empty
	 * message returns without showing anything. OK moves focus to the password field and requests
	 * the keyboard before closing.
	 */
	public void showDialog(String message)
	{
		if(message.length()==0){
			return;
		}
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				EditText passwordEditText = (EditText) findViewById(R.id.password);
			    passwordEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(findViewById(R.id.password), InputMethodManager.SHOW_IMPLICIT);
				dialog.cancel();

			}
		});

		AlertDialog alertDialog = builder.create();
		
		try
		{
			alertDialog.show();
		}
		catch(Exception e){}
	}
	
	/**
	 * Only delegates to the superclass. The system calls this only for configuration changes the
	 * manifest declares this activity handles.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart()
	{
		Log.i("LoginActivity", "LoginActivity onStart");
		super.onStart();
	}

	

	@Override
	protected void onStop()
	{
		Log.i("LoginActivity", "LoginActivity onStop");
		super.onStop();
	}
	
	/**
	 * Shows an update prompt. updateShown is stored in Server's settings as
	 * SystemClock.elapsedRealtime(), which is milliseconds since boot and resets at reboot, before
	 * the dialog appears. Both answers are tracked, and "Later" only closes the dialog.
	 */
	public void showNewUpdateAvailable()
	{
		SharedPreferences settings = Server.getSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("updateShown", SystemClock.elapsedRealtime());
		editor.commit();
		new Thread()
		{
			public void run()
			{
				try
				{
					Requests.track("Login Screen - App Update - Shown");
				}
				catch(Exception e) {}
			}
		}.start();
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("New App Version Available!");
        builder.setMessage("Please update your app so you can experience the latest and greatest features on Nitelife.");
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
               new Thread()
               {
                   public void run()
                   {
                       try
                       {
                           Requests.track("Login Screen - App Update - Later");
                       }
                       catch(Exception e) {}
                   }
               }.start();
               dialog.dismiss();
            }
        });
        
        builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
               String appPackageName = getPackageName();

               // Tries the store app's market: URI first. If no app handles it,
               // ActivityNotFoundException sends the user to the web store page instead.
               try
               {
                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
               }
               catch(android.content.ActivityNotFoundException anfe)
               {
                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
               }
               new Thread()
               {
                   public void run()
                   {
                       try
                       {
                           Requests.track("Login Screen - App Update - Update Now");
                       }
                       catch(Exception e) {}
                   }
               }.start();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
	}

	/**
	 * Compares the installed versionName with the version text scraped from the package's public
	 * store page. It fetches synchronously with a 30 s timeout, so it must not run on the UI
	 * thread. Any failure (network, a missing element, a non-numeric version) is printed and
	 * yields false.
	 */
	private boolean web_update()
	{
		boolean updateAvailable = false;
		try
	    {
	    	PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo("com.dorvitra.mobile", 0);
	    	String str_version = pInfo.versionName;
	        // Create a URL for the desired page
	        String url = "https://play.google.com/store/apps/details?id=" + "com.dorvitra.mobile" + "&hl=en";

	        Document doc = Jsoup.connect(url).timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
	        		.referrer("https://www.google.com")
	        		.get();
	        // A fixed CSS path to the version text. If it matches nothing, first() returns null
	        // and the resulting exception makes the method return false.
	        Elements versionElements = doc.select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)");
	        String str_newversion = versionElements.first().ownText();
	        // Both versions go through value(), so "2.10" (210) correctly ranks above "2.9" (209),
	        // which a plain string comparison would get wrong.
	        if(value(str_version) < value(str_newversion)){
	        	updateAvailable = true;
	        }
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
		return updateAvailable;
	}
	
	/**
	 * Turns a dotted version into one number, weighting each part by 100 per position to its
	 * right. For example, "1.2.3" gives value("1.2")*100 + 3 = (1*100 + 2)*100 + 3 = 10203. The
	 * order holds while each part after the first stays below 100. A non-numeric part throws
	 * NumberFormatException.
	 */
	private long value(String string) 
	{	
	   string = string.trim();
	   if( string.contains(".") ){
	      final int index = string.lastIndexOf(".");
	      // Splits at the last dot and recurses on the left side, so each earlier part is
	      // multiplied by 100 once more.
	      return value(string.substring(0,index))*100 + value(string.substring(index+1));
	   }
	   else {
	      // A single part with no dot is parsed directly after trimming. An empty string throws,
	      // and web_update catches it.
	      return Long.valueOf(string);
	   }
	}
}
