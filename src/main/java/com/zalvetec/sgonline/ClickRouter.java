/*
 * Routes a click to one of fifteen handlers, picked by the integer kind fixed at construction,
 * casting the stored target to the type that handler expects. Kinds 0 to 13 each have their own
 * case, and any other kind falls to the default, which treats the target as a SupportFab.
 */
package com.zalvetec.sgonline;

import android.app.Dialog;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public final class ClickRouter implements View.OnClickListener {
    /**
     * Selects the case in onClick and must match the runtime type of target, or the cast there
     * throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ClickRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Example: new ClickRouter(1, passbookActivity) makes each click call load(true) on that
        // activity.
        switch (kind) {
            case 0:
                com.zalvetec.sgonline.Mpin.Sheet.handleBackspaceClick((com.zalvetec.sgonline.Mpin.Sheet) target, v);
                return;
            case 1:
                ((PassbookActivity) target).load(true);
                return;
            case 2:
                SetGamePointBackCallback.confirmDelete((SetGamePointBackCallback) target, v);
                return;
            case 3:
                BannerPopup.dismissDialog((Dialog) target, v);
                return;
            case 4:
                ((CheckinActivity) target).onNavClick(v);
                return;
            case 5:
                ((CheckinCard) target).claim();
                return;
            case 6:
                // Kind 6 reaches the private confirmPassword of ConfPasswordActivity through its
                // static entry.
                ConfPasswordActivity.onConfirmClicked((ConfPasswordActivity) target, v);
                return;
            case 7:
                DrawerActivity.onNavButtonClick((DrawerLayout) target, v);
                return;
            case 8:
                ((ForgotPasswordActivity) target).handleOtpClick(v);
                return;
            case 9:
                MainDActivity.callLogout((MainDActivity) target, v);
                return;
            case 10:
                ((OTPActivity) target).onVerifyClicked(v);
                return;
            case 11:
                ((SelectJackpotGameActivity) target).goBack();
                return;
            case 12:
                ((SelectKgGameActivity) target).returnToDrawer(v);
                return;
            case 13:
                ((SelectKsGameActivity) target).onBackButtonClick(v);
                return;
            // Reached by any kind not listed, such as 14 or -1.
            default:
                ((SupportFab) target).onFabClick(v);
                return;
        }
    }
}
