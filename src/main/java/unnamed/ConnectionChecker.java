package unnamed;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Whether the device is online: some network interface other than loopback is up.
 */
public final class ConnectionChecker {

    private ConnectionChecker() {
    }

    public static boolean isConnected() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
