/*
 * Singleton that fetches a list of games over HTTP and launches a chosen game on the device.
 * getGames runs the request on an AsyncTask background thread and parses the JSON body with Gson
 * into MgsGame objects. It then passes the list, the value of getHnId and a result code to the
 * callback on the main thread. The request does not follow redirects itself: a 301, 302 or 303 is
 * followed by hand once, and only when protocol, host and port stay the same. play picks a dial,
 * browser or SMS intent from the game's format.
 */
package com.dalsanex.mgs.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.dalsanex.hcnxbase.HCNXBase;
import com.dalsanex.hcnxbase.HNHttpRequest;
import com.dalsanex.mgs.callbacks.GetGamesCallback;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MGS extends HCNXBase {
    /**
     * Set on the first getInstance call and kept from then on.
     */
    private static MGS instance = null;

    private MGS(Context context) {
        super(context);
    }

    /**
     * Creates the instance lazily; a context passed on any later call is ignored because the first
     * one is kept.
     */
    public static MGS getInstance(Context context) {
        if(instance == null) {
            instance = new MGS(context);
        }
        return instance;
    }

    @Override
    public void configure(String apiKey, String consumerId) {
        // Test credentials replace the given ones when enableTestEnvironment has set mIsTesting or
        // isSuperTestingModeEnabled reports true for the context.
        if (mIsTesting || isSuperTestingModeEnabled(mContext)) {
            super.configure("YOUR_TEST_API_KEY", "YOUR_TEST_CONSUMER_ID");
        } else {
            super.configure(apiKey, consumerId);
        }
    }

    public void enableTestEnvironment() {
        // Does nothing unless isNotStoreApp returns true; mIsTesting then also stays false, so
        // later configure calls keep the caller's credentials.
        if (isNotStoreApp()) {
            mIsTesting = true;
            super.configure("YOUR_TEST_API_KEY", "YOUR_TEST_CONSUMER_ID");
        }
    }

    /**
     * If hasManifestMetadata returns false, no task is started and the callback is never invoked.
     */
    public void getGames(final GetGamesCallback getGamesCallback) {
        if (isSuperTestingModeEnabled(mContext)) {
            super.configure("YOUR_TEST_API_KEY", "YOUR_TEST_CONSUMER_ID");
        }

        if (hasManifestMetadata()) {
            new AsyncTask<Void, Void, Void>() {
                // Written by doInBackground and read by onPostExecute. They start as null and -1,
                // so any path that ends before a successful parse reports failure.
                ArrayList<MgsGame> games = null;
                int resultCode = -1;

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        // The mgs.api system property overrides this default endpoint.
                        String url = System.getProperty("mgs.api", "https://api.games.example/games/");
                        HNHttpRequest request = HNHttpRequest.get(url);
                        // Redirects are disabled so the redirect case below can check the Location
                        // target before anything is sent to it.
                        request.followRedirects(false);
                        if (mShowLog)Log("MGS", "getGames : " + url);
                        addHeader(mContext, "MGS", mApiKey, mConsumerId, mHmac, request, new HashMap<String, String>());

                        if (request.ok()) {
                            InputStream in = request.stream();
                            try {
                                Reader reader = new InputStreamReader(in, "UTF-8");
                                GsonBuilder gson = new GsonBuilder();
                                gson.setDateFormat("yyyy-MM-dd HH:mm:ss");
                                Type listType = new TypeToken<List<MgsGame>>(){}.getType();
                                // The TypeToken keeps the generic element type so Gson builds
                                // MgsGame objects. The date format has no effect on MgsGame, whose
                                // dates are strings.
                                games = (ArrayList<MgsGame>) gson.create().fromJson(reader, listType);
                                reader.close();
                                resultCode = 200;
                            } catch (Exception e) {
                                // A read or parse failure resets both values, so the callback sees
                                // -1 and null rather than a partial list.
                                resultCode = -1;
                                games = null;
                                e.printStackTrace();
                            } finally {
                                in.close();
                            }
                        } else {
                            // A non-ok status is reported as it is. For example, 404 gives
                            // resultCode 404 and null games; only 301, 302 and 303 are handled
                            // further.
                            resultCode = request.code();
                            switch (resultCode) {
                                case 301:
                                case 302:
                                case 303:
                                    // Follow the redirect given in the Location header once, if it stays on the same origin
                                    HttpURLConnection connection = request.getConnection();
                                    String redirectTo = connection.getHeaderField("Location");
                                    if (redirectTo == null) {
                                        // Without a Location header, the 3xx code is reported with
                                        // no games.
                                        break;
                                    }
                                    URL base = new URL(url);
                                    URL target = new URL(base, redirectTo);
                                    if (!isSameOrigin(base, target)) {
                                        break;
                                    }
                                    url = target.toString();
                                    request = HNHttpRequest.get(url);
                                    request.followRedirects(false);
                                    if (mShowLog)Log("MGS", "getGames : " + url);
                                    addHeader(mContext, "MGS", mApiKey, mConsumerId, mHmac, request, new HashMap<String, String>());
                                    // Only one hop is followed. If this second response is not ok,
                                    // resultCode keeps the first 3xx code, not the second status.
                                    if (request.ok()) {
                                        InputStream in = request.stream();
                                        try {
                                            Reader reader = new InputStreamReader(in, "UTF-8");
                                            GsonBuilder gson = new GsonBuilder();
                                            gson.setDateFormat("yyyy-MM-dd HH:mm:ss");
                                            Type listType = new TypeToken<List<MgsGame>>(){}.getType();
                                            games = (ArrayList<MgsGame>) gson.create().fromJson(reader, listType);
                                            reader.close();
                                            resultCode = 200;
                                        } catch (Exception e) {
                                            resultCode = -1;
                                            games = null;
                                            e.printStackTrace();
                                        } finally {
                                            in.close();
                                        }
                                    }
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // Any other exception, such as a malformed Location or a network error,
                        // ends in -1 and null without a stack trace.
                        resultCode = -1;
                        games = null;
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // A null callback is allowed and drops the result.
                    if (getGamesCallback != null) {
                        getGamesCallback.onGamesReceived(games, getHnId(mContext), resultCode);
                    }
                }
            }.execute();
        }
    }

    private static boolean isSameOrigin(URL base, URL target) {
        int basePort = base.getPort() == -1 ? base.getDefaultPort() : base.getPort();
        int targetPort = target.getPort() == -1 ? target.getDefaultPort() : target.getPort();
        return base.getProtocol().equalsIgnoreCase(target.getProtocol())
                && base.getHost().equalsIgnoreCase(target.getHost())
                && basePort == targetPort;
    }

    public void play(Activity activity, MgsGame game) {
        // Same as the three-argument form with no extra SMS text.
        play(activity, game, null);
    }

    public void showRules(Activity activity, MgsGame game) {
        String pdfLink = "http://docs.google.com/viewer?url=" + Uri.encode(game.getPdfGameRules());

        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(Uri.parse(pdfLink), "text/html");

        activity.startActivity(pdfIntent);
    }

    public void play(Activity activity, MgsGame game, String extraMessage) {
        // A null activity or game is only logged; nothing is started or thrown.
        if (activity == null || game == null)
            Log.d("MGS", "Context or game must not be null");
        else {
            // getGameFormat never returns null, so OTHER reaches the default branch and starts
            // nothing.
            switch (game.getGameFormat()) {
                case AUDIOTEL:
                    // ACTION_DIAL fills in the dialer with the number but does not place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + game.getPhoneNumber()));
                    activity.startActivity(intent);
                    break;

                case FORM:
                    if (game.getUrl() != null) {
                        String hnCode = getHnCode(activity);
                        String link = game.getUrl();
                        Uri playUri = null;
                        if (hnCode != null) {
                            if (link.contains("?")) {
                                link += "&hncode=" + hnCode;
                            } else {
                                link += "?hncode=" + hnCode;
                            }
                            playUri = Uri.parse(link);
                        } else {
                            playUri = Uri.parse(link);
                        }
                        Intent playIntent = new Intent(Intent.ACTION_VIEW, playUri);
                        activity.startActivity(playIntent);
                    }
                    break;

                case SMS:
                    // An SMS game without a shortcode starts nothing.
                    if (game.getShortcode() != null) {
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.setData(Uri.parse("sms:" + game.getShortcode()));

                        // With extra text, the body is the game message, a space, the extra text
                        // and then the code suffix when getHnCode returns non-null; a null or
                        // empty extra leaves only the message and suffix.
                        if(extraMessage != null && !extraMessage.isEmpty()) {
                            String hnCode = getHnCode(activity);
                            smsIntent.putExtra("sms_body", game.getSmsContent().getMessage()
                                    + " "
                                    + extraMessage
                                    + (null != hnCode ? " - Votre code de participation mobile : #" + hnCode : ""));

                        } else {
                            String hnCode = getHnCode(activity);
                            smsIntent.putExtra("sms_body", game.getSmsContent().getMessage()
                                    + (null != hnCode ? " - Votre code de participation mobile : #" + hnCode : ""));
                        }

                        activity.startActivity(smsIntent);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
