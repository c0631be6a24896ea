// Stand-in for the ads SDK's video options (not rebuilt here): only the type that ads.b.d holds.
package com.google.android.gms.ads;

public final class j {
}
