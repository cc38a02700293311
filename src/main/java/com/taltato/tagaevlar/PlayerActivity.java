/*
 * Plays tracks from ListMusics, whose listMusic entries are handed to MediaPlayer.create as
 * resource ids. onCreate loads banner and interstitial ads when a mobile or Wi-Fi network is
 * connected, restores shuffle, repeat and the track index from the "PREFS_FILE" preferences, and
 * starts the track given by the "id" extra. setStartMusic builds a player for an index, wires the
 * seek bars and starts a timer thread that shows elapsed time and advances on completion.
 * nextMusic and previousMusic choose the following index from the flags, and every track change
 * stores that index under "id", which the Previous and Next buttons read back.
 */
package com.taltato.tagaevlar;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.taltato.tagaevlar.utils.ListMusics;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

import java.util.Random;

public class PlayerActivity extends AppCompatActivity {

    /**
     * The ad fields are assigned only when onCreate finds a connected network, so they stay null
     * offline.
     */
    private AdView mAdView;
    private BannerAdView mBannerAdView;
    private InterstitialAd mInterstitialAd;

    /**
     * The current track's player. Each timer thread keeps running only while this field still
     * refers to its own player, so every track change stops it, resets it and sets it to null
     * before setStartMusic assigns the next one.
     */
    MediaPlayer musicPlayer;
    TextView tvName, tvTime, tvDuration;
    SeekBar seekBarTime, seekBarVolume;
    ImageView btnPlay, btnPrevious, btnNext, btnShuffle, btnRepeat;
    /**
     * Set false in the constructor, then overwritten from preferences in onCreate. The toggle
     * buttons flip and store them, and the completion handler, nextMusic and previousMusic read
     * them at the moment they run.
     */
    private Boolean shuffle, repeat;
    SharedPreferences settings;
    private Integer idMusic;
    private String AdUnitId;

    /**
     * These defaults hold only until onCreate reads the stored flags and index.
     */
    public PlayerActivity() {
        super();
        repeat = shuffle = false;
        idMusic = 0;
        AdUnitId = "YANDEX_BANNER_AD_UNIT_ID";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both AdMob and Yandex ads are requested only when the mobile or Wi-Fi network reports
        // CONNECTED. A device without one of them, such as a Wi-Fi-only tablet, reports it as null.
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Either network being connected is enough; && binds tighter than ||, so each null check
        // guards only its own getState call.
        boolean isConnected = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED ||
                wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;

        getSupportActionBar().hide();
        settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);

        // Index chosen by the caller, 0 when the extra is absent. The Previous and Next listeners
        // capture it as the index the screen was opened with.
        int id = getIntent().getIntExtra("id", 0);

        if (isConnected) {
            mAdView = findViewById(R.id.adViewPlayer);
            AdsUtils ads = new AdsUtils(mAdView, this);
            ads.showAdMobBanner();
        }

        // The Yandex banner gets its unit id and 320x50 size before loadAd. Its listener callbacks
        // are empty, so a failed load leaves the view empty.
        if (isConnected) {
            mBannerAdView = findViewById(R.id.banner_ad_view);
            mBannerAdView.setAdUnitId(this.AdUnitId);
            mBannerAdView.setAdSize(AdSize.BANNER_320x50);

            AdRequest adRequest = new AdRequest.Builder().build();

            mBannerAdView.setBannerAdEventListener(new BannerAdEventListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(AdRequestError error) {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onLeftApplication() {

                }

                @Override
                public void onReturnedToApplication() {

                }

                @Override
                public void onImpression(ImpressionData impressionData) {

                }
            });
            mBannerAdView.loadAd(adRequest);

            // The interstitial shows itself from onAdLoaded, so it appears over the player
            // whenever loading finishes; a failed load does nothing.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("YANDEX_INTERSTITIAL_AD_UNIT_ID");
            AdRequest adRequestInt = new AdRequest.Builder().build();
            mInterstitialAd.setInterstitialAdEventListener(new InterstitialAdEventListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }

                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {

                }

                @Override
                public void onAdShown() {

                }

                @Override
                public void onAdDismissed() {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onLeftApplication() {

                }

                @Override
                public void onReturnedToApplication() {

                }

                @Override
                public void onImpression(ImpressionData impressionData) {

                }
            });
            mInterstitialAd.loadAd(adRequestInt);
        }

        // The intent's index is stored first and then read back with the flags, so idMusic equals
        // id here, while the flags keep whatever the toggles last stored, false by default.
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("id", id);
        editor.apply();

        this.shuffle = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE).getBoolean("shuffle", false);
        this.repeat = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE).getBoolean("repeat", false);
        this.idMusic = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE).getInt("id", 0);

        tvName = findViewById(R.id.nameText);
        tvTime = findViewById(R.id.tvTime);
        tvDuration = findViewById(R.id.tvDuration);
        seekBarTime = findViewById(R.id.seekBarTime);
        seekBarVolume = findViewById(R.id.seekBarVolume);
        btnPlay = findViewById(R.id.btnPlay);
        btnPrevious = findViewById(R.id.btnPrevious);
        btnNext = findViewById(R.id.btnNext);
        btnShuffle = findViewById(R.id.btnShuffle);
        // A black icon means the mode is on and a white icon means off, for both shuffle and
        // repeat.
        if (this.shuffle)
            btnShuffle.setImageDrawable(getDrawable(R.drawable.shuffle_black));
        else
            btnShuffle.setImageDrawable(getDrawable(R.drawable.shuffle_white));
        btnRepeat = findViewById(R.id.btnRepeat);
        if (this.repeat)
            btnRepeat.setImageDrawable(getDrawable(R.drawable.replay_black));
        else
            btnRepeat.setImageDrawable(getDrawable(R.drawable.replay_white));

        // Runs only after every view is found, because setStartMusic writes to tvName, tvDuration
        // and both seek bars.
        setStartMusic(id);

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides from the current player's own state rather than from a flag; this
                // listener is the only place the play icon is changed.
                if (musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                    btnPlay.setImageDrawable(getDrawable(R.drawable.play_circle));
                } else {
                    musicPlayer.start();
                    btnPlay.setImageDrawable(getDrawable(R.drawable.pause_circle));
                }
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the index of the track now playing, which track changes store under "id".
                // Both branches pass that stored value. Example: opened on 3, after one Next the
                // stored value is 4, so previousMusic(4) plays 3.
                idMusic = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE).getInt("id", 0);
                if (id == idMusic) {
                    previousMusic(id);
                } else {
                    previousMusic(idMusic);
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup as Previous: opened on 3 and advanced twice, the stored 5 is passed
                // and nextMusic plays 6 unless repeat or shuffle is on.
                idMusic = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE).getInt("id", 0);
                if (id == idMusic) {
                    nextMusic(id);
                } else {
                    nextMusic(idMusic);
                }
            }
        });

        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle is stored at once, so the next opening of the screen restores it,
                // and the new value steers the next completion or button press.
                if (shuffle) {
                    shuffle = false;
                    btnShuffle.setImageDrawable(getDrawable(R.drawable.shuffle_white));

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("shuffle", shuffle);
                    editor.apply();
                } else {
                    shuffle = true;
                    btnShuffle.setImageDrawable(getDrawable(R.drawable.shuffle_black));

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("shuffle", shuffle);
                    editor.apply();
                }
            }
        });

        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning repeat on leaves the current player's looping as it was set at start;
                // when that track ends, the completion handler restarts the same index instead.
                if (repeat) {
                    repeat = false;
                    btnRepeat.setImageDrawable(getDrawable(R.drawable.replay_white));

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("repeat", repeat);
                    editor.apply();
                } else {
                    repeat = true;
                    btnRepeat.setImageDrawable(getDrawable(R.drawable.replay_black));

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("repeat", repeat);
                    editor.apply();
                }
            }
        });
    }

    /**
     * The index must be in [0, ListMusics.listMusic.length) because it indexes both listMusic and
     * listMusicNames. Looping copies repeat only here, so toggling repeat changes looping from the
     * next track onward. Every call starts another timer thread, which ends once the player it
     * started with is replaced and then releases that player, and registers the seek bar listeners
     * again.
     */
    private void setStartMusic(int id) {
        // create returns a prepared player, so start can follow without a prepare call.
        musicPlayer = MediaPlayer.create(this, ListMusics.listMusic[id]);
        musicPlayer.setLooping(repeat);
        musicPlayer.seekTo(0);
        // 0.5 matches the volume bar being set to 50 below; with a 0 to 100 range the listener
        // maps progress to volume, e.g. 80 gives 0.8.
        musicPlayer.setVolume(0.5f, 0.5f);
        musicPlayer.start();
        tvName.setText(ListMusics.listMusicNames[id]);
        String timeDuration = millisecondsToString(musicPlayer.getDuration());
        tvDuration.setText(timeDuration);
        seekBarVolume.setProgress(50);
        // Reads the field rather than a captured player, so it keeps controlling whichever track
        // is current; each call replaces the previous listener.
        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float volumeNum = progress / 100f;
                musicPlayer.setVolume(volumeNum, volumeNum);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The maximum is the duration in milliseconds, so progress and playback position share
        // units: a 200000 ms track gives progress 0 to 200000.
        seekBarTime.setMax(musicPlayer.getDuration());
        seekBarTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the timer's setProgress calls arrive with fromUser false
                // and would otherwise make the player seek to where it already is.
                if (fromUser) {
                    musicPlayer.seekTo(progress);
                    seekBar.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Updates the elapsed time once a second and picks the next track when playback completes
        final MediaPlayer player = musicPlayer;
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs while musicPlayer is still this track's player. Setting it to null
                // in onBackPressed or onDestroy, or a track change, is what lets this thread
                // finish. The field can change at any time, so it calls only its own player, which
                // the UI thread stops or resets but leaves to this thread to release.
                while (musicPlayer == player) {

                    // The position is read on this background thread and handed to runOnUiThread,
                    // because views may be changed only on the UI thread.
                    if (player.isPlaying()) {
                        try {

                            final int current = player.getCurrentPosition();
                            final String elapsedTime = millisecondsToString(current);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvTime.setText(elapsedTime);
                                    seekBarTime.setProgress(current);
                                }
                            });

                            // The one-second sleep sets the display update rate; an interrupt ends
                            // only this pass and the loop condition is checked again.
                            Thread.sleep(1000);

                            // Checked again after the sleep, so no completion listener is attached
                            // once a track change has replaced this player.
                            if (musicPlayer == player) {
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // Picks what follows when this track ends, where id is
                                        // this setStartMusic call's argument: repeat off with
                                        // shuffle picks any index, possibly the same one; repeat
                                        // off without shuffle plays id + 1 and wraps to 0; repeat
                                        // on restarts id. Example: with 10 tracks, finishing 9
                                        // with both flags off starts 0.
                                        if(!repeat) {
                                            if (shuffle) {
                                                // Nulling the field ends this thread's loop so it
                                                // releases the old player; setStartMusic then
                                                // assigns the new one.
                                                musicPlayer.stop();
                                                musicPlayer.reset();
                                                musicPlayer = null;
                                                int random = new Random().nextInt(ListMusics.listMusic.length);
                                                setStartMusic(random);

                                                SharedPreferences.Editor editor = settings.edit();
                                                editor.putInt("id", random);
                                                editor.apply();
                                            } else {
                                                musicPlayer.stop();
                                                musicPlayer.reset();
                                                musicPlayer = null;
                                                if (ListMusics.listMusic.length > id + 1) {
                                                    setStartMusic(id + 1);
                                                    SharedPreferences.Editor editor = settings.edit();
                                                    editor.putInt("id", id + 1);
                                                    editor.apply();
                                                } else {
                                                    setStartMusic(0);
                                                    SharedPreferences.Editor editor = settings.edit();
                                                    editor.putInt("id", 0);
                                                    editor.apply();
                                                }
                                            }
                                        } else {
                                            musicPlayer.stop();
                                            musicPlayer.reset();
                                            musicPlayer = null;
                                            setStartMusic(id);
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putInt("id", id);
                                            editor.apply();
                                        }
                                    }
                                });
                            }
                        } catch (InterruptedException e) {

                        }
                    }
                }
                player.release();
            }
        });
        th.start();
    }

    /**
     * Formats milliseconds as minutes and two-digit seconds; integer division drops the remainder
     * and minutes are not capped: 125999 gives 2:05 and 3725000 gives 62:05.
     */
    public String millisecondsToString(int time) {
        String elapsedTime = "";
        int minutes = time / 1000 / 60;
        int seconds = (time / 1000) % 60;
        elapsedTime = minutes + ":";
        if (seconds < 10) {
            elapsedTime += "0";
        }
        elapsedTime += seconds;

        return elapsedTime;
    }

    /**
     * The flags are checked in this order: repeat restarts the same index even when shuffle is on,
     * shuffle picks a random index in [0, length) that can equal the current one, and otherwise
     * the index rises by one. Every branch stops, resets and nulls the player before
     * setStartMusic, then stores the new index under "id".
     */
    private void nextMusic(int id) {
        if (repeat) {
            musicPlayer.stop();
            musicPlayer.reset();
            musicPlayer = null;
            setStartMusic(id);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("id", id);
            editor.apply();
        } else if (shuffle) {
            musicPlayer.stop();
            musicPlayer.reset();
            musicPlayer = null;
            int random = new Random().nextInt(ListMusics.listMusic.length);
            setStartMusic(random);

            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("id", random);
            editor.apply();
        } else {
            // Wraps to the first track: with 10 tracks, id 9 fails 10 > 10 and starts 0.
            if (ListMusics.listMusic.length > id + 1) {
                musicPlayer.stop();
                musicPlayer.reset();
                musicPlayer = null;
                setStartMusic(id + 1);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("id", id + 1);
                editor.apply();
            } else {
                musicPlayer.stop();
                musicPlayer.reset();
                musicPlayer = null;
                setStartMusic(0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("id", 0);
                editor.apply();
            }
        }
    }

    /**
     * Unlike nextMusic, repeat combined with shuffle picks a random track here; repeat alone
     * restarts the same index, shuffle alone picks randomly, and otherwise the index falls by one.
     */
    private void previousMusic(int id) {
        if (repeat) {
            if (shuffle) {
                musicPlayer.stop();
                musicPlayer.reset();
                musicPlayer = null;
                int random = new Random().nextInt(ListMusics.listMusic.length);
                setStartMusic(random);

                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("id", random);
                editor.apply();
            } else {
                musicPlayer.stop();
                musicPlayer.reset();
                musicPlayer = null;
                setStartMusic(id);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("id", id);
                editor.apply();
            }
        } else if (shuffle) {
            musicPlayer.stop();
            musicPlayer.reset();
            musicPlayer = null;
            int random = new Random().nextInt(ListMusics.listMusic.length);
            setStartMusic(random);

            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("id", random);
            editor.apply();
        } else {
            // Wraps to the last track: id 0 starts length - 1, e.g. 9 with 10 tracks.
            if (id >= 1) {
                musicPlayer.stop();
                musicPlayer.reset();
                musicPlayer = null;
                setStartMusic(id - 1);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("id", id - 1);
                editor.apply();
            } else {
                musicPlayer.stop();
                musicPlayer.reset();
                musicPlayer = null;
                setStartMusic(ListMusics.listMusic.length - 1);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("id", ListMusics.listMusic.length - 1);
                editor.apply();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, then the player is stopped and the field nulled, which ends the timer
        // thread and lets onDestroy skip its own stop.
        super.onBackPressed();
        musicPlayer.stop();
        musicPlayer.reset();
        musicPlayer = null;
    }

    /**
     * Rotation, or the system, destroys the activity without a back press, so the player is
     * stopped here too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is null after onBackPressed has already stopped the player, so this check
        // keeps it from being stopped twice.
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.reset();
            musicPlayer = null;
        }
    }
}
