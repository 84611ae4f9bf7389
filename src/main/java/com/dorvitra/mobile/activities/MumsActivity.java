/*
 * Shows a user's "Mumms" in four tabs that share one ListView. Each tab loads its items on a
 * worker thread through Server.Requests.getMums, and the results come back to the UI thread
 * through handler, which compares the posted text with fixed status strings. Like, rate, like-back
 * and captcha calls all work the same way: show a ProgressDialog, run the request on a new Thread,
 * post a status string or the server's error text, then dismiss the dialog. The handler then
 * refills the list, switches the overlay into its captcha-done state, or shows the text as a
 * custom toast. The fields alertItems, filteredItems, messageString, toast, progressDialog and the
 * isVip flag are shared between these paths. The isVip flag makes onTabChanged skip its reload.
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.captcha.Captcha;
import com.dorvitra.mobile.captcha.TextCaptcha;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.MumsItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class MumsActivity extends Activity implements TabHost.OnTabChangeListener {

    private ProgressDialog                    		progressDialog;
    public ArrayList<LazyAdapter>             		adapters;
    public ArrayList<BlingAdapter>            		blingAdapters;
    public MumsAdapter                       		adapter;
    /**
     * Index of the tab to open, read from the "tab" extra (default 0). It is used as an index into
     * tabs, tabIds and fetchMessage.
     */
    public int                                      selectedTab;
    public GridView                           		blingGrid;
    public BlingAdapter                       		blingAdapter;
    private Dialog                            		mDialog;
   	String                                    		selectedItemId;
   	String                                    		selectedItemName;
	private AlertFilterItem[]                 		filters;
    /**
     * The array last read from Server.getMumItems after a successful fetch. onTabChanged and the
     * VIP dialog set it to null while a reload is pending.
     */
    private MumsItem[]                			    alertItems;
    /**
     * Holds the same array reference as alertItems after a fetch. Row clicks, likeUser and
     * rateUser index it by list position, so its order must match what the adapter shows.
     */
    private MumsItem[]                              filteredItems;
    private TabHost                           		mTabHost;
    /**
     * Written by worker threads just before they post an error to handler. onPrepareDialog also
     * reads it for dialog id 20.
     */
    private String                            		messageString = "";
    /**
     * While true, onTabChanged does not reload. The VIP dialog sets it only around its own
     * setCurrentTab(0) call.
     */
    private boolean                           		isVip;
    /**
     * The last custom toast shown. Each new request cancels it, so an old message does not stay on
     * screen over a new progress dialog.
     */
    Toast 											toast;
    public ListView                          		listView;
    /**
     * Status texts that workers post to handler. Handler matches them with equals, so any server
     * message must differ from these to reach the toast branch.
     */
    final String									alertsFetched		= "Alerts Fetched";
    final String									likeBacksFetched	= "Likebacks Fetched";
    final String									blingSent			= "Bling Sent";
   	/**
   	 * Tab labels. The "\n" breaks each label into two lines, which works because createTabs turns
   	 * single-line mode off on the title views.
   	 */
   	String[]								        tabs				= 
   																		{
   																			"Active\nMumms", "Expired\nMumms", "Friend's\nMumms", "Own\nMumms"
   																		};
   	/**
   	 * Tab ids sent to getMums. These are parallel to tabs and fetchMessage, which getAlerts
   	 * indexes by the current tab, so all three arrays must keep the same length and order.
   	 */
   	String[]								        tabIds				= 
   																		{
   																			"active", "expired", "friends", "own"
   																		};
   	/**
   	 * Names used in the progress text. Tab 2, for example, gives "Fetching Friend's Mumms...".
   	 */
   	String[]								        fetchMessage		= 
   																		{
   																			"Active Mumms", "Expired Mumms", "Friend's Mumms", "Mumms"
   																		};
    final String									userLiked			= "User Liked";
    final String									userRated			= "User Rated";
    final String									captchaValidated	= "Captcha Validated";
    final String									noMore				= "No more";
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	/**
	 * The rating value last sent successfully by rateUser, either 10 or 11.
	 */
	int                               				memberRating;
    /**
     * The list position of the last successful like or rate.
     */
    int                               				selectedMemberPosition;
    /**
     * The last button passed to likeUser. Handler changes its image when a server message contains
     * "liked".
     */
    ImageButton                       				likeUserBtn;
    /**
     * The last button passed to rateUser. Handler changes its image when a server message contains
     * "already done that".
     */
    ImageButton                       				rateUserBtn;
    /**
     * Display options for the captcha image. RGB_565 stores 2 bytes per pixel instead of 4. A stub
     * image shows while loading, for an empty URI and on failure.
     */
    DisplayImageOptions              				options;
	/**
	 * Shared by the three click listeners in onCreate, so a tap on any of them blocks all three
	 * for 1000 ms.
	 */
	private long                                 	mLastClickTime = 0;
	/**
	 * The text of the option last chosen in the likes dialog.
	 */
	private String                               	selectedType = "";
	/**
	 * Filled from intent extras in onCreate. A missing or empty userId is replaced by the
	 * logged-in user's id.
	 */
	private String									userId = "";
	private String									userName = "";
	private String									userColor = "";

    /**
     * Wires up the views and listeners, builds the tabs once, and starts loading the selected tab.
     * Any extras must be read before the title is set and before getAlerts runs, because both
     * depend on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mums);

        // The universal image loader is used only for the captcha image. showAppCaptcha creates it
        // again if this field is ever null.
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
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        userColor = intent.getStringExtra("userColor");
        selectedTab = intent.getIntExtra("tab", 0);

        isVip = false;

        ((TextView) findViewById(R.id.featureTitle)).setText("Mumms");
        // With a name, the title is coloured HTML. With userColor null and name "N", for example,
        // it becomes "<font color='#FFFFFF'>N's </font>Mumms".
        if(userName != null && userName.length() > 0){
        	String color = userColor;
        	if(color == null || color.length() == 0)
        		color = "FFFFFF";
            ((TextView) findViewById(R.id.featureTitle)).setText(Html.fromHtml("<font color='#" + color + "'>" + userName + "'s </font>Mumms"));
        }else{
            ((TextView) findViewById(R.id.featureTitle)).setText("Mumms");
        }

        // Fetches default to the logged-in user when no other user was passed in.
        if(userId == null || userId.length() == 0)
            userId = Server.getUser().id;

        ImageButton englishBtn= (ImageButton) findViewById(R.id.showMenu);
        // A null parent means the activity runs on its own, so the button is a back arrow that
        // finishes it. Embedded in a parent, the button toggles MainActivity's side actions.
        if(getParent() == null){
        	englishBtn.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        }else{
        	englishBtn.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }
        englishBtn.setOnTouchListener(new ButtonOnTouchHighlighter(englishBtn));
        englishBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Debounce: with a tap accepted at 5000 ms elapsed, a tap at 5600 ms (difference
                // 600) is ignored and one at 6100 ms is accepted.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
				if(getParent() != null){
					if(MainActivity.viewActionsContentView.isActionsShown())
						MainActivity.viewActionsContentView.showContent();
					else
						MainActivity.viewActionsContentView.showActions();
				}else{
					finish();
				}
            }
        });

		// Closes the shared overlay used for the easter egg and the captcha.
		Button closeGameButton= (Button) findViewById(R.id.closeGame);
        closeGameButton.setOnTouchListener(new ButtonOnTouch(closeGameButton));
        closeGameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
				((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
            }
        });
        listView = (ListView) findViewById(android.R.id.list);
        // Blocking descendant focus lets row taps reach onItemClick even when rows hold focusable
        // buttons.
        listView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
     		   	// The position indexes filteredItems, which must be the array the adapter is
     		   	// showing.
     		   	Intent intentMumVote = new Intent(MumsActivity.this, MumVoteActivity.class);
	     		intentMumVote.putExtra("userId", filteredItems[position].user_id);
	     		intentMumVote.putExtra("userName", filteredItems[position].dname);
	     		intentMumVote.putExtra("userColor", filteredItems[position].lclass_color);
	     		intentMumVote.putExtra("mumid", filteredItems[position].id);
	     		intentMumVote.putExtra("mumTitle", filteredItems[position].title);
	     		startActivity(intentMumVote);
     		  }
        });
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        // A TabHost found by id needs setup() before tabs can be added to it.
        mTabHost.setup();
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
        // Tabs are built only when none exist, so the four specs are never added twice.
        if(mTabHost.getTabWidget().getTabCount() == 0){
            createTabs();
        }
        // The listener is attached after the initial tab is selected, so this selection does not
        // start a reload. getAlerts at the end of onCreate does the first load.
        mTabHost.setCurrentTab(selectedTab);
        mTabHost.setOnTabChangedListener(this);
        
        Button captchaFooterButton = (Button) findViewById(R.id.captchaCheck);
        captchaFooterButton.setOnTouchListener(new ButtonOnTouch(captchaFooterButton));
        captchaFooterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                validateCaptcha();
            }
        });
        ((EditText)findViewById(R.id.captchaTxt)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    if (actionId == EditorInfo.IME_ACTION_DONE) {
			    	validateCaptcha();
			        return true;
			    }
			    return false;
			}
		});

        getAlerts();
    }

    /**
     * Every tab's content factory returns the same listView. Switching tabs therefore only changes
     * the data, not the view. The first adapter shows whatever Server.getMumItems holds before any
     * fetch.
     */
    public void createTabs(){
    	listView = (ListView) findViewById(android.R.id.list);
    	adapter = new MumsAdapter(this, Server.getMumItems());
		listView.setAdapter(adapter);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        for (int i=0; i<tabs.length; i++) {
            TabHost.TabSpec tab = mTabHost.newTabSpec(tabs[i])
               .setIndicator(tabs[i])
               .setContent(new TabHost.TabContentFactory() {
        			public View createTabContent(String tag) {
        	            return listView;
        			}
        		});
            mTabHost.addTab(tab);
		}
    	// Each tab is shrunk to 66% of its layout height. A height of 96 px, for example, gives
    	// (int) 63.36 = 63.
    	final int tabcount = mTabHost.getTabWidget().getTabCount();
        for(int i = 0; i < tabcount; i++) {
    		View view = mTabHost.getTabWidget().getChildTabViewAt(i);
    		if(view != null) {
	    		ViewGroup.LayoutParams vlp = view.getLayoutParams();
	    		vlp.height = (int) (vlp.height * 0.66);
    		    // The title is centred, bold and multi-line so the two-line labels fit.
    		    final View tv = view.findViewById(android.R.id.title);
    		    if (tv instanceof TextView) {
    		        final TextView txtv = (TextView) tv;
    		        txtv.setGravity(Gravity.CENTER);
    		        txtv.setSingleLine(false);
    		        txtv.setTypeface(null, Typeface.BOLD);
    		        tv.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    		        tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    		    }
    		}
    	}
    }

    /**
     * Shows five options. Option 0 reloads the normal list. The other four need
     * Server.getUser().vic to equal "1"; otherwise the VIP prompt is shown.
     */
    public void showVipOnlyOptions(){

    	final String[] items = new String[] { "Who Liked Me", "Who Liked Me Back Today", "Who HASN'T Liked Me Back Today", "Who I'VE Liked Back Today", "Who I HAVEN'T Liked Back Today" };
    	// These values are parallel to items. The empty value at index 0 is never sent, because
    	// option 0 takes the other branch.
    	final String[] itemVal = new String[] { "", "likebacks","nolikebacks","ivelikedback","ivenotlikedback" };
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.select_dialog_item1, items);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Likes & Like Backs");
    	builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	    	selectedType = items[item];
		     	if(item > 0){
		     		if(Server.getUser().vic.equals("1")){
		     			// setCurrentTab calls onTabChanged straight away when the tab changes.
		     			// Setting isVip to true around the call stops that reload, so the list is
		     			// filled only by getLikeBacks.
		     			isVip = true;
		                mTabHost.setCurrentTab(0);
		                isVip = false;
		                ((TextView) findViewById(R.id.featureTitle)).setText(Html.fromHtml("Blogs<br><font color=yellow>" + items[item] + "</font>"));
		     			getLikeBacks(itemVal[item]);
		     		}else{
		     			showVIPNeeded();
		     		}
		     	}else{
		     		// On tab 0, setCurrentTab(0) would not fire the listener, so the reload is
		     		// done here directly. On any other tab, switching to 0 with isVip false lets
		     		// onTabChanged reload.
		     		if(mTabHost.getCurrentTab() == 0){
		     			isVip = false;
		     			alertItems = null;
		     	    	listView.setAdapter(null);
		                ((TextView) findViewById(R.id.featureTitle)).setText(Html.fromHtml("My Likes, Rates & Profile Viewers"));
		     			getAlerts();
		     		}else{
		     			isVip = false;
		     			mTabHost.setCurrentTab(0);
		     		}
		     		dialog.cancel();
		     	}
    	    }
    	});
    	AlertDialog alert = builder.create();
    	// If showing fails, for example because the activity window is already gone, the error is
    	// ignored and no dialog appears.
    	try{
    		alert.show();
    	}catch(Exception e){
    	}
    	
    }

    /**
     * Loads the current tab's items off the UI thread. The progress text and the request id both
     * come from the tab index at the time of the call.
     */
    public void getAlerts() {

		if((toast != null)){
			toast.cancel();
		}

        progressDialog = ProgressDialog.show(this, "", "Fetching "  + ( fetchMessage[mTabHost.getCurrentTab()] ) + "...");

        Thread checkUpdate = new Thread() {
            public void run() {
        		try{
	      			// The results are read afterwards through Server.getMumItems, so this request
	      			// must complete before alertItems is assigned.
	      			Server.Requests.getMums(  tabIds[mTabHost.getCurrentTab()], userId);
	      		} catch (Server.Requests.ErrorException e) {
	      		    System.out.println(e.response.html);
                	messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
				    try{
				    	// dismiss can throw IllegalArgumentException if the dialog's window is no
				    	// longer attached, so that error is ignored.
				    	progressDialog.dismiss();
				    }catch(java.lang.IllegalArgumentException exc){
				    }
	      			return;
	      		}catch(Exception e){
					FirebaseCrash.report(e);
	      			Log.d("BlingException", e.toString());
	      			messageString = e.toString();
	      			messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
				    try{
				    	progressDialog.dismiss();
				    }catch(java.lang.IllegalArgumentException exc){
				    }
	      			return;
	      		}
        		alertItems = Server.getMumItems();
        		// filteredItems is the same array as alertItems, not a copy, so list positions map
        		// straight onto it.
        		filteredItems = alertItems;
          		Message msg = handler.obtainMessage(1, alertsFetched);
          		handler.sendMessage(msg);
			    try{
			    	progressDialog.dismiss();
			    }catch(java.lang.IllegalArgumentException exc){
			    }
            }
        };
        checkUpdate.start();

    }

    /**
     * Requests one like-back list by type. On success it posts likeBacksFetched, which handler
     * treats like alertsFetched and passes to populateTabs.
     */
    public void getLikeBacks(final String type) {

		if((toast != null)){
			toast.cancel();
		}

        progressDialog = ProgressDialog.show(this, "", "Fetching...");

        Thread checkUpdate = new Thread() {
            public void run() {
        		try{
	      			Server.Requests.getLikeBacks(type);
	      		} catch (Server.Requests.ErrorException e) {
	      		    System.out.println(e.response.html);
                	messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
				    try{
				    	progressDialog.dismiss();
				    }catch(java.lang.IllegalArgumentException exc){
				    }
	      			return;
	      		}catch(Exception e){
					FirebaseCrash.report(e);
	      			Log.d("BlingException", e.toString());
	      			messageString = e.toString();
	      			messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
				    try{
				    	progressDialog.dismiss();
				    }catch(java.lang.IllegalArgumentException exc){
				    }
	      			return;
	      		}
          		Message msg = handler.obtainMessage(1, likeBacksFetched);
          		handler.sendMessage(msg);
			    try{
			    	progressDialog.dismiss();
			    }catch(java.lang.IllegalArgumentException exc){
			    }
            }
        };
        checkUpdate.start();

    }

    /**
     * Shows a plain OK dialog. An empty message shows nothing.
     */
    public void showDialog(String message){

      	if(message.length() == 0)
      		return;

    	AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
    	builder.setTitle("");
    	builder.setMessage(message);
    	builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	    	dialog.cancel();
    	    }
    	});
    	AlertDialog alert = builder.create();
    	try{
    		alert.show();
    	}catch(Exception e){
    	}
    	
    }

    /**
     * The upgrade button makes the logged-in user the selected recipient through
     * Server.setSelectedRecipient before opening VIPActivity titled "Gift VIP".
     */
    public void showVIPNeeded(){

    	AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
    	builder.setTitle("You need to be a VIP to access this feature!");
    	builder.setMessage("");
    	builder.setPositiveButton("Upgrade to VIP", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	    	RecipientItem recipientItem = new RecipientItem();
    	    	recipientItem.user_id = Server.getUser().id;
    	    	recipientItem.dname = Server.getUser().nickname;
    	    	recipientItem.lclass_color = Server.getUser().lclass_color;
    	    	recipientItem.photo_url = Server.getUser().profile_image;
    	    	Server.setSelectedRecipient(recipientItem);
		        Intent intent = new Intent(MumsActivity.this, VIPActivity.class);
		        intent.putExtra("title", "Gift VIP");
		        startActivity(intent);
    	    }
    	});
    	builder.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	    	dialog.cancel();
    	    }
    	});
    	AlertDialog alert = builder.create();
    	try{
    		alert.show();
    	}catch(Exception e){
    	}
    	
    }

	/**
	 * Builds a centred toast from the toast_custom layout and keeps it in toast, so the next
	 * request can cancel it. An empty message shows nothing.
	 */
	public void showToast(String message, int duration){

      	if(message.length() == 0)
      		return;

        View layout = getLayoutInflater().inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.toast_custom));

        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(message);
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(duration);

        toast.show();

	}

    public void populateTabs() {

    	// A null adapter means the list was cleared for a reload, so a new MumsAdapter is made.
    	// Otherwise the existing adapter is refilled in place.
    	if(listView.getAdapter() == null){
    		adapter = new MumsAdapter(this, alertItems);
    		listView.setAdapter(adapter);
    	}else{
    		((MumsAdapter) listView.getAdapter()).refill(alertItems);
    	}

    	// Only an empty array shows "No Mumms Found". A null array shows no toast.
    	if(alertItems != null && alertItems.length == 0){
    		showToast("No Mumms Found", Toast.LENGTH_SHORT);
    	}

    }

    /**
     * Clears the list and title, then loads the new tab. Because setCurrentTab calls this
     * directly, the isVip flag has to be set before that call to have any effect.
     */
    public void onTabChanged(String tabId){
    	// While the like-back option forces tab 0, that tab change does not reload.
    	if(!isVip){
     		alertItems = null;
	    	listView.setAdapter(null);
	        ((TextView) findViewById(R.id.featureTitle)).setText(Html.fromHtml("Mumms"));
    		getAlerts();
    	}
    }

    /**
     * The dialog is skipped if the activity is finishing, but the request still runs. The dialog
     * can be cancelled by the user, which is why the worker checks isShowing before dismissing.
     */
    public void likeUser(final int imagePosition, ImageButton likeUserBtn) {

		if(!isFinishing()){
			if((toast != null)){
				toast.cancel();
			}
			progressDialog = ProgressDialog.show(this, "", "Liking...");
			progressDialog.setCancelable(true);
		}
		this.likeUserBtn = likeUserBtn;

        Thread checkUpdate = new Thread() {
            public void run() {
        		Log.i("Button Tag", "Before Rating " + imagePosition);
        		try{
	      			// Reads filteredItems on the worker thread, so the array must still hold this
	      			// position when the thread runs.
	      			Server.Requests.likeUser(filteredItems[imagePosition].user_id );
	      		} catch (Server.Requests.ErrorException e) {
	      		    System.out.println(e.response.html);
                	messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
		    		if((progressDialog != null) && progressDialog.isShowing()){
					    try{
					    	progressDialog.dismiss();
					    }catch(java.lang.IllegalArgumentException exc){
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
		    		if((progressDialog != null) && progressDialog.isShowing()){
					    try{
					    	progressDialog.dismiss();
					    }catch(java.lang.IllegalArgumentException exc){
					    }
		    		}
	      			return;
	      		}
				// The position is recorded only after the server accepts the like.
				selectedMemberPosition = imagePosition;
          		Message msg = handler.obtainMessage(1, userLiked);
          		handler.sendMessage(msg);
	    		if((progressDialog != null) && progressDialog.isShowing()){
				    try{
				    	progressDialog.dismiss();
				    }catch(java.lang.IllegalArgumentException exc){
				    }
	    		}
            }
        };
        checkUpdate.start();

    }

    /**
     * Sends a rating of 10, or 11 when the user's elevens().total is above 0. Any exception while
     * checking keeps 10. For example, a total of 3 gives "Rating 11...".
     */
    public void rateUser(final int imagePosition, ImageButton rateUserBtn) {

		if((toast != null)){
			toast.cancel();
		}

		int rating = 10;
		try{
			if(Server.getUser().elevens().total > 0)
				rating = 11;
		}catch(Exception e){
		}
		final int ratingInt = rating;
		this.rateUserBtn = rateUserBtn;

        progressDialog = ProgressDialog.show(this, "", "Rating " + ratingInt + "...");

        Thread checkUpdate = new Thread() {
            public void run() {
        		MumsItem item = filteredItems[imagePosition];
        		Log.i("Button Tag", "Before Rating " + imagePosition + " " + ratingInt + " " + item.user_id);
        		// The server receives the rating as a decimal string, either "10" or "11".
        		String rating = "" + ratingInt;
        		try{
	      			Server.Requests.rateUser( item.user_id, rating);
	      		} catch (Server.Requests.ErrorException e) {
	      		    System.out.println(e.response.html);
                	messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
		    		if((progressDialog != null) && progressDialog.isShowing()){
					    try{
					    	progressDialog.dismiss();
					    }catch(java.lang.IllegalArgumentException exc){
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
		    		if((progressDialog != null) && progressDialog.isShowing()){
					    try{
					    	progressDialog.dismiss();
					    }catch(java.lang.IllegalArgumentException exc){
					    }
		    		}
	      			return;
	      		}
				// Both values are stored only after a successful request.
				memberRating = ratingInt;
				selectedMemberPosition = imagePosition;
          		Message msg = handler.obtainMessage(1, userRated);
          		handler.sendMessage(msg);
	    		if((progressDialog != null) && progressDialog.isShowing()){
				    try{
				    	progressDialog.dismiss();
				    }catch(java.lang.IllegalArgumentException exc){
				    }
	    		}
            }
        };
        checkUpdate.start();

    }

    /**
     * Inflates the tab label layout with no parent and sets its text at 16 sp.
     */
    private static View createTabTextView(final Context context, final String text) {
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.tabs_bg, null);
        final TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setTextSize(16);
        tv.setText(text);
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

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread. Every sender in this class passes a String as obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			String messageText = (String) msg.obj;
			if( messageText.equals( alertsFetched ) || messageText.equals( likeBacksFetched ) ){
            	populateTabs();
            }else if( messageText.equals( userLiked ) || messageText.equals( userRated ) ){
            	// like and rate confirmations need no further handling
            }else if( messageText.equals( captchaValidated ) ){
        		// After a successful validation, the server decides whether another captcha is
        		// needed. If not, the input row is hidden, the result texts are shown, and the
        		// overlay closes after 1500 ms.
        		if(Server.showCaptcha()){
        			showAppCaptcha();
        		}else{
            		((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.GONE);
            		((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.VISIBLE);
            		((TextView) findViewById(R.id.captchaResult)).setVisibility(View.VISIBLE);
            		// This local Handler hides the field of the same name. It is used only for the
            		// delayed close.
            		final Handler handler = new Handler();
            		handler.postDelayed(new Runnable() {
			        	@Override
			        	public void run() {
							((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
			        	}
			        }, 1500);
        		}
            }else if( messageText.length() > 0 ){
				// The phrase anywhere in the text, including at its start, switches the button.
				// likeUserBtn is only set by likeUser, so the swap is skipped while it is null.
				if( messageText.indexOf("liked") >= 0 && MumsActivity.this.likeUserBtn != null ){
					MumsActivity.this.likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
				}
				// rateUserBtn is only set by rateUser, so the swap is skipped before any rate call.
				if( messageText.indexOf("already done that") >= 0 && rateUserBtn != null ){
					rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
				}
            	showToast(messageText, Toast.LENGTH_SHORT);
            }
		}
    };

    public View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    /**
     * Fills the overlay from Server.getEasterEgg() and hides all captcha views. The overlay closes
     * on its own after the egg's display time.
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
    	// display_time is a number of seconds in text form. "5" gives 5000 ms; "abc" or null fails
    	// to parse and keeps 3000 ms.
    	int display_seconds = 3000;
		try{
	    	display_seconds = Integer.parseInt(display_time) * 1000;
		}catch(Exception e){
		}
		// Relative paths get the host prefix; full http URLs are loaded as they are.
		// The large image is only tried when the small one is not used.
		if (img.length() > 0) {
			if (!img.startsWith("http")) {
				img = "https://social.example" + img;
			}
			((ImageView) findViewById(R.id.gameImg)).setVisibility(View.VISIBLE);
			try{
				Glide.with(this).load(img).into(((ImageView) findViewById(R.id.gameImg)));
			}catch(Exception e){
			}
		}else{
			if (lg_img.length() > 0) {
				if (!lg_img.startsWith("http")) {
					lg_img = "https://social.example" + lg_img;
				}
				((ImageView) findViewById(R.id.lgGameImg)).setVisibility(View.VISIBLE);
				try{
					Glide.with(this).load(lg_img).into(((ImageView) findViewById(R.id.lgGameImg)));
				}catch(Exception e){
				}
			}
		}
		// The background image is handled separately from the two images above and is drawn into
		// the captchaBg view.
		if (bg_img.length() > 0) {
			if (!bg_img.startsWith("http")) {
				bg_img = "https://social.example" + bg_img;
			}
			((ImageView) findViewById(R.id.captchaBg)).setVisibility(View.VISIBLE);
			try{
				Glide.with(this).load(bg_img).into(((ImageView) findViewById(R.id.captchaBg)));
			}catch(Exception e){
			}
		}
        // The overlay is hidden after the delay even if it was already closed with the close
        // button.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
        	@Override
        	public void run() {
				((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
        	}
        }, display_seconds);

    }

    /**
     * Switches the overlay to captcha mode: it hides the egg views, shows the captcha background,
     * loads the server's captcha image, and focuses the input with the keyboard up.
     */
    public void showAppCaptcha(){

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
    	String img = Server.getCaptcha().captchaimg;
		// Relative image paths get the site host added in front. Full http URLs are used as they
		// are.
		if (!img.startsWith("http")) {
			img = "https://social.example" + img;
		}
        if(imageLoader == null){

            imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        }
        imageLoader.displayImage(img, (ImageView) findViewById(R.id.captchaImg), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    			// On out-of-memory both caches are cleared. Other failures are ignored, so the
    			// fail image from options stays in place.
    			switch (failReason.getType()) {
    				case OUT_OF_MEMORY:
    					imageLoader.clearMemoryCache();
    					imageLoader.clearDiscCache();
    					break;
    				case IO_ERROR:
    					break;
    				case DECODING_ERROR:
    					break;
    				case NETWORK_DENIED:
    					break;
    				case UNKNOWN:
    					break;
    			}
            }
        });
		((EditText)findViewById(R.id.captchaTxt)).setText("");
		((EditText)findViewById(R.id.captchaTxt)).requestFocus();
    	((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(((EditText)findViewById(R.id.captchaTxt)), InputMethodManager.SHOW_IMPLICIT);

    }

	public void validateCaptcha(){

		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((EditText)findViewById(R.id.captchaTxt)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		String captchatxt = ((EditText)findViewById(R.id.captchaTxt)).getText().toString();
		// The site checks the typed text; an empty field is cleared for another try.
		if(captchatxt.length() > 0){
			validateCaptcha(captchatxt);
		}else{
			((EditText)findViewById(R.id.captchaTxt)).setText("");
			((EditText)findViewById(R.id.captchaTxt)).requestFocus();
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(((EditText)findViewById(R.id.captchaTxt)), InputMethodManager.SHOW_IMPLICIT);
		}

	}

    /**
     * Sends the typed text together with the current captcha token. Success posts
     * captchaValidated; any failure shows the server text or the generic error as a toast.
     */
    public void validateCaptcha(final String captchatxt){

		if(!isFinishing()){
			if((toast != null)){
				toast.cancel();
			}
			progressDialog = ProgressDialog.show(this, "", "Validating...");
			progressDialog.setCancelable(true);
		}

        Thread checkUpdate = new Thread() {
            public void run() {
        		try{
        			Server.Requests.validateCaptcha(captchatxt, Server.getCaptcha().captchatoken);
        		} catch (Server.Requests.ErrorException e) {
        		    System.out.println(e.response.html);
                	messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
		    		if((progressDialog != null) && progressDialog.isShowing()){
					    try{
					    	progressDialog.dismiss();
					    }catch(java.lang.IllegalArgumentException exc){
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
		    		if((progressDialog != null) && progressDialog.isShowing()){
					    try{
					    	progressDialog.dismiss();
					    }catch(java.lang.IllegalArgumentException exc){
					    }
		    		}
        			return;
        		}
          		Message msg = handler.obtainMessage(1, captchaValidated);
          		handler.sendMessage(msg);
	    		if((progressDialog != null) && progressDialog.isShowing()){
				    try{
				    	progressDialog.dismiss();
				    }catch(java.lang.IllegalArgumentException exc){
				    }
	    		}
            }
        };
        checkUpdate.start();

    }

    /**
     * Shows a numbers-only captcha drawn on the device at 300x100, displayed at double size
     * (600x200). The dialog cannot be cancelled, so only a correct answer closes it.
     */
    private void showCaptcha(){

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Are you Human?");

    	LinearLayout linearLayout = new LinearLayout(this);
    	linearLayout.setOrientation(LinearLayout.VERTICAL);

    	final Captcha captcha = new TextCaptcha(300, 100, 1, TextCaptcha.TextOptions.NUMBERS_ONLY);


    	ImageView imageView = new ImageView(this);
    	imageView.setImageBitmap(captcha.image);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(captcha.width * 2, captcha.height * 2);
    	lp.setMargins(0, 0, 0, 5);
    	imageView.setLayoutParams(lp);
    	final EditText input = new EditText(this);
    	input.setHint("Enter the number...");
    	linearLayout.addView(imageView);  
    	linearLayout.addView(input);
    	builder.setCancelable(false);
    	builder.setView(linearLayout);

    	// This listener does nothing. The real handler is attached after show, so a wrong answer
    	// does not auto-dismiss the dialog.
    	builder.setNeutralButton("Verify", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int i) {
	
		    }
		});

    	final AlertDialog dialog = builder.create();
    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();

		// getButton returns the button only after show, so this must stay after dialog.show().
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final String captchaEntered = input.getText().toString();
		    	
		    	// Both outcomes are sent to Server.Requests.track on a background thread, and
		    	// tracking errors are ignored. Only an exact string match closes the dialog.
		    	if(captchaEntered.equals(captcha.answer)){
		             Thread t = new Thread() {
		                 public void run() {
					    	try {
			                    Server.Requests.track( "LikesRatesViews" + " - Captcha Expected - " + captcha.answer + " Answered - " + captchaEntered);
							} catch (Exception e) {
							}
		                 }
		             };
		             t.start();
					((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        	dialog.dismiss();
		    	}else{
		             Thread t = new Thread() {
		                 public void run() {
					    	try {
			                    Server.Requests.track( "LikesRatesViews Error" + " - Captcha Expected - " + captcha.answer + " Answered - " + captchaEntered);
							} catch (Exception e) {
							}
		                 }
		             };
		             t.start();
					input.setText("");
					input.setHint("Incorrect! Try again...");
					input.requestFocus();
		    	}
		    	
		    	
		        
		    }
		});

    }

    /**
     * Fills in the messages for the legacy managed dialogs. Id 10 builds a purchase question from
     * selectedItemName and the recipientName view. Id 20 shows messageString. Any other id clears
     * mDialog.
     */
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 10:
            	((AlertDialog) dialog).setMessage("Would you like to buy " + selectedItemName + " bling for " + ((TextView) findViewById(R.id.recipientName)).getText() + " ?");
                break;
            case 20:
              	((AlertDialog) dialog).setMessage(messageString);
               break;
            default:
                mDialog = null;
            }
    }

	/**
	 * The adapter is detached before the superclass tears down the activity.
	 */
	@Override
	public void onDestroy(){
        if (listView != null) {
            listView.setAdapter(null);
        }
		super.onDestroy();
	}

    /**
     * Unlike the top-left button, back does not toggle. When embedded, a second back press
     * finishes the activity once the actions are already shown.
     */
    @Override
	public void onBackPressed() {
		Log.i("MyAlertsActivity", "MyAlertsActivity onBackPressed");
		if(getParent() != null){
			//the main menu is showing, close app
			if(MainActivity.viewActionsContentView.isActionsShown())
				finish();
			else
				MainActivity.viewActionsContentView.showActions();
		}else{
			finish();
		}
	}
	protected void onStart(){
		Log.i("MyAlertsActivity", "MyAlertsActivity onStart");
		super.onStart();
	}
	protected void onStop(){
		Log.i("MyAlertsActivity", "MyAlertsActivity onStop");
		super.onStop();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	/**
	 * Any menu item brings MainActivity forward and clears the activities above it, then the item
	 * is still passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Returning true lets the menu be shown every time.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
}
