/*
 * Shows one user's achievements in a three-tab list (new, completed, incomplete). The list is
 * fetched through the Server helper on a background thread and drawn on the UI thread through a
 * Handler. onCreate works out whose achievements to show from the intent extras, builds the tabs
 * and starts the first fetch. Each tab switch clears the list and fetches again. The fetch thread
 * stores its result in levelupItems and posts a string token; the handler uses that token to
 * choose between filling the list and showing a dialog. A filter dialog narrows the current items
 * into filteredItems, and a click on an item opens its detail screen using whichever array the
 * list is showing.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AchievementFilterItem;
import com.dorvitra.mobile.siteObjects.AchievementsItem;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements OnTabChangeListener so every tab switch after onCreate goes through onTabChanged,
 * which starts a new fetch.
 */
public class AchievementsActivity extends Activity implements OnTabChangeListener{

    /**
     * Shared by the UI thread and the fetch thread: the fetch dismisses it from the background
     * thread, and onPause dismisses it through closeDialog.
     */
    private ProgressDialog progressDialog;
    private TabHost mTabHost;
    private String selectedAlbumId;
    private String folderName;
    private String folder;

    /**
     * Items of the current tab, written by the fetch thread before it posts its message.
     * onTabChanged sets it to null while a new fetch is pending.
     */
    private AchievementsItem[] levelupItems;
    /**
     * Non-null only after a filter has been picked. populateTable and onResume set it back to
     * null, so clicks then index the full levelupItems again.
     */
    private AchievementsItem[] filteredItems;
    private AchievementFilterItem[] filters;
    /**
     * Initial tab index from the "tab" extra, default 0. It must lie in 0..2 because only three
     * tabs are created.
     */
    private int selectTab = 0;
    /**
     * Stays null after onCreate when there is no "userId" extra and no parent activity, and is
     * then passed to the request as it is.
     */
    private String userId = "";
    private String level = "";
    private String userName = "";
    private String userColor = "";

    boolean isSelectOnly;

    protected ImageLoader imageLoader;
    DisplayImageOptions options;

    final String photoUploaded = "Photo uploaded successfully";
    final String messagesFetched = "Messages Fetched";
    final String albumsBombed = "Albums Bombed";
    /**
     * fetched and noMore are the tokens the handler tests for. Any other string posted to it is
     * shown as dialog text.
     */
    final String fetched = "Fetched";
    final String noMore = "No more";
    final String markRead = "Mark Read";
    final String deleted = "deleted";
    final String deleteAll = "delete All";
    /**
     * Font color used in the title markup. It falls back to white when the user's color is missing
     * or empty.
     */
    String hexCode = "FFFFFF";

    int deletedMsgIndex = 0;

    /**
     * Cleared by the handler on every message.
     */
    boolean isFetching = false;

    /**
     * Tab titles. Their order must match tabIds, because both arrays are indexed by the current
     * tab number.
     */
    String tabs[] = new String[] {
            "New",
            "Completed",
            "Incomplete",
    };

    /**
     * Value sent to the server for the tab at the same index, e.g. tab 1 requests "completed".
     */
    String[] tabIds = {
            "new",
            "completed",
            "incomplete",
    };

    ListView listView;

    String messageString;
    Toast toast;

    AchievementsAdapter levelupAdapter;

    /**
     * An empty message returns without showing anything. Each call inflates the custom layout,
     * builds a new Toast and keeps it in the toast field.
     */
    public void showToast(final String message){

        if(message.length() == 0){
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.toast_custom));

        final TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(message);

        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Steps run in order: image loader, extras, title, user fallback, tabs, listeners and finally
     * the first fetch. The fetch comes last because it reads the current tab from mTabHost.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achievements);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        Intent intent = getIntent();

        this.userId = intent.getStringExtra("userId");
        this.userName = (String)intent.getStringExtra("userName");
        this.userColor = (String)intent.getStringExtra("userColor");
        selectTab = intent.getIntExtra("tab", 0);

        // Example: userName "Player1" with color "FF0000" gives "<font color='#FF0000'>Player1's
        // </font>Achievements". With no name the title is the plain text "Achievements".
        hexCode = userColor;
        if(hexCode == null || hexCode.length() == 0)
            hexCode = "FFFFFF";
        if(userName != null && userName.length() != 0){
            ((TextView)findViewById(R.id.featureTitle)).setText(Html.fromHtml("<font color='#" + (String)hexCode + "'>" + userName + "'s </font>Achievements"));
        }
        else
            ((TextView)findViewById(R.id.featureTitle)).setText("Achievements");
        // With no userId extra and a parent activity, the signed-in user is used. If
        // Server.getUser() throws, the stored "userId" setting is read instead, or "" when it is
        // absent.
        if(this.userId == null){
            if(getParent() != null){
                try{
                    this.userId = Server.getUser().id;
                    this.level = Server.getUser().level;
                }catch(Exception e){
                    this.userId = Server.getSettings().getString("userId", "");
                }
                ((TextView)findViewById(R.id.featureTitle)).setText("My Achievements");
            }
        }

        // Missing, empty or failed images show R.drawable.emptyimage. Images are cached in memory
        // and on disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .showStubImage(R.drawable.emptyimage) // resource or drawable
                .showImageForEmptyUri(R.drawable.emptyimage) // resource or drawable
                .showImageOnFail(R.drawable.emptyimage) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        listView = (ListView)findViewById(android.R.id.list);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

        // Tabs are only created when the widget has none, so setup never adds duplicates.
        if (mTabHost.getTabWidget().getTabCount() == 0){
            createTabs();
        }

        // The tab is selected before the listener is registered, so this selection does not
        // trigger onTabChanged. Only the fetch at the end of onCreate runs.
        mTabHost.setCurrentTab(selectTab);

        mTabHost.setOnTabChangedListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openRecentAchievers(position);
            }
        });

        ImageButton showMenu = (ImageButton)findViewById(R.id.showMenu);

        // With no parent the button is a back arrow that finishes the activity. Inside a parent it
        // toggles the actions panel of MainActivity.
        if(getParent() == null)
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        else
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));

        showMenu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Taps within 1000 ms of the last accepted tap are ignored. Example: a tap at 5000
                // is accepted, one at 5600 is dropped, and one at 6000 is accepted because 1000 is
                // not < 1000.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if(getParent() != null){
                    if(MainActivity.viewActionsContentView.isActionsShown()){
                        MainActivity.viewActionsContentView.showContent();
                    }
                    else{
                        MainActivity.viewActionsContentView.showActions();
                    }
                }
                else
                    finish();
            }
        });

        ImageButton filterBtn = (ImageButton)findViewById(R.id.filterBtn);
        filterBtn.setOnTouchListener(new ButtonOnTouchHighlighter(filterBtn));

        filterBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                showFilter();
            }
        });

        getLevelupRequirements();
    }

    /**
     * Every tab returns the same listView as its content, so one list is shared by all tabs and
     * refilled for whichever tab is current.
     */
    public void createTabs(){
        // Add tabs
        for (int i = 0; i < tabs.length; i++) {
            TabSpec spec = mTabHost.newTabSpec(tabs[i])
                    .setIndicator(tabs[i])
                    .setContent(new TabContentFactory() {

                        @Override
                        public View createTabContent(String tag) {
                            return listView;
                        }
                    });
            mTabHost.addTab(spec);
        }

        int tabCount = mTabHost.getTabWidget().getTabCount();

        // Adjust height and text layout
        for (int i = 0; i < tabCount; i++) {
            View tabView = mTabHost.getTabWidget().getChildTabViewAt(i);

            if (tabView != null) {
                final ViewGroup.LayoutParams layoutParams = tabView.getLayoutParams();
                // Shrinks each tab to 66% of its height, e.g. 96 px becomes (int) 63.36 = 63.
                layoutParams.height = (int) ((double) layoutParams.height * 0.66);

                View v = tabView.findViewById(android.R.id.title);
                if (v instanceof TextView) {
                    final TextView tv = (TextView) v;
                    tv.setGravity(Gravity.CENTER);
                    tv.setSingleLine(false);
                    // Bold text
                    tv.setTypeface(null, Typeface.BOLD);
                    // Height after changing lines
                    v.getLayoutParams().height = LayoutParams.FILL_PARENT;
                    // Width after chaging lines
                    v.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                }
            }
        }
    }

    /**
     * After a tab switch the adapter is null, so a new adapter is built; otherwise the existing
     * one is refilled. Any exception while reading the stats leaves those views unchanged. The
     * filter title reads, e.g., "Completed Achievements - 12".
     */
    public void populateTable(){

        listView = (ListView)findViewById(android.R.id.list);
        if(listView.getAdapter() == null) {
            levelupAdapter = new AchievementsAdapter(this, levelupItems);
            listView.setAdapter(levelupAdapter);
        } else {
            ((AchievementsAdapter) listView.getAdapter()).refill(levelupItems);
        }
        filteredItems = null;
        try {
            ((TextView) findViewById(R.id.achievementsCompleted))
                    .setText(Html.fromHtml("<font color='#CACACA'>Achievements Completed: </font>" +
                            "<font color='#FEBC00'>" + Server.getAchievementStats().my_achievements + "</font>" +
                            "<font color='#FFFFFF'> / " + Server.getAchievementStats().total_achievements + "</font>"));
            ((TextView) findViewById(R.id.achievementPoints))
                    .setText(Html.fromHtml("<font color='#CACACA'>Achievement Points: </font>" +
                            "<font color='#FEBC00'>" + Server.getAchievementStats().achievement_points + "ap" + "</font>"));
            ((TextView) findViewById(R.id.platinum)).setText(Server.getAchievementStats().plat);
            ((TextView) findViewById(R.id.gold)).setText(Server.getAchievementStats().gold);
            ((TextView) findViewById(R.id.silver)).setText(Server.getAchievementStats().silver);
            ((TextView) findViewById(R.id.bronze)).setText(Server.getAchievementStats().bronze);
        }catch(Exception e){

        }
        ((TextView)findViewById(R.id.filterTitle)).setText(tabs[mTabHost.getCurrentTab()] + " Achievements - " + (levelupItems != null ? levelupItems.length : 0));

        // When the fetched summary belongs to someone other than the signed-in user, the title
        // uses that user's nickname and class color from the summary. This replaces the title set
        // in onCreate.
        if(!Server.getUser().id.equals(Server.getAchievementUserSummary().id)){
            userName = Server.getAchievementUserSummary().nickname;
            userColor = Server.getAchievementUserSummary().lclass_color;

            hexCode = userColor;
            if(hexCode == null || hexCode.length() == 0)
                hexCode = "FFFFFF";
            ((TextView)findViewById(R.id.featureTitle)).setText(Html.fromHtml("<font color='#" + (String)hexCode + "'>" + userName + "'s </font>Achievements"));
        }
        else{
            ((TextView)findViewById(R.id.featureTitle)).setText("My Achievements");
        }
    }

    /**
     * Shows a cancelable progress dialog unless the activity is finishing. The tab index is
     * captured before the thread starts, so the request and the later staleness check both use the
     * tab that was current at call time.
     */
    public void getLevelupRequirements(){

        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(this, "", "Fetching...");
            progressDialog.setCancelable(true);
        }
        final int requestedTab = mTabHost.getCurrentTab();
        new Thread() {
            public void run() {
                {
                    try{
                        // On success the request leaves its results in Server state, which is read
                        // below through Server.getAchievementItems().
                        Server.Requests.getAchievements(userId, tabIds[requestedTab]);
                    } catch(Server.Requests.ErrorException e){
                        // A server-side error posts the response HTML, which the handler shows in
                        // a dialog because it matches neither token.
                        System.out.println(e.response.html);
                        messageString = e.response.html;
                        Message msg = handler.obtainMessage(1, messageString);
                        handler.sendMessage(msg);
                        // Dismissed from the background thread. An IllegalArgumentException here
                        // is swallowed.
                        if(progressDialog != null && progressDialog.isShowing()){
                            try{
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException b){

                            }
                        }
                        return;
                    }catch (Exception e) {
                        // Any other failure is reported to Firebase Crash and logged. The user is
                        // shown the generic something_wrong string.
                        FirebaseCrash.report(e);
                        Log.d("AchievementsException", e.toString());
                        messageString = e.toString();
                        messageString = getString(R.string.something_wrong);
                        Message msg = handler.obtainMessage(1, messageString);
                        handler.sendMessage(msg);
                        if(progressDialog != null && progressDialog.isShowing()){
                            try{
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException b){

                            }
                        }
                        return;
                    }
                    // A response for a tab that is no longer selected is dropped.
                    if(requestedTab != mTabHost.getCurrentTab())
                        return;
                    // Written on the background thread before the message is posted, so the
                    // handler reads the new array. A null result posts noMore, which still calls
                    // populateTable.
                    levelupItems = Server.getAchievementItems();
                    Message msg = levelupItems == null ? handler.obtainMessage(1, noMore) :handler.obtainMessage(1, fetched);
                    handler.sendMessage(msg);
                    if(progressDialog != null && progressDialog.isShowing()){
                        try{
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException b){

                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Filters come from Server state left by the last fetch. Picking a row passes that filter's
     * type and title to showFilteredItems. With no filters, a message dialog says so.
     */
    public void showFilter(){

        filters = Server.getAchievementFilterItems();
        if(filters != null && filters.length > 0){

            String[] filter_names = new String[filters.length];
            for(int i = 0; i < filters.length; ++i)
                filter_names[i] = filters[i].title;

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.alert_item, filter_names);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Filters");
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    showFilteredItems(filters[which].type, filters[which].title);
                }
            });

            AlertDialog alert = builder.create();
            try {
                // A failure to show the dialog is caught and ignored.
                alert.show();
            }
            catch (Exception e) {

            }
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle("");
            builder.setMessage("No filters available.");
            builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            try {
                alert.show();
            }
            catch (Exception e) {

            }
        }
    }

    /**
     * Type "0" shows the whole current array. Any other type keeps the items whose group_id equals
     * it, e.g. type "3" keeps only items with group_id "3".
     */
    private void showFilteredItems(String type, String title){
        if(type.equals("0"))
            filteredItems = levelupItems;
        else{
            List<AchievementsItem> temp = new ArrayList<AchievementsItem>();
            int count = levelupItems != null ? levelupItems.length : 0;
            for(int i = 0; i < count; ++i){
                if(levelupItems[i].group_id.equals(type))
                    temp.add(levelupItems[i]);
            }
            filteredItems = temp.toArray(new AchievementsItem[temp.size()]);
        }
        // The adapter is only refilled when one exists; otherwise only the title below changes.
        if(listView.getAdapter() != null)
            ((AchievementsAdapter) listView.getAdapter()).refill(filteredItems);
        // Example with title "Social" on the Completed tab and 4 matches: "Completed Social
        // Achievements - 4".
        if(type.equals("0"))
            ((TextView)findViewById(R.id.filterTitle)).setText(tabs[mTabHost.getCurrentTab()] + " Achievements - " + (filteredItems != null ? filteredItems.length : 0));
        else
            ((TextView)findViewById(R.id.filterTitle)).setText(tabs[mTabHost.getCurrentTab()] + " " + title + " Achievements - " + (filteredItems != null ? filteredItems.length : 0));
    }

    /**
     * An empty message shows nothing. The handler uses this method for any text that is neither
     * token.
     */
    public void showDialog(String message){

        if(message.length() == 0){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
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
        }
        catch (Exception e) {
        }
    }

    /**
     * All three tabs act the same way. The items and the adapter are cleared, so populateTable
     * builds a fresh adapter after the refetch. Any other index does nothing.
     */
    @Override
    public void onTabChanged(String tabId) {
        int i = mTabHost.getCurrentTab();
        switch (i) {
            case 0:
                levelupItems = null;
                listView.setAdapter(null);
                getLevelupRequirements();
                break;
            case 1:
                levelupItems = null;
                listView.setAdapter(null);
                getLevelupRequirements();
                break;
            case 2:
                levelupItems = null;
                listView.setAdapter(null);
                getLevelupRequirements();
                break;
            default:
                break;
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread even
     * though messages come from the fetch thread.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            isFetching = false;
            String message = (String) msg.obj;

            // Tokens are compared by value with equals. Both fetched and noMore fill the table,
            // and noMore also shows a toast.
            if(message.equals(fetched)){
                populateTable();
            }
            else if(message.equals(noMore)){
                showToast("No more Achievements available");
                populateTable();
            }
            else{
                showDialog(message);
            }

            return true;
        }
    });

    /**
     * Fetches the current tab again.
     */
    public void refreshMessages(){
        getLevelupRequirements();
    }

    /**
     * Passes the shown user as the selected recipient through Server before starting the shop
     * screen.
     */
    public void openBlingShop(){
        RecipientItem item = new RecipientItem();
        item.user_id = userId;
        item.dname = userName;
        item.lclass_color = userColor;
        Server.setSelectedRecipient(item);
        startActivity(new Intent(this, BlingShopActivity.class));
    }

    public void openRounds(){
        startActivity(new Intent(this, RoundsActivity.class));
    }

    public void openOnlineMembers(){
        startActivity(new Intent(this, MembersActivity.class));
    }

    public void openRecentAchievers(int i){
        Intent intent = new Intent(this, RecentAchieversActivity.class);
        // position indexes the array the adapter currently shows, filtered or not. Concatenating
        // with "" turns each field into a string, and a null field becomes "null".
        AchievementsItem[] levelupItems = filteredItems != null ? filteredItems : this.levelupItems;
        intent.putExtra("achievementId", "" + levelupItems[i].a_id);
        intent.putExtra("pts", "" + levelupItems[i].pts);
        intent.putExtra("name", "" + levelupItems[i].name);
        intent.putExtra("desc", "" + levelupItems[i].desc);
        intent.putExtra("rarity", "" + levelupItems[i].rarity);
        intent.putExtra("trophy", "" + levelupItems[i].trophy);
        intent.putExtra("completed_date", "" + levelupItems[i].completed_date);
        intent.putExtra("progress_completed", "" + levelupItems[i].progress_completed);
        intent.putExtra("progress_required", "" + levelupItems[i].progress_required);
        intent.putExtra("help", "" + levelupItems[i].help);
        intent.putExtra("req_id", "" + levelupItems[i].req_id);
        startActivity(intent);
    }

    /**
     * Builds a web item whose destination carries userId as the recipient parameter. It is handed
     * through Server state to WebViewActivity.
     */
    public void purchaseCredits(){

        WebFeatureItem item = new WebFeatureItem();
        item.title = "Get Credits";
        item.dest = "https://app.example/mobile/purchase_android.php?recipient="+userId;
        item.id = 2000;
        Server.setWebFeatureItem(item);

        startActivity(new Intent(this, WebViewActivity.class));
    }

    /**
     * Clears any filter and refills the adapter with the full list, so a filter picked before
     * leaving is not applied on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        filteredItems = null;
        if(listView != null && listView.getAdapter() != null)
            ((AchievementsAdapter)listView.getAdapter()).refill(levelupItems);
    }

    /**
     * Fades in an image the first time its URI finishes loading; later loads set the bitmap
     * directly. The list of URIs is static and synchronized, so it is shared by all instances.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                }
                else{
                    imageView.setImageBitmap(loadedImage);
                }
                displayedImages.add(imageUri);
            }
        }
    }

    /**
     * Inside a parent, the first back press reveals the actions panel and a second press while it
     * is shown finishes the activity. Without a parent, back finishes at once.
     */
    @Override
    public void onBackPressed() {
        Log.i("AlbumsActivity", "AlbumsActivity onBackPressed");
        if(getParent() != null){
            if(MainActivity.viewActionsContentView.isActionsShown()){

                finish();
            }else{
                MainActivity.viewActionsContentView.showActions();
            }
        }
        else
            finish();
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

    /**
     * Dismisses the progress dialog before the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        closeDialog();
        super.onPause();
    }


    private void closeDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            try{
                progressDialog.dismiss();
            }catch(IllegalArgumentException e){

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
     * Any menu item returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes the
     * activities stacked above it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = new Intent(getApplicationContext(),
                MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return true;
    }
    /**
     * Time of the last accepted tap in elapsedRealtime milliseconds. The menu button and the
     * filter button share it, so a tap on one also blocks the other for 1000 ms.
     */
    private long mLastClickTime = 0;
}
