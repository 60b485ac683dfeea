// Stand-in for the measurement SDK's app metadata parcel (not served): AppLaunchTask only hands it on.
package com.google.android.gms.measurement.internal;

public class zzn {
}
