/*
 * Routes a click to one of six static SetGamePoint button handlers. Each handler receives the
 * stored SetGamePoint and the clicked view.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class SetGamePointClickListener implements View.OnClickListener {
    public final int kind;
    public final SetGamePoint point;

    public SetGamePointClickListener(SetGamePoint setGamePoint, int kind) {
        this.kind = kind;
        this.point = setGamePoint;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 to 4 map to the first through fifth handlers. Kind 5 and any value outside 0 to
        // 4 reach onSixthButtonClick, so an unexpected kind lands there without any error.
        switch (this.kind) {
            case 0:
                SetGamePoint.onFirstButtonClick(this.point, view);
                return;
            case 1:
                SetGamePoint.onSecondButtonClick(this.point, view);
                return;
            case 2:
                SetGamePoint.onThirdButtonClick(this.point, view);
                return;
            case 3:
                SetGamePoint.onFourthButtonClick(this.point, view);
                return;
            case 4:
                SetGamePoint.onFifthButtonClick(this.point, view);
                return;
            default:
                SetGamePoint.onSixthButtonClick(this.point, view);
                return;
        }
    }
}
