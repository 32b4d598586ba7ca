package com.zalvetec.sgonline.api.files;

import H.d_2;

import N0.b_2;

import android.util.Log;

import b2.A_2;
import b2.k_2;

import b4.D_2;
import b4.g;
import b4.p_2;
import b4.q_2;
import b4.r_2;
import b4.s_2;
import b4.x_2;

import com.zalvetec.sgonline.MaintenanceGate;
import com.zalvetec.sgonline.SgApplication;
import com.zalvetec.sgonline.SplashActivity;

import d3.h_2;
import d3.i_2;
import d3.m_2;
import d3.u_2;
import d3.v_2;
import d3.w_2;

import f3.c_2;

import j3.f_2;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import r4.J_2;
import r4.P;
import r4.Q_2;

/**
 * Holds one shared HTTP client, Retrofit instance and API proxy, built lazily by getInstance1 and
 * dropped together by reset.
 */
public class UrlFile {
    private static Q_2 retrofit = null;
    private static MyApi api = null;
    private static x_2 httpClient = null;

    private static UrlFile mainUrl = null;
    /**
     * Builds the whole stack at once; the base URL is read from SplashActivity.value here, so a
     * later change to it has no effect until reset is called.
     */
    private UrlFile() {

        // JSON parser with default settings, used by the converter factory
        c_2 excluder = c_2.d;
        d3.a_2 namingPolicy = h_2.IDENTITY;
        HashMap instanceCreators = new HashMap<>();
        ArrayList factories = new ArrayList<>();
        ArrayList hierarchyFactories = new ArrayList<>();
        i_2 objectPolicy = m_2.j;
        v_2 numberPolicy = m_2.l;
        w_2 longPolicy = m_2.m;
        ArrayDeque filters = new ArrayDeque<>();
        u_2 strictness = u_2.LENIENT;
        // Factory lists are empty here, so allFactories holds only what m_2 adds itself; the
        // reverse steps keep later-registered factories first once entries exist.
        int factoryCount = factories.size();
        int capacity = hierarchyFactories.size() + factoryCount + 3;
        ArrayList allFactories = new ArrayList<>(capacity);
        allFactories.addAll(factories);
        Collections.reverse(allFactories);
        ArrayList reversedHierarchyFactories = new ArrayList<>(hierarchyFactories);
        Collections.reverse(reversedHierarchyFactories);
        allFactories.addAll(reversedHierarchyFactories);
        boolean typesSupported = f_2.a;
        HashMap instanceCreatorsCopy = new HashMap<>(instanceCreators);
        new ArrayList<>(factories);
        new ArrayList<>(hierarchyFactories);
        ArrayList filterList = new ArrayList<>(filters);
        m_2 jsonParser = new m_2(excluder, namingPolicy, instanceCreatorsCopy, objectPolicy, strictness,
                allFactories, numberPolicy, longPolicy, filterList);

        Z3.m_2 dispatcher = new Z3.m_2();
        // The dispatcher limit is written under its own lock, and x() is run before and after so
        // queued calls see the new value.
        synchronized (dispatcher) {}
        dispatcher.x();
        synchronized (dispatcher) {
            dispatcher.b = 16;
        }
        dispatcher.x();

        b4.w_2 builder = new b4.w_2();

        // Certificate pins for the API hosts
        b_2 pins = new b_2(1);
        pins.b("*.api-primary.example", "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M=");
        pins.b("*.api-primary.example", "sha256/diGVwiVYbubAI3RW4hB9xU8e/CH2GnkuvVFZE8zmgzI=");
        pins.b("api-backup.example", "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M=");
        pins.b("api-backup.example", "sha256/diGVwiVYbubAI3RW4hB9xU8e/CH2GnkuvVFZE8zmgzI=");
        // Each host pattern carries two pins, so either key matches; the backup host lists the
        // same two hashes as the primary wildcard.
        g pinner = new g(o3.g.D(pins.a), null);
        // A different pinner clears builder.A, so state derived from the old pinner is not reused.
        if (!pinner.equals(builder.t)) {
            builder.A = null;
        }
        builder.t = pinner;
        builder.a = dispatcher;
        TimeUnit keepAliveUnit = TimeUnit.MINUTES;
        builder.b = new k_2(8);
        builder.f = true;
        TimeUnit seconds = TimeUnit.SECONDS;
        // Timeouts are in seconds: 20, 120 and 60 for builder.v, w and x.
        A3.i_2.e(seconds, "unit");
        builder.v = c4.b_2.b(20L, "timeout");
        A3.i_2.e(seconds, "unit");
        builder.w = c4.b_2.b(120L, "timeout");
        A3.i_2.e(seconds, "unit");
        builder.x = c4.b_2.b(60L, "timeout");

        // Adds the bearer token, logs request time and reacts to 401 and maintenance responses
        s_2 authInterceptor = new s_2() {
            @Override
            public D_2 intercept(r_2 r_2) throws IOException {
                g4.f_2 chain = (g4.f_2) r_2;
                A_2 request = chain.e;

                // The token is read per request, so a login or logout applies to the next call
                // without rebuilding the client.
                String token = AuthToken.get();
                if (token != null && !token.isEmpty()) {
                    d_2 requestBuilder = request.g();
                    requestBuilder.c("Authorization", "Bearer " + token);
                    request = requestBuilder.a();
                }

                // Elapsed time covers the rest of the chain and the network; for example
                // 250,000,000 ns logs as 250ms.
                long roundTripNs = System.nanoTime();
                D_2 response = chain.b(request);
                long elapsedMs = (System.nanoTime() - roundTripNs) / 1_000_000L;
                Log.i("NETPERF", elapsedMs + "ms  " + ((q_2) request.b).b());

                // A 401 clears the stored token but still returns the response to the caller; a
                // failure while clearing is ignored so the response is never lost.
                if (response.i == 401) {
                    try { AuthToken.clear(SgApplication.get()); } catch (Exception ignored) {}
                }
                if (MaintenanceGate.isMaintenance(response)) {
                    MaintenanceGate.trigger(response);
                }
                return response;
            }
        };
        builder.c.add(authInterceptor);

        x_2 client = new x_2(builder);
        httpClient = client;

        ArrayList converterFactories = new ArrayList<>();
        ArrayList callAdapterFactories = new ArrayList<>();
        String url = SplashActivity.value;

        Objects.requireNonNull(url, "baseUrl == null");

        p_2 urlBuilder = new p_2();
        urlBuilder.c(null, url);
        q_2 baseUrl = urlBuilder.a();

        // An empty last segment means the URL ends in "/", which relative endpoint paths need to
        // resolve under it rather than replace its last segment.
        ArrayList pathSegments = baseUrl.f;
        if (!""
                .equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }

        x_2 httpClient = UrlFile.httpClient;
        Objects.requireNonNull(httpClient, "client == null");

        converterFactories.add(new s4.a_2(jsonParser));

        G.h_2 callbackExecutor = J_2.a;
        r4.a_2 platform = J_2.c;
        ArrayList callAdapterFactories2 = new ArrayList<>(callAdapterFactories);

        List defaultCallAdapters = platform.a(callbackExecutor);
        callAdapterFactories2.addAll(defaultCallAdapters);

        List defaultConverters = platform.b();
        int defaultConverterCount = defaultConverters.size();
        ArrayList converterFactories2 = new ArrayList<>(converterFactories.size() + 1 + defaultConverterCount);
        // This built-in converter goes first, ahead of the JSON converter and the platform
        // defaults, so it gets the first chance at each type.
        converterFactories2.add(new r4.b_2(0));
        converterFactories2.addAll(converterFactories);
        converterFactories2.addAll(defaultConverters);

        List unmodifiableConverterFactories = Collections.unmodifiableList(converterFactories2);
        List unmodifiableCallAdapterFactories = Collections.unmodifiableList(callAdapterFactories2);
        defaultCallAdapters.size();

        retrofit = new Q_2(httpClient, baseUrl,
                unmodifiableConverterFactories, unmodifiableCallAdapterFactories, callbackExecutor);

        Class serviceClass = MyApi.class;

        if (!serviceClass.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }

        // Walks the service interface and every super-interface breadth-first; a type parameter on
        // any of them is rejected.
        ArrayDeque arrayDeque = new ArrayDeque<>(1);
        arrayDeque.add(serviceClass);

        while (!arrayDeque.isEmpty()) {
            Class cls = (Class) arrayDeque.removeFirst();
            if (cls.getTypeParameters().length != 0) {
                StringBuilder sb2 = new StringBuilder("Type parameters are unsupported on ");
                sb2.append(cls.getName());

                if (cls != serviceClass) {
                    sb2.append(" which is an interface of ");
                    sb2.append(serviceClass.getName());
                }

                throw new IllegalArgumentException(sb2.toString());
            }

            Collections.addAll(arrayDeque, cls.getInterfaces());
        }

        api = (MyApi) Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class[] { serviceClass }, new P(retrofit));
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
    public static synchronized x_2 client() {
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
