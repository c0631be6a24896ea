// Stand-in for the ads SDK's argument checks (not rebuilt here).
package com.google.android.gms.common.internal;

public final class z {
    public static <T> T a(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }
}
