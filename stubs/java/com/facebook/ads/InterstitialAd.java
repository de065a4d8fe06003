package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Audience Network ads SDK (see AdView): no ad is ever loaded, so
 * isAdLoaded stays false and show has nothing to show.
 */
public class InterstitialAd implements Ad {

    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers onError synchronously, inside loadAd; the SDK calls back later.
     */
    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, AdError.NO_FILL);
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
