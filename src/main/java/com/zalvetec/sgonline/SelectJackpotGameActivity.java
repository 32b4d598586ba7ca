/*
 * Shows a grid of jodi bet types for a game named by the intent extras "gmpos", "gmtype" and
 * "gmnm". On each resume the cached "wallet" preference is shown first, then refreshed from
 * getWallet when a mobile number is stored; a successful refresh updates both the text and the
 * cache. Tapping a card opens SetGamePoint with that card's subType and the shown wallet, but only
 * for the "normal" game type. System back and the back image both go to ABActivity and finish this
 * screen. The inner adapter reads the outer items list directly.
 */
package com.zalvetec.sgonline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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

import retrofit2.Response;
import retrofit2.Call;

public class SelectJackpotGameActivity extends AppCompatActivity {

    /**
     * textViewWallet is both the display and the wallet value passed on to SetGamePoint.
     */
    TextView textViewWallet,textViewTitle ;
    ImageView imageViewBack;
    RecyclerView betGrid;
    BetTypeAdapter adapter;
    /**
     * Filled once in onCreate from masterList and never changed afterwards, which matches
     * setHasFixedSize.
     */
    final List<BetType> items = new ArrayList<>();
    String gameName, gamePos, gameType, mob;
    SharedPreferences settings;
    ProgressBar progressBar;

    String wapValue = null;

    /**
     * One grid card: its label, a hex color string, a drawable id, and the subType sent as
     * "subgmtype".
     */
    public static class BetType {
        final String label;
        final String color;
        final int icon;
        final String subType;
        public BetType(String label, String color, int icon, String subType) {
            this.label = label; this.color = color; this.icon = icon; this.subType = subType;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_jackpot_game);


        // The callback is enabled, so system back always runs goBack instead of just finishing.
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        goBack();
                    }
                });


        textViewWallet = findViewById(R.id.wallet_balancejp);

        progressBar = findViewById(R.id.progressBar);

        imageViewBack = findViewById(R.id.kggame_Backjp);

        imageViewBack.setOnClickListener(v -> goBack());

        // Any extra may be null: a null or empty name keeps the layout's title, and a null type
        // makes every tap do nothing.
        gamePos = getIntent().getStringExtra("gmpos");
        gameType = getIntent().getStringExtra("gmtype");
        gameName = getIntent().getStringExtra("gmnm");

        textViewTitle = findViewById(R.id.tooltitle);
        if (gameName != null && !gameName.isEmpty()){
            textViewTitle.setText(gameName);
        }

        // Selecting the title lets a marquee-ellipsized TextView scroll.
        textViewTitle.setSelected(true);

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An absent number yields "", and onResume then skips the network refresh.
        mob = settings.getString("umob", "");

        items.addAll(masterList());

        betGrid = findViewById(R.id.bet_gridjp);
        // The span count comes from Orient.betSpan and is applied again on configuration changes.
        betGrid.setLayoutManager(new GridLayoutManager(this, Orient.betSpan(this)));
        betGrid.setHasFixedSize(true);
        adapter = new BetTypeAdapter();
        betGrid.setAdapter(adapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The cached value is shown before the request so the balance is not blank while it runs.
        String stored = settings != null ? settings.getString("wallet", null) : null;
        if (stored != null && !stored.isEmpty()) {
            textViewWallet.setText(stored);
        }

        if (mob != null && !mob.isEmpty()) {
            getWallet(mob);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This only runs when the activity handles configuration changes itself; otherwise it is
        // recreated and onCreate sets the span.
        if (betGrid != null && betGrid.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) betGrid.getLayoutManager()).setSpanCount(Orient.betSpan(this));
        }
    }

    private List<BetType> masterList() {
        // A new list is built on each call; the subType codes are passed on as strings.
        return new ArrayList<>(Arrays.asList(
                new BetType("Jodi", "#245505", R.drawable.twonumbercard, "2"),
                new BetType("Jodi Bulk", "#5E5EF5", R.drawable.jodi_bulk, "15"),
                new BetType("Family Jodi", "#5A4906", R.drawable.jodi_family, "10"),
                new BetType("Red Jodi", "#D50E14", R.drawable.jodi_red, "11"),
                new BetType("Jodi Count", "#087F81", R.drawable.jodi_count, "14"),
                new BetType("Cycle Jodi", "#7C3608", R.drawable.jodi_cycle, "16"),
                new BetType("Digit based Jodi", "#C60DD0", R.drawable.jodi_digit, "17")));
    }

    void goBack() {
        Intent i = new Intent(getApplicationContext(), ABActivity.class);
        // ABActivity receives "wap" from wapValue and "gm" set to "ab".
        i.putExtra("wap", wapValue);
        i.putExtra("gm", "ab");
        startActivity(i);
        // Finishing keeps this screen off the back stack beneath ABActivity.
        finish();
    }

    private void launchType(BetType t) {
        // Any type other than "normal", including null, makes a tap do nothing.
        if (gameType != null && gameType.equals("normal")) {
            Intent i = new Intent(getApplicationContext(), SetGamePoint.class);
            i.putExtra("gmpos", gamePos);
            i.putExtra("gmtype", gameType);
            i.putExtra("subgmtype", t.subType);
            i.putExtra("gmnm", gameName);
            // Whatever the wallet text shows is sent: the cached value, the refreshed value, or
            // the layout's default.
            i.putExtra("wallet", textViewWallet.getText().toString());
            startActivity(i);
        }
    }

    public void getWallet(String mobile) {
        // The bar is hidden again on every callback path, including a null body.
        progressBar.setVisibility(View.VISIBLE);

        // This local shadows the field but reads the same default preferences.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        UrlFile.getInstance1().getMyApi1().getWallet(mobile).enqueue(new retrofit2.Callback<UserLogin>() {
            @Override
            public void onResponse(Call<UserLogin> call, Response<UserLogin> response) {
                UserLogin apiResponse = response.body();

                if (apiResponse != null) {
                    // Calling equals on the literal also treats a null status as failure.
                    if ("true".equals(apiResponse.getStatus())) {
                        textViewWallet.setText(apiResponse.getWallet());
                        // Caching the balance lets the next onResume show it before its own
                        // refresh.
                        editor.putString("wallet", apiResponse.getWallet());
                        editor.apply();
                    } else {
                        String msg = apiResponse.getMessage();
                        // Blank or missing messages are skipped rather than shown as an empty
                        // toast.
                        if (msg != null && !msg.trim().isEmpty()) {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A null body also covers non-2xx responses, which Retrofit returns without a
                    // body.
                    Toast.makeText(getApplicationContext(), "Response was null", Toast.LENGTH_SHORT).show();
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<UserLogin> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Network or parsing failures are shown through ApiError.show.
                ApiError.show(SelectJackpotGameActivity.this, t);
            }
        });

    }

    public class BetTypeAdapter extends RecyclerView.Adapter<BetTypeAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull android.view.ViewGroup parent, int viewType) {
            View v = android.view.LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_bettype, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            BetType t = items.get(position);
            // Color.parseColor throws on a malformed string; the card then keeps its layout
            // background.
            try { holder.card.setCardBackgroundColor(Color.parseColor(t.color)); }
            catch (Exception ignored) {}
            holder.icon.setImageResource(t.icon);
            holder.label.setText(t.label);
            // The listener is reset on every bind, and the position is looked up when the click
            // happens.
            holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
        }

        void onItemClicked(VH holder, View v) {
                // The current adapter position may be NO_POSITION during a pending layout or after
                // removal, so the click is ignored then.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    launchType(items.get(pos));
                }
        }

        @Override
        public int getItemCount() { return items.size(); }

        /**
         * The card, icon and label views are looked up once when the holder is created and reused
         * on every bind.
         */
        public class VH extends RecyclerView.ViewHolder {
            CardView card; ImageView icon; TextView label;
            public VH(@NonNull View v) {
                super(v);
                card = v.findViewById(R.id.bt_card);
                icon = v.findViewById(R.id.bt_icon);
                label = v.findViewById(R.id.bt_label);
            }
        }
    }

}
