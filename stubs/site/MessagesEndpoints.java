/*
 * Answers the app's message-area requests on a simulated site. register ties each path and action
 * to a handler, and shared() wraps the handler already routed for a path, so this area answers its
 * own cases (blast likes, blast comments, blind boxes it finds) and hands the rest to that earlier
 * handler. Only handlers routed before register runs are reached that way. The JSON handlers get
 * the session member, read or change MessagesState, FriendsState and SiteState, and build their
 * reply through reply(), which also fills the toolbar unread count of each message folder;
 * refusals are thrown as Site.Refusal. The four page handlers return HTML instead and find the
 * member from a token or cookie themselves, with a "not logged on" page when none matches.
 */
package site;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * Messages, blind boxes, blocks, recipients, the shoutbox and online buddies, blasts (likes,
 * comments, levels, gift blasts), blogs, MuMMs, alerts, the change log, the banners of these
 * screens and the site's web pages (news feed, purchase, VIP+, pending comments). State lives in
 * MessagesState; members and credits in SiteState; friends and family in FriendsState. Paths,
 * parameters and reply keys follow the Server.Requests methods named on each handler.
 *
 * Some endpoints are shared with other areas (likes and rates, blocks, blind boxes, alerts,
 * comments, likebacks, extra 11s, banners): those are added on top of whatever handler is
 * registered when this runs (shared()), answering their own cases and passing the rest on.
 */
final class MessagesEndpoints {
    private final Site site;
    private final SiteState state;
    private final MessagesState ms;

    static final int MESSAGES_PAGE = 10;
    static final int BLASTS_PAGE = 10;
    /** Blast levels: level, description, days, views, credits. */
    static final String[][] BLAST_LEVELS = {
            {"1", "1 Hour", "0", "100", "10"},
            {"2", "1 Day", "1", "1,000", "40"},
            {"3", "1 Week", "7", "10,000", "120"},
    };
    /** Blast backgrounds: type, label, credits. */
    static final String[][] BLAST_BGS = {{"hearts", "Hearts", "5"}, {"stars", "Stars", "10"}};
    /** Price of 500 extra 11s (handle_elevens_payment.php). */
    static final int ELEVENS_PRICE = 25;
    static final int ELEVENS = 500;
    /** Points for liking a blast or a member. */
    static final int LIKE_POINTS = 5;

    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("MMM d, HH:mm", Locale.US)
            .withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter LONG = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy HH:mm", Locale.US)
            .withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)
            .withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm", Locale.US)
            .withZone(ZoneId.systemDefault());

    private MessagesEndpoints(Site site) {
        this.site = site;
        this.state = site.state();
        this.ms = MessagesState.of(site);
    }

    static void register(Site site) {
        MessagesEndpoints e = new MessagesEndpoints(site);
        site.route("/mobile/a_messages.php", "get_folder", e::folder);
        site.route("/mobile/a_messages.php", "get_message", e::message);
        site.route("/mobile/a_messages.php", "reply", e::replyBody);
        site.route("/mobile/a_messages.php", "mark_all_read", e::markAllRead);
        site.route("/mobile/a_messages.php", "delete", e::delete);
        site.route("/mobile/a_messages.php", "forward", e::forward);
        site.route("/mobile/a_privmsg.php", "", e::send);
        site.route("/mobile/a_gift_recip.php", "", e::recipients);
        site.route("/mobile/shoutbox.php", "", e::shoutbox);
        site.route("/mobile/a_online_friends.php", "", e::onlineBuddies);
        site.route("/mobile/blasts.php", "", e::blasts);
        site.route("/mobile/add_blast.php", "", e::addBlast);
        site.route("/mobile/blogs.php", "", e::blogs);
        site.route("/mobile/blog.php", "", e::blogPost);
        site.route("/mobile/mums.php", "", e::mums);
        site.route("/mobile/mum_body.php", "", e::mumBody);
        site.route("/mobile/a_mum_vote.php", "", e::voteMum);
        site.route("/mobile/changelog.php", "", e::changelog);
        e.shared("/mobile/blockuser.php", "", e::block);
        e.shared("/mobile/blindboxes.php", "", e::blindBox);
        e.shared("/mobile/a_vote.php", "", e::vote);
        e.shared("/mobile/a_rate_user.php", "", e::rate);
        e.shared("/mobile/likes.php", "", e::likeBacks);
        e.shared("/mobile/myalerts.php", "", e::alerts);
        e.shared("/mobile/a_profile_comments.php", "", e::blastComments);
        e.shared("/mobile/a_add_comment.php", "get_items", e::addComment);
        e.shared("/mobile/a_comment.php", "", e::deleteComment);
        e.shared("/mobile/handle_elevens_payment.php", "", e::buyExtra11s);
        e.shared("/mobile/banners.php", "", e::banners);
        site.page("/mobile/news_feed.php", e::newsFeedPage);
        site.page("/mobile/purchase_android.php", e::purchasePage);
        site.page("/mobile/vipplus.php", e::vipPlusPage);
        site.page("/mobile/mypending_comments.php", e::pendingCommentsPage);
    }

    /** Routes a shared endpoint to h, which gets the handler registered before (or null). */
    private void shared(String path, String action, BiFunction<Call, Site.Handler, Map<String, Object>> h) {
        Site.Handler previous = site.handler(path, action);
        site.route(path, action, call -> h.apply(call, previous));
    }

    // ---- messages ----

    private static String folderOf(Call call) {
        String f = call.param("folder");
        for (String known : MessagesState.FOLDERS) {
            if (known.equals(f)) return f;
        }
        return "inbox";
    }

    /** a_messages.php get_folder (GET): folder, page (from 0), accessToken. */
    private Map<String, Object> folder(Call call) {
        Member me = site.sessionMember(call);
        List<MessagesState.Msg> all = ms.folder(me.id, folderOf(call));
        int page = number(call.param("page"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = page * MESSAGES_PAGE; i < Math.min(all.size(), (page + 1) * MESSAGES_PAGE); i++) {
            items.add(messageItem(all.get(i)));
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("msgs", items);
        return reply;
    }

    /** a_messages.php get_message (GET): folder, mid. Marks the message read. */
    private Map<String, Object> message(Call call) {
        Member me = site.sessionMember(call);
        MessagesState.Msg m = ownMessage(me, call.param("mid"));
        m.unread = false;
        Map<String, Object> msg = messageItem(m);
        msg.put("date", LONG.format(Instant.ofEpochMilli(m.sent)));
        msg.put("body", m.body);
        msg.put("msg_img", m.img);
        msg.put("isblindbox", m.isBlindBox() && !m.boxOpened);
        msg.put("pid", m.pid);
        Map<String, Object> reply = reply(call, me);
        reply.put("msg", msg);
        return reply;
    }

    /** a_messages.php reply (GET): folder, reply_to. The quoted body and the id to reply to. */
    private Map<String, Object> replyBody(Call call) {
        Member me = site.sessionMember(call);
        MessagesState.Msg m = ownMessage(me, call.param("reply_to"));
        Map<String, Object> reply = reply(call, me);
        reply.put("reply_msg_body", "\n---- " + name(m.from) + " wrote on " + SHORT.format(Instant.ofEpochMilli(m.sent))
                + ":\n" + m.body);
        reply.put("rcid", m.from);
        return reply;
    }

    /** a_messages.php mark_all_read (GET): folder. */
    private Map<String, Object> markAllRead(Call call) {
        Member me = site.sessionMember(call);
        String folder = folderOf(call);
        int n = 0;
        for (MessagesState.Msg m : ms.folder(me.id, folder)) {
            if (m.unread) n++;
            m.unread = false;
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("notice", n == 0 ? "There were no unread messages." : plural(n, "message") + " marked as read.");
        return reply;
    }

    /** a_messages.php delete (GET): folder, mids (one id, or ids each followed by a comma). */
    private Map<String, Object> delete(Call call) {
        Member me = site.sessionMember(call);
        int n = 0;
        for (String id : call.param("mids").split(",")) {
            MessagesState.Msg m = ms.message(me.id, id.trim());
            if (m != null && ms.delete(m)) n++;
        }
        if (n == 0) throw new Site.Refusal("That message no longer exists.");
        Map<String, Object> reply = reply(call, me);
        reply.put("notice", plural(n, "message") + " deleted.");
        return reply;
    }

    /** a_messages.php forward (POST): folder, mid, touid, message (may be empty). */
    private Map<String, Object> forward(Call call) {
        Member me = site.sessionMember(call);
        MessagesState.Msg m = ownMessage(me, call.param("mid"));
        Member to = recipient(me, call.param("touid"));
        String note = call.param("message").trim();
        String body = (note.isEmpty() ? "" : note + "\n\n") + "---- Forwarded message from " + name(m.from) + ":\n" + m.body;
        ms.send(me.id, to.id, "inbox", "FW: " + m.subject, body, m.img);
        Map<String, Object> reply = reply(call, me);
        reply.put("notice", "Message forwarded to " + to.nickname + ".");
        return reply;
    }

    /** a_privmsg.php (POST): u, send=1, subject, body_n, folder (on replies). */
    private Map<String, Object> send(Call call) {
        Member me = site.sessionMember(call);
        if (!call.param("send").equals("1")) throw new Site.Refusal("Nothing to send.");
        Member to = recipient(me, call.param("u"));
        String subject = call.param("subject").trim();
        String body = call.param("body_n").trim();
        if (subject.isEmpty()) throw new Site.Refusal("Please enter a subject.");
        if (body.isEmpty()) throw new Site.Refusal("Please write a message before sending.");
        ms.send(me.id, to.id, "inbox", subject, body, "");
        Map<String, Object> reply = reply(call, me);
        reply.put("message", message("Message sent to " + to.nickname + "!", "Your message \"" + subject
                + "\" is in " + to.nickname + "'s inbox."));
        return reply;
    }

    private MessagesState.Msg ownMessage(Member me, String id) {
        MessagesState.Msg m = ms.message(me.id, id);
        if (m == null) throw new Site.Refusal("That message no longer exists.");
        return m;
    }

    /** The member a message goes to: known, not the sender, not blocking the sender. */
    private Member recipient(Member me, String id) {
        if (id.isEmpty()) throw new Site.Refusal("Please select a recipient.");
        Member to = state.member(id);
        if (to == null) throw new Site.Refusal("That member could not be found.");
        if (to == me) throw new Site.Refusal("You cannot send a message to yourself.");
        if (ms.hasBlocked(to.id, me.id)) throw new Site.Refusal(to.nickname + " is not accepting messages from you.");
        return to;
    }

    private Map<String, Object> messageItem(MessagesState.Msg m) {
        Member from = state.member(m.from);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("unread", m.unread);
        item.put("msg_id", m.id);
        item.put("user_id_from", m.from);
        item.put("subject", m.subject);
        item.put("shortsubject", m.subject.length() > 30 ? m.subject.substring(0, 27) + "..." : m.subject);
        item.put("msgdate", SHORT.format(Instant.ofEpochMilli(m.sent)));
        item.put("dname", name(m.from));
        item.put("tn_img", photo(from));
        item.put("lclass_color", from == null ? "FFFFFF" : from.classColor());
        item.put("isonline", from != null && state.isOnline(from));
        return item;
    }

    // ---- blocks and blind boxes (shared) ----

    /**
     * blockuser.php (GET): block_id and confirm=1 block a member; remove unblocks; no parameters
     * lists the blocked members. Blocks and unblocks are recorded here (messages from a blocked
     * member are refused) and passed on to the area that keeps the blocked list, when there is one.
     */
    private Map<String, Object> block(Call call, Site.Handler previous) {
        Member me = site.sessionMember(call);
        if (call.has("block_id")) {
            Member other = state.member(call.param("block_id"));
            if (other == null) throw new Site.Refusal("That member could not be found.");
            if (other == me) throw new Site.Refusal("You cannot block yourself.");
            if (previous != null) {
                Map<String, Object> r = previous.handle(call);
                ms.block(me.id, other.id);
                return r;
            }
            ms.block(me.id, other.id);
            Map<String, Object> reply = reply(call, me);
            reply.put("message", message("Blocked", other.nickname + " has been blocked and can no longer message you."));
            reply.put("blocked", true);
            return reply;
        }
        if (call.has("remove")) ms.unblock(me.id, call.param("remove"));
        if (previous != null) return previous.handle(call);
        Map<String, Object> reply = reply(call, me);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Member m : state.members()) {
            if (ms.hasBlocked(me.id, m.id)) {
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("user_id", m.id);
                b.put("dname", m.nickname);
                b.put("lclass_color", m.classColor());
                b.put("photo_url", photo(m));
                list.add(b);
            }
        }
        reply.put("blockedusers", list);
        return reply;
    }

    /** blindboxes.php (GET): confirm=1 and pid unlock a blind box that came in a bling message. */
    private Map<String, Object> blindBox(Call call, Site.Handler previous) {
        Member me = site.sessionMember(call);
        MessagesState.Msg box = call.param("confirm").equals("1") ? ms.blindBox(me.id, call.param("pid")) : null;
        if (box == null) {
            if (previous != null) return previous.handle(call);
            if (call.param("confirm").equals("1")) throw new Site.Refusal("That blind box could not be found.");
            Map<String, Object> reply = reply(call, me);
            reply.put("blindbox", new Object[0]);
            return reply;
        }
        if (box.boxOpened) throw new Site.Refusal("This blind box has already been opened.");
        box.boxOpened = true;
        box.unread = false;
        Map<String, Object> reply = reply(call, me);
        reply.put("blindbox_msg", "You unlocked " + box.boxItem + " worth " + box.boxCredits + " credits from "
                + name(box.from) + "!");
        reply.put("blindbox_item_id", "bb" + box.id);
        reply.put("blindbox_item_name", box.boxItem);
        reply.put("blindbox_item_img", site.imageUrl("bling_" + box.boxItem.replaceAll("[^A-Za-z0-9]", "").toLowerCase()));
        reply.put("blindbox_item_credits", String.valueOf(box.boxCredits));
        return reply;
    }

    // ---- recipients, shoutbox, online buddies ----

    /** a_gift_recip.php (GET): u, type (hotties, friends, family, you, surprise, hh). */
    private Map<String, Object> recipients(Call call) {
        Member me = site.sessionMember(call);
        FriendsState friends = FriendsState.of(site);
        List<Member> list = new ArrayList<>();
        switch (call.param("type")) {
            case "friends" -> friends.friendsOf(me.id).forEach(id -> addMember(list, id));
            case "family" -> friends.familyOf(me.id).forEach(id -> addMember(list, id));
            case "you" -> list.add(me);
            case "surprise" -> {
                List<Member> others = new ArrayList<>(state.members());
                others.remove(me);
                if (!others.isEmpty()) list.add(others.get((int) (Math.random() * others.size())));
            }
            case "hh" -> {
                // members online now with the most points: the ones a happy hour round would reach
                for (Member m : byPoints()) {
                    if (m != me && state.isOnline(m) && list.size() < 6) list.add(m);
                }
            }
            default -> {
                for (Member m : byPoints()) {
                    if (m != me) list.add(m);
                }
            }
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Member m : list) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("user_id", m.id);
            r.put("dname", m.nickname);
            r.put("lclass", String.valueOf(m.levelClass()));
            r.put("lclass_color", m.classColor());
            r.put("photo_url", photo(m));
            items.add(r);
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("recipients", items);
        return reply;
    }

    /**
     * shoutbox.php (GET, no accessToken: the fushite cookie names the member): u = the member to
     * chat with ("" = all my shouts).
     */
    private Map<String, Object> shoutbox(Call call) {
        Member me = site.sessionMember(call);
        String other = call.param("u");
        if (!other.isEmpty() && state.member(other) == null) throw new Site.Refusal("That member could not be found.");
        List<Map<String, Object>> items = new ArrayList<>();
        for (MessagesState.Shout s : ms.shouts(me.id, other)) {
            Member from = state.member(s.from), to = state.member(s.to);
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("id", s.id);
            i.put("to_user_id", s.to);
            i.put("from_user_id", s.from);
            i.put("msg", s.text);
            i.put("html_msg", escape(s.text));
            i.put("hide_from_to", "0");
            i.put("hide_from_from", "0");
            i.put("from_dname", name(s.from));
            i.put("to_dname", name(s.to));
            i.put("from_lclass", from == null ? "FFFFFF" : from.classColor());
            i.put("to_lclass", to == null ? "FFFFFF" : to.classColor());
            i.put("time", TIME.format(Instant.ofEpochMilli(s.time)));
            i.put("date", DATE.format(Instant.ofEpochMilli(s.time)));
            i.put("read", 1);
            i.put("block_icon", 0);
            items.add(i);
        }
        int online = 0;
        for (String id : FriendsState.of(site).friendsOf(me.id)) {
            Member f = state.member(id);
            if (f != null && state.isOnline(f)) online++;
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("shouts", items);
        reply.put("onlinefriendscount", String.valueOf(online));
        return reply;
    }

    /** a_online_friends.php (GET, cookie session): type friends or family. */
    private Map<String, Object> onlineBuddies(Call call) {
        Member me = site.sessionMember(call);
        FriendsState friends = FriendsState.of(site);
        List<String> ids = call.param("type").equals("family") ? friends.familyOf(me.id) : friends.friendsOf(me.id);
        List<Map<String, Object>> items = new ArrayList<>();
        for (String id : ids) {
            Member m = state.member(id);
            if (m == null || !state.isOnline(m)) continue;
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("user_id", m.id);
            i.put("dname", m.nickname);
            i.put("photo_url", photo(m));
            i.put("lclass_color", m.classColor());
            items.add(i);
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("onlineusers", items);
        return reply;
    }

    // ---- blasts ----

    /** blasts.php (GET): idx (page from 0), blastid. Listing counts a view of each blast shown. */
    private Map<String, Object> blasts(Call call) {
        Member me = site.sessionMember(call);
        List<MessagesState.Blast> all = ms.blasts();
        int page = number(call.param("idx"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = page * BLASTS_PAGE; i < Math.min(all.size(), (page + 1) * BLASTS_PAGE); i++) {
            MessagesState.Blast b = all.get(i);
            if (!b.owner.equals(me.id)) b.viewers.add(me.id);
            items.add(blastItem(b, me));
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("blasts", items);
        reply.put("blast_cost", BLAST_LEVELS[0][4] + " credits");
        reply.put("blast_pitch", "Your blast shows at the top of everyone's feed.");
        reply.put("blast_dailybonus", "");
        reply.put("blast_time", BLAST_LEVELS[0][1] + " Blast");
        return reply;
    }

    private Map<String, Object> blastItem(MessagesState.Blast b, Member viewer) {
        Member owner = state.member(b.owner);
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("id", b.id);
        i.put("blast_id", b.id);
        i.put("user_id", b.owner);
        i.put("blast", escape(b.text));
        i.put("dname", name(b.owner));
        i.put("photo_url", photo(owner));
        i.put("post_date", ago(b.posted));
        i.put("lclass_color", owner == null ? "FFFFFF" : owner.classColor());
        i.put("views", String.valueOf(b.viewers.size()));
        i.put("likes", String.valueOf(b.likes.size()));
        i.put("isliked", b.likes.contains(viewer.id) ? "1" : "0");
        i.put("is_user_liked", ms.hasLiked(viewer.id, b.owner) ? "1" : "0");
        i.put("is_user_rated", ms.hasRated(viewer.id, b.owner) ? "1" : "0");
        i.put("comments", String.valueOf(b.comments.size()));
        i.put("blast_bg", b.bg.isEmpty() ? "" : site.imageUrl("blastbg_" + b.bg));
        i.put("status", owner == null ? "" : owner.status);
        i.put("isonline", owner != null && state.isOnline(owner));
        return i;
    }

    /**
     * add_blast.php (GET): getblasts=1 lists levels and backgrounds; giftblasts=1 lists my gift
     * blasts; usegift=id posts a blast with a gift blast; otherwise posts a blast (blast, level,
     * blingcheck = background, purchase type as a flag, recip and giftmessage for a gift) paid
     * with credits.
     */
    private Map<String, Object> addBlast(Call call) {
        Member me = site.sessionMember(call);
        if (call.param("getblasts").equals("1")) return blastLevels(call, me);
        if (call.param("giftblasts").equals("1")) return giftBlasts(call, me);
        String text = call.param("blast").trim();
        if (call.has("usegift")) {
            MessagesState.GiftBlast gift = null;
            for (MessagesState.GiftBlast g : ms.giftBlasts(me.id)) {
                if (g.id.equals(call.param("usegift"))) gift = g;
            }
            if (gift == null) throw new Site.Refusal("That gift blast has already been used.");
            if (text.isEmpty()) throw new Site.Refusal("Please type in your blast.");
            ms.useGiftBlast(gift);
            ms.postBlast(me.id, text, gift.level, gift.bg, System.currentTimeMillis());
            Map<String, Object> reply = reply(call, me);
            reply.put("message", message("Blast posted", "Your " + level(gift.level)[1] + " blast from "
                    + name(gift.from) + "'s gift is live!"));
            return reply;
        }
        if (text.isEmpty()) throw new Site.Refusal("Please type in your blast.");
        String[] level = call.param("level").isEmpty() ? BLAST_LEVELS[0] : level(call.param("level"));
        if (level == null) throw new Site.Refusal("Please choose a blast length.");
        String bgType = call.param("blingcheck");
        String[] bg = null;
        if (!bgType.isEmpty()) {
            for (String[] b : BLAST_BGS) {
                if (b[0].equals(bgType)) bg = b;
            }
            if (bg == null) throw new Site.Refusal("That background is not available.");
        }
        Member recip = me;
        if (call.has("recip") && !call.param("recip").equals(me.id)) {
            recip = state.member(call.param("recip"));
            if (recip == null) throw new Site.Refusal("That member could not be found.");
        }
        int cost = Integer.parseInt(level[4]) + (bg == null ? 0 : Integer.parseInt(bg[2]));
        if (me.credits < cost) {
            throw new Site.Refusal("You need " + cost + " credits for this blast, but you have " + me.credits
                    + ". Get more credits and try again.");
        }
        me.credits -= cost;
        Map<String, Object> reply;
        if (recip == me) {
            ms.postBlast(me.id, text, level[0], bg == null ? "" : bg[0], System.currentTimeMillis());
            reply = reply(call, me);
            reply.put("message", message("Blast posted", "Your " + level[1] + " blast is live! " + cost
                    + " credits were spent."));
        } else {
            ms.giftBlast(me.id, recip.id, level[0], bg == null ? "" : bg[0], System.currentTimeMillis());
            String note = call.param("giftmessage").trim();
            ms.send(me.id, recip.id, "inbox", me.nickname + " has given a blast to you",
                    me.nickname + " has given a " + level[1] + " blast to you" + (note.isEmpty() ? "." : ": " + note),
                    "");
            ms.event(MessagesState.GIFT_BLAST, me.id, recip.id, "gave you a " + level[1] + " blast",
                    System.currentTimeMillis());
            reply = reply(call, me);
            reply.put("message", message("Blast gifted", "You gave " + recip.nickname + " a " + level[1] + " blast for "
                    + cost + " credits."));
        }
        return reply;
    }

    private Map<String, Object> blastLevels(Call call, Member me) {
        List<Map<String, Object>> levels = new ArrayList<>();
        for (String[] l : BLAST_LEVELS) {
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("days", l[2]);
            i.put("views", l[3]);
            i.put("cost", l[4] + " credits");
            i.put("credits", l[4]);
            i.put("fubuck_cost", "");
            i.put("desc", l[1]);
            i.put("type", "level" + l[0]);
            i.put("level", l[0]);
            i.put("purchase_type", "credits");
            levels.add(i);
        }
        List<Map<String, Object>> bgs = new ArrayList<>();
        for (String[] b : BLAST_BGS) {
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("type", b[0]);
            i.put("label", b[1]);
            i.put("bg_img", site.imageUrl("blastbg_" + b[0]));
            i.put("credits", b[2]);
            bgs.add(i);
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("blastlevels", levels);
        reply.put("blastbg", bgs);
        reply.put("giftblastscount", String.valueOf(ms.giftBlasts(me.id).size()));
        return reply;
    }

    private Map<String, Object> giftBlasts(Call call, Member me) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (MessagesState.GiftBlast g : ms.giftBlasts(me.id)) {
            Member from = state.member(g.from);
            String[] level = level(g.level);
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("blast_id", g.id);
            i.put("user_id", g.from);
            i.put("level", g.level);
            i.put("desc", level == null ? g.level : level[1]);
            i.put("blast_bg", g.bg.isEmpty() ? "" : site.imageUrl("blastbg_" + g.bg));
            i.put("rcvd_date", SHORT.format(Instant.ofEpochMilli(g.received)));
            i.put("gifter_name", name(g.from));
            i.put("gifter_img", photo(from));
            i.put("gifter_color", from == null ? "FFFFFF" : from.classColor());
            items.add(i);
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("giftblasts", items);
        return reply;
    }

    private static String[] level(String id) {
        for (String[] l : BLAST_LEVELS) {
            if (l[0].equals(id)) return l;
        }
        return null;
    }

    // ---- likes, rates, comments (shared) ----

    /**
     * a_vote.php (POST): vote=7 with uid and blast_id likes a blast; other votes (1 = like a
     * member) go to the area that keeps likes, or are counted here when there is none.
     */
    private Map<String, Object> vote(Call call, Site.Handler previous) {
        if (!call.param("vote").equals("7")) {
            if (previous != null) return previous.handle(call);
            return likeMember(call);
        }
        Member me = site.sessionMember(call);
        MessagesState.Blast b = ms.blast(call.param("blast_id"));
        if (b == null) throw new Site.Refusal("That blast is no longer available.");
        if (b.owner.equals(me.id)) throw new Site.Refusal("You cannot like your own blast.");
        if (!b.likes.add(me.id)) throw new Site.Refusal("You already liked this blast.");
        state.setPoints(me.id, me.points + LIKE_POINTS);
        ms.event(MessagesState.BLAST_LIKED, me.id, b.owner, "liked your blast: " + b.text, System.currentTimeMillis());
        Map<String, Object> reply = reply(call, me);
        reply.put("showcaptcha", false);
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("photo_likes", "0");
        stats.put("points", String.valueOf(me.points));
        stats.put("msg", "");
        stats.put("blast_likes", String.valueOf(b.likes.size()));
        stats.put("bling_likes", "0");
        reply.put("likes_stats", stats);
        reply.put("points", String.valueOf(LIKE_POINTS));
        return reply;
    }

    /** a_vote.php vote=1 (uid) when no other area answers it: one like per member. */
    private Map<String, Object> likeMember(Call call) {
        Member me = site.sessionMember(call);
        Member other = state.member(call.param("uid"));
        if (other == null) throw new Site.Refusal("That member could not be found.");
        if (other == me) throw new Site.Refusal("You cannot like yourself.");
        if (!ms.likeMember(me.id, other.id)) throw new Site.Refusal("You have already liked " + other.nickname + ".");
        state.setPoints(me.id, me.points + LIKE_POINTS);
        Map<String, Object> reply = reply(call, me);
        reply.put("showcaptcha", false);
        reply.put("likes", String.valueOf(ms.likesOf(other.id)));
        reply.put("points", String.valueOf(LIKE_POINTS));
        return reply;
    }

    /** a_rate_user.php (POST): owner, rating; passed on when another area keeps rates. */
    private Map<String, Object> rate(Call call, Site.Handler previous) {
        if (previous != null) return previous.handle(call);
        Member me = site.sessionMember(call);
        Member other = state.member(call.param("owner"));
        if (other == null) throw new Site.Refusal("That member could not be found.");
        if (other == me) throw new Site.Refusal("You cannot rate yourself.");
        int rating = number(call.param("rating"));
        if (rating < 1 || rating > 11) throw new Site.Refusal("Ratings go from 1 to 10 (11 with extra 11s).");
        if (rating == 11 && ms.extra11s(me.id) <= 0 && !me.vip) throw new Site.Refusal("You have no 11s left.");
        if (!ms.rateMember(me.id, other.id, rating)) {
            throw new Site.Refusal("You have already done that: " + other.nickname + " was rated by you.");
        }
        if (rating == 11 && !me.vip) ms.addExtra11s(me.id, -1);
        Map<String, Object> reply = reply(call, me);
        reply.put("showcaptcha", false);
        reply.put("message", message("Rated", "You rated " + other.nickname + " a " + rating + "!"));
        reply.put("rates", String.valueOf(ms.ratesOf(other.id)));
        return reply;
    }

    /** likes.php (GET): one of likebacks, nolikebacks, ivelikedback, ivenotlikedback = 1. VIP only. */
    private Map<String, Object> likeBacks(Call call, Site.Handler previous) {
        if (previous != null) return previous.handle(call);
        Member me = site.sessionMember(call);
        if (!me.vip) throw new Site.Refusal("You need to be a VIP to see who liked you back.");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Member m : state.members()) {
            if (m == me) continue;
            boolean theyLiked = ms.hasLiked(m.id, me.id), iLiked = ms.hasLiked(me.id, m.id);
            boolean take = call.param("likebacks").equals("1") ? iLiked && theyLiked
                    : call.param("nolikebacks").equals("1") ? iLiked && !theyLiked
                    : call.param("ivelikedback").equals("1") ? theyLiked && iLiked
                    : call.param("ivenotlikedback").equals("1") && theyLiked && !iLiked;
            if (take) items.add(alertItem(m, "1", System.currentTimeMillis(), "liked you", me));
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("likebacks", items);
        return reply;
    }

    /** a_profile_comments.php (GET): type=blast, i = blast id lists its comments, newest first. */
    private Map<String, Object> blastComments(Call call, Site.Handler previous) {
        if (!call.param("type").equals("blast")) return pass(call, previous);
        Member me = site.sessionMember(call);
        MessagesState.Blast b = ms.blast(call.param("i"));
        if (b == null) throw new Site.Refusal("That blast is no longer available.");
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = b.comments.size() - 1; i >= 0; i--) items.add(commentItem(b, b.comments.get(i), me));
        Map<String, Object> reply = reply(call, me);
        reply.put("blastcomments", items);
        return reply;
    }

    /**
     * a_add_comment.php get_items (GET): cmd=add, type=blast, comment_body; the blast id comes as
     * id2, or as id1 when id2 is empty (CommentsActivity sends the blast id first and an empty photo id).
     */
    private Map<String, Object> addComment(Call call, Site.Handler previous) {
        if (!call.param("type").equals("blast")) return pass(call, previous);
        Member me = site.sessionMember(call);
        MessagesState.Blast b = ms.blast(call.param("id2"));
        if (b == null) b = ms.blast(call.param("id1"));
        if (b == null) throw new Site.Refusal("That blast is no longer available.");
        String text = call.param("comment_body").trim();
        if (text.isEmpty()) throw new Site.Refusal("Please type a comment first.");
        if (ms.hasBlocked(b.owner, me.id)) throw new Site.Refusal(name(b.owner) + " is not accepting comments from you.");
        MessagesState.Comment c = ms.comment(b, me.id, text);
        Map<String, Object> reply = reply(call, me);
        reply.put("comments", List.of(commentItem(b, c, me)));
        return reply;
    }

    /** a_comment.php (GET): cmd=delete, type=blast, cid. My comment, or any on my blast. */
    private Map<String, Object> deleteComment(Call call, Site.Handler previous) {
        if (!call.param("type").equals("blast")) return pass(call, previous);
        Member me = site.sessionMember(call);
        for (MessagesState.Blast b : ms.blasts()) {
            for (MessagesState.Comment c : b.comments) {
                if (c.id.equals(call.param("cid"))) {
                    if (!c.from.equals(me.id) && !b.owner.equals(me.id)) {
                        throw new Site.Refusal("You can only delete your own comments.");
                    }
                    b.comments.remove(c);
                    Map<String, Object> reply = reply(call, me);
                    reply.put("message", message("Deleted", "The comment was deleted."));
                    reply.put("commentdeleted", "1");
                    return reply;
                }
            }
        }
        throw new Site.Refusal("That comment no longer exists.");
    }

    private Map<String, Object> commentItem(MessagesState.Blast b, MessagesState.Comment c, Member viewer) {
        Member from = state.member(c.from);
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("blast_id", b.id);
        i.put("id", c.id);
        i.put("from_id", c.from);
        i.put("comment", escape(c.text));
        i.put("from_dname", name(c.from));
        i.put("from_photo_url", photo(from));
        i.put("formatted_timestamp", since(c.time));
        i.put("from_lclass_color", from == null ? "FFFFFF" : from.classColor());
        i.put("checksum", Integer.toHexString((b.id + ":" + c.id).hashCode()));
        i.put("owner_id", b.owner);
        i.put("delete", c.from.equals(viewer.id) || b.owner.equals(viewer.id) ? "1" : "0");
        return i;
    }

    private static Map<String, Object> pass(Call call, Site.Handler previous) {
        if (previous == null) throw new Site.Refusal("Unknown request: " + call.path + " type=" + call.param("type"));
        return previous.handle(call);
    }

    // ---- blogs ----

    /** blogs.php (GET): t = recent, top or family; u = owner for own blogs (sent without t). */
    private Map<String, Object> blogs(Call call) {
        Member me = site.sessionMember(call);
        List<MessagesState.Blog> list = new ArrayList<>();
        String t = call.param("t");
        Set<String> family = new LinkedHashSet<>(FriendsState.of(site).familyOf(me.id));
        for (MessagesState.Blog b : ms.blogs()) {
            boolean take = switch (t) {
                case "recent", "top" -> true;
                case "family" -> family.contains(b.owner);
                default -> call.has("u") && b.owner.equals(call.param("u"));
            };
            if (take) list.add(b);
        }
        if (t.equals("top")) {
            list.sort(Comparator.comparingInt((MessagesState.Blog b) -> b.views).reversed());
        } else {
            list.sort(Comparator.comparingLong(MessagesEndpoints::lastUpdate).reversed());
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (MessagesState.Blog b : list) {
            Member owner = state.member(b.owner);
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("id", b.id);
            i.put("user_id", b.owner);
            i.put("create_date", DATE.format(Instant.ofEpochMilli(b.created)));
            i.put("title", escape(b.title));
            i.put("postings", String.valueOf(b.postings.size()));
            i.put("last_update", since(lastUpdate(b)));
            i.put("views", String.valueOf(b.views));
            i.put("rating_count", String.valueOf(b.ratings));
            i.put("dname", name(b.owner));
            i.put("lclass_color", owner == null ? "FFFFFF" : owner.classColor());
            i.put("photo_url", photo(owner));
            i.put("postingstxt", plural(b.postings.size(), "posting"));
            items.add(i);
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("blogs", items);
        return reply;
    }

    private static long lastUpdate(MessagesState.Blog b) {
        long t = b.created;
        for (MessagesState.Posting p : b.postings) t = Math.max(t, p.posted);
        return t;
    }

    /** blog.php (GET): blogid. Its postings, newest first; counts a view. */
    private Map<String, Object> blogPost(Call call) {
        Member me = site.sessionMember(call);
        MessagesState.Blog b = ms.blog(call.param("blogid"));
        if (b == null) throw new Site.Refusal("That blog could not be found.");
        if (!b.owner.equals(me.id)) b.views++;
        List<Map<String, Object>> items = new ArrayList<>();
        for (int k = b.postings.size() - 1; k >= 0; k--) {
            MessagesState.Posting p = b.postings.get(k);
            if (!b.owner.equals(me.id)) p.views++;
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("id", p.id);
            i.put("blog_id", b.id);
            i.put("user_id", b.owner);
            i.put("post_date", DATE.format(Instant.ofEpochMilli(p.posted)));
            i.put("title", escape(p.title));
            i.put("comments", "0");
            i.put("ratings", String.valueOf(b.ratings));
            i.put("views", String.valueOf(p.views));
            i.put("adult", "0");
            i.put("post", escape(p.text).replace("\n", "<br>"));
            items.add(i);
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("postings", items);
        return reply;
    }

    // ---- MuMMs ----

    /** mums.php (GET): t = active, expired, friends or own (with u). */
    private Map<String, Object> mums(Call call) {
        Member me = site.sessionMember(call);
        Set<String> friends = new LinkedHashSet<>(FriendsState.of(site).friendsOf(me.id));
        List<MessagesState.Mum> list = new ArrayList<>();
        for (MessagesState.Mum m : ms.mums()) {
            boolean take = switch (call.param("t")) {
                case "expired" -> m.expired();
                case "friends" -> !m.expired() && friends.contains(m.owner);
                case "own" -> m.owner.equals(call.has("u") ? call.param("u") : me.id);
                default -> !m.expired();
            };
            if (take) list.add(m);
        }
        list.sort(Comparator.comparingLong((MessagesState.Mum m) -> m.created).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (MessagesState.Mum m : list) items.add(mumItem(m));
        Map<String, Object> reply = reply(call, me);
        reply.put("mums", items);
        return reply;
    }

    /** mum_body.php (GET): id. Counts a view. */
    private Map<String, Object> mumBody(Call call) {
        Member me = site.sessionMember(call);
        MessagesState.Mum m = mum(call.param("id"));
        if (!m.owner.equals(me.id)) m.views++;
        return mumReply(call, me, m);
    }

    /** a_mum_vote.php (GET): id, vote (an option's value). One vote per member, while it runs. */
    private Map<String, Object> voteMum(Call call) {
        Member me = site.sessionMember(call);
        MessagesState.Mum m = mum(call.param("id"));
        if (m.expired()) throw new Site.Refusal("This MuMM has expired. Voting is closed.");
        if (m.owner.equals(me.id)) throw new Site.Refusal("You cannot vote on your own MuMM.");
        if (m.votes.containsKey(me.id)) throw new Site.Refusal("You have already voted on this MuMM.");
        String vote = call.param("vote");
        if (!m.options.containsKey(vote)) throw new Site.Refusal("Please choose one of the options.");
        m.votes.put(me.id, vote);
        ms.event(MessagesState.MUM_VOTE, me.id, m.owner, "voted on your MuMM: " + m.title, System.currentTimeMillis());
        return mumReply(call, me, m);
    }

    private MessagesState.Mum mum(String id) {
        MessagesState.Mum m = ms.mum(id);
        if (m == null) throw new Site.Refusal("That MuMM could not be found.");
        return m;
    }

    private Map<String, Object> mumReply(Call call, Member me, MessagesState.Mum m) {
        List<Map<String, Object>> votes = new ArrayList<>();
        int total = m.votes.size();
        for (Map.Entry<String, String> o : m.options.entrySet()) {
            int n = m.count(o.getKey());
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("name", escape(o.getValue()));
            v.put("value", o.getKey());
            v.put("votes", String.valueOf(n));
            v.put("percent", (total == 0 ? 0 : n * 100 / total) + "%");
            votes.add(v);
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("mum_body", escape(m.body));
        reply.put("mum_votes", votes);
        reply.put("mum_can_vote", !m.expired() && !m.owner.equals(me.id) && !m.votes.containsKey(me.id));
        reply.put("mum", mumItem(m));
        return reply;
    }

    private Map<String, Object> mumItem(MessagesState.Mum m) {
        Member owner = state.member(m.owner);
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("id", m.id);
        i.put("user_id", m.owner);
        i.put("create_date", DATE.format(Instant.ofEpochMilli(m.created)));
        i.put("title", escape(m.title));
        i.put("comments", "0");
        i.put("votes", String.valueOf(m.votes.size()));
        i.put("time_left", m.expired() ? "Expired" : left(m.ends));
        i.put("views", String.valueOf(m.views));
        i.put("dname", name(m.owner));
        i.put("lclass_color", owner == null ? "FFFFFF" : owner.classColor());
        i.put("photo_url", photo(owner));
        return i;
    }

    // ---- alerts, change log ----

    /**
     * myalerts.php (GET): cat = forme (what happened to me, with friend requests), byfriends (what
     * my friends did), info (what I did) or global (everything public). A forme_filter call
     * (likes, rates and views) goes to the area that keeps those, when there is one.
     */
    private Map<String, Object> alerts(Call call, Site.Handler previous) {
        if (call.has("forme_filter") && previous != null) return previous.handle(call);
        Member me = site.sessionMember(call);
        String cat = call.param("cat");
        Set<String> friends = new LinkedHashSet<>(FriendsState.of(site).friendsOf(me.id));
        List<Object[]> rows = new ArrayList<>(); // {time, member, type, text}
        for (MessagesState.Event e : ms.events()) {
            boolean take = switch (cat) {
                case "byfriends" -> friends.contains(e.actor) && e.target.isEmpty();
                case "info" -> e.actor.equals(me.id);
                case "global" -> e.target.isEmpty();
                default -> e.target.equals(me.id);
            };
            if (take) rows.add(new Object[] {e.time, e.actor, e.type, e.text});
        }
        if (cat.equals("forme") || cat.isEmpty()) {
            for (FriendsState.Request r : FriendsState.of(site).requestsTo(me.id)) {
                if (r.flag.equals("0")) rows.add(new Object[] {r.sent, r.from, MessagesState.FRIEND_REQUEST, "sent you a friend request"});
            }
        }
        rows.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<Map<String, Object>> items = new ArrayList<>();
        Set<String> types = new LinkedHashSet<>();
        for (Object[] r : rows) {
            Member m = state.member((String) r[1]);
            if (m == null) continue;
            types.add((String) r[2]);
            items.add(alertItem(m, (String) r[2], (Long) r[0], (String) r[3], me));
        }
        List<Map<String, Object>> filters = new ArrayList<>();
        filters.add(filter("0", "All"));
        for (String[] t : MessagesState.EVENT_TITLES) {
            if (types.contains(t[0])) filters.add(filter(t[0], t[1]));
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("alerts", items);
        reply.put("filters", filters);
        return reply;
    }

    private Map<String, Object> alertItem(Member m, String type, long time, String text, Member viewer) {
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("by_user_id", m.id);
        i.put("dname", m.nickname);
        i.put("lclass_color", m.classColor());
        i.put("photo_url", photo(m));
        i.put("type", type);
        i.put("time", since(time));
        i.put("description", m.nickname + " " + text);
        i.put("isliked", ms.hasLiked(viewer.id, m.id) ? "1" : "0");
        i.put("israted", ms.hasRated(viewer.id, m.id) ? "1" : "0");
        i.put("isonline", state.isOnline(m));
        return i;
    }

    private static Map<String, Object> filter(String type, String title) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("type", type);
        f.put("title", title);
        return f;
    }

    /** changelog.php (GET): the site's recent updates: new members and new public posts, newest first. */
    private Map<String, Object> changelog(Call call) {
        Member me = site.sessionMember(call);
        List<Object[]> rows = new ArrayList<>(); // {time, member, text}
        for (Member m : state.members()) {
            if (m.joined > 0) rows.add(new Object[] {m.joined, m, "joined the site. Say hi!"});
        }
        for (MessagesState.Event e : ms.events()) {
            Member m = state.member(e.actor);
            if (e.target.isEmpty() && m != null) rows.add(new Object[] {e.time, m, e.text});
        }
        rows.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object[] r : rows.subList(0, Math.min(30, rows.size()))) {
            Member m = (Member) r[1];
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("txt", escape((String) r[2]));
            i.put("time", since((Long) r[0]));
            i.put("name", m.nickname);
            i.put("lclass_color", m.classColor());
            i.put("uid", m.id);
            items.add(i);
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("changelog", items);
        return reply;
    }

    // ---- banners and extra 11s ----

    /**
     * banners.php: the banners of the handler registered before, then this area's: unread message
     * folders, the newest blast of someone else, a blast pitch and an extra 11s offer (credits).
     */
    private Map<String, Object> banners(Call call, Site.Handler previous) {
        Map<String, Object> reply;
        Member me;
        if (previous != null) {
            reply = previous.handle(call);
            me = state.member(call.session == null ? null : call.session.memberId);
            if (me == null) me = site.sessionMember(call);
        } else {
            me = site.sessionMember(call);
            reply = site.sessionReply(call, me);
            reply.put("albumslist", new Object[0]);
        }
        withCounts(reply, me);
        List<Object> banners = new ArrayList<>();
        if (reply.get("banners") instanceof List<?> l) banners.addAll(l);
        for (String folder : MessagesState.FOLDERS) {
            int n = ms.unread(me.id, folder);
            if (n > 0) {
                banners.add(banner(folder + "messages", folder + "messages", "", "You have " + n + " unread " + folder
                        + (n == 1 ? " message" : " messages"), "Tap to read", site.imageUrl("banner_" + folder), "", "", ""));
            }
        }
        for (MessagesState.Blast b : ms.blasts()) {
            if (b.owner.equals(me.id)) continue;
            Member o = state.member(b.owner);
            banners.add(banner(b.id, "blast", b.owner, name(b.owner), escape(b.text), site.imageUrl("banner_blast"),
                    photo(o), o == null ? "FFFFFF" : o.classColor(), ""));
            break;
        }
        banners.add(banner("blastpitch", "blastpitch", "", "Gift a Blast", "Put a friend's name at the top of the feed.",
                site.imageUrl("banner_blastpitch"), "", "", ""));
        banners.add(banner("11spitch", "11spitch", "", ELEVENS + " extra 11s", "Rate members 11 another " + ELEVENS
                + " times for " + ELEVENS_PRICE + " credits.", site.imageUrl("banner_11s"), "", "", String.valueOf(ELEVENS_PRICE)));
        reply.put("banners", banners);
        return reply;
    }

    private static Map<String, Object> banner(String id, String type, String userId, String dname, String status,
            String img, String photoUrl, String color, String credits) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", id);
        b.put("user_id", userId);
        b.put("dname", dname);
        b.put("blingname", "");
        b.put("photo_url", photoUrl);
        b.put("lclass_color", color);
        b.put("status", status);
        b.put("type", type);
        b.put("img", img);
        b.put("credits", credits);
        b.put("tab", "");
        b.put("url", "");
        b.put("invite_text", "");
        return b;
    }

    /** handle_elevens_payment.php (POST): level=1, credits=1 buys 500 extra 11s for ELEVENS_PRICE credits. */
    private Map<String, Object> buyExtra11s(Call call, Site.Handler previous) {
        if (previous != null) return previous.handle(call);
        Member me = site.sessionMember(call);
        if (me.credits < ELEVENS_PRICE) {
            throw new Site.Refusal("You need " + ELEVENS_PRICE + " credits for " + ELEVENS + " extra 11s, but you have "
                    + me.credits + ".");
        }
        me.credits -= ELEVENS_PRICE;
        ms.addExtra11s(me.id, ELEVENS);
        Map<String, Object> reply = reply(call, me);
        reply.put("message", message("Extra 11s", "You got " + ELEVENS + " extra 11s for " + ELEVENS_PRICE
                + " credits. You have " + ms.extra11s(me.id) + " 11s to give."));
        return reply;
    }

    // ---- web pages ----

    /** The member of a page's access_token (or accessToken, or the fushite cookie), or null. */
    private Member pageMember(Call call) {
        String token = call.has("access_token") ? call.param("access_token") : call.param("accessToken");
        SiteState.Session s = !token.isEmpty() ? state.sessionByToken(token) : state.sessionByCookie(call.cookie);
        return s == null ? null : state.member(s.memberId);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>"
                + "<h1>" + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static String notLoggedOn() {
        return page("Error", "<p><b>Fatal Error:</b> not logged on</p>");
    }

    /** The user object the page hands to the app's JavaScript bridge (Android.setUserObj). */
    private String userScript(Member me) {
        String json = new com.google.gson.Gson().toJson(Views.user(site, me));
        return "<script>if (window.Android) { window.Android.setUserObj(" + new com.google.gson.Gson().toJson(json)
                + "); }</script>";
    }

    /** news_feed.php: online members and recent public posts, with links the app opens natively. */
    private String newsFeedPage(Call call) {
        Member me = pageMember(call);
        if (me == null) return notLoggedOn();
        StringBuilder b = new StringBuilder();
        b.append("<p id=\"credits\">").append(escape(me.nickname)).append(", you have ").append(me.credits)
                .append(" credits.</p><h2>Online now</h2><ul>");
        for (Member m : state.members()) {
            if (m == me || !state.isOnline(m)) continue;
            b.append("<li><a href=\"").append(site.baseUrl()).append("/mobile/user_profile.php?u=").append(m.id).append("\">")
                    .append(escape(m.nickname)).append("</a> <a href=\"inapp://blingshop-").append(m.id)
                    .append("\">Send bling</a> <a href=\"inapp://purchase-").append(m.id)
                    .append("\">Send a gift</a> <a href=\"inapp://albums-").append(m.id).append("\">Albums</a></li>");
        }
        b.append("</ul><h2>What's new</h2><ul>");
        int n = 0;
        for (MessagesState.Event e : ms.events()) {
            if (!e.target.isEmpty() || n++ >= 20) continue;
            b.append("<li>").append(escape(name(e.actor) + " " + e.text)).append(" <i>").append(since(e.time))
                    .append("</i></li>");
        }
        b.append("</ul>").append(userScript(me));
        return page("News Feed", b.toString());
    }

    /** purchase_android.php: recipient, coupon. The member's balance; credits are bought in the app store. */
    private String purchasePage(Call call) {
        Member me = pageMember(call);
        if (me == null) return notLoggedOn();
        Member recip = state.member(call.param("recipient"));
        if (recip == null) recip = me;
        String body = "<p id=\"credits\">You have " + me.credits + " credits.</p><p>Credits for "
                + escape(recip == me ? "yourself" : recip.nickname) + " are bought through Google Play."
                + (call.param("coupon").isEmpty() ? "" : " Coupon " + escape(call.param("coupon")) + " applies.")
                + "</p><p><a href=\"inapp://close\">Close</a></p>" + userScript(me);
        return page("Get Credits", body);
    }

    /** vipplus.php: what VIP+ costs and gives; it is bought on the site, not in the app. */
    private String vipPlusPage(Call call) {
        Member me = pageMember(call);
        if (me == null) return notLoggedOn();
        String body = "<p>" + escape(ShopState.VIP_PLUS_COST) + "</p><p>" + escape(ShopState.VIP_PLUS_BENEFITS)
                + "</p><p>VIP+ is bought on the site.</p><p><a href=\"inapp://close\">Close</a></p>" + userScript(me);
        return page("VIP+", body);
    }

    /** mypending_comments.php: comments others left on my blasts, newest first. */
    private String pendingCommentsPage(Call call) {
        Member me = pageMember(call);
        if (me == null) return notLoggedOn();
        StringBuilder b = new StringBuilder("<ul>");
        int n = 0;
        for (MessagesState.Blast bl : ms.blasts()) {
            if (!bl.owner.equals(me.id)) continue;
            for (MessagesState.Comment c : bl.comments) {
                if (c.from.equals(me.id)) continue;
                n++;
                b.append("<li>").append(escape(name(c.from))).append(": ").append(escape(c.text)).append("</li>");
            }
        }
        b.append("</ul>");
        return page("Pending Comments", n == 0 ? "<p>No pending comments.</p>" : b.toString());
    }

    // ---- helpers ----

    /** site.sessionReply with the user's unread message counts from this area. */
    private Map<String, Object> reply(Call call, Member me) {
        return withCounts(site.sessionReply(call, me), me);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> withCounts(Map<String, Object> reply, Member me) {
        if (reply.get("user") instanceof Map<?, ?> user && user.get("toolbar_unread_counts") instanceof Map<?, ?> counts) {
            for (String folder : MessagesState.FOLDERS) {
                ((Map<String, Object>) counts).put(folder, ms.unread(me.id, folder));
            }
        }
        return reply;
    }

    private void addMember(List<Member> list, String id) {
        Member m = state.member(id);
        if (m != null) list.add(m);
    }

    private List<Member> byPoints() {
        List<Member> all = state.members();
        all.sort(Comparator.comparingInt((Member m) -> m.points).reversed());
        return all;
    }

    private String name(String id) {
        Member m = state.member(id);
        return m == null ? "A former member" : m.nickname;
    }

    private String photo(Member m) {
        return site.imageUrl(m == null ? "nophoto_" : m.profilePhoto());
    }

    private static Map<String, Object> message(String title, String text) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("title", title);
        msg.put("message_text", text);
        return msg;
    }

    private static String plural(int n, String word) {
        return n + " " + word + (n == 1 ? "" : "s");
    }

    private static int number(String s) {
        try {
            return Math.max(0, Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "just now", "5 mins", "3 hours", "2 days". */
    static String ago(long time) {
        long d = Math.max(0, System.currentTimeMillis() - time);
        if (d < MessagesState.MINUTE) return "just now";
        if (d < MessagesState.HOUR) return plural((int) (d / MessagesState.MINUTE), "min");
        if (d < MessagesState.DAY) return plural((int) (d / MessagesState.HOUR), "hour");
        return plural((int) (d / MessagesState.DAY), "day");
    }

    /** "just now", "5 mins ago", ... */
    static String since(long time) {
        String a = ago(time);
        return a.equals("just now") ? a : a + " ago";
    }

    private static String left(long ends) {
        long d = Math.max(0, ends - System.currentTimeMillis());
        if (d >= MessagesState.DAY) return plural((int) (d / MessagesState.DAY), "day") + " left";
        if (d >= MessagesState.HOUR) return plural((int) (d / MessagesState.HOUR), "hour") + " left";
        return plural((int) Math.max(1, d / MessagesState.MINUTE), "min") + " left";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
