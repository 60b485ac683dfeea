/*
 * Static helpers turn the byte codes used for table sides and card suits into opposite sides and
 * display names, and turn a numeric game speed into a localized label read from the application's
 * string resources. Side codes 0 and 1 name the two table edges, and every other value collapses
 * to 2, the center.
 */
package unnamed;

import android.content.res.Resources;

import it.dt.cirulla.ui.CustomApplication;
import it.dt.cirulla.ui.R;

public abstract class CardUtils {
    public static final boolean alwaysTrue;
    public static boolean enabledByDefault;

    static {
        alwaysTrue = true;
        enabledByDefault = true;
    }

    /**
     * Swaps 0 and 1; any other input, including 2 itself, returns 2.
     */
    public static byte opposite(byte side) {
        byte position;
        if (side == 0) {
            position = 1;
        } else if (side == 1) {
            position = 0;
        } else {
            position = 2;
        }
        return position;
    }

    public static String positionName(byte side) {
        String position;
        if (side == 0) {
            position = "TOP";
        } else if (side == 1) {
            position = "BOTTOM";
        } else {
            position = "CENTER";
        }
        return position;
    }

    /**
     * The byte is matched against character codes, so 'b' is 98; any unknown code falls back to
     * "Niente".
     */
    public static String suitName(byte suit) {
        return switch (suit) {
            case 'b' -> "Bastoni";
            case 'c' -> "Coppe";
            case 'd' -> "Denara";
            case 's' -> "Spade";
            default -> "Niente";
        };

    }

    /**
     * Thresholds are exclusive: 33 is slow, 34 through 76 is normal, and 77 is fast. The label is
     * looked up on each call through the application context.
     */
    public static String speedLabel(int n) {
        int label;
        String str;

        label = R.string.normal_speed_game;
        if (n < 34) {
            label = R.string.slow_speed_game;
        } else {
            if (n > 76) {
                label = R.string.fast_speed_game;
            }
        }
        str = CustomApplication.getContext().getResources().getString(label);
        return str;
    }

    /**
     * The table positions of a game are the players as this device sees them: 0 the opponent
     * at the top and 1 the local player at the bottom. Any other value gives 2, the table.
     */
    public static byte fromTablePosition(byte position) {
        return (position == 0 || position == 1) ? position : 2;
    }

    public static byte oppositeSide(byte side) {
        byte position;
        if (side == 0) {
            position = 1;
        } else if (side == 1) {
            position = 0;
        } else {
            position = 2;
        }
        return position;
    }
}
