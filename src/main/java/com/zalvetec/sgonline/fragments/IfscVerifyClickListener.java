/*
 * Handles the Verify button next to the IFSC field. It checks the code with BankRules.ifscOk,
 * shows the loading dialog and sends a Volley request to a base URL read from the "bases"
 * preferences with the IFSC appended. A JSON reply with a BANK key fills the bank name, swaps
 * Verify for the tick and enables Save. A parse failure or a network error sets the bank text to
 * "Invalid IFSC CODE", which onSaveClick refuses to save.
 */
package com.zalvetec.sgonline.fragments;

import android.content.Context;
import android.view.View;

import com.zalvetec.sgonline.BankRules;
import com.zalvetec.sgonline.R;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

class IfscVerifyClickListener implements View.OnClickListener {
    final BankFragment fragment;

    public IfscVerifyClickListener(BankFragment fragment) {
        this.fragment = fragment;
    }

     /**
      * On a network error, Save is also disabled, so the placeholder cannot be saved.
      */
     static void onIfscVolleyError(IfscVerifyClickListener listener, VolleyError error) {
        listener.fragment.progress.dismiss();
        listener.fragment.textViewbankname.setText("Invalid IFSC CODE");
        listener.fragment.enableSave(false);
    }

     /**
      * The loading dialog is dismissed first so it closes on both the success and the
      * parse-failure paths.
      */
     static void onIfscResponse(IfscVerifyClickListener listener, String response) {
        listener.fragment.progress.dismiss();
        try {


            JSONObject json = new JSONObject(response);
            // getString throws JSONException when BANK is missing, which leads to the placeholder
            // branch below.
            listener.fragment.textViewbankname.setText(json.getString("BANK"));


            listener.fragment.buttonVerify.setVisibility(View.GONE);
            listener.fragment.imageViewVerify.setVisibility(View.VISIBLE);
            listener.fragment.enableSave(true);
        } catch (JSONException e) {
            listener.fragment.textViewbankname.setText("Invalid IFSC CODE");
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // A badly formed code is caught locally and never sent.
        if (!BankRules.ifscOk(fragment.editTextifsc.getText().toString())) {
            fragment.editTextifsc.requestFocus();
            fragment.editTextifsc.setError(fragment.getString(R.string.bank_err_ifsc));
            return;
        }
        fragment.progress.show();
        // Setting "ifsc_base" in the bases preferences points the lookup elsewhere (the stand-in server).
        String url = fragment.requireContext().getSharedPreferences("bases", Context.MODE_PRIVATE)
                .getString("ifsc_base", "https://ifsc.razorpay.com/") + fragment.editTextifsc.getText().toString().trim();
        // With DEPRECATED_GET_OR_POST, Volley sends a POST only when there is a body; IfscRequest
        // supplies no parameters, so the lookup goes out as a GET.
        Request<String> stringRequest = new IfscRequest(this, Request.Method.DEPRECATED_GET_OR_POST, url,
                response -> onIfscResponse(this, response),
                error -> onIfscVolleyError(this, error));

        // Builds a fresh request queue, starts its dispatcher threads and enqueues the lookup
        Context context = fragment.getContext();
        RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
