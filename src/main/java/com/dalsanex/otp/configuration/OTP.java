/*
 * Client for a remote one-time-password service, plus a local routine that turns an HMAC digest
 * into a six-digit code. generate asks the service to issue a code for a target and keeps the
 * returned voucher in mVoucher; authenticate sends the user's code together with that voucher, so
 * a generate must complete before authenticate is called. A successful authenticate or renew
 * stores the refresh token in private shared preferences, and renew reads it back from there.
 * getUser returns the raw response body for a token. Each public method checks manifest metadata
 * first, then runs an AsyncTask whose doInBackground fills task fields and whose onPostExecute
 * passes them to the callback on the main thread.
 */
package com.dalsanex.otp.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.dalsanex.hcnxbase.HCNXBase;
import com.dalsanex.hcnxbase.HNHttpRequest;
import com.dalsanex.otp.callbacks.AuthenticationCallback;
import com.dalsanex.otp.callbacks.GenerationCallback;
import com.dalsanex.otp.callbacks.UserCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance is shared through getInstance; credentials, context, logging flag and the request
 * helpers used below all come from HCNXBase.
 */
public class OTP extends HCNXBase {
    /**
     * Created on the first getInstance call; the context given on that call is the one kept, and
     * contexts passed on later calls are ignored.
     */
    private static OTP mInstance;
    /**
     * Powers of ten indexed by digit count, e.g. DIGITS_POWER[6] is 1000000, the modulo for a
     * six-digit code.
     */
    private static final int[] DIGITS_POWER = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000 };
    private static final String TAG = "OTP";
    /**
     * Voucher from the last successful generate, read by authenticate; stays null until a generate
     * response is parsed.
     */
    String mVoucher = null;
    /**
     * Digit count of locally generated codes; it also indexes DIGITS_POWER, so it must stay
     * between 0 and 9.
     */
    private final int codeLength = 6;

    /**
     * Gson target shared by authenticate and renew; any key absent from the JSON leaves its field
     * null.
     */
    private class AuthenticateResponse {
        @Expose
        @SerializedName("token")
        public String token;
        @Expose
        @SerializedName("userId")
        public String userId;
        @Expose
        @SerializedName("refreshToken")
        public String refreshToken;
    }

    /**
     * Gson target for the generate response; only the voucher is read.
     */
    private class GenerateResponse {
        @Expose
        @SerializedName("voucher")
        public String voucher;
    }

    /**
     * After the first call this returns the same object every time, so mVoucher set by generate is
     * still there when authenticate runs.
     */
    public static OTP getInstance(Context context) {
        if (OTP.mInstance == null) {
            OTP.mInstance = new OTP(context);
        }
        return OTP.mInstance;
    }

    private OTP(Context context) {
        super(context);
    }

    /**
     * Sends the user-entered code and the stored voucher, then reports userId and token, or an
     * error, through the callback on the main thread.
     */
    public void authenticate(final String value, final AuthenticationCallback callback) {
        if (this.hasManifestMetadata()) {
            new AsyncTask<Void, Void, Void>() {
                String token = null, rToken = null, userId = null;
                Exception error = null;

                protected Void doInBackground(Void... params) {

                    try {
                        // The base URL can be replaced through the "otp.api" system property; the
                        // code and voucher travel as query parameters.
                        HNHttpRequest request = HNHttpRequest.get(System.getProperty("otp.api", "https://auth-api.example/1/otp/") + "authenticate?otp=" + value +"&voucher=" + OTP.this.mVoucher);
                        if(mShowLog){
                            OTP.this.Log(OTP.TAG,"authenticate : https://auth-api.example/1/otp/authenticate?otp=" + value +"&voucher=" + OTP.this.mVoucher);
                        }
                        Map<String, String> headerParams = new HashMap<String, String>();
                        headerParams.put("otp", value);
                        headerParams.put("voucher", OTP.this.mVoucher);
                        // The same otp and voucher pairs go to addHeader with the API key,
                        // consumer id and HMAC key, so header and query carry matching values.
                        OTP.this.addHeader(mContext, OTP.TAG, OTP.this.mApiKey, OTP.this.mConsumerId, OTP.this.mHmac, request, headerParams);
                        if (request.ok()) {
                            InputStream is = request.stream();

                            try {
                                Reader reader = new InputStreamReader(is, "UTF-8");
                                Gson gson = new Gson();

                                AuthenticateResponse data = gson.fromJson(reader, AuthenticateResponse.class);
                                if (data != null) {
                                    this.token = data.token;
                                    this.rToken = data.refreshToken;
                                    this.userId = data.userId;
                                    this.error = null;
                                    // The refresh token is persisted only when the context exists
                                    // and the response holds a non-empty userId; renew later reads
                                    // it under the "refreshToken" key.
                                    if (mContext != null && userId != null && userId.length() > 0) {
                                        SharedPreferences sharedPreferences = mContext.getSharedPreferences("com.dalsanex.otp.cache", Context.MODE_PRIVATE);
                                        // commit writes synchronously, which is acceptable here
                                        // because this runs on the background thread.
                                        sharedPreferences.edit().putString("refreshToken", rToken).commit();
                                    }
                                } else {
                                    this.token = null;
                                    this.rToken = null;
                                    this.userId = null;
                                    // Gson returns null for an empty body, so an empty 200
                                    // response ends here rather than in the catch.
                                    this.error = new Exception("Error : Could not parse reponse");
                                }
                                reader.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                this.token = null;
                                this.rToken = null;
                                this.userId = null;
                                this.error = e;
                            } finally {
                                // The stream is closed on both paths; an exception from close is
                                // thrown to the outer catch, which clears the results again.
                                is.close();
                            }

                        } else {
                            this.token = null;
                            this.rToken = null;
                            this.userId = null;
                            this.error = new Exception("Error : " + request.code() + " " + request.message());
                        }
                    } catch (Exception e) {
                        this.token = null;
                        this.rToken = null;
                        this.userId = null;
                        this.error = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if(callback!=null){
                        callback.onAuthenticated(userId,token,error);
                    }
                }
            }.execute();
        } else {
            // Without metadata no task is started and the callback fires synchronously on the
            // caller's thread.
            if(callback != null){
                callback.onAuthenticated(null,null,new Exception("Error : Manifest Metadata are missing"));
            }
        }
    }

    /**
     * Asks the service to issue a code for the given target; on success only the voucher is kept
     * and the callback gets a null error.
     */
    public void generate(final String value, final GenerationCallback callback) {
        if (this.hasManifestMetadata()) {
            new AsyncTask<Void, Void, Void>() {
                Exception error = null;

                protected Void doInBackground(Void... params) {
                    try {
                        // Same base URL rule as authenticate; the target is passed in the query
                        // and again in the header parameters.
                        HNHttpRequest request = HNHttpRequest.get(System.getProperty("otp.api", "https://auth-api.example/1/otp/") + "generate?target=" + value);
                        if(mShowLog){
                            OTP.this.Log(OTP.TAG,"generate : https://auth-api.example/1/otp/generate?target=" + value);
                        }
                        Map<String, String> headerParams = new HashMap<String, String>();
                        headerParams.put("target", value);
                        OTP.this.addHeader(mContext, OTP.TAG, OTP.this.mApiKey, OTP.this.mConsumerId, OTP.this.mHmac, request, headerParams);
                        if (request.ok()) {
                            InputStream is = request.stream();

                            try {
                                Reader reader = new InputStreamReader(is, "UTF-8");
                                Gson gson = new Gson();

                                GenerateResponse data = gson.fromJson(reader, GenerateResponse.class);
                                if (data != null) {
                                    // A parsed response overwrites the voucher, even with null if
                                    // the key is missing; an HTTP failure or network error leaves
                                    // the previous voucher in place, while a parse exception
                                    // clears it.
                                    mVoucher = data.voucher;
                                    this.error = null;
                                } else {
                                    this.error = new Exception("Error : Could not parse response to retreive voucher");
                                }
                                reader.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                mVoucher = null;
                                this.error = e;
                            } finally {
                                is.close();
                            }

                        } else {
                            if(mShowLog){
                                OTP.this.Log(OTP.TAG,"Error : Generate request failed : " + request.code() + " " + request.message());
                            }
                            this.error = new Exception("Error : Generate request failed : " + request.code() + " " + request.message());
                        }
                    } catch (Exception e) {
                        this.error = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if(callback!=null){
                        callback.onGenerated(error);
                    }
                }
            }.execute();
        } else {
          // As in authenticate, missing metadata is reported synchronously without starting a
          // task.
          if(callback != null)  
          {
              callback.onGenerated(new Exception("Error : Manifest Metadata are missing"));
          }
        }
    }

    /**
     * Exchanges the stored refresh token for a new token, refresh token and userId, reporting
     * through the same callback type as authenticate.
     */
    public void renew(final AuthenticationCallback callback) {
        if (this.hasManifestMetadata()) {
            new AsyncTask<Void, Void, Void>() {
                String token = null, rToken = null, userId = null;
                // error starts as "not found" so the request is skipped unless a usable refresh
                // token is read below.
                Exception error = new Exception("Error : Impossible to renew this token, the associated refresh token is not found.");

                protected Void doInBackground(Void... params) {

                    if(OTP.this.mContext != null){
                        SharedPreferences sharedPreferences = mContext.getSharedPreferences("com.dalsanex.otp.cache", Context.MODE_PRIVATE);
                        if(sharedPreferences != null){
                            this.rToken = sharedPreferences.getString("refreshToken",null);
                            // An empty stored string counts as missing, leaving the initial error
                            // in place.
                            if(this.rToken != null && this.rToken.length() > 0){
                                this.error = null;
                            }
                        }
                    }

                    // Only reached with a non-empty refresh token, since error is cleared solely
                    // by the check above.
                    if(this.error == null)
                    {
                        try {
                            HNHttpRequest request = HNHttpRequest.get(System.getProperty("otp.api", "https://auth-api.example/1/otp/") + "renew?token=" + this.rToken);

                            if(mShowLog){
                                OTP.this.Log(OTP.TAG,"renew : https://auth-api.example/1/otp/renew");
                            }

                            Map<String, String> headerParams = new HashMap<String, String>();
                            headerParams.put("token", this.rToken);
                            OTP.this.addHeader(mContext, OTP.TAG, OTP.this.mApiKey, OTP.this.mConsumerId, OTP.this.mHmac, request, headerParams);
                            if (request.ok()) {
                                InputStream is = request.stream();

                                try {
                                    Reader reader = new InputStreamReader(is, "UTF-8");
                                    Gson gson = new Gson();

                                    AuthenticateResponse data = gson.fromJson(reader, AuthenticateResponse.class);
                                    if (data != null) {
                                        this.token = data.token;
                                        this.rToken = data.refreshToken;
                                        this.userId = data.userId;
                                        this.error = null;

                                        // Unlike authenticate, the new refresh token is stored
                                        // whatever the userId; if the response lacks one,
                                        // putString with null removes the key, so the next renew
                                        // reports "not found".
                                        SharedPreferences sharedPreferences = mContext.getSharedPreferences("com.dalsanex.otp.cache",Context.MODE_PRIVATE);
                                        sharedPreferences.edit().putString("refreshToken",this.rToken).commit();

                                    } else {
                                        this.token = null;
                                        this.rToken = null;
                                        this.userId = null;
                                        this.error = new Exception("Error : Could not parse reponse");
                                    }
                                    reader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    this.token = null;
                                    this.rToken = null;
                                    this.userId = null;
                                    this.error = e;
                                } finally {
                                    is.close();
                                }

                            } else {
                                this.token = null;
                                this.rToken = null;
                                this.userId = null;
                                // Only the status code goes into this message, whereas
                                // authenticate also includes the status message.
                                this.error = new Exception("Error : " + request.code());
                            }
                        } catch (Exception e) {
                            this.token = null;
                            this.rToken = null;
                            this.userId = null;
                            this.error = e;
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if(callback != null)
                    {
                        callback.onAuthenticated(userId,token,error);
                    }
                }
            }.execute();
        } else {
            if(callback != null){
                callback.onAuthenticated(null,null,new Exception("Error : Manifest Metadata are missing"));
            }
        }

    }

    /**
     * Fetches data for a token and hands the body to the callback unparsed, as a UTF-8 string.
     */
    public void getUser(final String value, final UserCallback callback) {
        if (this.hasManifestMetadata()) {
            new AsyncTask<Void, Void, Void>() {
                String userGraph = null;
                Exception error = null;

                protected Void doInBackground(Void... params) {

                    if(this.error == null)
                    {
                        try {
                            HNHttpRequest request = HNHttpRequest.get(System.getProperty("otp.api", "https://auth-api.example/1/otp/") + "user?token=" + value);

                            if(mShowLog){
                                OTP.this.Log(OTP.TAG,"renew : https://auth-api.example/1/otp/user");
                            }

                            Map<String, String> headerParams = new HashMap<String, String>();
                            headerParams.put("token", value);
                            OTP.this.addHeader(mContext, OTP.TAG, OTP.this.mApiKey, OTP.this.mConsumerId, OTP.this.mHmac, request, headerParams);

                            if (request.ok()) {
                                InputStream is = request.stream();

                                try {
                                    // The body is collected in 1024-byte chunks and decoded once
                                    // at the end, so a multibyte UTF-8 character split across two
                                    // reads still decodes correctly.
                                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    while ((length = is.read(buffer)) != -1) {
                                        result.write(buffer, 0, length);
                                    }
                                    userGraph = result.toString("UTF-8");

                                    this.error = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    userGraph = null;
                                    this.error = e;
                                } finally {
                                    is.close();
                                }

                            } else {
                                userGraph = null;
                                // On a non-OK status the callback gets a null body and an error
                                // holding the status code.
                                this.error = new Exception("Error : " + request.code());
                            }
                        } catch (Exception e) {
                            userGraph = null;
                            this.error = e;
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if(callback != null)
                    {
                        callback.onUserFetched(userGraph,error);
                    }
                }
            }.execute();
        } else {
            if(callback != null){
                callback.onUserFetched(null,new Exception("Error : Manifest Metadata are missing"));
            }
        }
    }

    /**
     * Reads four bytes from start as a big-endian int; fewer than four bytes remaining raise an
     * EOFException, rethrown as IllegalStateException.
     */
    private int hashToInt(byte[] bytes, int start) {
        DataInput input = new DataInputStream(
                new ByteArrayInputStream(bytes, start, bytes.length - start));
        int val;
        try {
            val = input.readInt();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return val;
    }

    /**
     * Left-pads with zeros to codeLength, e.g. 4521 becomes "004521"; a value already six or more
     * digits long is returned unchanged.
     */
    private String padOutput(int value) {
        String result = Integer.toString(value);
        for (int i = result.length(); i < codeLength; i++) {
            result = "0" + result;
        }
        return result;
    }

    // Dynamic truncation of the HMAC digest into a zero-padded numeric code
    private String generateOtpCode(String value) {
        // Algorithm name handed to hmacDigest along with the value and the HMAC key from the base
        // class.
        String algo = "HmacSHA1";
        String result = HCNXBase.hmacDigest(value, mHmac, algo);
        // hmacDigest returns a String, so these bytes come from String.getBytes, which uses the
        // platform default charset.
        byte[] hash = result.getBytes();
        // The low four bits of the last byte choose an offset from 0 to 15, e.g. a last byte of
        // 0x5A gives offset 10, so hashToInt reads bytes 10 to 13.
        int offset = hash[hash.length - 1] & 0xf;
        // Masking clears the sign bit so the value is never negative, e.g. 0x80000001 becomes 1.
        int otp = hashToInt(hash, offset) & 0x7fffffff;
        int modulo = DIGITS_POWER[codeLength];
        // The modulo keeps the last six decimal digits, e.g. 1234567890 % 1000000 is 567890, and
        // 12345 is padded to "012345".
        return padOutput(otp % modulo);
    }
}
