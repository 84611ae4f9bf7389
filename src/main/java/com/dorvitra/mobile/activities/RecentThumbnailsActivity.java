/*
 * Shows a paged grid of recently posted photos of the kind returned by Server.getRecentScreen
 * (falling back to "photos"), plus a ViewPager that opens on whichever thumbnail is tapped.
 * getPhotos fetches one page on a worker thread, appends it to photoItems and posts a result
 * string to handler, which runs on the main thread and refills both adapters; reaching the end of
 * the grid or the pager asks for the next page. Photo and album actions (rate, like, delete,
 * report, move, caption, salute, rename, permissions) follow the same pattern: show a progress
 * dialog, call Server.Requests in the background, then post a result key that handler dispatches.
 * A second Handler rotates promotional banners or a discount panel while the activity is in front,
 * and overlay views host a captcha, easter eggs and an invite popup. Fields such as photoItems,
 * pgNum, isFetching, selectedImagePosition and progressDialog are written by worker threads and
 * read on the main thread.
 */
package com.dorvitra.mobile.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dorvitra.mobile.FubarMainActivity;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.captcha.Captcha;
import com.dorvitra.mobile.captcha.TextCaptcha;
import com.dorvitra.mobile.siteObjects.AlbumItem;
import com.dorvitra.mobile.siteObjects.Banner;
import com.dorvitra.mobile.siteObjects.FriendItem;
import com.dorvitra.mobile.siteObjects.InviteFriendsItem;
import com.dorvitra.mobile.siteObjects.RecentPhotoItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.Server;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * As a TabHost.OnTabChangeListener the activity fetches the first page when nothing is loaded yet,
 * or rebinds the already loaded items to both adapters.
 */
public class RecentThumbnailsActivity extends Activity implements TabHost.OnTabChangeListener {
    /**
     * Both ad request codes are matched in onActivityResult: the rewarded-video code returns at
     * once, and the interstitial code stamps Server.mLastAdTime, which showInterstitial compares
     * against the configured ad interval.
     */
    protected static final int REWARDED_VIDEO_REQUEST_CODE = 5678;
    protected static final int INTERSTITIAL_REQUEST_CODE = 9012;
    /**
     * Passed with the share chooser in getNameEmailDetails; onActivityResult matches it and sends
     * an analytics event for the invite.
     */
    private static final int INVITE_FRIENDS = 3;
    /**
     * Request code for the runtime contacts permission; onRequestPermissionsResult only reacts to
     * this value.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    private TabHost mTabHost;
    public GridView thumbnailsGrid;
    /**
     * populateTabs builds both adapters around the same photoItems array and later refills them
     * together, so a grid position and a pager page index always name the same photo.
     */
    public RecentThumbnailsAdapter thumbnailsAdapter;
    public RecentPhotoViewerAdapter photoViewerAdapter;
    public ViewPager photoViewer;
    public Activity thisActivity;

    /**
     * Most recent toast created by any of the toast helpers; every action cancels it first so an
     * old message does not linger over the new progress dialog.
     */
    Toast toast;
    Tracker tracker;

    /**
     * Written by worker threads on failure (server html or a generic string) and posted to handler
     * as the message text.
     */
    private String messageString = "";
    /**
     * Keys the data-cache entries "photos_<userId>_<albumId>" and "albums_<userId>", and is
     * compared with the logged-in user's id to tell own photos from others'.
     */
    private String userId = "";
    String albumId = "";
    /**
     * Filled from Server.getTargetAlbum in onResume; after a successful move, handler clears the
     * cached photo list stored under this album id.
     */
    String targetAlbumId = "";
    String albumName = "";
    String albumPlainName = "";
    /**
     * Photo count as a string; removePhoto decrements it after a removal and skips the title and
     * album-cache updates while it is empty.
     */
    String albumCount = "";
    String albumPermissionName = "";
    boolean isAdult = false;
    /**
     * Inserted after "#" into a font color tag when removePhoto rewrites the title.
     */
    int albumColor = 0;
    public TextView albumPermission;

    /**
     * Cached album list read from Server's data cache; albumPosition is this album's index in it,
     * used when renaming, changing permissions, removing photos or deleting the album.
     */
    private AlbumItem[] albumItems;
    int albumPosition = 0;
    private FriendItem selectedUser;
    String[] tabs;

    // code block for rating
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Full-size URLs derived from every loaded item; both are rebuilt from the whole photoItems
     * array after each page, not just the new page.
     */
    String[] imageUrls;
    List<String> photosUrlList;
    /**
     * Set by worker threads just before they post a success message, so handler can find the
     * photo, the rating and the button the result belongs to.
     */
    int selectedImagePosition;
    int photoRating;
    ImageButton likePhotoBtn, ratePhotoBtn;
    TextView likesCountFinal, ratingsAndVotesFinal, photoCaptionTxtView;
    String selectedItemId;
    String selectedItemName;
    String selectedItemColor;
    /**
     * Index that removePhoto takes out of photoItems; set after a successful delete, report or
     * move.
     */
    int deletedImagePosition;

    private Dialog mDialog;
    /**
     * Result keys sent as Message.obj; handler tells them apart with equals, so each key must stay
     * distinct from every other and from server text it might receive.
     */
    final String fetched = "Fetched";
    final String noMore = "No more";
    final String photoRated = "Photo Rated";
    final String photoLiked = "Photo Liked";
    final String photoDeleted = "Photo Deleted";
    final String photoMoved = "Photo Moved";
    final String photoReported = "Photo Reported";
    final String photoSalute = "Photo Salute";
    final String primaryPhoto = "Primary Photo";
    final String albumDeleted = "Album Deleted";
    final String albumNameChanged = "Album Name Changed";
    final String albumPermissionChanged = "Album Permission Changed";
    final String photoCaptionSet = "Photo Caption Set";
    final String albumsBombed = "Albums Bombed";
    final String albumsReked = "Albums Reked";
    final String captchaValidated = "Captcha Validated";

    ImageButton[] cherryButtonArr;
    String newAlbumPermission;
    String newAlbumPermissionCode;
    String updatedAlbumName;
    private ProgressDialog progressDialog;
    private RecentPhotoItem[] photoItems;
    String type = "photos"; // default as photos
    /**
     * Zero-based index of the next page to request; incremented only after a non-empty page, so a
     * failed request is retried with the same index.
     */
    int pgNum = 0;
    /**
     * Guards against overlapping page fetches; set in getPhotos and cleared only when handler
     * receives a message with what == 2.
     */
    boolean isFetching = false;
    /**
     * Becomes true when a page comes back empty and stops further fetches until onResume resets
     * it.
     */
    boolean isEnd = false;
    public boolean shouldShowTopAndBottom = true;
    /**
     * Keys posted by rewardUser after a successful reward call; handler shows the server message
     * in a long toast and tracks it.
     */
    final String rewarded = "Rewarded";
    final String rewardedinterstitial = "RewardedInterstitial";
    public String TAG = "RecentThumbnailsActivity";
    /**
     * Parallel to albumPermissionCode: showAlbumPermissions uses the tapped index in both, so
     * "Friends Only" at index 1 sends code "20"; the two arrays must keep the same length and
     * order.
     */
    String[] albumPermissions = { "Everyone", "Friends Only", "Family Only", "Myself Only" };
    String[] albumPermissionCode = { "1", "20", "30", "100" };

    String photoCaption = "";
    /**
     * Shared by every guarded control, so a tap on any of them within 1000 ms of a tap on another
     * is ignored too.
     */
    private long mLastClickTime = 0;
    boolean isFromAppLink = false;

    public Intent interstitialIntent;
    public Intent rewardedVideoIntent;

    // code block for banners
    private int bannerInterval = 15000;
    /**
     * Created in onCreate on the main thread; posts callBanner, and onPause removes it.
     */
    private Handler bannerAlternate;
    public Banner[] banners;
    /**
     * True between onResume and onPause; banner and discount impressions are logged only while it
     * is true.
     */
    public boolean isInFront = true;
    /**
     * Name or discount title of the last logged impression, so showing the same banner again logs
     * nothing new.
     */
    public String lastBannerName = "";
    public Banner tappedBanner;
    /**
     * Banner currently on screen; the banner touch listeners pass it to tapBanner.
     */
    public Banner displayedBanner;

    /**
     * Wires every listener, configures the grid and pager, starts the first page fetch and shows a
     * first banner; thisActivity and banners are assigned near the end, which works because the
     * banner listeners read them only when touched later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_thumbnails);

        thumbnailsGrid = (GridView) findViewById(R.id.thumbnailsGrid);
        albumPermission = (TextView) findViewById(R.id.albumPermission);

        // A null or empty screen type falls back to "photos", which also feeds the title, e.g.
        // "Recent Photos".
        type = Server.getRecentScreen();

        if (type == null || (type != null && type.length() == 0)) {
            type = "photos"; // default as photos
        }

        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The emptyimage drawable stands in while loading, for empty URIs and on failure; images
        // are cached in memory and on disc and decoded as RGB_565, two bytes per pixel instead of
        // four. The same options object is reused for banner, discount and captcha images.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading().showStubImage(R.drawable.emptyimage).showImageForEmptyUri(R.drawable.emptyimage).showImageOnFail(R.drawable.emptyimage).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

        // May be null; onActivityResult checks it before sending the invite event.
        tracker = FubarMainActivity.getGaTracker();

        // thumbnail column width: larger on large screens
        int screenWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ? 140.0f : 100.0f, getResources().getDisplayMetrics());

        // Column width is 140 dp on large screens and 100 dp elsewhere, converted to pixels, e.g.
        // at density 2.0 it is 280 or 200 px.
        thumbnailsGrid.setColumnWidth(screenWidth);
        // Because both adapters share photoItems, the tapped grid position can be used directly as
        // the pager index.
        thumbnailsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                startImagePagerActivity(position);
            }
        });

        // onScroll only records the latest counts; the decision to load more is made when the
        // scroll state changes, so a fling triggers at most one check when it comes to rest.
        thumbnailsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            int currentFirstVisibleItem;
            int currentVisibleItemCount;
            int totalItemsCount;
            int currentScrollState;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                this.totalItemsCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            // Worked case: first visible 12 plus 9 visible equals a total of 21, so the last item
            // is on screen and the next page is requested; getPhotos repeats the isFetching check
            // and also respects isEnd.
            private void isScrollCompleted() {
                // fetch the next page once scrolling stops at the bottom of the grid
                if (currentScrollState == SCROLL_STATE_IDLE && (currentFirstVisibleItem + currentVisibleItemCount) == totalItemsCount) {
                    if (isFetching == true) {
                        return;
                    }
                    getPhotos();
                }
            }
        });

        photoViewer = (ViewPager) findViewById(R.id.photoViewer);
        // Once a swipe settles, this listener counts the page as viewed, loads more at the end of
        // the list and may raise the daily invite popup.
        photoViewer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            int mCurrentFragmentPosition;
            int currentPage;
            boolean nextPhoto = false;

            @Override
            public void onPageSelected(int position) {
                this.mCurrentFragmentPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a swipe this holds the leftmost page being drawn; when the state reaches
                // idle it equals the page the user stopped on.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is the idle state, so this block runs once per completed swipe, adding
                // the photo's checksum to Server's viewed set.
                if (state == 0) {
                    Server.addToPhotosViewed(photoItems[currentPage].checksum);
                    Log.i(TAG, "photoViewed " + Server.getPhotosViewedCount());

                    // One-time flag: the first completed swipe writes photoSwiped=1 to the
                    // settings and later swipes skip the write.
                    if (Server.getSettings().getInt("photoSwiped", 0) == 0) {
                        SharedPreferences.Editor editor = Server.getSettings().edit();
                        editor.putInt("photoSwiped", 1);
                        editor.commit();
                    }

                    // Reaching the last loaded page asks for the next one unless a fetch is
                    // already running.
                    if (currentPage == photoItems.length - 1 && !isFetching) { // Last item in adapter
                        getPhotos();
                    }

                    try {
                        // The day key is the zero-based month followed by the day with no
                        // separator, e.g. March 5 gives "25"; it only needs to differ from the
                        // stored value to allow one popup per day.
                        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                        String invitePopupDate = Server.getSettings().getString("photosInvitePopup", "");
                        String todayDate = "" + calendar.get(Calendar.MONTH) + calendar.get(Calendar.DAY_OF_MONTH);

                        // The popup appears only when the viewed count exactly equals the user's
                        // invite_popup number and today's key is not stored; a non-numeric
                        // invite_popup makes parseInt throw and the empty catch skips the popup.
                        if ((Server.getPhotosViewedCount() == Integer.parseInt(Server.getUser().invite_popup)) && !todayDate.equals(invitePopupDate)) {
                            SharedPreferences.Editor editor = Server.getSettings().edit();
                            editor.putString("photosInvitePopup", todayDate);
                            editor.commit();
                            showSendDrinkPopup();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

        // Without a parent activity the button shows a back arrow and finishes; inside a parent it
        // shows the reveal icon and toggles the parent's side panel.
        ImageButton showMenu = (ImageButton) findViewById(R.id.showMenu);
        if (getParent() == null) {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        } else {
            showMenu.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }
        showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
        showMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Inside a parent, a tap flips the panel: if the actions are shown the content is
                // brought back, otherwise the actions are shown.
                if (getParent() != null) {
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

        ((TextView) findViewById(R.id.featureTitle)).setText("Recent " + StringUtils.capitalize(type));
        // The permission label starts hidden; only updateAlbumPermission makes it visible.
        albumPermission.setVisibility(View.GONE);

        ImageButton showAlbumOptions = (ImageButton) findViewById(R.id.showAlbumOptions);
        showAlbumOptions.setOnTouchListener(new ButtonOnTouchHighlighter(showAlbumOptions));
        showAlbumOptions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                showAlbumOptions();
            }
        });

        ImageButton addPhoto = (ImageButton) findViewById(R.id.addPhoto);
        addPhoto.setOnTouchListener(new ButtonOnTouchHighlighter(addPhoto));
        // Server's pending photo state is cleared before the picker opens, so onResume's
        // Server.getUserPhoto() != null check reflects only a photo picked in this round.
        addPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                // Pick Photo
                Server.setUserPhoto(null);
                Server.setUserPhotos(null);
                Server.isNSFWPhoto = false;
                Server.isPrimaryPhoto = false;

                Intent intent = new Intent(RecentThumbnailsActivity.this, PhotoPickerActivity.class);
                intent.putExtra("showCamera", false);
                intent.putExtra("albumId", albumId);
                startActivity(intent);
            }
        });

        // Runs on its own thread so the tracking request does not block the UI; any failure is
        // dropped.
        if (Server.getPhotosViewedCount() == 0) {
            new Thread() {
                public void run() {
                    try {
                        Server.Requests.track("Photos Viewed Reset" + " - " + Server.getPhotosViewedCount());
                    } catch (Exception e) {
                    }
                }
            }.start();
        }


        ImageButton share = (ImageButton) findViewById(R.id.shareBtn);
        share.setOnTouchListener(new ButtonOnTouchHighlighter(share));
        // This button leaves the pager and brings the thumbnail grid back, keeping the permission
        // label hidden.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                thumbnailsGrid.setVisibility(View.VISIBLE);
                albumPermission.setVisibility(View.GONE);
                photoViewer.setVisibility(View.GONE);
            }
        });

        ImageButton likeasaurus = (ImageButton) findViewById(R.id.likeasaurus);
        likeasaurus.setOnTouchListener(new ButtonOnTouchHighlighter(likeasaurus));
        likeasaurus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                // The album is only acted on when the feature flag is on; otherwise the tap is
                // swallowed after the click guard.
                if (Server.isLikeasaurusEnabled) {
                    likeasaurusAlbum(albumId);
                }
            }
        });

        // Hides the shared overlay used by easter eggs and the captcha.
        Button closeGame = (Button) findViewById(R.id.closeGame);
        closeGame.setOnTouchListener(new ButtonOnTouch(closeGame));
        closeGame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();
                ((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
            }
        });

        ImageButton cherry_bomb = (ImageButton) findViewById(R.id.cherry_bomb);
        cherry_bomb.setOnTouchListener(new ButtonOnTouchHighlighter(cherry_bomb));
        cherry_bomb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                if (Server.isCherryBombingEnabled) {
                    cherryBombAlbum(albumId);
                }
            }
        });

        // Shows the right-hand frame and hides both album action buttons; if any of these views is
        // missing, the cast call throws and the add and options buttons are hidden instead.
        try {
            ((FrameLayout) findViewById(R.id.rightButton)).setVisibility(View.VISIBLE);
            ((ImageButton) findViewById(R.id.cherry_bomb)).setVisibility(View.GONE);
            ((ImageButton) findViewById(R.id.likeasaurus)).setVisibility(View.GONE);
        } catch (Exception e) {
            addPhoto.setVisibility(View.GONE);
            showAlbumOptions.setVisibility(View.GONE);
        }

        // First page request; its progress dialog appears over the freshly built layout.
        getPhotos();

        if (isAdult) {
            playRewardVideo();
        }

        // The check button and the keyboard's Done action both go through validateCaptcha(), which
        // reads the text field itself.
        Button captchaCheck = (Button) findViewById(R.id.captchaCheck);
        captchaCheck.setOnTouchListener(new ButtonOnTouch(captchaCheck));
        captchaCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();
                validateCaptcha();
            }
        });

        ((EditText) findViewById(R.id.captchaTxt)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes Done so the keyboard action goes no further; other
                // actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateCaptcha();
                    return true;
                }
                return false;
            }
        });

        Button sendDrinkBtn = (Button) findViewById(R.id.sendDrinkBtn);
        sendDrinkBtn.setOnTouchListener(new ButtonOnTouch(sendDrinkBtn));
        // Accepting the invite tracks the tap, opens the contacts flow (which may first ask for
        // permission) and closes the popup whether or not that flow succeeds.
        sendDrinkBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();
                new Thread() {
                    public void run() {
                        try {
                            Server.Requests.track("Photos - Invite Tapped");
                        } catch (Exception e) {
                        }
                    }
                }.start();

                try {
                    showContacts();
                } catch (Exception e) {

                }

                closeSendDrinkPopup();
                return;
            }
        });

        // Declining only tracks the close and hides the popup.
        Button sendDrinkClose = (Button) findViewById(R.id.sendDrinkClose);
        sendDrinkClose.setOnTouchListener(new ButtonOnTouch(sendDrinkClose));
        sendDrinkClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();
                new Thread() {
                    public void run() {
                        try {
                            Server.Requests.track("Photos - Invite Closed");
                        } catch (Exception e) {
                        }
                    }
                }.start();

                closeSendDrinkPopup();
                return;
            }
        });

        // code block for banners
        ImageButton closeBanner = (ImageButton) findViewById(R.id.closeBanner);
        closeBanner.setOnTouchListener(new ButtonOnTouchHighlighter(closeBanner));
        // Setting Server.hideBanner makes showBanner and updateBanners keep the frame hidden on
        // every later rotation.
        closeBanner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Server.hideBanner = true;
                ((FrameLayout) findViewById(R.id.powerHourFrameLayout)).setVisibility(View.GONE);
                return;
            }
        });

        ((LinearLayout) findViewById(R.id.powerHourLL)).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View button, MotionEvent theMotion) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return false;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                if (Server.getUser().discounts.dest.equals("webview")) {
                    BannerActivity.getInstance().tapBanner(thisActivity, "Photos Screen", displayedBanner, "webview");
                } else {
                    BannerActivity.getInstance().tapBanner(thisActivity, "Photos Screen", displayedBanner, "sale");
                }

                return false;
            }
        });

        ((LinearLayout) findViewById(R.id.bannerLayout)).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View button, MotionEvent theMotion) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return false;
                }

                mLastClickTime = SystemClock.elapsedRealtime();
                BannerActivity.getInstance().tapBanner(thisActivity, "Photos Screen", displayedBanner, "");
                return false;
            }
        });

        ((LinearLayout) findViewById(R.id.bannerInfo)).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View button, MotionEvent theMotion) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return false;
                }

                mLastClickTime = SystemClock.elapsedRealtime();
                BannerActivity.getInstance().tapBanner(thisActivity, "Photos Screen", displayedBanner, "");
                return false;
            }
        });

        ((LinearLayout) findViewById(R.id.simpleBannerInfo)).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View button, MotionEvent theMotion) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return false;
                }

                mLastClickTime = SystemClock.elapsedRealtime();
                BannerActivity.getInstance().tapBanner(thisActivity, "Photos Screen", displayedBanner, "");
                return false;
            }
        });

        // Read by the banner touch listeners as the context for tapBanner.
        thisActivity = this;
        banners = Server.getBanners();

        try {
            // banner_refresh is in seconds; if it is missing or not a number the 15000 ms default
            // stays.
            bannerInterval = Integer.parseInt(Server.getUser().banner_refresh) * 1000;
        } catch (Exception e) {

        }

        // The Handler must exist before onResume calls startBannerRepeating; onCreate always runs
        // first, so it does.
        bannerAlternate = new Handler();
        showBanner();
    }

    /**
     * Requests page pgNum of the current type on a worker thread; success appends the items and
     * posts "Fetched", an empty page sets isEnd and posts "No more", and failures post the error
     * text. Every outcome uses what == 2 so handler clears isFetching.
     */
    public void getPhotos() {
        if (isFetching == true) {
            return;
        }

        // Once an empty page has been seen, only the toast appears and no request is made.
        if (isEnd == true) {
            showToast("No more photos");
            return;
        }

        if (null != toast) {
            toast.cancel();
        }

        isFetching = true;
        // The dialog can be cancelled with back, but isFetching stays true until the worker's
        // message reaches handler.
        progressDialog = ProgressDialog.show(RecentThumbnailsActivity.this, "", "Fetching...");
        progressDialog.setCancelable(true);

        new Thread() {
            public void run() {
                try {
                    // The page is read back through Server.getRecentPhotoItems below, so this call
                    // and that read rely on Server holding the latest page.
                    Server.Requests.getRecentPhotos(pgNum, type);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message mesg = handler.obtainMessage(2, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {}
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("RecentThumbnailsExcepti", e.toString());
                    messageString = e.toString();
                    // The generic string replaces the exception text, so the user never sees the
                    // raw exception.
                    messageString = getString(R.string.something_wrong);
                    Message mesg = handler.obtainMessage(2, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }

                Message message;
                // An empty page marks the end of the list; the already loaded items are kept.
                if (Server.getRecentPhotoItems().length == 0) {
                    isEnd = true;
                    message = handler.obtainMessage(2, noMore);
                } else {
                    if (photoItems == null) {
                        photoItems = Server.getRecentPhotoItems();
                    } else {
                        // ArrayUtils.addAll returns a new array holding the old items followed by
                        // the new ones, e.g. 30 plus 30 gives 60, so the adapters receive a fresh
                        // array on refill.
                        photoItems = (RecentPhotoItem[]) ArrayUtils.addAll(photoItems, Server.getRecentPhotoItems());
                    }
                    pgNum += 1;

                    int length = photoItems.length;
                    photosUrlList = new ArrayList<String>();

                    for (int i = 0; i < length; i++) {
                        RecentPhotoItem photoItem = photoItems[i];
                        // Every "tn_" in the URL is removed to reach the full-size image, e.g. a
                        // path ending ".../tn_abc.jpg" becomes ".../abc.jpg"; the pattern holds no
                        // regex metacharacters, so it matches literally.
                        photosUrlList.add(photoItem.url.replaceAll("tn_", ""));
                    }

                    imageUrls = photosUrlList.toArray(new String[photosUrlList.size()]);
                    message = handler.obtainMessage(2, fetched);
                }
                handler.sendMessage(message);

                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    /**
     * Built during activity construction on the main thread, so this Handler is bound to the main
     * looper and handleMessage may touch views. Every sender puts a String in obj.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            // Only getPhotos' results (what 2) end a page fetch; action results leave it running.
            if (message.what == 2) {
                isFetching = false;
            }

            // Dismissed here as well as on the worker; a null or already dismissed dialog throws
            // and the catch drops it.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            String rewardedMsg = (String) message.obj;

            // A fetched page is pushed into the adapters; nothing else in this chain touches the
            // views.
            if (rewardedMsg.equals(fetched)) {
                populateTabs();
            } else if (rewardedMsg.equals(noMore)) {
                if (photoItems == null || photoItems.length == 0) {
                    showToast("No photos to display");
                } else {
                    showToast("No more photos");
                }
            } else if (rewardedMsg.equals(photoRated)) {
                // The server may ask for a captcha after a rating; then the overlay appears and
                // the photo is not marked as rated.
                if (Server.showCaptcha()) {
                    showAppCaptcha();
                } else {
                    showToast("You earned " + Server.getPhotoRatingPoints() + " points!");
                    // The rating value is stored as text, e.g. "11" for a user who has elevens.
                    photoItems[selectedImagePosition].israted = "" + photoRating;
                    // The drawable is looked up by name at run time, so renaming the resource
                    // breaks only this lookup.
                    int mainImage = getResources().getIdentifier("online_now_btn_rated", "drawable", getPackageName());
                    ratePhotoBtn.setImageDrawable(getResources().getDrawable(mainImage));
                    if (Server.getEasterEgg() != null) {
                        showEasterEgg();
                    }
                }
            } else if (rewardedMsg.equals(photoLiked)) {
                if (Server.showCaptcha()) {
                    showAppCaptcha();
                } else {
                    // When liking earns zero points, no toast appears and the button and item stay
                    // unchanged; an easter egg can still show.
                    if (Integer.parseInt(Server.getPhotoLikingPoints()) > 0) {
                        showToast("You earned " + Server.getPhotoLikingPoints() + " points!");
                        photoItems[selectedImagePosition].isliked = "1";
                        int mainImage = getResources().getIdentifier("online_now_btn_liked", "drawable", getPackageName());
                        likePhotoBtn.setImageDrawable(getResources().getDrawable(mainImage));
                    }
                    if (Server.getEasterEgg() != null) {
                        showEasterEgg();
                    }
                }
            } else if (rewardedMsg.equals(albumsBombed) || rewardedMsg.equals(albumsReked)) {
                showToast(Server.getMessage().message_text); // Toast.LENGTH_SHORT

            } else if (rewardedMsg.equals(photoDeleted)) {
                // Only the literal string "true" removes the photo locally; any other answer shows
                // the server message.
                if (Server.getPhotoDeleted() != null && Server.getPhotoDeleted().equals("true")) {
                    removePhoto();
                } else {
                    showToast(Server.getMessage().message_text);
                }
            } else if (rewardedMsg.equals(photoReported)) {
                showToast(Server.getMessage().message_text); // Toast.LENGTH_SHORT
            } else if (rewardedMsg.equals(photoMoved)) {
                // A successful move removes the photo here and clears the cached photo list of the
                // target album.
                if (Server.isPhotoMoved()) {
                    removePhoto();
                    Server.setDataCache("photos_" + userId + "_" + targetAlbumId, null);
                    showToast(Server.getMessage().message_text); // Toast.LENGTH_SHORT
                } else {
                    showToast(Server.getMessage().message_text); // Toast.LENGTH_SHORT
                }
            } else if (rewardedMsg.equals(photoSalute)) {
                showToast(Server.getMessage().message_text); // Toast.LENGTH_SHORT
            } else if (rewardedMsg.equals(primaryPhoto)) {
                showToast(Server.getMessage().message_text); // Toast.LENGTH_SHORT
            } else if (rewardedMsg.equals(albumDeleted)) {
                if (Server.isAlbumDeleted()) {
                    // Clearing this album's cache precedes showToast, which sees
                    // Server.isAlbumDeleted, drops the album from the cached list and finishes the
                    // activity.
                    Server.setDataCache("photos_" + userId + "_" + albumId, null);
                    showToast(Server.getMessage().message_text); // Toast.LENGTH_SHORT
                } else {
                    showToast(Server.getMessage().message_text); // Toast.LENGTH_SHORT
                }
            } else if (rewardedMsg.equals(albumNameChanged)) {
                if (Server.isAlbumNameChanged()) {
                    updateAlbumName();
                    showToast(Server.getMessage().message_text); // Toast.LENGTH_SHORT
                } else {
                    showToast(Server.getMessage().message_text); // Toast.LENGTH_SHORT
                }
            } else if (rewardedMsg.equals(albumPermissionChanged)) {
                if (Server.isAlbumPermissionSet()) {
                    updateAlbumPermission();
                    showToast(Server.getMessage().message_text); // Toast.LENGTH_SHORT
                } else {
                    showToast(Server.getMessage().message_text); // Toast.LENGTH_SHORT
                }
            } else if (rewardedMsg.equals(photoCaptionSet)) {
                if (Server.isPhotoCaptionSet()) {
                    updatePhotoCaption();
                    showToast(Server.getMessage().message_text); // Toast.LENGTH_SHORT
                } else {
                    showToast(Server.getMessage().message_text); // Toast.LENGTH_SHORT
                }
            } else if (rewardedMsg.equals(rewarded) || rewardedMsg.equals(rewardedinterstitial)) {
                // Reward results use a long toast; the tracking thread labels the event by which
                // reward key arrived.
                showToast(Server.getMessage().message_text, Toast.LENGTH_LONG);

                new Thread() {
                    public void run() {
                        try {
                            if (rewardedMsg.equals(rewardedinterstitial)) {
                                Server.Requests.track("Reward Interstitial" + " - " + Server.getMessage().message_text);
                            } else {
                                Server.Requests.track("Reward Video" + " - " + Server.getMessage().message_text);
                            }
                        } catch (Exception e) {
                        }
                    }
                }.start();
            } else if (rewardedMsg.equals("Captcha Validated")) {
                // Validation can lead straight to another captcha; otherwise the input is swapped
                // for the result texts and the overlay hides after 1500 ms.
                if (Server.showCaptcha()) {
                    showAppCaptcha();
                } else {
                    ((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.captchaResult)).setVisibility(View.VISIBLE);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            ((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
                        }
                    }, 1500);
                }
            } else if (rewardedMsg.length() > 0) {
                // Any other non-empty text, such as server error html or the generic failure
                // string, is shown as a plain toast.
                showToast(rewardedMsg);
            }
        }
    };

    /**
     * Empty text shows nothing. If Server reports the album as deleted, the OK button clears that
     * flag, removes this album from the cached list and finishes.
     */
    public void showDialog(String dialogText) {
        if (dialogText.length() == 0) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage(dialogText);
        alertDialogBuilder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (Server.isAlbumDeleted()) {
                    Server.setAlbumDeleted(false);
                    albumItems = (AlbumItem[]) Server.getDataCache().get("albums_" + userId);
                    albumItems = ArrayUtils.remove(albumItems, albumPosition);
                    Server.setDataCache("albums_" + userId, albumItems);
                    finish();
                }
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Before any toast, a pending album-deleted flag is consumed: the album at albumPosition is
     * removed from the cache and the activity finishes, though the toast is still shown.
     */
    public void showToast(String toastText) {
        if (toastText.length() == 0) {
            return;
        }

        if (Server.isAlbumDeleted()) {
            Server.setAlbumDeleted(false);
            albumItems = (AlbumItem[]) Server.getDataCache().get("albums_" + userId);
            albumItems = ArrayUtils.remove(albumItems, albumPosition);
            Server.setDataCache("albums_" + userId, albumItems);
            finish();
        }

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        // set a message
        text.setText(toastText);

        // Toast...
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        // Short duration; showToast(String, int) takes the duration as a parameter instead.
        toast.setDuration(Toast.LENGTH_SHORT); // 0
        toast.show();
    }

    /**
     * Fills the shared overlay from Server.getEasterEgg: all optional parts are hidden first, then
     * the small image is preferred over the large one, a background is added when present, and the
     * overlay hides itself after display_time seconds.
     */
    public void showEasterEgg() {
        ((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.gameTitle)).setText(Server.getEasterEgg().title);
        ((TextView) findViewById(R.id.gameText)).setText(Server.getEasterEgg().desc);
        ((ImageView) findViewById(R.id.gameImg)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.lgGameImg)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.gameTitle)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.gameText)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.captchaBg)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.captchaResult)).setVisibility(View.GONE);

        String imgValue = Server.getEasterEgg().img;
        String largeImgValue = Server.getEasterEgg().lg_img;

        String bgImgValue = Server.getEasterEgg().bg_img;
        String timeValue = Server.getEasterEgg().display_time;
        // Fallback of 3000 ms when display_time does not parse; "5" gives 5000.
        int time = 3000;

        try {
            time = Integer.parseInt(timeValue) * 1000;
        } catch (Exception e) {

        }

        // Relative image paths get the site host prefixed; absolute http or https values are used
        // as given.
        if (imgValue.length() > 0) {
            if (!imgValue.startsWith("http")) {
                imgValue = "https://social.example" + imgValue;
            }
            ((ImageView) findViewById(R.id.gameImg)).setVisibility(View.VISIBLE);

            // Glide failures are dropped, leaving the image view visible but blank.
            try {
                Glide.with(this).load(imgValue).into((ImageView) findViewById(R.id.gameImg));
            } catch (Exception e) {

            }
        } else if (largeImgValue.length() > 0) {
            if (!largeImgValue.startsWith("http")) {
                largeImgValue = "https://social.example" + largeImgValue;
            }
            ((ImageView) findViewById(R.id.lgGameImg)).setVisibility(View.VISIBLE);

            try {
                Glide.with(this).load(largeImgValue).into((ImageView) findViewById(R.id.lgGameImg));
            } catch (Exception e) {

            }
        }

        if (bgImgValue.length() > 0) {
            if (!bgImgValue.startsWith("http")) {
                bgImgValue = "https://social.example" + bgImgValue;
            }
            ((ImageView) findViewById(R.id.captchaBg)).setVisibility(View.VISIBLE);

            try {
                Glide.with(this).load(bgImgValue).into((ImageView) findViewById(R.id.captchaBg));
            } catch (Exception e) {

            }
        }

        // Posted to the main thread's looper, so the delayed hide runs on the UI thread.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                ((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.GONE);
            }
        }, time);
    }

    /**
     * Title shows the unescaped name with the count, e.g. "Trip &amp; Fun" displays as "Trip & Fun
     * (12)"; the cache and albumPlainName keep the name exactly as it was entered.
     */
    public void updateAlbumName() {
        String nameString = "";

        try {
            nameString = StringEscapeUtils.unescapeHtml4(updatedAlbumName);
        } catch (Exception e) {
            Log.e("utf8", "conversion", e);
            nameString = updatedAlbumName;
        }

        ((TextView) findViewById(R.id.featureTitle)).setText(nameString + " (" + albumCount + ")");
        // Assumes the albums cache entry exists; the array is updated in place and then stored
        // back.
        albumItems = (AlbumItem[]) Server.getDataCache().get("albums_" + userId);
        albumItems[albumPosition].name = updatedAlbumName;
        albumPlainName = updatedAlbumName;
        Server.setDataCache("albums_" + userId, albumItems);
    }

    /**
     * The label is shown in white and yellow only for a non-empty permission name; the new code is
     * written into the cached album entry.
     */
    public void updateAlbumPermission() {
        albumPermissionName = newAlbumPermission;

        if (albumPermissionName.length() > 0) {
            albumPermission.setVisibility(View.VISIBLE);
            albumPermission.setText(Html.fromHtml("<font color='" + "#FFFFFF" + "'>" + "Album viewable by: " + "</font>" + "<font color='" + "#FFFF00" + "'>" + "<b>" + albumPermissionName + "</b>" + "</font>"));
        } else {
            albumPermission.setVisibility(View.GONE);
        }

        albumItems = (AlbumItem[]) Server.getDataCache().get("albums_" + userId);
        albumItems[albumPosition].acl_type = newAlbumPermissionCode;
        Server.setDataCache("albums_" + userId, albumItems);
    }

    public void updatePhotoCaption() {
    }

    /**
     * The first call creates both adapters around photoItems; later calls refill them with the
     * same array.
     */
    public void populateTabs() {
        if (thumbnailsGrid.getAdapter() == null) {
            thumbnailsAdapter = new RecentThumbnailsAdapter(RecentThumbnailsActivity.this, photoItems);
            thumbnailsGrid.setAdapter(thumbnailsAdapter);
            photoViewerAdapter = new RecentPhotoViewerAdapter(this, photoItems, userId);
            photoViewer.setAdapter(photoViewerAdapter);
        } else {
            Log.i("deletePhoto", "refill deletePhoto - " + photoItems.length);
            ((RecentThumbnailsAdapter) thumbnailsGrid.getAdapter()).refill(photoItems);
            ((RecentPhotoViewerAdapter) photoViewer.getAdapter()).refill(photoItems);
        }

        try {
            // After the first page (pgNum is then 1), the first photo of another user's list
            // counts as viewed, since no swipe has happened yet to count it.
            if (pgNum <= 1 && !userId.equals(Server.getUser().id)) {
                Server.addToPhotosViewed(photoItems[0].checksum);
            }
        } catch (Exception e) {

        }

        // Resets the right-hand frame to visible and both album action buttons to hidden; any
        // missing view or user lookup failure is swallowed.
        try {
            ((FrameLayout) findViewById(R.id.rightButton)).setVisibility(View.VISIBLE);
            ((ImageButton) findViewById(R.id.cherry_bomb)).setVisibility(View.GONE);
            ((ImageButton) findViewById(R.id.likeasaurus)).setVisibility(View.GONE);

            if (Server.isCherryBombingEnabled && !userId.equals(Server.getUser().id)) {
                ((ImageButton) findViewById(R.id.cherry_bomb)).setVisibility(View.GONE);
                ((FrameLayout) findViewById(R.id.rightButton)).setVisibility(View.VISIBLE);
            }

            if (Server.isLikeasaurusEnabled && !userId.equals(Server.getUser().id)) {
                ((ImageButton) findViewById(R.id.likeasaurus)).setVisibility(View.GONE);
                ((FrameLayout) findViewById(R.id.rightButton)).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Like showToast, but with an icon from drawableId and a long duration.
     */
    public void showImageToast(int drawableId, String toastText) {
        if (toastText.length() == 0) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_image_custom, (ViewGroup) findViewById(R.id.toast_image_custom));
        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        // set a message
        text.setText(toastText);

        ImageView image = (ImageView) layout.findViewById(R.id.imgtoast);
        // set an image
        image.setImageResource(drawableId);

        // Toast...
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG); // 1
        toast.show();
    }

    /**
     * With nothing loaded yet a fetch starts; otherwise the loaded items are rebound without a
     * request.
     */
    @Override
    public void onTabChanged(String tabId) {
        if (photoItems == null) {
            getPhotos();
        } else {
            populateTabs();
        }
    }

    /**
     * Adds "Friends" and "Family" tabs that both display thumbnailsGrid, then styles each tab
     * view.
     */
    public void createTabs() {
        String[] tabs = new String[]{"Friends", "Family"};

        for (int i = 0; i < tabs.length; i++) {
            TabHost.TabSpec tabSpec;
            tabSpec = mTabHost.newTabSpec(tabs[i]).setIndicator(tabs[i]).setContent(new TabHost.TabContentFactory() {
                public View createTabContent(String tag) {
                    return thumbnailsGrid;
                }
            });
            mTabHost.addTab(tabSpec);
        }

        int tabCount = mTabHost.getTabWidget().getTabCount();

        // shrink tab height and style the tab titles
        for (int i = 0; i < tabCount; i++) {
            View tabView = mTabHost.getTabWidget().getChildTabViewAt(i);

            if (tabView != null) {
                ViewGroup.LayoutParams tabParams = tabView.getLayoutParams();
                // The compound assignment truncates to int, e.g. 96 becomes 63; a negative
                // sentinel such as WRAP_CONTENT (-2) becomes -1, which is MATCH_PARENT.
                tabParams.height *= .66;
                View title = tabView.findViewById(android.R.id.title);

                if (title instanceof TextView) {
                    TextView tabTextView = (TextView) title;
                    tabTextView.setGravity(Gravity.CENTER);
                    tabTextView.setSingleLine(false);
                    tabTextView.setTypeface(null, Typeface.BOLD);
                    title.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    title.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        }
    }


    /**
     * No activity is started: the pager jumps to the position without animation and replaces the
     * grid on screen.
     */
    private void startImagePagerActivity(int position) {
        photoViewer.setCurrentItem(position, false);
        thumbnailsGrid.setVisibility(View.GONE);
        albumPermission.setVisibility(View.GONE);
        photoViewer.setVisibility(View.VISIBLE);
    }

    /**
     * Sends a rating of 10, or 11 when the user has elevens left, for the photo at imagePosition;
     * results use what == 1, so a running page fetch is not marked done.
     */
    public void ratePhoto(final int imagePosition, final ImageButton ratePhoto) {
        if (null != toast) {
            toast.cancel();
        }

        progressDialog = ProgressDialog.show(RecentThumbnailsActivity.this, "", "Rating...");
        progressDialog.setCancelable(true);

        int ratingValue = 10; // default

        try {
            // Any exception while reading the user's elevens keeps the default of 10.
            if (Server.getUser().elevens().total > 0) {
                ratingValue = 11;
            }
        } catch (Exception e) {

        }

        final int rating = ratingValue;

        new Thread() {
            public void run() {
                RecentPhotoItem photoItem = photoItems[imagePosition];
                Log.i("Button Tag", "Before Rating " + imagePosition + " " + rating + " " + photoItem.checksum);

                try {
                    Server.Requests.ratePhoto(photoItem.user_id, photoItem.checksum, "" + rating);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("PhotosException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }
                // These fields are set before the message is posted, so handler sees them when it
                // marks the item and swaps the button image.
                selectedImagePosition = imagePosition;
                photoRating = rating;
                ratePhotoBtn = ratePhoto;

                Message message = handler.obtainMessage(1, photoRated);
                handler.sendMessage(message);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    /**
     * Opens the profile of the photo's owner, passing id, display name and color.
     */
    public void showProfile(int imagePosition) {
        RecentPhotoItem photoItem = photoItems[imagePosition];
        Intent intent = new Intent(RecentThumbnailsActivity.this, UserProfileActivity.class);
        intent.putExtra("userId", photoItem.user_id);
        intent.putExtra("userName", photoItem.dname);
        intent.putExtra("userColor", photoItem.lclass_color);
        startActivity(intent);
    }

    /**
     * Opens the owner's albums in browse mode (isSelectOnly false).
     */
    public void showAlbums(int imagePosition) {
        RecentPhotoItem photoItem = photoItems[imagePosition];
        Intent intent = new Intent(RecentThumbnailsActivity.this, AlbumsActivity.class);
        intent.putExtra("userId", photoItem.user_id);
        intent.putExtra("userName", photoItem.dname);
        intent.putExtra("userColor", photoItem.lclass_color);
        intent.putExtra("isSelectOnly", false);
        startActivity(intent);
    }

    /**
     * Same flow as ratePhoto with no rating value; on success the button and position are stored
     * for handler.
     */
    public void likePhoto(final int imagePosition, final ImageButton likePhoto) {
        if (null != toast) {
            toast.cancel();
        }

        progressDialog = ProgressDialog.show(RecentThumbnailsActivity.this, "", "Liking...");
        progressDialog.setCancelable(true);

        new Thread() {
            public void run() {
                RecentPhotoItem photoItem = photoItems[imagePosition];
                Log.i("Button Tag", "Before Liking " + imagePosition + " " + photoItem.checksum);

                try {
                    Server.Requests.likePhoto(photoItem.user_id, photoItem.checksum);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("ThumbnailsException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }
                likePhotoBtn = likePhoto;
                selectedImagePosition = imagePosition;
                Message message = handler.obtainMessage(1, photoLiked);
                handler.sendMessage(message);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    /**
     * Item order decides the action: 0 primary, 1 salute, 2 caption, 3 delete, 4 move. Move stores
     * the position and opens the user's own albums in select mode; the chosen album comes back
     * through Server.getTargetAlbum in onResume, which then calls movePhoto.
     */
    public void showPhotoOptions(final int imagePosition) {
        String[] options = null;
        options = new String[]{"Set as Primary Photo", "Submit as Salute", "Set Photo Caption", "Delete Photo", "Move Photo"};

        // Creating and Building the Dialog
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, options);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    primaryPhoto(imagePosition);
                } else if (item == 1) {
                    salutePhotoConfirm(imagePosition);
                } else if (item == 2) {
                    addPhotoCaption(imagePosition);
                } else if (item == 3) {
                    deletePhotoConfirm(imagePosition);
                } else if (item == 4) {
                    selectedImagePosition = imagePosition;
                    Intent intent = new Intent(RecentThumbnailsActivity.this, AlbumsActivity.class);
                    intent.putExtra("userId", Server.getUser().id);
                    intent.putExtra("userName", Server.getUser().nickname);
                    intent.putExtra("userColor", Server.getUser().lclass_color);
                    intent.putExtra("isSelectOnly", true);
                    intent.putExtra("fromSticker", false);
                    intent.putExtra("movePhoto", true);
                    startActivity(intent);
                }
            }
        });

        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {

        }
    }

    /**
     * Deletion starts only from Yes; No just closes the dialog.
     */
    public void deletePhotoConfirm(final int imagePosition) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setTitle("Sure you wanna delete this photo?");

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });

        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePhoto(imagePosition);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Deletes the photo from albumId by checksum; on success deletedImagePosition is set and
     * handler removes the item only if Server.getPhotoDeleted is "true".
     */
    public void deletePhoto(final int imagePosition) {
        if (null != toast) {
            toast.cancel();
        }

        Log.i("deletePhoto", "Before deletePhoto - " + photoItems.length);
        progressDialog = ProgressDialog.show(RecentThumbnailsActivity.this, "", "Deleting...");
        progressDialog.setCancelable(true);

        new Thread() {
            public void run() {
                RecentPhotoItem photoItem = photoItems[imagePosition];

                try {
                    Server.Requests.deletePhoto(albumId, photoItem.checksum);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("PhotosException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }

                deletedImagePosition = imagePosition;
                Log.i("deletePhoto", "After deletePhoto - " + photoItems.length);
                Message message = handler.obtainMessage(1, photoDeleted);
                handler.sendMessage(message);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    /**
     * Reporting starts only from Yes; No does nothing beyond closing.
     */
    public void reportPhotoConfirm(final int imagePosition) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setTitle("Sure you wanna report this photo?").setCancelable(true);
        alertDialogBuilder.setMessage("").setCancelable(true);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportPhoto(imagePosition);
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * On success deletedImagePosition is set, but handler's photoReported branch only shows the
     * server message and keeps the photo in the list.
     */
    public void reportPhoto(final int imagePosition) {
        if (null != toast) {
            toast.cancel();
        }

        Log.i("reportPhoto", "Before reportPhoto - " + photoItems.length);
        progressDialog = ProgressDialog.show(RecentThumbnailsActivity.this, "", "Reporting...");
        progressDialog.setCancelable(true);

        new Thread() {
            public void run() {
                RecentPhotoItem photoItem = photoItems[imagePosition];

                try {
                    Server.Requests.reportPhoto(photoItem.user_id, photoItem.checksum);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("PhotosException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }

                deletedImagePosition = imagePosition;
                Log.i("reportPhoto", "After reportPhoto - " + photoItems.length);
                Message message = handler.obtainMessage(1, photoReported);
                handler.sendMessage(message);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    /**
     * Uses selectedImagePosition stored when Move was chosen, since only the target album id comes
     * back from the album picker.
     */
    public void movePhoto(final String targetAlbumId) {
        if (null != toast) {
            toast.cancel();
        }

        Log.i("movePhoto", "Before movePhoto - " + photoItems.length);
        progressDialog = ProgressDialog.show(RecentThumbnailsActivity.this, "", "Moving...");
        progressDialog.setCancelable(true);

        new Thread() {
            public void run() {
                RecentPhotoItem photoItem = photoItems[selectedImagePosition];

                try {
                    Server.Requests.movePhoto(albumId, photoItem.checksum, targetAlbumId);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("PhotosException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }

                deletedImagePosition = selectedImagePosition;
                Log.i("movePhoto", "After movePhoto - " + photoItems.length);
                Message message = handler.obtainMessage(1, photoMoved);
                handler.sendMessage(message);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    /**
     * The message includes userId so the user can check the salute shows the right member number.
     */
    public void salutePhotoConfirm(final int imagePosition) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setTitle("Submit as Salute");
        alertDialogBuilder.setMessage("Does your salute contain\n\n1. Your Screen Name,\n2. Member ID number (" + userId + ")\n3. The word \"fubar\" ?\n\nNote: NSFW salutes & salutes placed in a PRIVATE album will NOT be accepted.");

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });

        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                photoSalute(imagePosition);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Submits the photo as a salute; handler only shows the server message.
     */
    public void photoSalute(final int imagePosition) {
        if (null != toast) {
            toast.cancel();
        }

        Log.i("photoSalute", "Before photoSalute - " + photoItems.length);
        progressDialog = ProgressDialog.show(RecentThumbnailsActivity.this, "", "Setting as Salute...");
        progressDialog.setCancelable(true);

        new Thread() {
            public void run() {
                RecentPhotoItem photoItem = photoItems[imagePosition];

                try {
                    Server.Requests.photoSalute(albumId, photoItem.checksum);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("PhotosException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }

                Log.i("photoSalute", "After photoSalute - " + photoItems.length);
                Message message = handler.obtainMessage(1, photoSalute);
                handler.sendMessage(message);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    /**
     * The soft input mode opens the keyboard with the dialog; Submit hides it, stores the text in
     * photoCaption and sends it. An empty caption is sent as is.
     */
    public void addPhotoCaption(final int imagePosition) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setTitle("Add Photo Caption");

        final EditText input = new EditText(this);
        input.setHint("Photo Caption...");
        input.setText("");
        alertDialogBuilder.setView(input);

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });

        alertDialogBuilder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                photoCaption = input.getText().toString();
                setPhotoCaption(imagePosition, photoCaption);

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Show keyboard
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        try {
            alertDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Sends the caption for the photo's checksum in albumId; on success the position is stored and
     * handler receives photoCaptionSet.
     */
    public void setPhotoCaption(final int imagePosition, final String photoCaption2) {
        if (null != toast) {
            toast.cancel();
        }

        progressDialog = ProgressDialog.show(RecentThumbnailsActivity.this, "", "Setting caption...");
        progressDialog.setCancelable(true);

        new Thread() {
            public void run() {
                RecentPhotoItem photoItem = photoItems[imagePosition];

                try {
                    Server.Requests.setPhotoCaption(albumId, photoItem.checksum, photoCaption2);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("PhotosException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }

                selectedImagePosition = imagePosition;
                Message message = handler.obtainMessage(1, photoCaptionSet);
                handler.sendMessage(message);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    /**
     * Makes the photo the primary one; handler only shows the server message.
     */
    public void primaryPhoto(final int imagePosition) {
        if (null != toast) {
            toast.cancel();
        }

        Log.i("photoSalute", "Before primaryPhoto - " + photoItems.length);
        progressDialog = ProgressDialog.show(RecentThumbnailsActivity.this, "", "Setting as Primary Photo...");
        progressDialog.setCancelable(true);

        new Thread() {
            public void run() {
                RecentPhotoItem photoItem = photoItems[imagePosition];

                try {
                    Server.Requests.primaryPhoto(albumId, photoItem.checksum);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("PhotosException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }

                Log.i("primaryPhoto", "After primaryPhoto - " + photoItems.length);
                Message message = handler.obtainMessage(1, primaryPhoto);
                handler.sendMessage(message);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    /**
     * ArrayUtils.remove returns a new array without the index, e.g. 5 items minus index 2 leaves
     * the old items 0, 1, 3 and 4. The count drops from "12" to "11", the pager gets a new adapter
     * at the same index, and the grid is refilled.
     */
    public void removePhoto() {
        photoItems = (RecentPhotoItem[]) ArrayUtils.remove(photoItems, deletedImagePosition);

        if (albumCount.length() > 0) {
            albumCount = (Integer.parseInt(albumCount) - 1) + "";
        } else {
            albumCount = "";
        }

        Server.setDataCache("photos_" + userId + "_" + albumId, photoItems);
        photoViewerAdapter = new RecentPhotoViewerAdapter(this, photoItems, userId);
        photoViewer.setAdapter(photoViewerAdapter);
        photoViewer.setCurrentItem(deletedImagePosition, false);

        if (albumCount.length() > 0) {
            String nameString = "";

            try {
                nameString = StringEscapeUtils.unescapeHtml4(albumPlainName);
            } catch (Exception e) {
                Log.e("utf8", "conversion", e);
                nameString = albumName;
            }

            ((TextView) findViewById(R.id.featureTitle)).setText(Html.fromHtml("<font color='" + "#" + albumColor + "'>" + nameString + " (" + albumCount + ")" + "</font>"));

            // When the albums cache exists, the album's count and cover are updated: the cover
            // becomes the first remaining photo, or a default image once none remain.
            if (Server.getDataCache().get("albums_" + userId) != null) {
                albumItems = (AlbumItem[]) Server.getDataCache().get("albums_" + userId);
                albumItems[albumPosition].photo_count = albumCount;

                if (photoItems != null && photoItems.length > 0) {
                    albumItems[albumPosition].cover_url = photoItems[0].url;
                } else {
                    albumItems[albumPosition].cover_url = "https://www.social.example/imgs/tn_male_nophoto.jpg";
                }

                Server.setDataCache("albums_" + userId, albumItems);
            }

            // A count of "0" finishes the activity; the refill below still runs before the finish
            // takes effect.
            if (albumCount.equals("0")) {
                finish();
            }
        }

        ((RecentThumbnailsAdapter) thumbnailsGrid.getAdapter()).refill(photoItems);

        // An empty list finishes the activity even when no count was known.
        if (photoItems.length == 0) {
            finish();
        }
    }

    /**
     * Adult albums get only the first three options, so items 3 (share) and 4 (copy link) can only
     * be picked for other albums.
     */
    public void showAlbumOptions() {
        String[] options = null;
        if (Server.getAlbumInfo() != null && Server.getAlbumInfo().adult.equals("1")) {
            options = new String[]{"Change Album Name", "Set Album Permissions", "Delete Album"};
        } else {
            options = new String[]{"Change Album Name", "Set Album Permissions", "Delete Album", "Share this Album", "Copy link to this Album"};
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, options);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    changeAlbumName();
                } else if (item == 1) {
                    showAlbumPermissions();
                } else if (item == 2) {
                    deleteAlbumConfirm();
                } else if (item == 3) {
                    shareCopyAlbum(userId, albumId, "share");
                } else if (item == 4) {
                    shareCopyAlbum(userId, albumId, "copy");
                }
            }
        });

        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {

        }
    }

    /**
     * The field starts with the unescaped current name and the cursor at its end; Update sends the
     * text as typed.
     */
    public void changeAlbumName() {
        final EditText input = new EditText(this);
        input.setText(StringEscapeUtils.unescapeHtml4(albumPlainName));
        input.setSelection(input.getText().length());

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setMessage("Change Album Name").setCancelable(true);
        alertDialogBuilder.setView(input);

        alertDialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editAlbumName(input.getText().toString());
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog2 = alertDialogBuilder.create();
        alertDialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        try {
            alertDialog2.show();
        } catch (Exception e) {

        }
    }

    /**
     * The tapped index picks both the label and the code, e.g. item 1 gives "Friends Only" and
     * "20"; both are kept for updateAlbumPermission after success.
     */
    public void showAlbumPermissions() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, albumPermissions);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                newAlbumPermission = albumPermissions[item];
                newAlbumPermissionCode = albumPermissionCode[item];
                setAlbumPermission(newAlbumPermissionCode);
            }
        });

        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {

        }
    }

    /**
     * Album id "0" is the default album and is refused before any dialog.
     */
    public void deleteAlbumConfirm() {
        if (albumId.equals("0")) {
            showDialog("You can't delete Default album");
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setTitle("Sure you wanna delete this album?");

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });

        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAlbum();
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Deletes albumId; the albumDeleted result clears this album's cache and the next toast or
     * dialog OK removes it from the album list and finishes.
     */
    public void deleteAlbum() {
        if (null != toast) {
            toast.cancel();
        }

        progressDialog = ProgressDialog.show(RecentThumbnailsActivity.this, "", "Deleting Album...");
        progressDialog.setCancelable(true);

        new Thread() {
            public void run() {
                try {
                    Server.Requests.deleteAlbum(albumId);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("PhotosException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }

                Message message = handler.obtainMessage(1, albumDeleted);
                handler.sendMessage(message);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    /**
     * Rejects an empty name and the default album, then keeps the new name in updatedAlbumName so
     * updateAlbumName can use it once the server accepts it. The albumName parameter hides the
     * field of the same name.
     */
    public void editAlbumName(final String albumName) {
        if (albumName.length() == 0) {
            showDialog("Album name can't be empty");
            return;
        }

        if (albumId.equals("0")) {
            showDialog("You can't change Default album's name");
            return;
        }

        updatedAlbumName = albumName;

        if (null != toast) {
            toast.cancel();
        }

        progressDialog = ProgressDialog.show(RecentThumbnailsActivity.this, "", "Updating Album Name...");
        progressDialog.setCancelable(true);

        new Thread() {
            public void run() {
                try {
                    Server.Requests.editAlbumName(albumId, updatedAlbumName);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("PhotosException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }

                Message message = handler.obtainMessage(1, albumNameChanged);
                handler.sendMessage(message);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    /**
     * Refuses the default album; otherwise sends the chosen code and handler updates the label and
     * cache on success.
     */
    public void setAlbumPermission(final String albumPermissionId) {
        if (albumId.equals("0")) {
            showDialog("You can't change Default album's permissions");
            return;
        }

        if (null != toast) {
            toast.cancel();
        }

        progressDialog = ProgressDialog.show(RecentThumbnailsActivity.this, "", "Updating Album Access...");
        progressDialog.setCancelable(true);

        new Thread() {
            public void run() {
                try {
                    Server.Requests.setAlbumPermissions(albumId, albumPermissionId);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("PhotosException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }

                Message message = handler.obtainMessage(1, albumPermissionChanged);
                handler.sendMessage(message);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Restarts banner rotation, runs any pending move once (the target is cleared right after),
     * and reloads from page 0 when the user returns from adding a photo to their own list;
     * failures are swallowed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        isInFront = true;
        startBannerRepeating();

        try {
            targetAlbumId = Server.getTargetAlbum();

            if (targetAlbumId.length() > 0) {
                movePhoto(targetAlbumId);
                Server.setTargetAlbum("");
            }

            if (userId.equals(Server.getUser().id) && Server.getUserPhoto() != null) {
                pgNum = 0;
                isEnd = false;
                // With photoItems null, the next page replaces the list instead of being appended.
                photoItems = null;
                getPhotos();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Back while the pager is shown returns to the grid and is consumed here; any other key goes
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("RecentThumbActivity", "RecentThumbActivity onBackPressed");

        if (keyCode == KeyEvent.KEYCODE_BACK && photoViewer.getVisibility() == View.VISIBLE) {
            findViewById(R.id.topBarLayout).setVisibility(View.VISIBLE);

            thumbnailsGrid.setVisibility(View.VISIBLE);
            // Do not finish activity while photo viewer is shown and back button pressed
            photoViewer.setVisibility(View.GONE);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inside a parent, the first back opens the actions panel and a back with the panel open
     * finishes; standalone, back finishes.
     */
    @Override
    public void onBackPressed() {
        Log.i("RecentThumbActivity", "RecentThumbActivity onBackPressed");

        if (photoViewer.getVisibility() == View.VISIBLE) {
            Log.i("RecentThumbActivity", "RecentThumbActivity photoViewer visible");
            findViewById(R.id.topBarLayout).setVisibility(View.VISIBLE);

            thumbnailsGrid.setVisibility(View.VISIBLE);
            // Do not finish activity while photo viewer is shown and back button pressed
            photoViewer.setVisibility(View.GONE);
        } else {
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
    }

    /**
     * When reward video is enabled, only tracks that a video was requested.
     */
    public void playRewardVideo() {
        if (!Server.getUser().reward_ad.video_enabled) {
            return;
        }

        new Thread() {
            public void run() {
                try {
                    Server.Requests.track("Reward Video" + " - " + "Requested");
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Returns when ads are disabled or when less than ad_interval seconds have passed since the
     * last interstitial, e.g. an interval of 60 needs 60000 ms since Server.mLastAdTime.
     */
    public void showInterstitial() {
        if (!Server.getUser().reward_ad.ad_enabled) {
            return;
        }

        Log.i(TAG, SystemClock.elapsedRealtime() + " " + Server.mLastAdTime + " " + (SystemClock.elapsedRealtime() - Server.mLastAdTime));
        if (SystemClock.elapsedRealtime() - Server.mLastAdTime < Server.getUser().reward_ad.ad_interval * 1000) {
            return;
        }
    }

    /**
     * For interstitials, the first three rewards show ad_msg twice and increment adShown, later
     * ones once; e.g. adShown 2 gives two toasts and stores 3. The reward request then runs in the
     * background and posts the matching reward key.
     */
    public void rewardUser(final String rewardType, final double rewardAmount) {
        if (!isFinishing()) {
            if (null != toast) {
                toast.cancel();
            }

            if (rewardType.equals("interstitial")) {
                int adShownCount = Server.getSettings().getInt("adShown", 0);
                int count = 1;

                if (adShownCount < 3) {
                    count = 2;
                    SharedPreferences.Editor editor = Server.getSettings().edit();
                    editor.putInt("adShown", adShownCount + 1);
                    editor.commit();
                }

                // Each call makes a new Toast; Android shows queued toasts one after another, so
                // two calls keep the message up twice as long.
                for (int i = 0; i < count; i++) {
                    showBottomToast(Server.getUser().reward_ad.ad_msg, Toast.LENGTH_LONG);
                }
            }

            progressDialog = ProgressDialog.show(RecentThumbnailsActivity.this, "", "Rewarding...");
            progressDialog.setCancelable(true);
        }

        new Thread() {
            public void run() {
                try {
                    Server.Requests.reward(rewardType, rewardAmount);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);

                    // The dialog is created only when the activity was not finishing, so it is
                    // checked for null and visibility before dismissal.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e2) {
                        }
                    }

                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("ThumbnailsException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e2) {
                        }
                    }

                    return;
                }

                // This local hides the field of the same name; it only picks which reward key to
                // post.
                String messageString = "";

                if (rewardType.equals("interstitial")) {
                    messageString = rewardedinterstitial;
                } else {
                    messageString = rewarded;
                }

                Message message = handler.obtainMessage(1, messageString);
                handler.sendMessage(message);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }.start();
    }

    /**
     * Rewarded-video results are ignored; an interstitial result stamps the ad time for the
     * interval check, and an invite result sends an analytics event.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REWARDED_VIDEO_REQUEST_CODE) {
            return;
        }

        if (requestCode == INTERSTITIAL_REQUEST_CODE) {
            Server.mLastAdTime = SystemClock.elapsedRealtime();
        }

        // invite

        String invitedFriend = "";
        String userResponse = "";

        if (requestCode == INVITE_FRIENDS) {
            try {
                invitedFriend = Server.getUser().id;

                if (data != null) {
                    // The label uses the Intent's toString, a description of the returned intent,
                    // combined with the current user's id.
                    userResponse = data.toString();
                }
            } catch (Exception e) {
            }

            Log.i("invite", "invite - " + invitedFriend + " - " + userResponse);

            if (tracker != null) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("invitefriends").setAction("share").setLabel(invitedFriend + " - " + userResponse).build());
            }
        }
    }

    /**
     * Unlike showToast(String), this does not consume the album-deleted flag and lets the caller
     * choose the duration.
     */
    public void showToast(String toastText, int duration) {
        if (toastText.length() == 0) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_custom));
        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        // set a message
        text.setText(toastText);

        // Toast...
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(duration); // Toast.LENGTH_LONG, Toast.LENGTH_SHORT
        toast.show();
    }

    /**
     * Same as showToast(String, int) but with the bottom layout and gravity.
     */
    public void showBottomToast(String toastText, int duration) {
        if (toastText.length() == 0) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom_bottom, (ViewGroup) findViewById(R.id.toast_custom));
        TextView text = (TextView) layout.findViewById(R.id.texttoast);
        // set a message
        text.setText(toastText);

        // Toast...
        toast = new Toast(getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setView(layout);
        toast.setDuration(duration); // Toast.LENGTH_LONG, Toast.LENGTH_SHORT
        toast.show();
    }

    /**
     * Offers share or copy for the current album, reusing shareCopyAlbum.
     */
    public void showShareAlbumOptions() {
        String[] options = null;
        options = new String[]{"Share this Album", "Copy link to this Album"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, options);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Share / Copy");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    shareCopyAlbum(userId, albumId, "share");
                } else if (item == 1) {
                    shareCopyAlbum(userId, albumId, "copy");
                }
            }
        });

        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {

        }
    }

    /**
     * Builds the album link from userId and albumId; "share" sends it as plain text through
     * ACTION_SEND, any other value copies it to the clipboard as a URI clip. The parameters hide
     * the fields of the same names.
     */
    public void shareCopyAlbum(String userId, String albumId, String shareOrCopy) {
        String url = "https://social.example/alt.php?n=useralbum&a=" + userId + "," + albumId;

        if (shareOrCopy.equals("share")) {
            Intent intent = new Intent();

            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.putExtra(Intent.EXTRA_TITLE, "Share fubar member's album");
            intent.putExtra(Intent.EXTRA_SUBJECT, "fubar album - " + albumPlainName);
            intent.setType("text/plain");

            startActivity(intent);
        } else {
            Uri uri = Uri.parse(url);
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newUri(getContentResolver(), "URI", uri);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Offers share or copy for one photo, passing photoId through to shareCopyPhoto.
     */
    public void showSharePhotoOptions(final String photoId) {
        String[] options = null;
        options = new String[]{"Share this Photo", "Copy link to this Photo"};

        // Creating and Building the Dialog
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, options);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Share / Copy");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if (item == 0) {
                    shareCopyPhoto(userId, albumId, photoId, "share");
                } else if (item == 1) {
                    shareCopyPhoto(userId, albumId, photoId, "copy");
                }
            }
        });

        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {

        }
    }

    /**
     * Same as shareCopyAlbum but with the photo id added to the link and a fixed subject.
     */
    public void shareCopyPhoto(String userId, String albumId, String photoId, String shareOrCopy) {
        String url = "https://social.example/alt.php?n=userphoto&a=" + userId + "," + albumId + "," + photoId;

        if (shareOrCopy.equals("share")) {
            Intent intent = new Intent();

            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.putExtra(Intent.EXTRA_TITLE, "Share fubar member's photo");
            intent.putExtra(Intent.EXTRA_SUBJECT, "fubar member photo");
            intent.setType("text/plain");

            startActivity(intent);
        } else {
            Uri uri = Uri.parse(url);
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newUri(getContentResolver(), "URI", uri);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Sends the album action for userId and the given album; handler shows Server's message on
     * success.
     */
    public void cherryBombAlbum(final String albumId) {
        if (null != toast) {
            toast.cancel();
        }

        progressDialog = ProgressDialog.show(RecentThumbnailsActivity.this, "", "Cherry Bombing Album...");
        progressDialog.setCancelable(true);

        new Thread() {
            public void run() {
                try {
                    Server.Requests.cherryBombAlbum(userId, albumId);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("AlbumsException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }

                Message message = handler.obtainMessage(1, albumsBombed);
                handler.sendMessage(message);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    /**
     * Same flow as cherryBombAlbum with the likeasaurus request and result key.
     */
    public void likeasaurusAlbum(final String albumId) {
        if (null != toast) {
            toast.cancel();
        }

        progressDialog = ProgressDialog.show(RecentThumbnailsActivity.this, "", "Likeasaurus Reking Album...");
        progressDialog.setCancelable(true);

        new Thread() {
            public void run() {
                try {
                    Server.Requests.likeasaurusAlbum(userId, albumId);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("AlbumsException", e.toString());
                    messageString = e.toString();
                    messageString = getString(R.string.something_wrong);
                    Message mesg = handler.obtainMessage(1, messageString);
                    handler.sendMessage(mesg);
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e2) {
                    }
                    return;
                }

                Message message = handler.obtainMessage(1, albumsReked);
                handler.sendMessage(message);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.start();
    }

    // code block for banners

    void startBannerRepeating() {
        // Rotation starts only when updateBanners says there is something to show; pending posts
        // are removed first, so repeated onResume calls never stack two timers.
        if (updateBanners()) {
            stopBannerRepeating();
            bannerAlternate.postDelayed(callBanner, bannerInterval);
        }
    }

    /**
     * Removing callBanner stops the self-rescheduling loop.
     */
    void stopBannerRepeating() {
        bannerAlternate.removeCallbacks(callBanner);
    }

    /**
     * Each tick reloads the banners; with a discount present, odds is 2, or 5 for "First Timers",
     * and a random int in [0, odds) equal to 0 shows the discount, so one tick in two or one in
     * five.
     */
    Runnable callBanner = new Runnable() {

        public void run() {
            // update banner display
            try {
                banners = Server.getBanners();

                if (Server.getUser().discounts != null && banners != null && banners.length > 0) {
                    int odds = 2;

                    if (Server.getUser().discounts.title.equals("First Timers")) {
                        odds = 5;
                    }

                    int newOdds = (int) (Math.random() * odds);

                    if (newOdds == 0) {
                        // display power hour
                        showDiscount();
                    } else {
                        showBanner();
                    }
                } else {
                    if (banners != null && banners.length > 0) {
                        showBanner();
                    }
                }
            } catch (Exception e) {

            }

            // Rescheduled even after an exception, so rotation continues until stopBannerRepeating
            // removes it.
            bannerAlternate.postDelayed(callBanner, bannerInterval);
        }
    };

    /**
     * Logs only while in front and only when the name differs from the last one logged; a null
     * displayedBanner throws and the catch drops it.
     */
    public void logBannerSeen() {
        try {
            if (isInFront && !lastBannerName.equals(displayedBanner.dname)) {
                lastBannerName = displayedBanner.dname;
                BannerActivity.getInstance().logBannerSeen(displayedBanner.type, displayedBanner.user_id, displayedBanner.id, displayedBanner.dname, "Photos Screen");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Swaps the banner layouts for the discount panel, with the title and description uppercased
     * and an end line added when an end date exists.
     */
    public void showDiscount() {
        ((LinearLayout) findViewById(R.id.bannerLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.simpleBannerLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.powerHourLayout)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.powerHourLL)).setVisibility(View.VISIBLE);
        String powerHour = Server.getUser().discounts.title + " - " + Server.getUser().discounts.full_desc;
        String endDate = Server.getUser().discounts.end;

        if (endDate.length() > 0) {
            powerHour = powerHour + "\n" + "SALE ENDS " + Server.getUser().discounts.end;
        }

        ((TextView) findViewById(R.id.powerHour)).setText(powerHour.toUpperCase());
        String imgValue = Server.getUser().discounts.img;

        if (!imgValue.startsWith("http")) {
            imgValue = "https://social.example" + imgValue;
        }

        // The shared loader is configured with defaults only if the field is still null at this
        // point.
        if (imageLoader == null) {
            imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
            imageLoader.init(config);
        }

        SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Out-of-memory failures clear both caches so later loads can succeed; other
                // failure types keep the failure placeholder from options.
                switch (failReason.getType()) {
                    case OUT_OF_MEMORY:
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        break;
                    case DECODING_ERROR:
                        break;
                    case NETWORK_DENIED:
                        break;
                    case UNKNOWN:
                        break;
                }
            }
        };

        imageLoader.displayImage(imgValue, (ImageView) findViewById(R.id.powerHourImg), options, listener);

        // The sale impression is logged once per discount title while the activity is in front.
        if (isInFront && !lastBannerName.equals(Server.getUser().discounts.title)) {
            lastBannerName = Server.getUser().discounts.title;
            BannerActivity.getInstance().logBannerSeen("sale", "", Server.getUser().discounts.pct + " pct", Server.getUser().discounts.title, "Photos Screen");
        }
    }

    /**
     * Shows one random banner: everything is hidden first, then the rich layout is used for
     * "blast" and "happyhour" and the simple one for other types. Without banners, a background
     * request is made and the next tick tries again.
     */
    public void showBanner() {
        try {
            if (Server.hideBanner) {
                ((FrameLayout) findViewById(R.id.powerHourFrameLayout)).setVisibility(View.GONE);
                return;
            }
            ((FrameLayout) findViewById(R.id.powerHourFrameLayout)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.powerHourLayout)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.powerHourLL)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.bannerLayout)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.simpleBannerLayout)).setVisibility(View.GONE);
            banners = Server.getBanners();

            if (banners == null) {
                new Thread() {
                    public void run() {
                        try {
                            Server.Requests.getBanners();
                        } catch (Exception e) {

                        }
                    }
                }.start();

                return;
            }

            int arrayLength = banners.length;
            // The index is in [0, length), e.g. 0 to 3 for four banners; an empty array makes
            // index 0 out of range and the catch leaves every layout hidden.
            int index = (int) (Math.random() * banners.length);
            displayedBanner = banners[index];

            ((TextView) findViewById(R.id.bannerType)).setText(displayedBanner.type);
            ((TextView) findViewById(R.id.bannerId)).setText(displayedBanner.id);
            ((TextView) findViewById(R.id.bannerUserId)).setText(displayedBanner.user_id);
            String nameColorValue = "FFFFFF";

            if (displayedBanner.type.equals("blast") || displayedBanner.type.equals("happyhour")) {
                ((LinearLayout) findViewById(R.id.bannerLayout)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.bannerUserName)).setText(displayedBanner.dname);
                ((TextView) findViewById(R.id.bannerUserMsg)).setText(Html.fromHtml(displayedBanner.status));
                String chatColorValue = displayedBanner.lclass_color;

                // A missing name color falls back to white; parseColor needs the leading "#" added
                // here.
                if (chatColorValue == null || chatColorValue.equals("")) {
                    chatColorValue = nameColorValue;
                }

                ((TextView) findViewById(R.id.bannerUserName)).setTextColor(Color.parseColor("#" + chatColorValue));
                String imgValue = displayedBanner.img;

                if (!imgValue.startsWith("http")) {
                    imgValue = "https://social.example" + imgValue;
                }

                if (imageLoader == null) {
                    imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                    ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
                    imageLoader.init(config);
                }

                SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        switch (failReason.getType()) {
                            case OUT_OF_MEMORY:
                                imageLoader.clearMemoryCache();
                                imageLoader.clearDiscCache();
                                break;
                            case DECODING_ERROR:
                                break;
                            case NETWORK_DENIED:
                                break;
                            case UNKNOWN:
                                break;
                        }
                    }
                };

                imageLoader.displayImage(imgValue, (ImageView) findViewById(R.id.bannerImg), options, listener);
                // The user photo URL is used as given, without the host prefix applied to the
                // banner image.
                imageLoader.displayImage(displayedBanner.photo_url, (ImageView) findViewById(R.id.bannerUserImg), options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        switch (failReason.getType()) {
                            case OUT_OF_MEMORY:
                                imageLoader.clearMemoryCache();
                                imageLoader.clearDiscCache();
                                break;
                            case DECODING_ERROR:
                                break;
                            case NETWORK_DENIED:
                                break;
                            case UNKNOWN:
                                break;
                        }
                    }
                });
            } else {
                ((LinearLayout) findViewById(R.id.simpleBannerLayout)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.simpleBannerTitle)).setText(displayedBanner.dname);
                ((TextView) findViewById(R.id.simpleBannerMsg)).setText(Html.fromHtml(displayedBanner.status));
                String chatColorValue = displayedBanner.lclass_color;

                if (chatColorValue == null || chatColorValue != null && chatColorValue.equals("")) {
                    chatColorValue = nameColorValue;
                }

                ((TextView) findViewById(R.id.simpleBannerTitle)).setTextColor(Color.parseColor("#" + chatColorValue));
                String imgValue = displayedBanner.img;

                if (!imgValue.startsWith("http")) {
                    imgValue = "https://social.example" + imgValue;
                }

                if (imageLoader == null) {
                    imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                    ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
                    imageLoader.init(config);
                }

                SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        switch (failReason.getType()) {
                            case OUT_OF_MEMORY:
                                imageLoader.clearMemoryCache();
                                imageLoader.clearDiscCache();
                                break;
                            case DECODING_ERROR:
                                break;
                            case NETWORK_DENIED:
                                break;
                            case UNKNOWN:
                                break;
                        }
                    }
                };

                imageLoader.displayImage(imgValue, (ImageView) findViewById(R.id.simpleBannerImg), options, listener);
            }

            // Logged after the views are filled, so the check compares against the banner actually
            // shown.
            logBannerSeen();
        } catch (Exception e) {

        }
    }

    /**
     * Returns whether rotation should run: false with no banners, when hidden, or when display is
     * off and no discount exists; with display off and a discount, the discount shows and true is
     * returned. Otherwise happyhour entries take the user's current banner details.
     */
    public boolean updateBanners() {
        try {
            banners = Server.getBanners();

            if (banners == null) {
                return false;
            }

            if (Server.hideBanner) {
                ((FrameLayout) findViewById(R.id.powerHourFrameLayout)).setVisibility(View.GONE);
                return false;
            }

            if (banners != null && Server.getUser().banner_display == false) {
                if (Server.getUser().discounts != null) {
                    ((FrameLayout) findViewById(R.id.powerHourFrameLayout)).setVisibility(View.VISIBLE);
                    showDiscount();
                    return true;
                } else {
                    ((FrameLayout) findViewById(R.id.powerHourFrameLayout)).setVisibility(View.GONE);
                    return false;
                }
            }

            for (int i = 0; i < banners.length; i++) {
                if (banners[i].type.equals("happyhour") && Server.getUser().banner.type.equals("happyhour")) {
                    // check if has new power hour in server
                    if (!banners[i].id.equals(Server.getUser().banner.id)) {
                        banners[i].user_id = Server.getUser().banner.user_id;
                        banners[i].dname = Server.getUser().banner.dname;
                        banners[i].id = Server.getUser().banner.id;
                        banners[i].photo_url = Server.getUser().banner.photo_url;
                        banners[i].lclass_color = Server.getUser().banner.lclass_color;
                        banners[i].status = Server.getUser().banner.status;
                    } else {
                        break;
                    }
                }
            }

            return true;
        } catch (Exception e) {
        }

        return false;
    }

    // code block for in-app CAPTCHA

    public void showAppCaptcha() {
        ((FrameLayout) findViewById(R.id.gamePlayOverlay)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.captchaLayout)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.captchaAlcohol)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.captchaResult)).setVisibility(View.GONE);
        // Opens the overlay in captcha mode with the image from Server.getCaptcha, prefixing
        // relative paths with the host; the answer field is cleared, focused and the keyboard
        // requested.
        String imgValue = Server.getCaptcha().captchaimg;

        if (!imgValue.startsWith("http")) {
            imgValue = "https://social.example" + imgValue;
        }

        if (imageLoader == null) {
            imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
            imageLoader.init(config);
        }

        SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                switch (failReason.getType()) {
                    case OUT_OF_MEMORY:
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        break;
                    case DECODING_ERROR:
                        break;
                    case NETWORK_DENIED:
                        break;
                    case UNKNOWN:
                        break;
                }
            }
        };

        imageLoader.displayImage(imgValue, (ImageView) findViewById(R.id.captchaImg), options, listener);
        ((EditText) findViewById(R.id.captchaTxt)).setText("");
        ((EditText) findViewById(R.id.captchaTxt)).requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.showSoftInput((EditText) findViewById(R.id.captchaTxt), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard before reading the answer; an empty answer refocuses the field and asks
     * for the keyboard again without contacting the server.
     */
    public void validateCaptcha() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(((EditText) findViewById(R.id.captchaTxt)).getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        String gameAnswer = ((EditText) findViewById(R.id.captchaTxt)).getText().toString();
        if (gameAnswer.length() > 0) {
            validateCaptcha(gameAnswer);
        } else {
            ((EditText) findViewById(R.id.captchaTxt)).setText("");
            ((EditText) findViewById(R.id.captchaTxt)).requestFocus();
            InputMethodManager mgr1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mgr1.showSoftInput((EditText) findViewById(R.id.captchaTxt), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Sends the answer with the captcha token; success posts the text "Captcha Validated", which
     * handler compares as a literal.
     */
    public void validateCaptcha(final String gameAnswer) {
        if (!isFinishing()) {
            if (null != toast) {
                toast.cancel();
            }

            progressDialog = ProgressDialog.show(RecentThumbnailsActivity.this, "", "Validating...");
            progressDialog.setCancelable(true);
        }

        new Thread() {
            public void run() {
                try {
                    Server.Requests.validateCaptcha(gameAnswer, Server.getCaptcha().captchatoken);
                } catch (Server.Requests.ErrorException e) {
                    System.out.println(e.response.html);
                    messageString = e.response.html;
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e2) {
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
                        } catch (IllegalArgumentException e2) {
                        }
                    }

                    return;
                }

                Message message = handler.obtainMessage(1, "Captcha Validated");
                handler.sendMessage(message);

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }.start();
    }

    // code block for dialog CAPTCHA

    private void showCaptcha() {
        // Builds a local numeric captcha of 300 by 100 shown at twice that size; the dialog cannot
        // be cancelled, so only a correct answer closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you Human?");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final Captcha captcha = new TextCaptcha(300, 100, 1, TextCaptcha.TextOptions.NUMBERS_ONLY);
        ImageView captchaImage = new ImageView(this);
        captchaImage.setImageBitmap(captcha.image);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(captcha.width * 2, captcha.height * 2);
        params.setMargins(0, 0, 0, 5);
        captchaImage.setLayoutParams(params);
        final EditText input = new EditText(this);
        input.setHint("Enter the number...");
        layout.addView(captchaImage);
        layout.addView(input);
        builder.setCancelable(false);
        builder.setView(layout);
        builder.setNeutralButton("Verify", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // The listener is set on the button after show(), which replaces the dialog's default
        // dismiss, so a wrong answer keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String captchaEntered = input.getText().toString();

                // Both outcomes are tracked with the expected and entered values; a match hides
                // the keyboard and closes the dialog.
                if (captchaEntered.equals(captcha.answer)) {
                    new Thread() {
                        public void run() {
                            try {
                                Server.Requests.track("Photos - Captcha Expected - " + captcha.answer + " Answered - " + captchaEntered);
                            } catch (Exception e) {
                            }
                        }
                    }.start();

                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    dialog.dismiss();
                } else {
                    // Handle when input CAPTCHA doesn't match generated CAPTCHA
                    new Thread() {
                        public void run() {
                            try {
                                Server.Requests.track("Photos Error - Captcha Expected - " + captcha.answer + " Answered - " + captchaEntered);
                            } catch (Exception e) {
                            }
                        }
                    }.start();

                    input.setText("");
                    input.setHint("Incorrect! Try again...");
                    input.requestFocus();
                }
            }
        });
    }


    /**
     * nextInt(3) yields 0, 1 or 2, each picking a drink name and image; the default branch repeats
     * case 0.
     */
    public void showSendDrinkPopup() {
        int random = new Random().nextInt(3);

        switch (random) {
            case 0: {
                ((TextView) findViewById(R.id.sendDrinkName)).setText("Shot of Tequila!");
                ((ImageView) findViewById(R.id.sendDrinkImg)).setImageResource(R.drawable.invite_tequila);
                break;
            }
            case 1: {
                ((TextView) findViewById(R.id.sendDrinkName)).setText("Ice Cold Beer!");
                ((ImageView) findViewById(R.id.sendDrinkImg)).setImageResource(R.drawable.invite_beer);
                break;
            }
            case 2: {
                ((TextView) findViewById(R.id.sendDrinkName)).setText("Glass of Martini!");
                ((ImageView) findViewById(R.id.sendDrinkImg)).setImageResource(R.drawable.invite_martini);
                break;
            }

            default: {
                ((TextView) findViewById(R.id.sendDrinkName)).setText("Shot of Tequila!");
                ((ImageView) findViewById(R.id.sendDrinkImg)).setImageResource(R.drawable.invite_tequila);
                break;
            }
        }

        new Thread() {
            public void run() {
                try {
                    Server.Requests.track("Photos - Invite Shown");
                } catch (Exception e) {
                }
            }
        }.start();

        // An empty achievements text from Server gets a fixed fallback before the popup is shown.
        String achievements = Server.inviteAchievement;

        if (achievements.equals("")) {
            achievements = "Friend Inviter & HomeGrown";
        }

        ((TextView) findViewById(R.id.sendDrinkAchievements)).setText(achievements);
        ((FrameLayout) findViewById(R.id.sendDrinkView)).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the invite popup only; nothing is tracked here.
     */
    public void closeSendDrinkPopup() {
        ((FrameLayout) findViewById(R.id.sendDrinkView)).setVisibility(View.GONE);
    }

    /**
     * On API 23 and above without the contacts permission, a request is made and the result
     * arrives in onRequestPermissionsResult; otherwise contacts are read immediately.
     */
    public void showContacts() {
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            getNameEmailDetails();
        }
    }

    /**
     * A grant calls showContacts again, which now has the permission and reads the contacts; a
     * denial is tracked and explained in a short toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showContacts();
                } else {
                    new Thread() {
                        public void run() {
                            try {
                                Server.Requests.track("Invite Friends - Contacts Permission Denied");
                            } catch (Exception e) {
                            }
                        }
                    }.start();

                    Toast.makeText(this, "fubar needs access to your Contacts so you can invite friends & earn Friend Inviter Achievements!", Toast.LENGTH_SHORT).show();
                }

                break;
            }
        }
    }

    /**
     * Reads every non-empty email row, ordered with names that hold no "@" first, then by name and
     * address ignoring case; addresses that differ only in case keep just the first row. Then it
     * opens the invite screen, or a share chooser when no contacts were found.
     */
    public void getNameEmailDetails() {
        ArrayList<InviteFriendsItem> inviteFriendsItemList = new ArrayList();
        HashSet<String> visited = new HashSet();
        ContentResolver cr = this.getBaseContext().getContentResolver();
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.PHOTO_ID, ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.CONTACT_ID};

        // contacts whose display name is not an e-mail address come first
        Cursor emailCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''", (String[]) null, "CASE WHEN " + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + ", " + ContactsContract.CommonDataKinds.Email.DATA + " COLLATE NOCASE");

        if (emailCursor.moveToFirst()) {
            do {
                String name, email;

                // Column indexes follow the projection order: 1 is the display name and 3 the
                // email address.
                email = emailCursor.getString(3);
                name = emailCursor.getString(1);

                // HashSet.add returns false for an address already seen in lower case, which skips
                // the duplicate row.
                if (visited.add(email.toLowerCase())) {
                    InviteFriendsItem inviteFriendsItem = new InviteFriendsItem();
                    inviteFriendsItem.name = name;
                    inviteFriendsItem.email = email;
                    inviteFriendsItem.selected = true;
                    inviteFriendsItemList.add(inviteFriendsItem);
                }
            } while (emailCursor.moveToNext());
        }

        emailCursor.close();

        // Empty invite URL, text or pitch from Server fall back to built-in values.
        String invite_url = Server.inviteUrl;

        if (invite_url.equals("")) {
            invite_url = "https://social.example/mobile/invite.php?user_id=" + Server.getUser().id;
        }

        String invite_text = Server.inviteMsg;

        if (invite_text.equals("")) {
            invite_text = "Come join me on fubar, the first online bar!";
        }

        String invite_msg = Server.invitePitch;

        if (invite_msg.equals("")) {
            invite_msg = "Invite friends - Earn 1 billion fuBucks for every friend who joins fubar!";
        }

        try {
            banners = Server.getBanners();

            if (banners != null) {
                for (int i = 0; i < banners.length; i++) {
                    // An "invite" banner with an empty id replaces the invite URL and text; the
                    // first match wins.
                    if (banners[i].type.equals("invite") && banners[i].id.equals("")) {
                        invite_url = banners[i].url;
                        invite_text = banners[i].invite_text;
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }

        // The found contacts go to InviteFriendsActivity through Server; with none, a plain-text
        // chooser is opened for result so onActivityResult can log the invite.
        if (inviteFriendsItemList.size() > 0) {
            InviteFriendsItem[] inviteFriendsItemArr = inviteFriendsItemList.toArray(new InviteFriendsItem[0]);
            Server.setInviteFriendsItems(inviteFriendsItemArr);

            Intent intent = new Intent(this, InviteFriendsActivity.class);
            intent.putExtra("invitePitch", invite_msg);
            intent.putExtra("inviteUrl", invite_url);
            intent.putExtra("inviteText", invite_text);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, invite_url);
            intent.putExtra(Intent.EXTRA_TITLE, invite_text);
            intent.putExtra(Intent.EXTRA_SUBJECT, invite_text);
            intent.setType("text/plain");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(Intent.createChooser(intent, invite_msg), INVITE_FRIENDS);
        }
    }

    /**
     * Stopping rotation and clearing isInFront here pairs with onResume, so no banner ticks or
     * impression logs happen while the activity is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isInFront = false;
        stopBannerRepeating();
    }

    @Override
    protected void onStart() {
        Log.i("RecentThumbnailsActivit", "RecentThumbnailsActivity onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i("RecentThumbnailsActivit", "RecentThumbnailsActivity onStop");
        super.onStop();
    }

    /**
     * The action bar's home item behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "Back Button Pressed");
        // Handle item selection
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            Log.i(TAG, "home on backpressed");
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
