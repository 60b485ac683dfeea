package unnamed;

import android.util.Log;

/**
 * The app's log: every message goes to logcat under the "Cirulla" tag, like the direct Log calls
 * of the other classes.
 */
public class AppLog {

	public static void log(String message) {
		Log.d("Cirulla", message);
	}

	/**
	 * Logs at verbose level, one step below the debug level that log uses.
	 */
	public static void debug(String message) {
		Log.v("Cirulla", message);
	}
}
