/*
 * Fetches the notice list from the server and shows it in a RecyclerView when the fragment's view
 * is created. getNotice clears the row list, shows the loading dialog and enqueues the request. On
 * success it copies each Notice's id, message, date and time into a four-string row and hands the
 * rows to AdptNotice. An empty or missing body shows the empty-state view instead. The dialog and
 * `view` are set in onCreateView before getNotice runs, so both must exist before any request
 * starts.
 */
package com.zalvetec.sgonline.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.ApiError;
import com.zalvetec.sgonline.LoadingDialog;
import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.adapters.AdptNotice;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.Notice;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class NoticeFragment extends Fragment {

    View view;

    private String noticeId;
    private String message;
    private String dates;
    private String times;
    private String mob;
    private String extra;

    List<Notice> notices= new ArrayList<>();
    ProgressDialog progress;

    /**
     * Each row is {id, message, dates, times} in that order, which is how AdptNotice receives it.
     */
    private final List<String[]> list = new ArrayList<String[]>();

    private void getNotice() {
        // Clearing first means a repeated load replaces the rows rather than appending a second
        // copy.
        list.clear();
        progress.show();
        // Both callbacks run later, once the request finishes, so the fragment may already be
        // detached by then; the isAdded checks below guard the view work.
        UrlFile.getInstance1().getMyApi1().getNotices().enqueue(new Callback<List<Notice>>() {
            @Override
            public void onFailure(Call<List<Notice>> call, Throwable error) {
                progress.dismiss();
                ApiError.show(getActivity(), error);
            }

            @Override
            public void onResponse(Call<List<Notice>> call, Response<List<Notice>> response) {
                notices = response.body();
                // A null body (for example a non-2xx response) is treated like an empty list, so
                // the user sees the empty-state view rather than a blank screen.
                if (notices == null || notices.isEmpty()) {
                    progress.dismiss();
                    showEmpty();
                    return;
                }
                hideEmpty();
                for (int position = 0; position< notices.size(); position++){
                    noticeId = notices.get(position).getId();
                    message = notices.get(position).getMsg();
                    dates = notices.get(position).getDates();
                    times = notices.get(position).getTimes();
                    list.add(new String[]{noticeId, message, dates, times});
                }

                // Rows are built before this check, but the RecyclerView and adapter are only
                // touched while the fragment is attached.
                if (!isAdded()) {
                    progress.dismiss();
                    return;
                }
                RecyclerView rv = view.findViewById(R.id.rec_notif);
                rv.setNestedScrollingEnabled(false);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                // Reverse layout draws the items from the end of the list, so the last notice
                // returned by the server appears first.
                linearLayoutManager.setReverseLayout(true);
                linearLayoutManager.setStackFromEnd(true);

                progress.dismiss();
                //add layout manager to RecyclerView
                rv.setLayoutManager(linearLayoutManager);
                //set Adapter to RecyclerView

                AdptNotice mAdapter = new AdptNotice(getActivity().getApplicationContext(), list);
                rv.setAdapter(mAdapter);
            }
        });
    }

    /**
     * Returns without effect when detached, when the view is missing or when the layout has no
     * empty_notice view.
     */
    private void showEmpty() {
        if (!isAdded()) return;
        View v = view != null ? view.findViewById(R.id.empty_notice) : null;
        if (v != null) v.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        if (!isAdded() || view == null) return;
        View v = view.findViewById(R.id.empty_notice);
        if (v != null) v.setVisibility(View.GONE);
    }

    public NoticeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_notice, container, false);
        // The dialog is not cancelable, so it stays up until a callback dismisses it.
        progress=new LoadingDialog(getContext());
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        hideKeyboard(getActivity());
        getNotice();
        return view;
    }

    /**
     * When nothing has focus, a new unattached View is used so there is still a view to pass a
     * window token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
