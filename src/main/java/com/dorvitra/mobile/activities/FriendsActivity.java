/*
 * Shows one member's friends, family, fans and related lists in six tabs that share a single grid.
 * Each list loads page by page on background threads, and every loaded list is cached in the
 * shared data cache, keyed by tab id and user id. getFriends starts a fetch; the worker thread
 * appends the page to friendItems and posts a status string to handler, which redraws through
 * populateTabs on the main thread. Grid taps open an options dialog, and its actions (family, top
 * friends, unfriend, like, rate, captcha) each run a server call on a worker and report back
 * through the same handler. Tab changes reset the paging state held in pgNum, isEnd, isFetching
 * and friendItems.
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
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.FriendItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.UserDataCounts;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Implements OnTabChangeListener so that switching tabs resets paging and reloads the grid through
 * onTabChanged.
 */
public class FriendsActivity extends Activity implements OnTabChangeListener {
    /**
     * Holds the last error text built on a worker thread just before it is posted to handler.
     * Several workers write it, so it only means something at the moment a message is built from
     * it.
     */
    private String messageString = "";
    private TabHost mTabHost;

    private Toast toast;
    private ProgressDialog progressDialog;

    /**
     * Tab index read from the "tab" intent extra, defaulting to 0. It is applied once in onCreate,
     * before the tab listener is registered.
     */
    private int selectTab;

    /**
     * Id of the member whose lists are shown, taken from the intent. It is part of every cache
     * key, so two members' lists never share an entry.
     */
    private String userId = "";
    private String userName = "";
    private String userColor="";

    public FriendsAdapter friendsAdapter;
    public FriendsAdapter familyAdapter;

    /**
     * List shown for the current tab. It grows with each fetched page and is reset to null on a
     * tab change, so the next first page replaces it instead of being appended. The same array
     * object is also stored in the data cache.
     */
    private FriendItem[] friendItems;
    private FriendItem[] familyItems;

    /**
     * Member picked from the grid and his index into friendItems. After an action succeeds,
     * handler uses the index to edit or remove that entry in the cached array.
     */
    private FriendItem selectedUser;
    private int selectedUserPosition;

    private Dialog mDialog;
    /**
     * Status strings that handler tells apart only by equals. Any other non-empty text posted to
     * handler is shown as a toast.
     */
    final String fetched = "Fetched";
    final String noMore = "No more";

    public GridView friendsGrid;
    public ListView list;

    /**
     * Next page to request. At 0, getFriends may serve the whole list from the cache instead of
     * calling the server.
     */
    int pgNum = 0;
    /**
     * Set when a fetched page comes back empty. It blocks further fetches until onTabChanged or a
     * top-friend change resets it.
     */
    boolean isEnd = false;
    /**
     * Keeps a second fetch from starting while one is running. Both the worker thread and the main
     * thread write it.
     */
    boolean isFetching = false;

    /**
     * Result strings posted by the action workers. Each one picks the matching branch in handler.
     */
    final String removed = "Removed";
    final String addedToFamily = "Added to Family";
    final String removedFromFamily = "Removed from Family";
    final String addedToTopFriends = "Added to Top Friends";
    final String removedFromTopFriends = "Removed from Top Friends";
    final String userUnFriended = "Member Unfriended";
    final String captchaValidated = "Captcha Validated";
    final String userLiked = "User Liked";
    final String userRated = "User Rated";

    /**
     * The grid button and item index from the last successful like or rate. The worker sets them
     * before posting, so handler can swap that button's drawable and flag that item.
     */
    ImageButton likeUserBtn;
    ImageButton rateUserBtn;
    int selectedMemberPosition;
    String selectedItemId;
    String selectedItemName;
    String selectedItemColor;

    /**
     * Loader and display options used only for the captcha image. Easter-egg images go through
     * Glide instead.
     */
    protected ImageLoader imageLoader;
    DisplayImageOptions options;

    private UserDataCounts dataCounts;

    /**
     * Parallel arrays indexed by tab position. tabs gives each tab's tag and label, and tabIds
     * gives the request type and cache key. For example, tab 4 maps to "important", with cache key
     * "important_"+userId and page key "important_"+userId+"_pg". populateTabs and handler
     * hard-code indexes in this same order.
     */
    String[] tabs={"Friends","Family","Fans","Fan Of","❗Friends","❗Fans"};
    String[] tabIds={"friends","family","fans","fanof","important","importantfans"};

    /**
     * Length of friendItems before the last append, used to scroll to the first new row. For
     * example, with 20 items and a 20-item page, it is 20 and the grid scrolls to position 21.
     */
    private int lastGridVal = 0;

    public OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Ignores empty text. Otherwise it inflates the custom toast layout and keeps the new Toast in
     * the toast field, so later actions can cancel it before showing their progress dialog.
     */
    public void showToast(String msg) {
        if (msg.length() == 0) return;
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.toast_custom));

        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(msg);

        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * One debounce timestamp shared by the menu, search, close and captcha buttons. A click within
     * 1000 ms of an accepted click on any of them is dropped. For example, search accepted at 5000
     * ms makes a close tap at 5600 ms do nothing.
     */
    private long mLastClickTime = 0;

    /**
     * Reads the intent, sizes the grid, builds the tabs, wires every button and listener, then
     * starts the first load. The tab listener is attached after the initial tab is selected, so
     * that selection does not trigger a second fetch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends);

        // Sets up the shared image loader with default settings for the captcha image.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // Every missing, empty or failed image shows the same placeholder. RGB_565 stores two
        // bytes per pixel instead of four for ARGB_8888, and EXACTLY scales images to the target
        // view size.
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

        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        userColor = intent.getStringExtra("userColor");
        selectTab = intent.getIntExtra("tab", 0);

        // A missing or empty colour falls back to white, so the HTML font tag always gets a
        // six-digit value after '#'.
        String titleColor = userColor;
        if(titleColor==null || titleColor.length()==0)
            titleColor = "FFFFFF";

        ((TextView) findViewById(R.id.featureTitle)).setText(Html.fromHtml("<font color='#"+titleColor+"'>"+userName + "'s </font>Friends, Family & Fans"));

        // Applies only when no userId came in and the activity is embedded in a parent. It then
        // shows the logged-in member's own lists under a first-person heading.
        if (userId == null && getParent() != null) {
            userId = Server.getUser().id;
            ((TextView) findViewById(R.id.featureTitle)).setText("My Friends, Family & Fans");
        }

        friendsGrid = (GridView) findViewById(R.id.friendsGrid);
        // Grid columns are 100 dp, or 140 dp on large screens. applyDimension turns these into
        // pixels, giving 200 px or 280 px at density 2.0.
        int columnWidthBasis = 100;

        // Masks screenLayout down to its size bits so the value can be compared with the SIZE
        // constants.
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
            columnWidthBasis = 140;

        int columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, columnWidthBasis, getResources().getDisplayMetrics());
        friendsGrid.setColumnWidth(columnWidth);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);

        // setup() must run before tabs are added, because this TabHost is found by id rather than
        // supplied by a TabActivity.
        mTabHost.setup();

        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

        // Tabs are created only when the widget has none yet, so the six tabs are not added twice.
        if (mTabHost.getTabWidget().getTabCount() == 0) createTabs();

        // Selecting the tab before setOnTabChangedListener means onTabChanged does not run here.
        // The first load comes from the getFriends call at the end of onCreate.
        mTabHost.setCurrentTab(selectTab);

        mTabHost.setOnTabChangedListener(this);

        // The grid position indexes straight into friendItems, so the adapter must show that array
        // in the same order.
        friendsGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectedUser = friendItems[position];
                selectedUserPosition = position;

                showOptions();
            }
        });

        // Asks for the next page once the user stops scrolling with the last item in view. For
        // example, first visible 8, 12 visible and 20 in total means 8 + 12 = 20, so a fetch
        // starts.
        friendsGrid.setOnScrollListener(new GridView.OnScrollListener() {
            int currentFirstVisibleItem, currentVisibleItemCount, currentScrollState, totalItemsCount;

            // Loads the next page once scrolling stops at the end of the grid
            private void isScrollCompleted() {
                if (this.currentScrollState == SCROLL_STATE_IDLE && (this.currentFirstVisibleItem + this.currentVisibleItemCount) == this.totalItemsCount) {
                    if(isFetching) return;

                    // Continues from the page number stored with the cached list, not from pgNum
                    // alone. For example, a cached page 2 gives pgNum 3. pgNum is then above 0, so
                    // getFriends skips its cache shortcut and calls the server.
                    if(Server.getDataCache().get(tabIds[mTabHost.getCurrentTab()]+"_"+userId+"_pg")!=null)
                        pgNum = ((Integer)Server.getDataCache().get(tabIds[mTabHost.getCurrentTab()]+"_"+userId+"_pg"))+1;

                    getFriends();

                }
            }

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


        });

        final ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);

        // Standalone, the button shows a back arrow and closes the screen. Embedded in a parent,
        // it toggles the main activity's actions panel.
        if(getParent()==null)
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        else
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));

        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));

        showMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The actions panel is reached through a static field on MainActivity, so this
                // branch runs only when the activity is embedded.
                if(getParent()!=null) {
                    if (MainActivity.viewActionsContentView.isActionsShown())
                        MainActivity.viewActionsContentView.showContent();
                    else MainActivity.viewActionsContentView.showActions();
                } else {
                    finish();
                }
            }
        });

        final ImageButton searchFriends = (ImageButton) findViewById(R.id.searchFriends);
        searchFriends.setOnTouchListener(new ButtonOnTouchHighlighter(searchFriends));

        // Opens the search screen with the "friendsOnly" extra set to "1".
        searchFriends.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(FriendsActivity.this, SearchActivity.class);
                intent.putExtra("friendsOnly", "1");
                startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.familyBonus)).setOnClickListener(new OnClickListener() {

            // Opens the family bonus screen. The label is shown only on the Family tab.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendsActivity.this, FamilyBonusActivity.class);
                startActivity(intent);
            }
        });

        (findViewById(R.id.familyBonus)).setVisibility(View.GONE);

        (findViewById(R.id.inFamily)).setVisibility(View.GONE);

        // Only on the Family tab are the bonus and in-family controls shown. In-family stays
        // dimmed to half alpha and disabled unless the lists belong to the logged-in member.
        // onTabChanged repeats this so the controls follow tab switches.
        if(mTabHost.getCurrentTab()==1) {
            (findViewById(R.id.familyBonus)).setVisibility(View.VISIBLE);

            (findViewById(R.id.inFamily)).setVisibility(View.VISIBLE);

            (findViewById(R.id.inFamily)).setEnabled(true);
            (findViewById(R.id.inFamily)).setAlpha(1);

            if(!userId.equals(Server.getUser().id)) {
                (findViewById(R.id.inFamily)).setEnabled(false);
                (findViewById(R.id.inFamily)).setAlpha((float) 0.5);
            }

        }

        (findViewById(R.id.inFamily)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the member's vic value is "1", this opens the family screen. Otherwise it
                // stores the member himself as the selected recipient and opens the VIP screen
                // titled "Renew VIP".
                if(Server.getUser().vic.equals("1")) {
                    Intent intent = new Intent(FriendsActivity.this, FamilyActivity.class);
                    startActivity(intent);
                } else {
                    RecipientItem recipient = new RecipientItem();
                    recipient.user_id = Server.getUser().id;
                    recipient.dname = Server.getUser().nickname;
                    recipient.lclass = Server.getUser().lclass;
                    recipient.photo_url = Server.getUser().profile_image;
                    Server.setSelectedRecipient(recipient);

                    Intent intent = new Intent(FriendsActivity.this, VIPActivity.class);
                    intent.putExtra("title", "Renew VIP");
                    startActivity(intent);
                }
            }
        });

        Button closeGame = (Button) findViewById(R.id.closeGame);
        closeGame.setOnTouchListener(new ButtonOnTouch(closeGame));
        // Hides the overlay at once. It sends a tracking call on its own thread and ignores any
        // error from it.
        closeGame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Thread friendsThread = new Thread() {
                    public void run() {
                        try {
                            Server.Requests.track("Game Overlay - " + "Popup dismissed");
                        } catch (Exception e) {
                        }
                    }
                };

                friendsThread.start();

                ((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);

            }
        });

        Button captchaCheck = (Button) findViewById(R.id.captchaCheck);
        captchaCheck.setOnTouchListener(new ButtonOnTouch(captchaCheck));
        // Submits the captcha text through the debounced validateCaptcha overload with no
        // arguments.
        captchaCheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                validateCaptcha();
            }
        });

        // Initial load for the tab chosen from the intent.
        getFriends();
    }

    /**
     * Loads the current tab's list. With pgNum 0 and a cached list, it shows the cache at once.
     * Otherwise it fetches page pgNum on a worker thread, unless a fetch is running or the end was
     * reached. The worker appends the page, updates the cache and paging state, then posts fetched
     * or noMore to handler.
     */
    public void getFriends() {
        // Only a first-page request is served from the cache. The cached array already holds every
        // page loaded so far, so all of them come back without a network call.
        if (pgNum == 0 && Server.getDataCache().get(tabIds[mTabHost.getCurrentTab()]+"_"+userId)!=null) {
            friendItems = (FriendItem[]) Server.getDataCache().get(tabIds[mTabHost.getCurrentTab()]+"_"+userId);
            dataCounts = (UserDataCounts) Server.getDataCache().get("dataCounts_"+userId);
            populateTabs();
            return;
        }

        if (isFetching) return;

        if (isEnd == true) return;

        isFetching = true;

        try {
            if (toast != null) {
                toast.cancel();
            }

            // Errors while showing the dialog are swallowed, so the fetch still starts if the
            // window cannot show it.
            progressDialog = ProgressDialog.show(FriendsActivity.this, "", "Fetching...");
            progressDialog.setCancelable(true);
        } catch (Exception e) {
        }

        // Tab and page are captured now. The worker then asks for what was current when the fetch
        // began, and can later detect that the tab changed.
        final int tab = mTabHost.getCurrentTab();
        final int page = pgNum;

        Thread friendsThread = new Thread() {
            public void run() {

                try {
                    // The results are not returned by this call. They are read afterwards through
                    // Server.getFriendItems and Server.getUserDataCounts.
                    Server.Requests.getFriends(tabIds[tab], userId, page);
                } catch (Server.Requests.ErrorException e) {
                    // A failed fetch must clear isFetching itself, because handler clears it only
                    // for fetched and noMore. The server's error text is then posted as a toast.
                    isFetching = false;
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }
                    return;
                } catch (Exception e) {
                    // Unexpected exceptions are reported to Firebase Crash and the user sees the
                    // generic something_wrong string. The exception text assigned to messageString
                    // just before is overwritten.
                    isFetching = false;
                    FirebaseCrash.report(e);
                    Log.d("BlingException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }
                    return;
                }

                // A tab switch during the fetch makes this page stale; it is dropped and the
                // current tab is loaded instead.
                if (tab != mTabHost.getCurrentTab()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                    // The retry is posted to the main thread, so getFriends reads the new tab and
                    // touches the dialog there. isFetching is cleared first so the retry is not
                    // blocked by the guard.
                    handler.post(new Runnable() {
                        public void run() {
                            isFetching = false;
                            getFriends();
                        }
                    });
                    return;
                }

                // A null list means this is a first page and it replaces the list. Otherwise
                // ArrayUtils.addAll returns a new, longer array, and lastGridVal keeps the old
                // length. For example, 20 + 20 gives 40 with lastGridVal 20.
                if (friendItems == null)
                    friendItems = Server.getFriendItems();
                else {
                    lastGridVal = friendItems.length;
                    friendItems = (FriendItem[]) ArrayUtils.addAll(friendItems, Server.getFriendItems());
                }

                // The counts shown in the tab labels are replaced with each page's response.
                dataCounts = Server.getUserDataCounts();

                // The whole accumulated array is cached, together with the page just loaded. A
                // later first-page request then restores every page, and scrolling resumes from
                // page + 1.
                Server.setDataCache(tabIds[tab]+"_"+userId, friendItems);
                Server.setDataCache(tabIds[tab]+"_"+userId+"_pg", page);
                Server.setDataCache("dataCounts_"+userId, dataCounts);

                pgNum = page + 1;

                // An empty page ends paging for this tab and produces a "No more" toast. Its page
                // number has already been stored, so the cache still counts it.
                if (Server.getFriendItems().length == 0) {
                    isEnd = true;

                    Message msg = handler.obtainMessage(1, noMore);
                    handler.sendMessage(msg);
                } else {
                    isEnd = false;

                    Message msg = handler.obtainMessage(1, fetched);
                    handler.sendMessage(msg);
                }

                try {
                    // dismiss can throw IllegalArgumentException when the dialog's window is no
                    // longer attached. That case is ignored.
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        };
        friendsThread.start();
    }

    /**
     * Runs on the main thread. isFetching is cleared by a page result here, and by a failed fetch
     * before it posts its error, so action results do not end a fetch that is still running.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message carries a String in obj. Branches are tried in order, and the first
            // match wins.
            String text = (String) msg.obj;
            if (text.equals(fetched) || text.equals(noMore)) {
                isFetching = false;
            }

            if (text.equals(fetched)) {
                populateTabs();
            } else if (text.equals(noMore)) {
                // Family and Fan Of get a "Members" suffix after the tab tag. For example, Family
                // gives "No more Family Members" and tab 0 gives "No more Friends".
                if(mTabHost.getCurrentTab()==1 || mTabHost.getCurrentTab()==3)
                    showToast("No more "+mTabHost.getCurrentTabTag()+" Members");
                else
                    showToast("No more "+mTabHost.getCurrentTabTag());
            } else if ((text.equals(addedToFamily) || text.equals(removedFromFamily))
                    && (mTabHost.getCurrentTab()==0 || mTabHost.getCurrentTab()==4)) {

                showToast(Server.getMessage().message_text);

                if(mTabHost.getCurrentTab()==0) {
                    friendItems = ((FriendItem[]) Server.getDataCache().get("friends_"+userId));
                    String newVal = "1";
                    if(!Server.isFamily()) newVal = "0";

                    friendItems[selectedUserPosition].isfamily = newVal;
                    Server.setDataCache("friends_"+userId, friendItems);
                    populateTabs();

                    Server.setDataCache("family_"+userId, null);
                } else if(mTabHost.getCurrentTab()==4) {
                    friendItems = ((FriendItem[]) Server.getDataCache().get("important_"+userId));
                    String newVal = "1";
                    if(!Server.isFamily()) newVal = "0";

                    friendItems[selectedUserPosition].isfamily = newVal;
                    Server.setDataCache("important_"+userId, friendItems);
                    populateTabs();

                    Server.setDataCache("family_"+userId, null);
                }

            } else if (text.equals(addedToTopFriends)) {

                showToast(Server.getMessage().message_text);

                Log.i("isTopFriend", "isTopFriend"+Server.isTopFriend());

                if(Server.isTopFriend()) {

                    if(mTabHost.getCurrentTab()==0) {
                        friendItems = ((FriendItem[]) Server.getDataCache().get("friends_"+userId));
                        Server.setDataCache("friends_"+userId, null);

                        pgNum = 0;
                        isEnd = false;
                        Server.setDataCache("friends_"+userId+"_pg", pgNum);
                        friendItems = null;

                        friendsGrid.setAdapter(null);

                        getFriends();

                    } else if(mTabHost.getCurrentTab()==4) {
                        friendItems = ((FriendItem[]) Server.getDataCache().get("important_"+userId));
                        friendItems[selectedUserPosition].istopfriend = "" + Server.isTopFriend();

                        Server.setDataCache("important_"+userId, friendItems);
                        populateTabs();

                        Server.setDataCache("friends_"+userId, null);

                    }

                }

            } else if (text.equals(removedFromTopFriends)) {

                showToast(Server.getMessage().message_text);

                Log.i("isTopFriend", "isTopFriend"+Server.isTopFriend());

                // Mirrors the add branch. On ❗Friends, the flag is set to "", which showOptions
                // reads as not a top friend. The friends cache is cleared so Friends reloads
                // later.
                if(!Server.isTopFriend()) {

                    if(mTabHost.getCurrentTab()==0) {
                        friendItems = ((FriendItem[]) Server.getDataCache().get("friends_"+userId));
                        Server.setDataCache("friends_"+userId, null);

                        pgNum = 0;
                        isEnd = false;
                        Server.setDataCache("friends_"+userId+"_pg", pgNum);
                        friendItems = null;

                        friendsGrid.setAdapter(null);

                        getFriends();


                    } else if(mTabHost.getCurrentTab()==4) {
                        friendItems = ((FriendItem[]) Server.getDataCache().get("important_"+userId));
                        friendItems[selectedUserPosition].istopfriend = "";

                        Server.setDataCache("important_"+userId, friendItems);
                        populateTabs();

                        Server.setDataCache("friends_"+userId, null);

                    }
                }
            } else if (text.equals(userUnFriended)) {

                showToast(Server.getMessage().message_text);

                // ArrayUtils.remove returns a new array without the selected entry. If the index
                // is out of range, the exception is swallowed and the array stays as it was. The
                // friends count is stored as text, so it is parsed, decremented and stored back,
                // for example "12" to "11".
                if(mTabHost.getCurrentTab()==0) {
                    friendItems = ((FriendItem[]) Server.getDataCache().get("friends_"+userId));
                    try{
                        friendItems = (FriendItem[]) ArrayUtils.remove(friendItems, selectedUserPosition);
                    } catch(Exception e) {}

                    dataCounts = (UserDataCounts) Server.getDataCache().get("dataCounts_"+userId);
                    dataCounts.friends = "" + (Integer.parseInt(dataCounts.friends) - 1);

                    Server.setDataCache("friends_"+userId, friendItems);
                    Server.setDataCache("dataCounts_"+userId, dataCounts);

                    populateTabs();

                } else if(mTabHost.getCurrentTab()==4) {
                    friendItems = ((FriendItem[]) Server.getDataCache().get("important_"+userId));
                    try{
                        friendItems = (FriendItem[]) ArrayUtils.remove(friendItems, selectedUserPosition);
                    } catch(Exception e) {}

                    dataCounts = (UserDataCounts) Server.getDataCache().get("dataCounts_"+userId);
                    dataCounts.important = "" + (Integer.parseInt(dataCounts.important) - 1);

                    Server.setDataCache("important_"+userId, friendItems);
                    Server.setDataCache("dataCounts_"+userId, dataCounts);

                    populateTabs();

                    Server.setDataCache("friends_"+userId, null);

                }

            } else if (text.equals(removedFromFamily) && mTabHost.getCurrentTab()==1) {
                friendItems = ((FriendItem[]) Server.getDataCache().get("family_"+userId));
                try{
                    friendItems = (FriendItem[]) ArrayUtils.remove(friendItems, selectedUserPosition);
                } catch(Exception e) {}

                dataCounts = (UserDataCounts) Server.getDataCache().get("dataCounts_"+userId);
                dataCounts.family = "" + (Integer.parseInt(dataCounts.family) - 1);

                Server.setDataCache("family_"+userId, friendItems);
                Server.setDataCache("dataCounts_"+userId, dataCounts);

                populateTabs();

                showToast(Server.getMessage().message_text);

            } else if (text.equals(userLiked)) {
                // If the server asks for a captcha, only the captcha overlay is shown. The button,
                // the liked flag and the counter are then left unchanged.
                if(Server.showCaptcha()) {
                    showAppCaptcha();
                } else {
                    showToast("+"+ Server.getPhotoRatingPoints() +" Points awarded!");

                    likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));

                    // The flag is written into the array and cached under the current tab's key.
                    // The grid keeps the change after a reload from the cache.
                    friendItems[selectedMemberPosition].isliked = "1";
                    Server.setDataCache(tabIds[mTabHost.getCurrentTab()]+"_"+userId, friendItems);

                    // Keeps a running total of likes in the shared settings. commit writes it
                    // synchronously on the main thread.
                    int usersLiked = Server.getSettings().getInt("usersLiked", 0);
                    SharedPreferences.Editor editor = Server.getSettings().edit();
                    editor.putInt("usersLiked", ++usersLiked);
                    editor.commit();

                    if(Server.getEasterEgg()!=null) {
                        showEasterEgg();
                    }

                }

            } else if (text.equals(userRated)) {
                // Same flow as liking, but the toast shows the server's message text and the rated
                // counter is increased.
                if(Server.showCaptcha()) {
                    showAppCaptcha();
                } else {

                    showToast(Server.getMessage().message_text);

                    rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));

                    friendItems[selectedMemberPosition].israted = "1";
                    Server.setDataCache(tabIds[mTabHost.getCurrentTab()]+"_"+userId, friendItems);

                    int usersRated = Server.getSettings().getInt("usersRated", 0);
                    SharedPreferences.Editor editor = Server.getSettings().edit();
                    editor.putInt("usersRated", ++usersRated);
                    editor.commit();

                    if(Server.getEasterEgg()!=null) {
                        showEasterEgg();
                    }
                }

            } else if (text.equals(captchaValidated)) {
                // A validated answer may still be followed by a fresh captcha. The overlay is
                // hidden only when the server no longer asks for one.
                if (Server.showCaptcha()) {
                    showAppCaptcha();
                } else {
                    ((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
                }
            } else if(text.length()>0) {
                showToast(text);
            }

            return true;
        }

    });

    /**
     * Shows a message with a single OK button and ignores empty text. When the text contains
     * "removed" and the Family tab is open, OK also reloads the list from page 0.
     */
    public void showDialog(final String message) {
        if (message.length() == 0) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                if(message.contains("removed") && mTabHost.getCurrentTab()==1) {
                    friendItems = null;
                    pgNum = 0;

                    friendsGrid.setAdapter(null);

                    getFriends();

                }
            }
        });

        final AlertDialog alert = builder.create();

        try {
            alert.show();
        } catch(Exception e) {
        }
    }

    /**
     * Relabels every tab with its count from dataCounts and then shows friendItems in the grid.
     * Labels are changed only when counts are known, and indexes 0 to 5 must match the order of
     * tabs.
     */
    public void populateTabs() {
        float scale = getResources().getDisplayMetrics().density;

        int tabn=mTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < tabn; i++) {
            View v = mTabHost.getTabWidget().getChildTabViewAt(i);
            if (v == null) {
                continue;
            }

            View view = v.findViewById(android.R.id.title);

            if (view instanceof TextView) {
                RelativeLayout.LayoutParams paramsTV = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // The label is pulled up by 5 dp, converted by density. At density 3.0 that is -15
                // px.
                paramsTV.setMargins(0, (int) (-5 * scale), 0, 0);

                TextView tv = (TextView) view;
                tv.setLayoutParams(paramsTV);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                tv.setSingleLine(false);

                tv.setTypeface(null, Typeface.BOLD);

                view.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

                if(dataCounts!=null) {
                    Log.i("Friends", "Counts - " + dataCounts.family);
                    // Each label has two lines, the name and its count, for example
                    // "Friends\n(12)".
                    if(i==0) tv.setText("Friends\n("+dataCounts.friends+")");
                    else if(i==1) tv.setText("Family\n("+dataCounts.family+")");
                    else if(i==2) tv.setText("Fans\n("+dataCounts.fans+")");
                    else if(i==3) tv.setText("Fan of\n("+dataCounts.fanof+")");
                    else if(i==4) tv.setText("❗Friends\n("+dataCounts.important+")");
                    else if(i==5) tv.setText("❗Fans\n("+dataCounts.importantfans+")");
                }

            }
        }

        // A missing adapter means the list was reset, so a fresh adapter is built. Otherwise the
        // existing one is refilled, and once any page has been fetched (pgNum > 0) the grid
        // scrolls to the row after the old end.
        if (friendsGrid.getAdapter() == null) {
            friendsAdapter = new FriendsAdapter(FriendsActivity.this, friendItems);
            friendsGrid.setAdapter(friendsAdapter);

        } else {
            ((FriendsAdapter) friendsGrid.getAdapter()).refill(friendItems);

            if(pgNum>0) {
                try {
                    friendsGrid.smoothScrollToPosition(lastGridVal+1);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Switching tabs drops the list, page and end flag, removes the adapter, and loads the new tab
     * from the cache or from page 0. It then shows the Family-only controls as onCreate does.
     */
    @Override
    public void onTabChanged(String tabId) {
        isEnd = false;
        friendItems = null;
        pgNum = 0;

        friendsGrid.setAdapter(null);

        getFriends();

        (findViewById(R.id.familyBonus)).setVisibility(View.GONE);

        (findViewById(R.id.inFamily)).setVisibility(View.GONE);

        if(mTabHost.getCurrentTab()==1) {
            (findViewById(R.id.familyBonus)).setVisibility(View.VISIBLE);

            (findViewById(R.id.inFamily)).setVisibility(View.VISIBLE);

            (findViewById(R.id.inFamily)).setEnabled(true);
            (findViewById(R.id.inFamily)).setAlpha(1);

            if(!userId.equals(Server.getUser().id)) {
                (findViewById(R.id.inFamily)).setEnabled(false);
                (findViewById(R.id.inFamily)).setAlpha((float) 0.5);
            }
        }
    }

    /**
     * Adds one tab per label. Every content factory returns the same friendsGrid, so all tabs show
     * one grid whose data is swapped. The second loop shrinks each tab to 66% of its layout
     * height, truncated to an int; for example, 96 px becomes 63 px.
     */
    public void createTabs() {
        for(int i=0; i<tabs.length; i++) {
            TabSpec tab = mTabHost.newTabSpec(tabs[i]).setIndicator(tabs[i])
                    .setContent(new TabContentFactory() {
                        public View createTabContent(String tag) {
                            return friendsGrid;
                        }
                    });
            mTabHost.addTab(tab);
        }

        int tabn=mTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < tabn; i++) {
            View v = mTabHost.getTabWidget().getChildTabViewAt(i);
            if (v == null) {
                continue;
            }

            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = (int)(layoutParams.height*0.66);

            View view = v.findViewById(android.R.id.title);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setGravity(Gravity.CENTER);
                tv.setSingleLine(false);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

                tv.setTypeface(null, Typeface.BOLD);

                view.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                view.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

            }
        }
    }

    /**
     * Builds the option list for the selected member and acts on the chosen index. Entries 0 to 3
     * are the same on every tab. Family, top-friend and unfriend entries appear only on Friends
     * and ❗Friends for the logged-in member's own lists. On his own Family tab, entry 4 is a
     * removal. The other tabs get the four basic entries.
     */
    public void showOptions() {
        if (toast != null) {
            toast.cancel();
        }

        String[] itemsArray = new String[]{"View Profile", "Send a Bling", "Send a Gift", "View Photos"};

        if(mTabHost.getCurrentTab()==0 || mTabHost.getCurrentTab()==4) {
            // The labels at positions 4 and 5 depend on the member's flags. isfamily "1" offers
            // removal, and a non-empty istopfriend offers removal from top friends.
            if(userId.equals(Server.getUser().id))
                itemsArray = new String[]{"View Profile", "Send a Bling", "Send a Gift", "View Photos", !selectedUser.isfamily.equals("1")?"Add to Family":"Remove from Family", selectedUser.istopfriend.length() > 0 ?"Remove from Top Friends":"Add to Top Friends", "Unfriend"};
            else
                itemsArray = new String[]{"View Profile", "Send a Bling", "Send a Gift", "View Photos"};

        } else if(mTabHost.getCurrentTab()==1) {
            if(userId.equals(Server.getUser().id))
                itemsArray = new String[]{"View Profile", "Send a Bling", "Send a Gift", "View Photos", "Remove from Family"};
            else
                itemsArray = new String[]{"View Profile", "Send a Bling", "Send a Gift", "View Photos"};
        }

        final String[] items = itemsArray;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.select_dialog_item1, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(FriendsActivity.this);
        builder.setTitle("");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(item==0) {
                    Intent intent = new Intent(FriendsActivity.this, UserProfileActivity.class);
                    intent.putExtra("userId", selectedUser.user_id);
                    intent.putExtra("userName", selectedUser.dname);
                    intent.putExtra("userColor", selectedUser.lclass_color);
                    intent.putExtra("userImageUrl", selectedUser.photo_url);
                    startActivity(intent);

                } else if(item==1) {
                    // Bling and gift screens read the member from Server.setSelectedRecipient
                    // instead of from intent extras, so the recipient is stored before the screen
                    // starts.
                    RecipientItem recipient = new RecipientItem();
                    recipient.user_id = selectedUser.user_id;
                    recipient.dname = selectedUser.dname;
                    recipient.lclass = selectedUser.lclass;
                    recipient.lclass_color = selectedUser.lclass_color;
                    recipient.photo_url = selectedUser.photo_url;
                    Server.setSelectedRecipient(recipient);

                    Intent intent = new Intent(FriendsActivity.this, BlingShopActivity.class);
                    startActivity(intent);

                } else if(item==2) {
                    RecipientItem recipient = new RecipientItem();
                    recipient.user_id = selectedUser.user_id;
                    recipient.dname = selectedUser.dname;
                    recipient.lclass = selectedUser.lclass;
                    recipient.lclass_color = selectedUser.lclass_color;
                    recipient.photo_url = selectedUser.photo_url;
                    Server.setSelectedRecipient(recipient);

                    Intent intent = new Intent(FriendsActivity.this, GiftShopActivity.class);
                    startActivity(intent);

                } else if(item==3) {
                    Intent intent = new Intent(FriendsActivity.this, AlbumsActivity.class);
                    intent.putExtra("userId", selectedUser.user_id);
                    intent.putExtra("userName", selectedUser.dname);
                    intent.putExtra("userColor", selectedUser.lclass_color);
                    intent.putExtra("isSelectOnly", false);
                    startActivity(intent);
                } else if(item==4 && (mTabHost.getCurrentTab()==0 || mTabHost.getCurrentTab()==4)) {

                    if(items[item].equals("Add to Family")) {
                        addToFamily(selectedUser.user_id);
                    } else {
                        removeFromFamilyCheck(selectedUser.user_id);
                    }

                } else if(item==5 && (mTabHost.getCurrentTab()==0 || mTabHost.getCurrentTab()==4)) {

                    if(items[item].equals("Add to Top Friends")) {
                        addToTopFriends(selectedUser.user_id);
                    } else {
                        removeFromTopFriendsCheck(selectedUser.user_id);
                    }

                } else if(item==6 && (mTabHost.getCurrentTab()==0 || mTabHost.getCurrentTab()==4)) {
                    unfriendUserCheck(selectedUser.user_id);
                } else if(item==4 && mTabHost.getCurrentTab()==1) {
                    removeFromFamilyCheck(selectedUser.user_id);
                }

            }
        });

        final AlertDialog alert = builder.create();

        try {
            alert.show();
        } catch(Exception e) {
        }
    }

    /**
     * Asks before removing a family member. Only "Yes" calls removeFromFamily; "No" and the back
     * key close the dialog.
     */
    public void removeFromFamilyCheck(final String uid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage("Sure you wanna remove this member from your family ?")
                .setCancelable(true);

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        removeFromFamily(uid);
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });

        final AlertDialog alert = builder.create();

        try {
            alert.show();
        } catch(Exception e) {
        }
    }

    /**
     * Confirms before removeFromTopFriends is called. Any other choice does nothing.
     */
    public void removeFromTopFriendsCheck(final String uid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage("Sure you wanna remove this member from your top friends list ?")
                .setCancelable(true);

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        removeFromTopFriends(uid);
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });

        final AlertDialog alert = builder.create();

        try {
            alert.show();
        } catch(Exception e) {
        }
    }

    /**
     * Confirms before unFriendUser is called. Cancel does nothing.
     */
    public void unfriendUserCheck(final String uid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage("Sure you wanna unfriend this member?")
                .setCancelable(true);

        builder.setPositiveButton("Unfriend",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        unFriendUser(uid);
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });

        final AlertDialog alert = builder.create();

        try {
            alert.show();
        } catch(Exception e) {
        }
    }

    /**
     * Sends the unfriend request on a worker thread and posts userUnFriended on success. Handler
     * then removes the member at selectedUserPosition from the cached list. The progress dialog is
     * skipped while the activity is finishing, and it is dismissed only if it is showing.
     */
    public void unFriendUser(final String uid) {
        if (!FriendsActivity.this.isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }

            progressDialog = ProgressDialog.show(FriendsActivity.this, "", "Unfriending...");
            progressDialog.setCancelable(true);
        }

        Thread friendsThread = new Thread() {
            public void run() {

                try {
                    Server.Requests.unFriendUser(uid);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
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

                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                }

                Message msg = handler.obtainMessage(1, userUnFriended);
                handler.sendMessage(msg);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        };
        friendsThread.start();
    }

    /**
     * Sends the add request on a worker and posts addedToFamily on success. ProgressDialog.show
     * with three arguments gives a dialog the back key cannot cancel.
     */
    public void addToFamily(final String uid) {
        progressDialog = ProgressDialog.show(FriendsActivity.this, "", "Adding to Family...");

        Thread friendsThread = new Thread() {
            public void run() {
                try {
                    Server.Requests.addToFamily(uid);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                }

                Message msg = handler.obtainMessage(1, addedToFamily);
                handler.sendMessage(msg);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        };
        friendsThread.start();
    }

    /**
     * Posts removedFromFamily on success. Handler then flips the flag on Friends and ❗Friends, or
     * drops the entry on the Family tab.
     */
    public void removeFromFamily(final String uid) {
        progressDialog = ProgressDialog.show(FriendsActivity.this, "", "Removing from Family...");

        Thread friendsThread = new Thread() {
            public void run() {

                try {
                    Server.Requests.removeFromFamily(uid);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                }

                Message msg = handler.obtainMessage(1, removedFromFamily);
                handler.sendMessage(msg);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        };
        friendsThread.start();
    }

    /**
     * Posts addedToTopFriends on success. Handler then checks Server.isTopFriend before touching
     * the list.
     */
    public void addToTopFriends(final String uid) {
        if (!FriendsActivity.this.isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }

            progressDialog = ProgressDialog.show(FriendsActivity.this, "", "Adding to Top Friends...");
            progressDialog.setCancelable(true);
        }

        Thread friendsThread = new Thread() {
            public void run() {

                try {
                    Server.Requests.addToTopFriends(uid);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                }

                Message msg = handler.obtainMessage(1, addedToTopFriends);
                handler.sendMessage(msg);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        };
        friendsThread.start();
    }

    /**
     * Posts removedFromTopFriends on success. Handler acts only when Server.isTopFriend reports
     * false.
     */
    public void removeFromTopFriends(final String uid) {
        if (!FriendsActivity.this.isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }

            progressDialog = ProgressDialog.show(FriendsActivity.this, "", "Removing from Top Friends...");
            progressDialog.setCancelable(true);
        }

        Thread friendsThread = new Thread() {
            public void run() {

                try {
                    Server.Requests.removeFromTopFriends(uid);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                }

                Message msg = handler.obtainMessage(1, removedFromTopFriends);
                handler.sendMessage(msg);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        };
        friendsThread.start();
    }

    /**
     * Current tab index, 0 to 5, in the order of tabs.
     */
    public int getSelectedTab() {
        return mTabHost.getCurrentTab();
    }

    /**
     * Rates the member at imagePosition with 10, or 11 when the user's elevens total is above 0.
     * Any exception while reading that total keeps 10. The worker reads friendItems when it runs,
     * so the position must still match the list.
     */
    public void rateUser(final int imagePosition, final ImageButton rateUserGridBtn) {
        if (toast != null) {
            toast.cancel();
        }

        progressDialog = ProgressDialog.show(FriendsActivity.this, "", "Rating...");

        int temp = 10;

        try {
            if (Server.getUser().elevens().total > 0) temp = 11;
        } catch (Exception e) {
        }

        final int rating = temp;

        Thread friendsThread = new Thread() {
            public void run() {
                FriendItem temp_obj = (FriendItem) friendItems[imagePosition];
                Log.i("Button Tag", "Before Rating " + imagePosition + " " + rating + " " + temp_obj.user_id);

                try {
                    Server.Requests.rateUser(temp_obj.user_id, rating + "");
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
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

                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                }

                // Set before the message is sent, so handler updates this rating's button and
                // entry.
                rateUserBtn = rateUserGridBtn;
                selectedMemberPosition = imagePosition;

                Message msg = handler.obtainMessage(1, userRated);
                handler.sendMessage(msg);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        };
        friendsThread.start();
    }

    /**
     * Same selection as a grid tap, for callers that only have a position.
     */
    public void showFriendOptions(final int imagePosition) {
        selectedUser = friendItems[imagePosition];
        selectedUserPosition = imagePosition;

        showOptions();
    }

    /**
     * Likes the member at imagePosition on a worker. On success it records the button and
     * position, then posts userLiked so handler updates the button, the flag and the counter.
     */
    public void likeUser(final int imagePosition, final ImageButton likeUserGridBtn) {
        if (!FriendsActivity.this.isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }

            progressDialog = ProgressDialog.show(FriendsActivity.this, "", "Liking...");
            progressDialog.setCancelable(true);
        }

        Thread friendsThread = new Thread() {
            public void run() {

                Log.i("Button Tag", "Before Liking " + imagePosition);

                try {
                    Server.Requests.likeUser(friendItems[imagePosition].user_id);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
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

                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                }

                selectedMemberPosition = imagePosition;
                likeUserBtn = likeUserGridBtn;

                Message msg = handler.obtainMessage(1, userLiked);
                handler.sendMessage(msg);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        };
        friendsThread.start();
    }

    /**
     * Any entered text is sent to the server, which checks it. An empty field is cleared and the
     * keyboard reopened.
     */
    public void validateCaptcha() {
        // The keyboard is hidden before the field is read, whether or not the text is sent.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.captchaTxt)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        String userEnteredTxt = ((EditText) findViewById(R.id.captchaTxt)).getText().toString();

        if (userEnteredTxt.length() > 0) {
            validateCaptcha(userEnteredTxt);
        } else {
            ((EditText) findViewById(R.id.captchaTxt)).setText("");
            ((EditText) findViewById(R.id.captchaTxt)).requestFocus();

            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(((EditText) findViewById(R.id.captchaTxt)), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Sends the answer along with the token from the current captcha. On success, handler asks
     * Server.showCaptcha whether another round is needed.
     */
    public void validateCaptcha(final String enteredText) {
        if (!FriendsActivity.this.isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }

            progressDialog = ProgressDialog.show(FriendsActivity.this, "", "Validating...");
            progressDialog.setCancelable(true);
        }

        Thread friendsThread = new Thread() {
            public void run() {

                try {
                    Server.Requests.validateCaptcha(enteredText, Server.getCaptcha().captchatoken);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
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

                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                }

                Message msg = handler.obtainMessage(1, captchaValidated);
                handler.sendMessage(msg);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        };
        friendsThread.start();
    }

    /**
     * Turns the shared overlay into captcha mode by hiding the game and result views. It loads the
     * captcha image, clears the field and asks for the keyboard.
     */
    public void showAppCaptcha() {
        ((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.VISIBLE);

        (findViewById(R.id.captchaLayout)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.captchaBg)).setVisibility(View.VISIBLE);

        (findViewById(R.id.gameImg)).setVisibility(View.GONE);
        (findViewById(R.id.gameTitle)).setVisibility(View.GONE);
        (findViewById(R.id.gameText)).setVisibility(View.GONE);

        (findViewById(R.id.captchaAlcohol)).setVisibility(View.GONE);
        (findViewById(R.id.captchaResult)).setVisibility(View.GONE);

        (findViewById(R.id.lgGameImg)).setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.captchaBg)).setImageDrawable(getResources().getDrawable(R.drawable.captcha_bg));

        String imgUrl = Server.getCaptcha().captchaimg;
        // Image paths without "http" get the site host prefixed, so the loader always gets an
        // absolute URL.
        if (!imgUrl.startsWith("http")) imgUrl = "https://social.example" + imgUrl;

        // Rebuilds the loader if it is missing, so the image can still be shown.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(FriendsActivity.this));
        }

        imageLoader.displayImage(imgUrl, (ImageView) findViewById(R.id.captchaImg), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Out-of-memory failures clear both image caches. Other failures show the
                // placeholder from options.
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

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(((EditText) findViewById(R.id.captchaTxt)), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Turns the shared overlay into game mode and fills in the easter egg's title and text. It
     * loads its images with Glide and hides the overlay after its display time.
     */
    public void showEasterEgg() {
        ((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.gameTitle)).setText(Server.getEasterEgg().title);
        ((TextView) findViewById(R.id.gameText)).setText(Server.getEasterEgg().desc);

        (findViewById(R.id.gameImg)).setVisibility(View.GONE);
        (findViewById(R.id.lgGameImg)).setVisibility(View.GONE);

        (findViewById(R.id.gameTitle)).setVisibility(View.VISIBLE);
        (findViewById(R.id.gameText)).setVisibility(View.VISIBLE);
        (findViewById(R.id.captchaLayout)).setVisibility(View.GONE);
        (findViewById(R.id.captchaBg)).setVisibility(View.GONE);

        (findViewById(R.id.captchaAlcohol)).setVisibility(View.GONE);
        (findViewById(R.id.captchaResult)).setVisibility(View.GONE);

        String imgUrl = Server.getEasterEgg().img;
        String lgImgUrl = Server.getEasterEgg().lg_img;
        String bgImgUrl = Server.getEasterEgg().bg_img;

        String seconds = Server.getEasterEgg().display_time;

        int dispTime = 3000;
        try {
            // display_time is in seconds and is multiplied by 1000. A value that will not parse
            // keeps the 3000 ms default; for example, "5" gives 5000.
            dispTime = Integer.parseInt(seconds) * 1000;
        } catch (Exception e) {
        }

        // Site-relative image paths get the host prefix; the small image wins over the large one
        // when both are given.
        if (imgUrl.length() > 0) {
            if (!imgUrl.startsWith("http")) {
                imgUrl = "https://social.example" + imgUrl;
            }
            (findViewById(R.id.gameImg)).setVisibility(View.VISIBLE);

            try {
                Glide.with(this)
                        .load(imgUrl)
                        .into((ImageView) findViewById(R.id.gameImg));
            } catch (Exception e) {
            }
        } else if (lgImgUrl.length() > 0) {
            if (!lgImgUrl.startsWith("http")) {
                lgImgUrl = "https://social.example" + lgImgUrl;
            }
            (findViewById(R.id.lgGameImg)).setVisibility(View.VISIBLE);

            try {
                Glide.with(this)
                        .load(lgImgUrl)
                        .into((ImageView) findViewById(R.id.lgGameImg));
            } catch (Exception e) {
            }
        }

        // The background image is loaded into the same view the captcha uses as its background.
        if (bgImgUrl.length() > 0) {
            if (!bgImgUrl.startsWith("http")) {
                bgImgUrl = "https://social.example" + bgImgUrl;
            }
            ((ImageView) findViewById(R.id.captchaBg)).setVisibility(View.VISIBLE);

            try {
                Glide.with(this)
                        .load(bgImgUrl)
                        .into((ImageView) findViewById(R.id.captchaBg));
            } catch (Exception e) {
            }
        }

        // A new Handler on the calling thread's looper hides the overlay after dispTime. closeGame
        // can hide it sooner.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                ((FrameLayout) FriendsActivity.this.findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
            }
        }, dispTime); // Millisecond 1000 = 1 sec

    }

    /**
     * The lifecycle overrides below only log, then defer to the framework.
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

    /**
     * This runs only for changes the manifest declares as handled. Otherwise the activity is
     * recreated and onCreate runs again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onWindowsFocusChanged(boolean hasFocus) {
        Log.i("FriendsActivity", "FriendsActivity onBackPressed " + hasFocus);
    }

    @Override
    public void onBackPressed() {
        Log.i("FriendsActivity", "FriendsActivity onBackPressed");

        // Embedded, back first opens the actions panel, and a second back while it is open
        // finishes. Standalone, back simply finishes.
        if(getParent()!=null){
            if (MainActivity.viewActionsContentView.isActionsShown())
                finish();
            else MainActivity.viewActionsContentView.showActions();

        } else {
            finish();
        }
    }

    /**
     * Inflates the main activity's menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item returns to MainActivity. CLEAR_TOP finishes the activities above an
        // existing MainActivity in the task.
        Intent i = new Intent(getApplicationContext(),
                MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Returning true keeps the inflated menu shown without changes.
        return true;
    }
}
