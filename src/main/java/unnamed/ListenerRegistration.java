package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A registered listener.
 */
public abstract class ListenerRegistration {

  /**
   * The key for the listener.
   */
  private final ListenerHolder.ListenerKey listenerKey;

  /**
   * Creates a new ListenerRegistration instance.
   *
   * @param listenerKey the listener key for this registration.
   */
  public ListenerRegistration(ListenerHolder.ListenerKey listenerKey) {
    // The key is fixed when the registration is created and never changes afterwards.
    this.listenerKey = listenerKey;
  }

  /**
   * Get the listener key for registered listener.
   */
  public ListenerHolder.ListenerKey getListenerKey() {
    return listenerKey;
  }

  /**
   * Unregister the previously registered listener.
   */
  public abstract void unregisterListener(
          Api.AnyClient baseClient, TaskCompletionSource taskCompletionSource);
}
