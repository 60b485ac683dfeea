/*
 * Declares a raw, untyped item list and a Context-based factory that returns Object.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public interface ListProvider {

    List  getItems();
    Object    createView(Context context);

}
