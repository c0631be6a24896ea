// Stand-in for the ads SDK's remote interface held by ads.b.i (not rebuilt here).
package com.google.android.gms.internal;

import android.os.IInterface;

public interface ace extends IInterface {
}
