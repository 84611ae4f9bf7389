/*
 * Shows a paged list of members who can be invited back, loading each page from the server on a
 * background thread and appending it whenever the user scrolls to the end of the list. Each
 * network action (getReinvites, reinviteUser, rateUser) shows a ProgressDialog, runs its request
 * on its own thread and reports the outcome by posting a String to the handler. The handler runs
 * on the main thread and either refreshes the list, updates the reinvite button, or shows the text
 * as a toast. The accumulated filteredItems array and the page counter pgNum are shared by those
 * threads, the handler and the list, and list positions index straight into filteredItems. The
 * header button and the back key either drive MainActivity's actions panel when this screen is
 * hosted inside a parent activity, or finish it when it runs on its own.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.ReinviteItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class ReinvitesActivity extends Activity {

    protected ImageLoader imageLoader;
    private TabHost mTabHost;
    private AlertFilterItem[] filters;
    private ProgressDialog progressDialog;
    public int selectedTab;
    public ArrayList<LazyAdapter> adapters;
    public ListView listView;
    public ArrayList<BlingAdapter> blingAdapters;
    public GridView blingGrid;
    public BlingAdapter blingAdapter;
    public ReinvitesAdapter adapter;
    private ReinviteItem[] filteredItems;
    private String messageString = "";
    private Dialog mDialog;
    String selectedItemName;
    ImageButton rateUserBtn;
    Button reinviteUserBtn;
    final String reinvitesFetched = "Reinvites Fetched";
    final String blingSent = "Bling Sent";
    String[] tabs = new String[]{"Likes","Rates","Profile Viewers"};
    String[] tabIds = new String[]{"131","11","46"};
    String fetchMessage[] = new String[]{"Likes", "Rates", "Profile Viewers"};
    Toast toast;
    /**
     * Next page number sent to the server. It is incremented only after a successful fetch, so a
     * failed request asks for the same page again on the next scroll. populateTabs also reads it
     * to tell the first page from later ones.
     */
    private int pgNum = 0; // starting page
    final String userLiked = "User Liked";
    final String userReinvited = "User Reinvited";
    final String userRated = "User Rated";
    String selectedItemId;
    int selectedMemberPosition;
    final String noMore = "No more";


    DisplayImageOptions options;
    /**
     * elapsedRealtime of the last header-button click that was acted on, used for the one-second
     * debounce in its click listener.
     */
    private long mLastClickTime = 0;
    /**
     * Cleared by the handler whenever any result message arrives; the scroll listener starts a
     * fetch only while it is false.
     */
    boolean isFetching = false;
    /**
     * Item count at the moment a next-page fetch was triggered, so the list can scroll to the
     * first new row after refilling. For example, 20 rows loaded and the end reached sets it to
     * 20, and when page two brings the total to 40 the list scrolls to row 20.
     */
    private int lastListItemPosition = 0;


    private String currentLeaderboardValue = "most_famous_now";
    final String captchaValidated = "Captcha Validated";
    int memberRating;

    /**
     * Created on the main thread, so handleMessage runs there even though every sender is a worker
     * thread. msg.obj is always a String: the fixed constants are matched first, and any other
     * non-empty text (server error html or the generic error) becomes a toast, while an empty
     * string is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isFetching = false;
            String messageString = (String) msg.obj;
            if (messageString.equals(reinvitesFetched)) {
                populateTabs();
            } else if (messageString.equals(userReinvited)) {
                // The reinvite result is read back from Server state rather than from the message.
                // Only when it reports success is the server message shown, the stored row button
                // hidden and the item's reinvite flag cleared at the position the worker saved in
                // selectedMemberPosition.
                if (Server.isUserReinvited()) {
                    showToast(Server.getMessage().message_text, Toast.LENGTH_SHORT);
                    reinviteUserBtn.setVisibility(View.GONE);
                    filteredItems[selectedMemberPosition].reinvite = false;
                }
            } else if (messageString.equals(userRated)) {
                showToast(Server.getMessage().message_text, Toast.LENGTH_SHORT);
            }

            else if ( messageString.length() > 0){
                showToast(messageString, Toast.LENGTH_SHORT);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.reinvites);




        // INIT THE IMAGE LOADER
        imageLoader = ImageLoader.getInstance();
        // The same drawable stands in while loading, for an empty URI and on failure; images are
        // cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of the four
        // of ARGB_8888.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.emptyimage)
                .resetViewBeforeLoading()
                .showImageForEmptyUri(R.drawable.emptyimage)
                .showImageOnFail(R.drawable.emptyimage)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        //Set Feature Title
        TextView actionTextView = (TextView) findViewById(R.id.featureTitle);
        actionTextView.setText("Invite Members Back!");

        ImageButton showMenuBtn = (ImageButton) findViewById(R.id.showMenu);
        // No parent means the activity was started on its own, so the button acts as a back arrow;
        // inside a parent it shows the reveal icon and toggles the actions panel.
        if (getParent() == null) {
            showMenuBtn.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        } else {
            showMenuBtn.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }
        showMenuBtn.setOnTouchListener(new ButtonOnTouchHighlighter(showMenuBtn));
        showMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the last click was less than 1 second ago, ignore.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Inside a parent activity the click flips MainActivity's panel between actions
                // and content; standalone, it closes this screen.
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

        //Set listeners
        listView = (ListView) findViewById(android.R.id.list);
        // Blocking descendant focus keeps focusable buttons inside the rows from swallowing the
        // touch, so row clicks still reach onItemClick.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent userProfileActivity = new Intent(ReinvitesActivity.this, UserProfileActivity.class);
                // The click position indexes filteredItems directly, which holds only because the
                // adapter is filled from the same array in the same order in populateTabs.
                userProfileActivity.putExtra("userId", filteredItems[position].user_id);
                userProfileActivity.putExtra("userName", filteredItems[position].dname);
                userProfileActivity.putExtra("userColor", filteredItems[position].lclass_color);
                userProfileActivity.putExtra("userImageUrl", filteredItems[position].photo_url);

                startActivity(userProfileActivity);
            }
        });

        // onScroll only records the latest geometry; the end-of-list check runs when the scroll
        // state changes, so a page is requested once per stop rather than on every scroll frame.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentVisibleItemCount;
            private int currentScrollState;
            private int currentFirstVisibleItem;
            private int totalItemsCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                this.totalItemsCount = totalItemCount;
            }

            // Loads the next page once scrolling stops at the end of the list
            private void isScrollCompleted() {
                // For example, first visible 15, visible 5 and total 20 give 15 + 5 == 20 while
                // idle, which triggers the next page; any other sum, or a fetch still marked in
                // progress, does nothing.
                if (this.currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && (this.currentFirstVisibleItem + this.currentVisibleItemCount) == this.totalItemsCount && !isFetching) {
                    lastListItemPosition = totalItemsCount;
                    isFetching = true;
                    getReinvites();
                }
            }
        });


        // First load uses page 0.
        getReinvites();
    }


    /**
     * Fetches page pgNum on a worker thread. On success it advances pgNum, appends the page to
     * filteredItems and posts reinvitesFetched; on failure it posts the error text instead and
     * leaves both unchanged.
     */
    public void getReinvites() {


        if (toast != null) {
            toast.cancel();
        }


        // Must be called on the main thread because it shows a dialog. Each of the three exit
        // paths of the worker dismisses it, and IllegalArgumentException is caught because
        // dismissing a dialog whose window is already detached throws it.
        progressDialog = ProgressDialog.show(ReinvitesActivity.this, "", "Fetching...");

        Thread thread = new Thread() {
            public void run() {
                try {
                    // The page number is sent as a decimal string.
                    Server.Requests.getReinvites("" + pgNum);
                } catch (Server.Requests.ErrorException e) {
                    // we caught error, pass it up
                    System.out.println(e.response.html);
                    // A server-side error carries the response html, which is forwarded unchanged
                    // to the handler and shown as a toast.
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);

                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ignored) {

                    }

                    return;
                } catch (Exception e) {
                    // we caught another exception, that's bad.
                    FirebaseCrash.report(e);

                    Log.d("BlingException", e.toString());
                    messageString = e.toString();
                    // The exception text only reaches the log and the crash report; the user sees
                    // the generic string resource.
                    messageString = getString(R.string.something_wrong); // .. something wrong error
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);

                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ignored) {

                    }
                    return;
                }

                pgNum++;
                // The first page becomes the array itself. Later pages are appended with
                // ArrayUtils.addAll, which returns a new array with the old items first, so 20
                // existing plus 20 new give 40 and every existing row keeps its index.
                if (filteredItems == null) {
                    filteredItems = Server.getReinviteItems();
                } else {
                    filteredItems = ArrayUtils.addAll(filteredItems, Server.getReinviteItems());
                }

                // Handing off to the handler makes populateTabs run on the main thread, where the
                // adapter may be touched.
                Message msg = handler.obtainMessage(1, reinvitesFetched);
                handler.sendMessage(msg);

                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException ignored) {

                }
            }
        };
        thread.start();
    }



    /**
     * Empty messages are skipped, and any exception thrown by show() is discarded.
     */
    public void showDialog(String message) {
        if (message.length() == 0) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(ReinvitesActivity.this, R.style.MyAlertDialogStyle);
        builder.setTitle("");

        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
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
     * The toast is stored in a field so each new request can cancel a toast still on screen before
     * showing its own progress dialog. An empty message shows nothing, matching the handler's
     * rule.
     */
    public void showToast(String message, int duration) {
        if (message.length() == 0) return;


        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,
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
     * The first call creates the adapter from filteredItems. Later calls refill the existing
     * adapter with the whole accumulated array rather than only the new page.
     */
    public void populateTabs() {

        if (listView.getAdapter() == null) {
            adapter = new ReinvitesAdapter(ReinvitesActivity.this, filteredItems);
            listView.setAdapter(adapter);
        } else {
            ReinvitesAdapter adapter = ((ReinvitesAdapter) listView.getAdapter());
            adapter.refill(filteredItems);
        }


        // After a later page, this scrolls to the first new row. If the new page was empty, 20
        // rows stay at 20, the position is not below the length, and the list stays put.
        if (lastListItemPosition < filteredItems.length &&  pgNum > 1) {
            listView.smoothScrollToPosition(lastListItemPosition);
        }

        // After the first successful page pgNum is 1, so a non-empty first load is scrolled to the
        // top.
        if (pgNum <= 1 && filteredItems.length > 0){
            listView.smoothScrollToPosition(0);
        }
    }



    public View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };




    /**
     * imagePosition is an index into filteredItems, and the row's button is stored so the handler
     * can hide it after a successful reinvite.
     */
    public void reinviteUser(final int imagePosition, Button reinviteUserBtn) {


        // The dialog is only shown while the activity is not finishing. The dismiss calls below
        // therefore check for null and isShowing before acting.
        if (!isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }

            progressDialog = ProgressDialog.show(ReinvitesActivity.this, "", "Inviting...");
            // Cancelling only closes the dialog; the request thread keeps running and still posts
            // its result.
            progressDialog.setCancelable(true);
        }
        this.reinviteUserBtn = reinviteUserBtn;
        Thread thread = new Thread() {

            public void run() {
                Log.i("Button Tag", "Before Rating " + imagePosition);
                try {
                    Server.Requests.reinviteUser(filteredItems[imagePosition].user_id);
                } catch (Server.Requests.ErrorException e) {
                    // we caught error, pass it up
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {

                        }
                    }
                    return;
                } catch (Exception e) {
                    // we caught another exception, that's bad.
                    FirebaseCrash.report(e);

                    Log.d("MembersException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong); // .. something wrong error
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {

                        }
                    }
                    return;
                }


                // The position is stored before the message is sent so the handler reads the index
                // of this request.
                selectedMemberPosition = imagePosition;
                Message msg = handler.obtainMessage(1, userReinvited);
                handler.sendMessage(msg);
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ignored) {

                    }
                }
            }
        };


        thread.start();
    }


    /**
     * Rates the member at imagePosition in filteredItems, keeping the row's button in a field,
     * with the same dialog, thread and handler pattern as reinviteUser.
     */
    public void rateUser(final int imagePosition, ImageButton rateUserBtn) {


        if (toast != null) {
            toast.cancel();
        }



        // Default rating is 10; it becomes 11 when the user's elevens total is above zero, for
        // example a total of 3 gives "Rating 11...". Any exception while reading the user keeps
        // 10.
        int rating = 10;
        try {
            if (Server.getUser().elevens().total > 0) {
                rating = 11;
            }
        } catch (Exception e) {
        }
        this.rateUserBtn = rateUserBtn;
        progressDialog = ProgressDialog.show(ReinvitesActivity.this, "", "Rating " + rating + "...");

        // The anonymous thread can only capture a final local, so the chosen rating is copied
        // here.
        final int finalRating = rating;
        Thread thread = new Thread() {


            public void run() {
                // The item is looked up on the worker thread using the position captured when the
                // call was made.
                ReinviteItem item = filteredItems[imagePosition];

                Log.i("Button Tag", "Before Rating " + imagePosition + " " + finalRating + " " + item.user_id );
                try {
                    Server.Requests.rateUser(item.user_id, "" + finalRating);
                } catch (Server.Requests.ErrorException e) {
                    // we caught error, pass it up
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {

                        }
                    }
                    return;
                } catch (Exception e) {
                    // we caught another exception, that's bad.
                    FirebaseCrash.report(e);

                    Log.d("MembersException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong); // .. something wrong error
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {

                        }
                    }
                    return;
                }


                // The rating and position are stored before the message is posted so the handler
                // sees the values of this request.
                memberRating = finalRating;
                selectedMemberPosition = imagePosition;
                Message msg = handler.obtainMessage(1, userRated);
                handler.sendMessage(msg);
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ignored) {

                    }
                }
            }
        };
        thread.start();
    }



    /**
     * Inflates the tab background layout without a parent and sets 16sp text.
     */
    private static View createTabTextView(final Context context, final String text) {
       View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setTextSize(16);
        tv.setText(text);
        return view;
    }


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
    }




    @Override
    public void onDestroy() {
        // Detaching the adapter stops the list from holding it and its items once the activity is
        // destroyed.
        if (listView != null) {
            listView.setAdapter(null);
        }
        super.onDestroy();
    }


    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        // Used with the legacy managed-dialog API: id 20 shows the last stored messageString, and
        // id 10 builds a purchase question from selectedItemName and the text of the recipientName
        // view. Any other id only clears mDialog.
        switch (id) {
            case 20:
                AlertDialog alert = (AlertDialog) dialog;
                alert.setMessage(messageString);
                break;
            case 10:
                alert = (AlertDialog) dialog;
                alert.setMessage("Would you like to buy " + selectedItemName +" bling for " + ((TextView) findViewById(R.id.recipientName)).getText() +" ?");
                break;

            default:
                mDialog = null;
        }
    }


    @Override
    public void onBackPressed() {
        Log.i("LeaderboardsActivity", "LeaderboardsActivity " + "onBackPressed");

        if (getParent() != null) { // Only do this if this is a child activity
            // When the actions panel is already open, back closes the screen; otherwise the first
            // press opens the panel, so leaving takes two presses.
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
        Log.i("LeaderboardsActivity", "LeaderboardsActivity " + "onStart");
        super.onStart();

    }


    @Override
    protected void onStop() {
        Log.i("LeaderboardsActivity", "LeaderboardsActivity " + "onStop");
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
        Intent homeIntent;
        homeIntent = new Intent(getApplicationContext(), MainActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true keeps the menu displayable every time it is opened.
        return true;
    }
}
