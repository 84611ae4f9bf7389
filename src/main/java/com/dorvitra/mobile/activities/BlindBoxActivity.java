/*
 * Shows one user's blind boxes as a sectioned grid. onCreate reads the user id, name, color and
 * tab from the launching intent, sets the title and menu button, then calls getBlindBoxes. That
 * method shows a progress dialog and runs Server.Requests.getBlindBoxes on a worker thread, which
 * reports back only by posting a string to handler. On the success string, the handler reads
 * Server.getBlindBoxItems() and populateTabs rebuilds the grid; any other non-empty string is
 * shown as a toast. Behaviour differs when the activity is hosted inside a parent (getParent()
 * non-null), where the button and back key drive MainActivity's actions panel instead of closing
 * the screen.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlindBoxItem;
import com.dorvitra.mobile.siteObjects.BlindBoxItems;
import com.dorvitra.mobile.siteObjects.BlingCounts;
import com.dorvitra.mobile.siteObjects.FriendItem;
import com.dorvitra.mobile.siteObjects.MyBlingItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

public class BlindBoxActivity extends Activity {
    private TabHost mTabHost;

    private ProgressDialog progressDialog;

    private String messageString = "";

    private String userId = "";
    private String userName = "";
    private String userColor = "";
    private int selectTab = 0;
    Toast toast;
    private Dialog mDialog;

    final String fetched = "Fetched";
    final String noMore = "No more";
    final String removed = "Removed";
    final String activated = "Activated";
    final String polished = "Polished";
    final String addfavorite = "Add to Favorite";
    final String removefavorite = "Remove from Favorite";
    final String blindBoxUnlocked = "Blind Box Unlocked";
    final String blindBoxesFetched = "Blind Boxes Fetched";
    final String megaPolisher = "Mega Polisher";

    String selectedItemId;
    String selectedItemColor;
    String selectedItemName;
    public MyBlingItem selectedUser;
    public int selectedBling;

    public ListView list;
    public GridView friendsGrid;
    public RecyclerView blindBoxGrid;
    int pgNum = 0;
    boolean isFetching = false;
    String[] tabs = {"Normal", "Limited", "PowerUp", "Favorite", "Blind Box"};
    String[] tabIds = {"normal", "limited", "active", "favorite", "blindbox"};

    private BlindBoxItems[] blindBoxItems;
    private FriendItem[] familyItems;
    private MyBlingItem[] friendItems;
    private BlingCounts blingCounts;

    public MyBlingAdapter friendsAdapter;
    public FriendsAdapter familyAdapter;

    private long mLastClickTime = 0;
    /**
     * Created along with the activity on the main thread, so handleMessage runs there; the worker
     * thread hands results through it instead of touching views. Every message clears isFetching,
     * whether it reports success or an error.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            isFetching = false;
            String str = (String) msg.obj;
            // Only the exact blindBoxesFetched text, which the worker sends after a successful
            // request, makes the handler read the items cached by Server and rebuild the grid.
            if (str.equals(blindBoxesFetched)) {
                blindBoxItems = Server.getBlindBoxItems();
                populateTabs();
            } else if (str.length() > 0) {
                showToast(str);
            }
            return true;
        }
    });

    public View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blindbox);

        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");

        userName = intent.getStringExtra("userName");
        userColor = intent.getStringExtra("userColor");
        selectTab = intent.getIntExtra("tab", 0);

        // A missing or empty color extra falls back to white, so the tag becomes <font
        // color='#FFFFFF'> and the name prefix is styled the same way in both cases.
        String color = userColor;
        if (color == null || color.length() == 0)
            color = "FFFFFF";

        TextView featureTitle = ((TextView) findViewById(R.id.featureTitle));
        featureTitle.setText(Html.fromHtml("<font color='#" + color + "'>" + userName + "'s </font>Blind Boxes"));

        // A missing userId falls back to the signed-in user, hosted inside a parent activity or
        // launched standalone.
        if (userId == null) {
            userId = Server.getUser().id;
            if (getParent() != null) {
                TextView header = ((TextView) findViewById(R.id.featureTitle));
                header.setText("My Blind Boxes");
            }
        }
        // This also covers an explicit userId equal to the signed-in user's id, so viewing your
        // own boxes always reads "My Blind Boxes" whether hosted or standalone.
        if (userId.equals(Server.getUser().id)) {
            TextView header = ((TextView) findViewById(R.id.featureTitle));
            header.setText("My Blind Boxes");
        }

        // The grid stays empty until a successful fetch reaches populateTabs.
        blindBoxGrid = (RecyclerView) findViewById(R.id.blindBoxGrid);

        ImageButton showMenu = ((ImageButton) findViewById(R.id.showMenu));
        // Standalone screens get a back arrow that closes them; hosted screens get the reveal icon
        // that toggles the parent's actions panel.
        if (getParent() == null) {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        } else
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));

        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
        showMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps within 1000 ms of the last accepted tap are ignored: a tap at 5000 ms is
                // accepted, one at 5600 ms is dropped, and one at 6000 ms is accepted because 6000
                // - 5000 is not less than 1000.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // When hosted, the button flips MainActivity.viewActionsContentView between its
                // actions and content panes; when standalone, it closes the activity.
                if (getParent() != null) {
                    if (MainActivity.viewActionsContentView.isActionsShown())
                        MainActivity.viewActionsContentView.showContent();
                    else
                        MainActivity.viewActionsContentView.showActions();
                } else
                    finish();
            }
        });

        // The fetch starts last, after the title, grid and button exist, so the handler can fill
        // the grid when the result arrives.
        getBlindBoxes();
    }

    /**
     * An empty message shows nothing. The OK button only cancels the dialog, and any exception
     * thrown by show() is swallowed, so a dialog that can't be shown is silently dropped.
     */
    public void showDialog(String msg) {
        if (msg.length() == 0)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        try {
            alert.show();
        }
        catch (Exception e){}
    }

    /**
     * Builds a centered, short custom toast from the toast_custom layout. It is kept in the toast
     * field so getBlindBoxes can cancel it before a new fetch. An empty message returns without
     * showing anything.
     */
    public void showToast(String msg) {
        if (msg.length() == 0)
            return;

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.toast_custom));

        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        text.setText(msg);

        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
    private SectionedRecyclerViewAdapter sectionAdapter;

    /**
     * Replaces any earlier adapter with a new one on each call. Each BlindBoxItems entry becomes
     * one section whose header shows the box title with its unlocked_count in green on a second
     * line.
     */
    public void populateTabs() {
        blindBoxGrid.setVisibility(View.VISIBLE);
        sectionAdapter = new SectionedRecyclerViewAdapter();

        for (int i = 0; i < blindBoxItems.length; i++) {
            Spanned title = Html.fromHtml(blindBoxItems[i].title + "<br><font color=green>"+blindBoxItems[i].unlocked_count+"</font>");
            sectionAdapter.addSection(new BlindBoxSection(title, blindBoxItems[i].items, blindBoxItems[i].achievements));
        }

        final DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();

        // Columns are the screen width in dp divided by 75, truncated: 1080 px at density 3.0 is
        // 360 dp, and 360 / 75 = 4.8 gives 4 columns.
        final int columnsCount = (int) (metrics.widthPixels / metrics.density / 75);
        final GridLayoutManager lm = new GridLayoutManager(this, columnsCount);
        // Headers and footers span the whole row, so every section starts on a fresh row and its
        // footer sits below its items. Item cells take one column each.
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (sectionAdapter.getSectionItemViewType(position)) {
                    case SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER:
                    case SectionedRecyclerViewAdapter.VIEW_TYPE_FOOTER:
                        return columnsCount;
                    default:
                        return 1;
                }
            }
        });
        blindBoxGrid.setLayoutManager(lm);
        blindBoxGrid.setAdapter(sectionAdapter);
    }

    /**
     * Cancels any visible toast and shows a cancelable "Fetching..." dialog, unless the activity
     * is finishing. It then runs the request off the main thread. Exactly one message reaches
     * handler per call: the error text on failure, or blindBoxesFetched on success.
     */
    public void getBlindBoxes() {
        if (!isFinishing()) {
            if (toast != null)
                toast.cancel();
            progressDialog = ProgressDialog.show(this,
                    "",
                    "Fetching...");
            progressDialog.setCancelable(true);
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Server.Requests.getBlindBoxes(userId);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    // An IllegalArgumentException from dismiss is ignored, so a dialog whose
                    // window is already detached does not crash the worker thread.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException iae) {
                            // Do nothing.
                        }
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("MembersException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message msg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(msg);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException iae) {
                            // Do nothing.
                        }
                    }
                    return;
                }

                // Success is posted before the dialog is dismissed. The items themselves are not
                // passed in the message; the handler reads them from Server.
                Message msg = handler.obtainMessage(1, blindBoxesFetched);
                handler.sendMessage(msg);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException iae) {
                        // Do nothing.
                    }
                }
            }
        };

        thread.start();
    }


    @Override
    protected void onStart() {
        Log.i("MyBlingActivity", "MyBlingActivity onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i("MyBlingActivity", "MyBlingActivity onStop");

        super.onStop();
    }


    @Override
    protected void onPause() {
        Log.i("FriendsActivity", "FriendsActivity onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i("FriendsActivity", "FriendsActivity onResume");
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onWindowsFocusChanged(boolean hasFocus) {
        Log.i("BlindBoxActivity", "BlindBoxActivity onBackPressed " + hasFocus);
    }

    /**
     * When hosted, the first back press reveals the actions panel, and a back press while that
     * panel is already shown finishes the activity. When standalone, back simply finishes.
     */
    public void onBackPressed() {
        Log.i("BlindBoxActivity", "BlindBoxActivity onBackPressed");

        if (getParent() != null) {
            if (MainActivity.viewActionsContentView.isActionsShown())
                finish();
            else
                MainActivity.viewActionsContentView.showActions();
        } else
            finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item returns to the main screen.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the task,
        // so the user returns to it rather than stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * One section per blind box: a header with the title and unlocked count, one grid cell per
     * item, and a footer with the achievements text. Each part uses its own layout.
     */
    private class BlindBoxSection extends StatelessSection {

        Spanned title;
        BlindBoxItem[] list;
        String achievements;

        DisplayImageOptions options;
        protected ImageLoader imageLoader;

        BlindBoxSection(Spanned title, BlindBoxItem[] list, String achievements) {
            super(new SectionParameters.Builder(R.layout.blindbox_item)
                    .headerResourceId(R.layout.blindbox_header)
                    .footerResourceId(R.layout.blindbox_footer)
                    .build());

            this.title = title;
            this.list = list;
            this.achievements = achievements;
        }

        @Override
        public int getContentItemsTotal() {
            // One cell per item; an empty array leaves a section with just its header and footer.
            return list.length;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            String img = list[position].img;
            // A null image path becomes an empty string before reaching Glide. A path not starting
            // with "http" is appended to Server.getBaseDomain(), and absolute URLs are used
            // unchanged.
            if (img == null) {
                img = "";
            } else if (!img.startsWith("http")) img = Server.getBaseDomain() + img;
            Glide.with(itemHolder.rootView).load(img).into(itemHolder.blingImg);

            // On API 16 and above, each bind first resets the frame to the locked border at 0.2
            // alpha and then applies the unlocked border at full alpha only for unlocked items.
            // The reset matters because holders are recycled. Below API 16, no border or alpha is
            // set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                itemHolder.blingIconFrame.setBackground(getResources().getDrawable(R.drawable.lockedborder));
                itemHolder.blingIconFrame.setAlpha((float) 0.2);
                if (list[position].unlocked) {
                    itemHolder.blingIconFrame.setBackground(getResources().getDrawable(R.drawable.unlockedborder));
                    itemHolder.blingIconFrame.setAlpha((float) 1.0);
                }
            }

        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder getFooterViewHolder(View view) {
            return new FooterViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            // Gravity is set again on every bind, on top of the centering done in the holder's
            // constructor.
            headerHolder.blindBoxTitle.setText(title);
            headerHolder.blindBoxTitle.setGravity(Gravity.CENTER);
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            footerHolder.blindBoxAchievements.setText(achievements);
        }
    }

    /**
     * Caches the footer's achievements TextView so binding avoids a lookup each time.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private final TextView blindBoxAchievements;

        FooterViewHolder(View view) {
            super(view);

            blindBoxAchievements = (TextView) view.findViewById(R.id.blindBoxAchievements);
        }
    }

    /**
     * Caches the header title view and centers it once at creation.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView blindBoxTitle;

        HeaderViewHolder(View view) {
            super(view);
            blindBoxTitle = (TextView) view.findViewById(R.id.blindBoxTitle);
            blindBoxTitle.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Keeps the cell's root view for Glide's lifecycle, plus the image and the frame whose border
     * and alpha mark locked or unlocked.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final ImageView blingImg;
        private final FrameLayout blingIconFrame;

        ItemViewHolder(View view) {
            super(view);

            this.rootView = view;
            this.blingImg = (ImageView) view.findViewById(R.id.blingImg);
            this.blingIconFrame = (FrameLayout) view.findViewById(R.id.blingIconFrame);
        }
    }

}
