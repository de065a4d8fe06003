package com.facebook.ads;

/**
 * Stand-in for the Audience Network ads SDK (see AdView): the callbacks of a banner.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
