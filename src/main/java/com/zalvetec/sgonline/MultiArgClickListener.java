/*
 * Carries an activity and three untyped values into a click handler chosen by kind, casting them
 * back to the types that handler needs. Kind 0 opens a market chart slot with three strings. Kind
 * 1 handles a SetGamePoint dialog click with a view, a TextView and an AlertDialog. Any other kind
 * retries SplashActivity from its offline state with a view, a TextView and a Button.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class MultiArgClickListener implements View.OnClickListener {

    public final Object first;
    public final int kind;
    public final java.lang.Object second;
    public final androidx.appcompat.app.AppCompatActivity target;
    public final java.lang.Object third;

    /**
     * The values are not checked here; a mismatch with the kind shows up only as a
     * ClassCastException on click.
     */
    public MultiArgClickListener(androidx.appcompat.app.AppCompatActivity target, java.lang.Object first, java.lang.Object second, java.lang.Object third, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0:
                com.zalvetec.sgonline.MarketChartsActivity.openSlot(((com.zalvetec.sgonline.MarketChartsActivity) target), ((java.lang.String) first), ((java.lang.String) second), ((java.lang.String) third), v);
                break;
            case 1:
                // This cast is to android.app.AlertDialog, not the androidx AlertDialog used by
                // ActionClickListener.
                com.zalvetec.sgonline.SetGamePoint.onDialogClick(((com.zalvetec.sgonline.SetGamePoint) target), ((android.view.View) first), ((android.widget.TextView) second), ((android.app.AlertDialog) third), v);
                break;
            default:
                com.zalvetec.sgonline.SplashActivity.retryFromOffline(((com.zalvetec.sgonline.SplashActivity) target), ((android.view.View) first), ((android.widget.TextView) second), ((android.widget.Button) third), v);
                break;
        }
    }
}
