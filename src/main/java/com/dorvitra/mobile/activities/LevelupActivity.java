/*
 * Shows the requirements for reaching a user's next level, or for a level picked from a dialog,
 * with an optional rewards grid below. onCreate fills the header from intent extras, or from the
 * signed-in user when hosted inside a parent activity, and then calls getLevelupRequirements. That
 * method runs the server request on a worker thread, which stores the result arrays in fields and
 * posts a sentinel or error string to the handler. On the main thread the handler then calls
 * populateTable, which puts either requirement items or instruction items into the list. The back
 * and menu buttons either toggle the host's slide-out actions panel or finish the screen.
 */
package com.dorvitra.mobile.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.LevelupInstrItem;
import com.dorvitra.mobile.siteObjects.LevelupItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LevelupActivity extends Activity {

	LevelupAdapter levelupAdapter;
	LevelupInstrAdapter levelupInstrAdapter;
	/**
	 * User whose requirements are fetched; null from the intent means the signed-in user when a
	 * parent activity hosts this screen.
	 */
	private String userId = "";
	private String level= "";
	/**
	 * Level last asked for; getLevelupRequirements stores it here so the worker thread reads the
	 * same value. An empty string asks for the default next level.
	 */
	private String reqLevel= "";		
	private String userName = "";
	private String userColor = "";
	
	/**
	 * Written by the worker thread and read on the main thread by the handler, populateTable and
	 * onResume.
	 */
	private LevelupItem levelupItems[];
	private LevelupInstrItem levelupInstrItems[];
	ListView listView;
	
	private ProgressDialog progressDialog;	
	final String photoUploaded = "Photo uploaded successfully";
	final String messagesFetched= "Messages Fetched";
	final String albumsBombed= "Albums Bombed";
	/**
	 * Sentinel texts the worker posts to the handler, which compares against them with equals.
	 */
	final String fetched= "Fetched";
	final String noMore= "No more";
	final String markRead= "Mark Read";
	final String deleted= "deleted";
	final String deleteAll= "delete All";
	private Toast toast;
    DisplayImageOptions options;
    private String folder;
    private String folderName;
	private String selectedAlbumId;
	int deletedMsgIndex = 0;
	boolean isSelectOnly;	
	String messageString;
	protected ImageLoader imageLoader ;
	boolean isFetching = false;
	
	/**
	 * Shared by the menu and change-level buttons, so a tap on either one blocks both for one
	 * second.
	 */
	private long mLastClickTime = 0;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.levelup);
        
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
                        
        Intent intent = getIntent();
                
		userId = intent.getStringExtra("userId");
		level= intent.getStringExtra("level");
		
		userName = intent.getStringExtra("userName");
		userColor = intent.getStringExtra("userColor");

		// An app-link level, when one is set, overrides the intent level and is consumed here so
		// it applies only once.
		if (Server.getAppLinkLevel() != "")
		{
			level = Server.getAppLinkLevel();
    		Server.setAppLinkLevel("");
		}
		
		String color = userColor;
		if (color == null || color.length() == 0)		
			color = "FFFFFF";
		
		if (level == null)
			level = Server.getUser().level;
		
		// Level "0" shows as "Levelup"; any other level shows the next one, capped at 200. For
		// example, "7" becomes "Level 8" and "200" stays "Level 200".
		String strType = "";
		if (level.equals("0"))
			strType = "Levelup";
		else
			strType = "Level " + Math.min(200, Integer.parseInt(level) + 1);
		
		((TextView) findViewById(R.id.featureTitle)).setText(Html.fromHtml("<font color='#"+color+"'>" + userName + "'s </font>" + strType + " Requirements"));
		((Button) findViewById(R.id.recentLevelups)).setText("Recent " + strType + " Members");
		
		((Button) findViewById(R.id.levelBtn)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.levelupInstr)).setVisibility(View.GONE);
		
		// No userId and a parent activity means this screen is embedded as the user's own tab, so
		// the header and level badge come from the signed-in user.
		if (userId == null && getParent() != null)
		{
			userId = Server.getUser().id;
			level= Server.getUser().level;
			((TextView) findViewById(R.id.featureTitle)).setText("Level " + Math.min(200, Integer.parseInt(level) + 1) + " Requirements");
			((Button) findViewById(R.id.recentLevelups)).setText("Recent Level " + Math.min(200, Integer.parseInt(level) + 1) + " Members");
			((Button) findViewById(R.id.levelBtn)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.levelBtn)).setText(Server.getUser().level);
			String mDrawableName = "";
		
			// The badge drawable is picked by progress, for example round_percent 60 gives 60/12 =
			// 5 and so "level_5".
			mDrawableName = "level_" + Math.round(Server.getUser().level_control.round_percent/12);
		    
			String PACKAGE_NAME = getPackageName();
		    int imgId = getResources().getIdentifier(PACKAGE_NAME + ":drawable/" + mDrawableName , null, null);
			((Button) findViewById(R.id.levelBtn)).setBackgroundResource(imgId);
		}
		
        // The request starts before the list view is looked up below; this is fine because
        // populateTable finds the list itself when the result arrives.
        getLevelupRequirements("");
        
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

        listView = (ListView) findViewById(android.R.id.list);
        
        ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);

        // Standalone, the button is a back button; embedded, it reveals the host's actions panel.
        if(getParent() == null)
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        else
        	showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        
        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter( showMenu));
        showMenu.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //Prevent quick repeated taps
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();
                                
                if(getParent() != null)
                {
                        // Toggle actionsContentView
                        if (MainActivity.viewActionsContentView.isActionsShown()) 
                        {
                        	MainActivity.viewActionsContentView.showContent();
                        } 
                        else 
                        {
                        	MainActivity.viewActionsContentView.showActions();
                        }
                } 
                else 
                {
                	finish();
                }
            }
        });
        
        Button recentLevelups = (Button) findViewById(R.id.recentLevelups);
        recentLevelups.setOnTouchListener(new ButtonOnTouch(recentLevelups));
        recentLevelups.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recent members are cleared at the start of every fetch, so a tap while a fetch
				// is running shows the toast.
				if (Server.getRecentLevelups() == null || Server.getRecentLevelups().length == 0)
					showToast("No members found", Toast.LENGTH_SHORT);
				else
				{
					Intent myIntent = new Intent(LevelupActivity.this, RecentLevelupActivity.class);
					// The button's own text, such as "Recent Level 8 Members", is passed on as the
					// level extra.
					myIntent.putExtra("level", ((Button) findViewById(R.id.recentLevelups)).getText());
					startActivity(myIntent);
				}
			}
		});
        
        Button changeLevel = (Button) findViewById(R.id.changeLevel);
        changeLevel.setOnTouchListener(new ButtonOnTouch(changeLevel));
        changeLevel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Prevent quick repeated taps
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                
                // Opens the level picker, which starts a new fetch for the chosen level.
                showLevelupRequirements();
			}
		});    
    }

    /**
     * Builds or refills the list from whichever array is non-empty, giving requirement items
     * priority over instruction items, and then shows the rewards grid only when rewards exist.
     * Called from the handler after each fetch, on the main thread.
     */
    public void populateTable()
    {				
    	listView = (ListView) findViewById(android.R.id.list);
		
		// An adapter is created on the first fill and whenever the items shown change kind
		// (requirements or instructions); other calls refill the existing one. Only the
		// instruction list gets an item click listener.
		if (listView.getAdapter() == null
			|| (levelupItems != null && levelupItems.length > 0) != (listView.getAdapter() instanceof LevelupAdapter))
		{
			if (levelupItems != null && levelupItems.length > 0)
			{
				levelupAdapter = new LevelupAdapter(this, levelupItems);
				listView.setAdapter(levelupAdapter);	
				// Clears any listener left from an instruction list, so requirement rows do
				// nothing when tapped.
				listView.setOnItemClickListener(null);
			}
			else if (levelupInstrItems != null && levelupInstrItems.length > 0)
			{
				levelupInstrAdapter = new LevelupInstrAdapter(this, levelupInstrItems);
				listView.setAdapter(levelupInstrAdapter);
				
				listView.setOnItemClickListener(new OnItemClickListener() 
		        {
		            public void onItemClick(AdapterView<?> a, View v, int position, long id) 
		            {
		            	// Each instruction's open keyword picks the screen to launch; an unknown
		            	// keyword does nothing.
		            	if (levelupInstrItems[position].open.equals("giftshop"))
		            	{
		            		Intent myIntent = new Intent(LevelupActivity.this, GiftShopActivity.class);		            		
		            		startActivity(myIntent);
		            	}
		            	else if (levelupInstrItems[position].open.equals("blingshop"))
		            	{
		            		Intent myIntent = new Intent(LevelupActivity.this, BlingShopActivity.class);
		            		startActivity(myIntent);
		            	}
		            	else if (levelupInstrItems[position].open.equals("settings"))
		            	{
		            		Intent myIntent = new Intent(LevelupActivity.this, SettingsActivity.class);
		            		startActivity(myIntent);		            		
		            	}
		            	else if (levelupInstrItems[position].open.equals("happyhour"))
		            	{
		            		Intent myIntent = new Intent(LevelupActivity.this, HappyHourActivity.class);
		            		startActivity(myIntent);		            		
		            	}
		            	else if (levelupInstrItems[position].open.equals("profile"))
		            	{
		            		Intent myIntent = new Intent(LevelupActivity.this, UserProfileActivity.class);
		            		startActivity(myIntent);		            		
		            	}
		            	else if (levelupInstrItems[position].open.equals("blasts"))
		            	{
		            		Intent myIntent = new Intent(LevelupActivity.this, BlastsActivity.class);
		            		startActivity(myIntent);		            		
		            	}
		            	
		            	else if (levelupInstrItems[position].open.equals("secretadmirer"))
		            	{
		            		Intent myIntent = new Intent(LevelupActivity.this, SecretAdmirerActivity.class);
		            		startActivity(myIntent);		            		
		            	}		            	
		            	else if (levelupInstrItems[position].open.equals("photoupload"))
		            	{
		            		// Whether the upload is a primary photo is taken from the instruction
		            		// text, and it is stored where the upload code can read it.
		            		if (levelupInstrItems[position].text.contains("Primary"))		            			
		            			Server.isPrimaryPhoto = true;
		            		else
		            			Server.isPrimaryPhoto = false;
		            			            		
		            		// Upload goes through the host MainActivity; if there is no parent, or
		            		// the parent is another type, the exception is caught and the tap does
		            		// nothing.
		            		try 
		            		{
		            			MainActivity mainActivity = (MainActivity) getParent();
		            			mainActivity.photoUpload();
		            		}
		            		catch(Exception e)
		            		{
		            		}
		            	}
		            	else if (levelupInstrItems[position].open.equals("onlinenow"))
		            	{
		            		// Standalone, finishing returns to the previous screen; embedded,
		            		// nothing happens.
		            		if (getParent() == null)
		            			finish();
		            	}
		            }});				
			}
		}
		else
		{
			// Same kind of items as the current adapter, so the adapter is reused and only its
			// data is swapped.
			if (levelupItems != null && levelupItems.length > 0)
			{
				((LevelupAdapter) listView.getAdapter()).refill(levelupItems);
			}
			else if (levelupInstrItems != null && levelupInstrItems.length > 0)
			{
				((LevelupInstrAdapter) listView.getAdapter()).refill(levelupInstrItems);
			}
		}
		
		GridView gridView = (GridView) findViewById(R.id.levelupRewardsGrid);
		// Hidden first so that a fetch without rewards also hides a grid left over from an earlier
		// level.
		gridView.setVisibility(View.GONE);
		((TextView) findViewById(R.id.levelupRewardsInstr)).setVisibility(View.GONE);
		
		if (Server.getLevelupRewards() != null &&
			Server.getLevelupRewards().length > 0)
		{
			gridView.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.levelupRewardsInstr)).setVisibility(View.VISIBLE);
			gridView.setAdapter(new LevelupRewardsAdapter(this, Server.getLevelupRewards()));		
		}		
    }
    
    /**
     * Shows a centred custom-layout toast and keeps it in the toast field. Empty text is ignored.
     */
    public void showToast(String strMsg, int toastDuration){
    	
    	if (strMsg.length() == 0) return;
    	
		LayoutInflater li = getLayoutInflater();
		View layout = li.inflate(R.layout.toast_custom, (ViewGroup)findViewById(R.id.toast_custom));
		TextView textToast = (TextView)layout.findViewById(R.id.texttoast);			
		textToast.setText(strMsg);

		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(toastDuration);
		
		toast.show();
    }
    
    /**
     * Offers every level from the next one up to the maximum level, which defaults to 200 when the
     * server gave none. For example, currentLevel 5 and max 200 give 195 entries, "Level 6" to
     * "Level 200", and tapping index 0 requests level 6. The list is built from the level field
     * set in onCreate, not from the last level picked.
     */
    public void showLevelupRequirements()
    {
    	if (Server.getMaxLevel() == null)
    		Server.setMaxLevel("200");
    	
    	final int maxLevel = Integer.parseInt(Server.getMaxLevel());
    	final int currentLevel = Integer.parseInt(level);
		
    	if (maxLevel > 0)
		{
			int levelsCount = maxLevel - currentLevel;
				
			String[] levels = new String[levelsCount];
			
			for (int i = 0; i < levelsCount; i++)
			{
				levels[i] = "Level " + (currentLevel + 1 + i);
			}
    			
			ArrayAdapter<String> aa =
				new ArrayAdapter<String>(this, R.layout.select_dialog_item1, levels);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Levels");
			builder.setAdapter(aa,
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{				
					((TextView) findViewById(R.id.featureTitle)).setText("Level " + Math.min(200, currentLevel + which + 1) + " Requirements");
					((TextView) findViewById(R.id.levelupRewardsInstr)).setText("Level " + Math.min(200, currentLevel + which + 1) + " Rewards");
					((Button) findViewById(R.id.recentLevelups)).setText("Recent Level " + Math.min(200, currentLevel + which + 1) + " Members");
					
					getLevelupRequirements(""+(currentLevel + which + 1));
				}
			});

			AlertDialog alert;
			alert = builder.create();
			
			// Showing can throw, for example if the window has gone away; the dialog is then
			// silently skipped.
			try
			{
				alert.show();	
			}
			catch(Exception e)
			{
			}
		}
		else
		{
			// A maximum level of zero or below gives this message instead of a list.
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
			builder.setTitle("");
			builder.setMessage("No filters available.");
			builder.setPositiveButton(getString(R.string.OK),
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id)
			            {
			            	dialog.cancel();
			            }
			        });
			AlertDialog alert = builder.create();
			
			try
			{
				alert.show();
			}
			catch(Exception e)
			{
			}
		}
    }
     
	/**
	 * Starts an asynchronous fetch of requirements for reqLevel (an empty string means the
	 * default) and reports back only through handler messages. Exactly one message is posted per
	 * call: the server's error HTML, a generic error string, noMore when no requirement array came
	 * back, or fetched.
	 */
	public void getLevelupRequirements(String reqLevel)
	{
		// A dialog shown for a finishing activity would fail, so the spinner is skipped then.
		if (!isFinishing())
		{
			progressDialog = ProgressDialog.show(LevelupActivity.this, "",
	                "Fetching...");
			progressDialog.setCancelable(true);
		}
		
		this.reqLevel = reqLevel;
						
		Thread th = new Thread()
	    {
	        public void run()
	        {
	        	try
	        	{  
	        		// Recent members are cleared before the request, which presumably refills them
	        		// along with the requirement, instruction and reward data read back below.
	        		Server.setRecentLevelups(null);
	        		Server.Requests.getLevelupRequirements(userId, LevelupActivity.this.reqLevel);
	        	}
	        	catch(Server.Requests.ErrorException e)
	        	{        	
	        		// A server-side error carries HTML that is shown to the user as the toast
	        		// text.
	        		System.out.println(e.response.html);
	        		
	        		messageString = e.response.html;    		
	        		
	            	Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					
					if (progressDialog != null && progressDialog.isShowing())
					{
						try
						{
							progressDialog.dismiss();
						}
						catch(IllegalArgumentException e1)
						{	
						}
					}
					
	            	return;
	        	}
	        	catch(Exception e)
	        	{
	        		// Any other failure is reported to crash reporting, and the user sees only the
	        		// generic message.
	        		FirebaseCrash.report( e);
	        		Log.d("LevelupException", e.toString());
	        		messageString = e.toString();
	        		messageString = getString(R.string.something_wrong);
	        		
	        		Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					
					if (progressDialog != null && progressDialog.isShowing())
					{
						try
						{
							progressDialog.dismiss();
						}
						catch(IllegalArgumentException e1)
						{	
						}
					}
					
	            	return;
	        	}
	        	
	        	// Results are read from Server after the request returns and kept here for the
	        	// main thread.
	        	levelupItems = Server.getLevelupItems();
	        	levelupInstrItems  = Server.getLevelupInstrItems();
	        			        	
	        	Message message;
		        		        	
	        	// A null requirement array means noMore; an empty, non-null one still counts as
	        	// fetched.
	        	if (levelupItems == null)
	        		message = handler.obtainMessage(1, noMore);
	        	else
	        		message = handler.obtainMessage(1, fetched);
	        	
            	handler.sendMessage(message);
        		
				if (progressDialog != null && progressDialog.isShowing())
				{
					try
					{
						progressDialog.dismiss();
					}
					catch(IllegalArgumentException e1)
					{	
					}
				}          	
	        }
	    };
	    th.start();
	}
		
    /**
     * Shows a plain message with an OK button. Empty text is ignored, and failures to show are
     * swallowed.
     */
    public void showDialog(String strMsg)
    {    	
    	if (strMsg.length() == 0) return;
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
    	builder.setTitle("");
    	builder.setMessage(strMsg);    	
    	builder.setPositiveButton(getString(R.string.OK),
    	        new DialogInterface.OnClickListener() {
    	            public void onClick(DialogInterface dialog, int id)
    	            {
    	            	dialog.cancel();
    	            }
    	        });
    	AlertDialog alert = builder.create();
    	
    	try
		{
    		alert.show();
		}
		catch(Exception e)
		{
		}
    }
    
    /**
     * Reloads the default requirements for the same user.
     */
    public void refreshMessages()
    {
    	getLevelupRequirements("");
    }
    
	@Override
    protected void onResume() 
	{		
        super.onResume();
                
        // Only refreshes an adapter already set by populateTable; the cast matches because
        // populateTable chose the adapter by the same test.
        if (listView != null && listView.getAdapter() != null)
		{
	        if (levelupItems != null && levelupItems.length > 0)
	        {
				((LevelupAdapter) listView.getAdapter()).refill(levelupItems);	
			}
			else if (levelupInstrItems != null && levelupInstrItems.length > 0)
			{
				((LevelupInstrAdapter) listView.getAdapter()).refill(levelupInstrItems);
			}
		}        
    }
	
	@Override
    public void onBackPressed() 
    {
		Log.i("AlbumsActivity", "AlbumsActivity onBackPressed");
		// Embedded, the first back press opens the actions panel and a press while it is open
		// finishes; standalone, the press simply finishes.
		if(getParent() != null)
		{
			if (MainActivity.viewActionsContentView.isActionsShown()) 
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
		Log.i("AlbumsActivity", "AlbumsActivity onStart");
        super.onStart();
	}    
    
    @Override
    protected void onStop(){
       Log.i("AlbumsActivity", "AlbumsActivity onStop");
       super.onStop();
    }
  
    @Override
    protected void onPause() 
    {    	
    	// Dismisses the spinner so that it does not outlive the window when the screen is left
    	// mid-fetch.
    	closeDialog();
		super.onPause();
    }
    
    private void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing())  {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
    }

	@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.activity_main, menu);
	        return true;
	}
	@Override
	    public boolean onOptionsItemSelected(MenuItem item) {

	
	    	// Any menu item returns to MainActivity, clearing the activities above it.
	    	Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
	        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(mainActivityIntent);
	
	        return super.onOptionsItemSelected(item);
	}
	
	@Override
	    public boolean onPrepareOptionsMenu(Menu menu) {
	        return true;
	}    
	
	/**
	 * Fades an image in the first time its URI finishes loading and sets it directly after that.
	 * The URI list is static and synchronized, so it is shared by all instances and holds one
	 * entry per completed load, repeats included.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                }
                else{
                	 imageView.setImageBitmap(loadedImage);
                }
                displayedImages.add(imageUri);
            }
        }
    }
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			isFetching = false;
			
			String messageStr = (String) msg.obj;
			// Only the two sentinel strings are treated specially; any other text, including error
			// HTML, becomes a toast.
			if (messageStr.equals(fetched))
			{
				// The fetched sentinel is sent only when the array is non-null, so length can be
				// read here.
				if (levelupItems.length > 0)
				{
					((TextView) findViewById(R.id.levelupInstr)).setVisibility(View.GONE);
					((Button) findViewById(R.id.levelBtn)).setVisibility(View.GONE);

					populateTable();
				}
				else if (Server.getUser().id.equals(userId)) 
				{
					((TextView) findViewById(R.id.levelupInstr)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.levelupInstr)).setText(Html.fromHtml(Server.getMessage().message_text));
					
					((Button) findViewById(R.id.levelBtn)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.levelBtn)).setText(Server.getUser().level);
		    		String mDrawableName = "";
		    		
		    		// Same badge rule as onCreate: round_percent 24 gives "level_2".
		    		int level_number = Math.round(Server.getUser().level_control.round_percent/12);
		    		mDrawableName = "level_" + level_number;
		    	    
		    		String PACKAGE_NAME = getPackageName();
		    	    int imgId = getResources().getIdentifier(PACKAGE_NAME + ":drawable/" + mDrawableName , null, null);
					((Button) findViewById(R.id.levelBtn)).setBackgroundResource(imgId);
					
					populateTable();
				}
			}
			else if (messageStr.equals(noMore))
			{
				showToast("No Levelup Requirements available for this level", Toast.LENGTH_SHORT);
				// Still filled, so that any instruction items or rewards returned with the empty
				// result are shown.
				populateTable();
			}
			else
			{
				showToast(messageStr, Toast.LENGTH_SHORT);
			}			
			return true;
		}
	});
}
