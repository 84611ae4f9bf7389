/*
 * Lets the signed-in user create a blast for themselves or gift one to the selected recipient. A
 * worker thread loads blast levels from the server and the list shows them. A tap on a level
 * checks the message and background, asks for confirmation, then submits the purchase on another
 * worker thread. Both workers report to the UI-thread handler with a string token (fetched,
 * noMore, addBlastDone) or an error text, and the handler picks the next step by comparing that
 * string. The fields blastLevelItems, selectedBlastLevel, selectedBg, selectedBgCost and userId
 * carry state between these steps, and onResume re-reads the recipient and credits each time the
 * screen returns.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlastBgItem;
import com.dorvitra.mobile.siteObjects.BlastLevelItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BlastPurchaseActivity extends Activity {
    /**
     * userId is the id of the user the blast is for. It starts from the intent extra,
     * setRecipientInfo replaces it when a recipient is selected, and comparing it with
     * Server.getUser().id decides between "create" and "gift" wording and rules.
     */
    private String userId = "", level = "", userName = "", userColor = "";
    final String photoUploaded = "Photo uploaded successfully", messagesFetched = "Messages Fetched", albumsBombed = "Albums Bombed";
    /**
     * selectedBg is the chosen background type and selectedBgCost its credit cost as a string.
     * Both are "" when no background is chosen, and confirmAddBlast treats "" as no background and
     * no extra cost.
     */
    private String selectedBg = "", selectedBgCost = "";
    /**
     * These strings are the tokens the worker threads post to the handler, which matches them with
     * equals. Any other string reaching the handler is shown as an error dialog.
     */
    final String fetched = "Fetched", addBlastDone = "Add Blast Done", noMore = "No more",
            markRead = "Mark Read";
    final String deleted = "deleted", deleteAll = "delete All";
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    private String selectedAlbumId, folderName, folder;
    Toast toast;
    private ProgressDialog progressDialog;
    ListView listView;
    /**
     * Written by the fetch worker thread from Server.getBlastLevelItems() and read on the UI
     * thread once the handler gets the fetched token. populateTable may grow it by one "Redeem
     * Gift" row.
     */
    private BlastLevelItem[] blastLevelItems;
    BlastPurchaseAdapter blastPurchaseAdapter;
    LevelupInstrAdapter levelupInstrAdapter;
    int deletedMsgIndex = 0;
    String messageString;
    boolean isFetching = false, isSelectOnly;

    /**
     * This click time is shared by the menu, credits and change-recipient buttons, so a tap on any
     * of them within 1000 ms of the last accepted tap on any of them is ignored.
     */
    private long mLastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.blast_purchase);
        // The loader must be initialised here, before setRecipientInfo calls displayImage on it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // The extra may be absent, so userId can be null; the null check below guards the
        // comparison.
        userId = getIntent().getStringExtra("userId");

        ((TextView) findViewById(R.id.buying)).setText("You are gifting Blast to");
        ((TextView) findViewById(R.id.featureTitle)).setText("Gift a Blast");
        ((EditText) findViewById(R.id.blastMsg)).setHint("Your Gift Message");
        // The titles default to gift wording and switch to create wording only when the target is
        // the signed-in user.
        if (userId != null && userId.equals(Server.getUser().id)) {
            ((TextView) findViewById(R.id.buying)).setText("You are creating Blast for");
            ((TextView) findViewById(R.id.featureTitle)).setText("Create a Blast");
            ((EditText) findViewById(R.id.blastMsg)).setHint("Your Blast Message");
        }

        // May replace userId and the titles with the selected recipient's data.
        setRecipientInfo();


        if (userColor != null && userColor.length() > 0) {


        }

        // Shows the progress dialog and starts the level fetch; the list is filled later, when the
        // handler receives the result.
        getBlastPurchaseItems();

        // Stub images are set for loading, empty URI and failure, and images are cached in memory
        // and on disk. RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888 uses.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
                .showStubImage(R.drawable.emptyimage).showImageForEmptyUri(R.drawable.emptyimage)
                .showImageOnFail(R.drawable.emptyimage).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);

        // With no parent the screen runs on its own, so the button shows a back arrow and finishes
        // the screen. Inside a tab host it toggles the shared navigation menu.
        if (getParent() == null) {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));

        } else {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }
        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));

        // MENU BUTTON ONCLICK LISTENER WHICH TOGGLES THE NAV MENU //
        showMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Example: if a tap was accepted at 5000 ms, a tap at 5600 ms gives 600 < 1000 and
                // is dropped, while a tap at 6100 ms is accepted and becomes the new mark.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // IF ACTION BUTTON WAS CLICKED FROM THE TAB ACTIVITY, TOGGLE MENU//
                if (getParent() != null) {

                    // viewActionsContentView is a static view on MainActivity, so this toggles the
                    // menu of the hosting tab screen.
                    if (MainActivity.viewActionsContentView.isActionsShown()) {
                        MainActivity.viewActionsContentView.showContent();
                    } else {

                        MainActivity.viewActionsContentView.showActions();
                    }
                } else { // NOT A TAB ACTIVITY, GO BACK //

                    finish();
                }
            }
        });

        Button showCredit = (Button) findViewById(R.id.showCredit);
        try {
            // Credits come as a string. Exactly "0" shows "Get Credits", and any other value is
            // shown as the balance. Any exception, for example a null user or credits, falls back
            // to the plain label without the yellow font.
            if (Server.getUser().credits.equals("0")) {

                showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Credits</font>"));
            } else {

                showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Credits:<br>" + Server.getUser().credits + "</font>"));
            }
        } catch (Exception e) {

            showCredit.setText(Html.fromHtml("Get<br>Credits"));
        }

        showCredit.setOnTouchListener(new ButtonOnTouch(showCredit));
        // CREDITS BUTTON ONCLICK LISTENER WHICH OPENS THE CREDITS PURCHASE //
        showCredit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // This local shadows the userId field and holds the signed-in user's id, so the
                // credits purchase is made for that user rather than the blast recipient.
                String userId = Server.getUser().id;
                if (Server.getUser().id.equals(Server.getRecipientId()) || userId.equals("")) {
                    userId = Server.getUser().id;

                }


                // Users with in-app purchase enabled get the native credits screen. Other users
                // get the purchase web page, which is passed to WebViewActivity through
                // Server.setWebFeatureItem instead of through the intent.
                if (null != Server.getUser() && Server.getUser().android_inapp) {
                    Intent intent = new Intent(BlastPurchaseActivity.this, GetCreditsActivity.class);
                    intent.putExtra("userId", userId);
                    BlastPurchaseActivity.this.startActivity(intent);
                } else {

                    WebFeatureItem webFeatureItem = new WebFeatureItem();
                    webFeatureItem.title = "Get Credits";
                    String myUrl = "";
                    myUrl = Server.kSiteUrl + "/mobile/purchase_android.php?recipient=" + userId;
                    webFeatureItem.dest = myUrl;
                    webFeatureItem.id = 2000;
                    Server.setWebFeatureItem(webFeatureItem);
                    Intent intent = new Intent(BlastPurchaseActivity.this, WebViewActivity.class);
                    BlastPurchaseActivity.this.startActivity(intent);
                }
            }
        });

        // LISTENER FOR BLAST LEVEL CLICK //
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position,
                                    long id) {

                // The tapped position is kept in a field because confirmAddBlast and the addBlast
                // worker both index blastLevelItems with it, appended gift row included.
                selectedBlastLevel = position;

                confirmAddBlast();
            }
        });

        EditText blastMsg = (EditText) findViewById(R.id.blastMsg);
        // Focuses the message box and asks for the keyboard so the user can type the message at
        // once.
        blastMsg.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(blastMsg, imm.SHOW_IMPLICIT);

        ((TextView) findViewById(R.id.addBlastBg)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Opens the background picker, whose choice sets selectedBg and selectedBgCost.
                showBlastBgOptions();
            }
        });

        Button changeRecipient = (Button) findViewById(R.id.changeRecipient);
        changeRecipient.setOnTouchListener(new ButtonOnTouch(changeRecipient));
        // CHANGE RECIPIENT BUTTON ONCLICK LISTENER WHICH OPENS THE RECIPIENTS LIST //
        changeRecipient.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // When the user comes back, onResume calls setRecipientInfo, so the newly picked
                // recipient appears.
                Intent intent = new Intent(BlastPurchaseActivity.this, RecipientsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * With a selected recipient, it shows that recipient's photo, name and class colour and makes
     * them the target. Without one, it shows the signed-in user as "Self". In both cases the
     * wording switches to "create" when the blast is for the user.
     */
    public void setRecipientInfo() {

        RecipientItem selectedRecipient = Server.getSelectedRecipient();

        if (null != selectedRecipient) {

            String imgUrl = Server.getSelectedRecipient().photo_url;
            // Relative photo paths get the site prefix, paths that already start with http are
            // kept, and null becomes "" before display.
            if (imgUrl != null && !imgUrl.startsWith("http")) {
                imgUrl = "https://app.example" + imgUrl;
            }

            if (imgUrl == null) {
                imgUrl = "";
            }

            imageLoader.displayImage(imgUrl, (ImageView) findViewById(R.id.recipientImage), options);

            String dname = Server.getSelectedRecipient().dname;
            // The recipient id is stored on Server as well as in userId, because the self check
            // below and the credits button read it from there.
            Server.setRecipientId(Server.getSelectedRecipient().user_id);
            userId = Server.getSelectedRecipient().user_id;

            ((TextView) findViewById(R.id.buying)).setText("You are gifting Blast to");
            ((TextView) findViewById(R.id.featureTitle)).setText("Gift a Blast");
            ((EditText) findViewById(R.id.blastMsg)).setHint("Your Gift Message");

            // A recipient that is the user, or an empty recipient, means the blast is for the user
            boolean forSelf;
            try {
                // The blast counts as for the user when the recipient id equals the user's id or
                // is empty. Any exception, such as a null id, counts as not for the user.
                forSelf = Server.getUser().id.equals(Server.getRecipientId()) || Server.getRecipientId().equals("");
            } catch (Exception e) {
                forSelf = false;
            }
            if (forSelf) {
                dname = "Self";
                try {
                    ((TextView) findViewById(R.id.buying)).setText("You are creating Blast for");
                    ((TextView) findViewById(R.id.featureTitle)).setText("Create a Blast");
                    ((EditText) findViewById(R.id.blastMsg)).setHint("Your Blast Message");
                } catch (Exception e) {
                }
            }

            ((TextView) findViewById(R.id.recipientName)).setText(dname);

            // This local shadows the userColor field. An empty or null colour becomes white
            // "FFFFFF", and a "#" is added so that, for example, "FF0000" parses as "#FF0000".
            // parseColor throws on a value that is not hex digits in a form it accepts.
            String userColor = Server.getSelectedRecipient().lclass_color;

            if (userColor == null || userColor.length() == 0) {

                userColor = "FFFFFF";
            }

            ((TextView) findViewById(R.id.recipientName)).setTextColor(Color.parseColor("#" + userColor));

        } else {

            ((TextView) findViewById(R.id.recipientName)).setText("Self");
            // No recipient is selected, so the signed-in user's own colour and profile image are
            // shown, with the same defaults as above.
            String selfColor = Server.getUser().lclass_color;

            if (selfColor == null || selfColor.length() == 0) {

                selfColor = "FFFFFF";
            }

            ((TextView) findViewById(R.id.recipientName)).setTextColor(Color.parseColor("#" + selfColor));

            String imgUrl = Server.getUser().profile_image;

            if (imgUrl != null && !imgUrl.startsWith("http")) {
                imgUrl = "https://app.example" + imgUrl;
            }

            if (imgUrl == null) {
                imgUrl = "";
            }

            imageLoader.displayImage(imgUrl, (ImageView) findViewById(R.id.recipientImage), options);
        }
    }

    /**
     * Refreshes the credits label with the same rules as onCreate. It runs after a purchase and on
     * every resume, because credits can change in between.
     */
    public void updateCreditBtn() {

        Button showCredit = (Button) findViewById(R.id.showCredit);

        try {
            if (Server.getUser().credits.equals("0")) {

                showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Credits</font>"));
            } else {

                showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Credits:<br>" + Server.getUser().credits + "</font>"));
            }
        } catch (Exception e) {

            showCredit.setText(Html.fromHtml("Get<br>Credits"));
        }
    }

    /**
     * The first call creates the adapter. Later calls only refill it, and only when there are
     * items. A null or empty array leaves the list unchanged.
     */
    public void populateTable() {

        listView = (ListView) findViewById(android.R.id.list);

        if (listView.getAdapter() == null) {
            if (blastLevelItems != null && blastLevelItems.length > 0) {

                // The gift count must parse as an integer, because parseInt throws otherwise. The
                // "Redeem Gift" row is added only when the adapter is first created.
                if(Integer.parseInt(Server.getGiftBlastsCount()) > 0) {

                    BlastLevelItem item = new BlastLevelItem();
                    item.desc = "Redeem Gift";
                    item.cost = "FREE";
                    // Grows the array by one slot. For example, 3 levels give a length of 4 and
                    // the gift item goes at index 3, with only desc and cost set.
                    blastLevelItems = Arrays.copyOf(blastLevelItems, blastLevelItems.length + 1);
                    blastLevelItems[blastLevelItems.length - 1] = item;
                }
                blastPurchaseAdapter = new BlastPurchaseAdapter(this, blastLevelItems);
                listView.setAdapter(blastPurchaseAdapter);

            }
        } else {
            if (blastLevelItems != null && blastLevelItems.length > 0) {

                ((BlastPurchaseAdapter) listView.getAdapter()).refill(blastLevelItems);
            }
        }

        // Asks for the keyboard again, since filling the list can take focus from the message box.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput( (EditText) findViewById(R.id.blastMsg), 0);
    }

    /**
     * The handler is created on the UI thread when the activity is built, so handleMessage runs
     * there and can touch views that the worker threads must not.
     */
    Handler handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {

            isFetching = false;

            String str = (String) msg.obj;

            // fetched fills the list when there are levels. addBlastDone refreshes credits and
            // shows the server's message in a dialog that closes the screen. noMore leaves the
            // list as it is. Any other string is error text and is shown as it is.
            if (str.equals(fetched)) {

                // blastLevelItems is non-null here, because the worker posts fetched only for a
                // non-null array. It may still be empty.
                if (blastLevelItems.length > 0) {
                    populateTable();
                }
            }
            else if (str.equals(addBlastDone)) {

                updateCreditBtn();
                showDialog1(Server.getMessage().message_text);
            }
            else if (str.equals(noMore)) {

                populateTable();

            } else {
                showDialog(str);
            }

            return true;
        }
    });

    /**
     * Shows a cancelable progress dialog, unless the activity is finishing, and fetches the levels
     * on a new thread. The outcome always comes back as one handler message.
     */
    public void getBlastPurchaseItems() {

        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(BlastPurchaseActivity.this, "", "Fetching...");
            progressDialog.setCancelable(true);
        }

        Thread thread = new Thread() {

            @Override
            public void run() {

                try {

                    // Fills the level list kept on Server, which is read right after a successful
                    // call.
                    Server.Requests.getBlastLevels();

                } catch (Server.Requests.ErrorException e) {

                    // A server-side error carries the response body, which is posted as the dialog
                    // text.
                    System.out.println(e.response.html);
                    messageString = e.response.html;

                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);

                    // dismiss is wrapped because it throws IllegalArgumentException when the
                    // dialog's window is already gone, for example after the screen closed.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {
                        }
                    }

                    return;

                } catch (Exception e)

                {

                    Log.d("LevelupException", e.toString());
                    messageString = e.toString();
                    // Any other failure is shown as the generic localized error text rather than
                    // the exception text.
                    messageString = getString(R.string.something_wrong);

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

                // AFTER MAKING NETWORK CALLS, GET THE LIST OF BLAST LEVELS //
                blastLevelItems = Server.getBlastLevelItems();

                Message message = null;

                // A null result posts noMore. Any array, even an empty one, posts fetched.
                if (blastLevelItems == null) {

                    message = handler.obtainMessage(1, noMore);
                } else {
                    message = handler.obtainMessage(1, fetched);
                }

                handler.sendMessage(message);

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
     * An empty message stops with a toast. Otherwise it builds a confirmation dialog whose title
     * names the level and the total cost, and Submit starts addBlast.
     */
    public void confirmAddBlast() {

        String blastDescription;

        if(((EditText) findViewById(R.id.blastMsg)).getText().toString().length() == 0) {

            // The toast says "blast" when the target is the user and "gift" when it is someone
            // else.
            showToast("Please type in a " + (userId.equals(Server.getUser().id) ? "blast" : "gift") + " message");
            ((EditText) findViewById(R.id.blastMsg)).setFocusable(true);

            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        // For a level bought with fubucks, the cost is its fubuck_cost. Such a purchase may have
        // no background and must be for the user, so either condition stops with a toast before
        // any dialog appears.
        if (blastLevelItems[selectedBlastLevel].purchase_type.equals("fubucks")) {
            blastDescription = blastLevelItems[selectedBlastLevel].fubuck_cost + " " + blastLevelItems[selectedBlastLevel].purchase_type;
            if(!selectedBg.equals("")){

                showToast("Backgrounds are not available for Blasts purchased with fubucks");
                return;
            }

            if (!userId.equals(Server.getUser().id)) {

                showToast("Gift Blasts are not available for Blasts purchased with fubucks");
                return;
            }

        } else {
            // For other purchase types, the cost is the level's credits plus any background cost.
            // For example, credits "10" and a background cost of "5" give "15" followed by the
            // purchase type. Both strings must parse as integers.
            blastDescription = blastLevelItems[selectedBlastLevel].credits + " " + blastLevelItems[selectedBlastLevel].purchase_type;
            if(!selectedBgCost.equals("")){

                blastDescription = (Integer.parseInt(blastLevelItems[selectedBlastLevel].credits) + Integer.parseInt(selectedBgCost)) + " " + blastLevelItems[selectedBlastLevel].purchase_type;
            }
        }

        // The title reads "Create a <desc> Blast for <cost>?" when the target is the user, or
        // "Gift ..." otherwise. The message box text is shown as the dialog body.
        builder.setTitle((userId.equals(Server.getUser().id) ? "Create" : "Gift") + " a " + blastLevelItems[selectedBlastLevel].desc + " Blast for " + blastDescription + "?").setCancelable(true);
        builder.setMessage(((EditText) findViewById(R.id.blastMsg)).getText().toString());

        // Cancel only closes the dialog; the message and the chosen level stay as they are.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                // addBlast reads the message box, so this runs before the keyboard is hidden.
                addBlast();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(R.id.blastMsg).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        AlertDialog alert11 = builder.create();

        // A failure to show, for example when the window is already gone, is swallowed.
        try {
            alert11.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Submits the chosen level, message, background type ("" for none) and target user id on a
     * worker thread. It posts addBlastDone on success or the error text on failure.
     */
    public void addBlast() {

        if (!isFinishing()) {
            if (userId.equals(Server.getUser().id)) {

                // The progress text matches the purpose: "Adding" when the blast is for the user,
                // "Gifting" when it is for someone else.
                progressDialog = ProgressDialog.show(BlastPurchaseActivity.this, "", "Adding Blast...");
            } else {

                progressDialog = ProgressDialog.show(BlastPurchaseActivity.this, "", "Gifting Blast...");
            }
            progressDialog.setCancelable(true);
        }

        Thread thread = new Thread() {

            @Override
            public void run() {

                try {

                    // A null target falls back to the signed-in user, so the blast is created for
                    // them.
                    if (userId == null) {
                        userId = Server.getUser().id;
                    }
                    Server.Requests.addBlast(((EditText) findViewById(R.id.blastMsg)).getText().toString(), blastLevelItems[selectedBlastLevel].purchase_type, blastLevelItems[selectedBlastLevel].level, selectedBg, userId);

                } catch (Server.Requests.ErrorException e) {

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

                } catch (Exception e)

                {

                    Log.d("LevelupException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);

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

                // AFTER ADDING THE BLAST, NOTIFY THE HANDLER //
                Message message = null;

                // On success the handler later shows Server.getMessage().message_text, which the
                // request is expected to have stored.
                message = handler.obtainMessage(1, addBlastDone);

                handler.sendMessage(message);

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
     * Empty text shows nothing. Text over 50 characters stays longer: a 60-character message gets
     * LENGTH_LONG, and a 20-character one gets LENGTH_SHORT.
     */
    public void showToast(String msg) {

        if (msg.length() == 0) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));

        // set a message
        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(msg);

        // Toast...
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        if (msg.length() > 50) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Shows an error or info message with a single OK button that only closes the dialog. Empty
     * text shows nothing.
     */
    public void showDialog(String msg) {

        if (msg.length() == 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder.create();

        try {
            alert11.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Like showDialog, but OK also finishes the activity. The handler uses it after a successful
     * blast.
     */
    public void showDialog1(String msg) {

        if (msg.length() == 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                        finish();
                    }
                });

        AlertDialog alert11 = builder.create();

        try {
            alert11.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Index into blastLevelItems, set by the list tap and read by confirmAddBlast and the addBlast
     * worker.
     */
    int selectedBlastLevel = 0;

    /**
     * Builds four parallel arrays, one slot longer than the server's background list. The last
     * slot is "No Background", with an empty type, image and cost. For example, 2 backgrounds give
     * length 3, and index 2 clears the choice.
     */
    public void showBlastBgOptions() {

        String[] levelupLabelValues = null;
        String[] blastBgValues = null;
        String[] blastBgimageValues = new String[0];
        String[] blastBgcreditValues = new String[0];

        try {

            BlastBgItem[] blastBgItems = Server.getBlastBgItems();

            levelupLabelValues = new String[blastBgItems.length + 1];
            blastBgValues = new String[blastBgItems.length + 1];
            blastBgimageValues = new String[blastBgItems.length + 1];
            blastBgcreditValues = new String[blastBgItems.length + 1];

            for (int i = 0; i < blastBgItems.length; i++) {

                levelupLabelValues[i] = blastBgItems[i].label + " - (" + blastBgItems[i].credits + " Credits)";
                blastBgValues[i] = blastBgItems[i].type;
                blastBgimageValues[i] = blastBgItems[i].bg_img;
                blastBgcreditValues[i] = blastBgItems[i].credits;
            }

        } catch (Exception ex) {
            levelupLabelValues = new String[0];
            blastBgValues = new String[0];
        }

        if (levelupLabelValues.length > 0) {
            levelupLabelValues[levelupLabelValues.length - 1] = "No Background";
            blastBgValues[blastBgValues.length - 1] = "";
            blastBgimageValues[blastBgimageValues.length - 1] = "";
            blastBgcreditValues[blastBgcreditValues.length - 1] = "";
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.select_dialog_item, levelupLabelValues);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Blast Backgrounds");

        final String[] blastBgValuesFinal = blastBgValues;
        final String[] blastBgImagesFinal = blastBgimageValues;
        final String[] blastBgCreditsFinal = blastBgcreditValues;

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which indexes all the parallel arrays. Picking "No Background" sets both fields
                // to "", so confirmAddBlast adds no cost.
                selectedBg = blastBgValuesFinal[which];
                selectedBgCost = blastBgCreditsFinal[which];

                setBlastBackground(blastBgImagesFinal[which]);
            }
        });

        final AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception ex) {

        }
    }

    /**
     * A non-empty image path is made absolute if needed and loaded with Glide behind the message,
     * whose box turns transparent with white text so it stays readable. An empty path clears the
     * image and restores white with black text.
     */
    public void setBlastBackground(String bgImg) {
        if(bgImg.length() > 0) {
            if (!bgImg.startsWith("http")) {
                bgImg = "https://app.example" + bgImg;
            }

            Glide.with(this).load(bgImg).into((ImageView) findViewById(R.id.blastbg));
            ((EditText) findViewById(R.id.blastMsg)).setBackgroundColor(Color.TRANSPARENT);
            ((EditText) findViewById(R.id.blastMsg)).setTextColor(Color.WHITE);
        }else{
            ((ImageView) findViewById(R.id.blastbg)).setImageResource(android.R.color.transparent);
            ((EditText) findViewById(R.id.blastMsg)).setBackgroundColor(Color.WHITE);
            ((EditText) findViewById(R.id.blastMsg)).setTextColor(Color.BLACK);
        }
    }


    /**
     * Runs the level fetch again. Because the adapter already exists, populateTable refills it
     * instead of rebuilding it.
     */
    public void refreshMessages() {

        getBlastPurchaseItems();
    }

    /**
     * Runs each time the screen returns, so a recipient picked in RecipientsActivity or credits
     * bought elsewhere show up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setRecipientInfo();
        updateCreditBtn();
    }

    /**
     * Inside a tab host, Back finishes the screen if the menu is open and opens the menu if it is
     * closed. On its own, Back simply finishes.
     */
    @Override
    public void onBackPressed() {

        Log.i("AlbumsActivity", "AlbumsActivity onBackPressed");
        if (getParent() != null) {

            // IF THE MENU IS SHOWN, FINISH THE ACTIVITY WHICH WILL BACK TO LAST TAB//
            if (MainActivity.viewActionsContentView.isActionsShown()) {
                finish();
            } else {

                // IT MENU IS HIDDEN, IT MEANS THE BACK BUTTON WAS PRESSED
                // TO SHOW THE SCREEN BEHIND THE MENU, SO SHOW THE MENU//
                MainActivity.viewActionsContentView.showActions();
            }
        } else {    // ELSE IF THIS IS NOT A TAB ACTIVITY, JUST FINISH IT AND GO BACK //
            finish();
        }
    }

    @Override
    protected void onStart() {

        Log.i("AlbumsActivity", "AlbumsActivity onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {

        Log.i("AlbumsActivity", "AlbumsActivity onStop");
        super.onStop();
    }


    @Override
    protected void onPause() {

        // The progress dialog is closed before the screen leaves the foreground. A worker still
        // running will post its result to the handler later.
        closeDialog();
        super.onPause();
    }

    private void closeDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }


    /**
     * Any menu item returns to MainActivity with CLEAR_TOP, which removes the activities above an
     * existing instance of it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * Fades an image in over 500 ms the first time its URI loads. Later loads of the same URI set
     * the bitmap directly. The URI list is static and synchronized, so all instances and loader
     * threads share it.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {

            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                } else {

                    imageView.setImageBitmap(loadedBitmap);
                }

                displayedImages.add(imageUri);
            }
        }
    }
}
