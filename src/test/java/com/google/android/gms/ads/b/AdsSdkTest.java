/*
 * Robolectric checks of ads library classes: an options builder and its defaults, a parcel round
 * trip of a flag with a binder, and the handing of video callbacks to a controller set before or
 * after them.
 */
package com.google.android.gms.ads.b;

import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.ads.j;
import com.google.android.gms.internal.acs;
import com.google.android.gms.internal.adw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsSdkTest {

    @Test
    public void optionsBuilderKeepsEachSettingAndItsDefaults() {
        j video = new j();
        d.a_2 builder = new d.a_2();
        // Built before any setter, so the later chained calls must leave it unchanged.
        d defaults = builder.a();
        d options = builder.a(true).a(2).b(true).b(3).a(video).a();
        assertTrue(options.a());
        assertEquals(2, options.b());
        assertTrue(options.c());
        assertEquals(3, options.d());
        assertSame(video, options.e());

        assertFalse(defaults.a());
        assertEquals(-1, defaults.b());
        assertFalse(defaults.c());
        assertEquals(1, defaults.d());
        assertNull(defaults.e());
    }

    private static i roundTrip(i value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed, otherwise reading would start after the written data.
        parcel.setDataPosition(0);
        i read = i.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the new object has been read from it.
        parcel.recycle();
        return read;
    }

    @Test
    public void parcelGivesBackTheFlagAndTheBinder() {
        Binder binder = new Binder();
        i read = roundTrip(new i(true, binder));
        assertTrue(read.a());
        // The read value is compared through asBinder; within one process the same Binder instance
        // comes back.
        assertSame(binder, read.b().asBinder());

        read = roundTrip(new i(false, null));
        assertFalse(read.a());
        assertNull(read.b());
    }

    @Test
    public void videoCallbacksReachTheControllerSetBeforeOrAfterThem() {
        final ArrayList<com.google.android.gms.ads.i.a_2> handed = new ArrayList<>();
        acs controller = new acs() {
            @Override
            public void a(adw callbacks) {
                // Records what each handover carries, in order.
                handed.add(callbacks.a());
            }
        };
        com.google.android.gms.ads.i.a_2 first = new com.google.android.gms.ads.i.a_2();
        com.google.android.gms.ads.i.a_2 second = new com.google.android.gms.ads.i.a_2();
        com.google.android.gms.ads.i video = new com.google.android.gms.ads.i();

        video.a(first);
        // A callback set with no controller is held, not lost.
        assertTrue(handed.isEmpty());
        video.a(controller);
        // Set after the controller exists, this one is expected to be handed over at once, after
        // the held one.
        video.a(second);
        assertSame(controller, video.a());
        assertEquals(2, handed.size());
        assertSame(first, handed.get(0));
        assertSame(second, handed.get(1));
    }
}
