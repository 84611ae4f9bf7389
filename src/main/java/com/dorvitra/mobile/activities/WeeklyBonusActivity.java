/*
 * Shows the user's weekly bonus list. onCreate starts getWeeklyBonus, which shows a progress
 * dialog and runs the server request on a new thread. That thread stores the result from Server in
 * weeklyBonusItems and posts a string code to handler. The handler runs on the main thread and
 * fills the list through populateTable, shows a toast, or shows the text in a dialog. The menu
 * button and the back key act on MainActivity's actions panel when this activity is embedded in a
 * parent, and finish it when it stands alone.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.LevelupInstrItem;
import com.dorvitra.mobile.siteObjects.WeeklyBonusItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class WeeklyBonusActivity extends Activity {

    private String userId = "";

    private String level = "";
    private String reqLevel = "";

    private String userName = "";
    private String userColor = "";
    private String folder;
    private String folderName;
    
    private ProgressDialog progressDialog;

    final String photoUploaded = "Photo uploaded successfully";
    final String messagesFetched = "Messages Fetched";
    final String albumsBombed = "Albums Bombed";
    /**
     * The handler compares msg.obj with fetched and noMore by equals; any other string is treated
     * as error text and shown in a dialog.
     */
    final String fetched = "Fetched";
    final String noMore = "No more";
    final String markRead = "Mark Read";
    
    final String deleted = "deleted";
    final String deleteAll = "delete All";
    
    int deletedMsgIndex = 0;

    Toast toast;

    private WeeklyBonusItem[] weeklyBonusItems;
    private LevelupInstrItem[] levelupInstrItems;

    WeeklyBonusAdapter weeklyBonusAdapter;
    LevelupInstrAdapter levelupInstrAdapter;

    ListView listView;

    boolean isSelectOnly;
    String messageString;
    private String selectedAlbumId;

    boolean isFetching = false;

    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    DisplayImageOptions options;
    
    /**
     * Empty messages are skipped. Text longer than 50 characters stays up with LENGTH_LONG; for
     * example "No Weekly Bonuses found" has 23 characters, so it gets LENGTH_SHORT.
     */
    public void showToast(String msg) {
        if (msg.length() == 0) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));

        // set a message
        TextView textToast = (TextView) layout.findViewById(R.id.texttoast);
        textToast.setText(msg);

        // A new Toast is built on each call, and the field keeps only the latest one.
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);

        if (msg.length() > 50)
            toast.setDuration(Toast.LENGTH_LONG);
        else
            toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weekly_bonus);

        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // Set activity title
        TextView title = (TextView) findViewById(R.id.featureTitle);
        title.setText("Weekly Bonus");
        
        // The fetch starts before options and listView are set below. Its handler message is
        // queued on the main thread, so populateTable cannot run until onCreate has returned.
        getWeeklyBonus();

        options = new DisplayImageOptions.Builder().resetViewBeforeLoading().showStubImage(R.drawable.emptyimage).showImageForEmptyUri(R.drawable.emptyimage).showImageOnFail(R.drawable.emptyimage).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();

        listView = (ListView) findViewById(android.R.id.list);

        ImageButton mMenuButton = (ImageButton) findViewById(R.id.showMenu);

        // No parent means the activity stands alone, so the button shows a back icon and finishes
        // it; when embedded, it shows a reveal icon and toggles the actions panel.
        if (getParent() == null) {
            mMenuButton.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        } else {
            mMenuButton.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }

        mMenuButton.setOnTouchListener(new ButtonOnTouchHighlighter(mMenuButton));
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Clicks within 1000 ms of the last accepted one are ignored. For example, after a
                // click at 5000 ms, one at 5600 is dropped and one at 6000 passes, since 6000 -
                // 5000 is not below 1000. mLastClickTime is shared with the personal bonus button,
                // so a click on one also blocks the other.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (getParent() != null) {
                    // Toggles the static panel held by MainActivity: it hides the actions if they
                    // are showing, otherwise it shows them.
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

        Button button = (Button) findViewById(R.id.personalBonus);
        button.setOnTouchListener(new ButtonOnTouch(button));
        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // Uses the same one-second guard and shared timestamp as the menu button before
                // opening PersonalBonusActivity.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(WeeklyBonusActivity.this, PersonalBonusActivity.class);
                startActivity(intent);
            }
        });

    }
    
    /**
     * The first non-empty array creates the adapter; later non-empty arrays refill the existing
     * one. A null or empty array leaves the list as it was. The message text below is always reset
     * from Server.getWeeklyBonusMsg and rendered as HTML.
     */
    public void populateTable() {
        listView = (ListView) findViewById(android.R.id.list);
        if (listView.getAdapter() == null) {
            if (weeklyBonusItems != null) {
                if (weeklyBonusItems.length > 0) {
                    weeklyBonusAdapter = new WeeklyBonusAdapter(WeeklyBonusActivity.this, weeklyBonusItems);
                    listView.setAdapter(weeklyBonusAdapter);
                }
            }
        } else {
            if (weeklyBonusItems != null) {
                if (weeklyBonusItems.length > 0) {
                    // The cast holds because populateTable is the only code shown that sets an
                    // adapter on this list, and it always sets a WeeklyBonusAdapter.
                    WeeklyBonusAdapter adapter = (WeeklyBonusAdapter) listView.getAdapter();
                    adapter.refill(weeklyBonusItems);
                }
            }
        }
        TextView weeklyBonusMsg = (TextView) findViewById(R.id.weeklyBonusMsg);
        weeklyBonusMsg.setText(Html.fromHtml(Server.getWeeklyBonusMsg()));
    }

    // Fetch weekly bonus list
    public void getWeeklyBonus() {
        // No progress dialog is shown while the activity is finishing; the thread still runs, and
        // the null checks below cover a missing dialog.
        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(this, "", "Fetching...");
            // The user can cancel the dialog with back, but the request thread keeps running.
            progressDialog.setCancelable(true);
        }

        new Thread() {
            public void run() {
                Message message;

                try {
                    // The request must finish before Server.getWeeklyBonus is read below. An
                    // ErrorException carries the server's response html, which becomes the dialog
                    // text.
                    Server.Requests.getWeeklyBonus();
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    // dismiss can throw IllegalArgumentException once the dialog's window has been
                    // detached; it is caught and ignored.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ex) {
                        }
                    }
                    return;
                } catch (Exception e) {
                	// Any other failure is reported to Firebase Crash and logged, and the user
                	// sees only the generic something_wrong text.
                	FirebaseCrash.report(e);
                    Log.d("RecentUpdatesException", e.toString());
                    messageString = e.toString();
                    
                    messageString = getString(R.string.something_wrong);
                    message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ex) {
                        }
                    }
                    return;
                }
                
                // A null result maps to noMore; any array, even an empty one, maps to fetched.
                weeklyBonusItems = Server.getWeeklyBonus();
                if (weeklyBonusItems == null) {
                    message = handler.obtainMessage(1, noMore);
                } else {
                    message = handler.obtainMessage(1, fetched);
                }
                handler.sendMessage(message);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
        }.start();
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // fetched with an empty array does nothing. noMore shows a toast and calls
            // populateTable, which with a null array only updates the message text. Anything else,
            // such as server error html, goes to showDialog.
            isFetching = false;

            String str = (String) msg.obj;
            
            if (str.equals(fetched)) {
                if (weeklyBonusItems.length > 0) {
                    populateTable();
                }
            }

            else if(str.equals(noMore)) {
                showToast("No Weekly Bonuses found");
                populateTable();
            }
            else {
                showDialog(str);
            }
            return true;
        }
    });

    /**
     * Empty messages are ignored. show is wrapped because showing a dialog can throw once the
     * activity's window is gone, and such a failure is dropped.
     */
    public void showDialog(String msg) {
        if (msg.length() == 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(WeeklyBonusActivity.this, R.style.MyAlertDialogStyle); // Context, this is the
                                                                                                                     // Activity class
        builder.setTitle("");
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch(Exception e) {
            
        }
    }

    public void refreshMessages() {
        getWeeklyBonus();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if(listView != null){
            if(listView.getAdapter() != null){
                // Runs only once populateTable has set an adapter. It pushes the current array
                // again so the list redraws when the user comes back, for example from
                // PersonalBonusActivity.
                if (weeklyBonusItems.length > 0) {
                    WeeklyBonusAdapter adapter = (WeeklyBonusAdapter) listView.getAdapter();
                    adapter.refill(weeklyBonusItems);
                }
            }
        }
    }

    private long mLastClickTime = 0;

    @Override
    public void onBackPressed() {
        Log.i("WeeklyBonusActivity", "WeeklyBonusActivity onBackPressed");
        // When embedded, the first back press opens the actions panel and a press while the panel
        // is open finishes the activity; when standalone, back finishes at once.
        if(getParent() != null){
            if (MainActivity.viewActionsContentView.isActionsShown()) {
                finish();
            } else {
                MainActivity.viewActionsContentView.showActions();
            }
        }
        else
            finish();
    }

    @Override
    protected void onStart() {
        Log.i("WeeklyBonusActivity", "WeeklyBonusActivity onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i("WeeklyBonusActivity", "WeeklyBonusActivity onStop");
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Closes the progress dialog before the activity leaves the foreground, so it is not left
        // attached to a window that is going away.
        closeDialog();
        super.onPause();
    }

    private void closeDialog(){
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ex) {
            }
        }
    }
    
    // Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which finishes the
        // activities above an existing MainActivity in the task.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        return super
          .onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Always returns true, so the menu is shown every time it is opened.
        return true;
    }
}
