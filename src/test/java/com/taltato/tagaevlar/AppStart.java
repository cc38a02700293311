/*
 * Launches the manifest's launcher activity and lets about two seconds of playback pass. It then
 * prints the track name, elapsed and total time and play state, and renders the content view to a
 * PNG. addTracks is shared: every test calls it before starting an activity.
 */
package com.taltato.tagaevlar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.taltato.tagaevlar.utils.ListMusics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here (mvn test -Dtest=AppStart): the launcher activity
 * of the manifest, with only the device's part supplied. Prints what the screen shows and saves
 * a screenshot as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** The device's media info: each track in res/raw lasts five seconds. */
    static void addTracks(Context context) {
        // Registers each track as a 5000 ms source with no preparation delay, keyed by its
        // android.resource URI, so the shadow player can prepare and play it.
        for (int id : ListMusics.listMusic) {
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        addTracks(context);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent, so the test starts whatever activity the
        // manifest marks as launcher.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // idleFor moves the looper clock; the real-time sleep lets background work post its
        // updates, which idle() then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();

        View content = activity.findViewById(android.R.id.content);
        // The cast assumes the launcher is PlayerActivity and throws otherwise.
        System.out.println("Track: " + text(activity, R.id.nameText) + "  " + text(activity, R.id.tvTime)
                + " / " + text(activity, R.id.tvDuration) + "  "
                + (((PlayerActivity) activity).musicPlayer.isPlaying() ? "playing" : "paused"));
        // Layout during setup gives the content view a nonzero size, and NATIVE graphics mode
        // makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
        activity.onBackPressed();
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
