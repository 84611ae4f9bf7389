/*
 * Robolectric tests that drive the shop screens as a member would, then check both what the
 * screens show and the in-memory site state behind them (ShopState, MessagesState and the Member
 * fields). Each test creates a fresh member, logs in through the form, opens a screen from the
 * main menu or builds it from the Intent an earlier step started, and waits for the site's replies
 * with waitFor or waitForToast. Several pieces of state outlive a single test: the static serial
 * counter, the static site with its seeded members, the static selections in Server, and the
 * ShopState.purchasesPaid flag. Each test resets or restores whichever of these it relies on or
 * changes.
 */
package com.dorvitra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dorvitra.mobile.activities.BlindBoxActivity;
import com.dorvitra.mobile.activities.BlingShopActivity;
import com.dorvitra.mobile.activities.GetCreditsActivity;
import com.dorvitra.mobile.activities.GiftShopActivity;
import com.dorvitra.mobile.activities.MainActivity;
import com.dorvitra.mobile.activities.MembersActivity;
import com.dorvitra.mobile.activities.UserProfileActivity;
import com.dorvitra.mobile.activities.MyBlingActivity;
import com.dorvitra.mobile.activities.MyGiftsActivity;
import com.dorvitra.mobile.activities.RecipientsActivity;
import com.dorvitra.mobile.activities.RoundsActivity;
import com.dorvitra.mobile.activities.SettingsActivity;
import com.dorvitra.mobile.activities.VIPActivity;
import com.dorvitra.mobile.activities.VIPSettingsActivity;
import com.dorvitra.mobile.activities.VdayCardsActivity;
import com.dorvitra.mobile.activities.WebViewActivity;
import com.dorvitra.mobile.activities.fuPalActivity;
import com.dorvitra.mobile.siteObjects.RecipientItem;
import com.dorvitra.mobile.utils.Server;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import site.Member;
import site.MessagesState;
import site.ShopState;

/**
 * The shop: bling, gifts, rounds, Valentine cards, coins, transfers and VIP. The shop screens
 * build their tabs from TabContentFactory and tab indicators as a device does, so TabHost runs
 * its own code here (Robolectric's stand-in TabHost calls factories early and adds no tabs).
 */
@Config(shadows = {ShopTest.RealTabHost.class, ShopTest.RealTabSpec.class})
public class ShopTest extends AppTestBase {
    /** TabHost as on a device: replaces Robolectric's ShadowTabHost with none of its own. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** TabHost.TabSpec as on a device. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Counts members created by this class across all its tests, so each nickname gets a number
    // that no earlier test used, even when the clock part of the nickname repeats.
    private static int serial;
    // The controller from the latest login. closeApp tears it down, and chooseRecipient pauses and
    // resumes it so that the hosted screen comes back to the front.
    private ActivityController<MainActivity> main;

    /** A fresh start of the app: nobody chosen as recipient yet. */
    @Before
    public void freshApp() {
        // Server keeps its selections in static fields, so a recipient chosen in one test would
        // otherwise still be chosen in the next test run in the same process.
        Server.setSelectedRecipient(null);
        Server.setRecipientId("");
    }

    /** Closes the main screen and its hosted screens, and lets their last requests finish, so
     *  that none of them answers into the next test's session (the site cookie is app-wide). */
    @After
    public void closeApp() {
        // This is null when the test never logged in. Otherwise the controller is taken through
        // pause, stop and destroy in the order the lifecycle requires.
        if (main != null) main.pause().stop().destroy();
        // Runs whatever the teardown posted to the main looper, so late replies land now and not
        // inside the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- bling shop ----

    @Test
    public void blingShopShowsItsTabsAndBuysBlingForAChosenRecipient() {
        Member me = member("Bea");
        Member maya = site.state().memberByNickname("Maya");
        BlingShopActivity shop = open(login(me), "Bling shop", BlingShopActivity.class);
        // The tabs are added once the shop's data arrives, so the test polls for all four before
        // reading any tab.
        waitFor("the bling tabs", () -> tabs(shop).getTabWidget().getTabCount() == 4);
        // No recipient has been chosen yet, because freshApp cleared it, so the shop buys for the
        // member itself and labels that "Self".
        assertEquals("Self", text(shop, R.id.recipientName));
        assertEquals("Power Ups", tabTitle(shop, 1));
        GridView grid = shop.findViewById(R.id.blingGrid);
        // Each row is built fresh by the row helper from the adapter. The first row of the first
        // tab is the cheapest bling, priced at 5.
        assertEquals(4, count(grid));
        assertEquals("5 Coins", text(row(grid, 0), R.id.blingCredits));

        chooseRecipient(shop, "Maya");
        assertEquals("Maya", text(shop, R.id.recipientName));
        // The Buy button opens the send overlay inside the same screen, and nothing is charged
        // until Send is tapped.
        tap(row(grid, 0).findViewById(R.id.buyBling));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.sendBlingView).getVisibility());
        ((EditText) shop.findViewById(R.id.sendBlingMsg)).setText("A rose for you");
        tap(shop.findViewById(R.id.sendBlingBtn));
        waitForToast("You sent Red Rose to Maya.");

        // The member starts with 50 coins, and the bling in row 0 costs 5, so 50 − 5 leaves 45.
        assertEquals(45, me.credits);
        // Bling is listed by its owner, the recipient, and by category. Index 0 holds the only
        // item the recipient has.
        ShopState.Bling got = shop().blingOf(maya.id, "normal").get(0);
        assertEquals("Red Rose", got.name);
        assertEquals(me.id, got.from);
        assertEquals("A rose for you", got.message);
        // The note typed in the overlay also reaches the recipient's bling message folder, not
        // only the bling record.
        assertEquals("A rose for you", MessagesState.of(site).folder(maya.id, "bling").get(0).body);
    }

    @Test
    public void theSeeded50CoinsBuyTheCheapestBlingButTheDearestIsRefusedWithTheSitesText() {
        Member me = member("Cal");
        BlingShopActivity shop = open(login(me), "Bling shop", BlingShopActivity.class);
        waitFor("the bling tabs", () -> tabs(shop).getTabWidget().getTabCount() == 4);
        GridView grid = shop.findViewById(R.id.blingGrid);

        // Row 3 is the dearest bling. The refusal text is the site's own, and the balance and the
        // inventory must both stay unchanged.
        buyFromGrid(shop, grid, 3);
        waitForToast("You don't have enough coins to buy Diamond Crown. It costs 500 coins and you have 50.");
        assertEquals(50, me.credits);
        assertTrue(shop().blingOf(me.id, "normal").isEmpty());

        // Row 0 costs 5 of the 50 coins. With no recipient chosen, the toast reads "bought" rather
        // than "sent".
        buyFromGrid(shop, grid, 0);
        waitForToast("You bought Red Rose.");
        assertEquals(45, me.credits);
        assertEquals("Red Rose", shop().blingOf(me.id, "normal").get(0).name);
    }

    @Test
    public void aBlindBoxBoughtForMyselfUnlocksIntoWhatItHeld() {
        Member me = member("Dee");
        BlingShopActivity shop = open(login(me), "Bling shop", BlingShopActivity.class);
        waitFor("the bling tabs", () -> tabs(shop).getTabWidget().getTabCount() == 4);
        // Picking one's own nickname in the recipients screen takes the screen back to buying for
        // itself, so the label shows "Self" again.
        chooseRecipient(shop, me.nickname);
        assertEquals("Self", text(shop, R.id.recipientName));
        // Tab 3 lists the blind boxes. Its first cell is the box that the test buys.
        tabs(shop).setCurrentTab(3);
        GridView grid = shop.findViewById(R.id.blingGrid);
        assertEquals("Mystery Box", text(row(grid, 0), R.id.blingName));

        buyFromGrid(shop, grid, 0);
        // Buying a blind box for oneself offers to unlock it at once. The positive button accepts
        // that offer, and a second dialog titled with the box's contents follows.
        waitFor("the unlock offer", () -> "Unlock Blind Box".equals(title(dialog())));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("what the box held", () -> "Lucky Clover".equals(title(dialog())));
        assertEquals("Your Mystery Box held Lucky Clover, worth 3 coins!", message(dialog()));
        // The balance is checked after both the purchase and the unlock have gone through.
        assertEquals(40, me.credits);
        ShopState.Bling box = shop().blingOf(me.id, "blindbox").get(0);
        assertFalse(box.locked);
        assertEquals("Lucky Clover", box.name);

        // The positive button of the contents dialog opens My bling. The tab extra 4 selects that
        // screen's blind box tab.
        Intent check = startedBy(shop, () -> button(dialog(), DialogInterface.BUTTON_POSITIVE));
        assertEquals(MyBlingActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(4, check.getIntExtra("tab", 0));
    }

    // ---- my bling ----

    @Test
    public void myBlingShowsCountsAndTheOwnerActivatesFavouritesAndUnfavourites() {
        Member me = member("Eve");
        Member maya = site.state().memberByNickname("Maya");
        // give takes the owner first and the sender second, then the item, a privacy flag, a note
        // and a timestamp. The two 1_ items land in Normal, 41 in Limited and the polisher in
        // PowerUps, which gives the counts 2, 1 and 1 in the tab titles.
        shop().give(me.id, maya.id, ShopState.blingItem("1_101"), false, "", now(-3));
        shop().give(me.id, maya.id, ShopState.blingItem("1_102"), false, "", now(-2));
        shop().give(me.id, maya.id, ShopState.blingItem("41"), false, "", now(-1));
        shop().give(me.id, me.id, ShopState.blingItem(ShopState.MEGA_POLISHER), false, "", now(0));
        MyBlingActivity bling = open(login(me), "My bling", MyBlingActivity.class);
        GridView grid = bling.findViewById(R.id.friendsGrid);
        // Only the Normal tab is shown at first, so the grid holds its two items.
        waitFor("my bling", () -> count(grid) == 2);
        assertEquals("My Bling", text(bling, R.id.featureTitle));
        assertEquals("Normal\n(2)", tabTitle(bling, 0));
        assertEquals("Limited\n(1)", tabTitle(bling, 1));
        assertEquals("PowerUps\n(1)", tabTitle(bling, 2));
        assertEquals("Maya", text(row(grid, 0), R.id.senderName));

        click(grid, 0);
        pickItem(dialog(), 0); // Add to favorites
        waitForToast("Silver Ring was added to your favourites.");
        assertTrue(shop().blingOf(me.id, "favorite").get(0).name.equals("Silver Ring"));
        // The Favorite tab's title is refreshed by a later reply, so it is polled rather than
        // asserted at once.
        waitFor("the favourite count", () -> tabTitle(bling, 3).equals("Favorite\n(1)"));
        // A freshly built row reflects the adapter's updated data, so the favourite icon is
        // visible once the item is marked.
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.favImg).getVisibility());
        click(grid, 0);
        // For a favourite, the item dialog's first entry changes to the removal action. The next
        // pickItem(0) therefore undoes the change.
        assertEquals("Remove from favorites", items(dialog())[0]);
        pickItem(dialog(), 0);
        waitForToast("Silver Ring was removed from your favourites.");
        assertTrue(shop().blingOf(me.id, "favorite").isEmpty());

        tabs(bling).setCurrentTab(2);
        // Tab 2 holds the one power-up. The grid is refilled by a fetch, so the test waits for the
        // new count.
        waitFor("my power ups", () -> count(grid) == 1);
        assertEquals("Activate", text(row(grid, 0), R.id.activateorpolish));
        click(grid, 0);
        assertEquals("Activate Mega Polisher?", title(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Activation is confirmed through the dialog's positive button. The site then marks the
        // item active and reports its polish count.
        waitForToast("Mega Polisher is now active: you have 8 polishes.");
        assertTrue(shop().blingOf(me.id, "active").get(0).activated);
    }

    @Test
    public void someoneElsesBlingIsLikedAndPolishedWithItsNeighboursOnce() {
        Member me = member("Fay");
        Member owner = member("Gus");
        shop().give(owner.id, me.id, ShopState.blingItem("1_101"), false, "", now(-3));
        // The true privacy flag hides the sender. That item's timestamp sits between the other
        // two, so it is the middle row whichever way the grid sorts.
        shop().give(owner.id, me.id, ShopState.blingItem("1_102"), true, "", now(-2));
        shop().give(owner.id, me.id, ShopState.blingItem("1_103"), false, "", now(-1));
        login(me);
        // The member is logged in as itself while viewing the owner's bling, which is built from
        // the extras a profile would pass.
        MyBlingActivity bling = ownersBling(owner);
        GridView grid = bling.findViewById(R.id.friendsGrid);
        waitFor("Gus's bling", () -> count(grid) == 3);
        assertEquals("Private", text(row(grid, 1), R.id.senderName));

        tap(row(grid, 1).findViewById(R.id.likeBling));
        // The first like earns points. A second like on the same item is refused with the site's
        // text and earns nothing.
        waitForToast("You earned 2 points!");
        assertEquals("1", text(row(grid, 1), R.id.likeBlingCount));
        tap(row(grid, 1).findViewById(R.id.likeBling));
        waitForToast("You already liked Silver Ring.");

        tap(row(grid, 1).findViewById(R.id.polishBling));
        // One polish covers the tapped bling and the bling next to it, three in all here. The loop
        // checks that every one of the owner's Normal items records the polisher.
        waitForToast("You polished 3 bling and earned 3 points.");
        for (ShopState.Bling b : shop().blingOf(owner.id, "normal")) assertTrue(b.polishes.contains(me.id));
        assertEquals("Polishes: 2", text(bling, R.id.polishesCount));
    }

    @Test
    public void myOwnBlingCannotBeLikedOrPolished() {
        Member me = member("Hal");
        ShopState.Bling mine = shop().give(me.id, me.id, ShopState.blingItem("1_101"), false, "", now(0));
        MyBlingActivity bling = open(login(me), "My bling", MyBlingActivity.class);
        GridView grid = bling.findViewById(R.id.friendsGrid);
        waitFor("my bling", () -> count(grid) == 1);
        tap(row(grid, 0).findViewById(R.id.polishBling));
        waitForToast("You can't polish your own bling.");
        tap(row(grid, 0).findViewById(R.id.likeBling));
        waitForToast("You can't like your own bling.");
        // mine is the same object that give returned, so its like and polish lists show directly
        // that the site refused both actions.
        assertTrue(mine.likes.isEmpty() && mine.polishes.isEmpty());
    }

    @Test
    public void aBlindBoxInMyBlingUnlocksAndItsProgressShowsOnTheBlindBoxScreen() {
        Member me = member("Ivy");
        shop().give(me.id, me.id, ShopState.blingItem("5_201"), false, "", now(0));
        MyBlingActivity bling = open(login(me), "My bling", MyBlingActivity.class);
        GridView grid = bling.findViewById(R.id.friendsGrid);
        letRequestsEnd(); // the first tab's fetch, whose late reply would fill the grid after the switch
        // Tab 4 lists blind boxes. letRequestsEnd above keeps the first tab's late reply from
        // overwriting this tab's grid.
        tabs(bling).setCurrentTab(4);
        waitFor("my blind boxes", () -> count(grid) == 1);
        assertEquals("Blind Box\n(1)", tabTitle(bling, 4));
        assertEquals("Unlock", text(row(grid, 0), R.id.activateorpolish));
        // Tapping a locked box unlocks it directly, with no confirming dialog. The row then shows
        // what the box held.
        click(grid, 0);
        waitForToast("Your Mystery Box held Lucky Clover, worth 3 coins!");
        assertEquals("Lucky Clover", text(row(grid, 0), R.id.blingName));

        // Check progress starts the blind box screen for the viewed member, and the test builds
        // that screen from the captured Intent.
        Intent progress = startedBy(bling, () -> tap(bling.findViewById(R.id.checkProgress)));
        BlindBoxActivity boxes = Robolectric.buildActivity(BlindBoxActivity.class, progress).setup().get();
        // The grid is a RecyclerView, not an AdapterView, so count() cannot be used. The wait is
        // for its adapter to be set.
        waitFor("the blind boxes", () -> ((androidx.recyclerview.widget.RecyclerView)
                boxes.findViewById(R.id.blindBoxGrid)).getAdapter() != null);
        // A RecyclerView creates its row views only during layout, so the screen text would lack
        // the box rows without this step.
        layout(boxes);
        String shown = screenText(boxes);
        assertTrue(shown, shown.contains("My Blind Boxes"));
        // One of the three boxes in this set was unlocked above. The other set shows no progress,
        // 0 of 4.
        assertTrue(shown, shown.contains("Mystery Box\n1 of 3 unlocked"));
        assertTrue(shown, shown.contains("Golden Mystery Box\n0 of 4 unlocked"));

        // started on its own, with no member named, it shows mine
        BlindBoxActivity own = Robolectric.buildActivity(BlindBoxActivity.class).setup().get();
        // Built with no extras, the screen falls back to the logged-in member's own boxes, which
        // its title confirms.
        waitFor("my blind boxes", () -> ((androidx.recyclerview.widget.RecyclerView)
                own.findViewById(R.id.blindBoxGrid)).getAdapter() != null);
        assertEquals("My Blind Boxes", text(own, R.id.featureTitle));
    }

    // ---- gift shop and my gifts ----

    @Test
    public void aGiftIsReturnedToItsSenderWithANoteFromMyGifts() {
        Member me = member("Jo");
        Member maya = site.state().memberByNickname("Maya");
        // receive takes the owner first and the sender second, like give. The member therefore
        // holds one gift that the seeded member sent.
        shop().receive(me.id, maya.id, ShopState.giftItem("2_1"), "", now(0));
        MyGiftsActivity gifts = open(login(me), "My gifts", MyGiftsActivity.class);
        GridView grid = gifts.findViewById(R.id.drinksGrid);
        waitFor("my gifts", () -> count(grid) == 1);
        click(grid, 0);
        // The Intent is checked to be the gift shop's, and the shop is then built from it so that
        // it carries the sender as recipient.
        Intent giftShop = startedBy(gifts, () -> pickItem(dialog(), 2)); // Return Favor
        assertEquals(GiftShopActivity.class.getName(), giftShop.getComponent().getClassName());

        GiftShopActivity shop = Robolectric.buildActivity(GiftShopActivity.class, giftShop).setup().get();
        waitFor("the gift tabs", () -> tabs(shop).getTabWidget().getTabCount() == 3);
        // Returning a favour preselects the original sender as the recipient.
        assertEquals("Maya", text(shop, R.id.recipientName));
        GridView giftGrid = shop.findViewById(R.id.giftGrid);
        assertEquals("3 fuBucks", text(row(giftGrid, 0), R.id.blingCredits));
        // In the gift shop, tapping a cell opens the send overlay directly, whereas the bling shop
        // needs its Buy button.
        click(giftGrid, 0);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.sendBlingView).getVisibility());
        ((EditText) shop.findViewById(R.id.sendBlingMsg)).setText("Thanks for the rose!");
        tap(shop.findViewById(R.id.sendBlingBtn));
        waitForToast("You sent a Beer to Maya.");

        // The Beer is listed at 3, so 50 − 3 leaves 47.
        assertEquals(47, me.credits);
        ShopState.Gift beer = shop().giftsOf(maya.id).get(0);
        assertEquals("Beer", beer.name);
        assertEquals(me.id, beer.from);
        assertEquals("Thanks for the rose!", beer.note);
        assertEquals("Thanks for the rose!", MessagesState.of(site).folder(maya.id, "gift").get(0).body);
    }

    @Test
    public void vipGiftsStayVipOnlyAndTooDearGiftsAreRefused() {
        Member me = member("Kim");
        GiftShopActivity shop = open(login(me), "Gift shop", GiftShopActivity.class);
        waitFor("the gift tabs", () -> tabs(shop).getTabWidget().getTabCount() == 3);
        GridView grid = shop.findViewById(R.id.giftGrid);
        tabs(shop).setCurrentTab(2);
        // Tab 2 holds the VIP-only gifts. A member without VIP gets a dialog, and the overlay
        // stays hidden so nothing can be sent.
        click(grid, 0);
        assertEquals("VIP required", title(dialog()));
        assertEquals(View.GONE, shop.findViewById(R.id.sendBlingView).getVisibility());

        tabs(shop).setCurrentTab(1);
        // Cell 2 on tab 1 costs 200 against the balance of 50, so the site refuses and the
        // member's gift list stays empty.
        click(grid, 2);
        tap(shop.findViewById(R.id.sendBlingBtn));
        waitForToast("You don't have enough coins to buy Diamond Ring. It costs 200 coins and you have 50.");
        assertTrue(shop().giftsOf(me.id).isEmpty());

        // VIP is set on the site, and the member logs in again so that a new gift shop reads the
        // new status.
        site.state().setVip(me.id, true);
        GiftShopActivity vip = open(login(me), "Gift shop", GiftShopActivity.class);
        waitFor("the gift tabs", () -> tabs(vip).getTabWidget().getTabCount() == 3);
        tabs(vip).setCurrentTab(2);
        click(vip.findViewById(R.id.giftGrid), 0);
        tap(vip.findViewById(R.id.sendBlingBtn));
        waitForToast("You bought a Gold Bar for yourself.");
        // The Gold Bar bought for the member itself takes 25 of the 50 coins.
        assertEquals(25, me.credits);
    }

    @Test
    public void myGiftsPageCountDeleteAndFavourite() {
        Member me = member("Lou");
        Member maya = site.state().memberByNickname("Maya");
        // The gifts alternate between two items, giving seven of each, and are stamped one day
        // apart with i = 0 the newest. That makes fourteen gifts, more than one page of twelve.
        for (int i = 0; i < 14; i++) {
            shop().receive(me.id, maya.id, ShopState.giftItem(i % 2 == 0 ? "1_1" : "2_1"), "", now(-i));
        }
        MyGiftsActivity gifts = open(login(me), "My gifts", MyGiftsActivity.class);
        GridView grid = gifts.findViewById(R.id.drinksGrid);
        // The first page holds twelve gifts. stat1 counts one kind, seven of them, and stat5
        // counts all fourteen.
        waitFor("the first page", () -> count(grid) == 12);
        assertEquals("7", text(gifts, R.id.stat1));
        assertEquals("Drinks", text(gifts, R.id.desc1));
        assertEquals("14", text(gifts, R.id.stat5));
        // The first scroll to the end loads the remaining two. A second scroll finds no more and
        // is answered with a toast.
        scrollToEnd(grid);
        waitFor("the second page", () -> count(grid) == 14);
        scrollToEnd(grid);
        waitForToast("No more Drinks & Gifts");

        // Row 0 is the newest gift. Its item dialog starts with the favourite action, which flips
        // between adding and removing.
        click(grid, 0);
        pickItem(dialog(), 0); // Add to Favorites
        waitForToast("Beer was added to your favourites.");
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.favImg).getVisibility());
        click(grid, 0);
        assertEquals("Remove from Favorites", items(dialog())[0]);
        pickItem(dialog(), 0);
        waitForToast("Beer was removed from your favourites.");
        assertFalse(shop().giftsOf(me.id).get(0).favorite);

        click(grid, 1);
        // Deleting row 1 removes it from the grid without a refetch, and it is gone from the site,
        // 14 − 1 = 13 both times.
        pickItem(dialog(), 1); // Delete
        waitForToast("Rose was deleted.");
        assertEquals(13, count(grid));
        assertEquals(13, shop().giftsOf(me.id).size());
    }

    // ---- rounds ----

    @Test
    public void aRoundGoesToEveryoneOnlineAndMoreRoundsCostCoins() {
        Member me = member("Max");
        GiftShopActivity shop = open(login(me), "Gift shop", GiftShopActivity.class);
        // The credit button of the gift shop opens the rounds screen, which is built from the
        // captured Intent.
        Intent started = startedBy(shop, () -> tap(shop.findViewById(R.id.showCredit)));
        RoundsActivity rounds = Robolectric.buildActivity(RoundsActivity.class, started).setup().get();
        ExpandableListView list = rounds.findViewById(R.id.roundsList);
        // The list's adapter arrives with the site's reply, and group 1 then holds three drinks.
        waitFor("the rounds", () -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getChildrenCount(1) == 3);
        // Every member other than the sender who counts as online on the site is expected to get
        // the round, so the expected label and toast are computed from the same data.
        List<Member> online = new ArrayList<>();
        for (Member m : site.state().members()) {
            if (m != me && site.state().isOnline(m)) online.add(m);
        }
        assertTrue(childText(list, 0, 2).startsWith("Everyone Online (" + online.size() + ")"));
        assertEquals("Beer", childText(list, 1, 0));

        // Child 2 of group 0 is the everyone-online entry, and child 0 of group 1 is the Beer.
        // Both are selected before Send.
        clickChild(list, 0, 2);
        clickChild(list, 1, 0);
        tap(rounds.findViewById(R.id.sendRound));
        waitForToast("You sent a round of Beer to " + online.size() + " members.");
        // Index 0 is taken to be the newest gift of each member, the round just sent. Its note
        // names the sender.
        for (Member m : online) {
            assertEquals("A round from " + me.nickname, shop().giftsOf(m.id).get(0).note);
        }
        // Once the free rounds are used, the same button switches to offering a purchase.
        assertEquals("Buy More Rounds", text(rounds, R.id.sendRoundTxt));

        tap(rounds.findViewById(R.id.sendRound));
        assertEquals("You have used your rounds. Buy 3 more rounds for 10 coins?", message(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Three more rounds cost 10 coins, so 50 − 10 leaves 40.
        waitForToast("You bought 3 more rounds. You have 3 rounds to send.");
        assertEquals(40, me.credits);
        // The virtual clock is advanced by 2.1 seconds so that posted delayed work runs, after
        // which the label returns to sending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        waitFor("the rounds again", () -> text(rounds, R.id.sendRoundTxt).equals("Send a Round"));
    }

    @Test
    public void moreRoundsAreRefusedWithTooFewCoins() {
        Member me = member("Ned");
        // Five coins are less than the ten that three rounds cost, and the zero rounds make the
        // screen offer a purchase at once.
        site.state().setCredits(me.id, 5);
        shop().setRounds(me.id, 0);
        login(me);
        // A bare Intent mimics opening the screen with no extras.
        RoundsActivity rounds = Robolectric.buildActivity(RoundsActivity.class, new Intent()).setup().get();
        waitFor("no rounds left", () -> text(rounds, R.id.sendRoundTxt).equals("Buy More Rounds"));
        tap(rounds.findViewById(R.id.sendRound));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("You need 10 coins to buy more rounds. You have 5.");
        // A refused purchase must leave the round count at zero.
        assertEquals(0, shop().rounds(me.id));
    }

    // ---- Valentine cards ----

    @Test
    public void aValentinesCardWithAGiftReachesTheRecipient() {
        Member me = member("Ola");
        // The card screen is reached as the members screen reaches it, through the member's page
        // and its Valentine button, which must be visible.
        Member maya = MembersTest.online("Maya");
        MembersActivity members = MembersTest.members(login(me));
        View vdayButton = MembersTest.openPage(members, maya).findViewById(R.id.vdayBtn);
        assertEquals(View.VISIBLE, vdayButton.getVisibility());
        Intent vday = startedBy(members, () -> tap(vdayButton));
        VdayCardsActivity cards = Robolectric.buildActivity(VdayCardsActivity.class, vday).setup().get();
        GridView cardGrid = cards.findViewById(R.id.cardsGrid);
        GridView giftGrid = cards.findViewById(R.id.blingGrid);
        // Both grids are filled by the same reply, three cards and three gifts.
        waitFor("the cards", () -> count(cardGrid) == 3 && count(giftGrid) == 3);
        assertEquals("Send " + maya.nickname + " a Valentine's card.", text(cards, R.id.txt1));
        click(cardGrid, 0);
        click(giftGrid, 0);
        tap(cards.findViewById(R.id.sendVdayCard));
        // The confirmation names both the card and the bling before anything is sent.
        assertEquals("Send A red hot meteor! card & Heart Pin bling to " + maya.nickname + "?", message(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Your \"A red hot meteor!\" card and Heart Pin went to " + maya.nickname + ".");

        // The card itself is free, so the coins taken are the gift's price, 50 − 45 = 5.
        assertEquals(45, me.credits);
        // Cards are listed oldest first, so the last one is the card just sent.
        ShopState.Card card = last(shop().cardsTo(maya.id));
        assertEquals(me.id, card.from);
        assertEquals("Heart Pin", card.gift);
        assertEquals("Heart Pin", shop().blingOf(maya.id, "normal").get(0).name);
    }

    @Test
    public void aCardAloneIsFreeAndATooDearValentinesGiftIsRefused() {
        Member me = member("Pam");
        Member theo = site.state().memberByNickname("Theo");
        login(me);
        VdayCardsActivity cards = vdayCardsFor(theo);
        GridView cardGrid = cards.findViewById(R.id.cardsGrid);
        GridView giftGrid = cards.findViewById(R.id.blingGrid);
        waitFor("the cards", () -> count(cardGrid) == 3 && count(giftGrid) == 3);
        click(cardGrid, 1);
        click(giftGrid, 2);
        tap(cards.findViewById(R.id.sendVdayCard));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Gift cell 2 costs 80, more than the 50 coins held, so neither card nor gift is sent.
        waitForToast("You don't have enough coins for Love Locket. It costs 80 coins and you have 50.");
        // The count is taken after the refusal, so the +1 below counts only the free card.
        int before = shop().cardsTo(theo.id).size();

        // The cell view is fetched once, so that both clicks pass the same view.
        View locket = row(giftGrid, 2);
        giftGrid.performItemClick(locket, 2, 2);
        giftGrid.performItemClick(locket, 2, 2); // a second tap on the same cell unselects it
        tap(cards.findViewById(R.id.sendVdayCard));
        assertEquals("Send Be mine card to Theo?", message(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Your \"Be mine\" card went to Theo.");
        // With the gift unselected only the card is sent, and it costs nothing.
        assertEquals(50, me.credits);
        assertEquals(before + 1, shop().cardsTo(theo.id).size());
    }

    @Test
    public void anInAppUserBackFromGetCoinsIsAskedToSendTheCardToSelf() {
        Member me = member("Pia");
        Member theo = site.state().memberByNickname("Theo");
        login(me);
        VdayCardsActivity cards = vdayCardsFor(theo);
        GridView cardGrid = cards.findViewById(R.id.cardsGrid);
        waitFor("the cards", () -> count(cardGrid) == 3);
        // The in-app flag is set on the logged-in user before the tap, so the coins screen takes
        // the in-app path.
        Server.getUser().android_inapp = true;
        Intent buy = startedBy(cards, () -> tap(cards.findViewById(R.id.showCredit)));
        Robolectric.buildActivity(GetCreditsActivity.class, buy).setup(); // buys for the user: recipient id is mine

        click(cardGrid, 1);
        // After the coins screen has run, the recipient id is the member's own, so the
        // confirmation addresses "Self" and the site asks for another recipient.
        tap(cards.findViewById(R.id.sendVdayCard));
        assertEquals("Send Be mine card to Self?", message(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Choose someone else to send your Valentine's card to.");
    }

    // ---- get coins ----

    @Test
    public void coinPacksAndCouponsComeFromTheSiteAndBillingHereGrantsNothing() {
        Member me = member("Quin");
        GetCreditsActivity coins = open(login(me), "Get coins", GetCreditsActivity.class);
        ListView packs = coins.findViewById(android.R.id.list);
        // The packs come from the site as three list rows.
        waitFor("the coin packs", () -> count(packs) == 3);
        assertEquals("100 Coins", text(row(packs, 0), R.id.creditPack));
        assertEquals("$0.99", text(row(packs, 0), R.id.cost));
        ListView coupons = coins.findViewById(R.id.coupons);
        assertEquals("10% OFF - WELCOME10 - Exp 2030-12-31", text(row(coupons, 0), R.id.couponTxt));

        tap(row(coupons, 0).findViewById(R.id.inAppPurchaseItem));
        waitFor("the coupon", () -> coins.findViewById(R.id.appliedCoupon).getVisibility() == View.VISIBLE);
        assertEquals("Coupon WELCOME10 applied: 10% off", text(coins, R.id.appliedCoupon));
        // 10% off $0.99 is $0.891, which the row shows as $0.89.
        assertEquals("$0.89", text(row(packs, 0), R.id.cost));

        tap(row(packs, 0).findViewById(R.id.inAppPurchaseItem));
        // The site records the start of a purchase as soon as the pack is tapped, before the
        // billing library answers.
        waitFor("the purchase to be tracked",
                () -> site.state().trackedEvents().contains("Android Purchase Initiate - com.socialconcepts.fubar.level.1"));
        // Two virtual seconds pass so that any delayed grant would have run. The balance must
        // still be the starting 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(50, me.credits);
        // message() returns "" when there is no dialog, so this check holds whether or not a
        // dialog appeared.
        assertFalse(message(dialog()).contains("coins were added"));
    }

    @Test
    public void aPurchaseThatBillingReportsIsRefusedUnpaidAndOncePaidValidatedOnceBySite() throws Exception {
        Member me = member("Ray");
        GetCreditsActivity coins = open(login(me), "Get coins", GetCreditsActivity.class);
        ListView packs = coins.findViewById(android.R.id.list);
        waitFor("the coin packs", () -> count(packs) == 3);
        // Every purchase this client reports carries the same token, built from the member's id. A
        // second report of a pack is therefore one the site has already seen.
        PaidBilling billing = new PaidBilling(coins, "token-" + me.id);
        // install must run after the packs are shown, because it replaces the screen's billing
        // client and fills its price map, both of which the screen sets up when it opens.
        billing.install();

        tap(row(packs, 2).findViewById(R.id.inAppPurchaseItem));
        // The billing flow runs inside the tap. The idle then runs the screen's posted validation
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("the refusal", () -> message(dialog()).equals("The purchase could not be verified."));
        assertEquals(50, me.credits);

        // The static flag makes the site accept purchases as paid. It is cleared in the finally
        // block, so later tests, including those after a failure here, see unpaid purchases again.
        ShopState.purchasesPaid = true;
        try {
            tap(row(packs, 1).findViewById(R.id.inAppPurchaseItem));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            waitFor("the validation", () -> message(dialog()).equals("550 coins were added to your account."));
            // Pack 1 adds 550 to the 50 held, 600 in all, and the screen's coin label shows the
            // new balance.
            assertEquals(600, me.credits);
            assertEquals("Coins:\n600", text(coins, R.id.showCredit));

            tap(row(packs, 1).findViewById(R.id.inAppPurchaseItem));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // The same pack with the same token is reported again, and the site refuses to credit
            // it twice.
            waitFor("the refusal", () -> message(dialog()).equals("This purchase was already credited."));
            assertEquals(600, me.credits);
        } finally {
            ShopState.purchasesPaid = false;
        }
    }

    // ---- transfers ----

    @Test
    public void coinsAreTransferredWithTheFeeAndNotBeyondTheBalance() {
        Member me = member("Sal");
        Member maya = site.state().memberByNickname("Maya");
        int mayas = maya.credits;
        MainActivity main = login(me);
        Server.setTransferTax(null); // as in a new process: the rates come with a profile
        open(main, "My profile", UserProfileActivity.class);
        // Opening the profile brings the transfer rates with it. The wait ends once they are
        // stored in Server.
        waitFor("my profile", () -> Server.getTransferTax() != null);
        fuPalActivity pal = open(main, "fuPal", fuPalActivity.class);
        chooseRecipient(pal, "Maya");
        assertEquals("Maya", text(pal, R.id.recipientName));
        // Tab 1 transfers coins. Its labels show the currency and the 10% fee rate.
        tabs(pal).setCurrentTab(1);
        assertEquals("You are sending Coins to", text(pal, R.id.buying));
        assertEquals("Fee (10%)", text(pal, R.id.feeLbl));

        ((EditText) pal.findViewById(R.id.amount)).setText("50");
        tap(pal.findViewById(R.id.send));
        // 50 coins plus a 10% fee of 5 need 55, more than the 50 held, so nothing moves.
        waitForToast("You don't have enough coins. This transfer needs 55 coins with the fee and you have 50.");
        assertEquals(mayas, maya.credits);

        ((EditText) pal.findViewById(R.id.amount)).setText("40");
        // The fee is recalculated as the amount is typed, 10% of 40 = 4.
        assertEquals("4", text(pal, R.id.fee));
        ((EditText) pal.findViewById(R.id.msg)).setText("For the coffee");
        tap(pal.findViewById(R.id.send));
        waitForToast("You sent 40 coins to Maya (fee 4).");
        // 40 plus the fee of 4 is 44, and 50 − 44 leaves 6. The recipient gets the 40 without the
        // fee.
        assertEquals(6, me.credits);
        assertEquals(mayas + 40, maya.credits);
        // The transfer's message arrives in the recipient's notification folder.
        assertEquals("For the coffee", MessagesState.of(site).folder(maya.id, "notification").get(0).body);
    }

    @Test
    public void anAmountTypedOnOneTabIsNotSentInTheNextTabsCurrency() {
        Member me = member("Sid");
        Member maya = site.state().memberByNickname("Maya");
        // Tokens are given so that the tab 2 transfer would succeed if an amount were sent.
        shop().setTokens(me.id, 100);
        int mayas = shop().tokens(maya.id);
        fuPalActivity pal = open(login(me), "fuPal", fuPalActivity.class);
        chooseRecipient(pal, "Maya");
        tabs(pal).setCurrentTab(1);
        ((EditText) pal.findViewById(R.id.amount)).setText("40");
        tabs(pal).setCurrentTab(2);
        // Switching tabs clears the amount field, so Send finds it empty and refuses before any
        // request.
        assertEquals("", text(pal, R.id.amount));
        tap(pal.findViewById(R.id.send));
        waitForToast("Please enter an amount to transfer.");
        assertEquals(100, shop().tokens(me.id));
        assertEquals(mayas, shop().tokens(maya.id));
    }

    // ---- VIP ----

    @Test
    public void vipIsBoughtWithCoinsFromTheMenu() {
        Member me = member("Tom");
        VIPActivity vip = open(login(me), "VIP", VIPActivity.class);
        ListView packages = vip.findViewById(android.R.id.list);
        // Three VIP packages come from the site. The first costs 40.
        waitFor("the VIP packages", () -> count(packages) == 3);
        assertEquals("VIP", text(vip, R.id.featureTitle));
        assertEquals("40 Credits", text(row(packages, 0), R.id.credits));

        click(packages, 0);
        // The title's space before the question mark is part of the screen's text.
        assertEquals("VIP ?", title(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The toast ends with an expiry that depends on today, so only its start is checked.
        waitFor("VIP", () -> toastText().startsWith("You are VIP until "));
        assertTrue(me.vip);
        // The package costs 40, so 50 − 40 leaves 10.
        assertEquals(10, me.credits);
        assertTrue(text(vip, R.id.vipStatus).startsWith("VIP Status Active on "));
    }

    @Test
    public void vipIsGiftedToTheChosenMemberWithAMessage() {
        Member me = member("Uma");
        Member ines = site.state().memberByNickname("Ines");
        login(me);
        // With the title extra set to gifting, the screen gifts VIP to the member chosen in Server
        // rather than buying it for the logged-in member.
        VIPActivity vip = giftVipTo(ines);
        ListView packages = vip.findViewById(android.R.id.list);
        waitFor("the VIP packages", () -> count(packages) == 3);
        assertEquals("You are gifting VIP to", text(vip, R.id.buying));
        assertEquals("Ines", text(vip, R.id.recipientName));
        click(packages, 0);
        assertEquals("Gift VIP ?", title(dialog()));
        // The gift dialog holds a text box for the message, found by searching its view tree.
        findEditText(dialog().getWindow().getDecorView()).setText("Enjoy VIP!");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("You gave Ines 1 Month of VIP.");
        assertTrue(ines.vip);
        assertFalse(me.vip);
        assertEquals("Enjoy VIP!", MessagesState.of(site).folder(ines.id, "notification").get(0).body);
        // The seeded member is shared with other tests through the static site, so its VIP is
        // switched off again.
        site.state().setVip(ines.id, false);
    }

    @Test
    public void tooFewCoinsForVipShowTheSitesTextAndNoCoinsOffersThePurchasePage() {
        Member me = member("Vic");
        VIPActivity vip = open(login(me), "VIP", VIPActivity.class);
        ListView packages = vip.findViewById(android.R.id.list);
        waitFor("the VIP packages", () -> count(packages) == 3);
        click(packages, 2);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The 12-month package needs 300 coins against 50. The site's text is shown and VIP stays
        // off.
        waitForToast("You need 300 coins for 12 Months of VIP. You have 50.");
        assertFalse(me.vip);

        // With no coins at all, the screen offers the purchase page instead of trying to buy.
        site.state().setCredits(me.id, 0);
        VIPActivity broke = open(login(me), "VIP", VIPActivity.class);
        ListView none = broke.findViewById(android.R.id.list);
        waitFor("the VIP packages", () -> count(none) == 3);
        click(none, 0);
        assertEquals("No Coins", title(dialog()));
        Intent web = startedBy(broke, () -> button(dialog(), DialogInterface.BUTTON_POSITIVE));
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The purchase page is opened through the web screen, and its address carries the member's
        // id as recipient.
        assertTrue(Server.getWebFeatureItem().dest.contains("/mobile/purchase_android.php?recipient=" + me.id));
    }

    // ---- VIP settings ----

    @Test
    public void vipSettingsAreSavedOnTheSite() throws Exception {
        Member me = member("Wes");
        site.state().setVip(me.id, true);
        VIPSettingsActivity settings = vipSettings(login(me));
        GridView colors = settings.findViewById(R.id.colorsGrid);
        waitFor("the VIP choices", () -> count(colors) == 3);
        // A VIP without VIP+ sees no become-VIP button and no background save. An upgrade button
        // is shown instead.
        assertEquals(View.GONE, settings.findViewById(R.id.showVIP).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.saveBackground).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.showVIPPlus).getVisibility());
        Intent web = startedBy(settings, () -> tap(settings.findViewById(R.id.showVIPPlus)));
        WebViewActivity vipPlus = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // The web screen's last loaded address is fetched through the test site, so the page text
        // can be checked.
        String url = shadowOf((WebView) vipPlus.findViewById(R.id.wv)).getLastLoadedUrl();
        String page = MessagesTest.fetch(url);
        assertTrue(page, page.contains("<p>VIP+ adds profile backgrounds.</p><p>VIP+ is bought on the site.</p>"));

        // The cells picked are 1, 2 and 0, and the site stores "2", "3" and "1", one more than
        // each position.
        click(colors, 1);
        tap(settings.findViewById(R.id.saveColor));
        waitForToast("Your VIP colour is now Cool and calm.");
        click(settings.findViewById(R.id.badgesGrid), 2);
        tap(settings.findViewById(R.id.saveBadge));
        waitForToast("Your VIP badge is now Crown.");
        click(settings.findViewById(R.id.buzzGrid), 0);
        tap(settings.findViewById(R.id.saveBuzz));
        waitForToast("Your VIP buzz is now Beer mug.");
        assertEquals("2", shop().vipSetting(me.id, "color"));
        assertEquals("3", shop().vipSetting(me.id, "badge"));
        assertEquals("1", shop().vipSetting(me.id, "buzz"));

        // With VIP+, the backgrounds grid and its save button appear after a fresh login and
        // screen.
        shop().setVipPlus(me.id, true);
        VIPSettingsActivity plus = vipSettings(login(me));
        GridView backgrounds = plus.findViewById(R.id.backgroundsGrid);
        waitFor("the backgrounds", () -> count(backgrounds) == 2);
        assertEquals(View.VISIBLE, plus.findViewById(R.id.saveBackground).getVisibility());
        click(backgrounds, 1);
        tap(plus.findViewById(R.id.saveBackground));
        waitForToast("Your VIP background is now Hearts.");
        assertEquals("2", shop().vipSetting(me.id, "background"));

        // shown again, the marked choices are what Save sends
        VIPSettingsActivity again = vipSettings(login(me));
        // The new screen marks the stored choices. Save is tapped without any click, and the
        // toasts name the earlier choices, so Save sends the marked ones.
        waitFor("the backgrounds", () -> count((GridView) again.findViewById(R.id.backgroundsGrid)) == 2);
        // Laying out the window lets the grids create their cells, which mark the stored choices.
        layout(again);
        tap(again.findViewById(R.id.saveBackground));
        waitForToast("Your VIP background is now Hearts.");
        tap(again.findViewById(R.id.saveBadge));
        waitForToast("Your VIP badge is now Crown.");
    }

    @Test
    public void vipSettingsAreOnlyForVipAndOfferToBecomeOne() {
        Member me = member("Xia");
        VIPSettingsActivity settings = vipSettings(login(me));
        waitFor("the VIP choices", () -> count((GridView) settings.findViewById(R.id.colorsGrid)) == 3);
        // None of the three save buttons is shown to a member without VIP.
        for (int id : new int[] {R.id.saveColor, R.id.saveBadge, R.id.saveBuzz}) {
            assertEquals(View.GONE, settings.findViewById(id).getVisibility());
        }
        Intent become = startedBy(settings, () -> tap(settings.findViewById(R.id.showVIP)));
        assertEquals(VIPActivity.class.getName(), become.getComponent().getClassName());
        assertEquals("VIP", become.getStringExtra("title"));
        // The become-VIP button also makes the member the selected recipient, so the VIP screen
        // buys for the member itself.
        assertEquals(me.id, Server.getSelectedRecipient().user_id);
    }

    // ---- helpers ----

    private static ShopState shop() {
        // The shop state is held per test site, so each call reads the current state of the shared
        // site.
        return ShopState.of(site);
    }

    /** A new member of the site (START_CREDITS, no VIP) with a unique nickname and password pw1234. */
    private static Member member(String name) {
        String nickname = name + (++serial) + Long.toString(System.nanoTime() % 100000, 36);
        return site.state().create(nickname, "F", nickname.toLowerCase() + "@shop.example", "pw1234");
    }

    private static long now(int days) {
        // The long literal makes the product a long before it can overflow int. For example,
        // now(-3) is three days, 259,200,000 ms, before now.
        return System.currentTimeMillis() + days * 86_400_000L;
    }

    /** Logs in through the login form and starts the MainActivity it opens. */
    private MainActivity login(Member m) {
        // The controller is kept in the field so that closeApp and chooseRecipient can drive its
        // lifecycle.
        main = logInThroughTheForm(m.email, m.password);
        return main.get();
    }

    /** Taps Change, picks the member in the recipients screen's Suggested tab (or You), taps Done
     *  and brings the screen back to the front. */
    private void chooseRecipient(Activity screen, String nickname) {
        Intent pick = startedBy(screen, () -> tap(screen.findViewById(R.id.changeRecipient)));
        assertEquals(RecipientsActivity.class.getName(), pick.getComponent().getClassName());
        RecipientsActivity recipients = Robolectric.buildActivity(RecipientsActivity.class, pick).setup().get();
        // Choosing oneself is detected by comparing with the logged-in user's nickname, whose
        // entry sits on a different tab.
        boolean self = nickname.equals(Server.getUser().nickname);
        letRequestsEnd(); // the first tab's fetch, as in My bling
        // Tab 3 is the tab that holds the member's own entry.
        if (self) tabs(recipients).setCurrentTab(3);
        GridView grid = recipients.findViewById(R.id.recipientsGrid);
        // The grid is filled by a fetch, so the wait lasts until the wanted nickname is present.
        // positionOf is then looked up again for the click.
        waitFor("the recipients", () -> count(grid) > 0 && positionOf(grid, R.id.recipientName, nickname) >= 0);
        click(grid, positionOf(grid, R.id.recipientName, nickname));
        tap(recipients.findViewById(R.id.done));
        // Done must finish the picker, or the screen below would not be resumed.
        assertTrue(recipients.isFinishing());
        // The hosted screen is resumed through the main activity, so it rereads the chosen
        // recipient. The idle then runs the work that resuming posts.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The VIP settings screen as the Settings screen opens it. */
    private static VIPSettingsActivity vipSettings(MainActivity main) {
        SettingsActivity settings = open(main, "Settings", SettingsActivity.class);
        // The Settings button must start the VIP settings screen, and the screen returned is built
        // from that Intent.
        Intent vip = startedBy(settings, () -> tap(settings.findViewById(R.id.vipSettings)));
        assertEquals(VIPSettingsActivity.class.getName(), vip.getComponent().getClassName());
        return Robolectric.buildActivity(VIPSettingsActivity.class, vip).setup().get();
    }

    /** Someone's bling as their profile opens it. */
    private static MyBlingActivity ownersBling(Member owner) {
        // These are the extras that tell the screen whose bling to show and how to label it.
        Intent intent = new Intent().putExtra("userId", owner.id).putExtra("userName", owner.nickname)
                .putExtra("userColor", owner.classColor());
        return Robolectric.buildActivity(MyBlingActivity.class, intent).setup().get();
    }

    /** The Valentine card screen as the members' photo viewer opens it for a member. */
    private static VdayCardsActivity vdayCardsFor(Member m) {
        // The screen is built with an empty Intent, so the recipient must be chosen in Server
        // before setup() runs.
        Server.setSelectedRecipient(recipient(m));
        return Robolectric.buildActivity(VdayCardsActivity.class, new Intent()).setup().get();
    }

    /** The VIP screen as the blogs and likes screens open it to gift VIP to a member. */
    private static VIPActivity giftVipTo(Member m) {
        Server.setSelectedRecipient(recipient(m));
        return Robolectric.buildActivity(VIPActivity.class, new Intent().putExtra("title", "Gift VIP")).setup().get();
    }

    private static RecipientItem recipient(Member m) {
        // The fields are filled from the member the way the site would describe it, including the
        // address of its profile photo.
        RecipientItem r = new RecipientItem();
        r.user_id = m.id;
        r.dname = m.nickname;
        r.lclass_color = m.classColor();
        r.photo_url = site.imageUrl(m.profilePhoto());
        return r;
    }

    /** Taps a bling's Buy button and sends it from the send overlay. */
    private static void buyFromGrid(BlingShopActivity shop, GridView grid, int position) {
        tap(row(grid, position).findViewById(R.id.buyBling));
        tap(shop.findViewById(R.id.sendBlingBtn));
    }

    /** Measures and lays out the window, as a device does before drawing it. */
    private static void layout(Activity activity) {
        // The sizes are fixed at 480 by 1600 pixels and exact, so layout does not depend on the
        // test's screen settings.
        View root = activity.getWindow().getDecorView().getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String childText(ExpandableListView list, int group, int child) {
        // Passing no view to reuse makes the adapter build a fresh child view, whose text reflects
        // the current data.
        View v = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        return ((TextView) v.findViewById(R.id.text)).getText().toString();
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        View v = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        try {
            // The framework keeps the child click listener in this private field. A missing field
            // or failed access turns into an AssertionError so the test fails visibly.
            Field f = ExpandableListView.class.getDeclaredField("mOnChildClickListener");
            f.setAccessible(true);
            ((ExpandableListView.OnChildClickListener) f.get(list)).onChildClick(list, v, group, child, child);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The listener may post work, which runs before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tells the grid's scroll listener that scrolling stopped with the last cell in view. */
    private static void scrollToEnd(AbsListView grid) {
        try {
            // The scroll listener is read from the framework's private field, because the grid has
            // no public getter for it.
            Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) f.get(grid);
            int n = count(grid);
            // Reports the first visible cell as 0 with all n visible out of n. With 12 rows, this
            // is onScroll(grid, 0, 12, 12), the last cell in view.
            listener.onScroll(grid, 0, n, n);
            // Reporting the idle state after the scroll lets the listener act on the end it was
            // just told about.
            listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action and returns the Intent of the activity it started. */
    private static Intent startedBy(Activity activity, Runnable action) {
        // Started activities queue up on the shadow. The queue is emptied first, so the Intent
        // returned is the one started by the action.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
        action.run();
        // The action may start the activity from posted work, which has run once idle returns.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    private static TabHost tabs(Activity activity) {
        return activity.findViewById(android.R.id.tabhost);
    }

    private static String tabTitle(Activity activity, int tab) {
        return text(tabs(activity).getTabWidget().getChildTabViewAt(tab), android.R.id.title);
    }

    private static int count(AdapterView<?> view) {
        // A grid has no adapter before its first reply, and this returns 0 then, so waitFor
        // conditions can poll it without failing.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    private static View row(AdapterView<?> view, int position) {
        // Builds a fresh view for the position, not the cell on screen. Taps on it reach whatever
        // listeners the adapter sets when building it.
        return view.getAdapter().getView(position, null, view);
    }

    private static int positionOf(AdapterView<?> view, int textId, String text) {
        // Scans the rows in order and returns the first whose text matches exactly, or −1 when
        // none does.
        for (int i = 0; i < count(view); i++) {
            if (text.equals(text(row(view, i), textId))) return i;
        }
        return -1;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T> T last(List<T> list) {
        // An empty list throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    private static void click(AdapterView<?> view, int position) {
        // The position is also passed as the item id. The idle then runs what the click posts.
        view.performItemClick(row(view, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // This is the latest dialog shown in the process. A helper may therefore get an earlier
        // dialog if the expected one has not appeared yet, which is why callers wait on its title
        // or message.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        // A missing dialog yields "" rather than an exception, so waits can poll before the dialog
        // appears.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String message(AlertDialog dialog) {
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String[] items(AlertDialog dialog) {
        // The list items are read as strings from the dialog's adapter in order.
        ListView list = dialog.getListView();
        String[] out = new String[list.getAdapter().getCount()];
        for (int i = 0; i < out.length; i++) out[i] = String.valueOf(list.getAdapter().getItem(i));
        return out;
    }

    private static void button(AlertDialog dialog, int which) {
        // performClick runs the button's handler, and the idle then runs any requests the handler
        // posts.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickItem(AlertDialog dialog, int position) {
        ListView items = dialog.getListView();
        // The item's view is built fresh from the adapter. The position is also passed as the id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Searches depth-first and returns the first EditText found, or null when the tree has none.
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static void waitForToast(String text) {
        waitFor("the toast " + text, () -> toastText().equals(text));
    }

    private static String toastText() {
        // Toasts here use a custom view. A toast without a view, or without the R.id.texttoast
        // text, counts as no text, "", so waits keep polling.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) return "";
        TextView text = toast.getView().findViewById(R.id.texttoast);
        return text == null ? "" : text.getText().toString();
    }

    /**
     * Google Play as it answers a paid purchase (test code only): launching the billing flow for
     * a pack reports that pack bought with a purchase token, as Play does through the screen's
     * PurchasesUpdatedListener, and consuming it succeeds. Installed in place of the screen's
     * BillingClient, which cannot reach a store here.
     */
    static final class PaidBilling extends BillingClient {
        /**
         * The screen whose private fields this client reads and writes, and whose purchase handler
         * it calls.
         */
        private final GetCreditsActivity screen;
        /**
         * Every purchase this client reports carries this token.
         */
        private final String token;

        PaidBilling(GetCreditsActivity screen, String token) {
            this.screen = screen;
            this.token = token;
        }

        /** Replaces the screen's client and gives it the pack prices that Play would return. */
        @SuppressWarnings("unchecked")
        void install() throws Exception {
            // Both replacements go through the screen's private fields by name. A renamed field
            // throws NoSuchFieldException out of install.
            field("billingClient").set(screen, this);
            // The map is the screen's own, and entries are added to it in place. A pack is sold
            // only when its SKU has details.
            Map<String, SkuDetails> skus = (Map<String, SkuDetails>) field("mSkuDetailsMap").get(screen);
            for (String[] p : ShopState.COIN_PACKS) {
                // Each pack's SKU is the shared prefix followed by the pack's first field. The
                // price shown is its third field.
                String sku = ShopState.COIN_SKU + p[0];
                // Details are built from JSON, the form the billing library parses, with only the
                // fields the screen needs.
                skus.put(sku, new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"$"
                        + p[2] + "\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"title\":\"Coins\","
                        + "\"description\":\"Coins\",\"skuDetailsToken\":\"t\"}"));
            }
        }

        private static Field field(String name) throws NoSuchFieldException {
            Field f = GetCreditsActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            try {
                Field items = field("inAppItems");
                Field selected = field("selectedInAppItem");
                // The SKU of the pack the screen last selected is read from the screen's own
                // arrays. Its apple_id field holds the SKU.
                String sku = ((com.dorvitra.mobile.siteObjects.InAppItem[]) items.get(screen))[selected.getInt(screen)].apple_id;
                // The purchase reports the selected SKU with this client's fixed token, not yet
                // acknowledged.
                Purchase bought = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"" + activity.getPackageName()
                        + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":1,\"purchaseState\":0,"
                        + "\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}", "signature");
                Method handle = GetCreditsActivity.class.getDeclaredMethod("handlePurchase", Purchase.class);
                handle.setAccessible(true);
                // The screen's purchase handler runs synchronously inside the launch, just as a
                // reply from the store would arrive at it.
                handle.invoke(screen, bought);
            } catch (Exception e) {
                // Any reflection failure, or an exception thrown by the handler, fails the test as
                // an AssertionError.
                throw new AssertionError(e);
            }
            // The launch itself always reports success. Whether coins are added is left to the
            // site's validation.
            return ok();
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            // Consuming always succeeds and echoes the purchase's own token back to the screen.
            listener.onConsumeResponse(ok(), params.getPurchaseToken());
        }

        private static BillingResult ok() {
            return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        }

        @Override
        public int getConnectionState() {
            // Always reported as connected, so the screen never tries to reconnect.
            return ConnectionState.CONNECTED;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            return ok();
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String type) {
            // Queries the screen is not expected to make in these tests throw, so an unexpected
            // call fails the test instead of returning made-up data.
            throw new UnsupportedOperationException();
        }

        @Override
        public void acknowledgePurchase(com.android.billingclient.api.AcknowledgePurchaseParams params,
                com.android.billingclient.api.AcknowledgePurchaseResponseListener listener) {
            // Acknowledgement is not expected here either, and a call to it fails the test.
            throw new UnsupportedOperationException();
        }

        /**
         * There is no connection to close, so ending it does nothing.
         */
        @Override
        public void endConnection() {
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity,
                com.android.billingclient.api.PriceChangeFlowParams params,
                com.android.billingclient.api.PriceChangeConfirmationListener listener) {
            // Price change flows are not part of these purchases, and a call fails the test.
            throw new UnsupportedOperationException();
        }

        @Override
        public void queryPurchaseHistoryAsync(String type,
                com.android.billingclient.api.PurchaseHistoryResponseListener listener) {
            // Purchase history is not read in these tests.
            throw new UnsupportedOperationException();
        }

        @Override
        public void queryPurchasesAsync(String type, com.android.billingclient.api.PurchasesResponseListener listener) {
            // Asynchronous purchase queries also fail the test if called.
            throw new UnsupportedOperationException();
        }

        @Override
        public void querySkuDetailsAsync(com.android.billingclient.api.SkuDetailsParams params,
                com.android.billingclient.api.SkuDetailsResponseListener listener) {
            // SKU details are never queried, because install fills the screen's map directly.
            throw new UnsupportedOperationException();
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            // Setup is reported finished at once, on the caller's thread.
            listener.onBillingSetupFinished(ok());
        }
    }
}
