// Stand-in for the ads SDK's start-up (not rebuilt here): it keeps the app id it was started with; no ad is fetched.
package com.google.android.gms.internal;

import android.content.Context;

public final class adg {
    private static final adg instance = new adg();
    private String appId;

    public static adg a() {
        return instance;
    }

    public void a(Context context, String appId, adi settings) {
        this.appId = appId;
    }

    public String b() {
        return appId;
    }
}
