/*
 * Robolectric tests of the members screen that MainActivity hosts after login: the grid, the
 * per-member pager, gifts, power-ups, the daily bonus and booty, the holiday game and boosts. They
 * also cover profiles, search, pokes and marriages. Each test creates its own members in the
 * in-process site through member or online, whose nicknames carry a counter and a clock value, so
 * one test's data is not confused with another's. Each then logs in through the form, taps views,
 * and waits for toasts, dialogs or adapter counts. Results are checked both on screen and in the
 * site's state through MembersState, FriendsState and SocialState. Rows are rebuilt from adapters
 * with getView. clickItem first advances the clock past the screens' tap guard.
 */
package com.dorvitra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.dorvitra.mobile.activities.ActivityHostFragment;
import com.dorvitra.mobile.activities.BlingShopActivity;
import com.dorvitra.mobile.activities.BoostedPrizesActivity;
import com.dorvitra.mobile.activities.ComposeMessageActivity;
import com.dorvitra.mobile.activities.MainActivity;
import com.dorvitra.mobile.activities.MarriagesActivity;
import com.dorvitra.mobile.activities.MembersActivity;
import com.dorvitra.mobile.activities.MyStatsActivity;
import com.dorvitra.mobile.activities.PokesActivity;
import com.dorvitra.mobile.activities.SearchActivity;
import com.dorvitra.mobile.activities.UserProfileActivity;
import com.dorvitra.mobile.siteObjects.SendDrinksItem;
import com.dorvitra.mobile.utils.Server;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import site.FriendsState;
import site.Member;
import site.MembersState;
import site.SocialState;

/** The members grid and pager, profiles, search, pokes and marriages. */
public class MembersTest extends AppTestBase {
    /**
     * Incremented by member for each new member. It feeds both the nickname and online's lastSeen,
     * so every later online member gets a larger lastSeen.
     */
    private static int serial;

    // ---- members grid after login ----

    @Test
    public void theGridAfterLoginOpensThePagerAndOtherLists() {
        // Abe and Bea are online, so they have tiles. Each name in names ends in a newline, so a
        // nickname cannot match merely as the prefix of a longer one.
        Member me = member("Mia", "F"), a = online("Abe"), b = online("Bea");
        MembersActivity s = members(login(me));
        assertTrue(names(s).contains(a.nickname + "\n") && names(s).contains(b.nickname + "\n"));

        // Tapping Bea's tile shows the pager. Her page's status reads "Status : " followed by the
        // status that member set, and back returns to the grid.
        clickItem(grid(s), position(s, b));
        assertEquals(View.VISIBLE, s.findViewById(R.id.memberPager).getVisibility());
        assertEquals("Status : Hi from " + b.nickname, text(page(s, b), R.id.memberStatus));
        s.onBackPressed();
        assertEquals(View.VISIBLE, grid(s).getVisibility());

        // This member is created after login. Item 1 of the more-options dialog switches to the
        // New Members list, whose first tile must be this member.
        Member fresh = member("New", "M");
        tap(s.findViewById(R.id.moreOptions));
        pickItem(dialog(), 1);
        waitFor("new members", () -> count(grid(s)) > 0 && text(row(grid(s), 0), R.id.memberName).equals(fresh.nickname));
        assertEquals("New Members", text(s, R.id.featureTitle));
        // A new member's 50 starting credits, with the leading space the screen writes. Both meter
        // images must hold a bitmap.
        assertEquals(" Credits: 50", text(s, R.id.credits));
        for (int meter : new int[] {R.id.levelMeter, R.id.buzzMeter}) {
            android.widget.ImageView view = s.findViewById(meter);
            assertNotNull(((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap());
        }
    }

    @Test
    public void likeAndRateFromThePagerWithTheCaptchaWhenAsked() {
        Member me = member("Liz", "F"), a = online("Ann"), b = online("Ben");
        MembersActivity s = members(login(me));
        try {
            // Makes the site ask for the captcha as often as its setting allows. The finally block
            // puts the value back to 20 so that later tests are not interrupted.
            state().setCaptchaEvery(1);
            View pa = openPage(s, a);
            tap(pa.findViewById(R.id.likeUser));
            // The like awards 5 points; the new member starts from 0, so points become 5.
            waitForToast("+5 Points awarded!");
            assertTrue(state().liked(me.id, a.id));
            assertEquals(5, me.points);

            View pb = openPage(s, b);
            // This tap meets the captcha overlay instead, and no rating is stored yet (0).
            tap(pb.findViewById(R.id.rateUser));
            waitFor("the captcha", () -> s.findViewById(R.id.gamePlayOverlay).getVisibility() == View.VISIBLE);
            assertEquals(0, state().rating(me.id, b.id));
            // what its image shows; the app holds only a prompt
            ((EditText) s.findViewById(R.id.captchaTxt)).setText(site.state().captchaAnswer(Server.getCaptcha().captchatoken));
            // After the captcha passes, the same rate tap goes through and stores a 10. A third
            // tap the same day is refused.
            tap(s.findViewById(R.id.captchaCheck));
            waitFor("the captcha passed", () -> s.findViewById(R.id.captchaResult).getVisibility() == View.VISIBLE);
            tap(pb.findViewById(R.id.rateUser));
            waitForToast("You rated " + b.nickname + " a 10.");
            assertEquals(10, state().rating(me.id, b.id));

            tap(pb.findViewById(R.id.rateUser));
            waitForToast("You rated " + b.nickname + " today. You have already done that.");
        } finally {
            state().setCaptchaEvery(20);
        }
    }

    @Test
    public void sendBlingAndADrinkFromThePagerSpendsCreditsAndTooFewIsRefused() {
        Member me = member("Sue", "F"), a = online("Al");
        MembersActivity s = members(login(me));
        View p = openPage(s, a);

        // Red Rose costs 5 credits: 50 − 5 = 45. Martini (drink sd2) then brings the balance to
        // 33, so it costs 12.
        AdapterView<?> bling = p.findViewById(R.id.sendBlingGrid);
        tap(row(bling, R.id.blingCost, "5").findViewById(R.id.buyBling));
        assertEquals("Send Red Rose to " + a.nickname + " for 5 credits?", title(dialog()));
        button(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitForToast("You sent Red Rose to " + a.nickname + ".");
        assertEquals(45, me.credits);

        AdapterView<?> drinks = p.findViewById(R.id.sendDrinkGrid);
        tap(row(drinks, drinkPosition("sd2")).findViewById(R.id.buyDrink));
        button(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitForToast("You sent Martini to " + a.nickname + ".");
        assertEquals(33, me.credits);
        // Two gifts are now listed for Al, with the Martini, the later one, first.
        assertEquals("Martini", state().giftsTo(a.id).get(0).name);
        assertEquals(2, state().giftsTo(a.id).size());

        // too few for the crown: the screen offers credits and sends nothing
        tap(row(bling, R.id.blingCost, "80").findViewById(R.id.buyBling));
        assertEquals("Get Credits", title(dialog()));
        assertEquals(33, me.credits);

        // the site refuses what the screen still thinks affordable
        site.state().setCredits(me.id, 2);
        tap(row(bling, R.id.blingCost, "5").findViewById(R.id.buyBling));
        button(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitForToast("You need 5 credits to send Red Rose. You have 2.");
        assertEquals(2, state().giftsTo(a.id).size());
    }

    @Test
    public void powerUpsAreActivatedFromTheBarAndNoneLeftLeadsToTheShop() {
        Member me = member("Pia", "F");
        // One Double Points (p1) is given to the member before login, so the bar's first icon
        // shows a count of 1.
        state().addPowerup(me.id, "p1", 1);
        MembersActivity s = members(login(me));
        AdapterView<?> icons = s.findViewById(R.id.blingIconsGrid);
        assertEquals(3, count(icons));
        assertEquals("1", text(row(icons, 0), R.id.blingCount));

        tap(row(icons, 0).findViewById(R.id.buyBling));
        assertEquals("Activate Double Points?", title(dialog()));
        // Confirming uses that power-up: the count drops to 0, the site records an end time, and
        // the power-up appears in the activated grid. Its timer text ends in minutes.
        button(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitForToast("Double Points is running for 60 minutes.");
        assertTrue(state().runningUntil(me.id, "p1") > 0);
        assertEquals(0, state().powerupCount(me.id, "p1"));
        assertEquals(1, count(s.findViewById(R.id.activatedPowerupsGrid)));
        assertTrue(text(row(icons, 0), R.id.blingTimer).endsWith("m"));

        // The second icon offers Spotlight, and its negative button opens the Bling Shop.
        tap(row(icons, 1).findViewById(R.id.buyBling));
        assertEquals("Spotlight", title(dialog()));
        Intent shop = startedBy(s, () -> button(dialog(), DialogInterface.BUTTON_NEGATIVE));
        assertEquals(BlingShopActivity.class.getName(), shop.getComponent().getClassName());
    }

    @Test
    public void theDailyBonusListAndTheBootyGameOncePerDay() {
        Member me = member("Dee", "F");
        MembersActivity s = members(login(me));
        AdapterView<?> bonus = s.findViewById(R.id.dailyBonusGrid);
        // The bonus grid lists three entries. The second, "Visit the Bling Shop", opens the shop.
        tap(s.findViewById(R.id.dailyBonusBtn));
        assertEquals(3, count(bonus));
        assertEquals("Visit the Bling Shop", text(row(bonus, 1), R.id.dailyBonusName));
        Intent shop = startedBy(s, () -> clickItem(bonus, 1));
        assertEquals(BlingShopActivity.class.getName(), shop.getComponent().getClassName());

        assertEquals(View.VISIBLE, s.findViewById(R.id.bootyLayout).getVisibility());
        int points = me.points, credits = me.credits;
        // Opening the booty yields three gifts and raises points or credits, whichever it awarded,
        // and then hides the open button.
        tap(s.findViewById(R.id.openBooty));
        waitFor("the booty", () -> count(s.findViewById(R.id.bootyGiftsGrid)) == 3);
        assertTrue(text(s, R.id.bootyMsg).startsWith("You found "));
        assertTrue(me.points > points || me.credits > credits);
        assertEquals(View.GONE, s.findViewById(R.id.openBooty).getVisibility());

        // once opened, the next login offers no booty today
        MembersActivity again = members(login(me));
        assertEquals(View.GONE, again.findViewById(R.id.bootyLayout).getVisibility());
    }

    @Test
    public void theHolidayGameAndBoostsBoughtInBoostedPrizes() {
        Member me = member("Gus", "M"), a = online("Ida"), b = online("Max");
        MembersActivity s = members(login(me));
        View p = openPage(s, a);
        // Ida's page shows the holiday game. Button 2 stores "2" as the play against her and adds
        // her id to Server's played list.
        assertEquals(View.VISIBLE, p.findViewById(R.id.gameOverlay).getVisibility());
        tap(p.findViewById(R.id.gameBtn2));
        waitFor("the game's answer", () -> text(s, R.id.gameText).startsWith("You said " + a.nickname + " is nice."));
        assertEquals("2", state().gamePlay(me.id, a.id));
        assertTrue(Server.getHolidayGamesPlayedUsers().contains(a.id));

        // The boost button on Max's page starts BoostedPrizesActivity, which is built from that
        // intent. It lists three costs and three prizes, with the recipient shown as Self.
        Intent boost = startedBy(s, () -> tap(openPage(s, b).findViewById(R.id.boostBtn)));
        assertEquals(BoostedPrizesActivity.class.getName(), boost.getComponent().getClassName());
        Activity prizes = Robolectric.buildActivity(BoostedPrizesActivity.class, boost).setup().get();
        AdapterView<?> costs = prizes.findViewById(R.id.boostCostList);
        waitFor("prizes and costs", () -> count(costs) == 3);
        assertEquals(3, count(prizes.findViewById(R.id.boostPrizeGrid)));
        assertEquals("Self", text(prizes, R.id.recipientName));

        // The first cost is a one-hour boost: 50 − 10 = 40 credits, and the site records an end
        // time. The third cost, a week at 120 credits, is refused with the 40 left.
        tap(row(costs, 0).findViewById(R.id.activate));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Your prizes are boosted for 1 hour.");
        assertEquals(40, me.credits);
        assertTrue(state().boostedUntil(me.id) > 0);

        tap(row(costs, 2).findViewById(R.id.activate));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("You need 120 credits for a 1 week boost. You have 40.");
    }

    // ---- user profile ----

    @Test
    public void aProfileFromThePagerWithLikeRateFriendMessageAndStats() {
        Member me = member("Ola", "F"), a = online("Pip");
        MembersActivity s = members(login(me));
        // The profile tap's intent carries Pip's id under userId. Loading the profile records
        // exactly one view for Pip.
        Intent open = startedBy(s, () -> tap(openPage(s, a).findViewById(R.id.showProfile)));
        assertEquals(a.id, open.getStringExtra("userId"));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        waitFor("the profile", () -> text(profile, R.id.userLevel).startsWith("Level "));
        assertEquals(a.nickname + "'s Profile", text(profile, R.id.featureTitle));
        assertEquals("Buzz: Sober", text(profile, R.id.userBuzz));
        assertEquals(1, state().viewsOf(a.id).size());

        // Like and rate show up in the profile's flags text once the site answers.
        tap(profile.findViewById(R.id.likeUser));
        waitFor("liked", () -> text(profile, R.id.userFlags).contains("You like " + a.nickname + "."));
        tap(profile.findViewById(R.id.rateUser));
        waitFor("rated", () -> text(profile, R.id.userFlags).contains("You rated 10."));

        // A confirmed friend request appears in the flags text, and the site records the request.
        tap(profile.findViewById(R.id.friendUser));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the request shown", () -> text(profile, R.id.userFlags).startsWith("Friend request sent."));
        assertNotNull(FriendsState.of(site).request(me.id, a.id));

        // The message button opens ComposeMessageActivity, with Server's selected recipient set to
        // Pip.
        Intent compose = startedBy(profile, () -> tap(profile.findViewById(R.id.messageUser)));
        assertEquals(ComposeMessageActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(a.id, Server.getSelectedRecipient().user_id);

        // The stats screen is awaited until it has three rows. Its first row joins four titles and
        // their values with newlines: one view, one like, one rating, average 10.0.
        Intent stats = startedBy(profile, () -> tap(profile.findViewById(R.id.showStats)));
        Activity st = Robolectric.buildActivity(MyStatsActivity.class, stats).setup().get();
        ListView list = st.findViewById(android.R.id.list);
        waitFor("the stats", () -> count(list) == 3);
        assertEquals("Profile Views\nLikes\nRatings\nAverage Rating", text(row(list, 0), R.id.statTitle));
        assertEquals("1\n1\n1\n10.0", text(row(list, 0), R.id.statValue));
        assertEquals("Up 1 today", text(st, R.id.dailyRankDiff));
        assertEquals("Rated", text(st, R.id.achLastCompleted));

        // The block is made on the site directly. refreshUser reloads the profile so the flags end
        // with "Blocked."
        SocialState.of(site).block(me.id, a.id);
        profile.refreshUser(a.id);
        waitFor("the block shown", () -> text(profile, R.id.userFlags).endsWith("Blocked."));
    }

    @Test
    public void myProfileFromTheMenuAndAnUnknownMember() {
        Member me = member("Uma", "F");
        // Opening "My profile" from the menu shows the own profile with its actions layout gone.
        UserProfileActivity mine = open(login(me), "My profile", UserProfileActivity.class);
        waitFor("my profile", () -> text(mine, R.id.userLevel).startsWith("Level "));
        assertEquals("My Profile", text(mine, R.id.featureTitle));
        assertEquals(View.GONE, mine.findViewById(R.id.actionsLayout).getVisibility());

        // An id that no member has yields the "does not exist" toast once the profile loads.
        Intent unknown = new Intent().putExtra("userId", "999999").putExtra("userName", "Nobody");
        Robolectric.buildActivity(UserProfileActivity.class, unknown).setup();
        waitForToast("That member does not exist.");
    }

    // ---- search ----

    @Test
    public void searchByTheFiltersThenLikeAndFriendFromTheResults() {
        // A random base-36 tag starts all three nicknames, so only these members match the query.
        // Each gets a photo. Fay is 20 and Flo is 50; Moe has no birth date.
        String tag = "Zq" + Long.toString(System.nanoTime() % 100000, 36);
        Member me = member("Sal", "M");
        Member f1 = site.state().create(tag + "Fay", "F", "", ""), f2 = site.state().create(tag + "Flo", "F", "", "");
        Member m1 = site.state().create(tag + "Moe", "M", "", "");
        for (Member m : new Member[] {f1, f2, m1}) m.photos.add("p_" + m.id);
        f1.dob = java.time.LocalDate.now().minusYears(20).toString();
        f2.dob = java.time.LocalDate.now().minusYears(50).toString();
        SearchActivity s = open(login(me), "Search", SearchActivity.class);

        ((EditText) s.findViewById(R.id.searchQuery)).setText(tag);
        tap(s.findViewById(R.id.searchBtn));
        AdapterView<?> grid = s.findViewById(R.id.searchGrid);
        waitFor("all three", () -> count(grid) == 3);
        ((Spinner) s.findViewById(R.id.sexFilter)).setSelection(2);
        tap(s.findViewById(R.id.searchBtn));
        waitFor("the women", () -> count(grid) == 2);
        assertEquals("2 members found", text(s, R.id.searchCount));
        ((Spinner) s.findViewById(R.id.ageFilter)).setSelection(1);
        tap(s.findViewById(R.id.searchBtn));
        waitFor("the women 18-24", () -> count(grid) == 1);
        assertEquals(f1.nickname, text(row(grid, 0), R.id.friendName));

        tap(row(grid, 0).findViewById(R.id.likeUser));
        waitForToast("+5 Points awarded!");
        assertTrue(state().liked(me.id, f1.id));

        // The photo opens a list dialog. Its item 4, then confirm, sends a friend request to Fay.
        tap(row(grid, 0).findViewById(R.id.friendImg));
        pickItem(dialog(), 4);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the request", () -> FriendsState.of(site).request(me.id, f1.id) != null);

        ((EditText) s.findViewById(R.id.searchQuery)).setText("no such name");
        tap(s.findViewById(R.id.searchBtn));
        waitFor("nothing", () -> count(grid) == 0);
        assertEquals("No members found.", text(s, R.id.searchCount));
    }

    // ---- pokes ----

    @Test
    public void pokesReceivedArePokedBackOrIgnoredAndPokesFromThePager() {
        Member me = member("Kai", "M"), a = member("Amy", "F"), b = member("Bo", "M"), c = online("Cy");
        // Amy and Bo poke the new member before login, with options "1" and "2". Cy is online so
        // that Cy has a page in the pager.
        state().addPoke(a.id, me.id, "1", "");
        state().addPoke(b.id, me.id, "2", "");
        MainActivity main = login(me);
        MembersActivity s = members(main);

        // Item 1 of the poke dialog sends a hug. A second poke, with any option, is refused
        // because Cy was already poked.
        tap(openPage(s, c).findViewById(R.id.pokeUser));
        pickItem(dialog(), 1);
        waitForToast("You sent " + c.nickname + " a hug.");
        tap(openPage(s, c).findViewById(R.id.pokeUser));
        pickItem(dialog(), 0);
        waitForToast("You have already poked " + c.nickname + ".");

        PokesActivity pokes = open(main, "Pokes", PokesActivity.class);
        ListView list = pokes.findViewById(android.R.id.list);
        waitFor("two pokes", () -> count(list) == 2);
        assertEquals("Hug back", text(row(list, 0), R.id.pokeBack));
        // Poking back the second row answers Amy with her own option "1" and removes her poke from
        // the list.
        tap(row(list, 1).findViewById(R.id.pokeBack));
        waitFor("one left", () -> count(list) == 1);
        assertNotNull(state().poke(me.id, a.id));
        assertEquals("1", state().poke(me.id, a.id).option);

        // Ignoring the remaining poke (Bo's) removes it without sending a poke back, which leaves
        // the empty text.
        tap(row(list, 0).findViewById(R.id.ignore));
        waitFor("none left", () -> count(list) == 0);
        assertNull(state().poke(me.id, b.id));
        assertEquals("No pokes yet.", text(pokes, R.id.emptyText));
    }

    // ---- marriages ----

    @Test
    public void proposalsInTabsAreDeclinedCancelledAndAccepted() {
        Member me = member("Eve", "F"), a = member("Al", "M"), b = member("Bob", "M"), c = member("Cal", "M");
        // Al and Bob propose to Eve, and Eve proposes to Cal. The received tab lists Bob's "Be
        // mine!" first, with the engage controls visible.
        state().propose(a.id, me.id, "Marry me?");
        state().propose(b.id, me.id, "Be mine!");
        state().propose(me.id, c.id, "Will you?");
        MarriagesActivity s = open(login(me), "Marriages", MarriagesActivity.class);
        ListView list = s.findViewById(android.R.id.list);
        waitFor("two received", () -> count(list) == 2);
        assertEquals("Be mine!", text(row(list, 0), R.id.subject));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.fuEngageLayout).getVisibility());

        // Declining Bob leaves one received proposal.
        tap(row(list, 0).findViewById(R.id.decline));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("You declined " + b.nickname + "'s proposal.");
        assertEquals(1, count(list));

        // The sent tab is index 1. Cancelling the proposal to Cal empties it.
        tap(s.findViewById(R.id.sentTab));
        assertEquals(1, s.getSelectedTab());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.cancel).getVisibility());
        tap(row(list, 0).findViewById(R.id.cancel));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Your proposal to " + c.nickname + " is cancelled.");
        assertEquals(0, count(list));

        // Back on the received tab, accepting Al's proposal records him as fiancé and empties the
        // list.
        tap(s.findViewById(R.id.receivedTab));
        tap(row(list, 0).findViewById(R.id.getfuEngaged));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("You and " + a.nickname + " are engaged!");
        assertEquals(a.id, state().fiance(me.id));
        assertEquals(0, count(list));
    }

    @Test
    public void aProposalFromAProfileNeedsWordsAndShowsAsSent() {
        Member me = member("Ray", "M"), a = member("Viv", "F");
        login(me);
        Intent open = new Intent().putExtra("userId", a.id).putExtra("userName", a.nickname);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        waitFor("the profile", () -> text(profile, R.id.userLevel).startsWith("Level "));

        // Confirming an empty proposal dialog is refused with a toast. The second time, the
        // dialog's own view is the EditText that takes the words.
        tap(profile.findViewById(R.id.proposeUser));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Please write your proposal.");
        tap(profile.findViewById(R.id.proposeUser));
        ((EditText) shadowOf(dialog()).getView()).setText("Marry me, Viv?");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Your proposal is on its way to " + a.nickname + ".");
        assertEquals("Marry me, Viv?", state().proposal(me.id, a.id).message);
    }

    // ---- helpers ----

    private static MembersState state() {
        return MembersState.of(site);
    }

    /** A new member of the site (START_CREDITS, no VIP) with a unique nickname and password pw1234. */
    private static Member member(String name, String sex) {
        // The suffix is the counter plus nanoTime mod 100000 in base 36 (at most four characters).
        // For example, "Mia" with serial 1 and 3000 gives "Mia12bc". The lowercased nickname
        // becomes the email's local part.
        String nickname = name + (++serial) + Long.toString(System.nanoTime() % 100000, 36);
        Member m = site.state().create(nickname, sex, nickname.toLowerCase() + "@members.example", "pw1234");
        // The status read back by the pager page's "Status : " line.
        m.status = "Hi from " + nickname;
        return m;
    }

    /** A member shown first among the online ones (seen last). */
    static Member online(String name) {
        Member m = member(name, "M");
        m.online = true;
        // Last seen one hour ahead, plus serial, so each later online member is newer than earlier
        // ones in the same run.
        m.lastSeen = System.currentTimeMillis() + 3_600_000L + serial;
        return m;
    }

    /** Logs in through the login form and starts the MainActivity it opens. */
    private static MainActivity login(Member m) {
        // Clears Server's flag before every login, so whether the booty shows depends on the site
        // alone.
        Server.setBootyClosed(false);
        return logInThroughTheForm(m.email, m.password).get();
    }

    /** The members screen MainActivity shows after login, once it has members. */
    static MembersActivity members(MainActivity main) {
        // The idle lets MainActivity attach its fragment. The cast requires MainActivity.f to host
        // a MembersActivity, and the wait lasts until the grid has tiles.
        shadowOf(Looper.getMainLooper()).idle();
        MembersActivity s = (MembersActivity) ((ActivityHostFragment) MainActivity.f).getHostedActivity();
        waitFor("members", () -> count(grid(s)) > 0);
        return s;
    }

    private static AdapterView<?> grid(MembersActivity s) {
        return s.findViewById(R.id.memberGrid);
    }

    /**
     * Finds the tile by its displayed name. If none matches, fails with the names the grid does
     * show.
     */
    private static int position(MembersActivity s, Member m) {
        for (int i = 0; i < count(grid(s)); i++) {
            if (m.nickname.equals(text(row(grid(s), i), R.id.memberName))) return i;
        }
        throw new AssertionError("no tile for " + m.nickname + " among " + names(s));
    }

    private static String names(MembersActivity s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count(grid(s)); i++) out.append(text(row(grid(s), i), R.id.memberName)).append('\n');
        return out.toString();
    }

    /** The pager on this member (a tap on their tile), and its page. */
    static View openPage(MembersActivity s, Member m) {
        // Returns to the grid first, so the tap works even when an earlier step left the pager
        // open.
        s.showGrid();
        clickItem(grid(s), position(s, m));
        return page(s, m);
    }

    /** The pager's page of this member, laid out as on a screen. */
    private static View page(MembersActivity s, Member m) {
        // Gives the pager an exact 480 × 800 measure and layout pass before its children are
        // searched. The first child whose memberName equals the nickname is taken.
        View pager = s.findViewById(R.id.memberPager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        android.view.ViewGroup group = (android.view.ViewGroup) pager;
        for (int i = 0; i < group.getChildCount(); i++) {
            View p = group.getChildAt(i);
            if (m.nickname.equals(text(p, R.id.memberName))) return p;
        }
        throw new AssertionError("no page for " + m.nickname);
    }

    /**
     * The index of the drink in Server's list, used as the drink grid's position. This relies on
     * the grid showing the drinks in that list's order.
     */
    private static int drinkPosition(String id) {
        SendDrinksItem[] drinks = Server.getSendDrinksItems();
        for (int i = 0; i < drinks.length; i++) {
            if (drinks[i].id.equals(id)) return i;
        }
        throw new AssertionError("no drink " + id);
    }

    /** Runs the action and returns the Intent of the activity it started. */
    private static Intent startedBy(Activity activity, Runnable action) {
        // Empties the intents this activity had already started, so the one returned must come
        // from the action.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
        action.run();
        // Lets work the action posted run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    private static int count(AdapterView<?> view) {
        // Zero while no adapter is set, so waits on a count hold until the list loads.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    private static View row(AdapterView<?> view, int position) {
        // A new row built by the adapter with no recycled view. It is not the view on screen, but
        // it carries that row's text and buttons.
        return view.getAdapter().getView(position, null, view);
    }

    /**
     * Returns the first row whose textId view shows exactly this text, rebuilt once more for the
     * caller.
     */
    private static View row(AdapterView<?> view, int textId, String text) {
        for (int i = 0; i < count(view); i++) {
            if (text.equals(text(row(view, i), textId))) return row(view, i);
        }
        throw new AssertionError("no row with " + text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** An item click after the screens' one-second guard against double taps. */
    private static void clickItem(AdapterView<?> view, int position) {
        // Advances the main looper's clock 1.1 s, past the one-second guard, then clicks with a
        // freshly built row and idles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performItemClick(row(view, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    private static void button(AlertDialog dialog, int which) {
        // Idling after the click lets the dialog's handler and the work it posts finish.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickItem(AlertDialog dialog, int position) {
        ListView items = dialog.getListView();
        // Clicks a list dialog's item with a row built by its adapter, then idles.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String start) {
        waitFor("a toast starting " + start, () -> toastText().startsWith(start));
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the app's own toast layout. It returns "" when there is no toast, no view or no
        // texttoast view, so startsWith never meets a null.
        if (toast == null || toast.getView() == null) return "";
        TextView text = toast.getView().findViewById(R.id.texttoast);
        return text == null ? "" : text.getText().toString();
    }
}
