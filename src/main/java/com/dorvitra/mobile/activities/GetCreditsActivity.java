/*
 * Lets a user buy coin packs through Google Play Billing, either for themselves or for a selected
 * recipient. onCreate connects a BillingClient, which loads prices for 75 fixed SKUs into
 * mSkuDetailsMap in the background. At the same time a worker thread fetches the purchasable items
 * from Server. Each path calls populateTable when it finishes, so the list is drawn once items
 * exist and refreshed when prices arrive. Tapping a row launches the billing flow for that item's
 * apple_id; a successful purchase is consumed, then validated with the server on a worker thread
 * after a short delay. Worker threads report back only through the main-thread handler, which
 * dispatches on fixed status strings and shows any other text as an error.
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
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlastBgItem;
import com.dorvitra.mobile.siteObjects.InAppItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GetCreditsActivity extends Activity {

	ListView listView;
	ListView coupons;

	private ProgressDialog progressDialog;

	private String userId = "", level = "", userName = "", userColor = "";
	String messageString;
	/**
	 * Items from the last successful server fetch. Row positions in listView index into this
	 * array, so selectedInAppItem only means something against the array the adapter was built
	 * from.
	 */
	private InAppItem inAppItems[];
	boolean isSelectOnly;
	GetCreditsAdapter inAppPurchaseAdapter;
	CouponsAdapter couponsAdapter;

	final String photoUploaded = "Photo uploaded successfully";
	final String messagesFetched = "Messages Fetched";
	final String albumsBombed = "Albums Bombed";
	private String selectedAlbumId, selectedBg = "", folder, folderName, selectedBgCost = "";

	final String fetched = "Fetched";
	final String addBlastDone = "Add Blast Done";
	final String noMore = "No more";
	final String markRead = "Mark Read";
	final String deleted = "deleted";
	final String deleteAll = "delete All";
	final String validated = "Validated";
	String couponCode = "";
	int deletedMsgIndex = 0;
	Toast toast;
	protected ImageLoader imageLoader;
	boolean isFetching = false;

	DisplayImageOptions options;
	/**
	 * Time of the last accepted tap, shared by the menu and change-recipient buttons, so a tap on
	 * either one blocks both for one second.
	 */
	private long mLastClickTime = 0;
	/**
	 * Row index of the last tapped item. It is read again after validation to fill the attribution
	 * event, so it must still point at the purchased item then.
	 */
	int selectedInAppItem = 0;
	/**
	 * Maps each SKU to the localized price string from the Play query; the whole map is handed to
	 * Server.setInAppList.
	 */
	HashMap<String, String> inAppPurchases = new HashMap<String, String>();

	boolean mIsPremium = false;
	boolean mSubscribedToInfiniteGas = false;
	boolean mAutoRenewEnabled = false;
	String mInfiniteGasSku = "";
	String mFirstChoiceSku = "";
	String mSecondChoiceSku = "";
	String mSelectedSubscriptionPeriod = "";

	// Debug tag, for logging
	static final String TAG = "GetCredits";

	// SKU for our subscription (infinite gas)
	static final String SKU_INFINITE_GAS_MONTHLY = "infinite_gas_monthly";
	static final String SKU_INFINITE_GAS_YEARLY = "infinite_gas_yearly";

	static final String SKU_GAS = "com.socialconcepts.fubar.level.1";
	// SKU for our subscription (premium)
	static final String SKU_PREMIUM = "premium";

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// Graphics for the gas gauge
	static int[] TANK_RES_IDS = {
			R.drawable.bling, R.drawable.bling, R.drawable.bling,
			R.drawable.bling, R.drawable.bling };
	// How many units (1/4 tank is our unit)
	int mTank;

	// How many units (1/4 tank is our unit) fill in the tank.
	static final int TANK_MAX = 4;
	/**
	 * Built and connected in onCreate. startPurchase can only launch once the SKU query on this
	 * client has filled mSkuDetailsMap.
	 */
	private BillingClient billingClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.inapp_purchase);


		// Stops startup with an exception while the package name still begins with this prefix.
		if (getPackageName().startsWith("com.example")) {
			throw new RuntimeException(
					"Please change the sample's package name! See README.");
		}
		// Purchase results for every billing flow this client launches arrive here. Only an OK
		// result with a non-null list is processed, so cancellations and errors are dropped with
		// no message. Each returned purchase goes to handlePurchase to be consumed and validated.
		billingClient = BillingClient.newBuilder(this)
				.setListener(new PurchasesUpdatedListener() {
					@Override
					public void onPurchasesUpdated(BillingResult billingResult,
							List<Purchase> purchases) {

						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
								purchases != null) {
							for (Purchase purchase : purchases) {
								handlePurchase(purchase);
							}
						}
					}
				}).enablePendingPurchases().build();

		// SKU details can only be queried after setup reports OK, so querySkuDetails is chained
		// from this callback instead of being called directly.
		billingClient.startConnection(new BillingClientStateListener() {
					@Override
					public void onBillingSetupFinished(BillingResult billingResult) {
						if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
							// The BillingClient is ready.
							querySkuDetails();
						}
					}
					@Override
					public void onBillingServiceDisconnected() {
					}
				});

		// The image loader singleton is initialised with defaults here, before setRecipientInfo
		// uses it below.
		imageLoader=ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		Intent intent = getIntent();
		// An explicit userId extra wins; without one the current user is the target.
		// setRecipientInfo below can still overwrite it with a selected recipient's id.
		userId = intent.getStringExtra("userId");
		if (userId == null) {
			userId = Server.getUser().id;
		}
		// A missing coupon becomes an empty string; this value is sent with both the item fetch
		// and the validation request.
		couponCode = intent.getStringExtra("coupon");
		if (couponCode == null) {
			couponCode = "";
		}
		((TextView) findViewById(R.id.buying)).setText("You are buying Coins for");

		((TextView) findViewById(R.id.featureTitle)).setText("Get Coins");

		if (userId != null && userId.equals(Server.getUser().id)) {
		}
		setRecipientInfo();
		if (userColor != null && userColor.length() > 0) {
		}
		// Starts the item fetch on a worker thread; the result comes back later through handler.
		getInAppPurchaseItems();

		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.showStubImage(R.drawable.emptyimage)			// Display Stub Image
		.showImageForEmptyUri(R.drawable.emptyimage)			// If Empty image found
		.showImageOnFail(R.drawable.emptyimage) // If something fails to load this will be shown
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();

		ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
		// getParent is non-null when this activity runs embedded in a parent; the button then
		// toggles the MainActivity side panel instead of closing the screen.
		if (getParent() == null) {
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		} else {
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		}
		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));

		showMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// avoid multiple fast click
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				// Embedded: toggle between the actions panel and the content. Standalone: close
				// the screen.
				if (getParent() != null) {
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

		updateCreditBtn();
		listView = (ListView) findViewById(android.R.id.list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row position doubles as the index into inAppItems, because the adapter was
				// built from that array.
				selectedInAppItem = position;

				confirmInAppPurchase();

			}
		});

		Button changeRecipient = (Button) findViewById(R.id.changeRecipient);
		changeRecipient
		.setOnTouchListener(new ButtonOnTouch(changeRecipient));
		changeRecipient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// avoid multiple fast click
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				// Opens recipient selection. On return, onResume reruns setRecipientInfo, so the
				// header shows whatever Server.getSelectedRecipient holds then.
				Intent changeRec = new Intent(GetCreditsActivity.this,
						RecipientsActivity.class);
				startActivity(changeRec);

			}
		});

	}

	/**
	 * Requests details for 75 in-app SKUs in one query: level.1 to level.15 and sale.1 to sale.60.
	 * On OK, each returned SKU is stored in mSkuDetailsMap for launching purchases, and its price
	 * string goes into inAppPurchases. The price map is then published to Server, and the list is
	 * redrawn if items were already fetched.
	 */
	private void querySkuDetails() {
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		List<String> skuList = new ArrayList<String> ();
		for (int i = 1; i <= 15; i++) {
			skuList.add("com.socialconcepts.fubar.level."+i);
		}
		for (int i = 1; i <= 60; i++) {
			skuList.add("com.socialconcepts.fubar.sale."+i);
		}
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		billingClient.querySkuDetailsAsync(params.build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult,
													 List<SkuDetails> skuDetailsList) {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							for (SkuDetails skuDetails : skuDetailsList){
								mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
								inAppPurchases.put( skuDetails.getSku(), skuDetails.getPrice());
							}

							Server.setInAppList(inAppPurchases);
							// Covers the price reply arriving before the item fetch; in that case
							// the fetch's own handler message draws the table later.
							if (inAppItems != null && inAppItems.length > 0 ) {
								populateTable();
							}


						}
					}
				});
	}

	/**
	 * Looks up the cached SkuDetails for the given SKU and opens the Play purchase sheet. Nothing
	 * happens while the map is empty, for example before setup finishes or after a failed query,
	 * and the tap gives no feedback then.
	 */
	private void startPurchase(final String  inAppItem) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSkuDetailsMap.size() > 0 ) {
					SkuDetails skuDetails = mSkuDetailsMap.get(inAppItem);
					BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
							.setSkuDetails(skuDetails)
							.build();
					billingClient.launchBillingFlow((Activity) GetCreditsActivity.this, billingFlowParams);
				}
			}
		});
	}
	/**
	 * Filled by querySkuDetails with SKU to SkuDetails. As an instance field it is initialised at
	 * construction, before any callback reads it.
	 */
	private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

	/**
	 * Consumes a completed purchase so the same consumable SKU can be bought again. Only if
	 * consumption succeeds does it validate the purchase with the server and record a tracking
	 * event. Validation uses the purchase's first SKU and its token. A failed consume leaves the
	 * purchase unconsumed and not validated here.
	 */
	void handlePurchase(final Purchase purchase) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("Checking thread", "Thread handlePurchase: " + Thread.currentThread().getName());

				ConsumeParams consumeParams =
						ConsumeParams.newBuilder()
								.setPurchaseToken(purchase.getPurchaseToken())
								.build();

				ConsumeResponseListener listener = new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							Log.d("Checking thread", "Thread onConsumeResponse: " + Thread.currentThread().getName());

							// The consume callback may run off the main thread. preValidate
							// creates a Handler and a dialog, so it is posted to the main looper.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									// Stuff that updates the UI
									Log.d("Checking thread", "Thread getMainLooper: " + Thread.currentThread().getName());
									preValidate(purchase.getSkus().get(0), purchase.getPurchaseToken());
									Log.d( "UI thread", "I am the UI thread");
								}
							});

							// Handle the success of the consume operation.
							new Thread() {
								public void run() {
									try {
										// Tracking is a network call, so it runs on its own
										// thread; a failure is only logged and does not affect
										// validation.
										Server.Requests.track("Android Purchase Complete - "+purchase.getSkus().get(0));
									} catch (Exception e) {
										Log.d("Checking thread", "Thread Server Tracking Exception: "+e.toString());
									}
								}
							}.start();
						}
					}

				};

				// consumeAsync is issued on the UI thread; the listener above handles the result.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("Checking thread", "Thread billingClient.consumeAsync: " + Thread.currentThread().getName());
						billingClient.consumeAsync(consumeParams, listener);
					}
				});
			}
		});
	}


	/**
	 * Fills the recipient header from Server.getSelectedRecipient, or from the current user when
	 * none is selected, and records the chosen id with Server.setRecipientId. Relative photo paths
	 * get the site host prefixed, and a null photo becomes an empty URI.
	 */
	public void setRecipientInfo() {
		if (Server.getSelectedRecipient() != null) {
			String imgUrl = Server.getSelectedRecipient().photo_url;
			if (imgUrl != null && !imgUrl.startsWith("http")) {
				imgUrl = "https://app.example" + imgUrl;
			}
			if (imgUrl == null) {
				imgUrl = "";
			}
			imageLoader.displayImage(imgUrl,(ImageView)findViewById(R.id.recipientImage), options);

			String dname = Server.getSelectedRecipient().dname;
			Server.setRecipientId(Server.getSelectedRecipient().user_id);
			// Also retargets userId, which getInAppPurchaseItems sends to the server, to the
			// selected recipient.
			userId = Server.getSelectedRecipient().user_id;
			((TextView) findViewById(R.id.buying)).setText("You are buying Coins for");

			// The name reads Self when the recipient is the user or the recipient id is empty. Any
			// exception here, such as a null id, keeps the recipient's dname.
			try {
				if (Server.getUser().id.equals(Server.getRecipientId())
						|| Server.getRecipientId().equals("")) {
					dname = "Self";
				}
			} catch (Exception e) {

			}
			((TextView) findViewById(R.id.recipientName)).setText(dname);
			String colorCode = Server.getSelectedRecipient().lclass_color;
			// A missing colour falls back to white. The code is stored without the leading #, so
			// one is added before parsing.
			if (colorCode == null || colorCode.length() == 0) {
				colorCode = "FFFFFF";
			}
			((TextView) findViewById(R.id.recipientName))
			.setTextColor(Color.parseColor("#" + colorCode));

		} else {
			// With no selection the purchase targets the user, so the shared recipient id is set
			// to the user's own id.
			Server.setRecipientId(Server.getUser().id);
			((TextView) findViewById(R.id.recipientName)).setText("Self");
			String colorCode = Server.getUser().lclass_color;
			if (colorCode == null || colorCode.length() == 0) {
				colorCode = "FFFFFF";
			}
			((TextView) findViewById(R.id.recipientName))
			.setTextColor(Color.parseColor("#" + colorCode));
			String imgUrl = Server.getUser().profile_image;
			if (imgUrl != null && !imgUrl.startsWith("http")) {
				imgUrl = "https://app.example" + imgUrl;
			}
			if (imgUrl == null) {
				imgUrl = "";
			}
			imageLoader.displayImage(imgUrl,(ImageView)findViewById(R.id.recipientImage), options);
		}

	}

	/**
	 * Shows the user's coin balance on two lines. Any failure reading it, such as no current user,
	 * blanks the label.
	 */
	public void updateCreditBtn() {

		TextView showCredit = (TextView) findViewById(R.id.showCredit);
		try {

			showCredit.setText("Coins:\n" + Server.getUser().credits);

		} catch (Exception e) {
			showCredit.setText("");

		}


	}

	/**
	 * Draws or refreshes the item list and the coupon area. The adapter is created once and
	 * refilled afterwards, so repeated calls from the fetch and from the price query reuse the
	 * same list; a null or empty item array leaves the list unchanged. The applied-coupon label
	 * and the coupon list are hidden first and shown only when Server holds a non-empty coupon or
	 * coupon items.
	 */
	public void populateTable() {

		this.listView = (ListView) findViewById(android.R.id.list);

		if (listView.getAdapter() == null) {
			if (inAppItems != null && inAppItems.length > 0) {
				this.inAppPurchaseAdapter = new GetCreditsAdapter(
						GetCreditsActivity.this, inAppItems);
				listView.setAdapter(inAppPurchaseAdapter);
			}
		} else {
			if (inAppItems != null && inAppItems.length > 0) {
				((GetCreditsAdapter) listView.getAdapter())
				.refill(inAppItems);
			}

		}

		((TextView) findViewById(R.id.appliedCoupon) ).setVisibility(View.GONE);
		if (Server.getAppliedCoupon() != null  && Server.getAppliedCoupon().length() > 0 ) {
			((TextView) findViewById(R.id.appliedCoupon) ).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.appliedCoupon) ).setText(Server.getAppliedCoupon());
		}

		coupons = (ListView) findViewById(R.id.coupons);
		coupons.setVisibility(View.GONE);
		if (Server.getCouponItems() != null  && Server.getCouponItems().length > 0 ) {
			coupons.setVisibility(View.VISIBLE);

			if (coupons.getAdapter() == null) {
				couponsAdapter = new CouponsAdapter(
						GetCreditsActivity.this, Server.getCouponItems());
				coupons.setAdapter(couponsAdapter);
			} else {
				((CouponsAdapter) coupons.getAdapter())
				.refill(Server.getCouponItems());
			}


		}
	}

	/**
	 * Shows a cancelable progress dialog unless the activity is finishing, then asks the server
	 * for items on a worker thread. Every outcome sends exactly one handler message: the server's
	 * error text, a generic error string, noMore when no items came back, or fetched. The dialog
	 * is dismissed afterwards.
	 */
	public void getInAppPurchaseItems() {
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(GetCreditsActivity.this, "",
					"Fetching...");
			progressDialog.setCancelable(true);
		}


		new Thread() {
			public void run() {
				Message message = null;
				try {

					String rId = Server.getRecipientId();
					String userId = "";
					if (Server.getUser().id.equals(Server.getRecipientId())
							|| rId.equals("")) {
						userId = Server.getUser().id;
					}

					// The request targets the activity field userId, which comes from the intent
					// or the selected recipient, together with couponCode.
					Server.Requests.getInAppItems(GetCreditsActivity.this.userId, couponCode);

				} catch (Server.Requests.ErrorException e) {
					// A server-side error carries a response body whose html text is shown to the
					// user unchanged.
					System.out.println(e.response.html);
					messageString = e.response.html;
					message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (final IllegalArgumentException e2) {
						}
					}
					return;
				} catch (Exception e) {
					// Any other failure, network errors included, shows the generic string
					// resource instead of the exception text.
					Log.d("LevelupException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (final IllegalArgumentException e2) {
							Log.d("Checking thread", "Thread progressDialog Exception: "+e2.toString());
						}
					}
					return;
				}

				// Written on this worker thread and read on the main thread by the handler and
				// populateTable once the message is delivered.
				inAppItems = Server.getInAppItems();
				if (inAppItems == null) {
					message = handler.obtainMessage(1, noMore);
				} else {
					message = handler.obtainMessage(1, fetched);
				}

				handler.sendMessage(message);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (final IllegalArgumentException e) {
					}
				}
			}
		}.start();

	}

	/**
	 * Waits 500 ms before validating. The delay is posted on a Handler for the calling thread,
	 * which needs a Looper, so handlePurchase calls this from the main looper.
	 */
	public void preValidate(final String prod, final String token) {

		Log.d("Checking thread", "Thread preValidate: " + Thread.currentThread().getName());
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {

				validateInAppPurchase(prod, token);
			}
		}, 500);


	}

	/**
	 * Sends the product, purchase token, target user and coupon to the server on a worker thread.
	 * The target is the current user when the recipient is the user or is empty; otherwise it is
	 * the recipient id. Reports validated on success, or error text as the item fetch does.
	 */
	public void validateInAppPurchase(final String prod, final String token) {
		Log.d("Checking thread", "Thread validateInAppPurchase: " + Thread.currentThread().getName());
		if (!isFinishing()) {
			Log.d("Checking thread", "Thread validateInAppPurchase progressDialog: " + Thread.currentThread().getName());
			progressDialog = ProgressDialog.show(GetCreditsActivity.this, "",
					"Validating...");
			progressDialog.setCancelable(true);
		}

		new Thread() {
			public void run() {
				Message message = null;
				try {

					String rId = Server.getRecipientId();
					String userId = "";
					if (Server.getUser().id.equals(Server.getRecipientId())
							|| rId.equals("")) {
						userId = Server.getUser().id;
					} else {
						userId = rId;
					}

					Server.Requests.validateInAppPurchase(prod, token, userId, couponCode);

				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (final IllegalArgumentException e2) {

						}
					}
					return;
				} catch (Exception e) {
					Log.d("LevelupException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					message = handler.obtainMessage(1, messageString);
					handler.sendMessage(message);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (final IllegalArgumentException e2) {
						}
					}
					return;
				}

				message = handler.obtainMessage(1, validated);
				handler.sendMessage(message);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (final IllegalArgumentException e) {
						Log.d("Checking thread", "Thread progressDialog Exception: "+e.toString());

					}
				}
			}
		}.start();
	}

	/**
	 * Starts buying the row at selectedInAppItem. It logs, tracks the start on a separate thread,
	 * then starts the billing flow for the item's apple_id. That id must match a Play SKU returned
	 * by querySkuDetails to be found in mSkuDetailsMap.
	 */
	public void confirmInAppPurchase() {

		Log.d(TAG,
				"Purchasing - "
						+ inAppItems[selectedInAppItem].apple_id
						);
		new Thread() {
		    public void run() {
		    	try {
					Server.Requests.track("Android Purchase Initiate - "+inAppItems[selectedInAppItem].apple_id);
				} catch (Exception e) {

				}
		    }
		}.start();
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				startPurchase(inAppItems[selectedInAppItem].apple_id);
			}
		});


	}

	/**
	 * Shows the text in the custom toast layout from any thread by posting to the main looper.
	 * Empty text shows nothing. Text over 50 characters uses the long duration, so a 51-character
	 * message stays longer than a 50-character one.
	 */
	public void showToast(final String toastMsg) {

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Stuff that updates the UI
				if (toastMsg.length() == 0) {
					return;
				}

				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_custom,
						(ViewGroup) findViewById(R.id.toast_custom));
				TextView textToast = (TextView) layout.findViewById(R.id.texttoast);
				textToast.setText(toastMsg);

				toast = new Toast(getBaseContext());
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setView(layout);
				if (toastMsg.length() > 50) {
					toast.setDuration(Toast.LENGTH_LONG);
				} else {
					toast.setDuration(Toast.LENGTH_SHORT);
				}
				toast.show();
			}
		});
	}

	/**
	 * Shows a plain OK dialog on the calling thread, which must be the UI thread. Empty text shows
	 * nothing, and a failed show, for example once the window is gone, is ignored.
	 */
	public void showDialog(String message) {
		if (message.length() == 0) {
			return;
		}

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(
				this, R.style.MyAlertDialogStyle);

		builderSingle.setTitle("");
		builderSingle.setMessage(message);
		builderSingle.setPositiveButton(
				getString(R.string.OK),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				});

		final AlertDialog alert11 = builderSingle.create();
		try {
			alert11.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Returns a new Handler bound to the main looper on each call.
	 */
	private Handler findUiHandler() {
		Handler UiHandler =  new Handler(Looper.getMainLooper());
		return UiHandler;
	}

	/**
	 * Like showDialog, but posted to the main looper so it can be called from any thread, and its
	 * OK button also finishes the activity. It is used after a validated purchase.
	 */
	public void showDialog1(final String message) {
		Log.d("Checking thread", "Thread showDialog1: " + Thread.currentThread().getName());

		final Activity activity = this;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Stuff that updates the UI
				Log.d("Checking thread", "Thread showDialog1 getMainLooper: " + Thread.currentThread().getName());
				if (message.length() == 0) {
					return;
				}

				AlertDialog.Builder builderSingle = new AlertDialog.Builder(
						activity, R.style.MyAlertDialogStyle);

				builderSingle.setTitle("");
				builderSingle.setMessage(message);
				builderSingle.setPositiveButton(
						getString(R.string.OK),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								finish();
							}
						});

				final AlertDialog alert11 = builderSingle.create();
				try {
					alert11.show();
					Log.d("Checking thread", "Thread showDialog1 getMainLooper: " + Thread.currentThread().getName());
				} catch (Exception e2) {
					Log.d("Checking thread", "Thread showDialog1 Exception: "+e2.toString());
				}
			}
		});
	}

	/*
	 * Show Blast Backgrounds dialog
	 */
	public void showBlastBgOptions() {

		// Builds parallel arrays with one entry per background plus a final No Background slot,
		// then shows them as a pick list. With 3 items the arrays hold 4 entries, and index 3 is
		// No Background with an empty type, image and cost. If reading the items fails,
		// descriptions and values reset to empty and the list shows nothing.
		String[] values = {};
		String[] descriptions = {};
		String[] blastBgImages = {};
		String[] blastBgCredits = {};
		try {
			BlastBgItem[] blastBgItems = Server.getBlastBgItems();
			values = new String[blastBgItems.length + 1];
			descriptions = new String[blastBgItems.length + 1];
			blastBgImages = new String[blastBgItems.length + 1];
			blastBgCredits= new String[blastBgItems.length + 1];
			for (int i = 0; i < blastBgItems.length; i++) {
				descriptions[i] = blastBgItems[i].label+ " - ("
						+ blastBgItems[i].credits + " Credits)";
				values[i] = blastBgItems[i].type;
				blastBgImages[i] = blastBgItems[i].bg_img;
				blastBgCredits[i] = blastBgItems[i].credits;
			}
		} catch (Exception e) {
			descriptions = new String[0];
			values = new String[0];
		}
		if (descriptions.length > 0) {
			descriptions[descriptions.length - 1] = "No Background";
			values[values.length - 1] = "";
			blastBgImages[blastBgImages.length - 1] = "";
			blastBgCredits[blastBgCredits.length - 1]="";
		}

		final String[] descriptionsFinal = descriptions;
		final String[] blastBgValuesFinal = values;
		final String[] blastBgImagesFinal = blastBgImages;
		final String[] blastBgCreditsFinal = blastBgCredits;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, descriptionsFinal);
		AlertDialog.Builder builder = new AlertDialog.Builder(GetCreditsActivity.this);
		builder.setTitle("Blast Backgrounds");

		builder.setAdapter(adapter,
				new DialogInterface.OnClickListener() {
					// which is the tapped row and the same index in all four arrays; the choice is
					// kept in selectedBg and selectedBgCost and previewed.
					public void onClick(DialogInterface dialog, int which) {

						selectedBg = blastBgValuesFinal[which];
						selectedBgCost = blastBgCreditsFinal[which];
						setBlastBackground(blastBgImagesFinal[which]);
					}
				});

		final AlertDialog alert11 = builder.create();
		try {
			alert11.show();
		} catch (Exception e) {

		}
		return;

	}


	/**
	 * Previews a blast background. A non-empty path gets the site host prefixed unless it starts
	 * with http and is loaded with Glide, and the message field turns transparent with white text
	 * over the image. An empty value clears the image and restores a white field with black text.
	 */
	public void setBlastBackground(String bg) {
		if (bg.length() > 0) {
			if (!bg.startsWith("http")) {
				bg = "https://app.example" + bg;
			}

			Glide.with(GetCreditsActivity.this)
			.load(bg)
			.into(((ImageView) findViewById(R.id.blastbg)));
			((EditText) findViewById(R.id.blastMsg)).setBackgroundColor(Color
					.parseColor("#00000000"));
			((EditText) findViewById(R.id.blastMsg)).setTextColor(Color
					.parseColor("#FFFFFFFF"));
			return;
		}
		((ImageView) findViewById(R.id.blastbg))
		.setImageResource(android.R.color.transparent);
		((EditText) findViewById(R.id.blastMsg)).setBackgroundColor(Color
				.parseColor("#ffffff"));
		((EditText) findViewById(R.id.blastMsg)).setTextColor(Color
				.parseColor("#FF000000"));

	}



	/**
	 * Main-thread dispatcher for worker results. Created in a field initialiser, it is bound to
	 * the looper of the thread constructing the activity, which is the main thread. Every message
	 * carries a String: the fixed status strings pick a branch, and anything else is treated as
	 * error text and shown in a dialog.
	 */
	final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			isFetching = false;
			String response = (String) msg.obj;
			if (response.equals(fetched)) {
				// inAppItems is non-null here, because fetched is only sent after a non-null
				// result.
				if (inAppItems.length > 0) {
					populateTable();
				}
			} else if (response.equals(validated)) {
				// After a validated purchase: refresh the balance, show the server's message in a
				// dialog that closes the screen, and log an af_purchase event with AppsFlyer using
				// the selected item's id, description and cost.
				updateCreditBtn();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog1(Server.getMessage().message_text);
					}
				});
				// Attribution failures are swallowed so they cannot break message handling.
				try {
					if (inAppItems != null && inAppItems.length > 0)
					{
						Log.d("AppsFlyerLib","Id - "+ inAppItems[selectedInAppItem].apple_id + " Desc - "+ inAppItems[selectedInAppItem].desc + " Cost - " + inAppItems[selectedInAppItem].cost );
						Map<String, Object> eventValues = new HashMap<String, Object>();
						eventValues.put("af_content_id", inAppItems[selectedInAppItem].apple_id);
						eventValues.put("af_content_type", inAppItems[selectedInAppItem].desc);
						eventValues.put("af_revenue", inAppItems[selectedInAppItem].cost);
						AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "af_purchase", eventValues);

					}
				}catch (Exception e){
				}

			} else if (response.equals(addBlastDone)) {
				updateCreditBtn();
				showDialog1(Server.getMessage().message_text);

			}  else if (response.equals(noMore)) {
				// No items: the list is left alone, but the coupon views are still refreshed.
				populateTable();
			} else {
				showDialog(response);
			}
			return true;
		}
	});

	void setWaitScreen(boolean set) {
	}

	@Override
	protected void onResume() {
		// Coming back to this screen refreshes the recipient header and balance; items are not
		// fetched again.
		super.onResume();
		setRecipientInfo();
		updateCreditBtn();
	}

	/**
	 * Fetches the items again for the current userId and coupon.
	 */
	public void refreshMessages() {

		getInAppPurchaseItems();
	}

	/**
	 * Embedded in a parent, the first back reveals the actions panel and a second back, with the
	 * panel showing, closes the screen. Standalone, back simply closes.
	 */
	@Override
	public void onBackPressed() {
		Log.i("GetCreditsActivity", "GetCreditsActivity onBackPressed");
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
		// Dismisses any progress dialog before the window goes to the background.
		closeDialog();

		super.onPause();
	}

	/**
	 * dismiss can throw IllegalArgumentException when the dialog's window is no longer attached;
	 * that case is ignored.
	 */
	private void closeDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (final IllegalArgumentException e) {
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
		// Any menu item returns to MainActivity and clears the activities above it from the back
		// stack.
		Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Logs an error and shows it in a simple dialog; alert builds and shows the dialog directly,
	 * so it must run on the UI thread.
	 */
	void complain(String message) {
		Log.e(TAG, "**** GetCredits Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	public void getCredits() {

	}
	protected void RestoringPurchases() {

	}
	/**
	 * Image-loading listener that fades an image in over 500 ms the first time its URI finishes
	 * loading, and sets the bitmap directly on later loads. The URI list is static and
	 * synchronized, so all instances and loader threads share it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
				}else{
					imageView.setImageBitmap(loadedImage);
				}
				// Recorded after every completed load, so a URI counts as already displayed from
				// its second load on.
				displayedImages.add(imageUri);
			}
		}
	}
}
