// Stand-in for the Yandex Mobile Ads SDK, which can not be had here: no network, no ad is shown.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.util.Log;

import com.yandex.mobile.ads.common.AdRequest;

public class InterstitialAd {
    private String adUnitId;
    private InterstitialAdEventListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdStandIn", "Yandex interstitial loaded: " + adUnitId);
        listener.onAdLoaded();
    }

    public void show() {
        // Logs and calls onAdShown only; the SDK displays a full-screen ad first.
        Log.i("AdStandIn", "Yandex interstitial shown: " + adUnitId);
        listener.onAdShown();
    }
}
