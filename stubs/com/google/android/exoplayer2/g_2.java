// Stand-in for the video player's ExoPlayerFactory (not served).
package com.google.android.exoplayer2;

import android.content.Context;

public final class g_2 {
    public static w a(Context context, com.google.android.exoplayer2.i.c trackSelector) {
        return new w();
    }
}
