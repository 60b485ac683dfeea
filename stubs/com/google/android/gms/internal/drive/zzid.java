// Stand-in for the Drive SDK's cleaner of what a metadata buffer keeps in its holder
// (play-services-drive is not served): it drops the holder's metadata under its key.
package com.google.android.gms.internal.drive;

import unnamed.FieldCleaner;

public final class zzid {

    public static final FieldCleaner zzlc = new FieldCleaner("zzlc");

    private zzid() {
    }
}
