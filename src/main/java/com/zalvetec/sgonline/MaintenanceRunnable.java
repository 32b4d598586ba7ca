/*
 * Runs scheduled work for MaintenanceActivity: kind 0 calls tick, and any other kind calls the
 * static onFcmResult directly.
 */
package com.zalvetec.sgonline;

public final class MaintenanceRunnable implements Runnable {

    public final com.zalvetec.sgonline.MaintenanceActivity activity;
    public final int kind;

    public MaintenanceRunnable(com.zalvetec.sgonline.MaintenanceActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                activity.tick();
                break;
            default:
                // onFcmResult receives null here rather than a completed Task.
                com.zalvetec.sgonline.MaintenanceActivity.onFcmResult(activity, null);
                break;
        }
    }
}
