/*
 * Binds bid history rows to history_card views, each row a String array with fixed column
 * positions. Index 5 is the type, 1 the date, 2 the time, 3 the tvgametime field and 4 the bid.
 * Indices 0, 6 and 7 are the point, before and after amounts, each sent through
 * BalanceLabelFormatter with a rupee prefix. Indices 10 and 11 are optional, but every array needs
 * at least eight entries, and updateData replaces the whole list.
 */
package com.zalvetec.sgonline.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.BalanceLabelFormatter;
import com.zalvetec.sgonline.R;

import java.util.List;

public class AdapterBidHistory extends RecyclerView.Adapter<AdapterBidHistory.ViewHolder> {
    View view;
    private final LayoutInflater mInflater;
    private final Context context;
    /**
     * Not final, because updateData swaps in a new list.
     */
    private List<String[]> mData;

    public AdapterBidHistory(Context context, List<String[]> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context=context;
    }


    @NonNull
    @Override
    public AdapterBidHistory.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = mInflater.inflate(R.layout.history_card, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull AdapterBidHistory.ViewHolder holder, int position) {
        // Columns 0 to 7 are read without a length check, so an array with fewer than eight
        // entries throws ArrayIndexOutOfBoundsException.
        holder.textViewType.setText(mData.get(position)[5]);
        holder.textViewDate.setText(mData.get(position)[1]);
        holder.textViewTime.setText(mData.get(position)[2]);
        holder.textViewBid.setText(mData.get(position)[4]);
        BalanceLabelFormatter.setAmountLabel(new StringBuilder("₹"), mData.get(position)[0], holder.textViewPoint);
        BalanceLabelFormatter.setAmountLabel(new StringBuilder("₹"), mData.get(position)[6], holder.textViewBefore);
        BalanceLabelFormatter.setAmountLabel(new StringBuilder("₹"), mData.get(position)[7], holder.textViewAfter);
        holder.textViewGTime.setText(mData.get(position)[3]);

        // Show the bid result only for won or lost bids; [10] is the status, [11] the winnings.
        String status = (mData.get(position).length > 10 && mData.get(position)[10] != null)
                ? mData.get(position)[10] : "";
        // Winnings is trimmed, but status is compared exactly and case-sensitively, so "Won" or "
        // won" hides the result.
        String winnings = (mData.get(position).length > 11 && mData.get(position)[11] != null)
                ? mData.get(position)[11].trim() : "";

        if ("won".equals(status)) {
            // With no winnings the amount passed is "", otherwise " ₹" plus the trimmed value,
            // e.g. winnings "250" gives " ₹250".
            BalanceLabelFormatter.setAmountLabel(
                    new StringBuilder("🎉 Congratulations! You won"),
                    winnings.isEmpty() ? "" : " ₹" + winnings,
                    holder.textViewResult);
            holder.textViewResult.setTextColor(0xFF1B7F3B);           // green
            holder.textViewResult.setBackgroundResource(R.drawable.bg_result_won);
            holder.textViewResult.setVisibility(View.VISIBLE);
        } else if ("lost".equals(status)) {
            holder.textViewResult.setText("Better luck next time 🍀");
            holder.textViewResult.setTextColor(0xFF6B7280);           // grey
            holder.textViewResult.setBackgroundResource(R.drawable.bg_result_lost);
            holder.textViewResult.setVisibility(View.VISIBLE);
        } else {
            // Any other status, a missing one included, hides the view. Both visible branches also
            // reset colour and background, so a recycled holder never shows a previous row's
            // styling.
            holder.textViewResult.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
    /**
     * Redraws every row because the whole list is replaced; the passed list becomes the adapter's
     * backing data.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updateData(List<String[]> newData) {
        this.mData = newData;
        notifyDataSetChanged();
    }
    public  class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewGTime,textViewType,textViewDate,textViewTime,textViewBid,textViewPoint,textViewBefore,textViewAfter,textViewResult;
        
        public ViewHolder(View view) {
            super(view);


            textViewGTime=view.findViewById(R.id.tvgametime);
            textViewType=view.findViewById(R.id.game_type_his);
            textViewDate=view.findViewById(R.id.date_his);
            textViewTime=view.findViewById(R.id.time2_his);
            textViewBid=view.findViewById(R.id.numbers_text);
            textViewPoint=view.findViewById(R.id.numbers_text1);
            textViewBefore=view.findViewById(R.id.amount_his);
            textViewAfter=view.findViewById(R.id.amount_his1);
            textViewResult=view.findViewById(R.id.bid_result);

        }

    }
}
