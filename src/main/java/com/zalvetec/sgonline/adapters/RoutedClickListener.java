package com.zalvetec.sgonline.adapters;

import android.view.View;

import com.zalvetec.sgonline.fragments.BankFragment;
import com.zalvetec.sgonline.fragments.ProfileFragment;

/**
 * Routes a click for a given position to one of several targets.
 * kind: 0 = AdptGames chart click, 1 = BankFragment method pick, otherwise ProfileFragment screen.
 */
public final class RoutedClickListener implements View.OnClickListener {

    /**
     * Fixed at construction, so one instance always routes to the same handler.
     */
    public final int kind;
    public final Object target;
    public final int position;

    public RoutedClickListener(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    /**
     * target must be the type matching kind, otherwise the cast throws ClassCastException on
     * click. Any kind other than 0 or 1 goes to ProfileFragment.
     */
    @Override public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((AdptGames) target).onChartClick(position, view);
                return;
            case 1:
                BankFragment.onMethodPicked((BankFragment) target, position, view);
                return;
            default:
                ((ProfileFragment) target).openScreen(position, view);
        }
    }
}
