/*
 * Robolectric tests of the card game engine, reached through the StateGameManager singleton and
 * its shared StateGame. They cover captures on the table, rows, end-of-hand scoring, the
 * computer's choice of card, and save and restore. Because the state is global, each test starts
 * from a new single-player game and then sets up exactly the cards and flags it reads. The helpers
 * do that setup: card finds a card by suit and value, board lays cards on the table, and row and
 * give assign cards to a player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    StateGameManager sgm;
    StateGameManager.StateGame state;

    @Before
    public void newGame() {
        // Fetched before every test; newSinglePlayerGame with an empty argument then starts a
        // fresh game on the same manager.
        sgm = StateGameManager.getInstance();
        state = sgm.getStateGame();
        sgm.newSinglePlayerGame("");
    }

    StateGameManager.Card card(char suit, int value) {
        for (StateGameManager.Card card : state.getAllCards()) {
            // Scans the full card list. A wildcard always matches as value 7, whatever getValue
            // reports, so card('c', 7) finds the matta. An AssertionError is thrown when no card
            // matches.
            if (card.getSuit() == suit && (card.isWildcard() ? 7 : card.getValue()) == value) {
                return card;
            }
        }
        throw new AssertionError();
    }

    StateGameManager.Deck board(StateGameManager.Card... cards) {
        StateGameManager.Deck board = sgm.getDeck();
        // Clears the real table and marks each card taken before adding it, so the table holds
        // exactly the given cards.
        board.clear();
        for (StateGameManager.Card card : cards) {
            card.setTaken(true);
            board.addCard(card);
        }
        return board;
    }

    @Test
    public void capturesTakeEqualValuesSumsAndFifteens() {
        // equal value or a sum: both offered, the richer (the denaro) first
        List<List<StateGameManager.Card>> groups = board(card('d', 7), card('c', 3), card('s', 4), card('b', 9))
                .getCombinations(card('b', 7));
        assertEquals(2, groups.size());
        assertEquals(List.of(card('d', 7)), groups.get(0));
        assertEquals(2, groups.get(1).size());
        // a card making 15 with the whole table, or equal to its total, takes it all
        assertEquals(1, board(card('c', 8), card('s', 2)).getCombinations(card('d', 5)).size());
        assertEquals(2, board(card('c', 8), card('s', 2)).getCombinations(card('d', 5)).get(0).size());
        assertEquals(2, board(card('c', 3), card('s', 4)).getCombinations(card('d', 7)).get(0).size());
        // an ace on an ace takes one ace, the denaro first
        groups = board(card('c', 1), card('d', 1), card('s', 5)).getCombinations(card('s', 1));
        assertEquals(2, groups.size());
        assertSame(card('d', 1), groups.get(0).get(0));
        // nothing to take
        assertTrue(board(card('c', 9), card('s', 8)).getCombinations(card('d', 2)).isEmpty());
        // a table of ten cards: sums of four of them (210 ways to pick four) are offered too
        groups = board(card('d', 1), card('c', 1), card('s', 1), card('b', 1), card('d', 2), card('c', 2), card('s', 2),
                card('b', 2), card('d', 3), card('c', 3)).getCombinations(card('d', 10));
        assertTrue(groups.stream().anyMatch(group -> group.size() == 4));
    }

    @Test
    public void anAceOnATableWithoutAcesSweepsItAsAScopa() {
        // A lone ace played on a table of 5 and 8. Afterwards the table is empty, the 8 of coppe
        // belongs to player 1, and its taken flag is cleared, the same marking give uses for
        // captured cards.
        board(card('s', 5), card('c', 8));
        StateGameManager.Card ace = card('b', 1);
        ace.setOwner((byte) 1);
        ace.setTaken(true);
        sgm.playCard(ace, -1, sgm.getPlayerGame((byte) 1));
        assertEquals(0, sgm.getDeck().getCards().size());
        assertEquals(1, card('c', 8).getPlayerId());
        assertFalse(card('c', 8).isTaken());
        // op_sbarazzino (on by default) counts it as a scopa
        assertEquals(1, (int) state.getInt("scope_utente"));
    }

    StateGameManager.PlayerGame row(StateGameManager.Card... cards) {
        // Empties player 1's hand, then puts each card in turn 1 with presa order 1, 2, 3, so row
        // 1 holds exactly the given cards.
        StateGameManager.PlayerGame player = sgm.getPlayerGame((byte) 1);
        player.clearCards();
        for (int i = 0; i < cards.length; i++) {
            cards[i].setPlayerId((byte) 1);
            cards[i].setTurnOrder((byte) 1);
            cards[i].setPresaOrder((byte) (i + 1));
            player.placeCard(cards[i]);
        }
        return player;
    }

    @Test
    public void aRowUnderTenIsACirullaAndThreeAlikeADecino() {
        // 1+2+3 = 6 is under ten, so the row wins; 5+3+2 = 10 does not.
        assertTrue(row(card('d', 1), card('b', 2), card('s', 3)).isRowWinning(1));
        assertFalse(row(card('d', 5), card('b', 3), card('s', 2)).isRowWinning(1));
        // Three 3s sum to 9 and are alike, so both checks hold. Three 4s are alike but sum to 12.
        StateGameManager.PlayerGame both = row(card('d', 3), card('b', 3), card('s', 3));
        assertTrue(both.isRowWinning(1) && both.isRowUniform(1));
        StateGameManager.PlayerGame decino = row(card('d', 4), card('b', 4), card('s', 4));
        assertTrue(decino.isRowUniform(1) && !decino.isRowWinning(1));
        // the matta (7 of coppe) joins two alike, or counts 1 beside two cards under 9
        assertTrue(row(card('c', 7), card('b', 6), card('s', 6)).isRowUniform(1));
        // 2+5 plus the matta counted as 1 makes 8, under ten. With 4 and 5 the same count reaches
        // 10, so that row does not win.
        StateGameManager.PlayerGame matta = row(card('c', 7), card('b', 2), card('s', 5));
        assertTrue(matta.isRowWinning(1) && !matta.isRowUniform(1));
        assertFalse(row(card('c', 7), card('b', 4), card('s', 5)).isRowWinning(1));
    }

    /**
     * Marks every listed value in each suit letter as captured by the player, with the taken flag
     * cleared.
     */
    void give(int player, String suits, int... values) {
        for (char suit : suits.toCharArray()) {
            for (int value : values) {
                StateGameManager.Card card = card(suit, value);
                card.setPlayerId((byte) player);
                card.setTaken(false);
            }
        }
    }

    /**
     * The user takes every 7, 6 and ace; the computer all the rest.
     */
    void giveSevensSixesAndAces() {
        // Player 0 gets the 28 cards valued 2 to 5 and 8 to 10; player 1 gets the 12 aces, sixes
        // and sevens.
        give(0, "bcds", 2, 3, 4, 5, 8, 9, 10);
        give(1, "bcds", 1, 6, 7);
    }

    @Test
    public void aHandIsScoredPointByPoint() {
        giveSevensSixesAndAces();
        // Scope counters are zeroed, so only card points enter the totals.
        state.putInt("scope_utente", 0);
        state.putInt("scope_avversario", 0);
        sgm.calculateScore();
        assertTrue(state.getBoolean("score_seven_beautiful_user"));
        assertTrue(state.getBoolean("score_primiera_user"));
        assertTrue(state.getBoolean("score_cards_android"));
        assertTrue(state.getBoolean("score_denier_android"));
        assertEquals(5, (int) state.getInt("score_grande_android"));
        assertEquals(0, (int) state.getInt("score_piccola_user"));
        // User 2 = seven_beautiful point + primiera point. Computer 7 = cards 1 + denier 1 (it
        // holds 7 of the 10 denari) + grande 5.
        assertEquals(2, (int) state.getInt("score_score_user"));
        assertEquals(7, (int) state.getInt("score_score_android"));
        assertFalse(state.isGameOver());
        // scored once: a second call adds nothing
        sgm.calculateScore();
        assertEquals(2, (int) state.getInt("score_score_user"));
    }

    @Test
    public void theGameEndsPastTheTargetUnlessTied() {
        giveSevensSixesAndAces();
        // This hand adds 2 and 7, so the totals become 56 and 56.
        state.putInt("score_score_user", 54);
        state.putInt("score_score_android", 49);
        sgm.calculateScore();
        // 56 to 56 plays on
        assertFalse(state.isGameOver());

        // Clearing score_calcolato lets the same hand be scored again. 54+2 = 56 against 50+7 = 57
        // is past the target and not tied, so the game ends.
        state.putBoolean("score_calcolato", false);
        state.putInt("score_score_user", 54);
        state.putInt("score_score_android", 50);
        sgm.calculateScore();
        assertTrue(state.isGameOver());
    }

    @Test
    public void allTheDenariWinTheGameOutright() {
        // Player 1 takes every denaro and coppa plus the ace of spade; player 0 takes the rest.
        give(1, "dc", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        give(1, "s", 1);
        give(0, "s", 2, 3, 4, 5, 6, 7, 8, 9, 10);
        give(0, "b", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        sgm.calculateScore();
        // piccola 7 and grande 5
        assertEquals(7, (int) state.getInt("score_piccola_user"));
        assertEquals(5, (int) state.getInt("score_grande_user"));
        // One hand takes the user from 0 to 51 with the computer at 0, and the game is over at
        // once.
        assertEquals(51, (int) state.getInt("score_score_user"));
        assertEquals(0, (int) state.getInt("score_score_android"));
        assertTrue(state.isGameOver());
    }

    @Test
    public void theComputerPlaysFromItsRowAndPrefersAScopa() {
        // 3 of coppe plus 4 of spade sum to 7, so the 7 of denari in the computer's row can take
        // the whole table.
        board(card('c', 3), card('s', 4));
        StateGameManager.PlayerGame computer = sgm.getPlayerGame((byte) 0);
        computer.clearCards();
        // Same placement as row, but for player 0.
        StateGameManager.Card[] cards = {card('b', 3), card('d', 7), card('s', 9)};
        for (int i = 0; i < 3; i++) {
            cards[i].setPlayerId((byte) 0);
            cards[i].setTurnOrder((byte) 1);
            cards[i].setPresaOrder((byte) (i + 1));
            computer.placeCard(cards[i]);
        }
        state.putInt("progressivo_carta", 1);
        // the 3 takes the 3 of coppe, the 7 takes the whole table
        assertSame(card('d', 7), CardPlayStrategy.getInstance().chooseCard(computer, false, null));
    }

    /**
     * Plays with the engine alone: the user takes the first card of the row and capture 0.
     */
    void play(int until) {
        // The 200-iteration guard makes a stalled engine fail with the card counter and turn in
        // the message instead of looping forever.
        for (int guard = 0; state.getInt("progressivo_carta") < until; guard++) {
            if (guard > 200) throw new AssertionError("stuck at " + state.getInt("progressivo_carta") + " turn " + state.getInt("giocatore_di_turno"));
            // When nextCard reports false on player 1's turn, the test plays for the user. It
            // picks the first non-null card of the current row with capture 0, and the row index
            // is the turn number plus 1 while cards remain to play.
            if (!sgm.nextCard(false, true) && state.getInt("giocatore_di_turno") == 1) {
                for (StateGameManager.Card card : sgm.getPlayerGame((byte) 1).getRow((byte) (state.getTurnNumber()
                        + (state.getCardsToPlayCount() != 0 ? 1 : 0)))) {
                    if (card != null) {
                        sgm.selectBottomCard(card.getSuit(), card.getValue(), 0, card.isWildcard());
                        break;
                    }
                }
            }
        }
    }

    String cards() {
        StringBuilder text = new StringBuilder();
        // Builds a fingerprint of every card's owner, taken flag, turn order, presa order and
        // value, in list order, so whole-deck state can be compared as one string.
        for (StateGameManager.Card card : state.getAllCards()) {
            text.append(card.getPlayerId()).append(card.isTaken()).append(card.getTurnOrder())
                    .append(card.getPresaOrder()).append(card.getValue()).append(' ');
        }
        return text.toString();
    }

    @Test
    public void aSavedGameIsRestoredCardByCard() {
        // A fixed seed string and dealer make the deal repeatable; play(11) then runs until the
        // card counter reaches 11.
        state.putString("seed_carte", "16");
        state.putInt("giocatore_mazziere", 0);
        sgm.startNewHand(false, true);
        play(11);
        // The five JSON snapshots and the fingerprint are taken before the new game below wipes
        // the state.
        String top = state.toJsonTopCards();
        String bottom = state.toJsonBottomCards();
        String strings = state.toJsonStrings();
        String booleans = state.toJsonBooleans();
        String integers = state.toJsonIntegers();
        String cards = cards();

        sgm.newSinglePlayerGame("");
        // Restoring into a fresh game must reproduce every card and every integer, and must leave
        // the deck not marked fresh.
        sgm.restoreGameState(top, bottom, strings, booleans, integers);
        assertEquals(cards, cards());
        assertEquals(integers, state.toJsonIntegers());
        assertFalse(state.isFreshDeck());
    }
}
