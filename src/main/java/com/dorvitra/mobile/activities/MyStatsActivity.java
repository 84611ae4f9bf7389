/*
 * Shows a user's stats screen: a titled list of stats rows plus a daily rank and an achievement
 * summary. onCreate reads the user from the intent, sets the title and calls getStats. getStats
 * shows a progress dialog and requests the stats on a worker thread, then reads the results from
 * Server's getters into fields. The worker reports the outcome as a string message to handler on
 * the main thread, which fills the screen, shows a toast or shows an error dialog. The activity
 * works standalone or under a parent, and that choice changes the menu button and the back
 * behaviour.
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
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AchievementStatsItem;
import com.dorvitra.mobile.siteObjects.LevelupInstrItem;
import com.dorvitra.mobile.siteObjects.RankStatsItem;
import com.dorvitra.mobile.siteObjects.StatsItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MyStatsActivity extends Activity {
    ListView listView;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;

    private String userId = "";
    private String level = "";
    private String reqLevel = "";
    private String userName = "";
    private String userColor = "";

    /**
     * Touched both by the worker thread in getStats and by the main thread in onPause, so every
     * dismissal checks for null and isShowing first.
     */
    private  ProgressDialog progressDialog;

    /**
     * Written by the worker thread and read by handler, populateTable and onResume on the main
     * thread.
     */
    private  StatsItem[][] statsItems;
    private  RankStatsItem rankStats;
    private  AchievementStatsItem achStats;

    private LevelupInstrItem[] levelupInstrItems;
    LevelupInstrAdapter levelupInstrAdapter;

    private String selectedAlbumId ;

    String messageString;
    private String folderName;
    private String folder;
    boolean isSelectOnly;
    Toast toast;
    final String photoUploaded = "Photo uploaded successfully";
    final String messagesFetched = "Messages Fetched";
    final String albumsBombed = "Albums Bombed";
    /**
     * fetched and noMore also serve as message codes. handler compares msg.obj with them using
     * equals and treats any other string as error text to show.
     */
    final String fetched = "Fetched";
    final String noMore = "No more";
    final String markRead = "Mark Read";
    final String deleted = "deleted";
    final String deleteAll = "delete All";
    int deletedMsgIndex = 0;
    boolean isFetching = false;


    /**
     * An empty message shows nothing. Each call builds a new Toast from the custom layout and
     * keeps only the latest one in the toast field.
     */
    public void showToast(String message) {
        if (message.length()==0)
            return;

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup)findViewById(R.id.toast_custom));
        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(message);
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }


    MyStatsAdapter statsAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mystats);

        imageLoader= ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        Intent i = getIntent();
        userId = i.getStringExtra("userId");

        userName = i.getStringExtra("userName");
        userColor = i.getStringExtra("userColor");

        // A null or empty userColor falls back to "FFFFFF" so the font tag always gets a colour
        // value.
        String titleColor = (userColor == null ||userColor.length() == 0) ? "FFFFFF" : userColor;

        ((TextView)findViewById(R.id.featureTitle)).setText(Html.fromHtml("<font color='#" + titleColor + "'>" + userName + "'s </font>" + "Stats"));

        // With no userId and a parent, the screen shows the signed-in user's own stats. This must
        // run before getStats so the request uses the resolved id.
        if (userId == null && getParent() != null) {
            userId = Server.getUser().id;
            ((TextView)findViewById(R.id.featureTitle)).setText("My Stats");
        }

        // Someone who opens their own stats through an explicit id also gets the "My Stats" title.
        if (userId != null && userId.equals(Server.getUser().id)) {
            ((TextView)findViewById(R.id.featureTitle)).setText("My Stats");
        }

        // Runs before listView is assigned below. This is not a problem, because the results
        // arrive later through handler and populateTable looks up the list itself.
        getStats();

        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .showStubImage(R.drawable.emptyimage)
                .showImageForEmptyUri(R.drawable.emptyimage) //this is the default image if no image is found
                .showImageOnFail(R.drawable.emptyimage)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        listView = (ListView)findViewById(android.R.id.list);

        ImageButton showMenu= (ImageButton)findViewById(R.id.showMenu);

        // Standalone, the button is a back arrow. Under a parent, it toggles the side actions
        // panel.
        if (getParent() == null) {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        } else {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }

        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));

        showMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The one-second guard uses the mLastClickTime field declared after onCreate.
                if (getParent()==null) {
                    finish();
                } else {
                    if(MainActivity.viewActionsContentView.isActionsShown()) {
                        MainActivity.viewActionsContentView.showContent();
                    }
                    else {
                        MainActivity.viewActionsContentView.showActions();
                    }

                }
            }
        });


    }

    private long mLastClickTime = 0;

    /**
     * The first call with rows creates the adapter, and later calls refill it. When statsItems is
     * null or empty the list is left as it was, but rankStats and achStats are still read and must
     * be set.
     */
    public void populateTable(){
        listView = (ListView)findViewById(android.R.id.list);

        if (listView.getAdapter() == null) {
            if (statsItems != null && statsItems.length > 0 ) {
                statsAdapter = new MyStatsAdapter(this, statsItems);
                listView.setAdapter(statsAdapter);
            }
        }
        else
        {
            if (statsItems != null && statsItems.length > 0 )
            {
                ((MyStatsAdapter)listView.getAdapter()).refill(statsItems);
            }
        }

        ((TextView)findViewById(R.id.dailyRank)).setText(rankStats.rank);
        ((TextView)findViewById(R.id.dailyRankDiff)).setText(rankStats.today);
        ((TextView)findViewById(R.id.achCompleted)).setText(achStats.count);
        ((TextView)findViewById(R.id.achPoints)).setText(achStats.points);
        ((TextView)findViewById(R.id.achLastCompleted)).setText(achStats.latest);

        ((ImageView)findViewById(R.id.rankBg)).setImageDrawable(getResources().getDrawable(R.drawable.daily_rank_circle_green));

        // Green by default, red only when today's rank text contains "Dropped" (case-sensitive).
        if (rankStats.today.contains("Dropped")) {
            ((ImageView)findViewById(R.id.rankBg)).setImageDrawable(getResources().getDrawable(R.drawable.daily_rank_circle_red));
        }

    }

    public void getStats()
    {
        // A dialog is not shown for an activity that is already finishing, because its window may
        // be gone.
        if ( ! this.isFinishing()) {
            progressDialog = ProgressDialog.show(this, "", "Fetching...");
            progressDialog.setCancelable(true);
        }

        new Thread(){

            public void run(){

                try {
                    Server.Requests.getStats(MyStatsActivity.this.userId);

                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString=e.response.html;
                    final Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);
                    if (progressDialog != null && progressDialog.isShowing()){
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ex) {

                        }
                    }
                    return;
                }catch (Exception e) {
                    // Any other failure is reported to FirebaseCrash, and the user sees the
                    // generic something_wrong string.
                    FirebaseCrash.report(e);
                    Log.d("LevelupException", e.toString());
                    messageString=e.toString();
                    messageString = getString(R.string.something_wrong);
                    final Message m = handler.obtainMessage(1, messageString);
                    handler.sendMessage(m);
                    if (progressDialog != null && progressDialog.isShowing())
                    {   try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ex) {
                    }
                    }
                    return;
                }

                // Reached only when the request returned without an exception; the results are
                // then read through Server's getters.
                statsItems = Server.getStatsItems();

                rankStats = Server.getRankStats();

                achStats = Server.getAchStats();

                Message m;
                // A null array becomes noMore and anything else becomes fetched, which is why
                // handler may read statsItems.length after a fetched message.
                if (statsItems==null){
                    m = handler.obtainMessage(1, noMore);
                } else {
                    m = handler.obtainMessage(1, fetched);
                }
                handler.sendMessage(m);
                if (progressDialog != null && progressDialog.isShowing())
                {   try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException ex) {
                }
                }

            }
        }.start();
    }


    /**
     * Built when the field is initialised on the main thread, so the Handler is tied to the main
     * looper and its callback can change views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            isFetching = false;
            String result = (String)msg.obj;
            if (result.equals(fetched)) {

                // An empty array leaves the screen untouched, including the rank and achievement
                // fields.
                if (statsItems.length > 0) {
                    populateTable();
                }
            }else if (result.equals(noMore)) {
                // populateTable still runs here to fill the rank and achievement fields, but it
                // leaves the list alone because statsItems is null.
                showToast( "No Stats found");
                populateTable();
            } else
            {
                showDialog(result);
            }
            return true;
        }
    });

    public void refreshMessages() {
    }

    /**
     * An empty message shows nothing. An exception from show, such as when the activity's window
     * is gone, is caught and ignored.
     */
    public void showDialog(String message){
        if (message.length()==0){
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        try{
            alertDialog.show();
        }catch(Exception e){
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An adapter exists only after populateTable saw a non-empty array, so statsItems is
        // non-null whenever this length check runs.
        if (listView != null && listView.getAdapter() !=null) {
            if (statsItems.length > 0 ) {
                ((MyStatsAdapter)listView.getAdapter()).refill(statsItems);
            }
        }

    }


    /**
     * Under a parent, the first press opens the actions panel and a press while it is shown
     * finishes the activity; standalone, a press always finishes it. super is never called.
     */
    @Override
    public void onBackPressed() {
        Log.i("AlbumsActivity", "AlbumsActivity onBackPressed");

        {
            if (getParent() != null){

                if(MainActivity.viewActionsContentView.isActionsShown()) {

                    finish();
                }
                else {

                    MainActivity.viewActionsContentView.showActions();
                }
            } else {
                finish();
            }
        }
        return;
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
        // Closes the progress dialog so it does not outlive the activity's window; the worker
        // checks isShowing before dismissing later.
        closeDialog();
        super.onPause();
    }

    private void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing())
        {try{
            progressDialog.dismiss();
        } catch (IllegalArgumentException ex) {
        }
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
        // Every menu item starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears any
        // activities above an existing MainActivity in the task.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        return true;
    }

    /**
     * Fades an image in over 500 ms the first time its URI is shown and sets it directly
     * afterwards. The URI list is static and synchronized, so all instances and loader threads
     * share one record that is added to after each successful load.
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
                } else {
                    imageView.setImageBitmap(loadedImage);
                }
                displayedImages.add(imageUri);
            }
        }
    }

}
