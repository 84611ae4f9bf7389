/*
 * Drives the app's messaging and social screens end to end under Robolectric against the base
 * class's fake site. Each test seeds site state through MessagesState, FriendsState or the site's
 * member store, logs in through the login form, and opens a screen from MainActivity's menu. It
 * then waits for the screen's asynchronous loads and asserts both the rendered views and the
 * changed site state. Moves between screens go through startedBy, which captures the Intent an
 * action started and checks its class, and start or controller, which build that activity from the
 * Intent. Dialogs, toasts and list rows are read back through Robolectric shadows, and rows are
 * built fresh from each adapter.
 */
package com.dorvitra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.dorvitra.mobile.activities.BannerActivity;
import com.dorvitra.mobile.activities.BlastPurchaseActivity;
import com.dorvitra.mobile.activities.BlastsActivity;
import com.dorvitra.mobile.activities.BlockedUserActivity;
import com.dorvitra.mobile.activities.BlogDetailActivity;
import com.dorvitra.mobile.activities.BlogsActivity;
import com.dorvitra.mobile.activities.ChatActivity;
import com.dorvitra.mobile.activities.ComposeMessageActivity;
import com.dorvitra.mobile.activities.DetailMessageActivity;
import com.dorvitra.mobile.activities.GiftBlastsActivity;
import com.dorvitra.mobile.activities.LoginActivity;
import com.dorvitra.mobile.activities.MainActivity;
import com.dorvitra.mobile.activities.MessagesActivity;
import com.dorvitra.mobile.activities.MumVoteActivity;
import com.dorvitra.mobile.activities.MumsActivity;
import com.dorvitra.mobile.activities.MyAlertsActivity;
import com.dorvitra.mobile.activities.OnlineBuddiesActivity;
import com.dorvitra.mobile.activities.RecentUpdatesActivity;
import com.dorvitra.mobile.activities.RecipientsActivity;
import com.dorvitra.mobile.activities.SettingsActivity;
import com.dorvitra.mobile.activities.WebViewActivity;
import com.dorvitra.mobile.siteObjects.Banner;
import com.dorvitra.mobile.utils.Server;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import site.FriendsState;
import site.Member;
import site.MessagesState;
import site.SocialState;

/**
 * Messages (folders, detail, compose, reply, forward, blind boxes, blocks), chat and online
 * buddies, blasts and offers, gift blasts, blogs, MuMMs, alerts, recent updates, the in-app web
 * pages and the banner strip, each reached from the login form and MainActivity's menu.
 */
public class MessagesTest extends AppTestBase {
    /**
     * Bumped once per member() call and never reset, so nicknames stay distinct across every test
     * run in the same JVM, even when nanoTime repeats.
     */
    private static int serial;
    /**
     * Milliseconds used to backdate timestamps so list order is fixed: DAY = 24 * 60 * 60,000 =
     * 86,400,000.
     */
    private static final long MIN = 60_000L, DAY = 24 * 60 * MIN;

    // ---- message folders ----

    @Test
    public void inboxPagesMarksAllReadAndDeletes() {
        Member me = member("Mia"), pal = member("Pal");
        long now = System.currentTimeMillis();
        // Message i is sent i minutes ago, so Note 1 is newest and heads the list. Twelve messages
        // are two more than the ten rows the first page shows.
        for (int i = 1; i <= 12; i++) ms().send(pal.id, me.id, "inbox", "Note " + i, "Body " + i, "", now - i * MIN);

        MessagesActivity screen = open(login(me), "Messages", MessagesActivity.class);
        ListView list = screen.findViewById(android.R.id.list);
        waitFor("the first page", () -> count(list) == 10);
        assertEquals("Inbox", text(screen, R.id.featureTitle));
        assertEquals("Note 1", text(row(list, 0), R.id.subject));
        assertEquals(pal.nickname, text(row(list, 0), R.id.senderName));
        // The simulated stop at the last row makes the screen fetch its next page, which holds the
        // remaining two messages.
        scrollToEnd(list);
        waitFor("the second page", () -> count(list) == 12);

        tap(screen.findViewById(R.id.markAllRead));
        // After marking all read the screen reloads from its first page, so the list drops back
        // from 12 rows to 10.
        waitFor("all read", () -> ms().unread(me.id, "inbox") == 0 && count(list) == 10);

        // The id is read before the delete, because row 0 shows a different message afterwards.
        String first = text(row(list, 0), R.id.messageId);
        // The long-press listener is called directly, as a long press on the first row would call
        // it.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        waitFor("one deleted", () -> count(list) == 9 && ms().message(me.id, first) == null);
        // The site keeps 12 - 1 = 11 messages.
        assertEquals(11, ms().folder(me.id, "inbox").size());

        tap(screen.findViewById(R.id.deleteAll));
        assertEquals("Would you like to delete all messages?", message(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Delete all removes only the 9 rows the list had loaded. The site keeps 11 - 9 = 2, and
        // the refreshed list then shows those 2.
        waitFor("the loaded ones deleted", () -> ms().folder(me.id, "inbox").size() == 2 && count(list) == 2);
    }

    // ---- message detail ----

    @Test
    public void aMessageOpensAndItsSenderCanBeBlockedAndItDeleted() {
        Member me = member("Dee"), ann = member("Ann");
        long now = System.currentTimeMillis();
        // The test keeps this record so it can check the unread flag and the id after the screen
        // acts on it. It is a minute newer than the second message, so it is row 0.
        MessagesState.Msg lunch = ms().send(ann.id, me.id, "inbox", "Lunch?", "Pizza at noon?", "", now - MIN);
        ms().send(ann.id, me.id, "inbox", "Also", "Bring Ben", "", now - 2 * MIN);

        DetailMessageActivity detail = openMessage(open(login(me), "Messages", MessagesActivity.class), 0);
        waitFor("the message", () -> text(detail, R.id.fullMessage).equals("Pizza at noon?"));
        assertEquals(ann.nickname, text(detail, R.id.senderName));
        // Opening the message is expected to have cleared its unread flag.
        assertFalse(lunch.unread);

        tap(detail.findViewById(R.id.blockUser));
        assertEquals("Sure you wanna block this user?", message(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast(ann.nickname + " has been blocked");
        assertTrue(ms().hasBlocked(me.id, ann.id));

        tap(detail.findViewById(R.id.delete));
        // Deleting from a detail opened from the folder list shows the folder's next message,
        // "Bring Ben", instead of closing the screen.
        waitFor("deleted, the next one shown", () -> ms().message(me.id, lunch.id) == null
                && text(detail, R.id.fullMessage).equals("Bring Ben"));
    }

    @Test
    public void aMessageOpenedFromALinkOrAnAlertActsOnItsOwnSender() {
        Member me = member("Lin"), ann = member("Ann"), bob = member("Bob");
        long now = System.currentTimeMillis();
        // The sender's message is newer and sits first in the list. The screens opened below by
        // link and by alert must act on the other message, not on whatever row 0 holds.
        MessagesState.Msg hers = ms().send(ann.id, me.id, "inbox", "Top", "Newest", "", now - MIN);
        MessagesState.Msg his = ms().send(bob.id, me.id, "inbox", "Hi", "From Bob", "", now - 2 * MIN);
        MessagesActivity folder = open(login(me), "Messages", MessagesActivity.class);
        waitFor("the list", () -> count((ListView) folder.findViewById(android.R.id.list)) == 2);

        // The activity gets an empty Intent, so the message id reaches it only through this Server
        // field.
        Server.setAppLinkMessageId(his.id); // as a message link does
        DetailMessageActivity linked = Robolectric.buildActivity(DetailMessageActivity.class, new Intent()).setup().get();
        waitFor("Bob's message", () -> text(linked, R.id.fullMessage).equals("From Bob"));
        tap(linked.findViewById(R.id.blockUser));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast(bob.nickname + " has been blocked");
        assertTrue(ms().hasBlocked(me.id, bob.id));
        // Only the linked message's sender is blocked, so the screen did not act on the list's
        // first row.
        assertFalse(ms().hasBlocked(me.id, ann.id));

        // An alert-style open carries the folder and message id as extras, with the myAlert flag
        // set.
        DetailMessageActivity alert = start(new Intent().setClassName("com.dorvitra.mobile", DetailMessageActivity.class.getName())
                .putExtra("myAlert", true).putExtra("folder", "inbox").putExtra("msgId", his.id), DetailMessageActivity.class);
        waitFor("Bob's message", () -> text(alert, R.id.fullMessage).equals("From Bob"));
        tap(alert.findViewById(R.id.delete));
        // Deleted from an alert-style open, the screen finishes instead of moving to a next
        // message.
        waitFor("deleted, the screen closed", () -> ms().message(me.id, his.id) == null && alert.isFinishing());
        // The folder list held by Server still starts with the other sender's message after the
        // delete.
        assertEquals(hers.id, Server.messageItems[0].msg_id); // the list keeps Ann's message

        DetailMessageActivity missing = start(new Intent().setClassName("com.dorvitra.mobile", DetailMessageActivity.class.getName())
                .putExtra("folder", "inbox").putExtra("msgId", his.id), DetailMessageActivity.class);
        // The message was deleted above, so this screen's fetch fails and it holds no message.
        letRequestsEnd(); // the fetch fails: the message is gone
        tap(missing.findViewById(R.id.forward));
        // With no message loaded, Forward starts no activity.
        assertNull(shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void aBlindBoxInABlingMessageOpensOnce() {
        Member me = member("Bo"), ravi = member("Ravi");
        // A blind box holding an item named "Golden Star" worth 15 credits.
        MessagesState.Msg box = ms().sendBlindBox(ravi.id, me.id, "Golden Star", 15);
        login(me);
        // The bling folder is opened by folder Intent, as the web view's folder buttons open it,
        // not from the menu.
        MessagesActivity bling = start(folder("bling"), MessagesActivity.class);
        assertEquals("Bling Messages", text(bling, R.id.featureTitle));
        ListView list = bling.findViewById(android.R.id.list);
        waitFor("the bling message", () -> count(list) == 1);

        DetailMessageActivity detail = openMessage(bling, 0);
        waitFor("the blind box", () -> text(detail, R.id.returnFavor).equals("Open BlindBox"));
        tap(detail.findViewById(R.id.returnFavor));
        waitFor("the unlocked item", () -> title(dialog()).equals("Golden Star"));
        // The unlock dialog reports the item's name and the 15 credits given when the box was
        // sent.
        assertTrue(message(dialog()).startsWith("You unlocked Golden Star worth 15 credits"));
        assertTrue(box.boxOpened);

        // Once the box is open, the same button opens MyBlingActivity instead of unlocking again.
        Intent again = startedBy(detail, () -> tap(detail.findViewById(R.id.returnFavor)), "MyBlingActivity");
        assertEquals(4, again.getIntExtra("tab", 0));
    }

    // ---- compose, reply, forward ----

    @Test
    public void composeToAChosenRecipientReachesTheirInboxAndBlankTextIsRefused() {
        Member me = member("Cy"), ann = member("Ann");
        // The friendship makes the recipient appear on the recipients screen's tab 1, where
        // pickRecipient looks.
        friends().befriend(me.id, ann.id);
        MessagesActivity screen = open(login(me), "Messages", MessagesActivity.class);
        ActivityController<ComposeMessageActivity> compose = controller(
                startedBy(screen, () -> tap(screen.findViewById(R.id.compose)), "ComposeMessageActivity"),
                ComposeMessageActivity.class);
        ComposeMessageActivity c = compose.get();
        // Before a recipient is chosen, the heading asks for one.
        assertEquals("Please select a recipient", text(c, R.id.buying));

        pickRecipient(c, 1, ann);
        // Pausing and resuming mirrors the return from RecipientsActivity; after it the screen
        // shows the picked recipient.
        compose.pause().resume();
        assertEquals(ann.nickname, text(c, R.id.recipientName));
        assertEquals("You are sending message to", text(c, R.id.buying));

        ((EditText) c.findViewById(R.id.subject)).setText("Hello");
        ((EditText) c.findViewById(R.id.message)).setText("   ");
        tap(c.findViewById(R.id.send));
        // A message of only spaces is refused with a dialog, and nothing reaches the recipient's
        // inbox.
        waitFor("the refusal", () -> message(dialog()).equals("Please write a message before sending."));
        assertTrue(ms().folder(ann.id, "inbox").isEmpty());

        ((EditText) c.findViewById(R.id.message)).setText("See you at eight");
        tap(c.findViewById(R.id.send));
        waitForToast("Message sent to " + ann.nickname + "!");
        // The newest inbox message is at index 0; the inbox was empty before, so it is this send.
        MessagesState.Msg got = ms().folder(ann.id, "inbox").get(0);
        assertEquals("Hello", got.subject);
        assertEquals("See you at eight", got.body);
        assertEquals(me.id, got.from);
    }

    @Test
    public void replyQuotesTheMessageAndForwardSendsItOn() {
        Member me = member("Rey"), ann = member("Ann"), bob = member("Bob");
        // Only the forward target is befriended. The reply goes to the original sender without any
        // pick.
        friends().befriend(me.id, bob.id);
        ms().send(ann.id, me.id, "inbox", "Plans", "Movie tonight?", "");
        DetailMessageActivity detail = openMessage(open(login(me), "Messages", MessagesActivity.class), 0);
        waitFor("the message", () -> text(detail, R.id.fullMessage).equals("Movie tonight?"));

        ComposeMessageActivity reply = start(startedBy(detail, () -> tap(detail.findViewById(R.id.reply)),
                "ComposeMessageActivity"), ComposeMessageActivity.class);
        // The reply screen pre-fills its body with the quoted original and its subject with "RE: "
        // plus the original subject.
        waitFor("the quoted message", () -> text(reply, R.id.message).contains("Movie tonight?"));
        assertEquals("RE: Plans", text(reply, R.id.subject));
        assertEquals(ann.nickname, text(reply, R.id.recipientName));
        ((EditText) reply.findViewById(R.id.message)).setText("Sure!" + text(reply, R.id.message));
        tap(reply.findViewById(R.id.send));
        waitForToast("Message sent to " + ann.nickname + "!");
        assertEquals("RE: Plans", ms().folder(ann.id, "inbox").get(0).subject);

        ActivityController<ComposeMessageActivity> forward = controller(startedBy(detail,
                () -> tap(detail.findViewById(R.id.forward)), "ComposeMessageActivity"), ComposeMessageActivity.class);
        // The forward screen shows the original body in its own fullMessage view.
        assertEquals("Movie tonight?", text(forward.get(), R.id.fullMessage));
        pickRecipient(forward.get(), 1, bob);
        forward.pause().resume();
        tap(forward.get().findViewById(R.id.send));
        waitForToast("Message forwarded to " + bob.nickname + ".");
        MessagesState.Msg fw = ms().folder(bob.id, "inbox").get(0);
        assertEquals("FW: Plans", fw.subject);
        // The forwarded copy is stored with an "FW: " prefix and the original body inside.
        assertTrue(fw.body.contains("Movie tonight?"));
    }

    @Test
    public void aBlockedMemberCannotMessageUntilUnblocked() {
        Member me = member("Kay"), ann = member("Ann");
        friends().befriend(me.id, ann.id);
        // The block is written to both the messages state and the social state, as the inline note
        // says the site's block does.
        ms().block(ann.id, me.id); // as blockuser.php blocks: in both lists
        SocialState.of(site).block(ann.id, me.id);
        sendMessage(login(me), ann);
        // The refusal names the recipient, and the inbox stays empty.
        waitFor("the refusal", () -> message(dialog()).equals(ann.nickname + " is not accepting messages from you."));
        assertTrue(ms().folder(ann.id, "inbox").isEmpty());

        // The blocking member logs in and reaches the blocked list through Settings.
        SettingsActivity settings = open(login(ann), "Settings", SettingsActivity.class);
        BlockedUserActivity blocked = start(startedBy(settings, () -> tap(settings.findViewById(R.id.blockedUsers)),
                "BlockedUserActivity"), BlockedUserActivity.class);
        ListView list = blocked.findViewById(android.R.id.list);
        waitFor("the blocked member", () -> count(list) == 1);
        tap(row(list, 0).findViewById(R.id.unblock));
        // After the unblock the list reloads empty and the screen reports it with this toast.
        waitForToast("No blocked members to display"); // the list once the site unblocked Kay
        // Logging in again clears the data cache, so this send starts without lists cached for the
        // other member.
        sendMessage(login(me), ann);
        waitForToast("Message sent to " + ann.nickname + "!");
        assertEquals(1, ms().folder(ann.id, "inbox").size());
    }

    // ---- chat ----

    @Test
    public void chatShowsTheShoutboxAndOnlineBuddiesOpenAThread() {
        Member me = member("Chi"), ann = member("Ann"), bob = member("Bob");
        friends().befriend(me.id, ann.id);
        friends().befriend(me.id, bob.id);
        friends().addToFamily(me.id, ann.id);
        synchronized (site.state()) {
            // Only this friend is online, which is why the chat screen reads "Online Buddies 1"
            // below.
            ann.online = true;
        }
        long now = System.currentTimeMillis();
        // The three shouts are 3, 2 and 1 minutes old. The assertions below show the shoutbox puts
        // the oldest first.
        ms().shout(ann.id, me.id, "Hi there", now - 3 * MIN);
        ms().shout(me.id, ann.id, "Hey!", now - 2 * MIN);
        ms().shout(bob.id, me.id, "Yo", now - MIN);

        ChatActivity chat = open(login(me), "Chat", ChatActivity.class);
        ListView shouts = chat.findViewById(android.R.id.list);
        waitFor("the shouts", () -> count(shouts) == 3);
        assertEquals("Hi there", text(row(shouts, 0), R.id.msg));
        assertEquals(ann.nickname, text(row(shouts, 0), R.id.userName));
        assertEquals("Online Buddies 1", text(chat, R.id.onlineFriends));

        OnlineBuddiesActivity buddies = start(startedBy(chat, () -> tap(chat.findViewById(R.id.onlineFriends)),
                "OnlineBuddiesActivity"), OnlineBuddiesActivity.class);
        ListView online = buddies.findViewById(android.R.id.list);
        waitFor("online friends", () -> count(online) == 1);
        // The online screen opens on the friends group, the one the chat button asked for.
        assertEquals("Online Friends", text(buddies, R.id.featureTitle)); // the group the button asked for
        assertEquals(ann.nickname, text(row(online, 0), R.id.userName));
        tap(buddies.findViewById(R.id.changeType));
        // The change-type button switches to family; the online friend was also added to family,
        // so one row remains.
        waitFor("online family", () -> text(buddies, R.id.featureTitle).equals("Online Family") && count(online) == 1);

        // The row is built before the tap so the lambda taps that row's own layout.
        View annRow = row(online, 0);
        ChatActivity thread = start(startedBy(buddies, () -> tap(annRow.findViewById(R.id.online_buddies_layout)),
                "ChatActivity"), ChatActivity.class);
        ListView withAnn = thread.findViewById(android.R.id.list);
        // The thread with this friend holds only the two shouts between the two members, not the
        // third member's shout.
        waitFor("the shouts with Ann", () -> count(withAnn) == 2);
        assertEquals("Hey!", text(row(withAnn, 1), R.id.msg));
    }

    // ---- blasts ----

    @Test
    public void blastsFeedLikesABlastAndLikesAndRatesItsPoster() {
        Member me = member("Bea"), ann = member("Ann");
        MessagesState.Blast karaoke = ms().postBlast(ann.id, "Karaoke tonight!", "1", "", System.currentTimeMillis());

        // Blasts are topped up to at least 11 so a second page exists. The site is shared, so the
        // total can be larger.
        for (int i = ms().blasts().size(); i < 11; i++) ms().postBlast(me.id, "Filler " + i, "1", "", 0);
        BlastsActivity screen = open(login(me), "Blasts", BlastsActivity.class);
        ListView list = screen.findViewById(R.id.list);
        waitFor("the first page", () -> count(list) == 10);
        scrollToEnd(list);
        // The second page grows the list to at most 20 rows. For example, 11 blasts give 11 rows
        // and 30 give 20.
        waitFor("the second page", () -> count(list) == Math.min(20, ms().blasts().size()));
        // The blast's row is found by its text, since other blasts on the shared site make its
        // place vary.
        int pos = position(list, R.id.commentDesc, "Karaoke tonight!");
        assertEquals(ann.nickname, text(row(list, pos), R.id.commenterName));

        // The pager page for the same position is built straight from the adapter, so its buttons
        // can be tapped without a layout pass.
        View page = (View) screen.blastViewerAdapter.instantiateItem((View) screen.blastViewer, pos);
        tap(page.findViewById(R.id.likeBlast));
        // The first like of a blast earns 5 points and adds the viewer to the blast's likes.
        waitForToast("You earned 5 points!");
        assertTrue(karaoke.likes.contains(me.id));
        assertEquals("Blast Likes: 1", text(page, R.id.likesCount));

        tap(page.findViewById(R.id.likeBlast));
        // A second like of the same blast is refused with a dialog.
        waitFor("the refusal", () -> message(dialog()).equals("You already liked this blast."));

        tap(page.findViewById(R.id.likeBtn));
        waitFor("the like", () -> toastText().contains("Points awarded!"));
        tap(page.findViewById(R.id.rateBtn));
        // Rating the poster gives a toast that names the poster.
        waitFor("the rating", () -> toastText().contains(ann.nickname));

        Intent comments = startedBy(screen, () -> tap(page.findViewById(R.id.commentsBtn)), "CommentsActivity");
        assertEquals(karaoke.id, comments.getStringExtra("blastId"));
        // Comments open for this blast's id with type "blast".
        assertEquals("blast", comments.getStringExtra("type"));
    }

    // ---- gift a blast, gift blasts ----

    @Test
    public void aBlastIsBoughtWithCreditsAndTooFewAreRefused() {
        Member me = member("Max");
        BlastsActivity screen = open(login(me), "Blasts", BlastsActivity.class);
        // The pager adapter exists only once the first load has finished.
        waitFor("the blasts", () -> screen.blastViewerAdapter != null);
        View page = (View) screen.blastViewerAdapter.instantiateItem((View) screen.blastViewer, 0);
        BlastPurchaseActivity buy = start(startedBy(screen, () -> tap(page.findViewById(R.id.showAddBlast)),
                "BlastPurchaseActivity"), BlastPurchaseActivity.class);
        ListView levels = buy.findViewById(android.R.id.list);
        waitFor("the levels", () -> count(levels) == 3);
        assertEquals("Create a Blast", text(buy, R.id.featureTitle));
        assertEquals("1 Week Blast", text(row(levels, 2), R.id.blastlength));
        // Row 2 of the three levels is the 1 Week Blast at 120 credits.
        assertEquals("120 credits", text(row(levels, 2), R.id.cost));

        ((EditText) buy.findViewById(R.id.blastMsg)).setText("My first blast");
        click(levels, 2);
        assertEquals("Create a 1 Week Blast for 120 credits?", title(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        // A new member has 50 credits, below the 120 needed, so the purchase is refused.
        waitFor("the refusal", () -> message(dialog()).startsWith("You need 120 credits for this blast, but you have 50."));

        click(levels, 0);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the purchase", () -> message(dialog()).startsWith("Your 1 Hour blast is live!"));
        // Level 0, the 1 Hour blast, costs 10, leaving 50 - 10 = 40 credits.
        assertEquals(40, me.credits);
        // The new blast is first in the site's list and belongs to the buyer.
        assertEquals("My first blast", ms().blasts().get(0).text);
        assertEquals(me.id, ms().blasts().get(0).owner);
    }

    @Test
    public void aGiftedBlastReachesTheRecipientWhoPostsIt() {
        Member me = member("Gil"), ann = member("Ann");
        friends().befriend(me.id, ann.id);
        BlastsActivity screen = open(login(me), "Blasts", BlastsActivity.class);
        waitFor("the blasts", () -> screen.blastViewerAdapter != null);
        View page = (View) screen.blastViewerAdapter.instantiateItem((View) screen.blastViewer, 0);
        ActivityController<BlastPurchaseActivity> buy = controller(startedBy(screen,
                () -> tap(page.findViewById(R.id.showAddBlast)), "BlastPurchaseActivity"), BlastPurchaseActivity.class);
        ListView levels = buy.get().findViewById(android.R.id.list);
        waitFor("the levels", () -> count(levels) == 3);
        pickRecipient(buy.get(), 1, ann);
        // After a recipient is picked and the screen resumes, the purchase screen becomes "Gift a
        // Blast".
        buy.pause().resume();
        assertEquals("Gift a Blast", text(buy.get(), R.id.featureTitle));
        ((EditText) buy.get().findViewById(R.id.blastMsg)).setText("Happy birthday!");
        click(levels, 0);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the gift", () -> message(dialog()).equals("You gave " + ann.nickname + " a 1 Hour blast for 10 credits."));
        // The giver pays 10 and keeps 40; the recipient gains one stored gift blast.
        assertEquals(40, me.credits);
        assertEquals(1, ms().giftBlasts(ann.id).size());

        // The gift reaches the recipient's inbox as a message whose button reads "Redeem Gift
        // Blast".
        DetailMessageActivity detail = openMessage(open(login(ann), "Messages", MessagesActivity.class), 0);
        waitFor("the gift message", () -> text(detail, R.id.msgBtn).equals("Redeem Gift Blast"));
        GiftBlastsActivity gifts = start(startedBy(detail, () -> tap(detail.findViewById(R.id.msgBtn)),
                "GiftBlastsActivity"), GiftBlastsActivity.class);
        ListView list = gifts.findViewById(android.R.id.list);
        waitFor("the gift blast", () -> count(list) == 1);
        assertEquals("1 Hour Blast", text(row(list, 0), R.id.blastlength));
        ((EditText) gifts.findViewById(R.id.blastMsg)).setText("Thanks, " + me.nickname + "!");
        click(list, 0);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the blast posted", () -> message(dialog()).startsWith("Your 1 Hour blast from " + me.nickname));
        // Posting uses up the gift blast.
        assertTrue(ms().giftBlasts(ann.id).isEmpty());
        assertEquals("Thanks, " + me.nickname + "!", ms().blasts().get(0).text);
        // The new blast carries the recipient's text, and the recipient's 50 credits are
        // unchanged.
        assertEquals(50, ann.credits);
    }

    // ---- blogs ----

    @Test
    public void blogsInTabsAndABlogsPostings() {
        Member me = member("Bel"), ann = member("Ann"), kin = member("Kin");
        friends().addToFamily(me.id, kin.id);
        long now = System.currentTimeMillis();
        // The first blog is by a member outside the family; the second, below, is by a family
        // member. Tab 2 (family) shows only the second blog, and tab 3 (own) shows none.
        MessagesState.Blog garden = ms().addBlog(ann.id, "Garden notes", now - 2 * DAY);
        ms().addPosting(garden, "Seeds", "Planted today.", now - 2 * DAY);
        ms().addPosting(garden, "Tomatoes", "They are red now.", now - MIN);
        MessagesState.Blog recipes = ms().addBlog(kin.id, "Family recipes", now - DAY);
        ms().addPosting(recipes, "Soup", "Grandma's soup.", now - DAY);

        BlogsActivity screen = open(login(me), "Blogs", BlogsActivity.class);
        ListView list = screen.findViewById(android.R.id.list);
        // Matching the title with its trailing newline matches a whole row, not a longer title
        // that starts the same way.
        waitFor("recent blogs", () -> names(list, R.id.blogTitle).contains("Garden notes\n"));
        assertEquals(ann.nickname, text(row(list, R.id.blogTitle, "Garden notes"), R.id.senderName));

        tabs(screen).setCurrentTab(2);
        waitFor("family blogs", () -> names(list, R.id.blogTitle).equals("Family recipes\n"));
        tabs(screen).setCurrentTab(3);
        // An empty tab shows no rows and the "No Blogs Found" toast.
        waitFor("no own blogs", () -> count(list) == 0 && toastText().equals("No Blogs Found"));

        tabs(screen).setCurrentTab(0);
        waitFor("recent blogs", () -> names(list, R.id.blogTitle).contains("Garden notes\n"));
        int pos = position(list, R.id.blogTitle, "Garden notes");
        BlogDetailActivity blog = start(startedBy(screen, () -> click(list, pos), "BlogDetailActivity"),
                BlogDetailActivity.class);
        ListView postings = blog.findViewById(android.R.id.list);
        waitFor("the postings", () -> count(postings) == 2);
        // Postings are listed newest first, so the posting made a minute ago is row 0.
        assertEquals("Tomatoes", text(row(postings, 0), R.id.blogTitle));
        assertEquals("They are red now.", text(row(postings, 0), R.id.blogPost));
        // Opening the blog counts one view.
        assertEquals(1, garden.views);
    }

    @Test
    public void likeBackFiltersOfBlogsAndPollsStayVipOnly() {
        Member me = member("Vi");
        BlogsActivity blogs = open(login(me), "Blogs", BlogsActivity.class);
        // The options menu is opened directly, and item 1 is a filter only VIPs may use.
        blogs.showVipOnlyOptions();
        pickItem(dialog(), 1);
        assertEquals("You need to be a VIP to access this feature!", title(dialog()));
        Intent vip = startedBy(blogs, () -> button(dialog(), DialogInterface.BUTTON_POSITIVE), "VIPActivity");
        // For a non-VIP member, the dialog's positive button opens VIPActivity titled "Gift VIP".
        assertEquals("Gift VIP", vip.getStringExtra("title"));

        site.state().setVip(me.id, true);
        MumsActivity polls = open(login(me), "Polls", MumsActivity.class);
        // VIP is set on the site, and the wait lasts until the app's own user record shows it
        // after the new login.
        waitFor("VIP on the app", () -> "1".equals(Server.getUser().vic));
        polls.showVipOnlyOptions();
        pickItem(dialog(), 1);
        waitFor("the VIP filter", () -> text(polls, R.id.featureTitle).contains("Who Liked Me Back Today"));
    }

    // ---- polls ----

    @Test
    public void pollsListAndAVoteCountsOnceOnly() {
        Member me = member("Pol"), ann = member("Ann");
        long now = System.currentTimeMillis();
        // This poll runs from a minute ago until tomorrow; the next one ended yesterday, so only
        // this one is active.
        MessagesState.Mum tea = ms().addMum(ann.id, "Tea or coffee?", "Pick one", new String[] {"Tea", "Coffee"},
                now - MIN, now + DAY);
        ms().addMum(ann.id, "Old question", "Closed", new String[] {"Yes", "No"}, now - 3 * DAY, now - DAY);

        MumsActivity screen = open(login(me), "Polls", MumsActivity.class);
        ListView list = screen.findViewById(android.R.id.list);
        waitFor("active polls", () -> names(list, R.id.blogTitle).contains("Tea or coffee?\n"));
        // Without the trailing newline this rejects any row that merely contains the old title.
        assertFalse(names(list, R.id.blogTitle).contains("Old question"));
        tabs(screen).setCurrentTab(1);
        waitFor("expired polls", () -> names(list, R.id.blogTitle).contains("Old question\n"));
        tabs(screen).setCurrentTab(0);
        waitFor("active polls", () -> names(list, R.id.blogTitle).contains("Tea or coffee?\n"));

        int pos = position(list, R.id.blogTitle, "Tea or coffee?");
        Intent open = startedBy(screen, () -> click(list, pos), "MumVoteActivity");
        // Two vote screens are built from the same Intent, so a second vote can be tried after the
        // first is cast.
        MumVoteActivity first = start(open, MumVoteActivity.class), second = start(open, MumVoteActivity.class);
        ListView options = first.findViewById(android.R.id.list), again = second.findViewById(android.R.id.list);
        waitFor("the options", () -> count(options) == 2 && count(again) == 2);
        assertEquals("Pick one", text(first, R.id.mumBody));
        assertEquals(View.VISIBLE, first.findViewById(R.id.voteBtn).getVisibility());
        click(options, 1);
        // The first screen picks row 1 and the second picks row 0.
        click(again, 0);

        tap(first.findViewById(R.id.voteBtn));
        // Row 1 is stored as "2", so vote values are one-based option numbers. After voting, the
        // vote button is hidden.
        waitFor("the vote", () -> "2".equals(tea.votes.get(me.id))
                && first.findViewById(R.id.voteBtn).getVisibility() == View.GONE);
        assertEquals("1 Votes", text(row(options, 1), R.id.votes));
        // Both the chosen option's row and the poll's total show one vote.
        assertEquals("1 Votes", text(first, R.id.votes));

        tap(second.findViewById(R.id.voteBtn));
        waitForToast("You have already voted on this MuMM.");
        // The second screen's vote is refused, and the poll still has only the first vote.
        assertEquals(1, tea.votes.size());
    }

    // ---- alerts ----

    @Test
    public void alertsListFilterAndOpenWhatTheyPointTo() {
        Member me = member("Al"), ann = member("Ann");
        friends().befriend(me.id, ann.id);
        long now = System.currentTimeMillis();
        ms().send(ann.id, me.id, "inbox", "Hi", "Hello there", "", now - 2 * MIN);
        // A message and a blast-liked event both count as this member's alerts. The friend's blast
        // posted next shows only under the friends' activity tab.
        ms().event(MessagesState.BLAST_LIKED, ann.id, me.id, "liked your blast: Sunny day", now - MIN);
        ms().postBlast(ann.id, "Ann's news", "1", "", now);

        MyAlertsActivity screen = open(login(me), "My alerts", MyAlertsActivity.class);
        ListView list = screen.findViewById(android.R.id.list);
        waitFor("my alerts", () -> count(list) == 2);
        // The event, a minute old, is newer than the two-minute-old message, so it is row 0. Its
        // subject is the actor's nickname plus the event text.
        assertEquals(ann.nickname + " liked your blast: Sunny day", text(row(list, 0), R.id.subject));

        tap(screen.findViewById(R.id.filterBtn));
        assertEquals("All,Messages,Blast Likes", String.join(",", items(dialog())));
        pickItem(dialog(), 1);
        // Filter item 1, Messages, leaves the single message alert.
        assertEquals(1, count(list));
        Intent inbox = startedBy(screen, () -> click(list, 0), "MessagesActivity");
        // Tapping a message alert opens the inbox folder.
        assertEquals("inbox", inbox.getStringExtra("folder"));

        tabs(screen).setCurrentTab(1);
        waitFor("friends' activity", () -> names(list, R.id.subject).contains(ann.nickname + " posted a blast: Ann's news"));
    }

    // ---- recent updates ----

    @Test
    public void recentUpdatesListTheChangeLog() {
        Member me = member("Ru"), newbie = member("New");
        ms().postBlast(newbie.id, "Hello everyone", "1", "", System.currentTimeMillis());
        RecentUpdatesActivity screen = open(login(me), "Recent updates", RecentUpdatesActivity.class);
        ListView list = screen.findViewById(android.R.id.list);
        // At least the new member's join entry and blast entry appear. The shared site may add
        // others, hence the lower bound.
        waitFor("the change log", () -> count(list) >= 2);
        String changes = names(list, R.id.change);
        assertTrue(changes, changes.contains("posted a blast: Hello everyone"));
        assertTrue(changes, changes.contains("joined the site. Say hi!"));
        assertTrue(names(list, R.id.userName).contains(newbie.nickname));
    }

    // ---- in-app web pages ----

    @Test
    public void theNewsFeedComesFromTheSiteAndItsLinksAndBridgeReachTheApp() throws Exception {
        Member me = member("Web"), ann = member("Ann");
        synchronized (site.state()) {
            ann.online = true;
        }
        // A gift-folder message for the Gifts button to list later.
        ms().send(ann.id, me.id, "gift", "Ann sent you a Latte", "Enjoy!", "/img/gift_latte.png");
        // The feature item is cleared before the menu opens the news feed, and the loaded URL is
        // expected to be the news feed with the access token.
        Server.setWebFeatureItem(null);
        WebViewActivity web = open(login(me), "News feed", WebViewActivity.class);
        WebView view = web.findViewById(R.id.wv);
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals(Server.kSiteUrl + "/mobile/news_feed.php?access_token=" + Server.getAccessToken(), url);
        // The same URL is fetched directly to check what the site serves to this token.
        String page = fetch(url);
        assertTrue(page, page.contains(me.nickname + ", you have 50 credits."));
        assertTrue(page, page.contains("inapp://blingshop-" + ann.id));

        Object bridge = shadowOf(view).getJavascriptInterface("Android");
        site.state().setCredits(me.id, 77);
        // Credits are changed on the site and the page fetched again. The user object it now hands
        // to the bridge carries 77, which setUserObj copies into the app's user.
        String json = userObject(fetch(url));
        invoke(bridge, "setUserObj", json);
        assertEquals("77", Server.getUser().credits);

        WebViewClient client = shadowOf(view).getWebViewClient();
        // For inapp links the client returns true, takes the load itself, starts the matching
        // screen and sets the selected recipient to the linked member.
        startedBy(web, () -> assertTrue(client.shouldOverrideUrlLoading(view, "inapp://blingshop-" + ann.id)),
                "BlingShopActivity");
        assertEquals(ann.id, Server.getSelectedRecipient().user_id);
        startedBy(web, () -> client.shouldOverrideUrlLoading(view, "inapp://purchase-" + ann.id), "GiftShopActivity");
        Intent albums = startedBy(web, () -> client.shouldOverrideUrlLoading(view, "inapp://albums-" + ann.id),
                "AlbumsActivity");
        assertEquals(ann.id, albums.getStringExtra("userId"));
        // An ordinary site URL returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(view, Server.kSiteUrl + "/mobile/news_feed.php"));

        MessagesActivity gifts = start(startedBy(web, () -> tap(web.findViewById(R.id.giftsBtn)), "MessagesActivity"),
                MessagesActivity.class);
        assertEquals("Gift Messages", text(gifts, R.id.featureTitle));
        ListView list = gifts.findViewById(android.R.id.list);
        waitFor("the gift message", () -> count(list) == 1);

        startedBy(web, () -> client.shouldOverrideUrlLoading(view, "inapp://close"), "LoginActivity");
        assertTrue(fetch(Server.kSiteUrl + "/mobile/news_feed.php?access_token=nope").contains("Fatal Error:</b> not logged on"));
        // The page served to a bad token carries this error text. Passed to processHTML, it sends
        // the app to LoginActivity.
        startedBy(web, () -> invoke(bridge, "processHTML", "<b>Fatal Error:</b> not logged on"), "LoginActivity");
    }

    // ---- banners ----

    @Test
    public void theBannerStripShowsSiteBannersAndATapOpensOrBuys() {
        Member me = member("Ban"), ann = member("Ann");
        MessagesState.Blast blast = ms().postBlast(ann.id, "Look at my banner", "1", "", System.currentTimeMillis());
        ms().send(ann.id, me.id, "inbox", "Hi", "Hello", "");
        // Banners are cleared so the wait below sees only the set fetched for this login.
        Server.setBanners(null);
        MessagesActivity screen = open(login(me), "Messages", MessagesActivity.class);
        waitFor("the banners", () -> Server.getBanners() != null);
        // The inbox banner counts the single unread message seeded above.
        assertEquals("You have 1 unread inbox message", banner("inboxmessages").dname);

        screen.showBanner();
        String shown = text(screen, R.id.bannerType);
        // Which layout shows depends on the banner type: a blast uses the blast layout, any other
        // type the simple one.
        View layout = screen.findViewById(shown.equals("blast") ? R.id.bannerLayout : R.id.simpleBannerLayout);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(screen.displayedBanner.dname, text(screen,
                shown.equals("blast") ? R.id.bannerUserName : R.id.simpleBannerTitle));

        Intent blasts = startedBy(screen, () -> BannerActivity.getInstance().tapBanner(screen, "Messages Screen",
                banner("blast"), ""), "BlastsActivity");
        // A blast banner opens BlastsActivity on the banner's blast.
        assertEquals(blast.id, blasts.getStringExtra("blastId"));
        Intent inbox = startedBy(screen, () -> BannerActivity.getInstance().tapBanner(screen, "Messages Screen",
                banner("inboxmessages"), ""), "MessagesActivity");
        assertEquals("inbox", inbox.getStringExtra("folder"));

        BannerActivity.getInstance().tapBanner(screen, "Messages Screen", banner("11spitch"), "");
        // This offer trades 500 extra 11s for 25 credits.
        assertEquals("Do you wanna buy 500 extra 11s for 25 Credits?", message(dialog()));
        // In this dialog the purchase is the negative button; afterwards 50 - 25 = 25 credits
        // remain.
        button(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitForToast("You got 500 extra 11s for 25 credits.");
        assertEquals(25, me.credits);

        site.state().setCredits(me.id, 10);
        // Refreshing the messages updates the app's copy of the balance to the site's 10.
        screen.refreshMessages();
        waitFor("the new balance", () -> "10".equals(Server.getUser().credits));
        BannerActivity.getInstance().tapBanner(screen, "Messages Screen", banner("11spitch"), "");
        // At 10 credits the offer is refused, and nothing is charged.
        assertEquals("You don't have enough credits to get extra 11s.", message(dialog()));
        assertEquals(10, me.credits);
    }

    // ---- helpers ----

    private static MessagesState ms() {
        return MessagesState.of(site);
    }

    private static FriendsState friends() {
        return FriendsState.of(site);
    }

    /** A new member of the site (START_CREDITS, no VIP) with a unique nickname and password pw1234. */
    private static Member member(String name) {
        // The nickname is the name, the serial and nanoTime % 100000 in base 36. For example,
        // "Mia" with serial 1 and remainder 12345 gives "Mia1" + "9ix" = "Mia19ix".
        String nickname = name + (++serial) + Long.toString(System.nanoTime() % 100000, 36);
        return site.state().create(nickname, "F", nickname.toLowerCase() + "@messages.example", "pw1234");
    }

    /** Logs in through the login form and starts the MainActivity it opens. */
    private static MainActivity login(Member m) {
        // Clearing the cache on each login stops lists cached for one member from showing for the
        // next.
        Server.getDataCache().clear(); // a new process's cache: lists cached for another member go
        return logInThroughTheForm(m.email, m.password).get();
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        return controller(intent, type).get();
    }

    private static <T extends Activity> ActivityController<T> controller(Intent intent, Class<T> type) {
        // Fails fast when an Intent for one screen would otherwise be built into another activity
        // class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its views and first loads
        // are under way when it returns.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The folder screen as the web view's folder buttons open it. */
    private static Intent folder(String folder) {
        return new Intent().setClassName("com.dorvitra.mobile", MessagesActivity.class.getName())
                .putExtra("folder", folder);
    }

    /** Taps a row of a folder and starts the detail screen it opens. */
    private static DetailMessageActivity openMessage(MessagesActivity folder, int position) {
        ListView list = folder.findViewById(android.R.id.list);
        // Waits until the requested row exists, since the folder loads in the background.
        waitFor("the messages", () -> count(list) > position);
        return start(startedBy(folder, () -> click(list, position), "DetailMessageActivity"), DetailMessageActivity.class);
    }

    /** Picks a member on the recipients screen that the screen's change-recipient button opens. */
    private static void pickRecipient(Activity screen, int tab, Member m) {
        RecipientsActivity recipients = start(startedBy(screen, () -> tap(screen.findViewById(R.id.changeRecipient)),
                "RecipientsActivity"), RecipientsActivity.class);
        GridView grid = recipients.findViewById(R.id.recipientsGrid);
        waitFor("the first tab", () -> grid.getAdapter() != null);
        // The first tab's adapter is kept so the wait can tell when the chosen tab has set its
        // own.
        Object first = grid.getAdapter();
        tabs(recipients).setCurrentTab(tab);
        // The nickname with its trailing newline must match a whole row of the grid.
        waitFor("the recipients", () -> grid.getAdapter() != first
                && names(grid, R.id.recipientName).contains(m.nickname + "\n"));
        int pos = position(grid, R.id.recipientName, m.nickname);
        click(grid, pos);
        // A pick is stored as Server's selected recipient, which the compose and purchase screens
        // read on resume.
        assertEquals(m.id, Server.getSelectedRecipient().user_id);
        // drawn again, as a scroll does, the cell follows the pick
        assertEquals(View.VISIBLE, grid.getAdapter().getView(pos, null, grid).findViewById(R.id.checkMark).getVisibility());
        // Done closes the recipients screen; the caller then pauses and resumes its screen to show
        // the pick.
        tap(recipients.findViewById(R.id.done));
        assertTrue(recipients.isFinishing());
    }

    /** Writes to this member from the Messages screen's compose button and taps Send. */
    private static void sendMessage(MainActivity main, Member to) {
        MessagesActivity screen = open(main, "Messages", MessagesActivity.class);
        ActivityController<ComposeMessageActivity> compose = controller(
                startedBy(screen, () -> tap(screen.findViewById(R.id.compose)), "ComposeMessageActivity"),
                ComposeMessageActivity.class);
        pickRecipient(compose.get(), 1, to);
        // Returning from the recipients screen is simulated so the compose screen picks up the
        // recipient before Send.
        compose.pause().resume();
        ((EditText) compose.get().findViewById(R.id.subject)).setText("Hi");
        ((EditText) compose.get().findViewById(R.id.message)).setText("Are you there?");
        tap(compose.get().findViewById(R.id.send));
    }

    private static Banner banner(String type) {
        for (Banner b : Server.getBanners()) {
            // Returns the first banner of this type in the order Server holds them.
            if (b.type.equals(type)) return b;
        }
        throw new AssertionError("no " + type + " banner");
    }

    /** A site page as the web view would load it. */
    static String fetch(String url) throws Exception {
        // try-with-resources closes the stream, and the body is decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The JSON the page hands to Android.setUserObj. */
    private static String userObject(String page) {
        // The argument runs from just after "setUserObj(" to the next "); }". It is a JSON string
        // literal, so Gson unescapes it into the JSON object text.
        int start = page.indexOf("setUserObj(") + "setUserObj(".length();
        return new com.google.gson.Gson().fromJson(page.substring(start, page.indexOf("); }", start)), String.class);
    }

    /** Calls a bridge method as a page's script can: only one that carries the platform's annotation. */
    private static void invoke(Object target, String method, String arg) {
        try {
            // getDeclaredMethod finds only methods declared on the bridge's own class that take
            // one String.
            Method m = target.getClass().getDeclaredMethod(method, String.class);
            // WebView exposes to page scripts only methods that carry @JavascriptInterface, so an
            // unmarked method fails here as a page would fail to call it.
            assertNotNull(method, m.getAnnotation(android.webkit.JavascriptInterface.class));
            m.setAccessible(true);
            m.invoke(target, arg);
        } catch (ReflectiveOperationException e) {
            // InvocationTargetException is a ReflectiveOperationException, so an exception thrown
            // inside the bridge method also fails the test.
            throw new AssertionError(e);
        }
    }

    /** Runs the action and returns the Intent it started, which must be for this activity class. */
    private static Intent startedBy(Activity activity, Runnable action, String simpleName) {
        // Started Intents queue up, so earlier ones are drained before the action, leaving only
        // what this action starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
        action.run();
        // peek leaves the Intent queued; the next line takes it off the queue.
        waitFor("a started " + simpleName, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The simple name is checked as a full class in the activities package.
        assertEquals("com.dorvitra.mobile.activities." + simpleName, intent.getComponent().getClassName());
        return intent;
    }

    /** Tells the list's scroll listener that scrolling stopped with the last row in view. */
    private static void scrollToEnd(AbsListView list) {
        try {
            // The private field holds the listener the screen set, read without any real
            // scrolling.
            Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) f.get(list);
            int n = count(list);
            // Reports rows 0 to n-1 visible out of n, then idle, which reads as having reached the
            // end. For 10 rows this is onScroll(list, 0, 10, 10).
            listener.onScroll(list, 0, n, n);
            listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static TabHost tabs(Activity activity) {
        return activity.findViewById(android.R.id.tabhost);
    }

    private static int count(AdapterView<?> view) {
        // A view without an adapter yet counts as 0 rows, so waits can poll before the first load.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    private static View row(AdapterView<?> view, int position) {
        // With a null convertView the adapter builds a new row each call. It shows the adapter's
        // current data, not the view on screen.
        return view.getAdapter().getView(position, null, view);
    }

    private static int position(AdapterView<?> view, int textId, String text) {
        for (int i = 0; i < count(view); i++) {
            // Returns the first row whose text matches; duplicates after it are never reached.
            if (text.equals(text(row(view, i), textId))) return i;
        }
        throw new AssertionError("no row with " + text);
    }

    private static View row(AdapterView<?> view, int textId, String text) {
        return row(view, position(view, textId, text));
    }

    /** The texts of a view of every row, a line each. */
    private static String names(AdapterView<?> view, int textId) {
        StringBuilder out = new StringBuilder();
        // Every row, including the last, ends with '\n', so whole-row checks can look for text
        // plus newline.
        for (int i = 0; i < count(view); i++) out.append(text(row(view, i), textId)).append('\n');
        return out.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(AdapterView<?> view, int position) {
        // The row's position is passed as its id too. Idling the main looper then runs whatever
        // the click posted.
        view.performItemClick(row(view, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        // A missing dialog reads as "", so waits can poll before any dialog exists.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String message(AlertDialog dialog) {
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String[] items(AlertDialog dialog) {
        ListView list = dialog.getListView();
        String[] out = new String[list.getAdapter().getCount()];
        // Each item is turned into text with String.valueOf.
        for (int i = 0; i < out.length; i++) out[i] = String.valueOf(list.getAdapter().getItem(i));
        return out;
    }

    private static void button(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the work the click posted, such as a follow-up dialog or request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickItem(AlertDialog dialog, int position) {
        ListView items = dialog.getListView();
        // A fresh row view is passed as the clicked view, at the same position.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String start) {
        // Matches on the start of the text, so toasts with longer endings still pass.
        waitFor("a toast starting " + start, () -> toastText().startsWith(start));
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the app's custom toast layout. A toast without a view, or without the texttoast
        // view, reads as "".
        if (toast == null || toast.getView() == null) return "";
        TextView text = toast.getView().findViewById(R.id.texttoast);
        return text == null ? "" : text.getText().toString();
    }
}
