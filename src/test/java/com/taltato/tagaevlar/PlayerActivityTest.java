/*
 * Drives PlayerActivity under Robolectric and checks it through its views, the shadow media
 * player, ad log lines and the PREFS_FILE preferences. In those preferences, id holds the current
 * track index, and shuffle and repeat hold the toggles. launch registers the track media and
 * starts the activity with an optional id extra. Tests that need flags write them before launch,
 * and preferences persist across a second launch within one test. The @After hook stops the player
 * so no playback outlives a test.
 */
package com.taltato.tagaevlar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reads the file the activity saves to; a default of -1 in getInt shows when no id was
     * written.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;

    /**
     * A null id leaves the extra out, and openWithoutIdPlaysTheFirstTrack checks that track 0 then
     * plays.
     */
    private PlayerActivity launch(Integer id) {
        AppStart.addTracks(context);
        Intent intent = new Intent(context, PlayerActivity.class);
        if (id != null) {
            intent.putExtra("id", id);
        }
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    @After
    public void back() {
        // Skipped when the test never launched or has already left, since leaving clears
        // musicPlayer.
        if (activity != null && activity.musicPlayer != null) {
            activity.onBackPressed();
        }
    }

    private String name() {
        return ((TextView) activity.findViewById(R.id.nameText)).getText().toString();
    }

    private boolean shows(int viewId, int drawableId) {
        // Drawables loaded from one resource share a ConstantState, so identity means the view
        // shows that drawable.
        ImageView view = activity.findViewById(viewId);
        return view.getDrawable().getConstantState() == context.getDrawable(drawableId).getConstantState();
    }

    private void click(int viewId) {
        activity.findViewById(viewId).performClick();
    }

    /**
     * Clicks twelve times and collects the distinct names, checking each time that the name agrees
     * with the saved id; for example, id 1 gives Track 2.
     */
    private Set<String> namesAfterClicks(int viewId) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            click(viewId);
            names.add(name());
            assertEquals(name(), "Track " + (prefs.getInt("id", -1) + 1));
        }
        return names;
    }

    @Test
    public void openPlaysTheGivenTrackAndRestoresTheFlags() {
        // Shuffle is saved before launch so the restored button can be checked. The bar's 50 of
        // 100 is volume 0.5, and 0:05 comes from the 5000 ms media info.
        prefs.edit().putBoolean("shuffle", true).apply();
        launch(1);
        assertEquals(1, prefs.getInt("id", -1));
        assertEquals("Track 2", name());
        assertEquals("0:05", ((TextView) activity.findViewById(R.id.tvDuration)).getText().toString());
        assertTrue(activity.musicPlayer.isPlaying());
        assertEquals(0.5f, shadowOf(activity.musicPlayer).getLeftVolume(), 0f);
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.seekBarVolume)).getProgress());
        assertTrue(shows(R.id.btnShuffle, R.drawable.shuffle_black));
        assertTrue(shows(R.id.btnRepeat, R.drawable.replay_white));
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void openWithoutIdPlaysTheFirstTrack() {
        // Without the extra, a saved id is ignored: track 0 plays and 0 overwrites the stored 2.
        prefs.edit().putInt("id", 2).apply();
        launch(null);
        assertEquals("Track 1", name());
        assertEquals(0, prefs.getInt("id", -1));
    }

    @Test
    public void playPauses() {
        launch(0);
        click(R.id.btnPlay);
        assertFalse(activity.musicPlayer.isPlaying());
        assertTrue(shows(R.id.btnPlay, R.drawable.play_circle));
        click(R.id.btnPlay);
        assertTrue(activity.musicPlayer.isPlaying());
        assertTrue(shows(R.id.btnPlay, R.drawable.pause_circle));
    }

    @Test
    public void nextPlaysTheNextTrack() throws InterruptedException {
        launch(0);
        // Kept before the click, since musicPlayer then points at the new player.
        ShadowMediaPlayer first = shadowOf(activity.musicPlayer);
        click(R.id.btnNext);
        assertEquals("Track 2", name());
        assertEquals(1, prefs.getInt("id", -1));
        assertTrue(activity.musicPlayer.isPlaying());
        // The first track's timer thread ends and releases its player.
        for (int i = 0; i < 30 && first.getState() != ShadowMediaPlayer.State.END; i++) {
            // Up to 30 waits of 100 ms, 3 s in all, because the release runs off the main looper
            // in real time.
            Thread.sleep(100);
        }
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
    }

    @Test
    public void previousPlaysThePreviousTrack() {
        launch(1);
        click(R.id.btnPrevious);
        assertEquals("Track 1", name());
        assertEquals(0, prefs.getInt("id", -1));
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() {
        // Track 3 is index 2: next wraps 2 to 0, and previous wraps 0 back to 2.
        launch(2);
        click(R.id.btnNext);
        assertEquals("Track 1", name());
        assertEquals(0, prefs.getInt("id", -1));
        click(R.id.btnPrevious);
        assertEquals("Track 3", name());
        assertEquals(2, prefs.getInt("id", -1));
    }

    @Test
    public void repeatComesBeforeShuffleOnNext() {
        // With both flags on, next stays on track 2 for all twelve clicks: repeat wins over
        // shuffle.
        prefs.edit().putBoolean("repeat", true).putBoolean("shuffle", true).apply();
        launch(1);
        assertEquals(Set.of("Track 2"), namesAfterClicks(R.id.btnNext));
    }

    @Test
    public void shuffleNextPicksAnyTrack() {
        prefs.edit().putBoolean("shuffle", true).apply();
        launch(0);
        assertTrue(namesAfterClicks(R.id.btnNext).size() > 1);
    }

    @Test
    public void previousWithRepeatReplaysUnlessShuffleIsOn() {
        prefs.edit().putBoolean("repeat", true).apply();
        launch(1);
        // Repeat alone keeps previous on track 2. Once shuffle is clicked on, previous gives more
        // than one track, unlike next in the test above.
        assertEquals(Set.of("Track 2"), namesAfterClicks(R.id.btnPrevious));
        click(R.id.btnShuffle);
        assertTrue(namesAfterClicks(R.id.btnPrevious).size() > 1);
    }

    @Test
    public void shuffleToggleIsSavedAndRestored() {
        launch(0);
        click(R.id.btnShuffle);
        assertTrue(shows(R.id.btnShuffle, R.drawable.shuffle_black));
        assertTrue(prefs.getBoolean("shuffle", false));
        // back then launch rebuilds the activity, so the icon below must come from the saved flag.
        back();
        launch(0);
        assertTrue(shows(R.id.btnShuffle, R.drawable.shuffle_black));
        click(R.id.btnShuffle);
        assertTrue(shows(R.id.btnShuffle, R.drawable.shuffle_white));
        // A default of true means only a written false passes.
        assertFalse(prefs.getBoolean("shuffle", true));
    }

    @Test
    public void repeatToggleLoopsFromTheNextTrack() {
        launch(0);
        click(R.id.btnRepeat);
        assertTrue(shows(R.id.btnRepeat, R.drawable.replay_black));
        assertTrue(prefs.getBoolean("repeat", false));
        // Repeat does not loop the player already playing; the player started by next is the one
        // that loops.
        assertFalse(activity.musicPlayer.isLooping());
        click(R.id.btnNext);
        assertTrue(activity.musicPlayer.isLooping());
        back();
        launch(0);
        assertTrue(shows(R.id.btnRepeat, R.drawable.replay_black));
        click(R.id.btnRepeat);
        assertTrue(shows(R.id.btnRepeat, R.drawable.replay_white));
        assertFalse(prefs.getBoolean("repeat", true));
    }

    @Test
    public void volumeFollowsTheBar() {
        launch(0);
        ((SeekBar) activity.findViewById(R.id.seekBarVolume)).setProgress(75);
        assertEquals(0.75f, shadowOf(activity.musicPlayer).getLeftVolume(), 0f);
        assertEquals(0.75f, shadowOf(activity.musicPlayer).getRightVolume(), 0f);
    }

    @Test
    public void elapsedTimeFollowsThePlayerAndDragsSeek() throws InterruptedException {
        launch(0);
        // idleFor jumps two seconds, then the loop idles in real time, for up to 5 s, until the
        // timer thread's update shows 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView time = activity.findViewById(R.id.tvTime);
        for (int i = 0; i < 50 && !time.getText().toString().equals("0:02"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SeekBar bar = activity.findViewById(R.id.seekBarTime);
        assertEquals("0:02", time.getText().toString());
        // The bar's maximum is the 5000 ms duration, and its progress tracks the player's
        // position.
        assertEquals(5000, bar.getMax());
        assertEquals(activity.musicPlayer.getCurrentPosition(), bar.getProgress());
        // A user drag to 4000 seeks the player; a programmatic change to 1000 is ignored, so the
        // position stays at 4000.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4000, activity.musicPlayer.getCurrentPosition());
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1000, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4000, activity.musicPlayer.getCurrentPosition());
    }

    /** Lets the timer thread set its completion listener, then plays the track to its end. */
    private void playToTheEnd() throws InterruptedException {
        ShadowMediaPlayer player = shadowOf(activity.musicPlayer);
        // Waits up to 5 s for the listener, then gives 6 s of looper time, more than the 5000 ms
        // track.
        for (int i = 0; i < 50 && player.getOnCompletionListener() == null; i++) {
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void trackEndPlaysTheNextTrackAndWraps() throws InterruptedException {
        // Track 2 ends into Track 3, which ends into Track 1.
        launch(1);
        playToTheEnd();
        assertEquals("Track 3", name());
        assertEquals(2, prefs.getInt("id", -1));
        playToTheEnd();
        assertEquals("Track 1", name());
        assertEquals(0, prefs.getInt("id", -1));
    }

    @Test
    public void trackEndWithRepeatReplaysTheTrack() throws InterruptedException {
        launch(1);
        // With repeat on, the end restarts track 2 and the player now loops.
        click(R.id.btnRepeat);
        playToTheEnd();
        assertEquals("Track 2", name());
        assertEquals(1, prefs.getInt("id", -1));
        assertTrue(activity.musicPlayer.isLooping());
    }

    @Test
    public void backStopsThePlayer() {
        launch(0);
        // The reference is kept because leaving sets musicPlayer to null.
        MediaPlayer player = activity.musicPlayer;
        activity.onBackPressed();
        assertNull(activity.musicPlayer);
        assertFalse(player.isPlaying());
        assertTrue(activity.isFinishing());

        launch(0);
        player = activity.musicPlayer;
        // Destroying through the lifecycle, without back, must also stop and clear the player.
        controller.pause().stop().destroy();
        assertNull(activity.musicPlayer);
        assertFalse(player.isPlaying());
    }

    @Test
    public void adsAreAskedForOnlyWhenOnline() {
        launch(0);
        // One launch asks for these four ads in this order; playerAdLog filters out the app-open
        // lines.
        assertEquals(List.of(
                "AdMob banner loaded: ADMOB_BANNER_AD_UNIT_ID",
                "Yandex banner loaded: YANDEX_BANNER_AD_UNIT_ID 320x50",
                "Yandex interstitial loaded: YANDEX_INTERSTITIAL_AD_UNIT_ID",
                "Yandex interstitial shown: YANDEX_INTERSTITIAL_AD_UNIT_ID"), playerAdLog());
        back();

        // A Wi-Fi-only device has no mobile network info.
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Clearing the log before each launch counts only that launch's lines; a null mobile entry
        // must still allow all four ads.
        ShadowLog.clear();
        launch(0);
        assertEquals(4, playerAdLog().size());
        back();

        // With both networks disconnected, no ad is asked for.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        ShadowLog.clear();
        launch(0);
        assertEquals(List.of(), playerAdLog());
    }

    /**
     * Leaves out app-open lines, which come from the application rather than from this activity.
     */
    private List<String> playerAdLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdStandIn")) {
            if (!item.msg.startsWith("AdMob app-open")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void millisecondsToStringPadsSeconds() {
        launch(0);
        assertEquals("0:00", activity.millisecondsToString(999));
        assertEquals("1:01", activity.millisecondsToString(61000));
        assertEquals("62:05", activity.millisecondsToString(3725000));
    }
}
