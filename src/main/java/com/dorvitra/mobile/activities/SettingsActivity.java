/*
 * Loads the three settings lists on a worker thread and redraws them on the main thread through
 * one Handler that is keyed on the message text. getSettings and saveSettings each show a progress
 * dialog, call Server on a new thread and post either a fixed marker string or an error text.
 * handleMessage treats the two markers as success and shows any other non-empty text as a dialog.
 * populateLists rebuilds the row arrays from what Server stored and empties the edit maps, so
 * edits not yet saved are dropped on every fetch or save. Row taps go through editQuestion, which
 * writes into the same maps that Save sends later.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.EmailPrefSetting;
import com.dorvitra.mobile.siteObjects.QuestionItem;
import com.dorvitra.mobile.siteObjects.Questions;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Profile, privacy and email-preference settings in three tabs. The profile questions
 * (Server.getQuestions) and the email preferences (Server.getEmailPrefs) are drawn by
 * SettingsAdapter, the privacy settings (Server.getProfileSettings) by ProfileSettingsAdapter; both
 * write each change into settingsData (email preferences into emailSettingsData), and Save sends
 * the map of the shown tab with Server.Requests.saveSettings. Tapping a text, date, location,
 * email or password row edits it; the buttons open About me, Blocked members and VIP settings.
 */
public class SettingsActivity extends Activity {

	/** Everything the profile and privacy rows hold, field -> value, sent with tab "settings". */
	public HashMap<String, String> settingsData = new HashMap<String, String>();
	/** Email preferences, field -> value, sent with tab "email". */
	public HashMap<String, String> emailSettingsData = new HashMap<String, String>();
	/** Titles and values of the email preference choices (Server.getEmailPrefSettings), by index. */
	public String[] emailPrefOptions = new String[0];
	/**
	 * Same length and order as emailPrefOptions; populateLists rebuilds both together and leaves
	 * them as they were when Server has no choices.
	 */
	public String[] emailPrefValues = new String[0];
	/** The place picked for the location row; sent as location_reference while not empty. */
	public String locationReference = "";

	/**
	 * Tab tags. Save compares the current tag with TAB_EMAIL only, so the Profile and Privacy tabs
	 * both send settingsData.
	 */
	static final String TAB_PROFILE = "profile";
	static final String TAB_PRIVACY = "privacy";
	static final String TAB_EMAIL = "email";

	/**
	 * Marker strings the worker threads post on success. handleMessage tells them apart from an
	 * error text with equals.
	 */
	final String settingsFetched = "Settings Fetched";
	final String settingsSaved = "Settings Saved";

	public ListView profileList;
	public ListView privacyList;
	public ListView emailList;
	/**
	 * Kept so a row click can map its list position back to a QuestionItem. Only the profile and
	 * email lists get a click listener here.
	 */
	private QuestionItem[] profileItems;
	private QuestionItem[] privacyItems;
	private QuestionItem[] emailItems;
	private TabHost mTabHost;
	/**
	 * Holds only the latest progress dialog: each new request replaces the reference, and
	 * closeDialog dismisses that one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Written on the worker threads just before the error text is posted.
	 */
	private String messageString = "";
	public ImageLoader imageLoader;
	/**
	 * The last custom toast. Each request cancels it before showing its progress dialog.
	 */
	Toast toast;
	/**
	 * Time of the last accepted tap, shared by the header button, the picture, Save and the screen
	 * buttons. A tap less than 1000 ms after it is ignored: after a tap at 5000 ms, a tap at 5800
	 * ms does nothing and one at 6100 ms goes through.
	 */
	private long mLastClickTime = 0;

	/**
	 * A Handler built with no Looper binds to the thread that constructs the activity, which is
	 * the main thread, so the list, toast and dialog work below runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every sender passes a String as obj, and the what value is never read.
			String data = (String) msg.obj;
			if (data.equals(settingsFetched)) {
				// A fetch only redraws. A save redraws from Server's newly stored results and then
				// toasts.
				populateLists();
			} else if (data.equals(settingsSaved)) {
				populateLists();
				showToast(settingsSaved);
			} else if (data.length() > 0) {
				// An error text from the site or the generic failure string; an empty text shows
				// nothing.
				showDialog(data);
			}
		}
	};

	/**
	 * Tab indicator from the tabs_bg layout. setTextSize without a unit uses sp, so the label is
	 * 16sp.
	 */
	private static View createTabTextView(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setTextSize(16);
		tv.setText(text);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		((TextView) findViewById(R.id.featureTitle)).setText("Settings");
		imageLoader = new ImageLoader(getApplicationContext());

		final ImageButton menuBtn = (ImageButton) findViewById(R.id.showMenu);
		if (getParent() == null) menuBtn.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		else menuBtn.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		menuBtn.setOnTouchListener(new ButtonOnTouchHighlighter(menuBtn));
		menuBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Inside MainActivity the header button toggles the side menu; standalone it works
				// as a back button and finishes.
				if (getParent() != null) {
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

		// The profile picture: a tap uploads a new primary photo through MainActivity, which calls
		// updateProfilePicture (through SettingsFragment) when it resumes. Standalone it does
		// nothing, as in LevelupActivity.
		ImageView picture = (ImageView) findViewById(R.id.profilePicture);
		picture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Set before photoUpload so the upload that follows is taken as the primary photo.
				Server.isPrimaryPhoto = true;
				try {
					((MainActivity) getParent()).photoUpload();
				} catch (Exception e) {
				}
			}
		});

		setButton(R.id.aboutMe, AboutMeSettingsActivity.class);
		setButton(R.id.blockedUsers, BlockedUserActivity.class);
		setButton(R.id.vipSettings, VIPSettingsActivity.class);

		Button save = (Button) findViewById(R.id.saveSettings);
		save.setOnTouchListener(new ButtonOnTouch(save));
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Profile and Privacy share one map, so Save from either tab also sends edits made
				// on the other.
				if (TAB_EMAIL.equals(mTabHost.getCurrentTabTag())) {
					saveSettings(emailSettingsData, "email");
				} else {
					saveSettings(settingsData, "settings");
				}
			}
		});

		profileList = (ListView) findViewById(R.id.profileList);
		privacyList = (ListView) findViewById(R.id.privacyList);
		emailList = (ListView) findViewById(R.id.emailList);
		AdapterView.OnItemClickListener rowClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only profileList and emailList carry this listener, so any parent that is not
				// profileList is the email list.
				QuestionItem[] items = parent == profileList ? profileItems : emailItems;
				// Ignores taps that arrive before populateLists has set the arrays, or positions
				// beyond a shorter refill.
				if (items != null && position < items.length) {
					editQuestion(items[position]);
				}
			}
		};
		profileList.setOnItemClickListener(rowClick);
		emailList.setOnItemClickListener(rowClick);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() has to come before addTab for a TabHost found by id rather than one hosted by a
		// TabActivity.
		mTabHost.setup();
		mTabHost.addTab(mTabHost.newTabSpec(TAB_PROFILE).setIndicator(createTabTextView(this, "Profile")).setContent(R.id.profileList));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_PRIVACY).setIndicator(createTabTextView(this, "Privacy")).setContent(R.id.privacyList));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_EMAIL).setIndicator(createTabTextView(this, "Email")).setContent(R.id.emailList));

		// First fetch. The lists stay without adapters until the handler gets settingsFetched.
		getSettings();
	}

	private void setButton(int id, final Class<? extends Activity> screen) {
		Button button = (Button) findViewById(id);
		button.setOnTouchListener(new ButtonOnTouch(button));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				startActivity(new Intent(SettingsActivity.this, screen));
			}
		});
	}

	/** Called after a new profile photo was uploaded: reads the settings (and the user) again. */
	public void updateProfilePicture() {
		getSettings();
	}

	/**
	 * The progress dialog is skipped while the activity is finishing, but the request still runs.
	 */
	public void getSettings() {
		if (toast != null) toast.cancel();
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(SettingsActivity.this, "", "Fetching...");
		}
		new Thread() {
			public void run() {
				try {
					// Stores its results in Server; populateLists reads them back on the main
					// thread.
					Server.Requests.getSettings();
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					// ErrorException carries the site's response text, which is shown to the user
					// as the message.
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					closeDialog();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("SettingsException", e.toString());
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					closeDialog();
					return;
				}
				Message msg = handler.obtainMessage(1, settingsFetched);
				handler.sendMessage(msg);
				closeDialog();
			}
		}.start();
	}

	/**
	 * tab is "email" or "settings", matching the map passed. On success the handler redraws, and
	 * populateLists then empties both maps.
	 */
	public void saveSettings(final HashMap<String, String> data, final String tab) {
		if (toast != null) toast.cancel();
		progressDialog = ProgressDialog.show(SettingsActivity.this, "", "Saving...");
		new Thread() {
			public void run() {
				try {
					Server.Requests.saveSettings(data, tab);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					closeDialog();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("SettingsException", e.toString());
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					closeDialog();
					return;
				}
				Message msg = handler.obtainMessage(1, settingsSaved);
				handler.sendMessage(msg);
				closeDialog();
			}
		}.start();
	}

	/**
	 * Fills the three lists from what the last getSettings or saveSettings stored in Server. The
	 * maps start again from the site's values, which the adapters write in as they draw the rows.
	 */
	public void populateLists() {
		// Rebuilt only when Server has choices; otherwise the arrays keep their earlier contents.
		EmailPrefSetting[] prefs = Server.getEmailPrefSettings();
		if (prefs != null) {
			emailPrefOptions = new String[prefs.length];
			emailPrefValues = new String[prefs.length];
			for (int i = 0; i < prefs.length; i++) {
				emailPrefOptions[i] = prefs[i].title;
				emailPrefValues[i] = prefs[i].value;
			}
		}
		// Any edit not yet saved is discarded here, and so is a picked location.
		settingsData.clear();
		emailSettingsData.clear();
		locationReference = "";
		profileItems = flatten(Server.getQuestions());
		privacyItems = flatten(Server.getProfileSettings());
		emailItems = flatten(Server.getEmailPrefs());
		// Unlike settingsData, the email map gets every email field before any row is drawn, so
		// Save on the Email tab sends all of them.
		for (QuestionItem item : emailItems) {
			emailSettingsData.put(item.field, item.value);
		}

		// The first call creates the adapters and later calls refill them. The casts expect the
		// same adapter types that were set the first time.
		if (profileList.getAdapter() == null) profileList.setAdapter(new SettingsAdapter(this, profileItems));
		else ((SettingsAdapter) profileList.getAdapter()).refill(profileItems);
		if (privacyList.getAdapter() == null) privacyList.setAdapter(new ProfileSettingsAdapter(this, privacyItems));
		else ((ProfileSettingsAdapter) privacyList.getAdapter()).refill(privacyItems);
		if (emailList.getAdapter() == null) emailList.setAdapter(new SettingsAdapter(this, emailItems));
		else ((SettingsAdapter) emailList.getAdapter()).refill(emailItems);

		if (Server.getUser() != null) {
			imageLoader.displayImage(Server.getUser().profile_image, (ImageView) findViewById(R.id.profilePicture));
		}
	}

	/** The questions of every group, in order. */
	private static QuestionItem[] flatten(Questions[] groups) {
		// Null groups, or groups with no item array, are skipped. A null array of groups gives an
		// empty array and never null, so callers can loop without a check.
		List<QuestionItem> out = new ArrayList<QuestionItem>();
		if (groups != null) {
			for (Questions group : groups) {
				if (group != null && group.getQuestionItem() != null) {
					for (QuestionItem item : group.getQuestionItem()) {
						out.add(item);
					}
				}
			}
		}
		return out.toArray(new QuestionItem[0]);
	}

	/**
	 * A tapped row: email and password open their own screens (Set email and password while the
	 * user object asks for them), a date of birth opens a date picker, text and location rows an
	 * input dialog. The new value is shown at once and sent with Save.
	 */
	public void editQuestion(final QuestionItem item) {
		// Email is matched by field and password by choice. While force_email_update is set, both
		// go to the combined screen.
		if (item.field.equals("email") || item.choice.equals("password")) {
			Class<? extends Activity> screen;
			if (Server.getUser() != null && Server.getUser().force_email_update) {
				screen = SetEmailPwdActivity.class;
			} else if (item.field.equals("email")) {
				screen = ChangeEmailActivity.class;
			} else {
				screen = ChangePasswordActivity.class;
			}
			startActivity(new Intent(SettingsActivity.this, screen));
		} else if (item.choice.equals("dob")) {
			// Defaults to today. It keeps today when the value does not parse, or when it starts
			// with 0-0-0 even if it parses.
			Calendar cal = Calendar.getInstance();
			try {
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.value);
				if (!item.value.startsWith("0-0-0")) cal.setTime(date);
			} catch (Exception e) {
			}
			DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				// month is zero-based. Picking 17 May 1990 gives month 4, so the value is stored
				// as "1990-05-17 00:00:00".
				public void onDateSet(DatePicker view, int year, int month, int day) {
					Log.i("SettingsActivity", "DatePicker - " + day + " " + month + " " + year);
					// Kept in the same form the site sends, so the redrawn row shows it.
					item.value = String.format("%04d-%02d-%02d 00:00:00", year, month + 1, day);
					// month + 1 is added before the string concatenation, so month 4 is stored as
					// "5", not "41".
					settingsData.put("dob_month", month + 1 + "");
					settingsData.put("dob_day", day + "");
					settingsData.put("dob_year", year + "");
					((SettingsAdapter) profileList.getAdapter()).notifyDataSetChanged();
				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			// Keeps the date picker from going past today.
			dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
			try {
				dialog.show();
			} catch (Exception e) {
			}
		} else if (item.choice.equals("text") || item.choice.equals("location")) {
			final EditText input = new EditText(this);
			input.setText(item.value);
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
			builder.setTitle(item.question);
			builder.setView(input);
			builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String text = input.getText().toString().trim();
					item.value = text;
					// A location row is sent as location_reference, not under its own field. An
					// empty entry leaves any earlier location_reference in the map.
					if (item.choice.equals("location")) {
						locationReference = text;
						if (text.length() > 0) settingsData.put("location_reference", text);
					} else {
						// A text row is stored under its field, and an empty string is stored too.
						settingsData.put(item.field, text);
					}
					((SettingsAdapter) profileList.getAdapter()).notifyDataSetChanged();
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			try {
				builder.create().show();
			} catch (Exception e) {
			}
		}
	}

	public void showDialog(String message) {
		if (message.length() == 0) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		try {
			alertDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Kept in toast so the next request can cancel it.
	 */
	public void showToast(String toastText) {
		if (toastText.length() == 0) return;
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(toastText);
		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Called from the worker threads and from onPause. dismiss can throw IllegalArgumentException
	 * once the window has gone, and that is ignored.
	 */
	private void closeDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onPause() {
		// Closes the dialog before the activity pauses so it is not left attached to the window.
		closeDialog();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		Log.i("SettingsActivity", "SettingsActivity onBackPressed");
		// Inside MainActivity, one back press opens the side menu, and a second one, with the menu
		// showing, finishes.
		if (getParent() != null) {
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
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item goes back to MainActivity, and CLEAR_TOP removes the activities above
		// it.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
}
