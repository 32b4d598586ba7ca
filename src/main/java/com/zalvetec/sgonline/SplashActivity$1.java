package com.zalvetec.sgonline;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class SplashActivity$1 implements ValueEventListener {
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
	public void onCancelled(@NonNull DatabaseError e) {
		Log.w("TAG", "Failed to read value.", e.toException());
	}

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        SplashActivity.value="https://backend.example/api2/index.php/api/";
        // value1 is read from the "fcm" child and value2 from the "ins" child, each converted to
        // String.
        SplashActivity.value1= dataSnapshot.child("fcm").getValue(String.class);
        SplashActivity.value2= dataSnapshot.child("ins").getValue(String.class);
        // value was just set to a non-empty literal, so this check always passes and getToken runs
        // on a new thread.
        if(!SplashActivity.value.isEmpty()){
            RunnableDispatcher dispatcher = new RunnableDispatcher(3, this);
            new Thread(dispatcher).start();
        }
    }
}
