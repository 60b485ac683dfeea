/*
 * Marks a Sink as a renderer without adding any members.
 */
package unnamed;

public interface Renderer extends Sink {}
