// Stand-in for the Play Games saved-games client (see GamesApi): snapshots by name in this device's
// preferences; one device has no conflicts.
package com.google.android.gms.games;

import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.snapshot.MetadataChange;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Keeps each snapshot as Base64 text in this device's preferences under the account id and name,
 * and ignores the conflict policy, while the library's client stores saved games with the Play
 * Games service and resolves conflicts by that policy.
 */
public class SnapshotsClient {

    private final SharedPreferences preferences;
    private final String prefix;

    SnapshotsClient(SharedPreferences preferences, GoogleSignInAccount account) {
        this.preferences = preferences;
        this.prefix = account.getId() + "/snapshot/";
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        String saved = preferences.getString(prefix + name, null);
        if (saved == null && !createIfNotFound) {
            return Tasks.forException(new FileNotFoundException("No saved game " + name));
        }
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, saved == null ? new byte[0] : Base64.decode(saved, Base64.NO_WRAP))));
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        return open(name, createIfNotFound);
    }

    public Task<Void> commitAndClose(Snapshot snapshot, MetadataChange metadataChange) {
        byte[] bytes;
        try {
            bytes = snapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        preferences.edit()
                .putString(prefix + snapshot.getName(), Base64.encodeToString(bytes, Base64.NO_WRAP))
                .putString(prefix + snapshot.getName() + "/description", metadataChange.getDescription())
                .apply();
        return Tasks.forResult(null);
    }

    public static class DataOrConflict<T> {

        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
