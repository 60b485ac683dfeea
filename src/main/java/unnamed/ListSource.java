/*
 * Abstract source whose only member returns its items as a raw List.
 */
package unnamed;

import java.util.List;

public abstract class ListSource {

    public abstract List items();
}
