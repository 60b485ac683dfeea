/*
 * Lazily created single shared instance carrying one boolean flag, enabled, which starts false.
 */
package unnamed;

public final class FlagHolder {

    public static FlagHolder instance;

    public boolean enabled = false;



    public static FlagHolder getInstance() {
        if (instance == null) {
            instance = new FlagHolder();
        }
        return instance;
    }
}
