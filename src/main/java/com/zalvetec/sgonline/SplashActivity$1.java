package com.zalvetec.sgonline;

import android.util.Log;

import androidx.annotation.NonNull;

import l2.b_2;

class SplashActivity$1 implements l2.l_2 {
    final SplashActivity this$0;

    public SplashActivity$1(SplashActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Wrapper for RunnableDispatcher; it runs getToken and swallows every exception it throws.
     */
    public static void runTokenRequest(SplashActivity$1 listener) {
        listener.requestToken();
    }

    private void requestToken() {
        try {
            this.this$0.getToken();
        } catch (Exception e) {
            // best effort
        }
    }

	@Override
	public void onCancelled(@NonNull b_2 e) {
		Log.w("TAG", "Failed to read value.", new l2.c_2("Firebase Database error: " + e.b));
	}

    @Override
    public void onDataChange(l2.a_2 dataSnapshot) {
        SplashActivity.value="https://backend.example/api2/index.php/api/";
        dataSnapshot.b.b("fcm");
        // value1 is read from the "fcm" child and value2 from the "ins" child, each converted to
        // String.
        SplashActivity.value1= (String) u2.b_2.b(String.class, dataSnapshot.a.a.C(new q2.e_2("fcm")).getValue());
        dataSnapshot.b.b("ins");
        SplashActivity.value2= (String) u2.b_2.b(String.class, dataSnapshot.a.a.C(new q2.e_2("ins")).getValue());
        // value was just set to a non-empty literal, so this check always passes and getToken runs
        // on a new thread.
        if(!SplashActivity.value.isEmpty()){
            RunnableDispatcher dispatcher = new RunnableDispatcher(3, this);
            new Thread(dispatcher).start();
        }
    }
}
