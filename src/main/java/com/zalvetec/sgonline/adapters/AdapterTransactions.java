package com.zalvetec.sgonline.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.BalanceLabelFormatter;
import com.zalvetec.sgonline.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Statement list: one card per grouped transaction, with the group's phases
 * listed as a wire of stages (dot, label, time and balance change).
 *
 * A phase without a terminal verdict, in a group where no member carries one,
 * shows a breathing pulse around its dot.
 */
public class AdapterTransactions extends RecyclerView.Adapter<AdapterTransactions.ViewHolder> {
    private final LayoutInflater mInflater;
    private List<List<String[]>> groups;

    // Fixed palette.
    private static final int GREEN = -13730510;
    private static final int AMBER = -4681428;
    private static final int RED   = -3790808;
    private static final int GREY  = -7035976;
    private static final int NAVY  = -15786172;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView    amount, type, txnId, charge, flag, balBefore, balAfter;
        View        accent;
        LinearLayout amountBadge;
        /** Container for the phase rows. */
        LinearLayout stages;

        public ViewHolder(View v) {
            super(v);
            charge      = v.findViewById(R.id.stmt_charge);
            accent      = v.findViewById(R.id.stmt_accent);
            amountBadge = v.findViewById(R.id.stmt_amount_badge);
            stages      = v.findViewById(R.id.stmt_stages);
            type        = v.findViewById(R.id.stmt_type);
            flag        = v.findViewById(R.id.stmt_flag);
            amount      = v.findViewById(R.id.stmt_amount);
            balBefore   = v.findViewById(R.id.stmt_bal_before);
            balAfter    = v.findViewById(R.id.stmt_bal_after);
            txnId       = v.findViewById(R.id.stmt_txnid);
        }
    }

    public AdapterTransactions(Context context, List<String[]> data) {
        this.mInflater = LayoutInflater.from(context);
        this.groups = group(data);
    }

    @Override
    public int getItemCount() { return groups.size(); }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.statement_card, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        List<String[]> grp = groups.get(position);
        // Groups always hold at least one row, so the first row is the card's headline source.
        String[] rep = grp.get(0);
        String   headline = safe(idx(rep, 0));
        String   category = safe(idx(rep, 6));
        String   ref      = safe(idx(rep, 5));

        // Credit/debit from the category, else from the first balance change in the group.
        boolean credit = category.toLowerCase().contains("credit");
        boolean debit  = category.toLowerCase().contains("debit");
        if (!credit && !debit) {
            for (String[] t : grp) {
                double before = money(idx(t, 1));
                double after  = money(idx(t, 2));
                // Only the first member with a change decides; equal balances move on to the next
                // member, and if none differ neither flag is set and the accent stays navy.
                if (after > before) { credit = true; break; }
                if (after < before) { debit = true; break; }
            }
        }
        boolean failed = anyFailed(grp);

        // Failure wins over direction: a failed credit is shown red.
        int accent   = failed ? RED : credit ? GREEN : debit ? RED : NAVY;
        String sign  = credit ? "+" : debit ? "-" : "";

        holder.type.setText(category.isEmpty() ? "Transaction" : category);
        holder.type.setTextColor(accent);   // green for credit
        holder.accent.setBackgroundColor(accent);

        // Flag: shown only if no member repeats the headline status.
        String flag = safe(idx(rep, 7));
        // The loop includes rep itself, so a non-empty flag always matches and the flag never
        // shows; only an empty flag reaches GONE by the other branch.
        boolean flaggedMatches = false;
        for (String[] t : grp) {
            if (flag.equalsIgnoreCase(safe(idx(t, 7)))) { flaggedMatches = true; break; }
        }
        holder.flag.setText(flag);
        holder.flag.setVisibility(flag.isEmpty() || flaggedMatches ? View.GONE : View.VISIBLE);

        holder.amount.setText(sign + " ₹" + headline);
        tint(holder.amountBadge.getBackground(), accent);

        // Footnote: the transaction id, else the reference.
        String footnote = safe(idx(rep, 8));
        // Transaction id (field 8) first; otherwise "Ref  " plus field 5, or blank when both are
        // empty.
        holder.txnId.setText(footnote.isEmpty()
            ? (ref.isEmpty() ? "" : "Ref  " + ref) : footnote);

        // First non-empty charge among the members.
        String charge = "";
        for (String[] t : grp) {
            String c = safe(idx(t, 9));
            if (!c.isEmpty()) { charge = c; break; }
        }
        holder.charge.setText(charge);
        holder.charge.setVisibility(charge.isEmpty() ? View.GONE : View.VISIBLE);

        buildWire(holder.stages, grp);
    }

    /* ── data ─────────────────────────────────────────────────────────── */

    @SuppressLint("NotifyDataSetChanged")
    public void updateData(List<String[]> newData) { updateData(newData, false); }

    @SuppressLint("NotifyDataSetChanged")
    public void updateData(List<String[]> newData, boolean reverse) {
        this.groups = group(newData);
        // Reversal applies to groups, not rows, so members keep their original order inside each
        // card.
        if (reverse) Collections.reverse(this.groups);
        notifyDataSetChanged();
    }

    /**
     * Groups rows that share id, amount, category, balances and date; a row
     * with a recharge id (field 10) is grouped by that id instead. Rows without
     * an id stand alone. Order of first appearance is preserved.
     */
    private static List<List<String[]>> group(List<String[]> data) {
        List<List<String[]>> out = new ArrayList<>();
        if (data == null) return out;
        Map<String, List<String[]>> seen = new LinkedHashMap<>();
        for (String[] row : data) {
            String tx  = safe(idx(row, 5));
            String amt = safe(idx(row, 0));
            String cat = safe(idx(row, 6));
            // Rows without an id never enter seen, so two id-less rows never merge even if every
            // other field matches.
            if (tx.isEmpty()) {           // no id: stand alone
                List<String[]> solo = new ArrayList<>();
                solo.add(row);
                out.add(solo);
                continue;
            }
            // Key built from id, amount, category, before, resulting balance and date.
            // LinkedHashMap plus appending to out on first sight keeps groups in order of first
            // appearance.
            String did = join(tx, amt, cat, safe(idx(row, 1)), safe(idx(row, 2)), safe(idx(row, 3)));
            String recharge = safe(idx(row, 10));
            // A recharge id overrides the composite key, so rows with different balances or dates
            // still join one group; the "g" prefix keeps it apart from composite keys.
            if (!recharge.isEmpty()) did = "g\u001F" + recharge;
            List<String[]> g = seen.get(did);
            if (g == null) { g = new ArrayList<>(); seen.put(did, g); out.add(g); }
            g.add(row);
        }
        return out;
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        // Each part is followed by the unit separator, so ("ab","c") and ("a","bc") give different
        // keys; a trailing separator is always added.
        for (String p : parts) sb.append(p).append('\u001F');
        return sb.toString();
    }

    /* ── wire ─────────────────────────────────────────────────────────── */

    /**
     * One stage row per member: a coloured dot, the status label, the time
     * and, when it changed, the balance before → after.
     */
    private void buildWire(LinearLayout wire, List<String[]> grp) {
        // If any member carries a terminal verdict, every non-failed phase is shown as settled.
        wire.removeAllViews();
        // A balance change already shown on another member is not repeated.
        java.util.Set<String> priced = new java.util.HashSet<>();
        boolean terminalAttempt = false;
        for (String[] m : grp) {
            String status = statusOf(safe(idx(m, 2)));
            if (status.isEmpty()) status = safe(idx(m, 7));
            if (terminalGood(status) || terminalBad(status)) { terminalAttempt = true; break; }
        }
        for (int i = 0; i < grp.size(); i++) {
            String[] t = grp.get(i);
            View st = mInflater.inflate(R.layout.statement_stage, wire, false);
            String stageRaw = safe(idx(t, 2));
            String label = statusOf(stageRaw);
            if (label.isEmpty()) label = safe(idx(t, 7));
            if (label.isEmpty()) label = "Recorded";
            // Bad is checked first, so a label matching both lists, such as "Credit failed", is
            // treated as failed.
            boolean bad  = terminalBad(label);
            // Once any member is terminal, every non-failed phase in the group counts as settled,
            // even one whose own label is still in flight.
            boolean good = !bad && (terminalGood(label) || terminalAttempt);

            TextView tv = st.findViewById(R.id.stg_label);
            tv.setText(label.trim());
            tv.setTextColor(bad ? RED : good ? GREEN : NAVY);

            String when  = safe(idx(t, 3));
            String time  = safe(idx(t, 4));
            BalanceLabelFormatter.setLabel(new StringBuilder().append(when).append("  ·  "), time, st.findViewById(R.id.stg_when));
            TextView bal = st.findViewById(R.id.stg_bal);
            String before = numberOnly(safe(idx(t, 1)));
            // Field 2 is the resulting balance; its "(status)" suffix is removed before comparing
            // with the before value.
            String after  = numberOnly(stageRaw);   // field 2: resulting balance, optionally followed by "(status)"
            String priceKey = BalanceLabelFormatter.combine(before, "→", after);
            // priced.add runs only when the balance changed; a false result means the same before
            // → after pair was already shown above in this group.
            if (before.equals(after) || !priced.add(priceKey)) {
                bal.setVisibility(View.GONE);   // unchanged, or already shown on another member
            } else {
                bal.setVisibility(View.VISIBLE);
                BalanceLabelFormatter.setLabel(
                    new StringBuilder("₹").append(before).append(" → ₹"), after, bal);
            }

            // ── dot + pulse ──────────
            // The dot takes the status colour (green settled, amber in flight,
            // red failed); the pulse runs only while the phase is in flight.
            View dot = st.findViewById(R.id.stg_dot);
            View pulse = st.findViewById(R.id.stg_pulse);
            int accent = bad ? RED : good ? GREEN : AMBER;
            tint(dot.getBackground(), accent);

            boolean frozen = bad || good;
            // Cancel first: a recycled row may still carry a running pulse from a previous
            // binding.
            pulse.animate().cancel();
            if (!frozen) {
                // Translucent amber for the pulse ring; the high byte 0x55 sets alpha.
                tint(pulse.getBackground(), 0x55B8912C);
                pulse.setVisibility(View.VISIBLE);
                pulse.setScaleX(0.55f); pulse.setScaleY(0.55f); pulse.setAlpha(0.9f);
                breathe(pulse);
            } else {
                pulse.setVisibility(View.INVISIBLE);
            }

            // No wire stub above the first or below the last phase.
            if (i == 0) st.findViewById(R.id.stg_wire_up).setVisibility(View.INVISIBLE);
            if (i == grp.size() - 1) st.findViewById(R.id.stg_wire_down).setVisibility(View.INVISIBLE);
            wire.addView(st);
        }
    }

    /** looping breathe-pulse — only used while a phase awaits its verdict. */
    private static void breathe(View v) {
        v.animate().scaleX(1.0f).scaleY(1.0f).alpha(0f).setDuration(900)
            .withEndAction(() -> restartBreathe(v)).start();
    }

    /** (re)start breathing only while the view is visible and attached. */
    private static void restartBreathe(View v) {
        // Stops the loop once the pulse is hidden or its row is detached, so a recycled or frozen
        // row does not keep animating.
        if (v.getVisibility() != View.VISIBLE || !v.isAttachedToWindow()) return;
        v.setScaleX(0.55f); v.setScaleY(0.55f); v.setAlpha(0.9f); breathe(v);
    }

    /* ── parsing helpers ──────────────────────────────────────────────── */

    private static String safe(String s) { return s == null ? "" : s.trim(); }

    private static String idx(String[] a, int i) {
        return (a == null || a.length <= i) ? "" : a[i];
    }

    /** "188.47 (Paid)" → "Paid" ; "188.47" → "". */
    private static String statusOf(String raw) {
        int p = raw.indexOf('(');
        if (p < 0) return "";
        int q = raw.indexOf(')', p);
        // A missing ")" takes the rest of the string; "188.47 (Paid" → "Paid".
        return (q > p ? raw.substring(p + 1, q) : raw.substring(p + 1)).trim();
    }

    /** "188.47 (Paid)" → "188.47". */
    private static String numberOnly(String raw) {
        int p = raw.indexOf('(');
        return p < 0 ? raw : raw.substring(0, p).trim();
    }

    /**
     * Substring match on lower-cased text with Locale.ROOT, so "Declined" and "DECLINE" both
     * count.
     */
    private static boolean terminalBad(String label) {
        String l = label.toLowerCase(Locale.ROOT);
        return l.contains("fail") || l.contains("declin") || l.contains("reject")
            || l.contains("cancel") || l.contains("not completed");
    }

    private static boolean terminalGood(String label) {
        String l = label.toLowerCase(Locale.ROOT);
        return l.contains("accept") || l.contains("paid") || l.contains("success")
            || l.contains("approv") || l.contains("added") || l.contains("credit")
            || l.contains("by admin");
    }

    /** True if any member's status (from field 2, else field 7) is a failure. */
    private static boolean anyFailed(List<String[]> grp) {
        for (String[] r : grp) {
            String s = statusOf(safe(idx(r, 2)));
            if (s.isEmpty()) s = safe(idx(r, 7));
            if (terminalBad(s)) return true;
        }
        return false;
    }

    /** "188.47 (Paid)" → 188.47 ("" → 0). */
    private static double money(String raw) {
        try {
            // Commas are dropped before parsing, so "1,250.00" → 1250.0; anything unparseable,
            // including "", yields 0.
            return Double.parseDouble(numberOnly(safe(raw)).replace(",", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void tint(Drawable d, int color) {
        // Only GradientDrawable backgrounds are recoloured; mutate so the change stays on this view.
        if (d instanceof GradientDrawable) ((GradientDrawable) d.mutate()).setColor(color);
    }
}
