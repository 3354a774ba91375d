// Stand-in for Google Mobile Ads' AdListener (play-services-ads): the ad events, all no-ops here.
package com.google.android.gms.ads;

/**
 * Receives the events of an ad. Every method does nothing; subclasses override the ones they need.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
