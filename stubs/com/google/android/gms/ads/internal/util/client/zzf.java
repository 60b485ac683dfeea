// Stand-in for the ads SDK's owner of a ping thread (not served: play-services-ads-lite has no classes).
package com.google.android.gms.ads.internal.util.client;

public class zzf {
}
