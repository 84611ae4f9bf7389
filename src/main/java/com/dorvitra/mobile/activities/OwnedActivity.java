/*
 * Shows an "owned" profile: the member who owns the viewed user, the members that user owns,
 * recent ownership transactions and stats, plus fuMarriage purchase and fuDivorce actions.
 * onCreate wires up the views and calls getOwned, which runs the network request on a worker
 * thread. That thread posts a string token to handler, and handler runs populateTabs on the UI
 * thread to read the fetched data back from Server's getters. The buy and divorce actions follow
 * the same path: a confirm dialog, a worker thread that calls a Server.Requests method, then a
 * token or error text posted to handler, which shows it as a toast.
 */
package com.dorvitra.mobile.activities;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.AlertItem;
import com.dorvitra.mobile.siteObjects.OwnedFeedItem;
import com.dorvitra.mobile.siteObjects.OwnedMembersItem;
import com.dorvitra.mobile.siteObjects.ProposalItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Works as a standalone screen or hosted inside a parent activity; getParent() decides whether the
 * menu button and Back close the screen or toggle MainActivity's side panel.
 */
public class OwnedActivity extends Activity {


	/**
	 * Bound to adapters only in populateTabs, so item clicks can't fire before the first
	 * successful fetch.
	 */
	public ListView ownedFeedList;
	public GridView ownedMembersGrid, blingGrid;
	
	/**
	 * These arrays are filled by populateTabs from Server and indexed by list position in the
	 * click listeners, so they must stay in step with what the adapters show.
	 */
	private OwnedMembersItem[] ownedMembersItems;
	private AlertFilterItem[] filters;
	private AlertItem[] filteredItems;
	private OwnedFeedItem[] ownedFeedItems;	
	
	/**
	 * Stays null until populateTabs runs; the owner image click handler and the header text both
	 * read it.
	 */
	private OwnedMembersItem ownerInfo;
	
	public OwnedFeedAdapter ownedFeedAdapter;
	public OwnedMembersAdapter ownedMembersAdapter;
	public ArrayList<BlingAdapter> blingAdapters;
	public ArrayList<LazyAdapter> adapters;
	public BlingAdapter blingAdapter;
	/**
	 * Shared singleton, re-initialised with the default configuration on every onCreate; options
	 * below control how images it loads are shown.
	 */
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private TabHost mTabHost;
	private Dialog mDialog;
	
	/**
	 * Written by worker threads with the server's error text and read by onPrepareDialog case 20;
	 * it is a plain field with no synchronisation.
	 */
	private String messageString = "";
	/**
	 * These strings act as message tokens: workers send them as msg.obj, and handler compares them
	 * with equals() to pick an action, so editing a value changes which branch runs.
	 */
	final String OwnedFetched = "Photo Comments Fetched";
	final String ownedDeleted = "Photo Comments Deleted";
	final String allOwnedRead = "All Photo Comments Read";
	final String ownedRead = "Photo Comments Read";
	final String fuMarriageCancelled = "fuMarriage Cancelled";
	final String fuEngagementCalledOff = "fuEngagement Called Off";
	final String fuMarried = "fuMarried";
	final String fuDivorced = "fuDivorced";
	final String blingSent = "Bling Sent";
	
	/**
	 * The last custom toast shown; kept so a new request can cancel a toast that is still on
	 * screen.
	 */
	Toast toast;
	
	String selectedItemName, selectedItemId;
	public int selectedTab;
	
	/**
	 * Reassigned by each request; worker threads dismiss whichever dialog the field holds when
	 * they finish.
	 */
	private ProgressDialog progressDialog;
	private int selectedComment;
	// No-op click listener
	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};
	
	/**
	 * Pairs by index with tabIds: label 0 goes with "to" and label 1 with "from".
	 */
	String[] tabs = {"Proposing to me", "I've proposed to"}; 
	String[] tabIds = {"to", "from"};
	
	/**
	 * Defaults to the logged-in user's id in onCreate when the intent has no usable userId.
	 */
	public String userId = "";
	private String userName = "", userColor = "";
	public String partnerId = "";
	public ProposalItem partnerItem;


	/**
	 * The content view must be set before any findViewById below, and the data fetch is started
	 * last, once every listener is in place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owned);
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The empty image is used as the placeholder while loading, for an empty URI and on
		// failure; RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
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

		// Each extra may be absent, in which case getStringExtra returns null; the checks below
		// handle null and empty alike.
		userId = intent.getStringExtra("userId");
		userName = intent.getStringExtra("userName");
		userColor = intent.getStringExtra("userColor");
		
		// With no userId the screen shows the signed-in user's own data.
		if (userId == null || userId.length() == 0) {
			userId = Server.getUser().id;
		}		
		// Example: userName "Ann" with no userColor gives a white "Ann's " followed by "Owned
		// Profile"; without a name the title is just "Owned Profile".
		if (userName != null && userName.length() > 0) {
			if (userColor == null || userColor.length() == 0) {
				userColor = "FFFFFF";
			}
			((TextView) findViewById(R.id.featureTitle)).setText(Html.fromHtml("<font color='#" + userColor +"'>" + userName + "'s </font>Owned Profile"));
		} else {
			((TextView) findViewById(R.id.featureTitle)).setText("Owned Profile");
		}
		// Runs after the branches above and overrides them whenever the profile belongs to the
		// signed-in user.
		if (userId.equals(Server.getUser().id)) {
			((TextView) findViewById(R.id.featureTitle)).setText("My Owned Profile");
		}
		
		ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
		// Standalone it is a back button that finishes; hosted it reveals or hides MainActivity's
		// action panel.
		if (getParent() == null) {
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		} else {
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		}		
		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		showMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A 1000 ms debounce shared through mLastClickTime with the owner image and rules
				// buttons: a tap at 5000 ms blocks any of the three until 6000 ms.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				if (getParent() != null) {

					// Toggles the panel: if the actions are shown it goes back to content,
					// otherwise it opens the actions.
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
		
		ownedMembersGrid = (GridView) findViewById(R.id.ownedMembers);	
		// Opens the tapped member's profile, passing id, name, colour and photo URL as extras.
		ownedMembersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
										
				Intent intent = new Intent(OwnedActivity.this, UserProfileActivity.class);
				intent.putExtra("userId", ownedMembersItems[position].user_id);
				intent.putExtra("userName", ownedMembersItems[position].dname);
				intent.putExtra("userColor", ownedMembersItems[position].lclass_color);
				intent.putExtra("userImageUrl", ownedMembersItems[position].photo_url);
				startActivity(intent);								
			}
			
		});			


		ImageButton ownerImg = (ImageButton) findViewById(R.id.ownerImg);
		// Opens the owner's profile, but only when ownerInfo has a user_id that is neither empty
		// nor "0".
		ownerImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {		
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				if (ownerInfo.user_id != null && ownerInfo.user_id.length() > 0 && !ownerInfo.user_id.equals("0")) {
					Intent intent = new Intent(OwnedActivity.this, UserProfileActivity.class);
					intent.putExtra("userId", ownerInfo.user_id);
					startActivity(intent);						
				}
			}
			
		});
		
		ownedFeedList = (ListView) findViewById(R.id.ownedFeed);
		// Blocks focus in row children so a tap on a row reaches the list's OnItemClickListener.
		ownedFeedList.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		// Opens the profile of the user in the tapped transaction row, with the same extras as the
		// members grid.
		ownedFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

				
				Intent intent = new Intent(OwnedActivity.this, UserProfileActivity.class);
				intent.putExtra("userId", ownedFeedItems[position].user_id);
				intent.putExtra("userName", ownedFeedItems[position].dname);
				intent.putExtra("userColor", ownedFeedItems[position].lclass_color);
				intent.putExtra("userImageUrl", ownedFeedItems[position].photo_url);
				startActivity(intent);							

			}
			
		});
				
		Button ownedRules = (Button) findViewById(R.id.ownedRules);
		ownedRules.setOnTouchListener(new ButtonOnTouch(ownedRules));
		ownedRules.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {		
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				// The rules text is read from Server at tap time, so it is whatever Server holds
				// at that moment.
				showAlertDialogBox("Owned Rules", Server.getOwnedRules());					
			}
			
		});
		
		// The only call that loads data; the views stay empty until its worker posts OwnedFetched.
		getOwned();
		
	}


	/**
	 * Builds a pick list from the titles of Server's alert filters; with none, it shows a plain
	 * "No filters available." message instead.
	 */
	public void showFilter() {	
		filters = Server.getAlertFilterItems();
		if (filters != null && filters.length > 0) {	
			final String[] items = new String[filters.length];
			for (int i=0;i<filters.length;i++) {
				items[i] = filters[i].title;
			}
	
			ArrayAdapter<String> adapters = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
			builder.setTitle("Filters");
			// The chosen index points into both items and filters, which were built in the same
			// order.
			builder.setAdapter(adapters, new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int item) {	
		
					((TextView) findViewById(R.id.featureTitle)).setText(Html.fromHtml("My Alerts<br><font color=yellow>" + items[item] + "</font>"));
					// Passes the type of the filter at the chosen index.
					showFilteredItems(filters[item].type);
				}
			});
	
			AlertDialog alert = builder.create();

			try {
				alert.show();
			} catch (Exception e) {

			}
		} else {
			// Each show() here is wrapped in try/catch, so a failure to show the dialog is
			// swallowed without a message.
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

			builder.setTitle("");
			builder.setMessage("No filters available.");	         	         
			builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			AlertDialog dialog = builder.create();

			try {
				dialog.show();
			} catch (Exception e) {

			}			
			
		}
	}

	private void showFilteredItems(String type) {

				
	}


	/**
	 * Cancels any toast still showing, puts up a progress dialog, then fetches on a new thread so
	 * the UI thread is never blocked by the network.
	 */
	public void getOwned() {
		if (toast != null) {
			toast.cancel();
		}
		progressDialog = ProgressDialog.show(this, "", "Fetching...");

		new Thread() {
			public void run() {
				try {
					// On success the data is kept inside Server; the worker posts only the token,
					// and populateTabs reads the data back.
					Server.Requests.getOwnedData(userId);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					// The server's error HTML becomes the message, and handler shows it as a toast
					// because it matches no token.
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {
						// Called from the worker thread; an IllegalArgumentException from dismiss
						// is caught and ignored.
						progressDialog.dismiss();
					} catch (IllegalArgumentException e1) {
					}
					return;
				} catch (Exception e) {
					// Any other failure is reported to crash reporting, and the user sees the
					// generic something_wrong string instead of the exception text.
					FirebaseCrash.report(e);
					Log.d("BlingException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e1) {
					}
					return;
				}
	
				// Only this token makes handler rebuild the views.
				Message msg = handler.obtainMessage(1, OwnedFetched);
				handler.sendMessage(msg);
				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException e) {
				}
			}
		}.start();
	}
	

	/**
	 * Called by the framework before it shows a dialog created through showDialog(int), which is a
	 * different method from this class's showDialog(String).
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// Id 10 builds the question from selectedItemName and the current text of the
		// recipientName view.
		case 10:
			((AlertDialog) dialog).setMessage("Would you like to buy " + selectedItemName + " bling for "
			+ ((TextView) findViewById(R.id.recipientName)).getText() + " ?");			
			break;
			
			
		// Id 20 shows the last stored messageString.
		case 20:
			((AlertDialog) dialog).setMessage(messageString);
			break;
		default:
			mDialog = null;
		}	
	}
	

	/**
	 * Silently does nothing for an empty message, and throws if message is null.
	 */
	public void showDialog(String message) {
		if (message.length() == 0) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

		builder.setTitle("");
		builder.setMessage(message);	         	         
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog showDialog = builder.create();

		try {
			showDialog.show();
		} catch (Exception e) {

		}
	}


	/**
	 * Inflates the custom toast layout and keeps the result in toast so later requests can cancel
	 * it.
	 */
	public void showToast(String message) {
		if (message.length() == 0) return;
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
		TextView texttoast = (TextView) layout.findViewById(R.id.texttoast);
		texttoast.setText(message);
		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		// Length picks the duration: a 60-character message gets LENGTH_LONG, a 50-character one
		// LENGTH_SHORT.
		if (message.length() > 50) toast.setDuration(Toast.LENGTH_LONG);
		else toast.setDuration(Toast.LENGTH_SHORT);		
		toast.show();
	}

	/**
	 * Must run on the UI thread, after a successful getOwnedData, because it reads Server's
	 * fetched data and changes views.
	 */
	public void populateTabs() {

		ownedFeedItems = Server.getOwnedFeed();
		ownedMembersItems = Server.getOwnedMembers();				
		ownerInfo = Server.getOwner();
				
		// The first call creates the adapters; later calls refill the existing ones so the views
		// keep their adapters.
		if (ownedMembersGrid.getAdapter() == null) {
			ownedMembersAdapter = new OwnedMembersAdapter(this, ownedMembersItems);
			ownedMembersGrid.setAdapter(ownedMembersAdapter);
		} else {
			((OwnedMembersAdapter) ownedMembersGrid.getAdapter()).refill(ownedMembersItems);
		}

		if (ownedFeedList.getAdapter() == null) {
			ownedFeedAdapter = new OwnedFeedAdapter(this, ownedFeedItems);
			ownedFeedList.setAdapter(ownedFeedAdapter);
		} else {
			((OwnedFeedAdapter) ownedFeedList.getAdapter()).refill(ownedFeedItems);
		}
		
		((TextView) findViewById(R.id.ownedFeedTitle)).setText("Recent Transactions");
		if (ownedFeedItems == null || ownedFeedItems.length == 0) {			
			((TextView) findViewById(R.id.ownedFeedTitle)).setText("No Recent Transactions");
		}	
		if (ownedMembersItems == null || ownedMembersItems.length == 0) {	
			((TextView) findViewById(R.id.ownedMembersTitle)).setText("No Members Owned");

		} else {
			((TextView) findViewById(R.id.ownedMembersTitle)).setText("Members Owned (" + ownedMembersItems.length + ")");
		}

		// A relative photo path gets the server's base domain in front, a URL starting with "http"
		// is used as is, and null becomes an empty string.
		String src = ownerInfo.photo_url;
		if (src == null) {
			src = "";
		} else if (!src.startsWith("http")) {
			src = Server.getBaseDomain() + src;
		}	

		Glide.with(this).load(src).into((ImageView) findViewById(R.id.ownerImg));
		
		// A missing colour falls back to white, the same default onCreate uses for the title.
		String userColor = ownerInfo.lclass_color;
		if (userColor == null || userColor.length() == 0) {
			userColor = "FFFFFF";
		}
		// A fixed suffix is appended to the owner's name when ownerInfo.lockdown is set.
		String lockdown = "";
		if (ownerInfo.lockdown) {
			lockdown = " \ud83d\udd12";
		}
		// A non-empty desc replaces the "Owned by" line with the desc in yellow; ownerInfo.desc is
		// dereferenced directly, so it is expected non-null.
		if (ownerInfo.desc.length() == 0) {
		((TextView) findViewById(R.id.ownerName)).setText(Html.fromHtml("<font color=#FFFFFF>Owned by : </font><font color=#" + userColor + ">" + ownerInfo.dname + lockdown + "</font>"));
		} else {
			((TextView) findViewById(R.id.ownerName)).setText(Html.fromHtml("<font color=#FFFF00>" + ownerInfo.desc + "</font>"));
		}
		((ImageView) findViewById(R.id.ownerImg)).setVisibility(View.VISIBLE);
		// set stats
		((TextView) findViewById(R.id.ownedStats)).setText(Html.fromHtml(Server.getOwnedStats().replace("\n", "<br>")));

	}

	/**
	 * Compares the user's credits with partnerItem.cost and either offers to buy credits or moves
	 * straight to the purchase confirmation.
	 */
	public void checkCredits() {

		int userCredits = 0;
		int cost = 0;
		// If either value fails to parse, both become 0, so 0 < 0 is false and the flow goes on to
		// buyfuMarriageConfirm.
		try {
			userCredits = Integer.parseInt(Server.getUser().credits);
			cost = Integer.parseInt(partnerItem.cost);
		} catch (Exception e) {
			userCredits = 0;
			cost = 0;
		}

		// Example: credits "50" and cost "100" give 50 < 100, so the get-credits dialog appears.
		if (userCredits < cost) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("You don't have enough (" + partnerItem.cost + ") Credits to fuMarry.");
			builder.setMessage("Would you like to get Credits?");	      

			// The positive button carries the "No" label and the negative button "Yes"; swapping
			// them changes which action sits in which button slot.
			builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
				@SuppressWarnings("deprecation")
				public void onClick(DialogInterface dialog, int which) {
					try {
						((AlertDialog) dialog).dismiss();
					} catch (Exception e1) {
					}
				}
			});
			builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
				@SuppressWarnings("deprecation")
				public void onClick(DialogInterface dialog, int which) {

					// In both branches recipientId ends up as the signed-in user's id.
					String recipientId = Server.getUser().id;
					if (Server.getUser().id.equals(Server.getRecipientId()) || recipientId.equals("")) {
						recipientId = Server.getUser().id;
					}
					WebFeatureItem featureItem = new WebFeatureItem();
					featureItem.title = "Get Credits";
					featureItem.dest = "https://app.example/mobile/purchase_android.php?recipient=" + recipientId;
					featureItem.id = 2000;
					// The page to open is handed over through Server.setWebFeatureItem, not as
					// intent extras, and it is stored before WebViewActivity is started.
					Server.setWebFeatureItem(featureItem);							
					Intent intent = new Intent(OwnedActivity.this, WebViewActivity.class);
					startActivity(intent);

					try {
						((AlertDialog) dialog).dismiss();
					} catch (Exception e1) {
					}
				}
			});

			AlertDialog alert = builder.create();

			try {
				alert.show();
			} catch (Exception e) {
			}
		} else {
			// Enough credits go straight to the purchase confirmation.
			buyfuMarriageConfirm();
		}
	}


	/**
	 * As in checkCredits, "Yes" is the negative button; it starts the purchase and then dismisses
	 * the dialog.
	 */
	public void buyfuMarriageConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Buy fuMarriage for " + partnerItem.cost + " Credits?");	
		builder.setMessage("You and your partner will get a free fuBling, gift & 10% bonus of each others points");	      

		builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					((AlertDialog) dialog).dismiss();
				} catch (Exception e1) {
				}
			}
		});
		builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				buyfuMarriage();					

				try {
					((AlertDialog) dialog).dismiss();
				} catch (Exception e1) {
				}
			}
		});

		AlertDialog alert = builder.create();

		try {
			alert.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Shows a cancellable progress dialog only while the activity isn't finishing, then buys on a
	 * worker thread using userId and partnerId.
	 */
	public void buyfuMarriage() {	
		if (!isFinishing())
		{
			if (toast != null) {
				toast.cancel();
			}
			progressDialog = ProgressDialog.show(OwnedActivity.this, "", "Buying fuMarriage...");
			progressDialog.setCancelable(true);
		}		
		// The worker checks that the dialog is non-null and still showing before dismissing it,
		// because the user can cancel it first.
		new Thread() {
			public void run() {
				try {
					Server.Requests.buyfuMarriage(userId, partnerId);	
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							try {
								progressDialog.dismiss();
							} catch (final IllegalArgumentException e1) { }
						}
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							try {
								progressDialog.dismiss();
							} catch (final IllegalArgumentException e1) { }
						}
					}
					return;
				}
				// fuMarried matches neither refresh token in handler, so success only shows a
				// toast and doesn't reload the owned data.
				Message msg = handler.obtainMessage(1, fuMarried);
				handler.sendMessage(msg);
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (final IllegalArgumentException e) { }
					}
				}
			}			
		}.start();
	}

	/**
	 * sId and psId are final so the anonymous "Yes" listener can pass them to getfuDivorced.
	 */
	public void getfuDivorcedConfirm(final String sId, final String psId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Sure you wanna get fuDivorced?");
		builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {				

				try {
					((AlertDialog) dialog).dismiss();
				} catch (Exception e1) {
				}
			}
		});

		builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {				

				getfuDivorced(sId, psId);
				try {
					((AlertDialog) dialog).dismiss();
				} catch (Exception e1) {
				}
			}
		});

		AlertDialog alert = builder.create();

		try {
			alert.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Same flow as buyfuMarriage: a guarded progress dialog, a worker-thread request, then a toast
	 * with either the result token or the error text.
	 */
	public void getfuDivorced(final String sId, final String psId) {
		if (!isFinishing())
		{
			if (toast != null) {
				toast.cancel();
			}
			progressDialog = ProgressDialog.show(OwnedActivity.this, "", "fuDivorcing...");
			progressDialog.setCancelable(true);
		}		
		new Thread() {
			public void run() {
				try {
					// The ids go to the server as they are, in the same order they were received.
					Server.Requests.getfuDivorced(sId, psId);	
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							try {
								progressDialog.dismiss();
							} catch (final IllegalArgumentException e1) { }
						}
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							try {
								progressDialog.dismiss();
							} catch (final IllegalArgumentException e1) { }
						}
					}
					return;
				}
				Message msg = handler.obtainMessage(1, fuDivorced);
				handler.sendMessage(msg);
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (final IllegalArgumentException e) { }
					}
				}
			}			
		}.start();
	}	

	/**
	 * Shared debounce timestamp in elapsedRealtime milliseconds; 0 means the first tap is always
	 * accepted.
	 */
	private long mLastClickTime = 0;

	/**
	 * Plain titled message dialog with an OK button that cancels it; a failure to show is
	 * swallowed.
	 */
	private void showAlertDialogBox(String title, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

		builder.setTitle(title);
		builder.setMessage(text);	                   	         
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();

		try {
			alert.show();
		} catch (Exception e) {

		}
	}


	/**
	 * The tab view is inflated with a null root, so it gets no layout params from a parent; the
	 * annotation silences that lint warning.
	 */
	@SuppressLint("InflateParams")
	private static View createTabTextView(final Context context, final String text) {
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	

	@Override
	protected void onResume() {
		super.onResume();		
	}
	/**
	 * Detaching adapters first lets the views drop their references to the adapters and their item
	 * arrays before the activity is destroyed.
	 */
	@Override
	public void onDestroy() {	
		
		if (ownedMembersGrid != null) {
			ownedMembersGrid.setAdapter(null);
		}
		if (ownedFeedList != null) {
			ownedFeedList.setAdapter(null);
		}
		
		super.onDestroy();
	}

	/**
	 * When hosted, the first Back opens the action panel and a second Back, with the panel shown,
	 * finishes; standalone, Back simply finishes.
	 */
	@Override
	public void onBackPressed() {
		Log.i("MyAlertsActivity", "MyAlertsActivity onBackPressed");

		if (getParent() != null) {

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
		Log.i("MyAlertsActivity", "MyAlertsActivity onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("MyAlertsActivity", "MyAlertsActivity onStop");  	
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
	 * Every menu item leads back to MainActivity whichever item was picked.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		// CLEAR_TOP reuses an existing MainActivity in the task and closes the activities above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return super.onOptionsItemSelected(aItem);
	}  

	/**
	 * Created as a field during construction, so it is bound to the UI thread's looper; worker
	 * threads post to it so view changes happen on that thread.
	 */
	Handler handler = new Handler() {	

		@Override
		public void handleMessage(Message msg) {

			// Every sender in this class posts a String, so the cast holds for them.
			String type = (String) msg.obj;

			// Both the fetch token and allOwnedRead reload the views from Server's data.
			if (type.equals(OwnedFetched)) {
			
				populateTabs();
			}      
			else if (type.equals(allOwnedRead)) {			
				populateTabs();				
				
			} else if (type.length() > 0) {
				// Any other non-empty string, such as a success token or server error text, is
				// shown as a toast; an empty string is ignored.
				showToast(type);
			}
		}
	};

}
