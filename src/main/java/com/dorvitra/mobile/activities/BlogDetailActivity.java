/*
 * Shows one blog post, picked by the "blogid" extra, in a list under a title built from the
 * author's name and color. onCreate reads the extras, sets up the title and a menu button, then
 * calls getBlogDetail, which shows a progress dialog and fetches the post on a background thread.
 * That thread stores the parsed items in alertItems and posts either a fixed marker string or an
 * error text to handler; on the main thread handler fills the list for the marker and shows any
 * other text as a toast. The menu button and back key toggle MainActivity's side menu when this
 * Activity runs inside a parent, and finish it otherwise.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.PostingsItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class BlogDetailActivity extends Activity {
    protected ImageLoader imageLoader;
    DisplayImageOptions options;

    public ListView listView;
    public PostingsAdapter adapter;
    /**
     * Items parsed by Server after a successful fetch; written on the fetch thread and read by
     * populateTabs on the main thread only after handler receives the success marker.
     */
    private PostingsItem[] alertItems;
    /**
     * Last error text from a fetch; also the message onPrepareDialog sets on dialog 20.
     */
    private String messageString = "";

    public int selectedTab;
    final String alertsFetched = "Alerts Fetched";
    final String likeBacksFetched = "Likebacks Fetched";
    final String blingSent = "Bling Sent";

    private boolean isVip;

    private ProgressDialog progressDialog;

    private PostingsItem[] filteredItems;
    private PostingsItem[] blogPosts;
    private TabHost mTabHost;
    private AlertFilterItem[] filters;
    public BlingAdapter blingAdapter;
    public GridView blingGrid;

    Toast toast;
    private Dialog mDialog;
    private WebView mWebView;

    /**
     * Empty strings at first, but onCreate overwrites userId, userName, userColor and blogid with
     * getStringExtra, which returns null for any extra not sent.
     */
    private String userId = "", userName = "", userColor = "", blogPosted = "", blogTitle = "", blogComments = "", blogViews = "", blogRatings = "", blogid = "", pid = "";

    public ArrayList<LazyAdapter> adapters;
    public ArrayList<BlingAdapter> blingAdapters;

    String[] tabs = new String[]{"Recent Blogs", "Top Blogs", "Family's Blogs", "Own Blogs"};
    String[] tabIds = new String[]{"recent", "top", "family"};
    String[] fetchMessage = new String[]{"Recent Blogs", "Top Blogs", "Family's Blogs", "Own Blogs"};
    final String userLiked = "User Liked";
    final String userRated = "User Rated";
    final String captchaValidated = "Captcha Validated";
    /**
     * The fetch thread posts this text on success; handler compares with equals, so this exact
     * string selects the list refill and any other non-empty text becomes a toast.
     */
    final String blogPostsFetched = "Blog Detail Fetched";
    ImageButton likeUserBtn, rateUserBtn;
    int memberRating;
    int selectedMemberPosition;
    final String noMore = "No more";

    /**
     * Milliseconds of SystemClock.elapsedRealtime at the last accepted menu-button tap; taps
     * within 1000 ms of it are ignored.
     */
    private long mLastClickTime = 0;
    private String selectedType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blogdetail);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // resetViewBeforeLoading clears a recycled view's old image before the new one arrives, so
        // a reused row never shows another row's picture.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .showStubImage(R.drawable.emptyimage) // resource or drawable
                .showImageForEmptyUri(R.drawable.emptyimage) // resource or drawable
                .showImageOnFail(R.drawable.emptyimage) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        userColor = intent.getStringExtra("userColor");
        blogid = intent.getStringExtra("blogid");

        // With a name the title reads "<name>'s Blog" with the name in its class color, white if
        // the color is empty or null; without a name it is just "Blog".
        if (userName != null && userName.length() > 0) {
            String lclass_color = userColor;
            if (lclass_color == null || lclass_color.length() == 0) lclass_color = "FFFFFF";
            ((TextView) findViewById(R.id.featureTitle)).setText(Html.fromHtml("<font color='#" + lclass_color + "'>" + userName + "'s </font>Blog"));
        } else {
            ((TextView) findViewById(R.id.featureTitle)).setText("Blog");
        }

        ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
        // No parent means this Activity was started on its own, so the button shows a back arrow
        // and finishes; inside a parent it shows the reveal icon and toggles MainActivity's side
        // menu.
        if (getParent() == null) {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        } else {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }
        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
        showMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (BlogDetailActivity.this.getParent() != null) {
                    if (com.dorvitra.mobile.activities.MainActivity.viewActionsContentView.isActionsShown()) {
                        com.dorvitra.mobile.activities.MainActivity.viewActionsContentView.showContent();
                    } else {
                        com.dorvitra.mobile.activities.MainActivity.viewActionsContentView.showActions();
                    }
                } else {
                    finish();
                }
            }
        });

        listView = (ListView) findViewById(android.R.id.list);
        // FOCUS_BLOCK_DESCENDANTS keeps child views of rows from taking focus; item clicks still
        // arrive but the listener does nothing with them.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });

        getBlogDetail();
    }

    /**
     * Cancels any toast still showing, then covers the screen with a progress dialog while the
     * request runs off the main thread. The thread ends one of three ways: ErrorException passes
     * the server's html text to handler, any other exception is sent to FirebaseCrash and passes
     * the generic something_wrong string, and success reads Server.getBlogPostingItems and passes
     * blogPostsFetched. Each path dismisses the dialog and ignores IllegalArgumentException, which
     * dismiss throws when its window is already gone.
     */
    public void getBlogDetail() {
        if (toast != null) toast.cancel();
        progressDialog = ProgressDialog.show(this, "", "Fetching...");

        new Thread() {
            public void run() {
                try {
                    // The call's result is not used; the items are read afterwards from
                    // Server.getBlogPostingItems, so this request must finish before that read.
                    Server.Requests.getBlogPost(blogid);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);

                    BlogDetailActivity.this.messageString = e.response.html;
                    // Every message has what set to 1 and a String in obj, so handler tells
                    // outcomes apart by text alone.
                    Message mesg = BlogDetailActivity.this.handler.obtainMessage(1, BlogDetailActivity.this.messageString);
                    BlogDetailActivity.this.handler.sendMessage(mesg);
                    try {
                        BlogDetailActivity.this.progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("BlingException", e.toString());
                    BlogDetailActivity.this.messageString = e.toString();
                    // The exception text stored just above is replaced at once by the localized
                    // generic message, so the user sees only that message while the details go to
                    // the crash report and debug log.
                    BlogDetailActivity.this.messageString = BlogDetailActivity.this.getString(R.string.something_wrong);
                    Message mesg = BlogDetailActivity.this.handler.obtainMessage(1, BlogDetailActivity.this.messageString);
                    BlogDetailActivity.this.handler.sendMessage(mesg);
                    try {
                        BlogDetailActivity.this.progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }
                BlogDetailActivity.this.alertItems = Server.getBlogPostingItems();
                Message mesg = BlogDetailActivity.this.handler.obtainMessage(1, blogPostsFetched);
                BlogDetailActivity.this.handler.sendMessage(mesg);
                try {
                    BlogDetailActivity.this.progressDialog.dismiss();
                } catch (IllegalArgumentException e2) {
                }
            }
        }.start();
    }

    /**
     * Shows the message in a dialog with a single OK button that cancels it; an empty message
     * shows nothing, and null throws NullPointerException at length(). Any exception from show is
     * swallowed, so a dialog that cannot attach to its window is skipped.
     */
    public void showDialog(String message) {
        if (message.length() == 0) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setTitle("");

        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        try {
            alertDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a centered toast from the toast_custom layout and keeps it in toast so getBlogDetail
     * can cancel it later; empty text shows nothing. time goes to setDuration, so it takes
     * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public void showToast(String message, int time) {
        if (message.length() == 0) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));

        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(message);

        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(time);
        toast.show();
    }

    /**
     * The first call creates the PostingsAdapter and later calls refill that same adapter; a null
     * alertItems is passed on without a toast, while an empty array also shows "No Blog Posts
     * Found".
     */
    public void populateTabs() {
        if (listView.getAdapter() == null) {
            adapter = new PostingsAdapter(this, alertItems);
            listView.setAdapter(adapter);
        } else {
            ((PostingsAdapter) listView.getAdapter()).refill(alertItems);
        }
        if (alertItems != null && alertItems.length == 0) {
            showToast("No Blog Posts Found", Toast.LENGTH_SHORT);
        }
    }

    public void adjustHeights() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dialog 10 names selectedItemName and the text of the recipientName view, dialog 20 shows
     * messageString, and any other id clears mDialog; both cases cast the dialog to AlertDialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 10:
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.setMessage("Would you like to buy " + selectedItemName + " bling for " + ((TextView) findViewById(R.id.recipientName)).getText() + " ?");
                break;
            case 20:
                AlertDialog dialog2 = (AlertDialog) dialog;
                dialog2.setMessage(messageString);
                break;

            default:
                mDialog = null;
        }
    }

    /**
     * Inside a parent, a back press with the side menu hidden opens it and a press with it shown
     * finishes; on its own the Activity finishes at once.
     */
    @Override
    public void onBackPressed() {
        Log.i("BlogDetailActivity", "BlogDetailActivity onBackPressed");
        if (getParent() != null) {
            if (com.dorvitra.mobile.activities.MainActivity.viewActionsContentView.isActionsShown()) {
                finish();
            } else {
                com.dorvitra.mobile.activities.MainActivity.viewActionsContentView.showActions();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        Log.i("BlogDetailActivity", "BlogDetailActivity onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i("BlogDetailActivity", "BlogDetailActivity onStop");
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Any item brings MainActivity forward with FLAG_ACTIVITY_CLEAR_TOP, which closes the
     * activities above an existing MainActivity in the task, then still lets the superclass handle
     * the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Returning true lets the menu show each time it is opened.
        return true;
    }

    String selectedItemId;
    String selectedItemName;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds it, and field
     * initializers run on the main thread, so populateTabs and showToast touch views there even
     * though messages come from the fetch thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message mesg) {
            String message = (String) mesg.obj;
            if (message.equals(blogPostsFetched)) {
                populateTabs();
            } else {
                // Empty text is ignored; any other text may first switch the like or rate button
                // image and is then shown as a toast.
                if (message.length() > 0) {
                    // indexOf >= 0 also takes a match at position 0, so a message starting with
                    // "liked" switches the button too.
                    if (likeUserBtn != null && message.indexOf("liked") >= 0) {
                        likeUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_liked));
                    }
                    // The rate button turns to its rated image when the text contains "already
                    // done that" anywhere; each button is changed only if it has been assigned.
                    if (rateUserBtn != null && message.indexOf("already done that") >= 0) {
                        rateUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.online_now_btn_rated));
                    }
                    showToast(message, Toast.LENGTH_SHORT);
                }
            }
        }
    };

    public View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
}
