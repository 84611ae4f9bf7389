package site;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Photos and albums: a member's albums and their photos, one photo's details, likes and ratings,
 * Cherry Bombs and Likeasaurus (paid), uploads (multipart Thumbnail1_n), recent photos and
 * salutes, managing one's photos and albums (delete, move, caption, primary, salute, rename,
 * permissions, custom access lists), reports, rewards, and comments on photos with their unread
 * inbox. Comments on blasts are kept with the blasts of MessagesState; listing and deleting them
 * is left to the area that keeps blasts when it answers them.
 * Paths, parameters and reply keys follow Server.Requests.
 */
final class PhotosEndpoints {
    private final Site site;
    private final SiteState state;
    private final PhotosState photos;

    static final int PAGE_SIZE = 30;
    static final int COMMENTS_PAGE_SIZE = 20;
    /** Credits a Cherry Bomb (11 cherries on every photo of an album) costs. */
    static final int CHERRY_BOMB_COST = 25;
    /** Credits a Likeasaurus (a like on every photo of an album) costs. */
    static final int LIKEASAURUS_COST = 100;
    /** Points a member earns for liking and for rating a photo (the first time). */
    static final int LIKE_POINTS = 2;
    static final int RATE_POINTS = 1;
    static final String[][] ACL_NAMES = {{"1", "Everyone"}, {"20", "Friends Only"}, {"30", "Family Only"},
            {"50", "Custom List"}, {"100", "Myself Only"}};

    private PhotosEndpoints(Site site) {
        this.site = site;
        this.state = site.state();
        this.photos = PhotosState.of(site);
    }

    static void register(Site site) {
        PhotosEndpoints e = new PhotosEndpoints(site);
        site.route("/mobile/a_photo_nav.php", "get_items", e::photoNav);
        site.route("/mobile/a_photo_nav.php", "get_photo_info", e::photoInfo);
        site.route("/mobile/a_rate_photo.php", "", e::ratePhoto);
        site.route("/mobile/a_cherry_bomb.php", "", e::cherryBomb);
        site.route("/mobile/a_likeasaurus.php", "", e::likeasaurus);
        site.route("/mobile/a_handleupload.php", "", e::upload);
        site.route("/mobile/myimages.php", "", e::myImages);
        site.route("/mobile/a_album_edit.php", "", e::albumEdit);
        site.route("/mobile/a_user_select.php", "", e::customMembers);
        site.route("/mobile/recentphotos.php", "", c -> e.recent(c, false));
        site.route("/mobile/recentsalutes.php", "", c -> e.recent(c, true));
        site.route("/mobile/a_adult_report.php", "", e::report);
        site.route("/mobile/reward.php", "", e::reward);
        site.route("/mobile/a_photo_comments.php", "get_items", e::photoComments);
        site.route("/mobile/a_unread_photo_comments.php", "", e::unreadComments);
        // Shared paths: a_vote.php (vote=8 is a photo like) and the blast comments, which the
        // area that keeps blasts may answer already.
        Site.Handler vote = site.handler("/mobile/a_vote.php", "");
        site.route("/mobile/a_vote.php", "", c -> c.param("vote").equals("8") ? e.likePhoto(c) : other(vote, c));
        // a_add_comment.php has one caller, CommentsActivity, which sends a blast's id as id1.
        Site.Handler add = site.handler("/mobile/a_add_comment.php", "get_items");
        site.route("/mobile/a_add_comment.php", "get_items",
                c -> c.param("type").equals("photo") || c.param("type").equals("blast") ? e.addComment(c) : other(add, c));
        Site.Handler blastComments = site.handler("/mobile/a_profile_comments.php", "");
        site.route("/mobile/a_profile_comments.php", "",
                c -> c.param("type").equals("blast") && blastComments == null ? e.blastComments(c) : other(blastComments, c));
        // banners.php also carries the member's albums (albumslist) for the sticker editor's album choice.
        Site.Handler banners = site.handler("/mobile/banners.php", "");
        site.route("/mobile/banners.php", "", c -> e.albumsList(c, other(banners, c)));
        Site.Handler deleteComment = site.handler("/mobile/a_comment.php", "");
        site.route("/mobile/a_comment.php", "",
                c -> c.param("type").equals("blast") && deleteComment == null ? e.deleteBlastComment(c) : other(deleteComment, c));
    }

    private static Map<String, Object> other(Site.Handler handler, Call call) {
        if (handler == null) throw new Site.Refusal("Unknown request: " + call.path);
        return handler.handle(call);
    }

    // ---- albums and photos ----

    /** a_photo_nav.php get_items: cmd get_albums (u) or get_photos (u, a, idx). */
    private Map<String, Object> photoNav(Call call) {
        Member viewer = site.sessionMember(call);
        Member owner = member(call.param("u"));
        Map<String, Object> reply = site.sessionReply(call, viewer);
        String canBomb = viewer == owner ? "0" : "1";
        reply.put("cherry_bombing", canBomb);
        reply.put("likeasaurus_reking", canBomb);
        if (call.param("cmd").equals("get_albums")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (PhotosState.Album a : photos.albumsOf(owner.id)) list.add(albumItem(viewer, a));
            reply.put("albums", list);
            Map<String, Object> ownerInfo = new LinkedHashMap<>();
            ownerInfo.put("dname", owner.nickname);
            ownerInfo.put("lclass_color", owner.classColor());
            reply.put("album_owner", ownerInfo);
            return reply;
        }
        if (!call.param("cmd").equals("get_photos")) throw new Site.Refusal("Unknown request: cmd " + call.param("cmd"));
        PhotosState.Album album = visibleAlbum(viewer, owner, call.param("a"));
        List<PhotosState.Photo> list = photos.photosIn(owner.id, albumId(album));
        int page = page(call);
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
            items.add(photoItem(viewer, list.get(i)));
        }
        reply.put("photos", items);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", albumId(album));
        info.put("owner_id", owner.id);
        info.put("name", album == null ? "Default" : album.name);
        info.put("adult", album != null && album.adult ? "1" : "0");
        info.put("photo_count", String.valueOf(list.size()));
        info.put("viewable", "1");
        reply.put("album_info", info);
        reply.put("photo_dailybonus", "");
        return reply;
    }

    /** a_photo_nav.php get_photo_info: u, a, i. */
    private Map<String, Object> photoInfo(Call call) {
        Member viewer = site.sessionMember(call);
        PhotosState.Photo p = visiblePhoto(viewer, call.param("i"));
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("pinfo", photoItem(viewer, p));
        return reply;
    }

    /** a_vote.php vote=8: uid (owner), photo_id. */
    private Map<String, Object> likePhoto(Call call) {
        Member viewer = site.sessionMember(call);
        PhotosState.Photo p = visiblePhoto(viewer, call.param("photo_id"));
        if (p.owner.equals(viewer.id)) throw new Site.Refusal("You can't like your own photo.");
        if (p.likes.contains(viewer.id)) throw new Site.Refusal("You already liked this photo.");
        p.likes.add(viewer.id);
        state.setPoints(viewer.id, viewer.points + LIKE_POINTS);
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("showcaptcha", false);
        reply.put("points", String.valueOf(LIKE_POINTS));
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("photo_likes", String.valueOf(p.likes.size()));
        stats.put("points", String.valueOf(LIKE_POINTS));
        stats.put("msg", "You liked " + nameOf(p.owner) + "'s photo.");
        stats.put("blast_likes", "0");
        stats.put("bling_likes", "0");
        reply.put("likes_stats", stats);
        return reply;
    }

    /** a_rate_photo.php: owner, i, rating (1 to 11; a new rating replaces the old one). */
    private Map<String, Object> ratePhoto(Call call) {
        Member viewer = site.sessionMember(call);
        PhotosState.Photo p = visiblePhoto(viewer, call.param("i"));
        if (p.owner.equals(viewer.id)) throw new Site.Refusal("You can't rate your own photo.");
        int rating;
        try {
            rating = Integer.parseInt(call.param("rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 11) throw new Site.Refusal("Please rate from 1 to 11.");
        int points = p.ratings.containsKey(viewer.id) ? 0 : RATE_POINTS;
        p.ratings.put(viewer.id, rating);
        state.setPoints(viewer.id, viewer.points + points);
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("showcaptcha", false);
        reply.put("rating", String.valueOf(p.rating()));
        reply.put("rating_count", String.valueOf(p.ratings.size()));
        reply.put("points", String.valueOf(points));
        return reply;
    }

    /** a_cherry_bomb.php: owner, albumid. 11 cherries on every photo of the album, for credits. */
    private Map<String, Object> cherryBomb(Call call) {
        Member viewer = site.sessionMember(call);
        List<PhotosState.Photo> list = albumToBomb(viewer, call, "Cherry Bomb", CHERRY_BOMB_COST);
        for (PhotosState.Photo p : list) p.ratings.put(viewer.id, 11);
        viewer.credits -= CHERRY_BOMB_COST;
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("message", message("Cherry Bomb!", "You gave " + list.size() + " photos of " + nameOf(list.get(0).owner)
                + " 11 cherries each for " + CHERRY_BOMB_COST + " credits."));
        return reply;
    }

    /** a_likeasaurus.php: owner, albumid. A like on every photo of the album, for credits. */
    private Map<String, Object> likeasaurus(Call call) {
        Member viewer = site.sessionMember(call);
        List<PhotosState.Photo> list = albumToBomb(viewer, call, "Likeasaurus", LIKEASAURUS_COST);
        for (PhotosState.Photo p : list) p.likes.add(viewer.id);
        viewer.credits -= LIKEASAURUS_COST;
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("message", message("Likeasaurus!", "You liked " + list.size() + " photos of " + nameOf(list.get(0).owner)
                + " for " + LIKEASAURUS_COST + " credits."));
        return reply;
    }

    private List<PhotosState.Photo> albumToBomb(Member viewer, Call call, String what, int cost) {
        Member owner = member(call.param("owner"));
        if (owner == viewer) throw new Site.Refusal("You can't " + what + " your own album.");
        PhotosState.Album album = visibleAlbum(viewer, owner, call.param("albumid"));
        List<PhotosState.Photo> list = photos.photosIn(owner.id, albumId(album));
        if (list.isEmpty()) throw new Site.Refusal("There are no photos in this album yet.");
        if (viewer.credits < cost) {
            throw new Site.Refusal("You need " + cost + " credits to " + what + " this album. You have " + viewer.credits + ".");
        }
        return list;
    }

    /** a_handleupload.php (multipart): FileCount, Description_n, mpu_folder_n ("0" or "" = Default),
     *  mpu_nsfw_n, pu_location (1 = make it the profile photo), files Thumbnail1_n. */
    private Map<String, Object> upload(Call call) {
        Member m = site.sessionMember(call);
        int count;
        try {
            count = Integer.parseInt(call.param("FileCount"));
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (count < 1) throw new Site.Refusal("Please choose a photo to upload.");
        for (int i = 1; i <= count; i++) {
            byte[] data = call.files.get("Thumbnail1_" + i);
            if (data == null || data.length == 0) throw new Site.Refusal("Your photo could not be read. Please try another one.");
            String folder = call.param("mpu_folder" + i);
            if (!folder.isEmpty() && !folder.equals("0") && photos.album(m.id, folder) == null) {
                throw new Site.Refusal("Please choose one of your albums.");
            }
        }
        for (int i = 1; i <= count; i++) {
            String folder = call.param("mpu_folder" + i).isEmpty() ? "0" : call.param("mpu_folder" + i);
            PhotosState.Photo p = photos.addPhoto(m.id, folder, call.param("Description_" + i),
                    call.param("mpu_nsfw" + i).equals("true"), call.files.get("Thumbnail1_" + i));
            if (i == 1 && call.param("pu_location").equals("1")) photos.makePrimary(p);
        }
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("message", message("Uploaded", count == 1 ? "Your photo was uploaded." : count + " photos were uploaded."));
        return reply;
    }

    /** myimages.php: one of creating_album, move_photo, deletealbum, confirm_delete (a photo),
     *  confirmsalute, primary or cksum (a caption), on the caller's own photos and albums. */
    private Map<String, Object> myImages(Call call) {
        Member m = site.sessionMember(call);
        if (call.param("creating_album").equals("1")) return createAlbum(call, m);
        Map<String, Object> reply = site.sessionReply(call, m);
        if (call.param("move_photo").equals("1")) {
            PhotosState.Photo p = ownPhoto(m, call.param("photo_id"));
            String target = call.param("targetalbum_id");
            PhotosState.Album to = photos.album(m.id, target);
            if (!target.equals("0") && to == null) throw new Site.Refusal("Please choose one of your albums.");
            String name = to == null ? "Default" : to.name;
            if (p.album.equals(target)) {
                reply.put("photomoved", false);
                reply.put("message", message("Move Photo", "The photo is already in " + name + "."));
            } else {
                p.album = target;
                reply.put("photomoved", true);
                reply.put("message", message("Move Photo", "The photo was moved to " + name + "."));
            }
            return reply;
        }
        if (call.param("deletealbum").equals("1")) {
            String id = call.param("albumid");
            if (id.equals("0")) throw new Site.Refusal("You can't delete the Default album.");
            PhotosState.Album a = ownAlbum(m, id);
            photos.deleteAlbum(a);
            reply.put("albumdeleted", true);
            reply.put("message", message("Delete Album", "The album " + a.name + " was deleted."));
            return reply;
        }
        if (call.param("confirm_delete").equals("1")) {
            PhotosState.Photo p = ownPhoto(m, call.param("0_delete_id"));
            photos.deletePhoto(p);
            reply.put("deleted", "true");
            reply.put("message", message("Delete Photo", "The photo was deleted."));
            return reply;
        }
        if (call.param("confirmsalute").equals("1")) {
            PhotosState.Photo p = ownPhoto(m, call.param("salute"));
            if (p.nsfw) throw new Site.Refusal("NSFW photos are not accepted as salutes.");
            PhotosState.Album a = photos.album(m.id, p.album);
            if (a != null && !a.acl.equals(PhotosState.EVERYONE)) {
                throw new Site.Refusal("Photos in a private album are not accepted as salutes.");
            }
            if (p.salute) {
                reply.put("message", message("Salute", "This photo is already your salute."));
            } else {
                p.salute = true;
                p.saluted = System.currentTimeMillis();
                reply.put("message", message("Salute", "Your salute was submitted."));
            }
            return reply;
        }
        if (call.has("primary")) {
            PhotosState.Photo p = ownPhoto(m, call.param("primary"));
            if (p.nsfw) throw new Site.Refusal("An NSFW photo can't be your primary photo.");
            photos.makePrimary(p);
            reply.put("user", Views.user(site, m));
            reply.put("message", message("Primary Photo", "This is now your primary photo."));
            return reply;
        }
        if (call.has("cksum")) {
            PhotosState.Photo p = ownPhoto(m, call.param("cksum"));
            p.caption = call.param("caption").trim();
            reply.put("photocaptionset", true);
            reply.put("message", message("Photo Caption", p.caption.isEmpty() ? "The caption was removed." : "The caption was saved."));
            return reply;
        }
        throw new Site.Refusal("Unknown request: myimages.php");
    }

    /** myimages.php creating_album=1 (GET): albumname, parent, isadult ("on" = NSFW). */
    private Map<String, Object> createAlbum(Call call, Member m) {
        String name = call.param("albumname").trim();
        if (name.isEmpty()) throw new Site.Refusal("Please enter a name for the album.");
        if (name.equalsIgnoreCase("Default")) throw new Site.Refusal("Please choose another name for the album.");
        for (PhotosState.Album a : photos.albumsOf(m.id)) {
            if (a.name.equalsIgnoreCase(name)) throw new Site.Refusal("You already have an album called " + a.name + ".");
        }
        PhotosState.Album a = photos.createAlbum(m.id, name, call.param("isadult").equals("on"));
        Map<String, Object> reply = site.sessionReply(call, m);
        Map<String, Object> item = albumItem(m, a);
        item.put("new_album", "1");
        reply.put("newalbum", item);
        return reply;
    }

    /** a_album_edit.php: albumid with album_name (rename), acl_type (who may see it), or
     *  acl_type 50 with add / delete (comma-separated ids of the custom list). */
    private Map<String, Object> albumEdit(Call call) {
        Member m = site.sessionMember(call);
        String id = call.param("albumid");
        if (id.equals("0")) throw new Site.Refusal("The Default album can't be changed.");
        PhotosState.Album a = ownAlbum(m, id);
        Map<String, Object> reply = site.sessionReply(call, m);
        if (call.has("add") || call.has("delete")) {
            boolean add = call.has("add");
            List<String> ids = new ArrayList<>();
            for (String uid : call.param(add ? "add" : "delete").split(",")) {
                uid = uid.trim();
                if (uid.isEmpty() || uid.equals(m.id) || state.member(uid) == null) continue;
                if (add ? a.custom.add(uid) : a.custom.remove(uid)) ids.add(uid);
            }
            if (ids.isEmpty()) throw new Site.Refusal(add ? "Those members can already see this album." : "Those members are not on the list.");
            a.acl = PhotosState.CUSTOM;
            reply.put("albumpermissionset", true);
            reply.put("message", message("Custom Access List", (add ? "Added " : "Removed ") + names(ids)
                    + (add ? " to" : " from") + " the members who can see " + a.name + "."));
            return reply;
        }
        if (call.has("album_name")) {
            String name = call.param("album_name").trim();
            if (name.isEmpty()) throw new Site.Refusal("Album name can't be empty.");
            for (PhotosState.Album o : photos.albumsOf(m.id)) {
                if (o != a && o.name.equalsIgnoreCase(name)) throw new Site.Refusal("You already have an album called " + o.name + ".");
            }
            a.name = name;
            reply.put("albumnamechanged", true);
            reply.put("message", message("Album Name", "The album is now called " + name + "."));
            return reply;
        }
        if (call.has("acl_type")) {
            String acl = call.param("acl_type");
            String label = aclName(acl);
            if (label == null) throw new Site.Refusal("Please choose who can see the album.");
            a.acl = acl;
            reply.put("albumpermissionset", true);
            reply.put("message", message("Album Permissions", a.name + " is now viewable by: " + label + "."));
            return reply;
        }
        throw new Site.Refusal("Unknown request: a_album_edit.php");
    }

    /** a_user_select.php: albumid, type hotties (suggested), friends, family or current (the list). */
    private Map<String, Object> customMembers(Call call) {
        Member m = site.sessionMember(call);
        PhotosState.Album a = ownAlbum(m, call.param("albumid"));
        FriendsState friends = FriendsState.of(site);
        List<String> ids = new ArrayList<>();
        switch (call.param("type")) {
            case "current":
                ids.addAll(a.custom);
                break;
            case "friends":
                ids.addAll(friends.friendsOf(m.id));
                break;
            case "family":
                ids.addAll(friends.familyOf(m.id));
                break;
            case "hotties":
                List<Member> others = state.members();
                others.sort((x, y) -> Integer.compare(y.points, x.points));
                for (Member o : others) ids.add(o.id);
                break;
            default:
                throw new Site.Refusal("Unknown list: " + call.param("type"));
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (String uid : ids) {
            Member o = state.member(uid);
            if (o == null || o == m) continue;
            // The add tabs offer only members not yet on the list.
            if (!call.param("type").equals("current") && a.custom.contains(uid)) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("user_id", o.id);
            item.put("dname", o.nickname);
            item.put("lclass_color", o.classColor());
            item.put("photo_url", site.imageUrl(o.profilePhoto()));
            items.add(item);
        }
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("albumcustomlist", items);
        return reply;
    }

    /** recentphotos.php / recentsalutes.php: idx. Photos: the member's own and their friends' and
     *  family's that they may see; salutes: every salute. Newest first. */
    private Map<String, Object> recent(Call call, boolean salutes) {
        Member viewer = site.sessionMember(call);
        FriendsState friends = FriendsState.of(site);
        List<PhotosState.Photo> list = new ArrayList<>();
        for (PhotosState.Photo p : photos.photos()) {
            boolean take = salutes ? p.salute
                    : p.owner.equals(viewer.id) || friends.areFriends(viewer.id, p.owner)
                            || friends.inFamily(viewer.id, p.owner) || friends.inFamily(p.owner, viewer.id);
            if (take && photos.canSee(viewer.id, p.owner, photos.album(p.owner, p.album))) list.add(p);
        }
        if (salutes) list.sort((x, y) -> Long.compare(y.saluted, x.saluted));
        int page = page(call);
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
            PhotosState.Photo p = list.get(i);
            Member o = state.member(p.owner);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("user_id", p.owner);
            item.put("checksum", p.checksum);
            item.put("url", site.imageUrl(PhotosState.imageName(p)));
            item.put("israted", String.valueOf(p.ratings.getOrDefault(viewer.id, 0)));
            item.put("isliked", p.likes.contains(viewer.id) ? "1" : "0");
            item.put("dname", o == null ? "" : o.nickname);
            item.put("lclass_color", o == null ? "FFFFFF" : o.classColor());
            items.add(item);
        }
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put(salutes ? "recentsalutes" : "recentphotos", items);
        return reply;
    }

    /** a_adult_report.php (GET): u, i. */
    private Map<String, Object> report(Call call) {
        Member viewer = site.sessionMember(call);
        PhotosState.Photo p = visiblePhoto(viewer, call.param("i"));
        if (p.owner.equals(viewer.id)) throw new Site.Refusal("You can't report your own photo.");
        Map<String, Object> reply = site.sessionReply(call, viewer);
        boolean added = p.reports.add(viewer.id);
        reply.put("message", message("Report Photo", added ? "Thanks, we will review this photo."
                : "You have already reported this photo."));
        return reply;
    }

    /** reward.php (POST, no accessToken: the cookie names the member): type, reward, uid. The
     *  reward (an ad watched) is added to the member's credits. */
    private Map<String, Object> reward(Call call) {
        Member m = site.sessionMember(call);
        if (call.has("uid") && !call.param("uid").equals(m.id)) throw new Site.Refusal("This reward is not yours.");
        double amount;
        try {
            amount = Double.parseDouble(call.param("reward"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        int credits = (int) Math.round(amount);
        if (credits < 1 || credits > 100) throw new Site.Refusal("There is no reward to collect.");
        m.credits += credits;
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("rewarded", true);
        reply.put("message", message("Reward", "You earned " + credits + " credits!"));
        return reply;
    }

    /** Adds albumslist (Default first, then the member's albums) to a banners.php reply. */
    private Map<String, Object> albumsList(Call call, Map<String, Object> reply) {
        Member m = site.sessionMember(call);
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", "0");
        item.put("name", "Default");
        items.add(item);
        for (PhotosState.Album a : photos.albumsOf(m.id)) {
            item = new LinkedHashMap<>();
            item.put("id", a.id);
            item.put("name", a.adult ? "NSFW " + a.name : a.name);
            items.add(item);
        }
        reply.put("albumslist", items);
        return reply;
    }

    // ---- comments ----

    /** a_photo_comments.php get_items: u, i (the photo), idx. */
    private Map<String, Object> photoComments(Call call) {
        Member viewer = site.sessionMember(call);
        PhotosState.Photo p = visiblePhoto(viewer, call.param("i"));
        List<PhotosState.Comment> list = photos.commentsOn(p.checksum);
        int page = page(call);
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = page * COMMENTS_PAGE_SIZE; i < Math.min(list.size(), (page + 1) * COMMENTS_PAGE_SIZE); i++) {
            items.add(commentItem(viewer, list.get(i)));
        }
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("comments", items);
        return reply;
    }

    /** a_add_comment.php get_items: cmd add, type photo (id1 owner, id2 photo) or blast (id1 the
     *  blast), comment_body. Answers the new comment only. */
    private Map<String, Object> addComment(Call call) {
        Member viewer = site.sessionMember(call);
        String text = call.param("comment_body").trim();
        Map<String, Object> reply;
        if (call.param("type").equals("blast")) {
            MessagesState.Blast b = blast(call.param("id1"));
            if (text.isEmpty()) throw new Site.Refusal("Please write a comment first.");
            MessagesState.Comment c = MessagesState.of(site).comment(b, viewer.id, text);
            reply = site.sessionReply(call, viewer);
            reply.put("comments", List.of(blastCommentItem(viewer, b, c)));
            return reply;
        }
        if (!call.param("type").equals("photo")) throw new Site.Refusal("Unknown comment type: " + call.param("type"));
        PhotosState.Photo p = visiblePhoto(viewer, call.param("id2"));
        if (text.isEmpty()) throw new Site.Refusal("Please write a comment first.");
        PhotosState.Comment c = photos.comment(p, viewer.id, text);
        reply = site.sessionReply(call, viewer);
        reply.put("comments", List.of(commentItem(viewer, c)));
        return reply;
    }

    /** a_unread_photo_comments.php: none (the unread list), mark (from:checksum), markall=1, or
     *  delete=1 with comment_id, owner_id, cksum. */
    private Map<String, Object> unreadComments(Call call) {
        Member m = site.sessionMember(call);
        Map<String, Object> reply = site.sessionReply(call, m);
        if (call.param("delete").equals("1")) {
            PhotosState.Comment c = photos.commentById(call.param("comment_id"));
            if (c == null) throw new Site.Refusal("That comment was already deleted.");
            if (!c.owner.equals(m.id) && !c.from.equals(m.id)) throw new Site.Refusal("You can only delete comments on your photos or your own comments.");
            photos.deleteComment(c);
            reply.put("commentdeleted", "1");
            reply.put("message", message("Comments", "The comment was deleted."));
            return reply;
        }
        if (call.has("mark")) {
            String[] parts = call.param("mark").split(":", 2);
            int n = 0;
            for (PhotosState.Comment c : photos.unreadFor(m.id)) {
                if (parts.length == 2 && c.from.equals(parts[0]) && c.photo.equals(parts[1])) {
                    c.unread = false;
                    n++;
                }
            }
            if (n == 0) throw new Site.Refusal("That comment was already read.");
            reply.put("commentread", "1");
            reply.put("message", message("Comments", "Marked as read."));
            return reply;
        }
        if (call.param("markall").equals("1")) {
            List<PhotosState.Comment> unread = photos.unreadFor(m.id);
            for (PhotosState.Comment c : unread) c.unread = false;
            reply.put("unreadcomments", new ArrayList<>());
            reply.put("message", message("Comments", unread.isEmpty() ? "There were no unread comments."
                    : "Marked " + unread.size() + " comments as read."));
            return reply;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (PhotosState.Comment c : photos.unreadFor(m.id)) {
            Member from = state.member(c.from);
            PhotosState.Photo p = photos.photo(c.photo);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("user_id", c.owner);
            item.put("checksum", c.photo);
            item.put("id", c.id);
            item.put("from_id", c.from);
            item.put("from_dname", from == null ? "" : from.nickname);
            item.put("from_lclass_color", from == null ? "FFFFFF" : from.classColor());
            item.put("from_photo_url", from == null ? "" : site.imageUrl(from.profilePhoto()));
            item.put("delete", "1");
            item.put("comment", c.text);
            item.put("formatted_timestamp", time(c.time));
            item.put("image_url", p == null ? "" : site.imageUrl(PhotosState.imageName(p)));
            items.add(item);
        }
        reply.put("unreadcomments", items);
        return reply;
    }

    /** a_profile_comments.php type=blast: i (the blast). */
    private Map<String, Object> blastComments(Call call) {
        Member viewer = site.sessionMember(call);
        MessagesState.Blast b = blast(call.param("i"));
        List<Map<String, Object>> items = new ArrayList<>();
        List<MessagesState.Comment> list = new ArrayList<>(b.comments);
        list.sort((x, y) -> Long.compare(y.time, x.time));
        for (MessagesState.Comment c : list) items.add(blastCommentItem(viewer, b, c));
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("blastcomments", items);
        return reply;
    }

    /** a_comment.php cmd=delete type=blast: cid. The commenter or the blast's owner may delete. */
    private Map<String, Object> deleteBlastComment(Call call) {
        Member viewer = site.sessionMember(call);
        for (MessagesState.Blast b : MessagesState.of(site).blasts()) {
            for (MessagesState.Comment c : b.comments) {
                if (c.id.equals(call.param("cid"))) {
                    if (!c.from.equals(viewer.id) && !b.owner.equals(viewer.id)) {
                        throw new Site.Refusal("You can only delete your own comments or comments on your blasts.");
                    }
                    b.comments.remove(c);
                    Map<String, Object> reply = site.sessionReply(call, viewer);
                    reply.put("commentdeleted", "1");
                    reply.put("message", message("Comments", "The comment was deleted."));
                    return reply;
                }
            }
        }
        throw new Site.Refusal("That comment was already deleted.");
    }

    // ---- helpers ----

    private Member member(String id) {
        Member m = state.member(id);
        if (m == null) throw new Site.Refusal("That member does not exist.");
        return m;
    }

    private String nameOf(String id) {
        Member m = state.member(id);
        return m == null ? "" : m.nickname;
    }

    private String names(List<String> ids) {
        List<String> out = new ArrayList<>();
        for (String id : ids) out.add(nameOf(id));
        return String.join(", ", out);
    }

    private static String albumId(PhotosState.Album a) {
        return a == null ? "0" : a.id;
    }

    /** The owner's album ("0" or "" = Default, answered as null) that the viewer may see. */
    private PhotosState.Album visibleAlbum(Member viewer, Member owner, String id) {
        if (id.isEmpty() || id.equals("0")) return null;
        PhotosState.Album a = photos.album(owner.id, id);
        if (a == null) throw new Site.Refusal("This album does not exist.");
        if (!photos.canSee(viewer.id, owner.id, a)) throw new Site.Refusal(privateText(a, owner));
        return a;
    }

    private static String privateText(PhotosState.Album a, Member owner) {
        switch (a.acl) {
            case PhotosState.FRIENDS:
                return "Only " + owner.nickname + "'s friends can see this album.";
            case PhotosState.FAMILY:
                return "Only " + owner.nickname + "'s family can see this album.";
            default:
                return "This album is private.";
        }
    }

    private PhotosState.Photo visiblePhoto(Member viewer, String checksum) {
        PhotosState.Photo p = photos.photo(checksum);
        if (p == null) throw new Site.Refusal("This photo does not exist any more.");
        PhotosState.Album a = photos.album(p.owner, p.album);
        if (!photos.canSee(viewer.id, p.owner, a)) throw new Site.Refusal(privateText(a, state.member(p.owner)));
        return p;
    }

    private PhotosState.Photo ownPhoto(Member m, String checksum) {
        PhotosState.Photo p = photos.photo(checksum);
        if (p == null) throw new Site.Refusal("This photo does not exist any more.");
        if (!p.owner.equals(m.id)) throw new Site.Refusal("You can only change your own photos.");
        return p;
    }

    private PhotosState.Album ownAlbum(Member m, String id) {
        PhotosState.Album a = photos.album(m.id, id);
        if (a == null) throw new Site.Refusal("This album does not exist.");
        return a;
    }

    private MessagesState.Blast blast(String id) {
        MessagesState.Blast b = MessagesState.of(site).blast(id);
        if (b == null) throw new Site.Refusal("This blast does not exist any more.");
        return b;
    }

    private static String aclName(String acl) {
        for (String[] n : ACL_NAMES) {
            if (n[0].equals(acl)) return n[1];
        }
        return null;
    }

    private static int page(Call call) {
        try {
            return Math.max(0, Integer.parseInt(call.param("idx")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Map<String, Object> albumItem(Member viewer, PhotosState.Album a) {
        List<PhotosState.Photo> list = photos.photosIn(a.owner, a.id);
        boolean visible = photos.canSee(viewer.id, a.owner, a);
        boolean other = !viewer.id.equals(a.owner);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", a.id);
        item.put("owner_id", a.owner);
        item.put("name", a.name);
        item.put("photo_count", String.valueOf(list.size()));
        item.put("cover_url", list.isEmpty() || !visible ? "" : site.imageUrl(PhotosState.imageName(list.get(0))));
        item.put("cherry_bombing", other && visible && !list.isEmpty() ? "1" : "0");
        item.put("likeasaurus_reking", other && visible && !list.isEmpty() ? "1" : "0");
        item.put("viewable", visible ? "1" : "3");
        item.put("adult", a.adult ? "1" : "0");
        item.put("acl_type", a.acl);
        item.put("new_album", "");
        return item;
    }

    private Map<String, Object> photoItem(Member viewer, PhotosState.Photo p) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("user_id", p.owner);
        item.put("checksum", p.checksum);
        item.put("comments", String.valueOf(photos.commentsOn(p.checksum).size()));
        item.put("rating", String.valueOf(p.rating()));
        item.put("rating_count", String.valueOf(p.ratings.size()));
        item.put("url", site.imageUrl(PhotosState.imageName(p)));
        item.put("israted", String.valueOf(p.ratings.getOrDefault(viewer.id, 0)));
        item.put("new_photo", System.currentTimeMillis() - p.uploaded < 24 * 3600_000L ? "1" : "0");
        item.put("description", p.caption);
        item.put("isliked", p.likes.contains(viewer.id) ? "1" : "0");
        item.put("likes", String.valueOf(p.likes.size()));
        item.put("adult", p.nsfw ? "1" : "0");
        item.put("upload_date", time(p.uploaded));
        return item;
    }

    private Map<String, Object> commentItem(Member viewer, PhotosState.Comment c) {
        Member from = state.member(c.from);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("blast_id", "");
        item.put("id", c.id);
        item.put("from_id", c.from);
        item.put("comment", c.text);
        item.put("from_dname", from == null ? "" : from.nickname);
        item.put("from_photo_url", from == null ? "" : site.imageUrl(from.profilePhoto()));
        item.put("formatted_timestamp", time(c.time));
        item.put("from_lclass_color", from == null ? "FFFFFF" : from.classColor());
        item.put("checksum", c.photo);
        item.put("owner_id", c.owner);
        item.put("delete", viewer.id.equals(c.from) || viewer.id.equals(c.owner) ? "1" : "0");
        return item;
    }

    private Map<String, Object> blastCommentItem(Member viewer, MessagesState.Blast b, MessagesState.Comment c) {
        Member from = state.member(c.from);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("blast_id", b.id);
        item.put("id", c.id);
        item.put("from_id", c.from);
        item.put("comment", c.text);
        item.put("from_dname", from == null ? "" : from.nickname);
        item.put("from_photo_url", from == null ? "" : site.imageUrl(from.profilePhoto()));
        item.put("formatted_timestamp", time(c.time));
        item.put("from_lclass_color", from == null ? "FFFFFF" : from.classColor());
        item.put("checksum", "");
        item.put("owner_id", b.owner);
        item.put("delete", viewer.id.equals(c.from) || viewer.id.equals(b.owner) ? "1" : "0");
        return item;
    }

    private static String time(long t) {
        return new SimpleDateFormat("MMM d, h:mm a", Locale.US).format(new Date(t));
    }

    private static Map<String, Object> message(String title, String text) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("title", title);
        msg.put("message_text", text);
        return msg;
    }
}
