package site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The social side of the stand-in site (SocialEndpoints): blocks, ownership, secret admirers,
 * crushes, marriages bought, the spotlight auction and ability points. One per Site (of(site)); it starts from a small seed among the seeded members 1001..1005 and
 * only changes through the endpoints or the methods below. Every method locks the site's
 * SiteState, the lock Site holds while a request runs.
 */
public final class SocialState {

    /** An ownership transaction: buyer bought member for price. */
    static final class Purchase {
        final String buyer;
        final String member;
        final int price;
        final long time;

        Purchase(String buyer, String member, int price, long time) {
            this.buyer = buyer;
            this.member = member;
            this.price = price;
            this.time = time;
        }
    }

    /** One use of an ability: actor used ability on target. */
    static final class AbilityUse {
        final String actor;
        final String target;
        final String ability;
        final long time;

        AbilityUse(String actor, String target, String ability, long time) {
            this.actor = actor;
            this.target = target;
            this.ability = ability;
            this.time = time;
        }
    }

    // ---- rules ----

    /** Spotlight: the lowest bid, in credits. */
    static final int SPOTLIGHT_MINIMUM = 25;
    /** Secret admirer: guesses per round, price of 3 more guesses, the fine for removing a match. */
    static final int GUESSES = 3;
    static final int GUESSES_PRICE = 10;
    static final int FINE = 20;
    /** Price of a marriage, in credits. */
    static final int MARRIAGE_COST = 100;
    /** Ability points: the limit (and start), the price of a reset in credits. */
    static final int ABILITY_LIMIT = 20;
    static final int ABILITY_RESET_COST = 25;
    /** Ability points that revealing one's crushes costs. */
    static final int REVEAL_COST = 5;

    private static final Map<Site, SocialState> BY_SITE = Collections.synchronizedMap(new WeakHashMap<>());

    private final SiteState site;

    /** member -> members they blocked, in order */
    final Map<String, LinkedHashSet<String>> blocked = new HashMap<>();
    /** member -> its owner; member -> the price last paid for it */
    final Map<String, String> owners = new HashMap<>();
    final Map<String, Integer> prices = new HashMap<>();
    final List<Purchase> purchases = new ArrayList<>();
    /** member -> the members they admire in secret, in order */
    final Map<String, LinkedHashSet<String>> admired = new HashMap<>();
    /** member -> admirers of theirs they have guessed */
    final Map<String, Set<String>> guessed = new HashMap<>();
    /** member -> guesses left; member -> the admirer on their current guess board */
    final Map<String, Integer> guesses = new HashMap<>();
    final Map<String, String> boardAdmirer = new HashMap<>();
    /** members who removed a match and owe the fine */
    final Set<String> fined = new HashSet<>();
    /** member -> (member with a crush on them -> revealed), in order */
    final Map<String, LinkedHashMap<String, Boolean>> crushes = new HashMap<>();
    /** member -> spouse (kept both ways) */
    final Map<String, String> spouses = new HashMap<>();
    /** member -> ability points left */
    final Map<String, Integer> abilityPoints = new HashMap<>();
    final List<AbilityUse> abilityUses = new ArrayList<>();
    /** The member in the spotlight and what they paid; the highest bid for the next one. */
    String spotlightId = "";
    int winningBid = 0;
    String bidderId = "";
    int currentBid = 0;

    private SocialState(SiteState site) {
        this.site = site;
        seed();
    }

    /** The social state of this site (made on first use). */
    public static SocialState of(Site site) {
        synchronized (site.state()) {
            synchronized (BY_SITE) {
                return BY_SITE.computeIfAbsent(site, s -> new SocialState(s.state()));
            }
        }
    }

    /** Drops everything and starts again from the seed. */
    public void reset() {
        synchronized (site) {
            blocked.clear();
            owners.clear();
            prices.clear();
            purchases.clear();
            admired.clear();
            guessed.clear();
            guesses.clear();
            boardAdmirer.clear();
            fined.clear();
            crushes.clear();
            spouses.clear();
            abilityPoints.clear();
            abilityUses.clear();
            seed();
        }
    }

    /**
     * The seed, among the seeded members (skipped when they are missing): demo (1001) blocked
     * nobody; Theo owns demo, demo owns Ines and Ravi; Maya and Theo admire demo in secret; Ines
     * and Ravi have a crush on demo; Theo used Power Up on demo; Theo is in the spotlight. Likes,
     * rates and profile views are MembersState's (the members area answers likes and rates).
     */
    private void seed() {
        long now = System.currentTimeMillis();
        long min = 60_000L;
        if (!has("1001", "1002", "1003", "1004", "1005")) return;
        purchases.add(new Purchase("1003", "1001", 80, now - 3 * 24 * 60 * min));
        purchases.add(new Purchase("1001", "1004", 60, now - 2 * 24 * 60 * min));
        purchases.add(new Purchase("1001", "1005", 70, now - 24 * 60 * min));
        for (Purchase p : purchases) {
            owners.put(p.member, p.buyer);
            prices.put(p.member, p.price);
        }
        admire("1002", "1001");
        admire("1003", "1001");
        crushes.computeIfAbsent("1001", k -> new LinkedHashMap<>()).put("1004", false);
        crushes.computeIfAbsent("1001", k -> new LinkedHashMap<>()).put("1005", false);
        abilityUses.add(new AbilityUse("1003", "1001", "power_up", now - 60 * min));
        spotlightId = "1003";
        winningBid = 30;
        bidderId = "";
        currentBid = 0;
    }

    private boolean has(String... ids) {
        for (String id : ids) {
            if (site.member(id) == null) return false;
        }
        return true;
    }

    // ---- acts, for other areas' endpoints and for tests ----

    /** who blocks whom; false if already blocked. */
    public boolean block(String who, String whom) {
        synchronized (site) {
            return blocked.computeIfAbsent(who, k -> new LinkedHashSet<>()).add(whom);
        }
    }

    /** who unblocks whom; false if whom was not blocked. */
    public boolean unblock(String who, String whom) {
        synchronized (site) {
            return blocked.computeIfAbsent(who, k -> new LinkedHashSet<>()).remove(whom);
        }
    }

    public boolean isBlocked(String who, String whom) {
        synchronized (site) {
            return blocked.getOrDefault(who, new LinkedHashSet<>()).contains(whom);
        }
    }

    /** buyer now owns member, bought for price (no credits are moved here). */
    public void own(String buyer, String member, int price) {
        synchronized (site) {
            purchases.add(new Purchase(buyer, member, price, System.currentTimeMillis()));
            owners.put(member, buyer);
            prices.put(member, price);
        }
    }

    /** who admires whom in secret; false if already. */
    public boolean admire(String who, String whom) {
        synchronized (site) {
            return admired.computeIfAbsent(who, k -> new LinkedHashSet<>()).add(whom);
        }
    }

    public boolean admires(String who, String whom) {
        synchronized (site) {
            return admired.getOrDefault(who, new LinkedHashSet<>()).contains(whom);
        }
    }

    /** Whether this member removed a match and has not paid the fine yet. */
    public boolean owesFine(String memberId) {
        synchronized (site) {
            return fined.contains(memberId);
        }
    }

    /** The member this one is fuMarried to, or null. */
    public String spouse(String memberId) {
        synchronized (site) {
            return spouses.get(memberId);
        }
    }

    /** from has a crush on to (not yet revealed to to). */
    public void crush(String from, String to) {
        synchronized (site) {
            crushes.computeIfAbsent(to, k -> new LinkedHashMap<>()).put(from, false);
        }
    }

    /** Ability points of this member (the limit until they use some). */
    public int abilityPoints(String memberId) {
        synchronized (site) {
            return abilityPoints.getOrDefault(memberId, ABILITY_LIMIT);
        }
    }

    public void setAbilityPoints(String memberId, int points) {
        synchronized (site) {
            abilityPoints.put(memberId, points);
        }
    }

    // ---- queries, for the endpoints (called under the lock) ----

    /** Members who admire this one (in the order they started). */
    List<String> admirersOf(String memberId) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, LinkedHashSet<String>> e : admired.entrySet()) {
            if (e.getValue().contains(memberId)) out.add(e.getKey());
        }
        out.sort(null);
        return out;
    }

    Set<String> admiredBy(String memberId) {
        return admired.computeIfAbsent(memberId, k -> new LinkedHashSet<>());
    }

    Set<String> guessedBy(String memberId) {
        return guessed.computeIfAbsent(memberId, k -> new HashSet<>());
    }
}
