// Stand-in for the Yandex Mobile Ads SDK, which can not be had here: no network, no ad is shown.
package com.yandex.mobile.ads.common;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
