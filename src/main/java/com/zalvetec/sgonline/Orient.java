package com.zalvetec.sgonline;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Single source of truth for the DISPLAY orientation, so every screen agrees.
 */
public final class Orient {
    private Orient() {}

    /** Is the DISPLAY in landscape right now? */
    public static boolean landscape(Context c) {
        return c.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Bet-grid span for the current orientation: 2 portrait / 4 landscape. */
    public static int betSpan(Context c) {
        return landscape(c) ? 4 : 2;
    }
}
