// Stand-in for the ads SDK's marker annotation (not rebuilt here).
package com.google.android.gms.internal;

public @interface arp {
}
