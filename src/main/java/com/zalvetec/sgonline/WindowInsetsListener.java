/*
 * Passes window insets to DrawerActivity.applyBottomInsetPadding for kind 0 and to
 * SupportChatActivity.applyBottomInset for any other kind, returning that handler's result.
 */
package com.zalvetec.sgonline;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsListener implements OnApplyWindowInsetsListener {
    /**
     * Unlike InsetsListener, no code is stored; only the view and the insets reach the handler.
     */
    public final int kind;

    public WindowInsetsListener(int kind) {
        this.kind = kind;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (this.kind) {
            case 0:
                return DrawerActivity.applyBottomInsetPadding(view, insets);
            default:
                return SupportChatActivity.applyBottomInset(view, insets);
        }
    }
}
