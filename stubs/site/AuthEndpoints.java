package site;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The way in: login, sync, signup, captcha, password and SMS recovery, tracking, and the first
 * screens after login (banners, online members). Paths, parameters and reply keys follow
 * Server.Requests; each handler reads what its Requests method sends and answers what it reads.
 */
final class AuthEndpoints {
    private final Site site;
    private final SiteState state;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern NICKNAME = Pattern.compile("[\\p{L}\\p{N}_.\\- ]{3,20}");
    private static final int PAGE_SIZE = 20;
    /** Tabs of the online-members screen (a_members.php tab), sent as more_options. */
    private static final String[][] TABS = {{"Online Now", "online"}, {"New Members", "new"}, {"VIP", "vip"}};

    private AuthEndpoints(Site site) {
        this.site = site;
        this.state = site.state();
    }

    static void register(Site site) {
        AuthEndpoints e = new AuthEndpoints(site);
        site.route("/mobile/auth.php", "login", e::login);
        site.route("/mobile/auth.php", "sync", e::sync);
        site.route("/mobile/auth.php", "logout", e::logout);
        site.route("/mobile/a_join.php", "", e::createAccount);
        site.route("/mobile/signupsettings.php", "", e::signupSettings);
        site.route("/mobile/signup_settings.php", "", e::signupSettingsEvent);
        site.route("/mobile/validatecaptcha.php", "", e::validateCaptcha);
        site.route("/mobile/recoverpw.php", "", e::forgotPassword);
        site.route("/mobile/a_recover_sms.php", "", e::recoverSms);
        site.route("/mobile/tracking.php", "", e::track);
        site.route("/mobile/banners.php", "", e::banners);
        site.route("/mobile/a_members.php", "", e::onlineMembers);
    }

    /** auth.php login: email (or nickname), password. */
    private Map<String, Object> login(Call call) {
        String login = call.param("email").trim();
        String password = call.param("password");
        if (login.isEmpty()) throw new Site.Refusal("Please enter your email address.");
        if (password.isEmpty()) throw new Site.Refusal("Please enter your password.");
        Member m = state.memberByEmail(login);
        if (m == null) m = state.memberByNickname(login);
        if (m == null) throw new Site.Refusal("No account was found for " + login + ".");
        if (m.password.isEmpty() || !m.password.equals(password)) {
            throw new Site.Refusal("The password you entered is incorrect.");
        }
        startSession(call, m);
        return homeReply(call, m);
    }

    /** auth.php sync: accessToken; error_code 1 when the token is unknown. */
    private Map<String, Object> sync(Call call) {
        Member m = site.sessionMember(call);
        return homeReply(call, m);
    }

    /** auth.php logout: accessToken. Not sent by the app (its logout only clears local state);
     *  here for tests and scripts, it ends the session of the token. */
    private Map<String, Object> logout(Call call) {
        site.sessionMember(call);
        state.logout(call.session.token);
        call.setCookie("deleted");
        return new LinkedHashMap<>();
    }

    /** a_join.php: nickname, sex, of_age, friend_id, applinkid, device fields; email and password
     *  are optional (the app sends neither; the member sets them later). */
    private Map<String, Object> createAccount(Call call) {
        String nickname = call.param("nickname").trim();
        String sex = call.param("sex").trim().toUpperCase();
        String email = call.param("email").trim();
        String password = call.param("password");
        if (nickname.isEmpty()) throw new Site.Refusal("Please choose a screen name.");
        if (!NICKNAME.matcher(nickname).matches()) {
            throw new Site.Refusal("Screen names are 3 to 20 letters, digits, spaces, '.', '-' or '_'.");
        }
        if (state.memberByNickname(nickname) != null) {
            throw new Site.Refusal("The screen name " + nickname + " is already taken.");
        }
        if (!sex.equals("M") && !sex.equals("F")) throw new Site.Refusal("Please select your gender.");
        if (!call.param("of_age").equals("1")) throw new Site.Refusal("You must be 18 or older to join.");
        if (!email.isEmpty()) {
            if (!EMAIL.matcher(email).matches()) throw new Site.Refusal("Please enter a valid email address.");
            if (state.memberByEmail(email) != null) {
                throw new Site.Refusal("The email address " + email + " is already registered.");
            }
            if (password.length() < 4) throw new Site.Refusal("Please choose a password of at least 4 characters.");
        }
        Member m = state.create(nickname, sex, email, password);
        if (state.member(call.param("friend_id")) != null) m.referrer = call.param("friend_id");
        startSession(call, m);
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("accountcreated", true);
        reply.put("id", m.id);
        return reply;
    }

    /** signupsettings.php (no parameters): whether signup shows a captcha. */
    private Map<String, Object> signupSettings(Call call) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("showcaptcha", state.signupCaptcha());
        return reply;
    }

    /** signup_settings.php: event, device fields, user_id when known. The event is tracked. */
    private Map<String, Object> signupSettingsEvent(Call call) {
        if (call.has("event")) state.track(call.params);
        return signupSettings(call);
    }

    /** validatecaptcha.php: captcha, captchatoken; no accessToken, the fushite cookie names the
     *  member. A wrong answer issues a new captcha (showcaptcha true), a right one clears it. */
    private Map<String, Object> validateCaptcha(Call call) {
        Member m = site.sessionMember(call);
        String token = call.param("captchatoken");
        if (token.isEmpty()) throw new Site.Refusal("The captcha is missing. Please try again.");
        if (!m.id.equals(state.captchaOwner(token))) {
            throw new Site.Refusal("That captcha has expired. Please try again.");
        }
        boolean solved = state.solveCaptcha(token, call.param("captcha"));
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("showcaptcha", !solved);
        if (!solved) reply.put("captcha", captcha(state.issueCaptcha(m.id)));
        reply.put("message", message(solved ? "Thanks!" : "Try again",
                solved ? "You can carry on." : "That was not right. Please type the new number."));
        return reply;
    }

    /** recoverpw.php (GET): email. "Sends" a recovery mail (state.lastMailTo) and answers pwdrecovered "1". */
    private Map<String, Object> forgotPassword(Call call) {
        String email = call.param("email").trim();
        if (email.isEmpty()) throw new Site.Refusal("Please enter your email address.");
        Member m = state.memberByEmail(email);
        if (m == null) throw new Site.Refusal("We could not find an account with the email address " + email + ".");
        state.sendMail(m.email, "Hi " + m.nickname + ", we received a request to recover your password.");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("pwdrecovered", "1");
        reply.put("message", message("Password Recovery", "We have sent recovery instructions to " + m.email + "."));
        return reply;
    }

    /** a_recover_sms.php: send_otp=1 (fullPhone) sends a code; confirm_otp=1 (fullPhone, otp_code)
     *  checks it and logs the phone's owner on. Both send accessToken, usually still empty. */
    private Map<String, Object> recoverSms(Call call) {
        String phone = call.param("fullPhone").trim();
        if (phone.isEmpty()) throw new Site.Refusal("Please enter your phone number.");
        Member owner = state.memberByPhone(phone);
        if (owner == null) throw new Site.Refusal("No account is linked to the phone number " + phone + ".");
        if (call.param("send_otp").equals("1")) {
            state.sendSmsCode(phone);
            Map<String, Object> reply = currentOrGuest(call);
            reply.put("verify", true);
            return reply;
        }
        if (call.param("confirm_otp").equals("1")) {
            String code = call.param("otp_code").trim();
            if (code.isEmpty()) throw new Site.Refusal("Please enter the code we sent you.");
            if (state.lastSmsCode(phone) == null) throw new Site.Refusal("Please ask for a new code.");
            if (!state.checkSmsCode(phone, code)) throw new Site.Refusal("The code you entered is incorrect.");
            startSession(call, owner);
            Map<String, Object> reply = site.sessionReply(call, owner);
            reply.put("smslogin", true);
            reply.put("message", message("Verified", "Your phone number is verified. Welcome back, " + owner.nickname + "!"));
            return reply;
        }
        throw new Site.Refusal("Unknown request: a_recover_sms.php needs send_otp or confirm_otp.");
    }

    /** tracking.php: event, user_id, device fields. Stored in state (trackedEvents). */
    private Map<String, Object> track(Call call) {
        state.track(call.params);
        return new LinkedHashMap<>();
    }

    /** banners.php (GET): accessToken. */
    private Map<String, Object> banners(Call call) {
        Member m = site.sessionMember(call);
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("banners", Views.banners(site, m));
        reply.put("albumslist", new Object[0]);
        return reply;
    }

    /** a_members.php (GET): u, tab (online|new|vip, else online), idx (page from 0), pt (nearme;
     *  no locations here, so nearme lists online members), accessToken. */
    private Map<String, Object> onlineMembers(Call call) {
        Member viewer = site.sessionMember(call);
        String tab = call.param("tab");
        List<Member> list = new ArrayList<>();
        for (Member m : state.members()) {
            if (m == viewer) continue;
            boolean take = switch (tab) {
                case "new" -> true;
                case "vip" -> m.vip;
                default -> state.isOnline(m);
            };
            if (take) list.add(m);
        }
        if (tab.equals("new")) {
            list.sort(Comparator.comparingLong((Member m) -> m.joined).thenComparing(m -> idNumber(m)).reversed());
        } else {
            list.sort(Comparator.comparingLong((Member m) -> m.lastSeen).reversed());
        }
        int page = 0;
        try {
            page = Math.max(0, Integer.parseInt(call.param("idx")));
        } catch (NumberFormatException ignored) {
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
            items.add(Views.memberItem(site, list.get(i)));
        }
        Map<String, Object> reply = site.sessionReply(call, viewer);
        reply.put("members", items);
        List<Map<String, Object>> options = new ArrayList<>();
        for (String[] t : TABS) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("title", t[0]);
            o.put("value", t[1]);
            options.add(o);
        }
        reply.put("more_options", options);
        reply.put("blingicons", new Object[0]);
        reply.put("pokeslist", new Object[0]);
        reply.put("sendbling", new Object[0]);
        reply.put("senddrinks", new Object[0]);
        reply.put("powerups", new Object[0]);
        reply.put("spin_the_wheel", false);
        reply.put("vday", state.vday());
        return reply;
    }

    // ---- helpers ----

    private void startSession(Call call, Member m) {
        SiteState.Session s = state.openSession(m);
        call.session = s;
        call.setCookie(s.cookie);
    }

    /** What login and sync answer: the session, the user and the home-screen lists (none kept here). */
    private Map<String, Object> homeReply(Call call, Member m) {
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("base_domain", site.baseUrl());
        reply.put("featured_items", new HashMap<String, Object>());
        reply.put("group_titles", new String[0]);
        reply.put("daily_bonus_list", new Object[0]);
        reply.put("bonus_points", MembersEndpoints.dailyBonus(site, m));
        return reply;
    }

    /** access_token and user of the call's session if it has one; otherwise the token it sent
     *  (so the app keeps what it had) and an empty user, since the app stores user unconditionally. */
    private Map<String, Object> currentOrGuest(Call call) {
        try {
            return site.sessionReply(call, site.sessionMember(call));
        } catch (Site.Refusal notLoggedOn) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("access_token", call.param("accessToken"));
            Map<String, Object> guest = new LinkedHashMap<>();
            guest.put("id", "");
            guest.put("nickname", "");
            reply.put("user", guest);
            return reply;
        }
    }

    private Map<String, Object> captcha(String token) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("captchaimg", site.imageUrl("captcha_" + token));
        c.put("captchatxt", "Type the number you see");
        c.put("captchatoken", token);
        return c;
    }

    private static Map<String, Object> message(String title, String text) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("title", title);
        msg.put("message_text", text);
        return msg;
    }

    private static long idNumber(Member m) {
        try {
            return Long.parseLong(m.id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
