package unnamed;

/**
 * Marker of a Renderer's kind; it declares nothing.
 */
public interface Sink {
}
