// Stand-in for the ads SDK's binder wrapper of ace (not rebuilt here).
package com.google.android.gms.internal;

import android.os.IBinder;

public final class acf {
    public static ace a(final IBinder binder) {
        return new ace() {
            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }
}
