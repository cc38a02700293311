// Stand-in for the Yandex Mobile Ads SDK, which can not be had here: no network, no ad is shown.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
