// Stand-in for a sign-in credential of Firebase Authentication (see FirebaseAuth).
package com.google.firebase.auth;

public class AuthCredential {

    AuthCredential() {
    }
}
