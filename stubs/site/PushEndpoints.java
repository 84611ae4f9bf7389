package site;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Push tokens: pnupdate.php (Server.Requests.updatePN) keeps the device's push token for the
 * member, so the site can reach that member's device. One token map per Site (tokens(site)).
 */
public final class PushEndpoints {
    private static final Map<Site, Map<String, String>> BY_SITE =
            Collections.synchronizedMap(new WeakHashMap<>());

    private PushEndpoints() {
    }

    static void register(Site site) {
        site.route("/mobile/pnupdate.php", "", call -> updatePN(site, call));
    }

    /** member id -> the latest push token the member's device sent */
    public static Map<String, String> tokens(Site site) {
        return BY_SITE.computeIfAbsent(site, s -> Collections.synchronizedMap(new HashMap<>()));
    }

    /** pnupdate.php (POST): user_id, pn_token, app_version, device_id. */
    private static Map<String, Object> updatePN(Site site, Call call) {
        Member m = site.state().member(call.param("user_id"));
        if (m == null) throw new Site.Refusal("Unknown member.");
        String token = call.param("pn_token").trim();
        if (token.isEmpty()) throw new Site.Refusal("No push token was sent.");
        tokens(site).put(m.id, token);
        return new LinkedHashMap<>();
    }
}
