// Stand-in for the Play Games player data (see GamesApi).
package com.google.android.gms.games;

import android.net.Uri;

public class PlayerEntity implements Player {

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
}
