/*
 * Stand-in backend for the SG Online app. The app's own backend is a game's server and is not rebuilt:
 * this plain stand-in (stubs/server, compiled with the tests) answers every path the app calls from what
 * it is sent, keeping users, keys, balances, bets and chat in memory (see Backend). It carries HTTP and
 * the chat WebSocket on okhttp's MockWebServer. The app reaches it through its base setting
 * (preference api_base_override in "bases" = the URL start() returns).
 * On its own: java -cp <test class path> com.zalvetec.sgonline.standin.StandInServer [port]
 */
package com.zalvetec.sgonline.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.*;

public final class StandInServer implements Closeable {
    private final MockWebServer http = new MockWebServer();
    final Backend backend = new Backend(this);
    String base = "";

    /** Starts on a free port; returns the base URL, e.g. http://127.0.0.1:40123/ */
    public String start() throws IOException { return start(0); }

    public String start(int port) throws IOException {
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest rq) {
                return handle(rq);
            }
        });
        http.start(InetAddress.getByName("127.0.0.1"), port);
        base = "http://127.0.0.1:" + http.getPort() + "/";
        return base;
    }

    public String base() { return base; }

    int port() { return http.getPort(); }

    /**
     * Switches and admin settings (Backend's seed lists every key): e.g. maintenance/blocked "1",
     * verCode, dev_allow, fail = how many coming requests to drop ("-1" = all), call = accept|busy|none,
     * regOn, rotp, votp, vdev, wLimit, holiday, text.&lt;key&gt;; key "notice" adds a notice.
     */
    public void set(String key, String value) { backend.set(key, value); }

    /** The last key or OTP issued to this mobile (they are also printed). */
    public String code(String mobile) {
        synchronized (backend) { return backend.codes.get(mobile); }
    }

    /** A key for this mobile, as the admin would send it on WhatsApp. */
    public String issueKey(String mobile) {
        synchronized (backend) { return backend.issue(mobile, "admin key"); }
    }

    /** Declares a result: kind kg|ks|ab, market id, session open|close, pana (kg, ks) or jodi (ab). */
    public void declare(String kind, String id, String session, String value) {
        synchronized (backend) { backend.declare(backend.market(kind, id), session, value); }
    }

    /** Marks a payment order or a withdrawal (its ref) paid (true) or failed. */
    public void settle(String ref, boolean ok) {
        synchronized (backend) { backend.settle(ref, ok); }
    }

    /** Support rings this mobile over its chat socket; returns the call id, or null with no socket. */
    public String ring(String mobile) { return backend.ring(mobile); }

    /** Support hangs up the call. */
    public void hangUp(String mobile, String callId) { backend.send(mobile, Backend.o("type", "call", "action", "end", "callId", callId)); }

    /** Support broadcasts a message into every user's chat; returns its broadcast id (a bcast_recall push takes it back). */
    public long broadcast(String text) {
        synchronized (backend) { return backend.broadcast(text); }
    }

    /** What the server recorded: crash, idea, call, chat, bid, ledger, bank, withdraw, order, rating. */
    public List<JsonObject> recorded(String what) {
        synchronized (backend) { return List.copyOf(backend.log(what)); }
    }

    public double wallet(String mobile) {
        synchronized (backend) { return Backend.num(backend.users.get(mobile), "wallet"); }
    }

    @Override
    public void close() throws IOException { http.shutdown(); }

    private MockResponse handle(RecordedRequest rq) {
        // A broken status line and a closed socket: the client fails the call (no silent retry).
        if (backend.dropNext()) return new MockResponse().setStatus("closed").setSocketPolicy(SocketPolicy.DISCONNECT_AT_END);
        if ("1".equals(backend.c("maintenance"))) {
            MockResponse m = json(503, Backend.o("status", "false", "message", backend.c("maintMsg")))
                    .addHeader("X-Maintenance", "1");
            return "1".equals(backend.c("blocked")) ? m.addHeader("X-Blocked", "1") : m;
        }
        try {
            return backend.respond(new Req(rq));
        } catch (Exception e) {
            return json(500, Backend.o("status", "false", "message", String.valueOf(e)));
        }
    }

    static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    /** One request: path below the base, form fields and query parameters, bearer token, an uploaded file. */
    static final class Req {
        final String method, path;
        final Map<String, String> f = new LinkedHashMap<>();
        String token = "", fileType = "";
        byte[] file;

        Req(RecordedRequest rq) throws IOException {
            HttpUrl url = rq.getRequestUrl();
            method = rq.getMethod();
            String p = url.encodedPath().substring(1);
            path = p.startsWith("api2/index.php/api/") ? p.substring(19) : p;
            for (String n : url.queryParameterNames()) f.put(n, url.queryParameter(n));
            String auth = rq.getHeader("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) token = auth.substring(7).trim();
            String ct = rq.getHeader("Content-Type");
            MediaType type = ct == null ? null : MediaType.parse(ct);
            if (type == null) return;
            if (type.subtype().equals("x-www-form-urlencoded")) {
                for (String kv : rq.getBody().readUtf8().split("&")) {
                    int i = kv.indexOf('=');
                    if (!kv.isEmpty()) f.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
                }
            } else if (type.subtype().equals("form-data")) {
                try (MultipartReader mr = new MultipartReader(rq.getBody(), type.parameter("boundary"))) {
                    for (MultipartReader.Part part; (part = mr.nextPart()) != null; ) {
                        String cd = part.headers().get("Content-Disposition");
                        if (param(cd, "filename") == null) {
                            f.put(param(cd, "name"), part.body().readUtf8());
                        } else {
                            String t = part.headers().get("Content-Type");
                            fileType = t == null ? "" : t;
                            file = part.body().readByteArray();
                        }
                    }
                }
            }
        }

        String s(String k) {
            String v = f.get(k);
            return v == null ? "" : v.trim();
        }

        private static String dec(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private static String param(String header, String name) {
            Matcher m = Pattern.compile("(?:^|;)\\s*" + name + "=\"([^\"]*)\"").matcher(header == null ? "" : header);
            return m.find() ? m.group(1) : null;
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer();
        System.out.println("SG Online stand-in backend at " + s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
        Thread.currentThread().join();
    }
}
