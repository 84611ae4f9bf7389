/*
 * A single shared object picks a random banner from the server's banner list, fills the calling
 * screen's banner views, and routes a tap on a banner to the matching screen or purchase flow.
 * showBanner stores the calling activity and the chosen banner, then logs a view. tapBanner stores
 * the tapped banner and activity, which the purchase dialogs, background threads and the handler
 * read later. Each purchase runs its server request on a new thread and posts either a fixed
 * success key or error text to the handler, which logs the purchase and shows a custom toast. All
 * of this state lives in fields of one instance, so a later showBanner or tapBanner call replaces
 * the activity and banner that pending callbacks will see.
 */
package com.dorvitra.mobile.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.Banner;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BannerActivity {

    /**
     * Text that the background purchase threads set before posting to the handler. The blingSent
     * branch of the handler shows it as the toast text, so it must be assigned before the message
     * is sent.
     */
    private String messageString = "";
    /**
     * Holds the last custom toast so that the purchase methods can cancel it before they open a
     * progress dialog.
     */
    private Toast toast;
    /**
     * One progress dialog shared by every purchase flow. Each flow replaces it when it starts, and
     * the background thread dismisses it when the request ends.
     */
    private ProgressDialog progressDialog;
    private static LayoutInflater inflater;
    /**
     * Refreshed from Server.getBanners() on every showBanner call; the random pick reads from this
     * array.
     */
    public Banner[] banners;
    /**
     * The banner rendered by the latest showBanner call. logBannerSeen's thread reads this field
     * when the thread runs.
     */
    public Banner displayedBanner;
    /**
     * Set by tapBanner for every screenSettings value except "sale" and "webview". The confirm
     * dialogs, purchase threads and handler read it for prices, names, ids and tracking text.
     */
    public Banner tappedBanner;
    /**
     * Screen name from the latest tap. The handler appends it to the "Banner Purchase" tracking
     * line after a purchase succeeds.
     */
    public String incomingScreenName = "";
    /**
     * dname of the last banner that was logged as seen. logBannerSeen compares against it, so
     * showing a banner with the same name again sends no second "Banner Seen" event.
     */
    public String lastBannerName = "";
    /**
     * Context for every toast, dialog and intent started from the purchase flows. It must be set
     * by showBanner or tapBanner before showToast or any buy method runs.
     */
    public Activity senderActivity;
    /**
     * Created lazily on the first showBanner call and then reused for every banner image.
     */
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    boolean isFetching = false;

    /**
     * Fixed keys that the purchase threads post on success. The handler compares message.obj
     * against them to tell a success from error text that should be shown as it is.
     */
    final String extra11sBought = "Extra 11s bought";
    final String extraAbilityPointsBought = "Extra Ability Points bought";
    final String blingSent = "Bling Sent";

	/**
	 * Created eagerly when the class loads; getInstance returns this same object to every caller.
	 */
	private static BannerActivity ourInstance = new BannerActivity();

	/**
	 * Inflates R.layout.toast_custom from senderActivity and shows it centered with the given
	 * duration, keeping it in toast so it can be cancelled later. Empty text returns before
	 * anything is inflated. A null senderActivity would throw here.
	 */
	public void showToast(String text, int dur){
        if(text.length() == 0){
            return;
        }

        LayoutInflater inflater = senderActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.toast_custom, null);
        TextView tv = (TextView)view.findViewById(R.id.texttoast);
        tv.setText(text);


        // The toast is built from the activity's base context, while its view was inflated through
        // the activity's own inflater above.
        this.toast = new Toast(senderActivity.getBaseContext());
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        this.toast.setView(view);
        this.toast.setDuration(dur);
        this.toast.show();
    }

	/**
	 * Every caller gets the single instance created at class load, so banner and activity fields
	 * are shared by all screens.
	 */
	public static BannerActivity getInstance() {
		return ourInstance;
	}

	/**
	 * Private so that no instance other than ourInstance can exist.
	 */
	private BannerActivity() {
	}

    /**
     * Receives the outcome of each purchase thread. Each of the three success keys starts a thread
     * that sends a "Banner Purchase" tracking line built from tappedBanner and incomingScreenName,
     * then shows a confirmation. Any other string is error text and is shown directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            isFetching = false;
            // Every sender in this class posts a String as obj through obtainMessage(1, ...), so
            // the cast matches what the threads send.
            String receivedString = (String) message.obj;

            if (receivedString.equals(extra11sBought)) {
                new Thread() {
                    public void run() {
                        try {
                            // Tracking runs on its own thread, and any exception is swallowed so a
                            // failed tracking call never affects the toast.
                            Server.Requests.track("Banner Purchase - " + tappedBanner.type + " - " + tappedBanner.user_id + " - " + tappedBanner.id + " - " + tappedBanner.dname + " - " + incomingScreenName);
                        } catch (Exception ee) {
                        }
                    }
                }.start();

                // For extra 11s, the confirmation comes from Server.getMessage() rather than from
                // messageString.
                showToast(Server.getMessage().message_text, Toast.LENGTH_LONG);
            } else if (receivedString.equals(extraAbilityPointsBought)) {
                new Thread() {
                    public void run() {
                        try {
                            Server.Requests.track("Banner Purchase - " + tappedBanner.type + " - " + tappedBanner.user_id + " - " + tappedBanner.id + " - " + tappedBanner.dname + " - " + incomingScreenName);
                        } catch (Exception ee) {
                        }
                    }
                }.start();

                showToast(Server.getMessage().message_text, Toast.LENGTH_LONG);
            } else if (receivedString.equals(blingSent)) {
                new Thread() {
                    public void run() {
                        try {
                            Server.Requests.track("Banner Purchase - " + tappedBanner.type + " - " + tappedBanner.user_id + " - " + tappedBanner.id + " - " + tappedBanner.dname + " - " + incomingScreenName);
                        } catch (Exception ee) {
                        }
                    }
                }.start();

                // For bling, buyBlingItem copies the server message into messageString just before
                // posting, so this toast shows that text.
                if(messageString.length() > 0){
                    showToast(messageString, Toast.LENGTH_LONG);
                }

                // Refreshes the bling icons and bottom bar only when the purchase came from
                // MembersActivity and the banner type is "powerup"; other screens and types get
                // only the toast.
                if(senderActivity instanceof MembersActivity){
                    if(tappedBanner.type.equals("powerup")){
                        ((MembersActivity) senderActivity).refreshBlingIcons();
                        ((MembersActivity) senderActivity).refreshBottomBar();
                    }
                }

            } else {
                // Error path. An empty error string shows nothing, matching the early return in
                // showToast.
                if (receivedString.length() > 0) {
                    showToast(receivedString, Toast.LENGTH_LONG);
                }
            }
        }
    };

	/**
	 * Makes the banner containers visible, picks a random banner, and writes its type, id and user
	 * id into text views. It then fills either the simple layout or the user layout depending on
	 * the type, and logs the view. The layout argument is not read.
	 */
	@SuppressLint("InflateParams")
	public void showBanner(final Activity activity, final String screenName, int layout){
		// Stored first so that later showToast and purchase calls use this screen as their
		// context.
		senderActivity = activity;
		banners = Server.getBanners();
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every view is looked up through the decor view, so the activity's content must contain
		// these ids. A missing id makes findViewById return null, and the following setVisibility
		// call throws.
		View layout_view = activity.getWindow().getDecorView();

        FrameLayout frameLayout = (FrameLayout)layout_view.findViewById(R.id.powerHourFrameLayout);
        frameLayout.setVisibility(View.VISIBLE);

        LinearLayout powerHourLayout = (LinearLayout)layout_view.findViewById(R.id.powerHourLayout);
        powerHourLayout.setVisibility(View.VISIBLE);

        LinearLayout powerHourLL = (LinearLayout)layout_view.findViewById(R.id.powerHourLL);
        powerHourLL.setVisibility(View.VISIBLE);

        LinearLayout bannerLayout = (LinearLayout)layout_view.findViewById(R.id.bannerLayout);
        bannerLayout.setVisibility(View.VISIBLE);

        LinearLayout simpleBannerLayout = (LinearLayout)layout_view.findViewById(R.id.simpleBannerLayout);
        simpleBannerLayout.setVisibility(View.VISIBLE);

        Banner[] pBanner = banners;

        int size = pBanner.length;
        // Math.random() is in [0, 1), so the index is in [0, size-1]. With 4 banners and a draw of
        // 0.73, 0.73 × 4 = 2.92 truncates to 2. An empty array gives index 0, and the access below
        // throws ArrayIndexOutOfBoundsException.
        int idx = (int) (Math.random() * (double) size);
        displayedBanner = pBanner[idx];
        TextView typeTv = (TextView)layout_view.findViewById(R.id.bannerType);
        typeTv.setText(displayedBanner.type);

        TextView idTv = (TextView)layout_view.findViewById(R.id.bannerId);
        idTv.setText(displayedBanner.id);

        TextView userIdTv = (TextView)layout_view.findViewById(R.id.bannerUserId);
        userIdTv.setText(displayedBanner.user_id);

        // Types other than "blast" and "happyhour" fill the simple layout with a title, an HTML
        // status and one image. Those two types fill the user layout, which adds a colored name
        // and a user photo. Both containers were already made visible above.
        if(!displayedBanner.type.equals("blast") && !displayedBanner.type.equals("happyhour")){
            simpleBannerLayout.setVisibility(View.VISIBLE);

            TextView tv = (TextView)layout_view.findViewById(R.id.simpleBannerTitle);
            tv.setText(displayedBanner.dname);

            TextView messageTv = (TextView)layout_view.findViewById(R.id.simpleBannerMsg);
            // status is parsed as HTML, so markup in the server text is rendered as styled text.
            messageTv.setText(Html.fromHtml(displayedBanner.status));

        String img = displayedBanner.img;
        // An image path that does not begin with "http" is treated as relative and gets the https
        // scheme and a fixed site host prefixed. Full URLs pass through unchanged.
        if(!img.startsWith("http")) img = "https://" + "social-site.example" + img;

            // ImageLoader is the library's process-wide singleton. This field is filled and
            // initialized with default configuration the first time a banner is shown.
            if(imageLoader == null){
                imageLoader = ImageLoader.getInstance();
                imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
            }

            imageLoader.displayImage(img, (ImageView)layout_view.findViewById(R.id.simpleBannerImg), options, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    // Only OUT_OF_MEMORY gets any handling: both the memory and disc caches are
                    // cleared so later loads have room. Other failure types leave the image view
                    // as it is.
                    switch(failReason.getType()){
                        case IO_ERROR:

                            break;
                        case OUT_OF_MEMORY:
                            imageLoader.clearMemoryCache();
                            imageLoader.clearDiscCache();
                            break;
                        case NETWORK_DENIED:

                            break;
                        case UNKNOWN:

                            break;
                    }
                }
            });

        }
        else {
            bannerLayout.setVisibility(View.VISIBLE);

            TextView tv = (TextView)layout_view.findViewById(R.id.bannerUserName);
            tv.setText(displayedBanner.dname);

            TextView messageTv = (TextView)layout_view.findViewById(R.id.bannerUserMsg);
            messageTv.setText(Html.fromHtml(displayedBanner.status));

            String lclass_color = displayedBanner.lclass_color;
            // A null or empty color falls back to "FFFFFF". Otherwise the value must be bare hex:
            // "FF0000" becomes "#FF0000". A malformed value makes Color.parseColor throw
            // IllegalArgumentException.
            if(lclass_color == null || lclass_color.equals("")) lclass_color = "FFFFFF";
            TextView userTv = (TextView)layout_view.findViewById(R.id.bannerUserName);
            userTv.setTextColor(Color.parseColor("#" + lclass_color));

            String img = displayedBanner.img;
            // Same relative-path prefixing as in the simple layout branch.
            if(!img.startsWith("http")) img = "https://" + "social-site.example" + img;

            if(imageLoader == null){
                imageLoader = ImageLoader.getInstance();
                imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
            }

            imageLoader.displayImage(img, (ImageView)layout_view.findViewById(R.id.bannerImg), options, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    switch(failReason.getType()){
                        case IO_ERROR:

                            break;
                        case OUT_OF_MEMORY:
                            imageLoader.clearMemoryCache();
                            imageLoader.clearDiscCache();
                            break;
                        case NETWORK_DENIED:

                            break;
                        case UNKNOWN:

                            break;
                    }
                }
            });


            // photo_url is passed to the loader unchanged, with no host prefix, unlike img.
            imageLoader.displayImage(displayedBanner.photo_url, (ImageView)layout_view.findViewById(R.id.bannerUserImg), options, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    switch(failReason.getType()){
                        case IO_ERROR:

                            break;
                        case OUT_OF_MEMORY:
                            imageLoader.clearMemoryCache();
                            imageLoader.clearDiscCache();
                            break;
                        case NETWORK_DENIED:

                            break;
                        case UNKNOWN:

                            break;
                    }
                }
            });
        }


        // Logging runs after the views are filled, using the displayedBanner chosen above.
        logBannerSeen(screenName);

	}

    /**
     * Sends a "Banner Seen" event only when displayedBanner's dname differs from the previous one,
     * then records the new name. The outer catch swallows failures such as displayedBanner being
     * null.
     */
    public void logBannerSeen(final String screenName){
        try{
            if(!lastBannerName.equals(displayedBanner.dname)) {
                lastBannerName = displayedBanner.dname;

                new Thread() {
                    public void run() {
                        try {
                            // Reads displayedBanner when the thread runs, not when it is started.
                            Server.Requests.track("Banner Seen - " + displayedBanner.type + " - " + displayedBanner.user_id + " - " + displayedBanner.id + " - " + screenName);
                        } catch (Exception ee) {
                        }
                    }
                }.start();
            }
        }
        catch(Exception e) {

        }

    }

    /**
     * Routes a tap. screenSettings "sale" and "webview" are handled first and return without
     * touching tappedBanner, so the banner argument is ignored for them. Otherwise the banner is
     * stored and dispatched on its type. A type that matches no branch is only tracked.
     */
    public void tapBanner(final Activity activity, final String screenName, final Banner banner, final String screenSettings){
        incomingScreenName = screenName;
        if(screenSettings.equals("sale")){
            new Thread() {
                public void run() {
                    try {
                        // Reads the user's discount percent and title on the tracking thread. An
                        // exception, such as a null user, is swallowed.
                        Server.Requests.track("Banner Tapped - sale -  - " + Server.getUser().discounts.pct + " pct - " + Server.getUser().discounts.title + " - " + screenName);
                    } catch (Exception ee) {
                    }
                }
            }.start();

            // When the user has android_inapp set, GetCreditsActivity opens with the user id and
            // coupon code. Otherwise the web purchase page opens, with the coupon appended only
            // when its code is non-empty.
            if(Server.getUser() != null && Server.getUser().android_inapp) {
                Intent intent = new Intent(activity, GetCreditsActivity.class);
                intent.putExtra("userId", Server.getUser().id);
                intent.putExtra("coupon", Server.getUser().discounts.code);
                activity.startActivity(intent);
            }else{
                WebFeatureItem webItem = new WebFeatureItem();
                webItem.title = "Get Credits";
                webItem.dest = Server.kSiteUrl + "/mobile/purchase_android.php?recipient=" + Server.getUser().id;

                if(Server.getUser().discounts.code.length() > 0){
                    webItem.dest = webItem.dest + "&coupon=" + Server.getUser().discounts.code;
                }
                // WebViewActivity is started with no extras, so the item has to be stored in
                // Server by setWebFeatureItem before startActivity is called.
                webItem.id = 2000;
                Server.setWebFeatureItem(webItem);
                Intent wb = new Intent(activity, WebViewActivity.class);
                activity.startActivity(wb);
            }
            return;
        }else if(screenSettings.equals("webview")){
            WebFeatureItem webItem = new WebFeatureItem();
            webItem.title = "";
            // The page to open is taken from the user's discounts.value, not from the banner.
            webItem.dest = Server.getUser().discounts.value;
            webItem.id = 3000;
            Server.setWebFeatureItem(webItem);
            Intent wb = new Intent(activity, WebViewActivity.class);
            activity.startActivity(wb);
            return;
        }

        // Both fields are assigned before the tracking thread starts and before any dialog opens,
        // because those read them later.
        tappedBanner = banner;
        senderActivity = activity;

        new Thread() {
            public void run() {
                try {
                    Server.Requests.track("Banner Tapped - " + tappedBanner.type + " - " + tappedBanner.user_id + " - " + tappedBanner.id + " - " + tappedBanner.dname + " - " + screenName);
                } catch (Exception ee) {
                }
            }
        }.start();

        // If the tap happens on UserProfileActivity, that screen reloads in place for the banner's
        // user. From any other screen, a new profile screen opens with name, color and photo
        // passed as extras.
        if(tappedBanner.type.equals("happyhour")){
            if(activity instanceof UserProfileActivity){
                ((UserProfileActivity)activity).refreshUser(tappedBanner.user_id);
            }else{
                Intent userIntent = new Intent(activity, UserProfileActivity.class);
                userIntent.putExtra("userId", tappedBanner.user_id);
                userIntent.putExtra("userName", tappedBanner.dname);
                userIntent.putExtra("userColor", tappedBanner.lclass_color);
                userIntent.putExtra("userImageUrl", tappedBanner.photo_url);
                activity.startActivity(userIntent);
            }
        }
        else if(tappedBanner.type.equals("lebling")){
            Intent shopIntent = new Intent(activity, BlingShopActivity.class);
            // "lebling" and "poweruppitch" open the same shop on tabs 2 and 1. "blingtab" lower
            // down takes the tab from the banner itself.
            shopIntent.putExtra("tab", 2);
            activity.startActivity(shopIntent);

        }
        else if(tappedBanner.type.equals("poweruppitch")){
            Intent shopIntent = new Intent(activity, BlingShopActivity.class);
            shopIntent.putExtra("tab", 1);
            activity.startActivity(shopIntent);
        }
        else if(tappedBanner.type.equals("hhpitch")){
            Intent intent = new Intent(activity, HappyHourActivity.class);
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("blastpitch")){
            Intent intent = new Intent(activity, BlastPurchaseActivity.class);
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("giftshop")){
            Intent intent = new Intent(activity, GiftShopActivity.class);
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("blingshop")){
            Intent intent = new Intent(activity, BlingShopActivity.class);
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("levelup")){
            Intent shopIntent = new Intent(activity, LevelupActivity.class);
            shopIntent.putExtra("userId", Server.getUser().id);
            shopIntent.putExtra("userName", Server.getUser().nickname);
            shopIntent.putExtra("userColor", Server.getUser().lclass_color);
            // If reading the level throws, the extra falls back to the string "0".
            try{
                shopIntent.putExtra("level", Server.getUser().level);
            }catch(Exception e){
                shopIntent.putExtra("level", "0");
            }
            activity.startActivity(shopIntent);
        }
        else if(tappedBanner.type.equals("achievements")){
            Intent shopIntent = new Intent(activity, AchievementsActivity.class);
            shopIntent.putExtra("userId", Server.getUser().id);
            shopIntent.putExtra("userName", Server.getUser().nickname);
            shopIntent.putExtra("userColor", Server.getUser().lclass_color);
            activity.startActivity(shopIntent);
        }
        else if(tappedBanner.type.equals("secretadmirer")){
            Intent intentGift = new Intent(activity, SecretAdmirerActivity.class);
            activity.startActivity(intentGift);
        }
        else if(tappedBanner.type.equals("vippitch")){
            // Builds a recipient from the current user and stores it in Server before VIPActivity
            // starts, so the VIP screen acts on the user's own account.
            RecipientItem recipient = new RecipientItem();
            recipient.user_id = Server.getUser().id;
            recipient.dname = Server.getUser().nickname;
            recipient.lclass_color = Server.getUser().lclass_color;
            recipient.photo_url = Server.getUser().profile_image;
            Server.setSelectedRecipient(recipient);
            Intent intent = new Intent(activity, VIPActivity.class);
            intent.putExtra("title", "Renew VIP");
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("11spitch")){
            // These two types open confirm dialogs that check credits before any request is sent.
            buy11sCheck();
        }
        else if(tappedBanner.type.equals("abilitypointspitch")){
            buyAbilityPointsCheck();
        }
        else if(tappedBanner.type.equals("creditspitch")){
            WebFeatureItem webItem = new WebFeatureItem();
            webItem.title = "Get Credits";
            webItem.dest = Server.kSiteUrl + "/mobile/purchase_android.php?recipient=" + Server.getUser().id;
            webItem.id = 2000;
            Server.setWebFeatureItem(webItem);
            Intent wb = new Intent(activity, WebViewActivity.class);
            activity.startActivity(wb);
        }
        else if(tappedBanner.type.equals("powerup")
            || tappedBanner.type.equals("exotic")
                || tappedBanner.type.equals("bling")){
            // A bling-like banner with an empty id does nothing beyond the tracking call already
            // started above.
            if(tappedBanner.id.equals("")) return;
            buyBling();
        }
        else if(tappedBanner.type.equals("blast")){
            // A blast tap reloads the blast in place when already on BlastsActivity; otherwise it
            // opens BlastsActivity with the blast id.
            if(activity instanceof BlastsActivity){
                ((BlastsActivity)activity).refreshBlast(tappedBanner.id);
            }else{
                Intent intent = new Intent(activity, BlastsActivity.class);
                intent.putExtra("blastId", tappedBanner.id);
                activity.startActivity(intent);
            }

        }

        else if(tappedBanner.type.equals("friendrequest")){
            Intent intent = new Intent(activity, FriendRequestsActivity.class);
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("pokes")){
            Intent intent = new Intent(activity, PokesActivity.class);
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("giftmessages")){
            Intent intentFolder = new Intent(activity, MessagesActivity.class);
            intentFolder.putExtra("folder", "gift");
            activity.startActivity(intentFolder);
        }
        else if(tappedBanner.type.equals("inboxmessages")){
            Intent intentFolder = new Intent(activity, MessagesActivity.class);
            intentFolder.putExtra("folder", "inbox");
            activity.startActivity(intentFolder);
        }
        else if(tappedBanner.type.equals("blingmessages")){
            Intent intentFolder = new Intent(activity, MessagesActivity.class);
            intentFolder.putExtra("folder", "bling");
            activity.startActivity(intentFolder);
        }
        else if(tappedBanner.type.equals("notificationmessages")){
            Intent intentFolder = new Intent(activity, MessagesActivity.class);
            intentFolder.putExtra("folder", "notification");
            activity.startActivity(intentFolder);
        }
        else if(tappedBanner.type.equals("blingtab")){
            Intent intent = new Intent(activity, BlingShopActivity.class);
            // tab is a string parsed here. A non-numeric value throws NumberFormatException out of
            // tapBanner.
            intent.putExtra("tab", Integer.parseInt(tappedBanner.tab));
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("settings")){
            Intent intent = new Intent(activity, SettingsActivity.class);
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("rounds")){
            Intent intent = new Intent(activity, RoundsActivity.class);
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("photocomments")){
            Intent intent = new Intent(activity, PhotoCommentsActivity.class);
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("marriage")){
            Intent intent = new Intent(activity, MarriagesActivity.class);
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("invite")){
            String linkToShare = "https://social-site.example/mobile/invite.php?user_id=" + Server.getUser().id;
            // The banner's url replaces the default invite link when it is non-empty. The share
            // sheet uses invite_text as both title and subject.
            if(!tappedBanner.url.equals("")) linkToShare = tappedBanner.url;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, linkToShare);
            sendIntent.putExtra(Intent.EXTRA_TITLE, tappedBanner.invite_text);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, tappedBanner.invite_text);
            sendIntent.setType("text/plain");
            activity.startActivity(sendIntent);
        }
        else if(tappedBanner.type.equals("search")){
            Intent intent = new Intent(activity, SearchActivity.class);
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("likes")){
            Intent intent = new Intent(activity, LikesRatesViewsActivity.class);
            // LikesRatesViewsActivity tabs are fixed as 0 for likes, 1 for rates and 2 for views.
            intent.putExtra("tab", 0); //likes
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("rates")){
            Intent intent = new Intent(activity, LikesRatesViewsActivity.class);
            intent.putExtra("tab", 1); //rates
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("views")){
            Intent intent = new Intent(activity, LikesRatesViewsActivity.class);
            intent.putExtra("tab", 2); //views
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("alerts")){
            Intent intent = new Intent(activity, MyAlertsActivity.class);
            activity.startActivity(intent);
        }
        else if(tappedBanner.type.equals("user")){
            if(activity instanceof UserProfileActivity){
                ((UserProfileActivity)activity).refreshUser(tappedBanner.user_id);
            }else{
                Intent intent = new Intent(activity, UserProfileActivity.class);
                intent.putExtra("userId", tappedBanner.user_id);
                activity.startActivity(intent);
            }
        }
        else if(tappedBanner.type.equals("pendingcomments")){
            WebFeatureItem webItem = new WebFeatureItem();
            webItem.title = "Pending Comments";
            webItem.dest = Server.kSiteUrl + "/mobile/mypending_comments.php";
            webItem.id = 10;
            Server.setWebFeatureItem(webItem);
            Intent wb = new Intent(activity, WebViewActivity.class);
            activity.startActivity(wb);
        }
        else if(tappedBanner.type.equals("webview")){
            // Same destination as the screenSettings "webview" path, reached through the banner
            // type instead.
            WebFeatureItem webItem = new WebFeatureItem();
            webItem.title = "";
            webItem.dest = Server.getUser().discounts.value;
            webItem.id = 3000;
            Server.setWebFeatureItem(webItem);
            Intent wb = new Intent(activity, WebViewActivity.class);
            activity.startActivity(wb);
        }

    }



    /**
     * Compares the user's credits with the banner's price and shows either an insufficient-credits
     * dialog or a confirm dialog. A parse failure leaves values at 0. If credits fail to parse,
     * price is never parsed and the user sees the insufficient dialog. If only price fails, it
     * stays 0 and the confirm dialog appears.
     */
    public void buy11sCheck(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(senderActivity);
        AlertDialog alert;

        int hasCredits = 0;
        int price = 0;

        try {
            hasCredits = Integer.parseInt(Server.getUser().credits);
            price = Integer.parseInt(tappedBanner.credits);
        } catch (Exception e) {

        }
        // Example: credits "120" and price "150" take this branch. Credits "300" and price "150"
        // skip it and reach the confirm dialog.
        if(hasCredits == 0 || price > hasCredits){
            builder.setMessage("You don't have enough credits to get extra 11s.")
                    .setCancelable(true);

            // The action is placed on the negative button and the dismiss on the positive one. The
            // "Get Credits" choice opens the web purchase page for the current user.
            builder.setNegativeButton("Get Credits", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    WebFeatureItem webItem = new WebFeatureItem();
                    webItem.title = "Get Credits";
                    webItem.dest = Server.kSiteUrl + "/mobile/purchase_android.php?recipient=" + Server.getUser().id;
                    webItem.id = 2000;
                    Server.setWebFeatureItem(webItem);
                    Intent wb = new Intent(senderActivity, WebViewActivity.class);
                    senderActivity.startActivity(wb);
                }
            });
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            alert = builder.create();

            // show() is wrapped in a try because senderActivity may be finishing by the time the
            // dialog opens, and the failure is ignored.
            try{
                alert.show();
            }catch(Exception e){

            }
            return;
        }
        // The amount in the prompt is fixed at 500; only the price comes from the banner.
        builder.setMessage("Do you wanna buy 500 extra 11s for " + tappedBanner.credits + " Credits?")
                .setCancelable(true);

        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                buyExtra11s();
            }
        });
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        alert = builder.create();

        try{
            alert.show();
        }catch(Exception e){

        }
    }

    /**
     * Shows a progress dialog only when senderActivity is not finishing, then runs the purchase on
     * a new thread. The thread posts either the server's error text, a generic failure string, or
     * the success key to the handler, and dismisses the dialog from the background thread.
     */
    public void buyExtra11s(){

        if(!senderActivity.isFinishing()){
            if(toast != null){
                toast.cancel();
            }
            progressDialog = ProgressDialog.show(senderActivity, "", "Getting Extra 11s...");
            progressDialog.setCancelable(true);
        }

        new Thread() {
            public void run() {
                try {
                    Server.Requests.buyExtra11s();
                } catch (Server.Requests.ErrorException ee) {

                    System.out.println(ee.response.html);
                    // Server.Requests.ErrorException carries the server's response html. That html
                    // becomes the handler's toast text and is printed to stdout as well.
                    messageString = ee.response.html;
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    if(progressDialog != null){
                        if(progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException e) {
                            }
                        }
                    }
                    return;
                }
                catch (Exception e) {
                    // Any other exception is reported to Firebase Crash and logged. The user then
                    // sees the app's R.string.something_wrong text.
                    FirebaseCrash.report(e);
                    Log.d("MembersException", e.toString());
                    messageString = e.toString();
                    messageString = senderActivity.getString(R.string.something_wrong);
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    if(progressDialog != null){
                        if(progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException ee) {
                            }
                        }
                    }
                    return;
                }

                // The success key makes the handler log the purchase and show
                // Server.getMessage()'s text.
                Message message = handler.obtainMessage(1, extra11sBought);
                handler.sendMessage(message);
                if(progressDialog != null){
                    if(progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e) {
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Same check as buy11sCheck, but the price comes from the user's abilitiesresetcost instead of
     * the banner. The amount shown in the prompt is the user's abilitieslimit.
     */
    public void buyAbilityPointsCheck(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(senderActivity);
        AlertDialog alert;

        int hasCredits = 0;
        int price = 0;

        try {
            hasCredits = Integer.parseInt(Server.getUser().credits);
            price = Integer.parseInt(Server.getUser().abilitiesresetcost);
        } catch (Exception e) {

        }
        if(hasCredits == 0 || price > hasCredits){
            builder.setMessage("You don't have enough credits to get extra ability points.")
                    .setCancelable(true);

            builder.setNegativeButton("Get Credits", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    WebFeatureItem webItem = new WebFeatureItem();
                    webItem.title = "Get Credits";
                    webItem.dest = Server.kSiteUrl + "/mobile/purchase_android.php?recipient=" + Server.getUser().id;
                    webItem.id = 2000;
                    Server.setWebFeatureItem(webItem);
                    Intent wb = new Intent(senderActivity, WebViewActivity.class);
                    senderActivity.startActivity(wb);
                }
            });
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            alert = builder.create();

            try{
                alert.show();
            }catch(Exception e){

            }
            return;
        }
        builder.setMessage("Do you wanna get " + Server.getUser().abilitieslimit + " extra ability points for " + price + " Credits?")
                .setCancelable(true);

        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                buyExtraAbilityPoints();
            }
        });
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        alert = builder.create();

        try{
            alert.show();
        }catch(Exception e){

        }
    }

    /**
     * Mirrors buyExtra11s, calling Server.Requests.buyExtraAbilityPoints and posting
     * extraAbilityPointsBought on success.
     */
    public void buyExtraAbilityPoints(){

        if(!senderActivity.isFinishing()){
            if(toast != null){
                toast.cancel();
            }
            progressDialog = ProgressDialog.show(senderActivity, "", "Getting Extra Ability Points...");
            progressDialog.setCancelable(true);
        }

        new Thread() {
            public void run() {
                try {
                    Server.Requests.buyExtraAbilityPoints();
                } catch (Server.Requests.ErrorException ee) {

                    System.out.println(ee.response.html);
                    messageString = ee.response.html;
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    if(progressDialog != null){
                        if(progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException e) {
                            }
                        }
                    }
                    return;
                }
                catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("MembersException", e.toString());
                    messageString = e.toString();
                    messageString = senderActivity.getString(R.string.something_wrong);
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    if(progressDialog != null){
                        if(progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException ee) {
                            }
                        }
                    }
                    return;
                }

                Message message = handler.obtainMessage(1, extraAbilityPointsBought);
                handler.sendMessage(message);
                if(progressDialog != null){
                    if(progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e) {
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Checks credits against the banner's price as buy11sCheck does. The confirm title names the
     * bling and its price, and only "powerup" banners show their HTML status as the message body.
     */
    public void buyBling(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(senderActivity);
        AlertDialog alert;

        int hasCredits = 0;
        int price = 0;

        try {
            hasCredits = Integer.parseInt(Server.getUser().credits);
            price = Integer.parseInt(tappedBanner.credits);
        } catch (Exception e) {

        }
        if(hasCredits == 0 || price > hasCredits){
            builder.setTitle("Get Credits");
            builder.setMessage("You don't have enough credits to get this bling. Would you like to get credits?")
                    .setCancelable(true);

            builder.setNegativeButton("Get Credits", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    WebFeatureItem webItem = new WebFeatureItem();
                    webItem.title = "Get Credits";
                    webItem.dest = Server.kSiteUrl + "/mobile/purchase_android.php?recipient=" + Server.getUser().id;
                    webItem.id = 2000;
                    Server.setWebFeatureItem(webItem);
                    Intent wb = new Intent(senderActivity, WebViewActivity.class);
                    senderActivity.startActivity(wb);
                }
            });
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            alert = builder.create();

            try{
                alert.show();
            }catch(Exception e){

            }
            return;
        }
        builder.setTitle("Get " + tappedBanner.blingname + " for " + tappedBanner.credits + " credits?")
                .setCancelable(true);

        if(tappedBanner.type.equals("powerup")){
            builder.setMessage(Html.fromHtml(tappedBanner.status)).setCancelable(true);
        }
        else {
            builder.setMessage("").setCancelable(true);
        }

        builder.setNegativeButton("Get", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // blingname and id are read from tappedBanner when the button is pressed, so a tap
                // on another banner before then would change them.
                buyBlingItem(tappedBanner.blingname, tappedBanner.id);
            }
        });
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // "No" cancels the dialog explicitly; the other button listeners leave dismissal
                // to the dialog itself.
                dialog.cancel();
            }
        });
        alert = builder.create();

        try{
            alert.show();
        }catch(Exception e){

        }
    }

    /**
     * Unlike the other buy methods, this one opens the progress dialog without checking
     * isFinishing. It requests the item for the current user with two empty trailing arguments,
     * and reports through the handler in the same three ways.
     */
    public void buyBlingItem(final String blingName, final String blingId){

        if(toast != null){
            toast.cancel();
        }
        progressDialog = ProgressDialog.show(senderActivity, "", "Getting " + blingName + "...");
        new Thread() {
            public void run() {
                try {
                    Server.Requests.buyBlingItem(blingId, Server.getUser().id, "", "");
                } catch (Server.Requests.ErrorException ee) {

                    messageString = ee.response.html;
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    try{
                        progressDialog.dismiss();
                    }catch(IllegalArgumentException e){

                    }
                    return;
                }
                catch (Exception e) {
                    FirebaseCrash.report(e);
                    Log.d("SendBlingException", e.toString());
                    messageString = e.toString();
                    messageString = senderActivity.getString(R.string.something_wrong);
                    Message message = handler.obtainMessage(1, messageString);
                    handler.sendMessage(message);
                    try{
                        progressDialog.dismiss();
                    }catch(IllegalArgumentException ee){

                    }
                    return;
                }

                // The server message is copied into messageString before sendMessage, because the
                // blingSent branch of the handler shows messageString.
                messageString = Server.getMessage().message_text;
                Message message = handler.obtainMessage(1, blingSent);
                handler.sendMessage(message);
                try{
                    progressDialog.dismiss();
                }catch(IllegalArgumentException e){

                }
            }
        }.start();
    }

    /**
     * Logs a "Banner Seen" event from explicit fields, including dname. Unlike the single-argument
     * version, it has no duplicate check and reads no fields of this object.
     */
    public void logBannerSeen(final String bannerType, final String user_id, final String id, final String dname, final String screen_name){
        new Thread() {
            public void run() {
                try {
                    Server.Requests.track("Banner Seen - " + bannerType + " - " + user_id + " - " + id + " - " + dname + " - " + screen_name);
                } catch (Exception ee) {
                }
            }
        }.start();
    }


}
