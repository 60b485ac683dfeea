// Stand-in for the ads SDK's URL pinger (not served: play-services-ads-lite has no classes): an HTTP
// GET of the URL whose failures are logged.
package com.google.android.gms.ads.internal.util.client;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class zzr {
    static final String TAG = "Ads";

    public zzr(Context context) {
        // The ping needs no context.
    }

    public void zza(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    Log.w(TAG, "Ping of " + url + " answered HTTP " + code);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Ping of " + url + " failed", e);
        }
    }
}
