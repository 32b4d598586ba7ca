package com.zalvetec.sgonline.api.files;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalvetec.sgonline.SplashActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;

/**
 * Finds an API base that answers.
 *
 * Candidate order, first live one wins:
 *   1. the persisted override, if any;
 *   2. the built-in default base;
 *   3. the cached spare bases, then the built-in spare list.
 * If none answers, the URL stored in Firebase is tried as a last resort.
 */
public final class Bases {

    private static void add(final List<String> l, final String s) {
        if (s == null)
            return;
        final String t = s.trim();

        if (t.isEmpty())
            return;

        final String u = t.endsWith("/") ? t : t + "/";

        if (!l.contains(u))
            l.add(u);
    }

    /**
     * Persist the given base as the override and switch the app to it.
     */
    public static void adopt(final Context ctx, final String base) {
        // Only a trailing slash is added here, with no trim or null check. A null base throws.
        final String clean = base.endsWith("/") ? base : base + "/";

        try {
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(K_OVERRIDE, clean).apply();
        } catch (final Exception ignored) {
        }
        // The in-memory base is switched even if the preference write failed. UrlFile is then
        // reset so later calls pick up the new base.
        SplashActivity.apiBase = clean;
        UrlFile.reset();
        Log.i(TAG, "adopted " + clean);
    }

    /** Checks a pushed base on the calling thread. */
    public static void adoptFromPush(final Context ctx, final String u) {
        handlePush(u, ctx);
    }

    /**
     * Ordered, de-duplicated bases to try, each ending in "/".
     */
    public static List<String> candidates(final Context ctx) {
        // Insertion order is the probe order, so the override comes first and the default second.
        // If no override is stored, both entries are the default, and add() keeps only one.
        final List<String> out = new ArrayList<>();

        add(out, current(ctx));
        add(out, DEFAULT_API);

        // Spares cached by saveSpares().
        try {
            final String cached = ctx
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString(K_SPARES, "");

            // A stored value of "a,b" yields two candidates. An empty value splits to a single "",
            // which add() drops.
            if (cached != null)
                for (final String s : cached.split(","))
                    add(out, s);
        } catch (final Exception ignored) {
        }

        for (final String s : "".split(","))
            add(out, s);

        return out;
    }

    /**
     * The persisted override, or the built-in default if none is stored.
     */
    public static String current(final Context ctx) {
        try {
            final String o = ctx
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString(K_OVERRIDE, "");

            // A blank stored override counts as none and falls through to the default.
            if (o != null && !o.trim().isEmpty())
                return o.trim();
        } catch (final Exception ignored) {
        }
        return DEFAULT_API;
    }

    /** The "url" value from the Firebase database, or null if it was not read in time. */
    private static String firebaseUrl() {
        try {
            // This blocks the calling thread for up to 6 seconds, so it must not run on the main
            // thread. If the latch times out, got is still null and null is returned.
            final CountDownLatch done = new CountDownLatch(1);
            final AtomicReference<String> got = new AtomicReference<>(null);

            FirebaseDatabase.getInstance().getReference().child("url").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot snapshot) {
                    // This may run after the await has timed out. The value is then ignored by
                    // this call.
                    got.set(snapshot.getValue(String.class));
                    done.countDown();
                }

                @Override
                public void onCancelled(final DatabaseError error) {
                    done.countDown();
                }
            });
            // The timeout result is not checked. Both a cancel and a timeout leave got as null.
            done.await(6, TimeUnit.SECONDS);
            Log.i(TAG, "firebase data/url -> " + got.get());
            return got.get();
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Checks a pushed base on a background thread.
     */
    public static void fromPush(final Context ctx, final String u) {
        // The null check is needed before the background thread starts, because handlePush calls
        // trim() on the value.
        if (u == null)
            return;
        new Thread(() -> adoptFromPush(ctx, u)).start();
    }

    /**
     * When not on the default base, tries in the background to return to it.
     */
    public static void homewardCheck(final Context ctx) {
        if (current(ctx).equals(DEFAULT_API))
            return;
        new Thread(() -> returnHome(ctx)).start();
    }

    /**
     * Adopt a pushed base only if it is a known candidate or under the
     * expected domain, and it answers.
     */
    private static void handlePush(final String rawU, final Context ctx) {
        // This assumes u is non-null. fromPush checks for null, but adoptFromPush does not.
        final String u = rawU.trim();

        if (u.isEmpty())
            return;

        final String base = u.endsWith("/") ? u : u + "/";

        // A pushed base is accepted without a host check if it already normalises to one of the
        // known candidates.
        boolean ours = candidates(ctx).contains(base);

        if (!ours) {
            try {
                // A malformed URL throws here, leaving ours false, so the push is ignored.
                ours = new URL(base).getHost().endsWith(".mirror.example");
            } catch (final Exception ignored) {
            }
        }

        if (!ours) {
            Log.w(TAG, "push offered unknown base, ignored: " + base);
            return;
        }

        // Even a known base is adopted only after it answers a live probe.
        if (probe(base))
            adopt(ctx, base);
    }

    /** If the home base answers again, go back to it. */
    private static void checkHome(final String homeBase, final Context ctx) {
        // This probes on the calling thread. homewardCheck runs it on a new thread.
        if (probe(homeBase)) {
            Log.i(TAG, "home base answers again - returning to " + homeBase);
            adopt(ctx, homeBase);
        }
    }

    /**
     * Does this base answer TestingDemo/checkVer successfully with a
     * "status" field in the body?
     */
    public static boolean probe(final String base) {
        try {
            // A fresh client is built for each probe, with 4-second connect and read timeouts. A
            // dead host therefore costs about 4 to 8 seconds per candidate.
            final OkHttpClient http = new OkHttpClient.Builder()
                    .connectTimeout(4, TimeUnit.SECONDS)
                    .readTimeout(4, TimeUnit.SECONDS).build();

            final Response r = new RealCall(
                    http,
                    new Request.Builder()
                            .url(base + "TestingDemo/checkVer").build(),
                    false).execute();
            // The body is read before close(). code() and isSuccessful() stay readable afterwards.
            final String body = r.body() != null ? r.body().string() : "";
            r.close();

            // A 2xx response alone is not enough. The body must also contain a "status" key, which
            // rules out pages that answer with something else.
            final boolean ok = r.isSuccessful() && body.contains("\"status\"");
            Log.i(TAG, "probe " + base + " -> "
                    + (ok ? "ALIVE" : "dead (" + r.code() + ")"));
            return ok;
        } catch (final Exception e) {
            Log.i(TAG, "probe " + base + " -> dead ("
                    + e.getClass().getSimpleName() + ")");
            return false;
        }
    }

    /**
     * Probe every candidate in order, then the Firebase URL; adopt and return
     * the first that answers, or null if none do.
     */
    public static String resolveBlocking(final Context ctx) {
        // Candidates are probed one at a time, in order, and this stops at the first live one. The
        // worst-case wait grows with the number of candidates.
        for (final String c : candidates(ctx))
            if (probe(c)) {
                adopt(ctx, c);
                return c;
            }
        // last resort: the base stored in Firebase
        final String fb = firebaseUrl();
        if (fb != null) {
            // The Firebase value is normalised the same way as the candidates before it is probed.
            final String base = fb.trim();
            final String withSlash = base.endsWith("/") ? base : base + "/";
            if (probe(withSlash)) {
                adopt(ctx, withSlash);
                return withSlash;
            }
        }
        Log.w(TAG, "no base answered - offline for real");
        // A null return means no base was adopted, and SplashActivity.apiBase is left unchanged.
        return null;
    }

    public static void returnHome(final Context ctx) {
        checkHome(DEFAULT_API, ctx);
    }

    /** Caches a comma-separated list of spare bases. */
    public static void saveSpares(final Context ctx, final String csv) {
        if (csv == null)
            return;

        // Only trimmed, not split or validated. The list is parsed on read in candidates().
        final String clean = csv.trim();

        try {
            final String cached = ctx
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString(K_SPARES, "");

            // The preference is rewritten only when the value changes. An empty csv stores "",
            // which clears the cached spares.
            if (!clean.equals(cached)) {
                ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString(K_SPARES, clean).apply();
                Log.i(TAG, "admin spare shelf cached: "
                        + (clean.isEmpty() ? "(cleared)" : clean));
            }
        } catch (final Exception ignored) {
        }
    }

    private Bases() {
    }

    private static final String DEFAULT_API = "https://api.example/api2/index.php/api/";

    private static final String K_SPARES = "spare_bases_cached";

    private static final String K_OVERRIDE = "api_base_override";

    private static final String PREFS = "bases";

    private static final String TAG = "Bases";
}
