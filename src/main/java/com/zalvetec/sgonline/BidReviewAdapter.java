package com.zalvetec.sgonline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Bid review list: one row per {@code {num, pts}} pair, odd rows striped. The list height is
 * capped at {@link #MAX_ROWS} rows; past that it scrolls.
 */
public class BidReviewAdapter extends RecyclerView.Adapter<BidReviewAdapter.VH> {

    /** Visible rows before the list scrolls. */
    private static final int MAX_ROWS = 6;

    /** Row height in dp used to size the list. */
    private static final int ROW_DP = 40;

    /** Background colour of odd rows. */
    private static final int STRIPE = 0x1A6A0129;

    /** One cell pair per row: {number, points}. */
    private final List<String[]> bids;

    public BidReviewAdapter(List<String[]> bids) { this.bids = bids; }

    /**
     * Fill {@code list}: a fixed pixel height ({@code ROW_DP} × rows, at least one and at most
     * {@link #MAX_ROWS}), a linear layout manager and this adapter.
     */
    public static void attach(RecyclerView list, List<String[]> bids) {
        float d = list.getContext().getResources().getDisplayMetrics().density;
        android.view.ViewGroup.LayoutParams lp = list.getLayoutParams();
        // Rows are rounded to whole pixels before multiplying. With density 2.75 and 9 bids, 110
        // px times 6 gives 660 px; an empty list still gets one row.
        lp.height = Math.round(d * ROW_DP) * Math.max(1, Math.min(bids.size(), MAX_ROWS));
        list.setLayoutParams(lp);
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new BidReviewAdapter(bids));
    }

    /**
     * Sets the dialog width to 360dp, or the screen width minus 28dp if that is smaller; the
     * height wraps its content.
     */
    public static void sizeDialog(android.app.Dialog d) {
        android.view.Window w = d.getWindow();
        if (w == null) return;
        float den = d.getContext().getResources().getDisplayMetrics().density;
        int screen = d.getContext().getResources().getDisplayMetrics().widthPixels;
        int cap = Math.round(360 * den);
        // With density 3 and 1080 px, the width is min(1080, 996), which gives 996 px. Below about
        // 388 dp of screen, the 28 dp margin decides.
        w.setLayout(Math.min(cap, screen - Math.round(28 * den)),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override public int getItemCount() { return bids.size(); }

    @Override public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_bid_review, parent, false);
        android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            // The 40 here is in pixels, not dp; only the width is forced afterwards.
            lp = new RecyclerView.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, 40);
        }
        lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        v.setLayoutParams(lp);
        return new VH(v);
    }

    @Override public void onBindViewHolder(VH h, int pos) {
        String[] row = bids.get(pos);
        h.num.setText(row.length > 0 ? row[0] : "");
        h.pts.setText(row.length > 1 ? row[1] : "");
        // Even rows are set to transparent explicitly, because recycled views may still carry the
        // stripe.
        h.itemView.setBackgroundColor(pos % 2 == 1 ? STRIPE : 0x00000000);
    }

    public static class VH extends RecyclerView.ViewHolder {
        final TextView num, pts;
        public VH(View v) {
            super(v);
            num = v.findViewById(R.id.bid_num);
            pts = v.findViewById(R.id.bid_pts);
        }
    }
}
