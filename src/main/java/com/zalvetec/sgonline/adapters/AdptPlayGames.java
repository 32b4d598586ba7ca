package com.zalvetec.sgonline.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.BalanceLabelFormatter;
import com.zalvetec.sgonline.R;

import java.util.List;

public class AdptPlayGames extends RecyclerView.Adapter<AdptPlayGames.ViewHolder> {

    /** Background for a row that was just added to the betting slip. */
    private static final int HIGHLIGHT_BG = Color.parseColor("#FFF3C4");

    private final List<String[]> mData;
    private final LayoutInflater mInflater;
    private final Context context;
    private final android.widget.Button btn_submit;
    View view;
    private AdptPlayGames.ItemClickListener mClickListener;

    /** When true the slip shows the most recently added row at the top. */
    private boolean newestFirst = false;
    /** Dataset index (not display row) of the bet that was just added; -1 = none. */
    private int latestFrom = -1;

    public AdptPlayGames(Context context, List<String[]> data, android.widget.Button btn_submit) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
        this.btn_submit = btn_submit;
    }

    /** Toggle whether the slip shows newest bets at the top. */
    public void setNewestFirst(boolean newestFirst) {
        this.newestFirst = newestFirst;
    }

    public boolean isNewestFirst() {
        return newestFirst;
    }

    /** Mark the just-added bet (a dataset index) and refresh so it highlights. */
    public void markAdded(int from) {
        this.latestFrom = from;
        // A full refresh is needed because every row from latestFrom onward changes its highlight,
        // not just one.
        notifyDataSetChanged();
    }

    /** Map a display row to the underlying dataset index. */
    private int dataIndex(int position) {
        // With newestFirst, display row 0 maps to the last dataset entry, so for 5 bets row 0 is
        // index 4 and row 4 is index 0. Every dataset read goes through this so both orders stay
        // in step.
        return newestFirst ? (mData.size() - 1 - position) : position;
    }


    // inflates the row layout from xml when needed
    @Override
    public AdptPlayGames.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = mInflater.inflate(R.layout.addedgame, parent, false);
        return new AdptPlayGames.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int idx = dataIndex(position);
        String gameType = mData.get(idx)[2];

        // Row delete button — removes only this specific row.
        holder.deleteButton.setOnClickListener(v -> onDeleteClicked(holder, v));

        // Highlight rows from the just-added index onward; all others white.
        boolean highlight = latestFrom >= 0 && idx >= latestFrom;
        holder.card.setCardBackgroundColor(highlight ? HIGHLIGHT_BG : 0xFFFFFFFF);

        // The marker text is appended only on highlighted rows; others get an empty suffix so a
        // recycled view loses an old marker.
        BalanceLabelFormatter.formatInto(new StringBuilder("Number : ").append(mData.get(idx)[0]), highlight ? "   ✓ Added" : "", holder.textView_digit);
        if (highlight) {
            holder.itemView.setAlpha(0.35f);
            holder.itemView.animate().alpha(1f).setDuration(350).start();
        } else {
            // Alpha is reset on plain rows because a recycled view may still carry the faded start
            // of the highlight animation.
            holder.itemView.setAlpha(1f);
        }

        holder.textView_number.setText("Point : " + mData.get(idx)[1]);

        // Types 3 to 7 show Open, 8 to 11 Close, 21 to 23 the sangam labels. Any other value
        // leaves the previous text of a recycled view in place, and a non-numeric index 2 throws
        // NumberFormatException.
        if (Integer.parseInt(gameType) == 3) {
            holder.textView_name.setText("Game : Open");
        } else if (Integer.parseInt(gameType) == 4) {
            holder.textView_name.setText("Game : Open");
        } else if (Integer.parseInt(gameType) == 5) {
            holder.textView_name.setText("Game : Open");
        } else if (Integer.parseInt(gameType) == 6) {
            holder.textView_name.setText("Game : Open");
        } else if (Integer.parseInt(gameType) == 7) {
            holder.textView_name.setText("Game : Open");
        } else if (Integer.parseInt(gameType) == 8) {
            holder.textView_name.setText("Game : Close");
        } else if (Integer.parseInt(gameType) == 9) {
            holder.textView_name.setText("Game : Close");
        } else if (Integer.parseInt(gameType) == 10) {
            holder.textView_name.setText("Game : Close");
        } else if (Integer.parseInt(gameType) == 11) {
            holder.textView_name.setText("Game : Close");
        } else if (Integer.parseInt(gameType) == 21) {
            holder.textView_name.setText("Game : Half Sangam A");
        } else if (Integer.parseInt(gameType) == 22) {
            holder.textView_name.setText("Game : Half Sangam B");
        } else if (Integer.parseInt(gameType) == 23) {
            holder.textView_name.setText("Game : Full Sangam");
        }
    }

    /** Remove a single bet row from the slip and update totals. */
    private void onDeleteClicked(ViewHolder holder, View v) {
        // The holder's current position is read at click time rather than captured at bind, since
        // earlier deletions shift rows.
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;
        int idx = dataIndex(pos);
        mData.remove(idx);
        // Shifts the highlight start down so it still points at the same bet after an earlier row
        // is removed; if it runs past the end it is cleared to -1.
        if (latestFrom > idx) latestFrom--;
        if (latestFrom >= mData.size()) latestFrom = -1;

        // refresh the submit total
        String count = String.valueOf(mData.size());
        int total = 0;
        // Index 1 must parse as an int; the total is the plain sum, for example 10, 20 and 50 give
        // amt 80.
        for (int i = 0; i < mData.size(); i++) total += Integer.parseInt(mData.get(i)[1]);
        if (mData.size() == 0) btn_submit.setText("SUBMIT");
        else btn_submit.setText("SUBMIT (bids : " + count + ", amt : " + total + ")");

        notifyItemRemoved(pos);
        // Rebinds the rows after the removed one so their positions and highlight state refresh.
        notifyItemRangeChanged(pos, mData.size());
    }


    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView_number, textView_name, textView_digit;
        ImageView deleteButton;
        CardView card;

        public ViewHolder(View itemView) {
            super(itemView);
            // The inflated root of the row layout must itself be a CardView or this cast fails.
            card = (CardView) itemView;
            textView_digit = itemView.findViewById(R.id.option_number);
            textView_number = itemView.findViewById(R.id.option_points);
            textView_name = itemView.findViewById(R.id.option_types);
            deleteButton = itemView.findViewById(R.id.delete_data);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // The position passed is the display row, not the dataset index; map it with getItem.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }

    }

    // convenience method for getting data at click position
    public String getItem(int position) {
        // Uses the same display-to-dataset mapping as binding, so the returned number matches what
        // the row shows.
        return mData.get(dataIndex(position))[0];
    }

    // allows clicks events to be caught
    public void setClickListener(AdptPlayGames.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


}
