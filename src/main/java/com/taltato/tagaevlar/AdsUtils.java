/*
 * Holds an AdMob banner view for an activity. Construction starts Mobile Ads SDK initialization,
 * and showAdMobBanner builds a default request and loads it into the stored view, so the object
 * must be constructed before a banner is requested.
 */
package com.taltato.tagaevlar;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdsUtils {

    AdView mAdView;

    AdsUtils(AdView mAdView, Activity activity) {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });
        this.mAdView = mAdView;
    }

    public void showAdMobBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
