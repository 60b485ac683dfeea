// Stand-in for the Play Games credential of Firebase Authentication (see FirebaseAuth); the server
// auth code is not checked.
package com.google.firebase.auth;

public final class PlayGamesAuthProvider {

    private PlayGamesAuthProvider() {
    }

    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential();
    }
}
