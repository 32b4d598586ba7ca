package com.zalvetec.sgonline;

/** Runnable forwarding to an {@link OTPActivity} action chosen by kind. */
public final class OtpRunnable implements Runnable {
    /**
     * Any value other than 0 or 1 opens registration.
     */
    public final int kind; // 0 = resend OTP, 1 = open login, otherwise open registration
    public final OTPActivity activity;

    public OtpRunnable(OTPActivity a, int kind) {
        this.kind = kind;
        this.activity = a;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: activity.resendOtp(); break;
            case 1: activity.backToLogin(); break;
            default: activity.backToRegistration(); break;
        }
    }
}
