package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A registered listener.
 */
public abstract class ListenerRegistration {

  /**
   * The key for the listener.
   */
  private final mo.a listenerKey;

  /**
   * Creates a new ListenerRegistration instance.
   *
   * @param listenerKey the listener key for this registration.
   */
  public ListenerRegistration(mo.a listenerKey) {
    // The key is fixed when the registration is created and never changes afterwards.
    this.listenerKey = listenerKey;
  }

  /**
   * Get the listener key for registered listener.
   */
  public mo.a getListenerKey() {
    return listenerKey;
  }

  /**
   * Unregister the previously registered listener.
   */
  public abstract void unregisterListener(
          l1.b baseClient, TaskCompletionSource taskCompletionSource);
}
