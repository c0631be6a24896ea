// Stand-in for the ads SDK's banner view (not rebuilt here): no ad ever loads or shows; it keeps the state that
// its screen last put it in.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String state = "new";

    public AdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * This takes no request and fetches nothing, unlike the SDK's loadAd(AdRequest).
     */
    public void loadAd() {
        state = "loading";
    }

    public void a() {
        state = "resumed";
    }

    public void b() {
        state = "paused";
    }

    public void c() {
        state = "destroyed";
    }

    public String getState() {
        return state;
    }
}
