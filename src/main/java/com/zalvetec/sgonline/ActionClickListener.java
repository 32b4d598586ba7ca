/*
 * Routes a click to one of twelve handlers chosen by an integer kind, passing along a target
 * object and one argument that are stored untyped and cast back when the click arrives. Each kind
 * fixes both types: kind 0 expects a Login.SignInCallback and an androidx AlertDialog, kind 4 a
 * PlayGamesActivity.BidAdapter and its view holder, kind 10 a PassbookActivity and a string. A
 * kind that does not match the stored objects fails only on click, with a ClassCastException.
 * Every handler also receives the clicked view.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the handler in onClick; 0 to 10 pick a specific case, and any other value, negative
     * ones included, picks the support chat menu handler.
     */
    public final int kind;
    public final java.lang.Object target;
    public final java.lang.Object argument;

    /**
     * The values are stored without checks; their types are enforced only when onClick casts them
     * for the stored kind.
     */
    public ActionClickListener(int kind, java.lang.Object target, java.lang.Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0:
                com.zalvetec.sgonline.Login.SignInCallback.fetchAdminAndDismiss(((com.zalvetec.sgonline.Login.SignInCallback) (target)), ((androidx.appcompat.app.AlertDialog) (argument)), v);
                break;
            case 1:
                // Kinds 1, 2 and 3 all take a Mpin.Sheet target and differ only in the argument: a
                // digit string, a Cancelled callback and a Runnable.
                com.zalvetec.sgonline.Mpin.Sheet.handleDigitClick(((com.zalvetec.sgonline.Mpin.Sheet) target), ((java.lang.String) argument), v);
                break;
            case 2:
                com.zalvetec.sgonline.Mpin.Sheet.handleCancelClick(((com.zalvetec.sgonline.Mpin.Sheet) target), ((com.zalvetec.sgonline.Mpin.Cancelled) argument), v);
                break;
            case 3:
                com.zalvetec.sgonline.Mpin.Sheet.handleForgotClick(((com.zalvetec.sgonline.Mpin.Sheet) target), ((java.lang.Runnable) argument), v);
                break;
            case 4:
                ((com.zalvetec.sgonline.PlayGamesActivity.BidAdapter) target).removeBidFromClick(((com.zalvetec.sgonline.PlayGamesActivity.BidAdapter.VH) argument), v);
                break;
            case 5:
                // Kinds 5, 6 and 7 call same-named onItemClicked methods on three distinct adapter
                // classes, so their view holders are not interchangeable.
                ((com.zalvetec.sgonline.SelectJackpotGameActivity.BetTypeAdapter) target).onItemClicked(((com.zalvetec.sgonline.SelectJackpotGameActivity.BetTypeAdapter.VH) argument), v);
                break;
            case 6:
                ((com.zalvetec.sgonline.SelectKgGameActivity.BetTypeAdapter) target).onItemClicked(((com.zalvetec.sgonline.SelectKgGameActivity.BetTypeAdapter.VH) argument), v);
                break;
            case 7:
                ((com.zalvetec.sgonline.SelectKsGameActivity.BetTypeAdapter) target).onItemClicked(((com.zalvetec.sgonline.SelectKsGameActivity.BetTypeAdapter.VH) argument), v);
                break;
            case 8:
                ((com.zalvetec.sgonline.DrawerActivity) target).onNoticeDetailsClick(((androidx.appcompat.app.AlertDialog) (argument)), v);
                break;
            case 9:
                // Kind 9 needs a ConfettiView target and a plain android.app.Dialog, unlike the
                // androidx AlertDialog used by kinds 0 and 8.
                com.zalvetec.sgonline.FestivalPopup.stopConfettiAndDismiss(((com.zalvetec.sgonline.ConfettiView) target), ((android.app.Dialog) (argument)), v);
                break;
            case 10:
                com.zalvetec.sgonline.PassbookActivity.onKindClicked(((com.zalvetec.sgonline.PassbookActivity) target), ((java.lang.String) argument), v);
                break;
            // Any kind above 10, or below 0, ends here, so it needs a SupportChatActivity target
            // and a ChatMenuItem argument.
            default:
                com.zalvetec.sgonline.SupportChatActivity.onMenuItemTap(((com.zalvetec.sgonline.SupportChatActivity) target), ((com.zalvetec.sgonline.api.response.ChatMenuItem) argument), v);
        }
    }
}
