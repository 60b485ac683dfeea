package unnamed;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import it.dt.cirulla.ui.CustomApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGameManager {

    public static final String[] MESSAGING_SCOPES = {"https://www.googleapis.com/auth/firebase.messaging"};
    public DbListener player1BisListener;
    public DbListener player2BisListener;
    public DbListener infoListener;
    public DbListener messageListener;
    public Uri photoUri;
    public GoogleSignInClient signInClient = null;
    public GoogleSignInAccount signInAccount = null;
    public String lastMessage = null;
    public String currentGameId = null;
    public int statusCode = 0;
    public byte activePlayers = 2;
    public String abortId = "";
    public String lastGameName = "";
    public int errorState = -1;
    public Participant[] participants = new Participant[2];
    public boolean gameStarted2 = false;
    public final String applicationKey;
    public DatabaseManager databaseManager;
    public DatabaseReference gamesReference;
    public DatabaseReference cacheStore;
    public boolean autoStart;
    public boolean removeGameFlag;
    public int invitedPlayersCount;
    public int mCounterDeleteMeInInfo;
    public String currentGameId2;
    public boolean gameStarted;
    public int invitedCount;
    public String idUserOnline;
    public List displayNamesInvited;

    /**
     * Takes the local user out of the game's "info" list, deleting the game node when too few
     * players would remain, and then goes back to searching for a match online. option is passed
     * on as the flag for the message built in the transaction.
     */
    public void removeSelfFromInfo(boolean option) {
        try {
            AppLog.log("GoogleGameManager deleteMeInInfo idGameMultiplayerString: " + this.currentGameId2);
            AppLog.log("GoogleGameManager deleteMeInInfo gameStartBoolean: " + this.gameStarted);
            AppLog.log("GoogleGameManager deleteMeInInfo removeGameBoolean: " + this.removeGameFlag);
            AppLog.log("GoogleGameManager deleteMeInInfo counterPlayerInMultiplayerGame: " + this.activePlayers);
            // With no current game there is nothing to leave, so the state is reset and the search
            // restarts at once. A null currentGameId2 throws here and ends up in the outer catch.
            boolean emptyGameId = this.currentGameId2.equals("");
            if (emptyGameId) {
                this.gameStarted = false;
                this.currentGameId2 = "";
                findFriendMatchOnline3("deleteMeInInfo");
                return;
            }

            boolean removeGame = this.removeGameFlag;
            // A started game with fewer than two active players is deleted outright, with no
            // transaction on "info".
            if (removeGame && this.gameStarted && this.activePlayers < 2) {
                if (gamesReference != null && !this.currentGameId2.equals("") && gamesReference.child(this.currentGameId2) != null) {
                    gamesReference.child(this.currentGameId2).removeValue();
                }

                mCounterDeleteMeInInfo = 0;
                this.gameStarted = false;
                this.currentGameId2 = "";

                findFriendMatchOnline3("deleteMeInInfo onComplete 1");
                return;
            } else if (removeGame && !this.gameStarted) {
                // A game that has not started is deleted when fewer than two participant slots are
                // filled. With two or more filled slots it falls through to the transaction.
                if (participants != null && participants.length > 0) {
                    int participantCount = 0;
                    for (int index = 0; index < participants.length; index++) {
                        if (participants[index] != null) {
                            participantCount++;
                        }
                    }

                    if (participantCount < 2) {
                        if (gamesReference != null && !this.currentGameId2.equals("") && gamesReference.child(this.currentGameId2) != null) {
                            gamesReference.child(this.currentGameId2).removeValue();
                        }

                        mCounterDeleteMeInInfo = 0;
                        this.gameStarted = false;
                        this.currentGameId2 = "";

                        findFriendMatchOnline3("deleteMeInInfo onComplete 1");
                        return;
                    }
                }
            }

            boolean hasGamesReference = gamesReference != null;
            AppLog.log("GoogleGameManager deleteMeInInfo mGamesReference != null: " + hasGamesReference);

            // This dereferences gamesReference even when the log line above reports it as null. A
            // NullPointerException here is caught by the outer handler.
            gamesReference.child(this.currentGameId2).child("info").runTransaction(new TransactionResult.Handler() {
                @Override
                public TransactionResult.Result doTransaction(MutableValue mutableData) {

                    try {

                        // The transaction body can run more than once when the server value
                        // changes while it runs, so this notification may fire several times for
                        // one call.
                        if (getActivity3(GoogleGameManager.this)!=null &&
                                getActivity3(GoogleGameManager.this).getApplication()!=null) {
                            ((CustomApplication) getActivity3(GoogleGameManager.this).getApplication()).notifyGameDeleted();
                        }

                        AppLog.log("GoogleGameManager deleteMeInInfo INFO_MULTIPLAYER_DB doTransaction: " + mutableData);

                        // Aborting on a missing value leaves the node alone. onComplete then sees
                        // committed == false.
                        if (mutableData == null || mutableData.getValue(String.class) == null) {
                            return TransactionResult.abort();
                        }

                        String builtMessage = buildPlayerMessage(GoogleGameManager.this, (String) mutableData.getValue(String.class), getDisplayNameUserPlayer2(), option);

                        // An empty rebuilt list means nobody is left, so the whole game node is
                        // removed from inside the transaction and the local room key is cleared.
                        if (builtMessage == null || builtMessage.equals("")) {
                            AppLog.log("GoogleGameManager deleteMeInInfo INFO_MULTIPLAYER_DB idGameMultiplayerString removeValue: " + getRoomKey(GoogleGameManager.this));
                            getGamesRef(GoogleGameManager.this).child(getRoomKey(GoogleGameManager.this)).removeValue();

                            setRoomKey(GoogleGameManager.this, "");
                            setReadyFlag(GoogleGameManager.this, false);
                        } else {
                            mutableData.setValue(builtMessage);
                        }

                        return TransactionResult.success(mutableData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return TransactionResult.abort();
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {

                    try {
                        AppLog.log("GoogleGameManager deleteMeInInfo INFO_MULTIPLAYER_DB onComplete committed: " + committed);

                        if (committed) {
                            setPointsC(GoogleGameManager.this, 0);
                            setReadyFlag(GoogleGameManager.this, false);
                            setRoomKey(GoogleGameManager.this, "");

                            findFriendMatchOnline3("deleteMeInInfo onComplete 1");
                        } else if (isWaitingForOpponent(GoogleGameManager.this) && currentData != null && currentData.getValue() == null
                                && getPointsC(GoogleGameManager.this) > 3) {
                            setPointsC(GoogleGameManager.this, 0);
                            setReadyFlag(GoogleGameManager.this, false);
                            setRoomKey(GoogleGameManager.this, "");

                            findFriendMatchOnline3("deleteMeInInfo onComplete 2");
                        } else {
                            // Any other failed commit is passed to updateTurnCounter with position
                            // -1 and mode 1.
                            updateTurnCounter(GoogleGameManager.this, getRoomKey(GoogleGameManager.this), -1, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager deleteMeInInfo");
            e.printStackTrace();
        }
    }

    /**
     * Subscribes to the messaging topic "cirulla" + the display name, the same prefix that
     * sendDeclineNotification uses to address other players.
     */
    public final void updateTopicSubscription() {
        try {
            FirebaseMessaging.getInstance().I("cirulla" + getInstance().getDisplayNameUserPlayer2())
                    .addOnCompleteListener(new TopicCompleteListener(this))
                    .addOnSuccessListener(new TopicSuccessListener(this)).addOnFailureListener(new TopicFailureListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells another player through a topic message that the invite for the given game was
     * declined. It does nothing when the target name is empty, when it is the user's own name, or
     * when the game id is empty.
     */
    public void sendDeclineNotification(String displayNamePlayer, String idGameMultiplayerStringParam, String killAppdeclineOtherPlayerString) {
        AppLog.log("GoogleGameManager deleteNotification displayNamePlayersInvited: " + this.displayNamesInvited);
        AppLog.log("GoogleGameManager deleteNotification displayNamePlayer: " + displayNamePlayer);
        AppLog.log("GoogleGameManager deleteNotification idGameMultiplayerStringParam: " + idGameMultiplayerStringParam);
        AppLog.log("GoogleGameManager deleteNotification getDisplayNameUserPlayer(): " + getDisplayNameUserPlayer2());
        AppLog.log("GoogleGameManager deleteNotification killAppdeclineOtherPlayerString: " + killAppdeclineOtherPlayerString);

        if (displayNamePlayer == null || displayNamePlayer.equals("")) {
            return;
        }

        if (displayNamePlayer.equals(getDisplayNameUserPlayer2())) {
            return;
        }

        if (idGameMultiplayerStringParam == null || idGameMultiplayerStringParam.equals("")) {
            return;
        }

        String displayNamePlayerTextNot = "cirulla" + displayNamePlayer;

        JSONObject message = new JSONObject();
        JSONObject root = new JSONObject();
        JSONObject dat = new JSONObject();
        JSONObject android = new JSONObject();
        try {
            dat.put("idGame", idGameMultiplayerStringParam);
            dat.put("declineInvitePlayerToPlay",  getDisplayNameUserPlayer2());

            // The kill-app field is added only when it is non-empty, so receivers have to treat
            // the field as optional.
            if (killAppdeclineOtherPlayerString != null && !killAppdeclineOtherPlayerString.equals("")) {
                dat.put("displayNamePlayerKillApp", killAppdeclineOtherPlayerString);
            }

            android.put("priority", "high");
            // The high priority and 1800-second ttl let the message through to an idle device, but
            // it expires after 30 minutes.
            android.put("ttl", "1800s");
            message.put("topic", displayNamePlayerTextNot);
            message.put("data", dat);
            message.put("android", android);
            root.put("message", message);
        } catch (JSONException e) {
            Log.e("NOTIFICATION TAG", "onCreate: " + e.getMessage());
            e.printStackTrace();
        }
        sendNotification(root, "GoogleGameManager deleteNotification");
    }

    /**
     * Reads the level from the "livelloDiGioco" snapshot and stores it in preferences. It does
     * nothing when no activity or no signed-in account is available.
     */
    public final void loadLivelloSnapshot() {

        try {
            if (this.getActivity2() == null || GoogleSignIn.getLastSignedInAccount(this.getActivity2()) == null) {
                return;
            }

            AppLog.log("GoogleGameManager loadLivelloSnapshot");
            SnapshotsClient snapshotsClient = LeaderboardsClient.getSnapshotsClient(this.getActivity2(), GoogleSignIn.getLastSignedInAccount(this.getActivity2()));
            if (snapshotsClient == null) {
                return;
            }


            // Conflict policy 3 is passed as it stands. When a conflict is returned, getData() is
            // null and the chain yields null bytes.
            Task<SnapshotsClient.DataOrConflict<Snapshot>> task = snapshotsClient.open("livelloDiGioco", true, 3);
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                    AppLog.log("GoogleGameManager loadLivelloSnapshot onFailure");


                    Log.e("NOTIFICATION TAG", "Error while opening Snapshot.", e);

                    if (getActivity3(GoogleGameManager.this)!=null) {
                        getActivity3(GoogleGameManager.this).showError(true, "GoogleGameManager loadLivelloSnapshot onFailure");
                    }
                }
            }).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                        @Override
                        public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {

                            try {
                                // getResult() throws when the open failed. The exception is
                                // caught, so null flows on to onSuccess and the failure listener
                                // above does the reporting.
                                if (task != null && task.getResult() != null) {
                                    Snapshot snapshot = task.getResult().getData();
                                    return snapshot == null
                                            ? null
                                            : snapshot.getSnapshotContents().readFully();
                                } else {
                                    return null;
                                }
                            } catch (Exception e) {
                                Log.e("Cirulla", "Exception GoogleGameManager loadLivelloSnapshot then");
                                e.printStackTrace();
                            }

                            return null;
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] valore) {
                            AppLog.log("GoogleGameManager loadSnapshot bytes: " + valore);

                            long valoreLong = 0;
                            // Null, empty or non-numeric content leaves the stored level
                            // untouched. The 0 logged below is then only the default.
                            if (valore != null && valore.length > 0) {

                                // The bytes are decoded with the platform default charset.
                                String valoreString = new String(valore);
                                AppLog.log("GoogleGameManager loadLivelloSnapshot valoreString: *" + valoreString + "*");

                                if (!valoreString.equals("")) {
                                    try {
                                        valoreLong = Long.parseLong(valoreString);
                                        AppPreferences.getInstance().setLevel(valoreLong);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            AppLog.log("GoogleGameManager loadLivelloSnapshot valoreLong: " + valoreLong);
                        }
                    });

        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager loadLivelloSnapshot");
            e.printStackTrace();
        }
    }

    // Removes the given participant from the serialized participants string and returns the new value
    public final String buildMessage(String participantsString, String displayNameParticipant, boolean devoEffettuareIlNextCardBool) {

        try {
            if (participantsString == null
                    || participantsString.equals("")
                    || displayNameParticipant == null
                    || displayNameParticipant.equals("")) {
                return participantsString;
            }

            AppLog.log("GoogleGameManager deleteParticipant devoEffettuareIlNextCardBool: " + devoEffettuareIlNextCardBool);
            AppLog.log("GoogleGameManager deleteParticipant participants: " + participantsString);
            AppLog.log("GoogleGameManager deleteParticipant gameStartBoolean: " + this.gameStarted);
            AppLog.log("GoogleGameManager deleteParticipant displayNameParticipant: " + displayNameParticipant);

            // A name that is not in the string at all leaves a running game's list untouched, but
            // before the start it yields "", which the caller reads as "remove the whole game".
            if (participantsString.indexOf(displayNameParticipant) == -1) {
                return this.gameStarted ? participantsString : "";
            } else if (this.gameStarted) {

                String resultString = "";
                // The started-game format is "_cirulla_"-joined entries of the form
                // label_displayName_online, for example "Anna_anna1_1_cirulla_Bob_bob7_0". Entries
                // with fewer than three "_" parts are skipped, so a label or name that itself
                // contains "_" shifts the fields.
                String splitString[] = participantsString.split("_cirulla_");
                AppLog.log("GoogleGameManager deleteParticipant splitString.length: " + splitString.length);
                for (String token : splitString) {
                    AppLog.log("GoogleGameManager deleteParticipant token: " + token);
                    String splitSingleParticipantString[] = token.split(Pattern.quote("_"));
                    if (splitSingleParticipantString.length >= 3) {

                        AppLog.log("GoogleGameManager deleteParticipant splitSingleParticipantString[0]: " + splitSingleParticipantString[0]);
                        AppLog.log("GoogleGameManager deleteParticipant splitSingleParticipantString[1]: " + splitSingleParticipantString[1]);
                        AppLog.log("GoogleGameManager deleteParticipant splitSingleParticipantString[2]: " + splitSingleParticipantString[2]);

                        // An entry whose third field is "0" marks that player offline locally
                        // before the local array is compared with the string.
                        if (splitSingleParticipantString[2].equals("0")) {
                            setParticipantOffline2(splitSingleParticipantString[1]);
                        }
                    }
                }

                // Any local participant whose display name is missing from the string counts as
                // gone and is marked offline too, so the local array never shows someone online
                // whom the stored value has dropped.
                Participant participant;
                for (int index = 0; index<participants.length; index++) {
                    participant = participants[index];
                    if (participant!=null && participant.getDisplayName()!=null && !participants[index].getDisplayName().equals("")) {
                        boolean offline = true;
                        for (String token : splitString) {
                            String splitSingleParticipantString[] = token.split(Pattern.quote("_"));
                            if (splitSingleParticipantString.length>=3) {
                                if (this.participants[index].getDisplayName().equals(splitSingleParticipantString[1])) {
                                    offline = false;
                                    break;
                                }
                            }
                        }

                        if (offline) {
                            setParticipantOffline2(this.participants[index].getDisplayName());
                        }
                    }
                }

                // Table position 1 has to be present and online for the list to be rebuilt.
                // Otherwise the game is cancelled and the input comes back unchanged.
                byte ordineDelTavolo = 1;
                Participant tablePlayer = this.findParticipantByTable(ordineDelTavolo);
                if (tablePlayer!=null && tablePlayer.isOnline()) {
                    int counterMatchOnline = 0;
                    for (int index = 0; index < this.participants.length; index++) {
                        participant = this.participants[index];
                        if (participant!=null && participant.getDisplayName()!=null && !this.participants[index].getDisplayName().equals("")) {
                            AppLog.log("GoogleGameManager deleteParticipant participant getDisplayName: " + this.participants[index].getDisplayName());
                            AppLog.log("GoogleGameManager deleteParticipant participant isOnline: " + this.participants[index].isOnline());


                            // Only the leaving player is flipped offline, and the UI refresh runs
                            // only when that player is another seat and was still online, so a
                            // second call for the same player does not refresh the room again.
                            if (this.participants[index].getDisplayName().equals(displayNameParticipant)) {
                                // E' l'avversario che ha abbandonato la partita
                                if (getActivity2() != null && this.participants[index].getTablePosition() != ordineDelTavolo &&
                                        this.participants[index].isOnline()) {
                                    final Participant participantFinal = this.participants[index];
                                    if (getActivity2() != null) {
                                        getActivity2().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                getActivity3(GoogleGameManager.this).refreshRoomPlayer((participantFinal.getLabel() != null && !participantFinal.getLabel().trim().equals("")) ? participantFinal.getLabel().trim() : participantFinal.getDisplayName(), participantFinal.getTablePosition());
                                            }
                                        });
                                    }
                                }

                                this.participants[index].setOnline(false);
                            }

                            // The list is rebuilt from the local array rather than from the input
                            // string, so its order and labels follow the participants array and it
                            // carries the updated online flags.
                            if (!resultString.equals("")) {
                                resultString += "_cirulla_";
                            }

                            resultString += this.participants[index].getLabel() + "_" + this.participants[index].getDisplayName() + "_" + (this.participants[index].isOnline() ? 1 : 0);

                            if (this.participants[index].isOnline()) {
                                counterMatchOnline++;
                            }

                        } else {
                            AppLog.log("GoogleGameManager deleteParticipant participantMultiplayerArray[index] == null index: " + index);
                        }

                    }

                    AppLog.log("GoogleGameManager deleteParticipant counterOnline: " + counterMatchOnline);
                    AppLog.log("GoogleGameManager deleteParticipant displayNameParticipant: " + displayNameParticipant);
                    AppLog.log("GoogleGameManager deleteParticipant getDisplayNameUserPlayer(): " + getDisplayNameUserPlayer2());


                    // The game is cancelled when the local user is the one leaving or when at most
                    // one player is still online. For example, two online players minus the leaver
                    // gives a count of 1, which cancels the game and returns "".
                    if (displayNameParticipant.equals(getDisplayNameUserPlayer2()) || counterMatchOnline <= 1) {
                        cancelGame(devoEffettuareIlNextCardBool);
                    }

                    AppLog.log("GoogleGameManager deleteParticipant result: " + resultString);
                    // An empty result tells the caller to delete the whole game node instead of
                    // writing the new value.
                    return counterMatchOnline > 1
                            ? resultString
                            : "";
                } else {
                    cancelGame(false);
                    return participantsString;
                }
            } else if (participantsString.indexOf("_cirulla_") >= 0) {

                // Before the start, entries are dropped by substring match, so removing "bob" also
                // drops an entry for "bob7" or a label that contains "bob".
                List lista = new ArrayList();
                String resultDeletePayarticipantString = "";
                String splitString[] = participantsString.split("_cirulla_");

                for (String token : splitString) {
                    if (!token.contains(displayNameParticipant)) {
                        if (!resultDeletePayarticipantString.equals("")) {
                            resultDeletePayarticipantString = resultDeletePayarticipantString + "_cirulla_";
                        }
                        lista.add(token);
                        resultDeletePayarticipantString += token;
                    }
                }

                // When exactly one entry is left and the game has not started, the application is
                // told that the last player left, even though the remaining string is still
                // returned.
                if (!this.gameStarted && lista.size() == 1 && this.getActivity2() != null &&
                        this.getActivity2().getApplication() != null) {
                    ((CustomApplication) this.getActivity2().getApplication()).notifyLastPlayerLeft("deleteParticipant");
                }

                AppLog.log("GoogleGameManager deleteParticipant lista: " + lista);

                return resultDeletePayarticipantString;

            } else {
                List lista = new ArrayList();

                if (participantsString.contains(displayNameParticipant)) {
                    return "";
                } else {
                    return participantsString;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception returns the input unchanged, which callers treat as "write the same value
        // back".
        return participantsString;
    }

    /**
     * Loads the "sfidanti" snapshot and passes its text to ChallengeStore.
     */
    public final void loadChallengerSnapshot() {

        try {
            if (this.getActivity2() == null || GoogleSignIn.getLastSignedInAccount(this.getActivity2()) == null) {
                return;
            }

            SnapshotsClient snapshotsClient = LeaderboardsClient.getSnapshotsClient(this.getActivity2(), GoogleSignIn.getLastSignedInAccount(this.getActivity2()));
            if (snapshotsClient == null) {
                return;
            }


            Task<SnapshotsClient.DataOrConflict<Snapshot>> task = snapshotsClient.open("sfidanti", true, 3);
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                    AppLog.log("GoogleGameManager loadSfidantiSnapshot onFailure");


                    Log.e("NOTIFICATION TAG", "Error while opening Snapshot.", e);
                }
            }).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                        @Override
                        public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {

                            // getResult() throws when the open failed, and only IOException is
                            // caught here, so the continuation task itself fails and onSuccess
                            // does not run.
                            if (task != null && task.getResult() != null) {
                                Snapshot snapshot = task.getResult().getData();
                                if (snapshot == null) {
                                    return null;
                                }

                                try {
                                    return snapshot.getSnapshotContents().readFully();
                                } catch (IOException e) {
                                    Log.e("NOTIFICATION TAG", "Error while reading Snapshot.", e);
                                    AppLog.log("GoogleGameManager loadSfidantiSnapshot continueWith null");
                                    return null;
                                }
                            }


                            return null;

                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] valore) {

                            try {
                                AppLog.log("GoogleGameManager loadSfidantiSnapshot bytes: " + valore);

                                // Missing or empty snapshot data is passed on as "" rather than
                                // null, so loadFromString always gets a string.
                                String valoreString = "";
                                if (valore != null && valore.length > 0) {

                                    valoreString = new String(valore);
                                }

                                AppLog.log("GoogleGameManager loadSfidantiSnapshot sfidantiString: " + valoreString);

                                ChallengeStore.getInstance().loadFromString(CustomApplication.getAppContext(), valoreString);
                            } catch (Exception e) {
                                Log.e("Cirulla", "Exception GoogleGameManager loadSfidantiSnapshot addOnSuccessListener");
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager loadSfidantiSnapshot");
            e.printStackTrace();
        }
    }

    /**
     * Removes the player seated at the given table position from the game's "info" list. A
     * committed change resets points D, and a failed one is passed to updateTurnCounter with mode
     * 2.
     */
    public void removeParticipantFromInfo(int position) {

        try {
            // The removal is announced before any checks run, so it fires even when there is no
            // game or no player at that position.
            if (getActivity2()!=null && getActivity2().getApplication()!=null) {
                ((CustomApplication) getActivity2().getApplication()).notifyParticipantRemoved();
            }

            AppLog.log("GoogleGameManager deleteParticipantInInfo idGameMultiplayerString: " + this.currentGameId2);

            // A null currentGameId2 throws here and is caught by the outer handler.
            if (this.currentGameId2.equals("")) {
                return;
            }

            final Participant participant = findParticipantByTable((byte) position);
            // Without a player at that position, or with one whose display name is empty, nothing
            // is written.
            if (participant != null && participant.getDisplayName() != null && !participant.getDisplayName().equals("")) {
                gamesReference.child(this.currentGameId2).child("info").runTransaction(new TransactionResult.Handler() {
                    @Override
                    public TransactionResult.Result doTransaction(MutableValue mutableData) {

                        try {


                            AppLog.log("GoogleGameManager deleteParticipantInInfo INFO_MULTIPLAYER_DB doTransaction: " + mutableData);


                            if (mutableData != null && mutableData.getValue(String.class) != null) {

                                String builtMessage = buildPlayerMessage(GoogleGameManager.this, (String) mutableData.getValue(String.class), participant.getDisplayName(), true);

                                // As in removeSelfFromInfo, an empty rebuilt list deletes the
                                // whole game node and clears the local room state.
                                if (builtMessage == null || builtMessage.equals("")) {
                                    getGamesRef(GoogleGameManager.this).child(getRoomKey(GoogleGameManager.this)).removeValue();
                                    setRoomKey(GoogleGameManager.this, "");
                                    setReadyFlag(GoogleGameManager.this, false);

                                } else {
                                    mutableData.setValue(builtMessage);
                                }
                                return TransactionResult.success(mutableData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return TransactionResult.abort();
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot infoMultiplayerDataSnap) {

                        try {
                            AppLog.log("GoogleGameManager deleteParticipantInInfo INFO_MULTIPLAYER_DB onComplete committed: " + committed);


                            if (committed) {
                                setPointsD(GoogleGameManager.this, 0);
                            } else {
                                updateTurnCounter(GoogleGameManager.this, getRoomKey(GoogleGameManager.this), position,2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager deleteParticipantInInfo");
            e.printStackTrace();
        }
    }

    /**
     * Loads the "statistics" snapshot and rebuilds the statistics from its text. Empty or missing
     * data is passed on as "".
     */
    public final void loadStatisticheSnapshot() {
        try {
            if (this.getActivity2() == null || GoogleSignIn.getLastSignedInAccount(this.getActivity2()) == null) {
                return;
            }

            // Unlike the other loaders, there is no null check on the client here. A null client
            // throws and is caught by the outer handler.
            SnapshotsClient snapshotsClient = LeaderboardsClient.getSnapshotsClient(this.getActivity2(), GoogleSignIn.getLastSignedInAccount(this.getActivity2()));

            Task<SnapshotsClient.DataOrConflict<Snapshot>> task = snapshotsClient.open("statistics", true, 3);
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                    AppLog.log("GoogleGameManager loadStatisticheSnapshot onFailure");


                    Log.e("NOTIFICATION TAG", "Error while opening Snapshot.", e);
                }
            }).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                        @Override
                        public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {

                            // getResult() throws when the open failed, and only IOException is
                            // caught, so onSuccess does not run in that case.
                            if (task != null && task.getResult() != null) {
                                Snapshot snapshot = task.getResult().getData();
                                if (snapshot == null) {
                                    return null;
                                }

                                try {
                                    return snapshot.getSnapshotContents().readFully();
                                } catch (IOException e) {
                                    Log.e("NOTIFICATION TAG", "Error while reading Snapshot.", e);
                                    AppLog.log("GoogleGameManager loadStatisticheSnapshot continueWith null");
                                    return null;
                                }
                            }


                            return null;

                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] valore) {

                            try {
                                AppLog.log("GoogleGameManager loadStatisticheSnapshot bytes: " + valore);

                                String valoreString = "";
                                if (valore != null && valore.length > 0) {
                                    valoreString = new String(valore);
                                }

                                AppLog.log("GoogleGameManager loadStatisticheSnapshot statisticheString: " + valoreString);


                                StatisticsManager.getInstance().createStatistics(CustomApplication.getAppContext(), valoreString);
                            } catch (Exception e) {
                                Log.e("Cirulla", "Exception GoogleGameManager loadStatisticheSnapshot addOnSuccessListener");
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager loadStatisticheSnapshot");
            e.printStackTrace();
        }
    }

}
