/*
 * Full-screen ad shown before the home screen: it records when it was shown, loads the ad image
 * with Glide, then returns to HomeActivity. Once the image loads, a handler waits ten seconds
 * before going home; a failed load goes home at once, and the close button goes home early. Going
 * home passes on the url_redirect extra the activity was started with. Tapping an image that has
 * its own redirect either opens a web link or passes that deep link to HomeActivity instead.
 * Leaving the screen in any way finishes it and cancels the pending timer.
 */
package com.dalsanex.rougefm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.ws.response.InitResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class InterstitialActivity extends AppCompatActivity {
    /**
     * Extra key under which the caller passes a serializable InitResponse.Interstitial, which
     * onCreate reads straight away.
     */
    public static final String INTERSTITIAL_OBJ = "interstitial_obj";
    /**
     * Shared by the load listener, the close button, back and onPause so the delayed return can be
     * cancelled from every exit path.
     */
    private Runnable goHomeRunnable;
    private Handler handler;

    private void goToHome() {
        Intent returnIntent = new Intent(InterstitialActivity.this, HomeActivity.class);
        // The incoming redirect is forwarded unchanged, and none is added when it is absent.
        String url_redirect = getIntent().getStringExtra("url_redirect");
        if (url_redirect != null) {
            returnIntent.putExtra("url_redirect", url_redirect);
        }
        startActivity(returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Avoid user going anywhere else than home, after showing interstitial
        finish();
        // Without cancelling, the handler would still start HomeActivity after this screen has
        // gone.
        handler.removeCallbacks(goHomeRunnable);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
        Calendar date = Calendar.getInstance();
        // Seconds and milliseconds are zeroed, so a time ending :52.410 is stored ending :00.000,
        // in epoch milliseconds.
        date.set(Calendar.MILLISECOND, 0);
        date.set(Calendar.SECOND, 0);
        SharedPreferences sharedPref = this.getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE);
        sharedPref.edit().putLong(getString(R.string.preference_date_since_last_interstitial), date.getTimeInMillis()).commit();

        // Shown in place of the ad when the image fails to load.
        RequestOptions myOptions = new RequestOptions().error(R.drawable.rougefmlive);

        // Created on the thread running onCreate, so goToHome later runs on the main thread.
        handler = new Handler();
        goHomeRunnable = new Runnable() {
            @Override
            public void run() {
                goToHome();
            }
        };

        // Get the interstitial object
        final InitResponse.Interstitial interstitial =
                (InitResponse.Interstitial) getIntent().getExtras().getSerializable(INTERSTITIAL_OBJ);

        final ImageView interstitial_picture = (ImageView) findViewById(R.id.interstitial_picture);
        ImageButton interstitial_close = (ImageButton) findViewById(R.id.interstitial_close);

        // Set a background color while the image is loading
        if (interstitial.getColor() != null)
            interstitial_picture.setBackgroundColor(Color.parseColor(interstitial.getColor()));

        Glide.with(this)
                .load(interstitial.getUrlImage())
                .apply(myOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, @NonNull Object model, @NonNull Target<Drawable> target, @NonNull DataSource dataSource, boolean firstResource) {
                        // The countdown starts only once the image is ready, not when the screen
                        // opens; returning false lets Glide display the drawable as usual.
                        handler.postDelayed(goHomeRunnable, 10000); //10 secondes
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, @Nullable Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                        // something has failed, leave the ad
                        goToHome();
                        // Returning false leaves Glide to show the error drawable set above.
                        return false;
                    }
                })
                .into(interstitial_picture);

        // An image without a redirect gets no click handler.
        if (interstitial.getUrlRedirect() != null) {
            interstitial_picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics event name embeds the redirect value itself.
                    FManager.Companion.getInstance().sendEvent(String.format("interstitiel_clic_%s", interstitial.getUrlRedirect()), null);
                    // For web links, home is started first and the browser on top of it; goToHome
                    // finishes this screen, and onPause then cancels the timer.
                    if (interstitial.getUrlRedirect().startsWith("http")) {
                        goToHome();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(interstitial.getUrlRedirect()));
                        startActivity(browserIntent);
                    } else {
                        // A deep link replaces the incoming redirect: HomeActivity receives this
                        // one under URL_REDIRECT and picks its tab from it.
                        Intent returnIntent = new Intent(InterstitialActivity.this, HomeActivity.class);
                        returnIntent.putExtra(HomeActivity.URL_REDIRECT, interstitial.getUrlRedirect());
                        startActivity(returnIntent);
                        handler.removeCallbacks(goHomeRunnable);
                        finish();
                    }
                }
            });
        }

        interstitial_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FManager.Companion.getInstance().sendEvent("interstitiel_bouton_fermer", null);
                // Closing forwards the incoming url_redirect, as the timer does.
                handler.removeCallbacks(goHomeRunnable);
                goToHome();
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        // Avoid user going anywhere else than home, after showing interstitial
        finish();
        // Any move away, such as to the browser or another app, ends the ad, so it never resumes
        // with a stale timer.
        handler.removeCallbacks(goHomeRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is reported each time the activity comes to the foreground.
        FManager.Companion.getInstance().sendView(this, "interstitiel", InterstitialActivity.class.getName());
    }

}
