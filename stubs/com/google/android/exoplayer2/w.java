// Stand-in for the video player's SimpleExoPlayer (not served). It renders nothing: preparing a source opens the
// source's address off the main thread, then tells each listener buffering (2), and ready (3) when the address
// answers or an error when it does not. A stop or release drops a result that is still on its way.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class w implements f_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<f_2.a_2> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int prepared;

    public void a(f_2.a_2 listener) {
        listeners.add(listener);
    }

    public void a(final com.google.android.exoplayer2.g.h source) {
        final int id = ++prepared;
        tell(id, 2, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = source.a();
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    // Any status below 400 counts as ready and the body is never read. ExoPlayer
                    // instead loads and decodes the media and reports errors from that.
                    tell(id, code < 400 ? 3 : 1, code < 400 ? null : new e_2("HTTP " + code));
                } catch (IOException e) {
                    tell(id, 1, new e_2(e.toString()));
                }
            }
        }).start();
    }

    private void tell(final int id, final int state, final e_2 error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (f_2.a_2 listener : new ArrayList<>(listeners)) {
                    if (id != prepared) {
                        return;
                    }
                    if (error != null) {
                        listener.a(error);
                    } else {
                        listener.a(playWhenReady, state);
                    }
                }
            }
        });
    }

    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean b() {
        return playWhenReady;
    }

    public void d() {
        prepared++;
    }

    public void e() {
        prepared++;
        listeners.clear();
    }
}
