/*
 * Runs a four-tab secret admirer screen. The first tab lets the user browse people one photo at a
 * time and mark them as admired. The second is a guessing board for finding who admires the user,
 * and the last two are paged grids of the people the user admires and of mutual matches. Every
 * network call runs on its own background thread, leaves its results in the shared Server state,
 * and then posts one of a fixed set of status strings to a main-thread Handler, which picks the UI
 * update, dialog or toast. The tabs share one GridView and one page counter, so a tab change
 * clears the cached arrays and adapters before reloading, and an isFetching flag keeps
 * scroll-triggered paging from starting overlapping loads.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.SecretAdmirerCounts;
import com.dorvitra.mobile.siteObjects.SecretAdmirerItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Listens to its own TabHost, so every tab change drops the old tab's data and loads the newly
 * selected tab from its first page.
 */
public class SecretAdmirerActivity extends Activity implements TabHost.OnTabChangeListener {

    public ListView list;
    private TabHost mTabHost;
    public GridView friendsGrid;
    public SecretAdmirerAdapter secretAdmirerAdapter;
    String selectedItemId;
    String selectedItemName;
    String selectedItemColor;
    Toast toast;

    private Dialog mDialog = null;
    private String messageString = "";
    private String userId = "";
    private String userName = "";
    private String userColor = "";
    /**
     * Grid data for tabs 2 and 3. The admirers list and the matches list are both loaded into this
     * one array, so it must be cleared whenever either of those tabs is selected, or rows from the
     * two lists would mix.
     */
    private SecretAdmirerItem[] secretAdmirerItems;
    /**
     * Pages of candidates shown in the photo pager on tab 0. Later pages are appended, so a page
     * index from the pager is also an index into this array.
     */
    private SecretAdmirerItem[] secretAdmirerPeople;
    /**
     * Board of candidates for the guessing game on tab 1, replaced as a whole on every load. Each
     * item's guessStatus decides whether a tap on its tile still counts as a guess.
     */
    private SecretAdmirerItem[] secretAdmirerGuess;
    /**
     * Person picked on tab 2 or 3, read later by the option menu and by the removal confirmation.
     */
    private SecretAdmirerItem selectedUser;
    public SecretAdmirerGuessAdapter secretAdmirerGuessAdapter;
    public SecretAdmirerPhotoViewerAdapter secretAdmirerPhotoViewerAdapter;
    /**
     * Tab to open at start, taken from the intent; the index follows the order of the tabs array,
     * so 1 is the guessing board.
     */
    private int selectTab = 0;
    /**
     * Latest counters from the server, used for the tab labels, the guess tab footer, and the rule
     * that restarts the guess board only while admirers remain. It stays null until the first
     * successful request stores it.
     */
    private SecretAdmirerCounts dataCounts;
    /**
     * Counts tab changes. Tab loads tag their results with the value current when they started,
     * so results of a load from before the latest tab change are dropped.
     */
    private int tabLoadId = 1;

    /**
     * Status keys posted as the obj of handler messages. The handler compares each payload against
     * these with equals, and any other non-empty string, such as server error text, is shown as a
     * toast.
     */
    final String fetched = "Fetched";
    final String noMore = "No more";
    final String removed = "Removed";
    final String userMatched = "User Matched";
    final String finePaid = "Fine Paid";
    final String payFine = "Pay Fine";
    final String guessesFetched = "Guesses Fetched";
    final String userGuessed = "User Guessed";
    final String userRemoved = "User Removed";
    final String noMoreGuesses = "No more Guesses";
    final String guessesBought = "Guesses Bought";
    /**
     * Single progress dialog slot reused by every request. Each new request replaces the
     * reference, and both the worker thread and the handler try to dismiss it, so whichever runs
     * second finds it already closed.
     */
    private ProgressDialog progressDialog;

    /**
     * Filter codes sent with the people request, always taken from ageValues and genderValues
     * rather than from the labels.
     */
    String ageFilter = "";
    String genderFilter = "";
    public FriendsAdapter familyAdapter;
    public ViewPager photoViewer;
    public LinearLayout bottomBar;
    public LinearLayout photoViewerLayout;
    /**
     * Position of the person acted on: the grid position on tabs 2 and 3, or the pager position
     * when matching on tab 0. showNext uses the pager position to move to the following photo.
     */
    int selectedUserPosition;
    /**
     * Next page to request. One counter serves every paged tab, so it is reset to 0 whenever a tab
     * or filter changes and is only incremented after a page has loaded.
     */
    int pgNum = 0;
    /**
     * Position that afterDelete removes from secretAdmirerItems once the server confirms the
     * removal.
     */
    int deletedAdmirerIndex = 0;
    /**
     * Board position of the last guess, used by afterGuess to mark the tile and by the Check
     * Profile button after a correct guess.
     */
    int guessedUserIndex = 0;
    /**
     * True from the moment a load starts until the handler processes a message or the tab changes. A
     * result from a call that is not a fetch, such as matching, also clears it.
     */
    boolean isFetching = false;
    /**
     * Set after a correct guess. While it is set, taps on the board offer a new round instead of
     * sending guesses.
     */
    boolean gameOver = false;
    /**
     * Tab titles double as tab tags, so getCurrentTabTag returns these strings, and they appear in
     * the no-more toast.
     */
    private String[] tabs = { "Find People", "Guess my Admirer", "People I Admire", "My Matches" };
    String[] tabIds = { "people", "guess", "admirers", "matches" };
    /**
     * Display labels and request codes are parallel arrays. For example, choosing position 2 in
     * the age dialog shows "26 to 32" on the button and sends "C" with the request.
     */
    String[] ageOptions = {"Any", "18 to 25", "26 to 32", "33 to 40", "Over 40"};
    String[] ageValues = {"A", "B", "C", "D", "E"};
    String[] genderOptions = {"Male", "Female"};
    String[] genderValues = {"M", "F"};
    /**
     * Time of the last accepted button tap. It is shared by every button, so a tap on any one
     * button blocks taps on all the others for one second.
     */
    private long mLastClickTime = 0;

    /**
     * Reads the intent, builds the tabs, wires every listener, sets the default filters, and then
     * starts the first load for the chosen tab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret_admirer);

        // The extras may be absent, in which case the strings are null and the tab defaults to 0.
        Intent intent = getIntent();

        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        userColor = intent.getStringExtra("userColor");
        selectTab = intent.getIntExtra("tab", 0);

        // A pending secret admirer notification forces the guess tab once. The static flag is
        // cleared, so later openings use the tab from the intent again.
        if (Server.isSecretAdmirerNotification) {
            selectTab = 1;
            Server.isSecretAdmirerNotification = false;
        }

        TextView heading = (TextView) findViewById(R.id.featureTitle);
        heading.setText("Secret Admirer");

        // Without a userId extra, an activity hosted inside a parent falls back to the logged-in
        // user's id, while a standalone activity leaves it null.
        if (userId == null) {

            if (getParent() != null) {
                userId = Server.getUser().id;
                heading = (TextView) findViewById(R.id.featureTitle);
                heading.setText("Secret Admirer");
            }

        }

        // Tab 0 shows photoViewerLayout and hides the grid. The other tabs show the grid, and only
        // tab 1 also shows bottomBar.
        friendsGrid = (GridView) findViewById(R.id.friendsGrid);
        photoViewer = (ViewPager) findViewById(R.id.photoViewer);
        bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
        photoViewerLayout = (LinearLayout) findViewById(R.id.photoViewerLayout);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);

        // setup is required before tabs can be added to a TabHost found by id.
        mTabHost.setup();
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

        // Tabs are added only to an empty TabHost, so running setup again does not duplicate them.
        if (mTabHost.getTabWidget().getTabCount() == 0) {
            createTabs();
        }

        // The tab is selected before the listener is attached, so this selection never runs
        // onTabChanged. The first load is started explicitly at the end of onCreate instead.
        mTabHost.setCurrentTab(selectTab);

        mTabHost.setOnTabChangedListener(this);

        // Adjusting the grid according to the size of the screen
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Column width is 100 dp normally and 140 dp on large screens. At a density of 2.0,
        // applyDimension turns these into 200 px or 280 px columns.
        int dp = 100;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            dp = 140;
        }

        int gridWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());

        friendsGrid.setColumnWidth(gridWidth);

        friendsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // On the guess tab, a tile already marked with guessStatus 1 ignores taps. Any
                // other tile is sent as a guess, or, once the round is over, the tap asks to start
                // the next round.
                if (mTabHost.getCurrentTab() == 1) {

                    if (secretAdmirerGuess[position].guessStatus != 1) {

                        guessedUserIndex = position;

                        if (!gameOver)
                            guessMatch(secretAdmirerGuess[position].user_id);
                        else
                            guessNextAdmirer();

                    }

                } else if (mTabHost.getCurrentTab() >= 2) {

                    // Tabs 2 and 3 read the same array. The option menu and a later removal then
                    // use the stored item and its position.
                    selectedUser = secretAdmirerItems[position];
                    selectedUserPosition = position;

                    showOptions();

                }

            }
        });

        // Loads the next page when the grid stops scrolling with its last item on screen. The four
        // fields hold the latest values reported by the framework between callbacks.
        friendsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentVisibleItemCount;
            private int currentScrollState;
            private int currentFirstVisibleItem;
            private int totalItemsCount;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemsCount) {
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                this.totalItemsCount = totalItemsCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                // The end check runs only on a state change, not on every scroll event, so one
                // fling triggers at most one check when it comes to rest.
                this.isScrollCompleted();
            }


            private void isScrollCompleted() {
                // For example, with 30 items, the first visible item at 24 and 6 visible, 24 + 6
                // equals 30, and the fetch runs once the state is idle.
                if (this.totalItemsCount == this.currentFirstVisibleItem + this.currentVisibleItemCount && this.currentScrollState ==
                        SCROLL_STATE_IDLE) {

                    // Only tabs 2 and 3 page on scroll, because the guess board is loaded in one
                    // piece. The isFetching check stops a second request while one is running.
                    if (isFetching == false) {
                        if (mTabHost.getCurrentTab() == 2) {
                            getSecretAdmirers();
                        } else if (mTabHost.getCurrentTab() == 3) {
                            getSecretAdmirerMatches();
                        }
                    }

                }
            }

        });

        // Tracks the pager page and, when the pager settles on the last loaded photo, requests the
        // next page of people.
        photoViewer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int getCurrentPage;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // onPageScrolled reports the leftmost visible page, so once the pager settles this
                // equals the page on screen.
                getCurrentPage = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Showing the tips
                int secretAdmirerFirstTime = Server.getSettings().getInt("secretAdmirerFirstTime", 0);
                // The tip banner stays visible until the stored counter reaches 5. The counter
                // grows on every scroll state change, so a single swipe that passes through
                // dragging, settling and idle can add up to three.
                if (secretAdmirerFirstTime < 5) {
                    LinearLayout topView = (LinearLayout) findViewById(R.id.topView);
                    topView.setVisibility(View.VISIBLE);
                    SharedPreferences.Editor editor = Server.getSettings().edit();
                    secretAdmirerFirstTime++;
                    editor.putInt("secretAdmirerFirstTime", secretAdmirerFirstTime);
                    editor.commit();
                } else {
                    LinearLayout topView = (LinearLayout) findViewById(R.id.topView);
                    topView.setVisibility(View.GONE);
                }

                // To get more people once the last page is reached
                try {

                    // Fires only when idle on the last index; with 20 loaded people that is page
                    // 19. Any exception here is swallowed, so a paging failure never interrupts
                    // swiping.
                    if (state == ViewPager.SCROLL_STATE_IDLE && secretAdmirerPeople != null && getCurrentPage == secretAdmirerPeople.length - 1) {
                        if (isFetching == false) {
                            getSecretAdmirerPeople();
                        }

                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onPageSelected(int position) {

            }
        });


        // As a standalone activity the button is a back arrow that finishes the activity. Inside a
        // parent it toggles the main side panel.
        ImageButton reveal = (ImageButton) findViewById(R.id.showMenu);
        if (getParent() == null)
            reveal.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        else
            reveal.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        reveal.setOnTouchListener(new ButtonOnTouchHighlighter(reveal));
        reveal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps within 1000 ms of the last accepted tap on any button are dropped. The time
                // is stored only for accepted taps, so repeated fast tapping cannot keep extending
                // the block.
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {

                    return;

                }

                mLastClickTime = SystemClock.elapsedRealtime();

                if (getParent() != null) {

                    if (MainActivity.viewActionsContentView.isActionsShown())
                        MainActivity.viewActionsContentView.showContent();
                    else
                        MainActivity.viewActionsContentView.showActions();
                } else {
                    finish();
                }
            }
        });

        // The How to Play, age and gender buttons use the same one-second guard before opening
        // their dialogs.
        Button howToPlay = (Button) findViewById(R.id.howToPlay);
        howToPlay.setOnTouchListener(new ButtonOnTouch(howToPlay));
        howToPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {

                    return;

                }

                mLastClickTime = SystemClock.elapsedRealtime();

                showHowToPlay();
            }
        });

        Button age = (Button) findViewById(R.id.age);
        age.setOnTouchListener(new ButtonOnTouch(age));
        age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {

                    return;

                }

                mLastClickTime = SystemClock.elapsedRealtime();

                showAgeFilter();
            }
        });

        Button gender = (Button) findViewById(R.id.gender);
        gender.setOnTouchListener(new ButtonOnTouch(gender));
        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {

                    return;

                }

                mLastClickTime = SystemClock.elapsedRealtime();

                showGenderFilter();
            }
        });

        // Marks the person currently shown in the pager as admired.
        Button matchUser = (Button) findViewById(R.id.matchUser);
        matchUser.setOnTouchListener(new ButtonOnTouch(matchUser));
        matchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {

                    return;

                }

                mLastClickTime = SystemClock.elapsedRealtime();

                // A null array or a pager index past its end makes the lookup throw, and the
                // exception is ignored, so the tap simply does nothing.
                try {
                    matchAdmiredUser(secretAdmirerPeople[photoViewer.getCurrentItem()].user_id, photoViewer.getCurrentItem());
                } catch (Exception e) {
                    // In case trying to match a null user
                }

            }
        });

        // Default filters
        ageFilter = ageValues[0];
        // Formatted age text
        age.setText(Html.fromHtml("Age<br><font color='#FFFF00'>(" + ageOptions[0] +")</font>"));

        // The gender filter defaults to the opposite of a male user. A user with sex "M" gets "F",
        // and anyone else, including no logged-in user, gets "M". If reading the sex throws, for
        // example when it is null, the filter falls back to "F".
        try {

            if (Server.getUser() != null && Server.getUser().sex.equals("M")) {

                genderFilter = genderValues[1];
                gender.setText(Html.fromHtml("Gender<br><font color='#FFFF00'>(" + genderOptions[1] +")</font>"));

            } else {

                genderFilter = genderValues[0];
                gender.setText(Html.fromHtml("Gender<br><font color='#FFFF00'>(" + genderOptions[0] +")</font>"));

            }

        } catch (Exception e) {

            genderFilter = genderValues[1];
            gender.setText(Html.fromHtml("Gender<br><font color='#FFFF00'>(" + genderOptions[1] +")</font>"));

        }

        // Initial load for the selected tab, needed because selecting it above did not trigger
        // onTabChanged. An index outside 0 to 3 loads nothing.
        if (selectTab == 0) {
            getSecretAdmirerPeople();
        } else if (selectTab == 1) {
            getSecretAdmirerGuess();
        } else if (selectTab == 2) {
            getSecretAdmirers();
        } else if (selectTab == 3) {
            getSecretAdmirerMatches();
        }
    }

    /**
     * Loads the next page of people for the photo pager using the current filters and pgNum. The
     * views switch to the pager before the isFetching check, so the layout changes even when a
     * load is already running.
     */
    public void getSecretAdmirerPeople() {

        friendsGrid.setVisibility(View.GONE);
        photoViewerLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);

        if (isFetching == true)
            return;

        isFetching = true;
        final int loadId = tabLoadId;

        try {

            // Cancels any visible toast so it does not sit over the progress dialog. A failure to
            // show the dialog is ignored, and the request still goes out.
            if (toast != null)
                toast.cancel();

            progressDialog = ProgressDialog.show(SecretAdmirerActivity.this, "", "Fetching...");
            progressDialog.setCancelable(true);

        } catch (Exception e) {
            // Something is going wrong
        }

        // Network work runs off the main thread. Results reach the views only through handler
        // messages, never directly from this thread.
        new Thread() {
            public void run() {

                try {

                    // The flag is already set on the main thread before this thread starts.

                        Server.Requests.getSecretAdmirerPeople(genderFilter, ageFilter, pgNum);

                } catch (Server.Requests.ErrorException e) {

                    // Server-side errors carry display text in the response, which the handler
                    // shows as a toast. No page is added and pgNum is left unchanged, so the same
                    // page is requested again next time.
                    System.out.println(e.response.html);
                    messageString = e.response.html;

                    Message message = handler.obtainMessage(1, messageString);
                    message.arg1 = loadId;
                    handler.sendMessage(message);

                    try {
                        progressDialog.dismiss();
                    } catch (java.lang.IllegalArgumentException illegalE) {

                    }

                    return;
                } catch (final Exception e) {

                    // Other failures are reported to crash reporting and replaced by a generic
                    // localized message, so the raw exception text is never shown.
                    FirebaseCrash.report(e);
                    Log.d("SecretAdmirerException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message message = handler.obtainMessage(1, messageString);
                    message.arg1 = loadId;
                    handler.sendMessage(message);

                    try {
                        progressDialog.dismiss();
                    } catch (java.lang.IllegalArgumentException illegalE) {

                    }

                    return;
                }

                // The first page replaces the array and later pages are appended, so the pager
                // keeps earlier photos. For example, 10 people from page 0 and 10 more from page 1
                // leave 20 items with pgNum at 2.
                synchronized (SecretAdmirerActivity.this) {
                    // A tab change since this load began makes its page stale, so it is dropped.
                    if (loadId != tabLoadId)
                        return;

                    if (secretAdmirerPeople == null)
                        secretAdmirerPeople = Server.getSecretAdmirerPeople();
                    else
                        secretAdmirerPeople = (SecretAdmirerItem[]) ArrayUtils.addAll(secretAdmirerPeople, Server.getSecretAdmirerPeople());

                    dataCounts = Server.getSecretAdmirerCounts();
                    pgNum++;
                }

                Message message;

                // A pending fine takes precedence over the data result. An empty page gives the
                // no-more message, judged from the page just read from Server rather than from the
                // appended array.
                if (Server.shouldPayFine())
                    message = handler.obtainMessage(1, payFine);
                else {

                    if (Server.getSecretAdmirerPeople().length == 0)
                        message = handler.obtainMessage(1, noMore);
                    else
                        message = handler.obtainMessage(1, fetched);

                }
                message.arg1 = loadId;

                // The dialog is dismissed before the message is sent, and the handler also calls
                // dismiss inside its own try block.
                try {
                    progressDialog.dismiss();
                } catch (java.lang.IllegalArgumentException illegalE) {

                }

                handler.sendMessage(message);


            }
        }.start();

    }

    /**
     * Loads a fresh guessing board. The whole board is replaced rather than paged, and gameOver is
     * cleared first so that taps count as guesses again.
     */
    public void getSecretAdmirerGuess() {

        final int loadId = tabLoadId;

        gameOver = false;

        friendsGrid.setVisibility(View.VISIBLE);
        photoViewerLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);

        if (isFetching == true)
            return;

        isFetching = true;

        try {

            if (toast != null)
                toast.cancel();

            progressDialog = ProgressDialog.show(SecretAdmirerActivity.this, "", "Fetching...");
            progressDialog.setCancelable(true);

        } catch (Exception e) {
            // Something is going wrong
        }

        new Thread() {
            public void run() {

                try {
                    Server.Requests.getSecretAdmirerGuess();
                } catch (Server.Requests.ErrorException e) {

                    System.out.println(e.response.html);
                    messageString = e.response.html;

                    Message message = handler.obtainMessage(1, messageString);
                    message.arg1 = loadId;
                    handler.sendMessage(message);

                    try {
                        progressDialog.dismiss();
                    } catch (java.lang.IllegalArgumentException illegalE) {

                    }

                    return;
                } catch (final Exception e) {

                    FirebaseCrash.report(e);
                    Log.d("SecretAdmirerException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message message = handler.obtainMessage(1, messageString);
                    message.arg1 = loadId;
                    handler.sendMessage(message);

                    try {
                        progressDialog.dismiss();
                    } catch (java.lang.IllegalArgumentException illegalE) {

                    }

                    return;
                }

                // Guess results never append, so pgNum is left unchanged here.
                synchronized (SecretAdmirerActivity.this) {
                    if (loadId != tabLoadId)
                        return;

                    secretAdmirerGuess = Server.getSecretAdmirerGuess();
                    dataCounts = Server.getSecretAdmirerCounts();
                }

                Message message;

                // The guessesFetched message makes the handler fill the footer before the grid. A
                // pending fine again takes precedence.
                if (Server.shouldPayFine())
                    message = handler.obtainMessage(1, payFine);
                else
                    message = handler.obtainMessage(1, guessesFetched);
                message.arg1 = loadId;

                try {
                    progressDialog.dismiss();
                } catch (java.lang.IllegalArgumentException illegalE) {

                }

                handler.sendMessage(message);

            }
        }.start();
    }

    /**
     * Loads the next page of mutual matches into secretAdmirerItems, following the same flow as
     * the people fetch.
     */
    public void getSecretAdmirerMatches() {

        final int loadId = tabLoadId;

        friendsGrid.setVisibility(View.VISIBLE);
        photoViewerLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        if (isFetching)
            return;

        isFetching = true;

        try {

            if (toast != null)
                toast.cancel();

            progressDialog = ProgressDialog.show(SecretAdmirerActivity.this, "", "Fetching...");
            progressDialog.setCancelable(true);

        } catch (Exception e) {
            // Something is going wrong
        }

        new Thread() {
            public void run() {

                try {
                    Server.Requests.getSecretAdmirerMatches(pgNum);
                } catch (Server.Requests.ErrorException e) {

                    System.out.println(e.response.html);
                    messageString = e.response.html;

                    Message message = handler.obtainMessage(1, messageString);
                    message.arg1 = loadId;
                    handler.sendMessage(message);

                    try {
                        progressDialog.dismiss();
                    } catch (java.lang.IllegalArgumentException illegalE) {

                    }

                    return;
                } catch (final Exception e) {

                    FirebaseCrash.report(e);
                    Log.d("SecretAdmirerException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message message = handler.obtainMessage(1, messageString);
                    message.arg1 = loadId;
                    handler.sendMessage(message);

                    try {
                        progressDialog.dismiss();
                    } catch (java.lang.IllegalArgumentException illegalE) {

                    }

                    return;
                }

                // Appends to the array shared with the admirers tab. onTabChanged clears it, so
                // the two lists never mix.
                synchronized (SecretAdmirerActivity.this) {
                    if (loadId != tabLoadId)
                        return;

                    if (secretAdmirerItems == null)
                        secretAdmirerItems = Server.getSecretAdmirerMatches();
                    else
                        secretAdmirerItems = (SecretAdmirerItem[]) ArrayUtils.addAll(secretAdmirerItems, Server.getSecretAdmirerMatches());

                    dataCounts = Server.getSecretAdmirerCounts();
                    pgNum++;
                }

                Message message;

                if (Server.shouldPayFine())
                    message = handler.obtainMessage(1, payFine);
                else {

                    if (Server.getSecretAdmirerMatches().length == 0)
                        message = handler.obtainMessage(1, noMore);
                    else
                        message = handler.obtainMessage(1, fetched);

                }
                message.arg1 = loadId;

                // Here the message is sent before the progress dialog is dismissed. Either order
                // works, because the handler dismisses it too.
                handler.sendMessage(message);

                try {
                    progressDialog.dismiss();
                } catch (java.lang.IllegalArgumentException illegalE) {

                }

            }
        }.start();
    }

    /**
     * Loads the next page of people the user admires into secretAdmirerItems, with the same paging
     * and message rules as the matches fetch.
     */
    public void getSecretAdmirers() {

        final int loadId = tabLoadId;

        friendsGrid.setVisibility(View.VISIBLE);
        photoViewerLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        if (isFetching)
            return;

        isFetching = true;

        try {

            if (toast != null)
                toast.cancel();

            progressDialog = ProgressDialog.show(SecretAdmirerActivity.this, "", "Fetching...");
            progressDialog.setCancelable(true);

        } catch (Exception e) {
            // Something is going wrong
        }

        new Thread() {
            public void run() {

                try {
                    Server.Requests.getSecretAdmirers(pgNum);
                } catch (Server.Requests.ErrorException e) {

                    System.out.println(e.response.html);
                    messageString = e.response.html;

                    Message message = handler.obtainMessage(1, messageString);
                    message.arg1 = loadId;
                    handler.sendMessage(message);

                    try {
                        progressDialog.dismiss();
                    } catch (java.lang.IllegalArgumentException illegalE) {

                    }

                    return;
                } catch (final Exception e) {

                    FirebaseCrash.report(e);
                    Log.d("SecretAdmirerException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message message = handler.obtainMessage(1, messageString);
                    message.arg1 = loadId;
                    handler.sendMessage(message);

                    try {
                        progressDialog.dismiss();
                    } catch (java.lang.IllegalArgumentException illegalE) {

                    }

                    return;
                }

                // A first page replaces the array and later pages are appended. An empty page
                // leads to the toast "No more People I Admire".
                synchronized (SecretAdmirerActivity.this) {
                    if (loadId != tabLoadId)
                        return;

                    if (secretAdmirerItems == null)
                        secretAdmirerItems = Server.getSecretAdmirers();
                    else
                        secretAdmirerItems = (SecretAdmirerItem[]) ArrayUtils.addAll(secretAdmirerItems, Server.getSecretAdmirers());

                    dataCounts = Server.getSecretAdmirerCounts();
                    pgNum++;
                }

                Message message;

                if (Server.shouldPayFine())
                    message = handler.obtainMessage(1, payFine);
                else {

                    if (Server.getSecretAdmirers().length == 0)
                        message = handler.obtainMessage(1, noMore);
                    else
                        message = handler.obtainMessage(1, fetched);

                }
                message.arg1 = loadId;

                handler.sendMessage(message);

                try {
                    progressDialog.dismiss();
                } catch (java.lang.IllegalArgumentException illegalE) {

                }

            }
        }.start();
    }

    /**
     * Shows a message with one OK button and ignores empty text. On OK, if the last stored match
     * result is "1" and the admirer count is not "0", the guess board is cleared and reloaded from
     * scratch.
     */
    public void showDialog(String message) {

        if (message.length() == 0)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        // Set the title
        builder.setTitle("");

        // Set the message for the alert
        builder.setMessage(message);

        // Add a positive button
        builder.setPositiveButton(getString(R.string.OK),
                new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        if (Server.getSecretAdmirerMatchResult() != null) {
                            if (Server.getSecretAdmirerMatchResult().equals("1")) {

                                if (!dataCounts.admirers.equals("0")) {
                                    secretAdmirerGuess = null;
                                    pgNum = 0;
                                    friendsGrid.setAdapter(null);
                                    getSecretAdmirerGuess();

                                }

                            }
                        }

                    }

                });

        // Create an AlertDialog
        AlertDialog dialog = builder.create();

        // Exceptions from showing the dialog are ignored here and in every other dialog in this
        // class.
        try {
            // Display the AlertDialog
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Shows a short centred toast with the custom layout and ignores empty text. Before showing
     * it, the same rule as showDialog applies: while the last stored match result is "1" and
     * admirers remain, the guess board is cleared and reloaded, so any toast shown in that state
     * starts a new round.
     */
    public void showToast(String messageString) {

        if (messageString.length() == 0)
            return;

        // The try covers a null dataCounts, in which case no reload happens.
        try {
            if (Server.getSecretAdmirerMatchResult() != null) {
                if (Server.getSecretAdmirerMatchResult().equals("1")) {

                    if (!dataCounts.admirers.equals("0")) {
                        secretAdmirerGuess = null;
                        pgNum = 0;
                        friendsGrid.setAdapter(null);
                        getSecretAdmirerGuess();

                    }

                }
            }
        } catch (Exception e) {

        }

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(messageString);
        // The new toast is kept in the field so the next request can cancel it.
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Offers to pay a pending fine. Choosing Pay Fine runs payFine, and No only closes the dialog.
     */
    public void showPayFineDialog(String message) {

        if (message.length() == 0)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        // Set the title
        builder.setTitle("");

        // Set the message for the alert
        builder.setMessage(message);

        // Add a positive button
        builder.setPositiveButton("Pay Fine",
                new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        payFine();
                    }

                });

        // Add a negative button
        builder.setNegativeButton("No",
                new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }

                });

        // Create an AlertDialog
        AlertDialog dialog = builder.create();

        try {
            // Display the AlertDialog
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Shown when guesses run out. Buy Guesses calls buyGuesses, while Guess Next Admirer drops the
     * current board, resets pgNum and the grid adapter, and loads a new board.
     */
    public void showBuyMoreGuessesDialog(String message) {

        if (message.length() == 0)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        // Set the title
        builder.setTitle("");

        // Set the message for the alert
        builder.setMessage(message);

        // Add a positive button
        builder.setPositiveButton("Buy Guesses",
                new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        buyGuesses();
                    }

                });

        // Add a negative button
        builder.setNegativeButton("Guess Next Admirer",
                new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        secretAdmirerGuess = null;
                        pgNum = 0;
                        friendsGrid.setAdapter(null);
                        getSecretAdmirerGuess();
                    }

                });

        // Create an AlertDialog
        AlertDialog dialog = builder.create();

        try {
            // Display the AlertDialog
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Fixed rules dialog, shown from the How to Play button and also automatically the first time
     * a non-empty board appears.
     */
    public void showHowToPlay() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        // Set the title
        builder.setTitle("How to Play?");

        builder.setMessage("Tap on any of the photos to guess your secret admirer.\n\nYou lose when you run out of guesses or switch tabs.");

        // Add a positive button
        builder.setPositiveButton(getString(R.string.OK),
                new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }

                });

        // Create an AlertDialog
        AlertDialog dialog = builder.create();

        try {
            // Display the AlertDialog
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Restyles every tab title and, once counts exist, adds a second line with a count. With 3
     * admirers, for example, the guess tab reads "Guess my Admirer" with "(3)" below it. Tab 0
     * always keeps its plain title.
     */
    public void updateCounts() {

        float scale = getResources().getDisplayMetrics().density;

        int counts = mTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < counts; i++) {
            View view = mTabHost.getTabWidget().getChildTabViewAt(i);

            if (view != null) {
                View child = view.findViewById(android.R.id.title);

                if (child instanceof TextView) {
                    // The cast expects the title to sit in a RelativeLayout inside the tab
                    // indicator. The negative top margin lifts the two-line label, by 15 px at a
                    // density of 3.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
                    params.setMargins(0, (int) (-5 * scale), 0, 0);
                    TextView tv = (TextView) child;
                    tv.setLayoutParams(params);
                    tv.setGravity(Gravity.CENTER);
                    tv.setSingleLine(false);
                    tv.setTypeface(null, Typeface.BOLD);

                    // Adjusting the width
                    child.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                    // Before the first successful response, dataCounts is null and the labels keep
                    // their previous text.
                    if (dataCounts != null) {
                        if (i == 1) {

                            tv.setText(tabs[1] + "\n(" + dataCounts.admirers + ")");

                        } else if (i == 2) {

                            tv.setText(tabs[2] + "\n(" + dataCounts.myadmirers + ")");

                        } else if (i == 3) {

                            tv.setText(tabs[3] + "\n(" + dataCounts.matches + ")");

                        }
                    }

                }
            }
        }
    }

    /**
     * Binds the data for the current tab to its view. An adapter is created the first time and
     * refilled after that. Because every tab change sets the adapter to null, the cast always
     * meets the adapter type that was made for the current tab.
     */
    public void populateTabs() {

        // We need to update the count even though the tab is already created beforehand. Otherwise the numbers wont reflect updated values.
        updateCounts();

        if (mTabHost.getCurrentTab() == 0) {
            
            if (photoViewer.getAdapter() == null) {
                secretAdmirerPhotoViewerAdapter = new SecretAdmirerPhotoViewerAdapter(SecretAdmirerActivity.this, secretAdmirerPeople);
                photoViewer.setAdapter(secretAdmirerPhotoViewerAdapter);
            } else {
                ((SecretAdmirerPhotoViewerAdapter) photoViewer.getAdapter()).refill(secretAdmirerPeople);
            }

            // Showing the tips
            int secretAdmirerFirstTime = Server.getSettings().getInt("secretAdmirerFirstTime", 0);
            // The banner follows the same counter as the pager listener, but here the counter is
            // only read, never incremented.
            try {
                if (secretAdmirerFirstTime >= 5) {
                    LinearLayout topView = (LinearLayout) findViewById(R.id.topView);
                    topView.setVisibility(View.GONE);
                } else {
                    LinearLayout topView = (LinearLayout) findViewById(R.id.topView);
                    topView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }

        } else if (mTabHost.getCurrentTab() == 1) {

            if (friendsGrid.getAdapter() == null) {
                secretAdmirerGuessAdapter = new SecretAdmirerGuessAdapter(SecretAdmirerActivity.this, secretAdmirerGuess);
                friendsGrid.setAdapter(secretAdmirerGuessAdapter);
            } else {
                ((SecretAdmirerGuessAdapter) friendsGrid.getAdapter()).refill(secretAdmirerGuess);
            }

            // The rules dialog opens automatically only once, recorded in settings, and only when
            // the board has items. An empty board leaves the flag at 0, so the dialog waits for a
            // later non-empty board.
            int secretAdmirerGuessFirstTime = Server.getSettings().getInt("secretAdmirerGuessFirstTime", 0);
            if (secretAdmirerGuessFirstTime == 0) {

                if (secretAdmirerGuess.length > 0) {
                    showHowToPlay();
                    SharedPreferences.Editor editor = Server.getSettings().edit();
                    editor.putInt("secretAdmirerGuessFirstTime", 1);
                    editor.commit();
                }

            }


        } else if (mTabHost.getCurrentTab() >= 2) {

            // Tabs 2 and 3 both use SecretAdmirerAdapter over secretAdmirerItems.
            if (friendsGrid.getAdapter() == null) {
                secretAdmirerAdapter = new SecretAdmirerAdapter(SecretAdmirerActivity.this, secretAdmirerItems);
                friendsGrid.setAdapter(secretAdmirerAdapter);
            } else {
                ((SecretAdmirerAdapter) friendsGrid.getAdapter()).refill(secretAdmirerItems);
            }
        }

    }

    /**
     * Applies the result of the last guess, read from Server. "0" marks the tile as tried and
     * offers to buy guesses when none remain. "1" marks the tile as found, ends the round, and
     * offers the next round or the profile. "2" offers to buy guesses directly. Any other value
     * shows the server message as a toast.
     */
    public void afterGuess() {

        try {
            // Status 1 makes the grid listener ignore later taps on this tile, so the same wrong
            // person cannot be guessed twice.
            if (Server.getSecretAdmirerMatchResult().equals("0")) {

                // Incorrect guess
                secretAdmirerGuess[guessedUserIndex].guessStatus = 1;
                populateTabs();

                // Remaining guesses are compared as the string "0".
                if (Server.getSecretAdmirerGuessesRemaining().equals("0"))
                    showBuyMoreGuessesDialog(Server.getSecretAdmirerGuessMsg());

            } else if (Server.getSecretAdmirerMatchResult().equals("1")) {

                // Correct Guess

                secretAdmirerGuess[guessedUserIndex].guessStatus = 2;
                populateTabs();

                // From here on, taps on the board lead to guessNextAdmirer rather than to new
                // guesses.
                gameOver = true;

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

                // Set the title
                builder.setTitle("");

                // Set the message for the alert
                builder.setMessage("Congratulations! You guessed your match right.");

                // Add a positive button
                builder.setPositiveButton("Guess Next Admirer",
                        new Dialog.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                secretAdmirerGuess = null;
                                pgNum = 0;
                                friendsGrid.setAdapter(null);
                                getSecretAdmirerGuess();
                            }

                        });

                // Add a negative button
                builder.setNegativeButton("Check Profile",
                        new Dialog.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // Check Profile reads the board at guessedUserIndex. The index is
                                // still valid because only the other button replaces the board.
                                Intent userProfile = new Intent(SecretAdmirerActivity.this, UserProfileActivity.class);
                                userProfile.putExtra("userId", secretAdmirerGuess[guessedUserIndex].user_id);
                                userProfile.putExtra("userName", secretAdmirerGuess[guessedUserIndex].dname);
                                userProfile.putExtra("userColor", secretAdmirerGuess[guessedUserIndex].lclass_color);
                                userProfile.putExtra("userImageUrl", secretAdmirerGuess[guessedUserIndex].photo_url);
                                startActivity(userProfile);

                            }

                        });

                // Create an AlertDialog
                AlertDialog dialog = builder.create();

                // Display the AlertDialog
                dialog.show();

            } else if (Server.getSecretAdmirerMatchResult().equals("2")) {

                showBuyMoreGuessesDialog(Server.getSecretAdmirerGuessMsg());

            }
            else {

                showToast(Server.getSecretAdmirerGuessMsg());
            }
        } catch (Exception e) {

        }

    }

    /**
     * Removes the confirmed user from the shared grid array and redraws it. Removing index 2 from
     * five items, for example, leaves four, and the last two move down one place. If the index is
     * out of range or the array is null, the grid is redrawn unchanged.
     */
    public void afterDelete() {

        try {

            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before
            // removing.
            List<SecretAdmirerItem> secretAdmirerItemsList = new ArrayList<SecretAdmirerItem>(Arrays.asList(secretAdmirerItems));
            secretAdmirerItemsList.remove(deletedAdmirerIndex);
            secretAdmirerItems = secretAdmirerItemsList.toArray(new SecretAdmirerItem[secretAdmirerItemsList.size()]);
            populateTabs();
        } catch (Exception e) {

            populateTabs();

        }

    }

    /**
     * Created without an explicit Looper on the thread that builds the activity, so every callback
     * runs on the main thread. Each worker result arrives here with what 1 and a String payload.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // A tab load result from before the latest tab change is dropped.
            if (msg.arg1 != 0 && msg.arg1 != tabLoadId)
                return true;

            // Any other message, success or error, ends the fetching state, so paging can start
            // again.
            isFetching = false;

            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }

            // The payload is always a String. An empty error text falls through every branch and
            // shows nothing.
            String msgString = (String) msg.obj;

            if (msgString.equals(fetched)) {

                populateTabs();

            } else if (msgString.equals(userMatched)) {

                // Only a confirmed add refreshes the counts and moves the pager to the next
                // person.
                if (Server.isSecretAdmirerAdded()) {
                    updateCounts();
                    showNext();
                }

            } else if (msgString.equals(guessesFetched)) {

                // The footer is filled before the grid so it shows the new counts together with
                // the new board.
                populateBottomBar();
                populateTabs();

            } else if (msgString.equals(guessesBought)) {

                // An empty buy message means the purchase went through, and the board is redrawn.
                // A non-empty message is shown instead, and the board stays as it was.
                if (Server.getSecretAdmirerBuyGuessMsg().length() == 0) {
                    populateBottomBar();
                    populateTabs();

                    showToast("Guess again...");
                } else {
                    showToast(Server.getSecretAdmirerBuyGuessMsg());
                }

            } else if (msgString.equals(userGuessed)) {

                populateBottomBar();
                afterGuess();

            } else if (msgString.equals(userRemoved)) {
                updateCounts();
                // The server's message is shown in both cases, but the list shrinks only on a
                // confirmed removal.
                showToast(Server.getMessage().message_text);

                if (Server.isSecretAdmirerRemoved()) {
                    afterDelete();
                }

            } else if (msgString.equals(finePaid)) {
                if (Server.isSecretAdmirerFinePaid()) {
                    // After paying, people are loaded again with the current filters and page
                    // counter.
                    getSecretAdmirerPeople();
                    showToast(Server.getMessage().message_text);
                }
            } else if (msgString.equals(payFine)) {
                if (Server.shouldPayFine()) {
                    showPayFineDialog(Server.getMessage().message_text);
                }
            } else if (msgString.equals(noMore)) {
                // The tag is the tab title, which gives, for example, "No more People I Admire".
                String currentTab = mTabHost.getCurrentTabTag();
                showToast("No more " + currentTab);
            } else if (msgString.length() > 0)
                showToast(msgString);


            return true;

        }
    });


    /**
     * Each tab change drops that tab's cached data and adapter, resets the shared page counter,
     * and loads again from page 0. Tabs 2 and 3 both clear secretAdmirerItems, so switching
     * between them never keeps rows from the other list.
     */
    @Override
    public synchronized void onTabChanged(String tabId) {
        tabLoadId++;
        isFetching = false;
        if (mTabHost.getCurrentTab() == 0) {

            secretAdmirerPeople = null;
            pgNum = 0;
            photoViewer.setAdapter(null);
            getSecretAdmirerPeople();

        } else if (mTabHost.getCurrentTab() == 1) {

            secretAdmirerGuess = null;
            pgNum = 0;
            friendsGrid.setAdapter(null);
            getSecretAdmirerGuess();

        } else if (mTabHost.getCurrentTab() == 2) {

            secretAdmirerItems = null;
            pgNum = 0;
            friendsGrid.setAdapter(null);
            getSecretAdmirers();

        } else if (mTabHost.getCurrentTab() == 3) {

            secretAdmirerItems = null;
            pgNum = 0;
            friendsGrid.setAdapter(null);
            getSecretAdmirerMatches();

        }
    }

    public View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Adds one tab per title. Every tab's content is the same friendsGrid, so the tabs differ only
     * in which data is bound to it.
     */
    public void createTabs() {

        for (int i = 0; i < tabs.length; i++) {

            TabHost.TabSpec tabSpecMyFriends = mTabHost.newTabSpec(tabs[i]).setIndicator(tabs[i]).setContent(new TabHost.TabContentFactory() {

                public View createTabContent(String tag) {
                    return friendsGrid;
                }
            });

            mTabHost.addTab(tabSpecMyFriends);
        }

        int counts = mTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < counts; i++) {

            View view = mTabHost.getTabWidget().getChildTabViewAt(i);

            if (view != null) {
                ViewGroup.LayoutParams tempParams = view.getLayoutParams();
                // Shrinks each indicator to 95 percent of its height, truncated; for example, 64
                // px becomes 60.
                tempParams.height = (int) (tempParams.height * 0.95);
                View child = view.findViewById(android.R.id.title);

                if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    tv.setGravity(Gravity.CENTER);
                    tv.setSingleLine(false);
                    tv.setTypeface(null, Typeface.BOLD);

                    // Adjusting the height and width
                    child.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
                    child.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }

        }


    }

    /**
     * Menu for a person on tabs 2 or 3, handled by position in the options array. Profile and
     * photos pass the id, name and colour as extras. Bling, gift and message first store the person
     * through Server.setSelectedRecipient, and then open the shop or the compose screen.
     */
    public void showOptions() {

            String[] options = {
                    "View Profile",
                    "Send a Bling",
                    "Send a Gift",
                    "Send a Message",
                    "View Photos",
                    "Remove"
            };

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(SecretAdmirerActivity.this, android.R.layout.select_dialog_item, options);

            AlertDialog.Builder builder = new AlertDialog.Builder(SecretAdmirerActivity.this);
            builder.setTitle("");
            builder.setAdapter(adapter, new android.content.DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int pos) {

                    if (pos == 0) {

                        Intent userProfile = new Intent(SecretAdmirerActivity.this, UserProfileActivity.class);
                        userProfile.putExtra("userId", selectedUser.user_id);
                        userProfile.putExtra("userName", selectedUser.dname);
                        userProfile.putExtra("userColor", selectedUser.lclass_color);
                        userProfile.putExtra("userImageUrl", selectedUser.photo_url);
                        startActivity(userProfile);

                    } else if (pos == 1) {

                        RecipientItem recipient = new RecipientItem();
                        recipient.user_id = selectedUser.user_id;
                        recipient.dname = selectedUser.dname;
                        recipient.lclass = selectedUser.lclass;
                        recipient.lclass_color = selectedUser.lclass_color;
                        recipient.photo_url = selectedUser.photo_url;

                        // The recipient is stored before the shop starts, because the shop
                        // receives no user data through the intent.
                        Server.setSelectedRecipient(recipient);

                        Intent bling = new Intent(SecretAdmirerActivity.this, BlingShopActivity.class);
                        startActivity(bling);

                    } else if (pos == 2) {

                        RecipientItem recipient = new RecipientItem();
                        recipient.user_id = selectedUser.user_id;
                        recipient.dname = selectedUser.dname;
                        recipient.lclass = selectedUser.lclass;
                        recipient.lclass_color = selectedUser.lclass_color;
                        recipient.photo_url = selectedUser.photo_url;

                        Server.setSelectedRecipient(recipient);

                        Intent gifts = new Intent(SecretAdmirerActivity.this, GiftShopActivity.class);
                        startActivity(gifts);

                    } else if (pos == 3) {

                        RecipientItem recipient = new RecipientItem();
                        recipient.user_id = selectedUser.user_id;
                        recipient.dname = selectedUser.dname;
                        recipient.lclass = selectedUser.lclass;
                        recipient.lclass_color = selectedUser.lclass_color;
                        recipient.photo_url = selectedUser.photo_url;

                        Server.setSelectedRecipient(recipient);

                        Intent message = new Intent(SecretAdmirerActivity.this, ComposeMessageActivity.class);
                        message.putExtra("type", "compose");
                        startActivity(message);

                    } else if (pos == 4) {

                        Intent photos = new Intent(SecretAdmirerActivity.this, AlbumsActivity.class);
                        photos.putExtra("userId", selectedUser.user_id);
                        photos.putExtra("userName", selectedUser.dname);
                        photos.putExtra("userColor", selectedUser.lclass_color);
                        // The person's albums open in browse mode rather than selection mode.
                        photos.putExtra("isSelectOnly", false);
                        startActivity(photos);

                    } else if (pos == 5) {
                        // The position is saved before confirmation, so afterDelete can drop the
                        // right item once the server confirms. The current tab picks which removal
                        // request is sent.
                        deletedAdmirerIndex = selectedUserPosition;
                        if (mTabHost.getCurrentTab() == 2) {
                            removeCheck(2, selectedUser.user_id);
                        }
                        else if (mTabHost.getCurrentTab() == 3) {
                            removeCheck(3, selectedUser.user_id);
                        }
                    }

                }

            });


        AlertDialog dialog = builder.create();

        try {
            // Display the AlertDialog
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Fills the guess tab's footer, with remaining guesses from Server and admirers left from
     * dataCounts. A missing view or a null dataCounts is ignored.
     */
    public void populateBottomBar() {

        updateCounts();

        // Setting the values
        try {
            TextView guessesRemainingText = (TextView) findViewById(R.id.guessesRemaining);
            guessesRemainingText.setText("Guesses left : " + Server.getSecretAdmirerGuessesRemaining());

            TextView admirersRemainingText = (TextView) findViewById(R.id.admirersRemaining);
            admirersRemainingText.setText("Admirers left : " + dataCounts.admirers);
        } catch (Exception e) {

        }

    }

    /**
     * Sends a family request on a worker thread. On success the server's message text itself is
     * posted to the handler, which shows it as a toast. Unlike the fetches, this progress dialog
     * cannot be cancelled.
     */
    public void addToFamily(final String uid) {

        if (toast != null)
            toast.cancel();

        progressDialog = ProgressDialog.show(SecretAdmirerActivity.this, "", "Adding to Family...");

        new Thread() {
            public void run() {

                try {

                    Server.Requests.addToFamily(uid);

                }  catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;

                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if ((progressDialog != null) && progressDialog.isShowing())
                        try {
                            progressDialog.dismiss();
                        } catch (java.lang.IllegalArgumentException illegalE) {

                        }
                    return;
                } catch (Exception e) {

                    FirebaseCrash.report(e);
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if ((progressDialog != null) && progressDialog.isShowing())
                        try {
                            progressDialog.dismiss();
                        } catch (java.lang.IllegalArgumentException illegalE) {

                        }
                    return;
                }

                Message message = handler.obtainMessage(1, Server.getMessage().message_text);
                handler.sendMessage(message);

                if ((progressDialog != null) && progressDialog.isShowing())
                    try {
                        progressDialog.dismiss();
                    } catch (java.lang.IllegalArgumentException illegalE) {

                    }
            }
        }.start();
    }

    /**
     * Marks a person from the photo pager as admired. The position is saved so that, after a
     * confirmed add, showNext moves to the following photo. The progress dialog is skipped when
     * the activity is finishing, but the request still runs.
     */
    public void matchAdmiredUser(final String matchUserId, final int selectedUserPosition) {

        this.selectedUserPosition = selectedUserPosition;

        if (!isFinishing()) {

            if (toast != null)
                toast.cancel();

            progressDialog = ProgressDialog.show(SecretAdmirerActivity.this, "", "Matching...");
            progressDialog.setCancelable(true);

        }

        new Thread() {
            public void run() {

                try {

                    Server.Requests.matchAdmiredUser(matchUserId);

                }  catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;

                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if ((progressDialog != null) && progressDialog.isShowing())
                        try {
                            progressDialog.dismiss();
                        } catch (java.lang.IllegalArgumentException illegalE) {

                        }
                    return;
                } catch (final Exception e) {

                    FirebaseCrash.report(e);
                    Log.d("SecretAdmirerException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if ((progressDialog != null) && progressDialog.isShowing())
                        try {
                            progressDialog.dismiss();
                        } catch (java.lang.IllegalArgumentException illegalE) {

                        }

                    return;
                }

                dataCounts = Server.getSecretAdmirerCounts();

                Message message;

                // A pending fine replaces the match result, so the pager does not advance until
                // the fine is paid.
                if (Server.shouldPayFine())
                    message = handler.obtainMessage(1, payFine);
                else
                    message = handler.obtainMessage(1, userMatched);

                handler.sendMessage(message);

                if ((progressDialog != null) && progressDialog.isShowing())
                    try {
                        progressDialog.dismiss();
                    } catch (java.lang.IllegalArgumentException illegalE) {

                    }
            }
        }.start();
    }

    /**
     * Sends one guess for the tapped person. Success always posts userGuessed, with no fine check.
     * The handler then refreshes the footer, and afterGuess reads the result from Server.
     */
    public void guessMatch(final String matchUserId) {

        if (!isFinishing()) {

            if (toast != null)
                toast.cancel();

            progressDialog = ProgressDialog.show(SecretAdmirerActivity.this, "", "Checking...");
            progressDialog.setCancelable(true);

        }

        new Thread() {
            public void run() {

                try {

                    Server.Requests.guessAdmiredUser(matchUserId);

                }  catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;

                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if ((progressDialog != null) && progressDialog.isShowing())
                        try {
                            progressDialog.dismiss();
                        } catch (java.lang.IllegalArgumentException illegalE) {

                        }
                    return;
                } catch (final Exception e) {

                    FirebaseCrash.report(e);
                    Log.d("SecretAdmirerException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if ((progressDialog != null) && progressDialog.isShowing())
                        try {
                            progressDialog.dismiss();
                        } catch (java.lang.IllegalArgumentException illegalE) {

                        }

                    return;
                }

                dataCounts = Server.getSecretAdmirerCounts();

                Message message;
                message = handler.obtainMessage(1, userGuessed);

                handler.sendMessage(message);

                if ((progressDialog != null) && progressDialog.isShowing())
                    try {
                        progressDialog.dismiss();
                    } catch (java.lang.IllegalArgumentException illegalE) {

                    }
            }
        }.start();
    }

    /**
     * Removes someone from the people the user admires. The handler checks Server to decide
     * whether the item leaves the grid.
     */
    public void removeSecretAdmirer(final String uid) {

        if (toast != null)
            toast.cancel();

        progressDialog = ProgressDialog.show(SecretAdmirerActivity.this, "", "Removing...");

        new Thread() {
            public void run() {

                try {

                    Server.Requests.removeAdmiredUser(uid);

                }  catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;

                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if ((progressDialog != null) && progressDialog.isShowing())
                        try {
                            progressDialog.dismiss();
                        } catch (java.lang.IllegalArgumentException illegalE) {

                        }
                    return;
                } catch (Exception e) {

                    FirebaseCrash.report(e);
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if ((progressDialog != null) && progressDialog.isShowing())
                        try {
                            progressDialog.dismiss();
                        } catch (java.lang.IllegalArgumentException illegalE) {

                        }
                    return;
                }

                dataCounts = Server.getSecretAdmirerCounts();

                Message message = handler.obtainMessage(1, userRemoved);
                handler.sendMessage(message);

                if ((progressDialog != null) && progressDialog.isShowing())
                    try {
                        progressDialog.dismiss();
                    } catch (java.lang.IllegalArgumentException illegalE) {

                    }
            }
        }.start();
    }

    /**
     * Same flow as removeSecretAdmirer, but sent as a match removal. It posts the same userRemoved
     * status, so both removals share one handler branch.
     */
    public void removeMatchedAdmirer(final String uid) {

        if (toast != null)
            toast.cancel();

        progressDialog = ProgressDialog.show(SecretAdmirerActivity.this, "", "Removing...");

        new Thread() {
            public void run() {

                try {

                    Server.Requests.removeMatchedUser(uid);

                }  catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;

                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if ((progressDialog != null) && progressDialog.isShowing())
                        try {
                            progressDialog.dismiss();
                        } catch (java.lang.IllegalArgumentException illegalE) {

                        }
                    return;
                } catch (Exception e) {

                    FirebaseCrash.report(e);
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if ((progressDialog != null) && progressDialog.isShowing())
                        try {
                            progressDialog.dismiss();
                        } catch (java.lang.IllegalArgumentException illegalE) {

                        }
                    return;
                }

                dataCounts = Server.getSecretAdmirerCounts();

                Message message = handler.obtainMessage(1, userRemoved);
                handler.sendMessage(message);

                if ((progressDialog != null) && progressDialog.isShowing())
                    try {
                        progressDialog.dismiss();
                    } catch (java.lang.IllegalArgumentException illegalE) {

                    }
            }
        }.start();
    }

    /**
     * Pays the fine. On success the handler checks Server for confirmation before reloading people
     * and showing the server's message.
     */
    public void payFine() {

        if (!isFinishing()) {

            if (toast != null)
                toast.cancel();

            progressDialog = ProgressDialog.show(SecretAdmirerActivity.this, "", "Removing ban...");
            progressDialog.setCancelable(true);

        }

        new Thread() {
            public void run() {

                try {

                    Server.Requests.secretAdmirerPayFine();

                }  catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;

                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if ((progressDialog != null) && progressDialog.isShowing())
                        try {
                            progressDialog.dismiss();
                        } catch (java.lang.IllegalArgumentException illegalE) {

                        }
                    return;
                } catch (final Exception e) {

                    FirebaseCrash.report(e);
                    Log.d("SecretAdmirerException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if ((progressDialog != null) && progressDialog.isShowing())
                        try {
                            progressDialog.dismiss();
                        } catch (java.lang.IllegalArgumentException illegalE) {

                        }
                    return;
                }

                Message message = handler.obtainMessage(1, finePaid);
                handler.sendMessage(message);

                if ((progressDialog != null) && progressDialog.isShowing())
                    try {
                        progressDialog.dismiss();
                    } catch (java.lang.IllegalArgumentException illegalE) {

                    }
            }
        }.start();
    }

    /**
     * Buys more guesses. On success the handler decides from the buy message whether the board is
     * refreshed.
     */
    public void buyGuesses() {

        if (!isFinishing()) {

            if (toast != null)
                toast.cancel();

            progressDialog = ProgressDialog.show(SecretAdmirerActivity.this, "", "Buying guesses...");
            progressDialog.setCancelable(true);

        }

        new Thread() {
            public void run() {

                try {

                    Server.Requests.secretAdmirerBuyGuesses();

                }  catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;

                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if ((progressDialog != null) && progressDialog.isShowing())
                        try {
                            progressDialog.dismiss();
                        } catch (java.lang.IllegalArgumentException illegalE) {

                        }
                    return;
                } catch (final Exception e) {

                    FirebaseCrash.report(e);
                    Log.d("SecretAdmirerException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if ((progressDialog != null) && progressDialog.isShowing())
                        try {
                            progressDialog.dismiss();
                        } catch (java.lang.IllegalArgumentException illegalE) {

                        }
                    return;
                }

                Message message = handler.obtainMessage(1, guessesBought);
                handler.sendMessage(message);

                if ((progressDialog != null) && progressDialog.isShowing())
                    try {
                        progressDialog.dismiss();
                    } catch (java.lang.IllegalArgumentException illegalE) {

                    }
            }
        }.start();
    }

    /**
     * Keeps the pager ahead of the data. With 20 people and position 18, the next page is
     * requested one step early and the pager jumps to 19. At position 19 the pager stays put until
     * more people arrive.
     */
    public void showNext() {
        if (selectedUserPosition == secretAdmirerPeople.length - 2 && isFetching != true)
            getSecretAdmirerPeople();

        if (selectedUserPosition < secretAdmirerPeople.length - 1)
            photoViewer.setCurrentItem(selectedUserPosition + 1, false);
    }

    /**
     * Age picker. The button label always changes, but a new load starting from page 0 runs only
     * when the chosen code differs from the current one.
     */
    public void showAgeFilter() {

        final Button ageFilterBtn = (Button) findViewById(R.id.age);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SecretAdmirerActivity.this, android.R.layout.select_dialog_item, ageOptions);

        AlertDialog.Builder builder = new AlertDialog.Builder(SecretAdmirerActivity.this);
        builder.setTitle("");
        builder.setAdapter(adapter, new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int pos) {

                ageFilterBtn.setText(Html.fromHtml("Age<br><font color='#FFFF00'>(" + ageOptions[pos] +")</font>"));

                if (!ageFilter.equals(ageValues[pos])) {
                    ageFilter = ageValues[pos];
                    resetAndGetSecretAdmirerPeople();
                }

            }

        });


        AlertDialog dialog = builder.create();

        try {
            // Display the AlertDialog
            dialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Gender picker with the same rule: choosing the current gender again only relabels the
     * button.
     */
    public void showGenderFilter() {

        final Button genderFilterBtn = (Button) findViewById(R.id.gender);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SecretAdmirerActivity.this, android.R.layout.select_dialog_item, genderOptions);

        AlertDialog.Builder builder = new AlertDialog.Builder(SecretAdmirerActivity.this);
        builder.setTitle("");
        builder.setAdapter(adapter, new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int pos) {

                genderFilterBtn.setText(Html.fromHtml("Gender<br><font color='#FFFF00'>(" + genderOptions[pos] +")</font>"));

                if (!genderFilter.equals(genderValues[pos])) {
                    genderFilter = genderValues[pos];
                    resetAndGetSecretAdmirerPeople();
                }

            }

        });


        AlertDialog dialog = builder.create();

        try {
            // Display the AlertDialog
            dialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Asks for confirmation. Yes removes an admired person on tab 2 or a match on tab 3, and No
     * leaves everything unchanged.
     */
    public void removeCheck(final int tab, final String userId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        // Set the title
        builder.setTitle("");

        // Set the message for the alert
        builder.setMessage("Are you sure you wanna remove this user?");

        // Add a positive button
        builder.setPositiveButton("Yes",
                new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        if (tab == 2) {

                            removeSecretAdmirer(userId);

                        } else if (tab == 3) {

                            removeMatchedAdmirer(userId);

                        }

                    }

                });

        // Add a negative button
        builder.setNegativeButton("No",
                new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }

                });

        // Create an AlertDialog
        AlertDialog dialog = builder.create();

        try {
            // Display the AlertDialog
            dialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Shown when the board of a finished round is tapped. OK clears the board and loads a new
     * round.
     */
    public void guessNextAdmirer() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        // Set the title
        builder.setTitle("");

        // Set the message for the alert
        builder.setMessage("Guess Next Admirer");

        // Add a positive button
        builder.setPositiveButton(getString(R.string.OK),
                new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        secretAdmirerGuess = null;
                        pgNum = 0;
                        friendsGrid.setAdapter(null);
                        getSecretAdmirerGuess();
                    }

                });

        // Create an AlertDialog
        AlertDialog dialog = builder.create();

        try {
            // Display the AlertDialog
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Restarts the people pager from page 0. Setting the adapter to null makes populateTabs build
     * a new one for the new results.
     */
    public void resetAndGetSecretAdmirerPeople() {

        secretAdmirerPeople = null;
        pgNum = 0;
        photoViewer.setAdapter(null);
        getSecretAdmirerPeople();

    }

    /**
     * The lifecycle hooks only log, under the FriendsActivity tag, and then defer to the
     * framework.
     */
    @Override
    protected void onStart() {
        Log.i("FriendsActivity", "FriendsActivity onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i("FriendsActivity", "FriendsActivity onStop");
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
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    public void onWindowsFocusChanged(boolean hasFocus) {
        Log.i("FriendsActivity", "FriendsActivity onBackPressed " + hasFocus);
    }

    /**
     * Inside a parent, the first back press opens the side panel, and a back press while the panel
     * is shown closes the activity. A standalone activity closes at once.
     */
    @Override
    public void onBackPressed() {
        Log.i("FriendsActivity", "FriendsActivity onBackPressed");
        if (getParent() != null) {

            if (MainActivity.viewActionsContentView.isActionsShown())
                finish();
            else
                MainActivity.viewActionsContentView.showActions();
        } else {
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
     * Any menu item returns to MainActivity. CLEAR_TOP removes activities above an existing
     * MainActivity instead of stacking a new one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning true keeps the menu available every time it is opened.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return true;
    }

}
