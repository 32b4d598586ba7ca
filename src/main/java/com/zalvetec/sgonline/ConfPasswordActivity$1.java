package com.zalvetec.sgonline;

import android.content.Intent;

import com.zalvetec.sgonline.api.response.AddMoney;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of ConfPasswordActivity.changePassword: a "true" status offers "login now", anything
 * else shows the failure.
 */
class ConfPasswordActivity$1 implements Callback<AddMoney> {
    public static void runPending(ConfPasswordActivity$1 callback) { callback.loginNow(); }
    final ConfPasswordActivity owner;

    public ConfPasswordActivity$1(ConfPasswordActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Call<AddMoney> call, Throwable t) {
        owner.progress.dismiss();
        com.zalvetec.sgonline.ResultDialog.error(owner, owner.getString(R.string.cp_failed_title), null);
    }

    @Override
    public void onResponse(Call<AddMoney> call, Response<AddMoney> resp) {
        owner.progress.dismiss();
        AddMoney item = resp.body();

        // A missing body or missing status is reported as a failure with no
        // message; only the exact string "true" counts as success.
        if (item != null && item.getStatus() != null) {
            if (item.getStatus().equals("true")) {
                ResultDialog
                        .success(owner)
                        .title(owner.getString(R.string.cp_done_title))
                        .message(owner.getString(R.string.cp_done_body))
                        .button(owner.getString(R.string.cp_login_now), new RunnableDispatcher(0, this))
                        .onDismiss(() -> {})
                        .show();
            } else {
                // A status other than "true" shows the server's message, which may
                // be null.
                com.zalvetec.sgonline.ResultDialog.error(owner, owner.getString(R.string.cp_failed_title), item.getMessage());
            }
        } else {
            com.zalvetec.sgonline.ResultDialog.error(owner, owner.getString(R.string.cp_failed_title), null);
        }
    }

    private void loginNow() {
        owner.startActivity(new Intent(owner.getApplicationContext(), Login.class));
        // Clears every activity in this task so back from
        // Login cannot return to the password screens.
        owner.finishAffinity();
    }
}
