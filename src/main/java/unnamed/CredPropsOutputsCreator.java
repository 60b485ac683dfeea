/*
 * Rebuilds an AuthenticationExtensionsCredPropsOutputs from a Parcel. It reads the object header
 * to find where the object ends, then walks the fields one by one, keeping field 1 as the boolean
 * and skipping every other field. Finally it checks that the read position landed exactly on that
 * end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.fido2.api.common.AuthenticationExtensionsCredPropsOutputs;

public final class CredPropsOutputsCreator
        implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel src) {
        int end = ParcelReader.validateObjectHeader(src);
        // Stays false when field 1 is absent from the parcel.
        boolean value = false;
        while (src.dataPosition() < end) {
            int header = ParcelReader.readHeader(src);
            if (ParcelReader.getFieldId(header) != 1) {
                ParcelReader.skipUnknownField(src, header);
            } else {
                value = ParcelReader.readBoolean(src, header);
            }
        }
        ParcelReader.ensureAtEnd(src, end);
        return new AuthenticationExtensionsCredPropsOutputs(value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthenticationExtensionsCredPropsOutputs[size];
    }
}
