package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvitra.mobile.FubarMainActivity;
import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.User;
import com.dorvitra.mobile.utils.FuFactory;
import com.dorvitra.mobile.utils.Server;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SignupActivity extends Activity {
	public static final String kCookieDomainName = Server.kCookieDomainName;
	static int ACTIVITY_NO = 1;
	private WebView mWebView;
	private String webViewUrl;
	private String webViewTitle;
	private int webViewId;
	/**
	 * Volatile because onPageStarted writes it on the UI thread, while setUserObj reads it on the
	 * background thread the web view uses for JavaScript interface calls.
	 */
	private volatile boolean pageOnCookieDomain = false;
	private ProgressBar viewContentProgress;
	private Dialog mDialog;
	/**
	 * Text shown by the dialog with id 20.
	 */
	private String messageString = "";
	ImageButton notifBtn;
	ImageButton msgBtn;
	ImageButton blingBtn;
	ImageButton giftBtn;
	Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		tracker = FubarMainActivity.getGaTracker();
		mWebView = (WebView) findViewById(R.id.wv);
		viewContentProgress = (ProgressBar) findViewById(R.id.progress);
		// Settings and the web view client must be in place before loadUrl below, so the first
		// page already runs JavaScript and its links pass through shouldOverrideUrlLoading.
		setWebViewSettings();
		
		// Requires extras on the launching intent; without them the bundle is null and the reads
		// below throw.
		Bundle bundle = getIntent().getExtras();
		webViewId = bundle.getInt("webview_key");
		webViewTitle = bundle.getString("webview_title");
		webViewUrl = bundle.getString("webview_url"); 
		
		// Black background until the web page is available
		View wv = this.findViewById(R.id.webViewLinearLayout);
		wv.setBackgroundColor(Color.BLACK);

		// Weight-based height for the web view container
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				0, 
				90f);
		View wvcntr = this.findViewById(R.id.webviewContainer);
		wvcntr.setLayoutParams(lp);
		
		String url = 
				webViewUrl;

		// Registered before loadUrl so scripts on the first page can already call it.
		JavaScriptInterface jsInterface = new JavaScriptInterface(this);
		mWebView.addJavascriptInterface(jsInterface, "Android");
		
		// Set before loadUrl so setUserObj has a value even before onPageStarted fires for the
		// first page.
		pageOnCookieDomain = WebViewActivity.isCookieDomainUrl(url);
		mWebView.loadUrl(url);
		TextView title = (TextView) findViewById(R.id.featureTitle);
		title.setText(webViewTitle);
		mWebView.requestFocusFromTouch();
		mWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{ 
				viewContentProgress.setProgress(progress);

				// The bar hides when a load reaches 100 and shows for any lower value, so it
				// reappears on each new navigation.
				if (progress == 100) {
					viewContentProgress.setVisibility(View.GONE);
					String title = mWebView.getTitle();
					if (title == null || "".equals(title)) {
						title = webViewTitle;
					}
				}
				else
					viewContentProgress.setVisibility(View.VISIBLE);
			}

			public void onConsoleMessage(String message, int lineNumber, String sourceID)
		    {
		        System.out.println(message+" -- From line "+lineNumber+" of "+sourceID);
		    }
			
			@Override
			public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
				System.out.println(message);
				jsResult.confirm();
				return true;
			}
		});
	}
	
	/* called when the page requests inapp://close */
	
	private void setCookieAsAccessToken(){
		CookieManager cookieManager = CookieManager.getInstance();
		String cookieStringStr = cookieManager.getCookie(this.kCookieDomainName);
		if (cookieStringStr != null && !cookieStringStr.equals("")){
			String[] cookies = cookieStringStr.split(";");
			for (String curCookieString : cookies) {
				String[] curCookie = curCookieString.trim().split("=", 2);
				try {
					if (curCookie[0].trim().equals("fushite")){
						Server.setAccessToken(curCookie[1].trim());
					}
				} catch (Exception e)
				{
					Log.i("WebViewActivity","CookiesException " + e.getMessage());
				}
			}
		} else
		{
			Log.i("WebViewActivity","EmptyCookie");
		}
	}
	
	/**
	 * Resets the web view scale to 100 percent on each configuration change.
	 */
	public void adjustHeights(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWebView.setInitialScale(100);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adjustHeights();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		if (mDialog != null) {
			mDialog.cancel();
		}
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		switch (id) {
		case 20:
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
			builder.setMessage(messageString )
			.setCancelable(true)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});			
			mDialog = builder.create();
			return mDialog;
		default:
			mDialog = null;
		}
		return mDialog;
	}

	class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}
		
		/** Set the current user from JSON sent by a page of the site */
		@android.webkit.JavascriptInterface
		public void setUserObj(String user) {
			if (!pageOnCookieDomain) {
				return;
			}
			try{
				if (user.length() > 100){
					User newUserObj = FuFactory.createGson().fromJson(user, User.class);
					Server.setUser(newUserObj);
				}
			} catch (Exception err){
				Log.d("syncFromWebPageException", err.toString());
			}
		}
		
		@android.webkit.JavascriptInterface
		public void showHTML(String html) {
			Log.i("html", "html - " + html);
		}
	}
	
	public void setWebViewSettings() {
		mWebView = (WebView) findViewById(R.id.wv);
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);

		settings.setDatabaseEnabled(true);
		// Built from the cookie domain string as "data/data/<domain>/databases".
		String databasePath = "data/data/" + kCookieDomainName + "/" + "databases";
		settings.setDatabasePath(databasePath);
		settings.setDomStorageEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);

		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);

		settings.setSavePassword(false);

		settings.setSupportMultipleWindows(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Stays empty if the package lookup fails, so the agent then ends in "fubarApp/
		// (Android)".
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {

		}

		// set user agent
		settings.setUserAgentString(settings.getUserAgentString() + " fubarApp/" + version + " (Android)");
		// Keep page navigation inside the web view and handle the close request
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the web view from loading the inapp URL. The token is
				// copied from the cookies before finish(). Analytics errors are swallowed so they
				// cannot prevent the close.
				if (url.startsWith("inapp://close")){
					try {
					tracker.send(new HitBuilders.EventBuilder()
				    .setCategory("New User")
				    .setAction("Signed Up")
				    .setLabel("Signed Up")
				    .build());
					} catch (Exception e) {}

					setCookieAsAccessToken();
					finish();
					return true;
				} else{
					// Returning false lets the web view load every other URL itself, keeping
					// navigation inside it.
					return false;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Refreshed on each navigation, so a page that leaves the cookie domain loses
				// setUserObj access.
				pageOnCookieDomain = WebViewActivity.isCookieDomainUrl(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});
	}

    @Override
    protected void onStart() {
        // The activity is about to become visible.
    	Log.i("SignupActivity", "WebViewActivity onStart");
        super.onStart();
    }
    @Override
    protected void onStop() {
        // The activity is no longer visible (it is now "stopped")
    	Log.i("SignupActivity", "WebViewActivity onStop");
        super.onStop();
    }
	/**
	 * When hosted in a parent, shows the actions before closing
	 */
	@Override
	public void onBackPressed() {
		Log.d("CDA", "onBackPressed Called");
		// Inside a parent, a back press first shows the actions, and a second press while they are
		// shown finishes the activity. Standalone, a back press just finishes.
		if (this.getParent() != null) {
			if (MainActivity.viewActionsContentView.isActionsShown()) {
				this.finish();
			} else {
				MainActivity.viewActionsContentView.showActions();
			}
		} else {
			this.finish();
		}
	}
}
