package com.zalvetec.sgonline;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvetec.sgonline.api.files.AuthToken;
import com.zalvetec.sgonline.api.response.UserLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class Login$5 implements Callback<UserLogin> {
	public  static void fetchAdminAndDismiss (Login$5 callback, AlertDialog dialog, View view) { callback.fetchAdminAndDismiss (dialog, view); }
	final Login owner;
	final String umob;
    final String usessid;

    public Login$5(Login login, String umob, String usessid) {
        super();
        this.owner = login;
        this.umob = umob;
        this.usessid = usessid;
    }

    @Override
       	public void onResponse(Call<UserLogin> call, Response<UserLogin> response) {
           					UserLogin body = response.body();
           					if (body == null || body.getStatus() == null) {
           						this.owner.progress.dismiss();
           						ApiError.showServer(this.owner, null, null);
           						return;
           					}

           					if (body.getStatus().equals("true")) {
           						Intent intent;
           						if (this.umob.equals("2222222222")) {
           							intent = new Intent(this.owner.getApplicationContext(), MainDActivity.class);
           						} else {
           							intent = new Intent(this.owner.getApplicationContext(), DrawerActivity.class);
           							String open;
           							if (this.owner.getIntent() == null) {
           								open = null;
           							} else {
           								open = this.owner.getIntent().getStringExtra("open");
           							}

           							if (open != null && !open.isEmpty()) {
           								intent.putExtra("open", open);
           							}
           						}

           						this.owner.editor.putString("wallet", body.getWallet());
           						this.owner.editor.putString("umob", this.umob);
           						this.owner.editor.putString("strp", this.owner.editTextPass.getText().toString());
           						this.owner.editor.putString("usessid", this.usessid);
           						this.owner.editor.commit();
           						AuthToken.set(this.owner.getApplicationContext(), body.getToken());

           						this.owner.progress.dismiss();
           						this.owner.startActivity(intent);
           						this.owner.finish();
           					} else if (body.getStatus().equals("false")) {
           						this.owner.progress.dismiss();
           						ViewGroup root = (ViewGroup)this.owner.findViewById(android.R.id.content);
           						View popupView = LayoutInflater.from(this.owner).inflate(R.layout.first_popup, root, false);
           						AlertDialog.Builder builder = new AlertDialog.Builder(this.owner);
           						builder.setView(popupView);
           						builder.setCancelable(false);
           						Dialog dialog = builder.create();
           						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
           						dialog.setCancelable(true);
           						popupView.setBackground(this.owner.getResources().getDrawable(R.drawable.dome));
           						TextView titleView = (TextView)popupView.findViewById(R.id.card_title);
           						titleView.setTextSize(20.0F);
           						TextView actionView = (TextView)popupView.findViewById(R.id.card_otime);
           						TextView ctimeView = (TextView)popupView.findViewById(R.id.card_ctime);
           						if ("RegisterDevice".equals(body.getMessage())) {
           							actionView.setText("Request Key");
           							titleView.setText("This account is signed in on another phone. Request a key to use it here.");
           							actionView.setOnClickListener(new ActionClickListener(0, this, dialog));
           						} else {
           							actionView.setVisibility(8);
           							titleView.setText(body.getMessage());
           							actionView.setOnClickListener(new ActionClickListener(0, this, dialog));
           						}

           						ctimeView.setVisibility(4);
           						dialog.show();
           					}

           				}

    @Override
    public void onFailure(Call<UserLogin> call, Throwable throwable) {
        owner.progress.dismiss();
    ApiError.show(owner, throwable);
    }

    private void fetchAdminAndDismiss(AlertDialog dialog, View v) {
        Login.fetchAdmin(this.owner);
        dialog.dismiss();
    }
}
