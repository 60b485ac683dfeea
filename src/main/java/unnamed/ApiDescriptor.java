package unnamed;

import com.google.android.gms.common.api.Api;

/**
 * The parts of a Play services API that its clients are built from.
 */
public final class ApiDescriptor {
    /**
     * A holder for the nested types only; the private constructor keeps it from being
     * instantiated.
     */
    private ApiDescriptor() {
    }

    /**
     * A connection to the API's service.
     */
    public interface Client extends Api.Client {
    }

    /**
     * Builds the API's client.
     */
    public abstract static class ClientBuilder extends Api.AbstractClientBuilder {
    }
}
