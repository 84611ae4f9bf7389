/*
 * Shows a paged, scrollable leaderboard of members and lets the user like or rate a listed member,
 * answer a captcha, and see a timed "easter egg" overlay. Each network call runs on its own
 * Thread, stores its results in fields, then posts a String to the shared handler, which runs on
 * the main thread and dispatches by the text of that string. A fetched page refills the list
 * adapter, a like or rate switches the pressed button and marks the member in filteredItems, and
 * any other non-empty text appears as a toast. Paging state (pgNum, leaderboardItems,
 * lastListItemPosition, isFetching) is shared by the scroll listener, the leaderboard picker and
 * the fetch thread. The captcha and easter egg share one overlay frame, each switching which of
 * its children are visible.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.LeaderboardsItem;
import com.dorvitra.mobile.siteObjects.LeaderboardsListItem;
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

import org.apache.commons.lang3.ArrayUtils;

public class LeaderboardsActivity extends Activity {

	/**
	 * Shared by every request method: each one overwrites it, and its worker thread dismisses
	 * whichever dialog the field holds when that thread finishes.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Written by worker threads with the error text they send to the handler, and read again by
	 * onPrepareDialog for dialog id 20.
	 */
	private String messageString = "";
	/**
	 * This and the other final strings below are the keys the handler compares msg.obj against
	 * with equals; any other text falls through to the toast branch.
	 */
	final String leaderboardFetched = "Leaderboard Fetched";
	final String blingSent = "Bling Sent";
	Toast toast;
	public int selectedTab;
    public BlingAdapter blingAdapter;
    public GridView blingGrid;
    public ArrayList<BlingAdapter> blingAdapters;
    public ArrayList<LazyAdapter> adapters;
    protected ImageLoader imageLoader;
    /**
     * Each name becomes both the tag and the indicator of one tab in createTabs.
     */
    String[] tabs = { "Likes", "Rates", "Profile Viewers" };
    String[] tabIds = { "131", "11", "46" };
    String[] fetchMessage = { "Likes", "Rates", "Profile Viewers" };
    /**
     * Page index sent with the next fetch. It goes up by one only after a successful fetch and is
     * set back to 0 when another leaderboard is picked, so it is 1 once the first page has
     * arrived.
     */
    private int pgNum = 0;
    String selectedItemId;
    String selectedItemName;
    DisplayImageOptions options;
    public ListView listView;
    public LeaderboardsAdapter adapter;
	final String userLiked = "User Liked";
	final String userRated = "User Rated";
	final String noMore = "No more";
	private long mLastClickTime = 0;
	/**
	 * Set by the scroll listener before a page load and cleared by the handler on any message, so
	 * only one end-of-list load runs at a time.
	 */
	boolean isFetching = false;
	/**
	 * Number of rows before the latest page load; populateTabs scrolls back to it so the first new
	 * row comes into view.
	 */
	private int lastListItemPosition = 0;
	int memberRating;
	int selectedMemberPosition;
	/**
	 * Every page fetched so far for the current leaderboard, in fetch order; null means the next
	 * fetch starts a new array instead of appending.
	 */
	private LeaderboardsItem[] leaderboardItems;
	/**
	 * The array that row clicks, likes and rates index by position; each fetch points it at
	 * leaderboardItems, so positions match the rows shown.
	 */
	private LeaderboardsItem[] filteredItems;
	private LeaderboardsListItem[] leaderboardList;
	private AlertFilterItem[] filters;
	/**
	 * Leaderboard key sent with each fetch; it is replaced by the value of the leaderboard opened
	 * from Server or picked in the dialog.
	 */
	private String currentLeaderboardValue = "most_famous_now";
	public LeaderboardsListItem defaultLeaderboard;

	private TabHost mTabHost;
	private Dialog mDialog;

	ImageButton likeUserBtn;
	ImageButton rateUserBtn;
    final String captchaValidated = "Captcha Validated";

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there; worker threads use obtainMessage(1, text), so what is 1 and obj is the String to
	 * dispatch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Cleared for every message, errors included, so a failed page load lets the next idle
			// scroll at the end of the list try again.
			isFetching = false;
			String message = (String)msg.obj;
			
			if (message.equals(leaderboardFetched)) {
				populateTabs();
			}
			else if (message.equals(userLiked)) {
				// When Server asks for a captcha, the captcha overlay is shown in place of the
				// success toast and the button is left unchanged.
				if (Server.showCaptcha()) {
					showAppCaptcha();
				}
				else {
					showToast("+" + Server.getPhotoRatingPoints() + " Points awarded!", Toast.LENGTH_SHORT);
					// likeUserBtn is the button passed to likeUser, stored before its thread
					// started.
					likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
					// selectedMemberPosition is set by the like thread just before it sends this
					// message, so it names the member that was liked.
					filteredItems[selectedMemberPosition].isliked = "1";
					
					if (Server.getEasterEgg() != null) {
						showEasterEgg();
					}
				}
			}
			else if (message.equals(userRated)) {
				if (Server.showCaptcha()) {
					showAppCaptcha();
				}
				else {
					showToast(Server.getMessage().message_text, Toast.LENGTH_SHORT);
					rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
					// Stores the rating that was sent, 10 or 11, as text, for example "11".
					filteredItems[selectedMemberPosition].israted = "" + memberRating;
					
					if (Server.getEasterEgg() != null) {
						showEasterEgg();
					}
				}
			}
			else if (message.equals(captchaValidated)) {
				// After a good answer the input row is hidden, the captchaAlcohol and
				// captchaResult texts are shown, and the whole overlay closes 1500 ms later.
				if (Server.showCaptcha()) {
					showAppCaptcha();
				}
				else {
					LinearLayout alcoholLayout = (LinearLayout)findViewById(R.id.captchaLayout);
					alcoholLayout.setVisibility(View.GONE);
					TextView alcoholTxt = (TextView)findViewById(R.id.captchaAlcohol);
					alcoholTxt.setVisibility(View.VISIBLE);
					TextView resultLayout = (TextView)findViewById(R.id.captchaResult);
					resultLayout.setVisibility(View.VISIBLE);

					// Created on the main thread inside handleMessage, so the delayed hide also
					// runs there.
					Handler brokerDelayHandler = new Handler();
					brokerDelayHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								FrameLayout gameLayout = (FrameLayout)findViewById(R.id.gamePlayOverlay);
								gameLayout.setVisibility(View.GONE);
							}
					}, 1500);
				}
			}
			else if (message.length() > 0) {
				// "Liked" anywhere in the text, including at its start, switches the like
				// button.
				if (message.indexOf("Liked") >= 0 && likeUserBtn != null) {
					likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
				}
				// A reply containing "already done that" switches the rate button to its rated
				// image, as a success would.
				if (message.indexOf("already done that") >= 0 && rateUserBtn != null) {
					rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
				}

				// Shows server error text, the generic something_wrong string, or any other reply
				// not matched above.
				showToast(message, Toast.LENGTH_SHORT);
			}
		}
	};

	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderboards);
        // ImageLoader is a singleton configured here with its defaults; options is used when the
        // captcha image is displayed.
        imageLoader=ImageLoader.getInstance();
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
		// Only WeeklyChallengesActivity sets a leaderboard to open; from the menu there is none,
		// and the default value above (most_famous_now) is kept.
		defaultLeaderboard = Server.getLeaderboardToOpen();
		if (defaultLeaderboard != null)
			currentLeaderboardValue = defaultLeaderboard.value;

		getIntent();

		if (defaultLeaderboard != null && defaultLeaderboard.title.length() > 0) {
			// For example "Top Likers - This Week" becomes "Top Likers<br><font color=yellow>This
			// Week</font>"; a title without " - " is shown as it is, and one with three or more
			// parts shows only the first.
			String[] parts = defaultLeaderboard.title.split(" - ");
			String leaderboardTitle = parts[0];
			String leaderboardSubTitle = "";
			
			if (parts.length == 2) {
				String ptitle = parts[0];
				String psubTitle = parts[1];
				leaderboardSubTitle = ptitle + "<br><font color=yellow>" + psubTitle +"</font>";
			}

			if (leaderboardSubTitle.length() == 0) {
				leaderboardSubTitle = leaderboardTitle;
			}

			TextView titleBar = (TextView) findViewById(R.id.featureTitle);
			titleBar.setText(Html.fromHtml(leaderboardSubTitle));
		}
		else {
			TextView titleBar = (TextView) findViewById(R.id.featureTitle);
			String leaderboardTitle = "Leaderboards";
			titleBar.setText(leaderboardTitle);
		}

 		ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
 		
		// With no parent the activity was started on its own, so the button is a back arrow that
		// finishes it; inside a parent it toggles MainActivity's actions panel.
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
		            // mLastClickTime is shared by all the debounced buttons, so a tap on any of
		            // them blocks taps on the others for 1000 ms.
		            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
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

		listView = (ListView)findViewById(android.R.id.list);
		// Stops row children from taking focus so that a tap on a row reaches the item click
		// listener.
		listView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Intent intent = new Intent(LeaderboardsActivity.this, UserProfileActivity.class);
					// Position indexes filteredItems, which holds the same array the adapter was
					// filled from, so the profile opened matches the tapped row.
					intent.putExtra("userId", filteredItems[position].user_id);
					intent.putExtra("userName", filteredItems[position].dname);
					intent.putExtra("userColor", filteredItems[position].lclass_color);
					intent.putExtra("userImageUrl", filteredItems[position].photo_url);
					startActivity(intent);
				}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				// These fields cache the latest onScroll values so that the scroll-state callback
				// can test whether the end of the list is in view.
				private int currentFirstVisibleItem;
				private int currentVisibleItemCount;
				private int currentScrollState;
				private int totalItemsCount;

				@Override
				public void onScroll(AbsListView view,
				int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

				this.currentFirstVisibleItem = firstVisibleItem;        
				this.currentVisibleItemCount = visibleItemCount;
				this.totalItemsCount = totalItemCount;

				} @Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.currentScrollState = scrollState;

				this.isScrollCompleted();
				} 
				// Loads the next page once the list has come to rest at its end
				private void isScrollCompleted() {
				// Only fires once scrolling has stopped with the last item in view. isFetching is
				// set here and cleared when the reply reaches the handler, so repeated idle
				// events at the end do not start overlapping page loads.
				if (this.currentScrollState == SCROLL_STATE_IDLE &&
				this.currentFirstVisibleItem + this.currentVisibleItemCount == this.totalItemsCount) {


					if (!isFetching) {
						// For example, with 20 rows loaded and the last one showing once scrolling
						// stops, this records 20 and requests page pgNum.
						lastListItemPosition = this.totalItemsCount;
						isFetching = true;
						getLeaderboards();
					}
				} }
		});		

		// Loads the first page as soon as the views are set up, using pgNum 0 and the starting
		// leaderboard key.
		getLeaderboards();		

        Button btn = (Button)findViewById(R.id.switchLeaderboard);
        btn.setOnTouchListener(new ButtonOnTouch(btn));
        btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
						return;
					}
					mLastClickTime = SystemClock.elapsedRealtime();
					showFilter();
                }
        });

        btn = (Button)findViewById(R.id.captchaCheck);
        btn.setOnTouchListener(new ButtonOnTouch(btn));
        btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
						return;
					}
					mLastClickTime = SystemClock.elapsedRealtime();
					validateCaptcha();
                }
        });
        
        btn = (Button)findViewById(R.id.closeGame);
        btn.setOnTouchListener(new ButtonOnTouch(btn));
        btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
						return;
					}
					mLastClickTime = SystemClock.elapsedRealtime();
					FrameLayout gameLayout = (FrameLayout)findViewById(R.id.gamePlayOverlay);
					gameLayout.setVisibility(View.GONE);
				}
        });

        // The keyboard's Done action runs the same check as the captchaCheck button, but it skips
        // the one-second debounce.
        EditText captchaTxt = (EditText)findViewById(R.id.captchaTxt);
        captchaTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					validateCaptcha();
					return true;
				}
				return false;
            }
        });

	}
	
	/**
	 * Gives the list a fresh adapter from Server's items, then adds one tab per entry in tabs, all
	 * of them showing the same listView. Each tab view is then cut to 66% of its height, truncated
	 * (for example 60 becomes 39), and its title is centred, bold and allowed to wrap onto several
	 * lines.
	 */
	public void createTabs() {
		listView = (ListView)findViewById(android.R.id.list);
		adapter = new LeaderboardsAdapter(this, Server.getLeaderboardItems());
		listView.setAdapter(adapter);
		
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);

		for (int i=0; i<tabs.length; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabs[i])
				.setIndicator(tabs[i])
				.setContent(new TabHost.TabContentFactory() {
						public View createTabContent(String tag) {
							return listView;
						}
                    });
			mTabHost.addTab(tabSpec);
		}

        final int tabCount = mTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < tabCount; i++) {
            final View view = mTabHost.getTabWidget().getChildTabViewAt(i);
            if (view != null) {
                final ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = (int) (lp.height * 0.66);
                final View tv = view.findViewById(android.R.id.title);
                if (tv instanceof TextView) {
                	TextView descendants = (TextView) tv;
                	descendants.setGravity(Gravity.CENTER);
                	descendants.setSingleLine(false);
                	descendants.setTypeface(null, Typeface.BOLD);
                	descendants.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
                	descendants.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                }
            }
        }
    }

    /**
     * Lists the titles of Server's leaderboards in a dialog; picking one retitles the screen and
     * reloads from page 0 with that leaderboard's value, and an empty or null list shows a "No
     * filters available." message.
     */
    public void showFilter() {
    	
    	leaderboardList = Server.getLeaderboardListItems();
    	if (leaderboardList != null && leaderboardList.length > 0) {
            String[] items = new String[leaderboardList.length];

        	for (int f=0; f < leaderboardList.length; f++) {
                items[f] = leaderboardList[f].title;
            }
        	
		    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.alert_item, items);
		
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("Leaderboards");
		    builder.setAdapter(adapter, new DialogInterface.OnClickListener()
		    {
		        public void onClick(DialogInterface dialog, int item) 
		        {
                    // Same " - " split as in onCreate, so the picked title is shown with its
                    // second part in yellow on a second line.
                    String[] parts = items[item].split(" - ");
                    String leaderboardTitle = parts[0];
                    String leaderboardSubTitle = "";

                    if (parts.length == 2) {
                        String ptitle = parts[0];
                        String psubTitle = parts[1];
                        leaderboardSubTitle = ptitle + "<br><font color=yellow>" + psubTitle +"</font>";
                    }

                    if (leaderboardSubTitle.length() == 0) {
                        leaderboardSubTitle = leaderboardTitle;
                    }

					TextView titleBar = (TextView) findViewById(R.id.featureTitle);
					titleBar.setText(Html.fromHtml(leaderboardSubTitle));

					// Resetting pgNum and leaderboardItems before the fetch makes the thread start
					// a new array from page 0 instead of appending to the old leaderboard.
					pgNum = 0;
					leaderboardItems = null;
					currentLeaderboardValue = leaderboardList[item].value;
					getLeaderboards();
		         }
		    });
		    AlertDialog alert = builder.create();
		    
		    // Any exception from show, such as when the activity's window is gone, is ignored and
		    // no dialog appears.
		    try {
		    	alert.show();
		    }
		    catch (Exception e) {
		    	
		    }
    	}
    	else {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

	        builder.setTitle("");
	        builder.setMessage("No filters available.");
	    	builder.setPositiveButton(getString(R.string.OK), new Dialog.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.cancel();
	    		}
	        });

	    	AlertDialog alert = builder.create();
	    
	    	try {
	    		alert.show();
	    	}
	    	catch (Exception e) {
	    	
	    	}
    	}
    }
    
	/**
	 * Only "0" resets filteredItems to the whole list; any other value refills the adapter with
	 * filteredItems as it already is.
	 */
	private void showFilteredItems(String value) {
		if (value.equals("0")) {
			filteredItems = leaderboardItems;
		}
				
        ((LeaderboardsAdapter)listView.getAdapter()).refill(filteredItems);
	}

    /**
     * Fetches the next page of currentLeaderboardValue on a new thread behind a progress dialog;
     * the thread appends the results and then signals leaderboardFetched so that the handler calls
     * populateTabs.
     */
    public void getLeaderboards() {
		if (toast != null) {
			toast.cancel();
		}
		
		progressDialog = ProgressDialog.show(LeaderboardsActivity.this,
                "", "Fetching...");

	    Thread checkUpdate = new Thread() {  
	        public void run() {
	             
	            try {
					Server.Requests.getLeaderboards(currentLeaderboardValue, pgNum + "");
	            } catch (Server.Requests.ErrorException e) {
	                System.out.println(e.response.html);
	                messageString = e.response.html;
	                Message msg = handler.obtainMessage(1, messageString);
	                handler.sendMessage(msg);
	                
                	try {
                		progressDialog.dismiss();
                	}
                	catch (IllegalArgumentException ee) {
                		
                	}
	                
	                return;
	            } catch (Exception e) {
	            	FirebaseCrash.report(e);
	            	Log.d("BlingException", e.toString());
	                messageString = e.toString();
	                messageString = getString(R.string.something_wrong);
	                Message msg = handler.obtainMessage(1, messageString);
	                handler.sendMessage(msg);
	                
	                try {
	                	progressDialog.dismiss();
	                }
	                catch (IllegalArgumentException ee) {
	                	
	                }

	                return;
	            }

	            // Incremented only on success, so a failed request leaves pgNum alone and the next
	            // attempt asks for the same page again.
	            pgNum++;

	            // The first page becomes the array; later pages are joined on with
	            // ArrayUtils.addAll, for example 20 rows plus 20 new rows gives 40.
	            if (leaderboardItems == null) {
	            	leaderboardItems = Server.getLeaderboardItems();
	            	
	            }
	            else {
	            	leaderboardItems = ArrayUtils.addAll(leaderboardItems, Server.getLeaderboardItems()); 
	            }
	            leaderboardList = Server.getLeaderboardListItems();
	        	// filteredItems is pointed at the whole array again so that positions used by
	        	// clicks, likes and rates line up with the rows.
	        	filteredItems = leaderboardItems;	          

	            Message msg = handler.obtainMessage(1, leaderboardFetched);
	            handler.sendMessage(msg);
	            
            	// The dismiss happens after the message is sent, and the IllegalArgumentException
            	// that dismiss can throw when its window is no longer attached is ignored.
            	try {
            		progressDialog.dismiss();
            	}
            	catch (IllegalArgumentException e) {
            		
            	}

	        }
	    };
	    checkUpdate.start();       
    }
    
    /**
     * Opens the shared overlay in captcha mode: the input row and background are shown, while the
     * easter egg texts, images and the result text are hidden. The captcha image from Server is
     * then loaded, and the input is cleared and given the keyboard.
     */
    public void showAppCaptcha() {
		FrameLayout gameLayout = (FrameLayout)findViewById(R.id.gamePlayOverlay);
		gameLayout.setVisibility(View.VISIBLE);
		LinearLayout alcoholLayout = (LinearLayout)findViewById(R.id.captchaLayout);
		alcoholLayout.setVisibility(View.VISIBLE);
		TextView alcoholTxt = (TextView)findViewById(R.id.captchaAlcohol);
		alcoholTxt.setVisibility(View.GONE);
		TextView resultLayout = (TextView)findViewById(R.id.captchaResult);
		resultLayout.setVisibility(View.GONE);

		TextView gameTitle = (TextView)findViewById(R.id.gameTitle);
		gameTitle.setVisibility(View.GONE);

		TextView gameText = (TextView)findViewById(R.id.gameText);
		gameText.setVisibility(View.GONE);

		ImageView sponsoredImg = (ImageView)findViewById(R.id.gameImg);
		sponsoredImg.setVisibility(View.GONE);
		
		ImageView lgSponsoredImg = (ImageView)findViewById(R.id.lgGameImg);
		lgSponsoredImg.setVisibility(View.GONE);
		
		ImageView captchaBg = (ImageView)findViewById(R.id.captchaBg);
		captchaBg.setVisibility(View.VISIBLE);
		captchaBg.setImageDrawable(getResources().getDrawable(R.drawable.captcha_bg));
		
		String captchaImg = Server.getCaptcha().captchaimg;
		// A path that does not start with "http" gets the site prefix; "https" values also match
		// and are kept as they are.
		if (!captchaImg.startsWith("http")) {
			captchaImg = "https://site.example" + captchaImg; 
		}
		
        // Sets up the loader again if the field is null, so that displayImage has a loader to use.
        if (imageLoader==null) {
            imageLoader=ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        imageLoader.displayImage(captchaImg,(ImageView)findViewById(R.id.captchaImg),options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // On out-of-memory the memory and disk caches are cleared; other
                            // failure types fall back to the emptyimage set by showImageOnFail.
                            switch (failReason.getType()) {
                                    case OUT_OF_MEMORY:
                                          imageLoader.clearMemoryCache();
                                          imageLoader.clearDiscCache();
                                            break;
                            }
                    }
        });

		((EditText)findViewById(R.id.captchaTxt)).setText("");
		((EditText)findViewById(R.id.captchaTxt)).requestFocus();
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput((EditText)findViewById(R.id.captchaTxt), InputMethodManager.SHOW_IMPLICIT);

    }
    
    /**
     * Fills the shared overlay with Server's easter egg title, text and images, hides the captcha
     * parts, and closes the overlay after the egg's display time.
     */
    public void showEasterEgg() {
		FrameLayout gameLayout = (FrameLayout)findViewById(R.id.gamePlayOverlay);
		gameLayout.setVisibility(View.VISIBLE);

		TextView gameTitle = (TextView)findViewById(R.id.gameTitle);
		gameTitle.setText(Server.getEasterEgg().title);

		TextView gameText = (TextView)findViewById(R.id.gameText);
		gameText.setText(Server.getEasterEgg().desc);

		ImageView sponsoredImg = (ImageView)findViewById(R.id.gameImg);
		sponsoredImg.setVisibility(View.GONE);

		ImageView lgSponsoredImg = (ImageView)findViewById(R.id.lgGameImg);
		lgSponsoredImg.setVisibility(View.GONE);
		
		gameTitle.setVisibility(View.VISIBLE);
		gameText.setVisibility(View.VISIBLE);
		
		LinearLayout alcoholLayout = (LinearLayout)findViewById(R.id.captchaLayout);
		alcoholLayout.setVisibility(View.GONE);
		
		ImageView captchaBg = (ImageView)findViewById(R.id.captchaBg);
		captchaBg.setVisibility(View.GONE);
		
		TextView alcoholTxt = (TextView)findViewById(R.id.captchaAlcohol);
		alcoholTxt.setVisibility(View.GONE);
		
		TextView resultLayout = (TextView)findViewById(R.id.captchaResult);
		resultLayout.setVisibility(View.GONE);
		
		String img = Server.getEasterEgg().img; 
		String lgImg = Server.getEasterEgg().lg_img; 
		String bgImg = Server.getEasterEgg().bg_img;
		String displayTime = Server.getEasterEgg().display_time;
		// display_time is read as seconds: "5" gives 5000 ms, while a value that is null or not a
		// number keeps the 3000 ms default.
		int displayTimeValue = 3000;
		
		try {
			displayTimeValue = Integer.parseInt(displayTime);
			displayTimeValue = displayTimeValue * 1000;
		}
		catch (Exception e) {
			
		}
		
		// Relative paths get the site host; a value that already starts with "http" is loaded as it
		// is. The small image is preferred, and the large one is used only when the small one
		// is skipped.
		if (img.length() > 0) {
			if (!img.startsWith("http")) {
				img = "https://site.example" + img;
			}
			
			sponsoredImg.setVisibility(View.VISIBLE);
			
			try {
				Glide.with(this).load(img).into((ImageView)findViewById(R.id.gameImg));
			} catch (Exception e) {
				
			}
		}
		else if (lgImg.length() > 0) {
			if (!lgImg.startsWith("http")) {
				lgImg = "https://site.example" + lgImg;
			}
			
			lgSponsoredImg.setVisibility(View.VISIBLE);
			
			try {
				Glide.with(this).load(lgImg).into((ImageView)findViewById(R.id.lgGameImg));
			} catch (Exception e) {
				
			}
		}

		// The background image is loaded no matter which foreground image was chosen, and only
		// when bg_img is not empty.
		if (bgImg.length() > 0) {
			if (!bgImg.startsWith("http")) {
				bgImg = "https://site.example" + bgImg;
			}

			captchaBg.setVisibility(View.VISIBLE);
	
			try {
				Glide.with(this).load(bgImg).into((ImageView)findViewById(R.id.captchaBg));
			} catch (Exception e) {
				
			}
		}

		// Hides the overlay after displayTimeValue ms, whether or not the images have finished
		// loading.
		Handler brokerDelayHandler = new Handler();
		brokerDelayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					FrameLayout gameLayout = (FrameLayout)findViewById(R.id.gamePlayOverlay);
					gameLayout.setVisibility(View.GONE);
				}
		}, displayTimeValue);
    }

    /**
     * Hides the keyboard, then reads the typed answer from captchaTxt.
     */
    public void validateCaptcha() {
    	InputMethodManager imm = (InputMethodManager)getSystemService(
    	Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.captchaTxt)).getApplicationWindowToken(),
    	InputMethodManager.HIDE_NOT_ALWAYS);

    	String captcha = ((EditText)findViewById(R.id.captchaTxt)).getText().toString();
    	// The typed text is sent for validation, which the site does; an empty field is cleared
    	// and the keyboard opened again.
    	if (captcha.length() > 0) {
    		validateCaptcha(captcha);
    	}
    	else {
    		((EditText)findViewById(R.id.captchaTxt)).setText("");
    		((EditText)findViewById(R.id.captchaTxt)).requestFocus();
    		InputMethodManager ims = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		ims.showSoftInput((EditText)findViewById(R.id.captchaTxt), InputMethodManager.SHOW_IMPLICIT);
    	}
    }

    /**
     * Sends the answer together with the token of Server's current captcha; a success posts
     * captchaValidated, and a failure posts its error text.
     */
    public void validateCaptcha(final String captcha) {
    	// The progress dialog is skipped while the activity is finishing, but the request thread
    	// still runs; the dismiss checks below allow for a null or closed dialog.
    	if (!isFinishing()) {
    		if (toast != null) {
    			toast.cancel();
    		}
    		progressDialog = ProgressDialog.show(LeaderboardsActivity.this, "", "Validating...");
    		progressDialog.setCancelable(true);
    	}
	        
    	Thread s = new Thread() {  
    		public void run() {

    			try {
    				Server.Requests.validateCaptcha(captcha, Server.getCaptcha().captchatoken);
    			} catch (Server.Requests.ErrorException e) {
    				System.out.println(e.response.html);
    				messageString = e.response.html;
    				Message msg = handler.obtainMessage(1, messageString);
    				handler.sendMessage(msg);

    				if (progressDialog != null && progressDialog.isShowing()) {
    					try {
    						progressDialog.dismiss();
    					} catch (IllegalArgumentException ee) {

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
	                
    				if (progressDialog != null && progressDialog.isShowing()) {
    					try {
    						progressDialog.dismiss();
    					} catch (IllegalArgumentException ee) {

    					}  
    				}

	                return;
				}

				Message msg = handler.obtainMessage(1, captchaValidated);
				handler.sendMessage(msg);
	            
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {

					}  
				}
			}
    	};
    	s.start();
    }

	/**
	 * Empty text shows nothing; otherwise it shows a titleless message with a single OK button
	 * that closes it.
	 */
	public void showDialog(String message) {
		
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

    	AlertDialog alert = builder.create();
    
    	try {
    		alert.show();
    	}
    	catch (Exception e) {
    	}
	}
	
	/**
	 * Empty text shows nothing. The toast is kept in the toast field so that the next request can
	 * cancel it before starting.
	 */
	public void showToast(String message, int length) {

		if (message.length() == 0) {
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

	/**
	 * The first call creates the adapter from leaderboardItems, and later calls refill it with the
	 * whole array built up so far.
	 */
	public void populateTabs() {
        if (listView.getAdapter() == null) {
        	adapter = new LeaderboardsAdapter(this, leaderboardItems);
        	listView.setAdapter(adapter);
        }
        else {
        	((LeaderboardsAdapter)listView.getAdapter()).refill(leaderboardItems);
        }

        // After a later page, scrolls to the first new row: with 20 old rows, 40 in all and pgNum
        // 2, it scrolls to row 20.
        if (lastListItemPosition < leaderboardItems.length && pgNum > 1) {
        	listView.smoothScrollToPosition(lastListItemPosition);
        }
        
        // After the first page of a leaderboard, pgNum is 1, so the list goes back to the top;
        // this also covers a switch made from the picker.
        if (pgNum <= 1 && leaderboardItems.length > 0) {
        	listView.smoothScrollToPosition(0);
        }
    }
	
    /**
     * Likes the member at imagePosition in filteredItems on a new thread; btn is kept in
     * likeUserBtn so that the handler can change its image.
     */
    public void likeUser(final int imagePosition, ImageButton btn) {
		if (!isFinishing()) {
			if (toast != null) {
				toast.cancel();
			}
			
			progressDialog = ProgressDialog.show(LeaderboardsActivity.this, "", "Liking...");
			progressDialog.setCancelable(true);
		}
		
		likeUserBtn = btn;
	        
		Thread s = new Thread() {  
		@Override
		public void run() {
			
			Log.i("Button Tag", "Before Rating " + imagePosition);
		     
	    	try {
				Server.Requests.likeUser(filteredItems[imagePosition].user_id);
			} catch (Server.Requests.ErrorException e) {
		        System.out.println(e.response.html);
                messageString = e.response.html;
                Message msg = handler.obtainMessage(1, messageString);
                handler.sendMessage(msg);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ee) {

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

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ee) {

                    }
                }

                return;
			}
			
			// Set only after the request succeeds and before the message is sent, so the handler
			// marks the member that was actually liked.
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
		};
		s.start();
	}

    /**
     * Rates the member at imagePosition in filteredItems on a new thread; btn is kept in
     * rateUserBtn for the handler.
     */
    public void rateUser(final int imagePosition, ImageButton btn) {
    	int rating = 10;
    	
		if (toast != null) {
			toast.cancel();
		}
		
		// The rating is raised to 11 when the user's elevens total is above 0; any exception on
		// this path keeps the rating at 10.
		try {
			if (Server.getUser().elevens().total > 0) {
				rating = 11;
			}
		}
		catch (Exception ex) {}
		
		rateUserBtn = btn;
		
		final int finalRating = rating;
		// The dialog text shows the chosen rating, for example "Rating 11...".
		progressDialog = ProgressDialog.show(LeaderboardsActivity.this, "", "Rating " + rating + "...");
	        
		Thread s = new Thread() {  
		public void run() {
			// The item is read inside the thread from whatever filteredItems holds when the thread
			// runs.
			LeaderboardsItem item = filteredItems[imagePosition];
	    	Log.i("Button Tag", "Before Rating " + imagePosition + " " + finalRating + " " + item.user_id);
		     
	    	try {
				Server.Requests.rateUser(item.user_id, finalRating + "");
			} catch (Server.Requests.ErrorException e) {
		        System.out.println(e.response.html);
                messageString = e.response.html;
                Message msg = handler.obtainMessage(1, messageString);
                handler.sendMessage(msg);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ee) {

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

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ee) {

                    }
                }

                return;
			}
			
			// memberRating and selectedMemberPosition are set before userRated is sent, so the
			// handler writes the right value into the right item.
			memberRating = finalRating;
			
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
		};
		s.start();
	}

    /**
     * Inflates tabs_bg and sets its tabsText to the given text at size 16 in the default sp unit.
     */
    private static View createTabTextView(final Context context, final String text) {
        final View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setTextSize(16);
        tv.setText(text);

        return view;
    }

    public void adjustHeights() {
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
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
	public void onDestroy() {
		
		// Detaches the adapter from the list before the activity is torn down.
		if (listView != null) {
			listView.setAdapter(null);
		}
		
		super.onDestroy();
	}	

	/**
	 * Id 10 asks for confirmation using selectedItemName and the recipientName text, id 20 shows
	 * the latest messageString, and any other id sets mDialog to null.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		case 10:
			AlertDialog ad = (AlertDialog) dialog;
			TextView recipient = (TextView)findViewById(R.id.recipientName);
			ad.setMessage("Would you like to buy " + selectedItemName + " bling for " + recipient.getText() + " ?");
			break;
		case 20:
			AlertDialog ad2 = (AlertDialog) dialog;
			ad2.setMessage(messageString);
			break;
		default:
			mDialog = null;
		}	   
	}

	@Override 
	public void onBackPressed() {
		Log.i("LeaderboardsActivity", "LeaderboardsActivity onBackPressed");
		
		// Inside a parent, the first back press opens the actions panel and a back press while it
		// is open finishes the activity; standalone, back simply finishes it.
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
		// Any menu item returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP closes the activities
		// above an existing MainActivity instance.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true lets the inflated menu be shown every time.
		return true;
	}
}
