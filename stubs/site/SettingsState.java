package site;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Each member's settings that Member does not hold: privacy (stealth, friend alerts, who may
 * message them or see their photos and profile), relationship status, the age range they interact
 * with, email preferences and the about-me texts. Values are the strings the app sends; a setting
 * never saved reads as its default. Gender, date of birth, place and status live on Member.
 */
public final class SettingsState {
    /** Defaults of every setting kept here. */
    static final Map<String, String> DEFAULTS = new LinkedHashMap<>();
    static {
        DEFAULTS.put("stealth", "0");
        DEFAULTS.put("friend_alerts_off", "0");
        DEFAULTS.put("show_age", "1");
        DEFAULTS.put("msg_privacy", "0");
        DEFAULTS.put("photo_privacy", "2");
        DEFAULTS.put("profile_privacy", "2");
        DEFAULTS.put("relationship_status", "0");
        DEFAULTS.put("interaction_age_start", "18");
        DEFAULTS.put("interaction_age_end", "100");
        DEFAULTS.put("email_messages", "1");
        DEFAULTS.put("email_friendreqs", "1");
        DEFAULTS.put("email_gifts", "1");
        DEFAULTS.put("aboutme", "");
        DEFAULTS.put("interests", "");
        DEFAULTS.put("lookingfor", "");
    }

    private static final Map<Site, SettingsState> STATES = new WeakHashMap<>();

    private final SiteState site;
    /** member id -> setting -> value */
    private final Map<String, Map<String, String>> values = new HashMap<>();

    private SettingsState(SiteState site) {
        this.site = site;
    }

    /** The settings state of this site, made on first use. */
    public static SettingsState of(Site site) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(site, s -> new SettingsState(s.state()));
        }
    }

    /** The member's value of a setting, or its default. */
    public String get(String memberId, String setting) {
        synchronized (site) {
            Map<String, String> mine = values.get(memberId);
            String v = mine == null ? null : mine.get(setting);
            return v != null ? v : DEFAULTS.getOrDefault(setting, "");
        }
    }

    /** Stores a setting of the member. */
    public void put(String memberId, String setting, String value) {
        synchronized (site) {
            values.computeIfAbsent(memberId, k -> new HashMap<>()).put(setting, value);
        }
    }
}
