// Stand-in for the video player's HlsMediaSource (not served): the stream's address, opened through the data source factory.
package com.google.android.exoplayer2.g.b;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.j.m;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class h implements com.google.android.exoplayer2.g.h {
    private final Uri uri;
    private final m dataSourceFactory;

    /**
     * Retry count, handler and listener are ignored, while the library's HLS source uses them for
     * retries and events.
     */
    public h(Uri uri, m dataSourceFactory, int minLoadableRetryCount, Handler eventHandler, Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public HttpURLConnection a() throws IOException {
        return dataSourceFactory.a(uri);
    }

    @Override
    public void b() {
    }
}
