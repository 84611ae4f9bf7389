package site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The members area of the stand-in site: likes, rates and profile views between members, the
 * captcha the site asks for now and then on likes and rates, pokes, marriage proposals and
 * engagements, power-ups (owned and running), bling and drinks sent, holiday game plays, boosts
 * and the daily booty. One per Site (of(site)); every method holds the lock of the site's
 * SiteState, the lock Site runs each request under, so tests may call them while the app talks
 * to the site. Other areas may read likes, rates and views from here.
 */
public final class MembersState {

    /** A poke: option is the poke kind's id (MembersEndpoints.POKE_KINDS). */
    public static final class Poke {
        public final String from;
        public final String to;
        public final String option;
        public final String message;
        public final long sent;

        Poke(String from, String to, String option, String message, long sent) {
            this.from = from;
            this.to = to;
            this.option = option;
            this.message = message;
            this.sent = sent;
        }
    }

    /** A pending marriage proposal. */
    public static final class Proposal {
        public final String id;
        public final String from;
        public final String to;
        public final String message;
        public final long sent;

        Proposal(String id, String from, String to, String message, long sent) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.message = message;
            this.sent = sent;
        }
    }

    /** Bling or a drink one member sent another (item id and name from the catalogs). */
    public static final class Gift {
        public final String from;
        public final String to;
        public final String itemId;
        public final String name;
        public final long sent;

        Gift(String from, String to, String itemId, String name, long sent) {
            this.from = from;
            this.to = to;
            this.itemId = itemId;
            this.name = name;
            this.sent = sent;
        }
    }

    private static final Map<Site, MembersState> STATES = new WeakHashMap<>();

    private final SiteState site;
    /** member id -> who liked them -> when */
    private final Map<String, LinkedHashMap<String, Long>> likes = new HashMap<>();
    /** member id -> who rated them -> rating */
    private final Map<String, LinkedHashMap<String, Integer>> rates = new HashMap<>();
    /** member id -> who viewed their profile -> when (last view) */
    private final Map<String, LinkedHashMap<String, Long>> views = new HashMap<>();
    /** member id -> likes and rates since their last captcha */
    private final Map<String, Integer> votesSinceCaptcha = new HashMap<>();
    /** member id -> token of the captcha they must solve before voting again */
    private final Map<String, String> pendingCaptcha = new HashMap<>();
    private int captchaEvery = 20;
    private final List<Poke> pokes = new ArrayList<>();
    private final List<Proposal> proposals = new ArrayList<>();
    /** member id -> the member they are engaged to (kept both ways) */
    private final Map<String, String> engaged = new HashMap<>();
    /** member id -> power-up id -> how many they hold */
    private final Map<String, Map<String, Integer>> powerups = new HashMap<>();
    /** member id -> power-up id -> running until (ms) */
    private final Map<String, Map<String, Long>> running = new HashMap<>();
    private final List<Gift> gifts = new ArrayList<>();
    /** player id -> member played with -> button chosen ("1" or "2") */
    private final Map<String, Map<String, String>> gamePlays = new HashMap<>();
    /** member id -> boosted until (ms) */
    private final Map<String, Long> boosts = new HashMap<>();
    /** member id -> day (epoch day) they last opened the booty */
    private final Map<String, Long> bootyOpened = new HashMap<>();
    private int nextId = 1;

    private MembersState(SiteState site) {
        this.site = site;
    }

    /** The members state of this site, made (and seeded) on first use. */
    public static MembersState of(Site site) {
        synchronized (STATES) {
            MembersState s = STATES.get(site);
            if (s == null) {
                s = new MembersState(site.state());
                s.seed();
                STATES.put(site, s);
            }
            return s;
        }
    }

    /**
     * A small start for runs by hand with the seeded members (none of it when they are absent):
     * Maya and Theo have poked demo (1001), Ravi and Theo have proposed to demo, demo has proposed
     * to Ines, and every seeded member holds two of each power-up.
     */
    private void seed() {
        synchronized (site) {
            if (site.member("1001") == null || site.member("1005") == null) return;
            long now = System.currentTimeMillis();
            pokes.add(new Poke("1002", "1001", "1", "", now - 3600_000L));
            pokes.add(new Poke("1003", "1001", "2", "", now - 600_000L));
            propose("1005", "1001", "Will you be my fuBride?");
            propose("1003", "1001", "Let's make it official!");
            propose("1001", "1004", "Marry me?");
            for (Member m : site.members()) {
                for (String[] p : MembersEndpoints.POWERUPS) addPowerup(m.id, p[0], 2);
            }
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    // ---- likes, rates, views ----

    public boolean liked(String from, String to) {
        synchronized (site) {
            Map<String, Long> l = likes.get(to);
            return l != null && l.containsKey(from);
        }
    }

    public void like(String from, String to) {
        synchronized (site) {
            likes.computeIfAbsent(to, k -> new LinkedHashMap<>()).put(from, now());
        }
    }

    /** Who liked this member, newest first. */
    public List<String> likesOf(String to) {
        synchronized (site) {
            List<String> out = new ArrayList<>(likes.getOrDefault(to, new LinkedHashMap<>()).keySet());
            java.util.Collections.reverse(out);
            return out;
        }
    }

    /** How many of the member's likes came today. */
    public int likesToday(String to) {
        synchronized (site) {
            int n = 0;
            for (long t : likes.getOrDefault(to, new LinkedHashMap<>()).values()) {
                if (java.time.LocalDate.ofInstant(java.time.Instant.ofEpochMilli(t), java.time.ZoneId.systemDefault())
                        .toEpochDay() == today()) n++;
            }
            return n;
        }
    }

    /** The rating one member gave another, 0 when none. */
    public int rating(String from, String to) {
        synchronized (site) {
            Map<String, Integer> r = rates.get(to);
            Integer n = r == null ? null : r.get(from);
            return n == null ? 0 : n;
        }
    }

    public void rate(String from, String to, int rating) {
        synchronized (site) {
            rates.computeIfAbsent(to, k -> new LinkedHashMap<>()).put(from, rating);
        }
    }

    /** Who rated this member and how, in the order they rated. */
    public Map<String, Integer> ratesOf(String to) {
        synchronized (site) {
            return new LinkedHashMap<>(rates.getOrDefault(to, new LinkedHashMap<>()));
        }
    }

    public void view(String from, String to) {
        synchronized (site) {
            LinkedHashMap<String, Long> v = views.computeIfAbsent(to, k -> new LinkedHashMap<>());
            v.remove(from);
            v.put(from, now());
        }
    }

    /** Who viewed this member's profile, most recent first. */
    public List<String> viewsOf(String to) {
        synchronized (site) {
            List<String> out = new ArrayList<>(views.getOrDefault(to, new LinkedHashMap<>()).keySet());
            java.util.Collections.reverse(out);
            return out;
        }
    }

    // ---- captcha on likes and rates ----

    /** After this many likes and rates a member is asked for a captcha (tests may lower it). */
    public void setCaptchaEvery(int votes) {
        synchronized (site) {
            captchaEvery = Math.max(1, votes);
            votesSinceCaptcha.clear();
        }
    }

    /**
     * The captcha token this member must solve before the vote counts, or null. A new captcha is
     * issued once captchaEvery votes have counted since the last one; one already solved (used up
     * at validatecaptcha.php) clears it.
     */
    String captchaFor(String memberId) {
        synchronized (site) {
            String token = pendingCaptcha.get(memberId);
            if (token != null) {
                if (site.captchaAnswer(token) != null) return token;
                pendingCaptcha.remove(memberId);
                votesSinceCaptcha.put(memberId, 0);
                return null;
            }
            if (votesSinceCaptcha.getOrDefault(memberId, 0) >= captchaEvery) {
                token = site.issueCaptcha(memberId);
                pendingCaptcha.put(memberId, token);
                return token;
            }
            return null;
        }
    }

    void countVote(String memberId) {
        synchronized (site) {
            votesSinceCaptcha.merge(memberId, 1, Integer::sum);
        }
    }

    // ---- pokes ----

    /** Pokes a member received, newest first. */
    public List<Poke> pokesTo(String to) {
        synchronized (site) {
            List<Poke> out = new ArrayList<>();
            for (Poke p : pokes) {
                if (p.to.equals(to)) out.add(0, p);
            }
            return out;
        }
    }

    /** The unanswered poke from one member to another, or null. */
    public Poke poke(String from, String to) {
        synchronized (site) {
            for (Poke p : pokes) {
                if (p.from.equals(from) && p.to.equals(to)) return p;
            }
            return null;
        }
    }

    public void addPoke(String from, String to, String option, String message) {
        synchronized (site) {
            pokes.add(new Poke(from, to, option, message == null ? "" : message, now()));
        }
    }

    /** Removes the pokes from one member to another (answered or ignored); how many went. */
    public int removePokes(String from, String to) {
        synchronized (site) {
            int before = pokes.size();
            pokes.removeIf(p -> p.from.equals(from) && p.to.equals(to));
            return before - pokes.size();
        }
    }

    public void clearPokesTo(String to) {
        synchronized (site) {
            pokes.removeIf(p -> p.to.equals(to));
        }
    }

    // ---- marriage ----

    public String propose(String from, String to, String message) {
        synchronized (site) {
            Proposal p = new Proposal(String.valueOf(nextId++), from, to, message == null ? "" : message, now());
            proposals.add(p);
            return p.id;
        }
    }

    /** Pending proposals a member received (to) or sent (from), newest first. */
    public List<Proposal> proposalsTo(String to) {
        synchronized (site) {
            List<Proposal> out = new ArrayList<>();
            for (Proposal p : proposals) {
                if (p.to.equals(to)) out.add(0, p);
            }
            return out;
        }
    }

    public List<Proposal> proposalsFrom(String from) {
        synchronized (site) {
            List<Proposal> out = new ArrayList<>();
            for (Proposal p : proposals) {
                if (p.from.equals(from)) out.add(0, p);
            }
            return out;
        }
    }

    /** The pending proposal from one member to another, or null. */
    public Proposal proposal(String from, String to) {
        synchronized (site) {
            for (Proposal p : proposals) {
                if (p.from.equals(from) && p.to.equals(to)) return p;
            }
            return null;
        }
    }

    public void removeProposal(Proposal p) {
        synchronized (site) {
            proposals.remove(p);
        }
    }

    /** The member this one is engaged to, or null. */
    public String fiance(String id) {
        synchronized (site) {
            return engaged.get(id);
        }
    }

    /** Engages the two; their other pending proposals go. */
    public void engage(String a, String b) {
        synchronized (site) {
            engaged.put(a, b);
            engaged.put(b, a);
            proposals.removeIf(p -> p.from.equals(a) || p.to.equals(a) || p.from.equals(b) || p.to.equals(b));
        }
    }

    public void callOff(String a) {
        synchronized (site) {
            String b = engaged.remove(a);
            if (b != null) engaged.remove(b);
        }
    }

    // ---- power-ups ----

    public int powerupCount(String member, String powerupId) {
        synchronized (site) {
            return powerups.getOrDefault(member, new HashMap<>()).getOrDefault(powerupId, 0);
        }
    }

    public void addPowerup(String member, String powerupId, int count) {
        synchronized (site) {
            powerups.computeIfAbsent(member, k -> new HashMap<>()).merge(powerupId, count, Integer::sum);
        }
    }

    /** Uses one held power-up; it runs for the given time from now (or from its current end). */
    public void activate(String member, String powerupId, long millis) {
        synchronized (site) {
            addPowerup(member, powerupId, -1);
            Map<String, Long> r = running.computeIfAbsent(member, k -> new HashMap<>());
            long from = Math.max(now(), r.getOrDefault(powerupId, 0L));
            r.put(powerupId, from + millis);
        }
    }

    /** When the power-up stops running for this member; 0 when it is not running. */
    public long runningUntil(String member, String powerupId) {
        synchronized (site) {
            long until = running.getOrDefault(member, new HashMap<>()).getOrDefault(powerupId, 0L);
            return until > now() ? until : 0;
        }
    }

    // ---- bling and drinks sent ----

    public void addGift(String from, String to, String itemId, String name) {
        synchronized (site) {
            gifts.add(new Gift(from, to, itemId, name, now()));
        }
    }

    /** Bling and drinks a member received, newest first. */
    public List<Gift> giftsTo(String to) {
        synchronized (site) {
            List<Gift> out = new ArrayList<>();
            for (Gift g : gifts) {
                if (g.to.equals(to)) out.add(0, g);
            }
            return out;
        }
    }

    // ---- holiday game, boosts, booty ----

    /** The button a player chose when playing with a member, or null. */
    public String gamePlay(String player, String member) {
        synchronized (site) {
            return gamePlays.getOrDefault(player, new HashMap<>()).get(member);
        }
    }

    public void play(String player, String member, String button) {
        synchronized (site) {
            gamePlays.computeIfAbsent(player, k -> new HashMap<>()).put(member, button);
        }
    }

    /** How many players chose each button ("1", "2") for this member. */
    public int[] gameTally(String member) {
        synchronized (site) {
            int[] t = new int[2];
            for (Map<String, String> plays : gamePlays.values()) {
                String b = plays.get(member);
                if ("1".equals(b)) t[0]++;
                else if ("2".equals(b)) t[1]++;
            }
            return t;
        }
    }

    /** When this member's boost ends; 0 when not boosted. */
    public long boostedUntil(String member) {
        synchronized (site) {
            long until = boosts.getOrDefault(member, 0L);
            return until > now() ? until : 0;
        }
    }

    public void boost(String member, long millis) {
        synchronized (site) {
            long from = Math.max(now(), boosts.getOrDefault(member, 0L));
            boosts.put(member, from + millis);
        }
    }

    public boolean bootyOpenedToday(String member) {
        synchronized (site) {
            return bootyOpened.getOrDefault(member, -1L) == today();
        }
    }

    public void openBooty(String member) {
        synchronized (site) {
            bootyOpened.put(member, today());
        }
    }

    /** Lets a member open the booty again today (tests). */
    public void resetBooty(String member) {
        synchronized (site) {
            bootyOpened.remove(member);
        }
    }

    private static long today() {
        return java.time.LocalDate.now().toEpochDay();
    }
}
