/*
 * Shows the user's personal daily bonuses: free ones can be ticked and saved together, and buyable
 * ones are bought one at a time after a confirmation dialog. Each request (getPersonalBonus,
 * saveBonus, buyBonus) follows the same pattern: it shows a progress dialog and runs the Server
 * call on a new thread. On success the thread reloads personalBonusItems from
 * Server.getPersonalBonus() and posts a status string to handler, which then rebuilds the list or
 * shows a toast or dialog on the main thread. Which bonuses are ticked is kept in Server's
 * personal bonus list: the adapter's checkboxes change it and saveBonus reads it.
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
import android.os.SystemClock;
import android.text.Html;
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
import com.dorvitra.mobile.siteObjects.LevelupInstrItem;
import com.dorvitra.mobile.siteObjects.PersonalBonusItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.commons.lang3.StringUtils;

public class PersonalBonusActivity extends Activity {

    /**
     * Written by the worker threads and read by handler, the adapter and onResume; null when
     * Server returned no bonuses.
     */
    private PersonalBonusItem[] personalBonusItems;
    private LevelupInstrItem[] levelupInstrItems;
    /**
     * Shared by all three requests; each new request replaces the reference, and onPause and the
     * worker threads dismiss whichever one it points to.
     */
    private ProgressDialog progressDialog;
    private String folder;
    private String folderName;
    int deletedMsgIndex;
    private String selectedAlbumId;
    private String userId = "";
    private String level = "";
    private String reqLevel = "";
    private String userName = "";
    private String userColor = "";
    LevelupInstrAdapter levelupInstrAdapter;
    PersonalBonusAdapter personalBonusAdapter;
    protected ImageLoader imageLoader;

    DisplayImageOptions options;
    ListView listView;
    Toast toast;
    boolean isSelectOnly;
    final String photoUploaded = "Photo uploaded successfully";
    final String messagesFetched = "Messages Fetched";
    final String albumsBombed = "Albums Bombed";
    /**
     * Status strings sent as Message.obj. handleMessage compares against fetched, activateBonus,
     * buyBonus and noMore with equals, so any other string is treated as text to show in a dialog.
     */
    final String fetched = "Fetched";
    final String activateBonus = "Activate";
    final String buyBonus = "Activate";
    final String noMore = "No more";
    final String markRead = "Mark Read";
    final String deleted = "deleted";
    final String deleteAll = "delete All";
    String messageString;
    /**
     * Cleared each time handler processes a message.
     */
    boolean isFetching = false;
    /**
     * Shared by the back and save buttons, so a click on either blocks both for one second.
     */
    private long mLastClickTime = 0;

    public void showToast(String text)
    {
        // An empty string shows nothing; a null text would throw a NullPointerException here.
        if(text.length()==0)return ;
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.toast_custom));

// set a message
        TextView toast_text = (TextView) layout.findViewById(R.id.texttoast);
        toast_text.setText(text);
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        // Longer texts stay up longer: a 51-character message gets LENGTH_LONG, while a
        // 50-character one gets LENGTH_SHORT.
        if (text.length() > 50)
            toast.setDuration(Toast.LENGTH_LONG);
        else
            toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

    }

    @SuppressWarnings("TryWithIdenticalCatches")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_bonus);
        imageLoader = ImageLoader.getInstance();
        // Sets up the ImageLoader singleton with its default configuration; the adapter later
        // reuses the same instance through getInstance.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        TextView title = (TextView) findViewById(R.id.featureTitle);
        title.setText("Personal Daily Bonus");
        // Runs before the fetch below, so the bonus state in Server is cleared before new data
        // arrives.
        Server.clearPersonalBonus();
        // Can start before listView is looked up, because populateTable runs later through handler
        // and finds the ListView itself.
        getPersonalBonus();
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
        // Row taps are handled by the adapter's own row click listener, not here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        ImageButton back = (ImageButton) findViewById(R.id.showMenu);

        // With no parent the activity stands alone and shows a back icon. Inside a parent activity
        // it shows a reveal icon and drives MainActivity's slide-out menu instead.
        if (getParent() == null)
            back.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        else
            back.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        back.setOnTouchListener(new ButtonOnTouchHighlighter(back));
        back.setOnClickListener(new View.OnClickListener() {


            // Example of the one-second guard: a click at 5000 ms elapsed time is accepted, and a
            // second click at 5800 ms is ignored because 800 < 1000.
            @Override
            public void onClick(View view) {
// Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // When hosted in a parent, the button toggles MainActivity.viewActionsContentView
                // between the actions panel and the content.
                if (getParent() != null) {

                    if (MainActivity.viewActionsContentView.isActionsShown())
                        MainActivity.viewActionsContentView.showContent();
                    else
                        MainActivity.viewActionsContentView.showActions();
                } else
                    finish();

            }
        });
        Button save = (Button) findViewById(R.id.save);
        save.setOnTouchListener(new ButtonOnTouch(save));
        save.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
// Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                saveBonus();

            }
        });
    }

    /**
     * Created during construction, so it is bound to the main thread's looper. This lets the
     * worker threads hand results back to code that may touch views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override

        public boolean handleMessage(android.os.Message msg) {
            isFetching = false;
            // Strings not matched below are the server's error text or the generic something_wrong
            // message, and go to showDialog, which ignores empty text.
            String message = (String) msg.obj;

            if (message.equals(fetched)) {
                // An empty array leaves the list, title and message as they were.
                if (personalBonusItems.length > 0)
                    populateTable();
            } else if (message.equals(activateBonus) || message.equals(buyBonus)) {
                if (personalBonusItems.length > 0)
                    populateTable();
                // Shows the confirmation text that Server holds after a save or buy; if it is
                // empty, showToast shows nothing.
                showToast(Server.getPersonalBonusConf());
            } else if (message.equals(noMore)) {
                showToast("No Personal Bonuses found");
                // noMore means Server returned null. populateTable then skips the adapter work but
                // still refreshes the title and message texts.
                populateTable();
            } else
                showDialog(message);


            return true;
        }
    });

    /**
     * The first call with items creates the adapter; later calls refill the existing one, so the
     * ListView keeps its position.
     */
    public void populateTable() {
        listView = (ListView) findViewById(android.R.id.list);
        if (listView.getAdapter() == null) {
            if (personalBonusItems != null && personalBonusItems.length > 0) {
                personalBonusAdapter = new PersonalBonusAdapter(this, personalBonusItems);
                listView.setAdapter(personalBonusAdapter);

            }
        } else if (personalBonusItems != null && personalBonusItems.length > 0) {
            ((PersonalBonusAdapter) listView.getAdapter()).refill(personalBonusItems);
        }
        TextView pBonusTitle = (TextView) findViewById(R.id.personalBonusTitle);
        // The title and message from Server are parsed as HTML before display.
        pBonusTitle.setText(Html.fromHtml(Server.getPersonalBonusTitle()));

        TextView pBonusMsg = (TextView) findViewById(R.id.personalBonusMsg);
        pBonusMsg.setText(Html.fromHtml(Server.getPersonalBonusMsg()));

    }

    @SuppressWarnings("TryWithIdenticalCatches")
    public void getPersonalBonus() {
        // No dialog is shown while the activity is finishing. The dialog is cancelable, and
        // cancelling it only hides it; the request keeps running.
        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(PersonalBonusActivity.this, "", "Fetching...");
            progressDialog.setCancelable(true);
        }


        // The network call runs off the main thread; results come back only through handler
        // messages.
        new Thread() {

            public void run() {


                try {
                    Server.Requests.getPersonalBonus();

                } catch (Server.Requests.ErrorException e) {
                    // The server's error response text becomes the message shown in the dialog.
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    android.os.Message msg = handler.obtainMessage(1,
                            messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {

                        }
                    }

                    // Returning here skips reloading personalBonusItems, so the list keeps its
                    // previous contents.
                    return;

                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("RecentUpdatesException", e.toString());
                    messageString = e.toString();
                    // Replaces the exception text with the localized generic message; the detail
                    // goes only to the log and the crash report.
                    messageString = getString(R.string.something_wrong);
                    android.os.Message msg = handler.obtainMessage(1,
                            messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {

                        }
                    }
                    return;
                }

                android.os.Message msg;

                // Read only after the request succeeded; null selects noMore and anything else
                // selects fetched.
                personalBonusItems = Server.getPersonalBonus();
                if (personalBonusItems == null)
                    msg = handler.obtainMessage(1,
                            noMore);
                else
                    msg = handler.obtainMessage(1,
                            fetched);
                handler.sendMessage(msg);
                // Dismissal from this thread is wrapped because dismiss throws
                // IllegalArgumentException once the activity's window is gone; the exception is
                // ignored.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ignored) {

                    }
                }


            }

        }.start();
    }

    public void saveBonus() {
        // Joins the ticked keys into one comma string, for example keys a and b give "a,b". It is
        // taken before the thread starts, so later checkbox changes do not affect this request.
        final String bonus = StringUtils.join(Server.getPersonalBonusList(), ",");


        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(PersonalBonusActivity.this, "", "Activating...");
            progressDialog.setCancelable(true);
        }


        new Thread() {

            public void run() {


                try {
                    Server.Requests.savePersonalBonus(bonus);

                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    android.os.Message msg = handler.obtainMessage(1,
                            messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {

                        }
                    }

                    return;

                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("RecentUpdatesException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    android.os.Message msg = handler.obtainMessage(1,
                            messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {

                        }
                    }
                    return;
                }

                android.os.Message msg;

                // After a successful save the list is reloaded. activateBonus then makes the
                // handler refill the table and show Server's confirmation toast.
                personalBonusItems = Server.getPersonalBonus();
                if (personalBonusItems == null)
                    msg = handler.obtainMessage(1,
                            noMore);
                else
                    msg = handler.obtainMessage(1,
                            activateBonus);
                handler.sendMessage(msg);
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ignored) {

                    }
                }


            }

        }.start();
    }

    public void buyBonusCheck(final int position) {
        // position indexes personalBonusItems as it was when the row was tapped; the title reads,
        // for example, "Activate X for 10?".
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this, R.style.MyAlertDialogStyle);

        // set title
        alertDialogBuilder.setTitle("Activate " + personalBonusItems[position].bonus + " for " + personalBonusItems[position].cost + "?")
                .setCancelable(true);
        alertDialogBuilder
                .setMessage("")
                .setCancelable(true);


        alertDialogBuilder
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Reads the key when Yes is pressed, from whatever array
                                // personalBonusItems holds at that moment.
                                buyBonus(personalBonusItems[position].key);
                            }
                        });
        alertDialogBuilder
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });


        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();


        // show it
        try {
            // show can throw when the activity's window is no longer valid; the confirmation is
            // then silently skipped.
            alertDialog.show();
        } catch (Exception ignored) {
        }


    }

    /**
     * Same request, error and reload pattern as saveBonus, but sends a single bonus key to
     * buyPersonalBonus.
     */
    public void buyBonus(final String bonus) {

        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(PersonalBonusActivity.this, "", "Activating...");
            progressDialog.setCancelable(true);
        }


        new Thread() {

            public void run() {


                try {
                    Server.Requests.buyPersonalBonus(bonus);

                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    android.os.Message msg = handler.obtainMessage(1,
                            messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {

                        }
                    }

                    return;

                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("RecentUpdatesException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    android.os.Message msg = handler.obtainMessage(1,
                            messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {

                        }
                    }
                    return;
                }

                android.os.Message msg;

                personalBonusItems = Server.getPersonalBonus();
                if (personalBonusItems == null)
                    msg = handler.obtainMessage(1,
                            noMore);
                else
                    msg = handler.obtainMessage(1,
                            activateBonus);
                handler.sendMessage(msg);
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ignored) {

                    }
                }


            }

        }.start();
    }


    public void showDialog(String message) {
        // Empty messages, such as an empty error response, produce no dialog.
        if (message.length() == 0) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception ignored) {
        }

    }

    public void refreshMessages() {


        // Just repeats the initial fetch, with its own progress dialog and handler messages.
        getPersonalBonus();


    }


    @Override
    protected void onResume() {
        super.onResume();

        // Rebinds the current items when returning to the screen, so checkbox states are read
        // again from Server's list.
        if (listView != null && listView.getAdapter() != null && personalBonusItems != null && personalBonusItems.length > 0) {
            ((PersonalBonusAdapter) listView.getAdapter()).refill(personalBonusItems);
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("PersonalBonusActivity", "PersonalBonusActivity onBackPressed");
        // Unlike the on-screen back button, hardware back finishes the activity when the actions
        // panel is already shown; otherwise it opens the panel.
        if (getParent() != null) {
            if (MainActivity.viewActionsContentView.isActionsShown()) {
                finish();
            } else
                MainActivity.viewActionsContentView.showActions();
        } else
            finish();


    }

    @Override
    protected void onStart() {
        Log.i("PersonalBonusActivity", "PersonalBonusActivity onStart");
        super.onStart();

    }

    @Override
    protected void onStop() {
        Log.i("PersonalBonusActivity", "PersonalBonusActivity onStop");
        super.onStop();

    }

    @Override
    protected void onPause() {
        // The progress dialog is closed before the activity leaves the foreground. Workers that
        // finish later see isShowing false and skip their own dismiss.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items

        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
        // Any menu item, whichever was picked, returns to MainActivity. CLEAR_TOP removes
        // activities above an existing MainActivity instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        return super.onOptionsItemSelected(item);

    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        // Returning true keeps the inflated menu displayable.
        return true;
    }


}
