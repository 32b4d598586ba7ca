/*
 * Runs SplashActivity.resolveBasesInBackground on the stored activity for kind 0, and
 * showOfflineIfAlive for any other kind.
 */
package com.zalvetec.sgonline;

public final class SplashTask implements Runnable {
    public final int kind;
    public final SplashActivity activity;

    public SplashTask(SplashActivity splashActivity, int kind) {
        this.kind = kind;
        this.activity = splashActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                SplashActivity.resolveBasesInBackground(this.activity);
                return;
            default:
                SplashActivity.showOfflineIfAlive(this.activity);
                return;
        }
    }
}
