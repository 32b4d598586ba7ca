package com.zalvetec.sgonline;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvetec.sgonline.api.response.AddMoney;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class Login$4 implements Callback<AddMoney> {
	public  static void afterMpinReset (Login$4 callback) { callback.afterMpinReset (); }
	public  static void showMpinChangedDialog (Login$4 callback) { callback.showMpinChangedDialog (); }
	final Login owner;
	final TextView error;
    final AlertDialog dialog;

    public Login$4(Login login, TextView errorView, AlertDialog otpDialog) {
        this.owner = login;
        this.error = errorView;
        this.dialog = otpDialog;
    }

    @Override
          	public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
              					this.owner.progress.dismiss();
              					AddMoney body = response.body();
              					if (body == null || body.getStatus() == null || !body.getStatus().equals("true")) {
              						TextView errorView = this.error;
              						String message;
              						if (body == null || body.getMessage() == null) {
              							message = this.owner.getString(R.string.mpin_forgot_bad_otp);
              						} else {
              							message = body.getMessage();
              						}

              						errorView.setText(message);
              						return;
              					}

              					this.dialog.dismiss();
              					com.zalvetec.sgonline.Mpin.setDialog(this.owner, new GenericCallbacks(0, this), null);
              				}

    @Override
    public void onFailure(Call<AddMoney> call, Throwable throwable) {
        String message = ApiError.message(this.owner, throwable);
        this.owner.progress.dismiss();
    error.setText(message.isEmpty() ? this.owner.getString(R.string.mpin_forgot_send_failed) : message);
    }

    private void afterMpinReset() {
        Login.resetMpinShown(this.owner);
        Login.promptMpin(this.owner);
    }

    private void showMpinChangedDialog() {
        ResultDialog.success(this.owner).title(this.owner.getString(R.string.mpin_changed_title)).message(this.owner.getString(R.string.mpin_changed_body)).button(this.owner.getString(android.R.string.ok), new RunnableDispatcher(1, this)).show();
    }
}
