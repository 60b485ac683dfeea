/*
 * A source accepts callbacks whose onResult method receives each Event result.
 */
package unnamed;

public interface ResultSource {
  void subscribe(ResultCallback callback);

  interface ResultCallback {
    void onResult(Event event);
  }
}
