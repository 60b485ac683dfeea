package unnamed;

/**
 * Interface that provides network info based on user preferences.
 */
public interface NetworkPreferences {

    /**
     *
     * @return the user's preference for network usage.
     */
    int getNetworkPreference();

    /**
     *
     * @return {@code true} if roaming is allowed, {@code false} otherwise.
     */
    boolean isRoamingAllowed();

    /**
     *
     * @return the user's preference for battery usage.
     */
    int getBatteryUsagePreference();

}
