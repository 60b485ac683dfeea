// Stand-in for the Play Games player data (see GamesApi); it travels in parcels as the games
// library's entities do.
package com.google.android.gms.games;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels four plain values, id, gamer tag, name and icon, in this order, while the library's
 * entity writes a field-tagged safe parcel, so the two formats cannot read each other.
 */
public class PlayerEntity implements Player, Parcelable {

    public static final Parcelable.Creator<PlayerEntity> CREATOR = new Parcelable.Creator<PlayerEntity>() {
        @Override
        public PlayerEntity createFromParcel(Parcel parcel) {
            return new PlayerEntity(parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readParcelable(Uri.class.getClassLoader(), Uri.class));
        }

        @Override
        public PlayerEntity[] newArray(int size) {
            return new PlayerEntity[size];
        }
    };

    private final String playerId;
    private final String displayName;
    private final String name;
    private final Uri iconImageUri;

    public PlayerEntity(String playerId, String displayName, String name, Uri iconImageUri) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.name = name;
        this.iconImageUri = iconImageUri;
    }

    @Override
    public String getPlayerId() {
        return playerId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Uri getIconImageUri() {
        return iconImageUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(playerId);
        parcel.writeString(displayName);
        parcel.writeString(name);
        parcel.writeParcelable(iconImageUri, flags);
    }
}
