/*
 * Runnable that forwards its listener and delay to one of three UpdateManager progress-report
 * methods chosen by kind: 0 for full, 1 for cached, and any other value for complete progress.
 */
package com.zalvetec.sgonline.update;

public final class UpdateTask implements Runnable {
    public final int kind;
    public final UpdateManager.Listener listener;
    public final long delay;

    public UpdateTask(UpdateManager.Listener listener, long delay, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.delay = delay;
    }

    @Override
    public void run() {
        if (kind == 0) {
            UpdateManager.reportFullProgress(listener, delay);
        } else if (kind == 1) {
            UpdateManager.reportCachedProgress(listener, delay);
        } else {
            UpdateManager.reportCompleteProgress(listener, delay);
        }
    }
}
