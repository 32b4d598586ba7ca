/*
 * Runnable with no target object: kind alone picks one of four static calls. These are on
 * ConfPasswordActivity's callback, on MaintenanceActivity for kinds 1 and 2, and on ResultDialog
 * for every other kind.
 */
package com.zalvetec.sgonline;

public final class StaticTask implements Runnable {
    public final int kind;

    public StaticTask(int kind) {
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ConfPasswordActivity.ChangePasswordCallback.runDeferred();
                return;
            case 1:
                MaintenanceActivity.exitAfterWipe();
                return;
            case 2:
                MaintenanceActivity.exitProcess();
                return;
            default:
                ResultDialog.clearLiveInput();
                return;
        }
    }
}
