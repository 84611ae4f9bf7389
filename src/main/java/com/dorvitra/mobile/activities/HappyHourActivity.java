/*
 * Lists happy hour slots grouped into day tabs and lets the user pick a start date, book a slot
 * with coins, raffle tickets or a free gift, and set a slot message. Each server call runs on a
 * plain worker thread, stores its results in Server or in fields, and posts a string to the
 * main-thread handler. The handler refreshes the UI: after a fetch it rebuilds the tabs, and after
 * a booking or message result it patches the cached item in place and refills the one shared
 * ListView adapter. The fields happyhourItems, tabs and happyhours are shared by all steps, and
 * selectedHappyHour must still point at the chosen row of the current tab when a booking result
 * arrives.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.AlertItem;
import com.dorvitra.mobile.siteObjects.HappyHourItem;
import com.dorvitra.mobile.siteObjects.HappyHourSign;
import com.dorvitra.mobile.siteObjects.RaffleBucketItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Listens for tab changes on its own TabHost. Every tab shows the same ListView, so a tab switch
 * only swaps the data held by that list's adapter.
 */
public class HappyHourActivity extends Activity implements TabHost.OnTabChangeListener {
    /**
     * Matches the showDialog(999) call on the next button and the case in onCreateDialog that
     * builds the date picker.
     */
    static final int DATE_DIALOG_ID = 999;
    private ProgressDialog progressDialog;
    /**
     * Holds the last error text sent through the handler; onPrepareDialog also reads it for dialog
     * id 20.
     */
    private String messageString = "";
    /**
     * Keeps the last toast so each new request or confirmation can cancel it before showing its
     * own dialog.
     */
    Toast toast;
    private Dialog mDialog;
    String selectedItemName;
    String selectedItemId;
    /**
     * The single entry under the "current" key of the fetched map, set in populateTabs and read by
     * the partner panel's click listener.
     */
    public HappyHourItem partnerItem;
   
    public BlingAdapter blingAdapter;
    public GridView blingGrid;
    public ArrayList<LazyAdapter> adapters;
    public ArrayList<BlingAdapter> blingAdapters;
    
    public HappyHourAdapter adapter;
    public ListView listView;
    /**
     * Index of the row being booked within the current tab's array; the confirm methods set it,
     * and the handler later writes the booking result into that row.
     */
    public int selectedHappyHour;
    public int selectedTab;
    
    private TabHost mTabHost;
    /**
     * Maps each tab title to its array of slots and may also hold a "current" entry; the whole map
     * is replaced from Server on each successful fetch.
     */
    private HashMap<String, HappyHourItem[]> happyhours;
    
    /**
     * The handler compares incoming message strings with happyHoursFetched, happyHourBooked and
     * happyHourMessageSet; any other non-empty string is shown as a toast.
     */
    final String happyHoursFetched = "HappyHours Fetched";
    final String fuMarriageDeclined = "fuMarriage Declined";
    final String fuMarriageAccepted = "fuMarriage Accepted";
    final String fuMarriageCancelled = "fuMarriage Cancelled";
    final String fuEngagementCalledOff = "fuEngagement Called Off";
    final String fuMarried = "fuMarried";
    final String fuDivorced = "fuDivorced";
    final String blingSent = "Bling Sent";
    final String happyHourBooked = "Happy Hour Booked";
    final String happyHourMessageSet = "Happy hour Message Set";
    /**
     * The array bound to the list right now. populateTabs, onTabChanged, the tab content factory
     * and the handler all reassign it, and the confirm methods index into it with the row position
     * they are given.
     */
    private HappyHourItem[] happyhourItems;
    private AlertItem[] filteredItems;
    private AlertFilterItem [] filters;
    private HappyHourSign[] happyHourSigns;
    /**
     * Tab titles in tab order, filled from Server after a fetch, so tabs[mTabHost.getCurrentTab()]
     * gives the key into happyhours for the visible tab.
     */
    String [] tabs = {};
    String [] tabIds = {};
    /**
     * populateTabs reads indices 0 to 4, so the array from Server needs at least five entries.
     */
    String [] hhPitch = {};

    public String userId = "";
    public String partnerId = "";
    /**
     * Shared debounce time for the menu, credit and partner-panel buttons: a click less than 1000
     * ms after the last accepted one is dropped, so clicks at 0 ms and 800 ms open one screen, not
     * two.
     */
    private long mLastClickTime = 0;
    /**
     * onCreateDialog fills these from Calendar with a 0-based month; the date listener overwrites
     * them with a 1-based month.
     */
    private int year, month, day;
    
    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * and may touch views; worker threads pass the action string in message.obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            String action = (String) message.obj;
            // A finished fetch has already stored happyhours and tabs, so the tabs can be rebuilt
            // from them.
            if (action.equals(happyHoursFetched)) {
            	populateTabs();
            } 
            else if (action.equals(happyHourBooked)) {
            	// Code "1" means the slot was booked: the row stops being bookable and takes the
            	// current user's name, id, color and photo so the list shows the new booker.
            	if (Server.getHappyHourBooked().equals("1")) {
                    happyhourItems = happyhours.get(tabs[mTabHost.getCurrentTab()]);
                    happyhourItems[selectedHappyHour].bookable = "0";
                    happyhourItems[selectedHappyHour].dname = Server.getUser().nickname;
                    happyhourItems[selectedHappyHour].user_id = Server.getUser().id;
                    happyhourItems[selectedHappyHour].lclass_color = Server.getUser().lclass_color;
                    happyhourItems[selectedHappyHour].photo_url = Server.getUser().profile_image;
            		if (Server.getHappyHourCreditsCost() != null) {
	                    // A new cost from the server is copied into every row of the visible tab,
	                    // then into every tab of the map; the outer loop runs to the map size but
	                    // indexes tabs, and the catch absorbs any index or null error once the
	                    // listed tabs are done.
	                    for (int i = 0; i < happyhourItems.length; i++) {
                            happyhourItems[i].credits = Server.getHappyHourCreditsCost();
	                    }
						try {
	                        for (int i = 0; i < happyhours.size(); i++) {
	                            for (int j = 0; j < happyhours.get(tabs[i]).length; j++) {
                                    happyhours.get(tabs[i])[j].credits = Server.getHappyHourCreditsCost();
	                            }
	                        }
						} catch (Exception ex) {
						}
            		}
                    // Stores the patched array back under the visible tab's title and refills the
                    // adapter so the row change is drawn at once.
                    happyhours.put(tabs[mTabHost.getCurrentTab()], happyhourItems);
                    ((HappyHourAdapter)listView.getAdapter()).refill(happyhourItems);
	                updateCreditsBtn();
            	} else if (Server.getHappyHourBooked().equals("2")) {
                    happyhourItems = happyhours.get(tabs[mTabHost.getCurrentTab()]);
                    happyhourItems[selectedHappyHour].raffle_total_tickets = Server.getHappyHourRaffleSize();
                    happyhourItems[selectedHappyHour].raffle_total_user_tickets = Server.getHappyHourRaffleSizeUser();
                    happyhours.put(tabs[mTabHost.getCurrentTab()], happyhourItems);
                    ((HappyHourAdapter)listView.getAdapter()).refill(happyhourItems);
	                updateCreditsBtn();
            	}
            	// Code "3" books with the gift: the row is stamped like code "1", and any row
            	// whose purchase_type still starts with "hhgift" gets the server's new type, so
            	// other slots stop offering the gift.
            	if (Server.getHappyHourBooked().equals("3")) {
                    happyhourItems = happyhours.get(tabs[mTabHost.getCurrentTab()]);
                    happyhourItems[selectedHappyHour].bookable = "0";
                    happyhourItems[selectedHappyHour].dname = Server.getUser().nickname;
                    happyhourItems[selectedHappyHour].user_id = Server.getUser().id;
                    happyhourItems[selectedHappyHour].lclass_color = Server.getUser().lclass_color;
                    happyhourItems[selectedHappyHour].photo_url = Server.getUser().profile_image;
            		if (Server.getHappyHourPurchaseType() != null) {
	                    for (int i = 0; i < happyhourItems.length; i++) {
	                        if (happyhourItems[i].purchase_type.startsWith("hhgift")) {
	                            happyhourItems[i].purchase_type = Server.getHappyHourPurchaseType();
	                        }
	                    }
						try {
	                        for (int i = 0; i < happyhours.size(); i++) {
	                            for (int j = 0; j < happyhours.get(tabs[i]).length; j++) {
		                            if (happyhours.get(tabs[i])[j].purchase_type.startsWith("hhgift")) {
		                                happyhours.get(tabs[i])[j].purchase_type = Server.getHappyHourPurchaseType();
		                            }
	                            }
	                        }
						} catch (Exception ex) {
						}
            		}
                    happyhours.put(tabs[mTabHost.getCurrentTab()], happyhourItems);
                    ((HappyHourAdapter)listView.getAdapter()).refill(happyhourItems);
	                updateCreditsBtn();
            	}
	            // Shown for every booking result, including codes other than 1, 2 and 3.
	            showToast(Server.getMessage().title + "\n" + Server.getMessage().message_text);
            }
            else if (action.equals(happyHourMessageSet)) {
            	// Code "1" means the message was stored, so the row's setmsg flag is cleared to
            	// "0".
            	if (Server.getHappyHourMessageSet().equals("1")) {
                    happyhourItems = happyhours.get(tabs[mTabHost.getCurrentTab()]);
                    happyhourItems[selectedHappyHour].setmsg = "0";
                    happyhours.put(tabs[mTabHost.getCurrentTab()], happyhourItems);
                    ((HappyHourAdapter)listView.getAdapter()).refill(happyhourItems);
            	}
	            showToast(Server.getMessage().message_text);
            }
            else if (action.length() > 0) {
                showToast(action);
            }
        }
    };
	
    /**
     * Universal Image Loader singleton, used here only for the partner photo.
     */
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    DisplayImageOptions options;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.happyhour);
        
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(HappyHourActivity.this));
        // The placeholder image covers loading, an empty URI and a failed load; images are cached
        // in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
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
        
        getIntent();

        TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
        featureTitle.setText("Happy Hour");
        ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);

        // Without a parent activity the button acts as back and finishes; inside a parent it
        // toggles MainActivity's actions panel.
        if (getParent() == null) {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        } else {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }
        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
        showMenu.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (getParent() != null) {
                    if (MainActivity.viewActionsContentView.isActionsShown()) {
                        MainActivity.viewActionsContentView.showContent();
                    }
                    else{
                        MainActivity.viewActionsContentView.showActions();
                    }    			
                }else{
                    finish();
                }
            }
        });
        
        Button creditButton = (Button) findViewById(R.id.showCredit);

        // Shows "Get Coins" when the balance is the string "0" and the balance otherwise; a null
        // user or balance falls into the catch and gets the plain label without color.
        try {
        	if (Server.getUser().credits.equals("0")) {
                creditButton.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Coins</font>"));	            
        	} else {
                creditButton.setText(Html.fromHtml("<font color='#FFFF00'>Coins:<br>" + Server.getUser().credits + "</font>"));	            
        	}
        } catch (Exception ex) {
            creditButton.setText(Html.fromHtml("Get<br>Coins"));
        }
        creditButton.setOnTouchListener(new ButtonOnTouch(creditButton));
        creditButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                
                // The chosen id is passed on as the userId extra or as the recipient query
                // parameter of the purchase page.
                String giftRecipientId = Server.getUser().id;
                if(	!Server.getUser().id.equals(Server.getRecipientId()) &&
            		!giftRecipientId.equals("")) {
            	} else {
            		giftRecipientId = Server.getUser().id;
            	}
            	
                // Users with in-app purchase get the native purchase screen; the others get a web
                // page described by a WebFeatureItem stored in Server before WebViewActivity
                // starts.
                if (Server.getUser() != null && Server.getUser().android_inapp) {
                    Intent intent = new Intent(HappyHourActivity.this, GetCreditsActivity.class);
                    intent.putExtra("userId", giftRecipientId);
                    startActivity(intent);
                } else {
                	WebFeatureItem item = new WebFeatureItem();
                	item.title = "Get Coins";
                	item.dest = "https://social.example/mobile/purchase_android.php?recipient=" + giftRecipientId;
                	item.id = 2000;
                	Server.setWebFeatureItem(item);
                    Intent intent = new Intent(HappyHourActivity.this, WebViewActivity.class);
                    startActivity(intent);
                }
            }
        });        

        listView = (ListView) findViewById(android.R.id.list);
        // FOCUS_BLOCK_DESCENDANTS keeps child views in a row from taking focus, so taps reach the
        // list's item click listener.
        listView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
        
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        nextButton.setOnTouchListener(new ButtonOnTouchHighlighter(nextButton));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the managed dialog id, so onCreateDialog builds the date picker the first
                // time and the framework reuses it afterwards.
                showDialog(999);
            }
        });
        
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        // setup() must run before tabs are added to a TabHost found by id, and populateTabs adds
        // tabs later.
        mTabHost.setup();
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
        mTabHost.setOnTabChangedListener(this);
        
        LinearLayout happyHourLayout = (LinearLayout) findViewById(R.id.happyHourLayout);
        // Hidden until populateTabs finds exactly one "current" item.
        happyHourLayout.setVisibility(View.GONE);
        
        // The first fetch is made with no start day chosen.
        getHappyHours("");
    }
    
    /**
     * Same label logic as in onCreate; onResume calls it so the balance is fresh after returning
     * from a purchase screen.
     */
    public void updateCreditBtn() {
        Button creditButton = (Button) findViewById(R.id.showCredit);
        try {
        	if (Server.getUser().credits.equals("0")) {
                creditButton.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Coins</font>"));	            
        	} else {
                creditButton.setText(Html.fromHtml("<font color='#FFFF00'>Coins:<br>" + Server.getUser().credits + "</font>"));	            
        	}
        } catch (Exception ex) {
            creditButton.setText(Html.fromHtml("Get<br>Coins"));
        }
    }
    
    /**
     * Binds one adapter to the list, adds a tab per entry in tabs, and shrinks each tab to 66
     * percent of its height.
     */
    public void createTabs() {
    	listView = (ListView) findViewById(android.R.id.list);
        adapter = new HappyHourAdapter(HappyHourActivity.this, this.happyhourItems); 
        listView.setAdapter(adapter); 

        mTabHost = (TabHost)findViewById(android.R.id.tabhost);         
        for(int i=0;i<tabs.length;i++){
         // Every tab's content factory returns the same ListView, so a tab carries no list of its
         // own.
         TabHost.TabSpec spec = mTabHost.newTabSpec(tabs[i]).setIndicator(tabs[i]).setContent(
                      new TabHost.TabContentFactory() {
                              public View createTabContent(String tag) {
                                      return listView;
                              }});
     
                      mTabHost.addTab(spec);
        }               
        // creates the height of the tabs
        final int tabCount = mTabHost.getTabWidget().getTabCount(); 
        for (int i = 0; i < tabCount; i++)
        {  
                View view = mTabHost.getTabWidget().getChildTabViewAt(i); 
                if (view != null)
                {
                    ViewGroup.LayoutParams params = view.getLayoutParams();  
                    // Scales the tab height and truncates, for example 60 px becomes 39 px.
                    params.height = (int) (params.height * 0.66);
                    
                    final View tabBody = view.findViewById(android.R.id.title);
                    if (tabBody instanceof TextView) {
                          final TextView title = (TextView) tabBody;
                          title.setGravity(Gravity.CENTER);
                          title.setSingleLine(false);
                          title.setTypeface(null, Typeface.BOLD);
                          tabBody.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;              
                          tabBody.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;                          
                    }
                } 
        }
    }
   
    /**
     * Shows a progress dialog, calls the server off the main thread, and reports through the
     * handler: on success it stores the map and titles and posts happyHoursFetched, and on failure
     * it posts the error text.
     */
    public void getHappyHours(final String startday){
        if (toast != null) {
            toast.cancel();
        }

        // Must run on the main thread; both callers, onCreate and the date listener, run there.
        progressDialog = ProgressDialog.show(HappyHourActivity.this, "", "Fetching Happy Hours...");
        
        new Thread() {
            public void run() {
                try {
                    Server.Requests.getHappyHours(startday);
                } catch (Server.Requests.ErrorException e) {
                    // ErrorException carries the server's response text, and that text goes to the
                    // handler to be shown as a toast.
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, (String) messageString);
                    handler.sendMessage(msg);
                    try {
                        // Dismissing from the worker can throw IllegalArgumentException when the
                        // dialog's window is already detached, for example after the activity is
                        // gone; the catch ignores it.
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ex) {
                    }
                    return;
                } catch (Exception e) {
                    // Other failures are reported to Firebase crash reporting, and the user sees
                    // the generic string from resources.
                    FirebaseCrash.report(e);
                    Log.d("BlingException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, (String) messageString);
                    handler.sendMessage(msg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ex) {
                    }
                    return;
                }
                // no error
                happyhours = Server.getHappyHourItems();
                tabs = Server.getHappyHourTitles();
                Message msg = handler.obtainMessage(1, (String) happyHoursFetched);
                handler.sendMessage(msg);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }
    
    /**
     * An empty message shows nothing; any exception from show(), such as a finishing activity, is
     * swallowed.
     */
    public void showDialog(String msg) {
    	if (msg.length() == 0) {
    		return;
    	}
        AlertDialog.Builder builder =
            new AlertDialog.Builder(HappyHourActivity.this, R.style.MyAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(msg);
        builder.setPositiveButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }});
        AlertDialog alert = builder.create();

        try {
            alert.show();
        } catch (Exception ex) {
        }
    }

/**
 * Builds a centered toast from the custom layout and keeps it in the toast field so later calls
 * can cancel it.
 */
public void showToast(String msg) {
        if (msg.length() == 0) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
        TextView texttoast = (TextView) toastLayout.findViewById(R.id.texttoast); 
        texttoast.setText(msg);
        toast = new Toast(getBaseContext());  
        toast.setGravity(Gravity.CENTER,0,0);  
        toast.setView(toastLayout);
        // Messages longer than 50 characters get the long duration, so 51 characters show longer
        // than 50.
        if (msg.length() > 50) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT); 
        }
        toast.show();
    }
    
   /**
    * Runs on the main thread after a fetch. It clears the old tab views, adds one tab per title,
    * styles and colors them, positions the list, fills or hides the partner panel, sets the pitch
    * and instruction text, and binds the first tab's items.
    */
   public void populateTabs() {
          String[] happyHourTitles = Server.getHappyHourTitles();
          int tabCount = mTabHost.getTabWidget().getTabCount();    
          if (tabCount > 0) {
              // Removing from the last index down keeps the indices of the tabs not yet removed
              // from shifting.
              for (int i=tabCount-1; i>=0; i--) {
                  mTabHost.getTabWidget().removeView(mTabHost.getTabWidget().getChildTabViewAt(i)); 
              }
          }
          
          for(int i=0;i<happyHourTitles.length;i++){
           final int j = i;
           // The tag keeps the full title, which is the key into happyhours; the indicator turns
           // spaces into line breaks so multi-word titles wrap in a narrow tab.
           TabHost.TabSpec spec = mTabHost.newTabSpec(happyHourTitles[i]).setIndicator(happyHourTitles[i].replace(" ", "\n")).setContent(
                        new TabHost.TabContentFactory() {
                                // Runs when a tab's content is first needed: it binds a new
                                // adapter for that tab's items to the shared list and sets the row
                                // click handler; j is a final copy so the callback keeps this
                                // tab's index.
                                public View createTabContent(String tag) {
                                    listView = (ListView) findViewById(android.R.id.list);
                                    happyhourItems = happyhours.get(Server.getHappyHourTitles()[j]);
                                    adapter = new HappyHourAdapter(HappyHourActivity.this, happyhourItems); 
                                    listView.setAdapter(adapter);
                                    
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                        	// Reads the happyhourItems field when tapped, so the
                                        	// row is looked up in whatever array is bound at that
                                        	// moment; rows with an empty user_id do nothing.
                                        	if(!happyhourItems[position].user_id.equals("")){
  	                                                Intent intent = new Intent(
                                                            HappyHourActivity.this,
                                                            UserProfileActivity.class);
                                                    intent.putExtra("userId", happyhourItems[position].user_id);                                          
                                                    intent.putExtra("userName", happyhourItems[position].dname);
                                                    intent.putExtra("userColor", happyhourItems[position].lclass_color);
                                                    intent.putExtra("userImageUrl", happyhourItems[position].photo_url);
                                                    startActivity(intent);
	                                           }
                                        }
                                    });

                                    return listView;
                                }});
         
                          mTabHost.addTab(spec);
           }
           // Registers the listener again after the tabs are rebuilt.
           mTabHost.setOnTabChangedListener(this);
           
           // set the color of tabs that have 'bookable' hh in them
           final int tabTotal = mTabHost.getTabWidget().getTabCount(); 
           for (int i = 0; i < tabTotal; i++)
           {  
                   View view = mTabHost.getTabWidget().getChildTabViewAt(i); 
                   if (view != null)
                   {
                        ViewGroup.LayoutParams params = view.getLayoutParams();  
                        // Tabs here keep 80 percent of their height, for example 50 px becomes 40
                        // px.
                        params.height = (int) (params.height * 0.80);
                       
                        final View tabBody = view.findViewById(android.R.id.title);
                        if (tabBody instanceof TextView) {
                              final TextView title = (TextView) tabBody;
                              title.setGravity(Gravity.CENTER);
                              title.setSingleLine(false);
                              title.setTypeface(null, Typeface.BOLD);
                              tabBody.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;              
                              tabBody.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                              
                      		  // When the title view is wider than its text, the text size grows by
                      		  // the ratio times 0.7: a 200 px tab with 100 px of text gives ratio
                      		  // 2 and a size 1.4 times the default. A width of 0 before layout
                      		  // leaves the size unchanged.
                      		  float defaultTextSize = title.getPaint().getTextSize();
                        		
                      		  TextPaint textViewPaint = title.getPaint();
                      		  String s = title.getText().toString();
                      		  float textWidth = textViewPaint.measureText(s);
                      		  float tabWidth = title.getWidth();
                      		  if(tabWidth > textWidth){
	                      		  float ratio = tabWidth/textWidth;
	                      		  textViewPaint.setTextSize(defaultTextSize*ratio*0.7f);
                      		  }
                      		  // Yellow by default, switched to green when any slot in that tab has
                      		  // bookable "1"; tabs[i] lines up with the new tab order because both
                      		  // come from Server.getHappyHourTitles.
                      		  title.setTextColor(0xFFFFFF00);
                        	  happyhourItems = happyhours.get(tabs[i]);
                              for (int j = 0; j < happyhourItems.length; j++) {
                                if (happyhourItems[j].bookable.equals("1")) {
                                      title.setTextColor(0xFF00FF00);
                                         break;   
                          }
                              }

                        }
                   } 
           }
          mTabHost.getTabWidget().setCurrentTab(0);
          
    	// Starts the list at row 0, then moves it to the row whose id equals partnerId, which was
    	// saved from the "current" item of the last populate.
    	happyhourItems = happyhours.get(happyHourTitles[0]);
    	listView.setSelection(0);
        for (int j = 0; j < happyhourItems.length; j++) {
        	if (happyhourItems[j].id.equals(partnerId)) {
        		listView.setSelection(j);
        		break;
        	}
        }
    	
        // The partner panel shows only when the map has a "current" entry with exactly one item;
        // any other count hides it.
        happyhourItems = happyhours.get("current");
        if (happyhourItems != null && happyhourItems.length == 1) {
        	partnerItem = happyhourItems[0];
            LinearLayout happyHourLayout = (LinearLayout) findViewById(R.id.happyHourLayout);
            happyHourLayout.setVisibility(View.VISIBLE);
            
            TextView status = (TextView) findViewById(R.id.status);
            status.setText(Html.fromHtml(partnerItem.status));
            TextView partnerName = (TextView) findViewById(R.id.partnerName);
            partnerName.setText(partnerItem.dname);
            TextView happyHourDate = (TextView) findViewById(R.id.date);
            happyHourDate.setText(partnerItem.start + " - " + partnerItem.end);
            
            String userColor = partnerItem.lclass_color;
            // A missing color falls back to white; Color.parseColor needs the "#RRGGBB" form, so
            // "FF0000" becomes "#FF0000".
            if (userColor != null && userColor.length() != 0 ) {
            } else {
            	userColor = "FFFFFF";
            }
            partnerName.setTextColor(Color.parseColor("#"+userColor));
            
            String photoUrl = partnerItem.photo_url;
            // A photo path that does not start with "http" is treated as relative and gets the
            // site's base address in front.
            if (photoUrl.startsWith("http")) {
            } else {
            	photoUrl = "https://social.example" + photoUrl;
            }
            
    	    if (imageLoader == null) {
    	        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    	        imageLoader.init(ImageLoaderConfiguration.createDefault(HappyHourActivity.this));
    	    }

            ImageView partnerImage = (ImageView) findViewById(R.id.partnerImage);

            // load the user image
            imageLoader.displayImage(photoUrl,
        		(ImageView) partnerImage, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // An out-of-memory failure clears both the memory and disk caches so later
                    // loads have room.
                    switch (failReason.getType()) {
                    case OUT_OF_MEMORY:
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        break;
                    }
                }
           });
		    // Saved so the next populateTabs can move the list to this slot again.
		    partnerId = partnerItem.id;
    	    
            LinearLayout happyHourButton = (LinearLayout) findViewById(R.id.happyHourLayout);
            happyHourButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // Opens the partner's profile only when the partner has a user_id.
                    if(partnerItem.user_id.equals("")){
                        return;    
                    }else{
                        if (partnerItem != null && !partnerItem.user_id.equals("")) {
                            Intent intent = new Intent(HappyHourActivity.this, UserProfileActivity.class);
                            intent.putExtra("userId", partnerItem.user_id);                                          
                            intent.putExtra("userName", partnerItem.dname);
                            intent.putExtra("userColor", partnerItem.lclass_color);
                            intent.putExtra("userImageUrl", partnerItem.photo_url);
                            startActivity(intent);
                        }
                    }
                }
            });
        } else {
            LinearLayout happyHourLayout = (LinearLayout) findViewById(R.id.happyHourLayout);
            happyHourLayout.setVisibility(View.GONE);
        }
    
    	// add pitch text
    	hhPitch = Server.getHappyHourPitch();
        TextView pitch2 = (TextView) findViewById(R.id.addHH2);
        pitch2.setText(hhPitch[0]);
        TextView pitch3 = (TextView) findViewById(R.id.addHH3);
        pitch3.setText(hhPitch[1]);
        TextView pitch4 = (TextView) findViewById(R.id.addHH4);
        pitch4.setText(hhPitch[2]);
        TextView pitch5 = (TextView) findViewById(R.id.addHH5);
        pitch5.setText(hhPitch[3]);
        TextView pitch6 = (TextView) findViewById(R.id.addHH6);
        pitch6.setText(hhPitch[4]);
        TextView text2 = (TextView) findViewById(R.id.hhInstr);
        text2.setText(Server.getHappyHourInstr());

        userId = Server.getUser().id;
        
        // switch away and back to reselect the first tab
        mTabHost.getTabWidget().setCurrentTab(1);
        mTabHost.getTabWidget().setCurrentTab(0);
        
        // Binds the first tab's items to the list, creating an adapter if none is set yet and
        // refilling the existing one otherwise.
        happyhourItems = happyhours.get(tabs[0]);
        if (listView.getAdapter() == null) {
            adapter = new HappyHourAdapter(HappyHourActivity.this, happyhourItems); 
            listView.setAdapter(adapter); 
        } else {
            ((HappyHourAdapter) listView.getAdapter()).refill(happyhourItems);
        }
   }
   
   @Override
   // refill the list with the selected tab's happy hours
   public void onTabChanged(String tabId) {

           if (happyhours != null) {
                   // Looks up the new tab's items by title; when no fetch has finished yet the map
                   // is null and happyhourItems keeps its earlier value.
                   happyhourItems = happyhours.get(tabs[mTabHost.getCurrentTab()]);

                   // scroll to just above the first bookable slot
                   for (int i = 0; i < happyhourItems.length; i++) {
                           if (happyhourItems[i].bookable.equals("1")) {
                        	   // If the first bookable row is at index 3 the list selects row 2; a
                        	   // bookable row at index 0 selects 0, since -1 is clamped.
                        	   int value = i - 1;
                        	   if (value < 0) {
                        		   value = 0;
                        	   }
                        	   listView.setSelection(value);
                        	   break;
                           }
                   }
           }

           // Creates the adapter on first use and refills it afterwards.
           if (listView.getAdapter() == null) {
                   adapter = new HappyHourAdapter(HappyHourActivity.this, happyhourItems); 
                   listView.setAdapter(adapter);
           } else {
                   ((HappyHourAdapter)listView.getAdapter()).refill(happyhourItems);
           }
           
           // A null or empty array shows "No happy hours found" in the empty view; otherwise that
           // view is hidden.
           if (happyhourItems == null || happyhourItems.length == 0) {
               TextView empty =(TextView) findViewById(android.R.id.empty);
               empty.setText("No happy hours found");
               empty.setVisibility(View.VISIBLE);
          } else {
               TextView empty =(TextView) findViewById(android.R.id.empty);
               empty.setText("");
               empty.setVisibility(View.GONE);
          }
   }

    /**
     * The handler calls this after a booking result, since a booking can change the user's
     * balance.
     */
    public void updateCreditsBtn() {
        Button creditButton = (Button) findViewById(R.id.showCredit);

        try {
        	if (Server.getUser().credits.equals("0")) {
                creditButton.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Coins</font>"));	            
        	} else {
                creditButton.setText(Html.fromHtml("<font color='#FFFF00'>Coins:<br>" + Server.getUser().credits + "</font>"));	            
        	}
        } catch (Exception ex) {
            creditButton.setText(Html.fromHtml("Get<br>Coins"));
        }
    }
    
    /**
     * Gives the index of the tab shown now.
     */
    public int getSelectedTab() {
    	return mTabHost.getCurrentTab();
    }
    
    /**
     * Builds a picker of raffle ticket buckets followed by one credits option. The last row books
     * with "raffle_credits" and no ticket count; every other row books with "raffle_fubucks" and
     * that bucket's value.
     */
    public void confirmHappyHourBookingRaffle(final String timestart, final String timeend, int selectedHHIndex, String buttonText, final String coinsAmount) {
        if (toast != null) {
            toast.cancel();
        }
        String[] titles;
        String[] values;
        selectedHappyHour = selectedHHIndex;
        try {
            // With 3 buckets the arrays hold 4 entries: rows 0 to 2 are buckets and row 3 is the
            // credits option.
            int count = 0;
            int size = happyhourItems[selectedHHIndex].raffle_buy_fubuck_buckets.length;
            RaffleBucketItem bucket[] = happyhourItems[selectedHHIndex].raffle_buy_fubuck_buckets;
            titles = new String[size + 1];
            values = new String[size + 1];
            for (int j = 0; j < size; j++) {
                titles[count] = bucket[j].title;
                values[count++] = bucket[j].value;
            }
            
            titles[count] = happyhourItems[selectedHappyHour].raffle_buy_credits;
            values[count] = "";
        } catch (Exception ex) {
            titles = new String[2];
            values = new String[2];
            titles[0] = happyhourItems[selectedHappyHour].raffle_buy_fubucks;
            titles[1] = happyhourItems[selectedHappyHour].raffle_buy_credits;
            values[0] = "1";
            values[1] = "";
        }
        final String itemValuesFinal[] = values;
        final String itemsFinal[] = titles;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
        R.layout.select_dialog_item1, itemsFinal);
        
        AlertDialog.Builder builder =
            new AlertDialog.Builder(HappyHourActivity.this);
        builder.setTitle("Raffle Size: " + happyhourItems[selectedHappyHour].raffle_total_tickets + "\nMy Tickets: " + happyhourItems[selectedHappyHour].raffle_total_user_tickets);
        
        final EditText msgInput = new EditText(this);
        msgInput.setHint("Happy Hour message...");
        builder.setView(msgInput);
        
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // The last index always belongs to the credits row in both the bucket and fallback
                // layouts.
                if (which == itemValuesFinal.length-1) {
                    bookHappyHour(timestart, timeend, "", "raffle_credits", "", "");
                } else {
                    bookHappyHour(timestart, timeend, "", "raffle_fubucks", itemValuesFinal[which], "");
                }
            }
        });
        final AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception ex) {
        }
    }
    
    /**
     * coinsAmount also picks the mode: "raffle", "setmsg" and "hhgift" each build their own
     * dialog, and any other value is shown as a price in the sign-picking dialog.
     * selectedHappyHour is set first so the handler can patch the right row when the result comes
     * back.
     */
    public void confirmHappyHourBooking(final String timestart, final String timeend, int selectedHHIndex, final String paymentMethod, final String coinsAmount) {
        if (toast != null) {
            toast.cancel();
        }
		selectedHappyHour = selectedHHIndex;
        AlertDialog.Builder builder =
            new AlertDialog.Builder(HappyHourActivity.this, R.style.MyAlertDialogStyle);
		// The raffle choices are built as in confirmHappyHourBookingRaffle, but a choice leads to
		// reConfirmHappyHourBooking with the chosen title, so the user confirms before anything is
		// booked.
		if (coinsAmount.equals("raffle")) {
	        String[] titles;
	        String[] values;
            try {
                int count = 0;
                int size = happyhourItems[selectedHHIndex].raffle_buy_fubuck_buckets.length;
                RaffleBucketItem bucket[] = happyhourItems[selectedHappyHour].raffle_buy_fubuck_buckets;
                titles = new String[size + 1];
                values = new String[size + 1];
                for (int j = 0; j < size; j++) {
                    titles[count] = bucket[j].title;
                    values[count++] = bucket[j].value;
                }
                
                titles[count] = happyhourItems[selectedHappyHour].raffle_buy_credits;
                values[count] = "";
            } catch (Exception ex) {
                titles = new String[2];
                values = new String[2];
                titles[0] = happyhourItems[selectedHappyHour].raffle_buy_fubucks;
                titles[1] = happyhourItems[selectedHappyHour].raffle_buy_credits;
                values[0] = "1";
                values[1] = "";
            }
	        final String itemsFinal[] = titles;
            final String itemValuesFinal[] = values;
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(HappyHourActivity.this,
            R.layout.select_dialog_item1, itemsFinal);
            
            builder.setTitle("Raffle Size: " + happyhourItems[selectedHappyHour].raffle_total_tickets + "\nMy Tickets: " + happyhourItems[selectedHappyHour].raffle_total_user_tickets);
            
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    if (which == itemValuesFinal.length-1) {
                    	reConfirmHappyHourBooking(timestart, timeend, "", "raffle_credits", "", itemsFinal[which]);
                    } else {
                    	reConfirmHappyHourBooking(timestart, timeend, "", "raffle_fubucks", itemValuesFinal[which], itemsFinal[which]);
                    }
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {}
                }
            });
            
            final AlertDialog alert = builder.create();
            // Asks for the soft keyboard to be shown together with the dialog.
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            try {
                alert.show();
            } catch (Exception ex) {
            }
			
		} else if (coinsAmount.equals("setmsg")) {
            // Sends the typed text with timestart, which names the slot, and then hides the
            // keyboard.
            final EditText msgInput = new EditText(this);
            msgInput.setHint("Happy Hour message...");
            builder.setView(msgInput);
            builder.setMessage("Set Happy Hour Message").setCancelable(true);
           	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {}
            }});

            builder.setPositiveButton("Set HH Message", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    setHappyHourMessage(timestart, msgInput.getText().toString());
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(msgInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
    	    
    	    final AlertDialog alert = builder.create();
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            try {
                alert.show();
            } catch (Exception ex) {
            }
	        
      	} else if (coinsAmount.equals("hhgift")) {
            final EditText msgInput = new EditText(this);
            msgInput.setHint("Happy Hour message...");
            builder.setView(msgInput);
            builder.setMessage("Redeem your FREE gift Happy Hour?").setCancelable(true);
           	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {}
            }});
            
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
               	// The tracking call runs on its own thread with errors ignored, so the booking
               	// goes ahead whether or not tracking succeeds.
               	new Thread() {
                	public void run() {
                		try {
	                  		String data = "Happy Hour Purchase - " + paymentMethod + " - " + coinsAmount;
	                        Server.Requests.track(data);
						} catch (Exception e1) {
						}
                  	}
                }.start();
                bookHappyHour(timestart, timeend, msgInput.getText().toString(), paymentMethod, "", "");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(msgInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }});
    	    
    	    final AlertDialog alert = builder.create();
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            try {
                alert.show();
            } catch (Exception ex) {
            }
      	} else {
            // "credits" is shown to the user as "coins" only in the title; the request still sends
            // paymentMethod unchanged.
            String paymentMethodString = paymentMethod;
            if (paymentMethod.equals("credits")) {
                paymentMethodString = "coins";
            }
            
            // Each sign becomes a row whose icon is found by drawable name: "/imgs/star.gif"
            // becomes "star". getIdentifier returns 0 when there is no such drawable, and a 0
            // resource draws no icon.
            happyHourSigns = Server.getHappyHourSign();
            int iconsLength = happyHourSigns.length;

    		final MembersActivity.Item[] iconItems = new MembersActivity.Item[iconsLength];
    		for (int i = 0; i < happyHourSigns.length; i++) {
    		    String iconName = happyHourSigns[i].img;
    		    iconName = iconName.replace("/imgs/", "");
    		    iconName = iconName.replace(".gif", "");
    		    System.out.println(iconName);
    	        iconItems[i] = new MembersActivity.Item("Book with " + happyHourSigns[i].name, getResources().getIdentifier(iconName, "drawable", getPackageName()));
    		}
    		
            ListAdapter iconAdapter = new ArrayAdapter<MembersActivity.Item>(HappyHourActivity.this, android.R.layout.select_dialog_item, android.R.id.text1, iconItems) 
    		{
    		        // Replaces the default row text, which would come from the item's toString,
    		        // with the item's text, and adds white-on-black styling and the icon.
    		        public View getView(int position, View convertView, ViewGroup parent) {
    		        	int localPosition = position;
    		            View view = super.getView(position, convertView, parent);
    		            TextView textView = (TextView) view.findViewById(android.R.id.text1);
    		            textView.setText(" " + iconItems[localPosition].text);
    		            textView.setTextColor(Color.WHITE);
    		            textView.setBackgroundColor(Color.parseColor("#000000")); 
    		            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
    		            textView.setCompoundDrawablesWithIntrinsicBounds(iconItems[localPosition].icon, 0, 0, 0);

    		            // Converts 5 dp to pixels and rounds: a density of 2.0 gives 10.5,
    		            // truncated to 10.
    		            int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
    		            textView.setCompoundDrawablePadding(dp5);

    		            return view;
    		        }
    		    };
    
    	            AlertDialog.Builder localBuilder =
    	            new AlertDialog.Builder(HappyHourActivity.this);
    	        final EditText msgInput = new EditText(this);
    	        msgInput.setHint("Happy Hour message...");
    	        localBuilder.setView(msgInput);
    	        
    	        // The current tab's title names the day in the question.
    	        String dayText = tabs[mTabHost.getCurrentTab()];
    	        localBuilder.setTitle("Do you want to book this Happy Hour on " + dayText + " for " + coinsAmount + " " + paymentMethodString + " ?") 
    	    		.setCancelable(true);
    	        
    	        final String paymentMethodTmp = paymentMethod;
    	        final String coinsAmountTmp = coinsAmount;
    	        // Tapping a sign row books at once with that sign's id; the dialog has no separate
    	        // confirm button.
    	        localBuilder.setAdapter(iconAdapter, new DialogInterface.OnClickListener()
    	        {
    		        public void onClick(final DialogInterface dialog, final int which) 
    		        {
    	                new Thread() {
    	                      public void run() {
    	                    	  try {
    		                          String data = "Happy Hour Purchase - " + paymentMethodTmp + " - " + coinsAmountTmp + " - " + happyHourSigns[which].id;
    		                          Server.Requests.track(data);
    	                    	  } catch (Exception e) {
    	                    	  }
    	                      }
    	                }.start();

    	                bookHappyHour(timestart, timeend, msgInput.getText().toString(), paymentMethod, "", happyHourSigns[which].id);
    	                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    	                imm.hideSoftInputFromWindow(msgInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    		          }
    	        });
    	        
    	        final AlertDialog alert = localBuilder.create();
    	        try {
    	            alert.show();
    	        } catch (Exception ex) {
    	        }
    	        
        }
    }
    
    /**
     * Final yes or no step for a raffle booking: "Book" passes the chosen method and ticket value
     * to bookHappyHour with no message and no sign.
     */
    public void reConfirmHappyHourBooking(final String timestart, final String timeend, final String msg, final String paymentMethod, final String coinsAmount, final String title) {
        if (toast != null) {
            toast.cancel();
        }
		String description = "Winners will be notified 24 hrs ahead of Happy Hour's start time.";

        AlertDialog.Builder builder =
            new AlertDialog.Builder(HappyHourActivity.this, R.style.MyAlertDialogStyle);
        
        builder.setTitle(title + " ?");
        builder.setMessage(description).setCancelable(true);
       	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, final int which) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {}
        }});
        
        builder.setPositiveButton("Book", new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, final int which) {
            bookHappyHour(timestart, timeend, msg, paymentMethod, coinsAmount, "");
        }});
	    
	    final AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception ex) {
        }
    }
    
    /**
     * Shows a cancelable progress dialog, sends the booking on a worker thread, and posts
     * happyHourBooked on success; the handler then reads Server.getHappyHourBooked to decide how
     * to update the row.
     */
    public void bookHappyHour(final String timestart, final String timeend, final String msg, final String paymentMethod, final String raffleTickets, final String hhSign) {
        // A finishing activity gets no new dialog, and progressDialog then keeps its earlier
        // reference, which is why the dismiss calls below check isShowing first.
        if (!isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }
    	    progressDialog = ProgressDialog.show(HappyHourActivity.this, "", "Booking Happy Hour...");
    	    progressDialog.setCancelable(true);
        }
        
        new Thread() {
            public void run() {
                try {
                    Server.Requests.bookHappyHour(timestart, timeend, msg, paymentMethod, raffleTickets, hhSign);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, (String) messageString);
                    handler.sendMessage(msg);
                    if(progressDialog!=null && progressDialog.isShowing()){
	                    try {
	                        progressDialog.dismiss();
	                    } catch (IllegalArgumentException ex) {
	                    }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("MembersException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, (String) messageString);
                    handler.sendMessage(msg);
                    if(progressDialog!=null && progressDialog.isShowing()){
	                    try {
	                        progressDialog.dismiss();
	                    } catch (IllegalArgumentException ex) {
	                    }
                    }
                    return;
                }
                // no error
                Message msg = handler.obtainMessage(1, (String) happyHourBooked);
                handler.sendMessage(msg);
                if(progressDialog!=null && progressDialog.isShowing()){
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }.start();
    }

    /**
     * Follows the same show, request, post and dismiss pattern as bookHappyHour, posting
     * happyHourMessageSet on success so the handler can clear the row's setmsg flag.
     */
    public void setHappyHourMessage(final String timestart, final String msg) {
        if (!isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }
    	    progressDialog = ProgressDialog.show(HappyHourActivity.this, "", "Setting Happy Hour Message...");
    	    progressDialog.setCancelable(true);
        }
        
        new Thread() {
            public void run() {
                try {
                    Server.Requests.setHappyHourMessage(timestart, msg);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, (String) messageString);
                    handler.sendMessage(msg);
                    if(progressDialog!=null && progressDialog.isShowing()){
	                    try {
	                        progressDialog.dismiss();
	                    } catch (IllegalArgumentException ex) {
	                    }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("MembersException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, (String) messageString);
                    handler.sendMessage(msg);
                    if(progressDialog!=null && progressDialog.isShowing()){
	                    try {
	                        progressDialog.dismiss();
	                    } catch (IllegalArgumentException ex) {
	                    }
                    }
                    return;
                }
                // no error
                Message msg = handler.obtainMessage(1, (String) happyHourMessageSet);
                handler.sendMessage(msg);
                if(progressDialog!=null && progressDialog.isShowing()){
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }.start();
    }

    public View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };
    
    /**
     * The framework calls this once per id and keeps the dialog. The picker opens on today, with
     * the earliest date one second before now so today stays selectable.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
             // set date picker as current date
            	try {
	            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    		Calendar c = Calendar.getInstance(); 
		    		year = c.get(Calendar.YEAR);
		    		month = c.get(Calendar.MONTH);
		    		day = c.get(Calendar.DAY_OF_MONTH);
		    		android.util.Log.i("SettingsActivity", "DatePicker try - " + day + " " + month + " " + year);
	                DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_DARK, datePickerListener, year, month,day);
	                // The latest date comes from the server as "yyyy-MM-dd"; if parsing fails or
	                // the value is null, the catch uses now plus 90 days.
	                Date maxDate = sdf.parse(Server.getHappyHourMax());
			    	dialog.getDatePicker().setMaxDate(maxDate.getTime());
	                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
	                dialog.getDatePicker().init(year, month, day, null);
                    dialog.getDatePicker().updateDate(year, month, day);
	                return dialog;
            	} catch (Exception ex) {
	        		Calendar c = Calendar.getInstance(); 
		    		year = c.get(Calendar.YEAR);
		    		month = c.get(Calendar.MONTH);
		    		day = c.get(Calendar.DAY_OF_MONTH);
		    		android.util.Log.i("SettingsActivity", "DataPicker catch - " + day + " " + month + " " + year);
	                DatePickerDialog dialog =  new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_DARK, datePickerListener, year, month,day);
				    // The long cast comes before the multiplication: 90*24*60*60*1000 is
				    // 7,776,000,000 ms, more than the int limit of about 2,147,000,000.
				    dialog.getDatePicker().setMaxDate(System.currentTimeMillis() + (long)90*24*60*60*1000);
	                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    dialog.getDatePicker().init(year, month, day, null);
                    dialog.getDatePicker().updateDate(year, month, day);
	                return dialog;
            	}
        }
        return null;
    }	
    
    /**
     * The picker's month is 0-based, so index 0 with day 5 is shown as "1/5/..." and fetched as
     * "...-1-5", without zero padding.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() 
    {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth + 1;
			day = selectedDay;
			TextView startDay = (TextView) findViewById(R.id.startDay);
	        startDay.setText(month + "/" + day + "/" + year);
	        getHappyHours(year + "-" + month + "-" + day);
		}
	};
	
    /**
     * Runs before each show of a managed dialog: ids 10 and 20 get their message set, and every
     * other id, including the date picker, clears mDialog.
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
     * Shows a titled alert with one OK button; errors from show() are swallowed.
     */
    private void showAlertDialogBox(String title, String message) {
        AlertDialog.Builder builder =
            new AlertDialog.Builder(HappyHourActivity.this, R.style.MyAlertDialogStyle);
        
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }});
        AlertDialog alert = builder.create();

        try {
            alert.show();
        } catch (Exception ex) {
        }
    }
    
    /**
     * Inflates the tab layout and sets its label; setTextSize with a plain number uses sp units.
     */
    private static View createTabTextView(final Context context, final String txt) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setTextSize(16);
        tv.setText(txt);
        return view;
    }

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
        
        updateCreditBtn();
    }

    /**
     * Detaches the adapter so the list drops its reference before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (listView != null) {
            listView.setAdapter(null);
        }
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed(){
        android.util.Log.i("MyAlertsActivity", "MyAlertsActivity onBackPressed");
        // Inside a parent, the first back press opens the actions panel and a press while it is
        // open finishes; without a parent back finishes at once.
        if (getParent() != null) {
        	if (MainActivity.viewActionsContentView.isActionsShown()) {
        		this.finish();
        	} else {
        		MainActivity.viewActionsContentView.showActions();
        	}
        } else {
            this.finish();
        }
    }
    
    @Override
    protected void onStart() {
        android.util.Log.i("MyAlertsActivity", "MyAlertsActivity onStart");
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        android.util.Log.i("MyAlertsActivity", "MyAlertsActivity onStop");
        super.onStop();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    
    /**
     * Any menu item returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP removes activities stacked
     * above an existing MainActivity in the task.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivity);
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
}
