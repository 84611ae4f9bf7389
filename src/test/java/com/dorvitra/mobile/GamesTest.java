/*
 * Robolectric tests that drive the app's game screens (lotteries, happy hours, the gift calendar,
 * weekly and personal bonuses, weekly challenges) against the site state the test base keeps. Each
 * test creates members with a set coin balance, logs in through the form, opens a screen and waits
 * for its adapters to fill. It then taps rows or dialog buttons and checks toasts, dialog titles
 * and the members' coin counts. The helpers at the end build rows through the adapters, drive
 * AlertDialogs through Robolectric shadows, and idle the main looper after each click so that
 * posted work has run before an assertion. startedBy drains the intents that earlier steps
 * started, so the intent it returns comes from its own action.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.dorvitra.mobile.activities.CalendarGameActivity;
import com.dorvitra.mobile.activities.CalendarUnlockPurchaseActivity;
import com.dorvitra.mobile.activities.HappyHourActivity;
import com.dorvitra.mobile.activities.LotteriesActivity;
import com.dorvitra.mobile.activities.MainActivity;
import com.dorvitra.mobile.activities.PersonalBonusActivity;
import com.dorvitra.mobile.activities.RecipientsActivity;
import com.dorvitra.mobile.activities.VIPActivity;
import com.dorvitra.mobile.activities.WeeklyBonusActivity;
import com.dorvitra.mobile.activities.WeeklyChallengesActivity;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.utils.Server;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import site.Member;

/** Lotteries, happy hours, the gift calendar, weekly and personal bonuses, weekly challenges. */
public class GamesTest extends AppTestBase {

    // ---- lotteries ----

    @Test
    public void lotteriesListOpenDrawsAndWinnersAndEnterOneForCoins() {
        // Lola starts with 50 coins, and entering the daily draw leaves 45 below, so that entry
        // costs 5.
        Member me = member("Lola", 50);
        LotteriesActivity lotto = open(login(me), "Lotteries", LotteriesActivity.class);
        // Three open draws fill the list and two past draws fill the grid; both adapters must be
        // loaded before rows are read.
        waitFor("open lotteries", () -> count(lotto.listView) == 3 && count(lotto.gridView) == 2);
        assertEquals("1,000 Coins", text(row(lotto.listView, R.id.name, "Weekly Jackpot"), R.id.win));
        // The intent started by the grid row's winner button carries the past winner's name as the
        // userName extra.
        Intent winner = startedBy(lotto, () -> tap(row(lotto.gridView, 0).findViewById(R.id.showWinner)));
        assertEquals("Theo", winner.getStringExtra("userName")); // won yesterday's daily draw

        tap(row(lotto.listView, R.id.name, "Daily Coin Draw").findViewById(R.id.enter));
        assertEquals("Enter the draw for Daily Coin Draw ?", title(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("You are in the draw for the Daily Coin Draw. Good luck!");
        assertEquals(45, me.credits);

        // Tab 1 swaps the list's contents, so the wait is for a count of one row, the draw just
        // entered.
        tabs(lotto).setCurrentTab(1); // My Lotteries
        waitFor("my lotteries", () -> count(lotto.listView) == 1);
        assertTrue(text(row(lotto.listView, R.id.name, "Daily Coin Draw"), R.id.info).contains("you are in this draw"));
    }

    @Test
    public void aGiftedEntryCostsTheGiverAndReachesTheRecipient() {
        // Gino pays for the gift: 50 minus the jackpot's 20 coins gives the 30 checked below,
        // while Fran stays at 50.
        Member me = member("Gino", 50);
        Member friend = member("Fran", 50);
        ActivityController<MainActivity> main = loginController(me);
        LotteriesActivity lotto = open(main.get(), "Lotteries", LotteriesActivity.class);
        waitFor("open lotteries", () -> count(lotto.listView) == 3);

        Intent pick = startedBy(lotto, () -> tap(row(lotto.listView, R.id.name, "Weekly Jackpot").findViewById(R.id.gift)));
        assertEquals(RecipientsActivity.class.getName(), pick.getComponent().getClassName());
        // Instead of running RecipientsActivity, the test stores the pick itself through
        // Server.setSelectedRecipient, the way that screen records a choice.
        RecipientItem picked = new RecipientItem(); // what RecipientsActivity stores on a pick
        picked.user_id = friend.id;
        picked.dname = friend.nickname;
        Server.setSelectedRecipient(picked);
        // Pausing and resuming the main controller replays the return from the picker, and only
        // after it does the gift confirmation dialog show.
        main.pause().resume(); // back from the picker
        assertEquals("Gift Weekly Jackpot to " + friend.nickname + "?", title(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("You gave " + friend.nickname + " an entry in the draw for the Weekly Jackpot.");
        assertEquals(30, me.credits);
        assertEquals(50, friend.credits);

        // login goes through loginController, which clears the selected recipient, so Fran's
        // screen opens without a pending gift.
        LotteriesActivity theirs = open(login(friend), "Lotteries", LotteriesActivity.class);
        waitFor("open lotteries", () -> count(theirs.listView) == 3);
        tabs(theirs).setCurrentTab(1);
        waitFor("the friend's lotteries", () -> count(theirs.listView) == 1);
        assertTrue(text(row(theirs.listView, R.id.name, "Weekly Jackpot"), R.id.info)
                .contains("a gift from " + me.nickname));
    }

    @Test
    public void lotteryRefusalsShowTheSiteText() {
        // Rory's 50 coins are short of the 60 the Bling Bonanza needs, so that refusal charges
        // nothing.
        Member me = member("Rory", 50);
        LotteriesActivity lotto = open(login(me), "Lotteries", LotteriesActivity.class);
        waitFor("open lotteries", () -> count(lotto.listView) == 3);

        tap(row(lotto.listView, R.id.name, "Bling Bonanza").findViewById(R.id.enter));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("You need 60 coins to enter the Bling Bonanza. You have 50.");

        // The first Weekly Jackpot entry costs 20 (50 becomes 30); the second try is refused as a
        // duplicate and charges nothing.
        tap(row(lotto.listView, R.id.name, "Weekly Jackpot").findViewById(R.id.enter));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("You are in the draw for the Weekly Jackpot.");
        tap(row(lotto.listView, R.id.name, "Weekly Jackpot").findViewById(R.id.enter));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("You are already in the draw for the Weekly Jackpot.");

        // Tab 2 lists one future draw; entering it is refused with the days until it opens, so the
        // balance ends at 50 minus 20, which is 30.
        tabs(lotto).setCurrentTab(2); // Future Lotteries
        waitFor("future lotteries", () -> count(lotto.listView) == 1);
        tap(row(lotto.listView, R.id.name, "Weekend Draw").findViewById(R.id.enter));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("The Weekend Draw opens in 2 days.");
        assertEquals(30, me.credits);
    }

    // ---- happy hour ----

    @Test
    public void bookAHappyHourWithCoinsThenSetItsMessage() {
        // Hana has 100 coins; booking with item 0 costs 40, which leaves the 60 checked below.
        Member me = member("Hana", 100);
        MainActivity main = login(me);
        HappyHourActivity hh = open(main, "Happy hour", HappyHourActivity.class);
        ListView list = loadTomorrow(hh);
        assertTrue(screenText(hh).contains("Host the Happy Hour!"));

        // The index of a slot that is still free is kept so the same row can be read again after
        // reloading.
        int slot = firstBookable(list);
        String time = text(row(list, slot), R.id.hhtime);
        tap(row(list, slot).findViewById(R.id.bookNow));
        assertTrue(title(dialog()).startsWith("Do you want to book this Happy Hour on "));
        pickItem(dialog(), 0); // Book with Cheers Sign
        waitForToast("Happy Hour Booked\nYour Happy Hour on ");
        assertEquals(60, me.credits);
        // Right after booking, the same list row shows the host's nickname.
        assertEquals(me.nickname, text(row(list, slot), R.id.senderName));

        // A new activity loads the hours again; the booked slot keeps its time and index, and its
        // button now reads "Set HH\nMessage" instead of "Book Now".
        HappyHourActivity again = open(main, "Happy hour", HappyHourActivity.class);
        ListView list2 = loadTomorrow(again);
        assertEquals(time, text(row(list2, slot), R.id.hhtime));
        Button setMsg = row(list2, slot).findViewById(R.id.bookNow);
        assertEquals("Set HH\nMessage", setMsg.getText().toString());
        tap(setMsg);
        // The message dialog has no id to look up, so find walks its window for the first
        // EditText.
        find(dialog().getWindow().getDecorView(), EditText.class).setText("First round is on me!");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Your Happy Hour message is set.");
        // Once the message is set the button is hidden, so the host cannot set it twice.
        assertEquals(View.GONE, row(list2, slot).findViewById(R.id.bookNow).getVisibility());
    }

    @Test
    public void happyHourRefusesTooFewCoinsAndASlotAlreadyBooked() {
        // Hugo's 30 coins are below the 40 a booking costs, so the first try is refused with both
        // numbers.
        Member me = member("Hugo", 30);
        HappyHourActivity hh = open(login(me), "Happy hour", HappyHourActivity.class);
        ListView list = loadTomorrow(hh);
        int slot = firstBookable(list);
        tap(row(list, slot).findViewById(R.id.bookNow));
        pickItem(dialog(), 1);
        waitForToast("You need 40 coins to book a Happy Hour. You have 30.");

        // The balance is raised directly on the site state, then a second screen is built straight
        // from Robolectric to book the slot.
        site.state().setCredits(me.id, 100);
        HappyHourActivity other = Robolectric.buildActivity(HappyHourActivity.class).setup().get();
        ListView otherList = loadTomorrow(other);
        tap(row(otherList, slot).findViewById(R.id.bookNow));
        pickItem(dialog(), 1);
        waitForToast("Happy Hour Booked");
        // The first list was loaded before the booking and still offers the slot; the site refuses
        // it by naming the host, so only one 40-coin charge applies: 100 minus 40 is 60.
        tap(row(list, slot).findViewById(R.id.bookNow)); // the first screen still shows it free
        pickItem(dialog(), 2);
        waitForToast("This Happy Hour is already booked by " + me.nickname + ".");
        assertEquals(60, me.credits);
    }

    // ---- calendar ----

    @Test
    public void calendarShowsTheDaysAndOpensTodaysGift() {
        Member me = member("Cleo", 50);
        CalendarGameActivity cal = open(login(me), "Calendar game", CalendarGameActivity.class);
        // The calendar grid holds 21 days, and one of them is labelled "Today".
        waitFor("the calendar", () -> count(cal.calendarGrid) == 21);
        assertTrue(screenText(cal).contains("Gift Calendar"));
        int today = position(cal.calendarGrid, R.id.day, "Today");
        // Coins and points are summed because the gift may be either, or bling, which changes
        // neither.
        int before = me.credits + me.points;

        click(cal.calendarGrid, today);
        // Unopened days are labelled "Gift of ...", so the wait ends once today's label names the
        // prize.
        waitFor("the opened gift", () -> !text(row(cal.calendarGrid, today), R.id.giftName).startsWith("Gift of"));
        String gift = text(row(cal.calendarGrid, today), R.id.giftName);
        // Coin and point prizes raise the summed balance; any other prize is shown in gameText
        // with " bling" appended.
        if (gift.endsWith("Coins") || gift.endsWith("Points")) {
            assertTrue(me.credits + me.points > before);
        } else {
            assertEquals(gift + " bling", text(cal.getWindow().getDecorView(), R.id.gameText));
        }
    }

    @Test
    public void unlockPacksBoughtWithCoinsOpenPastDays() {
        Member me = member("Ugo", 50);
        CalendarGameActivity cal = open(login(me), "Calendar game", CalendarGameActivity.class);
        waitFor("the calendar", () -> count(cal.calendarGrid) == 21);
        // The test takes a day three places before today, so it needs today at position 3 or later
        // in the grid.
        int past = position(cal.calendarGrid, R.id.day, "Today") - 3;

        // With no unlocks, clicking a past day asks for unlocks instead of opening the gift, and
        // its positive button starts the purchase screen.
        click(cal.calendarGrid, past); // no unlocks yet
        assertEquals("Get Unlocks to open past day gifts!", title(dialog()));
        Intent buy = startedBy(cal, () -> button(dialog(), DialogInterface.BUTTON_POSITIVE));
        assertEquals(CalendarUnlockPurchaseActivity.class.getName(), buy.getComponent().getClassName());

        // The shop is built from the intent the calendar started, so it gets whatever extras the
        // calendar put on it.
        CalendarUnlockPurchaseActivity shop = Robolectric.buildActivity(CalendarUnlockPurchaseActivity.class, buy)
                .setup().get();
        ListView packs = shop.findViewById(android.R.id.list);
        waitFor("the unlock packs", () -> count(packs) == 3);
        // 5 unlocks cost 40 coins: 50 becomes the 10 checked below, and the shop's counter reads
        // 5.
        click(packs, position(packs, R.id.pack, "5 Unlocks"));
        assertEquals("Buy 5 Unlocks for Self?", title(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        // message returns "" while no dialog exists, so the wait keeps polling until the result
        // dialog appears.
        waitFor("the purchase", () -> message(dialog()).equals("You got 5 Unlocks."));
        assertEquals("Unlocks : 5", text(shop.getWindow().getDecorView(), R.id.unlocks));
        assertEquals(10, me.credits);

        // Back on the same calendar screen, the past day now asks to spend an unlock on its gift.
        click(cal.calendarGrid, past);
        assertTrue(title(dialog()).startsWith("Unlock prize for Gift of "));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the unlocked gift", () -> !text(row(cal.calendarGrid, past), R.id.giftName).startsWith("Gift of"));
        // Opening one past gift spends one unlock, 5 down to 4; the count is held as a String.
        assertEquals("4", Server.calendarUnlocks);
    }

    @Test
    public void calendarRefusesAFutureDayASecondOpeningAndADearPack() {
        Member me = member("Cora", 50);
        CalendarGameActivity cal = open(login(me), "Calendar game", CalendarGameActivity.class);
        waitFor("the calendar", () -> count(cal.calendarGrid) == 21);
        int today = position(cal.calendarGrid, R.id.day, "Today");

        // A day two places after today is still closed, and its toast begins with the date it
        // opens.
        click(cal.calendarGrid, today + 2);
        waitForToast("This gift opens on ");
        click(cal.calendarGrid, today);
        waitFor("today's gift", () -> !text(row(cal.calendarGrid, today), R.id.giftName).startsWith("Gift of"));
        // Today's gift opens once; a second click only gives the come-back-tomorrow toast.
        click(cal.calendarGrid, today);
        waitForToast("You already opened today's gift. Come back tomorrow!");

        // This time the shop is started with only a userId extra, without going through the
        // calendar.
        Intent intent = new Intent().putExtra("userId", me.id);
        CalendarUnlockPurchaseActivity shop = Robolectric.buildActivity(CalendarUnlockPurchaseActivity.class, intent)
                .setup().get();
        ListView packs = shop.findViewById(android.R.id.list);
        waitFor("the unlock packs", () -> count(packs) == 3);
        click(packs, position(packs, R.id.pack, "12 Unlocks"));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        // 12 unlocks need 80 coins and Cora has 50, so the unlock count stays "0".
        waitFor("the refusal", () -> message(dialog()).equals("You need 80 coins for 12 Unlocks. You have 50."));
        assertEquals("0", Server.calendarUnlocks);
    }

    // ---- weekly and personal bonus ----

    @Test
    public void weeklyBonusAndThePersonalBonusSavedAndBought() {
        // Wes has 50 coins; the paid Double Daily Bonus costs 30, which leaves the 20 checked
        // below.
        Member me = member("Wes", 50);
        MainActivity main = login(me);
        WeeklyBonusActivity weekly = open(main, "Weekly bonus", WeeklyBonusActivity.class);
        ListView days = weekly.findViewById(android.R.id.list);
        waitFor("this week", () -> count(days) == 7);
        boolean today = false;
        // The seven rows are OR-ed together, so the check passes when any day carries the
        // "(today)" mark.
        for (int i = 0; i < 7; i++) today |= text(row(days, i), R.id.bonus).endsWith("(today)");
        assertTrue(today);
        assertTrue(screenText(weekly).contains("Add a personal bonus to every day"));

        // The personal bonus button starts PersonalBonusActivity, which is then built from that
        // same intent.
        Intent next = startedBy(weekly, () -> tap(weekly.findViewById(R.id.personalBonus)));
        assertEquals(PersonalBonusActivity.class.getName(), next.getComponent().getClassName());
        PersonalBonusActivity personal = Robolectric.buildActivity(PersonalBonusActivity.class, next).setup().get();
        ListView bonuses = personal.findViewById(android.R.id.list);
        waitFor("the personal bonuses", () -> count(bonuses) == 5);

        ((CheckBox) row(bonuses, R.id.bonus, "+25 Daily Points").findViewById(R.id.active)).setChecked(true);
        tap(personal.findViewById(R.id.save));
        waitForToast("Saved: +25 Daily Points.");
        // A saved free bonus stays ticked but is disabled, so it cannot be unticked afterwards.
        CheckBox saved = row(bonuses, R.id.bonus, "+25 Daily Points").findViewById(R.id.active);
        assertTrue(saved.isChecked() && !saved.isEnabled());

        // Tapping a paid bonus's row, rather than its checkbox, asks to buy it for its price.
        tap(row(bonuses, R.id.bonus, "Double Daily Bonus"));
        assertEquals("Activate Double Daily Bonus for 30 Coins?", title(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("You bought Double Daily Bonus for 30 coins.");
        assertEquals(20, me.credits);

        // A fresh weekly screen lists both the saved free bonus and the bought one.
        WeeklyBonusActivity again = open(main, "Weekly bonus", WeeklyBonusActivity.class);
        waitFor("the personal bonus in the week", () -> screenText(again)
                .contains("Your personal bonus every day: +25 Daily Points, Double Daily Bonus."));
    }

    @Test
    public void personalBonusRefusals() {
        // Here the bonus screen is built directly after logging in, without going through the
        // weekly screen.
        Member me = member("Pia", 50);
        login(me);
        PersonalBonusActivity personal = Robolectric.buildActivity(PersonalBonusActivity.class).setup().get();
        ListView bonuses = personal.findViewById(android.R.id.list);
        waitFor("the personal bonuses", () -> count(bonuses) == 5);

        // Saving with nothing ticked is refused in a message dialog rather than a toast.
        tap(personal.findViewById(R.id.save));
        waitFor("nothing ticked", () -> message(dialog()).equals("Please tick a bonus first."));
        // Three free bonuses are ticked, one more than the limit of two, so saving is refused.
        for (String free : new String[] {"+25 Daily Points", "+2 Daily Coins", "Extra Daily Spin"}) {
            ((CheckBox) row(bonuses, R.id.bonus, free).findViewById(R.id.active)).setChecked(true);
        }
        tap(personal.findViewById(R.id.save));
        waitFor("three free picks", () -> message(dialog()).equals("You can pick up to 2 free bonuses."));

        // The Mega Daily Bonus needs 100 coins and Pia has 50, so the balance stays at 50.
        tap(row(bonuses, R.id.bonus, "Mega Daily Bonus"));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("too few coins", () -> message(dialog()).equals("You need 100 coins for Mega Daily Bonus. You have 50."));
        assertEquals(50, me.credits);
    }

    // ---- weekly challenges ----

    @Test
    public void weeklyChallengesOpenTheirScreensAndVipOnesStayVipOnly() {
        // Vic books one happy hour first (40 coins) so the challenge counters have something to
        // count.
        Member me = member("Vic", 50);
        MainActivity main = login(me);
        ListView hours = loadTomorrow(open(main, "Happy hour", HappyHourActivity.class));
        tap(row(hours, firstBookable(hours)).findViewById(R.id.bookNow));
        pickItem(dialog(), 0);
        waitForToast("Happy Hour Booked");

        WeeklyChallengesActivity wc = open(main, "Weekly challenges", WeeklyChallengesActivity.class);
        waitFor("the challenges", () -> count(wc.weeklyChallengesGrid) == 4 && count(wc.weeklyChallengesRewardsGrid) == 2);
        int booked = position(wc.weeklyChallengesGrid, R.id.challengeName, "Book a Happy Hour");
        int vip = position(wc.weeklyChallengesGrid, R.id.challengeName, "Book 2 Happy Hours");
        // The plain challenge counts the booking as 1 out of 1, while the VIP one stays at 0 out
        // of 2 for a non-VIP member.
        assertEquals("1 out of 1", text(row(wc.weeklyChallengesGrid, booked), R.id.challengeStatus));
        assertEquals("0 out of 2", text(row(wc.weeklyChallengesGrid, vip), R.id.challengeStatus));
        assertEquals("40 Challenge Points", text(wc.getWindow().getDecorView(), R.id.challengePoints));

        int calendar = position(wc.weeklyChallengesGrid, R.id.challengeName, "Open 3 calendar gifts");
        // Clicking a challenge starts the screen where it is played; for a non-VIP member, the VIP
        // challenge and reward 1 start VIPActivity instead.
        assertEquals(CalendarGameActivity.class.getName(), startedBy(wc, () -> click(wc.weeklyChallengesGrid, calendar))
                .getComponent().getClassName());
        assertEquals(VIPActivity.class.getName(), startedBy(wc, () -> click(wc.weeklyChallengesGrid, vip))
                .getComponent().getClassName());
        assertEquals(VIPActivity.class.getName(), startedBy(wc, () -> click(wc.weeklyChallengesRewardsGrid, 1))
                .getComponent().getClassName());

        // Once the member is VIP, the VIP challenge counts the same booking (1 out of 2) and opens
        // the happy hours.
        site.state().setVip(me.id, true);
        WeeklyChallengesActivity asVip = open(main, "Weekly challenges", WeeklyChallengesActivity.class);
        waitFor("the challenges", () -> count(asVip.weeklyChallengesGrid) == 4);
        assertEquals("1 out of 2", text(row(asVip.weeklyChallengesGrid, vip), R.id.challengeStatus));
        assertEquals(HappyHourActivity.class.getName(), startedBy(asVip, () -> click(asVip.weeklyChallengesGrid, vip))
                .getComponent().getClassName());
        click(asVip.weeklyChallengesRewardsGrid, 1);
        // startedBy consumed the happy hour intent, so nothing being queued here means reward 1
        // started no activity for a VIP member.
        assertNull(shadowOf(asVip).getNextStartedActivity());
    }

    // ---- helpers ----

    /** A new member of the site with this balance, no VIP (names carry a serial: one site per JVM). */
    private static Member member(String name, int credits) {
        String nickname = name + site.state().members().size();
        Member m = site.state().create(nickname, "F", nickname.toLowerCase() + "@games.example", "secret1");
        site.state().setCredits(m.id, credits);
        return m;
    }

    private static MainActivity login(Member m) {
        return loginController(m).get();
    }

    /** Logs in through the login form and starts the MainActivity it opens. */
    private static ActivityController<MainActivity> loginController(Member m) {
        // A recipient left by an earlier test would otherwise make the lotteries screen offer a
        // gift as soon as it resumes.
        Server.setSelectedRecipient(null); // as on a fresh start of the app
        return logInThroughTheForm(m.email, m.password);
    }

    /** Waits for the happy hours, then shows tomorrow's tab (all of its slots lie ahead). */
    private static ListView loadTomorrow(HappyHourActivity hh) {
        ListView list = hh.findViewById(android.R.id.list);
        // The happy hours must have loaded (12 slots) before switching tabs, and there must be
        // seven day titles.
        waitFor("happy hours", () -> count(list) == 12);
        assertEquals(7, Server.getHappyHourTitles().length);
        tabs(hh).setCurrentTab(1);
        // Idling runs the tab change on the main looper before the current tag is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 1's tag is the second happy hour title, which confirms that tomorrow is shown.
        assertEquals(Server.getHappyHourTitles()[1], tabs(hh).getCurrentTabTag());
        return list;
    }

    private static int firstBookable(ListView list) {
        for (int i = 0; i < count(list); i++) {
            View book = row(list, i).findViewById(R.id.bookNow);
            // A slot can be booked only if its button is visible and reads "Book Now"; booked
            // slots show another label or hide it.
            if (book.getVisibility() == View.VISIBLE && ((Button) book).getText().toString().startsWith("Book Now")) {
                return i;
            }
        }
        throw new AssertionError("no bookable happy hour");
    }

    /** Runs the action and returns the Intent of the activity it started. */
    private static Intent startedBy(Activity activity, Runnable action) {
        // Every intent queued by earlier steps is dropped here, so the one read after the action
        // was started by that action.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
        action.run();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    private static TabHost tabs(Activity activity) {
        return activity.findViewById(android.R.id.tabhost);
    }

    private static int count(AdapterView<?> view) {
        // A missing adapter counts as zero rows, so waitFor conditions can poll before data
        // arrives.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    private static View row(AdapterView<?> view, int position) {
        // With a null convertView the adapter builds a new row on each call, so the row reflects
        // the adapter's data at that moment, not the view on screen.
        return view.getAdapter().getView(position, null, view);
    }

    private static int position(AdapterView<?> view, int textId, String text) {
        for (int i = 0; i < count(view); i++) {
            // The first row whose text matches wins; with duplicate labels the lowest position is
            // returned.
            if (text.equals(text(row(view, i), textId))) return i;
        }
        throw new AssertionError("no row with " + text);
    }

    private static View row(AdapterView<?> view, int textId, String text) {
        return row(view, position(view, textId, text));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(AdapterView<?> view, int position) {
        // The position is passed as the item id too, as the item click listeners receive both.
        view.performItemClick(row(view, position), position, position);
    }

    private static AlertDialog dialog() {
        // This is the latest dialog Robolectric saw, which may be an older one if the action
        // showed none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        // String.valueOf turns a missing title into "null" rather than throwing.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String message(AlertDialog dialog) {
        // With no dialog yet this returns "", so waits on a message keep polling.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void button(AlertDialog dialog, int which) {
        // Idling after the click lets handlers and server replies posted to the main looper run
        // before the next check.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * List dialogs have no buttons, so a choice is made by clicking the item view at that
     * position.
     */
    private static void pickItem(AlertDialog dialog, int position) {
        ListView items = dialog.getListView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String start) {
        // A prefix match lets a toast end in text that changes, such as a date or time.
        waitFor("a toast starting " + start, () -> toastText().startsWith(start));
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's toasts use a custom view with R.id.texttoast; any other toast reads as "" and
        // the wait goes on.
        if (toast == null || toast.getView() == null) return "";
        TextView text = toast.getView().findViewById(R.id.texttoast);
        return text == null ? "" : text.getText().toString();
    }

    private static <V extends View> V find(View root, Class<V> type) {
        // The search is depth-first in child order and returns the first view of the given type,
        // or null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
