/*
 * Starts PlayerActivity once the process lifecycle is attached, and passes if an ad log line
 * reports the app-open ad shown on that activity.
 */
package com.taltato.tagaevlar;

import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** In a class of its own: ProcessLifecycleOwner is a static that no test resets. */
@RunWith(RobolectricTestRunner.class)
public class AppMainStateTest {

    @Test
    public void comingToTheForegroundShowsTheAppOpenAd() {
        AppMainState app = (AppMainState) RuntimeEnvironment.getApplication();
        AppStart.addTracks(app);
        // Attaches the process lifecycle to activity events; without it, ON_START never reaches
        // the application's observer.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        boolean shown = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdStandIn")) {
            shown |= item.msg.equals("AdMob app-open ad shown: ADMOB_APP_OPEN_AD_UNIT_ID on PlayerActivity");
        }
        // Cleanup comes before the assertion, so the player stops and the observer is removed even
        // when no ad was shown.
        activity.onBackPressed();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(app);
        assertTrue(shown);
    }
}
