// Stand-in for the video player's Timeline (not served): only a type of the listener.
package com.google.android.exoplayer2;

public final class x {
}
