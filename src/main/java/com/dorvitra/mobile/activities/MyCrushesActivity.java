/*
 * Shows a grid of member tiles plus a message line, loaded from the server on a background thread
 * when the screen is created. Every network call here (revealCrushes, buyfuMarriage,
 * getfuDivorced) runs on a plain Thread and reports back by posting a String to the shared
 * handler. The handler refreshes the grid on the OwnedFetched or allOwnedRead markers and shows
 * any other non-empty string as a toast. Results are read back through Server's static getters
 * after the request returns, so populateTabs only makes sense once revealCrushes has finished. A
 * credit check leads either to a purchase confirmation or to a credit-shop web page, and divorce
 * has its own confirm-then-request flow.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.AlertFilterItem;
import com.dorvitra.mobile.siteObjects.AlertItem;
import com.dorvitra.mobile.siteObjects.OwnedFeedItem;
import com.dorvitra.mobile.siteObjects.OwnedMembersItem;
import com.dorvitra.mobile.siteObjects.ProposalItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Can run on its own or inside a parent activity. getParent() decides whether the top-left button
 * and the Back key close this screen or toggle the action panel held by MainActivity.
 */
public class MyCrushesActivity extends Activity {
    /**
     * Holds the latest list from Server.getCrushes. Grid click positions index straight into this
     * array, so it has to match what the grid adapter shows; populateTabs updates both from the
     * same array.
     */
    private OwnedMembersItem[] ownedMembersItems;
    private OwnedFeedItem[] ownedFeedItems;
    private AlertFilterItem[] filters;
    private AlertItem[] filteredItems;
    protected ImageLoader imageLoader;
    public MyCrushesAdapter myCrushesAdapter;
    public BlingAdapter blingAdapter;
    public GridView blingGrid;
    public ArrayList<BlingAdapter> blingAdapters;
    public OwnedFeedAdapter ownedFeedAdapter;
    public ArrayList<LazyAdapter> adapters;
    public ListView ownedFeedList;
    public GridView ownedMembersGrid;
    private Dialog mDialog;
    private ProgressDialog progressDialog;
    DisplayImageOptions options;
    private OwnedMembersItem ownerInfo;

    /**
     * Holds the text a worker thread last passed to the handler. It is also the body shown for
     * managed dialog id 20 in onPrepareDialog.
     */
    private String messageString = "";
    /**
     * Only OwnedFetched and allOwnedRead trigger a refresh in handleMessage. Other markers such as
     * fuMarried and fuDivorced fall through to the toast branch and appear as their literal text.
     */
    final String OwnedFetched = "Photo Comments Fetched";
    final String ownedDeleted = "Photo Comments Deleted";
    final String allOwnedRead = "All Photo Comments Read";
    final String ownedRead = "Photo Comments Read";
    final String fuMarriageCancelled = "fuMarriage Cancelled";
    final String fuEngagementCalledOff = "fuEngagement Called Off";
    final String fuMarried = "fuMarried";
    final String fuDivorced = "fuDivorced";
    final String blingSent = "Bling Sent";

    private TabHost mTabHost;
    Toast toast;
    String[] tabs = {"Proposing to me", "I've proposed to"};
    String[] tabIds = {"to", "from"};
    public int selectedTab;
    /**
     * userId and partnerId are both sent to Server.Requests.buyfuMarriage; they start as empty
     * strings.
     */
    public String userId = "";
    private String userName = "";
    private String userColor = "";
    public String partnerId = "";
    private int selectedComment;
    String selectedItemId;
    String selectedItemName;
    /**
     * checkCredits and buyfuMarriageConfirm read its cost field, which is expected to hold a whole
     * number as text.
     */
    public ProposalItem partnerItem;
    /**
     * Holds the SystemClock.elapsedRealtime value of the last accepted menu-button click.
     * elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so the
     * debounce window cannot be skewed by the user changing the clock.
     */
    private long mLastClickTime = 0;

    /**
     * Sets up image loading, the title bar and the grid, then calls getOwned to start the fetch.
     * The grid only gets its adapter when the OwnedFetched marker reaches the handler, so it stays
     * empty until the request succeeds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mycrushes);

        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton; it is initialised with a default configuration
        // built from this activity.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // The emptyimage drawable stands in while an image loads, for an empty URI and on failure.
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory but
        // dropping alpha.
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

        // Set up the title bar.
        TextView text = (TextView) findViewById(R.id.featureTitle);
        text.setText("My Crushes");

        final ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
        // A null parent means the activity was launched by itself, so the button shows a back
        // arrow and finishes. Inside a parent it shows the reveal icon and toggles the side panel
        // instead.
        if (getParent() == null) {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        } else {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }
        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
        showMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Debounce example: if a click at 5000 ms was accepted, a click at 5400 ms is
                // dropped (400 < 1000) and does not move mLastClickTime. A click at 6100 ms is
                // accepted and becomes the new reference point.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                } else {
                    mLastClickTime = SystemClock.elapsedRealtime();
                }
                if (getParent() != null) {
                    // Works through MainActivity's static viewActionsContentView: if the actions
                    // are showing it switches back to content, otherwise it reveals the actions.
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

        ownedMembersGrid = (GridView) findViewById(R.id.crushes);
        // position indexes ownedMembersItems directly, so the adapter must present that array in
        // the same order. The four extras carry id, display name, colour and photo URL to the
        // profile screen.
        ownedMembersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(MyCrushesActivity.this, UserProfileActivity.class);
                intent.putExtra("userId", ownedMembersItems[position].user_id);
                intent.putExtra("userName", ownedMembersItems[position].dname);
                intent.putExtra("userColor", ownedMembersItems[position].lclass_color);
                intent.putExtra("userImageUrl", ownedMembersItems[position].photo_url);
                startActivity(intent);
            }
        });
        getOwned();
    }

    /**
     * Builds a list dialog from the titles in Server.getAlertFilterItems. Picking entry i sets a
     * two-line title with that entry's title in yellow and passes filters[i].type to
     * showFilteredItems. A null or empty filter array shows a single OK dialog instead.
     */
    public void showFilter() {
        filters = Server.getAlertFilterItems();
        if (filters != null && filters.length > 0) {
            // items[i] mirrors filters[i].title, so the click index item addresses both arrays.
            final String[] items = new String[filters.length];
            for (int i = 0; i < filters.length; i++) {
                items[i] = filters[i].title;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.select_dialog_item, items);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Filters");
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    final TextView title = (TextView) findViewById(R.id.featureTitle);

                    // Html.fromHtml turns the br tag into a line break and the font tag into a
                    // yellow colour span for the second line.
                    title.setText(Html.fromHtml("My Alerts<br><font color=yellow>" + items[item] + "</font>"));
                    showFilteredItems(filters[item].type);
                }
            });
            AlertDialog alert = builder.create();
            // show() is wrapped because showing a dialog whose activity window is gone throws; in
            // that case the exception is dropped and no dialog appears.
            try {
                alert.show();
            } catch (Exception ignored) {
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle("");
            builder.setMessage("No filters available.");
            builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.cancel();
                }
            });

            AlertDialog alert = builder.create();
            try {
                alert.show();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Cancels any visible toast, shows a blocking progress dialog, then calls
     * Server.Requests.revealCrushes on a new thread. Each outcome sends exactly one message (what
     * = 1) to the handler and then dismisses the dialog. Success posts OwnedFetched, an
     * ErrorException posts the server's response html, and any other exception is reported to
     * Firebase and posts the generic something_wrong string.
     */
    public void getOwned() {
        if (toast != null) {
            toast.cancel();
        }

        progressDialog = ProgressDialog.show(this, "", "Fetching...");
        Thread thread = new Thread() {

            public void run() {
                try {
                    Server.Requests.revealCrushes();
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    try {
                        // IllegalArgumentException is caught because dismissing a dialog whose
                        // window is no longer attached, for example after the activity was
                        // destroyed, throws it. The message has already been queued, so the
                        // handler still runs.
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException error) {

                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("BlingException", e.toString());

                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException error) {

                    }
                    return;
                }
                // Success is signalled only by this marker; the data itself is read later by
                // populateTabs through Server.getCrushes.
                Message message = handler.obtainMessage(1, OwnedFetched);
                handler.sendMessage(message);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException error) {

                }
            }

        };
        thread.start();
    }

    /**
     * Created on the main thread with the no-argument constructor, so it binds to the main looper
     * and handleMessage runs on the UI thread. This is why workers route every view change through
     * it. msg.what is ignored and only the String in msg.obj decides the action; an empty string
     * does nothing.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            String obj= (String)msg.obj;
            if (obj.equals(OwnedFetched)) {
                populateTabs();
            } else if (obj.equals(allOwnedRead)) {
                populateTabs();
            } else if (obj.length() > 0) {
                showToast(obj);
            }
        }

    };

    public View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * An empty message returns without showing anything. Otherwise it shows an untitled dialog in
     * MyAlertDialogStyle whose OK button cancels it.
     */
    public void showDialog(String message) {
        if (message.length() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
            }
        });

        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Inflates toast_custom and uses it as the view of a new centred toast. Duration example: a
     * 51-character message gets LENGTH_LONG, while one of 50 characters or fewer gets
     * LENGTH_SHORT. An empty message shows nothing.
     */
    public void showToast(String message) {
        if (message.length() == 0) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.toast_custom));

        final TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(message);
        // The toast is kept in a field so the next getOwned, buyfuMarriage or getfuDivorced can
        // cancel it before its progress dialog appears.
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        if (message.length() > 50) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Reads the list left by revealCrushes from Server.getCrushes. On the first call the grid has
     * no adapter and gets a new MyCrushesAdapter; later calls keep that adapter and hand it the
     * new array through refill. It then sets the crushMsg text view from Server.getCrushMsg.
     */
    public void populateTabs() {
        ownedMembersItems = Server.getCrushes();

        if (ownedMembersGrid.getAdapter() == null) {
            myCrushesAdapter = new MyCrushesAdapter(this, ownedMembersItems);
            ownedMembersGrid.setAdapter(myCrushesAdapter);
        } else {
            MyCrushesAdapter adapter = (MyCrushesAdapter) ownedMembersGrid.getAdapter();
            adapter.refill(ownedMembersItems);
        }

        TextView msg = (TextView)findViewById(R.id.crushMsg);
        msg.setText(Server.getCrushMsg());
    }

    public void checkCredits() {
        int credits = 0;
        int cost = 0;
        try {
            // Credits only count once the cost has parsed too; otherwise both stay 0.
            int userCredits = Integer.parseInt(Server.getUser().credits);
            cost = Integer.parseInt(partnerItem.cost);
            credits = userCredits;
        } catch (Exception ignored) {
        }
        // Example: user credits "30" and cost "50" give 30 < 50 and open the get-credits prompt,
        // while "80" and "50" go on to buyfuMarriageConfirm. If either string fails to parse, both
        // stay 0, 0 < 0 is false, and the flow goes on to the purchase confirmation.
        if (credits < cost) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("You don't have enough (" + partnerItem.cost + ") Credits to fuMarry.");
            builder.setMessage("Would you like to get Credits?");

            // Button slots are swapped against their labels: the positive slot says No and only
            // dismisses, and the negative slot says Yes and opens the credit shop. The same
            // pattern is used in every confirm dialog in this class.
            builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored){}
                }
            });
            builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    String buyerId = Server.getUser().id;
                    if (buyerId.equals(Server.getRecipientId()) || buyerId.equals("")) {
                        buyerId = Server.getUser().id;
                    }
                    // WebViewActivity gets no extras here. The page to load is handed over through
                    // Server.setWebFeatureItem, which is set just before the activity starts.
                    WebFeatureItem item1 = new WebFeatureItem();
                    item1.title = "Get Credits";
                    item1.dest = "https://shop.example/mobile/purchase_android.php?recipient=" + buyerId;
                    item1.id = 2000;
                    Server.setWebFeatureItem(item1);
                    Intent intent = new Intent(MyCrushesActivity.this, WebViewActivity.class);
                    startActivity(intent);
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored){}
                }
            });
            AlertDialog alert = builder.create();
            try {
                alert.show();
            } catch (Exception ignored) {
            }
        } else {
            buyfuMarriageConfirm();
        }
    }

    /**
     * Shows partnerItem.cost in the title. Yes calls buyfuMarriage, which sends the userId and
     * partnerId fields rather than anything taken from partnerItem.
     */
    public void buyfuMarriageConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Buy fuMarriage for " + partnerItem.cost + " Credits?");
        builder.setMessage("You and your partner will get a free fuBling, gift & 10% bonus of each others points");

        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        });
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                buyfuMarriage();
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        });
        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a cancelable progress dialog only when the activity is not finishing, but the request
     * runs either way. Results are posted as in getOwned: the server html, the something_wrong
     * string, or the fuMarried marker, which the handler shows as a toast. The grid is not
     * reloaded afterwards.
     */
    public void buyfuMarriage() {
        if (!isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }
            progressDialog = ProgressDialog.show(this, "", "Buying fuMarriage...");
            progressDialog.setCancelable(true);
        }
        Thread thread = new Thread() {

            public void run() {
                try {
                    Server.Requests.buyfuMarriage(userId, partnerId);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    // The null and isShowing checks cover a dialog that was never created because
                    // the activity was finishing, and one the user already cancelled, which
                    // setCancelable(true) allows.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException error) {

                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("MembersException", e.toString());

                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException error) {

                        }
                    }
                    return;
                }
                Message message = handler.obtainMessage(1, fuMarried);
                handler.sendMessage(message);
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException error) {

                    }
                }
            }
        };
        thread.start();
    }

    /**
     * These parameters shadow the userId field; the values passed in, not the fields, are
     * forwarded to getfuDivorced when Yes is pressed.
     */
    public void getfuDivorcedConfirm(final String userId, final String partnerUserId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sure you wanna get fuDivorced?");

        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        });
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                getfuDivorced(userId, partnerUserId);
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        });
        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Same flow as buyfuMarriage, but calls Server.Requests.getfuDivorced with the given ids.
     * Success posts the fuDivorced marker, which appears as a toast; nothing here calls getOwned,
     * so the grid keeps its old contents.
     */
    public void getfuDivorced(final String userId, final String partnerUserId) {
        if (!isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }
            progressDialog = ProgressDialog.show(this, "", "fuDivorcing...");
            progressDialog.setCancelable(true);
        }
        Thread thread = new Thread() {

            public void run() {
                try {
                    Server.Requests.getfuDivorced(userId, partnerUserId);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException error) {

                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("MembersException", e.toString());

                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException error) {

                        }
                    }
                    return;
                }
                Message message = handler.obtainMessage(1, fuDivorced);
                handler.sendMessage(message);
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException error) {

                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Like showDialog, but with a caller-supplied title and no empty-message check. btnText
     * becomes the body text, not the button label, which is always the OK string.
     */
    private void showAlertDialogBox(String titleText, String btnText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(titleText);
        builder.setMessage(btnText);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
            }
        });

        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Inflates tabs_bg with no parent, so the XML root's layout params only take effect once a
     * container attaches the view. setTextSize(16) uses scaled pixels by default.
     */
    private static View createTabTextView(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setTextSize(16);
        tv.setText(text);
        return view;
    }

    /**
     * Reads the current display metrics.
     */
    public void adjustHeights() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Detaching the adapters before super.onDestroy drops the views' references to the adapter
        // data. The null checks cover views that were never assigned, such as ownedFeedList.
        if (ownedMembersGrid != null) {
            ownedMembersGrid.setAdapter(null);
        }
        if (ownedFeedList != null) {
            ownedFeedList.setAdapter(null);
        }
        super.onDestroy();
    }

    /**
     * Called by the framework before each show of a managed dialog created through
     * showDialog(int). Id 10 rewrites the bling purchase prompt from selectedItemName and the
     * recipientName view's text, id 20 shows messageString, and any other id clears mDialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 10:
                ((AlertDialog) dialog).setMessage("Would you like to buy " + selectedItemName + " bling for " + ((TextView) findViewById(R.id.recipientName)).getText() + " ?");
                break;
            case 20:
                ((AlertDialog) dialog).setMessage(messageString);
                break;
            default:
                mDialog = null;
        }
    }

    /*
    * Lifecycle functions
    */
    @Override
    public void onBackPressed() {
        // Inside a parent, Back first reveals the action panel, and a second Back while it is
        // showing finishes the activity. Standalone, Back simply finishes; super.onBackPressed is
        // never called.
        Log.i("MyAlertsActivity", "MyAlertsActivity onBackPressed");
        if (getParent() != null) {
            if (MainActivity.viewActionsContentView.isActionsShown()) {
                finish();
            } else {
                MainActivity.viewActionsContentView.showActions();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        Log.i("MyAlertsActivity", "MyAlertsActivity onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i("MyAlertsActivity", "MyAlertsActivity onStop");
        super.onStop();
    }

    /*
     * On click of option button(menu appears)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /*
     * Any menu item returns to the main screen
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, whatever its id, leads here. FLAG_ACTIVITY_CLEAR_TOP closes the activities
        // above an existing MainActivity in the task rather than stacking another copy on top.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Returning true lets the menu be shown each time without any per-show changes to its
        // items.
        return true;
    }


    private void showFilteredItems(String type) {

    }
}
