/*
 * Wraps a push-notification service for the app: it sets up Firebase, registers the device token,
 * and sends each remote call (channels, time slots, campaigns, latest push, session init) from a
 * one-shot AsyncTask that signs the request with addHeader, parses the JSON reply with Gson and
 * passes the data and a status code to a callback. A lazily created singleton holds the shared
 * state. The server-assigned hn id is persisted through HCNXBase, and getMyPush and initSession
 * later read it from there. Registration runs getSegments and then initSession, whose reply can
 * switch super-testing mode on. The testing modes start a repeating 10-second poll that shows each
 * new push as a local notification.
 */
package com.dalsanex.hello.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dalsanex.hcnxbase.HCNXBase;
import com.dalsanex.hcnxbase.HNHttpRequest;
import com.dalsanex.hello.callbacks.GetCampaignsCallback;
import com.dalsanex.hello.callbacks.GetMyPushsCallback;
import com.dalsanex.hello.callbacks.GetSegmentsCallback;
import com.dalsanex.hello.callbacks.HelloCallback;
import com.dalsanex.hello.callbacks.TimeSlotsCallback;
import com.dalsanex.hello.reception.HNPush;
import com.dalsanex.hello.reception.HNPushListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The context, API key, consumer id, HMAC and testing flag used by every request come from
 * HCNXBase; only the three-argument configure passes the key and HMAC on to it.
 */
public final class Hello extends HCNXBase {


    /**
     * Process-wide instance created by the first getInstance call; the polling state below lives
     * on it.
     */
    private static Hello instance = null;
    /**
     * Built by the first startPushPolling call and reused after that; a non-null value means the
     * poll loop has already been set up.
     */
    private Runnable pollTask = null;
    /**
     * Created together with pollTask; every poll is posted to it.
     */
    private Handler handler;
    /**
     * Id of the last push shown by the poll loop, held in memory only; it is null until a poll
     * finds a push, so the first push found is shown.
     */
    private String lastPushId = null;


    private Hello(Context context) {
        super(context);
    }

    /**
     * Get a Hello instance
     * @param context the application context
     * @return the Hello instance
     */
    public static Hello getInstance(Context context) {
        // Only the first call's context is kept; later calls ignore their argument and return the
        // same instance.
        if (instance == null) {
            instance = new Hello(context);
        }

        return instance;
    }

    /**
     * Get the Firebase token
     * @param context the application context
     * @return the firebase token
     */
    public static String getToken(Context context) {
        // Returns whatever token Firebase holds at this moment, which can be null before a token
        // has been generated; the requests below treat a null token as absent.
        String token = FirebaseInstanceId.getInstance().getToken();

        return token;
    }

    /**
     * Add a time slot to device
     * @param timeSlot the timeslot to add
     * @param callback the callback called when request is executed
     */
    public void addTimeSlot(HNTimeSlot timeSlot, final TimeSlotsCallback callback) {
        // Wrapped in a one-element list because manageTimeSlots takes lists; with null as the
        // remove list, unsub_hours is sent only if this slot already has an id.
        ArrayList<HNTimeSlot> timeSlots = new ArrayList<>(1);
        timeSlots.add(timeSlot);

        manageTimeSlots(timeSlots, null, callback);
    }

    public void configure(String apiKey, String hmac, String senderId) {
        // Stores the key and HMAC through the base class, then initializes Firebase with the
        // sender id and this app's package name as application id.
        super.configure(apiKey, hmac);

        FirebaseApp.initializeApp(mContext, new FirebaseOptions.Builder()
                .setGcmSenderId(senderId)
                .setApplicationId(mContext.getPackageName())
                .build());
    }

    /**
     * Active test env
     */
    public void enableTestEnvironment() {
        // The call does nothing unless isNotStoreApp() holds.
        if (isNotStoreApp()) {
            // mIsTesting also makes refreshToken and register restart polling once they finish.
            mIsTesting = true;
            HashMap<String, String> data = new HashMap<>();
            data.put("title", "Mode test");
            data.put("message", "Vous êtes en mode test.");
            // Shows a local notification from a title/message map with id 3, which differs from
            // the ids 2 and 4 used for the other local notifications in this class.
            HNPush push = HNPush.fromMap(data);
            push.setNotificationId(3);
            HNPushListenerService.handlePush(mContext, push);
            // The first poll runs 10000 ms later and then repeats; see startPushPolling.
            startPushPolling();
        }
    }

    /**
     * Execute http request to get campaigns for inApp messages
     * @param callback called when campaigns have been retrieved
     */
    public void getCampaignsInApp(final GetCampaignsCallback callback) {

        // Without manifest metadata nothing is sent and the callback is never called.
        if (hasManifestMetadata()) {

            new AsyncTask<Void, Void, Void>() {

                // These results are written on the worker thread in doRequest and read in
                // onPostExecute on the main thread; AsyncTask makes those writes visible there.
                ArrayList<HNCampaign> campaigns;
                // Codes passed back: 200 when the body parsed, the HTTP code on a non-OK reply,
                // and -1 on any exception.
                int code = -1;

                protected Void doRequest(final Void... pVoids) {
                    HNHttpRequest request;
                    String token;

                    try {
                        token = FirebaseInstanceId.getInstance().getToken();

                        if (token != null) {
                            // The base URL can be overridden with the hello.api system property;
                            // device_token is added as a query parameter only when a token exists.
                            request = HNHttpRequest.get(System.getProperty("hello.api", "https://push-api.example/api/1.3/") + "get_campaigns", true, "device_token", token);
                        }
                        else {
                            request = HNHttpRequest.get(System.getProperty("hello.api", "https://push-api.example/api/1.3/") + "get_campaigns");
                        }

                        if (isLoggingEnabled()) Log.d("Hello", "getCampaignsinApp : " + System.getProperty("hello.api", "https://push-api.example/api/1.3/") + "get_campaigns");

                        HashMap<String, String> params =new HashMap<>(3);
                        // addHeader receives the same device_token parameter as the URL; with no
                        // token the map is empty.
                        if (token != null) params.put("device_token", token);

                        addHeader(mContext, "Hello", mApiKey, mConsumerId, mHmac, request, params);
                        if (request.ok()) {
                            InputStream inputStream = request.stream();
                            try {
                                InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");

                                GsonBuilder builder = new GsonBuilder();
                                // Date fields in the reply must match this pattern or Gson throws,
                                // which ends in the catch below with code -1.
                                builder.setDateFormat("yyyy-MM-dd HH:mm:ss");

                                CampaignsResponse response = builder.create().fromJson(isr, CampaignsResponse.class);
                                isr.close();

                                campaigns = response.getCampaigns() ;
                                code = 200;

                            }catch (Exception e){

                                campaigns = null;
                                code = -1;

                            } finally {
                                // Closes the stream on every path, including parse failures where
                                // isr.close above was skipped.
                                inputStream.close();
                            }

                        }
                        else{

                            campaigns = null;
                            code = request.code();

                        }
                    }catch (Exception e) {
                        campaigns = null;
                        code = -1;
                    }
                    return null;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    return doRequest(params);
                }

                @Override
                protected void onPostExecute(final Void pVoid) {
                    deliverResult(pVoid);
                }

                // The hn id passed to the callback is read from storage, not from this response,
                // so it is null if none has been stored yet.
                protected void deliverResult(Void data) {
                    super.onPostExecute(data);
                    if (callback != null) callback.onCampagnsReceived(campaigns, HCNXBase.getHnId(mContext), code);
                }

            }.execute();

        }

    }

    /**
     * Execute http request to get the last push of the current device
     * @param callback called when the most recent push
     */
    public void getMyPush(final GetMyPushsCallback callback) {
        if (hasManifestMetadata()) {
            // Token and hn id are read on the calling thread before the task starts.
            final String token = FirebaseInstanceId.getInstance().getToken();
            final String hnId = HCNXBase.getHnId(mContext);
            // Returns without a request or a callback when no hn id has been stored yet, which
            // happens before any channel or time-slot request has succeeded.
            if (hnId == null) return;

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    // Unlike the other requests, this one calls its callback from doInBackground,
                    // so the callback runs on the worker thread rather than the main thread.
                    try {
                        HNHttpRequest request = HNHttpRequest.get(System.getProperty("hello.api", "https://push-api.example/api/1.3/") + "get_my_push", true,  "token", token, "hn_id", hnId);

                        if (isLoggingEnabled()) Log.d("Hello", "url " + request.url().toString());

                        // Read and connect timeouts of 15000 each limit how long one poll request
                        // can wait.
                        request.readTimeout(15000);
                        request.connectTimeout(15000);

                        HashMap<String, String> params = new HashMap<>();
                        params.put("hn_id", hnId);
                        params.put("token", token);

                        addHeader(mContext, "Hello", mApiKey, mConsumerId, mHmac, request, params);
                        if (request.ok()) {
                            InputStream inputStream = request.stream();
                            try {
                                InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");

                                GetMyPushResponse response = new GsonBuilder()
                                        .create().fromJson(isr, GetMyPushResponse.class);

                                if (callback != null) {
                                    // Success reports the actual status from request.code(), not a
                                    // fixed 200.
                                    callback.onMyPushReceived(response.getPushs(), request.code());
                                }

                            } catch (Exception e) {
                                if (callback != null) {
                                    // -1 means the body could not be read or parsed.
                                    callback.onMyPushReceived(null, -1);
                                }
                                e.printStackTrace();
                            } finally {
                                inputStream.close();
                            }
                        } else {
                            if (callback != null) {
                                callback.onMyPushReceived(null, request.code());
                            }
                            // The error body is logged even when isLoggingEnabled() is false.
                            Log.d("Hello", request.body());
                        }
                    }catch (Exception e) {
                        if (callback != null) {
                            // -2 comes from any exception outside the parsing block, such as
                            // failing to build or send the request, so it can be told apart from a
                            // parse failure (-1).
                            callback.onMyPushReceived(null, -2);
                        }
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Execute http request to get the channels which are subscribed or not
     * @param callback called when the channels have been retrieved
     */
    public void getSegments(final GetSegmentsCallback callback) {
        if (hasManifestMetadata()) {
            // The token may be null; the request then goes out without device_token.
            final String token = FirebaseInstanceId.getInstance().getToken();

            new AsyncTask<Void, Void, Void>() {

                ArrayList<HNSegment> segments = null;
                // hnId holds the server's reply here, unlike getCampaignsInApp, which reads the
                // stored id.
                String hnId = null;
                int code = -1;

                protected Void doRequest(final Void... pVoids) {
                    try {
                        HNHttpRequest request;
                        if (token != null) {
                            request = HNHttpRequest.get(System.getProperty("hello.api", "https://push-api.example/api/1.3/") + "get_channels", true, "device_token", token);
                        }
                        else {
                            request = HNHttpRequest.get(System.getProperty("hello.api", "https://push-api.example/api/1.3/") + "get_channels");
                        }

                        if (isLoggingEnabled()) Log.d("Hello", "url " + request.url().toString());
                        request.readTimeout(15000);
                        request.connectTimeout(15000);
                        HashMap<String, String> params = new HashMap<>(1);
                        if (token != null) params.put("device_token", token);

                        addHeader(mContext, "Hello", mApiKey, mConsumerId, mHmac, request, params);
                        if (request.ok()) {
                            InputStream inputStream = request.stream();
                            try {
                                InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");

                                ChannelsResponse response = new Gson().fromJson(isr, ChannelsResponse.class);
                                // Re-serializes the parsed reply only for the debug log.
                                if (isLoggingEnabled()) Log.d("Hello", "segments " + new Gson().toJson(response));
                                isr.close();
                                segments = response.getChannels();
                                hnId = response.hnId;
                                code = 200;
                                if (isLoggingEnabled()) {
                                    Log.d("Hello", "HN_ID : " + hnId);
                                    Log.d("Hello", "HN_CODE : " + response.getSubCode());
                                }
                                // Persists the server-assigned id and sub code; getMyPush,
                                // initSession and getCampaignsInApp later read the stored id.
                                HCNXBase.storeHnId(mContext, response.hnId);
                                HCNXBase.storeHnCode(mContext, response.getSubCode());
                            }  catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                segments = null;
                                hnId = null;
                                code = -1;
                            } catch (IOException e) {
                                e.printStackTrace();
                                segments = null;
                                hnId = null;
                                code = -1;
                            } finally {
                                inputStream.close();
                            }
                        }
                        else {
                            Log.d("Hello", "requestCode "+ request.code());
                            segments = null;
                            hnId = null;
                            code = request.code();
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        segments = null;
                        hnId = null;
                        code = -1;
                    }
                    return null;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    return doRequest(params);
                }

                @Override
                protected void onPostExecute(final Void pVoid) {
                    deliverResult(pVoid);
                }

                protected void deliverResult(Void data) {
                    super.onPostExecute(data);
                    // register and refreshToken run their follow-up steps from this callback.
                    if (callback != null) callback.onSegmentsReceived(segments, hnId, code);
                }

            }.execute();
        }

    }

    /**
     * Execute http request to get all current timeslots
     * @param callback called when response has been received
     */
    public void getTimeSlots(final TimeSlotsCallback callback) {
        if (hasManifestMetadata()) {
            final String token = FirebaseInstanceId.getInstance().getToken();

            new AsyncTask<Void, Void, Void>() {

                ArrayList<HNTimeSlot> timeslots = null;
                String hnId = null;
                Integer code = -1;

                protected Void doRequest(final Void... pVoids) {
                    HNHttpRequest request;
                    try {
                        if (token != null) {
                            request = HNHttpRequest.get(System.getProperty("hello.api", "https://push-api.example/api/1.3/") + "get_hours", false, "device_token", token);
                        }
                        else {
                            request = HNHttpRequest.get(System.getProperty("hello.api", "https://push-api.example/api/1.3/") + "get_hours");
                        }
                        HashMap<String, String> params = new HashMap<>(1);
                        if (token != null) params.put("device_token", token);

                        addHeader(mContext, "Hello", mApiKey, mConsumerId, mHmac, request, params);
                        if (request.ok()) {
                            InputStream inputStream = request.stream();
                            try {
                                InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");

                                GetTimeSlotsResponse response = new Gson().fromJson(isr, GetTimeSlotsResponse.class);
                                timeslots = response.getTimeslots();
                                hnId = response.hnId;

                                if (isLoggingEnabled()) Log.d("Hello", "HN_ID : " + response.hnId);
                                HCNXBase.storeHnId(mContext, response.hnId);
                                code = 200;
                                isr.close();
                            }  catch (UnsupportedEncodingException e) {
                                // An I/O error here leaves timeslots, hnId and code as they were:
                                // null, null and -1 unless parsing had already set them.
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                inputStream.close();
                            }
                        }
                        else{
                            timeslots = null;
                            hnId = null;
                            code = request.code();
                        }
                    }
                    catch (Exception e) {
                        timeslots = null;
                        hnId = null;
                        code = -1;
                    }

                    return null;
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    return doRequest(voids);
                }

                @Override
                protected void onPostExecute(final Void pVoid) {
                    deliverResult(pVoid);
                }

                protected void deliverResult(Void data) {
                    super.onPostExecute(data);
                    if (callback != null) callback.onTimeSlotsReceived(timeslots, hnId, code);
                }

            }.execute();
        } else {
            // With no manifest metadata the callback fires at once, on the calling thread, with
            // null data and code -1.
            if (callback != null) {
                callback.onTimeSlotsReceived(null, null, -1);
            }
        }
    }

    /**
     * Get push state of device
     * @return true if push is suscribbed, false otherwise
     */
    public boolean isPushEnabled() {
        // Defaults to true when the flag was never written; setPushEnabled is the only writer in
        // this class.
        return HCNXBase.getHCNXPreferences(mContext).getBoolean("push_enabled", true);
    }

    /**
     * Get the current state of test env
     * @return true if test is active
     */
    public boolean isTestEnvironmentEnabled() {
        // Reflects only enableTestEnvironment on this instance; super-testing mode is stored
        // separately in preferences.
        return mIsTesting;
    }

    /**
     * Subscribbe and or Unsubcribbe channel with their codes
     * @param callback called when request is terminated
     * @param channelCodes the arraylist of channel code to subscribe
     * @param channelOfftCodes the arraylist of channel code to unsubscribe
     */
    public void manageSegmentCodes(HelloCallback callback, ArrayList<String> channelCodes, ArrayList<String> channelOfftCodes) {
        // Codes are joined with ';', so ["a", "b"] becomes "a;b" and an empty list becomes an
        // empty string.
        manageSegments(callback, TextUtils.join(";", channelCodes), TextUtils.join(";", channelOfftCodes));
    }

    /**
     * Subscribbe and or Unsubcribbe channel with their codes
     * @param callback called when request is terminated
     * @param channels the arraylist of channel to subscribe
     * @param channelsOff the arraylist of channel to unsubscribe
     */
    public void manageSegments(HelloCallback callback, ArrayList<HNSegment> channels, ArrayList<HNSegment> channelsOff) {
        // TextUtils.join uses each HNSegment's toString, so the code string that is sent depends
        // on that method.
        manageSegments(callback, TextUtils.join(";", channels), TextUtils.join(";", channelsOff));
    }

    /**
     * Refresh the device registration, then the session
     */
    public void refreshToken() {

        // The returned token is discarded; getSegments reads the token again itself.
        FirebaseInstanceId.getInstance().getToken();
        // If getSegments sends nothing because manifest metadata is missing, this callback never
        // runs and no session starts.
        getSegments(new GetSegmentsCallback() {

            @Override
            public void onSegmentsReceived(ArrayList<HNSegment> channels, String hnId, Integer code) {
                // The session starts whatever the code was, even after a failed channel request.
                initSession();
                if (mIsTesting || isSuperTestingModeEnabled(mContext)) {
                    startPushPolling();
                }
            }
        });
    }

    /**
     * Get registered identifiant for current device
     * @param callback called when request is terminated
     */
    public void register(final HelloCallback callback) {
        // Without manifest metadata nothing happens and the callback is never called.
        if (hasManifestMetadata()) getSegments(new GetSegmentsCallback() {

            @Override
            public void onSegmentsReceived(ArrayList<HNSegment> channels, String hnId, Integer code) {

                // initSession uses whatever hn id is stored; on success that is the one
                // getSegments just saved.
                initSession();
                // Success means code 200; an HTTP 404 reply, for example, gives (false, null,
                // 404), and an exception gives (false, null, -1).
                if (callback != null) callback.onRequestFinished(code == 200, hnId, code);

                if (mIsTesting || isSuperTestingModeEnabled(mContext)) {
                    startPushPolling();
                }
            }

        });
    }

    /**
     * Remove a timeslot to device
     * @param timeSlot the timeslot to remove
     * @param callback the callback called when request is executed
     */
    public void removeTimeSlot(HNTimeSlot timeSlot, final TimeSlotsCallback callback) {

        ArrayList<HNTimeSlot> timeSlots = new ArrayList<>(1);
        timeSlots.add(timeSlot);

        // Passed only as the remove list, so the form carries unsub_hours but no sub_hours.
        manageTimeSlots(null, timeSlots, callback);

    }

    /**
     * Execute http request to subscribe or unsubscribe current device
     * @param callback called when request is terminated
     * @param channels the channels to subscribe
     * @param channelsOff the channels to unsubscribe
     */
    public void manageSegments(final HelloCallback callback, final String channels, final String channelsOff) {
        // Unlike the time-slot requests, this one does not check manifest metadata; only a missing
        // token stops it.
        final String token = FirebaseInstanceId.getInstance().getToken();

        if (token != null) {
            new AsyncTask<Void, Void, Void>() {

                boolean success = false;
                String hnId;
                int code = -1;

                protected Void doRequest(final Void... pVoids) {

                    try{
                        HNHttpRequest request = HNHttpRequest.post(System.getProperty("hello.api", "https://push-api.example/api/1.3/") + "manage_channels");

                        HashMap<String, String> params = new HashMap<>(3);
                        if (token != null) params.put("device_token", token);
                        // The signed parameters match the three form fields written below.
                        params.put("sub_codes", channels);
                        params.put("unsub_codes", channelsOff);

                        addHeader(mContext, "Hello", mApiKey, mConsumerId, mHmac, request, params);
                        request.form("device_token", token);
                        request.form("sub_codes", channels);
                        request.form("unsub_codes", channelsOff);

                        if (request.ok()) {
                            InputStream inputStream = request.stream();
                            try {
                                InputStreamReader ir = new InputStreamReader(inputStream, "UTF-8");

                                BaseResponse response = new Gson().fromJson(ir, BaseResponse.class);
                                hnId = response.hnId;
                                if (isLoggingEnabled()) Log.d("Hello", "HN_ID : " + response.hnId);
                                HCNXBase.storeHnId(mContext, response.hnId);
                                ir.close();
                                code = 200;
                                // success becomes true only after the body parsed and the id was
                                // stored; a non-OK reply keeps it false and passes on the HTTP
                                // code.
                                success = true;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                inputStream.close();
                            }

                        }
                        else {
                            code = request.code();
                        }
                    } catch (Exception e) {
                        success = false;
                        hnId = null;
                        code = -1;
                    }

                    return null;}

                @Override
                protected Void doInBackground(Void... params) {
                    return doRequest(params);
                }

                @Override
                protected void onPostExecute(final Void pVoid) {
                    deliverResult(pVoid);
                }

                protected void deliverResult(Void data) {
                    super.onPostExecute(data);
                    if (callback != null) callback.onRequestFinished(success, hnId, code);
                }

            }.execute();
        } else {
            if (callback != null) {
                // With no token the callback fires synchronously with (false, null, -1).
                callback.onRequestFinished(false, null, -1);
            }
        }

    }

    /**
     * Enable or disable push for device
     * @param enabled true to enable push
     */
    public void setPushEnabled(boolean enabled) {
        // commit writes synchronously, so isPushEnabled sees the new value at once.
        HCNXBase.getHCNXPreferences(mContext).edit().putBoolean("push_enabled", enabled).commit();
    }

    /**
     * Update a timeslot to device
     * @param timeSlot the timeslot to update
     * @param callback the callback called when request is executed
     */
    public void updateTimeSlot(HNTimeSlot timeSlot, final TimeSlotsCallback callback) {

        ArrayList<HNTimeSlot> timeSlots = new ArrayList<>(1);
        timeSlots.add(timeSlot);

        manageTimeSlots(timeSlots, null, callback);

    }

    /**
     * Initializes Firebase only and never calls super.configure, so no key or HMAC is passed to
     * the base class.
     */
    public void configure(String senderId) {

        FirebaseApp.initializeApp(mContext, new FirebaseOptions.Builder()
                .setGcmSenderId(senderId)
                .setApplicationId(mContext.getPackageName())
                .build());

    }

    /**
     * Reports this device to the init endpoint and uses the reply to switch super-testing mode on
     * or off; there is no callback, and failures are only printed.
     */
    private void initSession() {

        if (hasManifestMetadata()) {
            final String hcnxPrint = getHCNXPrint();
            final String hnId = HCNXBase.getHnId(mContext);
            // No stored hn id means no init request.
            if (hnId == null) return;

            new AsyncTask<Void, Void, Void>() {

                protected Void doRequest(Void... params) {
                    try {

                        HNHttpRequest request = HNHttpRequest.get(System.getProperty("hello.api", "https://push-api.example/api/1.3/") + "init", true,
                                "hcnxprint", hcnxPrint,
                                "hn_id", hnId);

                        if (isLoggingEnabled()) Log.d("Hello", "url " + request.url().toString());

                        request.readTimeout(15000);
                        request.connectTimeout(15000);

                        HashMap<String, String> headerParams = new HashMap<>();
                        headerParams.put("hn_id", hnId);
                        headerParams.put("hcnxprint", hcnxPrint);

                        addHeader(mContext, "Hello", mApiKey, mConsumerId, mHmac, request, headerParams);
                        if (request.ok()) {
                            InputStream inputStream = request.stream();
                            try {
                                InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
                                InitResponse initResponse = new GsonBuilder().create().fromJson(isr, InitResponse.class);
                                // Only a value of exactly 1 enables the mode, and any other value
                                // disables it; if the reply lacks the nested object, the exception
                                // is caught below and the mode stays as it was.
                                boolean superTestingModeEnabled = initResponse.getHnId().getBetaTesteur() == 1 ? true : false;
                                setSuperTestingMode(mContext, superTestingModeEnabled);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                inputStream.close();
                            }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    return doRequest(params);
                }

            }.execute();
        }
    }

    /**
     * Set super testing mode enabled for all application
     * @param context application context
     * @param enabled true to enabled, false otherwise
     */
    private void setSuperTestingMode(Context context, boolean enabled) {
        // Three cases: disabling removes the flag; the first enabling stores it and shows a notice
        // without polling; enabling again stores it, shows a notice and starts polling.
        SharedPreferences prefs = getHCNXPreferences(context);
        if (!enabled) {
            // No push is sent when leaving the super-testing mode
            prefs.edit().remove(PROPERTY_SUPER_TESTING_MODE).commit();
        }
        else if (!prefs.getBoolean(PROPERTY_SUPER_TESTING_MODE, false)) {
            // First activation: the flag is stored and a notification with id 2 is shown; this
            // branch does not start polling.
            prefs.edit().putBoolean(PROPERTY_SUPER_TESTING_MODE, enabled).commit();
            HashMap<String, String> data = new HashMap<>();
            data.put("title", "Mode super testeur");
            data.put("message", "Le mode super testeur est activé. Pour prendre en compte le mode test merci de redémarrer l'application.");
            HNPush push = HNPush.fromMap(data);
            push.setNotificationId(2);
            HNPushListenerService.handlePush(mContext, push);
        } else {
            // Already active from an earlier init: the flag is rewritten, a shorter notice with id
            // 2 is shown and polling starts, so polling resumes on each later init while the
            // server keeps the mode on.
            prefs.edit().putBoolean(PROPERTY_SUPER_TESTING_MODE, enabled).commit();
            HashMap<String, String> data = new HashMap<>();
            data.put("title", "Mode super testeur");
            data.put("message", "Le mode super testeur est activé.");
            HNPush push = HNPush.fromMap(data);
            push.setNotificationId(2);
            HNPushListenerService.handlePush(mContext, push);
            startPushPolling();
        }
    }

    /**
     * Start poll process in order to get most recent push for current device
     */
    private void startPushPolling() {
        // The handler and runnable are built once; later calls only reschedule the existing
        // runnable.
        if (pollTask == null) {
            // new Handler() binds to the Looper of the calling thread, so every later post runs on
            // that thread.
            handler = new Handler();
            pollTask = new Runnable() {
                @Override
                public void run() {
                    getMyPush(new GetMyPushsCallback() {
                        @Override
                        public void onMyPushReceived(ArrayList<GetMyPushResponse.Push> pushs, Integer code) {
                            if (pushs != null && pushs.size() > 0) {
                                // Only the last element is considered: ids [A, B] show B once, a
                                // later [A, B] shows nothing, and [A, B, C] shows C.
                                String requestId = pushs.get(pushs.size() - 1).getId();
                                // contentEquals compares text, so a different String object with
                                // the same id still counts as already shown.
                                if (lastPushId == null || !requestId.contentEquals(lastPushId)) {
                                    lastPushId = requestId;
                                    HNPush push = pushs.get(pushs.size() - 1).getHnPush();
                                    // Every polled push is shown with notification id 4.
                                    push.setNotificationId(4);
                                    HNPushListenerService.handlePush(mContext, push);
                                }
                            }
                            // The next poll is scheduled after every response, errors included, so
                            // polling never ends on its own; it stops only when getMyPush returns
                            // early (no manifest metadata or no stored hn id) and so never calls
                            // back. A poll that a restart already posted is replaced, so one loop
                            // runs.
                            handler.removeCallbacks(pollTask);
                            handler.postDelayed(pollTask, 10000);
                        }
                    });
                }
            };
        }
        // The first poll runs 10000 ms after each call; calling again before then delays it
        // instead of adding a second pending poll.
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, 10000);
    }

    /**
     * Send request to manage timeslots, anbd call callback when response has been received
     * @param timeslotsAdd the timeslots to add
     * @param timeslotsRemove the timeslots to remove
     * @param callback the callback called when response has been received
     */
    private void manageTimeSlots(final ArrayList<HNTimeSlot> timeslotsAdd, final ArrayList<HNTimeSlot> timeslotsRemove, final TimeSlotsCallback callback) {
        // Without manifest metadata the callback fires at once with (null, null, -1); with
        // metadata but no token nothing is sent and the callback is never called.
        if (hasManifestMetadata()) {
            final String token = FirebaseInstanceId.getInstance().getToken();

            if (token != null) {

                new AsyncTask<Void, Void, Void>() {

                    ArrayList<HNTimeSlot> timeslots = null;
                    String hnId = null;
                    Integer code = -1;

                    protected Void doRequest(final Void... pVoids) {
                        try{
                            HNHttpRequest request = HNHttpRequest.post(System.getProperty("hello.api", "https://push-api.example/api/1.3/") + "manage_hours");

                            // Only device_token goes into the signed parameters; the time-slot
                            // form fields are not in this map.
                            HashMap<String, String> params = new HashMap<>(1);
                            if (token != null) params.put("device_token", token);

                            addHeader(mContext, "Hello", mApiKey, mConsumerId, mHmac, request, params);

                            // unsub collects the slots to remove and, below, any added slot that
                            // already has an id.
                            ArrayList<HNTimeSlot> unsub = new ArrayList<>();

                            if (timeslotsRemove != null) {
                                unsub.addAll(timeslotsRemove);
                            }

                            request.form("device_token", token);

                            if (timeslotsAdd != null && timeslotsAdd.size() > 0) {
                                // Existing slots being re-added are unsubscribed first
                                for (HNTimeSlot timeSlot : timeslotsAdd) {
                                    if (timeSlot.id != null) unsub.add(timeSlot);
                                }

                                // For example, updating a slot with id 7 sends it in both
                                // unsub_hours and sub_hours, while a new slot with a null id
                                // appears only in sub_hours.
                                GsonBuilder gb = new GsonBuilder();
                                // Only fields annotated with @Expose are serialized, so other
                                // HNTimeSlot fields never reach sub_hours.
                                gb.excludeFieldsWithoutExposeAnnotation();

                                JsonElement subHours = gb.create().toJsonTree(timeslotsAdd, new com.google.gson.reflect.TypeToken<List<HNTimeSlot>>(){}.getType());
                                subHours.isJsonArray();
                                // sub_hours is sent as the JSON array text of the added slots.
                                request.form("sub_hours", subHours.getAsJsonArray().toString());
                            }

                            if (unsub.size() > 0) {
                                // unsub_hours joins each slot's toString with ';', so its format
                                // depends on HNTimeSlot.toString.
                                request.form("unsub_hours", TextUtils.join(";", unsub));
                            }

                            if (request.ok()) {
                                InputStream inputStream = request.stream();
                                try {
                                    InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");

                                    // Parsed with the same response type as getTimeSlots, so the
                                    // callback receives the server's current slot list after the
                                    // change.
                                    GetTimeSlotsResponse response = new Gson().fromJson(isr, GetTimeSlotsResponse.class);
                                    isr.close();
                                    timeslots = response.getTimeslots();
                                    hnId = response.hnId;
                                    if (isLoggingEnabled()) Log.d("Hello", "HN_ID : " + response.hnId);
                                    HCNXBase.storeHnId(mContext, response.hnId);
                                    code = 200;
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    inputStream.close();
                                }

                            }
                            else{
                                timeslots = null;
                                hnId = null;
                                code = request.code();
                            }
                        }
                        catch (Exception e) {
                            timeslots = null;
                            hnId = null;
                            code = -1;
                        }

                        return null;}

                    @Override
                    protected Void doInBackground(Void... params) {
                        return doRequest(params);
                    }

                    @Override
                    protected void onPostExecute(final Void pVoid) {
                        deliverResult(pVoid);
                    }

                    protected void deliverResult(Void data) {
                        super.onPostExecute(data);
                        if (callback != null) {
                            callback.onTimeSlotsReceived(timeslots, hnId, code);
                        }
                    }
                }.execute();
            }
        } else {
            if (callback != null) {
                callback.onTimeSlotsReceived(null, null, -1);
            }
        }

    }

}
