// Stand-in for the ads SDK's interstitial (not rebuilt here): no ad ever loads, so none is shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
