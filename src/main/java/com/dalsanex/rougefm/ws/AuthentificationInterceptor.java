/*
 * Signs each outgoing request made by the OkHttp client. intercept copies the request, adds the
 * API key, a fixed device header and an hmac header, then passes the copy down the chain. The hmac
 * is the lowercase hex HMAC-SHA1 of the text X-App-Api-Key= followed by the API key, keyed with
 * the secret. It does not depend on the request, so every request carries the same value.
 */
package com.dalsanex.rougefm.ws;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class AuthentificationInterceptor implements Interceptor {

    private String mApiKey;
    private String mHmacKey;

    AuthentificationInterceptor(String apiKey, String hmacKey) {
        this.mApiKey = apiKey;
        this.mHmacKey = hmacKey;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request originalRequest = chain.request();

        Request.Builder requestBuilder = originalRequest.newBuilder();

        // addHeader appends rather than replaces, so a header already on the request would appear
        // twice.
        requestBuilder.addHeader("X-App-Api-Key", mApiKey);

        requestBuilder.addHeader("device", "Android");


        String hmac = hmacDigest("X-App-Api-Key=" + mApiKey, mHmacKey);

        requestBuilder.addHeader("hmac", hmac);

        return chain.proceed(requestBuilder.build());
    }

    protected static String hmacDigest(String msg, String keyString) {
        String digest = null;
        try {
            SecretKeySpec key = new SecretKeySpec((keyString).getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);

            byte[] bytes = mac.doFinal(msg.getBytes("UTF-8"));

            StringBuffer hash = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns a signed byte into 0 to 255; for example, byte -1
                // becomes 255 and hex ff. A value under 16, such as 10, gives "a" and is padded to
                // "0a", so the 20 SHA-1 bytes always give 40 characters.
                String hex = Integer.toHexString(0xFF & bytes[i]);
                if (hex.length() == 1) {
                    hash.append('0');
                }
                hash.append(hex);
            }
            digest = hash.toString();
        } catch (UnsupportedEncodingException e) {
        } catch (InvalidKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        // digest stays null if encoding, key setup or algorithm lookup threw, because those
        // exceptions are caught above without setting it.
        return digest;
    }
}
