/*
 * Client builder for sign-in that creates a zbe client from GoogleSignInOptions and reports the
 * scopes those options imply.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbe;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.Collections;
import java.util.List;

public final class SignInClientBuilder extends ApiDescriptor.ClientBuilder {
    @Override // unnamed.ApiDescriptor.ClientBuilder
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings config, Object options, GoogleApiClient.ConnectionCallbacks connectedCallback, GoogleApiClient.OnConnectionFailedListener failedListener) {
        // options must be a GoogleSignInOptions or null; any other type makes this cast throw
        // ClassCastException.
        return new zbe(context, looper, config, (GoogleSignInOptions) options, connectedCallback, failedListener);
    }

    @Override // unnamed.ApiDescriptor.ClientBuilder
    public final List getImpliedScopes(Object options) {
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) options;
        // Null options imply no scopes, so callers get an empty immutable list instead of null.
        return googleSignInOptions == null ? Collections.emptyList() : googleSignInOptions.getScopes();
    }
}
