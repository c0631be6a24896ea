// Stand-in for the video player's MediaSource (not served): a source opens its stream's address and is released.
package com.google.android.exoplayer2.g;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface h {
    HttpURLConnection a() throws IOException;

    void b();
}
