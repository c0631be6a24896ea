// Stand-in for the video player's LoopingMediaSource (not served): plays the source it wraps.
package com.google.android.exoplayer2.g;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class f implements h {
    private final h source;

    public f(h source) {
        this.source = source;
    }

    @Override
    public HttpURLConnection a() throws IOException {
        // This only delegates, whereas the library's looping source repeats playback.
        return source.a();
    }

    @Override
    public void b() {
        source.b();
    }
}
