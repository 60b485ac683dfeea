/*
 * Client that can also be released and given a connection listener.
 */
package unnamed;

public interface AuthClient extends ApiDescriptor.Client {
    void release();

    void setConnectionListener(ConnectionListener listener);
}
