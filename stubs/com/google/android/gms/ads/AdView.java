// Stand-in for Google Mobile Ads' banner view: a plain, empty View; no ad is ever fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing. */
    public void loadAd(AdRequest request) {
    }

    /** Pause; does nothing. */
    public void pause() {
    }

    /** Resume; does nothing. */
    public void resume() {
    }
}
