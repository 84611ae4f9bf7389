/*
 * Shows a list of friend requests loaded through Server and lets the user accept, ignore, reset or
 * clear them, or open a sender's profile. Each network action shows a progress dialog and then
 * starts a new thread. That thread calls a Server.Requests method, copies
 * Server.getFriendRequestItems() into friendRequestItems, and posts a status string to handler. On
 * the main thread, handler either redraws the list through populateTable or shows the string as a
 * toast. The screen runs either on its own or inside a parent activity; in the parent case the top
 * button and Back toggle MainActivity.viewActionsContentView.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.FriendRequestItem;
import com.dorvitra.mobile.siteObjects.MessageItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class FriendRequestsActivity extends Activity {

    /**
     * Global ImageLoader instance, initialised with default settings in onCreate.
     */
    protected ImageLoader imageLoader;

    /**
     * Current request list, written by the worker threads and by onResume and read on the main
     * thread. It stays null until the first load succeeds. Each item's flags value picks the tap
     * action: "0" pending, "1" accepted, "2" ignored.
     */
    private FriendRequestItem[] friendRequestItems;
    boolean isSelectOnly;
    ListView listView;
    FriendRequestsAdapter friendRequestsAdapter;
    String messageString;
    /**
     * Display settings for request images, built in onCreate.
     */
    DisplayImageOptions options;
    /**
     * Last toast shown; it is kept so the next network action can cancel it before opening its
     * progress dialog.
     */
    Toast toast;
    final String photoUploaded = "Photo uploaded successfully";
    final String friendRequestsFetched = "Friend Requests Fetched";
    final String albumsBombed = "Albums Bombed";
    /**
     * The strings fetched, cleared and accepted are the success codes the worker threads post.
     * handler compares against them to choose between redrawing the list and showing a toast.
     */
    final String fetched = "Fetched";
    final String cleared = "Cleared";
    final String accepted = "Accepted";
    final String noMore = "No more";
    final String markRead = "Mark Read";
    final String deleted = "deleted";
    final String deleteAll = "delete All";
    /**
     * Replaced each time an action starts, so it always points at the most recent dialog. Both the
     * worker threads and closeDialog dismiss it.
     */
    private ProgressDialog progressDialog;
    private String folder, folderName;
    private String selectedAlbumId;
    /**
     * List position removed by afterDelete; it keeps its default of 0 unless it is set elsewhere.
     */
    int deletedMsgIndex = 0;
    boolean isFetching = false;
    /**
     * One timestamp shared by every button, so a click on any button blocks clicks on all of them
     * for 1000 ms.
     */
    private long mLastClickTime = 0;
    /**
     * Built while the activity is constructed, so it is bound to the main thread's looper and its
     * callback may touch views. msg.obj is always a String: either a success code, the server's
     * error html, or the something_wrong text.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Any completed request clears the flag, whether it succeeded or failed.
            isFetching = false;
            String str = (String) msg.obj;
            // Strings other than the three success codes are messages for the user, such as a
            // server error body. showToast ignores an empty one.
            if (!(str.equals(fetched) || str.equals(cleared) || str.equals(accepted))) {
                showToast(str);
            }

            // For a success, the thread has already replaced friendRequestItems, so the list is
            // redrawn from the new array.
            if (str.equals(fetched) || str.equals(cleared) || str.equals(accepted)) {
                populateTable();
            }
            return true;
        }
    });

    /**
     * Sets up the layout, the image loader and all click handlers, and starts the first load.
     * getFriendRequests is called before listView is looked up. Its result comes back through
     * handler on this same thread, so it cannot run until onCreate returns, and listView and
     * options are set by then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.friend_requests_list);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(FriendRequestsActivity.this));

        TextView featureTitle = (TextView) findViewById(R.id.featureTitle);
        featureTitle.setText("Friend Requests");

        getFriendRequests();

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

        listView = (ListView) findViewById(android.R.id.list);
        // A tap acts on the request's flags. "0" asks whether to accept (type "1") or ignore (type
        // "0"). "2" resets it at once with type "2". "1" opens the sender's profile. A tap before
        // the first load succeeds does nothing, because friendRequestItems is still null.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, final int position, long id) {
                if(friendRequestItems != null && friendRequestItems[position].flags.equals("0")){
                    AlertDialog.Builder alertReq = new AlertDialog.Builder(FriendRequestsActivity.this, R.style.MyAlertDialogStyle);
                    alertReq.setTitle("Friend Request?");
                    alertReq.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // position is captured when the list is tapped. It is read
                                        // again when a dialog button is pressed, and by then a
                                        // reload may have replaced the array.
                                        acceptRejectReset("1", friendRequestItems[position].user_id_from);
                                    }catch (Exception ignored){}
                                }
                            }).setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        acceptRejectReset("0", friendRequestItems[position].user_id_from);
                                    }catch(Exception ignored){}
                                }
                            });

                    AlertDialog alert = alertReq.create();
                    try {
                        alert.show();
                    } catch (Exception ignored) {}

                } else if(friendRequestItems != null && friendRequestItems[position].flags.equals("2")){
                    acceptRejectReset("2", friendRequestItems[position].user_id_from);
                }  else if(friendRequestItems != null && friendRequestItems[position].flags.equals("1")){
                    try {
                        // The profile screen gets the sender's id, display name, colour and photo
                        // URL as string extras.
                        Intent intent = new Intent(FriendRequestsActivity.this, UserProfileActivity.class);
                        intent.putExtra("userId", friendRequestItems[position].user_id_from);
                        intent.putExtra("userName", friendRequestItems[position].dname);
                        intent.putExtra("userColor", friendRequestItems[position].lclass_color);
                        intent.putExtra("userImageUrl", friendRequestItems[position].photo_url);

                        startActivity(intent);
                    }catch(Exception ignored){}
                }

            }
        });

        ImageButton imageButton = (ImageButton) findViewById(R.id.showMenu);

        // With no parent activity the screen runs standalone, so the button shows a back arrow.
        // Inside a parent it shows the reveal icon.
        if(getParent() == null) {
            imageButton.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        } else{
            imageButton.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }

        imageButton.setOnTouchListener(new ButtonOnTouchHighlighter(imageButton));
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Drops taps that come within 1000 ms of the last accepted click. For example, if
                // the last click was at 5000 ms, a tap at 5600 ms is ignored and a tap at 6100 ms
                // is handled.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                // Inside the parent, the button toggles between the actions panel and the content.
                // Standalone, it closes the screen.
                if(getParent() != null) {
                    if (MainActivity.viewActionsContentView.isActionsShown()) {
                        MainActivity.viewActionsContentView.showContent();
                    } else {
                        MainActivity.viewActionsContentView.showActions();
                    }
                }else {
                    FriendRequestsActivity.this.finish();
                }
            }
        });



        Button acceptAll = (Button) findViewById(R.id.acceptAll);
        acceptAll.setOnTouchListener(new ButtonOnTouch(acceptAll));
        acceptAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                // The "No friend requests" dialog appears only once a load has given an empty
                // array. While the array is still null, the click goes on to acceptRejectReset.
                // There the "All" loop throws, and the generic catch reports the something_wrong
                // text.
                if(friendRequestItems != null && friendRequestItems.length == 0){
                    AlertDialog.Builder alertReq = new AlertDialog.Builder(FriendRequestsActivity.this, R.style.MyAlertDialogStyle);
                    alertReq.setTitle("No friend requests");

                    alertReq.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }

                    });

                    AlertDialog alert = alertReq.create();
                    try {
                        alert.show();
                    } catch (Exception ignored) {}

                }else{
                    // "All" tells acceptRejectReset to collect every pending request's id instead
                    // of sending a single id.
                    acceptRejectReset("1", "All");
                }

            }

        });

        Button clearAccepted = (Button) findViewById(R.id.clearAccepted);
        clearAccepted.setOnTouchListener(new ButtonOnTouch(clearAccepted));
        clearAccepted.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                // Uses the same empty check as acceptAll, then asks for confirmation before
                // clearing.
                if(friendRequestItems != null && friendRequestItems.length == 0){
                    AlertDialog.Builder alertReq = new AlertDialog.Builder(FriendRequestsActivity.this, R.style.MyAlertDialogStyle);
                    alertReq.setTitle("No friend requests");

                    alertReq.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }

                    });

                    AlertDialog alert = alertReq.create();
                    try {
                        alert.show();
                    } catch (Exception ignored) {}

                } else{
                    AlertDialog.Builder deleteAlert = new AlertDialog.Builder(FriendRequestsActivity.this, R.style.MyAlertDialogStyle);
                    deleteAlert.setTitle("Clear accepted friend requests?");
                    deleteAlert.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Type "1" clears requests that were accepted, matching the
                                    // accepted flag value.
                                    clearFriendRequests("1");
                                }
                            }
                    ).setNegativeButton(R.string.alert_dialog_no,new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }
                    );
                    AlertDialog alert = deleteAlert.create();
                    try {
                        alert.show();
                    } catch (Exception ignored) {}


                }
            }

        });

        Button clearIgnored = (Button) findViewById(R.id.clearIgnored);
        clearIgnored.setOnTouchListener(new ButtonOnTouch(clearIgnored));
        clearIgnored.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                if(friendRequestItems != null && friendRequestItems.length == 0){
                    AlertDialog.Builder alertReq = new AlertDialog.Builder(FriendRequestsActivity.this, R.style.MyAlertDialogStyle);
                    alertReq.setTitle("No friend requests");

                    alertReq.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }

                    });

                    AlertDialog alert = alertReq.create();
                    try {
                        alert.show();
                    } catch (Exception ignored) {}

                } else{
                    AlertDialog.Builder deleteAlert = new AlertDialog.Builder(FriendRequestsActivity.this, R.style.MyAlertDialogStyle);
                    deleteAlert.setTitle("Clear ignored friend requests?");
                    deleteAlert.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Type "0" clears requests that were ignored.
                                    clearFriendRequests("0");
                                }
                            }
                    ).setNegativeButton(R.string.alert_dialog_no,new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }
                    );
                    AlertDialog alert = deleteAlert.create();
                    try {
                        alert.show();
                    } catch (Exception ignored) {}


                }
            }

        });

        Button clearAll = (Button) findViewById(R.id.clearAll);
        clearAll.setOnTouchListener(new ButtonOnTouch(clearAll));
        clearAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                if(friendRequestItems != null && friendRequestItems.length == 0){
                    AlertDialog.Builder alertReq = new AlertDialog.Builder(FriendRequestsActivity.this, R.style.MyAlertDialogStyle);
                    alertReq.setTitle("No friend requests");

                    alertReq.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }

                    });

                    AlertDialog alert = alertReq.create();
                    try {
                        alert.show();
                    } catch (Exception ignored) {}

                } else{
                    AlertDialog.Builder deleteAlert = new AlertDialog.Builder(FriendRequestsActivity.this, R.style.MyAlertDialogStyle);
                    deleteAlert.setTitle("Clear all friend requests?");
                    deleteAlert.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Type "2" clears all friend requests, per the dialog title.
                                    clearFriendRequests("2");
                                }
                            }
                    ).setNegativeButton(R.string.alert_dialog_no,new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }
                    );
                    AlertDialog alert = deleteAlert.create();
                    try {
                        alert.show();
                    } catch (Exception ignored) {}


                }
            }

        });

    }

    /**
     * Only the first call creates the adapter. Later calls hand the new array to the existing
     * adapter's refill, so the ListView keeps one adapter. The empty-list toast shows only when a
     * load gave a zero-length array, not when it is null.
     */
    public void populateTable() {

        // Looked up again so the method works even if it is called before onCreate has set the
        // field.
        listView = (ListView) findViewById(android.R.id.list);
        if (listView.getAdapter() == null) {
            friendRequestsAdapter = new FriendRequestsAdapter(FriendRequestsActivity.this, friendRequestItems);
            listView.setAdapter(friendRequestsAdapter);
        } else {
            ((FriendRequestsAdapter) listView.getAdapter()).refill(friendRequestItems);
        }

        if (friendRequestItems != null && friendRequestItems.length == 0) {
            showToast("No Friend Requests");
        }
    }

    /**
     * Loads the request list on a background thread. The result reaches the UI only through
     * handler: fetched on success, or an error string on failure.
     */
    public void getFriendRequests() {

        // No dialog is opened while the activity is finishing, but the thread is still started.
        // Its dismiss calls are guarded by a null and isShowing check.
        if (!isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }

            // Cancelable, so the user can close the dialog while the thread keeps running.
            progressDialog = ProgressDialog.show(FriendRequestsActivity.this, "", "Fetching...");
            progressDialog.setCancelable(true);
        }

        new Thread() {
            public void run() {
                try {
                    // Server.getFriendRequestItems() is read only after this call returns without
                    // throwing. On either error path the old friendRequestItems is kept.
                    Server.Requests.getFriendRequests();
                } catch (Server.Requests.ErrorException e) {
                    // The server's error html is both printed and posted to handler, which shows
                    // it as a toast.
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, e.response.html);
                    handler.sendMessage(msg);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {}
                    }

                    return;
                } catch (Exception e) {
                    Log.d("AlbumsException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, getString(R.string.something_wrong));
                    handler.sendMessage(msg);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {}
                    }

                    return;
                }

                // The array is replaced before the fetched message is sent, so populateTable on
                // the main thread sees the new list.
                friendRequestItems = Server.getFriendRequestItems();

                Message msg = handler.obtainMessage(1, fetched);
                handler.sendMessage(msg);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ignored) {}
                }
            }
        }.start();
    }

    /**
     * Sends one friend-request action and reloads the list. type "0" ignores, "1" accepts and "2"
     * resets. uid is a single sender id or the word "All". On success it always posts accepted,
     * whatever the type, which makes handler redraw the list.
     */
    public void acceptRejectReset(final String type, final String uid) {

        if (!isFinishing()) {

            String progressText = "";
            // Chooses the dialog text from the type and uid. A type other than "0", "1" or "2"
            // leaves it empty.
            if (type.equals("0")) {
                progressText = "Rejecting...";
            } else if (type.equals("1") && uid.equals("All")) {
                progressText = "Accepting all friend requests...";
            } else if (type.equals("1") && !uid.equals("All")) {
                progressText = "Accepting...";
            } else if (type.equals("2")) {
                progressText = "Resetting friend request...";
            }

            if (toast != null) {
                toast.cancel();
            }
            progressDialog = ProgressDialog.show(FriendRequestsActivity.this, "", progressText);
            progressDialog.setCancelable(true);
        }

        new Thread() {
            public void run() {
                try {
                    String uids = "";

                    // For "All", the ids of every request with flags "0" are joined, each followed
                    // by a comma. For example, ids 5, 7 and 9 with flags "0", "1" and "0" give
                    // "5,9,". If no request is pending, the result is "".
                    if (uid.equals("All")) {
                        for (int i = 0; i < friendRequestItems.length; i++) {
                            if (friendRequestItems[i].flags.equals("0")) {
                                uids += friendRequestItems[i].user_id_from + ",";
                            }
                        }
                    } else {
                        uids = uid;
                    }

                    Server.Requests.acceptRejectResetFriendRequests(type, uids);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, e.response.html);
                    handler.sendMessage(msg);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {}
                    }

                    return;
                } catch (Exception e) {
                    Log.d("AlbumsException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, getString(R.string.something_wrong));
                    handler.sendMessage(msg);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {}
                    }

                    return;
                }

                // The list is read back from Server after the action, so the flags shown match the
                // server's reply.
                friendRequestItems = Server.getFriendRequestItems();

                Message msg = handler.obtainMessage(1, accepted);
                handler.sendMessage(msg);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ignored) {}
                }
            }
        }.start();
    }

    /**
     * Clears requests of one kind on the server, then reloads the list and posts cleared. The type
     * codes come from the three clear buttons.
     */
    public void clearFriendRequests(final String type) {
        if (!isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }

            progressDialog = ProgressDialog.show(FriendRequestsActivity.this, "", "Clearing...");
            progressDialog.setCancelable(true);
        }

        new Thread() {
            public void run() {
                try {
                    Server.Requests.clearFriendRequests(type);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, e.response.html);
                    handler.sendMessage(msg);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {}
                    }

                    return;
                } catch (Exception e) {
                    Log.d("AlbumsException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, getString(R.string.something_wrong));
                    handler.sendMessage(msg);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {}
                    }

                    return;
                }

                friendRequestItems = Server.getFriendRequestItems();

                Message msg = handler.obtainMessage(1, cleared);
                handler.sendMessage(msg);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ignored) {}
                }
            }
        }.start();
    }


    /**
     * Removes the entry at deletedMsgIndex from Server.messageItems and redraws the list. The
     * array is copied into an ArrayList because the list from Arrays.asList has a fixed size and
     * throws on remove. An index outside the array throws IndexOutOfBoundsException.
     */
    public void afterDelete() {

        List<MessageItem> list = new ArrayList<MessageItem>(Arrays.asList(Server.messageItems));
        list.remove(deletedMsgIndex);
        Server.messageItems = list.toArray(new MessageItem[list.size()]);

        populateTable();
    }

    /**
     * Shows alertText in a dialog with only an OK button. An empty string shows nothing.
     */
    public void showDialog(String alertText) {
        if (alertText.length() == 0) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(FriendRequestsActivity.this, R.style.MyAlertDialogStyle);
        alert.setTitle("");
        alert.setMessage(alertText);
        alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog a = alert.create();
        try {
            a.show();
        } catch (Exception ignored) {}
    }

    /**
     * Shows a short, centred toast built from the toast_custom layout. An empty string shows
     * nothing. The toast is stored in the toast field so the next network action can cancel it.
     */
    public void showToast(String str) {
        if (str.length() == 0) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(str);

        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.setView(layout);

        toast.setDuration(Toast.LENGTH_SHORT);

        toast.show();
    }
    /**
     * When the user returns, the list is refreshed from what Server holds, with no network call.
     * It is skipped until populateTable has set an adapter, so on the first resume, before the
     * load finishes, nothing happens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(listView!=null && listView.getAdapter()!=null){
            friendRequestItems = Server.getFriendRequestItems();
            ((FriendRequestsAdapter) listView.getAdapter()).refill(friendRequestItems);
        }

    }
    /**
     * Updates the friend request banner in Server's banner list to match the unread count. Any
     * exception is swallowed, so a missing user or banner list leaves the banners unchanged.
     */
    public void updateBanners(){
        try {
            for(int i=0;i<Server.getBanners().length;i++){
                if(Server.getBanners()[i].type.equals("friendrequest")){
                    String requestsText = "requests";
                    // With a count of 1 the text is "You have 1 new friend request". With a count
                    // of 3 it is "You have 3 new friend requests".
                    if(Server.getUser().toolbar_unread_counts.friendreqs==1) requestsText = "request";
                    Server.getBanners()[i].dname = "You have " + Server.getUser().toolbar_unread_counts.friendreqs
                                                 +" new friend "+ requestsText ;
                    // A zero count removes that banner. The loop then returns, because the banner
                    // array has just been replaced and the index would no longer line up.
                    if(Server.getUser().toolbar_unread_counts.friendreqs==0){
                        Server.setBanners(ArrayUtils.removeElement(Server.getBanners(), Server.getBanners()[i]));
                        return;
                    }
                }
            }
        } catch (Exception ignored) {}
    }
    /**
     * Banners are updated first so they show the current count after leaving the screen. Inside
     * the parent, the first Back opens the actions panel and a second Back, with the panel shown,
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        updateBanners();
        Log.i("FriendRequestsActivity","FriendRequestsActivity onBackPressed");
        if(getParent() != null) {

            if(MainActivity.viewActionsContentView.isActionsShown()){
                FriendRequestsActivity.this.finish();
            }else{
                MainActivity.viewActionsContentView.showActions();
            }
        }else{
            FriendRequestsActivity.this.finish();
        }
    }
    @Override protected void onStart() {
        Log.i("FriendRequestsActivity","FriendRequestsActivity onStart");
        super.onStart();
    }

    @Override protected void onStop() {
        Log.i("FriendRequestsActivity","FriendRequestsActivity onStop");
        super.onStop();
    }
    /**
     * Dismisses any progress dialog before the activity leaves the foreground. A worker thread
     * that is still running may still post its result to handler.
     */
    @Override
    protected void onPause() {
        closeDialog();
        super.onPause();
    }

    /**
     * Dismisses the progress dialog if it is showing. IllegalArgumentException, which dismiss can
     * throw when the dialog's window is no longer attached, is ignored.
     */
    private void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ignored) {}
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    /**
     * Any menu item returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP removes the activities above
     * it if it is already in the task.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }
    /**
     * Returning true lets the menu be shown every time.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }


}
