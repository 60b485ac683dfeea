package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.Collections;
import java.util.List;

public final class SignInClientBuilder extends ApiDescriptor.ClientBuilder {
    @Override // unnamed.ApiDescriptor.ClientBuilder
    public final ApiDescriptor.Client buildClient(Context context, Looper looper, ClientConfig config, Object options, ApiClient.ConnectedCallback connectedCallback, ApiClient.FailedListener failedListener) {
        // The options must be GoogleSignInOptions or the cast throws.
        return new SignInApiClient(context, looper, config, (GoogleSignInOptions) options, connectedCallback, failedListener);
    }

    @Override // unnamed.ApiDescriptor.ClientBuilder
    public final List getImpliedScopes(Object options) {
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) options;
        // Null options yield no scopes instead of throwing.
        return googleSignInOptions == null ? Collections.emptyList() : googleSignInOptions.getScopes();
    }
}
