/*
 * Shows a member's ability log in three tabs that share one list, and sends ability, like, rate
 * and point-reset requests to the server. Each request opens a progress dialog, runs on a new
 * background thread, and posts one string to the main-thread handler. On success that string is a
 * fixed constant; on failure it is the server's error text or a generic message. The handler
 * matches the string to decide whether to refill the list, refresh the ability-points label, swap
 * a button image or show the text as a toast. abilitiesLogItems is shared state: fetches replace
 * it, tab changes clear it, and the list, dialogs and requests index into it by row position.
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AbilitiesLogItem;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.dorvitra.mobile.utils.Server.Requests.ErrorException;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Registered as the TabHost's listener in onCreate, so every tab switch after the first selection
 * arrives in onTabChanged.
 */
public class AbilitiesLogActivity extends Activity implements OnTabChangeListener {

	/**
	 * Each request replaces this before its thread starts, and the thread dismisses whichever
	 * dialog the field holds when it finishes.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Background threads write the latest error text here, and dialog id 20 in onPrepareDialog
	 * reads it.
	 */
	private String messageString = "";
	private TabHost mTabHost;
	/**
	 * Rows of the current tab, indexed by list position; null between a tab change and the end of
	 * the next successful fetch.
	 */
	private AbilitiesLogItem[] abilitiesLogItems;
	
	public AbilitiesLogAdapter adapter;
	public ListView listView;

	/**
	 * Posted as message objects on success; the handler picks its branch by comparing the posted
	 * string with these values using equals.
	 */
	final String abilitiesFetched = "Abilities Fetched";
	final String likeBacksFetched = "Likebacks Fetched";
	final String abilityExercised = "Ability Exercised";
	final String extraAbilityPointsBought = "Ability Points Reset";
	final String blingSent = "Bling Sent";
	
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	int memberRating;
	/**
	 * Parallel arrays indexed by tab position: the tab label, the id sent to the server, and the
	 * word in the progress text. For example, tab 1 sends "1" and shows "Fetching Abilities
	 * Exercised...".
	 */
	String[] tabs = new String[] { "My Abilities", "Abilities\nExercised", "Abilities\nReceived" };
	String[] tabIds = new String[] { "0", "1", "2" };
	String[] fetchMessage = new String[] { "My Abilities", "Abilities Exercised", "Abilities Received" };

	private Dialog mDialog;
	public GridView blingGrid;
	String selectedItemId;
	String selectedItemName;
	public int selectedTab;
	private AlertFilterItem[] filters;
	private boolean isVip;
	int selectedMemberPosition;
	
	Toast toast;
	
	final String userLiked = "User Liked";
	final String userRated = "User Rated";
	final String captchaValidated = "Captcha Validated";
		
	final String noMore = "No more";
	/**
	 * likeUser and rateUser set these before their threads start, so the handler can swap the
	 * pressed button's image once the reply arrives.
	 */
	ImageButton likeUserBtn;
	ImageButton rateUserBtn;
	
    /**
     * Both button listeners share this, so a press on either button within 1000 ms of the last
     * accepted press on either one is ignored.
     */
    private long mLastClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abilitieslog);

		// The loader is a process-wide singleton; init is given a default configuration built from
		// this activity.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// Rows show the empty image while loading, for a missing URI and on failure; RGB_565
		// stores two bytes per pixel.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.showStubImage(R.drawable.emptyimage)
		.showImageForEmptyUri(R.drawable.emptyimage)
		.showImageOnFail(R.drawable.emptyimage)
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();

		// The tab to open first comes from the launching intent, or 0 (My Abilities) when the
		// extra is absent.
		selectedTab = getIntent().getIntExtra("tab", 0);
		isVip = false;
		((TextView) findViewById(R.id.featureTitle)).setText("My Abilities");
		((TextView) findViewById(R.id.abilityPointsLbl)).setText("Ability Points : " + Server.getUser().ability_points +" AP");
        ImageButton backBtn = (ImageButton) findViewById(R.id.showMenu);
        // With no parent the activity runs on its own and the button closes it; with a parent the
        // button toggles the side menu instead.
        if ( getParent() == null ) {
            backBtn.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        } else {
            backBtn.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }
        backBtn.setOnTouchListener(new ButtonOnTouchHighlighter(backBtn));
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        // Example: a press at 5000 ms after one accepted at 4500 ms returns here; a press
		        // at 5600 ms goes on and becomes the new reference time.
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
		        Context context = AbilitiesLogActivity.this.getParent();
        		if (context != null) {
        			if (MainActivity.viewActionsContentView.isActionsShown()) {
        				MainActivity.viewActionsContentView.showContent();
        			} else {
        				MainActivity.viewActionsContentView.showActions();
        			}
        		} else {
        			finish();
        		}
			}
		});
		Button resetAbilityPoints = (Button) findViewById(R.id.resetAbilityPoints);
		resetAbilityPoints.setOnTouchListener(new ButtonOnTouch(resetAbilityPoints));
		resetAbilityPoints.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
		        buyAbilityPointsCheck();
			}
		});

		listView = (ListView) findViewById(android.R.id.list);
		
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		// Tabs are built only while the host has none, so running setup again on the same host
		// doesn't add another three.
		if (mTabHost.getTabWidget().getTabCount() == 0) {
			createTabs();
		}
		
		// The start tab is selected before the listener is attached, so onTabChanged doesn't fire
		// here and the explicit getAbilities call below makes the single first fetch.
		mTabHost.setCurrentTab(selectedTab);
		mTabHost.setOnTabChangedListener(this);
		
		getAbilities();
		
    }
    
	public void updateAbilityPoints() {
		((TextView) findViewById(R.id.abilityPointsLbl)).setText("Ability Points : " + Server.getUser().ability_points +" AP");
	}
    
	/**
	 * Every tab's content factory returns the same listView, so switching tabs only changes which
	 * data the shared list is refilled with.
	 */
	public void createTabs() {
		listView = (ListView) findViewById(android.R.id.list);
		// The first adapter holds whatever log Server already has; the fetch that follows replaces
		// it through populateTabs.
		adapter = new AbilitiesLogAdapter(this, Server.getAbilitiesLog());
		listView.setAdapter(adapter);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		for (int i = 0; i < tabs.length; i++) {	
			TabSpec tab = mTabHost.newTabSpec(tabs[i]).setIndicator(tabs[i])
			.setContent(new TabHost.TabContentFactory() {
				public View createTabContent(String tag) {
					return listView;
				}
			});
			mTabHost.addTab(tab);
		}
		
		final int mTabCount = mTabHost.getTabWidget().getTabCount();
		for (int i = 0; i < mTabCount; i++) {
			final View tabView = mTabHost.getTabWidget().getChildTabViewAt(i);
			if (tabView != null) {
				ViewGroup.LayoutParams params = tabView.getLayoutParams();
				// Each tab indicator's layout height is scaled by 0.8 and truncated, so a height
				// of 100 becomes 80.
				params.height = (int) (params.height * 0.8);
				final View view = tabView.findViewById(android.R.id.title);
				if (view != null && view instanceof TextView) {
					TextView tv = (TextView) view;
					tv.setGravity(Gravity.CENTER);
					// Multi-line titles let labels that contain a newline, such as
					// "Abilities\nExercised", show on two lines.
					tv.setSingleLine(false);
					tv.setTypeface(null, Typeface.BOLD);
					view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
			}
		}
	}


	/**
	 * Fetches the log for the current tab on a new thread; the result reaches the handler as
	 * abilitiesFetched and populateTabs shows it.
	 */
	public void getAbilities() {
		// Hides a toast left from an earlier request before the new progress dialog opens.
		if ( toast != null )
			toast.cancel();		
		progressDialog = ProgressDialog.show(this, "", "Fetching " + fetchMessage[mTabHost.getCurrentTab()] + "...");		
		new Thread() {
			public void run() {
				try {
					// Server keeps the fetched log itself; it is read back with getAbilitiesLog
					// below only when this call returns without throwing.
					Server.Requests.getAbilitiesLogData(tabIds[mTabHost.getCurrentTab()]);
				} catch (ErrorException e) {
					System.out.println(e.response.html);
					// An ErrorException carries the server's reply text; it matches no success
					// constant, so the handler shows it as a toast.
					messageString = e.response.html;					
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);	
					try {
						progressDialog.dismiss();
					} catch ( IllegalArgumentException e1 ) { } 
					return;
				} catch (Exception e) {
					//Exception to firebase
					FirebaseCrash.report(e);
					Log.d("BlingException", e.toString() );					
					messageString = e.toString();					
					// The exception text is overwritten, so the user sees only the generic string
					// resource while the details go to the crash report and the debug log.
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					try {
						progressDialog.dismiss();
					} catch ( IllegalArgumentException e1 ) { } 
					return;
				}
				abilitiesLogItems = Server.getAbilitiesLog();
				Message response = handler.obtainMessage(1, abilitiesFetched);
				handler.sendMessage(response);	
				try {
					progressDialog.dismiss();
				} catch ( IllegalArgumentException e ) { } 
			}
		}.start();
	}

	/*
	 * Display a dialog with only an OK button
	 */
	public void showDialog(String message) {
		// An empty message shows nothing; a non-empty one gets a single OK button that closes the
		// dialog.
		if ( message.length() == 0 )
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(AbilitiesLogActivity.this, R.style.MyAlertDialogStyle);
		builder.setTitle("");
        builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		// Any exception thrown by show is ignored, so a dialog that can't be displayed is simply
		// dropped.
		try {
			alert.show();
		} catch (Exception e) {
		}
	}

	public void showToast(String message, int length) {
		if ( message.length() == 0 )
			return;
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom,
				(ViewGroup) findViewById(R.id.toast_custom));

		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(message);

		// Kept in the field so the next request can cancel it before opening its progress dialog.
		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(length);
		toast.show();
	}


	/*
	 * Thread updates via this handler
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message homeMessage) {
			// The handler is created while the activity is constructed on the main thread, so this
			// method runs there and every view change from a request happens here. Each message's
			// obj is a String. A success constant selects its own branch, and any other non-empty
			// text is shown as a reply or error.
			String text = (String) homeMessage.obj;
			if (text.equals(abilitiesFetched)) {
				populateTabs();
			} else if (text.equals(userLiked) ) {
				// When the server asks for a captcha, the captcha is shown instead of the points
				// toast and the button image stays unchanged.
				if ( Server.showCaptcha() )
					showAppCaptcha();
				else {
					// Example: with 5 photo rating points this toast reads "+5 Points awarded!".
					showToast("+"+Server.getPhotoRatingPoints()+" Points awarded!", Toast.LENGTH_SHORT);
					likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
				}
			} else if (text.equals(abilityExercised) ) {
				// Exercising an ability and resetting points both change the user's ability
				// points, so the label is re-read from Server before the server message is shown.
				updateAbilityPoints();
				showToast(Server.getMessage().message_text, Toast.LENGTH_LONG);
			} else if (text.equals(extraAbilityPointsBought) ) {
				updateAbilityPoints();
				showToast(Server.getMessage().message_text, Toast.LENGTH_LONG);
			} else if (text.equals(userRated) ) {
				if ( Server.showCaptcha() )
					showAppCaptcha();
				else {
					showToast(Server.getMessage().message_text, Toast.LENGTH_SHORT);
					rateUserBtn.setImageDrawable(getResources().getDrawable( R.drawable.online_now_btn_rated));
				}
			} else if (text .equals(captchaValidated) ) {
				// After a validated captcha the input row is hidden, the result texts are shown,
				// and the whole overlay is hidden 1500 ms later on the main thread.
				if (Server.showCaptcha() )
					showAppCaptcha();
				else {
					((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.captchaResult)).setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							((FrameLayout)findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
						}}, 1500L);
				}
			} else if (text.length() > 0) {
				// indexOf must be 0 or more, so a reply that begins with the phrase also
				// switches the button image. This and the check below skip likeUserBtn and
				// rateUserBtn while they are still null, before likeUser or rateUser has run.
				if ( text.indexOf("liked") >= 0 && likeUserBtn != null ) {
					likeUserBtn.setImageDrawable(getResources().getDrawable( R.drawable.online_now_btn_liked));
				}
				if ( text.indexOf("already done that") >= 0 && rateUserBtn != null ) {
					rateUserBtn.setImageDrawable(getResources().getDrawable( R.drawable.online_now_btn_rated));
				}
				showToast(text, Toast.LENGTH_SHORT);
			}
		}
	};

	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	public void validateCaptcha(String string) {
	}

	public void showAppCaptcha() {
	}

	public void validateCaptcha() {
	}

	public void showEasterEgg() {
	}

	/**
	 * A new adapter is made only when the list has none, as after onTabChanged clears it;
	 * otherwise the current adapter is refilled in place.
	 */
	public void populateTabs() {
		if ( listView.getAdapter() == null ) {
			adapter = new AbilitiesLogAdapter(this, abilitiesLogItems);
			listView.setAdapter(adapter);
		} 
		else {
			((AbilitiesLogAdapter) listView.getAdapter()).refill(abilitiesLogItems);
		} 
		// A null array shows no toast; an empty one reports no abilities on tab 0 and no members
		// on the other two tabs.
		if ( abilitiesLogItems != null && abilitiesLogItems.length == 0 ) {
			if ( mTabHost.getCurrentTab() == 0 )
				showToast("No Abilities found!", Toast.LENGTH_SHORT);
			else
				showToast("No Members found!", Toast.LENGTH_SHORT);				
		}
		updateAbilityPoints();
	}

	@Override
	public void onTabChanged(String tabId) {
		// The old tab's rows are removed at once, and populateTabs then builds a fresh adapter for
		// the new tab's data.
		abilitiesLogItems = null;
		listView.setAdapter(null);
		getAbilities();
	}
	
	/**
	 * Asks the user to confirm, showing the ability's name and cost; abilityIndex must be a valid
	 * position in abilitiesLogItems.
	 */
	public void exerciseAbility(final int abilityIndex) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(AbilitiesLogActivity.this, R.style.MyAlertDialogStyle);
		builder.setTitle(abilitiesLogItems[abilityIndex].name).setCancelable(true);;
		builder.setMessage("Cost: "+abilitiesLogItems[abilityIndex].cost).setCancelable(true);;
		builder.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The reveal_crushes ability opens MyCrushesActivity instead of sending a request.
				if ( abilitiesLogItems[abilityIndex].id.equals("reveal_crushes") ) {
					Intent intent = new Intent(AbilitiesLogActivity.this, MyCrushesActivity.class);
					startActivity(intent);
				} else {
					sendAbility("", abilityIndex);
				}
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				return;
			}
		});

		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Sends the ability at abilityIndex for the current user; the request passes the item's id
	 * with empty strings for the other two arguments.
	 */
	public void sendAbility(final String cardId, final int abilityIndex) {
		// While the activity is finishing no progress dialog opens but the request still runs; the
		// null and isShowing checks below cover that case.
		if (!isFinishing()){
			if ( toast != null )
				toast.cancel();			
			progressDialog = ProgressDialog.show(this, "", "Exercising Ability...");
			progressDialog.setCancelable(true);
		}				
		new Thread() {
			public void run() {
				try {
					Server.Requests.abilities(Server.getUser().id, "", abilitiesLogItems[abilityIndex].id, "");
				} catch (ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;					
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);	
					if (progressDialog != null && progressDialog.isShowing() ) {
						try {
							progressDialog.dismiss();
						} catch ( IllegalArgumentException e1) { } 
					}
					return;	
				} catch (Exception e) {
					//Exception to firebase
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString() );					
					messageString = e.toString();					
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);	
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch ( IllegalArgumentException e1) { } 
					}
					return;
				}
				// On success the handler refreshes the points label and shows Server's latest
				// message text.
				Message message = handler.obtainMessage(1, abilityExercised);
				handler.sendMessage(message);
				if (progressDialog != null && progressDialog.isShowing() ) {
					try {
						progressDialog.dismiss();
					} catch ( IllegalArgumentException e) { } 
				}
			}
		}.start();
	}

	/**
	 * Builds the reset confirmation from the user's fields; choosing Yes runs
	 * buyExtraAbilityPoints.
	 */
	public void buyAbilityPointsCheck() { 
		AlertDialog.Builder builder = new AlertDialog.Builder(AbilitiesLogActivity.this, R.style.MyAlertDialogStyle);
		int reset_ability_cost = 0;
		// Credits are parsed first. A credits value that fails to parse skips the cost parse, so
		// the dialog shows a cost of 0, the same as when the cost itself fails to parse.
		try {
	        int coins = Integer.parseInt(Server.getUser().credits);
	        reset_ability_cost = Integer.parseInt(Server.getUser().abilitiesresetcost);
		} catch ( Exception e ) {
			reset_ability_cost = 0;
		}
        
		// Example: with abilitieslimit "20" and a parsed cost of 50, the dialog reads "Reset
		// Ability Points to 20 AP?" and "Cost: 50 Coins".
		builder.setTitle("Reset Ability Points to "+Server.getUser().abilitieslimit+" AP?");
        builder.setMessage("Cost: "+reset_ability_cost +" Coins").setCancelable(true);
        
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						buyExtraAbilityPoints();
					}
				});

		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						return;
					}
				});

		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Follows the same progress-dialog and thread pattern as sendAbility; on success it posts
	 * extraAbilityPointsBought.
	 */
	public void buyExtraAbilityPoints() {
		if (!isFinishing()){	
			if ( toast != null )
				toast.cancel();					
			progressDialog = ProgressDialog.show(this, "", "Resetting Ability Points...");
			progressDialog.setCancelable(true);
		}
		new Thread() {
			public void run() {
				try {
					Server.Requests.buyExtraAbilityPoints();
				} catch (ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;					
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					if (progressDialog != null && progressDialog.isShowing() ) {
						try {
							progressDialog.dismiss();
						} catch ( IllegalArgumentException e1) { } 
					}
					return;
				} catch (Exception e) {
					//Exception to firebase
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString() );					
					messageString = e.toString();					
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);	
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch ( IllegalArgumentException e1) { } 
					}
					return;
				}
				Message message = handler.obtainMessage(1, extraAbilityPointsBought);
				handler.sendMessage(message);
				if (progressDialog != null && progressDialog.isShowing() ) {
					try {
						progressDialog.dismiss();
					} catch ( IllegalArgumentException e ) {} 
				}
			}
		}.start();
	}
	
	public void likeUser(final int imagePosition, final ImageButton btn) {
		if (!isFinishing()){
			if ( toast != null )
				toast.cancel();		
			progressDialog = ProgressDialog.show(this, "", "Liking...");			
			progressDialog.setCancelable(true);
		}
		// Stored before the thread starts, so both the success branch and the "liked" text check
		// in the handler can reach the pressed button.
		likeUserBtn = btn;
		new Thread() {
			public void run() {
				Log.i("Button Tag", "Before Rating " + imagePosition );
				try {
					// The row's user_id is read on the background thread, so abilitiesLogItems
					// must still hold this row when the thread runs.
					Server.Requests.likeUser(abilitiesLogItems[imagePosition].user_id);
				} catch (ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;					
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					if (progressDialog != null && progressDialog.isShowing() ) {
						try {
							progressDialog.dismiss();
						} catch ( IllegalArgumentException e1) { } 
					}
					return;
				} catch (Exception e) {
					//Exception to firebase
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString() );					
					messageString = e.toString();					
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);	
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch ( IllegalArgumentException e1) { } 
					}
					return;
				}
				// Recorded only after a successful like.
				selectedMemberPosition = imagePosition;
				Message message = handler.obtainMessage(1, userLiked);
				handler.sendMessage(message);
				if (progressDialog != null && progressDialog.isShowing() ) {
					try {
						progressDialog.dismiss();
					} catch ( IllegalArgumentException e) { } 
				}
			}
		}.start();
	}
	
	/**
	 * Rates the row's user with 10, or with 11 when the current user's elevens total is above
	 * zero.
	 */
	public void rateUser(final int imagePosition, final ImageButton btn) {
		if ( toast != null )
			toast.cancel();
		
		int rating = 10;
        // Any exception while reading the elevens total, such as a null result, leaves the rating
        // at 10.
        try {
			if ( Server.getUser().elevens().total > 0 )
	        	rating = 11;
        } catch ( Exception e ) { }
        rateUserBtn = btn;
		progressDialog = ProgressDialog.show(this, "", "Rating " + rating + "...");	
		// A final copy lets the thread read the chosen rating; e.g. a total of 3 gives rating2 =
		// 11 and the request sends the string "11".
		final int rating2 = rating;
		
		new Thread() {
			public void run() {
				AbilitiesLogItem item = abilitiesLogItems[imagePosition];
				Log.i("Button Tag", "Before Rating " + imagePosition + " " + rating2 + " " + item.user_id);
				try {
					Server.Requests.rateUser(item.user_id, "" + rating2);
				} catch (ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;					
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					if (progressDialog != null && progressDialog.isShowing() ) {
						try {
							progressDialog.dismiss();
						} catch ( IllegalArgumentException e1) { } 
					}
					return;	
				} catch (Exception e) {
					//Exception to firebase
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString() );					
					messageString = e.toString();					
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);	
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch ( IllegalArgumentException e1) { } 
					}
					return;
				}
				// Set only when the rating request returns without throwing.
				memberRating = rating2;
				selectedMemberPosition = imagePosition;
				Message message = handler.obtainMessage(1, userRated);
				handler.sendMessage(message);
				if (progressDialog != null && progressDialog.isShowing() ) {
					try {
						progressDialog.dismiss();
					} catch ( IllegalArgumentException e ) {} 
				}
			}
		}.start();
	}
	
	/*
	 * To set tabs with custom UI elements
	 */
	private static View createTabTextView(Context context, String tabText) {

		// Inflates tabs_bg with no parent and sets its label text at size 16 in scaled pixels.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView textView = (TextView) view.findViewById(R.id.tabsText);
		textView.setTextSize(16);
		textView.setText(tabText);
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration m) {
		super.onConfigurationChanged(m);
	}

	public void adjustHeights() {
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	@Override
	protected void onResume()  {
		// Re-reads the points so the label matches the user's current ability points each time the
		// activity returns to the foreground.
		super.onResume();
		((TextView) findViewById(R.id.abilityPointsLbl)).setText("Ability Points : " + Server.getUser().ability_points +" AP");
	}
	
	@Override
	public void onDestroy( ) {
		// Detaching the adapter on destroy lets the list drop its reference to the adapter and its
		// rows.
		if ( listView != null )
			listView.setAdapter(null);
		super.onDestroy();
	}
	
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
       // Applies only to dialogs shown by id: 10 asks to confirm buying the selected bling for the
       // name in recipientName, 20 shows the last messageString, and any other id clears mDialog.
       switch (id) {
          case 10:
             AlertDialog alertDialog = (AlertDialog) dialog;
             alertDialog.setMessage("Would you like to buy "+selectedItemName+" bling for "+( (TextView) findViewById(R.id.recipientName)).getText() +" ?");
             break;
          case 20:
        	  ((AlertDialog) dialog).setMessage(messageString);
        	  break; 
          default:
             mDialog = null;
             break;
        }
     }


	@Override
	public void onBackPressed() {
		Log.i("MyAlertsActivity","MyAlertsActivity onBackPressed");
		// Unlike the back button's toggle: when hosted, Back closes the activity if the side menu
		// is showing and opens the menu otherwise; when standalone it just finishes.
		Context context = this.getParent();
		if (context != null) {
			if (MainActivity.viewActionsContentView.isActionsShown()) {
				finish();
			} else {
				MainActivity.viewActionsContentView.showActions();
			}
		} else {
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		Log.i("MyAlertsActivity","MyAlertsActivity onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("MyAlertsActivity","MyAlertsActivity onStop");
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
		// Any menu item returns to MainActivity, clearing the activities above it, then falls
		// through to the default handling.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	    // clear the activities above MainActivity
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Always returns true, so the menu is shown every time it is opened.
		return true;
	}
	
	 

}
