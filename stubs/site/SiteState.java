package site;

import com.google.gson.Gson;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the stand-in site knows, in memory: members, sessions (access token + fushite
 * cookie), captchas, SMS codes and mail it "sent", tracked events. Every method locks this object;
 * Site runs each request under the same lock.
 */
public class SiteState {

    /** A logged-on session: the access token the app sends and the fushite cookie value. */
    public static class Session {
        public final String token;
        public final String cookie;
        public final String memberId;

        Session(String token, String cookie, String memberId) {
            this.token = token;
            this.cookie = cookie;
            this.memberId = memberId;
        }
    }

    /** Credits a new member starts with. */
    public static final int START_CREDITS = 50;

    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, Session> sessionsByToken = new HashMap<>();
    private final Map<String, Session> sessionsByCookie = new HashMap<>();
    /** captcha token -> {answer, member id} */
    private final Map<String, String[]> captchas = new HashMap<>();
    /** phone digits -> last code sent */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** {to, text} of every mail sent */
    private final List<String[]> mails = new ArrayList<>();
    /** one map of the sent parameters per tracking call */
    private final List<Map<String, String>> events = new ArrayList<>();
    /** member id -> the highest level whose credits were added */
    private final Map<String, Integer> levelsPaid = new HashMap<>();
    private boolean signupCaptcha = false;
    /** Whether the Valentine's cards are on (the member lists' vday); from the seed. */
    private boolean vday = false;
    private final SecureRandom random = new SecureRandom();

    /** Members and the Valentine's switch from a seed file ({"members":[...],"vday":true}); an
     *  empty site when the file is missing. */
    public static SiteState fromSeed(Path seed) {
        SiteState state = new SiteState();
        if (!Files.isRegularFile(seed)) {
            System.err.println("site: no seed file at " + seed.toAbsolutePath() + ", starting empty");
            return state;
        }
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            Seed parsed = new Gson().fromJson(in, Seed.class);
            if (parsed != null && parsed.members != null) {
                for (Member m : parsed.members) state.add(m);
            }
            if (parsed != null) state.vday = parsed.vday;
        } catch (Exception e) {
            throw new IllegalStateException("site: cannot read seed " + seed + ": " + e, e);
        }
        return state;
    }

    private static class Seed {
        List<Member> members;
        boolean vday;
    }

    public synchronized boolean vday() {
        return vday;
    }

    // ---- members ----

    /** Adds a member as given; a missing id gets the next free number. */
    public synchronized Member add(Member m) {
        if (m.id == null || m.id.isEmpty()) m.id = nextId();
        if (m.photos == null) m.photos = new ArrayList<>();
        members.put(m.id, m);
        return m;
    }

    /** A new member made by signup: START_CREDITS, no points, no VIP, no photos. */
    public synchronized Member create(String nickname, String gender, String email, String password) {
        Member m = new Member();
        m.nickname = nickname;
        m.gender = gender;
        m.email = email == null ? "" : email;
        m.password = password == null ? "" : password;
        m.credits = START_CREDITS;
        m.joined = System.currentTimeMillis();
        return add(m);
    }

    private String nextId() {
        long max = 1000;
        for (String id : members.keySet()) {
            try {
                max = Math.max(max, Long.parseLong(id));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    public synchronized Member member(String id) {
        return id == null ? null : members.get(id);
    }

    public synchronized Member memberByEmail(String email) {
        if (email == null || email.isBlank()) return null;
        for (Member m : members.values()) {
            if (m.email.equalsIgnoreCase(email.trim())) return m;
        }
        return null;
    }

    public synchronized Member memberByNickname(String nickname) {
        if (nickname == null || nickname.isBlank()) return null;
        for (Member m : members.values()) {
            if (m.nickname.equalsIgnoreCase(nickname.trim())) return m;
        }
        return null;
    }

    public synchronized Member memberByPhone(String phone) {
        String digits = digits(phone);
        if (digits.isEmpty()) return null;
        for (Member m : members.values()) {
            if (digits(m.phone).equals(digits)) return m;
        }
        return null;
    }

    /** All members in the order they were added. */
    public synchronized List<Member> members() {
        return new ArrayList<>(members.values());
    }

    public synchronized void setCredits(String memberId, int credits) {
        require(memberId).credits = credits;
    }

    /** Sets the points; a level reached for the first time adds its reward, level x 10 credits. */
    public synchronized void setPoints(String memberId, int points) {
        Member m = require(memberId);
        int paid = levelsPaid.getOrDefault(memberId, m.level());
        m.points = points;
        for (int level = paid + 1; level <= m.level(); level++) m.credits += level * 10;
        levelsPaid.put(memberId, Math.max(paid, m.level()));
    }

    public synchronized void setVip(String memberId, boolean vip) {
        require(memberId).vip = vip;
    }

    private Member require(String memberId) {
        Member m = members.get(memberId);
        if (m == null) throw new IllegalArgumentException("no member " + memberId);
        return m;
    }

    /** Seeded as online, or holding a live session. */
    public synchronized boolean isOnline(Member m) {
        if (m.online) return true;
        for (Session s : sessionsByToken.values()) {
            if (s.memberId.equals(m.id)) return true;
        }
        return false;
    }

    // ---- sessions ----

    public synchronized Session openSession(Member m) {
        Session s = new Session(randomHex(16), randomHex(16), m.id);
        sessionsByToken.put(s.token, s);
        sessionsByCookie.put(s.cookie, s);
        m.lastSeen = System.currentTimeMillis();
        return s;
    }

    public synchronized Session sessionByToken(String token) {
        return token == null ? null : sessionsByToken.get(token);
    }

    public synchronized Session sessionByCookie(String cookie) {
        return cookie == null ? null : sessionsByCookie.get(cookie);
    }

    /** Ends the session of this token; false if there was none. */
    public synchronized boolean logout(String token) {
        Session s = sessionsByToken.remove(token == null ? "" : token);
        if (s == null) return false;
        sessionsByCookie.remove(s.cookie);
        return true;
    }

    // ---- captchas ----

    /** Sets whether the signup screen asks for a captcha (signupsettings.php showcaptcha). */
    public synchronized void setSignupCaptcha(boolean on) {
        signupCaptcha = on;
    }

    public synchronized boolean signupCaptcha() {
        return signupCaptcha;
    }

    /** A new 4-digit captcha for this member; returns its token (image /img/captcha_<token>.png). */
    public synchronized String issueCaptcha(String memberId) {
        String token = randomHex(8);
        captchas.put(token, new String[] {String.format("%04d", random.nextInt(10000)), memberId});
        return token;
    }

    /** The answer of a pending captcha, or null. */
    public synchronized String captchaAnswer(String token) {
        String[] c = token == null ? null : captchas.get(token);
        return c == null ? null : c[0];
    }

    /** Member id the captcha was issued to, or null. */
    synchronized String captchaOwner(String token) {
        String[] c = token == null ? null : captchas.get(token);
        return c == null ? null : c[1];
    }

    /** Uses up a captcha; true if it existed and the answer matches (trimmed). */
    public synchronized boolean solveCaptcha(String token, String answer) {
        String[] c = token == null ? null : captchas.remove(token);
        return c != null && answer != null && c[0].equals(answer.trim());
    }

    // ---- SMS and mail ----

    /** Makes and "sends" a 6-digit code to this phone; returns it. */
    public synchronized String sendSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(digits(phone), code);
        return code;
    }

    /** The last code sent to this phone (any punctuation), or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(digits(phone));
    }

    /** Uses up the code of this phone; true if it matches. */
    public synchronized boolean checkSmsCode(String phone, String code) {
        String sent = smsCodes.get(digits(phone));
        if (sent == null || code == null || !sent.equals(code.trim())) return false;
        smsCodes.remove(digits(phone));
        return true;
    }

    public synchronized void sendMail(String to, String text) {
        mails.add(new String[] {to, text});
    }

    /** Text of the last mail sent to this address, or null. */
    public synchronized String lastMailTo(String to) {
        for (int i = mails.size() - 1; i >= 0; i--) {
            if (mails.get(i)[0].equalsIgnoreCase(to)) return mails.get(i)[1];
        }
        return null;
    }

    // ---- tracking ----

    public synchronized void track(Map<String, String> params) {
        events.add(new LinkedHashMap<>(params));
    }

    /** The event texts sent to tracking.php (and signup_settings.php), oldest first. */
    public synchronized List<String> trackedEvents() {
        List<String> out = new ArrayList<>();
        for (Map<String, String> e : events) out.add(e.getOrDefault("event", ""));
        return out;
    }

    // ---- helpers ----

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
