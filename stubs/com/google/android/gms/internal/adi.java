// Stand-in for the ads SDK's start-up settings (not rebuilt here).
package com.google.android.gms.internal;

public final class adi {
}
