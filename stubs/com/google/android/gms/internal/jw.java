// Stand-in for the ads SDK's logger (not rebuilt here).
package com.google.android.gms.internal;

import android.util.Log;

public final class jw {
    public static void b(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
