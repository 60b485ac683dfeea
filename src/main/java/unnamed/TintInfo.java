package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Helper class that holds a ColorStateList along with its specified tint mode.
 */
public class TintInfo
{
    public ColorStateList tint;
    public PorterDuff.Mode tintMode;
    public boolean hasTintMode;
    public boolean hasTint;

    /**
     * Clears the color and mode together with their has-flags, so both fields read as unset.
     */
    public void reset()
    {
        tint = null;
        hasTint = false;
        tintMode = null;
        hasTintMode = false;
    }
}
