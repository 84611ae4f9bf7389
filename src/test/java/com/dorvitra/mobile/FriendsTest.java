/*
 * Robolectric tests for the app's friends, family, friend request, family bonus, invite, referral
 * and invite-back screens, run against the one Site that AppTestBase starts. Each test first seeds
 * the site's state directly (new members, friendships, requests, invites), since a screen's first
 * fetch only sees what exists by then. It then logs in through the real login form and opens the
 * screen from the side menu, or builds the activity from the Intent that a tap started. Finally it
 * polls the main looper until rows, toasts or dialogs appear and checks both the widgets and the
 * site's state. All tests share the site, Server's static caches and the serial counter, so every
 * member is new and uniquely named.
 */
package com.dorvitra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.dorvitra.mobile.activities.FamilyActivity;
import com.dorvitra.mobile.activities.FamilyBonusActivity;
import com.dorvitra.mobile.activities.FriendRequestsActivity;
import com.dorvitra.mobile.activities.FriendsActivity;
import com.dorvitra.mobile.activities.InviteFriendsActivity;
import com.dorvitra.mobile.activities.MainActivity;
import com.dorvitra.mobile.activities.ReferralDashActivity;
import com.dorvitra.mobile.activities.ReinvitesActivity;
import com.dorvitra.mobile.activities.VIPActivity;
import com.dorvitra.mobile.utils.Server;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import site.FriendsState;
import site.MembersState;
import site.SocialState;
import site.Member;

/** Friends, family and fans; who has me in their family; friend requests; family bonus; invites; referrals; invites back. */
public class FriendsTest extends AppTestBase {
    /**
     * Increases once for each member made. Two members with the same base name in one run
     * therefore differ even when their nanoTime parts happen to match.
     */
    private static int serial;

    // ---- friends, family and fans ----

    @Test
    public void friendsFamilyAndFansInTabsWithPaging() {
        Member me = member("Pat"), fan = member("Fan"), kin = member("Kin");
        // Thirteen friends fill one page of 12 and leave one more. So the grid first shows 12 rows
        // and reaches 13 only once the next page is asked for.
        for (int i = 0; i < 13; i++) friends().befriend(me.id, member("Pal").id);
        friends().addToFamily(me.id, kin.id);
        friends().sendRequest(fan.id, me.id, "hi");

        FriendsActivity screen = open(login(me), "Friends", FriendsActivity.class);
        waitFor("the first page of friends", () -> count(screen.friendsGrid) == 12);
        assertEquals("My Friends, Family & Fans", text(screen, R.id.featureTitle));
        // The tab titles read these counts from Server's cache, which the screen's fetch fills.
        // Checking the cache tests the counts without parsing tab labels.
        assertEquals("13", Server.getUserDataCounts().friends); // the tab titles' counts
        assertEquals("1", Server.getUserDataCounts().fans);

        // Index 1 is the Family tab and index 2 the Fans tab, as the rows each one then shows
        // confirm.
        tabs(screen).setCurrentTab(1);
        waitFor("family", () -> count(screen.friendsGrid) == 1);
        assertEquals(kin.nickname, text(row(screen.friendsGrid, 0), R.id.friendName));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.familyBonus).getVisibility());

        tabs(screen).setCurrentTab(2);
        waitFor("fans", () -> count(screen.friendsGrid) == 1);
        assertEquals(fan.nickname, text(row(screen.friendsGrid, 0), R.id.friendName));

        // Going back to tab 0 refetches from the first page. The grid drops back to 12 rows rather
        // than keeping what it held, and paging then starts again from there.
        tabs(screen).setCurrentTab(0); // the first page again, then the next one
        waitFor("the first page again", () -> count(screen.friendsGrid) == 12);
        scrollToEnd(screen.friendsGrid);
        // 12 + 1: the paging fetch appends the thirteenth friend to the first page's twelve.
        waitFor("the second page", () -> count(screen.friendsGrid) == 13);
    }

    @Test
    public void addAndRemoveFamilyAndTopFriendsThenUnfriend() {
        Member me = member("Sam"), ann = member("Ann"), bob = member("Bob");
        friends().befriend(me.id, ann.id);
        friends().befriend(me.id, bob.id);
        FriendsActivity screen = open(login(me), "Friends", FriendsActivity.class);
        waitFor("friends", () -> count(screen.friendsGrid) == 2);

        // Adding to the family needs no confirmation, unlike each removal below, which must pass a
        // dialog's positive button.
        options(screen, ann, "Add to Family");
        waitForToast(ann.nickname + " is now in your family.");
        assertTrue(friends().inFamily(me.id, ann.id));
        options(screen, ann, "Remove from Family");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast(ann.nickname + " was removed from your family.");
        assertFalse(friends().inFamily(me.id, ann.id));

        options(screen, bob, "Add to Top Friends");
        waitForToast(bob.nickname + " is now one of your top friends.");
        // The top-friend change refetches the grid. Its reply can land after the toast, so this
        // waits on both the row count and the new first row.
        waitFor("the friends again, top friend first", () -> count(screen.friendsGrid) == 2
                && text(row(screen.friendsGrid, 0), R.id.friendName).equals(bob.nickname));
        assertEquals("1", text(row(screen.friendsGrid, 0), R.id.topFriend));
        options(screen, bob, "Remove from Top Friends");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast(bob.nickname + " was removed from your top friends.");
        assertFalse(friends().isTopFriend(me.id, bob.id));
        waitFor("the friends again", () -> count(screen.friendsGrid) == 2);

        options(screen, ann, "Unfriend");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast(ann.nickname + " is no longer your friend.");
        assertFalse(friends().areFriends(me.id, ann.id));
        // Checked right after the toast with no wait. The unfriended row is expected to be gone by
        // the time the toast shows.
        assertEquals(1, count(screen.friendsGrid));
        // The cached counts for this member, kept under "dataCounts_" plus the id, must drop from
        // 2 to 1 with no refetch of the tab titles.
        assertEquals("1", ((com.dorvitra.mobile.siteObjects.UserDataCounts) Server.getDataCache().get("dataCounts_" + me.id)).friends);
    }

    @Test
    public void likeAndRateAFriendAndALikeCountsOnce() {
        Member me = member("Lik"), ann = member("Ann");
        friends().befriend(me.id, ann.id);
        FriendsActivity screen = open(login(me), "Friends", FriendsActivity.class);
        waitFor("friends", () -> count(screen.friendsGrid) == 1);

        // Makes the site ask for a captcha often enough that the rating after this like meets one.
        // The finally restores 20, since later tests share the site.
        MembersState.of(site).setCaptchaEvery(1);
        try {
            tap(row(screen.friendsGrid, 0).findViewById(R.id.likeUser));
            // The toast starts with "+" and the number of points, so only the prefix and the
            // ending are checked.
            waitForToast("+");
            assertTrue(toastText().endsWith(" Points awarded!"));
            assertTrue(MembersState.of(site).liked(me.id, ann.id));
            tap(row(screen.friendsGrid, 0).findViewById(R.id.rateUser));
            // Instead of rating, the screen shows its captcha overlay; the rating goes through
            // only on the tap after the captcha is passed.
            waitFor("the captcha", () -> screen.findViewById(R.id.gamePlayOverlay).getVisibility() == View.VISIBLE);
            // what its image shows; the site checks it
            ((android.widget.EditText) screen.findViewById(R.id.captchaTxt))
                    .setText(site.state().captchaAnswer(Server.getCaptcha().captchatoken));
            tap(screen.findViewById(R.id.captchaCheck));
            waitFor("the captcha passed", () -> screen.findViewById(R.id.gamePlayOverlay).getVisibility() == View.GONE);
            // Tapping rate again after the captcha is what sends the rating; the first tap only
            // brought up the captcha.
            tap(row(screen.friendsGrid, 0).findViewById(R.id.rateUser));
            waitForToast("You rated " + ann.nickname + " a 10.");
            assertEquals(10, MembersState.of(site).rating(me.id, ann.id));

            // A second like of the same member is refused by the site: the toast says so and the
            // site still holds exactly one like.
            tap(row(screen.friendsGrid, 0).findViewById(R.id.likeUser));
            waitForToast("You have already Liked " + ann.nickname + ".");
            assertEquals(1, MembersState.of(site).likesOf(ann.id).size());
        } finally {
            MembersState.of(site).setCaptchaEvery(20);
        }
    }

    @Test
    public void theFamilyListOnlyOffersRemovalAndAStaleChoiceShowsTheSiteRefusal() {
        Member me = member("Lou"), ann = member("Ann");
        friends().befriend(me.id, ann.id);
        FriendsActivity screen = open(login(me), "Friends", FriendsActivity.class);
        waitFor("friends", () -> count(screen.friendsGrid) == 1);

        // The grid was loaded before this, so its options still offer Add to Family. The site then
        // refuses, and the refusal's text is what the toast shows.
        friends().addToFamily(me.id, ann.id); // meanwhile, from elsewhere
        options(screen, ann, "Add to Family");
        waitForToast(ann.nickname + " is already in your family.");

        tabs(screen).setCurrentTab(1);
        waitFor("family", () -> count(screen.friendsGrid) == 1);
        tap(row(screen.friendsGrid, 0).findViewById(R.id.friendImg));
        // On the Family tab a photo's options are five, ending with Remove from Family; Add to
        // Family is not among them.
        assertEquals("Remove from Family", items(dialog())[4]);
        assertEquals(5, items(dialog()).length);
    }

    // ---- who has me in their family ----

    @Test
    public void whoHasMeInTheirFamilyForVipMembers() {
        Member me = member("Vic"), ann = member("Ann"), bob = member("Bob");
        site.state().setVip(me.id, true);
        friends().addToFamily(ann.id, me.id);
        friends().addToFamily(bob.id, me.id);
        FriendsActivity screen = open(login(me), "Friends", FriendsActivity.class);
        letRequestsEnd(); // the first tab's fetch, whose late reply would fill the list after the switch
        tabs(screen).setCurrentTab(1);

        // The VIP member reaches FamilyActivity directly; the Intent is taken from what the tap
        // started, then built and set up by hand.
        Intent started = startedBy(screen, () -> tap(screen.findViewById(R.id.inFamily)));
        assertEquals(FamilyActivity.class.getName(), started.getComponent().getClassName());
        FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class, started).setup().get();
        // The two rows come in the order the members were added to the families above: Ann, then
        // Bob.
        waitFor("who has me in their family", () -> count(family.friendsGrid) == 2);
        assertEquals(ann.nickname, text(row(family.friendsGrid, 0), R.id.friendName));
        assertEquals(bob.nickname, text(row(family.friendsGrid, 1), R.id.friendName));
    }

    @Test
    public void whoHasMeInTheirFamilyStaysVipOnly() {
        Member me = member("Nov");
        friends().addToFamily(member("Ann").id, me.id);
        FriendsActivity screen = open(login(me), "Friends", FriendsActivity.class);
        letRequestsEnd(); // the first tab's fetch, whose late reply would fill the list after the switch
        tabs(screen).setCurrentTab(1);
        letRequestsEnd(); // the Family tab's own fetch, whose "No more Family Members" toast could come last
        Intent started = startedBy(screen, () -> tap(screen.findViewById(R.id.inFamily)));
        // A member without VIP is sent to the VIP screen instead, with the Renew VIP title as an
        // extra.
        assertEquals(VIPActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Renew VIP", started.getStringExtra("title"));

        // the site refuses the list too, and the screen shows why
        FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class, new Intent()).setup().get();
        // Built with an empty Intent, as if opened without going through the VIP check. The site's
        // refusal then comes back as a toast and the grid stays empty.
        waitForToast("Seeing who has you in their family is a VIP feature.");
        assertEquals(0, count(family.friendsGrid));
    }

    // ---- friend requests ----

    @Test
    public void friendRequestsAcceptIgnoreResetAndClearAll() {
        Member me = member("Req"), ann = member("Ann"), bob = member("Bob"), cal = member("Cal");
        friends().sendRequest(ann.id, me.id, "Hello from Ann");
        friends().sendRequest(bob.id, me.id, "");
        friends().sendRequest(cal.id, me.id, "");
        FriendRequestsActivity screen = open(login(me), "Friend requests", FriendRequestsActivity.class);
        ListView list = screen.findViewById(android.R.id.list);
        waitFor("three requests", () -> count(list) == 3);
        // Rows are found by sender name, not by position, since the test does not depend on the
        // order the site lists requests in.
        assertEquals("Hello from Ann", text(row(list, R.id.senderName, ann.nickname), R.id.subject));

        tap(row(list, R.id.senderName, ann.nickname).findViewById(R.id.accept));
        waitFor("Ann accepted", () -> friends().areFriends(me.id, ann.id));
        tap(row(list, R.id.senderName, bob.nickname).findViewById(R.id.reject));
        // Both must hold: the site marks an ignored request with flag "2", and the row must show
        // its reset button, which comes from the reply that updates the list.
        waitFor("Bob ignored", () -> flag(bob, me).equals("2")
                && row(list, R.id.senderName, bob.nickname).findViewById(R.id.reset).getVisibility() == View.VISIBLE);
        tap(row(list, R.id.senderName, bob.nickname).findViewById(R.id.reset));
        // Reset puts the request back to pending, flag "0", so Accept all below takes Bob as well
        // as Cal.
        waitFor("Bob pending again", () -> flag(bob, me).equals("0"));

        tap(screen.findViewById(R.id.acceptAll));
        waitFor("all accepted", () -> friends().areFriends(me.id, bob.id) && friends().areFriends(me.id, cal.id));

        tap(screen.findViewById(R.id.clearAll));
        // Clearing all requests asks first; only the positive button sends the request that
        // empties the list.
        assertEquals("Clear all friend requests?", title(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the list cleared", () -> count(list) == 0);
        waitForToast("No Friend Requests");
        assertTrue(friends().requestsTo(me.id).isEmpty());
    }

    @Test
    public void acceptAllWithNothingPendingShowsTheSiteRefusal() {
        Member me = member("Acc"), ann = member("Ann");
        friends().sendRequest(ann.id, me.id, "");
        // Flag "2" marks the request as ignored. Nothing is pending, though the list still shows
        // the request, and the site refuses Accept all.
        friends().request(ann.id, me.id).flag = "2"; // ignored earlier
        FriendRequestsActivity screen = open(login(me), "Friend requests", FriendRequestsActivity.class);
        ListView list = screen.findViewById(android.R.id.list);
        waitFor("the request", () -> count(list) == 1);
        tap(screen.findViewById(R.id.acceptAll));
        waitForToast("You have no pending friend requests.");
        assertFalse(friends().areFriends(me.id, ann.id));
    }

    // ---- family bonus ----

    @Test
    public void familyBonusListAndBuyOneWithCoins() {
        Member me = member("Fam");
        friends().addToFamily(me.id, member("Kin").id);
        FamilyBonusActivity bonus = familyBonus(me);
        GridView grid = bonus.familyBonusGrid;
        waitFor("the bonuses", () -> count(grid) == 3);
        // A new member starts with 50 coins, shown on two lines after "Coins:".
        assertEquals("Coins:\n50", text(bonus, R.id.showCredit));
        assertTrue(text(bonus, R.id.familyBonusInfo).contains("the 1 member of your family"));

        tap(row(grid, R.id.familyBonusName, "Double Points").findViewById(R.id.familyBonusItem));
        assertEquals("Get Double Points for your family?", title(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Double Points is now active for your family for 24 hours.");
        // Double Points costs 20 here: 50 − 20 = 30 on the site. The label shows 30 too, without
        // reopening the screen.
        assertEquals(30, site.state().member(me.id).credits);
        assertTrue(friends().bonusUntil(me.id, "double_points") > 0);
        assertEquals("Coins:\n30", text(bonus, R.id.showCredit));
        // After the purchase the cached list's first item can no longer be bought.
        assertFalse(Server.getFamilyBonusItems()[0].can_purchase);
    }

    @Test
    public void familyBonusNeedsTheCoinsAndAFamily() {
        Member me = member("Few");
        FamilyBonusActivity bonus = familyBonus(me);
        GridView grid = bonus.familyBonusGrid;
        waitFor("the bonuses", () -> count(grid) == 3);

        // Family VIP Day costs more than 50 coins. The dialog is the screen's own check, and no
        // purchase reaches the site.
        tap(row(grid, R.id.familyBonusName, "Family VIP Day").findViewById(R.id.familyBonusItem));
        assertEquals("Insufficient coins!", title(dialog()));

        tap(row(grid, R.id.familyBonusName, "Double Points").findViewById(R.id.familyBonusItem));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Double Points is affordable, but the member has no family, so the site refuses. The
        // coins stay at 50.
        waitForToast("Add members to your family before you buy a family bonus.");
        assertEquals(50, site.state().member(me.id).credits);
    }

    @Test
    public void familyBonusScreenGetsADivorce() {
        Member me = member("Div"), ex = member("Ex");
        FamilyBonusActivity bonus = familyBonus(me);
        MembersState.of(site).engage(me.id, ex.id);
        // 150 coins are set just before buying the marriage, which the request below pays for.
        site.state().setCredits(me.id, 150);
        try {
            // Called straight from the test thread, as a blocking request. Any checked exception
            // fails the test with its cause kept.
            Server.Requests.buyfuMarriage(me.id, ex.id); // as the marriage screens do
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertEquals(ex.id, SocialState.of(site).spouse(me.id));

        // Called directly on the screen, as the screen's own menu would. It only shows the
        // confirmation dialog; the divorce is sent on the button.
        bonus.getfuDivorcedConfirm(me.id, ex.id);
        assertEquals("Sure you wanna get fuDivorced?", title(dialog()));
        button(dialog(), DialogInterface.BUTTON_NEGATIVE); // labelled Yes
        waitForToast("fuDivorced");
        assertEquals(null, SocialState.of(site).spouse(me.id));
    }

    // ---- invite contacts by email ----

    @Test
    public void inviteContactsByEmail() {
        Member me = member("Inv");
        // Registers the Contacts provider below under the contacts authority, so the invite
        // screen's query reads its three people.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity main = login(me);
        ReferralDashActivity dash = open(main, "Referral dashboard", ReferralDashActivity.class);

        tap(dash.findViewById(R.id.sendInvites));
        // The tap asks the hosting MainActivity for READ_CONTACTS rather than opening the invite
        // screen at once.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric does not answer the request itself. The test grants the permission and then
        // delivers the result by hand, with request code 100, and takes the Intent this starts.
        Intent started = startedBy(main, () -> main.onRequestPermissionsResult(100,
                new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED}));
        assertEquals(InviteFriendsActivity.class.getName(), started.getComponent().getClassName());

        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class, started).setup().get();
        ListView list = invite.findViewById(android.R.id.list);
        // One row for each of the provider's three contacts, with no wait: they are read when the
        // screen is set up.
        assertEquals(3, count(list));
        click(list, position(list, R.id.email, "cara@contacts.example")); // untick Cara
        tap(invite.findViewById(R.id.inviteFriends));
        // Two of three contacts stay ticked after Cara's row is clicked, so two invites are sent;
        // Cara gets none.
        waitForToast("Invites sent to 2 friends.");
        assertEquals(2, friends().invitesFrom(me.id).size());
        assertNotNull(friends().inviteTo(me.id, "ann@contacts.example"));
        assertEquals(null, friends().inviteTo(me.id, "cara@contacts.example"));
        assertTrue(site.state().lastMailTo("bob@contacts.example").startsWith(me.nickname + " invited you"));
    }

    @Test
    public void invitesNeedAContactThatIsNotYetAMember() {
        Member me = member("Non"), ann = member("Ann");
        login(me);
        // Fills the invite list straight into Server's cache, so the screen shows this one contact
        // without a contacts provider.
        Server.setInviteFriendsItems(new com.dorvitra.mobile.siteObjects.InviteFriendsItem[] {contact("Ann", ann.email)});
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class, new Intent()).setup().get();
        ListView list = invite.findViewById(android.R.id.list);

        tap(invite.findViewById(R.id.inviteFriends));
        // message() gives "" until a dialog exists, so this polls until the site's answer comes
        // back as a dialog message.
        waitFor("the site's answer", () -> message(dialog()).startsWith("Everyone you chose is already a member"));

        click(list, 0); // untick the only contact
        tap(invite.findViewById(R.id.inviteFriends));
        // With nothing ticked, the screen stops before any request, and the site records no
        // invites.
        assertEquals("No friends selected. Please select atleast one friend to invite.", message(dialog()));
        assertTrue(friends().invitesFrom(me.id).isEmpty());
    }

    // ---- referral dashboard ----

    @Test
    public void referralDashboardReferredFriendsPendingInvitesReminderAndReinvite() {
        Member me = member("Ref"), joined = member("New");
        // Set on the member object the site keeps, so the dashboard lists this member as referred
        // by me.
        joined.referrer = me.id;
        // Two days old, so a reminder is allowed; the second invite, made now, is refused below.
        friends().invite(me.id, "old@invites.example", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        friends().invite(me.id, "new@invites.example", System.currentTimeMillis());
        ReferralDashActivity dash = open(login(me), "Referral dashboard", ReferralDashActivity.class);
        ListView list = dash.listView;
        // The first tab lists referred members; the wait also checks the name, since the count
        // alone could match an earlier state.
        waitFor("the dashboard", () -> count(list) == 1 && names(list).contains(joined.nickname));
        assertEquals("1/2", text(dash, R.id.invites_accepted));
        assertEquals("100 points", text(dash, R.id.pointsEarned));

        View row = row(list, R.id.senderName, joined.nickname);
        assertEquals(View.VISIBLE, row.findViewById(R.id.inviteBack).getVisibility());
        tap(row.findViewById(R.id.inviteBack));
        waitForToast("We invited " + joined.nickname + " back for you.");
        assertTrue(friends().invitedBack(me.id, joined.id));

        tabs(dash).setCurrentTab(1);
        // No wait: the pending invites came with the dashboard's data, so switching tabs only
        // changes what the list shows.
        assertEquals(2, count(list));
        tap(row(list, R.id.email, "old@invites.example").findViewById(R.id.sendReminder));
        waitForToast("We reminded old@invites.example of your invite.");
        assertEquals(1, friends().inviteTo(me.id, "old@invites.example").reminders);

        tap(row(list, R.id.email, "new@invites.example").findViewById(R.id.sendReminder));
        // The invite made today is refused, and its reminder count stays 0.
        waitForToast("You can remind new@invites.example once a day.");
        assertEquals(0, friends().inviteTo(me.id, "new@invites.example").reminders);
    }

    @Test
    public void referralDashboardOpenedOnPendingInvitesListsThem() {
        Member me = member("Pen");
        friends().invite(me.id, "pen@invites.example", System.currentTimeMillis());
        login(me);
        ReferralDashActivity dash = Robolectric.buildActivity(ReferralDashActivity.class,
                new Intent().putExtra("tab", 1)).setup().get();
        waitFor("the pending invite", () -> count(dash.listView) == 1);
        assertEquals("pen@invites.example", text(row(dash.listView, 0), R.id.email));
    }

    // ---- invites back ----

    @Test
    public void reinvitesListLapsedMembersInviteThemBackAndRateThem() {
        Member me = member("Bak"), gone = member("Gone"), away = member("Away");
        // Ten and nine days away. The nine-day member is asserted first in the list, and the
        // ten-day one's row reads "Last here 10 days ago".
        gone.lastSeen = System.currentTimeMillis() - 10 * 24 * 3600 * 1000L;
        away.lastSeen = System.currentTimeMillis() - 9 * 24 * 3600 * 1000L;
        ReinvitesActivity screen = open(login(me), "Reinvites", ReinvitesActivity.class);
        // At least two rows, because the check needs only these two members to be present among
        // whatever else the shared site returns.
        waitFor("lapsed members", () -> count(screen.listView) >= 2);
        assertEquals(away.nickname, text(row(screen.listView, 0), R.id.senderName));
        assertEquals("Last here 10 days ago", text(row(screen.listView, R.id.senderName, gone.nickname), R.id.location));

        // rateUser is called directly with the row's position and a new ImageButton, instead of a
        // tap on a rendered row.
        screen.rateUser(position(screen.listView, R.id.senderName, away.nickname), new ImageButton(screen));
        waitForToast("You rated " + away.nickname + " a 10.");
        assertEquals(10, MembersState.of(site).rating(me.id, away.id));

        tap(row(screen.listView, R.id.senderName, gone.nickname).findViewById(R.id.reinvite));
        waitForToast("We invited " + gone.nickname + " back for you.");
        assertTrue(friends().invitedBack(me.id, gone.id));
        assertTrue(site.state().lastMailTo(gone.email).startsWith(me.nickname + " misses you"));
    }

    @Test
    public void aMemberIsInvitedBackOnceAndOnlyWhenAway() {
        Member me = member("Once"), gone = member("Gone");
        gone.lastSeen = System.currentTimeMillis() - 30 * 24 * 3600 * 1000L;
        ReinvitesActivity screen = open(login(me), "Reinvites", ReinvitesActivity.class);
        waitFor("lapsed members", () -> count(screen.listView) >= 1);
        View row = row(screen.listView, R.id.senderName, gone.nickname);
        // The row on screen still offers the invite back, so the site refuses the tap and the
        // toast carries its answer.
        friends().inviteBack(me.id, gone.id); // meanwhile, from the referral dashboard
        tap(row.findViewById(R.id.reinvite));
        waitForToast("You already invited " + gone.nickname + " back.");

        Member back = member("Back");
        back.lastSeen = System.currentTimeMillis() - 20 * 24 * 3600 * 1000L;
        login(back); // comes back before the reinvite
        // Logging in again through the form clears the stored cookie first. The new list is then
        // fetched for me after Back's login has updated Back's last visit.
        ReinvitesActivity again = open(login(me), "Reinvites", ReinvitesActivity.class);
        waitFor("lapsed members", () -> count(again.listView) >= 1);
        // Back was away 20 days but logged in since, so Back is no longer listed as lapsed.
        assertFalse(names(again.listView).contains(back.nickname));
    }

    // ---- helpers ----

    private static FriendsState friends() {
        // State of friendships, family, requests and invites kept by the shared site.
        return FriendsState.of(site);
    }

    /** A new member of the site (START_CREDITS, no VIP) with a unique nickname and password pw1234. */
    private static Member member(String name) {
        // Base name, then serial, then nanoTime modulo 100000 in base 36. For example, "Pat",
        // serial 1 and a remainder of 12345 give "Pat19ix".
        String nickname = name + (++serial) + Long.toString(System.nanoTime() % 100000, 36);
        // The email is the lowercased nickname at friends.example, and every member's password is
        // pw1234, which login() uses.
        return site.state().create(nickname, "F", nickname.toLowerCase() + "@friends.example", "pw1234");
    }

    private static String flag(Member from, Member to) {
        return friends().request(from.id, to.id).flag;
    }

    /** Logs in through the login form and starts the MainActivity it opens. */
    private static MainActivity login(Member m) {
        // The form route, not a stored token, so each login sets up a fresh session for this
        // member.
        return logInThroughTheForm(m.email, m.password).get();
    }

    /** The family bonus screen as the Friends screen's Family tab opens it. */
    private static FamilyBonusActivity familyBonus(Member me) {
        FriendsActivity screen = open(login(me), "Friends", FriendsActivity.class);
        // Same order as the family tests above: the first tab's fetch ends before the switch, and
        // the Family tab's fetch ends before the bonus button is tapped.
        letRequestsEnd(); // the first tab's fetch, whose late reply would fill the list after the switch
        tabs(screen).setCurrentTab(1);
        letRequestsEnd(); // the Family tab's own fetch, whose "No more Family Members" toast could come last
        Intent started = startedBy(screen, () -> tap(screen.findViewById(R.id.familyBonus)));
        assertEquals(FamilyBonusActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FamilyBonusActivity.class, started).setup().get();
    }

    /** Opens a grid member's options (a tap on the photo) and picks the option with this label. */
    private static void options(FriendsActivity screen, Member m, String label) {
        // A tap on the member's photo opens the options dialog; the grid row is found by nickname.
        tap(row(screen.friendsGrid, R.id.friendName, m.nickname).findViewById(R.id.friendImg));
        String[] items = items(dialog());
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(label)) {
                pickItem(dialog(), i);
                return;
            }
        }
        // Lists the labels that were offered, so a failure shows what the dialog held.
        throw new AssertionError("no option " + label + " among " + String.join(", ", items));
    }

    private static String[] items(AlertDialog dialog) {
        ListView list = dialog.getListView();
        String[] out = new String[list.getAdapter().getCount()];
        // String.valueOf turns each adapter item into its label; a null item would read "null".
        for (int i = 0; i < out.length; i++) out[i] = String.valueOf(list.getAdapter().getItem(i));
        return out;
    }

    /** Tells the grid's scroll listener that scrolling stopped with the last cell in view. */
    private static void scrollToEnd(AbsListView grid) {
        try {
            // AbsListView has no getter for its scroll listener, so the private field is read by
            // reflection.
            Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) f.get(grid);
            int n = count(grid);
            // For example, with n = 12 this reports first row 0 and 12 of 12 visible, so the last
            // cell is in view.
            listener.onScroll(grid, 0, n, n);
            // Scrolling stopping while the last cell is in view is what makes the listener ask for
            // the next page.
            listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            listener.onScroll(grid, 0, 1, n + 1); // the page on its way: no longer at the end
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the action and returns the Intent of the activity it started. */
    private static Intent startedBy(Activity activity, Runnable action) {
        // getNextStartedActivity removes each Intent it returns, so the empty loop drains Intents
        // left by earlier steps. The one read afterwards is then surely from this action.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
        action.run();
        // Lets posted work run, so an activity started from a handler is queued too.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    private static com.dorvitra.mobile.siteObjects.InviteFriendsItem contact(String name, String email) {
        com.dorvitra.mobile.siteObjects.InviteFriendsItem item = new com.dorvitra.mobile.siteObjects.InviteFriendsItem();
        item.name = name;
        item.email = email;
        return item;
    }

    private static TabHost tabs(Activity activity) {
        return activity.findViewById(android.R.id.tabhost);
    }

    private static int count(AdapterView<?> view) {
        // A grid with no adapter yet counts as 0, so waits can poll before the screen sets its
        // adapter.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    private static View row(AdapterView<?> view, int position) {
        // Passing no convertView builds a fresh row each call. Taps on its views reach whatever
        // listeners the adapter sets up in getView.
        return view.getAdapter().getView(position, null, view);
    }

    private static int position(AdapterView<?> view, int textId, String text) {
        // Linear search; returns the first row whose text matches, and fails when none does.
        for (int i = 0; i < count(view); i++) {
            if (text.equals(text(row(view, i), textId))) return i;
        }
        throw new AssertionError("no row with " + text);
    }

    private static View row(AdapterView<?> view, int textId, String text) {
        return row(view, position(view, textId, text));
    }

    private static String names(AdapterView<?> view) {
        StringBuilder out = new StringBuilder();
        // One line per row's sender name, so callers can check with contains.
        for (int i = 0; i < count(view); i++) out.append(text(row(view, i), R.id.senderName)).append('\n');
        return out.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(AdapterView<?> view, int position) {
        // Item clicks reach the list's listener; idling then lets any reply or toast posted from
        // it run.
        view.performItemClick(row(view, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // Only the most recent dialog is returned, so each step reads the dialog its own action
        // opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String message(AlertDialog dialog) {
        // "" when no dialog has been shown yet, so waits can test startsWith without null checks.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void button(AlertDialog dialog, int which) {
        // The button's click runs its listener; idling lets what it posts, such as a request's
        // start, run.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickItem(AlertDialog dialog, int position) {
        ListView items = dialog.getListView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String start) {
        // Matches a prefix, which covers toasts whose tail varies, such as a points count.
        waitFor("a toast starting " + start, () -> toastText().startsWith(start));
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast without a custom view gives "", so only the app's own toasts with a texttoast
        // view are read.
        if (toast == null || toast.getView() == null) return "";
        TextView text = toast.getView().findViewById(R.id.texttoast);
        return text == null ? "" : text.getText().toString();
    }

    /** The device's contacts for the invite screen: three people with an email address each. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's own projection, so it has exactly the columns the
            // screen asked for.
            MatrixCursor c = new MatrixCursor(projection);
            String[][] people = {{"Ann Lee", "ann@contacts.example"}, {"Bob Ray", "bob@contacts.example"},
                    {"Cara Diaz", "cara@contacts.example"}};
            for (String[] p : people) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Email.DATA gets the address and DISPLAY_NAME the name, while any other
                    // column is null. Each query returns the same three rows, whatever its URI,
                    // selection or sort order.
                    row[i] = projection[i].equals(ContactsContract.CommonDataKinds.Email.DATA) ? p[1]
                            : projection[i].equals(ContactsContract.Contacts.DISPLAY_NAME) ? p[0] : null;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert gives null, and delete and update below report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
