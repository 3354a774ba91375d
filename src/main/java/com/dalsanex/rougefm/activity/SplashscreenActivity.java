package com.dalsanex.rougefm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.dalsanex.hello.callbacks.GetMyPushsCallback;
import com.dalsanex.hello.configuration.GetMyPushResponse;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.utils.Utils;
import com.dalsanex.rougefm.ws.ApiManager;
import com.dalsanex.rougefm.ws.response.InitResponse;
import com.dalsanex.version.configuration.SynchroneUpdateActivity;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Splash screen that leaves only after two pairs of events. The 2-second timer and a successful
 * configuration response both feed tryVerifyDsp. The ad flow and startApp both feed goToHome.
 */
public class SplashscreenActivity extends SynchroneUpdateActivity {
    private SharedPreferences sharedPref;
    private InitResponse.Interstitial mInterstitial = null;
    private boolean shouldShowInterstitial = false;
    private Context mContext;

    private PublisherInterstitialAd mPublisherInterstitialAd;
    /**
     * Counts calls to goToHome. Navigation happens only on exactly the second call; any later call
     * does nothing.
     */
    private int goHome = 0;

    private String redirection = null;

    /**
     * Counts calls to tryVerifyDsp, so the ad check starts only after both the timer and the
     * configuration response have called it.
     */
    private int nbShown = 0;
    private int nbShownMax = 2;

    /**
     * Carries the deep-link URL and the chosen interstitial. finish() keeps the splash off the
     * back stack.
     */
    private void goToInterstitial() {
        Intent customIntent = new Intent(this, InterstitialActivity.class);
        if (redirection != null)
            customIntent.putExtra("url_redirect", redirection);
        customIntent.putExtra("interstitial_obj", mInterstitial);
        startActivity(customIntent);
        finish();
    }

    /**
     * Fetches the remote configuration, stores it and starts the map file download. On any failure
     * it shows a retry button that calls this method again.
     */
    private void requestConfiguration() {
        ProgressBar loader = (ProgressBar) findViewById(R.id.splashscreen_loader);
        TextView message = (TextView) findViewById(R.id.splashscreen_message_no_connexion);
        Button button = (Button) findViewById(R.id.splashscreen_button_retry);

        // This preference file name must match the one read in verifyDSPRequest and
        // verifyRougeInterstitial.
        sharedPref = mContext.getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE);

        ApiManager.getInstance().getRougeFMService().init().enqueue(new Callback<InitResponse>() {
            @Override
            public void onResponse(final Call<InitResponse> call, Response<InitResponse> response) {
                if (response.isSuccessful()) {

                    // commit() writes synchronously, so the ad unit id is already stored when
                    // verifyDSPRequest reads it.
                    sharedPref
                    .edit()
                    .putString(getString(R.string.preference_whatsapp_number), response.body().getWhatsappNumber())
                    .putString(getString(R.string.preference_email), response.body().getEmail())
                    .putString(getString(R.string.preference_map_config_url), response.body().getMapConfigUrl())
                    .putInt(getString(R.string.preference_live_radio_cat), response.body().getLiveRadioCat())
                    .putInt(getString(R.string.preference_live_tv_cat), response.body().getLiveTvCat())
                    .putInt(getString(R.string.preference_radio_refresh_rate), response.body().getRadioRefreshRate())
                    .putInt(getString(R.string.preference_tv_refresh_rate), response.body().getTvRefreshRate())
                    .putString(getString(R.string.preference_adUnitId), response.body().getAdUnitId())
                    .commit();


                    // Last-Modified value from the previous download, null before the first one.
                    // It is sent with the next request.
                    String maDerniereDate = sharedPref.getString(getString(R.string.preference_date_since_last_mofidication), null);
                    // The download is not awaited; the ad and navigation flow continues whatever
                    // its outcome.
                    ApiManager.getInstance().getRougeFMService().downloadFileWithDynamicUrlSync(response.body().getMapConfigUrl(), maDerniereDate).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                String myDate = response.headers().get("Last-Modified");

                                // The KML file is parsed, and its Last-Modified kept, only when
                                // the whole body was written without an IOException.
                                boolean isSuccess = writeResponseBodyToDisk(response.body());
                                if (isSuccess){
                                    sharedPref
                                    .edit()
                                    .putString(getString(R.string.preference_date_since_last_mofidication), myDate)
                                    .commit();
                                    Utils.getInstance().parseFile(mContext);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // do nothing
                        }
                    });

                    // Kept for the ad flow; tryVerifyDsp proceeds only on its second call.
                    mInterstitial = response.body().getInterstitial();

                    tryVerifyDsp();

                } else {
                    // The unsuccessful-response path and onFailure show the same retry UI.
                    loader.setVisibility(View.GONE);
                    message.setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Restores the loader and issues a fresh request on each retry.
                            loader.setVisibility(View.VISIBLE);
                            message.setVisibility(View.GONE);
                            button.setVisibility(View.GONE);
                            requestConfiguration();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<InitResponse> call, Throwable t) {
                loader.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loader.setVisibility(View.VISIBLE);
                        message.setVisibility(View.GONE);
                        button.setVisibility(View.GONE);
                        requestConfiguration();
                    }
                });
            }
        });
    }

    /**
     * The first caller only counts and the second starts the ad check. Because the test is >=, any
     * further call would start it again.
     */
    private void tryVerifyDsp() {
        nbShown++;
        if (nbShown >= nbShownMax)
            verifyDSPRequest(mInterstitial);
    }

    /**
     * With a stored ad unit id, the publisher ad is requested first and the in-house interstitial
     * check follows. Without an id, that check runs directly.
     */
    private void verifyDSPRequest(final InitResponse.Interstitial interstitial) {
        sharedPref = getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE);
        String adUnitId = sharedPref.getString(getString(R.string.preference_adUnitId), null);
        if (adUnitId == null || adUnitId.isEmpty()) {
            verifyRougeInterstitial(interstitial);
            return;
        }

        mPublisherInterstitialAd = new PublisherInterstitialAd(this);
        mPublisherInterstitialAd.setAdUnitId(adUnitId);
        final Activity activity = this;
        mPublisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mPublisherInterstitialAd.show();

                FManager.Companion.getInstance().sendView(activity, "pub_dfp_affichage", SplashscreenActivity.class.getName());

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // The flow continues only after the ad closes or fails to load.
                verifyRougeInterstitial(interstitial);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                verifyRougeInterstitial(interstitial);

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        com.google.android.gms.ads.doubleclick.PublisherAdRequest adRequest = new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder().build();

        mPublisherInterstitialAd.loadAd(adRequest);
    }

    private void verifyRougeInterstitial(InitResponse.Interstitial interstitial) {
        // Calculate move out ad (in minutes)
        Calendar today = Calendar.getInstance();
        // Seconds and milliseconds are cleared so the date comparison works at minute precision.
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.SECOND, 0);

        // The interstitial is active only while the current minute lies between its start and end
        // dates, inclusive.
        if (interstitial != null
        && interstitial.getStartDate().getTime() <= today.getTimeInMillis()
        && interstitial.getEndDate().getTime() >= today.getTimeInMillis()) {

            // Add the duration and the last date display
            Long timeTmp = getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE).getLong(getString(R.string.preference_date_since_last_interstitial), 0);
            // Duration is in minutes: 30 gives 30 * 60 * 1000 = 1,800,000 ms after the last
            // display. With no stored date the base is 0, so the interval has always passed.
            timeTmp += interstitial.getDuration() * 60 * 1000;

            // Both branches call goToHome; only the first marks the interstitial to be shown.
            if (Calendar.getInstance().getTimeInMillis() > timeTmp) {
                this.mInterstitial = interstitial;
                this.shouldShowInterstitial = true;
                goToHome();
            } else
                goToHome();

        } else
            goToHome();
    }

    /**
     * Copies the body into rouge_frequences.kml in the app files directory in 4 KB chunks,
     * replacing any earlier file. Returns false on any IOException, including one thrown while
     * closing the streams, which the outer try catches.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        try {
            File myKml = new File(getFilesDir(), "rouge_frequences.kml");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                body.contentLength();

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(myKml);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reached once from the ad flow and once via startApp, in either order; only the second call
     * navigates.
     */
    public void goToHome() {
        goHome++;
        if (goHome == 2) {

            // Both paths pass the deep-link URL on and finish the splash.
            if (shouldShowInterstitial && mInterstitial != null)
                goToInterstitial();
            else {
                Intent customIntent = new Intent(this, HomeActivity.class);
                if (redirection != null)
                    customIntent.putExtra("url_redirect", redirection);
                startActivity(customIntent);
                finish();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        Intent appLinkIntent = getIntent();
        Uri appLinkData = appLinkIntent.getData();
        // A deep-link URI is forwarded as url_redirect to the next screen.
        if (appLinkData != null)
            redirection = appLinkData.toString();

        // Keeps the splash up at least 2 seconds. This is one of the two calls tryVerifyDsp waits
        // for.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                tryVerifyDsp();
            }
        }, 2000);

        setContentView(R.layout.activity_splashscreen);

        push.sdk.core.PushManager.getInstance().getApi().getMyPush(new GetMyPushsCallback() {

            @Override
            public void onMyPushReceived(ArrayList<GetMyPushResponse.Push> push, Integer credentialStatus) {

            }
        });

        requestConfiguration();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FManager.Companion.getInstance().sendView(this, "splashscreen", this.getClass().getName());
    }

    /**
     * One of the two calls goToHome waits for.
     */
    @Override
    public void startApp() {
        goToHome();
    }
}
