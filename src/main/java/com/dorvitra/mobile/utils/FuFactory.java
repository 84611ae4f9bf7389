package com.dorvitra.mobile.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.activities.BlingShopActivity;
import com.dorvitra.mobile.activities.LoginActivity;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

public class FuFactory {

	public static Gson createGson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Null fields are written as JSON null instead of being left out.
		gsonBuilder.serializeNulls();
		gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES); // map lower_case_with_underscores JSON names to fields
		return gsonBuilder.create();
	}
	
	/**
	 * Dialog id codes, each with a distinct value.
	 */
	public static final int kDialogEmailError = 0;
	public static final int kDialogLoading = 1;
	public static final int kDialogPasswordError = 2;
	public static final int kDialogConfirmation = 10;
	public static final int kDialogSimpleMessage = 20;
	public static final int kDialogResponseError = 1000;
	public static final int kDialogGeneralResponseError = 1001;
	/**
	 * An instance field, unlike the static members, so it needs a FuFactory object. It accepts 1
	 * to 256 letters, digits or + . _ % -, then @, then a host label starting with a letter or
	 * digit, then one or more dot-separated labels of the same kind.
	 */
	public final Pattern kEmailPatern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	/**
	 * Static map from id to WebView; getWebView returns null for an id with no entry.
	 */
	public final static HashMap<Integer, WebView> mWebViews = new HashMap<Integer, WebView>();
	
	public static WebView getWebView(int id) {
		return mWebViews.get(id); 
	}
	
	/**
	 * Builds a new WebView for the given activity, which is also used to show error toasts.
	 */
	@SuppressLint("SetJavaScriptEnabled") public static WebView createWebView(final Activity activity) {	
		WebView webView = new WebView(activity);
		webView.setBackgroundColor(Color.TRANSPARENT);		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath("data/data/social.example/databases");
		webSettings.setDomStorageEnabled(true);
		webSettings.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Keeps the platform's default user agent and appends a fixed suffix.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " (social.example mobile andrioid)");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSavePassword(false);
		webSettings.setSupportMultipleWindows(false);
		// LOAD_NO_CACHE makes every load go to the network instead of the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    System.out.println(url);
			    if (url.startsWith("inapp://blingshop-")) {
			    	System.out.println("showBling - " + url.split("-")[1]);
			    	// The id reaches BlingShopActivity through Server, not through the Intent, so
			    	// it must be set before the activity starts.
			    	Server.setRecipientId(url.split("-")[1]);
			    	Intent i = new Intent(view.getContext(), BlingShopActivity.class); 
					view.getContext().startActivity(i);
					// Returning true stops the WebView from loading the inapp URL itself.
					return true;
			    } else if (url.startsWith("inapp://purchase-")) {
			    	// Loads the purchase page in this same view, using the same '-' split to get
			    	// the recipient.
			    	view.loadUrl(Server.kSiteUrl + "/mobile/purchase_android.php?recipient=" + url.split("-")[1]);
			    	return true;
			    } else if (url.startsWith("inapp://close")) {
			    	Intent i = new Intent(view.getContext(), LoginActivity.class); 
					view.getContext().startActivity(i);
			    	return true;
			    }
			    // Any other URL returns false, so the WebView loads it normally.
			    return false;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			    Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			}
        });
		return webView;
	}

	/**
	 * Fills the shared header views from Server.getUser() and does nothing when there is no user.
	 * Any exception, such as a layout missing one of the views or a null buzz object, is caught
	 * and logged, which can leave the bar partly filled.
	 */
	public static void setUserBar(Activity activity) {
        try {
            if (Server.getUser() != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int profileImage = ((ImageView) activity.findViewById(R.id.profileImage)).getLayoutParams().width;
                int points = ((TextView) activity.findViewById(R.id.points)).getLayoutParams().width;
                ((ImageView) activity.findViewById(R.id.profileImage)).setImageBitmap(Server.fetchImage(Server.getUser().profile_image));
                ((TextView) activity.findViewById(R.id.nickname)).setText(" "+Server.getUser().nickname);
                ((TextView) activity.findViewById(R.id.points)).setText(" Points: "+Server.getUser().points);
                ((TextView) activity.findViewById(R.id.credits)).setText(" Credits: "+Server.getUser().credits);
                ((TextView) activity.findViewById(R.id.level)).setText(" Level: "+Server.getUser().level+" ("+Server.getUser().level_description+")");
                ((TextView) activity.findViewById(R.id.buzz)).setText(" Buzz: "+Server.getUser().buzz.buzz_text);
                InputStream stream1 = null;
                InputStream stream2 = null;
                // If the first open throws, the second is never tried and its stream stays null.
                try {
                    // Integer division maps a percentage to an asset index: 47 becomes 9, so
                    // level-meter_9.png is loaded.
                    stream1 = activity.getResources().getAssets().open("level-meter_assets/level-meter_" + Server.getUser().level_control.round_percent / 5 + ".png");
                    stream2 = activity.getResources().getAssets().open("buzz-meter_assets/buzz-meter_" + Server.getUser().buzz.round_buzz_percent / 5 + ".png");
                } catch (IOException exception) {

                }
                try {
                    ((ImageView) activity.findViewById(R.id.levelMeter)).setImageBitmap(BitmapFactory.decodeStream(stream1));
                    ((ImageView) activity.findViewById(R.id.buzzMeter)).setImageBitmap(BitmapFactory.decodeStream(stream2));
                } finally {
                    // The finally block closes whichever streams were opened; an IOException from
                    // close reaches the outer catch and is logged.
                    if (stream1 != null) stream1.close();
                    if (stream2 != null) stream2.close();
                }
            }
        } catch (Exception exception) {
            Log.i("setUserBarException", "setUserBarException - " + exception.getMessage());
        }
	}
	
}
