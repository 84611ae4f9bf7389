/*
 * Runs the signup screen, where a user enters a screen name and picks male or female, then creates
 * an account on the server. A tap on Join runs validateAccount, which asks for a missing name or
 * sex, then shows a captcha when Server.showCaptcha() says so, and finally calls createAccount.
 * createAccount calls Requests.createAccount on a worker thread and posts one result string to
 * handler on the UI thread. The handler records success in analytics and preferences and finishes,
 * or shows the error text. The fields sex, userName and mLastClickTime are shared by the
 * listeners, dialogs and threads, and each tracking call is fire-and-forget on its own thread.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.dorvitra.mobile.FubarMainActivity;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.captcha.Captcha;
import com.dorvitra.mobile.captcha.TextCaptcha;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.dorvitra.mobile.utils.Server.Requests;
import com.dorvitra.mobile.utils.Server.Requests.ErrorException;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class NewUserSignupActivity extends Activity {
  
   /**
    * Google Analytics tracker, fetched again from FubarMainActivity.getGaTracker() before most
    * sends; onBackPressed uses whatever was stored last, and any failure there is swallowed.
    */
   Tracker tracker;
   /**
    * 0 until updateFirstTimeUser stores 1 under "first_time_user"; it is read in onCreate and read
    * again in the handler after signup.
    */
   public int firstTimeUser = 0;
   /**
    * Posted to the handler on success; the handler compares against the literal "Account Created",
    * so the two strings must stay identical.
    */
   final String accountCreated = "Account Created";
   public String emailAddress = "";
   public String userName = "";
   private String messageString = "";
   /**
    * Empty means no choice yet, which validateAccount checks; it becomes "M" or "F" from the
    * buttons or the gender dialog.
    */
   public String sex = "";
   private ProgressDialog progressDialog;
   /**
    * One debounce timestamp shared by the menu, Join and male buttons, so a tap within 1000 ms of
    * any earlier debounced tap is dropped. Example: Join at 5000 ms, then male at 5600 ms gives
    * 600 < 1000, and the male tap is ignored.
    */
   private long mLastClickTime = 0;
   
   boolean isNewAppInstall = false;
   
   public final Pattern kEmailPattern = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
   
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.no_email_signup);
      
      TextView featureTitle = (TextView )findViewById(R.id.featureTitle);
      featureTitle.setText("Signup for fubar");
      
      SharedPreferences prefs = getSharedPreferences("fubar_mobile_prefs", Context.MODE_PRIVATE);
      
      firstTimeUser =prefs.getInt("first_time_user", 0);
      
      ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
      
      // getParent() is non-null only when this activity is embedded in a parent activity;
      // standalone it gets a back icon that finishes, embedded it gets a reveal icon that toggles
      // the MainActivity side panel.
      if (getParent()==null)
         showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
      else
         showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
      
      showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
      
      showMenu.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
            }
            
           mLastClickTime = SystemClock.elapsedRealtime();
           
            if (getParent()!=null){
               // Toggles the shared panel: if the actions are showing it returns to content,
               // otherwise it reveals the actions.
               if (MainActivity.viewActionsContentView.isActionsShown())
                  MainActivity.viewActionsContentView.showContent();
               else   
                  MainActivity.viewActionsContentView.showActions();
            }
            else
               finish();
            
            // Tracking runs off the UI thread and every exception is ignored, so a failed track
            // never blocks navigation.
            new Thread() {
               public void run() {
               try {
                  Requests.track("Signup - Top Back Button tapped");

               } catch (Exception logTrackError) {

               }
               }
            }.start();
         }
      });
      
      
      // Both times stay 0 if the package lookup throws, and the zero check below then keeps the
      // plain label.
      long installTime = 0;
      long updatedTime = 0;
      try {
       installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
       updatedTime = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
      } catch  (Exception e) {
         
      }
      
      
      String signupViewStr = "Signup Screen Loaded";
      
      // firstInstallTime equals lastUpdateTime only while the app has not been updated since
      // install. Example: install 1000, update 1000, firstTimeUser 0 gives the "New app install"
      // label; an update at 2000 gives the plain label.
      if (installTime!=0 && installTime == updatedTime && firstTimeUser==0){
         signupViewStr = "Signup Screen Loaded - New app install";
         // It is the first time app is installed
      }
      
      // signupViewStr is reassigned above, so a final copy is needed for the anonymous thread to
      // capture it.
      final String s = signupViewStr;
      new Thread() {
         public void run() {
         try {
            Requests.track(s);

         } catch (Exception logTrackError) {

         }
         }
      }.start();
      
      
      
      Button createAccount = (Button) findViewById(R.id.createAccount);
      createAccount.setOnTouchListener(new ButtonOnTouch(createAccount));
      createAccount.setOnClickListener(new View.OnClickListener() {

         public void onClick(View v) {

            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
            }
            
           mLastClickTime = SystemClock.elapsedRealtime();
            
            // Any failure, including a null tracker, is swallowed so the Join tap still reaches
            // validateAccount.
            try {
               tracker = FubarMainActivity.getGaTracker();
               tracker.send(new HitBuilders.EventBuilder().setCategory("SignupTrack")
                  .setAction("Join").setLabel("Join").build());
            } catch (Exception eee) {}
            
            new Thread() {
               public void run() {
               try {
                  Requests.track("TapJoin");

               } catch (Exception logTrackError) {

               }
               }
            }.start();     
               
         // Called on the UI thread after tracking has been started; it may show dialogs and start
         // account creation.
         validateAccount();

         }
         
      });
      
      
      
      final Button maleBtn = (Button) findViewById(R.id.maleBtn);
      final Button femaleBtn = (Button) findViewById(R.id.femaleBtn);

      maleBtn.setOnTouchListener(new ButtonOnTouch(maleBtn));

      maleBtn.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            
            
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
            }
            
           mLastClickTime = SystemClock.elapsedRealtime();
            
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard opened for the nickname field so the gender buttons and Join stay
            // visible.
            imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.nickname)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // View.setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
               maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.male_pee_selected));
               femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.female_pee));
            } else {
               maleBtn.setBackground(getResources().getDrawable(R.drawable.male_pee_selected));
               femaleBtn.setBackground(getResources().getDrawable(R.drawable.female_pee));
            }
            // Only this field carries the choice; the drawables are visual state and are never
            // read back.
            sex = "M";
            
            new Thread() {
               public void run() {
               try {
                  Requests.track("Signup - Male selected");

               } catch (Exception logTrackError) {

               }
               }
            }.start();

         }
      });

      femaleBtn.setOnTouchListener(new ButtonOnTouch(femaleBtn));

      femaleBtn.setOnClickListener(new View.OnClickListener() {

         // Sets the selection the other way round: male drawable unselected, female selected, sex
         // "F".
         @Override
         public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.nickname)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (Build.VERSION.SDK_INT < 16) {
               maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.male_pee));
               femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.female_pee_selected));
            } else {
               maleBtn.setBackground(getResources().getDrawable(R.drawable.male_pee));
               femaleBtn.setBackground(getResources().getDrawable(R.drawable.female_pee_selected));
            }
            sex = "F";
            
            
            
            new Thread() {
               public void run() {
               try {
                  Requests.track("Signup - Female selected");

               } catch (Exception logTrackError) {

               }
               }
            }.start();
         }
      });
      
      TextView terms = (TextView) findViewById(R.id.terms);
      TextView privacy = (TextView) findViewById(R.id.privacy);
      
      // Without LinkMovementMethod the anchor text would render but taps on it would not open the
      // link.
      terms.setMovementMethod(LinkMovementMethod.getInstance());
      privacy.setMovementMethod(LinkMovementMethod.getInstance());
      
      // Html.fromHtml turns the anchor tag into a clickable span; the visible text is the anchor's
      // label.
      terms.setText(Html.fromHtml("By joining you agree to our <a href=https://www.appsite.example/mobile/tos.php>Terms and Conditions</a>"));
      privacy.setText(Html.fromHtml("Never spammed, never sold. <a href=https://www.appsite.example/mobile/privacy.php>Privacy Policy</a>"));
   }
   
   
   
   /**
    * Marks this device as having created an account, so later signups drop the "New app install"
    * suffix. commit() writes synchronously; it is called from a background thread, and any
    * exception is ignored.
    */
   public void updateFirstTimeUser() {
      
      try {
      SharedPreferences prefs = getSharedPreferences("fubar_mobile_prefs", Context.MODE_PRIVATE);
      
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("first_time_user", 1);
      editor.commit();
      } catch (Exception eee) {
         
      }
   }
   
   
   
   
   /**
    * Created while the activity is constructed, so it handles messages on the main thread, which
    * the view and dialog calls below require. msg.obj is always a String and msg.what is ignored.
    * On "Account Created" with the server's created flag it does the success work; on "Account
    * Created" without the flag it only logs a server error and stays on screen; any other
    * non-empty text is logged and shown in a dialog; an empty string does nothing.
    */
   Handler handler = new Handler() {
      public void handleMessage(Message msg) {
         String error = (String) msg.obj;
         if (error.equals("Account Created")) {
            if (Server.getIsAccountCreated()) {
               
               new Thread() {
                  public void run() {
                     try {
                        
                        SharedPreferences prefs = getSharedPreferences("fubar_mobile_prefs", Context.MODE_PRIVATE);
                        
                        // Read again here because the preference may have changed since onCreate
                        // read it.
                        firstTimeUser = prefs.getInt("first_time_user", 0);
                        
                        // The first account on this device gets the install suffix plus the new
                        // user id, and the flag is then set so later accounts are tracked without
                        // it.
                        if (firstTimeUser==0) {
                           // It is the first time app is installed
                           Requests.track("Account Created - New app install - "+Server.getNewUserId());
                           updateFirstTimeUser();
                        }
                        else {
                           Requests.track("Account Created - "+Server.getNewUserId());
                        }
                        
                        // Attribution event carrying the new user id as a callback parameter; runs
                        // on this thread together with the tracking above.
                        AdjustEvent event = new AdjustEvent("fc20gl");       
                        event.addCallbackParameter("userid", Server.getNewUserId()); 
                        Adjust.trackEvent(event);
                        
                        // Registration event for AppsFlyer with user id, screen name and sex.
                        // userName was filled from the nickname field in createAccount.
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, Server.getNewUserId());
                        eventValue.put(AFInAppEventParameterName.PARAM_1, userName);
                        eventValue.put(AFInAppEventParameterName.PARAM_2, sex);
                        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
                        
                     } catch (Exception logTrackError) {
   
                     }
                  }
               }.start();
               
               // Runs on the UI thread in parallel with the attribution thread above; both read
               // Server.getNewUserId().
               updateAnalytics();
               
               
               SharedPreferences settings = getSharedPreferences("fubar_mobile_prefs", MODE_PRIVATE);
               SharedPreferences.Editor editor = settings.edit();
               
               // Flags the user as signed up and resets six per-user activity counters to 0, so
               // they start fresh for the new account. They are committed before finish().
               editor.putInt("signedUpUser", 1);
               editor.putInt("usersLiked", 0);
               editor.putInt("usersRated", 0);
               editor.putInt("usersPoked", 0);
               editor.putInt("drinksSent", 0);
               editor.putInt("photoUploaded", 0);
               editor.putInt("profileUpdated", 0);
               editor.commit();
               
               finish();
            } else {
               try {
                  tracker = FubarMainActivity.getGaTracker();
                  tracker.send(new HitBuilders.EventBuilder().setCategory("SignupTrack")
                     .setAction("ServerError").setLabel(error).build());
               } catch (Exception eee) {}
            }
         } else if (error.length() > 0 && !error.equals("Account Created")) {
            try {
               tracker = FubarMainActivity.getGaTracker();
               tracker.send(new HitBuilders.EventBuilder().setCategory("SignupTrack")
                  .setAction("ServerError").setLabel(error).build());
            } catch (Exception eee) {}
            showDialog(error);
         }
      }
   };
   
   
   /**
    * Builds a non-cancelable dialog holding the captcha bitmap and a text field. The image is laid
    * out at twice the captcha size, 600 by 200 px for a 300 by 100 captcha. A correct answer
    * continues to account creation through showPrivacyPolicy; a wrong one keeps the dialog open
    * for another try.
    */
   private void showCaptcha() {
      // Create the captcha, 300 pixels wide and 100 pixels tall
      final AlertDialog.Builder builder = new AlertDialog.Builder(NewUserSignupActivity.this);
      builder.setTitle("Are you Human?");
      final LinearLayout hLayout = new LinearLayout(NewUserSignupActivity.this);
      hLayout.setOrientation(LinearLayout.VERTICAL);
      
      final Captcha captcha = new TextCaptcha(300, 100, 1, TextCaptcha.TextOptions.NUMBERS_AND_LETTERS);
       
   
       ImageView image = new ImageView(NewUserSignupActivity.this);
       image.setImageBitmap(captcha.image);

       LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
               captcha.width*2, captcha.height*2);
       lparams.setMargins(0,0,0,5);
       image.setLayoutParams(lparams);
       
       final EditText textEntry = new EditText(NewUserSignupActivity.this);
       
       textEntry.setHint("Enter the above text...");
       // Set an EditText view to get user input
       
       hLayout.addView(image);
       hLayout.addView(textEntry);
       
       // Non-cancelable, so Back or an outside touch cannot dismiss it; only the two buttons can.
       builder.setCancelable(false);
       builder.setView(hLayout);
       
      // The builder listeners are empty because they are replaced after show(). Registering the
      // buttons here makes them exist, so getButton can return them.
      builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {

           }
      });
      
      
      builder.setNegativeButton("Verify", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {

         }
      });
      
      final AlertDialog dialog = builder.create();

      
      
      
      // Opens the keyboard with the dialog so the answer can be typed at once.
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      dialog.show();
      // getButton returns the button only after show(), so this order is required. A listener set
      // this way replaces the default one, so the dialog closes only through dismiss().
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {


         dialog.dismiss();
      }
   });
      
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
            final String s = textEntry.getText().toString();
            // Exact, case-sensitive match with no trimming. If the answer is "X7k", then "x7k" or
            // "X7k " is rejected.
            if (s.equals(captcha.answer)){
               
               
               new Thread() {
                  public void run() {
                  try {
                     
                     
                     // Logs both the expected and the typed text; the same message form is used
                     // for failures below.
                     Requests.track("Signup - Captcha Expected - "+captcha.answer+" Answered - "+s);
         
                  } catch (Exception logTrackError) {
         
                  }
                  }
               }.start();
               
               
               InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
               
               
               
               // Hides the keyboard before account creation starts and the progress dialog
               // appears.
               imm.hideSoftInputFromWindow(textEntry.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
               showPrivacyPolicy();
               dialog.dismiss();
            }
            else {
               new Thread() {
                  public void run() {
                  try {
                     Requests.track("Signup Error - Captcha Expected - "+captcha.answer+" Answered - "+s);
         
                  } catch (Exception logTrackError) {
         
                  }
                  }
               }.start();
               // Clears the entry and changes the hint; the dialog stays open because this
               // listener does not dismiss it.
               textEntry.setText("");
               textEntry.setHint("Incorrect! Try again...");
               textEntry.requestFocus();
            }
         }
      });
   }
   
   /**
    * Only delegates to createAccount; every signup path in this class starts account creation
    * through here.
    */
   public void showPrivacyPolicy() {
      createAccount();
   }
      
   

      
   /**
    * Checks run in a fixed order: screen name first, then sex, then captcha or account creation.
    * If both are missing, only the name prompt appears. Choosing in the gender dialog continues
    * the flow directly, so Join need not be tapped again.
    */
   public void validateAccount() {

      
      String nick = ((EditText) findViewById(R.id.nickname)).getText().toString();
      
      tracker = FubarMainActivity.getGaTracker();

      // Only an empty name is rejected; a name made only of spaces passes this check.
      if (nick.length() == 0) {
         ((EditText) findViewById(R.id.nickname)).requestFocus();
         showDialog("Please set your screen name");
         InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
         // Focuses the field and asks for the keyboard so the user can type the missing name at
         // once.
         mgr.showSoftInput(((EditText) findViewById(R.id.nickname)), InputMethodManager.SHOW_IMPLICIT);

         try {
            tracker.send(new HitBuilders.EventBuilder().setCategory("SignupTrack")
               .setAction("FailedValidation").setLabel("Please set your screen name").build());
         } catch (Exception eee) {}
         
         new Thread() {
            public void run() {
            try {
               Requests.track("Signup Error - Screen Name missing");
   
            } catch (Exception logTrackError) {
   
            }
            }
         }.start();
         
         
      } else if (sex.equals("")) {
         final Button maleBtn = (Button) findViewById(R.id.maleBtn);
         final Button femaleBtn = (Button) findViewById(R.id.femaleBtn);
         
         // Cancelable, so dismissing it leaves sex empty and nothing more happens until Join is
         // tapped again.
         AlertDialog.Builder builder = new AlertDialog.Builder(NewUserSignupActivity.this, R.style.MyAlertDialogStyle);
         builder.setTitle("Are you a male or female?").setCancelable(true);
         builder.setPositiveButton("Male", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
               sex = "M";
               if (Build.VERSION.SDK_INT < 16) {
                  maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.male_pee_selected));
                  femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.female_pee));
               } else {
                  maleBtn.setBackground(getResources().getDrawable(R.drawable.male_pee_selected));
                  femaleBtn.setBackground(getResources().getDrawable(R.drawable.female_pee));
               }
               // The server decides whether a captcha comes before account creation.
               if (Server.showCaptcha()){
                  
                  showCaptcha();
                  
               } else {
                  showPrivacyPolicy();
               }
               
               
               new Thread() {
                  public void run() {
                  try {
                     Requests.track("Signup - Male selected");

                  } catch (Exception logTrackError) {

                  }
                  }
               }.start();
               
               
            }
         });
         builder.setNegativeButton("Female", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
               sex = "F";
               if (Build.VERSION.SDK_INT < 16) {
                  maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.male_pee));
                  femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.female_pee_selected));
               } else {
                  maleBtn.setBackground(getResources().getDrawable(R.drawable.male_pee));
                  femaleBtn.setBackground(getResources().getDrawable(R.drawable.female_pee_selected));
               }
              
               if (Server.showCaptcha()){
                  
                  showCaptcha();
                  
               } else {
                  showPrivacyPolicy();
               }
               
               new Thread() {
                  public void run() {
                  try {
                     Requests.track("Signup - Female selected");

                  } catch (Exception logTrackError) {

                  }
                  }
               }.start();
            }
         });
         
         
         AlertDialog alert = builder.create();
         try {
            // Showing can throw if the activity window is no longer valid; the failure is
            // swallowed.
            alert.show();
         } catch (Exception e) {}
         
         try {
            tracker.send(new HitBuilders.EventBuilder().setCategory("SignupTrack")
               .setAction("FailedValidation").setLabel("Are you a male or female?").build());
         } catch (Exception eee) {      }
         
         new Thread() {
            public void run() {
            try {
               Requests.track("Signup Error - Gender missing");

            } catch (Exception logTrackError) {

            }
            }
         }.start();
         
         
         
      } else {
         
         
         
         // All checks passed; same branch as in the gender dialog.
         if (Server.showCaptcha()){
            
            showCaptcha();
            
         } else {
            showPrivacyPolicy();
         }
         
         

         
      }

   }

   /**
    * Starts two threads: one tracks the attempt, the other creates the account. The progress
    * dialog is shown on the calling UI thread before the worker starts. The worker posts exactly
    * one message to handler on every path: the server's error text, a generic error string, or
    * accountCreated. It dismisses the dialog on each path too.
    */
   public void createAccount() {
      
      
      new Thread() {
         public void run() {
         try {
            
            
            // userName is also set here so the tracking message includes the name; the worker
            // thread sets it again.
            userName = ((EditText) findViewById(R.id.nickname)).getText().toString();
            
            Requests.track("Signup - Create Account - "+userName+" "+sex);

         } catch (Exception logTrackError) {

         }
         }
      }.start();
      
      
      progressDialog = ProgressDialog.show(NewUserSignupActivity.this, "", "Creating Account...");

      Thread thread = new Thread() {

         public void run() {
            try {
               
               String afUid = "";
               
               userName = ((EditText) findViewById(R.id.nickname)).getText().toString();
               String invitedBy = "";
               String adId = "";
               // If the settings cannot be read, invitedBy and adId both stay empty.
               try {
                  invitedBy = Server.getSettings().getString("friendId", "");
                  adId = Server.getSettings().getString("linkId", "");   
               } catch (Exception noSharedPrefs) {
                  invitedBy = "";
               }
               
               try {
                  // The AppsFlyer UID stays empty if the lookup throws.
                  afUid = AppsFlyerLib.getInstance().getAppsFlyerUID(getApplicationContext());
               } catch (Exception thisException) {}
               
               
               Requests.createAccount(userName, sex, "1", invitedBy, adId, afUid);

            } catch (ErrorException iE) {
               System.out.println(iE.response.html);
               // The server's response text becomes the handler message and so the error dialog's
               // title.
               messageString = iE.response.html;
               Message msg = handler.obtainMessage(1, messageString);
               handler.sendMessage(msg);
               try {
                  progressDialog.dismiss();
               } catch (IllegalArgumentException e) {}
               return;
            } catch (Exception iEx) {

               // The exception goes only to Firebase and the debug log; the user sees the generic
               // string resource that replaces it.
               FirebaseCrash.report(iEx);
               Log.d("SettingsException", iEx.toString());
               messageString = iEx.toString();
               messageString = getString(R.string.something_wrong);
               Message msg = handler.obtainMessage(1, messageString);
               handler.sendMessage(msg);
               try {
                  progressDialog.dismiss();
               } catch (IllegalArgumentException e) {}
               return;
            }

            // Posts the success string; the handler still checks Server.getIsAccountCreated()
            // before treating it as success.
            Message msg = handler.obtainMessage(1, accountCreated);
            handler.sendMessage(msg);
            try {
               progressDialog.dismiss();
            } catch (IllegalArgumentException e) {}

         }
      };
      thread.start();

   }

   /**
    * An empty string shows nothing. Otherwise the text is the dialog title, with one OK button
    * that cancels the dialog.
    */
   public void showDialog(String s) {
      if (s.length() == 0) return;
      AlertDialog.Builder builder = new AlertDialog.Builder(NewUserSignupActivity.this, R.style.MyAlertDialogStyle);
      builder.setTitle(s);
      builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
         }
      });
      AlertDialog alert = builder.create();
      try {
         alert.show();
      } catch (Exception e) {}
   }

   public void adjustHeights() {
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {

      super.onConfigurationChanged(newConfig);
   }
   
   
   protected void onResume() {
      super.onResume();
     }
   @Override
   public void onDestroy() {
      super.onDestroy();
   }
   
   
   /**
    * Sends two events, both only when a tracker exists: SignupTrack/AccountCreated and SignupNew,
    * with the source as action, both labelled with the new user id. The id stays empty if its
    * lookup throws.
    */
   public void updateAnalytics() {
   tracker = FubarMainActivity.getGaTracker();
   if (tracker != null) {
      String newUserId = "";
      try {
         newUserId = Server.getNewUserId();
      } catch (Exception e) {}
      
      // "organic" survives only if getSettings throws; when the settings are readable but lack
      // userSource, the action becomes "".
      String source = "organic";
      try {
         source = Server.getSettings().getString("userSource", "");
      } catch (Exception e) {}
      
      tracker.send(new HitBuilders.EventBuilder().setCategory("SignupTrack")
         .setAction("AccountCreated").setLabel(newUserId).build());
      
      tracker.send(new HitBuilders.EventBuilder().setCategory("SignupNew")
            .setAction(source).setLabel(newUserId).build());
   }
   }
   
   
   /**
    * Not debounced. When embedded, the first press reveals the actions panel and a press while it
    * is shown finishes; standalone it always finishes. The tracking thread starts after finish().
    */
   @Override
   public void onBackPressed() {
      
      try {
         tracker.send(new HitBuilders.EventBuilder().setCategory("SignupTrack")
            .setAction("Back").setLabel("Back").build());
      } catch (Exception syringeBackError) {}
      
      Log.i("ChangePasswordActivity", "ChangePasswordActivity onBackPressed");

      if (getParent()!=null){
         if (MainActivity.viewActionsContentView.isActionsShown())
            finish();
         else   
            MainActivity.viewActionsContentView.showActions();
       }
       else
          finish();
 
          new Thread() {
            public void run() {
            try {
               Requests.track("Signup - Device Back Button tapped");

            } catch (Exception logTrackError) {

            }
            }
         }.start();
       return;
   }

   @Override
   protected void onStart() {

      Log.i("NewUserSignupActivity", "NewUserSignupActivity onStart");
      super.onStart();
   }
   
   
   
   
   protected void onStop() {
      Log.i("NewUserSignupActivity", "NewUserSignupActivity onStop");
      super.onStop();
   }
   
   
   public View.OnClickListener listener =  new View.OnClickListener() {
      public void onClick(View v) {
      }    
   };   
   
   private Dialog mDialog;
}
