/*
 * Holds a controller (acs) and a callbacks object, both guarded by the lock object a, and links
 * them in whichever order they arrive. Setting callbacks forwards them, wrapped in adw, to a
 * controller that is already present. A RemoteException from that forward is logged and not
 * rethrown. a_2 supplies empty callback methods for subclasses to override.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.common.internal.z;
import com.google.android.gms.internal.acs;
import com.google.android.gms.internal.adw;
import com.google.android.gms.internal.arp;
import com.google.android.gms.internal.jw;

@arp
public final class i {
    private acs b;
    private a_2 c;
    private final Object a = new Object();


    public final acs a() {
        synchronized (this.a) {
            return this.b;
        }
    }

    public final void a(a_2 callbacks) {
        z.a(callbacks, "VideoLifecycleCallbacks may not be null.");
        synchronized (this.a) {
            this.c = callbacks;
            if (this.b != null) {
                try {
                    this.b.a(new adw(callbacks));
                } catch (RemoteException e) {
                    jw.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
                }
            }
        }
    }

    /**
     * Stores the controller and hands it any callbacks that were set before it.
     */
    public final void a(acs controller) {
        synchronized (this.a) {
            this.b = controller;
            if (this.c != null) {
                // The nested call takes the same monitor again, which Java's reentrant locks
                // allow.
                a(this.c);
            }
        }
    }

    public static class a_2 {
        public void a() {
        }

        public void a(boolean state) {
        }

        public void b() {
        }

        public void c() {
        }

        public void d() {
        }
    }
}
