/*
 * Shows the list of online friends or family members and lets the user switch between the two
 * groups. onCreate reads the requested group, sets the title and toggle button, and calls
 * getOnlineBuddies, which shows a progress dialog and runs the server request on a new thread.
 * That thread passes a status string to handler, which runs on the main thread and then fills the
 * list through populateTable, shows a toast, or shows an error dialog. The type field is shared by
 * the toggle button and the fetch thread. onlineBuddiesItems holds the latest result that
 * populateTable and onResume bind to the list.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.LevelupInstrItem;
import com.dorvitra.mobile.siteObjects.OnlineBuddiesItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class OnlineBuddiesActivity extends Activity {
	String messageString;
	protected ImageLoader imageLoader;
	OnlineBuddiesAdapter onlineBuddiesAdapter;
	ListView listView;
	private OnlineBuddiesItem[] onlineBuddiesItems;
	private LevelupInstrItem[] levelupInstrItems;
	boolean isSelectOnly;
	private ProgressDialog progressDialog;
	private String folderName;
	private String folder;
	DisplayImageOptions options;
	private String selectedAlbumId;
	/**
	 * Status strings passed as msg.obj from the fetch thread; handler compares against fetched and
	 * noMore with equals, and shows any other string as an error dialog.
	 */
	final String photoUploaded = "Photo uploaded successfully";
	final String messagesFetched = "Messages Fetched";
	final String albumsBombed = "Albums Bombed";
	final String fetched = "Fetched";
	final String noMore = "No more";
	final String markRead = "Mark Read";
	final String deleted = "deleted";
	final String deleteAll = "delete All";
	int deletedMsgIndex = 0;
	boolean isFetching = false;
	LevelupInstrAdapter levelupInstrAdapter;
	Toast toast;
	/**
	 * Group sent to the server; onCreate sets it from the intent and the toggle button flips it
	 * between "friends" and "family" before each fetch.
	 */
	private String type = "";
	private String level = "";
	private String reqLevel = "";
	private String userName = "";
	private String userColor = "";
	/**
	 * Shared by the menu button and the toggle button, so a tap on either within 1000 ms of the
	 * last accepted tap on either is ignored.
	 */
	private long mLastClickTime = 0;

	/**
	 * Ignores an empty message; otherwise inflates the custom toast layout, centres it and shows
	 * it briefly, keeping the latest toast in the toast field.
	 */
	public void showToast(String message) {
		if (message.length() == 0)
			return;
		LayoutInflater inflater = getLayoutInflater();
		View toastLayout = inflater.inflate(R.layout.toast_custom,
				(ViewGroup) findViewById(R.id.toast_custom));

		TextView tv = (TextView) toastLayout.findViewById(R.id.texttoast);
		tv.setText(message);

		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(toastLayout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_buddies);
		this.imageLoader = ImageLoader.getInstance();
		// Initialises the shared image loader singleton, which the list adapter later takes with
		// getInstance.
		this.imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		TextView featuretitleTv = (TextView) findViewById(R.id.featureTitle);
		featuretitleTv.setText("Online Friends");

		// Missing "type" is treated as "friends"; the first fetch is for the group asked for, and
		// the button names the other one. Any other value is sent unchanged and the title stays
		// "Online Friends".
		Intent fromIntent = getIntent();
		type = fromIntent.getStringExtra("type");
		if (type == null) {
			type = "friends";
		}
		if (type.equals("family")) {
			type = "family";
			featuretitleTv.setText("Online Family");
			Button changeType = (Button) findViewById(R.id.changeType);
			changeType.setText("Online Friends");
		} else if (type.equals("friends")) {
			type = "friends";
			featuretitleTv.setText("Online Friends");
			Button changeType = (Button) findViewById(R.id.changeType);
			changeType.setText("Online Family");
		}

		// Starts the first fetch before the list view and image options are set up; the result
		// reaches handler on the main thread, so it is handled only after onCreate has returned.
		getOnlineBuddies();
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		listView = (ListView) findViewById(android.R.id.list);
		ImageButton button = (ImageButton) findViewById(R.id.showMenu);
		// With no parent activity the button shows a back arrow and closes the screen; inside a
		// parent it shows the reveal icon and toggles the parent's actions panel.
		if (this.getParent() == null) {
			button.setImageDrawable(getResources().getDrawable(
					R.drawable.backbutton));
		} else {
			button.setImageDrawable(getResources().getDrawable(
					R.drawable.reveal));
		}
		button.setOnTouchListener(new ButtonOnTouchHighlighter(button));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: an accepted tap at 5000 ms and a second at 5600 ms gives 600 < 1000, so
				// the second tap is dropped.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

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
		Button changeType = (Button) findViewById(R.id.changeType);
		changeType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				// Flips the group and swaps the title and button text together, so the button
				// names the other group; any other type value is refetched unchanged.
				if (type.equals("friends")) {
					type = "family";
					TextView featuretitleTv = (TextView) findViewById(R.id.featureTitle);
					featuretitleTv.setText("Online Family");
					Button changeType = (Button) findViewById(R.id.changeType);
					changeType.setText("Online Friends");
				} else if (type.equals("family")) {
					type = "friends";
					TextView featuretitleTv = (TextView) findViewById(R.id.featureTitle);
					featuretitleTv.setText("Online Friends");
					Button changeType = (Button) findViewById(R.id.changeType);
					changeType.setText("Online Family");
				}
				// Refetches for the new group; the old rows stay visible until a non-empty result
				// replaces them.
				getOnlineBuddies();
			}

		});
	}

	/**
	 * Creates the adapter on the first non-empty result and refills it on later ones; a null or
	 * empty result leaves whatever the list already shows.
	 */
	public void populateTable() {
		listView = (ListView) findViewById(android.R.id.list);
		if (listView.getAdapter() == null) {
			if (this.onlineBuddiesItems != null && this.onlineBuddiesItems.length > 0) {
				this.onlineBuddiesAdapter = new OnlineBuddiesAdapter(this,
						this.onlineBuddiesItems);
				listView.setAdapter(this.onlineBuddiesAdapter);
			}
		} else {
			// replace the adapter's items with the fresh list
			if (this.onlineBuddiesItems != null && this.onlineBuddiesItems.length > 0) {
				OnlineBuddiesAdapter ca = (OnlineBuddiesAdapter) listView
						.getAdapter();
				ca.refill(onlineBuddiesItems);
			}
		}
	}

	/**
	 * Shows a cancelable progress dialog unless the activity is finishing, then runs the request
	 * off the main thread; each path of the thread sends one message to handler and dismisses the
	 * dialog if it is showing.
	 */
	public void getOnlineBuddies() {
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(this, "", "Fetching...");
			progressDialog.setCancelable(true);
		}
		new Thread() {

			public void run() {
				try {
					// The result is read from Server.getOnlineBuddies() only after this request
					// returns without throwing.
					Server.Requests.getChatOnlineMembers(type);
				} catch (Server.Requests.ErrorException e) {
					// A server error carries the response html, which handler shows as-is in a
					// dialog.
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
						}
					}
					return;
				} catch (Exception lxCastExp) {
					// Any other failure is sent to crash reporting and logged, and the user sees
					// the generic something_wrong text instead of the exception.
					FirebaseCrash.report(lxCastExp);
					Log.d("ChatException", lxCastExp.toString());
					messageString = lxCastExp.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
						}
					}
					return;
				}
				onlineBuddiesItems = Server.getOnlineBuddies();
				Message msg = null;
				// A null result maps to noMore; any non-null array, even an empty one, maps to
				// fetched.
				if (onlineBuddiesItems == null) {
					msg = handler.obtainMessage(1, noMore);
				} else {
					msg = handler.obtainMessage(1, fetched);
				}
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
					}
				}
			}

		}.start();
	}

	/**
	 * Created with the activity on the main thread, so messages posted by the fetch thread are
	 * handled on the main thread, where views can be changed.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			isFetching = false;
			String message = (String) msg.obj;
			// fetched is only sent with a non-null array, so its length can be read here; an empty
			// array skips populateTable and leaves the old rows.
			if (message.equals(fetched)) {
				if (onlineBuddiesItems.length > 0) {
					populateTable();
				}
			} else if (message.equals(noMore)) {
				String toshow = "No Recent Updates found";
				showToast(toshow);
				populateTable();
			} else {
				String toshow = message;
				showDialog(toshow);
			}
			return true;
		}
	});

	/**
	 * Ignores an empty message; any exception from show() is caught, so a dialog that cannot be
	 * shown is dropped without an error.
	 */
	public void showDialog(String message) {
		if (message.length() == 0)
			return;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("");
		alert.setMessage(message);
		alert.setNeutralButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		AlertDialog alertdialog = alert.create();
		try {
			alertdialog.show();
		} catch (Exception e) {
		}

	}

	public void refreshMessages() {
		getOnlineBuddies();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the current items when the screen returns so rows fetched while it was paused
		// are shown; before the first non-empty result there is no adapter and nothing happens.
		if (listView != null && listView.getAdapter() != null) {
			if (this.onlineBuddiesItems != null && this.onlineBuddiesItems.length > 0) {
				OnlineBuddiesAdapter ca = (OnlineBuddiesAdapter) listView
						.getAdapter();
				ca.refill(onlineBuddiesItems);
			}
		}
	}

	public void onBackPressed() {
		Log.i("OnlineBuddiesActivity", "OnlineBuddiesActivity onBackPressed");
		// Inside a parent, a back press first opens the actions panel, and a later press with the
		// panel shown closes the screen.
		if (this.getParent() != null) {
			if (MainActivity.viewActionsContentView.isActionsShown()) {
				this.finish();
			} else {
				MainActivity.viewActionsContentView.showActions();
			}
		} else {
			this.finish();
		}
	}

	@Override
	protected void onStart() {
		Log.i("OnlineBuddiesActivity", "OnlineBuddiesActivity onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("OnlineBuddiesActivity", "OnlineBuddiesActivity onStop");
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Dismisses the progress dialog before the screen goes to the background; the fetch
		// thread's own dismiss checks isShowing, so it then does nothing.
		closeDialog();
		super.onPause();
	}

	private void closeDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item returns to MainActivity and clears the activities above it in the stack.
		Intent mainAct = new Intent(getApplicationContext(), MainActivity.class);
		mainAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainAct);
		return super.onOptionsItemSelected(item);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;

	}
}
