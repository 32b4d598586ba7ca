/*
 * Shows game rows in a RecyclerView; each row is a String array whose slot 2 is a time label, slot
 * 4 a "1"/"0" status and slot 5 the mode "ab" or "ks". Binding fills the card and sets three tap
 * targets: the info view opens a chart, the whole card opens a slot sheet, and the Play button
 * goes through onStatusClick. Play passes through checks in order: the device time zone, the
 * automatic date-and-time setting, the row status, and a clock comparison against the row's time.
 * When a check fails, the code shows a dialog or falls back to a non-playable slot sheet. Chart
 * and play screens start as new-task activities, with extras chosen by the row's mode.
 */
package com.zalvetec.sgonline.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.ChartActivity;
import com.zalvetec.sgonline.GameStatusSheet;
import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.ResultDialog;
import com.zalvetec.sgonline.SelectJackpotGameActivity;
import com.zalvetec.sgonline.SelectKsGameActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AdptGames extends RecyclerView.Adapter {
    private final LayoutInflater mInflater;
    /**
     * Holds the row view inflated most recently; each onCreateViewHolder call overwrites it.
     */
    View view;

    void onChartClick(int position, View v) {
        openChartAt(position);
    }

    /**
     * Reads the holder's live adapter position, so a row moved since binding still maps to its
     * data; NO_POSITION means the holder is detached, and the tap is dropped.
     */
    private void onPlayClick(ViewHolder holder, View v) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The sheet is playable only when slotOpen passes; region and auto-time are checked later,
        // when the sheet's play action fires.
        boolean enabled = slotOpen(position);
        openSlotSheet(position, enabled);
    }

    /**
     * Runs behind the sheet's play action and repeats every check at tap time, because the sheet
     * can stay open while the clock passes the row's time.
     */
    void onSlotPlay(int position) {
        if (!inRegion()) {
            notAvailable();
            return;
        }
        // autoTimeOn shows its own warning dialog when it returns false, so it runs before
        // slotOpen and the play is skipped without any further message.
        if (autoTimeOn() && slotOpen(position)) {
            launchPlay(position);
        }
    }

    /**
     * An out-of-range position returns false, so a stale index after the list shrinks gives a
     * closed result instead of an exception.
     */
    private boolean slotOpen(int position) {
        if (position < 0 || position >= mData.size()) {
            return false;
        }
        // The status field and the clock must both agree; for example, status "1" with a row time
        // already passed gives false.
        return "1".equals(mData.get(position)[4]) && clockAllows(position);
    }

    void openChartAt(int position) {
        openChart(position);
    }

    // Play button tap handler.
    void onStatusClick(String status, int position, View v) {
        if (!inRegion()) {
            notAvailable();
            return;
        }
        if (!autoTimeOn()) {
            return;
        }
        // The status was captured when the row was bound, so it can differ from what slotOpen
        // would read now; values other than "1" and "0" do nothing once the checks pass.
        boolean open = status.equals("1");
        if (open) {
            if (clockAllows(position)) {
                launchPlay(position);
            } else {
                openSlotSheet(position, false);
            }
        } else if (status.equals("0")) {
            openSlotSheet(position, false);
        }
    }

    private void openSlotSheet(int position, boolean playable) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        String[] d = mData.get(position);
        // Any mode other than "ks" gets the jackpot title, including unexpected values.
        boolean starline = "ks".equals(d[5]);
        // A null time label becomes empty, so trim and toUpperCase cannot throw.
        String windowName = d[2] == null ? "" : d[2].trim();
        String title = context.getString(starline ? R.string.sg_starline : R.string.sg_jackpot)
                + "  ·  " + windowName.toUpperCase(Locale.getDefault());
        // Passing null as the play action means the sheet offers no play; the chart action is
        // always supplied.
        GameStatusSheet.showSlot(context, title, d[1], windowName, playable,
                playable ? () -> onSlotPlay(position) : null,
                () -> openChart(position));
    }

    // This checks if date and time settings is set to automatic
    private boolean autoTimeOn() {
        try {
            // Any value other than 1 counts as off. The dialog's Settings button opens the system
            // date settings, but the method returns false at once, so the user must tap again
            // after changing the setting.
            if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME) != 1) {
                new AlertDialog.Builder(context).setTitle("Warning...")
                        .setMessage("Please update automatic date and time settings.")
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                context.startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean clockAllows(int position) {
        try {
            // The row time is parsed as 12-hour text such as "03:30 PM"; text that does not match
            // throws and is caught below.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date timeDate = sdf.parse(mData.get(position)[2]);

            if (timeDate == null) {
                return true;
            } else {
                // The current time is formatted with 24-hour hours plus the marker, and the row
                // time with 24-hour hours only.
                SimpleDateFormat sdf_currentTime = new SimpleDateFormat("HH:mm a", Locale.getDefault());
                String nowTime = sdf_currentTime.format(new Date());

                SimpleDateFormat sdf_openTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
                String dbTime = sdf_openTime.format(timeDate);

                // The two strings are compared lexically. For example, row "15:30" against now
                // "14:00 PM" gives '5' > '4', so the row is still allowed.
                return dbTime.compareTo(nowTime) >= 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private boolean inRegion() {
        // Depends only on the device's default time zone ID, not on location; three IDs are
        // accepted.
        String id = TimeZone.getDefault().getID();
        return id.equals("Asia/Kolkata")
                || id.equals("Asia/Calcutta")
                || id.equals("Asia/Mumbai");
    }

    private void launchPlay(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        String[] d = mData.get(position);
        // "ab" sends d[3] as gmpos, while "ks" sends d[0]; any other mode starts nothing.
        if (d[5].equals("ab")) {
            Intent intent = new Intent(context, SelectJackpotGameActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("gmpos", d[3]);
            intent.putExtra("gmnm", "Jackpot");
            intent.putExtra("gmtype", "normal");
            context.startActivity(intent);
        } else if (d[5].equals("ks")) {
            Intent intent = new Intent(context, SelectKsGameActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("gmpos", d[0]);
            intent.putExtra("gmnm", "Starline");
            intent.putExtra("gmtype", "normal");
            context.startActivity(intent);
        }
    }

    private void openChart(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        String[] d = mData.get(position);
        // Both modes send d[3] as the chart id and differ only in the name prefix and chart_mode;
        // other modes open nothing.
        if (d[5].equals("ks")) {
            Intent intent = new Intent(context, ChartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("chart_oid", d[3]);
            intent.putExtra("chart_name", "SG Starline " + d[2]);
            intent.putExtra("chart_mode", "ks");
            context.startActivity(intent);
        } else if (d[5].equals("ab")) {
            Intent intent = new Intent(context, ChartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("chart_oid", d[3]);
            intent.putExtra("chart_name", "SG Jackpot " + d[2]);
            intent.putExtra("chart_mode", "ab");
            context.startActivity(intent);
        }
    }

    /**
     * ResultDialog receives null when the adapter was built with a non-Activity context.
     */
    private Activity act() {
        return context instanceof Activity ? (Activity) context : null;
    }

    private void notAvailable() {
        ResultDialog.info(act(), context.getString(R.string.notify_error_title),
                context.getString(R.string.not_in_region));
    }

    /**
     * The caller's list is kept by reference, so later changes to it need a notify call before the
     * RecyclerView shows them.
     */
    private final List<String[]> mData;
    private final Context context;
    public AdptGames(Context context, List<String[]> data) {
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
        TextView textViewTime;
        TextView textViewPlay;

        View textViewInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.title_gn);
            textViewTime = itemView.findViewById(R.id.game_result);
            textViewPlay = itemView.findViewById(R.id.playnow);
            textViewInfo = itemView.findViewById(R.id.tv_info);
            textViewStatus = itemView.findViewById(R.id.game_status);
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView calls this raw-typed override; the cast holds because onCreateViewHolder
        // only creates this class's ViewHolder.
        onBindViewHolder((ViewHolder) holder, position);
    }

    // binds the data to the TextView in each row
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The status read here is captured by the Play listener, so a changed row needs a rebind
        // before Play reacts to the change.
        String myStatus = mData.get(position)[4];

        // This listener captures the position at bind time, unlike the card listener, which reads
        // the live position.
        holder.textViewInfo.setOnClickListener(v -> onChartClick(position, v));

        holder.textViewTitle.setText(mData.get(position)[2]);

        // The shake animation is loaded and started on every bind, so it replays each time a row
        // scrolls back into view.
        Animation shakes = AnimationUtils.loadAnimation(context, R.anim.shakes);
        holder.textViewTime.startAnimation(shakes);

        holder.textViewTime.setText(mData.get(position)[1]);
        holder.textViewTime.setTextColor(context.getColor(R.color.lightblue));
        holder.textViewTitle.setTextColor(context.getColor(R.color.black));

        // Whole card → slot sheet; Play button → play or slot sheet
        holder.itemView.setOnClickListener(v -> onPlayClick(holder, v));
        holder.textViewPlay.setOnClickListener(v -> onStatusClick(myStatus, position, v));

        // Only "1" and "0" set the status text; other values leave whatever a recycled holder
        // showed before.
        if (myStatus.equals("1")) {
            holder.textViewStatus.setText(R.string.game_running);
            holder.textViewStatus.setTextColor(context.getColor(R.color.ruuning));
        } else if (myStatus.equals("0")) {
            holder.textViewStatus.setText(R.string.game_closed);
            holder.textViewStatus.setTextColor(context.getColor(R.color.closed));
        }
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        view = mInflater.inflate(R.layout.card_popup, parent, false);
        return new ViewHolder(view);
    }


}
