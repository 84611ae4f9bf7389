package site;

import com.google.gson.Gson;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Settings and account: the settings screen (a_settings.php: read with action=get, save by tab),
 * about-me texts (saved through a_settings.php with their own tab), change email
 * (a_changeemail.php), change password (change_pw.php), set email and password for a member who
 * joined without them (set_email_pwd.php), and the web sign-up page (/mobile/signup.php, HTML).
 */
final class SettingsEndpoints {
    private final Site site;
    private final SiteState state;
    private final SettingsState settings;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern NICKNAME = Pattern.compile("[\\p{L}\\p{N}_.\\- ]{3,20}");
    private static final int MIN_PASSWORD = 5;
    private static final int MAX_STATUS = 140;
    private static final int MAX_ABOUT = 500;
    private static final int MIN_AGE = 18;
    private static final int MAX_AGE = 100;

    /** Email preference choices (email_settings): title, value. */
    private static final String[][] EMAIL_CHOICES = {{"Never", "0"}, {"Once a day", "1"}, {"Up to 5 a day", "5"},
            {"Every time", "-1"}};
    /** Email preferences: question, field. */
    private static final String[][] EMAIL_PREFS = {{"New messages", "email_messages"},
            {"Friend requests", "email_friendreqs"}, {"Gifts and bling", "email_gifts"}};
    /** About-me texts: title, tab (also the field), hint. */
    private static final String[][] ABOUT_ME = {{"About Me", "aboutme", "Tell others about yourself"},
            {"Interests", "interests", "Music, films, sports..."},
            {"Looking For", "lookingfor", "Friends, a chat, a date..."}};
    /** Yes/no settings ("0" or "1"). */
    private static final String[] YES_NO = {"stealth", "friend_alerts_off", "show_age"};

    private SettingsEndpoints(Site site) {
        this.site = site;
        this.state = site.state();
        this.settings = SettingsState.of(site);
    }

    static void register(Site site) {
        SettingsEndpoints e = new SettingsEndpoints(site);
        site.route("/mobile/a_settings.php", "get", e::getSettings);
        site.route("/mobile/a_settings.php", "", e::saveSettings);
        site.route("/mobile/a_changeemail.php", "", e::changeEmail);
        site.route("/mobile/change_pw.php", "", e::changePassword);
        site.route("/mobile/set_email_pwd.php", "", e::setEmailPwd);
        site.page("/mobile/signup.php", e::signupPage);
    }

    // ---- settings ----

    /** a_settings.php action=get (POST): accessToken, showloc, show_interaction_age. */
    private Map<String, Object> getSettings(Call call) {
        return settingsReply(call, site.sessionMember(call));
    }

    /**
     * a_settings.php (POST, no action): accessToken, tab, showloc, show_interaction_age and the
     * fields to change. tab "settings": profile and privacy fields; "email": email preferences;
     * "aboutme", "interests", "lookingfor": that text, sent under the tab's name. Fields not sent
     * stay as they were; email and password are changed only through their own calls. Everything
     * is checked before anything is stored, so a refusal changes nothing.
     */
    private Map<String, Object> saveSettings(Call call) {
        Member m = site.sessionMember(call);
        String tab = call.param("tab");
        Map<String, String> changes = new LinkedHashMap<>();
        if (tab.equals("settings")) {
            saveProfile(call, m, changes);
        } else if (tab.equals("email")) {
            for (String[] pref : EMAIL_PREFS) {
                if (!call.has(pref[1])) continue;
                String v = call.param(pref[1]);
                if (!isEmailChoice(v)) throw new Site.Refusal("Please choose how often we may email you.");
                changes.put(pref[1], v);
            }
        } else if (aboutMe(tab) != null) {
            String text = call.param(tab).trim();
            if (text.length() > MAX_ABOUT) {
                throw new Site.Refusal(aboutMe(tab)[0] + " can be up to " + MAX_ABOUT + " characters.");
            }
            changes.put(tab, text);
        } else {
            throw new Site.Refusal("Unknown settings tab: " + tab);
        }
        for (Map.Entry<String, String> c : changes.entrySet()) settings.put(m.id, c.getKey(), c.getValue());
        return settingsReply(call, m);
    }

    /** Checks the profile and privacy fields of a save; Member's own ones are stored here. */
    private void saveProfile(Call call, Member m, Map<String, String> changes) {
        String sex = null, dob = null, place = null, status = null;
        if (call.has("sex")) {
            sex = call.param("sex");
            if (!sex.equals("M") && !sex.equals("F")) throw new Site.Refusal("Please select your gender.");
        }
        if (call.has("dob_year") || call.has("dob_month") || call.has("dob_day")) {
            LocalDate date;
            try {
                date = LocalDate.of(Integer.parseInt(call.param("dob_year")), Integer.parseInt(call.param("dob_month")),
                        Integer.parseInt(call.param("dob_day")));
            } catch (NumberFormatException | DateTimeException e) {
                throw new Site.Refusal("Please enter a valid date of birth.");
            }
            if (Period.between(date, LocalDate.now()).getYears() < MIN_AGE) {
                throw new Site.Refusal("You must be " + MIN_AGE + " or older to use the site.");
            }
            dob = date.toString();
        }
        if (call.has("location_reference") && !call.param("location_reference").trim().isEmpty()) {
            place = call.param("location_reference").trim();
            if (place.length() > 60) throw new Site.Refusal("Please choose a shorter place name.");
        }
        if (call.has("status")) {
            status = call.param("status").trim();
            if (status.length() > MAX_STATUS) {
                throw new Site.Refusal("Your status can be up to " + MAX_STATUS + " characters.");
            }
        }
        for (String f : YES_NO) {
            if (!call.has(f)) continue;
            if (!call.param(f).equals("0") && !call.param(f).equals("1")) throw new Site.Refusal("Please answer Yes or No.");
            changes.put(f, call.param(f));
        }
        putNumber(call, "msg_privacy", 0, 2, changes);
        putNumber(call, "photo_privacy", 0, 3, changes);
        putNumber(call, "profile_privacy", 0, 3, changes);
        putNumber(call, "relationship_status", -1, 7, changes);
        if (call.has("interaction_age_start") || call.has("interaction_age_end")) {
            int from = number(call.param("interaction_age_start"), -1);
            int to = number(call.param("interaction_age_end"), -1);
            if (from < MIN_AGE || to > MAX_AGE || from > to) {
                throw new Site.Refusal("Please choose an age range between " + MIN_AGE + " and " + MAX_AGE + ".");
            }
            changes.put("interaction_age_start", String.valueOf(from));
            changes.put("interaction_age_end", String.valueOf(to));
        }
        if (sex != null) m.gender = sex;
        if (dob != null) m.dob = dob;
        if (place != null) m.place = place;
        if (status != null) m.status = status;
    }

    private static void putNumber(Call call, String field, int min, int max, Map<String, String> changes) {
        if (!call.has(field)) return;
        int v = number(call.param(field), Integer.MIN_VALUE);
        if (v < min || v > max) throw new Site.Refusal("Please choose one of the offered answers.");
        changes.put(field, String.valueOf(v));
    }

    /** What getSettings and saveSettings answer: the session, the user and every settings list. */
    private Map<String, Object> settingsReply(Call call, Member m) {
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("questions", List.of(group("Profile", profileQuestions(call, m))));
        reply.put("settings", List.of(group("Privacy", privacyQuestions(m))));
        List<Map<String, Object>> email = new ArrayList<>();
        for (String[] pref : EMAIL_PREFS) {
            String v = settings.get(m.id, pref[1]);
            Map<String, Object> q = question(pref[0], pref[1], "emailpref", v);
            q.put("title", emailChoiceTitle(v));
            email.add(q);
        }
        reply.put("email", List.of(group("Email Notifications", email)));
        List<Map<String, Object>> choices = new ArrayList<>();
        for (String[] c : EMAIL_CHOICES) {
            Map<String, Object> choice = new LinkedHashMap<>();
            choice.put("title", c[0]);
            choice.put("value", c[1]);
            choices.add(choice);
        }
        reply.put("email_settings", choices);
        List<Map<String, Object>> about = new ArrayList<>();
        for (String[] a : ABOUT_ME) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("title", a[0]);
            s.put("tab", a[1]);
            s.put("data", settings.get(m.id, a[1]));
            s.put("hint", a[2]);
            about.add(s);
        }
        reply.put("aboutme_settings", about);
        reply.put("pn", new Object[0]);
        reply.put("phone_number", m.phone);
        return reply;
    }

    /** The profile rows; location and the interaction age range only when the call asks for them. */
    private List<Map<String, Object>> profileQuestions(Call call, Member m) {
        List<Map<String, Object>> q = new ArrayList<>();
        q.add(question("Email", "email", "text", m.email));
        q.add(question("Password", "password", "password", m.password.isEmpty() ? "" : "********"));
        q.add(question("Status", "status", "text", m.status));
        q.add(question("Gender", "sex", "sex", m.gender));
        q.add(question("Date of birth", "dob", "dob", m.dob.isEmpty() ? "0-0-0 00:00:00" : m.dob + " 00:00:00"));
        Map<String, Object> showAge = question("Show my age", "show_age", "yesno", settings.get(m.id, "show_age"));
        showAge.put("desc", "Members will not see your age on your profile.");
        showAge.put("alert", true);
        q.add(showAge);
        q.add(question("Relationship status", "relationship_status", "relationship",
                settings.get(m.id, "relationship_status")));
        if (call.param("showloc").equals("1")) q.add(question("Location", "location", "location", m.place));
        if (call.param("show_interaction_age").equals("1")) {
            q.add(question("Interact with ages", "interaction_age", "agefromto",
                    settings.get(m.id, "interaction_age_start") + ";" + settings.get(m.id, "interaction_age_end")));
        }
        return q;
    }

    private List<Map<String, Object>> privacyQuestions(Member m) {
        List<Map<String, Object>> q = new ArrayList<>();
        q.add(question("Show me as online", "stealth", "yesno", settings.get(m.id, "stealth")));
        q.add(question("Tell my friends what I do", "friend_alerts_off", "yesno", settings.get(m.id, "friend_alerts_off")));
        q.add(question("Who can message me", "msg_privacy", "simple", settings.get(m.id, "msg_privacy")));
        q.add(question("Who can see my photos", "photo_privacy", "multiple", settings.get(m.id, "photo_privacy")));
        q.add(question("Who can see my profile", "profile_privacy", "multiple", settings.get(m.id, "profile_privacy")));
        return q;
    }

    private static Map<String, Object> group(String title, List<Map<String, Object>> questions) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("title", title);
        g.put("questions", questions);
        return g;
    }

    /** One siteObjects.QuestionItem. */
    private static Map<String, Object> question(String question, String field, String choice, String value) {
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("question", question);
        q.put("field", field);
        q.put("choice", choice);
        q.put("value", value);
        q.put("desc", "");
        q.put("title", "");
        q.put("alert", false);
        return q;
    }

    private static boolean isEmailChoice(String v) {
        for (String[] c : EMAIL_CHOICES) {
            if (c[1].equals(v)) return true;
        }
        return false;
    }

    private static String emailChoiceTitle(String v) {
        for (String[] c : EMAIL_CHOICES) {
            if (c[1].equals(v)) return c[0];
        }
        return "";
    }

    private static String[] aboutMe(String tab) {
        for (String[] a : ABOUT_ME) {
            if (a[1].equals(tab)) return a;
        }
        return null;
    }

    // ---- email and password ----

    /** a_changeemail.php (POST): accessToken, email, password (the current one). */
    private Map<String, Object> changeEmail(Call call) {
        Member m = site.sessionMember(call);
        String email = call.param("email").trim();
        if (email.isEmpty()) throw new Site.Refusal("Please enter your new email address.");
        if (!EMAIL.matcher(email).matches()) throw new Site.Refusal("Please enter a valid email address.");
        if (m.password.isEmpty() || !m.password.equals(call.param("password"))) {
            throw new Site.Refusal("The password you entered is incorrect.");
        }
        if (email.equalsIgnoreCase(m.email)) throw new Site.Refusal("That is already your email address.");
        if (state.memberByEmail(email) != null) {
            throw new Site.Refusal("The email address " + email + " is already registered.");
        }
        m.email = email;
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("emailchange", true);
        reply.put("message", message("Email changed", "Your email address is now " + email + "."));
        return reply;
    }

    /** change_pw.php (POST): accessToken, cpw (current), pw and _pw (new, twice). */
    private Map<String, Object> changePassword(Call call) {
        Member m = site.sessionMember(call);
        String pw = call.param("pw");
        if (call.param("cpw").isEmpty()) throw new Site.Refusal("Please enter your current password.");
        if (m.password.isEmpty() || !m.password.equals(call.param("cpw"))) {
            throw new Site.Refusal("Your current password is incorrect.");
        }
        if (pw.length() < MIN_PASSWORD) {
            throw new Site.Refusal("Please choose a new password of at least " + MIN_PASSWORD + " characters.");
        }
        if (!pw.equals(call.param("_pw"))) throw new Site.Refusal("The new passwords do not match.");
        m.password = pw;
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("pwdchange", "1");
        reply.put("message", message("Password changed", "Your password has been changed."));
        return reply;
    }

    /** set_email_pwd.php (POST): accessToken, tab, email, password; for a member without them. */
    private Map<String, Object> setEmailPwd(Call call) {
        Member m = site.sessionMember(call);
        String email = call.param("email").trim();
        String password = call.param("password");
        if (!m.email.isEmpty() && !m.password.isEmpty()) {
            throw new Site.Refusal("Your account already has an email address and password. Change them in Settings.");
        }
        if (!EMAIL.matcher(email).matches()) throw new Site.Refusal("Please enter a valid email address.");
        Member owner = state.memberByEmail(email);
        if (owner != null && owner != m) {
            throw new Site.Refusal("The email address " + email + " is already registered.");
        }
        if (password.length() < MIN_PASSWORD) {
            throw new Site.Refusal("Please choose a password of at least " + MIN_PASSWORD + " characters.");
        }
        m.email = email;
        m.password = password;
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("emailpwdset", true);
        reply.put("message", message("All set", "You can now log in with " + email + " and your password."));
        return reply;
    }

    private static Map<String, Object> message(String title, String text) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("title", title);
        msg.put("message_text", text);
        return msg;
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ---- web sign-up ----

    /**
     * /mobile/signup.php: GET shows the sign-up form; its POST (nickname, sex, email, password,
     * of_age) makes the account and logs it on: the page hands the user object to the app's bridge
     * (Android.setUserObj) and the session's access token as the fushite cookie, which the app
     * reads as its access token on inapp://close. A refusal shows the form again with the reason.
     */
    private String signupPage(Call call) {
        if (!call.method.equals("POST")) return signupForm(call, "");
        String nickname = call.param("nickname").trim();
        String sex = call.param("sex").trim().toUpperCase();
        String email = call.param("email").trim();
        String password = call.param("password");
        String error = "";
        if (!NICKNAME.matcher(nickname).matches()) {
            error = "Screen names are 3 to 20 letters, digits, spaces, '.', '-' or '_'.";
        } else if (state.memberByNickname(nickname) != null) {
            error = "The screen name " + nickname + " is already taken.";
        } else if (!sex.equals("M") && !sex.equals("F")) {
            error = "Please select your gender.";
        } else if (!EMAIL.matcher(email).matches()) {
            error = "Please enter a valid email address.";
        } else if (state.memberByEmail(email) != null) {
            error = "The email address " + email + " is already registered.";
        } else if (password.length() < MIN_PASSWORD) {
            error = "Please choose a password of at least " + MIN_PASSWORD + " characters.";
        } else if (!call.param("of_age").equals("1")) {
            error = "You must be " + MIN_AGE + " or older to join.";
        }
        if (!error.isEmpty()) return signupForm(call, error);
        Member m = state.create(nickname, sex, email, password);
        SiteState.Session s = state.openSession(m);
        Gson gson = new Gson();
        String user = gson.toJson(Views.user(site, m));
        return page("Welcome", "<p>Welcome, " + escape(m.nickname) + "!</p>"
                + "<p><a href=\"inapp://close\">Continue</a></p>"
                + "<script>document.cookie = " + gson.toJson("fushite=" + s.token + "; path=/") + ";"
                + " if (window.Android) { window.Android.setUserObj(" + gson.toJson(user) + "); }"
                + " window.location.href = \"inapp://close\";</script>");
    }

    private String signupForm(Call call, String error) {
        String sex = call.param("sex").toUpperCase();
        return page("Sign Up", (error.isEmpty() ? "" : "<p class=\"error\">" + escape(error) + "</p>")
                + "<form method=\"post\" action=\"" + site.baseUrl() + "/mobile/signup.php\">"
                + "<p><label>Screen name <input name=\"nickname\" value=\"" + escape(call.param("nickname")) + "\"></label></p>"
                + "<p><label>Gender <select name=\"sex\"><option value=\"M\"" + (sex.equals("M") ? " selected" : "")
                + ">Male</option><option value=\"F\"" + (sex.equals("F") ? " selected" : "") + ">Female</option></select></label></p>"
                + "<p><label>Email <input name=\"email\" type=\"email\" value=\"" + escape(call.param("email")) + "\"></label></p>"
                + "<p><label>Password <input name=\"password\" type=\"password\"></label></p>"
                + "<p><label><input name=\"of_age\" type=\"checkbox\" value=\"1\"> I am " + MIN_AGE + " or older</label></p>"
                + "<p><button type=\"submit\">Sign Up</button></p></form>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>"
                + "<h1>" + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
