// Stand-in for the Google Mobile Ads SDK, which can not be had here: no network, no ad is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/** A banner's place in a layout; its unit id comes from the layout's adUnitId attribute. */
public class AdView extends View {
    private String adUnitId;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("adUnitId")) {
                adUnitId = attrs.getAttributeValue(i);
            }
        }
    }

    public void loadAd(AdRequest request) {
        // Only logs, where the SDK's AdView requests an ad and displays it.
        Log.i("AdStandIn", "AdMob banner loaded: " + adUnitId);
    }
}
