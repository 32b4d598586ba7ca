/*
 * Carries wallet events from push data to registered listeners on the main thread. postFromPush
 * builds an Event, saves a numeric balance to default shared preferences, checks whether a deposit
 * matches the order id set with setWatching, and posts delivery to the main looper. dispatchEvent
 * then calls each listener in turn. The listener list and the watched id are static, so the whole
 * process shares them.
 */
package com.zalvetec.sgonline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WalletBus {

    public interface Listener {
        void onWalletEvent(Event event);
    }

    public static final class Event {
        public final String event;
        public final String txn;
        public final String status;
        public final String amount;
        public final String balance;

        public Event(String event, String txn, String status, String amount, String balance) {
            // Every field is trimmed and never null, so callers can use equals and isEmpty without
            // null checks.
            this.event = nz(event);
            this.txn = nz(txn);
            this.status = nz(status);
            this.amount = nz(amount);
            this.balance = nz(balance);
        }

        private static String nz(String s) {
            return s == null ? "" : s.trim();
        }

        public boolean isDepositAdded() {
            return "deposit".equals(event) && "added".equals(status);
        }

        /**
         * Compares only the last ten characters. A watched "ORDsg1234567890123" is cut after its
         * last "sg" to "1234567890123", then to "4567890123". A txn of "T4567890123" also ends in
         * "4567890123", so the two match. An empty txn, a null watched id, or nothing left after
         * the cut never matches.
         */
        public boolean matchesOrder(String watchedOrder) {
            if (txn.isEmpty() || watchedOrder == null) {
                return false;
            }
            String watched = watchedOrder.trim();
            int idx = watched.lastIndexOf("sg");
            if (idx >= 0) {
                watched = watched.substring(idx + 2);
            }
            if (watched.length() > 10) {
                watched = watched.substring(watched.length() - 10);
            }
            String tail = this.txn.length() > 10 ? this.txn.substring(this.txn.length() - 10) : this.txn;
            return !watched.isEmpty() && watched.equals(tail);
        }
    }

    /**
     * volatile, so a value set on one thread is seen by the thread that handles the push.
     */
    private static volatile String watching;
    /**
     * Copy-on-write lets listeners register or unregister from any thread, even during dispatch,
     * because iteration walks a snapshot of the list.
     */
    private static final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private WalletBus() {}

    /**
     * Registering the same listener twice keeps a single entry.
     */
    public static void register(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * A null listener is ignored, and removing a listener that is not registered does nothing.
     */
    public static void unregister(Listener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public static void setWatching(String orderId) {
        watching = orderId;
    }

    public static boolean postFromPush(Context context, Map<String, String> data) {
        try {
            Event e = new Event(
                    data == null ? "" : data.get("event"),
                    data == null ? "" : data.get("txn"),
                    data == null ? "" : data.get("status"),
                    data == null ? "" : data.get("amt"),
                    data == null ? "" : data.get("bal"));
            // Only a balance that parses as a double is stored, as the trimmed string under
            // "wallet". A value like "abc" is skipped, but the event is still posted.
            if (!e.balance.isEmpty()) {
                try {
                    Double.parseDouble(e.balance);
                    Context app = context.getApplicationContext();
                    android.content.SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(app).edit();
                    ed.putString("wallet", e.balance).apply();
                } catch (NumberFormatException ignored) {
                }
            }
            // Uses the watched id as it stands at call time, before any listener has seen the
            // event.
            boolean matched = e.isDepositAdded() && e.matchesOrder(watching);

            // Listeners run later on the main thread through RunnableDispatcher kind 9. This
            // method returns before any of them receives the event.
            main.post(new RunnableDispatcher(9, e));

            return matched;
        } catch (Exception ex) {
            // Any exception while building, saving or posting is logged as a warning and yields
            // false.
            Log.w("SGPush", "wallet bus post failed", ex);
            return false;
        }
    }

    public static void dispatchEvent(Event e) {
        // A listener that throws is logged, and the remaining listeners still run.
        for (Listener l : listeners) {
            try {
                l.onWalletEvent(e);
            } catch (Exception ex) {
                Log.w("SGPush", "wallet listener failed", ex);
            }
        }
    }
}
