/*
 * Stand-in backend for the SG Online app (a game's server, not rebuilt): the in-memory store and every
 * endpoint. Each answer is worked out from the request and what earlier requests left in the store:
 * users from registration, keys and OTPs it issued, balances that bids, deposits and withdrawals change,
 * bids, statements, chat and calls it recorded, and a small seed made at start (settings, markets with
 * open/close times, past results, notices).
 */
package com.zalvetec.sgonline.standin;

import com.google.gson.*;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalvetec.sgonline.standin.StandInServer.Req;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import okhttp3.*;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Holds every piece of server state in plain maps and lists and answers each request from them.
 * `respond` is the single entry for HTTP requests: it calls `tick`, hands the path to `serve`, and
 * turns a thrown `Refuse` into a JSON refusal. The other synchronized methods (`set`, `dropNext`,
 * `ring`, `send`) and the websocket callbacks take the same lock on this object. Almost every
 * reply is built with the small static helpers `o`, `put`, `ok`, `pick`, `g` and `num` near the
 * end of the class.
 */
final class Backend {
    /**
     * `DMY` formats the dates in replies and is the format of the "today" setting. `HM` is 12-hour
     * time with a fixed US locale, so AM/PM reads the same on any JVM. `STAMP` formats chat
     * timestamps, and `AT` formats passbook rows.
     */
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy"), HM = DateTimeFormatter.ofPattern("hh:mm a", Locale.US),
            STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), AT = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.US);
    /** Paths whose reply is a JSON array; a refusal there is one row with status "false". */
    static final Set<String> LISTS = Set.of("testgetkgGamesUser", "getkgRates", "getGamesStar", "GetGmnm", "getNotice",
            "getBidHistory", "getTransactions", "doIWon", "getBankHistory", "getkgChart", "getksChart", "getabChart");
    /** Rate key (market kind + bet class) -> label, payout per point. */
    static final Map<String, String[]> RATES = new LinkedHashMap<>();
    /**
     * Maps the four-letter bank prefix of an IFSC to a bank name, filled by the static block;
     * `bank()` looks codes up here.
     */
    static final Map<String, String> BANKS = new HashMap<>();
    /**
     * The reward for each day of the seven-day check-in cycle, at index day−1: 5 on day 3, 25 on
     * day 7, and nothing on the other days.
     */
    static final double[] CHECKIN = {0, 0, 5, 0, 0, 0, 25};
    /** Settings and switches (StandInServer.set changes them). */
    static final String SEED = "regOn=1|regMsg=Registrations are closed for now.|rotp=2|votp=0|vdev=1|pending=0|upiid=sgonline@upi"
            + "|wapp=919000000000|verCode=15|verName=1.13|verType=1|notes=Faster results and fixes.|dev_allow=0|spares=|maintenance=0"
            + "|blocked=0|maintMsg=SG Online is under maintenance. Please come back soon.|fail=0|addHours=00:00-23:59"
            + "|wHours=00:00-23:59|wLimit=500|qr_only=0|mdr=0|mdrMin=0|gst=18|starOn=1|jpOn=1|holiday=|marketsOff=|navOff="
            + "|typesOff=|standby=0|chatOn=1|botOn=1|call=accept|chatBlocked=0|banner=0|bannerTitle=Play Starline every hour"
            + "|festival=|freq=daily|ver=1|checkin=1|referral=1|refBonus=50|friendBonus=25|refMin=500|text.withdrawtitle=Before you withdraw"
            + "|text.withdrawnote=Withdrawals go to your saved bank account or UPI id.\\nThe minimum is \u20B9500."
            + "|text.howtoplay=Pick a market\\nOpen a running market and choose a bet type.\\n\\nEnter your number\\n"
            + "Type the digit, jodi or pana and the points.\\n\\nSubmit\\nCheck the slip and submit; wins reach your wallet"
            + " when the result is declared.";

    static {
        // Each entry is key:label:payout. The key ends at the first colon and the rest splits into
        // {label, payout}, so "sd:Single Digit:9.5" is stored as "sd" → ["Single Digit", "9.5"].
        // The LinkedHashMap keeps this order, which is the order getkgRates lists.
        for (String r : ("sd:Single Digit:9.5,jd:Jodi Digit:95,sp:Single Pana:150,dp:Double Pana:300,tp:Triple Pana:1000,"
                + "hs:Half Sangam:1000,fs:Full Sangam:10000,kssd:Starline Single Digit:10,kssp:Starline Single Pana:160,"
                + "ksdp:Starline Double Pana:320,kstp:Starline Triple Pana:1000,abjd:Jackpot Jodi:90").split(","))
            RATES.put(r.substring(0, r.indexOf(':')), r.substring(r.indexOf(':') + 1).split(":"));
        // Every bank code here is exactly four letters, so the name always starts at index 5, just
        // after the colon.
        for (String b : ("SBIN:State Bank of India,HDFC:HDFC Bank,ICIC:ICICI Bank,UTIB:Axis Bank,PUNB:Punjab National Bank,"
                + "BARB:Bank of Baroda,CNRB:Canara Bank,KKBK:Kotak Mahindra Bank,UBIN:Union Bank of India,IDIB:Indian Bank")
                .split(",")) BANKS.put(b.substring(0, 4), b.substring(5));
    }

    /**
     * Used for the base URL that every link, image and websocket address is built from, and for
     * the port put into ICE candidates.
     */
    final StandInServer server;
    /**
     * `cfg` holds the settings and is the only concurrent map, because `c()` reads it without
     * taking the object lock. `tokens` maps a bearer token to a mobile. `codes` maps a mobile to
     * the last key or OTP issued for it. `types` maps an uploaded media id to its content type.
     */
    final Map<String, String> cfg = new java.util.concurrent.ConcurrentHashMap<>(), tokens = new HashMap<>(), codes = new HashMap<>(),
            types = new HashMap<>();
    /**
     * `users` is keyed by mobile and keeps registration order; `register` also derives the SG ids
     * from its size. `results` is keyed by `key(market, date)`.
     */
    final Map<String, JsonObject> users = new LinkedHashMap<>(), results = new HashMap<>();
    /**
     * Named record lists (bid, ledger, order, withdraw, chat, call, notice and others), each
     * created on first use by `log()`.
     */
    final Map<String, List<JsonObject>> logs = new HashMap<>();
    /**
     * Bytes uploaded through chatUpload, keyed by the id that the media/ path serves them under.
     */
    final Map<String, byte[]> media = new HashMap<>();
    /**
     * The chat websockets open for each mobile; calls and pushes go to all of them.
     */
    final Map<String, List<WebSocket>> sockets = new HashMap<>();
    /**
     * `verified` holds mobiles whose key passed dcreateKey, each good for one registerDiv.
     * `previews` holds URLs already previewed, which drives the "cached" flag. `iced` holds call
     * ids that already got an ICE answer.
     */
    final Set<String> verified = new HashSet<>(), previews = new HashSet<>(), iced = new HashSet<>();
    final List<Market> markets = new ArrayList<>();
    final Random rnd = new Random();
    /**
     * One counter for every generated id: record ids, OD/WD/BD references, chat messages, threads
     * and upload ids. Starting at 1000 makes the first id 1001, so a reply-to of 0 never matches a
     * message.
     */
    long seq = 1000;
    /**
     * How many requests `dropNext` still reports as dropped. A positive value counts down, and a
     * negative value never changes, so every request is dropped until it is set again.
     */
    int failing;

    /** A main market (kg, open and close session), a Starline slot (ks) or a Jackpot slot (ab). */
    static final class Market {
        /**
         * `id` is a string so it compares directly with the ids sent in requests; it is only
         * unique together with `kind`.
         */
        final String kind, id, name;
        /**
         * Mutable because `tick` moves both times forward one day at a time.
         */
        LocalDateTime open, close;

        /**
         * Starline and Jackpot slots are built with 0 minutes, so their close equals their open.
         */
        Market(String kind, int id, String name, LocalDateTime open, int minutes) {
            this.kind = kind; this.id = "" + id; this.name = name; this.open = open; close = open.plusMinutes(minutes);
        }
    }

    /**
     * Seeds settings, six main markets, ten Starline and eight Jackpot slots around the current
     * time, fourteen days of past results and two notices.
     */
    Backend(StandInServer server) {
        this.server = server;
        // Splits only at the first '=', so a value may contain '='. A literal backslash-n in the
        // seed becomes a real line break.
        for (String kv : SEED.split("\\|")) cfg.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1).replace("\\n", "\n"));
        // The three UPI apps all start with the seeded UPI id and a limit of 100.
        for (String k : "paytm phonepe gpay".split(" ")) { cfg.put(k, c("upiid")); cfg.put(k + "_limit", "100"); }
        for (String k : "api gupi pupi cashf ppupi".split(" ")) { cfg.put(k + "_sts", "1"); cfg.put(k + "_limit", "100"); }
        // `t` is now to the minute; `h` is the start of the current hour, from which the hourly
        // slots are placed.
        LocalDateTime t = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES), h = t.truncatedTo(ChronoUnit.HOURS);
        String[] names = {"Sunrise Day", "Morning Star", "Noon Bazar", "Golden Day", "Evening Star", "Night Bazar"};
        // Minutes from now to each main market's open; each stays open 120 minutes. At −240 the
        // market opened four hours ago and closed two hours ago. At −60 it is open for one more
        // hour. The other four open later today or tomorrow.
        int[] at = {-240, -60, 45, 120, 240, 360};
        // Ten rounds give ten hourly Starline slots from two hours before the current hour, the
        // first eight also get a Jackpot slot at half past, and the first six add a main market.
        for (int i = 0; i < 10; i++) {
            LocalDateTime s = h.plusHours(i - 2), j = s.plusMinutes(30);
            if (i < 6) markets.add(new Market("kg", i + 1, names[i], t.plusMinutes(at[i]), 120));
            markets.add(new Market("ks", i + 1, "Starline " + s.format(HM), s, 0));
            if (i < 8) markets.add(new Market("ab", i + 1, "Jackpot " + j.format(HM), j, 0));
        }
        // Gives every market random results for the fourteen days before its open date, so charts
        // have history. The open date itself has no result, and `tick` declares it when the time
        // comes.
        for (Market m : markets)
            for (int d = 1; d <= 14; d++) {
                String p = pana(), q = pana();
                results.put(key(m, m.open.toLocalDate().minusDays(d)), o("opan", p, "odigi", ank(p), "cpan", q, "cdigi", ank(q)));
            }
        set("notice", "Welcome to SG Online. Results are declared on time every day.");
        set("notice", "Withdrawals are paid within 30 minutes during withdrawal hours.");
    }

    // ---------------------------------------------------------------------------------------- requests

    synchronized MockResponse respond(Req r) throws Exception {
        // Runs before every request so that market days and due results are current before
        // anything reads them.
        tick();
        // "TestingDemo/" is 12 characters long; stripping it sends both path forms to the same
        // case.
        String n = r.path.startsWith("TestingDemo/") ? r.path.substring(12) : r.path;
        try {
            Object out = serve(r, n);
            // `serve` returns either a finished MockResponse (files, bytes, websocket upgrade) or
            // a JSON element, which is sent with status 200.
            return out instanceof MockResponse m ? m : StandInServer.json(200, (JsonElement) out);
        } catch (Refuse e) {
            // A Refuse with code 200 is a normal refusal the app shows. Other codes (401, 404) are
            // sent with that HTTP status.
            JsonObject b = o("status", "false", "message", e.getMessage());
            // List endpoints are refused as a one-element array, so a reply on those paths is
            // always a JSON array, even a refusal.
            return StandInServer.json(e.code, e.code == 200 && LISTS.contains(n) ? arr(List.of(b)) : b);
        }
    }

    /**
     * Dispatches on the path without its prefix. Paths with no case here fall through to `file`,
     * which handles the variable ones.
     */
    private Object serve(Req r, String n) throws Exception {
        return switch (n) {
            case "checkVer" -> ok(c("verCode"), "api_sts", c("verType"), "api_limit", server.base.substring(7, server.base.length() - 1),
                    "spares", c("spares"), "dev_allow", c("dev_allow"));
            // Size and SHA-256 come from the same generated bytes that SGOnline.apk serves, so
            // they match the download for the current verCode.
            case "AppInfo/latest" -> o("status", true, "verType", c("verType"), "verCode", (int) num(c("verCode")), "verName", c("verName"),
                    "notes", c("notes"), "url", apkUrl(), "size", apk().length, "force", true,
                    "sha256", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(apk())));
            case "SGOnline.apk" -> {
                // Only the current verCode is served; any other v gets a 404 refusal.
                if (!r.s("v").equals(c("verCode"))) throw new Refuse(404, "No package for version " + r.s("v"));
                yield bytes(apk(), "application/vnd.android.package-archive");
            }
            case "Crash/report" -> {
                JsonObject f = new JsonObject();
                // Every form field is copied into the crash record as-is.
                r.f.forEach(f::addProperty);
                yield ok("Crash report recorded", "id", rec("crash", f).get("id"));
            }
            // Copies these settings from cfg into the reply.
            case "getAdmin" -> pick("regOn regMsg vdev rotp votp upiid wapp", ok(""));
            // Three outcomes: "invalid" for a number that is not ten digits, "false" when it is
            // taken, and "true" when it is free.
            case "checkUser" -> !r.s("str1").matches("\\d{10}") ? o("status", "invalid", "message", "Enter a valid 10-digit mobile number")
                    : users.containsKey(r.s("str1")) ? o("status", "false", "message", "This number is already registered")
                    : ok("This number is free to register");
            case "createKey", "tempOTP", "sendBankOtp" -> {
                // The mobile comes from a different place per path: sendBankOtp uses the logged-in
                // user, createKey needs an existing account, and tempOTP accepts any number sent.
                String m = n.equals("sendBankOtp") ? mob(me(r)) : n.equals("createKey") ? mob(user(r.s("mob"))) : r.s("mob");
                if (!m.matches("\\d{10}")) throw no("Enter a valid 10-digit mobile number");
                // Issuing replaces any earlier code for that mobile, so only the newest one passes
                // `check`.
                issue(m, n.equals("createKey") ? "key" : "OTP");
                yield ok((n.equals("createKey") ? "A key" : "An OTP") + " was sent to " + m);
            }
            case "dcreateKey" -> {
                // `check` consumes the key. Putting the mobile in `verified` then allows exactly
                // one registerDiv for it.
                check(r.s("mob"), r.s("blk"));
                verified.add(r.s("mob"));
                yield ok("Key verified");
            }
            case "registerUser", "registerNewUser" -> {
                // registerNewUser needs an OTP from tempOTP first; registerUser registers without
                // one.
                if (n.equals("registerNewUser")) check(r.s("umob"), r.s("otp"));
                yield register(r);
            }
            case "registerDiv", "registerODiv" -> {
                JsonObject u = user(r.s("umob"));
                if (n.equals("registerODiv")) check(r.s("umob"), r.s("otp"));
                else if (!verified.remove(r.s("umob"))) throw no("Verify the key first");
                // Binds the account to the sent device, which `login` then compares against.
                put(u, "dev", r.s("dev_id"), "sess", r.s("usessid"), "fcm", r.s("utkn"));
                yield ok("This phone is now registered to your account", "umob", r.s("umob"), "dev_id", r.s("dev_id"));
            }
            case "deviceUserLogin" -> login(r);
            case "changePassword" -> {
                JsonObject u = user(r.s("umob"));
                if (r.s("upass").isEmpty()) throw no("Enter a new password");
                // The key is checked only after the account exists and a password was sent, so
                // those refusals leave the key unused.
                check(r.s("umob"), r.s("ukey"));
                put(u, "pass", r.f.get("upass"));
                // A device id sent with the change also rebinds the account to that device.
                if (!r.s("divid").isEmpty()) put(u, "dev", r.s("divid"));
                yield ok("Password changed. Log in with the new password");
            }
            case "timeCheck" -> {
                // Setting "today" (dd-MM-yyyy) sets the server's own date, e.g. one that differs from the phone's.
                String today = c("today").isEmpty() ? LocalDate.now().format(DMY) : c("today"), sent = r.s("dateandtime").split(" ")[0];
                // Status is the string "true" or "false", depending on whether the phone's date
                // part (before the first space) equals the server's date.
                yield o("status", "" + today.equals(sent), "message", "Phone date " + sent + ", server date " + today);
            }
            // Main markets in order of opening time. Result fields show "***" or "*" until
            // declared, and "now" is the `state` code.
            case "testgetkgGamesUser" -> arr(of("kg").stream().map(m -> ok("", "id", m.id, "gmnm", m.name, "gotym", m.open.format(HM),
                    "gctym", m.close.format(HM), "opan", or(m, "opan", "***"), "odigi", or(m, "odigi", "*"), "cdigi", or(m, "cdigi", "*"),
                    "cpan", or(m, "cpan", "***"), "now", state(m), "offToday", "0", "bgColor", "")).toList());
            // GetGmnm lists Jackpot slots, the other path Starline slots. A Starline "name" is its
            // pana-digit result, a Jackpot one its two digits. tymstatus is "1" only before the
            // slot opens.
            case "getGamesStar", "GetGmnm" -> arr(of(n.equals("GetGmnm") ? "ab" : "ks").stream().map(m -> ok("", "id", m.id,
                    "gmnm", m.kind.equals("ks") ? or(m, "opan", "***") + "-" + or(m, "odigi", "*") : or(m, "odigi", "*") + or(m, "cdigi", "*"),
                    "gtym", m.open.format(HM), "oid", m.id, "tymstatus", LocalDateTime.now().isBefore(m.open) ? "1" : "0")).toList());
            case "getKsStaus" -> ok("", "starstatus", c("starOn"), "jpstatus", c("jpOn"));
            // The market name goes in the message and its state code under "date". An unknown id
            // is refused by `market`.
            case "timesNowKg" -> ok(market("kg", r.s("str1")).name, "date", state(market("kg", r.s("str1"))));
            // Each rate row puts the label in gmnm and the payout per point in gotym.
            case "getkgRates" -> arr(RATES.entrySet().stream().map(e -> ok("", "id", e.getKey(), "gmnm", e.getValue()[0],
                    "gotym", e.getValue()[1])).toList());
            // With the seeded Jackpot payout of 90, this is 100 × 90 = "9000".
            case "gameRate" -> ok(amt(100 * num(RATES.get("abjd")[1])));
            case "getkgChart", "getksChart", "getabChart" -> {
                // Characters 3 to 5 of "getkgChart", "getksChart" or "getabChart" give the market
                // kind: kg, ks or ab.
                Market m = market(n.substring(3, 5), r.s("str1"));
                List<JsonObject> rows = new ArrayList<>();
                // Walks the last 31 days, today included; days with no result are left out.
                for (LocalDate d = LocalDate.now().minusDays(30); !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
                    JsonObject res = results.get(key(m, d));
                    // Main-market rows copy the four result fields. Starline and Jackpot rows
                    // carry a single resval, "pana-digit" or two digits.
                    if (res != null) rows.add(m.kind.equals("kg") ? pick("opan odigi cdigi cpan", res, ok("", "gmdate", d.format(DMY)))
                            : ok("", "gmdate", d.format(DMY), "gmtime", m.open.format(HM), "resval", m.kind.equals("ks")
                            ? g(res, "opan") + "-" + g(res, "odigi") : g(res, "odigi") + g(res, "cdigi")));
                }
                yield arr(rows);
            }
            case "getNotice" -> arr(log("notice"));
            // The banner image is generated by `file` under img/banner.png.
            case "getBanner" -> o("status", true, "on", c("banner").equals("1"), "url", server.base + "img/banner.png",
                    "title", c("bannerTitle"), "freq", c("freq"), "ver", (int) num(c("ver")));
            // "on" is true whenever a festival name is set, and the name is capitalised into the
            // greeting.
            case "getFestival" -> o("status", true, "on", !c("festival").isEmpty(), "type", c("festival"), "freq", c("freq"),
                    "text", "Happy " + cap(c("festival")) + " from SG Online!", "ver", (int) num(c("ver")));
            case "getShare" -> ok("Play the markets on SG Online.'Get the app: " + apkUrl());
            case "getAppText" -> {
                // Only settings stored under "text." + k exist here, e.g. k=howtoplay reads
                // "text.howtoplay".
                if (!cfg.containsKey("text." + r.s("k"))) throw no("No text for " + r.s("k"));
                yield ok("", "key", r.s("k"), "value", c("text." + r.s("k")));
            }
            case "withLimit" -> ok("The minimum withdrawal is " + rs(num(c("wLimit"))), "w_limit", c("wLimit"));
            // ttype "w" checks the withdrawal hours, anything else the deposit hours. `hours`
            // refuses outside them; inside, its text becomes the message.
            case "checkMoneyTime" -> ok(hours(r.s("ttype").equals("w") ? "wHours" : "addHours"));
            // Status is the string "true" only when standby is "1".
            case "checkStandBy" -> o("status", "" + c("standby").equals("1"), "message", "Stand-by " + c("standby"));
            case "chatConfig" -> chatConfig(r);
            // div_id carries the user's SG account id.
            case "getProfile" -> ok("", "name", g(me(r), "name"), "div_id", g(me(r), "id"));
            case "userBal", "userBalUsd" -> ok("", "wallet", amt(wallet(me(r))));
            case "getMyPermissions" -> {
                // Called only to refuse callers without a valid session.
                me(r);
                JsonObject nav = new JsonObject();
                // Each comma-separated key in navOff is sent as a disabled navigation flag; keys
                // not listed are not sent.
                for (String k : csv("navOff")) nav.addProperty(k, false);
                yield o("status", true, "message", "", "navFlags", nav, "marketsOff", arr(csv("marketsOff")),
                        "gameTypes", arr(csv("typesOff").stream().map(k -> o("gkey", k, "label", k, "enabled", false)).toList()));
            }
            case "playkgGames" -> play(r);
            case "playAB" -> {
                JsonObject u = me(r);
                // A Jackpot bid is always a jodi, code "4". It is checked, then afforded, then
                // placed, so a refusal leaves the wallet untouched.
                if (!r.s("strtype").equals("ab")) throw no("Unknown game " + r.s("strtype"));
                Market m = market("ab", r.s("strid"));
                check(m, "4", r.s("strselect"));
                afford(u, points(r.s("uamt")));
                place(u, m, "4", r.s("strselect"), points(r.s("uamt")));
                yield ok("Bid on " + r.s("strselect") + " placed in " + m.name);
            }
            // Every bid of the user in placement order. The wallet before and after come from the
            // ledger entry made when the bid was placed.
            case "getBidHistory" -> arr(mine("bid", me(r)).stream().map(b -> ok("", "amount", amt(num(b, "points")),
                    "dates", at(b).format(DMY), "gtime", at(b).format(HM), "gmid", g(b, "game"), "gmselect", g(b, "number"),
                    "gtype", g(b, "gtype"), "uwallet", amt(num(b, "before")), "cwallet", amt(num(b, "after")), "result", g(b, "result"),
                    "winamt", g(b, "winamt"))).toList());
            // Only winning bids carry "win", the ledger entry of the payout, so its before and
            // after are the wallet around the payout.
            case "doIWon" -> arr(mine("bid", me(r)).stream().filter(b -> b.has("win")).map(b -> ok("", "betamt", amt(num(b, "points")),
                    "winamt", g(b, "winamt"), "cbal", amt(num(win(b), "before")), "wbal", amt(num(win(b), "after")),
                    "wdate", at(win(b)).format(DMY), "wtime", at(win(b)).format(HM), "wgmid", g(b, "game"), "gmselect", g(b, "number"),
                    "gtype", g(b, "gtype"), "reverted", "")).toList());
            // Shows "after" with the entry's status appended in brackets, e.g. "450 (Pending)".
            case "getTransactions" -> arr(mine("ledger", me(r)).stream().sorted(Comparator.comparingDouble((JsonObject e) -> -num(e, "id")))  // newest first
                    .map(e -> ok("", "winamt", amt(num(e, "amount")),
                    "cbal", amt(num(e, "before")), "wbal", amt(num(e, "after")) + " (" + g(e, "status") + ")", "wdate", at(e).format(DMY),
                    "wtime", at(e).format(HM), "wgmid", g(e, "title"), "ttype", cap(g(e, "kind")), "flag", g(e, "status"),
                    "group", g(e, "group"), "gameName", g(e, "game"), "credited", num(e, "credited"), "charge", num(e, "charge"))).toList());
            case "userPassbook" -> passbook(r, me(r));
            // The duplicate check looks only at earlier orders from "upi app" with the same txnid.
            // The new order is then settled as paid at once, charges and referral included.
            case "addMoney" -> {
                JsonObject u = me(r);
                if (r.s("txnid").isEmpty()) throw no("The payment has no reference");
                if (log("order").stream().anyMatch(d -> g(d, "txnid").equals(r.s("txnid")) && g(d, "gw").equals("upi app")))
                    throw no("This payment was already added");
                settle(g(order(r, u, "upi app"), "id"), true);
                yield ok(rs(num(r.s("amount"))) + " added. Wallet " + rs(wallet(u)));
            }
            case "addApiMoney", "addUpiIntentMoney", "addCash" -> {
                // addApiMoney always means UPI and addCash means cash. addUpiIntentMoney takes the
                // gateway from gw, which must be one of the five listed.
                String gw = n.equals("addApiMoney") ? "upi" : n.equals("addCash") ? "cash" : r.s("gw");
                if (!Set.of("upi", "cash", "gpay", "paytm", "phonepe").contains(gw)) throw no("Unknown gateway " + gw);
                JsonObject d = order(r, me(r), gw), data = o("order_id", g(d, "id"));
                String upi = upi(num(d, "amount"), g(d, "id")), page = server.base + "pay/" + g(d, "id");
                // A cash order only returns its payment page, with the first four characters
                // "http" replaced by "https".
                if (gw.equals("cash")) yield ok("https" + page.substring(4));
                put(data, gw.equals("upi") ? "intent" : gw.equals("phonepe") ? "upi_intent" : "payment_url",
                        gw.equals("upi") ? upi : gw.equals("phonepe") ? o("bhim_link", upi) : page);
                // The data object is sent as JSON text inside the message string, not as a nested
                // object.
                yield ok(o("status", "true", "data", data).toString());
            }
            case "readResponse" -> {
                // An unknown order id is reported as failed.
                JsonObject d = find("order", r.s("oid"));
                String st = d == null ? "failed" : g(d, "state");
                yield st.equals("paid") ? ok(rs(num(d, "amount")) + " added to your wallet") : o("status", "false", "state", st,
                        "message", d == null ? "No order " + r.s("oid") : st.equals("failed") ? "The payment failed" : "The payment is not confirmed yet");
            }
            case "depositTerms" -> {
                me(r);
                // `t` holds {charge, GST} from `costs`. With mdr 2, mdrMin 5, GST 18 and 100 paid:
                // charge max(5, 2) = 5, GST 0.9, net 94.1. With the seeded mdr 0 both charges are
                // 0.
                double a = Math.max(0, num(r.s("amount"))), t[] = costs(a), net = a - t[0] - t[1];
                yield o("status", true, "message", "", "mdrOn", t[0] > 0, "mdrPercent", num(c("mdr")), "mdrMin", num(c("mdrMin")),
                        "mdrNote", "A " + c("mdr") + "% payment charge plus " + c("gst") + "% GST applies", "gstPercent", num(c("gst")),
                        "offersOn", false, "offers", new JsonArray(), "preview", o("amount", a, "charge", t[0], "gst", t[1], "net", net,
                                "bonus", 0, "total", net, "credited", net, "line", a <= 0 ? "" : "You pay " + rs(a) + ", your wallet gets " + rs(net)));
            }
            case "getUPI" -> {
                me(r);
                // These keys are copied from cfg as strings; a missing key gives "".
                yield pick("paytm phonepe gpay paytm_limit phonepe_limit gpay_limit api_sts api_limit gupi_sts gupi_limit pupi_sts"
                        + " pupi_limit cashf_sts cashf_limit ppupi_sts ppupi_limit qr_only", cfg, ok("", "qr_img", server.base + "img/qr.png",
                        "qr_vpa", c("upiid"), "qr_text", "Scan with any UPI app to pay " + c("upiid")));
            }
            case "sendwReq" -> {
                JsonObject u = me(r);
                // Checks run in this order: positive points, withdrawal hours, the minimum, wallet
                // balance, then payout details.
                double a = points(r.s("str6"));
                hours("wHours");
                if (a < num(c("wLimit"))) throw no("The minimum withdrawal is " + rs(num(c("wLimit"))));
                afford(u, a);
                // The holder's name is always needed, plus either both account number and IFSC or
                // a UPI id.
                if (r.s("str2").isEmpty() || (r.s("str3").isEmpty() || r.s("str4").isEmpty()) && r.s("str7").isEmpty())
                    throw no("Save your bank or UPI details first");
                JsonObject w = rec("withdraw", o("id", "WD" + ++seq, "mob", mob(u), "amount", a, "name", r.s("str2"), "accno", r.s("str3"),
                        "ifsc", r.s("str4"), "upi", r.s("str7"), "state", "pending", "at", now()));
                // The amount leaves the wallet now as a Pending entry. `settle` later adds nothing
                // on payment or refunds it on rejection.
                ledger(u, "withdraw", "Withdrawal to " + (r.s("str7").isEmpty() ? "A/C " + r.s("str3") : r.s("str7")), a, -a, "Pending", g(w, "id"), "");
                yield ok("Withdrawal of " + rs(a) + " requested");
            }
            case "valBank" -> {
                JsonObject u = me(r);
                // Looked up first, but refused only after the name and account number checks.
                String bank = bank(r.s("str4"));
                if (r.s("str2").isEmpty() || r.s("str3").isEmpty()) throw no("Enter the holder's name and account number");
                if (bank == null) throw no("IFSC " + r.s("str4") + " was not found");
                // Uses the OTP from sendBankOtp, which is consumed here.
                check(mob(u), r.s("str6"));
                // The saved record goes both into the "bank" log and onto the user; the IFSC is
                // stored in upper case.
                u.add("bank", rec("bank", ok("", "mob", mob(u), "name", r.s("str2"), "accno", r.s("str3"), "ifsc", r.s("str4").toUpperCase(),
                        "upi", r.s("str5"), "bank", bank, "date", LocalDate.now().format(DMY), "time", LocalTime.now().format(HM))));
                yield ok("Bank details saved", "bank", bank);
            }
            case "getBankHistory" -> arr(mine("bank", me(r)));
            case "myReferral" -> referral(me(r));
            case "submitIdea" -> {
                JsonObject u = me(r);
                String s = r.s("subject"), b = r.s("body");
                // Lengths are counted in UTF-16 characters.
                if (s.length() < 3 || s.length() > 80) throw no("The subject needs 3 to 80 characters");
                if (b.length() < 10 || b.length() > 1000) throw no("The idea needs 10 to 1000 characters");
                JsonObject i = rec("idea", o("mob", mob(u), "subject", s, "body", b, "at", now()));
                yield o("status", true, "message", "Idea " + g(i, "id") + " received", "id", i.get("id"));
            }
            // checkinClaim always returns history; checkinStatus returns it only when a history
            // field is sent.
            case "checkinStatus", "checkinClaim" -> checkin(me(r), n.equals("checkinClaim") || !r.s("history").isEmpty(), n.equals("checkinClaim"));
            case "chatHistory" -> {
                // Getting the thread creates it on first use, so the id and state are always
                // present.
                JsonObject u = me(r), t = thread(u);
                yield pick("threadId escalate state", t, o("status", true, "message", "", "data", arr(mine("chat", u)), "controls", controls()));
            }
            case "chatSend" -> {
                JsonObject u = me(r);
                // A blocked chat answers with a boolean false status rather than a refusal, and
                // stores nothing.
                if (c("chatBlocked").equals("1")) yield o("status", false, "blocked", true, "message", "Chat is blocked for this account");
                if (r.s("message").isEmpty()) throw no("Type a message");
                // A missing or unparsable reply_to becomes 0, which quotes nothing.
                yield reply(u, say(u, "user", r.s("message"), (long) num(r.s("reply_to"))), r.s("message"));
            }
            case "chatMenu" -> {
                JsonObject u = me(r), item = null;
                // Menu ids are numbers, but `g` reads them as strings, so they compare with the
                // sent text.
                for (JsonElement e : menu()) if (g(e.getAsJsonObject(), "id").equals(r.s("id"))) item = e.getAsJsonObject();
                if (item == null) throw no("No menu item " + r.s("id"));
                JsonObject m = say(u, "user", g(item, "label"), 0);
                // "escalate" hands over to an agent, "link" answers with the download URL, and
                // "answer" items ask the bot with their action word (e.g. "balance").
                yield g(item, "kind").equals("escalate") ? escalate(u, "") : g(item, "kind").equals("link")
                        ? ok("", "kind", "link", "reply", apkUrl(), "answered", true, "id", m.get("id")) : reply(u, m, g(item, "action"));
            }
            case "chatEscalate" -> escalate(me(r), r.s("note"));
            case "chatAck" -> {
                int marked = 0;
                for (JsonObject m : mine("chat", me(r))) {
                    // Only support-side messages up to the id "upto" are acknowledged; the user's
                    // own messages are skipped.
                    if (g(m, "role").equals("user") || num(m, "id") > num(r.s("upto"))) continue;
                    // Any ack marks a message delivered; only kind "read" also marks it read, and
                    // only messages not read before count toward `marked`.
                    if (g(m, "deliveredAt").isEmpty()) m.addProperty("deliveredAt", stamp());
                    if (r.s("kind").equals("read") && g(m, "readAt").isEmpty() && ++marked > 0) m.addProperty("readAt", stamp());
                }
                yield o("status", true, "message", marked + " message(s) marked read");
            }
            case "chatRate" -> {
                JsonObject u = me(r), t = thread(u);
                // Anything other than a number becomes 0, which counts as "not helpful".
                int rating = (int) num(r.s("rating"));
                if (!r.s("thread_id").equals(g(t, "threadId"))) throw no("No conversation " + r.s("thread_id"));
                if (rating != 0 && rating != 1) throw no("Rate 1 (helpful) or 0 (not helpful)");
                rec("rating", o("mob", mob(u), "threadId", t.get("threadId"), "rating", rating, "at", now()));
                // Marks the thread's "rate" prompts as rated.
                for (JsonObject m : mine("chat", u)) if (g(m, "role").equals("system") && g(m, "body").equals("rate")) m.addProperty("rated", true);
                yield o("status", true, "message", "Thanks for rating us " + (rating == 1 ? "helpful" : "not helpful"));
            }
            case "chatUpload" -> {
                JsonObject u = me(r), t = thread(u);
                if (r.file == null) throw no("No file attached");
                // The size is shown in whole KB, at least 1, so a 300-byte file reads "1 KB".
                String kind = r.s("kind").isEmpty() ? "file" : r.s("kind"), id = "" + ++seq, text = "Received your " + kind
                        + " (" + Math.max(1, r.file.length / 1024) + " KB).";
                media.put(id, r.file);
                // With no content type sent, the file is served as octet-stream.
                types.put(id, r.fileType.isEmpty() ? "application/octet-stream" : r.fileType);
                JsonObject m = put(say(u, "user", r.s("message"), (long) num(r.s("reply_to"))), "media", server.base + "media/" + id,
                        "mediaType", kind.equals("voice") ? "audio" : kind, "mediaMeta", r.s("meta"));
                // The acknowledgement comes from "agent" if the chat was escalated, otherwise from
                // "bot", as a reply to the upload.
                say(u, t.get("escalate").getAsBoolean() ? "agent" : "bot", text, (long) num(m, "id"));
                yield pick("id threadId media mediaType quote replyTo", m, o("status", true, "message", "", "escalate", t.get("escalate"), "reply", text));
            }
            case "linkPreview" -> {
                me(r);
                HttpUrl url = HttpUrl.parse(r.s("url"));
                // OkHttp's `HttpUrl.parse` gives null for anything that is not a well-formed http
                // or https URL.
                if (url == null) yield o("status", false, "ok", false, "url", r.s("url"), "message", "Not a web address");
                String host = url.host().replaceFirst("^www\\.", ""), seg = "";
                // Keeps the last non-empty path segment.
                for (String s : url.pathSegments()) if (!s.isEmpty()) seg = s;
                // The title is the segment with one extension removed, runs of - _ + turned into
                // spaces and the first letter capitalised: "best-upi_apps.html" gives "Best upi
                // apps". "cached" is true from the second preview of the same URL on.
                yield o("status", true, "ok", true, "url", url.toString(), "title", seg.isEmpty() ? host
                        : cap(seg.replaceAll("\\.[A-Za-z0-9]+$", "").replaceAll("[-_+]+", " ")), "description", "A page on " + host,
                        "image", "", "site", host, "cached", !previews.add(url.toString()));
            }
            case "chat/ws" -> {
                // The bearer token decides the mobile. Without one, a registered umob parameter is
                // accepted instead.
                String mob = tokens.getOrDefault(r.token, users.containsKey(r.s("umob")) ? r.s("umob") : null);
                if (mob == null) throw new Refuse(401, "Log in first");
                // The listener is bound to that mobile for the socket's whole life.
                yield new MockResponse().withWebSocketUpgrade(listener(mob));
            }
            default -> file(r, n);
        };
    }

    /** Paths with a variable part: IFSC lookup, payment pages, images, chat media. */
    private Object file(Req r, String n) throws Exception {
        // Everything after the first slash: an IFSC, an order id or a media id.
        String tail = n.substring(n.indexOf('/') + 1);
        // Looked up for every path, but used only on pay/ paths.
        JsonObject d = find("order", tail);
        if (n.startsWith("ifsc/")) {
            // The reply mimics an IFSC lookup: the BANKCODE is the first four characters and the
            // branch name is the six after the "0".
            String code = tail.toUpperCase(), b = bank(code);
            return b == null ? new MockResponse().setResponseCode(404).setBody("\"Not Found\"")
                    : o("BANK", b, "IFSC", code, "BANKCODE", code.substring(0, 4), "BRANCH", "Branch " + code.substring(5));
        }
        if (n.startsWith("pay/") && d != null) {
            // A POST settles a pending order: result=success pays it, anything else fails it. The
            // page below then shows the new state.
            if (r.method.equals("POST") && g(d, "state").equals("pending")) settle(tail, r.s("result").equals("success"));
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html><body><h3>SG Online order " + tail
                    + "</h3><p>" + rs(num(d, "amount")) + " &middot; " + g(d, "state") + "</p><img class=\"qr_code_img\" src=\"data:image/png;base64,"
                    + Base64.getEncoder().encodeToString(qr(upi(num(d, "amount"), tail))) + "\"><form method=\"post\"><button name=\"result\""
                    + " value=\"success\">Paid</button> <button name=\"result\" value=\"failed\">Failed</button></form></body></html>");
        }
        // The static QR carries the payee only, with no amount; the pay pages encode amount and
        // order id.
        if (n.equals("img/qr.png")) return bytes(qr("upi://pay?pa=" + c("upiid") + "&pn=SG%20Online&cu=INR"), "image/png");
        // A 720×360 banner with a dark band above row 300 and a yellow strip below.
        if (n.equals("img/banner.png")) return bytes(png(720, 360, (x, y) -> y < 300 ? 0x6A0129 : 0xF2C94C), "image/png");
        // Served with the content type stored at upload.
        if (n.startsWith("media/") && media.containsKey(tail)) return bytes(media.get(tail), types.get(tail));
        // Anything unmatched is a real 404.
        throw new Refuse(404, "No such path: " + r.path);
    }

    // ---------------------------------------------------------------------------------------- accounts

    private JsonObject register(Req r) {
        // Checks run in this order: registrations open, valid number, number free, name and
        // password present, then a referral code that names an existing account.
        String m = r.s("umob"), ref = r.s("ref_code");
        // Read at registration time, so a later change of "pending" does not alter existing
        // accounts.
        boolean pending = c("pending").equals("1");
        if (c("regOn").equals("0")) throw no(c("regMsg"));
        if (!m.matches("\\d{10}")) throw no("Enter a valid 10-digit mobile number");
        if (users.containsKey(m)) throw no("This number is already registered");
        if (r.s("uname").isEmpty() || r.s("upass").isEmpty()) throw no("Name and password are needed");
        if (!ref.isEmpty() && byCode(ref) == null) throw no("Unknown referral code " + ref);
        // Ids run SG1001, SG1002, … from the number of accounts. The referral code is stored in
        // upper case and is matched against ids without regard to case.
        users.put(m, o("id", "SG" + (1001 + users.size()), "name", r.s("uname"), "mob", m, "pass", r.f.get("upass"), "mail", r.s("umail"),
                "dev", r.s("dev_id"), "sess", r.s("usessid"), "fcm", r.s("utkn"), "wallet", 0, "ref", ref.toUpperCase(), "pending", pending, "at", now()));
        return pick("uname umob umail dev_id utkn usessid", r.f, ok(pending ? "Registered. Your account is waiting for approval"
                : "Registered. Please log in", "pending", pending));
    }

    /**
     * Refuses wrong credentials, accounts awaiting approval and a phone other than the bound one.
     * A mismatch issues a device key and refuses with the fixed message "RegisterDevice".
     */
    private JsonObject login(Req r) {
        JsonObject u = users.get(r.s("umob"));
        if (u == null || !g(u, "pass").equals(r.f.getOrDefault("upass", ""))) throw no("Wrong mobile number or password");
        if (u.get("pending").getAsBoolean()) throw no("Your account is waiting for approval");
        if (!g(u, "dev").isEmpty() && !g(u, "dev").equals(r.s("dev_id"))) {
            issue(mob(u), "device key");
            throw no("RegisterDevice");
        }
        // Stores the device, session, push token and app version sent with this login, binding an
        // unbound account to this device.
        put(u, "dev", r.s("dev_id"), "sess", r.s("usessid"), "fcm", r.s("utkn"), "verC", r.s("verC"));
        // Drops this mobile's previous token before adding the new one, so each number holds at
        // most one session.
        tokens.values().remove(mob(u));
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, mob(u));
        return ok("Welcome " + g(u, "name"), "wallet", amt(wallet(u)), "token", t, "tokenType", "Bearer");
    }

    /** The user of the bearer token (401 without one); a mobile sent with the call must be that user's. */
    private JsonObject me(Req r) { return me(r, !r.s("umob").isEmpty() ? r.s("umob") : !r.s("mob").isEmpty() ? r.s("mob") : r.s("str1")); }

    /**
     * A missing or unknown token is a 401. A mobile sent with the call must match the session; an
     * empty one is not checked.
     */
    private JsonObject me(Req r, String sent) {
        String mob = tokens.get(r.token);
        if (mob == null) throw new Refuse(401, "Your session has ended. Please log in again");
        if (!sent.isEmpty() && !sent.equals(mob)) throw no("This session belongs to another number");
        return users.get(mob);
    }

    /**
     * Refuses numbers without an account instead of returning null.
     */
    private JsonObject user(String mob) {
        if (!users.containsKey(mob)) throw no("No account with number " + mob);
        return users.get(mob);
    }

    /**
     * Referral codes are account ids such as SG1001, matched without regard to case; no match
     * gives null.
     */
    private JsonObject byCode(String code) {
        return users.values().stream().filter(u -> g(u, "id").equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    String issue(String mob, String what) {
        // A four-digit code from 1000 to 9999, printed to standard output as its only delivery.
        codes.put(mob, "" + (1000 + rnd.nextInt(9000)));
        System.out.println("[stand-in] " + what + " for " + mob + ": " + codes.get(mob));
        return codes.get(mob);
    }

    /** A key or OTP is good once, for the mobile it was issued to. */
    private void check(String mob, String code) {
        // An empty code never passes, and a good code is removed, so it works once.
        if (code.isEmpty() || !code.equals(codes.get(mob))) throw no("The key or OTP is wrong");
        codes.remove(mob);
    }

    // ---------------------------------------------------------------------------------------- markets and bids

    List<Market> of(String kind) {
        // Filters by kind and sorts by open time, so the order follows the clock, not the ids.
        return markets.stream().filter(m -> m.kind.equals(kind)).sorted(Comparator.comparing((Market m) -> m.open)).toList();
    }

    Market market(String kind, String id) {
        // An unknown market is a refusal, e.g. "Unknown market kg9".
        return markets.stream().filter(m -> m.kind.equals(kind) && m.id.equals(id)).findFirst().orElseThrow(() -> no("Unknown market " + kind + id));
    }

    /**
     * The kind, the id, "|" and the ISO date, so each market has one result per day.
     */
    private static String key(Market m, LocalDate d) { return m.kind + m.id + "|" + d; }

    /**
     * The result for the market's current day, or null when nothing is declared yet.
     */
    private JsonObject result(Market m) { return results.get(key(m, m.open.toLocalDate())); }

    /** The market's state as the app reads it: 1 before open, 2 open result out (close bids only), 0 closed, 3 holiday. */
    private String state(Market m) {
        LocalDateTime t = LocalDateTime.now();
        // The holiday list matches on the market id alone.
        return csv("holiday").contains(m.id) ? "3" : t.isBefore(m.open) ? "1" : t.isBefore(m.close) ? "2" : "0";
    }

    /** Rolls markets into today and declares the results whose time has come. */
    private void tick() {
        LocalDateTime now = LocalDateTime.now();
        for (Market m : markets) {
            // Moves a market forward whole days until its close falls today or later, so
            // yesterday's markets reopen today.
            while (m.close.toLocalDate().isBefore(now.toLocalDate())) { m.open = m.open.plusDays(1); m.close = m.close.plusDays(1); }
            // Declares the open result once the open time has passed. A Jackpot slot gets the last
            // two digits of a new pana.
            if (!now.isBefore(m.open) && or(m, "odigi", "").isEmpty()) declare(m, "open", m.kind.equals("ab") ? pana().substring(1) : pana());
            // Only main markets have a close session to declare.
            if (m.kind.equals("kg") && !now.isBefore(m.close) && or(m, "cpan", "").isEmpty()) declare(m, "close", pana());
        }
    }

    void declare(Market m, String session, String value) {
        // Only a main market's "close" session writes the close fields; any other session writes
        // the open side.
        boolean close = m.kind.equals("kg") && session.equals("close");
        // Jackpot values need two digits, all others a three-digit pana.
        if (!value.matches(m.kind.equals("ab") ? "\\d\\d" : "\\d{3}")) throw no(m.kind.equals("ab") ? "A jodi has two digits" : "A pana has three digits");
        JsonObject res = results.computeIfAbsent(key(m, m.open.toLocalDate()), k -> new JsonObject());
        // A Jackpot jodi is split into its two digits. A pana is stored with its digit, from
        // `ank`.
        if (m.kind.equals("ab")) put(res, "odigi", value.substring(0, 1), "cdigi", value.substring(1));
        else put(res, close ? "cpan" : "opan", value, close ? "cdigi" : "odigi", ank(value));
        // Settles the bids that this result now answers.
        settleBids(m);
    }

    /** Bet class of a bid code on a market kind, as a RATES key; null when that market does not take it. */
    private static String cls(String kind, String code) {
        // Codes 3–7 are open-side bets and 8–11 their close-side twins; 21 to 23 are the sangams.
        String c = switch (code) {
            case "3", "8" -> "sd";
            case "4" -> "jd";
            case "5", "9" -> "sp";
            case "6", "10" -> "dp";
            case "7", "11" -> "tp";
            case "21", "22" -> "hs";
            case "23" -> "fs";
            default -> "-";
        };
        // Main markets use the bare class and other kinds add their kind as prefix. Starline code
        // "5" gives "kssp", Jackpot "4" gives "abjd", and Jackpot "3" gives "absd", which is not a
        // rate, so null.
        String k = (kind.equals("kg") ? "" : kind) + c;
        return RATES.containsKey(k) ? k : null;
    }

    /**
     * Only main markets have close bids, with codes 8 to 11.
     */
    private static boolean closeBid(Market m, String code) { return m.kind.equals("kg") && Set.of("8", "9", "10", "11").contains(code); }

    private void check(Market m, String code, String number) {
        String cls = cls(m.kind, code);
        if (cls == null) throw no("Bet type " + code + " is not played on " + m.name);
        // Counts distinct digits, which separates pana types: single pana needs 3 different
        // digits, double 2 and triple 1. "112" has two distinct digits, so it passes only as a
        // double pana.
        long digits = number.chars().distinct().count();
        if (!number.matches(switch (code) {
            case "3", "8" -> "\\d";
            case "4" -> "\\d\\d";
            case "21" -> "\\d{3}-\\d";
            case "22" -> "\\d-\\d{3}";
            case "23" -> "\\d{3}-\\d{3}";
            default -> "\\d{3}";
        }) || cls.endsWith("sp") && digits != 3 || cls.endsWith("dp") && digits != 2 || cls.endsWith("tp") && digits != 1)
            throw no(number + " is not a valid " + RATES.get(cls)[0]);
        boolean close = closeBid(m, code);
        // Refused on a holiday main market, a switched-off market id, Starline or Jackpot turned
        // off, or once the open time has passed (the close time for close bids).
        if (m.kind.equals("kg") && state(m).equals("3") || csv("marketsOff").contains(m.id) || m.kind.equals("ks") && !c("starOn").equals("1")
                || m.kind.equals("ab") && !c("jpOn").equals("1") || !LocalDateTime.now().isBefore(close ? m.close : m.open))
            throw no(m.name + " is closed for " + (close ? "close" : "open") + " bids");
    }

    private static double points(String s) {
        // The negated test also refuses NaN. Text that does not parse reads as 0 and is refused.
        if (!(num(s) > 0)) throw no("Points must be more than 0");
        return num(s);
    }

    /**
     * Refused when the amount is more than the balance; an equal amount passes.
     */
    private static void afford(JsonObject u, double a) { if (a > wallet(u)) throw no("Wallet " + rs(wallet(u)) + " is less than " + rs(a)); }

    /** Bulk bids: a JSON array of {str1 kg|ks + market id, str2 number, str3 bid code, str4 points, str5 mobile}. */
    private JsonObject play(Req r) {
        List<JsonObject> bets = new ArrayList<>();
        try {
            // Any parse failure, or an element that is not an object, becomes one refusal.
            for (JsonElement e : JsonParser.parseString(r.s("str1")).getAsJsonArray()) bets.add(e.getAsJsonObject());
        } catch (RuntimeException e) {
            throw no("The bid list could not be read");
        }
        if (bets.isEmpty()) throw no("No bids to place");
        JsonObject u = null;
        double total = 0;
        // Every bid is checked and its points summed before any is placed, so one bad bid places
        // none. Each bid's mobile must match the session.
        for (JsonObject b : bets) {
            u = me(r, g(b, "str5"));
            // The first two characters of str1 are the kind and the rest is the id: "kg3" means
            // main market 3.
            check(market(g(b, "str1").substring(0, Math.min(2, g(b, "str1").length())), g(b, "str1").replaceFirst("^..", "")), g(b, "str3"), g(b, "str2"));
            total += points(g(b, "str4"));
        }
        // The total of all bids must fit in the wallet, not just each bid.
        afford(u, total);
        for (JsonObject b : bets) place(u, market(g(b, "str1").substring(0, 2), g(b, "str1").substring(2)), g(b, "str3"), g(b, "str2"), points(g(b, "str4")));
        return ok(bets.size() + " bid(s) placed for " + rs(total) + ". Wallet " + rs(wallet(u)), "flag", "1");
    }

    private void place(JsonObject u, Market m, String code, String number, double pts) {
        // The id is made before the ledger entry so both share it as their group.
        String cls = cls(m.kind, code), label = RATES.get(cls)[0], id = "BD" + ++seq;
        // Starline labels lose their first nine characters, "Starline ", so they read "Single
        // Digit". Main-market digit and pana bets get " - Open" or " - Close".
        String gtype = m.kind.equals("ks") ? label.substring(9) : cls.matches("sd|sp|dp|tp") ? label + (closeBid(m, code) ? " - Close" : " - Open") : label;
        // The wallet is debited here, and the bid stores the wallet before and after.
        JsonObject e = ledger(u, "bet", "Bid " + number + " on " + m.name, pts, -pts, "Success", id, m.name);
        rec("bid", o("id", id, "mob", mob(u), "kind", m.kind, "mid", m.id, "date", m.open.toLocalDate().toString(), "code", code, "cls", cls,
                "number", number, "points", pts, "game", m.name, "gtype", gtype, "before", e.get("before"), "after", e.get("after"),
                "at", now(), "result", "", "winamt", ""));
        // Settles right away when a declared result already answers the bid.
        settleBids(m);
    }

    /** Decides the open bids of the market's current day that its declared result answers, and pays the winners. */
    private void settleBids(Market m) {
        JsonObject res = result(m);
        for (JsonObject b : log("bid")) {
            // Skips bids already decided and bids on other markets or days.
            if (res == null || !g(b, "result").isEmpty() || !g(b, "kind").equals(m.kind) || !g(b, "mid").equals(m.id)
                    || !g(b, "date").equals(m.open.toLocalDate().toString())) continue;
            // Starline has only an open result, so its close-side values reuse the open pana and
            // digit.
            String op = g(res, "opan"), od = g(res, "odigi"), cp = m.kind.equals("ks") ? op : g(res, "cpan"), cd = m.kind.equals("ks") ? od : g(res, "cdigi");
            // With opan 128 (digit 1) and cpan 370 (digit 0): jodi wants "10", code 21 wants
            // "128-0", code 22 "1-370" and code 23 "128-370".
            String want = switch (g(b, "code")) {
                case "3" -> od;
                case "8" -> cd;
                case "4" -> join(od, cd, "");
                case "5", "6", "7" -> op;
                case "9", "10", "11" -> cp;
                case "21" -> join(op, cd, "-");
                case "22" -> join(od, cp, "-");
                default -> join(op, cp, "-");
            };
            // An empty target means half the result is still out, so the bid waits for a later
            // declare.
            if (want.isEmpty()) continue;
            b.addProperty("result", want.equals(g(b, "number")) ? "won" : "lost");
            // Payout is points × rate: 10 points on a won jodi pays 10 × 95 = 950.
            double w = num(b, "points") * num(RATES.get(g(b, "cls"))[1]);
            // A win credits the wallet and links the ledger entry to the bid as "win".
            if (want.equals(g(b, "number"))) put(b, "winamt", amt(w), "win", ledger(users.get(g(b, "mob")), "win",
                    "Won on " + g(b, "number") + " in " + g(b, "game"), w, w, "Success", g(b, "id"), g(b, "game")));
        }
    }

    // ---------------------------------------------------------------------------------------- wallet

    private JsonObject ledger(JsonObject u, String kind, String title, double amount, double delta, String status, String group, String game) {
        // `amount` is the figure shown and `delta` is what really changes the wallet; a pending
        // deposit shows its amount with delta 0.
        double before = wallet(u);
        u.addProperty("wallet", before + delta);
        return rec("ledger", o("mob", mob(u), "kind", kind, "title", title, "amount", amount, "before", before, "after", before + delta,
                "status", status, "group", group, "game", game, "at", now()));
    }

    private JsonObject order(Req r, JsonObject u, String gw) {
        // The amount is checked first, then the deposit hours, so an order is only made inside
        // them.
        double a = points(r.s("amount"));
        hours("addHours");
        JsonObject d = rec("order", o("id", "OD" + ++seq, "mob", mob(u), "amount", a, "gw", gw, "txnid", r.s("txnid"),
                "ttype", r.s("ttype"), "flag", r.s("flag"), "state", "pending", "at", now()));
        // A Pending entry with no wallet change; the money arrives only through `settle`.
        ledger(u, "deposit", "Deposit via " + gw, a, 0, "Pending", g(d, "id"), "");
        return d;
    }

    private String upi(double amount, String oid) {
        // The amount always has two decimals, e.g. 250 gives "250.00", and the order id goes in
        // tr.
        return "upi://pay?pa=" + c("upiid") + "&pn=SG%20Online&am=" + String.format(Locale.US, "%.2f", amount) + "&tr=" + oid + "&cu=INR";
    }

    /** Settles a payment order (credit less charges, referral payout) or a withdrawal (paid, or rejected and refunded). */
    void settle(String ref, boolean ok) {
        // An order under the reference is tried first, then a withdrawal; only pending ones are
        // changed, and anything else is refused.
        JsonObject d = find("order", ref), w = find("withdraw", ref);
        if (d != null && g(d, "state").equals("pending")) {
            JsonObject u = users.get(g(d, "mob")), p = byCode(g(u, "ref"));
            double a = num(d, "amount"), t[] = costs(a);
            d.addProperty("state", ok ? "paid" : "failed");
            if (!ok) ledger(u, "deposit", "Deposit failed", a, 0, "Failed", ref, "");
            else put(ledger(u, "deposit", "Deposit via " + g(d, "gw"), a, a - t[0] - t[1], "Success", ref, ""), "charge", t[0] + t[1], "credited", a - t[0] - t[1]);
            // Only the first successful deposit of at least refMin pays referral bonuses, while
            // referrals are on; refPaid blocks a second payout. With the seed, a 500 deposit pays
            // the referrer 50 and the new user 25.
            if (ok && p != null && !u.has("refPaid") && c("referral").equals("1") && a >= num(c("refMin"))) {
                put(u, "refPaid", now(), "refAmt", a);
                ledger(p, "bonus", "Referral bonus for " + g(u, "name"), num(c("refBonus")), num(c("refBonus")), "Success", ref, "");
                ledger(u, "bonus", "Joining bonus", num(c("friendBonus")), num(c("friendBonus")), "Success", ref, "");
            }
        } else if (w != null && g(w, "state").equals("pending")) {
            w.addProperty("state", ok ? "paid" : "rejected");
            // A paid withdrawal changes nothing, since the amount left at request time; a rejected
            // one refunds it.
            ledger(users.get(g(w, "mob")), "withdraw", ok ? "Withdrawal paid" : "Withdrawal rejected, refunded", num(w, "amount"),
                    ok ? 0 : num(w, "amount"), ok ? "Paid" : "Rejected", ref, "");
        } else {
            throw no("Nothing pending under " + ref);
        }
    }

    /** The payment charge (mdr %, at least mdrMin) and its GST on a deposit. */
    private double[] costs(double a) {
        // With mdr 2 and mdrMin 5, a deposit of 1000 is charged 20 and one of 100 is charged the
        // minimum 5. GST is a percentage of the charge.
        double charge = num(c("mdr")) > 0 ? Math.max(num(c("mdrMin")), a * num(c("mdr")) / 100) : 0;
        return new double[]{charge, charge * num(c("gst")) / 100};
    }

    /** Deposit or withdrawal hours "HH:mm-HH:mm"; refuses outside them. */
    private String hours(String key) {
        // The setting is two HH:mm times split at "-".
        LocalTime from = LocalTime.parse(c(key).split("-")[0]), to = LocalTime.parse(c(key).split("-")[1]), t = LocalTime.now();
        if (t.isBefore(from) || t.isAfter(to)) throw no("Closed now. Open from " + from.format(HM) + " to " + to.format(HM));
        return "Open from " + from.format(HM) + " to " + to.format(HM);
    }

    private JsonObject passbook(Req r, JsonObject u) {
        // Dates are ISO (yyyy-MM-dd); the default covers the last seven days, today included.
        LocalDate from = r.s("from").isEmpty() ? LocalDate.now().minusDays(6) : LocalDate.parse(r.s("from")),
                to = r.s("to").isEmpty() ? LocalDate.now() : LocalDate.parse(r.s("to"));
        List<JsonObject> range = mine("ledger", u).stream().filter(e -> !at(e).toLocalDate().isBefore(from) && !at(e).toLocalDate().isAfter(to)).toList();
        Set<String> added = new HashSet<>();
        // Groups with any Success entry are counted as added, so "notadded" lists deposits whose
        // order never got one.
        for (JsonObject e : mine("ledger", u)) if (g(e, "status").equals("Success")) added.add(g(e, "group"));
        List<JsonObject> rows = new ArrayList<>();
        double[] sum = new double[7];  // in, bets, wins, bonus, withdrawals, charges, net
        for (JsonObject e : range) {
            String k = g(e, "kind"), st = g(e, "status");
            double delta = num(e, "after") - num(e, "before");
            int i = List.of("deposit", "bet", "win", "bonus", "withdraw").indexOf(k);
            // Bets and withdrawals add their debit as a positive sum; other kinds add only
            // increases. A rejected withdrawal adds −a back, so it nets to zero.
            sum[i] += i == 1 || i == 4 ? -delta : Math.max(delta, 0);
            sum[5] += num(e, "charge");
            sum[6] += delta;
            // Every entry counts toward the totals, but only those of the chosen kind become rows.
            if (!switch (r.s("kind")) {
                case "money" -> i == 0;
                case "notadded" -> i == 0 && !added.contains(g(e, "group"));
                case "bets" -> i == 1;
                case "wins" -> i == 2;
                case "bonus" -> i == 3;
                case "withdrawals" -> i == 4;
                default -> true;
            }) continue;
            String sub = st + (g(e, "game").isEmpty() ? "" : " \u00B7 " + g(e, "game")) + " \u00B7 " + g(e, "group");
            // Inserting at the front turns the oldest-first ledger into newest-first rows.
            rows.add(0, pick("id kind title amount before after credited charge", e, o("at", at(e).format(AT), "sub", sub, "subPlain", sub,
                    "dir", delta > 0 ? "in" : delta < 0 ? "out" : "", "tone", st.equals("Pending") ? "pending" : st.matches("Failed|Rejected") ? "fail" : "")));
        }
        // Pages are zero-based with at least 1 row per page: 250 rows, limit 100, page 2 gives
        // rows 200–249 and hasMore false.
        int limit = Math.max(1, (int) num(r.s("limit").isEmpty() ? "100" : r.s("limit"))), page = (int) num(r.s("page")),
                start = Math.min(rows.size(), page * limit), end = Math.min(rows.size(), start + limit);
        return o("status", true, "message", "", "wallet", wallet(u), "from", "" + from, "to", "" + to, "total", rows.size(), "page", page,
                "hasMore", end < rows.size(), "rows", arr(rows.subList(start, end)), "totals", o("opening", range.isEmpty() ? null
                        : num(range.get(0), "before"), "closing", range.isEmpty() ? null : num(range.get(range.size() - 1), "after"),
                        "in", sum[0], "bets", sum[1], "wins", sum[2], "bonus", sum[3], "withdrawals", sum[4], "charges", sum[5], "net", sum[6],
                        "count", range.size()));
    }

    private static String bank(String ifsc) {
        // A valid IFSC is four letters, a "0" and six letters or digits; only prefixes in BANKS
        // give a bank.
        String code = ifsc.trim().toUpperCase();
        return code.matches("[A-Z]{4}0[A-Z0-9]{6}") ? BANKS.get(code.substring(0, 4)) : null;
    }

    // ---------------------------------------------------------------------------------------- engagement

    private JsonObject referral(JsonObject u) {
        // Friends are accounts registered with this user's id as code. Their mobile is masked to
        // the first two and last two digits.
        List<JsonObject> friends = users.values().stream().filter(f -> g(f, "ref").equalsIgnoreCase(g(u, "id"))).map(f -> o("name", g(f, "name"),
                "mobile", mob(f).substring(0, 2) + "******" + mob(f).substring(8), "registered", g(f, "at"), "status", f.has("refPaid") ? "paid" : "pending",
                "depositAmt", num(f, "refAmt"), "bonusAmt", f.has("refPaid") ? num(c("refBonus")) : 0, "paidAt", g(f, "refPaid"))).toList();
        // Earnings count paid friends at the current bonus setting.
        long paid = friends.stream().filter(f -> g(f, "status").equals("paid")).count();
        String share = "Join me on SG Online with my code " + g(u, "id") + " and get " + rs(num(c("friendBonus"))) + " with your first deposit: " + apkUrl();
        return o("status", true, "message", "", "on", c("referral").equals("1"), "code", g(u, "id"), "earned", paid * num(c("refBonus")),
                "bonus", num(c("refBonus")), "friendBonus", num(c("friendBonus")), "minDeposit", num(c("refMin")), "shareText", share,
                "appShareText", share, "paidCount", paid, "friends", arr(friends));
    }

    /** Daily check-in: a 7-day cycle (rewards on days 3 and 7), reset when a day is missed. */
    private JsonObject checkin(JsonObject u, boolean history, boolean claim) {
        LocalDate today = LocalDate.now();
        // `claimed` is true only for a claim not yet made today.
        boolean done = g(u, "ciLast").equals("" + today), claimed = claim && !done, on = c("checkin").equals("1");
        // The streak continues only if the last check-in was today or yesterday; otherwise it
        // restarts at 0.
        int streak = done || g(u, "ciLast").equals("" + today.minusDays(1)) ? (int) num(u, "ciStreak") : 0, next = 0;
        // The reward is looked up before the streak grows: with two days done up to yesterday, a
        // claim pays CHECKIN[2] = 5 for day 3.
        double reward = claimed ? CHECKIN[streak % 7] : 0, total = 0;
        // Checked before anything is changed, so a refused claim leaves no trace.
        if (claim && !on) throw no("Daily check-in is off");
        if (claimed) {
            put(u, "ciLast", "" + today, "ciStreak", ++streak);
            if (reward > 0) ledger(u, "bonus", "Check-in day " + ((streak - 1) % 7 + 1) + " reward", reward, reward, "Success", "CI" + today, "");
            rec("checkin", o("mob", mob(u), "date", "" + today, "streak", streak, "reward", reward));
            done = true;
        }
        // `pos` is the day reached in the cycle: streak 7 claimed today is day 7, and streak 8 is
        // day 1 of the next cycle.
        int pos = done ? (streak - 1) % 7 + 1 : streak % 7;
        JsonArray days = new JsonArray(), rewards = new JsonArray(), hist = new JsonArray();
        for (int d = 1; d <= 7; d++) {
            days.add(o("day", d, "amount", CHECKIN[d - 1], "label", d, "done", d <= pos, "today", d == (done ? pos : pos + 1)));
            if (CHECKIN[d - 1] > 0) rewards.add(o("day", d, "amount", CHECKIN[d - 1], "claimed", d <= pos));
            // `next` is the first rewarded day after pos, or 0 when none is left this cycle.
            if (d > pos && next == 0 && CHECKIN[d - 1] > 0) next = d;
        }
        for (JsonObject h : mine("checkin", u)) {
            total += num(h, "reward");
            if (history) hist.add(pick("date streak reward", h, o("shown", LocalDate.parse(g(h, "date")).format(DMY))));
        }
        return o("status", true, "message", claimed ? "Checked in for day " + pos : claim ? "You have already checked in today" : "",
                "on", on, "note", "", "reset_on_miss", true, "cycle_days", 7, "cycle_done", pos, "next_reward_day", next,
                "next_reward_amount", next > 0 ? CHECKIN[next - 1] : 0, "today_done", done, "total_rewards", total, "days", days,
                "rewards", rewards, "reward", reward, "reward_day", claimed ? pos : 0, "claimed", claimed, "streak", streak,
                "label", "Day " + pos, "history", hist);
    }

    // ---------------------------------------------------------------------------------------- chat and calls

    private JsonObject chatConfig(Req r) {
        // Works without a session; unread counts and the name appear only for a logged-in user.
        JsonObject u = users.get(tokens.getOrDefault(r.token, ""));
        long unread = u == null ? 0 : mine("chat", u).stream().filter(m -> !g(m, "role").equals("user") && g(m, "readAt").isEmpty()).count();
        return o("status", true, "on", c("chatOn").equals("1"), "botOn", c("botOn").equals("1"), "lang", r.s("lang").isEmpty() ? "en" : r.s("lang"),
                "greeting", "Hi" + (u == null ? "" : " " + g(u, "name")) + "! How can we help you today?", "menuOn", true, "menu", menu(),
                "controls", controls(), "updateUrl", apkUrl(), "wsUrl", "ws" + server.base.substring(4) + "chat/ws", "unread", unread);
    }

    private JsonArray menu() {
        JsonArray a = new JsonArray();
        // Each item is id:label:kind:action:icon; answer items pass their action word to `answer`.
        for (String s : ("1:Wallet balance:answer:balance:\uD83D\uDCB0,2:Withdrawal status:answer:withdraw:\uD83C\uDFE6,3:Today's results:answer:result:\uD83C\uDFB2,"
                + "4:Add money:answer:addmoney:\u2795,5:Talk to an agent:escalate:agent:\uD83D\uDC64,6:Update the app:link:update:\u2B06").split(",")) {
            String[] p = s.split(":");
            a.add(o("id", Integer.parseInt(p[0]), "label", p[1], "icon", p[4], "kind", p[2], "action", p[3]));
        }
        return a;
    }

    private JsonObject controls() {
        // A blocked chat disables text, media, voice and calls, but leaves the menu on.
        boolean on = !c("chatBlocked").equals("1");
        return o("canText", on, "canMedia", on, "canVoice", on, "canCall", on, "canMenu", true, "note", on ? "" : "Chat is blocked for this account");
    }

    private JsonObject thread(JsonObject u) {
        // A thread starts in bot mode under a fresh id and is kept on the user record.
        if (!u.has("thread")) u.add("thread", o("threadId", ++seq, "escalate", false, "state", "bot"));
        return u.getAsJsonObject("thread");
    }

    /** Records a chat message. */
    private JsonObject say(JsonObject u, String role, String body, long replyTo) {
        JsonObject m = o("id", ++seq, "mob", mob(u), "threadId", thread(u).get("threadId"), "role", role, "body", body, "replyTo", replyTo,
                "created_at", stamp());
        // Quotes the earlier message of this user whose id equals replyTo; 0 matches nothing,
        // since ids start at 1001.
        for (JsonObject q : mine("chat", u))
            if (num(q, "id") == replyTo) m.add("quote", pick("role body mediaType", q, o("id", replyTo, "agent", g(q, "role").equals("agent") ? "Support" : "")));
        return rec("chat", m);
    }

    long broadcast(String text) {
        // One id names the whole broadcast, and every user gets a separate chat record that points
        // to it.
        long id = ++seq;
        for (JsonObject u : users.values()) rec("chat", o("id", ++seq, "mob", mob(u), "threadId", thread(u).get("threadId"), "role", "broadcast",
                "body", text, "bcast_id", "" + id, "created_at", stamp()));
        return id;
    }

    /** The support side's answer: the bot answers from the user's own data, an agent once the chat is escalated. */
    private JsonObject reply(JsonObject u, JsonObject m, String question) {
        // The reply carries the stored message's id, replyTo and quote.
        JsonObject t = thread(u), out = pick("id replyTo quote", m, o("status", true, "message", "", "stored", true, "escalate", t.get("escalate"),
                "controls", controls()));
        // Once escalated, the bot answer is ignored and the agent side acknowledges the question
        // instead.
        String a = answer(u, question.toLowerCase(Locale.ROOT)), text = t.get("escalate").getAsBoolean()
                ? "Support has your message \"" + cut(question) + "\" and answers here."
                : a != null ? a : "I found no answer to \"" + cut(question) + "\". Tap Talk to an agent to reach a person.";
        if (t.get("escalate").getAsBoolean()) {
            say(u, "agent", text, (long) num(m, "id"));
            // The rating prompt is added once per thread.
            if (!t.has("rateAsked")) say(u, "system", "rate", 0);
            t.addProperty("rateAsked", true);
            return put(out, "answered", false, "reply", text, "kind", "agent");
        }
        // With the bot off, the message is stored but no answer is written.
        if (!c("botOn").equals("1")) return put(out, "answered", false);
        say(u, "bot", text, (long) num(m, "id"));
        return put(out, "answered", a != null, "reply", text, "kind", "bot");
    }

    private String answer(JsonObject u, String q) {
        List<JsonObject> w = mine("withdraw", u).stream().filter(x -> g(x, "state").equals("pending")).toList();
        StringBuilder b = new StringBuilder("Today's results:");
        for (Market m : of("kg")) b.append('\n').append(m.name).append(": ").append(or(m, "opan", "***")).append('-')
                .append(or(m, "odigi", "*")).append(or(m, "cdigi", "*")).append('-').append(or(m, "cpan", "***"));
        // Keywords are tried in order, so "withdraw from wallet" gets the balance answer; no match
        // gives null.
        return q.contains("balance") || q.contains("wallet") ? "Your wallet balance is " + rs(wallet(u)) + "."
                : q.contains("withdraw") ? (w.isEmpty() ? "You have no withdrawal waiting." : "You have " + w.size()
                + " withdrawal(s) waiting, " + rs(w.stream().mapToDouble(x -> num(x, "amount")).sum()) + " in all.")
                : q.contains("deposit") || q.contains("add money") || q.contains("addmoney") ? "Add money from Add Points; payments to UPI id " + c("upiid") + " reach your wallet."
                : q.contains("result") ? b.toString() : null;
    }

    private JsonObject escalate(JsonObject u, String note) {
        // Switches the thread to agent mode for good; later messages get agent replies.
        put(thread(u), "escalate", true, "state", "agent");
        if (!note.isEmpty()) say(u, "user", note, 0);
        say(u, "agent", "Hi, this is Support. " + (note.isEmpty() ? "How can I help you?" : "I have read \"" + cut(note) + "\"."), 0);
        return o("status", true, "message", "An agent has joined the chat", "escalate", true, "answered", true, "kind", "agent");
    }

    /**
     * The callbacks run outside `respond`, so each one that touches shared state takes the lock on
     * this object.
     */
    private WebSocketListener listener(String mob) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                synchronized (Backend.this) { sockets.computeIfAbsent(mob, k -> new ArrayList<>()).add(ws); }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                synchronized (Backend.this) { frame(mob, ws, text); }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // Answers a close with a normal close (1000), then removes the socket the same way
                // a failure does.
                ws.close(1000, null);
                onFailure(ws, null, null);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                // `getOrDefault` makes removal harmless for a mobile with no list.
                synchronized (Backend.this) { sockets.getOrDefault(mob, new ArrayList<>()).remove(ws); }
            }
        };
    }

    /** A frame from the app: call frames {"action", "callId", ...} are answered as the support side; {"type":"ping"} gets a pong. */
    private void frame(String mob, WebSocket ws, String text) {
        JsonObject f;
        try {
            // Anything that is not a JSON object gets an error frame and is otherwise ignored.
            f = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            ws.send(o("type", "error", "reason", "Frames are JSON objects").toString());
            return;
        }
        String action = g(f, "action"), id = g(f, "callId");
        // A ping gets a pong; frames without an action stop here and are not recorded.
        if (action.isEmpty() && g(f, "type").equals("ping")) ws.send(o("type", "pong", "at", stamp()).toString());
        if (action.isEmpty()) return;
        // Every call frame is recorded before it is answered.
        rec("call", o("mob", mob, "callId", id, "action", action, "at", now()));
        // The "call" setting decides invites: "busy" refuses, "accept" queues and then accepts,
        // and any other value sends no answer.
        if (action.equals("invite") && c("call").equals("busy")) call(ws, "busy", id, "reason", "no_agent");
        if (action.equals("invite") && c("call").equals("accept")) {
            call(ws, "queued", id, "position", 1);
            call(ws, "accept", id, "agent", "Support", "iceServers", new JsonArray());
        }
        // The answer echoes the offer's SDP with actpass turned into active.
        if (action.equals("offer")) call(ws, "answer", id, "sdp", g(f, "sdp").replace("a=setup:actpass", "a=setup:active"));
        if (action.equals("ice") && f.get("candidate") instanceof JsonObject c && iced.add(id))
            call(ws, "ice", id, "candidate", pick("sdpMid sdpMLineIndex", c, o("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 " + server.port() + " typ host")));
    }

    private static void call(WebSocket ws, String action, String id, Object... kv) {
        // The type, action and callId are written last, so they win over the same keys in kv.
        ws.send(put(o(kv), "type", "call", "action", action, "callId", id).toString());
    }

    /**
     * Returns null when the user has no open socket; otherwise every socket gets the ring under
     * one new 16-character id.
     */
    synchronized String ring(String mob) {
        if (sockets.getOrDefault(mob, List.of()).isEmpty()) return null;
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        rec("call", o("mob", mob, "callId", id, "action", "ring", "at", now()));
        for (WebSocket ws : sockets.get(mob)) call(ws, "ring", id, "agent", "Support", "iceServers", new JsonArray());
        return id;
    }

    synchronized void send(String mob, JsonObject f) { for (WebSocket ws : sockets.getOrDefault(mob, List.of())) ws.send(f.toString()); }

    // ---------------------------------------------------------------------------------------- settings, store, helpers

    synchronized void set(String k, String v) {
        // "notice" adds a notice numbered by the current count plus one and leaves cfg unchanged;
        // any other key is stored as a setting.
        if (k.equals("notice")) rec("notice", ok("", "id", "" + (log("notice").size() + 1), "msg", v, "dates", LocalDate.now().format(DMY),
                "times", LocalTime.now().format(HM)));
        else cfg.put(k, v);
        // A value for "fail" that is not an integer throws after it was stored.
        if (k.equals("fail")) failing = Integer.parseInt(v);
    }

    /**
     * Each call with a positive count uses one drop; a negative count drops forever.
     */
    synchronized boolean dropNext() {
        if (failing == 0) return false;
        if (failing > 0) failing--;
        return true;
    }

    /**
     * A missing setting reads as "", which checks like `equals("1")` treat as off.
     */
    String c(String k) { return cfg.getOrDefault(k, ""); }

    /**
     * Splits on commas with any spaces around them and drops empty items, so an empty setting
     * gives an empty list.
     */
    private List<String> csv(String k) { return Arrays.stream(c(k).split("\\s*,\\s*")).filter(s -> !s.isEmpty()).toList(); }

    /** Copies the named fields of a store record (or settings, or form fields) into a reply. */
    private static JsonObject pick(String keys, Object from, JsonObject into) {
        // From a JsonObject, the element is copied as-is, or JSON null when absent. From a map,
        // the value is copied as a string, or "" when absent.
        for (String k : keys.split(" "))
            into.add(k, from instanceof JsonObject j ? j.has(k) ? j.get(k) : JsonNull.INSTANCE : new JsonPrimitive(((Map<?, ?>) from).containsKey(k)
                    ? "" + ((Map<?, ?>) from).get(k) : ""));
        return into;
    }

    /**
     * Copies settings from cfg.
     */
    private JsonObject pick(String keys, JsonObject into) { return pick(keys, cfg, into); }

    /**
     * Creates the list on first use, so readers of an empty log get an empty list, not null.
     */
    List<JsonObject> log(String name) { return logs.computeIfAbsent(name, k -> new ArrayList<>()); }

    private JsonObject rec(String name, JsonObject o) {
        // Records that bring their own id (OD, WD, BD) keep it; others get the next sequence
        // number.
        if (!o.has("id")) o.addProperty("id", ++seq);
        log(name).add(o);
        return o;
    }

    /**
     * Filters by the user's mobile, keeping insertion order.
     */
    private List<JsonObject> mine(String name, JsonObject u) { return log(name).stream().filter(o -> g(o, "mob").equals(mob(u))).toList(); }

    /**
     * Returns the first record with that id, or null.
     */
    private JsonObject find(String name, String id) { return log(name).stream().filter(o -> g(o, "id").equals(id)).findFirst().orElse(null); }

    /**
     * An undeclared field, or no result yet, gives the fallback.
     */
    private String or(Market m, String k, String fallback) { return g(result(m), k).isEmpty() ? fallback : g(result(m), k); }

    private String apkUrl() { return server.base + "SGOnline.apk?v=" + c("verCode"); }

    /**
     * The package is one line repeated 256 times, so its bytes and hash change only with verCode.
     */
    private byte[] apk() { return ("SG Online stand-in package, version " + c("verCode") + "\n").repeat(256).getBytes(StandardCharsets.UTF_8); }

    static final class Refuse extends RuntimeException {
        /**
         * The HTTP status of the refusal.
         */
        final int code;

        Refuse(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * A refusal with HTTP 200, which the app reads as status "false".
     */
    static Refuse no(String message) { return new Refuse(200, message); }

    static JsonObject o(Object... kv) { return put(new JsonObject(), kv); }

    /**
     * Takes key/value pairs. Null becomes JSON null, numbers and booleans keep their JSON types,
     * and anything else becomes its string.
     */
    static JsonObject put(JsonObject j, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement e ? e : v instanceof Number x ? new JsonPrimitive(x)
                    : v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(v.toString()));
        }
        return j;
    }

    /**
     * Status and message are written after kv, so they override the same keys there; status is the
     * string "true".
     */
    static JsonObject ok(String message, Object... kv) { return put(o(kv), "status", "true", "message", message); }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        // Elements that are not JSON are added as their strings.
        for (Object i : items) a.add(i instanceof JsonElement e ? e : new JsonPrimitive(i.toString()));
        return a;
    }

    static String g(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        // A missing key, null or a missing object gives "". Nested objects and arrays come back as
        // JSON text.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String k) { return num(g(o, k)); }

    static double num(String s) {
        try {
            // Trims first. Text that does not parse, or a null string, reads as 0.
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double wallet(JsonObject u) { return num(u, "wallet"); }

    static String mob(JsonObject u) { return g(u, "mob"); }

    static JsonObject win(JsonObject bid) { return bid.getAsJsonObject("win"); }

    /**
     * Whole values lose the decimals (450.0 gives "450"); others keep two, so 9.5 gives "9.50".
     */
    static String amt(double d) { return d == Math.rint(d) ? "" + (long) d : String.format(Locale.US, "%.2f", d); }

    static String rs(double d) { return "\u20B9" + amt(d); }

    static String cap(String s) { return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1); }

    /**
     * Keeps at most 60 characters, adding an ellipsis when cut.
     */
    static String cut(String s) { return s.length() > 60 ? s.substring(0, 60) + "\u2026" : s; }

    /**
     * Empty when either part is missing, which `settleBids` reads as "not answerable yet".
     */
    private static String join(String a, String b, String sep) { return a.isEmpty() || b.isEmpty() ? "" : a + sep + b; }

    /**
     * ISO time without fractions, the form that `at()` parses back.
     */
    static String now() { return LocalDateTime.now().withNano(0).toString(); }

    static String stamp() { return LocalDateTime.now().format(STAMP); }

    static LocalDateTime at(JsonObject o) { return LocalDateTime.parse(g(o, "at")); }

    /** A pana: three digits in playing order, where 0 ranks after 9. */
    private String pana() {
        Integer[] d = {rnd.nextInt(10), rnd.nextInt(10), rnd.nextInt(10)};
        // Sorting with 0 ranked as 10 puts zeros last: the digits 0, 5, 2 give "250".
        Arrays.sort(d, Comparator.comparingInt(x -> x == 0 ? 10 : x));
        return "" + d[0] + d[1] + d[2];
    }

    /**
     * The digit of a pana is the last digit of its digit sum: "250" gives 7 and "128" gives 1.
     */
    static String ank(String pana) { return "" + pana.chars().map(ch -> ch - '0').sum() % 10; }

    static MockResponse bytes(byte[] b, String type) { return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(b)); }

    static byte[] qr(String text) throws Exception {
        // Encodes a 300×300 QR code; set modules become black pixels and the rest white.
        BitMatrix b = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        return png(300, 300, (x, y) -> b.get(x, y) ? 0 : 0xFFFFFF);
    }

    static byte[] png(int w, int h, IntBinaryOperator rgb) throws Exception {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Paints each pixel with the colour the function returns for (x, y) and encodes the image
        // as PNG.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) im.setRGB(x, y, rgb.applyAsInt(x, y));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }
}
