/*
 * Adapts one target object to five callback interfaces, so a single instance can act as an
 * MPIN-done callback, a festival-loaded callback, a Play services task listener, an activity
 * result callback or an update-sheet exit hook. Only ok and exit branch on kind; on,
 * onActivityResult and onComplete each cast the target to one fixed type. An instance therefore
 * works only for the callbacks its target type supports, and a wrong pairing fails with
 * ClassCastException when that callback fires.
 */
package com.zalvetec.sgonline;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.zalvetec.sgonline.update.UpdateSheet;

public final class GenericCallbacks implements Mpin.Done, FestivalPopup.Loaded, OnCompleteListener, ActivityResultCallback, UpdateSheet.OnExit {

    public final int kind;
    public final java.lang.Object target;

    public GenericCallbacks(int kind, java.lang.Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void ok() {
        // Kind 0 needs a Login.MpinResetCallback target; any other kind needs a SecurityActivity.
        switch (kind) {
            case 0:
                com.zalvetec.sgonline.Login.MpinResetCallback.showMpinChangedDialog(((com.zalvetec.sgonline.Login.MpinResetCallback) (target)));
                break;
            default:
                com.zalvetec.sgonline.SecurityActivity.showMpinChanged(((com.zalvetec.sgonline.SecurityActivity) target));
                break;
        }
    }

    /**
     * The target must be a DrawerActivity whatever the kind.
     */
    @Override
    public void on(com.zalvetec.sgonline.api.response.Festival festival) {
        ((com.zalvetec.sgonline.DrawerActivity) target).onFestivalBanner(festival);
    }

    @Override
    public void onActivityResult(java.lang.Object result) {
        // Ignores kind and the result (the screen reads the permission again); target is a
        // NotificationSettingsActivity.
        ((com.zalvetec.sgonline.NotificationSettingsActivity) target).refreshPermission();
    }

    /**
     * Only kind 5 expects a SplashActivity, which finishes itself. Every other kind expects an
     * UpdateActivity and calls finishAffinity, which also finishes the activities below it in the
     * task that share its affinity.
     */
    @Override
    public void exit() {
        switch (kind) {
            case 5:
                ((com.zalvetec.sgonline.SplashActivity) target).finish();
                break;
            default:
                ((com.zalvetec.sgonline.UpdateActivity) target).finishAffinity();
                break;
        }
    }

    /**
     * Hands the completed Task to MaintenanceActivity.onFcmResult; the target must be a
     * MaintenanceActivity whatever the kind.
     */
    @Override
    public void onComplete(Task task) {
        com.zalvetec.sgonline.MaintenanceActivity.onFcmResult(((com.zalvetec.sgonline.MaintenanceActivity) target), task);
    }
}
