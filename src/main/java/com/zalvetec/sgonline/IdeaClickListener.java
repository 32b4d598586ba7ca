/*
 * Serves two buttons of IdeaActivity: kind 0 sends the click to onBackClick and any other kind to
 * onSubmitClick, each receiving the activity and the clicked view.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class IdeaClickListener implements View.OnClickListener {

    public final com.zalvetec.sgonline.IdeaActivity activity;
    public final int kind;

    public IdeaClickListener(com.zalvetec.sgonline.IdeaActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0:
                com.zalvetec.sgonline.IdeaActivity.onBackClick(activity, v);
                break;
            default:
                com.zalvetec.sgonline.IdeaActivity.onSubmitClick(activity, v);
                break;
        }
    }
}
