package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import it.dt.cirulla.ui.CustomApplication;
import it.dt.cirulla.ui.MainActivity;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Coordinates online multiplayer state: room and participant tracking, inbound game messages,
 * retry counters for room operations, sign-in handling and saved-game snapshots. Several entry
 * points are synchronized because network callbacks can reach them from other threads.
 */
public class GoogleGameManager {

    public DbReference matchReference;
    public DbListener invitedPlayersListener;
    public MainActivity activity;
    public Uri photoUri;
    public Random random;
    public SignInClientWrapper signInClient = null;
    public GoogleSignInAccount mSignedInAccount = null;
    public String lastMessage = null;
    public String currentGameId = null;
    public byte activePlayers = 2;
    public int playerCount = 0;
    public Participant[] participants = new Participant[2];
    public Participant currentParticipant = null;
    public DbReference gamesReference;
    public DbReference cacheStore;
    public boolean autoStart;
    public boolean cancelledDirectly;
    public int counterAbortAddInfoPlayer;
    public int bonusA;
    public int abortCounter;
    public int bonusC;
    public int invitedIndex;
    public String currentGameId2;
    public boolean gameStarted;
    public boolean endFlag;
    public boolean isOwnerRole;
    public boolean mIsAborted;
    public String lastRoomKey;
    public int invitedCount;
    public List displayNamesInvited;
    public final String fcmServerKey;

    /**
     * Turns off FCM auto-init and then subscribes to the topic on a background thread.
     */
    public final void disableFCM() {
        FirebaseMessaging.getInstance().B(false);
        new Thread(() -> subscribeToTopic()).start();
    }

    // The message has the form "property*value"
    public final synchronized void applyManagerProperty(String managerProperty, Participant participantMultiplayer) {
        try {
            AppLog.debug("GoogleGameManager managerProperty message: " + managerProperty);
            AppLog.debug("GoogleGameManager managerProperty participantMultiplayer != null: " + (participantMultiplayer != null));
            if (managerProperty == null || managerProperty.trim().equals("") || cancelledDirectly) {
                return;
            }

            managerProperty = managerProperty.trim();
            AppLog.debug("GoogleGameManager managerProperty info: " + managerProperty);
            int sepIdx = managerProperty.indexOf("*");
            if (sepIdx < 0) {
                return;
            }

            String property = managerProperty.substring(0, sepIdx);
            // Everything after the first '*' is the value, so later '*' characters stay part of
            // it.
            String value = managerProperty.substring(sepIdx + 1);
            if (property == null || property.trim().equals("")) {
                return;
            }
            property = property.trim();
            AppLog.debug("GoogleGameManager managerProperty property: " + property);
            AppLog.debug("GoogleGameManager managerProperty isPartitaFinita: " + StateGameManager.getInstance().getStateGame().isPartitaFinita());
            if(value != null) {
                value = value.trim();
            }

            switch (property) {
                // "b" carries a played card as six ';'-separated fields: suit, rank, colour,
                // face-down, dealer flag and wild value. For example "1;7;0;false;true;5" deals a
                // face-up card as dealer and sets the wild value to 5.
                case "b":
                    if (value == null || value.trim().equals("")) {
                        break;
                    }
                    setOpponentReady(false);
                    currentGameId = lastMessage;
                    value = value.trim();
                    // The separator is quoted so ';' is matched as a plain character and not as a
                    // regex.
                    Pattern valPatt = Pattern.compile(Pattern.quote(";"));
                    String[] splitValue = valPatt.split(value);
                    // splitValue array che ritorna i valori stringa
                    if (splitValue == null || splitValue.length < 6) {
                        break;
                    }
                    if(getActivity2() == null) {
                        break;
                    }

                    byte seme = Byte.parseByte(splitValue[0]);
                    byte siglaCartaNumerica = Byte.parseByte(splitValue[1]);
                    byte colorCartaNumerica = Byte.parseByte(splitValue[2]);
                    boolean coperta = Boolean.parseBoolean(splitValue[3]);
                    boolean isMazzierePlayer = Boolean.parseBoolean(splitValue[4]);
                    int valoreMatta = Integer.parseInt(splitValue[5]);

                    // The dealer path deals the top card, sets the wild value only when it is
                    // between 1 and 10, and moves on to the next card; the other path only selects
                    // the top card.
                    if (isMazzierePlayer) {
                        StateGameManager.getInstance().dealTopCard(seme, siglaCartaNumerica, colorCartaNumerica, coperta, isMazzierePlayer);
                        if(valoreMatta >= 1 && valoreMatta <= 10) {
                            StateGameManager.getInstance().changeTopMattaValue(new Integer(valoreMatta));
                        }
                        StateGameManager.getInstance().nextCard(false, false);
                    }
                    else {
                        StateGameManager.getInstance().selectTopCard(siglaCartaNumerica, seme, colorCartaNumerica, coperta);
                    }

                    getActivity2().playCard();
                    break;
                default:
                    break;
            }
        }
        catch(Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager managerProperty");
            e.printStackTrace();
        }
    }

    public void enableFCM() {
        try {
            FirebaseMessaging.getInstance().B(true);
            AppLog.debug("GoogleGameManager enableFCM subscribeToTopic GoogleGameManager.getInstance().getDisplayNameUserPlayer(): " + GoogleGameManager.getInstance().getDisplayNameUserPlayer());
            // The topic name is "cirulla" followed by the player's display name, so each display
            // name has its own topic.
            FirebaseMessaging.getInstance().subscribeToTopic("cirulla" + GoogleGameManager.getInstance().getDisplayNameUserPlayer())
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@androidx.annotation.NonNull Task task) {
                            AppLog.debug("GoogleGameManager enableFCM subscribeToTopic onComplete");
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            AppLog.debug("GoogleGameManager enableFCM subscribeToTopic onSuccess");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            AppLog.debug("GoogleGameManager enableFCM subscribeToTopic onFailure");
                        }
                    });
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the waiting-room start only once per game: endFlag is set on the first call and makes
     * every later call return at once. If any step throws, the room is deleted as a fallback.
     */
    public void handleRcWaitingRoom(boolean rivincitaPartita, boolean managerRcWaitingRoomBool) {
        try {
            AppLog.debug("GoogleGameManager managerRcWaitingRoom managerRcWaitingRoomBool: " + endFlag);
            if (endFlag) {
                return;
            }
            endFlag = true;
            gameStarted = true;

            AppLog.debug("GoogleGameManager managerRcWiatingRoom rivincitaPartita: " + rivincitaPartita);

            //Devo generare il seed per la mazziata
            if(random == null) {
                deleteMe(true);
                return;
            }

            // The seed is passed on as a decimal string.
            StateGameManager.getInstance().setMultiplayerSeed("" + random.nextLong());
            AppLog.debug("GoogleGameManager managerRcWiatingRoom seed: " + StateGameManager.getInstance().getStateGame().getStringValue("seed_carte_multiplayer"));
            //Devo trovare il me participant
            AppLog.debug("GoogleGameManager managerRcWiatingRoom meParticipantMultiplayer != null? " + (this.currentParticipant != null));
            // If no local participant is known yet, the one at table position 1 is used as the
            // local player.
            if (this.currentParticipant == null) {
                this.currentParticipant = findParticipantByTable((byte) 1);
            }
            if(this.currentParticipant != null) {
                this.currentParticipant.setOnline(true);
            }

            AppLog.debug("GoogleGameManager managerRcWiatingRoom POSIZIONE_MASTER: " + StateGameManager.getInstance().getStateGame().getIntegerValue("posizione_master"));
            for (int index = 0; index < participants.length; index++) {
                if(participants[index] == null) {
                    continue;
                }

                AppLog.debug("GoogleGameManager managerRcWiatingRoom index: " + index);
                AppLog.debug("GoogleGameManager managerRcWiatingRoom display name: " + participants[index].getDisplayName());
                AppLog.debug("GoogleGameManager managerRcWiatingRoom position table: " + CardUtils.positionName((byte) participants[index].getTablePosition()));
                AppLog.debug("GoogleGameManager managerRcWiatingRoom online: " + participants[index].isOnline());
                AppLog.debug("GoogleGameManager managerRcWiatingRoom seed: " + participants[index].getStatus());
                AppLog.debug("GoogleGameManager managerRcWiatingRoom carte distribuite: " + participants[index].isDone());
            }

            // When the waiting room is on screen, the wait view is refreshed and the game does not
            // start here.
            if(getActivity2() != null && getActivity2().getApplication() != null && ((CustomApplication) getActivity2().getApplication()).isWaitingRoomShown()) {
                if(getActivity2() != null) {
                    getActivity2().showWaitFragment();
                }
                refreshWaitingRoom();
                return;
            }

            // The flag marks the room master's path: the master tells the clients the room type
            // and declines invitees who did not join.
            if(managerRcWaitingRoomBool) {
                //Il master deve avvisare i clients del tipo di gioco
                sendRoomType();

                refreshWaitingRoom();

                if (displayNamesInvited != null && displayNamesInvited.size() > 0) {
                    // Verifica chi, tra gli invitati, non è nella lobby di gioco
                    // e invia un messaggio per disinteressarsi dalla partita
                    for (int index = 0; index < displayNamesInvited.size(); index++) {
                        AppLog.debug("GoogleGameManager managerRcWaitingRoom players: " + ((String)displayNamesInvited.get(index)));
                        boolean trovato = false;
                        // Match by display name; the loop stops at the first hit.
                        for (int indice = 0; !trovato && indice < participants.length; indice++) {
                            if(participants[indice] != null && participants[indice].getDisplayName().equals(displayNamesInvited.get(index))) {
                                trovato = true;
                            }
                        }

                        if (!trovato) {
                            sendDeclineNotification((String)displayNamesInvited.get(index), currentGameId2, "");
                        }
                    }
                }
            }

            AppLog.debug("GoogleGameManager managerRcWiatingRoom GIOCATORE_MAZZIERE: " + CardUtils.positionName(StateGameManager.getInstance().getStateGame().getIntegerValue("giocatore_mazziere").byteValue()));
            // The dealer check asks whether the dealer's position, taken relative to this device,
            // is 1.
            boolean isMazzierePlayer = CardUtils.relativePosition(StateGameManager.getInstance().getStateGame().getIntegerValue("giocatore_mazziere").byteValue()) == 1;
            // Only the master, when it sits at the stored master position, starts the deal
            // countdown; on a non-master device the dealer starts it instead, and every other
            // player goes straight to play.
            if (
                    managerRcWaitingRoomBool && this.currentParticipant != null &&
                            this.currentParticipant.getRoomPosition() == StateGameManager.getInstance().getStateGame().getIntegerValue("posizione_master").intValue()) {
                if(getActivity2() != null && getActivity2().getApplication() != null) {
                    AppLog.debug("GoogleGameManager managerRcWiatingRoom play startSmazzataForMasterMultiplayerCountDownTimer");
                    ((CustomApplication) getActivity2().getApplication()).startSmazzataForMasterMultiplayerCountDownTimer();
                    return;
                }
            }
            else if ((!managerRcWaitingRoomBool && isMazzierePlayer)) {
                if(getActivity2() != null && getActivity2().getApplication() != null) {
                    AppLog.debug("GoogleGameManager managerRcWiatingRoom play startSmazzataForMasterMultiplayerCountDownTimer");
                    ((CustomApplication) getActivity2().getApplication()).startSmazzataForMasterMultiplayerCountDownTimer();
                    return;
                }
            }
            else {
                if(getActivity2() != null) {
                    AppLog.debug("GoogleGameManager managerRcWiatingRoom play giocaMultiplayer");
                    getActivity2().playMultiplayer();
                    return;
                }
            }

            // Reached only when the activity or application needed above is unavailable, so no
            // start step could run.
            AppLog.debug("GoogleGameManager managerRcWiatingRoom deleteMe");
            deleteMe(managerRcWaitingRoomBool);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("Cirulla", "GoogleGameManager managerRcWaiting errore: " + e.getMessage());
            deleteMe(true);
        }
    }

    /**
     * Overwrites the "livelloDiGioco" snapshot with the given bytes and uses the title as its
     * description, creating the snapshot if it is missing. Nothing happens without an activity, a
     * signed-in account or a snapshot client.
     */
    public void saveLivelloGame(final byte[] byteArray, final String titolo) {
        try {
            if (getActivity2() == null) {
                return;
            }
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity2());
            if (googleSignInAccount == null) {
                return;
            }
            final SnapshotStore snapshotClient = GameServices.getSnapshotsClient(getActivity2(), googleSignInAccount);
            if(snapshotClient == null) {
                return;
            }
            AppLog.debug("GoogleGameManager executeLivelloGameSaving byteArray: " + byteArray);
            snapshotClient.open("livelloDiGioco", true)
                    .addOnCompleteListener(new OnCompleteListener<SnapshotStore.OpenResult>() {
                @Override
                public void onComplete(Task<SnapshotStore.OpenResult> task) {
                    try {
                        if (task == null || task.getResult() == null) {
                            return;
                        }
                        Snapshot snapshot = (Snapshot) task.getResult().getSnapshot();
                        AppLog.debug("GoogleGameManager executeLivelloGameSaving snapshot != null: " + (snapshot != null));
                        if (snapshot != null) {
                            // Overwrite the content without checking if it has changed or not
                            // Change the contents
                            snapshot.getSnapshotContents().writeBytes(byteArray);
                            AppLog.debug("GoogleGameManager executeLivelloGameSaving snapshot writeBytes");
                            // Change the metadata
                            MetadataChange metadataChange = new MetadataChange.Builder()
                                    .setDescription(titolo)
                                    .build();

                            AppLog.debug("GoogleGameManager executeLivelloGameSaving snapshot metadataChange");

                            // Rendi permanenti le modifiche sul server
                            snapshotClient.commitAndClose(snapshot, metadataChange);
                            AppLog.debug("GoogleGameManager executeLivelloGameSaving snapshot commitAndClose");
                        }
                    }
                    catch (Exception e) {
                        Log.e("Cirulla", "Exception GoogleGameManager executeLivelloGameSaving onComplete");
                        e.printStackTrace();
                    }
                    }
            });
        }
        catch(Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager executeLivelloGameSaving");
            e.printStackTrace();
        }
    }

    /**
     * Runs only once: mIsAborted is set on the first call, which cancels the waiting-room timer,
     * marks the game as started and detaches the invited-players listener.
     */
    public synchronized void handleSeedRoom() {
        try{
            if (mIsAborted) {
                return;
            }
            AppLog.debug("GoogleGameManager managerSeedRoom");
            mIsAborted = true;

            if (getActivity2() != null && getActivity2().getApplication() != null) {
                ((CustomApplication) getActivity2().getApplication()).cancelTimer("managerRcWaitingRoom");
            }

            if(getActivity2() != null) {
                getActivity2().refreshGameOnlineDialog();
            }
            gameStarted = true;

            if (invitedPlayersListener != null) {
                // invitedIndex is set to -1 before the listener is removed and the field cleared,
                // so a stale listener does not act on its index.
                invitedIndex = -1;
                matchReference.child("invitedPlayers").removeEventListener(invitedPlayersListener);
                invitedPlayersListener = null;
            }

            StateGameManager.getInstance().setStateGameForPlayer(0);
            // Non-owners reset the session and assign roles, then stop; only the owner goes on to
            // read the room time.
            if(!isOwnerRole) {
                MultiplayerSession.getInstance().reset();
                assignRoles();
            }
            if(!isOwnerRole) {
                return;
            }
            readTimeRoom();

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries adding player info until ten failures in a row. On the tenth the counter goes back
     * to 0, open challenge dialogs are closed, and for a friend invite (not a random match) the
     * invite is declined as an error. A direct cancel stops any further retry.
     */
    public final void abortAddInfoPlayer(boolean randomMatchBool) {
        try {
            AppLog.debug("GoogleGameManager abortAddInfoPlayer randomMatchBool: " + randomMatchBool);
            if(cancelledDirectly) {
                return;
            }
            counterAbortAddInfoPlayer++;
            if(counterAbortAddInfoPlayer == 10) {
                counterAbortAddInfoPlayer = 0;

                if (getActivity2() != null && getActivity2().isSfidaDialogShowing()) {
                    getActivity2().dismissAllDialogs();
                }

                if (getActivity2() != null && !randomMatchBool) {
                    getActivity2().declineInviteForError();
                }
            }
            else {
                if(getActivity2() != null && getActivity2().getApplication() != null) {
                    ((CustomApplication) getActivity2().getApplication()).retryAddInfoPlayer(randomMatchBool);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the level save but writes to the "sfidanti" snapshot.
     */
    public void saveSfidantiGame(final byte[] byteArray, final String titolo) {
        try {
            if (getActivity2() == null) {
                return;
            }
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity2());
            if (googleSignInAccount == null) {
                return;
            }
            final SnapshotStore snapshotClient = GameServices.getSnapshotsClient(getActivity2(), googleSignInAccount);
            if(snapshotClient == null) {
                return;
            }
            AppLog.debug("GoogleGameManager executeSfidantiGameSaving byteArray: " + byteArray);
            // The bytes are decoded with the platform charset only for logging.
            AppLog.debug("GoogleGameManager executeSfidantiGameSaving String: " + new String(byteArray));
            snapshotClient.open("sfidanti", true).addOnCompleteListener(new OnCompleteListener<SnapshotStore.OpenResult>() {
                @Override
                public void onComplete(Task<SnapshotStore.OpenResult> task) {
                    try {
                        if (task == null || task.getResult() == null) {
                            return;
                        }
                        Snapshot snapshot = (Snapshot) task.getResult().getSnapshot();
                        if(snapshot == null) {
                            return;
                        }

                        AppLog.debug("GoogleGameManager executeSfidantiGameSaving snapshot != null: " + (snapshot != null));

                        // Overwrite the content without checking if it has changed or not
                        // Change the contents
                        snapshot.getSnapshotContents().writeBytes(byteArray);
                        AppLog.debug("GoogleGameManager executeSfidantiGameSaving snapshot writeBytes");
                        // Change the metadata
                        MetadataChange metadataChange = new MetadataChange.Builder()
                                .setDescription(titolo)
                                .build();

                        AppLog.debug("GoogleGameManager executeSfidantiGameSaving snapshot metadataChange");

                        // Rendi permanenti le modifiche sul server
                        snapshotClient.commitAndClose(snapshot, metadataChange);
                        AppLog.debug("GoogleGameManager executeSfidantiGameSaving snapshot commitAndClose");
                    }
                    catch (Exception e) {
                        Log.e("Cirulla", "Exception GoogleGameManager executeSfidantiGameSaving onComplete");
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager executeSfidantiGameSaving");
            e.printStackTrace();
        }
    }

    /**
     * Finds the sender from the message header and then passes on everything after the first '='
     * as a property message. Messages from an unknown sender, or with no '=', are dropped.
     */
    public synchronized void receiveMessage(String messageString) {
        try {
            AppLog.debug("GoogleGameManager messageReceiverManager messageString: " + messageString);
            if (messageString == null || messageString.trim().equals("")) {
                return;
            }
            messageString = messageString.trim();
            Participant participantMultiplayer = this.getParticipantByRoomPosition(parseNewMessage(messageString));
            AppLog.debug("GoogleGameManager messageReceiverManager participantMultiplayer != null?: " + (participantMultiplayer != null));
            if (participantMultiplayer != null) {
                AppLog.debug("GoogleGameManager messageReceiverManager GIOCATORE_DI_TURNO: " + StateGameManager.getInstance().getStateGame().getIntegerValue("giocatore_di_turno"));
                AppLog.debug("GoogleGameManager messageReceiverManager participantMultiplayer.getPositionGameTable(): " + participantMultiplayer.getTablePosition());

                int equalIdx = messageString.indexOf("=");
                if(equalIdx >= 0) {
                    applyManagerProperty(messageString.substring(equalIdx+1), participantMultiplayer);
                }
            }
        }
        catch(Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager messageReceiverManager");
            e.printStackTrace();
        }
    }

    /**
     * Counts ready-to-play failures. On the tenth the counter goes back to 0 and nothing more is
     * done; before that each failure stops the close-room timeout timer.
     */
    public final void abortReadyToPlay() {
        try {
            AppLog.debug("GoogleGameManager abortReadyToPlay removeGameBoolean: " + cancelledDirectly);
            AppLog.debug("GoogleGameManager abortReadyToPlay counterAbortAddReadyToPlay: " + bonusC);
            bonusC++;

            if (bonusC == 10) {
                bonusC = 0;
            } else {
                CustomApplication.abortCloseRoomForTimeoutTimer();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the level save but writes to the "statistics" snapshot.
     */
    public void saveStatisticsGame(final byte[] byteArray, final String titolo) {
        try {
            if (getActivity2() == null) {
                return;
            }
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity2());
            if (googleSignInAccount == null) {
                return;
            }
            final SnapshotStore snapshotClient = GameServices.getSnapshotsClient(getActivity2(), googleSignInAccount);
            if(snapshotClient == null) {
                return;
            }
            AppLog.debug("GoogleGameManager executeStastisticheGameSaving byteArray: " + byteArray);
            AppLog.debug("GoogleGameManager executeStastisticheGameSaving String: " + new String(byteArray));
            snapshotClient.open("statistics", true)
                    .addOnCompleteListener(new OnCompleteListener<SnapshotStore.OpenResult>() {
                        @Override
                        public void onComplete(Task<SnapshotStore.OpenResult> task) {
                            try {

                                if (task == null || task.getResult() == null) {
                                    return;
                                }
                                Snapshot snapshot = (Snapshot) task.getResult().getSnapshot();
                                AppLog.debug("GoogleGameManager executeStastisticheGameSaving snapshot != null: " + (snapshot != null));
                                if (snapshot != null) {
                                    // Overwrite the content without checking if it has changed or not
                                    // Change the contents
                                    snapshot.getSnapshotContents().writeBytes(byteArray);
                                    AppLog.debug("GoogleGameManager executeStastisticheGameSaving snapshot writeBytes");
                                    // Change the metadata
                                    MetadataChange metadataChange = new MetadataChange.Builder()
                                            .setDescription(titolo)
                                            .build();

                                    AppLog.debug("GoogleGameManager executeStastisticheGameSaving snapshot metadataChange");

                                    // Rendi permanenti le modifiche sul server
                                    snapshotClient.commitAndClose(snapshot, metadataChange);
                                    AppLog.debug("GoogleGameManager executeStastisticheGameSaving snapshot commitAndClose onComplete");
                                }
                            }
                            catch (Exception e) {
                                Log.e("Cirulla", "Exception GoogleGameManager executeStastisticheGameSaving onComplete");
                                e.printStackTrace();
                            }
                        }
                    });
        }
        catch(Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager executeStastisticheGameSaving");
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9001 is the request code used for the sign-in result.
        if (requestCode == 9001) {
            try {
                SignInOutcome signInResult = AuthApis.signInApi.getSignInResultFromIntent(data);
                if (signInResult != null && signInResult.isSuccess()) {
                    handleSignIn(signInResult.getSignInAccount());
                } else {
                    // Sign-in failed: tell the user
                    if(activity != null) {
                        activity.showPopup(51);
                    }
                    else {
                        String message = signInResult.getStatus().getStatusMessage();
                        if (message == null || message.isEmpty()) {
                            message = activity.getString(it.dt.cirulla.ui.R.string.signin_other_error);
                        }

                        new AlertDialog.Builder(activity).setMessage(message)
                                .setNeutralButton(android.R.string.ok, null).show();
                    }
                    AppLog.debug("GoogleGameManager onActivityResult RC_SIGN_IN not success");
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Retries closing the room on timeout until the tenth failure, which only resets the counter.
     * A direct cancel stops any retry.
     */
    public final void abortCloseRoomForTimeout() {
        try {
            AppLog.debug("GoogleGameManager abortCloseRoomForTimeout counterAbortCloseRoomForTimeout: " + bonusA);
            AppLog.debug("GoogleGameManager abortCloseRoomForTimeout removeGameBoolean: " + cancelledDirectly);

            if(cancelledDirectly) {
                return;
            }

            bonusA++;
            if(bonusA == 10) {
                bonusA = 0;
            }
            else {
                if(getActivity2() != null && getActivity2().getApplication() != null) {
                    ((CustomApplication) getActivity2().getApplication()).retryCloseRoomForTimeout();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void findFriendMatchOnline3(String sorgente) {
        try {
            AppLog.debug("GoogleGameManager findFriendMatchOnline() sorgente: " + sorgente);
            AppLog.debug("GoogleGameManager findFriendMatchOnline() 1");
            // A pending friend match needs both a room key and an invited count; -1 or an empty
            // key means there is nothing pending or it was already consumed.
            if(invitedCount == -1 || lastRoomKey.equals("")) {
                return;
            }
            AppLog.debug("GoogleGameManager findFriendMatchOnline() 2");
            resetGameState();
            if(getActivity2() != null) {
                getActivity2().viewGameOnlineDialog(false, false, "");
            }

            playerCount = invitedCount;

            autoStart = false;
            AppLog.debug("GoogleGameManager findFriendMatchOnline matchmaker: " + lastRoomKey);
            AppLog.debug("GoogleGameManager findFriendMatchOnline nextVariantGame: " + invitedCount);
            // The match reference is taken from the pending key before that key is cleared below,
            // so the order of these lines matters.
            matchReference = gamesReference.child(lastRoomKey);
            currentGameId2 = lastRoomKey;
            // The pending invitation is cleared so a second call does nothing until a new key and
            // count are set.
            invitedCount = -1;
            lastRoomKey = "";

            AppLog.debug("GoogleGameManager findFriendMatchOnline matchGameReference != null: " + (matchReference != null));
            addInfoListener(false);
            AppLog.debug("GoogleGameManager findFriendMatchOnline variantModeMultiplayerGame: " + playerCount);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the account, signs in to Firebase and loads the statistics and challenger snapshots
     * if they were not created yet. Each load has its own try, so one failure does not skip the
     * rest. Listeners are cleared once the current player is known.
     */
    public final void handleSignIn(GoogleSignInAccount googleSignInAccount) {
        if(googleSignInAccount == null) {
            return;
        }

        try {
            AppLog.debug("GoogleGameManager onConnected(): connected to Google APIs " + "mSignedInAccount != googleSignInAccount : " + ((mSignedInAccount != googleSignInAccount)));
            mSignedInAccount = googleSignInAccount;
            firebaseAuthWithPlayGames(googleSignInAccount);

            try {
                if (!StatisticsManager.getInstance().isStatisticsCreated()) {
                    loadStatisticsSnapshot();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            try {
                if (!ChallengeStore.getInstance().isCreated()) {
                    loadChallengerSnapshot();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            GameServices.getPlayersClient(getActivity2(), googleSignInAccount).getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            refreshUserInfo("onConnected");
                            clearTurnListeners(GoogleGameManager.this);
                            clearRoomListeners(GoogleGameManager.this);

                            AppLog.debug("GoogleGameManager onConnected displayName " + player.getDisplayName());
                        }
                    }).addOnFailureListener(createFailureListener("There was a problem getting the player id!")
                    );
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On every failure except the tenth the participant-info timer is removed. On the tenth the
     * counter is reset and open challenge dialogs are closed.
     */
    public final void abortDeclineInvitePlayer() {
        try {
            AppLog.debug("GoogleGameManager abortDeclineInvitePlayer removeGameBoolean: " + cancelledDirectly);
            AppLog.debug("GoogleGameManager abortDeclineInvitePlayer counterAbortDeclineInvitePlayer: " + abortCounter);

            abortCounter++;
            if (abortCounter == 10) {
                abortCounter = 0;
                if (getActivity2() != null && getActivity2().isSfidaDialogShowing()) {
                    getActivity2().dismissAllDialogs();
                }
            } else {
                CustomApplication.deleteParticipantInInfoTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
