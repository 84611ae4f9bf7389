/*
 * Shows the boosts on offer for the chosen recipient and lets the user buy one with coins.
 * onCreate wires the header buttons and then calls getBoostedPrizes, which runs the server request
 * on a worker thread. Both worker paths report back by posting a String to the handler: a marker
 * string on success, or an error text. The handler then fills the grid and list, or shows a toast.
 * boostPrizeItems and boostCostItems are written by the worker and read on the main thread only
 * after the marker arrives. confirmActivation asks for confirmation and then calls activateBoost.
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
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.FubarMainActivity;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlingItem;
import com.dorvitra.mobile.siteObjects.BlingShopItems;
import com.dorvitra.mobile.siteObjects.BoostCostItem;
import com.dorvitra.mobile.siteObjects.BoostPrizeItem;
import com.dorvitra.mobile.siteObjects.LEAchievement;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

public class BoostedPrizesActivity extends Activity {
	
	/**
	 * Holds the last error text that was posted to the handler; onPrepareDialog also reads it for
	 * PROGRESS_DIALOG_SEND.
	 */
	private String messageString = "";
	/**
	 * The handler compares message strings with equals, so a server error whose text matched one
	 * of these markers would be taken as success.
	 */
	final String boostFetched = "Boost Fetched";
	final String boostPurchased = "Boost Purchased";
	/**
	 * Credits captured in onCreate; updateCreditBtn compares the current credits with it to detect
	 * a top-up, e.g. "50" before and "150" now sends the label "100".
	 */
	String beforeCreditsPurchase = "";
	String isPrivateBling = "0";
	boolean showPowerups = false;
	boolean showLimitedEdition = false;
	LinearLayout header1;
	LinearLayout header2;
	
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader ;
	DisplayImageOptions options;

	/**
	 * One timestamp is shared by the menu, coin and recipient listeners, so a tap on any of them
	 * blocks all three for one second.
	 */
	private long mLastClickTime = 0;
	
	public BlingItem[] LESet1;
	public BlingItem[] LESet2;
	/**
	 * Replaced from Server after each successful fetch; confirmActivation looks up boostCostItems
	 * by list position.
	 */
	public BoostPrizeItem[] boostPrizeItems;
	public BoostCostItem[] boostCostItems;
	public BoostPrizeAdapter boostPrizeAdapter;
	public BoostCostAdapter boostCostAdapter;
	public BlingAdapter blingAdapterLE1;
	public int showTab;
	public int selectedTab;
	
	private BlingShopItems[] blingItems;
	private LEAchievement[] leAchievements;
	
	public GridView boostPrizeGrid;
	public ListView boostCostList;
	private SectionedRecyclerViewAdapter sectionAdapter;
	Tracker tracker;
	private View mHeaderView;
	Toast toast;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.boost_prizes);

		// The loader is a singleton set up with the default configuration here; the options show
		// the empty image while loading, for an empty URI and on failure, and decode to RGB_565 to
		// cut memory use.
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
		TextView featureTitle = (TextView) findViewById (R.id.featureTitle);
		featureTitle.setText ("Boosted Prizes");
		// Must run before getBoostedPrizes, because it copies the selected recipient's id into
		// Server.setRecipientId, which the fetch thread reads.
		setRecipientInfo ();
		
		final ImageButton menuButton = (ImageButton) findViewById(R.id.showMenu);
		// With no parent activity this screen stands alone and the button acts as back; inside a
		// parent it toggles MainActivity's actions panel.
		if(getParent() ==null ){
			menuButton.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));

		}else{
			menuButton.setImageDrawable(getResources().getDrawable(R.drawable.reveal));

		}
		 menuButton.setOnTouchListener(new ButtonOnTouchHighlighter(menuButton));
		 menuButton.setOnClickListener(new View.OnClickListener() {
    			@Override
         public void onClick(View v) {
    			// ignore repeated taps within one second
    			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
         	      return;
         	  }
         	  mLastClickTime = SystemClock.elapsedRealtime();
    								
    			if(getParent() !=null ){
    				if(MainActivity.viewActionsContentView.isActionsShown()){
    					MainActivity.viewActionsContentView.showContent();
    				}else{
    					MainActivity.viewActionsContentView.showActions();
    				}
    			}else{
    				finish();
    			}
    		}
         });
		
		tracker = FubarMainActivity.getGaTracker();

		
		// A balance of "0" reads "Get Coins" and any other value shows the count; any exception,
		// such as no user, falls back to uncoloured "Get Coins".
		final Button showCreditButton = (Button) findViewById(R.id.showCredit);
			 try{
				 beforeCreditsPurchase = Server.getUser().credits;
				 if(Server.getUser().credits.equals("0")){
					 showCreditButton.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Coins</font>"));
				 }else{
					 showCreditButton.setText(Html.fromHtml("<font color='#FFFF00'>Coins:<br>" + Server.getUser().credits + "</font>"));
				 }
			  }catch(Exception ex){
				  showCreditButton.setText(Html.fromHtml("Get<br>Coins"));
			  }
			 
			 showCreditButton.setOnTouchListener(new ButtonOnTouch(showCreditButton));
			 showCreditButton.setOnClickListener(new View.OnClickListener() {
    			@Override
         public void onClick(View v) {
    				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            	      return;
            	  }
            	  mLastClickTime = SystemClock.elapsedRealtime();
    				String userIdNumber = Server.getUser().id;
         	      
         	   if(Server.getUser().id.equals(Server.getRecipientId())||userIdNumber.equals("")){
            		  userIdNumber = Server.getUser().id;
            	  }
         	   
         	   // Analytics errors are swallowed so the tap still opens the purchase screen.
         	   try{
					
					tracker = FubarMainActivity.getGaTracker();
					
					tracker.send(new HitBuilders.EventBuilder()
								 .setCategory("BoostPrizesTrack")
								 .setAction("TapGetCredits")
								 .setLabel("0")
										 .build());
				
					}catch(Exception ex){
					}

		             // Users flagged android_inapp get the native purchase screen with the
		             // selected recipient cleared; others get a web purchase page handed over
		             // through Server.setWebFeatureItem, since this intent carries no extras.
		             if (Server.getUser() != null && Server.getUser().android_inapp){
		                 Server.setSelectedRecipient(null);
		              	 final Intent i = new Intent(BoostedPrizesActivity.this, GetCreditsActivity.class);
		            	  i.putExtra("userId", Server.getUser().id);
		                 startActivity(i);
		             }else{
	
		             WebFeatureItem item = new WebFeatureItem();
		             item.title = "Get Credits";
		             item.dest = "https://social.example/mobile/purchase_android.php?recipient=" + userIdNumber;
		             item.id = 2000;
		             Server.setWebFeatureItem(item);
	
		             final Intent i = new Intent(BoostedPrizesActivity.this, WebViewActivity.class);

		                 startActivity(i);
		             }
    		}
         });
			 
		final Button changeRecipientButton = (Button) findViewById(R.id.changeRecipient);
		changeRecipientButton.setOnTouchListener(new ButtonOnTouch(changeRecipientButton));
		changeRecipientButton.setOnClickListener(new View.OnClickListener() {
    			@Override
         public void onClick(View v) {
    				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            	      return;
            	  }
            	  mLastClickTime = SystemClock.elapsedRealtime();
            	  try{
            		  tracker = FubarMainActivity.getGaTracker();
      				tracker.send(new HitBuilders.EventBuilder()
      			    .setCategory("BoostPrizesTrack")
      			    .setAction("SelectRecipient")
      			    .setLabel("SelectRecipient")
      			    .build());
      				}catch(Exception ex){}
    			// On return, onResume calls setRecipientInfo, so the header shows the recipient
    			// picked there.
    			Intent i = new Intent(BoostedPrizesActivity.this, RecipientsActivity.class);

    			startActivity(i);

    		}
         });

		 getBoostedPrizes();
    }

	/**
	 * Reads the boost time cached on Server by the last fetch or purchase.
	 */
	public void updateBoostTime() 
	{
		((TextView) findViewById(R.id.boostTime)).setText(Server.getBoostTime());
	}

	public void updateCreditBtn() 
	{
		   // The parse is inside the try, so a non-numeric credit string or a missing user sends
		   // no event and the label is still refreshed below.
		   try{
			   if(Integer.parseInt(beforeCreditsPurchase)<Integer.parseInt(Server.getUser().credits)){
				   	tracker = FubarMainActivity.getGaTracker();

					   tracker.send(new HitBuilders.EventBuilder()
					   .setCategory("BoostPrizesTrack")
					   .setAction("PurchasedAfterGetCredits")
					   .setLabel(""+(Integer.parseInt(Server.getUser().credits)-Integer.parseInt(beforeCreditsPurchase)))
					   .build());
			   }
		   }catch(Exception ex){
			   
		   }
		final Button showCreditButton = (Button) findViewById(R.id.showCredit);
			 try{
				 if(Server.getUser().credits.equals("0")){
					 showCreditButton.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Coins</font>"));
				 }else{
					 showCreditButton.setText(Html.fromHtml("<font color='#FFFF00'>Coins:<br>" + Server.getUser().credits + "</font>"));
				 }
			  }catch(Exception ex){
				  showCreditButton.setText(Html.fromHtml("Get<br>Coins"));
			  }
			 
	}

	/**
	 * Cancels any visible toast and shows a modal progress dialog, then runs the request off the
	 * main thread; every path ends by posting one what=1 message and dismissing the dialog.
	 */
	public void getBoostedPrizes()
	{
		if(toast!=null){
			toast.cancel();
		}
		progressDialog = ProgressDialog.show(this, "", "Fetching...");
		Thread t = new Thread() {
			public void run() {
				try {

					String recipient = Server.getRecipientId();

	    			String recipientid = recipient;
	    			// fall back to the user when there is no other recipient
	    			if(Server.getUser().id.equals(Server.getRecipientId()) || recipient.equals("")){
	    				recipientid = Server.getUser().id;
	            	  }

	    			Server.Requests.getBoostPrizes(recipientid);

				}catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message m = handler.obtainMessage(1, messageString);
					handler.sendMessage(m);
					try {
						progressDialog.dismiss();
					} catch (java.lang.IllegalArgumentException ex) {
					}
					return;
				} catch (Exception ex) {
					// Any other failure is reported to crash reporting and the user sees the
					// generic something_wrong string.
					FirebaseCrash.report(ex);
					Log.d("BlingException", ex.toString());
					messageString = ex.toString();
					messageString = getString(R.string.something_wrong);
					Message m = handler.obtainMessage(1, messageString);
					handler.sendMessage(m);
					try {
						progressDialog.dismiss();
					} catch (java.lang.IllegalArgumentException ex2) {}
					return;
				}
				// The arrays are read from Server only on success, before the marker is posted, so
				// populateTabs sees the new data.
				boostPrizeItems = Server.getBoostPrizeItems();
				boostCostItems = Server.getBoostCostItems();
				Message m = handler.obtainMessage(1, boostFetched);
				handler.sendMessage(m);
				try {progressDialog.dismiss();} catch (java.lang.IllegalArgumentException ex) {}
			}
		};
		t.start();
	}

	/**
	 * boostCostPosition indexes boostCostItems; the title joins that item's duration with the
	 * recipient name currently on screen.
	 */
	public void confirmActivation(final int boostCostPosition)
	{
		if(toast!=null){
			toast.cancel();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle(boostCostItems[boostCostPosition].duration + " boosted prizes for " + ((TextView) findViewById(R.id.recipientName)).getText() + "?");
		builder.setMessage("Cost : " + boostCostItems[boostCostPosition].cost)
		.setCancelable(true);
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					dialog.dismiss();
				} catch (Exception ex) {
				}
			}
		});
		builder.setPositiveButton("Activate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The chosen cost item's id is passed as the threshold level to buy.
				activateBoost(boostCostItems[boostCostPosition].id);
			}
		});
    	AlertDialog alert = builder.create();
    	try {
    		alert.show();
    	} catch (Exception ex){
    	}
	}

	/**
	 * Uses the same recipient fallback as the fetch, and the sender is always the current user. On
	 * success it posts boostPurchased, and the handler then checks Server.isBoosted.
	 */
	public void activateBoost(final String thresholdLevel)
	{
		if(toast!=null){
			toast.cancel();
		}
		progressDialog = ProgressDialog.show(this, "", "Activating...");
		Thread t = new Thread() {
			public void run() {
				try {

					String recipient = Server.getRecipientId();

	    			String recipientid = recipient;
	    			// fall back to the user when there is no other recipient
	    			if(Server.getUser().id.equals(Server.getRecipientId()) || recipient.equals("")){
	    				recipientid = Server.getUser().id;
	            	  }
	    			String senderid = Server.getUser().id;
	    			Server.Requests.buyBoost(recipientid, senderid, thresholdLevel);

				}catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message m = handler.obtainMessage(1, messageString);
					handler.sendMessage(m);
					try {
						progressDialog.dismiss();
					} catch (java.lang.IllegalArgumentException ex) {
					}
					return;
				} catch (Exception ex) {
					FirebaseCrash.report(ex);
					Log.d("BlingException", ex.toString());
					messageString = ex.toString();
					messageString = getString(R.string.something_wrong);
					Message m = handler.obtainMessage(1, messageString);
					handler.sendMessage(m);
					try {
						progressDialog.dismiss();
					} catch (java.lang.IllegalArgumentException ex2) {}
					return;
				}

				Message m = handler.obtainMessage(1, boostPurchased);
				handler.sendMessage(m);
				try {progressDialog.dismiss();} catch (java.lang.IllegalArgumentException ex) {}
			}
		};
		t.start();
	}

    public void showDialog(String text)
    {
    	// Empty text shows nothing; a failed show, e.g. after the activity has closed, is ignored.
    	if(text.length()==0)
    		return;
    	AlertDialog.Builder builder = new AlertDialog.Builder(BoostedPrizesActivity.this, R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(text);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
	       });
    	AlertDialog alert = builder.create();
    	try {
    		alert.show();
    	} catch (Exception ex){
    	}
    }
    
    /**
     * Null or empty text shows nothing. misc is passed straight to setDuration, so callers use
     * Toast.LENGTH_SHORT or LENGTH_LONG. The toast is kept in the field so the next fetch,
     * confirmation or activation cancels it.
     */
    public void showToast(String text,int misc){

		if(text==null || text.length() == 0){
			return;
		}
    	LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom,
		                               (ViewGroup) findViewById(R.id.toast_custom));

		// set a message
		TextView textToast = (TextView) layout.findViewById(R.id.texttoast);
		textToast.setText(text);

		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(misc);
		toast.show();
    }

    private ProgressDialog progressDialog;
    /**
     * Created during construction on the main thread, so messages from the worker threads run here
     * on the UI thread; msg.what is not checked, only the String in msg.obj.
     */
    Handler handler = new Handler() {
		@Override
		  public void handleMessage(Message msg) {
				String msgStr = (String)msg.obj;
    			if (msgStr.equals(boostFetched)) {
    				populateTabs();
    			} else if (msgStr.equals(boostPurchased)) {
					// If the purchase reply did not set isBoosted, nothing is shown and the time
					// and coins are left as they were.
					if (Server.isBoosted) {
						showToast(Server.getMessage().message_text, Toast.LENGTH_LONG);
						updateBoostTime ();
						updateCreditBtn();
					}
				} else if (msgStr.length()>0&&
						!msgStr.equals(boostFetched)&&
						!msgStr.equals(boostPurchased)) {
					// Any other non-empty string is an error text from a worker; an empty one
					// shows nothing.
					showToast(msgStr, Toast.LENGTH_SHORT);
				
				}
		  }
	};

	/**
	 * The first call creates the adapters; later calls refill the existing ones, so the grid and
	 * list keep their views. The boost text and time come from the same fetch.
	 */
	public void populateTabs()
	{
		boostPrizeGrid = (GridView) findViewById(R.id.boostPrizeGrid);
		if (boostPrizeGrid.getAdapter() == null) {
			boostPrizeAdapter = new BoostPrizeAdapter(this, boostPrizeItems);
			boostPrizeGrid.setAdapter(boostPrizeAdapter);
		} else {
			BoostPrizeAdapter bsA = (BoostPrizeAdapter) boostPrizeGrid.getAdapter();
			bsA.refill(boostPrizeItems);
		}

		boostCostList = (ListView) findViewById(R.id.boostCostList);
		if (boostCostList.getAdapter() == null) {
			boostCostAdapter = new BoostCostAdapter(this, boostCostItems);
			boostCostList.setAdapter(boostCostAdapter);
		} else {
			BoostCostAdapter bsA = (BoostCostAdapter) boostCostList.getAdapter();
			bsA.refill(boostCostItems);
		}
		((TextView) findViewById(R.id.boostText)).setText(Server.getBoostText());
		((TextView) findViewById(R.id.boostTime)).setText(Server.getBoostTime());
	}

	private static View createTabTextView(final Context c, final String text) {
		View v = LayoutInflater.from(c).inflate(R.layout.tabs_bg,null);
		TextView textView = (TextView) v.findViewById(R.id.tabsText);
		textView.setTextSize(16.0f);
		textView.setText(text);
		return v;
	}
	
	public void adjustHeights (){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
    public void setRecipientInfo (){
    	
    	
    	((TextView) findViewById(R.id.buying)).setText("You are boosting prizes for");
    	
	    	// Does nothing without a selected recipient. A relative photo path gets the site host
	    	// prepended, and a null path becomes "" so the loader shows its empty-URI placeholder.
	    	if (Server.getSelectedRecipient() != null){
	    		String photo_url = Server.getSelectedRecipient().photo_url;
        		if(photo_url!=null && !photo_url.startsWith("http")){
        			photo_url = "https://social.example" + photo_url;
        		}
        		if(photo_url==null){
        			photo_url = "";
        		}
        	// put photo first
        		imageLoader.displayImage(photo_url,
	        			  (ImageView) findViewById(R.id.recipientImage),
			              options);
	    	// put name next
	    		String recipientName = Server.getSelectedRecipient().dname;
	    		// Copies the recipient into Server so the fetch and purchase threads target it.
	    		Server.setRecipientId (Server.getSelectedRecipient().user_id);
	    		
	    		   try{
	    		// Shows "Self" when the recipient is the user or blank; if the check throws, the
	    		// display name stays.
	    		if(Server.getUser().id.equals(Server.getRecipientId()) || Server.getRecipientId().equals("")){
	    			recipientName = "Self";
	    		}
	    		   }catch(Exception ex){
	    			   
	    		   }
	    		
	    		((TextView) findViewById(R.id.recipientName)).setText(recipientName);
	    	
	    		// A missing or empty class colour falls back to white "FFFFFF", giving "#FFFFFF"
	    		// for parseColor.
	    		String textColor = Server.getSelectedRecipient().lclass_color;
        		if(textColor==null || textColor.length()==0){
        			textColor = "FFFFFF";
        		}
        		((TextView) findViewById(R.id.recipientName)).setTextColor(Color.parseColor("#"+textColor));
    
	    	}
	    	
    }

	@Override
	  protected void onResume() {
    	// Refreshes the recipient after RecipientsActivity and the coin label after a purchase
    	// screen.
    	super.onResume();
    	
		setRecipientInfo();
    	final Button changeRecipientButton = (Button) findViewById(R.id.changeRecipient);
    	changeRecipientButton.setTextColor(0xffffffff);
    	
		updateCreditBtn();
	}
	
	@Override 
    public void onDestroy() {
		// Detaches the adapters so the views drop their references to the item arrays.
		if (boostCostList != null){
			boostCostList.setAdapter(null);
		}
		if (boostPrizeGrid != null){
			boostPrizeGrid.setAdapter(null);
		}
		super.onDestroy();
	}
	
	 // ***************
    // dialog stuff
    // ***************

    static final int BLING_DIALOG_SEND = 10;
    /**
     * Ids for managed dialogs; onPrepareDialog sets each one's message just before it is shown.
     */
    static final int PROGRESS_DIALOG_SEND = 20;
    private Dialog mDialog;

    @Override
    protected void onPrepareDialog (int id, Dialog dialog) {
        switch(id){
            case PROGRESS_DIALOG_SEND:
            	  AlertDialog mAlertDialog3 = (AlertDialog) dialog;
                  mAlertDialog3.setMessage(messageString);
            break;
	        case BLING_DIALOG_SEND:
	        	AlertDialog alertDialog = (AlertDialog) dialog;
	        	// Builds the question from selectedItemName and the recipient name on screen.
	        	alertDialog.setMessage("Would you like to buy " + selectedItemName + " bling for " + ((TextView) findViewById(R.id.recipientName)).getText() + " ?");
	        	break;
        	default:
                mDialog = null;
        }
    }
	
    @Override
	public void onBackPressed() {
     Log.i("BoostedPrizesActivity","BoostedPrizesActivity onBackPressed");
    	
			if(getParent() !=null ){
				if(MainActivity.viewActionsContentView.isActionsShown()){
					finish();
				}else{
					MainActivity.viewActionsContentView.showActions();
				}
			}else{
				finish();
			}
		}

	
	@Override
	protected void onStart() {
		Log.i("BoostedPrizesActivity","BoostedPrizesActivity onStart");
		super.onStart();
	}
	@Override
	protected void onStop() {
		Log.i("BoostedPrizesActivity","BoostedPrizesActivity onStop");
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
		// any menu item returns to the main screen
		final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	public View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// no-op
			
		}
		
	};
	/**
	 * Of these fields, onPrepareDialog reads selectedItemName for the bling purchase question.
	 */
	String selectedItemId;
	String selectedItemUrl;
	String selectedItemAchievement;
	String selectedItemName;
}
