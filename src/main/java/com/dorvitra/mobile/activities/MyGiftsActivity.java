/*
 * Shows a user's drinks and gifts in a paged grid. The user comes from the launching Intent. Pages
 * and edits are sent to Server on worker threads, and the results are applied on the main thread
 * through one Handler. Each worker posts either a tag string (fetched, noMore, addfavorite,
 * removefavorite, delete) or an error text. handler clears isFetching, then refills the grid,
 * shows a toast or patches friendItems at selectedBling. The paging state is pgNum, isEnd,
 * isFetching and the growing friendItems array. getFriends and the scroll listener both use it,
 * and onTabChanged resets it. When the list is the viewer's own, tapping an item opens a menu to
 * favorite, delete or return the favor.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.GiftCounts;
import com.dorvitra.mobile.siteObjects.MyDrinksItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class MyGiftsActivity extends Activity implements TabHost.OnTabChangeListener {

    /**
     * All pages loaded so far for the current tab, in grid order. null means nothing has been
     * loaded yet. Grid positions index straight into this array, as do selectedBling and
     * showFavorite.
     */
    private MyDrinksItem friendItems[];
    /**
     * Replaced on every successful page fetch. populateTabs reads entries 0 to 4, so it needs at
     * least five.
     */
    private GiftCounts giftCounts[];

    private ProgressDialog progressDialog;

    /**
     * Written by worker threads with the text they post to handler.
     */
    private String messageString = "";
    private Dialog mDialog;

    private String userId = "";
    private String userName = "";
    private String userColor = "";

    private int selectTab = 0;
    /**
     * Tag strings posted as msg.obj and matched with equals in handler. Any other non-empty string
     * that reaches handler is shown as a toast.
     */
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
    /**
     * Next page index passed to getMyDrinks. It starts at 0, goes up by one after every successful
     * fetch (including an empty one), and returns to 0 in onTabChanged.
     */
    int pgNum = 0;
    /**
     * True from the start of getFriends until handler receives any message.
     */
    boolean isFetching = false;
    /**
     * Set when a page comes back empty. From then on getFriends only shows a toast, until
     * onTabChanged clears it.
     */
    boolean isEnd = false;

    public GridView friendsGrid;
    public MyGiftsAdapter friendsAdapter;
    private SectionedRecyclerViewAdapter sectionAdapter;

    String tabs[] = {"Normal", "Limited", "PowerUp", "Favorite", "Blind Box"};
    String tabIds[] = {"normal", "limited", "active", "favorite", "blindbox"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the target user from the extras, builds the title, wires the grid and the top
        // button, then starts the first page fetch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_gifts);
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        userColor = intent.getStringExtra("userColor");

        String color = userColor;
        // A missing or empty userColor falls back to FFFFFF. For a user named Ann the title then
        // renders as white "Ann's " followed by "Drinks & Gifts".
        if (color == null || color.length() == 0) {
            color = "FFFFFF";
        }
        ((TextView) findViewById(R.id.featureTitle)).setText(Html.fromHtml("<font color='#" + color + "'>" + userName + "'s </font>" + "Drinks & Gifts"));

        // When hosted inside a parent and no userId extra was given, the list falls back to the
        // logged-in user.
        if (userId == null && getParent() != null) {
            userId = Server.getUser().id;
            ((TextView) findViewById(R.id.featureTitle)).setText("My Drinks & Gifts");
        }

        // Viewing your own list always gets the generic title, whichever branch set userId.
        if(userId != null && userId.equals(Server.getUser().id)){
            ((TextView) findViewById(R.id.featureTitle)).setText("My Drinks & Gifts");
        }

        friendsGrid = (GridView) findViewById(R.id.drinksGrid);
        friendsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                // The tapped position is stored before the menu opens, so handler knows which
                // array slot to patch once the favorite or delete reply arrives.
                selectedUser = friendItems[position];
                selectedBling = position;
                // Only the owner gets the action menu. On someone else's list a tap only records
                // the selection.
                if(isOwnBling()) {
                        showFavorite(position);
                }
            }
        });
        friendsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentFirstVisibleItem;
            private int currentVisibleItemCount;
            private int currentScrollState;
            private int totalItemsCount;

            // Loads the next page once scrolling stops at the end of the grid
            private void isScrollCompleted() {
                // A new page is requested only after scrolling stops with the last item visible.
                // Example: first visible 12, 8 visible, total 20 gives 12 + 8 == 20, so getFriends
                // runs once the state becomes idle.
                if (this.currentScrollState == SCROLL_STATE_IDLE && (this.currentFirstVisibleItem + this.currentVisibleItemCount == this.totalItemsCount)) {
                    if(!isFetching)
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

        final ImageButton button = (ImageButton) findViewById(R.id.showMenu);
        // With no parent the button is a back arrow; inside a parent it reveals the actions panel.
        if (getParent() == null) {
            button.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        } else {
            button.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }
        button.setOnTouchListener(new ButtonOnTouchHighlighter(button));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks that come less than 1000 ms after the last accepted click are dropped.
                // mLastClickTime is updated only when a click passes this check.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // When hosted, the button toggles MainActivity's shared actions view between
                // actions and content. When standalone, it closes this screen.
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
        // First page load for the default tab state: pgNum 0 and friendItems null.
        getFriends();
    }

    public void getFriends() {
        // isFetching is set here before the worker starts and cleared in handler when any message
        // arrives, so it guards against a second request both while a page is loading and while
        // its reply is queued.
        if(isFetching) return;
        // Hides any toast still showing before a new request starts.
        if (toast != null) {
            toast.cancel();
        }
        // Checked before isFetching is set, so once the list has ended the call only shows a toast
        // and starts no thread.
        if(isEnd) {
            showToast("No more Drinks & Gifts");
            return;
        }
        isFetching = true;
        // The dialog is cancelable. Backing out of it does not stop the worker, and the reply is
        // still handled.
        progressDialog = ProgressDialog.show(this, "", "Fetching...");
        progressDialog.setCancelable(true);
        new Thread() {
            @Override
            public void run() {
                try {
                    // This call fills Server's state, which getMyDrinkItems and getGiftCounts read
                    // below, so they must come after it.
                    Server.Requests.getMyDrinks(userId, pgNum);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    // The server-supplied text is not a tag, so handler shows it as a toast. If it
                    // is empty, nothing is shown.
                    messageString = e.response.html;
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException illegalArgumentException) {
                    }
                    return;
                } catch (Exception e) {
					/*
					 * Something failed badly. Since this is unknown error type,
					 * the exact reason can not be fetched. Hence a normal
					 * something went wrong error message is sent.
					 */
                    FirebaseCrash.report(e);
                    Log.d("BlingException", e.toString());
                    messageString = e.toString();
                    // The generic string replaces the exception text, so the user sees only
                    // something_wrong while the details go to FirebaseCrash and the log.
                    messageString = getString(R.string.something_wrong);
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException illegalArgumentException) {
                    }
                    return;
                }
                // The first page starts the array and later pages are appended. For example, 20
                // items then 20 more give 40 items at positions 0 to 39, matching the grid.
                if (friendItems == null)
                    friendItems = Server.getMyDrinkItems();
                else {
                    friendItems = ArrayUtils.addAll(friendItems, Server.getMyDrinkItems());
                }
                giftCounts = Server.getGiftCounts();
                // Advanced even for an empty page. The empty page then sets isEnd, which stops
                // further requests.
                pgNum++;
                Message m;
                // An empty page keeps the items already loaded. It posts noMore, which shows a
                // toast without repopulating the grid.
                if (Server.getMyDrinkItems().length == 0) {
                    isEnd = true;
                    m = handler.obtainMessage(1, noMore);
                } else {
                    isEnd = false;
                    m = handler.obtainMessage(1, fetched);
                }
                handler.sendMessage(m);
                try {
                    // Dismiss runs after the message is posted. IllegalArgumentException is
                    // swallowed in case the dialog's window has already gone.
                    progressDialog.dismiss();
                } catch (IllegalArgumentException illegalArgumentException) {
                }
            }
        }.start();
    }

    /**
     * The most recent toast, kept so that a new request or menu action can cancel it first.
     */
    Toast toast;

    public void showDialog(String dmessage) {
        // Empty messages are ignored. The OK button cancels the dialog, and any failure to show it
        // is swallowed.
        if (dmessage.length() == 0)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(dmessage);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {

        }
    }

    public void showToast(String e) {
        // Empty strings are ignored. The custom layout is shown centered for a short duration and
        // stored in toast.
        if (e.length() == 0)
            return;
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));

        // set a message
        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(e);

        // Toast...
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

public void showFavorite(final int position){
        String[] items;
        // The first menu label follows the item's current favorite flag. The click handler checks
        // the flag again when an entry is picked to choose add or remove. Entries 0, 1 and 2 map
        // to favorite, delete and return favor.
        if(friendItems[position].favorite) {
            items = new String[]{"Remove from Favorites", "Delete", "Return Favor"};
        } else {
            items = new String[]{"Add to Favorites", "Delete", "Return Favor"};
        }
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setTitle("");
    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
            if(item == 0){
                if (friendItems[position].favorite) {
                    removeFavoriteBling(friendItems[position].id);
                } else {
                    addFavoriteBling(friendItems[position].id);
                }
            } else if(item == 1){
                deleteGift(friendItems[position].id);
            } else if(item == 2){
                // Return Favor builds a recipient from the giver's id, name and color. It stores
                // that recipient via Server.setSelectedRecipient before starting GiftShopActivity.
                RecipientItem selectedRecipient = new RecipientItem();
                selectedRecipient.user_id = friendItems[position].by_user_id;
                selectedRecipient.dname = friendItems[position].by_user_name;
                selectedRecipient.lclass_color = friendItems[position].lclass_color;
                Server.setSelectedRecipient(selectedRecipient);
                Intent viewer = new Intent(MyGiftsActivity.this, GiftShopActivity.class);
                startActivity(viewer);
            }
        }
    });
    // Cancel just dismisses the menu; exceptions from dismiss are swallowed.
    builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            try {
                arg0.dismiss();
            } catch (Exception e) {
            }
        }
    });
    AlertDialog alert = builder.create();
    try {
        alert.show();
    } catch (Exception e) {

    }
}
    public void populateTabs() {
        // Rebinds the grid to friendItems and fills the five stat and description pairs from
        // giftCounts.
        friendsGrid.setVisibility(View.VISIBLE);

        // The adapter is null on the first fetch and after onTabChanged, so a fresh adapter is
        // built then. Otherwise the existing one is refilled with the current array.
        if (friendsGrid.getAdapter() == null) {
            friendsAdapter = new MyGiftsAdapter(this, friendItems);
            friendsGrid.setAdapter(friendsAdapter);
        } else {
            ((MyGiftsAdapter) friendsGrid.getAdapter()).refill(friendItems);
        }

                ((TextView) findViewById(R.id.stat1)).setText(giftCounts[0].count);
                ((TextView) findViewById(R.id.desc1)).setText(giftCounts[0].name);

                ((TextView) findViewById(R.id.stat2)).setText(giftCounts[1].count);
                ((TextView) findViewById(R.id.desc2)).setText(giftCounts[1].name);

                ((TextView) findViewById(R.id.stat3)).setText(giftCounts[2].count);
                ((TextView) findViewById(R.id.desc3)).setText(giftCounts[2].name);

                ((TextView) findViewById(R.id.stat4)).setText(giftCounts[3].count);
                ((TextView) findViewById(R.id.desc4)).setText(giftCounts[3].name);

		((TextView) findViewById(R.id.stat5)).setText(giftCounts[4].count);
		((TextView) findViewById(R.id.desc5)).setText(giftCounts[4].name);
    }

    /**
     * called when the tabs are changed
     */

    @Override
    public void onTabChanged(String tabId) {
        // Resets all paging state and clears the adapter before fetching page 0, so the next
        // populateTabs builds a new adapter instead of refilling the old one.
        isEnd = false;
        friendItems = null;
        pgNum = 0;
        friendsGrid.setAdapter(null);
        friendsGrid.setVisibility(View.VISIBLE);
        getFriends();
    }

    /**
     * Time of the last accepted top-button click, in elapsedRealtime milliseconds.
     */
    private long mLastClickTime = 0;

    /**
     * Built during field initialisation, so the callback runs on the thread that constructs the
     * activity. Worker threads only post to it and never touch views directly.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every message clears the flag, including favorite and delete replies and error
            // texts.
            isFetching = false;
            String data = ((String) msg.obj);
            if (data.equals(fetched)) {
                populateTabs();
            } else if (data.equals(noMore)) {
                showToast("No more Drinks & Gifts");
            }  else if (data.equals(addfavorite)) {
                showToast(Server.getMessage().message_text);
                // The local flag changes only when Server reports success. Any exception from the
                // selectedBling index is swallowed, and the grid is refreshed afterwards.
                if(Server.getIsDrinkFavorite()) {
                    try {
                        (friendItems[selectedBling]).favorite = true;
                    } catch(Exception e){}
                    populateTabs();
                }
            } else if (data.equals(removefavorite)) {
                showToast(Server.getMessage().message_text);
                if(Server.getIsDrinkFavoriteRemoved()) {
                    try {
                        (friendItems[selectedBling]).favorite = false;
                    } catch(Exception e){}
                    populateTabs();
                }
            } else if (data.equals(delete)) {
                showToast(Server.getMessage().message_text);
                // On a successful delete, the array is copied to a list, the selected index
                // removed and the result turned back into an array. Example: 5 items, delete index
                // 2, leaves 4 items, with the old items 3 and 4 now at 2 and 3.
                if(Server.getIsDrinkDeleted()) {
                    try {
                        List<MyDrinksItem> list = new ArrayList<>(Arrays.asList(friendItems));
                        list.remove(selectedBling);
                        friendItems = list.toArray(new MyDrinksItem[list.size()]);
                    } catch(Exception e){}
                    populateTabs();
                }
            } else if (data.length() > 0) {
                showToast(data);
            }
            return true;
        }
    });

    @Override
    protected void onStart() {
        Log.i("MyBlingActivity", "MyBlingActivity onStart");

        super.onStart();
    }

    /**
     * Set on each grid tap: the tapped item, and in selectedBling its position in friendItems.
     */
    public MyDrinksItem selectedUser;
    String selectedItemId;
    String selectedItemName;
    String selectedItemColor;
    public int selectedBling;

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
    }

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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item returns to the main screen.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity and clears the activities
        // above it in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called whenever we call invalidateOptionsMenu()
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Returning true keeps the menu displayable.
        return true;
    }

    public boolean isOwnBling() {
        // Compares the viewed userId with the logged-in user's id, so userId must be non-null
        // here.
        if (userId.equals(Server.getUser().id)) {
            return true;
        }
        return false;
    }

    /**
     * Asks Server to mark one gift as favorite on a worker thread. It posts addfavorite on success
     * or an error text otherwise, and handler updates friendItems at selectedBling.
     */
    public void addFavoriteBling(String paygiftId) {
        final String blingItemId = paygiftId;
        // The progress dialog is only shown while the activity is not finishing. The worker then
        // checks for null and isShowing before dismissing it.
        if (!isFinishing()) {
            if (toast != null)
                toast.cancel();
            progressDialog = ProgressDialog.show(this, "", "Adding to favorites...");
            progressDialog.setCancelable(true);
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    Server.Requests.addFavoriteGift(blingItemId);

                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);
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
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                }
                Message m = handler.obtainMessage(1, addfavorite);
                handler.sendMessage(m);
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }
                }
            }
        }.start();
    }

    /**
     * Mirrors addFavoriteBling with removeFavoriteGift. On success it posts removefavorite, and
     * handler clears the favorite flag at selectedBling.
     */
    public void removeFavoriteBling(String paygiftId) {
        final String blingItemId = paygiftId;
        if (!isFinishing()) {
            if (toast != null)
                toast.cancel();
            progressDialog = ProgressDialog.show(this, "", "Removing from favorites...");
            progressDialog.setCancelable(true);
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    Server.Requests.removeFavoriteGift(blingItemId);

                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);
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
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                }
                Message m = handler.obtainMessage(1, removefavorite);
                handler.sendMessage(m);
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }
                }
            }
        }.start();
    }
    /**
     * Mirrors addFavoriteBling with deleteGift. On success it posts delete, and handler removes
     * the item at selectedBling from friendItems.
     */
    public void deleteGift(String paygiftId) {
        final String paygift = paygiftId;
        if (!isFinishing()) {
            if (toast != null)
                toast.cancel();
            progressDialog = ProgressDialog.show(this, "", "Deleting...");
            progressDialog.setCancelable(true);
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    // paygift is the gift's id from friendItems, captured in a final local so the
                    // anonymous thread can read it.
                    Server.Requests.deleteGift(paygift);

                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);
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
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                    return;
                }
                Message m = handler.obtainMessage(1, delete);
                handler.sendMessage(m);
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }
                }
            }
        }.start();
    }


    public View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
        }
    };

}
