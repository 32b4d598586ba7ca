/*
 * Shows game cards in a RecyclerView, one per String array row: slot 0 is an id, 1 a name, 2 and 3
 * the open and close labels, 4 to 7 the parts of a result label, and optionally 8 a status, 9 a
 * card colour and 10 a weekly-off flag. When slot 8 is filled, binding uses the row's own status;
 * otherwise it asks the times-now endpoint for each row. Binding then styles the card, switching
 * to white text on dark backgrounds so the text stays readable. The card opens a status sheet, and
 * the chart button opens ChartActivity. Play asks the endpoint again, then either starts
 * SelectKgGameActivity or shows the sheet. Status "1" and "2" count as playable, with "2"
 * switching the play type to "jd"; "0" means closed and "3" holiday.
 */
package com.zalvetec.sgonline.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.BalanceLabelFormatter;
import com.zalvetec.sgonline.ChartActivity;
import com.zalvetec.sgonline.GameStatusSheet;
import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.ResultDialog;
import com.zalvetec.sgonline.SelectKgGameActivity;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.TimesNowKg;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

public class AdptKgGames extends RecyclerView.Adapter {
    private final LayoutInflater mInflater;
    /**
     * Holds the row view inflated most recently; each onCreateViewHolder call overwrites it.
     */
    View view;

    /**
     * Has no range check, so callers must pass a live position, as onKgChartClick does.
     */
    private void openChartAt(int position) {
        Intent intent = new Intent(context, ChartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("chart_oid", mData.get(position)[0]);
        intent.putExtra("chart_name", mData.get(position)[1]);
        intent.putExtra("chart_mode", "kg");
        context.startActivity(intent);
    }

    /**
     * Turns null into empty text, so the isEmpty and equals checks on optional slots never throw.
     */
    private static String safe(String s) {
        return s == null ? "" : s.trim();
    }

    private void showStatusSheet(int pos, String status) {
        if (pos < 0 || pos >= mData.size()) {
            return;
        }
        String[] d = mData.get(pos);
        // Optional slot 10 is read only when the row has more than 10 entries; otherwise
        // weekly-off is false.
        boolean weeklyOff = d.length > 10 && "1".equals(safe(d[10]));
        boolean playable = "1".equals(status) || "2".equals(status);
        // The subtitle joins slots 4, 5, 7 and 6; for example, "123", "4", "5", "678" gives
        // "123-45-678".
        GameStatusSheet.show(
                context,
                safe(d[1]),
                safe(d[4]) + "-" + safe(d[5]) + safe(d[7]) + "-" + safe(d[6]),
                safe(d[2]),
                safe(d[3]),
                status,
                weeklyOff,
                playable ? () -> onPlaySheetClick(d, status) : null,
                () -> onChartSheetClick(d));
    }

    private void onPlaySheetClick(String[] d, String status) {
        Intent intent = new Intent(context, SelectKgGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("gmpos", d[0]);
        intent.putExtra("gmnm", d[1]);
        // Status "2" gives play type "jd"; every other status reaching here gives "normal".
        intent.putExtra("gmtype", "2".equals(status) ? "jd" : "normal");
        context.startActivity(intent);
    }

    private void onChartSheetClick(String[] d) {
        Intent intent = new Intent(context, ChartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("chart_oid", d[0]);
        intent.putExtra("chart_name", d[1]);
        intent.putExtra("chart_mode", "kg");
        context.startActivity(intent);
    }

    // Card tap: status sheet using the row's own status, "0" when missing.
    void onCardClick(ViewHolder holder, View v) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // A missing or blank slot 8 maps to "0", so the sheet opens as closed with no play action.
        String status = mData.get(position).length > 8 ? safe(mData.get(position)[8]) : "";
        showStatusSheet(position, status.isEmpty() ? "0" : status);
    }

    void onKgChartClick(ViewHolder holder, View v) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        openChartAt(position);
    }

    private Activity act() {
        return context instanceof Activity ? (Activity) context : null;
    }

    void onTimesNowClick(int position, ViewHolder holder, View v) {
        // The request runs asynchronously; its callback later updates the holder passed in and
        // reads rows at the position captured when the row was bound.
        UrlFile.getInstance1().getMyApi1().timesNowKg(mData.get(position)[0]).enqueue(new Callback<TimesNowKg>() {
            @Override
            public void onResponse(Call<TimesNowKg> call, Response<TimesNowKg> response) {
                // A response with a null body is ignored with no message.
                TimesNowKg timesNowKg = response.body();
                if (timesNowKg != null) {
                    if(Objects.equals(timesNowKg.getStatus(), "true"))
                    {
                        // The status code arrives in the date field. "1" and "2" start play at
                        // once with type normal or jd; "0" marks the row closed and opens the
                        // sheet; "3" opens the sheet without changing the text; any other value
                        // does nothing.
                        if(timesNowKg.getDate().equals("1"))
                        {
                            holder.textViewStatus.setText(R.string.game_running);
                            holder.textViewStatus.setTextColor(context.getColor(R.color.ruuning));
                            Intent intent = new Intent(context, SelectKgGameActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("gmpos",mData.get(position)[0]);
                            intent.putExtra("gmnm", mData.get(position)[1]);
                            intent.putExtra("gmtype", "normal");
                            context.startActivity(intent);
                        }   else if(timesNowKg.getDate().equals("2"))
                        {
                            holder.textViewStatus.setText(R.string.game_running);
                            holder.textViewStatus.setTextColor(context.getColor(R.color.ruuning));
                            Intent intent = new Intent(context, SelectKgGameActivity.class);
                            intent.putExtra("gmpos",mData.get(position)[0]);
                            intent.putExtra("gmnm", mData.get(position)[1]);
                            intent.putExtra("gmtype", "jd");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        else if(timesNowKg.getDate().equals("0"))
                        {
                            holder.textViewStatus.setText(R.string.game_closed);
                            holder.textViewStatus.setTextColor(context.getColor(R.color.closed));
                            showStatusSheet(position, timesNowKg.getDate());
                        }
                        else if(timesNowKg.getDate().equals("3"))
                        {
                            showStatusSheet(position, timesNowKg.getDate());
                        }

                    }else if (Objects.equals(timesNowKg.getStatus(), "false")) {
                        ResultDialog.error(act(), timesNowKg.getMessage());
                    }
              }
            }
            @Override
            public void onFailure(Call<TimesNowKg> call, Throwable t) {
                // On a network failure, the message is logged and an error dialog is shown with no
                // message text.
                Log.e("error", String.valueOf(t.getMessage()));
                ResultDialog.error(act(), null);

            }

        });


    }

    private final List<String[]> mData;
    private final Context context;
    public AdptKgGames(Context context, List<String[]> data) {
        mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }


    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle;
        TextView textViewStatus;
        TextView textViewopenTime;
        TextView textViewcloseTime;
        TextView textViewTime;
        TextView textViewPlay;
        CardView cardViewKg;
        View chartBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.title_gn);
            textViewTime = itemView.findViewById(R.id.game_result);
            textViewPlay = itemView.findViewById(R.id.playnow);
            chartBtn = itemView.findViewById(R.id.iv_chart);
            textViewStatus = itemView.findViewById(R.id.game_status);
            textViewopenTime = itemView.findViewById(R.id.openTime);
            textViewcloseTime = itemView.findViewById(R.id.closeTime);
            cardViewKg = itemView.findViewById(R.id.game_cardkg);
        }


    }


    // Maps a status code onto the status text and colour.
    private void applyKgStatus(ViewHolder holder, String status) {
        // Without the weekly-off flag, a closed row shows the general closed text.
        applyKgStatus(holder, status, false);
    }

    private void applyKgStatus(ViewHolder holder, String status, boolean weeklyOff) {
        // A null status leaves the holder's previous text and colour untouched.
        if (status == null) {
            return;
        }
        if (status.equals("1") || status.equals("2")) {
            holder.textViewStatus.setText(R.string.game_running);
            holder.textViewStatus.setTextColor(context.getColor(R.color.ruuning));
        } else if (status.equals("0")) {
            holder.textViewStatus.setText(weeklyOff ? "Closed today (weekly off)" : "Game is closed for today");
            holder.textViewStatus.setTextColor(context.getColor(R.color.closed));
        } else if (status.equals("3")) {
            // Clears the open and close labels. During binding this runs before those labels are
            // written further down, so they reappear. From the network callback it runs after
            // them, so they stay empty.
            holder.textViewopenTime.setText("");
            holder.textViewcloseTime.setText("");
            holder.textViewStatus.setText(R.string.game_holiday);
            holder.textViewStatus.setTextColor(context.getColor(R.color.holiday));
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The cast holds because onCreateViewHolder only creates this class's ViewHolder.
        onBindViewHolder((ViewHolder) holder, position);
    }

    // binds the data to the TextView in each row
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // Slot 8 is read only when the row has more than 8 entries.
        String serverStatus = mData.get(position).length > 8 ? mData.get(position)[8] : null;
        boolean fromServer = serverStatus != null && !serverStatus.isEmpty();

        if (fromServer) {
            applyKgStatus(holder, serverStatus, mData.get(position).length > 10 && "1".equals(safe(mData.get(position)[10])));
        } else {
            // No status in the row: fetch it from the times-now endpoint.
            UrlFile.getInstance1().getMyApi1().timesNowKg(mData.get(position)[0]).enqueue(new Callback<TimesNowKg>() {
                @Override
                public void onResponse(Call<TimesNowKg> call, Response<TimesNowKg> response) {
                    TimesNowKg timesNowKg = response.body();
                    if (timesNowKg != null) {
                        if (Objects.equals(timesNowKg.getStatus(), "true")) {
                            // The status is applied only if the holder is still bound to the same
                            // position, so a recycled holder never shows another row's status.
                            if (holder.getAdapterPosition() == position) {
                                applyKgStatus(holder, timesNowKg.getDate());
                            }
                        } else if (Objects.equals(timesNowKg.getStatus(), "false")) {
                            // A "false" reply shows an error dialog, even though the request came
                            // from binding and not from a tap.
                            ResultDialog.error(act(), timesNowKg.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<TimesNowKg> call, Throwable t) {
                    Log.e("error", String.valueOf(t.getMessage()));
                    ResultDialog.error(act(), null);
                }
            });
        }

        // Builds the title from slots 4, 5 and 7 as a prefix, with slot 6 as the value, matching
        // the layout of the sheet subtitle.
        BalanceLabelFormatter.applyLabel(
                new StringBuilder()
                        .append(mData.get(position)[4]).append("-")
                        .append(mData.get(position)[5]).append(mData.get(position)[7]).append("-"),
                mData.get(position)[6],
                holder.textViewTitle);
        Animation shakes = AnimationUtils.loadAnimation(context, R.anim.shakes);
        holder.textViewTitle.startAnimation(shakes);
        BalanceLabelFormatter.applyLabel(new StringBuilder().append("Open: "), mData.get(position)[2], holder.textViewopenTime);
        BalanceLabelFormatter.applyLabel(new StringBuilder().append("Close: "), mData.get(position)[3], holder.textViewcloseTime);

        // Fake bold draws the result text heavier without needing a bold font.
        holder.textViewTime.getPaint().setFakeBoldText(true);
        holder.textViewTime.setText(mData.get(position)[1]);

        String cardColor = mData.get(position).length > 9
                ? safe(mData.get(position)[9])
                : "";
        // Default colours are reset on every bind, so a recycled holder does not keep a previous
        // row's background or white text.
        int textColor = context.getColor(R.color.black);
        holder.cardViewKg.setCardBackgroundColor(context.getColor(R.color.white));
        holder.textViewTitle.setTextColor(textColor);
        holder.textViewopenTime.setTextColor(textColor);
        holder.textViewcloseTime.setTextColor(textColor);
        if (!cardColor.isEmpty()) {
            try {
                // Color.parseColor throws IllegalArgumentException on text it cannot read, which
                // leaves the defaults set above.
                int bg = Color.parseColor(cardColor);
                holder.cardViewKg.setCardBackgroundColor(bg);
                // Weighted luminance of the background from 0 to 1. For example, "#000080" gives
                // 0.0722*128/255 ≈ 0.036, which is below 0.55, so the text turns white. "#FFFF00"
                // gives about 0.928, so the text stays black.
                double luminance = (0.2126 * Color.red(bg)
                        + 0.7152 * Color.green(bg)
                        + 0.0722 * Color.blue(bg)) / 255.0;
                if (luminance < 0.55) {
                    textColor = Color.WHITE;
                }
                holder.textViewTitle.setTextColor(textColor);
                holder.textViewopenTime.setTextColor(textColor);
                holder.textViewcloseTime.setTextColor(textColor);
            } catch (IllegalArgumentException ignored) {
                // Invalid colour; keep the default colours.
            }
        }
        // The result text uses the same colour as the other labels, so it stays readable on a
        // coloured card.
        holder.textViewTime.setTextColor(textColor);


        // The card and chart listeners read the live adapter position when tapped, while the Play
        // listener uses the position captured at bind time.
        holder.cardViewKg.setOnClickListener(v -> onCardClick(holder, v));
        holder.chartBtn.setOnClickListener(v -> onKgChartClick(holder, v));
        holder.textViewPlay.setOnClickListener(v -> onTimesNowClick(position, holder, v));

        if (mData.get(position)[0] == "1") {
            holder.textViewStatus.setText(R.string.game_running);
            holder.textViewStatus.setTextColor(context.getColor(R.color.ruuning));
        } else if (mData.get(position)[0] == "2") {
            holder.textViewStatus.setText(R.string.game_running);
            holder.textViewStatus.setTextColor(context.getColor(R.color.ruuning));
        } else if (mData.get(position)[0] == "0") {
            holder.textViewStatus.setText(R.string.game_closed);
            holder.textViewStatus.setTextColor(context.getColor(R.color.closed));
        }
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        view = mInflater.inflate(R.layout.kg_card, parent, false);
        return new ViewHolder(view);
    }


}
