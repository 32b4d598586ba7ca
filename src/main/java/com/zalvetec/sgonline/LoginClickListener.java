/*
 * Maps the login screen's buttons to Login instance methods by kind: 0 forgot password, 1
 * biometric, 2 MPIN and 3 registration, while any other value submits the login form with the
 * clicked view.
 */
package com.zalvetec.sgonline;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {

    public final com.zalvetec.sgonline.Login login;
    public final int kind;

    public LoginClickListener(com.zalvetec.sgonline.Login login, int kind) {
        this.kind = kind;
        this.login = login;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0:
                login.openForgotPassword(v);
                break;
            case 1:
                login.onBiometricClick(v);
                break;
            case 2:
                login.onMpinClick(v);
                break;
            case 3:
                login.openRegistration(v);
                break;
            default:
                login.submitLogin(v);
                break;
        }
    }
}
