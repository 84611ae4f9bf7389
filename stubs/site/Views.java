package site;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Members rendered in the JSON shapes the app parses (siteObjects.User, MemberItem, Banner),
 * keys spelled as the app's Gson (LOWER_CASE_WITH_UNDERSCORES) expects; and the /img/ images.
 */
final class Views {
    private Views() {
    }

    /** The logged-in member as siteObjects.User. Nested objects carry every field, since the app
     *  builds those inner classes without running their initialisers. */
    static Map<String, Object> user(Site site, Member m) {
        SiteState state = site.state();
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", m.id);
        u.put("nickname", m.nickname);
        u.put("email", m.email);
        u.put("sex", m.gender);
        u.put("credits", String.valueOf(m.credits));
        u.put("points", String.valueOf(m.points));
        u.put("fubucks", "0");
        u.put("profile_image", site.imageUrl(m.profilePhoto()));
        u.put("level", String.valueOf(m.level()));
        u.put("level_description", m.levelName());
        u.put("lclass", String.valueOf(m.levelClass()));
        u.put("lclass_color", m.classColor());
        u.put("vic", m.vip ? "1" : "0");
        u.put("status", m.status);
        u.put("rank", rank(state, m));
        u.put("crush", "");
        u.put("ability_points", String.valueOf(SocialState.of(site).abilityPoints(m.id)));
        u.put("abilitieslimit", String.valueOf(SocialState.ABILITY_LIMIT));
        u.put("abilitiesresetcost", String.valueOf(SocialState.ABILITY_RESET_COST));
        u.put("blacklist", "0");
        u.put("salute", "");
        u.put("hh_photo", "");
        u.put("unread_chat", 0);
        u.put("newbie", m.joined > 0 && m.points == 0);
        u.put("invite_popup", "25");
        u.put("banner_refresh", "30");
        u.put("banner_display", true);
        u.put("force_email_update", m.email.isEmpty());
        u.put("buzz_ui", "");
        u.put("admirer_counts", 0);

        Map<String, Object> levelControl = new LinkedHashMap<>();
        levelControl.put("cur_level_name", m.levelName());
        levelControl.put("round_percent", m.levelPercent() / 5 * 5);
        u.put("level_control", levelControl);

        Map<String, Object> unread = new LinkedHashMap<>();
        for (String k : new String[] {"inbox", "notification", "gift", "bling", "friendreqs", "pendingcomments",
                "photocomments", "profilecomments", "pendingpokes"}) {
            unread.put(k, 0);
        }
        u.put("toolbar_unread_counts", unread);

        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("likes", "0");
        stats.put("profile_views", "0");
        stats.put("user_ratings", "0");
        stats.put("points", String.format("%,d", m.points));
        u.put("stats", stats);

        Map<String, Object> buzz = new LinkedHashMap<>();
        buzz.put("buzz_text", "Sober");
        buzz.put("round_buzz_percent", 0);
        buzz.put("buzz_percent", 0);
        buzz.put("shitfaced", "");
        buzz.put("buzzkilled", "");
        buzz.put("ui", "");
        u.put("buzz", buzz);

        Map<String, Object> elevens = new LinkedHashMap<>();
        elevens.put("vip", 0);
        elevens.put("bonus", 0);
        elevens.put("total", 0);
        u.put("elevens", elevens);

        Map<String, Object> newStuff = new LinkedHashMap<>();
        newStuff.put("blingshop", false);
        newStuff.put("achievements", false);
        newStuff.put("giftshop", false);
        u.put("new_stuff", newStuff);
        return u;
    }

    /** "(n of N)" by points, highest first. */
    private static String rank(SiteState state, Member m) {
        List<Member> all = state.members();
        int better = 0;
        for (Member o : all) {
            if (o.points > m.points) better++;
        }
        return String.format("(%,d of %,d)", better + 1, all.size());
    }

    /** Another member as siteObjects.MemberItem. */
    static Map<String, Object> memberItem(Site site, Member m) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("user_id", m.id);
        item.put("dname", m.nickname);
        item.put("dob", m.age());
        item.put("place", m.place);
        item.put("status", m.status);
        item.put("photo_count", String.valueOf(m.photos.size()));
        item.put("photo_url", site.imageUrl(m.profilePhoto()));
        item.put("lclass_color", m.classColor());
        item.put("has_salute", "");
        item.put("canplay", false);
        item.put("boosted", false);
        item.put("powerups", new String[0]);
        item.put("isliked", "0");
        item.put("israted", "0");
        item.put("vipicon", m.vip ? site.imageUrl("vip_icon") : "");
        return item;
    }

    /** Banners for this member (siteObjects.Banner): a VIP pitch when not VIP, then one "user"
     *  banner per other online VIP member. */
    static List<Map<String, Object>> banners(Site site, Member viewer) {
        List<Map<String, Object>> banners = new ArrayList<>();
        if (!viewer.vip) {
            banners.add(banner("vippitch", "vippitch", "", "Go VIP", "Stand out with VIP colours and badges.",
                    site.imageUrl("banner_vip"), "", ""));
        }
        for (Member m : site.state().members()) {
            if (m != viewer && m.vip && site.state().isOnline(m)) {
                String photo = site.imageUrl(m.profilePhoto());
                banners.add(banner("user_" + m.id, "user", m.id, m.nickname, m.status, photo, photo, m.classColor()));
            }
        }
        return banners;
    }

    private static Map<String, Object> banner(String id, String type, String userId, String dname, String status,
            String img, String photoUrl, String color) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", id);
        b.put("user_id", userId);
        b.put("dname", dname);
        b.put("blingname", "");
        b.put("photo_url", photoUrl);
        b.put("lclass_color", color);
        b.put("status", status);
        b.put("type", type);
        b.put("img", img);
        b.put("credits", "");
        b.put("tab", "");
        b.put("url", "");
        b.put("invite_text", "");
        return b;
    }

    /** /img/<name>.png: captcha_<token> shows that captcha's digits, anything else a solid colour. */
    static byte[] image(Site site, String name) {
        if (name.startsWith("captcha_")) {
            String answer = site.state().captchaAnswer(name.substring(8));
            return Png.digits(answer == null ? "" : answer, 8);
        }
        return Png.solid(240, 240, Png.colorFor(name));
    }
}
