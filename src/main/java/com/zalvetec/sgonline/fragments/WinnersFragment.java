/*
 * Loads the user's winnings with getWinns, turns each reply item into a 12-slot string row, and
 * shows a filtered, sorted copy of those rows in AdptWinns. Filter choices are kept twice: pending
 * values edited in the filter panel, and selected values read by applyFilters. They are copied
 * across only when the panel is opened, applied or cancelled. The search box skips that step and
 * refilters on every keystroke. Type chips are rebuilt from the loaded rows for the pending game,
 * so they appear only once the reply has arrived.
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
import com.zalvetec.sgonline.adapters.AdptWinns;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.Winners;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Winnings statement: the rows of getWinns with game, type and sort chips, a date range and a
 * search box, laid out like the bid history and transaction statements.
 */
public class WinnersFragment extends Fragment {

    /**
     * Labels double as chip tags and as the strings compared in applyFilters, so renaming one here
     * means changing the matching checks too.
     */
    private static final String[] SORTS = {"Newest","Oldest","High Amount"};
    /**
     * Every entry but All must equal a string familyOf returns, or no row ever matches that game
     * chip.
     */
    private static final String[] GAMES = {"All","Main Games","Starline","Jackpot"};

    /**
     * Indexes into the 12-slot rows built by rowOf; slots 0-8 are the columns AdptWinns shows and
     * 11 its category.
     */
    private static final int IDX_FAMILY = 9, IDX_TYPE = 10, IDX_CATEGORY = 11;

    View view;
    RecyclerView recyclerView;
    private ViewGroup chipGroupGame, chipGroupType, chipGroupSort;
    private EditText searchBox;
    private TextView countView, emptyView, btnFilter, btnApply, btnCancel, dateFrom, dateTo;
    private LinearLayout filterPanel;

    private AdptWinns adapter;
    /**
     * Raw reply of the last load; list below holds its rows up to the first false status,
     * unfiltered, and each filter pass hands the adapter a fresh copy.
     */
    List<Winners> winners = new ArrayList<>();
    private final List<String[]> list = new ArrayList<>();

    SharedPreferences settings;
    ProgressDialog progress;
    private String umob, usessid;

    /**
     * Read by applyFilters; they change only in applyFilterPanel and stay at these defaults until
     * then.
     */
    private String selectedGame = "All", selectedType = "All", selectedSort = "Newest";
    /** Shown by the open filter panel; copied to selected* only on Apply. */
    private String pendingGame = "All", pendingType = "All", pendingSort = "Newest";
    /** Zero means no date bound. */
    private long selectedFromMs = 0, selectedToMs = 0, pendingFromMs = 0, pendingToMs = 0;
    /**
     * Shared by parseWinDate and the date labels, so a row's date passes a date range only if it
     * is written as dd-MM-yyyy.
     */
    private final SimpleDateFormat dateFmt = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_winners, container, false);
        recyclerView = view.findViewById(R.id.abgamesRecyclerWinner);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        searchBox = view.findViewById(R.id.search_win);
        chipGroupGame = view.findViewById(R.id.chip_group_win_game);
        chipGroupType = view.findViewById(R.id.chip_group_win_type);
        chipGroupSort = view.findViewById(R.id.chip_group_win_sort);
        countView = view.findViewById(R.id.filter_count_win);
        emptyView = view.findViewById(R.id.empty_win);
        filterPanel = view.findViewById(R.id.filter_panel_win);
        btnFilter = view.findViewById(R.id.btn_filter_win);
        btnApply = view.findViewById(R.id.btn_win_apply);
        btnCancel = view.findViewById(R.id.btn_win_cancel);
        // Each listener gets this fragment and a distinct number; the static handlers below
        // likewise take the fragment as an explicit argument.
        btnFilter.setOnClickListener(new WinnersFragmentClickListener(this, 0));
        btnApply.setOnClickListener(new WinnersFragmentClickListener(this, 1));
        btnCancel.setOnClickListener(new WinnersFragmentClickListener(this, 2));
        dateFrom = view.findViewById(R.id.date_from_win);
        dateTo = view.findViewById(R.id.date_to_win);
        TextView dateClear = view.findViewById(R.id.date_clear_win);
        dateFrom.setOnClickListener(new WinnersFragmentClickListener(this, 3));
        dateTo.setOnClickListener(new WinnersFragmentClickListener(this, 4));
        dateClear.setOnClickListener(new WinnersFragmentClickListener(this, 5));

        // Missing keys give empty strings, which are sent to getWinns as they are.
        settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        umob = settings.getString("umob","");
        usessid = settings.getString("usessid","");

        adapter = new AdptWinns(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);

        // Game and sort chips are fixed lists; type chips wait for the reply, since their labels
        // come from the loaded rows.
        buildGameChips();
        buildSortChips();

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s,int a,int b,int c) {}
            // Search does not wait for Apply: it refilters at once, using the chips and dates
            // already applied.
            @Override public void onTextChanged(CharSequence s,int a,int b,int c) { applyFilters(); }
            @Override public void afterTextChanged(Editable s) {}
        });

        progress = new LoadingDialog(getContext());
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);
        hideKeyboard(getActivity());
        // The dialog must be built before this call, because getWinnings shows it straight away.
        getWinnings(umob, usessid);
        return view;
    }

    /**
     * Takes the focused view's window token, or a new view's when nothing has focus, so there is
     * always a view to pass.
     */
    public static void hideKeyboard(Activity a) {
        InputMethodManager im = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = a.getCurrentFocus(); if (v == null) v = new View(a);
        im.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void buildGameChips() {
        chipGroupGame.removeAllViews();
        // Selection follows pendingGame, which equals selectedGame whenever the panel is not being
        // edited.
        for (String g : GAMES)
            chipGroupGame.addView(makeChip(g, g.equals(pendingGame), new WinnersItemClickListener(this, g, 1)));
    }

    private void buildSortChips() {
        chipGroupSort.removeAllViews();
        for (String s : SORTS)
            chipGroupSort.addView(makeChip(s, s.equals(pendingSort), new WinnersItemClickListener(this, s, 2)));
    }

    private void buildTypeChips() {
        chipGroupType.removeAllViews();
        // LinkedHashSet keeps All first, drops repeats and keeps first-seen order; rows typed
        // Jodi, Single Digit, Jodi give All, Jodi, Single Digit.
        Set<String> types = new LinkedHashSet<>();
        types.add("All");
        for (String[] r : list) {
            // Only rows of the pending game feed the chips, so switching game narrows the type
            // choices.
            if (pendingGame.equals("All") || pendingGame.equals(r[IDX_FAMILY])) {
                // Rows whose type label is empty get no chip; for example, a type made only of
                // dashes trims down to an empty string.
                if (!r[IDX_TYPE].isEmpty()) types.add(r[IDX_TYPE]);
            }
        }
        // A type chosen under one game may not exist under another.
        if (!types.contains(pendingType)) pendingType = "All";
        for (String t : types)
            chipGroupType.addView(makeChip(t, t.equals(pendingType), new WinnersItemClickListener(this, t, 0)));
    }

    private TextView makeChip(String label, boolean sel, View.OnClickListener cb) {
        TextView c = new TextView(getContext());
        // The tag holds the label so markSelected can find a chip by its value without keeping
        // view references.
        c.setText(label); c.setTag(label); c.setTextSize(13);
        c.setSingleLine(true); c.setTypeface(c.getTypeface(), android.graphics.Typeface.BOLD);
        c.setGravity(android.view.Gravity.CENTER);
        c.setPadding(dp(14), dp(7), dp(14), dp(7));
        c.setBackgroundResource(R.drawable.chip_bg);
        c.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.chip_text));
        c.setClickable(true); c.setFocusable(true); c.setSelected(sel);
        ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right and bottom margins only, so chips are spaced apart without a gap before the first
        // one.
        lp.setMargins(0, 0, dp(8), dp(8));
        c.setLayoutParams(lp);
        c.setOnClickListener(cb);
        return c;
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, dp(14) is 38.5 + 0.5 = 39.0, which casts to
     * 39.
     */
    private int dp(float v) { return (int)(v * getResources().getDisplayMetrics().density + 0.5f); }

    private void getWinnings(String mob, String ses) {
        // The list is emptied before the request, so any later filter pass sees only rows from
        // this load.
        list.clear(); progress.show();
        UrlFile.getInstance1().getMyApi1().getWinns(mob, ses).enqueue(new Callback<List<Winners>>(){
            @Override public void onResponse(Call<List<Winners>> cl, Response<List<Winners>> rs){
                // The fragment may have been detached while the call was pending; then only the
                // dialog is closed and no view is touched.
                if(!isAdded()||getContext()==null){ progress.dismiss(); return; }
                // A null body, as Retrofit gives for an error response, is shown as a load error
                // with no Throwable.
                winners = rs.body(); if(winners==null){ progress.dismiss(); showLoadError(null); return; }
                for(Winners w : winners){
                    // A "false" row carries only the server's message (no winnings): it ends the list.
                    if("false".equals(w.getStatus())) break;
                    list.add(rowOf(w));
                }
                // Type chips need the filled list, and applyFilters then shows the rows under the
                // current filters.
                progress.dismiss(); buildTypeChips(); applyFilters();
            }
            // On failure the adapter keeps whatever it showed before; only the error text is
            // added.
            @Override public void onFailure(Call<List<Winners>> cl,Throwable x){ if(!isAdded()||getContext()==null){ progress.dismiss(); return; } progress.dismiss(); showLoadError(x); }
        });
    }

    /**
     * Type chips are rebuilt after a game change because the type set depends on pendingGame,
     * which may also reset pendingType to All.
     */
    static void onGameChipClick(WinnersFragment f, String g, View v){ f.pendingGame=g; f.markSelected(f.chipGroupGame,g); f.buildTypeChips(); }
    static void onSortChipClick(WinnersFragment f, String s, View v){ f.pendingSort=s; f.markSelected(f.chipGroupSort,s); }
    static void onTypeChipClick(WinnersFragment f, String t, View v){ f.pendingType=t; f.markSelected(f.chipGroupType,t); }

    static void onFilterButtonClick(WinnersFragment f, View v){
        // Closing the panel this way keeps the pending edits, but the next open overwrites them
        // from the selected values.
        if (f.filterPanel.getVisibility() == View.VISIBLE) f.closeFilterPanel(); else f.openFilterPanel();
    }
    static void onApplyClick(WinnersFragment f, View v){ f.applyFilterPanel(); }
    static void onCancelClick(WinnersFragment f, View v){ f.cancelFilterPanel(); }
    static void onDateFromClick(WinnersFragment f, View v){ f.showDatePicker(true); }
    static void onDateToClick(WinnersFragment f, View v){ f.showDatePicker(false); }
    /** Clears only the pending range; it takes effect on Apply. */
    static void onDateClearClick(WinnersFragment f, View v){ f.pendingFromMs = 0; f.pendingToMs = 0; f.updateDateLabels(); }

    /**
     * Compares against the tags set in makeChip, so only the chip labelled val ends up selected.
     */
    private void markSelected(ViewGroup group, String val){
        for(int i=0;i<group.getChildCount();i++){ View ch=group.getChildAt(i); ch.setSelected(val.equals(ch.getTag())); }
    }

    private void openFilterPanel(){
        // The panel always starts from the applied filters, discarding any edits left from an
        // earlier close.
        pendingGame=selectedGame; pendingType=selectedType; pendingSort=selectedSort; pendingFromMs=selectedFromMs; pendingToMs=selectedToMs;
        markSelected(chipGroupGame,pendingGame); buildTypeChips(); markSelected(chipGroupSort,pendingSort);
        updateDateLabels(); filterPanel.setVisibility(View.VISIBLE);
    }
    private void closeFilterPanel(){ filterPanel.setVisibility(View.GONE); }
    /**
     * Selected values must be updated before applyFilters reads them.
     */
    private void applyFilterPanel(){ selectedGame=pendingGame; selectedType=pendingType; selectedSort=pendingSort; selectedFromMs=pendingFromMs; selectedToMs=pendingToMs; applyFilters(); updateFilterButton(); closeFilterPanel(); }
    /**
     * Restores the pending values and redraws the chips and date labels, so the panel shows the
     * applied state again.
     */
    private void cancelFilterPanel(){ pendingGame=selectedGame; pendingType=selectedType; pendingSort=selectedSort; pendingFromMs=selectedFromMs; pendingToMs=selectedToMs; markSelected(chipGroupGame,pendingGame); buildTypeChips(); markSelected(chipGroupSort,pendingSort); updateDateLabels(); closeFilterPanel(); }

    private void showDatePicker(final boolean fromPicker){
        Calendar c = Calendar.getInstance();
        // The dialog opens on that side's current bound, or on today when the bound is unset.
        long cur = fromPicker ? pendingFromMs : pendingToMs;
        if(cur>0) c.setTimeInMillis(cur);
        DatePickerDialog dlg = new DatePickerDialog(getContext(),R.style.SGDatePicker,(v,year,month,day)->{
            Calendar picked = Calendar.getInstance();
            // The "to" bound is the last millisecond of the chosen day, so that day is included.
            if(fromPicker) picked.set(year,month,day,0,0,0); else picked.set(year,month,day,23,59,59);
            // Calendar.set leaves the millisecond taken from the current time, so it is set
            // explicitly.
            picked.set(Calendar.MILLISECOND, fromPicker?0:999);
            // Only the pending bound changes; a from date after the to date is not checked and
            // simply yields no rows.
            if(fromPicker) pendingFromMs = picked.getTimeInMillis(); else pendingToMs = picked.getTimeInMillis();
            updateDateLabels();
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dlg.show();
    }
    private void updateDateLabels(){
        if(dateFrom==null||dateTo==null) return;
        // Zero means no bound, so the placeholder text is shown instead of a date.
        dateFrom.setText(pendingFromMs>0? dateFmt.format(new Date(pendingFromMs)) : "From");
        dateTo.setText(pendingToMs>0? dateFmt.format(new Date(pendingToMs)) : "To");
    }
    private void updateFilterButton(){
        // Search text is not counted; only chip or date choices that differ from their defaults
        // mark the button.
        boolean active = !selectedGame.equals("All") || !selectedType.equals("All") || !selectedSort.equals("Newest") || selectedFromMs>0 || selectedToMs>0;
        if(btnFilter!=null) btnFilter.setSelected(active);
    }

    private void applyFilters(){
        // The query is trimmed and lowercased, so "  Star " becomes "star" and matches the family
        // Starline.
        String q = searchBox.getText().toString().trim().toLowerCase();
        List<String[]> out = new ArrayList<>();
        for(String[] x : list){
            if(!selectedGame.equals("All") && !selectedGame.equals(x[IDX_FAMILY])) continue;
            if(!selectedType.equals("All") && !selectedType.equals(x[IDX_TYPE])) continue;
            // Date checks run only when a bound is set; rows whose date fails to parse are then
            // dropped.
            if(selectedFromMs>0||selectedToMs>0){
                long d = parseWinDate(x[3]);
                if(d<0) continue;
                // Bounds are inclusive: a row's date parses to midnight of its day, which is not
                // before a from bound on that day and is before that day's 23:59:59.999 to bound.
                if(selectedFromMs>0 && d<selectedFromMs) continue;
                if(selectedToMs>0 && d>selectedToMs) continue;
            }
            if(!q.isEmpty()){
                // Game, number, type, date, time, amount and family.
                String hay = (x[5]+" "+x[6]+" "+x[7]+" "+x[3]+" "+x[4]+" "+x[0]+" "+x[IDX_FAMILY]).toLowerCase();
                if(!hay.contains(q)) continue;
            }
            out.add(x);
        }
        // Rows come oldest first, as in the other statements.
        if(selectedSort.equals("Newest")) Collections.reverse(out);
        else if(selectedSort.equals("High Amount")) Collections.sort(out,(a,b)->compareRows(a,b));
        // Here out is in its final order: Oldest keeps the server order, and the High Amount sort
        // is stable, so equal amounts keep the server order.
        adapter.updateData(out);
        // Singular only for exactly one: 1 win, but 0 wins and 3 wins.
        countView.setText(out.size()+(out.size()==1?" win":" wins"));
        emptyView.setVisibility(out.isEmpty()?View.VISIBLE:View.GONE);
    }

    private String safe(String s){ return s==null?"":s.trim(); }
    private double parseD(String s){ try{ return Double.parseDouble(s.trim()); }catch(Exception e){ return 0; } }
    /** Highest amount first; amounts that fail to parse count as 0. */
    private int compareRows(String[] a,String[] b){ return Double.compare(parseD(b[0]),parseD(a[0])); }

    private void showLoadError(Throwable t){
        String msg = ApiError.message(getContext(), t);
        // An empty message leaves the empty view as it was.
        if(emptyView!=null && !msg.isEmpty()){ emptyView.setText(msg); emptyView.setVisibility(View.VISIBLE); }
    }

    private long parseWinDate(String s){
        // The result is local midnight of the parsed day; -1 marks an unparseable date.
        try{ return dateFmt.parse(s.trim()).getTime(); }catch(Exception e){ return -1; }
    }
    /** Same families as the bid history: Jackpot, then Starline, else Main Games. */
    private String familyOf(String type, String game){
        String bt = safe(type).toLowerCase();
        String gm = safe(game).toLowerCase();
        // Andar-bahar types also count as Jackpot; the game name is checked only for starline.
        if(bt.contains("jackpot") || bt.contains("andar-bahar")) return "Jackpot";
        if(gm.contains("starline") || bt.contains("starline")) return "Starline";
        return "Main Games";
    }
    /** The type without a trailing "(bet)" and trailing dashes, e.g. "Single Digit - (5)" → "Single Digit". */
    private String typeOf(String type){
        String s = safe(type);
        int o = s.lastIndexOf('(');
        // Requiring o > 0 keeps a type that is only a bracket, so "(5)" stays "(5)".
        if(o > 0 && s.endsWith(")")) s = s.substring(0,o).trim();
        while(s.endsWith("-") || s.endsWith(" ")) s = s.substring(0,s.length()-1);
        return s;
    }
    /**
     * The AdptWinns row: 0 amount won, 1 balance before, 2 balance after, 3 date, 4 time, 5 game,
     * 6 selection, 7 type, 8 bet amount, then 9 family, 10 type chip label, 11 category (reverted).
     */
    private String[] rowOf(Winners w){
        // Slots 9 to 11 are worked out once at load, so filtering never recomputes them.
        String[] r = new String[12];
        r[0]=safe(w.getWinamt()); r[1]=safe(w.getCbal()); r[2]=safe(w.getWbal());
        r[3]=safe(w.getWdate()); r[4]=safe(w.getWtime()); r[5]=safe(w.getWgmid());
        r[6]=safe(w.getGmselected()); r[7]=safe(w.getGametype()); r[8]=safe(w.getBetamt());
        r[IDX_FAMILY]=familyOf(w.getGametype(), w.getWgmid());
        r[IDX_TYPE]=typeOf(w.getGametype());
        r[IDX_CATEGORY]=safe(w.getReverted());
        return r;
    }
}
