package com.dalsanex.otp.callbacks;

public interface AuthenticationCallback {
    /**
     * error is null on success; userId and token are null whenever error is set.
     */
    void onAuthenticated(String userId, String token, Exception error);
}
