/*
 * Lets the user buy calendar unlock packs for themselves or for the recipient currently selected
 * in Server. onCreate fills the header from Server and shows the cached unlock balance. It then
 * starts a worker thread that fetches the packs into calendarUnlockItems and posts a status string
 * to handler, which fills the list or shows a dialog on the main thread. Tapping a row stores its
 * index in selectedCalendarUnlockPack and asks for confirmation. On "Yes", a second worker buys
 * that pack for userId, and the handler then refreshes the labels and shows a dialog that closes
 * the activity. Both workers share progressDialog: it is shown before the thread starts and
 * dismissed on every exit path, or by onPause.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlastBgItem;
import com.dorvitra.mobile.siteObjects.CalendarUnlockItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.dorvitra.mobile.utils.Server.Requests;
import com.dorvitra.mobile.utils.Server.Requests.ErrorException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CalendarUnlockPurchaseActivity extends Activity {

	/**
	 * Written by the fetch worker thread and read on the main thread by populateTable,
	 * confirmCalendarUnlockPack and buyUnlockPack. It stays null until a fetch succeeds, and
	 * Server can also hand back null when there are no packs.
	 */
	private CalendarUnlockItem[] calendarUnlockItems;
	CalendarUnlockPurchaseAdapter calendarUnlockPurchaseAdapter;
	LevelupInstrAdapter levelupInstrAdapter;
	ListView listView;

	/**
	 * userId is the account a purchase goes to. It starts from the intent extra, setRecipientInfo
	 * overwrites it whenever a recipient is selected, and buyUnlockPack falls back to the current
	 * user's id when it is null.
	 */
	private String  userId = "", userName = "", userColor = "";
	private String level = "", folder, folderName, selectedAlbumId;
	private ProgressDialog progressDialog;
	String messageString;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	final String photoUploaded = "Photo uploaded successfully";
	final String messagesFetched = "Messages Fetched";
	final String albumsBombed = "Albums Bombed";
	boolean isSelectOnly;
	private String selectedBg = "", selectedBgCost = "";
	/**
	 * handler compares incoming statuses against these strings with equals. Any other string is
	 * treated as error text and shown in a plain dialog.
	 */
	final String fetched = "Fetched";
	final String addBlastDone = "Add Blast Done";
	final String noMore = "No more";
	final String markRead = "Mark Read";
	final String deleted = "deleted";
	final String deleteAll = "delete All";
	int deletedMsgIndex = 0;
	boolean isFetching = false;
	Toast toast;

	/**
	 * One timestamp is shared by the three button listeners, so an accepted tap on any of them
	 * blocks taps on all three for the next 1000 ms.
	 */
	private long mLastClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.calendar_unlock_purchase);
		
		// The loader must be initialised before setRecipientInfo calls displayImage a few lines
		// below.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
						
		// The extra may be missing, which leaves userId null until setRecipientInfo or
		// buyUnlockPack supplies one.
		userId = getIntent().getStringExtra("userId");

    	((TextView)findViewById(R.id.buying)).setText("You are getting Unlocks for");
    	((TextView)findViewById(R.id.featureTitle)).setText("Get Unlocks");

		
		setRecipientInfo();
		
		if (userColor != null && userColor.length() > 0)  {
			
		}
		
		// Shows the cached balance right away. getCalendarUnlockItems returns at once, and the
		// list is filled later when the worker's message reaches handler.
		updateUnlocks();
		getCalendarUnlockItems();
		
		// Options Display Image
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
		
		ImageButton showMenu = (ImageButton)findViewById(R.id.showMenu);
		// getParent is null when this activity runs on its own rather than inside a parent
		// activity. In that case the button acts as a back button that finishes; otherwise it
		// toggles MainActivity's actions panel.
		if (getParent()==null) {
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		}
		else {
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		}

		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		showMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Debounce: with a tap at 5000 ms and another at 5600 ms, the gap is 600, which is
				// under 1000, so the second tap is ignored. mLastClickTime is only updated by taps
				// that get through.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			        return;
			    }
			    mLastClickTime = SystemClock.elapsedRealtime();
				
				if (getParent()!=null) {
					if(MainActivity.viewActionsContentView.isActionsShown()) MainActivity.viewActionsContentView.showContent();
					else MainActivity.viewActionsContentView.showActions();
				} else finish();
			}
		});

		Button showCredit = (Button)findViewById(R.id.showCredit);
		try {
			// credits is held as a string, so only the exact text "0" gives "Get Credits". Any
			// other value shows the count, for example "Credits:" then "25". Any exception, such
			// as no user being loaded, falls back to uncoloured "Get Credits".
			if (Server.getUser().credits.equals("0")) showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Credits</font>"));
			else showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Credits:<br>" + Server.getUser().credits + "</font>"));
		} catch (Exception e) {
			showCredit.setText(Html.fromHtml("Get<br>Credits"));
		}
		showCredit.setOnTouchListener(new ButtonOnTouch(showCredit));
		showCredit.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			        return;
			    }
			    mLastClickTime = SystemClock.elapsedRealtime();
			    
			    String id = Server.getUser().id;
			    		
    			if (Server.getUser().id.equals(Server.getRecipientId()) || id.equals("")) id = Server.getUser().id;
    			
				// The android_inapp flag picks the path. When set, the native purchase screen
				// opens with the id as an extra. Otherwise a WebFeatureItem is stored in Server
				// for WebViewActivity to load, with the id in the page's recipient query
				// parameter.
				if (Server.getUser() != null && Server.getUser().android_inapp) {
					Intent intent = new Intent(CalendarUnlockPurchaseActivity.this, GetCreditsActivity.class);
					intent.putExtra("userId",id);
					startActivity(intent);
				} else {
					WebFeatureItem item = new WebFeatureItem();
					item.title = "Get Credits";
					item.dest  = "https://app.example/mobile/purchase_android.php?recipient=" + id;
					item.id = 2000;
					Server.setWebFeatureItem(item);
	
			    	Intent intent = new Intent(CalendarUnlockPurchaseActivity.this, WebViewActivity.class);
			    	startActivity(intent);
				}
			}
		});
				
		listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(new OnItemClickListener() {        	 
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
            	// The adapter is built from calendarUnlockItems, so the row position indexes
            	// straight into that array.
            	selectedCalendarUnlockPack = position;
            	confirmCalendarUnlockPack();
            }
        }); 
		
		Button changeRecipient = (Button)findViewById(R.id.changeRecipient);
		changeRecipient.setOnTouchListener(new ButtonOnTouch(changeRecipient));
		changeRecipient.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {  
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			        return;
			    }
			    mLastClickTime = SystemClock.elapsedRealtime();
			    
			    
	    		// When the user comes back, onResume rereads Server.getSelectedRecipient through
	    		// setRecipientInfo, so the header shows whatever recipient is selected by then.
	    		Intent intent = new Intent(CalendarUnlockPurchaseActivity.this, RecipientsActivity.class);
				startActivity(intent);			
			}
		});
	}

	/**
	 * With a selected recipient, shows its photo, name and class colour, and copies its user_id
	 * into both Server's recipient id and userId so the next purchase goes to it. Without one,
	 * shows the current user as "Self" and leaves userId untouched.
	 */
	public void setRecipientInfo() {
    	if (Server.getSelectedRecipient() != null) {
    		String profileImage = Server.getSelectedRecipient().photo_url;        		
    		// A relative path such as "/img/a.jpg" gets the site host prepended. A null path
    		// becomes "" so the loader's empty-URI placeholder can apply.
    		if (profileImage != null && !profileImage.startsWith("http")) profileImage = "https://app.example" + profileImage;
    		if (profileImage == null) profileImage = ""; 		
    		imageLoader.displayImage(profileImage, ((ImageView) findViewById(R.id.recipientImage)), options);
    		String name = Server.getSelectedRecipient().dname;
    		
    		Server.setRecipientId(Server.getSelectedRecipient().user_id);
			userId = Server.getSelectedRecipient().user_id;

	    	((TextView)findViewById(R.id.buying)).setText("You are getting Unlocks for");
	    	((TextView)findViewById(R.id.featureTitle)).setText("Get Unlocks");

    		
    		try {
    			// The name becomes "Self" when the recipient is the current user or the recipient
    			// id is empty. If an exception is thrown here, dname is kept.
    			if (Server.getUser().id.equals(Server.getRecipientId()) || Server.getRecipientId().equals("")) name = "Self";
    		} catch (Exception e) {
    		}
    		((TextView)findViewById(R.id.recipientName)).setText(name);
    		String color = Server.getSelectedRecipient().lclass_color;
    		// Colours are stored without the '#', so "FF0000" is parsed as "#FF0000". An empty or
    		// null value falls back to white.
    		if (color == null || color.length() == 0) color = "FFFFFF";
			((TextView)findViewById(R.id.recipientName)).setTextColor(Color.parseColor("#" + color));  		
    	} else {
			((TextView)findViewById(R.id.recipientName)).setText("Self");
			String selfColor = Server.getUser().lclass_color;
			if (selfColor == null || selfColor.length() == 0) selfColor = "FFFFFF";
			((TextView)findViewById(R.id.recipientName)).setTextColor(Color.parseColor("#" + selfColor));
    		String profileImage = Server.getUser().profile_image;        		
    		if (profileImage != null && !profileImage.startsWith("http")) profileImage = "https://app.example" + profileImage;
    		if (profileImage == null) profileImage = ""; 
    		imageLoader.displayImage(profileImage, ((ImageView) findViewById(R.id.recipientImage)), options);

    	}
    }
	
	/**
	 * Same label logic as the credit button setup in onCreate. The handler calls it after a
	 * purchase so the shown credits match Server.getUser again.
	 */
	public void updateCreditBtn() {
		Button showCredit = (Button)findViewById(R.id.showCredit);
		try {
			if (Server.getUser().credits.equals("0")) showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Credits</font>"));
			else showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Credits:<br>" + Server.getUser().credits + "</font>"));
		} catch (Exception e) {
			showCredit.setText(Html.fromHtml("Get<br>Credits"));
		}
	}
	
	public void updateUnlocks() {
		((TextView)findViewById(R.id.unlocks)).setText("Unlocks : " + Server.calendarUnlocks);
	}
	
	/**
	 * The adapter is created only on the first call that has items; later calls pass the new array
	 * to the existing adapter's refill. A null or empty array leaves the list as it was, and only
	 * the unlock label changes.
	 */
	public void populateTable() {
		updateUnlocks();
		
		listView = (ListView)findViewById(android.R.id.list);
		// the server may return no unlock packs at all
		if (calendarUnlockItems == null) return;
		if (listView.getAdapter() == null) {
			if (calendarUnlockItems.length > 0) {
				calendarUnlockPurchaseAdapter = new CalendarUnlockPurchaseAdapter(this, calendarUnlockItems);
				listView.setAdapter(calendarUnlockPurchaseAdapter);
			}
		} else {
			if (calendarUnlockItems.length > 0) {
				((CalendarUnlockPurchaseAdapter) listView.getAdapter()).refill(calendarUnlockItems);
			}
		}
	}
	
	/**
	 * The handler is created on the main thread along with the activity, so handleMessage runs
	 * there. That is why the workers post here instead of touching views. The message's what code
	 * is ignored, and only the obj string decides the branch.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message inputMessage) {
			isFetching = false;
			String status = (String) inputMessage.obj;
			if (status.equals(fetched)) {
				// fetched is only posted when the array is non-null, so reading its length here
				// cannot hit null. An empty array leaves the list unchanged.
				if (calendarUnlockItems.length > 0) populateTable();
			} else if (status.equals(addBlastDone)) {
				updateCreditBtn();
				updateUnlocks();
				showDialog1(Server.getMessage().message_text);
			} else if (status.equals(noMore)) {
			    populateTable();
			} else showDialog(status);
			
			return true;
		}
	});

	/**
	 * The progress dialog is skipped while the activity is finishing. Every path in the worker
	 * posts exactly one message and then dismisses the dialog.
	 */
	public void getCalendarUnlockItems() {
		if (!this.isFinishing()) {
			progressDialog = ProgressDialog.show(
					this,
					"",
					"Fetching...");
			progressDialog.setCancelable(true);							
		}
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Requests.getUnlockPacks();
				} catch (ErrorException ex) {
					// ErrorException carries the server's response html. It reaches the user
					// through handler's fallback dialog branch.
					System.out.println(ex.response.html);
					messageString = ex.response.html;
					Message completeMessage = handler.obtainMessage(1, messageString);
					handler.sendMessage(completeMessage);
					if (progressDialog != null && progressDialog.isShowing()) {
						// dismiss can throw IllegalArgumentException when the dialog's window is
						// already gone, for example after the activity has left the screen. That
						// case is ignored.
						try {progressDialog.dismiss();} catch (IllegalArgumentException e) {}
					}							
					return;
				} catch (Exception e) {
					Log.d("LevelupException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message completeMessage = handler.obtainMessage(1,
							messageString);
					handler.sendMessage(completeMessage);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
					}							
					return;
				}

				Message completeMessage;
				
				// The field is assigned before the message is sent, so the handler reads the new
				// array when it processes fetched.
				calendarUnlockItems = Server.getCalendarUnlockItems();
				if (calendarUnlockItems == null) completeMessage = handler.obtainMessage(1,noMore);
				else completeMessage = handler.obtainMessage(1, fetched);
				handler.sendMessage(completeMessage);
				
				if (progressDialog != null && progressDialog.isShowing()) {
					try {progressDialog.dismiss();} catch (IllegalArgumentException e) {}
				}											
			}
		};
		thread.start();	
	}
	
	int selectedCalendarUnlockPack = 0;
	/**
	 * The title uses the recipient label's current text, for example "Buy 10 for Self?". The show
	 * call is wrapped so that a failure to attach the window is ignored.
	 */
	public void confirmCalendarUnlockPack() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
		builder.setTitle("Buy " + calendarUnlockItems[selectedCalendarUnlockPack].unlocks + " for " + ((TextView)findViewById(R.id.recipientName)).getText() + "?").setCancelable(true);
		builder.setMessage("Cost : " + calendarUnlockItems[selectedCalendarUnlockPack].cost);
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(
					DialogInterface dialog,
					int which
					) {
			}
		});
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(
					DialogInterface dialog,
					int which
					) {
				buyUnlockPack();
			}
		});
		AlertDialog alert = builder.create();
		try {
			alert.show();							
		} catch (Exception e) {}
	}
	
	/**
	 * The worker reads selectedCalendarUnlockPack and userId when it runs, so it buys the most
	 * recently tapped row for whichever recipient is set at that moment.
	 */
	public void buyUnlockPack() { 
		if (!this.isFinishing()) {
			progressDialog = ProgressDialog.show(
					this,
					"",
					"Buying Unlocks...");
			progressDialog.setCancelable(true);							
		}
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// With no intent extra and no selected recipient, userId is null here and the
					// pack goes to the buyer's own account.
					if (userId == null) userId = Server.getUser().id;
					Requests.buyUnlockPack(calendarUnlockItems[selectedCalendarUnlockPack].pack, userId);
				} catch (ErrorException ex) {
					System.out.println(ex.response.html);
					messageString = ex.response.html;
					Message completeMessage = handler.obtainMessage(1, messageString);
					handler.sendMessage(completeMessage);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {progressDialog.dismiss();} catch (IllegalArgumentException e) {}
					}							
					return;
				} catch (Exception e) {
					Log.d("LevelupException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message completeMessage = handler.obtainMessage(1,
							messageString);
					handler.sendMessage(completeMessage);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {progressDialog.dismiss();} catch (IllegalArgumentException ex) {}
					}							
					return;
				}

				// The unlock purchase reuses the addBlastDone status. The handler then rereads
				// Server for credits, unlocks and the result message.
				Message completeMessage = handler.obtainMessage(1, addBlastDone);
				handler.sendMessage(completeMessage);
				
				if (progressDialog != null && progressDialog.isShowing()) {
					try {progressDialog.dismiss();} catch (IllegalArgumentException e) {}
				}											
			}
		};
		thread.start();	
	}

	/**
	 * Empty text is ignored. Text longer than 50 characters gets the long duration, so a
	 * 60-character message stays longer and a 20-character one uses the short duration.
	 */
	public void showToast(String toastText) {
		if (toastText.length() == 0) return;
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
		// set a message
		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(toastText);
		// Toast...
		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		if (toastText.length() > 50) toast.setDuration(Toast.LENGTH_LONG);
		else toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Plain message dialog; OK only closes it. Empty text shows nothing.
	 */
	public void showDialog(String text) {
		if (text.length() == 0) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(text);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });

		AlertDialog alert = builder.create();
		try{
			alert.show();							
		} catch (Exception e) {
		}
	}
	
	/**
	 * Unlike showDialog, pressing OK here also finishes the activity. It is used after a
	 * successful purchase.
	 */
	public void showDialog1(String text) {
		if (text.length() == 0) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(text);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                finish();
		           }
		       });

		AlertDialog alert = builder.create();
		try{
			alert.show();							
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds four parallel arrays, each one slot longer than the item list, with the extra last
	 * slot meaning "No Background". For example, 3 items give 4 rows, and row 3 has empty value,
	 * image and credits. The click handler reads all three value arrays at the same index.
	 */
	public void showBlastBgOptions() {
		BlastBgItem[] bgItems;
		String[] bgLabels = new String[0];
		String[] bgValues = new String[0];
		String[] bgImages = new String[0];
		String[] bgCredits = new String[0];
		
		try {
			bgItems = Server.getBlastBgItems();
			bgLabels = new String[bgItems.length + 1];
			bgValues = new String[bgItems.length + 1];
			bgImages = new String[bgItems.length + 1];
			bgCredits = new String[bgItems.length + 1];
			
			for (int i = 0; i < bgItems.length; i++) {
				bgLabels[i] = bgItems[i].label + " - (" + bgItems[i].credits + " Credits)";
				bgValues[i] = bgItems[i].type;
				bgImages[i] = bgItems[i].bg_img;
				bgCredits[i] = bgItems[i].credits;
			}
		} catch (Exception e) {
			// After an exception the labels are empty, so the dialog has no rows and the other
			// arrays are never indexed.
			bgLabels = new String[0];
			bgValues = new String[0];
		}
		if (bgLabels.length > 0) {
			bgLabels[bgLabels.length - 1] = "No Background";
			bgValues[bgValues.length - 1] = "";
			bgImages[bgImages.length - 1] = "";
			bgCredits[bgCredits.length - 1] = "";
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, bgLabels);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Blast Backgrounds");
		final String[] blastBgValuesFinal = bgValues;
		final String[] blastBgCreditsFinal = bgCredits;
		final String[] blastBgImagesFinal = bgImages;
		
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				selectedBg = blastBgValuesFinal[item];
				selectedBgCost = blastBgCreditsFinal[item];
				setBlastBackground(blastBgImagesFinal[item]);
			}
		});
		final AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch (Exception e) {
		}
	}
	
	public void setBlastBackground(String blastBackgroundUrl) {
		
	}
	
	/**
	 * Refreshing here simply refetches the unlock packs, with the progress dialog.
	 */
	public void refreshMessages() {
		getCalendarUnlockItems();
	}

	/**
	 * Reruns the header and credit label so that a recipient or credit change made in another
	 * screen shows up when the user returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setRecipientInfo();
		updateCreditBtn();
	}

	//The overridden function in activity
	@Override
	public void onBackPressed() {
	    Log.i("AlbumsActivity", "AlbumsActivity onBackPressed");
	    if (getParent() != null ) {
		  if(MainActivity.viewActionsContentView.isActionsShown()) finish();
		  else MainActivity.viewActionsContentView.showActions();
	    } else {
	    	finish();
	    }
	}

	@Override
	protected void onStart() {
		Log.i("AlbumsActivity", "AlbumsActivity onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("AlbumsActivity", "AlbumsActivity onStop");
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Dismisses the progress dialog before the window goes away. A worker finishing later then
		// sees isShowing false and skips its own dismiss.
		closeDialog();
		super.onPause();
	}
	
	private void closeDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try { progressDialog.dismiss(); }
			catch (IllegalArgumentException e) {}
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
	    // Handle item selection
	      Intent i = new Intent(getApplicationContext(), MainActivity.class);
	      // Every menu item returns to MainActivity, and CLEAR_TOP removes any activities above an
	      // existing MainActivity instance.
	      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      startActivity(i);
	      return super.onOptionsItemSelected(item);
	  }
	
	@Override
	  public boolean onPrepareOptionsMenu(Menu menu) {
	      return true;
	  }
		
	/**
	 * Fades an image in only the first time its URI completes loading in the process. Later loads
	 * of the same URI set the bitmap directly.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is static and synchronized, so it is shared by every listener instance and can
		 * be touched from loader callbacks. Each completed load appends its URI again, even if it
		 * is already there, so the list keeps growing.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
				displayedImages.add(imageUri);
			}
		}
	}
}
