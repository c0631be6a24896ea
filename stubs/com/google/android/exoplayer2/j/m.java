// Stand-in for the video player's DefaultDataSourceFactory (not served): opens an address with the app's user agent.
package com.google.android.exoplayer2.j;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class m {
    private final String userAgent;

    /**
     * Context and listener are ignored, whereas the library's factory passes both to its data
     * sources.
     */
    public m(Context context, String userAgent, k listener) {
        this.userAgent = userAgent;
    }

    public HttpURLConnection a(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        return connection;
    }
}
