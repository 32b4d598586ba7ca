/*
 * Lets Login receive two callbacks through one object: a permission request result, cast to
 * Boolean and passed to onPermissionResult, and an MPIN confirmation, which calls
 * loginWithSavedCredentials.
 */
package com.zalvetec.sgonline;

import androidx.activity.result.ActivityResultCallback;

public final class LoginCallback implements ActivityResultCallback, Mpin.Done {

    public final com.zalvetec.sgonline.Login login;

    public LoginCallback(com.zalvetec.sgonline.Login login) {
        this.login = login;
    }

    @Override
    public void onActivityResult(java.lang.Object granted) {
        // A result that is not a Boolean throws ClassCastException here.
        com.zalvetec.sgonline.Login.onPermissionResult(login, (java.lang.Boolean) granted);
    }

    @Override
    public void ok() {
        com.zalvetec.sgonline.Login.loginWithSavedCredentials(login);
    }
}
