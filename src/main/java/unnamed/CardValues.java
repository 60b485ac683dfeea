package unnamed;

/**
 * Primiera points of each card value: 7 is worth most, then 6, the ace, 5, 4, 3, 2 and the
 * figures.
 */
public abstract class CardValues {

	public static final byte[] POINTS = {16, 12, 13, 14, 15, 18, 21, 10, 10, 10};

	/**
	 * value must be 1 to 10; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static byte getPoints(byte value) {
		return POINTS[value - 1];
	}
}
