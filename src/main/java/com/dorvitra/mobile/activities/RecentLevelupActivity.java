/*
 * Shows a list of members who recently levelled up. The list comes from Server.getRecentLevelups()
 * in onCreate and is bound through RecentLevelupAdapter, and tapping a row opens that member's
 * profile. likeUser and rateUser run the network call on a new thread and then post a plain string
 * to handler, which updates the toast, the button image and the item's liked or rated field on the
 * thread that created the activity. Those two paths share recentLevelupItems,
 * selectedMemberPosition, memberRating, messageString and the stored button references. The menu
 * button and Back behave differently when the activity runs inside a parent, where they drive
 * MainActivity.viewActionsContentView instead of finishing.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.LeaderboardsListItem;
import com.dorvitra.mobile.siteObjects.RecentLevelupItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class RecentLevelupActivity extends Activity {

	private AlertFilterItem[] filters;
	private ProgressDialog progressDialog;
	private Dialog mDialog;
	private RecentLevelupItem[] recentLevelupItems;
	private LeaderboardsListItem[] leaderboardList;
	private String messageString = "";
	/**
	 * Set by likeUser and rateUser just before their threads start, so handler knows which row's
	 * button image to change once the request returns.
	 */
	ImageButton likeUserBtn, rateUserBtn;
	int memberRating;
	String achievementId;
	/**
	 * These strings act as message tokens: handler compares msg.obj against them with equals, and
	 * any other non-empty text is treated as a message to show.
	 */
	final String leaderboardFetched = "Leaderboard Fetched";
	final String blingSent = "Bling Sent";
	private TabHost mTabHost;
	String [] tabs = {"Likes","Rates","Profile Viewers"};
	String [] tabIds = {"131","11","46"};
	String [] fetchMessage = {"Likes","Rates","Profile Viewers"};
	public int selectedTab;
	/**
	 * Page counter read by populateTabs to decide where to scroll; showFilter resets it to 0.
	 */
	private int pgNum = 0;

	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	DisplayImageOptions options;
	
	public LeaderboardsListItem defaultLeaderboard;
	String selectedItemName;
	String selectedItemId;
	public GridView blingGrid;
	
	public ArrayList<LazyAdapter> adapters;
	public RecentLevelupAdapter adapter;
	public BlingAdapter blingAdapter;
	public ArrayList<BlingAdapter> blingAdapters;
	
	Toast toast;
	final String userLiked = "User Liked";
	final String userRated = "User Rated";
	final String noMore = "No more";
	/**
	 * Time of the last accepted menu-button tap, in elapsedRealtime milliseconds, used by the
	 * one-second throttle.
	 */
	private long mLastClickTime = 0;
	/**
	 * Cleared by handler on every message; the scroll listener records the bottom position only
	 * while this is false.
	 */
	boolean isFetching = false;
	private int lastListItemPosition = 0;
	private String currentLeaderboardValue = "most_famous_now";
	int selectedMemberPosition;
	
	public ListView listView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_levelup);
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Each image shows the emptyimage drawable while loading, for an empty URI and on failure,
		// and is cached in memory and on disk; RGB_565 uses 2 bytes per pixel instead of 4 for
		// ARGB_8888.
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
		
		recentLevelupItems = Server.getRecentLevelups();
		
		
		// Stops before any view is wired up, so with no members the list, title and menu button
		// keep their layout defaults, and populateTabs (which reads recentLevelupItems.length) is
		// never reached.
		if (recentLevelupItems == null || recentLevelupItems.length==0) {
			showToast("No members found",Toast.LENGTH_LONG);
			return;
		}
		
		String level = getIntent().getStringExtra("level");
	    TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
	    featureTitle.setText(level);
	    
		ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
		// Inside a parent the button shows the reveal icon and toggles the side actions; on its
		// own it shows a back arrow and finishes.
		if (getParent() != null)
			showMenu.setImageDrawable(this.getResources().getDrawable(R.drawable.reveal));
		else 
			showMenu.setImageDrawable(this.getResources().getDrawable(R.drawable.backbutton));
	    showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		showMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// mis-clicking prevention, using threshold of 1000 ms
			    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			    	return;
			    }
			    mLastClickTime = SystemClock.elapsedRealtime();
			    
			    if (getParent() != null) {
					// Toggles: if the actions panel is open it returns to content, otherwise it
					// opens the actions.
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
		
		listView = (ListView) findViewById(android.R.id.list);
		// Blocks focus for the row's child views so focusable children such as buttons can't take
		// it from the row, letting taps on the row reach onItemClick.
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, final View v, final int position, final long id) {
				// The position indexes recentLevelupItems directly, so the adapter's row order
				// must match the array exactly.
				final Intent i = new Intent(RecentLevelupActivity.this, UserProfileActivity.class);
				i.putExtra("userId", recentLevelupItems[position].user_id);
				i.putExtra("userName", recentLevelupItems[position].dname);
				i.putExtra("userColor", recentLevelupItems[position].lclass_color);
				i.putExtra("userImageUrl", recentLevelupItems[position].photo_url);
				startActivity(i);
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// These fields hold the latest values from onScroll so that onScrollStateChanged can
			// test them when scrolling stops.
			int currentScrollState;
			int currentFirstVisibleItem;
			int currentVisibleItemCount;
			int totalItemsCount;
			private void isScrollCompleted() {
				// Records the bottom only when scrolling has settled and the last row is visible;
				// for example first=40, visible=10, total=50 gives 40+10=50, so
				// lastListItemPosition becomes 50.
				if (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (currentFirstVisibleItem + currentVisibleItemCount == totalItemsCount) && !isFetching) {
					lastListItemPosition = totalItemsCount;
				}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int curIndex, int visibleItems, int totalItems) {
				currentFirstVisibleItem = curIndex;
				currentVisibleItemCount = visibleItems;
				totalItemsCount = totalItems;
			}
			@Override
			public void onScrollStateChanged(AbsListView arg0, int newState) {
				currentScrollState = newState;
				isScrollCompleted();
			}
		});
		
		populateTabs();
	}
	
	public void showFilter() {
		// The dialog is built only when the server returns at least one leaderboard; otherwise a
		// "No filters available." message is shown instead.
		leaderboardList = Server.getLeaderboardListItems();
		if (leaderboardList != null && leaderboardList.length > 0) {
			final String[] items =  new String[leaderboardList.length];
			for (int i = 0; i < leaderboardList.length; i++)
				items[i] = leaderboardList[i].title;
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, com.dorvitra.mobile.R.layout.alert_item, items);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle("Leaderboards");
	    	builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface adialog, int item) {
					String title = items[item];
					// A title such as "Most Famous - Today" splits into two parts, and the second
					// part is shown in yellow on its own line; a title with three or more parts
					// shows only the first part.
					String [] tmpArray = title.split(" - ");
					String value = tmpArray[0];
					if (tmpArray.length == 2)
						value = tmpArray[0] +  "<br><font color=yellow>" + tmpArray[1] + "</font>";
					
					TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
					featureTitle.setText(Html.fromHtml(value));
								
					// Resets paging and drops the current items before the chosen leaderboard's
					// value is stored for getLeaderboards.
					pgNum=0;
					recentLevelupItems = null;
					
					currentLeaderboardValue = leaderboardList[item].value;
					
					getLeaderboards();
				}
	    	});
	    	AlertDialog alert = builder.create();
			// Any exception thrown by show is ignored, so a dialog raised after the activity has
			// lost its window won't crash the app.
			try {alert.show();	}catch(Exception e) {}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
			builder.setTitle("");
	    	builder.setMessage("No filters available.");
	    	builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
	    	{
	    		public void onClick(DialogInterface dialog, int which) 
	    		{
	    			dialog.cancel();
	    		}
	    	});
	    	
	    	AlertDialog alert = builder.create();
			try {alert.show();	}catch(Exception e) {}
		}
	}
	
	public void getLeaderboards() {
		
	}
	
	/**
	 * The searchWord argument isn't used: the adapter is refilled with the whole current array.
	 */
	private void showFilteredItems(String searchWord) {
		((RecentLevelupAdapter)listView.getAdapter()).refill(recentLevelupItems);
	}

	public void showDialog(String dialogMessage) 
	{
		// An empty message shows nothing; a null one would throw on length().
		if (dialogMessage.length() == 0)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(dialogMessage);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	dialog.cancel();
		    }
		});


		AlertDialog alert = builder.create();
		try {alert.show();	}catch(Exception e) {}
	}

	public void showToast(String message,int toastLength) 
	{
		
		if (message.length() == 0)
			return;

		LayoutInflater inflater = getLayoutInflater();
		// Inflates the custom toast layout; the new Toast is kept in the toast field so likeUser
		// and rateUser can cancel it before starting a request.
		View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));

		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(message);

		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(toastLength);
		toast.show();
	}
	
	public void populateTabs() {
		
		// The first call creates and attaches the adapter; later calls refill the existing adapter
		// so the list keeps its view state.
		if (listView.getAdapter() == null) {
			adapter = new RecentLevelupAdapter(this,recentLevelupItems);
			listView.setAdapter(adapter);
		} else {
			((RecentLevelupAdapter)listView.getAdapter()).refill(recentLevelupItems);
		}
		
		// Past the first page the list scrolls back to the bottom position recorded by the scroll
		// listener, as long as that index is still inside the array; on page 0 or 1 with any items
		// it scrolls to the top.
		if ((lastListItemPosition < recentLevelupItems.length) && (pgNum>1))
			listView.smoothScrollToPosition(lastListItemPosition);
		
		if ((pgNum <= 1 && recentLevelupItems.length>0))
			listView.smoothScrollToPosition(0);
	}
	
	public void createTabs() {
		
	}
	
	
	public void likeUser(final int imagePosition, final ImageButton likeUserBtn) {
		
		// The progress dialog is skipped while the activity is finishing, because showing a dialog
		// on a finishing activity can fail.
		if(!isFinishing() ) {
			if(toast != null) {
				toast.cancel();
			}
			progressDialog = ProgressDialog.show(this, "", "Liking...");
			progressDialog.setCancelable(true);
		}

		this.likeUserBtn = likeUserBtn;
		
			new Thread() {
			@Override
			public void run(){
			
				Log.i("Button Tag","Before Rating "+imagePosition);
				
				try{
					// On an ErrorException the server's response text becomes the message, and
					// handler may match words in it such as "Liked"; any other exception is
					// reported to FirebaseCrash and replaced by the generic something_wrong
					// string.
					Server.Requests.likeUser(recentLevelupItems[imagePosition].user_id);
				}catch(Server.Requests.ErrorException e){
					System.out.println(e.response.html);
					messageString = e.response.html;    
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							// IllegalArgumentException is swallowed because the dialog's window
							// may already be detached when the thread finishes.
							progressDialog.dismiss(); 
						} catch (IllegalArgumentException e1) {
						}
					}
					return;
				}catch(Exception e){  
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();    
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
				
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss(); 
						} catch (IllegalArgumentException e1) {
						}
					}
					return;
				}

				
				// Set before the message is posted so handler marks the correct item as liked.
				selectedMemberPosition = imagePosition;
				
				Message msg = handler.obtainMessage(1, userLiked);
				handler.sendMessage(msg);
					
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss(); 
					} catch (IllegalArgumentException e) {
					}
				}
			}
			}.start();
	}
	
	/**
	 * Bound to the thread that constructs the activity, so the UI changes in handleMessage run
	 * there even though the messages are sent from the request threads; every message uses what=1
	 * and carries a String in obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			isFetching = false;
			
			String mString = (String)msg.obj;
			if (mString.equals(leaderboardFetched)) {
				populateTabs();
			} else if(mString.equals(userLiked)) {
				showToast("+" + Server.getPhotoRatingPoints() + " Points awarded!",Toast.LENGTH_SHORT);
				likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
				// Updates the model as well as the button, so the row shows as liked when it is
				// redrawn.
				recentLevelupItems[selectedMemberPosition].isliked = "1";
			} else if(mString.equals(userRated)) {
				showToast(Server.getMessage().message_text,Toast.LENGTH_SHORT);
				rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
				// Stores the rating that was sent, 10 or 11, as a string on the item.
				recentLevelupItems[selectedMemberPosition].israted = "" + memberRating;
			} else if (mString.length() > 0) {
				// indexOf >= 0 matches the word anywhere in the text, including at the very start.
				if (mString.indexOf("Liked") >= 0)
					likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
				if (mString.indexOf("already done that") >= 0)
					rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
				
				showToast(mString,Toast.LENGTH_SHORT);
			}
		}
	};
	
	public void rateUser(final int imagePosition, final ImageButton rateUserBtn) {
		
		if(toast != null) {
			toast.cancel();
		}
		
		// The default rating is 10; it becomes 11 only when the current user has at least one
		// "elevens" item, and any exception during the check leaves it at 10.
		int rating = 10;
		
		// check if user has an eleven bling
		try {
			boolean hasElevens = Server.getUser().elevens().total > 0;
			
			if (hasElevens) 
			rating = 11;
		} catch (Exception e) {
		}
		
		
		this.rateUserBtn = rateUserBtn;
		
		// A final copy is made so the anonymous thread can read the rating.
		final int val1 = rating;

		progressDialog = ProgressDialog.show(this, "", "Rating " + rating + "...");
		
		new Thread() {
			@Override
			public void run(){
			
				RecentLevelupItem item = recentLevelupItems[imagePosition];
				
				Log.i("Button Tag","Before Rating "+imagePosition+" "+val1+" "+item.user_id);
				
				try{
					Server.Requests.rateUser(item.user_id, "" + val1);
				}catch(Server.Requests.ErrorException e){
					System.out.println(e.response.html);
					messageString = e.response.html;    
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss(); 
						} catch (IllegalArgumentException e1) {
						}
					}
					return;
				}catch(Exception e){  
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();    
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
				
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss(); 
						} catch (IllegalArgumentException e1) {
						}
					}
					return;
				}
				
				// Written before posting userRated because handler reads memberRating and
				// selectedMemberPosition when it handles that message.
				memberRating = val1;
				selectedMemberPosition = imagePosition;
				
				Message msg = handler.obtainMessage(1, userRated);
				handler.sendMessage(msg);
					
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss(); 
					} catch (IllegalArgumentException e) {
					}
				}
			}
			}.start();
	}
	
	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	private static View createTabTextView(final Context context, final String text) {
		// Inflating with a null parent ignores the root's layout parameters, and
		// setTextSize(float) takes scale-independent pixels, so the label is 16sp.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView textView = (TextView) view.findViewById(R.id.tabsText);
		textView.setTextSize(16.0f);
		textView.setText(text);
		return view;
	}
	
	public void adjustHeights() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}
	

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Detaches the adapter before the activity is torn down, so the list no longer holds the
		// adapter.
		if (listView != null)
			listView.setAdapter(null);

		super.onDestroy();
	}
	
	public void openBlingShop() {
		// Builds a recipient from the signed-in user and stores it with
		// Server.setSelectedRecipient before BlingShopActivity starts.
		RecipientItem sender = new RecipientItem();
		sender.user_id = Server.getUser().id;
		sender.dname = Server.getUser().nickname;
		sender.lclass_color = Server.getUser().lclass_color;

		Server.setSelectedRecipient(sender);
		startActivity(new Intent(this, BlingShopActivity.class));
	}
	
	public void openRounds() {
		startActivity(new Intent(this, RoundsActivity.class));
	}
	
	public void openOnlineMembers() {
		startActivity(new Intent(this, MembersActivity.class));
	}
	
	public void purchaseCredits() {
		// Builds a web feature with id 2000 whose destination carries the current user's id as the
		// recipient parameter, stores it on Server, then opens WebViewActivity.
		WebFeatureItem feature = new WebFeatureItem();
		feature.title = "Get Credits";
		feature.dest = "https://app.example/mobile/purchase_android.php?recipient=" + Server.getUser().id;
		feature.id = 2000;

		Server.setWebFeatureItem(feature);
		startActivity(new Intent(this, WebViewActivity.class));
	}
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {

		// Called for managed dialogs before each display: id 10 builds a purchase confirmation
		// from selectedItemName and the recipientName view's text, id 20 shows messageString, and
		// any other id clears mDialog.
		switch (id) {
			case 10: //confirm to send bling to a friend
				((AlertDialog)dialog).setMessage("Would you like to buy " + selectedItemName + " bling for " + ((TextView) this.findViewById(R.id.recipientName)).getText() + " ?");
				break;
				
			case 20:
				((AlertDialog)dialog).setMessage(messageString);
				break;
				
			default:
				mDialog	= null;
		}
    }
	
	@Override
	public void onBackPressed() {
		Log.i("LeaderboardsActivity","LeaderboardsActivity onBackPressed");

		// Unlike the menu button, Back inside a parent finishes when the actions panel is already
		// open, and otherwise opens the panel.
		if (getParent() != null) {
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
	protected void onStart() {
		Log.i("LeaderboardsActivity","LeaderboardsActivity onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Log.i("LeaderboardsActivity","LeaderboardsActivity onStop");
		super.onStop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP removes any activities
		// above an existing MainActivity in the task.
		Intent intent = new Intent(getApplicationContext(), com.dorvitra.mobile.activities.MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		return super.onOptionsItemSelected(item);
	}
}
