/*
 * Shows the signed-in user's transaction history fetched from a remote API, with text search and
 * type, sort and date-range filters. onCreateView reads the stored mobile and session values from
 * default shared preferences and calls getTransactions, which enqueues a Retrofit request. The
 * response is flattened into String[] rows in list, then buildTypeChips and applyFilters push a
 * filtered, sorted copy into the adapter. The filter panel edits the pending* fields; Apply copies
 * them into the selected* fields that applyFilters reads, and Cancel reverts them. While the
 * fragment is resumed, a WalletBus listener repeats the last request without the progress dialog.
 */
package com.zalvetec.sgonline.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.ApiError;
import com.zalvetec.sgonline.LoadingDialog;
import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.WalletBus;
import com.zalvetec.sgonline.adapters.AdapterTransactions;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.Transactions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionsFragment extends Fragment {

    /**
     * These labels are compared literally in applyFilters and updateFilterButton, so renaming one
     * here changes which sort branch runs.
     */
    private static final String[] SORTS = {"Newest", "Oldest", "High Amount"};

    RecyclerView recyclerView;
    List<Transactions> transactions = new ArrayList<>();
    ProgressDialog progress;
    /**
     * One row per transaction, filled in getTransactions in getter order: index 0 getWinamt, 3
     * getWdate, 4 getWtime, 5 getWgmid, 6 getTtype, 7 getFlag, 9 the formatted charge line and 10
     * getGroup; applyFilters and buildTypeChips depend on these positions.
     */
    private final List<String[]> list = new ArrayList<>();
    View view;
    SharedPreferences settings;
    private String umob;
    private String usessid;
    private AdapterTransactions adapter;

    // Filter state
    private EditText searchBox;
    private ViewGroup chipGroupType, chipGroupSort;
    private TextView countView, emptyView;
    private LinearLayout filterPanel;
    private TextView btnFilter, btnApply, btnCancel;
    private TextView dateFrom, dateTo;
    /**
     * selected* values are the applied filters read by applyFilters; pending* values are what the
     * open panel is editing and only take effect on Apply.
     */
    private String selectedType = "All";
    private String selectedSort = "Newest";
    private String pendingType = "All";
    private String pendingSort = "Newest";
    /**
     * Zero means no bound on that side of the date range.
     */
    private long selectedFromMs = 0, selectedToMs = 0;
    private long pendingFromMs = 0, pendingToMs = 0;
    private final SimpleDateFormat dateFmt = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    /**
     * Set by the wallet listener so the next getTransactions skips the progress dialog; reset
     * right after the check so only that one load is silent.
     */
    private boolean silentLoad = false;
    /**
     * Last credentials passed to getTransactions, kept so wallet events can repeat the same
     * request; empty until the first load starts.
     */
    private String liveMob = "", liveSess = "";

    private final WalletBus.Listener walletListener = event -> {
        if (!isAdded()) return;
        // Silently reload the list when a wallet event arrives.
        if (!liveMob.isEmpty()) {
            silentLoad = true;
            getTransactions(liveMob, liveSess);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so wallet events arriving while paused trigger no reload.
        WalletBus.register(walletListener);
    }

    @Override
    public void onPause() {
        WalletBus.unregister(walletListener);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        view = inflater.inflate(R.layout.fragment_transactions, container, false);
        recyclerView = view.findViewById(R.id.abgamesRecyclerTransaction);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        searchBox = view.findViewById(R.id.search_txn);
        chipGroupType = view.findViewById(R.id.chip_group_txn_type);
        chipGroupSort = view.findViewById(R.id.chip_group_txn_sort);
        countView = view.findViewById(R.id.filter_count_txn);
        emptyView = view.findViewById(R.id.empty_txn);
        filterPanel = view.findViewById(R.id.filter_panel_txn);
        btnFilter = view.findViewById(R.id.btn_filter_txn);
        btnApply = view.findViewById(R.id.btn_txn_apply);
        btnCancel = view.findViewById(R.id.btn_txn_cancel);
        btnFilter.setOnClickListener(this::toggleFilterPanel);
        btnApply.setOnClickListener(this::onApplyClick);
        btnCancel.setOnClickListener(this::onCancelClick);
        dateFrom = view.findViewById(R.id.date_from_txn);
        dateTo = view.findViewById(R.id.date_to_txn);
        TextView dateClear = view.findViewById(R.id.date_clear_txn);
        dateFrom.setOnClickListener(this::onDateFromClick);
        dateTo.setOnClickListener(this::onDateToClick);
        dateClear.setOnClickListener(this::onClearDatesClick);
        // Starts empty; rows arrive later through updateData from applyFilters.
        adapter = new AdapterTransactions(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // Sort chips are fixed and built once here; type chips depend on the loaded data and are
        // rebuilt after each successful load.
        buildSortChips();
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {
            }

            @Override
            public void onTextChanged(CharSequence s, int st, int b, int c) {
                // Re-filters the in-memory rows on every keystroke; no network call is made.
                applyFilters();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        progress = new LoadingDialog(getContext());
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false); // the user cannot cancel the dialog
        settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = settings.edit();
        umob = settings.getString("umob", "");
        usessid = settings.getString("usessid", "");
        hideKeyboard(getActivity());
        // The stored values default to empty strings, and the request is still sent with them.
        getTransactions(umob, usessid);
        return view;
    }

    SharedPreferences.Editor editor;

    /**
     * Set to 1 when any returned row has status "false"; the adapter and type chips are then left
     * untouched.
     */
    int aborted = 0;

    private void getTransactions(String mob, String sess) {
        liveMob = mob == null ? "" : mob;
        liveSess = sess == null ? "" : sess;
        // Cleared before the request, so a search typed while it is pending filters an empty list.
        list.clear();
        if (!silentLoad) progress.show();
        silentLoad = false;
        Call<List<Transactions>> call = UrlFile.getInstance1().getMyApi1().getTransHis(mob, sess);
        call.enqueue(new Callback<List<Transactions>>() {
            @Override
            public void onResponse(@NonNull Call<List<Transactions>> call, @NonNull Response<List<Transactions>> response) {
                // The fragment may be detached by the time the callback runs; only the dialog is
                // closed then.
                if (!isAdded() || getContext() == null) { progress.dismiss(); return; }
                aborted = 0;
                transactions = response.body();
                // A null body is shown as a load error.
                if (transactions == null) {
                    progress.dismiss();
                    showLoadError(null);
                    return;
                }
                for (int i = 0; i < transactions.size(); i++) {
                    // Parsing stops at the first "false" row; earlier rows stay in list but are
                    // not displayed, so the previous display remains.
                    if (transactions.get(i).getStatus().equals("false")) {
                        aborted = 1;
                        progress.dismiss();
                        break;
                    }
                    list.add(new String[]{transactions.get(i).getWinamt(), transactions.get(i).getCbal(), transactions.get(i).getWbal(), transactions.get(i).getWdate(), transactions.get(i).getWtime(), transactions.get(i).getWgmid(), transactions.get(i).getTtype(), transactions.get(i).getFlag(), transactions.get(i).getGameName(), chargeLine(transactions.get(i)), transactions.get(i).getGroup()});
                }
                if (aborted != 1) {
                    // close dialog
                    progress.dismiss();
                    buildTypeChips();
                    applyFilters();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Transactions>> call, @NonNull Throwable t) {
                if (!isAdded() || getContext() == null) { progress.dismiss(); return; }
                progress.dismiss();
                showLoadError(t);
            }
        });
    }

    /**
     * Shows the load error message in the empty view.
     */
    private void showLoadError(Throwable err) {
        // Called with null when the body was missing; an empty message leaves the empty view as it
        // is.
        String msg = ApiError.message(getContext(), err);
        if (emptyView != null && !msg.isEmpty()) {
            emptyView.setText(msg);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /* ---- Filters ---- */

    private void applyFilters() {
        // Lowercased with the default locale, matching the lowercased row text below.
        String q = searchBox.getText().toString().trim().toLowerCase();
        List<String[]> out = new ArrayList<>();
        for (String[] r : list) {
            // The type is compared after trimming, the same way buildTypeChips trims when it
            // builds the chip labels.
            if (!selectedType.equals("All") && !selectedType.equals(safe(r[6]))) continue;
            // date range (r[3] = wdate)
            if (selectedFromMs > 0 || selectedToMs > 0) {
                // Rows whose date cannot be parsed are dropped whenever either bound is set.
                // Parsed dates fall at local midnight, and the picked bounds span 00:00:00.000 to
                // 23:59:59.999, so both chosen days are included.
                long d = parseTxnDate(r[3]);
                if (d < 0) continue;
                if (selectedFromMs > 0 && d < selectedFromMs) continue;
                if (selectedToMs > 0 && d > selectedToMs) continue;
            }
            if (!q.isEmpty()) {
                // r[5]=gmid, r[6]=type, r[7]=flag, r[0]=amount, r[3]=date, r[4]=time
                String blob = (r[5] + " " + r[6] + " " + r[7] + " " + r[0] + " " + r[3] + " " + r[4]).toLowerCase();
                if (!blob.contains(q)) continue;
            }
            out.add(r);
        }
        if (selectedSort.equals("High Amount")) {
            // Sorts by amount, highest first; unparseable amounts count as 0, so "200", "50",
            // "abc" sort in that order.
            Collections.sort(out, (a, b) -> Double.compare(parseD(b[0]), parseD(a[0])));
            adapter.updateData(out);
        } else {
            // Reverse the API order; the adapter is told whether "Newest" is selected
            Collections.reverse(out);
            adapter.updateData(out, selectedSort.equals("Newest"));
        }
        countView.setText(out.size() + (out.size() == 1 ? " transaction" : " transactions"));
        emptyView.setVisibility(out.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void buildTypeChips() {
        chipGroupType.removeAllViews();
        // LinkedHashSet drops duplicate types and keeps first-seen order, with "All" always first;
        // each chip's highlight follows pendingType.
        java.util.LinkedHashSet<String> types = new java.util.LinkedHashSet<>();
        types.add("All");
        for (String[] r : list) {
            if (r[6] != null && !r[6].trim().isEmpty()) types.add(r[6].trim());
        }
        for (String t : types) {
            chipGroupType.addView(makeChip(t, t.equals(pendingType), v -> selectTypeChip(t, v)));
        }
    }

    private void buildSortChips() {
        chipGroupSort.removeAllViews();
        for (String s : SORTS) {
            chipGroupSort.addView(makeChip(s, s.equals(pendingSort), v -> selectSortChip(s, v)));
        }
    }

    /**
     * Each chip is a plain TextView tagged with its own text, which markSelected uses to find the
     * chosen one.
     */
    private TextView makeChip(String text, boolean selected, View.OnClickListener click) {
        TextView chip = new TextView(getContext());
        chip.setText(text);
        chip.setTag(text);
        chip.setTextSize(13);
        chip.setSingleLine(true);
        chip.setTypeface(chip.getTypeface(), android.graphics.Typeface.BOLD);
        chip.setGravity(android.view.Gravity.CENTER);
        chip.setPadding(dp(14), dp(7), dp(14), dp(7));
        chip.setBackgroundResource(R.drawable.chip_bg);
        chip.setTextColor(ContextCompat.getColor(getContext(), R.color.chip_text));
        chip.setClickable(true);
        chip.setFocusable(true);
        chip.setSelected(selected);
        ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right and bottom margins space the chips out, so no extra gap follows the last row or
        // column.
        lp.setMargins(0, 0, dp(8), dp(8));
        chip.setLayoutParams(lp);
        chip.setOnClickListener(click);
        return chip;
    }

    private void markSelected(ViewGroup chipGroup, String value) {
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            View v = chipGroup.getChildAt(i);
            // Exactly the chips whose tag equals value end up selected; if none match, none are
            // highlighted.
            v.setSelected(value.equals(v.getTag()));
        }
    }

    /* ---- Filter panel (pending -> apply) ---- */
    void toggleFilterPanel(View v) {
        if (filterPanel.getVisibility() == View.VISIBLE) closeFilterPanel();
        else openFilterPanel();
    }

    private void openFilterPanel() {
        // Starts the panel from the applied state, discarding any edits left over from an earlier
        // close through the toggle button.
        pendingType = selectedType;
        pendingSort = selectedSort;
        pendingFromMs = selectedFromMs;
        pendingToMs = selectedToMs;
        markSelected(chipGroupType, pendingType);
        markSelected(chipGroupSort, pendingSort);
        updateDateLabels();
        filterPanel.setVisibility(View.VISIBLE);
    }

    private void closeFilterPanel() {
        // Closing through the toggle keeps the pending values as they are; only Cancel reverts
        // them.
        filterPanel.setVisibility(View.GONE);
    }

    void onApplyClick(View v) {
        applyFilterPanel();
    }

    void onCancelClick(View v) {
        cancelFilterPanel();
    }

    void selectTypeChip(String val, View v) {
        // Only the pending value changes; the list is not re-filtered until Apply.
        pendingType = val;
        markSelected(chipGroupType, val);
    }

    void selectSortChip(String val, View v) {
        pendingSort = val;
        markSelected(chipGroupSort, val);
    }

    /**
     * Save pending -> selected and apply filters
     */
    private void applyFilterPanel() {
        selectedType = pendingType;
        selectedSort = pendingSort;
        selectedFromMs = pendingFromMs;
        selectedToMs = pendingToMs;
        applyFilters();
        // Runs after the selected values are set, since it reads them to highlight the filter
        // button.
        updateFilterButton();
        closeFilterPanel();
    }

    /**
     * Revert pending to selected and close panel
     */
    private void cancelFilterPanel() {
        pendingType = selectedType;
        pendingSort = selectedSort;
        pendingFromMs = selectedFromMs;
        pendingToMs = selectedToMs;
        markSelected(chipGroupType, pendingType);
        markSelected(chipGroupSort, pendingSort);
        updateDateLabels();
        closeFilterPanel();
    }

    void onDateFromClick(View v) {
        showDatePicker(true);
    }

    void onDateToClick(View v) {
        showDatePicker(false);
    }

    void onClearDatesClick(View v) {
        // Clears only the pending range; the list keeps its applied range until Apply.
        pendingFromMs = 0;
        pendingToMs = 0;
        updateDateLabels();
    }

    private void onDatePicked(boolean isFrom, DatePicker dp, int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // A start date snaps to the beginning of its day and an end date to the last millisecond,
        // so a range from day D to day D still covers that whole day.
        if (isFrom) c.set(y, m, d, 0, 0, 0);
        else c.set(y, m, d, 23, 59, 59);
        c.set(Calendar.MILLISECOND, isFrom ? 0 : 999);
        if (isFrom) pendingFromMs = c.getTimeInMillis();
        else pendingToMs = c.getTimeInMillis();
        updateDateLabels();
    }

    private void showDatePicker(final boolean isFrom) {
        Calendar c = Calendar.getInstance();
        long existing = isFrom ? pendingFromMs : pendingToMs;
        // The picker opens on the pending date for that side, or today when none is set.
        if (existing > 0) c.setTimeInMillis(existing);
        // Per-dialog theme
        DatePickerDialog dlg = new DatePickerDialog(getContext(), R.style.SGDatePicker,
                (picker, y, m, d) -> onDatePicked(isFrom, picker, y, m, d),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dlg.show();
    }

    private void updateDateLabels() {
        if (dateFrom == null || dateTo == null) return;
        // Labels show the pending range, not the applied one, because they sit inside the panel.
        dateFrom.setText(pendingFromMs > 0 ? dateFmt.format(new Date(pendingFromMs)) : "From");
        dateTo.setText(pendingToMs > 0 ? dateFmt.format(new Date(pendingToMs)) : "To");
    }

    private void updateFilterButton() {
        // Active whenever any applied filter differs from its default; search text is not counted.
        boolean active = !selectedType.equals("All") || !selectedSort.equals("Newest") || selectedFromMs > 0 || selectedToMs > 0;
        if (btnFilter != null) btnFilter.setSelected(active);
    }

    /* ---- helpers ---- */
    private long parseTxnDate(String s) {
        // r[3] = wdate, expected "dd-MM-yyyy"
        try {
            // A null or unparseable value throws and is mapped to -1, which applyFilters treats as
            // excluded.
            return dateFmt.parse(s.trim()).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    private double parseD(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            // Any parse failure, including null, yields 0.
            return 0;
        }
    }

    private String safe(String s) {
        return s == null ? "" : s.trim();
    }

    private int dp(float v) {
        // Rounds to the nearest pixel: at density 2.75, 14dp gives 38.5 + 0.5 = 39 px.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    // Formats the charge line of a transaction; returns "" when no charge applies.
    private String chargeLine(Transactions t) {
        // Returns an empty string for a null transaction or a charge of zero or below, so the
        // row's charge field is never null.
        if (t == null || t.getCharge() <= 0) return "";
        return getString(R.string.charges_line, inr(t.getCharge()),
                trimNum(t.getChargePercent()), inr(t.getCredited()));
    }

    private static String inr(double v) {
        // ₹ + comma-separated, no forced decimals (decimals only if present)
        String s = (v == Math.floor(v))
                ? String.format(java.util.Locale.US, "%,.0f", v)
                : String.format(java.util.Locale.US, "%,.2f", v);
        return "₹" + s;
    }

    private static String trimNum(double v) {
        // Rounds to two places, then strips trailing zeros and a bare point: 2.50 gives "2.5" and
        // 3.0 gives "3".
        String s = String.format(java.util.Locale.US, "%.2f", v);
        if (s.contains(".")) s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        return s.isEmpty() ? "0" : s;
    }

    // Hides the soft keyboard
    public static void hideKeyboard(Activity activity) {
        // With nothing focused, a fresh unattached View supplies the window token to hide.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
