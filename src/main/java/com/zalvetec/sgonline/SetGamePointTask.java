/*
 * Runnable that performs one of four SetGamePoint steps: runFirstTask, runSecondTask, finish, or
 * runLastTask for kind 3 and for any value outside 0 to 2.
 */
package com.zalvetec.sgonline;

public final class SetGamePointTask implements Runnable {
    public final int kind;
    public final SetGamePoint point;

    public SetGamePointTask(SetGamePoint setGamePoint, int kind) {
        this.kind = kind;
        this.point = setGamePoint;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                SetGamePoint.runFirstTask(this.point);
                return;
            case 1:
                SetGamePoint.runSecondTask(this.point);
                return;
            case 2:
                // Kind 2 calls finish on the stored SetGamePoint directly, with no static helper
                // in between.
                this.point.finish();
                return;
            default:
                SetGamePoint.runLastTask(this.point);
                return;
        }
    }
}
