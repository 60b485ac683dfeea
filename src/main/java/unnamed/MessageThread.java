/*
 * Background thread that, when started, hands its stored message to zza on a new zzr built with
 * null.
 */
package unnamed;

import com.google.android.gms.ads.internal.util.client.zzf;
import com.google.android.gms.ads.internal.util.client.zzr;

public final class MessageThread extends Thread {
    public final String message;

    public MessageThread(zzf owner, String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        new zzr(null).zza(this.message);
    }
}
