// Stand-in for the Yandex Mobile Ads SDK, which can not be had here: no network, no ad is shown.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private BannerAdEventListener listener;

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdStandIn", "Yandex banner loaded: " + adUnitId + " " + adSize.width + "x" + adSize.height);
        // Always reports a load at once; the SDK loads asynchronously and may call
        // onAdFailedToLoad.
        listener.onAdLoaded();
    }
}
