package unnamed;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import it.dt.cirulla.ui.CustomApplication;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGameManager {
    public DbReference messageRef = null;
    public DbReference gamesReference = null;
    public DbReference matchReference = null;
    public DbReference inviteReference = null;
    public SignInService signInClient = null;
    public GoogleSignInAccount signInAccount = null;
    public String lastMessage = null;
    public String currentGameId = null;
    public String idUserOnline = null;    // ID DELL'UTENTE ONLINE
    public byte activePlayers = 2;
    public int invitedIndex;
    public List displayNamesInvited;
    public String abortId = "";
    public int abortCounter;
    public String lastGameName = ""; // Variabile che tiene traccia del dislpay name dell'utente
    public String displayName2 = "";
    public boolean autoStart;
    public DbReference cacheStore;
    public String currentGameId2 = null;
    public boolean gameStarted;
    public boolean removeGame;
    public String lastRoomKey;
    public int errorState = -1;
    public GameData gameData;
    public final String gameKey;
    public final String applicationKey;
    public int invitedCount;
    public Participant[] participantMultiplayerArray = new Participant[2];
    public boolean stateGameMulti = false;
    public boolean declineAll;

    /**
     * Questo metodo aggiorna la classifica del giocatore leader
     */
    public final void updateLeaderboardLeader(final int leaderboardRes, final int points, final long currentScore,
                                        final boolean sottoscrizioneClassifiche) {
        try {
            // Zero or negative points never reach the leaderboard.
            if (points <= 0) {
                return;
            }
            if (!isSignedIn2()) {
                // errorState is set to 1 when the user is not signed in, and reset to -1 before a
                // load is attempted.
                errorState = 1;
                return;
            }
            errorState = -1;
            // Carico dall'account solamente il punteggio del giocatore
            Task<ScoreData> task = GamesApi.getLeaderboardsClient(getActivity2(), GoogleSignIn.getLastSignedInAccount(getActivity2())).
                    loadCurrentPlayerLeaderboardScore(
                            CustomApplication.getInstance().getResources().getString(leaderboardRes),
                            2,
                            0);
            task.addOnSuccessListener(getActivity2(), new OnSuccessListener<ScoreData>() {
                @Override
                public void onSuccess(ScoreData s) {
                    if (s != null) {
                        if (s.getScore() != null) {
                            long rawScore = ((PlayerScore) s.getScore()).getRawScore();
                            // With a positive stored score, submitTurnScore receives the larger of
                            // the stored and local scores. For example, a stored 120 against a
                            // local 100 passes 120.
                            if (rawScore > 0) {
                                if (rawScore > currentScore) {
                                    GoogleGameManager.submitTurnScore(GoogleGameManager.this, leaderboardRes, points, rawScore, sottoscrizioneClassifiche);
                                } else {
                                    GoogleGameManager.submitTurnScore(GoogleGameManager.this, leaderboardRes, points, currentScore, sottoscrizioneClassifiche);
                                }
                            } else {
                                // With no stored score, or with a failed load, the local total is
                                // submitted directly. For example, 100 + 5 submits 105.
                                GoogleGameManager.submitScoreLeader(GoogleGameManager.this, leaderboardRes, currentScore + points);
                            }
                        } else {
                            GoogleGameManager.submitScoreLeader(GoogleGameManager.this, leaderboardRes, currentScore + points);
                        }
                    } else {
                        GoogleGameManager.submitScoreLeader(GoogleGameManager.this, leaderboardRes, currentScore + points);
                    }
                }
            });
            task.addOnFailureListener(getActivity2(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    GoogleGameManager.submitScoreLeader(GoogleGameManager.this, leaderboardRes, currentScore + points);

                }
            });
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager updateLeaderboardLeader");
            e.printStackTrace();
        }
    }

    /**
     * Questo metodo permette di informare gli utenti online nel MMatchmaker che
     * qualcuno nella room, ha declinato un invito ad un nuovo
     * gioco
     */
    public void declineInvitePlayerToPlay() {
        try {
            AppLog.log("GoogleGameManager declineInvitePlayerToPlay displayNamePlayersInvited: " + displayNamesInvited);
            if (!gameStarted) {
                if (displayNamesInvited != null && displayNamesInvited.size() != 0) {
                    String displayNameSinglePlayerString;
                    String killAppdeclineOtherPlayerString = "";
                    // With declineAll set, the names of all invitees are joined with "_", each
                    // reduced to the part after " - ". For example, "A - bob" and "carl" become
                    // "bob_carl". The joined string is sent along with every notification.
                    if (declineAll) {
                        for (Object anInvited : displayNamesInvited) {
                            displayNameSinglePlayerString = (String) anInvited;

                            if (!killAppdeclineOtherPlayerString.equals(""))
                                killAppdeclineOtherPlayerString += "_";

                            if (displayNameSinglePlayerString.trim().contains(" - "))
                                killAppdeclineOtherPlayerString += displayNameSinglePlayerString.trim().split(" - ")[1];
                            else
                                killAppdeclineOtherPlayerString += displayNameSinglePlayerString.trim();

                            AppLog.log("GoogleGameManager declineInvitePlayerToPlay killAppdeclineOtherPlayerString: " + killAppdeclineOtherPlayerString);
                        }
                    }
                    for (Object anInvited : displayNamesInvited) {
                        displayNameSinglePlayerString = (String) anInvited;
                        if (displayNameSinglePlayerString.trim().contains(" - "))
                            displayNameSinglePlayerString = displayNameSinglePlayerString.trim().split(" - ")[1];
                        else
                            displayNameSinglePlayerString = displayNameSinglePlayerString.trim();

                        AppLog.log("GoogleGameManager declineInvitePlayerToPlay displayNameSinglePlayer: " + displayNameSinglePlayerString);
                        // INVIO LA NOTIFICA
                        // Le informo che ho declinato l'invito mando anche l'idGame della partita
                        // currentGameId2 ad altri utenti online
                        sendDeclineNotification(displayNameSinglePlayerString, currentGameId2, killAppdeclineOtherPlayerString);
                    }
                    // When there are no invitees, or the game has already started, no notification
                    // is sent.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Metodo che informa se l'utente è autenticato o meno nel gioco
     */
    public boolean isSignedIn2() {
        try {
            if (getActivity2() != null) {
                // Sign-in is judged only by a cached last account on the current activity. No
                // activity means not signed in.
                boolean k = GoogleSignIn.getLastSignedInAccount(getActivity2()) != null;
                return k;
            } else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void updateParticipants(String participantsPlayerIdsString) {
        try {
            // A null or empty participant string leaves the state unchanged.
            if (participantsPlayerIdsString == null || participantsPlayerIdsString.equals("")) {
                return;
            }
            AppLog.log("GoogleGameManager updateParticipants gameStartBoolean: " + gameStarted);
            if (gameStarted) {
                // Partita in corso: gestisco solo i partecipanti che risultano offline
                int counterOnlinePreAggiornamento = 0;
                for (int i = 0; i < participantMultiplayerArray.length; i++) {
                    if (participantMultiplayerArray[i] != null) {
                        if (participantMultiplayerArray[i].isOnline()) {
                            counterOnlinePreAggiornamento++;
                        }
                    }
                }
                // Estraggo tutti i dati dei partecipanti
                String[] splitString = participantsPlayerIdsString.split("_cirulla_");
                AppLog.log("GoogleGameManager updateParticipants splitString.length: " + splitString.length);
                int counterOnline = 0;
                boolean checkStatus = false;
                for (String splitSingleParticipantString : splitString) {
                    // Estraggo i dati di ogni singolo partecipante
                    AppLog.log("GoogleGameManager updateParticipants token: " + splitSingleParticipantString);
                    String[] splitSinglePrticipantDataString = splitSingleParticipantString.split("_");
                    // Entries with fewer than three fields are ignored. They count neither as
                    // online nor as offline.
                    if (splitSinglePrticipantDataString.length >= 3) {
                        AppLog.log("GoogleGameManager updateParticipants splitSingleParticipantString[0]: " + splitSinglePrticipantDataString[0]);
                        AppLog.log("GoogleGameManager updateParticipants splitSingleParticipantString[1]: " + splitSinglePrticipantDataString[1]);
                        AppLog.log("GoogleGameManager updateParticipants splitSingleParticipantString[2]: " + splitSinglePrticipantDataString[2]);

                        // Only a participant that this device still shows as online is switched to
                        // offline. checkStatus records whether this update actually changed
                        // anyone's state.
                        if (!splitSinglePrticipantDataString[2].equals("1")) {
                            // SE SONO QUI CHI HO PASSATO MI RISULTA OFFLINE
                            // ALLORA DEVO GESTIRE L'OFFLINE DEL GIOCATORE
                            for (int i = 0; i < participantMultiplayerArray.length; i++) {
                                if (participantMultiplayerArray[i] != null) {
                                    if (participantMultiplayerArray[i].getDisplayName().equals(splitSinglePrticipantDataString[1])) {
                                        if (participantMultiplayerArray[i].isOnline()) {
                                            // Imposto offline il partecipante
                                            setParticipantOffline2(splitSinglePrticipantDataString[1]);
                                            checkStatus = true;
                                        }
                                        // Una volta impostato offline, posso uscire dal ciclo
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Siamo nella condizione in cui un partecipante è ancora online
                            counterOnline++;
                        }
                    }
                }
                AppLog.log("GoogleGameManager updateParticipants counterOnlinePreAggiornamento: " + counterOnlinePreAggiornamento);
                AppLog.log("GoogleGameManager updateParticipants counterOnline: " + counterOnline);
                AppLog.log("GoogleGameManager updateParticipants changeStatusBool: " + checkStatus);
                // If more participants are reported online than were online before this update,
                // the event is ignored. This case only applies when someone was already online.
                if (counterOnlinePreAggiornamento > 0) {
                    // Allora anche prima di gestire questo evento, i partecipanti erano attivi
                    if (counterOnline > counterOnlinePreAggiornamento) {
                        // Ci sono più partecipanti online di prima: non gestisco l'evento
                        return;
                    }
                }
                if (!checkStatus) {
                    return;
                }
                // Inside this branch gameStarted is always true, so the else branch cannot run
                // here. The game survives as long as at least two participants are online.
                if (gameStarted || autoStart) {
                    // La partita ha senso solo se ha ancora almeno 2 partecipanti online
                    if (counterOnline >= 2) {
                        return;
                    }
                } else {
                    if (invitedIndex > counterOnline) {
                        // Gli invitati sono più dei partecipanti online: la partita resta
                        return;
                    }
                }
                // Elimino la partita
                try {
                    // When the game is torn down, the room id and the started flag are cleared
                    // before the match node is removed and its reference dropped.
                    cancelGame(false);
                    currentGameId2 = "";
                    gameStarted = false;
                    if (matchReference != null) {
                        matchReference.removeValue();
                        matchReference = null;
                    }
                } catch (Exception e) {
                    Log.e("Cirulla", "Exception GoogleGameManager updateParticipants gameStartBoolean true");
                    e.printStackTrace();
                }
            } else {
                // La partita non è stata ancora avviata...
                for (int i = 0; i < participantMultiplayerArray.length; i++) {
                    participantMultiplayerArray[i] = null;
                }
                List<String> lista = new ArrayList<String>();
                AppLog.log("GoogleGameManager updateParticipants participants: " + participantsPlayerIdsString);
                AppLog.log("GoogleGameManager updateParticipants SEPARATOR: " + "_cirulla_");

                if (participantsPlayerIdsString.indexOf("_cirulla_") >= 0) {
                    String[] splitString = participantsPlayerIdsString.split("_cirulla_");

                    AppLog.log("GoogleGameManager updateParticipants splitString.length: " + splitString.length);
                    AppLog.log("GoogleGameManager updateParticipants displayNamePlayersInvited.size(): " + displayNamesInvited.size());
                    AppLog.log("GoogleGameManager updateParticipants invitedPlayersDatabaseValue: " + invitedIndex);

                    // The game counts as started when the participant count matches
                    // getPlayerCount(), or when it matches a nonzero invitedIndex.
                    if (splitString.length != getPlayerCount()) {
                        if (invitedIndex > 0) {
                            if (invitedIndex == splitString.length) {
                                gameStarted = true;
                            }
                        }
                    } else
                        gameStarted = true;
                    AppLog.log("GoogleGameManager updateParticipants gameStartBoolean: " + gameStarted);
                    if (getPlayerCount() > 2) {
                        if (gameStarted) {
                            if (getActivity2() != null && getActivity2().getApplication() != null) {
                                ((CustomApplication) getActivity2().getApplication()).stopWaiting("updateParticipants");
                            }
                        } else {
                            // La partita non è ancora iniziata, serve sempre valutare se sono in attesa
                            if ((splitString.length > 1)) {
                                // getActivity2() is dereferenced here before the null check on the
                                // line below, so a null activity throws at this point.
                                if (!((CustomApplication) this.getActivity2().getApplication()).isWaiting()) {
                                    if (getActivity2() != null && getActivity2().getApplication() != null) {
                                        ((CustomApplication) getActivity2().getApplication()).startWaiting("updateParticipants");
                                    }
                                }
                            }
                        }
                    }
                    int counter = 0;
                    for (String token : splitString) {
                        AppLog.log("GoogleGameManager updateParticipants token: " + token);

                        AppLog.log("GoogleGameManager updateParticipants counter: " + counter);

                        // Slots are filled in token order starting at 0. More tokens than slots in
                        // participantMultiplayerArray, which has a fixed size of 2, depends on how
                        // addParticipantMultiplayer handles the index.
                        addParticipantMultiplayer(counter, token);
                        counter++;

                        AppLog.log("GoogleGameManager updateParticipants getDisplayNameUserPlayer: " + getDisplayNameUserPlayer2());
                        // The "_1" suffix marks the local user's own entry, and "_0" marks
                        // everyone else. Matching is a substring match, so a display name
                        // contained in another player's token also gets "_1".
                        int token2Index = token.indexOf(getDisplayNameUserPlayer2());
                        if (token2Index != -1) {
                            // Segno che appartiene a me
                            token += "_" + "1";
                        } else {
                            token += "_" + "0";
                        }
                        AppLog.log("GoogleGameManager updateParticipants token modificato: " + token);
                        lista.add(token);
                    }
                    if (gameStarted)
                    {
                        // The room seed is handled only once the participant count has confirmed
                        // the start.
                        handleSeedRoom();
                    }
                } else {
                    if (getActivity2() != null && getActivity2().getApplication() != null) {
                        ((CustomApplication) getActivity2().getApplication()).stopWaiting("updateParticipants");
                    }
                    // A string without the separator is treated as a single participant occupying
                    // slot 0.
                    addParticipantMultiplayer(0, participantsPlayerIdsString);

                    int participantsPlayerIdsStringIndex = participantsPlayerIdsString.indexOf(getDisplayNameUserPlayer2());
                    lista.add(participantsPlayerIdsString + "_" + (participantsPlayerIdsStringIndex == -1 ? "0" : "1"));
                }
                AppLog.log("GoogleGameManager updateParticipants lista: " + lista);
                if (getActivity2() != null) {
                    getActivity2().updateParticipantsList(lista);
                }
                // In practice the list is never empty here, because both branches add at least one
                // entry.
                if (lista.size() == 0) {
                    cancelGame(true);
                    currentGameId2 = "";
                    gameStarted = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Questo metodo permette di abbandonare la partita, rifiutando gli inviti.
     *
     * @param secondaDailProgressDeclineApp: true se il rifiuto vale per tutti gli invitati
     */
    public void deleteGame(boolean secondaDailProgressDeclineApp) {
        try {
            // Once removeGame is set, leaving the game becomes a no-op. The same guard appears in
            // deleteMe.
            if (removeGame)
                return;

            // declineAll must be set before declineInvitePlayerToPlay runs, because that method
            // reads it to build the decline list.
            declineAll = secondaDailProgressDeclineApp;
            // Rimuovo l'utente dall'invitato
            getInstance().declineInvite("GoogleGameManager deleteGame");
            // Informo gli invitati
            getInstance().declineInvitePlayerToPlay();
            // The steps run in order: decline the own invite, notify the invitees, then delete the
            // own entry. deleteMe may clear the matchmaker state that the notifications rely on.
            getInstance().deleteMe(true);
            // Aggiorno la lista
            if (secondaDailProgressDeclineApp && getActivity2() != null) {
                getActivity2().refreshGameList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isZero(int i) {
        return i == 0;
    }

    // SEZIONE GESTIONE STATO DELL'UTENTE ONLINE_____________________________________________________________
    public void updateUserOnline(String str) {
        try {
            AppLog.log("GoogleGameManager updateUserOnline sorgente: " + str);
            AppLog.log("GoogleGameManager updateUserOnline idUserOnlineString: " + idUserOnline);
            AppLog.log("GoogleGameManager updateUserOnline isAuthFirebase: " + hasUser());
            // The online id is written only once. Later calls return early until idUserOnline is
            // cleared.
            if (idUserOnline != null && !idUserOnline.equals("")) {
                return;
            }
            if (!hasUser()) {
                return;
            }
            // The user's entry in the cache store is keyed by displayName2 and stores the display
            // name and the current time in milliseconds.
            idUserOnline = displayName2;
            if (cacheStore != null) {
                if (idUserOnline != null && !idUserOnline.equals("")) {
                    cacheStore.child(idUserOnline).child("displayName").setValue(lastGameName);
                    cacheStore.child(idUserOnline).child("time").setValue(System.currentTimeMillis());
                    AppLog.log("GoogleGameManager updateUserOnline idUserOnlineString: " + idUserOnline);
                }
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager updateUserOnline");
            e.printStackTrace();
        }
    }

    /**
     * Questo metodo permette di eliminare la partita dal MMatchmaker
     */
    public void deleteMatchMaker() {
        try {
            // Non fare nulla se stiamo continuando una partita o non abbiamo una chiave della partita
            if (gameStarted || lastRoomKey == null || currentGameId2.equals("") || inviteReference == null)
                return;

            inviteReference.runTransaction(new TransactionResult.Handler() {
                @Override
                public TransactionResult.Result doTransaction(MutableValue mutableData) {
                    try {
                        if (GoogleGameManager.getActivity3(GoogleGameManager.this) != null && GoogleGameManager.getActivity3(GoogleGameManager.this).getApplication() != null) {
                            ((CustomApplication) GoogleGameManager.getActivity3(GoogleGameManager.this).getApplication()).resetWaiting();
                        }
                        AppLog.log("GoogleGameManager deleteMMatchMaker doTransaction mutableData: " + mutableData);
                        AppLog.log("GoogleGameManager deleteMMatchMaker doTransaction idGameMultiplayerString: " + GoogleGameManager.getRoomKey(GoogleGameManager.this));
                        AppLog.log("GoogleGameManager deleteMMatchMaker doTransaction nextMatchmaker: " + GoogleGameManager.getLastRoomKey(GoogleGameManager.this));

                        // An empty or non-string node aborts the transaction, so onComplete
                        // receives committed false and takes the turn-counter path.
                        if (mutableData == null || mutableData.getValue(String.class) == null)
                            return TransactionResult.abort();

                        // The room key is matched as a substring of the stored value, not compared
                        // token by token, so any value that merely contains the key passes this
                        // check.
                        if (((String) mutableData.getValue(String.class)).indexOf(GoogleGameManager.getRoomKey(GoogleGameManager.this)) != -1) {
                            String[] tokens = ((String) mutableData.getValue(String.class)).split("_cirulla_");
                            // A seconda di quanti sono, allora scelgo al meglio cosa farne
                            if (tokens.length < 3) {
                                return TransactionResult.success(mutableData);
                            }
                            int counter = 0;
                            try {
                                // The first token is the waiting count. For example,
                                // "3_cirulla_room_cirulla_name" becomes 2, and the value is
                                // rewritten with this room and this user's display name. A
                                // non-numeric count throws and aborts the transaction.
                                counter = Integer.parseInt(tokens[0]);
                                counter -= 1;
                                AppLog.log("GoogleGameManager deleteMMatchMaker doTransaction counter: " + counter);
                                // When the count drops to zero, the slot is marked "none" instead
                                // of being removed, so readers still find a string value.
                                if (counter == 0) {
                                    // Nessuno è in attesa
                                    mutableData.setValue("none");
                                } else {
                                    // Imposto il valore alla room in uscita e al matchmaker uscente
                                    mutableData.setValue(counter + "_cirulla_" + GoogleGameManager.getRoomKey(GoogleGameManager.this) + "_cirulla_" + GoogleGameManager.this.getDisplayNameUserPlayer2());
                                }
                                AppLog.log("GoogleGameManager deleteMMatchMaker doTransaction mGamesReference != null: " + (GoogleGameManager.getGamesRef(GoogleGameManager.this) != null));
                                AppLog.log("GoogleGameManager deleteMMatchMaker doTransaction mGamesReference.child(idGameMultiplayerString) != null: " + (GoogleGameManager.getGamesRef(GoogleGameManager.this).child(GoogleGameManager.getRoomKey(GoogleGameManager.this)) != null));
                                // The room node is removed only when nobody is waiting and the
                                // room is not the one recorded as the last room key. This keeps
                                // the room currently handed out by the matchmaker.
                                if (counter == 0 &&
                                        !GoogleGameManager.getRoomKey(GoogleGameManager.this).equalsIgnoreCase(GoogleGameManager.getLastRoomKey(GoogleGameManager.this)) &&
                                        GoogleGameManager.getGamesRef(GoogleGameManager.this) != null &&
                                        GoogleGameManager.getGamesRef(GoogleGameManager.this).child(GoogleGameManager.getRoomKey(GoogleGameManager.this)) != null) {
                                    AppLog.log("GoogleGameManager deleteMMatchMaker doTransaction mGamesReference.child(idGameMultiplayerString).removeValue()");
                                    GoogleGameManager.getGamesRef(GoogleGameManager.this).child(GoogleGameManager.getRoomKey(GoogleGameManager.this)).removeValue();
                                }
                            } catch (Exception ex) {
                                AppLog.log("GoogleGameManager Exception deleteMMatchMaker");
                                return TransactionResult.abort();
                            }
                        }
                        return TransactionResult.success(mutableData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return TransactionResult.abort();
                    }
                }

                @Override
                public void onComplete(DbError databaseError, boolean committed, DbSnapshot currentData) {
                    try {
                        AppLog.log("GoogleGameManager deleteMMatchMaker onComplete committed: " + committed);
                        // A commit resets the points through setPointsB. An abort or failure
                        // instead applies a -1 adjustment through updateTurnCounter.
                        if (committed) {
                            GoogleGameManager.setPointsB(GoogleGameManager.this, 0);
                        } else {
                            GoogleGameManager manager = GoogleGameManager.this;
                            GoogleGameManager.updateTurnCounter(manager, GoogleGameManager.getRoomKey(manager), -1, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager deleteMMatchMaker");
            e.printStackTrace();
        }
    }

    /**
     * Questo metodo invia la notifica di chiusura dell'applicazione agli altri partecipanti
     * e ai giocatori invitati.
     */
    public void killAppNotifications() {
        try {
            AppLog.log("GoogleGameManager killAppNotification participantMultiplayerArray != null: " + (participantMultiplayerArray != null));
            // Notifications are sent only when a participant is found at table position 1.
            // Otherwise nobody is notified.
            Participant sMess = findParticipantByTable((byte) 1);
            if (sMess == null) {
                return;
            }
            int i = 0;
            while (participantMultiplayerArray != null && i < participantMultiplayerArray.length) {
                if (participantMultiplayerArray[i] != null) {
                    // Every participant except the local user is notified. Invitees are notified
                    // afterwards, even if they are also listed as participants.
                    if (!participantMultiplayerArray[i].getDisplayName().equals(getDisplayNameUserPlayer2())) {
                        sendKillAppNotification(participantMultiplayerArray[i].getDisplayName());
                    }
                }
                i++;
            }
            AppLog.log("GoogleGameManager killAppNotification displayNamePlayersInvited: " + displayNamesInvited);
            if (displayNamesInvited == null || displayNamesInvited.size() == 0) {
                return;
            }
            String displayNameSinglePlayerString;
            for (Object obj : displayNamesInvited) {
                displayNameSinglePlayerString = (String) obj;
                if (displayNameSinglePlayerString.trim().contains(" - "))
                    displayNameSinglePlayerString = displayNameSinglePlayerString.trim().split(" - ")[1];
                else
                    displayNameSinglePlayerString = displayNameSinglePlayerString.trim();

                AppLog.log("GoogleGameManager killAppNotification displayNameSinglePlayer: " + displayNameSinglePlayerString);

                sendKillAppNotification(displayNameSinglePlayerString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Questo metodo permette di eliminare l'utente che ha abbandonato la partita prima che questa
     * iniziasse
     */
    public void deleteMe(boolean richiestaEsplicitaDiabbandonoPartita) {
        try {
            AppLog.log("GoogleGameManager deleteMe 1 removeGameBoolean: " + this.removeGame);
            AppLog.log("GoogleGameManager deleteMe 1 gameStartBoolean: " + this.gameStarted);
            AppLog.log("GoogleGameManager deleteMe 1 richiestaEsplicitaDiabbandonoPartita" + richiestaEsplicitaDiabbandonoPartita);

            if (this.removeGame)
                return;

            cancelGame(richiestaEsplicitaDiabbandonoPartita);

            AppLog.log("GoogleGameManager deleteMe 2 gameStartBoolean: " + this.gameStarted);
            // Se stiamo in una partita che non è stata ancora avviata, allora posso permettere al MMatchMaker di eliminare l'istanza
            if (!this.gameStarted)
                deleteMatchMaker();

            removeSelfFromInfo(richiestaEsplicitaDiabbandonoPartita);

        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager deleteMe");
            e.printStackTrace();
        }
    }

    /**
     * Questo metodo serve per informare i giocatori che io ho abbandonato l'applicazione,
     * quindi permette ai client di far entrare in wait di nuovi players, indipendentemente
     * dalla partita.
     */
    public final void sendKillAppNotification(String displayNamePlayer) {
        try {
            AppLog.log("GoogleGameManager killAppNotification displayNamePlayer: " + displayNamePlayer);
            AppLog.log("GoogleGameManager killAppNotification idGameMultiplayerString: " + currentGameId2);

            // Each player's notifications go to the topic "cirulla" followed by their display
            // name.
            String topic = "cirulla" + displayNamePlayer;

            JSONObject notification = new JSONObject();
            JSONObject notifcationBody = new JSONObject();
            JSONObject data = new JSONObject();
            JSONObject android = new JSONObject();
            try {
                data.put("positionRoomPlayerKillApp", getDisplayNameUserPlayer2());
                data.put("idGame", currentGameId2);

                android.put("priority", "high");
                // The message is sent with high priority and expires after 30 minutes (1800 s).
                android.put("ttl", "1800s");

                notification.put("topic", topic);
                notification.put("data", data);

                notification.put("android", android);

                notifcationBody.put("message", notification);
            } catch (JSONException e) {
                Log.e("NOTIFICATION TAG", "onCreate: " + e.getMessage());
            }

            sendNotification(notifcationBody, "GoogleGameManager killAppNotification");
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager killAppNotification");
            e.printStackTrace();
        }
    }
}
