// Stand-in for the video player's ExoPlaybackException (not served).
package com.google.android.exoplayer2;

public class e_2 extends Exception {
    public e_2(String message) {
        super(message);
    }
}
