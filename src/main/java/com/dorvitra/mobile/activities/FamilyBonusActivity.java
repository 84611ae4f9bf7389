/*
 * Loads the family bonus offers from Server on a worker thread and shows them in a grid, with an
 * info text and a coin-balance button. Each request method (getFamilyBonus, buyFamilyBonus,
 * getfuDivorced) calls Server.Requests off the main thread and then posts a single String to
 * handler. On the main thread, handler matches that String against the constant tokens: a fetch or
 * purchase success repopulates the grid through populateTabs, and any other non-empty text becomes
 * a toast. progressDialog, toast and messageString are shared fields that the most recent request
 * overwrites. Buying runs creditCheck, then buyFamilyBonusAlert, then buyFamilyBonus, and all
 * three index familyBonusItems, which populateTabs fills.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.AlertItem;
import com.dorvitra.mobile.siteObjects.FamilyBonusItem;
import com.dorvitra.mobile.siteObjects.OwnedMembersItem;
import com.dorvitra.mobile.siteObjects.ProposalItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class FamilyBonusActivity extends Activity {

	private int selectedComment;
	private ProgressDialog progressDialog;
	private TabHost mTabHost; 
	/**
	 * Written by the worker threads with the latest error text; onPrepareDialog also reads it for
	 * dialog id 20.
	 */
	private String messageString = "";
	/**
	 * These strings are tokens passed through handler messages. Of them, the shown code posts only
	 * OwnedFetched, familyBonusPurchased and fuDivorced, and handleMessage compares against them
	 * with equals.
	 */
	final String OwnedFetched = "Photo Comments Fetched";
	final String ownedDeleted = "Photo Comments Deleted";
	final String allOwnedRead = "All Photo Comments Read";
	final String ownedRead = "Photo Comments Read";
	final String fuMarriageCancelled = "fuMarriage Cancelled";
	final String fuEngagementCalledOff = "fuEngagement Called Off";
	final String familyBonusPurchased = "Family Bonus Purchased";
	final String fuDivorced = "fuDivorced";
	final String blingSent = "Bling Sent";
	
	String[] tabs = { "Proposing to me",  "I've proposed to"};
	String[] tabIds = {"to", "from"};
	public int selectedTab;
 
	/**
	 * Replaced on every populateTabs call. Positions passed to creditCheck and the buy methods are
	 * indexes into this array, so they are valid only after the first successful fetch.
	 */
	private FamilyBonusItem[] familyBonusItems;
	private OwnedMembersItem[] ownedMembersItems;
	public ArrayList<LazyAdapter> adapters;
	public FamilyBonusAdapter familyBonusAdapter;
	public BlingAdapter blingAdapter;
	public ArrayList<BlingAdapter> blingAdapters;
	public ListView familyBonusList;
	public GridView familyBonusGrid;
	public GridView blingGrid;
	public OwnedMembersAdapter ownedMembersAdapter;
	public String userId = "";
	private String userName = "";
	private String userColor = "";
	public String partnerId = "";
	private OwnedMembersItem ownerInfo;
	public ProposalItem partnerItem;
	private AlertFilterItem[] filters;
	private AlertItem[] filteredItems;
	private Dialog mDialog;

	 String selectedItemId;
	 String selectedItemName;
	/**
	 * The menu and credit buttons share this timestamp, so a tap on either one blocks both for the
	 * next 1000 ms.
	 */
	private long mLastClickTime = 0;
	

	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;   
	DisplayImageOptions options;   
	Toast toast;
	/**
	 * The field initializer runs on the main thread while the activity is constructed, so this
	 * Handler belongs to the main looper. Messages that worker threads send are therefore handled
	 * where touching views is allowed.
	 */
	Handler handler = new Handler() {  
        public void handleMessage(Message msg) {    
        	// Every sender passes a String as msg.obj. An empty string reaches no branch and is
        	// dropped silently.
        	String result_response = (String) msg.obj;
    		if(result_response.equals(OwnedFetched))
    		{
    			populateTabs();
    		}
    		else if(result_response.equals(familyBonusPurchased))
    		{
    			populateTabs();
    			showToast(Server.getMessage().message_text);
    		}
    		else if (result_response.length() > 0){
    			showToast(result_response);
    		}
        }
    };

	public View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	/**
	 * Sets up the image loader, the header, the buttons and the grid, then starts the fetch last.
	 * The views therefore exist before handler calls populateTabs.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_bonus);

		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance(); 
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		// Loading, empty-URI and failed images all show emptyimage. RGB_565 uses 2 bytes per pixel
		// instead of 4, at the cost of transparency.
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
		
		final TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
		featureTitle.setText("Family Bonus");
		
		ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
		// With no parent the activity is standalone, so the button shows a back arrow that
		// finishes. When hosted inside a parent, it shows a reveal icon that toggles
		// MainActivity's actions panel.
		if(getParent() == null){
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		}else{
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		 }
		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		showMenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Debounce against double taps. For example, a second tap 400 ms after the first
				// returns here, while one 1200 ms later goes through.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			        return;
			    }
			    mLastClickTime = SystemClock.elapsedRealtime();
			    
				 if(getParent() != null)
				 {
					if(MainActivity.viewActionsContentView.isActionsShown())
					{
						MainActivity.viewActionsContentView.showContent();
					}
					else 
					{
						MainActivity.viewActionsContentView.showActions();
					}
			     }else{
				 finish();
			    }
			}
		});
		familyBonusGrid = (GridView) findViewById(R.id.familyBonusGrid);
		// Child views of the cells may not take focus, so item clicks still reach the grid.
		familyBonusGrid.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);

		familyBonusGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
			{
				
			}
		});
		
		// Shows the cached balance right away, before the fetch finishes.
		updateCreditBtn();
		
		
		Button showCredit = (Button) findViewById(R.id.showCredit);
		showCredit.setOnTouchListener(new ButtonOnTouch(showCredit));
		showCredit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			        return;
			    }
			    mLastClickTime = SystemClock.elapsedRealtime();
			    
				// Both the starting value and the reassignment below use the current user's id, so
				// recipientId always ends up as that id.
				String recipientId = Server.getUser().id;
				if (Server.getUser().id.equals(Server.getRecipientId())  || recipientId.equals("")){
					recipientId = Server.getUser().id;
				}
				
				// android_inapp chooses between the native credits screen and a web purchase page.
				// The page item is handed over through Server.setWebFeatureItem instead of as an
				// intent extra.
				if (Server.getUser() != null && Server.getUser().android_inapp){
					Server.setSelectedRecipient(null);
					Intent intent = new Intent(FamilyBonusActivity.this, GetCreditsActivity.class);
					final String userId = Server.getUser().id;
					intent.putExtra("userId", userId);
					startActivity(intent);
				}else{
					WebFeatureItem creditItem = new WebFeatureItem();
					creditItem.title = "Get Credits";
					creditItem.dest = "https://shop.example/mobile/purchase_android.php?recipient="+recipientId;
					creditItem.id = 2000;
					Server.setWebFeatureItem(creditItem);
					Intent intent = new Intent(FamilyBonusActivity.this, WebViewActivity.class);
					startActivity(intent);
				}
			}
		});
		getFamilyBonus();
	}

	/**
	 * Lists the titles from Server.getAlertFilterItems in a picker. items and this.filters share
	 * indices, so the tapped position arg1 picks both the label and the filter type. A null or
	 * empty array shows a "No filters available." notice instead.
	 */
	public void showFilter()
	{
		AlertFilterItem[] filters = Server.getAlertFilterItems();
		this.filters = filters;
		if(filters != null && filters.length > 0)
		{
			
			String[] items = new String [filters.length];
			for(int i = 0; i < filters.length; i++)
			{
				items[i] = filters[i].title;
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,  
			        android.R.layout.select_dialog_item, items);
			
			android.app.AlertDialog.Builder builder= new AlertDialog.Builder(this);
			builder.setTitle("Filters");   
			
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
					// The HTML puts the chosen filter title on a second line in yellow;
					// Html.fromHtml renders it.
					String title = "My Alerts<br><font color=yellow>" + items[arg1] + "</font>";
					featureTitle.setText(Html.fromHtml(title));
					showFilteredItems(FamilyBonusActivity.this.filters[arg1].type);
				}
			});
			
			final AlertDialog alert = builder.create();
			 // alert.show can throw, for example when the activity's window is no longer valid.
			 // The exception is ignored, so nothing appears in that case.
			 try
		        {
		          alert.show();
		        } catch (final Exception e) {   
		        }
		}else{
		 	android.app.AlertDialog.Builder builder= new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
	    	builder.setTitle("");  
	    	builder.setMessage("No filters available.");
	    	builder.setPositiveButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.cancel();
				}
			});
	    	
	    	final AlertDialog alert = builder.create();
	    	 try
	         {
	           alert.show();
	         } catch (final Exception e) {   
	         }
		} 
	}
	/**
	 * Cancels any pending toast, shows a blocking progress dialog, then fetches on a new thread.
	 * Each of the three exits posts exactly one message and then dismisses the dialog.
	 */
	public void getFamilyBonus()
	{
		if (toast != null){
			toast.cancel();
		}

		progressDialog = ProgressDialog.show(FamilyBonusActivity.this, "", "Fetching...");
		new Thread() {
		   public void run() {
		        try {
		        	Server.Requests.getFamilyBonus();
		        } 
		        catch (final Server.Requests.ErrorException e) {
		        	// Server rejections carry user-facing text in response.html, which handler
		        	// shows as a toast.
		        	System.out.println(e.response.html);
		        	messageString = e.response.html;
		        	Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
		        	
		        	try{
		        		progressDialog.dismiss();
	        		}catch(IllegalArgumentException e1){}
		        	return; 
		        }catch(Exception e){
		        	// Unexpected failures go to crash reporting. The user gets the generic
		        	// something_wrong string, which replaces the e.toString() value assigned just
		        	// before.
		        	FirebaseCrash.report(e);
		        	Log.d("BlingException",e.toString());
		        	messageString = e.toString();
		        	messageString = FamilyBonusActivity.this.getString(R.string.something_wrong);
		        	Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try{
		        		progressDialog.dismiss();
	        		}catch(IllegalArgumentException e1){}
					return;
		        }
		        
		        // The fetched data is not passed along. On this token, populateTabs reads it again
		        // from Server.getFamilyBonusItems.
		        Message msg = handler.obtainMessage(1, OwnedFetched);
				handler.sendMessage(msg);
				
				try{
	        		progressDialog.dismiss();
        		}catch(IllegalArgumentException e){}
		   }
		 }.start();
	}
	/**
	 * Asks for confirmation with the item's name in the title and desc, time and cost in the body.
	 * Only Yes starts buyFamilyBonus, using the same position.
	 */
	public void buyFamilyBonusAlert(final int position)
	{
		AlertDialog.Builder builder= new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle("Get " + familyBonusItems[position].name + " for your family?");   
		
		builder.setMessage(familyBonusItems[position].desc + "\n" 
							+ familyBonusItems[position].time + "  " 
							+ familyBonusItems[position].cost);
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				try{
					dialog.dismiss();
				}catch(Exception e){   
				}
			}
		});
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				buyFamilyBonus(position);
				try{
					dialog.dismiss();
				}catch(Exception e){   
				}
				}
		});
		AlertDialog alert = builder.create();
		 try
		   {
			   alert.show();
		   } catch (final Exception e) {   
		   }
	}
	/**
	 * Same thread and message pattern as getFamilyBonus. The item id is read from familyBonusItems
	 * on the worker thread, so the array must not be replaced between the tap and this read.
	 */
	public void buyFamilyBonus(final int position)
	{
		if (toast != null){
			toast.cancel();
		}
		
		progressDialog = ProgressDialog.show(FamilyBonusActivity.this, "", "Purchasing...");
		
		new Thread() {
		   public void run() {
		        try {
		        	Server.Requests.buyFamilyBonus(familyBonusItems[position].id);
		        } 
		        catch (final Server.Requests.ErrorException e) {
		        	System.out.println(e.response.html);
		        	messageString = e.response.html;
		        	Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try{
		        		progressDialog.dismiss();
	        		}catch(IllegalArgumentException e1){}
		        	return; 
		        }catch(Exception e){
		        	FirebaseCrash.report(e);
		        	Log.d("BlingException",e.toString());
		        	messageString = e.toString();
		        	messageString = FamilyBonusActivity.this.getString(R.string.something_wrong);
		        	Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					
					try{
		        		progressDialog.dismiss();
		        	}catch(IllegalArgumentException e1){}
					return;
		        }
		        
		        // On this token handler refreshes the grid and balance and toasts
		        // Server.getMessage().message_text.
		        Message msg = handler.obtainMessage(1, familyBonusPurchased);
				handler.sendMessage(msg);
				
				try{
	        		progressDialog.dismiss();
        		}catch(IllegalArgumentException e){}
		   }
		 }.start();
	}

	/**
	 * Shows the refill prompt when the balance is "0" or the item's coins exceed it; otherwise it
	 * goes on to the purchase confirmation. For example, coins "50" against credits "30" prompts,
	 * and against "80" it confirms. A "0" balance short-circuits before either string is parsed.
	 */
	public void creditCheck(final int position)
	{
		
		if((Server.getUser() != null && Server.getUser().credits.equals("0")) || (Integer.parseInt(familyBonusItems[position].coins) > Integer.parseInt(Server.getUser().credits)))
		{
			AlertDialog.Builder builder= new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);   
			builder.setTitle("Insufficient coins!").setCancelable(true);   
			builder.setMessage("Would you like to refill your coins now?").setCancelable(true);
			
			// Yes follows the same in-app or web choice as the credit button, with the web page
			// titled "Get Coins". No does nothing beyond the dialog's own closing.
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					 final String recipientId;
					 recipientId  = Server.getUser().id;
					if (Server.getUser() != null && Server.getUser().android_inapp){
						Server.setSelectedRecipient(null);
						Intent intent = new Intent(FamilyBonusActivity.this, GetCreditsActivity.class);
						final String userId = Server.getUser().id;
						intent.putExtra("userId", userId);
						startActivity(intent);
					}else{
						WebFeatureItem creditItem = new WebFeatureItem();
						creditItem.title = "Get Coins";
						creditItem.dest = "https://shop.example/mobile/purchase_android.php?recipient="+recipientId;
						creditItem.id = 2000;
						Server.setWebFeatureItem(creditItem);
						Intent intent = new Intent(FamilyBonusActivity.this, WebViewActivity.class);
						startActivity(intent);
					}	
					}
			});
			
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
						
				}
			});
			AlertDialog alert = builder.create();
			 try
			   {
				   alert.show();
			   } catch (final Exception e) {
			   }
		}
		else
		{
			buyFamilyBonusAlert(position);
		}
	}

	/**
	 * Shows a title-less message box with one OK button. Empty text shows nothing.
	 */
	public void showDialog(String text)
	{
		if (text.length() == 0){
			return;
		}

    	AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
    	builder.setTitle("");
    	builder.setMessage(text);
    	builder.setPositiveButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.cancel();
			}
		});
    	AlertDialog alert = builder.create();
    	 try{
           alert.show();
         }catch(Exception e){ 
         }
	}
	
	/**
	 * The toast is kept in a field so the next request can cancel it before its progress dialog
	 * appears. Text longer than 50 characters gets LENGTH_LONG; for example, a 60-character error
	 * stays up longer than a 20-character one.
	 */
	public void showToast(String text){
		
		if (text.length() == 0){
			return;
		}
		
		LayoutInflater inflater = getLayoutInflater();
    	View layout = inflater.inflate(R.layout.toast_custom,
                                   (ViewGroup) findViewById(R.id.toast_custom));

    	TextView texttoast = (TextView) layout.findViewById(R.id.texttoast);
        texttoast.setText(text);

    	toast = new Toast(getBaseContext());
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.setView(layout);

    	if (text.length() > 50){
    		toast.setDuration(Toast.LENGTH_LONG);
    	}else{
    		toast.setDuration(Toast.LENGTH_SHORT);
    	}

    	toast.show();
	}
	
	/**
	 * The first call creates the adapter. Later calls refill the existing one, so the grid keeps
	 * the same adapter instance across refreshes and purchases.
	 */
	public void populateTabs() {
		
		familyBonusItems = Server.getFamilyBonusItems();
		if(familyBonusGrid.getAdapter() == null){
			familyBonusAdapter = new FamilyBonusAdapter(this, familyBonusItems);
		    familyBonusGrid.setAdapter(familyBonusAdapter);
		}else{
			FamilyBonusAdapter adapter = (FamilyBonusAdapter) familyBonusGrid.getAdapter();
			adapter.refill(familyBonusItems);
		}	
		
		TextView familyBonusInfo = (TextView) findViewById(R.id.familyBonusInfo);  
		// Newlines become <br> because Html.fromHtml treats raw newlines as whitespace.
		String familyBonusText = Server.getFamilyBonusInfo().replace("\n", "<br>");
	    familyBonusInfo.setText(Html.fromHtml(familyBonusText));
	    // A purchase can change the balance, so the button is updated after every refresh.
	    updateCreditBtn();
	    
	}
	/**
	 * A balance of "0" shows a yellow "Get Coins"; otherwise it shows "Coins:" with the amount on
	 * a second line, for example "Coins:" above "120". Any exception while reading the user falls
	 * back to an uncoloured "Get Coins".
	 */
	public void updateCreditBtn(){
		Button showCredit = (Button) findViewById(R.id.showCredit);
		try{
		if (Server.getUser().credits.equals("0")){
			showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Get" + "<br>" + "Coins" + "</font>"));
		}else{
			showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Coins:" + "<br>" + Server.getUser().credits + "</font>"));
		}
		}catch(Exception e){
			showCredit.setText(Html.fromHtml("Get" + "<br>" + "Coins"));
		}
	}
	
	/**
	 * Compares the user's credits with partnerItem.cost as integers. If either parse fails, both
	 * become 0, so the check passes and goes straight to the confirmation.
	 */
	public void checkCredits()
	{
		int userCredits = 0;
		int partnerCredits = 0;
		try
		{
			userCredits = Integer.parseInt(Server.getUser().credits);
			partnerCredits = Integer.parseInt(partnerItem.cost);
		}
		catch(Exception e){
			// any parse failure compares 0 with 0
			userCredits = 0;
			partnerCredits = 0;
		}
		
		if((userCredits < partnerCredits))
		{
			AlertDialog.Builder builder= new AlertDialog.Builder(this);   
			builder.setTitle("You don't have enough (" + partnerItem.cost + ") Credits to fuMarry.");   
			builder.setMessage("Would you like to get Credits?");
			
			// The positive button is labelled "No" and only dismisses. The negative button,
			// labelled "Yes", opens the web purchase page, with no in-app branch here.
			builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					try{
						dialog.dismiss();
					}catch(Exception e){}
				}
			});
			
			builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					String recipientId = Server.getUser().id;
					if (Server.getUser().id.equals(Server.getRecipientId())  || recipientId.equals("")){
						recipientId = Server.getUser().id;
					}
					WebFeatureItem creditItem = new WebFeatureItem();
					
					creditItem.title = "Get Credits";
					creditItem.dest = "https://shop.example/mobile/purchase_android.php?recipient="+recipientId;
					creditItem.id = 2000;
					Server.setWebFeatureItem(creditItem);
					Intent intent = new Intent(FamilyBonusActivity.this, WebViewActivity.class);
					startActivity(intent);
					try{
						dialog.dismiss();
					}catch(Exception e){}
				}
			});
			AlertDialog alert = builder.create();
			 try
			   {
				   alert.show();
			   } catch (final Exception e) {   
			   }
		}
		else
		{
			// Reached when credits are at least the cost. For example, 300 against a cost of 250
			// goes to confirmation, while 100 shows the prompt above.
			buyfuMarriageConfirm();
		}
	}
	/**
	 * As in checkCredits, the labels are swapped: the negative button "Yes" calls buyfuMarriage,
	 * and the positive "No" just closes.
	 */
	public void buyfuMarriageConfirm()
	{
		AlertDialog.Builder builder= new AlertDialog.Builder(this); 
		builder.setTitle("Buy fuMarriage for " + partnerItem.cost + " Credits?");
		builder.setMessage("You and your partner will get a free fuBling, gift & 10% bonus of each others points");
		
		builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				try{
					dialog.dismiss();
				}catch(Exception e){}
			}
		});
		builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				buyfuMarriage();
				try{
					dialog.dismiss();
				}catch(Exception e){}
				}
		});
		AlertDialog alert = builder.create();
		 try
		   {
			   alert.show();
		   } catch (final Exception e) {   
		   }
	}
	/**
	 * Confirms with the same swapped-button layout, then passes both ids unchanged to
	 * getfuDivorced.
	 */
	public void getfuDivorcedConfirm(final String userId, final String partnerId)
	{
		AlertDialog.Builder builder= new AlertDialog.Builder(this);   
		builder.setTitle("Sure you wanna get fuDivorced?");   

		builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				try{
					dialog.dismiss();
				}catch(Exception e){}
			}
		});
		builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				getfuDivorced(userId, partnerId);
				try{
					dialog.dismiss();
				}catch(Exception e){}
				}
		});
		AlertDialog alert = builder.create();
		 try
		   {
			   alert.show();
		   } catch (final Exception e) {   
		   }
	}
	public void buyfuMarriage()
	{
		
	}
	/**
	 * The progress dialog is shown only while the activity is not finishing, and it can be
	 * cancelled by the user. The request thread starts either way.
	 */
	public void getfuDivorced(final String userId, final String partnerId)
	{
		if (!FamilyBonusActivity.this.isFinishing()){
			
			if (toast != null){
				toast.cancel();
			}
			
			progressDialog = ProgressDialog.show(FamilyBonusActivity.this, "", "fuDivorcing...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
		   public void run() {
		        try {
		        	Server.Requests.getfuDivorced(userId, partnerId);
		        } 
		        catch (final Server.Requests.ErrorException e) {
		        	System.out.println(e.response.html);
		        	messageString = e.response.html;
		        	Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					
					// progressDialog may still hold an earlier request's dialog or be null, so it
					// is dismissed only while showing.
					if(progressDialog != null && progressDialog.isShowing()) {
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException e1){}
					}
		        	return; 
		        }catch(Exception e){
		        	FirebaseCrash.report(e);
		        	Log.d("MembersException",e.toString());
		        	messageString = e.toString();
		        	messageString = FamilyBonusActivity.this.getString(R.string.something_wrong);
		        	Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					
					if(progressDialog != null && progressDialog.isShowing()) {
						try{
							progressDialog.dismiss();
						}catch(IllegalArgumentException e1){}
					}
					return;
		        }
		        
		        // handler has no branch of its own for this token, so it reaches the toast branch.
		        Message msg = handler.obtainMessage(1, fuDivorced);
				handler.sendMessage(msg);
				if(progressDialog != null && progressDialog.isShowing()) {
					try{
		        		progressDialog.dismiss();
	        		}catch(IllegalArgumentException e){}
				}
		   }
		 }.start();
	}
	/**
	 * Shows a plain titled message box whose OK button cancels it.
	 */
	private void showAlertDialogBox(String title, String message)
	{
		AlertDialog.Builder builder= new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle(title);   
		builder.setMessage(message);
		builder.setPositiveButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.cancel();
			}
		});
		
		final AlertDialog alert = builder.create();
		 try
	        {
	          alert.show();
	        } catch (final Exception e) {   
	        }
	}
	/**
	 * Inflates with a null root, so the tab layout's root layout parameters are not applied.
	 * setTextSize(16) is measured in sp.
	 */
	private static View createTabTextView(final Context context, final String text) 
	{
		View contentView = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) contentView.findViewById(R.id.tabsText);
		tv.setTextSize(16);
		tv.setText(text);
		
		return contentView; 
	}
	
	public void adjustHeights(){
		final DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	 {
	  super.onConfigurationChanged(newConfig);
 	 }

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the balance when returning, for example from a credits purchase screen.
		updateCreditBtn();
	}

	@Override
	public void onDestroy() {

		if (familyBonusGrid != null) {
			// Detaching the adapter drops the grid's hold on it before the activity is torn down.
			familyBonusGrid.setAdapter(null);
		}
		super.onDestroy();
	}
	
	/**
	 * Fills in managed dialogs before display: id 20 shows the latest messageString, id 10 builds
	 * a bling purchase question from selectedItemName and the recipientName view, and any other id
	 * clears mDialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		switch(id){
			case 20:
				((AlertDialog)dialog).setMessage(messageString);
				break;
			case 10:
				((AlertDialog)dialog).setMessage("Would you like to buy " + selectedItemName + " bling for " + ((TextView) findViewById(R.id.recipientName)).getText() + " ?");
				break;
			default:
				mDialog = null;
				break; 		
		}
	}
	
	@Override  
    public void onBackPressed()
	{  
		Log.i("MyAlertsActivity","MyAlertsActivity onBackPressed");
		// Inside a parent, the first Back reveals the actions panel and a second Back, while the
		// panel is shown, finishes.
		if (getParent() != null) {
			if(MainActivity.viewActionsContentView.isActionsShown())
			{
				finish();
			}
			else
			{
				MainActivity.viewActionsContentView.showActions();
			}
		}
		else {
			finish();
		}
		
   }
	
	@Override
    protected void onStart()
	{  
        Log.i("MyAlertsActivity","MyAlertsActivity onStart");
        super.onStart();  
    }  
    
	@Override
    protected void onStop()
	{  
        Log.i("MyAlertsActivity","MyAlertsActivity onStop");
        super.onStop();  
    }  
    
    @Override  
    public boolean onCreateOptionsMenu(Menu menu) 
    {  
         getMenuInflater().inflate(R.menu.activity_main, menu);  
         return true;  
    } 
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) 
    {   
    	// Every menu item, whatever its id, returns to MainActivity.
    	Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
    	//Clear the activities above MainActivity
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
    	startActivity(intent); 
    	return super.onOptionsItemSelected(item);  
    }  
    
    private void showFilteredItems(String type)
    {
    	
    }  
    
    /**
     * Returning true lets the inflated menu be shown each time it opens.
     */
    public boolean onPrepareOptionsMenu (Menu menu)  
    {  
         return true;  
    }  
    
}
