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
import java.util.function.ToDoubleFunction;

/**
 * The social screens: likes, rates and profile viewers (and like/rate backs), leaderboards, the
 * spotlight auction, owned profiles, marriages bought and divorces, the secret admirer game,
 * crushes, blocked members, achievements and recent achievers, level-up requirements, abilities.
 * Paths, parameters and reply keys follow Server.Requests; the state is SocialState, except likes,
 * rates and profile views, which the members area keeps and answers (MembersState; a_vote.php
 * vote=1, a_rate_user.php).
 */
final class SocialEndpoints {
    private final Site site;
    private final SiteState state;
    private final SocialState social;
    private final MembersState members;

    private static final int PAGE = 20;
    private static final int PEOPLE_PAGE = 10;
    private static final String TYPE_LIKES = "131";
    private static final String TYPE_RATES = "11";
    private static final String TYPE_VIEWS = "46";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);

    /** Leaderboards: value (sent as action) and title ("Main - Sub" shows as two lines). */
    private static final String[][] BOARDS = {
            {"most_famous_now", "Most Famous Now - Likes"},
            {"top_rated", "Top Rated - Average Rating"},
            {"most_points", "Most Points"},
            {"most_viewed", "Most Viewed - Profile Views"},
    };

    /** Abilities: id (cmd), name, description, cost in ability points. */
    private static final String[][] ABILITIES = {
            {"power_up", "Power Up", "Earn 25 points right away.", "10"},
            {"reveal_crushes", "Reveal Crushes", "See who has a crush on you.", String.valueOf(SocialState.REVEAL_COST)},
    };
    private static final int POWER_UP_POINTS = 25;

    private SocialEndpoints(Site site) {
        this.site = site;
        this.state = site.state();
        this.social = SocialState.of(site);
        this.members = MembersState.of(site);
    }

    static void register(Site site) {
        SocialEndpoints e = new SocialEndpoints(site);
        site.route("/mobile/myalerts.php", "", e::forMe);
        site.route("/mobile/likes.php", "", e::likeBacks);
        site.route("/mobile/rates.php", "", e::rateBacks);
        for (String[] b : BOARDS) site.route("/mobile/leaderboards.php", b[0], e::leaderboard);
        site.route("/mobile/spotlight.php", "", e::spotlight);
        site.route("/mobile/owned.php", "", e::owned);
        site.route("/mobile/match.php", "", e::match);
        site.route("/mobile/my_crushes.php", "", e::myCrushes);
        // marriage.php: the members area answers proposals and engagements and leaves buy and
        // divorce to the handler routed before it, this one.
        site.route("/mobile/marriage.php", "", e::marriage);
        site.route("/mobile/blockuser.php", "", e::blockUser);
        site.route("/mobile/achievements.php", "", e::achievements);
        site.route("/mobile/recentachievers.php", "", e::recentAchievers);
        site.route("/mobile/levelup.php", "", e::levelup);
        site.route("/mobile/abilities.php", "", e::abilities);
        site.route("/mobile/lb_abilities.php", "", e::useAbility);
    }

    // ---- likes, rates and profile viewers (kept by MembersState) ----

    /** myalerts.php cat=forme, forme_filter 131 (likes), 11 (rates) or 46 (profile viewers). */
    private Map<String, Object> forMe(Call call) {
        Member me = site.sessionMember(call);
        if (!call.param("cat").equals("forme")) {
            throw new Site.Refusal("Unknown request: myalerts.php cat=" + call.param("cat"));
        }
        String filter = call.param("forme_filter");
        List<Map<String, Object>> items = new ArrayList<>();
        switch (filter) {
            case TYPE_LIKES -> {
                for (String id : members.likesOf(me.id)) items.add(alert(me, id, TYPE_LIKES, "liked you"));
            }
            case TYPE_RATES -> {
                for (String id : ratersOf(me.id)) {
                    items.add(alert(me, id, TYPE_RATES, "rated you " + members.rating(id, me.id)));
                }
            }
            case TYPE_VIEWS -> {
                for (String id : members.viewsOf(me.id)) items.add(alert(me, id, TYPE_VIEWS, "viewed your profile"));
            }
            default -> throw new Site.Refusal("Unknown filter: " + filter);
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("alerts", items);
        return reply;
    }

    /** Who rated this member, the latest first. */
    private List<String> ratersOf(String memberId) {
        List<String> out = new ArrayList<>(members.ratesOf(memberId).keySet());
        java.util.Collections.reverse(out);
        return out;
    }

    /** likes.php with one of the like-back filters as a parameter set to 1. VIP only. */
    private Map<String, Object> likeBacks(Call call) {
        Member me = site.sessionMember(call);
        String[] filters = {"likebacks", "nolikebacks", "ivelikedback", "ivenotlikedback", "superlikes", "ivenotsuperlikedback"};
        String filter = firstSet(call, filters);
        if (filter == null) throw new Site.Refusal("Please choose which likes to see.");
        if (!me.vip) {
            throw new Site.Refusal("Like backs are for VIP members only. Upgrade to VIP to see them.");
        }
        List<String> mine = new ArrayList<>();
        for (Member m : state.members()) {
            if (members.liked(me.id, m.id)) mine.add(m.id);
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("likebacks", backs(me, filter.replace("like", "X"), mine, members.likesOf(me.id),
                TYPE_LIKES, "liked"));
        return reply;
    }

    /** rates.php with one of the rate-back filters as a parameter set to 1. VIP only. */
    private Map<String, Object> rateBacks(Call call) {
        Member me = site.sessionMember(call);
        String[] filters = {"ratebacks", "noratebacks", "iveratedback", "ivenotratedback"};
        String filter = firstSet(call, filters);
        if (filter == null) throw new Site.Refusal("Please choose which rates to see.");
        if (!me.vip) {
            throw new Site.Refusal("Rate backs are for VIP members only. Upgrade to VIP to see them.");
        }
        List<String> mine = new ArrayList<>();
        for (Member m : state.members()) {
            if (members.rating(me.id, m.id) > 0) mine.add(m.id);
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("ratebacks", backs(me, filter.replace("rate", "X"), mine, ratersOf(me.id), TYPE_RATES, "rated"));
        return reply;
    }

    /**
     * The members of a back filter (like and rate spelled X), from whom I X'd (mine) and who X'd
     * me (theirs, latest first). A like or a rate is once per pair here, so "back" means both
     * ways: Xbacks whom I X'd and who X'd me too; noXbacks whom I X'd and who have not X'd me;
     * iveXdback who X'd me and whom I X'd too; ivenotXdback who X'd me and whom I have not X'd.
     * There are no super likes, so those two lists are empty.
     */
    private List<Map<String, Object>> backs(Member me, String filter, List<String> mine, List<String> theirs,
            String type, String verb) {
        List<String> picked = new ArrayList<>();
        String desc;
        switch (filter) {
            case "Xbacks" -> {
                for (String id : mine) if (theirs.contains(id)) picked.add(id);
                desc = verb + " you back";
            }
            case "noXbacks" -> {
                for (String id : mine) if (!theirs.contains(id)) picked.add(id);
                desc = "hasn't " + verb + " you back";
            }
            case "iveXdback" -> {
                for (String id : theirs) if (mine.contains(id)) picked.add(id);
                desc = "you " + verb + " them back";
            }
            case "ivenotXdback" -> {
                for (String id : theirs) if (!mine.contains(id)) picked.add(id);
                desc = verb + " you";
            }
            default -> desc = "";
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (String id : picked) items.add(alert(me, id, type, desc));
        return items;
    }

    /** One siteObjects.AlertItem about member id (times are not kept, so time is empty). */
    private Map<String, Object> alert(Member me, String id, String type, String description) {
        Member by = state.member(id);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("by_user_id", id);
        item.put("dname", by == null ? "" : by.nickname);
        item.put("lclass_color", by == null ? "FFFFFF" : by.classColor());
        item.put("photo_url", by == null ? "" : site.imageUrl(by.profilePhoto()));
        item.put("type", type);
        item.put("time", "");
        item.put("description", description);
        item.put("isliked", members.liked(me.id, id) ? "1" : "0");
        item.put("israted", String.valueOf(members.rating(me.id, id)));
        item.put("isonline", by != null && state.isOnline(by));
        return item;
    }

    // ---- leaderboards ----

    /** leaderboards.php action = board value, idx = page from 0. */
    private Map<String, Object> leaderboard(Call call) {
        Member me = site.sessionMember(call);
        String board = call.param("action");
        ToDoubleFunction<Member> score;
        java.util.function.Function<Member, String> status;
        switch (board) {
            case "top_rated" -> {
                score = m -> average(members.ratesOf(m.id));
                status = m -> String.format(Locale.US, "Average %.1f from %s", average(members.ratesOf(m.id)),
                        plural(members.ratesOf(m.id).size(), "rate"));
            }
            case "most_points" -> {
                score = m -> m.points;
                status = m -> String.format(Locale.US, "%,d points", m.points);
            }
            case "most_viewed" -> {
                score = m -> members.viewsOf(m.id).size();
                status = m -> plural(members.viewsOf(m.id).size(), "profile view");
            }
            default -> {
                score = m -> members.likesOf(m.id).size();
                status = m -> plural(members.likesOf(m.id).size(), "like");
            }
        }
        List<Member> ranked = new ArrayList<>(state.members());
        ranked.sort(Comparator.comparingDouble(score).reversed().thenComparing(m -> m.id));
        int page = intParam(call, "idx");
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = page * PAGE; i < Math.min(ranked.size(), (page + 1) * PAGE); i++) {
            Member m = ranked.get(i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("user_id", m.id);
            item.put("rank", String.valueOf(i + 1));
            item.put("dname", m.nickname);
            item.put("lclass_color", m.classColor());
            item.put("photo_url", site.imageUrl(m.profilePhoto()));
            item.put("status", status.apply(m));
            item.put("isliked", members.liked(me.id, m.id) ? "1" : "0");
            item.put("israted", String.valueOf(members.rating(me.id, m.id)));
            item.put("isonline", state.isOnline(m));
            items.add(item);
        }
        List<Map<String, Object>> boards = new ArrayList<>();
        for (String[] b : BOARDS) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("title", b[1]);
            o.put("value", b[0]);
            boards.add(o);
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("leaderboard", items);
        reply.put("leaderboard_list", boards);
        return reply;
    }

    private static double average(Map<String, Integer> rates) {
        if (rates.isEmpty()) return 0;
        double sum = 0;
        for (int r : rates.values()) sum += r;
        return sum / rates.size();
    }

    // ---- spotlight ----

    /**
     * spotlight.php (no accessToken; the cookie names the member): for_uid reads the spotlight,
     * bid places a bid in credits for the next one. A bid is paid at once; an outbid bidder gets
     * theirs back.
     */
    private Map<String, Object> spotlight(Call call) {
        Member me = site.sessionMember(call);
        Map<String, Object> reply;
        if (call.has("bid")) {
            int bid;
            try {
                bid = Integer.parseInt(call.param("bid").trim());
            } catch (NumberFormatException e) {
                bid = 0;
            }
            if (bid <= 0) throw new Site.Refusal("Please enter your bid in credits.");
            int minimum = minimumBid();
            if (bid < minimum) throw new Site.Refusal("The minimum bid is " + minimum + " credits.");
            int refund = me.id.equals(social.bidderId) ? social.currentBid : 0;
            if (bid > me.credits + refund) {
                throw new Site.Refusal("You don't have enough credits for a bid of " + bid
                        + ". Your balance is " + me.credits + " credits.");
            }
            Member previous = state.member(social.bidderId);
            if (previous != null) state.setCredits(previous.id, previous.credits + social.currentBid);
            state.setCredits(me.id, me.credits - bid);
            social.bidderId = me.id;
            social.currentBid = bid;
            reply = reply(call, me);
            reply.put("message", message("Spotlight", "Your bid of " + bid
                    + " credits is the highest for the next spotlight."));
        } else {
            reply = reply(call, me);
            Member star = state.member(social.spotlightId);
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("name", star == null ? "" : star.nickname);
            s.put("img", star == null ? "" : site.imageUrl(star.profilePhoto()));
            s.put("user_id", star == null ? "" : star.id);
            s.put("lclass_color", star == null ? "FFFFFF" : star.classColor());
            s.put("pitch", star == null ? "" : star.status);
            s.put("winning_bid", String.valueOf(social.winningBid));
            s.put("current_bid", String.valueOf(social.currentBid));
            s.put("minimum_bid", String.valueOf(minimumBid()));
            s.put("minimum_bid_txt", minimumBid() + " Credits");
            s.put("next_spotlight", "The highest bid takes the next spotlight.");
            reply.put("spotlight", s);
        }
        return reply;
    }

    private int minimumBid() {
        return Math.max(SocialState.SPOTLIGHT_MINIMUM, social.currentBid + 1);
    }

    // ---- owned ----

    /** owned.php feed=1, u: who owns u, whom u owns, the transactions and stats. */
    private Map<String, Object> owned(Call call) {
        Member me = site.sessionMember(call);
        if (!call.param("feed").equals("1")) {
            throw new Site.Refusal("Unknown request: owned.php without feed");
        }
        Member u = state.member(call.param("u"));
        if (u == null) throw new Site.Refusal("No member was found.");
        List<Map<String, Object>> members = new ArrayList<>();
        int value = 0;
        for (SocialState.Purchase p : social.purchases) {
            if (p.buyer.equals(u.id) && u.id.equals(social.owners.get(p.member)) && !containsMember(members, p.member)) {
                Member m = state.member(p.member);
                if (m == null) continue;
                Map<String, Object> item = ownedItem(m);
                item.put("desc", "Bought for " + social.prices.getOrDefault(m.id, p.price) + " credits");
                members.add(item);
                value += social.prices.getOrDefault(m.id, p.price);
            }
        }
        Member owner = state.member(social.owners.get(u.id));
        Map<String, Object> ownerItem;
        if (owner != null) {
            ownerItem = ownedItem(owner);
            ownerItem.put("desc", "");
        } else {
            ownerItem = new LinkedHashMap<>();
            ownerItem.put("user_id", "0");
            ownerItem.put("dname", "");
            ownerItem.put("photo_url", "");
            ownerItem.put("lclass_color", "FFFFFF");
            ownerItem.put("desc", "Nobody owns " + (u == me ? "you" : u.nickname) + " yet.");
            ownerItem.put("lockdown", false);
        }
        List<Map<String, Object>> feed = new ArrayList<>();
        for (int i = social.purchases.size() - 1; i >= 0; i--) {
            SocialState.Purchase p = social.purchases.get(i);
            if (!p.buyer.equals(u.id) && !p.member.equals(u.id)) continue;
            Member buyer = state.member(p.buyer);
            Member bought = state.member(p.member);
            if (buyer == null || bought == null) continue;
            Member other = p.buyer.equals(u.id) ? bought : buyer;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("user_id", other.id);
            item.put("dname", other.nickname);
            item.put("photo_url", site.imageUrl(other.profilePhoto()));
            item.put("lclass_color", other.classColor());
            item.put("desc", "<b>" + buyer.nickname + "</b> bought <b>" + bought.nickname + "</b> for "
                    + p.price + " credits, " + ago(p.time));
            feed.add(item);
        }
        String stats = "Value: " + social.prices.getOrDefault(u.id, 50) + " credits\n"
                + "Owner: " + (owner == null ? "nobody" : owner.nickname) + "\n"
                + "Members owned: " + members.size() + " (worth " + value + " credits)";
        Map<String, Object> reply = reply(call, me);
        reply.put("ownedfeed", feed);
        reply.put("ownedmembers", members);
        reply.put("ownedstats", stats);
        reply.put("ownedrules", "Buy a member from their profile to own them. Whoever buys them from you next pays"
                + " more, and the difference is yours. A member in lockdown cannot be bought.");
        reply.put("owner", ownerItem);
        return reply;
    }

    private Map<String, Object> ownedItem(Member m) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("user_id", m.id);
        item.put("dname", m.nickname);
        item.put("photo_url", site.imageUrl(m.profilePhoto()));
        item.put("lclass_color", m.classColor());
        item.put("desc", "");
        item.put("lockdown", false);
        return item;
    }

    private static boolean containsMember(List<Map<String, Object>> items, String id) {
        for (Map<String, Object> i : items) {
            if (id.equals(i.get("user_id"))) return true;
        }
        return false;
    }

    // ---- secret admirer ----

    /**
     * match.php (POST), told apart by a flag: match_init (people to admire: g, range, idx),
     * add / profile_add (admire someone), admire (whom I admire, idx), matches (mutual, idx),
     * guess (the guess board), guess_match (u), remove_admired / remove_matches (confirm, remove),
     * payfine, buymore. Removing a match costs a fine; until it is paid every list answers
     * payfine true.
     */
    private Map<String, Object> match(Call call) {
        Member me = site.sessionMember(call);
        if (call.has("match_init")) return people(call, me);
        if (call.has("add")) return admire(call, me, call.param("add"));
        if (call.has("profile_add")) return admire(call, me, call.param("profile_add"));
        if (call.has("admire")) return secretList(call, me, "admired", new ArrayList<>(social.admiredBy(me.id)));
        if (call.has("matches")) return secretList(call, me, "matches", matchesOf(me.id));
        if (call.has("guess_match")) return guess(call, me);
        if (call.has("guess")) return guessBoard(call, me);
        if (call.has("remove_admired")) return removeAdmired(call, me);
        if (call.has("remove_matches")) return removeMatch(call, me);
        if (call.has("payfine")) return payFine(call, me);
        if (call.has("buymore")) return buyGuesses(call, me);
        throw new Site.Refusal("Unknown request: match.php");
    }

    private Map<String, Object> people(Call call, Member me) {
        String gender = call.param("g");
        String range = call.param("range");
        List<Member> found = new ArrayList<>();
        for (Member m : state.members()) {
            if (m == me || social.admiredBy(me.id).contains(m.id)) continue;
            if (!gender.isEmpty() && !m.gender.equalsIgnoreCase(gender)) continue;
            if (!inAgeRange(m.age(), range)) continue;
            found.add(m);
        }
        Map<String, Object> reply = secretReply(call, me);
        reply.put("people", page(found, intParam(call, "idx"), PEOPLE_PAGE, me));
        return reply;
    }

    private static boolean inAgeRange(String ageText, String range) {
        int age;
        try {
            age = Integer.parseInt(ageText);
        } catch (NumberFormatException e) {
            return range.isEmpty() || range.equals("A");
        }
        return switch (range) {
            case "B" -> age >= 18 && age <= 25;
            case "C" -> age >= 26 && age <= 32;
            case "D" -> age >= 33 && age <= 40;
            case "E" -> age > 40;
            default -> true;
        };
    }

    private Map<String, Object> admire(Call call, Member me, String id) {
        Member target = state.member(id);
        if (target == null) throw new Site.Refusal("This member no longer exists.");
        if (target == me) throw new Site.Refusal("You can't admire yourself.");
        boolean fined = social.fined.contains(me.id);
        boolean added = false;
        String text;
        if (fined) {
            text = fineText();
        } else if (!social.admire(me.id, target.id)) {
            throw new Site.Refusal("You already admire " + target.nickname + ".");
        } else {
            added = true;
            text = social.admiredBy(target.id).contains(me.id)
                    ? "It's a match! You and " + target.nickname + " admire each other."
                    : "You now admire " + target.nickname + " in secret.";
        }
        Map<String, Object> reply = secretReply(call, me);
        reply.put("secretadmireradded", added);
        reply.put("message", message("Secret Admirer", text));
        return reply;
    }

    private List<String> matchesOf(String memberId) {
        List<String> out = new ArrayList<>();
        for (String id : social.admiredBy(memberId)) {
            if (social.admiredBy(id).contains(memberId)) out.add(id);
        }
        return out;
    }

    private Map<String, Object> secretList(Call call, Member me, String key, List<String> ids) {
        List<Member> members = new ArrayList<>();
        for (String id : ids) {
            Member m = state.member(id);
            if (m != null) members.add(m);
        }
        Map<String, Object> reply = secretReply(call, me);
        reply.put(key, page(members, intParam(call, "idx"), PEOPLE_PAGE, me));
        return reply;
    }

    /** The guess board: the next admirer not yet guessed among up to five other members, by id. */
    private Map<String, Object> guessBoard(Call call, Member me) {
        List<String> left = unguessedAdmirers(me.id);
        List<Member> board = new ArrayList<>();
        if (!left.isEmpty()) {
            String admirer = left.get(0);
            social.boardAdmirer.put(me.id, admirer);
            List<Member> decoys = new ArrayList<>();
            for (Member m : state.members()) {
                if (m != me && !m.id.equals(admirer) && !left.contains(m.id)) decoys.add(m);
            }
            board.addAll(decoys.subList(0, Math.min(5, decoys.size())));
            board.add(state.member(admirer));
            board.sort(Comparator.comparing(m -> m.id));
        } else {
            social.boardAdmirer.remove(me.id);
        }
        Map<String, Object> reply = secretReply(call, me);
        reply.put("guessmembers", page(board, 0, board.size() + 1, me));
        reply.put("guessesremaining", String.valueOf(guessesLeft(me.id)));
        return reply;
    }

    private List<String> unguessedAdmirers(String memberId) {
        List<String> out = new ArrayList<>();
        for (String id : social.admirersOf(memberId)) {
            if (!social.guessedBy(memberId).contains(id)) out.add(id);
        }
        return out;
    }

    private int guessesLeft(String memberId) {
        return social.guesses.getOrDefault(memberId, SocialState.GUESSES);
    }

    /** guess_match, u: "1" right, "0" wrong, "2" when no guesses are left. */
    private Map<String, Object> guess(Call call, Member me) {
        String admirer = social.boardAdmirer.get(me.id);
        if (admirer == null) throw new Site.Refusal("There is nobody left to guess. Check back later!");
        Member guessed = state.member(call.param("u"));
        if (guessed == null) throw new Site.Refusal("This member no longer exists.");
        int left = guessesLeft(me.id);
        String result;
        String text;
        if (left <= 0) {
            result = "2";
            text = "You're out of guesses. Buy more guesses or guess your next admirer.";
        } else if (guessed.id.equals(admirer)) {
            result = "1";
            social.guessedBy(me.id).add(admirer);
            social.boardAdmirer.remove(me.id);
            social.guesses.put(me.id, SocialState.GUESSES);
            left = SocialState.GUESSES;
            text = "You guessed right! " + guessed.nickname + " is your secret admirer.";
        } else {
            result = "0";
            left--;
            social.guesses.put(me.id, left);
            text = left == 0 ? "Wrong guess. You're out of guesses." : "Wrong guess. " + plural(left, "guess") + " left.";
        }
        Map<String, Object> reply = secretReply(call, me);
        reply.put("matchresult", result);
        reply.put("guessmessage", text);
        reply.put("guessesremaining", String.valueOf(left));
        return reply;
    }

    private Map<String, Object> removeAdmired(Call call, Member me) {
        Member target = state.member(call.param("remove"));
        if (!call.param("confirm").equals("1")) throw new Site.Refusal("Please confirm the removal.");
        if (target == null || !social.admiredBy(me.id).remove(target.id)) {
            throw new Site.Refusal("You don't admire " + (target == null ? "this member" : target.nickname) + ".");
        }
        Map<String, Object> reply = secretReply(call, me);
        reply.put("isremoved", true);
        reply.put("message", message("Secret Admirer", target.nickname + " was removed from the people you admire."));
        return reply;
    }

    private Map<String, Object> removeMatch(Call call, Member me) {
        Member target = state.member(call.param("remove"));
        if (!call.param("confirm").equals("1")) throw new Site.Refusal("Please confirm the removal.");
        if (target == null || !matchesOf(me.id).contains(target.id)) {
            throw new Site.Refusal((target == null ? "This member" : target.nickname) + " is not one of your matches.");
        }
        social.admiredBy(me.id).remove(target.id);
        social.fined.add(me.id);
        Map<String, Object> reply = secretReply(call, me);
        reply.put("isremoved", true);
        reply.put("message", message("Secret Admirer", target.nickname + " was removed from your matches. "
                + "Pay the " + SocialState.FINE + " credit fine to keep playing."));
        return reply;
    }

    private Map<String, Object> payFine(Call call, Member me) {
        if (!social.fined.contains(me.id)) throw new Site.Refusal("You have no fine to pay.");
        if (me.credits < SocialState.FINE) {
            throw new Site.Refusal("You need " + SocialState.FINE + " credits to pay the fine. Your balance is "
                    + me.credits + " credits.");
        }
        state.setCredits(me.id, me.credits - SocialState.FINE);
        social.fined.remove(me.id);
        Map<String, Object> reply = reply(call, me);
        reply.put("finepaid", true);
        reply.put("message", message("Secret Admirer", "Fine paid. You can play again."));
        return reply;
    }

    private Map<String, Object> buyGuesses(Call call, Member me) {
        if (me.credits < SocialState.GUESSES_PRICE) {
            throw new Site.Refusal("You need " + SocialState.GUESSES_PRICE + " credits to buy " + SocialState.GUESSES
                    + " more guesses. Your balance is " + me.credits + " credits.");
        }
        state.setCredits(me.id, me.credits - SocialState.GUESSES_PRICE);
        social.guesses.put(me.id, guessesLeft(me.id) + SocialState.GUESSES);
        Map<String, Object> reply = secretReply(call, me);
        reply.put("buyguessmessage", "");
        reply.put("guessesremaining", String.valueOf(guessesLeft(me.id)));
        return reply;
    }

    private String fineText() {
        return "You removed a match. Pay the " + SocialState.FINE + " credit fine to keep playing Secret Admirer.";
    }

    /** session, user, payfine, message and the three counts. */
    private Map<String, Object> secretReply(Call call, Member me) {
        Map<String, Object> reply = reply(call, me);
        boolean fined = social.fined.contains(me.id);
        reply.put("payfine", fined);
        reply.put("message", message("Secret Admirer", fined ? fineText() : ""));
        Map<String, Object> counts = new LinkedHashMap<>();
        counts.put("myadmirers", String.valueOf(social.admiredBy(me.id).size()));
        counts.put("admirers", String.valueOf(unguessedAdmirers(me.id).size()));
        counts.put("matches", String.valueOf(matchesOf(me.id).size()));
        reply.put("secretadmirercounts", counts);
        return reply;
    }

    /** One page of members as siteObjects.SecretAdmirerItem. */
    private List<Map<String, Object>> page(List<Member> members, int page, int size, Member viewer) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = page * size; i < Math.min(members.size(), (page + 1) * size); i++) {
            Member m = members.get(i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("user_id", m.id);
            item.put("dname", m.nickname);
            item.put("dob", m.age());
            item.put("place", m.place);
            item.put("status", m.status);
            item.put("photo_count", String.valueOf(m.photos.size()));
            item.put("photo_url", site.imageUrl(m.profilePhoto()));
            item.put("lclass", String.valueOf(m.levelClass()));
            item.put("lclass_color", m.classColor());
            item.put("has_salute", false);
            item.put("guessStatus", 0);
            item.put("isonline", state.isOnline(m));
            items.add(item);
        }
        return items;
    }

    // ---- crushes ----

    /**
     * my_crushes.php: reveals who has a crush on the member. Revealing new crushes costs
     * REVEAL_COST ability points; crushes already revealed show for free.
     */
    private Map<String, Object> myCrushes(Call call) {
        Member me = site.sessionMember(call);
        LinkedHashMap<String, Boolean> mine = social.crushes.computeIfAbsent(me.id, k -> new LinkedHashMap<>());
        boolean hidden = mine.containsValue(false);
        String spent = "";
        if (hidden) {
            int points = social.abilityPoints(me.id);
            if (points < SocialState.REVEAL_COST) {
                throw new Site.Refusal("You need " + SocialState.REVEAL_COST + " ability points to reveal your crushes."
                        + " You have " + points + ".");
            }
            social.setAbilityPoints(me.id, points - SocialState.REVEAL_COST);
            mine.replaceAll((k, v) -> true);
            spent = " (" + SocialState.REVEAL_COST + " ability points spent)";
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (String id : mine.keySet()) {
            Member m = state.member(id);
            if (m == null) continue;
            Map<String, Object> item = ownedItem(m);
            item.put("desc", "Has a crush on you");
            items.add(item);
        }
        String text = items.isEmpty() ? "Nobody has a crush on you yet."
                : (items.size() == 1 ? "1 member has" : items.size() + " members have") + " a crush on you" + spent + ".";
        Map<String, Object> reply = reply(call, me);
        reply.put("crushes_msg", text);
        reply.put("crushes", items);
        return reply;
    }

    // ---- marriages bought ----

    /**
     * marriage.php buy=1 or divorce=1 with the pair a and b (the member is one of them). A
     * marriage needs the two to be engaged (MembersState) and costs MARRIAGE_COST credits; the
     * engagement becomes a marriage. Anything else is the members area's (proposals).
     */
    private Map<String, Object> marriage(Call call) {
        Member me = site.sessionMember(call);
        String buyOrDivorce = call.has("buy") ? "buy" : call.has("divorce") ? "divorce" : null;
        if (buyOrDivorce == null) throw new Site.Refusal("Unknown request: marriage.php");
        String a = call.param("a");
        String b = call.param("b");
        String other = me.id.equals(a) ? b : me.id.equals(b) ? a : null;
        if (other == null) throw new Site.Refusal("You can only do this for yourself.");
        Member partner = state.member(other);
        if (partner == null) throw new Site.Refusal("Please choose your partner first.");
        String text;
        if (buyOrDivorce.equals("buy")) {
            if (social.spouses.containsKey(me.id)) throw new Site.Refusal("You are already fuMarried.");
            if (!partner.id.equals(members.fiance(me.id))) {
                throw new Site.Refusal("You need to be engaged to " + partner.nickname + " to get fuMarried.");
            }
            if (me.credits < SocialState.MARRIAGE_COST) {
                throw new Site.Refusal("You need " + SocialState.MARRIAGE_COST + " credits to buy a fuMarriage. Your"
                        + " balance is " + me.credits + " credits.");
            }
            state.setCredits(me.id, me.credits - SocialState.MARRIAGE_COST);
            members.callOff(me.id);
            social.spouses.put(me.id, partner.id);
            social.spouses.put(partner.id, me.id);
            text = "Congratulations! You and " + partner.nickname + " are fuMarried.";
        } else {
            if (!partner.id.equals(social.spouses.get(me.id))) {
                throw new Site.Refusal("You are not fuMarried to " + partner.nickname + ".");
            }
            social.spouses.remove(me.id);
            social.spouses.remove(partner.id);
            text = "You and " + partner.nickname + " are fuDivorced.";
        }
        Map<String, Object> proposals = new LinkedHashMap<>();
        List<Map<String, Object>> received = new ArrayList<>();
        for (MembersState.Proposal p : members.proposalsTo(me.id)) received.add(proposalItem(p, p.from));
        List<Map<String, Object>> sent = new ArrayList<>();
        for (MembersState.Proposal p : members.proposalsFrom(me.id)) sent.add(proposalItem(p, p.to));
        proposals.put("received", received);
        proposals.put("sent", sent);
        Map<String, Object> reply = reply(call, me);
        reply.put("proposals", proposals);
        reply.put("message", message("fuMarriage", text));
        return reply;
    }

    /** A siteObjects.ProposalItem, as the members area answers them. */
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
        i.put("cost", String.valueOf(SocialState.MARRIAGE_COST));
        return i;
    }

    // ---- blocked members ----

    /** blockuser.php: the list; remove = unblock; block_id with confirm = block. */
    private Map<String, Object> blockUser(Call call) {
        Member me = site.sessionMember(call);
        LinkedHashSet<String> mine = social.blocked.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
        Map<String, Object> reply;
        if (call.has("remove")) {
            Member target = state.member(call.param("remove"));
            if (target == null || !mine.remove(target.id)) {
                throw new Site.Refusal((target == null ? "This member" : target.nickname) + " is not on your blocked list.");
            }
            reply = reply(call, me);
            reply.put("message", message("", target.nickname + " has been unblocked."));
            reply.put("blocked", false);
        } else if (call.has("block_id")) {
            Member target = state.member(call.param("block_id"));
            if (target == null) throw new Site.Refusal("This member no longer exists.");
            if (target == me) throw new Site.Refusal("You can't block yourself.");
            if (!call.param("confirm").equals("1")) throw new Site.Refusal("Please confirm the block.");
            if (!mine.add(target.id)) throw new Site.Refusal(target.nickname + " is already blocked.");
            reply = reply(call, me);
            reply.put("message", message("", target.nickname + " has been blocked."));
            reply.put("blocked", true);
        } else {
            List<Map<String, Object>> items = new ArrayList<>();
            for (String id : mine) {
                Member m = state.member(id);
                if (m == null) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("user_id", m.id);
                item.put("dname", m.nickname);
                item.put("lclass_color", m.classColor());
                item.put("photo_url", site.imageUrl(m.profilePhoto()));
                items.add(item);
            }
            reply = reply(call, me);
            reply.put("blockedusers", items);
        }
        return reply;
    }

    // ---- achievements ----

    /** An achievement: id, name, description, group, points, rarity, goal (0 = needs the help button). */
    private record Achievement(String id, String name, String desc, String group, int pts, String rarity, int goal,
            String help) {
    }

    private static final Achievement[] ACHIEVEMENTS = {
            new Achievement("1", "Liked!", "Get your first like.", "social", 10, "bronze", 1, ""),
            new Achievement("2", "Popular", "Get 3 likes.", "social", 25, "silver", 3, ""),
            new Achievement("3", "Rated", "Get rated by another member.", "social", 10, "bronze", 1, ""),
            new Achievement("4", "Photogenic", "Have 2 photos in your albums.", "photos", 15, "bronze", 2, ""),
            new Achievement("5", "Mingler", "Reach level 3.", "levels", 25, "gold", 3, ""),
            new Achievement("6", "Big Spender", "Buy bling for a friend.", "shop", 50, "platinum", 0, "Bling Shop"),
            new Achievement("7", "Social Butterfly", "Say hi to the members online.", "social", 20, "silver", 0,
                    "Online Members"),
    };
    private static final String[][] ACHIEVEMENT_GROUPS = {
            {"0", "All"}, {"social", "Social"}, {"photos", "Photos"}, {"levels", "Levels"}, {"shop", "Shop"}};

    /** Progress of member m towards a (0 for the help ones). */
    private int progress(Achievement a, Member m) {
        return switch (a.id) {
            case "1", "2" -> members.likesOf(m.id).size();
            case "3" -> members.ratesOf(m.id).size();
            case "4" -> m.photos.size();
            case "5" -> m.level();
            default -> 0;
        };
    }

    private boolean completed(Achievement a, Member m) {
        return a.goal > 0 && progress(a, m) >= a.goal;
    }

    /** m's completed achievements as stats.php gives them: count, points and the latest (the last
     *  completed in table order, first in achievements.php's newest-first list). */
    static String[] achievementStats(Site site, Member m) {
        SocialEndpoints e = new SocialEndpoints(site);
        int done = 0, points = 0;
        String latest = "None yet";
        for (Achievement a : ACHIEVEMENTS) {
            if (!e.completed(a, m)) continue;
            done++;
            points += a.pts;
            latest = a.name;
        }
        return new String[] {String.valueOf(done), String.valueOf(points), latest};
    }

    /** achievements.php u, sortby new (all), completed or incomplete. */
    private Map<String, Object> achievements(Call call) {
        Member me = site.sessionMember(call);
        Member u = state.member(call.param("u"));
        if (u == null) throw new Site.Refusal("No member was found.");
        String sort = call.param("sortby");
        List<Map<String, Object>> items = new ArrayList<>();
        int plat = 0, gold = 0, silver = 0, bronze = 0;
        for (Achievement a : ACHIEVEMENTS) {
            boolean complete = completed(a, u);
            if (complete) {
                switch (a.rarity) {
                    case "platinum" -> plat++;
                    case "gold" -> gold++;
                    case "silver" -> silver++;
                    default -> bronze++;
                }
            }
            if (sort.equals("completed") && !complete) continue;
            if (sort.equals("incomplete") && complete) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", a.name);
            item.put("a_id", a.id);
            item.put("desc", a.desc);
            item.put("pts", String.valueOf(a.pts));
            item.put("help", complete ? "" : a.help);
            item.put("completed_date", complete ? "Completed" : "");
            item.put("req_id", !complete && a.goal > 0 ? a.id : "");
            item.put("progress_completed", String.valueOf(Math.min(progress(a, u), Math.max(a.goal, 0))));
            item.put("progress_required", String.valueOf(a.goal));
            item.put("group_id", a.group);
            item.put("rarity", site.imageUrl("rarity_" + a.rarity));
            item.put("trophy", complete ? site.imageUrl("trophy_" + a.rarity) : "");
            items.add(item);
        }
        if (sort.equals("new")) java.util.Collections.reverse(items);
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("plat", String.valueOf(plat));
        stats.put("gold", String.valueOf(gold));
        stats.put("silver", String.valueOf(silver));
        stats.put("bronze", String.valueOf(bronze));
        String[] mine = achievementStats(site, u); // as stats.php counts them
        stats.put("my_achievements", mine[0]);
        stats.put("total_achievements", String.valueOf(ACHIEVEMENTS.length));
        stats.put("achievement_points", mine[1]);
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("id", u.id);
        summary.put("nickname", u.nickname);
        summary.put("lclass_color", u.classColor());
        List<Map<String, Object>> groups = new ArrayList<>();
        for (String[] g : ACHIEVEMENT_GROUPS) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("type", g[0]);
            o.put("title", g[1]);
            groups.add(o);
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("achievement_stats", stats);
        reply.put("achievements", items);
        reply.put("usersummary", summary);
        reply.put("achievement_groups", groups);
        return reply;
    }

    /** recentachievers.php aid, idx: members who completed the achievement, the furthest first. */
    private Map<String, Object> recentAchievers(Call call) {
        Member me = site.sessionMember(call);
        Achievement found = null;
        for (Achievement a : ACHIEVEMENTS) {
            if (a.id.equals(call.param("aid"))) found = a;
        }
        if (found == null) throw new Site.Refusal("That achievement does not exist.");
        final Achievement a = found;
        List<Member> achievers = new ArrayList<>();
        for (Member m : state.members()) {
            if (completed(a, m)) achievers.add(m);
        }
        achievers.sort(Comparator.comparingInt((Member m) -> progress(a, m)).reversed().thenComparing(m -> m.id));
        int page = intParam(call, "idx");
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = page * PAGE; i < Math.min(achievers.size(), (page + 1) * PAGE); i++) {
            Member m = achievers.get(i);
            items.add(memberRow(me, m, "Completed " + a.name));
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("achievers", items);
        return reply;
    }

    /** A member row (RecentAchieversItem, RecentLevelupItem) with the viewer's like and rate. */
    private Map<String, Object> memberRow(Member viewer, Member m, String status) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("user_id", m.id);
        item.put("dname", m.nickname);
        item.put("lclass_color", m.classColor());
        item.put("photo_url", site.imageUrl(m.profilePhoto()));
        item.put("status", status);
        item.put("isliked", members.liked(viewer.id, m.id) ? "1" : "0");
        item.put("israted", String.valueOf(members.rating(viewer.id, m.id)));
        item.put("isonline", state.isOnline(m));
        return item;
    }

    // ---- level up ----

    /**
     * levelup.php u, l (level, default the next one): the requirements of that level with u's
     * progress, its rewards and the members at that level. A member without a photo gets no
     * requirements but the steps to start with (upload a primary photo, meet members online).
     */
    private Map<String, Object> levelup(Call call) {
        Member me = site.sessionMember(call);
        Member u = state.member(call.param("u"));
        if (u == null) throw new Site.Refusal("No member was found.");
        int max = Member.LEVEL_POINTS.length;
        int level = u.level() + 1;
        if (call.has("l")) {
            try {
                level = Integer.parseInt(call.param("l").trim());
            } catch (NumberFormatException e) {
                level = -1;
            }
        }
        if (level < 2 || level > max) throw new Site.Refusal("There is no level " + call.param("l") + " to reach.");
        List<Map<String, Object>> requirements = new ArrayList<>();
        List<Map<String, Object>> instructions = new ArrayList<>();
        String text;
        instructions.add(instruction("add_photo", u.photos.isEmpty() ? "Upload a Primary Photo" : "Upload a Photo",
                "photoupload"));
        instructions.add(instruction("online_now_btn_like", "Like the members online", "onlinenow"));
        if (u.photos.isEmpty() && u == me) {
            text = "Upload a primary photo to start leveling up.<br>Tap a step below.";
        } else {
            int points = Member.LEVEL_POINTS[level - 1];
            int photos = Math.min(level - 1, 3);
            int likesNeeded = (level - 1) * 2;
            int likes = members.likesOf(u.id).size();
            requirements.add(requirement("Points", "Earn points by liking, rating and chatting.", u.points, points, "points"));
            requirements.add(requirement("Photos", "Photos in your albums.", u.photos.size(), photos, "photos"));
            requirements.add(requirement("Likes", "Likes from other members.", likes, likesNeeded, "likes"));
            text = "Level " + level + " requirements";
        }
        List<Map<String, Object>> rewards = new ArrayList<>();
        rewards.add(reward("badge_level_" + level, "Level " + level + " Badge", "Shows on your profile."));
        rewards.add(reward("credits", (level * 10) + " Credits", "Added to your balance."));
        List<Map<String, Object>> recent = new ArrayList<>();
        for (Member m : state.members()) {
            if (m != me && m.level() == level) recent.add(memberRow(me, m, "Reached level " + level));
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("message", message("Level Up", text));
        reply.put("levelup", requirements);
        reply.put("levelupinstr", instructions);
        reply.put("max_level", String.valueOf(max));
        reply.put("leveluprewards", rewards);
        reply.put("levelups", recent);
        return reply;
    }

    private static Map<String, Object> requirement(String label, String desc, int value, int required, String unit) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("label", label);
        r.put("desc", desc);
        r.put("required", String.valueOf(required));
        r.put("value", String.valueOf(value));
        r.put("unit_label", unit);
        r.put("status", value >= required ? 1 : 0);
        return r;
    }

    private static Map<String, Object> instruction(String img, String text, String open) {
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("img", img);
        i.put("text", text);
        i.put("open", open);
        return i;
    }

    private Map<String, Object> reward(String img, String name, String desc) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("img", site.imageUrl(img));
        r.put("name", name);
        r.put("desc", desc);
        return r;
    }

    // ---- abilities ----

    /**
     * abilities.php: log 0 (my abilities), 1 (exercised) or 2 (received); reset_points=1 (POST)
     * buys the ability points back up to the limit for ABILITY_RESET_COST credits.
     */
    private Map<String, Object> abilities(Call call) {
        Member me = site.sessionMember(call);
        if (call.has("reset_points")) {
            int points = social.abilityPoints(me.id);
            if (points >= SocialState.ABILITY_LIMIT) {
                throw new Site.Refusal("Your ability points are already full (" + SocialState.ABILITY_LIMIT + " AP).");
            }
            if (me.credits < SocialState.ABILITY_RESET_COST) {
                throw new Site.Refusal("You need " + SocialState.ABILITY_RESET_COST
                        + " credits to reset your ability points. Your balance is " + me.credits + " credits.");
            }
            state.setCredits(me.id, me.credits - SocialState.ABILITY_RESET_COST);
            social.setAbilityPoints(me.id, SocialState.ABILITY_LIMIT);
            Map<String, Object> reply = reply(call, me);
            reply.put("message", message("Abilities", "Your ability points are back to "
                    + SocialState.ABILITY_LIMIT + " AP."));
            return reply;
        }
        String log = call.param("log");
        List<Map<String, Object>> items = new ArrayList<>();
        if (log.equals("1") || log.equals("2")) {
            for (int i = social.abilityUses.size() - 1; i >= 0; i--) {
                SocialState.AbilityUse use = social.abilityUses.get(i);
                boolean mine = log.equals("1") ? use.actor.equals(me.id) : use.target.equals(me.id) && !use.actor.equals(me.id);
                if (!mine) continue;
                Member other = state.member(log.equals("1") ? use.target : use.actor);
                if (other == null) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", "");
                item.put("name", abilityName(use.ability));
                item.put("desc", "");
                item.put("cost", "");
                item.put("limits", "");
                item.put("can_buy", false);
                item.put("time", ago(use.time));
                item.put("user_id", other.id);
                item.put("dname", other.nickname);
                item.put("lclass_color", other.classColor());
                item.put("photo_url", site.imageUrl(other.profilePhoto()));
                items.add(item);
            }
        } else if (log.equals("0")) {
            int points = social.abilityPoints(me.id);
            for (String[] a : ABILITIES) {
                int cost = Integer.parseInt(a[3]);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", a[0]);
                item.put("name", a[1]);
                item.put("desc", a[2]);
                item.put("cost", cost + " AP");
                item.put("limits", "");
                item.put("can_buy", points >= cost);
                item.put("time", "");
                item.put("user_id", "");
                item.put("dname", "");
                item.put("lclass_color", "");
                item.put("photo_url", "");
                items.add(item);
            }
        } else {
            throw new Site.Refusal("Unknown abilities log: " + log);
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("abilities_log", items);
        return reply;
    }

    /** lb_abilities.php uid, msg, cmd, ability_level, confirm=1: uses ability cmd on uid. */
    private Map<String, Object> useAbility(Call call) {
        Member me = site.sessionMember(call);
        String[] ability = null;
        for (String[] a : ABILITIES) {
            if (a[0].equals(call.param("cmd"))) ability = a;
        }
        if (ability == null) throw new Site.Refusal("Unknown ability: " + call.param("cmd"));
        Member target = state.member(call.param("uid"));
        if (target == null) throw new Site.Refusal("This member no longer exists.");
        if (!call.param("confirm").equals("1")) throw new Site.Refusal("Please confirm.");
        int cost = Integer.parseInt(ability[3]);
        int points = social.abilityPoints(me.id);
        if (points < cost) {
            throw new Site.Refusal("You need " + cost + " ability points to use " + ability[1] + ". You have "
                    + points + ". Reset your ability points to carry on.");
        }
        social.setAbilityPoints(me.id, points - cost);
        social.abilityUses.add(new SocialState.AbilityUse(me.id, target.id, ability[0], System.currentTimeMillis()));
        String text;
        if (ability[0].equals("power_up")) {
            state.setPoints(target.id, target.points + POWER_UP_POINTS);
            text = ability[1] + " used: " + (target == me ? "you earned " : target.nickname + " earned ")
                    + POWER_UP_POINTS + " points!";
        } else {
            LinkedHashMap<String, Boolean> crushes = social.crushes.computeIfAbsent(me.id, k -> new LinkedHashMap<>());
            crushes.replaceAll((k, v) -> true);
            text = ability[1] + " used: " + plural(crushes.size(), "member") + " with a crush on you.";
        }
        Map<String, Object> reply = reply(call, me);
        reply.put("message", message("Abilities", text));
        @SuppressWarnings("unchecked")
        Map<String, Object> user = (Map<String, Object>) reply.get("user");
        reply.put("buzz", user.get("buzz"));
        return reply;
    }

    private static String abilityName(String id) {
        for (String[] a : ABILITIES) {
            if (a[0].equals(id)) return a[1];
        }
        return id;
    }

    // ---- helpers ----

    /**
     * The session reply, with the user's social numbers filled in: the likes, profile views and
     * rates received.
     */
    private Map<String, Object> reply(Call call, Member m) {
        Map<String, Object> reply = site.sessionReply(call, m);
        @SuppressWarnings("unchecked")
        Map<String, Object> user = (Map<String, Object>) reply.get("user");
        @SuppressWarnings("unchecked")
        Map<String, Object> stats = (Map<String, Object>) user.get("stats");
        if (stats != null) {
            stats.put("likes", String.valueOf(members.likesOf(m.id).size()));
            stats.put("profile_views", String.valueOf(members.viewsOf(m.id).size()));
            stats.put("user_ratings", String.valueOf(members.ratesOf(m.id).size()));
        }
        return reply;
    }

    private static Map<String, Object> message(String title, String text) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("title", title);
        msg.put("message_text", text);
        return msg;
    }

    private static String firstSet(Call call, String[] names) {
        for (String n : names) {
            if (call.param(n).equals("1")) return n;
        }
        return null;
    }

    private static int intParam(Call call, String name) {
        try {
            return Math.max(0, Integer.parseInt(call.param(name).trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String plural(int n, String word) {
        return n + " " + word + (n == 1 ? "" : word.endsWith("s") ? "es" : "s");
    }

    /** "just now", "5 minutes ago", "3 hours ago", else the date. */
    private static String ago(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60_000L;
        if (minutes < 1) return "just now";
        if (minutes < 60) return plural((int) minutes, "minute") + " ago";
        if (minutes < 24 * 60) return plural((int) (minutes / 60), "hour") + " ago";
        return date(time);
    }

    private static String date(long time) {
        return DATE.format(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()));
    }
}
