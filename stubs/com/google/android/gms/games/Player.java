// Stand-in for a Play Games player (see GamesApi).
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {

    String getPlayerId();

    /** The gamer tag. */
    String getDisplayName();

    /** The person's name. */
    String getName();

    Uri getIconImageUri();
}
