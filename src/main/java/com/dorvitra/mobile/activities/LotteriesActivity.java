/*
 * Shows a tabbed list of lotteries with a grid of winners, and lets the user enter, gift, like or
 * rate lotteries through Server calls made off the main thread. Every network action follows one
 * pattern: show a ProgressDialog, start a Thread that calls a Server.Requests method, post a
 * String to handler, then dismiss the dialog. The handler runs on the main thread and picks what
 * to do by comparing that String with fixed status constants; any other non-empty text is shown as
 * a toast. Changing tabs clears the list and fetches again, and populateTabs fills or refills the
 * adapters from arrays the fetch thread stored. Gifting spans two activities: showRecipeints opens
 * RecipientsActivity, and onResume shows the confirmation once a recipient is set.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.LotteryItem;
import com.dorvitra.mobile.siteObjects.WinnerItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Registers itself as the tab listener in onCreate, so every tab switch after the first selection
 * starts a fresh fetch.
 */
public class LotteriesActivity extends Activity implements TabHost.OnTabChangeListener {

    /**
     * Created by populateTabs the first time the list has no adapter; onTabChanged detaches it, so
     * each tab switch creates a new one.
     */
    public  LotteriesAdapter adapter;
    private TabHost mTabHost;
    DisplayImageOptions options;
    protected ImageLoader imageLoader;
    public ListView listView;
    public GridView gridView;
    /**
     * Written by the fetch thread and read on the main thread by populateTabs, the confirmation
     * dialogs and the like/rate threads. Adapter positions index straight into it, so it must
     * match what the list is showing.
     */
    private LotteryItem[] lotteryItems;
    private AlertFilterItem[] filters;
    /**
     * Winner data from the same fetch, fed to the grid adapter in populateTabs.
     */
    private WinnerItem[] lotteryWinnerItems;
    /**
     * Shared by every action; each new action replaces it, and the worker thread that started it
     * dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Tab index taken from the "tab" intent extra; it indexes tabs, tabIds and fetchMessage, so it
     * must be 0 to 4.
     */
    public int selectedTab;
    public LotteryWinnerAdapter winnerAdapter;

    Toast toast;
    private boolean isVip;
    /**
     * Holds the last error text a worker produced; onPrepareDialog case 20 also shows it.
     */
    private String messageString = "";
    /**
     * Workers send these as msg.obj and handler matches them with equals, so their texts must stay
     * distinct from one another.
     */
    final String lotteriesFetched = "Lotteries Fetched";
    final String lotteryEntered = "Lottery Entered";
    final String likeBacksFetched = "Likebacks Fetched";
    final String abilityExercised = "Ability Exercised";
    /**
     * Only equality with this same field matters, because the handler compares against the field
     * and never shows its text.
     */
    final String extraAbilityPointsBought = "Ability Points Reset";
    final String blingSent = "Bling Sent";
    /**
     * The three arrays run in parallel by tab index: tabs gives the label and tag, tabIds the
     * value sent to getLotteries, fetchMessage the progress text. For example, tab 3 shows
     * "Expired\nLotteries", requests "expired" and shows "Fetching Expired Lotteries...". They
     * must keep the same length and order.
     */
    String[] tabs = {"Open\nLotteries", "My\nLotteries", "Future\nLotteries", "Expired\nLotteries", "My Expired\nLotteries"};
    String[] tabIds = {"open", "my", "future", "expired", "myexpired"};
    String[] fetchMessage = {"Open Lotteries", "My Lotteries", "Future Lotteries", "Expired Lotteries", "My Expired Lotteries"};
    /**
     * Set by likeUser before its thread starts, so the handler can swap its image once the like
     * succeeds.
     */
    ImageButton likeUserBtn;
    int selectedMemberPosition;
    int memberRating;
    final String userLiked = "User Liked";
    final String userRated = "User Rated";
    final String captchaValidated = "Captcha Validated";
    final String noMore = "No more";
    /**
     * Created when the activity object is built on the main thread, so handleMessage always runs
     * there even though workers send from background threads. Every sender uses obtainMessage(1,
     * text); the what value is never checked.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every sender in this class passes a String, so the cast holds.
            String message = (String) msg.obj;
            if (message.equals(lotteriesFetched)) {
                populateTabs();
            } else if (message.equals(userLiked)) {
                // When the server asks for a captcha, the captcha path replaces the points toast
                // and the button image change.
                if(Server.showCaptcha()){
                    showAppCaptcha();
                }else {
                    // Duration 0 is Toast.LENGTH_SHORT; the lotteryEntered and
                    // extraAbilityPointsBought branches pass 1, Toast.LENGTH_LONG.
                    showToast("+" + Server.getPhotoRatingPoints() + " Points awarded!", Toast.LENGTH_SHORT);
                    likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
                }
            } else if (message.equals(lotteryEntered)) {
                // Both registerLottery and giftLottery post lotteryEntered, so both show the
                // server's message_text.
                showToast(Server.getMessage().message_text, Toast.LENGTH_LONG);
            } else if (message.equals(extraAbilityPointsBought)) {
                updateAbilityPoints();
                // The text comes from Server.getMessage(), which the request is expected to have
                // filled before the worker posted.
                showToast(Server.getMessage().message_text, Toast.LENGTH_LONG);
            } else if (message.equals(userRated)) {
                // Same captcha check as for likes, and otherwise rateUserBtn gets the rated image.
                if(Server.showCaptcha()){
                    showAppCaptcha();
                }else {
                    showToast(Server.getMessage().message_text, Toast.LENGTH_SHORT);
                    rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
                }
            } else if( message.equals(captchaValidated)){
                // A captcha can be asked for again even after validation; otherwise the captcha
                // input is hidden and the result views are shown.
                if(Server.showCaptcha()){
                    showAppCaptcha();
                }else {
                    LinearLayout layoutLL = (LinearLayout) findViewById(R.id.captchaLayout);
                    layoutLL.setVisibility(View.GONE);
                    TextView alcoholTV = (TextView) findViewById(R.id.captchaAlcohol);
                    alcoholTV.setVisibility(View.VISIBLE);
                    final TextView resultTV = (TextView) findViewById(R.id.captchaResult);
                    resultTV.setVisibility(View.VISIBLE);

                    //hide game overlay
                    Handler handler = new Handler();
                    // The result views stay visible for 1500 ms before the whole game overlay is
                    // hidden.
                    handler.postDelayed(new Runnable() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void run() {
                            FrameLayout overLayFL = (FrameLayout) findViewById(R.id.gamePlayOverlay);
                            overLayFL.setVisibility(View.GONE);
                        }
                    }, 1500);
                }
            } else {
                // Reached for error text from ErrorException, the generic error string, and any
                // status without its own branch, such as abilityExercised. Empty text is ignored.
                if(message.length() > 0){

                    // indexOf(...) >= 0 takes the phrase anywhere in the text. "You liked this"
                    // matches at 4, and text that begins with "liked" changes the button as
                    // well.
                    if (message.indexOf("liked") >= 0 && likeUserBtn != null)
                        likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
                    // Same rule: "You have already done that" marks the rate button as rated,
                    // including when the phrase is at position 0.
                    if (message.indexOf("already done that") >= 0 && rateUserBtn != null)
                        rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));

                    showToast(message, Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Time of the last accepted menu-button click, used for the one-second debounce below.
     */
    private long mLastClickTime = 0;
    private String selectedType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lotteries);

        // ImageLoader is a process-wide singleton; init runs on every onCreate with the default
        // configuration.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // The stub, empty-URI and failure cases all show emptyimage. Images are cached in memory
        // and on disk, decoded as RGB_565 (2 bytes per pixel) and scaled exactly to the target
        // size.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .showStubImage(R.drawable.emptyimage)
                .showImageForEmptyUri(R.drawable.emptyimage)
                .showImageOnFail(R.drawable.emptyimage)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();


        // Defaults to tab 0, Open Lotteries, when the caller sets no extra.
        selectedTab = getIntent().getIntExtra("tab", 0);
        isVip = false;

        TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
        featureTitle.setText("fuLotto");

        final ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
        // With no parent the activity runs alone, so the button acts as back; inside a parent
        // activity it shows the reveal icon and toggles the side actions.
        if(this.getParent() == null)
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        else
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));

        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
        showMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 1000 ms of the last accepted click are dropped. A click at 5000 ms
                // is accepted, one at 5600 ms is ignored, and one at 6100 ms is accepted.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Inside a parent activity the button toggles MainActivity.viewActionsContentView
                // between actions and content; on its own it closes the activity.
                if(getParent() != null){
                    if(MainActivity.viewActionsContentView.isActionsShown())
                        MainActivity.viewActionsContentView.showContent();
                    else
                        MainActivity.viewActionsContentView.showActions();
                }else
                    finish();
            }
        });

        listView = (ListView) findViewById(android.R.id.list);
        gridView = (GridView) findViewById(R.id.winnersGrid);
        gridView.setVerticalScrollBarEnabled(false);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found through findViewById needs setup() before tabs can be added.
        mTabHost.setup();
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
        // Tabs are added only when the widget has none, so repeated setup does not duplicate them.
        if (mTabHost.getTabWidget().getTabCount() == 0)
            createTabs();
        // The tab is selected before the listener is attached, so this first selection triggers no
        // onTabChanged; getAbilities below fetches once for it instead.
        mTabHost.setCurrentTab(selectedTab);

        mTabHost.setOnTabChangedListener(this);
        // getAbilities reads mTabHost.getCurrentTab(), so it must run after setCurrentTab.
        getAbilities();

    }



    /**
     * All five tabs share the same listView as content; switching tabs only swaps the data behind
     * it through onTabChanged.
     */
    public void createTabs(){
        listView = (ListView) findViewById(android.R.id.list);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        for (int i=0;i<tabs.length;i++)
        {
            // Each label is both the tag and the indicator; its "\n" splits it into two lines,
            // which setSingleLine(false) below allows.
            TabHost.TabSpec ts = mTabHost.newTabSpec(tabs[i]).setIndicator(tabs[i]).setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String s) {
                    return listView;
                }
            });
            mTabHost.addTab(ts);
        }
        int widgetCount = mTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < widgetCount; i++) {
            View v = mTabHost.getTabWidget().getChildTabViewAt(i);
            if (v != null) {
                final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                // Shrinks each tab to 80% of its layout height, truncated; for example, 100 px
                // becomes 80 px and 75 px becomes 60.
                layoutParams.height = (int)((double)layoutParams.height*0.8);
                final View tabTextView = v.findViewById(android.R.id.title);
                if (tabTextView instanceof TextView) {
                    final TextView textView = (TextView)tabTextView;
                    textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    textView.setSingleLine(false);
                    textView.setTypeface(null, Typeface.BOLD); // set bold

                    // The title fills the tab's height so that the vertical centering set above
                    // applies across the whole tab.
                    tabTextView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    tabTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        }
    }


    /**
     * Fetches the lottery list and winners for the currently selected tab, then posts
     * lotteriesFetched so populateTabs runs on the main thread.
     */
    public void getAbilities() {
        // Cancels any visible toast so an old message does not stay over the new progress dialog.
        if (toast != null)
            toast.cancel();
        progressDialog = ProgressDialog.show(this, "", "Fetching " + fetchMessage[mTabHost.getCurrentTab()] + "...");

        final Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    // The request fills Server-side state; the results are read afterwards through
                    // Server.getLotteries and Server.getLotteryWinners.
                    Server.Requests.getLotteries(tabIds[mTabHost.getCurrentTab()]);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message success = handler.obtainMessage(1, messageString);
                    handler.sendMessage(success);
                    try {
                        // Dismissing can throw IllegalArgumentException when the dialog's window
                        // is no longer attached; it is caught so the worker does not crash.
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);

                    Log.d("BlingException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message success = handler.obtainMessage(1, messageString);
                    handler.sendMessage(success);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }
                    return;
                }
                // The arrays are stored before the message is posted, so populateTabs sees the new
                // data when the handler runs.
                lotteryItems = Server.getLotteries();
                lotteryWinnerItems = Server.getLotteryWinners();
                Message success = handler.obtainMessage(1, lotteriesFetched);
                handler.sendMessage(success);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        };
        th.start();
    }

    /**
     * Enters the draw with the two ids taken from a LotteryItem, its lottery_id and id, and posts
     * lotteryEntered on success so the server's message is shown as a long toast.
     */
    public void registerLottery(final String lottery_id, final String lottploterry_id) {
        if (toast != null)
            toast.cancel();
        progressDialog = ProgressDialog.show(this, "", "Entering the draw...");

        final Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    Server.Requests.registerLottery(lottery_id, lottploterry_id);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message success = handler.obtainMessage(1, messageString);
                    handler.sendMessage(success);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);

                    Log.d("BlingException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message success = handler.obtainMessage(1, messageString);
                    handler.sendMessage(success);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }
                    return;
                }
                Message success = handler.obtainMessage(1, lotteryEntered);
                handler.sendMessage(success);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        };
        th.start();
    }

    /**
     * Same flow as registerLottery with the recipient's user_id added; success also posts
     * lotteryEntered.
     */
    public void giftLottery(final String lottery_id, final String lottploterry_id, final String user_id) {
        if (toast != null)
            toast.cancel();
        progressDialog = ProgressDialog.show(this, "", "Gifting Lottery...");

        final Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    Server.Requests.giftLottery(lottery_id, lottploterry_id, user_id);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message success = handler.obtainMessage(1, messageString);
                    handler.sendMessage(success);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);

                    Log.d("BlingException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message success = handler.obtainMessage(1, messageString);
                    handler.sendMessage(success);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }
                    return;
                }
                Message success = handler.obtainMessage(1, lotteryEntered);
                handler.sendMessage(success);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        };
        th.start();
    }

    /**
     * Empty text shows nothing. Any exception from show() is swallowed, so a failed show leaves no
     * dialog and no crash.
     */
    public void showDialog(String text) {
        if (text.length() == 0)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(text);
        builder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        }catch (Exception e){}
    }

    /**
     * Empty text shows nothing. The toast is kept in the field so the next action can cancel it
     * before showing its own progress dialog.
     */
    public void showToast(String message, int duration) {
        if (message.length() == 0)
            return;
        // The custom toast_custom layout replaces the standard toast view; its texttoast view
        // carries the message.
        View layout = getLayoutInflater().inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.toast_custom));

        TextView text = (TextView) layout.findViewById(R.id.texttoast);

        text.setText(message);

        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Creates an adapter when the view has none and otherwise refills the existing one.
     * onTabChanged detaches only the list adapter, so the list gets a new LotteriesAdapter after
     * each tab switch while the winner grid keeps refilling its first adapter.
     */
    public void populateTabs() {
        if (listView.getAdapter() == null) {
            adapter = new LotteriesAdapter(this, lotteryItems);
            listView.setAdapter(adapter);
        } else {
            ((LotteriesAdapter) listView.getAdapter()).refill(lotteryItems);
        }
        if (gridView.getAdapter() == null) {
            winnerAdapter = new LotteryWinnerAdapter(this, lotteryWinnerItems);
            gridView.setAdapter(winnerAdapter);
        } else {
            ((LotteryWinnerAdapter) gridView.getAdapter()).refill(lotteryWinnerItems);
        }
        // A null array shows no toast; only a fetched empty array shows "No Lotteries found!".
        if (lotteryItems != null && lotteryItems.length == 0) {
            showToast("No Lotteries found!", Toast.LENGTH_SHORT);
        }
    }


    @Override
    public void onTabChanged(String tabId) {
        // Clears the old data so the list is blank while the fetch for the new tab runs.
        // getAbilities reads the tab index from mTabHost rather than from tabId.
        lotteryItems = null;
        listView.setAdapter(null);
        getAbilities();
    }

    /**
     * Asks for confirmation with the lottery's name as title and its cost as message. The Enter
     * button reads lotteryItems when clicked, not when the dialog is built.
     */
    public void enterLotteryConf(final int selectedPosition){

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        builder.setTitle("Enter the draw for " + lotteryItems[selectedPosition].name + " ?").setCancelable(true);
        builder.setMessage(lotteryItems[selectedPosition].cost).setCancelable(true);
        builder.setPositiveButton("Enter", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                registerLottery(lotteryItems[selectedPosition].lottery_id, lotteryItems[selectedPosition].id);
            }
        });
        // The empty handler just lets the button close the dialog.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        }catch (Exception e){}
    }

    /**
     * Remembers which lottery is being gifted while RecipientsActivity is open; isGift tells
     * onResume that a gift is pending.
     */
    private int selectedLotteryPosition;
    private boolean isGift = false;

    /**
     * Clears any earlier recipient so onResume continues only once a new one has been picked.
     */
    public void showRecipeints(int selectedPosition){
        selectedLotteryPosition = selectedPosition;
        isGift = true;
        Server.setSelectedRecipient(null);
        startActivity(new Intent(this, RecipientsActivity.class));
    }

    /**
     * Called from onResume after a recipient was chosen. Title and Gift action both read
     * Server.getSelectedRecipient(), for its dname and its user_id.
     */
    public void giftLotteryConf(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        builder.setTitle("Gift " + lotteryItems[selectedLotteryPosition].name + " to "
                + Server.getSelectedRecipient().dname+"?").setCancelable(true);
        builder.setMessage(lotteryItems[selectedLotteryPosition].cost).setCancelable(true);
        builder.setPositiveButton("Gift", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                giftLottery(lotteryItems[selectedLotteryPosition].lottery_id, lotteryItems[selectedLotteryPosition].id,
                        Server.getSelectedRecipient().user_id);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        }catch (Exception e){}
    }

    /**
     * Sends an ability request with the current user's id and the chosen lottery item's id. The
     * handler has no branch for abilityExercised, so on success the fallback shows that literal
     * text as a toast.
     */
    public void sendAbility(final String type, final int selectedPosition) {
        // While the activity is finishing no progress dialog is shown, but the request still
        // starts; the null and isShowing checks below cover that case.
        if (!isFinishing()) {
            if (toast != null)
                toast.cancel();
            progressDialog = ProgressDialog.show(this, "", "Exercising Ability...");
            // The user can cancel the dialog with back, and the worker thread keeps running.
            progressDialog.setCancelable(true);
        }
        final Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    Server.Requests.abilities(Server.getUser().id, "",
                            lotteryItems[selectedPosition].id, "");
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message success = handler.obtainMessage(1, messageString);
                    handler.sendMessage(success);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);

                    Log.d("MembersException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message success = handler.obtainMessage(1, messageString);
                    handler.sendMessage(success);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                }
                Message success = handler.obtainMessage(1, abilityExercised);
                handler.sendMessage(success);
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        };
        th.start();
    }


    /**
     * Asks whether to reset ability points to the user's abilitieslimit, showing the parsed reset
     * cost. A cost of "50" gives "Cost: 50 Coins"; a value that fails to parse leaves costInt at
     * 0.
     */
    public void buyAbilityPointsCheck(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        int costInt = 0;

        try{
            int creditInt = Integer.parseInt(Server.getUser().credits);
            costInt = Integer.parseInt(Server.getUser().abilitiesresetcost);
        }catch(Exception e){}

        builder.setTitle("Reset Ability Points to " + Server.getUser().abilitieslimit + " AP?");
        builder.setMessage("Cost: " + costInt + " Coins").setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                buyExtraAbilityPoints();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        }catch (Exception e){}
    }
    /**
     * Resets ability points on the server after confirmation; success posts
     * extraAbilityPointsBought, whose branch shows the server's message_text as a long toast.
     */
    public void buyExtraAbilityPoints() {
        if (!isFinishing()) {
            if (toast != null)
                toast.cancel();
            progressDialog = ProgressDialog.show(this, "", "Resetting Ability Points...");
            progressDialog.setCancelable(true);
        }
        final Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    Server.Requests.buyExtraAbilityPoints();
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message success = handler.obtainMessage(1, messageString);
                    handler.sendMessage(success);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);

                    Log.d("MembersException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message success = handler.obtainMessage(1, messageString);
                    handler.sendMessage(success);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                }

                Message success = handler.obtainMessage(1, extraAbilityPointsBought);
                handler.sendMessage(success);
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        };
        th.start();

    }

    public void updateAbilityPoints(){

    }

    /**
     * Likes the entry at imagePosition through its lottery_id. The button is stored first so the
     * handler can mark it as liked, or show the captcha, when the result arrives.
     */
    public void likeUser(final int imagePosition, final ImageButton ib) {
        if (!isFinishing()) {
            if (toast != null)
                toast.cancel();
            progressDialog = ProgressDialog.show(this, "", "Liking...");
            progressDialog.setCancelable(true);
        }

        likeUserBtn = ib;
        final Thread th = new Thread() {
            @Override
            public void run() {
                Log.i("Button Tag", "Before Rating " + imagePosition);
                try {
                    Server.Requests.likeUser(lotteryItems[imagePosition].lottery_id);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message success = handler.obtainMessage(1, messageString);
                    handler.sendMessage(success);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }

                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);

                    Log.d("MembersException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message success = handler.obtainMessage(1, messageString);
                    handler.sendMessage(success);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                }
                // Recorded only when the request succeeded.
                selectedMemberPosition = imagePosition;
                Message success = handler.obtainMessage(1, userLiked);
                handler.sendMessage(success);
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        };
        th.start();



    }

    ImageButton rateUserBtn;

    /**
     * Rates the entry at imagePosition with 10, or with 11 when the user's elevens() total is
     * above zero. Any exception during that check keeps 10, which is also shown in the progress
     * text.
     */
    public void rateUser(final int imagePosition, final ImageButton ib) {
        if (toast != null)
            toast.cancel();
        final int rating;
        int r = 10;
        try{
            if(Server.getUser().elevens().total > 0)
                r = 11;
        }catch(Exception e){}
        rating = r;

        // Stored so the handler can swap this button's image after the rating succeeds or the
        // server reports it was already done.
        rateUserBtn = ib;
        progressDialog = ProgressDialog.show(this, "", "Rating " + rating + "...");
        final Thread th = new Thread() {
            @Override
            public void run() {

                // The item is read on the worker thread, so it comes from whatever lotteryItems
                // holds when the thread runs.
                LotteryItem rateItem = lotteryItems[imagePosition];
                Log.i("Button Tag", "Before Rating " + imagePosition
                        + " " + rating + " " + rateItem.lottery_id);
                try {
                    // The rating goes to the server as text, "10" or "11".
                    Server.Requests.rateUser(rateItem.lottery_id, rating + "");
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message success = handler.obtainMessage(1, messageString);
                    handler.sendMessage(success);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);

                    Log.d("MembersException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message success = handler.obtainMessage(1, messageString);
                    handler.sendMessage(success);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }

                    return;
                }
                // Rating and position are recorded only after the request succeeded.
                memberRating = rating;
                selectedMemberPosition = imagePosition;
                Message success = handler.obtainMessage(1, userRated);
                handler.sendMessage(success);
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        };
        th.start();

    }

    public void showEasterEgg(){}

    public void showAppCaptcha(){}

    public void validateCaptcha(){}
    public void validateCaptcha(String stamp){}

    /**
     * Fills the message of a dialog shown through the id-based showDialog API. Id 10 builds the
     * question from selectedItemName and the recipientName view's text; id 20 shows messageString;
     * any other id clears mDialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 10:
                ((AlertDialog) dialog).setMessage("Would you like to buy " + selectedItemName + " bling for " + ((TextView)findViewById(R.id.recipientName)).getText() + " ?");
                break;
            case 20:
                ((AlertDialog) dialog).setMessage(messageString);
                break;
            default:
                mDialog = null;
                break;
        }
    }

    /**
     * Inflates tabs_bg and sets its tabsText view to the given text at 16sp.
     */
    private static View createTabTextView(final Context context, String tabText) {
        final View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        final TextView textView = (TextView) view.findViewById(R.id.tabsText);
        textView.setTextSize(16.0f);
        textView.setText(tabText);
        return view;
    }


    /**
     * Fills a DisplayMetrics with the default display's measurements.
     */
    public void adjustHeights() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the dialog is shown, so later resumes do not show it again.
        // Returning without a recipient leaves isGift set, and the next resume with a recipient
        // still shows it.
        if(isGift && Server.getSelectedRecipient() != null){
            isGift = false;
            giftLotteryConf();
        }
    }
    @Override
    public void onDestroy() {
        // Detaches the list adapter before the activity is torn down.
        if(listView != null)
            listView.setAdapter(null);
        super.onDestroy();
    }

    private Dialog mDialog;

    @Override
    public void onBackPressed() {
        Log.i("MyAlertsActivity", "MyAlertsActivity onBackPressed");
        // Inside a parent activity, back closes this screen only when the side actions are already
        // shown; otherwise it reveals them first. On its own it just finishes.
        if(getParent() != null){
            if(MainActivity.viewActionsContentView.isActionsShown())
                finish();
            else
                MainActivity.viewActionsContentView.showActions();
        }else
            finish();
    }

    @Override
    protected void onStart() {
        Log.i("MyAlertsActivity", "MyAlertsActivity onStart");
        super.onStart();

    }

    @Override
    protected void onStop() {
        Log.i("MyAlertsActivity", "MyAlertsActivity onStop");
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
        // Any menu item returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP removes the activities
        // above an existing MainActivity in the task.
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(i);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true keeps the menu shown every time it is opened.
        return true;
    }

    /**
     * selectedItemName is read by onPrepareDialog when it builds the message for dialog id 10.
     */
    String selectedItemId;
    String selectedItemName;
    public View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
}
