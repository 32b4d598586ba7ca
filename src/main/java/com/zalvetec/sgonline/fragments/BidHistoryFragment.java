/*
 * Loads the user's bid history from the server with the mobile number and session id stored in
 * default shared preferences. It turns each bid into a fixed 12-slot string row that carries a
 * derived game family and bet-type chip label, and shows the rows in a RecyclerView filtered by
 * search text, game, bet type, date range and sort order. Chip taps and date picks in the filter
 * panel only change a pending copy of the settings; Apply copies it into the selected settings and
 * refilters, while Cancel restores the pending copy from the selected one. Type chips are built
 * from the loaded rows, so they stay at "All" until getHistory has filled the list.
 */
package com.zalvetec.sgonline.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.ApiError;
import com.zalvetec.sgonline.LoadingDialog;
import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.adapters.AdapterBidHistory;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.BidHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class BidHistoryFragment extends Fragment {

    /**
     * Chip labels; applyFilters and updateFilterButton compare against these exact strings, so
     * renaming one here changes sort or filter behaviour.
     */
    private static final String[] SORTS = {"Newest","Oldest","High Points"};
    private static final String[] GAMES = {"All","Main Games","Starline","Jackpot"};

    /**
     * Slots 0-7 of a row hold amount, date, time, game id, selection, bet type, user wallet and
     * current wallet in the order getHistory builds them; these four slots are appended by
     * withDerived.
     */
    private static final int IDX_FAMILY = 8, IDX_BET = 9, IDX_RESULT = 10, IDX_WIN = 11;

    View view;
    RecyclerView recyclerView;
    private ViewGroup chipGroupGame, chipGroupType, chipGroupSort;
    private EditText searchBox;
    private TextView countView, emptyView, btnFilter, btnApply, btnCancel, dateFrom, dateTo;
    private LinearLayout filterPanel;

    private AdapterBidHistory adapter;
    List<BidHistory> bids = new ArrayList<>();
    /**
     * Master list of every loaded row; filtering always reads from here and hands a fresh list to
     * the adapter, so this list is never reordered.
     */
    private final List<String[]> list = new ArrayList<>();

    SharedPreferences settings;
    SharedPreferences.Editor editor;
    ProgressDialog progress;
    private String umob, usessid;
    /**
     * Set to 1 when any bid comes back with status "false"; it blocks the final dismiss, chip
     * build and filter pass in onResponse.
     */
    int hasFailedBid = 0;

    /**
     * Settings that applyFilters actually uses; they change only through applyFilterPanel.
     */
    private String selectedGame = "All", selectedType = "All", selectedSort = "Newest";
    /**
     * Working copy edited by the chips while the panel is open. Zero in any millisecond field
     * means that date bound is unset.
     */
    private String pendingGame = "All", pendingType = "All", pendingSort = "Newest";
    private long selectedFromMs = 0, selectedToMs = 0, pendingFromMs = 0, pendingToMs = 0;
    /**
     * Used both to show picked dates and to parse each bid's date string, so bid dates must be in
     * day-month-year form to pass a date filter.
     */
    private final SimpleDateFormat dateFmt = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    @Override public void onCreate(Bundle s) { super.onCreate(s); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bid_history, container, false);
        recyclerView = view.findViewById(R.id.abgamesRecyclerHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        searchBox = view.findViewById(R.id.search_history);
        chipGroupGame = view.findViewById(R.id.chip_group_game);
        chipGroupType = view.findViewById(R.id.chip_group_type);
        chipGroupSort = view.findViewById(R.id.chip_group_sort);
        countView = view.findViewById(R.id.filter_count);
        emptyView = view.findViewById(R.id.empty_history);
        filterPanel = view.findViewById(R.id.filter_panel);
        btnFilter = view.findViewById(R.id.btn_filter);
        btnApply = view.findViewById(R.id.btn_filter_apply);
        btnCancel = view.findViewById(R.id.btn_filter_cancel);
        btnFilter.setOnClickListener(v -> {
            if (filterPanel.getVisibility() == View.VISIBLE) closeFilterPanel(); else openFilterPanel();
        });
        btnApply.setOnClickListener(v -> applyFilterPanel());
        btnCancel.setOnClickListener(v -> cancelFilterPanel());
        dateFrom = view.findViewById(R.id.date_from);
        dateTo = view.findViewById(R.id.date_to);
        TextView dateClear = view.findViewById(R.id.date_clear);
        dateFrom.setOnClickListener(v -> showDatePicker(true));
        dateTo.setOnClickListener(v -> showDatePicker(false));
        // Clearing only resets the pending bounds; the list changes only after Apply.
        dateClear.setOnClickListener(v -> { pendingFromMs = 0; pendingToMs = 0; updateDateLabels(); });

        settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = settings.edit();
        umob = settings.getString("umob","");
        usessid = settings.getString("usessid","");

        // Starts empty; rows arrive through updateData once the request finishes.
        adapter = new AdapterBidHistory(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);

        buildGameChips();
        buildSortChips();

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s,int a,int b,int c) {}
            // Every keystroke refilters against the applied (selected) settings, not the pending
            // ones in the open panel.
            @Override public void onTextChanged(CharSequence s,int a,int b,int c) { applyFilters(); }
            @Override public void afterTextChanged(Editable s) {}
        });

        progress = new LoadingDialog(getContext());
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);
        hideKeyboard(getActivity());
        getHistory(umob, usessid);
        return view;
    }

    public static void hideKeyboard(Activity a) {
        InputMethodManager im = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With no focused view, a fresh view is used so there is still a view whose window token
        // can be passed.
        View v = a.getCurrentFocus(); if (v == null) v = new View(a);
        im.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void buildGameChips() {
        chipGroupGame.removeAllViews();
        for (String g : GAMES)
            chipGroupGame.addView(makeChip(g, g.equals(pendingGame), v -> selectGameChip(g, v)));
    }

    private void buildSortChips() {
        chipGroupSort.removeAllViews();
        for (String s : SORTS)
            chipGroupSort.addView(makeChip(s, s.equals(pendingSort), v -> selectSortChip(s, v)));
    }

    private void buildTypeChips() {
        chipGroupType.removeAllViews();
        Set<String> types = new LinkedHashSet<>();
        types.add("All");
        for (String[] r : list) {
            // Only bet types seen in rows of the pending game are offered; a LinkedHashSet drops
            // duplicates and keeps first-seen order after the leading "All".
            if (pendingGame.equals("All") || pendingGame.equals(r[IDX_FAMILY])) {
                if (!r[IDX_BET].isEmpty()) types.add(r[IDX_BET]);
            }
        }
        // If the game changed and the old type no longer exists, the type falls back to "All" so
        // no chip is left unselected.
        if (!types.contains(pendingType)) pendingType = "All";
        for (String t : types)
            chipGroupType.addView(makeChip(t, t.equals(pendingType), v -> selectTypeChip(t, v)));
    }

    private TextView makeChip(String label, boolean sel, View.OnClickListener cb) {
        TextView c = new TextView(getContext());
        // The label is also stored as the tag, which markSelected matches against to toggle the
        // selected state.
        c.setText(label); c.setTag(label); c.setTextSize(13);
        c.setSingleLine(true); c.setTypeface(c.getTypeface(), android.graphics.Typeface.BOLD);
        c.setGravity(android.view.Gravity.CENTER);
        c.setPadding(dp(14), dp(7), dp(14), dp(7));
        c.setBackgroundResource(R.drawable.chip_bg);
        c.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.chip_text));
        c.setClickable(true); c.setFocusable(true); c.setSelected(sel);
        ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, dp(8), dp(8));
        c.setLayoutParams(lp);
        c.setOnClickListener(cb);
        return c;
    }
    /**
     * Converts dp to pixels with rounding; at density 2.75, 14dp gives 38.5 + 0.5 = 39 px.
     */
    private int dp(float v) { return (int)(v * getResources().getDisplayMetrics().density + 0.5f); }

    private void getHistory(String mob, String ses) {
        // The list is cleared before the call, so a reload never doubles rows.
        list.clear(); progress.show();
        UrlFile.getInstance1().getMyApi1().getBidHis(mob, ses).enqueue(new Callback<List<BidHistory>>(){
            @Override public void onResponse(Call<List<BidHistory>> cl, Response<List<BidHistory>> rs){
                // Guards against touching views or context after the fragment has been detached
                // while the request was in flight.
                if(!isAdded()||getContext()==null){ progress.dismiss(); return; }
                bids = rs.body(); if(bids==null){ progress.dismiss(); showLoadError(null); return; }
                for(int y=0;y<bids.size();y++){
                    // A "false" status stops processing at that bid: rows added so far stay in the
                    // list, but chips and filters are not refreshed.
                    if(bids.get(y).getStatus().equals("false")){hasFailedBid=1;progress.dismiss();return;}
                    // Field order here must match the slot constants and the indices used by
                    // applyFilters, familyOf and betTypeOf.
                    list.add(withDerived(new String[]{bids.get(y).getAmount(),bids.get(y).getDates(),
                                    bids.get(y).getGtime(),bids.get(y).getGmid(),bids.get(y).getGmselect(),
                                    bids.get(y).getGtype(),bids.get(y).getUwallet(),bids.get(y).getCwallet()},
                            bids.get(y).getResult(), bids.get(y).getWinamt()));
                }
                if(hasFailedBid!=1){ progress.dismiss(); buildTypeChips(); applyFilters(); }
            }
            @Override public void onFailure(Call<List<BidHistory>> cl,Throwable x){ if(!isAdded()||getContext()==null){ progress.dismiss(); return; } progress.dismiss(); showLoadError(x); }
        });
    }

    /**
     * Changing the game rebuilds the type chips, because the available bet types depend on the
     * game.
     */
    void selectGameChip(String g, View v){ pendingGame=g; markSelected(chipGroupGame,g); buildTypeChips(); }
    void selectSortChip(String s, View v){ pendingSort=s; markSelected(chipGroupSort,s); }
    void selectTypeChip(String t, View v){ pendingType=t; markSelected(chipGroupType,t); }

    private void markSelected(ViewGroup group, String val){
        for(int i=0;i<group.getChildCount();i++){ View ch=group.getChildAt(i); ch.setSelected(val.equals(ch.getTag())); }
    }

    private void openFilterPanel(){
        // Seeds the panel from the applied settings so it always opens showing what the list
        // currently reflects.
        pendingGame=selectedGame; pendingType=selectedType; pendingSort=selectedSort; pendingFromMs=selectedFromMs; pendingToMs=selectedToMs;
        markSelected(chipGroupGame,pendingGame); buildTypeChips(); markSelected(chipGroupSort,pendingSort);
        updateDateLabels(); filterPanel.setVisibility(View.VISIBLE);
    }
    private void closeFilterPanel(){ filterPanel.setVisibility(View.GONE); }
    /**
     * Order matters: selected values are copied before applyFilters runs, and the filter button
     * highlight is refreshed from the new values.
     */
    private void applyFilterPanel(){ selectedGame=pendingGame; selectedType=pendingType; selectedSort=pendingSort; selectedFromMs=pendingFromMs; selectedToMs=pendingToMs; applyFilters(); updateFilterButton(); closeFilterPanel(); }
    private void cancelFilterPanel(){ pendingGame=selectedGame; pendingType=selectedType; pendingSort=selectedSort; pendingFromMs=selectedFromMs; pendingToMs=selectedToMs; markSelected(chipGroupGame,pendingGame); buildTypeChips(); markSelected(chipGroupSort,pendingSort); updateDateLabels(); closeFilterPanel(); }

    private void showDatePicker(final boolean fromPicker){
        Calendar c = Calendar.getInstance();
        long cur = fromPicker ? pendingFromMs : pendingToMs;
        // The picker opens on the current pending bound, or on today when that bound is unset.
        if(cur>0) c.setTimeInMillis(cur);
        DatePickerDialog dlg = new DatePickerDialog(getContext(),R.style.SGDatePicker,(v,year,month,day)->{
            Calendar picked = Calendar.getInstance();
            // The From bound is set to the start of the day and the To bound to 23:59:59.999, so a
            // bid dated on the To day, which parses to midnight, still falls inside the range.
            if(fromPicker) picked.set(year,month,day,0,0,0); else picked.set(year,month,day,23,59,59);
            picked.set(Calendar.MILLISECOND, fromPicker?0:999);
            if(fromPicker) pendingFromMs = picked.getTimeInMillis(); else pendingToMs = picked.getTimeInMillis();
            updateDateLabels();
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dlg.show();
    }
    private void updateDateLabels(){
        if(dateFrom==null||dateTo==null) return;
        dateFrom.setText(pendingFromMs>0? dateFmt.format(new Date(pendingFromMs)) : "From");
        dateTo.setText(pendingToMs>0? dateFmt.format(new Date(pendingToMs)) : "To");
    }
    private void updateFilterButton(){
        // The filter button is highlighted whenever any applied setting differs from its default.
        boolean active = !selectedGame.equals("All") || !selectedType.equals("All") || !selectedSort.equals("Newest") || selectedFromMs>0 || selectedToMs>0;
        if(btnFilter!=null) btnFilter.setSelected(active);
    }

    private void applyFilters(){
        String q = searchBox.getText().toString().trim().toLowerCase();
        List<String[]> out = new ArrayList<>();
        for(String[] x : list){
            if(!selectedGame.equals("All") && !selectedGame.equals(x[IDX_FAMILY])) continue;
            if(!selectedType.equals("All") && !selectedType.equals(x[IDX_BET])) continue;
            if(selectedFromMs>0||selectedToMs>0){
                // Bid dates parse to midnight local time; with any bound set, a row whose date
                // cannot be parsed is dropped.
                long d = parseBidDate(x[1]);
                if(d<0) continue;
                if(selectedFromMs>0 && d<selectedFromMs) continue;
                if(selectedToMs>0 && d>selectedToMs) continue;
            }
            if(!q.isEmpty()){
                // Search is a lowercase substring match over game id, selection, cleaned bet type,
                // date, time, amount and family, so "star" matches any Starline row.
                String hay = (x[3]+" "+x[4]+" "+x[5]+" "+x[1]+" "+x[2]+" "+x[0]+" "+x[IDX_FAMILY]).toLowerCase();
                if(!hay.contains(q)) continue;
            }
            out.add(x);
        }
        // "Newest" reverses the order the rows were received in, "Oldest" keeps that order, and
        // "High Points" sorts by amount from largest to smallest.
        if(selectedSort.equals("Newest")) Collections.reverse(out);
        else if(selectedSort.equals("High Points")) Collections.sort(out,(a,b)->compareAmounts(a,b));
        adapter.updateData(out);
        countView.setText(out.size()+(out.size()==1?" bid":" bids"));
        emptyView.setVisibility(out.isEmpty()?View.VISIBLE:View.GONE);
    }

    private String safe(String s){ return s==null?"":s.trim(); }
    /**
     * Amounts that cannot be parsed count as 0, so under High Points they sort after every
     * positive amount.
     */
    private double parseD(String s){ try{ return Double.parseDouble(s.trim()); }catch(Exception e){ return 0; } }
    /**
     * Compares b to a to give descending order: amounts "50", "200" and "abc" sort as 200, 50,
     * then abc.
     */
    private int compareAmounts(String[] a,String[] b){ return Double.compare(parseD(b[0]),parseD(a[0])); }

    private void showLoadError(Throwable t){
        String msg = ApiError.message(getContext(), t);
        // An empty message leaves the empty view unchanged.
        if(emptyView!=null && !msg.isEmpty()){ emptyView.setText(msg); emptyView.setVisibility(View.VISIBLE); }
    }

    private long parseBidDate(String s){
        try{ return dateFmt.parse(s.trim()).getTime(); }catch(Exception e){ return -1; }
    }
    private String familyOf(String[] x){
        String bt = safe(x[5]).toLowerCase();
        String gm = safe(x[3]).toLowerCase();
        // The bet type is checked before the game id, so a Jackpot or andar-bahar type counts as
        // Jackpot even when the game id mentions Starline.
        if(bt.contains("jackpot") || bt.contains("andar-bahar")) return "Jackpot";
        if(gm.contains("starline") || bt.contains("starline")) return "Starline";
        return "Main Games";
    }
    private String betTypeOf(String[] x){
        String s = safe(x[5]);
        while(s.endsWith("-") || s.endsWith(" ")) s = s.substring(0,s.length()-1);
        return s;
    }
    private String chipLabelOf(String bt, String fam){
        if(fam.equals("Starline")) return "Starline "+bt;
        // Jackpot types that already name jackpot are kept as is, so "Jackpot Jodi" stays
        // unchanged while "andar-bahar" becomes "Jackpot andar-bahar".
        if(fam.equals("Jackpot")){ return bt.toLowerCase().contains("jackpot") ? bt : "Jackpot "+bt; }
        return bt;
    }
    private String[] withDerived(String[] x, String result, String winamt){
        String[] r = new String[12];
        System.arraycopy(x,0,r,0,Math.min(x.length,8));
        // Family and bet type are derived from the original slots before slot 5 is replaced with
        // the cleaned bet type.
        String fam=familyOf(x); String bt=betTypeOf(x);
        // Slot 9 holds the chip label, for example "Starline Single Digit", which type filtering
        // compares against, while slot 5 keeps the plain cleaned type used in search.
        r[IDX_FAMILY]=fam; r[IDX_BET]=chipLabelOf(bt,fam); r[5]=bt;
        r[IDX_RESULT]= result==null? "" : result.trim();
        r[IDX_WIN]= winamt==null? "" : winamt.trim();
        return r;
    }
}
