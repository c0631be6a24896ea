// Stand-in for the ads SDK's CREATOR of ads.b.i (not rebuilt here): reads back what safeparcel.d wrote, by field id.
package com.google.android.gms.ads.b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class k implements Parcelable.Creator<i> {
    @Override
    public i createFromParcel(Parcel parcel) {
        int end = parcel.readInt();
        end += parcel.dataPosition();
        boolean value = false;
        IBinder binder = null;
        while (parcel.dataPosition() < end) {
            int id = parcel.readInt();
            if (id == 1) {
                value = parcel.readInt() != 0;
            } else if (id == 2) {
                binder = parcel.readStrongBinder();
            } else {
                // An unknown id ends the read here, whereas the SDK's reader skips just that
                // field.
                parcel.setDataPosition(end);
            }
        }
        return new i(value, binder);
    }

    @Override
    public i[] newArray(int size) {
        return new i[size];
    }
}
