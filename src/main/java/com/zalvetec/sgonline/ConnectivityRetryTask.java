/*
 * Runnable with two modes, chosen by the constructor that built it. Kind 0 forwards its stored
 * activity, flag array, view and number to DrawerActivity.onStatusBarInsets. Kind 1 checks network
 * state, then either calls session.c or hands the work to guard.o. The fields are typed Object so
 * both modes can share them, and each mode casts them back when run.
 */
package com.zalvetec.sgonline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.util.Objects;

import k1.d_2;

public final class ConnectivityRetryTask implements Runnable {
    public final int kind;
    /**
     * Holds a DrawerActivity in kind 0 and a c1.s_2 in kind 1. callback and onDone are reused the
     * same way, with onDone holding a View in kind 0.
     */
    public final Object session;
    public final Object callback;
    public final int attempt;
    public final Object onDone;

    public ConnectivityRetryTask(c1.s_2 session, d1.j_2 callback, int attempt, Runnable onDone) {
        this.kind = 1;
        this.session = session;
        this.callback = callback;
        this.attempt = attempt;
        this.onDone = onDone;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                DrawerActivity.onStatusBarInsets((DrawerActivity) this.session, (boolean[]) this.callback, (View) this.onDone, this.attempt);
                return;
            default:
                c1.s_2 session = (c1.s_2) this.session;
                d1.j_2 callback = (d1.j_2) this.callback;
                int attempt = this.attempt;
                Runnable onDone = (Runnable) this.onDone;
                l1.c_2 guard = (l1.c_2) session.f;
                // If this block throws l1.a_2, session.d.l is called with attempt plus one and
                // false; for example, attempt 2 is passed on as 3.
                try {
                    d_2 store = (d_2) session.c;
                    // A null store throws here, before guard.o is reached.
                    Objects.requireNonNull(store);
                    ((k1.h_2) guard).o(new O.d_2(17, store));
                    // The connected path needs an active network that reports isConnected. A null
                    // result, as when no network is active, takes the else branch.
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) ((Context) session.a).getSystemService("connectivity")).getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        session.c(callback, attempt);
                    } else {
                        ((k1.h_2) guard).o(new j1.e_2(session, callback, attempt));
                    }
                } catch (l1.a_2 unused) {
                    ((d1.r_2) session.d).l(callback, attempt + 1, false);
                } finally {
                    // Runs whether the try block succeeded, fell back or threw l1.a_2.
                    onDone.run();
                }
                return;
        }
    }

    public ConnectivityRetryTask(DrawerActivity drawerActivity, boolean[] zArr, View view, int attempt) {
        this.kind = 0;
        this.session = drawerActivity;
        this.callback = zArr;
        this.onDone = view;
        this.attempt = attempt;
    }
}
