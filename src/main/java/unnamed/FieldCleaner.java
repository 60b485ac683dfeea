package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;

/**
 * Drops what a data holder keeps under this cleaner's key in its metadata.
 */
public class FieldCleaner {
    private final String key;

    public FieldCleaner(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void clean(DataHolder dataHolder) {
        Bundle metadata = dataHolder.getMetadata();
        // A holder without metadata has nothing to drop, and removing an absent key does nothing.
        if (metadata != null) {
            metadata.remove(key);
        }
    }
}
