/*
 * Shows one MuMM poll, with its title, HTML body, vote and view counts and a list of options, and
 * lets the user pick one option and submit it. Network calls run on short-lived worker threads.
 * Each thread calls Server.Requests, copies the results from Server into alertItems, then posts a
 * string to handler. On the UI thread, handler rebuilds the screen through populateTabs when the
 * string is a success sentinel, and otherwise shows the string as a toast. The chosen option lives
 * in vote, which row taps set and clear.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.MumVotesItem;
import com.dorvitra.mobile.siteObjects.PostingsItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MumVoteActivity extends Activity{   

    private TabHost mTabHost;
    private WebView mWebView;	
    private ProgressDialog progressDialog;	
    private Dialog mDialog;	
    private String messageString = "";	
    /**
     * Vote options for the current poll. They are replaced on a worker thread after each fetch or
     * vote, and the UI thread reads them only after the handler message that is posted after that
     * assignment.
     */
    private MumVotesItem[] alertItems;	
    private MumVotesItem[] filteredItems;	
    public MumVotesAdapter adapter;
    private PostingsItem[] blogPosts;
    private AlertFilterItem[] filters;
	final String alertsFetched = "Alerts Fetched";
	final String likeBacksFetched = "Likebacks Fetched";
	final String blingSent = "Bling Sent";
	String[] tabs = {"Recent Blogs", "Top Blogs", "Family's Blogs", "Own Blogs"};
	String[] tabIds = {"recent", "top", "family"};
	String[] fetchMessage = {"Recent Blogs", "Top Blogs", "Family's Blogs", "Own Blogs"};
	/**
	 * Sentinel texts posted by the worker threads. handler compares msg.obj against them to tell a
	 * successful load or vote apart from error text that should be displayed.
	 */
	final String mumsVoted = "MuMMs Voted";
	final String mumBodyFetched = "MuMM Body Fetched";
	final String userLiked = "User Liked";
	final String userRated = "User Rated";
	final String captchaValidated = "Captcha Validated";
	final String blogPostsFetched = "Blog Detail Fetched";
	final String noMore = "No more";
    public ListView listView;
	public GridView blingGrid;
	public BlingAdapter blingAdapter;
	ImageButton likeUserBtn;
	ImageButton rateUserBtn;
	Toast toast;
    int selectedMemberPosition;
    int memberRating;
	/**
	 * Shared by the menu and vote buttons, so a tap on either one blocks both for one second.
	 */
	private long mLastClickTime = 0;
	private String selectedType = "";
	/**
	 * Value of the chosen option. Empty means nothing is selected, and the vote button then only
	 * shows a toast.
	 */
	private String vote = "";
	String selectedItemName;
	String selectedItemId;
    private String mumTitle = "";
    private String userId = "";
    private String userName = "";
    private String userColor = "";
    private String blogPosted = "";
    private String blogTitle = "";
    private String blogComments = "";
    private String blogViews = "";
    private String blogRatings = "";
    private String mumid = "";
    private String pid = "";
    private boolean isVip;
    
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    
    public ArrayList<BlingAdapter> blingAdapters;
    public ArrayList<LazyAdapter> adapters;
    
    public int selectedTab;

    /**
     * Order matters: the image loader and layout are set up first, then the intent extras are read
     * and the click listeners attached. getMumBody runs last and starts the first fetch, whose
     * result fills the list.
     */
    public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
    	
        setContentView(R.layout.mumvote);
        
        imageLoader = ImageLoader.getInstance();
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
        
    	Intent callingIntent = getIntent();
    	
    	// Missing extras leave these fields null. userName and userColor are null-checked below,
    	// but mumid goes straight into the server request.
    	userId = callingIntent.getStringExtra("userId");
    	userName = callingIntent.getStringExtra("userName");
    	userColor = callingIntent.getStringExtra("userColor");
    	mumTitle = callingIntent.getStringExtra("mumTitle");
    	mumid = callingIntent.getStringExtra("mumid");
    	
    	
        ((TextView)findViewById(R.id.mumTitle)).setText(mumTitle);
    	// Example: userName Ann with an empty colour gives <font color='#FFFFFF'>Ann's
    	// </font>MuMM, so only the name part is tinted.
    	if(userName != null && userName.length() > 0){
        	String lclass_color = userColor;
        	if (lclass_color == null || lclass_color.length() == 0)
        		lclass_color = "FFFFFF";
    		  ((TextView)findViewById(R.id.featureTitle)).setText(Html.fromHtml("<font color='#"+lclass_color+"'>"+userName+"'s </font>MuMM"));
    	}
    	else
    		((TextView)findViewById(R.id.featureTitle)).setText("MuMM");
    	

    	final ImageButton imageButton = (ImageButton) findViewById(R.id.showMenu);
    	
    	// With no parent the activity was started on its own, so the button becomes a back button
    	// that finishes it. Inside a parent, it toggles the MainActivity actions panel.
    	if(getParent() == null)
    		 imageButton.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
    	else
    		 imageButton.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
    	
    	
    	imageButton.setOnTouchListener(new ButtonOnTouchHighlighter(imageButton));
    	imageButton.setOnClickListener(new OnClickListener() {	            
    	    public void onClick(View v) {
            	// Preventing multiple clicks, using threshold of 1 second
            	if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            	    return;
            	}
            	mLastClickTime = SystemClock.elapsedRealtime();	
             	
            	if(getParent() != null){
        	         if( MainActivity.viewActionsContentView.isActionsShown())
        	             MainActivity.viewActionsContentView.showContent();
        	         else
        	        	 MainActivity.viewActionsContentView.showActions();	
            	}
            	else
            		finish();
            	
            }
    	});

    	final Button voteBtn = (Button) findViewById(R.id.voteBtn);
    	voteBtn.setOnTouchListener(new ButtonOnTouch(voteBtn));
    	voteBtn.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) {
            	// Preventing multiple clicks, using threshold of 1 second
            	if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            	    return;
            	}
            	mLastClickTime = SystemClock.elapsedRealtime();
            	 
            	// Submitting with no selection only shows a warning. Otherwise the chosen value is
            	// sent through voteMum.
            	if(vote.equals(""))
            		showToast("Select an option to Vote!", Toast.LENGTH_SHORT);
            	else
            		voteMum(vote);
            }
    	});
    	
    	listView= (ListView)findViewById(android.R.id.list);
    	// Blocking descendant focus lets taps reach the list's item click listener even when row
    	// children could take focus.
    	listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                int position, long id) {

            	// When Server does not allow voting, taps change nothing and vote keeps its
            	// current value.
            	if(!Server.canMumVote())
            		return;
            	
            	// Tapping the row that is already checked unchecks it and clears the selection.
            	if(view.findViewById(R.id.checkMark).getVisibility() == View.VISIBLE){
            		view.findViewById(R.id.checkMark).setVisibility(View.GONE);
            		vote = "";
            	}
            	else{
                	// getChildCount covers only the row views currently attached, so this clears
                	// the marks on visible rows. position is the adapter index into alertItems.
                	int count=listView.getChildCount();
                    for(int i=0; i<count; i++)
                    {
                    	listView.getChildAt(i).findViewById(R.id.checkMark).setVisibility(View.GONE);
                    }
                    
                	view.findViewById(R.id.checkMark).setVisibility(View.VISIBLE);
                	vote = alertItems[position].value;
            	}
            }

        });
    	
    	getMumBody();
    }
    
    /**
     * Lets callers outside the list listener set the selected option directly.
     */
    public void setVoteValue(String v){
    	vote = v;
    }
     

    
	/**
	 * Cancels any showing toast, puts up a blocking progress dialog, then fetches the poll off the
	 * UI thread. A server error response is passed on as its HTML text. Any other exception is
	 * reported to Firebase and replaced by the generic something_wrong string. Each path sends
	 * exactly one message and dismisses the dialog.
	 */
	public void getMumBody() {
		
		if (toast != null) 
			toast.cancel();
		
		progressDialog = ProgressDialog.show(MumVoteActivity.this, "", "Fetching...");

		 Thread logoThread = new Thread() {

            public void run() {
            	int message = 1;

                try {

                	Server.Requests.getMumBody(mumid);

                } catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
                	messageString = e.response.html;

                	
         			Message msg2 = handler.obtainMessage(message,messageString);
         			handler.sendMessage(msg2);

                    try {
                    	// dismiss can throw IllegalArgumentException when the dialog's window is
                    	// no longer attached, for example after the activity has gone, so the
                    	// exception is caught and ignored.
                    	progressDialog.dismiss();
                    }catch (IllegalArgumentException e2){

                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
					Log.d("BlingException", e.toString());
	                	messageString = e.toString();
	                	
	                	messageString = getString(R.string.something_wrong);

	         			Message msg2 = handler.obtainMessage(message,messageString);
	         			handler.sendMessage(msg2);
	                	
	                    try {
	                    	progressDialog.dismiss();
	                    }catch (IllegalArgumentException e2){

	                    }
	                    return;
                }

                // Results are read from Server only after the request returns. The message is
                // posted after this assignment, so populateTabs sees the new items.
                alertItems = Server.getMumVoteItems();
                
	            Message msg2 = handler.obtainMessage(message, mumBodyFetched);
	            handler.sendMessage(msg2);

                try {
                	progressDialog.dismiss();
                }catch (IllegalArgumentException e2){

                }
            }
        };
        logoThread.start();

	}
	
	/**
	 * Same flow as getMumBody, but submits myVote for mumid. On success the option list is
	 * reloaded from Server, and mumsVoted triggers the same screen rebuild.
	 */
	public void voteMum(final String myVote) {
		
		if (toast != null) 
			toast.cancel();
		
		progressDialog = ProgressDialog.show(MumVoteActivity.this, "", "Voting...");

		 Thread logoThread = new Thread() {

           public void run() {
           	int message = 1;

               try {

               	Server.Requests.voteMum(mumid, myVote);

               } catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
               	messageString = e.response.html;

               	
        			Message msg2 = handler.obtainMessage(message,messageString);
        			handler.sendMessage(msg2);

                   try {
                   	progressDialog.dismiss();
                   }catch (IllegalArgumentException e2){

                   }
                   return;
               } catch (Exception e) {
                   FirebaseCrash.report(e);
					Log.d("BlingException", e.toString());
	                	messageString = e.toString();
	                	
	                	messageString = getString(R.string.something_wrong);

	         			Message msg2 = handler.obtainMessage(message,messageString);
	         			handler.sendMessage(msg2);
	                	
	                    try {
	                    	progressDialog.dismiss();
	                    }catch (IllegalArgumentException e2){

	                    }
	                    return;
               }

               alertItems = Server.getMumVoteItems();
               
	            Message msg2 = handler.obtainMessage(message, mumsVoted);
	            handler.sendMessage(msg2);

               try {
               	progressDialog.dismiss();
               }catch (IllegalArgumentException e2){

               }
           }
       };
       logoThread.start();

	}
	
    /**
     * Builds and shows a one-button alert with the given text. Empty text shows nothing, and any
     * exception from show is swallowed.
     */
    public void showDialog(String msg){		
    	if(msg.length() == 0)
    		return;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
    	builder.setTitle("");
    	builder.setMessage(msg);
    	builder.setPositiveButton(getString(R.string.OK), 
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();
    			}
    		});		
    	final AlertDialog about = builder.create();
    	try{
    		about.show();
    	}catch(Exception e){

    	}	
    }

    /**
     * Inflates the custom toast layout and keeps the Toast in the toast field, so the next request
     * can cancel it before showing its progress dialog. Empty text is ignored.
     */
    public void showToast(String toastMessage, int duration){		
    	if(toastMessage.length() == 0)
    		return;
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,
                                       (ViewGroup) findViewById(R.id.toast_custom));

        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(toastMessage);

        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(duration);
        toast.show();      
    }
    
    /**
     * Creates the list adapter once and refills it on later loads, so every reload after a fetch
     * or vote reuses the same adapter.
     */
    public void  populateTabs(){

    	  if(listView.getAdapter() == null){
              adapter = new MumVotesAdapter(this, alertItems);
              listView.setAdapter(adapter);
          }else{
          	((MumVotesAdapter)listView.getAdapter()).refill(alertItems);
          }
    	  
          // Only a loaded but empty array shows this toast; a null array does not.
          if(alertItems != null && alertItems.length == 0)
          	showToast("No MuMM Found", Toast.LENGTH_SHORT);	
          
          ((Button)findViewById(R.id.voteBtn)).setVisibility(View.GONE);
          
          // The vote button is hidden first and shown again only when Server reports that voting
          // is allowed, so it matches the latest state after each load or vote.
          if(Server.canMumVote())
        	  ((Button)findViewById(R.id.voteBtn)).setVisibility(View.VISIBLE);
          
          ((TextView)findViewById(R.id.mumBody)).setText(Html.fromHtml(Server.getMumBody()));
          ((TextView)findViewById(R.id.votes)).setText(Server.getMum().votes +" Votes");
          ((TextView)findViewById(R.id.views)).setText(Server.getMum().views +" Views");

    }


    public void adjustHeights(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }
    


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
	protected void onResume(){
    	super.onResume();
    	
    }
    
    public void onDestroy() {
    	super.onDestroy();

    }
    
    /**
     * Only dialogs shown through the int-id showDialog path reach here; the String overload above
     * builds its own AlertDialog. Id 10 gets a purchase confirmation naming the item and the
     * recipient, id 20 shows messageString, and any other id clears mDialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog mdialog) {

    	switch (id) {
    	case 10:
    	{
            AlertDialog alertDialog = (AlertDialog)mdialog;
            alertDialog.setMessage("Would you like to buy "+selectedItemName+" bling for "+((TextView)findViewById(R.id.recipientName)).getText()+" ?");
            break;
    	}
    	case 20:
    	{
            AlertDialog alertDialog = (AlertDialog)mdialog;
            alertDialog.setMessage(messageString);
            break;
    	}
    	default:
    		mDialog = null;
    	}
    }

    
	@Override
	public void onBackPressed() {
			Log.i("BlogDetailActivity", "BlogDetailActivity onBackPressed");

			// Unlike the menu button, back closes the activity when the actions panel is already
			// shown, and otherwise opens the panel.
			if(getParent() != null){
		         if( MainActivity.viewActionsContentView.isActionsShown())
		        	 finish();
		         else
		        	 MainActivity.viewActionsContentView.showActions();		
			}
		 	else
        	 finish();
		
	}
	
	@Override
	protected void onStart()
	{
			Log.i("BlogDetailActivity", "BlogDetailActivity onStart");
			super.onStart();
		
	}

	@Override
	protected void onStop()
	{
			Log.i("BlogDetailActivity", "BlogDetailActivity onStop");
			super.onStop();
		
	}
	
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu); 

        return true;
    }


    
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * views. msg.what is ignored; only the string in msg.obj is used.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			// Success sentinels rebuild the screen. Any other non-empty text is checked for
			// keywords, where a match at any index, zero included, counts, and is then shown as a
			// toast.
			if (text.equals(mumBodyFetched) || text.equals(mumsVoted))
				populateTabs();
			else if (text.length()>0) {
				if(text.indexOf("liked") >= 0 && likeUserBtn != null)
					likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
				if(text.indexOf("already done that") >= 0 && rateUserBtn != null)
					rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
				showToast(text, Toast.LENGTH_SHORT);
			}
        }
    };

    public View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
    	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    	// CLEAR_TOP removes the activities above an existing MainActivity in the task before
    	// bringing it forward, so any menu item returns there instead of stacking a new copy.
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    	return super.onOptionsItemSelected(item);
    }
    

	 @Override
	 public boolean onPrepareOptionsMenu(Menu menu) 
	 {        
	     // Always returns true, so the options menu stays available.
	     return true;
	 }
    

    
    
}
