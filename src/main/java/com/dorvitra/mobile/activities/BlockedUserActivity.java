/*
 * Lists the members the current user has blocked and lets them open a profile or unblock someone.
 * onCreate wires the header and list, then getAlerts fetches the list on a worker thread. Worker
 * threads report back by posting strings to handler, which compares each text with the constant
 * messages. Depending on the match it rebuilds the list, drops the unblocked entry or shows the
 * text as a toast. blockedUserItems, messageString, progressDialog and selectedMemberPosition are
 * written on worker threads and read on the UI thread. unblockUser must set selectedMemberPosition
 * before posting its message.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.BlockedUserItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BlockedUserActivity  extends Activity   {
	
	/**
	 * handler matches posted text against these constants with equals. A server error text equal
	 * to one of them would take that branch rather than being shown as a toast.
	 */
	final String alertsFetched = "Alerts Fetched";
	final String blingSent = "Bling Sent";
	String[] tabs = {"Likes", "Rates", "Profile Viewers"};
	String[] tabIds = {"131", "11", "46"};
	String[] fetchMessage = {"Likes", "Rates", "Profile Viewers"};
	final String userLiked = "User Liked";
	final String userUnblocked = "User Unblocked";
	final String noMore = "No more";
	/**
	 * One debounce time shared by the header and filter buttons, so a tap on either ignores taps
	 * on both for the next second.
	 */
	private long mLastClickTime = 0;
	
	private ProgressDialog progressDialog;
	private String messageString = "";
	
    Toast toast;
    DisplayImageOptions options;
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private BlockedUserItem blockedUserItems [];
    private AlertFilterItem filters [];
    public ArrayList<LazyAdapter> adapters;
    public ArrayList<BlingAdapter> blingAdapters;
    public BlockedUserAdapter adapter;
    public ListView listView;
    public BlingAdapter blingAdapter;
    public int selectedTab;
    
    public GridView blingGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.blockeduser);
        
        imageLoader = ImageLoader.getInstance(); // Get singleton instance
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        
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
        
        // Tab index passed by the caller under "tab"; it defaults to 0 when the extra is absent.
        selectedTab = getIntent().getIntExtra("tab", 0);

        ((TextView) findViewById(R.id.featureTitle)).setText("Blocked Members");
        final ImageButton test = ((ImageButton)findViewById(R.id.showMenu));
        // Without a parent the activity stands alone, so the button is a back arrow that finishes
        // it. Inside a parent it shows the menu icon and toggles MainActivity's side panel.
        if(getParent() == null) {
            test.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        }   else {
            test.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }

        test.setOnTouchListener(new ButtonOnTouchHighlighter(test));
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){return;}mLastClickTime = SystemClock.elapsedRealtime();
                if(getParent() != null) {
                    if(MainActivity.viewActionsContentView.isActionsShown()) {
                        MainActivity.viewActionsContentView.showContent();
                    } else {
                        MainActivity.viewActionsContentView.showActions();
                    }
                } else {
                    finish();
                }
            }
        });

        ImageButton filterBtn = (ImageButton)findViewById(R.id.filterBtn);
        filterBtn.setOnTouchListener(new ButtonOnTouchHighlighter(filterBtn));
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){return;}mLastClickTime = SystemClock.elapsedRealtime();
            }
        });

        listView = (ListView) findViewById(android.R.id.list);
        // Keeps focusable views inside rows from taking focus, so taps on a row still reach
        // onItemClick.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent in = new Intent(BlockedUserActivity.this, UserProfileActivity.class);
                        // Assumes list rows appear in the same order as blockedUserItems, since
                        // the row position is used directly as the array index.
                        in.putExtra("userId", blockedUserItems[position].user_id);
                        in.putExtra("userName", blockedUserItems[position].dname);
                        in.putExtra("userColor", blockedUserItems[position].lclass_color);
                        in.putExtra("userImageUrl", blockedUserItems[position].photo_url);
                        startActivity(in);
                    }
                });

        getAlerts();
    }

    /**
     * Any previous toast is cancelled first so a stale message does not overlap the progress
     * dialog. The server call runs off the UI thread, and every outcome posts exactly one message
     * to handler and dismisses the dialog.
     */
    public void getAlerts() {

        if(toast != null) {
            toast.cancel();
        }

        progressDialog = ProgressDialog.show(BlockedUserActivity.this, "", "Fetching...");

        Thread t = new Thread() {
            @Override
            public void run() {

                try {
                    // Blocking network call; on success the list is read back from Server via
                    // getBlockedUserItems instead of being returned here.
                    Server.Requests.getBlockedUsers();
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    // Server-side errors carry a response whose html text is shown to the user as
                    // is.
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);

                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ex) {}
                    return;}
                catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("BlingException", e.toString());
                    messageString = e.toString();
                    // The first assignment is overwritten, so the user sees the generic
                    // something_wrong text. The exception itself only goes to Firebase and the
                    // log.
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);

                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ex) {}
                    return;}

                // done fetching
                blockedUserItems = Server.getBlockedUserItems();
                // Posting alertsFetched makes handler rebuild the list on the UI thread, which
                // owns the ListView.
                Message msg = handler.obtainMessage(1, alertsFetched);
                handler.sendMessage(msg);

                // IllegalArgumentException is swallowed because the dialog's window may already be
                // gone, for example after the activity has been closed.
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {}

            }
        };
        t.start();

    }

    /**
     * Empty messages are ignored. show() is wrapped because the activity window may no longer
     * exist when a late result arrives.
     */
    public void showDialog(String message) {
        if(message.length() == 0){
            return;}
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            localBuilder.setTitle("");
            localBuilder.setMessage(message);
            localBuilder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog localDialog = localBuilder.create();


            try {localDialog.show();} catch (Exception e) {
                // the activity window may no longer be available
            }
    }

    /**
     * The created toast is kept in the field so getAlerts and unblockUser can cancel it before
     * starting a new request.
     */
    public void showToast(String message, int duration) {
        if(message.length() == 0){
            return;}
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_custom,
                    (ViewGroup) findViewById(R.id.toast_custom));
        ((TextView)layout.findViewById(R.id.texttoast)).setText(message);
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(duration);
        toast.show();
    }

    
    /**
     * Created while the activity is constructed on the main thread, so every message, including
     * those posted from worker threads, is handled on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String text = (String)msg.obj;

            if(text.equals(alertsFetched)) {
                populateTabs();
            } else if(text.equals(userUnblocked)) {
                showToast(Server.getMessage().message_text, Toast.LENGTH_SHORT);

                try {
                    // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList
                    // before removing the entry. remove with an int removes by index, here
                    // selectedMemberPosition.
                    List<BlockedUserItem> blockedNewList  = new ArrayList<BlockedUserItem>(Arrays.asList(blockedUserItems));
                    blockedNewList.remove(selectedMemberPosition);

                    blockedUserItems = blockedNewList.toArray(new BlockedUserItem[blockedNewList.size()]);
                    // If removal fails, for example on an index past the end or a null array, the
                    // catch redraws the list with the array unchanged.
                    populateTabs();
                } catch (Exception err) {
                    // if size out of bounds
                    populateTabs();
                }
            } else if(text.length() > 0) {
                // indexOf >= 0 also takes a match at index 0, so the phrase may appear anywhere in
                // the text, including at its start.
                if (text.indexOf("Liked") >= 0 && likeUserBtn != null) {
                    likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
                }
                if (text.indexOf("already done that") >= 0 && rateUserBtn != null) {
                    rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
                }
                showToast(text, Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * The adapter is created on the first call and refilled on later calls. A null array gets an
     * adapter but no toast; only a non-null empty array triggers the "No blocked members" toast.
     */
    public void populateTabs() {

            if (listView.getAdapter() == null) {
                adapter = new BlockedUserAdapter(this, blockedUserItems);
                listView.setAdapter(adapter);
            } else {
                ((BlockedUserAdapter)listView.getAdapter()).refill(blockedUserItems);
            }

            if(blockedUserItems != null && blockedUserItems.length == 0) {
                showToast("No blocked members to display", Toast.LENGTH_SHORT);
            }
    }

    /**
     * The position is copied into a final local so the worker thread can capture it.
     */
    public void unblockUser(int position) {
        final int imagePosition = position;

        if(toast != null) {
            toast.cancel();
        }

        progressDialog = ProgressDialog.show(BlockedUserActivity.this, "", "Unblocking...");

        Thread t = new Thread() {
            @Override
            public void run() {
                BlockedUserItem item = blockedUserItems[imagePosition];
                // A fixed value that is only written to the log.
                final int adapterPosition = 10;
                Log.i("Button Tag", "Before Unblocking " + imagePosition + " " + adapterPosition + " " + item.user_id);

                try {
                    Server.Requests.unBlockUser(item.user_id);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);

                    if(progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ex) {
                        }
                    }
                    return;}
                catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("MembersException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if(progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ex) {
                        }
                    }
                    return;}

                // Set before posting userUnblocked, because handler reads this field to know which
                // entry to drop. Posting first could let handler remove a stale index.
                selectedMemberPosition = imagePosition;
                Message msg = handler.obtainMessage(1, userUnblocked);
                handler.sendMessage(msg);

                if(progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    }
                    catch (IllegalArgumentException e) {
                    }
                }

            }
        };
        t.start();

    }

    /**
     * Inflates a tab label from tabs_bg with 16 sp text; no parent is passed, so layout params
     * come from the caller that adds it.
     */
    private static View createTabTextView(final Context context, String text) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.tabs_bg,null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setTextSize(16);
        tv.setText(text);
        return view;
    }

    public void adjustHeights() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter before destruction lets the list release its rows and the data
        // they hold.
        if(listView != null) {
            listView.setAdapter(null);
        }
        super.onDestroy();

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {


        // Applies only to dialogs opened through the int-id showDialog. Id 10 builds a purchase
        // question from selectedItemName and the recipientName view, and id 20 shows the last
        // messageString.
        switch (id) {
            case 10:
                String message = "Would you like to buy " + selectedItemName + " bling for " + ((TextView)findViewById(R.id.recipientName)).getText() + " ?";
                ((AlertDialog)dialog).setMessage(message);
                break;

            case 20:
                ((AlertDialog)dialog).setMessage(messageString);
                break;

            default:
                // Any other id clears mDialog and leaves the dialog's message as it was.
                mDialog = null;
                break;
        }
    }
    
    public View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {}
    };


    private Dialog mDialog;

    String selectedItemId;
    String selectedItemName;
    int selectedMemberPosition;
    int memberRating;
    ImageButton likeUserBtn;
    ImageButton rateUserBtn;

    @Override
    public void onBackPressed() {
        Log.i("MyAlertsActivity", "MyAlertsActivity onBackPressed");
        // Inside a parent the first back press opens the actions panel, and a press while it is
        // shown finishes the activity. Standalone, back simply finishes.
        if(getParent() != null) {
            if(MainActivity.viewActionsContentView.isActionsShown()) {
                finish();
            } else {
                MainActivity.viewActionsContentView.showActions();
            }
        }
        else   {
            finish();
        }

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
        // Any menu item returns to MainActivity; CLEAR_TOP removes activities above an existing
        // MainActivity in the task instead of stacking a new one.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Always returns true so the menu inflated in onCreateOptionsMenu is shown unchanged.
        return true;
    }
}
