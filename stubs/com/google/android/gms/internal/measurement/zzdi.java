// Stand-in for the measurement SDK's result listener (not served): it receives a bundle.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public interface zzdi {
    void onResult(Bundle result);
}
