/*
 * Rebuilds an AchievementEntity from a Parcel written as a sequence of tagged fields. The object
 * header gives the position where the object's data ends. The loop reads one field header at a
 * time, uses its field id to choose which local receives the value, and skips ids it does not
 * know. After the loop the position is checked against that end, and the 18 collected values go to
 * the AchievementEntity constructor in field-id order. newArray supplies typed arrays for the
 * Parcelable machinery.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.achievement.AchievementEntity;

public final class AchievementEntityCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // End position of this object's data; both the loop condition and the final check depend
        // on it.
        int end = ParcelFieldReader.readObjectHeader(parcel);
        String stringField1 = null;
        String stringField3 = null;
        String stringField4 = null;
        Uri uriField5 = null;
        String stringField6 = null;
        Uri uriField7 = null;
        String stringField8 = null;
        String stringField10 = null;
        PlayerEntity playerEntity = null;
        String stringField14 = null;
        String stringField18 = null;
        long longField15 = 0;
        long longField16 = 0;
        int intField2 = 0;
        int intField9 = 0;
        int intField12 = 0;
        int intField13 = 0;
        // Field 17 defaults to -1.0f when absent, unlike the other numbers, which default to 0,
        // and the references, which stay null.
        float floatField17 = -1.0f;
        while (parcel.dataPosition() < end) {
            int header = ParcelFieldReader.readFieldHeader(parcel);
            // Fields may arrive in any order; if an id repeats, the later value overwrites the
            // earlier one.
            switch (ParcelFieldReader.getFieldId(header)) {
                case 1:
                    stringField1 = ParcelFieldReader.readString(parcel, header);
                    break;
                case 2:
                    intField2 = ParcelFieldReader.readInt(parcel, header);
                    break;
                case 3:
                    stringField3 = ParcelFieldReader.readString(parcel, header);
                    break;
                case 4:
                    stringField4 = ParcelFieldReader.readString(parcel, header);
                    break;
                case 5:
                    uriField5 = ParcelFieldReader.readParcelable(parcel, header, Uri.CREATOR);
                    break;
                case 6:
                    stringField6 = ParcelFieldReader.readString(parcel, header);
                    break;
                case 7:
                    uriField7 = ParcelFieldReader.readParcelable(parcel, header, Uri.CREATOR);
                    break;
                case 8:
                    stringField8 = ParcelFieldReader.readString(parcel, header);
                    break;
                case 9:
                    intField9 = ParcelFieldReader.readInt(parcel, header);
                    break;
                case 10:
                    stringField10 = ParcelFieldReader.readString(parcel, header);
                    break;
                case 11:
                    playerEntity = ParcelFieldReader.readParcelable(parcel, header, PlayerEntity.CREATOR);
                    break;
                case 12:
                    intField12 = ParcelFieldReader.readInt(parcel, header);
                    break;
                case 13:
                    intField13 = ParcelFieldReader.readInt(parcel, header);
                    break;
                case 14:
                    stringField14 = ParcelFieldReader.readString(parcel, header);
                    break;
                case 15:
                    longField15 = ParcelFieldReader.readLong(parcel, header);
                    break;
                case 16:
                    longField16 = ParcelFieldReader.readLong(parcel, header);
                    break;
                case 17:
                    floatField17 = ParcelFieldReader.readFloat(parcel, header);
                    break;
                case 18:
                    stringField18 = ParcelFieldReader.readString(parcel, header);
                    break;
                default:
                    // Skipping unknown ids lets a parcel carry fields this creator does not read
                    // without disturbing the ones it does.
                    ParcelFieldReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelFieldReader.ensureAtEnd(parcel, end);
        // Argument order follows field ids 1 to 18, so adding a field means changing both the
        // switch and this call.
        return new AchievementEntity(stringField1, intField2, stringField3, stringField4, uriField5, stringField6, uriField7, stringField8, intField9, stringField10, playerEntity, intField12, intField13, stringField14, longField15, longField16, floatField17, stringField18);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // Array of the concrete type, so callers get AchievementEntity slots rather than plain
        // Object ones.
        return new AchievementEntity[size];
    }
}
