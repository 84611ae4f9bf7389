/*
 * Shows the contact list held by Server as a checkable list and offers two ways to invite: an
 * email invite for the checked contacts and a system share sheet. Checking a row flips that item's
 * selected flag, which emailsToSend later reads to build the address list. sendEmailInvites sends
 * that list from a worker thread and reports back through handler, which shows a toast or a dialog
 * on the main thread. The top-left button and the back key either toggle MainActivity's side panel
 * or finish, depending on whether the screen runs inside a parent activity.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.Banner;
import com.dorvitra.mobile.siteObjects.InviteFriendsItem;
import com.dorvitra.mobile.siteObjects.LevelupInstrItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class InviteFriendsActivity extends Activity {

	/**
	 * Request code passed to startActivityForResult in shareApp and matched in onActivityResult.
	 */
	private static final int INVITE_FRIENDS = 5;
	private String userId = "", level = "", reqLevel = "", userName = "", userColor = "";
	
	ListView listView;

    private InviteFriendsItem[] inviteFriendsItems;
	
    InviteFriendsAdapter inviteFriendsAdapter;
	LevelupInstrAdapter levelupInstrAdapter;
	private LevelupInstrItem[] levelupInstrItems;

	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	Toast toast;
	String messageString;
	private ProgressDialog progressDialog;

	private String folder;
	private String folderName;
	private String selectedAlbumId;
	final String photoUploaded = "Photo uploaded successfully";

	final String messagesFetched = "Messages Fetched";
	final String albumsBombed = "Albums Bombed";

	final String fetched = "Fetched", noMore = "No more";
	final String markRead = "Mark Read", deleted = "deleted";

	final String deleteAll = "delete All";

	/**
	 * Filled from the launching intent in onCreate, then overwritten by shareApp with server
	 * values or defaults before the share sheet opens.
	 */
	public String invitePitch = "", inviteUrl = "", inviteText = "";

	int deletedMsgIndex = 0;

	boolean isFetching = false;
	/**
	 * Shared by all three buttons: a tap on any of them within 1000 ms of the last accepted tap on
	 * any of them is dropped.
	 */
	private long mLastClickTime = 0;
	boolean isSelectOnly;

	/**
	 * Built while the activity is created, so it runs on the main thread and is where worker
	 * threads hand back results. The message text decides the outcome: fetched means success and
	 * shows the server's message text as a long toast, noMore shows a toast and repopulates the
	 * list, and any other string is taken as error text for a dialog.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			isFetching = false;

			String message = (String) msg.obj;

			if (message.equals(fetched)) {

				showToast(Server.getMessage().message_text, Toast.LENGTH_LONG);


			} else if (message.equals(noMore)) {

				showToast("No Recent Updates found");

				populateTable();
			} else {
				showDialog(message);
			}

			return true;
		}
	});

	/**
	 * Shows a short toast inflated from the custom toast layout and centred on screen; empty text
	 * shows nothing. Each call replaces the toast field, so it always holds the latest one.
	 */
	public void showToast(String message) {
		// create new toast at center of screen
		if (message.length() == 0)
			return;

		LayoutInflater inflater = getLayoutInflater();

		View view = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));

		TextView tv = (TextView)view.findViewById(R.id.texttoast);
		tv.setText(message);

		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friends);
		
		// initialize imageloader
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
		
		featureTitle.setText("Invite Friends");
		
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// The list adapter is built over this same array, so row positions index it directly and
		// selections made in the list are the ones emailsToSend sees.
		inviteFriendsItems = Server.getInviteFriendsItems();
		
		
		Intent intent = getIntent();

		// If an extra is absent, the field becomes null; shareApp later replaces all three.
		invitePitch = intent.getStringExtra("invitePitch");
		inviteUrl = intent.getStringExtra("inviteUrl");
		inviteText = intent.getStringExtra("inviteText");
		
		TextView invitePitchText = (TextView) findViewById(R.id.invitePitchText);
		invitePitchText.setText(invitePitch);
		
		listView = (ListView) findViewById(android.R.id.list);
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
				// Toggles by reading the row's check mark visibility, and stores the new state in
				// the item's selected flag.
				if (view.findViewById(R.id.checkMark).getVisibility() == View.VISIBLE) {
					view.findViewById(R.id.checkMark).setVisibility(View.INVISIBLE);
					inviteFriendsItems[position].selected = false;
				} else {
					view.findViewById(R.id.checkMark).setVisibility(View.VISIBLE);
					inviteFriendsItems[position].selected = true;
				}
			}
		});

		ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
		
		// No parent means the screen was started on its own, so the button shows a back arrow and
		// finishes; inside a parent it shows the reveal icon and toggles the side panel.
		if (getParent() == null) { 
			showMenu.setImageDrawable(getResources().getDrawable( R.drawable.backbutton ));
		} else {
			showMenu.setImageDrawable(getResources().getDrawable( R.drawable.reveal ));
		} 	
		
		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		
		showMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			        return;
			    }
			    mLastClickTime = SystemClock.elapsedRealtime();
				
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
		
		Button inviteOthers = (Button) findViewById(R.id.inviteOthers);

		inviteOthers.setOnTouchListener(new ButtonOnTouch(inviteOthers));
		
		inviteOthers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			        return;
			    }
			    mLastClickTime = SystemClock.elapsedRealtime();
			    
				shareApp();
			}
		});
		
		Button inviteFriends = (Button) findViewById(R.id.inviteFriends);
		
		inviteFriends.setOnTouchListener(new ButtonOnTouch(inviteFriends));

		inviteFriends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			        return;
			    }
			    mLastClickTime = SystemClock.elapsedRealtime();
			    
			    sendEmailInvites();
			}
		});
		
		// Reports how many contacts were loaded, e.g. 12 contacts gives "Invite Friends - 12
		// Contacts Loaded"; it runs off the main thread and any failure is ignored.
		Thread t = new Thread() {
			public void run() {
				try {
					Server.Requests.track("Invite Friends - " + inviteFriendsItems.length +  " Contacts Loaded");
				} catch (Exception e) {
					
				}
			}
		};
		t.start();
		
		// First fill of the list; with an empty contact array no adapter is set.
		populateTable();
      
	}

    /**
     * Same as the one-argument showToast but with the caller's duration; handler uses it for the
     * long success toast.
     */
    public void showToast(String message, int duration) {
        // create new toast at center of screen
        if (message.length() ==  0) return;
 
        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));

        TextView tv = (TextView)view.findViewById(R.id.texttoast);
        tv.setText(message);

        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.setDuration(duration);    
        toast.show();
    }
    
	/**
	 * Creates the adapter the first time there are contacts, otherwise hands the current array to
	 * the existing adapter to redraw. An empty array leaves the list as it was in either branch.
	 */
	public void populateTable() {
		
		listView = (ListView) findViewById(android.R.id.list);
		
		if (listView.getAdapter() == null) {
			
			if (inviteFriendsItems.length > 0) {
				inviteFriendsAdapter = new InviteFriendsAdapter(this, inviteFriendsItems);
				listView.setAdapter(inviteFriendsAdapter);
			}
			
		} else {
			
			if (inviteFriendsItems.length > 0) {
				((InviteFriendsAdapter) listView.getAdapter()).refill(inviteFriendsItems);
			}
			
		}


	}

	/**
	 * Opens the system share chooser with an invite link as the text and the invite message as
	 * title and subject. Each value starts from Server's setting and falls back to a built-in
	 * default when that setting is empty; the link default appends the current user's id to a
	 * fixed base address.
	 */
	public void shareApp() {

		Thread t = new Thread() {
			public void run() {
				try {
					Server.Requests.track("Invite Friends - More Options Tapped");
				} catch (Exception e) {
					
				}
			}
		};
		t.start();

		inviteUrl = Server.inviteUrl;
		String baseInviteUrl = "https://site.example/mobile/invite.php?user_id=";

		if (inviteUrl.equals(""))
			inviteUrl = baseInviteUrl + Server.getUser().id;

		inviteText = Server.inviteMsg;
		String baseInviteText = "Come join me on fubar, the first online bar!";

		if (inviteText.equals(""))
			inviteText = baseInviteText;

		invitePitch = Server.invitePitch;
		String baseInvitePitch = "Invite friends - Earn 1 billion fuBucks for every friend who joins fubar!";

		if (invitePitch.equals(""))
			invitePitch = baseInvitePitch;

		// Checking for Banner Campaigns for Share.
		try {
			// The first banner of type invite with an empty id overrides both the link and the
			// text, while the pitch is kept. Any exception during the scan is ignored and leaves
			// the values chosen above.
			Banner banners[] = Server.getBanners();
			if (banners != null) {
				for (int i = 0; i < banners.length; i++) {

					if (banners[i].type.equals("invite")
							&& banners[i].id.equals("")) {

						inviteUrl = banners[i].url;
						inviteText = banners[i].invite_text;
						break;

					}
				}
			}

		} catch (Exception e) {
		}

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, inviteUrl);
		sendIntent.putExtra(Intent.EXTRA_TITLE, inviteText);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, inviteText);
		sendIntent.setType("text/plain");
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The pitch becomes the chooser title; the request code routes the result to
		// onActivityResult.
		startActivityForResult(Intent.createChooser(sendIntent, invitePitch),
				INVITE_FRIENDS);

		
	}
	
	public String emailsToSend() {
	
		String emailsText = "";
		
		for (int i = 0; i < inviteFriendsItems.length; i++) {
		
			if (inviteFriendsItems[i].selected) {
				emailsText += inviteFriendsItems[i].email + ",";
			}
			
		}

		return emailsText;
	}
	
	/**
	 * Shows a cancelable progress dialog, then sends the selected addresses on a worker thread.
	 * Every outcome posts one message to handler and dismisses the dialog: fetched on success, the
	 * response's html text on a request error, and the generic something-wrong string on any other
	 * exception.
	 */
	public void sendEmailInvites() {
	
		if (!this.isFinishing()) {
			progressDialog = ProgressDialog.show(this, "", "Inviting...");
			progressDialog.setCancelable(true);
		}
	
		final String emails = emailsToSend();
		
		// An empty string means nothing was selected, because each selected contact adds at least
		// a comma; the progress dialog is closed before the prompt appears.
		if (emails.length() == 0) {
			closeDialog();
			showDialog("No friends selected. Please select atleast one friend to invite.");
			return;
		}
		
		Thread t = new Thread() {
			public void run() {
				Message msg = null;

				try {
					Server.Requests.sendEmailInvites(emails);

				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					// messageString is activity state shared with the other failure branch and is
					// overwritten on every failure.
					messageString = e.response.html;
					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);

					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (final IllegalArgumentException e1) {
						}
					}

					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);

					Log.d("RecentUpdatesException", "" + e.toString());
					messageString = e.toString();
					// The exception text is only logged; in this branch the user sees the generic
					// string.
					messageString = getString(R.string.something_wrong);

					msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (final IllegalArgumentException e1) {
						}
					}
					return;
				}

				msg = handler.obtainMessage(1, fetched);
				handler.sendMessage(msg);
				
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (final IllegalArgumentException e1) {
					}
				}

				return;
			}
		};
		t.start();
		
	}
	
	public void refreshMessages() {}

	/**
	 * Shows a single-button alert with the given text; empty text shows nothing. If showing fails,
	 * for example because the window is gone, the exception is swallowed.
	 */
	public void showDialog(String error) {
		if (error.length() == 0) {
			return;// If the error message is empty just return, don't show the
					// dialog

		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(error);
		builder.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch (final Exception e) {
			return;
		}
	}

	/**
	 * Re-binds the rows from the current selected flags each time the screen returns; nothing
	 * happens before an adapter exists or when there are no contacts.
	 */
	protected void onResume() {
		super.onResume();

		if (listView != null) {
			if (listView.getAdapter() != null) {
				if (inviteFriendsItems.length > 0) {
					((InviteFriendsAdapter) listView.getAdapter()).refill(inviteFriendsItems);
				}
			}
		}

	}

	@Override
	public void onBackPressed() {

		Log.i("InviteFriendsActivity", "InviteFriendsActivity onBackPressed");
		
		// Inside a parent, a back press while the side panel is closed opens it, and only a press
		// while it is open finishes the screen; standalone, back finishes at once.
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
		Log.i("InviteFriendsActivity", "InviteFriendsActivity onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("InviteFriendsActivity", "InviteFriendsActivity onStop");

		super.onStop();

	}

	@Override
	protected void onPause() {
		// Dismisses any progress dialog before the screen pauses so it does not outlive the
		// window.
		closeDialog();

		super.onPause();

	}

	/**
	 * Does nothing when no dialog is showing; an IllegalArgumentException from dismiss is ignored.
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
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the share chooser's result is handled, and it is only logged with the user id and
		// the result intent's text; both stay empty if the lookups fail.
		switch (requestCode) {

		case INVITE_FRIENDS:

			String userId = "", result = "";

			try {
				userId = Server.getUser().id;

				if (data != null) {
					result = data.toString();
				}
			} catch (Exception e) {
			}

			Log.i("invite", "invite - " + userId + " - " + result);

			break;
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

		// Any menu item returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP clears the activities
		// above an existing MainActivity in the task instead of stacking a new one on top.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Always lets the menu show, without changing its items.
		return true;
	}
}
