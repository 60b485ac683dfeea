// Stand-in for firebase-auth's answer to a sign-in that needs a second factor (not served): the
// enrolled factors, the session, the pending credential and the user, read by its creator,
// unnamed.MultiFactorResponseCreator, from field ids 1 to 6.
package com.google.firebase.auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.TotpMultiFactorInfo;
import com.google.firebase.auth.zzd;

import java.util.List;

import unnamed.MultiFactorResponseCreator;

public class zzal extends AbstractSafeParcelable {

    public static final Parcelable.Creator<zzal> CREATOR = new MultiFactorResponseCreator();

    private final List<PhoneMultiFactorInfo> phoneInfos;
    private final zzam session;
    private final String string;
    private final zzd credential;
    private final zzaf user;
    private final List<TotpMultiFactorInfo> totpInfos;

    public zzal(List<PhoneMultiFactorInfo> phoneInfos, zzam session, String string, zzd credential, zzaf user,
            List<TotpMultiFactorInfo> totpInfos) {
        this.phoneInfos = phoneInfos;
        this.session = session;
        this.string = string;
        this.credential = credential;
        this.user = user;
        this.totpInfos = totpInfos;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeTypedList(parcel, 1, phoneInfos, false);
        SafeParcelWriter.writeParcelable(parcel, 2, session, flags, false);
        SafeParcelWriter.writeString(parcel, 3, string, false);
        SafeParcelWriter.writeParcelable(parcel, 4, credential, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 5, user, flags, false);
        SafeParcelWriter.writeTypedList(parcel, 6, totpInfos, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
