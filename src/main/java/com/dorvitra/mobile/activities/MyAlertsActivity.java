/*
 * Shows the signed-in user's alerts in four tabs that all share one ListView, and opens a
 * different screen depending on the tapped alert's type. Opening the screen or switching tabs
 * starts a fetch on a background thread. The thread calls Server.Requests.getAlerts with that
 * tab's id, reads the results back from Server.getAlertItems, and posts a string to the handler.
 * On the UI thread the handler either fills the list or shows a toast. alertItems holds the full
 * fetched set, and filteredItems holds what the list currently shows. Click positions index
 * filteredItems, so the two must be swapped together with the adapter's contents.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorvitra.mobile.siteObjects.AlertItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class MyAlertsActivity extends Activity implements TabHost.OnTabChangeListener {
    
	/**
	 * Read only by onPrepareDialog to build the purchase confirmation text for dialog id 10.
	 */
	String selectedItemId;
	String selectedItemName;
	/**
	 * Created on the UI thread in getAlerts and dismissed from the fetch thread on every exit
	 * path.
	 */
	private ProgressDialog progressDialog;
	private String messageString = "";
	/**
	 * Kept so that a new fetch can cancel a toast that is still on screen before showing its
	 * progress dialog.
	 */
	Toast toast;
	DisplayImageOptions options;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	public GridView blingGrid;
	public BlingAdapter blingAdapter;
	public ArrayList<BlingAdapter> blingAdapters;
	public int selectedTab;
	private TabHost mTabHost;
	public ListView listView;
	public ArrayList<LazyAdapter> adapters;
	private AlertFilterItem[] filters;
	public MyAlertsAdapter adapter;
	/**
	 * Full result of the last fetch for the current tab. It is set to null on a tab change until
	 * the next fetch completes.
	 */
	private AlertItem[] alertItems;
    /**
     * Items currently shown in the list. onItemClick indexes this array by row position, so it
     * must always match the adapter's contents.
     */
    private AlertItem[] filteredItems;
	private Dialog mDialog;
	/**
	 * Sentinel string the fetch thread posts on success. The handler compares message text against
	 * it to tell success apart from an error message.
	 */
	final String alertsFetched = "Alerts Fetched";
	final String blingSent = "Bling Sent";
	/**
	 * tabs, tabIds and fetchMessage are parallel arrays indexed by tab position. For example, tab
	 * 1 is labelled "Friends Activity", requests id "byfriends" and shows "Fetching Friends
	 * Activity...".
	 */
	String[] tabs = {"For Me", "Friends Activity", "Other Stuff", "Global"};
	String[] tabIds = {"forme", "byfriends", "info", "global"};
	String[] fetchMessage = {"My Alerts", "Friends Activity", "Other Stuff", "Global Alerts"};

	/**
	 * Shared by the menu and filter buttons, so a tap on either blocks both for one second.
	 */
	private long mLastClickTime = 0;

	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myalerts);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Every failure or empty case shows the emptyimage placeholder. RGB_565 stores 2 bytes per
        // pixel instead of 4, which halves bitmap memory at the cost of transparency.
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
        this.getIntent();
        TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
        featureTitle.setText("My Alerts");
        ImageButton menuButton = (ImageButton) findViewById(R.id.showMenu);
        // A null parent means the activity was launched on its own, so the button acts as back.
        // Otherwise it is hosted inside another activity and the button reveals the side actions.
        if(getParent() == null)
        {
	        menuButton.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        }
        else
        {
    		menuButton.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }
        
        menuButton.setOnTouchListener(new ButtonOnTouchHighlighter(menuButton));
        menuButton.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    						// Ignores taps within 1000 ms of the last one. For example, a tap at
    						// 5000 ms followed by one at 5600 ms gives a difference of 600, so the
    						// second tap is dropped.
    						if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
    								return;
    						mLastClickTime = SystemClock.elapsedRealtime();
    		        if(getParent() != null)
    		        {
    		          // When hosted, this toggles MainActivity's shared actions panel open or
    		          // closed.
    		          if (MainActivity.viewActionsContentView.isActionsShown()) {
    	                  MainActivity.viewActionsContentView.showContent();
    	              } else {
    	                  MainActivity.viewActionsContentView.showActions();
    	              }
    		        }
    		        else
    		        {
    		          finish();
    		        }    		        
    				}
    		});
        
		ImageButton filterBtn = (ImageButton) findViewById(R.id.filterBtn);
		filterBtn.setOnTouchListener(new ButtonOnTouchHighlighter(filterBtn));
		filterBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
								return;
						mLastClickTime = SystemClock.elapsedRealtime();
						showFilter();
				}
		});


        listView = (ListView)findViewById(android.R.id.list);
        // Blocking descendant focus stops focusable views inside a row from swallowing the row
        // click.
        listView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
              // Only the "For Me" tab (index 0) branches on the alert's type code. Each code
              // string sends the user to a matching screen, and unknown codes fall back to the
              // sender's profile.
              if(filteredItems != null && filteredItems.length > 0 && mTabHost.getCurrentTab() == 0) {
                if(filteredItems[position].type.equals("3")) {
                    Intent requests = new Intent(MyAlertsActivity.this, FriendRequestsActivity.class);
                    startActivity(requests);
                }
                else if(filteredItems[position].type.equals("2")) {
                  Intent messages = new Intent(MyAlertsActivity.this, MessagesActivity.class);
                  messages.putExtra("folder", "inbox");
                  startActivity(messages);  
                }
                else if(filteredItems[position].type.equals("9")) {
                  WebFeatureItem thisFeature = new WebFeatureItem();
                  thisFeature.title = "News Feed";
                  // Publishes a synthetic web feature through Server, which WebViewActivity then
                  // picks up, rather than passing it in the intent. The access token is appended
                  // to the query string.
                  thisFeature.dest = Server.kSiteUrl + "/mobile/news_feed.php?accessToken=" + Server.getAccessToken();
                  thisFeature.id = 2000;
                  Server.setWebFeatureItem(thisFeature);
                  Intent webView = new Intent(MyAlertsActivity.this, WebViewActivity.class);
                  startActivity(webView);
                }
                else if(filteredItems[position].type.equals("31")) {
                  // Turns the alert's sender into the selected recipient held by Server, so the
                  // gift shop opens already addressed to that user.
                  RecipientItem item = new RecipientItem();
                  item.user_id = filteredItems[position].by_user_id;
                  item.dname = filteredItems[position].dname;
                  item.lclass_color = filteredItems[position].lclass_color;
                  item.photo_url = filteredItems[position].photo_url;
                  Server.setSelectedRecipient(item);
                  
                  Intent gift = new Intent(MyAlertsActivity.this, GiftShopActivity.class);
                  startActivity(gift);
                }
                else if(filteredItems[position].type.equals("70")) {
                  RecipientItem item = new RecipientItem();
                  item.user_id = filteredItems[position].by_user_id;
                  item.dname = filteredItems[position].dname;
                  item.lclass_color = filteredItems[position].lclass_color;
                  item.photo_url = filteredItems[position].photo_url;
                  Server.setSelectedRecipient(item);
                  
                  Intent bling = new Intent(MyAlertsActivity.this, BlingShopActivity.class);
                  startActivity(bling);
                }
                else if(filteredItems[position].type.equals("93")) {
                  Intent receivedSA = new Intent(MyAlertsActivity.this, SecretAdmirerActivity.class);
                  // The "tab" extra picks which SecretAdmirerActivity tab opens: 1 for a received
                  // alert and 3 for a sent one.
                  receivedSA.putExtra("tab", 1);
                  startActivity(receivedSA);
                }
                else if(filteredItems[position].type.equals("94")) {
                  Intent sentSA = new Intent(MyAlertsActivity.this, SecretAdmirerActivity.class);
                  sentSA.putExtra("tab", 3);
                  startActivity(sentSA);
                }
                else if(filteredItems[position].type.equals("132")) {
                  Intent achievements = new Intent(MyAlertsActivity.this, AchievementsActivity.class);
                  // Achievements open for the current user from Server.getUser(), not for the
                  // alert's sender.
                  achievements.putExtra("userId", Server.getUser().id);
                  achievements.putExtra("userName", Server.getUser().nickname);
                  achievements.putExtra("userColor", Server.getUser().lclass_color);
                  startActivity(achievements);
                }
                else if(filteredItems[position].type.equals("137")) {
                  Intent myBling = new Intent(MyAlertsActivity.this, MyBlingActivity.class);
                  myBling.putExtra("userId", filteredItems[position].by_user_id);
                  myBling.putExtra("userName", filteredItems[position].dname);
                  myBling.putExtra("userColor", filteredItems[position].lclass_color);
                  startActivity(myBling);
                }
                else if(filteredItems[position].type.equals("162")) {
                  Intent pokesActivity = new Intent(MyAlertsActivity.this, PokesActivity.class);
                  startActivity(pokesActivity);
                }
                else {
                  Intent userProfile = new Intent(MyAlertsActivity.this, UserProfileActivity.class);
                  userProfile.putExtra("userId", filteredItems[position].by_user_id);
                  userProfile.putExtra("userName", filteredItems[position].dname);
                  userProfile.putExtra("userColor", filteredItems[position].lclass_color);
                  userProfile.putExtra("userImageUrl", filteredItems[position].photo_url);
                  startActivity(userProfile);
                }
              }
              else if(filteredItems != null && filteredItems.length > 0 && mTabHost.getCurrentTab() == 1 && (filteredItems[position].type.equals("6") || filteredItems[position].type.equals("19"))) {
                Intent albums = new Intent(MyAlertsActivity.this, AlbumsActivity.class);
                albums.putExtra("userId", filteredItems[position].by_user_id);
                albums.putExtra("userName", filteredItems[position].dname);
                albums.putExtra("userColor", filteredItems[position].lclass_color);
                albums.putExtra("isSelectOnly", false);
                startActivity(albums);
              }
              else {
                Intent userProfile = new Intent(MyAlertsActivity.this, UserProfileActivity.class);
                userProfile.putExtra("userId", filteredItems[position].by_user_id);
                userProfile.putExtra("userName", filteredItems[position].dname);
                userProfile.putExtra("userColor", filteredItems[position].lclass_color);
                userProfile.putExtra("userImageUrl", filteredItems[position].photo_url);
                startActivity(userProfile);
              }
            }
        });
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
        // Tabs are built only if the widget has none yet.
        if (mTabHost.getTabWidget().getTabCount() == 0)
            createTabs();

        // Registered after the tabs exist, so the automatic selection of the first tab while they
        // are added does not start a second fetch alongside getAlerts below.
        mTabHost.setOnTabChangedListener(this);
        getAlerts();

    }
    
    /**
     * Every tab's content factory returns the same listView. Switching tabs therefore swaps the
     * data inside one list instead of switching between separate views. The list first shows
     * whatever Server already holds from an earlier fetch.
     */
    public void createTabs() {
      listView = (ListView)findViewById(android.R.id.list);
      alertItems = Server.getAlertItems();
      filteredItems = alertItems;
      adapter = new MyAlertsAdapter(MyAlertsActivity.this, alertItems);
      listView.setAdapter(adapter);
      mTabHost = (TabHost) findViewById(android.R.id.tabhost);
      for (int i = 0; i < tabs.length; i++)
      {
          TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabs[i]).setIndicator(tabs[i]);
          tabSpec.setContent(new TabHost.TabContentFactory() {
              public View createTabContent(String tag)
              {
                  return listView;
              }
          });
          mTabHost.addTab(tabSpec);
      }
      int tabWidgetCount = mTabHost.getTabWidget().getTabCount();
      for(int i = 0 ; i < tabWidgetCount; i++)
      {
        View view = mTabHost.getTabWidget().getChildTabViewAt(i);
        if (view != null) {
           ViewGroup.LayoutParams params = view.getLayoutParams();
           // Shrinks each tab to two thirds of its height, truncated to an int. For example, 90 px
           // becomes 59 px.
           params.height = (int)(params.height * .66);

           final View tabLabel = view.findViewById(android.R.id.title);
           // instanceof is also false for null, so a tab without a TextView title is skipped
           // instead of causing a cast failure.
           if (tabLabel instanceof TextView) {
               TextView tv = (TextView) tabLabel;
               tv.setGravity(Gravity.CENTER);
               tv.setSingleLine(false);
               tv.setTypeface(null, Typeface.BOLD);
               tabLabel.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
               tabLabel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
           }
        }
      }    
    }
    
    /**
     * Builds a picker from the filter titles held by Server. Choosing one shows the title in
     * yellow under "My Alerts" and narrows the list to that filter's type. With no filters, a
     * message dialog is shown instead.
     */
    public void showFilter() {
      filters = Server.getAlertFilterItems();
      if(filters != null && filters.length > 0) {
        final String[] items = new String[filters.length];
        for(int i=0; i<filters.length; i++)
        {
          items[i] = filters[i].title;
        }
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MyAlertsActivity.this, android.R.layout.select_dialog_item,items);
        
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Filters");
        builder1.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
                featureTitle.setText(Html.fromHtml("My Alerts<br><font color=yellow>" + items[i] + "</font>"));
                showFilteredItems(filters[i].type);
            }
        });

        AlertDialog alert11 = builder1.create();
        // Any exception thrown while showing the dialog is swallowed, so the tap simply has no
        // effect.
        try {alert11.show();}catch (Exception e){}        
      }
      else {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle); 
        builder.setTitle(""); 
        builder.setMessage("No filters available.");
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() { 
        public void onClick(DialogInterface dialog, int whichButton) {  
            dialog.cancel();  
        }  
      }); 
        AlertDialog alert = builder.create();  
        try {alert.show();}catch (Exception e){}                   
      }
    }
    
    /**
     * Type "0" restores the full set. Any other value keeps only alerts whose type string matches
     * it exactly. For example, alert types ["2","3","2"] with inGroup "2" give two items.
     * filteredItems and the adapter are updated together so click positions stay aligned.
     */
    private void showFilteredItems(String inGroup) {
      if(alertItems == null)
        return;
      if(!inGroup.equals("0")) {
        List<AlertItem> filteredAlertItems = new ArrayList<AlertItem>();
        for(int i=0; i<alertItems.length; i++) {
          if(alertItems[i].type.equals(inGroup)) {
            filteredAlertItems.add(alertItems[i]);
          }
        }
        filteredItems = filteredAlertItems.toArray(new AlertItem[filteredAlertItems.size()]);
      }
      else {
        filteredItems = alertItems;
      }
      ((MyAlertsAdapter) listView.getAdapter()).refill(filteredItems);        
    }
    
    /**
     * Shows a progress dialog, then runs the network request off the UI thread. Every outcome is
     * reported through the handler and ends by dismissing the dialog.
     */
    public void getAlerts() {
      if(toast != null)
        toast.cancel();
      progressDialog = ProgressDialog.show(MyAlertsActivity.this, "", "Fetching " + fetchMessage[mTabHost.getCurrentTab()] + "...");
      new Thread() {
        public void run() {
          try {
            // On return, the fetched alerts are read back from Server.getAlertItems below.
            // Reaching that read depends on this call completing without throwing.
            Server.Requests.getAlerts(tabIds[mTabHost.getCurrentTab()]);
          }
          catch (Server.Requests.ErrorException e) {
            // A server-side error carries an HTML response body, which is passed on as the toast
            // text.
            System.out.println(e.response.html);
            messageString = e.response.html;
            Message msg = handler.obtainMessage(1, messageString);
            handler.sendMessage(msg);
            try
            {
                // dismiss throws IllegalArgumentException if the dialog's window is no longer
                // attached, for example after the activity has gone. That exception is ignored
                // here and in the other exit paths.
                progressDialog.dismiss();
            }
            catch (IllegalArgumentException ex)
            {
            }
            return;
          }
          catch (Exception e) {
              // Any other failure is sent to crash reporting. The user sees the generic
              // something_wrong string instead of the exception text.
              FirebaseCrash.report(e);
            Log.d("BlingException", e.toString());
            messageString = e.toString();
            messageString = getString(R.string.something_wrong);
            Message msg = handler.obtainMessage(1, messageString);
            handler.sendMessage(msg);
            try
            {
                progressDialog.dismiss();
            }
            catch (IllegalArgumentException ex)
            {
            }
            return;
          }
          alertItems = Server.getAlertItems();
          // Resets any earlier filter so that click positions match the full list populateTabs is
          // about to show.
          filteredItems = alertItems;
          Message msg = handler.obtainMessage(1, alertsFetched);
          handler.sendMessage(msg);
          try
          {
              progressDialog.dismiss();
          }
          catch (IllegalArgumentException ex)
          {
          }
        }
      }.start();
    }
    
    /**
     * Empty messages are ignored. Display errors are swallowed, the same as in showFilter.
     */
    public void showDialog(String message) {
      if(message.length() == 0)
        return;
      AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle); 
      builder.setTitle(""); 
      builder.setMessage(message); 
      builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() { 
      public void onClick(DialogInterface dialog, int whichButton) {  
          dialog.cancel();  
      }  
    }); 
      AlertDialog alert = builder.create();  
      try {alert.show();}catch (Exception e){}
    }
    
    public void showToast(String message, int length) {
      if(message.length() == 0)
        return;
      LayoutInflater inflater = getLayoutInflater();
      // Inflates the custom toast layout and centers it on screen. The toast is stored in the
      // toast field so that getAlerts can cancel it.
      View toastLayout = inflater.inflate(R.layout.toast_custom,(ViewGroup) findViewById(R.id.toast_custom));
      TextView textV = (TextView) toastLayout.findViewById(R.id.texttoast);
      textV.setText(message);
      toast = new Toast(getBaseContext());
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.setView(toastLayout);
      toast.setDuration(length);
      toast.show();
    }
    
    // Receives results from the fetch thread on the UI thread
    Handler handler = new Handler () {
      @Override
      public void handleMessage(Message msg) {
          // Every message uses what = 1, so the outcome is told apart only by the string. An empty
          // error string produces no toast.
          String message = (String) msg.obj;
          if(message.equals(alertsFetched))
            populateTabs();
          else if(message.length() > 0)
            showToast(message, Toast.LENGTH_SHORT);
      }
   };
   
   /**
    * After a tab change the adapter is null, so a new one is created. Otherwise the existing
    * adapter is refilled in place.
    */
   public void populateTabs() {
     if(listView.getAdapter() == null) {
      adapter = new MyAlertsAdapter(MyAlertsActivity.this, alertItems);
      listView.setAdapter(adapter);
     }
     else
       ((MyAlertsAdapter) listView.getAdapter()).refill(alertItems);
   }
    
    /**
     * Clears the previous tab's data and adapter so its rows are not shown under the new tab. It
     * also drops any filter label from the title before fetching.
     */
    @Override
    public void onTabChanged(String tabId) {
      alertItems = null;
      listView.setAdapter(null);
      TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
      featureTitle.setText("My Alerts");
      getAlerts();
    }

    /**
     * Inflates the tabs_bg layout and sets its label to the given name at text size 16.
     */
    private static View createTabTextView(Context context, final String tabName) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setTextSize(16);
        tv.setText(tabName);
        return view;
    }
    
    public void adjustHeights() {
      DisplayMetrics outMetrics = new DisplayMetrics ();
      getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    }
    
    @Override
    public void onConfigurationChanged(Configuration config) {
      super.onConfigurationChanged(config);
    }
    
    @Override
    protected void onResume() {
        super.onResume();        
    }
    
    @Override
    public void onDestroy() {
        // Detaches the adapter from the list before the activity is torn down.
        if(listView != null) {
            listView.setAdapter(null);
        }
        super.onDestroy();
    }
    
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
      switch(id) {
        case 10:
          String theMessage = "Would you like to buy " + selectedItemName + " bling for " + ((TextView) findViewById(R.id.recipientName)).getText() + " ?";
          ((AlertDialog) dialog).setMessage(theMessage);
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
        Log.i("MyAlertsActivity", "MyAlertsActivity onBackPressed");
        // When hosted, the first back press opens the actions panel and the next one, with the
        // panel showing, finishes the activity. On its own, back finishes the activity straight
        // away.
        if(getParent() != null)
        {
          if (MainActivity.viewActionsContentView.isActionsShown()) {
              finish();
          } else {
              MainActivity.viewActionsContentView.showActions();
          }
        }
        else
        {
          finish();
        }        
    }

    @Override
    protected void onStart() {
        Log.i("MyAlertsActivity", "MyAlertsActivity onStart");
        super.onStart();
    }
    
    @Override
    protected void onStop() {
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
    public boolean onOptionsItemSelected(MenuItem item){
      // Any menu item returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP finishes activities above
      // it in the task if MainActivity is already running there.
      Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        startActivity(i);      
      return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
      // Returning true keeps the options menu enabled every time it is about to be shown.
      return true;
    }
    
}
