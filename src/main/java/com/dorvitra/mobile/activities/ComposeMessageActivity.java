/*
 * Runs a compose screen in one of three modes, chosen by the "type" intent extra: reply, forward
 * or new message. Intent extras fill the header and the forwarded preview, and a reply also
 * fetches a body on a background thread. The recipient comes from Server's selected recipient. It
 * is read again in onResume after RecipientsActivity returns, and again at send time. Worker
 * threads post a String to the handler, which compares it with fixed marker strings to decide
 * whether to fill the body, toast success and close, or show an error dialog that closes the
 * screen on OK.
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
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.DetailMessageItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.commons.lang3.StringEscapeUtils;

public class ComposeMessageActivity extends Activity {

	ListView listView;
	String messageString;
	final String photoUploaded = "Photo uploaded successfully";//just a comparison string
	/**
	 * messagesFetched and messagesSent are posted as msg.obj by the worker threads; handleMessage
	 * matches them with equals, so any other non-empty string is shown as error text.
	 */
	final String messagesFetched = "Messages Fetched";//just a comparison string
	final String messagesSent = "Messages Sent";//just a comparison string
	final String albumsBombed = "Albums Bombed";//just a comparison string
	private ProgressDialog progressDialog;
	Toast toast;
	private String msgId = "";
	private String selectedAlbumId;
	private int messageIndex;
   protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private String replyMessage = "";
	private String type = "";
	private String folder;
	private EditText subject;
	private EditText message;
	private String folderName;
	/**
	 * An empty id means no recipient; sendMessage refreshes it from Server.getSelectedRecipient()
	 * just before checking it.
	 */
	private String recipientId = ""; 
	private String rcid = "";
	private String subjectStr = "";
	private String msgStr = "";
	private String msgImg = "";
	private String msgDate = "";
	private String senderName = "";
	private String senderColor = "";
	private String senderImg = "";
	private String shortSubject = "";
	private DetailMessageItem detailedMessageItem;
	boolean isSelectOnly;
	/**
	 * Shared by the menu, send and change-recipient listeners, so a tap on any of them within 1000
	 * ms of an accepted tap on another is ignored too.
	 */
	private long mLastClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.compose_message);

		// The singleton loader is initialised with a default configuration before any displayImage
		// call in this screen.
		imageLoader = ImageLoader.getInstance();
		// Create global configuration and initialize ImageLoader with this configuration
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		imageLoader.init(config);

		Intent intent = getIntent();
		folder = intent.getStringExtra("folder");
		msgId = intent.getStringExtra("msgId");
		type =  intent.getStringExtra("type");
		// Defaults to 0 when the extra is absent.
		messageIndex = intent.getIntExtra("messageIndex", 0);
		subjectStr =  intent.getStringExtra("subject");
		msgStr = intent.getStringExtra("msgStr");
		msgImg = intent.getStringExtra("msgImg");
		msgDate = intent.getStringExtra("msgdate");
		senderName =  intent.getStringExtra("senderName");
		senderColor = intent.getStringExtra("senderColor");
		senderImg = intent.getStringExtra("senderImg");
		shortSubject = intent.getStringExtra("shortSubject");

		// The "type" extra must be present, since equals is called on it; any value other than
		// "reply" or "forward" gives a new message.
		if(type.equals("reply")){
			((TextView)findViewById(R.id.featureTitle)).setText("Reply");
			((TextView)findViewById(R.id.buying)).setText("You are replying to");
			((EditText)findViewById(R.id.subject)).setEnabled(true);
			((EditText)findViewById(R.id.subject)).setText("RE: " + subjectStr);
			// The recipient header is drawn first; the reply body arrives later, when the fetch
			// posts messagesFetched and populateTable fills the message field.
			setRecipientInfo();
			getReplyMessage();
		} else if(type.equals("forward")){
			((TextView)findViewById(R.id.featureTitle)).setText("Forward");
			((TextView)findViewById(R.id.buying)).setText("You are forwarding message to");
			((EditText)findViewById(R.id.subject)).setEnabled(false);
			((EditText)findViewById(R.id.subject)).setText(subjectStr);
			((TextView)findViewById(R.id.seperator)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.senderName)).setText(senderName);
			((TextView)findViewById(R.id.messageTime)).setText(msgDate);
			((TextView)findViewById(R.id.msgSubject)).setText(shortSubject);
			// Get Image Url for profile pic and place it in imageview using universalImageLoader
			String imgUrl = senderImg;
			// Relative sender image paths get the fixed messages host prepended; for example
			// "/p/1.jpg" becomes that host followed by "/p/1.jpg", while full "http…" URLs are
			// used as they are.
			if (!imgUrl.startsWith("http")){
				imgUrl = "https://messages.example" + senderImg;		    	
			}
			imageLoader.displayImage(imgUrl, (ImageView)findViewById(R.id.image), options);

			String colorStr = senderColor;
			// The colour is hex without '#'; for example "FF0000" becomes "#FF0000" for
			// Color.parseColor, and a missing or empty value falls back to white.
			if (colorStr == null || colorStr.length() == 0){
				colorStr = "FFFFFF";
			} 
			((TextView)findViewById(R.id.senderName)).setTextColor(Color.parseColor("#"+colorStr));

			// Turns HTML entities such as "&amp;" into "&"; if that throws, the raw text is shown
			// instead.
			String $msgStr;
			try{
				$msgStr = StringEscapeUtils.unescapeHtml4(msgStr);
			} catch (Exception e){
				Log.e("utf8", "conversion", e);
				$msgStr = msgStr;
			}

			// folder must be non-null. The bling and gift folders show the short text plus an
			// image page, and every other folder shows only the full text.
			if(folder.equals("bling") || folder.equals("gift")){
				((TextView)findViewById(R.id.fullMessage)).setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.returnFavorLayout)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.shortMessage)).setText($msgStr);

				String imgUrlFull = msgImg; 
				// Unlike the sender image above, relative message image paths are resolved against
				// Server.getBaseDomain().
				if (!imgUrlFull.startsWith("http")){
					imgUrlFull = Server.getBaseDomain() + msgImg;		    	
				}
				WebView view = (WebView) findViewById(R.id.blingImage);
				// A transparent background lets the layout show behind the page, and turning off
				// click and focus keeps taps from going into the WebView.
				view.setBackgroundColor(0x00000000);
				view.setClickable(false);
				view.setLongClickable(false);
				view.setFocusable(false);
				view.setFocusableInTouchMode(false);
				view.loadUrl(imgUrlFull);
			} else {
				((TextView)findViewById(R.id.fullMessage)).setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.returnFavorLayout)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.fullMessage)).setText($msgStr);
			}

			((EditText)findViewById(R.id.message)).requestFocus();
			((EditText)findViewById(R.id.message)).setSelection(0);
		} else {
			((TextView)findViewById(R.id.featureTitle)).setText("New Message");
			((TextView)findViewById(R.id.buying)).setText("You are sending message to");
			((EditText)findViewById(R.id.subject)).setEnabled(true);
			((EditText)findViewById(R.id.subject)).requestFocus();
		}

		// Nothing has set recipientId yet, so this prompt is always applied here; the onResume
		// call to setRecipientInfo then replaces it whenever a recipient is already selected.
		if(recipientId.length() == 0){
			((TextView)findViewById(R.id.buying)).setText("Please select a recipient");
		}

		// Uses the empty image while loading and for empty or failed URLs, and caches in memory
		// and on disk; RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()  // default
		.showStubImage(R.drawable.emptyimage) 
		.showImageForEmptyUri(R.drawable.emptyimage) 
		.showImageOnFail(R.drawable.emptyimage) 
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();

		ImageButton menuButton = (ImageButton)findViewById(R.id.showMenu);
		// With no parent activity the screen stands alone, so the button is a back arrow that
		// finishes; inside a parent it toggles MainActivity's side menu.
		if (getParent() == null){
			menuButton.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		} else {
			menuButton.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		}
		menuButton.setOnTouchListener(new ButtonOnTouchHighlighter(menuButton));
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// preventing double, using threshold of 1000 ms
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				if (getParent() != null){
					if(MainActivity.viewActionsContentView.isActionsShown()){
						MainActivity.viewActionsContentView.showContent();
					} else {
						MainActivity.viewActionsContentView.showActions();
					}
				} else {
					finish();
				}
			}
		});


		Button sendButton = (Button)findViewById(R.id.send);
		sendButton.setOnTouchListener(new ButtonOnTouch(sendButton));
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// preventing double, using threshold of 1000 ms
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				sendMessage();
			}
		});

		// The choice made in RecipientsActivity comes back through Server's selected recipient,
		// which setRecipientInfo reads in onResume.
		Button changeRecipientButton = (Button)findViewById(R.id.changeRecipient);
		changeRecipientButton.setOnTouchListener(new ButtonOnTouch(changeRecipientButton));
		changeRecipientButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// preventing double, using threshold of 1000 ms
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				Intent intent = new Intent(ComposeMessageActivity.this, RecipientsActivity.class);
				startActivity(intent);
			}
		});
	}


	// Put the fetched reply body into the message field
	public void populateTable(){
		((TextView)findViewById(R.id.message)).setText("\n" + Server.getReplyMessageBody());
		((TextView)findViewById(R.id.message)).requestFocus();

	}

	// send message
	public void sendMessage(){
		// The view fields are stored here so the worker thread below can read the subject and
		// message text.
		subject =  (EditText)findViewById(R.id.subject);
		message =  (EditText)findViewById(R.id.message);

		// If nothing is selected, recipientId stays empty and the first check stops the send.
		if(Server.getSelectedRecipient() != null){
			recipientId = Server.getSelectedRecipient().user_id;
		}

		// The checks run in order: recipient, subject, then message. Each one shows a single
		// dialog and returns, so only the first problem is reported.
		if(recipientId.length() == 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
			builder.setTitle("Please select a recipient");
			builder.setPositiveButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					Intent intent = new Intent(ComposeMessageActivity.this, RecipientsActivity.class);
					startActivity(intent);
				}
			});

			AlertDialog alert = builder.create();

			try {
				alert.show();
			} 
			catch(Exception e) {
			}
			return;
		}
		
		if(subject.length() == 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
			builder.setTitle("Please enter subject");
			builder.setPositiveButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					((TextView)findViewById(R.id.subject)).requestFocus();
					dialog.cancel();
				}
			});

			AlertDialog alert = builder.create();

			try {
				alert.show();
			} 
			catch(Exception e) {
			}
			return;
		}

		// A forward may have an empty message, because the forwarded content is identified by
		// msgId.
		if(message.length() == 0 && !type.equals("forward")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
			builder.setTitle("Please enter message");
			builder.setPositiveButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					((TextView)findViewById(R.id.message)).requestFocus();
					dialog.cancel();
				}
			});

			AlertDialog alert = builder.create();

			try {
				alert.show();
			} 
			catch(Exception e) {
			}
			return;
		}


		if(toast != null){
			toast.cancel();
		}
		// Show progress dialog while sending
		progressDialog = ProgressDialog.show(this,"", "Sending Message...");
		// The user may dismiss the dialog, but the worker keeps running and still posts its
		// result.
		progressDialog.setCancelable(true);

		// The network call runs off the main thread, and results reach the UI only through handler
		// messages.
		new Thread(){
			public void run(){
				// Send Message
				try{

					// The reply branch sends the folder with subject and text, the forward branch
					// sends folder and msgId with text but no subject, and a new message sends
					// only subject and text.
					if (type.equals("reply")) {
						Server.Requests.replyMessage(recipientId, subject.getText().toString(), message.getText().toString(), folder);
					} else if (type.equals("forward")) {
						Server.Requests.forwardMessage(folder, msgId, recipientId, message.getText().toString());
					} else {
						Server.Requests.sendMessage(recipientId, subject.getText().toString(), message.getText().toString());
					}
				} catch(Server.Requests.ErrorException e){
					System.out.println(e.response.html);

					// Error Response
					messageString = e.response.html;

					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					// dismiss throws IllegalArgumentException when the dialog's window is no
					// longer attached; the thread then ends quietly.
					try{
						progressDialog.dismiss();
					}
					catch(IllegalArgumentException e1){
						return;
					}
					return;
				}
				catch(Exception e){
					FirebaseCrash.report(e);
					Log.d("DetailedMessageException", e.toString());

					messageString = e.toString();
					messageString = getString(R.string.something_wrong);


					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);

					try{
						progressDialog.dismiss();
					}
					catch(IllegalArgumentException e1){
						return;
					}
					return;
				}


				// Success
				Message msg = handler.obtainMessage(1, messagesSent);
				handler.sendMessage(msg);

				try{
					progressDialog.dismiss();
				}
				catch(IllegalArgumentException e){
					return;
				}
			}
		}.start();
	}


	// get reply message
	public void getReplyMessage(){
		if(toast != null){
			toast.cancel();
		}
		// Show progress dialog while fetching
		progressDialog = ProgressDialog.show(this,"", "Fetching Reply Message...");
		progressDialog.setCancelable(true);

		new Thread(){
			public void run(){
				// Fetch Message
				try{
					// The fetched body and RCID are kept by Server and read below, only when this
					// call returns without an exception.
					Server.Requests.getReplyMessage(folder, msgId);			      					

				} catch(Server.Requests.ErrorException e){
					System.out.println(e.response.html);

					// Error Response
					messageString = e.response.html;

					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					try{
						progressDialog.dismiss();
					}
					catch(IllegalArgumentException e1){
						return;
					}
					return;
				}
				catch(Exception e){
					FirebaseCrash.report(e);
					Log.d("DetailedMessageException", e.toString());

					messageString = e.toString();
					messageString = getString(R.string.something_wrong);


					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);

					try{
						progressDialog.dismiss();
					}
					catch(IllegalArgumentException e1){
						return;
					}
					return;
				}

				replyMessage = Server.getReplyMessageBody();
				rcid = Server.getReplyRCID();

				// Success
				Message msg = handler.obtainMessage(1, messagesFetched);
				handler.sendMessage(msg);

				try{
					progressDialog.dismiss();
				}
				catch(IllegalArgumentException e){
					return;
				}
			}
		}.start();
	}



	/**
	 * Does nothing when no recipient is selected; otherwise it also copies the selected user id
	 * into Server's recipient id before the "Self" check reads it.
	 */
	public void setRecipientInfo(){
		if(Server.getSelectedRecipient() != null){

			imageLoader.displayImage(Server.getSelectedRecipient().photo_url, (ImageView)findViewById(R.id.recipientImage), options);
			String dname = Server.getSelectedRecipient().dname;
			Server.setRecipientId(Server.getSelectedRecipient().user_id);

			try{
				// A recipient equal to the logged-in user, or one with an empty id, is labelled
				// "Self"; any exception here leaves the display name as it is.
				if(Server.getUser().id.equals(Server.getRecipientId()) || Server.getRecipientId().equals("")){
					dname = "Self";
				}
			} catch(Exception e){
				//do nothing
			}
			((TextView)findViewById(R.id.recipientName)).setText(dname);

			String colorStr = Server.getSelectedRecipient().lclass_color;
			if (colorStr == null || colorStr.length() == 0){
				colorStr = "FFFFFF";

			} 
			((TextView)findViewById(R.id.recipientName)).setTextColor(Color.parseColor("#"+colorStr));


			// Restores the mode's header text, replacing the "Please select a recipient" prompt
			// set in onCreate.
			if(type.equals("reply")){
				((TextView)findViewById(R.id.buying)).setText("You are replying to");
			} else if(type.equals("forward")){
				((TextView)findViewById(R.id.buying)).setText("You are forwarding message to");
			} else {
				((TextView)findViewById(R.id.buying)).setText("You are sending message to");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs after onCreate and again on return from RecipientsActivity, so a newly chosen
		// recipient appears without recreating the screen.
		setRecipientInfo();

	}




	// Messages handler for all messages and exceptions
	Handler handler = new Handler(){
		// msg.obj must be a String, since both worker threads post Strings.
		public void handleMessage(Message msg){
			String str = (String) msg.obj; 

			// success message
			if(str.equals(messagesFetched)){
				populateTable();

			}
			else if(str.equals(messagesSent)){//success message
				// Forward success text comes from the notice message and the other modes' text
				// from the message title; showToast then closes the screen.
				if(type.equals("forward")){
					showToast(Server.getNoticeMessage());
				} else {
					showToast(Server.getMessage().title);
				}


			}
			else if(str.length() > 0 && !str.equals(messagesFetched) && !str.equals(messagesSent)){
				// Server or generic error text; empty strings are dropped here.
				showDialog(str);
			}


		}
	};


	/**
	 * Pressing OK also finishes the activity, so any error ends the compose screen.
	 */
	public void showDialog(String msg){
		if(msg.length() == 0){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(msg);
		builder.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				finish();
			}
		});

		AlertDialog alert = builder.create();

		try {
			alert.show();
		} 
		catch(Exception e) {
		}
	}


	public void showToast(String msg){
		if(msg.length() == 0){
			return;
		}
		// The toast uses the base context, so it can stay on screen after finish() below closes
		// this activity.
		View layout = getLayoutInflater().inflate(R.layout.toast_custom,
				(ViewGroup) findViewById(R.id.toast_custom));


		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(msg);

		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
		finish();
	}

	// Inside the tabbed parent, back reveals the side menu first and closes on the next press
	@Override
	public void onBackPressed() {
		Log.i("DetailMessageActivity", "DetailMessageActivity onBackPressed");
		if (getParent() != null){
			if(MainActivity.viewActionsContentView.isActionsShown()){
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item returns to MainActivity, and CLEAR_TOP removes activities stacked above
		// it.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return true;
	}
}
