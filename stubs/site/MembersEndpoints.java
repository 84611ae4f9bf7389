package site;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Members and profiles: the online members screen (a_members.php, answered here in full in place
 * of AuthEndpoints' plainer answer), profiles, likes and rates (with a captcha now and then),
 * pokes, marriage proposals, search, stats, the holiday game and its boosts, the daily booty,
 * power-ups, and bling and drinks sent from the members screen. State lives in MembersState;
 * members, credits and points in SiteState; friends in FriendsState. Paths, parameters and reply
 * keys follow the Server.Requests methods named on each handler. Shared paths go to the handler
 * registered before this one for the requests that are not this area's.
 */
final class MembersEndpoints {
    private final Site site;
    private final SiteState state;
    private final MembersState members;

    static final int PAGE_SIZE = 20;
    /** Tabs of the online members screen (a_members.php tab), sent as more_options. */
    static final String[][] TABS = {{"Online Now", "online"}, {"New Members", "new"}, {"VIP", "vip"}};
    /** Points a member earns for liking, rating and playing the holiday game with another. */
    static final int LIKE_POINTS = 5;
    static final int RATE_POINTS = 3;
    static final int GAME_POINTS = 2;
    /** Poke kinds (pokeslist): id, name. */
    static final String[][] POKE_KINDS = {{"1", "Poke"}, {"2", "Hug"}, {"3", "Wink"}, {"4", "Tickle"}};
    /** Bling sent from the members screen (sendbling, shop.php): id, name, credits. */
    static final String[][] SEND_BLING = {{"sb1", "Red Rose", "5"}, {"sb2", "Teddy Bear", "25"}, {"sb3", "Golden Crown", "80"}};
    /** Drinks sent from the members screen (senddrinks, drinks.php): id, name, credits. */
    static final String[][] SEND_DRINKS = {{"sd1", "Beer", "3"}, {"sd2", "Martini", "12"}, {"sd3", "Champagne", "60"}};
    /** Power-ups (bling icons): id, name, paygift id, minutes they run. */
    static final String[][] POWERUPS = {{"p1", "Double Points", "pu1", "60"}, {"p2", "Spotlight", "pu2", "30"},
            {"p3", "Shield", "pu3", "120"}};
    /** Boosts of the holiday game's prizes: id (threshold_level), duration, credits, hours. */
    static final String[][] BOOST_COSTS = {{"1", "1 hour", "10", "1"}, {"2", "1 day", "30", "24"}, {"3", "1 week", "120", "168"}};
    /** Prizes a boost doubles: type, name, what it is worth. */
    static final String[][] BOOST_PRIZES = {{"Points", "Game points", "2 x 2 points"}, {"Bling", "Holiday bling", "Mystery bling"},
            {"Credits", "Lucky credits", "1 x 5 credits"}};
    /** What the daily booty may hold: description, image, points, credits. */
    static final String[][] BOOTY = {{"10 points", "booty_points", "10", "0"}, {"25 points", "booty_points_big", "25", "0"},
            {"5 credits", "booty_credits", "0", "5"}, {"A pint of beer", "booty_beer", "0", "0"}};
    /** The daily bonuses offered on the members screen: name, description, dest, image. The app
     *  lists all but the last (DailyBonusAdapter), which tells of tomorrow's. */
    static final String[][] DAILY_BONUS = {{"Invite a friend", "Earn 100 points for each friend who joins.", "invite", "bonus_invite"},
            {"Visit the Bling Shop", "Get 10% off your first bling today.", "blingshop", "bonus_bling"},
            {"Upload a photo", "Earn 20 points for a new photo.", "photos", "bonus_photo"},
            {"Tomorrow", "A new bonus every day.", "", "bonus_tomorrow"}};
    static final String GAME = "naughty_or_nice";

    private static final DateTimeFormatter SINCE = DateTimeFormatter.ofPattern("MMMM yyyy").withZone(ZoneId.systemDefault());

    private MembersEndpoints(Site site) {
        this.site = site;
        this.state = site.state();
        this.members = MembersState.of(site);
    }

    static void register(Site site) {
        MembersEndpoints e = new MembersEndpoints(site);
        site.route("/mobile/a_members.php", "", e::onlineMembers);
        site.route("/mobile/user.php", "profile", e::profile);
        site.route("/mobile/a_poke.php", "", e::poke);
        site.route("/mobile/search.php", "", e::search);
        site.route("/mobile/stats.php", "", e::stats);
        site.route("/mobile/holiday_games.php", "", e::playGame);
        site.route("/mobile/lb_purchase_hg_boost.php", "", e::boostPrizes);
        site.route("/mobile/a_purchase_hg_boost.php", "", e::buyBoost);
        site.route("/mobile/a_game_booty.php", "open", e::openBooty);
        // Shared paths: a like of a member is a_vote.php vote=1 (photos send vote=8); shop.php and
        // drinks.php buy this area's items (ids sb*, sd*) and the shop's; a_bling_action.php
        // action 2 activates power-ups (pu*) and other bling; marriage.php buy and divorce belong
        // to whoever keeps marriages bought. Rates are one request for every screen.
        Site.Handler vote = site.handler("/mobile/a_vote.php", "");
        site.route("/mobile/a_vote.php", "", c -> c.param("vote").equals("1") ? e.like(c) : other(vote, c));
        if (site.handler("/mobile/a_rate_user.php", "") == null) site.route("/mobile/a_rate_user.php", "", e::rate);
        Site.Handler shop = site.handler("/mobile/shop.php", "buy_item");
        site.route("/mobile/shop.php", "buy_item",
                c -> item(SEND_BLING, c.param("item_id")) != null ? e.send(c, SEND_BLING) : other(shop, c));
        Site.Handler drinks = site.handler("/mobile/drinks.php", "buy_item");
        site.route("/mobile/drinks.php", "buy_item",
                c -> item(SEND_DRINKS, c.param("item_id")) != null ? e.send(c, SEND_DRINKS) : other(drinks, c));
        Site.Handler bling = site.handler("/mobile/a_bling_action.php", "2");
        site.route("/mobile/a_bling_action.php", "2",
                c -> powerupByPaygift(c.param("paygift_id")) != null ? e.activate(c) : other(bling, c));
        Site.Handler marriage = site.handler("/mobile/marriage.php", "");
        site.route("/mobile/marriage.php", "", c -> c.has("buy") || c.has("divorce") ? other(marriage, c) : e.marriage(c));
    }

    private static Map<String, Object> other(Site.Handler handler, Call call) {
        if (handler == null) throw new Site.Refusal("Unknown request: " + call.path);
        return handler.handle(call);
    }

    /** The daily bonuses of the members screen (DailyBonusList), for login and sync (bonus_points). */
    static List<Map<String, Object>> dailyBonus(Site site, Member m) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] b : DAILY_BONUS) {
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("img", site.imageUrl(b[3]));
            i.put("desc", b[1]);
            i.put("dest", b[2]);
            i.put("name", b[0]);
            i.put("url", b[2].equals("invite") ? site.baseUrl() + "/mobile/invite.php?user_id=" + m.id : "");
            i.put("msg", b[2].equals("invite") ? "Come and join me here!" : "");
            i.put("pitch", b[2].equals("invite") ? "Invite friends" : "");
            i.put("achievement", "");
            out.add(i);
        }
        return out;
    }

    // ---- online members ----

    /** a_members.php (GET): u, tab (online|new|vip, else online), idx (page from 0), pt, accessToken. */
    private Map<String, Object> onlineMembers(Call call) {
        Member viewer = site.sessionMember(call);
        String tab = call.param("tab");
        List<Member> list = new ArrayList<>();
        for (Member m : state.members()) {
            if (m == viewer) continue;
            boolean take = switch (tab) {
                case "new" -> true;
                case "vip" -> m.vip;
                default -> state.isOnline(m);
            };
            if (take) list.add(m);
        }
        if (tab.equals("new")) {
            list.sort(Comparator.comparingLong((Member m) -> m.joined).thenComparing(m -> idNumber(m)).reversed());
        } else {
            // boosted members first, then the most recently seen
            list.sort(Comparator.comparing((Member m) -> members.boostedUntil(m.id) == 0)
                    .thenComparing(Comparator.comparingLong((Member m) -> m.lastSeen).reversed()));
        }
        int page = number(call.param("idx"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
            items.add(memberItem(viewer, list.get(i)));
        }
        Map<String, Object> reply = reply(call, viewer);
        reply.put("members", items);
        List<Map<String, Object>> options = new ArrayList<>();
        for (String[] t : TABS) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("title", t[0]);
            o.put("value", t[1]);
            options.add(o);
        }
        reply.put("more_options", options);
        reply.put("blingicons", blingIcons(viewer));
        List<Map<String, Object>> pokeKinds = new ArrayList<>();
        for (String[] k : POKE_KINDS) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", k[0]);
            o.put("type", k[1]);
            pokeKinds.add(o);
        }
        reply.put("pokeslist", pokeKinds);
        List<Map<String, Object>> sendBling = new ArrayList<>();
        for (String[] b : SEND_BLING) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", b[0]);
            o.put("name", b[1]);
            o.put("credits", b[2]);
            o.put("img", site.imageUrl("bling_" + b[0]));
            o.put("bling_sender_id", "");
            o.put("bling_sender_name", "");
            o.put("bling_sender_color", "");
            sendBling.add(o);
        }
        reply.put("sendbling", sendBling);
        List<Map<String, Object>> sendDrinks = new ArrayList<>();
        for (String[] d : SEND_DRINKS) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", d[0]);
            o.put("name", d[1]);
            o.put("fubucks", d[2]);
            o.put("img", site.imageUrl("drink_" + d[0]));
            sendDrinks.add(o);
        }
        reply.put("senddrinks", sendDrinks);
        reply.put("powerups", runningImages(viewer));
        reply.put("spin_the_wheel", false);
        reply.put("vday", state.vday());
        return reply;
    }

    /** A member as siteObjects.MemberItem, with what the viewer did to them. */
    private Map<String, Object> memberItem(Member viewer, Member m) {
        Map<String, Object> item = Views.memberItem(site, m);
        item.put("canplay", members.gamePlay(viewer.id, m.id) == null);
        item.put("boosted", members.boostedUntil(m.id) > 0);
        item.put("powerups", runningImages(m));
        item.put("isliked", members.liked(viewer.id, m.id) ? "1" : "0");
        item.put("israted", String.valueOf(members.rating(viewer.id, m.id)));
        return item;
    }

    private List<String> runningImages(Member m) {
        List<String> out = new ArrayList<>();
        for (String[] p : POWERUPS) {
            if (members.runningUntil(m.id, p[0]) > 0) out.add(site.imageUrl("powerup_" + p[0]));
        }
        return out;
    }

    /** The viewer's power-ups (BlingIcons): status "1" while running (seconds left), else "0". */
    private List<Map<String, Object>> blingIcons(Member viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] p : POWERUPS) {
            long until = members.runningUntil(viewer.id, p[0]);
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("img", site.imageUrl("powerup_" + p[0]));
            i.put("alt_txt", p[1]);
            i.put("bling_id", p[0]);
            i.put("paygift_id", p[2]);
            i.put("status", until > 0 ? "1" : "0");
            i.put("count", String.valueOf(members.powerupCount(viewer.id, p[0])));
            i.put("seconds", String.valueOf(until > 0 ? (until - MembersState.now()) / 1000 : 0));
            out.add(i);
        }
        return out;
    }

    // ---- profile ----

    /** user.php action=profile (POST): uid, accessToken. Counts as a profile view. */
    private Map<String, Object> profile(Call call) {
        Member viewer = site.sessionMember(call);
        Member m = member(call.param("uid"));
        if (m != viewer) members.view(viewer.id, m.id);
        FriendsState friends = FriendsState.of(site);
        Map<String, Object> reply = reply(call, viewer);

        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", m.id);
        p.put("nickname", m.nickname);
        p.put("profile_image", site.imageUrl(m.profilePhoto()));
        p.put("level", String.valueOf(m.level()));
        p.put("level_description", m.levelName());
        p.put("lclass", String.valueOf(m.levelClass()));
        p.put("lclass_color", m.classColor());
        p.put("vic", m.vip ? "1" : "0");
        p.put("points", String.valueOf(m.points));
        p.put("status", m.status);
        p.put("rank", rank(m));
        p.put("isonline", state.isOnline(m));
        p.put("boosted", members.boostedUntil(m.id) > 0);
        Map<String, Object> buzz = new LinkedHashMap<>();
        int buzzPercent = Math.min(100, members.giftsTo(m.id).size() * 10);
        buzz.put("buzz_text", buzzPercent == 0 ? "Sober" : buzzPercent < 50 ? "Tipsy" : "Buzzing");
        buzz.put("round_buzz_percent", buzzPercent / 5 * 5);
        buzz.put("buzz_percent", buzzPercent);
        buzz.put("shitfaced", "");
        buzz.put("buzzkilled", "");
        buzz.put("ui", "");
        buzz.put("img", "");
        buzz.put("uid", "");
        buzz.put("shitfacedcolor", "FFFFFF");
        p.put("buzz", buzz);
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("likes", String.valueOf(members.likesOf(m.id).size()));
        stats.put("profile_views", String.valueOf(members.viewsOf(m.id).size()));
        stats.put("user_ratings", String.valueOf(members.ratesOf(m.id).size()));
        stats.put("photo_views", "0");
        stats.put("photo_ratings", "0");
        p.put("stats", stats);
        Map<String, Object> levelControl = new LinkedHashMap<>();
        levelControl.put("cur_level_name", m.levelName());
        levelControl.put("round_percent", m.levelPercent() / 5 * 5);
        p.put("level_control", levelControl);
        p.put("powerups", runningImages(m));
        reply.put("userprofile", p);

        boolean isFriend = friends.areFriends(viewer.id, m.id);
        FriendsState.Request request = friends.request(viewer.id, m.id);
        reply.put("isfriend", isFriend ? "1" : request != null && request.flag.equals("0") ? "2" : "0");
        reply.put("isfan", friends.fanOf(viewer.id).contains(m.id) ? "1" : "0");
        reply.put("isblocked", SocialState.of(site).isBlocked(viewer.id, m.id) ? "1" : "0");
        reply.put("istopfriend", friends.isTopFriend(viewer.id, m.id));
        reply.put("isfamily", friends.inFamily(viewer.id, m.id));
        reply.put("isliked", members.liked(viewer.id, m.id) ? "1" : "0");
        reply.put("israted", String.valueOf(members.rating(viewer.id, m.id)));
        reply.put("iscrush", "");
        reply.put("isowned", "");
        reply.put("islockeddown", false);
        reply.put("isonline", state.isOnline(m));
        reply.put("hassalute", false);
        reply.put("canplay", members.gamePlay(viewer.id, m.id) == null);
        reply.put("hhcost", "");
        reply.put("blingpower", "");
        reply.put("inviteback", false);
        reply.put("powerups", runningImages(m));
        reply.put("vipicon", m.vip ? site.imageUrl("vip_icon") : "");
        reply.put("vipplusbg", "");
        reply.put("lbranks", new Object[0]);
        reply.put("userbling", new Object[0]);
        reply.put("ratelikereset", new Object[0]);
        reply.put("canbless", false);
        reply.put("blessingcount", "0");
        reply.put("blesstype", "");
        reply.put("membersince", m.joined > 0 ? SINCE.format(Instant.ofEpochMilli(m.joined)) : "");
        reply.put("transfertax", ShopEndpoints.transferTax());
        reply.put("gameroomtokens", String.valueOf(ShopState.of(site).tokens(viewer.id)));
        reply.put("interests", "");
        reply.put("boosted", members.boostedUntil(m.id) > 0);
        reply.put("superlike", false);
        reply.put("shitfacedby", "");
        reply.put("shitfacedbyimg", "");
        reply.put("shitfacedcolor", "");
        return reply;
    }

    // ---- likes and rates ----

    /** a_vote.php vote=1 (POST): uid, accessToken. */
    private Map<String, Object> like(Call call) {
        Member viewer = site.sessionMember(call);
        Member m = member(call.param("uid"));
        if (m == viewer) throw new Site.Refusal("You can't like yourself.");
        if (members.liked(viewer.id, m.id)) throw new Site.Refusal("You have already Liked " + m.nickname + ".");
        Map<String, Object> captcha = captchaReply(call, viewer);
        if (captcha != null) return captcha;
        members.like(viewer.id, m.id);
        members.countVote(viewer.id);
        state.setPoints(viewer.id, viewer.points + LIKE_POINTS);
        Map<String, Object> reply = reply(call, viewer);
        reply.put("showcaptcha", false);
        reply.put("likes", String.valueOf(members.likesOf(m.id).size()));
        reply.put("points", String.valueOf(LIKE_POINTS));
        return reply;
    }

    /** a_rate_user.php (POST): owner, rating (1 to 10; 11 with elevens), accessToken. */
    private Map<String, Object> rate(Call call) {
        Member viewer = site.sessionMember(call);
        Member m = member(call.param("owner"));
        if (m == viewer) throw new Site.Refusal("You can't rate yourself.");
        int rating = number(call.param("rating"));
        if (rating < 1 || rating > 10) throw new Site.Refusal("Ratings go from 1 to 10.");
        if (members.rating(viewer.id, m.id) > 0) {
            throw new Site.Refusal("You rated " + m.nickname + " today. You have already done that.");
        }
        Map<String, Object> captcha = captchaReply(call, viewer);
        if (captcha != null) return captcha;
        members.rate(viewer.id, m.id, rating);
        members.countVote(viewer.id);
        state.setPoints(viewer.id, viewer.points + RATE_POINTS);
        Map<String, Object> reply = reply(call, viewer);
        reply.put("showcaptcha", false);
        reply.put("message", message("Rated!", "You rated " + m.nickname + " a " + rating + ". +" + RATE_POINTS + " points!"));
        reply.put("rates", String.valueOf(members.ratesOf(m.id).size()));
        return reply;
    }

    /** The reply asking for a captcha when the member owes one, else null. Its text is a prompt;
     *  the answer stays here, and validatecaptcha.php checks what is typed. */
    private Map<String, Object> captchaReply(Call call, Member viewer) {
        String token = members.captchaFor(viewer.id);
        if (token == null) return null;
        Map<String, Object> reply = reply(call, viewer);
        reply.put("showcaptcha", true);
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("captchaimg", site.imageUrl("captcha_" + token));
        c.put("captchatxt", "Type the number you see");
        c.put("captchatoken", token);
        reply.put("captcha", c);
        reply.put("message", message("Are you human?", "Type the number you see to carry on."));
        return reply;
    }

    // ---- pokes ----

    /**
     * a_poke.php: list=1 (the viewer's pokes); clear_all=1; ignore=1 with uid; reply=1 with
     * uid_to_poke and poke_option (poke back, from the list); or uid_to_poke and poke_option
     * (poke, answered with a message). All but the plain poke answer the viewer's pokes.
     */
    private Map<String, Object> poke(Call call) {
        Member viewer = site.sessionMember(call);
        if (call.param("list").equals("1")) {
            return pokesReply(call, viewer);
        }
        if (call.param("clear_all").equals("1")) {
            members.clearPokesTo(viewer.id);
            return pokesReply(call, viewer);
        }
        if (call.param("ignore").equals("1")) {
            Member m = member(call.param("uid"));
            if (members.removePokes(m.id, viewer.id) == 0) throw new Site.Refusal(m.nickname + " has not poked you.");
            return pokesReply(call, viewer);
        }
        Member m = member(call.param("uid_to_poke"));
        if (m == viewer) throw new Site.Refusal("You can't poke yourself.");
        String[] kind = item(POKE_KINDS, call.param("poke_option"));
        if (kind == null) throw new Site.Refusal("Please pick a poke.");
        if (members.poke(viewer.id, m.id) != null) {
            throw new Site.Refusal("You have already poked " + m.nickname + ". Wait for them to poke you back.");
        }
        if (call.param("reply").equals("1")) {
            members.removePokes(m.id, viewer.id);
            members.addPoke(viewer.id, m.id, kind[0], call.param("poke_msg"));
            return pokesReply(call, viewer);
        }
        members.addPoke(viewer.id, m.id, kind[0], call.param("poke_msg"));
        Map<String, Object> reply = reply(call, viewer);
        reply.put("message", message("Poked!", "You sent " + m.nickname + " a " + kind[1].toLowerCase() + "."));
        return reply;
    }

    private Map<String, Object> pokesReply(Call call, Member viewer) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (MembersState.Poke p : members.pokesTo(viewer.id)) {
            Member from = state.member(p.from);
            if (from == null) continue;
            String[] kind = item(POKE_KINDS, p.option);
            String type = kind == null ? "Poke" : kind[1];
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("poke_by", from.id);
            i.put("dname", from.nickname);
            i.put("action", "poke");
            i.put("photo_url", site.imageUrl(from.profilePhoto()));
            i.put("poke_time", ago(p.sent));
            i.put("poke_type", type);
            i.put("poke_id", p.option);
            i.put("desc", "sent you a " + type.toLowerCase() + (p.message.isEmpty() ? "" : ": " + p.message));
            i.put("lclass_color", from.classColor());
            items.add(i);
        }
        Map<String, Object> reply = reply(call, viewer);
        reply.put("pokes", items);
        return reply;
    }

    // ---- marriage ----

    /** marriage.php: show=1, send=member (message), accept=member, reject=member,
     *  cancel=proposal id or member, calloff=member. All but send answer the proposals. */
    private Map<String, Object> marriage(Call call) {
        Member viewer = site.sessionMember(call);
        String text;
        if (call.has("send")) {
            Member m = member(call.param("send"));
            if (m == viewer) throw new Site.Refusal("You can't propose to yourself.");
            if (call.param("message").trim().isEmpty()) throw new Site.Refusal("Please write your proposal.");
            if (members.fiance(viewer.id) != null) throw new Site.Refusal("You are already engaged.");
            if (members.fiance(m.id) != null) throw new Site.Refusal(m.nickname + " is already engaged.");
            if (members.proposal(viewer.id, m.id) != null) {
                throw new Site.Refusal("You have already proposed to " + m.nickname + ".");
            }
            members.propose(viewer.id, m.id, call.param("message").trim());
            Map<String, Object> reply = reply(call, viewer);
            reply.put("message", message("Proposal sent", "Your proposal is on its way to " + m.nickname + "."));
            return reply;
        } else if (call.has("accept")) {
            Member m = member(call.param("accept"));
            if (members.proposal(m.id, viewer.id) == null) throw new Site.Refusal(m.nickname + " has not proposed to you.");
            members.engage(viewer.id, m.id);
            text = "You and " + m.nickname + " are engaged!";
        } else if (call.has("reject")) {
            Member m = member(call.param("reject"));
            MembersState.Proposal p = members.proposal(m.id, viewer.id);
            if (p == null) throw new Site.Refusal(m.nickname + " has not proposed to you.");
            members.removeProposal(p);
            text = "You declined " + m.nickname + "'s proposal.";
        } else if (call.has("cancel")) {
            String key = call.param("cancel");
            MembersState.Proposal found = null;
            for (MembersState.Proposal p : members.proposalsFrom(viewer.id)) {
                if (p.id.equals(key) || p.to.equals(key)) found = p;
            }
            if (found == null) throw new Site.Refusal("There is no such proposal of yours.");
            members.removeProposal(found);
            Member m = state.member(found.to);
            text = "Your proposal to " + (m == null ? "them" : m.nickname) + " is cancelled.";
        } else if (call.has("calloff")) {
            Member m = member(call.param("calloff"));
            if (!m.id.equals(members.fiance(viewer.id))) throw new Site.Refusal("You are not engaged to " + m.nickname + ".");
            members.callOff(viewer.id);
            text = "Your engagement to " + m.nickname + " is off.";
        } else if (call.param("show").equals("1")) {
            text = null;
        } else {
            throw new Site.Refusal("Unknown request: marriage.php");
        }
        Map<String, Object> reply = reply(call, viewer);
        Map<String, Object> proposals = new LinkedHashMap<>();
        List<Map<String, Object>> received = new ArrayList<>();
        for (MembersState.Proposal p : members.proposalsTo(viewer.id)) received.add(proposalItem(p, p.from));
        List<Map<String, Object>> sent = new ArrayList<>();
        for (MembersState.Proposal p : members.proposalsFrom(viewer.id)) sent.add(proposalItem(p, p.to));
        proposals.put("received", received);
        proposals.put("sent", sent);
        reply.put("proposals", proposals);
        if (text != null) reply.put("message", message("Marriage", text));
        return reply;
    }

    private Map<String, Object> proposalItem(MembersState.Proposal p, String otherId) {
        Member o = state.member(otherId);
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("user_id", otherId);
        i.put("dname", o == null ? "" : o.nickname);
        i.put("lclass_color", o == null ? "FFFFFF" : o.classColor());
        i.put("photo_url", o == null ? "" : site.imageUrl(o.profilePhoto()));
        i.put("status", "pending");
        i.put("comment", p.message);
        i.put("time", ago(p.sent));
        i.put("cost", "0");
        return i;
    }

    // ---- search ----

    /**
     * search.php (GET): q (in the nickname), sex (M|F), age ("18-24"), status (online),
     * near=me (same place as the viewer), zipcode (in the place), active_bling (a running
     * power-up id), friends=1 (the viewer's friends), has_photo=1, idx (page from 0).
     */
    private Map<String, Object> search(Call call) {
        Member viewer = site.sessionMember(call);
        FriendsState friends = FriendsState.of(site);
        String q = call.param("q").trim().toLowerCase();
        String sex = call.param("sex");
        int[] ages = ageRange(call.param("age"));
        List<Member> found = new ArrayList<>();
        for (Member m : state.members()) {
            if (m == viewer) continue;
            if (!q.isEmpty() && !m.nickname.toLowerCase().contains(q)) continue;
            if (!sex.isEmpty() && !m.gender.equalsIgnoreCase(sex)) continue;
            if (ages != null) {
                int age = number(m.age());
                if (m.age().isEmpty() || age < ages[0] || age > ages[1]) continue;
            }
            if (call.param("status").equals("online") && !state.isOnline(m)) continue;
            if (call.param("near").equals("me") && (viewer.place.isEmpty() || !viewer.place.equalsIgnoreCase(m.place))) continue;
            if (!call.param("zipcode").isEmpty() && !m.place.toLowerCase().contains(call.param("zipcode").toLowerCase())) continue;
            if (!call.param("active_bling").isEmpty() && members.runningUntil(m.id, call.param("active_bling")) == 0) continue;
            if (call.param("friends").equals("1") && !friends.areFriends(viewer.id, m.id)) continue;
            if (call.param("has_photo").equals("1") && m.photos.isEmpty()) continue;
            found.add(m);
        }
        found.sort(Comparator.comparing((Member m) -> !state.isOnline(m)).thenComparing(m -> m.nickname.toLowerCase()));
        int page = number(call.param("idx"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
            Member m = found.get(i);
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("user_id", m.id);
            s.put("dname", m.nickname);
            s.put("photo_count", String.valueOf(m.photos.size()));
            s.put("lclass_color", m.classColor());
            s.put("photo_url", site.imageUrl(m.profilePhoto()));
            s.put("isonline", state.isOnline(m));
            s.put("boosted", members.boostedUntil(m.id) > 0);
            s.put("place", m.place);
            s.put("istopfriend", friends.isTopFriend(viewer.id, m.id) ? "1" : "");
            s.put("isfamily", friends.inFamily(viewer.id, m.id) ? "1" : "0");
            s.put("isliked", members.liked(viewer.id, m.id) ? "1" : "0");
            s.put("israted", String.valueOf(members.rating(viewer.id, m.id)));
            items.add(s);
        }
        Map<String, Object> reply = reply(call, viewer);
        reply.put("search", items);
        reply.put("searchcount", String.valueOf(found.size()));
        List<Map<String, Object>> bling = new ArrayList<>();
        for (String[] p : POWERUPS) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", p[0]);
            o.put("name", p[1]);
            bling.add(o);
        }
        reply.put("activeblinglist", bling);
        return reply;
    }

    /** "25-34" as {25, 34}; null for "" or anything else. */
    private static int[] ageRange(String age) {
        String[] parts = age.split("-");
        if (parts.length != 2) return null;
        try {
            return new int[] {Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- stats ----

    /** stats.php (GET): u, accessToken. Groups of title/value, the daily rank and achievements. */
    private Map<String, Object> stats(Call call) {
        Member viewer = site.sessionMember(call);
        Member m = member(call.param("u"));
        Map<String, Integer> rates = members.ratesOf(m.id);
        double sum = 0;
        for (int r : rates.values()) sum += r;
        FriendsState friends = FriendsState.of(site);
        List<List<Map<String, Object>>> groups = new ArrayList<>();
        groups.add(List.of(stat("Profile Views", members.viewsOf(m.id).size()), stat("Likes", members.likesOf(m.id).size()),
                stat("Ratings", rates.size()),
                stat("Average Rating", rates.isEmpty() ? "-" : String.format(java.util.Locale.US, "%.1f", sum / rates.size()))));
        groups.add(List.of(stat("Points", String.format("%,d", m.points)), stat("Level", m.level() + " (" + m.levelName() + ")"),
                stat("Photos", m.photos.size())));
        groups.add(List.of(stat("Friends", friends.friendsOf(m.id).size()), stat("Pokes Waiting", members.pokesTo(m.id).size()),
                stat("Gifts Received", members.giftsTo(m.id).size())));
        Map<String, Object> reply = reply(call, viewer);
        reply.put("stats", groups);
        Map<String, Object> rank = new LinkedHashMap<>();
        rank.put("rank", rank(m));
        rank.put("img", "");
        int likesToday = members.likesToday(m.id);
        rank.put("today", likesToday == 0 ? "No change today" : "Up " + likesToday + " today");
        reply.put("rank_stats", rank);
        String[] done = SocialEndpoints.achievementStats(site, m);
        Map<String, Object> ach = new LinkedHashMap<>();
        ach.put("count", done[0]);
        ach.put("points", done[1]);
        ach.put("latest", done[2]);
        reply.put("ach_stats", ach);
        return reply;
    }

    private static Map<String, Object> stat(String title, Object value) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("title", title);
        s.put("value", String.valueOf(value));
        return s;
    }

    // ---- holiday game and boosts ----

    /** holiday_games.php (POST): u, btn (1 naughty, 2 nice), game, accessToken. */
    private Map<String, Object> playGame(Call call) {
        Member viewer = site.sessionMember(call);
        Member m = member(call.param("u"));
        if (m == viewer) throw new Site.Refusal("You can't play with yourself.");
        if (!call.param("game").equals(GAME)) throw new Site.Refusal("That game is over.");
        String btn = call.param("btn");
        if (!btn.equals("1") && !btn.equals("2")) throw new Site.Refusal("Please pick naughty or nice.");
        if (members.gamePlay(viewer.id, m.id) != null) throw new Site.Refusal("You already played with " + m.nickname + ".");
        members.play(viewer.id, m.id, btn);
        int points = GAME_POINTS * (members.boostedUntil(viewer.id) > 0 ? 2 : 1);
        state.setPoints(viewer.id, viewer.points + points);
        int[] tally = members.gameTally(m.id);
        int total = tally[0] + tally[1];
        Map<String, Object> reply = reply(call, viewer);
        reply.put("gameplayed", true);
        reply.put("message", message("Naughty or Nice", "You said " + m.nickname + " is " + (btn.equals("1") ? "naughty" : "nice")
                + ". +" + points + " points!"));
        reply.put("gameimgurl", site.imageUrl(btn.equals("1") ? "game_naughty" : "game_nice"));
        reply.put("perc1", tally[0] * 100 / total + "% naughty");
        reply.put("perc2", tally[1] * 100 / total + "% nice");
        reply.put("display_time", "3");
        reply.put("showcaptcha", false);
        return reply;
    }

    /** lb_purchase_hg_boost.php (GET): for_uid. No accessToken: the fushite cookie names the member. */
    private Map<String, Object> boostPrizes(Call call) {
        Member viewer = site.sessionMember(call);
        Member m = member(call.param("for_uid"));
        Map<String, Object> reply = reply(call, viewer);
        List<Map<String, Object>> prizes = new ArrayList<>();
        for (String[] p : BOOST_PRIZES) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("name", p[1]);
            o.put("img", site.imageUrl("prize_" + p[0].toLowerCase()));
            o.put("cost", p[2]);
            o.put("type", p[0]);
            prizes.add(o);
        }
        reply.put("boost_rewards", prizes);
        List<Map<String, Object>> costs = new ArrayList<>();
        for (String[] c : BOOST_COSTS) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", c[0]);
            o.put("duration", c[1]);
            o.put("cost", c[2] + " credits");
            costs.add(o);
        }
        reply.put("boost_cost", costs);
        reply.put("boost_text", "Boost " + (m == viewer ? "your" : m.nickname + "'s") + " holiday game: every prize counts double while it lasts.");
        reply.put("boost_time", left(members.boostedUntil(m.id)));
        return reply;
    }

    /** a_purchase_hg_boost.php (GET): for_uid, by_uid, threshold_level (a boost id). The buyer pays. */
    private Map<String, Object> buyBoost(Call call) {
        Member viewer = site.sessionMember(call);
        Member m = member(call.param("for_uid"));
        if (!call.param("by_uid").equals(viewer.id)) throw new Site.Refusal("You can only pay for boosts yourself.");
        String[] option = item(BOOST_COSTS, call.param("threshold_level"));
        if (option == null) throw new Site.Refusal("Please pick a boost.");
        int cost = number(option[2]);
        if (viewer.credits < cost) {
            throw new Site.Refusal("You need " + cost + " credits for a " + option[1] + " boost. You have " + viewer.credits + ".");
        }
        state.setCredits(viewer.id, viewer.credits - cost);
        members.boost(m.id, number(option[3]) * 3600_000L);
        Map<String, Object> reply = reply(call, viewer);
        reply.put("message", message("Boosted!", (m == viewer ? "Your" : m.nickname + "'s") + " prizes are boosted for " + option[1] + "."));
        reply.put("boosted", true);
        reply.put("boost_time", left(members.boostedUntil(m.id)));
        return reply;
    }

    // ---- booty ----

    /** a_game_booty.php action=open (POST), no accessToken: once a day, three prizes. */
    private Map<String, Object> openBooty(Call call) {
        Member viewer = site.sessionMember(call);
        if (members.bootyOpenedToday(viewer.id)) {
            throw new Site.Refusal("You have already opened today's booty. Come back tomorrow!");
        }
        members.openBooty(viewer.id);
        List<Map<String, Object>> gifts = new ArrayList<>();
        List<String> names = new ArrayList<>();
        int points = 0;
        int credits = 0;
        // three of the four prizes, starting from a place that changes with the day
        int start = (int) (java.time.LocalDate.now().toEpochDay() % BOOTY.length);
        for (int i = 0; i < 3; i++) {
            String[] b = BOOTY[(start + i) % BOOTY.length];
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("desc", b[0]);
            g.put("img", site.imageUrl(b[1]));
            gifts.add(g);
            names.add(b[0]);
            points += number(b[2]);
            credits += number(b[3]);
        }
        state.setPoints(viewer.id, viewer.points + points);
        state.setCredits(viewer.id, viewer.credits + credits);
        Map<String, Object> reply = reply(call, viewer);
        reply.put("booty", gifts);
        reply.put("bootyopened", true);
        reply.put("replaybooty", false);
        reply.put("bootymsg", "You found " + String.join(", ", names) + "!");
        reply.put("booty_display_time", "5");
        return reply;
    }

    // ---- bling, drinks and power-ups ----

    /** shop.php / drinks.php action=buy_item: item_id (this area's), recipient, message, accessToken. */
    private Map<String, Object> send(Call call, String[][] catalog) {
        Member viewer = site.sessionMember(call);
        String[] item = item(catalog, call.param("item_id"));
        Member m = member(call.param("recipient"));
        int cost = number(item[2]);
        if (viewer.credits < cost) {
            throw new Site.Refusal("You need " + cost + " credits to send " + item[1] + ". You have " + viewer.credits + ".");
        }
        state.setCredits(viewer.id, viewer.credits - cost);
        members.addGift(viewer.id, m.id, item[0], item[1]);
        Map<String, Object> reply = reply(call, viewer);
        reply.put("message", message("Sent!", "You sent " + item[1] + " to " + m.nickname + "."));
        if (catalog == SEND_BLING) {
            reply.put("blingicons", blingIcons(viewer));
            reply.put("isblindbox", false);
            reply.put("paygiftid", "");
        }
        return reply;
    }

    /** a_bling_action.php action=2 for a power-up: paygift_id (pu*), gender, accessToken. */
    private Map<String, Object> activate(Call call) {
        Member viewer = site.sessionMember(call);
        String[] p = powerupByPaygift(call.param("paygift_id"));
        if (members.runningUntil(viewer.id, p[0]) > 0) throw new Site.Refusal(p[1] + " is already running.");
        if (members.powerupCount(viewer.id, p[0]) <= 0) throw new Site.Refusal("You have no " + p[1] + " left.");
        members.activate(viewer.id, p[0], number(p[3]) * 60_000L);
        Map<String, Object> reply = reply(call, viewer);
        reply.put("message", message("Activated", p[1] + " is running for " + p[3] + " minutes."));
        reply.put("polishcount", "0");
        reply.put("activate", true);
        reply.put("img_url", site.imageUrl("powerup_" + p[0]));
        reply.put("blingicons", blingIcons(viewer));
        return reply;
    }

    // ---- helpers ----

    /** The session reply, its user with the holiday game and the booty game of the day. */
    private Map<String, Object> reply(Call call, Member viewer) {
        Map<String, Object> reply = site.sessionReply(call, viewer);
        @SuppressWarnings("unchecked")
        Map<String, Object> user = (Map<String, Object>) reply.get("user");
        long boosted = members.boostedUntil(viewer.id);
        Map<String, Object> game = new LinkedHashMap<>();
        game.put("bg", site.imageUrl("game_bg"));
        game.put("text", "Naughty or nice?");
        game.put("btn1", site.imageUrl("game_naughty"));
        game.put("btn2", site.imageUrl("game_nice"));
        game.put("game", GAME);
        game.put("boost", boosted > 0);
        game.put("boost_time", left(boosted));
        game.put("boost_time_short", left(boosted));
        game.put("pct1", "");
        game.put("pct2", "");
        user.put("game_data", game);
        Map<String, Object> booty = new LinkedHashMap<>();
        booty.put("showpopup", !members.bootyOpenedToday(viewer.id));
        booty.put("bootyopened", members.bootyOpenedToday(viewer.id));
        booty.put("bootymsg", "A treasure chest washed up today. Open it to see what's inside!");
        booty.put("booty_display_time", "5");
        booty.put("booty", new Object[0]);
        user.put("booty_game", booty);
        Map<String, Object> elevens = new LinkedHashMap<>();
        elevens.put("vip", 0);
        elevens.put("bonus", 0);
        elevens.put("total", 0);
        user.put("elevens", elevens);
        return reply;
    }

    private Member member(String id) {
        Member m = state.member(id);
        if (m == null) throw new Site.Refusal("That member does not exist.");
        return m;
    }

    /** The catalog row with this id (first column), or null. */
    static String[] item(String[][] catalog, String id) {
        for (String[] row : catalog) {
            if (row[0].equals(id)) return row;
        }
        return null;
    }

    static String[] powerupByPaygift(String paygiftId) {
        for (String[] p : POWERUPS) {
            if (p[2].equals(paygiftId)) return p;
        }
        return null;
    }

    private static Map<String, Object> message(String title, String text) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("title", title);
        msg.put("message_text", text);
        return msg;
    }

    private String rank(Member m) {
        List<Member> all = state.members();
        int better = 0;
        for (Member o : all) {
            if (o.points > m.points) better++;
        }
        return String.format("(%,d of %,d)", better + 1, all.size());
    }

    /** "just now", "5 min ago", "3 hours ago", "2 days ago". */
    static String ago(long time) {
        long d = Math.max(0, MembersState.now() - time) / 60_000;
        if (d < 1) return "just now";
        if (d < 60) return d + " min ago";
        if (d < 24 * 60) return d / 60 + (d / 60 == 1 ? " hour ago" : " hours ago");
        return d / (24 * 60) + (d / (24 * 60) == 1 ? " day ago" : " days ago");
    }

    /** Time left until then: "2h 5m", "45m"; "" when past. */
    static String left(long until) {
        long m = (until - MembersState.now()) / 60_000;
        if (until == 0 || m < 0) return "";
        return m >= 60 ? m / 60 + "h " + m % 60 + "m" : Math.max(1, m) + "m";
    }

    private static int number(String s) {
        try {
            return Math.max(0, Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long idNumber(Member m) {
        try {
            return Long.parseLong(m.id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
