package unnamed;

import android.adservices.measurement.DeletionRequest;

/**
 * Factory for creating Deletion requests.
 */
public abstract class DeletionRequestFactory {
    public DeletionRequestFactory() {
    }

    /**
     * Obtain an instance of {@link DeletionRequest.Builder}.
     *
     * @return a new {@link DeletionRequest.Builder}
     */
    public static DeletionRequest.Builder builder() {
        return new DeletionRequest.Builder();
    }
}
