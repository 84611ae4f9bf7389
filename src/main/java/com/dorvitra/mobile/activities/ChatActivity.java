/*
 * Shows the chat messages for a user id taken from the launching Intent. onCreate calls
 * getChatMessages, which shows a cancelable progress dialog and runs
 * Server.Requests.getChatMessages(userId) on a worker thread. The worker then reads
 * Server.getShoutboxItems() into shoutboxItems and posts a marker string (fetched or noMore), or
 * error text, to handler on the main thread. handler either fills the list through populateTable
 * or shows a toast or dialog. populateTable creates a ChatAdapter once and refills it with later
 * arrays. onResume and onPause keep the adapter and the progress dialog in step with the screen's
 * visibility.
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
import com.dorvitra.mobile.siteObjects.ShoutboxItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ChatActivity extends Activity {

	public ChatActivity() {
	}

	// Updates the list or shows the error text once a fetch has finished
	Handler									handler				= new Handler(new Handler.Callback() {
		public boolean handleMessage(Message message) {
			// handler was built without a Looper argument, so it runs on the thread that created
			// the activity, the main thread. isFetching is cleared on every reply, whatever the
			// outcome.
			isFetching = false;
			String obj = (String) message.obj;
			if (obj.equals(fetched)) {
				// With fetched, an empty array leaves the list as it was. With noMore (a null
				// array), populateTable still runs, so the Online Buddies count is refreshed even
				// though there are no messages.
				if (shoutboxItems.length > 0) {
					populateTable();
				}
			} else if (obj.equals(noMore)) {
				showToast("No Recent Updates found");
				populateTable();
			} else {
				showDialog(obj);
			}
			return true;
		}
	});
	/**
	 * Replaced in onCreate by the "userId" extra. A missing extra becomes "", so the request
	 * receives a non-null string after onCreate.
	 */
	private String							userId				= "";
	protected com.nostra13.universalimageloader.core.ImageLoader	imageLoader;

	private String							selectedAlbumId;
	private LevelupInstrItem[]				levelupInstrItems;
	LevelupInstrAdapter						levelupInstrAdapter;
	ChatAdapter                         	chatAdapter;
	private String							folderName;
	private String							folder;
	private ProgressDialog					progressDialog;
	Toast									toast;
	String									messageString;
	private String							userName			= "";
	private String							userColor			= "";
	ListView								listView;
	boolean									isSelectOnly;
	private String							level				= "";
	private String							reqLevel			= "";
	private ShoutboxItem[]				    shoutboxItems;
	final String							photoUploaded		= "Photo uploaded successfully";
	final String							messagesFetched	= "Messages Fetched";
	final String							albumsBombed		= "Albums Bombed";
	/**
	 * fetched and noMore are the markers the worker posts. handler compares them with equals
	 * against message.obj.
	 */
	final String							fetched				= "Fetched";
	final String							noMore				= "No more";
	final String							markRead			= "Mark Read";
	final String							deleted				= "deleted";
	final String							deleteAll			= "delete All";
	int										deletedMsgIndex		= 0;
	DisplayImageOptions								options;
	boolean									isFetching			= false;

	/**
	 * Does nothing for an empty message. Otherwise it inflates the toast_custom layout, puts the
	 * text in texttoast, and shows a short toast centred on screen. Each call replaces the
	 * reference held in toast.
	 */
	public void showToast(String msg) {
		if (msg.length() == 0) {
			return;
		}
		// Creates the layout for toast
		LayoutInflater mInflater = getLayoutInflater();
		View layout = mInflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
		// Gets the TextView from the layout and changes the text
		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(msg);

		toast = new Toast(getBaseContext());

		// Centers the toast in the screen
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.chat);

		// Initialises the library's shared ImageLoader singleton with its default configuration
		// for this context.
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
		featureTitle.setText("Chat");
		// Read before the fetch starts, because getChatMessages sends this value to the server.
		userId = getIntent().getStringExtra("userId");

		if (userId == null) {
			userId = "";
		}

		// The fetch starts before listView is looked up. This still works because results arrive
		// through handler, which runs on the main thread and cannot handle them until onCreate has
		// returned.
		getChatMessages();

		options = new DisplayImageOptions.Builder().resetViewBeforeLoading().showStubImage(R.drawable.emptyimage).showImageForEmptyUri(R.drawable.emptyimage).showImageOnFail(R.drawable.emptyimage).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

		listView = (ListView) findViewById(android.R.id.list);

		ImageButton revealMenu = (ImageButton) findViewById(R.id.showMenu);

		if (getParent() == null) {
			revealMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		} else {
			revealMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));

		}
		ButtonOnTouchHighlighter touchHighlighter = new ButtonOnTouchHighlighter(revealMenu);

		revealMenu.setOnTouchListener(touchHighlighter);
		revealMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Debouncing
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
		
		Button onlineFriends = (Button) findViewById(R.id.onlineFriends);

		onlineFriends.setOnClickListener(new View.OnClickListener() {

			/** Called when the user clicks the Online Buddies button */
			public void onClick(View view) {
				// Debouncing
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				// Opens OnlineBuddiesActivity with the extra "type" set to "friends".
				Intent intent = new Intent(ChatActivity.this, OnlineBuddiesActivity.class); 
				intent.putExtra("type", "friends");
			    startActivity(intent);
			}
		});
	}

	/**
	 * The first call with a non-empty array creates the adapter. Later calls hand the new array to
	 * refill. A null or empty array leaves the list unchanged. The button label is updated on
	 * every call; for example, a friends count of 3 gives "Online Buddies 3".
	 */
	public void populateTable() {
		listView = (ListView) findViewById(android.R.id.list);
		
		if (listView.getAdapter() == null) {
			if (shoutboxItems != null && shoutboxItems.length > 0) {
				chatAdapter = new ChatAdapter(this, shoutboxItems);
				listView.setAdapter(chatAdapter);
			} 
		} else {
			if (shoutboxItems != null && shoutboxItems.length > 0) {
				((ChatAdapter) listView.getAdapter()).refill(shoutboxItems);
			}
		}
		
		((Button)findViewById(R.id.onlineFriends)).setText("Online Buddies "+Server.getOnlineFriendsCount());

	}

	public void getChatMessages() {
		// No progress dialog is created when the activity is finishing, but the worker thread
		// starts either way.
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(ChatActivity.this, "", "Fetching...");
			// The dialog can be cancelled with the back key; the fetch keeps running.
			progressDialog.setCancelable(true);
		}
		Thread thread = new Thread() {
			public void run() {
				try {
					Server.Requests.getChatMessages(userId);
				} catch (Server.Requests.ErrorException e) {
					// The server's response body from the ErrorException is posted as the dialog
					// text.
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					// The null and isShowing guards cover two cases: no dialog was created while
					// finishing, or closeDialog already dismissed it in onPause.
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// already destroyed
						}
					}
					return;
				} catch (Exception e) {
					// Other failures are reported to FirebaseCrash and logged, and the user sees
					// only the something_wrong resource string.
					FirebaseCrash.report(e);
					Log.d("ChatException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// already destroyed
						}
					}
					return;
				}
				// The result is read from Server after the request. A null array is posted as
				// noMore, which shows the toast. Any non-null array, even an empty one, is posted
				// as fetched.
				shoutboxItems = Server.getShoutboxItems();
				Message message;
				if (shoutboxItems == null) {
					message = handler.obtainMessage(1, noMore);
				} else {
					message = handler.obtainMessage(1, fetched);
				}
				handler.sendMessage(message);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e1) {
						// already destroyed
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * The text goes into the dialog body under an empty title. OK only closes the dialog, and
	 * empty text shows nothing.
	 */
	public void showDialog(String message) {

		if (message.length() == 0) {
			return;
		}

		// dialog box
		AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this,R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog Dialog = builder.create();
		// Exceptions from show() are swallowed, so a dialog requested after the window has gone is
		// dropped.
		try {
			Dialog.show();
		} catch (Exception e) {

		}
	}


	/**
	 * Runs the full fetch again, including a new progress dialog.
	 */
	public void refreshMessages() {
		getChatMessages();
	}

	@Override
	protected void onResume() {
		// Hands the current array back to an existing adapter so the list redraws on return.
		// Nothing happens until populateTable has created the adapter.
		super.onResume();
		if (listView != null) {
			if (listView.getAdapter() != null) {
				if (shoutboxItems != null && shoutboxItems.length > 0) {
					((ChatAdapter) listView.getAdapter()).refill(shoutboxItems);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		Log.i("AlbumsActivity", "AlbumsActivity onBackPressed");
		// When embedded and the actions panel is showing, back finishes; when content is showing,
		// it reveals the actions panel first. A standalone screen finishes.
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
		Log.i("AlbumsActivity", "AlbumsActivity onStart");
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		Log.i("AlbumsActivity", "AlbumsActivity onStop");
		super.onStop();
	}

	@Override
	protected void onPause() {
		// The progress dialog is closed before the screen loses focus. A fetch still running
		// continues, and its reply still reaches handler.
		closeDialog();
		super.onPause();
	}

	private void closeDialog() {
		// Dismiss progress dialog if needed.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e1) {
				// already destroyed
			}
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

		// Any menu item restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which finishes the
		// activities above an existing MainActivity in the task.
		Intent upIntent = new Intent(getApplicationContext(), MainActivity.class);

		upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(upIntent);

		return super.onOptionsItemSelected(item);

	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Shared debounce time for both buttons, measured with SystemClock.elapsedRealtime(). The
	 * starting value 0 lets the first tap through.
	 */
	private long		mLastClickTime		= 0;
}
