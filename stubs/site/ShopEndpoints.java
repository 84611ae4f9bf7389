package site;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop: the bling shop and My Bling (polish, like, activate, favourites, blind boxes), the
 * gift shop and My Gifts, rounds of drinks, Valentine cards, coin packs and coupons (purchases
 * are refused here as not verified), transfers (fuPal) and VIP with its settings. Paths, parameters
 * and reply keys follow Server.Requests; state is kept in ShopState, credits and the VIP flag on
 * Member. Endpoints other areas share (shop.php and drinks.php buy_item, a_bling_action.php 2,
 * a_vote.php, blindboxes.php) take this area's items and pass the rest to the handler registered
 * before.
 */
final class ShopEndpoints {
    private final Site site;
    private final SiteState state;
    private final ShopState shop;

    static final int BLING_PAGE = 12;
    static final int GIFTS_PAGE = 12;
    static final long DAY = 86_400_000L;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter LONG_DATE = DateTimeFormatter.ofPattern("MMMM d, yyyy").withZone(ZoneId.systemDefault());
    /** My Bling tabs (a_bling.php type), in the app's order. */
    static final String[] BLING_TYPES = {"normal", "limited", "active", "favorite", "blindbox", "exotic", "weekly",
            "levelup", "happyhour"};

    private ShopEndpoints(Site site) {
        this.site = site;
        this.state = site.state();
        this.shop = ShopState.of(site);
    }

    static void register(Site site) {
        ShopEndpoints e = new ShopEndpoints(site);
        site.route("/mobile/shop.php", "get_items", e::blingShop);
        site.route("/mobile/drinks.php", "get_items", e::giftShop);
        site.route("/mobile/a_bling.php", "", e::myBling);
        site.route("/mobile/mydrinks.php", "", e::myGifts);
        site.route("/mobile/round.php", "", e::rounds);
        site.route("/mobile/a_buy_rounds.php", "", e::buyRounds);
        site.route("/mobile/lb_vday_card.php", "", e::vdayCards);
        site.route("/mobile/a_vday_card.php", "send_vday_card", e::sendVdayCard);
        site.route("/mobile/purchase.php", "get_items", e::coinPacks);
        site.route("/mobile/purchase.php", "buy_itunes", e::validatePurchase);
        site.route("/mobile/a_fupal.php", "", e::transfer);
        site.route("/mobile/vip.php", "", e::vip);
        site.route("/mobile/a_handle_vip_signup.php", "", e::buyVip);
        site.route("/mobile/vipsettings.php", "", e::vipSettings);
        site.route("/mobile/settings_link_class_priority.php", "save", c -> e.saveVip(c, "color", c.param("color")));
        site.route("/mobile/a_set_vip_prefs.php", "", c -> c.param("save_vip_badge").equals("1")
                ? e.saveVip(c, "badge", c.param("badge_style")) : e.saveVip(c, "background", c.param("tooltip_style")));
        site.route("/mobile/lb_buzzmeter_prefs.php", "", c -> e.saveVip(c, "buzz", c.param("buzz_icon")));
        for (String action : new String[] {"3", "6", "7"}) {
            site.route("/mobile/a_bling_action.php", action, e::blingAction);
        }
        // shared with other areas: this area's items here, the rest to the handler before
        Site.Handler buyBling = site.handler("/mobile/shop.php", "buy_item");
        site.route("/mobile/shop.php", "buy_item", c -> e.ownBlingItems(c.param("item_id")) ? e.buyBling(c) : other(buyBling, c));
        Site.Handler buyGift = site.handler("/mobile/drinks.php", "buy_item");
        site.route("/mobile/drinks.php", "buy_item", c -> ShopState.giftItem(c.param("item_id")) != null ? e.buyGift(c) : other(buyGift, c));
        Site.Handler activate = site.handler("/mobile/a_bling_action.php", "2");
        site.route("/mobile/a_bling_action.php", "2", c -> e.shop.bling(c.param("paygift_id")) != null ? e.blingAction(c) : other(activate, c));
        Site.Handler vote = site.handler("/mobile/a_vote.php", "");
        site.route("/mobile/a_vote.php", "", c -> c.param("vote").equals("10") ? e.likeBling(c) : other(vote, c));
        Site.Handler boxes = site.handler("/mobile/blindboxes.php", "");
        site.route("/mobile/blindboxes.php", "", c -> !c.param("confirm").equals("1") ? e.blindBoxes(c)
                : e.shop.bling(c.param("pid")) != null ? e.unlockBlindBox(c) : other(boxes, c));
    }

    private static Map<String, Object> other(Site.Handler handler, Call call) {
        if (handler == null) throw new Site.Refusal("Unknown request: " + call.path + " action=" + call.param("action"));
        return handler.handle(call);
    }

    // ---- bling shop ----

    /** shop.php get_items (GET): recipient, accessToken. The catalogue by tab, for the recipient. */
    private Map<String, Object> blingShop(Call call) {
        Member me = site.sessionMember(call);
        Member recipient = recipient(call.param("recipient"), me);
        List<Map<String, Object>> tabs = new ArrayList<>();
        for (int t = 0; t < ShopState.BLING_TABS.length; t++) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (ShopState.Item i : ShopState.BLING.get(t)) items.add(blingItem(i));
            if (t == 1) {
                Map<String, Object> invite = blingItem(new ShopState.Item(ShopState.INVITE_ROW[0], ShopState.INVITE_ROW[1],
                        0, "", "", "", ShopState.INVITE_ROW[2]));
                invite.put("invite_title", ShopState.INVITE_ROW[1]);
                invite.put("invite_desc", ShopState.INVITE_ROW[2]);
                invite.put("dest", "invite");
                items.add(invite);
            }
            Map<String, Object> tab = new LinkedHashMap<>();
            tab.put("name", ShopState.BLING_TABS[t]);
            tab.put("new_category", t == 2 ? "1" : "0");
            tab.put("items", items);
            tabs.add(tab);
        }
        List<Map<String, Object>> sets = new ArrayList<>();
        for (int s = 0; s < ShopState.LE_SETS.length; s++) {
            List<Map<String, Object>> pictures = new ArrayList<>();
            for (ShopState.Item i : ShopState.BLING.get(2)) {
                if (i.group.equals(String.valueOf(s))) {
                    Map<String, Object> p = new LinkedHashMap<>();
                    p.put("img", site.imageUrl(i.img()));
                    p.put("name", i.name);
                    p.put("desc", "");
                    pictures.add(p);
                }
            }
            Map<String, Object> set = new LinkedHashMap<>();
            set.put("name", ShopState.LE_SETS[s][0]);
            set.put("desc", ShopState.LE_SETS[s][1]);
            set.put("items", pictures);
            sets.add(set);
        }
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("recipient", recipientView(recipient));
        reply.put("items", tabs);
        reply.put("default_tab", 0);
        reply.put("le_achievement", "");
        reply.put("le_achievements", sets);
        reply.put("donation", "");
        return reply;
    }

    private Map<String, Object> blingItem(ShopState.Item i) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("item_id", i.id);
        m.put("name", i.name);
        m.put("img", site.imageUrl(i.img()));
        m.put("desc", i.desc);
        m.put("credits", String.valueOf(i.credits));
        m.put("html_expire_str", "");
        m.put("expire_str", "");
        m.put("new_bling", i.id.equals("1_103") ? "1" : "0");
        m.put("buzz", "");
        m.put("achievements", i.achievement);
        m.put("past", false);
        m.put("group", i.group);
        m.put("bling_frame", "");
        m.put("invite_title", "");
        m.put("invite_desc", "");
        m.put("dest", "");
        return m;
    }

    private boolean ownBlingItems(String ids) {
        for (String id : ids.split(",")) {
            if (ShopState.blingItem(id.trim()) == null) return false;
        }
        return !ids.isEmpty();
    }

    /** shop.php buy_item (GET): item_id (one id or a comma list, a whole set), recipient, message,
     *  private, accessToken. Costs the buyer coins; the bling goes to the recipient's My Bling. */
    private Map<String, Object> buyBling(Call call) {
        Member me = site.sessionMember(call);
        Member to = recipient(call.param("recipient"), me);
        List<ShopState.Item> items = new ArrayList<>();
        int total = 0;
        for (String id : call.param("item_id").split(",")) {
            ShopState.Item i = ShopState.blingItem(id.trim());
            items.add(i);
            total += i.credits;
        }
        String what = items.size() == 1 ? items.get(0).name : "the " + items.size() + " bling";
        if (me.credits < total) {
            throw new Site.Refusal("You don't have enough coins to buy " + what + ". It costs " + total
                    + " coins and you have " + me.credits + ".");
        }
        state.setCredits(me.id, me.credits - total);
        boolean isPrivate = call.param("private").equals("1");
        long now = System.currentTimeMillis();
        ShopState.Bling last = null;
        for (ShopState.Item i : items) {
            last = shop.give(to.id, me.id, i, isPrivate, call.param("message"), now);
        }
        if (to != me) {
            MessagesState.of(site).send(me.id, to.id, "bling",
                    (isPrivate ? "Someone" : me.nickname) + " sent you " + what,
                    call.param("message").isEmpty() ? "Check your bling!" : call.param("message"), "/img/" + last.img + ".png");
        }
        Map<String, Object> reply = site.sessionReply(call, me);
        boolean box = items.size() == 1 && last.locked;
        reply.put("message", message("Bling sent", to == me
                ? "You bought " + what + (box ? ", a blind box" : "") + "."
                : "You sent " + what + " to " + to.nickname + (isPrivate ? " privately." : ".")));
        reply.put("blingicons", new Object[0]);
        reply.put("isblindbox", box);
        reply.put("paygiftid", box ? last.id : "");
        return reply;
    }

    // ---- my bling ----

    /** a_bling.php (GET): u, type (a My Bling tab), idx (page from 0), accessToken. */
    private Map<String, Object> myBling(Call call) {
        Member me = site.sessionMember(call);
        Member owner = recipient(call.param("u"), me);
        String type = call.param("type").isEmpty() ? "normal" : call.param("type");
        List<ShopState.Bling> all = shop.blingOf(owner.id, type);
        int page = number(call.param("idx"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = page * BLING_PAGE; i < Math.min(all.size(), (page + 1) * BLING_PAGE); i++) {
            items.add(myBlingItem(all.get(i), me));
        }
        Map<String, Object> counts = new LinkedHashMap<>();
        for (String t : BLING_TYPES) counts.put(t, String.valueOf(shop.blingOf(owner.id, t).size()));
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("bling", items);
        reply.put("blingcount", counts);
        reply.put("polishcount", String.valueOf(shop.polishes(me.id)));
        reply.put("mybling_dailybonus", owner == me && all.isEmpty() && page == 0 && type.equals("normal")
                ? "Buy your first bling in the Bling Shop!" : "");
        return reply;
    }

    private Map<String, Object> myBlingItem(ShopState.Bling b, Member viewer) {
        Member from = state.member(b.from);
        boolean own = b.owner.equals(viewer.id);
        boolean hidden = b.isPrivate && !own;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", b.id);
        m.put("by_user_id", hidden || from == null ? "" : from.id);
        m.put("by_user_name", hidden ? "Private" : from == null ? "" : from.nickname);
        m.put("lclass_color", hidden || from == null ? "FFFFFF" : from.classColor());
        m.put("img_url", site.imageUrl(b.locked ? "bling_blindbox" : b.img));
        m.put("paygift_name", b.name);
        m.put("show_activate", own && b.category.equals("active") && !b.activated);
        m.put("ifpolish", !own && !b.polishes.contains(viewer.id) ? "1" : "0");
        m.put("iflike", !own && !b.likes.contains(viewer.id) ? "1" : "0");
        m.put("credits", String.valueOf(b.credits));
        m.put("favorite", b.favorite);
        m.put("rcv_date", DATE.format(Instant.ofEpochMilli(b.received)));
        m.put("isblindbox", b.locked);
        m.put("bling_likes", String.valueOf(b.likes.size()));
        m.put("bling_frame", "");
        m.put("paygift_status", b.activated ? "activated" : "");
        m.put("paygift_item", b.itemId);
        return m;
    }

    /** a_bling_action.php (GET): action 2 activate (gender), 3 add favourite, 6 remove favourite,
     *  7 polish (left, right: the neighbours polished with it); paygift_id, accessToken. */
    private Map<String, Object> blingAction(Call call) {
        Member me = site.sessionMember(call);
        ShopState.Bling b = shop.bling(call.param("paygift_id"));
        if (b == null) throw new Site.Refusal("That bling could not be found.");
        Map<String, Object> reply;
        switch (call.param("action")) {
            case "2" -> {
                requireOwner(b, me, "activate");
                if (!b.category.equals("active")) throw new Site.Refusal(b.name + " is not a power up.");
                if (b.activated) throw new Site.Refusal(b.name + " is already active.");
                for (ShopState.Bling other : shop.blingOf(me.id, "active")) {
                    if (other.itemId.equals(b.itemId)) other.activated = false;
                }
                b.activated = true;
                String text = b.name + " is now active.";
                if (b.itemId.equals(ShopState.MEGA_POLISHER)) {
                    shop.setPolishes(me.id, shop.polishes(me.id) + ShopState.MEGA_POLISHES);
                    text = b.name + " is now active: you have " + shop.polishes(me.id) + " polishes.";
                }
                reply = site.sessionReply(call, me);
                reply.put("message", message("Activated", text));
                reply.put("activate", true);
                reply.put("img_url", site.imageUrl(b.img + "_active"));
                reply.put("blingicons", new Object[0]);
            }
            case "3", "6" -> {
                requireOwner(b, me, "favourite");
                boolean add = call.param("action").equals("3");
                if (b.favorite == add) {
                    throw new Site.Refusal(b.name + (add ? " is already a favourite." : " is not a favourite."));
                }
                b.favorite = add;
                reply = site.sessionReply(call, me);
                reply.put("message", message("Favourites", add ? b.name + " was added to your favourites."
                        : b.name + " was removed from your favourites."));
                reply.put("favoritecount", String.valueOf(shop.blingOf(me.id, "favorite").size()));
                reply.put(add ? "addfavorite" : "removefavorite", true);
            }
            case "7" -> {
                if (b.owner.equals(me.id)) throw new Site.Refusal("You can't polish your own bling.");
                if (shop.polishes(me.id) <= 0) {
                    throw new Site.Refusal("You have no polishes left. Activate a Mega Polisher to get more.");
                }
                if (b.polishes.contains(me.id)) throw new Site.Refusal("You already polished " + b.name + ".");
                List<String> polished = new ArrayList<>();
                for (String id : new String[] {b.id, call.param("left"), call.param("right")}) {
                    ShopState.Bling n = shop.bling(id);
                    if (n != null && n.owner.equals(b.owner) && n.polishes.add(me.id)) polished.add(n.id);
                }
                shop.setPolishes(me.id, shop.polishes(me.id) - 1);
                state.setPoints(me.id, me.points + polished.size());
                reply = site.sessionReply(call, me);
                reply.put("message", message("Polished", "You polished " + polished.size() + " bling and earned "
                        + polished.size() + (polished.size() == 1 ? " point." : " points.")));
                reply.put("polish", true);
                reply.put("polished", polished);
            }
            default -> throw new Site.Refusal("Unknown bling action " + call.param("action") + ".");
        }
        reply.put("polishcount", String.valueOf(shop.polishes(me.id)));
        return reply;
    }

    private static void requireOwner(ShopState.Bling b, Member me, String what) {
        if (!b.owner.equals(me.id)) throw new Site.Refusal("Only the owner can " + what + " this bling.");
    }

    /** a_vote.php vote=10 (POST): uid (the owner), paygift_id, accessToken. Liking earns 2 points. */
    private Map<String, Object> likeBling(Call call) {
        Member me = site.sessionMember(call);
        ShopState.Bling b = shop.bling(call.param("paygift_id"));
        if (b == null) throw new Site.Refusal("That bling could not be found.");
        if (b.owner.equals(me.id)) throw new Site.Refusal("You can't like your own bling.");
        if (!b.likes.add(me.id)) throw new Site.Refusal("You already liked " + b.name + ".");
        state.setPoints(me.id, me.points + 2);
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("photo_likes", "");
        stats.put("points", "2");
        stats.put("msg", "");
        stats.put("blast_likes", "");
        stats.put("bling_likes", String.valueOf(b.likes.size()));
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("likes_stats", stats);
        reply.put("points", "2");
        return reply;
    }

    /** blindboxes.php (GET): u. What each kind of blind box holds and which of it u has unlocked. */
    private Map<String, Object> blindBoxes(Call call) {
        Member me = site.sessionMember(call);
        Member owner = recipient(call.param("u"), me);
        List<Map<String, Object>> boxes = new ArrayList<>();
        for (ShopState.Item box : ShopState.BLING.get(3)) {
            String[][] contents = ShopState.BOX_CONTENTS.get(box.id);
            List<Map<String, Object>> items = new ArrayList<>();
            int had = 0;
            for (String[] c : contents) {
                boolean unlocked = shop.hasUnlocked(owner.id, c[0]);
                if (unlocked) had++;
                Map<String, Object> i = new LinkedHashMap<>();
                i.put("id", box.id + ":" + c[0]);
                i.put("name", c[0]);
                i.put("img", site.imageUrl(contentImg(c[0])));
                i.put("unlocked", unlocked);
                items.add(i);
            }
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("id", box.id);
            b.put("title", box.name);
            b.put("achievements", "Unlock all " + contents.length + " to earn the " + box.name + " Collector achievement.");
            b.put("unlocked_count", had + " of " + contents.length + " unlocked");
            b.put("items", items);
            boxes.add(b);
        }
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("blindbox", boxes);
        return reply;
    }

    /** blindboxes.php (GET): confirm=1, pid (a blind box bling). Turns it into what it held. */
    private Map<String, Object> unlockBlindBox(Call call) {
        Member me = site.sessionMember(call);
        ShopState.Bling b = shop.bling(call.param("pid"));
        requireOwner(b, me, "unlock");
        if (!b.locked) throw new Site.Refusal("This blind box has already been unlocked.");
        String[] content = shop.nextContent(me.id, b.itemId);
        shop.markUnlocked(me.id, content[0]);
        String box = b.name;
        b.locked = false;
        b.name = content[0];
        b.img = contentImg(content[0]);
        b.credits = Integer.parseInt(content[1]);
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("blindbox_msg", "Your " + box + " held " + content[0] + ", worth " + content[1] + " coins!");
        reply.put("blindbox_item_id", b.id);
        reply.put("blindbox_item_name", b.name);
        reply.put("blindbox_item_img", site.imageUrl(b.img));
        reply.put("blindbox_item_credits", String.valueOf(b.credits));
        return reply;
    }

    private static String contentImg(String name) {
        return "bling_" + name.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
    }

    // ---- gift shop and my gifts ----

    /** drinks.php get_items (GET): recipient, accessToken. */
    private Map<String, Object> giftShop(Call call) {
        Member me = site.sessionMember(call);
        Member recipient = recipient(call.param("recipient"), me);
        List<Map<String, Object>> tabs = new ArrayList<>();
        for (int t = 0; t < ShopState.GIFT_TABS.length; t++) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (ShopState.Item i : ShopState.GIFTS.get(t)) {
                String[] id = i.id.split("_");
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("name", i.name);
                g.put("points", String.valueOf(Math.max(1, i.credits / 2)));
                g.put("fubucks", String.valueOf(i.credits));
                g.put("i", id[1]);
                g.put("cat", id[0]);
                g.put("img", site.imageUrl(i.img()));
                g.put("vic", i.category.equals("vip") ? "1" : "0");
                g.put("buzz", i.category.equals("drink") ? String.valueOf(i.credits) : "");
                g.put("creator", "");
                g.put("creator_link", "");
                items.add(g);
            }
            Map<String, Object> tab = new LinkedHashMap<>();
            tab.put("name", ShopState.GIFT_TABS[t][0]);
            tab.put("items", items);
            tabs.add(tab);
        }
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("recipient", recipientView(recipient));
        reply.put("giftitems", tabs);
        return reply;
    }

    /** drinks.php buy_item (GET): item_id (cat_i), recipient, message, accessToken. VIP gifts need VIP. */
    private Map<String, Object> buyGift(Call call) {
        Member me = site.sessionMember(call);
        ShopState.Item item = ShopState.giftItem(call.param("item_id"));
        Member to = recipient(call.param("recipient"), me);
        if (item.category.equals("vip") && !me.vip) {
            throw new Site.Refusal("You have to be a VIP to buy " + item.name + ".");
        }
        if (me.credits < item.credits) {
            throw new Site.Refusal("You don't have enough coins to buy " + item.name + ". It costs " + item.credits
                    + " coins and you have " + me.credits + ".");
        }
        state.setCredits(me.id, me.credits - item.credits);
        String note = call.param("message").trim();
        shop.receive(to.id, me.id, item, note, System.currentTimeMillis());
        if (to != me) {
            MessagesState.of(site).send(me.id, to.id, "gift", me.nickname + " sent you " + article(item.name),
                    note.isEmpty() ? me.nickname + " sent you " + article(item.name) + "." : note, "/img/" + item.img() + ".png");
        }
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("message", message("Sent!", to == me ? "You bought " + article(item.name) + " for yourself."
                : "You sent " + article(item.name) + " to " + to.nickname + "."));
        return reply;
    }

    /** mydrinks.php (GET), by what it sends: favorite=<id>, remove_favorite=<id>, dconf=1 with did
     *  (delete), else the list of u's drinks and gifts from page idx. accessToken. */
    private Map<String, Object> myGifts(Call call) {
        Member me = site.sessionMember(call);
        if (call.has("favorite") || call.has("remove_favorite") || call.param("dconf").equals("1")) {
            String id = call.has("favorite") ? call.param("favorite")
                    : call.has("remove_favorite") ? call.param("remove_favorite") : call.param("did");
            ShopState.Gift g = shop.gift(id);
            if (g == null) throw new Site.Refusal("That gift could not be found.");
            if (!g.owner.equals(me.id)) throw new Site.Refusal("That gift is not yours.");
            Map<String, Object> reply;
            if (call.param("dconf").equals("1")) {
                shop.deleteGift(g);
                reply = site.sessionReply(call, me);
                reply.put("message", message("Deleted", g.name + " was deleted."));
                reply.put("deletegift", true);
            } else {
                boolean add = call.has("favorite");
                if (g.favorite == add) {
                    throw new Site.Refusal(g.name + (add ? " is already a favourite." : " is not a favourite."));
                }
                g.favorite = add;
                reply = site.sessionReply(call, me);
                reply.put("message", message("Favourites", add ? g.name + " was added to your favourites."
                        : g.name + " was removed from your favourites."));
                reply.put(add ? "addfavorite" : "removefavorite", true);
            }
            return reply;
        }
        Member owner = recipient(call.param("u"), me);
        List<ShopState.Gift> all = shop.giftsOf(owner.id);
        int page = number(call.param("idx"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = page * GIFTS_PAGE; i < Math.min(all.size(), (page + 1) * GIFTS_PAGE); i++) {
            ShopState.Gift g = all.get(i);
            Member from = state.member(g.from);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", g.id);
            m.put("by_user_id", from == null ? "" : from.id);
            m.put("by_user_name", from == null ? "" : from.nickname);
            m.put("lclass_color", from == null ? "FFFFFF" : from.classColor());
            m.put("img_url", site.imageUrl(g.img));
            m.put("paygift_name", g.name);
            m.put("favorite", g.favorite);
            m.put("rcv_date", DATE.format(Instant.ofEpochMilli(g.received)));
            items.add(m);
        }
        int drinks = 0, gifts = 0, favorites = 0;
        for (ShopState.Gift g : all) {
            if (g.kind.equals("drink") || g.kind.equals("round")) drinks++;
            else gifts++;
            if (g.favorite) favorites++;
        }
        List<Map<String, Object>> counts = new ArrayList<>();
        counts.add(count("Drinks", drinks));
        counts.add(count("Gifts", gifts));
        counts.add(count("Favorites", favorites));
        counts.add(count("From", (int) all.stream().map(g -> g.from).distinct().count()));
        counts.add(count("Total", all.size()));
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("giftcounts", counts);
        reply.put("gifts", items);
        return reply;
    }

    private static Map<String, Object> count(String name, int n) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("name", name);
        c.put("count", String.valueOf(n));
        return c;
    }

    // ---- rounds ----

    /** round.php (GET): accessToken; with sending=true also recip_item (a drink) and recip_type (a group). */
    private Map<String, Object> rounds(Call call) {
        Member me = site.sessionMember(call);
        if (call.param("sending").equals("true")) return sendRound(call, me);
        List<Map<String, Object>> drinks = new ArrayList<>();
        for (String[] d : ShopState.ROUND_DRINKS) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", d[0]);
            r.put("name", d[1]);
            r.put("img", site.imageUrl(contentImg(d[1])));
            drinks.add(r);
        }
        List<Map<String, Object>> groups = new ArrayList<>();
        for (String[] g : ShopState.ROUND_GROUPS) {
            int n = group(me, g[0]).size();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("enabled", n > 0 ? "1" : "0");
            r.put("id", g[0]);
            r.put("name", g[1] + " (" + n + ")");
            r.put("fubucks", String.valueOf(n));
            groups.add(r);
        }
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("rounditems", drinks);
        reply.put("roundrecipients", groups);
        roundsLeft(reply, me);
        return reply;
    }

    private Map<String, Object> sendRound(Call call, Member me) {
        String[] drink = null;
        for (String[] d : ShopState.ROUND_DRINKS) {
            if (d[0].equals(call.param("recip_item"))) drink = d;
        }
        String[] label = null;
        for (String[] g : ShopState.ROUND_GROUPS) {
            if (g[0].equals(call.param("recip_type"))) label = g;
        }
        if (drink == null) throw new Site.Refusal("Please select a drink.");
        if (label == null) throw new Site.Refusal("Please select who gets the round.");
        List<Member> to = group(me, label[0]);
        if (to.isEmpty()) throw new Site.Refusal("There is nobody in " + label[1] + " to send a round to.");
        if (shop.rounds(me.id) <= 0) throw new Site.Refusal("You have no rounds left. Buy more rounds to send another.");
        shop.setRounds(me.id, shop.rounds(me.id) - 1);
        long now = System.currentTimeMillis();
        for (Member m : to) {
            shop.receive(m.id, me.id, drink[1], contentImg(drink[1]), "round", "A round from " + me.nickname, now);
            MessagesState.of(site).send(me.id, m.id, "gift", me.nickname + " bought you a round",
                    me.nickname + " bought a round of " + drink[1] + " for " + label[1] + ". Cheers!", "");
        }
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("message", message("Cheers!", "You sent a round of " + drink[1] + " to " + to.size()
                + (to.size() == 1 ? " member." : " members.")));
        roundsLeft(reply, me);
        return reply;
    }

    private void roundsLeft(Map<String, Object> reply, Member me) {
        int left = shop.rounds(me.id);
        reply.put("buyrounds", left <= 0);
        reply.put("buyroundstxt", left <= 0 ? "You have used your rounds. Buy " + ShopState.ROUNDS_PACK
                + " more rounds for " + ShopState.ROUNDS_PACK_COST + " coins?"
                : "You have " + left + (left == 1 ? " round" : " rounds") + " left.");
    }

    /** The members a round to this group reaches. */
    private List<Member> group(Member me, String group) {
        List<Member> out = new ArrayList<>();
        switch (group) {
            case "friends" -> FriendsState.of(site).friendsOf(me.id).forEach(id -> addMember(out, id));
            case "family" -> FriendsState.of(site).familyOf(me.id).forEach(id -> addMember(out, id));
            default -> {
                for (Member m : state.members()) {
                    if (m != me && state.isOnline(m)) out.add(m);
                }
            }
        }
        return out;
    }

    private void addMember(List<Member> list, String id) {
        Member m = state.member(id);
        if (m != null && !list.contains(m)) list.add(m);
    }

    /** a_buy_rounds.php (GET): accessToken. ROUNDS_PACK more rounds for ROUNDS_PACK_COST coins. */
    private Map<String, Object> buyRounds(Call call) {
        Member me = site.sessionMember(call);
        if (me.credits < ShopState.ROUNDS_PACK_COST) {
            throw new Site.Refusal("You need " + ShopState.ROUNDS_PACK_COST + " coins to buy more rounds. You have "
                    + me.credits + ".");
        }
        state.setCredits(me.id, me.credits - ShopState.ROUNDS_PACK_COST);
        shop.setRounds(me.id, shop.rounds(me.id) + ShopState.ROUNDS_PACK);
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("message", message("Rounds", "You bought " + ShopState.ROUNDS_PACK + " more rounds. You have "
                + shop.rounds(me.id) + " rounds to send."));
        return reply;
    }

    // ---- Valentine cards ----

    /** lb_vday_card.php (GET): for_uid (the recipient). No accessToken: the fushite cookie. */
    private Map<String, Object> vdayCards(Call call) {
        Member me = site.sessionMember(call);
        Member to = recipient(call.param("for_uid"), me);
        List<Map<String, Object>> cards = new ArrayList<>();
        for (String[] c : ShopState.VDAY_CARDS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("title", c[1]);
            m.put("card_url", site.imageUrl("vday_card_" + c[0]));
            m.put("id", c[0]);
            cards.add(m);
        }
        List<Map<String, Object>> gifts = new ArrayList<>();
        for (String[] g : ShopState.VDAY_GIFTS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("paygift_id", g[1]);
            m.put("paygift_name", g[2]);
            m.put("paygift_img", site.imageUrl(contentImg(g[2])));
            m.put("cost", g[3]);
            m.put("id", g[0]);
            gifts.add(m);
        }
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("vday_cards", cards);
        reply.put("vday_gifts", gifts);
        reply.put("vday_txt1", "Send " + (to == me ? "someone" : to.nickname) + " a Valentine's card.");
        reply.put("vday_txt2", "1. Pick a card (free)");
        reply.put("vday_txt3", "2. Add a bling gift (optional, costs coins)");
        reply.put("vday_txt4", "Cards received: " + shop.cardsTo(to.id).size());
        return reply;
    }

    /** a_vday_card.php send_vday_card (GET): for_uid, val_card, val_gift (may be empty). The card
     *  is free, the gift costs coins and goes to the recipient's My Bling. */
    private Map<String, Object> sendVdayCard(Call call) {
        Member me = site.sessionMember(call);
        Member to = recipient(call.param("for_uid"), me);
        if (to == me) throw new Site.Refusal("Choose someone else to send your Valentine's card to.");
        String[] card = null;
        for (String[] c : ShopState.VDAY_CARDS) {
            if (c[0].equals(call.param("val_card"))) card = c;
        }
        if (card == null) throw new Site.Refusal("Please select a Valentine's card.");
        String[] gift = null;
        for (String[] g : ShopState.VDAY_GIFTS) {
            if (g[0].equals(call.param("val_gift"))) gift = g;
        }
        if (gift == null && !call.param("val_gift").isEmpty()) throw new Site.Refusal("That gift is not available.");
        if (gift != null) {
            int cost = Integer.parseInt(gift[3]);
            if (me.credits < cost) {
                throw new Site.Refusal("You don't have enough coins for " + gift[2] + ". It costs " + cost
                        + " coins and you have " + me.credits + ".");
            }
            state.setCredits(me.id, me.credits - cost);
            shop.give(to.id, me.id, new ShopState.Item(gift[1], gift[2], cost, "normal", "", "", ""), false,
                    "Happy Valentine's Day!", System.currentTimeMillis());
        }
        shop.addCard(new ShopState.Card(me.id, to.id, card[1], gift == null ? "" : gift[2]));
        MessagesState.of(site).send(me.id, to.id, "inbox", me.nickname + " sent you a Valentine's card",
                card[1] + (gift == null ? "" : " (with " + gift[2] + ")"), "");
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("message", message("Sent!", "Your \"" + card[1] + "\" card" + (gift == null ? "" : " and " + gift[2])
                + " went to " + to.nickname + "."));
        return reply;
    }

    // ---- coins ----

    /** purchase.php get_items (GET): recipient, platform, coupon (optional). No accessToken. */
    private Map<String, Object> coinPacks(Call call) {
        Member me = site.sessionMember(call);
        Member to = recipient(call.param("recipient"), me);
        ShopState.Coupon coupon = null;
        if (!call.param("coupon").isEmpty()) {
            coupon = shop.coupon(me.id, call.param("coupon"));
            if (coupon == null) throw new Site.Refusal("The coupon " + call.param("coupon") + " is not valid.");
        }
        List<Map<String, Object>> packs = new ArrayList<>();
        for (String[] p : ShopState.COIN_PACKS) {
            double price = Double.parseDouble(p[2]);
            if (coupon != null) price = Math.round(price * (100 - coupon.pct)) / 100.0;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("level", p[0]);
            m.put("apple_id", ShopState.COIN_SKU + p[0]);
            m.put("credits", p[1]);
            m.put("cost", String.format("$%.2f", price));
            m.put("desc", p[1] + " Coins");
            m.put("pitch", p[0].equals("2") ? "Most popular" : "");
            packs.add(m);
        }
        List<Map<String, Object>> coupons = new ArrayList<>();
        for (ShopState.Coupon c : shop.coupons(me.id)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("coupon_code", c.code);
            m.put("pct", String.valueOf(c.pct));
            m.put("exp_date", c.expires);
            coupons.add(m);
        }
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("recipient", recipientView(to));
        reply.put("creditpacks", packs);
        reply.put("coupons", coupons);
        reply.put("activated_coupon", coupon == null ? "" : "Coupon " + coupon.code + " applied: " + coupon.pct + "% off");
        return reply;
    }

    /** purchase.php buy_itunes (GET): platform, productid, token (the store's purchase token),
     *  recipient, coupon. The store cannot verify a token here: refused unless a test set
     *  ShopState.purchasesPaid. Each token counts once; the pack's coins go to the recipient. */
    private Map<String, Object> validatePurchase(Call call) {
        Member me = site.sessionMember(call);
        Member to = recipient(call.param("recipient"), me);
        String[] pack = null;
        for (String[] p : ShopState.COIN_PACKS) {
            if ((ShopState.COIN_SKU + p[0]).equals(call.param("productid"))) pack = p;
        }
        if (pack == null) throw new Site.Refusal("Unknown product " + call.param("productid") + ".");
        if (!ShopState.purchasesPaid || call.param("token").isEmpty()) throw new Site.Refusal("The purchase could not be verified.");
        if (!shop.useToken(call.param("token"))) throw new Site.Refusal("This purchase was already credited.");
        ShopState.Coupon coupon = call.param("coupon").isEmpty() ? null : shop.coupon(me.id, call.param("coupon"));
        if (coupon != null) shop.useCoupon(me.id, coupon);
        int coins = Integer.parseInt(pack[1]);
        state.setCredits(to.id, to.credits + coins);
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("message", message("Thank you!", coins + " coins were added to "
                + (to == me ? "your account." : to.nickname + "'s account.")));
        return reply;
    }

    // ---- transfers ----

    /** a_fupal.php (POST): recip, c (fuBucks, credits or tokens), transfer_amt, total_charge
     *  (the amount plus the fee the app computed), message, accessToken. */
    private Map<String, Object> transfer(Call call) {
        Member me = site.sessionMember(call);
        Member to = state.member(call.param("recip"));
        String currency = call.param("c");
        if (!ShopState.TRANSFER_FEES.containsKey(currency)) throw new Site.Refusal("Unknown currency " + currency + ".");
        if (to == null || call.param("recip").isEmpty()) throw new Site.Refusal("Please choose who gets the transfer.");
        if (to == me) throw new Site.Refusal("You can't transfer to yourself.");
        long amount = longNumber(call.param("transfer_amt"));
        long total = longNumber(call.param("total_charge"));
        if (amount <= 0) throw new Site.Refusal("Please enter an amount to transfer.");
        long fee = (long) Math.ceil(amount * ShopState.TRANSFER_FEES.get(currency) / 100.0);
        if (total < amount + fee) {
            total = amount + fee;
        }
        String unit = currency.equals("credits") ? "coins" : currency;
        long balance = currency.equals("credits") ? me.credits : currency.equals("tokens") ? shop.tokens(me.id) : 0;
        if (balance < total) {
            throw new Site.Refusal("You don't have enough " + unit + ". This transfer needs " + total + " " + unit
                    + " with the fee and you have " + balance + ".");
        }
        if (currency.equals("credits")) {
            state.setCredits(me.id, (int) (me.credits - total));
            state.setCredits(to.id, (int) (to.credits + amount));
        } else {
            shop.setTokens(me.id, (int) (shop.tokens(me.id) - total));
            shop.setTokens(to.id, (int) (shop.tokens(to.id) + amount));
        }
        MessagesState.of(site).send(me.id, to.id, "notification", me.nickname + " sent you " + amount + " " + unit,
                call.param("message").isEmpty() ? me.nickname + " sent you " + amount + " " + unit + "."
                        : call.param("message"), "");
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("message", message("Sent", "You sent " + amount + " " + unit + " to " + to.nickname + " (fee "
                + (total - amount) + ")."));
        reply.put("gameroomtokens", String.valueOf(shop.tokens(me.id)));
        return reply;
    }

    /** The fee rates the fuPal screen takes as extras credits, fubucks and tokens (user.php's transfertax). */
    static Map<String, Object> transferTax() {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("credits", String.valueOf(ShopState.TRANSFER_FEES.get("credits")));
        t.put("fubucks", String.valueOf(ShopState.TRANSFER_FEES.get("fuBucks")));
        t.put("tokens", String.valueOf(ShopState.TRANSFER_FEES.get("tokens")));
        return t;
    }

    // ---- VIP ----

    /** vip.php (GET): recip (who the VIP would be for), accessToken. */
    private Map<String, Object> vip(Call call) {
        Member me = site.sessionMember(call);
        Member to = recipient(call.param("recip"), me);
        List<Map<String, Object>> packages = new ArrayList<>();
        for (String[] p : ShopState.VIP_PACKAGES) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("months", p[1]);
            m.put("cost", p[2]);
            m.put("desc", p[1] + (p[1].equals("1") ? " Month" : " Months") + " of VIP");
            m.put("pitch", p[0].equals("VIP3") ? "Popular choice" : "");
            m.put("credits", p[2]);
            m.put("level", p[0]);
            m.put("full_desc", p[1] + (p[1].equals("1") ? " Month" : " Months") + " of VIP for " + p[2] + " coins");
            m.put("badge", site.imageUrl("vip_" + p[0].toLowerCase()));
            packages.add(m);
        }
        Map<String, Object> reply = site.sessionReply(call, me);
        putVipStatus(reply, to);
        reply.put("vippackages", packages);
        reply.put("vipbenefits", new String[] {"A coloured name", "A VIP badge", "Your own buzz meter",
                "VIP-only gifts", "Filtered like-backs"});
        reply.put("vippluscost", ShopState.VIP_PLUS_COST);
        reply.put("vipplusurl", site.baseUrl() + "/mobile/vipplus.php");
        reply.put("vipstdbenefits", "VIP gives you a coloured name, a badge, a buzz meter and VIP-only gifts.");
        reply.put("vipplusbenefits", ShopState.VIP_PLUS_BENEFITS);
        return reply;
    }

    private void putVipStatus(Map<String, Object> reply, Member m) {
        long until = shop.vipUntil(m.id);
        reply.put("vipstatus", m.vip ? "Active" : "");
        reply.put("vipexpire", m.vip && until > 0 ? LONG_DATE.format(Instant.ofEpochMilli(until)) : "");
    }

    /** a_handle_vip_signup.php (GET): level, credits=true, giftmessage, gift_user_id (only when
     *  gifting), accessToken. Costs the buyer coins; VIP starts or is extended for the recipient. */
    private Map<String, Object> buyVip(Call call) {
        Member me = site.sessionMember(call);
        Member to = call.has("gift_user_id") ? recipient(call.param("gift_user_id"), me) : me;
        String[] pack = null;
        for (String[] p : ShopState.VIP_PACKAGES) {
            if (p[0].equals(call.param("level"))) pack = p;
        }
        if (pack == null) throw new Site.Refusal("Please choose a VIP package.");
        int cost = Integer.parseInt(pack[2]);
        String months = pack[1] + (pack[1].equals("1") ? " Month" : " Months");
        if (me.credits < cost) {
            throw new Site.Refusal("You need " + cost + " coins for " + months + " of VIP. You have " + me.credits + ".");
        }
        state.setCredits(me.id, me.credits - cost);
        long from = Math.max(System.currentTimeMillis(), shop.vipUntil(to.id));
        shop.setVipUntil(to.id, from + Integer.parseInt(pack[1]) * 30L * DAY);
        state.setVip(to.id, true);
        if (to != me) {
            MessagesState.of(site).send(me.id, to.id, "notification", me.nickname + " gave you VIP",
                    call.param("giftmessage").isEmpty() ? me.nickname + " gave you " + months + " of VIP."
                            : call.param("giftmessage"), "");
        }
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("message", message("VIP", to == me ? "You are VIP until "
                + LONG_DATE.format(Instant.ofEpochMilli(shop.vipUntil(to.id))) + "."
                : "You gave " + to.nickname + " " + months + " of VIP."));
        putVipStatus(reply, me);
        return reply;
    }

    /** vipsettings.php (GET): accessToken. The choices, each marked selected when it is the member's. */
    private Map<String, Object> vipSettings(Call call) {
        Member me = site.sessionMember(call);
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("vip_colors", vipChoices(ShopState.VIP_COLORS, shop.vipSetting(me.id, "color"), true));
        reply.put("vip_badges", vipChoices(ShopState.VIP_BADGES, shop.vipSetting(me.id, "badge"), false));
        reply.put("vip_buzz", vipChoices(ShopState.VIP_BUZZ, shop.vipSetting(me.id, "buzz"), false));
        reply.put("vip_bg", vipChoices(ShopState.VIP_BACKGROUNDS, shop.vipSetting(me.id, "background"), false));
        reply.put("vip_plus", shop.vipPlus(me.id));
        reply.put("vipplusurl", site.baseUrl() + "/mobile/vipplus.php");
        return reply;
    }

    private List<Map<String, Object>> vipChoices(String[][] choices, String selected, boolean colors) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] c : choices) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c[0]);
            m.put("color", colors ? c[1] : "");
            m.put("selected", c[0].equals(selected));
            m.put("img", colors ? "" : site.imageUrl(c[1]));
            m.put("desc", c[2]);
            out.add(m);
        }
        return out;
    }

    /** Saves a VIP colour, badge, buzz or background (backgrounds need VIP+). */
    private Map<String, Object> saveVip(Call call, String which, String id) {
        Member me = site.sessionMember(call);
        if (!me.vip) throw new Site.Refusal("Only VIP members can change VIP settings. Become a VIP first!");
        if (which.equals("background") && !shop.vipPlus(me.id)) {
            throw new Site.Refusal("Profile backgrounds are for VIP+ members.");
        }
        String[][] choices = switch (which) {
            case "color" -> ShopState.VIP_COLORS;
            case "badge" -> ShopState.VIP_BADGES;
            case "buzz" -> ShopState.VIP_BUZZ;
            default -> ShopState.VIP_BACKGROUNDS;
        };
        String[] choice = null;
        for (String[] c : choices) {
            if (c[0].equals(id)) choice = c;
        }
        String label = which.equals("color") ? "colour" : which;
        if (choice == null) throw new Site.Refusal("Please pick a " + label + " first.");
        shop.setVipSetting(me.id, which, id);
        Map<String, Object> reply = site.sessionReply(call, me);
        reply.put("message", message("Saved", "Your VIP " + label + " is now " + choice[2] + "."));
        return reply;
    }

    // ---- helpers ----

    /** The member with this id; "" means the caller; an unknown id is refused. */
    private Member recipient(String id, Member me) {
        if (id == null || id.isEmpty()) return me;
        Member m = state.member(id);
        if (m == null) throw new Site.Refusal("That member could not be found.");
        return m;
    }

    private Map<String, Object> recipientView(Member m) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", m.id);
        r.put("nickname", m.nickname);
        r.put("profile_image", site.imageUrl(m.profilePhoto()));
        r.put("lclass", String.valueOf(m.levelClass()));
        r.put("lclass_color", m.classColor());
        return r;
    }

    private static String article(String name) {
        return ("AEIOU".indexOf(Character.toUpperCase(name.charAt(0))) >= 0 ? "an " : "a ") + name;
    }

    private static Map<String, Object> message(String title, String text) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("title", title);
        msg.put("message_text", text);
        return msg;
    }

    private static int number(String s) {
        try {
            return Math.max(0, Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long longNumber(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
