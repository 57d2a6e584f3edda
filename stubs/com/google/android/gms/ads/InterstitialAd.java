/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the members this app calls.
 * It never serves an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Never loads, so isLoaded() stays false and show() is never reached. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /**
     * The listener is dropped, so no callback ever fires, unlike the real class.
     */
    public void setAdListener(AdListener listener) {
    }
}
