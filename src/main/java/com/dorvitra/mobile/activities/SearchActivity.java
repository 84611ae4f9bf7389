/*
 * Member search screen: it reads the text and filter widgets, runs Server.Requests.search on a
 * worker thread, collects pages into searchItems and shows them in a SearchAdapter grid. Scrolling
 * to the end of the grid fetches the next page. Every network call runs on a new Thread and
 * reports back through handler with a String in msg.obj: either one of the marker constants, which
 * drives the follow-up UI, or text to show as a toast. Search replies carry what=2 and the search
 * generation in arg1, so replies from an earlier search are dropped. Like, rate, friend and
 * captcha replies use what=1 and pass state to the handler through shared fields such as
 * selectedMemberPosition, memberRating, likeUserBtn, rateUserBtn and messageString. When a like or
 * rate reply finds Server.showCaptcha() set, the captcha overlay is shown and validateCaptcha
 * submits the typed answer.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.ActiveBlingListItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.SearchItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Member search (Requests.search): a name and the filters the request takes (sex, age, online
 * status, active bling, near me), a page at a time in a grid (SearchAdapter) whose members are
 * liked, rated and befriended from here. Opened with "searchQuery" (WeeklyChallengesActivity) it
 * searches that at once; with "friendsOnly" "1" (FriendsActivity) it searches the user's friends,
 * whose options then include family and top friends.
 */
public class SearchActivity extends Activity {

	/**
	 * Only the most recent dialog is kept; each operation overwrites it, and dismissProgress
	 * closes whichever is current.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set by worker threads just before sending a message; the friendDone branch reads it back as
	 * its toast text.
	 */
	private String messageString = "";
	/**
	 * Kept so the next action can cancel a toast that is still on screen.
	 */
	Toast toast;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Debounce mark shared by the menu, search and captcha-check buttons: taps less than 1000 ms
	 * after the last accepted one are ignored.
	 */
	private long mLastClickTime = 0;

	/**
	 * The handler compares msg.obj against these strings with equals; any other non-empty string
	 * is shown as a toast.
	 */
	final String searchFetched = "Search Fetched";
	final String userLiked = "User Liked";
	final String userRated = "User Rated";
	final String friendDone = "Friend Done";
	final String captchaValidated = "Captcha Validated";

	/** Filter titles and the values sent for them ("" = any). */
	static final String[] SEX_TITLES = {"Anyone", "Men", "Women"};
	/**
	 * Parallel to the title arrays by index, e.g. "Women" at index 2 sends "F", and "45+" at index
	 * 4 sends "45-99".
	 */
	static final String[] SEX_VALUES = {"", "M", "F"};
	static final String[] AGE_TITLES = {"Any age", "18-24", "25-34", "35-44", "45+"};
	static final String[] AGE_VALUES = {"", "18-24", "25-34", "35-44", "45-99"};
	static final String[] STATUS_TITLES = {"All members", "Online now"};
	static final String[] STATUS_VALUES = {"", "online"};

	/**
	 * "1" when opened for the user's friends; it is passed unchanged to every search request.
	 */
	private String friendsOnly = "";
	/**
	 * All pages of the current search joined together; null right after search() until the first
	 * page arrives.
	 */
	private SearchItem[] searchItems;
	/**
	 * Source of the bling spinner: spinner position p > 0 maps to activeBlingList[p - 1].
	 */
	private ActiveBlingListItem[] activeBlingList;
	/**
	 * Next page to request; it moves forward only when a fetched page is non-empty.
	 */
	private int pgNum = 0;
	/**
	 * Incremented by every new search; each fetch captures it, and replies whose generation no
	 * longer matches are ignored.
	 */
	private int searchGeneration = 0;
	/**
	 * Stops the scroll listener from starting another fetch while one is running; only a
	 * current-generation what=2 reply clears it.
	 */
	boolean isFetching = false;
	/**
	 * Written by a worker thread after a successful like or rate, then read by the handler to
	 * update that item.
	 */
	int selectedMemberPosition;
	int memberRating;
	/**
	 * The grid cell buttons from the last like or rate, whose icons the handler switches on
	 * success.
	 */
	ImageButton likeUserBtn;
	ImageButton rateUserBtn;
	GridView searchGrid;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stale search replies return before isFetching is touched, so a late reply from an
			// older search cannot clear the flag for the running one.
			if (msg.what == 2) {
				if (msg.arg1 != searchGeneration) {
					return;
				}
				isFetching = false;
			}
			String message = (String) msg.obj;

			if (message.equals(searchFetched)) {
				populateResults();
			}
			else if (message.equals(userLiked)) {
				// When the site asks for a captcha after a like, the overlay is shown instead; the
				// icon and isliked stay unchanged.
				if (Server.showCaptcha()) {
					showAppCaptcha();
				}
				else {
					showToast("+" + Server.getPhotoRatingPoints() + " Points awarded!", Toast.LENGTH_SHORT);
					likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
					// Recorded on the item so the cell shows the liked state when the adapter
					// rebuilds it.
					searchItems[selectedMemberPosition].isliked = "1";
				}
			}
			else if (message.equals(userRated)) {
				if (Server.showCaptcha()) {
					showAppCaptcha();
				}
				else {
					showToast(Server.getMessage().message_text, Toast.LENGTH_SHORT);
					rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
					// Stores the rating that was sent, "10" or "11".
					searchItems[selectedMemberPosition].israted = "" + memberRating;
				}
			}
			else if (message.equals(friendDone)) {
				showToast(messageString, Toast.LENGTH_LONG);
				// In friends mode the list is searched again from page 0, so the family and
				// top-friend labels reflect the change.
				if (friendsOnly.equals("1")) {
					search();
				}
			}
			else if (message.equals(captchaValidated)) {
				if (Server.showCaptcha()) {
					showAppCaptcha();
				}
				else {
					((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.captchaResult)).setVisibility(View.VISIBLE);
					// The result text stays visible for 1.5 s before the whole overlay closes.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
						}
					}, 1500);
				}
			}
			else if (message.length() > 0) {
				// Empty strings are skipped; anything else is an error or server text for the
				// user.
				showToast(message, Toast.LENGTH_LONG);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// resetViewBeforeLoading blanks a recycled view before its new image arrives.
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

		Intent intent = getIntent();
		if (intent.getStringExtra("friendsOnly") != null) {
			friendsOnly = intent.getStringExtra("friendsOnly");
		}
		String searchQuery = intent.getStringExtra("searchQuery");

		((TextView) findViewById(R.id.featureTitle)).setText(friendsOnly.equals("1") ? "Search Friends" : "Search");

		ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
		// No parent means the screen was opened on its own, so the button goes back; inside a
		// parent it toggles MainActivity's side menu.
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

		((Spinner) findViewById(R.id.sexFilter)).setAdapter(spinnerAdapter(SEX_TITLES));
		((Spinner) findViewById(R.id.ageFilter)).setAdapter(spinnerAdapter(AGE_TITLES));
		((Spinner) findViewById(R.id.statusFilter)).setAdapter(spinnerAdapter(STATUS_TITLES));
		setBlingFilter(null);

		Button searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnTouchListener(new ButtonOnTouch(searchBtn));
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				search();
			}
		});
		((EditText) findViewById(R.id.searchQuery)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search key starts a search directly, without the click debounce.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});

		searchGrid = (GridView) findViewById(R.id.searchGrid);
		searchGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			// onScrollStateChanged is not given positions, so the latest values from onScroll are
			// stored here.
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
				// Example: 20 results, first visible 14 and 6 visible gives 14 + 6 == 20, so an
				// idle grid fetches the next page. The totalItemsCount > 0 check stops an empty
				// grid from fetching.
				if (scrollState == SCROLL_STATE_IDLE && totalItemsCount > 0
						&& currentFirstVisibleItem + currentVisibleItemCount == totalItemsCount && !isFetching) {
					getResults();
				}
			}
		});

		Button btn = (Button) findViewById(R.id.captchaCheck);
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
		// The captcha button variable is reused for the overlay's close button, which has no
		// debounce.
		btn = (Button) findViewById(R.id.closeGame);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
			}
		});

		// Opened with a query, or for the user's friends, the search runs at once.
		if (searchQuery != null && searchQuery.length() > 0) {
			((EditText) findViewById(R.id.searchQuery)).setText(searchQuery);
			// The query is put in the field first, because getResults reads the text from the
			// EditText.
			search();
		}
		else if (friendsOnly.equals("1")) {
			search();
		}
	}

	private ArrayAdapter<String> spinnerAdapter(String[] titles) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, titles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/** The active bling filter lists what the site last named (activeblinglist), after "Any bling". */
	private void setBlingFilter(ActiveBlingListItem[] list) {
		activeBlingList = list;
		Spinner spinner = (Spinner) findViewById(R.id.blingFilter);
		// The old selection is kept if it still fits, e.g. position 3 with a new list of 2 items
		// exceeds the count and falls back to "Any bling".
		int selected = spinner.getSelectedItemPosition();
		int count = list == null ? 0 : list.length;
		// One slot more than the list: index 0 is "Any bling" and list[i] goes to i + 1.
		String[] titles = new String[count + 1];
		titles[0] = "Any bling";
		for (int i = 0; i < count; i++) {
			titles[i + 1] = list[i].name;
		}
		spinner.setAdapter(spinnerAdapter(titles));
		if (selected > 0 && selected <= count) {
			spinner.setSelection(selected);
		}
	}

	private static String valueAt(Spinner spinner, String[] values) {
		int i = spinner.getSelectedItemPosition();
		// Nothing selected (-1) or a position past the values gives "", which means any.
		return i >= 0 && i < values.length ? values[i] : "";
	}

	/** A new search from the first page with the filters as they are set now. */
	public void search() {
		// Hides the soft keyboard so the results are not covered.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.searchQuery)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Resets to page 0, drops old results and bumps the generation, so fetches still running
		// for the previous search are ignored when they reply.
		pgNum = 0;
		searchItems = null;
		searchGeneration++;
		getResults();
	}

	/** Fetches the next page (pgNum); pages after the first are added after the results shown. */
	public void getResults() {
		if (toast != null) {
			toast.cancel();
		}
		// All filter values are read on the UI thread and copied into finals before the worker
		// starts.
		final String q = ((EditText) findViewById(R.id.searchQuery)).getText().toString().trim();
		final String sex = valueAt((Spinner) findViewById(R.id.sexFilter), SEX_VALUES);
		final String age = valueAt((Spinner) findViewById(R.id.ageFilter), AGE_VALUES);
		final String status = valueAt((Spinner) findViewById(R.id.statusFilter), STATUS_VALUES);
		final String nearme = ((CheckBox) findViewById(R.id.nearMe)).isChecked() ? "1" : "";
		int blingPosition = ((Spinner) findViewById(R.id.blingFilter)).getSelectedItemPosition();
		final String activeBling = activeBlingList != null && blingPosition > 0 && blingPosition <= activeBlingList.length
				? activeBlingList[blingPosition - 1].id : "";
		isFetching = true;
		// Captured now, on the UI thread, so the reply can be matched against the search that
		// asked for it.
		final int generation = searchGeneration;
		final int pageNum = pgNum;
		if (!isFinishing()) {
			// Cancelable, so the user can dismiss the spinner while the request continues in the
			// background.
			progressDialog = ProgressDialog.show(SearchActivity.this, "", "Searching...");
			progressDialog.setCancelable(true);
		}

		new Thread() {
			public void run() {
				try {
					Server.Requests.search(q, pageNum, nearme, "", "", age, "", sex, status, activeBling, friendsOnly, "");
				} catch (Server.Requests.ErrorException e) {
					// The server's error text travels as a what=2 message carrying the generation,
					// so the handler still clears isFetching.
					messageString = e.response.html;
					handler.sendMessage(handler.obtainMessage(2, generation, 0, messageString));
					dismissProgress();
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("SearchException", e.toString());
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(2, generation, 0, messageString));
					dismissProgress();
					return;
				}
				// The page is read from Server's state after the call has filled it.
				final SearchItem[] page = Server.getSearchResultItems();
				// The merge is posted to the UI thread, so searchItems and pgNum are only changed
				// there.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (generation != searchGeneration) {
							return;
						}
						// Page 0 replaces the results. A later non-empty page is appended; for
						// example, 40 items plus a page of 20 gives 60, and pgNum goes from 2 to
						// 3. An empty later page leaves both unchanged, so the next time the grid
						// reaches the end, the same page is requested again.
						if (pgNum == 0 || searchItems == null) {
							searchItems = page;
						}
						else if (page != null && page.length > 0) {
							searchItems = ArrayUtils.addAll(searchItems, page);
						}
						if (page != null && page.length > 0) {
							pgNum++;
						}
						// Sent as what=2 so the handler clears isFetching before populating the
						// grid.
						handler.sendMessage(handler.obtainMessage(2, generation, 0, searchFetched));
					}
				});
				dismissProgress();
			}
		}.start();
	}

	public void populateResults() {
		// The adapter is created once and refilled after that, so appending a page keeps the
		// grid's scroll position.
		if (searchGrid.getAdapter() == null) {
			searchGrid.setAdapter(new SearchAdapter(this, searchItems));
		}
		else {
			((SearchAdapter) searchGrid.getAdapter()).refill(searchItems);
		}
		// The server's total count is preferred; when it is empty, the number loaded is shown,
		// e.g. "60 members found".
		String count = Server.getSearchCount();
		if (searchItems == null || searchItems.length == 0) {
			((TextView) findViewById(R.id.searchCount)).setText("No members found.");
		}
		else {
			((TextView) findViewById(R.id.searchCount)).setText((count != null && count.length() > 0 ? count : "" + searchItems.length) + " members found");
		}
		// The bling spinner is rebuilt from the latest server list after every result.
		setBlingFilter(Server.getActiveBlingList());
	}

	// ---- like, rate, friend ----

	public void likeUser(final int position, ImageButton btn) {
		if (toast != null) {
			toast.cancel();
		}
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(SearchActivity.this, "", "Liking...");
			progressDialog.setCancelable(true);
		}
		// Remembered so the handler can switch this button's icon when the like succeeds.
		likeUserBtn = btn;
		// Read on the UI thread before the worker starts; position indexes the current
		// searchItems.
		final String userId = searchItems[position].user_id;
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
					messageString = getString(R.string.something_wrong);
					handler.sendMessage(handler.obtainMessage(1, messageString));
					dismissProgress();
					return;
				}
				// Set only on success, just before the message the handler reads it for.
				selectedMemberPosition = position;
				handler.sendMessage(handler.obtainMessage(1, userLiked));
				dismissProgress();
			}
		}.start();
	}

	/** Rates with 11 when the user has elevens left, otherwise with 10. */
	public void rateUser(final int position, ImageButton btn) {
		// Default rating when the user has no elevens left or they cannot be read.
		int rating = 10;
		if (toast != null) {
			toast.cancel();
		}
		try {
			// Any failure reading the user's elevens leaves the rating at 10.
			if (Server.getUser().elevens().total > 0) {
				rating = 11;
			}
		} catch (Exception ex) {
		}
		rateUserBtn = btn;
		final int finalRating = rating;
		final String userId = searchItems[position].user_id;
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(SearchActivity.this, "", "Rating " + rating + "...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				try {
					Server.Requests.rateUser(userId, finalRating + "");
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
				memberRating = finalRating;
				selectedMemberPosition = position;
				handler.sendMessage(handler.obtainMessage(1, userRated));
				dismissProgress();
			}
		}.start();
	}

	/**
	 * What can be done with a result: profile, bling, gift, photos, and a friend request; among
	 * the user's friends, family and top friends instead.
	 */
	public void showFriendOptions(final int position) {
		if (toast != null) {
			toast.cancel();
		}
		final SearchItem selectedUser = searchItems[position];
		final String[] items;
		// The labels follow the member's current state: isfamily "1" offers removal, and an
		// istopfriend that is non-empty and not "0" offers removal from top friends.
		if (friendsOnly.equals("1")) {
			items = new String[]{"View Profile", "Send a Bling", "Send a Gift", "View Photos",
					!selectedUser.isfamily.equals("1") ? "Add to Family" : "Remove from Family",
					selectedUser.istopfriend.length() > 0 && !selectedUser.istopfriend.equals("0") ? "Remove from Top Friends" : "Add to Top Friends"};
		}
		else {
			items = new String[]{"View Profile", "Send a Bling", "Send a Gift", "View Photos", "Send Friend Request"};
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.select_dialog_item1, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
		builder.setTitle(StringEscapeUtils.unescapeHtml4(selectedUser.dname));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Entries 0 to 3 are the same in both lists, so they are matched by index; later
				// entries are matched by their label text.
				if (item == 0) {
					Intent intent = new Intent(SearchActivity.this, UserProfileActivity.class);
					intent.putExtra("userId", selectedUser.user_id);
					intent.putExtra("userName", selectedUser.dname);
					intent.putExtra("userColor", selectedUser.lclass_color);
					intent.putExtra("userImageUrl", selectedUser.photo_url);
					startActivity(intent);
				}
				else if (item == 1 || item == 2) {
					RecipientItem recipient = new RecipientItem();
					recipient.user_id = selectedUser.user_id;
					recipient.dname = selectedUser.dname;
					recipient.lclass_color = selectedUser.lclass_color;
					recipient.photo_url = selectedUser.photo_url;
					// The recipient is left in Server for the shop screen that opens next.
					Server.setSelectedRecipient(recipient);
					startActivity(new Intent(SearchActivity.this, item == 1 ? BlingShopActivity.class : GiftShopActivity.class));
				}
				else if (item == 3) {
					Intent intent = new Intent(SearchActivity.this, AlbumsActivity.class);
					intent.putExtra("userId", selectedUser.user_id);
					intent.putExtra("userName", selectedUser.dname);
					intent.putExtra("userColor", selectedUser.lclass_color);
					intent.putExtra("isSelectOnly", false);
					startActivity(intent);
				}
				else if (items[item].equals("Send Friend Request")) {
					showFriendRequestDialog(selectedUser);
				}
				else {
					// In friends mode the chosen family or top-friend label is passed as the
					// action name.
					friendAction(items[item], selectedUser.user_id);
				}
			}
		});
		try {
			builder.create().show();
		} catch (Exception e) {
		}
	}

	private void showFriendRequestDialog(final SearchItem selectedUser) {
		final EditText input = new EditText(this);
		input.setHint("Add a message...");
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setView(input);
		builder.setMessage("Send a friend request to " + StringEscapeUtils.unescapeHtml4(selectedUser.dname) + "?").setCancelable(true);
		builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The typed message follows the prefix, e.g. "Send Friend Request:Hi";
				// friendAction strips the prefix and sends "Hi", or "" if nothing was typed.
				friendAction("Send Friend Request:" + input.getText().toString(), selectedUser.user_id);
			}
		});
		builder.setNegativeButton("Cancel", null);
		try {
			builder.create().show();
		} catch (Exception e) {
		}
	}

	/** A friend request ("Send Friend Request:" and its message) or a family or top friend change. */
	private void friendAction(final String action, final String uid) {
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(SearchActivity.this, "", "Sending...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				try {
					// The prefix is checked first; other actions must match a label exactly. A
					// string matching none sends no request but still reports friendDone.
					if (action.startsWith("Send Friend Request:")) {
						Server.Requests.friendUser(uid, action.substring("Send Friend Request:".length()));
					}
					else if (action.equals("Add to Family")) {
						Server.Requests.addToFamily(uid);
					}
					else if (action.equals("Remove from Family")) {
						Server.Requests.removeFromFamily(uid);
					}
					else if (action.equals("Add to Top Friends")) {
						Server.Requests.addToTopFriends(uid);
					}
					else if (action.equals("Remove from Top Friends")) {
						Server.Requests.removeFromTopFriends(uid);
					}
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
				// The server's reply text becomes the toast shown by the friendDone branch.
				messageString = Server.getMessage() != null ? Server.getMessage().message_text : "";
				handler.sendMessage(handler.obtainMessage(1, friendDone));
				dismissProgress();
			}
		}.start();
	}

	// ---- captcha ----

	public void showAppCaptcha() {
		((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.captchaResult)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.gameTitle)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.gameText)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.gameImg)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.lgGameImg)).setVisibility(View.GONE);
		// The captcha shares the game overlay, so the game views are hidden and the captcha
		// background is shown.
		ImageView captchaBg = (ImageView) findViewById(R.id.captchaBg);
		captchaBg.setVisibility(View.VISIBLE);
		captchaBg.setImageDrawable(getResources().getDrawable(R.drawable.captcha_bg));
		String captchaImg = Server.getCaptcha().captchaimg;
		// A relative captcha path gets the site host prepended.
		if (!captchaImg.startsWith("http")) {
			captchaImg = "https://site.example" + captchaImg;
		}
		try {
			// A failure to load the image is ignored; the text field is still cleared and focused
			// below.
			Glide.with(this).load(captchaImg).into((ImageView) findViewById(R.id.captchaImg));
		} catch (Exception e) {
		}
		((EditText) findViewById(R.id.captchaTxt)).setText("");
		((EditText) findViewById(R.id.captchaTxt)).requestFocus();
	}

	/** The typed text is sent to the site, which checks it; an empty field is not sent. */
	public void validateCaptcha() {
		final String captcha = ((EditText) findViewById(R.id.captchaTxt)).getText().toString();
		if (captcha.length() == 0) {
			((EditText) findViewById(R.id.captchaTxt)).setText("");
			((EditText) findViewById(R.id.captchaTxt)).requestFocus();
			return;
		}
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(SearchActivity.this, "", "Validating...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				try {
					// The typed text goes with the token of the captcha the server last issued.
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
				// The handler checks Server.showCaptcha() again, so a rejected answer shows a
				// fresh captcha instead of closing the overlay.
				handler.sendMessage(handler.obtainMessage(1, captchaValidated));
				dismissProgress();
			}
		}.start();
	}

	// ---- helpers ----

	private void dismissProgress() {
		// dismiss can throw IllegalArgumentException when the dialog's window is no longer
		// attached; that is swallowed.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
			}
		}
	}

	public void showDialog(String message) {
		// An empty message opens no dialog.
		if (message.length() == 0) {
			return;
		}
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
		if (message == null || message.length() == 0) {
			return;
		}
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(message);
		// Stored so the next action can cancel it before showing its own.
		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(length);
		toast.show();
	}

	@Override
	protected void onPause() {
		// Closes any progress dialog when the screen leaves the foreground.
		dismissProgress();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (searchGrid != null) {
			// Detaches the grid's adapter before the activity is torn down.
			searchGrid.setAdapter(null);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Inside a parent, the first back press opens the side menu, and a back press while the
		// menu is shown finishes the screen.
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
		// Any menu item returns to MainActivity; CLEAR_TOP removes the activities above it if it
		// is already in the back stack.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}
}
