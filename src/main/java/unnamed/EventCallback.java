/*
 * Callback that receives an event as two strings, a Bundle and a long.
 */
package unnamed;

import android.os.Bundle;

public interface EventCallback {
    void onEvent(String s, String s1, Bundle bundle, long l);
}
