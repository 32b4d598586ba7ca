/*
 * Forwards a view click to a static RegistrationActivity handler along with the stored activity:
 * kind 0 registers, and every other kind logs in.
 */
package com.zalvetec.sgonline;

import android.view.View;

// Click listener that routes to one of RegistrationActivity's handlers by kind.

public final class ClickRouter2 implements View.OnClickListener {
    public final int kind;
    /**
     * Passed as the first argument to the handler on every click.
     */
    public final RegistrationActivity th;

    public ClickRouter2(RegistrationActivity th, int kind) {
        this.kind = kind; this.th = th;
    }


    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: RegistrationActivity.onRegisterClicked(th, v); break;
            default: RegistrationActivity.onLoginClicked(th, v); break;
        }
    }
}
