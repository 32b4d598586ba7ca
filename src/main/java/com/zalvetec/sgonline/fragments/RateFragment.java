/*
 * Shows a rate screen. On view creation it hides the soft keyboard, sets up a non-cancelable
 * loading dialog and starts two asynchronous Retrofit requests: one for a single rate line, one
 * for a list of per-game rates. The game list is split by name into regular, starline and jackpot
 * groups. Each group is bound to its own RecyclerView through AdapterRateKg, and the starline and
 * jackpot sections are hidden when they have no rows. Both requests share the one dialog field,
 * and each callback dismisses it when its own response or failure arrives.
 */
package com.zalvetec.sgonline.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvetec.sgonline.ApiError;
import com.zalvetec.sgonline.LoadingDialog;
import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.adapters.AdapterRateKg;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.KgGames;
import com.zalvetec.sgonline.api.response.Withdraw;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the view references and per-request state that the Retrofit callbacks write to after
 * onCreateView has returned.
 */
public class RateFragment extends Fragment {
    View view;
    TextView textViewRate;
    ProgressDialog progress;
    /**
     * Replaced wholesale by the response body in getKgRate, so it becomes null whenever Retrofit
     * yields no body, as for an unsuccessful HTTP status.
     */
    List<KgGames> gameslist = new ArrayList<>();
    RecyclerView recyclerView;
    RecyclerView recyclerViewStar;
    RecyclerView recyclerViewJackpot;
    TextView starHeader;
    TextView jackpotHeader;
    /**
     * Scratch fields: each loop pass in getKgRate overwrites them with the current game, and the
     * private getters read them straight back to build that game's row.
     */
    private String gameId;
    private String gameName;
    private String gameType;
    private final List<String[]> list = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_rate, container, false);
        hideKeyboard(getActivity());
        textViewRate = view.findViewById(R.id.textView11);
        // Created before either request starts, because getRate and getKgRate both call show on it
        // at once.
        progress = new LoadingDialog(getContext());
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);
        recyclerView = view.findViewById(R.id.kgamesRateRecycler);
        recyclerViewStar = view.findViewById(R.id.kgamesStarRecycler);
        recyclerViewJackpot = view.findViewById(R.id.kgamesJackpotRecycler);
        starHeader = view.findViewById(R.id.star_header);
        jackpotHeader = view.findViewById(R.id.jackpot_header);
        // Both calls return immediately, so the order here only decides which show runs first;
        // their responses may arrive in either order.
        getRate();
        getKgRate();

        return view;
    }

    private void getKgRate(){
        progress.show();
        list.clear();
        UrlFile.getInstance1().getMyApi1().getkgRates().enqueue(new Callback<List<KgGames>>() {
            @Override
            public void onResponse(Call<List<KgGames>> call, Response<List<KgGames>> response) {
               gameslist = response.body();
               if (gameslist !=null){
                   // The rows go into these local lists; the list field cleared in getKgRate never
                   // receives them.
                   List<String []> regularRates = new ArrayList<>();
                   List<String []> starlineRates = new ArrayList<>();
                   List<String []> jackpotRates = new ArrayList<>();
                   // Split games into regular, starline and jackpot groups by name
                   for (int i = 0; i < gameslist.size(); i++){
                       gameId = gameslist.get(i).getId();
                       gameName = gameslist.get(i).getGmnm();
                       gameType = gameslist.get(i).getGotym();
                       // A null name becomes an empty string, so it matches neither keyword and
                       // the game lands in the regular group.
                       String lowerName = getGameName() == null ? "" : getGameName().toLowerCase();
                       // Each row is a three-element array in the order id, name, type, which is
                       // the shape handed to AdapterRateKg.
                       String[] strings = new String[]{getGameId(), getGameName(), getGameType()};
                       // Matching is case-insensitive, so "STARLINE 1" lowercases to "starline 1"
                       // and matches. Starline is tested first, so a name holding both words, such
                       // as "Starline Jackpot", goes to the starline group.
                       if (lowerName.contains("starline")){
                           starlineRates.add(strings);
                       }else if(lowerName.contains("jackpot")){
                           jackpotRates.add(strings);
                       }else{
                           regularRates.add(strings);
                       }
                   }

                   // Nested scrolling is turned off on all three lists so none of them starts its
                   // own nested scroll.
                   recyclerView.setNestedScrollingEnabled(false);
                   recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                    recyclerViewStar.setNestedScrollingEnabled(false);
                    recyclerViewStar.setLayoutManager(new LinearLayoutManager(getContext()));

                    recyclerViewJackpot.setNestedScrollingEnabled(false);
                    recyclerViewJackpot.setLayoutManager(new LinearLayoutManager(getContext()));
                   // If the fragment has no activity when the response arrives, the lists keep
                   // whatever adapter they had, while the visibility updates below still run.
                   if (getActivity() != null){
                       recyclerView.setAdapter(new AdapterRateKg(getActivity(), regularRates));
                       recyclerViewStar.setAdapter(new AdapterRateKg(getActivity(), starlineRates));
                       recyclerViewJackpot.setAdapter(new AdapterRateKg(getActivity(), jackpotRates));
                   }
                   // Only the starline and jackpot sections are toggled; the regular list stays
                   // visible even with no rows.
                   if (starlineRates.isEmpty()){
                       starHeader.setVisibility(View.GONE);
                       recyclerViewStar.setVisibility(View.GONE);
                   }else {
                       starHeader.setVisibility(View.VISIBLE);
                       recyclerViewStar.setVisibility(View.VISIBLE);
                   }
                    if (jackpotRates.isEmpty()){
                        jackpotHeader.setVisibility(View.GONE);
                        recyclerViewJackpot.setVisibility(View.GONE);
                    }else {
                        jackpotHeader.setVisibility(View.VISIBLE);
                        recyclerViewJackpot.setVisibility(View.VISIBLE);
                    }
               }
               // Runs whether or not a body arrived, so a null body still closes the dialog.
               progress.dismiss();
            }

            @Override
            public void onFailure(Call<List<KgGames>> call, Throwable t) {
            ApiError.show(getActivity(),t);
            progress.dismiss();
            }
        });

    }

    private String getGameId(){
        return gameId;
    }
    private String getGameName(){
        return gameName;
    }
    private String getGameType(){
        return  gameType;
    }
    private void getRate(){
        progress.show();
        UrlFile.getInstance1().getMyApi1().getRate().enqueue(new Callback<Withdraw>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<Withdraw> call, Response<Withdraw> response) {
                Withdraw rate = response.body();
                if(rate == null){
                    progress.dismiss();
                    return;
                }
                // Status is compared as a string; Objects.equals accepts a null status, which then
                // matches neither branch.
                if (Objects.equals(rate.getStatus(), "true")){
                    progress.dismiss();
                    // With a message of "950", the label reads "100 → 950".
                    textViewRate.setText("100 → " +rate.getMessage());
                }else if (Objects.equals(rate.getStatus(), "false")){
                    progress.dismiss();
                    // The toast needs a context, and the fragment may have detached before the
                    // response arrived.
                    if (getContext() != null){
                        Toast.makeText(getContext(), rate.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Withdraw> call, Throwable t) {
                // String.valueOf turns a null throwable message into the text "null" so the log
                // call gets a string.
                Log.e("error",String.valueOf(t.getMessage()));
                progress.dismiss();
                ApiError.show(getActivity(),t);
            }
        });
    }
    /**
     * Static so it needs only an activity; onCreateView passes getActivity().
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // When nothing has focus, a new unattached View stands in, so hideSoftInputFromWindow is
        // still called with that view's window token.
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
