/*
 * Immutable set of five option values built through the nested fluent builder. Each builder setter
 * stores one value and returns the builder so calls can be chained, and a() copies the current
 * values into a new d through the private constructor. Options left unset keep the builder
 * defaults of false, -1, false, 1 and null.
 */
package com.google.android.gms.ads.b;

import com.google.android.gms.internal.arp;

@arp
public final class d {
    private final boolean a;
    private final int b;
    private final boolean c;
    private final int d_3;
    private final com.google.android.gms.ads.j e;

    private d(a_2 builder) {
        this.a = builder.a;
        this.b = builder.b;
        this.c = builder.c;
        // The names cross here: the builder's e goes to d_3 and its d goes to e, so d() returns
        // the value set with b(int) and e() the value set with a(j).
        this.d_3 = builder.e;
        this.e = builder.d;
    }

    public final boolean a() {
        return this.a;
    }

    public final int b() {
        return this.b;
    }

    public final boolean c() {
        return this.c;
    }

    public final int d() {
        return this.d_3;
    }

    public final com.google.android.gms.ads.j e() {
        return this.e;
    }

    public static final class a_2 {
        private com.google.android.gms.ads.j d;
        private boolean a = false;
        private int b = -1;
        private boolean c = false;
        private int e = 1;

        public final a_2 a(int value) {
            this.b = value;
            return this;
        }

        public final a_2 a(com.google.android.gms.ads.j value) {
            this.d = value;
            return this;
        }

        public final a_2 a(boolean value) {
            this.a = value;
            return this;
        }

        public final d a() {
            return new d(this);
        }

        public final a_2 b(int value) {
            this.e = value;
            return this;
        }

        public final a_2 b(boolean value) {
            this.c = value;
            return this;
        }
    }
}
