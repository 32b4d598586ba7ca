package com.zalvetec.sgonline.fragments;

import android.content.Context;
import android.view.View;

import com.zalvetec.sgonline.BankRules;
import com.zalvetec.sgonline.R;

import org.json.JSONException;
import org.json.JSONObject;

import t0.l_2;
import t0.m_2;

import u0.d_2;

/**
 * Checks the IFSC format locally, then looks up the bank name. On success it shows the name, shows
 * the verified tick and enables Save. A failed lookup or an unreadable reply marks the code
 * invalid.
 */
class IfscVerifyClickListener implements View.OnClickListener {
    final BankFragment fragment;

    public IfscVerifyClickListener(BankFragment fragment) {
        this.fragment = fragment;
    }

     static void onIfscVolleyError(IfscVerifyClickListener listener, t0.r_2 error) {
        listener.fragment.progress.dismiss();
        listener.fragment.textViewbankname.setText("Invalid IFSC CODE");
        listener.fragment.enableSave(false);
    }

     static void onIfscResponse(IfscVerifyClickListener listener, String response) {
        listener.fragment.progress.dismiss();
        try {


            JSONObject json = new JSONObject(response);
            // A reply that has no BANK key throws here, so it is treated like an invalid code.
            listener.fragment.textViewbankname.setText(json.getString("BANK"));


            listener.fragment.buttonVerify.setVisibility(View.GONE);
            listener.fragment.imageViewVerify.setVisibility(View.VISIBLE);
            listener.fragment.enableSave(true);
        } catch (JSONException e) {
            // A reply that cannot be parsed sets the invalid text but does not change Save. Save
            // stays disabled because it was disabled when the IFSC was edited.
            listener.fragment.textViewbankname.setText("Invalid IFSC CODE");
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        if (!BankRules.ifscOk(fragment.editTextifsc.getText().toString())) {
            fragment.editTextifsc.requestFocus();
            fragment.editTextifsc.setError(fragment.getString(R.string.bank_err_ifsc));
            return;
        }
        fragment.progress.show();
        String url = "https://ifsc.razorpay.com/" + fragment.editTextifsc.getText().toString().trim();
        l_2 stringRequest = new IfscRequest(this, -1, url,
                response -> onIfscResponse(this, (String) response),
                error -> onIfscVolleyError(this, (t0.r_2) error));

        // Builds a fresh request queue, starts its dispatcher threads and enqueues the lookup
        Context context = fragment.getContext();
        u0.a_2 cache = new u0.a_2(new m4.a_2(5));
        m_2 requestQueue = new m_2(new d_2(new u0.a_2(context.getApplicationContext())), cache);
        t0.c_2 previous = requestQueue.i;
        if (previous != null) {
            previous.v = true;
            previous.interrupt();
        }
        t0.g[] workers = requestQueue.h;
        for (t0.g worker : workers) {
            if (worker != null) {
                worker.v = true;
                worker.interrupt();
            }
        }
        t0.c_2 cacheThread = new t0.c_2(requestQueue.c, requestQueue.d, requestQueue.e, requestQueue.g);
        requestQueue.i = cacheThread;
        cacheThread.start();
        for (int j = 0; j < requestQueue.h.length; j++) {
            t0.g newWorker = new t0.g(requestQueue.d, requestQueue.f, requestQueue.e, requestQueue.g);
            requestQueue.h[j] = newWorker;
            newWorker.start();
        }
        // The retry policy is set with 0, and the request is then added to the queue.
        stringRequest.setRetryPolicy(new t0.e_2(0));
        stringRequest.setRequestQueue(requestQueue);
        synchronized (requestQueue.b) {
            requestQueue.b.add(stringRequest);
        }
        stringRequest.setSequence(requestQueue.a.incrementAndGet());
        stringRequest.addMarker("add-to-queue");
        requestQueue.a();
        if (!stringRequest.shouldCache()) {
            requestQueue.d.add(stringRequest);
            return;
        }
        requestQueue.c.add(stringRequest);
    }
}
