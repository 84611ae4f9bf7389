/*
 * Shows a paged grid of members for one user, with a tap menu that leads to the profile, bling,
 * gift and photo screens, and with like, rate, family, top-friend and unfriend actions. Each
 * network call runs on its own plain worker thread. The thread posts either one of the fixed
 * status strings or an error text to the single main-thread handler, which then updates the cached
 * arrays, the counts and the grid. Loaded pages are kept in the shared Server data cache under
 * keys built from the tab id and the user id, so a reload at page 0 reuses them without a request.
 * The scroll listener asks for the next page when the last cell is visible, and captcha and
 * easter-egg results share one overlay layout.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.FriendItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.UserDataCounts;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Implements the tab change callback so that switching tabs resets paging and reloads the grid
 * from the cache or from the server.
 */
public class FamilyActivity extends Activity implements TabHost.OnTabChangeListener {
	private Dialog mDialog;
	private ProgressDialog progressDialog;
	private TabHost mTabHost;

	/**
	 * Members shown in the grid, in grid order. Click positions and adapter callbacks index
	 * straight into this array. Null means nothing is loaded, and getFriends then starts a fresh
	 * list instead of appending to it.
	 */
	private FriendItem[] friendItems;
	private FriendItem[] familyItems;
	/**
	 * Per-user counters from the server, held as strings. The handler lowers the matching count by
	 * one after an unfriend or a family removal and writes it back to the cache.
	 */
	private UserDataCounts dataCounts;
	/**
	 * Set by a grid tap or by showFriendOptions. The handler later uses selectedUserPosition to
	 * update or remove the same entry in the cached array, so the array order must not change in
	 * between.
	 */
	private FriendItem selectedUser;
	private int selectedUserPosition;
	private Toast toast;
	/**
	 * Error text from the latest failing worker thread. It is passed to the handler as the message
	 * object and then shown as a toast.
	 */
	private String messageString = "";
	/**
	 * Whose list is shown. It forms part of every cache key, e.g. tab id "infamily" gives the key
	 * "infamily_" followed by this id. It comes from the intent, or from the logged-in user when
	 * the screen runs inside a parent activity.
	 */
	private String userId = "";
	private String userName = "";
	private String userColor = "";
	/**
	 * Starting tab index from the intent extra "tab", 0 when the extra is absent.
	 */
	private int selectTab = 0;
	/**
	 * Status strings posted as msg.obj by the worker threads. The handler compares them with
	 * equals, so any other string reaching it is shown as a toast message.
	 */
	final String fetched = "Fetched";
	final String noMore = "No more";
	final String removed = "Removed";
	final String addedToFamily = "Added to Family";
	final String removedFromFamily = "Removed from Family";
	final String addedToTopFriends = "Added to Top Friends";
	final String removedFromTopFriends = "Removed from Top Friends";
	final String userUnFriended = "Member Unfriended";
	final String captchaValidated = "Captcha Validated";
	final String userLiked = "User Liked";
    final String userRated = "User Rated";

	/**
	 * Grid button whose image the handler swaps after a successful rate. rateUser's worker sets it
	 * just before it posts userRated.
	 */
	ImageButton rateUserBtn;
	String selectedItemId;

	/**
	 * Grid button whose image the handler swaps after a successful like. likeUser's worker sets it
	 * on success.
	 */
	ImageButton likeUserBtn;
	String selectedItemName;
	/**
	 * Position of the member that was liked or rated. It is kept apart from selectedUserPosition,
	 * which the menu actions use.
	 */
	int selectedMemberPosition;
	String selectedItemColor;

	/**
	 * Page index to request next. getFriends treats 0 as a chance to serve the cache. After a
	 * fetch the field holds the fetched page plus one.
	 */
	int pgNum = 0;
	/**
	 * Set once a page comes back empty. It blocks further fetches until a tab change clears it.
	 */
	boolean isEnd = false;
	public GridView friendsGrid;
	public ListView list;
	public FriendsAdapter familyAdapter;
	public FamilyAdapter friendsAdapter;
	/**
	 * Stops page requests from overlapping. It is set before the worker starts and cleared by the
	 * handler on success, or by the worker on failure.
	 */
	boolean isFetching = false;
	/**
	 * Tab labels, one per tab, in the same order as tabIds. The current tab index picks the id
	 * that is used in requests and cache keys.
	 */
	String[] tabs = { "Who has me in their Family" };
	String[] tabIds = { "infamily" };	
	/**
	 * Shared by several buttons. A click that comes within 1000 ms of the last accepted click on
	 * any of them is ignored.
	 */
	private long mLastClickTime = 0;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * Item count before the latest page was appended. populateTabs scrolls just past it so the new
     * rows come into view: with 30 items and a new page of 15, the grid scrolls to position 31.
     */
    private int lastGridVal = 0;
	
	/**
	 * Created on the main thread, so all view and toast work that follows a worker result happens
	 * here. Every message carries a status string or an error text in obj. The what code is always
	 * 1 and is never read.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			String strMessage = (String) msg.obj;
			// Only the reply to a page fetch ends the current fetch here; a failed fetch clears
			// the flag on its worker thread. This lets the scroll listener start the next page.
			if (strMessage.equals(fetched) || strMessage.equals(noMore)) {
				isFetching = false;
			}
			// A new page arrived: the grid is rebound to the updated friendItems.
			if (strMessage.equals(fetched)) {
				populateTabs();
			} else if (strMessage.equals(noMore)) {
				if (mTabHost.getCurrentTab() == 1 || mTabHost.getCurrentTab() == 3) {
					showToast("No more " + mTabHost.getCurrentTabTag() + " Members");
				} else {
					showToast("No more " + mTabHost.getCurrentTabTag());
				}
			} else if ((strMessage.equals(addedToFamily) || strMessage.equals(removedFromFamily)) && (mTabHost.getCurrentTab() == 0 || mTabHost.getCurrentTab() == 4)) {
				showToast(Server.getMessage().message_text);
				if (mTabHost.getCurrentTab() == 0) {
					friendItems = (FriendItem[]) Server.getDataCache().get(tabIds[mTabHost.getCurrentTab()] + "_" + userId);
					friendItems[selectedUserPosition].isfamily = !Server.isFamily() ? "0" : "1";
					Server.setDataCache(tabIds[mTabHost.getCurrentTab()] + "_" + userId, friendItems);
					populateTabs();
					Server.setDataCache("family_" + userId, null);
				} else if (mTabHost.getCurrentTab() == 4) {
					friendItems = (FriendItem[]) Server.getDataCache().get("important_" + userId);
					friendItems[selectedUserPosition].isfamily = !Server.isFamily() ? "0" : "1";
					Server.setDataCache("important_" + userId, friendItems);
					populateTabs();
					Server.setDataCache("family_" + userId, null);
				}
			} else if (strMessage.equals(addedToTopFriends)) {
				showToast(Server.getMessage().message_text);
				Log.i("isTopFriend","isTopFriend"+Server.isTopFriend());
				if (Server.isTopFriend()) {
					if (mTabHost.getCurrentTab() == 0) {
						friendItems = (FriendItem[]) Server.getDataCache().get("friends_" + userId);
						Server.setDataCache("friends_" + userId, null);
						pgNum = 0;
						// Storing page 0 here means a later scroll computes page 1 from the cache,
						// until the new fetch overwrites this value.
						Server.setDataCache("friends_" + userId + "_pg", pgNum);
						friendItems = null;
						friendsGrid.setAdapter(null);
						getFriends();
					} else if (mTabHost.getCurrentTab() == 4) {
						friendItems = (FriendItem[]) Server.getDataCache().get("important_" + userId);
						friendItems[selectedUserPosition].istopfriend = ""+Server.isTopFriend();
						Server.setDataCache("important_" + userId, friendItems);
						populateTabs();
						Server.setDataCache("friends_" + userId, null);
					}
				}
			} else if (strMessage.equals(removedFromTopFriends)) {
				showToast(Server.getMessage().message_text);
				Log.i("isTopFriend","isTopFriend"+Server.isTopFriend());
				if (!Server.isTopFriend()) {
					if (mTabHost.getCurrentTab() == 0) {
						friendItems = (FriendItem[]) Server.getDataCache().get("friends_" + userId);
                        Server.setDataCache("friends_" + userId, null);
                        pgNum = 0;
                        Server.setDataCache("friends_" + userId + "_pg", pgNum);
						friendItems = null;
						friendsGrid.setAdapter(null);
						getFriends();
					} else if (mTabHost.getCurrentTab() == 4) {
						friendItems = (FriendItem[]) Server.getDataCache().get("important_" + userId);
						friendItems[selectedUserPosition].istopfriend = ""+Server.isTopFriend();
						Server.setDataCache("important_" + userId, friendItems);
						populateTabs();
						Server.setDataCache("friends_" + userId, null);
					}
				}
			} else if (strMessage.equals(userUnFriended)) {
				showToast(Server.getMessage().message_text);
				if (mTabHost.getCurrentTab() == 0) {
					friendItems = (FriendItem[]) Server.getDataCache().get(tabIds[mTabHost.getCurrentTab()] + "_" + userId);
					try {
						friendItems = ArrayUtils.remove(friendItems, selectedUserPosition);
					} catch (Exception ex) {
						
					}
					dataCounts = (UserDataCounts) Server.getDataCache().get("dataCounts_" + userId);
					// The count is parsed, decremented and stored back as text, so "12" becomes
					// "11". A value that is not a number throws NumberFormatException here.
					dataCounts.friends = ""+(Integer.parseInt(dataCounts.friends)-1);
					Server.setDataCache(tabIds[mTabHost.getCurrentTab()] + "_" + userId, friendItems);
					Server.setDataCache("dataCounts_" + userId, dataCounts);
					populateTabs();
				} else if (mTabHost.getCurrentTab() == 4) {
					friendItems = (FriendItem[]) Server.getDataCache().get("important_" + userId);
					try {
						friendItems = ArrayUtils.remove(friendItems, selectedUserPosition);
					} catch (Exception ex) {
						
					}
					dataCounts = (UserDataCounts) Server.getDataCache().get("dataCounts_" + userId);
					// On tab 4 the important count is lowered instead of the friends count, and
					// the friends cache is dropped as well.
					dataCounts.important = ""+(Integer.parseInt(dataCounts.important)-1);
					Server.setDataCache("important_" + userId, friendItems);
					Server.setDataCache("dataCounts_" + userId, dataCounts);
					populateTabs();
					Server.setDataCache("friends_" + userId, null);
				}
			} else if ((strMessage.equals(removedFromFamily)) && (mTabHost.getCurrentTab() == 1)) {
				friendItems = (FriendItem[]) Server.getDataCache().get("family_" + userId);
				try {
					friendItems = ArrayUtils.remove(friendItems, selectedUserPosition);
				} catch (Exception ex) {
					
				}
				dataCounts = (UserDataCounts) Server.getDataCache().get("dataCounts_" + userId);
				// The family count drops by one in the same string form, e.g. "5" becomes "4".
				dataCounts.family = ""+(Integer.parseInt(dataCounts.family)-1);
				Server.setDataCache("family_" + userId, friendItems);
				Server.setDataCache("dataCounts_" + userId, dataCounts);
				populateTabs();
				showToast(Server.getMessage().message_text);
			} else if (strMessage.equals(userLiked)) {
				if (Server.showCaptcha()) {
					showAppCaptcha();
				} else {
					showToast("+" + Server.getPhotoRatingPoints() + " Points awarded!");
					likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
			    	friendItems[selectedMemberPosition].isliked = "1";
			    	Server.setDataCache(tabIds[mTabHost.getCurrentTab()] + "_" + userId, friendItems);

					// A per-install count of likes kept in the shared settings: it is read,
					// increased by one and committed at once.
					int usersLiked = Server.getSettings().getInt( "usersLiked", 0);
					SharedPreferences.Editor settingsEditor = Server.getSettings().edit();
			        settingsEditor.putInt("usersLiked", usersLiked + 1);
			        settingsEditor.commit();

					// The easter egg is shown only when the last server reply carried one.
					if (Server.getEasterEgg() != null) {
						showEasterEgg();
					}
				}
			} else if (strMessage.equals(userRated)) {
				// Works like the like case: a captcha takes priority. Otherwise the server message
				// is shown, the rate button changes, the entry is marked rated and the rate
				// counter in settings goes up by one.
				if (Server.showCaptcha()) {
					showAppCaptcha();
				} else {
					showToast(Server.getMessage().message_text);
					rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
			    	friendItems[selectedMemberPosition].israted = "1";
			    	Server.setDataCache(tabIds[mTabHost.getCurrentTab()] + "_" + userId, friendItems);

					int usersRated = Server.getSettings().getInt( "usersRated", 0);
					SharedPreferences.Editor settingsEditor = Server.getSettings().edit();
			        settingsEditor.putInt("usersRated", usersRated + 1);
			        settingsEditor.commit();

					if (Server.getEasterEgg() != null) {
						showEasterEgg();
					}
				}
			} else if (strMessage.equals(captchaValidated)) {
				if (Server.showCaptcha()) {
					showAppCaptcha();
				} else {
					((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
				}
			} else {
				// Any other string is error text from a worker thread. Empty text shows nothing.
				if (strMessage.length() > 0) {
					showToast(strMessage);
				}
			}
			return true;
		}
	});

	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};

	/**
	 * Inflates the custom toast layout and shows it centred for the short duration. The toast is
	 * kept in a field so that later actions can cancel it before they open a progress dialog.
	 * Empty text shows nothing.
	 */
	public void showToast(String toastMessage) {
        if (toastMessage.length() == 0) {
            return;
        }

		LayoutInflater layoutInflater = getLayoutInflater();
		View layout = layoutInflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));

		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(toastMessage);

		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
    }

    /**
     * Reads the user, name, colour and starting tab from the intent, builds the tabs, wires up the
     * grid and the buttons, then loads the first page.
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.family);

        // The loader serves the captcha image. The options reset the target view, show the empty
        // image while loading, for an empty URI and on failure, and cache in memory and on disk.
        // RGB_565 uses 2 bytes per pixel instead of 4.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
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
        // These are null when the extra is missing. A null id is replaced by the logged-in user's
        // id only when the screen is hosted inside a parent activity.
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        userColor = intent.getStringExtra("userColor");
        selectTab = intent.getIntExtra("tab", 0);

        if (userColor != null && userColor.length() > 0) {
        	
        }
        TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
        featureTitle.setText("Who has me in their Family");
        if ((userId == null) && getParent() != null) {
        	userId = Server.getUser().id;
        	featureTitle.setText("Who has me in their Family");
        }

        friendsGrid = (GridView) findViewById(R.id.friendsGrid);
        // Column width is 100 dp, or 140 dp on large screens, converted to pixels: 100 dp at
        // density 2.0 gives 200 px.
        int rating_size = 100;
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            rating_size = 140;
        }
        int imageWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, new Float(rating_size), getResources().getDisplayMetrics());
        friendsGrid.setColumnWidth(imageWidth);
        
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		// Tabs are built only once, and every tab uses the same grid view as its content.
		if (mTabHost.getTabWidget().getTabCount() == 0) {
			createTabs();
		}
		// This runs before the listener is attached, so this first switch does not fire
		// onTabChanged. The getFriends call at the end of onCreate loads the first page.
		mTabHost.setCurrentTab(selectTab);
		mTabHost.setOnTabChangedListener(this);
		
		// Positions index friendItems directly, so the adapter must show the items in array order.
		friendsGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selectedUser = friendItems[position];
				selectedUserPosition = position;
				showOptions();
			}
		});
		// Records the latest onScroll values. When scrolling stops with the final cell visible and
		// no fetch running, it asks for the next page.
		friendsGrid.setOnScrollListener(new OnScrollListener() {
			private int currentVisibleItemCount;
			private int currentScrollState;
			private int currentFirstVisibleItem;
			private int totalItemsCount;
			private void isScrollCompleted() {
				// Example: first visible item 18, with 12 visible and 30 in total. 18 + 12 == 30,
				// so the bottom has been reached.
				if (this.currentScrollState == SCROLL_STATE_IDLE
						&& (this.currentFirstVisibleItem + this.currentVisibleItemCount == this.totalItemsCount)
						&& (!isFetching)) {
					// The next page is one past the last page stored in the cache for this tab and
					// user. With no stored page, pgNum keeps its current value.
					if (Server.getDataCache().get(tabIds[mTabHost.getCurrentTab()] + "_" + userId + "_pg") != null) {
						pgNum = ((Integer)Server.getDataCache().get(tabIds[mTabHost.getCurrentTab()] + "_" + userId + "_pg")).intValue() + 1;
					}
					getFriends();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				this.currentFirstVisibleItem = firstVisibleItem;
				this.currentVisibleItemCount = visibleItemCount;
				this.totalItemsCount = totalItemCount;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.currentScrollState = scrollState;
				this.isScrollCompleted();
			}
		});
		
        // Back button, or side menu toggle when hosted inside a parent activity
        ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
        // Standalone, the button shows a back arrow. Inside a parent it shows the reveal icon for
        // the side menu.
        if (getParent() == null) {
        	showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton)); 
        } else {
        	showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal)); 
        }
		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		showMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Inside a parent, this toggles the shared side menu between actions and content.
				// Standalone, it closes the screen.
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
		
		TextView familyBonus = (TextView) findViewById(R.id.familyBonus);
		familyBonus.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
		    	// Opens the family bonus screen. The link is visible only on tab index 1 after a
		    	// tab change.
		    	Intent intent = new Intent(FamilyActivity.this, FamilyBonusActivity.class);
		    	startActivity(intent);
			}
		});
		
		Button closeGame = (Button) findViewById(R.id.closeGame);
		closeGame.setOnTouchListener(new ButtonOnTouch(closeGame));
		closeGame.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// The dismissal is tracked on a background thread so the overlay hides at once.
				// Any tracking failure is ignored.
				new Thread() {
					public void run() {
						try {
						    Server.Requests.track("Game Overlay - Popup dismissed");
						} catch (Exception ex) {
							
						}
				    }
				}.start();
				FrameLayout gamePlayOverlay = (FrameLayout) findViewById(R.id.gamePlayOverlay);
				gamePlayOverlay.setVisibility(View.GONE);
			}
		});
		
		Button captchaCheck = (Button) findViewById(R.id.captchaCheck);
		captchaCheck.setOnTouchListener(new ButtonOnTouch(captchaCheck));
		captchaCheck.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Uses the same 1000 ms guard as the other buttons, so a double tap sends only one
				// validation request.
				validateCaptcha();
			}
		});

        // Starts at page 0, so a cached list for this tab and user is shown without a request.
        getFriends();
    }

   	/**
   	 * Loads the grid for the current tab. At page 0 with a cached array for this tab and user, it
   	 * shows the cache and returns without a request. Otherwise it returns if a fetch is running or
   	 * the end was reached; if neither, it shows a cancellable progress dialog and fetches page
   	 * pgNum on a worker thread.
   	 */
   	public void getFriends() {
    	if ((pgNum == 0) && (Server.getDataCache().get(tabIds[mTabHost.getCurrentTab()] + "_" + userId) != null)) {
    		friendItems = (FriendItem[]) Server.getDataCache().get(tabIds[mTabHost.getCurrentTab()] + "_" + userId);
    		dataCounts = (UserDataCounts) Server.getDataCache().get("dataCounts_" + userId);
    		populateTabs();
    		return;
    	} else if (isFetching) {
    		return;
    	} else if (isEnd) {
    		return;
    	}
		try {
			if (toast != null) {
				toast.cancel();
			}
			// Any failure while showing the dialog is ignored, and the fetch still goes ahead.
			progressDialog = ProgressDialog.show(FamilyActivity.this, "", "Fetching...");
			progressDialog.setCancelable(true);
		} catch (Exception ex) {
		}
		// Set on the main thread before the worker starts, so a second scroll event cannot start a
		// duplicate request.
		isFetching = true;
        new Thread() {
            public void run() {
				try {
					// The results stay in Server's state and are read back below through
					// getFriendItems and getUserDataCounts.
					Server.Requests.getFriends(tabIds[mTabHost.getCurrentTab()], userId, pgNum);
				} catch (Server.Requests.ErrorException ex) {
					isFetching = false;
			        System.out.println(ex.response.html);
			        messageString = ex.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				} catch (Exception ex) {
					FirebaseCrash.report(ex);
					Log.d("BlingException",ex.toString());
					isFetching = false;
					messageString = ex.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				}
				// The first page replaces the list. Later pages are appended, and the old length
				// is kept for the scroll in populateTabs, e.g. 30 old plus 15 new gives 45 with
				// lastGridVal 30.
				if (friendItems == null) {
					friendItems = Server.getFriendItems();
				} else {
					lastGridVal = friendItems.length;
					friendItems = ArrayUtils.addAll(friendItems, Server.getFriendItems());
				}
				dataCounts = Server.getUserDataCounts();
				// The whole accumulated array is cached together with the page number just
				// fetched, which the scroll listener uses to work out the next page.
				Server.setDataCache(tabIds[mTabHost.getCurrentTab()] + "_" + userId, friendItems);
		    	Server.setDataCache(tabIds[mTabHost.getCurrentTab()] + "_" + userId + "_pg", pgNum);
	            Server.setDataCache("dataCounts_" + userId, dataCounts);
	            // The increment comes after caching: the cache holds the page that was fetched and
	            // the field holds the next one.
	            pgNum++;
	    		Message msg;
	    		// An empty page marks the end. Requesting page 3 and getting zero items sets isEnd
	    		// and posts noMore, and later scroll events then return early in getFriends.
	    		if (Server.getFriendItems().length == 0) {
	    			isEnd = true;
	    			msg = handler.obtainMessage(1, noMore);
	    		} else {
					isEnd = false;
					msg = handler.obtainMessage(1, fetched);
	    		}
				handler.sendMessage(msg);
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
					};
				}
            }
        }.start();
    }
    
	/**
	 * Shows an alert with an OK button. On OK, a message that contains "removed" while tab 1 is
	 * current clears the list and reloads it from page 0, which uses the cached array if one is
	 * stored. Empty messages are not shown.
	 */
	public void showDialog(final String message) {
		if (message.length() == 0) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (message.contains("removed") && (mTabHost.getCurrentTab() == 1)) {
					friendItems = null;
					pgNum = 0;
					friendsGrid.setAdapter(null);
					getFriends();
				}
			}
		});
		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch (Exception ex) {
			
		}
	}
	
    /**
     * Restyles every tab title as bold centred text that may wrap, then binds friendItems to the
     * grid: with a new adapter when the grid has none, otherwise by refilling the existing one.
     */
    public void populateTabs() {
        final float scale = getResources().getDisplayMetrics().density;

        int tabCount = mTabHost.getTabWidget().getTabCount();

        // Allow 2 lines in the tabs.
        for (int i=0; i< tabCount; i++) {
            View v = mTabHost.getTabWidget().getChildTabViewAt(i);
            if (v != null) {
                View textView = v.findViewById(android.R.id.title);
                if (textView instanceof TextView) {
                	RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) textView.getLayoutParams());
                								// The top margin is -5 dp scaled by density, e.g.
                								// -10 px at density 2.0. The title's layout params
                								// are cast to RelativeLayout params.
                								params.setMargins(0, (int) (-5 * scale), 0, 0);
	                ((TextView) textView).setLayoutParams(params);
	                ((TextView) textView).setGravity(Gravity.CENTER);
	                ((TextView) textView).setTextSize(TypedValue.COMPLEX_UNIT_SP, new Float(11.0));
	                ((TextView) textView).setSingleLine(false);
	                ((TextView) textView).setTypeface(null, Typeface.BOLD);
	                textView.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                }
            }
        }
	    // Tab changes and reloads set the adapter to null first, so they come here and get a fresh
	    // adapter.
	    if (friendsGrid.getAdapter() == null) {
			friendsAdapter = new FamilyAdapter(FamilyActivity.this, friendItems);
			friendsGrid.setAdapter(friendsAdapter);
	    } else {
            ((FamilyAdapter)friendsGrid.getAdapter()).refill(friendItems);
            // The grid scrolls only after a later page has been appended. The first page is not
            // scrolled.
            if (pgNum > 0) {
                try {
                    friendsGrid.smoothScrollToPosition(lastGridVal+1);
                } catch (Exception ex) {

                }
            }
	    }
    }

	/**
	 * Clears isEnd, the list, the page index and the adapter before getFriends, so the new tab
	 * starts at page 0 and uses its cache if it has one. The bonus link and the in-family label
	 * are shown only on tab index 1.
	 */
	public void onTabChanged(String tabId) {
        isEnd = false;
		friendItems = null;
    	pgNum = 0;
    	friendsGrid.setAdapter(null);
    	getFriends();
    	
    	TextView familyBonus = (TextView) findViewById(R.id.familyBonus);
    	familyBonus.setVisibility(View.GONE);

		TextView inFamily = (TextView) findViewById(R.id.inFamily);
		inFamily.setVisibility(View.GONE);

		if (mTabHost.getCurrentTab() == 1) {
	    	familyBonus.setVisibility(View.VISIBLE);
	    	inFamily.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds one tab per label, each tagged and titled with that label and showing the shared grid.
	 * Each tab view is then shrunk to 0.66 of its height, e.g. 60 px becomes 39 px after
	 * truncation.
	 */
	public void createTabs() {
		for (int i=0;i<tabs.length;i++) {
			TabHost.TabSpec spec;
			spec = mTabHost.newTabSpec(tabs[i])
					.setIndicator(tabs[i])
					.setContent(new TabContentFactory() {
						public View createTabContent(String tag) {
								return friendsGrid;
						}
					});
			mTabHost.addTab(spec);
		}
        int tabCount = mTabHost.getTabWidget().getTabCount();

        // Allow 2 lines in the tabs.
        for (int i=0; i< tabCount; i++) {
            View v = mTabHost.getTabWidget().getChildTabViewAt(i);
            if (v != null) {
            	ViewGroup.LayoutParams params = v.getLayoutParams();
            	// A height that is a layout constant also passes through this product:
            	// WRAP_CONTENT (-2) times 0.66 truncates to -1, the value of MATCH_PARENT.
            	params.height = (int) (params.height * 0.66);
                View textView = v.findViewById(android.R.id.title);
                if (textView instanceof TextView) {
                	((TextView) textView).setGravity(Gravity.CENTER);
                	((TextView) textView).setSingleLine(false);
	                ((TextView) textView).setTextSize(TypedValue.COMPLEX_UNIT_SP, new Float(11.0));
	                ((TextView) textView).setTypeface(null, Typeface.BOLD);
	                textView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
	                textView.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                }
            }
        }
	}
	
    /**
     * Shows a four-item menu for selectedUser. Item indexes 0 to 3 follow the order of the items
     * array.
     */
    public void showOptions() {
		if (toast != null) {
			toast.cancel();
		}
        final String[] items = { "View Profile", "Send a Bling", "Send a Gift",  "View Photos" };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.select_dialog_item1, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	// The profile screen receives the id, name, colour and photo URL as intent extras.
            	if (item == 0) { 
            		Intent intent = new Intent(FamilyActivity.this, UserProfileActivity.class);
            		intent.putExtra("userId", selectedUser.user_id);
            		intent.putExtra("userName", selectedUser.dname);
            		intent.putExtra("userColor", selectedUser.lclass_color);
					intent.putExtra("userImageUrl", selectedUser.photo_url);
            		startActivity(intent);
            	} else if (item == 1) { 
            		final RecipientItem recipientItem = new RecipientItem();
            		recipientItem.user_id = selectedUser.user_id;
            		recipientItem.dname = selectedUser.dname;
            		recipientItem.lclass = selectedUser.lclass;
            		recipientItem.lclass_color = selectedUser.lclass_color;
            		recipientItem.photo_url = selectedUser.photo_url;
    	    		Server.setSelectedRecipient(recipientItem);
            		Intent intent = new Intent(FamilyActivity.this, BlingShopActivity.class);
            		startActivity(intent);
            	} else if (item == 2) {
            		final RecipientItem recipientItem = new RecipientItem();
            		recipientItem.user_id = selectedUser.user_id;
            		recipientItem.dname = selectedUser.dname;
            		recipientItem.lclass = selectedUser.lclass;
					recipientItem.lclass_color = selectedUser.lclass_color;
					recipientItem.photo_url = selectedUser.photo_url;
					Server.setSelectedRecipient(recipientItem);
            		Intent intent = new Intent(FamilyActivity.this, GiftShopActivity.class);
            		startActivity(intent);
	        	} else if (item == 3) {
					Intent intent = new Intent(FamilyActivity.this, AlbumsActivity.class);
					intent.putExtra("userId", selectedUser.user_id);
            		intent.putExtra("userName", selectedUser.dname);
            		intent.putExtra("userColor", selectedUser.lclass_color);
					intent.putExtra("isSelectOnly", false);
            		startActivity(intent);
	        	}
            }
        });
        AlertDialog alert = builder.create();
        try {
        	alert.show();
        } catch (Exception ex) {
        	
        }
    }
    
    /**
     * Asks for confirmation first; only Yes calls removeFromFamily, and No just closes the dialog.
     */
    public void removeFromFamilyCheck(final String userId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
		builder.setMessage("Sure you wanna remove this member from your family ?").setCancelable(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				removeFromFamily(userId);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});
		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch (Exception ex) {
			
		}
	}

    /**
     * Asks for confirmation first; only Yes calls removeFromTopFriends.
     */
    public void removeFromTopFriendsCheck(final String userId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
		builder.setMessage("Sure you wanna remove this member from your top friends list ?").setCancelable(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				removeFromTopFriends(userId);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});
		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch (Exception ex) {
			
		}
	}

    /**
     * Asks for confirmation first; only Unfriend calls unFriendUser.
     */
    public void unfriendUserCheck(final String userId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
		builder.setMessage("Sure you wanna unfriend this member?").setCancelable(true);
		builder.setPositiveButton("Unfriend", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				unFriendUser(userId);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});
		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch (Exception ex) {
			
		}
	}

	/**
	 * Shows a progress dialog only while the activity is not finishing, then calls the server on a
	 * worker thread and posts userUnFriended or the error text to the handler. The handler removes
	 * the entry at selectedUserPosition, so that position must still point at this member.
	 */
	public void unFriendUser(final String userId) {
		if (!this.isFinishing()) {
			if (toast != null) {
				toast.cancel();
			}
			progressDialog = ProgressDialog.show(this, "", "Unfriending...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				Message msg;
				try {
					Server.Requests.unFriendUser(userId);
				} catch (Server.Requests.ErrorException ex) {
					System.out.println(ex.response.html);
					messageString = ex.response.html;
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					// The dialog is dismissed only if it is showing. An IllegalArgumentException
					// from a window that is no longer attached is ignored.
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				} catch (Exception ex) {
					FirebaseCrash.report(ex);
					Log.d("MembersException",ex.toString());
					messageString = ex.toString();
					messageString = getString(R.string.something_wrong);
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				}
				msg = handler.obtainMessage(1, userUnFriended);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
					};
				}
	    	}
		}.start();
	}

    /**
     * Posts addedToFamily on success. Here the progress dialog is shown without the isFinishing
     * check and is not made cancellable.
     */
    public void addToFamily(final String userId) {
		progressDialog = ProgressDialog.show(this, "", "Adding to Family...");
		new Thread() {
			public void run() {
				Message msg;
				try {
					Server.Requests.addToFamily(userId);
				} catch (Server.Requests.ErrorException ex) {
					System.out.println(ex.response.html);
					messageString = ex.response.html;
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				} catch (Exception ex) {
					FirebaseCrash.report(ex);
					messageString = ex.toString();
					messageString = getString(R.string.something_wrong);
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				}
				msg = handler.obtainMessage(1, addedToFamily);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
					};
				}
	    	}
		}.start();
	}
    
    /**
     * Posts removedFromFamily on success. The handler treats this as a flag change on tabs 0 and 4
     * and as a removal from the list on tab 1.
     */
    public void removeFromFamily(final String userId) {
		progressDialog = ProgressDialog.show(this, "", "Removing from Family...");
		new Thread() {
			public void run() {
				Message msg;
				try {
					Server.Requests.removeFromFamily(userId);
				} catch (Server.Requests.ErrorException ex) {
					System.out.println(ex.response.html);
					messageString = ex.response.html;
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				} catch (Exception ex) {
					FirebaseCrash.report(ex);
					messageString = ex.toString();
					messageString = getString(R.string.something_wrong);
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				}
				msg = handler.obtainMessage(1, removedFromFamily);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
					};
				}
	    	}
		}.start();
	}
    /**
     * Posts addedToTopFriends on success. The handler then checks Server.isTopFriend() before it
     * changes anything.
     */
    public void addToTopFriends(final String userId) {
		if (!this.isFinishing()) {
			if (toast != null) {
				toast.cancel();
			}
			progressDialog = ProgressDialog.show(this, "", "Adding to Top Friends...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				Message msg;
				try {
					Server.Requests.addToTopFriends(userId);
				} catch (Server.Requests.ErrorException ex) {
					System.out.println(ex.response.html);
					messageString = ex.response.html;
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				} catch (Exception ex) {
					FirebaseCrash.report(ex);
					messageString = ex.toString();
					messageString = getString(R.string.something_wrong);
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				}
				msg = handler.obtainMessage(1, addedToTopFriends);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
					};
				}
	    	}
		}.start();
	}
    
    /**
     * Posts removedFromTopFriends on success. The handler acts only when Server.isTopFriend() is
     * then false.
     */
    public void removeFromTopFriends(final String userId) {
		if (!this.isFinishing()) {
			if (toast != null) {
				toast.cancel();
			}
			progressDialog = ProgressDialog.show(this, "", "Removing from Top Friends...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				Message msg;
				try {
					Server.Requests.removeFromTopFriends(userId);
				} catch (Server.Requests.ErrorException ex) {
					System.out.println(ex.response.html);
					messageString = ex.response.html;
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				} catch (Exception ex) {
					FirebaseCrash.report(ex);
					messageString = ex.toString();
					messageString = getString(R.string.something_wrong);
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				}
				msg = handler.obtainMessage(1, removedFromTopFriends);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
					};
				}
	    	}
		}.start();
	}

	/**
	 * Current tab index, counted from 0.
	 */
	public int getSelectedTab() {
		return mTabHost.getCurrentTab();
	}

	/**
	 * Rates the member at imagePosition with the highest score allowed: 10, or 11 when the user's
	 * elevens total is above zero. Any failure while reading that total keeps 10.
	 */
	public void rateUser(final int imagePosition, final ImageButton rateUserGridBtn) {
		if (toast != null) {
			toast.cancel();
		}
		progressDialog = ProgressDialog.show(this, "", "Rating...");
		int highestDeg = 10;
		try {
			if (Server.getUser().elevens().total > 0) {
				highestDeg = 11;
			}
		} catch (Exception ex) {
			
		}
		final int rating = highestDeg;
		new Thread() {
			public void run() {
				Message msg;
				// The entry is read on the worker when it runs, so the position must still be
				// valid for the array at that time.
				final FriendItem tmpFriendItem = friendItems[imagePosition];
				Log.i("Button Tag","Before Rating "+imagePosition+" "+rating+" "+tmpFriendItem.user_id);
				try {
					Server.Requests.rateUser(tmpFriendItem.user_id, ""+rating);
				} catch (Server.Requests.ErrorException ex) {
					System.out.println(ex.response.html);
					messageString = ex.response.html;
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				} catch (Exception ex) {
					FirebaseCrash.report(ex);
					Log.d("MembersException",ex.toString());
					messageString = ex.toString();
					messageString = getString(R.string.something_wrong);
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				}
                // The button and position are stored only on success, just before userRated is
                // posted, so the handler updates the right cell.
                rateUserBtn = rateUserGridBtn;
                selectedMemberPosition = imagePosition;
				msg = handler.obtainMessage(1, userRated);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
					};
				}
	    	}
		}.start();
	}

    /**
     * Same as a grid tap, for callers that already have a position, such as an adapter.
     */
    public void showFriendOptions(int position) {
		selectedUser = friendItems[position];
		selectedUserPosition = position;
		showOptions();
	}
    
    /**
     * Likes the member at imagePosition on a worker thread. The user id is read from friendItems
     * when the request starts. On success it stores the position and button, then posts userLiked.
     */
    public void likeUser(final int imagePosition, final ImageButton likeUserGridBtn) {
    	if (!this.isFinishing()) {
			if (toast != null) {
				toast.cancel();
			}
			progressDialog = ProgressDialog.show(this, "", "Liking...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				Message msg;
				Log.i("Button Tag","Before Liking "+imagePosition);
				try {
					Server.Requests.likeUser(friendItems[imagePosition].user_id);
				} catch (Server.Requests.ErrorException ex) {
					System.out.println(ex.response.html);
					messageString = ex.response.html;
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				} catch (Exception ex) {
					FirebaseCrash.report(ex);
					Log.d("MembersException",ex.toString());
					messageString = ex.toString();
					messageString = getString(R.string.something_wrong);
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				}
                selectedMemberPosition = imagePosition;
                likeUserBtn = likeUserGridBtn;
				msg = handler.obtainMessage(1, userLiked);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
					};
				}
	    	}
		}.start();
    }
    
    /**
     * Sends the typed text to the server with the token, which checks it. An empty field is
     * cleared and the keyboard shown again.
     */
    public void validateCaptcha() {
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((EditText) FamilyActivity.this.findViewById(R.id.captchaTxt)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		final String enteredText = ((EditText) FamilyActivity.this.findViewById(R.id.captchaTxt)).getText().toString();
		// Only text that is not empty goes to the server, through the overload below.
		if (enteredText.length() > 0) {
			validateCaptcha(enteredText);
		} else {
			((EditText) FamilyActivity.this.findViewById(R.id.captchaTxt)).setText("");
			((EditText) FamilyActivity.this.findViewById(R.id.captchaTxt)).requestFocus();
			imm.showSoftInput(((EditText) FamilyActivity.this.findViewById(R.id.captchaTxt)), InputMethodManager.SHOW_IMPLICIT);
		}
    }
    
    /**
     * Sends the text with the token of the last captcha Server holds. On success the handler
     * receives captchaValidated and decides whether another captcha follows.
     */
    public void validateCaptcha(final String enteredText) {
    	if (!this.isFinishing()) {
			if (toast != null) {
				toast.cancel();
			}
			progressDialog = ProgressDialog.show(this, "", "Validating...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				Message msg;
				try {
					Server.Requests.validateCaptcha(enteredText, Server.getCaptcha().captchatoken);
				} catch (Server.Requests.ErrorException ex) {
					System.out.println(ex.response.html);
					messageString = ex.response.html;
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				} catch (Exception ex) {
					FirebaseCrash.report(ex);
					Log.d("MembersException",ex.toString());
					messageString = ex.toString();
					messageString = getString(R.string.something_wrong);
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {
						};
					}
					return;
				}
				msg = handler.obtainMessage(1, captchaValidated);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
					};
				}
	    	}
		}.start();
    }

	/**
	 * Display options built in onCreate and used for the captcha image.
	 */
	DisplayImageOptions options;
	
	/**
	 * Puts the shared overlay into captcha mode: it shows the captcha layout and background, hides
	 * the game and easter-egg views, loads the captcha image, and focuses the emptied text field
	 * with the keyboard.
	 */
	public void showAppCaptcha() {
    	FrameLayout gamePlayOverlay = (FrameLayout) findViewById(R.id.gamePlayOverlay);
		gamePlayOverlay.setVisibility(View.VISIBLE);
    	LinearLayout captchaLayout = (LinearLayout) findViewById(R.id.captchaLayout);
		captchaLayout.setVisibility(View.VISIBLE);
		ImageView captchaBg = ((ImageView)FamilyActivity.this.findViewById(R.id.captchaBg));
		captchaBg.setVisibility(View.VISIBLE);
    	ImageView gameImg = (ImageView) findViewById(R.id.gameImg);
		gameImg.setVisibility(View.GONE);
    	TextView gameTitle = (TextView) findViewById(R.id.gameTitle);
		gameTitle.setVisibility(View.GONE);
    	TextView gameText = (TextView) findViewById(R.id.gameText);
		gameText.setVisibility(View.GONE);
    	TextView captchaAlcohol = (TextView) findViewById(R.id.captchaAlcohol);
		captchaAlcohol.setVisibility(View.GONE);
    	TextView captchaResult = (TextView) findViewById(R.id.captchaResult);
		captchaResult.setVisibility(View.GONE);
		((ImageView)FamilyActivity.this.findViewById(R.id.lgGameImg)).setVisibility(View.GONE);

		((ImageView)FamilyActivity.this.findViewById(R.id.captchaBg)).setImageDrawable(getResources().getDrawable(R.drawable.captcha_bg));
		String captchaImgUrl = Server.getCaptcha().captchaimg;
		// Relative image paths get the fixed host prefix. Full http or https URLs are used as they
		// are.
		if (!captchaImgUrl.startsWith("http")) {
			captchaImgUrl = "https://social.example" + captchaImgUrl;
		}
		// The loader is normally set up in onCreate; it is initialised again here only if the
		// field is null.
		if (imageLoader == null) {
			imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		imageLoader.displayImage(captchaImgUrl, ((ImageView)FamilyActivity.this.findViewById(R.id.captchaImg)), options,
				new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// On an out-of-memory failure both the memory and disk caches are cleared. Other
				// failure types only show the failure image set in options.
				switch (failReason.getType()) {
					case OUT_OF_MEMORY:
						imageLoader.clearMemoryCache();
						imageLoader.clearDiscCache();
						break;
				}
			}
		});
		((EditText) FamilyActivity.this.findViewById(R.id.captchaTxt)).setText("");
		((EditText) FamilyActivity.this.findViewById(R.id.captchaTxt)).requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(((EditText) FamilyActivity.this.findViewById(R.id.captchaTxt)), InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Puts the overlay into easter-egg mode with its title and text, loads at most one foreground
	 * image and an optional background, then hides the overlay once the display time has passed.
	 */
	public void showEasterEgg() {
    	FrameLayout gamePlayOverlay = (FrameLayout) findViewById(R.id.gamePlayOverlay);
		gamePlayOverlay.setVisibility(View.VISIBLE);
    	TextView gameTitle = (TextView) findViewById(R.id.gameTitle);
		gameTitle.setVisibility(View.VISIBLE);
		gameTitle.setText(Server.getEasterEgg().title);
    	TextView gameText = (TextView) findViewById(R.id.gameText);
		gameText.setVisibility(View.VISIBLE);
		gameText.setText(Server.getEasterEgg().desc);
    	ImageView gameImg = (ImageView) findViewById(R.id.gameImg);
		gameImg.setVisibility(View.GONE);
    	ImageView lgGameImg = ((ImageView)FamilyActivity.this.findViewById(R.id.lgGameImg));
		lgGameImg.setVisibility(View.GONE);
    	TextView captchaAlcohol = (TextView) findViewById(R.id.captchaAlcohol);
		captchaAlcohol.setVisibility(View.GONE);
    	TextView captchaResult = (TextView) findViewById(R.id.captchaResult);
		captchaResult.setVisibility(View.GONE);
		LinearLayout captchaLayout = (LinearLayout) findViewById(R.id.captchaLayout);
		captchaLayout.setVisibility(View.GONE);
		((ImageView)FamilyActivity.this.findViewById(R.id.captchaBg)).setVisibility(View.GONE);

		String easterEggImgUrl = Server.getEasterEgg().img;
		String lgEasterEggImgUrl = Server.getEasterEgg().lg_img;
		String bgEasterEggImgUrl = Server.getEasterEgg().bg_img;
		String eggDelay = Server.getEasterEgg().display_time;
		// display_time is in seconds, so "5" gives 5000 ms. A value that cannot be parsed keeps
		// the 3000 ms default.
		int displayTime = 3000;
		try {
        	displayTime = Integer.parseInt(eggDelay) * 1000;
		} catch (Exception e) {
			
		}
		// The small image takes priority over the large one. Relative paths get the host prefix.
		if (easterEggImgUrl.length() > 0) {
			if (!easterEggImgUrl.startsWith("http")) {
				easterEggImgUrl = "https://social.example" + easterEggImgUrl;
			}
			((ImageView)FamilyActivity.this.findViewById(R.id.gameImg)).setVisibility(View.VISIBLE);
			try {
				Glide.with(this).load(easterEggImgUrl).into(((ImageView)FamilyActivity.this.findViewById(R.id.gameImg)));
			} catch (Exception e) {
					
		    }
		} else if (lgEasterEggImgUrl.length() > 0) {
			if (!lgEasterEggImgUrl.startsWith("http")) {
				lgEasterEggImgUrl = "https://social.example" + lgEasterEggImgUrl;
			}
			((ImageView)FamilyActivity.this.findViewById(R.id.lgGameImg)).setVisibility(View.VISIBLE);
			try {
				Glide.with(this).load(lgEasterEggImgUrl).into(((ImageView)FamilyActivity.this.findViewById(R.id.lgGameImg)));
			} catch (Exception e) {
				
			}
		}
		// The background image goes into the captcha background view, which is shown only when a
		// background URL is given.
		if (bgEasterEggImgUrl.length() > 0) {
			if (!bgEasterEggImgUrl.startsWith("http")) {
				bgEasterEggImgUrl = "https://social.example" + bgEasterEggImgUrl;
			}
			((ImageView)FamilyActivity.this.findViewById(R.id.captchaBg)).setVisibility(View.VISIBLE);
			try {
				Glide.with(this).load(bgEasterEggImgUrl).into(((ImageView)FamilyActivity.this.findViewById(R.id.captchaBg)));
			} catch (Exception e) {
					
		    }
		}
		// A local Handler on the main looper, separate from the field. The hide runs after
		// displayTime even if the close button already hid the overlay, and in that case it has no
		// visible effect.
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				FrameLayout gamePlayOverlay = (FrameLayout) findViewById(R.id.gamePlayOverlay);
				gamePlayOverlay.setVisibility(View.GONE);
			}
		};
		handler.postDelayed(r, displayTime);
	}
    
	/**
	 * The lifecycle overrides here only log and then call through to the base class.
	 */
	@Override 
	protected void onStart() { 
		Log.i("FriendsActivity", "FriendsActivity onStart");
		super.onStart();  
	}

    @Override 
    protected void onStop() { 
    	Log.i("FriendsActivity", "FriendsActivity onStop");
		super.onStop(); 
    } 

    @Override
	protected void onPause() {
    	Log.i("FriendsActivity", "FriendsActivity onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
    	Log.i("FriendsActivity", "FriendsActivity onResume");
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}

	public void onWindowsFocusChanged(boolean hasFocus) {
		Log.i("FriendsActivity", "FriendsActivity onBackPressed "+hasFocus);
	}
	
    /**
     * Inside a parent, the first back press opens the side menu, and a back press while it is open
     * closes the screen. Standalone, back closes the screen.
     */
    public void onBackPressed() {
    	Log.i("FriendsActivity", "FriendsActivity onBackPressed");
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared main menu into the options menu.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Any menu item returns to MainActivity with CLEAR_TOP, which finishes the activities above an
     * existing MainActivity in the task.
     */
    @Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
    	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true keeps the menu shown every time without changing its items.
		return true;
	}

}
