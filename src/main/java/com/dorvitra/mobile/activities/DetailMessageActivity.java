/*
 * Shows one inbox message in full and lets the user act on it. The header is filled at once,
 * either from intent extras (alert entry) or from the shared Server.messageItems array at
 * messageIndex. getDetailedMessage then fetches the full message on a worker thread, stores it in
 * detailedMessageItem and posts a string token to handler. On the UI thread, handler passes that
 * token to populateTable, afterDelete, a toast or a blind-box step. Buttons read
 * detailedMessageItem to open other screens, and next/previous walk messageIndex through
 * Server.messageItems. getMessages appends the next page as the end nears, and every button shares
 * one mLastClickTime debounce.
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
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.FubarMainActivity;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.DetailMessageItem;
import com.dorvitra.mobile.siteObjects.MessageItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Worker threads never touch views; they only post String objects to handler, which updates the
 * screen on the UI thread.
 */
public class DetailMessageActivity extends Activity{
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private String folder;
	private String folderName;
	/**
	 * Id sent to every server request from this screen; it is replaced by next/previous and by a
	 * pending app-link id.
	 */
	private String msgId = "";
	/**
	 * Position in Server.messageItems; forward and blockUser still read it even when the screen
	 * was opened from an alert.
	 */
	private int messageIndex;
	/**
	 * Last custom toast shown; it is cancelled before each progress dialog so the two do not
	 * overlap.
	 */
	Toast toast;
	/**
	 * Written by worker threads just before posting; the handler reads msg.obj, not this field.
	 */
	String messageString;
	private ProgressDialog progressDialog;
	ListView listView;
	
	/**
	 * Tokens the handler matches with equals(); any other posted string is shown as a toast, so
	 * server text must never equal one of these.
	 */
	final String photoUploaded 		= "Photo uploaded successfully";
	final String messagesFetched 	= "Messages Fetched";
	final String deleted          	= "Deleted";
	final String albumsBombed 		= "Albums Bombed";
	final String userBlocked        = "User Blocked";
	final String fuMarriageRejected = "fuMarriage Rejected";
	final String fuMarriageAccepted = "fuMarriage Accepted";
	final String blindBoxUnlocked = "Blind Box Unlocked";
	final String blindBoxUnopened = "Blind Box Unopened";
	private String selectedAlbumId;
	boolean isSelectOnly;
	/**
	 * Null until the first fetch finishes, which is why most listeners that read it are wrapped in
	 * try/catch.
	 */
	private DetailMessageItem detailedMessageItem;
	Tracker tracker;
	/**
	 * Sender id saved by populateTable; blockUser uses it only when Server.messageItems is null.
	 */
	private String userIdFrom = "";
	private boolean isFromMyAlert = false;
	private boolean isFromExternalLink = false;
	/**
	 * Tab passed to SecretAdmirerActivity: populateTable sets 1 for admirer messages and 3 for
	 * match messages, and other subjects leave the previous value.
	 */
	private int secretAdmirerTabId = 0;
	/**
	 * One timestamp shared by all buttons, so a tap on any button within 1000 ms of an accepted
	 * tap on another is ignored.
	 */
	private long mLastClickTime = 0;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_message);
		
		// ImageLoader is a process-wide singleton, so this configures the instance that all image
		// loads in this screen use.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, and emptyimage covers the
		// loading, empty-URI and failed cases.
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
		// Extras decide the mode: folder and msgId address the server fetch, and messageIndex
		// picks the list entry; it defaults to 0 when absent.
		Intent intent = getIntent();
		folder = intent.getStringExtra("folder");
		messageIndex = intent.getIntExtra("messageIndex", 0);
		msgId = intent.getStringExtra("msgId");
		isFromMyAlert = intent.getBooleanExtra("myAlert", false);
		
		// An alert does not come from the loaded list, so the header comes from extras and
		// next/previous are hidden.
		if(isFromMyAlert) {
			((Button) findViewById(R.id.next)).setVisibility(View.GONE);
			((Button) findViewById(R.id.previous)).setVisibility(View.GONE);
			// Any exception abandons the rest of the header. For example, a null photo_url throws
			// at startsWith, and the name colour is then never set.
			try {
				((TextView) findViewById(R.id.senderName)).setText(intent.getStringExtra("sender_name"));
				((TextView) findViewById(R.id.messageTime)).setText(intent.getStringExtra("message_time"));
				((TextView) findViewById(R.id.subject)).setText(intent.getStringExtra("subject"));
				
				String tn_img = intent.getStringExtra("photo_url");
				// Relative image paths get the site host prepended; values that already start with
				// "http" (including https) pass unchanged.
				if(!tn_img.startsWith("http")) {
					tn_img = "https://social.example" + tn_img;
				}
				String imgUrl = tn_img;
				
				imageLoader.displayImage(imgUrl, (ImageButton) findViewById(R.id.image), options);
				
				
				// An empty or missing colour becomes white; "FF0000" becomes "#FF0000". parseColor
				// throws on bad hex, and the catch below absorbs it.
				String lclass = intent.getStringExtra("lclass_color");
				if(lclass == null || lclass.length() == 0) {
					lclass = "FFFFFF";
				}	
				((TextView) findViewById(R.id.senderName)).setTextColor(Color.parseColor("#"+lclass));
			} catch (Exception e) { }
		} else {
			((Button) findViewById(R.id.next)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.previous)).setVisibility(View.VISIBLE);
			// A null array or out-of-range messageIndex throws here and is swallowed, leaving the
			// header blank until populateTable fills it.
			try {
				((TextView) findViewById(R.id.senderName)).setText(Server.messageItems[messageIndex].dname);
				((TextView) findViewById(R.id.messageTime)).setText(Server.messageItems[messageIndex].msgdate);
				((TextView) findViewById(R.id.subject)).setText(StringEscapeUtils.unescapeHtml4(Server.messageItems[messageIndex].shortsubject));
				
				String tn_img = Server.messageItems[messageIndex].tn_img;
				if(!tn_img.startsWith("http")) {
					tn_img = "https://social.example" + tn_img;
				}
				String imgUrl = tn_img;
				
				imageLoader.displayImage(imgUrl, (ImageButton) findViewById(R.id.image), options);
				
				
				String lclass = Server.messageItems[messageIndex].lclass_color;
				if(lclass == null || lclass.length() == 0) {
					lclass = "FFFFFF";
				}	
				((TextView) findViewById(R.id.senderName)).setTextColor(Color.parseColor("#"+lclass));
			} catch (Exception e) { }
		}		
		
		isFromExternalLink = false;
		// A pending app-link id overrides the intent's msgId and folder. Clearing it at once makes
		// it apply to this launch only.
		if(Server.getAppLinkMessageId() != "") {
			msgId        = Server.getAppLinkMessageId();
			Server.setAppLinkMessageId("");
			folder        = Server.getMessagesFolder();
			isFromExternalLink = true;
			((Button) findViewById(R.id.next)).setVisibility(View.GONE);
			((Button) findViewById(R.id.previous)).setVisibility(View.GONE);
		}


		((TextView) findViewById(R.id.featureTitle)).setText("Message");
		
		// Buttons are set from the current index before the fetch starts; the fetch result arrives
		// later through handler.
		setPreviousNextButtons();
		getDetailedMessage();
		
		final ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
		// With no parent activity the screen runs standalone, so the icon becomes a back button;
		// inside a parent it toggles the side panel.
		if(getParent() == null) {
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		} else {
			showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		}
		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		showMenu.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				// With taps at 5000 ms and 5600 ms, the second is dropped (600 < 1000); a tap at
				// 6100 ms is accepted.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				    return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				// Toggles the side panel held statically by MainActivity; standalone, the same
				// button just closes this screen.
				if(getParent() != null) {
					if (MainActivity.viewActionsContentView.isActionsShown()) {
						MainActivity.viewActionsContentView.showContent();
					} else {
						MainActivity.viewActionsContentView.showActions();
					}
				} else {
					finish();
				}
			}});
		
		final ImageButton image = (ImageButton) findViewById(R.id.image);
		image.setOnTouchListener(new ButtonOnTouchHighlighter(image));
		image.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				    return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				// If the detail fetch has not finished, detailedMessageItem is null, the catch
				// skips the extras, and the profile opens without user data.
				Intent intent = new Intent ( DetailMessageActivity.this, UserProfileActivity.class);
				try {
					intent.putExtra("userId", detailedMessageItem.user_id_from);
					intent.putExtra("userName", detailedMessageItem.dname);
					intent.putExtra("userColor", detailedMessageItem.lclass_color);
					intent.putExtra("userImageUrl", detailedMessageItem.tn_img);
				} catch (Exception e) {}
				startActivity (intent);
			}});
		
		final ImageButton compose = (ImageButton) findViewById(R.id.compose);
		compose.setOnTouchListener(new ButtonOnTouchHighlighter(compose));
		compose.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				    return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				// Clears any recipient left by earlier screens so the compose screen starts with
				// none chosen.
				Server.setSelectedRecipient(null);
				Intent intent = new Intent ( DetailMessageActivity.this, ComposeMessageActivity.class);
				intent.putExtra("folder", folder);
				intent.putExtra("msgId", msgId);
				intent.putExtra("type", "compose");
				startActivity (intent);
			}});
		
		
		
		final Button msgBtn = (Button) findViewById(R.id.msgBtn);
		msgBtn.setOnTouchListener(new ButtonOnTouch(msgBtn));
		msgBtn.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				    return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				// The destination is chosen by the label text that populateTable set, so these
				// strings must match those labels exactly.
				if(msgBtn.getText().equals("Redeem Happy Hour")) {
					Intent intent = new Intent ( DetailMessageActivity.this, HappyHourActivity.class);
					startActivity (intent);
				} else if(msgBtn.getText().equals("Redeem Gift Blast")) {
					Intent intent = new Intent(DetailMessageActivity.this, GiftBlastsActivity.class);
					startActivity (intent);
				} else if(msgBtn.getText().equals("Redeem Coupon")) {
					// In-app members go to the native credits screen; everyone else gets a web
					// purchase page with their own id as recipient.
					final boolean isAppMember = Server.getUser() != null && Server.getUser().android_inapp == true;
					
					if(isAppMember ) {
						Server.setSelectedRecipient(null);
						Intent intent = new Intent(DetailMessageActivity.this, GetCreditsActivity.class);
						intent.putExtra("userId", Server.getUser().id);
						startActivity (intent);
					} else {
						WebFeatureItem item = new WebFeatureItem();
						item.title  = "Get Credits";
						item.dest   = Server.kSiteUrl + "/mobile/purchase_android.php?recipient=" +Server.getUser().id;
						item.id     = 2000;
						
						Server.setWebFeatureItem(item);
						Intent intent = new Intent ( DetailMessageActivity.this, WebViewActivity.class);
						startActivity (intent);
					}
				} else {
					// Any other label (the secret admirer and match messages) opens
					// SecretAdmirerActivity on the tab chosen by populateTable.
					Intent intent = new Intent ( DetailMessageActivity.this, SecretAdmirerActivity.class);
					intent.putExtra("tab",secretAdmirerTabId);
					startActivity (intent);
				}
			}});
		
		// Only opens the marriages screen; no server call is made from here.
		final Button acceptBtn = (Button) findViewById(R.id.acceptBtn);
		acceptBtn.setOnTouchListener(new ButtonOnTouch(acceptBtn));
		acceptBtn.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				    return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				Intent intent = new Intent ( DetailMessageActivity.this, MarriagesActivity.class);
				startActivity (intent);
			}});
		
		((TextView) findViewById(R.id.shortMessage)).setMovementMethod(new ScrollingMovementMethod());
	
		((TextView) findViewById(R.id.fullMessage)).setMovementMethod(new ScrollingMovementMethod());
		
		final Button blockUser = (Button) findViewById(R.id.blockUser);
		blockUser.setOnTouchListener(new ButtonOnTouch(blockUser));
		blockUser.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				    return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				blockUserCheck();
			}});
		
		final Button next = (Button) findViewById(R.id.next);
		next.setOnTouchListener(new ButtonOnTouch(next));
		next.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				    return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				next();
			}});
		final Button prev = (Button) findViewById(R.id.previous);
		prev.setOnTouchListener(new ButtonOnTouch(prev));
		prev.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				    return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				previous();
			}});
		
		final Button delete = (Button) findViewById(R.id.delete);
		delete.setOnTouchListener(new ButtonOnTouch(delete));
		delete.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				    return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				deleteMessage();
			}});
		
		final Button returnFavor = (Button) findViewById(R.id.returnFavor);
		returnFavor.setOnTouchListener(new ButtonOnTouch(returnFavor));
		returnFavor.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				    return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				// Behaviour depends on folder: a bling blind box is unlocked; other bling or gift
				// messages preselect the sender and open the matching shop. Other folders do
				// nothing.
				if(folder.equals("bling")) {
					if(detailedMessageItem.isblindbox) {
						unlockBlindBox(detailedMessageItem.pid);
					} else {
						RecipientItem recipientItem = new RecipientItem();
						try {
							recipientItem.user_id     = detailedMessageItem.user_id_from;
							recipientItem.dname       = detailedMessageItem.dname;
							recipientItem.lclass_color = detailedMessageItem.lclass_color;
							recipientItem.photo_url = detailedMessageItem.tn_img;
							
							Server.setSelectedRecipient(recipientItem);
						} catch(Exception e) {}
						try {
							// Analytics failures are ignored so they never block opening the shop.
							tracker = FubarMainActivity.getGaTracker();
							tracker.send(new HitBuilders.EventBuilder().setCategory("BlingShopTrack").setAction("Entry").setLabel("ReturnFavor-Messages").build());												
						} catch(Exception e) {}
						Intent intent = new Intent(DetailMessageActivity.this, BlingShopActivity.class);
						startActivity (intent);
					}
				} else if(folder.equals("gift")) {
					RecipientItem recipientItem = new RecipientItem();
					try {
						recipientItem.user_id      = detailedMessageItem.user_id_from;
						recipientItem.dname        = detailedMessageItem.dname;
						recipientItem.lclass_color = detailedMessageItem.lclass_color;
						recipientItem.photo_url    = detailedMessageItem.tn_img;
						
						Server.setSelectedRecipient(recipientItem);
					} catch(Exception e) {}
					Intent intent = new Intent(DetailMessageActivity.this, GiftShopActivity.class);
					startActivity (intent);
				}
			}});
		
		final Button reply = (Button) findViewById(R.id.reply);
		reply.setOnTouchListener(new ButtonOnTouch(reply));
		reply.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				    return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				Intent intent = new Intent ( DetailMessageActivity.this, ComposeMessageActivity.class);
				intent.putExtra("folder", folder);
				intent.putExtra("msgId", msgId);
				intent.putExtra("type", "reply");
				// Escaped entities are decoded; if the item is not loaded yet the subject falls
				// back to an empty string.
				try {
					intent.putExtra("subject", StringEscapeUtils.unescapeHtml4(detailedMessageItem.subject));
				} catch(Exception e) {
					intent.putExtra("subject", "");
				}
				
				// The recipient is set even if copying failed, in which case it is a RecipientItem
				// with unset fields.
				RecipientItem recipientItem = new RecipientItem();
				try {
					recipientItem.user_id      = detailedMessageItem.user_id_from;
					recipientItem.dname        = detailedMessageItem.dname;
					recipientItem.lclass_color = detailedMessageItem.lclass_color;
					recipientItem.photo_url    = detailedMessageItem.tn_img;
				} catch(Exception e) {}
				
				Server.setSelectedRecipient(recipientItem);
				
				startActivity (intent);
			}});
		
		final Button forward = (Button) findViewById(R.id.forward);
		forward.setOnTouchListener(new ButtonOnTouch(forward));
		forward.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				    return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				// Forward starts with no recipient and carries the whole message (body, image,
				// date and sender) to the compose screen; it needs detailedMessageItem loaded.
				if(detailedMessageItem == null) {
					return;
				}
				Server.setSelectedRecipient(null);
				Intent intent = new Intent ( DetailMessageActivity.this, ComposeMessageActivity.class);
				intent.putExtra("folder", folder);
				intent.putExtra("msgId", msgId);
				intent.putExtra("type", "forward");
				intent.putExtra("subject", StringEscapeUtils.unescapeHtml4(detailedMessageItem.subject));
				intent.putExtra("messageIndex", messageIndex);
				intent.putExtra("msgStr", detailedMessageItem.body);
				intent.putExtra("msgImg", detailedMessageItem.msg_img);
				intent.putExtra("msgDate", detailedMessageItem.msgdate);
				intent.putExtra("senderName", detailedMessageItem.dname);
				intent.putExtra("senderColor", detailedMessageItem.lclass_color);
				intent.putExtra("senderImg", detailedMessageItem.tn_img);
				intent.putExtra("shortSubject", StringEscapeUtils.unescapeHtml4(detailedMessageItem.shortsubject));
				
				startActivity (intent);
			}});
	}
    
    /**
     * Moves to the following list entry. It refreshes the header from the list, marks the entry
     * read locally, refetches the full message and may prefetch the next page.
     */
    public void next() {
    	try {
	    	// At the last entry nothing moves, but the button states below are still refreshed.
	    	if(messageIndex + 1 < Server.messageItems.length) {
	    		msgId = Server.messageItems[++messageIndex].msg_id;
	    		
	    		((TextView) findViewById(R.id.senderName)).setText(Server.messageItems[messageIndex].dname);
				((TextView) findViewById(R.id.messageTime)).setText(Server.messageItems[messageIndex].msgdate);
				((TextView) findViewById(R.id.subject)).setText(StringEscapeUtils.unescapeHtml4(Server.messageItems[messageIndex].shortsubject));
				
				String tn_img = Server.messageItems[messageIndex].tn_img;
				if(!tn_img.startsWith("http")) {
					tn_img = "https://social.example" + tn_img;
				}
				String imgUrl = tn_img;
				
				imageLoader.displayImage(imgUrl, (ImageButton) findViewById(R.id.image), options);
				
				
				String lclass = Server.messageItems[messageIndex].lclass_color;
				if(lclass == null || lclass.length() == 0) {
					lclass = "FFFFFF";
				}	
				((TextView) findViewById(R.id.senderName)).setTextColor(Color.parseColor("#"+lclass));
				
				// Only the cached list item changes here, so the list shows the entry as read when
				// the user returns.
				if(Server.messageItems[messageIndex].unread) {
					Server.messageItems[messageIndex].unread = false;
				}
				
				getDetailedMessage();
				
				// buffer next set
				if(messageIndex + 2 == Server.messageItems.length) {
					getMessages();
				}
	    	}
	    	setPreviousNextButtons();
    	} catch(Exception e) {}
    }
    
    /**
     * Mirror of next() without prefetching; index 0 is the lower bound.
     */
    public void previous() {
    	try {
	    	if(messageIndex - 1 >=0 ) {
	    		msgId = Server.messageItems[--messageIndex].msg_id;
	    		
	    		((TextView) findViewById(R.id.senderName)).setText(Server.messageItems[messageIndex].dname);
				((TextView) findViewById(R.id.messageTime)).setText(Server.messageItems[messageIndex].msgdate);
				((TextView) findViewById(R.id.subject)).setText(StringEscapeUtils.unescapeHtml4(Server.messageItems[messageIndex].shortsubject));
				
				String tn_img = Server.messageItems[messageIndex].tn_img;
				if(!tn_img.startsWith("http")) {
					tn_img = "https://social.example" + tn_img;
				}
				String imgUrl = tn_img;
				
				imageLoader.displayImage(imgUrl, (ImageButton) findViewById(R.id.image), options);
				
				
				String lclass = Server.messageItems[messageIndex].lclass_color;
				if(lclass == null || lclass.length() == 0) {
					lclass = "FFFFFF";
				}	
				((TextView) findViewById(R.id.senderName)).setTextColor(Color.parseColor("#"+lclass));
				
				//	mark user message as read
				if(Server.messageItems[messageIndex].unread) {
					Server.messageItems[messageIndex].unread = false;
				}
				
				getDetailedMessage();
	    	}
	    	setPreviousNextButtons();
    	} catch(Exception e) {}
    }
	
	// handler called after fetchal
	final Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			// Only obj is read; every sender passes a String, and the what value of 1 is ignored.
			String msgStr = (String) msg.obj;
			
			if(msgStr.equals(messagesFetched)) {
				populateTable();
			} else if(msgStr.equals(deleted)) {
				afterDelete();
			} else if(msgStr.equals(userBlocked)) {
				// The three outcomes below show Server.getMessage().message_text, not the token
				// itself.
				showToast(Server.getMessage().message_text);
			} else if(msgStr.equals(fuMarriageRejected)) {
				showToast(Server.getMessage().message_text);
			} else if(msgStr.equals(fuMarriageAccepted)) {
				showToast(Server.getMessage().message_text);
			} else if(msgStr.equals(blindBoxUnlocked)) {
				blindBoxUnlockedPopup(Server.getBlindBoxMessage(), Server.getBlindBoxItemName(), Server.getBlindBoxItemImg());
			} else if(msgStr.equals(blindBoxUnopened)) {
				// A failed unlock still sends the user to the MyBling screen.
				showMyBlingActivity();
			} else {
				// Unmatched strings are server error text or the generic error string; empty ones
				// are dropped silently.
				if(msgStr.length() > 0)
					showToast(msgStr);
			}
		}
	};
	
	/**
	 * Runs on the UI thread after messagesFetched. It refreshes the header from the full item and
	 * then picks one of several layouts for the body.
	 */
	public void populateTable() {
		String body = "";
		
		((TextView) findViewById(R.id.messageTime)).setText(detailedMessageItem.date);
		
		try {
			// Entities such as &amp; are decoded; on failure the raw body is shown and the error
			// logged.
			body = StringEscapeUtils.unescapeHtml4(detailedMessageItem.body);
		} catch(Exception e) {
			Log.e("utf8", "conversion", e);
			body = detailedMessageItem.body;
		}
		
		try {			
			// Kept for blockUser, which uses it when the screen was not opened from the list.
			userIdFrom = detailedMessageItem.user_id_from;
			((TextView) findViewById(R.id.senderName)).setText(detailedMessageItem.dname);
			((TextView) findViewById(R.id.messageTime)).setText(detailedMessageItem.msgdate);
			((TextView) findViewById(R.id.subject)).setText(detailedMessageItem.shortsubject);
			
			String tn_img = detailedMessageItem.tn_img;
			if(!tn_img.startsWith("http")) {
				tn_img = "https://social.example" + tn_img;
			}
			String imgUrl = tn_img;
			
			imageLoader.displayImage(imgUrl, (ImageButton) findViewById(R.id.image), options);
			String lclass = detailedMessageItem.lclass_color;
			if(lclass == null || lclass.length() == 0) {
				lclass = "FFFFFF";
			}	
			((TextView) findViewById(R.id.senderName)).setTextColor(Color.parseColor("#"+lclass));
			
			((ImageView) findViewById(R.id.online)).setVisibility(View.GONE);
			if(detailedMessageItem.isonline) {
				((ImageView) findViewById(R.id.online)).setVisibility(View.VISIBLE);
			}
		} catch(Exception e) {}
		
		// The folder is checked first and then the subject by substring, in order, so the first
		// match wins; a subject holding both "fuMarriage" and "Coupon" gets the marriage buttons.
		if(folder.equals("bling") || folder.equals("gift")) {
			((TextView) findViewById(R.id.fullMessage)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.returnFavorLayout)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.msgBtnLayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.fuMarriageBtnLayout)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.shortMessage)).setText(body);
			
			String msg_img = detailedMessageItem.msg_img;
			// Relative image paths are prefixed with Server.getBaseDomain(); a null path is passed
			// to the WebView as is.
			if(msg_img != null && !msg_img.startsWith("http")) { 
				msg_img = Server.getBaseDomain() + msg_img;
			}
			
			// The WebView is made transparent and non-interactive so it acts as a plain image.
			WebView webView = (WebView) findViewById(R.id.blingImage);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setClickable(false);
			webView.setLongClickable(false);
			webView.setFocusable(false);
			webView.setFocusableInTouchMode(false);
			webView.loadUrl(msg_img);
			
			((Button) findViewById(R.id.returnFavor)).setText("Return Favor");
			if(detailedMessageItem.isblindbox) {
				((Button) findViewById(R.id.returnFavor)).setText("Open BlindBox");
			}
		} else {
			if(detailedMessageItem.subject.contains("new secret admirer")) {
				((TextView) findViewById(R.id.fullMessage)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.returnFavorLayout)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.msgBtnLayout)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.longMessage)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.longMessage)).setText(body);
				((LinearLayout) findViewById(R.id.fuMarriageBtnLayout)).setVisibility(View.GONE);
				((Button) findViewById(R.id.msgBtn)).setText("Guess your admirer");
				secretAdmirerTabId = 1;
			}  else if(detailedMessageItem.subject.contains("matched with you")) {
				((TextView) findViewById(R.id.fullMessage)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.returnFavorLayout)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.msgBtnLayout)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.longMessage)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.longMessage)).setText(body);
				((LinearLayout) findViewById(R.id.fuMarriageBtnLayout)).setVisibility(View.GONE);
				((Button) findViewById(R.id.msgBtn)).setText("Check your matches");
				secretAdmirerTabId = 3;
			} else if(detailedMessageItem.subject.contains("fuMarriage")) {
				((TextView) findViewById(R.id.fullMessage)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.returnFavorLayout)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.msgBtnLayout)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.fuMarriageBtnLayout)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.fullMessage)).setText(body);				
			} else if(detailedMessageItem.subject.contains("given a HAPPY HOUR")) {
				((TextView) findViewById(R.id.fullMessage)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.returnFavorLayout)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.msgBtnLayout)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.fuMarriageBtnLayout)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.longMessage)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.longMessage)).setText(body);
				((Button) findViewById(R.id.msgBtn)).setText("Redeem Happy Hour");
			}  else if(detailedMessageItem.subject.contains("given a blast")) {
				((TextView) findViewById(R.id.fullMessage)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.returnFavorLayout)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.msgBtnLayout)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.fuMarriageBtnLayout)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.longMessage)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.longMessage)).setText(body);
				((Button) findViewById(R.id.msgBtn)).setText("Redeem Gift Blast");
			}  else if(detailedMessageItem.subject.contains("Coupon")) {
				((TextView) findViewById(R.id.fullMessage)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.returnFavorLayout)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.msgBtnLayout)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.fuMarriageBtnLayout)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.longMessage)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.longMessage)).setText(body);
				((Button) findViewById(R.id.msgBtn)).setText("Redeem Coupon");
			} else {
				((TextView) findViewById(R.id.fullMessage)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.returnFavorLayout)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.msgBtnLayout)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.fuMarriageBtnLayout)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.fullMessage)).setText(body);
			}
		}
	}
	
	/**
	 * With an external link, the parent's content is swapped for MembersFragment, and an alert's
	 * message closes the screen. Otherwise the deleted entry is removed from the list and the
	 * screen moves to a neighbour.
	 */
	public void afterDelete() {
		try {
			if(isFromExternalLink) {
				MainActivity.f = new MembersFragment();
				((MainActivity) getParent()).getSupportFragmentManager().beginTransaction().replace(R.id.content, MainActivity.f).commit();		
				MainActivity.viewActionsContentView.showContent();
			} else if(isFromMyAlert) {
				// An alert's message is no entry of the list: there is nothing to remove or move to.
				finish();
			} else {
				// Arrays.asList is fixed size, so it is copied into an ArrayList before remove,
				// and the smaller array is written back.
				List<MessageItem> temp = new ArrayList<MessageItem>(Arrays.asList(Server.messageItems));
				temp.remove(messageIndex);
				Server.messageItems = temp.toArray(new MessageItem[temp.size()]);
				// finish() does not return, so the code below still runs; with index 0 and length
				// 0, previous() finds no earlier entry.
				if(Server.messageItems.length == 0)
					finish();
				
				// Deleting C at index 2 of [A,B,C] leaves [A,B]; index 2 == length, so previous()
				// shows B. Deleting B at index 1 leaves [A,C]; index drops to 0 and next() lands
				// on index 1, now C.
				if(messageIndex == Server.messageItems.length)
					previous();
				else {
					messageIndex -= 1;
					next();
				}
			}
		} catch(Exception e) {}
	}
	
	/**
	 * Fetches the full message for folder and msgId on a worker thread behind a cancelable
	 * progress dialog. The result is delivered as a token to handler.
	 */
	public void getDetailedMessage() {
		if(toast != null)
			toast.cancel();
		progressDialog = ProgressDialog.show(DetailMessageActivity.this, "", "Fetching Message...");  
		progressDialog.setCancelable(true);
		new Thread() {
    		public void run() {
    			    			
    			try {		        
    				// Fills a Server-held item that is copied into detailedMessageItem below,
    				// before messagesFetched is posted.
    				Server.Requests.getDetailedMessage(folder, msgId);
    			} catch (Server.Requests.ErrorException e) {
			        // ErrorException carries the server's response text, which is posted as-is and
			        // shown as a toast.
			        System.out.println(e.response.html);
			        
					messageString = e.response.html;
			        
					Message msg = handler.obtainMessage(1, messageString);
					// Send the message back to handler:
					handler.sendMessage(msg);
				    if(progressDialog != null && progressDialog.isShowing()) {  
						   try {
							   progressDialog.dismiss();
						   } catch (IllegalArgumentException exp) {}
					}
					return;
				} catch (Exception e) {
					// Unexpected failures go to Firebase and the log, and the user sees only the
					// generic string resource.
					FirebaseCrash.report(e);
					Log.d("DetailedMsgException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					
					Message msg = handler.obtainMessage(1,messageString);
					// Send the message back to handler:
					handler.sendMessage(msg);
				    if(progressDialog != null && progressDialog.isShowing()) {  
						   try {
							   progressDialog.dismiss();
						   } catch (IllegalArgumentException exp) {}
					}
					return;
				}
				detailedMessageItem = Server.getDetailMessageItem();
				
				Message msg = handler.obtainMessage(1, messagesFetched);
				// Send the message back to handler:
				handler.sendMessage(msg);
				
			    if(progressDialog != null && progressDialog.isShowing()) {  
					   try {
						   progressDialog.dismiss();
					   } catch (IllegalArgumentException exp) {}
				}
    		}
		}.start();
	}
	
	/**
	 * Loads page Server.pgNum of folder in the background and appends it to Server.messageItems.
	 * No progress dialog is shown and nothing is posted on success.
	 */
	public void getMessages() {
    	new Thread() {
    		public void run() {    			    			
    			try {		        
    				Server.Requests.getMessages(folder, Server.pgNum);
    			} catch (Server.Requests.ErrorException e) {
			        System.out.println(e.response.html);
			        
					messageString = e.response.html;
			        
					Message msg = handler.obtainMessage(1, messageString);
					// Send the message back to handler:
					handler.sendMessage(msg);
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("AlbumsException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					
					Message msg = handler.obtainMessage(1,messageString);
					// Send the message back to handler:
					handler.sendMessage(msg);
					return;
				}
				
				// The page counter is advanced before the append. If the page was empty it is
				// stepped back, so pgNum 2 returning nothing leaves pgNum at 2 for the next
				// attempt.
				Server.pgNum += 1;
				if(Server.messageItems == null) {
					Server.messageItems = Server.getMessageItems();
				} else {
					// ArrayUtils.addAll returns a new array holding both parts, and the static
					// reference is swapped to it.
					Server.messageItems = ArrayUtils.addAll(Server.messageItems, Server.getMessageItems());
				}
				if(Server.getMessageItems().length == 0) {
					Server.pgNum -= 1;
				}
    		}
		}.start();
	} 
	
	/**
	 * Deletes msgId from folder behind a progress dialog; on success the deleted token leads
	 * handler to afterDelete.
	 */
	public void deleteMessage() {
		if(toast != null)
			toast.cancel();
		progressDialog = ProgressDialog.show(DetailMessageActivity.this, "", "Deleting message...");  
		progressDialog.setCancelable(true);
		new Thread() {
    		public void run() {
    			    			
    			try {		        
    				Server.Requests.deleteMessage(folder, msgId);
    			} catch (Server.Requests.ErrorException e) {
			        System.out.println(e.response.html);
			        
					messageString = e.response.html;
			        
					Message msg = handler.obtainMessage(1, messageString);
					// Send the message back to handler:
					handler.sendMessage(msg);
				    if(progressDialog != null && progressDialog.isShowing()) {  
						   try {
							   progressDialog.dismiss();
						   } catch (IllegalArgumentException exp) {}
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("AlbumsException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					
					Message msg = handler.obtainMessage(1,messageString);
					// Send the message back to handler:
					handler.sendMessage(msg);
				    if(progressDialog != null && progressDialog.isShowing()) {  
						   try {
							   progressDialog.dismiss();
						   } catch (IllegalArgumentException exp) {}
					}
					return;
				}
				
				Message msg = handler.obtainMessage(1, deleted);
				// Send the message back to handler:
				handler.sendMessage(msg);
				
			    if(progressDialog != null && progressDialog.isShowing()) {  
					   try {
						   progressDialog.dismiss();
					   } catch (IllegalArgumentException exp) {}
				}
    		}
		}.start();
	}
	
	/**
	 * Four checks run in turn and later ones override earlier ones. With one item at index 0, the
	 * first disables previous, the second disables next, and the third disables both. With index 2
	 * of 5, only the fourth applies.
	 */
	private void setPreviousNextButtons() {
		try {
			final Button next = (Button) findViewById(R.id.next);
			final Button previous = (Button) findViewById(R.id.previous);
			ImageView previousImg = (ImageView) findViewById(R.id.previousImg);
			ImageView nextImg = (ImageView) findViewById(R.id.nextImg);
			if(messageIndex == 0) {
				previous.setEnabled(false);
				next.setEnabled(true);
				previous.setTextColor(Color.GRAY);
				next.setTextColor(Color.WHITE);
				previousImg.setAlpha(0.2f);
				nextImg.setAlpha(1f);
			}
			// A null list throws here after the first check already ran; the catch leaves the
			// buttons in that partial state.
			if(messageIndex+1 == Server.messageItems.length) {
				next.setEnabled(false);
				previous.setEnabled(true);
				next.setTextColor(Color.GRAY);
				previous.setTextColor(Color.WHITE);
				previousImg.setAlpha(1f);
				nextImg.setAlpha(0.2f);
			}
			if(Server.messageItems.length == 1) {
				next.setEnabled(false);
				previous.setEnabled(false);
				next.setTextColor(Color.GRAY);
				previous.setTextColor(Color.GRAY);
				previousImg.setAlpha(0.2f);
				nextImg.setAlpha(0.2f);
			}
			if(messageIndex > 0 && messageIndex < Server.messageItems.length - 1) {
				previous.setEnabled(true);
				next.setEnabled(true);
				next.setTextColor(Color.WHITE);
				previous.setTextColor(Color.WHITE);
				previousImg.setAlpha(1f);
				nextImg.setAlpha(1f);
			}
		} catch(Exception e) {}
	}
	
	/**
	 * Opens the user's own bling screen on tab 4, the same target as the popup's Check Bling
	 * button.
	 */
	public void showMyBlingActivity() {
		Intent intent = new Intent(this, MyBlingActivity.class);
		intent.putExtra("userId", Server.getUser().id);
		intent.putExtra("userName", Server.getUser().nickname);
		intent.putExtra("userColor", Server.getUser().lclass_color);
		intent.putExtra("tab",4);
		startActivity (intent);
	}
	
	/**
	 * Empty messages are ignored, and a failed show, such as after the window is gone, is
	 * swallowed.
	 */
	public void showDialog(String message) {
		if(message.length() == 0)
			return;
		
		AlertDialog.Builder  builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
		          dialog.cancel();

		     }
		});
		AlertDialog ad = builder.create(); 
		try {
			ad.show();
		} catch(Exception e) {}
	}
	
    /**
     * Inflates the custom toast layout and keeps the Toast in toast so later dialogs can cancel
     * it.
     */
    public void showToast(String message) {
    	if(message.length() == 0)
			return;
    	
    	LayoutInflater inflater = getLayoutInflater();
    	View layout      = inflater.inflate(R.layout.toast_custom,(ViewGroup) findViewById(R.id.toast_custom));
    	TextView msgText = (TextView) layout.findViewById(R.id.texttoast);
    	
   		msgText.setText(message);
   		
   		toast = new Toast(getBaseContext());
   		toast.setGravity(Gravity.CENTER, 0, 0);
   		toast.setView(layout);
   		toast.setDuration(Toast.LENGTH_SHORT);
   		toast.show();
   	}
    
    /**
     * Asks for confirmation first; only Block calls blockUser, and Cancel just closes the dialog.
     */
    public void blockUserCheck() {
		AlertDialog.Builder  builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setMessage("Sure you wanna block this user?").setCancelable(true);
		builder.setPositiveButton("Block",  
			new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					blockUser();
				}  
			});  
		builder.setNegativeButton("Cancel",  
			new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					
				}  
			});  
		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch(Exception e) {}
	}
	
	/**
	 * The progress dialog is skipped if the activity is finishing, but the request thread starts
	 * either way.
	 */
	public void blockUser() {
		if(!isFinishing()) {
			if(toast != null)
				toast.cancel();
			progressDialog = ProgressDialog.show(DetailMessageActivity.this, "", "Blocking user...");  
			progressDialog.setCancelable(true);
		}
    	new Thread() {
    		public void run() {
    			try {		        
    		        String userId = userIdFrom;
    		        // When the screen was opened from the list, the sender comes from the list entry
    		        // at messageIndex; an alert or app link uses userIdFrom, the shown message's sender.
    		        if(Server.messageItems != null && !isFromMyAlert && !isFromExternalLink) {
    		        	userId = Server.messageItems[messageIndex].user_id_from;
    		        }
			        
			        Server.Requests.blockUser(userId);
		        
    			} catch (Server.Requests.ErrorException e) {
			        System.out.println(e.response.html);
			        
					messageString = e.response.html;
			        
					Message msg = handler.obtainMessage(1, messageString);
					// Send the message back to handler:
					handler.sendMessage(msg);
				    if(progressDialog != null && progressDialog.isShowing()) {  
						   try {
							   progressDialog.dismiss();
						   } catch (IllegalArgumentException exp) {}
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					
					Message msg = handler.obtainMessage(1,messageString);
					// Send the message back to handler:
					handler.sendMessage(msg);
				    if(progressDialog != null && progressDialog.isShowing()) {  
						   try {
							   progressDialog.dismiss();
						   } catch (IllegalArgumentException exp) {}
					}
					return;
				}
				
				Message msg = handler.obtainMessage(1, userBlocked);
				// Send the message back to handler:
				handler.sendMessage(msg);
			    if(progressDialog != null && progressDialog.isShowing()) {  
					   try {
						   progressDialog.dismiss();
					   } catch (IllegalArgumentException exp) {}
				}
    		}
		}.start();
	}
	
	/**
	 * Builds an alert with the unlocked item's name as title, the message text, and the item image
	 * loaded by Glide into a sized ImageView.
	 */
	public void blindBoxUnlockedPopup(String message, String headerMessage, String imgUrl) {
		AlertDialog.Builder  builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle(headerMessage).setCancelable(true);
		
		builder.setMessage(message).setCancelable(true);
		
		ImageView input = new ImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.bling_height),(int) getResources().getDimension(R.dimen.bling_width));
		lp.setMargins(0,(int) getResources().getDimension(R.dimen.bling_top),0,0);
		input.setLayoutParams(lp);
		
		// The image path is read from Server again; null becomes an empty string and relative
		// paths get the base domain.
		String blindBoxItemImg = Server.getBlindBoxItemImg();
		if(blindBoxItemImg == null) {
			blindBoxItemImg = "";
		} else if(!blindBoxItemImg.startsWith("http")) {
			blindBoxItemImg = Server.getBaseDomain() + blindBoxItemImg;
		}
		Glide.with(this).load(blindBoxItemImg).into(input);
		
		builder.setView(input);
		
		builder.setPositiveButton("Check Bling",  
			new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					Intent intent = new Intent(DetailMessageActivity.this, MyBlingActivity.class);
					intent.putExtra("userId", Server.getUser().id);
					intent.putExtra("userName", Server.getUser().nickname);
					intent.putExtra("userColor", Server.getUser().lclass_color);
					intent.putExtra("tab",4);
					startActivity (intent);
				}  
			});  
		
		builder.setNegativeButton("Later",  
			new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					
				}  
			});
		
		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch(Exception e) {}
	}
	
	/**
	 * Unlocks a blind box by its paygift id. Any failure posts blindBoxUnopened, which opens
	 * MyBling, and success posts blindBoxUnlocked, which shows the popup.
	 */
	public void unlockBlindBox(String paygiftId) {
		if(!isFinishing()) {
			if(toast != null)
				toast.cancel();
			progressDialog = ProgressDialog.show(DetailMessageActivity.this, "", "Unlocking Blind Box...");  
			progressDialog.setCancelable(true);
		}
    	new Thread() {
    		public void run() {
    			try {		        
			        Server.Requests.unlockBlindBox(paygiftId);
		        
    			} catch (Server.Requests.ErrorException e) {
			        System.out.println(e.response.html);
			        
					messageString = e.response.html;
			        
					Message msg = handler.obtainMessage(1, blindBoxUnopened);
					// Send the message back to handler:
					handler.sendMessage(msg);
				    if(progressDialog != null && progressDialog.isShowing()) {  
						   try {
							   progressDialog.dismiss();
						   } catch (IllegalArgumentException exp) {}
					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					
					Message msg = handler.obtainMessage(1,blindBoxUnopened);
					// Send the message back to handler:
					handler.sendMessage(msg);
				    if(progressDialog != null && progressDialog.isShowing()) {  
						   try {
							   progressDialog.dismiss();
						   } catch (IllegalArgumentException exp) {}
					}
					return;
				}
				
				Message msg = handler.obtainMessage(1, blindBoxUnlocked);
				// Send the message back to handler:
				handler.sendMessage(msg);
			    if(progressDialog != null && progressDialog.isShowing()) {  
					   try {
						   progressDialog.dismiss();
					   } catch (IllegalArgumentException exp) {}
				}
    		}
		}.start();
	}
	
	@Override
	public void onBackPressed() { 
		Log.i("DetailMessageActivity", "DetailMessageActivity onBackPressed");

		// Inside a parent, the first back press opens the side panel and a second press, with the
		// panel showing, closes the screen; standalone, back closes at once.
		if(getParent() != null) {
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
		Log.i("DetailMessageActivity", "DetailMessageActivity onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("DetailMessageActivity", "DetailMessageActivity onStop");
		super.onStop();
	}

    /**
     * The progress dialog is closed before pausing so it does not outlive the visible window.
     */
    @Override  
    protected void onPause() {  
    	closeDialog();  
        super.onPause();  
    }
	
	private void closeDialog() {
	    // dismiss can throw IllegalArgumentException when the dialog's window is no longer
	    // attached, so it is caught.
	    if(progressDialog != null && progressDialog.isShowing()) {  
			   try {
				   progressDialog.dismiss();
			   } catch (IllegalArgumentException exp) {}
		}
	  }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Every menu item returns to MainActivity; CLEAR_TOP removes the activities above an existing
	 * instance.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * Always true, so the inflated menu is shown unchanged.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
	}
}
