// Stand-in for the video player's DefaultBandwidthMeter (not served): measures nothing.
package com.google.android.exoplayer2.j;

public final class k {
}
