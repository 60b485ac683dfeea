// Stand-in for Firebase Authentication (sign-in services are not rebuilt): signing in with a
// credential succeeds and gives a user for the Google account signed in on this device; signing
// out clears it.
package com.google.firebase.auth;

import android.app.ActivityThread;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    /**
     * Held in memory only, so a restart signs out; Firebase Authentication keeps the user across
     * restarts.
     */
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(ActivityThread.currentApplication());
        if (credential == null || account == null) {
            return Tasks.forException(new IllegalStateException("No Google account is signed in"));
        }
        currentUser = new FirebaseUser(account.getId(), account.getDisplayName(), account.getPhotoUrl());
        return Tasks.forResult(currentUser);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
