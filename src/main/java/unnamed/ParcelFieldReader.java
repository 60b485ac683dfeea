/*
 * Exposes five of ParcelReader's static calls under other names, with identical behaviour.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * The same reader as ParcelReader, under the names that some creators use.
 */
public final class ParcelFieldReader extends ParcelReader {
    /**
     * Private, so the class serves only its static methods.
     */
    private ParcelFieldReader() {
    }

    public static int readObjectHeader(Parcel parcel) {
        return validateObjectHeader(parcel);
    }

    public static int readFieldHeader(Parcel parcel) {
        return readHeader(parcel);
    }

    public static void skipField(Parcel parcel, int header) {
        skipUnknownField(parcel, header);
    }

    public static String readString(Parcel parcel, int header) {
        return createString(parcel, header);
    }

    public static <T extends Parcelable> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return createParcelable(parcel, header, creator);
    }

    /**
     * ParcelReader has no int, long or float reader, so these three call SafeParcelReader
     * directly.
     */
    public static int readInt(Parcel parcel, int header) {
        return SafeParcelReader.readInt(parcel, header);
    }

    public static long readLong(Parcel parcel, int header) {
        return SafeParcelReader.readLong(parcel, header);
    }

    public static float readFloat(Parcel parcel, int header) {
        return SafeParcelReader.readFloat(parcel, header);
    }
}
