/*
 * Shows a settings screen where the user picks a VIP color, badge, buzz and background from four
 * grids and saves each choice separately. onCreate wires the menu button, grid taps and save
 * buttons, then calls getVIPSettings. That method runs the server request on a worker thread and
 * posts a string to handler, which calls populateTabs to fill the grids when it sees the "VIP
 * Fetched" marker. A grid tap stores the tapped item's id in a selectedVip field, and the matching
 * save method sends that id from its own thread. Every worker path reports back through the same
 * handler, which tells fetch and update results apart from error text by comparing against two
 * marker strings.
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
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.VIPSettingsItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class VIPSettingsActivity extends Activity {

    /**
     * Inflates the tabs_bg layout with no parent, so the view is not yet attached, and sets its
     * label. The size 16 passed to setTextSize is in scaled pixels, the TextView default unit.
     */
    private static View createTabTextView(Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg,
                null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setTextSize(16);
        tv.setText(text);
        return view;
    }
    public ArrayList<BlingAdapter> blingAdapters;
    public GridView vipColorsGrid;
    /**
     * The four item arrays are assigned by the fetch thread and read by position in the grid tap
     * listeners. This works because populateTabs builds each adapter from the same array, so a
     * grid position lines up with the array index.
     */
    private VIPSettingsItem[] vipColors;
    public GridView vipBadgesGrid;
    private VIPSettingsItem[] vipBadges;
    public GridView vipBuzzGrid;
    private VIPSettingsItem[] vipBuzz;
    public GridView vipBackgroundsGrid;
    private VIPSettingsItem[] vipBackgrounds;
    /**
     * Each selection holds the id of the last item tapped in its grid and stays null until a tap.
     * The save method sends whatever value the field holds at the moment it is pressed.
     */
    public String selectedVipBadge;
    public String selectedVipColor;
    public String selectedVipBuzz;
    public String selectedVipBackground;

    public ArrayList<LazyAdapter> adapters;
    public LazyAdapter adapter;
    public ListView list;
    private Dialog mDialog;

    public VIPColorsAdapter vipColorsAdapter;
    public VIPBuzzAdapter vipBuzzAdapter;
    public VIPBadgesAdapter vipBadgesAdapter;
    public VIPBackgroundsAdapter vipBackgroundsAdapter;

    /**
     * Written by the worker threads before they post a message. handleMessage reads the message
     * object into its own local of the same name, not this field.
     */
    private String messageString = "";

    /**
     * handleMessage compares each posted string against these exact values with equals. Anything
     * else that is non-empty is treated as text to show the user.
     */
    final String vipFetched = "VIP Fetched";
    final String vipUpdated = "VIP Updated";

    public String vipTitle, vipVerb;

    private ProgressDialog progressDialog;
    String selectedItemName;
    String selectedItemId;
    private TabHost mTabHost;
    Toast toast;
    public int selectedTab;
    long amount=0, fee=0, totalAmount=0;

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Every menu item leads here. FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity in
     * the task by removing the activities above it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent next;
        next = new Intent(this.getApplicationContext(), MainActivity.class);
        next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(next);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * When this screen is hosted inside a parent activity, the first back press reveals
     * MainActivity's actions panel, and a press while the panel is already shown finishes the
     * screen. When it runs standalone, back always finishes it.
     */
    @Override
    public void onBackPressed() {
        Log.i("VIPSettingsActivity", "VIPSettingsActivity onBackPressed");
        if(getParent() != null) {
            if(MainActivity.viewActionsContentView.isActionsShown()){
                this.finish();
            } else {
                MainActivity.viewActionsContentView.showActions();
            }
        } else {
            this.finish();
        }
    }

    @Override
    protected void onStart() {
        Log.i("VIPSettingsActivity", "VIPSettingsActivity onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i("VIPSettingsActivity", "VIPSettingsActivity onStop");
        super.onStop();
    }

    /**
     * The loader and options are set up in onCreate. The options field holds the display settings
     * built there.
     */
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    DisplayImageOptions options;

    /**
     * One timestamp is shared by every guarded button, so a tap on any of them blocks taps on all
     * of them for the next second.
     */
    private long mLastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vip_settings);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Initialises the shared loader singleton with its default configuration before any grid
        // adapter can request images.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // The stub, empty-URI and failure images are all the same drawable, so a missing image and
        // one still loading look identical. RGB_565 stores two bytes per pixel and drops alpha.
        // Results are cached in memory and on disk.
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

        // Keeps the soft keyboard hidden when the window gains focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);



        ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);

        // The icon matches what the click does: a back arrow when standalone (the click finishes
        // the screen), or a reveal icon when embedded (the click toggles the parent's panels).
        if(this.getParent() == null) {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        } else {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }

        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));

        showMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Debounce check. With the last accepted tap at 5000 ms, a tap at 5600 ms is
                // dropped because 600 < 1000. A tap at 6000 ms passes, since 1000 is not less than
                // 1000, and becomes the new reference.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Inside a parent, the click toggles MainActivity's shared panel view between
                // content and actions. Unlike back, it never finishes the screen there.
                if(getParent() != null) {
                    if(MainActivity.viewActionsContentView.isActionsShown()){
                        MainActivity.viewActionsContentView.showContent();
                    } else {
                        MainActivity.viewActionsContentView.showActions();
                    }
                } else {
                    finish();
                }
            }
        });

        vipColorsGrid = (GridView) findViewById(R.id.colorsGrid);
        vipBuzzGrid = (GridView) findViewById(R.id.buzzGrid);
        vipBadgesGrid = (GridView) findViewById(R.id.badgesGrid);
        vipBackgroundsGrid = (GridView) findViewById(R.id.backgroundsGrid);

        vipColorsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
                // Tapping a cell whose check mark is already visible only hides that mark.
                // Otherwise, the tap moves the single check mark to the tapped cell.
                if(view.findViewById(R.id.checkMark).getVisibility() == View.VISIBLE){
                    view.findViewById(R.id.checkMark).setVisibility(View.INVISIBLE);
                }
                else {
                    // getChildCount counts only the cells currently laid out on screen, so the
                    // loop clears the marks that are visible. It then marks the tapped cell and
                    // records its id by adapter position.
                    int total = vipColorsGrid.getChildCount();
                    for(int i = 0; i < total; i++){
                        vipColorsGrid.getChildAt(i).findViewById(R.id.checkMark).setVisibility(View.INVISIBLE);
                    }
                    view.findViewById(R.id.checkMark).setVisibility(View.VISIBLE);
                    selectedVipColor = vipColors[position].id;
                }
            }
        });

        // The badge grid follows the same single-check rule as the color grid and stores the badge
        // id.
        vipBadgesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
                if(view.findViewById(R.id.checkMark).getVisibility() == View.VISIBLE){
                    view.findViewById(R.id.checkMark).setVisibility(View.INVISIBLE);
                }
                else {
                    int total = vipBadgesGrid.getChildCount();
                    for(int i = 0; i < total; i++){
                        vipBadgesGrid.getChildAt(i).findViewById(R.id.checkMark).setVisibility(View.INVISIBLE);
                    }
                    view.findViewById(R.id.checkMark).setVisibility(View.VISIBLE);
                    selectedVipBadge = vipBadges[position].id;
                }
            }
        });

        // The background grid follows the same rule and stores the background id.
        vipBackgroundsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
                if(view.findViewById(R.id.checkMark).getVisibility() == View.VISIBLE){
                    view.findViewById(R.id.checkMark).setVisibility(View.INVISIBLE);
                }
                else {
                    int total = vipBackgroundsGrid.getChildCount();
                    for(int i = 0; i < total; i++){
                        vipBackgroundsGrid.getChildAt(i).findViewById(R.id.checkMark).setVisibility(View.INVISIBLE);
                    }
                    view.findViewById(R.id.checkMark).setVisibility(View.VISIBLE);
                    selectedVipBackground = vipBackgrounds[position].id;
                }
            }
        });

        // The buzz grid uses the same rule, and it also shows the vipBuzzName label on the tapped
        // cell, which stays visible even when the tap removes the check mark.
        vipBuzzGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
                view.findViewById(R.id.vipBuzzName).setVisibility(View.VISIBLE);
                if(view.findViewById(R.id.checkMark).getVisibility() == View.VISIBLE){
                    view.findViewById(R.id.checkMark).setVisibility(View.INVISIBLE);
                }
                else {
                    int total = vipBuzzGrid.getChildCount();
                    for(int i = 0; i < total; i++){
                        vipBuzzGrid.getChildAt(i).findViewById(R.id.checkMark).setVisibility(View.INVISIBLE);
                    }
                    view.findViewById(R.id.checkMark).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.vipBuzzName).setVisibility(View.VISIBLE);
                    selectedVipBuzz = vipBuzz[position].id;

                }
            }
        });

        // Each of the four save buttons passes the shared debounce and then starts its own save
        // method, which sends the matching selectedVip field.
        Button saveColor = (Button) findViewById(R.id.saveColor);

        saveColor.setOnTouchListener(new ButtonOnTouch(saveColor));
        saveColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                saveVIPColor();
            }

        });

        Button saveBadge = (Button) findViewById(R.id.saveBadge);

        saveBadge.setOnTouchListener(new ButtonOnTouch(saveBadge));
        saveBadge.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                saveVIPBadge();
            }

        });

        Button saveBuzz = (Button) findViewById(R.id.saveBuzz);
        saveBuzz.setOnTouchListener(new ButtonOnTouch(saveBuzz));
        saveBuzz.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                saveVIPBuzz();
            }

        });

        Button saveBackground = (Button) findViewById(R.id.saveBackground);
        saveBackground.setOnTouchListener(new ButtonOnTouch(saveBackground));
        saveBackground.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                saveVIPBackground();
            }

        });

        ImageButton showVIP = (ImageButton) findViewById(R.id.showVIP);

        showVIP.setOnTouchListener(new ButtonOnTouchHighlighter(showVIP));
        showVIP.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Builds a recipient from the current user's id, nickname, class and profile
                // image, and stores it on Server before VIPActivity is started with the title
                // extra "VIP".
                RecipientItem ritem = new RecipientItem();
                ritem.user_id = Server.getUser().id;
                ritem.dname = Server.getUser().nickname;
                ritem.lclass = Server.getUser().lclass;
                ritem.photo_url = Server.getUser().profile_image;
                Server.setSelectedRecipient(ritem);
                Intent next = new Intent(VIPSettingsActivity.this, VIPActivity.class);
                next.putExtra("title", "VIP");
                VIPSettingsActivity.this.startActivity(next);
            }

        });

        ImageButton showVIPPlus = (ImageButton) findViewById(R.id.showVIPPlus);

        showVIPPlus.setOnTouchListener(new ButtonOnTouchHighlighter(showVIPPlus));
        showVIPPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Stores a web feature item with the VIP+ title, the URL from Server and id 2000
                // on Server, then opens WebViewActivity.
                WebFeatureItem item = new WebFeatureItem();
                item.title = "VIP+";
                item.dest = Server.getVipPlusUrl();
                item.id = 2000;
                Server.setWebFeatureItem(item);
                Intent i = new Intent(VIPSettingsActivity.this, WebViewActivity.class);
                VIPSettingsActivity.this.startActivity(i);
            }

        });

        // Default state: both upgrade buttons hidden, all four save buttons shown. populateTabs
        // may change the background save and the VIP+ button again after the fetch.
        showVIP.setVisibility(View.GONE);
        showVIPPlus.setVisibility(View.GONE);

        saveColor.setVisibility(View.VISIBLE);
        saveBadge.setVisibility(View.VISIBLE);
        saveBuzz.setVisibility(View.VISIBLE);
        saveBackground.setVisibility(View.VISIBLE);

        // A vic value of "0" shows the VIP button and hides every save button.
        if(Server.getUser().vic.equals("0")){
            showVIP.setVisibility(View.VISIBLE);
            saveColor.setVisibility(View.GONE);
            saveBadge.setVisibility(View.GONE);
            saveBuzz.setVisibility(View.GONE);
            saveBackground.setVisibility(View.GONE);
        }
        // Runs last, after every listener is attached, so the grids can take taps as soon as
        // handler fills them.
        getVIPSettings();

    }

    /**
     * Lists the benefit strings from Server in a themed dialog. A tap on a row only closes it,
     * because the listener is empty. A null or empty array shows a toast instead. Any exception
     * from show is ignored.
     */
    public void vipBenefits(){
        String[] benefits = Server.getVIPBenefits();

        if (benefits != null && benefits.length != 0) {

            ContextThemeWrapper itemTheme = new ContextThemeWrapper( this, R.style.AlertDialogTheme );

            AlertDialog.Builder builder = new AlertDialog.Builder(itemTheme);
            // The ArrayAdapter constructor used here expects alert_item to be a TextView layout
            // that it fills with each string.
            ArrayAdapter arr = new ArrayAdapter<String>(this, R.layout.alert_item, benefits);
            builder.setTitle("VIP Benefits").setAdapter(arr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {

                }
            });

            AlertDialog alert = builder.create();
            try {
                alert.show();
            } catch(Exception e) {
            }
        } else {
            showToast("No VIP Benefits to display", Toast.LENGTH_SHORT);
        }
    }

    /**
     * A credits value of "0" gives a two-line yellow "Get Credits" label. A value of "25" gives
     * "Credits:" over "25", with the br tag making the line break. Any exception while reading the
     * user or credits falls back to an uncolored "Get Credits".
     */
    public void updateCreditBtn() {
        Button creditButton = (Button) findViewById(R.id.showCredit);
        try {
            if(Server.getUser().credits.equals("0")){
                creditButton.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Credits</font>"));
            } else {
                creditButton.setText(Html.fromHtml("<font color='#FFFF00'>Credits:<br>" + Server.getUser().credits + "</font>"));
            }
        } catch (Exception e) {
            creditButton.setText(Html.fromHtml("Get<br>Credits"));
        }
    }

    /**
     * Cancels any toast still on screen, shows a blocking progress dialog and runs the request on
     * a new thread. The thread always posts a message with what set to 1 and then dismisses the
     * dialog, whichever path it takes.
     */
    public void getVIPSettings() {

        if(toast != null) toast.cancel();

        progressDialog = ProgressDialog.show(this, "", "Fetching...");

        new Thread() {
            public void run() {

                try {
                    Server.Requests.getVipSettings();
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);

                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }

                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("VIPException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);

                    // The dismiss call is wrapped in case the dialog's window is no longer
                    // attached, which throws IllegalArgumentException. Returning here skips the
                    // success steps.
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }

                    return;
                }

                // The arrays are copied from Server before the marker is posted. populateTabs runs
                // later on the main thread when the message is handled, so it reads the filled
                // arrays.
                vipColors = Server.getVIPColors();
                vipBadges = Server.getVIPBadges();
                vipBuzz = Server.getVIPBuzz();
                vipBackgrounds = Server.getVIPBackgrounds();
                Message m = handler.obtainMessage(1, vipFetched);
                handler.sendMessage(m);

                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }

            }
        }.start();
    }

    /**
     * Sends selectedVipColor with the same progress and error handling as the fetch. On success,
     * the vipUpdated marker makes handler toast the server's message text.
     */
    public void saveVIPColor() {

        if(toast != null) toast.cancel();

        progressDialog = ProgressDialog.show(this, "", "Updating...");

        new Thread() {
            public void run() {
                try {
                    Server.Requests.setVipColor(selectedVipColor);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);

                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }

                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("VIPException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);

                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }

                    return;
                }

                Message m = handler.obtainMessage(1, vipUpdated);
                handler.sendMessage(m);

                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }

            }
        }.start();
    }

    /**
     * Same flow as saveVIPColor, but it sends selectedVipBuzz through setVIPBuzz.
     */
    public void saveVIPBuzz() {

        if(toast != null) toast.cancel();

        progressDialog = ProgressDialog.show(this, "", "Updating...");

        new Thread() {
            public void run() {
                try {
                    Server.Requests.setVIPBuzz(selectedVipBuzz);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);

                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }

                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("VIPException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);

                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }

                    return;
                }

                Message m = handler.obtainMessage(1, vipUpdated);
                handler.sendMessage(m);

                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }

            }
        }.start();
    }

    /**
     * Same flow as saveVIPColor, but it sends selectedVipBadge through setVIPBadge.
     */
    public void saveVIPBadge() {

        if(toast != null) toast.cancel();

        progressDialog = ProgressDialog.show(this, "", "Updating...");

        new Thread() {
            public void run() {
                try {
                    Server.Requests.setVIPBadge(selectedVipBadge);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);

                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }

                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("VIPException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);

                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }

                    return;
                }

                Message m = handler.obtainMessage(1, vipUpdated);
                handler.sendMessage(m);

                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }

            }
        }.start();
    }

    /**
     * Same flow as saveVIPColor, but it sends selectedVipBackground through setVIPBackground.
     */
    public void saveVIPBackground() {

        if(toast != null) toast.cancel();

        progressDialog = ProgressDialog.show(this, "", "Updating...");

        new Thread() {
            public void run() {
                try {
                    Server.Requests.setVIPBackground(selectedVipBackground);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);

                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }

                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("VIPException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);

                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e1) {
                    }

                    return;
                }

                Message m = handler.obtainMessage(1, vipUpdated);
                handler.sendMessage(m);

                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }

            }
        }.start();
    }

    /**
     * Ignores an empty message. Otherwise it shows the text in a styled alert with an empty title
     * and an OK button that cancels it. Any exception from show is ignored.
     */
    public void showDialog(String msg) {
        if (msg.length() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("");

        builder.setMessage(msg);

        builder.setPositiveButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {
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
     * Ignores an empty message. Otherwise it shows the text centered in the custom toast layout.
     * The toast is kept in the field so the fetch and save methods can cancel it before starting a
     * new request.
     */
    public void showToast(String msg, int duration) {
        if (msg.length() == 0) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.toast_custom));

        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(msg);

        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * On the first call, this creates each adapter from the fetched array. On later calls, it
     * refills the adapter already set on the grid, so views are reused rather than replaced.
     */
    public void populateTabs() {

        if(vipColorsGrid.getAdapter() == null) {
            vipColorsAdapter = new VIPColorsAdapter(this, vipColors);
            vipColorsGrid.setAdapter(vipColorsAdapter);
        } else {
            ((VIPColorsAdapter) vipColorsGrid.getAdapter()).refill(vipColors);
        }

        if(vipBuzzGrid.getAdapter() == null) {
            vipBuzzAdapter = new VIPBuzzAdapter(this, vipBuzz);
            vipBuzzGrid.setAdapter(vipBuzzAdapter);
        } else {
            ((VIPBuzzAdapter) vipBuzzGrid.getAdapter()).refill(vipBuzz);
        }

        if(vipBadgesGrid.getAdapter() == null) {
            vipBadgesAdapter = new VIPBadgesAdapter(this, vipBadges);
            vipBadgesGrid.setAdapter(vipBadgesAdapter);
        } else {
            ((VIPBadgesAdapter) vipBadgesGrid.getAdapter()).refill(vipBadges);
        }

        // The background grid and its container linearLayout4 are shown only when there is at
        // least one background, and hidden otherwise.
        if(vipBackgrounds.length > 0) {
            vipBackgroundsGrid.setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.linearLayout4)).setVisibility(View.VISIBLE);
            if(vipBackgroundsGrid.getAdapter() == null) {
                vipBackgroundsAdapter = new VIPBackgroundsAdapter(this, vipBackgrounds);
                vipBackgroundsGrid.setAdapter(vipBackgroundsAdapter);
            } else {
                ((VIPBackgroundsAdapter) vipBackgroundsGrid.getAdapter()).refill(vipBackgrounds);
            }
        } else {
            vipBackgroundsGrid.setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.linearLayout4)).setVisibility(View.GONE);
        }
        // Resets to full opacity with the save button visible, so every call starts from the same
        // state. The check below then dims the grid to half opacity, hides the save button and
        // shows the VIP+ button for a user whose vic is not "0" and who lacks VIP+. For example,
        // vic "1" without VIP+ gives a dimmed grid.
        vipBackgroundsGrid.setAlpha(1);
        (findViewById(R.id.saveBackground)).setVisibility(View.VISIBLE);
        if(!Server.isVIPPlus() && !Server.getUser().vic.equals("0")){
            vipBackgroundsGrid.setAlpha(.5f);
            ((Button) findViewById(R.id.saveBackground)).setVisibility(View.GONE);
            ((ImageButton) findViewById(R.id.showVIPPlus)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread. This lets the worker threads update views only through it. All messages use
     * what 1, and only the string object decides the action. An empty string does nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String messageString = (String) msg.obj;
            if (messageString.equals(vipFetched)) {
                populateTabs();
            } else if (messageString.equals(vipUpdated)) {
                // For an update, the toast shows the message text held by Server rather than the
                // marker string.
                showToast(Server.getMessage().message_text, Toast.LENGTH_SHORT);
            } else if (messageString.length() > 0) {
                showToast(messageString, Toast.LENGTH_SHORT);
            }
        }
    };


    public View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {

        }
    };

    /**
     * Fills a DisplayMetrics object with the default display's size and density, which is kept
     * only in a local variable.
     */
    public void adjustHeights() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    }

}
