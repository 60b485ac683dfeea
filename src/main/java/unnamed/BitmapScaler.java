package unnamed;

import android.graphics.Bitmap;

/**
 * The board geometry, worked out from the size of the screen: the card size and the place of
 * every slot. Layouts: 0 the deck by the dealer (index = dealer), 1 the twelve table slots in two
 * rows of six, 2 the user's row, 3 the opponent's face-down row, 4 the opponent's real cards,
 * kept out of sight above the board, 5 and 6 the opponent's and the user's pile, out of sight
 * right of the board, 7 the row where the opponent's played and declared cards show.
 */
public abstract class BitmapScaler {

	public static int boardWidth;
	public static int boardHeight;
	public static int screenHeight;
	public static int cardWidth;
	public static int cardHeight;
	public static int userCardWidth;
	public static int opponentCardWidth;
	public static int opponentCardHeight;
	public static int spacing;
	public static int deckOffset;
	public static int deckTop;
	public static int userScoreTop;
	public static int userScoreWidth;
	public static int opponentScoreWidth;
	public static int photoSize;

	public static void setScreenSize(int width, int height) {
		boardWidth = width;
		boardHeight = height;
		screenHeight = height;
		// At least 2 pixels, otherwise a sixtieth of the width. For example, a width of 720 gives
		// 12.
		spacing = Math.max(2, width / 60);
		// six table cards side by side, five rows of cards one above the other, 3:5 cards
		cardWidth = Math.min((width - 7 * spacing) / 6, (height - 12 * spacing) / 5 * 3 / 5);
		// For 720x1280 with spacing 12: min(636 / 6, 1136 / 5 * 3 / 5) = min(106, 136) = 106 wide,
		// 176 high.
		cardHeight = cardWidth * 5 / 3;
		userCardWidth = cardWidth;
		opponentCardWidth = cardWidth;
		opponentCardHeight = cardHeight;
		deckOffset = spacing * 2;
		// getX and getY read cardWidth, cardHeight and spacing, so these calls must come after
		// those fields are assigned.
		deckTop = getY(3, 0);
		userScoreTop = getY(2, 0);
		userScoreWidth = getX(2, 0);
		opponentScoreWidth = getX(3, 0);
		photoSize = cardWidth / 2;
	}

	public static int getX(int layout, int index) {
		// Left edge of a centred row of three cards with two gaps between them.
		int rowLeft = (boardWidth - 3 * cardWidth - 2 * spacing) / 2;
		switch (layout) {
			case 0:
				return boardWidth - cardWidth - spacing;
			case 1:
				// Columns repeat every six slots; getY moves index 6 and above to the second row.
				return spacing + (index % 6) * (cardWidth + spacing);
			case 5:
			case 6:
				// Just past the right edge, so cards moved to a pile leave the screen.
				return boardWidth + deckOffset;
			default:
				return rowLeft + index * (cardWidth + spacing);
		}
	}

	public static int getY(int layout, int index) {
		int topRow = spacing;
		int shownRow = topRow + cardHeight + 3 * spacing;
		int tableRow = shownRow + cardHeight + 2 * spacing;
		int userRow = boardHeight - cardHeight - spacing;
		switch (layout) {
			case 0:
				// the user's deck stands above the user's Scope count
				return index == 0 ? topRow : userRow - cardHeight - spacing;
			case 1:
				return tableRow + (index / 6) * (cardHeight + spacing);
			case 2:
			case 6:
				return userRow;
			case 4:
				// Two card heights above the top edge, out of sight.
				return -2 * cardHeight;
			case 7:
				return shownRow;
			default:
				return topRow;
		}
	}

	public static Bitmap scale(Bitmap bitmap, float scaleX, float scaleY) {
		// Each side is rounded and kept at least 1 pixel, because createScaledBitmap rejects a
		// size of zero.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scaleX)),
				Math.max(1, Math.round(bitmap.getHeight() * scaleY)), true);
	}
}
