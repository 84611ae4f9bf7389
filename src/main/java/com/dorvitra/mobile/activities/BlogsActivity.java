/*
 * Shows a tabbed list of blog entries for one user, by default the signed-in user, and lets the
 * viewer open an entry, like or rate its author, switch to VIP like-back lists, or answer a server
 * captcha in an overlay. Each tab change clears the single shared ListView and starts a background
 * fetch through Server.Requests; that thread reports back by posting a plain string to the
 * main-thread handler, which either refills the list or shows the text as a toast. The fetch
 * thread writes alertItems and filteredItems, and the item, like and rate actions read
 * filteredItems by list position, so those positions must match the array last shown. onCreate
 * builds the tabs, selects the starting tab before it registers the tab listener, and then calls
 * getAlerts itself for the first fetch.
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
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.captcha.Captcha;
import com.dorvitra.mobile.captcha.TextCaptcha;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.BlogsItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * The activity is its own tab-change listener, so every tab switch goes through onTabChanged.
 */
public class BlogsActivity extends Activity implements TabHost.OnTabChangeListener {

	public ListView listView;
	public GridView blingGrid;
	public ArrayList<LazyAdapter> adapters;
	public ArrayList<BlingAdapter> blingAdapters;
	public BlogsAdapter adapter;
	public BlingAdapter blingAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Latest fetched entries, written on the fetch thread; null means nothing has been loaded
	 * since the list was last cleared.
	 */
	private BlogsItem[] alertItems;
	/**
	 * Array that list positions index into for opening, liking and rating; getAlerts sets it to
	 * the same array as alertItems.
	 */
	private BlogsItem[] filteredItems;
	private Dialog mDialog;
	private TabHost mTabHost;
	public int selectedTab;
	/**
	 * Written by likeUser and rateUser after a successful request; nothing in this file reads it
	 * back.
	 */
	int selectedMemberPosition;
	String selectedItemId;
	String selectedItemName;
	Toast toast;
	/**
	 * Last reply or error text from a worker thread; onPrepareDialog also shows it for dialog id
	 * 20.
	 */
	private String messageString = "";
    final String alertsFetched = "Alerts Fetched";
    final String likeBacksFetched = "Likebacks Fetched";
    final String blingSent = "Bling Sent";
	/**
	 * tabs, tabIds and fetchMessage are parallel arrays indexed by tab position. For example, tab
	 * 2 sends the id "family" and shows "Fetching Family's Blogs...".
	 */
	String[] tabs = {"Recent Blogs","Top Blogs","Family's Blogs","Own Blogs"};
	String[] tabIds = {"recent","top","family","own"};
	String[] fetchMessage = {"Recent Blogs","Top Blogs","Family's Blogs","Own Blogs"};
    final String userLiked = "User Liked";
    final String userRated = "User Rated";
    final String captchaValidated = "Captcha Validated";
    
    ImageButton likeUserBtn;
	ImageButton rateUserBtn;
    int memberRating;
    /**
     * isVip is true while a VIP like-back list is on screen, and onTabChanged reads it to skip its
     * normal fetch.
     */
    private AlertFilterItem[] filters;
    final String noMore = "No more";
	private boolean isVip;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * The menu, close and captcha-check buttons share this one timestamp. A tap on any of them
	 * within 1000 ms of an accepted tap on another is ignored: a menu tap at 5000 ms followed by a
	 * close tap at 5600 ms drops the second one.
	 */
	private long mLastClickTime = 0;
	private String selectedType = "";
	private String userId = "", userName = "", userColor="";

	/**
	 * The Handler is created with the activity on the main thread, so the worker threads can post
	 * their string results here to touch views safely. Only msg.obj is read; the what value of 1
	 * is not checked.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = (String) msg.obj;
			// Both fetch paths end in populateTabs, which fills the list from alertItems.
			if (message.equals(alertsFetched) || message.equals(likeBacksFetched)) {
				populateTabs();
			} else if (!message.equals(userLiked) && !message.equals(userRated)) {
				// Success messages from liking and rating are not handled in this chain, so only
				// other reply text reaches the captcha and toast branches below.
				if (message.equals(captchaValidated)) {
					// After a successful check the server can ask for another captcha; otherwise
					// the result texts stay on screen for 1.5 s before the overlay closes.
					if (Server.showCaptcha()) {
						showAppCaptcha();
					} else {
						((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.GONE);
						((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.captchaResult)).setVisibility(View.VISIBLE);

						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
							}
						}, 1500);
					}
				} else if (message.length() > 0) {
					// A reply containing "liked" anywhere switches the like button to its liked
					// image. indexOf returns -1 when absent and 0 at the very start, so any match
					// at position 0 or later counts.
					if (message.indexOf("liked") >= 0 && likeUserBtn != null) {
						likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
					}
					if (message.indexOf("already done that") >= 0 && rateUserBtn != null) {
						rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
					}
					// Any other non-empty text is a server reply or error text, and it is shown as
					// a toast. An empty string is dropped.
					showToast(message, Toast.LENGTH_SHORT);
				}
			}
		}
	};

	/**
	 * Intent extras "userId", "userName", "userColor" and "tab" pick whose blogs are shown and
	 * which tab opens first; the tab value defaults to 0.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.blogs);

		// The image loader used for captcha images is set up here; showAppCaptcha sets it up again
		// if the field is still null.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// The captcha image shows the empty placeholder while loading, for an empty URI and on
		// failure. It is cached in memory and on disk and decoded as RGB_565.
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
		userId = intent.getStringExtra("userId");
		userName = intent.getStringExtra("userName");
		userColor = intent.getStringExtra("userColor");
		selectedTab = intent.getIntExtra("tab", 0);
		isVip = false;
		((TextView) findViewById(R.id.featureTitle)).setText("Blogs");
		// With a name the title becomes a coloured HTML prefix, with white used when no colour is
		// given. For example, name N with colour "FF0000" produces "<font color='#FF0000'>N's
		// </font>Blogs".
		if(userName != null && userName.length() > 0) {
			String color = userColor;
			if(color == null || color.length() == 0) {
				color = "FFFFFF";
			}
			((TextView) findViewById(R.id.featureTitle)).setText(Html.fromHtml("<font color='#"+color+"'>"+userName+"'s </font>Blogs"));

		} else {
			((TextView) findViewById(R.id.featureTitle)).setText("Blogs");
		}
		// When no user id is given, the signed-in user's id is used, so the fetch always sends an
		// id.
		if(userId == null || userId.length() == 0) {
			userId = Server.getUser().id;
		}
		ImageButton menu = (ImageButton) findViewById(R.id.showMenu);
		// Without a parent activity the screen runs on its own and the button shows a back arrow
		// that finishes it. Inside a parent the button shows the reveal icon and toggles
		// MainActivity's side panel.
		if(getParent() == null) {
			menu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		} else {
			menu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		}
		
		menu.setOnTouchListener(new ButtonOnTouchHighlighter(menu));

		menu.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// mis-clicking prevention, using threshold of 1000 ms
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				if(getParent() != null) {

					if(MainActivity.viewActionsContentView.isActionsShown()) {
						MainActivity.viewActionsContentView.showContent();
					} else {
						MainActivity.viewActionsContentView.showActions();
					}
				} else {
					finish();
				}
			}
		});

		Button close = (Button) findViewById(R.id.closeGame);
		close.setOnTouchListener(new ButtonOnTouch(close));

		close.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// mis-clicking prevention, using threshold of 1000 ms
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
			}
		});

		listView = (ListView) findViewById(android.R.id.list);
		// Blocking focus on row children lets taps on a row reach the list's item click listener
		// even when the row holds buttons.
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {

				Intent intent = new Intent(BlogsActivity.this, BlogDetailActivity.class);
				// The extras come from filteredItems at the tapped position and give
				// BlogDetailActivity the author and the blog's id, date, views and rating count.
				intent.putExtra("userId", filteredItems[position].user_id);
				intent.putExtra("userName", filteredItems[position].dname);
				intent.putExtra("userColor", filteredItems[position].lclass_color);
				intent.putExtra("blogid", filteredItems[position].id);
				intent.putExtra("blogPosted", filteredItems[position].create_date);
				intent.putExtra("blogViews", filteredItems[position].views);
				intent.putExtra("blogRatings", filteredItems[position].rating_count);
				startActivity(intent);
			}

		});

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found through findViewById needs setup() before any tab can be added.
		mTabHost.setup();

		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		// Tabs are only built when none exist, so the four tabs are not added twice.
		if(mTabHost.getTabWidget().getTabCount() == 0) {
			createTabs();
		}
		// The starting tab is selected before the listener is registered, so this does not fire
		// onTabChanged; the getAlerts call at the end of onCreate does the first fetch instead.
		mTabHost.setCurrentTab(selectedTab);
		mTabHost.setOnTabChangedListener(this);

		Button checkTkt = (Button) findViewById(R.id.captchaCheck);
		checkTkt.setOnTouchListener(new ButtonOnTouch(checkTkt));

		checkTkt.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// mis-clicking prevention, using threshold of 1000 ms
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				validateCaptcha();
			}
		});
		
		((EditText) findViewById(R.id.captchaTxt)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing Done on the keyboard checks the captcha like the check button does, but
				// it skips the shared click delay.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					validateCaptcha();
					return true;
				}
				return false;
			}
		});

		// The first fetch uses the tab chosen from the "tab" extra.
		getAlerts();

	}

	/**
	 * Builds the four tabs and gives each one the same ListView as its content, so switching tabs
	 * never swaps views. Instead onTabChanged clears and refills that one list.
	 */
	public void createTabs() {


		listView = (ListView)findViewById(android.R.id.list);
		// The first adapter shows whatever blog items Server already holds, until a fetch replaces
		// them.
		adapter = new BlogsAdapter(this, Server.getBlogItems());
		listView.setAdapter(adapter);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);

		for (int x=0; x < tabs.length; x++) {

			TabHost.TabSpec tab1 = mTabHost.newTabSpec(tabs[x])
					.setIndicator(tabs[x])
					.setContent(new TabHost.TabContentFactory() {

						public View createTabContent(String tag) {
							return listView;
						}
					});
			mTabHost.addTab(tab1);
		}

		final int tabCount = mTabHost.getTabWidget().getTabCount();
		for (int i = 0; i < tabCount; i++) {

			final View vwTabWidget = mTabHost.getTabWidget().getChildTabViewAt(i);
			if(vwTabWidget != null) {
				final ViewGroup.LayoutParams lp = vwTabWidget.getLayoutParams();
				// Each tab indicator is shrunk to 66% of its height, with the fraction dropped: 96
				// px becomes (int) 63.36 = 63 px. Titles are bold, centred and allowed to wrap.
				lp.height = (int) (lp.height * 0.66d);

				final View vwTextView = vwTabWidget.findViewById(android.R.id.title);
				if(vwTextView instanceof TextView) {
					final TextView tv = (TextView)vwTextView;
					tv.setGravity(Gravity.CENTER);
					tv.setSingleLine(false);
					tv.setTypeface(null, Typeface.BOLD);
					vwTextView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					vwTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
			}
		}

	}

	/**
	 * Opens a list dialog of like and like-back views. The first entry returns to the normal blog
	 * list, and the others need VIP status and load a like-back list on tab 0.
	 */
	public void showVipOnlyOptions() {
		final String[] items = new String[] {"Who Liked Me", "Who Liked Me Back Today", "Who HASN'T Liked Me Back Today", "Who I'VE Liked Back Today", "Who I HAVEN'T Liked Back Today"};
		// itemVal runs parallel to items and holds the type string sent to getLikeBacks. For
		// example, entry 2 sends "nolikebacks".
		final String[] itemVal = new String[] {"", "likebacks", "nolikebacks", "ivelikedback", "ivenotlikedback"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.select_dialog_item1, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Likes & Like Backs");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				selectedType = items[item];
				if(item > 0) {
					// VIP status is the user's vic field being exactly "1"; anyone else gets the
					// upgrade prompt.
					if(Server.getUser().vic.equals("1")) {
						// isVip is set before switching to tab 0, so onTabChanged does not start a
						// normal fetch over the like-back request made next.
						isVip = true;
						mTabHost.setCurrentTab(0);
						((TextView) findViewById(R.id.featureTitle)).setText(Html.fromHtml("Blogs<br><font color=yellow>"+items[item]+"</font>"));
						getLikeBacks(itemVal[item]);
					} else {
						showVIPNeeded();
					}
				} else {
					// setCurrentTab(0) fires no change while tab 0 is already showing, so that
					// case clears and fetches here directly. From any other tab, the switch itself
					// makes onTabChanged fetch.
					if(mTabHost.getCurrentTab() == 0) {
						isVip = false;
						alertItems = null;
						listView.setAdapter(null);
						((TextView) findViewById(R.id.featureTitle)).setText(Html.fromHtml("My Likes, Rates & Profile Viewers"));
						getAlerts();
					} else {
						isVip = false;
						mTabHost.setCurrentTab(0);
					}
					dialog.cancel();
				}

			}
		});
		AlertDialog alert = builder.create();
		// Any exception from show() is swallowed, so the dialog just does not appear.
		try {
			alert.show();
		} catch(Exception e) {

		}
	}

	/**
	 * Starts the fetch for the current tab on a new thread behind a progress dialog. The thread
	 * ends by posting alertsFetched, or the error text, to the handler.
	 */
	public void getAlerts() {
		if (toast!= null)
			toast.cancel();

		// The label comes from the current tab's position in fetchMessage.
		progressDialog = ProgressDialog.show(this,"" , "Fetching " + fetchMessage[mTabHost.getCurrentTab()] + "...");
		

		new Thread() {
			public void run() {

				try {
					// The request sends the current tab's id and the viewed user's id. The results
					// are read back from Server afterwards, so the read must come after this call
					// returns.
					Server.Requests.getBlogs(tabIds[mTabHost.getCurrentTab()],userId);
				} catch (Server.Requests.ErrorException e) {
					// A server-side error carries response text, which is sent to the handler and
					// shown as a toast.
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message emailVeryMsg = handler.obtainMessage(1, messageString);
					handler.sendMessage(emailVeryMsg);

					// dismiss() can throw IllegalArgumentException once the dialog's window is no
					// longer attached, and that case is ignored.
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException ex) {} 

					return; 
				} catch (Exception ex) {
					FirebaseCrash.report(ex);
					Log.d("BlingException", ex.toString());
					messageString = ex.toString();
					messageString = getString(R.string.something_wrong);
					Message emailVeryMsg = handler.obtainMessage(1, messageString);
					handler.sendMessage(emailVeryMsg);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {} 
					return; 
				}
				// The list shows exactly the array Server holds; filteredItems is the same
				// reference, not a copy.
				alertItems = Server.getBlogItems();
				
				filteredItems = alertItems;
				
				Message filterMessage = handler.obtainMessage(1, alertsFetched);
				handler.sendMessage(filterMessage);

				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException e) {} 
			}
		}.start();
	}

	/**
	 * Runs the same background pattern as getAlerts for one like-back type and posts
	 * likeBacksFetched when it is done.
	 */
	public void getLikeBacks(final String type) {
		if (toast!= null)
			toast.cancel();

		progressDialog = ProgressDialog.show(this,"" , "Fetching...");

		new Thread() {
			public void run() {

				try {
					Server.Requests.getLikeBacks(type);

				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message emailVeryMsg = handler.obtainMessage(1, messageString);
					handler.sendMessage(emailVeryMsg);

					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException ex) {} 

					return; 
				} catch (Exception ex) {
					FirebaseCrash.report(ex);
					Log.d("BlingException", ex.toString());
					messageString = ex.toString();
					messageString = getString(R.string.something_wrong);
					Message emailVeryMsg = handler.obtainMessage(1, messageString);
					handler.sendMessage(emailVeryMsg);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {} 
					return; 
				}
				Message filterMessage = handler.obtainMessage(1, likeBacksFetched);
				handler.sendMessage(filterMessage);

				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException e) {} 
			}
		}.start();

	}

	/**
	 * Shows a themed message dialog with a single OK button; an empty message shows nothing.
	 */
	public void showDialog(String strMessage) {

		if(strMessage.length() == 0) {
			return;
		}
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
		alertDialog.setTitle("");
		alertDialog.setMessage(strMessage);
		alertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			} });


		AlertDialog alert = alertDialog.create();

		try {
			alert.show();
		} catch(Exception e) {

		}
	}
	/**
	 * The upgrade button stores the signed-in user as the selected recipient before it opens
	 * VIPActivity titled "Gift VIP", so the VIP purchase is aimed at this user.
	 */
	public void showVIPNeeded() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
		alertDialog.setTitle("You need to be a VIP to access this feature!");
		alertDialog.setMessage("");
		alertDialog.setPositiveButton("Upgrade to VIP", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				RecipientItem recipient = new RecipientItem();
				recipient.user_id = Server.getUser().id;
				recipient.dname = Server.getUser().nickname;
				recipient.lclass_color = Server.getUser().lclass_color;
				recipient.photo_url = Server.getUser().profile_image;
				Server.setSelectedRecipient(recipient);
				Intent intent = new Intent(BlogsActivity.this, VIPActivity.class);
				intent.putExtra("title","Gift VIP");
				startActivity(intent);
			} });
		alertDialog.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			} });

		AlertDialog alert = alertDialog.create();

		try {
			alert.show();
		} catch(Exception e) {

		}
	}
	/**
	 * Builds a centred toast from a custom layout and keeps it in the toast field, so each new
	 * request can cancel the toast still showing. An empty message is ignored.
	 */
	public void showToast(String strMessage, int duration) {

		if(strMessage.length() == 0) {
			return;
		}

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom,(ViewGroup) findViewById(R.id.toast_custom));

		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(strMessage);

		toast = new Toast(getBaseContext());

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(duration);
		toast.show();

	}

	/**
	 * Runs on the main thread once a fetch finishes.
	 */
	public void populateTabs() {

		// Tab changes set the adapter to null, so a fresh adapter is made then; otherwise the
		// existing adapter is refilled in place.
		if (listView.getAdapter() == null) {
			adapter = new BlogsAdapter(this, alertItems);
			listView.setAdapter(adapter);
		} else
		((BlogsAdapter) listView.getAdapter()).refill(alertItems);
		

		// An empty result shows "No Blogs Found", while a null array shows nothing.
		if (alertItems != null && alertItems.length == 0)
			showToast("No Blogs Found", Toast.LENGTH_SHORT);
	}


	/**
	 * Every tab shares one ListView, so changing tabs clears it and fetches again. This is skipped
	 * only for the change to tab 0 while a VIP like-back view is active, so that setCurrentTab(0)
	 * inside the VIP option does not start a normal fetch over the like-back results.
	 */
	public void onTabChanged(String tabId) {
		// Leaving tab 0 ends VIP mode. For example, when isVip is true and the user taps tab 1,
		// the flag is cleared and tab 1 fetches as normal.
		if(isVip && mTabHost.getCurrentTab() != 0) {
			isVip = false;
		}
		if(!isVip) {
			alertItems = null;
			listView.setAdapter(null);
			((TextView) findViewById(R.id.featureTitle)).setText(Html.fromHtml("Blogs"));
			getAlerts();
		}
	}

	/**
	 * Likes the author of the entry at imagePosition in filteredItems on a background thread. The
	 * button is kept so the handler can switch its image.
	 */
	public void likeUser(final int imagePosition, ImageButton button) {
		// No progress dialog is shown once the activity is finishing, so the null checks before
		// the later dismiss calls allow for that case.
		if(!isFinishing()) {
			if (toast!= null)
				toast.cancel();

			progressDialog = ProgressDialog.show(BlogsActivity.this,"" , "Liking...");
			progressDialog.setCancelable(true);
		}
		likeUserBtn = button;

		new Thread() {
			public void run() {

				Log.i("Button Tag", "Before Rating " + imagePosition);
				try {
					// The like button's image changes only when a reply containing "liked" reaches
					// the handler, and here that text arrives through ErrorException. The
					// userLiked message posted on success changes nothing in the handler.
					Server.Requests.likeUser(filteredItems[imagePosition].user_id);

				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message emailVeryMsg = handler.obtainMessage(1, messageString);
					handler.sendMessage(emailVeryMsg);

					if(progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException ex) {} 
					}
					return; 
				} catch (Exception ex) {
					FirebaseCrash.report(ex);
					Log.d("MembersException", ex.toString());
					messageString = ex.toString();
					messageString = getString(R.string.something_wrong);
					Message emailVeryMsg = handler.obtainMessage(1, messageString);
					handler.sendMessage(emailVeryMsg);
					if(progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {} 
					}
					return; 
				}
				selectedMemberPosition = imagePosition;
				Message filterMessage = handler.obtainMessage(1, userLiked);
				handler.sendMessage(filterMessage);

				if(progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {} 
				}

			}
		}.start();
	}

	/**
	 * Rates the author of the entry at imagePosition and shows the vote value in the progress
	 * text.
	 */
	public void rateUser(final int imagePosition, ImageButton button) {
		if (toast!= null)
			toast.cancel();

		// The vote is 10, or 11 when the user has any "elevens" left (total above 0). If that
		// lookup throws, the vote stays 10.
		int vote = 10;


		try {
			if(Server.getUser().elevens().total > 0) {
				vote = 11;
			}
		} catch(Exception e) {

		}

		rateUserBtn = button;
		progressDialog = ProgressDialog.show(BlogsActivity.this,"" , "Rating " + vote + "...");
		// The vote is copied into a final local so the worker thread can use it.
		final int rating = vote;
		new Thread() {
			public void run() {
				// The entry is read on the worker thread, so it uses whatever filteredItems holds
				// when the thread runs.
				BlogsItem item = filteredItems[imagePosition];
				Log.i("Button Tag", "Before Rating " + imagePosition + " " + rating + " " + item.user_id);
				try {
					Server.Requests.rateUser(item.user_id, rating + "");

				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message emailVeryMsg = handler.obtainMessage(1, messageString);
					handler.sendMessage(emailVeryMsg);

					if(progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException ex) {} 
					}
					return; 
				} catch (Exception ex) {
					FirebaseCrash.report(ex);
					Log.d("MembersException", ex.toString());
					messageString = ex.toString();
					messageString = getString(R.string.something_wrong);
					Message emailVeryMsg = handler.obtainMessage(1, messageString);
					handler.sendMessage(emailVeryMsg);
					if(progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {} 
					}
					return; 
				}
				memberRating = rating;
				selectedMemberPosition = imagePosition;
				Message filterMessage = handler.obtainMessage(1, userRated);
				handler.sendMessage(filterMessage);

				if(progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {} 
				}

			}
		}.start();
	}

	/**
	 * Inflates the tabs_bg layout and sets its text at size 16, which setTextSize(float) reads as
	 * scaled pixels.
	 */
	private static View createTabTextView(final Context context, final String text) {
		final View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		final TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setTextSize(16);
		tv.setText(text);

		return view;
	}

	/**
	 * Fills a DisplayMetrics from the default display into a local object; no size is changed.
	 */
	public void adjustHeights() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);


	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override  
	public void onDestroy(){

		// The adapter is detached before the activity is torn down.
		if(listView != null)
			listView.setAdapter(null);
		super.onDestroy();
	}

	/**
	 * Turns the overlay into an easter-egg card with a title, text, optional images and
	 * background, then hides it after the server's display time.
	 */
	public void showEasterEgg(){
		((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.gameTitle)).setText(Server.getEasterEgg().title);
		((TextView) findViewById(R.id.gameText)).setText(Server.getEasterEgg().desc);
		((ImageView) findViewById(R.id.gameImg)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.lgGameImg)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.gameTitle)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.gameText)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.captchaBg)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.captchaResult)).setVisibility(View.GONE);
		
		String img = Server.getEasterEgg().img;
		String lg_img = Server.getEasterEgg().lg_img;
		String bg_img = Server.getEasterEgg().bg_img;
		String display_time = Server.getEasterEgg().display_time;
		// display_time is in seconds. For example, "5" gives 5000 ms, while null or non-numeric
		// text fails to parse and keeps 3000 ms.
		int displayTime = 3000;
		try {
			displayTime = Integer.parseInt(display_time) * 1000;
		} catch(Exception e) {
			
		}

		// Relative paths are prefixed with the site host; a value that already starts with "http"
		// is loaded as it is, and the large image is tried only when the small one is not used.
		if (img.length() > 0) {
			if (!img.startsWith("http")) {
				img = "https://social-site.example" + img;
			}
			((ImageView) findViewById(R.id.gameImg)).setVisibility(View.VISIBLE);

			try {
				Glide.with(this).load(img).into((ImageView) findViewById(R.id.gameImg));
			} catch(Exception e) {

			}
		} else if (lg_img.length() > 0) {
			if (!lg_img.startsWith("http")) {
				lg_img = "https://social-site.example" + lg_img;
			}
			((ImageView) findViewById(R.id.lgGameImg)).setVisibility(View.VISIBLE);

			try {
				Glide.with(this).load(lg_img).into((ImageView) findViewById(R.id.lgGameImg));
			} catch(Exception e) {

			}
		}
		
		if (bg_img.length() > 0) {
			if (!bg_img.startsWith("http")) {
				bg_img = "https://social-site.example" + bg_img;
			}
			((ImageView) findViewById(R.id.captchaBg)).setVisibility(View.VISIBLE);

			try {
				Glide.with(this).load(bg_img).into((ImageView) findViewById(R.id.captchaBg));
			} catch(Exception e) {

			}
		}
		
		// The overlay hides itself after displayTime, even if the close button was not pressed.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
			}
		}, displayTime);
	}

	/**
	 * Turns the overlay into the captcha form. It shows the server's captcha image over the
	 * bundled background, then clears the answer field and opens the keyboard.
	 */
	public void showAppCaptcha() {
		((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.captchaResult)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.gameTitle)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.gameText)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.gameImg)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.lgGameImg)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.captchaBg)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.captchaBg)).setImageDrawable(getResources().getDrawable(R.drawable.captcha_bg));

		// Relative captcha paths get the site host prefix; full "http" URLs are used as they are.
		String img = Server.getCaptcha().captchaimg;
		if(!img.startsWith("http")) {
			img = "https://social-site.example" + img;
		}

		if(imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}

		imageLoader.displayImage(img, ((ImageView) findViewById(R.id.captchaImg)), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// When loading runs out of memory, the memory and disc caches are cleared so a
				// later attempt has room. Other failure types leave the placeholder showing.
				switch (failReason.getType()) {
				case OUT_OF_MEMORY:
					imageLoader.clearMemoryCache();
					imageLoader.clearDiscCache();
					break;
				}
			}
		});

		((EditText) findViewById(R.id.captchaTxt)).setText("");
		((EditText) findViewById(R.id.captchaTxt)).requestFocus();

		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(((EditText) findViewById(R.id.captchaTxt)), InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Hides the keyboard and sends the typed answer; an empty field is reset for another try.
	 */
	public void validateCaptcha() {
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.captchaTxt)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		String captcha = ((EditText) findViewById(R.id.captchaTxt)).getText().toString();

		// The typed text is sent to the server with the captcha token, which checks it. An empty
		// field is just cleared and the keyboard reopened.
		if(captcha.length() > 0) {
			validateCaptcha(captcha);
		} else {
			((EditText) findViewById(R.id.captchaTxt)).setText("");
			((EditText) findViewById(R.id.captchaTxt)).requestFocus();

			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(((EditText) findViewById(R.id.captchaTxt)), InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	/**
	 * Sends the answer with the current captcha token on a background thread and posts
	 * captchaValidated when the server accepts it.
	 */
	public void validateCaptcha(final String captcha) {
		if(!isFinishing()) {

			if (toast!= null)
				toast.cancel();

			progressDialog = ProgressDialog.show(BlogsActivity.this,"" , "Validating...");
			progressDialog.setCancelable(true);
		}

		new Thread() {
			public void run() {

				try {
					// The token comes from Server.getCaptcha() when the thread runs, so it pairs
					// with the image showAppCaptcha displayed.
					Server.Requests.validateCaptcha(captcha,Server.getCaptcha().captchatoken);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message emailVeryMsg = handler.obtainMessage(1, messageString);
					handler.sendMessage(emailVeryMsg);

					if(progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException ex) {} 
					}
					return; 
				} catch (Exception ex) {
					FirebaseCrash.report(ex);
					Log.d("MembersException", ex.toString());
					messageString = ex.toString();
					messageString = getString(R.string.something_wrong);
					Message emailVeryMsg = handler.obtainMessage(1, messageString);
					handler.sendMessage(emailVeryMsg);
					if(progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {} 
					}
					return; 
				}
				Message filterMessage = handler.obtainMessage(1, captchaValidated);
				handler.sendMessage(filterMessage);

				if(progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {} 
				}

			}
		}.start();
	}

	/**
	 * Builds a dialog around a captcha generated on the device. It cannot be cancelled and stays
	 * open until the typed number matches.
	 */
	private void showCaptcha() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Are you Human?");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The captcha is 300 by 100 and uses digits only. The image is laid out at twice c.width
		// and c.height, so 300 by 100 shows at 600 by 200.
		final Captcha c = new TextCaptcha(300, 100, 1, TextCaptcha.TextOptions.NUMBERS_ONLY);
		ImageView image = new ImageView(this);
		image.setImageBitmap(c.image);
		LinearLayout.LayoutParams imageParams=new LinearLayout.LayoutParams(c.width*2, c.height*2);
		imageParams.setMargins(0, 0, 0, 5);
		image.setLayoutParams(imageParams);
		final EditText input = new EditText(this);
		input.setHint("Enter the number...");
		layout.addView(image);
		layout.addView(input);
		builder.setCancelable(false);
		builder.setView(layout);
		builder.setNeutralButton("Verify", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
		// getButton returns the button only after show(), and replacing its click listener stops
		// the dialog from closing on a wrong answer.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String captchaEntered = input.getText().toString();
				// The answer must match exactly. Each attempt, right or wrong, is logged through
				// Server.Requests.track on its own thread, with errors ignored.
				if (captchaEntered.equals(c.answer)) {
					new Thread() {
						@Override
						public void run() {
							try {
								Server.Requests.track("LikesRatesViews - Captcha Expected - " + c.answer + " Answered - " + captchaEntered);
							} catch (Exception e) {
							}
						}
					}.start();
					InputMethodManager imm = (InputMethodManager)getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					dialog.dismiss();
				} else {
					new Thread() {
						@Override
						public void run() {
							try {
								Server.Requests.track("LikesRatesViews Error - Captcha Expected - " + c.answer + " Answered - " + captchaEntered);
							} catch (Exception e) {
							}
						}
					}.start();
					input.setText("");
					input.setHint("Incorrect! Try again...");
					input.requestFocus();
				}
			}
		});
	}

	/**
	 * A public click listener whose onClick does nothing.
	 */
	public OnClickListener listener = new OnClickListener() {

		public void onClick(View v) {
		}
	};

	/**
	 * Fills in dialog text just before a managed dialog appears. Id 10 asks to confirm a bling
	 * purchase for the name in recipientName, id 20 shows messageString, and any other id clears
	 * mDialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 10:
			((AlertDialog)dialog).setMessage("Would you like to buy "+selectedItemName+" bling for " + ((TextView) findViewById(R.id.recipientName)).getText() + " ?");
			break;
		case 20:
			((AlertDialog)dialog).setMessage(messageString);
			break;
		default:
			mDialog = null;
		}
	}
	@Override
	public void onBackPressed() {
		Log.i("MyAlertsActivity", "MyAlertsActivity onBackPressed");
		// Inside a parent, back closes the screen when the side panel is already open and opens
		// the panel otherwise. On its own, back simply finishes.
		if(getParent() != null) {
			if(MainActivity.viewActionsContentView.isActionsShown()) {
				finish();
			} else {
				MainActivity.viewActionsContentView.showActions();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onStart()
	{
		Log.i("MyAlertsActivity", "MyAlertsActivity onStart");
		super.onStart();

	}
	@Override
	protected void onStop()
	{
		Log.i("MyAlertsActivity", "MyAlertsActivity onStop");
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

		// Every menu item opens MainActivity. FLAG_ACTIVITY_CLEAR_TOP removes activities above an
		// existing MainActivity in the task.
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Returning true lets the inflated menu be shown each time.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
}
