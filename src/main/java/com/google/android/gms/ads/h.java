/*
 * Static entry point that forwards a context and a string to the shared adg.a() instance, with the
 * adi from an optional wrapper; the two-argument form passes no wrapper.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.adg;
import com.google.android.gms.internal.adi;

public class h {
    public static void a(Context context, String str) {
        a(context, str, null);
    }

    @Deprecated
    public static void a(Context context, String str, a_2 wrapper) {
        // A null wrapper becomes a null adi argument.
        adg.a().a(context, str, wrapper == null ? null : wrapper.a());
    }

    public static final class a_2 {
        private adi a;

        final adi a() {
            return this.a;
        }
    }
}
