/*
 * Shows one message folder as a paged list and runs a rotating banner strip above it. Fetching,
 * marking all read and deleting each run a blocking server request on a worker thread, which ends
 * by posting a fixed result string to the handler. On the UI thread the handler then repaints the
 * list, reloads from page zero, drops the deleted row or toasts the text. Loaded rows live in the
 * static Server.messageItems and page counter Server.pgNum, so a clicked or long-pressed list
 * position indexes straight into that array. Banners come from Server.getBanners, callBanner
 * re-posts itself every bannerInterval to show either the discount or a random banner, and taps
 * are routed to BannerActivity.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.Banner;
import com.dorvitra.mobile.siteObjects.MessageItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class MessagesActivity extends Activity {

	ListView listView;
	MessagesAdapter messagesAdapter;
	Toast toast;
	final String photoUploaded = "Photo uploaded successfully";
	final String messagesFetched = "Messages Fetched";
	final String albumsBombed = "Albums Bombed";
	/**
	 * fetched, noMore, markRead, deleted and deleteAll are the tokens worker threads post as
	 * msg.obj. handleMessage matches them with equals, so any other string, such as a server error
	 * body, falls through to a toast.
	 */
	final String fetched = "Fetched";
	final String noMore = "No more";
	final String markRead = "Mark Read";
	final String deleted = "deleted";
	final String deleteAll = "delete All";
	/**
	 * List position saved on long press. afterDelete removes this index from Server.messageItems
	 * once the server confirms a single delete.
	 */
	int deletedMsgIndex = 0;
    /**
     * Shared by every button and banner touch listener, so a tap on any one of them blocks all the
     * others for the next 1000 ms.
     */
    private long mLastClickTime = 0;

	/**
	 * Error text written by a worker thread just before it is posted to the handler.
	 */
	String messageString;
	/**
	 * Each action replaces this reference with a new dialog. Worker threads and onPause dismiss
	 * whichever dialog is current at that moment.
	 */
	private ProgressDialog progressDialog;
	private String folder;
	private String folderName;

	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * The scroll listener asks for the next page only while this is false, and the handler sets it
	 * back to false on every result.
	 */
	boolean isFetching = false;
	
	/**
	 * Overridden in onCreate from the user's banner_refresh, which is given in seconds; for
	 * example "20" becomes 20000 ms.
	 */
	private int bannerInterval = 15000; // milliseconds
	private Handler bannerAlternate;
    public Activity thisActivity;
    public Banner[] banners;
    public Banner tappedBanner;
    public Banner displayedBanner;
    /**
     * True from onResume until onPause. Banner-seen logging only happens while it is true.
     */
    public boolean isInFront = true;
    /**
     * Name of the banner or discount last logged, so showing the same one twice in a row logs it
     * only once.
     */
    public String lastBannerName = "";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages_list);
		// The loader is initialised before showBanner, which runs at the end of onCreate and
		// displays images through it.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		folder = getIntent().getStringExtra("folder");

		// When hosted inside a parent activity without a "folder" extra, the folder is taken from
		// Server.
		if (folder == null && getParent() != null) {
			folder = Server.getMessagesFolder();
		}
		// Maps the folder key to its title. Unknown keys fall back to inbox, and folder itself is
		// rewritten so later requests also use "inbox".
		if (folder.equals("bling"))
			folderName = "Bling Messages";
		else if (folder.equals("gift"))
			folderName = "Gift Messages";
		else if (folder.equals("inbox"))
			folderName = "Inbox";
		else if (folder.equals("notification"))
			folderName = "Notifications";
		else {
			folder = "inbox";
			folderName = "Inbox";
		}
		TextView t = (TextView) findViewById(R.id.featureTitle);
		t.setText(folderName);
		// Resets the shared page counter and rows so this folder starts at page zero instead of
		// appending to rows left from another folder.
		Server.pgNum = 0;
		Server.messageItems = null;
		getMessages();

		// Display options shared by every banner image. RGB_565 uses 2 bytes per pixel, and
		// emptyimage is shown while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				try {
		            // Clears the unread flag locally so the row no longer looks unread when
		            // onResume refills the adapter. A null array or a short array ends in the
		            // empty catch.
		            if(Server.messageItems[position].unread) {
		            	Server.messageItems[position].unread = false;
		            }
				} catch (Exception e) {}
				// The id comes from the row's hidden messageId view. The position is passed too,
				// so DetailMessageActivity can reach the same entry in Server.messageItems.
				TextView messageId = (TextView) view.findViewById(R.id.messageId);

				Intent intent = new Intent(MessagesActivity.this,
						DetailMessageActivity.class);
				intent.putExtra("folder", folder);
				intent.putExtra("messageIndex", position);
				intent.putExtra("msgId", messageId.getText());
				startActivity(intent);
			}// end of onItemClick()
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saved so afterDelete removes the right row once the server confirms the delete.
				deletedMsgIndex = position;
				SharedPreferences.Editor settings;
				settings = Server.getSettings().edit();
				// Counts long presses in settings. populateTable stops offering the press-and-hold
				// hint once this reaches 3.
				settings.putInt("pressDelete", Server.getSettings().getInt("pressDelete", 0) + 1);
				settings.commit();
				// A single message is deleted at once, with no confirmation dialog, unlike delete
				// all.
				deleteMessage(Server.messageItems[position].msg_id);
				return true;
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {
			// These fields cache the latest onScroll values so the idle check in
			// onScrollStateChanged can use them.
			private int currentVisibleItemCount;
			private int currentScrollState;
			private int currentFirstVisibleItem;
			private int totalItemsCount;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				this.currentFirstVisibleItem = firstVisibleItem;
				this.currentVisibleItemCount = visibleItemCount;
				this.totalItemsCount = totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.currentScrollState = scrollState;
				this.isScrollCompleted();
			}

			// Loads the next page once scrolling stops at the bottom of the list
			private void isScrollCompleted() {
				// The bottom is reached when first visible plus visible count equals the total;
				// for example, rows 15 to 19 visible out of 20 give 15 + 5 = 20. The check fires
				// only once the list is idle.
				if (this.currentScrollState == SCROLL_STATE_IDLE
						&& (this.currentFirstVisibleItem + this.currentVisibleItemCount == this.totalItemsCount)
						&& !isFetching) {
					getMessages();
				}
			}
		});

		ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
		// Shows a back arrow when the activity runs on its own, and the reveal icon when it sits
		// inside MainActivity's container.
		if (getParent() == null)
			showMenu.setImageDrawable(getResources().getDrawable(
					R.drawable.backbutton));
		else
			showMenu.setImageDrawable(getResources().getDrawable(
					R.drawable.reveal));
		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));

		showMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
	            // mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
				// Inside a parent, the button toggles MainActivity's side actions. On its own, it
				// closes the activity.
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

		ImageButton composeBtn = (ImageButton) findViewById(R.id.compose);
		composeBtn
				.setOnTouchListener(new ButtonOnTouchHighlighter(composeBtn));

		composeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
	            // mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
				// Clears any recipient picked earlier, so compose opens without one preset.
				Server.setSelectedRecipient(null);
				Intent intent = new Intent(MessagesActivity.this,
						ComposeMessageActivity.class);
				intent.putExtra("type", "compose");
				startActivity(intent);
			}

		});

		Button deleteAll = (Button) findViewById(R.id.deleteAll);
		deleteAll.setOnTouchListener(new ButtonOnTouch(deleteAll));

		deleteAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
	            // mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						MessagesActivity.this, R.style.MyAlertDialogStyle);
				builder.setTitle("Delete Messages");
				builder.setMessage(
						"Would you like to delete all messages?").setCancelable(
						true);

				// Yes calls deleteMessage("All"), which joins the ids of every loaded row. No does
				// nothing beyond letting the dialog close.
				builder.setPositiveButton(R.string.alert_dialog_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								deleteMessage("All");
							}
						}).setNegativeButton(R.string.alert_dialog_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				AlertDialog alert = builder.create();

				// Failures from show, such as the activity's window no longer being valid, are
				// swallowed.
				try {
					alert.show();
				} catch (Exception e) {
				}

			}

		});

		Button markAllRead = (Button) findViewById(R.id.markAllRead);
		markAllRead
				.setOnTouchListener(new ButtonOnTouch(markAllRead));

		markAllRead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
	            // mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
				// On success the handler gets markRead and reloads the folder from page zero.
				markAllRead();

			}

		});

		Button refresh = (Button) findViewById(R.id.refresh);
		refresh.setOnTouchListener(new ButtonOnTouch(refresh));

		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
	            // mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();

		        // Resets paging and clears the rows before fetching the first page again.
		        refreshMessages();
			}

		});
		
		ImageButton closeBannerBtn = (ImageButton) findViewById(R.id.closeBanner);
		closeBannerBtn.setOnTouchListener(new ButtonOnTouchHighlighter(closeBannerBtn));
		
		closeBannerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the whole banner frame on this screen and records the choice in the static
				// Server.hideBanner.
				Server.hideBanner = true;
				FrameLayout bannerLayout = (FrameLayout) findViewById(R.id.powerHourFrameLayout);
				bannerLayout.setVisibility(View.GONE);
			}
		});

    	LinearLayout discountLl = (LinearLayout) findViewById(R.id.powerHourLL);
    	// A touch listener sees every MotionEvent of a gesture. The 1000 ms gate lets the first
    	// one through and ignores the rest, and returning false leaves the event unconsumed.
    	discountLl.setOnTouchListener(new LinearLayout.OnTouchListener() {
    	    @Override
    	    public boolean onTouch(View v, MotionEvent event) {
	            // mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return false;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
		        
		        // A discount whose dest is "webview" is opened as a webview tap. Any other dest is
		        // passed as "sale".
		        if (Server.getUser().discounts.dest.equals("webview")) {
	    			BannerActivity.getInstance().tapBanner(thisActivity, "Messages Screen", displayedBanner, "webview");
				}
				else {
	    			BannerActivity.getInstance().tapBanner(thisActivity, "Messages Screen", displayedBanner, "sale");
				}
    	        return false;
    	    }
    	});

    	LinearLayout bannerLl = (LinearLayout) findViewById(R.id.bannerLayout);
    	bannerLl.setOnTouchListener(new OnTouchListener() {
    	    @Override
    	    public boolean onTouch(View v, MotionEvent event) {
	            // mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return false;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
		        
    			// Ordinary banner taps pass an empty destination and the banner chosen by
    			// showBanner.
    			BannerActivity.getInstance().tapBanner(thisActivity, "Messages Screen", displayedBanner, "");
    	        return false;
    	    }
    	});

    	LinearLayout bannerInfoLl = (LinearLayout) findViewById(R.id.bannerInfo);
    	bannerInfoLl.setOnTouchListener(new OnTouchListener() {
    	    @Override
    	    public boolean onTouch(View v, MotionEvent event) {
	            // mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return false;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
		        
    			BannerActivity.getInstance().tapBanner(thisActivity, "Messages Screen", displayedBanner, "");
    	        return false;
    	    }
    	});

    	LinearLayout simpleBannerLl = (LinearLayout) findViewById(R.id.simpleBannerInfo);
    	simpleBannerLl.setOnTouchListener(new OnTouchListener() {
    	    @Override
    	    public boolean onTouch(View v, MotionEvent event) {
	            // mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return false;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
		        
    			BannerActivity.getInstance().tapBanner(thisActivity, "Messages Screen", displayedBanner, "");
    	        return false;
    	    }
    	});

		// Listeners above read thisActivity only when tapped, so setting it here, after they are
		// attached, is early enough.
		thisActivity = this;
		banners = Server.getBanners();
		try {
			// banner_refresh is in seconds. A missing or non-numeric value keeps the 15000 ms
			// default.
			bannerInterval = Integer.parseInt(Server.getUser().banner_refresh) * 1000;
		}
		catch (Exception e) {
		}

		bannerAlternate = new Handler();
		// Shows one banner straight away. callBanner only starts rotating once
		// startBannerRepeating posts it.
		showBanner();
		        
	}

    public void populateTable() {

		listView = (ListView) findViewById(android.R.id.list);
		// Getting adapter
		if (listView.getAdapter() == null) {
			messagesAdapter = new MessagesAdapter(this, Server.messageItems);
			listView.setAdapter(messagesAdapter);
		} else {
			((MessagesAdapter) listView.getAdapter()).refill(Server.messageItems);
		}

        // Picks a value from 0 to 9. The remainder test passes for 0, 3, 6 and 9, so the hint has
        // a 4 in 10 chance, and only while pressDelete is under 3, rows exist and Server.pgNum is
        // 0.
        int rand_int_100 = (int)(Math.random() * 10);
        int pressDelete = Server.getSettings().getInt("pressDelete", 0);
		
		if (rand_int_100 % 3 == 0 && pressDelete < 3 && Server.messageItems != null && Server.messageItems.length > 0 && Server.pgNum == 0) {
			showToast("To delete a message, press and hold");
		}
    }
    
	public void getMessages() {
		isFetching = true;
		// No dialog is shown while the activity is finishing, but the request thread still starts
		// below.
		if (!isFinishing()) {
			String inbox = "Fetching ";
			// Cancels any visible toast so it does not sit over the progress dialog.
			if (toast != null) {
				toast.cancel();
			}
			// Gives "Fetching Inbox Messages..." for the inbox and, for example, "Fetching Gift
			// Messages..." for the others.
			if (folderName.equals("Inbox")) {
				inbox += folderName + " Messages...";
			} else {
				inbox += folderName + "...";
			}
			progressDialog = ProgressDialog
					.show(MessagesActivity.this, "", inbox);
			progressDialog.setCancelable(true);
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// Blocking request for page Server.pgNum. On success, Server.getMessageItems
					// returns just that page's rows.
					Server.Requests.getMessages(folder, Server.pgNum);
				} catch (Server.Requests.ErrorException e) {
					// An ErrorException carries the server's response body. That text is posted
					// as-is, so the handler shows it as a toast.
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					// The dialog is dismissed from this worker thread. An
					// IllegalArgumentException, raised when the dialog's window is already
					// detached, is ignored.
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Ignore
						}

					}
					return;
				} catch (Exception e) {
					// Any other failure is reported to Firebase and logged, and the user sees only
					// the generic something_wrong string; the e.toString value is overwritten.
					FirebaseCrash.report(e);
					Log.d("MessagesException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Ignore
						}
					}
					return;
				}
				// The page counter only advances on success, so a failed page is requested again
				// on the next scroll or refresh.
				Server.pgNum++;
				// The first page replaces the array and later pages are appended. For example, two
				// pages of 20 give 40 rows, and list positions keep matching array indexes.
				if (Server.messageItems == null) {
					Server.messageItems = Server.getMessageItems();
				} else {
					Server.messageItems = ArrayUtils.addAll(Server.messageItems,
							Server.getMessageItems());
				}

				Message msg;
				// An empty page posts noMore, which makes the handler toast "No more Messages" and
				// still repaint.
				if (Server.getMessageItems().length == 0) {
					msg = handler.obtainMessage(1, noMore);
				} else {
					msg = handler.obtainMessage(1, fetched);
				}

				handler.sendMessage(msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
						// Ignore
					}

				}
			}
		};

		thread.start();
	}
	
	public void markAllRead() {
		if (!isFinishing()) {
			if (toast != null) {
				toast.cancel();
			}
			progressDialog = ProgressDialog
					.show(MessagesActivity.this, "", "Marking All Messages Read...");
			progressDialog.setCancelable(true);
		}
		final Thread thread = new Thread() {
			@Override
			public void run() {
				
				try {
					// On success markRead is posted, and the handler reloads from page zero so the
					// read state comes back from the server.
					Server.Requests.markAllReadMessage(folder);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Ignore
						}

					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MessagesException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Ignore
						}
					}
					return;
				}

				Message msg;
				msg = handler.obtainMessage(1, markRead);

				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
						// Ignore
					}

				}
				handler.sendMessage(msg);
			}
		};

		thread.start();
	}

	public void deleteMessage(final String msgId) {
		if (!isFinishing()) {
			// "All" is a sentinel handled here and in the worker, not a real message id.
			if (msgId.equals("All")) {
				progressDialog = ProgressDialog.show(MessagesActivity.this,
						"", "Deleting messages...");
			} else {
				progressDialog = ProgressDialog.show(MessagesActivity.this,
						"", "Deleting message...");
			}
			if (toast != null) {
				toast.cancel();
			}
			progressDialog.setCancelable(true);
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String deleteMsgId = "";
					if (msgId.equals("All")) {
						// Joins only the rows loaded so far, each followed by a comma; for
						// example, ids 7 and 9 give "7,9,".
						for (int i = 0; i < Server.messageItems.length; i++) {
							deleteMsgId = deleteMsgId
									+ Server.messageItems[i].msg_id + ",";
						}
					} else {
						deleteMsgId = msgId;
					}
					Server.Requests.deleteMessage(folder, deleteMsgId);
				} catch (Server.Requests.ErrorException e) {
					System.out.println(e.response.html);
					messageString = e.response.html;
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Ignore
						}

					}
					return;
				} catch (Exception e) {
					FirebaseCrash.report(e);
					Log.d("MessagesException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);
					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (IllegalArgumentException e1) {
							// Ignore
						}
					}
					return;
				}

				Message msg;
				// Delete all leads the handler to reload the list. A single delete lets
				// afterDelete drop the row locally without a new fetch.
				if (msgId.equals("All")) {
					msg = handler.obtainMessage(1, deleteAll);
				} else {
					msg = handler.obtainMessage(1, deleted);
				}

				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
						// Ignore
					}

				}
				handler.sendMessage(msg);
			}
		};

		thread.start();
	}

	public void afterDelete() {
		try {
			// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
			// remove.
			List<MessageItem> list = new ArrayList<MessageItem>(
					Arrays.asList(Server.messageItems));
			// remove(int) deletes by position. A null array or an out-of-range index lands in the
			// catch, which still repaints the list.
			list.remove(deletedMsgIndex);
			Server.messageItems = (MessageItem[]) list
					.toArray(new MessageItem[list.size()]);
			populateTable();
		} catch (Exception e) {
			// Ignore
			populateTable();
		}

	}

	public void showDialog(String txt) {
		// General Alert Dialog
		if (txt.length() == 0) {
			return;
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				MessagesActivity.this, R.style.MyAlertDialogStyle);
		builder.setTitle("");
		builder.setMessage(txt);
		builder.setPositiveButton(getString(R.string.OK),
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

	/**
	 * This show the toast of Messages
	 */
	public void showToast(String msg) {
		// Empty text shows nothing, and any earlier toast is left as it is.
		if (msg.length() == 0) {
			return;
		}
		LayoutInflater inflater = getLayoutInflater();
		// Inflates the custom toast layout so the text appears in texttoast rather than in the
		// default toast view.
		View layout = inflater.inflate(R.layout.toast_custom,
				(ViewGroup) findViewById(R.id.toast_custom));

		TextView text = (TextView) layout.findViewById(R.id.texttoast);
		text.setText(msg);

		// Stored in the field so the next fetch, mark or delete can cancel it before showing its
		// dialog.
		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();

	}

	/**
	 * Handling all the messages here
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// Every result clears isFetching, including errors and mark or delete results.
			isFetching = false;

			String result = (String) msg.obj;

			if (result.equals(fetched)) {
				populateTable();
			} else if (result.equals(noMore)) {
				showToast("No more Messages");
				populateTable();
			} else if (result.equals(markRead)
					|| result.equals(deleteAll)) {
				refreshMessages();
			} else if (result.equals(deleted)) {
				afterDelete();
			} else {
				showToast(msg.obj.toString());
			}
			return true;
		}
	});
	
	public void refreshMessages() {
		// Page and rows are reset before the fetch, so getMessages stores its result as the first
		// page.
		Server.pgNum = 0;
		Server.messageItems = null;
		getMessages();
	}
	
	void startBannerRepeating() {
	   // Removing pending posts first keeps at most one callBanner queued.
	   stopBannerRepeating();
	   bannerAlternate.postDelayed(callBanner, bannerInterval);
	}

	void stopBannerRepeating() {
	   bannerAlternate.removeCallbacks(callBanner);
	}
	
	Runnable callBanner = new Runnable() {
	   public void run() {
		   try {
			   banners = Server.getBanners();
			   // When the user has a discount and there are banners, the discount wins with chance
			   // 1 in 2, or 1 in 5 for "First Timers". rand_int ranges over 0 to chance−1, and
			   // only 0 shows the discount. With no banners, nothing is shown.
			   if (Server.getUser().discounts != null && banners != null && banners.length > 0) {
				   int chance = 2;
				   if (Server.getUser().discounts.title.equals("First Timers")) {
					   chance = 5;
				   }
				   int rand_int = (int)(Math.random() * chance);
				   if (rand_int == 0) {
					   showDiscount();
				   }
				   else {
					   showBanner();
				   }
			   }
			   else if (banners != null && banners.length > 0) {
				   showBanner();
			   }
		   }
		   catch (Exception e) {}
	      // Re-posting sits outside the try, so the rotation continues even when showing a banner
	      // throws.
	      bannerAlternate.postDelayed(this, bannerInterval);
	   }
	};
	
	public void logBannerSeen() {
		try {
			// A banner already logged under the same name is skipped. A null displayedBanner ends
			// in the empty catch.
			if (isInFront && !lastBannerName.equals(displayedBanner.dname)) {
				lastBannerName = displayedBanner.dname;
				BannerActivity.getInstance().logBannerSeen(displayedBanner.type, displayedBanner.user_id, displayedBanner.id, displayedBanner.dname, "Messages Screen");
			}
		} catch (Exception e) {}
	}
	
	public void showDiscount() {
		// Hides both banner layouts and shows both discount layouts, which is the reverse of what
		// showBanner does.
		LinearLayout bannerLl = (LinearLayout) findViewById(R.id.bannerLayout);
		bannerLl.setVisibility(View.GONE);
		LinearLayout simpleBannerLl = (LinearLayout) findViewById(R.id.simpleBannerLayout);
		simpleBannerLl.setVisibility(View.GONE);
		
		LinearLayout discountLl = (LinearLayout) findViewById(R.id.powerHourLayout);
		discountLl.setVisibility(View.VISIBLE);
		discountLl = (LinearLayout) findViewById(R.id.powerHourLL);
		discountLl.setVisibility(View.VISIBLE);

		String message = Server.getUser().discounts.title + " - " + Server.getUser().discounts.full_desc;
	       
		// An empty end string leaves out the "SALE ENDS" line. The whole text is upper-cased
		// before display.
		if (Server.getUser().discounts.end.length() > 0)
			message = message + "\nSALE ENDS " + Server.getUser().discounts.end;

		TextView t = (TextView) findViewById(R.id.powerHour);
		t.setText(message.toUpperCase());

		String url = Server.getUser().discounts.img;

		// Relative image paths are prefixed with the site's base address. Absolute URLs are used
		// as they are.
		if (!url.startsWith("http"))
			url = "https://site.example" + url;

		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}

		imageLoader.displayImage(url,
				(ImageView) findViewById(R.id.powerHourImg), options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// On an out-of-memory failure both caches are cleared so later loads have
						// room. The view keeps the emptyimage set in options.
						switch (failReason.getType()) {
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();
							break;
						default:
							break;
						}
					}
				});
		
		// Logged at most once per discount title while in front, with the percentage sent as text
		// such as "30 pct".
		if (isInFront && !lastBannerName.equals(Server.getUser().discounts.title)) {
			lastBannerName = Server.getUser().discounts.title;
			BannerActivity.getInstance().logBannerSeen("sale", "", Server.getUser().discounts.pct + " pct", Server.getUser().discounts.title, "Messages Screen");
		}
	}
	
	public void showBanner() {
		try {
			// When the user has banners turned off or has closed the banner, the whole frame is
			// hidden and nothing else is set up.
			if (!Server.getUser().banner_display || Server.hideBanner) {
				FrameLayout bannerLayout = (FrameLayout) findViewById(R.id.powerHourFrameLayout);
				bannerLayout.setVisibility(View.GONE);
				return;
			}
			
			FrameLayout bannerFrame = (FrameLayout) findViewById(R.id.powerHourFrameLayout);
			bannerFrame.setVisibility(View.VISIBLE);
			
			// All four inner layouts are hidden first, and exactly one is made visible again
			// below.
			LinearLayout discountLl = (LinearLayout) findViewById(R.id.powerHourLayout);
			discountLl.setVisibility(View.GONE);

			discountLl = (LinearLayout) findViewById(R.id.powerHourLL);
			discountLl.setVisibility(View.GONE);
			
			LinearLayout bannerLl = (LinearLayout) findViewById(R.id.bannerLayout);
			bannerLl.setVisibility(View.GONE);

			LinearLayout simpleBannerLl = (LinearLayout) findViewById(R.id.simpleBannerLayout);
			simpleBannerLl.setVisibility(View.GONE);
			banners = Server.getBanners();

			// With no banner list yet, a background Server.Requests.getBanners call is started,
			// and this call returns with the inner layouts hidden.
			if (banners == null) {
				Thread t = new Thread() {

					public void run() {
					    try {
					    	Server.Requests.getBanners();
					    }
					    catch (Exception e) {
					    }
					}
					
				};
				t.start();
				return;
			}
			
			int x = banners.length;
			// Random index from 0 to length−1; for example, 3 banners give 0, 1 or 2. An empty
			// array throws here and ends in the outer catch.
			int rand = (int)(Math.random() * banners.length);
			displayedBanner = banners[rand];
			((TextView) findViewById(R.id.bannerType)).setText(displayedBanner.type);
			((TextView) findViewById(R.id.bannerId)).setText(displayedBanner.id);
			((TextView) findViewById(R.id.bannerUserId)).setText(displayedBanner.user_id);
			// blast and happyhour banners use the larger layout with a user photo. Every other
			// type uses the simple layout.
			if (displayedBanner.type.equals("blast") || displayedBanner.type.equals("happyhour")) {
				
				LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
				bannerLayout.setVisibility(View.VISIBLE);
				
				((TextView)findViewById(R.id.bannerUserName)).setText(displayedBanner.dname);
				((TextView)findViewById(R.id.bannerUserMsg)).setText(Html.fromHtml(displayedBanner.status));
				// White is the default name colour; a null or empty lclass_color keeps it here.
				String color = "FFFFFF";
				if (displayedBanner.lclass_color != null && !displayedBanner.lclass_color.equals("")) {
					color = displayedBanner.lclass_color;
				}
				((TextView)findViewById(R.id.bannerUserName)).setTextColor(Color.parseColor("#" + color));
				
				String url = displayedBanner.img;
				
				if (!url.startsWith("http"))
					url = "https://site.example" + url;

				if (imageLoader == null) {
					imageLoader = ImageLoader.getInstance();
					imageLoader.init(ImageLoaderConfiguration.createDefault(this));
				}

				imageLoader.displayImage(url,
						(ImageView) findViewById(R.id.bannerImg), options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								switch (failReason.getType()) {
								case OUT_OF_MEMORY:
									imageLoader.clearMemoryCache();
									imageLoader.clearDiscCache();
									break;
								default:
									break;
								}
							}
						});
				
				// photo_url is passed to the loader without the base-address prefix.
				url = displayedBanner.photo_url;
				
				imageLoader.displayImage(url,
						(ImageView) findViewById(R.id.bannerUserImg), options,
						new SimpleImageLoadingListener() {
									@Override
									public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {
										switch (failReason.getType()) {
										case OUT_OF_MEMORY:
											imageLoader.clearMemoryCache();
											imageLoader.clearDiscCache();
											break;
										default:
											break;
										}
									}
								});
			}
			else {
				LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.simpleBannerLayout);
				bannerLayout.setVisibility(View.VISIBLE);
				
				((TextView)findViewById(R.id.simpleBannerTitle)).setText(displayedBanner.dname);
				((TextView)findViewById(R.id.simpleBannerMsg)).setText(Html.fromHtml(displayedBanner.status));
				
				// Here both null and empty lclass_color keep the white default.
				String color = "FFFFFF";
				if (displayedBanner.lclass_color != null && !displayedBanner.lclass_color.equals("")) {
					color = displayedBanner.lclass_color;
				}
				((TextView)findViewById(R.id.simpleBannerTitle)).setTextColor(Color.parseColor("#" + color));
				
				String url = displayedBanner.img;
				
				if (!url.startsWith("http"))
					url = "https://site.example" + url;

				if (imageLoader == null) {
					imageLoader = ImageLoader.getInstance();
					imageLoader.init(ImageLoaderConfiguration.createDefault(this));
				}

				imageLoader.displayImage(url,
						(ImageView) findViewById(R.id.simpleBannerImg), options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								switch (failReason.getType()) {
								case OUT_OF_MEMORY:
									imageLoader.clearMemoryCache();
									imageLoader.clearDiscCache();
									break;
								default:
									break;
								}
							}
						});
			}

			// Logging runs only after the chosen layout is filled, and is skipped if any step
			// above threw.
			logBannerSeen();
		}
		catch (Exception e) {}
	}
	
	public void updateBanners() {
		try {
	    	banners = Server.getBanners();
	    	if (banners == null) {
	    		return;
	    	}
			for (int i = 0; i < banners.length; i++) {
				// A happyhour banner whose id differs from the user's current happyhour banner is
				// overwritten in place with the user's banner fields.
				if (banners[i].type.equals("happyhour") && Server.getUser().banner.type.equals("happyhour") && !banners[i].id.equals(Server.getUser().banner.id)) {
					banners[i].user_id = Server.getUser().banner.user_id;
					banners[i].dname = Server.getUser().banner.dname;
					banners[i].id = Server.getUser().banner.id;
					banners[i].photo_url = Server.getUser().banner.photo_url;
					banners[i].lclass_color = Server.getUser().banner.lclass_color;
					banners[i].status = Server.getUser().banner.status;
				}
	    		// Matches the counter banner for this folder, such as "inboxmessages", and
	    		// rewrites its text; for example, a count of 1 gives "You have 1 unread inbox
	    		// message" and 3 gives "You have 3 unread inbox messages".
	    		if (banners[i].type.equals(folder + "messages")) {
	    			if (folder.equals("inbox")) {
	    				String s = " message";
	    				if (Server.getUser().toolbar_unread_counts.inbox != 1)
	    					s = " messages";
	    				Server.getBanners()[i].dname = "You have " + Server.getUser().toolbar_unread_counts.inbox + " unread " + folder + s;
	    				
	    				// A zero count removes that banner from Server's list and returns, so
	    				// later entries are not visited once the array has changed.
	    				if (Server.getUser().toolbar_unread_counts.inbox == 0) {
							Server.setBanners(ArrayUtils.removeElement(Server.getBanners(), Server.getBanners()[i]));
							return;
	    				}
	    			}
	    			if (folder.equals("bling")) {
	    				String s = " message";
	    				if (Server.getUser().toolbar_unread_counts.bling != 1)
	    					s = " messages";
	    				Server.getBanners()[i].dname = "You have " + Server.getUser().toolbar_unread_counts.bling + " unread " + folder + s;

	    				if (Server.getUser().toolbar_unread_counts.bling == 0) {
							Server.setBanners(ArrayUtils.removeElement(Server.getBanners(), Server.getBanners()[i]));
							return;
	    				}
	    			}
	    			if (folder.equals("gift")) {
	    				String s = " message";
	    				if (Server.getUser().toolbar_unread_counts.gift != 1)
	    					s = " messages";
	    				Server.getBanners()[i].dname = "You have " + Server.getUser().toolbar_unread_counts.gift + " unread " + folder + s;
	    				
	    				if (Server.getUser().toolbar_unread_counts.gift == 0) {
							Server.setBanners(ArrayUtils.removeElement(Server.getBanners(), Server.getBanners()[i]));
							return;
	    				}
	    			}
	    			if (folder.equals("notification")) {
	    				String s = " message";
	    				if (Server.getUser().toolbar_unread_counts.notification != 1)
	    					s = " messages";
	    				Server.getBanners()[i].dname = "You have " + Server.getUser().toolbar_unread_counts.notification + " unread " + folder + s;
	    				
	    				if (Server.getUser().toolbar_unread_counts.notification == 0) {
							Server.setBanners(ArrayUtils.removeElement(Server.getBanners(), Server.getBanners()[i]));
							return;
	    				}
	    			}
	    		}
	    	}
		}
		catch (Exception e) {
			// Ignore
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refills from the shared array so changes made on other screens, such as an unread flag
		// cleared on click, show when returning.
		if (listView != null) {
			if (listView.getAdapter() != null) {
	    		((MessagesAdapter) listView.getAdapter()).refill(Server.messageItems);
			}
		}
		isInFront = true;
		startBannerRepeating();
	}
	
	@Override
	public void onBackPressed() {
		// Banner texts are updated from the user's unread counts before leaving, so other screens
		// see the new counts.
		updateBanners();
		Log.i("MessagesActivity", "MessagesActivity onBackPressed");
		if (getParent() != null) {

			// Inside a parent, back first reveals the side actions, and only a second back with
			// them shown finishes.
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
		Log.i("MessagesActivity", "MessagesActivity onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Log.i("MessagesActivity", "MessagesActivity onStop");
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		// The progress dialog is dismissed here so it is not left attached to a window that is
		// going away.
		closeDialog();
		stopBannerRepeating();
		super.onPause();
		isInFront = false;
	}
	
    private void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
        	try {
                progressDialog.dismiss();
        	}
        	catch (IllegalArgumentException e) {
        		//Ignore
        	}
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item returns to MainActivity and clears the activities stacked above it.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener instance shares one record of URIs already
		 * shown, even if loader callbacks come from several threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The first completed load of a URI fades in over 500 ms. Later loads are set
					// directly, and each completion adds the URI to the list again.
					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {
					imageView.setImageBitmap(loadedImage);
				}

				displayedImages.add(imageUri);
			}
		}
	}

}
