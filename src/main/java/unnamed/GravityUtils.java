/*
 * Static wrappers that forward straight to android.view.Gravity. They place a w-by-h object inside
 * a container rectangle, resolve relative gravity to absolute gravity for a layout direction, and
 * fit an object into a display area.
 */
package unnamed;

import android.graphics.Rect;
import android.view.Gravity;

/**
 * Static helpers that delegate to {@link Gravity}.
 */
public abstract class GravityUtils {

  /**
   * See {@link Gravity#apply(int, int, int, Rect, Rect, int)}
   */
  public static void applyGravity(int gravity, int w, int h, Rect container, Rect outRect,
      int layoutDirection) {
    // Goes through GravityApplier.apply, which makes the same Gravity.apply call.
    GravityApplier.apply(gravity, w, h, container, outRect, layoutDirection);
  }

  /**
   * See {@link Gravity#getAbsoluteGravity(int, int)}
   */
  public static int getAbsoluteGravity(int gravity, int layoutDirection) {
    return Gravity.getAbsoluteGravity(gravity, layoutDirection);
  }

  public abstract static class GravityApplier {

    public static void apply(int gravity, int w, int h, Rect container, Rect outRect, int layoutDirection) {
      Gravity.apply(gravity, w, h, container, outRect, layoutDirection);
    }

    public static void applyDisplay(int gravity, Rect display, Rect inoutObj, int layoutDirection) {
      // Gravity.applyDisplay adjusts inoutObj in place so that it fits within display.
      Gravity.applyDisplay(gravity, display, inoutObj, layoutDirection);
    }

    public static void applyWithOffsets(int gravity, int w, int h, Rect container, int xAdj, int yAdj,
        Rect outRect, int layoutDirection) {
      // Passes xAdj and yAdj to Gravity's offset overload, which shifts the placed position by
      // them.
      Gravity.apply(gravity, w, h, container, xAdj, yAdj, outRect, layoutDirection);
    }
  }
}
