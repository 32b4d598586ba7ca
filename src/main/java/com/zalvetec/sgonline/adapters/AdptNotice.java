/*
 * Shows a list of notices as cards, one per String[] row, each titled with the fixed text "SG
 * Online". Column 1 is the message. Columns 2 and 3 go to BalanceLabelFormatter.formatInto, joined
 * by a tab, to fill the time view. The adapter reads the caller's list directly, so the caller's
 * changes appear after a notify call.
 */
package com.zalvetec.sgonline.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.BalanceLabelFormatter;
import com.zalvetec.sgonline.R;

import java.util.List;

public class AdptNotice extends RecyclerView.Adapter<AdptNotice.ViewHolder> {
    /**
     * Each row array must have at least four entries, because binding reads indexes 1 to 3. A
     * shorter row throws ArrayIndexOutOfBoundsException during binding.
     */
    private final List<String[]> mData;
    private final LayoutInflater mInflater;
    View view;


    public AdptNotice(Context context, List<String[]> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }


    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view field is overwritten on every inflate, so it only holds the most recently
        // created card.
        view = mInflater.inflate(R.layout.notice_card, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textViewTitle.setText("SG Online");
        holder.textViewmsg.setText(mData.get(position)[1]);
        // A row whose column 2 is "X" and column 3 is "Y" passes "X\t" as the builder and "Y" as
        // the second argument.
        BalanceLabelFormatter.formatInto(new StringBuilder().append(mData.get(position)[2]).append("\t"), mData.get(position)[3], holder.textViewTime);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle, textViewmsg, textViewTime;

        public ViewHolder(View itemView) {
            super(itemView);
            // The ids do not match the field names: option_types1 feeds the time text and
            // option_number1 feeds the message.
            textViewTitle = itemView.findViewById(R.id.option_points1);
            textViewTime = itemView.findViewById(R.id.option_types1);
            textViewmsg = itemView.findViewById(R.id.option_number1);

        }
    }


}
