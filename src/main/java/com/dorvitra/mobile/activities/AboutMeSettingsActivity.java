/*
 * Shows the about-me settings as an editable list. On create it loads the items from
 * Server.getAboutMeSettings and hands them to AboutMeSettingsAdapter. A row's save button calls
 * saveSettings, which hides the keyboard, shows a progress dialog, sends the change on a
 * background thread and then reloads the settings. The thread reports back through handler with a
 * status string. On the main thread, that string either refreshes the list and shows a toast or is
 * shown as an error dialog. When the activity has a parent, the menu button toggles MainActivity's
 * side actions; otherwise it closes the activity, and the back key follows the same split.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AboutMeSetting;
import com.dorvitra.mobile.siteObjects.LevelupInstrItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;

public class AboutMeSettingsActivity extends Activity {
	/**
	 * Runs on the main thread, where the activity created it, so the UI work that the save thread
	 * asks for happens here. saveSettings always sends a String in msg.obj: either the success
	 * constant or an error text.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			isFetching = false;
			String data = (String) msg.obj;				
			// Matched against the constants by equals. On success the list is refreshed only when
			// items came back; an empty result gives neither a list refresh nor a toast.
			if(data.equals(settingsSaved)){
				if(aboutMeSettingsItems.length>0){
					populateTable();
					showToast(settingsSaved);
				}
			}else if(data.equals(noMore)){
				showToast("Nothing found");
				populateTable();
			} else {
				// Any other string is an error message, either the server's body or a generic
				// failure text, and is shown in a dialog.
				showDialog(data);
			}
			return true;
		}
	});
	ListView listView;	
	private String userId="";
	private String level="";
	private String reqLevel="";	
	/**
	 * Replaced by the save thread after a successful save. populateTable reads it on the main
	 * thread once the handler message arrives.
	 */
	private AboutMeSetting[] aboutMeSettingsItems;
	AboutMeSettingsAdapter aboutMeSettingsAdapter;
	private ProgressDialog progressDialog;
	private String userName="";
	private String userColor="";
	final String photoUploaded = "Photo uploaded successfully";
	private String folder;
	private String folderName;
	String messageString;
	protected ImageLoader imageLoader;
	final String messagesFetched = "Messages Fetched";
	final String albumsBombed = "Albums Bombed";
	final String fetched = "Fetched";
	final String noMore = "No more";
	final String markRead = "Mark Read";
	final String deleted = "deleted";
	final String deleteAll = "delete All";
	/**
	 * Serves both as the handler's success signal and as the toast text.
	 */
	final String settingsSaved = "Settings Saved";
	int deletedMsgIndex = 0;
	LevelupInstrAdapter levelupInstrAdapter;
	private LevelupInstrItem[] levelupInstrItems;
	private String selectedAlbumId;
	DisplayImageOptions options;
	/**
	 * Kept so that the next save can cancel a toast that is still on screen.
	 */
	Toast toast;
	boolean isSelectOnly;
	boolean isFetching = false;
	/**
	 * One-second tap throttle for the menu button.
	 */
	private long mLastClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutme_settings);
		// Initialises the library singleton with the default configuration.
		imageLoader=ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		((TextView)findViewById(R.id.featureTitle)).setText("About Me & Interests");		
		// Fetched synchronously on the main thread. populateTable reads its length, so it must not
		// be null.
		aboutMeSettingsItems = Server.getAboutMeSettings();
		options  = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.showStubImage(R.drawable.emptyimage)
		.showImageForEmptyUri(R.drawable.emptyimage)
		.showImageOnFail(R.drawable.emptyimage)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		listView = (ListView)findViewById(android.R.id.list);

		final ImageButton menuBtn = ((ImageButton)findViewById(R.id.showMenu));
		// Without a parent, the button acts as back and shows the back icon. Inside a parent, it
		// toggles the side actions and shows the reveal icon.
		if(getParent() == null) menuBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.backbutton));
		else menuBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.reveal));
		menuBtn.setOnTouchListener(new ButtonOnTouchHighlighter(menuBtn));
		menuBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignores a tap that comes within 1000 ms of the last accepted one.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				if(getParent() != null){
					if(MainActivity.viewActionsContentView.isActionsShown()){
						MainActivity.viewActionsContentView.showContent();
					}else{
						MainActivity.viewActionsContentView.showActions();
					}
				}else{
					AboutMeSettingsActivity.this.finish();				
				}}});
		populateTable();
	}

	/**
	 * Creates the adapter on the first call and refills it on later calls. In both cases an empty
	 * array leaves the list as it was, so this method never empties a list.
	 */
	public void populateTable(){
		listView = (ListView)findViewById(android.R.id.list);
		if(listView.getAdapter()==null){
			if(aboutMeSettingsItems.length>0){
				aboutMeSettingsAdapter=new AboutMeSettingsAdapter(this,aboutMeSettingsItems);
				listView.setAdapter(aboutMeSettingsAdapter);
			}
		} else{
			if(aboutMeSettingsItems.length>0) ((AboutMeSettingsAdapter)listView.getAdapter()).refill(aboutMeSettingsItems);
		}

	}

	/**
	 * Empty messages are ignored. Any exception thrown while showing the dialog is swallowed.
	 */
	public void showDialog(String message){
		if(message.length()==0) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {dialog.cancel();}
		});
		AlertDialog alertDialog = builder.create();
		try{alertDialog.show();}catch (Exception e) {}		
	}

	/**
	 * Called by AboutMeSettingsAdapter with a single entry mapping the row's tab to its text. The
	 * same tab is also passed as the target.
	 */
	public void saveSettings(final HashMap<String, String> settingsData, final String tab){
		// Cancels any toast left from an earlier save before a new one can be shown.
		if(toast!=null) toast.cancel();
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// Assigned before the thread starts, so every path in run can dismiss it. onPause also
		// dismisses it through closeDialog.
		progressDialog = ProgressDialog.show(AboutMeSettingsActivity.this, "", "Saving...");
		new Thread() {
			public void run() {
				try{
					// The network request runs here, off the main thread.
					Server.Requests.saveSettings(settingsData, tab);
				} catch(Server.Requests.ErrorException e){
					// A server-side error carries a response body, and that body becomes the
					// dialog text.
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);handler.sendMessage(msg);
					try{ progressDialog.dismiss();}catch (IllegalArgumentException e1) {}
					return;
				} catch(Exception e){
					// The exception goes to crash reporting and the log. The user sees only the
					// generic string resource that overwrites messageString.
					FirebaseCrash.report(e);
					Log.d("SettingsException",e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);handler.sendMessage(msg);
					try{ progressDialog.dismiss();}catch (IllegalArgumentException e1) {}
					return;
				}
				// Reloads the settings so the list shows the values the server stored. The array
				// is assigned off the main thread and read later by populateTable through the
				// handler message.
				aboutMeSettingsItems = Server.getAboutMeSettings();
				// Posts the success constant, which the handler matches by equals.
				Message msg = handler.obtainMessage(1, settingsSaved);handler.sendMessage(msg);				
				try{ progressDialog.dismiss();}catch (IllegalArgumentException e) {}
			}}.start();
	}
	

	public void refreshMessages(){
	}

	public void showToast(String toastText){
		if(toastText.length()==0) return;
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom,
				(ViewGroup) findViewById(R.id.toast_custom));
		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(toastText);
		// Stored in the field so that saveSettings can cancel it.
		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);   
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		Log.i("AboutMeSettingsActivity", "AboutMeSettingsActivity onBackPressed");
		// Inside a parent, a back press first reveals the side actions; a back press while the
		// actions are shown finishes the activity.
		if(getParent() != null){
			if(MainActivity.viewActionsContentView.isActionsShown()){
				finish();
			}else{
				MainActivity.viewActionsContentView.showActions();
			}
		}else  finish();
	}

	
	@Override
	protected void onStart() {
		Log.i("AboutMeSettingsActivity", "AboutMeSettingsActivity onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("AboutMeSettingsActivity", "AboutMeSettingsActivity onStop");
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Dismisses a progress dialog that is still showing before the activity leaves the
		// foreground.
		closeDialog();
		super.onPause();
	}

	private void closeDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try{progressDialog.dismiss();}catch (IllegalArgumentException e) {}		
		}		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item brings MainActivity to the front and clears the activities above it.
		Intent intent = new  Intent (getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
}
