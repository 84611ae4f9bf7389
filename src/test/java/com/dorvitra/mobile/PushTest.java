/*
 * Drives the app's push, app-link, install-referrer and tracking paths under Robolectric, each
 * test acting the way the platform would and then checking the resulting notification, started
 * intent, the static MainActivity.f fragment, Server's static state, or events recorded by the
 * site object. The helpers share one flow: topActivity shapes the running-task list that the push
 * services read, and gcmPush delivers a message and returns the tap intent. Tests either launch
 * that intent or hand it to a running activity through newIntent. Order matters: log in and set
 * the top activity before delivering a push.
 */
package com.dorvitra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;
import com.dorvitra.mobile.activities.AlbumsActivity;
import com.dorvitra.mobile.activities.AlbumsFragment;
import com.dorvitra.mobile.activities.DetailMessageFragment;
import com.dorvitra.mobile.activities.GiftShopActivity;
import com.dorvitra.mobile.activities.LevelupFragment;
import com.dorvitra.mobile.activities.LoginActivity;
import com.dorvitra.mobile.activities.MainActivity;
import com.dorvitra.mobile.activities.SinglePhotoFragment;
import com.dorvitra.mobile.activities.UserProfileActivity;
import com.dorvitra.mobile.activities.WebViewFragment;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import site.PushEndpoints;

public class PushTest extends AppTestBase {

    /**
     * Shorthand for the Robolectric application context, which every helper uses to reach system
     * services and preferences.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The platform's running-task list, with this screen on top (the services read it). */
    private static void topActivity(Class<?> c) {
        // Builds a single task record whose top component is c. setTasks replaces the whole list,
        // so tasks from earlier calls are dropped.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), c);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * Robolectric's NotificationManager shadow keeps every notification posted during the test.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /**
     * Returns the first notification whose body text equals text, or null when none does;
     * gcmPush's wait keys on that null.
     */
    private static Notification notificationWith(String text) {
        for (Notification n : notifications()) {
            // String.valueOf keeps a notification without body text from throwing; its body then
            // reads as "null".
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }

    /** Delivers a GCM message as the platform does and returns the tap's intent. */
    private static Intent gcmPush(String message, String url, String inapp) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        gcm.putExtra("message", message);
        gcm.putExtra("url", url);
        // The inapp extra is only added when given, so calls passing null deliver no inapp extra
        // at all.
        if (inapp != null) gcm.putExtra("inapp", inapp);
        // Creating the service and then calling startCommand runs its handling of the RECEIVE
        // intent, with flags 0 and start id 1.
        Robolectric.buildService(GCMIntentService.class, gcm).create().startCommand(0, 1);
        // The posted body is "Hello " plus the message, as the first test's assertion on Server's
        // notification message confirms.
        waitFor("the notification", () -> notificationWith("Hello " + message) != null);
        // getSavedIntent unwraps the PendingIntent into the intent a tap would deliver.
        return shadowOf(notificationWith("Hello " + message).contentIntent).getSavedIntent();
    }

    private static void newIntent(MainActivity main, Intent intent) {
        // onNewIntent is protected in Activity, so reflection calls it the way the platform would
        // for an already running MainActivity.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, intent));
        // Idling the main looper runs whatever the activity posted while handling the intent,
        // before the test asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void gcmPushNotificationOpensItsUrlInMainActivity() {
        // Logs in first so that the tap targets MainActivity and not the login screen.
        LoginTest.logIn("demo@example.com", "demo123");
        topActivity(MainActivity.class);
        String url = site.baseUrl() + "/mobile/news_feed.php";
        Intent tap = gcmPush("you have a new friend", url, null);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(url, tap.getStringExtra("url"));

        // Launching with the tap intent runs MainActivity's startup with the url extra; the checks
        // below show it picks WebViewFragment and records the url as Server's web feature
        // destination.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertTrue(MainActivity.f instanceof WebViewFragment);
        assertEquals(url, Server.getWebFeatureItem().dest);
        assertEquals("Hello you have a new friend", Server.getNotificationMessage());
        assertNotNull(opened.findViewById(R.id.content));
    }

    @Test
    public void gcmPushWithNoRunningTaskStillShowsANotificationThatOpensMainActivity() {
        LoginTest.logIn("demo@example.com", "demo123");
        // With an empty task list the service still has to build a tap intent, and it targets
        // MainActivity.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.emptyList());
        String url = site.baseUrl() + "/mobile/news_feed.php";
        Intent tap = gcmPush("hi", url, null);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(url, tap.getStringExtra("url"));
    }

    @Test
    public void pushTappedOnTheLoginScreenOpensAfterTheLoginAndInappLinksOpenTheirScreens() {
        // No login here: the push arrives while LoginActivity is on top, so the tap targets
        // LoginActivity and the url must survive the login that follows.
        topActivity(LoginActivity.class);
        String url = site.baseUrl() + "/mobile/news_feed.php?p=3";
        Intent toLogin = gcmPush("welcome back", url, null);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // logIn returns the MainActivity it reaches, which by then shows the pending push url.
        MainActivity main = LoginTest.logIn("demo@example.com", "demo123");
        assertTrue(MainActivity.f instanceof WebViewFragment);
        assertEquals(url, Server.getWebFeatureItem().dest);

        topActivity(MainActivity.class);
        // An empty url with an inapp link. The id after the dash ends up as the userId extra on
        // the AlbumsActivity start.
        newIntent(main, gcmPush("new photos", "", "inapp://albums-1002"));
        // getNextStartedActivity pops the oldest start not yet read, so each check sees the start
        // caused by the push just before it.
        Intent albums = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumsActivity.class.getName(), albums.getComponent().getClassName());
        assertEquals("1002", albums.getStringExtra("userId"));
        // For the purchase link the id goes into Server's recipient id rather than an extra, and
        // GiftShopActivity starts.
        newIntent(main, gcmPush("a gift for you", "", "inapp://purchase-1003"));
        Intent purchase = shadowOf(main).getNextStartedActivity();
        assertEquals(GiftShopActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("1003", Server.getRecipientId());
    }

    @Test
    public void firebasePushReachesTheRunningMainActivity() {
        MainActivity main = LoginTest.logIn("demo@example.com", "demo123");
        topActivity(MainActivity.class);
        String url = site.baseUrl() + "/mobile/news_feed.php?p=2";
        // On the Firebase path the test calls onMessageReceived directly with a data-only
        // RemoteMessage. Unlike the GCM path, the body carries the message with no "Hello "
        // prefix.
        fubarFirebaseMessagingService service =
                Robolectric.buildService(fubarFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("message", "Maya liked your photo").addData("url", url).build());
        // Checked straight after the call with no wait, so the notification is posted before
        // onMessageReceived returns.
        Notification n = notificationWith("Maya liked your photo");
        assertNotNull(n);
        // The receipt reaches the site as an event beginning "PushNotification Received - " and
        // the url; startsWith allows anything after the url.
        waitFor("the receipt tracked", () -> site.state().trackedEvents().stream()
                .anyMatch(e -> e.startsWith("PushNotification Received - " + url)));

        // Feeds the tap to the activity that is already running, not to a new one.
        newIntent(main, shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(MainActivity.f instanceof WebViewFragment);
        assertEquals(url, Server.getWebFeatureItem().dest);
    }

    @Test
    public void messageViewShowsThePushedUrl() {
        // GCMMessageView is launched directly, and its message TextView is expected to show the
        // url extra rather than the message extra.
        Intent intent = new Intent(app(), GCMMessageView.class);
        intent.putExtra("message", "Hello there");
        intent.putExtra("url", "https://social.example/mobile/news_feed.php");
        GCMMessageView view = Robolectric.buildActivity(GCMMessageView.class, intent).setup().get();
        assertEquals("https://social.example/mobile/news_feed.php",
                ((TextView) view.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void newPushTokenIsSentToTheSiteAndSubscribesToAll() throws Exception {
        LoginTest.logIn("demo@example.com", "demo123");
        // FirebaseApp may already exist from an earlier test in the same process, and initializing
        // the default app twice throws IllegalStateException.
        if (FirebaseApp.getApps(app()).isEmpty()) {
            FirebaseApp.initializeApp(app(), new FirebaseOptions.Builder()
                    .setApplicationId("1:123456:android:abcdef").setApiKey("AIzaTestKey")
                    .setProjectId("push-test").setGcmSenderId("123456").build());
        }
        FirebaseInstanceId.getInstance(); // opens the instance-id store
        // The token the platform issued, as the instance-id store keeps it.
        String version = String.valueOf(app().getPackageManager()
                .getPackageInfo(app().getPackageName(), 0).versionCode);
        app().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|123456|*", "{\"token\":\"tok-42\",\"appVersion\":\"" + version
                        + "\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();

        // The INSTANCE_ID_EVENT start makes the service handle a token refresh. It is expected to
        // send tok-42 to the site under user id 1001, the id the check expects for the logged-in
        // demo account, and to keep the token in fubar_mobile_prefs under pnToken.
        Robolectric.buildService(fubarFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        waitFor("the token at the site", () -> "tok-42".equals(PushEndpoints.tokens(site).get("1001")));
        SharedPreferences prefs = app().getSharedPreferences("fubar_mobile_prefs", Context.MODE_PRIVATE);
        waitFor("the token stored", () -> "tok-42".equals(prefs.getString("pnToken", "")));
        // Topic subscriptions are queued in the same preferences file, and the check only asks
        // that the queue mentions "all".
        String topics = app().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "");
        assertTrue(topics, topics.contains("all"));
    }

    @Test
    public void installReferrerIsKeptAndReported() {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        referrer.putExtra("referrer", "utm_source=friends&utm_campaign=spring");
        // Calls the receiver directly. It keeps the raw referrer string in Server and reports it
        // as an "Install Referrer - " event.
        new InstallReceiver().onReceive(app(), referrer);
        assertEquals("utm_source=friends&utm_campaign=spring", Server.getReferrerUrl());
        waitFor("the referrer at the site", () -> site.state().trackedEvents()
                .contains("Install Referrer - utm_source=friends&utm_campaign=spring"));
    }

    private static MainActivity openLink(String link) {
        // A VIEW intent carrying the link as its data and pinned to MainActivity, the way an app
        // link arrives.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setClass(app(), MainActivity.class);
        // Each call builds a fresh MainActivity. MainActivity.f is static, so it reflects
        // whichever activity ran last.
        return Robolectric.buildActivity(MainActivity.class, view).setup().get();
    }

    @Test
    public void photoAppLinkOpensTheSinglePhotoScreen() {
        LoginTest.logIn("demo@example.com", "demo123");
        openLink("https://social.example/photo-1002-1-7");
        assertTrue(MainActivity.f instanceof SinglePhotoFragment);
        // SinglePhotoActivity took the ids (it clears each one it reads).
        assertEquals("", Server.getAppLinkUserId());
        assertEquals("", Server.getAppLinkPhotoId());
    }

    @Test
    public void eachAppLinkShapeShowsItsScreen() {
        LoginTest.logIn("demo@example.com", "demo123");
        // Both the alt.php?t=useralbum form and the album-... path lead to AlbumsFragment. The
        // cleared user id shows the ids were read and consumed.
        openLink("https://social.example/alt.php?t=useralbum&a=1002,1");
        assertTrue(MainActivity.f instanceof AlbumsFragment);
        assertEquals("", Server.getAppLinkUserId());
        openLink("https://social.example/album-1003-2");
        assertTrue(MainActivity.f instanceof AlbumsFragment);
        // Message and level links work the same way: each swaps in its fragment and clears its
        // app-link id once read.
        openLink("https://social.example/message-1");
        assertTrue(MainActivity.f instanceof DetailMessageFragment);
        assertEquals("", Server.getAppLinkMessageId());
        openLink("https://social.example/level-5");
        assertTrue(MainActivity.f instanceof LevelupFragment);
        assertEquals("", Server.getAppLinkLevel());

        // The profile link starts UserProfileActivity instead of swapping the fragment, passing
        // the u parameter as the userId extra.
        MainActivity main = openLink("https://social.example/user_profile.php?u=1004");
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1004", profile.getStringExtra("userId"));
    }

    @Test
    public void screensTrackingCallsRun() {
        // Calls each analytics library once. Only the site event at the end is checked; the other
        // calls just must not throw.
        FubarMainActivity.getGaTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Test").setAction("Run").setLabel("1").build());
        com.google.firebase.crash.FirebaseCrash.report(new Exception("reported"));
        com.flurry.android.FlurryAgent.logEvent("Test event");
        com.adjust.sdk.Adjust.trackEvent(new com.adjust.sdk.AdjustEvent("abc123"));
        com.appsflyer.AppsFlyerLib.getInstance().logEvent(app(), "af_test", Collections.emptyMap());
        new Thread(() -> {
            try {
                // track declares checked exceptions, so they are rethrown unchecked. It runs off
                // the test thread, and the wait below picks up its event at the site.
                Server.Requests.track("Tracking test");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        waitFor("the event at the site", () -> site.state().trackedEvents().contains("Tracking test"));
    }
}
