/*
 * Shows the current spotlight auction and lets the user bid on the next one. onCreate sets up the
 * menu or back button, the fubucks balance, the spotlighted-user row and the bid button, and then
 * starts getSpotlight. Network work runs on plain threads (getSpotlight, placeBid) that never
 * touch views: each posts a String to handler, which on the main thread either fills the views
 * from Server.getSpotlight(), toasts messageString, or toasts the posted text as an error.
 * messageString is shared between those threads and handler, and populateTabs must only run after
 * Server.Requests.getSpotlight() has succeeded.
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
import android.graphics.Color;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlingShopItems;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class SpotlightActivity extends Activity {
	public LazyAdapter adapter;
	public ArrayList<LazyAdapter> adapters;
	public BlingAdapter blingAdapter;
	public ArrayList<BlingAdapter> blingAdapters;
    public ListView list;
    public GridView blingGrid;
    private BlingShopItems[] blingItems;
    int fubucks;
    int credits;
    String selectedItemId;
    String selectedItemName;
    public int selectedTab;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	// UNIVERSAL IMAGE CACHER INIT
	DisplayImageOptions options;
	/**
	 * Written by the worker threads before they post to handler; handler reads it only for the
	 * fuPalSent marker, and an empty value means no toast.
	 */
	private String messageString = "";
    Toast toast;
    private ProgressDialog progressDialog;
    private Dialog mDialog;
    private TabHost mTabHost;
    
    /**
     * The two markers are compared by value in handleMessage to tell success posts apart from
     * error text.
     */
    final String blingFetched = "Bling Fetched";
    final String fuPalSent = "fuPal Sent";
	long amount = 0;
	long fee = 0;
	long totalAmount = 0;
	/**
	 * One timestamp is shared by showMenu, recipientLayout and placeBid, so any click within 1000
	 * ms of the last accepted click on any of them is dropped: accepted at 5000 ms, a click at
	 * 5800 is ignored, one at 6000 passes because 6000 - 5000 is not below 1000.
	 */
	private long mLastClickTime = 0;

	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spotlight);

		// The loader is a process-wide singleton and is initialised here with default
		// configuration before options are built.
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.showStubImage(R.drawable.emptyimage)
		.showImageForEmptyUri(R.drawable.emptyimage) // if empty URI 
		.showImageOnFail(R.drawable.emptyimage) // any failure 
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();

		// SHOW/HIDE HOME BUTTON
		ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
		// No parent means the activity was started on its own, so the button is a back button that
		// finishes; with a parent it is hosted in an activity group and toggles MainActivity's
		// actions view.
		if (getParent() == null) {
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		} else { // child of activity group
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		}
		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		showMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				if (getParent() == null) { // if parent is null, finish, destroy activity
					finish();
				} else {// if parent is not null, do something with parent
					if (MainActivity.viewActionsContentView.isActionsShown()) {
						MainActivity.viewActionsContentView.showContent();
					} else {
						MainActivity.viewActionsContentView.showActions();
					}
				}
			}
		});

		TextView fubucksView = (TextView) findViewById(R.id.fubucks);
		// If credits is "0" only the label is shown; otherwise the fubucks count sits above it,
		// e.g. "250<br>fubucks". Any exception while reading the user falls back to the plain
		// label.
		try {
			if (Server.getUser().credits.equals("0")) {
				fubucksView.setText(Html.fromHtml("<font color='#FFFF00'>fubucks</font>"));
			} else {
				fubucksView.setText(Html.fromHtml("<font color='#FFFF00'>"+ Server.getUser().fubucks+"<br>fubucks</font>"));
			}
		} catch (Exception e) {
			fubucksView.setText(Html.fromHtml("fubucks"));
		}
		
		LinearLayout recipientLayout = (LinearLayout) findViewById(R.id.recipientLayout);
		recipientLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Extras are read from Server.getSpotlight() at click time, so they reflect the
				// latest completed fetch.
				Intent i = new Intent(SpotlightActivity.this, UserProfileActivity.class);
				i.putExtra("userId", Server.getSpotlight().user_id);
				i.putExtra("userName", Server.getSpotlight().name);
				i.putExtra("userColor", Server.getSpotlight().lclass_color);
				i.putExtra("userImageUrl", Server.getSpotlight().img);
				startActivity(i);
			}
		});
				
		Button placeBid = (Button) findViewById(R.id.placeBid);
		placeBid.setOnTouchListener(new ButtonOnTouch(placeBid));
		placeBid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				confirmplaceBid();
			}
		});

		// Called last so every view used by populateTabs is already inflated.
		getSpotlight();
	}
		
    /**
     * Cancels any visible toast, shows a progress dialog and runs the request on a new thread. An
     * ErrorException posts the server's text unchanged, any other exception posts the generic
     * something_wrong string, and success posts blingFetched. Every path dismisses the progress
     * dialog; an IllegalArgumentException from dismiss is ignored so a late dismiss cannot end the
     * thread with an uncaught exception.
     */
    public void getSpotlight() {
    	if (toast != null) {
    		toast.cancel();
    	}
    	progressDialog = ProgressDialog.show(this,"", "Fetching...");
        new Thread() {
            public void run() {
                try {
                	Server.Requests.getSpotlight();
            	} catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                	// The what value 1 is not inspected by handler; it branches only on the String
                	// in obj.
                	Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException ex) {
						// nothing
					}        
					return;
                } catch (Exception e) {
                    Log.d("BlingException",e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                	Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException ex) {
						// nothing
					}        
					return;
                }
                
                // Posting rather than calling populateTabs directly keeps all view updates on the
                // main thread.
                Message message = handler.obtainMessage(1, blingFetched);
                handler.sendMessage(message);
				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException ex) {
					// nothing
				}        
            }
        }.start();
    }
    
    /**
     * An empty message returns without building a dialog, and a failure to show it is swallowed.
     */
    public void showDialog(String message) {
    	if (message.length()==0) return;
    	AlertDialog.Builder builder;
    	AlertDialog alertDialog;

    	builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
    	builder.setTitle("");
    	builder.setMessage(message);
    	builder.setPositiveButton(getString(R.string.OK),
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			dialog.cancel();
    		}
    	});
    	alertDialog = builder.create();
    	try {
    		alertDialog.show();
    	} catch (Exception e) {
    	}        
    }
    
    /**
     * The toast is kept in a field so getSpotlight and placeBid can cancel it before starting a
     * new request. An empty message shows nothing; lengthType is Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public void showToast(String message, int lengthType) {
    	if (message.length()==0) return;
    	LayoutInflater inflater = getLayoutInflater();
    	View layout = inflater.inflate(R.layout.toast_custom,
    			(ViewGroup) findViewById(R.id.toast_custom));

    	// set a message
    	TextView text = (TextView) layout.findViewById(R.id.texttoast);
    	text.setText(message);
    	
    	// Toast...
    	toast = new Toast(getBaseContext());
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.setView(layout);
    	toast.setDuration(lengthType);
    	toast.show();	

    }
    
    
    
    /**
     * Runs on the main thread after a successful fetch. The bid box is prefilled with minimum_bid,
     * so confirming without editing bids the minimum.
     */
    public void populateTabs() {

		((TextView) findViewById(R.id.name)).setText(Server.getSpotlight().name);
		((TextView) findViewById(R.id.winningBid)).setText(Server.getSpotlight().winning_bid);
		((TextView) findViewById(R.id.pitch)).setText(Server.getSpotlight().pitch);
		((TextView) findViewById(R.id.nextSpotlight)).setText(Server.getSpotlight().next_spotlight);
		((TextView) findViewById(R.id.currentHighBid)).setText(Server.getSpotlight().current_bid);
		((TextView) findViewById(R.id.minBid)).setText(Server.getSpotlight().minimum_bid_txt);
		((EditText) findViewById(R.id.bid)).setText(Server.getSpotlight().minimum_bid);

    	// A missing colour falls back to white; otherwise the hex digits get a leading '#', e.g.
    	// "FF0000" becomes "#FF0000". Color.parseColor throws IllegalArgumentException on a string
    	// it cannot parse.
    	String color = Server.getSpotlight().lclass_color;
		if (color == null || color.equals("")) {
			color = "FFFFFF";
		}
		((TextView) findViewById(R.id.name)).setTextColor(Color.parseColor("#" + color));
		
		// Relative paths such as "/img/a.jpg" get the site domain prefixed; absolute http or https
		// URLs are kept.
		String existingImageUrl = Server.getSpotlight().img;
		// we need to fix this url by adding domain name
		if (!existingImageUrl.startsWith("http")) existingImageUrl = "https://site.example" + existingImageUrl;
		
		try {
			// A Glide failure is ignored and the ImageView keeps its current content.
			Glide.with(this).load( existingImageUrl ).into(((ImageView) findViewById(R.id.img)));
		} catch (Exception e) {
			;
		}
	}

	
	@SuppressLint("InflateParams")
	private static View createTabTextView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		final TextView textView = (TextView) view.findViewById(R.id.tabsText);
		textView.setTextSize(16); 
		textView.setText(text);
		return view;
	}

    
	
    public void adjustHeights() {
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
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

	/**
	 * The only check here is that the bid text is non-empty; an empty box shows a toast and stops.
	 * Otherwise the dialog title repeats the entered amount and only the positive button goes on
	 * to placeBid.
	 */
	public void confirmplaceBid() {
		if (((EditText) findViewById(R.id.bid)).getText().toString().length() == 0) {
			showToast("Please enter a bid amount", Toast.LENGTH_SHORT);
			((EditText) findViewById(R.id.bid)).setFocusable(true);
			return;
		}

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        builder.setTitle("Placing " + ((EditText) findViewById(R.id.bid)).getText().toString() + " fubucks bid for the next spotlight.").setCancelable(true);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
            	 // Cancel just lets the dialog close, with no request sent.
            	 return;
             }
        });
        builder.setPositiveButton("Place Bid", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// placeBid only starts its thread and returns, so the keyboard is hidden while the
            	// request is still running.
            	placeBid();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.bid)).getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        AlertDialog alert = builder.create();
    	try {
    		alert.show();
    	} catch (Exception e) {
    	}        
	}
	
	
	
	/**
	 * Follows the same thread, progress-dialog and posting pattern as getSpotlight, reading the
	 * bid text on the main thread before the thread starts. Unexpected exceptions are also sent to FirebaseCrash.
	 */
	public void placeBid() {
    	if (toast != null) {
    		toast.cancel();
    	}
    	progressDialog = ProgressDialog.show(this,"", "Placing Bid...");
    	final String bid = ((EditText) findViewById(R.id.bid)).getText().toString();
        new Thread() {
            public void run() {
                try {
                	Server.Requests.bidSpotlight(bid);
            	} catch (Server.Requests.ErrorException e) {
            		messageString = e.response.html;
                	Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException ex) {
						// nothing
					}        
					return;
                } catch (Exception e) {
                	FirebaseCrash.report(e);  // to gather crash reports
            		Log.d("SendBlingException",e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                	Message message = handler.obtainMessage(1, messageString );
                    handler.sendMessage(message);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException ex) {
						// nothing
					}        
					return;
                }
            
                // messageString is set before fuPalSent is posted, so handler toasts the server's
                // reply text; an empty reply shows nothing.
                messageString = Server.getMessage().message_text;
                Message message = handler.obtainMessage(1, fuPalSent);
                handler.sendMessage(message);
				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException ex) {
					// nothing
				}        
            }
        }.start();
    }
    
    
    // GLOBAL HANDLER
    Handler handler = new Handler() {
        // Every poster sends a String as obj. The two markers pick populateTabs or the
        // messageString toast; any other non-empty text is an error message and is toasted as-is.
        @Override
		public void handleMessage(Message msg) {
            String text = (String) msg.obj;

            if (text.equals(blingFetched)) {
            	populateTabs();
            }  else if (text.equals(fuPalSent)) {
            	if (messageString.length() > 0) {
        			showToast(messageString,Toast.LENGTH_LONG);
            	}
            } else {
            	if (text.length() > 0) {
        			showToast(text,Toast.LENGTH_LONG);
            	}
            }
        }
    };
	
    

    
    
    /**
     * The framework calls this before showing a managed dialog created through showDialog(int). Id
     * 10 builds a purchase question from selectedItemName and the recipientName view, id 20 shows
     * messageString, and any other id clears mDialog.
     */
    @Override
    protected void onPrepareDialog (int id, Dialog dialog) {
	    switch(id) {
	    case 10:
	    	((AlertDialog) dialog).setMessage("Would you like to buy " + selectedItemName + " bling for " + ((TextView) findViewById(R.id.recipientName)).getText() + " ?");
		    break;
	    case 20:
	        AlertDialog alertDialog = (AlertDialog) dialog;
	    	alertDialog.setMessage(messageString);
	    	break;
	    default:
	    	mDialog = null;
	    }
    }

    /**
     * When hosted, a first back press reveals the actions view and a second, with actions showing,
     * finishes; standalone it always finishes.
     */
    @Override
    public void onBackPressed() {
 		Log.i("SpotlightActivity", "SpotlightActivity onBackPressed");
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
		Log.i("fuPalActivity", "fuPalActivity onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("fuPalActivity", "fuPalActivity onStop");
		super.onStop();
	}
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_main, menu);
    return true;
  }

  /**
   * Any menu item returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP removes activities stacked
   * above an existing MainActivity instance.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
	Intent intent = new Intent(SpotlightActivity.this.getApplicationContext(), MainActivity.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	SpotlightActivity.this.startActivity(intent);
	return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return true;
  }
  
}
