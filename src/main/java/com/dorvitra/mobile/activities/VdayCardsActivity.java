/*
 * Shows a Valentine's Day screen where the user picks one card and, optionally, one gift for a
 * recipient, then sends them. onCreate wires the buttons and both grids, then calls getGifts. A
 * worker thread in getGifts fetches the card and gift arrays through Server and posts a tagged
 * message to the handler, which fills the grids through populateTabs. Grid taps store the chosen
 * ids in fields; confirmSendCard checks them and sendVdayCards passes them to the server, again on
 * a worker thread that reports back through the handler. The recipient comes from Server's shared
 * state, which setRecipientInfo reads on create and on each resume.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.User;
import com.dorvitra.mobile.siteObjects.VdayCardsItem;
import com.dorvitra.mobile.siteObjects.VdayGiftsItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class VdayCardsActivity extends Activity {
	
    public GridView vdayCardsGrid, vdayGiftsGrid;
    public VdayCardsAdapter vdayCardsAdapter;
    public VdayGiftsAdapter vdayGiftsAdapter;
    public ListView list;
    protected ImageLoader imageLoader;
    /**
     * Text of the latest server reply or error. The worker threads write it before they post to
     * handler, and it is read on the UI thread by the handler's toast and by dialog 20.
     */
    private String messageString = "";
    DisplayImageOptions options;
    
	/**
	 * Filled by getGifts from Server and null until the first fetch succeeds; a grid tap's
	 * position indexes into these arrays to resolve the picked item's id and display name.
	 */
	private VdayGiftsItem []	vdayGiftItems;
	private VdayCardsItem []	vdayCardItems;
	
	private int selectedTab;

	Toast toast;
	private ProgressDialog progressDialog;

    /**
     * Tags compared in handler. Every worker posts what=1 with either one of these tags or a text
     * to toast. sendCard also marks a finished gift purchase in sendGift.
     */
    final String giftFetched = "Gift Fetched";
    final String sendCard = "Gift Sent";
    /**
     * One debounce timestamp shared by the menu, coin, change-recipient and send buttons. A tap on
     * any of them within 1000 ms of the last accepted tap is dropped: an accepted tap at 5000 ms
     * followed by one at 5600 ms gives 600 < 1000, so the second is ignored.
     */
    private long mLastClickTime = 0;
    /**
     * An empty string means nothing is picked. confirmSendCard refuses to go on without a card id,
     * while an empty gift id sends the card alone.
     */
    private String selectedCardId = "";
    private String selectedCardName = "";
    private String selectedGiftId = "";
    private String selectedGiftName = "";

    /**
     * Created together with the activity, so it is bound to the main thread's looper; worker
     * threads only post strings here, and all view updates run in handleMessage on that thread.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message m)
        {
            String msg = (String) m.obj; 
	    	if(msg.equals(giftFetched)){
	    		populateTabs();
	    	}
	    	else if(msg.equals(sendCard)){
	    		// A successful send toasts the server's reply text, if any, and then refreshes the
	    		// coin label, since the send may have changed the balance.
	    		if(messageString.length() > 0)
	    		showToast(messageString);
                updateCreditBtn();
	    	}
	    	else if(msg.length() > 0 && !msg.equals(giftFetched) && !msg.equals(sendCard) ){
	    		showToast(msg);
	    	}
        }
        
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vday_cards);
		// The image loader must be initialised and options built before setRecipientInfo below,
		// which uses both to load the recipient photo.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The stub image covers loading, empty-URI and failed loads alike; images are cached in
		// memory and on disk and decoded as RGB_565 to halve bitmap memory.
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
        selectedTab = getIntent().getIntExtra("tab",0);
		TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
		featureTitle.setText("Valentine's Day Cards");
		setRecipientInfo();
		
		vdayCardsGrid = (GridView) findViewById(R.id.cardsGrid);
        vdayGiftsGrid = (GridView) findViewById(R.id.blingGrid);
		
		ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
		// With no parent the activity stands alone, so the button is a back arrow that finishes
		// it; inside a parent it shows the reveal icon and toggles MainActivity's side actions
		// panel.
		if(this.getParent() == null){
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		}
		else{
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));			
		}
        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		showMenu.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				if(VdayCardsActivity.this.getParent() != null){
					if(MainActivity.viewActionsContentView.isActionsShown()){
						MainActivity.viewActionsContentView.showContent();				   
					}
					else{
						MainActivity.viewActionsContentView.showActions();
					}
				}
				else{
					finish();
				}
				
			}
		});
		
		final Button showCredit = (Button) findViewById(R.id.showCredit);
		showCredit.setOnTouchListener(new ButtonOnTouch(showCredit));
		showCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // dest resolves to the user's own id in both branches, so the web purchase page
                // below is always opened for the current user.
                String dest = Server.getUser().id;
                if(Server.getUser().id.equals(Server.getRecipientId()) || dest.equals("")){
                    dest=Server.getUser().id;
                }
                // Users flagged for in-app billing go to GetCreditsActivity, with the selected
                // recipient cleared first; everyone else gets a WebFeatureItem stored in Server,
                // which WebViewActivity is started to display.
                if(Server.getUser() != null && Server.getUser().android_inapp){
                    Server.setSelectedRecipient(null);
                    Intent getCreditsIntent = new Intent(VdayCardsActivity.this, GetCreditsActivity.class);
                    getCreditsIntent.putExtra("userId", Server.getUser().id);
                    startActivity(getCreditsIntent);
                }
                else {
                    WebFeatureItem creditWeb = new WebFeatureItem();
                    creditWeb.title = "Get Credits";
                    creditWeb.dest = "https://app.example/mobile/purchase_android.php?recipient="+dest;
                    creditWeb.id = 2000;
                    Server.setWebFeatureItem(creditWeb);
                    Intent creditWebViewActivityIntent = new Intent(VdayCardsActivity.this, WebViewActivity.class);
                    startActivity(creditWebViewActivityIntent);
                }
            }
        });

		final Button changeRecipient = (Button)findViewById(R.id.changeRecipient);
		changeRecipient.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// The yellow text marks the button as pressed while RecipientsActivity is open;
				// onResume sets it back to white.
				changeRecipient.setTextColor(Color.YELLOW);
				Intent i =	 new Intent(VdayCardsActivity.this, RecipientsActivity.class);
    			startActivity(i);
			}   
		}); 

		vdayCardsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A tap on the already checked card unchecks it and clears the selection, so the
				// grid allows zero or one picked card.
				if(v.findViewById(R.id.checkMark).getVisibility() == View.VISIBLE){
					v.findViewById(R.id.checkMark).setVisibility(View.GONE);
		    		selectedCardId = "";
		    		selectedCardName = "";
				}
				else{
					// Loop through all card views and remove checkmarks
					int childCount = vdayCardsGrid.getChildCount();
					// Only child views currently attached to the grid are cleared, because
					// getChildCount counts visible children rather than all adapter items.
					for(int index=0;index<childCount;index++){
						View child = vdayCardsGrid.getChildAt(index);
						child.findViewById(R.id.checkMark).setVisibility(View.GONE);
					}

					v.findViewById(R.id.checkMark).setVisibility(View.VISIBLE);
		    		
		    		// If the array is null or shorter than position, the exception is swallowed:
		    		// the check mark still shows, but the id and name keep their previous values.
		    		try{
			    		selectedCardId = vdayCardItems[position].id;
			    		selectedCardName = vdayCardItems[position].title;
		    		}
		    		catch (Exception e){
		    			
		    		}
				}
		    }
		});
		
		// Same toggle-and-single-selection logic as the card grid, but for gifts; the stored name
		// comes from paygift_name instead of title.
		vdayGiftsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if(v.findViewById(R.id.checkMark).getVisibility() == View.VISIBLE){
					v.findViewById(R.id.checkMark).setVisibility(View.GONE);
		    		selectedGiftId = "";
		    		selectedGiftName = "";
				}
				else{
					// Loop through all gift views and remove checkmarks
					int childCount = vdayGiftsGrid.getChildCount();
					for(int index=0;index<childCount;index++){
						View child = vdayGiftsGrid.getChildAt(index);
						child.findViewById(R.id.checkMark).setVisibility(View.GONE);
					}

					v.findViewById(R.id.checkMark).setVisibility(View.VISIBLE);
					
		    		try{
			    		selectedGiftId = vdayGiftItems[position].id;
			    		selectedGiftName = vdayGiftItems[position].paygift_name;
		    		}
		    		catch (Exception e){
		    			
		    		}
				}
				
		    }
		});
		
		final Button sendVdayCard = (Button) findViewById(R.id.sendVdayCard);
		sendVdayCard.setOnTouchListener(new ButtonOnTouch(sendVdayCard));
		sendVdayCard.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Sending always goes through the confirmation dialog; only its Send button calls
				// sendVdayCards.
				confirmSendCard();

			}
		});
		
		// Started last, after both grids and their listeners exist, because the handler's
		// populateTabs reads the grids when the fetch finishes.
		getGifts();
		
	}
	
    /**
     * Cancels any visible toast, shows a blocking progress dialog and fetches on a background
     * thread; the result reaches the UI only through the handler.
     */
    public void getGifts(){
    	if(toast != null)
    		 toast.cancel();
    	
    	progressDialog = ProgressDialog.show(VdayCardsActivity.this, "",  "Fetching Vday Cards...");
	      Thread getGiftThread = new Thread() {
	             public void run() { 
			      	 try{
                         String dest = "";
                         // Same target rule as sendVdayCards: if the recipient id equals the
                         // user's id or is empty, the cards are fetched for the user; otherwise
                         // they are fetched for the recipient.
                         if(Server.getUser().id.equals(Server.getRecipientId()) || Server.getRecipientId().equals("")){
                             dest=Server.getUser().id;
                         }
                         else {
                             dest = Server.getRecipientId();
                         }
                         Server.Requests.getVdayCards(dest);
                 	 }
	                 catch(Server.Requests.ErrorException e1){
	                	 System.out.println(e1.response.html);
	                	 messageString = e1.response.html;
		                 Message m1 = handler.obtainMessage(1, messageString);
		                 handler.sendMessage(m1);
	                     // An IllegalArgumentException from dismiss is ignored, so the thread
	                     // still returns normally.
	                     try{progressDialog.dismiss();}catch(IllegalArgumentException e){}	  
		                 return;
	                 }
	                 catch(Exception e1){
					     FirebaseCrash.report(e1);
	                	 Log.d("GiftException", e1.toString());
	                	 messageString = e1.toString();
	                	 messageString = getString(R.string.something_wrong);
	                 	 Message m1 = handler.obtainMessage(1, messageString);
	                     handler.sendMessage(m1);
	                     try{progressDialog.dismiss();}catch(IllegalArgumentException e){}
	                     return;
	                 }

			      	// The arrays are read from Server after the request returns and are assigned
			      	// before the message is posted, so populateTabs sees the new data.
			      	vdayCardItems = Server.getVdayCards();
			      	vdayGiftItems = Server.getVdayGifts();
			      	
			      	Message m = handler.obtainMessage(1, giftFetched);
			      	handler.sendMessage(m);
			      	
				    try{progressDialog.dismiss();}
	                catch(IllegalArgumentException e){} 
	             }
	          };
	          
	          getGiftThread.start();	
    }
	
    /**
     * Mirrors getGifts: it resolves the target, sends the chosen card and gift ids, and reports
     * through the handler with the sendCard tag on success.
     */
    public void sendVdayCards(){
    	if(toast != null)
    		 toast.cancel();
    	
    	progressDialog = ProgressDialog.show(VdayCardsActivity.this, "",  "Sending Vday Cards...");
	      Thread getGiftThread = new Thread() {
	             public void run() { 
			      	 try{
                         String dest = "";
                         if(Server.getUser().id.equals(Server.getRecipientId()) || Server.getRecipientId().equals("")){
                             dest=Server.getUser().id;
                         }
                         else {
                             dest = Server.getRecipientId();
                         }
				         // selectedGiftId may be an empty string, which is the card-only case
				         // offered by confirmSendCard.
				         Server.Requests.sendVdayCards(dest, selectedCardId, selectedGiftId);
		      	 }
	                 catch(Server.Requests.ErrorException e1){
	                	 System.out.println(e1.response.html);
	                	 messageString = e1.response.html;
		                 Message m1 = handler.obtainMessage(1, messageString);
		                 handler.sendMessage(m1);
	                     try{progressDialog.dismiss();}catch(IllegalArgumentException e){}	  
		                 return;
	                 }
	                 catch(Exception e1){
					     FirebaseCrash.report(e1);
	                	 Log.d("GiftException", e1.toString());
	                	 messageString = e1.toString();
	                	 messageString = getString(R.string.something_wrong);
	                 	 Message m1 = handler.obtainMessage(1, messageString);
	                     handler.sendMessage(m1);
	                     try{progressDialog.dismiss();}catch(IllegalArgumentException e){}
	                     return;
	                 }
			      	
		      	// The server's reply text is stored before the tag is posted, because the handler
		      	// toasts messageString rather than the message object.
		      	messageString = Server.getMessage().message_text;
		      	Message m = handler.obtainMessage(1, sendCard);
		      	handler.sendMessage(m);
			    try{progressDialog.dismiss();}catch(IllegalArgumentException e){}
	             }
	          };
	          
	          getGiftThread.start();	
    }

    /**
     * Shows a single OK alert with msg; an empty msg shows nothing, and any exception thrown while
     * showing is ignored.
     */
    public void showDialog(String msg){
    	if(msg.length() == 0)
    		return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(msg);

        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        try{
        	alert.show();	
        }
        catch(Exception e){}
    }
	
    /**
     * A missing card shows an alert and returns; otherwise a confirmation names the card, the
     * optional gift and the recipient, and Send starts sendVdayCards.
     */
    public void confirmSendCard(){
        if(selectedCardId != null && selectedCardId.length() == 0) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle("Please select a Valentine's Card");
            builder.setMessage("");

            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            try {
                alert.show();
            } catch (Exception e) {
            }
            return;
        }

    	final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
    	builder.setTitle("");
    	String confirmationString = "";
        // With no gift selected, the prompt mentions only the card. The coin button can clear the
        // selected recipient; the name then follows the id that sendVdayCards uses.
        CharSequence recipName;
        if (Server.getSelectedRecipient() != null)
            recipName = Server.getSelectedRecipient().dname;
        else if (Server.getUser().id.equals(Server.getRecipientId()) || "".equals(Server.getRecipientId()))
            recipName = "Self";
        else
            recipName = ((TextView) findViewById(R.id.recipientName)).getText();
        // With a card named Rose, no gift and the user as recipient, the prompt reads "Send Rose
        // card to Self?"; with a gift named Star it reads "Send Rose card & Star bling to Self?".
        if(selectedGiftId != null && selectedGiftId.length() == 0){
           confirmationString = "Send " + selectedCardName + " card to " + recipName + "?";
        }
    	else {
                confirmationString = "Send " + selectedCardName + " card & "+ selectedGiftName + " bling to " + recipName + "?";
    	}
    	System.out.println(confirmationString);
        builder.setMessage(confirmationString);
        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
		    	sendVdayCards();
            }
        });
        
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                 dialog.cancel();
            }
        });
        
        AlertDialog alert = builder.create();
        try{
        	alert.show();	
        }
        catch(Exception e){}
    }
    
    /**
     * Inflates the custom toast layout with msg and keeps the Toast in the toast field, so the
     * next fetch or send can cancel it; an empty msg shows nothing.
     */
    public void showToast(String msg) {
    	if(msg.length() == 0)
    		return;
        {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_custom,
                    (ViewGroup) findViewById(R.id.toast_custom));
            TextView tv = (TextView) layout.findViewById(R.id.texttoast);
            tv.setText(msg);
            toast = new Toast(getBaseContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(layout);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();            
        }

    }
	
	/**
	 * Loads the recipient's full-size profile image into profilePicBtn: the "tn_" marker is
	 * removed from the path, and a relative path is given the site base before loading.
	 */
	public void updateProfilePicture(){
    	User user = Server.getUser();
    	String url = "";
    	if(user != null){
    		url = Server.getRecipient().profile_image.replace("tn_", "");
    	}
    	
		if(!url.startsWith("http"))
			url = "https://app.example" + url;
        imageLoader.displayImage(url, (ImageButton) findViewById(R.id.profilePicBtn), options);
    }
	
	/**
	 * Fills the four text fields from Server and then the two grids. The first call creates the
	 * adapters; later calls refill the existing ones, so a repeated fetch keeps the grids'
	 * adapters.
	 */
	public void populateTabs(){
		TextView txt = (TextView) findViewById(R.id.txt1);		
		txt.setText((CharSequence) Server.getVdaytxt1());
		txt = (TextView) findViewById(R.id.txt2);		
		txt.setText((CharSequence) Server.getVdaytxt2());
		txt = (TextView) findViewById(R.id.txt3);
		txt.setText((CharSequence) Server.getVdaytxt3());
		txt = (TextView) findViewById(R.id.txt4);	
		txt.setText((CharSequence) Server.getVdaytxt4());
		
		if(vdayCardsGrid.getAdapter() == null){
			VdayCardsAdapter gAdapter = new VdayCardsAdapter(VdayCardsActivity.this, vdayCardItems);
			vdayCardsGrid.setAdapter(gAdapter);
		}
		else {
			((VdayCardsAdapter)vdayCardsGrid.getAdapter()).refill(vdayCardItems);
		}
		
		if(vdayGiftsGrid.getAdapter() == null){
			VdayGiftsAdapter gAdapter = new VdayGiftsAdapter(VdayCardsActivity.this, vdayGiftItems);
			vdayGiftsGrid.setAdapter(gAdapter);
		}
		else {
			((VdayGiftsAdapter)vdayGiftsGrid.getAdapter()).refill(vdayGiftItems);
		}
	}
	
	public void adjustHeights(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

    @Override
    public void onConfigurationChanged(Configuration config) {     
        super.onConfigurationChanged(config);
    }
    
	// Tells the user that a VIP is needed to buy the gift
    public void showNoVip(){
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
   	    builder.setTitle("VIP required");
        builder.setMessage("You have to be a VIP to buy this gift")
        .setCancelable(true)
        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
   				dialog.cancel();
            }
        });
   	    AlertDialog alert = builder.create();
        try{
        	alert.show();	
        }
        catch(Exception e){}
    }
    
    public void onGiftClick(int index){
    }

    /**
     * Runs only when Server holds a selected recipient. It shows the photo, name and name color,
     * and copies the recipient's user_id into Server's recipient id, which getGifts and
     * sendVdayCards use as the target.
     */
    public void setRecipientInfo(){
    	TextView buying = (TextView) findViewById(R.id.buying);
        buying.setText("You are sending a Valentine's Day Card to");

        if(Server.getSelectedRecipient() != null){
        	String url = Server.getSelectedRecipient().photo_url;
			if(url != null && !url.startsWith("http"))
				url = "https://app.example" + url;
			// A null photo URL becomes empty, so the loader shows the stub image configured for
			// empty URIs.
			if(url == null)
				url = "";
			imageLoader.displayImage(url, (ImageView) findViewById(R.id.recipientImage), options);
            String recipName =  Server.getSelectedRecipient().dname;
            Server.setRecipientId(Server.getSelectedRecipient().user_id);
            try{
            	// When the copied id is the user's own id, or empty, the name is shown as "Self";
            	// any exception here keeps the recipient's display name.
            	if(Server.getUser().id.equals(Server.getRecipientId()) || Server.getRecipientId().equals("")){
            		recipName = "Self";
            	}
            }
            catch(Exception e){}

            ((TextView) findViewById(R.id.recipientName)).setText(recipName);
            
			// lclass_color must be six or eight hex digits without '#', since Color.parseColor
			// takes #RRGGBB or #AARRGGBB; a null value falls back to white.
			String lclass = Server.getSelectedRecipient().lclass_color;
			if(lclass == null)
				lclass = "FFFFFF";
			
        	((TextView) findViewById(R.id.recipientName)).setTextColor(Color.parseColor("#" + lclass));
        }
    }
    
    /**
     * Returning from RecipientsActivity or a purchase screen lands here, so the recipient, the
     * change-recipient color and the coin label are refreshed on every resume.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	setRecipientInfo();
    	((Button)findViewById(R.id.changeRecipient)).setTextColor(Color.WHITE);
    	updateCreditBtn();
    }
    
    /**
     * The adapters are detached before the activity is torn down, so the grids no longer refer to
     * them.
     */
    public void onDestroy(){
    	if(vdayCardsGrid != null)
    		vdayCardsGrid.setAdapter(null);
        if(vdayGiftsGrid != null)
    		vdayGiftsGrid.setAdapter(null);
    	super.onDestroy();
    }
    
    private Dialog mDialog;
    public View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(final View v) {
        }
    };
    /**
     * Managed dialog factory. It first cancels the last returned dialog. Id 10 builds, shows and
     * returns nothing for a gift purchase prompt with a note field; id 20 returns a message dialog
     * for the framework to show; other ids return null.
     */
    protected Dialog onCreateDialog(int id) {
        if (mDialog != null)
            mDialog.cancel();
    	AlertDialog.Builder builder;
        switch (id) {
	        case 10:
	              final EditText input = new EditText(this);
	              input.setHint("Add a personalized message...");   
	        	  builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
	         	  builder.setMessage("Would you like to buy " + selectedItemName + " for "+ ((TextView) findViewById(R.id.recipientName)).getText() + " ?")
	               .setCancelable(true);
	               builder.setView(input);
	               // Send passes the typed note to sendGift and then hides the soft keyboard that
	               // was opened for the note field.
	               builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
	            	   public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                       sendGift(input.getText().toString());
                       InputMethodManager imm = (InputMethodManager)getSystemService(
                               Context.INPUT_METHOD_SERVICE);
                       imm.hideSoftInputFromWindow(input.getApplicationWindowToken(),
                               InputMethodManager.HIDE_NOT_ALWAYS);
                   }
               });
	               
	              builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                   public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	                   }
	               });
	              AlertDialog alert = builder.create();
			      // Asks the window to open the soft keyboard as soon as the dialog appears, so
			      // the note can be typed at once.
			      alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	                try{
	                	alert.show();	
	                }
	                catch(Exception e){}
	              mDialog = null;
	            break;
	        // The message is set from messageString here; onPrepareDialog sets it again on each
	        // later show, because the framework reuses a dialog it created once.
	        case 20:
	        	  builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
	        	  builder.setMessage(messageString)
	              .setCancelable(true)
	              .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	       				dialog.cancel();
	                }
	            });
	             mDialog = builder.create();
	            break;
	        default:
	            mDialog = null;
	     }
        return mDialog;
     }
    
    /**
     * Buys selectedItemId for Server's current recipient id, with the note, on a worker thread.
     * Errors are handled as in getGifts, and success posts the sendCard tag, so the reply is
     * toasted and the coin label refreshed.
     */
    public void sendGift(final String note){
    	if(toast != null)
     		 toast.cancel();
     	
     	progressDialog = ProgressDialog.show(VdayCardsActivity.this, "",  "Sending...");
     	
        Thread sendGiftThread = new Thread() {
            public void run() {
            	try{      	 
			      	 System.out.println(selectedItemName + " - " + selectedItemId  + " - " + note);
			      	 Server.Requests.buyGiftItem(selectedItemId, Server.getRecipientId(), note.toString());
				}
			    catch(Server.Requests.ErrorException e1){
			       	 messageString = e1.response.html;
	                 Message m1 = handler.obtainMessage(1, messageString);
	                 handler.sendMessage(m1);
				     try{progressDialog.dismiss();}
		             catch(IllegalArgumentException e){} 
				     return;
			    }
			    catch(Exception e1){
					FirebaseCrash.report(e1);
			       	Log.d("SendGiftException", e1.toString());
			       	messageString = e1.toString();
        	        messageString = getString(R.string.something_wrong);
			       	Message m1 = handler.obtainMessage(1, messageString);
			       	handler.sendMessage(m1);
			        try{progressDialog.dismiss();}
			        catch(IllegalArgumentException e){} 
			        return;
			    }        
			      	
			    messageString = Server.getMessage().message_text;
			    Message m = handler.obtainMessage(1, sendCard);
			    handler.sendMessage(m);
			    try{progressDialog.dismiss();}
			    catch(IllegalArgumentException e){}        
			 }
        };

        sendGiftThread.start();
    }
    
    /**
     * Item details used by purchase dialog 10 and by sendGift; they are read, but not set, in the
     * code shown.
     */
    String selectedItemUrl;
    String selectedItemName;
    String selectedItemId;
    
    /**
     * Called by the framework before each show of a managed dialog, so the prompt and message
     * reflect the current item, recipient name and messageString.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 10:
                ((AlertDialog)dialog).setMessage("Would you like to buy " + selectedItemName + " for "+ ((TextView) findViewById(R.id.recipientName)).getText() + " ?");
                break;
            case 20:
                ((AlertDialog)dialog).setMessage(messageString);
                break;
            default:
                mDialog = null;
        }
    }
    
    /**
     * A balance other than "0" shows "Coins:" with the count; "0" shows "Get Coins". Any
     * exception, such as a null user or null credits, falls back to the same text without the
     * yellow color.
     */
    public void updateCreditBtn(){
        Button showCredit = (Button) findViewById(R.id.showCredit);
        try{
            if(!Server.getUser().credits.equals("0")) {
                showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Coins:<br>" + Server.getUser().credits + "</font>"));
            }
            else{
                showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Coins</font>"));
            }
        }
        catch(Exception e){
            showCredit.setText(Html.fromHtml("Get<br>Coins"));
        }
    }

    /**
     * Inside a parent, the first back press opens the actions panel and a press while it is open
     * finishes the activity; a standalone activity finishes at once.
     */
    @Override
    public void onBackPressed(){
       Log.i("GiftShopActivity", "GiftShopActivity onBackPressed");
       if(this.getParent() != null){
    	   if(MainActivity.viewActionsContentView.isActionsShown()){
			   finish();
    	   }
    	   else{
			   MainActivity.viewActionsContentView.showActions();
    	   }
       }
       else{
           finish();
       }
    }
    
    @Override
    protected void onStart() {
       Log.i("GiftShopActivity", "GiftShopActivity onStart");
       super.onStart();
    }
    
    @Override
	protected void onStop() {
	   Log.i("GiftShopActivity", "GiftShopActivity onStop");
		super.onStop();
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Any menu item opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes activities
	 * above an existing MainActivity in the task instead of stacking a new one.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = new Intent(getApplicationContext(), MainActivity.class); 
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        startActivity(i);  
		return super.onOptionsItemSelected(item);
	}
}
