// Stand-in for the ads SDK's video controller interface (not rebuilt here).
package com.google.android.gms.internal;

import android.os.RemoteException;

public interface acs {
    void a(adw callbacks) throws RemoteException;
}
