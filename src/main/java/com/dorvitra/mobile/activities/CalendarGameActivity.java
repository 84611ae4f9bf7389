/*
 * Shows a month grid of daily gifts and lets the user open a gift, or spend an unlock on a gift
 * still marked purchase. Each network call runs on its own worker thread through Server.Requests,
 * then posts a String to handler; the main-thread callback matches it against the status constants
 * and either refreshes the grid, patches one item and shows the reward overlay, or shows the text
 * as a toast. Results are passed through static Server fields such as calendarGiftImg,
 * calendarUnlocks and calendarPitch, which handler and populateTabs read after the request has
 * returned. When getParent() is non-null the screen acts as a page inside MainActivity and toggles
 * its action panel; otherwise it is a standalone screen whose menu button goes back.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.CalendarItem;
import com.dorvitra.mobile.siteObjects.GiftCounts;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.Calendar;

public class CalendarGameActivity extends Activity {
    /**
     * Filled from Server.getCalendarItems() on the fetch thread; grid positions, selectedBling and
     * handler all index into this same array.
     */
    private CalendarItem[] calendarItems;
    private GiftCounts[] giftCounts;
    private SectionedRecyclerViewAdapter sectionAdapter;

    String selectedItemId, selectedItemName, selectedItemColor;
    Toast toast;
    private ProgressDialog progressDialog;
    private String messageString = "";
    private String userId = "";
    private String userName = "";
    private String userColor = "";
    private Dialog mDialog;

    /**
     * Created during field initialisation, so it binds to the looper of the thread building the
     * activity, and handleMessage runs there. Workers always post what=1, and dispatch goes by the
     * String in obj. Any message clears isFetching, including replies to openGift and unlockGift.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            isFetching = false;
            String message = (String) msg.obj;

            // The workers send these same constant fields. A server error text equal to one of
            // them would be handled as that status.
            if (message.equals(fetched)) {
                populateTabs();
            }
            else if (message.equals(noMore)) {
                showToast("No more Drinks & Gifts");
            }
            else if (message.equals(openGift) || message.equals(unlockGift)) {
                // If the server did not report the gift as open, nothing changes and no toast
                // appears, even though the request succeeded.
                if (Server.calendarGiftOpen) {
                    // update the bling list
                    try {
                        // selectedBling is the grid position saved in onItemClick before the
                        // request started. Any exception while patching, such as a null array or a
                        // bad index, is swallowed, and the grid is still redrawn below.
                        calendarItems[selectedBling].display_img = Server.calendarGiftImg;
                        calendarItems[selectedBling].display_title = Server.calendarGiftName;
                        calendarItems[selectedBling].bling_img = Server.calendarBlingImg;
                        // Opening clears redeem and unlocking clears purchase. With purchase
                        // false, the next tap on this cell goes to openGift instead of
                        // unlockConfirm.
                        if (message.equals(openGift)) {
                            calendarItems[selectedBling].redeem = false;
                        }
                        else if (message.equals(unlockGift)) {
                            calendarItems[selectedBling].purchase = false;
                        }

                        // The reward overlay appears only when a non-empty bling image came back.
                        // An unlock that grants no bling only redraws the grid.
                        if (Server.calendarBlingImg != null && Server.calendarBlingImg.length() > 0) { // got bling
                            showBlingReward();
                        }
                    } catch (Exception e) {
                    }
                    populateTabs();
                }
            }
            else {
                // Server error HTML and the generic something_wrong text arrive here. Empty text
                // is dropped so no blank toast appears.
                if (message.length() > 0) {
                    showToast(message);
                }
            }


            return true;
        }
    });


    /**
     * Status texts that the worker threads send as Message.obj and that handler compares with
     * equals.
     */
    final String openGift = "Gift Opened";
    final String unlockGift = "Gift Unlocked";
    final String fetched = "Fetched";
    final String noMore = "No more";
    final String removed = "Removed";
    final String activated = "Activated";
    final String polished = "Polished";
    final String addfavorite = "Add to Favorite";
    final String removefavorite = "Remove from Favorite";
    final String delete = "Delete Gift";
    final String blindBoxUnlocked = "Blind Box Unlocked";
    final String blindBoxesFetched = "Blind Boxes Fetched";
    final String megaPolisher = "Mega Polisher";

    int pgNum = 0;
    /**
     * isFetching stops getCalendar from starting a second fetch while one is in flight. isEnd
     * makes getCalendar show a toast instead of fetching.
     */
    boolean isFetching = false;
    boolean isEnd = false;
    /**
     * Parallel arrays: the label at index i belongs to the id at the same index, in the order
     * listed on selectTab.
     */
    String[] tabs = new String[] {"Normal", "Limited", "PowerUp", "Favorite", "Blind Box"};
    String[] tabIds = new String[] {"normal", "limited", "active", "favorite", "blindbox"};
    /**
     * Set together with selectedBling on every grid tap, before any dialog or request starts.
     */
    public CalendarItem selectedDate;
    public int selectedBling;
    public GridView calendarGrid;
    public CalendarGameAdapter calendarAdapter;

    private int selectTab = 0; //0 Normal, 1 Limited, 2 Active, 3 Favourite, 4 Blind Box

    /**
     * One timestamp is shared by all three buttons, so a click on any of them blocks the other two
     * for a second as well.
     */
    private long mLastClickTime = 0;

    /**
     * Wires the grid and three buttons, labels the unlock button from whatever
     * Server.calendarUnlocks already holds, and then starts the first fetch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_game);

        calendarGrid = (GridView) findViewById(R.id.calendarGrid);
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectedDate = calendarItems[position];
                selectedBling = position;

                // A gift still marked purchase needs an unlock first, so it goes through the
                // confirmation. Any other gift is opened directly, with day_num sent as the date.
                if (calendarItems[position].purchase) {
                    unlockConfirm(calendarItems[position].day_num, calendarItems[position].display_title);
                }
                else {
                    openGift(calendarItems[position].day_num);
                }

            }
        });

        ImageButton showMenu = (ImageButton)findViewById(R.id.showMenu);
        // With no parent the button shows a back arrow and finishes the activity. Inside a parent
        // it shows the reveal icon and toggles the action panel.
        if (getParent() == null) {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        }
        else {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }
        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
        showMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Flips MainActivity's shared panel: if the actions are showing it returns to
                // content, and otherwise it shows the actions.
                if (getParent() != null) {
                    if (MainActivity.viewActionsContentView.isActionsShown()) {
                        MainActivity.viewActionsContentView.showContent();
                    } else {
                        MainActivity.viewActionsContentView.showActions();
                    }
                }
                else {
                    finish();
                }
            }
        });

        Button closeGame = (Button)findViewById(R.id.closeGame);
        closeGame.setFocusable(false);
        closeGame.setFocusableInTouchMode(false);
        closeGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Hides the same overlay that showBlingReward makes visible, which is also what
                // closeBlingReward does.
                FrameLayout gamePlayOverlay = (FrameLayout) findViewById(R.id.gamePlayOverlay);
                gamePlayOverlay.setVisibility(View.GONE);
            }
        });

        Button showUnlocks = (Button)findViewById(R.id.showUnlocks);
        showUnlocks.setOnTouchListener(new ButtonOnTouch(showUnlocks));
        showUnlocks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Opens the unlock purchase screen for the logged-in user. onResume relabels this
                // button when the user comes back.
                Intent intent = new Intent(CalendarGameActivity.this, CalendarUnlockPurchaseActivity.class);
                intent.putExtra("userId", Server.getUser().id);
                startActivity(intent);
            }
        });

        updateUnlocksBtn();

        getCalendar();
    }

    /**
     * The checks run in a set order. A fetch in flight returns silently and leaves any toast
     * alone; isEnd cancels the current toast before showing its own message.
     */
    public void getCalendar() {
        if (isFetching) {
            return;
        }

        if (toast != null) {
            toast.cancel();
        }

        if (isEnd) {
            showToast("No more Gifts");
            return;
        }
        progressDialog = ProgressDialog.show(this, "", "Fetching...");

        // Cancelling the dialog does not stop the thread. isFetching stays true until handler
        // receives the result message.
        progressDialog.setCancelable(true);
        // The guard is set before the worker starts and cleared in the handler when the result
        // message arrives.
        isFetching = true;
        // Runs the blocking request off the main thread. Each exit path posts exactly one message
        // and then dismisses the dialog.
        new Thread() {
            @Override
            public void run() {

                Message message;

                try {
                    Server.Requests.getCalendar();
                } catch (Server.Requests.ErrorException e) {
                    // Both error paths return before calendarItems is reassigned, so the previous
                    // list and grid stay as they were.
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException i) {
                    }
                    return;
                } catch (Exception f) {
                    FirebaseCrash.report (f);
                    Log.d("BlingException", f.toString());
                    messageString = f.toString();
                    // This overwrites the exception text, so the user sees only the generic
                    // string. The exception itself goes to the log and to FirebaseCrash.
                    messageString = getString(R.string.something_wrong);
                    message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException i) {
                    }

                    return;
                }

                // The array is assigned before the fetched message is sent, so populateTabs in
                // handler sees the new items.
                calendarItems = Server.getCalendarItems();
                message = handler.obtainMessage(1, fetched);
                handler.sendMessage(message);

                // dismiss can throw IllegalArgumentException if the dialog's window is already
                // gone. That is swallowed so the worker ends quietly.
                try {
                    progressDialog.dismiss();
                }
                catch (IllegalArgumentException i) {

                }
            }
        }.start();
    }

    /**
     * An empty text shows nothing. The text becomes the dialog body under an empty title, and OK
     * only cancels the dialog.
     */
    public void showDialog(final String title) {
	    if (title.length() == 0) {
	        return;
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        adb.setTitle("");
        adb.setMessage(title);
        adb.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = adb.create();
        try {
            alert.show();
        } catch(Exception e) {
        }
    }

    /**
     * Only the exact value "0" leads to the buy prompt. Null or "" falls through to the unlock
     * confirmation, although updateUnlocksBtn labels all three as Get Unlocks.
     */
    public void unlockConfirm(final String date, String giftName) {
        if (Server.calendarUnlocks != null && Server.calendarUnlocks.equals("0")) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            adb.setTitle("Get Unlocks to open past day gifts!");
            adb.setMessage("");

            // There is no cancel button here; leaving without buying relies on the dialog's
            // default cancel behaviour.
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(CalendarGameActivity.this, CalendarUnlockPurchaseActivity.class);
                    intent.putExtra("userId", Server.getUser().id);
                    startActivity(intent);
                }
            });


            AlertDialog alert = adb.create();
            try {
                alert.show();
            } catch(Exception e) {
            }
        }
        else {
            AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            adb.setTitle("Unlock prize for " + giftName + "?");
            adb.setMessage("");

            adb.setPositiveButton("Unlock", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // date is the tapped item's day_num. The server decides whether an unlock is
                    // available and answers through handler.
                    unlockGift(date);
                }
            });

            adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = adb.create();
            try {
                alert.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * An empty message returns early. The custom layout is inflated each time, and the new Toast
     * is kept in toast so that later requests can cancel it before showing a progress dialog.
     */
    public void showToast(String message) {
        if (message.length() == 0) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.toast_custom));

        // set a message
        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(message);
        // Toast...
        toast = new Toast(getBaseContext());
        toast.setGravity(17, 0, 0);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void closeBlingReward() {
        FrameLayout gamePlayOverlay = (FrameLayout) findViewById(R.id.gamePlayOverlay);
        gamePlayOverlay.setVisibility(View.GONE);
    }

    /**
     * A relative image path is prefixed with the base domain. For example, /img/a.png becomes
     * Server.getBaseDomain() + /img/a.png, while an http or https URL passes unchanged and null
     * becomes an empty string.
     */
    public void showBlingReward() {
        FrameLayout gamePlayOverlay = (FrameLayout) findViewById(R.id.gamePlayOverlay);
        gamePlayOverlay.setVisibility(View.VISIBLE);

        TextView gameText = (TextView) findViewById(R.id.gameText);
        gameText.setText(Server.calendarBlingName);

        String scaleImage = Server.calendarBlingImg;
        if (scaleImage == null) {
            scaleImage = "";
        } else if (!scaleImage.startsWith("http")) {
            scaleImage = Server.getBaseDomain() + scaleImage;
        }

        ImageView gameImg = (ImageView) findViewById(R.id.gameImg);
        Glide.with(this).load(scaleImage).into(gameImg);
    }

    /**
     * Runs on the main thread after a fetch, open or unlock. It relabels the unlock button, sets
     * the header text and image, fills the grid, and then scrolls to today's cell.
     */
    public void populateTabs() {
        String featureURL;

        updateUnlocksBtn();

        TextView calendarTitle = (TextView) findViewById(R.id.calendarPitch);
        calendarTitle.setText(Server.calendarPitch);
        TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
        featureTitle.setText(Server.calendarTitle);
        featureURL = Server.calendarImg;
        // The same URL rule as in showBlingReward: null becomes empty, and paths without http get
        // the base domain prefixed.
        if (featureURL == null) {
            featureURL = "";
        }
        else if (!featureURL.startsWith("http")) {
            featureURL = Server.getBaseDomain() + featureURL;
        }
        try {
            ImageView calendarImg = (ImageView) findViewById(R.id.calendarImg);
            Glide.with(this).load(featureURL).into(calendarImg);
        }
        catch (Exception e) {
        }

        calendarGrid.setVisibility(View.VISIBLE);
        // The first call creates the adapter, and later calls refill it with the current array, so
        // the grid keeps its adapter across refreshes.
        if (calendarGrid.getAdapter() == null) {
            calendarAdapter = new CalendarGameAdapter(this, calendarItems);
            calendarGrid.setAdapter(calendarAdapter);
        } else {
            ((CalendarGameAdapter) calendarGrid.getAdapter()).refill(calendarItems);
        }
        // Today's day of month is compared as a plain string. On the 7th it looks for "7", so a
        // day_num of "07" would not match and nothing is selected.
        Calendar cal = Calendar.getInstance();

        for (int i = 0; i < calendarItems.length; i++) {
            if (calendarItems[i].day_num.equals("" + cal.get(Calendar.DAY_OF_MONTH))) {
                calendarGrid.setSelection(i);
                break;
            }
        }
    }

    /**
     * Called from onCreate, populateTabs and onResume, so the label follows Server.calendarUnlocks
     * whenever those run.
     */
    public void updateUnlocksBtn() {
        Button showUnlocks = (Button)findViewById(R.id.showUnlocks);
        try {
            // Null, "" and "0" all show Get Unlocks; a value such as "3" shows Unlocks: 3. If
            // anything here throws, the fallback label is plain, without the yellow colour.
            if (Server.calendarUnlocks == null || Server.calendarUnlocks.equals("") || Server.calendarUnlocks.equals("0")) {
                showUnlocks.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Unlocks</font>"));
            }
            else {
                showUnlocks.setText(Html.fromHtml("<font color='#FFFF00'>Unlocks:<br>" + Server.calendarUnlocks + "</font>"));
            }
        }
        catch (Exception e) {
            showUnlocks.setText(Html.fromHtml("Get<br>Unlocks"));
        }
    }

    /**
     * Compares the userId field with the logged-in user's id from Server.getUser().
     */
    public boolean isOwnBling() {
	    if (userId.equals(Server.getUser().id)) {
	        return true;
        }
	    return false;
    }


    /**
     * The progress dialog is shown only while the activity is not finishing, but the request is
     * sent either way. That is why each dismiss checks progressDialog for null and isShowing.
     */
    public void openGift(final String date) {
        if (!isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }
            progressDialog = ProgressDialog.show(this, "", "Opening Gift...");

            progressDialog.setCancelable(true);
        }

        new Thread() {
            @Override
            public void run() {

                Message message;

                try {
                    // On success the worker reads nothing itself. handler reads the calendarGift
                    // and calendarBling fields that Server filled in.
                    Server.Requests.openCalendarGift(date);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException i) {
                        }
                    }
                    return;
                } catch (Exception f) {
                    FirebaseCrash.report (f);
                    Log.d("MembersException", f.toString());
                    messageString = f.toString();
                    messageString = getString(R.string.something_wrong);
                    message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException i) {
                        }
                    }
                    return;
                }

                // openGift tells handler to clear redeem on the selected item, rather than
                // purchase.
                message = handler.obtainMessage(1, openGift);
                handler.sendMessage(message);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException i) {
                    }
                }
            }
        }.start();
    }

    /**
     * Mirrors openGift, but it calls the unlock request and posts unlockGift, which makes handler
     * clear purchase on the selected item.
     */
    public void unlockGift(final String date) {
        if (!isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }
            progressDialog = ProgressDialog.show(this, "", "Unlocking Gift...");

            progressDialog.setCancelable(true);
        }

        new Thread() {
            @Override
            public void run() {

                Message message;

                try {
                    Server.Requests.unlockCalendarGift(date);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException i) {
                        }
                    }
                    return;
                } catch (Exception f) {
                    FirebaseCrash.report (f);
                    Log.d("MembersException", f.toString());
                    messageString = f.toString();
                    messageString = getString(R.string.something_wrong);
                    message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException i) {
                        }
                    }
                    return;
                }

                message = handler.obtainMessage(1, unlockGift);
                handler.sendMessage(message);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException i) {
                    }
                }
            }
        }.start();
    }

    /**
     * A click listener with an empty body, so any view given it does nothing when clicked.
     */
    public View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }


    };


    @Override
    protected void onStart() {
        Log.i("MyBlingActivity", "MyBlingActivity onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i("MyBlingActivity", "MyBlingActivity onStop");
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.i("FriendsActivity", "FriendsActivity onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i("FriendsActivity", "FriendsActivity onResume");
        super.onResume();

        // Relabels the button on every return to the screen, so an unlock count changed in
        // CalendarUnlockPurchaseActivity appears without a new fetch.
        updateUnlocksBtn();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    public void onWindowsFocusChanged(boolean hasFocus) {
        Log.i("FriendsActivity", "FriendsActivity onBackPressed " + hasFocus);
    }

    /**
     * Inside a parent, the first back press shows the action panel and a second one, with the
     * panel showing, finishes the activity. Standalone, back finishes at once.
     */
    @Override
    public void onBackPressed() {
        Log.i("FriendsActivity", "FriendsActivity onBackPressed");

        if (getParent() != null) {
            if (MainActivity.viewActionsContentView.isActionsShown()) {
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }


    /**
     * Every menu item does the same thing: it starts MainActivity with CLEAR_TOP, which removes
     * the activities above an existing MainActivity in the task.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true lets the menu inflated in onCreateOptionsMenu be shown each time it
        // opens.
        return true;
    }

}
