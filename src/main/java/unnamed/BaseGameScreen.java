/*
 * Abstract screen type that extends AbstractScreen and adds no members.
 */
package unnamed;

public abstract class BaseGameScreen extends AbstractScreen {
}
