package site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The friends area of the stand-in site: friendships, friend requests, top friends, family, family
 * bonuses, email invites and invites back. One per Site (of(site)). Every method holds the lock of
 * the site's SiteState, the lock Site runs each request under, so tests may call them while the
 * app talks to the site.
 */
public final class FriendsState {

    /** A friend request; flag "0" pending, "1" accepted, "2" ignored (as FriendRequestItem.flags). */
    public static final class Request {
        public final String id;
        public final String from;
        public final String to;
        public final String comment;
        public final long sent;
        public String flag = "0";

        Request(String id, String from, String to, String comment, long sent) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.comment = comment;
            this.sent = sent;
        }
    }

    /** An email invite sent by a member; lastMail is the time of the invite or of the last reminder. */
    public static final class Invite {
        public final String id;
        public final String from;
        public final String email;
        public long lastMail;
        public int reminders;

        Invite(String id, String from, String email, long lastMail) {
            this.id = id;
            this.from = from;
            this.email = email;
            this.lastMail = lastMail;
        }
    }

    private static final Map<Site, FriendsState> STATES = new WeakHashMap<>();

    private final SiteState site;
    /** member id -> friend id -> since (ms), kept both ways */
    private final Map<String, LinkedHashMap<String, Long>> friends = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    /** member id -> top friends in the order chosen */
    private final Map<String, List<String>> topFriends = new HashMap<>();
    /** member id -> the members in their family, in the order added */
    private final Map<String, LinkedHashSet<String>> family = new HashMap<>();
    /** member id -> bonus id -> active until (ms) */
    private final Map<String, Map<String, Long>> bonuses = new HashMap<>();
    private final List<Invite> invites = new ArrayList<>();
    /** member id -> members they invited back */
    private final Map<String, Set<String>> invitedBack = new HashMap<>();
    private int nextId = 1;

    private FriendsState(SiteState site) {
        this.site = site;
    }

    /** The friends state of this site, made (and seeded) on first use. */
    public static FriendsState of(Site site) {
        synchronized (site.state()) {
            synchronized (STATES) {
                FriendsState s = STATES.get(site);
                if (s == null) {
                    s = new FriendsState(site.state());
                    s.seed();
                    STATES.put(site, s);
                }
                return s;
            }
        }
    }

    /**
     * A small start for runs by hand with the seeded members (none of it when they are absent):
     * demo (1001) is friends with Maya, Theo and Ravi, Theo is a top friend, Maya is in demo's
     * family and has demo in hers, Ines has sent demo a friend request, and demo invited Ines
     * (who joined) and two addresses that have not joined yet.
     */
    private void seed() {
        synchronized (site) {
            if (site.member("1001") == null || site.member("1005") == null) return;
            long now = System.currentTimeMillis();
            befriend("1001", "1002");
            befriend("1001", "1003");
            befriend("1001", "1005");
            addTopFriend("1001", "1003");
            addToFamily("1001", "1002");
            addToFamily("1002", "1001");
            sendRequest("1004", "1001", "Hi! We are both from Springfield.");
            invite("1001", "ines@example.com", now - 20L * DAY);
            invite("1001", "sam@example.com", now - 3L * DAY);
            invite("1001", "lee@example.com", now - 2L * DAY);
        }
    }

    static final long DAY = 24L * 60 * 60 * 1000;

    // ---- friends ----

    public void befriend(String a, String b) {
        synchronized (site) {
            long now = System.currentTimeMillis();
            friends.computeIfAbsent(a, k -> new LinkedHashMap<>()).put(b, now);
            friends.computeIfAbsent(b, k -> new LinkedHashMap<>()).put(a, now);
        }
    }

    public boolean areFriends(String a, String b) {
        synchronized (site) {
            Map<String, Long> f = friends.get(a);
            return f != null && f.containsKey(b);
        }
    }

    /** Ends the friendship both ways, with the top friend places it held. */
    public void unfriend(String a, String b) {
        synchronized (site) {
            Map<String, Long> fa = friends.get(a);
            if (fa != null) fa.remove(b);
            Map<String, Long> fb = friends.get(b);
            if (fb != null) fb.remove(a);
            removeTopFriend(a, b);
            removeTopFriend(b, a);
        }
    }

    /** Friends of a member: top friends first (in their order), then the newest friendships. */
    public List<String> friendsOf(String id) {
        synchronized (site) {
            List<String> out = new ArrayList<>(topFriendsOf(id));
            List<Map.Entry<String, Long>> rest = new ArrayList<>();
            Map<String, Long> f = friends.get(id);
            if (f != null) {
                for (Map.Entry<String, Long> e : f.entrySet()) {
                    if (!out.contains(e.getKey())) rest.add(e);
                }
            }
            // newest first; same time keeps the order added, latest first
            Collections.reverse(rest);
            rest.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
            for (Map.Entry<String, Long> e : rest) out.add(e.getKey());
            return out;
        }
    }

    // ---- top friends ----

    public List<String> topFriendsOf(String id) {
        synchronized (site) {
            return new ArrayList<>(topFriends.getOrDefault(id, Collections.emptyList()));
        }
    }

    public boolean isTopFriend(String owner, String friend) {
        synchronized (site) {
            return topFriends.getOrDefault(owner, Collections.emptyList()).contains(friend);
        }
    }

    public void addTopFriend(String owner, String friend) {
        synchronized (site) {
            List<String> t = topFriends.computeIfAbsent(owner, k -> new ArrayList<>());
            if (!t.contains(friend)) t.add(friend);
        }
    }

    public void removeTopFriend(String owner, String friend) {
        synchronized (site) {
            List<String> t = topFriends.get(owner);
            if (t != null) t.remove(friend);
        }
    }

    // ---- friend requests ----

    /** Records a pending request; returns its id. */
    public String sendRequest(String from, String to, String comment) {
        synchronized (site) {
            Request r = new Request(String.valueOf(nextId++), from, to, comment == null ? "" : comment,
                    System.currentTimeMillis());
            requests.add(r);
            return r.id;
        }
    }

    /** The latest request from one member to another, or null. */
    public Request request(String from, String to) {
        synchronized (site) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                Request r = requests.get(i);
                if (r.from.equals(from) && r.to.equals(to)) return r;
            }
            return null;
        }
    }

    /** Requests a member received, newest first. */
    public List<Request> requestsTo(String to) {
        synchronized (site) {
            List<Request> out = new ArrayList<>();
            for (Request r : requests) {
                if (r.to.equals(to)) out.add(0, r);
            }
            return out;
        }
    }

    public void removeRequest(Request r) {
        synchronized (site) {
            requests.remove(r);
        }
    }

    /** Members with a pending or ignored request to this member (its fans), newest first. */
    public List<String> fansOf(String id) {
        synchronized (site) {
            LinkedHashSet<String> out = new LinkedHashSet<>();
            for (int i = requests.size() - 1; i >= 0; i--) {
                Request r = requests.get(i);
                if (r.to.equals(id) && !r.flag.equals("1") && !areFriends(r.from, id)) out.add(r.from);
            }
            return new ArrayList<>(out);
        }
    }

    /** Members this member has a pending or ignored request to (whom they are a fan of). */
    public List<String> fanOf(String id) {
        synchronized (site) {
            LinkedHashSet<String> out = new LinkedHashSet<>();
            for (int i = requests.size() - 1; i >= 0; i--) {
                Request r = requests.get(i);
                if (r.from.equals(id) && !r.flag.equals("1") && !areFriends(r.to, id)) out.add(r.to);
            }
            return new ArrayList<>(out);
        }
    }

    // ---- family ----

    public void addToFamily(String owner, String member) {
        synchronized (site) {
            family.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(member);
        }
    }

    public void removeFromFamily(String owner, String member) {
        synchronized (site) {
            Set<String> f = family.get(owner);
            if (f != null) f.remove(member);
        }
    }

    public boolean inFamily(String owner, String member) {
        synchronized (site) {
            Set<String> f = family.get(owner);
            return f != null && f.contains(member);
        }
    }

    /** The members of this member's family, newest first. */
    public List<String> familyOf(String owner) {
        synchronized (site) {
            List<String> out = new ArrayList<>(family.getOrDefault(owner, new LinkedHashSet<>()));
            Collections.reverse(out);
            return out;
        }
    }

    /** The members who have this member in their family, in member order. */
    public List<String> inFamilyOf(String member) {
        synchronized (site) {
            List<String> out = new ArrayList<>();
            for (Member m : site.members()) {
                if (inFamily(m.id, member)) out.add(m.id);
            }
            return out;
        }
    }

    // ---- family bonuses ----

    /** Until when (ms) the bonus is active for this member's family; 0 when it is not. */
    public long bonusUntil(String owner, String bonusId) {
        synchronized (site) {
            Long until = bonuses.getOrDefault(owner, Collections.emptyMap()).get(bonusId);
            return until == null || until <= System.currentTimeMillis() ? 0 : until;
        }
    }

    public void activateBonus(String owner, String bonusId, long until) {
        synchronized (site) {
            bonuses.computeIfAbsent(owner, k -> new HashMap<>()).put(bonusId, until);
        }
    }

    // ---- email invites ----

    /** Records an invite sent at this time; returns it. */
    public Invite invite(String from, String email, long sentAt) {
        synchronized (site) {
            Invite inv = new Invite(String.valueOf(nextId++), from, email.trim(), sentAt);
            invites.add(inv);
            return inv;
        }
    }

    /** Invites this member sent, oldest first. */
    public List<Invite> invitesFrom(String from) {
        synchronized (site) {
            List<Invite> out = new ArrayList<>();
            for (Invite inv : invites) {
                if (inv.from.equals(from)) out.add(inv);
            }
            return out;
        }
    }

    public Invite inviteById(String id) {
        synchronized (site) {
            for (Invite inv : invites) {
                if (inv.id.equals(id)) return inv;
            }
            return null;
        }
    }

    /** The invite this member sent to this address (any case), or null. */
    public Invite inviteTo(String from, String email) {
        synchronized (site) {
            for (Invite inv : invites) {
                if (inv.from.equals(from) && inv.email.equalsIgnoreCase(email.trim())) return inv;
            }
            return null;
        }
    }

    // ---- invites back ----

    public void inviteBack(String by, String member) {
        synchronized (site) {
            invitedBack.computeIfAbsent(by, k -> new LinkedHashSet<>()).add(member);
        }
    }

    public boolean invitedBack(String by, String member) {
        synchronized (site) {
            return invitedBack.getOrDefault(by, Collections.emptySet()).contains(member);
        }
    }
}
