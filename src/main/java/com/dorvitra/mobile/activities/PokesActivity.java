/*
 * Shows the pokes the user received and lets them poke back with the same kind, poke with another
 * kind, ignore one, or clear them all. Every action funnels into pokeAction, which shows a
 * progress dialog, runs one blocking Server.Requests call on a new thread, copies
 * Server.getPokeItems() into pokeItems, and posts a string to handler. On the main thread, handler
 * redraws the list through populateList and shows any toast. When hosted inside a parent activity,
 * the menu button and Back key work MainActivity's side panel; otherwise they close this screen.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.PokeItem;
import com.dorvitra.mobile.siteObjects.PokesListItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The pokes the user received (Requests.getPokes) in a list (PokesAdapter): poke back with the
 * same poke, poke with another one from the kinds the site offers, ignore, or clear them all.
 * Answering or ignoring a poke takes it off the list the site sends back.
 */
public class PokesActivity extends Activity {

	/**
	 * Created on the main thread by each pokeAction and dismissed by dismissProgress when the
	 * request ends or the activity pauses.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Written by the worker thread: "Poke sent!" after a poke back, empty after other successes,
	 * or the error text after a failure.
	 */
	private String messageString = "";
	Toast toast;
	/**
	 * Shared by the menu button and the Clear button, so a tap on either blocks both for one
	 * second.
	 */
	private long mLastClickTime = 0;

	/**
	 * handler compares each posted string with these two markers; any other non-empty string is
	 * shown as a long toast.
	 */
	final String pokesFetched = "Pokes Fetched";
	final String pokedBack = "Poked Back";

	private PokeItem[] pokeItems;
	ListView listView;

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread even though pokeAction's worker posts to it; the worker's what value 1 is never read.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = (String) msg.obj;
			if (message.equals(pokesFetched)) {
				populateList();
			}
			else if (message.equals(pokedBack)) {
				populateList();
				showToast(messageString, Toast.LENGTH_SHORT);
			}
			else if (message.length() > 0) {
				showToast(message, Toast.LENGTH_LONG);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pokes);
		// PokesAdapter loads its photos through the shared Universal Image Loader.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		((TextView) findViewById(R.id.featureTitle)).setText("Pokes");

		ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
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
				// Debounce on elapsed time: taps at 5000 ms and 5600 ms differ by 600, so the
				// second is dropped.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// A non-null parent means the screen is embedded, so the tap toggles
				// MainActivity's shared panel instead of finishing.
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

		Button clearAll = (Button) findViewById(R.id.clearAll);
		clearAll.setOnTouchListener(new ButtonOnTouch(clearAll));
		clearAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				AlertDialog.Builder builder = new AlertDialog.Builder(PokesActivity.this, R.style.MyAlertDialogStyle);
				builder.setMessage("Clear all your pokes?").setCancelable(true);
				builder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Action 3 sends no user, option or message; the empty and zero arguments
						// are ignored.
						pokeAction(3, "", 0, "");
					}
				});
				builder.setNegativeButton("Cancel", null);
				// Any exception from showing the dialog is swallowed, so the tap then does
				// nothing.
				try {
					builder.create().show();
				} catch (Exception e) {
				}
			}
		});

		listView = (ListView) findViewById(android.R.id.list);
		// The list fills only after this first fetch returns; until then no adapter is set.
		getPokes();
	}

	public void getPokes() {
		pokeAction(0, "", 0, "");
	}

	/** Pokes back from the list: pokeOption is the kind of poke (the received one's id). */
	public void pokeUser(final int pokeOption, final String userId, final String pokeMessage) {
		pokeAction(1, userId, pokeOption, pokeMessage);
	}

	/** The poke kinds the site offers (pokeslist); the chosen one is sent back. */
	public void showPokeOptions(final String userId) {
		final PokesListItem[] pokes = Server.getPokesList();
		if (pokes == null || pokes.length == 0) {
			showToast("No pokes available right now.", Toast.LENGTH_SHORT);
			return;
		}
		final MembersActivity.Item[] items = new MembersActivity.Item[pokes.length];
		for (int i = 0; i < pokes.length; i++) {
			// The icon is looked up by name: type "High Five" becomes drawable "poke_high_five".
			// getIdentifier returns 0 when there is no match, and 0 below leaves the row without
			// an icon.
			items[i] = new MembersActivity.Item(pokes[i].type, getResources().getIdentifier("poke_" + pokes[i].type.toLowerCase().replace(" ", "_"), "drawable", getPackageName()));
		}
		ListAdapter adapter = new ArrayAdapter<MembersActivity.Item>(this, android.R.layout.select_dialog_item, android.R.id.text1, items) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view.findViewById(android.R.id.text1);
				textView.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
				return view;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Poke back with");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A poke id that is not a number is sent as option 0.
				int option = 0;
				try {
					option = Integer.parseInt(pokes[which].id);
				} catch (Exception e) {
				}
				pokeUser(option, userId, "");
			}
		});
		try {
			builder.create().show();
		} catch (Exception e) {
		}
	}

	public void ignorePoke(final String userId) {
		pokeAction(2, userId, 0, "");
	}

	/** 0 list, 1 poke back, 2 ignore, 3 clear all; each leaves the site's new list in Server. */
	private void pokeAction(final int action, final String userId, final int pokeOption, final String pokeMessage) {
		// Cancelling the previous toast keeps an old result from showing over the new request.
		if (toast != null) {
			toast.cancel();
		}
		// No dialog is shown while the activity is finishing; dismissProgress then finds the
		// previous dialog or null.
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(PokesActivity.this, "", action == 0 ? "Fetching..." : "Sending...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				try {
					if (action == 0) {
						Server.Requests.getPokes();
					}
					else if (action == 1) {
						Server.Requests.pokeBackUser(userId, pokeOption, pokeMessage);
					}
					else if (action == 2) {
						Server.Requests.ignorePoke(userId);
					}
					else {
						Server.Requests.clearAllPokes();
					}
				} catch (Server.Requests.ErrorException e) {
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("PokesException", e.toString());
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				// Every successful action reads the list Server now holds, so a poke back, ignore
				// or clear shows the list the site returned.
				pokeItems = Server.getPokeItems();
				messageString = action == 1 ? "Poke sent!" : "";
				// Only action 1 posts pokedBack, whose branch also toasts messageString; actions
				// 0, 2 and 3 just redraw.
				handler.sendMessage(handler.obtainMessage(1, action == 1 ? pokedBack : pokesFetched));
				dismissProgress();
			}
		}.start();
	}

	public void populateList() {
		// The first call creates the adapter, and later calls hand the new array to the same
		// adapter.
		if (listView.getAdapter() == null) {
			listView.setAdapter(new PokesAdapter(this, pokeItems));
		}
		else {
			((PokesAdapter) listView.getAdapter()).refill(pokeItems);
		}
		((TextView) findViewById(R.id.emptyText)).setText(pokeItems == null || pokeItems.length == 0 ? "No pokes yet." : "");
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				// Dismissing a dialog whose window has already gone throws
				// IllegalArgumentException; that case is ignored.
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
			}
		}
	}

	public void showToast(String message, int length) {
		// Null or empty text shows nothing, which keeps successful fetches, with their empty
		// messageString, silent.
		if (message == null || message.length() == 0) {
			return;
		}
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(message);
		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(length);
		toast.show();
	}

	@Override
	protected void onPause() {
		// Dismissing here keeps a progress dialog from outliving the visible screen.
		dismissProgress();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// When embedded, the first Back reveals the panel and a second Back, with the panel shown,
		// finishes.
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
		// Every menu item returns to MainActivity; CLEAR_TOP reuses an instance already in the
		// task and finishes the activities above it.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}
}
