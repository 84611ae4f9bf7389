/*
 * Shows a screen for sending a round: the user picks one recipient and one drink from a two-group
 * expandable list, then sends, or buys more rounds when the server allows it. Fetching, sending
 * and buying each run on a worker thread behind a cancelable ProgressDialog, read results from
 * Server and post one String message to handler. The handler compares that string with fixed
 * constants to rebuild the list, refresh the fuBucks and coin labels, or show a toast. Selection
 * lives in the isSelected flags of the two item arrays and in the two selected id fields, which
 * sendRound reads. All three buttons share mLastClickTime, so two taps on any of them within one
 * second count as one.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.RoundItem;
import com.dorvitra.mobile.siteObjects.RoundRecipientItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs either standalone or inside a parent activity; getParent() decides whether the menu button
 * and the back key close the screen or toggle the actions panel of MainActivity.
 */
public class RoundsActivity extends Activity {
	ExpandableListView listView;
	private ProgressDialog progressDialog;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	
	boolean isSelectOnly;
	/**
	 * Worker threads write the outgoing text here before posting it; handleMessage reads its own
	 * copy from message.obj, not from this field.
	 */
	String messageString;
	
	/**
	 * Holds the last custom toast; each network action cancels it first so an old message does not
	 * stay over the new progress dialog.
	 */
	Toast toast;
	TextView fubucks;
	
	/**
	 * Group order is fixed: index 0 is recipients and index 1 is drinks. getChildrenCount,
	 * getChildView and the child click listener all branch on groupPosition == 0 on that basis.
	 */
	private String [] groupTitles = {"1. SEND TO","2. SELECT DRINK"};
	
	final String photoUploaded = "Photo uploaded successfully";
	/**
	 * These strings double as message codes for handler: a worker posts one of them on success,
	 * and handleMessage matches them with equals, so server text is toasted only when it differs
	 * from all three.
	 */
	final String roundsFetched = "Rounds Fetched";
	final String roundsSent = "Rounds Sent";
	final String roundsPurchased = "Rounds Purchased";
	
	/**
	 * Assigned from Server on the worker thread in getRounds and null until the first fetch
	 * succeeds; getChildrenCount catches that case and returns 0.
	 */
	private RoundItem[] roundItems;
	private RoundRecipientItem[] roundRecipientItems;
	
	
	/**
	 * Static, so one reference is shared by every instance; onCreate and populateTable each
	 * replace it with a new adapter.
	 */
	public static ItemAdapter itemAdapter;
	DisplayImageOptions options;
	
	/**
	 * An empty string means nothing is chosen; sendRound checks both ids against "" before it
	 * sends.
	 */
	private String selectedRoundId = "";
	private String selectedRoundRecipientId = "";
	
	/**
	 * Debounce time from SystemClock.elapsedRealtime shared by all buttons. Example: a tap at 5000
	 * ms sets it to 5000, and any tap before 6000 ms on any button returns at once.
	 */
	private long mLastClickTime = 0;
	
	int selectedFeature = -1;
	int selectedFeatureGroup = -1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.rounds);
		
		// The loader singleton is initialised with a default configuration before any adapter can
		// call displayImage.
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		TextView featureTitle = (TextView)this.findViewById(R.id.featureTitle);
		featureTitle.setText("Send a Round");
		
		// The fetch starts before the list is set up, but populateTable runs only from handler on
		// the main thread, so it cannot run before onCreate returns and options and the listeners
		// exist.
		getRounds();
	
		// Stub, empty-URI and failure states all show the same placeholder; RGB_565 uses two bytes
		// per pixel, half of ARGB_8888.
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
		
		// If there is no user yet or the lookup throws, the label keeps its layout text and the
		// exception is ignored.
		try {
			TextView fubucks = (TextView)findViewById(R.id.fubucks);
			fubucks.setText(Html.fromHtml("You have <font color=yellow>"+ Server.getUser().fubucks +" fuBucks</font> available"));
		}
		catch(Exception e) {
			
		}
		
		listView = (ExpandableListView)findViewById(R.id.roundsList);

		// This adapter is not attached here; populateTable creates and attaches a new one once the
		// rounds arrive.
		itemAdapter = new ItemAdapter();

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				// One selection per group: the tapped child is flagged, every other child in the
				// same group is cleared, and its id is stored. Example: tapping recipient 2 sets
				// roundRecipientItems[2].isSelected true, the rest false, and
				// selectedRoundRecipientId to that item's id.
				if(groupPosition == 0) {
					selectedRoundRecipientId = "";
					for(int i=0; i< roundRecipientItems.length; i++) {
						if(i == childPosition) {
							roundRecipientItems[i].isSelected = true;
							selectedRoundRecipientId = roundRecipientItems[childPosition].id;
						}
						else {
							roundRecipientItems[i].isSelected = false;
						}
					}
				}
				else {
					selectedRoundId = "";
					for(int i=0; i< roundItems.length; i++) {
						if(i == childPosition) {
							roundItems[i].isSelected = true;
							selectedRoundId = roundItems[childPosition].id;
						}
						else {
							roundItems[i].isSelected = false;
						}
					}
				}
				// Redraws the children so each detail image follows the new isSelected flags.
				itemAdapter.notifyDataSetChanged();
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
	
		// Groups stay expanded; clicks on group headers are consumed
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
		        }
		});
	
		ImageButton showMenu = (ImageButton)findViewById(R.id.showMenu);
		// With no parent the screen was opened on its own and shows a back icon; inside a parent
		// it shows the reveal icon for the side panel.
		if (this.getParent() == null)
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton)); 
		else
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
        showMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                     return;
                 }
                 mLastClickTime = SystemClock.elapsedRealtime();
                 // Inside a parent the button toggles MainActivity's actions panel; standalone it
                 // closes the screen.
                 if (RoundsActivity.this.getParent() != null) {
                     if(MainActivity.viewActionsContentView.isActionsShown())
                    	 MainActivity.viewActionsContentView.showContent();
                     else
                    	 MainActivity.viewActionsContentView.showActions();
                 }
                 else
                	 finish();
            }
        });
		
        ImageButton sendButton = (ImageButton)findViewById(R.id.sendRound);
        sendButton.setOnTouchListener(new ButtonOnTouchHighlighter(sendButton));
		sendButton.setOnClickListener(new View.OnClickListener() {
        	 public void onClick(View v) {
        		 if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                     return;
                 }
                 mLastClickTime = SystemClock.elapsedRealtime();
                 TextView txt = (TextView)findViewById(R.id.sendRoundTxt);
                 // The label text chooses the action: exactly "Send a Round" sends, and any other
                 // text, such as "Buy More Rounds" set by populateTable or the handler, opens the
                 // buy confirmation.
                 if(txt.getText().equals("Send a Round"))
                	 sendRound();
                 else
                	 buyRoundConf();
        	 }
        });
		   
		Button getCreditBtn = (Button)findViewById(R.id.showCredit);
		try {
			// Credits are compared as text, so only the exact string "0" shows the Get Coins
			// label; the catch covers a missing user and falls back to uncoloured text.
			if(Server.getUser().credits.equals("0")) {
				getCreditBtn.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Coins</font>"));
			} 
			else {
				getCreditBtn.setText(Html.fromHtml("<font color='#FFFF00'>Coins:<br>"+Server.getUser().credits+"</font>"));
			}
		} catch (Exception e) {
			getCreditBtn.setText(Html.fromHtml("Get<br>Coins"));
		}
		
		getCreditBtn.setOnTouchListener(new ButtonOnTouch(getCreditBtn));
		getCreditBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
            	// Every branch below leaves userId equal to the current user's id, which is then
            	// passed to whichever purchase screen opens.
            	String userId = Server.getUser().id;
 	            if(Server.getUser().id.equals(Server.getRecipientId())) {
 	            	//if recipient is user
	            	userId = Server.getUser().id;
		        } else {  
		        	//if recipient is user's friend
		        	if(userId.equals("")) {
		        		userId = Server.getUser().id;
		        	}			            	
		        }
	            // android_inapp selects the in-app purchase activity; otherwise a WebFeatureItem
	            // is stored on Server for WebViewActivity to load, with the user id in the query
	            // string.
	            if(Server.getUser() != null && Server.getUser().android_inapp){
	            	final Intent intent = new Intent(RoundsActivity.this, GetCreditsActivity.class);
	            	intent.putExtra("userId", userId);
					startActivity(intent);
	            }
	            else {
		            WebFeatureItem item = new WebFeatureItem();
		        	item.title = "Get Coins";
		            item.dest = "https://app.example/mobile/purchase_android.php?recipient="+userId;
		            item.id = 2000;
		            Server.setWebFeatureItem(item);
		            final Intent intent = new Intent(RoundsActivity.this, WebViewActivity.class);
		            startActivity(intent);
	            }
            }
        });
		
	}
	
	/**
	 * Runs on the main thread from handler after a fetch. Attaches a new adapter over the arrays
	 * just copied, expands both groups (group clicks are consumed, so they stay open) and sets the
	 * action label to send, or to buy when Server.canBuyRounds() is true.
	 */
	public void populateTable () {
		listView = (ExpandableListView)findViewById(R.id.roundsList);
		itemAdapter = new ItemAdapter();
		listView.setAdapter(itemAdapter);
		listView.expandGroup(0);
		listView.expandGroup(1);
		TextView txt = (TextView)findViewById(R.id.sendRoundTxt);
		txt.setText("Send a Round");
		if(Server.canBuyRounds()) {
			txt = (TextView)findViewById(R.id.sendRoundTxt);
			txt.setText("Buy More Rounds");
		}
	}
	
	/**
	 * Same labelling as the credit setup in onCreate; called after a purchase so the button shows
	 * the new balance.
	 */
	public void updateCreditBtn () {
		Button getCreditBtn = (Button)findViewById(R.id.showCredit);
		try {
			if(Server.getUser().credits.equals("0")) {
			getCreditBtn.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Coins</font>"));
			} 
			else {
				getCreditBtn.setText(Html.fromHtml("<font color='#FFFF00'>Coins:<br>"+Server.getUser().credits+"</font>"));
			}
		} catch (Exception e) {
			getCreditBtn.setText(Html.fromHtml("Get<br>Coins"));
		}
	}
	
	/**
	 * Called by the handler after a purchase; waits 2000 ms and fetches the rounds again. The
	 * Handler is bound to the calling thread's looper, so the caller must be a thread with one, as
	 * the main thread is.
	 */
	public void getRoundsAfterDelay () {
		final Handler handler = new Handler();
		final Runnable delayedAsyncTask = new Runnable() {
			public void run() {
				getRounds();
		    }
		};
		//Schedules a task to run after specified time
		final int DELAYING_TIME=2000;
		handler.postDelayed(delayedAsyncTask, DELAYING_TIME);
		
	}
	
	/**
	 * Cancels any toast, shows a cancelable progress dialog and fetches on a worker thread. Every
	 * path posts exactly one message: the server error text, the generic something_wrong string,
	 * or roundsFetched after copying the arrays; every path also dismisses the dialog, ignoring
	 * IllegalArgumentException.
	 */
	public void getRounds () {
		if(toast != null) {
			toast.cancel();
		}
		progressDialog = ProgressDialog.show(this,"","Fetching Gift Rounds...");
		progressDialog.setCancelable(true);
		// Starts a new thread
		Thread thread = new Thread() {
			@Override public void run() {
				try {
					Server.Requests.getRounds();
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
	        		// ErrorException carries server text in response.html; it is posted unchanged
	        		// and shown as a toast unless it is empty.
	        		messageString = e.response.html;
	            	Message message = handler.obtainMessage(1,messageString);
	                handler.sendMessage(message);
					try {
						progressDialog.dismiss();
					}
					catch(IllegalArgumentException e1){}
	                return;
	        	} catch (Exception e) {
					// Any other failure is reported to Firebase Crash and logged, and the user
					// sees only the localised generic message.
					FirebaseCrash.report(e);
					Log.d("RoundsException",e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1,messageString);
	                handler.sendMessage(message);
					try {
						progressDialog.dismiss();
					}
					catch(IllegalArgumentException ex){}
					return;
				}
	        	// The arrays are assigned on the worker thread; the message sent after them is
	        	// what makes the main thread rebuild the list from them.
	        	roundItems = Server.getRoundItems();
				roundRecipientItems = Server.getRoundRecipientItems();
				Log.i("RoundsActivity","RoundsActivity "+roundItems.length + " "+roundRecipientItems.length);
				Message message = handler.obtainMessage(1,roundsFetched);
                handler.sendMessage(message);
				try {
					progressDialog.dismiss();
				}
				catch(IllegalArgumentException e){}
			}
		};
		thread.start();
	}
	
	/**
	 * Shows a one-button alert; an empty message shows nothing and a failure to show is ignored.
	 */
	public void showDialog (String message) {
		if(message.length() == 0)
			return;
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
		alertbox.setTitle("");
		alertbox.setMessage(message);
		alertbox.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = alertbox.create();
		try {
			dialog.show();
		}
		catch(Exception e){}
	}
	
	/**
	 * Inflates the custom toast layout, centres it and keeps it in toast so the next network
	 * action can cancel it; empty text shows nothing.
	 */
	public void showToast (String message) {
		if(message.length() == 0)
			return;
		LayoutInflater inflater = getLayoutInflater();
	    View view = inflater.inflate(R.layout.toast_custom,
	    		(ViewGroup)findViewById(R.id.toast_custom));
	    
	    TextView txt = (TextView)view.findViewById(R.id.texttoast);
	    txt.setText(message);
	    
	    toast = new Toast(getBaseContext());
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.setView(view);
	    toast.setDuration(Toast.LENGTH_LONG);
	    toast.show();
	}
	
	/**
	 * Checks the drink first, then the recipient, showing one alert and returning at the first
	 * missing choice. Only with both ids set does it send on a worker thread, following the same
	 * one-message pattern as getRounds with roundsSent on success.
	 */
	public void sendRound () {
		if(selectedRoundId.equals("")) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
			alertbox.setTitle("");
			alertbox.setMessage("Plz select a drink");
			alertbox.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = alertbox.create();
			try {
				dialog.show();
			}
			catch(Exception e){}
			return;
		}
		if(selectedRoundRecipientId.equals("")) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
			alertbox.setTitle("");
			alertbox.setMessage("Plz select a recipient");
			alertbox.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = alertbox.create();
			try {
				dialog.show();
			}
			catch(Exception e){}
			return;
		}
		if(toast != null) {
			toast.cancel();
		}
		progressDialog = ProgressDialog.show(this, "", "Sending a Round...");
		progressDialog.setCancelable(true);
		// Starts a new thread
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Server.Requests.sendRounds(selectedRoundId,selectedRoundRecipientId);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
	        		messageString = e.response.html;
	            	Message message = handler.obtainMessage(1,messageString);
	                handler.sendMessage(message);
					try {
						progressDialog.dismiss();
					}
					catch(IllegalArgumentException e1){}
	                return;
	        	} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("RoundsException",e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1,messageString);
	                handler.sendMessage(message);
					try {
						progressDialog.dismiss();
					}
					catch(IllegalArgumentException ex){}
					return;
				}
				Message message = handler.obtainMessage(1,roundsSent);
                handler.sendMessage(message);
				try {
					progressDialog.dismiss();
				}
				catch(IllegalArgumentException e){}
			}
		};
		thread.start();
	}
	
	/**
	 * Asks for confirmation using text from Server.getBuyRoundsText(); only the Buy button goes on
	 * to buyRound, and No just closes the dialog.
	 */
	public void buyRoundConf () {
		if(toast != null) {
			toast.cancel();
		}
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
		alt_bld.setTitle("Buy More Rounds");
		alt_bld.setMessage(Server.getBuyRoundsText()).setCancelable(true);
		alt_bld.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					 dialog.dismiss();
				}
				catch(Exception e) {}
			}
		});
		alt_bld.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				buyRound();
			}
		});
		AlertDialog alert = alt_bld.create();
		try {
			alert.show();
		}
		catch(Exception e){}
	}
	
	/**
	 * Same worker pattern as getRounds, posting roundsPurchased on success; the handler then shows
	 * the server message, updates the coin button and fetches the rounds again after a delay.
	 */
	public void buyRound () {
		if(toast != null) {
			toast.cancel();
		}
		progressDialog = ProgressDialog.show(this,"","Buying More Rounds...");
		progressDialog.setCancelable(true);
		// Starts a new thread
		Thread thread = new Thread() {
			@Override public void run() {
				try {
					Server.Requests.buyMoreRounds();
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
	        		messageString = e.response.html;
	            	Message message = handler.obtainMessage(1,messageString);
	                handler.sendMessage(message);
					try {
						progressDialog.dismiss();
					}
					catch(IllegalArgumentException e1){}
	                return;
	        	} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("RoundsException",e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message message = handler.obtainMessage(1,messageString);
	                handler.sendMessage(message);
					try {
						progressDialog.dismiss();
					}
					catch(IllegalArgumentException ex){}
					return;
				}
				Message message = handler.obtainMessage(1,roundsPurchased);
                handler.sendMessage(message);
				try {
					progressDialog.dismiss();
				}
				catch(IllegalArgumentException e){}
			}
		};
		thread.start();
	}
	
	/**
	 * Inside a parent, the first back press opens the actions panel and a press while it is open
	 * finishes the screen; standalone, back just finishes.
	 */
	public void onBackPressed() {
		Log.i("RoundsActivity","RoundsActivity onBackPressed");
		if (RoundsActivity.this.getParent() != null) {
			if(MainActivity.viewActionsContentView.isActionsShown())
           	 	finish();
           	 else
           		 MainActivity.viewActionsContentView.showActions();
        }
        else {
        	finish();
        }
	}
	  
	protected void onStart() {
		Log.i("RoundsActivity","RoundsActivity onStart");
	    super.onStart();
	}
	  
	protected void onStop() {
		Log.i("RoundsActivity","RoundsActivity onStop");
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
    	// Any menu item returns to MainActivity and clears the activities above it in the task.
    	Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
    	mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(mainIntent);
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
    
    /**
     * Created with the activity, so it runs on the main thread. fetched rebuilds the list; sent
     * shows the server message and refreshes the fuBucks and action labels; purchased shows the
     * message, updates coins and schedules a refetch; any other non-empty text is toasted as an
     * error.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage (Message message) {
        	String messageString = (String)message.obj;
            
            if(messageString.equals(roundsFetched)) {
            	populateTable();
            }
            else if(messageString.equals(roundsSent)) {
            	showToast(Server.getMessage().message_text);
            	TextView fubucks = (TextView)findViewById(R.id.fubucks);
            	fubucks.setText(Html.fromHtml("You have <font color=yellow>"+ Server.getUser().fubucks +" fuBucks</font> available"));
            	TextView txt = (TextView)findViewById(R.id.sendRoundTxt);
        		txt.setText("Send a Round");
        		// The label goes back to send unless the server now allows buying, in which case
        		// the next tap opens the buy confirmation.
        		if(Server.canBuyRounds()) {
        			txt = (TextView)findViewById(R.id.sendRoundTxt);
        			txt.setText("Buy More Rounds");
        		}
            }
            else if(messageString.equals(roundsPurchased)) {
            	showToast(Server.getMessage().message_text);
            	updateCreditBtn();
            	getRoundsAfterDelay();
            }
            else if(messageString.length() > 0 && !messageString.equals(roundsFetched) && !messageString.equals(roundsSent) && !messageString.equals(roundsPurchased)){
            	showToast(messageString);
            }
        }
    };
	
    /**
     * Two-group adapter that reads the activity's arrays directly; getChild and getGroup return
     * null, so all lookups go by position.
     */
    class ItemAdapter extends BaseExpandableListAdapter {
        private class ViewHolder {
            public ImageView image;
            public TextView text;
            public ImageView detail;
        }
        
        /**
         * The listener keeps a static URI list so each image fades in only the first time it is
         * shown.
         */
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        
        public int getGroupCount() {
        	return groupTitles.length;
        }
        
        /**
         * A null array throws here and the catch returns 0, so both groups are empty before the
         * first fetch.
         */
        public int getChildrenCount(int groupPosition) {
        	try{
        		if(groupPosition == 0){
        			return roundRecipientItems.length;
        		}
        		else {
        			return roundItems.length;
        		}
        	} catch (Exception e) {}
        	return 0;
        }
        
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }
        
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        
        public boolean hasStableIds() {
            return true;
        }
        
        public Object getGroup(int groupPosition) {
			return null;
		}
        public long getGroupId(int groupPosition) {
			return groupPosition;
		}
        
        public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
        	View view = null;
			if (convertView == null) {
				final LayoutInflater inflater = RoundsActivity.this.getLayoutInflater();
				view = inflater.inflate(R.layout.group_row, parent, false);
			} else {
				view = convertView;
			}
			TextView title1 = (TextView) view.findViewById(R.id.row_name);
			title1.setTypeface(null, Typeface.BOLD);
			title1.setText(groupTitles[groupPosition]);
			// Zero indicator bounds give the expand indicator no width.
			listView.setIndicatorBounds(0, 0);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			String titleId = groupTitles[groupPosition];
			// An empty title shrinks the row to 1 px; otherwise the height is 40 dp in pixels,
			// rounded. Example: density 2.0 gives (int)(80 + 0.5) = 80 px, density 1.5 gives 60
			// px.
			if (titleId.equals("")) {
				lp.height = 1;
			} else {
				lp.height = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
			}

			view.setBackgroundColor(0xFF3C3C3C);
			view.requestLayout();
			return view;
		}
        
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        
        /**
         * Reuses views through ViewHolder. Recipients show text only; drinks also load an image
         * from the server path. The detail image is set to GONE first and shown only for the
         * selected child, since a reused view keeps its last state.
         */
        public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = RoundsActivity.this.getLayoutInflater();
                view = inflater.inflate(R.layout.round_list_item, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) view.findViewById(R.id.text);
                holder.image = (ImageView) view.findViewById(R.id.image);
                holder.detail = (ImageView) view.findViewById(R.id.detail);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if(groupPosition == 0) {
            	holder.image.setVisibility(View.GONE);
            	holder.text.setText(roundRecipientItems[childPosition].name);
            	holder.detail.setVisibility(View.GONE);
            	if(roundRecipientItems[childPosition].isSelected)
            		holder.detail.setVisibility(View.VISIBLE);
            }
            else {
            	holder.image.setVisibility(View.VISIBLE);
            	try{
            		// Loader errors are ignored so the row still shows its text.
            		imageLoader.displayImage("https://app.example/" + roundItems[childPosition].img, holder.image, options, animateFirstListener);
            	} catch (Exception e) {}
            	holder.text.setText(roundItems[childPosition].name);
            	holder.detail.setVisibility(View.GONE);
            	if(roundItems[childPosition].isSelected)
            		holder.detail.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
    
    /**
     * Flat adapter over roundItems; returns 0 rows while the array is null, and every row's detail
     * image is hidden.
     */
    class RoundItemAdapter extends BaseAdapter {
    	
    	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
				
        @Override
        public int getCount() {
        	if(roundItems == null)
    			return 0;
            return roundItems.length;
        }
  
        @Override
        public Object getItem(int position) {
            return position;
        }
  
        @Override
        public long getItemId(int position) {
            return position;
        }
  
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder;
        	if (convertView == null) {
                LayoutInflater inflater = RoundsActivity.this.getLayoutInflater();
                convertView = inflater.inflate(R.layout.round_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.text = (TextView) convertView.findViewById(R.id.text);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.detail = (ImageView) convertView.findViewById(R.id.detail);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        	viewHolder.roundId = ""+roundItems[position].id;
        	viewHolder.text.setText(roundItems[position].name);
        	
        	imageLoader.displayImage("https://app.example" + roundItems[position].img, viewHolder.image, options, animateFirstListener);
        	viewHolder.detail.setVisibility(View.GONE);
            return convertView;
        }
  
        private class ViewHolder {
            public TextView text;
            public ImageView image;
            public ImageView detail;
            public String roundId;
        }
    }
    
    /**
     * Flat adapter over recipients that shows each name with the recipient's fuBucks balance in
     * yellow, and returns 0 rows while the array is null.
     */
    class RoundRecipientItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
        	if(roundRecipientItems == null)
    			return 0;
            return roundRecipientItems.length;
        }
  
        @Override
        public Object getItem(int position) {
            return position;
        }
  
        @Override
        public long getItemId(int position) {
            return position;
        }
  
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder;
        	if (convertView == null) {
                LayoutInflater inflater = RoundsActivity.this.getLayoutInflater();
                convertView = inflater.inflate(R.layout.round_recipient_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.text = (TextView) convertView.findViewById(R.id.text);
                viewHolder.detail = (ImageView) convertView.findViewById(R.id.detail);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        	viewHolder.roundRecipientId = ""+roundRecipientItems[position].id;
        	viewHolder.text.setText(Html.fromHtml(roundRecipientItems[position].name+" <font color=yellow>("+ roundRecipientItems[position].fubucks +" fuBucks)</font>"));
        	viewHolder.detail.setVisibility(View.GONE);
        	return convertView;
        }
  
        private class ViewHolder {
            public TextView text;
            public ImageView detail;
            public String roundRecipientId;
        }
    }
    
    /**
     * Static, so the URI list outlives any one adapter and is shared by every listener instance.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The first appearance of a URI fades in over 500 ms; later loads of the same URI
				// set the bitmap directly.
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
