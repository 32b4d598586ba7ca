/*
 * Handles window insets by forwarding the view, the insets and a stored code to one of eight
 * activities' static inset handlers, picked by kind. It returns whatever that handler returns.
 */
package com.zalvetec.sgonline;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;
    public final int code;

    /**
     * The code comes first and kind second. Swapping them changes both the handler chosen and the
     * value it receives.
     */
    public InsetsListener(int code, int kind) {
        this.kind = kind;
        this.code = code;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Kinds 0 to 6 map to CheckinActivity through SecurityActivity, in the order listed. Kind
        // 7 and any other value go to SupportChatActivity.applyTopInset.
        switch (this.kind) {
            case 0:
                return CheckinActivity.applyWindowInsets(this.code, view, insets);
            case 1:
                return IdeaActivity.applyInsets(this.code, view, insets);
            case 2:
                return MarketChartsActivity.applyWindowInsets(this.code, view, insets);
            case 3:
                return NotificationSettingsActivity.applyTopInset(this.code, view, insets);
            case 4:
                return PassbookActivity.applyTopInset(this.code, view, insets);
            case 5:
                return ReferralActivity.applyTopPadding(this.code, view, insets);
            case 6:
                return SecurityActivity.applyToolbarInsets(this.code, view, insets);
            default:
                return SupportChatActivity.applyTopInset(this.code, view, insets);
        }
    }
}
