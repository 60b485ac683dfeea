// Stand-in for a Play Games achievement (not served): the 18 values that its creator,
// unnamed.AchievementEntityCreator, reads from a field-tagged parcel, kept by field id.
package com.google.android.gms.games.achievement;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.games.PlayerEntity;

import unnamed.AchievementEntityCreator;

public final class AchievementEntity extends AbstractSafeParcelable {

    public static final Parcelable.Creator<AchievementEntity> CREATOR = new AchievementEntityCreator();

    /** The values by field id; index 0 is unused. */
    private final Object[] fields;

    public AchievementEntity(String f1, int f2, String f3, String f4, Uri f5, String f6, Uri f7, String f8,
            int f9, String f10, PlayerEntity f11, int f12, int f13, String f14, long f15, long f16, float f17,
            String f18) {
        fields = new Object[] {null, f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14, f15, f16, f17, f18};
    }

    /** Each value under its field id; a null one is left out. */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        for (int id = 1; id < fields.length; id++) {
            Object value = fields[id];
            if (value instanceof Integer) {
                SafeParcelWriter.writeInt(parcel, id, (Integer) value);
            } else if (value instanceof Long) {
                SafeParcelWriter.writeLong(parcel, id, (Long) value);
            } else if (value instanceof Float) {
                SafeParcelWriter.writeFloat(parcel, id, (Float) value);
            } else if (value instanceof Parcelable) {
                SafeParcelWriter.writeParcelable(parcel, id, (Parcelable) value, flags, false);
            } else {
                SafeParcelWriter.writeString(parcel, id, (String) value, false);
            }
        }
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
