package site;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The photos area of the stand-in site: albums (each member also has a Default album, id "0"),
 * photos with likes, ratings, captions, salutes and reports, comments on photos with their read
 * state, album permissions and custom access lists. One per Site (of(site)); every method holds
 * the lock of the site's SiteState, the lock Site runs each request under, so tests may call them
 * while the app talks to the site.
 */
public final class PhotosState {

    /** acl_type values of an album: who may see it. */
    public static final String EVERYONE = "1", FRIENDS = "20", FAMILY = "30", CUSTOM = "50", MYSELF = "100";

    /** An album of one member. */
    public static final class Album {
        public final String id;
        public final String owner;
        public String name;
        public final boolean adult;
        public String acl = EVERYONE;
        /** Members who may see it when acl is CUSTOM, in the order added. */
        public final LinkedHashSet<String> custom = new LinkedHashSet<>();
        public final long created;

        Album(String id, String owner, String name, boolean adult, long created) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.adult = adult;
            this.created = created;
        }
    }

    /** A photo; its checksum names it on the site and its image (/img/photo_<checksum>.png). */
    public static final class Photo {
        public final String checksum;
        public final String owner;
        public String album;
        public String caption;
        public final boolean nsfw;
        public final long uploaded;
        /** Bytes of the uploaded image (Thumbnail1_n); empty for seeded photos. */
        public final byte[] data;
        public final Set<String> likes = new LinkedHashSet<>();
        /** rater -> 1..11 */
        public final Map<String, Integer> ratings = new LinkedHashMap<>();
        public final Set<String> reports = new LinkedHashSet<>();
        public boolean salute;
        public long saluted;

        Photo(String checksum, String owner, String album, String caption, boolean nsfw, long uploaded, byte[] data) {
            this.checksum = checksum;
            this.owner = owner;
            this.album = album;
            this.caption = caption;
            this.nsfw = nsfw;
            this.uploaded = uploaded;
            this.data = data;
        }

        public double rating() {
            if (ratings.isEmpty()) return 0;
            double sum = 0;
            for (int r : ratings.values()) sum += r;
            return sum / ratings.size();
        }
    }

    /** A comment on a photo; unread until the photo's owner reads it (own comments start read). */
    public static final class Comment {
        public final String id;
        public final String photo;
        public final String owner;
        public final String from;
        public final String text;
        public final long time;
        public boolean unread;

        Comment(String id, String photo, String owner, String from, String text, long time) {
            this.id = id;
            this.photo = photo;
            this.owner = owner;
            this.from = from;
            this.text = text;
            this.time = time;
            this.unread = !from.equals(owner);
        }
    }

    private static final Map<Site, PhotosState> STATES = new WeakHashMap<>();

    private final Site site;
    private final SiteState state;
    private final List<Album> albums = new ArrayList<>();
    private final List<Photo> photos = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private int nextId = 100;

    private PhotosState(Site site) {
        this.site = site;
        this.state = site.state();
    }

    /** The photos state of this site, made (and seeded) on first use. */
    public static PhotosState of(Site site) {
        synchronized (STATES) {
            PhotosState s = STATES.get(site);
            if (s == null) {
                s = new PhotosState(site);
                s.seed();
                STATES.put(site, s);
            }
            return s;
        }
    }

    /** Each member's seeded photos (Member.photos) are in their Default album, oldest last. */
    private void seed() {
        synchronized (state) {
            long now = System.currentTimeMillis();
            for (Member m : state.members()) {
                for (int i = 0; i < m.photos.size(); i++) {
                    String name = m.photos.get(i);
                    photos.add(new Photo(name, m.id, "0", "", false, now - (i + 1) * 3600_000L, new byte[0]));
                }
            }
        }
    }

    private String next() {
        return String.valueOf(nextId++);
    }

    // ---- albums ----

    public Album createAlbum(String owner, String name, boolean adult) {
        synchronized (state) {
            Album a = new Album(next(), owner, name, adult, System.currentTimeMillis());
            albums.add(a);
            return a;
        }
    }

    /** A member's albums, oldest first (the Default album is not among them). */
    public List<Album> albumsOf(String owner) {
        synchronized (state) {
            List<Album> out = new ArrayList<>();
            for (Album a : albums) {
                if (a.owner.equals(owner)) out.add(a);
            }
            return out;
        }
    }

    /** The member's album with this id, or null; "0" is the Default album, never stored. */
    public Album album(String owner, String id) {
        synchronized (state) {
            for (Album a : albums) {
                if (a.owner.equals(owner) && a.id.equals(id)) return a;
            }
            return null;
        }
    }

    public void deleteAlbum(Album a) {
        synchronized (state) {
            albums.remove(a);
            for (Photo p : photosIn(a.owner, a.id)) deletePhoto(p);
        }
    }

    /** Whether viewer may see the owner's album (null = Default album, seen by everyone). */
    public boolean canSee(String viewer, String owner, Album a) {
        synchronized (state) {
            if (viewer.equals(owner) || a == null) return true;
            switch (a.acl) {
                case EVERYONE:
                    return true;
                case FRIENDS:
                    return FriendsState.of(site).areFriends(owner, viewer);
                case FAMILY:
                    return FriendsState.of(site).inFamily(owner, viewer);
                case CUSTOM:
                    return a.custom.contains(viewer);
                default:
                    return false;
            }
        }
    }

    // ---- photos ----

    public Photo addPhoto(String owner, String album, String caption, boolean nsfw, byte[] data) {
        synchronized (state) {
            Photo p = new Photo("p" + next(), owner, album, caption, nsfw, System.currentTimeMillis(), data);
            photos.add(p);
            return p;
        }
    }

    /** Photos of an album ("0" = Default), newest first. */
    public List<Photo> photosIn(String owner, String album) {
        synchronized (state) {
            List<Photo> out = new ArrayList<>();
            for (Photo p : photos) {
                if (p.owner.equals(owner) && p.album.equals(album)) out.add(p);
            }
            out.sort((x, y) -> Long.compare(y.uploaded, x.uploaded));
            return out;
        }
    }

    /** All photos, newest first. */
    public List<Photo> photos() {
        synchronized (state) {
            List<Photo> out = new ArrayList<>(photos);
            out.sort((x, y) -> Long.compare(y.uploaded, x.uploaded));
            return out;
        }
    }

    public Photo photo(String checksum) {
        synchronized (state) {
            for (Photo p : photos) {
                if (p.checksum.equals(checksum)) return p;
            }
            return null;
        }
    }

    /** Removes the photo with its comments, and from its owner's profile photos. */
    public void deletePhoto(Photo p) {
        synchronized (state) {
            photos.remove(p);
            comments.removeIf(c -> c.photo.equals(p.checksum));
            Member m = state.member(p.owner);
            if (m != null) m.photos.remove(imageName(p));
        }
    }

    /** Makes the photo its owner's profile photo (first of Member.photos). */
    public void makePrimary(Photo p) {
        synchronized (state) {
            Member m = state.member(p.owner);
            if (m == null) return;
            m.photos.remove(imageName(p));
            m.photos.add(0, imageName(p));
        }
    }

    /** Image name the photo is served under (/img/<name>.png). */
    public static String imageName(Photo p) {
        // Seeded photos keep their member image names; uploads get photo_<checksum>.
        return p.checksum.startsWith("p") ? "photo_" + p.checksum : p.checksum;
    }

    // ---- comments ----

    public Comment comment(Photo p, String from, String text) {
        synchronized (state) {
            Comment c = new Comment("c" + next(), p.checksum, p.owner, from, text, System.currentTimeMillis());
            comments.add(c);
            return c;
        }
    }

    /** Comments on a photo, newest first. */
    public List<Comment> commentsOn(String checksum) {
        synchronized (state) {
            List<Comment> out = new ArrayList<>();
            for (Comment c : comments) {
                if (c.photo.equals(checksum)) out.add(c);
            }
            out.sort((x, y) -> x.time != y.time ? Long.compare(y.time, x.time) : y.id.compareTo(x.id));
            return out;
        }
    }

    /** Unread comments on the member's photos, newest first. */
    public List<Comment> unreadFor(String owner) {
        synchronized (state) {
            List<Comment> out = new ArrayList<>();
            for (Comment c : comments) {
                if (c.owner.equals(owner) && c.unread) out.add(c);
            }
            out.sort((x, y) -> x.time != y.time ? Long.compare(y.time, x.time) : y.id.compareTo(x.id));
            return out;
        }
    }

    public Comment commentById(String id) {
        synchronized (state) {
            for (Comment c : comments) {
                if (c.id.equals(id)) return c;
            }
            return null;
        }
    }

    public void deleteComment(Comment c) {
        synchronized (state) {
            comments.remove(c);
        }
    }

    /** Counts, for other areas (likes and rates a member's photos received). */
    public int likesReceived(String owner) {
        synchronized (state) {
            int n = 0;
            for (Photo p : photos) {
                if (p.owner.equals(owner)) n += p.likes.size();
            }
            return n;
        }
    }

    /** Unread photo comments of a member, for the toolbar counts of other areas. */
    public int unreadCount(String owner) {
        return unreadFor(owner).size();
    }
}
