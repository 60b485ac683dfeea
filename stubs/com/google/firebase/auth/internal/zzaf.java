// Stand-in for firebase-auth's signed-in user as it travels in parcels (not served): a FirebaseUser
// whose uid, name and photo are written in that order.
package com.google.firebase.auth.internal;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.auth.FirebaseUser;

public class zzaf extends FirebaseUser implements Parcelable {

    public static final Parcelable.Creator<zzaf> CREATOR = new Parcelable.Creator<zzaf>() {
        @Override
        public zzaf createFromParcel(Parcel parcel) {
            return new zzaf(parcel.readString(), parcel.readString(),
                    parcel.readParcelable(Uri.class.getClassLoader(), Uri.class));
        }

        @Override
        public zzaf[] newArray(int size) {
            return new zzaf[size];
        }
    };

    public zzaf(String uid, String displayName, Uri photoUrl) {
        super(uid, displayName, photoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getUid());
        parcel.writeString(getDisplayName());
        parcel.writeParcelable(getPhotoUrl(), flags);
    }
}
