/*
 * Lets the user pick one recipient from a grid split across six category tabs. Switching tabs
 * calls getRecipients, which either takes the tab's array from Server's data cache or fetches it
 * on a background thread behind a progress dialog. The thread posts a string to the handler, which
 * either fills the grid from the cache or shows the text as an alert. Tapping a cell toggles its
 * check mark and records the pick in Server, which RecipientAdapter reads to draw the marks; the
 * Done button only closes the screen.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;

public class RecipientsActivity extends Activity implements TabHost.OnTabChangeListener {

	private ProgressDialog progressDialog;

	public GridView recipientsGrid;
	public LazyAdapter adapter;
	public ArrayList<LazyAdapter> adapters;
	public ArrayList<BlingAdapter> blingAdapters;
	public ListView list;
	private Dialog mDialog;
	/**
	 * Written by the fetch thread before it posts a message; the handler reads the message object,
	 * not this field.
	 */
	private String messageString = "";

	public RecipientAdapter recipientAdapter;
	private RecipientItem[] recipientItems;
	/**
	 * Sentinel text that tells the handler a fetch succeeded; any other non-empty message text is
	 * shown as an error.
	 */
	final String recipientsFetched = "Recipients Fetched";
	/**
	 * Time of the last accepted Done click, taken from elapsedRealtime and used to drop a second
	 * click within one second.
	 */
	private long mLastClickTime = 0;
	private TabHost mTabHost;
	String[] tabs;
	String selectedItemId;
	String selectedItemName;
	String selectedItemColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipients);
		recipientsGrid = (GridView) findViewById(R.id.recipientsGrid);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		// Tabs are built only when the widget has none yet.
		if (mTabHost.getTabWidget().getTabCount() == 0)
			createTabs();

		// Set after the tabs exist, so adding the first tab, which makes it current, does not call
		// onTabChanged and start a second fetch alongside the one at the end of onCreate.
		mTabHost.setOnTabChangedListener(this);

		recipientsGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
							View clickedView, int position, long id) {
						// Tapping a marked cell clears its mark and the selection. Tapping any
						// other cell clears the marks of all cells on screen, marks this one and
						// stores its item.
						if (clickedView.findViewById(R.id.checkMark)
								.getVisibility() == View.VISIBLE) {
							clickedView.findViewById(R.id.checkMark)
									.setVisibility(View.GONE);
							Server.setSelectedRecipient(null);
						} else {
							// getChildCount covers only the cells currently on screen; cells
							// scrolled off are redrawn by the adapter from Server's selection.
							int count = recipientsGrid.getChildCount();
							for (int i = 0; i < count; i++) {
								recipientsGrid.getChildAt(i)
										.findViewById(R.id.checkMark)
										.setVisibility(View.GONE);
							}
							clickedView.findViewById(R.id.checkMark)
									.setVisibility(View.VISIBLE);
							try {
								Server.setSelectedRecipient(recipientItems[position]);
							} catch (Exception e) {

							}
						}

					}
				});

		final Button recipientsDoneBtn = (Button) findViewById(R.id.done);
		recipientsDoneBtn
				.setOnTouchListener(new ButtonOnTouch(recipientsDoneBtn));
		recipientsDoneBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// solving DOUBLE CLICK PROBLEM
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				finish();
			}
		});
		getRecipients();
	}

	public void getRecipients() {

		// The data cache is keyed by tab tag. A hit fills the grid at once, with no dialog and no
		// thread.
		if (Server.getDataCache().get(mTabHost.getCurrentTabTag()) != null) {
			recipientItems = (RecipientItem[]) Server.getDataCache().get(
					mTabHost.getCurrentTabTag());
			populateTabs();
			return;
		}

		// Cancelable, so the user can dismiss the dialog; the fetch thread still runs and posts
		// its result.
		progressDialog = ProgressDialog.show(this, "", "Fetching Recipients...");

		progressDialog.setCancelable(true);

		// Captured on the UI thread, so the request and the cache key both use the tab that was
		// current when the fetch began.
		final String requestedTab = mTabHost.getCurrentTabTag();

		// Start lengthy operation in a background thread
		new Thread() {
			public void run() {
				try {
					String tabName = requestedTab;

					if (tabName == null)
						tabName = tabs[0];

					// Tab titles map to request names: 'Suggested' becomes 'hotties', 'Happy Hour'
					// becomes 'hh', and the rest are lowercased, e.g. 'Friends' becomes 'friends'.
					if (tabName.equals("Suggested"))
						tabName = "hotties";

					tabName = tabName.equals("Happy Hour") ? "hh" : tabName;

					Server.Requests.getRecipients((String) tabName
							.toLowerCase());

				} catch (Server.Requests.ErrorException e) {
					// A server error's html text becomes the alert message.
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message item = (Message) handler
							.obtainMessage(1, messageString);
					handler.sendMessage(item);

					// dismiss can throw IllegalArgumentException when the dialog's window is no
					// longer attached to the window manager; that case is ignored.
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException iae) {

					}
					return;
				} catch (Exception e) {
					
					FirebaseCrash.report(e);
					Log.d("BlingException", e.toString());
					messageString = e.toString();
					
					// The exception text is replaced by a generic string before it is shown, so
					// the detail goes only to the crash report and the log.
					messageString = getString(R.string.something_wrong);
					Message item = (Message) handler
							.obtainMessage(1, messageString);
					handler.sendMessage(item);

					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException iae) {

					}
					return;
				}

				// Cached under the tab that was requested, even if the user switched tabs
				// during the fetch.
				RecipientItem[] items = Server.getRecipientItems();
				Server.setDataCache(requestedTab, items);

				// The request leaves its result in Server, read back just above, so the handler
				// receives only the sentinel and reads the array from the cache.
				Message item = (Message) handler.obtainMessage(1,
						recipientsFetched);
				handler.sendMessage(item);

				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException iae) {

				}
			}
		}.start();

	}

	/**
	 * Created on the UI thread along with the activity, so messages sent from the fetch thread are
	 * handled on the UI thread, where views may be changed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			String message = (String) msg.obj;

			// Looks up the tab that is current now, not the one that was fetched. If the user has
			// moved to a tab with no cached data, the lookup finds nothing and the grid is left as
			// it is.
			if (message.equals(recipientsFetched)){
				RecipientItem[] items = (RecipientItem[]) Server.getDataCache().get(
						mTabHost.getCurrentTabTag());
				if (items != null) {
					recipientItems = items;
					populateTabs();
				}
			}

			else if (message.length() > 0 && !message.equals(recipientsFetched))
				showDialog(message);

		}
	};


	/**
	 * Empty text shows nothing. Otherwise the dialog has no title and one OK button that closes
	 * it, and any exception from showing it is ignored.
	 */
	public void showDialog(String messageString) {

		if (messageString.length() == 0)
			return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(messageString);
		builder.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog dialog = builder.create();
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a fresh adapter for the current array each time, so a tab switch replaces all cells
	 * rather than updating them.
	 */
	public void populateTabs() {

		recipientAdapter = new RecipientAdapter(this, recipientItems);

		recipientsGrid.setAdapter(recipientAdapter);
	}

	@Override
	public void onTabChanged(String tabId) {

		getRecipients();
	}

	/**
	 * Adds six tabs whose content factories all return the same grid, so every tab shows one
	 * GridView that populateTabs refills. It then restyles each tab's title.
	 */
	public void createTabs() {
		String[] tabsString = { "Suggested", "Friends", "Family", "You",
				"Surprise", "Happy Hour" };

		for (int i = 0; i < tabsString.length; i++) {
			TabHost.TabSpec tab = mTabHost.newTabSpec(tabsString[i])
					.setIndicator(tabsString[i])
					.setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							return recipientsGrid;
						}
					});
			mTabHost.addTab(tab);
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float f = metrics.density;
		int widgetCount = mTabHost.getTabWidget().getTabCount();
		for (int index = 0; index < widgetCount; ++index) {
			View wgt = mTabHost.getTabWidget().getChildTabViewAt(index);
			if (wgt == null) {
				continue;
			}
			View txt_title = wgt.findViewById(android.R.id.title);

			if (txt_title instanceof TextView) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txt_title
						.getLayoutParams();

				// Margins are given in dp and scaled by density, e.g. at density 2.0 the top
				// margin is -10 px, which moves the title up, and the bottom margin is 40 px.
				params.setMargins(0, (int) (-5 * f), 0, (int) (20 * f));
				TextView txt_title_tV = (TextView) txt_title;

				txt_title_tV.setLayoutParams(params);

				txt_title_tV.setGravity(Gravity.CENTER);

				// Lets a title wrap onto more than one line instead of being held to one.
				txt_title_tV.setSingleLine(false);

				txt_title_tV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

				txt_title_tV.setTypeface(null, Typeface.BOLD);
				txt_title.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}
	}

	protected void onResume() {
		super.onResume();

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	};

	@Override
	public void onBackPressed() {
		// With a parent activity, a back press shows MainActivity's actions panel, and a back
		// press while the panel is shown closes this screen. Without a parent, back just closes
		// the screen.
		if (getParent() != null) {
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
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item returns to MainActivity. CLEAR_TOP closes the activities above an existing
		// instance of it instead of stacking a new one.
		Intent intent = new Intent(getApplicationContext(),MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

}
