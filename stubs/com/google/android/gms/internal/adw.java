// Stand-in for the ads SDK's wrapper that hands video lifecycle callbacks to a controller (not rebuilt here).
package com.google.android.gms.internal;

import com.google.android.gms.ads.i;

public final class adw {
    private final i.a_2 callbacks;

    public adw(i.a_2 callbacks) {
        this.callbacks = callbacks;
    }

    public i.a_2 a() {
        return callbacks;
    }
}
