package it.dt.cirulla.ui;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import it.dt.cirulla.service.MultiplayerFirebaseCloudMessagingService;

import org.robolectric.Robolectric;

import unnamed.DatabaseManager;
import unnamed.DatabaseRef;
import unnamed.DbError;
import unnamed.DbListener;
import unnamed.DbSnapshot;
import unnamed.MutableValue;
import unnamed.StateGameManager;
import unnamed.TransactionResult;

/**
 * The other player of an online game, written to the realtime database as that player's own copy
 * of the app writes it (GoogleGameManager's protocol). Its cards are the top player's of the
 * user's engine: both copies deal the same deck from the room's seed.
 */
public class OnlineOpponent {

    public final String name;
    public final int roomPosition;
    public DatabaseRef room;
    /**
     * Starts at -1 so the first play() writes move 0.
     */
    public int counter = -1;

    public OnlineOpponent(String name, int roomPosition) {
        this.name = name;
        this.roomPosition = roomPosition;
    }

    /**
     * The value at path, as a single read of the database gives it.
     */
    public static Object read(String path) {
        // An array, so that the listener can set the value; if the listener has not run, null is
        // returned.
        final Object[] value = new Object[1];
        DatabaseManager.getInstance().getReference(path).addListenerForSingleValueEvent(new DbListener() {
            @Override
            public void onDataChange(DbSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DbError error) {
            }
        });
        // The listener runs on the main thread, so that thread must run before the value is read.
        RunApp.idle(100);
        return value[0];
    }

    public String token() {
        // The same shape as the players' entries in GoogleGameManager.buildMessage.
        return name + "_" + name + "_1_45_3";
    }

    /**
     * A new room of a random match, published in the lobby (findMatchOnline, an empty lobby).
     */
    public void openRandomRoom(long time) {
        room = writeRoom(time);
        room.child("info").setValue(token());
        // The lobby value "1_cirulla_" + room key + "_cirulla_" + name is the one a player waiting
        // in the lobby writes.
        DatabaseManager.getInstance().getReference("cirullaMMatchMaker").setValue("1_cirulla_" + room.getKey() + "_cirulla_" + name);
    }

    /**
     * A friend room with its invite to the user (createGameRoom).
     */
    public void openFriendRoom(long time) {
        room = writeRoom(time);
        room.child("invitedPlayers").setValue(2);
        room.child("info").setValue(token());
    }

    /**
     * Its invite to the friend room, as the push service hands it to the user's app.
     */
    public void invite() {
        Bundle data = new Bundle();
        data.putString("idGame", room.getKey());
        data.putString("namePlayer", name);
        data.putString("displayNamePlayer", name);
        data.putString("variantGame", "0");
        Robolectric.setupService(MultiplayerFirebaseCloudMessagingService.class).onMessageReceived(new RemoteMessage(data));
        RunApp.idle(500);
    }

    private DatabaseRef writeRoom(long time) {
        DatabaseRef ref = DatabaseManager.getInstance().getReference("cirulla0Games").push();
        ref.child("time").setValue(time);
        ref.child("typeMatch").setValue("Con 2 giocatori");
        ref.child("readyToPlay").setValue(0);
        // Every room starts with "none" in its message slot.
        ref.child("message").setValue("none");
        return ref;
    }

    /**
     * Plays the first card of its current row, with the declaration its app makes on the row's
     * first card; returns the message written.
     */
    public String play() {
        StateGameManager sgm = StateGameManager.getInstance();
        StateGameManager.StateGame state = sgm.getStateGame();
        // Turn 2 with a count other than 0 gives row 3; with a count of 0 it gives row 2.
        int row = state.getTurnNumber() + (state.getCardsToPlayCount() != 0 ? 1 : 0);
        StateGameManager.Card[] cards = sgm.playerGameTopPlayer.getRow((byte) row);
        StateGameManager.Card card = null;
        int left = 0;
        // Takes the first card present in the row and counts the ones left.
        for (StateGameManager.Card c : cards) {
            if (c != null) {
                card = card == null ? c : card;
                left++;
            }
        }
        // A declaration is made only on a full row of three cards that is winning or uniform.
        boolean declared = left == 3 && (sgm.playerGameTopPlayer.isRowWinning(row) || sgm.playerGameTopPlayer.isRowUniform(row));
        // A wildcard is sent with value 7; the fields are position*move*name*0=b* then
        // value;suit;0;wildcard;declared;0.
        String message = roomPosition + "*" + (++counter) + "*" + name + "*0=b*" + (card.isWildcard() ? 7 : card.getValue()) + ";"
                + card.getSuit() + ";0;" + card.isWildcard() + ";" + declared + ";0";
        room.child("message").setValue(message);
        return message;
    }

    /**
     * Ready for the next hand (addReadyToPlay).
     */
    public void ready() {
        room.child("readyToPlay").runTransaction(new TransactionResult.Handler() {
            @Override
            public TransactionResult.Result doTransaction(MutableValue data) {
                // The counter is raised inside a transaction, so it keeps a ready written by the
                // other side at the same time.
                data.setValue(data.getValue(Integer.class) + 1);
                return TransactionResult.success(data);
            }

            @Override
            public void onComplete(DbError error, boolean committed, DbSnapshot data) {
            }
        });
    }
}
