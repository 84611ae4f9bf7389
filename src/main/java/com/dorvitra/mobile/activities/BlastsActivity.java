/*
 * Shows a pageable feed of short user posts ("blasts") in two linked views, a scrolling list and a
 * full-screen ViewPager, and adds a rotating promotion banner and a captcha overlay. Every server
 * call runs on a new background thread, stores any view references and indexes it needs in fields,
 * then posts a string tag to the main-thread handler, which updates the UI based on that tag.
 * Pages of blasts are appended to one shared array that both adapters read, and the next page
 * loads when the list is scrolled to its end. Banner rotation runs on a second Handler that is
 * started in onResume and stopped in onPause.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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
 * Activity whose fields are shared between background request threads and the main-thread handler:
 * a request thread writes the field values for its reply (button, text view, position, rating)
 * before it posts its tag, and the handler reads them back when that tag arrives.
 */
public class BlastsActivity extends Activity {
    ListView listView;
    BlastsAdapter blastsAdapter;
    public BlastViewerAdapter blastViewerAdapter;
    EditText editText;
    /**
     * Tags that request threads post as Message.obj. The handler compares them with equals(), so
     * any other non-empty string is treated as text to show in a dialog.
     */
    final String blastsFetched = "Blasts Fetched";
    final String blastAdded = "Blast Added";
    final String photoCommentDeleted = "Photo Comments Deleted";
    final String blastLiked = "Blast Liked";
    final String userLiked = "User Liked";
    final String userRated = "User Rated";
    final String captchaValidated = "Captcha Validated";
    final String noMore = "No more";
    /**
     * Last error text from a request thread. It is overwritten by each failure and also passed
     * directly as the message object.
     */
    private String messageString = "";
    public ListView list;
    /**
     * All blasts loaded so far, with pages appended in order. It is null until the first page
     * arrives, and both adapters are filled from it.
     */
    private BlastItem[] blastItems;
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    DisplayImageOptions options;
    private ProgressDialog progressDialog;
    private Toast toast;
    private Dialog mDialog;
    private TabHost mTabHost;
    public ViewPager blastViewer;
    String photoId;
    private String userId = "";
    private String blastId = "";
    /**
     * Index of the next page to request. It starts at 0 and is incremented only after a successful
     * fetch.
     */
    int pgNum = 0;
    /**
     * Position of the blast that the last like or rate request was for. The thread sets it before
     * posting, so the handler updates the right array entry.
     */
    int selectedBlastPosition;
    /**
     * Index into blastItems that removeComment deletes after a successful deleteComment.
     */
    int selectedComment;
    String selectedItemId;
    String selectedItemName;
    ImageButton likeBlastBtn;
    ImageButton likeUserBtn;
    ImageButton rateUserBtn;
    int memberRating;
    TextView likesCountFinal;
    Button postBtn;
    /**
     * Main-thread Handler that reposts callBanner to rotate the banner. It must exist before
     * showBanner and onResume run.
     */
    private Handler bannerAlternate;
    public Banner[] banners;
    public Banner tappedBanner;
    /**
     * isFetching blocks a second scroll-triggered page load while one is running, and the handler
     * clears it on any reply. isEnd stops further loads after an empty page comes back.
     */
    boolean isFetching = false, isEnd = false;
    /**
     * One timestamp shared by every debounced control, so a tap on any of them within one second
     * of a tap on another is also ignored.
     */
    private long mLastClickTime = 0;
    /**
     * Banner rotation period in milliseconds. The user's banner_refresh seconds value replaces it
     * in onCreate.
     */
    private int bannerInterval = 15000;
    /**
     * True between onResume and onPause. Banner impressions are logged only while this is true.
     */
    public boolean isInFront = true;
    /**
     * Name of the last banner or sale that was logged, so showing the same one again in a row is
     * not logged twice.
     */
    public String lastBannerName = "";
    public Activity thisActivity;
    /**
     * Banner picked by the most recent showBanner call. Every banner tap handler passes it to
     * tapBanner.
     */
    public Banner displayedBanner;

    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        setContentView(R.layout.blasts);
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        blastId = intent.getStringExtra("blastId");
        if (blastId == null)
            blastId = "";
        // Shared image loader instance. Later banner and captcha code re-gets and initialises it
        // only if this field is still null.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        pgNum = 0;
        isEnd = false;
        isFetching = false;

        // Image display options used for every image on this screen. Images are cached in memory
        // and on disk, decoded as RGB_565 and scaled exactly, and the empty image is shown while
        // loading, for an empty URI and when loading fails.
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

        //menu button - toggles the sliding menu, or goes back when there is no parent
        final ImageButton showHideBlastMenu = (ImageButton) findViewById(R.id.showMenu);
        // No parent activity means this screen was started on its own, so the button closes the
        // screen. When hosted inside a parent, the button toggles the main screen's sliding
        // actions panel instead.
        if(this.getParent() == null) {
            showHideBlastMenu.setImageDrawable(getResources().getDrawable( R.drawable.backbutton ));
        }
        else {
            showHideBlastMenu.setImageDrawable(getResources().getDrawable( R.drawable.reveal ));
        }
        showHideBlastMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showHideBlastMenu));
        showHideBlastMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    // Debounce check. For example, with the last tap at 10000 ms elapsed and this
                    // tap at 10500 ms, the difference of 500 is under 1000, so the tap is ignored
                    // and the timestamp is not updated.
                    return;
                }
                else {
                    mLastClickTime = SystemClock.elapsedRealtime();
                }

                if(BlastsActivity.this.getParent() == null) {
                    finish();
                }
                else {
                    // Toggles the static sliding view owned by MainActivity. It shows the content
                    // if the actions are open, and shows the actions otherwise.
                    if(MainActivity.viewActionsContentView.isActionsShown())
                        MainActivity.viewActionsContentView.showContent();
                    else
                        MainActivity.viewActionsContentView.showActions();
                }
            }
        });

        blastViewer = (ViewPager) findViewById(R.id.blastViewer);
        // Tracks the current pager page so that a blast is counted as viewed only once the swipe
        // has settled.
        blastViewer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int currentPage;
            boolean nextPhoto = false;
            int mCurrentFragmentPosition;
            @Override
            public void onPageSelected(int position) {
                mCurrentFragmentPosition = position;
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the page on the left of the scroll, so once the scroll
                // state is idle this is the page that is fully shown.
                currentPage = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // Runs once per settled swipe. It adds the shown blast's id to the viewed set that
                // the "Blasts Viewed" tracking events count.
                if(state == ViewPager.SCROLL_STATE_IDLE) {
                    //mark the blast as viewed
                    Server.addToBlastsViewed(blastItems[currentPage].blast_id);
                    Log.i("BlastsActivity", "blastsViewed " + Server.getBlastsViewedCount());

                    //remember that the user has swiped, so the swipe hint is no longer shown
                    if(Server.getSettings().getInt("blastSwiped",0) == 0) {
                        // The first settled swipe stores blastSwiped=1 in settings, which stops
                        // populateTabs from showing the swipe hint again.
                        SharedPreferences.Editor editor = Server.getSettings().edit();
                        editor.putInt("blastSwiped", 1);
                        editor.commit();
                    }
                }
            }
        });
        // The first page is requested before the list is looked up. This works only because the
        // reply reaches populateTabs through the main-thread handler, which cannot run until
        // onCreate has returned and list is assigned.
        getBlasts();

        list = (ListView) findViewById(R.id.list);
        // Infinite scroll: the list tracks the last reported visible window and loads the next
        // page when scrolling stops at the bottom.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            int currentFirstVisibleItem;
            int currentVisibleItemCount;
            int currentScrollState;
            int totalItemsCount;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                this.totalItemsCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            private void isScrollCompleted() {
                // The bottom is reached when the first visible index plus the visible count equals
                // the total. For example, 17 + 3 == 20 rows means the last row is on screen.
                if (this.currentFirstVisibleItem + this.currentVisibleItemCount == this.totalItemsCount) {
                    if (this.currentScrollState == SCROLL_STATE_IDLE && !isFetching && !isEnd) {
                        getBlasts();
                    }
                }

            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Tapping a list row opens the pager at the same index. The list and the pager
                // share one array, so the positions match.
                blastViewer.setVisibility(View.VISIBLE);
                blastViewer.setCurrentItem(position, false);
            }
        });

        // A viewed count of zero at start is reported as a reset event. The request runs off the
        // main thread and any failure is ignored.
        if(Server.getBlastsViewedCount() == 0) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Server.Requests.track("Blasts Viewed Reset - " + Server.getBlastsViewedCount());
                    } catch (Exception e) {}
                }
            }.start();
        }

        final ImageButton showltView = (ImageButton) findViewById(R.id.showListView);
        showltView.setOnTouchListener(new ButtonOnTouchHighlighter(showltView));
        showltView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                else {
                    mLastClickTime = SystemClock.elapsedRealtime();
                }

                //if is visible
                if(blastViewer.getVisibility() == View.VISIBLE) {
                    // Closing the pager reports how many blasts were viewed so far, sent on a
                    // background thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Server.Requests.track("Blasts Viewed - " + Server.getBlastsViewedCount());
                            } catch (Exception e) {}
                        }
                    }.start();
                    blastViewer.setVisibility(View.GONE);
                    // Scrolls the list so the blast that was just shown sits about two rows down.
                    // For example, pager item 5 selects row 3, and item 1 clamps to row 0.
                    list.setSelection(Math.max(blastViewer.getCurrentItem()-2, 0));
                }
                else {
                    //if not visible
                    blastViewer.setVisibility(View.VISIBLE);
                }
            }
        });

        final Button closeCaptchaButton = (Button) findViewById(R.id.captchaCheck);
        closeCaptchaButton.setOnTouchListener(new ButtonOnTouch(closeCaptchaButton));
        closeCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                else {
                    mLastClickTime = SystemClock.elapsedRealtime();
                }

                // Sends the typed answer for the server captcha. An empty answer only refocuses
                // the field.
                validateCaptcha();
            }
        });

        EditText captchaTxt = ((EditText) findViewById(R.id.captchaTxt));
        captchaTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action submits the captcha the same way the check button
                // does.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateCaptcha();
                    return true;
                }
                return false;
            }
        });

        final Button closeGameBtn = (Button) findViewById(R.id.closeGame);
        closeGameBtn.setOnTouchListener(new ButtonOnTouch(closeGameBtn));
        closeGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                else {
                    mLastClickTime = SystemClock.elapsedRealtime();
                }

                // Closes the captcha overlay without validating.
                FrameLayout gamePlayOverlay = (FrameLayout) findViewById(R.id.gamePlayOverlay);
                gamePlayOverlay.setVisibility(View.GONE);
            }
        });

        final ImageButton closeBanner = (ImageButton) findViewById(R.id.closeBanner);
        closeBanner.setOnTouchListener(new ButtonOnTouchHighlighter(closeBanner));
        closeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets a shared Server flag that showBanner and updateBanners check on later
                // calls, so the banner stays hidden after this screen too.
                Server.hideBanner = true;
                FrameLayout powerHourFrameLayout = (FrameLayout) findViewById(R.id.powerHourFrameLayout);
                powerHourFrameLayout.setVisibility(View.GONE);
            }
        });

        LinearLayout powerHourLL = (LinearLayout) findViewById(R.id.powerHourLL);
        powerHourLL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    // Returning false leaves the touch unconsumed. The listener fires for every
                    // MotionEvent of a gesture (down, move, up), and the debounce keeps one
                    // gesture from opening the banner more than once.
                    return false;
                }
                else {
                    mLastClickTime = SystemClock.elapsedRealtime();
                }

                // The sale banner opens either a web view or the sale screen, depending on the
                // destination in the user's current discount.
                if (Server.getUser().discounts.dest.equals("webview"))
                    BannerActivity.getInstance().tapBanner(thisActivity, "Blasts Screen", displayedBanner, "webview");
                else
                    BannerActivity.getInstance().tapBanner(thisActivity, "Blasts Screen", displayedBanner, "sale");

                return false;
            }
        });

        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
        bannerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return false;
                }
                else {
                    mLastClickTime = SystemClock.elapsedRealtime();
                }

                // Opens the currently displayed rotating banner with no specific destination.
                BannerActivity.getInstance().tapBanner(thisActivity, "Blasts Screen", displayedBanner, "");

                return false;
            }
        });

        LinearLayout bannerInfo = (LinearLayout) findViewById(R.id.bannerInfo);
        bannerInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return false;
                }
                else {
                    mLastClickTime = SystemClock.elapsedRealtime();
                }

                BannerActivity.getInstance().tapBanner(thisActivity, "Blasts Screen", displayedBanner, "");

                return false;
            }
        });

        LinearLayout simpleBannerInfo = (LinearLayout) findViewById(R.id.simpleBannerInfo);
        simpleBannerInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return false;
                }
                else {
                    mLastClickTime = SystemClock.elapsedRealtime();
                }

                BannerActivity.getInstance().tapBanner(thisActivity, "Blasts Screen", displayedBanner, "");

                return false;
            }
        });

        // Stored for the banner touch listeners above. It is assigned only here, but those
        // listeners cannot fire before onCreate returns.
        thisActivity = this;
        banners = Server.getBanners();
        try {
            // banner_refresh is taken as seconds. For example, "20" gives 20000 ms. A missing or
            // non-numeric value leaves the 15000 ms default.
            bannerInterval = Integer.parseInt(Server.getUser().banner_refresh) * 1000;
        }
        catch(Exception e) {}
        // Created before showBanner and before onResume's startBannerRepeating, both of which use
        // it.
        bannerAlternate = new Handler();
        showBanner();
    }

    public void getBlasts() {
        // The dialog is cancelable, so the user can dismiss it while the request still runs.
        // isFetching is cleared only when the handler gets a reply.
        progressDialog = ProgressDialog.show(this, "", "Fetching Blasts...");
        progressDialog.setCancelable(true);
        isFetching = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Requests page pgNum for the optional blastId filter. The results are then
                    // read back through Server.getBlasts().
                    Server.Requests.getBlasts(pgNum, blastId);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    // A server-side error's HTML is posted as the message itself. It does not
                    // match any tag, so the handler shows it in a dialog.
                    messageString = e.response.html;
                    Message messageMsg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(messageMsg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                        // Just catch the exception
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("BlastsException",e.toString());
                    messageString = e.toString();
                    // The exception text is replaced by a generic localized string, so the user
                    // sees that string and the details go only to the crash report and the log.
                    messageString = getString(R.string.something_wrong);
                    Message messageMsg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(messageMsg);

                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                        // Just catch the exception
                    }

                    return;
                }

                // The first page becomes the array and later pages are appended. For example, 20
                // loaded plus a page of 20 gives 40 items, indexed in the same order by both
                // adapters.
                if (blastItems == null) {
                    blastItems = Server.getBlasts();
                }
                else {
                    blastItems = ArrayUtils.addAll(blastItems, Server.getBlasts());
                }

                // Advanced only on success, so a failed page is requested again on the next scroll
                // to the bottom.
                pgNum++;
                Message message;
                // An empty page means there is nothing further. The handler shows a toast and
                // isEnd stops scroll-triggered loads.
                if(Server.getBlasts().length == 0) {
                    message = handler.obtainMessage(1, noMore);
                    isEnd = true;
                }
                else
                    message = handler.obtainMessage(1, blastsFetched);
                handler.sendMessage(message);

                // dismiss() may be called after the activity's window is gone, and the
                // IllegalArgumentException from that case is ignored.
                try {
                    progressDialog.dismiss();
                }
                catch(IllegalArgumentException e) {
                    // Just catch the exception
                }
            }

        }.start();
    }

    /**
     * Prompts for a new blast in a dialog. Its title and pitch text come from the server's blast
     * price settings.
     */
    public void showAddBlast() {
        final EditText input = new EditText(this);
        input.setHint("Your Blast Message...");

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("Create a " + Server.getBlastTime() + " for " + Server.getBlastCost()).setCancelable(true);
        builder.setMessage(Server.getBlastPitch());
        builder.setView(input);
        builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setPositiveButton("Submit", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Submit sends the typed text as it is, empty or not, and then hides the keyboard.
                addBlast(input.getText().toString());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        AlertDialog alertMsg = builder.create();
        // Asks for the keyboard to be visible as soon as the dialog opens, so typing can start at
        // once.
        alertMsg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        try {
            alertMsg.show();
        }
        catch(Exception e) {

        }
    }

    //shows a custom toast with the given duration
    public void showToast(String message, int duration) {
        // An empty message shows nothing. Otherwise a centered custom toast is inflated and kept
        // in the toast field so later requests can cancel it.
        if(message.length() == 0) return;

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,(ViewGroup) findViewById(R.id.toast_custom));

        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(message);
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Submits a new blast on a background thread. The handler shows the server's message on
     * success.
     */
    public void addBlast(final String msg) {
        // When the activity is finishing, the toast cancel and the progress dialog are skipped but
        // the request still runs, which is why the dismiss calls below check progressDialog first.
        if(!isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }
            progressDialog = ProgressDialog.show(this, "", "Submitting your Blast for approval...");
            progressDialog.setCancelable(true);
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    // Only the message text and the current user's id are sent. The three empty
                    // strings fill the remaining request parameters.
                    Server.Requests.addBlast(msg, "", "", "", Server.getUser().id);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message messageMsg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(messageMsg);
                    if(progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e2) {
                            // Just catch the exception
                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("BlastsException",e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message messageMsg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(messageMsg);
                    if(progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e2) {
                            // Just catch the exception
                        }
                    }
                    return;
                }

                Message message = handler.obtainMessage(1, blastAdded);
                handler.sendMessage(message);
                if(progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ignored) {
                        // Just catch the exception
                    }
                }
            }

        }.start();
    }

    /**
     * Removes the entry at selectedComment and rebuilds both adapters' data. If the copy or the
     * removal throws, for example because the index is out of range, the views are refilled
     * unchanged.
     */
    public void removeComment() {
        try {
            List tempList = new ArrayList<BlastItem>(Arrays.asList(blastItems));
            // tempList is a raw List and selectedComment is an int, so this calls remove(int
            // index), not remove(Object).
            tempList.remove(selectedComment);
            blastItems = (BlastItem[]) tempList.toArray(new BlastItem[tempList.size()]);
            populateTabs();
        }
        catch(Exception e) {
            populateTabs();
        }
    }

    /**
     * Switches to full-screen pager mode at the given index. It hides the top bar and the list and
     * shows the pager.
     */
    private void startImagePagerActivity(int position) {
        findViewById(R.id.topBarLayout).setVisibility(View.GONE);
        blastViewer.setCurrentItem(position, false);
        list.setVisibility(View.GONE);
        blastViewer.setVisibility(View.VISIBLE);
    }

    public void populateTabs() {
        // The first call creates both adapters on the same array. Later calls refill the existing
        // adapters with the grown or shrunk array, which keeps scroll positions.
        if(list.getAdapter() == null) {
            blastsAdapter = new BlastsAdapter(this, blastItems);
            list.setAdapter(blastsAdapter);

            blastViewerAdapter = new BlastViewerAdapter(this, blastItems, this.userId);
            blastViewer.setAdapter(blastViewerAdapter);
        }
        else {
            Log.i("BlastsActivity", "refill blasts - " + blastItems.length);
            ((BlastsAdapter) list.getAdapter()).refill(blastItems);
            ((BlastViewerAdapter) blastViewer.getAdapter()).refill(blastItems);
        }
        // The first blast is counted as viewed right away, because the pager starts on it without
        // any swipe.
        if(blastItems != null && blastItems.length > 0)
            Server.addToBlastsViewed(blastItems[0].blast_id);

        //show the swipe hint until the user has swiped once
        if(Server.getSettings().getInt("blastSwiped",0) == 0) {
            showImageToast(R.drawable.icon_swipe_left,"Swipe right to see the next blast");
        }
    }

    /**
     * Same as showToast but with an icon and a long duration. It is used for the swipe hint.
     */
    public void showImageToast(int image, String message) {
        if(message.length() == 0) return;

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_image_custom, (ViewGroup) findViewById(R.id.toast_image_custom));

        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(message);

        ImageView img = (ImageView) layout.findViewById(R.id.imgtoast);
        img.setImageResource(image);
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Short-duration variant of showToast(String, int).
     */
    public void showToast(String message) {
        if(message.length() == 0) return;

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,(ViewGroup) findViewById(R.id.toast_custom));

        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(message);
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Likes the blast at blastPosition. The passed text view and button are updated by the handler
     * only after the server accepts the like.
     */
    public void likeBlast(final int blastPosition, final TextView likesCount, final ImageButton likeBlast) {
        if (toast != null) {
            toast.cancel();
        }

        progressDialog = ProgressDialog.show(this, "", "Liking Blast...");
        progressDialog.setCancelable(true);
        new Thread() {
            @Override
            public void run() {
                // Reads the entry on the worker thread. The position must still be valid in
                // blastItems when this runs.
                BlastItem blastItem = blastItems[blastPosition];
                Log.i("Button Tag", "Before Liking " + blastPosition + " " + blastItem.blast_id);
                try {
                    Server.Requests.likeBlast(blastItem.user_id, blastItem.blast_id);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message messageMsg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(messageMsg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                        // Just catch the exception
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("BlastsException",e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message messageMsg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(messageMsg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                        // Just catch the exception
                    }
                    return;
                }

                // These view references and the position are written before the message is posted,
                // so the handler reads the values for this request.
                likesCountFinal = likesCount;
                likeBlastBtn = likeBlast;
                selectedBlastPosition = blastPosition;
                Message message = handler.obtainMessage(1, blastLiked);
                handler.sendMessage(message);
                try {
                    progressDialog.dismiss();
                }
                catch(IllegalArgumentException e) {
                    // Just catch the exception
                }
            }

        }.start();
    }

    /**
     * Likes the author of the blast at blastPosition. On success the handler swaps the button to
     * its liked image and marks the item.
     */
    public void likeUser(final int blastPosition, ImageButton likeUser) {
        if (toast != null) {
            toast.cancel();
        }

        progressDialog = ProgressDialog.show(this, "", "Liking User...");
        progressDialog.setCancelable(true);
        new Thread() {
            @Override
            public void run() {
                BlastItem blastItem = blastItems[blastPosition];
                Log.i("Button Tag", "Before Liking " + blastPosition + " " + blastItem.user_id);
                try {
                    Server.Requests.likeUser(blastItem.user_id);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message messageMsg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(messageMsg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                        // Just catch the exception
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("BlastException",e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message messageMsg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(messageMsg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                        // Just catch the exception
                    }
                    return;
                }

                // Stored for the handler, which changes this button's image.
                likeUserBtn = likeUser;
                selectedBlastPosition = blastPosition;
                Message message = handler.obtainMessage(1, userLiked);
                handler.sendMessage(message);
                try {
                    progressDialog.dismiss();
                }
                catch(IllegalArgumentException e) {
                    // Just catch the exception
                }
            }

        }.start();
    }

    public void rateUser(final int blastPosition, final ImageButton rateUser) {
        if (toast != null) {
            toast.cancel();
        }

        // The rating is 10 by default and 11 when the user has any "elevens" left. If reading that
        // count throws, the rating stays 10.
        int rating = 10;
        try {
            if (Server.getUser().elevens().total > 0)
                rating = 11;
        }
        catch(Exception e) {}

        final int finalRating = rating;
        // Unlike likeUser, the button is stored before the request starts rather than after it
        // succeeds.
        rateUserBtn = rateUser;
        // This dialog is not made cancelable here, unlike the other request dialogs.
        progressDialog = ProgressDialog.show(this, "", "Rating " + rating + "...");
        new Thread() {
            @Override
            public void run() {
                BlastItem blastItem = blastItems[blastPosition];
                Log.i("Button Tag", "Before Rating " + blastPosition + " " + finalRating + " " + blastItem.user_id);
                try {
                    Server.Requests.rateUser(blastItem.user_id, String.valueOf(finalRating));
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message messageMsg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(messageMsg);
                    if(progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e2) {
                            // Just catch the exception
                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("MembersException",e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message messageMsg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(messageMsg);
                    if(progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e2) {
                            // Just catch the exception
                        }
                    }
                    return;
                }

                // Saved so the handler records on the item which rating was given.
                memberRating = finalRating;
                selectedBlastPosition = blastPosition;
                Message message = handler.obtainMessage(1, userRated);
                handler.sendMessage(message);
                if(progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                        // Just catch the exception
                    }
                }
            }

        }.start();
    }

    public void deleteComment(final String commentId, final String userId, final String auth, int position) {
        // The list position is recorded before the request, so removeComment knows which entry to
        // drop if the server confirms the delete.
        selectedComment = position;
        if(!isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }
            progressDialog = ProgressDialog.show(this, "", "Deleting comment...");
            progressDialog.setCancelable(true);
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    Server.Requests.deletePhotoComment(commentId, userId, auth);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message messageMsg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(messageMsg);
                    if(progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e2) {
                            // Just catch the exception
                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("MembersException",e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message messageMsg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(messageMsg);
                    if(progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e2) {
                            // Just catch the exception
                        }
                    }
                    return;
                }

                // Success here means only that the request returned. The handler still checks the
                // server's deleted flag before removing the entry.
                Message message = handler.obtainMessage(1, photoCommentDeleted);
                handler.sendMessage(message);
                if(progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                        // Just catch the exception

                    }
                }

            }

        }.start();
    }

    /**
     * Handler created with no Looper while the activity is constructed, so it is bound to the main
     * thread and every UI change below runs there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Any reply, including likes and errors, clears the fetch flag, so a page load that
            // fails can be retried by scrolling again.
            isFetching = false;
            String aResponse = (String) msg.obj;
            // Dispatches on the tag text. Compares use equals(), so an error string that matched a
            // tag would be handled as that tag.
            if (aResponse.equals(blastsFetched)) {
                populateTabs();
            } else if (aResponse.equals(noMore)) {
                showToast("No more Comments");
            } else if (aResponse.equals(photoCommentDeleted)) {
                // The entry is removed only when the server reports "1". Either way, the server's
                // message text is shown.
                if(Server.getPhotoCommentDeleted() != null && Server.getPhotoCommentDeleted().equals("1")) {
                    removeComment();
                }
                showToast(Server.getMessage().message_text);
            }
            else if (aResponse.equals(blastAdded)) {
                showToast(Server.getMessage().message_text);
            }
            else if (aResponse.equals(blastLiked)) {
                // The server may require a captcha before a like counts. In that case the overlay
                // is shown and the UI is not updated as liked.
                if(Server.showCaptcha()) {
                    showAppCaptcha();
                }
                else {
                    // The UI changes only when points were earned. For example, "5" shows "You
                    // earned 5 points!", marks the item liked, copies the new like count into the
                    // item and the label, and swaps the button to the liked drawable.
                    if (Integer.parseInt(Server.getBlastLikingPoints()) > 0) {
                        showToast("You earned " + Server.getBlastLikingPoints() + " points!");
                        blastItems[selectedBlastPosition].isliked = "1";
                        blastItems[selectedBlastPosition].likes = Server.getLikesStats().blast_likes;
                        likesCountFinal.setText(Html.fromHtml("<font color=silver>Blast Likes: </font><b>" + Server.getLikesStats().blast_likes + "</b>"));
                        int resID = getResources().getIdentifier("btn_blast_liked", "drawable", getPackageName());
                        likeBlastBtn.setImageDrawable(getResources().getDrawable(resID));
                    }
                }
            }
            else if (aResponse.equals(userLiked)) {
                if(Server.showCaptcha()) {
                    showAppCaptcha();
                }
                else {
                    // The points figure comes from the server's photo rating points value.
                    showToast("+" + Server.getPhotoRatingPoints() + " Points awarded!", Toast.LENGTH_SHORT);
                    likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
                    blastItems[selectedBlastPosition].isUserLiked = "1";
                }
            }
            else if (aResponse.equals(userRated)) {
                if(Server.showCaptcha()) {
                    showAppCaptcha();
                }
                else {
                    showToast(Server.getMessage().message_text, Toast.LENGTH_SHORT);
                    rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
                    // The rating given (10 or 11) is stored as text on the item.
                    blastItems[selectedBlastPosition].isUserRated = String.valueOf(memberRating);
                }
            }
            else if (aResponse.equals(captchaValidated)) {
                // Even after validation the server may ask for another captcha, which reopens the
                // overlay with the new image.
                if(Server.showCaptcha()) {
                    showAppCaptcha();
                }
                else {
                    LinearLayout captchaLayout = (LinearLayout) findViewById(R.id.captchaLayout);
                    captchaLayout.setVisibility(View.GONE);

                    TextView captchaAlcohol = (TextView) findViewById(R.id.captchaAlcohol);
                    captchaAlcohol.setVisibility(View.VISIBLE);

                    TextView captchaResult = (TextView) findViewById(R.id.captchaResult);
                    captchaResult.setVisibility(View.VISIBLE);

                    // After a passed captcha, the result texts are shown and the overlay closes
                    // 1500 ms later, so the user sees the result briefly.
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            FrameLayout gamePlayOverlay = (FrameLayout) findViewById(R.id.gamePlayOverlay);
                            gamePlayOverlay.setVisibility(View.GONE);
                        }
                    };
                    handler.postDelayed(r, 1500);
                }
            }
            else if (aResponse.length() > 0) {
                // The fallback for error HTML or the generic failure string. An empty string is
                // ignored.
                showDialog(aResponse);
            }
        }
    };

    /**
     * Shows msg in an untitled dialog with one OK button. Show failures, such as the window being
     * gone, are ignored.
     */
    public void showDialog(String msg) {
        if(msg.length() == 0) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertMsg = builder.create();
        try {
            alertMsg.show();
        }
        catch(Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Clearing the shared set of shown image URIs makes images fade in again the next time
        // they are displayed.
        AnimateFirstDisplayListener.displayedImages.clear();
        super.onBackPressed();

        new Thread() {
            @Override
            public void run() {
                try {
                    Server.Requests.track("Blasts Viewed - " + Server.getBlastsViewedCount());
                } catch (Exception e) {}
            }
        }.start();
    }

    /**
     * List adapter that renders each blast as a comment row: name in its class color, post time,
     * author image and HTML text. The row count comes from the activity's blastItems.
     */
    class ItemAdapter extends BaseAdapter {
        private class ViewHolder {
            public TextView name;
            public TextView time;
            public ImageView image;
            public TextView comment;
        }
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        /**
         * A null array, before the first page arrives, shows an empty list.
         */
        public int getCount() {
            if (blastItems == null) {
                return 0;
            } else {
                return blastItems.length;
            }
        }

        /**
         * Returns the position itself rather than a BlastItem, so callers index blastItems
         * directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = convertView;
            final ItemAdapter.ViewHolder holder;
            String photo_url;
            String lclass_color;
            // View-holder pattern: a new row is inflated and its child views cached in a tag, and
            // a recycled row reuses the cached views.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.comment_item, parent, false);
                holder = new ItemAdapter.ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.commenterName);
                holder.time = (TextView) view.findViewById(R.id.commentTime);
                holder.comment = (TextView) view.findViewById(R.id.commentDesc);
                holder.image = (ImageView) view.findViewById(R.id.commenterImg);
                view.setTag(holder);
            } else {
                holder = (ItemAdapter.ViewHolder) view.getTag();
            }

            holder.name.setText(blastItems[position].dname);
            lclass_color = blastItems[position].lclass_color;
            // A missing color falls back to white, so "#" + "FFFFFF" always parses.
            if (lclass_color == null || lclass_color.equals(""))
                lclass_color = "FFFFFF";

            holder.name.setTextColor(Color.parseColor("#" + lclass_color));

            holder.time.setText(blastItems[position].post_date);

            photo_url = blastItems[position].photo_url;
            // Relative photo paths are turned into absolute URLs with the site prefix. Values
            // already starting with "http" are used as they are.
            if (!photo_url.startsWith("http"))
                photo_url = "https://site.example" + photo_url;

            imageLoader.displayImage(photo_url, holder.image, options, animateFirstListener);

            holder.comment.setText(Html.fromHtml(blastItems[position].blast));


            return view;
        }
    }


    /**
     * Image listener that fades an image in the first time its URI loads and sets it directly
     * after that.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static and synchronized, so it is shared by all listeners and safe to add to from the
         * loader's callbacks. It is cleared in onBackPressed.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The fade runs for 500 ms only when this URI has not loaded before in the
                // process's lifetime since the last clear.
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

    /**
     * Starts the rotation only when updateBanners reports there is something to show. Existing
     * callbacks are removed first, so calling this twice never schedules two chains.
     */
    void startBannerRepeating() {
        if(updateBanners()) {
            // Only the Runnable is removed, not the banner views.
            stopBannerRepeating();
            bannerAlternate.postDelayed(callBanner, bannerInterval);
        }
    }

    void stopBannerRepeating() {
        bannerAlternate.removeCallbacks(callBanner);
    }

    /**
     * One rotation step. It picks a sale or a banner, then always reschedules itself, even after
     * an error, until stopBannerRepeating removes it.
     */
    Runnable callBanner = new Runnable () {
        public void run() {
            //show discounts/power hour
            try {
                banners = Server.getBanners();
                if (Server.getUser().discounts != null &&
                        banners != null && banners.length > 0) {
                    int discountPercent = 2;
                    if (Server.getUser().discounts.title.equals("First Timers"))
                        discountPercent = 5;

                    // Math.random() * n cast to int gives 0..n-1, so a sale shows with chance 1/n.
                    // That is 1 in 2 normally, and 1 in 5 for the "First Timers" discount, for
                    // example when 0.1 * 5 = 0.5 gives 0.
                    if ((int) (Math.random() * discountPercent) == 0) {
                        showDiscount();
                    } else {
                        showBanner();
                    }
                } else if (banners != null && banners.length > 0) {
                    showBanner();
                }
            }
            catch(Exception e) {}
            // Reposting here is what keeps the rotation going, at bannerInterval milliseconds each
            // time.
            bannerAlternate.postDelayed(callBanner, bannerInterval);
        }
    };

    /**
     * Logs an impression of displayedBanner only while in front and when its name differs from the
     * last one logged. A null banner throws and is ignored.
     */
    public void logBannerSeen(){
        try {
            if (isInFront && !lastBannerName.equals(displayedBanner.dname)) {
                lastBannerName = displayedBanner.dname;
                BannerActivity.getInstance().logBannerSeen(displayedBanner.type, displayedBanner.user_id, displayedBanner.id, displayedBanner.dname, "Blasts Screen");
            }
        }
        catch(Exception e) {}
    }

    /**
     * Replaces the rotating banner with the user's current discount, with title, description,
     * optional end text and image, and logs it as a "sale" impression.
     */
    public void showDiscount(){
        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
        bannerLayout.setVisibility(View.GONE);
        LinearLayout simpleBannerLayout = (LinearLayout) findViewById(R.id.simpleBannerLayout);
        simpleBannerLayout.setVisibility(View.GONE);

        LinearLayout powerHourLayout = (LinearLayout) findViewById(R.id.powerHourLayout);
        powerHourLayout.setVisibility(View.VISIBLE);
        LinearLayout powerHourLL = (LinearLayout) findViewById(R.id.powerHourLL);
        powerHourLL.setVisibility(View.VISIBLE);

        // For example, a title "Weekend", description "20% off" and end "Sunday" become "WEEKEND -
        // 20% OFF\nSALE ENDS SUNDAY" after toUpperCase.
        String msg = Server.getUser().discounts.title + " - " + Server.getUser().discounts.full_desc;
        if(Server.getUser().discounts.end.length() > 0)
            msg += "\nSALE ENDS " + Server.getUser().discounts.end;

        TextView powerHour = (TextView) findViewById(R.id.powerHour);
        powerHour.setText(msg.toUpperCase());

        String img = Server.getUser().discounts.img;
        if(!img.startsWith("http")) {
            img = "https://site.example" + img;
        }

        // Re-gets and initialises the loader only if the field is null. The same check repeats
        // before each banner and captcha image.
        if(imageLoader == null) {
            imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }

        imageLoader.displayImage(img, (ImageView) findViewById(R.id.powerHourImg),options, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                switch(failReason.getType()){
                    // An out-of-memory failure clears both the memory and disk caches. Other
                    // failure types are left alone and the fail image from options stays.
                    case OUT_OF_MEMORY: imageLoader.clearMemoryCache(); imageLoader.clearDiscCache(); break;
                    case NETWORK_DENIED: break;
                    case DECODING_ERROR: break;
                    case UNKNOWN: break;
                }
            }
        });

        // The impression uses the discount title as its name, and the percent plus " pct" in place
        // of a banner id.
        if(isInFront && !lastBannerName.equals(Server.getUser().discounts.title)) {
            lastBannerName = Server.getUser().discounts.title;
            BannerActivity.getInstance().logBannerSeen("sale", "", Server.getUser().discounts.pct + " pct", Server.getUser().discounts.title, "Blasts Screen");
        }
    }

    /**
     * Picks a random banner from Server and fills either the rich layout or the simple layout. Any
     * exception is ignored and leaves the layouts as set so far.
     */
    public void showBanner(){//Show Banner or Discounted/happy hour image
        try {
            // A banner dismissed by the user stays hidden for as long as the shared flag is set.
            if (Server.hideBanner) {
                ((FrameLayout) findViewById(R.id.powerHourFrameLayout)).setVisibility(View.GONE);
                return;
            }
            FrameLayout powerHourFrameLayout = (FrameLayout) findViewById(R.id.powerHourFrameLayout);
            powerHourFrameLayout.setVisibility(View.VISIBLE);
            LinearLayout powerHourLayout = (LinearLayout) findViewById(R.id.powerHourLayout);
            powerHourLayout.setVisibility(View.GONE);
            LinearLayout powerHourLL = (LinearLayout) findViewById(R.id.powerHourLL);
            powerHourLL.setVisibility(View.GONE);
            LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
            bannerLayout.setVisibility(View.GONE);
            LinearLayout simpleBannerLayout = (LinearLayout) findViewById(R.id.simpleBannerLayout);
            simpleBannerLayout.setVisibility(View.GONE);

            // Every layout was hidden above, so exactly one of them is made visible below, or none
            // if banners have not loaded yet.
            banners = Server.getBanners();
            if(banners == null)
            {
                // Banners are not loaded yet: the fetch starts in the background and this call
                // shows nothing. A later rotation step will find them.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Server.Requests.getBanners();
                        } catch (Exception e) {}
                    }
                }.start();
                return;
            }

            int count = banners.length;
            // Uniform random index. For example, with 4 banners a random value of 0.73 gives (int)
            // 2.92 = 2.
            int selected = (int)(Math.random()* banners.length);
            displayedBanner = banners[selected];

            // The type and ids are also written into text views of the layout, in addition to
            // being kept in displayedBanner.
            TextView bannerType = (TextView) findViewById(R.id.bannerType);
            bannerType.setText(displayedBanner.type);
            TextView bannerId = (TextView) findViewById(R.id.bannerId);
            bannerId.setText(displayedBanner.id);
            TextView bannerUserId = (TextView) findViewById(R.id.bannerUserId);
            bannerUserId.setText(displayedBanner.user_id);

            // "blast" and "happyhour" banners use the rich layout with the poster's name, status,
            // color and photo. Every other type uses the simple title-and-message layout.
            if (displayedBanner.type.equals("blast") || displayedBanner.type.equals("happyhour")) {
                bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
                bannerLayout.setVisibility(View.VISIBLE);

                TextView bannerUserName = (TextView) findViewById(R.id.bannerUserName);
                bannerUserName.setText(displayedBanner.dname);
                TextView bannerUserMsg = (TextView) findViewById(R.id.bannerUserMsg);
                bannerUserMsg.setText(Html.fromHtml(displayedBanner.status));
                String lclass_color = displayedBanner.lclass_color;
                if (lclass_color == null || lclass_color.equals(""))
                    lclass_color = "FFFFFF";
                TextView bannerName = (TextView) findViewById(R.id.bannerUserName);
                bannerName.setTextColor(Color.parseColor("#" + lclass_color));

                String img = displayedBanner.img;
                if(!img.startsWith("http")) {
                    img = "https://site.example" + img;
                }

                if(imageLoader == null) {
                    imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                    imageLoader.init(ImageLoaderConfiguration.createDefault(this));
                }
                imageLoader.displayImage(img, (ImageView) findViewById(R.id.bannerImg),
                        options, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        switch(failReason.getType()){
                            case OUT_OF_MEMORY: imageLoader.clearMemoryCache(); imageLoader.clearDiscCache(); break;
                            case NETWORK_DENIED: break;
                            case DECODING_ERROR: break;
                            case UNKNOWN: break;
                        }
                    }
                });

                imageLoader.displayImage(displayedBanner.photo_url, (ImageView) findViewById(R.id.bannerUserImg),
                        options, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        switch(failReason.getType()){
                            case OUT_OF_MEMORY: imageLoader.clearMemoryCache(); imageLoader.clearDiscCache(); break;
                            case NETWORK_DENIED: break;
                            case DECODING_ERROR: break;
                            case UNKNOWN: break;
                        }
                    }
                });
            }
            else {
                // The simple layout shows the banner's name as its title and its status as HTML,
                // with one image.
                simpleBannerLayout = (LinearLayout) findViewById(R.id.simpleBannerLayout);
                simpleBannerLayout.setVisibility(View.VISIBLE);

                TextView bannerTitle = (TextView) findViewById(R.id.simpleBannerTitle);
                bannerTitle.setText(displayedBanner.dname);
                TextView bannerMsg = (TextView) findViewById(R.id.simpleBannerMsg);
                bannerMsg.setText(Html.fromHtml(displayedBanner.status));
                String lclass_color = displayedBanner.lclass_color;
                if (lclass_color == null || lclass_color.equals(""))
                    lclass_color = "FFFFFF";
                TextView bannerName = (TextView) findViewById(R.id.simpleBannerTitle);
                bannerName.setTextColor(Color.parseColor("#" + lclass_color));

                String img = displayedBanner.img;
                if(!img.startsWith("http")) {
                    img = "https://site.example" + img;
                }

                if(imageLoader == null) {
                    imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                    imageLoader.init(ImageLoaderConfiguration.createDefault(this));
                }
                imageLoader.displayImage(img, (ImageView) findViewById(R.id.simpleBannerImg),
                        options, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        switch(failReason.getType()){
                            case OUT_OF_MEMORY: imageLoader.clearMemoryCache(); imageLoader.clearDiscCache(); break;
                            case NETWORK_DENIED: break;
                            case DECODING_ERROR: break;
                            case UNKNOWN: break;
                        }
                    }
                });
            }

            // Runs for both layouts once the views are filled.
            logBannerSeen();
        }
        catch(Exception e) {}
    }

    /**
     * Moves both views to the blast with this id: the list two rows above it and the pager on it.
     * Only the first match is used, and no match or no data changes nothing.
     */
    public void refreshBlast(String blastId) {
        if(blastItems == null) return;

        for (int i = 0; i < blastItems.length; i++) {
            if (blastItems[i].blast_id.equals(blastId)) {
                // The list is hidden while its selection changes and shown again right after, then
                // the pager is made visible over it.
                list.setVisibility(View.GONE);
                list.setSelection(Math.max(i-2, 0));
                blastViewer.setCurrentItem(i, false);
                list.setVisibility(View.VISIBLE);
                blastViewer.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Decides whether the banner rotation should run and brings banners in line with the user's
     * data. It returns false when there are none, when they are hidden, or when the user has
     * banner display off and no discount.
     */
    public boolean updateBanners() {
        try {
            banners = Server.getBanners();
            if(banners == null) {
                return false;
            }
            if(Server.hideBanner) {
                FrameLayout powerHourFrameLayout = (FrameLayout) findViewById(R.id.powerHourFrameLayout);
                powerHourFrameLayout.setVisibility(View.GONE);
                return false;
            }
            // When banner display is off, only a discount can fill the slot. It is shown at once
            // and the rotation starts; otherwise the frame is hidden.
            if(banners != null && !Server.getUser().banner_display) {
                if(Server.getUser().discounts != null) {
                    FrameLayout powerHourFrameLayout = (FrameLayout) findViewById(R.id.powerHourFrameLayout);
                    powerHourFrameLayout.setVisibility(View.VISIBLE);
                    showDiscount();
                    return true;
                }

                FrameLayout powerHourFrameLayout = (FrameLayout) findViewById(R.id.powerHourFrameLayout);
                powerHourFrameLayout.setVisibility(View.GONE);
                return false;
            }

            //banner message: update the happy hour banner with the user's current one
            for(int i = 0; i < banners.length; i++) {
                // Each "happyhour" entry is overwritten with the user's current happy-hour banner
                // fields. If an entry already has that banner's id, the method returns true at
                // once without checking the rest.
                if(banners[i].type.equals("happyhour") && Server.getUser().banner.type.equals("happyhour")) {
                    if(banners[i].id.equals(Server.getUser().banner.id)) {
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
        catch(Exception e) {
            return false;
        }
    }

    /**
     * Opens the overlay in input mode: the entry row is shown, the result texts are hidden, the
     * image is loaded from Server's current captcha, and the field is cleared and focused for
     * typing.
     */
    public void showAppCaptcha() {
        FrameLayout gamePlayOverlay = (FrameLayout) findViewById(R.id.gamePlayOverlay);
        gamePlayOverlay.setVisibility(View.VISIBLE);
        LinearLayout captchaLayout = (LinearLayout) findViewById(R.id.captchaLayout);
        captchaLayout.setVisibility(View.VISIBLE);

        TextView captchaAlcohol = (TextView) findViewById(R.id.captchaAlcohol);
        captchaAlcohol.setVisibility(View.GONE);

        TextView captchaResult = (TextView) findViewById(R.id.captchaResult);
        captchaResult.setVisibility(View.GONE);

        // Relative image paths get the site prefix, the same way blast and banner images do.
        String img = Server.getCaptcha().captchaimg;
        if(!img.startsWith("http")) {
            img = "https://site.example" + img;
        }

        if(imageLoader == null) {
            imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }

        imageLoader.displayImage(img, (ImageView) findViewById(R.id.captchaImg), options, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                switch(failReason.getType()){
                    case OUT_OF_MEMORY: imageLoader.clearMemoryCache(); imageLoader.clearDiscCache(); break;
                    case NETWORK_DENIED: break;
                    case DECODING_ERROR: break;
                    case UNKNOWN: break;
                }
            }
        });

        EditText captchaTxt = (EditText) findViewById(R.id.captchaTxt);
        captchaTxt.setText("");
        captchaTxt.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput((EditText) findViewById(R.id.captchaTxt), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard, then submits the trimmed-free text if it is non-empty. An empty answer
     * clears and refocuses the field and shows the keyboard again instead of sending a request.
     */
    public void validateCaptcha() {
        InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.captchaTxt)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        String captchaTxt = ((EditText) findViewById(R.id.captchaTxt)).getText().toString();
        if (captchaTxt.length() > 0) {
            validateCaptcha(captchaTxt);
        }
        else {
            ((EditText) findViewById(R.id.captchaTxt)).setText("");
            ((EditText) findViewById(R.id.captchaTxt)).requestFocus();
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput((EditText) findViewById(R.id.captchaTxt), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Sends the answer on a background thread. The handler then either reopens the captcha or
     * shows the result and closes the overlay.
     */
    public void validateCaptcha(final String txt){
        if(!isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }

            progressDialog = ProgressDialog.show(this, "", "Validating...");
            progressDialog.setCancelable(true);
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    // The answer goes with the token of the captcha currently held by Server,
                    // which is the one whose image showAppCaptcha displayed.
                    Server.Requests.validateCaptcha(txt, Server.getCaptcha().captchatoken);
                }
                catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message messageMsg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(messageMsg);
                    if(progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e2) {
                            // Just catch the exception
                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("MembersException",e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message messageMsg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(messageMsg);
                    if(progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e2) {
                            // Just catch the exception
                        }
                    }
                    return;
                }

                Message message = handler.obtainMessage(1, captchaValidated);
                handler.sendMessage(message);
                if(progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                        // Just catch the exception
                    }
                }
            }

        }.start();
    }

    /**
     * Builds a local numeric captcha in a dialog that cannot be cancelled, so it closes only on a
     * correct answer. Right and wrong answers are both sent as tracking events.
     */
    private void showCaptcha(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you Human?");
        LinearLayout layout=new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final Captcha captcha = new TextCaptcha(300, 100, 1, TextCaptcha.TextOptions.NUMBERS_ONLY);

        final ImageView captchaImage = new ImageView(this);
        captchaImage.setImageBitmap(captcha.image);
        // The bitmap is 300x100, and the view is laid out at twice that, 600x200 pixels, with a
        // 5-pixel bottom margin.
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(captcha.width * 2, captcha.height * 2);
        lp.setMargins(0, 0, 0, 5);
        captchaImage.setLayoutParams(lp);

        final EditText input = new EditText(this);
        input.setHint("Enter the number...");

        layout.addView(captchaImage);
        layout.addView(input);

        builder.setCancelable(false);
        builder.setView(layout);
        // A no-op listener is given so the neutral button is created. Its real listener is
        // attached after show().
        builder.setNeutralButton("Verify", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        final AlertDialog alertMsg = builder.create();
        alertMsg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // getButton returns the dialog's button only after show() has built the dialog, so the
        // listener must be replaced after this line.
        alertMsg.show();
        // handled here so a wrong answer keeps the dialog open
        alertMsg.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String txt=input.getText().toString();
                // The typed text must equal the generated answer exactly. For example, an answer
                // of "4" does not match "4 " or "04".
                if (txt.equals(captcha.answer)) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Server.Requests.track("Blasts - Captcha Expected - " + captcha.answer + " Answered - " + txt);
                            } catch (Exception e) {}
                        }
                    }.start();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    alertMsg.dismiss();
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Server.Requests.track("Blasts Error - Captcha Expected - " + captcha.answer + " Answered - " + txt);
                            } catch (Exception e) {}
                        }
                    }.start();
                    // A wrong answer clears the field and changes the hint, and the dialog stays
                    // open on the same captcha.
                    input.setText("");
                    input.setHint("Incorrect! Try again...");
                    input.requestFocus();
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        Log.i("BlastsActivity", "BlastsActivity onResume");
        super.onResume();
        isInFront = true;
        // Resumes the banner rotation, which onPause stopped, so no rotation runs while the screen
        // is in the background.
        startBannerRepeating();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isInFront = false;
        // Removes the pending rotation step, so no banner changes or impressions happen while
        // paused.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item returns to MainActivity. CLEAR_TOP finishes the activities above it if it
        // is already in the stack.
        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Always returns true, so the menu stays enabled.
        return true;
    }
}
