package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.fido2.api.common.AuthenticationExtensionsCredPropsOutputs;

/**
 * Reads AuthenticationExtensionsCredPropsOutputs from a parcel.
 */
public final class CredPropsOutputsCreator
        implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel src) {
        int parcelable = ParcelReader.validateObjectHeader(src);
        // Stays false if field 1 is absent.
        boolean z = false;
        while (src.dataPosition() < parcelable) {
            int optionalHeader = ParcelReader.readHeader(src);
            // Only field 1 holds the boolean. Any other id is skipped so that extra fields do not
            // break reading.
            if (ParcelReader.getFieldId(optionalHeader) != 1) {
                ParcelReader.skipUnknownField(src, optionalHeader);
            } else {
                z = ParcelReader.readBoolean(src, optionalHeader);
            }
        }
        // Checks that reading stopped exactly at the object's end.
        ParcelReader.ensureAtEnd(src, parcelable);
        return new AuthenticationExtensionsCredPropsOutputs(z);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthenticationExtensionsCredPropsOutputs[size];
    }
}
