/*
 * Shows game rates as card_rate rows, one per String array, with the title from index 1 in light
 * blue and the value from index 2 multiplied by 10 after the text "10 → ".
 */
package com.zalvetec.sgonline.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.R;

import java.util.List;

public class AdapterRateKg extends RecyclerView.Adapter<AdapterRateKg.ViewHolder> {
    View view;
    private final LayoutInflater mInflater;
    private final Context context;
    /**
     * Final with no update method, so the caller's list is the only data source for this adapter.
     */
    private final List<String[]> mData;

    public AdapterRateKg(Context context, List<String[]> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context=context;
    }


    @NonNull
    @Override
    public AdapterRateKg.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = mInflater.inflate(R.layout.card_rate, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull AdapterRateKg.ViewHolder holder, int position) {
        holder.textViewTitle.setText(mData.get(position)[1]);
        // The colour is set on every bind; Context.getColor needs API 23 or later.
        holder.textViewTitle.setTextColor(context.getColor(R.color.lightblue));
        // Index 2 is parsed as a float, multiplied by 10 and formatted with no decimals, e.g.
        // "9.5" gives "10 → 95". A non-numeric value throws NumberFormatException, and a null one
        // throws NullPointerException.
        holder.textViewRate.setText("10 → "+String.format("%.0f", Float.parseFloat(mData.get(position)[2])*10));

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public  class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle,textViewRate;
        public ViewHolder(View view) {
            super(view);
            textViewTitle=view.findViewById(R.id.textViewgname);
            textViewRate=view.findViewById(R.id.textViewgrate);

        }
    }
}
