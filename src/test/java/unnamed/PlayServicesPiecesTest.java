/*
 * Tests adapters that sit between the app and Play services classes. They cover a wrapper around a
 * pending result, a callback that hands results to a ResultHolder, the sign-in client builder, a
 * registry of named fields whose cleaners strip DataHolder metadata, and a task that releases a
 * bound service after a delay. Several tests build real library objects (BasePendingResult,
 * DataHolder, GoogleSignInOptions) so the adapters run against actual library behaviour. The
 * release test reads Robolectric's record of unbound connections to see when unbinding happens and
 * how often.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.drive.zzhs;
import com.google.android.gms.internal.drive.zzin;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesPiecesTest {

    /** A pending result as Play services makes one. */
    static class Pending extends BasePendingResult<Status> implements ResultHandle {
        /**
         * The main looper is the one the test itself runs on under Robolectric.
         */
        Pending() {
            super(Looper.getMainLooper());
        }

        /**
         * Status is also the result type here, so a failed result is simply the failure status
         * passed in.
         */
        @Override
        protected Status createFailedResult(Status status) {
            return status;
        }
    }

    @Test
    public void pendingResultWrapperHandsOnItsResult() {
        Pending pending = new Pending();
        PendingResultWrapper wrapper = new PendingResultWrapper(pending);
        List<Status> heard = new ArrayList<>();
        // The listener is registered before any result exists, so it must be called when setResult
        // runs.
        wrapper.addStatusListener(heard::add);
        pending.setResult(Status.RESULT_SUCCESS);
        assertEquals(List.of(Status.RESULT_SUCCESS), heard);
        // A zero timeout is enough because the result is already set.
        assertSame(Status.RESULT_SUCCESS, wrapper.await(0, TimeUnit.MILLISECONDS));
    }

    @Test
    public void resultHolderCallbackDeliversToItsHolderAndNeedsOne() {
        List<Object> results = new ArrayList<>();
        ResultHolder holder = new ResultHolder() {
            @Override
            public void setResult(Object result) {
                results.add(result);
            }

            @Override
            public void setFailedResult(Status status) {
            }
        };
        // The anonymous subclass forwards onResult to deliverResult, and that call must reach the
        // holder's setResult.
        new ResultHolderCallback(holder) {
            @Override
            public void onResult(Status status) {
                deliverResult(status);
            }
        }.onResult(Status.RESULT_CANCELED);
        assertEquals(List.of(Status.RESULT_CANCELED), results);
        // Constructing with a null holder fails at once with exactly this message.
        NullPointerException e = assertThrows(NullPointerException.class, () -> new ResultHolderCallback(null) {
            @Override
            public void onResult(Status status) {
            }
        });
        assertEquals("Holder must not be null", e.getMessage());
    }

    @Test
    public void signInClientBuilderBuildsTheSignInClientWithTheOptionsScopes() {
        Context context = RuntimeEnvironment.getApplication();
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        SignInClientBuilder builder = new SignInClientBuilder();
        GoogleApiClient.ConnectionCallbacks callbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle hint) {
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }
        };
        // The builder gets default ClientSettings and no-op callbacks, because only whether the
        // client offers sign-in is checked.
        Api.Client client = builder.buildClient(context, Looper.getMainLooper(), ClientSettings.createDefault(context), options,
                callbacks, result -> { });
        assertTrue(client.providesSignIn());
        // Implied scopes are the options' own scopes, and null options give an empty list instead
        // of failing.
        assertEquals(options.getScopes(), builder.getImpliedScopes(options));
        assertEquals(Collections.emptyList(), builder.getImpliedScopes(null));
    }

    /**
     * Builds a one-row DataHolder with a null icon column around the given metadata bundle, so the
     * caller can inspect that bundle after cleaning.
     */
    private static DataHolder players(Bundle metadata) {
        ContentValues row = new ContentValues();
        row.put("player_id", "p1");
        row.put("display_name", "Tag");
        row.put("name", "Anna");
        row.putNull("icon_image_uri");
        return DataHolder.builder(new String[] {"player_id", "display_name", "name", "icon_image_uri"})
                .withRow(row).build(0, metadata);
    }

    @Test
    public void fieldRegistryFindsAFieldByNameAndTakesEachNameAndKeyOnce() {
        // Registered fields are found by name, and an unregistered name such as title gives null.
        assertSame(zzhs.zzjl, FieldRegistry.getField("zzjl"));
        assertSame(zzin.zzll, FieldRegistry.getField("zzll"));
        assertNull(FieldRegistry.getField("title"));
        // Registering a second field under an existing name throws and leaves the first field in
        // place.
        assertThrows(IllegalArgumentException.class, () -> FieldRegistry.registerField(new NamedField("zzjl")));
        assertSame(zzhs.zzjl, FieldRegistry.getField("zzjl"));
        // A cleaner for a key that already has one is rejected with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> FieldRegistry.registerCleaner(new FieldCleaner("zzlc")));
    }

    @Test
    public void fieldRegistryCleanersDropWhatTheHolderKeepsUnderTheirKeys() {
        Bundle metadata = new Bundle();
        metadata.putInt("zzlc", 1);
        metadata.putInt("default", 2);
        metadata.putInt("other", 3);
        // Only zzlc and default are removed, so those are the keys the registered cleaners cover,
        // and other is left untouched.
        FieldRegistry.cleanAll(players(metadata));
        assertEquals(Collections.singleton("other"), metadata.keySet());
    }

    @Test
    public void releaseTaskReleasesItsOwnersServiceOnceOnItsHostsThread() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // The owner holds the connection that ReleaseTask will unbind, and the intent names its
        // service class by string.
        ServiceOwner owner = new ServiceOwner(context, new Intent().setClassName(context, "unnamed.TestService"), connection);
        ReleaseTask task = new ReleaseTask(owner, new TaskHost(Looper.getMainLooper()));
        // Nothing is unbound before the delay passes, and after 100 ms on the main looper the
        // connection has been unbound once.
        task.runAfter(100);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of(connection), shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections());
        // Running the task again directly does not unbind a second time, so the service is
        // released only once.
        task.execute();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
