package com.zalvetec.sgonline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom-sheet popup describing a game's current state — both sessions
 * running, close session only, holiday, or shut — plus the timings, and
 * offering "Play" (only while a session is running) and "View Chart" actions.
 */
public final class GameStatusSheet {

    private GameStatusSheet() {}

    // Game state passed in by the caller.
    public static final String ST_SHUT         = "0"; // both sessions over
    public static final String ST_OPEN_RUNNING = "1"; // open and close sessions running
    public static final String ST_CLOSE_ONLY   = "2"; // open over, close still running
    public static final String ST_HOLIDAY      = "3"; // holiday

    // Status colours.
    private static final int GREEN  = 0xFF1E9E56; // running
    private static final int RED    = 0xFFD32F2F; // shut / time over
    private static final int GREY   = 0xFF94A3B8; // over / holiday
    private static final int MAROON = 0xFF6A0129; // close-only headline

    /**
     * Builds and shows the status sheet.
     *
     * @param ctx        host context
     * @param name       display name
     * @param result     today's result, or null/empty if none yet
     * @param openTime   open time for the open row
     * @param closeTime  close time for the close row
     * @param state      one of the ST_* constants
     * @param weeklyOff  true if the game is closed because it is this
     *                   weekday’s weekly off — only meaningful when
     *                   {@code state} is {@link #ST_SHUT}; changes the
     *                   closed-state headline and note wording
     * @param onPlay     runs when "Play" is tapped (only offered at
     *                   {@link #ST_OPEN_RUNNING} and {@link #ST_CLOSE_ONLY})
     * @param onChart    runs when "View Chart" is tapped
     */
    public static void show(Context ctx, String name, String result,
                            String openTime, String closeTime, String state, boolean weeklyOff,
                            Runnable onPlay, Runnable onChart) {

        // Inflated with a null parent; the sheet supplies the container when the view is set as
        // its content.
        View root = LayoutInflater.from(ctx).inflate(R.layout.sheet_game_status, null, false);
        final BottomSheetDialog sheet = new BottomSheetDialog(ctx);
        sheet.setContentView(root);

        ((TextView) root.findViewById(R.id.gs_name)).setText(name);

        TextView gsResult = root.findViewById(R.id.gs_result);
        // Unlike showSlot, any non-blank text counts here, so a marker-only result such as "***"
        // is still shown.
        boolean hasResult = result != null && !result.trim().isEmpty();
        gsResult.setText(hasResult ? result : "");
        gsResult.setVisibility(hasResult ? View.VISIBLE : View.GONE);

        ((TextView) root.findViewById(R.id.gs_open_time)).setText(openTime);
        ((TextView) root.findViewById(R.id.gs_close_time)).setText(closeTime);

        TextView openState  = root.findViewById(R.id.gs_open_state);
        TextView closeState = root.findViewById(R.id.gs_close_state);
        TextView headline   = root.findViewById(R.id.gs_headline);
        TextView note       = root.findViewById(R.id.gs_note);

        boolean canPlay;

        // Matched with equals on the constant, so a null or unknown state never throws and falls
        // through to the shut branch.
        if (ST_HOLIDAY.equals(state)) {
            // Holiday — both sessions closed.
            pill(openState,  ctx.getString(R.string.gs_holiday), GREY);
            pill(closeState, ctx.getString(R.string.gs_holiday), GREY);
            headline.setText(R.string.gs_head_holiday);
            tint(headline, GREY);
            note.setText(R.string.gs_note_holiday);
            canPlay = false;
        } else if (ST_OPEN_RUNNING.equals(state)) {
            // Both open and close sessions are running.
            pill(openState,  ctx.getString(R.string.gs_running), GREEN);
            pill(closeState, ctx.getString(R.string.gs_running), GREEN);
            headline.setText(R.string.gs_head_both);
            tint(headline, GREEN);
            note.setText(R.string.gs_note_both);
            canPlay = true;
        } else if (ST_CLOSE_ONLY.equals(state)) {
            // Open session over, close session still running.
            pill(openState,  ctx.getString(R.string.gs_over),    GREY);
            pill(closeState, ctx.getString(R.string.gs_running), GREEN);
            headline.setText(R.string.gs_head_close_only);
            tint(headline, MAROON);
            note.setText(R.string.gs_note_close_only);
            canPlay = true;
        } else {
            // Shut (ST_SHUT) — or, if weeklyOff, this weekday's weekly off.
            // The off wording overrides the generic one.
            pill(openState,  ctx.getString(R.string.gs_over), GREY);
            pill(closeState, ctx.getString(R.string.gs_over), GREY);
            // weeklyOff only changes wording here; in every other branch it is ignored.
            headline.setText(weeklyOff ? R.string.gs_head_weekly_off : R.string.gs_head_shut);
            tint(headline, RED);
            note.setText(weeklyOff ? R.string.gs_note_weekly_off : R.string.gs_note_shut);
            canPlay = false;
        }

        TextView play = root.findViewById(R.id.gs_play);
        // Play needs both a running state and a non-null callback; either missing hides the
        // button.
        if (canPlay && onPlay != null) {
            play.setOnClickListener(v -> dismissThenRun(sheet, onPlay));
        } else {
            // No Play: hide it and let "View Chart" take the full width,
            // and drop the gap that separated the two buttons.
            play.setVisibility(View.GONE);
            View chart = root.findViewById(R.id.gs_chart);
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) chart.getLayoutParams();
            // The chart button's end margin only spaced it from Play; with Play gone it would
            // leave a gap on one side.
            lp.setMarginEnd(0);
            chart.setLayoutParams(lp);
        }

        // The chart button is always shown; a null onChart still dismisses the sheet and then does
        // nothing.
        root.findViewById(R.id.gs_chart).setOnClickListener(v -> dismissThenRun(sheet, onChart));

        sheet.show();
    }

    /** Closes the sheet, then runs the action if there is one. */
    static void dismissThenRun(BottomSheetDialog sheet, Runnable action) {
        // Dismissing first means an action that opens another screen never has this sheet left on
        // top of it.
        sheet.dismiss();
        if (action != null) action.run();
    }

    /**
     * Accepts a result as real only when it contains something other than
     * the "no result yet" markers (*, -) and spaces. Null, blank, or
     * marker-only means no result.
     */
    private static boolean isRealResult(String result) {
        if (result == null) return false;
        String s = result.trim();
        if (s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // One character outside the marker set is enough, so "1*-" counts as a result while "*
            // - *" does not.
            if (c != '*' && c != '-' && c != ' ') return true;
        }
        return false;
    }

    /**
     * Slot-only status popup. It shows the slot’s time and result with no
     * open row, and a play button that is removed once the slot can no
     * longer take bets:
     * <ul>
     *   <li>accepting bets → “running” headline (Play shown if given)</li>
     *   <li>bets closed    → “time over” headline (Play hidden)</li>
     * </ul>
     * The result, when real, is shown enlarged in either case.
     */
    public static void showSlot(Context ctx, String name, String result,
                                String closeTime, boolean accepting,
                                Runnable onPlay, Runnable onChart) {

        View root = LayoutInflater.from(ctx).inflate(R.layout.sheet_game_status, null, false);
        final BottomSheetDialog sheet = new BottomSheetDialog(ctx);
        sheet.setContentView(root);

        ((TextView) root.findViewById(R.id.gs_name)).setText(name);

        // Placeholder markers (*, -) count as no result.
        TextView gsResult = root.findViewById(R.id.gs_result);
        // This check also guards the trim on the next line, since it is false for a null result.
        boolean resultPresent = isRealResult(result);
        gsResult.setText(resultPresent ? result.trim() : "");
        gsResult.setVisibility(resultPresent ? View.VISIBLE : View.GONE);

        if (resultPresent) {
            // The result renders larger and more spaced than the default.
            gsResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            gsResult.setLetterSpacing(0.06f);
        }

        // A slot has no open time — collapse the open row entirely.
        root.findViewById(R.id.gs_open_row).setVisibility(View.GONE);

        // The close row moves up into the gap left by the hidden open row
        // and gets a little more top margin.
        View closeRow = root.findViewById(R.id.gs_close_row);
        LinearLayout.LayoutParams lpRow =
                (LinearLayout.LayoutParams) closeRow.getLayoutParams();
        // Converts 14dp to pixels for this screen, for example 42px at a density of 3.0.
        lpRow.topMargin = Math.round(14 * ctx.getResources().getDisplayMetrics().density);
        closeRow.setLayoutParams(lpRow);

        ((TextView) root.findViewById(R.id.gs_close_label)).setText(R.string.gs_slot_time);
        ((TextView) root.findViewById(R.id.gs_close_time)).setText(closeTime);

        TextView closeState = root.findViewById(R.id.gs_close_state);
        TextView headline   = root.findViewById(R.id.gs_headline);
        TextView note       = root.findViewById(R.id.gs_note);

        boolean canPlay;

        // Only accepting decides the state; whether a result has arrived does not change the
        // headline or Play.
        if (accepting) {
            // Bets are still being taken (regardless of whether a result has
            // landed): green running headline + play available.
            pill(closeState, ctx.getString(R.string.gs_running), GREEN);
            headline.setText(R.string.gs_head_slot_running);
            tint(headline, GREEN);
            note.setText(R.string.gs_note_slot_running);
            canPlay = true;
        } else {
            // Time is over (bets closed). Red headline regardless of whether
            // a result has since landed.
            pill(closeState, ctx.getString(R.string.gs_over), GREY);
            headline.setText(R.string.gs_head_slot_over);
            tint(headline, RED);
            note.setText(R.string.gs_note_slot_over);
            canPlay = false;
        }

        TextView play = root.findViewById(R.id.gs_play);
        if (canPlay && onPlay != null) {
            play.setOnClickListener(v -> dismissThenRunSlot(sheet, onPlay));
        } else {
            // No bets possible: hide the button and give "View Chart" the full
            // width, like a closed match game.
            play.setVisibility(View.GONE);
            View chart = root.findViewById(R.id.gs_chart);
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) chart.getLayoutParams();
            lp.setMarginEnd(0);
            chart.setLayoutParams(lp);
        }

        root.findViewById(R.id.gs_chart).setOnClickListener(
                v -> dismissThenRunSlot(sheet, onChart));

        sheet.show();
    }

    /** Closes the slot sheet, then runs the action if there is one. */
    static void dismissThenRunSlot(BottomSheetDialog sheet, Runnable action) {
        sheet.dismiss();
        if (action != null) action.run();
    }

    /** Sets a pill’s label + colour. */
    private static void pill(TextView tv, String text, int color) {
        tv.setText(text);
        tint(tv, color);
    }

    /** Recolours the view’s existing rounded background. */
    private static void tint(View v, int color) {
        Drawable bg = v.getBackground();
        // Only a GradientDrawable background is recoloured; any other background is left as is.
        if (bg instanceof GradientDrawable) {
            ((GradientDrawable) bg.mutate()).setColor(color);
        }
    }
}
