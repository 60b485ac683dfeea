// Stand-in for the Play Games error asking the user to share the friends list (see PlayerClient,
// which does not need that consent and never throws it).
package com.google.android.gms.games;

import android.app.PendingIntent;

public class FriendsResolutionRequiredException extends Exception {

    private final PendingIntent resolution;

    public FriendsResolutionRequiredException(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
