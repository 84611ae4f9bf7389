package site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The shop area of the stand-in site: the bling and gift catalogues, the bling and gifts each
 * member owns (bought or received), blind boxes and what they hold, polishes, likes and
 * favourites, rounds of drinks, Valentine cards, coin packs and coupons, transfers (tokens) and
 * VIP (expiry, VIP+, chosen colour, badge, buzz and background). One per Site (of(site)); every
 * method holds the lock of the site's SiteState, the lock Site runs each request under, so tests
 * may call them while the app talks to the site. Credits and the VIP flag live on Member.
 */
public final class ShopState {

    // ---- catalogue ----

    /** A shop item: bling (tabs of the bling shop) or a gift (tabs of the gift shop). */
    public static final class Item {
        public final String id;
        public final String name;
        /** Price in coins (credits). */
        public final int credits;
        /** My Bling category (normal, active, limited, blindbox) or gift kind (drink, gift, vip). */
        public final String category;
        /** Limited edition set (index into LE_SETS), "" otherwise. */
        public final String group;
        /** Achievement the item works towards, "" for none. */
        public final String achievement;
        public final String desc;

        Item(String id, String name, int credits, String category, String group, String achievement, String desc) {
            this.id = id;
            this.name = name;
            this.credits = credits;
            this.category = category;
            this.group = group;
            this.achievement = achievement;
            this.desc = desc;
        }

        /** Name of its generated image (/img/<name>.png). */
        public String img() {
            return "bling_" + name.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        }
    }

    /** Bling shop tabs in the order the app expects them: a plain grid, the power-up list (ids
     *  2_), the limited edition sets (ids 4) and blind boxes. */
    public static final String[] BLING_TABS = {"Bling", "Power Ups", "Limited Edition", "Blind Boxes"};
    public static final List<List<Item>> BLING = List.of(
            List.of(new Item("1_101", "Red Rose", 5, "normal", "", "", ""),
                    new Item("1_102", "Silver Ring", 20, "normal", "", "Ring Bearer", ""),
                    new Item("1_103", "Gold Watch", 45, "normal", "", "", ""),
                    new Item("1_104", "Diamond Crown", 500, "normal", "", "Royalty", "")),
            List.of(new Item("2_10007", "Mega Polisher", 20, "active", "", "",
                            "Activate it for <b>5 more polishes</b> today."),
                    new Item("2_10008", "Shout Out", 30, "active", "", "",
                            "Activate it to shout your name across the site.")),
            List.of(new Item("41", "Snowflake", 10, "limited", "0", "", ""),
                    new Item("42", "Snowman", 15, "limited", "0", "", ""),
                    new Item("43", "Firework", 30, "limited", "1", "", ""),
                    new Item("44", "Party Hat", 40, "limited", "1", "", "")),
            List.of(new Item("5_201", "Mystery Box", 10, "blindbox", "", "", ""),
                    new Item("5_202", "Golden Mystery Box", 60, "blindbox", "", "", "")));
    /** The power-up list's invitation row (not for sale): item id, title, description. */
    public static final String[] INVITE_ROW = {"2_0", "Invite a Friend",
            "Invite a friend by email and get a free bling when they join."};
    /** Limited edition sets: name, description (their items have group = index). */
    public static final String[][] LE_SETS = {{"Winter Set", "Collect the whole winter set"},
            {"Party Set", "Collect the whole party set"}};
    /** What each blind box may hold: name, worth in coins; unlocking gives the first one not yet had. */
    public static final Map<String, String[][]> BOX_CONTENTS = Map.of(
            "5_201", new String[][] {{"Lucky Clover", "3"}, {"Silver Star", "8"}, {"Gold Star", "15"}},
            "5_202", new String[][] {{"Ruby", "30"}, {"Sapphire", "45"}, {"Emerald", "60"}, {"Diamond", "120"}});
    /** Polishes a member has until a Mega Polisher adds more. */
    public static final int POLISHES = 3;
    public static final int MEGA_POLISHES = 5;
    public static final String MEGA_POLISHER = "2_10007";

    /** Gift shop tabs: name, category number (the app buys "cat_i"). */
    public static final String[][] GIFT_TABS = {{"Drinks", "1"}, {"Gifts", "2"}, {"VIP Gifts", "3"}};
    public static final List<List<Item>> GIFTS = List.of(
            List.of(new Item("1_1", "Beer", 3, "drink", "", "", ""),
                    new Item("1_2", "Cocktail", 8, "drink", "", "", ""),
                    new Item("1_3", "Champagne", 40, "drink", "", "", "")),
            List.of(new Item("2_1", "Rose", 5, "gift", "", "", ""),
                    new Item("2_2", "Teddy Bear", 15, "gift", "", "", ""),
                    new Item("2_3", "Diamond Ring", 200, "gift", "", "", "")),
            List.of(new Item("3_1", "Gold Bar", 25, "vip", "", "", "")));

    /** Rounds: drink id, name. A round sends the drink to every member of a group. */
    public static final String[][] ROUND_DRINKS = {{"r1", "Beer"}, {"r2", "Tequila Shots"}, {"r3", "Champagne"}};
    /** Round groups: id, label. */
    public static final String[][] ROUND_GROUPS = {{"friends", "All my Friends"}, {"family", "My Family"},
            {"online", "Everyone Online"}};
    public static final int FREE_ROUNDS = 1;
    public static final int ROUNDS_PACK = 3;
    public static final int ROUNDS_PACK_COST = 10;

    /** Valentine cards: id, title. */
    public static final String[][] VDAY_CARDS = {{"1", "A red hot meteor!"}, {"2", "Be mine"}, {"3", "Sweet as honey"}};
    /** Valentine gifts (given as bling): id, paygift id, name, cost in coins. */
    public static final String[][] VDAY_GIFTS = {{"1", "v1", "Heart Pin", "5"}, {"2", "v2", "Dozen Roses", "25"},
            {"3", "v3", "Love Locket", "80"}};

    /** Coin packs: level, credits, price. */
    public static final String[][] COIN_PACKS = {{"1", "100", "0.99"}, {"2", "550", "4.99"}, {"3", "1200", "9.99"}};
    public static final String COIN_SKU = "com.socialconcepts.fubar.level.";
    /** Whether purchase tokens count as paid: the store cannot be asked here, so every purchase is
     *  refused as not verified; only a test sets this. */
    public static boolean purchasesPaid = false;
    /** The coupon every member starts with: code, percent off, expiry. */
    public static final String[] WELCOME_COUPON = {"WELCOME10", "10", "2030-12-31"};

    /** Transfer fees in percent, by currency as the app sends it (c). */
    public static final Map<String, Integer> TRANSFER_FEES = Map.of("fuBucks", 5, "credits", 10, "tokens", 0);

    /** VIP packages: level, months, price in coins. */
    public static final String[][] VIP_PACKAGES = {{"VIP1", "1", "40"}, {"VIP3", "3", "100"}, {"VIP12", "12", "300"}};
    /** VIP settings: id, value (colour hex or image name), description. */
    public static final String[][] VIP_COLORS = {{"1", "FF6699", "Popular and a little vain"}, {"2", "33CCFF", "Cool and calm"},
            {"3", "FFCC00", "Golden"}};
    public static final String[][] VIP_BADGES = {{"1", "badge_heart", "Heart"}, {"2", "badge_star", "Star"},
            {"3", "badge_crown", "Crown"}};
    public static final String[][] VIP_BUZZ = {{"1", "buzz_beer", "Beer mug"}, {"2", "buzz_martini", "Martini"}};
    public static final String[][] VIP_BACKGROUNDS = {{"1", "bg_stars", "Stars"}, {"2", "bg_hearts", "Hearts"}};
    /** VIP+ (bought on the site, not in the app): its cost and benefits. */
    public static final String VIP_PLUS_COST = "VIP+ on the web";
    public static final String VIP_PLUS_BENEFITS = "VIP+ adds profile backgrounds.";

    /** The bling or gift with this id, or null. */
    public static Item blingItem(String id) {
        for (List<Item> tab : BLING) {
            for (Item i : tab) {
                if (i.id.equals(id)) return i;
            }
        }
        return null;
    }

    public static Item giftItem(String id) {
        for (List<Item> tab : GIFTS) {
            for (Item i : tab) {
                if (i.id.equals(id)) return i;
            }
        }
        return null;
    }

    // ---- owned things ----

    /** A bling a member owns. */
    public static final class Bling {
        public final String id;
        public final String owner;
        public final String from;
        public final String itemId;
        public final String category;
        public final boolean isPrivate;
        public final String message;
        public final long received;
        public String name;
        public String img;
        public int credits;
        public boolean favorite;
        public boolean activated;
        /** A blind box not yet unlocked. */
        public boolean locked;
        public final Set<String> likes = new LinkedHashSet<>();
        public final Set<String> polishes = new LinkedHashSet<>();

        Bling(String id, String owner, String from, Item item, boolean isPrivate, String message, long received) {
            this.id = id;
            this.owner = owner;
            this.from = from;
            this.itemId = item.id;
            this.category = item.category;
            this.isPrivate = isPrivate;
            this.message = message;
            this.received = received;
            this.name = item.name;
            this.img = item.img();
            this.credits = item.credits;
            this.locked = item.category.equals("blindbox");
        }
    }

    /** A drink or gift a member received. */
    public static final class Gift {
        public final String id;
        public final String owner;
        public final String from;
        public final String name;
        public final String img;
        /** drink, gift, vip or round */
        public final String kind;
        public final String note;
        public final long received;
        public boolean favorite;

        Gift(String id, String owner, String from, String name, String img, String kind, String note, long received) {
            this.id = id;
            this.owner = owner;
            this.from = from;
            this.name = name;
            this.img = img;
            this.kind = kind;
            this.note = note;
            this.received = received;
        }
    }

    /** A Valentine card a member received. */
    public static final class Card {
        public final String from;
        public final String to;
        public final String title;
        public final String gift;

        Card(String from, String to, String title, String gift) {
            this.from = from;
            this.to = to;
            this.title = title;
            this.gift = gift;
        }
    }

    /** A coupon a member holds: code, percent off, expiry. */
    public static final class Coupon {
        public final String code;
        public final int pct;
        public final String expires;

        Coupon(String code, int pct, String expires) {
            this.code = code;
            this.pct = pct;
            this.expires = expires;
        }
    }

    /** What the shop keeps per member beyond Member's credits and VIP flag. */
    static final class Account {
        int polishes = POLISHES;
        int rounds = FREE_ROUNDS;
        int tokens = 0;
        long vipUntil = 0;
        boolean vipPlus = false;
        String color = "";
        String badge = "";
        String buzz = "";
        String background = "";
        final List<Coupon> coupons = new ArrayList<>(List.of(
                new Coupon(WELCOME_COUPON[0], Integer.parseInt(WELCOME_COUPON[1]), WELCOME_COUPON[2])));
    }

    private static final Map<Site, ShopState> STATES = new WeakHashMap<>();

    private final SiteState site;
    private final List<Bling> bling = new ArrayList<>();
    private final List<Gift> gifts = new ArrayList<>();
    private final List<Card> cards = new ArrayList<>();
    private final Map<String, Account> accounts = new HashMap<>();
    /** member id -> blind box contents (names) already unlocked */
    private final Map<String, Set<String>> unlocked = new HashMap<>();
    /** purchase tokens already credited */
    private final Set<String> usedTokens = new HashSet<>();
    private int serial;

    private ShopState(SiteState site) {
        this.site = site;
    }

    /** The shop state of this site, made (and seeded) on first use. */
    public static ShopState of(Site site) {
        synchronized (STATES) {
            ShopState s = STATES.get(site);
            if (s == null) {
                s = new ShopState(site.state());
                s.seed();
                STATES.put(site, s);
            }
            return s;
        }
    }

    /** For runs by hand with the seeded members: demo (1001) owns a little bling and a drink. */
    private void seed() {
        synchronized (site) {
            if (site.member("1001") == null || site.member("1002") == null || site.member("1003") == null) return;
            long now = System.currentTimeMillis();
            give("1001", "1002", blingItem("1_101"), false, "For you!", now - 3 * 86_400_000L);
            give("1001", "1003", blingItem("41"), false, "", now - 86_400_000L);
            give("1002", "1001", blingItem("1_102"), false, "", now - 2 * 86_400_000L);
            receive("1001", "1002", giftItem("1_2"), "Cheers!", now - 5 * 3_600_000L);
        }
    }

    private Account account(String member) {
        return accounts.computeIfAbsent(member, k -> new Account());
    }

    // ---- bling ----

    /** Gives a bling to owner from a member; returns it. */
    public Bling give(String owner, String from, Item item, boolean isPrivate, String message, long time) {
        synchronized (site) {
            Bling b = new Bling("pg" + (++serial), owner, from, item, isPrivate, message == null ? "" : message, time);
            bling.add(b);
            return b;
        }
    }

    /** The member's bling of a My Bling tab (normal, limited, active, favorite, blindbox, ...), newest first. */
    public List<Bling> blingOf(String owner, String tab) {
        synchronized (site) {
            List<Bling> out = new ArrayList<>();
            for (Bling b : bling) {
                if (b.owner.equals(owner) && (tab.equals("favorite") ? b.favorite : b.category.equals(tab))) out.add(b);
            }
            out.sort((a, b) -> Long.compare(b.received, a.received));
            return out;
        }
    }

    public Bling bling(String id) {
        synchronized (site) {
            for (Bling b : bling) {
                if (b.id.equals(id)) return b;
            }
            return null;
        }
    }

    public int polishes(String member) {
        synchronized (site) {
            return account(member).polishes;
        }
    }

    void setPolishes(String member, int n) {
        account(member).polishes = n;
    }

    /** The next content of this kind of box the member has not unlocked yet (the last when all are had). */
    String[] nextContent(String member, String boxItem) {
        String[][] contents = BOX_CONTENTS.get(boxItem);
        Set<String> had = unlocked.computeIfAbsent(member, k -> new LinkedHashSet<>());
        for (String[] c : contents) {
            if (!had.contains(c[0])) return c;
        }
        return contents[contents.length - 1];
    }

    void markUnlocked(String member, String content) {
        unlocked.computeIfAbsent(member, k -> new LinkedHashSet<>()).add(content);
    }

    public boolean hasUnlocked(String member, String content) {
        synchronized (site) {
            Set<String> had = unlocked.get(member);
            return had != null && had.contains(content);
        }
    }

    // ---- gifts ----

    /** Delivers a drink or gift to owner; returns it. */
    public Gift receive(String owner, String from, Item item, String note, long time) {
        return receive(owner, from, item.name, item.img(), item.category, note, time);
    }

    Gift receive(String owner, String from, String name, String img, String kind, String note, long time) {
        synchronized (site) {
            Gift g = new Gift("g" + (++serial), owner, from, name, img, kind, note == null ? "" : note, time);
            gifts.add(g);
            return g;
        }
    }

    /** The member's drinks and gifts, newest first. */
    public List<Gift> giftsOf(String owner) {
        synchronized (site) {
            List<Gift> out = new ArrayList<>();
            for (Gift g : gifts) {
                if (g.owner.equals(owner)) out.add(g);
            }
            out.sort((a, b) -> Long.compare(b.received, a.received));
            return out;
        }
    }

    public Gift gift(String id) {
        synchronized (site) {
            for (Gift g : gifts) {
                if (g.id.equals(id)) return g;
            }
            return null;
        }
    }

    boolean deleteGift(Gift g) {
        return gifts.remove(g);
    }

    // ---- rounds ----

    public int rounds(String member) {
        synchronized (site) {
            return account(member).rounds;
        }
    }

    public void setRounds(String member, int n) {
        synchronized (site) {
            account(member).rounds = n;
        }
    }

    // ---- Valentine cards ----

    void addCard(Card c) {
        cards.add(c);
    }

    /** Cards the member received, oldest first. */
    public List<Card> cardsTo(String member) {
        synchronized (site) {
            List<Card> out = new ArrayList<>();
            for (Card c : cards) {
                if (c.to.equals(member)) out.add(c);
            }
            return out;
        }
    }

    // ---- coins ----

    public List<Coupon> coupons(String member) {
        synchronized (site) {
            return new ArrayList<>(account(member).coupons);
        }
    }

    Coupon coupon(String member, String code) {
        for (Coupon c : account(member).coupons) {
            if (c.code.equalsIgnoreCase(code.trim())) return c;
        }
        return null;
    }

    void useCoupon(String member, Coupon c) {
        account(member).coupons.remove(c);
    }

    /** Marks a purchase token used; false if it was used before. */
    boolean useToken(String token) {
        return usedTokens.add(token);
    }

    // ---- transfers ----

    public int tokens(String member) {
        synchronized (site) {
            return account(member).tokens;
        }
    }

    public void setTokens(String member, int tokens) {
        synchronized (site) {
            account(member).tokens = tokens;
        }
    }

    // ---- VIP ----

    public long vipUntil(String member) {
        synchronized (site) {
            return account(member).vipUntil;
        }
    }

    void setVipUntil(String member, long until) {
        account(member).vipUntil = until;
    }

    public boolean vipPlus(String member) {
        synchronized (site) {
            return account(member).vipPlus;
        }
    }

    /** VIP+ is bought on the web; a test or a run by hand sets it here. */
    public void setVipPlus(String member, boolean on) {
        synchronized (site) {
            account(member).vipPlus = on;
        }
    }

    /** The member's chosen VIP colour, badge, buzz or background id ("" when none). */
    public String vipSetting(String member, String which) {
        synchronized (site) {
            Account a = account(member);
            return switch (which) {
                case "color" -> a.color;
                case "badge" -> a.badge;
                case "buzz" -> a.buzz;
                default -> a.background;
            };
        }
    }

    void setVipSetting(String member, String which, String id) {
        Account a = account(member);
        switch (which) {
            case "color" -> a.color = id;
            case "badge" -> a.badge = id;
            case "buzz" -> a.buzz = id;
            default -> a.background = id;
        }
    }
}
