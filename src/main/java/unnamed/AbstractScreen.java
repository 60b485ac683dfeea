package unnamed;

/**
 * Base of BaseGameScreen; it declares nothing.
 */
public abstract class AbstractScreen {
}
