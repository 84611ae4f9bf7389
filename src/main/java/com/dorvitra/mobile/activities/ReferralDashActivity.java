/*
 * Shows a referral dashboard: a header of referral totals plus a two-tab list of referred friends
 * and pending invites, with buttons to share an invite link, open contacts through the parent
 * activity, re-invite friends and send reminders. Each network call runs on a plain worker thread
 * that calls Server.Requests, copies results from Server's static getters into this activity's
 * fields, and posts a status string to handler. The handler compares that string with the status
 * constants and then fills the views through populateTabs, updates a re-invited row, or shows the
 * text as a toast. Both tabs share one ListView, and its adapter is swapped when the tab changes.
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
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.PendingInvitesItem;
import com.dorvitra.mobile.siteObjects.ReferralDash;
import com.dorvitra.mobile.siteObjects.ReferredFriendsItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ReferralDashActivity extends Activity implements TabHost.OnTabChangeListener {
    /**
     * Holds the latest error text from a worker thread; onPrepareDialog shows it for dialog id 20.
     */
    private String messageString = "";
    String selectedItemId;

    /**
     * Last custom toast shown, kept so the fetch and request methods can cancel it before showing
     * a progress dialog.
     */
    Toast toast;
	/**
	 * Request code passed with the share chooser in shareApp.
	 */
	private static final int INVITE_FRIENDS = 1;
    private boolean isVip;
	/**
	 * Status strings posted to handler; handleMessage acts on referralFetched, userReinvited and
	 * reminderSent, and shows any other non-empty string as a toast.
	 */
	final String referralFetched = "Referral Fetched";
	final String likeBacksFetched = "Likebacks Fetched";
	final String abilityExercised = "Ability Exercised";
	final String extraAbilityPointsBought = "Ability Points Reset";
	final String userReinvited = "User Reinvited";
	final String reminderSent = "Reminder Sent";
	final String blingSent = "Bling Sent";
	private TabHost mTabHost;
    /**
     * Tab index read from the "tab" intent extra in onCreate, 0 when the extra is absent.
     */
    public int selectedTab;
	/**
	 * Each title is both the tag and the indicator text of its tab; index 0 lists referred friends
	 * and index 1 pending invites, matching the getCurrentTab checks.
	 */
	String[] tabs={"Referred Friends", "Pending Invites"};
	public GridView blingGrid;
    private ReferralDash referralDash;
    /**
     * Filled from Server after a successful fetch; reinviteUser indexes referredFriendsItems by
     * row position, so the fetch must have finished first.
     */
    private ReferredFriendsItem[] referredFriendsItems;
    private PendingInvitesItem[] pendingInvites;
    private AlertFilterItem[] filters;
    private ReferredFriendsItem[] filteredItems;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	
	public ListView listView;
    public PendingInvitesAdapter pendingInvitesAdapter;

	private Dialog mDialog;
    private ProgressDialog progressDialog;
    String selectedItemName;
    /**
     * Row of the last successful re-invite, set by the worker before it posts userReinvited so the
     * handler updates that row.
     */
    int selectedMemberPosition;
/**
 * Button of the row being re-invited; the handler hides it once Server confirms the re-invite.
 */
Button reinviteUserBtn;
public ReferralDashAdapter adapter; 
int memberRating;
ImageButton likeUserBtn;
ImageButton rateUserBtn;
final String userLiked = "User Liked"; 
final String userRated = "User Rated";
final String captchaValidated = "Captcha Validated";
final String noMore = "No more";
/**
 * Shared by the three click listeners in onCreate, so a tap on any of them blocks all three for
 * one second.
 */
private long mLastClickTime = 0;
private String selectedType = "";
private String inviteUrl;
private String inviteText;
private String invitePitch;
private String inviteAchievement;

	// No-op click listener
	public View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflate your layout
		super.onCreate(savedInstanceState);

		setContentView(R.layout.referraldash);

		// Gets the process-wide loader and initialises it with default settings.
		imageLoader = ImageLoader.getInstance();
		
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// Each load resets the view first and shows emptyimage while loading, for an empty URI and
		// on failure; images are cached in memory and on disc and decoded as RGB_565, two bytes
		// per pixel.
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

		selectedTab = this.getIntent().getIntExtra("tab", 0);

        isVip = false;
        
		// Control menu button
		ImageButton showMenuButton = (ImageButton)this.findViewById(R.id.showMenu);
        // With no parent the activity runs on its own, so the button shows a back arrow and
        // finishes; inside a parent it shows the reveal icon and toggles MainActivity's actions
        // panel.
        if(getParent() == null) {
        	showMenuButton.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        }
        else {
        	showMenuButton.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }

        showMenuButton.setOnTouchListener(new ButtonOnTouchHighlighter(showMenuButton));
		showMenuButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
		        // Debounce example: a tap at 5000 ms sets mLastClickTime to 5000; a tap at 5600 is
		        // dropped because 600 < 1000; a tap at 6100 goes through.
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
		        if(getParent() != null) {
		        		        
		        	if(MainActivity.viewActionsContentView.isActionsShown()) {
		        		MainActivity.viewActionsContentView.showContent();
		        	}
		        	else {
		        		MainActivity.viewActionsContentView.showActions();
		        	}
		        }
		        else {
		        	ReferralDashActivity.this.finish();
		        }
			}
		});

		Button sendInvites = (Button)this.findViewById(R.id.sendInvites);
		sendInvites.setOnTouchListener(new ButtonOnTouch(sendInvites));

		sendInvites.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
				// The parent must be a MainActivity; with no parent or another type the cast or
				// call throws, the exception is swallowed, and the tap does nothing.
				try {
					((MainActivity) ReferralDashActivity.this.getParent()).showContacts();
				}
		        catch(Exception ex) {
		        }
			}
		});

		Button referralLink = (Button)this.findViewById(R.id.referralLink);
		referralLink.setOnTouchListener(new ButtonOnTouch(referralLink));

		referralLink.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
				// Any exception from shareApp, for example when its Server values are not yet
				// loaded, becomes the generic something_wrong toast.
				try {
					shareApp();
				}
		        catch(Exception ex) {
		        	showToast(ReferralDashActivity.this.getString(R.string.something_wrong), Toast.LENGTH_SHORT);
		        }
			}
		});

		listView = (ListView)findViewById(android.R.id.list);
		
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		// setup() is required before tabs can be added to a TabHost found with findViewById
		// outside a TabActivity.
		mTabHost.setup();		
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		// Tabs are built only when the widget has none, so they are never added twice.
		if(mTabHost.getTabWidget().getTabCount() == 0) {
			createTabs();			
		}
		
		// The tab is set before the listener is registered, so onTabChanged does not fire for the
		// initial selection.
		mTabHost.setCurrentTab(selectedTab);
		mTabHost.setOnTabChangedListener(this);
		
		// Starts the first fetch; the views are filled once referralFetched reaches the handler.
		getReferralDash();
	}
	
	/**
	 * Binds a ReferralDashAdapter over whatever Server currently holds for referred friends, so
	 * the list has an adapter before the fetch ends, then adds one tab per title whose content
	 * factory returns the same ListView.
	 */
	public void createTabs() {
		listView = (ListView)findViewById(android.R.id.list);
	    adapter = new ReferralDashAdapter(this, Server.getReferredFriends());
        listView.setAdapter(adapter);

		mTabHost = (TabHost)findViewById(android.R.id.tabhost);

		for(int i=0;i<tabs.length;i++) { 
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabs[i]).setIndicator(tabs[i]).setContent(new TabHost.TabContentFactory() {
				public View createTabContent(String tag){ 
					return listView;
				}
			});
			mTabHost.addTab(tabSpec);
		}  

		int count = mTabHost.getTabWidget().getTabCount();
		
		for (int i = 0; i < count; i++) {
			View tabView = mTabHost.getTabWidget().getChildTabViewAt(i);

			if (tabView != null) {

				ViewGroup.LayoutParams tabTextLayoutParams = tabView.getLayoutParams();
		 
				// Shrinks each tab to 80% of its layout height; for example 100 px becomes 80, and
				// the cast truncates any fraction toward zero.
				tabTextLayoutParams.height = (int) (((double)tabTextLayoutParams.height) * 0.80);
		
				View child = tabView.findViewById(android.R.id.title);

				if (child instanceof TextView) {
					TextView tabTextView = (TextView) child;

					tabTextView.setGravity(Gravity.CENTER);
					// Titles may wrap onto several lines and are centred, bold and stretched to
					// the tab's full height.
					tabTextView.setSingleLine(false);
					tabTextView.setTypeface(null, Typeface.BOLD);

					child.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					child.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
			}
		}
	}

	
	/**
	 * Fetches the dashboard on a worker thread; all three exit paths post a status to handler and
	 * then dismiss the progress dialog.
	 */
	public void getReferralDash() {
		if(toast != null) {
        	toast.cancel();	
		}
		
		// dismiss throws IllegalArgumentException when the dialog's window is no longer attached,
		// which is why each dismiss below catches it.
		progressDialog = ProgressDialog.show(this, "", "Fetching...");

    	Thread t = new Thread() {

        	public void run() {
        		try {
					// On success Server holds the data read below; an ErrorException carries the
					// server's response html, which the handler shows as a toast.
					Server.Requests.getReferralDash();    		    	
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message message = handler.obtainMessage(1, messageString);
   	    			handler.sendMessage(message);					
			        try {
	    		    	progressDialog.dismiss();
			      	}
			      	catch(IllegalArgumentException e_) {
			      		
			      	} 
					return;
				}
        		catch(Exception ex) {

        			// CRASH REPORT
        			FirebaseCrash.report(ex);
    				// Any other failure is reported to Firebase Crash, and the user sees only the
    				// generic something_wrong string.
    				Log.d("BlingException", ex.toString());

					messageString = ex.toString();
	    			messageString =  ReferralDashActivity.this.getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
    				handler.sendMessage(message);
			        try {
	    		    	progressDialog.dismiss();
			      	}
			      	catch(IllegalArgumentException e_) {
			      		
			      	} 
			        return;
        		}
        		
        		// The fields are written before the message is sent, so populateTabs on the
        		// handler side sees the new data.
        		referredFriendsItems = Server.getReferredFriends();
        		pendingInvites = Server.getPendingInvites();
        		referralDash = Server.getReferralDash();
        		
    			Message message = handler.obtainMessage(1, referralFetched);
     			handler.sendMessage(message);
			
			    try {
	    		    progressDialog.dismiss();
			    }
			    catch(IllegalArgumentException e_) {
			      		
			    } 
        	}
        };

        t.start();				

	}
	
	/**
	 * Empty messages are ignored; otherwise a single OK button cancels the dialog, and any
	 * exception from show is swallowed.
	 */
	public void showDialog(String message) {
        if (message.length() == 0) {
        	return;
        }
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle("");
        builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		try {
			dialog.show();
		}
		catch(Exception ex) {
			
		}
	}

	/**
	 * Builds a centred toast from the toast_custom layout; empty text shows nothing, and the toast
	 * is stored so a later request can cancel it.
	 */
	public void showToast(String message, int duration) {
        if (message.length() == 0) {
        	return;
        }
		
		// TOAST
        LayoutInflater inflater = getLayoutInflater();
        View toastView = inflater.inflate(R.layout.toast_custom,(ViewGroup)findViewById(R.id.toast_custom));
        TextView texttoast = (TextView)toastView.findViewById(R.id.texttoast);
        texttoast.setText(message);
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastView);
        toast.setDuration(duration);
    	toast.show();
    	// END TOAST
	}

	// Handles status messages posted by the worker threads
    Handler handler = new Handler() {
        // Created with the no-argument constructor while the activity's fields are initialised, so
        // it is bound to the looper of the thread that builds the activity, and handleMessage runs
        // there rather than on the workers.
        @Override
        public void handleMessage(Message msg) {
        	String status = (String) msg.obj;
            // The constants are checked first; server error text travels the same channel, so only
            // text that matches none of them reaches the toast branch, and an empty string is
            // dropped.
            if(status.equals(referralFetched)) {
            	populateTabs();
            }
            else if(status.equals(userReinvited)) {            	
            	// The toast and button change happen only when Server reports the re-invite
            	// succeeded; clearing the cached row's reinvite flag keeps the data in line with
            	// the hidden button.
            	if(Server.isUserReinvited()) {
            		showToast(Server.getMessage().message_text, Toast.LENGTH_SHORT);
                	reinviteUserBtn.setVisibility(View.GONE);
                	referredFriendsItems[selectedMemberPosition].reinvite = false;
            	}            		
            }
            else if(status.equals(reminderSent)) {
            	showToast(Server.getMessage().message_text, Toast.LENGTH_SHORT);            	
            }
        	else if(status.length() > 0) {
            	showToast(status, Toast.LENGTH_SHORT);
        	}
        }
    };
   
	/**
	 * Needs referralDash and both item arrays from a successful fetch. Paired counts are shown as
	 * "done/total"; for example invites_accepted 3 with a total of 10 shows "3/10".
	 */
	public void populateTabs() {
		TextView title = (TextView)this.findViewById(R.id.title);
		title.setText(referralDash.title);
		
		TextView text = (TextView)this.findViewById(R.id.text);
		text.setText(referralDash.text);
		
		Button referralLink = (Button)this.findViewById(R.id.referralLink);
		referralLink.setText("Referral Link - " + referralDash.invite_url);

		TextView pointsEarned = (TextView)this.findViewById(R.id.pointsEarned);
		pointsEarned.setText(referralDash.points_earned);
		
		TextView fubucksEarned = (TextView)this.findViewById(R.id.fubucksEarned);
		fubucksEarned.setText(referralDash.fubucks_earned);

		TextView gameroomEarned = (TextView)this.findViewById(R.id.gameroomEarned);
		gameroomEarned.setText(referralDash.game_room_tokens);
		
		TextView promotersLeaderboard = (TextView)this.findViewById(R.id.promotersLeaderboard);
		promotersLeaderboard.setText(referralDash.promoters_leaderboard);

		TextView invites_accepted = (TextView)this.findViewById(R.id.invites_accepted);
		invites_accepted.setText(referralDash.invites_accepted + "/" + referralDash.invites_accepted_total);

		TextView referral_achv = (TextView)this.findViewById(R.id.referral_achv);
		referral_achv.setText(referralDash.achv_completed + "/" + referralDash.achv_completed_total);

		TextView achv_points = (TextView)this.findViewById(R.id.achv_points);
		achv_points.setText(referralDash.achv_points + "/" + referralDash.achv_points_total);
		
        // On tab 0 the adapter made in createTabs is refilled with the fetched friends; on tab 1 a
        // PendingInvitesAdapter is made unless the list already has one, and it is refilled on
        // later calls.
        if(mTabHost.getCurrentTab() == 0) {
	        if(listView.getAdapter() == null) {
               	adapter = new ReferralDashAdapter(this, referredFriendsItems);
               	listView.setAdapter(adapter);
	        }
	        else {
	        	((ReferralDashAdapter) listView.getAdapter()).refill(referredFriendsItems);
	        }
		}
		else {
			if(!(listView.getAdapter() instanceof PendingInvitesAdapter)) {
                pendingInvitesAdapter = new PendingInvitesAdapter(ReferralDashActivity.this, pendingInvites);
           		listView.setAdapter(pendingInvitesAdapter);
            }
            else {
            	((PendingInvitesAdapter) listView.getAdapter()).refill(pendingInvites);
            }
		}
	}
	
	public void updateAbilityPoints() {
	}

	
		
	@Override
	public void onTabChanged(String tabId) {
		// Clearing the adapter first means the null checks below take the create branch, so each
		// tab switch binds a new adapter over the arrays from the last fetch.
		listView.setAdapter(null);

        if(mTabHost.getCurrentTab() == 0) {
	        if(listView.getAdapter() == null) {
               	adapter = new ReferralDashAdapter(this, referredFriendsItems);
               	listView.setAdapter(adapter);
	        }
	        else {
	        	((ReferralDashAdapter) listView.getAdapter()).refill(referredFriendsItems);
	        }
		}
		else {
			if(listView.getAdapter() == null) {
                pendingInvitesAdapter = new PendingInvitesAdapter(ReferralDashActivity.this, pendingInvites);
           		listView.setAdapter(pendingInvitesAdapter);
            }
            else {
            	((PendingInvitesAdapter) listView.getAdapter()).refill(pendingInvites);
            }
		}
	}

	
	/**
	 * imagePosition indexes referredFriendsItems. The progress dialog is skipped while the
	 * activity is finishing, so the worker checks it for null and isShowing before each dismiss.
	 */
	public void reinviteUser(final int imagePosition, Button reinviteBtn) {
        if (!isFinishing()) {

    		if(toast != null) {
            	toast.cancel();	
    		}
    		
    		progressDialog = ProgressDialog.show(this, "", "Inviting...");
    		progressDialog.setCancelable(true);    		
    	}

    	// Kept in a field because the handler, not this method, hides the button after Server
    	// confirms.
    	reinviteUserBtn = reinviteBtn;
    	
    	Thread t = new Thread() {

        	public void run() {

        		Log.i("Button Tag", "Before Rating " + imagePosition);
        	
        		try {
					// Sends the user_id of the chosen row; an ErrorException's html or the generic
					// string goes to the handler as a toast.
					Server.Requests.reinviteUser(referredFriendsItems[imagePosition].user_id);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message message = handler.obtainMessage(1, messageString);
   	    			handler.sendMessage(message);					
				    if (progressDialog != null && progressDialog.isShowing()) {
		           		try {
				        		progressDialog.dismiss();
				      	}
				      	catch(IllegalArgumentException e_) {
				      		
				      	} 
				    }
					return;
				}
        		catch(Exception ex) {
        			// CRASH REPORT
        			FirebaseCrash.report(ex);
    				Log.d("MembersException", ex.toString());

					messageString = ex.toString();
	    			messageString = ReferralDashActivity.this.getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
    				handler.sendMessage(message);
    			    if (progressDialog != null && progressDialog.isShowing()) {
		           		try {
				        		progressDialog.dismiss();
				      	}
				      	catch(IllegalArgumentException e_) {
				      		
				      	} 
				    }
    		        return;
        		}

        		// Set only on success and before the message is posted, so the handler updates the
        		// row for this request.
        		selectedMemberPosition = imagePosition;
        		
    			Message message = handler.obtainMessage(1, userReinvited);
     			handler.sendMessage(message);
        			
			    if (progressDialog != null && progressDialog.isShowing()) {
	           		try {
			        		progressDialog.dismiss();
			      	}
			      	catch(IllegalArgumentException e_) {
			      		
			      	} 
			    }
		
        	}

        };

        t.start();				

	}

	/**
	 * Same flow as reinviteUser but keyed by a user id; on success the handler shows Server's
	 * message text as a toast.
	 */
	public void sendReminder(final String userId) {
        if (!isFinishing()) {

    		if(toast != null) {
            	toast.cancel();	
    		}
    		
    		progressDialog = ProgressDialog.show(this, "", "Sending...");
    		progressDialog.setCancelable(true);    		
    	}

    	Thread t = new Thread() {

        	public void run() {
        	
        		try {
					// ErrorException's html or the generic something_wrong string reaches the
					// handler and is shown as a toast; the progress dialog is closed on every
					// path.
					Server.Requests.sendReminder(userId);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message message = handler.obtainMessage(1, messageString);
   	    			handler.sendMessage(message);					
				    if (progressDialog != null && progressDialog.isShowing()) {
		           		try {
				        		progressDialog.dismiss();
				      	}
				      	catch(IllegalArgumentException e_) {
				      		
				      	} 
				    }
					return;
				}
        		catch(Exception ex) {
        			// CRASH REPORT
        			FirebaseCrash.report(ex);
    				Log.d("MembersException", ex.toString());

					messageString = ex.toString();
	    			messageString = ReferralDashActivity.this.getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
    				handler.sendMessage(message);
    			    if (progressDialog != null && progressDialog.isShowing()) {
		           		try {
				        		progressDialog.dismiss();
				      	}
				      	catch(IllegalArgumentException e_) {
				      		
				      	} 
				    }
    		        return;
        		}

    			Message message = handler.obtainMessage(1, reminderSent);
     			handler.sendMessage(message);
        			
			    if (progressDialog != null && progressDialog.isShowing()) {
	           		try {
			        		progressDialog.dismiss();
			      	}
			      	catch(IllegalArgumentException e_) {
			      		
			      	} 
			    }
		
        	}

        };

        t.start();				

	}

	public void validateCaptcha() {
    }

	public void validateCaptcha(String code) {
	}

	public void showAppCaptcha() {
	}

	/**
	 * Each invite field falls back to a built-in string when Server's value is empty; the link
	 * goes in EXTRA_TEXT, the invite text in both title and subject, and the pitch titles the
	 * chooser.
	 */
	public void shareApp() {
		inviteUrl = Server.getReferralDash().invite_url;
		if(inviteUrl.equals("")) {
			inviteUrl = "https://app.example/mobile/invite.php?user_id=" + Server.getUser().id;
		}
		inviteText = Server.inviteMsg;
		if(inviteText.equals("")) {
		       inviteText = "Come join me on fubar, the first online bar!";
		}
		invitePitch = Server.invitePitch;
		if(invitePitch.equals("")) {
			invitePitch = "Invite friends - Earn 1 billion fuBucks for every friend who joins fubar!";
		}
		inviteAchievement = Server.inviteAchievement;
		if(inviteAchievement.equals("")) {
			inviteAchievement = "Friend Inviter & HomeGrown";
		}

		// PROMPT SHARE
	    Intent shareIntent = new Intent();              
	    shareIntent.setAction(Intent.ACTION_SEND);
	    shareIntent.putExtra(Intent.EXTRA_TEXT, inviteUrl);
	    shareIntent.putExtra(Intent.EXTRA_TITLE, inviteText);
	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, inviteText);
	    shareIntent.setType("text/plain");
	    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Results come back to onActivityResult under INVITE_FRIENDS.
		this.startActivityForResult(Intent.createChooser(shareIntent, invitePitch), INVITE_FRIENDS);

	}

	/**
	 * Inflates tabs_bg with no parent and sets its tabsText to the given text at 16 sp, the
	 * default unit of setTextSize.
	 */
	private static View createTabTextView(final Context context, final String text) {
        final View v = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        final TextView tv = (TextView) v.findViewById(R.id.tabsText);
        tv.setTextSize(16.0f);
        tv.setText(text);
        return v;
    }
	
	
	public void adjustHeights() {
		DisplayMetrics metrics = new DisplayMetrics();
		ReferralDashActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}
    

    
	@Override
	public void onDestroy() {
		// Detaches the adapter before the activity is destroyed, so the list no longer holds the
		// cached arrays.
		if(listView != null)
			listView.setAdapter(null);
		super.onDestroy();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   }
	
	/**
	 * For id 10 the message names selectedItemName and the text of the recipientName view; id 20
	 * shows messageString; any other id clears mDialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 10:
			((AlertDialog) dialog).setMessage("Would you like to buy " + selectedItemName + " bling for " + ((TextView)findViewById(R.id.recipientName)).getText() + " ?");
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

		// Inside a parent, back finishes the activity when the actions panel is already shown and
		// otherwise opens the panel; on its own it just finishes.
		if(getParent() != null) {
	        
	    	if(MainActivity.viewActionsContentView.isActionsShown()) {
	    		this.finish();
	    	}
	    	else {
	    		MainActivity.viewActionsContentView.showActions();
	    	}
        }
		else {
			this.finish();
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
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item reopens MainActivity with CLEAR_TOP, which closes the activities above an
        // existing MainActivity in the task instead of stacking a new one.
        Intent subActivityIntent2 = new Intent(getApplicationContext(), com.dorvitra.mobile.activities.MainActivity.class);
        subActivityIntent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(subActivityIntent2);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        
        // Returning true lets the menu be shown each time it opens.
        return true;
    }
    
    public void showEasterEgg() {
    }


}
