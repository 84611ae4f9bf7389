/*
 * Shows the signed-in user's weekly challenges and VIP challenge rewards in two grids, loaded from
 * the server on a background thread. onCreate wires the header buttons and both grids' click
 * listeners, then calls getWeeklyChallenges. That method runs the blocking request off the UI
 * thread, copies the results from Server into the challenges and challengeRewards arrays, and
 * posts a string message to handler. On the main thread, handler either calls populateTabs to fill
 * the header texts, bling images and grid adapters, or shows the error text as a custom toast.
 * Tapping a challenge opens another screen chosen by its dest string, and the arrays stay
 * unassigned until a fetch completes.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.LeaderboardsListItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.WeeklyChallengeItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class WeeklyChallengesActivity extends Activity
{
	public LazyAdapter adapter;
	public ArrayList<LazyAdapter> adapters;
	public ArrayList<BlingAdapter> blingAdapters;
	
	private TabHost mTabHost;
	private ProgressDialog progressDialog;
	/**
	 * Holds the error text sent to handler when a fetch fails; it is written on the worker thread
	 * just before the message is posted.
	 */
	private String messageString = "";
	private Dialog mDialog;
	
	/**
	 * Filled from Server.getChallenges() after a successful fetch and handed to the grid adapter,
	 * so a grid position indexes straight into this array in the click listener.
	 */
	private WeeklyChallengeItem challenges[];
	private WeeklyChallengeItem challengeRewards[];
	
	/**
	 * Used as a success marker: handler compares the message text against it, so any message equal
	 * to this string triggers populateTabs instead of a toast.
	 */
	final String challengesFetched = "Challenges Fetched";
	final String vipUpdated = "VIP Updated";

	long amount = 0, fee=0, totalAmount=0;
	
	/**
	 * Keeps the last custom toast so getWeeklyChallenges can cancel it before starting a new
	 * fetch.
	 */
	Toast toast;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.weekly_challenges);
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		// Images reset before loading, use the same placeholder while loading, for empty URIs and
		// on failure, and are cached in memory and on disk; RGB_565 stores 2 bytes per pixel
		// instead of the 4 of ARGB_8888.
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
		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		ImageButton showMenuButton = (ImageButton)findViewById(R.id.showMenu);
		// A null parent means the activity runs on its own, so the button acts as a back button
		// that finishes; when embedded in a parent activity it instead toggles MainActivity's
		// actions panel.
		if (getParent() == null) {
			showMenuButton.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		}
		else {
			showMenuButton.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		}
		showMenuButton.setOnTouchListener(new ButtonOnTouchHighlighter(showMenuButton));
		showMenuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Preventing multiple clicks, using threshold of 1000 ms
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				// mLastClickTime is shared with the VIP button, so a tap on either one blocks both
				// for a second: a tap at 5000 ms followed by one at 5600 ms gives 600 < 1000 and
				// is dropped.
				mLastClickTime = SystemClock.elapsedRealtime();				
				
				if (getParent() != null) {
					// Toggles the panel: if the actions are shown the content is brought back,
					// otherwise the actions are revealed.
					if (MainActivity.viewActionsContentView.isActionsShown()) {
						MainActivity.viewActionsContentView.showContent();
					}
					else {
						MainActivity.viewActionsContentView.showActions();
					}

				}
				else {
					finish();
				}
			}
		});
		
		Button vipButton = (Button)findViewById(R.id.showVIP);
		vipButton.setOnTouchListener(new ButtonOnTouch(vipButton));
		vipButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Preventing multiple clicks, using threshold of 1000 ms
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				// The current user is stored as Server's selected recipient before VIPActivity
				// starts; the recipient travels through Server, and only the title goes in the
				// intent.
				RecipientItem recipientItem= new RecipientItem();;
				recipientItem.user_id = Server.getUser().id;
				recipientItem.dname = Server.getUser().nickname;
				recipientItem.lclass = Server.getUser().lclass;
				recipientItem.photo_url = Server.getUser().profile_image;
				Server.setSelectedRecipient(recipientItem);
				
				Intent intent = new Intent(WeeklyChallengesActivity.this, VIPActivity.class);
				intent.putExtra("title", "VIP");
	    		startActivity(intent);
			}	
		});
		
		
		// A vic value of "1" hides the VIP button. If the user or its vic field is null, equals
		// throws, the empty catch absorbs it, and the button keeps the visibility set in the
		// layout.
		try {
			if (Server.getUser().vic.equals("1")) {
				findViewById(R.id.showVIP).setVisibility(View.INVISIBLE);
			}
			else {
				findViewById(R.id.showVIP).setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e) {
			
		}
		
		weeklyChallengesGrid = (GridView)findViewById(R.id.weeklyChallengesGrid);
		weeklyChallengesRewardsGrid = (GridView)findViewById(R.id.weeklyChallengesRewardsGrid);
		
		// Any tap on the rewards grid sends a user whose vic is not "1" to VIPActivity, whatever
		// the position; for users with vic "1" the tap does nothing.
		weeklyChallengesRewardsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				if (!Server.getUser().vic.equals("1")) {
					RecipientItem recipientItem= new RecipientItem();;
					recipientItem.user_id = Server.getUser().id;
					recipientItem.dname = Server.getUser().nickname;
					recipientItem.lclass = Server.getUser().lclass;
					recipientItem.photo_url = Server.getUser().profile_image;
					Server.setSelectedRecipient(recipientItem);
					
					Intent intent = new Intent(WeeklyChallengesActivity.this, VIPActivity.class);
					intent.putExtra("title", "VIP");
		    		startActivity(intent);
				}
			}
		});
		
		weeklyChallengesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				 
				// A null dest is replaced by "" on the shared item so the equals chain below
				// cannot throw; an empty dest matches no branch and ends in the final else.
				if (challenges[position].dest == null) {
					challenges[position].dest = "";
				}
				
				// The VIP test comes before every dest check, so a VIP-only challenge always sends
				// a user without vic "1" to VIPActivity, whatever its dest.
				if (challenges[position].vip && !Server.getUser().vic.equals("1")) {
					RecipientItem recipientItem= new RecipientItem();;
					recipientItem.user_id = Server.getUser().id;
					recipientItem.dname = Server.getUser().nickname;
					recipientItem.lclass = Server.getUser().lclass;
					recipientItem.photo_url = Server.getUser().profile_image;
					Server.setSelectedRecipient(recipientItem);
					
					Intent intent = new Intent(WeeklyChallengesActivity.this, VIPActivity.class);
					intent.putExtra("title", "VIP");
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("bling")) {
					RecipientItem recipientItem= new RecipientItem();;
					recipientItem.user_id = Server.getUser().id;
					recipientItem.dname = Server.getUser().nickname;
					recipientItem.lclass_color = Server.getUser().lclass_color;
					Server.setSelectedRecipient(recipientItem);
					
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, BlingShopActivity.class);
		    		try {
		    			intent.putExtra("tab", Integer.parseInt(challenges[position].dest_value));
		    		}
		    		catch(Exception e) {
		    			intent.putExtra("tab", 0);
		    		}
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("gifts")) {
					RecipientItem recipientItem= new RecipientItem();;
					recipientItem.user_id = Server.getUser().id;
					recipientItem.dname = Server.getUser().nickname;
					recipientItem.lclass_color = Server.getUser().lclass_color;
					Server.setSelectedRecipient(recipientItem);
					
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, GiftShopActivity.class);
		    		try {
		    			intent.putExtra("tab", Integer.parseInt(challenges[position].dest_value));
		    		}
		    		catch(Exception e) {
		    			intent.putExtra("tab", 0);
		    		}
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("leaderboards")) {
					// If anything in the try block throws, the catch fills in a default
					// leaderboard value and title. Either way, the item is stored in Server again
					// before LeaderboardsActivity starts.
					LeaderboardsListItem leaderboardsListItem = new LeaderboardsListItem();
					try {
						leaderboardsListItem.title = "";
						leaderboardsListItem.value = challenges[position].dest_value;
						Server.setLeaderboardDefaultItem(leaderboardsListItem);
					}
					catch (Exception e) {
						leaderboardsListItem.value= "most_famous_now";
						leaderboardsListItem.title= "Most Famous Members - Rite Now";
					}
					Server.setLeaderboardDefaultItem(leaderboardsListItem);
					Intent intent = new Intent(WeeklyChallengesActivity.this, LeaderboardsActivity.class);
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("happyhour")) {
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, HappyHourActivity.class);
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("search")) {
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, SearchActivity.class);
		    		intent.putExtra("searchQuery", challenges[position].dest_value);
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("blasts")) {
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, BlastsActivity.class);
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("rounds")) {
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, RoundsActivity.class);
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("pokes")) {
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, PokesActivity.class);
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("abilities")) {
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, AbilitiesLogActivity.class);
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("myprofile")) {
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, UserProfileActivity.class);
		    		intent.putExtra("userId", Server.getUser().id);
		    		intent.putExtra("userName", Server.getUser().nickname);
		    		intent.putExtra("userColor", Server.getUser().lclass_color);
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("onlinenow")) {
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, MembersActivity.class);
		    		// Here the tab parse is guarded: a null or non-numeric dest_value makes
		    		// parseInt throw NumberFormatException, and tab 0 is used instead.
		    		try {
		    			intent.putExtra("tab", Integer.parseInt(challenges[position].dest_value));
		    		}
		    		catch(Exception e) {
		    			intent.putExtra("tab", 0);
		    		}
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("polish")) {
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, MyBlingActivity.class);
		    		try {
		    			intent.putExtra("tab", Integer.parseInt(challenges[position].dest_value));
		    		}
		    		catch(Exception e) {
		    			intent.putExtra("tab", 0);
		    		}
		    		intent.putExtra("userId", Server.getUser().id);
		    		intent.putExtra("userName", Server.getUser().nickname);
		    		intent.putExtra("userColor", Server.getUser().lclass_color);
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("recentachievers")) {
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, RecentAchieversActivity.class);
		    		intent.putExtra("achievementId", challenges[position].dest_value);
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("owned")) {
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, OwnedActivity.class);
		    		intent.putExtra("userId", Server.getUser().id);
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("reinvite")) {
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, ReinvitesActivity.class);
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("calendar")) {
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, CalendarGameActivity.class);
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("recentsalutes")) {
					// Salutes and photos share RecentThumbnailsActivity; which list it shows is
					// chosen through Server.setRecentScreen before the start.
					Server.setRecentScreen("salutes");
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, RecentThumbnailsActivity.class);
		    		startActivity(intent);
				}
				else if (challenges[position].dest.equals("recentphotos")) {
					Server.setRecentScreen("photos");
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, RecentThumbnailsActivity.class);
		    		startActivity(intent);
				}
				else {
		    		// Any dest that matches no branch, including the "" set above for null, opens
		    		// MembersActivity on tab 0.
		    		Intent intent = new Intent(WeeklyChallengesActivity.this, MembersActivity.class);
		    		intent.putExtra("tab", 0);
		    		startActivity(intent);
		    		
				}
			}
		});
		
		// The fetch starts only after all listeners are set, so the grids are ready to react once
		// populateTabs fills them.
		getWeeklyChallenges();
	}
	
	public GridView weeklyChallengesGrid;
	public GridView weeklyChallengesRewardsGrid;
	
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	public void getWeeklyChallenges() {
		
		if (toast != null) {
			toast.cancel();
		}				
		// The dialog is shown on the UI thread and dismissed on the worker thread in every exit
		// path; an IllegalArgumentException from dismiss is ignored each time.
		progressDialog = ProgressDialog.show(this, "", "Fetching...");
		new Thread() {
			public void run() {
				try {
					// Blocks until the request finishes; on success the data is held by Server and
					// read below through its getters.
					Server.Requests.getWeeklyChallenges();
				} catch (Server.Requests.ErrorException e) {
					// A server-side error carries response html, which becomes the toast text.
					System.out.println(e.response.html);
					messageString = e.response.html;
					
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					
					try {
						 progressDialog.dismiss();
					}
					catch(final IllegalArgumentException e1) {
						
					}
					return;
				} catch (Exception e) {
					// Any other failure is reported to Firebase Crash and shown to the user as the
					// generic something_wrong string instead of the exception text.
					FirebaseCrash.report(e);
					Log.d("VIPException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);

					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					
					try {
						 progressDialog.dismiss();
					}
					catch(final IllegalArgumentException e1) {
						
					}
					return;
				}

				// Both arrays are assigned before the success message is posted, so populateTabs,
				// which runs after the message is handled, sees the new data.
				challenges = Server.getChallenges();
				challengeRewards = Server.getVIPChallengeRewards();

				Message msg = handler.obtainMessage(1, challengesFetched);
				handler.sendMessage(msg);
				try {
					progressDialog.dismiss();
				} catch (final IllegalArgumentException e) {
				}
			}
		}.start();
	}
	
	/**
	 * Created during construction of the activity on the main thread, so this Handler is bound to
	 * the main looper and handleMessage runs on the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message){
			String responseString = (String)message.obj;
			// The success marker fills the grids; an empty string is ignored; any other text is
			// shown as a short toast.
			if (responseString.equals(challengesFetched)) {
				populateTabs();
			}
			else if(responseString.length()>0) {
				showToast(responseString, Toast.LENGTH_SHORT);
			}
		}
	};
	
	private long mLastClickTime = 0;
	
	/**
	 * Empty text is ignored; a failure in show, for example when the window is gone, is swallowed
	 * so no dialog appears.
	 */
	public void showDialog(String responseString) {
		if (responseString.length()==0)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(WeeklyChallengesActivity.this, R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(responseString);

		builder.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});

		AlertDialog alert11 = builder.create();
		try {
			alert11.show();
		}
		catch(Exception e) {

		}
	}
	
	/**
	 * Inflates the custom toast layout, sets the message, and centres the toast; storing it in the
	 * toast field lets the next fetch cancel it while it is still on screen.
	 */
	public void showToast(String message, int duration) {
		if (message.length()==0)
			return;
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom,
		                               (ViewGroup) findViewById(R.id.toast_custom));
		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(message);
		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(duration);
		toast.show();		
	}
	
	/**
	 * Fills the header and both grids from the values Server holds after the last successful
	 * fetch; it must run on the UI thread, as handler does.
	 */
	public void populateTabs() {
		
		TextView title = (TextView) findViewById(R.id.featureTitle);
		// Builds a two-line HTML title: white heading, then the week range in yellow, e.g. start
		// "Mon" and end "Sun" give "Mon - Sun".
		String challengeCompletion = "<font color=white>Weekly Challenges</font><br><font color=yellow>"+ Server.getWeekStart() + " - " + Server.getWeekEnd() + "</font>";
		title.setText(Html.fromHtml(challengeCompletion));
		
		TextView challengePoints = (TextView) findViewById(R.id.challengePoints);
		TextView challengeAchievement = (TextView) findViewById(R.id.challengeAchievement);
		TextView challengeBlingName = (TextView) findViewById(R.id.challengeBlingName);
		
		challengePoints.setText(Server.getChallengePoints());
		challengeAchievement.setText(Server.getChallengeAchievement());
		challengeBlingName.setText(Server.getChallengeBlingName());
		
		TextView vipchallengePoints = (TextView) findViewById(R.id.vipchallengePoints);
		TextView vipchallengeAchievement = (TextView) findViewById(R.id.vipchallengeAchievement);
		TextView vipchallengeBlingName = (TextView) findViewById(R.id.vipchallengeBlingName);
		
		vipchallengePoints.setText(Server.getVIPChallengePoints());
		vipchallengeAchievement.setText(Server.getVIPChallengeAchievement());
		vipchallengeBlingName.setText(Server.getVIPChallengeBlingName());
		
		// A null image URL becomes ""; a relative path such as "/img/b.png" is prefixed with
		// Server.getBaseDomain(); anything starting with "http", including https, is used as
		// given.
		String imgUrl = Server.getChallengeBlingImage();
		if (imgUrl==null)
			imgUrl = "";
		else if (!imgUrl.startsWith("http"))
			imgUrl = Server.getBaseDomain() + imgUrl;
		Glide.with(this).load(imgUrl).into((ImageView)findViewById(R.id.challengeBlingImage));
		
		imgUrl = Server.getVIPChallengeBlingImage();
		if (imgUrl==null)
			imgUrl = "";
		else if (!imgUrl.startsWith("http"))
			imgUrl = Server.getBaseDomain() + imgUrl;
		Glide.with(this).load(imgUrl).into((ImageView)findViewById(R.id.vipchallengeBlingImage));
		
        // The adapter is created on the first fetch only; later fetches call refill on the
        // existing adapter, so the grid and its click listener stay the same.
        if (weeklyChallengesGrid.getAdapter() == null) {
    		WeeklyChallengesAdapter bFavoritesAdapter= new WeeklyChallengesAdapter(this, challenges);
            weeklyChallengesGrid.setAdapter(bFavoritesAdapter);
        }
        else {
        	((WeeklyChallengesAdapter)weeklyChallengesGrid.getAdapter()).refill(challenges);
        }
        
        // The rewards grid follows the same rule, with the rewards array from
        // Server.getVIPChallengeRewards().
        if (weeklyChallengesRewardsGrid.getAdapter() == null) {
    		WeeklyChallengesRewardsAdapter bFavoritesAdapter= new WeeklyChallengesRewardsAdapter(this, challengeRewards);
            weeklyChallengesRewardsGrid.setAdapter(bFavoritesAdapter);
        }
        else {
        	((WeeklyChallengesRewardsAdapter)weeklyChallengesRewardsGrid.getAdapter()).refill(challengeRewards);
        }
	}
	
	public int selectedTab;
	String selectedItemName;
	String selectedItemId;
	public String selectedVipColor;
	public String selectedVipBackground;
	public String selectedVipBadge;
	public String selectedVipBuzz;
	public String vipTitle, vipVerb;
	
	public View.OnClickListener listener = new View.OnClickListener()   {
		@Override
		public void onClick(View v) {
		}
	};
	
	public WeeklyChallengesAdapter vipColorsAdapter;
	
    /**
     * Inflates tabs_bg with no parent, so the root's XML layout params apply only once the view is
     * added; setTextSize(float) takes the size in sp, here 16.
     */
    private static View createTabTextView(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setTextSize((float) 16.0);
		tv.setText(text);
        return view;
    }
    
    public void adjustHeights() {
    	DisplayMetrics metrics = new DisplayMetrics(); 
    	getWindowManager().getDefaultDisplay().getMetrics(metrics); 
    }
    
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
	    super.onConfigurationChanged( newConfig );
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		Log.i("VIPSettingsActivity", "VIPSettingsActivity onBackPressed");
    	// When embedded, the first press reveals the actions panel and only a press while it is
    	// shown finishes the activity; run on its own, back finishes at once.
    	if (getParent() != null) {
        	if (MainActivity.viewActionsContentView.isActionsShown()) {
        		finish();
        	}
        	else {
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
		Log.i("VIPSettingsActivity", "VIPSettingsActivity onStart");
		super.onStart();		
	}
	
	@Override
	protected void onStop()
	{
		Log.i("VIPSettingsActivity", "VIPSettingsActivity onStop");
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
		// Any menu item returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP finishes the activities
		// above an existing MainActivity in the task.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true lets the menu inflated in onCreateOptionsMenu be shown each time it
		// opens.
		return true;
	}
}
