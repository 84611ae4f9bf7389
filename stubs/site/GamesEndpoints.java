package site;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The games: lotteries (lottery.php, a_lottery.php), happy hours (happyhour.php,
 * handle_happyhour_payment.php), the gift calendar and its unlock packs (a_game_calendar.php,
 * a_purchase_reset.php type 4), the weekly and personal daily bonuses (weekly_bonuses.php,
 * a_personal_daily_bonus.php) and the weekly challenges (challenges.php). Paths, parameters and
 * reply keys follow Server.Requests; the state of these games is kept here, keyed by member id.
 * Times are the site's local time; the calendar and happy-hour days roll with the clock.
 */
final class GamesEndpoints {
    private final Site site;
    private final SiteState state;
    private static final ZoneId ZONE = ZoneId.systemDefault();
    private static final long DAY = 24L * 3600 * 1000;

    private GamesEndpoints(Site site) {
        this.site = site;
        this.state = site.state();
        seedLotteries();
        seedHappyHours();
    }

    static void register(Site site) {
        GamesEndpoints e = new GamesEndpoints(site);
        for (String tab : new String[] {"open", "my", "future", "expired", "myexpired"}) {
            site.route("/mobile/lottery.php", tab, e::lotteries);
        }
        site.route("/mobile/a_lottery.php", "enter_lottery", e::enterLottery);
        site.route("/mobile/a_lottery.php", "gift_friend_lottery", e::giftLottery);
        site.route("/mobile/happyhour.php", "", e::happyHours);
        site.route("/mobile/handle_happyhour_payment.php", "", e::bookHappyHour);
        site.route("/mobile/handle_happyhour_payment.php", "add_msg", e::setHappyHourMessage);
        site.route("/mobile/a_game_calendar.php", "get_calendar", e::calendar);
        site.route("/mobile/a_game_calendar.php", "open", e::openGift);
        site.route("/mobile/a_game_calendar.php", "unlock_open", e::unlockGift);
        site.route("/mobile/a_game_calendar.php", "get_unlocks", e::unlockPacks);
        site.route("/mobile/a_purchase_reset.php", "reset_buy", e::buyReset);
        site.route("/mobile/weekly_bonuses.php", "", e::weeklyBonus);
        site.route("/mobile/a_personal_daily_bonus.php", "refresh_list", e::personalBonus);
        site.route("/mobile/a_personal_daily_bonus.php", "set_bonus", e::savePersonalBonus);
        site.route("/mobile/a_personal_daily_bonus.php", "daily_bonus_buy", e::buyPersonalBonus);
        site.route("/mobile/challenges.php", "", e::weeklyChallenges);
    }

    // =====================================================================================
    // Lotteries
    // =====================================================================================

    /** One draw of a lottery: id is the draw (sent back as "id"), lotteryId its kind. */
    private static final class Lottery {
        final String id;
        final String lotteryId;
        final String name;
        final String desc;
        final String prize;
        final int cost;
        final long start;
        final long end;
        /** Member ids in the draw, in the order they entered. */
        final Set<String> entries = new LinkedHashSet<>();
        /** Member id -> id of the member who gifted the entry. */
        final Map<String, String> giftedBy = new HashMap<>();
        String winner;

        Lottery(String id, String lotteryId, String name, String desc, String prize, int cost, long start, long end) {
            this.id = id;
            this.lotteryId = lotteryId;
            this.name = name;
            this.desc = desc;
            this.prize = prize;
            this.cost = cost;
            this.start = start;
            this.end = end;
        }
    }

    private final List<Lottery> lotteries = new ArrayList<>();

    private void seedLotteries() {
        long now = System.currentTimeMillis();
        lotteries.add(new Lottery("101", "daily", "Daily Coin Draw", "A quick draw every day.", "250 Coins", 5,
                now - DAY, now + DAY));
        Lottery weekly = new Lottery("102", "weekly", "Weekly Jackpot", "The big draw of the week.", "1,000 Coins", 20,
                now - 3 * DAY, now + 4 * DAY);
        weekly.entries.add("1002");
        weekly.entries.add("1003");
        lotteries.add(weekly);
        lotteries.add(new Lottery("103", "bling", "Bling Bonanza", "Win the rarest bling of the season.",
                "Diamond Crown bling", 60, now - 2 * DAY, now + 5 * DAY));
        lotteries.add(new Lottery("104", "weekend", "Weekend Draw", "Opens on the weekend.", "500 Coins", 10,
                now + 2 * DAY + DAY / 2, now + 4 * DAY));
        Lottery lastWeek = new Lottery("90", "weekly", "Weekly Jackpot", "The big draw of the week.", "1,000 Coins", 20,
                now - 10 * DAY, now - 3 * DAY);
        lastWeek.entries.add("1001");
        lastWeek.entries.add("1002");
        lastWeek.entries.add("1005");
        lastWeek.winner = "1002";
        lotteries.add(lastWeek);
        Lottery yesterday = new Lottery("91", "daily", "Daily Coin Draw", "A quick draw every day.", "250 Coins", 5,
                now - 2 * DAY, now - DAY);
        yesterday.entries.add("1003");
        yesterday.entries.add("1004");
        yesterday.winner = "1003";
        lotteries.add(yesterday);
    }

    /** lottery.php (GET): action = tab (open, my, future, expired, myexpired), accessToken. */
    private Map<String, Object> lotteries(Call call) {
        Member m = site.sessionMember(call);
        long now = System.currentTimeMillis();
        String tab = call.param("action");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Lottery l : lotteries) {
            boolean open = l.start <= now && now < l.end;
            boolean expired = l.end <= now;
            boolean mine = l.entries.contains(m.id);
            boolean take = switch (tab) {
                case "my" -> open && mine;
                case "future" -> l.start > now;
                case "expired" -> expired;
                case "myexpired" -> expired && mine;
                default -> open;
            };
            if (take) items.add(lotteryItem(l, m, now));
        }
        List<Map<String, Object>> winners = new ArrayList<>();
        for (int i = lotteries.size() - 1; i >= 0; i--) {
            Lottery l = lotteries.get(i);
            Member w = l.end <= now ? state.member(winnerOf(l)) : null;
            if (w == null) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("user_id", w.id);
            item.put("user_name", w.nickname);
            item.put("photo", site.imageUrl(w.profilePhoto()));
            item.put("lclass_color", w.classColor());
            winners.add(item);
        }
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("lotteries", items);
        reply.put("winners", winners);
        return reply;
    }

    /** The winner of an ended draw: as drawn, or the first entrant when none was drawn yet. */
    private static String winnerOf(Lottery l) {
        if (l.winner == null && !l.entries.isEmpty()) l.winner = l.entries.iterator().next();
        return l.winner;
    }

    private Map<String, Object> lotteryItem(Lottery l, Member viewer, long now) {
        boolean open = l.start <= now && now < l.end;
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", l.id);
        item.put("lottery_id", l.lotteryId);
        item.put("name", l.name);
        item.put("desc", l.desc);
        item.put("cost", l.cost + " Coins");
        item.put("prize_desc", l.prize);
        String duration;
        if (l.start > now) duration = "Opens in " + span(l.start - now);
        else if (open) duration = "Ends in " + span(l.end - now);
        else duration = "Ended " + span(now - l.end) + " ago";
        item.put("duration", duration);
        StringBuilder info = new StringBuilder(l.entries.size() + (l.entries.size() == 1 ? " entry" : " entries"));
        if (l.entries.contains(viewer.id)) {
            info.append(" - you are in this draw");
            Member giver = state.member(l.giftedBy.get(viewer.id));
            if (giver != null) info.append(" (a gift from ").append(giver.nickname).append(")");
        }
        if (!open && l.end <= now) {
            Member w = state.member(winnerOf(l));
            if (w != null) info.append(" - winner: ").append(w.nickname);
        }
        item.put("info", info.toString());
        item.put("canplay", open && !l.entries.contains(viewer.id));
        return item;
    }

    private static String span(long ms) {
        long days = ms / DAY;
        if (days >= 1) return days + (days == 1 ? " day" : " days");
        long hours = Math.max(1, ms / 3600000);
        return hours + (hours == 1 ? " hour" : " hours");
    }

    /** The open draw named by the call's id and lottery_id, or a refusal saying why not. */
    private Lottery openDraw(Call call) {
        String id = call.param("id");
        Lottery found = null;
        for (Lottery l : lotteries) {
            if (l.id.equals(id) && l.lotteryId.equals(call.param("lottery_id"))) found = l;
        }
        if (found == null) throw new Site.Refusal("That lottery does not exist.");
        long now = System.currentTimeMillis();
        if (found.start > now) throw new Site.Refusal("The " + found.name + " opens in " + span(found.start - now) + ".");
        if (found.end <= now) throw new Site.Refusal("The draw for the " + found.name + " is closed.");
        return found;
    }

    private void pay(Member m, int cost, String what) {
        if (m.credits < cost) {
            throw new Site.Refusal("You need " + cost + " coins " + what + ". You have " + m.credits + ".");
        }
        m.credits -= cost;
    }

    /** a_lottery.php action=enter_lottery: id (the draw), lottery_id, accessToken. */
    private Map<String, Object> enterLottery(Call call) {
        Member m = site.sessionMember(call);
        Lottery l = openDraw(call);
        if (l.entries.contains(m.id)) throw new Site.Refusal("You are already in the draw for the " + l.name + ".");
        pay(m, l.cost, "to enter the " + l.name);
        l.entries.add(m.id);
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("message", message("fuLotto", "You are in the draw for the " + l.name + ". Good luck!"));
        return reply;
    }

    /** a_lottery.php action=gift_friend_lottery: id (the draw), lottery_id, lottery_gift_id (the
     *  recipient's member id), accessToken. The giver pays; the recipient is in the draw. */
    private Map<String, Object> giftLottery(Call call) {
        Member m = site.sessionMember(call);
        String to = call.param("lottery_gift_id").trim();
        if (to.isEmpty()) throw new Site.Refusal("Please choose a member to gift an entry to.");
        Member recipient = state.member(to);
        if (recipient == null) throw new Site.Refusal("That member does not exist.");
        if (recipient == m) throw new Site.Refusal("To play yourself, tap Enter.");
        Lottery l = openDraw(call);
        if (l.entries.contains(recipient.id)) {
            throw new Site.Refusal(recipient.nickname + " is already in the draw for the " + l.name + ".");
        }
        pay(m, l.cost, "to gift an entry in the " + l.name);
        l.entries.add(recipient.id);
        l.giftedBy.put(recipient.id, m.id);
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("message", message("fuLotto", "You gave " + recipient.nickname + " an entry in the draw for the "
                + l.name + "."));
        return reply;
    }

    // =====================================================================================
    // Happy hours: hourly slots from noon to midnight, booked with coins
    // =====================================================================================

    private static final int HH_COST = 40;
    private static final int HH_FIRST_HOUR = 12;
    private static final int HH_DAYS_AHEAD = 30;
    private static final String[][] HH_SIGNS = {
            {"1", "Cheers Sign", "/imgs/hh_sign_cheers.gif"},
            {"2", "Neon Sign", "/imgs/hh_sign_neon.gif"},
            {"3", "Party Sign", "/imgs/hh_sign_party.gif"},
    };
    private static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TAB = DateTimeFormatter.ofPattern("EEE MMM d", Locale.US);
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("h:mm a", Locale.US);

    private static final class Booking {
        final String memberId;
        final String sign;
        String message;
        final long bookedAt;

        Booking(String memberId, String sign, String message, long bookedAt) {
            this.memberId = memberId;
            this.sign = sign;
            this.message = message;
            this.bookedAt = bookedAt;
        }
    }

    /** Slot start -> its booking. */
    private final Map<LocalDateTime, Booking> bookings = new HashMap<>();

    private void seedHappyHours() {
        LocalDateTime hour = LocalDateTime.now(ZONE).truncatedTo(ChronoUnit.HOURS);
        if (hour.getHour() >= HH_FIRST_HOUR) bookings.put(hour, new Booking("1002", "1", "Drinks on me tonight!", 0));
        LocalDateTime tomorrow = LocalDate.now(ZONE).plusDays(1).atTime(20, 0);
        bookings.put(tomorrow, new Booking("1003", "2", "Weekend plans, anyone?", 0));
    }

    /** happyhour.php (GET): startday ("" = today, else y-M-d), accessToken. Seven day tabs. */
    private Map<String, Object> happyHours(Call call) {
        Member m = site.sessionMember(call);
        LocalDate today = LocalDate.now(ZONE);
        LocalDate first = today;
        String startday = call.param("startday").trim();
        if (!startday.isEmpty()) {
            try {
                first = LocalDate.parse(startday, DateTimeFormatter.ofPattern("y-M-d"));
            } catch (DateTimeParseException e) {
                throw new Site.Refusal("Please pick a valid day.");
            }
            if (first.isBefore(today)) throw new Site.Refusal("Happy Hours can be booked from today on.");
            if (first.isAfter(today.plusDays(HH_DAYS_AHEAD))) {
                throw new Site.Refusal("Happy Hours can be booked up to " + HH_DAYS_AHEAD + " days ahead.");
            }
        }
        LocalDateTime now = LocalDateTime.now(ZONE);
        Map<String, Object> info = new LinkedHashMap<>();
        List<String> titles = new ArrayList<>();
        for (int d = 0; d < 7; d++) {
            LocalDate day = first.plusDays(d);
            String title = day.format(TAB);
            titles.add(title);
            List<Map<String, Object>> slots = new ArrayList<>();
            for (int h = HH_FIRST_HOUR; h < 24; h++) {
                slots.add(slot(day.atTime(h, 0), m, now));
            }
            info.put(title, slots);
        }
        List<Map<String, Object>> current = new ArrayList<>();
        LocalDateTime hour = now.truncatedTo(ChronoUnit.HOURS);
        if (bookings.containsKey(hour)) current.add(slot(hour, m, now));
        info.put("current", current);

        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("hhinfo", info);
        reply.put("hhtitles", titles);
        reply.put("hhpitch", new String[] {"Host the Happy Hour!", "Your photo is shown to everyone online.",
                "Your message goes out with every drink.", "Book a free slot with coins.",
                "Green days still have free slots."});
        List<Map<String, Object>> signs = new ArrayList<>();
        for (String[] s : HH_SIGNS) {
            Map<String, Object> sign = new LinkedHashMap<>();
            sign.put("id", s[0]);
            sign.put("name", s[1]);
            sign.put("img", s[2]);
            signs.add(sign);
        }
        reply.put("hhsign", signs);
        reply.put("hhinstr", "Tap Book Now on a free slot, pick a sign and write your message.");
        reply.put("hhcost", String.valueOf(HH_COST));
        reply.put("next", first.plusDays(7).toString());
        reply.put("previous", first.minusDays(7).isBefore(today) ? today.toString() : first.minusDays(7).toString());
        reply.put("max", today.plusDays(HH_DAYS_AHEAD).toString());
        return reply;
    }

    /** One hour as siteObjects.HappyHourItem, seen by the viewer. */
    private Map<String, Object> slot(LocalDateTime start, Member viewer, LocalDateTime now) {
        LocalDateTime end = start.plusHours(1);
        Booking b = bookings.get(start);
        Member host = b == null ? null : state.member(b.memberId);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", "hh" + start.format(DateTimeFormatter.ofPattern("yyyyMMddHH")));
        item.put("start", start.format(HOUR));
        item.put("end", end.format(HOUR));
        item.put("timestart", start.format(SLOT));
        item.put("timeend", end.format(SLOT));
        item.put("user_id", host == null ? "" : host.id);
        item.put("dname", host == null ? "" : host.nickname);
        item.put("lclass_color", host == null ? "FFFFFF" : host.classColor());
        item.put("photo_url", host == null ? "" : site.imageUrl(host.profilePhoto()));
        String signImg = "";
        for (String[] s : HH_SIGNS) {
            if (b != null && s[0].equals(b.sign)) signImg = s[2];
        }
        item.put("logo", signImg);
        item.put("signage", signImg);
        item.put("status", b == null ? "" : b.message);
        item.put("bookable", b == null && start.isAfter(now) ? "1" : "0");
        item.put("purchase_type", "credits");
        item.put("credits", String.valueOf(HH_COST));
        item.put("fubucks", "0");
        for (String k : new String[] {"raffle_fubucks", "raffle_credits", "raffle_total_tickets",
                "raffle_total_user_tickets", "raffle_buy_fubucks", "raffle_buy_credits"}) {
            item.put(k, "");
        }
        item.put("setmsg", b != null && b.memberId.equals(viewer.id) && b.message.isEmpty() && end.isAfter(now)
                ? "1" : "0");
        return item;
    }

    private static LocalDateTime slotStart(String hhstart) {
        try {
            LocalDateTime t = LocalDateTime.parse(hhstart.trim(), SLOT);
            if (t.getMinute() == 0 && t.getSecond() == 0 && t.getHour() >= HH_FIRST_HOUR) return t;
        } catch (DateTimeParseException ignored) {
        }
        throw new Site.Refusal("That Happy Hour does not exist.");
    }

    /** handle_happyhour_payment.php (POST) doaction=add: hhstart, hhend, msg, hh_sign,
     *  payment_method (credits), raffle_tickets, accessToken. */
    private Map<String, Object> bookHappyHour(Call call) {
        Member m = site.sessionMember(call);
        if (!call.param("doaction").equals("add")) throw new Site.Refusal("Unknown Happy Hour request.");
        if (call.has("recip")) throw new Site.Refusal("Happy Hours cannot be gifted here.");
        LocalDateTime start = slotStart(call.param("hhstart"));
        LocalDateTime now = LocalDateTime.now(ZONE);
        if (!start.isAfter(now)) throw new Site.Refusal("That Happy Hour has already started.");
        if (start.toLocalDate().isAfter(LocalDate.now(ZONE).plusDays(HH_DAYS_AHEAD))) {
            throw new Site.Refusal("Happy Hours can be booked up to " + HH_DAYS_AHEAD + " days ahead.");
        }
        Booking taken = bookings.get(start);
        if (taken != null) {
            Member host = state.member(taken.memberId);
            throw new Site.Refusal("This Happy Hour is already booked"
                    + (host == null ? "" : " by " + host.nickname) + ".");
        }
        if (!call.param("payment_method").equals("credits")) {
            throw new Site.Refusal("Happy Hours are booked with coins.");
        }
        String sign = call.param("hh_sign");
        boolean known = false;
        for (String[] s : HH_SIGNS) known |= s[0].equals(sign);
        if (!known) throw new Site.Refusal("Please pick a sign for your Happy Hour.");
        pay(m, HH_COST, "to book a Happy Hour");
        bookings.put(start, new Booking(m.id, sign, call.param("msg").trim(), System.currentTimeMillis()));
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("message", message("Happy Hour Booked", "Your Happy Hour on " + start.format(TAB) + " at "
                + start.format(HOUR) + " is booked."));
        reply.put("hhbooked", "1");
        reply.put("hh_raffle_size", "");
        reply.put("hh_raffle_size_user", "");
        reply.put("hhcreditscost", String.valueOf(HH_COST));
        reply.put("hhpurchasetype", "credits");
        return reply;
    }

    /** handle_happyhour_payment.php (POST) action=add_msg: hhstart, msg, accessToken. */
    private Map<String, Object> setHappyHourMessage(Call call) {
        Member m = site.sessionMember(call);
        String msg = call.param("msg").trim();
        if (msg.isEmpty()) throw new Site.Refusal("Please write your Happy Hour message.");
        LocalDateTime start = slotStart(call.param("hhstart"));
        Booking b = bookings.get(start);
        if (b == null || !b.memberId.equals(m.id)) {
            throw new Site.Refusal("You can only set the message of your own Happy Hour.");
        }
        if (!start.plusHours(1).isAfter(LocalDateTime.now(ZONE))) throw new Site.Refusal("That Happy Hour is over.");
        b.message = msg;
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("message", message("Happy Hour", "Your Happy Hour message is set."));
        reply.put("hhmsgset", "1");
        return reply;
    }

    // =====================================================================================
    // Gift calendar: the last two weeks, today and the next week; one gift a day
    // =====================================================================================

    private static final int CAL_PAST_DAYS = 13;
    private static final int CAL_FUTURE_DAYS = 7;
    /** name, image, coins, points, bling name, bling image */
    private static final String[][] GIFTS = {
            {"10 Coins", "/img/gift_coins.png", "10", "0", "", ""},
            {"50 Points", "/img/gift_points.png", "0", "50", "", ""},
            {"Lucky Star", "/img/gift_star.png", "0", "0", "Lucky Star bling", "/img/bling_lucky_star.png"},
            {"5 Coins", "/img/gift_coins.png", "5", "0", "", ""},
            {"100 Points", "/img/gift_points.png", "0", "100", "", ""},
            {"Party Hat", "/img/gift_hat.png", "0", "0", "Party Hat bling", "/img/bling_party_hat.png"},
            {"20 Coins", "/img/gift_coins.png", "20", "0", "", ""},
    };
    /** pack, unlocks, coins */
    private static final int[][] PACKS = {{1, 1, 10}, {2, 5, 40}, {3, 12, 80}};
    private static final DateTimeFormatter DAY_TEXT = DateTimeFormatter.ofPattern("MMM d", Locale.US);

    /** Member id -> opened day -> when it was opened (ms). */
    private final Map<String, Map<LocalDate, Long>> opened = new HashMap<>();
    /** Member id -> times a past day was opened with an unlock. */
    private final Map<String, List<Long>> unlocksUsed = new HashMap<>();
    private final Map<String, Integer> unlocks = new HashMap<>();
    /** Member id -> times the member bought unlocks for someone else. */
    private final Map<String, List<Long>> unlocksGiven = new HashMap<>();

    private static String[] giftOf(LocalDate day) {
        return GIFTS[(int) Math.floorMod(day.toEpochDay(), (long) GIFTS.length)];
    }

    private Map<LocalDate, Long> openedBy(Member m) {
        return opened.computeIfAbsent(m.id, k -> new HashMap<>());
    }

    private int unlocksOf(Member m) {
        return unlocks.getOrDefault(m.id, 0);
    }

    /** a_game_calendar.php action=get_calendar (GET): accessToken. */
    private Map<String, Object> calendar(Call call) {
        Member m = site.sessionMember(call);
        LocalDate today = LocalDate.now(ZONE);
        Map<LocalDate, Long> mine = openedBy(m);
        List<Map<String, Object>> days = new ArrayList<>();
        for (LocalDate d = today.minusDays(CAL_PAST_DAYS); !d.isAfter(today.plusDays(CAL_FUTURE_DAYS)); d = d.plusDays(1)) {
            boolean isOpen = mine.containsKey(d);
            String[] gift = giftOf(d);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("day_num", String.valueOf(d.getDayOfMonth()));
            item.put("day_text", d.equals(today) ? "Today" : d.format(DAY_TEXT));
            item.put("redeem", d.equals(today) && !isOpen);
            item.put("purchase", d.isBefore(today) && !isOpen);
            item.put("display_img", isOpen ? gift[1] : "/img/calendar_box.png");
            item.put("bling_img", isOpen ? gift[5] : "");
            item.put("display_frame", d.isBefore(today) ? "/img/calendar_frame_past.png"
                    : d.equals(today) ? "/img/calendar_frame_today.png" : "/img/calendar_frame_future.png");
            item.put("display_title", isOpen ? gift[0] : "Gift of " + d.format(DAY_TEXT));
            days.add(item);
        }
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("calendar", days);
        reply.put("calendar_title", "Gift Calendar");
        reply.put("calendar_img", "/img/calendar_header.png");
        reply.put("calendar_pitch", "Open a gift every day. Missed a day? Open it with an unlock!");
        reply.put("unlocks", String.valueOf(unlocksOf(m)));
        return reply;
    }

    /** The calendar day whose day of the month is the call's day, or a refusal. */
    private static LocalDate calendarDay(Call call) {
        LocalDate today = LocalDate.now(ZONE);
        for (LocalDate d = today.minusDays(CAL_PAST_DAYS); !d.isAfter(today.plusDays(CAL_FUTURE_DAYS)); d = d.plusDays(1)) {
            if (String.valueOf(d.getDayOfMonth()).equals(call.param("day").trim())) return d;
        }
        throw new Site.Refusal("That day is not on your calendar.");
    }

    /** a_game_calendar.php action=open (GET): uid, day (day of the month), accessToken. Today only. */
    private Map<String, Object> openGift(Call call) {
        Member m = site.sessionMember(call);
        LocalDate day = calendarDay(call);
        LocalDate today = LocalDate.now(ZONE);
        if (day.isAfter(today)) throw new Site.Refusal("This gift opens on " + day.format(DAY_TEXT) + ".");
        if (openedBy(m).containsKey(day)) {
            throw new Site.Refusal(day.equals(today) ? "You already opened today's gift. Come back tomorrow!"
                    : "You already opened the gift of " + day.format(DAY_TEXT) + ".");
        }
        if (day.isBefore(today)) throw new Site.Refusal("That day has passed. Use an unlock to open its gift.");
        return giveGift(call, m, day);
    }

    /** a_game_calendar.php action=unlock_open (POST): uid, day, accessToken. A past day, one unlock. */
    private Map<String, Object> unlockGift(Call call) {
        Member m = site.sessionMember(call);
        LocalDate day = calendarDay(call);
        LocalDate today = LocalDate.now(ZONE);
        if (day.isAfter(today)) throw new Site.Refusal("This gift opens on " + day.format(DAY_TEXT) + ".");
        if (day.equals(today)) throw new Site.Refusal("Today's gift is free: just open it.");
        if (openedBy(m).containsKey(day)) {
            throw new Site.Refusal("You already opened the gift of " + day.format(DAY_TEXT) + ".");
        }
        if (unlocksOf(m) <= 0) throw new Site.Refusal("You have no unlocks left. Get Unlocks to open past day gifts.");
        unlocks.put(m.id, unlocksOf(m) - 1);
        unlocksUsed.computeIfAbsent(m.id, k -> new ArrayList<>()).add(System.currentTimeMillis());
        return giveGift(call, m, day);
    }

    private Map<String, Object> giveGift(Call call, Member m, LocalDate day) {
        String[] gift = giftOf(day);
        openedBy(m).put(day, System.currentTimeMillis());
        m.credits += Integer.parseInt(gift[2]);
        state.setPoints(m.id, m.points + Integer.parseInt(gift[3]));
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("calendar_gift_open", true);
        reply.put("calendar_gift_name", gift[0]);
        reply.put("calendar_gift_img", gift[1]);
        reply.put("calendar_bling_name", gift[4]);
        reply.put("calendar_bling_img", gift[5]);
        reply.put("unlocks", String.valueOf(unlocksOf(m)));
        return reply;
    }

    /** a_game_calendar.php action=get_unlocks (POST): accessToken. */
    private Map<String, Object> unlockPacks(Call call) {
        Member m = site.sessionMember(call);
        List<Map<String, Object>> packs = new ArrayList<>();
        for (int[] p : PACKS) {
            Map<String, Object> pack = new LinkedHashMap<>();
            pack.put("pack", String.valueOf(p[0]));
            pack.put("unlocks", p[1] + (p[1] == 1 ? " Unlock" : " Unlocks"));
            pack.put("cost", p[2] + " Coins");
            packs.add(pack);
        }
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("unlockpacks", packs);
        reply.put("unlocks", String.valueOf(unlocksOf(m)));
        return reply;
    }

    /** a_purchase_reset.php action=reset_buy (POST): type (4 = calendar unlock pack), pack,
     *  for_uid (who gets the unlocks), by_uid (the buyer, the session's member), accessToken. */
    private Map<String, Object> buyReset(Call call) {
        Member m = site.sessionMember(call);
        if (!call.param("type").equals("4")) throw new Site.Refusal("That purchase is not available.");
        if (!call.param("by_uid").equals(m.id)) throw new Site.Refusal("You can only buy with your own coins.");
        int[] pack = null;
        for (int[] p : PACKS) {
            if (String.valueOf(p[0]).equals(call.param("pack"))) pack = p;
        }
        if (pack == null) throw new Site.Refusal("That unlock pack does not exist.");
        String forId = call.param("for_uid").trim();
        Member to = forId.isEmpty() ? m : state.member(forId);
        if (to == null) throw new Site.Refusal("That member does not exist.");
        String what = pack[1] + (pack[1] == 1 ? " Unlock" : " Unlocks");
        pay(m, pack[2], "for " + what);
        unlocks.put(to.id, unlocksOf(to) + pack[1]);
        if (to != m) unlocksGiven.computeIfAbsent(m.id, k -> new ArrayList<>()).add(System.currentTimeMillis());
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("message", message("Unlocks", to == m ? "You got " + what + "." : "You gave " + to.nickname
                + " " + what + "."));
        reply.put("unlocks", String.valueOf(unlocksOf(m)));
        return reply;
    }

    // =====================================================================================
    // Weekly and personal daily bonuses
    // =====================================================================================

    private static final String[] WEEKDAY_BONUS = {
            "Double points for photo likes", // Sunday
            "+10 coins with your daily bonus",
            "50 points for every Happy Hour booked",
            "Double points from calendar gifts",
            "+5 coins for every friend invited",
            "Double daily bonus points",
            "Free spin with your daily bonus", // Saturday
    };
    private static final int FREE_PICKS = 2;
    /** key, bonus, coins (0 = free to pick) */
    private static final String[][] PERSONAL = {
            {"points", "+25 Daily Points", "0"},
            {"coins", "+2 Daily Coins", "0"},
            {"spin", "Extra Daily Spin", "0"},
            {"double", "Double Daily Bonus", "30"},
            {"mega", "Mega Daily Bonus", "100"},
    };
    /** Member id -> keys of the personal bonuses the member has. */
    private final Map<String, Set<String>> personal = new HashMap<>();

    private Set<String> personalOf(Member m) {
        return personal.computeIfAbsent(m.id, k -> new LinkedHashSet<>());
    }

    private static String[] personalBonus(String key) {
        for (String[] p : PERSONAL) {
            if (p[0].equals(key)) return p;
        }
        return null;
    }

    /** weekly_bonuses.php (GET): accessToken. This week, Sunday to Saturday. */
    private Map<String, Object> weeklyBonus(Call call) {
        Member m = site.sessionMember(call);
        LocalDate today = LocalDate.now(ZONE);
        LocalDate sunday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        List<Map<String, Object>> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate d = sunday.plusDays(i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("day", d.format(DateTimeFormatter.ofPattern("EEE", Locale.US)));
            item.put("date", String.format("%02d", d.getDayOfMonth()));
            item.put("bonus", WEEKDAY_BONUS[i] + (d.equals(today) ? " (today)" : ""));
            week.add(item);
        }
        List<String> mine = new ArrayList<>();
        for (String key : personalOf(m)) mine.add(personalBonus(key)[1]);
        String msg = "Today: <b>" + WEEKDAY_BONUS[today.getDayOfWeek().getValue() % 7] + "</b><br>"
                + (mine.isEmpty() ? "Add a personal bonus to every day: tap Personal Bonus."
                : "Your personal bonus every day: " + String.join(", ", mine) + ".");
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("weeklybonus", week);
        reply.put("weeklybonusmsg", msg);
        return reply;
    }

    /** The personal bonus reply: the list as this member has it, title and message. */
    private Map<String, Object> personalReply(Call call, Member m) {
        Set<String> mine = personalOf(m);
        List<Map<String, Object>> items = new ArrayList<>();
        for (String[] p : PERSONAL) {
            boolean buy = !p[2].equals("0");
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("key", p[0]);
            item.put("bonus", p[1]);
            item.put("cost", buy ? p[2] + " Coins" : "");
            item.put("active", mine.contains(p[0]));
            item.put("buy", buy && !mine.contains(p[0]));
            items.add(item);
        }
        int left = FREE_PICKS - freePicks(mine);
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("personalbonus", items);
        reply.put("personalbonustitle", "<b>Personal Daily Bonus</b>");
        reply.put("personalbonusmsg", "Tick up to " + FREE_PICKS + " free bonuses and tap Save (" + left
                + " left). Tap a bonus with a price to buy it with coins.");
        return reply;
    }

    private static int freePicks(Set<String> keys) {
        int n = 0;
        for (String k : keys) {
            if (personalBonus(k)[2].equals("0")) n++;
        }
        return n;
    }

    /** a_personal_daily_bonus.php action=refresh_list (GET): accessToken. */
    private Map<String, Object> personalBonus(Call call) {
        return personalReply(call, site.sessionMember(call));
    }

    /** a_personal_daily_bonus.php action=set_bonus (GET): bonus (comma-joined keys), accessToken. */
    private Map<String, Object> savePersonalBonus(Call call) {
        Member m = site.sessionMember(call);
        Set<String> picked = new LinkedHashSet<>();
        for (String k : call.param("bonus").split(",")) {
            if (!k.trim().isEmpty()) picked.add(k.trim());
        }
        if (picked.isEmpty()) throw new Site.Refusal("Please tick a bonus first.");
        Set<String> mine = new LinkedHashSet<>(personalOf(m));
        List<String> names = new ArrayList<>();
        for (String k : picked) {
            String[] p = personalBonus(k);
            if (p == null) throw new Site.Refusal("That bonus does not exist.");
            if (!p[2].equals("0") && !mine.contains(k)) throw new Site.Refusal(p[1] + " is bought with coins.");
            if (mine.add(k)) names.add(p[1]);
        }
        if (freePicks(mine) > FREE_PICKS) throw new Site.Refusal("You can pick up to " + FREE_PICKS + " free bonuses.");
        personalOf(m).addAll(mine);
        Map<String, Object> reply = personalReply(call, m);
        reply.put("personalbonusconf", names.isEmpty() ? "Nothing new to save."
                : "Saved: " + String.join(", ", names) + ".");
        return reply;
    }

    /** a_personal_daily_bonus.php action=daily_bonus_buy (GET): bonus (one key), accessToken. */
    private Map<String, Object> buyPersonalBonus(Call call) {
        Member m = site.sessionMember(call);
        String[] p = personalBonus(call.param("bonus").trim());
        if (p == null) throw new Site.Refusal("That bonus does not exist.");
        if (p[2].equals("0")) throw new Site.Refusal(p[1] + " is free: tick it and tap Save.");
        if (personalOf(m).contains(p[0])) throw new Site.Refusal("You already have " + p[1] + ".");
        int cost = Integer.parseInt(p[2]);
        pay(m, cost, "for " + p[1]);
        personalOf(m).add(p[0]);
        Map<String, Object> reply = personalReply(call, m);
        reply.put("personalbonusconf", "You bought " + p[1] + " for " + cost + " coins.");
        return reply;
    }

    // =====================================================================================
    // Weekly challenges: progress this week (Sunday to Saturday) from the games above
    // =====================================================================================

    /** challenges.php (GET, no accessToken: the fushite cookie names the member). */
    private Map<String, Object> weeklyChallenges(Call call) {
        Member m = site.sessionMember(call);
        LocalDate sunday = LocalDate.now(ZONE).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        long from = sunday.atStartOfDay(ZONE).toInstant().toEpochMilli();
        long to = sunday.plusDays(7).atStartOfDay(ZONE).toInstant().toEpochMilli();

        int gifts = 0;
        for (long t : openedBy(m).values()) {
            if (t >= from && t < to) gifts++;
        }
        int booked = 0;
        for (Booking b : bookings.values()) {
            if (b.memberId.equals(m.id) && b.bookedAt >= from && b.bookedAt < to) booked++;
        }
        int given = count(unlocksGiven.get(m.id), from, to);

        List<Map<String, Object>> challenges = new ArrayList<>();
        int points = 0;
        int vipPoints = 0;
        // name, fine print, dest, dest_value, difficulty, required, points, value, vip
        Object[][] rows = {
                {"Open 3 calendar gifts", "Today's gift or past days opened with an unlock.", "calendar", "", "1", 3, 20, gifts, false},
                {"Book a Happy Hour", "Any free slot, booked with coins.", "happyhour", "", "2", 1, 40, booked, false},
                {"Give a friend Unlocks", "Buy an unlock pack for another member.", "calendar", "", "2", 1, 30, given, false},
                {"Book 2 Happy Hours", "VIP members only.", "happyhour", "", "3", 2, 60, m.vip ? booked : 0, true},
        };
        for (Object[] r : rows) {
            int required = (Integer) r[5];
            int value = Math.min((Integer) r[7], required);
            int pts = (Integer) r[6];
            if (value >= required) {
                if ((Boolean) r[8]) vipPoints += pts;
                else points += pts;
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("name", r[0]);
            c.put("fine_print", r[1]);
            c.put("dest", r[2]);
            c.put("dest_value", r[3]);
            c.put("difficulty", r[4]);
            c.put("required", required);
            c.put("points", pts);
            c.put("value", value);
            c.put("meter", "/img/wc_meter_" + (value * 100 / required) + ".png");
            c.put("img", "");
            c.put("vip", r[8]);
            challenges.add(c);
        }
        Map<String, Object> reward = challengeReward("Weekly Champion", 90, points, "/img/challenge_trophy.png", false);
        List<Map<String, Object>> rewards = new ArrayList<>();
        rewards.add(reward);
        rewards.add(challengeReward("VIP Weekly Champion", 60, vipPoints, "/img/vip_crown.png", true));

        DateTimeFormatter f = DateTimeFormatter.ofPattern("MMM d", Locale.US);
        Map<String, Object> reply = site.sessionReply(call, m);
        reply.put("challenges", challenges);
        reply.put("challenge_reward", reward);
        reply.put("vip_challenge_reward", rewards);
        reply.put("week_start", sunday.format(f));
        reply.put("week_end", sunday.plusDays(6).format(f));
        reply.put("challenge_points", points + " Challenge Points");
        reply.put("challenge_achievement", "Weekly Champion achievement at 90 points");
        reply.put("challenge_bling_name", "Challenge Trophy bling");
        reply.put("challenge_bling_img", "/img/challenge_trophy.png");
        reply.put("vip_challenge_points", vipPoints + " VIP Challenge Points");
        reply.put("vip_challenge_achievement", "VIP Weekly Champion achievement at 60 VIP points");
        reply.put("vip_challenge_bling_name", "VIP Crown bling");
        reply.put("vip_challenge_bling_img", "/img/vip_crown.png");
        return reply;
    }

    private static Map<String, Object> challengeReward(String name, int required, int value, String img, boolean vip) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("name", name);
        r.put("required", required);
        r.put("value", Math.min(value, required));
        r.put("img", img);
        r.put("meter", "/img/wc_meter_" + (Math.min(value, required) * 100 / required) + ".png");
        r.put("vip", vip);
        return r;
    }

    private static int count(List<Long> times, long from, long to) {
        int n = 0;
        if (times != null) {
            for (long t : times) {
                if (t >= from && t < to) n++;
            }
        }
        return n;
    }

    // ---- helpers ----

    private static Map<String, Object> message(String title, String text) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("title", title);
        msg.put("message_text", text);
        return msg;
    }
}
