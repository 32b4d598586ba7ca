/*
 * Routes an editor action from a TextView to one of six SetGamePoint handlers and returns that
 * handler's boolean. Android reads the result as whether the action was consumed.
 */
package com.zalvetec.sgonline;

import android.view.KeyEvent;
import android.widget.TextView;

public final class SetGamePointEditorListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final SetGamePoint point;

    public SetGamePointEditorListener(SetGamePoint setGamePoint, int kind) {
        this.kind = kind;
        this.point = setGamePoint;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Kinds 0 to 4 go to the first through fifth handlers, and 5 or any other value goes to
        // the sixth. This is the same numbering SetGamePointClickListener uses.
        switch (this.kind) {
            case 0:
                return SetGamePoint.onFirstEditorAction(this.point, textView, i, keyEvent);
            case 1:
                return SetGamePoint.onSecondEditorAction(this.point, textView, i, keyEvent);
            case 2:
                return SetGamePoint.onThirdEditorAction(this.point, textView, i, keyEvent);
            case 3:
                return SetGamePoint.onFourthEditorAction(this.point, textView, i, keyEvent);
            case 4:
                return SetGamePoint.onFifthEditorAction(this.point, textView, i, keyEvent);
            default:
                return SetGamePoint.onSixthEditorAction(this.point, textView, i, keyEvent);
        }
    }
}
