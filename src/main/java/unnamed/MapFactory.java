package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * New, empty, changeable maps that keep the order of insertion.
 */
public final class MapFactory {

    private MapFactory() {
    }

    public static Map create() {
        return new LinkedHashMap();
    }

    /**
     * Same as create; every call gives a new map.
     */
    public static Map newMap() {
        return create();
    }
}
