package com.zalvetec.sgonline.fragments;

import android.content.DialogInterface;

// Dialog button listener that forwards to AddMoneyFragment.
public final class AddMoneyDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface d, int v) {
        // The same handler is used for every button; the button index is passed on unchanged.
        AddMoneyFragment.dismissDialogClick(d, v);
    }
}
