// Stand-in for the video player's PlaybackParameters (not served): only a type of the listener.
package com.google.android.exoplayer2;

public final class q {
}
