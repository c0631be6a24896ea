// Stand-in for the video player's TrackGroupArray (not served): only a type of the listener.
package com.google.android.exoplayer2.g;

public final class o {
}
