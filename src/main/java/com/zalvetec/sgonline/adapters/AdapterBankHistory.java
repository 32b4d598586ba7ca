/*
 * Binds a list of BankHistory records to bank_history_card rows in a RecyclerView. Each text field
 * goes through isEmpty and falls back to a dash or an empty string when it has no value, and a
 * missing UPI hides its whole block. Because the badge depends only on position, the order of the
 * caller's list decides which account is marked current.
 */
package com.zalvetec.sgonline.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.api.response.BankHistory;

import java.util.List;

/** Renders {@link BankHistory} rows. The first row shows a "Current" badge. */
public class AdapterBankHistory extends RecyclerView.Adapter<AdapterBankHistory.ViewHolder> {
    private final LayoutInflater mInflater;
    /**
     * Kept as the caller's list; getItemCount and binding read it directly, so changes made to it
     * show only after the adapter is notified.
     */
    private final List<BankHistory> mData;

    public AdapterBankHistory(Context context, List<BankHistory> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    /**
     * Null, blank after trimming, and the text "null" in any letter case all count as empty, e.g.
     * "NULL" and "   ".
     */
    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty() || s.equalsIgnoreCase("null");
    }

    // Mask all but the last 4 digits of an account number, e.g. "1234567890" -> "•••• 7890"
    private static String maskAccount(String acc) {
        if (isEmpty(acc)) return "•••• ----";
        String a = acc.trim();
        // Four or fewer characters are shown in full after the dots, e.g. "123" becomes "••••
        // 123".
        if (a.length() <= 4) return "•••• " + a;
        return "•••• " + a.substring(a.length() - 4);
    }

    @NonNull
    @Override
    public AdapterBankHistory.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.bank_history_card, parent, false);
        return new AdapterBankHistory.ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull AdapterBankHistory.ViewHolder holder, int position) {
        BankHistory b = mData.get(position);

        holder.name.setText(isEmpty(b.getName()) ? "—" : b.getName());
        // Only the account number is trimmed before display, e.g. " 1234 " shows as "A/C 1234";
        // name and IFSC are shown as stored.
        holder.acc.setText(isEmpty(b.getAccno()) ? "A/C —" : "A/C " + b.getAccno().trim());
        holder.ifsc.setText(isEmpty(b.getIfsc()) ? "—" : b.getIfsc());

        if (isEmpty(b.getUpi())) {
            // Both branches set visibility because a recycled holder keeps whatever the previous
            // row set.
            holder.upiBlock.setVisibility(View.GONE);
        } else {
            holder.upiBlock.setVisibility(View.VISIBLE);
            holder.upi.setText(b.getUpi());
        }

        holder.date.setText(isEmpty(b.getDate()) ? "" : b.getDate());
        holder.time.setText(isEmpty(b.getTime()) ? "" : b.getTime());

        // Set on every bind so a holder recycled from row 0 does not keep the badge at another
        // position.
        holder.current.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up each view once when the holder is created, so binding only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView acc;
        TextView ifsc;
        TextView upi;
        LinearLayout upiBlock;
        TextView date;
        TextView time;
        TextView current;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_bh_name);
            acc = itemView.findViewById(R.id.tv_bh_acc);
            ifsc = itemView.findViewById(R.id.tv_bh_ifsc);
            upi = itemView.findViewById(R.id.tv_bh_upi);
            upiBlock = itemView.findViewById(R.id.ll_bh_upi);
            date = itemView.findViewById(R.id.tv_bh_date);
            time = itemView.findViewById(R.id.tv_bh_time);
            current = itemView.findViewById(R.id.tv_bh_current);
        }
    }
}
