/*
 * Shows a paged feed of blast items in two views backed by one shared array, a scrolling ListView
 * and a full-screen ViewPager, with a rotating banner or discount strip above them. Network calls
 * run on plain threads. Each thread writes its results into fields and then posts a String tag to
 * `handler`, which runs on the main thread and picks the view update, toast, dialog or captcha for
 * that tag. onCreate wires the controls, starts the first page fetch and shows one banner, and
 * onResume starts a timer that swaps the banner every bannerInterval ms. The like, rate and delete
 * methods record the target position and views in fields before posting, so the handler knows what
 * to update. The menu button, the list toggle and the banner taps all share one 1000 ms debounce
 * timestamp.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.captcha.Captcha;
import com.dorvitra.mobile.captcha.TextCaptcha;
import com.dorvitra.mobile.siteObjects.Banner;
import com.dorvitra.mobile.siteObjects.BlastItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Extends a plain Activity. It can run on its own or hosted inside a parent activity, and
 * getParent() decides how the top-left button behaves.
 */
public class OffersActivity extends Activity
{
	private Dialog mDialog;
	private Toast toast;
	private ProgressDialog progressDialog;
	/**
	 * Holds the text of the last error. Worker threads write it and pass it to the handler as the
	 * message object.
	 */
	private String messageString = "";
	BlastsAdapter blastsAdapter;
	public BlastViewerAdapter blastViewerAdapter;
	private String userId = "";
	/**
	 * An optional blast id sent with every page request. A missing intent extra is turned into ""
	 * in onCreate.
	 */
	private String blastId = "";
	/**
	 * Index of the next page to request. It goes up only after a request succeeds, so the first
	 * call asks for page 0 and a failed page is asked for again next time.
	 */
	int pgNum = 0;

	ListView listView;
	EditText editText;
	Button postBtn;

	TextView likesCountFinal;
	ImageButton likeBlastBtn, likeUserBtn, rateUserBtn;
	int memberRating;

	String photoId;
	String selectedItemId, selectedItemName;

	public Activity thisActivity;
	public Banner[] banners = null;
	public Banner displayedBanner;
	public Banner tappedBanner;

	/**
	 * The single array behind both adapters. Each new page is added by building a new, longer
	 * array, and removeComment also builds a new one, so the adapters must be refilled after every
	 * change.
	 */
	private BlastItem[] blastItems;

	public ViewPager blastViewer;

	public ListView list;

	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private TabHost mTabHost;

	/**
	 * A main-thread Handler created in onCreate. It only schedules callBanner.
	 */
	private Handler bannerAlternate;

	/**
	 * Fades an image in only the first time its URI finishes loading, and sets the bitmap directly
	 * on later loads. The static list is shared by every instance and is cleared in onBackPressed,
	 * so the next visit fades images in again.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				// Example: the first load of URI u fades in over 500 ms and records u. When the
				// same row is bound again later, u is already in the list and the image appears at
				// once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
				}
				else
				{
					imageView.setImageBitmap(loadedImage);
				}
				displayedImages.add(imageUri);
			}
		}
	}

	/**
	 * Worker threads post one of these tags as msg.obj, and the handler compares them with equals.
	 * Any other string is treated as error text for a dialog.
	 */
	final String blastsFetched = "Blasts Fetched";
	final String blastAdded = "Blast Added";
	final String photoCommentDeleted = "Photo Comments Deleted";
	final String blastLiked = "Blast Liked";
	final String userLiked = "User Liked";
	final String userRated = "User Rated";
	final String noMore = "No more";
	/**
	 * isFetching is set to true on the main thread when a page request starts and cleared by the
	 * handler on the page fetch's own messages. isEnd is set once a page comes back with zero items.
	 */
	boolean isFetching = false;
	boolean isEnd = false;
	/**
	 * selectedBlastPosition is written by worker threads only after a request succeeds, so the
	 * handler updates the right item. selectedComment is set by deleteComment and read by
	 * removeComment.
	 */
	int selectedBlastPosition;
	int selectedComment;

	/**
	 * A Handler built without a Looper attaches to the thread that creates it. This field
	 * initializer runs while the activity is being built on the main thread, so every
	 * handleMessage call runs on the UI thread and may touch views.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Cleared only for messages sent by the page fetch (what 2), including its errors.
			if (msg.what == 2)
				isFetching = false;
			String response = (String) msg.obj;

			if (response.equals(blastsFetched))
			{
				populateTabs();
			}
			else if (response.equals(noMore))
			{
				showToast("No more Comments");
			}
			else if (response.equals(photoCommentDeleted))
			{
				// The server reports "1" when the deletion is confirmed, and only then is the
				// local item removed. The server's message toast is shown either way.
				if (Server.getPhotoCommentDeleted() != null && Server.getPhotoCommentDeleted().equals("1"))
				{
					removeComment();
				}

				showToast(Server.getMessage().message_text);
			}
			else if (response.equals(blastAdded))
			{
				showToast(Server.getMessage().message_text);
			}
			else if (response.equals(blastLiked))
			{
				// The points value must parse as an integer. With 0 or less, the stored item and
				// the like button stay unchanged and only the captcha check runs.
				if (Integer.parseInt(Server.getBlastLikingPoints()) > 0)
				{
					showToast("You earned " + Server.getBlastLikingPoints() + " points!");

					// Updates the item in memory so the row shows the liked state when rebound.
					// likesCountFinal and likeBlastBtn were assigned by likeBlast before this
					// message was sent.
					blastItems[selectedBlastPosition].isliked = "1";
					blastItems[selectedBlastPosition].likes = Server.getLikesStats().blast_likes;

					likesCountFinal.setText(Html.fromHtml("<font color=silver>Blast Likes: </font><b>" + Server.getLikesStats().blast_likes + "</b>"));

					// Looks up the liked-button drawable by its resource name at runtime instead
					// of through R.
					int id = getResources().getIdentifier("btn_blast_liked", "drawable", getPackageName());
					likeBlastBtn.setImageDrawable(getResources().getDrawable(id));
				}
				
				// The server may ask for a captcha after any like or rating. The captcha dialog
				// cannot be dismissed until it is answered correctly.
				if (Server.showCaptcha())
					showCaptcha();
			}
			else if (response.equals(userLiked))
			{
				if (Server.showCaptcha())
					showCaptcha();

				showToast("+" + Server.getPhotoRatingPoints() + " Points awarded!", Toast.LENGTH_SHORT);
				likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
				blastItems[selectedBlastPosition].isUserLiked = "1";
			}
			else if (response.equals(userRated))
			{
				if (Server.showCaptcha())
					showCaptcha();

				showToast(Server.getMessage().message_text, Toast.LENGTH_SHORT);
				rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
				// Stores the rating sent by rateUser as a string, for example 11 becomes "11".
				blastItems[selectedBlastPosition].isUserRated = memberRating + "";
			}
			else
			{
				// Unknown tags are server error HTML or the generic error string. An empty string
				// shows nothing.
				if (response.length() > 0)
				{
					showDialog(response);
				}
			}
		}
	};
	
	/**
	 * Shared by the menu button, the list toggle and the three banner touch listeners. A tap on
	 * any of them blocks all of them for the next 1000 ms.
	 */
	private long mLastClickTime = 0;

	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		setContentView(R.layout.blasts);

		Intent i = getIntent();
		userId = i.getStringExtra("userId");
		blastId = i.getStringExtra("blastId");

		if (blastId == null)
		{
			blastId = "";
		}

		imageLoader = ImageLoader.getInstance();

		pgNum = 0;
		isEnd = false;
		isFetching = false;

		// Display options shared by list rows and banners. The emptyimage drawable stands in for
		// the stub, an empty URI and a failed load. Images are cached in memory and on disk, and
		// RGB_565 uses 2 bytes per pixel where ARGB_8888 uses 4.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading().showStubImage(R.drawable.emptyimage).showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

		ImageButton showMenuBtn = (ImageButton) findViewById(R.id.showMenu);

		// With no parent the activity was started on its own, so the button shows a back icon and
		// finishes. Inside a parent it shows the reveal icon and toggles MainActivity's side
		// panel.
		if (getParent() == null)
		{
			showMenuBtn.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
		}
		else
		{
			showMenuBtn.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
		}

		showMenuBtn.setOnTouchListener(new ButtonOnTouchHighlighter(showMenuBtn));
		showMenuBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			
				// mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
				if (getParent() != null)
				{
					if (MainActivity.viewActionsContentView.isActionsShown())
					{
						MainActivity.viewActionsContentView.showContent();
					}
					else
					{
						MainActivity.viewActionsContentView.showActions();
					}
				}
				else
				{
					finish();
				}
			}
		});

		// onPageScrolled keeps currentPage up to date. When the scroll state returns to 0 (idle),
		// the page it settled on is recorded as viewed, and blastSwiped is saved as 1 so the swipe
		// hint in populateTabs stops appearing.
		blastViewer = (ViewPager) findViewById(R.id.blastViewer);
		// find the current position in view pager
		blastViewer.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			int currentPage;
			int mCurrentFragmentPosition;
			boolean nextPhoto = false;

			@Override
			public void onPageSelected(int position)
			{
				mCurrentFragmentPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int selectedPage)
			{
				if (selectedPage == 0)
				{
					// onPageScrolled reports the left-hand page of the two on screen. At rest the
					// offset is zero, so currentPage is the page being shown.
					Server.addToBlastsViewed(blastItems[currentPage].blast_id);
					Log.i("BlastsActivity", "blastsViewed " + Server.getBlastsViewedCount());

					if (Server.getSettings().getInt("blastSwiped", 0) == 0)
					{

						SharedPreferences.Editor linedit = Server.getSettings().edit();
						linedit.putInt("blastSwiped", 1);
						linedit.commit();
					}
				}
			}
		});

		// The fetch starts before `list` is assigned below. That is fine because the result
		// reaches the handler as a queued main-thread message, which runs only after onCreate
		// returns.
		getBlasts();

		list = (ListView) findViewById(R.id.list);
		// Tracks which rows are visible. isScrollCompleted tests for the last row being visible
		// while the list is idle and no fetch is running: for example, first row 10 plus 5 visible
		// rows equals a total of 15.
		list.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			int currentFirstVisibleItem;
			int currentScrollState;
			int currentVisibleItemCount;
			int totalItemsCount;

			private void isScrollCompleted()
			{
				if (this.currentScrollState == SCROLL_STATE_IDLE && this.currentFirstVisibleItem + currentVisibleItemCount == totalItemsCount && !isFetching)
				{
					boolean isEnd = OffersActivity.this.isEnd;
					if (!isEnd) {
						getBlasts();
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				this.currentFirstVisibleItem = firstVisibleItem;
				this.currentVisibleItemCount = visibleItemCount;
				this.totalItemsCount = totalItemCount;

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				this.currentScrollState = scrollState;
				this.isScrollCompleted();
			}
		});

		// Tapping a row opens the pager at the same index with no animation. This works because
		// both views are indexed over the same blastItems array.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				blastViewer.setVisibility(View.VISIBLE);
				blastViewer.setCurrentItem(position, false);
			}
		});

		// When the viewed count is 0, the reset is reported on a background thread and any error
		// is ignored.
		if (Server.getBlastsViewedCount() == 0)
		{
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						Server.Requests.track("Blasts Viewed Reset - " + Server.getBlastsViewedCount());
					}
					catch (Exception e)
					{
					}
				}
			}.start();
		}

		ImageButton showListViewBtn = (ImageButton) findViewById(R.id.showListView);
		showListViewBtn.setOnTouchListener(new ButtonOnTouchHighlighter(showListViewBtn));
		showListViewBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
				// Closing the pager reports the viewed count, then scrolls the list to two rows
				// above the pager's item, never below row 0. Item 7 gives row 5, and item 1 gives
				// row 0.
				if (blastViewer.getVisibility() == View.VISIBLE)
				{
					new Thread()
					{
						@Override
						public void run()
						{
							try
							{
								Server.Requests.track("Blasts Viewed - " + Server.getBlastsViewedCount());
							}
							catch (Exception e)
							{
							}
						}
					}.start();
					blastViewer.setVisibility(View.GONE);
					list.setSelection(Math.max(blastViewer.getCurrentItem() - 2, 0));
				}
				else
				{
					blastViewer.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		ImageButton closeBannerBtn = (ImageButton) findViewById(R.id.closeBanner);
		closeBannerBtn.setOnTouchListener(new ButtonOnTouchHighlighter(closeBannerBtn));
		closeBannerBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Server.hideBanner is static and is checked again in updateBanners, so the strip
				// stays hidden on later resumes as well.
				Server.hideBanner = true;
				FrameLayout fl = (FrameLayout) findViewById(R.id.powerHourFrameLayout);
				fl.setVisibility(View.GONE);
			}
		});
		
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.powerHourLL);
		// onTouch fires for every motion event of a gesture. The debounce lets only the first
		// event of a quick tap call tapBanner. The destination depends on whether the discount's
		// dest is "webview", and returning false leaves the event unconsumed.
		ll.setOnTouchListener(new View.OnTouchListener()
		{
	
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return false;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
				if (Server.getUser().discounts.dest.equals("webview"))
				{
					BannerActivity.getInstance().tapBanner(thisActivity, "Offers Screen", displayedBanner, "webview");
				}
				else
				{
					BannerActivity.getInstance().tapBanner(thisActivity, "Offers Screen", displayedBanner, "sale");
				}
				return false;
			}
		});

		LinearLayout ll2 = (LinearLayout) findViewById(R.id.bannerLayout);
		ll2.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return false;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
				BannerActivity.getInstance().tapBanner(thisActivity, "Blasts Screen", displayedBanner, "");
				return false;
			}

		});

		LinearLayout ll3 = (LinearLayout) findViewById(R.id.bannerInfo);
		ll3.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return false;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
				BannerActivity.getInstance().tapBanner(thisActivity, "Blasts Screen", displayedBanner, "");
				return false;
			}
		});

		LinearLayout ll4 = (LinearLayout) findViewById(R.id.simpleBannerInfo);
		ll4.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// mis-clicking prevention, using threshold of 1000 ms
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return false;
		        }
		        mLastClickTime = SystemClock.elapsedRealtime();
				BannerActivity.getInstance().tapBanner(thisActivity, "Blasts Screen", displayedBanner, "");
				return false;
			}
		});

		// Assigned after the listeners are registered but before any of them can fire, because
		// touch events are handled only after onCreate returns.
		thisActivity = this;
		banners = Server.getBanners();

		try
		{
			// banner_refresh is in seconds, so "20" becomes 20000 ms. If parsing fails, the
			// default of 15000 ms is kept.
			bannerInterval = Integer.parseInt(Server.getUser().banner_refresh) * 1000;
		}
		catch (Exception e)
		{
		}

		bannerAlternate = new Handler();

		// Shows one banner straight away. The repeating swap is started later, from onResume.
		showBanner();

	}

	/**
	 * Shows a cancelable progress dialog and requests page pgNum on a worker thread.
	 * Server.getBlasts() then holds the page just fetched, which is appended to blastItems. An
	 * empty page sets isEnd and posts noMore, and any other page posts blastsFetched so the
	 * handler calls populateTabs.
	 */
	public void getBlasts()
	{
		isFetching = true;
		progressDialog = ProgressDialog.show(this, "", "Fetching Blasts...");
		progressDialog.setCancelable(true);

		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Server.Requests.getBlasts(pgNum, blastId);
				}
				catch (Server.Requests.ErrorException e)
				{
					System.out.println(e.response.html);
					messageString = e.response.html;

					Message msg = handler.obtainMessage(2, messageString);
					handler.sendMessage(msg);

					try
					{
						// Dismissed from the worker thread. An IllegalArgumentException, for
						// example when the dialog's window is already gone, is ignored.
						progressDialog.dismiss();
					}
					catch (IllegalArgumentException e2)
					{
					}

					return;
				}
				catch (Exception e)
				{
					FirebaseCrash.report(e);
					android.util.Log.d("BlastsException", e.toString());
					messageString = e.toString();
					// The user sees only the generic localized message. The exception text goes to
					// the log and the crash report.
					messageString = getString(R.string.something_wrong);

					Message msg = handler.obtainMessage(2, messageString);
					handler.sendMessage(msg);

					try
					{
						progressDialog.dismiss();
					}
					catch (IllegalArgumentException e2)
					{
					}

					return;
				}

				// ArrayUtils.addAll returns a new array holding both inputs, so 20 stored items
				// plus a page of 20 gives a new array of 40.
				if (blastItems == null)
					blastItems = Server.getBlasts();
				else
					blastItems = (BlastItem[]) ArrayUtils.addAll(blastItems, Server.getBlasts());

				pgNum++;

				Message msg;

				// A page of zero items marks the end of the feed. pgNum has already been increased
				// at this point.
				if (Server.getBlasts().length == 0)
				{
					msg = handler.obtainMessage(2, noMore);
					isEnd = true;
				}
				else
					msg = handler.obtainMessage(2, blastsFetched);

				handler.sendMessage(msg);

				try
				{
					progressDialog.dismiss();
				}
				catch (IllegalArgumentException e)
				{
				}
			}
		};

		t.start();
	}

	/**
	 * The title is built from the Server blast time and cost. The text "Create" is used when
	 * userId is the current user's id, and "Gift" otherwise.
	 */
	public void showAddBlast()
	{
		final EditText input = new EditText(this);
		input.setHint("Your Gift Message...");

		String action;

		if (userId.equals(Server.getUser().id))
		{
			input.setHint("Your Blast Message...");
			action = "Create";
		}
		else
		{
			action = "Gift";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(action + " a " + Server.getBlastTime() + " for " + Server.getBlastCost()).setCancelable(true);
		builder.setMessage(Server.getBlastPitch());

		builder.setView(input);
		// The labels are swapped relative to the slots: the positive slot cancels and the negative
		// slot submits the text.
		builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});

		builder.setNegativeButton("Submit", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				addBlast(input.getText().toString());
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		AlertDialog mDialog = builder.create();
		// Opens the soft keyboard together with the dialog, since the EditText is the only input.
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// Errors from show(), such as the activity already being gone, are ignored.
		try
		{
			mDialog.show();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Inflates the custom toast layout, centers it and keeps it in `toast` so later actions can
	 * cancel it. An empty message shows nothing.
	 */
	public void showToast(String message, int length)
	{
		if (message.length() == 0)
			return;

		LayoutInflater inflater = getLayoutInflater();

		View view = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));

		TextView text = (TextView) view.findViewById(R.id.texttoast);
		text.setText(message);

		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.setDuration(length);

		toast.show();
	}

	/**
	 * The progress dialog is created only while the activity is not finishing. The text is sent
	 * with three empty strings and the current user's id, and on success the handler shows the
	 * server's message for blastAdded.
	 */
	public void addBlast(final String msg)
	{
		if (!this.isFinishing())
		{
			if (toast != null)
				toast.cancel();

			progressDialog = ProgressDialog.show(this, "", "Submitting your Blast for approval...");
			progressDialog.setCancelable(true);
		}

		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Server.Requests.addBlast(msg, "", "", "", Server.getUser().id);
				}
				catch (Server.Requests.ErrorException e)
				{
					System.out.println(e.response.html);
					messageString = e.response.html;

					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);

					// progressDialog may be null or left over from an earlier action when the
					// activity was finishing, so it is checked before dismissing.
					if (progressDialog != null && progressDialog.isShowing())
					{
						try
						{
							progressDialog.dismiss();
						}
						catch (IllegalArgumentException e2)
						{
						}
					}

					return;
				}
				catch (Exception e)
				{
					FirebaseCrash.report(e);
					android.util.Log.d("BlastsException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);

					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);

					if (progressDialog != null && progressDialog.isShowing())
					{
						try
						{
							progressDialog.dismiss();
						}
						catch (IllegalArgumentException e2)
						{
						}
					}

					return;
				}

				Message msg2 = handler.obtainMessage(1, blastAdded);
				handler.sendMessage(msg2);

				if (progressDialog != null && progressDialog.isShowing())
				{
					try
					{
						progressDialog.dismiss();
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		};

		t.start();
	}

	/**
	 * Copies the array into a list, removes index selectedComment and converts back. For example,
	 * 5 items with index 2 gives 4 items, and the old item 3 moves to index 2. Any failure, such
	 * as an index out of range, still refreshes the views.
	 */
	public void removeComment()
	{
		try
		{
			List<BlastItem> tmp = new ArrayList<BlastItem>(Arrays.asList(blastItems));

			tmp.remove(selectedComment);

			blastItems = (BlastItem[]) tmp.toArray(new BlastItem[tmp.size()]);

			populateTabs();
		}
		catch (Exception e)
		{
			populateTabs();
		}
	}

	/**
	 * Hides the top bar and the list, and shows the pager at the given position.
	 */
	private void startImagePagerActivity(int position)
	{
		findViewById(R.id.topBarLayout).setVisibility(View.GONE);
		blastViewer.setCurrentItem(position, false);
		list.setVisibility(View.GONE);
		blastViewer.setVisibility(View.VISIBLE);
	}

	/**
	 * The first call creates both adapters over the same array. Later calls refill them with the
	 * current array, which is a new object after every fetch or removal. The first item is
	 * recorded as viewed, and the swipe hint appears until a swipe has been saved.
	 */
	public void populateTabs()
	{
		if (list.getAdapter() == null)
		{
			blastsAdapter = new BlastsAdapter(this, blastItems);
			list.setAdapter(blastsAdapter);

			blastViewerAdapter = new BlastViewerAdapter(this, blastItems, userId);
			blastViewer.setAdapter(blastViewerAdapter);
		}
		else
		{
			Log.i("BlastsActivity", "refill blasts - " + blastItems.length);
			((BlastsAdapter) list.getAdapter()).refill(blastItems);
			((BlastViewerAdapter) blastViewer.getAdapter()).refill(blastItems);
		}

		if (blastItems != null && blastItems.length > 0)
		{
			Server.addToBlastsViewed(blastItems[0].blast_id);
		}

		if (Server.getSettings().getInt("blastSwiped", 0) == 0)
			showImageToast(R.drawable.icon_swipe_left, "Swipe right to see the next blast");
	}

	/**
	 * Same as showToast, but adds an image from the given resource and always uses the long
	 * duration.
	 */
	public void showImageToast(int res, String message)
	{
		if (message.length() == 0)
			return;

		LayoutInflater inflater = getLayoutInflater();

		View view = inflater.inflate(R.layout.toast_image_custom, (ViewGroup) findViewById(R.id.toast_image_custom));

		TextView text = (TextView) view.findViewById(R.id.texttoast);
		text.setText(message);

		ImageView img = (ImageView) view.findViewById(R.id.imgtoast);
		img.setImageResource(res);

		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);

		toast.show();
	}

	public void showToast(String message)
	{
		if (message.length() == 0)
			return;

		LayoutInflater inflater = getLayoutInflater();

		View view = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));

		TextView text = (TextView) view.findViewById(R.id.texttoast);
		text.setText(message);

		toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);

		toast.show();
	}

	/**
	 * Reads the item at blastPosition on the worker thread. The liked views and the position are
	 * stored in fields only after the server call succeeds, so a failed like never changes what
	 * the handler updates.
	 */
	public void likeBlast(final int blastPosition, TextView likesCount, ImageButton likeBlast)
	{
		if (toast != null)
			toast.cancel();

		progressDialog = ProgressDialog.show(this, "", "Liking Blast...");
		progressDialog.setCancelable(true);

		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				BlastItem blastItem = blastItems[blastPosition];
				Log.i("Button Tag", "Before Liking " + blastPosition + " " + blastItem.blast_id);

				try
				{
					Server.Requests.likeBlast(blastItem.user_id, blastItem.blast_id);
				}
				catch (Server.Requests.ErrorException e)
				{
					System.out.println(e.response.html);
					messageString = e.response.html;

					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);

					try
					{
						progressDialog.dismiss();
					}
					catch (IllegalArgumentException e2)
					{
					}

					return;
				}
				catch (Exception e)
				{
					FirebaseCrash.report(e);
					android.util.Log.d("BlastsException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);

					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);

					try
					{
						progressDialog.dismiss();
					}
					catch (IllegalArgumentException e2)
					{
					}

					return;
				}

				// These fields must be assigned before sendMessage, because the handler may read
				// them as soon as the message is queued.
				likesCountFinal = likesCount;
				likeBlastBtn = likeBlast;
				selectedBlastPosition = blastPosition;

				Message msg = handler.obtainMessage(1, blastLiked);
				handler.sendMessage(msg);

				try
				{
					progressDialog.dismiss();
				}
				catch (IllegalArgumentException e)
				{
				}
			}
		};

		t.start();
	}

	public void likeUser(final int blastPosition, ImageButton likeUser)
	{
		if (toast != null)
			toast.cancel();

		progressDialog = ProgressDialog.show(this, "", "Liking User...");
		progressDialog.setCancelable(true);

		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				BlastItem blastItem = blastItems[blastPosition];
				Log.i("Button Tag", "Before Liking " + blastPosition + " " + blastItem.user_id);

				try
				{
					Server.Requests.likeUser(blastItem.user_id);
				}
				catch (Server.Requests.ErrorException e)
				{
					System.out.println(e.response.html);
					messageString = e.response.html;

					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);

					try
					{
						progressDialog.dismiss();
					}
					catch (IllegalArgumentException e2)
					{
					}

					return;
				}
				catch (Exception e)
				{
					FirebaseCrash.report(e);
					android.util.Log.d("BlastException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);

					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);

					try
					{
						progressDialog.dismiss();
					}
					catch (IllegalArgumentException e2)
					{
					}

					return;
				}

				likeUserBtn = likeUser;
				selectedBlastPosition = blastPosition;

				Message msg = handler.obtainMessage(1, userLiked);
				handler.sendMessage(msg);

				try
				{
					progressDialog.dismiss();
				}
				catch (IllegalArgumentException e)
				{
				}
			}
		};

		t.start();
	}

	/**
	 * Rates 10 by default and 11 when the user's elevens total is above 0. Any exception keeps 10.
	 * Unlike the other actions, this progress dialog is not made cancelable, and the button is
	 * stored before the request runs.
	 */
	public void rateUser(final int blastPosition, ImageButton rateUserBtn)
	{
		if (toast != null)
			toast.cancel();

		int rating = 10;

		try
		{
			if (Server.getUser().elevens().total > 0)
				rating = 11;
		}
		catch (Exception e)
		{
		}

		final int rating2 = rating;

		this.rateUserBtn = rateUserBtn;
		progressDialog = ProgressDialog.show(this, "", "Rating " + rating + "...");

		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				BlastItem blastItem = blastItems[blastPosition];
				Log.i("Button Tag", "Before Rating " + blastPosition + " " + rating2 + " " + blastItem.user_id);

				try
				{
					Server.Requests.rateUser(blastItem.user_id, rating2 + "");
				}
				catch (Server.Requests.ErrorException e)
				{
					System.out.println(e.response.html);
					messageString = e.response.html;

					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);

					if (progressDialog != null && progressDialog.isShowing())
					{
						try
						{
							progressDialog.dismiss();
						}
						catch (IllegalArgumentException e2)
						{
						}
					}

					return;
				}
				catch (Exception e)
				{
					FirebaseCrash.report(e);
					android.util.Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);

					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);

					if (progressDialog != null && progressDialog.isShowing())
					{
						try
						{
							progressDialog.dismiss();
						}
						catch (IllegalArgumentException e2)
						{
						}
					}

					return;
				}

				// Read by the handler for the userRated tag to record the rating on the item.
				memberRating = rating2;
				selectedBlastPosition = blastPosition;

				Message msg = handler.obtainMessage(1, userRated);
				handler.sendMessage(msg);

				if (progressDialog != null && progressDialog.isShowing())
				{
					try
					{
						progressDialog.dismiss();
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		};

		t.start();
	}

	/**
	 * Records the row index first. The handler removes that row from blastItems only if the server
	 * confirms the deletion, so index must be a position in blastItems.
	 */
	public void deleteComment(final String commentId, final String ownerId, final String checkSum, int index)
	{
		selectedComment = index;

		if (!this.isFinishing())
		{
			if (toast != null)
				toast.cancel();

			progressDialog = ProgressDialog.show(this, "", "Deleting comment...");
			progressDialog.setCancelable(true);
		}

		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Server.Requests.deletePhotoComment(commentId, ownerId, checkSum);
				}
				catch (Server.Requests.ErrorException e)
				{
					System.out.println(e.response.html);
					messageString = e.response.html;

					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);

					if (progressDialog != null && progressDialog.isShowing())
					{
						try
						{
							progressDialog.dismiss();
						}
						catch (IllegalArgumentException e2)
						{
						}
					}

					return;
				}
				catch (Exception e)
				{
					FirebaseCrash.report(e);
					android.util.Log.d("MembersException", e.toString());
					messageString = e.toString();
					messageString = getString(R.string.something_wrong);

					Message msg = handler.obtainMessage(1, messageString);
					handler.sendMessage(msg);

					if (progressDialog != null && progressDialog.isShowing())
					{
						try
						{
							progressDialog.dismiss();
						}
						catch (IllegalArgumentException e2)
						{
						}
					}

					return;
				}

				Message msg = handler.obtainMessage(1, photoCommentDeleted);
				handler.sendMessage(msg);

				if (progressDialog != null && progressDialog.isShowing())
				{
					try
					{
						progressDialog.dismiss();
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		};

		t.start();
	}

	/**
	 * Shows a message with an OK button that cancels the dialog. An empty message shows nothing.
	 */
	public void showDialog(String message)
	{
		if (message.length() == 0)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setNeutralButton((String) getString(R.string.OK), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		AlertDialog mDialog = builder.create();

		try
		{
			mDialog.show();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onBackPressed()
	{
		// Clears the fade-in record so that images fade in again on the next visit. The viewed
		// count is reported in the background after the activity starts finishing.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Server.Requests.track("Blasts Viewed - " + Server.getBlastsViewedCount());
				}
				catch (Exception e)
				{
				}
			}
		}.start();
	}

	/**
	 * Binds rows from the comment_item layout using the ViewHolder pattern, so recycled views skip
	 * findViewById. The count is 0 while blastItems is null, and getItem returns the position, not
	 * the item.
	 */
	class ItemAdapter extends BaseAdapter
	{
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		private class ViewHolder
		{
			public ImageView image;
			public TextView name, time, comment;
		}

		@Override
		public int getCount()
		{
			if (blastItems == null)
				return 0;

			return blastItems.length;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			ViewHolder holder;

			if (view == null)
			{
				view = getLayoutInflater().inflate(R.layout.comment_item, parent, false);
				holder = new ViewHolder();

				holder.name = (TextView) view.findViewById(R.id.commenterName);
				holder.time = (TextView) view.findViewById(R.id.commentTime);
				holder.comment = (TextView) view.findViewById(R.id.commentDesc);
				holder.image = (ImageView) view.findViewById(R.id.commenterImg);

				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			holder.name.setText(blastItems[position].dname);

			String lclass_color = blastItems[position].lclass_color;

			// A null or empty color falls back to white. parseColor needs 6 or 8 hex digits after
			// the "#" and throws IllegalArgumentException otherwise.
			if (lclass_color == null || lclass_color.equals(""))
			{
				lclass_color = "FFFFFF";
			}

			holder.name.setTextColor(Color.parseColor("#" + lclass_color));
			holder.time.setText(blastItems[position].post_date);

			String photoUrl = (blastItems[position]).photo_url;

			// Relative photo paths get the fixed site origin added in front. Values starting with
			// "http" are used as they are.
			if (!photoUrl.startsWith("http"))
			{
				photoUrl = "https://site.example" + photoUrl;
			}

			imageLoader.displayImage(photoUrl, holder.image, options, animateFirstListener);

			// The blast text is HTML, rendered with Html.fromHtml.
			holder.comment.setText(Html.fromHtml((blastItems[position]).blast));

			return view;
		}
	}

	/**
	 * Default swap period in ms. onCreate replaces it with the user's banner_refresh value when
	 * that parses.
	 */
	private int bannerInterval = 15000;
	/**
	 * True between onResume and onPause. It gates banner-seen logging so that banners swapped
	 * while the screen is hidden are not logged.
	 */
	public boolean isInFront = true;

	/**
	 * The name of the last banner or discount logged. If the same one is shown again in a row, it
	 * is not logged again.
	 */
	public String lastBannerName = "";

	/**
	 * Reloads banners. If a discount exists, the discount is shown with chance 1/randomNum and a
	 * banner otherwise. The callback reposts itself every time, even after an exception, so the
	 * swap continues until stopBannerRepeating removes it.
	 */
	Runnable callBanner = new Runnable()
	{
		public void run()
		{
			try
			{
				banners = Server.getBanners();

				if (Server.getUser().discounts != null && banners != null && banners.length > 0)
				{
					int randomNum = 2;

					if (Server.getUser().discounts.title.equals("First Timers"))
					{
						randomNum = 5;
					}

					// With randomNum 5, r falls in 0..4 and the discount is shown only on 0, a
					// one-in-five chance. With 2 the chance is one in two.
					int r = (int) (Math.random() * randomNum);

					if (r == 0)
					{
						showDiscount();
					}
					else
					{
						showBanner();
					}

				}
				else if (banners != null && banners.length > 0)
				{
					showBanner();
				}
			}
			catch (Exception e)
			{
			}

			// repeat
			bannerAlternate.postDelayed(this, bannerInterval);
		}
	};

	/**
	 * Starts the timer only when updateBanners says banners should show. Pending callbacks are
	 * removed first, so repeated onResume calls do not stack several timers.
	 */
	void startBannerRepeating()
	{

		if (updateBanners())
		{
			stopBannerRepeating();
			bannerAlternate.postDelayed(callBanner, bannerInterval);
		}
	}

	void stopBannerRepeating()
	{
		bannerAlternate.removeCallbacks(callBanner);
	}

	/**
	 * Logs the displayed banner once per name while the screen is in front. Any exception, such as
	 * displayedBanner being null, is swallowed.
	 */
	public void logBannerSeen()
	{
		try
		{
			if (isInFront && !lastBannerName.equals(displayedBanner.dname))
			{
				lastBannerName = displayedBanner.dname;
				BannerActivity.getInstance().logBannerSeen(displayedBanner.type, displayedBanner.user_id, displayedBanner.id, displayedBanner.dname, "Blasts Screen");
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Switches the strip to the discount layout. The text is the title and description, plus the
	 * end date when one is set, all upper-cased.
	 */
	public void showDiscount()
	{

		((LinearLayout) findViewById(R.id.bannerLayout)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.simpleBannerLayout)).setVisibility(View.GONE);

		((LinearLayout) findViewById(R.id.powerHourLayout)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.powerHourLL)).setVisibility(View.VISIBLE);

		String msg = Server.getUser().discounts.title + " - " + Server.getUser().discounts.full_desc;

		if (Server.getUser().discounts.end.length() > 0)
		{
			msg += "\nSALE ENDS " + Server.getUser().discounts.end;
		}

		((TextView) findViewById(R.id.powerHour)).setText(msg.toUpperCase());

		String photoUrl = Server.getUser().discounts.img;

		if (!photoUrl.startsWith("http"))
		{
			photoUrl = "https://site.example" + photoUrl;
		}

		// The loader is fetched and given a default configuration only when this field is still
		// null.
		if (imageLoader == null)
		{
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}

		imageLoader.displayImage(photoUrl, (ImageView) findViewById(R.id.powerHourImg), options, new SimpleImageLoadingListener()
		{

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				switch (failReason.getType())
				{
				case IO_ERROR:
					break;
				case DECODING_ERROR:
					break;
				case NETWORK_DENIED:
					break;
				case OUT_OF_MEMORY:
					// Out-of-memory failures clear both caches so later loads have room. All other
					// failure types leave the placeholder image in place.
					imageLoader.clearMemoryCache();
					imageLoader.clearDiscCache();
					break;
				case UNKNOWN:
					break;
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
			}
		});

		// Logged with type "sale", an empty user id and the percentage in the id slot, at most
		// once in a row per discount title.
		if (isInFront && !lastBannerName.equals(Server.getUser().discounts.title))
		{
			lastBannerName = Server.getUser().discounts.title;
			BannerActivity.getInstance().logBannerSeen("sale", "", Server.getUser().discounts.pct + " pct", Server.getUser().discounts.title, "Blasts Screen");
		}
	}

	public void showBanner()
	{
		try
		{
			if (Server.hideBanner)
			{
				((FrameLayout) findViewById(R.id.powerHourFrameLayout)).setVisibility(View.GONE);
				return;
			}

			// Hides every strip layout first. If no banners are loaded, a background fetch is
			// started and the method returns, leaving the frame visible but empty until a later
			// call.
			FrameLayout fl = (FrameLayout) findViewById(R.id.powerHourFrameLayout);
			fl.setVisibility(View.VISIBLE);

			((LinearLayout) findViewById(R.id.powerHourLayout)).setVisibility(View.GONE);

			((LinearLayout) findViewById(R.id.powerHourLL)).setVisibility(View.GONE);

			((LinearLayout) findViewById(R.id.bannerLayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.simpleBannerLayout)).setVisibility(View.GONE);

			banners = Server.getBanners();

			if (banners == null)
			{
				new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							Server.Requests.getBanners();
						}
						catch (Exception e)
						{
						}
					}
				}.start();

				return;
			}

			int randomNum = banners.length;
			// Picks a banner at random with equal chances: with length 3, r is 0, 1 or 2. An empty
			// array gives r = 0, the index throws, and the outer catch swallows it.
			int r = (int) (Math.random() * randomNum);

			displayedBanner = banners[r];

			((TextView) findViewById(R.id.bannerType)).setText(displayedBanner.type);
			((TextView) findViewById(R.id.bannerId)).setText(displayedBanner.id);
			((TextView) findViewById(R.id.bannerUserId)).setText(displayedBanner.user_id);

			// Types other than blast and happyhour use the simple layout. Those two use the full
			// layout, which also shows the poster's photo.
			if (!displayedBanner.type.equals("blast") && !displayedBanner.type.equals("happyhour"))
			{
				((LinearLayout) findViewById(R.id.simpleBannerLayout)).setVisibility(View.VISIBLE);

				((TextView) findViewById(R.id.simpleBannerTitle)).setText((displayedBanner.dname));

				((TextView) findViewById(R.id.simpleBannerMsg)).setText(Html.fromHtml(displayedBanner.status));
				String lclass_color = displayedBanner.lclass_color;

				// The simple layout treats both null and an empty string as white, as does the full
				// layout below.
				if (lclass_color == null || lclass_color.equals(""))
				{
					lclass_color = "FFFFFF";
				}

				((TextView) findViewById(R.id.simpleBannerTitle)).setTextColor(Color.parseColor("#" + lclass_color));

				String photoUrl = displayedBanner.img;

				if (!photoUrl.startsWith("http"))
				{
					photoUrl = "https://site.example" + photoUrl;
				}

				if (imageLoader == null)
				{
					imageLoader = ImageLoader.getInstance();
					imageLoader.init(ImageLoaderConfiguration.createDefault(this));
				}

				imageLoader.displayImage(photoUrl, (ImageView) findViewById(R.id.simpleBannerImg), options, new SimpleImageLoadingListener()
				{

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						switch (failReason.getType())
						{
						case IO_ERROR:
							break;
						case DECODING_ERROR:
							break;
						case NETWORK_DENIED:
							break;
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();
							break;
						case UNKNOWN:
							break;
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
					}
				});
			}
			else
			{
				((LinearLayout) findViewById(R.id.bannerLayout)).setVisibility(View.VISIBLE);

				((TextView) findViewById(R.id.bannerUserName)).setText((displayedBanner.dname));
				((TextView) findViewById(R.id.bannerUserMsg)).setText(Html.fromHtml(displayedBanner.status));

				String lclass_color = displayedBanner.lclass_color;

				if (lclass_color == null || lclass_color.equals(""))
				{
					lclass_color = "FFFFFF";
				}

				((TextView) findViewById(R.id.bannerUserName)).setTextColor(Color.parseColor("#" + lclass_color));

				String photoUrl = displayedBanner.img;

				if (!photoUrl.startsWith("http"))
				{
					photoUrl = "https://site.example" + photoUrl;
				}

				if (imageLoader == null)
				{
					imageLoader = ImageLoader.getInstance();
					imageLoader.init(ImageLoaderConfiguration.createDefault(this));
				}

				imageLoader.displayImage(photoUrl, (ImageView) findViewById(R.id.bannerImg), options, new SimpleImageLoadingListener()
				{

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						switch (failReason.getType())
						{
						case IO_ERROR:
							break;
						case DECODING_ERROR:
							break;
						case NETWORK_DENIED:
							break;
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();
							break;
						case UNKNOWN:
							break;
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
					}
				});

				// The user photo URL is passed to the loader as it is, with no origin added in
				// front.
				imageLoader.displayImage(displayedBanner.photo_url, (ImageView) findViewById(R.id.bannerUserImg), options, new SimpleImageLoadingListener()
				{
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						switch (failReason.getType())
						{
						case IO_ERROR:
							break;
						case DECODING_ERROR:
							break;
						case NETWORK_DENIED:
							break;
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();
							break;
						case UNKNOWN:
							break;
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
					}
				});

			}

			// Called on every successful pass. lastBannerName stops the same banner from being
			// logged twice in a row.
			logBannerSeen();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Finds the first item with this id, scrolls the list to two rows above it and shows the pager
	 * on it. If no item matches, nothing changes.
	 */
	public void refreshBlast(String blastId)
	{
		if (blastItems != null)
		{
			for (int i = 0; i < blastItems.length; i++)
			{
				BlastItem blastItem = blastItems[i];

				if (blastItem.blast_id.equals(blastId))
				{
					list.setVisibility(View.GONE);
					list.setSelection(Math.max(i - 2, 0));
					blastViewer.setCurrentItem(i, false);
					list.setVisibility(View.VISIBLE);

					blastViewer.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}

	/**
	 * Returns whether the banner timer should run. It returns false when no banners exist, when
	 * the user hid the strip, or when banner display is off and there is no discount. When display
	 * is off but a discount exists, the discount is shown and it returns true.
	 */
	public boolean updateBanners()
	{
		try
		{
			banners = Server.getBanners();

			if (banners == null)
			{
				return false;
			}

			if (Server.hideBanner)
			{
				FrameLayout fl = (FrameLayout) findViewById(R.id.powerHourFrameLayout);
				fl.setVisibility(View.GONE);

				return false;
			}
			else if (banners != null && !Server.getUser().banner_display)
			{
				if (Server.getUser().discounts != null)
				{
					FrameLayout fl = (FrameLayout) findViewById(R.id.powerHourFrameLayout);
					fl.setVisibility(View.VISIBLE);

					showDiscount();

					return true;
				}
				else
				{
					FrameLayout fl = (FrameLayout) findViewById(R.id.powerHourFrameLayout);
					fl.setVisibility(View.GONE);

					return false;
				}
			}

			for (int i = 0; i < banners.length; i++)
			{

				// If the user's banner is a happyhour with the same id as a stored happyhour
				// banner, it returns early. Otherwise the user's banner fields are copied over
				// that stored entry, and the entry is changed in place.
				if (banners[i].type.equals("happyhour") && Server.getUser().banner.type.equals("happyhour"))
				{
					if (banners[i].id.equals(Server.getUser().banner.id))
					{
						return true;
					}

					banners[i].user_id = Server.getUser().banner.user_id;
					banners[i].dname = Server.getUser().banner.dname;
					banners[i].id = Server.getUser().banner.id;
					banners[i].photo_url = Server.getUser().banner.photo_url;
					banners[i].lclass_color = Server.getUser().banner.lclass_color;
					banners[i].status = Server.getUser().banner.status;
				}
			}

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Builds a dialog that cannot be cancelled, showing a numbers-only captcha generated at
	 * 300x100 and displayed at twice that size, with an input field below it.
	 */
	private void showCaptcha()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Are you Human?");

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		Captcha captcha = new TextCaptcha(300, 100, 1, TextCaptcha.TextOptions.NUMBERS_ONLY);

		ImageView img = new ImageView(this);
		img.setImageBitmap(captcha.image);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(captcha.width * 2, captcha.height * 2);
		params.setMargins(0, 0, 0, 5);
		img.setLayoutParams(params);

		final EditText input = new EditText(this);
		input.setHint("Enter the number...");

		linearLayout.addView(img);
		linearLayout.addView(input);

		builder.setCancelable(false);

		builder.setView(linearLayout);

		builder.setNeutralButton("Verify", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{

			}
		});

		final AlertDialog dialog = builder.create();

		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// show() comes before getButton, because the dialog's buttons are created when it is first
		// shown.
		dialog.show();

		// the button listener is replaced so a wrong answer keeps the dialog open
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String captchaEntered = input.getText().toString();

				// Exact string comparison, so extra spaces count as a wrong answer. Both outcomes
				// are reported on background threads.
				if (captchaEntered.equals(captcha.answer))
				{
					new Thread()
					{
						@Override
						public void run()
						{
							try
							{
								Server.Requests.track("Blasts - Captcha Expected - " + captcha.answer + " Answered - " + captchaEntered);
							}
							catch (Exception e)
							{

							}
						}
					}.start();

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					dialog.dismiss();
				}
				else
				{
					new Thread()
					{
						@Override
						public void run()
						{
							try
							{
								Server.Requests.track("Blasts Error - Captcha Expected - " + captcha.answer + " Answered - " + captchaEntered);
							}
							catch (Exception e)
							{

							}
						}
					}.start();

					input.setText("");
					input.setHint("Incorrect! Try again...");
					input.requestFocus();
				}
			}
		});

	}

	/**
	 * Marks the screen as in front and starts the banner timer. onPause clears the flag and stops
	 * the timer, which starts again here on the next resume.
	 */
	@Override
	protected void onResume()
	{
		Log.i("BlastsActivity", "BlastsActivity onResume");
		super.onResume();
		isInFront = true;
		startBannerRepeating();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		isInFront = false;
		stopBannerRepeating();
	}

	@Override
	protected void onStart()
	{
		Log.i("CommentsActivity", "CommentsActivity onStart");
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		Log.i("CommentsActivity", "CommentsActivity onStop");
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Any menu item returns to MainActivity, and FLAG_ACTIVITY_CLEAR_TOP closes the activities
	 * above it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent tabIntent = new Intent(getApplicationContext(), MainActivity.class);
		tabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(tabIntent);

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Always returns true, so the menu is always shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return true;
	}

}
