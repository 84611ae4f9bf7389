package com.dorvitra.mobile.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.Banner;
import com.dorvitra.mobile.siteObjects.InviteFriendsItem;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.Server;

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

    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    /** The side menu: label and fragment class; a null class is Log out. */
    private static final Object[][] MENU = {
            {"Home", HomeFragment.class},
            {"Online members", MembersFragment.class},
            {"News feed", WebViewFragment.class},
            {"My profile", UserProfileFragment.class},
            {"Search", SearchFragment.class},
            {"Messages", MessagesFragment.class},
            {"Message", DetailMessageFragment.class},
            {"Chat", ChatFragment.class},
            {"My alerts", MyAlertsFragment.class},
            {"Blasts", BlastsFragment.class},
            {"Gift blasts", GiftBlastsFragment.class},
            {"Blogs", BlogsFragment.class},
            {"Polls", MumsFragment.class},
            {"Friends", FriendsFragment.class},
            {"Friend requests", FriendRequestsFragment.class},
            {"Referral dashboard", ReferralDashFragment.class},
            {"Reinvites", ReinvitesFragment.class},
            {"Likes, rates & views", LikesRatesViewsFragment.class},
            {"Leaderboards", LeaderboardsFragment.class},
            {"Spotlight", SpotlightFragment.class},
            {"Owned", OwnedFragment.class},
            {"Secret admirer", SecretAdmirerFragment.class},
            {"Pokes", PokesFragment.class},
            {"Marriages", MarriagesFragment.class},
            {"Albums", AlbumsFragment.class},
            {"Album photos", ThumbnailsFragment.class},
            {"Recent photos", RecentThumbnailsFragment.class},
            {"Photo comments", PhotoCommentsFragment.class},
            {"Bling shop", BlingShopFragment.class},
            {"My bling", MyBlingFragment.class},
            {"Gift shop", GiftShopFragment.class},
            {"My gifts", MyGiftsFragment.class},
            {"Get coins", GetCreditsFragment.class},
            {"fuPal", fuPalFragment.class},
            {"VIP", VIPFragment.class},
            {"Achievements", AchievementsFragment.class},
            {"Level up", LevelupFragment.class},
            {"Abilities", AbilitiesFragment.class},
            {"Lotteries", LotteriesFragment.class},
            {"Happy hour", HappyHourFragment.class},
            {"Calendar game", CalendarGameFragment.class},
            {"Weekly bonus", WeeklyBonusFragment.class},
            {"Weekly challenges", WeeklyChallengesFragment.class},
            {"Recent updates", RecentUpdatesFragment.class},
            {"Settings", SettingsFragment.class},
            {"Change password", ChangePasswordFragment.class},
            {"Set email & password", SetEmailPasswordFragment.class},
            {"About", AboutFragment.class},
            {"Log out", null},
    };

    /** Set by photoUpload(); on the next resume the shown fragment refreshes its picture. */
    private boolean photoUploadStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Server.setMainActivity(this);
        setContentView(R.layout.main);
        viewActionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);

        List<String> labels = new ArrayList<>();
        for (Object[] entry : MENU) labels.add((String) entry[0]);
        ListView menu = (ListView) findViewById(R.id.actionsMenu);
        menu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        menu.setOnItemClickListener((parent, view, position, id) -> {
            if (MENU[position][1] == null) logout();
            else showFragment((Class<? extends Fragment>) MENU[position][1]);
        });

        if (savedInstanceState == null) {
            showFragment(MembersFragment.class);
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

    /** Whether the shown fragment hosts an activity that is running. */
    private static boolean hostedRunning() {
        return f instanceof ActivityHostFragment && f.isAdded()
                && ((ActivityHostFragment) f).getHostedActivity() != null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (photoUploadStarted && hostedRunning()) {
            if (f instanceof SettingsFragment) ((SettingsFragment) f).updateProfilePicture();
            if (f instanceof UserProfileFragment) ((UserProfileFragment) f).updateProfilePicture();
        }
        photoUploadStarted = false;
        if (hostedRunning() && f instanceof MembersFragment) ((MembersFragment) f).updateBottomBar();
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
     * extras message, url and inapp, which go into Server as the services store them there; a push
     * tapped while the login screen was in front reaches this screen only through Server, after
     * the login. Its url, else its inapp:// link, is taken once and opened in the in-app web view
     * (WebViewFragment), whose own routing handles inapp:// links.
     */
    private void handlePush(Intent intent) {
        if (intent != null && intent.hasExtra("message")) {
            Server.setNotificationMessage(intent.getStringExtra("message"));
            Server.setNotificationURL(intent.getStringExtra("url"));
            Server.setNotificationInapp(intent.getStringExtra("inapp"));
        }
        String url = Server.getNotificationURL(), inapp = Server.getNotificationInapp();
        Server.setNotificationURL(null);
        Server.setNotificationInapp(null);
        String dest = url != null && url.length() > 0 ? url
                : inapp != null && inapp.startsWith("inapp://") ? inapp : null;
        if (dest != null) {
            WebFeatureItem item = new WebFeatureItem();
            item.dest = dest;
            Server.setWebFeatureItem(item);
            showFragment(WebViewFragment.class);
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
            showFragment(AlbumsFragment.class);
        } else if (seg.length == 3 && seg[0].equals("album") && filled(seg)) {
            Server.setAppLinkUserId(seg[1]);
            showFragment(AlbumsFragment.class);
        } else if (seg.length == 2 && seg[0].equals("message") && filled(seg)) {
            Server.setAppLinkMessageId(seg[1]);
            showFragment(DetailMessageFragment.class);
        } else if (seg.length == 2 && seg[0].equals("level") && filled(seg)) {
            Server.setAppLinkLevel(seg[1]);
            showFragment(LevelupFragment.class);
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
        showFragment(SinglePhotoFragment.class);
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
        if (hostedRunning() && f instanceof MembersFragment) {
            ((MembersFragment) f).onBackPressed();
            return;
        }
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
