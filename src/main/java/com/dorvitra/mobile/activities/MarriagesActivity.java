/*
 * Shows the member's marriage proposals and sends their answers. Every request (list, accept,
 * decline, cancel) runs on a worker thread behind a progress dialog, leaves its result in Server,
 * and posts a String to handler. Handler then rebuilds the list on the UI thread from
 * Server.getProposals() for the selected tab, and may show a toast. The three answers go through a
 * yes/no dialog first, which names the member from the current tab's items.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.dorvitra.mobile.siteObjects.ProposalItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Marriage proposals (Requests.getProposals) in two tabs: received (tab 0: accept, which gets the
 * two engaged, or decline) and sent (tab 1: cancel). MarriagesAdapter asks getSelectedTab which
 * buttons a row shows. Each answer brings the site's new lists.
 */
public class MarriagesActivity extends Activity {

	private ProgressDialog progressDialog;
	/**
	 * Written by the worker thread before it posts; handler shows it only for proposalAnswered,
	 * and the message obj itself for errors.
	 */
	private String messageString = "";
	Toast toast;
	/**
	 * Time of the last accepted menu tap, for the one-second debounce below.
	 */
	private long mLastClickTime = 0;

	/**
	 * Markers a worker posts to handler; any other non-empty string a worker posts is error text
	 * to show.
	 */
	final String proposalsFetched = "Proposals Fetched";
	final String proposalAnswered = "Proposal Answered";

	/** Keys of Server.getProposals() for the tabs, in tab order. */
	static final String[] TAB_KEYS = {"received", "sent"};
	/**
	 * Index into TAB_KEYS: 0 is received, 1 is sent.
	 */
	private int selectedTab = 0;
	ListView listView;

	/**
	 * Made during construction on the UI thread, so its messages run there, where views may be
	 * touched; an empty string does nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = (String) msg.obj;
			if (message.equals(proposalsFetched)) {
				populateList();
			}
			else if (message.equals(proposalAnswered)) {
				populateList();
				showToast(messageString, Toast.LENGTH_LONG);
			}
			else if (message.length() > 0) {
				showToast(message, Toast.LENGTH_LONG);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marriages);
		// MarriagesAdapter loads its photos through the shared Universal Image Loader.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		((TextView) findViewById(R.id.featureTitle)).setText("Marriage Proposals");

		ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
		// No parent means the screen was started on its own, so the button is a back arrow; hosted
		// in MainActivity it reveals the side menu.
		if (getParent() == null) {
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		}
		else {
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		}
		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		showMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps at 5000 ms and 5600 ms: the second is dropped, since 600 is under 1000.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				if (getParent() != null) {
					if (MainActivity.viewActionsContentView.isActionsShown()) {
						MainActivity.viewActionsContentView.showContent();
					}
					else {
						MainActivity.viewActionsContentView.showActions();
					}
				}
				else {
					finish();
				}
			}
		});

		// Tab taps only switch selectedTab and redraw from the lists already in Server; they send
		// no request.
		setTab(R.id.receivedTab, 0);
		setTab(R.id.sentTab, 1);

		listView = (ListView) findViewById(android.R.id.list);
		getProposals();
	}

	private void setTab(int id, final int tab) {
		Button btn = (Button) findViewById(id);
		btn.setOnTouchListener(new ButtonOnTouch(btn));
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedTab = tab;
				populateList();
			}
		});
	}

	public int getSelectedTab() {
		return selectedTab;
	}

	public void getProposals() {
		proposalAction(0, "");
	}

	public void getfuEngaged(final String userId) {
		// The codes 1, 2 and 3 passed to confirm are the action numbers proposalAction branches
		// on.
		confirm("Accept " + nameOf(userId) + "'s proposal and get engaged?", "Accept", 1, userId);
	}

	public void rejectfuMarriage(final String userId) {
		confirm("Decline " + nameOf(userId) + "'s proposal?", "Decline", 2, userId);
	}

	public void cancelfuMarriage(final String userId) {
		confirm("Cancel your proposal to " + nameOf(userId) + "?", "Cancel proposal", 3, userId);
	}

	private String nameOf(String userId) {
		// Only the selected tab is searched; the name is HTML-unescaped, and "this member" is used
		// when no row matches or nothing is loaded.
		ProposalItem[] items = currentItems();
		if (items != null) {
			for (ProposalItem item : items) {
				if (item.user_id.equals(userId)) {
					return StringEscapeUtils.unescapeHtml4(item.dname);
				}
			}
		}
		return "this member";
	}

	private void confirm(String question, String yes, final int action, final String userId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setMessage(question).setCancelable(true);
		builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				proposalAction(action, userId);
			}
		});
		builder.setNegativeButton("No", null);
		// If the dialog cannot be shown, the exception is dropped and no request is sent.
		try {
			builder.create().show();
		} catch (Exception e) {
		}
	}

	/** 0 list, 1 accept, 2 decline, 3 cancel; each leaves the site's new lists in Server. */
	private void proposalAction(final int action, final String userId) {
		// Cancels the previous result's toast so it does not linger over the new request.
		if (toast != null) {
			toast.cancel();
		}
		// A finishing activity gets no dialog; progressDialog then still holds the previous one.
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(MarriagesActivity.this, "", action == 0 ? "Fetching..." : "Sending...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				try {
					// Any action other than 0, 1 or 2 is sent as a cancel.
					if (action == 0) {
						Server.Requests.getProposals();
					}
					else if (action == 1) {
						Server.Requests.getfuEngaged(userId);
					}
					else if (action == 2) {
						Server.Requests.declinefuMarriage(userId);
					}
					else {
						Server.Requests.cancelfuMarriage(userId);
					}
				} catch (Server.Requests.ErrorException e) {
					// The site's error text becomes the toast; the return skips the success
					// message.
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MarriagesException", e.toString());
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				// For an answer the site's reply text is toasted after the redraw; a list fetch
				// posts proposalsFetched and leaves messageString empty.
				messageString = action != 0 && Server.getMessage() != null ? Server.getMessage().message_text : "";
				handler.sendMessage(handler.obtainMessage(1, action == 0 ? proposalsFetched : proposalAnswered));
				dismissProgress();
			}
		}.start();
	}

	private ProposalItem[] currentItems() {
		HashMap<String, ProposalItem[]> proposals = Server.getProposals();
		// Null until proposals are fetched or when the key is absent; with selectedTab 1 the
		// "sent" array is read.
		return proposals == null ? null : proposals.get(TAB_KEYS[selectedTab]);
	}

	public void populateList() {
		ProposalItem[] items = currentItems();
		// The adapter is made once; later results refill it, so the ListView keeps the same
		// adapter.
		if (listView.getAdapter() == null) {
			listView.setAdapter(new MarriagesAdapter(this, items));
		}
		else {
			((MarriagesAdapter) listView.getAdapter()).refill(items);
		}
		((Button) findViewById(R.id.receivedTab)).setTextColor(selectedTab == 0 ? Color.YELLOW : Color.WHITE);
		((Button) findViewById(R.id.sentTab)).setTextColor(selectedTab == 1 ? Color.YELLOW : Color.WHITE);
		((TextView) findViewById(R.id.emptyText)).setText(items == null || items.length == 0
				? (selectedTab == 0 ? "No proposals received." : "No proposals sent.") : "");
	}

	private void dismissProgress() {
		// dismiss() can throw IllegalArgumentException when the dialog's window is already
		// detached; that is ignored.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
			}
		}
	}

	public void showToast(String message, int length) {
		// Null or empty text shows nothing, so an answer with no reply text leaves only the
		// redraw.
		if (message == null || message.length() == 0) {
			return;
		}
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(message);
		// Kept in toast so the next request can cancel it.
		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(length);
		toast.show();
	}

	@Override
	protected void onPause() {
		// Closing the dialog before the window pauses keeps it from outliving the screen.
		dismissProgress();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Hosted, the first Back opens the side menu and a second Back, with the menu open,
		// finishes; standalone, Back just finishes.
		if (getParent() != null) {
			if (MainActivity.viewActionsContentView.isActionsShown()) {
				finish();
			}
			else {
				MainActivity.viewActionsContentView.showActions();
			}
		}
		else {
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
		// Any menu item returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP clears activities above
		// it in the task.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}
}
