// Stand-in for the video player's SimpleExoPlayerView (not served): an empty view that holds its player and renders nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.w;

public class SimpleExoPlayerView extends FrameLayout {
    private w player;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setPlayer(w player) {
        // The player is only stored; the library's view would render its video.
        this.player = player;
    }
}
