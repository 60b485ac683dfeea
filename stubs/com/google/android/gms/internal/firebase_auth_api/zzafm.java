// Stand-in for firebase-auth's token response (not served): a token's lifetime and issue time.
package com.google.android.gms.internal.firebase_auth_api;

public class zzafm {
    private final long expiresInSeconds;
    private final long issuedAtMillis;

    public zzafm(long expiresInSeconds, long issuedAtMillis) {
        this.expiresInSeconds = expiresInSeconds;
        this.issuedAtMillis = issuedAtMillis;
    }

    public long zza() {
        return expiresInSeconds;
    }

    public long zzb() {
        return issuedAtMillis;
    }
}
