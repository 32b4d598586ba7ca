package com.zalvetec.sgonline.api.files;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;
import com.zalvetec.sgonline.MaintenanceGate;
import com.zalvetec.sgonline.SgApplication;
import com.zalvetec.sgonline.SplashActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one shared HTTP client, Retrofit instance and API proxy, built lazily by getInstance1 and
 * dropped together by reset.
 */
public class UrlFile {
    private static Retrofit retrofit = null;
    private static MyApi api = null;
    private static OkHttpClient httpClient = null;

    private static UrlFile mainUrl = null;
    /**
     * Builds the whole stack at once; the base URL is read from SplashActivity.apiBase here, so a
     * later change to it has no effect until reset is called.
     */
    private UrlFile() {

        // JSON parser with default settings, used by the converter factory
        Gson jsonParser = new GsonBuilder().setStrictness(Strictness.LENIENT).create();

        // Up to 16 calls at once to one host
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequestsPerHost(16);

        // Certificate pins for the API hosts
        // Each host pattern carries two pins, so either key matches; the backup host lists the
        // same two hashes as the primary wildcard.
        CertificatePinner pinner = new CertificatePinner.Builder()
                .add("*.api-primary.example", "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M=")
                .add("*.api-primary.example", "sha256/diGVwiVYbubAI3RW4hB9xU8e/CH2GnkuvVFZE8zmgzI=")
                .add("api-backup.example", "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M=")
                .add("api-backup.example", "sha256/diGVwiVYbubAI3RW4hB9xU8e/CH2GnkuvVFZE8zmgzI=")
                .build();
        // Timeouts are in seconds: 20 to connect, 120 to read and 60 to write.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .certificatePinner(pinner)
                .dispatcher(dispatcher)
                .connectionPool(new ConnectionPool(8, 5, TimeUnit.MINUTES))
                .retryOnConnectionFailure(true)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);

        // Adds the bearer token, logs request time and reacts to 401 and maintenance responses
        Interceptor authInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();

                // The token is read per request, so a login or logout applies to the next call
                // without rebuilding the client.
                String token = AuthToken.get();
                if (token != null && !token.isEmpty()) {
                    Request.Builder requestBuilder = request.newBuilder();
                    requestBuilder.header("Authorization", "Bearer " + token);
                    request = requestBuilder.build();
                }

                // Elapsed time covers the rest of the chain and the network; for example
                // 250,000,000 ns logs as 250ms.
                long roundTripNs = System.nanoTime();
                Response response = chain.proceed(request);
                long elapsedMs = (System.nanoTime() - roundTripNs) / 1_000_000L;
                Log.i("NETPERF", elapsedMs + "ms  " + request.url());

                // A 401 clears the stored token but still returns the response to the caller; a
                // failure while clearing is ignored so the response is never lost.
                if (response.code() == 401) {
                    try { AuthToken.clear(SgApplication.get()); } catch (Exception ignored) {}
                }
                if (MaintenanceGate.isMaintenance(response)) {
                    MaintenanceGate.trigger(response);
                }
                return response;
            }
        };
        builder.addInterceptor(authInterceptor);

        httpClient = builder.build();

        // The base URL must end in "/", which relative endpoint paths need to resolve under it
        // rather than replace its last segment; the builder rejects it otherwise. Callbacks run on
        // the main thread, as Retrofit's Android platform default does.
        retrofit = new Retrofit.Builder()
                .baseUrl(SplashActivity.apiBase)
                .client(httpClient)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(jsonParser))
                .build();

        api = retrofit.create(MyApi.class);
    }

    /**
     * Synchronized so two threads can't build two clients at once.
     */
    public static synchronized UrlFile getInstance1() {
        if (mainUrl == null) {
            mainUrl = new UrlFile();
        }
        return mainUrl;
    }

    /**
     * Makes sure the stack exists before returning its client, so callers never get the null left
     * by reset unless building fails.
     */
    public static synchronized OkHttpClient client() {
        getInstance1();
        return httpClient;
    }

    /**
     * Returns null after reset until getInstance1 builds a new instance.
     */
    public MyApi getMyApi1() {
        return api;
    }

    /**
     * Clears all four together; the next getInstance1 rebuilds from the current base URL.
     */
    public static synchronized void reset() {
        mainUrl = null;
        retrofit = null;
        api = null;
        httpClient = null;
    }


}
