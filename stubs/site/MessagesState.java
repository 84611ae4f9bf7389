package site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The messages area of the stand-in site: private messages in four folders (inbox, bling, gift,
 * notification) with blind boxes, blocks, the shoutbox, blasts with likes and comments, gift
 * blasts, blogs with postings, MuMMs (polls) with votes, and the events that alerts, the change
 * log and the news feed are computed from. One per Site (of(site)); every method holds the lock
 * of the site's SiteState, the lock Site runs each request under, so tests may call them while
 * the app talks to the site.
 */
public final class MessagesState {

    public static final String[] FOLDERS = {"inbox", "bling", "gift", "notification"};

    /** A private message, owned by its recipient (to). */
    public static final class Msg {
        public final String id;
        public final String from;
        public final String to;
        public final String folder;
        public final String subject;
        public final String body;
        /** Image of a bling or gift message (msg_img), or "". */
        public final String img;
        public final long sent;
        public boolean unread = true;
        /** A blind box (bling folder): its paygift id and what it holds. */
        public String pid = "";
        public String boxItem = "";
        public int boxCredits;
        public boolean boxOpened;

        Msg(String id, String from, String to, String folder, String subject, String body, String img, long sent) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.folder = folder;
            this.subject = subject;
            this.body = body;
            this.img = img;
            this.sent = sent;
        }

        public boolean isBlindBox() {
            return !pid.isEmpty();
        }
    }

    /** A shout between two members. */
    public static final class Shout {
        public final String id;
        public final String from;
        public final String to;
        public final String text;
        public final long time;

        Shout(String id, String from, String to, String text, long time) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.text = text;
            this.time = time;
        }
    }

    public static final class Comment {
        public final String id;
        public final String from;
        public final String text;
        public final long time;

        Comment(String id, String from, String text, long time) {
            this.id = id;
            this.from = from;
            this.text = text;
            this.time = time;
        }
    }

    public static final class Blast {
        public final String id;
        public final String owner;
        public final String text;
        public final String level;
        public final String bg;
        public final long posted;
        public final Set<String> likes = new HashSet<>();
        public final Set<String> viewers = new HashSet<>();
        public final List<Comment> comments = new ArrayList<>();

        Blast(String id, String owner, String text, String level, String bg, long posted) {
            this.id = id;
            this.owner = owner;
            this.text = text;
            this.level = level;
            this.bg = bg;
            this.posted = posted;
        }
    }

    /** A blast bought for another member and not used yet. */
    public static final class GiftBlast {
        public final String id;
        public final String owner;
        public final String from;
        public final String level;
        public final String bg;
        public final long received;

        GiftBlast(String id, String owner, String from, String level, String bg, long received) {
            this.id = id;
            this.owner = owner;
            this.from = from;
            this.level = level;
            this.bg = bg;
            this.received = received;
        }
    }

    public static final class Posting {
        public final String id;
        public final String title;
        public final String text;
        public final long posted;
        public int views;

        Posting(String id, String title, String text, long posted) {
            this.id = id;
            this.title = title;
            this.text = text;
            this.posted = posted;
        }
    }

    public static final class Blog {
        public final String id;
        public final String owner;
        public final String title;
        public final long created;
        public final List<Posting> postings = new ArrayList<>();
        public int views;
        public int ratings;

        Blog(String id, String owner, String title, long created) {
            this.id = id;
            this.owner = owner;
            this.title = title;
            this.created = created;
        }
    }

    /** A MuMM (poll): options in order, votes by member id. */
    public static final class Mum {
        public final String id;
        public final String owner;
        public final String title;
        public final String body;
        public final long created;
        public final long ends;
        public final LinkedHashMap<String, String> options = new LinkedHashMap<>();
        public final Map<String, String> votes = new LinkedHashMap<>();
        public int views;

        Mum(String id, String owner, String title, String body, long created, long ends) {
            this.id = id;
            this.owner = owner;
            this.title = title;
            this.body = body;
            this.created = created;
            this.ends = ends;
        }

        public boolean expired() {
            return System.currentTimeMillis() >= ends;
        }

        public int count(String value) {
            int n = 0;
            for (String v : votes.values()) {
                if (v.equals(value)) n++;
            }
            return n;
        }
    }

    /**
     * Something that happened, for alerts, the change log and the news feed: type is the alert
     * type the app routes on (AlertItem.type), actor did it, target (or "") is whom it was for.
     */
    public static final class Event {
        public final String type;
        public final String actor;
        public final String target;
        public final String text;
        public final long time;

        Event(String type, String actor, String target, String text, long time) {
            this.type = type;
            this.actor = actor;
            this.target = target;
            this.text = text;
            this.time = time;
        }
    }

    /** Alert types (AlertItem.type) with their filter titles. */
    public static final String MESSAGE = "2", FRIEND_REQUEST = "3", BLAST_LIKED = "7", BLAST_COMMENT = "8",
            MUM_VOTE = "40", BLAST_POSTED = "50", BLOG_POSTED = "51", MUM_POSTED = "52", GIFT_BLAST = "53",
            JOINED = "54";
    static final String[][] EVENT_TITLES = {{MESSAGE, "Messages"}, {FRIEND_REQUEST, "Friend Requests"},
            {BLAST_LIKED, "Blast Likes"}, {BLAST_COMMENT, "Blast Comments"}, {MUM_VOTE, "MuMM Votes"},
            {BLAST_POSTED, "Blasts"}, {BLOG_POSTED, "Blogs"}, {MUM_POSTED, "MuMMs"}, {GIFT_BLAST, "Gift Blasts"},
            {JOINED, "New Members"}};

    static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private static final Map<Site, MessagesState> STATES = new WeakHashMap<>();

    private final SiteState site;
    private final List<Msg> messages = new ArrayList<>();
    private final List<Shout> shouts = new ArrayList<>();
    private final List<Blast> blasts = new ArrayList<>();
    private final List<GiftBlast> giftBlasts = new ArrayList<>();
    private final List<Blog> blogs = new ArrayList<>();
    private final List<Mum> mums = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    /** member id -> members they blocked */
    private final Map<String, Set<String>> blocked = new HashMap<>();
    /** member id -> extra 11s bought */
    private final Map<String, Integer> extra11s = new HashMap<>();
    /** member id -> member ids they liked / rated (used when no other area answers likes and rates) */
    private final Map<String, Set<String>> likedMembers = new HashMap<>();
    private final Map<String, Map<String, Integer>> ratedMembers = new HashMap<>();
    private int nextId = 1;

    private MessagesState(SiteState site) {
        this.site = site;
    }

    /** The messages state of this site, made (and seeded) on first use. */
    public static MessagesState of(Site site) {
        synchronized (STATES) {
            MessagesState s = STATES.get(site);
            if (s == null) {
                s = new MessagesState(site.state());
                s.seed();
                STATES.put(site, s);
            }
            return s;
        }
    }

    /**
     * A small start for runs by hand with the seeded members (none of it when they are absent):
     * messages to demo (1001) in each folder, one of them a blind box, shouts, blasts, a gift
     * blast for demo, two blogs and three MuMMs (one expired).
     */
    private void seed() {
        synchronized (site) {
            if (site.member("1001") == null || site.member("1005") == null) return;
            long now = System.currentTimeMillis();
            send("1002", "1001", "inbox", "Coffee this weekend?", "Hi! Want to grab a coffee on Saturday?", "", now - 3 * HOUR);
            send("1003", "1001", "inbox", "Hiking trip", "We are going up Lakeside ridge on Sunday. Join us!", "", now - 5 * HOUR);
            send("1005", "1001", "inbox", "New playlist", "I made a playlist you might like.", "", now - 2 * DAY);
            Msg box = send("1005", "1001", "bling", "Ravi sent you a Blind Box", "Ravi sent you a Blind Box. Open it to see what is inside!",
                    "/img/blindbox.png", now - DAY);
            box.pid = "pg" + box.id;
            box.boxItem = "Golden Star";
            box.boxCredits = 15;
            send("1002", "1001", "gift", "Maya sent you a Latte", "Maya sent you a Latte. Enjoy!", "/img/gift_latte.png", now - 6 * HOUR);
            send("1004", "1001", "notification", "Ines viewed your profile", "Ines viewed your profile.", "", now - 4 * HOUR);
            shout("1002", "1001", "Hey demo, are you around?", now - 30 * MINUTE);
            shout("1001", "1002", "Yes! Just got back.", now - 25 * MINUTE);
            shout("1003", "1001", "See you on the trail.", now - 2 * HOUR);
            postBlast("1002", "Anyone up for karaoke tonight?", "1", "", now - 40 * MINUTE);
            postBlast("1003", "Sunrise from the ridge was worth the climb!", "2", "stars", now - 2 * HOUR);
            postBlast("1005", "Looking for band mates: drums and bass.", "1", "", now - 7 * HOUR);
            giftBlast("1003", "1001", "2", "hearts", now - 3 * HOUR);
            Blog b = addBlog("1002", "Coffee Diaries", now - 10 * DAY);
            addPosting(b, "The best flat white in town", "I tried six cafes this month. Here is my favourite.", now - 9 * DAY);
            addPosting(b, "Home brewing", "A cheap grinder changes everything.", now - 2 * DAY);
            Blog t = addBlog("1003", "Trail Notes", now - 20 * DAY);
            addPosting(t, "Lakeside ridge", "Six miles, one big climb, great views.", now - 3 * DAY);
            t.views = 12;
            addMum("1002", "Best weekend plan?", "Help me decide what to do this weekend!",
                    new String[] {"Hiking", "Movies", "Brunch"}, now - DAY, now + 3 * DAY);
            addMum("1005", "Which band should play the summer fair?", "Vote for the band you want to hear.",
                    new String[] {"The Lakesiders", "Springfield Swing"}, now - 2 * DAY, now + 5 * DAY);
            Mum old = addMum("1003", "Winter or summer?", "Which season do you like more?",
                    new String[] {"Winter", "Summer"}, now - 20 * DAY, now - 10 * DAY);
            old.votes.put("1002", "2");
        }
    }

    // ---- messages ----

    /** Delivers a message to the recipient's folder; returns it. */
    public Msg send(String from, String to, String folder, String subject, String body, String img, long time) {
        synchronized (site) {
            Msg m = new Msg(next(), from, to, folder, subject, body, img == null ? "" : img, time);
            messages.add(m);
            if (folder.equals("inbox")) event(MESSAGE, from, to, "sent you a message: " + subject, time);
            return m;
        }
    }

    /** Delivers now. */
    public Msg send(String from, String to, String folder, String subject, String body, String img) {
        return send(from, to, folder, subject, body, img, System.currentTimeMillis());
    }

    /** Sends a blind box (a bling message) holding an item worth credits; returns the message. */
    public Msg sendBlindBox(String from, String to, String item, int credits) {
        synchronized (site) {
            Member sender = site.member(from);
            String name = sender == null ? "Someone" : sender.nickname;
            Msg m = send(from, to, "bling", name + " sent you a Blind Box",
                    name + " sent you a Blind Box. Open it to see what is inside!", "/img/blindbox.png");
            m.pid = "pg" + m.id;
            m.boxItem = item;
            m.boxCredits = credits;
            return m;
        }
    }

    /** The member's messages in a folder, newest first. */
    public List<Msg> folder(String member, String folder) {
        synchronized (site) {
            List<Msg> out = new ArrayList<>();
            for (Msg m : messages) {
                if (m.to.equals(member) && m.folder.equals(folder)) out.add(m);
            }
            out.sort((a, b) -> a.sent != b.sent ? Long.compare(b.sent, a.sent) : Integer.compare(num(b.id), num(a.id)));
            return out;
        }
    }

    public Msg message(String member, String id) {
        synchronized (site) {
            for (Msg m : messages) {
                if (m.id.equals(id) && m.to.equals(member)) return m;
            }
            return null;
        }
    }

    public Msg blindBox(String member, String pid) {
        synchronized (site) {
            for (Msg m : messages) {
                if (m.to.equals(member) && m.isBlindBox() && m.pid.equals(pid)) return m;
            }
            return null;
        }
    }

    public boolean delete(Msg m) {
        synchronized (site) {
            return messages.remove(m);
        }
    }

    public int unread(String member, String folder) {
        synchronized (site) {
            int n = 0;
            for (Msg m : messages) {
                if (m.to.equals(member) && m.folder.equals(folder) && m.unread) n++;
            }
            return n;
        }
    }

    // ---- blocks ----

    public void block(String member, String other) {
        synchronized (site) {
            blocked.computeIfAbsent(member, k -> new HashSet<>()).add(other);
        }
    }

    public void unblock(String member, String other) {
        synchronized (site) {
            blocked.getOrDefault(member, new HashSet<>()).remove(other);
        }
    }

    public boolean hasBlocked(String member, String other) {
        synchronized (site) {
            return blocked.getOrDefault(member, Set.of()).contains(other);
        }
    }

    // ---- shouts ----

    public Shout shout(String from, String to, String text, long time) {
        synchronized (site) {
            Shout s = new Shout(next(), from, to, text, time);
            shouts.add(s);
            return s;
        }
    }

    /** Shouts to or from member, with other when given ("" = anyone), oldest first. */
    public List<Shout> shouts(String member, String other) {
        synchronized (site) {
            List<Shout> out = new ArrayList<>();
            for (Shout s : shouts) {
                boolean mine = s.from.equals(member) || s.to.equals(member);
                boolean with = other.isEmpty() || s.from.equals(other) || s.to.equals(other);
                if (mine && with) out.add(s);
            }
            out.sort((a, b) -> Long.compare(a.time, b.time));
            return out;
        }
    }

    // ---- blasts ----

    public Blast postBlast(String owner, String text, String level, String bg, long time) {
        synchronized (site) {
            Blast b = new Blast(next(), owner, text, level, bg == null ? "" : bg, time);
            blasts.add(b);
            event(BLAST_POSTED, owner, "", "posted a blast: " + text, time);
            return b;
        }
    }

    /** All blasts, newest first. */
    public List<Blast> blasts() {
        synchronized (site) {
            List<Blast> out = new ArrayList<>(blasts);
            out.sort((a, b) -> a.posted != b.posted ? Long.compare(b.posted, a.posted) : Integer.compare(num(b.id), num(a.id)));
            return out;
        }
    }

    public Blast blast(String id) {
        synchronized (site) {
            for (Blast b : blasts) {
                if (b.id.equals(id)) return b;
            }
            return null;
        }
    }

    public Comment comment(Blast b, String from, String text) {
        synchronized (site) {
            Comment c = new Comment(next(), from, text, System.currentTimeMillis());
            b.comments.add(c);
            if (!from.equals(b.owner)) event(BLAST_COMMENT, from, b.owner, "commented on your blast: " + text, c.time);
            return c;
        }
    }

    public GiftBlast giftBlast(String from, String owner, String level, String bg, long time) {
        synchronized (site) {
            GiftBlast g = new GiftBlast(next(), owner, from, level, bg == null ? "" : bg, time);
            giftBlasts.add(g);
            return g;
        }
    }

    /** The member's unused gift blasts, newest first. */
    public List<GiftBlast> giftBlasts(String owner) {
        synchronized (site) {
            List<GiftBlast> out = new ArrayList<>();
            for (GiftBlast g : giftBlasts) {
                if (g.owner.equals(owner)) out.add(0, g);
            }
            return out;
        }
    }

    public boolean useGiftBlast(GiftBlast g) {
        synchronized (site) {
            return giftBlasts.remove(g);
        }
    }

    // ---- blogs ----

    public Blog addBlog(String owner, String title, long time) {
        synchronized (site) {
            Blog b = new Blog(next(), owner, title, time);
            blogs.add(b);
            event(BLOG_POSTED, owner, "", "started a blog: " + title, time);
            return b;
        }
    }

    public Posting addPosting(Blog b, String title, String text, long time) {
        synchronized (site) {
            Posting p = new Posting(next(), title, text, time);
            b.postings.add(p);
            return p;
        }
    }

    public List<Blog> blogs() {
        synchronized (site) {
            return new ArrayList<>(blogs);
        }
    }

    public Blog blog(String id) {
        synchronized (site) {
            for (Blog b : blogs) {
                if (b.id.equals(id)) return b;
            }
            return null;
        }
    }

    // ---- MuMMs ----

    /** A poll with options valued "1", "2", ... in order. */
    public Mum addMum(String owner, String title, String body, String[] options, long created, long ends) {
        synchronized (site) {
            Mum m = new Mum(next(), owner, title, body, created, ends);
            for (int i = 0; i < options.length; i++) m.options.put(String.valueOf(i + 1), options[i]);
            mums.add(m);
            event(MUM_POSTED, owner, "", "asked: " + title, created);
            return m;
        }
    }

    public List<Mum> mums() {
        synchronized (site) {
            return new ArrayList<>(mums);
        }
    }

    public Mum mum(String id) {
        synchronized (site) {
            for (Mum m : mums) {
                if (m.id.equals(id)) return m;
            }
            return null;
        }
    }

    // ---- events ----

    public Event event(String type, String actor, String target, String text, long time) {
        synchronized (site) {
            Event e = new Event(type, actor, target, text, time);
            events.add(e);
            return e;
        }
    }

    /** All events, newest first. */
    public List<Event> events() {
        synchronized (site) {
            List<Event> out = new ArrayList<>(events);
            out.sort((a, b) -> Long.compare(b.time, a.time));
            return out;
        }
    }

    // ---- likes, rates and extra 11s (for when no other area answers them) ----

    public boolean likeMember(String member, String other) {
        synchronized (site) {
            return likedMembers.computeIfAbsent(member, k -> new HashSet<>()).add(other);
        }
    }

    public int likesOf(String member) {
        synchronized (site) {
            int n = 0;
            for (Set<String> s : likedMembers.values()) {
                if (s.contains(member)) n++;
            }
            return n;
        }
    }

    public boolean hasLiked(String member, String other) {
        synchronized (site) {
            return likedMembers.getOrDefault(member, Set.of()).contains(other);
        }
    }

    /** Records a rating; false when this member rated the other already. */
    public boolean rateMember(String member, String other, int rating) {
        synchronized (site) {
            Map<String, Integer> r = ratedMembers.computeIfAbsent(member, k -> new HashMap<>());
            if (r.containsKey(other)) return false;
            r.put(other, rating);
            return true;
        }
    }

    public boolean hasRated(String member, String other) {
        synchronized (site) {
            return ratedMembers.getOrDefault(member, Map.of()).containsKey(other);
        }
    }

    public int ratesOf(String member) {
        synchronized (site) {
            int n = 0;
            for (Map<String, Integer> r : ratedMembers.values()) {
                if (r.containsKey(member)) n++;
            }
            return n;
        }
    }

    public void addExtra11s(String member, int n) {
        synchronized (site) {
            extra11s.merge(member, n, Integer::sum);
        }
    }

    public int extra11s(String member) {
        synchronized (site) {
            return extra11s.getOrDefault(member, 0);
        }
    }

    // ---- helpers ----

    private String next() {
        return String.valueOf(nextId++);
    }

    static int num(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
