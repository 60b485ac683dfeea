package unnamed;

import android.util.DisplayMetrics;

import it.dt.cirulla.ui.CustomApplication;

public abstract class ScreenUtils {

    /**
     * The diagonal of the screen in inches, from its size in pixels and its density.
     */
    public static double getScreenSizeInches() {
        DisplayMetrics metrics = CustomApplication.getContext().getResources().getDisplayMetrics();
        // For example, 1080 by 1920 px at 400 dpi is 2.7 by 4.8 inches, a diagonal of about 5.5.
        return Math.hypot(metrics.widthPixels / (double) metrics.xdpi, metrics.heightPixels / (double) metrics.ydpi);
    }
}
