/*
 * Shows a fixed grid of fifteen bet-type tiles and, when gameType is "normal", opens SetGamePoint
 * with the tapped tile's subType and the game extras from the launching intent. onCreate reads
 * those extras and the default preferences, fills items with masterList as is, and attaches
 * BetTypeAdapter, whose click handler calls launchBetType. onResume paints the cached wallet
 * string, then getWallet refreshes it from the server and caches the confirmed value. Back press
 * and the back icon both go to ABActivity with "gm" set to "ks".
 */
package com.zalvetec.sgonline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.UserLogin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectKsGameActivity extends AppCompatActivity {

    ImageView imageViewBack;
    TextView textViewWallet, textViewTitle;
    /**
     * These are the default shared preferences, the same file SelectKgGameActivity opens by name,
     * so "umob" and "wallet" are shared between the two screens.
     */
    SharedPreferences settings;
    /**
     * mob is the empty string when "umob" is absent, which makes onResume skip the wallet sync.
     */
    String gamePos, gameType, gameName, mob, wap=null;
    ProgressBar progressBar;
    RecyclerView betGrid;

    /**
     * One bet type: colour, icon and the subType sent to set-point.
     */
    public static class BetType {
        final String label;
        final String color;
        final int icon;
        /**
         * subType is sent as the "subgmtype" extra. This type has no key, so tiles cannot be
         * reordered or filtered by permission.
         */
        final String subType;

        public BetType(String label, String color, int icon, String subType) {
            this.label = label;
            this.color = color;
            this.icon = icon;
            this.subType = subType;
        }
    }

    /**
     * Filled once in onCreate; the adapter indexes this list directly.
     */
    final List<BetType> items = new ArrayList<>();
    BetTypeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ks_game);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        });
        textViewWallet = findViewById(R.id.wallet_balanceks);
        progressBar = findViewById(R.id.progressBar);

        imageViewBack = findViewById(R.id.kggame_Backks);
        imageViewBack.setOnClickListener(v -> onBackButtonClick(v));


        Intent intent = getIntent();
        gamePos = intent.getStringExtra("gmpos");
        gameType = intent.getStringExtra("gmtype");
        gameName = intent.getStringExtra("gmnm");
        textViewTitle = findViewById(R.id.tooltitle);
        // A null or empty gmnm leaves the title the layout provides.
        if (gameName != null && !gameName.isEmpty()) {
            textViewTitle.setText(gameName);
        }
        textViewTitle.setSelected(true); // makes marquee scroll

        // settings must be set before onResume reads it; onCreate always runs first.
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mob = settings.getString("umob", "");

        items.addAll(masterList());   // unfiltered — no expiry / permissions

        betGrid = findViewById(R.id.bet_gridks);
        // Orient.betSpan supplies the column count, reapplied in onConfigurationChanged.
        betGrid.setLayoutManager(new GridLayoutManager(this, Orient.betSpan(this)));
        betGrid.setHasFixedSize(true);
        adapter = new BetTypeAdapter();
        betGrid.setAdapter(adapter);


    }

    void onBackButtonClick(View v) {
        goBack();
    }

    /**
     * This activity finishes after starting ABActivity, so it does not stay on the back stack.
     */
    private void goBack() {
        Intent i = new Intent(getApplicationContext(), ABActivity.class);
        i.putExtra("wap", wap);
        i.putExtra("gm", "ks");
        startActivity(i);
        finish();
    }

    /**
     * Any other gameType, null included, makes a tap do nothing and shows no message.
     */
    private void launchBetType(BetType bt) {
        // No expiry rules here: any tile launches for a normal game.
        if (gameType != null && gameType.equals("normal")) {
            Intent i = new Intent(getApplicationContext(), SetGamePoint.class);
            i.putExtra("gmpos", gamePos);
            i.putExtra("gmtype", gameType);
            i.putExtra("subgmtype", bt.subType);
            i.putExtra("gmnm", gameName);
            // Passes the balance text as displayed: the cached value, the server reply, or the
            // layout default.
            i.putExtra("wallet", textViewWallet.getText().toString());
            startActivity(i);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaint from the cached balance first.
        String cached = (settings != null) ? settings.getString("wallet", null) : null;
        if (cached != null && !cached.isEmpty()) textViewWallet.setText(cached);
        // Then re-sync with the server, only if logged in.
        if (mob != null && !mob.isEmpty()) {
            getWallet(mob);
        }
    }

    /**
     * Every subType here matches the same-labelled entry in SelectKgGameActivity's list, for
     * example "Single Pana" is "3" in both. This list omits the jodi and sangam types.
     */
    private List<BetType> masterList() {
        return new ArrayList<>(Arrays.asList(
                new BetType("Odd Even", "#91095A", R.drawable.dice_white,                "9"),
                new BetType("Single Digit", "#088348", R.drawable.onenumbercard,          "1"),
                new BetType("Single Digit Bulk", "#A1650A", R.drawable.sd_bulk,          "12"),
                new BetType("Single Pana", "#138508", R.drawable.oneleaf,                "3"),
                new BetType("Single Pana Bulk", "#680E88", R.drawable.sp_bulk,            "18"),
                new BetType("Double Pana", "#4D4D05", R.drawable.twoleaves,              "4"),
                new BetType("Double Pana Bulk", "#06535C", R.drawable.dp_bulk,            "19"),
                new BetType("Triple Pana", "#956B09", R.drawable.threeleaves,            "5"),
                new BetType("SP Common", "#9E3BF2", R.drawable.sp_common,                "22"),
                new BetType("DP Common", "#587D08", R.drawable.dp_common,                "23"),
                new BetType("SP Motor", "#CA460D", R.drawable.spmotor,                 "7"),
                new BetType("DP Motor", "#0C3FB5", R.drawable.dpmoto,                 "8"),
                new BetType("Family Pana", "#723D07", R.drawable.pana_family,      "21"),
                new BetType("Two Digit Pana", "#065717", R.drawable.pana_two,       "20"),
                new BetType("SP DP TP", "#950A3C", R.drawable.spdp,                    "6")
        ));
    }

    public void getWallet(String mob) {

        // The bar is hidden again in both callbacks.
        progressBar.setVisibility(View.VISIBLE);

        // The cached balance is only written once the server confirms it.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

        UrlFile.getInstance1()
                .getMyApi1()
                .getWallet(mob)
                .enqueue(new Callback<UserLogin>() {
                    @Override
                    public void onResponse(Call<UserLogin> call, Response<UserLogin> response) {
                        // A null body, from a non-2xx status or an empty reply, shows the
                        // "Response was null" toast.
                        UserLogin userLogin = response.body();
                        if (userLogin != null) {
                            // Only the string "true" updates the view and the cache; otherwise a
                            // non-blank server message is toasted.
                            if ("true".equals(userLogin.getStatus())) {
                                textViewWallet.setText(userLogin.getWallet());
                                editor.putString("wallet", userLogin.getWallet());
                                editor.apply();
                            } else {
                                String msg = userLogin.getMessage();
                                if (msg != null && !msg.trim().isEmpty()) {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Response was null", Toast.LENGTH_SHORT).show();
                        }
                        // Hidden after every response branch.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<UserLogin> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        // Transport failures go to ApiError.show, leaving the displayed and cached
                        // balance as they were.
                        ApiError.show(SelectKsGameActivity.this, t);
                    }
                });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This runs only when the activity handles the configuration change itself; the check
        // guards the cast.
        if (betGrid != null && betGrid.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) betGrid.getLayoutManager()).setSpanCount(Orient.betSpan(this));
        }
    }

    public class BetTypeAdapter extends RecyclerView.Adapter<BetTypeAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_bettype, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int position) {
            // position indexes the unfiltered items list.
            BetType bt = items.get(position);

            try {
                h.card.setCardBackgroundColor(Color.parseColor(bt.color));
            } catch (Exception ignored) { /* keep xml default on bad colour */ }

            h.icon.setImageResource(bt.icon);
            h.label.setText(bt.label);


            //handle click of each bet type
            h.itemView.setOnClickListener(v -> onItemClicked(h, h.itemView));
        }

        void onItemClicked(VH h, View view) {
            // NO_POSITION means the holder has no current item, so the tap is dropped rather than
            // reading a wrong index.
            int position = h.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                launchBetType(items.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class VH extends RecyclerView.ViewHolder {
            CardView card;
            ImageView icon;
            TextView label;

            public VH(@NonNull View v) {
                super(v);
                card = v.findViewById(R.id.bt_card);
                icon = v.findViewById(R.id.bt_icon);
                label = v.findViewById(R.id.bt_label);
            }
        }
    }

}
