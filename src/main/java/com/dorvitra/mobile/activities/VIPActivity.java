/*
 * Lists VIP packages for the logged-in user or a chosen recipient and lets the user buy or gift
 * one with coins. onCreate reads the intent, sets up the header buttons and recipient line, and
 * then calls getVIPPackages, which fetches packages on a worker thread. Worker threads report back
 * through handler with a String: the vipFetched and vipSent markers trigger populateTabs or a
 * status refresh, and any other nonempty text is shown as a toast. Tapping a package runs
 * creditCheck, which either offers to buy coins or confirms and calls sendVIP. User, recipient,
 * package and status data are shared through static Server accessors, while messageString and
 * progressDialog are written on worker threads and read on the UI thread.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.VIPPackageItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.dorvitra.mobile.utils.Server.Requests.ErrorException;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Runs either standalone, when getParent() is null, or inside a parent activity that owns
 * MainActivity.viewActionsContentView. The header button and the back key behave differently in
 * each case.
 */
public class VIPActivity extends Activity
{
    // requires vip title, and whether it's for me or someone else
    public int selectedTab;

    public LazyAdapter adapter;
    public ArrayList<LazyAdapter> adapters;
    public ArrayList<BlingAdapter> blingAdapters;
    public GridView blingGrid;
    /**
     * Used as the confirm dialog title and the label of its positive button. Only the exact text
     * "Gift VIP" switches vipVerb to gifting.
     */
    public String vipTitle;
    /**
     * Holds either renewing or gifting. It builds the recipient sentence and, capitalized, the
     * progress text shown while sending.
     */
    public String vipVerb;
    /**
     * Written by the worker threads in getVIPPackages and sendVIP. After a vipSent message,
     * handler reads it to show the server's reply text. It starts empty so the length check in
     * handler skips the toast.
     */
    private String messageString = "";
    private Dialog mDialog;
    public ListView list;
    /**
     * Shown on the UI thread by getVIPPackages and sendVIP and dismissed by their worker thread on
     * every exit path. Each new request replaces the reference.
     */
    private ProgressDialog progressDialog;
    private TabHost mTabHost;
    /**
     * Copied from Server after a successful fetch and before vipFetched is posted, so populateTabs
     * always finds it filled.
     */
    private VIPPackageItem[] vipPackageItems;
    public VIPAdapter vipAdapter;
    /**
     * Holds the last toast made by showToast. Both request methods cancel it first so an old
     * message does not sit over the new progress dialog.
     */
    Toast toast;

    final String vipFetched="VIP Fetched";
    final String vipSent="VIP Sent";

    // Vars for user Coins
    long amount = 0L;
    long fee = 0L;
    long totalAmount = 0L;

    // image loader declarations for all lists
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    String selectedItemName;
    String selectedItemId;


    //to avoid double click listener
    private long mLastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // These options serve the recipient photo. The stub, an empty URI and a failed load all
        // show emptyimage; images are cached in memory and on disk, decoded as RGB_565 and scaled
        // exactly to the view.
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

        // Keeps the keyboard closed on entry. The confirm dialog in creditCheck opens it only when
        // it shows a message field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent i = getIntent();
        // The tab index defaults to 0 when the extra is missing.
        selectedTab = i.getIntExtra("tab",0);
        vipTitle = i.getStringExtra("title");
        // Hosted by VIPFragment (the side menu) the intent has no title; the plain one is used.
        if(vipTitle == null)
            vipTitle = "VIP";

        // Any title other than "Gift VIP", including the default "VIP", keeps renewing, which
        // gives the sentence "You are renewing VIP for".
        vipVerb = "renewing";
        if(vipTitle.equals("Gift VIP"))
            vipVerb = "gifting";

        TextView title = (TextView)findViewById(R.id.featureTitle);
        title.setText(vipTitle);
        // setRecipientInfo reads vipVerb and calls imageLoader with options, so it has to run
        // after both are set above.
        setRecipientInfo();



        ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
        // Standalone, this button shows a back arrow and finishes the activity. Inside a parent,
        // it shows the reveal icon and toggles the actions panel.
        if(getParent() == null)
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        else
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
        showMenu.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // Drops any click that comes within 1000 ms of the previous one. mLastClickTime is
                // shared by all three header buttons, so a tap on one also blocks the others for a
                // second.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if(getParent() != null)
                {
                    if (MainActivity.viewActionsContentView.isActionsShown())
                        MainActivity.viewActionsContentView.showContent();
                    else
                        MainActivity.viewActionsContentView.showActions();
                }
                else
                    finish();
            }
        });

        //credit button to add credits
        final Button showCredit = (Button) findViewById(R.id.showCredit);
        try
        {
            // A balance of exactly "0" shows Get Coins; any other string is shown as the balance,
            // so "25" gives "Coins:" and "25" on two yellow lines. If the user or credits is null,
            // this throws and the catch sets a plain, uncolored label.
            if(Server.getUser().credits.equals("0")){
                showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Coins</font>"));
            }else{
                showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Coins:<br>" + Server.getUser().credits + "</font>"));
            }
        }
        catch(Exception e)
        {
            showCredit.setText(Html.fromHtml("Get<br>Coins"));
        }
        showCredit.setOnTouchListener(new ButtonOnTouch(showCredit));
        showCredit.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The coins are bought for the logged-in user; the check below also leaves
                // giftRecipient as the user's own id.
                String giftRecipient = Server.getUser().id;


                //always send credit to self
                if(Server.getUser().id.equals(Server.getRecipientId()) || giftRecipient.equals(""))
                    giftRecipient = Server.getUser().id;

                // Users flagged android_inapp go to GetCreditsActivity with the selected recipient
                // cleared and the id passed as an extra. Everyone else gets the web purchase page
                // in WebViewActivity, which receives the page through Server.setWebFeatureItem
                // rather than through the intent.
                if(Server.getUser() != null && Server.getUser().android_inapp)
                {
                    Server.setSelectedRecipient(null);
                    Intent i = new Intent(VIPActivity.this,GetCreditsActivity.class);
                    i.putExtra("userId", giftRecipient);
                    startActivity(i);
                }
                else
                {
                    WebFeatureItem item = new WebFeatureItem();
                    item.title = "Get Coins";
                    item.dest = "https://social-site.example/mobile/purchase_android.php?recipient=" + giftRecipient;
                    item.id = 2000;
                    Server.setWebFeatureItem(item);
                    Intent i = new Intent(VIPActivity.this,WebViewActivity.class);
                    startActivity(i);
                }
            }
        });

        final Button buyVIPPlus = (Button) findViewById(R.id.vipPlus);

        //click listener for vip plus button, redirected to webview activity
        buyVIPPlus.setOnTouchListener(new ButtonOnTouch(buyVIPPlus));
        buyVIPPlus.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                WebFeatureItem item = new WebFeatureItem();
                item.title = "VIP+";
                // VIP+ opens a URL supplied by Server, using the same web view path as the coin
                // purchase.
                item.dest = Server.getVipPlusUrl();
                item.id = 2000;
                Server.setWebFeatureItem(item);
                Intent i = new Intent(VIPActivity.this,WebViewActivity.class);
                startActivity(i);
            }
        });

        ((Button)findViewById(R.id.vipPlus)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.vipPlusBenefits)).setVisibility(View.GONE);
        // The VIP+ button and its benefits start hidden. They become visible only when the
        // recipient id equals the user's own id, so a null recipient id keeps them hidden.
        String recipId = Server.getRecipientId();

        //show VIP+ for self
        if(recipId != null && recipId.equals(Server.getUser().id)){
            ((Button)findViewById(R.id.vipPlus)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.vipPlusBenefits)).setVisibility(View.VISIBLE);
        }

        // The fetch is started last, so the views it fills are already set up when handler calls
        // populateTabs.
        getVIPPackages();
    }

    /**
     * Shows the server's benefit strings as items in a themed list dialog, with an empty listener
     * for item taps. A null or empty array shows a short toast instead.
     */
    public void vipBenefits()
    {
        final String[] vipBenefits = Server.getVIPBenefits();
        if(vipBenefits == null || vipBenefits.length == 0)
        {
            showToast("No VIP Benefits to display",Toast.LENGTH_SHORT);
            return;
        }
        ContextThemeWrapper cw = new ContextThemeWrapper( this, R.style.AlertDialogTheme );
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                R.layout.alert_item,
                vipBenefits);
        builder.setTitle("VIP Benefits");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {

            }
        });
        AlertDialog alert = builder.create();
        try
        {
            alert.show();
        }
        catch(Exception e)
        {
            //just in case the activity is bad
        }
    }

    /**
     * Applies the same balance labeling as onCreate, reading the balance Server holds at call
     * time. It runs on resume and after a VIP is sent.
     */
    public void updateCreditBtn(){
        final Button showCredit = (Button) findViewById(R.id.showCredit);
        try
        {
            if(Server.getUser().credits.equals("0")){
                showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Coins</font>"));
            }else{
                showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Coins:<br>" + Server.getUser().credits + "</font>"));
            }
        }
        catch(Exception e)
        {
            showCredit.setText(Html.fromHtml("Get<br>Coins"));
        }
    }




    /**
     * Shows a progress dialog and then asks the server for packages on a new thread. Every exit
     * path posts exactly one message to handler and dismisses the dialog. On success the items are
     * copied from Server and vipFetched is posted, so the UI thread then calls populateTabs.
     */
    public void getVIPPackages()
    {
        if(toast!=null)
            toast.cancel();

        progressDialog = ProgressDialog.show(
                this, "", "Fetching VIP Packages...");
        Thread checkUpdate = new Thread()
        {
            public void run()
            {
                try
                {
                    String userId = Server.getRecipientId();
                    // A missing or empty recipient id, or one equal to the user's id, means the
                    // packages are fetched for the user's own account.
                    if(userId == null || Server.getUser().id.equals(userId) || userId.equals(""))
                        userId = Server.getUser().id;
                    // A blocking network call. Its results are not returned; they are read back
                    // through Server.getVIPPackageItems and the VIP status getters.
                    Server.Requests.getVIP(userId);
                }
                catch (ErrorException e)
                {
                    System.out.println(e.response.html);
                    // A server-side error carries display text in response.html. handler shows
                    // that text as a short toast, and empty text shows nothing.
                    messageString = e.response.html;
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    try
                    {
                        // An IllegalArgumentException from dismiss, raised when the dialog's
                        // window is no longer attached, is ignored.
                        progressDialog.dismiss();
                    }
                    catch(IllegalArgumentException iae)
                    {
                    }
                    return;
                }
                catch (Exception e)
                {
                    // An unexpected failure is sent to crash reporting and logged, and the user
                    // sees the generic something_wrong string rather than the exception text.
                    FirebaseCrash.report(e);
                    Log.d("VIPException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    try
                    {
                        progressDialog.dismiss();
                    }
                    catch(IllegalArgumentException iae)
                    {
                    }
                    return;
                }

                // This is read before vipFetched is posted, so populateTabs builds the list from
                // this fetch.
                vipPackageItems = Server.getVIPPackageItems();

                Message message = handler.obtainMessage(1, vipFetched);
                handler.sendMessage(message);

                try
                {
                    progressDialog.dismiss();
                }
                catch(IllegalArgumentException iae)
                {
                }

            }
        };
        checkUpdate.start();

    }

    /**
     * Shows msg in an alert with only an OK button, which cancels it. Empty text shows nothing.
     */
    public void showDialog(String msg)
    {
        if(msg.length()==0)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        try
        {
            alert.show();
        }
        catch(Exception e)
        {
            //just in case the activity is bad
        }

    }

    /**
     * Builds a centered toast from the toast_custom layout and stores it in toast so the next
     * request can cancel it. Empty text is skipped. length goes straight to setDuration, and
     * callers pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public void showToast(String msg,int length)
    {
        if(msg.length()!=0)
        {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));

            TextView text = (TextView) layout.findViewById(R.id.texttoast);
            text.setText(msg);

            toast = new Toast(getBaseContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(layout);
            toast.setDuration(length);
            toast.show();
        }
    }
    /**
     * Runs on the UI thread after vipFetched. setVIPStatusAndExpireDate has to come first because
     * it assigns list, which the adapter check reads. The first call creates a VIPAdapter, and
     * later calls refill the same adapter instead of replacing it.
     */
    public void populateTabs()
    {
        setVIPStatusAndExpireDate();
        if(list.getAdapter() == null)
        {
            vipAdapter = new VIPAdapter(this, vipPackageItems);
            list.setAdapter(vipAdapter);
        }
        else
        {
            VIPAdapter a = (VIPAdapter) list.getAdapter();
            a.refill(vipPackageItems);
        }
        list.setOnItemClickListener(new OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // Reads the tapped package's level from Server's current array by position and
                // passes it to creditCheck.
                creditCheck(Server.getVIPPackageItems()[position].level);
            }
        });

        ((TextView)findViewById(R.id.vipStdBenefits)).setText(Server.getVipStdBenefits());
        ((TextView)findViewById(R.id.vipPlusBenefits)).setText(Server.getVipPlusBenefits());
        ((Button)findViewById(R.id.vipPlus)).setText(Server.getVipPlusCost());
    }

    /**
     * Picks the status text and visibility from two strings. When both are empty, the status is
     * hidden and the list shows. When both are set, the text reads "VIP Status S on D". A status
     * with no date reads as a current subscription and hides the package list and the standard
     * benefits. A date with no status falls to the else branch, which matches the empty case.
     */
    public void setVIPStatusAndExpireDate(){

        String status = Server.getVIPStatus();
        String expireDate = Server.getVIPExpireDate();
        // Assigns list here, so populateTabs has to call this method before it touches list.
        list = (ListView) findViewById(android.R.id.list);

        //no status and no expire date
        if(status.length()==0 && expireDate.length() == 0){
            ((TextView)findViewById(R.id.vipStatus)).setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.vipStdBenefits)).setVisibility(View.VISIBLE);

        }else if(status.length()>0 && expireDate.length()>0){
            //has status and expire date
            ((TextView)findViewById(R.id.vipStatus)).setText("VIP Status " +Server.getVIPStatus()+" on "+Server.getVIPExpireDate());
            ((TextView)findViewById(R.id.vipStatus)).setVisibility(View.VISIBLE);
            list.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.vipStdBenefits)).setVisibility(View.VISIBLE);

        }else if(status.length()>0 && expireDate.length() == 0){
            ///has status and no expire date
            ((TextView)findViewById(R.id.vipStatus)).setText("Currently has VIP Subscription");
            ((TextView)findViewById(R.id.vipStatus)).setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.vipStdBenefits)).setVisibility(View.GONE);

        }else{
            ((TextView)findViewById(R.id.vipStatus)).setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.vipStdBenefits)).setVisibility(View.VISIBLE);
        }
    }



    private static View createTabTextView(Context context, String text) {
        View v = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) v.findViewById(R.id.tabsText);
        tv.setTextSize(16f);
        tv.setText(text);
        return v;
    }

    public void adjustHeights()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Renewing gives "You are renewing VIP for" and gifting gives "You are gifting VIP to". With a
     * selected recipient, this loads their photo, stores their user_id as Server's recipient id,
     * and shows their name. The name becomes Self when that id is the user's own or empty. With no
     * selected recipient, only the sentence changes.
     */
    public void setRecipientInfo(){
        String to = "for";
        if(!vipVerb.equals("renewing"))
            to = "to";
        ((TextView)findViewById(R.id.buying)).setText("You are " + vipVerb + " VIP " + to);
        if(Server.getSelectedRecipient() != null)
        {
            String profileUrl = Server.getSelectedRecipient().photo_url;
            //relative photo paths get the site host prepended
            if(profileUrl != null && !profileUrl.startsWith("http"))
                profileUrl = "https://social-site.example" + profileUrl;

            // A null URL becomes empty, so the loader shows the showImageForEmptyUri stub.
            if(profileUrl == null)
                profileUrl = "";
            imageLoader.displayImage(profileUrl, ((ImageView) findViewById(R.id.recipientImage)), options);

            String uname = Server.getSelectedRecipient().dname;

            // This sets the recipient id that getVIPPackages, creditCheck and sendVIP later read
            // from Server.
            Server.setRecipientId(Server.getSelectedRecipient().user_id);

            try
            {
                //show "Self" when the recipient is the current user
                if(Server.getUser().id.equals(Server.getRecipientId()) || Server.getRecipientId().equals(""))
                    uname = "Self";
            }
            catch(Exception e){}


            ((TextView)findViewById(R.id.recipientName)).setText(uname);

            // lclass_color is a hex string without the '#'. A missing or empty value falls back to
            // white, and "FF0000", for example, becomes #FF0000.
            String color = Server.getSelectedRecipient().lclass_color;
            if(color == null || color.length() == 0)
                color = "FFFFFF";
            ((TextView)findViewById(R.id.recipientName)).setTextColor(Color.parseColor("#"+color));
        }

    }

    @Override
    protected void onResume()
    {

        super.onResume();

        // Refreshes the recipient line and the balance label each time the screen comes back, for
        // example after a purchase screen.
        setRecipientInfo();
        updateCreditBtn();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Sends the chosen level to Server's recipient id on a worker thread, together with a message
     * that may be empty. On success the server's reply text goes into messageString and vipSent is
     * posted; handler then shows that text, refreshes the status and redraws the balance. Errors
     * are reported the same way as in getVIPPackages.
     */
    public void sendVIP(final String msg, final String vipLevel)
    {
        if(toast!=null)
            toast.cancel();

        progressDialog = ProgressDialog.show(
                this, "", StringUtils.capitalize(vipVerb)+ " VIP...");
        Thread checkUpdate = new Thread()
        {
            public void run()
            {
                try
                {

                    String rid = Server.getRecipientId();
                    boolean renew = false;

                    // renew is false only when the recipient id equals the user's own id. For
                    // example, a gift to another user passes true, and buying for oneself passes
                    // false.
                    if(rid == null || !rid.equals(Server.getUser().id))
                        renew = true;

                    Server.Requests.sendVIP(Server.getRecipientId(),msg,vipLevel,renew);
                }
                catch (ErrorException e)
                {
                    messageString = e.response.html;
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    try
                    {
                        progressDialog.dismiss();
                    }
                    catch(IllegalArgumentException iae)
                    {
                    }
                    return;
                }
                catch (Exception e)
                {
                    FirebaseCrash.report(e);
                    Log.d("SendBlingException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    try
                    {
                        progressDialog.dismiss();
                    }
                    catch(IllegalArgumentException iae)
                    {
                    }
                    return;
                }

                // The reply text is stored before vipSent is posted, so handler reads the new
                // text.
                messageString = Server.getMessage().message_text;
                Message message = handler.obtainMessage(1, vipSent);
                handler.sendMessage(message);

                try
                {
                    progressDialog.dismiss();
                }
                catch(IllegalArgumentException iae)
                {
                }
            }
        };
        checkUpdate.start();
    }

    /**
     * A balance of exactly "0" offers to buy coins instead. Any other balance opens a confirm
     * dialog titled with vipTitle followed by " ?". The message field is added only when the
     * recipient is someone else, and its text is then sent; buying for oneself sends an empty
     * message.
     */
    public void creditCheck(final String vipLevel)
    {

        // With a null user, the condition is false, so the confirm branch runs.
        if(Server.getUser() != null && Server.getUser().credits.equals("0")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

            builder.setTitle("No Coins").setCancelable(true);
            builder.setMessage("Do you wanna get some coins?").setCancelable(true);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // The coins are bought for the logged-in user, not for the selected recipient.
                    String userId = Server.getUser().id;
                    if(Server.getUser() != null && Server.getUser().android_inapp)
                    {
                        Server.setSelectedRecipient(null);
                        Intent i = new Intent(VIPActivity.this,GetCreditsActivity.class);
                        i.putExtra("userId", userId);
                        startActivity(i);
                    }
                    else
                    {
                        WebFeatureItem item = new WebFeatureItem();
                        item.title = "Get Coins";
                        item.dest = "https://social-site.example/mobile/purchase_android.php?recipient=" + userId;
                        item.id = 2000;
                        Server.setWebFeatureItem(item);
                        Intent i = new Intent(VIPActivity.this,WebViewActivity.class);
                        startActivity(i);
                    }
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            AlertDialog alert = builder.create();
            try
            {
                alert.show();
            }
            catch(Exception e)
            {
                //just in case the activity is bad
            }

        }else{
            final EditText input = new EditText(this);
            input.setHint("Add a personalized message...");

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

            builder.setTitle(vipTitle + " ?").setCancelable(true);

            final String userId = Server.getRecipientId();
            // The same recipient test is repeated for the view, the keyboard mode and the sent
            // text, so all three always agree.
            if(userId != null && !userId.equals(Server.getUser().id))
                builder.setView(input);

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {

                }
            });

            builder.setPositiveButton(vipTitle, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    if(userId != null && !userId.equals(Server.getUser().id))
                        sendVIP(input.getText().toString(), vipLevel);
                    else
                        sendVIP("",vipLevel);
                    // Hides the keyboard that SOFT_INPUT_STATE_VISIBLE may have opened for the
                    // message field.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });

            AlertDialog alert = builder.create();
            if(userId != null && !userId.equals(Server.getUser().id))
                alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            try
            {
                alert.show();
            }
            catch(Exception e)
            {
                //just in case the activity is bad
            }
        }
    }

    public View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {


        }
    };

    @Override
    public void onBackPressed()
    {
        Log.i("VIPActivity", "VIPActivity onBackPressed");
        // Inside a parent, the first back press opens the actions panel, and a press while it is
        // shown finishes. Standalone, back simply finishes.
        if(getParent() != null)
        {
            if (MainActivity.viewActionsContentView.isActionsShown())
                finish();
            else
                MainActivity.viewActionsContentView.showActions();
        }
        else
            finish();
    }

    @Override
    protected void onStart()
    {
        Log.i("VIPActivity", "VIPActivity onStart");
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        Log.i("VIPActivity", "VIPActivity onStop");
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //identify main activity from inside the actionbar
        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Every menu item returns to MainActivity and clears the activities above it in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        return true;
    }

    /**
     * Created while the activity is built on the UI thread, so messages posted from worker threads
     * are handled where views can be touched. Each message's obj is a String compared by equals
     * against the two markers; any other nonempty text is treated as an error and shown briefly.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            String msg = (String) message.obj;

            String html = msg;
            if (html.equals(vipFetched))
            {
                populateTabs();
            }
            else if(html.equals(vipSent))
            {
                // messageString holds the server's reply from sendVIP. It is shown only when
                // nonempty, and then the status text and the balance label are refreshed.
                if(messageString.length()>0)
                    showToast(messageString, Toast.LENGTH_LONG);
                setVIPStatusAndExpireDate();
                updateCreditBtn();
            }
            else if(html.length()>0)
            {
                showToast(html, Toast.LENGTH_SHORT);
            }

        }

    };
}
