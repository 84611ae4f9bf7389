/*
 * Shows an album's custom access list as a tabbed grid of members and lets the user tick members
 * to add to or remove from that list. Starting the screen or changing tab calls getRecipients,
 * which asks the server on a worker thread. The worker only posts a string to handler, which runs
 * on the UI thread and compares it with the status constants to rebuild the grid or show a toast.
 * Selection is held only in the visibility of each cell's check mark, which the done button reads
 * back into a comma-separated id string for addCustomMembers or deleteCustomMembers. Tab index 3,
 * "Who Can View", is the only tab where the action removes members.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlbumCustomListItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class AlbumCustomListActivity extends Activity implements TabHost.OnTabChangeListener {

	public ListView list;

	public GridView recipientsGrid;

	private TabHost mTabHost;

	public AlbumCustomListAdapter albumCustomListAdapter;

	public LazyAdapter adapter;
	public ArrayList<LazyAdapter> adapters;
	public ArrayList<BlingAdapter> blingAdapters;
	String selectedItemId;
	String selectedItemName;
	String albumId;
	String albumName;
	String selectedItemColor;
	int albumColor;
	private String messageString = "";

	/**
	 * Status strings posted as the message object; handler dispatches by string equality, so any
	 * other string it receives is treated as text to show.
	 */
	final String recipientsFetched = "Recipients Fetched";
	final String membersDeleted = "Members Deleted";
	final String membersAdded = "Members Added";
	final String albumPermissionChanged = "Album Permission Changed";

	/**
	 * Parallel arrays indexed by tab position: tabs gives the labels and tabIds the list name sent
	 * to the server, e.g. tab 1 shows Friends and requests friends.
	 */
	String[] tabs = { "Suggested", "Friends", "Family", "Who Can View" };
	String[] tabIds = { "hotties", "friends", "family", "current" };
	/**
	 * Built by the done button and read by the worker threads, with a trailing comma, e.g. ids 12
	 * and 40 give 12,40, here.
	 */
	String uids = "";
	private ProgressDialog progressDialog;
	/**
	 * Replaced by each fetch and shrunk by removals; the done button and handler read it at the
	 * adapter position of the grid child they inspect.
	 */
	private AlbumCustomListItem albumCustomListItems[];
	private Dialog mDialog;

	/**
	 * Shared by the back and done buttons, so a tap on either within 1000 ms of the last accepted
	 * tap is ignored.
	 */
	private long mLastClickTime = 0;
	Toast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_custom_list);

		recipientsGrid = (GridView) findViewById(R.id.recipientsGrid);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		// Tabs are added only while the widget is still empty, so they are never duplicated.
		if (mTabHost.getTabWidget().getTabCount() == 0) {
			createTabs();
		}
		// The listener is registered after the tabs exist, so adding them does not start a fetch;
		// the first fetch is the explicit getRecipients call at the end of onCreate.
		mTabHost.setOnTabChangedListener(this);
		if (this.mTabHost.getCurrentTab() == 3) {
			((Button) findViewById(R.id.done)).setText("Remove Members");
		} else {
			((Button) findViewById(R.id.done)).setText("Add Members");
		}

		Intent intent = getIntent();

		this.albumId = intent.getStringExtra("albumId");
		this.albumName = intent.getStringExtra("albumName");
		this.albumColor = intent.getIntExtra("albumColor", 0);

		// The album colour is an ARGB int; toHexString then substring(2) drops the alpha byte,
		// e.g. 0xFF3366CC gives FF3366CC and then 3366CC for the font tag.
		if (albumName != null && albumName.length() > 0) {
			((TextView) findViewById(R.id.title)).setText(Html
					.fromHtml("<font color='#"
							+ Integer.toHexString(this.albumColor)
									.toUpperCase().substring(2) + "'>"
							+ albumName + "</font> - Custom Access List"));
		} else {
			((TextView) findViewById(R.id.title)).setText("Custom Access List");
			((TextView) findViewById(R.id.title))
					.setTextColor(Color.WHITE);
		}

		recipientsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The icon matches the pending action: delete on the Who Can View tab, accept on
				// the others.
				if (mTabHost.getCurrentTab() == 3) {
					((ImageView) itemView.findViewById(R.id.checkMark))
							.setImageDrawable(getResources().getDrawable(
									R.drawable.btn_neon_delete));
				} else {
					((ImageView) itemView.findViewById(R.id.checkMark))
							.setImageDrawable(getResources().getDrawable(
									R.drawable.btn_neon_accept));
				}
				// Each tap toggles the check mark, and its visibility is the only record of the
				// selection.
				if (itemView.findViewById(R.id.checkMark).getVisibility() == View.VISIBLE) {
					itemView.findViewById(R.id.checkMark).setVisibility(View.GONE);
				} else {
					itemView.findViewById(R.id.checkMark).setVisibility(
							View.VISIBLE);
				}
			}
		});

		final ImageButton button = (ImageButton) findViewById(R.id.showMenu);

		// Without a parent the activity runs standalone and the button is a back arrow; inside a
		// parent it toggles MainActivity's actions panel.
		if (getParent() == null) {
			button.setImageDrawable(getResources().getDrawable(
					R.drawable.backbutton));
		} else {
			button.setImageDrawable(getResources()
					.getDrawable(R.drawable.reveal));
		}

		button.setOnTouchListener(new ButtonOnTouchHighlighter(button));

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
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

		final Button done = (Button) findViewById(R.id.done);
		done.setOnTouchListener(new ButtonOnTouch(done));
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Only the grid's current child views are scanned, and child i is looked up at its
				// adapter position, the first visible position plus i.
				int childCount = recipientsGrid.getChildCount();
				int firstPosition = recipientsGrid.getFirstVisiblePosition();
				uids = "";
				for (int i = 0; i < childCount; i++) {
					if (recipientsGrid.getChildAt(i)
							.findViewById(R.id.checkMark).getVisibility() == View.VISIBLE) {
						uids = uids
								+ albumCustomListItems[firstPosition + i].user_id + ",";
					}
				}
				Log.i("UIDs", uids);
				// Nothing ticked leaves uids empty, so no request is sent.
				if (uids.length() == 0) {
					showToast("Please select atleast one member!");
					return;
				}
				if (mTabHost.getCurrentTab() == 3) {
					deleteCustomMembers();
				} else {
					addCustomMembers();
				}
			}
		});

		// Initial fetch for the current tab, which is tab 0 after createTabs.
		getRecipients();
	}

	public void getRecipients() {

		// Cancelable, so the user can dismiss the dialog while the request still runs.
		progressDialog = ProgressDialog.show(AlbumCustomListActivity.this, "",
				"Fetching...");
		progressDialog.setCancelable(true);

		new Thread() {
			@Override
			public void run() {
				try {

					// The current tab is read on this worker thread and its tabIds entry is sent;
					// the result is picked up afterwards from Server.getAlbumCustomList.
					Server.Requests.getAlbumCustomMembers(
							AlbumCustomListActivity.this.albumId,
							AlbumCustomListActivity.this.tabIds[mTabHost
									.getCurrentTab()]);

				} catch (Server.Requests.ErrorException e) {
					// The server's response text becomes the message object, and handler shows it
					// as a toast because it matches no status constant.
					System.out.println(e.response.html);
					AlbumCustomListActivity.this.messageString = e.response.html;
					Message msg = handler.obtainMessage(1,
							AlbumCustomListActivity.this.messageString);
					handler.sendMessage(msg);
					// An IllegalArgumentException from dismiss is ignored so the worker thread
					// ends without crashing.
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException i) {
					}
					return;
				} catch (Exception e) {
					// Any other failure is reported to Firebase Crash, and the user sees only the
					// something_wrong string.
					FirebaseCrash.report(e);
					Log.d("BlingException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler
							.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException i) {
					}
					return;
				}

				// Read only after a successful request; a null result reaches handler, which then
				// shows no toast and builds an adapter reporting zero items.
				albumCustomListItems = Server.getAlbumCustomList();
				Message msg = handler.obtainMessage(1,
						AlbumCustomListActivity.this.recipientsFetched);
				handler.sendMessage(msg);

				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException i) {
				}
			}
		}.start();
	}

	public void deleteCustomMembers() {

		progressDialog = ProgressDialog.show(AlbumCustomListActivity.this, "",
				"Removing...");
		progressDialog.setCancelable(true);

		new Thread() {
			@Override
			public void run() {
				try {

					Server.Requests.deleteAlbumCustomMembers(
							AlbumCustomListActivity.this.albumId, uids);

				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					AlbumCustomListActivity.this.messageString = e.response.html;
					Message msg = handler.obtainMessage(1,
							AlbumCustomListActivity.this.messageString);
					handler.sendMessage(msg);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException i) {
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("BlingException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler
							.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException i) {
					}
					return;
				}

				// Success here only means the call returned; handler checks
				// Server.isAlbumPermissionSet to decide whether the change applied.
				Message msg = handler.obtainMessage(1,
						AlbumCustomListActivity.this.albumPermissionChanged);
				handler.sendMessage(msg);

				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException i) {
				}
			}
		}.start();
	}

	public void addCustomMembers() {

		progressDialog = ProgressDialog.show(AlbumCustomListActivity.this, "",
				"Adding...");
		progressDialog.setCancelable(true);

		new Thread() {
			@Override
			public void run() {
				try {

					// Same flow as deleteCustomMembers, using the add request and the same status
					// string.
					Server.Requests.addAlbumCustomMembers(
							AlbumCustomListActivity.this.albumId, uids);

				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					AlbumCustomListActivity.this.messageString = e.response.html;
					Message msg = handler.obtainMessage(1,
							AlbumCustomListActivity.this.messageString);
					handler.sendMessage(msg);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException i) {
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("BlingException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler
							.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException i) {
					}
					return;
				}

				Message msg = handler.obtainMessage(1,
						AlbumCustomListActivity.this.albumPermissionChanged);
				handler.sendMessage(msg);

				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException i) {
				}
			}
		}.start();
	}

	public void showDialog(String msg) {

		// Empty messages are skipped, and an exception from show is swallowed.
		if (msg.length() == 0) {
			return;
		}
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this,
				R.style.MyAlertDialogStyle);
		dlgAlert.setTitle("");
		dlgAlert.setMessage(msg);
		dlgAlert.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = dlgAlert.create();
		try {
			alertDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Created during activity construction on the UI thread, so the no-argument Handler binds to
	 * the main looper and handleMessage can touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			String msgstr = (String) msg.obj;

			// A toast appears only for a non-null empty list; the grid is rebuilt either way.
			if (msgstr.equals(AlbumCustomListActivity.this.recipientsFetched)) {
				if (albumCustomListItems != null
						&& albumCustomListItems.length == 0) {
					AlbumCustomListActivity.this
							.showToast("No members found!");
				}
				populateTabs();
			} else if (msgstr
					.equals(AlbumCustomListActivity.this.albumPermissionChanged)) {
				// Only removals on the Who Can View tab edit the local list; on other tabs the
				// grid and its check marks stay as they were.
				if (Server.isAlbumPermissionSet()) {
					if (mTabHost.getCurrentTab() == 3) {
						// Walks from the last child to the first so removing index i does not
						// shift indexes still to visit, e.g. removing 3 and then 1 from five items
						// leaves the old 0, 2 and 4.
						for (int i = recipientsGrid.getChildCount() - 1; i >= 0; i--) {
							if (recipientsGrid
									.getChildAt(i)
									.findViewById(R.id.checkMark)
									.getVisibility() == View.VISIBLE) {
								albumCustomListItems = ArrayUtils
										.remove(albumCustomListItems,
												recipientsGrid.getFirstVisiblePosition() + i);
							}
						}
						populateTabs();
					}
					AlbumCustomListActivity.this.showToast(Server.getMessage().message_text);
				} else {
					AlbumCustomListActivity.this.showToast(Server.getMessage().message_text);
				}
			} else {
				// Any other non-empty string is server or error text and is shown as it is.
				if (msgstr.length() > 0
						&& !msgstr.equals(AlbumCustomListActivity.this.recipientsFetched)) {
					AlbumCustomListActivity.this.showToast(msgstr);
				}
			}
		}
	};

	public void populateTabs() {

		// A fresh adapter on every call makes the grid rebuild all cells from
		// albumCustomListItems.
		this.albumCustomListAdapter = new AlbumCustomListAdapter(this,
				albumCustomListItems);
		recipientsGrid.setAdapter(albumCustomListAdapter);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Updates the action label for the new tab, then fetches that tab's list.
		if (this.mTabHost.getCurrentTab() == 3) {
			((Button) findViewById(R.id.done)).setText("Remove\nMembers");
		} else {
			((Button) findViewById(R.id.done)).setText("Add\nMembers");
		}
		getRecipients();
	}

	public void createTabs() {
		// Every tab returns the same recipientsGrid as its content, so one grid is refilled for
		// whichever tab is current.
		for (int i = 0; i < tabs.length; i++) {
			TabHost.TabSpec tabSpec = mTabHost
					.newTabSpec(tabs[i])
					.setIndicator(tabs[i])
					.setContent(new TabHost.TabContentFactory() {
						public View createTabContent(String tag) {
							return recipientsGrid;
						}
					});
			mTabHost.addTab(tabSpec);
		}

		final int tabCount = mTabHost.getTabWidget().getTabCount();
		for (int i = 0; i < tabCount; i++) {
			final View view = mTabHost.getTabWidget().getChildTabViewAt(i);
			if (view == null) {
				continue;
			}

			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Compound assignment narrows back to int, e.g. a height of 96 becomes 63.
			params.height *= .66;

			final View child = view.findViewById(android.R.id.title);
			// Titles are centred, bold and allowed to wrap so labels such as Who Can View fit the
			// shorter tab.
			if (child instanceof TextView) {
				final TextView textView = (TextView) child;
				textView.setGravity(Gravity.CENTER);
				textView.setSingleLine(false);
				textView.setTypeface(null, Typeface.BOLD);
				child.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				child.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}
	}

	/**
	 * Empty text shows nothing; each call inflates the custom layout and replaces the toast field.
	 */
	public void showToast(String msg) {
		if (msg.length() == 0) {
			return;
		}
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom,
				(ViewGroup) findViewById(R.id.toast_custom));
		// set a message
		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(msg);
		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);// setting the view of custom
		// toast layout
		toast.setDuration(Toast.LENGTH_SHORT);

		toast.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Embedded in a parent, back first reveals the actions panel, and only a back press while
		// it is shown finishes.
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
	protected void onStart() {
		Log.i("RecipientsActivity", "RecipientsActivity onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("RecipientsActivity", "RecipientsActivity onStop");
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
		// Handle item selection
		Intent intent = new Intent(getApplicationContext(),
				com.dorvitra.mobile.activities.MainActivity.class);
		// Any menu item returns to MainActivity; CLEAR_TOP finishes the activities above an
		// existing MainActivity in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
}
