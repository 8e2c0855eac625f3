/*
 * Keeps app-wide ad state in static fields. initAds builds one shared AdRequest, an empty list of
 * banner views and an interstitial, and starts the interstitial's first load. Screens pass their
 * root view to attachAdView, which loads a banner into its adView child and records it so that
 * resumeAds and pauseAds can forward lifecycle calls. showInterstitial must run after initAds and
 * before clearAds, because it reads interstitial directly.
 */
package isak.geodesist.ads;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import isakov.android.isak.geodesist.R;

import java.util.ArrayList;

public class AdManager {

    /**
     * Built in initAds and reused for every banner and every interstitial reload; null before
     * initAds and after clearAds.
     */
    private static AdRequest adRequest;
    private static ArrayList<AdView> adViews;
    private static InterstitialAd interstitial;

    /**
     * The attached views are let go with their screens; new views stop loading because adRequest
     * is null.
     */
    public static void clearAds() {
        adRequest = null;
        adViews = null;
        interstitial = null;
    }

    public static void initAds(Context context, Resources resources) {
        String appId = resources.getString(R.string.ads_application_id);
        String interstitialId = resources.getString(R.string.ads_id_page_ad);
        String[] testDevices = resources.getStringArray(R.array.ads_test_devices);

        MobileAds.initialize(context, appId);
        MobileAds.setAppMuted(true);
        MobileAds.setAppVolume(0f);

        adViews = new ArrayList<AdView>();
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        // One test device id is fixed here and the others come from the ads_test_devices array
        // resource.
        adBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        for (String id : testDevices) {
            adBuilder.addTestDevice(id);
        }
        adRequest = adBuilder.build();

        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(interstitialId);
        // onAdClosed() starts the next interstitial load with the same request.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });

        loadInterstitial();
    }

    public static void attachAdView(View view) {
        AdView adView = view.findViewById(R.id.adView);
        // adRequest and adViews are null together, before initAds and after clearAds, so this
        // check also keeps add() off a null list; a layout without an adView child is skipped.
        if (adView != null && adRequest != null) {
            adView.loadAd(adRequest);
            adViews.add(adView);
        }
    }

    public static void resumeAds() {
        if (adViews == null) {
            return;
        }

        for (AdView ad : adViews) {
            ad.resume();
        }
    }

    public static void pauseAds() {
        if (adViews == null) {
            return;
        }

        for (AdView ad : adViews) {
            ad.pause();
        }
    }

    public static void showInterstitial() {
        // Does nothing until a load has completed.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    private static void loadInterstitial() {
        interstitial.loadAd(adRequest);
    }
}
