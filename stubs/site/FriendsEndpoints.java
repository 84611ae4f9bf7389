package site;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Friends, family, friend requests, family bonuses, email invites, the referral dashboard and
 * invites back. State lives in FriendsState; members and credits in SiteState. Paths, parameters
 * and reply keys follow the Server.Requests methods named on each handler.
 */
final class FriendsEndpoints {
    private final Site site;
    private final SiteState state;
    private final FriendsState friends;

    /** Members per page of a_friends.php and invite_members_back.php. */
    static final int PAGE_SIZE = 12;
    /** A member not seen for this long (or never) may be invited back. */
    static final long LAPSED_AFTER = 7 * FriendsState.DAY;
    /** Points credited on the referral dashboard per friend who joined. */
    static final int POINTS_PER_REFERRAL = 100;
    /** Referral achievements: friends joined needed, points each. */
    static final int[][] REFERRAL_ACHIEVEMENTS = {{1, 50}, {5, 250}, {10, 500}};

    /** Family bonuses on offer: id, name, description, hours, coins. */
    static final String[][] FAMILY_BONUSES = {
            {"double_points", "Double Points", "Everyone in your family earns double points for likes and rates.", "24", "20"},
            {"family_glow", "Family Glow", "Your family's names glow in the online members list.", "72", "45"},
            {"family_vip", "Family VIP Day", "Everyone in your family gets VIP perks for a day.", "24", "120"},
    };

    private static final Pattern EMAIL = Pattern.compile("[^@\\s,;]+@[^@\\s,;]+\\.[^@\\s,;]+");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MMM d, yyyy").withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("MMM d, HH:mm").withZone(ZoneId.systemDefault());

    private FriendsEndpoints(Site site) {
        this.site = site;
        this.state = site.state();
        this.friends = FriendsState.of(site);
    }

    static void register(Site site) {
        FriendsEndpoints e = new FriendsEndpoints(site);
        site.route("/mobile/a_friends.php", "", e::friendsList);
        site.route("/mobile/a_friend_actions.php", "list", e::requestList);
        site.route("/mobile/a_friend_actions.php", "clear", e::clearRequests);
        site.route("/mobile/a_friend_actions.php", "accept", e::answerRequests);
        site.route("/mobile/a_friend_actions.php", "add", e::sendRequest);
        site.route("/mobile/a_friend_actions.php", "remove", e::unfriend);
        site.route("/mobile/a_friend_actions.php", "addTopFriend", e::addTopFriend);
        site.route("/mobile/a_friend_actions.php", "removeTopFriend", e::removeTopFriend);
        site.route("/mobile/myfamily.php", "", e::family);
        site.route("/mobile/a_purchase_bonus.php", "get_bonus", e::familyBonus);
        site.route("/mobile/a_purchase_bonus.php", "buy_bonus", e::buyFamilyBonus);
        site.route("/mobile/email_invite.php", "", e::emailInvites);
        site.route("/mobile/referral_dash.php", "", e::referralDash);
        site.route("/mobile/a_ref_dash.php", "", e::sendReminder);
        site.route("/mobile/invite_members_back.php", "", e::reinvites);
        site.route("/mobile/lb_invite_back.php", "", e::inviteBack);
    }

    // ---- friends, family, fans (Requests.getFriends) ----

    /** a_friends.php (GET): u (owner; the viewer when absent), type, idx (page from 0). */
    private Map<String, Object> friendsList(Call call) {
        Member viewer = site.sessionMember(call);
        Member owner = call.param("u").isEmpty() ? viewer : state.member(call.param("u"));
        if (owner == null) throw new Site.Refusal("That member could not be found.");
        String type = call.param("type");
        List<String> ids;
        switch (type) {
            case "friends" -> ids = friends.friendsOf(owner.id);
            case "family" -> ids = friends.familyOf(owner.id);
            case "fans" -> ids = friends.fansOf(owner.id);
            case "fanof" -> ids = friends.fanOf(owner.id);
            case "important" -> ids = online(friends.friendsOf(owner.id));
            case "importantfans" -> ids = online(friends.fansOf(owner.id));
            case "infamily" -> {
                if (owner != viewer) throw new Site.Refusal("You can only see who has you in their family.");
                if (!viewer.vip) {
                    throw new Site.Refusal("Seeing who has you in their family is a VIP feature. Go VIP to see them.");
                }
                ids = friends.inFamilyOf(owner.id);
            }
            default -> throw new Site.Refusal("Unknown list: " + type);
        }
        int page = number(call.param("idx"));
        List<Map<String, Object>> users = new ArrayList<>();
        for (int i = page * PAGE_SIZE; i < Math.min(ids.size(), (page + 1) * PAGE_SIZE); i++) {
            Member m = state.member(ids.get(i));
            if (m != null) users.add(friendItem(viewer, owner, m));
        }
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("counts", counts(owner));
        reply.put("users", users);
        return reply;
    }

    private List<String> online(List<String> ids) {
        List<String> out = new ArrayList<>();
        for (String id : ids) {
            Member m = state.member(id);
            if (m != null && state.isOnline(m)) out.add(id);
        }
        return out;
    }

    /** siteObjects.UserDataCounts of a member. */
    private Map<String, Object> counts(Member m) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("friends", String.valueOf(friends.friendsOf(m.id).size()));
        c.put("family", String.valueOf(friends.familyOf(m.id).size()));
        c.put("fans", String.valueOf(friends.fansOf(m.id).size()));
        c.put("fanof", String.valueOf(friends.fanOf(m.id).size()));
        c.put("important", String.valueOf(online(friends.friendsOf(m.id)).size()));
        c.put("importantfans", String.valueOf(online(friends.fansOf(m.id)).size()));
        c.put("photos", String.valueOf(m.photos.size()));
        c.put("bling", "0");
        c.put("gifts", "0");
        return c;
    }

    /**
     * siteObjects.FriendItem: m as listed on owner's lists (top friend and family flags are the
     * owner's; liked and rated are the viewer's, as MembersState keeps them).
     */
    private Map<String, Object> friendItem(Member viewer, Member owner, Member m) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("user_id", m.id);
        item.put("dname", m.nickname);
        item.put("lclass", String.valueOf(m.levelClass()));
        item.put("lclass_color", m.classColor());
        item.put("photo_url", site.imageUrl(m.profilePhoto()));
        item.put("photo_count", String.valueOf(m.photos.size()));
        item.put("istopfriend", friends.isTopFriend(owner.id, m.id) ? "1" : "");
        item.put("isfamily", friends.inFamily(owner.id, m.id) ? "1" : "0");
        item.put("isonline", state.isOnline(m));
        item.put("boosted", false);
        MembersState votes = MembersState.of(site);
        item.put("isliked", votes.liked(viewer.id, m.id) ? "1" : "0");
        item.put("israted", String.valueOf(votes.rating(viewer.id, m.id)));
        return item;
    }

    // ---- friend requests (a_friend_actions.php) ----

    /** action=list (GET): the viewer's received requests (Requests.getFriendRequests). */
    private Map<String, Object> requestList(Call call) {
        Member viewer = site.sessionMember(call);
        return requestsReply(call, viewer);
    }

    /** action=clear (GET), val: 1 accepted, 0 ignored, 2 all (Requests.clearFriendRequests). */
    private Map<String, Object> clearRequests(Call call) {
        Member viewer = site.sessionMember(call);
        String val = call.param("val");
        if (!val.equals("0") && !val.equals("1") && !val.equals("2")) {
            throw new Site.Refusal("Please choose which friend requests to clear.");
        }
        for (FriendsState.Request r : friends.requestsTo(viewer.id)) {
            if (val.equals("2") || (val.equals("1") && r.flag.equals("1")) || (val.equals("0") && r.flag.equals("2"))) {
                friends.removeRequest(r);
            }
        }
        return requestsReply(call, viewer);
    }

    /**
     * action=accept (GET), val: 1 accept, 0 ignore, 2 reset (ignored back to pending); uid: one
     * sender id or several joined by commas (Requests.acceptRejectResetFriendRequests). Every id
     * is checked before any is changed.
     */
    private Map<String, Object> answerRequests(Call call) {
        Member viewer = site.sessionMember(call);
        String val = call.param("val");
        if (!val.equals("0") && !val.equals("1") && !val.equals("2")) {
            throw new Site.Refusal("Please choose to accept, ignore or reset.");
        }
        Set<String> uids = new LinkedHashSet<>();
        for (String uid : call.param("uid").split(",")) {
            if (!uid.trim().isEmpty()) uids.add(uid.trim());
        }
        if (uids.isEmpty()) throw new Site.Refusal("You have no pending friend requests.");
        List<FriendsState.Request> chosen = new ArrayList<>();
        for (String uid : uids) {
            FriendsState.Request r = friends.request(uid, viewer.id);
            if (r == null) throw new Site.Refusal("That friend request could not be found.");
            Member from = state.member(uid);
            String name = from == null ? "that member" : from.nickname;
            if (val.equals("1") && r.flag.equals("1")) throw new Site.Refusal("You and " + name + " are already friends.");
            if (val.equals("0") && !r.flag.equals("0")) {
                throw new Site.Refusal("The friend request from " + name + " is no longer pending.");
            }
            if (val.equals("2") && !r.flag.equals("2")) {
                throw new Site.Refusal("Only an ignored friend request can be reset.");
            }
            chosen.add(r);
        }
        for (FriendsState.Request r : chosen) {
            switch (val) {
                case "1" -> {
                    r.flag = "1";
                    friends.befriend(r.from, r.to);
                }
                case "0" -> r.flag = "2";
                default -> r.flag = "0";
            }
        }
        Map<String, Object> reply = requestsReply(call, viewer);
        String what = val.equals("1") ? "accepted" : val.equals("0") ? "ignored" : "reset";
        reply.put("message", message("Friend Requests",
                chosen.size() == 1 ? "Friend request " + what + "." : chosen.size() + " friend requests " + what + "."));
        return reply;
    }

    private Map<String, Object> requestsReply(Call call, Member viewer) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (FriendsState.Request r : friends.requestsTo(viewer.id)) {
            Member from = state.member(r.from);
            if (from == null) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", r.id);
            item.put("user_id_to", r.to);
            item.put("user_id_from", r.from);
            item.put("comment", r.comment);
            item.put("date", DATE.format(Instant.ofEpochMilli(r.sent)));
            item.put("flags", r.flag);
            item.put("date_sent", TIME.format(Instant.ofEpochMilli(r.sent)));
            item.put("dname", from.nickname);
            item.put("photo_url", site.imageUrl(from.profilePhoto()));
            item.put("lclass_color", from.classColor());
            items.add(item);
        }
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("friendrequests", items);
        return reply;
    }

    /** action=add (POST): uid, message (Requests.friendUser). A request back from uid makes friends. */
    private Map<String, Object> sendRequest(Call call) {
        Member viewer = site.sessionMember(call);
        Member to = other(viewer, call.param("uid"), "You cannot send yourself a friend request.");
        if (friends.areFriends(viewer.id, to.id)) throw new Site.Refusal("You and " + to.nickname + " are already friends.");
        FriendsState.Request mine = friends.request(viewer.id, to.id);
        if (mine != null && !mine.flag.equals("1")) {
            throw new Site.Refusal("You already sent " + to.nickname + " a friend request.");
        }
        FriendsState.Request theirs = friends.request(to.id, viewer.id);
        String text;
        if (theirs != null && theirs.flag.equals("0")) {
            theirs.flag = "1";
            friends.befriend(viewer.id, to.id);
            text = "You and " + to.nickname + " are now friends.";
        } else {
            friends.sendRequest(viewer.id, to.id, call.param("message").trim());
            text = "Your friend request was sent to " + to.nickname + ".";
        }
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("message", message("Friend Request", text));
        return reply;
    }

    /** action=remove (POST): uid (Requests.unFriendUser). */
    private Map<String, Object> unfriend(Call call) {
        Member viewer = site.sessionMember(call);
        Member m = other(viewer, call.param("uid"), "You cannot unfriend yourself.");
        if (!friends.areFriends(viewer.id, m.id)) throw new Site.Refusal("You and " + m.nickname + " are not friends.");
        friends.unfriend(viewer.id, m.id);
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("message", message("Unfriended", m.nickname + " is no longer your friend."));
        reply.put("isfriend", "0");
        return reply;
    }

    /** action=addTopFriend (GET): uid (Requests.addToTopFriends). */
    private Map<String, Object> addTopFriend(Call call) {
        Member viewer = site.sessionMember(call);
        Member m = other(viewer, call.param("uid"), "You cannot be your own top friend.");
        if (!friends.areFriends(viewer.id, m.id)) throw new Site.Refusal("Only your friends can be top friends.");
        if (friends.isTopFriend(viewer.id, m.id)) throw new Site.Refusal(m.nickname + " is already one of your top friends.");
        friends.addTopFriend(viewer.id, m.id);
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("message", message("Top Friends", m.nickname + " is now one of your top friends."));
        reply.put("istopfriend", true);
        return reply;
    }

    /** action=removeTopFriend (GET): uid (Requests.removeFromTopFriends). */
    private Map<String, Object> removeTopFriend(Call call) {
        Member viewer = site.sessionMember(call);
        Member m = other(viewer, call.param("uid"), "You are not one of your top friends.");
        if (!friends.isTopFriend(viewer.id, m.id)) throw new Site.Refusal(m.nickname + " is not one of your top friends.");
        friends.removeTopFriend(viewer.id, m.id);
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("message", message("Top Friends", m.nickname + " was removed from your top friends."));
        reply.put("istopfriend", false);
        return reply;
    }

    // ---- family (myfamily.php) ----

    /** myfamily.php (GET): add=uid (Requests.addToFamily), or remove=uid with remove_confirm=1. */
    private Map<String, Object> family(Call call) {
        Member viewer = site.sessionMember(call);
        boolean isFamily;
        String text;
        if (call.has("add")) {
            Member m = other(viewer, call.param("add"), "You cannot add yourself to your family.");
            if (friends.inFamily(viewer.id, m.id)) throw new Site.Refusal(m.nickname + " is already in your family.");
            friends.addToFamily(viewer.id, m.id);
            isFamily = true;
            text = m.nickname + " is now in your family.";
        } else if (call.has("remove")) {
            Member m = other(viewer, call.param("remove"), "You are not in your own family.");
            if (!friends.inFamily(viewer.id, m.id)) throw new Site.Refusal(m.nickname + " is not in your family.");
            if (!call.param("remove_confirm").equals("1")) {
                throw new Site.Refusal("Please confirm that you want to remove " + m.nickname + " from your family.");
            }
            friends.removeFromFamily(viewer.id, m.id);
            isFamily = false;
            text = m.nickname + " was removed from your family.";
        } else {
            throw new Site.Refusal("Please choose a member to add to or remove from your family.");
        }
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("message", message("Family", text));
        reply.put("isfamily", isFamily);
        return reply;
    }

    // ---- family bonus (a_purchase_bonus.php) ----

    /** action=get_bonus (GET) (Requests.getFamilyBonus). */
    private Map<String, Object> familyBonus(Call call) {
        Member viewer = site.sessionMember(call);
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("familybonus", bonusItems(viewer));
        reply.put("familybonusinfo", bonusInfo(viewer));
        return reply;
    }

    /** action=buy_bonus (GET), fam_bonus: the bonus id (Requests.buyFamilyBonus). Costs its coins. */
    private Map<String, Object> buyFamilyBonus(Call call) {
        Member viewer = site.sessionMember(call);
        String[] bonus = null;
        for (String[] b : FAMILY_BONUSES) {
            if (b[0].equals(call.param("fam_bonus"))) bonus = b;
        }
        if (bonus == null) throw new Site.Refusal("That family bonus is not available.");
        if (friends.bonusUntil(viewer.id, bonus[0]) > 0) {
            throw new Site.Refusal(bonus[1] + " is already active for your family.");
        }
        if (friends.familyOf(viewer.id).isEmpty()) {
            throw new Site.Refusal("Add members to your family before you buy a family bonus.");
        }
        int coins = Integer.parseInt(bonus[4]);
        if (viewer.credits < coins) {
            throw new Site.Refusal("You need " + coins + " coins for " + bonus[1] + " but you have " + viewer.credits + ".");
        }
        state.setCredits(viewer.id, viewer.credits - coins);
        long hours = Long.parseLong(bonus[3]);
        friends.activateBonus(viewer.id, bonus[0], System.currentTimeMillis() + hours * 60 * 60 * 1000);
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("message", message("Family Bonus", bonus[1] + " is now active for your family for " + duration(hours) + "."));
        reply.put("familybonus", bonusItems(viewer));
        return reply;
    }

    private List<Map<String, Object>> bonusItems(Member owner) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (String[] b : FAMILY_BONUSES) {
            long until = friends.bonusUntil(owner.id, b[0]);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", b[1]);
            item.put("id", b[0]);
            item.put("desc", b[2]);
            item.put("time", duration(Long.parseLong(b[3])));
            item.put("cost", b[4] + " coins");
            item.put("coins", b[4]);
            item.put("can_purchase", until == 0);
            item.put("next_purchase_time", until == 0 ? "" : "Active until " + TIME.format(Instant.ofEpochMilli(until)));
            items.add(item);
        }
        return items;
    }

    private String bonusInfo(Member owner) {
        int size = friends.familyOf(owner.id).size();
        StringBuilder info = new StringBuilder("A family bonus counts for you and the " + size + " member"
                + (size == 1 ? "" : "s") + " of your family.");
        List<String> active = new ArrayList<>();
        for (String[] b : FAMILY_BONUSES) {
            if (friends.bonusUntil(owner.id, b[0]) > 0) active.add(b[1]);
        }
        info.append("\n").append(active.isEmpty() ? "No family bonus is active." : "Active now: " + String.join(", ", active));
        return info.toString();
    }

    private static String duration(long hours) {
        return hours % 24 == 0 && hours > 24 ? hours / 24 + " days" : hours + " hours";
    }

    // ---- email invites, referral dashboard ----

    /** email_invite.php (POST): email, addresses joined by commas (Requests.sendEmailInvites). */
    private Map<String, Object> emailInvites(Call call) {
        Member viewer = site.sessionMember(call);
        Set<String> emails = new LinkedHashSet<>();
        for (String e : call.param("email").split("[,;\\s]+")) {
            if (EMAIL.matcher(e.trim()).matches()) emails.add(e.trim());
        }
        if (emails.isEmpty()) throw new Site.Refusal("Please choose at least one valid email address.");
        int sent = 0, members = 0, again = 0;
        for (String email : emails) {
            if (state.memberByEmail(email) != null) {
                members++;
            } else if (friends.inviteTo(viewer.id, email) != null) {
                again++;
            } else {
                friends.invite(viewer.id, email, System.currentTimeMillis());
                state.sendMail(email, inviteMail(viewer));
                sent++;
            }
        }
        if (sent == 0) {
            throw new Site.Refusal("Everyone you chose is already a member or has already been invited.");
        }
        StringBuilder text = new StringBuilder("Invites sent to " + sent + (sent == 1 ? " friend." : " friends."));
        if (members > 0) text.append(" ").append(members).append(members == 1 ? " is" : " are").append(" already a member.");
        if (again > 0) text.append(" ").append(again).append(" already invited.");
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("message", message("Invites Sent", text.toString()));
        return reply;
    }

    private String inviteMail(Member from) {
        return from.nickname + " invited you to join: " + inviteUrl(from);
    }

    private String inviteUrl(Member m) {
        return site.baseUrl() + "/mobile/invite.php?user_id=" + m.id;
    }

    /** Members who joined through this member: invited by friend_id at signup or by email. */
    private List<Member> referred(Member viewer) {
        List<Member> out = new ArrayList<>();
        for (Member m : state.members()) {
            if (m == viewer) continue;
            if (viewer.id.equals(m.referrer) || (!m.email.isEmpty() && friends.inviteTo(viewer.id, m.email) != null)) {
                out.add(m);
            }
        }
        return out;
    }

    /** referral_dash.php (GET): for_uid; no accessToken, the fushite cookie names the member. */
    private Map<String, Object> referralDash(Call call) {
        Member viewer = site.sessionMember(call);
        if (!call.param("for_uid").isEmpty() && !call.param("for_uid").equals(viewer.id)) {
            throw new Site.Refusal("You can only see your own referral dashboard.");
        }
        List<Member> referred = referred(viewer);
        List<Map<String, Object>> referredItems = new ArrayList<>();
        for (Member m : referred) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("user_id", m.id);
            item.put("dname", m.nickname);
            item.put("lclass_color", m.classColor());
            item.put("photo_url", site.imageUrl(m.profilePhoto()));
            item.put("reinvite", lapsed(m) && !friends.invitedBack(viewer.id, m.id));
            referredItems.add(item);
        }
        List<Map<String, Object>> pending = new ArrayList<>();
        int invitesSent = 0;
        for (FriendsState.Invite inv : friends.invitesFrom(viewer.id)) {
            invitesSent++;
            if (state.memberByEmail(inv.email) != null) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", inv.id);
            item.put("email", inv.email);
            pending.add(item);
        }
        int joined = referred.size();
        int achieved = 0, achvPoints = 0, achvPointsTotal = 0;
        for (int[] a : REFERRAL_ACHIEVEMENTS) {
            achvPointsTotal += a[1];
            if (joined >= a[0]) {
                achieved++;
                achvPoints += a[1];
            }
        }
        Map<String, Object> dash = new LinkedHashMap<>();
        dash.put("title", "Invite your friends");
        dash.put("text", "Earn " + POINTS_PER_REFERRAL + " points for every friend who joins, and unlock the inviter achievements.");
        dash.put("points_earned", String.format("%,d points", joined * POINTS_PER_REFERRAL));
        dash.put("fubucks_earned", "0 fuBucks");
        dash.put("game_room_tokens", "0 tokens");
        dash.put("promoters_leaderboard", "Rank " + promoterRank(viewer, joined));
        dash.put("invite_url", inviteUrl(viewer));
        dash.put("invites_accepted", String.valueOf(joined));
        dash.put("invites_accepted_total", String.valueOf(Math.max(invitesSent, joined)));
        dash.put("achv_completed", String.valueOf(achieved));
        dash.put("achv_completed_total", String.valueOf(REFERRAL_ACHIEVEMENTS.length));
        dash.put("achv_points", String.valueOf(achvPoints));
        dash.put("achv_points_total", String.valueOf(achvPointsTotal));
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("referral_dash", dash);
        reply.put("referred_friends", referredItems);
        reply.put("pending_invites", pending);
        return reply;
    }

    /** 1 + the members who brought in more friends than this one. */
    private int promoterRank(Member viewer, int joined) {
        int better = 0;
        for (Member m : state.members()) {
            if (m != viewer && referred(m).size() > joined) better++;
        }
        return better + 1;
    }

    /** a_ref_dash.php (POST): ref_id (a pending invite), send_invite=1 (Requests.sendReminder). Once a day. */
    private Map<String, Object> sendReminder(Call call) {
        Member viewer = site.sessionMember(call);
        if (!call.param("send_invite").equals("1")) throw new Site.Refusal("Unknown request: a_ref_dash.php needs send_invite.");
        FriendsState.Invite inv = friends.inviteById(call.param("ref_id"));
        if (inv == null || !inv.from.equals(viewer.id)) throw new Site.Refusal("That invite could not be found.");
        if (state.memberByEmail(inv.email) != null) throw new Site.Refusal(inv.email + " has already joined.");
        long now = System.currentTimeMillis();
        if (now - inv.lastMail < FriendsState.DAY) {
            throw new Site.Refusal("You can remind " + inv.email + " once a day. Please try again tomorrow.");
        }
        inv.lastMail = now;
        inv.reminders++;
        state.sendMail(inv.email, "Reminder: " + inviteMail(viewer));
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("message", message("Reminder Sent", "We reminded " + inv.email + " of your invite."));
        return reply;
    }

    // ---- invites back ----

    /** Not online, and not seen for LAPSED_AFTER (or never). */
    private boolean lapsed(Member m) {
        return !state.isOnline(m) && (m.lastSeen == 0 || System.currentTimeMillis() - m.lastSeen > LAPSED_AFTER);
    }

    /** invite_members_back.php (GET): idx, the page from 0 (Requests.getReinvites). */
    private Map<String, Object> reinvites(Call call) {
        Member viewer = site.sessionMember(call);
        List<Member> list = new ArrayList<>();
        for (Member m : state.members()) {
            if (m != viewer && lapsed(m)) list.add(m);
        }
        list.sort(Comparator.comparingLong((Member m) -> m.lastSeen).thenComparingLong(m -> m.joined)
                .thenComparingLong(m -> number(m.id)).reversed());
        int page = number(call.param("idx"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
            Member m = list.get(i);
            boolean done = friends.invitedBack(viewer.id, m.id);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("user_id", m.id);
            item.put("dname", m.nickname);
            item.put("lclass_color", m.classColor());
            item.put("photo_url", site.imageUrl(m.profilePhoto()));
            item.put("reinvite", !done);
            item.put("status", done ? "You invited " + m.nickname + " back" : lastSeen(m));
            items.add(item);
        }
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("reinvites", items);
        return reply;
    }

    private static String lastSeen(Member m) {
        if (m.lastSeen == 0) return "Not seen for a long time";
        long days = (System.currentTimeMillis() - m.lastSeen) / FriendsState.DAY;
        return "Last here " + days + " days ago";
    }

    /** lb_invite_back.php (POST): u (Requests.reinviteUser). Mails the member an invite back. */
    private Map<String, Object> inviteBack(Call call) {
        Member viewer = site.sessionMember(call);
        Member m = other(viewer, call.param("u"), "You cannot invite yourself back.");
        if (!lapsed(m)) throw new Site.Refusal(m.nickname + " has been here lately, no need to invite them back.");
        if (friends.invitedBack(viewer.id, m.id)) throw new Site.Refusal("You already invited " + m.nickname + " back.");
        friends.inviteBack(viewer.id, m.id);
        if (!m.email.isEmpty()) state.sendMail(m.email, viewer.nickname + " misses you! Come back: " + site.baseUrl() + "/mobile/");
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("message", message("Invited Back", "We invited " + m.nickname + " back for you."));
        reply.put("reinvited", true);
        return reply;
    }

    // ---- helpers ----

    /** The member with this id, refused when unknown or the viewer. */
    private Member other(Member viewer, String id, String selfText) {
        Member m = state.member(id.trim());
        if (m == null) throw new Site.Refusal("That member could not be found.");
        if (m == viewer) throw new Site.Refusal(selfText);
        return m;
    }

    private static int number(String s) {
        try {
            return Math.max(0, Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> message(String title, String text) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("title", title);
        msg.put("message_text", text);
        return msg;
    }
}
