// Stand-in for the video player's DefaultTrackSelector (not served): there is one track, so it selects nothing.
package com.google.android.exoplayer2.i;

public final class c {
    public c(a_2.a_3 factory) {
    }
}
