// Stand-in for the Drive SDK's metadata fields (play-services-drive is not served):
// each field is named after its constant.
package com.google.android.gms.internal.drive;

import unnamed.NamedField;

public final class zzhs {

    public static final NamedField zzjl = new NamedField("zzjl");
    public static final NamedField zzjm = new NamedField("zzjm");
    public static final NamedField zzjn = new NamedField("zzjn");
    public static final NamedField zzjo = new NamedField("zzjo");
    public static final NamedField zzjp = new NamedField("zzjp");
    public static final NamedField zzjq = new NamedField("zzjq");
    public static final NamedField zzjr = new NamedField("zzjr");
    public static final NamedField zzjs = new NamedField("zzjs");
    public static final NamedField zzjt = new NamedField("zzjt");
    public static final NamedField zzju = new NamedField("zzju");
    public static final NamedField zzjv = new NamedField("zzjv");
    public static final NamedField zzjw = new NamedField("zzjw");
    public static final NamedField zzjx = new NamedField("zzjx");
    public static final NamedField zzjy = new NamedField("zzjy");
    public static final NamedField zzjz = new NamedField("zzjz");
    public static final NamedField zzka = new NamedField("zzka");
    public static final NamedField zzkb = new NamedField("zzkb");
    public static final NamedField zzkc = new NamedField("zzkc");
    public static final NamedField zzkd = new NamedField("zzkd");
    public static final NamedField zzke = new NamedField("zzke");
    public static final NamedField zzkf = new NamedField("zzkf");
    public static final NamedField zzkg = new NamedField("zzkg");
    public static final NamedField zzkh = new NamedField("zzkh");
    public static final NamedField zzki = new NamedField("zzki");
    public static final NamedField zzkj = new NamedField("zzkj");
    public static final NamedField zzkk = new NamedField("zzkk");
    public static final NamedField zzkl = new NamedField("zzkl");
    public static final NamedField zzkm = new NamedField("zzkm");
    public static final NamedField zzkn = new NamedField("zzkn");
    public static final NamedField zzko = new NamedField("zzko");
    public static final NamedField zzkp = new NamedField("zzkp");
    public static final NamedField zzkq = new NamedField("zzkq");
    public static final NamedField zzkr = new NamedField("zzkr");
    public static final NamedField zzks = new NamedField("zzks");
    public static final NamedField zzkt = new NamedField("zzkt");
    public static final NamedField zzku = new NamedField("zzku");
    public static final NamedField zzkv = new NamedField("zzkv");
    public static final NamedField zzkw = new NamedField("zzkw");
    public static final NamedField zzkx = new NamedField("zzkx");
    public static final NamedField zzky = new NamedField("zzky");
    public static final NamedField zzkz = new NamedField("zzkz");
    public static final NamedField zzla = new NamedField("zzla");
    public static final NamedField zzlb = new NamedField("zzlb");

    private zzhs() {
    }
}
