/*
 * Shows a list of change-log entries fetched from the server, displayed through a
 * RecentUpdatesAdapter. onCreate calls getRecentUpdates, which shows a cancellable progress dialog
 * and runs the request on a background thread. That thread stores the result in changeLogItems and
 * posts a status string to handler. handler runs on the main thread and either fills the list,
 * shows a toast, or opens a dialog with the error text. The top-left button and the back key
 * toggle MainActivity's side panel when the activity is embedded in a parent, and finish it when
 * it runs standalone.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.ChangeLogItem;
import com.dorvitra.mobile.siteObjects.LevelupInstrItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class RecentUpdatesActivity extends Activity {

    private ProgressDialog progressDialog;
    ListView listView;
    private ChangeLogItem[] changeLogItems;
    private LevelupInstrItem[] levelupInstrItems;
    Toast toast;
    private String userId = "";
    private String level = "";
    private String reqLevel = "";
    private String userName = "";
    private String userColor = "";
    private String selectedAlbumId;
    private String folder;
    private String folderName;
    String messageString;
    final String photoUploaded = "Photo uploaded successfully";
    final String messagesFetched = "Messages Fetched";
    final String albumsBombed = "Albums Bombed";
    /**
     * fetched and noMore are the only status strings handler treats specially. Any other string
     * posted to it is shown as an error dialog.
     */
    final String fetched = "Fetched";
    final String noMore = "No more";
    final String markRead = "Mark Read";
    final String deleted = "deleted";
    final String deleteAll = "delete All";
    int deletedMsgIndex = 0;
    boolean isSelectOnly;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    RecentUpdatesAdapter recentUpdatesAdapter;
    LevelupInstrAdapter levelupInstrAdapter;
    boolean isFetching = false;
    /**
     * Elapsed-realtime of the last accepted menu-button tap, used for a one-second debounce.
     */
    private long mLastClickTime = 0;


    /**
     * An empty message is silently ignored. msg must not be null, because length() is called on it
     * first.
     */
    public void showToast(String msg) {
        if (msg.length() == 0)
            return;
        LayoutInflater inflater = getLayoutInflater();
        // Inflates the custom toast layout so the message appears in that view, centred on screen.
        View layout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.toast_custom));
        // set a message
        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(msg);
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_updates);

        // The shared loader is initialised here with the default configuration before any adapter
        // uses it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(RecentUpdatesActivity.this));
        final Activity activity = this;
        final TextView txtTitle = (TextView) findViewById(R.id.featureTitle);
        txtTitle.setText("Recent Updates");

        // Starting the fetch before options and listView are set up causes no race. Results reach
        // the UI only through handler on the main thread, which cannot run them until onCreate has
        // returned.
        getRecentUpdates();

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

        ImageButton button = (ImageButton) findViewById(R.id.showMenu);
        // A null parent means the activity runs on its own: the button shows a back arrow and
        // finishes the activity. Otherwise it shows the reveal icon and toggles the side panel.
        if (getParent() == null) {
            button.setImageDrawable(activity.getResources().getDrawable(R.drawable.backbutton));
        } else {
            button.setImageDrawable(activity.getResources().getDrawable(R.drawable.reveal));
        }
        button.setOnTouchListener(new ButtonOnTouchHighlighter(button));
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps within a second of the last accepted one are ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (getParent() != null) {
                    if (MainActivity.viewActionsContentView.isActionsShown())
                        MainActivity.viewActionsContentView.showContent();
                    else
                        MainActivity.viewActionsContentView.showActions();
                } else
                    finish();
            }
        });


    }

    /**
     * Does nothing while changeLogItems is null. An empty array neither creates nor refills the
     * adapter, so the list keeps what it showed before. The first non-empty result creates the
     * adapter, and later ones refill it in place.
     */
    public void populateTable() {
        listView = (ListView) findViewById(android.R.id.list);
        if (changeLogItems == null)
            return;
        if (listView.getAdapter() == null) {
            if (changeLogItems.length > 0) {
                recentUpdatesAdapter = new RecentUpdatesAdapter(RecentUpdatesActivity.this, changeLogItems);
                listView.setAdapter(recentUpdatesAdapter);
            }
        } else {
            if (changeLogItems.length > 0)
                ((RecentUpdatesAdapter) listView.getAdapter()).refill(changeLogItems);
        }

    }

    public void getRecentUpdates() {
        if (!isFinishing()) {
            // No progress dialog is shown once the activity is finishing.
            progressDialog = ProgressDialog.show(RecentUpdatesActivity.this, "", "Fetching...");
            progressDialog.setCancelable(true);
        }
        // Network work runs off the main thread. Every exit path posts exactly one message to
        // handler and dismisses the progress dialog.
        Thread t = new Thread() {
            public void run() {
                try {
                    Server.Requests.getRecentUpdates();
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    if (progressDialog != null && progressDialog.isShowing())
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException iae) {
                        }
                    return;
                } catch (Exception e) {
                    // Report an exception.
                    FirebaseCrash.report(e);
                    Log.d("RecentUpdatesException", e.toString());
                    messageString = e.toString();
                    // The user sees only the generic something_wrong string, while the exception
                    // detail goes to the crash report and the log.
                    messageString = getString(R.string.something_wrong);
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    if (progressDialog != null && progressDialog.isShowing())
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException iae) {
                        }
                    return;

                }
                // Reached only after a successful request. A null change log posts noMore, and
                // anything else, including an empty array, posts fetched.
                changeLogItems = Server.getChangeLog();
                Message message = null;
                if (changeLogItems == null)
                    message = handler.obtainMessage(1, noMore);
                else
                    message = handler.obtainMessage(1, fetched);

                handler.sendMessage(message);
                if (progressDialog != null && progressDialog.isShowing())
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException iae) {
                    }
            }
        };
        t.start();
    }

    /**
     * Created in a field initialiser while the activity is constructed on the main thread, so the
     * callback runs on the main looper and may touch views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            isFetching = false;
            String messageString = (String) msg.obj;
            if (messageString.equals(fetched)) {
                // A fetched result that is an empty array is skipped here, and populateTable would
                // ignore it anyway.
                if (changeLogItems.length > 0)
                    populateTable();
            } else if (messageString.equals(noMore)) {
                showToast("No Recent Updates found");
                // noMore is posted only when changeLogItems is null, so populateTable returns at
                // once and the toast is the only visible effect.
                populateTable();
            } else
                showDialog(messageString);
            return true;
        }
    });

    /**
     * Empty messages are ignored. show is wrapped because it can throw if the activity is no
     * longer running, and that failure is discarded.
     */
    public void showDialog(String message) {
        if (message.length() == 0)
            return;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        // set title
        alertDialogBuilder.setTitle("");

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        try {
            alertDialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * Reruns the full fetch, including the progress dialog.
     */
    public void refreshMessages() {
        getRecentUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the existing adapter with the last fetched items so the rows redraw when the
        // activity returns to the foreground. Nothing happens before the first non-empty result
        // has arrived.
        if (listView != null)
            if (listView.getAdapter() != null)
                if (changeLogItems != null && changeLogItems.length > 0)
                    ((RecentUpdatesAdapter) listView.getAdapter()).refill(changeLogItems);

    }

    /**
     * When embedded, the first back press shows the side panel, and a back press while the panel
     * is shown finishes the activity. When standalone, back finishes the activity directly.
     */
    public void onBackPressed() {
        Log.i("AlbumsActivity", "AlbumsActivity onBackPressed");

        if (getParent() != null) {
            if (MainActivity.viewActionsContentView.isActionsShown())
                finish();
            else
                MainActivity.viewActionsContentView.showActions();
        } else {
            finish();
        }
    }

    protected void onStart() {
        Log.i("AlbumsActivity", "AlbumsActivity onStart");
        super.onStart();
    }


    protected void onStop() {
        Log.i("AlbumsActivity", "AlbumsActivity onStop");
        super.onStop();
    }

    protected void onPause() {
        // Dismisses the progress dialog before pausing, so it is not left attached to a window
        // that is going away.
        closeDialog();
        super.onPause();
    }

    /**
     * dismiss can throw IllegalArgumentException when the dialog's window is no longer attached,
     * and that case is ignored.
     */
    private void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException iae) {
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
        // Any menu item returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP closes the activities
        // stacked above an existing MainActivity in the task instead of adding another copy on
        // top.
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true lets the menu be shown every time it opens, without changing it.
        return true;
    }


}
