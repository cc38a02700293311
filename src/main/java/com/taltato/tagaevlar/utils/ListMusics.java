/*
 * Keep both arrays the same length and order, since one index selects both a track's resource and
 * its name.
 */
package com.taltato.tagaevlar.utils;

import com.taltato.tagaevlar.R;

/**
 * The tracks that the player plays: their raw resource ids and, at the same index, their names.
 */
public class ListMusics {
    public static final int[] listMusic = {R.raw.track_1, R.raw.track_2, R.raw.track_3};
    public static final String[] listMusicNames = {"Track 1", "Track 2", "Track 3"};
}
