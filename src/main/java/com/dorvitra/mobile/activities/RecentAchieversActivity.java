/*
 * Shows one achievement's details (points, name, description, rarity and trophy images, and either
 * its completion state or a help button) above a paged list of members who recently earned it;
 * tapping a row opens that member's profile. Network calls run on plain background threads. Those
 * threads fill shared fields (recentAchieversItems, filteredItems, pgNum, selectedMemberPosition,
 * memberRating) and then post a marker or message string to handler. On the main thread, handler
 * picks what to update (the list, a row's like or rate button, or a toast) by matching that
 * string. Each fetched page is appended to the accumulated array and pgNum is advanced, which is
 * how populateTabs tells a first page from a later one.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.LeaderboardsListItem;
import com.dorvitra.mobile.siteObjects.RecentAchieversItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.dorvitra.mobile.utils.Server.Requests.ErrorException;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class RecentAchieversActivity extends Activity {
	public LeaderboardsListItem defaultLeaderboard;
	public ListView listView;
	/**
	 * Text of the last error or status produced by a background thread; onPrepareDialog also shows
	 * it for dialog id 20.
	 */
	private String messageString = "";
	String achievementId;
	/**
	 * Marker texts posted to handler. handleMessage picks its branch by equals against these, and
	 * any other string falls through to the toast branch.
	 */
	final String leaderboardFetched = "Leaderboard Fetched";
	final String blingSent = "Bling Sent";
	/**
	 * All pages fetched so far, concatenated in order; showFilter sets it back to null so the next
	 * fetch starts a fresh list.
	 */
	private RecentAchieversItem[] recentAchieversItems;
	private AlertFilterItem[] filters;
	String selectedItemName, selectedItemId;
	Toast toast;
	public ArrayList<LazyAdapter> adapters;

	String[] tabs = new String[] { "Likes", "Rates", "Profile Viewers" };
	String[] tabIds = new String[] { "131", "11", "46" };
	String[] fetchMessage = new String[] { "Likes", "Rates",
			"Profile Viewers" };
	private TabHost mTabHost;
	public int selectedTab;
	/**
	 * Page number sent with the next request. It starts at 0 and is incremented only after a
	 * successful fetch, so it is 1 once the first page has arrived.
	 */
	private int pgNum = 0;
	public ArrayList<BlingAdapter> blingAdapters;
	public GridView blingGrid;
	public BlingAdapter blingAdapter;
	public RecentAchieversAdapter adapter;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	DisplayImageOptions options;
	private ProgressDialog progressDialog;
	private Dialog mDialog;
	final String userLiked = "User Liked";
	final String userRated = "User Rated";

	private LeaderboardsListItem[] leaderboardList;
	final String noMore = "No more";
	/**
	 * Array that list positions index into for row clicks, likes and rates. getLeaderboards points
	 * it at the same array as recentAchieversItems after each fetch.
	 */
	private RecentAchieversItem[] filteredItems;
	/**
	 * Shared by every click handler here: any click within 1000 ms of the last accepted click, on
	 * any of those controls, is ignored.
	 */
	private long mLastClickTime = 0;
	/**
	 * Cleared by handler on every message; the scroll listener records the bottom position only
	 * while it is false.
	 */
	boolean isFetching = false;
	/**
	 * Item count recorded when scrolling stopped at the very bottom; populateTabs scrolls back to
	 * it after a later page is appended.
	 */
	private int lastListItemPosition = 0;
	/**
	 * Written by the like and rate worker threads just before they post, then read by handler to
	 * update the right row.
	 */
	int selectedMemberPosition, memberRating;
	/**
	 * Value of the leaderboard last picked in showFilter; starts as most_famous_now.
	 */
	private String currentLeaderboardValue = "most_famous_now";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recent_achievers);
		// One shared image loader, initialised with the library's default configuration for this
		// context.
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The placeholder image is shown while loading, for an empty URI and on failure. Images
		// are cached in memory and on disk and decoded as RGB_565, which uses two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// Every detail arrives as an optional string extra; absent extras are null, and the checks
		// below treat null and empty the same way.
		Intent i = getIntent();
		achievementId = i.getStringExtra("achievementId");
		String rarity = i.getStringExtra("rarity");
		String trophy = i.getStringExtra("trophy");
		String pts = i.getStringExtra("pts");
		String name = i.getStringExtra("name");
		String desc = i.getStringExtra("desc");
		String completedDate = i.getStringExtra("completed_date");
		String progressCompleted = i.getStringExtra("progress_completed");
		String progressRequired = i.getStringExtra("progress_required");
		String reqId = i.getStringExtra("req_id");
		String help = i.getStringExtra("help");

		TextView title = (TextView) findViewById(R.id.featureTitle);
		title.setText("Recent Achievers");
		ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
		// With no parent activity this screen was started on its own, so the button shows a back
		// arrow; inside a host it shows the reveal icon that toggles MainActivity's side actions.
		if (getParent() == null) {
			showMenu.setImageDrawable(this.getResources().getDrawable(
					R.drawable.backbutton));
		} else {
			showMenu.setImageDrawable(this.getResources().getDrawable(
					R.drawable.reveal));
		}

		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		showMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Debounce: for example, clicks at 5000 ms and 5600 ms differ by 600, so the
				// second is dropped and mLastClickTime stays 5000.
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

		listView = (ListView) findViewById(android.R.id.list);
		// Blocking descendant focus keeps the focusable buttons inside each row from swallowing
		// the row click, so onItemClick still fires.
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// position indexes filteredItems directly, so the adapter must hold the same array in the
		// same order.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent viewProfile = new Intent(RecentAchieversActivity.this,
						UserProfileActivity.class);
				viewProfile
						.putExtra("userId", filteredItems[position].user_id);
				viewProfile.putExtra("userName", filteredItems[position].dname);
				viewProfile.putExtra("userColor",
						filteredItems[position].lclass_color);
				viewProfile.putExtra("userImageUrl",
						filteredItems[position].photo_url);
				startActivity(viewProfile);
			}

		});
		// Remembers the latest scroll metrics and, when scrolling comes to rest, checks whether
		// the last row is on screen.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int currentFirstVisibleItem;
			int currentVisibleItemCount;
			int currentScrollState;
			int totalItemsCount;

			// At rest with the last row visible, for example first visible 15 plus 5 visible
			// equals 20 total, it stores 20 as the return position and requests the next page
			// unless a fetch is marked in progress.
			private void isScrollCompleted() {
				if (this.currentScrollState == SCROLL_STATE_IDLE
						&& (this.currentFirstVisibleItem + this.currentVisibleItemCount) == this.totalItemsCount) {
					if (!isFetching) {
						isFetching = true;
						lastListItemPosition = totalItemsCount;
						getLeaderboards();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				this.currentFirstVisibleItem = firstVisibleItem;
				this.currentVisibleItemCount = visibleItemCount;
				this.totalItemsCount = totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.currentScrollState = scrollState;
				this.isScrollCompleted();
			}
		});

		// pts points : Number of Points for this achievement
		if (pts != null) {
			TextView mAppsCount1 = (TextView) findViewById(R.id.pts);
			// Points get an "ap" suffix, so "50" is shown as "50ap".
			mAppsCount1.setText(pts + "ap");
		}

		// name Name : The name of this achievement
		TextView mAppsCount1 = (TextView) findViewById(R.id.name);
		mAppsCount1.setText(name);

		// desc Description : The description of this achievement
		if (desc != null) {
			mAppsCount1 = (TextView) findViewById(R.id.desc);
			// The description may contain HTML markup, which is rendered rather than shown as raw
			// tags.
			mAppsCount1.setText(Html.fromHtml(desc));
		}

		((FrameLayout) findViewById(R.id.frameLayout1))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.completed)).setVisibility(View.GONE);
		Button button = (Button) findViewById(R.id.completeNow);
		button.setVisibility(View.GONE);

		// Precedence is completed date, then progress, then help. For example, with an empty date,
		// req_id "7", progress 3 and required 10, the text reads "3 / 10".
		if (completedDate != null && completedDate.length() > 0) {
			((FrameLayout) findViewById(R.id.frameLayout1))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.completed))
					.setVisibility(View.VISIBLE);
			button.setVisibility(View.GONE);
			((TextView) findViewById(R.id.completed)).setText(completedDate);
		} else if (reqId != null && reqId.length() > 0) {
			((FrameLayout) findViewById(R.id.frameLayout1))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.completed))
					.setVisibility(View.VISIBLE);
			button.setVisibility(View.GONE);
			((TextView) findViewById(R.id.completed)).setText(progressCompleted
					+ " / " + progressRequired);
		} else if (help != null && help.length() > 0) {
			((FrameLayout) findViewById(R.id.frameLayout1))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.completed)).setVisibility(View.GONE);
			// The help text becomes the button label; only the four known labels get a click
			// action, and any other label hides the button again.
			button.setVisibility(View.VISIBLE);
			button.setText(help);
			if (help.equals("Bling Shop")) {
				button.setVisibility(View.VISIBLE);
				button.setOnTouchListener(new ButtonOnTouch(button));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
							return;
						}
						mLastClickTime = SystemClock.elapsedRealtime();
						openBlingShop();
					}
				});
			} else if (help.equals("Send a Round")) {
				button.setVisibility(View.VISIBLE);
				button.setOnTouchListener(new ButtonOnTouch(button));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
							return;
						}
						mLastClickTime = SystemClock.elapsedRealtime();
						openRounds();
					}
				});
			} else if (help.equals("Online Members")
					|| help.equals("Who's Online")) {
				button.setVisibility(View.VISIBLE);
				button.setOnTouchListener(new ButtonOnTouch(button));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
							return;
						}
						mLastClickTime = SystemClock.elapsedRealtime();
						openOnlineMembers();
					}
				});
			} else if (help.equals("Purchase Credits!")) {
				button.setVisibility(View.VISIBLE);
				button.setOnTouchListener(new ButtonOnTouch(button));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
							return;
						}
						mLastClickTime = SystemClock.elapsedRealtime();
						purchaseCredits();
					}
				});
			} else {
				button.setVisibility(View.GONE);
			}
		}

		// relative image paths are resolved against the site root
		if (rarity != null && !rarity.startsWith("http")) {
			// A relative rarity path is prefixed with the site root. A null rarity goes to
			// displayImage unchanged, which shows the empty-URI placeholder set in options.
			rarity = "https://site.example" + rarity;
		}
		if (imageLoader == null) {
			imageLoader = com.nostra13.universalimageloader.core.ImageLoader
					.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		imageLoader.displayImage(rarity,
				(ImageView) findViewById(R.id.rarity), options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// On an out-of-memory failure both caches are cleared so later loads have
						// room; other failures just show the fail image from options.
						switch (failReason.getType()) {
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();
							break;
						}

					}
				});

		ImageView image1 = (ImageView) findViewById(R.id.trophy);
		image1.setVisibility(View.GONE);
		// The trophy view stays hidden unless a non-empty trophy URL was passed.
		if (trophy != null && trophy.length() > 0) {
			image1.setVisibility(View.VISIBLE);
			if (!trophy.startsWith("http")) {
				trophy = "https://site.example" + trophy;
			}
			if (imageLoader == null) {
				imageLoader = com.nostra13.universalimageloader.core.ImageLoader
						.getInstance();
				imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			}
			imageLoader.displayImage(trophy,
					(ImageView) findViewById(R.id.trophy), options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							switch (failReason.getType()) {
							case OUT_OF_MEMORY:
								imageLoader.clearMemoryCache();
								imageLoader.clearDiscCache();
								break;
							}

						}
					});
		}
		// Starts the first page fetch, with pgNum still at 0.
		getLeaderboards();
	}

	/**
	 * Builds a picker from the leaderboard list already held by Server. Choosing an entry retitles
	 * the screen, resets paging and refetches; an empty or null list shows a notice instead.
	 */
	public void showFilter() {

		leaderboardList = Server.getLeaderboardListItems();

		if (leaderboardList != null && leaderboardList.length > 0) {
			final String items[] = new String[leaderboardList.length];
			for (int i = 0; i < leaderboardList.length; i++) {
				items[i] = leaderboardList[i].title;
			}

			ListAdapter adapter = new ArrayAdapter<String>(this,
					R.layout.alert_item, items);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Leaderboards");
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Titles are split on " - ": "Top Fans - This Week" becomes "Top Fans<br><font
					// color=yellow>This Week</font>". Only a title with exactly one separator gets
					// the second line; otherwise just the first part is shown.
					String items1[] = items[item].split(" - ");
					String itemName = items1[0];
					String itemDesc = "";
					if (items1.length == 2) {
						itemDesc = "<font color=yellow>" + items1[1]
								+ "</font>";
						itemName = itemName + "<br>" + itemDesc;
					}
					TextView title = (TextView) RecentAchieversActivity.this
							.findViewById(R.id.featureTitle);
					title.setText(Html.fromHtml(itemName));
					// Resetting the page and the accumulated array makes getLeaderboards start a
					// new list instead of appending to the old one.
					pgNum = 0;
					recentAchieversItems = null;
					currentLeaderboardValue = leaderboardList[item].value;
					getLeaderboards();
				}
			});

			AlertDialog alert = builder.create();

			// Any exception from show, such as the activity window no longer being available, is
			// swallowed and no dialog appears.
			try {
				alert.show();
			} catch (Exception e) {
			}
		} else {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this,
					R.style.MyAlertDialogStyle);
			alt_bld.setTitle("");
			alt_bld.setMessage("No filters available.");
			alt_bld.setPositiveButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			AlertDialog alert = alt_bld.create();
			try {
				alert.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The name "0" resets the filter to the full list; in every case the existing adapter is
	 * refilled, so this needs populateTabs to have set one first.
	 */
	private void showFilteredItems(String itemName) {
		if (itemName.equals("0")) {
			filteredItems = recentAchieversItems;
		}
		RecentAchieversAdapter adapter = (RecentAchieversAdapter) listView
				.getAdapter();

		adapter.refill(filteredItems);
	}

	/**
	 * Cancels any toast on screen, shows a progress dialog, then fetches page pgNum for this
	 * achievement on a new thread. The outcome always reaches the UI through a handler message.
	 */
	public void getLeaderboards() {
		if (toast != null) {
			toast.cancel();
		}
		progressDialog = ProgressDialog.show(this, "", "Fetching...");

		new Thread() {
			public void run() {
				try {
					// The request itself returns nothing here; its rows are read back afterwards
					// through Server.getRecentAchieversItems.
					Server.Requests.getRecentAchievers(achievementId, ""
							+ pgNum);
				} catch (ErrorException e) {
					// A server-side error carries HTML text, which is posted as-is and ends up in
					// a toast.
					System.out.println(e.response.html);

					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {
						progressDialog.dismiss();
					} catch (final IllegalArgumentException re) {
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("BlingException", e.toString());
					messageString = e.toString();
					// The raw exception text goes only to the log and the crash report; the user
					// sees the generic string resource.
					messageString = getString(R.string.something_wrong);

					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {
						progressDialog.dismiss();
					} catch (final IllegalArgumentException e1) {
					}
					return;
				}
				// Advanced only on success, so a page that failed is requested again on the next
				// call.
				pgNum++;
				if (recentAchieversItems == null) {
					recentAchieversItems = Server.getRecentAchieversItems();
				} else {
					// addAll returns a new array holding the old rows followed by the new page,
					// for example 20 plus 20 gives 40; the cast is needed because it returns
					// Object[] typed by the inputs.
					recentAchieversItems = (RecentAchieversItem[]) ArrayUtils
							.addAll(recentAchieversItems, Server
									.getRecentAchieversItems());
				}
				filteredItems = recentAchieversItems;
				Message msg = handler.obtainMessage(1, leaderboardFetched);
				handler.sendMessage(msg);
				// An IllegalArgumentException from dismiss, raised when the dialog's window is no
				// longer attached, is ignored.
				try {
					progressDialog.dismiss();
				} catch (final IllegalArgumentException e1) {
				}
			}
		}.start();
	}

	/**
	 * Shows a one-button alert with the given text; an empty message shows nothing.
	 */
	public void showDialog(String message) {
		if (message.length() == 0) {
			return;
		}
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this,
				R.style.MyAlertDialogStyle);
		alt_bld.setTitle("");
		alt_bld.setMessage(message);
		alt_bld.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alt_bld.create();
		try {
			alert.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the custom centred toast layout and keeps it in toast, so the next fetch, like or rate
	 * can cancel it first.
	 */
	public void showToast(String message, int duration) {
		if (message.length() == 0) {
			return;
		}
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom,
				(ViewGroup) findViewById(R.id.toast_custom));
		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(message);
		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(duration);
		toast.show();
	}

	/**
	 * The first call creates the adapter; later calls refill the existing one with the grown
	 * array.
	 */
	public void populateTabs() {
		if (listView.getAdapter() == null) {
			adapter = new RecentAchieversAdapter(this, recentAchieversItems);
			listView.setAdapter(adapter);
		} else {
			RecentAchieversAdapter adapter = (RecentAchieversAdapter) listView
					.getAdapter();
			adapter.refill(recentAchieversItems);
		}

		// After a later page, for example 20 recorded with 40 rows now present, the list scrolls
		// back to row 20, where the user left off.
		if (lastListItemPosition < recentAchieversItems.length && pgNum > 1) {
			listView.smoothScrollToPosition(lastListItemPosition);
		}

		// After the first page the list scrolls to the top.
		if (pgNum <= 1 && recentAchieversItems.length > 0) {
			listView.smoothScrollToPosition(0);
		}
	}

	/**
	 * The progress dialog is shown only while the activity is not finishing. The button is kept so
	 * handler can switch its image once the worker thread reports back.
	 */
	public void likeUser(final int imagePosition, ImageButton button) {
		if (!isFinishing()) {
			if (toast != null) {
				toast.cancel();
			}
			progressDialog = ProgressDialog.show(this, "", "Liking...");
			progressDialog.setCancelable(true);
		}
		likeUserBtn = button;

		new Thread() {
			public void run() {

				Log.i("Button Tag", "Before Rating " + imagePosition);
				try {
					// The row is looked up on the worker thread when the request is made, so it
					// uses filteredItems as it stands at that moment.
					Server.Requests.likeUser(filteredItems[imagePosition].user_id);
				} catch (ErrorException e) {
					System.out.println(e.response.html);

					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (!(progressDialog == null)) {
						if (progressDialog.isShowing()) {
							try {
								progressDialog.dismiss();
							} catch (final IllegalArgumentException f) {
							}
						}
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);

					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (!(progressDialog == null)) {
						if (progressDialog.isShowing()) {
							try {
								progressDialog.dismiss();
							} catch (final IllegalArgumentException f) {
							}
						}
					}
					return;
				}
				// Set only after a successful like, so handler marks the row that was actually
				// liked.
				selectedMemberPosition = imagePosition;
				Message msg = handler.obtainMessage(1, userLiked);
				handler.sendMessage(msg);
				if (!(progressDialog == null)) {
					if (progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (final IllegalArgumentException e1) {
						}
					}
				}

			}
		}.start();
	}

	ImageButton likeUserBtn, rateUserBtn;

	/**
	 * Rates the member at this row on a worker thread and keeps the button so handler can show it
	 * as rated.
	 */
	public void rateUser(final int imagePosition, ImageButton button) {

		if (toast != null) {
			toast.cancel();
		}
		// members with elevens available rate 11 instead of 10
		int rating = 10;
		try {
			if (Server.getUser().elevens().total > 0) {
				rating = 11;
			}
		} catch (Exception e) {

		}
		rateUserBtn = button;

		progressDialog = ProgressDialog.show(this, "", "Rating " + rating
				+ "...");
		// The anonymous thread needs a final copy of the chosen rating.
		final int r = rating;

		new Thread() {
			public void run() {

				final RecentAchieversItem item = filteredItems[imagePosition];

				Log.i("Button Tag", "Before Rating " + imagePosition + " " + r
						+ " " + item.user_id);
				try {
					Server.Requests.rateUser(item.user_id, "" + r);
				} catch (ErrorException e) {
					System.out.println(e.response.html);

					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (!(progressDialog == null)) {
						if (progressDialog.isShowing()) {
							try {
								progressDialog.dismiss();
							} catch (final IllegalArgumentException c) {
							}
						}
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);

					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (!(progressDialog == null)) {
						if (progressDialog.isShowing()) {
							try {
								progressDialog.dismiss();
							} catch (final IllegalArgumentException c) {
							}
						}
					}
					return;
				}
				// Stored before posting, so handler can write the rating into the row, for example
				// "11".
				memberRating = r;
				selectedMemberPosition = imagePosition;
				Message msg = handler.obtainMessage(1, userRated);
				handler.sendMessage(msg);
				if (!(progressDialog == null)) {
					if (progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (final IllegalArgumentException d) {
						}
					}
				}

			}
		}.start();

	}

	/**
	 * Inflates a tab label from tabs_bg with 16sp text.
	 */
	private static View createTabTextView(Context context, String textContent) {
		LayoutInflater inflater = (LayoutInflater) (LayoutInflater.from(context));
		View v = inflater.inflate(R.layout.tabs_bg, null);

		final TextView tv = (TextView) v.findViewById(R.id.tabsText);
		tv.setTextSize(16.0f);
		tv.setText(textContent);
		return v;
	}

	public void adjustHeights() {
		// Reads the current display metrics into a local object.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		return;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * The adapter is detached before the activity is torn down.
	 */
	@Override
	public void onDestroy() {

		if (listView != null) {
			listView.setAdapter(null);
		}

		super.onDestroy();
	}

	/**
	 * Sets the signed-in user as the selected recipient, so the bling shop opens for the user's
	 * own profile.
	 */
	public void openBlingShop() {
		RecipientItem recipientItem = new RecipientItem();
		recipientItem.user_id = Server.getUser().id;
		recipientItem.dname = Server.getUser().nickname;
		recipientItem.lclass_color = Server.getUser().lclass_color;
		Server.setSelectedRecipient(recipientItem);

		Intent profile3Activity = new Intent(RecentAchieversActivity.this,
				BlingShopActivity.class);
		startActivity(profile3Activity);
	}

	public void openRounds() {
		Intent activity = new Intent(RecentAchieversActivity.this,
				RoundsActivity.class);
		startActivity(activity);
	}

	public void openOnlineMembers() {
		Intent activity = new Intent(RecentAchieversActivity.this,
				MembersActivity.class);
		startActivity(activity);
	}

	/**
	 * Opens the in-app web view on the credit purchase page, with the signed-in user's id as
	 * recipient.
	 */
	public void purchaseCredits() {
		WebFeatureItem webItem = new WebFeatureItem();
		webItem.title = "Get Credits";
		webItem.dest = "https://site.example"
				+ "/mobile/purchase_android.php?recipient="
				+ Server.getUser().id;
		webItem.id = 2000;
		Server.setWebFeatureItem(webItem);
		startActivity(new Intent(this, WebViewActivity.class));
	}

	/**
	 * Created as a field during construction, so it is bound to the main thread's looper. That
	 * lets worker threads hand results to UI code here.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			isFetching = false;
			Object item = msg.obj;
			// Every message posted in this class carries a String in obj.
			String message = (String) item;
			if (message.equals(leaderboardFetched)) {
				populateTabs();
			} else if (message.equals(userLiked)) {
				showToast("+" + Server.getPhotoRatingPoints() + " Points awarded!",
						Toast.LENGTH_SHORT);
				likeUserBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.online_now_btn_liked));

				// Records the like on the row item itself.
				filteredItems[selectedMemberPosition].isliked = "1";
			} else if (message.equals(userRated)) {
				showToast(Server.getMessage().message_text, Toast.LENGTH_SHORT);
				rateUserBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.online_now_btn_rated));

				// Stores the rating as text on the row item, for example "10".
				filteredItems[selectedMemberPosition].israted = "" + memberRating;
			} else {

				// Unmatched text is a server or error message. The phrase checks use indexOf >= 0,
				// so a phrase at the very start also counts, and the matched button is the one
				// from the last like or rate.
				if (message.length() > 0) {
					if (message.indexOf("Liked") >= 0 && likeUserBtn != null) {
						likeUserBtn.setImageDrawable(getResources()
								.getDrawable(R.drawable.online_now_btn_liked));
					}
					if (message.indexOf("already done that") >= 0 && rateUserBtn != null) {
						rateUserBtn.setImageDrawable(getResources()
								.getDrawable(R.drawable.online_now_btn_rated));
					}

					showToast(message, Toast.LENGTH_SHORT);
				}
			}
		}
	};

	/**
	 * Used for dialogs created by id: 10 asks to confirm buying the selected bling for the name in
	 * recipientName, 20 shows the last message text, and any other id clears mDialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 10:
			((AlertDialog) dialog).setMessage("Would you like to buy "
					+ selectedItemName
					+ " bling for "
					+ ((TextView) findViewById(R.id.recipientName))
							.getText() + " ?");

			break;
		case 20:
			((AlertDialog) dialog).setMessage(messageString);

			break;
		default:
			mDialog = null;
		}
	}

	@Override
	public void onBackPressed() {
		Log.i("LeaderboardsActivity", "LeaderboardsActivity onBackPressed");
		if (getParent() != null) {
			if (MainActivity.viewActionsContentView.isActionsShown()) {
				finish();
			} else {
				MainActivity.viewActionsContentView.showActions();
			}
		} else {
			finish();
		}
		return;
	}

	@Override
	protected void onStart() {
		Log.i("LeaderboardsActivity", "LeaderboardsActivity onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("LeaderboardsActivity", "LeaderboardsActivity onStop");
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
		// Any menu item goes back to MainActivity with CLEAR_TOP, which removes the activities
		// above an existing MainActivity in the task.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true keeps the menu enabled every time it is about to be shown.
		return true;
	}

	public void createTabs() {

	}

	public View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {

		}
	};
}
