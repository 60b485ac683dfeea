/*
 * Rebuilds a zzal from a Parcel in the field-tagged layout read through ParcelReader. It finds the
 * object's end and decodes each field by its id until it reaches that end, skipping unknown ids.
 * It checks the final position before constructing the result.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.TotpMultiFactorInfo;
import com.google.firebase.auth.internal.zzaf;
import com.google.firebase.auth.internal.zzal;
import com.google.firebase.auth.internal.zzam;
import com.google.firebase.auth.zzd;

import java.util.ArrayList;

public final class MultiFactorResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        // Any field missing from the parcel stays null when it is passed to the zzal constructor.
        ArrayList phoneInfos = null;
        zzam sessionData = null;
        String str = null;
        zzd credentialData = null;
        zzaf userData = null;
        ArrayList totpInfos = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            // Ids 1 and 6 are typed lists of phone and TOTP multi-factor info, id 3 is a string,
            // and ids 2, 4 and 5 are nested parcelables. A repeated id overwrites the earlier
            // value.
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    phoneInfos = ParcelReader.createTypedList(parcel, header, PhoneMultiFactorInfo.CREATOR);
                    break;
                case 2:
                    sessionData = ParcelReader.createParcelable(parcel, header, zzam.CREATOR);
                    break;
                case 3:
                    str = ParcelReader.createString(parcel, header);
                    break;
                case 4:
                    credentialData = ParcelReader.createParcelable(parcel, header, zzd.CREATOR);
                    break;
                case 5:
                    userData = ParcelReader.createParcelable(parcel, header, zzaf.CREATOR);
                    break;
                case 6:
                    totpInfos = ParcelReader.createTypedList(parcel, header, TotpMultiFactorInfo.CREATOR);
                    break;
                default:
                    // Skipping by header keeps parcels that were written with extra fields
                    // readable.
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new zzal(phoneInfos, sessionData, str, credentialData, userData, totpInfos);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzal[i];
    }
}
