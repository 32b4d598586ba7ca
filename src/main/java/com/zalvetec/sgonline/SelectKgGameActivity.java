/*
 * Shows a grid of bet-type tiles for one game and opens SetGamePoint with the tapped tile's
 * subType plus the game extras from the launching intent. onCreate reads those extras and the
 * preferences, then builds items from masterList as rearranged by loadOrdered. It drops tiles that
 * PermissionsCache disables, and tiles marked blockedOnClose when gameType is "jd", before handing
 * items to BetTypeAdapter. A tap goes through the adapter's onItemClicked into launchBetType.
 * onResume shows the cached wallet string, then getWallet refreshes it from the server and writes
 * the confirmed value back to the same preferences.
 */
package com.zalvetec.sgonline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.UserLogin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectKgGameActivity extends AppCompatActivity {

    /** Persisted bet-type order (comma separated keys). */
    private static final String ORDER_KEY = "bettype_order";

    ImageView imageViewBack;
    TextView textViewWallet, textViewTitle;
    /**
     * Opened in onCreate under packageName + "_preferences", the same file name Android's default
     * shared preferences use. onResume, loadOrdered and getWallet all read it, so it must be
     * assigned before any of them runs, as onCreate does before the tile loop.
     */
    SharedPreferences settings;
    /**
     * mob holds the "umob" preference and is the empty string when that key is absent, which makes
     * onResume skip the server wallet sync.
     */
    String gamePos, gameType, gameName, mob;
    ProgressBar progressBarKg;
    RecyclerView betGrid;

    /**
     * One bet type: colour, icon, the subType sent to set-point, and whether
     * it is blocked for jd once past open-time.
     */
    public static class BetType {
        /**
         * key identifies the type for the saved order and for PermissionsCache lookups.
         * loadOrdered maps entries by key, so two entries sharing a key would collapse into one.
         */
        final String key;
        final String label;
        final String color;
        final int icon;
        /**
         * subType is passed unchanged as the "subgmtype" extra to SetGamePoint; colour, icon and
         * label only affect how the tile looks.
         */
        final String subType;
        /**
         * blockedOnClose is true for every jodi and sangam entry in masterList. Those tiles are
         * hidden, and refused again in launchBetType, when gameType is "jd".
         */
        final boolean blockedOnClose;

        public BetType(String key, String label, String color, int icon,
                String subType, boolean blockedOnClose) {
            this.key = key;
            this.label = label;
            this.color = color;
            this.icon = icon;
            this.subType = subType;
            this.blockedOnClose = blockedOnClose;
        }
    }

    // Bet types shown in the grid.
    final List<BetType> items = new ArrayList<>();
    /**
     * The adapter reads items directly with no copy, so items must be filled before setAdapter and
     * any later change to items needs an adapter notify.
     */
    BetTypeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_kg_game);
        // Back press and the back icon both start DrawerActivity and finish this activity, so the
        // screen is removed rather than left on the back stack.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent i = new Intent(getApplicationContext(), DrawerActivity.class);
                startActivity(i);
                finish();
            }
        });

        progressBarKg = findViewById(R.id.progressBarKg);
        Intent intent = getIntent();
        gamePos = intent.getStringExtra("gmpos");
        gameType = intent.getStringExtra("gmtype");
        gameName = intent.getStringExtra("gmnm");

        imageViewBack = findViewById(R.id.kggame_Back);
        imageViewBack.setOnClickListener(v -> returnToDrawer(v));


        textViewWallet = findViewById(R.id.wallet_balance);
        String PREFS = getPackageName() + "_preferences";
        settings = getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mob = settings.getString("umob", "");

        textViewTitle = findViewById(R.id.tooltitle);
        textViewTitle.setText(gameName);
        textViewTitle.setSelected(true); // makes marquee scroll
        // This is true only for exactly "jd". Comparing with the constant as receiver keeps a null
        // gmtype extra from throwing.
        boolean expired = "jd".equals(gameType);

        // Build the full master list in the saved order, then drop the types the permissions
        // cache disables.
        for (BetType bt : loadOrdered()) {
            if (expired && bt.blockedOnClose) continue;   // jd expiry rules
            // A type is dropped whenever PermissionsCache.gameEnabled returns false for its key,
            // whatever the game type.
            if (!PermissionsCache.gameEnabled(bt.key)) continue;
            items.add(bt);
        }

        TextView hint = findViewById(R.id.toolsubtitle);
        // findViewById returns null when the layout has no toolsubtitle view, so the hint is
        // optional.
        if (hint != null && expired) {
            hint.setText("Close bets only — open time has passed");
        }

        betGrid = findViewById(R.id.bet_grid);
        // The span count comes from Orient.betSpan; onConfigurationChanged reapplies it so the
        // grid can change column count without rebuilding.
        betGrid.setLayoutManager(new GridLayoutManager(this, Orient.betSpan(this)));
        betGrid.setHasFixedSize(true);
        adapter = new BetTypeAdapter();
        betGrid.setAdapter(adapter);

    }



    void returnToDrawer(View v) {
        Intent i = new Intent(getApplicationContext(), DrawerActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Outcomes: a null gameType does nothing. "jd" with a blocked type shows a toast and stops.
     * "jd" with an allowed type, or "normal", launches SetGamePoint. Any other gameType returns
     * silently.
     */
    private void launchBetType(BetType bt) {
        // Blocked types are already left out in onCreate; guard anyway.
        if (gameType != null) {
            if (gameType.equals("jd")) {
                if (bt.blockedOnClose) {
                    Toast.makeText(getApplicationContext(),
                            "Close game is not allowed for Jodi",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (!gameType.equals("normal")) {
                return;
            }
            Intent i = new Intent(getApplicationContext(), SetGamePoint.class);
            i.putExtra("gmpos", gamePos);
            i.putExtra("gmtype", gameType);
            i.putExtra("subgmtype", bt.subType);
            i.putExtra("gmnm", gameName);
            // The wallet extra is whatever the balance view shows at tap time: the cached value,
            // the last server reply, or the layout's default text if neither has arrived.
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
     * The complete master catalogue, each entry carrying its own colour and
     * drawable.
     */
    private List<BetType> masterList() {
        // List order is the default tile order when no order is saved. subType values do not
        // follow list position, for example "aio" sends "13" while "sd" sends "1".
        return new ArrayList<>(Arrays.asList(
                new BetType("aio", "All in one", "#7F7308", R.drawable.allinone,                "13", false),
                new BetType("oe", "Odd Even", "#91095A", R.drawable.dice_white,                "9", false),
                new BetType("sd", "Single Digit", "#088348", R.drawable.onenumbercard,          "1", false),
                new BetType("sdb", "Single Digit Bulk", "#A1650A", R.drawable.sd_bulk,          "12", false),
                new BetType("jodi", "Jodi Digits", "#245505", R.drawable.twonumbercard,               "2", true),
                new BetType("jb", "Jodi Bulk", "#5E5EF5", R.drawable.jodi_bulk,           "15", true),
                new BetType("fj", "Family Jodi", "#5A4906", R.drawable.jodi_family,    "10", true),
                new BetType("rj", "Red Jodi", "#D50E14", R.drawable.jodi_red,        "11", true),
                new BetType("jc", "Jodi Count", "#087F81", R.drawable.jodi_count,        "14", true),
                new BetType("cj", "Cycle Jodi", "#7C3608", R.drawable.jodi_cycle,     "16", true),
                new BetType("dbj", "Digit based Jodi", "#C60DD0", R.drawable.jodi_digit, "17", true),
                new BetType("sp", "Single Pana", "#138508", R.drawable.oneleaf,                "3", false),
                new BetType("spb", "Single Pana Bulk", "#8B0974", R.drawable.sp_bulk,            "18", false),
                new BetType("dp", "Double Pana", "#4D4D05", R.drawable.twoleaves,              "4", false),
                new BetType("dpb", "Double Pana Bulk", "#06535C", R.drawable.dp_bulk,            "19", false),
                new BetType("tp", "Triple Pana", "#956B09", R.drawable.threeleaves,            "5", false),
                new BetType("spc", "SP Common", "#9E3BF2", R.drawable.sp_common,                "22", false),
                new BetType("dpc", "DP Common", "#587D08", R.drawable.dp_common,                "23", false),
                new BetType("spm", "SP Motor", "#CA460D", R.drawable.spmotor,                 "7", false),
                new BetType("dpm", "DP Motor", "#0C3FB5", R.drawable.dpmoto,                 "8", false),
                new BetType("fmp", "Family Pana", "#723D07", R.drawable.pana_family,      "21", false),
                new BetType("tdp", "Two Digit Pana", "#065717", R.drawable.pana_two,       "20", false),
                new BetType("spdptp", "SP DP TP", "#950A3C", R.drawable.spdp,                    "6", false),
                new BetType("cpn", "Choice Pana SP DP TP", "#6C7908", R.drawable.spdp_choice,        "30", false),
                new BetType("fsg", "Full Sangam", "#7A42F3", R.drawable.fullsangam,   "25", true),
                new BetType("fsf", "Family Sangam", "#3D0BAA", R.drawable.fullsangam_family, "27", true),
                new BetType("hsa", "Half Sangam A", "#087864", R.drawable.halfsangam,  "24", true),
                new BetType("hsb", "Half Sangam B", "#0C6BC3", R.drawable.halfsangam_b,  "26", true),
                new BetType("fha", "Family Half Sangam A", "#044136", R.drawable.halfsangam_family,  "28", true),
                new BetType("fhb", "Family Half Sangam B", "#073A6A", R.drawable.halfsangam_b_family,  "29", true)
        ));
    }

    /**
     * Master list rearranged by the saved key order; types missing from the
     * saved order follow in master order.
     */
    private List<BetType> loadOrdered() {
        List<BetType> list = masterList();
        // A missing preference yields "", which returns the master list as is.
        String saved = settings.getString(ORDER_KEY, "");
        if (saved.isEmpty()) {
            return list;
        }
        LinkedHashMap<String, BetType> byKey = new LinkedHashMap<>();
        for (BetType b : list) {
            byKey.put(b.key, b);
        }
        List<BetType> ordered = new ArrayList<>();
        // Trace with saved "sd,xx,sd,aio": "sd" is taken out of the map, "xx" matches nothing and
        // is ignored, and the second "sd" finds nothing because it was already removed. "aio"
        // comes next. The LinkedHashMap then supplies the rest in master order, starting with
        // "oe".
        for (String key : saved.split(",")) {
            BetType b = byKey.remove(key);
            if (b != null) {
                ordered.add(b);
            }
        }
        // New types that are absent from the saved string still appear, after all the saved ones.
        ordered.addAll(byKey.values());
        return ordered;
    }

    /** Persist the current order so it survives app restarts. */
    private void saveOrder() {
        StringBuilder sb = new StringBuilder();
        for (BetType b : items) {
            if (sb.length() > 0) sb.append(",");
            sb.append(b.key);
        }
        settings.edit().putString(ORDER_KEY, sb.toString()).apply();
    }

    // ---- Grid adapter ------------------------------------------------

    public class BetTypeAdapter extends RecyclerView.Adapter<BetTypeAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_bettype, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int position) {
            // position indexes items as filtered in onCreate, not the master list.
            BetType bt = items.get(position);

            try {
                h.card.setCardBackgroundColor(Color.parseColor(bt.color));
            } catch (Exception ignored) { /* keep xml default on bad colour */ }

            // A logo from the permissions cache wins; the bundled drawable
            // stands in while it loads and if it fails.
            String url = PermissionsCache.logoFor(bt.key);
            if (url != null && !url.isEmpty()) {
                Context ctx = h.icon.getContext();
                RequestBuilder<Drawable> req =
                        Glide.with(ctx).load(url);
                // into() ties the request to this ImageView, so when a holder is recycled, a newer
                // load replaces any pending earlier one for that view.
                req.placeholder(bt.icon).error(bt.icon).into(h.icon);
            } else {
                h.icon.setImageResource(bt.icon);
            }
            h.label.setText(bt.label);


            // The listener is set on every bind and reads the position only when clicked, so it
            // follows the holder's current item.
            h.itemView.setOnClickListener(v -> onItemClicked(h, v));
        }

        void onItemClicked(VH h, View view) {
            // NO_POSITION is returned when the item was removed or the layout is pending; a tap in
            // that window is ignored instead of indexing items.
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

    /**
     * Shows the progress bar, then asks the server for mob's balance asynchronously. The callbacks
     * run on the main thread, as Retrofit does on Android, so they can touch views directly.
     */
    public void getWallet(String mob) {

        progressBarKg.setVisibility(View.VISIBLE);

        // The cached balance is only written once the server confirms it.
        final SharedPreferences.Editor editor = settings.edit();

        UrlFile.getInstance1()
                .getMyApi1()
                .getWallet(mob)
                .enqueue(new Callback<UserLogin>() {
                    @Override
                    public void onResponse(Call<UserLogin> call, Response<UserLogin> response) {
                        // Retrofit gives a null body for non-2xx responses or an empty body; both
                        // end in the "Response was null" toast.
                        UserLogin userLogin = response.body();
                        if (userLogin != null) {
                            // Status is compared as the string "true"; any other value, including
                            // null, takes the message branch.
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
                        // The progress bar is hidden for every response outcome, and in onFailure
                        // for transport errors.
                        progressBarKg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<UserLogin> call, Throwable t) {
                        progressBarKg.setVisibility(View.GONE);
                        // Network and conversion failures are reported through ApiError.show; the
                        // displayed balance and the cache stay unchanged.
                        ApiError.show(SelectKgGameActivity.this, t);
                    }
                });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles the configuration change itself
        // instead of being recreated. The instanceof check guards the cast.
        if (betGrid != null && betGrid.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) betGrid.getLayoutManager()).setSpanCount(Orient.betSpan(this));
        }
    }


}
