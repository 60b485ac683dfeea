// Stand-in for the ads SDK's pinger (not served: play-services-ads-lite has no classes): ad
// services are not rebuilt, so the message is taken and nothing is sent.
package com.google.android.gms.ads.internal.util.client;

import android.content.Context;

public class zzr {

    public zzr(Context context) {
    }

    public void zza(String message) {
    }
}
