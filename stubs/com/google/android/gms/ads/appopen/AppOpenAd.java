// Stand-in for the Google Mobile Ads SDK, which can not be had here: no network, no ad is shown.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class AppOpenAd {
    private final String adUnitId;

    private AppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
            AppOpenAdLoadCallback callback) {
        Log.i("AdStandIn", "AdMob app-open ad loaded: " + adUnitId);
        // Always succeeds at once; the SDK loads asynchronously and may report a failure instead.
        callback.onAdLoaded(new AppOpenAd(adUnitId));
    }

    public void show(Activity activity) {
        Log.i("AdStandIn", "AdMob app-open ad shown: " + adUnitId + " on "
                + activity.getClass().getSimpleName());
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) { }
    }
}
