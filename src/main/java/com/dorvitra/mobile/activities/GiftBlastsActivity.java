/*
 * Lets the user pick a gift blast level from a server-supplied list and submit a typed blast
 * message at that level. onCreate starts a background fetch into giftBlastItems, and tapping a row
 * stores its position in selectedBlastLevel and opens a confirmation dialog; submitting runs
 * addBlast on another background thread. Both worker threads report back by posting a String to
 * handler, which runs on the main thread and routes on that string. Routed strings rebuild the
 * list, show the server's reply and close the screen, or show an error dialog. Rows can only be
 * confirmed once a fetch has filled giftBlastItems.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.GiftBlastItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GiftBlastsActivity extends Activity{
	
	
	/**
	 * Shared by the fetch thread, the add thread and onPause; each new request overwrites it, so
	 * only the latest dialog can be dismissed from here.
	 */
	private ProgressDialog progressDialog;
	
	private String userId = "";
	private String level = "";
	private String userName = "";
	private String userColor = "";
	
	
	final String photoUploaded = "Photo uploaded successfully";
	final String messagesFetched = "Messages Fetched";
	final String albumsBombed = "Albums Bombed";
	
	/**
	 * Error text from the latest failed request, written on a worker thread just before it is
	 * posted to handler.
	 */
	String messageString;

	private String selectedBg = "";
	private String selectedBgCost = "";
		
	/**
	 * Sentinel strings that the worker threads post to handler; handleMessage matches them with
	 * equals, and any other string is shown as an error dialog.
	 */
	final String fetched = "Fetched";
	final String addBlastDone = "Add Blast Done";
	final String noMore = "No more";
	final String markRead = "Mark Read";
	final String deleted = "deleted";
	final String deleteAll = "delete All";
	
	boolean isSelectOnly;
	
	private String selectedAlbumId;
    
	protected ImageLoader imageLoader;
    
	DisplayImageOptions options;
	
	ListView listView;
	
	int deletedMsgIndex = 0;
	GiftBlastAdapter giftBlastsAdapter;
	LevelupInstrAdapter levelupInstrAdapter;
	Toast toast;
	
	/**
	 * Filled by the fetch thread; the adapter is built from this same array, so a list position is
	 * also an index into it.
	 */
	private GiftBlastItem[] giftBlastItems;
	
	/**
	 * Reset to false by handler on every message it receives.
	 */
	boolean isFetching = false;
	
	/**
	 * List position of the last tapped row, used as the index into giftBlastItems by
	 * confirmAddBlast and addBlast.
	 */
	int selectedBlastLevel = 0;
	
    private long mLastClickTime = 0;// prevents double taps
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.gift_blasts);
      
      imageLoader = ImageLoader.getInstance();
	  imageLoader.init(ImageLoaderConfiguration.createDefault(GiftBlastsActivity.this));
      
      getIntent();
      
      // Safe to start before the list listener is set: the result reaches handler on the main
      // thread, which cannot process it until onCreate returns.
      getBlastPurchaseItems();
      
      // Uses the emptyimage drawable while an image is pending, when its URI is empty, and when
      // its load fails; decodes images as RGB_565 and scales them exactly.
      options = new DisplayImageOptions.Builder()
	      .resetViewBeforeLoading()
	      .showStubImage(R.drawable.emptyimage)			// Display Stub Image
	      .showImageForEmptyUri(R.drawable.emptyimage)
	      .showImageOnFail(R.drawable.emptyimage)			// If loading fails
	      .cacheInMemory(true)							// Load image from Cache Memory
	      .cacheOnDisc(true)							// Load image from Disc
		  .bitmapConfig(Bitmap.Config.RGB_565)
	      .imageScaleType(ImageScaleType.EXACTLY)
	      .build();									// Creates display image options

      ImageButton showMenu = (ImageButton)findViewById(R.id.showMenu);
	  
      //handle the back button
		if (getParent() == null) 
		{
			showMenu.setImageDrawable(GiftBlastsActivity.this.getResources().getDrawable(R.drawable.backbutton));
		}	
		else
		{	
			showMenu.setImageDrawable(GiftBlastsActivity.this.getResources().getDrawable(R.drawable.reveal));
		}

        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
        showMenu.setOnClickListener
		(
			new View.OnClickListener()
			{
		        public void onClick(View v)
				{
		        	// Ignores taps within 1000 ms of the last accepted tap. For example, a tap 400
		        	// ms after an accepted one returns here. Only accepted taps move
		        	// mLastClickTime.
		        	if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
		        	{
		                return;
		            }
		            mLastClickTime = SystemClock.elapsedRealtime();
				      // parent is the Activity. 
		        	if (GiftBlastsActivity.this.getParent() != null)
		        	{
		        		// Toggles the panel: shows content if the actions view is open, otherwise
		        		// opens the actions.
		        		if(MainActivity.viewActionsContentView.isActionsShown())
	        	    	{
	        	    		MainActivity.viewActionsContentView.showContent();
	        	    	}
	        	    	else
	        	    	{
	        	    		MainActivity.viewActionsContentView.showActions();
	        	    	}
		        	} 
		            else finish();
				}    	
			}
			
		);
		
		listView  = (ListView)findViewById(android.R.id.list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		    	// The row position is used directly as the giftBlastItems index, which holds
		    	// because the adapter wraps that array in order.
		    	selectedBlastLevel = position;
		    	confirmAddBlast();
		    }
		});
		
		
		//To force the keyboard into display
		EditText blastMsg = (EditText)findViewById(R.id.blastMsg);
		blastMsg.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(blastMsg, InputMethodManager.SHOW_IMPLICIT);
		
		
	}	
	
	/**
	 * Called from handler after a fetch. It builds the adapter on the first call and refills it on
	 * later ones, then asks for the keyboard again. A null or empty giftBlastItems leaves the list
	 * unchanged.
	 */
	public void populateTable(){

		listView  = (ListView)findViewById(android.R.id.list);
	   
	   if (listView.getAdapter()==null)
       {    	
		   // With no items, no adapter is set, so the next call still takes this first-time
		   // branch.
		   if (giftBlastItems != null && giftBlastItems.length > 0)
	       {
		       //set it up for the first time since we haven't
	    	  giftBlastsAdapter = new GiftBlastAdapter(GiftBlastsActivity.this, giftBlastItems);
	          
              listView.setAdapter(giftBlastsAdapter);
	       }
       }
       else
       {   //in this case listView already has an adapter i.e. this is a refresh of the current items
    	  if (giftBlastItems != null && giftBlastItems.length > 0){
    	   ((GiftBlastAdapter)listView.getAdapter()).refill(giftBlastItems);
    	  }
       }
	    
		// Flag 0 requests the keyboard for the message box again after the list changes.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput((EditText)findViewById(R.id.blastMsg), 0);
		
    }	 
	
	/**
	 * Shows a cancelable progress dialog, then calls the server on a worker thread. Each exit path
	 * posts exactly one String to handler and dismisses the dialog.
	 */
	public void getBlastPurchaseItems()
	{
		if(!isFinishing())
		{
			// Skipped while finishing; progressDialog then keeps whatever dialog it held before.
			progressDialog = ProgressDialog.show(GiftBlastsActivity.this, "", "Fetching...");
			progressDialog.setCancelable(true);
		}

     	Thread thread = new Thread() {
		@Override
		public void run()
		{
			try 
			{
			
				Server.Requests.getGiftBlasts();
				
			} 
			catch (final Server.Requests.ErrorException ex) 
			{
				// A server-side error puts the server's response html in front of the user as the
				// dialog text.
				System.out.println(ex.response.html);
				messageString = ex.response.html;
				Message message = handler.obtainMessage(1, messageString);
	            handler.sendMessage(message);
	            
	            // Dismissal is attempted only while showing, and an IllegalArgumentException,
	            // which dismiss can throw once the window is detached, is ignored.
	            if(progressDialog != null)
	            {
	                if (progressDialog.isShowing()) 
	                {
	                	try
	                	{			
	                		progressDialog.dismiss();
	                	}
	                	catch(IllegalArgumentException e)
	        			{
	        				
	        			}
	                }
	            }
				return;
			}
			catch (final Exception e)
			{
            	// Any other failure is only logged; the user sees the generic something_wrong
            	// string, which replaces the toString text.
            	Log.d("LevelupException", e.toString());
            	messageString = e.toString();
            	messageString = getString(R.string.something_wrong);
				Message message = handler.obtainMessage(1, messageString);
	            handler.sendMessage(message);           
            
				if(progressDialog != null)
				{
					if (progressDialog.isShowing()) 
					{
						try
						{			
							progressDialog.dismiss();
						}
						catch(IllegalArgumentException f)
						{
							
						}
					}
				}
				return;
			}
			
			
			// Items are read from Server only after getGiftBlasts returned without throwing.
			giftBlastItems = Server.getGiftBlastItems();
			
			Message message;
			   
			   // A null result posts noMore, whose populateTable call then does nothing; a
			   // non-null array posts fetched.
			   if (giftBlastItems == null ){
			      message = handler.obtainMessage(1, noMore);
			   }else{
				  message = handler.obtainMessage(1, fetched);
			   }
			     handler.sendMessage(message);
	            
	            if(progressDialog != null){
	                if (progressDialog.isShowing()) 
	                {
	                	try
	                	{			
	                		progressDialog.dismiss();
	                	}
	                	catch(IllegalArgumentException e)
	        			{
	        				
	        			}
	                }
	            }
			
		}
		};

		thread.start();	
			
			
	}


	/**
	 * Requires a non-empty message. It then asks for confirmation with the selected item's desc in
	 * the title and the message as the body. Only Submit goes on to addBlast.
	 */
	public void confirmAddBlast()
	{
		// An empty message shows a toast and stops before any dialog or request.
		if (((EditText)findViewById(R.id.blastMsg)).getText().toString().length() == 0)
		{
			showToast("Please type in a blast message");
			((EditText)findViewById(R.id.blastMsg)).setFocusable(true);
			return;
		} 

		AlertDialog.Builder b  = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);//switching to my own custom dialog
		
		// Indexes giftBlastItems, so it depends on a completed fetch and on a valid
		// selectedBlastLevel.
		b.setTitle("Create a " + giftBlastItems[selectedBlastLevel].desc +" Blast ?").setCancelable(true);
		b.setMessage(((EditText)findViewById(R.id.blastMsg)).getText().toString());
		b.setNegativeButton("Cancel",  new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
			}
		}
		);
		b.setPositiveButton("Submit", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				addBlast();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard once the blast is submitted; addBlast has already started its
				// thread by then.
				imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.blastMsg)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		);
		AlertDialog alert = b.create();
		// Errors from show, for example when the window is no longer valid, are dropped, and no
		// dialog appears.
		try{
			alert.show();
		}catch(Exception e){}

	}
	
	/**
	 * Mirrors getBlastPurchaseItems: progress dialog, worker-thread request, one String posted to
	 * handler, then dismissal. On success it posts addBlastDone.
	 */
	public void addBlast()
	{
		if(!isFinishing())
		{
			progressDialog = ProgressDialog.show(GiftBlastsActivity.this, "", "Adding Blast...");
			progressDialog.setCancelable(true);
		}
		
     	Thread thread = new Thread() {
		@Override
		public void run()
		{
			try 
			{

				// Sends the current message text with the selected item's level and blast_id; the
				// text is read on the worker thread when it runs.
				Server.Requests.addGiftBlast(((EditText)findViewById(R.id.blastMsg)).getText().toString(),giftBlastItems[selectedBlastLevel].level,giftBlastItems[selectedBlastLevel].blast_id);
				
			} 
			catch (final Server.Requests.ErrorException ex) 
			{
				System.out.println(ex.response.html);
				messageString = ex.response.html;
				Message message = handler.obtainMessage(1, messageString);
	            handler.sendMessage(message);
	            
	            if(progressDialog != null)
	            {
	                if (progressDialog.isShowing()) 
	                {
	                	try
	                	{			
	                		progressDialog.dismiss();
	                	}
	                	catch(IllegalArgumentException e)
	        			{
	        				
	        			}
	                }
	            }
				return;
			}
			catch (final Exception e)
			{
            	Log.d("LevelupException", e.toString());
            	messageString = e.toString();
            	messageString = getString(R.string.something_wrong);
				Message message = handler.obtainMessage(1, messageString);
	            handler.sendMessage(message);           
            
				if(progressDialog != null){
					if (progressDialog.isShowing()) 
					{
						try
						{			
							progressDialog.dismiss();
						}
						catch(IllegalArgumentException f)
						{
							
						}
					}
				}
				return;
			}
			
			Message message;
			// On success handler reads the reply text from Server.getMessage(), so nothing is
			// passed in the message itself.
			message = handler.obtainMessage(1, addBlastDone);
	        handler.sendMessage(message);
	         
            if(progressDialog != null)
            {
                if (progressDialog.isShowing()) 
                {
                	try
                	{			
                		progressDialog.dismiss();
                	}
                	catch(IllegalArgumentException e)
        			{
        				
        			}
                }
            }
		}			
	   };

		thread.start();	
  }
	
	 /**
	  * Built with a callback so every posted string is handled on the thread that created the
	  * activity.
	  */
	 Handler handler = new Handler(new Handler.Callback() {
	    public boolean handleMessage(Message msg)
	    {
	    	isFetching = false;
	    	String FubarMessage = (String)msg.obj;
	        // Routes on equals against the sentinel strings; every other string is treated as an
	        // error message.
	        if (FubarMessage.equals(fetched))
	        {
	        	// Only fetched arrives here, and it is posted only for a non-null array, so length
	        	// is safe to read.
	        	if (giftBlastItems.length > 0)
	        	{
				   populateTable();
	        	}
	        }else if (FubarMessage.equals(addBlastDone)){
	           // showDialog1 closes this screen when OK is pressed, so a successful blast returns
	           // the user to the previous screen.
	           showDialog1(Server.getMessage().message_text);
	            
	        }else if (FubarMessage.equals(noMore))
	        {
	        	populateTable();
	        }else
	        {
	    	  showDialog(FubarMessage);
	        }
	        return true;
	    }
	});
	
	/**
	 * Shows a centered custom toast; an empty string shows nothing.
	 */
	public void showToast(String notificationString)
	{
		if (notificationString.length() == 0 ) {return;}
		LayoutInflater li = getLayoutInflater();
		View customToast = li.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
		TextView text = (TextView) customToast.findViewById(R.id.texttoast);
		
		text.setText(notificationString);
		
		toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 00, 0); //centered
        toast.setView(customToast);
	    
        // Longer texts stay up longer. For example, a 60-character text gets LENGTH_LONG and a
        // 20-character one LENGTH_SHORT.
        if (notificationString.length()>50)
        {
        	toast.setDuration(Toast.LENGTH_LONG);
        }else{
        	toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
        
	}
	
	/**
	 * Shows the message in a dialog with an OK button that only closes it; an empty message shows
	 * nothing, and failures from show are dropped.
	 */
	public void showDialog(String message)
	{
		
		if (message.length() == 0 ) {return;}

		AlertDialog.Builder builder = new AlertDialog.Builder(GiftBlastsActivity.this,R.style.MyAlertDialogStyle);
		builder.setTitle("");

		builder.setMessage(message);

		builder.setPositiveButton(
			                    getString(R.string.OK),
			                    new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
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
	 * Same as showDialog except that OK also finishes the activity.
	 */
	public void showDialog1(String message)
	{
		
		if (message.length() == 0 ) {return;}

		AlertDialog.Builder builder = new AlertDialog.Builder(GiftBlastsActivity.this,R.style.MyAlertDialogStyle);

		builder.setTitle("");

		builder.setMessage(message);

		builder.setPositiveButton(
			                    getString(R.string.OK),
			                    new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					dialog.cancel();
				    finish();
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
	 * Fades an image in the first time its URI completes loading and sets it directly after that.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener 
	{
	    
		/**
		 * Static and synchronized, so every instance shares one record of URIs seen since the
		 * class was loaded.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			if (loadedBitmap != null)
			{
			    ImageView imageView = (ImageView) view;
			    boolean firstDisplay = !displayedImages.contains(imageUri);
			    if (firstDisplay) {
			        // 500 ms fade for a URI not yet in displayedImages.
			        FadeInBitmapDisplayer.animate(imageView, 500);
			    
			    }else{
			    	imageView.setImageBitmap(loadedBitmap);
			    }
			    // Records the URI after every completed non-null load, including repeat loads.
			    displayedImages.add(imageUri);
			}
		}
	}
 	
	@Override
	protected void onResume() 
	{
	    super.onResume();
	}
	

	@Override
	public void onBackPressed()
	{
		Log.i("AlbumsActivity", "AlbumsActivity onBackPressed");
		
		//If the shown view (content or actions) is actions then exit. If the shown view is content, then switch to actions
		
		if (GiftBlastsActivity.this.getParent() != null)
        {
	    	if(MainActivity.viewActionsContentView.isActionsShown())
	    	{
	    		finish();
	    	}
	    	else
	    	{
	    		MainActivity.viewActionsContentView.showActions();
	    	}
        } 
        else finish();
		
	}
	
	@Override
	protected void onStart() 
	{
	    Log.i("AlbumsActivity", "AlbumsActivity onStart");
	    super.onStart();
	}
	

	@Override
	protected void onStop() 
	{
	    Log.i("AlbumsActivity", "AlbumsActivity onStop");
	    super.onStop();
	}
	

	@Override
	protected void onPause() 
	{
	    // Dismisses any showing progress dialog before pausing.
	    closeDialog();
	    
	    super.onPause();
	}
	

	/**
	 * Dismisses progressDialog if it is showing, ignoring an IllegalArgumentException from a
	 * detached window; the field keeps its reference.
	 */
	private void closeDialog()
	{
	    if(progressDialog!=null)
	    {
	        if (progressDialog.isShowing()) 
	        {
	        	try
	        	{			
	        		progressDialog.dismiss();
	        	}
	        	catch(IllegalArgumentException e)
				{
					
				}
	        }
	    }
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Any menu item returns to MainActivity; CLEAR_TOP finishes activities above an existing
		// MainActivity in the task.
		Intent indent = new Intent(getApplicationContext(), MainActivity.class);
		indent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		startActivity(indent);
        
		return super.onOptionsItemSelected(item);
    
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Always true, so the menu is shown whenever it is opened.
		return true;
       
	}
	
	
}
