package unnamed;

import android.animation.ValueAnimator;
import android.os.Build;

import it.dt.cirulla.ui.SettingsActivity;

/**
 * Animation timings of the board, from the game speed setting (0 slowest .. 100 fastest): a card
 * slides in 600 ms at 0, 400 ms at the default 50 and 200 ms at 100.
 */
public class TimingConfig {

	public static final int DEFAULT_SPEED = 50;
	/**
	 * Created on first use; call init to read the speed setting.
	 */
	public static TimingConfig instance;
	/**
	 * 400 ms, the default speed's duration, until reset reads the setting.
	 */
	public long slideDuration = 400L;

	public static synchronized TimingConfig getInstance() {
		if (instance == null) {
			instance = new TimingConfig();
		}
		return instance;
	}

	public void init() {
		reset();
	}

	/**
	 * Reads the speed setting again.
	 */
	public void reset() {
		// Clamped to 0..100, so the slide stays between 200 and 600 ms; for example, 75 gives 300
		// ms.
		slideDuration = 600L - 4L * Math.max(0, Math.min(100, SettingsActivity.speedGame));
	}

	public int getDefaultSpeed() {
		return DEFAULT_SPEED;
	}

	public long getSlideDuration() {
		return slideDuration;
	}

	public long getScaleDuration() {
		// Three quarters of the slide: 300 ms when the slide is 400 ms.
		return slideDuration * 3 / 4;
	}

	public long getPlaceholderDuration() {
		return slideDuration;
	}

	/**
	 * False when the system has animator durations switched off (a setting of Android 8 and
	 * later); the board then uses its view animations.
	 */
	public boolean useAnimators() {
		// Before Android 8 this always returns true.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ValueAnimator.areAnimatorsEnabled();
	}
}
