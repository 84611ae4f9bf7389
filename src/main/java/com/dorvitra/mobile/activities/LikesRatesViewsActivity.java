/*
 * Shows the user's likes, rates and profile viewers in three tabs that all share one ListView. A
 * tab switch or a filter choice starts a request on a background thread. The thread stores the
 * result in alertItems and filteredItems, then posts a fixed string to the UI handler, which
 * refills the adapter. Liking, rating and captcha checks follow the same pattern: a worker thread
 * calls Server.Requests and records shared fields such as the row position, rating and tapped
 * button. It then posts a string, and the handler updates the row, shows a toast, or opens the
 * captcha or easter-egg overlay. The handler must exist before any fetch starts, which is why
 * onCreate calls getAlerts last.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.dorvitra.mobile.captcha.Captcha;
import com.dorvitra.mobile.captcha.TextCaptcha;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.AlertItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class LikesRatesViewsActivity extends Activity implements TabHost.OnTabChangeListener {
    public static final String TAG = "MyAlertsActivity";
    /**
     * Holds the last text a worker thread sent to the handler, either the server's error body or
     * the generic error string; onPrepareDialog also reads it for dialog id 20.
     */
    private String messageString = "";
    /**
     * The full result of the most recent fetch, written by the worker threads and read by
     * populateTabs; it is set to null while a tab change or filter reset waits for new data.
     */
    private AlertItem[] alertItems;
    /**
     * The array that list clicks, likeUser and rateUser index into; each fetch sets it to the same
     * array as alertItems so that positions match the adapter rows.
     */
    private AlertItem[] filteredItems;
    private AlertFilterItem[] filters;
    /**
     * Fixed strings that worker threads post as Message.obj; handleMessage compares the received
     * text to them with equals to pick its branch, and any other non-empty text is shown as a
     * toast.
     */
    final String alertsFetched = "Alerts Fetched";
    final String likeBacksFetched = "Likebacks Fetched";
    final String rateBacksFetched = "Ratebacks Fetched";
    final String blingSent = "Bling Sent";

    Toast toast;
    private Dialog mDialog;
    Handler handler;
    private TabHost mTabHost;

    public int selectedTab;
    /**
     * The three arrays are parallel and indexed by tab position: index 0 is Likes with request id
     * "131", 1 is Rates with "11", 2 is Profile Viewers with "46", and the label also fills the
     * "Fetching ..." progress text.
     */
    String[] tabs = new String[]{"Likes", "Rates", "Profile Viewers"};
    String[] tabIds = new String[]{"131", "11", "46"};
    String[] fetchMessage = new String[]{"Likes", "Rates", "Profile Viewers"};
    public ListView listView;
    public LikesRatesViewsAdapter adapter;
    public ArrayList<LazyAdapter> adapters;

    final String userLiked = "User Liked";
    final String userRated = "User Rated";

    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    DisplayImageOptions options;
    final String captchaValidated = "Captcha Validated";
    final String noMore = "No more";

    /**
     * True only from the moment a filter other than the first is picked until populateTabs
     * receives the results; while it is true, onTabChanged does not start another fetch.
     */
    private boolean isVip;

    /**
     * One timestamp shared by all the buttons, so a tap on any of them within 1000 ms of the last
     * accepted tap is ignored; for example, a menu tap at 5000 ms makes a filter tap at 5600 ms do
     * nothing.
     */
    private long mLastClickTime = 0;
    /**
     * Label of the chosen filter, or empty for the plain list, used only to word the "Couldn't
     * find members" toast.
     */
    private String selectedType = "";

    private ProgressDialog progressDialog;

    public GridView blingGrid;
    public BlingAdapter blingAdapter;
    public ArrayList<BlingAdapter> blingAdapters;

    String selectedItemId;
    String selectedItemName;
    /**
     * The row buttons last passed to rateUser and likeUser, kept so that handleMessage can swap
     * their icon after the worker thread finishes.
     */
    ImageButton rateUserBtn;
    ImageButton likeUserBtn;
    /**
     * Set by the rating and liking threads just before they post their message, so the handler
     * knows which filteredItems row to mark and which rating to store.
     */
    int memberRating;
    int selectedMemberPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.likesratesviews);

        // Uses the Universal Image Loader singleton, initialised with the default configuration;
        // only showAppCaptcha loads images through it.
        this.imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Shows the empty placeholder while loading, for an empty URI and on failure, and caches
        // in memory and on disk; RGB_565 stores two bytes per pixel instead of four.
        this.options = new DisplayImageOptions.Builder().resetViewBeforeLoading().showStubImage(R.drawable.emptyimage).showImageForEmptyUri(R.drawable.emptyimage).showImageOnFail(R.drawable.emptyimage).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

        // The opening tab comes from the "tab" intent extra and defaults to 0, the Likes tab.
        this.selectedTab = getIntent().getIntExtra("tab", 0);
        this.isVip = false;

        ((TextView) findViewById(R.id.featureTitle)).setText("My Likes, Rates & Profile Viewers");

        final ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
        // With no parent activity the screen stands alone, so the button shows a back arrow and
        // finishes; inside a parent it toggles the side actions panel of MainActivity.
        if(getParent() == null) {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        }
        else {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }
        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
        showMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Drops a tap that comes less than one second after the last accepted tap on any
                // button, so quick double taps cannot start the action twice.
                if(SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if(getParent() != null) {
                    if(MainActivity.viewActionsContentView.isActionsShown()) MainActivity.viewActionsContentView.showContent();
                    else MainActivity.viewActionsContentView.showActions();
                }
                else {
                    finish();
                }
            }
        });

        // Opens the filter chooser for the Likes or Rates tab.
        final Button viponly = (Button) findViewById(R.id.viponly);
        viponly.setOnTouchListener(new ButtonOnTouch(viponly));
        viponly.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                showVipOnlyOptions();
            }
        });

        // Lets the user dismiss the overlay by hand before its timer hides it.
        final Button closeGame = (Button) findViewById(R.id.closeGame);
        closeGame.setOnTouchListener(new ButtonOnTouch(closeGame));
        closeGame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                ((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
            }
        });

        listView = (ListView) findViewById(android.R.id.list);
        // Blocking focus on child views lets row clicks reach the item listener even though rows
        // can hold their own buttons.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens the profile of the row's member, read from filteredItems at the clicked
                // position, which stays in step with the adapter because both come from the same
                // array.
                Intent profile = new Intent(LikesRatesViewsActivity.this, UserProfileActivity.class);
                profile.putExtra("userId", filteredItems[position].by_user_id);
                profile.putExtra("userName", filteredItems[position].dname);
                profile.putExtra("userColor", filteredItems[position].lclass_color);
                profile.putExtra("userImageUrl", filteredItems[position].photo_url);
                startActivity(profile);
            }
        });

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup must run before tabs are added when the TabHost is found by id rather than hosted
        // in a TabActivity.
        mTabHost.setup();
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

        // Adds the tabs only once, so the same three tabs are not created again if the widget
        // already has some.
        if(mTabHost.getTabWidget().getTabCount() == 0) {
            createTabs();
        }

        // The current tab is set before the change listener is attached, so this call does not
        // trigger a fetch; getAlerts at the end of onCreate makes the first request instead.
        this.mTabHost.setCurrentTab(selectedTab);
        mTabHost.setOnTabChangedListener(this);

        final Button captchaCheck = (Button) findViewById(R.id.captchaCheck);
        captchaCheck.setOnTouchListener(new ButtonOnTouch(captchaCheck));
        captchaCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                validateCaptcha();
            }
        });

        final EditText question = (EditText) findViewById(R.id.captchaTxt);
        question.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    validateCaptcha();
                    return true;
                }
                return false;
            }
        });

        // Runs on the UI thread and receives every result from the worker threads; only msg.obj is
        // read, as a String, and the what value 1 is ignored.
        this.handler = new Handler() {
            public void handleMessage(final Message msg) {
                // Every sender in this class posts a non-null String, which the equals calls below
                // rely on.
                final String s = (String) msg.obj;
                // The three fetch kinds are handled alike, because each worker has already stored
                // its items in alertItems before posting.
                if(s.equals(alertsFetched) || s.equals(likeBacksFetched) || s.equals(rateBacksFetched)) {
                    populateTabs();
                }
                else if(s.equals(userLiked)) {
                    // After a like, the server may ask for a captcha; in that case the captcha
                    // overlay appears instead of the success toast and icon change.
                    if(Server.showCaptcha()) {
                        showAppCaptcha();
                    }
                    else {
                        // For example, with 5 photo rating points the toast reads "+5 Points
                        // awarded!".
                        showToast("+" + Server.getPhotoRatingPoints() + " Points awarded!", Toast.LENGTH_SHORT);
                        likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
                        // Marks the row as liked so the adapter can draw the liked state when the
                        // row is shown again.
                        filteredItems[selectedMemberPosition].isliked = "1";
                        if(Server.getEasterEgg() != null) {
                            showEasterEgg();
                        }
                    }
                }
                else if(s.equals(userRated)) {
                    if(Server.showCaptcha()) {
                        showAppCaptcha();
                    }
                    else {
                        showToast(Server.getMessage().message_text, Toast.LENGTH_SHORT);
                        rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
                        // Stores the rating actually sent, for example "11" for a member holding
                        // elevens, as the row's rated value.
                        filteredItems[selectedMemberPosition].israted = "" + memberRating;
                        if(Server.getEasterEgg() != null) {
                            showEasterEgg();
                        }
                    }
                }
                else if(s.equals(captchaValidated)) {
                    // If the server still requires a captcha after validation, a fresh one is
                    // shown; otherwise the input is hidden, the result texts are shown, and the
                    // overlay closes after 1.5 seconds.
                    if(Server.showCaptcha()) {
                        showAppCaptcha();
                    }
                    else {
                        ((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.captchaResult)).setVisibility(View.VISIBLE);
                        // This local Handler hides the field of the same name and only schedules
                        // the delayed hide on the UI thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                ((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
                            }
                        }, 1500);
                    }
                }
                else if(s.length() > 0) {
                    // Any other non-empty text is a server or error message; the text is checked
                    // for "liked" or "already done that" to set the matching button icon, and is
                    // then shown as a toast.
                    if(s.indexOf("liked") >= 0 && likeUserBtn != null) {
                        likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
                    }
                    if(s.indexOf("already done that") >= 0 && rateUserBtn != null) {
                        rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
                    }

                    showToast(s, Toast.LENGTH_SHORT);
                }
            }
        };

        // Starts the first fetch for the opening tab; it must run after the handler is assigned
        // above, since the worker thread posts to it.
        getAlerts();
    }

    /**
     * Builds the three tabs around the single ListView, so that switching tabs only changes the
     * data and never the view. The content factory returns the same listView for every tab, and
     * the list starts with whatever items Server already holds. The tab indicators are then made
     * shorter and bold. For example, a fixed indicator height of 96 px becomes (int)(96 × 0.66) =
     * 63 px.
     */
    public void createTabs() {
        listView = (ListView) findViewById(android.R.id.list);

        adapter = new LikesRatesViewsAdapter(this, Server.getAlertItems());
        listView.setAdapter(adapter);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        for (int i = 0; i < tabs.length; i++) {
            TabHost.TabSpec spec = mTabHost.newTabSpec(tabs[i]).setIndicator(tabs[i])
                    .setContent(new TabHost.TabContentFactory() {
                        @Override
                        public View createTabContent(String s) {
                            // All tabs return the same list instance, so the data shown depends
                            // only on the latest fetch, not on which tab created the view.
                            return listView;
                        }
                    });
            mTabHost.addTab(spec);
        }

        int count = mTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < count; i++) {
            View v = mTabHost.getTabWidget().getChildTabViewAt(i);
            if (v == null) {
                continue;
            }
            // The scaled value is cast to int and truncated, so 96 becomes 63.36 and then 63.
            v.getLayoutParams().height = (int) ((double) v.getLayoutParams().height * 0.66);
            View title = v.findViewById(android.R.id.title);
            if (title instanceof TextView) {
                TextView tv = (TextView) title;
                tv.setGravity(Gravity.CENTER);
                // Multi-line, centred titles let longer labels such as "Profile Viewers" wrap
                // inside the shortened tab.
                tv.setSingleLine(false);
                tv.setTypeface(null, Typeface.BOLD);
                title.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                title.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    /**
     * Shows a dialog with the filter choices for the current tab and starts the matching request.
     * The items and itemVal arrays are parallel, and index 0 always means the plain, unfiltered
     * list with an empty request value. For example, on the Rates tab, choosing index 1 sends
     * "ratebacks" to getRateBacks and adds "Who Rated Me Back Today" in yellow under the title.
     */
    public void showVipOnlyOptions() {
        // The Profile Viewers tab (index 2) has no filters, so the dialog is not opened there.
        if(this.mTabHost.getCurrentTab() == 2) return;

        String[] items = {"Who Liked Me", "Who Liked Me Back Today", "Who HASN'T Liked Me Back Today", "Who I'VE Liked Back Today", "Who I HAVEN'T Liked Back Today", "Who Super Liked Me Today", "Who I HAVEN'T Super Liked Back Today"};
        // Request values sent to the server, matched by index to the labels above.
        String[] itemVal = {"", "likebacks", "nolikebacks", "ivelikedback", "ivenotlikedback", "superlikes", "ivenotsuperlikedback"};
        String title = "Likes & Like Backs";

        // On the Rates tab both arrays are replaced with the five rate-back choices, so indexes up
        // to 4 are valid there.
        if(this.mTabHost.getCurrentTab() == 1) {
            items = new String[]{"Who Rated Me", "Who Rated Me Back Today", "Who HASN'T Rated Me Back Today", "Who I'VE Rated Back Today", "Who I HAVEN'T Rated Back Today"};
            itemVal = new String[]{"", "ratebacks", "noratebacks", "iveratedback", "ivenotratedback"};
            title = "Rates & Rate Backs";
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.select_dialog_item1, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        final String[] finalItems = items;
        final String[] finalItemVal = itemVal;
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Keeps the chosen label for the empty-result toast, or empty for the first item.
                selectedType = item > 0 ? finalItems[item] : "";

                if(item > 0) {
                    // Set before the fetch starts, so a tab change that comes before the results
                    // arrive does not start a second, unfiltered fetch.
                    isVip = true;
                    ((TextView) findViewById(R.id.featureTitle)).setText(
                            Html.fromHtml("My Likes, Rates & Profile Viewers<br><font color=yellow>" +
                                    finalItems[item] + "</font>")
                    );
                    if(mTabHost.getCurrentTab() == 0) getLikeBacks(finalItemVal[item]);
                    else if(mTabHost.getCurrentTab() == 1) getRateBacks(finalItemVal[item]);
                }
                else {
                    // On the Likes tab, setCurrentTab(0) would not fire a change event, so the
                    // list and title are reset and getAlerts is called directly.
                    if(mTabHost.getCurrentTab() == 0) {
                        isVip = false;
                        alertItems = null;
                        listView.setAdapter(null);
                        ((TextView) findViewById(R.id.featureTitle)).setText(
                                Html.fromHtml("My Likes, Rates & Profile Viewers")
                        );
                        getAlerts();
                    }
                    else {
                        // On the Rates tab, switching to tab 0 with isVip false makes onTabChanged
                        // clear the list and fetch the plain likes.
                        isVip = false;
                        mTabHost.setCurrentTab(0);
                    }
                    dialog.cancel();
                }
            }
        });
        AlertDialog alert = builder.create();
        // Any exception from show, such as when the activity window is no longer valid, is
        // swallowed, and no dialog appears.
        try {
            alert.show();
        }
        catch(Exception e) {
        }
    }

    private void showFilteredItems(String type) {
        if(!type.equals("0")) {
            List<AlertItem> retList = new ArrayList<AlertItem>();
            for(int i = 0; i < alertItems.length; i++) {
                if(alertItems[i].type.equals(type)) {
                    retList.add(alertItems[i]);
                }
            }
            filteredItems = retList.toArray(new AlertItem[retList.size()]);
        }
        else {
            filteredItems = alertItems;
        }
        ((LikesRatesViewsAdapter) listView.getAdapter()).refill(filteredItems);
    }

    /**
     * Fetches the plain list for the current tab on a background thread. The tab index chooses
     * both the progress label and the request id. A server ErrorException passes its response body
     * to the handler as a toast. Any other exception is reported to Firebase Crash and replaced by
     * the generic error string. On success, the items that Server holds after the request become
     * alertItems and filteredItems, and alertsFetched is posted. The progress dialog is closed on
     * every path.
     */
    public void getAlerts() {
        // Cancels any toast that is still showing, so an old message does not cover the new fetch.
        if(toast != null) toast.cancel();
        progressDialog = ProgressDialog.show(this, "", "Fetching " + fetchMessage[mTabHost.getCurrentTab()] + "...");

        new Thread() {
            public void run() {
                try {
                    // The tab index is read again on the worker thread to choose the id, such as
                    // "11" for the Rates tab.
                    Server.Requests.getLikesRatesViews(tabIds[mTabHost.getCurrentTab()]);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    // The server's error body is sent to the handler as plain text, which shows it
                    // as a toast and may also change a button icon.
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    // Unexpected failures are reported and logged, and the user sees only the
                    // generic string resource.
                    FirebaseCrash.report(e);
                    Log.d("BlingException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }
                // Both fields point to the same array, so list positions and filteredItems indexes
                // match.
                alertItems = Server.getAlertItems();
                filteredItems = alertItems;

                Message msg = handler.obtainMessage(1, alertsFetched);
                handler.sendMessage(msg);
                try {
                    // dismiss can throw IllegalArgumentException when the dialog's window is no
                    // longer attached; that exception is ignored.
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    /**
     * Fetches one like-back filter, where type is an itemVal entry such as "likebacks", following
     * the same thread, error and dismiss steps as getAlerts; on success it takes the like-back
     * items from Server and posts likeBacksFetched.
     */
    public void getLikeBacks(final String type) {
        if(toast != null) toast.cancel();
        progressDialog = ProgressDialog.show(this, "", "Fetching...");

        new Thread() {
            public void run() {
                try {
                    Server.Requests.getLikeBacks(type);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("BlingException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }
                // The result replaces the whole list, and populateTabs later resets isVip.
                alertItems = Server.getLikeBackItems();
                filteredItems = alertItems;

                Message msg = handler.obtainMessage(1, likeBacksFetched);
                handler.sendMessage(msg);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    /**
     * Fetches one rate-back filter, such as "noratebacks", in the same way as getLikeBacks, but
     * reads the rate-back items and posts rateBacksFetched.
     */
    public void getRateBacks(final String type) {
        if(toast != null) toast.cancel();
        progressDialog = ProgressDialog.show(this, "", "Fetching...");

        new Thread() {
            public void run() {
                try {
                    Server.Requests.getRateBacks(type);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("BlingException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }
                // The handler treats this result like the other fetches and refills the shared
                // list from alertItems.
                alertItems = Server.getRateBackItems();
                filteredItems = alertItems;

                Message msg = handler.obtainMessage(1, rateBacksFetched);
                handler.sendMessage(msg);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    /**
     * Shows a styled OK-only dialog with the given text; empty text shows nothing, and any
     * exception from show is swallowed.
     */
    public void showDialog(final String message) {
        if(message.length() == 0) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
        }
        catch(Exception e) {
        }
    }

    /**
     * Shows the VIP prompt; "Upgrade to VIP" opens VIPActivity titled "Gift VIP", and OK only
     * closes the dialog.
     */
    public void showVIPNeeded() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("You need to be a VIP to access this feature!");
        builder.setMessage("");

        builder.setPositiveButton("Upgrade to VIP", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The current user from Server.getUser() is stored as the selected recipient
                // before VIPActivity starts, so the recipient is that user.
                RecipientItem recipient = new RecipientItem();
                recipient.user_id = Server.getUser().id;
                recipient.dname = Server.getUser().nickname;
                recipient.lclass_color = Server.getUser().lclass_color;
                recipient.photo_url = Server.getUser().profile_image;
                Server.setSelectedRecipient(recipient);
                Intent vip = new Intent(LikesRatesViewsActivity.this, VIPActivity.class);
                vip.putExtra("title", "Gift VIP");
                startActivity(vip);
            }
        });

        builder.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
        }
        catch(Exception e) {

        }
    }

    /**
     * Shows the message in a centred custom toast layout; empty text is ignored, so callers may
     * pass server text that might be empty.
     */
    public void showToast(String s, int duration) {
        if(s.length() == 0) return;
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.toast_custom));
        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(s);
        // Each call replaces the stored toast, so a later cancel reaches only the most recent one.
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Shows the latest alertItems in the shared list and explains an empty result. A new adapter
     * is made when the list has none, which happens after onTabChanged or a filter reset cleared
     * it; otherwise the current adapter is refilled. A toast appears only when the array exists
     * and is empty; a null array shows no message.
     */
    public void populateTabs() {
        // Ends the window that started when a filter was picked, so later tab changes fetch
        // normally again.
        this.isVip = false;

        // The adapter is null right after a reset, so it is rebuilt here instead of refilled.
        if(listView.getAdapter() == null) {
            adapter = new LikesRatesViewsAdapter(this, alertItems);
            listView.setAdapter(adapter);
        }
        else {
            ((LikesRatesViewsAdapter) listView.getAdapter()).refill(alertItems);
        }

        // For example, an empty result for the filter "Who Liked Me Back Today" on tab 0 shows
        // "Couldn't find members Who Liked Me Back Today".
        if(alertItems != null && alertItems.length == 0) {
            if(this.mTabHost.getCurrentTab() == 0) {
                if(selectedType.equals("")) {
                    showToast("Couldn't find members who liked you", Toast.LENGTH_SHORT);
                }
                else {
                    showToast("Couldn't find members " + selectedType, Toast.LENGTH_SHORT);
                }
            }
            else if(this.mTabHost.getCurrentTab() == 1) {
                if(selectedType.equals("")) {
                    showToast("Couldn't find members who rated you", Toast.LENGTH_SHORT);
                }
                else {
                    showToast("Couldn't find members " + selectedType, Toast.LENGTH_SHORT);
                }
            }
            else if(this.mTabHost.getCurrentTab() == 2) {
                showToast("Couldn't find members who viewed your profile", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Called for each user tab switch. Outside a pending filter request, it clears the filter
     * label, data, adapter and title, then fetches the plain list for the new tab. The list is
     * emptied first so the old tab's rows do not stay visible while the new ones load.
     */
    @Override
    public void onTabChanged(String tabId) {
        // While a filter request is pending, the switch keeps the current rows and starts no
        // fetch.
        if(!isVip) {
            selectedType = "";
            // alertItems is set to null and the adapter removed, so populateTabs builds a new
            // adapter when the data arrives.
            alertItems = null;
            listView.setAdapter(null);
            ((TextView) findViewById(R.id.featureTitle)).setText(
                    Html.fromHtml("My Likes, Rates & Profile Viewers")
            );
            getAlerts();
        }
    }

    /**
     * Likes the member at imagePosition in filteredItems on a background thread and reports the
     * result through the handler. The tapped button is saved so its icon can change. The row
     * position is saved before userLiked is posted, so the handler marks the right row. Errors
     * follow the same toast path as the fetches.
     */
    public void likeUser(final int imagePosition, ImageButton btn) {
        // The progress dialog is opened only while the activity is not finishing, since showing a
        // dialog for a closing window can fail; the later null and isShowing checks cover this
        // case.
        if(!isFinishing()) {
            if (toast != null) toast.cancel();
            progressDialog = ProgressDialog.show(this, "", "Liking...");
            progressDialog.setCancelable(true);
        }
        // Saved before the thread starts, so the handler can change its icon even when the server
        // answers with an "already liked" error text.
        likeUserBtn = btn;
        new Thread() {
            public void run() {
                Log.i("Button Tag", "Before Rating " + imagePosition);
                try {
                    Server.Requests.likeUser(
                            filteredItems[imagePosition].by_user_id
                    );
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException i ) {
                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("MembersException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException i ) {
                        }
                    }
                    return;
                }
                // The position must be set before sending, because the handler reads it as soon as
                // the message runs.
                selectedMemberPosition = imagePosition;
                Message msg = handler.obtainMessage(1, userLiked);
                handler.sendMessage(msg);
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException i ) {
                    }
                }
            }
        }.start();
    }

    /**
     * Rates the member at imagePosition in filteredItems with 10, or with 11 when the current user
     * holds any elevens. The value is fixed before the thread starts and is saved along with the
     * row position just before userRated is posted. For example, an elevens total of 3 gives a
     * rating of 11 and the text "Rating 11...".
     */
    public void rateUser(final int imagePosition, ImageButton btn) {
        if(toast != null) toast.cancel();

        // Members holding elevens rate 11 instead of 10
        int selectedInc = 10;
        // If reading the user or their elevens throws, the rating stays at 10.
        try {
            if(Server.getUser().elevens().total > 0) {
                selectedInc = 11;
            }
        }
        catch(Exception e) {

        }

        rateUserBtn = btn;
        progressDialog = ProgressDialog.show(this, "", "Rating " + selectedInc + "...");

        // A final copy is needed so the anonymous thread can use the chosen value.
        final int rating = selectedInc;
        new Thread() {
            public void run() {
                // The member is read on the worker thread, so the list must not be refilled
                // between the tap and this line.
                AlertItem selectedMember = filteredItems[imagePosition];
                Log.i("Button Tag", "Before Rating " + imagePosition + " " + rating + " " + selectedMember.by_user_id);
                try {
                    Server.Requests.rateUser(
                            selectedMember.by_user_id,
                            rating + ""
                    );
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException i ) {
                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("MembersException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException i ) {
                        }
                    }
                    return;
                }
                // Saved only on success, together with the position, just before the handler is
                // notified.
                memberRating = rating;
                selectedMemberPosition = imagePosition;
                Message msg = handler.obtainMessage(1, userRated);
                handler.sendMessage(msg);
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException i ) {
                    }
                }
            }
        }.start();
    }

    public View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    private static View createTabTextView(Context context, String text) {
        View result = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) result.findViewById(R.id.tabsText);
        tv.setTextSize(16);
        tv.setText(text);
        return result;
    }

    public void adjustHeights() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (listView != null) listView.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Shows the easter egg from Server in the shared overlay. All image and captcha parts are
     * hidden first, then only those with a non-empty path are shown. The small image takes
     * priority over the large one, the background image is independent of both, and relative paths
     * get the site's base address. The overlay hides itself after display_time seconds, or after 3
     * seconds when that value cannot be parsed.
     */
    public void showEasterEgg() {
        ((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.gameTitle)).setText(Server.getEasterEgg().title);
        ((TextView) findViewById(R.id.gameText)).setText(Server.getEasterEgg().desc);
        ((ImageView) findViewById(R.id.gameImg)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.lgGameImg)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.gameTitle)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.gameText)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.captchaBg)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.captchaResult)).setVisibility(View.GONE);

        String img = Server.getEasterEgg().img;
        String lgImg = Server.getEasterEgg().lg_img;
        String bgImg = Server.getEasterEgg().bg_img;
        String displayTime = Server.getEasterEgg().display_time;

        // Default display time when display_time is missing or not a whole number.
        int millis = 3000;
        try {
            // Seconds are turned into milliseconds; for example, "4" gives 4000 ms, while a null
            // or non-numeric value throws and leaves 3000 ms.
            millis = Integer.parseInt(displayTime) * 1000;
        }
        catch(Exception e) {

        }
        // When img is set, lg_img is not used, so at most one of the two image views is shown.
        if(img.length() > 0) {
            // Full http or https URLs are used as they are; a path starting with "/" is added to
            // the site's base address.
            String imageUrl = img.startsWith("http") ? img : "https://site.example" + img;
            ((ImageView) findViewById(R.id.gameImg)).setVisibility(View.VISIBLE);
            try
            {
                Glide.with(this).load(imageUrl).into((ImageView) findViewById(R.id.gameImg));
            }
            catch (Exception e) {

            }
        }
        else if(lgImg.length() > 0) {
            String imageUrl = lgImg.startsWith("http") ? lgImg : "https://site.example" + lgImg;
            ((ImageView) findViewById(R.id.lgGameImg)).setVisibility(View.VISIBLE);
            try {
                Glide.with(this).load(imageUrl).into((ImageView) findViewById(R.id.lgGameImg));
            }
            catch (Exception e) {

            }
        }
        // The background image is shown in addition to either image, using the captcha background
        // view.
        if(bgImg.length() > 0) {
            String imageUrl = bgImg.startsWith("http") ? bgImg : "https://site.example" + bgImg;
            ((ImageView) findViewById(R.id.captchaBg)).setVisibility(View.VISIBLE);
            try {
                Glide.with(this).load(imageUrl).into((ImageView) findViewById(R.id.captchaBg));
            }
            catch (Exception e) {

            }
        }
        // A one-off Handler on the UI thread hides the overlay once the computed delay has passed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                ((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
            }
        }, millis);
    }

    /**
     * Switches the shared overlay into captcha mode. The easter-egg views are hidden, the local
     * captcha background is shown, the captcha image from Server.getCaptcha() is loaded, and the
     * text field is cleared and focused with the keyboard shown. It is called from the handler
     * whenever Server.showCaptcha() is true after a like, a rate or a captcha check.
     */
    public void showAppCaptcha() {
        ((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.captchaResult)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.gameTitle)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.gameText)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.gameImg)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.lgGameImg)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.captchaBg)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.captchaBg)).setImageDrawable(getResources().getDrawable(R.drawable.captcha_bg));

        // A relative captcha path is added to the site's base address, in the same way as the
        // easter-egg images.
        String imageUrl = Server.getCaptcha().captchaimg;
        if(!imageUrl.startsWith("http")) imageUrl = "https://site.example" + imageUrl;

        // The loader is set up again here if it is null, so the captcha image can load even when
        // this runs before or without the setup in onCreate.
        if(imageLoader == null) {
            this.imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            this.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }

        imageLoader.displayImage(imageUrl, (ImageView) findViewById(R.id.captchaImg), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                // On an out-of-memory failure, both the memory and disk caches are cleared to free
                // space for later loads; other failures keep the placeholder image.
                switch (failReason.getType()) {
                    case OUT_OF_MEMORY:
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        break;
                }
            }
        });

        ((EditText) findViewById(R.id.captchaTxt)).setText("");
        ((EditText) findViewById(R.id.captchaTxt)).requestFocus();

        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the user can type the answer
        // right away.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(((EditText) findViewById(R.id.captchaTxt)), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Reads the captcha answer from the overlay field; an empty answer only refocuses the field
     * and reopens the keyboard, and any other answer is sent to validateCaptcha(String).
     */
    public void validateCaptcha() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS, which hides the keyboard unless
        // the user opened it explicitly.
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.captchaTxt)).getApplicationWindowToken(), 2);

        String enteredText = ((EditText) findViewById(R.id.captchaTxt)).getText().toString();
        // An empty answer sends no request and keeps the user on the captcha.
        if(enteredText.length() == 0) {
            ((EditText) findViewById(R.id.captchaTxt)).setText("");
            ((EditText) findViewById(R.id.captchaTxt)).requestFocus();

            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(((EditText) findViewById(R.id.captchaTxt)), InputMethodManager.SHOW_IMPLICIT);

            return;
        }

        // Non-empty text is passed unchanged, with no trimming or other checks.
        validateCaptcha(enteredText);
    }

    /**
     * Sends the answer and the current captcha token to the server on a background thread. On
     * success it posts captchaValidated, and the handler checks Server.showCaptcha() again. Server
     * errors and other failures go through the same toast path as likeUser.
     */
    public void validateCaptcha(final String enteredText) {
        // As in likeUser, no progress dialog is opened when the activity is finishing.
        if(!isFinishing()) {
            if (toast != null) toast.cancel();
            progressDialog = ProgressDialog.show(this, "", "Validating...");
            progressDialog.setCancelable(true);
        }
        new Thread() {
            public void run() {
                try {
                    // The token is read from Server.getCaptcha() at send time, so it must belong
                    // to the image shown by the last showAppCaptcha.
                    Server.Requests.validateCaptcha(
                            enteredText,
                            Server.getCaptcha().captchatoken
                    );
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException i ) {
                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("MembersException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException i ) {
                        }
                    }
                    return;
                }
                // Success only means the request did not throw; the handler decides from
                // Server.showCaptcha() whether another captcha is needed.
                Message msg = handler.obtainMessage(1, captchaValidated);
                handler.sendMessage(msg);
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    }
                    catch(IllegalArgumentException i ) {}
                }
            }
        }.start();
    }

    private void showCaptcha() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Are you Human?");

        //Add layout view
        LinearLayout layout=new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final Captcha c = new TextCaptcha(300, 100, 1, TextCaptcha.TextOptions.NUMBERS_ONLY);
        final ImageView captchaImg=new ImageView(this);
        captchaImg.setImageBitmap(c.image);

        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(c.width * 2, c.height * 2);
        lp.setMargins(0, 0, 0, 5);
        captchaImg.setLayoutParams(lp);

        final EditText input=new EditText(this);
        input.setHint("Enter the number...");

        layout.addView(captchaImg);
        layout.addView(input);

        alert.setCancelable(false);

        alert.setView(layout);
        alert.setNeutralButton("Verify", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        final AlertDialog dialog = alert.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String captchaEntered = input.getText().toString();
                if(captchaEntered.equals(c.answer)) {
                    new Thread() {
                        public void run() {
                            try {
                                Server.Requests.track("LikesRatesViews - Captcha Expected - " + c.answer + " Answered - " + captchaEntered);
                            }
                            catch(Exception e){

                            }
                        }
                    }.start();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), 2);

                    dialog.dismiss();
                }
                else {
                    new Thread() {
                        public void run() {
                            try {
                                Server.Requests.track("LikesRatesViews Error - Captcha Expected - " + c.answer + " Answered - " + captchaEntered);
                            }
                            catch(Exception ie){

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
     * Updates the text of managed dialogs just before they appear: id 10 gets a purchase question
     * built from selectedItemName and the recipientName view, id 20 gets messageString, and any
     * other id sets mDialog to null.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        AlertDialog alertDialog;
        switch(id) {
            case 10:
                alertDialog = (AlertDialog) dialog;
                alertDialog.setMessage("Would you like to buy " + selectedItemName + " bling for " + ((TextView) findViewById(R.id.recipientName)).getText() + " ?");
                break;
            case 20:
                alertDialog = (AlertDialog) dialog;
                alertDialog.setMessage(messageString);
                break;
            default:
                mDialog = null;
        }
    }

    /**
     * Inside a parent, the first back press opens the side actions panel and a second press, while
     * the panel is shown, finishes the activity; a standalone screen finishes at once.
     */
    @Override
    public void onBackPressed() {
        Log.i(TAG, "MyAlertsActivity onBackPressed");
        if(getParent() != null) {
            if(MainActivity.viewActionsContentView.isActionsShown()) {
                finish();
            }
            else {
                MainActivity.viewActionsContentView.showActions();
            }
        }
        else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "MyAlertsActivity onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "MyAlertsActivity onStop");
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Every menu item opens MainActivity; FLAG_ACTIVITY_CLEAR_TOP closes the activities above an
     * existing MainActivity instead of stacking a new one on top.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning true lets the menu be shown each time it is opened.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
}
