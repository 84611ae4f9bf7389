/*
 * Robolectric tests for the app's social screens, run against the site's in-memory state. Each
 * test seeds members and their relations through MembersState, SocialState or site.state(), logs
 * in through the login form and opens a screen from MainActivity's menu. It then acts through
 * taps, dialog items, dialog buttons and list clicks, and checks both what the screen shows (rows,
 * labels, toasts, dialog text) and what the site recorded. The private helpers at the end wrap
 * Robolectric: every helper that starts UI work idles the main looper so posted work runs before
 * the next check. Dialogs are read as the latest AlertDialog, and toasts are read from their
 * texttoast view and cleared once matched. Because site is used from static methods, it is static
 * and shared, so every member gets a unique nickname.
 */
package com.dorvitra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import com.dorvitra.mobile.activities.AbilitiesLogActivity;
import com.dorvitra.mobile.activities.AchievementsActivity;
import com.dorvitra.mobile.activities.BlockedUserActivity;
import com.dorvitra.mobile.activities.ComposeMessageActivity;
import com.dorvitra.mobile.activities.LeaderboardsActivity;
import com.dorvitra.mobile.activities.LevelupActivity;
import com.dorvitra.mobile.activities.LikesRatesViewsActivity;
import com.dorvitra.mobile.activities.MainActivity;
import com.dorvitra.mobile.activities.MyCrushesActivity;
import com.dorvitra.mobile.activities.MyStatsActivity;
import com.dorvitra.mobile.activities.OwnedActivity;
import com.dorvitra.mobile.activities.PhotoPickerActivity;
import com.dorvitra.mobile.activities.RecentAchieversActivity;
import com.dorvitra.mobile.activities.RecentLevelupActivity;
import com.dorvitra.mobile.activities.SecretAdmirerActivity;
import com.dorvitra.mobile.activities.SettingsActivity;
import com.dorvitra.mobile.activities.SpotlightActivity;
import com.dorvitra.mobile.activities.UserProfileActivity;
import com.dorvitra.mobile.siteObjects.ProposalItem;
import com.dorvitra.mobile.utils.Server;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import site.Member;
import site.MembersState;
import site.SocialState;

/**
 * Likes, rates and viewers, leaderboards, the spotlight, owned profiles, the secret admirer game,
 * crushes, blocked members, achievements, level-ups and abilities, each reached from MainActivity's
 * menu (or the screen that opens it) after logging in through the login form.
 */
public class SocialTest extends AppTestBase {
    /**
     * Counter mixed into every nickname by member(), so two members made in the same run with the
     * same name and the same nanoTime remainder still differ.
     */
    private static int serial;

    // ---- likes, rates and profile viewers ----

    @Test
    public void whoLikedRatedAndViewedMeInTabsAndLikeAndRateBack() {
        // Each of the three others reaches me in a different way, so each tab of the screen has
        // exactly one expected sender: a in likes, b in rates, c in views.
        Member me = member("Lea", "F"), a = member("Ari", "M"), b = member("Bo", "M"), c = member("Cy", "M");
        members().like(a.id, me.id);
        members().rate(b.id, me.id, 9);
        members().view(c.id, me.id);
        LikesRatesViewsActivity s = open(login(me), "Likes, rates & views", LikesRatesViewsActivity.class);

        View row = waitForRow(s.listView, R.id.senderName, a.nickname);
        assertEquals("liked you", text(row, R.id.subject));
        // Liking back from the row records a like from me to a; the check reads the site's state,
        // not the screen.
        tap(row.findViewById(R.id.like));
        waitForToast("+5 Points awarded!");
        assertTrue(members().liked(me.id, a.id));

        // Tab 1 lists rates. The row shows b's rating of 9, and the rate button answers with 10,
        // as the toast and the stored rating confirm.
        tab(s, 1);
        row = waitForRow(s.listView, R.id.senderName, b.nickname);
        assertEquals("rated you 9", text(row, R.id.subject));
        tap(row.findViewById(R.id.rate));
        waitForToast("You rated " + b.nickname + " a 10");
        assertEquals(10, members().rating(me.id, b.id));

        tab(s, 2);
        assertEquals("viewed your profile", text(waitForRow(s.listView, R.id.senderName, c.nickname), R.id.subject));
    }

    @Test
    public void likeBackFiltersAreForVipOnly() {
        Member me = member("Val", "F"), a = member("Max", "M"), b = member("Ned", "M");
        members().like(a.id, me.id);
        members().like(me.id, a.id);
        members().like(me.id, b.id);
        LikesRatesViewsActivity s = open(login(me), "Likes, rates & views", LikesRatesViewsActivity.class);
        waitForRow(s.listView, R.id.senderName, a.nickname);

        tap(s.findViewById(R.id.viponly));
        pickItem(dialog(), 1);
        waitForToast("Like backs are for VIP members only.");

        // The same filter is tried again after the site marks me VIP, so the second tap must pass
        // the VIP gate.
        site.state().setVip(me.id, true);
        tap(s.findViewById(R.id.viponly));
        pickItem(dialog(), 2);
        View row = waitForRow(s.listView, R.id.senderName, b.nickname);
        assertEquals("hasn't liked you back", text(row, R.id.subject));
        assertEquals(1, count(s.listView));
    }

    // ---- leaderboards ----

    @Test
    public void leaderboardsRankMembersAndLikeAndRateThem() {
        Member me = member("Lou", "F"), top = member("Top", "M");
        // With 9,000,000 points this member outranks everyone else, so they sit in row 0 of the
        // points board with rank "1" and the number shown with thousands separators.
        site.state().setPoints(top.id, 9_000_000);
        LeaderboardsActivity s = open(login(me), "Leaderboards", LeaderboardsActivity.class);
        waitFor("the first board", () -> count(s.listView) > 0);

        tap(s.findViewById(R.id.switchLeaderboard));
        // Item 2 of the board chooser is checked by its label before it is picked, so the test
        // fails clearly if the order of boards changes.
        assertEquals("Most Points", String.valueOf(dialog().getListView().getAdapter().getItem(2)));
        pickItem(dialog(), 2);
        // The wait also needs top in row 0, because the first board's rows stay in the list until
        // the points board arrives.
        waitFor("the points board", () -> count(s.listView) > 0 && text(row(s.listView, 0), R.id.senderName).equals(top.nickname));
        View row = row(s.listView, 0);
        assertEquals("1", text(row, R.id.messageTime));
        assertEquals("9,000,000 points", text(row, R.id.subject));
        assertEquals("Most Points", text(s, R.id.featureTitle));

        tap(row.findViewById(R.id.like));
        waitForToast("+5 Points awarded!");
        tap(row.findViewById(R.id.rate));
        waitForToast("You rated " + top.nickname + " a 10");
        assertTrue(members().liked(me.id, top.id));
        assertEquals(10, members().rating(me.id, top.id));
    }

    // ---- spotlight ----

    @Test
    public void spotlightShowsTheStarAndABidSpendsCreditsUpToTheBalance() {
        // Clears the social state first, so bids left by earlier tests don't raise the current
        // high bid or the minimum.
        social().reset();
        Member me = member("Sky", "F");
        SpotlightActivity s = open(login(me), "Spotlight", SpotlightActivity.class);
        waitFor("the spotlight", () -> text(s, R.id.name).length() > 0);
        assertEquals("Theo", text(s, R.id.name));
        assertEquals("25 Credits", text(s, R.id.minBid));

        // A new member's balance is 50 credits. A bid of 60 is refused and costs nothing. A bid of
        // 30 is accepted, and 50 − 30 = 20 remains.
        bid(s, "60");
        waitForToast("You don't have enough credits for a bid of 60. Your balance is 50 credits.");
        assertEquals(50, me.credits);
        bid(s, "30");
        waitForToast("Your bid of 30 credits is the highest for the next spotlight.");
        assertEquals(20, me.credits);

        // raising one's own bid: the bid it outbids comes back first
        bid(s, "45");
        waitForToast("Your bid of 45 credits is the highest");
        assertEquals(5, me.credits);
        // A freshly opened screen reads the stored high bid of 45, and its minimum next bid is 45
        // + 1 = 46.
        SpotlightActivity again = open(login(me), "Spotlight", SpotlightActivity.class);
        waitFor("the spotlight", () -> text(again, R.id.currentHighBid).equals("45"));
        assertEquals("46 Credits", text(again, R.id.minBid));
    }

    // ---- owned ----

    @Test
    public void ownedShowsMyOwnerWhomIOwnTheFeedAndStats() {
        Member me = member("Oli", "M"), owner = member("Ora", "F"), x = member("Xia", "F"), y = member("Yan", "M");
        social().own(owner.id, me.id, 80);
        social().own(me.id, x.id, 60);
        social().own(me.id, y.id, 70);
        OwnedActivity s = open(login(me), "Owned", OwnedActivity.class);
        waitFor("the owned profile", () -> text(s, R.id.ownerName).length() > 0);

        assertEquals("My Owned Profile", text(s, R.id.featureTitle));
        assertEquals("Owned by : " + owner.nickname, text(s, R.id.ownerName));
        assertEquals("Members Owned (2)", text(s, R.id.ownedMembersTitle));
        AdapterView<?> grid = s.findViewById(R.id.ownedMembers);
        // Grid rows follow the purchase order: x first, and y, bought for 70, second.
        assertEquals(x.nickname, text(row(grid, 0), R.id.memberName));
        assertEquals("Bought for 70 credits", text(row(grid, 1), R.id.desc));
        AdapterView<?> feed = s.findViewById(R.id.ownedFeed);
        assertEquals(3, count(feed));
        assertEquals(me.nickname + " bought " + y.nickname + " for 70 credits, just now", text(row(feed, 0), R.id.subject));
        assertTrue(text(s, R.id.ownedStats).contains("Members owned: 2 (worth 130 credits)"));

        // Clicking the second tile opens y's profile; the member id travels in the "userId" extra.
        Intent profile = startedBy(s, () -> clickItem(grid, 1));
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(y.id, profile.getStringExtra("userId"));
    }

    @Test
    public void aMarriageCostsCreditsAndNeedsAnEngagementAndADivorceEndsIt() {
        Member me = member("Mae", "F"), p = member("Pat", "M");
        OwnedActivity s = open(login(me), "Owned", OwnedActivity.class);
        waitFor("the owned profile", () -> text(s, R.id.ownerName).length() > 0);
        // What a caller of OwnedActivity's marriage steps sets first: the partner and the price.
        s.partnerId = p.id;
        s.partnerItem = new ProposalItem();
        s.partnerItem.cost = "100";

        // The partner costs 100 and a new member has less, so checkCredits only shows a refusal
        // dialog.
        s.checkCredits();
        assertEquals("You don't have enough (100) Credits to fuMarry.", title(dialog()));

        // Raises both the site's balance and the credits string of the logged-in user held by
        // Server to 150, so the client copy and the site agree.
        site.state().setCredits(me.id, 150);
        Server.getUser().credits = "150";
        s.checkCredits();
        // In these confirm dialogs the negative button goes ahead. Without an engagement the site
        // refuses, and the balance stays at 150.
        button(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitForToast("You need to be engaged to " + p.nickname + " to get fuMarried.");
        assertEquals(150, me.credits);

        // After the engagement the same steps succeed: 150 − 100 = 50, and the site records p as
        // my spouse.
        members().engage(me.id, p.id);
        s.checkCredits();
        button(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitForToast("fuMarried");
        assertEquals(50, me.credits);
        assertEquals(p.id, social().spouse(me.id));

        // A divorce clears the marriage for both members. A second divorce of the same pair is
        // refused, because no marriage is left.
        s.getfuDivorcedConfirm(me.id, p.id);
        button(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitForToast("fuDivorced");
        assertEquals(null, social().spouse(p.id));
        s.getfuDivorcedConfirm(me.id, p.id);
        button(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitForToast("You are not fuMarried to " + p.nickname + ".");
    }

    // ---- secret admirer ----

    @Test
    public void secretAdmirerFindsPeopleToAdmireAndListsAndRemovesThem() {
        // Both young men are 22, so they fall in the 18 to 25 filter picked by dialog item 1, and
        // the pager then holds exactly these two.
        Member me = member("Sam", "F"), f1 = young("Fin"), f2 = young("Flo");
        SecretAdmirerActivity s = open(login(me), "Secret admirer", SecretAdmirerActivity.class);
        waitFor("people", () -> s.photoViewer.getAdapter() != null);

        tap(s.findViewById(R.id.age));
        pickItem(dialog(), 1);
        waitFor("men from 18 to 25", () -> s.photoViewer.getAdapter() != null && s.photoViewer.getAdapter().getCount() == 2);
        // The status line comes from the "Hi from" status that member() sets.
        assertEquals("Status : Hi from " + f1.nickname, text(page(s.photoViewer, f1), R.id.memberStatus));

        // Admiring f1 moves the pager to page 1. f1 is recorded as admired, and the toast reports
        // that no more people are left to find.
        tap(s.findViewById(R.id.matchUser));
        waitForToast("No more Find People");
        assertEquals(1, s.photoViewer.getCurrentItem());
        assertTrue(social().admires(me.id, f1.id));

        tab(s, 2);
        waitForRow(s.friendsGrid, R.id.friendName, f1.nickname);
        assertEquals(1, count(s.friendsGrid));
        clickItem(s.friendsGrid, 0);
        // Item 3 of the tile's dialog opens the compose screen with f1 set as Server's selected
        // recipient.
        Intent message = startedBy(s, () -> pickItem(dialog(), 3)); // Send a Message
        assertEquals(ComposeMessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(f1.id, Server.getSelectedRecipient().user_id);
        clickItem(s.friendsGrid, 0);
        // Item 5 of the same dialog removes the admired member after a positive confirm. Both the
        // site state and the emptied grid are checked.
        pickItem(dialog(), 5);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast(f1.nickname + " was removed from the people you admire.");
        assertFalse(social().admires(me.id, f1.id));
        waitFor("the emptied list", () -> count(s.friendsGrid) == 0);
    }

    @Test
    public void guessMyAdmirerAndBuyMoreGuessesWithCredits() {
        Member me = member("Gus", "M"), admirer = member("Amy", "F");
        social().admire(admirer.id, me.id);
        SecretAdmirerActivity s = open(login(me), "Secret admirer", SecretAdmirerActivity.class);
        waitFor("people", () -> s.photoViewer.getAdapter() != null);
        tab(s, 1);
        // The board must hold more than three tiles before the guess counters are read.
        waitFor("the guess board", () -> count(s.friendsGrid) > 3);
        assertEquals("Guesses left : 3", text(s, R.id.guessesRemaining));
        assertEquals("Admirers left : 1", text(s, R.id.admirersRemaining));

        // Collects the positions of every tile that is not the admirer, using the ids from
        // Server's guess array.
        List<Integer> wrong = new java.util.ArrayList<>();
        for (int i = 0; i < count(s.friendsGrid); i++) {
            if (!boardId(s, i).equals(admirer.id)) wrong.add(i);
        }
        // Three wrong guesses use up the starting three (3 → 0). The last answer is the
        // out-of-guesses dialog, and the first tile guessed is marked WRONG.
        for (int i = 0; i < 3; i++) guess(s, wrong.get(i));
        assertEquals("Guesses left : 0", text(s, R.id.guessesRemaining));
        assertEquals("Wrong guess. You're out of guesses.", message(dialog()));
        assertEquals("WRONG!", text(row(s.friendsGrid, wrong.get(0)), R.id.status));

        // Buying 3 more guesses costs 10 credits, so a balance of 5 is refused.
        site.state().setCredits(me.id, 5);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("You need 10 credits to buy 3 more guesses. Your balance is 5 credits.");
        site.state().setCredits(me.id, 50);
        // With 50 credits, one more wrong guess brings the buy offer back. Buying takes 50 − 10 =
        // 40.
        guess(s, wrong.get(3));
        assertEquals("You're out of guesses. Buy more guesses or guess your next admirer.", message(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Guess again...");
        assertEquals(40, me.credits);

        // Guessing the admirer's tile answers with the congratulation, and that tile is marked
        // RIGHT.
        guess(s, position(s, admirer));
        assertEquals("Congratulations! You guessed your match right.", message(dialog()));
        assertEquals("RIGHT!", text(row(s.friendsGrid, position(s, admirer)), R.id.status));
    }

    @Test
    public void removingAMatchCostsAFineThatIsPaidWithCredits() {
        Member me = member("Mo", "M"), m = member("Mia", "F");
        // Admiring each other both ways makes a match, which appears on tab 3.
        social().admire(me.id, m.id);
        social().admire(m.id, me.id);
        SecretAdmirerActivity s = open(login(me), "Secret admirer", SecretAdmirerActivity.class);
        waitFor("people", () -> s.photoViewer.getAdapter() != null);
        tab(s, 3);
        waitForRow(s.friendsGrid, R.id.friendName, m.nickname);
        clickItem(s.friendsGrid, 0);
        // Item 5 removes the match after a positive confirm, and the site then records a 20-credit
        // fine owed by me.
        pickItem(dialog(), 5);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast(m.nickname + " was removed from your matches. Pay the 20 credit fine to keep playing.");
        assertTrue(social().owesFine(me.id));

        site.state().setCredits(me.id, 10);
        // Any tab switch while the fine is owed brings up the fine dialog. With 10 credits the
        // payment of 20 is refused.
        tab(s, 0);
        waitFor("the fine", () -> message(dialog()).startsWith("You removed a match."));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("You need 20 credits to pay the fine. Your balance is 10 credits.");

        site.state().setCredits(me.id, 50);
        tab(s, 2);
        // isShowing is checked because the latest dialog can be the fine dialog already answered
        // on tab 0. Paying from 50 leaves 30 and clears the fine.
        waitFor("the fine again", () -> message(dialog()).startsWith("You removed a match.") && dialog().isShowing());
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Fine paid. You can play again.");
        assertEquals(30, me.credits);
        assertFalse(social().owesFine(me.id));
    }

    // ---- abilities and crushes ----

    @Test
    public void abilitiesAreUsedWithPointsAndMorePointsCostCredits() {
        Member me = member("Abe", "M");
        AbilitiesLogActivity s = open(login(me), "Abilities", AbilitiesLogActivity.class);
        letRequestsEnd(); // the list shows the last fetched log until this fetch ends; a tap acts on this one
        waitFor("my abilities", () -> count(s.listView) == 2);
        // A new member starts with 20 ability points. Each Power Up costs 10 (20 → 10 → 0), so the
        // third use is refused.
        assertEquals("Ability Points : 20 AP", text(s, R.id.abilityPointsLbl));

        useAbility(s, 0);
        waitForToast("Power Up used: you earned 25 points!");
        assertEquals("Ability Points : 10 AP", text(s, R.id.abilityPointsLbl));
        // The first Power Up adds 25 points to the member's points.
        assertEquals(25, me.points);
        useAbility(s, 0);
        // This toast matches only this second use, because waitForToast cleared the first one.
        waitForToast("Power Up used");
        useAbility(s, 0);
        waitForToast("You need 10 ability points to use Power Up. You have 0.");

        // A reset costs 25 credits: 10 is refused, and 50 − 25 = 25 remains while the points
        // return to 20.
        site.state().setCredits(me.id, 10);
        tap(s.findViewById(R.id.resetAbilityPoints));
        assertEquals("Reset Ability Points to 20 AP?", title(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("You need 25 credits to reset your ability points. Your balance is 10 credits.");
        site.state().setCredits(me.id, 50);
        tap(s.findViewById(R.id.resetAbilityPoints));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Your ability points are back to 20 AP.");
        assertEquals(25, me.credits);
        assertEquals("Ability Points : 20 AP", text(s, R.id.abilityPointsLbl));

        tab(s, 1);
        waitFor("the abilities I used", () -> count(s.listView) == 2);
        assertEquals("Power Up", text(row(s.listView, 0), R.id.subject));
        assertEquals(me.nickname, text(row(s.listView, 0), R.id.senderName));
    }

    @Test
    public void crushesAreRevealedFromAbilitiesForAbilityPoints() {
        Member me = member("Cal", "M"), c1 = member("Cat", "F"), c2 = member("Cleo", "F");
        // Two members have a crush on me. Ability row 1 reveals them by starting
        // MyCrushesActivity, which is then built from that same intent.
        social().crush(c1.id, me.id);
        social().crush(c2.id, me.id);
        AbilitiesLogActivity s = open(login(me), "Abilities", AbilitiesLogActivity.class);
        letRequestsEnd();
        waitFor("my abilities", () -> count(s.listView) == 2);

        Intent crushes = startedBy(s, () -> useAbility(s, 1));
        assertEquals(MyCrushesActivity.class.getName(), crushes.getComponent().getClassName());
        MyCrushesActivity c = Robolectric.buildActivity(MyCrushesActivity.class, crushes).setup().get();
        AdapterView<?> grid = c.findViewById(R.id.crushes);
        waitFor("my crushes", () -> count(grid) == 2);
        assertEquals(c1.nickname, text(row(grid, 0), R.id.memberName));
        // Revealing costs 5 of the 20 ability points, leaving 15.
        assertEquals("2 members have a crush on you (5 ability points spent).", text(c, R.id.crushMsg));
        assertEquals(15, social().abilityPoints(me.id));

        // A third crush is added, and the points drop to 3, below the 5 needed. Opening the screen
        // again only shows the refusal toast and leaves the grid empty.
        social().crush(member("Cid", "M").id, me.id);
        social().setAbilityPoints(me.id, 3);
        MyCrushesActivity again = Robolectric.buildActivity(MyCrushesActivity.class, crushes).setup().get();
        waitForToast("You need 5 ability points to reveal your crushes. You have 3.");
        assertEquals(0, count(again.findViewById(R.id.crushes)));
    }

    // ---- blocked members ----

    @Test
    public void blockedMembersFromSettingsOpenProfilesAndUnblock() {
        Member me = member("Bea", "F"), b1 = member("Ben", "M"), b2 = member("Bob", "M");
        // Two blocked members fill the list reached from Settings. Clicking row 1 opens b2's
        // profile.
        social().block(me.id, b1.id);
        social().block(me.id, b2.id);
        SettingsActivity settings = open(login(me), "Settings", SettingsActivity.class);
        Intent intent = startedBy(settings, () -> tap(settings.findViewById(R.id.blockedUsers)));
        assertEquals(BlockedUserActivity.class.getName(), intent.getComponent().getClassName());
        BlockedUserActivity s = Robolectric.buildActivity(BlockedUserActivity.class, intent).setup().get();
        ListView list = s.findViewById(android.R.id.list);
        waitFor("the blocked members", () -> count(list) == 2);

        Intent profile = startedBy(s, () -> clickItem(list, 1));
        assertEquals(b2.id, profile.getStringExtra("userId"));

        // Unblocking from row 0 removes b1 from both the site and the list.
        tap(row(list, 0).findViewById(R.id.unblock));
        waitForToast(b1.nickname + " has been unblocked.");
        waitFor("the shorter list", () -> count(list) == 1);
        assertFalse(social().isBlocked(me.id, b1.id));

        // b2 is unblocked in the site behind the screen's back. The row still shows, and its
        // unblock button is answered with "not on your blocked list".
        social().unblock(me.id, b2.id);
        tap(row(list, 0).findViewById(R.id.unblock));
        waitForToast(b2.nickname + " is not on your blocked list.");
    }

    // ---- achievements ----

    @Test
    public void achievementsByTabAndGroupAndTheirRecentAchieversToLikeAndRate() {
        Member me = member("Ada", "F"), fan = member("Fan", "M"), star = member("Star", "F");
        // One like and one rate from fan complete 2 of the 7 achievements. The other 5 stay open,
        // and the first open one stands at 1 / 3.
        members().like(fan.id, me.id);
        members().rate(fan.id, me.id, 8);
        // Three new members each like star, so star has completed "Liked!" and appears among its
        // recent achievers.
        for (int i = 0; i < 3; i++) members().like(member("Liker", "M").id, star.id);
        MainActivity main = login(me);
        AchievementsActivity s = open(main, "Achievements", AchievementsActivity.class);
        ListView list = s.findViewById(android.R.id.list);
        waitFor("my achievements", () -> count(list) == 7);
        assertEquals("My Achievements", text(s, R.id.featureTitle));
        assertEquals("Achievements Completed: 2 / 7", text(s, R.id.achievementsCompleted));
        assertEquals("Achievement Points: 20ap", text(s, R.id.achievementPoints));

        tap(s.findViewById(R.id.filterBtn));
        // Filter item 1 keeps the Social group, which has 4 achievements.
        pickItem(dialog(), 1);
        assertEquals("New Social Achievements - 4", text(s, R.id.filterTitle));

        // Tabs 1 and 2 split the 7 achievements into 2 completed and 7 − 2 = 5 incomplete; tab 0
        // shows all 7 again.
        tab(s, 1);
        waitFor("the completed ones", () -> count(list) == 2);
        assertEquals("Completed", text(row(list, 0), R.id.completed));
        tab(s, 2);
        waitFor("the incomplete ones", () -> count(list) == 5);
        assertEquals("1 / 3", text(row(list, 0), R.id.completed));
        tab(s, 0);
        waitFor("all again", () -> count(list) == 7);

        int liked = 6; // "Liked!" is last in the newest-first tab
        assertEquals("Liked!", text(row(list, liked), R.id.name));
        // A click on an achievement opens its recent achievers. The like and rate there work as on
        // the other lists.
        Intent intent = startedBy(s, () -> clickItem(list, liked));
        assertEquals(RecentAchieversActivity.class.getName(), intent.getComponent().getClassName());
        RecentAchieversActivity r = Robolectric.buildActivity(RecentAchieversActivity.class, intent).setup().get();
        View row = waitForRow(r.listView, R.id.senderName, star.nickname);
        assertEquals("Completed Liked!", text(row, R.id.subject));
        tap(row.findViewById(R.id.like));
        waitForToast("+5 Points awarded!");
        tap(row.findViewById(R.id.rate));
        waitForToast("You rated " + star.nickname + " a 10");
        assertTrue(members().liked(me.id, star.id));

        // My profile's stats button opens MyStatsActivity, built from the intent that tap started.
        // The stats repeat the 2 completed achievements and their 20 points.
        UserProfileActivity mine = open(main, "My profile", UserProfileActivity.class);
        Activity stats = Robolectric.buildActivity(MyStatsActivity.class,
                startedBy(mine, () -> tap(mine.findViewById(R.id.showStats)))).setup().get();
        waitFor("my stats", () -> text(stats, R.id.achPoints).equals("20"));
        assertEquals("2", text(stats, R.id.achCompleted));
        assertEquals("Rated", text(stats, R.id.achLastCompleted));
        assertEquals("Up 1 today", text(stats, R.id.dailyRankDiff));
    }

    @Test
    public void aTapOnAFilteredAchievementsListOpensTheAchievementShownInThatRow() {
        // Same filter as above. The check is that the clicked row's shown name, not the row at
        // that position in the unfiltered list, goes into the "name" extra.
        AchievementsActivity s = open(login(member("Flo", "F")), "Achievements", AchievementsActivity.class);
        ListView list = s.findViewById(android.R.id.list);
        waitFor("my achievements", () -> count(list) == 7);
        tap(s.findViewById(R.id.filterBtn));
        pickItem(dialog(), 1);
        assertEquals(4, count(list));

        // the last Social row is "Liked!", which is row 6 of the unfiltered list
        String shown = text(row(list, 3), R.id.name);
        Intent intent = startedBy(s, () -> clickItem(list, 3));
        assertEquals(shown, intent.getStringExtra("name"));
    }

    // ---- level up ----

    @Test
    public void levelupShowsRequirementsRewardsAndRecentLevelupsToLikeAndRate() {
        Member me = member("Lev", "M"), r = member("Rae", "F");
        // One photo and 95 points meet the photo requirement and leave the points 5 short of 100
        // for level 2.
        me.photos.add("u_lev");
        site.state().setPoints(me.id, 95);
        site.state().setPoints(r.id, 150);
        LevelupActivity s = open(login(me), "Level up", LevelupActivity.class);
        ListView list = s.findViewById(android.R.id.list);
        waitFor("the requirements", () -> count(list) == 3);
        assertEquals("Level 2 Requirements", text(s, R.id.featureTitle));
        assertEquals("Points", text(row(list, 0), R.id.label));
        assertEquals("95 of 100 points", text(row(list, 0), R.id.required));
        assertEquals("1 of 1 photos", text(row(list, 1), R.id.required));
        assertEquals(2, count(s.findViewById(R.id.levelupRewardsGrid)));

        // The recent level-ups screen gets its heading through the "level" extra. Rae, with 150
        // points, is listed there.
        Intent intent = startedBy(s, () -> tap(s.findViewById(R.id.recentLevelups)));
        assertEquals("Recent Level 2 Members", intent.getStringExtra("level"));
        RecentLevelupActivity recent = Robolectric.buildActivity(RecentLevelupActivity.class, intent).setup().get();
        View row = waitForRow(recent.listView, R.id.senderName, r.nickname);
        tap(row.findViewById(R.id.like));
        waitForToast("+5 Points awarded!");
        tap(row.findViewById(R.id.rate));
        waitForToast("You rated " + r.nickname + " a 10");
        assertEquals(10, members().rating(me.id, r.id));
        assertEquals(2, me.level()); // the like's 5 points reached level 2, whose reward is 20 credits
        // A new member's 50 credits plus the 20-credit reward give 70.
        assertEquals(70, me.credits);
    }

    @Test
    public void withoutAPhotoLevelupSendsThePrimaryPhotoStepThroughMainActivity() {
        // A member without a photo gets 2 steps instead of the 3 requirements, and the
        // instructions are visible.
        Member me = member("Pip", "F");
        MainActivity main = login(me);
        LevelupActivity s = open(main, "Level up", LevelupActivity.class);
        ListView list = s.findViewById(android.R.id.list);
        waitFor("the steps", () -> count(list) == 2);
        assertEquals(View.VISIBLE, s.findViewById(R.id.levelupInstr).getVisibility());
        assertEquals("Upload a Primary Photo", text(row(list, 0), R.id.txt));

        // The primary photo step starts PhotoPickerActivity and sets Server.isPrimaryPhoto.
        Intent upload = startedBy(s, () -> clickItem(list, 0));
        assertEquals(PhotoPickerActivity.class.getName(), upload.getComponent().getClassName());
        assertTrue(Server.isPrimaryPhoto);

        synchronized (site.state()) {
            me.photos.add("u_pip"); // the upload done, the next level lists its requirements
        }
        // Picking item 0 in the level chooser reloads the list. With the photo now present it
        // shows the 3 requirements, starting with Points.
        tap(s.findViewById(R.id.changeLevel));
        pickItem(dialog(), 0);
        waitFor("the requirements", () -> count(list) == 3);
        assertEquals("Points", text(row(list, 0), R.id.label));
    }

    // ---- helpers ----

    private static MembersState members() {
        // Views of the shared site: members() holds likes, rates and views, and social() holds the
        // rest of the social relations.
        return MembersState.of(site);
    }

    private static SocialState social() {
        return SocialState.of(site);
    }

    /** A new member of the site (START_CREDITS, no VIP) with a unique nickname and password pw1234. */
    private static Member member(String name, String sex) {
        // The nickname is name, serial and the base-36 text of nanoTime % 100000. For example
        // "Lea", serial 1 and a remainder of 12345 give "Lea19ix". The email is built from the
        // lowercased nickname, so it is unique too.
        String nickname = name + (++serial) + Long.toString(System.nanoTime() % 100000, 36);
        Member m = site.state().create(nickname, sex, nickname.toLowerCase() + "@social.example", "pw1234");
        // The status is set so screens that show it have a known text, as in the secret admirer
        // pager.
        m.status = "Hi from " + nickname;
        return m;
    }

    /** A man of 22, for the secret admirer's 18 to 25 filter (no seeded man is that young). */
    private static Member young(String name) {
        Member m = member(name, "M");
        // dob is the ISO date 22 years before today, so the age is 22 on any day of the run.
        m.dob = java.time.LocalDate.now().minusYears(22).toString();
        return m;
    }

    /** Logs in through the login form and starts the MainActivity it opens. */
    private static MainActivity login(Member m) {
        // Server is reached through static calls, so its state outlives a test. This flag is set
        // to false before each login so an earlier test's value doesn't carry over.
        Server.setBootyClosed(false);
        return logInThroughTheForm(m.email, m.password).get();
    }

    /**
     * Switches the activity's TabHost and idles, so the tab listener's work and any fetch it posts
     * run before the caller checks the list.
     */
    private static void tab(Activity s, int index) {
        ((TabHost) s.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Enters the amount, taps place bid and confirms with the positive button. The outcome is then
     * reported by a toast.
     */
    private static void bid(SpotlightActivity s, String amount) {
        ((EditText) s.findViewById(R.id.bid)).setText(amount);
        tap(s.findViewById(R.id.placeBid));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Taps the ability row's layout and confirms; the row is built by row(), so position is the
     * adapter index.
     */
    private static void useAbility(AbilitiesLogActivity s, int position) {
        tap(row(s.listView, position).findViewById(R.id.abilitiesLogLayout));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** The user id of the guess board's tile (its photo is loaded from the member's photo URL). */
    private static String boardId(SecretAdmirerActivity s, int position) {
        // Tile order equals the order of Server's guess array, so a board position indexes that
        // array directly.
        return Server.getSecretAdmirerGuess()[position].user_id;
    }

    /**
     * Searches tiles in order and fails the test with AssertionError when the member has no tile.
     */
    private static int position(SecretAdmirerActivity s, Member m) {
        for (int i = 0; i < count(s.friendsGrid); i++) {
            if (boardId(s, i).equals(m.id)) return i;
        }
        throw new AssertionError("no tile for " + m.nickname);
    }

    /** Taps a tile of the guess board and waits for the site's answer. */
    private static void guess(SecretAdmirerActivity s, int position) {
        // The answer shows either as a changed guesses label or as a new dialog.
        String before = text(s, R.id.guessesRemaining);
        AlertDialog shown = dialog();
        clickItem(s.friendsGrid, position);
        // ProgressDialog is an AlertDialog, so a loading dialog would otherwise count as the
        // answer. The dialogs are compared by identity.
        waitFor("the answer", () -> !text(s, R.id.guessesRemaining).equals(before)
                || dialog() != shown && !(dialog() instanceof ProgressDialog));
    }

    /** The pager's page of this member, laid out as on a screen. */
    private static View page(ViewPager pager, Member m) {
        // Measures and lays out the pager at 480 by 800, so it builds its pages as children. Only
        // then can they be searched by their memberName text.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (p.findViewById(R.id.memberName) != null && m.nickname.equals(text(p, R.id.memberName))) return p;
        }
        throw new AssertionError("no page for " + m.nickname);
    }

    /** Runs the action and returns the Intent of the activity it started. */
    private static Intent startedBy(Activity activity, Runnable action) {
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue.
        // The intent read after the action is therefore the one it started.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
        action.run();
        // Idles first, since the activity may be started from work the action posts.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    private static int count(AdapterView<?> view) {
        // A null adapter counts as 0 rows, so waits can poll before the screen has set its
        // adapter.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    private static View row(AdapterView<?> view, int position) {
        // Builds the row from the adapter with no view to reuse, so position is the adapter index
        // and the list needs no layout. Each call makes a new row.
        return view.getAdapter().getView(position, null, (ViewGroup) view);
    }

    /** Waits until the list has a row whose textId reads text, and returns that row. */
    private static View waitForRow(AdapterView<?> view, int textId, String text) {
        // One-element array, because the lambda can only capture an effectively final variable. It
        // holds the row found by the poll that succeeded.
        View[] found = new View[1];
        waitFor("a row with " + text, () -> {
            for (int i = 0; i < count(view); i++) {
                View r = row(view, i);
                if (text.equals(text(r, textId))) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String text(Activity activity, int id) {
        // The view must exist and be a TextView; a missing id throws NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** An item click after the screens' one-second guard against double taps. */
    private static void clickItem(AdapterView<?> view, int position) {
        // Advances the looper clock 1.1 seconds first, past the screens' one-second guard, so a
        // click right after another one isn't dropped. The row id passed is the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performItemClick(row(view, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // This can be a dialog already dismissed, and it is null before any dialog is shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        // String.valueOf turns a missing title into "null" rather than throwing.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String message(AlertDialog dialog) {
        // A missing dialog reads as "", so startsWith checks can poll before the first dialog
        // appears.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void button(AlertDialog dialog, int which) {
        // getButton is read on the dialog itself and clicked; the idle lets the button's handler
        // and the work it posts run.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickItem(AlertDialog dialog, int position) {
        ListView items = dialog.getListView();
        // Clicks the chooser row built for that position, the same way clickItem does for screens,
        // but without the time advance.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast that starts so, then forgets the toasts shown. */
    private static void waitForToast(String start) {
        // Matches by prefix, so toasts can be checked by their fixed opening.
        waitFor("a toast starting " + start, () -> toastText().startsWith(start));
        // Clears shown toasts, so a later wait for the same text, such as the second "Power Up
        // used", needs a new toast.
        ShadowToast.reset();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's toasts carry a custom view with a texttoast label. Toasts without that view or
        // label read as "".
        if (toast == null || toast.getView() == null) return "";
        TextView text = toast.getView().findViewById(R.id.texttoast);
        return text == null ? "" : text.getText().toString();
    }
}
