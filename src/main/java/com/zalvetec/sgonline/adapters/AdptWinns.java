/*
 * Renders a winnings ledger as cards, one per String[] row. Each card colours its badge, accent
 * and type text by the category in column 11: reverted, grey or won. The type line is built from
 * the title in column 7 and the session in column 6, splitting a trailing "(bet)" out of the
 * title. Money fields and the game id go through BalanceLabelFormatter.formatInto with fixed
 * prefixes. updateData swaps in a new list and redraws every row.
 */
package com.zalvetec.sgonline.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.BalanceLabelFormatter;
import com.zalvetec.sgonline.R;

import java.util.List;


/**
 * Winnings ledger.
 *
 * Row columns:
 *   [0] Amount credited
 *   [1] Balance before
 *   [2] Balance after
 *   [3] Date
 *   [4] Time
 *   [5] Game ID
 *   [6] Session ("Open", "Close", "Jodi", "Open + Close") or bet
 *   [7] Title, optionally "Name (bet)"
 *   [8] Bet amount (optional)
 *  [11] Category (optional): "revert" = reverted, "1" = grey, anything else = won
 */
public class AdptWinns extends RecyclerView.Adapter<AdptWinns.ViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * This field is not final because updateData replaces the list reference.
     */
    private List<String[]> mData;

    public AdptWinns(Context context, List<String[]> data) {
        mInflater = LayoutInflater.from(context);
        mData     = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.winning_card, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String[] d = mData.get(position);
        // Only column 11 is length-checked. Columns 0 to 7 are read unconditionally, so every row
        // needs at least eight entries. Null entries become "" through safe().
        String category   = d.length > 11 ? safe(d[11]) : "";
        boolean isRevert  = "revert".equals(category);
        boolean isNotDecl = "1".equals(category);

        // ── type text ──
        String label = safe(d[7]);
        if (label.isEmpty()) label = "Winning";
        String gameName = safe(d[6]);
        // Split "Name (bet)" into a name part and a bet part.
        String gameNamePart = label, betPart = "";
        // Example: for "Main (123)", o is 5 and c is 9, so betPart is "123" and gameNamePart is
        // "Main". The check o > 0 leaves a title that starts with '(' unsplit. A title not ending
        // in ")" gives c = -1 and is not split.
        int o = label.lastIndexOf('(');
        int c = label.endsWith(")") ? label.length() - 1 : -1;
        if (o > 0 && c > o) {
            betPart      = label.substring(o + 1, c).trim();
            gameNamePart = label.substring(0, o).trim();
        }
        // Matches the four session words, ignoring case. Other values in column 6 are treated as a
        // bet.
        boolean timesNow = gameName.equalsIgnoreCase("Open")
                || gameName.equalsIgnoreCase("Close")
                || gameName.equalsIgnoreCase("Jodi")
                || gameName.equalsIgnoreCase("Open + Close");
        // With no bracketed bet, a non-session column 6 is shown as the bet. A session word with
        // no bet leaves sub empty.
        String sub = betPart.isEmpty() && !timesNow ? gameName : betPart;
        // Example: name "Main" with session "Close" gives "Main  ·  Close". "Jodi" is never
        // appended, so the text stays "Main".
        String typeText = new StringBuilder(gameNamePart)
                .append(timesNow && !gameName.equalsIgnoreCase("Jodi") ? "  ·  ".concat(gameName) : "")
                .toString();
        holder.type.setText(typeText);

        holder.date.setText(safe(d[3]));
        holder.time.setText(safe(d[4]));

        // ── amount credited ────────────────────────────────────────────
        BalanceLabelFormatter.formatInto(new StringBuilder().append(isRevert ? "−₹" : "₹"), safe(d[0]), holder.amount);

        // ── bet number ─────────────────────────────────────────────────
        holder.bid.setText(isRevert ? "—" : (!sub.isEmpty() ? sub : (gameName.isEmpty() ? "—" : gameName)));

        // ── colours + badge label: won=green, reverted=red, category "1"=grey ──
        if (holder.badge != null)
            holder.badge.setBackgroundResource(isRevert
                    ? R.drawable.bg_win_badge_revert
                    : isNotDecl ? R.drawable.bg_win_badge_grey
                    : R.drawable.bg_win_badge);
        // The null checks let the card layout omit the badge, accent or badge label without
        // crashing.
        if (holder.accent != null)
            holder.accent.setBackgroundResource(isRevert
                    ? R.drawable.bg_win_accent_revert
                    : isNotDecl ? R.drawable.bg_win_accent_grey
                    : R.drawable.bg_win_accent);
        if (holder.badgeLabel != null) {
            boolean won = !isRevert && !isNotDecl;
            // Both reverted and grey rows use the win_reverted_badge string. Only the text colour
            // tells them apart.
            holder.badgeLabel.setText(won ? R.string.won : R.string.win_reverted_badge);
            holder.badgeLabel.setTextColor(isRevert ? 0xFFFFCDD2 : isNotDecl ? 0xFFECEFF1 : 0xFFC8E6C9);
        }
        holder.type.setTextColor(isRevert ? 0xFFB71C1C : isNotDecl ? 0xFF546E7A : 0xFF2E7D32);

        // ── bet amount ─────────────────────────────────────────────────
        holder.bet.setText(d.length > 8 && !safe(d[8]).isEmpty()
                ? ("₹" + safe(d[8])) : "—");

        // ── balance detail footer ──────────────────────────────────────
        BalanceLabelFormatter.formatInto(new StringBuilder("₹"), safe(d[1]), holder.balBefore);
        // Column 2 is the balance after the credit, shown under the same rupee prefix as the
        // balance before.
        BalanceLabelFormatter.formatInto(new StringBuilder("₹"), safe(d[2]), holder.balAfter);

        // ── game id ────────────────────────────────────────────────────
        BalanceLabelFormatter.formatInto(new StringBuilder("Game ID  "), safe(d[5]), holder.gameId);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateData(List<String[]> newData) {
        // Replaces the reference without copying it and redraws every row, with no item-level
        // animation.
        this.mData = newData;
        notifyDataSetChanged();
    }

    private static String safe(String s) {
        // Trims so that whitespace-only values count as empty in the isEmpty checks above.
        return s == null ? "" : s.trim();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View badge, accent;
        TextView bet, type, date, time, amount, bid;
        TextView badgeLabel;
        TextView balBefore, balAfter, gameId;

        public ViewHolder(View view) {
            super(view);
            badge      = view.findViewById(R.id.win_badge);
            badgeLabel = view.findViewById(R.id.win_badge_label);
            accent    = view.findViewById(R.id.win_accent);
            bet       = view.findViewById(R.id.win_bet);
            type      = view.findViewById(R.id.win_type);
            date      = view.findViewById(R.id.win_date);
            time      = view.findViewById(R.id.win_time);
            amount    = view.findViewById(R.id.win_amount);
            bid       = view.findViewById(R.id.win_bid);
            balBefore = view.findViewById(R.id.win_bal_before);
            balAfter  = view.findViewById(R.id.win_bal_after);
            gameId    = view.findViewById(R.id.win_gameid);
        }
    }
}
