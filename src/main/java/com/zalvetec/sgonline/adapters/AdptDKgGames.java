/*
 * Binds each row of string fields to one game card in a RecyclerView, one card per row of the list
 * given to the constructor. Binding composes the title and the open and close labels through
 * BalanceLabelFormatter, shows field 1 in the result slot and sets the status line from field 8.
 * The adapter reads the list it was handed directly, so it sees later changes to that list once
 * the RecyclerView is told of them.
 */
package com.zalvetec.sgonline.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.BalanceLabelFormatter;
import com.zalvetec.sgonline.R;

import java.util.List;

public class AdptDKgGames extends RecyclerView.Adapter<AdptDKgGames.ViewHolder> {

    /**
     * Holds the most recently inflated card; each call to onCreateViewHolder overwrites it.
     */
    View view;
    private final LayoutInflater mInflater;
    private final List<String[]> mData;
    /**
     * Used only to resolve status and text colours from resources while binding.
     */
    private final Context context;


    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView textViewTitle;
        TextView textViewTime;
        TextView textViewPlay;
        TextView textViewStatus;
        TextView textViewopenTime;
        TextView textViewcloseTime;
        CardView cardViewKg;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.title_gn);
            textViewTime=  itemView.findViewById(R.id.game_result);
            textViewPlay = itemView.findViewById(R.id.playnow);
            textViewStatus = itemView.findViewById(R.id.game_status);
            textViewopenTime = itemView.findViewById(R.id.openTime);
            textViewcloseTime = itemView.findViewById(R.id.closeTime);
            cardViewKg = itemView.findViewById(R.id.game_cardkg);
        }
    }

    public AdptDKgGames(Context context, List<String[]> data){
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public AdptDKgGames.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView itself adds the card to its
        // parent.
        view = mInflater.inflate(R.layout.kg_card, parent, false);

        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {



        // Title reads field 4 "-" field 5, then field 7, "-" and field 6; indexes up to 8 are read
        // directly, so each row must have at least nine entries.
        BalanceLabelFormatter.setLabel(new StringBuilder().append(mData.get(position)[4]).append("-").append(mData.get(position)[5]).append(mData.get(position)[7]).append("-"), mData.get(position)[6], holder.textViewTitle);
        // Field 2 is the open time and field 3 the close time, each shown after its prefix.
        BalanceLabelFormatter.setLabel(new StringBuilder("Open: "), mData.get(position)[2], holder.textViewopenTime);
        BalanceLabelFormatter.setLabel(new StringBuilder("Close: "), mData.get(position)[3], holder.textViewcloseTime);
        holder.textViewTime.setText(mData.get(position)[1]);
        // The colour is set on every bind because holders are reused for other rows.
        holder.textViewTime.setTextColor(context.getColor(R.color.black));
        // The play button is hidden on every card this adapter binds.
        holder.textViewPlay.setVisibility(View.GONE);
        // Field 8 is the game state: "1" and "2" both show as running, "0" as closed.
        if("1".equals(mData.get(position)[8])){
            holder.textViewStatus.setText("Game is running for today");
            holder.textViewStatus.setTextColor(context.getColor(R.color.ruuning));
        } else if ("2".equals(mData.get(position)[8])) {
            holder.textViewStatus.setText("Game is running for today");
            holder.textViewStatus.setTextColor(context.getColor(R.color.ruuning));
        } else if ("0".equals(mData.get(position)[8])) {
            holder.textViewStatus.setText("Game is closed for today");
            holder.textViewStatus.setTextColor(context.getColor(R.color.closed));
        }

    }
}
