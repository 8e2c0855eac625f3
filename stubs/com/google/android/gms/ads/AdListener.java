// Stand-in for Google Mobile Ads' ad event listener: subclasses override onAdClosed().
package com.google.android.gms.ads;

public class AdListener {
    public AdListener() {
    }

    /** The ad was closed. */
    public void onAdClosed() {
    }
}
