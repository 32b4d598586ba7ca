/*
 * Handles a row click for either of two adapters by picking a handler from the kind field. Each
 * constructor fixes kind: 0 for AdptGames with a String payload, 1 for AdptKgGames with a
 * ViewHolder payload. onClick casts the adapter and payload back and forwards the stored position
 * and the clicked view.
 */
package com.zalvetec.sgonline.adapters;

import android.view.View;

/**
 * Click listener shared by two adapters.
 * kind 0: AdptGames status click with a String payload.
 * kind 1: AdptKgGames times-now click with a ViewHolder payload.
 */
public final class GameClickListener implements View.OnClickListener {
    /**
     * Only the two constructors set kind, so the default branch is reached only for instances
     * built by the AdptKgGames constructor.
     */
    public final int kind;
    public final androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter;
    public final Object payload;
    /**
     * The position is captured when the listener is created, not read again when the click
     * happens.
     */
    public final int position;

    public GameClickListener(com.zalvetec.sgonline.adapters.AdptGames adapter, String payload, int position) {
        this.kind = 0;
        this.adapter = adapter;
        this.payload = payload;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((com.zalvetec.sgonline.adapters.AdptGames) adapter).onStatusClick((String) payload, position, view);
                return;
            default:
                ((com.zalvetec.sgonline.adapters.AdptKgGames) adapter).onTimesNowClick(position, (com.zalvetec.sgonline.adapters.AdptKgGames.ViewHolder) payload, view);
                return;
        }
    }

    public GameClickListener(com.zalvetec.sgonline.adapters.AdptKgGames adapter, com.zalvetec.sgonline.adapters.AdptKgGames.ViewHolder payload, int position) {
        this.kind = 1;
        this.adapter = adapter;
        this.position = position;
        this.payload = payload;
    }
}
