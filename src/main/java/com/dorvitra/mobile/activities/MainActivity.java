package com.dorvitra.mobile.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentFactory;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.Banner;
import com.dorvitra.mobile.siteObjects.InviteFriendsItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.FuFactory;
import com.dorvitra.mobile.utils.Server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The app's main screen after login: a side menu (viewActionsContentView) beside the container
 * R.id.content, which shows one fragment at a time (f). Most fragments are ActivityHostFragments
 * whose hosted activity has this activity as getParent().
 */
public class MainActivity extends FragmentActivity {

    private static final String TAG = "MainActivity";

    /** The fragment shown in R.id.content. Some hosted screens replace it themselves. */
    public static Fragment f;

    /** The side panel (menu beside the content), toggled by the hosted screens. */
    public static ActionsContentView viewActionsContentView;

    private static final String FRAGMENT_PACKAGE = "com.dorvitra.mobile.activities.";
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    /**
     * The side menu: label and fragment class (simple name in this package); a null class is Log
     * out. Classes are looked up by name, so an entry whose fragment is not in the build is
     * skipped; to drop an entry, delete its line.
     */
    private static final String[][] MENU = {
            {"Home", "HomeFragment"},
            {"Online members", "MembersFragment"},
            {"News feed", "WebViewFragment"},
            {"My profile", "UserProfileFragment"},
            {"Search", "SearchFragment"},
            {"Messages", "MessagesFragment"},
            {"Message", "DetailMessageFragment"},
            {"Chat", "ChatFragment"},
            {"My alerts", "MyAlertsFragment"},
            {"Blasts", "BlastsFragment"},
            {"Offers", "OffersFragment"},
            {"Gift blasts", "GiftBlastsFragment"},
            {"Blogs", "BlogsFragment"},
            {"Polls", "MumsFragment"},
            {"Friends", "FriendsFragment"},
            {"Friend requests", "FriendRequestsFragment"},
            {"Referral dashboard", "ReferralDashFragment"},
            {"Reinvites", "ReinvitesFragment"},
            {"Likes, rates & views", "LikesRatesViewsFragment"},
            {"Leaderboards", "LeaderboardsFragment"},
            {"Spotlight", "SpotlightFragment"},
            {"Owned", "OwnedFragment"},
            {"Secret admirer", "SecretAdmirerFragment"},
            {"Pokes", "PokesFragment"},
            {"Marriages", "MarriagesFragment"},
            {"Albums", "AlbumsFragment"},
            {"Album photos", "ThumbnailsFragment"},
            {"Recent photos", "RecentThumbnailsFragment"},
            {"Photo comments", "PhotoCommentsFragment"},
            {"Bling shop", "BlingShopFragment"},
            {"My bling", "MyBlingFragment"},
            {"Gift shop", "GiftShopFragment"},
            {"My gifts", "MyGiftsFragment"},
            {"Get coins", "GetCreditsFragment"},
            {"fuPal", "fuPalFragment"},
            {"VIP", "VIPFragment"},
            {"Achievements", "AchievementsFragment"},
            {"Level up", "LevelupFragment"},
            {"Abilities", "AbilitiesFragment"},
            {"Lotteries", "LotteriesFragment"},
            {"Happy hour", "HappyHourFragment"},
            {"Calendar game", "CalendarGameFragment"},
            {"Weekly bonus", "WeeklyBonusFragment"},
            {"Weekly challenges", "WeeklyChallengesFragment"},
            {"Recent updates", "RecentUpdatesFragment"},
            {"Settings", "SettingsFragment"},
            {"Change password", "ChangePasswordFragment"},
            {"Set email & password", "SetEmailPasswordFragment"},
            {"About", "AboutFragment"},
            {"Log out", null},
    };

    /** Fragment classes of the menu rows, in order (null = Log out). */
    private final List<Class<? extends Fragment>> menuClasses = new ArrayList<>();

    /** Set by photoUpload(); on the next resume the shown fragment refreshes its picture. */
    private boolean photoUploadStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Server.setMainActivity(this);
        setContentView(R.layout.main);
        viewActionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);

        List<String> labels = new ArrayList<>();
        for (String[] entry : MENU) {
            Class<? extends Fragment> c = entry[1] == null ? null : fragmentClass(entry[1]);
            if (entry[1] != null && c == null) continue; // not in the build
            labels.add(entry[0]);
            menuClasses.add(c);
        }
        ListView menu = (ListView) findViewById(R.id.actionsMenu);
        menu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        menu.setOnItemClickListener((parent, view, position, id) -> {
            Class<? extends Fragment> c = menuClasses.get(position);
            if (c == null) logout();
            else showFragment(c);
        });

        if (savedInstanceState == null) {
            Class<? extends Fragment> first = fragmentClass("MembersFragment");
            if (first == null) first = fragmentClass("HomeFragment");
            if (first != null) showFragment(first);
            handlePush(getIntent());
            handleAppLink(getIntent());
        } else {
            f = getSupportFragmentManager().findFragmentById(R.id.content);
        }
    }

    /** Replaces R.id.content with a new instance of the class (kept in f) and hides the menu. */
    public void showFragment(Class<? extends Fragment> fragmentClass) {
        f = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), fragmentClass.getName());
        getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
        viewActionsContentView.showContent();
    }

    /** The fragment class FRAGMENT_PACKAGE + simpleName, or null when it is not in the build. */
    private static Class<? extends Fragment> fragmentClass(String simpleName) {
        try {
            return FragmentFactory.loadFragmentClass(MainActivity.class.getClassLoader(),
                    FRAGMENT_PACKAGE + simpleName);
        } catch (Fragment.InstantiationException e) {
            return null;
        }
    }

    /**
     * Calls the public no-argument method that the shown fragment's own class declares under this
     * name (MembersFragment.onBackPressed/updateBottomBar, SettingsFragment and
     * UserProfileFragment.updateProfilePicture), if its hosted activity is running. By name, so
     * this class compiles without those fragments. Returns whether it was called.
     */
    private boolean forwardToFragment(String methodName) {
        if (!(f instanceof ActivityHostFragment) || !f.isAdded()
                || ((ActivityHostFragment) f).getHostedActivity() == null) {
            return false;
        }
        Method m;
        try {
            m = f.getClass().getDeclaredMethod(methodName);
        } catch (NoSuchMethodException e) {
            return false;
        }
        try {
            m.invoke(f);
            return true;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (photoUploadStarted) {
            photoUploadStarted = false;
            forwardToFragment("updateProfilePicture");
        }
        forwardToFragment("updateBottomBar");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handlePush(intent);
        handleAppLink(intent);
    }

    /**
     * A tapped push notification (GCMIntentService, fubarFirebaseMessagingService) brings the
     * extras message, url and inapp: they are stored in Server, and a url is opened in the in-app
     * web view (WebViewFragment), as a web feature. An inapp:// link names a screen and goes
     * through the web view's own inapp:// routing (FuFactory.createWebView).
     */
    private void handlePush(Intent intent) {
        if (intent == null || !intent.hasExtra("message")) return;
        String url = intent.getStringExtra("url");
        Server.setNotificationMessage(intent.getStringExtra("message"));
        Server.setNotificationURL(url == null ? "" : url);
        Server.setNotificationInapp(intent.getStringExtra("inapp"));
        Class<? extends Fragment> web = fragmentClass("WebViewFragment");
        if (url != null && url.length() > 0 && web != null) {
            WebFeatureItem item = new WebFeatureItem();
            item.dest = url;
            Server.setWebFeatureItem(item);
            showFragment(web);
        }
        String inapp = intent.getStringExtra("inapp");
        if (inapp != null && inapp.startsWith("inapp://")) {
            WebView router = FuFactory.createWebView(this);
            router.getWebViewClient().shouldOverrideUrlLoading(router, inapp);
        }
    }

    /**
     * An app link (a VIEW intent with a site URL): its ids go into Server's app-link fields, which
     * the screen shown next reads once (AlbumsActivity, SinglePhotoActivity,
     * DetailMessageActivity, LevelupActivity). URL shapes as WebViewActivity reads them:
     * alt.php?...albums&a=u, alt.php?...useralbum&a=u,a or album-u-a, alt.php?...userphoto&a=u,a,p
     * or photo-u-a-p, user_profile.php?u= and achievements.php?u=; a message is message-m and a
     * level level-n.
     */
    private void handleAppLink(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || !uri.isHierarchical()) {
            return;
        }
        String url = uri.toString();
        String last = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
        String[] seg = last.split("-");
        String q = url.contains("alt.php") ? uri.getQueryParameter("a") : null;
        String[] a = q == null ? new String[0] : q.split(",");
        String u = uri.getQueryParameter("u");
        if (url.contains("userphoto") && a.length == 3 && filled(a)) {
            showPhoto(a[0], a[1], a[2]);
        } else if (seg.length == 4 && seg[0].equals("photo") && filled(seg)) {
            showPhoto(seg[1], seg[2], seg[3]);
        } else if ((url.contains("useralbum") && a.length == 2 || url.contains("albums") && a.length == 1)
                && filled(a)) {
            Server.setAppLinkUserId(a[0]);
            showAppLinkFragment("AlbumsFragment");
        } else if (seg.length == 3 && seg[0].equals("album") && filled(seg)) {
            Server.setAppLinkUserId(seg[1]);
            showAppLinkFragment("AlbumsFragment");
        } else if (seg.length == 2 && seg[0].equals("message") && filled(seg)) {
            Server.setAppLinkMessageId(seg[1]);
            showAppLinkFragment("DetailMessageFragment");
        } else if (seg.length == 2 && seg[0].equals("level") && filled(seg)) {
            Server.setAppLinkLevel(seg[1]);
            showAppLinkFragment("LevelupFragment");
        } else if (u != null && u.length() > 0 && url.contains("user_profile.php")) {
            Intent profile = new Intent(this, UserProfileActivity.class);
            profile.putExtra("userId", u);
            startActivity(profile);
        } else if (u != null && u.length() > 0 && url.contains("achievements.php")) {
            Intent achievements = new Intent(this, AchievementsActivity.class);
            achievements.putExtra("userId", u);
            achievements.putExtra("userName", "");
            achievements.putExtra("userColor", "");
            achievements.putExtra("tab", 1);
            startActivity(achievements);
        }
    }

    private void showPhoto(String userId, String albumId, String photoId) {
        Server.setAppLinkUserId(userId);
        Server.setAppLinkAlbumId(albumId);
        Server.setAppLinkPhotoId(photoId);
        showAppLinkFragment("SinglePhotoFragment");
    }

    private void showAppLinkFragment(String simpleName) {
        Class<? extends Fragment> c = fragmentClass(simpleName);
        if (c != null) showFragment(c);
    }

    /** Whether every part is non-empty (the screens take "" as "no app link"). */
    private static boolean filled(String[] parts) {
        for (String p : parts) {
            if (p.length() == 0) return false;
        }
        return true;
    }

    /** Back: the Members screen handles it itself; otherwise open the menu, then finish. */
    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (forwardToFragment("onBackPressed")) return;
        if (viewActionsContentView.isActionsShown()) {
            finish();
        } else {
            viewActionsContentView.showActions();
        }
    }

    /** Log out as WebViewActivity does: Server.Requests.logout() off the UI thread, then login. */
    private void logout() {
        new Thread() {
            public void run() {
                try {
                    Server.Requests.logout();
                } catch (final Server.Requests.ErrorException e) {
                    runOnUiThread(() -> Toast.makeText(MainActivity.this, e.response.html,
                            Toast.LENGTH_LONG).show());
                    return;
                } catch (Exception e) {
                    Log.d(TAG, "logout", e);
                }
                runOnUiThread(() -> {
                    Server.setWebFeatureItem(null);
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                });
            }
        }.start();
    }

    /**
     * Opens the photo upload flow (PhotoPickerActivity), as RecentThumbnailsActivity's add-photo
     * button does. Server.isPrimaryPhoto is left as the caller (LevelupActivity) set it.
     */
    public void photoUpload() {
        Server.setUserPhoto(null);
        Server.setUserPhotos(null);
        Server.isNSFWPhoto = false;
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        intent.putExtra("showCamera", false);
        intent.putExtra("albumId", "0");
        photoUploadStarted = true;
        startActivity(intent);
    }

    /** Invite contacts: asks READ_CONTACTS, then lists the device contacts that have an email. */
    public void showContacts() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            inviteContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_READ_CONTACTS) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            inviteContacts();
        } else {
            new Thread() {
                public void run() {
                    try {
                        Server.Requests.track("Invite Friends - Contacts Permission Denied");
                    } catch (Exception e) {
                    }
                }
            }.start();
            Toast.makeText(this, "Contacts access is needed to invite your friends.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts the contacts with an email (one row per address, names without '@' first) into
     * Server.setInviteFriendsItems and opens InviteFriendsActivity; with none, offers a share
     * sheet with the invite link instead (as RecentThumbnailsActivity does).
     */
    private void inviteContacts() {
        List<InviteFriendsItem> items = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        // The contact's name; CommonDataKinds.Email.DISPLAY_NAME would be the email's data4 column.
        String name = ContactsContract.Contacts.DISPLAY_NAME;
        String data = ContactsContract.CommonDataKinds.Email.DATA;
        Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{name, data}, data + " NOT LIKE ''", null,
                "CASE WHEN " + name + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " + name + ", "
                        + data + " COLLATE NOCASE");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String email = c.getString(1);
                    if (email != null && seen.add(email.toLowerCase())) {
                        InviteFriendsItem item = new InviteFriendsItem();
                        String contactName = c.getString(0);
                        item.name = contactName != null ? contactName : email;
                        item.email = email;
                        item.selected = true;
                        items.add(item);
                    }
                }
            } finally {
                c.close();
            }
        }

        String inviteUrl = Server.inviteUrl;
        if (inviteUrl == null || inviteUrl.isEmpty()) {
            inviteUrl = "https://social.example/mobile/invite.php?user_id="
                    + (Server.getUser() != null ? Server.getUser().id : "");
        }
        String inviteText = Server.inviteMsg;
        if (inviteText == null || inviteText.isEmpty()) {
            inviteText = "Come join me on " + getString(R.string.app_name) + "!";
        }
        String invitePitch = Server.invitePitch;
        if (invitePitch == null || invitePitch.isEmpty()) {
            invitePitch = "Invite friends";
        }
        Banner[] banners = Server.getBanners();
        if (banners != null) {
            for (Banner b : banners) {
                if (b != null && "invite".equals(b.type) && "".equals(b.id)) {
                    inviteUrl = b.url;
                    inviteText = b.invite_text;
                    break;
                }
            }
        }

        if (!items.isEmpty()) {
            Server.setInviteFriendsItems(items.toArray(new InviteFriendsItem[0]));
            Intent intent = new Intent(this, InviteFriendsActivity.class);
            intent.putExtra("invitePitch", invitePitch);
            intent.putExtra("inviteUrl", inviteUrl);
            intent.putExtra("inviteText", inviteText);
            startActivity(intent);
        } else {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_TEXT, inviteUrl);
            send.putExtra(Intent.EXTRA_TITLE, inviteText);
            send.putExtra(Intent.EXTRA_SUBJECT, inviteText);
            send.setType("text/plain");
            startActivity(Intent.createChooser(send, invitePitch));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // f and viewActionsContentView stay set: a newer instance may already have replaced them,
        // and some standalone screens read viewActionsContentView.
        if (Server.getMainActivity() == this) Server.setMainActivity(null);
    }
}
