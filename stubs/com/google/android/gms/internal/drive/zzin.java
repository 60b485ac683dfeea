// Stand-in for a third group of the Drive SDK's metadata fields (play-services-drive is not served):
// each field is named after its constant.
package com.google.android.gms.internal.drive;

import unnamed.NamedField;

public final class zzin {

    public static final NamedField zzlk = new NamedField("zzlk");
    public static final NamedField zzll = new NamedField("zzll");

    private zzin() {
    }
}
