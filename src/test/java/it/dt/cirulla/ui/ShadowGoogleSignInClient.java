package it.dt.cirulla.ui;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the Google Play services app's answer to a silent sign-in, which this host lacks:
 * Google's sign-in library asks that app, and it answers with the account the library keeps for a
 * player who signed in before, or with "sign-in required" when there is none.
 */
@Implements(GoogleSignInClient.class)
public class ShadowGoogleSignInClient {

    /**
     * The client this shadow stands for. Its application context reaches the store that
     * getLastSignedInAccount reads.
     */
    @RealObject
    GoogleSignInClient client;

    /**
     * Returns a finished task, never a pending one. It holds the stored account, or fails with
     * SIGN_IN_REQUIRED when no account is stored.
     */
    @Implementation
    protected Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(client.getApplicationContext());
        return account != null ? Tasks.forResult(account)
                : Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
