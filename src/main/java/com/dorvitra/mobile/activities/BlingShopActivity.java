/*
 * Runs the in-app shop where the user picks Bling items and sends them, publicly or privately, to
 * a chosen recipient for coins. onCreate wires the header buttons, the send and invite overlays
 * and the TabHost. getBling then either reads the item categories from the shared data cache or
 * fetches them on a worker thread, and populateTabs builds one tab per category once they are
 * available. Worker threads never touch views: they post a String to the Handler, which acts on
 * four status constants and treats any other text as an error to toast. Every list, grid and
 * section click fills the selected-item fields that sendBling later submits, and one shared click
 * timestamp debounces every button.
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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.FubarMainActivity;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlingItem;
import com.dorvitra.mobile.siteObjects.BlingShopItems;
import com.dorvitra.mobile.siteObjects.LEAchievement;
import com.dorvitra.mobile.siteObjects.LEBlingItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.dorvitra.mobile.utils.Server.Requests.ErrorException;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Listens for tab switches itself so it can change which of the three content views (list, plain
 * grid, sectioned grid) is shown for the current category.
 */
public class BlingShopActivity extends Activity implements TabHost.OnTabChangeListener {

	/**
	 * Holds the categories written by getBling. populateTabs and the click handlers read
	 * Server.getBlingShopItems() instead, so both sources must hold the same array.
	 */
	private BlingShopItems[] blingItems;
	public LazyAdapter adapter; 
	public BlingAdapter blingAdapter, blingAdapterLE1, blingAdapterLE2;
	public ArrayList <LazyAdapter> adapters;
	public ArrayList <BlingAdapter> blingAdapters;
	public GridView blingGrid;
	public ListView list;
	private TabHost mTabHost;
	/**
	 * selectedTab starts as the launching intent's "tab" extra and is recomputed in populateTabs.
	 * showTab keeps the intent value when it is above zero, so it wins over every other default
	 * there.
	 */
	public int selectedTab,showTab;
	private ProgressDialog progressDialog;
	private Dialog mDialog;
	/**
	 * Shared between worker threads and the UI: each request thread stores the server's reply or
	 * an error text here, and the Handler and onCreateDialog read it back.
	 */
	private String messageString = "";
	/**
	 * Describe the item the user last picked. sendBling sends selectedItemId, which can also hold
	 * a comma-joined list of ids when a whole set is bought.
	 */
	String selectedItemName, selectedItemUrl, selectedItemId, selectedItemAchievement;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	DisplayImageOptions options;
	Toast toast;
	private View mHeaderView;
	Tracker tracker;
	/**
	 * Status tokens the worker threads post to the Handler; any message string that equals none of
	 * them is shown as an error toast.
	 */
	final String blingFetched = "Bling Fetched", blingSent = "Bling Sent", blindBoxUnlocked = "Blind Box Unlocked", emailInvited = "Email Invited";
	private LEAchievement[] leAchievements;
	public BlingItem[] LESet1, LESet2;
	public RecyclerView leBlingGrid;
	private SectionedRecyclerViewAdapter sectionAdapter;
	/**
	 * Coin balance captured in onCreate and compared with the current balance in updateCreditBtn
	 * to detect a purchase made while this screen was covered.
	 */
	String beforeCreditsPurchase = "";
	/**
	 * Kept as "1" or "0" because that is the form passed straight to sendBling and on to the
	 * server request.
	 */
	String isPrivateBling="0";
	LinearLayout header1, header2;

	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bling_shop);
		// The loader is a process-wide singleton. The options below show the same placeholder
		// while loading, for an empty URL and on failure, and cache in memory and on disk.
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
		// Tab 1 and tab 2 also raise flags that populateTabs uses when it chooses the opening tab;
		// any other value raises neither flag.
		selectedTab = intent.getIntExtra("tab", 0);
		if( selectedTab==1){
			showPowerups = true;
		}
		else if( selectedTab==2){
			showLimitedEdition = true;
		}
		// For example, an extra of 2 sets showLimitedEdition and sets showTab to 2. An extra of 0
		// leaves showTab at 0, which populateTabs treats as no override.
		if (selectedTab > 0)
			showTab = selectedTab;

		((TextView)findViewById(R.id.featureTitle)).setText("Bling Shop");

		// Runs before the tabs exist so the header and the server-side recipient id are set before
		// getBling uses that id.
		setRecipientInfo();
		
		ImageButton showMenuBtn = (ImageButton)findViewById(R.id.showMenu);
		// With no parent the activity stands alone and the button acts as back (finish). Inside a
		// parent it toggles MainActivity's side actions panel.
		if (getParent() == null) {
			showMenuBtn.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		}else {
			showMenuBtn.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		}
		showMenuBtn.setOnTouchListener(new ButtonOnTouchHighlighter(showMenuBtn));
		showMenuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                // All buttons share mLastClickTime, so a tap on any button within 1000 ms of the
                // last accepted tap on any other is ignored. For example, a tap accepted at 5000
                // ms blocks every button until 6000 ms.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

				if (getParent() != null) {
					if(MainActivity.viewActionsContentView.isActionsShown()){
						MainActivity.viewActionsContentView.showContent();
					} else {
						MainActivity.viewActionsContentView.showActions();
					}
				} else {
					finish();
				}
			}
		});
		
		// Every analytics call in this class is wrapped in a try block, so a missing tracker never
		// stops the action that follows.
		tracker = FubarMainActivity.getGaTracker();
		
		
		Button showCredit = (Button) findViewById(R.id.showCredit);
		try{

			// The balance is a String. "0" turns the button into a purchase prompt and any other
			// value is printed as the count. If reading the user throws, the plain fallback label
			// is used instead.
			beforeCreditsPurchase = Server.getUser().credits;
			if (Server.getUser().credits.equals("0")){
				showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Coins</font>"));
			}
			else{
				showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Coins:<br>" + Server.getUser().credits + "</font>"));
			}
		}
		catch(Exception e)
		{
			showCredit.setText(Html.fromHtml("Get<br>Coins"));
		}
		
		showCredit.setOnTouchListener(new ButtonOnTouch(showCredit));
		showCredit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

				// Starts from the user's own id. The condition only reassigns that same id, so the
				// web purchase page always receives the user's id here.
				String recipient = Server.getUser().id;
				if( Server.getUser().id.equals(Server.getRecipientId()) || recipient.equals(""))
				{
					recipient = Server.getUser().id;
				}
				
				try{
					tracker = FubarMainActivity.getGaTracker();
					tracker.send(new HitBuilders.EventBuilder()
			        .setCategory("BlingShopTrack")
			        .setAction("TapGetCredits")
			        .setLabel("0")
			        .build());
						}
				catch(Exception e){
					;
				}

					// Users flagged android_inapp go to the native purchase screen, with the
					// selected recipient cleared first. Everyone else gets the web purchase page,
					// opened through WebViewActivity with the WebFeatureItem handed over via
					// Server.
					if(Server.getUser()!=null && Server.getUser().android_inapp){
						Server.setSelectedRecipient(null);
						Intent get_coins = new Intent(BlingShopActivity.this, GetCreditsActivity.class);
						get_coins.putExtra("userId", Server.getUser().id);
						startActivity(get_coins); 
					}
					else{
						WebFeatureItem feature = new WebFeatureItem();
						feature.title = "Get Credits";
						feature.dest = "https://site.example/mobile/purchase_android.php?recipient=" + recipient;
						feature.id = 2000;
						Server.setWebFeatureItem(feature);
						Intent m = new Intent(BlingShopActivity.this, WebViewActivity.class);
						BlingShopActivity.this.startActivity(m);
					}
				}
		});
		
		Button changeRecipient = (Button) findViewById(R.id.changeRecipient);
		changeRecipient.setOnTouchListener(new ButtonOnTouch(changeRecipient));
		changeRecipient.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

				
				try {
					tracker = FubarMainActivity.getGaTracker();
					tracker.send(new HitBuilders.EventBuilder()
			        .setCategory("BlingShopTrack")
			        .setAction("SelectRecipient")
			        .setLabel("SelectRecipient")
			        .build());
				} catch(Exception e) {
					;
				}
				// The recipient chosen there is picked up in onResume through setRecipientInfo.
				Intent recipients = new Intent(BlingShopActivity.this, RecipientsActivity.class);
				startActivity(recipients);

			}
		});
		 
		
		Switch privateBling = (Switch) findViewById(R.id.sendBlingPrivate);
		
		privateBling.setOnCheckedChangeListener(new OnCheckedChangeListener(){
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    // Every check change, including the reset in showSendBlingPopup, rewrites the flag, so
		    // it always matches the switch.
		    if(isChecked)
		    	isPrivateBling = "1";
		    else
		    	isPrivateBling = "0";
		    }
		});
		
        Button sendBtn = (Button) findViewById(R.id.sendBlingBtn);
        
        sendBtn.setOnTouchListener(new ButtonOnTouch(sendBtn));
        sendBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        // Sends first and closes the overlay afterwards. sendBling reads only its
                        // arguments and the selected-item fields, so hiding the views does not
                        // change what is sent.
                        sendBling(((EditText)findViewById(R.id.sendBlingMsg)).getText().toString(),isPrivateBling);
                        closeSendBlingPopup();
                }
        });
        
        Button sendBlingCloseBtn = (Button) findViewById(R.id.sendBlingClose);
        
        sendBlingCloseBtn.setOnTouchListener(new ButtonOnTouch(sendBlingCloseBtn));
        sendBlingCloseBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        closeSendBlingPopup();
                }
        });
        
        Button closeInviteBtn = (Button) findViewById(R.id.closeInvite);
        
        closeInviteBtn.setOnTouchListener(new ButtonOnTouch(closeInviteBtn));
        closeInviteBtn.setOnClickListener(new View.OnClickListener() {
        	

                public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        // Hides the keyboard before collapsing the invite overlay so it does not
                        // stay open over the tabs.
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.inviteEmail)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

         
                        ((LinearLayout) findViewById(R.id.emailInviteView)).setVisibility(View.GONE);
                        
                        return;
                }
        });
        Button inviteBtn = (Button) findViewById(R.id.inviteBtn);
        
        inviteBtn.setOnTouchListener(new ButtonOnTouch(inviteBtn));
        inviteBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();


                        validateInviteStimulus();
                        
                        return;
                }
        });
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		// setup() must run before any tab is added. populateTabs adds the tabs later, possibly
		// after a network fetch.
		mTabHost.setup();

        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);


		// fetch the bling items for the tabs
		getBling();
		
	}

	/**
	 * Used after sending and by onBackPressed. The keyboard is dismissed through the message
	 * field's window token before the overlay is hidden.
	 */
	public void closeSendBlingPopup()
	{
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.sendBlingMsg)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

 
		((FrameLayout) findViewById(R.id.sendBlingView)).setVisibility(View.GONE);
	}
	/**
	 * Called on resume and after each successful send. The analytics step reports the gain since
	 * the onCreate snapshot: 10 then 60 coins gives the label "50". Any parse or tracker failure
	 * just skips the event. The label is then rebuilt the same way as in onCreate.
	 */
	public void updateCreditBtn() {

		try
		{
			
			if (Integer.parseInt(beforeCreditsPurchase) < Integer.parseInt(Server.getUser().credits))
			{
				tracker = FubarMainActivity.getGaTracker();
				tracker.send(new HitBuilders.EventBuilder()
			        .setCategory("BlingShopTrack")
			        .setAction("PurchasedAfterGetCredits")
			        .setLabel("" + (Integer.parseInt(Server.getUser().credits) - Integer.parseInt(beforeCreditsPurchase)) )
			        .build());
			}
		}
		catch(Exception e)
		{
			;
		}
		Button showCredit = (Button) findViewById(R.id.showCredit);
		try{
			if (Server.getUser().credits.equals("0")){
				showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Coins</font>"));
			}
			else{
				showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Coins:<br>" + Server.getUser().credits + "</font>"));
			}
		}
		catch(Exception e)
		{
			showCredit.setText(Html.fromHtml("Get<br>Coins"));
		}
	}

	public void getBling() {
		// A cache hit populates the tabs at once and skips both the progress dialog and the
		// network call.
		if(Server.getDataCache().get("bling")!=null)
		{
			blingItems = (BlingShopItems[])Server.getDataCache().get("bling");
			populateTabs();
			return; 
		}
		// A toast still on screen is cancelled so it does not overlap the progress dialog.
		if (toast != null)
			toast.cancel();
		// Modal progress dialog. Every exit path of the worker dismisses it and ignores an
		// IllegalArgumentException from dismiss.
		progressDialog = ProgressDialog.show(this, "", "Fetching Bling...");		
		new Thread() {
			public void run() {
				try {
					// An empty recipient id falls back to the user's own id, so a fetch always
					// names somebody.
					String recipient = Server.getRecipientId();
					if( Server.getUser().id.equals(Server.getRecipientId()) || recipient.equals(""))
					{
						recipient = Server.getUser().id;
					}
					Server.Requests.getBlings(recipient);
				} catch (ErrorException e) {
					// Server-reported errors carry displayable text in response.html, which is
					// posted as is.
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e2) {}
					return;
				} catch (Exception e) {
					// Unexpected exceptions are reported to crash logging, and the generic
					// something_wrong string is posted in their place.
					FirebaseCrash.report(e);
					Log.d("BlingException",e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e2) {}
					return;
				}
				// Only the success path fills the cache, so after a failed fetch the next visit
				// tries again.
				blingItems = Server.getBlingShopItems();
				Server.setDataCache("bling", blingItems);
				// populateTabs must run on the UI thread, so the fetch result is announced through
				// the Handler rather than applied here.
				Message msg = handler.obtainMessage(1, blingFetched);
				handler.sendMessage(msg);
				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException e) {}
			}
		}.start();
	}

	/**
	 * Empty text is ignored, and any exception thrown while showing the alert is swallowed.
	 */
	public void showDialog(String message) {
		if (message.length() == 0)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch(Exception e){}
	}

	/**
	 * Empty text is ignored. The new toast is kept in the toast field so the next network action
	 * can cancel it.
	 */
	public void showToast(String message, int duration) {
		if (message.length() == 0)
			return;
		View layout = getLayoutInflater().inflate(R.layout.toast_custom,
				(ViewGroup) findViewById(R.id.toast_custom));
		TextView textToast = (TextView) layout.findViewById(R.id.texttoast);
		textToast.setText(message);
		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(duration);
		toast.show();
	}

	/**
	 * populating data in tabs
	 */
	public void populateTabs() {
		
		// Assumes at least one category is present, since index 0 is read unconditionally.
		int imgCount = Server.getBlingShopItems()[0].items.length;
		ArrayList<String> resultpImages = new ArrayList<String>();
		
		adapters = new ArrayList<LazyAdapter>();
		blingAdapters = new ArrayList<BlingAdapter>();
		
		// The Limited Edition section headers are built from these achievements, one section per
		// achievement index.
		leAchievements = Server.getLEAchievements();

		for (int i = 0; i < imgCount; i++)
		{
			resultpImages.add("https://site.example/" + Server.getBlingShopItems()[0].items[i].img);
		}
		
		String imgUrl = "";
		// A relative profile path is prefixed with the site domain; a URL that already starts with
		// "http" is used unchanged.
		if (Server.getUser() != null) {
			imgUrl = Server.getRecipient().profile_image;
		}
		if (!imgUrl.startsWith("http")) {
			imgUrl  = "https://site.example" + imgUrl;
		}
		

		// If the image loader throws, the picture is fetched through Server.fetchImage as a
		// fallback.
		try {
			this.imageLoader.displayImage(imgUrl,
					((ImageView) findViewById(R.id.recipientImage)), options);

		} catch (Exception e) {
			((ImageView) findViewById(R.id.recipientImage))
			.setImageBitmap(Server.fetchImage(imgUrl));
		}
		// The recipient is shown as "Self" when it is the user or when no recipient id is set.
		String nickname = Server.getRecipient().nickname;
		if(Server.getUser().id.equals(Server.getRecipientId()) || Server.getRecipientId().equals("")){
			nickname = "Self";
		}
		((TextView)findViewById(R.id.recipientName)).setText(nickname);
		
		// A missing class colour falls back to white. The value is a hex colour without "#", so
		// "FF0000" becomes "#FF0000".
		String lclass_color = Server.getRecipient().lclass_color;
		if(lclass_color==null || lclass_color.length()==0){
			lclass_color = "FFFFFF";
		}
		((TextView)findViewById(R.id.recipientName)).setTextColor(Color.parseColor("#" + lclass_color));
		// All tabs share these three content views. Each tab's factory sets up and returns one of
		// them, and onTabChanged switches visibility between them.
		blingGrid = (GridView) findViewById(R.id.blingGrid);
		leBlingGrid = (RecyclerView) findViewById(R.id.leBlingGrid);
		list=(ListView)findViewById(R.id.list);
		
		for (int i = 0; i < Server.getBlingShopItems().length; i++){
			blingAdapter= new BlingAdapter(this, Server.getBlingShopItems()[i].items);
			blingAdapters.add(blingAdapter);
			// Copied into a final local so the factory below, which may run later, still refers to
			// this tab's category.
			final int tabIndex = i;
			TabSpec tab = mTabHost.newTabSpec(Server.getBlingShopItems()[i].name)
					.setIndicator(Server.getBlingShopItems()[i].name)
					.setContent(new TabContentFactory() {
						public View createTabContent(String tag) {
							
							// The content type is chosen from the first item's id prefix: "2_"
							// gives the list, "4" the sectioned Limited Edition grid, anything
							// else the plain grid. Every category therefore needs at least one
							// item.
							if(Server.getBlingShopItems()[tabIndex].items[0].item_id.startsWith("2_"))
							{
								
								// Kept in the adapter field so onTabChanged can reattach it when
								// the user returns to this tab.
								adapter = new LazyAdapter(BlingShopActivity.this,Server.getBlingShopItems()[tabIndex].items);
								list.setAdapter(adapter);
								
					            OnItemClickListener listener=new OnItemClickListener() { 
					            	
									@Override
								    public void onItemClick(AdapterView<?> a, View v, int position, long id) { 
										
										// The row is looked up by position in the current tab's
										// category, so the list order must match the server array.
										String invite_url = Server.getBlingShopItems()[mTabHost.getCurrentTab()].items[position].dest;
										
										// Rows with a non-empty dest are invitations rather than
										// items. They open the email invite overlay with that
										// row's title and description and never reach the coin
										// check.
										if(invite_url!=null && invite_url.length()>0)
										{
											
											((LinearLayout) findViewById(R.id.emailInviteView)).setVisibility(View.VISIBLE);
											((FrameLayout) findViewById(R.id.sendBlingView)).setVisibility(View.GONE);
											((TextView) findViewById(R.id.inviteTitle)).setText(	Server.getBlingShopItems()[mTabHost.getCurrentTab()].items[position].invite_title);					 
											((TextView) findViewById(R.id.inviteDesc)).setText(	Server.getBlingShopItems()[mTabHost.getCurrentTab()].items[position].invite_desc );					 
											return;
										}
										
										selectedItemId	= Server.getBlingShopItems()[mTabHost.getCurrentTab()].items[position].item_id;
										selectedItemName = Server.getBlingShopItems()[mTabHost.getCurrentTab()].items[position].name;
										selectedItemAchievement = Server.getBlingShopItems()[mTabHost.getCurrentTab()].items[position].achievements;
	
										String img = Server.getBlingShopItems()[mTabHost.getCurrentTab()].items[position].img;
										// Relative image paths are resolved against
										// Server.getBaseDomain() so Glide can load the picture in
										// the send popup.
										if (!img.startsWith("http")) {
											img  = Server.getBaseDomain() + img;
										}
										selectedItemUrl = img;
										creditCheck();
								    } 
								};
								list.setOnItemClickListener(listener);
								return list;
							}
							else if(Server.getBlingShopItems()[tabIndex].items[0].item_id.startsWith("4"))
							{
								// Shows the RecyclerView in place of the plain grid for this tab;
								// onTabChanged restores the grid when another tab is picked.
								blingGrid.setVisibility(View.GONE);
								leBlingGrid.setVisibility(View.VISIBLE);
								
								sectionAdapter = new SectionedRecyclerViewAdapter();
								BlingItem[] groupItems;
								// Builds one section per achievement. Item j joins section i when
								// its group string equals i written in decimal, so achievement 0
								// collects items whose group is "0". Items whose group matches no
								// achievement index appear in no section.
								for(int i=0;i<leAchievements.length;i++)
								{
									ArrayList <BlingItem> temp = new ArrayList<BlingItem>();
									for(int j=0;j<Server.getBlingShopItems()[tabIndex].items.length;j++)
									{
										if(Server.getBlingShopItems()[tabIndex].items[j].group.equals(i+""))
										{
											temp.add(Server.getBlingShopItems()[tabIndex].items[j]);
										}
									}
									// temp is new for each achievement, so each section owns its
									// own array.
									groupItems = temp.toArray(new BlingItem[temp.size()]);
									// The header title is the achievement description, a dash,
									// then the achievement name in yellow.
									sectionAdapter.addSection(new BlindBoxSection(Html.fromHtml(leAchievements[i].desc+ "&nbsp;-&nbsp;<font color=yellow>"+ leAchievements[i].name +"</font>"),
											groupItems,leAchievements[i].items,i));
									
								}
								DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
								// Columns are the screen width in dp divided by 100. For example,
								// 1080 px at density 3.0 is 360 dp, which gives 3 columns.
								final int columnsCount = (int) (displayMetrics.widthPixels / displayMetrics.density / 100);
							    final GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), columnsCount);
							    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
							        @Override
							        public int getSpanSize(int position) {
							            // Headers and footers take the whole row so each set
							            // starts on a new line; items take one column each.
							            switch (sectionAdapter.getSectionItemViewType(position)) {
							                case SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER:
							                    return columnsCount;
							                case SectionedRecyclerViewAdapter.VIEW_TYPE_FOOTER:
							                    return columnsCount;
							                default:
							                    return 1;
							            }
							        }
							    });
							    leBlingGrid.setLayoutManager(layoutManager);
							    
							    // 2 dp of spacing on every side of each cell, so adjacent cells
							    // end up 4 dp apart.
							    int spacingInPixels = dpToPx(2);
							    leBlingGrid.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
							    leBlingGrid.setAdapter(sectionAdapter);
								
								return leBlingGrid;
							}
							else
							{
								
								blingGrid.setVisibility(View.VISIBLE);
								leBlingGrid.setVisibility(View.GONE);
								// The adapter is picked by the current tab index. This lines up
								// with blingAdapters because both are built in category order.
								blingGrid.setAdapter(blingAdapters.get(mTabHost.getCurrentTab()));
							    
								// Grid taps go to onBlingClick, which looks the item up by current
								// tab and position.
								blingGrid.setOnItemClickListener(new OnItemClickListener() {
				                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				                    	onBlingClick(position, false);
				                    }
				                });
								

								return blingGrid;  
							}
						}
					});
			// Tabs are added in category order, so tab index i always matches category i for the
			// lookups in onTabChanged and the click handlers.
			mTabHost.addTab(tab);
		}
		
		try {
			tracker = FubarMainActivity.getGaTracker();
			tracker.send(new HitBuilders.EventBuilder()
			.setCategory("BlingShopTrack")
			.setAction("BlingShopLoaded")
			.setLabel("BlingShopLoaded")
			.build());
		} catch (Exception ex) {
			;
		}

		// The margins below are scaled by density so they keep the same physical size: -5 dp at
		// density 2 becomes -10 px.
		float density = getResources().getDisplayMetrics().density;

		// Registered only after every tab exists, because onTabChanged indexes blingAdapters and
		// the categories by the current tab.
		mTabHost.setOnTabChangedListener(this);
		TabWidget tw = mTabHost.getTabWidget();
		int childCount = tw.getTabCount();
		for (int i = 0; i < childCount; i++) {
			View v = tw.getChildTabViewAt(i);
			
			if (v != null) {
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				// The compound assignment truncates back to int, so a 60 px tab becomes 48 px.
				lp.height *= 0.8;
				View tv = v.findViewById(android.R.id.title);
				if (tv instanceof TextView) {
					TextView tabTitle = (TextView) tv;
					tabTitle.setGravity(Gravity.CENTER);
					tabTitle.setSingleLine(false);
					
					// Categories flagged new_category "1" get a yellow title. The loop index
					// matches the category array because tabs were added in that order.
					if(Server.getBlingShopItems()[i].new_category.equals("1"))
						tabTitle.setTextColor(Color.YELLOW);
					else
						tabTitle.setTextColor(Color.WHITE);
					tabTitle.setTypeface(null, Typeface.BOLD);
					tv.getLayoutParams().height = LayoutParams.FILL_PARENT;
					tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
					// The cast assumes the indicator's title sits in a RelativeLayout. The
					// negative top margin pulls the two-line title up into the shortened tab.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
					params.setMargins(0, (int) (-5 * density), 
							0, (int) (2 * density));
					tabTitle.setLayoutParams(params);
					tabTitle.setGravity(Gravity.CENTER);
					tabTitle.setSingleLine(false);
					tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					tabTitle.setTypeface(null, Typeface.BOLD);
					tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
				}
			}
		}
		
		// Precedence from lowest to highest: the server default, then a pending push-notification
		// flag (which is consumed), then the intent's powerups or limited-edition flag, then
		// showTab. An intent tab of 2 therefore always ends at 2.
		selectedTab = Server.getBlingDefaultTab();
		if (Server.getBlingTabOnPN()) {
			selectedTab = 1;
			Server.setBlingTabOnPN(false);
		}
		if(showPowerups)
			selectedTab = 1;
		else if(showLimitedEdition)
			selectedTab = 2;
		if (showTab > 0)
			selectedTab = showTab;
		// Tab 0 is already current after the tabs are added, so only a positive index needs a
		// switch.
		if (selectedTab > 0) {
			mTabHost.setCurrentTab(selectedTab);
		}
		
		showHideDonation();
	}
	

	/**
	 * Uses fixed positions: tab 1 is the list, tab 2 the sectioned grid and the rest the plain
	 * grid. These must agree with the id prefixes that populateTabs checks.
	 */
	public void onTabChanged(String tabTag) {
		
		if(mTabHost.getCurrentTab()==1)
		{
			// Reattaches the list adapter that the list tab's factory stored.
			list.setAdapter(adapter);
		}
		else if(mTabHost.getCurrentTab()==2)
		{
			leBlingGrid.setVisibility(View.VISIBLE);
			blingGrid.setVisibility(View.GONE);
		}
		else
		{
			// Also reattaches the grid adapter, since every plain category tab shares the one grid
			// view.
			leBlingGrid.setVisibility(View.GONE);
			blingGrid.setVisibility(View.VISIBLE);
			blingGrid.setAdapter(blingAdapters.get(mTabHost.getCurrentTab()));
		}
		// The donation text from Server is reapplied on every tab switch.
		showHideDonation();
		
		try {
		tracker = FubarMainActivity.getGaTracker();
		tracker.send(new HitBuilders.EventBuilder()
        .setCategory("BlingShopTrack")
        .setAction("TabChanged")
        .setLabel(Server.getBlingShopItems()[mTabHost.getCurrentTab()].name)
        .build());
		} catch (Exception ex) {
			;
		}
		
	}

	public void showHideDonation() {
		// Hidden when the server has no donation text, whether null or empty.
		if (Server.getDonation()!=null && Server.getDonation().length()>0) {
				((TextView)findViewById(R.id.donation)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.donation)).setText(Server.getDonation());
		} else
			((TextView)findViewById(R.id.donation)).setVisibility(View.GONE);
	}

    /**
     * Set from the intent in onCreate and read once in populateTabs to choose the opening tab.
     */
    boolean showLimitedEdition;
    boolean showPowerups;

    /**
	 * creating tab textview
	 */
	private static View createTabTextView(final Context context, String text) {
		// Inflated without a parent, so the layout's root params are not applied until the caller
		// adds the view somewhere.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setTextSize(16);
		tv.setText(text);
		return view;
	}

	public void adjustHeights() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Shows the selected recipient's photo and nickname
	 */
	public void setRecipientInfo() {

		((TextView) findViewById(R.id.buying)).setText("You are giving Bling to");
		// Nothing changes when no recipient has been selected, so the header keeps what
		// populateTabs or the layout set.
		if (Server.getSelectedRecipient() != null) {
			String imgUrl = Server.getSelectedRecipient().photo_url;
			if(imgUrl!=null){
				if (!imgUrl.startsWith("http")) {
					imgUrl  = "https://site.example" + imgUrl;
				}
			}

			// A missing photo becomes an empty URI, so the loader shows its empty placeholder
			// instead of failing.
			if(imgUrl==null){
				imgUrl = "";
			}
			
			

			imageLoader.displayImage(imgUrl, ((ImageView)findViewById(R.id.recipientImage)), options);
			
			String name = Server.getSelectedRecipient().dname;
			// Copies the chosen user's id into Server; every later fetch and send in this screen
			// uses that id.
			Server.setRecipientId(Server.getSelectedRecipient().user_id);
			
			// Guarded because the user may not be loaded yet; in that case the selected display
			// name is kept.
			try{
				if(Server.getUser().id.equals(Server.getRecipientId()) || Server.getRecipientId().equals("")){
					name = "Self";
				}
			}
			catch(Exception e)
			{
				;
			}
			((TextView) findViewById(R.id.recipientName)).setText(name);
			
			// The same white fallback as in populateTabs, here also used for an empty string.
			String color = Server.getSelectedRecipient().lclass_color;
			
			if(color==null || color.length()==0){
				color = "FFFFFF";
			}
			
			((TextView) findViewById(R.id.recipientName)).setTextColor(Color.parseColor("#" + color));
			
			
		}
	}	

	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from RecipientsActivity or a purchase screen lands here, so the recipient
		// header and the coin label are refreshed.
		setRecipientInfo();

		Button changeRecipient = (Button) findViewById(R.id.changeRecipient);
		changeRecipient.setTextColor(Color.WHITE);

		updateCreditBtn();
	}
	
	@Override
	public void onDestroy() {
		
		// Adapters are detached so the views no longer hold them once the activity is destroyed.
		if(list!=null)
			list.setAdapter(null);
		
        if(blingGrid!=null)
            blingGrid.setAdapter(null);
		
		if(leBlingGrid!=null)
			leBlingGrid.setAdapter(null);
		
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

        // Any dialog from an earlier call is cancelled before a new one is built.
        if(mDialog != null)
        {
            mDialog.cancel();
        }

		switch (id) {
		// Id 20 is a plain message dialog showing the current messageString; onPrepareDialog
		// refreshes that text on later showings.
		case 20:
			AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
			builder4.setMessage(messageString).setCancelable(true).setNeutralButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			mDialog = builder4.create();
			break;
		// Id 10 is a buy prompt with a free-text message field. It is shown directly here, and
		// null is returned for this id.
		case 10:

			
			// The message typed here is read only when one of the send buttons is pressed.
			final EditText input = new EditText(this);
			input.setHint("Add a personalized message...");
			
			final AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			
			builder3.setTitle("Would you like to buy " + selectedItemName + " bling for " + ((TextView) findViewById(R.id.recipientName)).getText() + " ?").setCancelable(true);
			// The achievement line appears only when the item lists one.
			if(!selectedItemAchievement.equals(""))
			{
				builder3.setMessage("Works towards achievement : " + selectedItemAchievement);
			}
			builder3.setView(input);
			// "Send" sends publicly with isPrivate "0", the neutral button sends privately with
			// "1", and the button labelled "Cancel" only closes the dialog.
			builder3.setNegativeButton("Send", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					sendBling(input.getText().toString(),"0");

					InputMethodManager imm = (InputMethodManager) getSystemService(
	                        Context.INPUT_METHOD_SERVICE);
	                    imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	 
					
					return;
				}
			});
			
			builder3.setNeutralButton("Send as Private Bling", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					sendBling(input.getText().toString(),"1");

					InputMethodManager imm = (InputMethodManager) getSystemService(
	                        Context.INPUT_METHOD_SERVICE);
	                    imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					return;
				}
			});

			builder3.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			AlertDialog alert3 = builder3.create();
			
			// Asks for the keyboard as soon as the dialog opens so the user can type the message
			// straight away.
			alert3.getWindow().setSoftInputMode(
				      WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			try {
				alert3.show();
			} catch(Exception e){}
			
			mDialog = null;			
			break;
		default:
			mDialog = null;
		}
		return mDialog;
	}

	/**
	 * Sends selectedItemId to Server.getRecipientId() on a worker thread. The isPrivateBling
	 * parameter hides the field of the same name, so the caller decides privacy.
	 */
	public void sendBling(final String message, final String isPrivateBling) {
		if (toast != null)
			toast.cancel();
		
		try {
			tracker = FubarMainActivity.getGaTracker();
			tracker.send(new HitBuilders.EventBuilder()
			.setCategory("BlingShopTrack")
			.setAction("BuyBling")
			.setLabel(selectedItemName)
			.build());
		} catch (Exception ex) {
			;
		}
		// A new progress dialog replaces the field's reference, and the worker dismisses whichever
		// one the field holds when it finishes.
		progressDialog = ProgressDialog.show(this, "", "Sending...");
		new Thread() {
			public void run() {
				try {
					System.out.println(selectedItemName + " - " + selectedItemId + " - " + message);

					// selectedItemId is either a single id or the comma-joined list built by
					// sendMultipleBlingCheck.
					Server.Requests.buyBlingItem(BlingShopActivity.this.selectedItemId, Server.getRecipientId(), message.toString(),isPrivateBling);
				} catch (ErrorException e) {
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e2) {}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("SendBlingException",e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e2) {}
					return;
				}
				// Stored before blingSent is posted, so the Handler can toast it or pass it to the
				// blind box prompt.
				messageString = Server.getMessage().message_text;
				Message msg = handler.obtainMessage(1, blingSent);
				handler.sendMessage(msg);
				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException e) {}
			}
		}.start();
	}
	
	/**
	 * Shown after Bling is sent to oneself and the server reports a blind box. "Yes" starts the
	 * unlock request for that paygift id; "No" does nothing.
	 */
	public void unlockBlindBoxCheck(final String message, final String paygiftId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle("Unlock Blind Box").setCancelable(true);
		builder.setMessage("\nYou earned " + message + "\n\nWould you like to unlock your Blind Box now?").setCancelable(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				unlockBlindBox(paygiftId);
				return;
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				return;
			}
		});
		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch(Exception e){}
	}
	
	/**
	 * Shows the unlocked item's name, message and picture. "Check Bling" opens the user's own
	 * MyBlingActivity on tab 4.
	 */
	public void blindBoxUnlockedPopup(final String message, String name, String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

		builder.setTitle(name).setCancelable(true);
		builder.setMessage(message).setCancelable(true);
		
		ImageView bling = new ImageView(this);
		
			
		bling.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.bling_height),
				(int) getResources().getDimension(R.dimen.bling_width)));
		((LinearLayout.LayoutParams) bling.getLayoutParams()).setMargins(
				0, (int) getResources().getDimension(R.dimen.bling_top), 0, 0);

		
		// The picture comes from Server.getBlindBoxItemImg() rather than the url parameter. A null
		// value becomes an empty string and relative paths get the base domain.
		String imgUrl = Server.getBlindBoxItemImg();
		if (imgUrl == null)
			imgUrl = "";
		else if (!imgUrl.startsWith("http"))
			imgUrl = Server.getBaseDomain() + imgUrl;

		Glide.with(this).load(imgUrl).into(bling);

		builder.setView(bling);		
		
		builder.setPositiveButton("Check Bling", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent m = new Intent(BlingShopActivity.this, MyBlingActivity.class);
				m.putExtra("userId", Server.getUser().id);
				m.putExtra("userName", Server.getUser().nickname);
				m.putExtra("userColor", Server.getUser().lclass_color);
				m.putExtra("tab", 4);
				BlingShopActivity.this.startActivity(m);
				return;
			}
		});
		builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				return;
			}
		});
		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch(Exception e){}
	}
	
	/**
	 * The progress dialog is opened only while the activity is not finishing, which is why the
	 * worker checks for null and isShowing before dismissing.
	 */
	public void unlockBlindBox(final String paygiftId) {
		if (!isFinishing()) {
			if (toast != null)
				toast.cancel();
			progressDialog = ProgressDialog.show(this, "", "Unlocking Blind Box...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				try {
					Server.Requests.unlockBlindBox(paygiftId);
				} catch (ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e2) {}
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException",e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e2) {}
					}
					return;
				}
				// Success posts blindBoxUnlocked, and the Handler then opens blindBoxUnlockedPopup
				// with the details held by Server.
				Message msg = handler.obtainMessage(1, blindBoxUnlocked);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {}
				}
			}
		}.start();
	}

	/**
	 * Only a balance of exactly "0" counts as out of coins. Any other balance opens the send popup
	 * without comparing it to the item price.
	 */
	public void creditCheck() {

		if (Server.getUser() != null && Server.getUser().credits.equals("0")) {
			try {
				tracker = FubarMainActivity.getGaTracker();
				tracker.send(new HitBuilders.EventBuilder()
				.setCategory("BlingShopTrack")
				.setAction("TryingToBuyWith0Credits")
				.setLabel(selectedItemName)
				.build());
			} catch (Exception ex) {
				;
			}

			AlertDialog.Builder builder2 = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);

			
			builder2.setTitle("You’re out of coins!").setCancelable(true);
			builder2.setMessage("If you want to give Bling, you’ll need to refill your coins. Would you like to refill your coins now?").setCancelable(true);
			builder2.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						tracker = FubarMainActivity.getGaTracker();
						tracker.send(new HitBuilders.EventBuilder()
				        .setCategory("BlingShopTrack")
				        .setAction("TapGetCredits")
				        .setLabel("0")
				        .build());
					} catch(Exception e){}
					String recipient = Server.getUser().id;
					// Same split as the header coin button: the native purchase screen for in-app
					// users, the web page otherwise.
					if(Server.getUser()!=null && Server.getUser().android_inapp){
						Server.setSelectedRecipient(null);
						Intent get_coins = new Intent(BlingShopActivity.this, GetCreditsActivity.class);
						get_coins.putExtra("userId", Server.getUser().id);
						startActivity(get_coins); 
					}
					else{
						WebFeatureItem feature = new WebFeatureItem();
						feature.title = "Get Coins";
						feature.dest = "https://site.example/mobile/purchase_android.php?recipient=" + recipient;
						feature.id = 2000;
						Server.setWebFeatureItem(feature);
						Intent m = new Intent(BlingShopActivity.this, WebViewActivity.class);
						BlingShopActivity.this.startActivity(m);
					}
					return;
				}
			});
			builder2.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					return;
				}
			});
			AlertDialog alert2 = builder2.create();
			try {
				alert2.show();
			} catch(Exception e){}
		} else {
			showSendBlingPopup();
			return;
		}
	}

    /**
     * Last accepted click time from SystemClock.elapsedRealtime(), shared by every debounced
     * button, including those inside sections.
     */
    private long mLastClickTime = 0;

	/**
	 * Needs a selected item and a selected recipient, since the recipient's class colour is read
	 * without a null check. The private switch is reset to off, which through its listener sets
	 * isPrivateBling back to "0".
	 */
	public void showSendBlingPopup() {
		((LinearLayout) findViewById(R.id.emailInviteView)).setVisibility(View.GONE);

		((FrameLayout) findViewById(R.id.sendBlingView)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.sendBlingReceiverImg)).setImageDrawable(((ImageView)findViewById(R.id.recipientImage)).getDrawable());
		
		((EditText) findViewById(R.id.sendBlingMsg)).setText("");

		// Opened from the side menu nobody may be selected yet (the shop then gives to "Self").
		String color = Server.getSelectedRecipient() == null ? null : Server.getSelectedRecipient().lclass_color;
		
		if(color==null || color.length()==0){
			color = "FFFFFF";
		}
		// Builds the optional achievement line: "A,B" gives "Achievements Earned: A,B" and "A"
		// gives "Achievement Earned: A".
		String achievements = "";
		if(selectedItemAchievement.length()>0)
		{
			if(selectedItemAchievement.contains(","))
				achievements = "s";
			achievements = "<br><i>Achievement"+ achievements + " Earned: " + selectedItemAchievement + "</i>";
		}
		
		((Switch) findViewById(R.id.sendBlingPrivate)).setChecked(false);
		
		((TextView) findViewById(R.id.sendBlingTitle)).setText(
				Html.fromHtml("Sending <font color=#FFFFFF><b>" + selectedItemName +"</b></font> bling to <font color=#" + color + "><b>"+ ((TextView) findViewById(R.id.recipientName)).getText() +"</b></font>"+ achievements));
		Glide.with(this).load(selectedItemUrl).into(((ImageView)findViewById(R.id.sendBlingImg)));
	}

	
	/**
	 * Buys every item of one Limited Edition set. It scans the category at index 2 for items whose
	 * group equals groupId. For example, items "41" at 5 coins and "42" at 10 coins give the ids
	 * "41,42" and a total of 15.
	 */
	public void sendMultipleBlingCheck(final int groupId) {
		
		 String blingIds = "";
		 int totalCredits = 0;
		 for(int i=0;i<Server.getBlingShopItems()[2].items.length;i++)
		 {
			 if(Server.getBlingShopItems()[2].items[i].group.equals(groupId+""))
			 {
				 blingIds += Server.getBlingShopItems()[2].items[i].item_id + ",";
				 totalCredits += Integer.parseInt(Server.getBlingShopItems()[2].items[i].credits);
			 }
		 }
		 
         // Drops the trailing comma, so the set must contain at least one item.
         final String multipleBlingIds = blingIds.substring(0, blingIds.length()-1);
 			// Unlike creditCheck, this compares the full set price with the balance, both parsed
 			// as integers.
 			if (totalCredits > Integer.parseInt(Server.getUser().credits)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
				builder.setTitle("Insufficient coins!").setCancelable(true);
				builder.setMessage("Would you like to refill your coins now?").setCancelable(true);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							tracker = FubarMainActivity.getGaTracker();
							tracker.send(new HitBuilders.EventBuilder()
					        .setCategory("BlingShopTrack")
					        .setAction("TapGetCredits")
					        .setLabel("0")
					        .build());
						} catch(Exception e){}
						String recipient = Server.getUser().id;
						if(Server.getUser()!=null && Server.getUser().android_inapp){
							Server.setSelectedRecipient(null);
							Intent get_coins = new Intent(BlingShopActivity.this, GetCreditsActivity.class);
							get_coins.putExtra("userId", Server.getUser().id);
							startActivity(get_coins); 
						}
						else{
							WebFeatureItem feature = new WebFeatureItem();
							feature.title = "Get Coins";
							feature.dest = "https://site.example/mobile/purchase_android.php?recipient=" + recipient;
							feature.id = 2000;
							Server.setWebFeatureItem(feature);
							Intent m = new Intent(BlingShopActivity.this, WebViewActivity.class);
							BlingShopActivity.this.startActivity(m);
						}
						return;
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						return;
					}
				});
				AlertDialog alert = builder.create();
				try {
					alert.show();
				} catch(Exception e){}
             } else {
     			

     			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
     			builder.setTitle("Send all Bling from this Set to "+((TextView) findViewById(R.id.recipientName)).getText() +" for " + totalCredits + " Coins?" ).setCancelable(true);
     			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
     				public void onClick(DialogInterface dialog, int id) {
     					// The joined ids go into selectedItemId so sendBling submits the whole set
     					// as one public request with no message.
     					selectedItemId = multipleBlingIds;
     					sendBling("","0");
     					return;
     				}
     			});
     			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
     				public void onClick(DialogInterface dialog, int id) {
     					return;
     				}
     			});
     			AlertDialog alert = builder.create();
     			try {
     				alert.show();
     			} catch(Exception e){}
     		}
	}
	
	/**
	 * Handles plain grid taps: it fills the selected-item fields from the current tab's category
	 * at the tapped position, then runs the coin check.
	 */
	public void onBlingClick(final int position, final boolean LEClick) {
		selectedItemId = Server.getBlingShopItems()[mTabHost.getCurrentTab()].items[position].item_id;
		selectedItemName = Server.getBlingShopItems()[mTabHost.getCurrentTab()].items[position].name;
		selectedItemAchievement = Server.getBlingShopItems()[mTabHost.getCurrentTab()].items[position].achievements;

		String img = Server.getBlingShopItems()[mTabHost.getCurrentTab()].items[position].img;
		if (!img.startsWith("http")) {
			img  = Server.getBaseDomain() + img;
		}
		selectedItemUrl = img;
		creditCheck();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		// For reused dialogs this runs before each showing, so id 20 picks up the latest
		// messageString.
		case 20:
			((AlertDialog) dialog).setMessage(messageString);
			break;
		case 10:

			
			
			((AlertDialog) dialog).setMessage("Would you like to buy " + selectedItemName + " bling for " + ((TextView) findViewById(R.id.recipientName)).getText() + " ?");
			break;
		default:
			mDialog = null;
		}
	}

	@Override
	public void onBackPressed() {

		Log.i("BlingShopActivity", "BlingShopActivity onBackPressed");

		// Inside a parent, back first reveals the actions panel and finishes only when the panel
		// is already shown. Standalone, back first closes an open send overlay.
		if(getParent() != null)
		{
			if(MainActivity.viewActionsContentView.isActionsShown()){
				finish();
			} else {
				MainActivity.viewActionsContentView.showActions();
			}
		}
		else
		{
			if(((FrameLayout) findViewById(R.id.sendBlingView)).getVisibility() == View.VISIBLE)
				closeSendBlingPopup();
			else
				finish();
		}
		
		
	}

	@Override
	protected void onStart() {

		Log.i("BlingShopActivity", "BlingShopActivity onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("BlingShopActivity", "BlingShopActivity onStop");
		super.onStop();		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	// This method is called once the menu is selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any menu item returns to MainActivity and clears the activities above it in the stack.
		Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
		mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainActivity);

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return true;
	}

		public final Pattern kEmailPattern = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	
	/**
	 * An empty or badly formed address keeps the overlay open with focus back on the field. A
	 * valid one closes the overlay and hides the keyboard before sending.
	 */
	public void validateInviteStimulus() {
		
		String email = ((EditText)findViewById(R.id.inviteEmail)).getText().toString();
		
		if ( email.length() == 0) {
			((EditText)findViewById(R.id.inviteEmail)).requestFocus();
			showDialog("Please enter an email address");
		} else if (!kEmailPattern.matcher(email).matches()) {
			((EditText)findViewById(R.id.inviteEmail)).requestFocus();
			showDialog("Invalid email address");
		} else {
			
			// Keeps the keyboard hidden for the window as well as closing it now.
			getWindow().setSoftInputMode(
				      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.inviteEmail)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			((LinearLayout) findViewById(R.id.emailInviteView)).setVisibility(View.GONE);
			
			inviteStimulus(email);
			
		}
	}
	
	/**
	 * Same worker pattern as unlockBlindBox. Success posts emailInvited, and the Handler hides the
	 * overlay and toasts the server's message text.
	 */
	public void inviteStimulus(final String email) {
		if (!isFinishing()) {
			if (toast != null)
				toast.cancel();
			progressDialog = ProgressDialog.show(this, "", "Inviting...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				try {
					Server.Requests.sendEmailInvites(email);
				} catch (ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e2) {}
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException",e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e2) {}
					}
					return;
				}
				Message msg = handler.obtainMessage(1, emailInvited);
				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {}
				}
			}
		}.start();
	}
	
	
/**
 * Built while the activity is constructed, on the UI thread, so every branch may update views.
 * Only msg.obj is read, and it is always a String here.
 */
Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = (String) msg.obj;

			// The checks run in a fixed order, and the first token that matches decides the
			// action.
			if(message.equals(blingFetched))
			{
				populateTabs();
			}
			else if(message.equals(emailInvited))
			{
				((LinearLayout) findViewById(R.id.emailInviteView)).setVisibility(View.GONE);

				showToast(Server.getMessage().message_text, Toast.LENGTH_LONG);
			}
			else if(message.equals(blingSent))
			{					
				// A blind box result for a self-sent item leads to the unlock prompt. Otherwise
				// the server's text is toasted when there is any.
				if(Server.isBlindBox() && Server.getRecipientId().equals(Server.getUser().id)) {
					unlockBlindBoxCheck(messageString, Server.getPayGiftId());
				} else {
					if (messageString.length() > 0)
						showToast(messageString, Toast.LENGTH_LONG);
				}
				// Refreshes the coin label after each send so the new balance shows.
				updateCreditBtn();
			}
			else if(message.equals(blindBoxUnlocked))
			{	
				blindBoxUnlockedPopup(Server.getBlindBoxMessage(), Server.getBlindBoxItemName(), Server.getBlindBoxItemImg());
			}
			else if (message.length() > 0 && !message.equals(blingFetched) && !message.equals(blingSent))
			{
				
				// Anything else is treated as error text from a worker thread.
				showToast(message, Toast.LENGTH_SHORT);
			}
		}
	};
	
	/**
	 * Converts using the screen's horizontal dpi over 160, so 2 dp with an xdpi of 320 gives 4 px.
	 */
	public static int dpToPx(float dp) {
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Caches the views of one item cell; onBindItemViewHolder uses rootView for its per-field
     * lookups.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final ImageView blingImg;
        private final FrameLayout blingIconFrame;

        ItemViewHolder(final View itemView) {
            super(itemView);
            rootView = itemView;
            blingImg = (ImageView) itemView.findViewById(R.id.blingImg);
            blingIconFrame = (FrameLayout) itemView.findViewById(R.id.blingIconFrame);
        }
    }

    /**
     * Holds a set header's title and its three fixed achievement icon slots.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView leBlingTitle;
        private final ImageView leAchievement1,leAchievement2,leAchievement3;

        HeaderViewHolder(final View itemView) {
            super(itemView);
            leBlingTitle = (TextView) itemView.findViewById(R.id.headerTxt);
            leBlingTitle.setGravity(Gravity.CENTER);

            leAchievement1 = (ImageView) itemView.findViewById(R.id.img1);
            leAchievement2 = (ImageView) itemView.findViewById(R.id.img2);
            leAchievement3 = (ImageView) itemView.findViewById(R.id.img3);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private final Button leBuyAll;

        FooterViewHolder(final View itemView) {
            super(itemView);
            leBuyAll = (Button) itemView.findViewById(R.id.buyAll);
        }
    }

    /**
     * One Limited Edition set in the sectioned adapter: a header with the title and up to three
     * achievement images, the set's items as cells, and a footer whose button buys the whole set.
     * groupId is the achievement index the items were grouped by.
     */
    private class BlindBoxSection extends StatelessSection {

        Spanned title;
        BlingItem[] list;
        int groupId;
        protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
        DisplayImageOptions options;
        LEBlingItem[] achievementBling;

        BlindBoxSection(final Spanned title, final BlingItem[] list,final LEBlingItem[] achievementBling,final int groupId) {
            // Items, headers and footers each use their own layout; the adapter inflates it and
            // hands the view to the get...ViewHolder methods below.
            super(new SectionParameters.Builder(R.layout.bling_grid_item)
                    .headerResourceId(R.layout.lebling_header)
                    .footerResourceId(R.layout.lebling_footer)
                    .build());

            this.title = title;
            this.list = list;
            this.groupId = groupId;
            this.achievementBling = achievementBling;
        }

        @Override
        public int getContentItemsTotal() {
            // The items array must not be null. An empty set still shows its header and footer.
            return list.length;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int blingPosition) {

            final View itemView = ((ItemViewHolder) holder).rootView;

            ((TextView) itemView.findViewById(R.id.blingName)).setText(list[blingPosition].name);

            // "1" gives "1 Coin"; anything else, for example "5", gives "5 Coins".
            String credits = "Coin";
            if(!list[blingPosition].credits.equals("1"))
                credits += "s";

            ((TextView) itemView.findViewById(R.id.blingCredits)).setText(list[blingPosition].credits + " " + credits);
            ((TextView)itemView.findViewById(R.id.expires)).setVisibility(View.GONE);
            // Cells are recycled, so each optional view is hidden first and shown again only when
            // this item needs it.
            String expire_str = list[blingPosition].expire_str;
            if(expire_str.length()>0){
                ((TextView)itemView.findViewById(R.id.expires)).setVisibility(View.VISIBLE);
                ((TextView)itemView.findViewById(R.id.expires)).setText(expire_str);
                ((TextView)itemView.findViewById(R.id.expires)).setGravity(Gravity.CENTER);

                ((TextView)itemView.findViewById(R.id.expires)).setGravity(Gravity.CENTER);
                // "Expired" is shown in red and any other expiry text in cyan.
                if(expire_str.equals("Expired"))
                    ((TextView)itemView.findViewById(R.id.expires)).setTextColor(Color.RED);
                else
                    ((TextView)itemView.findViewById(R.id.expires)).setTextColor(Color.parseColor("#00FFFF"));
            }

            ((TextView)itemView.findViewById(R.id.buzz)).setVisibility(View.GONE);
            // The buzz value is shown as a percentage, so "20" becomes "20% ".
            String buzz = list[blingPosition].buzz;
            if(buzz.length()>0){
                ((TextView)itemView.findViewById(R.id.buzz)).setVisibility(View.VISIBLE);
                ((TextView)itemView.findViewById(R.id.buzz)).setText(buzz + "% ");
            }

            // setBackground exists only from Jelly Bean on; older versions use
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                ((LinearLayout)itemView.findViewById(R.id.cellLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.customborder));
            }
            else
                ((LinearLayout)itemView.findViewById(R.id.cellLayout)).setBackground(getResources().getDrawable(R.drawable.customborder));


            ((ImageView)itemView.findViewById(R.id.new_bling)).setVisibility(View.GONE);
            // New items get a badge and a different border, replacing the default border set just
            // above.
            if(list[blingPosition].new_bling.equals("1")){
                ((ImageView)itemView.findViewById(R.id.new_bling)).setVisibility(View.VISIBLE);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                    ((LinearLayout)itemView.findViewById(R.id.cellLayout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.newblingborder));
                }
                else
                    ((LinearLayout)itemView.findViewById(R.id.cellLayout)).setBackground(getResources().getDrawable(R.drawable.newblingborder));
            }

            ((ImageView)itemView.findViewById(R.id.trophy)).setVisibility(View.GONE);
            if(!list[blingPosition].achievements.equals(""))
            {
                ((ImageView)itemView.findViewById(R.id.trophy)).setVisibility(View.VISIBLE);
            }

            String imgUrl = list[blingPosition].img;
            if (!imgUrl.startsWith("http"))
                imgUrl  = Server.getBaseDomain() + imgUrl;

            Glide.with(itemView).load(imgUrl).into((ImageView) itemView.findViewById(R.id.blingImg));

            // A tap fills the same selected-item fields as the other tabs and goes through
            // creditCheck, so the send popup behaves the same way.
            Button buyBling = (Button)itemView.findViewById(R.id.buyBling);
            buyBling.setFocusable(false);
            buyBling.setFocusableInTouchMode(false);
            buyBling.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    selectedItemId	= list[blingPosition].item_id;
                    selectedItemName = list[blingPosition].name;
                    selectedItemAchievement = list[blingPosition].achievements;
                    // image shown in the send popup
                    String img = list[blingPosition].img;
                    // Relative paths get the base domain; absolute URLs are kept as they are.
                    selectedItemUrl = !img.startsWith("http") ? Server.getBaseDomain() + img : img;
                    creditCheck();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder getFooterViewHolder(View view) {
            return new FooterViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            headerHolder.leBlingTitle.setText(title);
            headerHolder.leBlingTitle.setGravity(Gravity.CENTER);

            // Slots are reset first because headers are recycled. Then one slot is filled per
            // entry in achievementBling, and entries beyond the third are not shown.
            headerHolder.leAchievement1.setVisibility(View.GONE);
            headerHolder.leAchievement2.setVisibility(View.GONE);
            headerHolder.leAchievement3.setVisibility(View.GONE);
            for(int i=0;i<achievementBling.length;i++)
            {
                String imgUrl = achievementBling[i].img;
                // Relative paths get the site domain; a null path becomes an empty string.
                if (imgUrl!=null && !imgUrl.startsWith("http"))
                    imgUrl  = "https://site.example" + imgUrl;
                if (imgUrl == null)
                    imgUrl = "";

                if(i==0) {
                    headerHolder.leAchievement1.setVisibility(View.VISIBLE);
                    Glide.with(headerHolder.itemView).load(imgUrl).into(headerHolder.leAchievement1);
                }
                else if(i==1) {
                    headerHolder.leAchievement2.setVisibility(View.VISIBLE);
                    Glide.with(headerHolder.itemView).load(imgUrl).into(headerHolder.leAchievement2);
                }
                else if(i==2) {
                    headerHolder.leAchievement3.setVisibility(View.VISIBLE);
                    Glide.with(headerHolder.itemView).load(imgUrl).into(headerHolder.leAchievement3);
                }
            }
        }

        @Override
        public void onBindFooterViewHolder(final RecyclerView.ViewHolder holder) {

            final FooterViewHolder footerHolder = (FooterViewHolder) holder;

            Button buyAll = footerHolder.leBuyAll;
            // Rebinding replaces the previous listener, so a recycled footer always buys the set
            // it is currently bound to.
            buyAll.setOnTouchListener(new ButtonOnTouch(buyAll));
            buyAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                		return;
                	}
                	mLastClickTime = SystemClock.elapsedRealtime();
                	
                    // groupId matches the group strings of this set's items, which is how
                    // sendMultipleBlingCheck finds them in category 2.
                    sendMultipleBlingCheck(groupId);
                    Log.i("Adapter","Adapter " + groupId);
                }
            });
        }

    }
    
    /**
     * Adds the same spacing on all four sides of every entry, headers and footers included.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int mSpacing;
        public SpacesItemDecoration(int space) {
            this.mSpacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {      
                outRect.left = mSpacing;
                outRect.top = mSpacing;
                outRect.right = mSpacing;
                outRect.bottom = mSpacing;
        }
    }	

}
