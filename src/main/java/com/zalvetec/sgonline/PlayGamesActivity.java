/*
 * Collects bids of a number and points on one screen, lists them, and sends them to the server
 * once the user confirms. addBid validates the inputs into pendingBids, and BidAdapter shows that
 * list. submitAll shows a review dialog with the count, the total and the wallet after deduction.
 * Saving starts submitBid, which sends one bid per request and starts the next only from the
 * previous success callback. The run ends in betResult or betFailed, with keepUnplaced for a
 * partial run. pendingBids, the wallet TextView and the "wallet" preference are shared by all
 * these steps.
 */
package com.zalvetec.sgonline;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.PlayGames;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayGamesActivity extends AppCompatActivity {
    Button buttonSubmit, buttonAdd;
    EditText editTextpts, editTextNumber;
    /**
     * umob and usessid come from preferences and go with every bid request; strid and strtype come
     * from the launching intent's "gmpos" and "strtype" extras and are passed unchanged, null if
     * absent.
     */
    String umob, usessid, strid, strtype;
    TextView textViewWallet;
    /**
     * Always null; it is sent as the "wap" extra when going back.
     */
    String nullv = null;
    ImageView imageViewback;
    SharedPreferences settings;
    ProgressDialog progress;

    /**
     * List order is submission order, and the same list backs BidAdapter, the review dialog and
     * the submission chain, so any change must be followed by an adapter notify call.
     */
    final List<String[]> pendingBids = new ArrayList<>();  // {number, points}
    RecyclerView recyclerView;
    BidAdapter adapter;
    View emptyView;

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_games);

        // Back presses are routed through goBack, so the user lands on ABActivity instead of the
        // previous entry in the back stack.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        });

        progress = new LoadingDialog(this);
        // Not cancelable, so the user cannot dismiss the progress while a submission chain is
        // still running.
        progress.setCancelable(false);

        buttonSubmit = findViewById(R.id.buttonAddPts);
        buttonAdd = findViewById(R.id.btn_add_bid);
        imageViewback = findViewById(R.id.ivbackbtn);
        editTextNumber = findViewById(R.id.et_jackpot_number);
        editTextpts = findViewById(R.id.etGameInput);
        textViewWallet = findViewById(R.id.tv_jp_wallet);
        emptyView = findViewById(R.id.empty_bids);

        //Initialize List RecyclerView
        recyclerView = findViewById(R.id.rv_jackpot_bids);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BidAdapter();
        recyclerView.setAdapter(adapter);

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        umob = settings.getString("umob", "");
        usessid = settings.getString("usessid", "");
        // If no wallet is stored, the layout's own text stays, and submitAll's parse then falls
        // back to 0.
        String bal = settings.getString("wallet", "");
        if(bal != null && !bal.isEmpty()) {
            textViewWallet.setText(bal);
        }

        strid = getIntent().getStringExtra("gmpos");
        strtype = getIntent().getStringExtra("strtype");

        imageViewback.setOnClickListener(v -> goBack());
        buttonAdd.setOnClickListener(v -> addBid());
        buttonSubmit.setOnClickListener(v -> submitAll());
        // The list always starts empty here, so the empty view is shown at first.
        updateEmptyState();
    }

    /**
     * Finishes this screen, so any bids not yet submitted are dropped.
     */
    void goBack() {
        Intent intent = new Intent(getApplicationContext(), ABActivity.class);
        intent.putExtra("gm", "ab");
        intent.putExtra("wap", nullv);
        startActivity(intent);
        finish();
    }

    void addBid() {
        String n = util.TextInputs.textOf(editTextNumber);
        String p = util.TextInputs.textOf(editTextpts);

        if (n.isEmpty()) { editTextNumber.requestFocus(); editTextNumber.setError("Enter 00-99"); return; }
        // A single digit is zero-padded, so "7" becomes "07"; longer input is kept as typed.
        if (n.length() == 1) n = "0" + n;

        if (p.isEmpty()) { editTextpts.requestFocus(); editTextpts.setError("Enter points"); return; }
        float pv;
        // Decimals are accepted and the points are stored as typed, so "5.50" stays "5.50".
        try { pv = Float.parseFloat(p); } catch (NumberFormatException e) { editTextpts.setError("Invalid points"); return; }
        // The check is on the parsed value, so 4.9 is rejected and 5 or 5.0 is accepted.
        if (pv < 5) { editTextpts.requestFocus(); editTextpts.setError("Minimum points is 5"); return; }

        // Duplicates are allowed, so the same number entered twice becomes two separate bids.
        pendingBids.add(new String[]{n, p});
        adapter.notifyItemInserted(pendingBids.size() - 1);
        editTextNumber.getText().clear();
        editTextpts.getText().clear();
        editTextNumber.requestFocus();
        updateEmptyState();
    }

    private void updateEmptyState() {
        emptyView.setVisibility(pendingBids.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("SetTextI18n")
    void submitAll() {
        // With no bids the error dialog is shown and no review dialog opens.
        if (pendingBids.isEmpty()) { ResultDialog.error(this, getString(R.string.bet_failed_title), getString(R.string.bet_add_one)); return; }
        ViewGroup parent = findViewById(android.R.id.content);
        // Inflating against the content view gives proper layout params, but the view is not
        // attached; the dialog owns it.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.game_dialog, parent, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        TextView title = dialogView.findViewById(R.id.game_title);
        title.setText("SG Jackpot");
        float tAmnt = 0;
        // addBid accepts a decimal like "7.5" through Float.parseFloat, so the points are summed
        // here as floats.
        for (String[] items : pendingBids) {
            tAmnt += Float.parseFloat(items[1]);
        }
        ((TextView) dialogView.findViewById(R.id.no_of_game)).setText(String.valueOf(pendingBids.size()));
        // A whole total shows without a decimal part, as "25" rather than "25.0".
        ((TextView) dialogView.findViewById(R.id.total_game_amount)).setText(tAmnt == (int) tAmnt ? String.valueOf((int) tAmnt) : String.valueOf(tAmnt));
        // Non-numeric wallet text counts as 0, so the after-deduction value can go negative, for
        // example 0 - 25 = -25.
        float walletAmount;
        try {
            walletAmount = Float.parseFloat(textViewWallet.getText().toString());
        } catch (Exception e) {
            walletAmount = 0f;
        }
        // With a wallet of 100 and bids totalling 12.5, this gives 87.5. The value is fixed here,
        // before any request, and is stored only if every bid succeeds.
        float afterDeduction = walletAmount - tAmnt;
        ((TextView) dialogView.findViewById(R.id.wallet_amount)).setText(textViewWallet.getText());
        ((TextView) dialogView.findViewById(R.id.after_deduction)).setText(String.valueOf(afterDeduction));
        BidReviewAdapter.attach((RecyclerView) dialogView.findViewById(R.id.bid_list), pendingBids);
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissDialog(dialog, v));
        final float finalWallet = afterDeduction;
        final int betCount = pendingBids.size();
        // The cast truncates, so a total of 12.5 is reported as 12.
        final int betTotal = (int) tAmnt;
        // Save closes the review, shows a plural progress message for the bid count and starts the
        // chain at index 0.
        dialogView.findViewById(R.id.btn_save).setOnClickListener(v -> {
            dialog.dismiss();
            progress.setMessage(getResources().getQuantityString(R.plurals.bet_placing, betCount, betCount));
            progress.show();
            submitBid(0, finalWallet, betCount, betTotal);
        });

        dialog.show();
        BidReviewAdapter.sizeDialog(dialog);
    }

    /**
     * Only dismisses the dialog; used as the cancel button's action.
     */
    static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
    private void submitBid(int index, float finalWallet, int betCount, int betTotal) {
        // Every bid was accepted: the wallet is set to the value computed at review time, the list
        // is cleared and success is reported with nothing remaining.
        if (index >= pendingBids.size()) {
            progress.dismiss();
            textViewWallet.setText(String.valueOf(finalWallet));
            settings.edit().putString("wallet", String.valueOf(finalWallet)).apply();
            pendingBids.clear();
            adapter.notifyDataSetChanged();
            updateEmptyState();
            betResult(betCount, 0, betTotal);
            return;
        }
        String number = pendingBids.get(index)[0];
        String points = pendingBids.get(index)[1];

        UrlFile.getInstance1().getMyApi1()
                .sendGames(umob, usessid, points, strid, number, strtype)
                .enqueue(new Callback<PlayGames>() {

                    @Override
                    public void onResponse(Call<PlayGames> call, Response<PlayGames> response) {
                        PlayGames pgresp = response.body();
                        // A bid counts as accepted only when the status is exactly the string
                        // "true"; a missing body is treated as a rejection.
                        if (pgresp != null && pgresp.getStatus().equals("true")) {
                            submitBid(index + 1, finalWallet, betCount, betTotal);
                        } else {
                            progress.dismiss();
                            String msg = (pgresp != null) ? pgresp.getMessage() : null;
                            // index > 0 means bids 0 to index-1 were already accepted, so they are
                            // charged and removed. At index 0 nothing was placed, and the server's
                            // message, or the fallback, is shown.
                            if (index > 0) {
                                keepUnplaced(index);
                            } else {
                                betFailed(msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<PlayGames> call, Throwable t) {
                        // A transport failure charges and removes any earlier accepted bids when
                        // index > 0. Otherwise the generic failure dialog is shown.
                        progress.dismiss();
                        Log.e("error", t.getMessage() != null ? t.getMessage() : "error");
                        if (index > 0) {
                            keepUnplaced(index);
                        } else {
                            betFailed(getString(R.string.bet_unknown_body));
                        }
                    }
                });
    }

    // The first `placed` bids went through; drop them from the list, charge
    // their total to the wallet and keep the unplaced bids.
    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
    private void keepUnplaced(int placed) {
        // Sums the points of the first placed bids as integers; an entry that Integer.parseInt
        // rejects adds nothing. For bids "10", "20" and "15" with placed = 2, the total is 30.
        int placedTotal = 0;
        for (int i = 0; i < placed && i < pendingBids.size(); i++) {
            try { placedTotal += Integer.parseInt(pendingBids.get(i)[1]); } catch (NumberFormatException ignored) {}
        }
        // Worked out before removal: with 3 bids and placed = 2, one remains.
        int remaining = pendingBids.size() - placed;
        // Removes from the front placed times, so the unplaced bids keep their order and move to
        // index 0.
        for (int i = 0; i < placed && !pendingBids.isEmpty(); i++) {
            pendingBids.remove(0);
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();

        // Deducts from the wallet text shown now, not from the review-time figure; non-numeric
        // text gives the negative of the placed total.
        float newWallet;
        try {
            newWallet = Float.parseFloat(textViewWallet.getText().toString()) - placedTotal;
        } catch (Exception e) {
            newWallet = 0f - placedTotal;
        }
        textViewWallet.setText(String.valueOf(newWallet));
        settings.edit().putString("wallet", String.valueOf(newWallet)).apply();

        betResult(placed, remaining, placedTotal);
    }

    /**
     * With placed > 0 it shows a success dialog. A partial run adds market, count and total
     * details and an OK button with no action. A full run uses emphasis and a play-more button
     * that calls goBack. Both offer a history button. With nothing placed, the failure dialog is
     * shown instead.
     */
    private void betResult(int placed, int remaining, int placedTotal) {
        // No dialog is shown once the activity is finishing, since it would have no live window.
        if (isFinishing()) return;
        if (placed > 0) {
            ResultDialog dialog = ResultDialog.success(this)
                    .title(getResources().getQuantityString(R.plurals.bet_placed_title, placed, placed))
                    .message(remaining > 0 ? getString(R.string.bet_partial_body, remaining) : getString(R.string.bet_placed_body));
            if (remaining > 0) {
                dialog.detail(getString(R.string.bet_market), getString(R.string.jackpot))
                        .detail(getString(R.string.bet_count), String.valueOf(placed))
                        .detail(getString(R.string.bet_total), "₹" + placedTotal);
            } else {
                dialog.emphasis();
            }
            dialog.button(getString(remaining > 0 ? android.R.string.ok : R.string.bet_play_more),
                                    remaining > 0 ? null : () -> goBack())
                            .secondary(getString(R.string.bet_view_history), () -> openHistoryScreen())
                    .show();
        } else {
            betFailed(getString(R.string.bet_none_body));
        }
    }

    private void betFailed(String reason) {
        if (isFinishing()) return;
        // A null or blank reason is replaced with the generic unknown-failure text.
        ResultDialog.failed(this).title(getString(R.string.bet_failed_title))
                .message(reason == null || reason.trim().isEmpty() ? getString(R.string.bet_unknown_body) : reason)
                .button(getString(android.R.string.ok), null)
                .show();
    }

    /**
     * CLEAR_TOP brings an existing DrawerActivity forward instead of stacking a new one, and the
     * "open" extra asks it for history; this screen then finishes.
     */
    void openHistoryScreen() {
        Intent intent = new Intent(PlayGamesActivity.this, DrawerActivity.class);
        intent.putExtra("open", "history");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Has no list of its own; it reads pendingBids from the enclosing activity for every count and
     * bind.
     */
    public class BidAdapter extends RecyclerView.Adapter<BidAdapter.VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.addedgame, parent, false);
            return new VH(v);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(VH holder, int position) {
            String[] bid = pendingBids.get(position);
            holder.number.setText("Number : " + bid[0]);
            holder.points.setText("Point : " + bid[1]);
            holder.type.setText("Game : Jackpot");
            // Set again on each bind because holders are recycled; the position is found at click
            // time, not captured here.
            holder.delete.setOnClickListener(v -> removeBidFromClick(holder, v));
        }

        void removeBidFromClick(VH holder, View v) {
                // The current adapter position stays correct after earlier removals, where the
                // bind-time position could be stale; NO_POSITION means the item is already gone,
                // so the click is ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    pendingBids.remove(pos);
                    notifyItemRemoved(pos);
                    updateEmptyState();
                }
        }

        @Override
        public int getItemCount() {
            return pendingBids.size();
        }

        /**
         * Holds the four views of one addedgame row so binds avoid repeated lookups.
         */
        public class VH extends RecyclerView.ViewHolder {
            TextView number, points, type;
            android.widget.ImageView delete;

            public VH(View v) {
                super(v);
                number = v.findViewById(R.id.option_number);
                points = v.findViewById(R.id.option_points);
                type = v.findViewById(R.id.option_types);
                delete = v.findViewById(R.id.delete_data);
            }
        }
    }

}
