// Stand-in for a second group of the Drive SDK's metadata fields (play-services-drive is not served):
// each field is named after its constant.
package com.google.android.gms.internal.drive;

import unnamed.NamedField;

public final class zzif {

    public static final NamedField zzld = new NamedField("zzld");
    public static final NamedField zzle = new NamedField("zzle");
    public static final NamedField zzlf = new NamedField("zzlf");
    public static final NamedField zzlg = new NamedField("zzlg");
    public static final NamedField zzlh = new NamedField("zzlh");
    public static final NamedField zzli = new NamedField("zzli");

    private zzif() {
    }
}
