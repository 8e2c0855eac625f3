// Stand-in for Google Mobile Ads' full-screen ad: it never loads, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /** Ignored. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Ignored: no ad event ever happens. */
    public void setAdListener(AdListener listener) {
    }

    /** Does nothing. */
    public void loadAd(AdRequest request) {
    }

    /** Whether an ad is ready: never. */
    public boolean isLoaded() {
        // Google Mobile Ads returns true here once a requested ad has finished loading.
        return false;
    }

    /** Show; does nothing. */
    public void show() {
    }
}
