package unnamed;

import android.os.Build;
import android.os.ext.SdkExtensions;

/** The device's AdServices extension version; 0 before API 30, where there are no extensions. */
public final class ExtensionVersion {
    public static final ExtensionVersion INSTANCE = new ExtensionVersion();

    private ExtensionVersion() {
    }

    public int getVersion() {
        // SdkExtensions only exists from API 30, so older devices must not reach the call.
        return Build.VERSION.SDK_INT >= 30 ? SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES) : 0;
    }
}
