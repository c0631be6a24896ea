// Stand-in for the ads SDK's safe-parcel writer (not rebuilt here): a length, then each field as its id and value.
package com.google.android.gms.common.internal.safeparcel;

import android.os.IBinder;
import android.os.Parcel;

public final class d {
    // Leaves room for the length and gives the position where the fields start.
    public static int a(Parcel parcel) {
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void a(Parcel parcel, int id, boolean value) {
        // Unlike the SDK's writer, the id is written alone, with no field size packed into its
        // header.
        parcel.writeInt(id);
        parcel.writeInt(value ? 1 : 0);
    }

    // A null binder is left out unless nulls are allowed.
    public static void a(Parcel parcel, int id, IBinder binder, boolean allowNull) {
        if (binder != null || allowNull) {
            parcel.writeInt(id);
            parcel.writeStrongBinder(binder);
        }
    }

    // Writes the fields' length in front of them.
    public static void a(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
