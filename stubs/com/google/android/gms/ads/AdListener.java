// Stand-in for Google Mobile Ads' ad event listener: subclasses override c() (ad closed).
package com.google.android.gms.ads;

public class AdListener {
    public AdListener() {
    }

    /** The ad was closed. */
    public void c() {
    }
}
