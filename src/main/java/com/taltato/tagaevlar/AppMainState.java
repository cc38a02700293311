/*
 * onCreate subscribes the application to activity callbacks and to the process lifecycle, then
 * starts the first load. The load callback fills appOpenAd, and onActivityStarted and
 * onActivityDestroyed keep currentActivity on the front activity. The ON_START handler acts only
 * when both fields are set; it then empties appOpenAd and starts the next load.
 */
package com.taltato.tagaevlar;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * The application. Each time the app comes to the foreground it shows the loaded AdMob app-open
 * ad on the activity in front, then loads the next one.
 */
public class AppMainState extends Application implements LifecycleObserver,
        Application.ActivityLifecycleCallbacks {

    private AppOpenAd appOpenAd;
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        // Lifecycle finds AppMainState_LifecycleAdapter by its name and calls it on each event.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        loadAd();
    }

    private void loadAd() {
        AppOpenAd.load(this, "ADMOB_APP_OPEN_AD_UNIT_ID", new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Only success is handled, so a failed load leaves appOpenAd null and
                        // onMoveToForeground then shows nothing.
                        appOpenAd = ad;
                    }
                });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        if (appOpenAd != null && currentActivity != null) {
            appOpenAd.show(currentActivity);
            // Cleared before the next load, because a load that reports at once would otherwise
            // have its new ad erased here.
            appOpenAd = null;
            loadAd();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the recorded activity clears the field, so destroying an older activity keeps the
        // one in front.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
