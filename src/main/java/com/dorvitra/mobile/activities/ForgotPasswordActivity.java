/*
 * Lets a user recover a password either by email or through a phone number confirmed with an SMS
 * code. Each server call runs on its own background thread behind a progress dialog, then posts a
 * status string to `handler`, which compares it with the four status constants to choose the next
 * screen or dialog; any other non-empty string is shown as an error dialog. The phone path runs
 * setPhoneNumber, then showVerifyPhoneNumber, verifyPhoneNumber and login, which opens
 * MainActivity. Analytics events go through Server.Requests.track on short-lived threads whose
 * failures are ignored.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;

import java.util.regex.Pattern;

public class ForgotPasswordActivity extends Activity {
    private Dialog mDialog;
    /**
     * Replaced by each request method and dismissed by the worker thread it started, so only the
     * most recent progress dialog is tracked.
     */
    private ProgressDialog progressDialog;

	/**
	 * Written by worker threads on failure just before the same text is posted to the handler.
	 */
	private String messageString = "";
	/**
	 * Kept from the phone-entry dialog so the later verification dialog can send it along with the
	 * SMS code.
	 */
	private String phoneNumber = "";

	/**
	 * Set by showToast and cancelled before each phone request, so an old toast does not linger
	 * over the progress dialog.
	 */
	Toast toast;
	/**
	 * Status strings posted to the handler and matched with equals, so a server error text equal
	 * to one of these would be handled as that status instead of as an error.
	 */
	final String phoneNumberSet = "Phone Number Set";
	final String phoneNumberVerified = "Phone Number Verified";
	final String loginAfterSignup = "Login After Signup";
	final String passwordRecovered = "Password Recovered";
	public final Pattern kEmailPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	/**
	 * Shared by all three button listeners, so an accepted tap on any of them blocks taps on every
	 * one for the next 1000 ms.
	 */
	private long mLastClickTime = 0;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

		TextView featureTitle = (TextView)findViewById(R.id.featureTitle);
		featureTitle.setText("Recover Password");

		Intent intent = getIntent();
		// Optional extra; when it is absent or empty the email field is left unchanged, and the
		// tracking text below then contains "null" or nothing.
		final String prepopEmail = intent.getStringExtra("email");

		if (prepopEmail != null && prepopEmail.length() > 0) {
			EditText emailId = (EditText)findViewById(R.id.emailId);
			emailId.setText(prepopEmail);
		}

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
                    Server.Requests.track("Forgot Password Screen Loaded - " + prepopEmail);
                } catch (Exception e) {

                }
			}
		};
		thread.start();

        final ImageButton showMenu = (ImageButton)findViewById(R.id.showMenu);

        // A non-null parent means the activity is hosted inside another activity, so the button
        // shows the menu-reveal icon instead of a back arrow.
        if (getParent() == null) {
        	showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        } else {
        	showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }

        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		showMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Example: an accepted tap at 5000 ms and another at 5600 ms gives 600 < 1000, so
			    // the second returns without updating the time and the next tap counts only from
			    // 6000 ms.
			    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			        return;
			    }
			    mLastClickTime = SystemClock.elapsedRealtime();

			    // When hosted, the button toggles the side actions panel held statically by
			    // MainActivity; standalone, it simply closes this screen.
			    if(ForgotPasswordActivity.this.getParent() != null) {
			    	if (MainActivity.viewActionsContentView.isActionsShown()) {
			    		MainActivity.viewActionsContentView.showContent();
			    	} else {
			    		MainActivity.viewActionsContentView.showActions();
			    	}
			    } else {
			    	finish();
			    }
			}
		});

        Button forgotPassword = (Button)findViewById(R.id.forgotPassword);
        forgotPassword.setOnTouchListener(new ButtonOnTouch(forgotPassword));
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			        return;
			    }
			    mLastClickTime = SystemClock.elapsedRealtime();

				validateForgotPassword();
			}
		});

		Button recover = (Button)findViewById(R.id.recover);
		// The touch highlighter is attached to recover, so the visual feedback shows on the
		// pressed button.
		recover.setOnTouchListener(new ButtonOnTouch(recover));
		recover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				// Starts the phone-based recovery, independent of the email field.
				showPhoneNumber();
			}
		});
    }

    /**
     * Runs on the thread that created the activity, which lets worker threads hand results over
     * for dialog and activity changes. Every sender uses what = 1 with a String in obj, and only
     * obj is inspected.
     */
    Handler handler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		// This local hides the field of the same name, and the tracking thread below reads the
    		// local.
    		String messageString = (String) msg.obj;

    		if (messageString.equals(passwordRecovered)) {
    			// The recovery dialog appears only when the server reports the flag as "1";
    			// otherwise a successful call shows nothing.
    			if (Server.getPwdRecovered() != null && Server.getPwdRecovered().equals("1")) {
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
                                Server.Requests.track("Forgot Password - Recover Email Sent - " + Server.getMessage().message_text + " - " + ((EditText)findViewById(R.id.emailId)).getText().toString());
                            } catch (Exception e) {

                            }
						}
					};
					thread.start();

                    // Because the recovered flag is "1" here, the OK button of this dialog closes
                    // the activity.
                    showDialog(Server.getMessage().message_text);
                }
            } else if (messageString.equals(phoneNumberSet)) {
                // The code-entry dialog opens only when the server asks for verification after the
                // number is sent.
                if (Server.showPhoneNumberVerify()) {
                    showVerifyPhoneNumber();
                }
            } else if (messageString.equals(phoneNumberVerified)) {
                if (Server.IsSmsLogin()) {
                    login();
                }
            } else if (messageString.equals(loginAfterSignup)) {
    			// The login thread also dismisses this dialog, so any exception from a second
    			// dismiss is swallowed here.
    			try {
					progressDialog.dismiss();
				} catch (Exception e) {

				}
		    	// Reached only after Server.Requests.sync completes without throwing in login.
		    	showFeaturesHome();
    		} else if (messageString.length() > 0 && !messageString.equals(passwordRecovered) && !messageString.equals(phoneNumberSet) && !messageString.equals(phoneNumberVerified)) {
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
                            Server.Requests.track("Forgot Password - Recovery Error - " + messageString + " - " + ((EditText)findViewById(R.id.emailId)).getText().toString());
                        } catch (Exception e) {

                        }
					}
				};
				thread.start();

    			showDialog(messageString);
    		}
    	}
    };

    /**
     * Syncs with the server on a worker thread after a verified SMS login; success posts
     * loginAfterSignup so the handler opens the home screen, and failure posts the error text
     * instead.
     */
    public void login() {
    	progressDialog = ProgressDialog.show(this, "", "Logging In...");
		Thread thread = new Thread() {
			@Override
	        public void run() {

				try {
					Server.Requests.sync();

				} catch (Server.Requests.ErrorException e) {
        			// Server errors carry a user-facing body in response.html, which is shown as
        			// is.
        			System.out.println(e.response.html);
        			messageString = e.response.html;

        			// Posting through the handler is needed because dialogs must be shown from the
        			// thread that owns the views, not from this worker.
        			Message message = handler.obtainMessage(1, messageString);
        			handler.sendMessage(message);

        			// An IllegalArgumentException from dismissing, for example when the window is
        			// already gone, is ignored so the worker ends quietly.
        			try {
    					progressDialog.dismiss();
    				} catch (IllegalArgumentException ill) {

    				}
        			return;
        		} catch (Exception e) {
        			FirebaseCrash.report(e);
					Log.d("SettingsException", e.toString());

        			messageString = e.toString();
        			// The exception text is replaced, so the user sees only the generic message
        			// while details go to the crash report and log.
        			messageString = getString(R.string.something_wrong);

        			Message message = handler.obtainMessage(1, messageString);
        			handler.sendMessage(message);

        			try {
    					progressDialog.dismiss();
    				} catch (IllegalArgumentException ill) {

    				}
        			return;
        		}

    			Message message = handler.obtainMessage(1, loginAfterSignup);
    			handler.sendMessage(message);

    			try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException ill) {

				}
	        }
		};
        thread.start();
    }

    /**
     * Finishing after starting MainActivity keeps the back button from returning to this screen.
     */
    private void showFeaturesHome() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Asks for a phone number in a dialog; Recover stores it in phoneNumber and sends it through
	 * setPhoneNumber, while Cancel just closes the dialog.
	 */
	public void showPhoneNumber() {
	    final EditText input = new EditText(this);
	    input.setText("");
	    // Phone input type brings up a dial-pad keyboard that allows symbols such as "+".
	    input.setInputType(InputType.TYPE_CLASS_PHONE);

	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
	    alertDialogBuilder.setTitle("Enter Phone Number");

	    // set dialog message
	    alertDialogBuilder
	        .setMessage("Ex: +18001234567")
	        .setCancelable(true);
	    alertDialogBuilder.setView(input);

	    alertDialogBuilder.setPositiveButton("Recover",
	        new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog,int id) {
	        		phoneNumber = input.getText().toString();
	        		setPhoneNumber(phoneNumber);

	        		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    	        imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            }
	    });

	    alertDialogBuilder.setNegativeButton("Cancel",
	        new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog,int id) {

	            }
	    });

	    final AlertDialog alertDialog = alertDialogBuilder.create();
	    // Requests that the keyboard open together with the dialog so the user can type at once.
	    alertDialog.getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// Failures to show, for example while the activity is finishing, are ignored and leave no
		// dialog.
		try {
			alertDialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Collects the SMS code and verifies it against the number stored earlier in phoneNumber; that
	 * field must already be set by showPhoneNumber.
	 */
	public void showVerifyPhoneNumber() {
	    final EditText input = new EditText(this);
	    input.setText("");
	    input.setInputType(InputType.TYPE_CLASS_NUMBER);

	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
	    alertDialogBuilder.setTitle("Enter Verification Code");
	    alertDialogBuilder.setView(input);

	    alertDialogBuilder.setPositiveButton("Verify",
	        new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog,int id) {
        			verifyPhoneNumber(phoneNumber, input.getText().toString());

        			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    	        imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            }
	    });

	    alertDialogBuilder.setNegativeButton("Cancel",
	        new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog,int id) {

	            }
	    });

	    final AlertDialog alertDialog = alertDialogBuilder.create();
	    alertDialog.getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		try {
			alertDialog.show();
		} catch (Exception e) {

		}
	}

    public void validateForgotPassword()  {
    	final String emailId = ((EditText)findViewById(R.id.emailId)).getText().toString().trim();

        if (emailId.length() == 0) {
            Thread thread = new Thread() {
				@Override
				public void run() {
					try {
                        Server.Requests.track("Forgot Password - Empty email address - " + emailId);
                    } catch (Exception e) {

                    }
				}
			};
			thread.start();

            ((EditText)findViewById(R.id.emailId)).requestFocus();
            showDialog("Please enter your email address");
            InputMethodManager inputMgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    	    inputMgr.showSoftInput((EditText)findViewById(R.id.emailId),InputMethodManager.SHOW_IMPLICIT);
        } else if (!kEmailPattern.matcher(emailId).matches()) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
                        Server.Requests.track("Forgot Password - Invalid email address - " + emailId);
                    } catch (Exception e) {

                    }
				}
			};
			thread.start();

            ((EditText)findViewById(R.id.emailId)).requestFocus();
            showDialog("Invalid email address");
            InputMethodManager inputMgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    	    inputMgr.showSoftInput((EditText)findViewById(R.id.emailId),InputMethodManager.SHOW_IMPLICIT);
        } else {
        	recoverPassword();
        }
    }

	/**
	 * Sends the number on a worker thread; success posts phoneNumberSet, which may lead to the
	 * code dialog, and failure posts the error text for the handler to show.
	 */
	public void setPhoneNumber(final String phoneNumber) {
		if (toast != null) {
			toast.cancel();
		}

    	progressDialog = ProgressDialog.show(this, "", "Recovering...");
		Thread thread = new Thread() {
			@Override
	        public void run() {

				try {
					Server.Requests.recoverPhoneNumber(phoneNumber);
				} catch (Server.Requests.ErrorException e) {
        			System.out.println(e.response.html);
        			messageString = e.response.html;

        			Message message = handler.obtainMessage(1, messageString);
        			handler.sendMessage(message);

        			try {
    					progressDialog.dismiss();
    				} catch (IllegalArgumentException ill) {

    				}
        			return;
        		} catch (Exception e) {
        			FirebaseCrash.report(e);
					Log.d("SettingsException", e.toString());

        			messageString = e.toString();
        			messageString = getString(R.string.something_wrong);

        			Message message = handler.obtainMessage(1, messageString);
        			handler.sendMessage(message);

        			try {
    					progressDialog.dismiss();
    				} catch (IllegalArgumentException ill) {

    				}
        			return;
        		}

    			Message message = handler.obtainMessage(1, phoneNumberSet);
    			handler.sendMessage(message);

    			try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException ill) {

				}
	        }
		};
        thread.start();
    }

	/**
	 * Sends the number and code on a worker thread; success posts phoneNumberVerified, which logs
	 * in when the server allows SMS login.
	 */
	public void verifyPhoneNumber(final String phoneNumber, final String smsCode) {
		if (toast != null) {
			toast.cancel();
		}

    	progressDialog = ProgressDialog.show(this, "", "Verifying...");
		Thread thread = new Thread() {
			@Override
	        public void run() {

				try {
					Server.Requests.recoverVerifyPhoneNumber(phoneNumber, smsCode);
				} catch (Server.Requests.ErrorException e) {
        			System.out.println(e.response.html);
        			messageString = e.response.html;

        			Message message = handler.obtainMessage(1, messageString);
        			handler.sendMessage(message);

        			try {
    					progressDialog.dismiss();
    				} catch (IllegalArgumentException ill) {

    				}
        			return;
        		} catch (Exception e) {
        			FirebaseCrash.report(e);
					Log.d("SettingsException", e.toString());

        			messageString = e.toString();
        			messageString = getString(R.string.something_wrong);

        			Message message = handler.obtainMessage(1, messageString);
        			handler.sendMessage(message);

        			try {
    					progressDialog.dismiss();
    				} catch (IllegalArgumentException ill) {

    				}
        			return;
        		}

    			Message message = handler.obtainMessage(1, phoneNumberVerified);
    			handler.sendMessage(message);

    			try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException ill) {

				}
	        }
		};
        thread.start();
    }

	/**
	 * Logs the tap, then calls Server.Requests.forgotPassword with the trimmed field text on a
	 * second thread; success posts passwordRecovered, failure the error text.
	 */
	public void recoverPassword() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
                    Server.Requests.track("Forgot Password - Recover Tapped - " + ((EditText) findViewById(R.id.emailId)).getText().toString());
                } catch (Exception e) {

                }
			}
		};
		thread.start();

    	progressDialog = ProgressDialog.show(this, "", "Recovering Password...");
		Thread thread1 = new Thread() {
			@Override
	        public void run() {

				try {
					// The keyboard is hidden only after the request succeeds; an error leaves it
					// as it was.
					Server.Requests.forgotPassword(((EditText)findViewById(R.id.emailId)).getText().toString().trim());
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    	        imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.emailId)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Server.Requests.ErrorException e) {
        			System.out.println(e.response.html);
        			messageString = e.response.html;

        			Message message = handler.obtainMessage(1, messageString);
        			handler.sendMessage(message);

        			try {
    					progressDialog.dismiss();
    				} catch (IllegalArgumentException ill) {

    				}
        			return;
        		} catch (Exception e) {
        			FirebaseCrash.report(e);
					Log.d("SettingsException", e.toString());

        			messageString = e.toString();
        			messageString = getString(R.string.something_wrong);

        			Message message = handler.obtainMessage(1, messageString);
        			handler.sendMessage(message);

        			try {
    					progressDialog.dismiss();
    				} catch (IllegalArgumentException ill) {

    				}
        			return;
        		}

    			Message message = handler.obtainMessage(1, passwordRecovered);
    			handler.sendMessage(message);

    			try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException ill) {

				}
	        }
		};
        thread1.start();
    }

	/**
	 * Empty text shows nothing; otherwise it builds a centred short toast from the custom layout
	 * and keeps it in the field so later requests can cancel it.
	 */
	public void showToast(String message) {
		if (message.length() == 0) {
    		return;
    	}

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,(ViewGroup) findViewById(R.id.toast_custom));
        TextView text = (TextView)layout.findViewById(R.id.texttoast);
        text.setText(message);
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

	/**
	 * Shows text with one OK button and does nothing for empty text. OK closes the activity
	 * whenever the server's recovered flag is "1", and otherwise returns focus to the email field,
	 * including for validation messages.
	 */
	public void showDialog(String messageString) {
		if (messageString.length() == 0) {
    		return;
    	}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
 		alertDialogBuilder
 			.setMessage(messageString);
 			alertDialogBuilder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
 			  @Override
				 public void onClick(DialogInterface dialog,int id) {
 			    dialog.cancel();
 			    if (Server.getPwdRecovered() != null && Server.getPwdRecovered().equals("1")) {
 			    	finish();
                } else {
                    ((EditText)findViewById(R.id.emailId)).requestFocus();
                }
 			  }
 			});

 		AlertDialog alertDialog = alertDialogBuilder.create();

 		try {
			alertDialog.show();
		} catch (Exception e) {

		}
 	}

    public void adjustHeights() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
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
	 * When hosted and the actions panel is already open, back closes the activity; with the panel
	 * closed, back opens it instead of leaving.
	 */
	@Override
	public void onBackPressed() {
	    Log.i("ChangePasswordActivity", "ChangePasswordActivity onBackPressed");

	    if(ForgotPasswordActivity.this.getParent() != null) {
	    	if (MainActivity.viewActionsContentView.isActionsShown()) {
	    		finish();
	    	} else {
	    		MainActivity.viewActionsContentView.showActions();
	    	}
	    } else {
	    	finish();
	    }
	}

	@Override
    protected void onStart() {
        Log.i("ChangePasswordActivity", "ChangePasswordActivity onStart");
		super.onStart();
    }

	@Override
    protected void onStop(){
        Log.i("ChangePasswordActivity", "ChangePasswordActivity onStop");
       super.onStop();
    }

	public View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
        }
    };
}
