/*
 * Parcelable object holding a boolean and an optional ace interface that is rebuilt from a binder.
 * writeToParcel writes the boolean as field 1 and the interface's binder as field 2 inside a block
 * opened and closed around them. CREATOR comes from k.
 */
package com.google.android.gms.ads.b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ace;
import com.google.android.gms.internal.acf;
import com.google.android.gms.internal.arp;

@arp
public final class i extends com.google.android.gms.common.internal.safeparcel.a_2 {
    public static final Parcelable.Creator<i> CREATOR = new k();
    private final boolean a;
    private final ace b;

    i(boolean value, IBinder iBinder) {
        this.a = value;
        // A null binder stays null; otherwise acf.a turns it into the ace interface.
        this.b = iBinder != null ? acf.a(iBinder) : null;
    }

    public final boolean a() {
        return this.a;
    }

    public final ace b() {
        return this.b;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned position is handed back to the closing call after the fields.
        int start = com.google.android.gms.common.internal.safeparcel.d.a(parcel);
        com.google.android.gms.common.internal.safeparcel.d.a(parcel, 1, a());
        // The interface is written back as its binder, or as null when absent.
        com.google.android.gms.common.internal.safeparcel.d.a(parcel, 2, this.b == null ? null : this.b.asBinder(), false);
        com.google.android.gms.common.internal.safeparcel.d.a(parcel, start);
    }
}
