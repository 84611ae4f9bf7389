package site;

import java.util.ArrayList;
import java.util.List;

/**
 * One member of the stand-in site. Field names are single words so the seed file (plain Gson)
 * binds to them directly. Change them through SiteState, whose methods hold the lock.
 */
public class Member {
    public String id = "";
    public String nickname = "";
    public String email = "";
    public String password = "";
    /** "M" or "F", as the app sends it on signup. */
    public String gender = "";
    /** yyyy-MM-dd; empty when unknown. */
    public String dob = "";
    public String place = "";
    public String status = "";
    /** Phone used by SMS recovery; any punctuation, compared by digits. */
    public String phone = "";
    public int points = 0;
    public int credits = 0;
    public boolean vip = false;
    /** Shown as online even without a session (seeded members); a live session also counts. */
    public boolean online = false;
    /** Image names served under /img/<name>.png; the first one is the profile photo. */
    public List<String> photos = new ArrayList<>();
    /** Id of the member who invited this one (a_join.php friend_id), or "". */
    public String referrer = "";
    /** Millisecond times; 0 for seeded members until they act. */
    public long joined = 0;
    public long lastSeen = 0;

    /** Level rules: thresholds of points, names and colours (lclass_color) per level class. */
    static final int[] LEVEL_POINTS = {0, 100, 300, 600, 1000, 1500, 2500, 4000, 6000, 9000};
    static final String[] LEVEL_NAMES = {"Newcomer", "Regular", "Mingler", "Socialite", "Charmer",
            "Trendsetter", "Influencer", "Star", "Celebrity", "Legend"};
    static final String[] CLASS_COLORS = {"FFFFFF", "7FD3FF", "7FFF9E", "FFD27F", "FF7FBF"};

    public int level() {
        int level = 1;
        for (int i = 0; i < LEVEL_POINTS.length; i++) {
            if (points >= LEVEL_POINTS[i]) level = i + 1;
        }
        return level;
    }

    public String levelName() {
        return LEVEL_NAMES[level() - 1];
    }

    /** Level class 1..5, two levels each. */
    public int levelClass() {
        return (level() - 1) / 2 + 1;
    }

    public String classColor() {
        return CLASS_COLORS[levelClass() - 1];
    }

    /** Progress from the current level's threshold to the next one, 0..100. */
    public int levelPercent() {
        int level = level();
        if (level >= LEVEL_POINTS.length) return 100;
        int from = LEVEL_POINTS[level - 1], to = LEVEL_POINTS[level];
        return (points - from) * 100 / (to - from);
    }

    /** Age in years from dob, or "" when dob is missing or malformed. */
    public String age() {
        try {
            return String.valueOf(java.time.Period.between(java.time.LocalDate.parse(dob),
                    java.time.LocalDate.now()).getYears());
        } catch (Exception e) {
            return "";
        }
    }

    /** Image name of the profile photo; a per-gender placeholder when there is none. */
    public String profilePhoto() {
        return photos.isEmpty() ? "nophoto_" + gender.toLowerCase() : photos.get(0);
    }
}
