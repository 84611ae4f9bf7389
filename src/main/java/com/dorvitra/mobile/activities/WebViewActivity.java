/*
 * Shows a site page in an embedded WebView, sends in-app and album/photo/profile links to native
 * screens, and rotates promotional banners or a sale strip above the page. onCreate reads the
 * destination from Server's stored web feature item, or falls back to the news feed. It adjusts
 * the layout by the item's id, adds the access token to cookie-domain URLs, and then loads the
 * page. Each page start copies the session cookie back into Server as the access token, and each
 * page finish passes the body HTML to a JavaScript bridge that logs the user out when the page
 * reports a login error. A Handler re-posts callBanner every bannerInterval ms between onResume
 * and onPause, and state is shared through Server statics (user, banners, hideBanner, token) and
 * the pageOnCookieDomain flag that gates the bridge.
 */
package com.dorvitra.mobile.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dorvitra.mobile.FubarMainActivity;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.Banner;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.User;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.utils.FuFactory;
import com.dorvitra.mobile.utils.Server;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Lifecycle callbacks, click handlers and banner ticks run on the main thread, while the
 * JavaScriptInterface methods are called by the WebView on its own background thread.
 */
public class WebViewActivity extends Activity {

    /**
     * Host used both to decide which URLs receive the access token and to read the session cookie;
     * isCookieDomainUrl also accepts its subdomains.
     */
    public static final String kCookieDomainName = Server.kCookieDomainName;
    public static final String kDateFormat = "EEE, dd-MMM-yyyy hh:mm:ss z";
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat(kDateFormat);
    static int ACTIVITY_NO = 1;
    private WebView mWebView;
    /**
     * Feature item id from Server; onCreate picks one of four layout variants from it, and the
     * default destination uses 0.
     */
    private int webViewId;
    private String webViewTitle;
    /**
     * Plain destination without the token; onCreate's local variable of the same name holds the
     * URL actually loaded, and showDiscount reads this field.
     */
    private String webViewUrl;
    /**
     * Text for dialog id 20 in onCreateDialog; processHTML fills it from a failed logout.
     */
    private String messageString = "";
    private ProgressBar viewContentProgress;
    private Dialog mDialog;
    private Toast toast;
    /**
     * One timestamp shared by every button and banner touch handler, so a tap within 1000 ms of a
     * tap on any other of these controls is ignored.
     */
    private long mLastClickTime = 0;
    /**
     * Created on the main thread at the end of onCreate; callBanner is queued on it.
     */
    private Handler bannerAlternate;
    /**
     * Milliseconds between banner rotations; onCreate replaces the 15000 default with the user's
     * banner_refresh seconds times 1000.
     */
    private int bannerInterval = 15000;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    ImageButton blingBtn;
    ImageButton giftBtn;
    ImageButton notifBtn;
    ImageButton msgBtn;
    /**
     * True from onResume until onPause; impressions are logged only while it is true.
     */
    public boolean isInFront = true;
    /**
     * Written on the main thread at load start and read by the bridge on the WebView's thread,
     * hence volatile; the bridge ignores pages whose host is off the cookie domain.
     */
    private volatile boolean pageOnCookieDomain = false;
    /**
     * Name of the last banner or discount logged as seen; showing the same name again in a row
     * logs nothing.
     */
    public String lastBannerName = "";
    public Activity thisActivity;
    /**
     * Banner currently on screen; the banner touch handlers pass it to tapBanner.
     */
    public Banner displayedBanner;
    public Banner tappedBanner;
    private ProgressDialog progressDialog;
    public Banner[] banners;
    Tracker tracker;
    /**
     * Re-posts itself at the end of run, so once queued it repeats every bannerInterval until
     * stopBannerRepeating removes it.
     */
    Runnable callBanner = new Runnable() {
        public void run() {
            try {
                banners = Server.getBanners();

                // With a discount and a non-empty banner list, a random draw chooses between the
                // sale strip and a banner.
                if ((Server.getUser().discounts != null) && (banners != null) && (banners.length > 0)) {
                    int percentage = 2;
                    if (Server.getUser().discounts.title.equals("First Timers")) {
                        percentage = 5;
                    }
                    // Math.random is in [0,1): percentage 2 gives rand 0 or 1, so the discount
                    // shows half the time; the "First Timers" title gives 0 to 4, so one tick in
                    // five.
                    int rand = (int) (Math.random() * percentage);
                    if (rand == 0) {
                        showDiscount();
                    }
                    else {
                        showBanner();
                    }
                }
                else {
                    // Without a discount a banner shows only when the list is non-empty; otherwise
                    // this tick changes nothing.
                    if ((banners != null) && (banners.length > 0)) {
                        showBanner();
                    }
                }
            }
            catch (Exception e) {}

            // Outside the try, so a tick that throws, for example on a null user, still schedules
            // the next one.
            bannerAlternate.postDelayed(this, bannerInterval);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById below, or they return null.
        setContentView(R.layout.web_view);
        tracker = FubarMainActivity.getGaTracker();
        viewContentProgress = (ProgressBar) findViewById(R.id.progress);
        imageLoader = ImageLoader.getInstance();
        // Shared options for every banner and discount image: stub on empty URI or failure, memory
        // and disk caching, and RGB_565, which takes two bytes per pixel instead of the four of
        // ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .showStubImage(R.drawable.emptyimage)        // Display Stub Image
                .showImageForEmptyUri(R.drawable.emptyimage)
                .showImageOnFail(R.drawable.emptyimage)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // A null item means the default: id 0, title "Online Now" and the news feed page.
        WebFeatureItem webFeatureItem = Server.getWebFeatureItem();

        if (webFeatureItem != null) {
            webViewId = webFeatureItem.id;
            webViewTitle = webFeatureItem.title;
            webViewUrl = webFeatureItem.dest;
        }
        else {
            webViewId = 0;
            webViewTitle = "Online Now";
            webViewUrl = Server.kSiteUrl + "/mobile/news_feed.php";
        }

        // This local shadows the field: it receives the URL to load, possibly with the token,
        // while the field keeps the plain destination used for logging and by showDiscount.
        String webViewUrl;
        // Id 1000 hides the top bar and the browser buttons, paints the background black and loads
        // the URL unchanged, never adding a token.
        if (webViewId == 1000) {
            findViewById(R.id.topBarLayout).setVisibility(View.GONE);
            findViewById(R.id.browserButtonsLayout).setVisibility(View.GONE);
            findViewById(R.id.browserButtonsLayout).setBackgroundColor(0xFF000000);
            findViewById(R.id.webViewLinearLayout).setBackgroundColor(0xFF000000);

            // Height 0 with weight 90 makes the container's height come from its weight share
            // inside the parent LinearLayout instead of its own measure.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 90F);
            findViewById(R.id.webviewContainer).setLayoutParams(lp);

            webViewUrl = this.webViewUrl;
        }
        else {
            if (webViewId == 2000) {
                findViewById(R.id.browserButtonsLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.browserButtonsLayout).setBackgroundColor(0xFF000000);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 90F);
                findViewById(R.id.webviewContainer).setLayoutParams(lp);

                if (!isCookieDomainUrl(this.webViewUrl)) {
                    webViewUrl = this.webViewUrl;
                }
                else if (this.webViewUrl.contains("?")) {
                    webViewUrl = this.webViewUrl + "&access_token=" + Server.getAccessToken();
                }
                else {
                    webViewUrl = this.webViewUrl + "?access_token=" + Server.getAccessToken();
                }
            }
            else {
                // Id 3000 uses the same token rule written as one expression, with a dark grey
                // background.
                if (webViewId == 3000) {
                    findViewById(R.id.browserButtonsLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.browserButtonsLayout).setBackgroundColor(0xFF202020);
                    findViewById(R.id.webViewLinearLayout).setBackgroundColor(0xFF202020);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 90F);
                    findViewById(R.id.webviewContainer).setLayoutParams(lp);

                    if (isCookieDomainUrl(this.webViewUrl)) {
                        webViewUrl = this.webViewUrl + (this.webViewUrl.contains("?") ? "&" : "?") + "access_token=" + Server.getAccessToken();
                    }
                    else {
                        webViewUrl = this.webViewUrl;
                    }
                }
                else {
                    // Every other id, including the default 0, keeps the container's layout params
                    // from the XML and applies the same token rule.
                    findViewById(R.id.browserButtonsLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.browserButtonsLayout).setBackgroundColor(0xFF202020);
                    findViewById(R.id.webViewLinearLayout).setBackgroundColor(0xFF202020);

                    if (!isCookieDomainUrl(this.webViewUrl)) {
                        webViewUrl = this.webViewUrl;
                    }
                    else if (this.webViewUrl.contains("?")) {
                        webViewUrl = this.webViewUrl + "&access_token=" + Server.getAccessToken();
                    }
                    else {
                        webViewUrl = this.webViewUrl + "?access_token=" + Server.getAccessToken();
                    }
                }
            }
        }

        // setWebViewSettings looks the view up again; the settings and the "Android" bridge must
        // be in place before the first loadUrl.
        mWebView = (WebView) findViewById(R.id.wv);
        setWebViewSettings();

        mWebView.setWebChromeClient(new WebChromeClient() {

            // Progress runs 0 to 100 and the bar hides at 100; the back and forward icons are
            // refreshed on every step, so they follow history changes during a load.
            public void onProgressChanged(WebView view, int progress) {
                viewContentProgress.setProgress(progress);
                viewContentProgress.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);

                if (mWebView.canGoBack()) {
                    ((ImageButton) findViewById(R.id.backButton)).setImageDrawable(getResources().getDrawable(R.drawable.leftarrow));
                }
                else {
                    ((ImageButton) findViewById(R.id.backButton)).setImageDrawable(getResources().getDrawable(R.drawable.leftarrowdisabled));
                }
                if (mWebView.canGoForward()) {
                    ((ImageButton) findViewById(R.id.forwardButton)).setImageDrawable(getResources().getDrawable(R.drawable.rightarrow));
                }
                else {
                    ((ImageButton) findViewById(R.id.forwardButton)).setImageDrawable(getResources().getDrawable(R.drawable.rightarrowdisabled));
                }
            }

            // Page console output goes to standard out with its source and line.
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                System.out.println(message + " -- From line " + lineNumber + " of " + sourceID);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(WebViewActivity.this, R.style.MyAlertDialogStyle);
                b.setTitle(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                b.show();
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewClient()
        {
            // Load errors are swallowed: no message or error page is shown.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Log.i("WebViewActivity", "Link Clicked - " + url);
                String userId;

                FlurryAgent.logEvent("" + url);
                Server.addToAllRequests("" + url);
                Log.i("WebViewActivity", "WebViewActivity - " + url);
                if (url.startsWith("inapp://blingshop-")) {
                    Server.setRecipientId(url.split("-")[1]);
                    RecipientItem item = new RecipientItem();
                    item.user_id = url.split("-")[1];
                    item.dname = "";
                    item.lclass = "";
                    item.photo_url = "";
                    Server.setSelectedRecipient(item);
                    Intent myintent = new Intent(view.getContext(), BlingShopActivity.class);
                    view.getContext().startActivity(myintent);
                    return true;
                }
                else {
                    // Same shape as the shop link, but opens the gift shop.
                    if (url.startsWith("inapp://purchase-")) {
                        Server.setRecipientId(url.split("-")[1]);
                        RecipientItem item = new RecipientItem();
                        item.user_id = url.split("-")[1];
                        item.dname = "";
                        item.lclass = "";
                        item.photo_url = "";
                        Server.setSelectedRecipient(item);
                        Intent myintent = new Intent(view.getContext(), GiftShopActivity.class);
                        view.getContext().startActivity(myintent);
                        return true;
                    }
                    else {
                        if (url.startsWith("inapp://albums-")) {
                            Intent myintent = new Intent(view.getContext(), AlbumsActivity.class);
                            myintent.putExtra("userId", url.split("-")[1]);
                            myintent.putExtra("isSelectOnly", false);
                            view.getContext().startActivity(myintent);
                            return true;
                        }
                        else {
                            // The user id comes from the query piece containing "a=":
                            // "…alt.php?p=albums&a=42" splits into "…?p=albums" and "a=42", giving
                            // "42". Without an id this falls through to return false and the
                            // WebView loads the page.
                            if (url.contains("alt.php") && url.contains("albums")) {
                                String arr[] = url.split("&");
                                if (arr.length > 0) {
                                    userId = "";
                                    for (String current : arr) {
                                        if (current.contains("a=")) {
                                            // Reassigning arr does not disturb the loop, because
                                            // the enhanced for evaluated the original array once
                                            // before it started.
                                            arr = current.split("=");
                                            if (arr.length == 2) {
                                                userId = arr[1];
                                            }
                                        }
                                    }
                                    if (userId.length() > 0) {
                                        Intent myintent = new Intent(view.getContext(), AlbumsActivity.class);
                                        myintent.putExtra("userId", userId);
                                        myintent.putExtra("isSelectOnly", false);
                                        view.getContext().startActivity(myintent);
                                        return true;
                                    }
                                }
                            }
                            else {
                                // && binds tighter than ||, so this matches alt.php with
                                // useralbum, or any URL containing "album-".
                                if (url.contains("alt.php") && url.contains("useralbum") || url.contains("album-")) {
                                    userId = "";
                                    String albumId = "";
                                    if (url.contains("alt.php") && url.contains("useralbum")) {
                                        String arr[] = url.split("&");
                                        if (arr.length > 0) {
                                            for (String current : arr) {
                                                if (current.contains("a=")) {
                                                    // "a=7,15" gives user 7 and album 15; any other
                                                    // comma count leaves both empty.
                                                    arr = current.split("=")[1].split(",");
                                                    if (arr.length == 2) {
                                                        userId = arr[0];
                                                        albumId = arr[1];
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Path form: the last segment "album-7-15" splits into three
                                    // parts; it runs after the query form, so it wins when both
                                    // match.
                                    if (url.contains("album-")) {
                                        String arr[] = url.split("/");
                                        if (arr.length > 0) {
                                            arr = arr[arr.length - 1].split("-");
                                            if (arr.length == 3) {
                                                userId = arr[1];
                                                albumId = arr[2];
                                            }
                                        }
                                    }

                                    // Thumbnails open only once a user id was found; the album id
                                    // may still be empty.
                                    if (userId.length() > 0) {
                                        Intent myintent = new Intent(view.getContext(), ThumbnailsActivity.class);
                                        myintent.putExtra("userId", userId);
                                        myintent.putExtra("albumId", albumId);
                                        view.getContext().startActivity(myintent);

                                        return true;
                                    }
                                }
                                else {
                                    // Same precedence as the album test: alt.php with userphoto,
                                    // or any URL containing "photo-".
                                    if (url.contains("alt.php") && url.contains("userphoto") || url.contains("photo-")) {
                                        userId = "";
                                        String albumId = "";
                                        String photoId = "";
                                        if (url.contains("alt.php") && url.contains("userphoto")) {
                                            String arr[] = url.split("&");
                                            if (arr.length > 0) {
                                                for (String current : arr) {
                                                    if (current.contains("a=")) {
                                                        arr = current.split("=")[1].split(",");
                                                        // "a=7,15,99" gives user 7, album 15 and photo 99;
                                                        // other counts are ignored.
                                                        if (arr.length == 3) {
                                                            userId = arr[0];
                                                            albumId = arr[1];
                                                            photoId = arr[2];
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (url.contains("photo-")) {
                                            String arr[] = url.split("/");
                                            if (arr.length > 0) {
                                                arr = arr[arr.length - 1].split("-");
                                                // The last path segment "photo-7-15-99" must split
                                                // into exactly four parts.
                                                if (arr.length == 4) {
                                                    userId = arr[1];
                                                    albumId = arr[2];
                                                    photoId = arr[3];
                                                }
                                            }
                                        }

                                        // Opens the single photo screen by ids, with an empty
                                        // photoUrl and isFromAppLink set.
                                        if (userId.length() > 0) {
                                            Intent myintent = new Intent(view.getContext(), SinglePhotoActivity.class);
                                            myintent.putExtra("userId", userId);
                                            myintent.putExtra("albumId", albumId);
                                            myintent.putExtra("photoId", photoId);
                                            myintent.putExtra("photoUrl", "");
                                            myintent.putExtra("isFromAppLink", true);
                                            view.getContext().startActivity(myintent);

                                            return true;
                                        }
                                    }
                                    else {
                                        // Resets Server's stored feature item to the news feed
                                        // before opening LoginActivity, so the next
                                        // WebViewActivity onCreate reads the default destination.
                                        if (url.startsWith("inapp://close")) {
                                            WebFeatureItem item = new WebFeatureItem();
                                            item.title = "Online Now";
                                            item.dest = Server.kSiteUrl + "/mobile/news_feed.php";
                                            item.id = 0;
                                            Server.setWebFeatureItem(item);

                                            Intent myintent = new Intent(view.getContext(), LoginActivity.class);
                                            view.getContext().startActivity(myintent);
                                            return true;
                                        }
                                        else {
                                            // The user id is everything between the first and
                                            // second "=", so "user_profile.php?u=42" gives "42".
                                            if (url.contains("user_profile.php?u=")) {
                                                Intent myintent = new Intent(view.getContext(), UserProfileActivity.class);
                                                myintent.putExtra("userId", url.split("=")[1]);
                                                view.getContext().startActivity(myintent);
                                                return true;
                                            }
                                            else {
                                                // Achievements open on tab 1 with empty user name
                                                // and colour.
                                                if (url.contains("achievements.php?u=")) {
                                                    Intent myintent = new Intent(view.getContext(), AchievementsActivity.class);
                                                    myintent.putExtra("userId", url.split("=")[1]);
                                                    myintent.putExtra("userName", "");
                                                    myintent.putExtra("userColor", "");
                                                    myintent.putExtra("tab", 1);
                                                    view.getContext().startActivity(myintent);
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // No native route matched, so the WebView loads the link itself.
                return false;
            }

            // pageOnCookieDomain is updated first, so bridge calls for this page test the new
            // host.
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                pageOnCookieDomain = isCookieDomainUrl(url);
                if (mWebView.canGoBack()) {
                    ((ImageButton) findViewById(R.id.backButton)).setImageDrawable(getResources().getDrawable(R.drawable.leftarrow));
                }
                else {
                    ((ImageButton) findViewById(R.id.backButton)).setImageDrawable(getResources().getDrawable(R.drawable.leftarrowdisabled));
                }
                if (mWebView.canGoForward()) {
                    ((ImageButton) findViewById(R.id.forwardButton)).setImageDrawable(getResources().getDrawable(R.drawable.rightarrow));
                }
                else {
                    ((ImageButton) findViewById(R.id.forwardButton)).setImageDrawable(getResources().getDrawable(R.drawable.rightarrowdisabled));
                }
                // Runs on every page start, so a token the site rotates in its cookie replaces
                // Server's copy.
                setCookieAsAccessToken();
            }

            // Refreshes the toolbar badges, then injects script that hands the body HTML to
            // processHTML through the "Android" bridge; the head tags only wrap the string, since
            // processHTML just searches it for text.
            public void onPageFinished(WebView view, String url) {
                try {
                    Log.i("setUnreadCounts", "setUnreadCounts - onPageFinished" + url);
                    setUnreadCounts();
                }
                catch (Exception e) {
                    Log.i("setUnreadCountException", "setUnreadCountsException - " + e.getMessage());
                }
                Log.i("WebView", "setAccessToken " + url);
                // A javascript: URL runs the script inside the current page instead of navigating
                // away.
                mWebView.loadUrl("javascript:window.Android.processHTML('<head>'+document.body.innerHTML+'</head>');");
            }
        });

        // Logs the plain destination field, without the access token.
        FlurryAgent.logEvent("" + this.webViewUrl);
        Server.addToAllRequests("" + this.webViewUrl);
        Log.i("WebViewActivity", "WebViewActivity - " + this.webViewUrl);
        // An inapp:// destination (a push's link) goes through this web view's own routing.
        pageOnCookieDomain = isCookieDomainUrl(webViewUrl);
        if (webViewUrl == null || !webViewUrl.startsWith("inapp://")
                || !mWebView.getWebViewClient().shouldOverrideUrlLoading(mWebView, webViewUrl))
            mWebView.loadUrl(webViewUrl);

        // Back goes one step in web history only when there is history; the debounce applies as
        // for every button.
        ImageButton b = (ImageButton) findViewById(R.id.backButton);
        b.setOnTouchListener(new ButtonOnTouchHighlighter(b));
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Compares against the timestamp shared by all buttons; elapsedRealtime keeps
                // counting in deep sleep and is unaffected by changes to the wall clock.
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){ // Not enough time has passed
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        b = (ImageButton) findViewById(R.id.forwardButton);
        b.setOnTouchListener(new ButtonOnTouchHighlighter(b));
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){ // Not enough time has passed
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });

        // Refresh reloads the current page, which also starts the cookie and bridge steps again.
        b = (ImageButton) findViewById(R.id.refreshButton);
        b.setOnTouchListener(new ButtonOnTouchHighlighter(b));
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){ // Not enough time has passed
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Log.i("", "Refresh");
                mWebView.reload();
            }
        });

        // Inside a parent activity the button toggles MainActivity's side actions panel with the
        // reveal icon; started standalone it shows a back icon and finishes.
        b = (ImageButton) findViewById(R.id.showMenu);
        if (getParent() == null) {
            b.setImageDrawable(getResources().getDrawable(R.drawable.backbutton));
        }
        else {
            b.setImageDrawable(getResources().getDrawable(R.drawable.reveal));
        }
        b.setOnTouchListener(new ButtonOnTouchHighlighter(b));
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){ // Not enough time has passed
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (getParent() != null) {
                    if (MainActivity.viewActionsContentView.isActionsShown()) {
                        MainActivity.viewActionsContentView.showContent();
                    }
                    else {
                        MainActivity.viewActionsContentView.showActions();
                    }
                }
                else {
                    finish();
                }
            }
        });

        int currentapiVersion = Build.VERSION.SDK_INT;

        // The four toolbar buttons each open MessagesActivity with a folder extra (inbox, bling,
        // gift, notification); setUnreadCounts fills in their badges.
        msgBtn = ((ImageButton) findViewById(R.id.msgBtn));
        blingBtn = ((ImageButton) findViewById(R.id.blingBtn));
        giftBtn = ((ImageButton) findViewById(R.id.giftsBtn));
        notifBtn = ((ImageButton) findViewById(R.id.notifBtn));

        msgBtn.setOnTouchListener(new ButtonOnTouchHighlighter(msgBtn));
        blingBtn.setOnTouchListener(new ButtonOnTouchHighlighter(blingBtn));
        giftBtn.setOnTouchListener(new ButtonOnTouchHighlighter(giftBtn));
        notifBtn.setOnTouchListener(new ButtonOnTouchHighlighter(notifBtn));

        msgBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){ // Not enough time has passed
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent myintent = new Intent(WebViewActivity.this, MessagesActivity.class);
                myintent.putExtra("folder", "inbox");
                startActivity(myintent);
            }
        });

        blingBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){ // Not enough time has passed
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent myintent = new Intent(WebViewActivity.this, MessagesActivity.class);
                myintent.putExtra("folder", "bling");
                startActivity(myintent);
            }
        });

        giftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){ // Not enough time has passed
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent myintent = new Intent(WebViewActivity.this, MessagesActivity.class);
                myintent.putExtra("folder", "gift");
                startActivity(myintent);
            }
        });

        notifBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){ // Not enough time has passed
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent myintent = new Intent(WebViewActivity.this, MessagesActivity.class);
                myintent.putExtra("folder", "notification");
                startActivity(myintent);
            }
        });

        // Sets Server.hideBanner, which showBanner and updateBanners both check, so banners stay
        // hidden while the flag stays true; nothing here sets it back.
        ImageButton c = (ImageButton) findViewById(R.id.closeBanner);
        ((ImageButton) c).setOnTouchListener(new ButtonOnTouchHighlighter(c));
        ((ImageButton) c).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Server.hideBanner = true;
                ((FrameLayout) findViewById(R.id.powerHourFrameLayout)).setVisibility(View.GONE);
            }
        });

        ((LinearLayout) findViewById(R.id.powerHourLL)).setOnTouchListener(new View.OnTouchListener() {
            // onTouch fires for every motion event, so the debounce lets only the first event in
            // 1000 ms call tapBanner; returning false passes the event on. The discount's dest
            // "webview" is forwarded as is, and any other dest is sent as "sale".
            public boolean onTouch(View v, MotionEvent event) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){ // Not enough time has passed
                    return false;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (Server.getUser().discounts.dest.equals("webview")) {
                    BannerActivity.getInstance().tapBanner(thisActivity, webViewTitle + " Screen", displayedBanner, "webview");
                }
                else {
                    BannerActivity.getInstance().tapBanner(thisActivity, webViewTitle + " Screen", displayedBanner, "sale");
                }
                return false;
            }
        });

        ((LinearLayout) findViewById(R.id.bannerLayout)).setOnTouchListener(new View.OnTouchListener() {
            // Touching the full banner, its info area or the simple banner all report
            // displayedBanner with an empty dest.
            public boolean onTouch(View v, MotionEvent event) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){ // Not enough time has passed
                    return false;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                BannerActivity.getInstance().tapBanner(thisActivity, webViewTitle + " Screen", displayedBanner, "");
                return false;
            }
        });

        ((LinearLayout) findViewById(R.id.bannerInfo)).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){ // Not enough time has passed
                    return false;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                BannerActivity.getInstance().tapBanner(thisActivity, webViewTitle + " Screen", displayedBanner, "");
                return false;
            }
        });

        ((LinearLayout) findViewById(R.id.simpleBannerInfo)).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){ // Not enough time has passed
                    return false;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                BannerActivity.getInstance().tapBanner(thisActivity, webViewTitle + " Screen", displayedBanner, "");
                return false;
            }
        });

        // Set at the end of onCreate, before any touch handler can run, so handlers never see it
        // null.
        thisActivity = this;

        // Primes the list; a null user or non-numeric banner_refresh leaves 15000, while "20"
        // becomes 20000 ms.
        banners = Server.getBanners();
        try {
            bannerInterval = Integer.parseInt(Server.getUser().banner_refresh) * 1000;
        }
        catch(Exception e) {}

        // Shows one banner now; the repeating chain starts in onResume, which follows onCreate.
        bannerAlternate = new Handler();
        showBanner();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the badges after a configuration change, swallowing a missing user or counts.
        super.onConfigurationChanged(newConfig);
        try {
            Log.i("setUnreadCounts", "setUnreadCounts - onConfigurationChanged");
            setUnreadCounts();
        }
        catch (Exception e) {
            Log.i("setUnreadCountException", "setUnreadCountsException - " + e.getMessage());
        }
    }

    static boolean isCookieDomainUrl(String url) {
        try {
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return false;
            }
            host = host.toLowerCase(Locale.US);
            return host.equals(kCookieDomainName) || host.endsWith("." + kCookieDomainName);
        }
        catch (Exception e) {
            return false;
        }
    }

    private void setCookieAsAccessToken() {
        // getCookie returns "a=1; b=2" for this host; each pair is split with limit 2, so
        // "fushite=ab=c" yields token "ab=c". A matching name without "=" throws on parts[1],
        // which is caught and logged.
        String cookieJar = CookieManager.getInstance().getCookie(kCookieDomainName);
        if (cookieJar == null || cookieJar.equals("")) {
            Log.i("WebViewActivity", "EmptyCookie");
            return;
        }

        String cookies[] = cookieJar.split(";");

        for (String s: cookies) {
            String parts[] = s.trim().split("=", 2);
            try {
                if (parts[0].trim().equals("fushite")) {
                    String accessToken = parts[1].trim();
                    Server.setAccessToken(accessToken);
                }
            }
            catch (Exception e) {
                Log.i("WebViewActivity", "CookiesException " + e.getMessage());
            }
        }
    }

    /**
     * Refreshes badges, marks the activity as in front so impressions log, and restarts the banner
     * loop that onPause stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Log.i("setUnreadCounts", "setUnreadCounts - onResume");
            setUnreadCounts();
        }
        catch (Exception e) {
            Log.i("setUnreadCountException", "setUnreadCountsException - " + e.getMessage());
        }
        isInFront = true;
        startBannerRepeating();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (mDialog != null) {
            mDialog.cancel();
        }
        switch (id) {
            case 20:
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

                builder.setMessage(this.messageString).setCancelable(true)
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                mDialog = builder.create();
                break;
            default:
                mDialog = null;
        }
        return mDialog;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setWebViewSettings() {
        mWebView = (WebView) findViewById(R.id.wv);
        mWebView.setBackgroundColor(0x00000000);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        // The database path is built from the cookie domain string.
        webSettings.setDatabasePath("data/data/" + kCookieDomainName + "/databases");
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSavePassword(false);
        webSettings.setSupportMultipleWindows(false);

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.addJavascriptInterface(
                new JavaScriptInterface(this), "Android");
        mWebView.requestFocusFromTouch();
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (Exception e) {}
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " fubarApp/" + versionName + " (Android)");
    }

    /**
     * Bridge object exposed to page script under the name "Android"; only methods annotated
     * JavascriptInterface are callable from the page.
     */
    class JavaScriptInterface {
        Context mContext;
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @android.webkit.JavascriptInterface
        public void setUserObj(String myHtml) {
            Log.i("userObj", "userObj - " + myHtml);
            if (!pageOnCookieDomain) {
                return;
            }
            try {
                if (myHtml.length() > 100) {
                    User user = FuFactory.createGson().fromJson(myHtml, User.class);
                    Server.setUser(user);
                }
            } catch (Exception e) {
                Log.d("syncFrmWebPageException", e.toString());
            }
        }

        @android.webkit.JavascriptInterface
        public void processHTML(String html) {
            Log.i("WebViewActivity", "Fatal Error");
            if (!pageOnCookieDomain) {
                return;
            }
            if (html.contains("Fatal Error:</b> not logged on") || html.contains("Fatal Error:</b> Login Required")) {
                FlurryAgent.logEvent("FatalErrorLogout");
                try {
                    String allRequests = Server.getUser().id + " - ";

                    // Newest first, by walking the list from the last index: requests [a, b, c]
                    // give "id -  c\n |  b\n |  a\n | ".
                    for (int i = Server.getAllRequests().size() - 1; i >= 0; i--) {
                        allRequests += " " + Server.getAllRequests().get(i) + "\n | ";
                    }
                    Log.i("WebViewActivity", "AllRequests - " + allRequests);
                    String errorLabel = "not logged on";
                    if (html.contains("Fatal Error:</b> Login Required")) {
                        errorLabel = "Login Required";
                    }
                    // The event label carries the user id and the request trail built above, and
                    // the action tells the two markers apart.
                    WebViewActivity.this.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Fatal Error")
                            .setAction(errorLabel)
                            .setLabel(allRequests)
                            .build());
                }
                catch (Exception e) {
                    Log.i("WebViewActivity", "Fatal Error Tracking exception");
                }

                try {
                    // The bridge runs off the main thread, so this network call blocks only the
                    // WebView's bridge thread.
                    Server.Requests.logout();
                } catch( Server.Requests.ErrorException e ) {
                    System.out.println( e.response.html );
                    WebViewActivity.this.messageString = e.response.html;
                    return;
                } catch( Exception e ) {
                    FirebaseCrash.report(e);
                    Log.d("logoutException", e.toString());
                    WebViewActivity.this.messageString = e.toString();
                    WebViewActivity.this.messageString = getString( R.string.something_wrong );
                }

                // Clearing the stored item makes the next WebViewActivity fall back to the news
                // feed.
                Server.setWebFeatureItem(null);

                Intent myintent = new Intent(WebViewActivity.this, LoginActivity.class);
                WebViewActivity.this.startActivity(myintent);
                WebViewActivity.this.finish();
            }
        }
    }

    private void resetTopButtons() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    /**
     * For each of the four counters, zero hides the badge and its background and any other value
     * shows both with the number; a null user or counts throws, which every caller catches.
     */
    private void setUnreadCounts() {
        System.out.println("Setting Unread Counts " + Server.getUser().toolbar_unread_counts.inbox + " " + Server.getUser().toolbar_unread_counts.bling + " " + Server.getUser().toolbar_unread_counts.gift + " " + Server.getUser().toolbar_unread_counts.notification);
        if (Server.getUser().toolbar_unread_counts.inbox == 0) {
            ((ImageView) findViewById(R.id.unreadInboxBg)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.unreadInbox)).setVisibility(View.GONE);
        }
        else {
            ((ImageView) findViewById(R.id.unreadInboxBg)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.unreadInbox)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.unreadInbox)).setText("" + Server.getUser().toolbar_unread_counts.inbox);
        }
        if (Server.getUser().toolbar_unread_counts.bling == 0) {
            ((ImageView) findViewById(R.id.unreadBlingBg)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.unreadBling)).setVisibility(View.GONE);
        }
        else {
            ((ImageView) findViewById(R.id.unreadBlingBg)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.unreadBling)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.unreadBling)).setText("" + Server.getUser().toolbar_unread_counts.bling);
        }
        if (Server.getUser().toolbar_unread_counts.gift == 0) {
            ((ImageView) findViewById(R.id.unreadGiftsBg)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.unreadGifts)).setVisibility(View.GONE);
        }
        else {
            ((ImageView) findViewById(R.id.unreadGiftsBg)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.unreadGifts)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.unreadGifts)).setText("" + Server.getUser().toolbar_unread_counts.gift);
        }
        if (Server.getUser().toolbar_unread_counts.notification == 0) {
            ((ImageView) findViewById(R.id.unreadNotificationsBg)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.unreadNotifications)).setVisibility(View.GONE);
        }
        else {
            ((ImageView) findViewById(R.id.unreadNotificationsBg)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.unreadNotifications)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.unreadNotifications)).setText("" + Server.getUser().toolbar_unread_counts.notification);
        }
    }

    /**
     * Removing any queued callBanner before posting keeps at most one in the queue, so repeated
     * resumes do not speed up rotation; nothing is posted when updateBanners returns false.
     */
    void startBannerRepeating() {
        if (updateBanners()) {
            stopBannerRepeating();
            bannerAlternate.postDelayed(callBanner, bannerInterval);
        }
    }

    void stopBannerRepeating() {
        bannerAlternate.removeCallbacks(callBanner);
    }

    /**
     * A null displayedBanner throws inside the try and nothing is logged.
     */
    public void logBannerSeen() {
        try {
            if (isInFront && !lastBannerName.equals(displayedBanner.dname)) {
                lastBannerName = displayedBanner.dname;
                BannerActivity.getInstance().logBannerSeen(displayedBanner.type, displayedBanner.user_id, displayedBanner.id, displayedBanner.dname, webViewTitle + " Screen");
            }
        }
        catch (Exception e) {}
    }

    /**
     * Hides both banner layouts and shows the sale strip with "TITLE - DESC" plus "\nSALE ENDS
     * <end>" when end is non-empty, all upper-cased: title "Sale", desc "20% off", end "" gives
     * "SALE - 20% OFF". The impression is logged once per title, and a destination containing
     * "purchase_android" hides the strip again.
     */
    public void showDiscount() {
        ((LinearLayout) findViewById(R.id.bannerLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.simpleBannerLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.powerHourLayout)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.powerHourLL)).setVisibility(View.VISIBLE);

        String text = Server.getUser().discounts.title + " - " + Server.getUser().discounts.full_desc;
        if (Server.getUser().discounts.end.length() > 0 ) {
            text += "\nSALE ENDS " + Server.getUser().discounts.end;
        }
        text = text.toUpperCase();
        ((TextView) findViewById(R.id.powerHour)).setText(text);

        String img = Server.getUser().discounts.img;
        if (!(img.startsWith("http"))) {
            img = "https://" + WebViewActivity.kCookieDomainName + img;
        }
        // onCreate already fetched the loader, so this only runs if that field was cleared; init
        // sets up the singleton with defaults.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        }
        imageLoader.displayImage(img, (ImageView) findViewById(R.id.powerHourImg), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Out-of-memory failures empty both caches; other failures leave the stub image.
                switch (failReason.getType()) {
                    case OUT_OF_MEMORY:
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        break;
                }
            }
        });
        if (isInFront && !lastBannerName.equals(Server.getUser().discounts.title)) {
            lastBannerName = Server.getUser().discounts.title;
            BannerActivity.getInstance().logBannerSeen("sale", "", Server.getUser().discounts.pct + " pct", Server.getUser().discounts.title, webViewTitle + " Screen");
        }
        if (webViewUrl.contains("purchase_android")) {
            ((FrameLayout) findViewById(R.id.powerHourFrameLayout)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.powerHourLayout)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.powerHourLL)).setVisibility(View.GONE);
        }
    }

    /**
     * With hideBanner set the frame is hidden and nothing else happens; otherwise the frame shows,
     * all four sublayouts are hidden, and one random banner is filled in. Any exception leaves the
     * view as far as it got.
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

            // No list yet: a background request for banners starts and nothing is shown this time.
            if (banners == null) {
                new Thread() {
                    public void run() {
                        try {
                            Server.Requests.getBanners();
                        }
                        catch (Exception e) {}
                    }
                }.start();
                return;
            }
            int arrayLength = banners.length;
            // Math.random times the length floors to a valid index, 0 to 2 for three banners; an
            // empty array yields index 0 and throws, which the outer catch swallows.
            int rand = (int )(Math.random() * banners.length);
            displayedBanner = banners[rand];

            ((TextView) findViewById(R.id.bannerType)).setText(displayedBanner.type);
            ((TextView) findViewById(R.id.bannerId)).setText(displayedBanner.id);
            ((TextView) findViewById(R.id.bannerUserId)).setText(displayedBanner.user_id);

            String color;
            // "blast" and "happyhour" banners use the full layout with user name, HTML status and
            // two images; every other type uses the simple layout.
            if (displayedBanner.type.equals("blast") || displayedBanner.type.equals("happyhour")) {
                ((LinearLayout) findViewById(R.id.bannerLayout)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.bannerUserName)).setText(displayedBanner.dname);
                ((TextView) findViewById(R.id.bannerUserMsg)).setText(Html.fromHtml(displayedBanner.status));
                color = displayedBanner.lclass_color;
                // A missing colour falls back to white; a malformed hex makes Color.parseColor
                // throw, leaving the banner half filled.
                if (color == null || color.equals("")) {
                    color = "FFFFFF";
                }
                ((TextView) findViewById(R.id.bannerUserName)).setTextColor(Color.parseColor("#" + color));

                String img = displayedBanner.img;
                if (!(img.startsWith("http"))) {
                    img = "https://" + WebViewActivity.kCookieDomainName + img;
                }
                if (imageLoader == null) {
                    imageLoader = ImageLoader.getInstance();
                    imageLoader.init(ImageLoaderConfiguration.createDefault(this));

                }
                imageLoader.displayImage(img, (ImageView) findViewById(R.id.bannerImg), options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        switch (failReason.getType()) {
                            case OUT_OF_MEMORY:
                                imageLoader.clearMemoryCache();
                                imageLoader.clearDiscCache();
                                break;
                        }
                    }
                });

                imageLoader.displayImage(displayedBanner.photo_url, (ImageView) findViewById(R.id.bannerUserImg), options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        switch (failReason.getType()) {
                            case OUT_OF_MEMORY:
                                imageLoader.clearMemoryCache();
                                imageLoader.clearDiscCache();
                                break;
                        }
                    }
                });
            }
            else {
                ((LinearLayout) findViewById(R.id.simpleBannerLayout)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.simpleBannerTitle)).setText(displayedBanner.dname);
                ((TextView) findViewById(R.id.simpleBannerMsg)).setText(Html.fromHtml(displayedBanner.status));
                color = displayedBanner.lclass_color;
                if (color == null || color.equals("")) {
                    color = "FFFFFF";
                }
                ((TextView) findViewById(R.id.simpleBannerTitle)).setTextColor(Color.parseColor("#" + color));

                String img = displayedBanner.img;
                if (!(img.startsWith("http"))) {
                    img = "https://" + WebViewActivity.kCookieDomainName + img;
                }
                if (imageLoader == null) {
                    imageLoader = ImageLoader.getInstance();
                    imageLoader.init(ImageLoaderConfiguration.createDefault(this));

                }
                imageLoader.displayImage(img, (ImageView) findViewById(R.id.simpleBannerImg), options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        switch (failReason.getType()) {
                            case OUT_OF_MEMORY:
                                imageLoader.clearMemoryCache();
                                imageLoader.clearDiscCache();
                                break;
                        }
                    }
                });

            }
            // Logs the impression only after the views are filled, and only while the activity is
            // in front.
            logBannerSeen();
        }
        catch(Exception e) {}
    }

    /**
     * Returns whether the rotation loop should run: false for no list, hidden banners, banners
     * turned off without a discount, or any exception. With banners off but a discount present it
     * shows the sale strip and returns true; otherwise it rewrites the "pendingcomments" banner's
     * name with the current count.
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

            if ((banners != null) && !Server.getUser().banner_display) {
                if (Server.getUser().discounts != null) {
                    ((FrameLayout) findViewById(R.id.powerHourFrameLayout)).setVisibility(View.VISIBLE);
                    showDiscount();
                }
                else {
                    ((FrameLayout) findViewById(R.id.powerHourFrameLayout)).setVisibility(View.GONE);
                    return false;
                }
            }
            else {
                // The count picks the word: 1 gives the singular " comment", any other count the
                // plural.
                for (int counter = 0; counter < Server.getBanners().length; counter++) {
                    if (Server.getBanners()[counter].type.equals("pendingcomments")) {
                        String comments = " comments";
                        if (Server.getUser().toolbar_unread_counts.pendingcomments == 1) {
                            comments = " comment";
                        }
                        Server.getBanners()[counter].dname = "You have " + Server.getUser().toolbar_unread_counts.pendingcomments + " pending " + comments;

                        if (Server.getUser().toolbar_unread_counts.pendingcomments == 0) {
                            // removeElement returns a new array without the first equal element,
                            // which replaces Server's list; returning at once stops the loop from
                            // indexing past the shorter list.
                            Server.setBanners(ArrayUtils.removeElement(Server.getBanners(), Server.getBanners()[counter]));
                            return true;
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onStart() {
        Log.i("WebViewActivity", "WebViewActivity onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i("WebViewActivity", "WebViewActivity onStop");
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.i("WebViewActivity", "WebViewActivity onPause");
        super.onPause();
        isInFront = false;
        stopBannerRepeating();
    }

    @Override
    public void onBackPressed() {
        try {
            updateBanners();
            Log.i("WebViewActivity", "WebViewActivity onBackPressed " + getParent());
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
            else if (getParent() == null) {
                finish();
            }
            else if (MainActivity.viewActionsContentView.isActionsShown()) {
                finish();
            }
            else {
                MainActivity.viewActionsContentView.showActions();
            }
        }
        catch (Exception e) {}
    }
}
