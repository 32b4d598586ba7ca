/*
 * Fetches the market list once when the screen is created, keeps only the markets PermissionsCache
 * allows, flattens each into a string array and hands the arrays to AdptDKgGames in a vertical
 * RecyclerView. The request runs asynchronously, and the rows are built and the adapter attached
 * inside the Retrofit callback. Until a response with a body arrives, the RecyclerView has no
 * adapter. A failed call is reported through ApiError, and the logout icon returns to Login and
 * closes the task's activities.
 */
package com.zalvetec.sgonline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvetec.sgonline.adapters.AdptDKgGames;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.KgGames;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainDActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    ImageView imageViewLogout;
    /**
     * Scratch holders overwritten for each allowed market in the response loop; after the loop
     * they hold the last allowed market's values, and only the arrays in list keep every market.
     */
    private String gameId, gameName, openTime, closeTime, openPanna, openDigit, closePanna, closeDigit;
    /**
     * Replaced by the response body in onResponse, so it becomes null when the response has no
     * body.
     */
    List<KgGames> gameslist = new ArrayList<>();
    /**
     * Passed to the adapter by reference; rows keep response order, one array per allowed market.
     */
    private final List<String[]> list = new ArrayList<>();

    /** Logout icon: back to Login, closing every activity of the task. */
    static void callLogout(MainDActivity a, View v) {
        a.startActivity(new Intent(a.getApplicationContext(), Login.class));
        a.finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dactivity);

        imageViewLogout = findViewById(R.id.actdlogout);
        imageViewLogout.setOnClickListener(v -> callLogout(this, v));

        // Emptied before the request is queued; rows are only added inside the response callback.
        list.clear();
        UrlFile.getInstance1().getMyApi1().getKgGames().enqueue(new Callback<List<KgGames>>() {
            @Override
            public void onFailure(Call<List<KgGames>> call, Throwable e) {
                ApiError.show(MainDActivity.this, e);
            }

            @Override
            public void onResponse(Call<List<KgGames>> call, Response<List<KgGames>> response) {
                gameslist = response.body();
                // Retrofit gives a null body for a non-2xx status, so no rows are built and no
                // adapter is attached in that case.
                if (gameslist!=null){
                    for (int i = 0; i < gameslist.size(); i++) {
                        // Rejected markets are dropped entirely; for example, with three markets
                        // where only the second is allowed, list ends with one array.
                        if (PermissionsCache.marketAllowed(gameslist.get(i).getId())) {
                            gameId = gameslist.get(i).getId();
                            gameName = gameslist.get(i).getGmnm();
                            openTime = gameslist.get(i).getGotym();
                            closeTime = gameslist.get(i).getGctym();
                            openPanna = gameslist.get(i).getOpan();
                            openDigit = gameslist.get(i).getOdigi();
                            closePanna = gameslist.get(i).getCpan();
                            closeDigit = gameslist.get(i).getCdigi();

                            // Field order in each array is id, name, open time, close time, open
                            // panna, open digit, close panna, close digit, state; the adapter reads it by
                            // position.
                            list.add(new String[]{gameId, gameName, openTime, closeTime, openPanna, openDigit, closePanna, closeDigit, gameslist.get(i).getNow()});
                        }
                    }

                    RecyclerView gamesRecyclerView = findViewById(R.id.demoRecycler);
                    // Nested scrolling is turned off, so scroll gestures are not passed on to a
                    // nested-scrolling parent.
                    gamesRecyclerView.setNestedScrollingEnabled(false);
                    gamesRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                    if (getApplicationContext() != null) {
                        gamesRecyclerView.setAdapter(new AdptDKgGames(getApplicationContext(), list));
                    }
                }


            }
        });
    }

    @Override
    public void onRefresh() {

    }
}
