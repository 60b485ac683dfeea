/*
 * Holds a name and a list of items. The builder starts from an empty name and a new ArrayList, and
 * build wraps the current list in an unmodifiable view. EMPTY is a config built from those
 * defaults. The public constructor stores whatever list it is given.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Config {
    public static final Config EMPTY = new ConfigBuilder().build();

    public final String name;
    public final List items;

    public Config(String name, List items) {
        this.name = name;
        this.items = items;
    }

    public static ConfigBuilder builder() {
        return new ConfigBuilder();
    }

    public List getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public static final class ConfigBuilder {

        public String name = "";
        public List items = new ArrayList<>();

        /** Build a config object with the contents of this builder. */
        public Config build() {
            // The wrapper is a read-only view of the builder's list, not a copy, so later changes
            // to that list still show through.
            return new Config(name, Collections.unmodifiableList(items));
        }

        public ConfigBuilder items(List items) {
            this.items = items;
            return this;
        }

        public ConfigBuilder name(String name) {
            this.name = name;
            return this;
        }
    }
}
