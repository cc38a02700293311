// Stand-in for the Google Mobile Ads SDK, which can not be had here: no network, no ad is shown.
package com.google.android.gms.ads.initialization;

/**
 * Empty, unlike the SDK's interface, which declares getAdapterStatusMap.
 */
public interface InitializationStatus {
}
