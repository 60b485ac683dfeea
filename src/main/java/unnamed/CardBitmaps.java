package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

import it.dt.cirulla.ui.CustomApplication;
import it.dt.cirulla.ui.SettingsActivity;

/**
 * The card faces and the back of the chosen deck, scaled to the board's card size. A face is the
 * drawable card_<suit letter><value>, the back card_back.
 */
public abstract class CardBitmaps {

	public static Bitmap cardBack;
	public static String loadedDeckType;
	public static final Map<Integer, Bitmap> faces = new HashMap<Integer, Bitmap>(40);

	public static synchronized Bitmap getCardBitmap(byte seed, byte symbol, String deckType) {
		// Loads on first use, and again when a different deck is asked for. A null deckType keeps
		// whatever is loaded.
		if (cardBack == null || (deckType != null && !deckType.equals(loadedDeckType))) {
			load(deckType);
		}
		// Keys are suit * 16 + value, with the suit taken as its letter's char code in load.
		// Values 1 to 10 stay below 16, so keys never collide. An unknown key returns null.
		return faces.get(seed * 16 + symbol);
	}

	/**
	 * Loads the deck the settings name.
	 */
	public static synchronized void reload() {
		load(SettingsActivity.typeCard);
	}

	/**
	 * Must run after BitmapScaler.setScreenSize, because decode scales every bitmap to the card
	 * size set there.
	 */
	public static void load(String deckType) {
		Context context = CustomApplication.getContext();
		faces.clear();
		// Forty faces: four suits times values 1 to 10.
		for (char seed : new char[] {'b', 'c', 'd', 's'}) {
			for (byte symbol = 1; symbol <= 10; symbol++) {
				faces.put(seed * 16 + symbol, decode(context, "card_" + seed + symbol));
			}
		}
		cardBack = decode(context, "card_back");
		loadedDeckType = deckType;
	}

	public static Bitmap decode(Context context, String name) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
		// The scaled size is fixed at load time, so a change of card size takes effect only after
		// reload.
		return Bitmap.createScaledBitmap(bitmap, BitmapScaler.cardWidth, BitmapScaler.cardHeight, true);
	}
}
