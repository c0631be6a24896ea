// Stand-in for the video player's TrackSelectionArray (not served): only a type of the listener.
package com.google.android.exoplayer2.i;

public final class g {
}
