package com.dalsanex.otp.callbacks;

public interface GenerationCallback {
    /**
     * error is null once the OTP has been sent.
     */
    void onGenerated(Exception error);
}
