/*
 * Holds the state of a two-player card game and runs each hand. It deals from a seeded shuffle,
 * plays and captures cards, scores declarations and hand totals, and replays a saved hand.
 * StateGame keeps every persistent value in three string-keyed maps plus one list of CardRecord
 * plays per player, and its toJson and set methods save and restore exactly these. Trick describes
 * the latest play and is handed to GameViewManager. A hand runs startNewHand or
 * startMultiplayerHand, then dealCards and updatePlayerHands, then alternating nextCard and
 * playCard calls that move progressivo_carta from 0 to 36, then collectBoardCards, and
 * calculateScore totals it. StateGameManager, StateGame, Trick and Deck are lazily created
 * singletons, so every caller shares one board, one trick and one array of 40 cards.
 */
package unnamed;

import android.util.Log;

import it.dt.cirulla.ui.CustomApplication;
import it.dt.cirulla.ui.R;
import it.dt.cirulla.ui.SettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class StateGameManager {

	/**
	 * Singleton slot filled lazily by getInstance; the constructor itself does not assign it.
	 */
	public static StateGameManager me;
	/**
	 * Same object as StateGame.getInstance(), so values written through this field are visible
	 * through the StateGame singleton and the other way round.
	 */
	public StateGame stateGame = null;
	/**
	 * Player ids are fixed throughout: 0 is the top player and 1 the bottom player, matching Card
	 * playerId and owner values, while 2 stands for the board.
	 */
	public PlayerGame playerGameTopPlayer = null;
	public PlayerGame playerGameBottomPlayer = null;
	/**
	 * The board, meaning the face-up cards that can be captured. It is the Deck singleton;
	 * playCard, applyBoardPoints, collectBoardCards and updatePlayerHands add and remove cards
	 * here.
	 */
	public Deck cardsHeap = null;
	public CardPlayStrategy computerPlayer = null;
	public GameViewManager gameViewManager = null;
	public ValueComparator valueComparator = null;
	public ScoreComparator scoreComparator = null;
	public CardOrderComparator cardOrderComparator = null;
	/**
	 * calculateScore fills these lists from the whole card array: each player's taken cards, their
	 * suit-100 cards, the best card of each suit (four slots) and the cards that made a scopa.
	 */
	public List<Card> cardsBottomPlayer = null;
	public List<Card> cardsTopPlayer = null;
	public List<Card> cardsDenierBottomPlayer = null;
	public List<Card> cardsDenierTopPlayer = null;
	public List<Card> cardsBestBottomPlayer = null;
	public List<Card> cardsBestTopPlayer = null;
	public List<Card> cardsScopaBottomPlayer = null;
	public List<Card> cardsScopaTopPlayer = null;
	/**
	 * Built by updatePlayerHands and read by updateGameInfo: the qualifying board (dealer only)
	 * and the qualifying rows of three, with groups separated by null entries.
	 */
	public List<Card> cardsToPlayBottomPlayer = null;
	public List<Card> cardsToPlayTopPlayer = null;
	public boolean multiplayer = false;
	public boolean startNewGameInMultiplayerRequestSent = false;
	/**
	 * playCard clears this at its start and nextCard clears it before the computer plays; only
	 * nextCard sets it true, when an active multiplayer participant is to move.
	 */
	public boolean enableTurn = true;

	/**
	 * Serializable game state. Integers, booleans and strings live in maps under fixed key names,
	 * an absent key reads as 0, false or an empty string, and each player's play history is a list
	 * of CardRecord.
	 */
	public static class StateGame {

		public static StateGame me;
		public SequenceCounter sequenceCounter = null;
		/**
		 * The maps are final, so the restore methods merge keys into them and keys missing from a
		 * restored JSON keep their current values.
		 */
		public final Map<String, Integer> integerMap;
		public final Map<String, Boolean> booleanMap;
		public final Map<String, String> stringMap;
		public List<CardRecord> cardsBottomPlayer = null;
		public List<CardRecord> cardsTopPlayer = null;
		/**
		 * The 40 card objects are created once and reused for every hand; dealing only rewrites
		 * their fields, so references held elsewhere stay valid across hands.
		 */
		public final Card[] cards;
		public final Trick trick;
		public final Marker marker;

		public StateGame() {

			this.sequenceCounter = new SequenceCounter();
			this.integerMap = new HashMap<String, Integer>();
			this.booleanMap = new HashMap<String, Boolean>();
			this.stringMap = new HashMap<String, String>();
			this.cardsBottomPlayer = new ArrayList<CardRecord>(20);
			this.cardsTopPlayer = new ArrayList<CardRecord>(20);
			this.cards = new Card[40];
			this.trick = Trick.getInstance();
			this.marker = new Marker();

			try {

				byte c = 100;

				// Builds the suits in the order of codes 100, 98, 99 and 115, each with values 1
				// to 10, at index (s-1)*10 + i - 1. Suit 2, value 3 lands at index 12, and the
				// only wildcard, suit code 99 with value 7, lands at index 26.
				for (byte s = 1; s <= 4; s++) {

					switch (s) {

						case 1:
							c = 100;
							break;

						case 2:
							c = 98;
							break;

						case 3:
							c = 99;
							break;

						case 4:
							c = 115;
							break;

					}

					for (byte i = 1; i <= 10; i++) {

						this.cards[((s - 1) * 10) + i - 1] =
								new Card(c, i, CardValues.getPoints(i));

					}

				}

				// Starts with dealer 0 and empty seeds. resetGameScores then leaves a fresh state
				// flagged as game over with zero scores, which is exactly what isNewGame reports
				// as true.
				this.putInt("giocatore_mazziere", 0);
				this.putString("seed_carte_multiplayer", "");
				this.putString("seed_carte_multiplayer_ripristino", "");
				this.resetGameScores();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Lazy, synchronized creation, so concurrent first calls still share one StateGame.
		 */
		public synchronized static StateGame getInstance() {

			if (me == null) {
				me = new StateGame();
			}

			return me;

		}

		// stato per giocatore
		public void setStatePerPlayer(int state) {

			// Writes the same key as StateGameManager.setStateGameForPlayer.
			try {
				this.putInt("stato_del_gioco_per_giocatore", state);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// json
		public String toJsonIntegers() {

			try {

				// Writes the map as one flat JSON object. Any JSON error returns an empty string,
				// and setIntegers treats an empty string as nothing to restore.
				JSONObject jsonObject = new JSONObject();

				for (String key : this.integerMap.keySet()) {
					jsonObject.put(key, this.integerMap.get(key));
				}

				return jsonObject.toString();

			} catch (JSONException jE) {
				return "";
			}

		}

		public String toJsonStrings() {

			try {

				JSONObject jsonObject = new JSONObject();

				for (String key : this.stringMap.keySet()) {
					jsonObject.put(key, this.stringMap.get(key).toString());
				}

				return jsonObject.toString();

			} catch (JSONException jE) {
				return "";
			}

		}

		public String toJsonBottomCards() {

			try {

				JSONObject jsonObject = new JSONObject();

				for (byte i = 0; i < this.cardsBottomPlayer.size(); i++) {

					CardRecord cardRecord = this.cardsBottomPlayer.get(i);
					// Each record becomes a nested JSON string keyed by its play order, so two
					// records with equal order would share one key. setBottomTrick parses the
					// strings back and re-sorts them.
					jsonObject.put(String.valueOf(cardRecord.getOrder()), cardRecord.toString());

				}

				return jsonObject.toString();

			} catch (JSONException jE) {
				return "";
			}

		}

		public String toJsonTopCards() {

			try {

				JSONObject jsonObject = new JSONObject();

				for (byte i = 0; i < this.cardsTopPlayer.size(); i++) {

					CardRecord cardRecord = this.cardsTopPlayer.get(i);
					jsonObject.put(String.valueOf(cardRecord.getOrder()), cardRecord.toString());

				}

				return jsonObject.toString();

			} catch (JSONException jE) {
				return "";
			}

		}

		public String toJsonBooleans() {

			try {

				JSONObject jsonObject = new JSONObject();

				for (String key : this.booleanMap.keySet()) {
					jsonObject.put(key, this.booleanMap.get(key));
				}

				return jsonObject.toString();

			} catch (JSONException jE) {
				return "";
			}

		}

		// aggiorna contatori, livello punti guadagnati
		public void incrementSmazzate() {

			try {

				// The counter starts from 0 because getInt returns 0 for a key that was never
				// written.
				this.putInt("contatore_smazzate_multiplayer", this.getInt("contatore_smazzate_multiplayer") + 1);

			} catch (Exception e) {
				Log.e("Cirulla", "Exception StateGameManager StateGame updateContatoreSmazzata");
				e.printStackTrace();
			}

		}

		public void updateLeaderboardFlag() {

			try {
				this.putBoolean("update_data_statistics_leaderboard_end_game", true);
			} catch (Exception e) {
				Log.e("Cirulla", "Exception StateGameManager StateGame updateDataStatisticsLeaderboardEndGame");
				e.printStackTrace();
			}

		}

		// aggiorna livello
		public void setLivelloPuntiGuadagnati(String livelloPuntiGuadagnati) {

			try {
				this.putString("storico_livello_punti_guadagnati", livelloPuntiGuadagnati);
			} catch (Exception e) {
				Log.e("Cirulla", "Exception StateGameManager StateGame updateLivelloPuntiGuadagnati");
			}

		}

		// reset multiplayer
		public void resetMultiplayerStart() {
			this.putBoolean("inizio_partita_multiplayer", false);
		}

		public void clearMultiplayerState() {
			// Only lowers the manager's multiplayer flag through setMultiplayer(false); none of
			// the maps change.
			StateGameManager.getInstance().setMultiplayer(false);
		}

		public void putString(String key, String value) {

			try {
				this.stringMap.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public String getString(String key) {

			try {
				// An absent key reads as an empty string rather than null. A key explicitly stored
				// with null still returns null.
				return this.stringMap.containsKey(key) ? this.stringMap.get(key) : "";
			} catch (Exception e) {
				e.printStackTrace();
			}

			return "";

		}

		public void putInt(String key, Integer value) {

			try {
				this.integerMap.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public Integer getInt(String key) {

			try {
				// An absent key reads as 0, so counters such as scope_utente can be incremented
				// without being initialised.
				return this.integerMap.containsKey(key) ? this.integerMap.get(key) : 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return 0;

		}

		public Integer getInteger(String key) {
			return this.getInt(key);
		}

		public void putBoolean(String key, Boolean value) {

			try {
				this.booleanMap.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public Boolean getBoolean(String key) {

			try {
				// An absent key reads as false, which is how options and flags default before a
				// game sets them.
				return this.booleanMap.containsKey(key) ? this.booleanMap.get(key) : false;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;

		}

		public Card[] getAllCards() {
			return this.cards;
		}

		public List<CardRecord> getBottomTrick() {
			return this.cardsBottomPlayer;
		}

		public List<CardRecord> getTopTrick() {
			return this.cardsTopPlayer;
		}

		public Trick getCurrentTrick() {
			return this.trick;
		}

		// turno di gioco corrente
		public int getTurnNumber() {

			// A negative counter is treated as 0.
			int turnoDiGioco = this.getInt("progressivo_carta");

			if (turnoDiGioco < 0) {
				turnoDiGioco = 0;
			}

			// Divides and rounds up: counter 0 gives 0, 6 gives 1, 7 gives 2, and 36 gives 6. This
			// is the row of the card last played; callers add 1 while a deal is pending.
			return (turnoDiGioco / 6) +
					(turnoDiGioco % 6 != 0 ? 1 : 0);

		}

		// nuovo gioco?
		public boolean isNewGame() {
			// True only in the state resetGameScores leaves behind: the game is flagged over and
			// both totals are zero.
			return this.getBoolean("score_end_game") && this.getInt("score_score_user") == 0 &&
					this.getInt("score_score_android") == 0;
		}

		// partita finita?
		public boolean isGameOver() {
			// score_end_game also means no game is running. resetGameScores sets it true, and
			// newSinglePlayerGame and newMultiplayerGame set it false.
			return this.getBoolean("score_end_game");
		}

		// reset sfida multi
		public void resetGameScores() {

			try {

				// Resets the totals, the card counter, the multiplayer start flag and both play
				// histories. The dealer, the seeds and the per-hand scope counters are left as
				// they are.
				this.putBoolean("score_end_game", true);
				this.putInt("score_score_user", 0);
				this.putInt("score_score_android", 0);
				this.putInt("progressivo_carta", 0);
				this.putBoolean("inizio_partita_multiplayer", false);
				this.cardsBottomPlayer.clear();
				this.cardsTopPlayer.clear();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public void resetSmazzate() {
			this.putInt("contatore_smazzate_multiplayer", 0);
		}

		// json stato gioco
		public void setStrings(String values) {

			// Null or blank input leaves the map as it is. Otherwise keys from the JSON overwrite
			// existing ones, and a parse error stops the merge with the keys already copied kept.
			if (values == null || values.trim().equals("")) {
				return;
			}

			try {

				JSONObject jsonObject = new JSONObject(values);
				Iterator<String> keys = jsonObject.keys();

				while (keys.hasNext()) {
					String key = keys.next();
					this.stringMap.put(key, (String) jsonObject.get(key));
				}

			} catch (JSONException | NumberFormatException nFE) {
			}

		}

		public void setIntegers(String values) {

			if (values == null || values.trim().equals("")) {
				return;
			}

			try {

				JSONObject jsonObject = new JSONObject(values);
				Iterator<String> keys = jsonObject.keys();

				while (keys.hasNext()) {
					String key = keys.next();
					this.integerMap.put(key, (Integer) jsonObject.get(key));
				}

			} catch (JSONException | NumberFormatException nFE) {
			}

		}

		public void setBooleans(String values) {

			if (values == null || values.trim().equals("")) {
				return;
			}

			try {

				JSONObject jsonObject = new JSONObject(values);
				Iterator<String> keys = jsonObject.keys();

				while (keys.hasNext()) {
					String key = keys.next();
					this.booleanMap.put(key, (Boolean) jsonObject.get(key));
				}

			} catch (JSONException | NumberFormatException nFE) {
			}

		}

		public void setBottomTrick(String values) {

			if (values == null || values.trim().equals("")) {
				return;
			}

			// The history is cleared only after the blank check, so empty input keeps the previous
			// list. A parse error after clearing leaves it partly refilled.
			this.cardsBottomPlayer.clear();

			try {

				JSONObject jsonObject = new JSONObject(values);
				Iterator<String> keys = jsonObject.keys();

				while (keys.hasNext()) {
					String key = keys.next();
					this.cardsBottomPlayer.add(CardRecord.fromJson((String) jsonObject.get(key)));
				}

				// The order of JSONObject.keys() is not the insertion order in general, so the
				// records are sorted with sequenceCounter before restoreGame indexes them.
				Collections.sort(this.cardsBottomPlayer, this.sequenceCounter);

			} catch (JSONException | NumberFormatException nFE) {
			}

		}

		public void setTopTrick(String values) {

			if (values == null || values.trim().equals("")) {
				return;
			}

			this.cardsTopPlayer.clear();

			try {

				JSONObject jsonObject = new JSONObject(values);
				Iterator<String> keys = jsonObject.keys();

				while (keys.hasNext()) {
					String key = keys.next();
					this.cardsTopPlayer.add(CardRecord.fromJson((String) jsonObject.get(key)));
				}

				Collections.sort(this.cardsTopPlayer, this.sequenceCounter);

			} catch (JSONException | NumberFormatException nFE) {
			}

		}

		// carte appena distribuite?
		public boolean isFreshDeck() {

			try {

				// True right after a deal: no card has been played yet, and every card still
				// carries the taken flag that dealCards sets on all 40. Here taken means in play;
				// captures clear it.
				if (this.getInt("progressivo_carta") != 0) {
					return false;
				}

				for (byte i = 0; i < this.cards.length; i++) {
					if (!Card.isCardTaken(this.cards[i])) {
						return false;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;

		}

		// nessuna carta in gioco?
		public boolean isDealFinished() {

			try {

				// True when the game is over or no card is in play, meaning all have been
				// captured. This also holds before the first deal, when every taken flag is still
				// false.
				if (this.isGameOver()) {
					return true;
				}

				for (byte i = 0; i < this.cards.length; i++) {
					if (Card.isCardTaken(this.cards[i])) {
						return false;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;

		}

		// carte da distribuire
		public int getCardsToPlayCount() {

			int progressivoCarta = this.getInt("progressivo_carta") ;

			// Number of cards due to be handed out at this counter: 10 before the first play (four
			// to the board and three to each player), and 6 at 6, 12, 18, 24 and 30. Otherwise it
			// is 0, so 13 gives 0 and 36 gives 0. A nonzero result makes callers look one row
			// ahead.
			return (progressivoCarta == 0 ? 10 :
							(progressivoCarta > 0 && progressivoCarta < 36 &&
									progressivoCarta % 6 == 0 ?
									6 : 0));

		}

		// rimuovi statistiche
		public void removeStatisticsKeys() {

			try {

				// Drops the statistics keys so they vanish from the next toJsonIntegers output.
				this.integerMap.remove("stat_today_day_of_month_reference");
				this.integerMap.remove("stat_today_month_reference");
				this.integerMap.remove("stat_today_year_reference");
				this.integerMap.remove("stat_today_match");
				this.integerMap.remove("stat_today_match_winner");
				this.integerMap.remove("stat_today_match_lose");
				this.integerMap.remove("stat_today_match_win_percent");
				this.integerMap.remove("stat_today_match_lose_percent");
				this.integerMap.remove("stat_today_serie_corrente");
				this.integerMap.remove("stat_today_max_serie_positiva");
				this.integerMap.remove("stat_today_max_serie_negativa");
				this.integerMap.remove("stat_general_match");
				this.integerMap.remove("stat_general_match_winner");
				this.integerMap.remove("stat_general_match_lose");
				this.integerMap.remove("stat_general_match_win_percent");
				this.integerMap.remove("stat_general_match_lose_percent");
				this.integerMap.remove("stat_general_serie_corrente");
				this.integerMap.remove("stat_general_max_serie_positiva");
				this.integerMap.remove("stat_general_max_serie_negativa");

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public static class Marker {

	}

	/**
	 * Description of the latest play, passed to GameViewManager.showTrick: the card played, the
	 * capture groups, the chosen group, who played (2 when the board itself is the actor) and any
	 * declaration made.
	 */
	public static class Trick {

		public static Trick me;
		public Card lastCard;
		/**
		 * Each inner list is one set of board cards the played card can capture. winnerIndex
		 * selects one of them, and -1 means a discard or a choice still pending.
		 */
		public List<List<Card>> cardGroups = null;
		public int winnerIndex = -1;
		public byte turnOwner = 2;
		public boolean scopa = false;
		public boolean accusoCirulla = false;
		public boolean accusoDecino = false;
		public int points = 0;
		public int cardIndex = -1;

		public Trick() {
			this.cardGroups = new ArrayList<List<Card>>();
		}

		public synchronized static Trick getInstance() {

			if (me == null) {
				me = new Trick();
			}

			return me;

		}

		public void reset() {

			this.lastCard = null;
			// Clears whichever list is currently referenced, which after setCardGroups may be a
			// list built by the caller.
			this.cardGroups.clear();
			this.winnerIndex = -1;
			this.turnOwner = 2;
			this.scopa = false;
			this.accusoCirulla = false;
			this.accusoDecino = false;
			this.points = 0;
			this.cardIndex = -1;

		}

		public void setAccusoCirulla(boolean accusoCirulla) {
			this.accusoCirulla = accusoCirulla;
		}

		public void setAccusoDecino(boolean accusoDecino) {
			this.accusoDecino = accusoDecino;
		}

		public void setLastCard(Card lastCard) {
			this.lastCard = lastCard;
		}

		public void setTurnOwner(byte turnOwner) {
			this.turnOwner = turnOwner;
		}

		public void setCardIndex(int cardIndex) {
			this.cardIndex = cardIndex;
		}

		public void setPoints(int points) {
			this.points = points;
		}

		public void setScopa(boolean scopa) {
			this.scopa = scopa;
		}

		public void setWinnerIndex(int winnerIndex) {
			this.winnerIndex = winnerIndex;
		}

		public void setCardGroups(List<List<Card>> cardGroups) {
			this.cardGroups = cardGroups;
		}

		public Card getLastCard() {
			return this.lastCard;
		}

		public byte getTurnOwner() {
			return this.turnOwner;
		}

		public int getCardIndex() {
			return this.cardIndex;
		}

		public int getPoints() {
			return this.points;
		}

		public int getWinnerIndex() {
			return this.winnerIndex;
		}

		public List<List<Card>> getCardGroups() {
			return this.cardGroups;
		}

		public boolean isAccusoCirulla() {
			return this.accusoCirulla;
		}

		public boolean isAccusoDecino() {
			return this.accusoDecino;
		}

		public boolean isScopa() {
			return this.scopa;
		}

	}

	/**
	 * Compact record of one play, used to save and replay a hand: suit code, value, play order,
	 * the chosen capture group and the wildcard flag.
	 */
	public static class CardRecord {

		public byte seed;
		public byte symbol;
		public byte order;
		public byte capturedCardPosition;
		public boolean wildcard;

		/**
		 * Reads the keys "0" to "4" that toString writes. Blank or malformed input returns null
		 * rather than throwing.
		 */
		public static CardRecord fromJson(String value) {

			if (value != null && !value.trim().equals("")) {

				try {

					JSONObject jsonObject = new JSONObject(value);
					CardRecord cardRecord = new CardRecord();
					// Values are narrowed to byte to match the fields; toString writes them back
					// from the same fields, so a round trip keeps them.
					cardRecord.setSeed((byte) jsonObject.getInt("0"));
					cardRecord.setSymbol((byte) jsonObject.getInt("1"));
					cardRecord.setOrder((byte) jsonObject.getInt("2"));
					cardRecord.setCapturedCardPosition((byte) jsonObject.getInt("3"));
					cardRecord.setWildcard(jsonObject.getBoolean("4"));

					return cardRecord;

				} catch (JSONException jE) {
					return null;
				}

			}

			return null;

		}

		public byte getCapturedCardPosition() {
			return this.capturedCardPosition;
		}

		public byte getOrder() {
			return this.order;
		}

		public byte getSeed() {
			return this.seed;
		}

		public byte getSymbol() {
			return this.symbol;
		}

		public boolean isWildcard() {
			return this.wildcard;
		}

		public void setCapturedCardPosition(byte capturedCardPosition) {
			this.capturedCardPosition = capturedCardPosition;
		}

		public void setWildcard(boolean wildcard) {
			this.wildcard = wildcard;
		}

		public void setOrder(byte order) {
			this.order = order;
		}

		public void setSeed(byte seed) {
			this.seed = seed;
		}

		public void setSymbol(byte symbol) {
			this.symbol = symbol;
		}

		@Override
		public String toString() {

			try {

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("0", this.seed);
				jsonObject.put("1", this.symbol);
				jsonObject.put("2", this.order);
				jsonObject.put("3", this.capturedCardPosition);
				jsonObject.put("4", this.wildcard);

				return jsonObject.toString();

			} catch (JSONException jE) {
				return "";
			}

		}

	}

	public static class Card {

		/**
		 * One physical card. value differs from the printed value only for the wildcard, whose
		 * value is reassigned during a hand. points and primieraValue start equal, and
		 * reevaluateCards later overwrites primieraValue.
		 */
		public byte seed;
		public byte value;
		/**
		 * Despite the name, updatePlayerHands and setRowSelected use this to flag the cards of a
		 * row that qualifies for a declaration, and nextCard reads it from the bottom player's
		 * row.
		 */
		public boolean valueChanged;
		public boolean wildcard;
		public boolean taken = false;
		/**
		 * Row and column of the card in its player's 6-by-3 hand, both counted from 1 and set by
		 * dealCards. Board cards get row 1 and columns 1 to 4.
		 */
		public byte turnOrder;
		public byte presaOrder;
		/**
		 * playerId is who holds the card now (0 top, 1 bottom, 2 board) and changes on capture or
		 * discard. owner is who it was dealt to; only dealCards sets it.
		 */
		public byte playerId;
		/**
		 * Number of the capture that took this card, from progressivo_prese; 0 while the card is
		 * still in play.
		 */
		public byte position;
		public boolean scopa;
		public int points;
		public byte owner;
		public int primieraValue;

		public Card(byte seed, byte value, byte points) {

			this.seed = seed;
			this.value = value;
			this.points = points;
			this.primieraValue = points;
			this.turnOrder = 0;
			this.presaOrder = 0;

			// Fixed at construction, so exactly one of the 40 cards is the wildcard whatever its
			// value later becomes.
			this.wildcard = (seed == 99 && value == 7);
			this.valueChanged = false;

		}

		public static boolean isCardTaken(Card card) {
			return card.taken;
		}

		public byte getPresaOrder() {
			return this.presaOrder;
		}

		public byte getPlayerId() {
			return this.playerId;
		}

		public byte getOwner() {
			return this.owner;
		}

		public int getPoints() {
			return this.points;
		}

		public byte getPosition() {
			return this.position;
		}

		public byte getSuit() {
			return this.seed;
		}

		public byte getValue() {
			return this.value;
		}

		public byte getTurnOrder() {
			return this.turnOrder;
		}

		public int getPrimieraValue() {
			return this.primieraValue;
		}

		public boolean isValueChanged() {
			return this.valueChanged;
		}

		public boolean isTaken() {
			return this.taken;
		}

		public boolean isWildcard() {
			return this.wildcard;
		}

		public boolean isScopa() {
			return this.scopa;
		}

		public void setValueChanged(boolean valueChanged) {
			this.valueChanged = valueChanged;
		}

		public void setTaken(boolean taken) {
			this.taken = taken;
		}

		public void setPresaOrder(byte presaOrder) {
			this.presaOrder = presaOrder;
		}

		public void setPlayerId(byte playerId) {
			this.playerId = playerId;
		}

		public void setOwner(byte owner) {
			this.owner = owner;
		}

		public void setPosition(byte position) {
			this.position = position;
		}

		public void setScopa(boolean scopa) {
			this.scopa = scopa;
		}

		public void setValue(byte value) {
			this.value = value;
		}

		public void setTurnOrder(byte turnOrder) {
			this.turnOrder = turnOrder;
		}

		public void setPrimieraValue(int primieraValue) {
			this.primieraValue = primieraValue;
		}

	}

	/**
	 * The board cards, kept with a parallel list of their values and a running total of those
	 * values, which applyBoardPoints and the scopa rule read.
	 */
	public static class Deck {

		public static Deck me;
		public List<Card> cards;
		public List<Byte> values;
		public CombinationFinder combinationFinder;
		public int total = 0;

		public Deck() {

			this.cards = new ArrayList<Card>();
			this.values = new ArrayList<Byte>();
			// The finder receives this deck, so the groups it returns are built from the current
			// board.
			this.combinationFinder = new CombinationFinder(this);
			this.total = 0;

		}

		public synchronized static Deck getInstance() {

			if (me == null) {
				me = new Deck();
			}

			return me;

		}

		// aggiungi carta
		public void addCard(Card card) {

			// contains relies on equals, which Card does not override, so only the very same
			// object is refused; this keeps total from counting a card twice.
			if (!this.cards.contains(card)) {

				this.total += card.getValue();
				// Marks the card as lying on the board.
				card.setPlayerId((byte) 2);
				this.cards.add(card);
				this.values.add(card.getValue());

			}

		}

		// ottieni carta
		public Card getCard(byte index) {
			return this.cards.get(index);
		}

		public List<Card> getCards() {
			return this.cards;
		}

		// combinazioni carte
		public List<List<Card>> getCombinations(Card value) {
			return this.combinationFinder.findGroups(value);
		}

		// carta con valore
		public boolean containsValue(byte value) {

			for (byte i = 0; i < this.size(); i++) {
				if (this.getCard(i).getValue() == value) {
					return true;
				}
			}

			return false;

		}

		// numero carte
		public byte size() {
			// Cast to byte, which is enough for a board of at most 40 cards.
			return (byte) this.cards.size();
		}

		// rimuovi carta
		public void removeCard(Card card) {

			// The value is subtracted only when the card was actually present, and the clamp keeps
			// total from going below 0.
			if (this.cards.remove(card)) {

				this.total -= card.getValue();

				if (this.total < 0) {
					this.total = 0;
				}

				// The cast to Byte selects List.remove(Object), removing one equal value;
				// remove(int) would have taken the value as an index.
				this.values.remove((Byte) card.getValue());

			}

		}

		// pulisci carte
		public void clear() {

			this.cards.clear();
			this.values.clear();
			this.total = 0;

		}

		public int getTotal() {
			return this.total;
		}

	}

	/**
	 * Non-static inner class, so each instance reaches the manager's state through
	 * StateGameManager.this. It holds one player's dealt hand as 6 rows of 3, with row = turnOrder
	 * - 1 and column = presaOrder - 1.
	 */
	public class PlayerGame {

		public byte playerId;
		public Card[][] cards;

		public PlayerGame(byte playerId) {

			this.playerId = playerId;
			this.cards = new Card[6][3];
			this.clearCards();

		}

		// inserisci carta nella mano
		public void placeCard(Card card) {

			// Board cards (playerId 2) and out-of-range rows or columns are ignored silently. For
			// example, a board card with presaOrder 4 never enters a hand.
			if (this.cards != null && card != null && card.getPlayerId() != 2 &&
					card.getTurnOrder() > 0 && card.getTurnOrder() <= 6 &&
					card.getPresaOrder() > 0 && card.getPresaOrder() <= 3 &&
					this.cards.length == 6 && this.cards[card.getTurnOrder() - 1].length == 3) {

				this.cards[card.getTurnOrder() - 1][card.getPresaOrder() - 1] = card;

			}

		}

		// rimuovi carta dalla mano
		public void removeCard(Card card) {

			// Unlike placeCard, no playerId test: playCard has already changed the played card's
			// playerId to its owner or to 2 before removing it.
			if (this.cards != null && card != null && card.getTurnOrder() > 0 && card.getTurnOrder() <= 6 &&
					card.getPresaOrder() > 0 && card.getPresaOrder() <= 3 &&
					this.cards.length == 6 && this.cards[card.getTurnOrder() - 1].length == 3) {

				this.cards[card.getTurnOrder() - 1][card.getPresaOrder() - 1] = null;

			}

		}

		// elimina carte dalla mano
		public void clearCards() {

			for (byte i = 0; i < this.cards.length; i++) {

				for (byte j = 0; j < 3; j++) {
					this.cards[i][j] = null;
				}

			}

		}

		// seleziona carte
		public void setRowSelected(int turnOrder, boolean selected) {

			if (turnOrder > 0 && turnOrder <= 6) {

				for (byte i = 0; i < this.cards[turnOrder - 1].length; i++) {

					Card c = this.cards[turnOrder - 1][i];

					if (c != null) {
						c.setValueChanged(selected);
					}

				}

			}

		}

		// cerca carta nella mano
		public Card findCard(byte seed, byte value, boolean wildcard) {

			// A wildcard search ignores suit and value because the wildcard's value may have been
			// changed; any other search needs an exact suit and value. Rows are scanned from row
			// 1, so the first match wins.
			if (this.cards == null) {
				return null;
			}

			for (byte i = 0, l = (byte) this.cards.length; i < l; i++) {
				for (byte j = 0, m = (byte) this.cards[i].length; j < m; j++) {

					Card c = this.cards[i][j];

					if (c != null && c.isWildcard() == wildcard) {
						if (wildcard || (c.getSuit() == seed && c.getValue() == value)) {
							return c;
						}
					}

				}
			}

			return null;

		}

		// carte del turno
		public Card[] getRow(byte turnOrder) {

			// Returns the live row array, so writes to it change the hand; an out-of-range row
			// gives null.
			if (turnOrder > 0 && turnOrder <= this.cards.length) {
				return this.cards[turnOrder - 1];
			}

			return null;

		}

		// cambia valMatta presa
		public int changeWildcardValue(int turnOrder, byte value) {

			AppLog.log("StateGameManager PlayerGame cambiaValoreMatta turnoDiGioco: " + turnOrder);
			AppLog.log("StateGameManager PlayerGame cambiaValoreMatta valoreMatta: " + value);

			// Only a full row counts, and a null slot returns -1 at once. The wildcard's column is
			// returned, and the new value is also stored in valore_matta so restoreGame can
			// reapply it. -1 also covers an invalid row, a value outside 1 to 10, or a row without
			// the wildcard.
			if (turnOrder > 0 && turnOrder <= 6 && value >= 1 && value <= 10) {

				int ordinamentoCartaMatta = -1;

				for (byte h = 0; h < this.cards[turnOrder - 1].length; h++) {

					Card c = this.cards[turnOrder - 1][h];

					if (c == null) {
						return -1;
					}

					if (c.isWildcard()) {
						ordinamentoCartaMatta = h;
					}

				}

				if (ordinamentoCartaMatta != -1) {

					AppLog.log("StateGameManager PlayerGame cambiaValoreMatta change valoreMatta");

					this.cards[turnOrder - 1][ordinamentoCartaMatta].setValue(value);

					stateGameOf(StateGameManager.this).putInt("valore_matta", (int) value);
					stateGameOf(StateGameManager.this).putBoolean("valore_matta_assegnato", true);

				}

				return ordinamentoCartaMatta;

			}

			return -1;

		}

		// ottieni cartamatta
		public int findWildcardIndex(int turnOrder) {

			if (turnOrder > 0 && turnOrder <= 6) {

				for (byte h = 0; h < this.cards[turnOrder - 1].length; h++) {

					Card c = this.cards[turnOrder - 1][h];

					if (c == null) {
						return -1;
					}

					if (c.isWildcard()) {
						return h;
					}

				}

			}

			return -1;

		}

		public byte getPlayerId() {
			return this.playerId;
		}

		// calcola valore matta
		public byte calculateWildcardValue(int turnOrder, boolean seven, boolean citoWin) {

			if (turnOrder > 0 && turnOrder <= 6) {

				// Three outcomes. A cirulla without equal values gives 1. Equal values give the
				// first non-wildcard value in the row, so the wildcard with two 4s gives 4.
				// Anything else gives 7, the wildcard's default, as does meeting an empty slot.
				if (!seven && citoWin) {
					return 1;
				}

				for (byte h = 0; h < this.cards[turnOrder - 1].length && seven; h++) {

					Card c = this.cards[turnOrder - 1][h];

					if (c == null) {
						return 7;
					}

					if (!c.isWildcard()) {
						return this.cards[turnOrder - 1][h].getValue();
					}

				}

			}

			return 7;

		}

		// accuso cirulla?
		public boolean isRowWinning(int turnOrder) {

			if (turnOrder > 0 && turnOrder <= 6) {

				// Judges a full dealt row for the cirulla declaration; any empty slot makes it
				// false.
				byte sameValue = 0;
				boolean wildcardPresent = false;
				byte total = 0;

				for (byte h = 0; h < this.cards[turnOrder - 1].length; h++) {

					Card c = this.cards[turnOrder - 1][h];

					if (c == null) {
						return false;
					}

					if (c.isWildcard()) {
						wildcardPresent = true;
					} else {

						if (sameValue >= 0) {

							if (sameValue == 0) {
								sameValue = this.cards[turnOrder - 1][h].getValue();
							} else if (sameValue != this.cards[turnOrder - 1][h].getValue()) {
								sameValue = -1;
							}

						}

						total += this.cards[turnOrder - 1][h].getValue();

					}

				}

				// Equal non-wildcard values are judged by value times 3. Three 2s give 6 and
				// qualify; the wildcard with two 4s gives 12 and fails, even though its plain
				// total of 8 would pass the sum test below.
				if (sameValue > 0) {

					byte score = sameValue;
					score = (byte) (score * 3);

					if (score < 10) {
						return true;
					} else {
						return false;
					}

				}

				// Plain sum test. Without the wildcard the row must total under 10, so 1+3+5 = 9
				// fails and 1+3+4 = 8 passes. With the wildcard the other two must total under 9,
				// so 2+5 passes and 4+5 fails.
				return (wildcardPresent && total < 9) || (!wildcardPresent && total < 10);

			}

			return false;

		}

		// valore matta per la cirulla
		public int calculateRowScore(int turnOrder) {

			if (turnOrder > 0 && turnOrder <= 6) {

				int total = 0;

				for (byte h = 0; h < this.cards[turnOrder - 1].length; h++) {

					Card c = this.cards[turnOrder - 1][h];

					if (c == null) {
						return -1;
					}

					if (!c.isWildcard()) {
						total += this.cards[turnOrder - 1][h].getValue();
					}

				}

				// The wildcard value needed to reach 9: beside 2 and 3 it returns 4. nextCard sets
				// the wildcard directly when the result is 1 and otherwise only stores the number
				// in valore_matta.
				return 9 - total;

			}

			return -1;

		}

		// accuso decino?
		public boolean isRowUniform(int turnOrder) {

			// True when every non-wildcard card in a full row has one value. With the wildcard,
			// two equal cards are enough, so 5, 5 and the wildcard is true.
			if (turnOrder > 0 && turnOrder <= 6) {

				byte sameValue = 0;

				for (byte h = 0; h < this.cards[turnOrder - 1].length; h++) {

					Card c = this.cards[turnOrder - 1][h];

					if (c == null) {
						return false;
					}

					if (!c.isWildcard()) {

						if (sameValue == 0) {
							sameValue = this.cards[turnOrder - 1][h].getValue();
						} else if (sameValue != this.cards[turnOrder - 1][h].getValue()) {
							return false;
						}

					}

				}

				return true;

			}

			return false;

		}

		// punteggio cirulla
		public int calculateTrisScore(List<Card> handCards) {

			// List form of isRowWinning, used by updateGameInfo on groups: the same rules, but it
			// returns 3 points instead of true, and 0 for any list that is not exactly three
			// cards.
			if (handCards != null && handCards.size() == 3) {

				byte uniformValue = 0;
				boolean wildcardPresent = false;
				byte total = 0;

				for (byte h = 0; h < handCards.size(); h++) {

					Card c = handCards.get(h);

					if (c == null) {
						return 0;
					}

					if (c.isWildcard()) {
						wildcardPresent = true;
					} else {

						if (uniformValue >= 0) {

							if (uniformValue == 0) {
								uniformValue = c.getValue();
							} else if (uniformValue != c.getValue()) {
								uniformValue = -1;
							}

						}

						total += c.getValue();

					}

				}

				if (uniformValue > 0) {

					byte score = uniformValue;
					score = (byte) (score * 3);

					if (score < 10) {
						return 3;
					} else {
						return 0;
					}

				}

				return ((wildcardPresent && total < 9) || (!wildcardPresent && total < 10)) ? 3 : 0;

			}

			return 0;

		}

		// punteggio decino
		public int calculateSameValueScore(List<Card> handCards) {

			// List form of isRowUniform: 10 points for a three-card group whose non-wildcard
			// values match. Three 1s give 10 here, and calculateTrisScore gives the same group
			// another 3.
			if (handCards != null && handCards.size() == 3) {

				byte uniformValue = 0;

				for (byte h = 0; h < handCards.size(); h++) {

					Card c = handCards.get(h);

					if (c == null) {
						return 0;
					}

					if (!c.isWildcard()) {

						if (uniformValue == 0) {
							uniformValue = c.getValue();
						} else if (uniformValue != c.getValue()) {
							return 0;
						}

					}

				}

				return 10;

			}

			return 0;

		}

		// punteggio accuso del banco
		public int calculateFourCardScore(List<Card> handCards) {

			if (handCards != null && handCards.size() == 4) {

				// Same thresholds as applyBoardPoints for a four-card group: a total of 15 gives
				// 1, 30 gives 2, under 10 gives 3. The wildcard counts with its current value, so
				// 2, 3, 4 and 6 total 15 and give 1.
				int total = 0;

				for (byte h = 0; h < handCards.size(); h++) {

					Card c = handCards.get(h);

					if (c == null) {
						return 0;
					}

					total += c.getValue();

				}

				if (total == 15) {
					return 1;
				}

				if (total == 30) {
					return 2;
				}

				if (total < 10) {
					return 3;
				}

				return 0;

			}

			return 0;

		}

	}

	public StateGameManager() {

		// The shared StateGame is reset again here, so any history it held when the manager is
		// first created is cleared.
		this.stateGame = StateGame.getInstance();
		this.playerGameTopPlayer = new PlayerGame((byte) 0);
		this.playerGameBottomPlayer = new PlayerGame((byte) 1);
		this.cardsHeap = Deck.getInstance();
		this.stateGame.resetGameScores();
		this.computerPlayer = CardPlayStrategy.getInstance();
		this.gameViewManager = GameViewManager.getInstance();
		this.valueComparator = new ValueComparator();
		this.scoreComparator = new ScoreComparator();
		this.cardOrderComparator = new CardOrderComparator();

		// Capacities mirror the most each list can hold: 40 cards, 10 of one suit, 4 best cards,
		// 20 scopa or playable entries.
		this.cardsBottomPlayer = new ArrayList<Card>(40);
		this.cardsTopPlayer = new ArrayList<Card>(40);
		this.cardsDenierBottomPlayer = new ArrayList<Card>(10);
		this.cardsDenierTopPlayer = new ArrayList<Card>(10);
		this.cardsBestBottomPlayer = new ArrayList<Card>(4);
		this.cardsBestTopPlayer = new ArrayList<Card>(4);
		this.cardsScopaBottomPlayer = new ArrayList<Card>(20);
		this.cardsScopaTopPlayer = new ArrayList<Card>(20);
		this.cardsToPlayBottomPlayer = new ArrayList<Card>(20);
		this.cardsToPlayTopPlayer = new ArrayList<Card>(20);

	}

	// reset
	public void resetMasterPosition() {

		try {
			this.stateGame.putInt("posizione_master", 0);
		} catch (Exception e) {
			Log.e("Cirulla", "Exception StateGameManager resetPosizioneMaster");
			e.printStackTrace();
		}

	}

	public synchronized static StateGameManager getInstance() {

		if (me == null) {
			me = new StateGameManager();
		}

		return me;

	}

	/**
	 * Static accessor through which the inner PlayerGame reaches the outer manager's state.
	 */
	public static StateGame stateGameOf(StateGameManager stateGameManager) {
		return stateGameManager.stateGame;
	}

	// valore matta
	public final void resetMattaValue() {

		try {

			// Only one card is the wildcard, so the loop stops at it. Its value returns to 7, and
			// valore_matta_assegnato false lets nextCard assign a new value later in the hand.
			Card cards[] = this.stateGame.getAllCards();

			for (byte i = 0; i < cards.length; i++) {

				if (cards[i].isWildcard()) {

					cards[i].setValue((byte) 7);
					this.stateGame.putInt("valore_matta", 7);
					this.stateGame.putBoolean("valore_matta_assegnato", false);

					return;

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// ripristino
	public void restoreGame() {

		try {

			// Replays a saved hand. The saved plays must match a deal from the stored seed, since
			// the hand restarts below with carteTopPlayerPrese true, which redeals that seed, and
			// each play is then looked up by suit and value in the rebuilt hands.
			AppLog.log("StateGameManager ripristinoPartita stateGame.isPartitaFinita(): " + this.stateGame.isGameOver());

			// assegna valore matta
			for (byte i = 0; this.stateGame.getBoolean("valore_matta_assegnato") &&
					i < this.stateGame.getAllCards().length; i++) {

				// The saved wildcard value goes back first; the redeal below skips resetMattaValue
				// when carteTopPlayerPrese is true, so this value survives it.
				if (this.stateGame.getAllCards()[i].isWildcard()) {
					this.stateGame.getAllCards()[i].setValue(this.stateGame.getInt("valore_matta").byteValue());
					break;
				}

			}

			int progressivoCarte = this.stateGame.getInt("progressivo_carta");

			AppLog.log("StateGameManager ripristinoPartita progressivoCarte: " + progressivoCarte);

			// A finished game with no cards played leaves nothing to replay.
			if (this.stateGame.isGameOver() && progressivoCarte <= 0) {
				return;
			}

			// crea lista carte giocate dal bottomPlayer
			List<CardRecord> cardGameBottomPlayerList = new ArrayList<CardRecord>();

			for (byte i = 0; i < this.stateGame.getBottomTrick().size(); i++) {
				// The copies go through toString and fromJson into separate lists because the hand
				// restart below clears both histories, and playCard refills them as the plays are
				// replayed.
				cardGameBottomPlayerList.add(CardRecord.fromJson(this.stateGame.getBottomTrick().get(i).toString()));
			}

			AppLog.log("StateGameManager ripristinoPartita cardGameBottomPlayerList size: " + cardGameBottomPlayerList.size());

			// crea lista carte giocate dal topPlayer
			List<CardRecord> cardGameTopPlayerList = new ArrayList<CardRecord>();

			for (byte i = 0; i < this.stateGame.getTopTrick().size(); i++) {
				cardGameTopPlayerList.add(CardRecord.fromJson(this.stateGame.getTopTrick().get(i).toString()));
			}

			AppLog.log("StateGameManager ripristinoPartita cardGameTopPlayerList size: " + cardGameTopPlayerList.size());

			boolean giocatoreDiTurnoCambiato;

			AppLog.log("StateGameManager ripristinoPartita INIZIO_PARTITA_MULTIPLAYER: " + this.stateGame.getBoolean("inizio_partita_multiplayer"));

			// inizio partita
			if (this.stateGame.getBoolean("inizio_partita_multiplayer")) {

				// In the multiplayer branch, whether the turn is handed over at the end depends on
				// GoogleGameManager; in single-player it is always true.
				giocatoreDiTurnoCambiato = GoogleGameManager.getInstance().isMultiplayerActive();

				this.startMultiplayerHand(false, true);

			} else {

				this.startNewHand(false, true);

				giocatoreDiTurnoCambiato = true;

			}

			// accuso del banco
			this.applyBoardPoints();

			AppLog.log("StateGameManager ripristinoPartita giocatore di turno: " +
					CardUtils.positionName(this.stateGame.getInt("giocatore_di_turno").byteValue()));
			AppLog.log("StateGameManager ripristinoPartita seed multiplayer: " +
					this.stateGame.getString("seed_carte_multiplayer"));

			boolean reset = false;

			// rigioca le carte
			for (int index =  0; index < progressivoCarte; index++) {

				AppLog.log("StateGameManager ripristinoPartita index: " + index);
				AppLog.log("StateGameManager ripristinoPartita progressivo carta: " +
						this.stateGame.getInt("progressivo_carta"));

				// Plays alternate between the players, so each player's n-th record is consumed at
				// index 2n or 2n+1. Index 5 reads entry 2, the third card of the player whose turn
				// it is.
				int idx = index / 2;

				// In restore mode nextCard re-adds declaration points and returns false when a
				// saved card should be played next; true means it handled the step itself.
				if (!this.nextCard(true, false)) {

					if (this.stateGame.getInt("giocatore_di_turno") == 0) {

						if (cardGameTopPlayerList.size() > idx) {

							CardRecord cardGameTopPlayer = cardGameTopPlayerList.get(idx);

							AppLog.log("StateGameManager ripristinoPartita cardGameTopPlayer seed: " +
									CardUtils.suitName(cardGameTopPlayer.getSeed()) +
									" symbol: " + cardGameTopPlayer.getSymbol() +
									" matta: " + cardGameTopPlayer.isWildcard());

							this.selectTopCard(cardGameTopPlayer.getSeed(), cardGameTopPlayer.getSymbol(),
									cardGameTopPlayer.getCapturedCardPosition(), cardGameTopPlayer.isWildcard());

						} else {

							AppLog.log("StateGameManager ripristinoPartita resetGame top");
							reset = true;

						}

					} else if (this.stateGame.getInt("giocatore_di_turno") == 1) {

						if (cardGameBottomPlayerList.size() > idx) {

							CardRecord cardGameBottomPlayer = cardGameBottomPlayerList.get(idx);

							AppLog.log("StateGameManager ripristinoPartita cardGameBottomPlayer seed: " +
									CardUtils.suitName(cardGameBottomPlayer.getSeed()) +
									" symbol: " + cardGameBottomPlayer.getSymbol() +
									" presaMultipla: " + cardGameBottomPlayer.getCapturedCardPosition() +
									" matta: " + cardGameBottomPlayer.isWildcard());

							this.selectBottomCard(cardGameBottomPlayer.getSeed(), cardGameBottomPlayer.getSymbol(),
									cardGameBottomPlayer.getCapturedCardPosition(), cardGameBottomPlayer.isWildcard());

						} else {

							AppLog.log("StateGameManager ripristinoPartita resetGame bottom");
							reset = true;

						}

					} else {

						AppLog.log("StateGameManager ripristinoPartita resetGame other");
						reset = true;

					}

				}

				// A missing record means the saved history is shorter than the saved counter, so
				// the game scores are reset instead of continuing from a partial hand.
				if (reset) {

					AppLog.log("StateGameManager ripristinoPartita resetGame");
					this.stateGame.resetGameScores();
					return;

				}

			}

			// raccogli carte
			if (this.stateGame.getInt("progressivo_carta") == 36) {

				// Counter 36 means all 36 hand cards were replayed; this call lets nextCard hand
				// the remaining board cards to the last player who captured.
				this.nextCard(true, false);
				return;

			}

			// consuma messaggio altro giocatore
			if (this.stateGame.getBoolean("inizio_partita_multiplayer") &&
					!this.stateGame.isGameOver()) {

				// When the top player is on turn in multiplayer, the pending opponent message is
				// consumed before the opponent is marked ready.
				if (this.stateGame.getInt("giocatore_di_turno") == 0) {

					AppLog.log("StateGameManager ripristinoPartita ultimoMessaggioCartaGiocataAvversarioRicevuto");

					GoogleGameManager.getInstance().consumeOpponentMessage();

				}

				GoogleGameManager.getInstance().setOpponentReady(giocatoreDiTurnoCambiato);

			}

		} catch (Exception e) {

			Log.d("Cirulla", "Exception StateGameManager ripristinoPartita");
			e.printStackTrace();

			this.stateGame.resetGameScores();

		}

	}

	// ripristina stato di gioco
	public void restoreGameState(String topTrickJson, String bottomTrickJson, String stringsJson,
			String booleansJson, String integersJson) {

		// Merges the saved JSON into the state, forces single-player mode and replays. A null
		// argument becomes an empty string, which the setter ignores, so that part of the state
		// keeps its current value.
		if (this.stateGame == null) {
			return;
		}

		try {

			this.stateGame.setTopTrick(topTrickJson == null ? "" : topTrickJson);
			this.stateGame.setBottomTrick(bottomTrickJson == null ? "" : bottomTrickJson);
			this.stateGame.setStrings(stringsJson == null ? "" : stringsJson);
			this.stateGame.setBooleans(booleansJson == null ? "" : booleansJson);
			this.stateGame.setIntegers(integersJson == null ? "" : integersJson);

		} catch (Exception e) {
			Log.d("Cirulla", "Errore StateGameManager ripristinoStatoDiGioco: " + e.getMessage());
			e.printStackTrace();
		}

		this.setMultiplayer(false);

		// ripristino
		this.restoreGame();

	}

	// rivaluta carte
	public void reevaluateCards(Card [] cards) {

		try {

			CardValuator valuator = CardValuator.getInstance();

			for (byte i = 0; i < cards.length; i++) {

				Card card = cards[i];

				// Only cards in play are rescored; captured cards keep their last primieraValue.
				if (card == null || !card.isTaken()) {
					continue;
				}

				card.setPrimieraValue(valuator.evaluate(card));

				AppLog.log("Rivaluta carta " + card.getValue() + CardUtils.suitName(card.getSuit()) + " valore: " + card.getPrimieraValue());

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// inizio partita multiplayer
	public void newMultiplayerGame(String seedCards) {

		try {

			this.stateGame.resetGameScores();
			// Multiplayer games play to a fixed 51, while single-player takes the settings
			// default; the options are copied so the hand keeps them even if settings change.
			this.stateGame.putBoolean("op_asso_piglia_tutto", SettingsActivity.assoPigliaTuttoEnabled);
			this.stateGame.putBoolean("op_sbarazzino", SettingsActivity.sbarazzinoEnabled);
			this.stateGame.putBoolean("op_picolla", SettingsActivity.piccolaEnabled);
			this.stateGame.putBoolean("op_grande", SettingsActivity.grandeEnabled);
			this.stateGame.putInt("op_punteggio_fine_partita", 51);
			this.stateGame.putBoolean("inizio_partita_multiplayer", true);
			this.stateGame.resetSmazzate();
			this.stateGame.putInt("valore_matta", 7);
			this.stateGame.putBoolean("valore_matta_assegnato", false);
			this.stateGame.putBoolean("accusa_topplayer_multiplayer", false);
			this.stateGame.putBoolean("score_end_game", false);

			// multiplayer
			this.stateGame.putInt("tent_invio_sms_avv_multiplayer", 100);
			this.stateGame.putInt("num_rivincite_in_multi_fatte_stesso_avversario", 0);
			this.setRivincita(false);
			this.stateGame.putBoolean("update_data_statistics_leaderboard_end_game", false);
			// The dealer comes from the multiplayer table position, translated by
			// CardUtils.fromTablePosition.
			this.stateGame.putInt("giocatore_mazziere",
					(int) CardUtils.fromTablePosition((byte) GoogleGameManager.getInstance().getPositionMasterInMultiplayer()));

			this.startMultiplayerHand(true, false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// inizio partita singolo
	public void newSinglePlayerGame(String seedCards) {

		try {

			this.stateGame.resetGameScores();
			this.stateGame.putBoolean("op_asso_piglia_tutto", SettingsActivity.assoPigliaTuttoEnabled);
			this.stateGame.putBoolean("op_sbarazzino", SettingsActivity.sbarazzinoEnabled);
			this.stateGame.putBoolean("op_picolla", SettingsActivity.piccolaEnabled);
			this.stateGame.putBoolean("op_grande", SettingsActivity.grandeEnabled);
			this.stateGame.putInt("op_punteggio_fine_partita", Integer.valueOf(SettingsActivity.DEFAULT_END_GAME_SCORE));
			this.stateGame.putBoolean("score_end_game", false);
			this.stateGame.putBoolean("inizio_partita_multiplayer", false);
			this.stateGame.resetSmazzate();
			this.stateGame.putBoolean("update_data_statistics_leaderboard_end_game", false);
			this.stateGame.putInt("valore_matta", 7);
			this.stateGame.putBoolean("valore_matta_assegnato", false);
			this.stateGame.putBoolean("accusa_topplayer_multiplayer", false);

			// Falls back to a fixed team name when no main activity is available to read resources
			// from.
			String squadraAndroid = (CustomApplication.getMainActivity() != null ?
					CustomApplication.getMainActivity().getResources().getString(R.string.android_team_name) : "Android");

			GoogleGameManager.getInstance().setTeamName(squadraAndroid);

			this.startNewHand(true, false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// inizio mano
	public void startNewHand(boolean primaPartita, boolean carteTopPlayerPrese) {

		try {

			// Clearing inizio_partita_multiplayer first makes dealCards store the seed under
			// seed_carte, the key read back when carteTopPlayerPrese is true.
			this.stateGame.putBoolean("inizio_partita_multiplayer", false);
			this.stateGame.getCurrentTrick().reset();
			this.stateGame.putInt("progressivo_prese", -1);
			this.stateGame.putInt("progressivo_carta", 0);

			// carteTopPlayerPrese true is the restore path, so the wildcard value, the accusation
			// flag and score_calcolato stay as restored.
			if (!carteTopPlayerPrese) {

				this.resetMattaValue();
				this.stateGame.putBoolean("accusa_topplayer_multiplayer", false);

			}

			if (!carteTopPlayerPrese) {
				this.stateGame.putBoolean("score_calcolato", false);
			}

			int giocatoreMazziere;

			// A restore keeps the saved dealer, the first game picks 0 or 1 at random, and later
			// hands take CardUtils.opposite of the previous dealer.
			if (carteTopPlayerPrese) {
				giocatoreMazziere = this.stateGame.getInt("giocatore_mazziere");
			} else if (primaPartita) {
				giocatoreMazziere = new Random().nextInt(2);
			} else {
				giocatoreMazziere = CardUtils.opposite(this.stateGame.getInt("giocatore_mazziere").byteValue());
			}

			this.stateGame.putInt("giocatore_mazziere", giocatoreMazziere);
			// The player on turn is derived from the dealer. The dealer also starts as the last
			// board capturer, so collectBoardCards has a recipient even if nobody captures.
			byte giocatoreTurno = CardUtils.opposite((byte) giocatoreMazziere);

			this.stateGame.putInt("giocatore_di_turno", (int) giocatoreTurno);
			this.stateGame.putInt("ultimo_gioc_presa_carte_banco", giocatoreMazziere);
			this.stateGame.putInt("scope_avversario", 0);
			this.stateGame.putInt("scope_utente", 0);
			this.stateGame.putInt("accusi_avversario", 0);
			this.stateGame.putInt("accusi_utente", 0);

			this.stateGame.putInt("last_accusi_turno_di_gioco", -1);
			this.stateGame.putInt("last_accusi_posizione_giocatore", -1);
			this.stateGame.getBottomTrick().clear();
			this.stateGame.getTopTrick().clear();
			this.playerGameTopPlayer.clearCards();
			this.playerGameBottomPlayer.clearCards();
			this.cardsHeap.clear();

			// new Long parses the stored seed string; an empty or malformed string throws, and the
			// catch below ends the setup at this step.
			if (carteTopPlayerPrese) {
				this.dealCards(new Long(this.stateGame.getString("seed_carte")));
			} else {
				this.dealCardsRandom();
			}

			// updatePlayerHands must follow the deal because it reads the playerId and owner that
			// dealCards just assigned.
			this.updatePlayerHands();

			GameViewManager.getInstance().reset();
			GameViewManager.getInstance().setBoardCards(this.cardsHeap.getCards());
			GameViewManager.getInstance().refresh();
			this.reevaluateCards(this.stateGame.getAllCards());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// inizio mano multiplayer
	public void startMultiplayerHand(boolean multiplayerGame, boolean carteTopPlayerPrese) {

		try {

			// A rematch (not the first multiplayer game and not a restore) keeps the dealer across
			// resetGameScores, counts one more rematch and reopens the game.
			if (!carteTopPlayerPrese && !multiplayerGame && this.isRivincitaMultiplayer()) {

				Integer giocatoreMazziere = this.stateGame.getInt("giocatore_mazziere");

				this.stateGame.resetGameScores();
				this.stateGame.putInt("giocatore_mazziere", giocatoreMazziere);
				this.stateGame.putInt("num_rivincite_in_multi_fatte_stesso_avversario",
						this.stateGame.getInt("num_rivincite_in_multi_fatte_stesso_avversario") + 1);
				this.setRivincita(false);
				this.stateGame.putBoolean("update_data_statistics_leaderboard_end_game", false);
				this.stateGame.putBoolean("score_end_game", false);

			}

			this.stateGame.putBoolean("inizio_partita_multiplayer", true);

			if (!carteTopPlayerPrese) {
				this.stateGame.putBoolean("score_calcolato", false);
			}

			this.stateGame.getCurrentTrick().reset();
			this.stateGame.putInt("progressivo_prese", -1);
			this.stateGame.putInt("progressivo_carta", 0);

			if (!carteTopPlayerPrese) {

				this.resetMattaValue();
				this.stateGame.putBoolean("accusa_topplayer_multiplayer", false);

			}

			// Only the first hand of a multiplayer game takes the dealer from the table position;
			// later hands use the stored dealer, which calculateScore rotates.
			if (multiplayerGame) {
				this.stateGame.putInt("giocatore_mazziere",
						(int) CardUtils.fromTablePosition((byte) GoogleGameManager.getInstance().getPositionMasterInMultiplayer()));
			}

			Integer giocatoreMazziere = this.stateGame.getInt("giocatore_mazziere");
			byte giocatoreTurno = CardUtils.opposite(giocatoreMazziere.byteValue());
			this.stateGame.putInt("giocatore_di_turno", (int) giocatoreTurno);
			this.stateGame.putInt("ultimo_gioc_presa_carte_banco", giocatoreMazziere);
			this.stateGame.putInt("scope_avversario", 0);
			this.stateGame.putInt("scope_utente", 0);
			this.stateGame.putInt("accusi_avversario", 0);
			this.stateGame.putInt("accusi_utente", 0);

			this.stateGame.putInt("last_accusi_turno_di_gioco", -1);
			this.stateGame.putInt("last_accusi_posizione_giocatore", -1);
			this.stateGame.getBottomTrick().clear();
			this.stateGame.getTopTrick().clear();
			this.playerGameTopPlayer.clearCards();
			this.playerGameBottomPlayer.clearCards();
			this.cardsHeap.clear();

			// Seed source: live multiplayer uses the seed set through setMultiplayerSeed, a
			// restore reuses the saved multiplayer seed, and anything else gets a new time-based
			// seed. dealCards stores it under both multiplayer keys here.
			if (this.isMultiplayer()) {
				this.dealCards(new Long(this.stateGame.getString("seed_carte_multiplayer")));
			} else if (carteTopPlayerPrese) {
				this.dealCards(new Long(this.stateGame.getString("seed_carte_multiplayer_ripristino")));
			} else {
				this.dealCardsRandom();
			}

			this.updatePlayerHands();

			GameViewManager.getInstance().reset();
			GameViewManager.getInstance().setBoardCards(this.cardsHeap.getCards());
			GameViewManager.getInstance().refresh();
			this.reevaluateCards(this.stateGame.getAllCards());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// aggiorna mani giocatori
	public final void updatePlayerHands() {

		try {

			// Two passes over the same cards. The real hands receive only cards in play, grouped
			// by current holder. Temporary hands receive every card by its dealt owner, so whole
			// dealt rows can still be judged after some of their cards were played.
			Card cards[] = this.stateGame.getAllCards();
			PlayerGame playerGameTop = new PlayerGame((byte) 0);
			PlayerGame playerGameBottom = new PlayerGame((byte) 1);
			Deck cardsHeap = new Deck();

			// inserisci le carte nei giocatori
			for (byte i = 0; i < cards.length; i++) {

				Card c = cards[i];
				PlayerGame g = null;

				if (c.isTaken()) {

					switch (c.getPlayerId()) {

						case 0:
							g = this.playerGameTopPlayer;
							break;

						case 1:
							g = this.playerGameBottomPlayer;
							break;

						default: {
							// Board cards still in play are re-added to the live board;
							// Deck.addCard skips the ones already there.
							this.cardsHeap.addCard(c);
							break;
						}

					}

					if (g != null) {
						g.placeCard(c);
					}

				}

				switch (c.getOwner()) {

					case 0:
						playerGameTop.placeCard(c);
						break;

					case 1:
						playerGameBottom.placeCard(c);
						break;

					default: {
						// The temporary Deck collects the cards dealt to the board (owner 2) for
						// the sum below; new Deck() leaves the Deck singleton untouched.
						cardsHeap.addCard(c);
						break;
					}

				}

			}

			int sommaValoriTuttiGiochi = 0;

			for (byte i = 0; i < cardsHeap.size(); i++) {

				Card c = cardsHeap.getCard(i);

				if (c != null) {
					sommaValoriTuttiGiochi += c.getValue();
					c.setValueChanged(false);
				}

			}

			this.cardsToPlayTopPlayer.clear();
			this.cardsToPlayBottomPlayer.clear();

			// accuso del banco
			if (sommaValoriTuttiGiochi < 10 || sommaValoriTuttiGiochi == 15 || sommaValoriTuttiGiochi == 30) {

				if (this.stateGame.getInt("giocatore_mazziere") == 0) {
					this.cardsToPlayTopPlayer.addAll(cardsHeap.getCards());
				} else if (this.stateGame.getInt("giocatore_mazziere") == 1) {
					this.cardsToPlayBottomPlayer.addAll(cardsHeap.getCards());
				}

			}

			// Rows 1 to 6. A qualifying row is flagged through valueChanged and appended as three
			// cards, preceded by a null when the list already has entries; updateGameInfo splits
			// groups at those nulls.
			byte index = 1;
			byte maxIndex = 7;

			// seleziona le carte
			while (index < maxIndex) {

				if (!playerGameTop.isRowWinning(index) && !playerGameTop.isRowUniform(index)) {
					playerGameTop.setRowSelected(index, false);
				} else {

					playerGameTop.setRowSelected(index, true);

					if (this.cardsToPlayTopPlayer.size() > 0) {
						this.cardsToPlayTopPlayer.add(null);
					}

					for (byte y = 0; y < 3; y++) {
						this.cardsToPlayTopPlayer.add(playerGameTop.getRow(index)[y]);
					}

				}

				if (!playerGameBottom.isRowWinning(index) && !playerGameBottom.isRowUniform(index)) {
					playerGameBottom.setRowSelected(index, false);
				} else {

					playerGameBottom.setRowSelected(index, true);

					if (this.cardsToPlayBottomPlayer.size() > 0) {
						this.cardsToPlayBottomPlayer.add(null);
					}

					for (byte y = 0; y < 3; y++) {
						this.cardsToPlayBottomPlayer.add(playerGameBottom.getRow(index)[y]);
					}

				}

				index++;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// accuso sulle carte del banco
	public final boolean applyBoardPoints() {

		try {

			// The board total decides: exactly 15 scores 1, exactly 30 scores 2, under 10 scores
			// 3. Any other total returns false with nothing changed. A board of 2, 3, 4 and 6
			// totals 15 and gives the dealer 1.
			int sommaBanco = this.cardsHeap.getTotal();

			byte mossaUltimaPresa = 0;

			if (sommaBanco == 15) {
				mossaUltimaPresa = 1;
			} else if (sommaBanco == 30) {
				mossaUltimaPresa = 2;
			} else if (sommaBanco < 10) {
				mossaUltimaPresa = 3;
			}

			if (mossaUltimaPresa == 0) {
				return false;
			}

			// pulisci gioco
			this.stateGame.getCurrentTrick().reset();
			this.stateGame.getCurrentTrick().setTurnOwner((byte) 2);

			// presa
			this.stateGame.putInt("progressivo_prese", this.stateGame.getInt("progressivo_prese") + 1);

			List<Card> capturedCardsListInTheBoard =
					new ArrayList<Card>(this.cardsHeap.size() == 0 ? 1 : this.cardsHeap.size());

			byte takeCardsBankPlayerIndex =
					this.stateGame.getInt("giocatore_mazziere").byteValue();

			// il mazziere prende le carte dal banco
			for (byte ib = 0; ib < this.cardsHeap.size(); ib++) {

				Card c = this.cardsHeap.getCard(ib);
				c.setPlayerId(takeCardsBankPlayerIndex);
				c.setTaken(false);
				c.setPosition(this.stateGame.getInt("progressivo_prese").byteValue());
				capturedCardsListInTheBoard.add(c);

			}

			// assegna accuso
			if (takeCardsBankPlayerIndex == 1) {

				// Written rather than added: this runs at counter 0, after the hand setup zeroed
				// both counters.
				this.stateGame.putInt("scope_utente", (int) mossaUltimaPresa);
				this.stateGame.putInt("accusi_utente", (int) mossaUltimaPresa);

			} else if (takeCardsBankPlayerIndex == 0) {

				this.stateGame.putInt("scope_avversario", (int) mossaUltimaPresa);
				this.stateGame.putInt("accusi_avversario", (int) mossaUltimaPresa);

			}

			// carte prese
			this.cardsHeap.clear();
			List<List<Card>> cardGroups = new ArrayList<List<Card>>(1);
			cardGroups.add(capturedCardsListInTheBoard);

			// imposta presa
			Trick trick = this.stateGame.getCurrentTrick();
			trick.setLastCard(null);
			trick.setCardGroups(cardGroups);
			// Index 0 selects the single group holding the whole board.
			trick.setWinnerIndex(0);
			trick.setTurnOwner((byte) 2);

			this.gameViewManager.showTrick(trick);

			this.reevaluateCards(this.stateGame.getAllCards());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;

	}

	public final void dealCardsRandom() {
		// The clock time becomes the seed, and dealCards stores it so the deal can be rebuilt
		// later.
		this.dealCards(System.currentTimeMillis());
	}

	// assegna carte preimpostate
	public final void dealCards(long seedCards) {

		try {

			AppLog.log("StateGameManager assegnazioneCartePredefinita inizio");

			// A Random built from the same seed draws the same indexes, so the stored seed alone
			// is enough to rebuild a deal; restoreGame relies on this.
			Long seedCopia = seedCards;
			Card cards[] = this.stateGame.getAllCards();

			byte tenOnTheBoard;
			byte acesOnTheBoard;

			do {

				// Indexes 0 to 39 of the card array still to draw. Each draw removes one, so every
				// card is dealt exactly once per attempt.
				List<Byte> undealt = new ArrayList<Byte>(40);

				int counter = 0;

				while (counter < 40) {

					undealt.add((byte) counter);
					counter++;

				}

				Random random = new Random(seedCopia);

				// The seed is stored at the start of every attempt, so after any retries the saved
				// value is the one that produced the accepted deal.
				if (this.stateGame.getBoolean("inizio_partita_multiplayer")) {

					this.stateGame.putString("seed_carte_multiplayer_ripristino", seedCopia.toString());
					this.stateGame.putString("seed_carte_multiplayer", seedCopia.toString());

				} else {
					this.stateGame.putString("seed_carte", seedCopia.toString());
				}

				AppLog.log("StateGameManager assegnazioneCartePredefinita seedCopia: " + seedCopia);

				byte giocatoreMazziere = this.stateGame.getInt("giocatore_mazziere").byteValue();
				byte giocatoreDiTurno = 2;
				tenOnTheBoard = 0;
				acesOnTheBoard = 0;
				byte mossa = 1;
				byte cardsInTheHandsMazziere = 0;
				byte cardsInTheHandsOpponent = 0;

				for (byte index = 0; index < 40; index++) {

					byte baseIndex = (byte) random.nextInt(undealt.size());
					Card c = cards[undealt.get(baseIndex)];

					// le prime quattro carte vanno sul banco, poi si alterna a partire dal mazziere
					if (index != 0 && index != 1 && index != 2 && index != 3) {

						// At the fifth draw giocatoreDiTurno is still 2, so it becomes the dealer
						// and is then flipped. The first hand card therefore goes to
						// CardUtils.opposite of the dealer, and each later draw flips again.
						if (giocatoreDiTurno == 2) {
							giocatoreDiTurno = giocatoreMazziere;
						}

						giocatoreDiTurno = CardUtils.opposite(giocatoreDiTurno);

					} else {
						giocatoreDiTurno = 2;
					}

					// troppi dieci sul banco: nuovo seed
					if (giocatoreDiTurno == 2 && c.getValue() == 10) {

						// Counts tens only among the four board cards. A third ten bumps the seed
						// and breaks out, and the do-while condition then redeals everything with
						// the new seed.
						tenOnTheBoard++;

						if (tenOnTheBoard > 2) {

							seedCopia = seedCopia + 1L;
							break;

						}

					}

					// troppi assi sul banco: nuovo seed
					if (giocatoreDiTurno == 2 && c.getValue() == 1 &&
							(this.stateGame.getBoolean("op_asso_piglia_tutto") || this.stateGame.getBoolean("op_sbarazzino"))) {

						// With either ace option on, a second ace on the board forces a redeal in
						// the same way; with both options off, aces are not counted at all.
						acesOnTheBoard++;

						if (acesOnTheBoard > 1) {

							seedCopia = seedCopia + 1L;
							break;

						}

					}

					// playerId and owner start equal; taken true marks the card as in play and
					// scopa clears any flag left from the previous hand.
					c.setPlayerId(giocatoreDiTurno);
					c.setOwner(giocatoreDiTurno);

					c.setPosition((byte) 0);
					c.setTaken(true);
					c.setScopa(false);
					c.setTurnOrder(mossa);

					// Board cards are numbered 1 to 4 by draw index, while hand cards count 1 to 3
					// per player within the current row.
					if (giocatoreDiTurno == 2) {
						c.setPresaOrder((byte) (index + 1));
					} else if (giocatoreDiTurno == giocatoreMazziere) {

						cardsInTheHandsMazziere++;

						c.setPresaOrder(cardsInTheHandsMazziere);

					} else {

						cardsInTheHandsOpponent++;

						c.setPresaOrder(cardsInTheHandsOpponent);

					}

					undealt.remove((int) baseIndex);

					// Board cards are not counted, so rows advance after every six hand cards:
					// draws 4 to 9 form row 1, 10 to 15 row 2, and so on up to draws 34 to 39 in
					// row 6.
					if (cardsInTheHandsMazziere + cardsInTheHandsOpponent == 6) {

						mossa++;
						cardsInTheHandsMazziere = 0;
						cardsInTheHandsOpponent = 0;

					}

				}

			} while (tenOnTheBoard > 2 || (
					(this.stateGame.getBoolean("op_asso_piglia_tutto") || this.stateGame.getBoolean("op_sbarazzino")) &&
							acesOnTheBoard > 1));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// punteggio
	public void calculateScore() {

		try {

			// In multiplayer this runs once per hand, guarded by score_calcolato. The dealer
			// passes to CardUtils.opposite, and the loop steps on from the new dealer's position
			// looking for an online participant, giving up once it is back at the dealer's
			// position. The one found becomes posizione_master.
			if (this.stateGame.getBoolean("inizio_partita_multiplayer") && !this.stateGame.getBoolean("score_calcolato")) {

				this.stateGame.putInt("giocatore_mazziere",
						(int) CardUtils.opposite(this.stateGame.getInt("giocatore_mazziere").byteValue()));

				GoogleGameManager.Participant avvSeguente = null;

				byte posizioneTavoloMazzierePartecipante = this.stateGame.getInt("giocatore_mazziere").byteValue();

				do {

					posizioneTavoloMazzierePartecipante = CardUtils.opposite(posizioneTavoloMazzierePartecipante);

					avvSeguente =
							GoogleGameManager.getInstance().findParticipantByTable(posizioneTavoloMazzierePartecipante);

				} while ((avvSeguente == null || !avvSeguente.isOnline()) &&
						posizioneTavoloMazzierePartecipante != this.stateGame.getInt("giocatore_mazziere").byteValue());

				if (avvSeguente != null) {
					this.stateGame.putInt("posizione_master", avvSeguente.getRoomPosition());
				}

				this.stateGame.incrementSmazzate();

				if (CustomApplication.getMainActivity() != null &&
						CustomApplication.getMainActivity().getApplication() != null) {

					((CustomApplication) CustomApplication.getMainActivity().getApplication()).onHandScored();

				}

			}

			// The display lists are rebuilt on every call, even when the score was already
			// computed; only the point totals are skipped in that case.
			this.resetMattaValue();
			this.cardsBottomPlayer.clear();
			this.cardsTopPlayer.clear();
			this.cardsDenierBottomPlayer.clear();
			this.cardsDenierTopPlayer.clear();
			this.cardsScopaBottomPlayer.clear();
			this.cardsScopaTopPlayer.clear();
			this.cardsBestBottomPlayer.clear();
			this.cardsBestTopPlayer.clear();

			// Four null slots first, so the set calls below can place the best card of each suit
			// at its fixed index.
			for (byte d = 0; d < 4; d++) {

				this.cardsBestBottomPlayer.add(null);
				this.cardsBestTopPlayer.add(null);

			}

			Card cards[] = this.stateGame.getAllCards();

			int numeroCarteBottomPlayer = 0;
			int numeroCarteTopPlayer = 0;
			int valoreMaxDenariBottomPlayer = 0;
			int valoreMaxCoppeBottomPlayer = 0;
			int valoreMaxBastoniBottomPlayer = 0;
			int valoreMaxSpadeBottomPlayer = 0;
			int valoreMaxDenariTopPlayer = 0;
			int valoreMaxCoppeTopPlayer = 0;
			int valoreMaxBastoniTopPlayer = 0;
			int valoreMaxSpadeTopPlayer = 0;

			int numeroCarteDenRaccoltiBottomPlayer = 0;
			int numeroCarteDenRaccoltiTopPlayer = 0;
			boolean bellaBottomPlayer = false;
			boolean bellaTopPlayer = false;

			for (byte y = 0; y < cards.length; y++) {

				Card c = cards[y];

				// Any card whose playerId is not 1 is counted in the top player's branch.
				if (c.getPlayerId() == 1) {

					numeroCarteBottomPlayer++;
					this.cardsBottomPlayer.add(c);

					if (c.getSuit() == 100) {

						numeroCarteDenRaccoltiBottomPlayer++;
						this.cardsDenierBottomPlayer.add(c);

						if (c.getValue() == 7) {
							bellaBottomPlayer = true;
						}

					}

					switch (c.getSuit()) {

						case 100:
							// Best-card slots by suit code: 100 to slot 0, 115 to slot 1, 99 to
							// slot 2, 98 to slot 3. The comparison uses getPoints, fixed at
							// construction, not primieraValue.
							if (valoreMaxDenariBottomPlayer < c.getPoints()) {

								valoreMaxDenariBottomPlayer = c.getPoints();

								this.cardsBestBottomPlayer.set(0, c);

							}
							break;

						case 115:
							if (valoreMaxCoppeBottomPlayer < c.getPoints()) {

								valoreMaxCoppeBottomPlayer = c.getPoints();

								this.cardsBestBottomPlayer.set(1, c);

							}
							break;

						case 99:
							if (valoreMaxBastoniBottomPlayer < c.getPoints()) {

								valoreMaxBastoniBottomPlayer = c.getPoints();

								this.cardsBestBottomPlayer.set(2, c);

							}
							break;

						case 98:
							if (valoreMaxSpadeBottomPlayer < c.getPoints()) {

								valoreMaxSpadeBottomPlayer = c.getPoints();

								this.cardsBestBottomPlayer.set(3, c);

							}
							break;

						default:
							break;

					}

					if (c.isScopa()) {
						this.cardsScopaBottomPlayer.add(c);
					}

				} else {

					numeroCarteTopPlayer++;
					this.cardsTopPlayer.add(c);

					if (c.getSuit() == 100) {

						numeroCarteDenRaccoltiTopPlayer++;
						this.cardsDenierTopPlayer.add(c);

						if (c.getValue() == 7) {
							bellaTopPlayer = true;
						}

					}

					switch (c.getSuit()) {

						case 100:
							if (valoreMaxDenariTopPlayer < c.getPoints()) {

								valoreMaxDenariTopPlayer = c.getPoints();

								this.cardsBestTopPlayer.set(0, c);

							}
							break;

						case 115:
							if (valoreMaxCoppeTopPlayer < c.getPoints()) {

								valoreMaxCoppeTopPlayer = c.getPoints();

								this.cardsBestTopPlayer.set(1, c);

							}
							break;

						case 99:
							if (valoreMaxBastoniTopPlayer < c.getPoints()) {

								valoreMaxBastoniTopPlayer = c.getPoints();

								this.cardsBestTopPlayer.set(2, c);

							}
							break;

						case 98:
							if (valoreMaxSpadeTopPlayer < c.getPoints()) {

								valoreMaxSpadeTopPlayer = c.getPoints();

								this.cardsBestTopPlayer.set(3, c);

							}
							break;

						default:
							break;

					}

					if (c.isScopa()) {
						this.cardsScopaTopPlayer.add(c);
					}

				}

			}

			Collections.sort(this.cardsBottomPlayer, this.cardOrderComparator);
			Collections.sort(this.cardsTopPlayer, this.cardOrderComparator);
			Collections.sort(this.cardsDenierBottomPlayer, this.valueComparator);
			Collections.sort(this.cardsDenierTopPlayer, this.valueComparator);
			Collections.sort(this.cardsScopaBottomPlayer, this.cardOrderComparator);
			Collections.sort(this.cardsScopaTopPlayer, this.cardOrderComparator);

			// On a repeat call the lists above are fresh, but the totals are not added a second
			// time.
			if (this.stateGame.getBoolean("score_calcolato")) {
				return;
			}

			// primiera
			byte scoreTheBestBottomPlayer = 0;
			// The primiera sum counts only when all four suits are present, otherwise it is 0. A
			// player missing a suit therefore loses to any complete set, and equal sums give the
			// point to nobody.
			if (valoreMaxDenariBottomPlayer > 0 &&
					valoreMaxCoppeBottomPlayer > 0 &&
					valoreMaxBastoniBottomPlayer > 0 &&
					valoreMaxSpadeBottomPlayer > 0) {

				scoreTheBestBottomPlayer = (byte) (valoreMaxDenariBottomPlayer +
						valoreMaxCoppeBottomPlayer + valoreMaxBastoniBottomPlayer + valoreMaxSpadeBottomPlayer);
			}

			byte scoreTheBestTopPlayer = 0;
			if (valoreMaxDenariTopPlayer > 0 &&
					valoreMaxCoppeTopPlayer > 0 &&
					valoreMaxBastoniTopPlayer > 0 &&
					valoreMaxSpadeTopPlayer > 0) {

				scoreTheBestTopPlayer = (byte) (valoreMaxDenariTopPlayer +
						valoreMaxCoppeTopPlayer + valoreMaxBastoniTopPlayer + valoreMaxSpadeTopPlayer);
			}

			boolean primieraBottomPlayer = false;
			boolean primieraTopPlayer = false;

			if (scoreTheBestBottomPlayer == scoreTheBestTopPlayer) {
				;
			} else if (scoreTheBestBottomPlayer <= scoreTheBestTopPlayer) {
				primieraTopPlayer = true;
			} else {
				primieraBottomPlayer = true;
			}

			// piccola e grande
			byte puntiPiccolaBottomPlayer = this.piccolaPoints(this.cardsDenierBottomPlayer);
			byte puntiPiccolaTopPlayer = this.piccolaPoints(this.cardsDenierTopPlayer);

			int puntiGrandeBottomPlayer = this.hasThreeFaces(this.cardsDenierBottomPlayer) ? 5 : 0;
			int puntiGrandeTopPlayer = this.hasThreeFaces(this.cardsDenierTopPlayer) ? 5 : 0;

			// Hand points: one each for more than 20 cards, more than 5 suit-100 cards, the seven
			// of suit 100 and primiera, plus scope_* (which already includes board and declaration
			// points), piccola and grande.
			byte punteggioPremioTopPlayer = (byte) (
					(numeroCarteTopPlayer > 20 ? 1 : 0) +
					(numeroCarteDenRaccoltiTopPlayer > 5 ? 1 : 0) +
					(bellaTopPlayer ? 1 : 0) +
					(primieraTopPlayer ? 1 : 0) +
					this.stateGame.getInt("scope_avversario") +
					puntiPiccolaTopPlayer +
					puntiGrandeTopPlayer);

			byte punteggioPremioBottomPlayer = (byte) (
					(numeroCarteBottomPlayer > 20 ? 1 : 0) +
					(numeroCarteDenRaccoltiBottomPlayer > 5 ? 1 : 0) +
					(bellaBottomPlayer ? 1 : 0) +
					(primieraBottomPlayer ? 1 : 0) +
					this.stateGame.getInt("scope_utente") +
					puntiPiccolaBottomPlayer +
					puntiGrandeBottomPlayer);

			this.stateGame.putBoolean("score_cards_user", numeroCarteBottomPlayer > 20);
			this.stateGame.putBoolean("score_cards_android", numeroCarteTopPlayer > 20);

			this.stateGame.putBoolean("score_denier_user", numeroCarteDenRaccoltiBottomPlayer > 5);
			this.stateGame.putBoolean("score_denier_android", numeroCarteDenRaccoltiTopPlayer > 5);

			this.stateGame.putBoolean("score_seven_beautiful_user", bellaBottomPlayer);
			this.stateGame.putBoolean("score_seven_beautiful_android", bellaTopPlayer);

			this.stateGame.putBoolean("score_primiera_user", primieraBottomPlayer);
			this.stateGame.putBoolean("score_primiera_android", primieraTopPlayer);

			this.stateGame.putInt("score_brooms_user", this.stateGame.getInt("scope_utente"));
			this.stateGame.putInt("score_broms_android", this.stateGame.getInt("scope_avversario"));

			this.stateGame.putInt("score_piccola_user", (int) puntiPiccolaBottomPlayer);
			this.stateGame.putInt("score_piccola_android", (int) puntiPiccolaTopPlayer);

			this.stateGame.putInt("score_grande_user", puntiGrandeBottomPlayer);
			this.stateGame.putInt("score_grande_android", puntiGrandeTopPlayer);
			this.stateGame.putInt("score_subscore_user", this.stateGame.getInt("score_score_user"));
			this.stateGame.putInt("score_subscore_android", this.stateGame.getInt("score_score_android"));
			this.stateGame.putInt("score_ultimamano_user", (int) punteggioPremioBottomPlayer);
			this.stateGame.putInt("score_ultimamano_android", (int) punteggioPremioTopPlayer);

			int scoreScoreUserTmp = 0;
			int scoreScoreAndroidTmp = 0;

			// Piccola of 7 plus grande of 5 make 12, which means holding every suit-100 card from
			// 1 to 10. That ends the game at once: the holder's total becomes the target and the
			// other player's becomes 0.
			if (puntiPiccolaBottomPlayer + puntiGrandeBottomPlayer == 12) {
				scoreScoreUserTmp = this.stateGame.getInt("op_punteggio_fine_partita");
			} else if (puntiPiccolaTopPlayer + puntiGrandeTopPlayer == 12) {
				scoreScoreAndroidTmp = this.stateGame.getInt("op_punteggio_fine_partita");
			} else {

				scoreScoreUserTmp = this.stateGame.getInt("score_score_user") + punteggioPremioBottomPlayer;
				scoreScoreAndroidTmp = this.stateGame.getInt("score_score_android") + punteggioPremioTopPlayer;

			}

			this.stateGame.putInt("score_score_user", scoreScoreUserTmp);
			this.stateGame.putInt("score_score_android", scoreScoreAndroidTmp);

			// The game ends only when someone reaches the target and the totals differ. With
			// target 51, 52 against 48 ends it, while 53 against 53 plays on.
			if ((scoreScoreUserTmp < this.stateGame.getInt("op_punteggio_fine_partita")) &&
					(scoreScoreAndroidTmp < this.stateGame.getInt("op_punteggio_fine_partita"))) {
				this.stateGame.putBoolean("score_end_game", false);
			} else if (scoreScoreUserTmp > scoreScoreAndroidTmp) {
				this.stateGame.putBoolean("score_end_game", true);
			} else if (scoreScoreUserTmp < scoreScoreAndroidTmp) {
				this.stateGame.putBoolean("score_end_game", true);
			} else {
				this.stateGame.putBoolean("score_end_game", false);
			}

			this.stateGame.putBoolean("score_calcolato", true);

		} catch (Exception e) {
			Log.e("Cirulla", "Exception StateGameManager calculateScore");
			e.printStackTrace();
		}

	}

	// prossima carta da giocare
	public boolean nextCard(boolean restorePreviousMatch, boolean restoreOnlyLastGame) {

		try {

			// Read before the trick is reset. A trick still carrying a declaration means this call
			// follows the one that announced it, so declarations are not re-examined and play
			// continues.
			boolean flagAccusi = (this.stateGame.getCurrentTrick().isAccusoCirulla() ||
					this.stateGame.getCurrentTrick().isAccusoDecino());

			if (this.isMultiplayer()) {
				this.stateGame.putBoolean("accusa_in_multiplayer", flagAccusi);
			}

			AppLog.log("StateGameManager nextCardGameToPlay ripristinoPartita: " + restorePreviousMatch);
			AppLog.log("StateGameManager nextCardGameToPlay accusoFlag: " + flagAccusi);
			AppLog.log("StateGameManager nextCardGameToPlay valore matta in stategame: " + this.stateGame.getInt("valore_matta"));
			AppLog.log("StateGameManager nextCardGameToPlay isAccusoCirulla: " + this.stateGame.getCurrentTrick().isAccusoCirulla());
			AppLog.log("StateGameManager nextCardGameToPlay isAccusoDecino: " + this.stateGame.getCurrentTrick().isAccusoDecino());

			// resetta
			this.stateGame.getCurrentTrick().reset();

			// accuso del banco a inizio mano
			if (this.stateGame.getInt("progressivo_carta") == 0 && this.cardsHeap.size() == 4) {

				// At the first play with four cards on the board, board points are tried; when
				// they apply, the call ends and the next call finds the board empty.
				this.stateGame.putInt("progressivo_carta", 0);

				if (this.applyBoardPoints()) {
					return true;
				}

			}

			// prendi giocatore di turno
			this.stateGame.getCurrentTrick().setTurnOwner(this.stateGame.getInt("giocatore_di_turno").byteValue());
			PlayerGame g = null;

			// Any turn value other than 0 selects the bottom player.
			if (this.stateGame.getInt("giocatore_di_turno").byteValue() != 0) {
				g = this.playerGameBottomPlayer;
			} else {
				this.stateGame.putBoolean("invio_valore_matta_multiplayer", false);
				g = this.playerGameTopPlayer;
			}

			// Row of the card about to be played. Counter 0 gives turn 0 plus 1 for the pending
			// deal, so row 1; counter 6 gives 1 + 1 = 2; counter 7 gives 2 + 0 = 2.
			int turnoDiGioco = this.stateGame.getTurnNumber() +
					(this.stateGame.getCardsToPlayCount() != 0 ? 1 : 0);

			if (!flagAccusi) {

				// prendi parametri turno
				boolean citoWin = g.isRowWinning(turnoDiGioco);
				boolean sette = g.isRowUniform(turnoDiGioco);

				// analizza turno
				byte valoreMatta = g.calculateWildcardValue(turnoDiGioco, sette, citoWin);
				int ordinamentoCartaMatta = -1;

				// In multiplayer the remote top player's declaration is awaited. Until
				// storeMattaCardValue sets accusa_topplayer_multiplayer, the call ends here.
				if (!restorePreviousMatch && this.isMultiplayer() &&
						this.stateGame.getInt("giocatore_di_turno").byteValue() == 0 &&
						(citoWin || sette)) {

					ordinamentoCartaMatta = g.findWildcardIndex(turnoDiGioco);

					AppLog.log("StateGameManager nextCardGameToPlay is multiplayer accuso topplayer multiplayer: " +
							this.stateGame.getBoolean("accusa_topplayer_multiplayer"));

					if (!this.stateGame.getBoolean("accusa_topplayer_multiplayer")) {
						return true;
					}

					AppLog.log("StateGameManager nextCardGameToPlay is multiplayer ordinamentoCartaMatta: " + ordinamentoCartaMatta);

				}

				AppLog.log("StateGameManager nextCardGameToPlay valore matta calcolato: " + valoreMatta);
				AppLog.log("StateGameManager nextCardGameToPlay VALORE_MATTA_ASSEGNATO: " + this.stateGame.getBoolean("valore_matta_assegnato"));

				// assegna valore matta
				boolean changeWildCardForCitoWin = (!restorePreviousMatch && !this.stateGame.getBoolean("valore_matta_assegnato") &&
						(valoreMatta != 7 ||
								(this.stateGame.getCurrentTrick().getTurnOwner() == 1 &&
										!sette && citoWin)));

				// The wildcard value is set at most once per hand (valore_matta_assegnato) and
				// never during replay. The local computer top player gets the computed value
				// directly. For the bottom player, equal values set it directly, while a cirulla
				// sets 1 only when the gap to 9 is 1 and otherwise just stores the gap.
				if (changeWildCardForCitoWin) {

					if (!this.isMultiplayer() && this.stateGame.getCurrentTrick().getTurnOwner() == 0) {

						AppLog.log("StateGameManager nextCardGameToPlay 1");

						ordinamentoCartaMatta = g.changeWildcardValue(turnoDiGioco, valoreMatta);

					} else if (this.stateGame.getCurrentTrick().getTurnOwner() == 1) {

						AppLog.log("StateGameManager nextCardGameToPlay 2");

						if (sette) {
							ordinamentoCartaMatta = g.changeWildcardValue(turnoDiGioco, valoreMatta);
						} else if (citoWin) {

							int punteggioCirulla = g.calculateRowScore(turnoDiGioco);

							if (punteggioCirulla > 0) {

								if (punteggioCirulla == 1) {
									ordinamentoCartaMatta = g.changeWildcardValue(turnoDiGioco, (byte) punteggioCirulla);
								} else {

									ordinamentoCartaMatta = g.findWildcardIndex(turnoDiGioco);

									if (!restorePreviousMatch && ordinamentoCartaMatta >= 0 &&
											ordinamentoCartaMatta < 3 &&
											punteggioCirulla > 0 && punteggioCirulla < 8) {
										this.stateGame.putInt("valore_matta", punteggioCirulla);
									}

								}

							}

						}

						// Tells the multiplayer side that a wildcard value must be sent, and only
						// when a wildcard column was actually found.
						this.stateGame.putBoolean("invio_valore_matta_multiplayer",
								this.isMultiplayer() && ordinamentoCartaMatta != -1);

					}

				}

				AppLog.log("StateGameManager nextCardGameToPlay ordinamentoCartaMatta: " + ordinamentoCartaMatta);

				// 3 points for a cirulla and 10 for equal values; both can apply, so three 1s give
				// 13.
				int bonus = (citoWin ? 3 : 0) +
						(sette ? 10 : 0);

				AppLog.log("StateGameManager nextCardGameToPlay turnoDiGioco: " + turnoDiGioco);
				AppLog.log("StateGameManager nextCardGameToPlay bonus: " + bonus);
				AppLog.log("StateGameManager nextCardGameToPlay LAST_ACCUSI_TURNO_DI_GIOCO: " +
						this.stateGame.getInt("last_accusi_turno_di_gioco"));
				AppLog.log("StateGameManager nextCardGameToPlay LAST_ACCUSI_POSIZIONE_GIOCATORE: " +
						this.stateGame.getInt("last_accusi_posizione_giocatore"));

				// applica bonus
				if (bonus > 0) {

					if (!restorePreviousMatch) {

						this.stateGame.getCurrentTrick().setAccusoCirulla(citoWin);
						this.stateGame.getCurrentTrick().setAccusoDecino(sette);
						this.stateGame.getCurrentTrick().setPoints(bonus);
						this.stateGame.getCurrentTrick().setCardIndex(ordinamentoCartaMatta);

					}

					// aggiusta punteggio
					if (restorePreviousMatch ||
							this.stateGame.getInt("last_accusi_turno_di_gioco") != turnoDiGioco ||
							this.stateGame.getInt("last_accusi_posizione_giocatore") != g.getPlayerId()) {

						// Points go in once per row and player: last_accusi_* remember the last
						// award, so a repeated call for the same row adds nothing. Replay always
						// adds, because the restart zeroed the counters. The bonus goes into
						// scope_*, used by calculateScore, and into accusi_*.
						this.stateGame.putInt(g.getPlayerId() == 0 ?
								"scope_avversario" : "scope_utente",
								this.stateGame.getInt((g.getPlayerId() ==
										0 ? "scope_avversario" : "scope_utente")) + bonus);

						this.stateGame.putInt((g.getPlayerId() ==
									0 ? "accusi_avversario" : "accusi_utente"),
								this.stateGame.getInt((g.getPlayerId() ==
											0 ? "accusi_avversario" : "accusi_utente")) + bonus);

						this.stateGame.putInt("last_accusi_turno_di_gioco", turnoDiGioco);
						this.stateGame.putInt("last_accusi_posizione_giocatore", (int) g.getPlayerId());

					}

					// Returning true lets the caller show the declaration; the next call finds the
					// flag in the trick and moves on to the play.
					if (!restorePreviousMatch) {
						return true;
					}

				}

			}

			if (this.isMultiplayer() && this.stateGame.getInt("progressivo_carta") == 34) {
				GoogleGameManager.getInstance().resetParticipants();
			}

			// prendi carte banco
			if (this.stateGame.getInt("progressivo_carta") == 36) {
				// After all 36 hand cards are played, the remaining board goes to the last player
				// who captured.
				this.collectBoardCards();
				return true;
			}

			// in ripristino le carte vengono rigiocate da restoreGame
			if (restorePreviousMatch) {
				// During replay the caller plays the saved card itself, so the method stops before
				// any turn handling.
				return false;
			}

			// notifica il turno in multiplayer
			if (!restoreOnlyLastGame) {
				if (this.isMultiplayer() && GoogleGameManager.getInstance().isParticipantActive(
						this.stateGame.getInt("giocatore_di_turno").byteValue())) {
					((CustomApplication) CustomApplication.getMainActivity().getApplication()).startTempoDiGiocoPerGiocatoreTimer(this.stateGame.getInt("giocatore_di_turno"));
				}
			}

			// attiva turno
			if (g.getPlayerId() == 1) {

				// The bottom player's turn returns false so the caller waits for that player's
				// choice.
				this.setTurnEnabled(false);

				return false;

			} else if (restorePreviousMatch) {

				if (this.stateGame.getBoolean("inizio_partita_multiplayer")) {
					return false;
				}

			} else if (this.isMultiplayer() && !restoreOnlyLastGame &&
					GoogleGameManager.getInstance().isParticipantActive(
							this.stateGame.getInt("giocatore_di_turno").byteValue())) {

				this.setTurnEnabled(true);

				return false;

			}

			// gioca il computer
			boolean giocoAlto = false;
			byte cardsInRow = 0;

			// giocoAlto ends as the flag of the last non-null card in the bottom player's current
			// row. It is passed on only when that row is no longer full, that is, after the bottom
			// player has already played from it.
			if (this.playerGameBottomPlayer != null && this.playerGameBottomPlayer.getRow((byte) turnoDiGioco) != null) {

				for (byte h = 0; h < this.playerGameBottomPlayer.getRow((byte) turnoDiGioco).length; h++) {

					if (this.playerGameBottomPlayer.getRow((byte) turnoDiGioco)[h] != null) {

						giocoAlto = this.playerGameBottomPlayer.getRow((byte) turnoDiGioco)[h].isValueChanged();
						cardsInRow++;

					}

				}

			}

			boolean giocoBassoAbilitato = (giocoAlto && cardsInRow == 3) ? false : giocoAlto;

			this.setTurnEnabled(false);

			// The ace flag and, when enabled, the bottom player's hand are handed to
			// CardPlayStrategy, and the card it returns is played at once with capture choice 0.
			Card cardPlayed = this.computerPlayer.chooseCard(g,
					(this.stateGame.getBoolean("op_asso_piglia_tutto") ||
							this.stateGame.getBoolean("op_sbarazzino")),
					(giocoBassoAbilitato ? this.playerGameBottomPlayer : null));

			// gioca carta
			this.playCard(cardPlayed, 0, g);

			return true;

		} catch (Exception e) {
			Log.e("Cirulla", "Exception StateGameManager nextCardGameToPlay");
			e.printStackTrace();
		}

		return false;

	}

	// l'ultimo giocatore che ha preso raccoglie le carte del banco
	public final void collectBoardCards() {

		try {

			// Gives every remaining board card to the last player who captured
			// (ultimo_gioc_presa_carte_banco, which starts as the dealer) and numbers them as one
			// more capture.
			this.stateGame.getCurrentTrick().reset();
			this.stateGame.getCurrentTrick().setTurnOwner((byte) 2);

			this.stateGame.putInt("progressivo_prese", this.stateGame.getInt("progressivo_prese") + 1);

			List<Card> capturedCardsListInTheBoard =
					new ArrayList<Card>(this.cardsHeap.size() == 0 ? 1 : this.cardsHeap.size());

			byte takeCardsBankPlayerIndex = this.stateGame.getInt("ultimo_gioc_presa_carte_banco").byteValue();

			for (byte i = 0; i < this.cardsHeap.size(); i++) {
				Card c = this.cardsHeap.getCard(i);
				c.setPlayerId(takeCardsBankPlayerIndex);
				c.setTaken(false);
				c.setPosition(this.stateGame.getInt("progressivo_prese").byteValue());
				capturedCardsListInTheBoard.add(c);
			}

			// The list is cleared directly, so the Deck's values and total keep their old contents
			// until the next clear.
			this.cardsHeap.getCards().clear();

			List<List<Card>> cardGroups = new ArrayList<List<Card>>(1);
			cardGroups.add(capturedCardsListInTheBoard);

			Trick trick = this.stateGame.getCurrentTrick();
			trick.setLastCard(null);
			trick.setCardGroups(cardGroups);
			trick.setWinnerIndex(0);
			trick.setTurnOwner((byte) 2);
			this.gameViewManager.showTrick(trick);

			// The hand is over, so the wildcard goes back to 7 ready for the next deal.
			this.resetMattaValue();

		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	// info partita in corso
	public void updateGameInfo(List<Card> cardsScopaBottomPlayer, List<Card> cardsScopaTopPlayer,
			List<Card> cardsToPlayFromTheHandsOfTheBottomPlayer, List<Card> cardsToPlayFromTheHandsOfTheTopPlayer,
			boolean table) {

		try {

			AppLog.log("StateGameManager managerInfoPartitaInCorso");

			// Cards dealt into rows beyond the current one count as still in the deck. At counter
			// 7 the current row is 2, so rows 3 to 6, which are 24 cards, are counted.
			Card cards[] = this.stateGame.getAllCards();

			byte maxCards = (byte) cards.length;

			// The lists passed in are cleared and refilled. A null argument is replaced by a local
			// list, so its results never reach the caller.
			List<Card> scopeFatteList =
					(cardsScopaBottomPlayer == null ? new ArrayList<Card>() : cardsScopaBottomPlayer);
			scopeFatteList.clear();

			List<Card> scopeSubiteList =
					(cardsScopaTopPlayer == null ? new ArrayList<Card>() : cardsScopaTopPlayer);
			scopeSubiteList.clear();

			int turnoDiGioco = this.stateGame.getTurnNumber();
			int counterCarteDaGiocareNelMazzo = 0;

			for (byte i = 0; i < maxCards; i++) {

				Card c = cards[i];

				if (c != null) {

					if (c.getTurnOrder() > turnoDiGioco + (this.stateGame.getCardsToPlayCount() != 0 ? 1 : 0)) {
						counterCarteDaGiocareNelMazzo++;
					}

					if (c.isScopa()) {

						if (c.getPlayerId() == 1) {
							scopeFatteList.add(c);
						} else {
							scopeSubiteList.add(c);
						}

					}

				}

			}

			ScoreCounter.getInstance().setCardsInDeck(counterCarteDaGiocareNelMazzo);

			Collections.sort(scopeFatteList, this.cardOrderComparator);
			Collections.sort(scopeSubiteList, this.cardOrderComparator);

			List<Card> bottomPlayableList = cardsToPlayFromTheHandsOfTheBottomPlayer;
			List<Card> topPlayableList = cardsToPlayFromTheHandsOfTheTopPlayer;

			// Playable lists are rebuilt when scoring the table or right after a deal; right after
			// a deal without table mode, both bonuses are zeroed.
			if (table ||
					StateGameManager.getInstance().getStateGame().isFreshDeck()) {

				bottomPlayableList =
						(cardsToPlayFromTheHandsOfTheBottomPlayer == null ? new ArrayList<Card>() :
								cardsToPlayFromTheHandsOfTheBottomPlayer);
				bottomPlayableList.clear();

				topPlayableList =
						(cardsToPlayFromTheHandsOfTheTopPlayer == null ? new ArrayList<Card>() :
								cardsToPlayFromTheHandsOfTheTopPlayer);
				topPlayableList.clear();

				if (!table) {

					ScoreCounter.getInstance().setBottomPlayerBonus(0);

					ScoreCounter.getInstance().setTopPlayerBonus(0);

				}

			}

			// punteggio totale
			if (table) {

				List<Card> group = new ArrayList<Card>(4);

				// calcola punti gruppi
				int scoreValueBottomPlayer = 0;

				if (this.playerGameBottomPlayer != null) {

					boolean playableRowFound = false;

					// cicla carte giocabili bottomPlayer
					for (int h = 0; h < this.cardsToPlayBottomPlayer.size(); h++) {

						Card c = this.cardsToPlayBottomPlayer.get(h);

						if (c == null) {

							if (playableRowFound) {
								bottomPlayableList.add(null);
							}

							playableRowFound = false;

						} else if ((c.getOwner() == 2 && h >= 0 && h < 4) ||
								c.getTurnOrder() <= turnoDiGioco + (this.stateGame.getInt("giocatore_mazziere") ==
										1 ? 0 : 1)) {

							// A card is kept if it is a board card among the first four entries,
							// or if its row has been reached; the non-dealer's rows count one
							// ahead. A null closes a kept group, and groups with nothing kept
							// leave no separator.
							bottomPlayableList.add(c);

							playableRowFound = true;

						}

					}

					group.clear();

					// somma i punti
					for (int h = 0; h < bottomPlayableList.size(); h++) {

						Card c = bottomPlayableList.get(h);

						if (c != null) {
							group.add(c);
						}

						// Groups end at each null and at the last entry, and each group scores by
						// whichever rule fits its size. Three 1s score 3 + 10 = 13; a four-card
						// board totalling 15 scores 1.
						if (c == null || h == bottomPlayableList.size() - 1) {

							scoreValueBottomPlayer += (this.playerGameBottomPlayer.calculateFourCardScore(group) +
									this.playerGameBottomPlayer.calculateTrisScore(group) +
									this.playerGameBottomPlayer.calculateSameValueScore(group));

							group.clear();

						}

					}

				}

				ScoreCounter.getInstance().setBottomPlayerBonus(scoreValueBottomPlayer);

				// calcola punti gruppi
				int scoreValueTopPlayer = scoreValueBottomPlayer;

				if (this.playerGameTopPlayer != null) {

					boolean playableRowFound = false;

					// cicla carte giocabili topPlayer
					for (int h = 0; h < this.cardsToPlayTopPlayer.size(); h++) {

						Card c = this.cardsToPlayTopPlayer.get(h);

						if (c == null) {

							if (playableRowFound) {
								topPlayableList.add(null);
							}

							playableRowFound = false;

						} else if ((c.getOwner() == 2 && h >= 0 && h < 4) ||
								c.getTurnOrder() <= turnoDiGioco + (this.stateGame.getInt("giocatore_mazziere") ==
										0 ? 0 : 1)) {

							topPlayableList.add(c);

							playableRowFound = true;

						}

					}

					group.clear();

					scoreValueTopPlayer = 0;

					// somma i punti
					for (int h = 0; h < topPlayableList.size(); h++) {

						Card c = topPlayableList.get(h);

						if (c != null) {
							group.add(c);
						}

						if (c == null || h == topPlayableList.size() - 1) {

							scoreValueTopPlayer += (this.playerGameTopPlayer.calculateFourCardScore(group) +
									this.playerGameTopPlayer.calculateTrisScore(group) +
									this.playerGameTopPlayer.calculateSameValueScore(group));

							group.clear();

						}

					}

				}

				// The top total is reset to 0 before its loop, so it holds only the top player's
				// groups.
				ScoreCounter.getInstance().setTopPlayerBonus(scoreValueTopPlayer);

			}

			AppLog.log("StateGameManager managerInfoPartitaInCorso counterCarteDaGiocareNelMazzo: " + counterCarteDaGiocareNelMazzo);
			AppLog.log("StateGameManager managerInfoPartitaInCorso scopeFatteList: " + scopeFatteList.size());
			AppLog.log("StateGameManager managerInfoPartitaInCorso scopeSubiteList: " + scopeSubiteList.size());

		} catch (Exception e1) {
			Log.e("Cirulla", "Exception StateGameManager managerInfoPartitaInCorso");
			e1.printStackTrace();
		}

	}

	// controllo carte
	public synchronized void selectBottomCard(byte cardGroupSeed, byte cardGroupSymbol, int capturedCardPosition,
			boolean wildcard) {

		try {

			// The trick is cleared and assigned to the player on turn before the lookup, so a card
			// that is not found still leaves an empty trick.
			this.stateGame.getCurrentTrick().reset();
			this.stateGame.getCurrentTrick().setTurnOwner(
					this.stateGame.getInt("giocatore_di_turno").byteValue());

			// Looks the card up by suit and value, or as the wildcard whatever its value, in the
			// bottom player's dealt rows.
			Card c = this.playerGameBottomPlayer.findCard(cardGroupSeed, cardGroupSymbol, wildcard);

			AppLog.log("StateGameManager managerCardSelected carta: " +
					cardGroupSymbol + CardUtils.suitName(cardGroupSeed) + " matta? " + wildcard);
			AppLog.log("StateGameManager managerCardSelected cardGame != null? " + (c != null));

			if (c != null) {
				this.playCard(c, capturedCardPosition, this.playerGameBottomPlayer);
			}

		} catch (Exception e1) {
			Log.e("Cirulla", "Exception StateGameManager managerCardSelected");
			e1.printStackTrace();
		}

	}

	// controllo carte top
	public synchronized void selectTopCard(byte cardGroupSeed, byte cardGroupSymbol, int capturedCardPosition,
			boolean wildcard) {

		try {

			AppLog.log("StateGameManager managerCardSelectedTopPlayer");

			// A top play in multiplayer consumes the pending declaration flag that nextCard waits
			// for.
			if (this.isMultiplayer()) {
				this.stateGame.putBoolean("accusa_topplayer_multiplayer", false);
			}

			Card c = this.playerGameTopPlayer.findCard(cardGroupSeed, cardGroupSymbol, wildcard);

			AppLog.log("StateGameManager managerCardSelectedTopPlayer cardGame != null: " + (c != null));
			AppLog.log("StateGameManager managerCardSelectedTopPlayer isMultiplayer()? " + this.isMultiplayer());

			if (c != null) {

				this.stateGame.getCurrentTrick().reset();
				this.stateGame.getCurrentTrick().setTurnOwner(this.stateGame.getInt("giocatore_di_turno").byteValue());

				this.playCard(c, capturedCardPosition, this.playerGameTopPlayer);

			} else if (this.isMultiplayer()) {
				// In multiplayer, a top card that cannot be found in the hand makes
				// GoogleGameManager drop this participant.
				GoogleGameManager.getInstance().deleteMe(false);
			}

		} catch (Exception e1) {
			Log.e("Cirulla", "Exception StateGameManager managerCardSelectedTopPlayer");
			e1.printStackTrace();
		}

	}

	// gestione carta giocata
	public synchronized void playCard(Card lastCard, int capturedCardPosition, PlayerGame g) {

		try {

			// nessuno tocchi le carte
			this.setTurnEnabled(false);

			AppLog.log("StateGameManager managerCardGameToPlay inizio");

			this.stateGame.getCurrentTrick().setLastCard(lastCard);

			AppLog.log("StateGameManager managerCardGameToPlay carta: " + lastCard.getValue() +
					CardUtils.suitName(lastCard.getSuit()) + " matta? " + lastCard.isWildcard());

			boolean opzioneAssoPigliaTutto = this.stateGame.getBoolean("op_asso_piglia_tutto");
			boolean opzioneSbarazzino = this.stateGame.getBoolean("op_sbarazzino");
			this.stateGame.getTurnNumber();

			// asso piglia tutto
			if ((opzioneAssoPigliaTutto || opzioneSbarazzino) && lastCard.getValue() == 1 &&
					this.cardsHeap.size() > 0 && !this.cardsHeap.containsValue((byte) 1)) {

				// Ace takes all: with either option on, an ace played onto a non-empty board that
				// holds no ace captures the whole board as one group. Otherwise CombinationFinder
				// supplies the groups.
				List<List<Card>> cardGroups = new ArrayList<List<Card>>(1);
				List<Card> cardGroup = new ArrayList<Card>(this.cardsHeap.size());

				for (byte i = 0; i < this.cardsHeap.size(); i++) {
					cardGroup.add(this.cardsHeap.getCard(i));
				}

				cardGroups.add(cardGroup);

				this.stateGame.getCurrentTrick().setCardGroups(cardGroups);

				AppLog.log("StateGameManager managerCardGameToPlay 1");

			} else {

				AppLog.log("StateGameManager managerCardGameToPlay 2");

				this.stateGame.getCurrentTrick().setCardGroups(this.cardsHeap.getCombinations(lastCard));

			}

			List<List<Card>> listListCardGame = this.stateGame.getCurrentTrick().getCardGroups();

			// No group means the card is simply discarded onto the board.
			if (listListCardGame == null || this.stateGame.getCurrentTrick().getCardGroups().size() == 0) {

				// scarta
				this.stateGame.getCurrentTrick().setWinnerIndex(-1);

				AppLog.log("StateGameManager managerCardGameToPlay 3");

			} else if (this.stateGame.getCurrentTrick().getCardGroups() != null &&
					this.stateGame.getCurrentTrick().getCardGroups().size() > 1) {

				int capturedCardPositionTmp = -1;

				if (capturedCardPosition >= 0 &&
						capturedCardPosition < this.stateGame.getCurrentTrick().getCardGroups().size()) {

					// A choice outside the group range counts as no choice, except at the 36th
					// card (counter 35), where the first group is taken so the hand can close.
					capturedCardPositionTmp = capturedCardPosition;

				} else if (this.stateGame.getInt("progressivo_carta") == 35) {

					// prendi la prima combinazione
					capturedCardPositionTmp = 0;

				}

				this.stateGame.getCurrentTrick().setWinnerIndex(capturedCardPositionTmp);

				AppLog.log("StateGameManager managerCardGameToPlay 4");

			} else if (this.stateGame.getCurrentTrick().getCardGroups() != null &&
					this.stateGame.getCurrentTrick().getCardGroups().size() == 1) {

				AppLog.log("StateGameManager managerCardGameToPlay 5");

				this.stateGame.getCurrentTrick().setWinnerIndex(0);

			}

			this.stateGame.getCurrentTrick().setTurnOwner(lastCard.getOwner());

			AppLog.log("StateGameManager managerCardGameToPlay 6");

			// piu' combinazioni possibili e nessuna scelta: attendi la scelta
			if (this.stateGame.getCurrentTrick().getCardGroups() != null &&
					this.stateGame.getCurrentTrick().getCardGroups().size() > 1 &&
					this.stateGame.getCurrentTrick().getWinnerIndex() < 0) {
				// Several groups and no valid choice: the method returns before the counter moves
				// or the card leaves the hand, so calling it again with a capturedCardPosition
				// completes the play.
				return;
			}

			AppLog.log("StateGameManager managerCardGameToPlay 7");

			lastCard.getOwner();

			// The counter moves once per completed play, so after the last card it reads 36.
			this.stateGame.putInt("progressivo_carta",
					this.stateGame.getInt("progressivo_carta") + 1);

			// presa dal banco
			if (this.stateGame.getCurrentTrick().getCardGroups() != null &&
					this.stateGame.getCurrentTrick().getCardGroups().size() > 0) {

				// Remembers the capturer so collectBoardCards knows who takes the leftovers.
				this.stateGame.putInt("ultimo_gioc_presa_carte_banco", (int) lastCard.getOwner());

				// presa
				this.stateGame.putInt("progressivo_prese", this.stateGame.getInt("progressivo_prese") + 1);

				lastCard.setPlayerId(lastCard.getOwner());
				lastCard.setTaken(false);
				lastCard.setPosition(this.stateGame.getInt("progressivo_prese").byteValue());

				// The board total is read before the captured cards are removed, because the scopa
				// test below needs it.
				int sumCardInTheBoard = (this.cardsHeap != null ? this.cardsHeap.getTotal() : 0);

				AppLog.log("StateGameManager managerCardGameToPlay carta: " +
						lastCard.getValue() + CardUtils.suitName(lastCard.getSuit()) +
						" matta? " + lastCard.isWildcard());
				AppLog.log("StateGameManager managerCardGameToPlay sumCardInTheBoard: " + sumCardInTheBoard);
				AppLog.log("StateGameManager managerCardGameToPlay presa size: " + this.stateGame.getCurrentTrick().getCardGroups().size());

				// prendi le carte della combinazione scelta
				for (byte i = 0; i < this.stateGame.getCurrentTrick().getCardGroups().get(
								this.stateGame.getCurrentTrick().getWinnerIndex()).size(); i++) {

					Card c = this.stateGame.getCurrentTrick().getCardGroups().get(
							this.stateGame.getCurrentTrick().getWinnerIndex()).get(i);

					// Each captured card leaves the board and takes the capturer's playerId and
					// this capture's number.
					this.cardsHeap.removeCard(c);
					c.setPlayerId(lastCard.getOwner());
					c.setTaken(false);
					c.setPosition(this.stateGame.getInt("progressivo_prese").byteValue());

				}

				// scopa, tranne che all'ultima carta o con l'asso piglia tutto
				if (this.cardsHeap.size() == 0 &&
						this.stateGame.getInt("progressivo_carta") != 36) {

					// No scopa on the last card, nor for an ace under ace-takes-all unless the
					// board total was 1. For example, an ace clearing a 3 and a 5 (total 8) scores
					// no scopa.
					boolean abortScopa = (lastCard.getValue() == 1 &&
							sumCardInTheBoard != 1 && (opzioneAssoPigliaTutto));

					if (!abortScopa) {

						if (lastCard.getOwner() == 0) {
							this.stateGame.putInt("scope_avversario", this.stateGame.getInt("scope_avversario") + 1);
						} else {
							this.stateGame.putInt("scope_utente", this.stateGame.getInt("scope_utente") + 1);
						}

						lastCard.setScopa(true);
						this.stateGame.getCurrentTrick().setScopa(true);

					}

				}

			} else {

				AppLog.log("StateGameManager managerCardGameToPlay 8");

				// metti sul banco
				lastCard.setPlayerId((byte) 2);
				// Discard: the card joins the board, stays in play and gets playerId 2, so
				// updatePlayerHands treats it as a board card from now on.
				lastCard.setTaken(true);

				this.cardsHeap.addCard(lastCard);

			}

			CardRecord cardRecord = new CardRecord();
			cardRecord.setSymbol(lastCard.getValue());
			cardRecord.setSeed(lastCard.getSuit());
			// The order is the counter after this play, so records are numbered from 1;
			// setBottomTrick and setTopTrick sort by it on restore.
			cardRecord.setOrder(this.stateGame.getInt("progressivo_carta").byteValue());
			cardRecord.setCapturedCardPosition((byte) capturedCardPosition);
			cardRecord.setWildcard(lastCard.isWildcard());

			if (lastCard.getOwner() == 1) {
				this.stateGame.getBottomTrick().add(cardRecord);
			} else if (lastCard.getOwner() == 0) {

				byte i = 0;
				boolean exist = false;

				// A top record is added only when no equal one exists, meaning the same suit and
				// value, or both being the wildcard. Bottom records are appended without this
				// check.
				while (i < this.stateGame.getTopTrick().size()) {

					CardRecord cardRecordScan = this.stateGame.getTopTrick().get(i);

					if (cardRecordScan != null &&
							((cardRecordScan.isWildcard() && cardRecord.isWildcard()) ||
								(!cardRecordScan.isWildcard() && !cardRecord.isWildcard() &&
										cardRecordScan.getSeed() == cardRecord.getSeed() &&
										cardRecordScan.getSymbol() == cardRecord.getSymbol()))) {

						exist = true;

						break;

					}

					i++;

				}

				if (!exist) {
					this.stateGame.getTopTrick().add(cardRecord);
				}

			}

			// Clears the card's dealt slot in the player's hand, so findCard cannot find it again.
			g.removeCard(lastCard);

			// The turn passes to CardUtils.opposite of whoever played, whatever turn value was
			// stored before.
			this.stateGame.putInt("giocatore_di_turno", (int) CardUtils.opposite(lastCard.getOwner()));

			this.gameViewManager.showTrick(this.stateGame.getCurrentTrick());
			GameViewManager.getInstance().refresh();

			// distribuisci nuove carte
			if (this.stateGame.getCardsToPlayCount() != 0) {
				// A deal is shown when the counter has just reached 6, 12, 18, 24 or 30.
				this.gameViewManager.dealCards();
			}

			this.reevaluateCards(this.stateGame.getAllCards());

		} catch (Exception e) {
			Log.e("Cirulla", "Exception StateGameManager managerCardGameToPlay");
			e.printStackTrace();
		}

	}

	// cambia valoreMatta bottomPlayer
	public void changeBottomMattaValue(int valoreMatta) {

		try {
			// Uses the same row formula as nextCard, so the value goes to the wildcard in the row
			// now being played.
			this.playerGameBottomPlayer.changeWildcardValue(
					((this.stateGame.getTurnNumber()) + (this.stateGame.getCardsToPlayCount() != 0 ? 1 : 0)),
					(byte) valoreMatta);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// cambia valoreMatta topplayer
	public void changeTopMattaValue(int valoreMatta) {

		try {

			AppLog.log("StateGameManager cambiaValoreMattaPerIlTop valoreMatta: " + valoreMatta);
			AppLog.log("StateGameManager cambiaValoreMattaPerIlTop invio valore matta flag: " +
					this.stateGame.getBoolean("invio_valore_matta_multiplayer"));

			this.playerGameTopPlayer.changeWildcardValue(
					((this.stateGame.getTurnNumber()) + (this.stateGame.getCardsToPlayCount() != 0 ? 1 : 0)),
					(byte) valoreMatta);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// carta con valore matta in multiplayer
	public void storeMattaCardValue(byte cardGroupSymbol, byte cardGroupSeed, byte capturedCardPosition,
			boolean wildcard, boolean multiplayerEnabled) {

		try {

			// Stores the remote top player's card and capture choice. The last flag is what
			// nextCard checks before it continues with that player's turn.
			this.getStateGame().putInt("symbol_card_valore_matta_multiplayer", (int) cardGroupSymbol);
			this.getStateGame().putInt("seed_card_valore_matta_multiplayer", (int) cardGroupSeed);
			this.getStateGame().putInt("presa_multipla_card_valore_matta_multiplayer", (int) capturedCardPosition);
			this.getStateGame().putBoolean("matta_card_valore_matta_multiplayer", wildcard);

			this.getStateGame().putBoolean("accusa_topplayer_multiplayer", multiplayerEnabled);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// multiplayer
	public void setMultiplayer(boolean multiplayer) {

		try {

			// Switching multiplayer on resets the game totals and marks a multiplayer start;
			// switching it off only changes the flag.
			this.multiplayer = multiplayer;

			if (multiplayer) {

				this.stateGame.resetGameScores();
				this.startNewGameInMultiplayerRequestSent = false;
				this.stateGame.putBoolean("inizio_partita_multiplayer", true);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean isMultiplayer() {
		return this.multiplayer;
	}

	// seed multiplayer
	public void setMultiplayerSeed(String seedCards) {

		try {
			// Read by startMultiplayerHand when dealing a live multiplayer hand.
			this.stateGame.putString("seed_carte_multiplayer", seedCards);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean isRivincitaMultiplayer() {
		return this.stateGame.getBoolean("rivincita_partita_multiplayer");
	}

	public void setRivincita(boolean rivincita) {
		this.stateGame.putBoolean("rivincita_partita_multiplayer", rivincita);
	}

	/**
	 * Any value other than 0 returns the bottom player.
	 */
	public PlayerGame getPlayerGame(byte player) {

		PlayerGame g = null;

		if (player == 0) {
			g = this.playerGameTopPlayer;
		} else {
			g = this.playerGameBottomPlayer;
		}

		return g;

	}

	public boolean isTurnEnabled() {
		return this.enableTurn;
	}

	public void setTurnEnabled(boolean enableTurn) {
		this.enableTurn = enableTurn;
	}

	// set_stato
	public void setStateGameForPlayer(int statoGiocatore) {

		try {
			this.stateGame.putInt("stato_del_gioco_per_giocatore", statoGiocatore);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setStateGame(int statoDelGioco) {

		try {
			this.getStateGame().putInt("stato_del_gioco", statoDelGioco);
		} catch (Exception e) {
			Log.e("Cirulla", "Exception StateGameManager setStateGame");
			e.printStackTrace();
		}

	}

	/**
	 * Returns cardsToPlayTopPlayer, the list built from the top player's rows in
	 * updatePlayerHands.
	 */
	public List<Card> getTopPlayableCards() {
		return this.cardsToPlayTopPlayer;
	}

	public List<Card> getBottomPlayableCards() {
		return this.cardsToPlayBottomPlayer;
	}

	public Deck getDeck() {
		return this.cardsHeap;
	}

	public List<Card> getTopPlayerCards() {
		return this.cardsTopPlayer;
	}

	public List<Card> getTopDenierCards() {
		return this.cardsDenierTopPlayer;
	}

	public List<Card> getBottomDenierCards() {
		return this.cardsDenierBottomPlayer;
	}

	public List<Card> getBottomPlayerCards() {
		return this.cardsBottomPlayer;
	}

	public List<Card> getTopBestCards() {
		return this.cardsBestTopPlayer;
	}

	public List<Card> getBottomBestCards() {
		return this.cardsBestBottomPlayer;
	}

	public List<Card> getTopScopaCards() {
		return this.cardsScopaTopPlayer;
	}

	public List<Card> getBottomScopaCards() {
		return this.cardsScopaBottomPlayer;
	}

	public StateGame getStateGame() {
		return this.stateGame;
	}

	public int getMattaValue() {

		try {

			// Returns the current value of the single wildcard, or 7 if the lookup fails.
			for (byte i = 0; i < this.stateGame.getAllCards().length; i++) {

				if (this.stateGame.getAllCards()[i].isWildcard()) {
					return this.stateGame.getAllCards()[i].getValue();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return 7;

	}

	/*
	Piccola: asso, due e tre di denari in sequenza
	 */
	public static byte piccolaPoints(List<Card> cards) {

		try {

			// Walks the cards with value 7 or less, counting a run from 1 upward, and stops at the
			// first gap. Values 1, 2, 3, 5 give 3 points, while 1, 2, 4 give 0 because runs under
			// 3 score nothing. calculateScore sorts the list with valueComparator before calling
			// this.
			byte consecutiveCards = 1;

			for (byte i = 0; i < (byte) cards.size(); i++) {

				if (cards.get(i).getValue() <= 7) {

					if (cards.get(i).getValue() == consecutiveCards) {
						consecutiveCards++;
					} else {
						break;
					}

				}

			}

			consecutiveCards--;

			return consecutiveCards > 2 ? consecutiveCards : (byte) 0;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;

	}

	/*
	Grande: fante, cavallo e re di denari
	 */
	public static boolean hasThreeFaces(List<Card> cards) {

		try {

			// Counts cards of value 8, 9 or 10. In a list of one suit each value appears once, so
			// 3 means all three are present.
			byte numberOfFacesFound = 0;

			byte cardsLength = (byte) cards.size();

			for (byte i = 0; i < cardsLength; i++) {

				switch (cards.get(i).getValue()) {

					case 8:
					case 9:
					case 10:
						numberOfFacesFound++;
						break;

					default:
						break;

				}

			}

			return numberOfFacesFound == 3;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

}
