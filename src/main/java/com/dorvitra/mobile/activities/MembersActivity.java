/*
 * Member pages are fetched on worker threads and handed to the main thread through handler, which
 * compares each posted string with the fixed statuses and redraws the grid, pager, power-up grids,
 * user bar, daily bonus and booty from Server's state. memberItems, pgNum and currentType are
 * shared with the fetch workers under membersLock, and membersRequest lets a list change make
 * fetches already running drop their page. Every other action follows one pattern: show a progress
 * dialog, call Server.Requests on a thread, then post the site's error text, a generic error text
 * or a status string. The handler reads the fields the worker set before posting, so those writes
 * always come first.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlingIcons;
import com.dorvitra.mobile.siteObjects.DailyBonusList;
import com.dorvitra.mobile.siteObjects.MemberItem;
import com.dorvitra.mobile.siteObjects.OnlineNowMoreOptionsItem;
import com.dorvitra.mobile.siteObjects.PokesListItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.FuFactory;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The online members screen, shown after login inside MembersFragment: the members of the chosen
 * list (Requests.getOnlineMembers, a page at a time) as a grid, and a photo pager opened from the
 * grid (MembersPhotoViewerAdapter) where a member is liked, rated, poked, played with and sent
 * bling or drinks. Below them the power-ups bar (bling icons to activate and the activated ones)
 * and the user bar; above them the daily bonus list and, when the site offers it, the booty game.
 * Worker threads report to handler with the fixed status strings below or a text to show.
 */
public class MembersActivity extends Activity {

	/** A row of an icon list dialog: its text and a drawable id (0 = none). */
	public static class Item {
		/**
		 * Text shown for the row, and returned by toString so ArrayAdapter displays it.
		 */
		public final String text;
		/**
		 * Drawable resource id drawn left of the text; 0 draws nothing.
		 */
		public final int icon;

		/**
		 * The Integer is unboxed into the int field, so a null icon fails here.
		 */
		public Item(String text, Integer icon) {
			this.text = text;
			this.icon = icon;
		}

		/**
		 * ArrayAdapter shows toString, so the row shows only the text.
		 */
		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Only the most recent progress dialog is held; each action replaces it, and dismissProgress
	 * closes that one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Written by worker threads before they post, read on the main thread by the handler for
	 * pokes, bling, drinks and activations.
	 */
	private String messageString = "";
	/**
	 * Last custom toast shown; requests cancel it so an old message does not linger over the new
	 * action.
	 */
	Toast toast;
	/**
	 * Used for the captcha image; Glide loads the game and easter egg images.
	 */
	protected ImageLoader imageLoader;
	/**
	 * Built in onCreate: the empty image is shown while loading, for an empty uri and on failure,
	 * cached in memory and on disc.
	 */
	DisplayImageOptions options;
	/**
	 * Shared by every button and tile, so any tap within 1000 ms of the last accepted one is
	 * ignored, even on a different control.
	 */
	private long mLastClickTime = 0;

	/**
	 * Status strings are matched by equals in handleMessage; any other non-empty posted text is
	 * shown as a toast.
	 */
	final String membersFetched = "Members Fetched";
	final String userLiked = "User Liked";
	final String userRated = "User Rated";
	final String userPoked = "User Poked";
	final String gamePlayed = "Game Played";
	final String blingSent = "Bling Sent";
	final String drinkSent = "Drink Sent";
	final String blingActivated = "Bling Activated";
	final String bootyOpened = "Booty Opened";
	final String captchaValidated = "Captcha Validated";

	/** The list shown (more_options value); "online" until another is chosen. */
	private String currentType = "online";
	/** Index into more_options asked for by the intent's "tab" extra (WeeklyChallengesActivity). */
	private int requestedTab = 0;
	/**
	 * Next page to request; it grows only when a page brings members, and selectOption puts it
	 * back to 0.
	 */
	private int pgNum = 0;
	/**
	 * Set by getMembers and cleared by every handler message, from any action; the scroll listener
	 * asks for no page while it is true.
	 */
	boolean isFetching = false;
	/** Counts the member fetches; a worker whose fetch is no longer the latest drops its page. */
	private volatile int membersRequest = 0;
	/**
	 * Guards memberItems, pgNum, currentType and changes to membersRequest between the main thread
	 * and fetch workers.
	 */
	private final Object membersLock = new Object();
	/**
	 * Lets only one fetch worker at a time run the request and read its page.
	 */
	private final Object fetchLock = new Object();
	/**
	 * Grid position to scroll to once a new page arrives; 0 means no scroll.
	 */
	private int lastListItemPosition = 0;

	/**
	 * Every loaded page of the current list in order; null before the first page and after a list
	 * change.
	 */
	private MemberItem[] memberItems;
	/**
	 * Set by the like and rate workers on success and read by the handler to update that member's
	 * item.
	 */
	int selectedMemberPosition;
	/**
	 * The rating just sent, stored as the member's israted once the site accepts it.
	 */
	int memberRating;
	/**
	 * The like button of the pager page, kept so the handler can show it as liked.
	 */
	ImageButton likeUserBtn;
	/**
	 * The rate button of the pager page, kept so the handler can show it as rated.
	 */
	ImageButton rateUserBtn;
	/**
	 * The game layout of the page played on, hidden once the game counts as played.
	 */
	LinearLayout playedGameLayout;

	/**
	 * Tile grid and photo pager share one area; showPager and showGrid show one and hide the
	 * other.
	 */
	GridView memberGrid;
	ViewPager memberPager;
	MembersAdapter membersAdapter;
	/**
	 * Rebuilt with each populateMembers so the pager shows the full current list.
	 */
	MembersPhotoViewerAdapter photoViewerAdapter;

	/**
	 * Created while the activity is constructed on the main thread, so messages run there and may
	 * touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message ends a fetch, so another page can be asked for after an error too.
			isFetching = false;
			// Every sender in this class posts a String as obj; the what value 1 is not read.
			String message = (String) msg.obj;

			// A page arrived: everything on screen that depends on Server's latest data is
			// redrawn.
			if (message.equals(membersFetched)) {
				populateMembers();
				refreshBlingIcons();
				refreshBottomBar();
				showDailyBonus();
				showBooty();
				// A tab asked for by the intent is opened once its value is known.
				OnlineNowMoreOptionsItem[] moreOptions = Server.getOnlineNowMoreOptions();
				// 0 means no tab was asked for. requestedTab is cleared before selectOption so the
				// reload's own membersFetched does not reopen it; for example tab 2 with three
				// options loads options[2], then the next callback sees 0.
				if (requestedTab > 0 && moreOptions != null && requestedTab < moreOptions.length) {
					int tab = requestedTab;
					requestedTab = 0;
					selectOption(moreOptions[tab]);
				}
			}
			else if (message.equals(userLiked)) {
				// The site asked for a captcha instead of counting the like, so the overlay asks
				// for it and nothing is marked.
				if (Server.showCaptcha()) {
					showAppCaptcha();
				}
				else {
					showToast("+" + Server.getPhotoRatingPoints() + " Points awarded!", Toast.LENGTH_SHORT);
					likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
					// The item is marked so the member list reflects the like when its pages are
					// drawn again.
					memberItems[selectedMemberPosition].isliked = "1";
					refreshBottomBar();
					if (Server.getEasterEgg() != null) {
						showEasterEgg();
					}
				}
			}
			else if (message.equals(userRated)) {
				// As with likes, a captcha request means the rating did not count.
				if (Server.showCaptcha()) {
					showAppCaptcha();
				}
				else {
					showToast(Server.getMessage().message_text, Toast.LENGTH_SHORT);
					rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
					// Stored as text, for example "11" after rating with an eleven.
					memberItems[selectedMemberPosition].israted = "" + memberRating;
					refreshBottomBar();
					if (Server.getEasterEgg() != null) {
						showEasterEgg();
					}
				}
			}
			else if (message.equals(gamePlayed)) {
				// A game that did not count and brought no captcha shows nothing.
				if (Server.isGamePlayed()) {
					if (playedGameLayout != null) {
						playedGameLayout.setVisibility(View.GONE);
					}
					showGameResult();
					refreshBottomBar();
				}
				else if (Server.showCaptcha()) {
					showAppCaptcha();
				}
			}
			else if (message.equals(captchaValidated)) {
				if (Server.showCaptcha()) {
					showAppCaptcha();
				}
				else {
					// Passed: the input goes, the result shows, and the overlay closes shortly after.
					((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.captchaResult)).setVisibility(View.VISIBLE);
					// Made on the main thread, so the overlay is hidden there after 1500 ms.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
						}
					}, 1500);
				}
			}
			else if (message.equals(userPoked) || message.equals(blingSent) || message.equals(drinkSent)
					|| message.equals(blingActivated)) {
				// messageString holds the site's text, read by the worker after the request.
				showToast(messageString, Toast.LENGTH_LONG);
				// Pokes, sends and activations can change the bling and credit figures, so both
				// bars are redrawn.
				refreshBlingIcons();
				refreshBottomBar();
			}
			else if (message.equals(bootyOpened)) {
				// The booty result is drawn from Server, then the bar picks up any credits won.
				populateBooty();
				refreshBottomBar();
			}
			else if (message.length() > 0) {
				showToast(message, Toast.LENGTH_LONG);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.members);

		imageLoader = ImageLoader.getInstance();
		// Initialised with the default configuration for this context each time the screen is
		// created.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// RGB_565 uses two bytes a pixel, halving memory against ARGB_8888, and EXACTLY scales to
		// the target view.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();

		// Without the extra the value is 0, which the handler treats as no tab.
		requestedTab = getIntent().getIntExtra("tab", 0);

		((TextView) findViewById(R.id.featureTitle)).setText("Online Now");

		ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
		// Inside MainActivity the button opens the side menu; on its own it goes back.
		if (getParent() == null) {
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		}
		else {
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		}
		// The highlighter gives touch feedback only; the click listener acts.
		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		showMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap within a second of the last accepted one is ignored.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Inside a parent the tap toggles the side menu between open and closed.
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

		memberGrid = (GridView) findViewById(R.id.memberGrid);
		memberPager = (ViewPager) findViewById(R.id.memberPager);

		// A tile opens the photo pager on that member; back returns to the grid.
		memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Tracking runs on its own thread, and any failure is ignored so it never blocks
				// opening the pager.
				new Thread() {
					public void run() {
						try {
							Server.Requests.track("Online Now - Member Tapped - " + memberItems[position].user_id);
						} catch (Exception e) {
						}
					}
				}.start();
				// The pager opens straight away, without waiting for the tracking call.
				showPager(position);
			}
		});
		// onScroll keeps the latest figures so the state change can tell whether the last tile is
		// in view.
		memberGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int currentFirstVisibleItem;
			private int currentVisibleItemCount;
			private int totalItemsCount;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				this.currentFirstVisibleItem = firstVisibleItem;
				this.currentVisibleItemCount = visibleItemCount;
				this.totalItemsCount = totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page is asked for once the grid comes to rest on its last tile.
				if (scrollState == SCROLL_STATE_IDLE && totalItemsCount > 0
						&& currentFirstVisibleItem + currentVisibleItemCount == totalItemsCount && !isFetching) {
					// For example with 20 tiles and the last one visible this holds 20, so after a
					// 20-member page the grid scrolls to the first new tile.
					lastListItemPosition = totalItemsCount;
					getMembers();
				}
			}
		});

		// Opens the choice of lists; picking one reloads from the first page.
		Button btn = (Button) findViewById(R.id.moreOptions);
		btn.setOnTouchListener(new ButtonOnTouch(btn));
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				showMoreOptions();
			}
		});

		// The button only toggles the bonus grid open or shut.
		btn = (Button) findViewById(R.id.dailyBonusBtn);
		btn.setOnTouchListener(new ButtonOnTouch(btn));
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				GridView grid = (GridView) findViewById(R.id.dailyBonusGrid);
				if (grid.getVisibility() == View.VISIBLE) {
					grid.setVisibility(View.GONE);
				}
				else {
					grid.setVisibility(View.VISIBLE);
				}
			}
		});

		((GridView) findViewById(R.id.dailyBonusGrid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// The grid position indexes the server list directly; the adapter shows entries
				// from its start, so both agree.
				openDailyBonus(Server.getDailyBonusList()[position]);
			}
		});

		// Opens the booty through the site; the result comes back as bootyOpened.
		btn = (Button) findViewById(R.id.openBooty);
		btn.setOnTouchListener(new ButtonOnTouch(btn));
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				openBooty();
			}
		});

		// Not debounced, so it closes at once even right after another tap.
		btn = (Button) findViewById(R.id.closeBooty);
		btn.setOnTouchListener(new ButtonOnTouch(btn));
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closed for this run of the app; the site offers it again after a new login.
				Server.setBootyClosed(true);
				((LinearLayout) findViewById(R.id.bootyLayout)).setVisibility(View.GONE);
			}
		});

		// Same as the Done key on the captcha field.
		btn = (Button) findViewById(R.id.captchaCheck);
		btn.setOnTouchListener(new ButtonOnTouch(btn));
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				validateCaptcha();
			}
		});

		// Hides the whole overlay, whatever it was showing.
		btn = (Button) findViewById(R.id.closeGame);
		btn.setOnTouchListener(new ButtonOnTouch(btn));
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
			}
		});

		((EditText) findViewById(R.id.captchaTxt)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done submits the captcha and consumes the event; other actions go on as usual.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					validateCaptcha();
					return true;
				}
				return false;
			}
		});

		// The user bar is drawn from stored data before the first page is asked for.
		refreshBottomBar();
		// First page of the default list.
		getMembers();
	}

	// ---- members ----

	/**
	 * Fetches the next page (pgNum) of the current list. Pages after the first are added after the
	 * members already shown.
	 */
	public void getMembers() {
		// An old message is cleared so it does not sit over the progress dialog.
		if (toast != null) {
			toast.cancel();
		}
		// Set before the thread starts so a scroll cannot start a second fetch meanwhile.
		isFetching = true;
		final int request;
		synchronized (membersLock) {
			// This fetch's number; a later getMembers or selectOption raises the counter, making
			// this one stale.
			request = ++membersRequest;
		}
		// A dialog is not shown for a finishing screen, whose window may already be gone.
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(MembersActivity.this, "", "Fetching...");
			progressDialog.setCancelable(true);
		}

		new Thread() {
			public void run() {
				// Workers queue here, so a newer fetch waits for an older one to finish.
				synchronized (fetchLock) {
					// Checked before the network call, so a fetch overtaken while waiting sends
					// nothing and posts nothing; the newer one posts and dismisses.
					if (request != membersRequest) {
						return;
					}
					try {
						// The type and page number are read when the request is made, so a list
						// change just before this still loads the new list.
						Server.Requests.getOnlineMembers(currentType, pgNum, "");
					} catch (Server.Requests.ErrorException e) {
						// The site's own error text is shown as a toast by the handler.
						messageString = e.response.html;
						handler.sendMessage(handler.obtainMessage(1, messageString));
						dismissProgress();
						return;
					} catch (Exception e) {
						// Other failures are reported and logged, and the user sees the generic
						// message.
						FirebaseCrash.report(e);
						Log.d("MembersException", e.toString());
						messageString = getString(R.string.something_wrong);
						handler.sendMessage(handler.obtainMessage(1, messageString));
						dismissProgress();
						return;
					}

					synchronized (membersLock) {
						// Checked again after the network call: a list chosen while the request
						// ran must not get the old list's page.
						if (request != membersRequest) {
							return;
						}
						MemberItem[] page = Server.getMemberItems();
						// The first page, or any page after a reset, replaces the list. Later
						// pages are appended as a new array, for example 20 shown plus 20 new
						// gives 40.
						if (pgNum == 0 || memberItems == null) {
							memberItems = page;
						}
						else if (page != null && page.length > 0) {
							memberItems = ArrayUtils.addAll(memberItems, page);
						}
						// An empty page leaves pgNum alone, so the next scroll asks for the same
						// page again.
						if (page != null && page.length > 0) {
							pgNum++;
						}
					}
				}

				// Posted outside both locks; the handler reads memberItems on the main thread.
				handler.sendMessage(handler.obtainMessage(1, membersFetched));
				dismissProgress();
			}
		}.start();
	}

	public void populateMembers() {
		// The adapter is made once; later pages refill it so the grid keeps its scroll position.
		if (memberGrid.getAdapter() == null) {
			membersAdapter = new MembersAdapter(this, memberItems);
			memberGrid.setAdapter(membersAdapter);
		}
		else {
			((MembersAdapter) memberGrid.getAdapter()).refill(memberItems);
		}

		// The pager gets a new adapter, since pages already built keep their old content.
		photoViewerAdapter = new MembersPhotoViewerAdapter(this, memberItems);
		// The pager's page is saved because setting a new adapter starts it over at the first
		// page.
		int current = memberPager.getCurrentItem();
		memberPager.setAdapter(photoViewerAdapter);
		// Restored only when that index still exists, so after a list change the pager starts at
		// the first member.
		if (memberItems != null && current < memberItems.length) {
			memberPager.setCurrentItem(current, false);
		}

		// Scrolls only when the new page added tiles past the old end, for example from 20 to 40;
		// an empty page leaves 20 and no scroll.
		if (lastListItemPosition > 0 && memberItems != null && lastListItemPosition < memberItems.length) {
			memberGrid.smoothScrollToPosition(lastListItemPosition);
		}
		// Cleared so a later redraw without a scroll-triggered fetch does not jump.
		lastListItemPosition = 0;

		// Shown for an empty first page or a null list.
		if (memberItems == null || memberItems.length == 0) {
			showToast("No members here right now.", Toast.LENGTH_SHORT);
		}
	}

	/** Shows the photo pager on this member. */
	public void showPager(int position) {
		// Without animation the pager opens on the tapped member at once.
		memberGrid.setVisibility(View.GONE);
		memberPager.setVisibility(View.VISIBLE);
		memberPager.setCurrentItem(position, false);
	}

	/** Back from the pager to the grid. */
	public void showGrid() {
		// The pager keeps its page, so reopening from the grid moves it to the new tile.
		memberPager.setVisibility(View.GONE);
		memberGrid.setVisibility(View.VISIBLE);
	}

	/** The lists the site offers (more_options): choosing one reloads from its first page. */
	public void showMoreOptions() {
		// The same list the handler uses for the intent's tab, so indexes agree.
		final OnlineNowMoreOptionsItem[] moreOptions = Server.getOnlineNowMoreOptions();
		if (moreOptions == null || moreOptions.length == 0) {
			showDialog("No other lists available.");
			return;
		}
		// Dialog rows follow the order of moreOptions, so the clicked index picks the same item.
		String[] items = new String[moreOptions.length];
		for (int i = 0; i < moreOptions.length; i++) {
			items[i] = moreOptions[i].title;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.alert_item, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Show");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				selectOption(moreOptions[item]);
			}
		});
		// Any exception from show is ignored, leaving no dialog on screen.
		try {
			builder.create().show();
		} catch (Exception e) {
		}
	}

	private void selectOption(OnlineNowMoreOptionsItem option) {
		((TextView) findViewById(R.id.featureTitle)).setText(option.title);
		// Under the lock the new list, page 0, an emptied list and a raised counter take effect
		// together, so running fetches see them as stale.
		synchronized (membersLock) {
			currentType = option.value;
			pgNum = 0;
			memberItems = null;
			membersRequest++;
		}
		// The list loads into the grid, so the pager is closed first.
		showGrid();
		getMembers();
	}

	// ---- like, rate, poke, game ----

	public void likeUser(final int position, ImageButton btn) {
		if (toast != null) {
			toast.cancel();
		}
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(MembersActivity.this, "", "Liking...");
			progressDialog.setCancelable(true);
		}
		// Kept so the handler can change this page's button once the like succeeds.
		likeUserBtn = btn;
		// The id is read here on the main thread, before the list can change on the worker.
		final String userId = memberItems[position].user_id;

		new Thread() {
			public void run() {
				try {
					Server.Requests.likeUser(userId);
				} catch (Server.Requests.ErrorException e) {
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				// Set only on success, just before posting, so the handler marks the right member.
				selectedMemberPosition = position;
				handler.sendMessage(handler.obtainMessage(1, userLiked));
				dismissProgress();
			}
		}.start();
	}

	/** Rates with 11 when the user has elevens left, otherwise with 10. */
	public void rateUser(final int position, ImageButton btn) {
		// 10 unless the check below finds elevens; a failed check keeps 10.
		int rating = 10;
		if (toast != null) {
			toast.cancel();
		}
		try {
			// For example a total of 3 elevens gives 11; a total of 0 keeps 10.
			if (Server.getUser().elevens().total > 0) {
				rating = 11;
			}
		} catch (Exception ex) {
		}
		rateUserBtn = btn;
		// A final copy, since the thread's code needs an unchanging value.
		final int finalRating = rating;
		final String userId = memberItems[position].user_id;
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(MembersActivity.this, "", "Rating " + rating + "...");
			progressDialog.setCancelable(true);
		}

		new Thread() {
			public void run() {
				try {
					// The rating goes to the site as text.
					Server.Requests.rateUser(userId, finalRating + "");
				} catch (Server.Requests.ErrorException e) {
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				// Stored before posting so the handler records the rating that was sent.
				memberRating = finalRating;
				selectedMemberPosition = position;
				handler.sendMessage(handler.obtainMessage(1, userRated));
				dismissProgress();
			}
		}.start();
	}

	/** The poke kinds the site offers (pokeslist), each with its icon when the app has one. */
	public void showPokeOptions(final int position) {
		// Read once, so the dialog and its click handler use the same array.
		final PokesListItem[] pokes = Server.getPokesList();
		if (pokes == null || pokes.length == 0) {
			showDialog("No pokes available right now.");
			return;
		}
		final MemberItem member = memberItems[position];
		final Item[] items = new Item[pokes.length];
		for (int i = 0; i < pokes.length; i++) {
			// The icon is looked up by name: "poke_" plus the type lower-cased with spaces turned
			// to underscores, for example "Big Hug" gives poke_big_hug; getIdentifier returns 0
			// when no such drawable exists, so that row has no icon.
			items[i] = new Item(pokes[i].type, getResources().getIdentifier("poke_" + pokes[i].type.toLowerCase().replace(" ", "_"), "drawable", getPackageName()));
		}
		// The stock row shows the text; getView adds the icon to its left.
		ListAdapter adapter = new ArrayAdapter<Item>(this, android.R.layout.select_dialog_item, android.R.id.text1, items) {
			public View getView(int pos, View convertView, ViewGroup parent) {
				View view = super.getView(pos, convertView, parent);
				TextView textView = (TextView) view.findViewById(android.R.id.text1);
				textView.setCompoundDrawablesWithIntrinsicBounds(items[pos].icon, 0, 0, 0);
				// 5 dp turned to pixels and rounded: at density 2.0 this gives 10.5, cut to 10.
				textView.setCompoundDrawablePadding((int) (5 * getResources().getDisplayMetrics().density + 0.5f));
				return view;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Poke " + member.dname);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// An id that is not a number leaves 0 as the poke option.
				int option = 0;
				try {
					option = Integer.parseInt(pokes[which].id);
				} catch (Exception e) {
				}
				// The member was fixed when the dialog opened, even if the list changes meanwhile.
				pokeUser(member.user_id, option);
			}
		});
		try {
			builder.create().show();
		} catch (Exception e) {
		}
	}

	public void pokeUser(final String userId, final int pokeOption) {
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(MembersActivity.this, "", "Poking...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				try {
					Server.Requests.pokeUser(userId, pokeOption, "");
				} catch (Server.Requests.ErrorException e) {
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				// With no site message the text is empty and the handler shows no toast.
				messageString = Server.getMessage() != null ? Server.getMessage().message_text : "";
				handler.sendMessage(handler.obtainMessage(1, userPoked));
				dismissProgress();
			}
		}.start();
	}

	/**
	 * Plays the holiday game on this member with the tapped choice ("1" or "2"); once played, the
	 * member is remembered so the game does not show on their page again.
	 */
	public void playGame(final int position, final String button, final LinearLayout gameLayout) {
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(MembersActivity.this, "", "Playing...");
			progressDialog.setCancelable(true);
		}
		// Kept so the handler can hide the game on this page once it counts.
		playedGameLayout = gameLayout;
		final String userId = memberItems[position].user_id;
		new Thread() {
			public void run() {
				try {
					Server.Requests.playGame(userId, button);
				} catch (Server.Requests.ErrorException e) {
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				// Recorded only when the site says the game counted, so a captcha or refusal lets
				// the user play again.
				if (Server.isGamePlayed()) {
					Server.addToHolidayGamesPlayed(userId);
				}
				handler.sendMessage(handler.obtainMessage(1, gamePlayed));
				dismissProgress();
			}
		}.start();
	}

	/** The game's answer in the overlay (message and image) for its display time. */
	public void showGameResult() {
		// The overlay is shared by game results, the easter egg and the captcha, so the captcha
		// parts are hidden first.
		FrameLayout gameLayout = (FrameLayout) findViewById(R.id.gamePlayOverlay);
		gameLayout.setVisibility(View.VISIBLE);
		hideCaptchaViews();
		TextView gameTitle = (TextView) findViewById(R.id.gameTitle);
		TextView gameText = (TextView) findViewById(R.id.gameText);
		gameTitle.setVisibility(View.VISIBLE);
		gameText.setVisibility(View.VISIBLE);
		// With no site message both lines are blank, but the overlay still shows.
		gameTitle.setText(Server.getMessage() != null ? Server.getMessage().title : "");
		gameText.setText(Server.getMessage() != null ? Server.getMessage().message_text : "");

		ImageView gameImg = (ImageView) findViewById(R.id.gameImg);
		// Hidden until an image address is known, so a previous image does not stay.
		gameImg.setVisibility(View.GONE);
		String img = Server.getGameImgUrl();
		if (img != null && img.length() > 0) {
			// An address without a scheme is a site path and is made absolute against the site.
			if (!img.startsWith("http")) {
				img = "https://site.example" + img;
			}
			gameImg.setVisibility(View.VISIBLE);
			try {
				// Image loading failures are ignored; the text still shows.
				Glide.with(this).load(img).into(gameImg);
			} catch (Exception e) {
			}
		}
		// The overlay closes after the site's display time, or 3 seconds if that is not a number.
		closeOverlayAfter(Server.getGameDisplayTime());
	}

	public void boostPrizes() {
		// Boosts are bought for the user here: the boost screen shows the selected recipient.
		RecipientItem me = new RecipientItem();
		// The user's own details fill the recipient record the boost screen reads.
		me.user_id = Server.getUser().id;
		me.dname = Server.getUser().nickname;
		me.lclass_color = Server.getUser().lclass_color;
		me.photo_url = Server.getUser().profile_image;
		// Both the recipient record and its id are set, so screens that read either one agree.
		Server.setSelectedRecipient(me);
		Server.setRecipientId(me.user_id);
		startActivity(new Intent(this, BoostedPrizesActivity.class));
	}

	// ---- bling and drinks from the pager ----

	/** True when the user has at least cost credits; otherwise offers to get credits. */
	private boolean hasCredits(String cost, String what) {
		// Both figures stay 0 when parsing fails, so failure lets the send go ahead and the site
		// decides.
		int hasCredits = 0;
		int price = 0;
		try {
			hasCredits = Integer.parseInt(Server.getUser().credits);
			// Only digits of the cost are kept, for example "150cr" gives 150.
			price = Integer.parseInt(cost.replaceAll("[^0-9]", ""));
		} catch (Exception e) {
		}
		// For example 100 credits against a price of 150 opens the offer below and returns false.
		if (price <= hasCredits) {
			return true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Get Credits");
		builder.setMessage("You don't have enough credits to send " + what + ". Would you like to get credits?")
				.setCancelable(true);
		// The negative button carries the action and the positive one cancels, as in this file's
		// other dialogs.
		builder.setNegativeButton("Get Credits", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				getCredits();
			}
		});
		builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		try {
			builder.create().show();
		} catch (Exception e) {
		}
		return false;
	}

	private void getCredits() {
		// In-app purchase is used only when the user's account allows it; otherwise a purchase
		// page opens in the web view.
		if (Server.getUser() != null && Server.getUser().android_inapp) {
			Intent i = new Intent(this, GetCreditsActivity.class);
			i.putExtra("userId", Server.getUser().id);
			startActivity(i);
		}
		else {
			WebFeatureItem webItem = new WebFeatureItem();
			webItem.title = "Get Credits";
			webItem.dest = "https://social-site.example/mobile/purchase_android.php?recipient=" + Server.getUser().id;
			webItem.id = 2000;
			Server.setWebFeatureItem(webItem);
			startActivity(new Intent(this, WebViewActivity.class));
		}
	}

	public void sendBling(final String blingId, final String blingName, final String blingCost, final String userId, final String userName) {
		// The flag picks the bling shop request over the drink one in buy.
		confirmSend(blingId, blingName, blingCost, userId, userName, true);
	}

	public void sendDrink(final String drinkId, final String drinkName, final String drinkCost, final String userId, final String userName) {
		confirmSend(drinkId, drinkName, drinkCost, userId, userName, false);
	}

	/** Asks before sending bling or a drink to the member, when the credits are there. */
	private void confirmSend(final String itemId, final String itemName, final String itemCost, final String userId, final String userName, final boolean bling) {
		// Without enough credits the offer to get more is already shown, so nothing else happens.
		if (!hasCredits(itemCost, itemName)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Send " + itemName + " to " + userName + " for " + itemCost + " credits?").setCancelable(true);
		// Send is the negative button, No the positive one.
		builder.setNegativeButton("Send", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				buy(itemName, itemId, userId, bling);
			}
		});
		builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		try {
			builder.create().show();
		} catch (Exception e) {
		}
	}

	/** Buys bling (shop) or a drink for the member; the site takes the credits. */
	private void buy(final String itemName, final String itemId, final String userId, final boolean bling) {
		if (toast != null) {
			toast.cancel();
		}
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(MembersActivity.this, "", "Sending " + itemName + "...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				try {
					// Bling and drinks use different shop requests; the item and member ids go to
					// both.
					if (bling) {
						Server.Requests.buyBlingItem(itemId, userId, "", "0");
					}
					else {
						Server.Requests.buyGiftItem(itemId, userId, "");
					}
				} catch (Server.Requests.ErrorException e) {
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("SendBlingException", e.toString());
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				// The site's confirmation is kept for the handler's toast; empty means no toast.
				messageString = Server.getMessage() != null ? Server.getMessage().message_text : "";
				// The status tells the handler which kind was sent, though both are handled alike.
				handler.sendMessage(handler.obtainMessage(1, bling ? blingSent : drinkSent));
				dismissProgress();
			}
		}.start();
	}

	// ---- power-ups bar and user bar ----

	/**
	 * A power-up the user holds (status "0") is activated after a confirmation; one already
	 * running shows what it does; one the user has none of is offered in the bling shop.
	 */
	public void activateBlingCheck(int position) {
		// The position comes from the power-ups grid, whose adapter holds this same array.
		final BlingIcons icon = Server.getBlingIcons()[position];
		int count = 0;
		try {
			// A count that is not a number counts as 0, leading to the shop offer.
			count = Integer.parseInt(icon.count);
		} catch (Exception e) {
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		// Any status other than "0" means running; the count is not checked then.
		if (!icon.status.equals("0")) {
			builder.setTitle("Active");
			builder.setMessage(icon.alt_txt + " is active.");
			builder.setPositiveButton(getString(R.string.OK), null);
		}
		else if (count > 0) {
			builder.setTitle("Activate " + icon.alt_txt + "?");
			builder.setMessage("You have " + icon.count + ".");
			builder.setNegativeButton("Activate", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					activateBling(icon);
				}
			});
			builder.setPositiveButton("No", null);
		}
		else {
			builder.setTitle(icon.alt_txt);
			builder.setMessage("You have none left. Would you like to get more in the Bling Shop?");
			builder.setNegativeButton("Bling Shop", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The shop opens for the user with no recipient, on its second tab.
					Server.setSelectedRecipient(null);
					Server.setRecipientId(Server.getUser().id);
					Intent intent = new Intent(MembersActivity.this, BlingShopActivity.class);
					intent.putExtra("tab", 1);
					startActivity(intent);
				}
			});
			builder.setPositiveButton("No", null);
		}
		try {
			builder.create().show();
		} catch (Exception e) {
		}
	}

	private void activateBling(final BlingIcons icon) {
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(MembersActivity.this, "", "Activating " + icon.alt_txt + "...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				try {
					// The site needs the power-up's gift id and the user's sex.
					Server.Requests.activateBling(icon.paygift_id, Server.getUser().sex);
				} catch (Server.Requests.ErrorException e) {
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				messageString = Server.getMessage() != null ? Server.getMessage().message_text : "";
				handler.sendMessage(handler.obtainMessage(1, blingActivated));
				dismissProgress();
			}
		}.start();
	}

	/** The bling icons (Server.getBlingIcons) and, apart, those running now. */
	public void refreshBlingIcons() {
		BlingIcons[] icons = Server.getBlingIcons();
		GridView blingGrid = (GridView) findViewById(R.id.blingIconsGrid);
		// The adapter is made once and refilled afterwards.
		if (blingGrid.getAdapter() == null) {
			blingGrid.setAdapter(new BlingIconsAdapter(this, icons));
		}
		else {
			((BlingIconsAdapter) blingGrid.getAdapter()).refill(icons);
		}

		// Running icons are copied to a second grid; null entries are skipped.
		ArrayList<BlingIcons> active = new ArrayList<BlingIcons>();
		if (icons != null) {
			for (BlingIcons icon : icons) {
				if (icon != null && !icon.status.equals("0")) {
					active.add(icon);
				}
			}
		}
		// An empty list gives an empty array, never null, for the second grid.
		BlingIcons[] activated = active.toArray(new BlingIcons[0]);
		GridView activeGrid = (GridView) findViewById(R.id.activatedPowerupsGrid);
		if (activeGrid.getAdapter() == null) {
			activeGrid.setAdapter(new ActivatedPowerupsAdapter(this, activated));
		}
		else {
			((ActivatedPowerupsAdapter) activeGrid.getAdapter()).refill(activated);
		}
	}

	/** The user bar: photo, name, level, buzz, points and credits of the signed-in user. */
	public void refreshBottomBar() {
		// Shared with other screens; it reads the user from Server and fills this screen's bar.
		FuFactory.setUserBar(this);
	}

	// ---- daily bonus and booty ----

	public void showDailyBonus() {
		// DailyBonusAdapter lists all but the last entry, so a list of one or none shows nothing.
		DailyBonusList[] bonus = Server.getDailyBonusList();
		if (bonus == null || bonus.length <= 1) {
			// null hides the button and empties the grid.
			bonus = null;
		}
		Button btn = (Button) findViewById(R.id.dailyBonusBtn);
		// The button shows only when there is a list worth opening.
		btn.setVisibility(bonus != null ? View.VISIBLE : View.GONE);
		GridView grid = (GridView) findViewById(R.id.dailyBonusGrid);
		// The adapter is made once and refilled with each page fetch.
		if (grid.getAdapter() == null) {
			grid.setAdapter(new DailyBonusAdapter(this, bonus));
		}
		else {
			((DailyBonusAdapter) grid.getAdapter()).refill(bonus);
		}
	}

	/** A daily bonus opens the screen where it is earned (dest); anything else its url. */
	public void openDailyBonus(DailyBonusList bonus) {
		Intent intent = null;
		String dest = bonus.dest;
		// Invites are handled by the main screen's contacts, so no intent is started here.
		if (dest.equals("invite")) {
			if (Server.getMainActivity() != null) {
				Server.getMainActivity().showContacts();
			}
			return;
		}
		else if (dest.equals("blingshop")) {
			intent = new Intent(this, BlingShopActivity.class);
		}
		else if (dest.equals("giftshop")) {
			intent = new Intent(this, GiftShopActivity.class);
		}
		else if (dest.equals("mybling")) {
			intent = new Intent(this, MyBlingActivity.class);
			// My Bling opens on the user's own bling, named and coloured for them.
			intent.putExtra("userId", Server.getUser().id);
			intent.putExtra("userName", Server.getUser().nickname);
			intent.putExtra("userColor", Server.getUser().lclass_color);
		}
		else if (dest.equals("photos")) {
			intent = new Intent(this, AlbumsActivity.class);
			intent.putExtra("userId", Server.getUser().id);
			intent.putExtra("userName", Server.getUser().nickname);
			intent.putExtra("userColor", Server.getUser().lclass_color);
			// The albums open for browsing, not for picking a photo.
			intent.putExtra("isSelectOnly", false);
		}
		else if (dest.equals("blasts")) {
			intent = new Intent(this, BlastsActivity.class);
		}
		else if (dest.equals("rounds")) {
			intent = new Intent(this, RoundsActivity.class);
		}
		else if (bonus.url.length() > 0) {
			WebFeatureItem webItem = new WebFeatureItem();
			webItem.title = bonus.name;
			webItem.dest = bonus.url;
			Server.setWebFeatureItem(webItem);
			intent = new Intent(this, WebViewActivity.class);
		}
		// Reached without an intent only for an unknown dest with an empty url.
		if (intent != null) {
			startActivity(intent);
		}
	}

	/** The booty game shows when the site offers it (user.booty_game.showpopup). */
	public void showBooty() {
		LinearLayout bootyLayout = (LinearLayout) findViewById(R.id.bootyLayout);
		// Hidden when closed this run, with no user, no booty data or no popup from the site.
		if (Server.isBootyClosed() || Server.getUser() == null || Server.getUser().booty_game == null
				|| !Server.getUser().booty_game.showpopup) {
			// Returns without hiding, so a layout already showing stays.
			return;
		}
		// The message and open button show together, whatever a previous opening left.
		bootyLayout.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.bootyMsg)).setText(Server.getUser().booty_game.bootymsg);
		((Button) findViewById(R.id.openBooty)).setVisibility(View.VISIBLE);
	}

	public void openBooty() {
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(MembersActivity.this, "", "Opening...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				try {
					// The result is read from Server by populateBooty on the main thread.
					Server.Requests.openBooty();
				} catch (Server.Requests.ErrorException e) {
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				handler.sendMessage(handler.obtainMessage(1, bootyOpened));
				dismissProgress();
			}
		}.start();
	}

	/** What the booty held; the open button stays only when the site lets it be played again. */
	public void populateBooty() {
		((TextView) findViewById(R.id.bootyMsg)).setText(Server.getBootyMessage());
		// The adapter is made once and refilled with each opening.
		GridView grid = (GridView) findViewById(R.id.bootyGiftsGrid);
		if (grid.getAdapter() == null) {
			grid.setAdapter(new BootyGiftsAdapter(this, Server.getBootyGifts()));
		}
		else {
			((BootyGiftsAdapter) grid.getAdapter()).refill(Server.getBootyGifts());
		}
		((Button) findViewById(R.id.openBooty)).setVisibility(Server.canReplayBootyGame() ? View.VISIBLE : View.GONE);
	}

	// ---- captcha and easter egg overlay ----

	private void hideCaptchaViews() {
		((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.captchaBg)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.captchaResult)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.lgGameImg)).setVisibility(View.GONE);
	}

	private void closeOverlayAfter(String seconds) {
		// Defaults to 3000 ms; for example "5" gives 5000, and text that is not a number keeps
		// 3000.
		int displayTimeValue = 3000;
		try {
			displayTimeValue = Integer.parseInt(seconds) * 1000;
		} catch (Exception e) {
		}
		// Made on the main thread, so the overlay is hidden there.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
			}
		}, displayTimeValue);
	}

	public void showAppCaptcha() {
		((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.captchaResult)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.gameTitle)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.gameText)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.gameImg)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.lgGameImg)).setVisibility(View.GONE);
		// The captcha background is set each time, as the game views share the overlay.
		ImageView captchaBg = (ImageView) findViewById(R.id.captchaBg);
		captchaBg.setVisibility(View.VISIBLE);
		captchaBg.setImageDrawable(getResources().getDrawable(R.drawable.captcha_bg));

		// A path without a scheme is made absolute against the site.
		String captchaImg = Server.getCaptcha().captchaimg;
		if (!captchaImg.startsWith("http")) {
			captchaImg = "https://site.example" + captchaImg;
		}
		// Loaded with the shared options, so the empty image shows while loading or on failure.
		imageLoader.displayImage(captchaImg, (ImageView) findViewById(R.id.captchaImg), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Running out of memory empties both caches so the next load has room; other
				// failures just show the fail image.
				switch (failReason.getType()) {
				case OUT_OF_MEMORY:
					imageLoader.clearMemoryCache();
					imageLoader.clearDiscCache();
					break;
				default:
					break;
				}
			}
		});

		((EditText) findViewById(R.id.captchaTxt)).setText("");
		((EditText) findViewById(R.id.captchaTxt)).requestFocus();
		// The keyboard is asked for so the user can type at once.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput((EditText) findViewById(R.id.captchaTxt), InputMethodManager.SHOW_IMPLICIT);
	}

	public void showEasterEgg() {
		((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.VISIBLE);
		// The captcha parts are hidden so only the title, text and image show.
		hideCaptchaViews();
		TextView gameTitle = (TextView) findViewById(R.id.gameTitle);
		TextView gameText = (TextView) findViewById(R.id.gameText);
		gameTitle.setVisibility(View.VISIBLE);
		gameText.setVisibility(View.VISIBLE);
		// The handler calls this only after checking getEasterEgg is not null.
		gameTitle.setText(Server.getEasterEgg().title);
		gameText.setText(Server.getEasterEgg().desc);

		ImageView gameImg = (ImageView) findViewById(R.id.gameImg);
		gameImg.setVisibility(View.GONE);
		String img = Server.getEasterEgg().img;
		// An empty image keeps the image view hidden.
		if (img.length() > 0) {
			if (!img.startsWith("http")) {
				img = "https://site.example" + img;
			}
			gameImg.setVisibility(View.VISIBLE);
			try {
				Glide.with(this).load(img).into(gameImg);
			} catch (Exception e) {
			}
		}
		// The easter egg's own display time, or 3 seconds if it is not a number.
		closeOverlayAfter(Server.getEasterEgg().display_time);
	}

	/** The typed text is sent to the site, which checks it; an empty field is not sent. */
	public void validateCaptcha() {
		// The keyboard goes first, whether or not the text is sent.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.captchaTxt)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		String captcha = ((EditText) findViewById(R.id.captchaTxt)).getText().toString();
		// Anything typed is sent; an empty field is cleared and refocused for another try.
		if (captcha.length() > 0) {
			validateCaptcha(captcha);
		}
		else {
			((EditText) findViewById(R.id.captchaTxt)).setText("");
			((EditText) findViewById(R.id.captchaTxt)).requestFocus();
		}
	}

	public void validateCaptcha(final String captcha) {
		if (!isFinishing()) {
			// The old toast and the dialog are touched only while the screen is not finishing.
			if (toast != null) {
				toast.cancel();
			}
			progressDialog = ProgressDialog.show(MembersActivity.this, "", "Validating...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				try {
					// The typed text goes with the token of the captcha shown, so the site can
					// match them.
					Server.Requests.validateCaptcha(captcha, Server.getCaptcha().captchatoken);
				} catch (Server.Requests.ErrorException e) {
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				// The handler checks showCaptcha again, so a wrong answer brings a new captcha.
				handler.sendMessage(handler.obtainMessage(1, captchaValidated));
				dismissProgress();
			}
		}.start();
	}

	// ---- helpers ----

	private void dismissProgress() {
		// Only a dialog still showing is dismissed, so a second call does nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				// Dismissing throws IllegalArgumentException when the dialog's window is no longer
				// attached; that is ignored.
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
			}
		}
	}

	public void showDialog(String message) {
		// An empty message shows no dialog.
		if (message.length() == 0) {
			return;
		}
		// Styled, with an empty title and one OK button that cancels it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.OK), new Dialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		try {
			builder.create().show();
		} catch (Exception e) {
		}
	}

	public void showToast(String message, int length) {
		// A null or empty message shows nothing.
		if (message == null || message.length() == 0) {
			return;
		}
		LayoutInflater inflater = getLayoutInflater();
		// The custom layout is inflated against the screen's toast root if present.
		View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(message);
		// Kept in the field so a later request or toast can cancel it.
		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(length);
		toast.show();
	}

	@Override
	protected void onResume() {
		// Redrawn on every return to this screen.
		super.onResume();
		// Credits, bling and the like may have changed on the screens opened from here.
		refreshBottomBar();
	}

	@Override
	protected void onPause() {
		// Closed here so a dialog does not outlive the screen's window.
		dismissProgress();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (memberGrid != null) {
			// The adapter is detached so the grid drops its references to the member list.
			memberGrid.setAdapter(null);
		}
		super.onDestroy();
	}

	/**
	 * The pager goes back to the grid. Inside MainActivity a press then opens the side menu, and
	 * a press while it is open finishes; on its own the screen finishes.
	 */
	@Override
	public void onBackPressed() {
		// The pager open means back returns to the grid first.
		if (memberPager != null && memberPager.getVisibility() == View.VISIBLE) {
			showGrid();
			return;
		}
		// Inside a parent the first press opens the side menu and the next, while it is open,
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
		// The main menu's items are shown here.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item goes back to the main screen, clearing the screens above it.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}
}
