// Stand-in for the video player's ExoPlayer interface (not served): only its event listener, as Player implements it.
package com.google.android.exoplayer2;

public interface f_2 {

    interface a_2 {
        void a(boolean isLoading);

        void a(boolean playWhenReady, int playbackState);

        void a();

        void a(e_2 error);

        void a(int repeatMode);

        void a(q playbackParameters);

        void a(x timeline, Object manifest);

        void a(com.google.android.exoplayer2.g.o trackGroups, com.google.android.exoplayer2.i.g trackSelections);
    }
}
