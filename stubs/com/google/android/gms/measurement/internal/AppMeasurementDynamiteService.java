// Stand-in for the measurement SDK's dynamite service (not served). The measurement engine is not
// rebuilt: its core keeps no data, so a listener's answer is always an empty bundle.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzdi;

public class AppMeasurementDynamiteService {
    public final Core a = new Core();

    public static final class Core {
        private final Events events = new Events();

        public Events E() {
            return events;
        }
    }

    public static final class Events {
        public void A(zzdi listener, String name, String origin) {
            listener.onResult(new Bundle());
        }
    }
}
