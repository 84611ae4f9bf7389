/*
 * Runs a drinks-and-gifts shop screen: the user picks an item from tabbed grids and sends it, with
 * an optional message, to the recipient held by Server. onCreate wires the buttons and the
 * TabHost, then getGifts either reuses the "gifts" entry of Server's data cache or fetches on a
 * worker thread that posts a string to handler, which calls populateTabs on the main thread to
 * build one tab and one GiftAdapter per category. A grid tap goes through onGiftClick, which fills
 * the selectedItem fields and opens the send popup; its send button calls sendGift, whose worker
 * thread reports back through the same handler. The fields messageString and mLastClickTime are
 * shared by all these paths.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.GiftShopItems;
import com.dorvitra.mobile.siteObjects.User;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.dorvitra.mobile.utils.Server.Requests;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class GiftShopActivity extends Activity implements TabHost.OnTabChangeListener {

	public LazyAdapter adapter;
	public ArrayList<LazyAdapter> adapters;
	public GridView giftGrid;
	private TabHost mTabHost;
	public GiftAdapter giftAdapter;
	/**
	 * Set from the cache or after a successful fetch; the tab, click and popup code reads
	 * Server.getGiftShopItems() directly instead of this field.
	 */
	private GiftShopItems[] giftItems;
	/**
	 * One adapter per category in tab order, so the index from mTabHost.getCurrentTab() selects
	 * the adapter of the visible tab.
	 */
	public ArrayList<GiftAdapter> giftAdapters;
	public ListView list;
	private ProgressDialog progressDialog;
	
	

	/**
	 * Tab index from the "tab" intent extra, defaulting to 0; populateTabs applies it only when it
	 * is greater than 0.
	 */
	private int selectedTab;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_shop);
		// The singleton loader is initialised here with default configuration; the options built
		// next are used by every displayImage call in this class.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// A placeholder shows while loading, for an empty URI and on failure; images are cached in
		// memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		selectedTab = getIntent().getIntExtra("tab", 0);

		TextView title = (TextView) findViewById(R.id.featureTitle);
		title.setText("Drinks & Gifts");

		// set recipient name and image
		setRecipientInfo();

		final ImageButton showMenuBtn = (ImageButton) findViewById(R.id.showMenu);

		// With no parent the activity stands alone, so the button is a back arrow that finishes;
		// inside a parent it toggles MainActivity's actions panel.
		if (getParent() == null) {
			showMenuBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.backbutton));
		} else {
			showMenuBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.reveal));
		}
		showMenuBtn.setOnTouchListener(new ButtonOnTouchHighlighter(
				showMenuBtn));
		showMenuBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// ignore repeated taps within a second
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				// mLastClickTime is one field for every button here, so a tap on any of them
				// blocks taps on all for 1000 ms; taps at 5000 and 5600 ms drop the second, while
				// one at 6000 ms passes because the difference is not below 1000.
				mLastClickTime = SystemClock.elapsedRealtime();
					if (getParent() != null){
						if (MainActivity.viewActionsContentView.isActionsShown()) {	
							MainActivity.viewActionsContentView.showContent();
						}
						else {
							MainActivity.viewActionsContentView.showActions();
						}
					}
					else
						finish();
				}
		});

		final ImageButton showCreditBtn = (ImageButton) findViewById(R.id.showCredit);
		showCreditBtn.setOnTouchListener(new ButtonOnTouchHighlighter(
				showCreditBtn));
		showCreditBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				Intent intent = new Intent(GiftShopActivity.this,
						RoundsActivity.class);
	            startActivity(intent);
			}
		});

		final Button changeRecipient = (Button) findViewById(R.id.changeRecipient);
		changeRecipient.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// The yellow text marks the pending change; onResume sets it back to white when
				// this screen returns.
				changeRecipient.setTextColor(Color.YELLOW);
				Intent intent = new Intent(GiftShopActivity.this,
						RecipientsActivity.class);
	            startActivity(intent);

			}
		});
		
		Button sendBlingBtn = (Button) findViewById(R.id.sendBlingBtn);
		sendBlingBtn.setOnTouchListener(new ButtonOnTouch(sendBlingBtn));
		sendBlingBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// sendGift only starts a worker thread, so the popup closes at once without
				// waiting for the server's answer.
				final EditText input = (EditText) findViewById(R.id.sendBlingMsg);
				sendGift(input.getText().toString());
				closeSendBlingPopup();
			}
		});
		
		Button sendBlingCloseBtn = (Button) findViewById(R.id.sendBlingClose);
		sendBlingCloseBtn.setOnTouchListener(new ButtonOnTouch(sendBlingCloseBtn));
		sendBlingCloseBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				closeSendBlingPopup();
			}
		});

		// initializing the TabHost
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before tabs are added to a TabHost found by id, which is why getGifts,
		// and through it populateTabs, comes after it.
		mTabHost.setup();
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		getGifts();

	}
	
	/**
	 * Hides the soft keyboard of the message field and the overlay frame; used by the send and
	 * close buttons and by onBackPressed.
	 */
	public void closeSendBlingPopup() {
		final EditText input = (EditText) findViewById(R.id.sendBlingMsg);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		FrameLayout sendBlingView = (FrameLayout) findViewById(R.id.sendBlingView);
		sendBlingView.setVisibility(View.GONE);
	}
	
	public void getGifts() {
		// Cache hit: the tabs are built right away on the calling thread with no progress dialog
		// or request.
		if (Server.getDataCache().get("gifts")!=null){
			giftItems=(GiftShopItems[]) Server.getDataCache().get("gifts");
			populateTabs();
		}
		else{
			if (toast != null)
				toast.cancel();

			// The worker thread dismisses this dialog on each of its three exit paths, ignoring
			// IllegalArgumentException, which is thrown when the dialog's window is already gone.
			progressDialog = ProgressDialog.show(this, "", "Fetching Gifts...");
			new Thread() {

				public void run() {
					try {
						String recipientId = Server.getRecipientId();
						// Because || binds tighter than ?:, the user's own id is requested when
						// the recipient equals the user or is empty; otherwise the recipient id is
						// used.
						Requests.getGifts(Server.getUser().id.equals(Server
								.getRecipientId())
								|| recipientId.equals("")?Server.getUser().id:recipientId);
					} catch (Requests.ErrorException e) {
						// show error
						System.out.println(e.response.html);
						// The server's error text is posted as is; since it matches neither
						// sentinel, handler shows it as a toast.
						messageString = e.response.html;
						Message msg = handler.obtainMessage(1,
								messageString);
						handler.sendMessage(msg);
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException b) {
						}
						return;
					} catch (Exception e) {
						FirebaseCrash.report(e);
						Log.d("GiftException", e.toString());
						messageString = e.toString();
						// The exception text is replaced by the localized generic message, so the
						// raw exception only reaches the crash report and the log.
						messageString = getString(R.string.something_wrong);
						Message msg = handler.obtainMessage(1,
								messageString);
						handler.sendMessage(msg);
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException b) {
						}
						return;
					}

					// After the request returns, the parsed items are read back from Server and
					// cached under "gifts" so later visits skip the network; the giftFetched
					// sentinel tells handler to build the tabs on the main thread.
					giftItems = Server.getGiftShopItems();
					Server.setDataCache("gifts", giftItems);
					Message msg = handler.obtainMessage(1,
							giftFetched);
					handler.sendMessage(msg);
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException b) {
					}
				}
			}.start();
		}
	}

	/**
	 * Returns without showing anything for an empty message, and any exception from show() is
	 * swallowed.
	 */
	public void showDialog(String dialogMessage) {
		if (dialogMessage.length() == 0)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(dialogMessage);

		builder.setPositiveButton(this.getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int which) {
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
	 * Holds the last toast shown so getGifts and sendGift can cancel it before their progress
	 * dialog appears.
	 */
	Toast toast;
	public void showToast(String t) {
		if (t.length() == 0)
			return;
		
			final LayoutInflater inflater = getLayoutInflater();
			final View dialogLayout = inflater.inflate(R.layout.toast_custom,
					(ViewGroup) findViewById(R.id.toast_custom));

			final TextView text = (TextView) dialogLayout
					.findViewById(R.id.texttoast);
			text.setText(t);

			toast = new Toast(getBaseContext());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(dialogLayout);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
	}

	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * The recipient image path has every "tn_" removed and, when relative, gets the fixed host
	 * prefix; "/img/tn_a.jpg" becomes the host plus "/img/a.jpg". With no user the path stays
	 * empty and only the prefix is loaded.
	 */
	public void updateProfilePicture() {
		User user = Server.getUser();
		String strImage = "";
		if (user != null) {
			strImage = Server.getRecipient().profile_image;
			strImage = strImage.replace("tn_", "");
		}

		if (!strImage.startsWith("http"))
			strImage = "https://site.example" + strImage;

		imageLoader.displayImage(strImage,
				(ImageButton) findViewById(R.id.profilePicBtn), options);
	}
	

	/**
	 * Needs at least one category in Server.getGiftShopItems(), since the item count is read from
	 * index 0, and must run on the main thread, either from the cache path or from handler.
	 */
	public void populateTabs() {
		int size = Server.getGiftShopItems()[0].items.length;
		final List<String> urls = new ArrayList<String>();
		
		adapters = new ArrayList<LazyAdapter>();
		giftAdapters = new ArrayList<GiftAdapter>(); 
		for (int i=0;i<size;i++)
			urls.add("https://site.example/"+Server.getGiftShopItems()[0].items[i].img);
		String imgUrl = "";
		if (Server.getUser()!=null)
			imgUrl = Server.getRecipient().profile_image;
		if (!imgUrl.startsWith("http"))
			imgUrl = "https://site.example"+imgUrl;
		// If displayImage throws, the image view gets the bitmap from Server.fetchImage for the
		// same URL instead.
		try{
		imageLoader.displayImage(imgUrl,
				(ImageView) findViewById(R.id.recipientImage), options);
		} catch (Exception e) {
			((ImageView) findViewById(R.id.recipientImage)).setImageBitmap(Server.fetchImage(imgUrl));
		}
		
		String recipientName = "";
		String recipientColor = "";

			recipientName = Server.getRecipient().nickname;		

		// The label becomes "Self" when the recipient id equals the user id or is empty; any
		// exception, such as from a missing user, keeps the nickname.
		try {
			if (Server.getUser().id.equals(Server.getRecipientId())
					|| Server.getRecipientId().equals(""))
				recipientName = "Self";
		} catch (Exception e) {
		}
		((TextView) findViewById(R.id.recipientName))
				.setText(recipientName);

		recipientColor = Server.getRecipient().lclass_color;

		// A null color becomes white, and "#" is prepended for Color.parseColor, so "FF8800"
		// becomes "#FF8800"; a malformed value makes parseColor throw IllegalArgumentException.
		if (recipientColor == null)
			recipientColor = "FFFFFF";
		recipientColor = "#" + recipientColor;
		((TextView) findViewById(R.id.recipientName))
				.setTextColor(Color.parseColor(recipientColor));
		
		// One tab per category, with the category name as both tag and label.
		for (int i=0;i<Server.getGiftShopItems().length;i++){
		
			 // The same GridView serves every tab; the content factory rebinds it to the adapter
			 // of the current tab rather than the loop index, and onTabChanged does the same on
			 // every switch.
			 giftGrid = (GridView) findViewById(R.id.giftGrid); // Get the GridView
			
			giftAdapter = new GiftAdapter(GiftShopActivity.this, Server.getGiftShopItems()[i].items);
			giftAdapters.add(giftAdapter);

            TabHost.TabSpec firstTabSpec = mTabHost.newTabSpec(Server.getGiftShopItems()[i].name).setIndicator(Server.getGiftShopItems()[i].name).setContent(
			new TabHost.TabContentFactory() {

                public View createTabContent(String tag) {

					giftGrid.setAdapter(giftAdapters.get(mTabHost.getCurrentTab()));

					giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						public void onItemClick(AdapterView<?> a, View v, int position, long id) {
						
							onGiftClick(position);
						}
					});
					
					return giftGrid;
				}
			});
	
        	mTabHost.addTab(firstTabSpec);
        
		}
		// The listener is set only after all tabs are added, so the selection of the first tab
		// during addTab does not reach onTabChanged.
		mTabHost.setOnTabChangedListener(this);
		
		int sizeOfTabs = mTabHost.getTabWidget().getTabCount();
		for(int i=0;i<sizeOfTabs;i++)
		{
		 
		    View v = mTabHost.getTabWidget().getChildTabViewAt(i);

		    if(v != null)
		    {
		        ViewGroup.LayoutParams params = v.getLayoutParams(); 
		        
		        // Each tab shrinks to 80% of its height; 100 px becomes 80.
		        params.height = (int) (params.height * 0.8);
		        
		        View tabTitleView = v.findViewById(android.R.id.title);
		       
		        if(tabTitleView instanceof TextView)
		        {
		            TextView titleSubView = (TextView)tabTitleView;
		            titleSubView.setGravity(Gravity.CENTER);
		            titleSubView.setSingleLine(false);
		            titleSubView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		            titleSubView.setTypeface(null, Typeface.BOLD);
		            tabTitleView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT ;
		            tabTitleView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		          
		            // When the title has spare width its size scales by width/text ratio times
		            // 0.7: width 200, text 100 and size 14 give 14 × 2 × 0.7 = 19.6. Before layout
		            // getWidth() is 0, so the size stays unchanged.
		            final float realTextSize = titleSubView.getPaint().getTextSize();
			        final TextPaint paint = titleSubView.getPaint();
			        final float borderWidth = titleSubView.getWidth();
			        final float textWidth = paint.measureText(titleSubView.getText().toString());
			        // scale the title text up when there is room left in the tab
			        if (borderWidth > textWidth) {
			            float ratio = borderWidth / textWidth;
			            float newTextSize = realTextSize * ratio * 0.7f;
			            paint.setTextSize(newTextSize);
			           
			        }
		        }
		    }
		}
		
		// Applied after the tabs exist; index 0 is already current after the first addTab.
		if (selectedTab>0)
			mTabHost.setCurrentTab(selectedTab);
	}
	

	public void onTabChanged(String tabId) {
				// Rebinds the shared grid to the adapter of the newly selected tab; the first tab
				// is labelled as a drink, every other one as a gift.
				giftGrid.setAdapter(giftAdapters.get(mTabHost.getCurrentTab()));
				if(mTabHost.getCurrentTab() == 0)
					((TextView) findViewById(R.id.buying))
						.setText("You are sending a Drink to");
				else
					((TextView) findViewById(R.id.buying))
						.setText("You are sending a Gift to");
		
	}  private static View createTabTextView(final Context context, final String text) {
	        // Inflates a tab indicator from tabs_bg with its text at 16 sp.
	        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
	        TextView textView = (TextView) view.findViewById(R.id.tabsText);
	        textView.setTextSize(16);
	        textView.setText(text);
	        
	        return view;
	    }
	 
	 public void adjustHeights(){
			DisplayMetrics metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 
	 }
	    @Override
	    public void onConfigurationChanged(Configuration configuration) {

	        super.onConfigurationChanged(configuration);

	    	
	    }
	    /**
	     * Shown by onGiftClick when the tapped item needs VIP and the user does not have it.
	     */
	    public void showNoVip() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					R.style.MyAlertDialogStyle);
			builder.setTitle("VIP required");
			builder.setMessage("You have to be a VIP to buy this gift")
					.setCancelable(true);
			builder.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
	
			AlertDialog alert = builder.create();
			try {
				alert.show();
	
			} catch (Exception e) {
			}
		}
	// thread and handler
	private String messageString = "";
	/**
	 * handler compares msg.obj with these by equals; any other non-empty string is shown as a
	 * toast, and a server text equal to a sentinel is handled as that outcome.
	 */
	final String giftFetched = "Gift Fetched";
	final String giftSent = "Gift Sent";
	private Dialog mDialog;

	private long mLastClickTime = 0;
	
	/**
	 * Runs from onCreate and every onResume, so a recipient chosen in RecipientsActivity shows on
	 * return; it also copies that recipient's user_id into Server.setRecipientId, which getGifts
	 * and sendGift read.
	 */
	public void setRecipientInfo(){
		((TextView) findViewById(R.id.buying))
				.setText("You are sending a Drink to");
		if (Server.getSelectedRecipient() != null) {
			String imgUrl = null;
			imgUrl = Server.getSelectedRecipient().photo_url;
			// A relative photo path gets the host prefix, and a null one becomes "" so the loader
			// shows its empty-URI placeholder.
			if (imgUrl != null && !imgUrl.startsWith("http"))
				imgUrl = "https://site.example" + imgUrl;

			if (imgUrl == null)
				imgUrl = "";

			imageLoader.displayImage(imgUrl, (ImageView)
					findViewById(R.id.recipientImage), options);

			String recipientName = "";
			String recipientColor = "";

			recipientName = Server.getSelectedRecipient().dname;

    		// The recipient id is written before the "Self" check so that check compares against
    		// the recipient just chosen.
    		Server.setRecipientId(Server.getSelectedRecipient().user_id);
			
			try {
				if (Server.getUser().id.equals(Server.getRecipientId())
						|| Server.getRecipientId().equals(""))
					recipientName = "Self";
			} catch (Exception e) {
			}
			((TextView) findViewById(R.id.recipientName))
					.setText(recipientName);

			recipientColor = Server.getSelectedRecipient().lclass_color;

			if (recipientColor == null)
				recipientColor = "FFFFFF";
			recipientColor = "#" + recipientColor;
			((TextView) findViewById(R.id.recipientName))
					.setTextColor(Color.parseColor(recipientColor));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setRecipientInfo();
		Button changeRecipient = (Button) findViewById(R.id.changeRecipient);
		changeRecipient.setTextColor(Color.WHITE);
	}
	
	@Override
	public void onDestroy() {
		// The adapter is detached from the grid before the activity is torn down.
		GridView mGridView = giftGrid;
		if (mGridView!=null)
			mGridView.setAdapter(null);
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any dialog kept from an earlier call is cancelled first. Id 10 builds and shows a
		// purchase dialog itself and returns null; id 20 returns a message alert for the framework
		// to show; other ids return null.
		if (mDialog != null)
			mDialog.cancel();
		
		
		switch (id) {
		case 10:
			final EditText input = new EditText(this);
			input.setHint("Add a personalized message...");

			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
			builder.setMessage(
					"Would you like to buy " + selectedItemName + " for "
							+ ((TextView) findViewById(R.id.recipientName))
									.getText() + " ?").setCancelable(true);
			builder.setView(input);
			builder.setPositiveButton("Send",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                    	// Sends the typed message, then hides the keyboard opened for the
	                    	// input field.
	                    	sendGift(input.getText().toString());
	        				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        				imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	                    }
	                });
			builder.setNegativeButton("Cancel",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                    }
	                });

			AlertDialog alert = builder.create();
			// Opens the soft keyboard together with the dialog so the message can be typed at
			// once.
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			try {
				alert.show();

			} catch (Exception e) {
			}

			mDialog = null;
			break;
		case 20:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this,
					R.style.MyAlertDialogStyle);
			builder2.setMessage(messageString).setCancelable(true)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			AlertDialog alert2 = builder2.create();
			mDialog = alert2;
			break;
		default:
			mDialog = null;
			break;
		}
		return mDialog;
	}

	/**
	 * Set by onGiftClick and read by sendGift's worker thread, the popup and dialog id 10; the id
	 * has the form cat_i, so cat "3" and i "12" give "3_12".
	 */
	String selectedItemId;
	String selectedItemName;
	String selectedItemUrl;
	
	public void sendGift(final String msg) {

		if (toast != null)
			toast.cancel();

			// Unlike getGifts, there is no cache path: each call shows a dialog and starts one
			// request on a new thread.
			progressDialog = ProgressDialog.show(this, "", "Sending...");
			new Thread() {

				public void run() {
					try {
						System.out.println(selectedItemName+" - "+selectedItemId+" - "+msg);
						Requests.buyGiftItem(selectedItemId,
								Server.getRecipientId(), msg
										.toString());
					} catch (Requests.ErrorException e) {
						// show error
						messageString = e.response.html;
						Message msg = handler.obtainMessage(1,
								messageString);
						handler.sendMessage(msg);
						try {progressDialog.dismiss();} catch (IllegalArgumentException b) {}
						return;
					} catch (Exception e) {
						FirebaseCrash.report(e);
						Log.d("SendGiftException", e.toString());
						messageString = e.toString();
						messageString = getString(R.string.something_wrong);
						Message msg = handler.obtainMessage(1,
								messageString);
						handler.sendMessage(msg);
						try {progressDialog.dismiss();} catch (IllegalArgumentException b) {}
						return;
					}
					// On success the server's message text is kept in messageString for handler to
					// show, and the giftSent sentinel is posted.
					messageString = Server.getMessage().message_text;
					Message msg = handler.obtainMessage(1,
							giftSent);
					handler.sendMessage(msg);
					try {progressDialog.dismiss();} catch (IllegalArgumentException b) {}
				}
			}.start();

	}

	/**
	 * Created during construction on the main thread, so the no-argument Handler is tied to the
	 * main Looper and runs its work on the UI thread for both worker threads.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String receivedMessage = (String) msg.obj;

			if (receivedMessage.equals(giftFetched)) {
				populateTabs();
			} else if (receivedMessage.equals(giftSent)) {

				if (messageString.length() > 0)
					showToast(messageString);
				// Each successful send increments the "drinksSent" counter in settings, for
				// example from 4 to 5, on the main thread.
				int sent = Server.getSettings().getInt("drinksSent", 0);
				SharedPreferences.Editor editor = Server.getSettings().edit();
				editor.putInt("drinksSent", ++sent);
				editor.commit();

			} else if (receivedMessage.length() > 0) {
				if (!receivedMessage.equals(giftFetched)
						&& !receivedMessage.equals(giftSent))
					showToast(receivedMessage);
			}

		}
	};

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The framework reuses a managed dialog after the first onCreateDialog, so the message is
		// refreshed here with the current item, recipient or messageString each time it is shown.
		switch (id) {
		case 10:
			((AlertDialog) dialog).setMessage("Would you like to buy "
					+ selectedItemName + " for "
					+ ((TextView) findViewById(R.id.recipientName)).getText()
					+ " ?");
			break;
		case 20:
			((AlertDialog) dialog).setMessage(messageString);

			break;
		default:
			mDialog = null;
		}
	}
	
	public View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
		}
	};
	
	/**
	 * position indexes the items of the current tab's category, matching the adapter bound for
	 * that tab; an item vic of "1" with a user vic of "0" opens the VIP dialog, and any other pair
	 * selects the item.
	 */
	public void onGiftClick(int position){

					if (Server.getGiftShopItems()[mTabHost.getCurrentTab()].items[position].vic
							.equals("1")
							&& Server.getUser().vic.equals("0")) {

						showNoVip();
					} else {
						selectedItemId = Server.getGiftShopItems()[mTabHost.getCurrentTab()].items[position].cat
								+ "_"
								+ Server.getGiftShopItems()[mTabHost.getCurrentTab()].items[position].i;
						selectedItemName = Server.getGiftShopItems()[mTabHost.getCurrentTab()].items[position].name;
						
						selectedItemUrl = Server.getGiftShopItems()[mTabHost.getCurrentTab()].items[position].img;
						// A relative image path is prefixed with Server.getBaseDomain() so Glide
						// gets a full URL.
						if (!selectedItemUrl.startsWith("http"))
							selectedItemUrl = Server.getBaseDomain() + selectedItemUrl;
						showSendBlingPopup();

					}
	}
	
	

	public void showSendBlingPopup() {
		// Shows the overlay, loads the item image, copies the recipient's current drawable, clears
		// the message and builds an HTML title with the item in white and the recipient in their
		// class color.
		FrameLayout sendBlingView = (FrameLayout) findViewById(R.id.sendBlingView);
		sendBlingView.setVisibility(View.VISIBLE);
		
			Glide.with(GiftShopActivity.this).load(selectedItemUrl).into((ImageView) findViewById(R.id.sendBlingImg));
			((ImageView) findViewById(R.id.sendBlingReceiverImg)).setImageDrawable(((ImageView) findViewById(R.id.recipientImage)).getDrawable());
			final EditText input = (EditText) findViewById(R.id.sendBlingMsg);
			input.setText("");
			String recipientColor = "";

			recipientColor = "FFFFFF";
			// A null, empty or failing color lookup falls back to white so the font tag always
			// gets a color.
			try{
			recipientColor = Server.getSelectedRecipient().lclass_color;
			if (recipientColor == null || recipientColor.length()==0)
				recipientColor = "FFFFFF";
			}catch (Exception e){
				recipientColor = "FFFFFF";	
			}
			((TextView) findViewById(R.id.sendBlingTitle))
					.setText(Html.fromHtml("Sending <font color=#FFFFFF><b>"+selectedItemName+"</b></font> to <font color=#"+recipientColor+"><b>" + ((TextView) findViewById(R.id.recipientName))
									.getText() + "</b></font>"));
			
		
		
	}
	/**
	 * Embedded in a parent, back finishes only while the actions panel is shown and otherwise
	 * opens it; standalone, back first closes a visible send popup and finishes only when it is
	 * hidden.
	 */
	@Override
	public void onBackPressed() {
		Log.i("GiftShopActivity", "GiftShopActivity onBackPressed");
		 if (getParent() != null){
			 if (MainActivity.viewActionsContentView.isActionsShown()) {	
				 finish();
			 }
			 else {
				 MainActivity.viewActionsContentView.showActions();
			 }
		 }
		 else {
			 FrameLayout sendBlingView = (FrameLayout) findViewById(R.id.sendBlingView);
			if (sendBlingView.getVisibility() == View.VISIBLE)
				closeSendBlingPopup();
			else
				finish();
		 }
	}
	
	@Override
    protected void onStart() {
		Log.i("GiftShopActivity", "GiftShopActivity onStart");
        super.onStart();
    }
    @Override
    protected void onStop() {
    	Log.i("GiftShopActivity", "GiftShopActivity onStop");
        super.onStop();

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Any menu item goes back to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes the
	 * activities above an existing MainActivity in the task.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true keeps the menu shown every time it is opened.
		return true;
	}
}
