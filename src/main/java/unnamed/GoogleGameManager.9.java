package unnamed;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import it.dt.cirulla.ui.CustomApplication;
import java.util.Iterator;

public class GoogleGameManager {
    public static GoogleGameManager instance_;
    public ya matchReference;
    public Uri photoUri;

    // Google Play Game
    public Yi signInClient = null;
    public GoogleSignInAccount signInAccount = null;
    public String lastMessage = null;
    public String currentGameId = null;
    public byte[] payload = null;
    public int statusCode = 0;
    public byte activePlayers = 2;
    public String abortId = "";
    public String lastGameName = "";
    public String displayName = "";

    // Variabile usata per sapere qual'era l'azione da eseguire
    // (0/1 classifiche, 2 multiplayer, 4 invio messaggio, 5 profilo, -1 nessuna)
    public int pendingAction = -1;
    public String pendingMessage = "";

    public int playerCount = 0;

    public Participant[] currentParticipants = new Participant[2];
    public Participant currentParticipant = null;

    public boolean cancelledDirectly = false;
    public boolean isOpponentReady = false;
    public boolean countdownActive = false;

    public final int appCode;
    public final String APP_ID;

    // Cloud Firebase
    public FirebaseUser firebaseUser;
    public DatabaseManager databaseManager;
    public ya mRoomRef;
    public ya gamesReference;
    public ya mInvitedRef;
    public boolean ignoreMessages;
    public int missedMessageCounter;
    public int bonus_01;
    public int abortCounter;
    public boolean endFlag;
    public int abortCounter2;
    public boolean startOnSignIn;

    public void finishSignInActivity() {
        try {
            getActivity2().finishActivity(9001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first participant at the given table position, or null when none is there.
     */
    public Participant findParticipantByTable(byte tablePosition) {
        try {
            for (int i1 = 0; i1 < currentParticipants.length; i1++) {
                if(currentParticipants[i1] != null && currentParticipants[i1].getTablePosition() == tablePosition) {
                    return currentParticipants[i1];
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prepares participants and the ready counter for a new hand and clears the waiting flag.
     */
    public void resetParticipants() {
        try {
            // Online participants must be found again, so their game id and found flag are
            // cleared. Offline ones count as found at once, with game id "0".
            for(int i1=0; i1<currentParticipants.length; i1++) {
                if(currentParticipants[i1] != null) {
                    if(currentParticipants[i1].isOnline()) {
                        currentParticipants[i1].setGameId(null);
                        currentParticipants[i1].setFound(false);
                    } else {
                        currentParticipants[i1].setGameId("0");
                        currentParticipants[i1].setFound(true);
                    }
                }
            }

            // Resets the shared ready counter to 0 so the ready listener waits for new signals.
            if(matchReference != null && matchReference.w("readyToPlay") != null) {
                matchReference.w("readyToPlay").D(0);
            }

            getInstance().resetWaitingFlag();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether game id is still listed under the games node. A read error is handled like a
     * found game.
     */
    public final void checkAbort(final String id, final int requestType, final int abortType) {
        try {

            AppLog.log("GoogleGameManager checkAbort abortType: " + abortType);
            AppLog.log("GoogleGameManager checkAbort idGameMultiplayerStringCheckAbort: " + id);
            AppLog.log("GoogleGameManager checkAbort mGamesReference == null: " + (gamesReference == null));
            // Without a games reference or with an empty id there is nothing to check, so only the
            // counter for abortType is reset.
            if (gamesReference == null || id == null || id.equals(""))  {
                resetCounter(abortType);
                return;
            }

            AppLog.log("GoogleGameManager checkAbort Si abortType: " + abortType);

            gamesReference.g(id).c(new CH() {
                @Override
                public void a(wa databaseError) {
                    AppLog.log("GoogleGameManager checkAbort onCancelled: " + databaseError.g());

                    updateLeaderboardScore(GoogleGameManager.this, requestType, abortType);
                }

                @Override
                public void b(sa dataSnapshot) {
                    try {
                        AppLog.log("GoogleGameManager checkAbort dataSnapshot: " + dataSnapshot);
                        Iterator iterator = dataSnapshot.b().iterator();
                        while (iterator.hasNext()) {
                            // If the game id still exists under the games node, the abort is
                            // treated as counted and the leaderboard is updated. Otherwise
                            // recovery follows abortType.
                            if (((sa) iterator.next()).c().equals(id)) {
                                updateLeaderboardScore(GoogleGameManager.this, requestType, abortType);
                                return;
                            }
                        }

                        // Types 1 and 3 search again for a match; type 4 clears the bonus and the
                        // last room key. Every type not found then sets the phase.
                        switch(abortType) {
                            case 1:
                            case 3:
                                findFriendMatchOnline3("switchTypeAbort");
                                break;

                            case 4:
                                setBonusB(GoogleGameManager.this, 0);
                                setLastRoomKey(GoogleGameManager.this, "");

                                break;
                        }

                        setCurrentPhase(GoogleGameManager.this, abortType);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Participant getParticipantByDisplayName(String otherPlayerPersonId) {
        try {

            // Matches on display name. An empty or null name never matches.
            if (otherPlayerPersonId == null || otherPlayerPersonId.equals("") || currentParticipants == null) {
                return null;
            }

            for (byte position = 0; position < currentParticipants.length; position = (byte)(position+1)) {
                if (currentParticipants[position] != null && currentParticipants[position].getDisplayName().equals(otherPlayerPersonId)) {
                    return currentParticipants[position];
                }
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager getParticipantMultiplayerForDisplayName()");
            e.printStackTrace();
        }

        return null;
    }

    public void resetWaitingFlag() {
        endFlag = false;
    }

    /**
     * Runs the leaderboard action left by a sign-in request: 0 refreshes and shows the boards, 1
     * only refreshes. Other actions are kept.
     */
    public final void checkActionLeaderboard() {
        try {
            switch (pendingAction) {
                case 0:

                    refreshLeaderboards();
                    showLeaderboards();

                    pendingAction = -1;
                    break;

                case 1:

                    refreshLeaderboards();

                    pendingAction = -1;
                    break;

            }

        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager checkActionLeaderboardGooglePlayGame");
            e.printStackTrace();
        }
    }

    public Participant getParticipantByRoomPosition(int roomPosition) {
        try {
            // Room positions outside the array bounds return null at once, so a valid position
            // must be below currentParticipants.length.
            if (roomPosition < 0 || currentParticipants == null || roomPosition >= currentParticipants.length) {
                return null;
            }

            for (byte position = 0; position < currentParticipants.length; position = (byte)(position+1)) {
                if (currentParticipants[position] != null && currentParticipants[position].getRoomPosition() == roomPosition) {
                    return currentParticipants[position];
                }
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager getParticipantMultiplayerPositonRoom()");
            e.printStackTrace();
        }

        return null;
    }

    public void setPlayerCount(int playerCount) {
        // Only 0 is ever stored; any other value leaves playerCount unchanged.
        try {
            if(playerCount == 0)
            this.playerCount = playerCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the multiplayer action left by a sign-in request: 2 starts multiplayer, 4 sends
     * pendingMessage. Other values stay pending.
     */
    public final void checkActionMultiplayer() {
        try {
            switch (pendingAction) {
                case 2:

                    checkMultiplayer();

                    pendingAction = -1;
                    break;

                case 4:

                    sendMessagePlayer(pendingMessage);

                    pendingAction = -1;
                    break;

            }

        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager checkActionMultiplayerGooglePlayGame");
            e.printStackTrace();
        }
    }

    public int getPositionMasterInMultiplayer() {
        try {
            for (int i1 = 0; i1 < currentParticipants.length; i1++) {
                if (currentParticipants[i1] != null) {
                    AppLog.log("GoogleGameManager getPositionMasterInMultiplayer positionRoom: " + currentParticipants[i1].getRoomPosition() + " isOnline? "
                            + currentParticipants[i1].isOnline() + " position table: " + CardUtils.describePosition((byte) currentParticipants[i1].getTablePosition()));
                    // The master is the participant whose room position equals the stored
                    // "posizione_master" setting; its table position is returned.
                    if (currentParticipants[i1].getRoomPosition() == StateGameManager.getInstance().getStateGame().getSetting("posizione_master").intValue()) {
                        return currentParticipants[i1].getTablePosition();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to table position 2 when no participant matches or an error occurs.
        return 2;
    }

    /**
     * Setting the flag also starts the interactive sign-in at once.
     */
    public void setStartOnSignIn(boolean startOnSignIn) {
        try {
            this.startOnSignIn = startOnSignIn;
            startSignInIntent(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs action 5 (profile) after sign-in. The action is cleared before the page is shown.
     */
    public final void checkActionProfile() {
        try {
            switch (pendingAction) {
                case 5:

                    pendingAction = -1;

                    if(getActivity2() != null) {
                        getActivity2().showPage(10);
                    }

                    break;
            }

        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager checkActionpProfiloUtenteGooglePlayGame");
            e.printStackTrace();
        }
    }

    /**
     * Builds the listener on the readyToPlay counter that starts the next hand once all online
     * players are ready. Cancellation is ignored.
     */
    public final CH createReadyListener() {
        return new CH() {
            @Override
            public void a(wa databaseError) {
            }

            @Override
            public void b(sa dataSnapshot) {
                try {
                    AppLog.log("GoogleGameManager getReadyToPlayValueEventListener onDataChange dataSnapshot: " + dataSnapshot);
                    
                    // While waiting for the opponent, changes to the ready counter are ignored.
                    if(isWaitingForOpponent(GoogleGameManager.this)) return;
                    
                    if(dataSnapshot != null && dataSnapshot.f(Integer.class) != null) {
                        Integer value = (Integer) dataSnapshot.f(Integer.class);
                        AppLog.log("GoogleGameManager getReadyToPlayValueEventListener onDataChange value: " + value);
                        // The value is the number of players who signalled ready; 0 is the reset
                        // value written by resetParticipants.
                        if(value > 0) {
                            // When the app is in the foreground the room is closed after a timeout
                            // instead of dealing.
                            if(getActivity3(GoogleGameManager.this) != null && getActivity3(GoogleGameManager.this).getApplication() != null
                                        && ((CustomApplication)getActivity3(GoogleGameManager.this).getApplication()).isInForeground()) {
                                closeRoomAfterTimeout();
                            } else {

                                AppLog.log("GoogleGameManager getReadyToPlayValueEventListener onDataChange CONTATORE_SMAZZATE_MULTIPLAYER: " + StateGameManager.getInstance().getStateGame().getSetting("contatore_smazzate_multiplayer"));

                                if(StateGameManager.getInstance().getStateGame().getSetting("contatore_smazzate_multiplayer").intValue() != 0) {
                                    int counterOnline  = 0;
                                    for(int i1 = 0; i1<getSkipCounters(GoogleGameManager.this).length; i1++) {
                                        if(getSkipCounters(GoogleGameManager.this)[i1] != null && getSkipCounters(GoogleGameManager.this)[i1].isOnline()) {
                                            counterOnline++;
                                        }
                                    }

                                    AppLog.log("GoogleGameManager getReadyToPlayValueEventListener onDataChange counterOnline: " + counterOnline);
                                    // Dealing goes on only when every online participant has
                                    // signalled ready. For example, with 2 online and value 1 it
                                    // returns and waits.
                                    if (value < counterOnline) return;

                                    if(!getInstance().isRoomReady()) return;

                                    // The player at table position 1 (the local player) deals when
                                    // they are the dealer; otherwise the next hand is only shown.
                                    boolean giocatoreDiTurnoBool = CardUtils.toTablePosition(StateGameManager.getInstance().getStateGame().getSetting("giocatore_mazziere").byteValue()) == 1;

                                    AppLog.log("GoogleGameManager getReadyToPlayValueEventListener onDataChange isPartitaFinita: " + StateGameManager.getInstance().getStateGame().isPartitaFinita());
                                    AppLog.log("GoogleGameManager getReadyToPlayValueEventListener onDataChange giocatoreDiTurnoBool: " + giocatoreDiTurnoBool);

                                    if (giocatoreDiTurnoBool) {
                                        if(getActivity3(GoogleGameManager.this) != null && getActivity3(GoogleGameManager.this).getApplication() != null) {
                                            ((CustomApplication) getActivity3(GoogleGameManager.this).getApplication()).startDealing();
                                            return;
                                        }
                                    } else {
                                        if (getActivity3(GoogleGameManager.this) != null) {
                                            getActivity3(GoogleGameManager.this).showNextHand();
                                            return;
                                        }
                                    }

                                    // Reached only when the needed activity or application is
                                    // missing; the listener then removes itself with
                                    // deleteMe(false).
                                    AppLog.log("GoogleGameManager getReadyToPlayValueEventListener onDataChange deleteMe");
                                    deleteMe(false);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void showLeaderboards() {
        try {
            if (isSignedIn2()) {

                pendingAction = -1;

                gi.a(getActivity2(), com.google.android.gms.auth.api.signin.a.c(getActivity2())).getAllLeaderboardsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {

                                if(getActivityRef(GoogleGameManager.this) != null) {
                                    getActivityRef(GoogleGameManager.this).showMenuItem(52);
                                    getActivityRef(GoogleGameManager.this).showMenuItem(53);
                                }

                                // Request code 9004 identifies the result of the leaderboards
                                // screen.
                                getActivity3(GoogleGameManager.this).startActivityForResult(intent, 9004);
                            }

                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {

                                if(getActivityRef(GoogleGameManager.this) != null) {
                                    getActivityRef(GoogleGameManager.this).showPage(53);
                                }
                            }
                        });
            } else {
                // Records action 0 so that checkActionLeaderboard shows the boards once sign-in
                // completes.
                pendingAction = 0;

                startSignInIntent(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits oldScore + addedScore to a leaderboard, raising the gain to a share of the gap to
     * the top player when that share is larger.
     */
    public final void checkBonusPlayerLeader(final int scoreType, final int addedScore, final long oldScore, final boolean isDraw) {
        try {
            // When not signed in, pendingAction 1 is kept so that checkActionLeaderboard refreshes
            // the leaderboards after a later sign-in. The score from this call is not submitted.
            if (!isSignedIn2()) {
                pendingAction = 1;
                return;
            }

            // Reads the top score of the board whose name is the string resource scoreType, which
            // is why scoreType must be a string resource id.
            gi.a(getActivity2(), com.google.android.gms.auth.api.signin.a.c(getActivity2()))
                    .loadTopScores(getActivity2().getString(scoreType), 2, 0, 1)
                    .addOnSuccessListener(getActivity2(), new OnSuccessListener<k1>() {
                        @Override
                        public void onSuccess(k1 leaderboardScores) {
                            try {

                                if (leaderboardScores != null) {
                                    Iterator scoreList = ((Jn.a) leaderboardScores.a()).a().iterator();

                                    long finalAddedScore = addedScore;
                                    boolean scoreAdded = false;

                                    while(!scoreAdded && scoreList.hasNext()) {
                                        Cn score = (Cn) scoreList.next();

                                        // Only the first entry with a positive score is used;
                                        // entries that are null or at zero are skipped, and
                                        // scoreAdded stops the loop after one submission.
                                        if(score != null && score.b0() > 0L) {
                                            long newScore = score.b0();

                                            // quota del distacco dal primo in classifica
                                            long score01 = (newScore - oldScore) / ((isDraw) ? 4 : 8);

                                            // The bonus replaces addedScore only when it is larger
                                            // and still keeps the new total strictly below the top
                                            // score, so this path never reaches or passes the
                                            // leader.
                                            if (score01 > 0L && addedScore < score01 && oldScore + score01 < newScore) {
                                                finalAddedScore = score01;
                                            }

                                            submitScoreLeader(GoogleGameManager.this, scoreType, oldScore + finalAddedScore);
                                            scoreAdded = true;
                                        }
                                    }

                                    // When no entry had a positive score, the plain sum oldScore +
                                    // addedScore is submitted.
                                    if(!scoreAdded) {
                                        submitScoreLeader(GoogleGameManager.this, scoreType, oldScore + addedScore);
                                    }
                                } else {
                                    submitScoreLeader(GoogleGameManager.this, scoreType, oldScore + addedScore);
                                }
                            } catch (Exception ex) {
                                // This catch submits addedScore alone, without oldScore, unlike
                                // the other branches.
                                submitScoreLeader(GoogleGameManager.this, scoreType, addedScore);

                                Log.e("Cirulla", "Exception GameHelperManager checkBonusPlayerLeader onResult");
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager checkBonusPlayerLeader");
            e.printStackTrace();
        }
    }

    public Uri getUriPhotoUser() {
        try {
            AppLog.log("GoogleGameManager getUriPhotoUser uriPhotoUserPlayer: " + photoUri);

            // A missing photo starts a user info refresh, but this call still returns the current,
            // possibly null, value.
            if(photoUri == null) {
                refreshUserInfo("getUriPhotoUser");
            }

            return photoUri;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void showProfile() {
        try {
            if (isSignedIn2()) {
                if (getActivity2() != null) {
                    getActivity2().showPage(10);
                }
            } else {
                AppLog.log("GoogleGameManager showProfiloUtente isSignedIn(): false");
                // Action 5 makes checkActionProfile open the profile page after sign-in.
                pendingAction = 5;

                startSignInIntent(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a change in the shared message node: it notifies the application, drops duplicates
     * and passes new text to receiveMessage.
     */
    public final void onMessageDataChange(sa dataSnapshot) {
        try {
            if (getActivity2() != null && getActivity2().getApplication() != null) {
                ((CustomApplication) getActivity2().getApplication()).onMessageReceived();
            }

            // When messages are ignored or the game is not multiplayer, nothing is processed, but
            // the application is still told a message arrived.
            if (!ignoreMessages && StateGameManager.getInstance().isMultiplayer()) {
                if (dataSnapshot != null && dataSnapshot.f(String.class) != null) {
                    // Any non-null message resets the missed-message counter, even one that is
                    // then dropped as a duplicate.
                    missedMessageCounter = 0;
                    String message = (String) dataSnapshot.f(String.class);
                    // The local player is the participant at table position 1; it is looked up
                    // lazily and cached.
                    if (currentParticipant == null) {
                        currentParticipant = findParticipantByTable((byte) 1);
                    }

                    // ignora i messaggi già ricevuti o inviati da questo giocatore
                    if (lastMessage == null || !lastMessage.equals(message)) {
                        if (currentParticipant == null || currentParticipant.getLastMessage() == null
                                || !message.equals(currentParticipant.getLastMessage())) {
                            lastMessage = message;
                            AppLog.log("GoogleGameManager addMessageListener ultimoMessaggioRicevuto: " + lastMessage);
                            receiveMessage(message);
                            return;
                        }
                    }
                    AppLog.log("GoogleGameManager addMessageListener sms gi\u00e0 ricevuto: " + message);
                    return;
                }
                // A null or non-string value goes to onEmptyMessage rather than being dropped.
                onEmptyMessage();
                return;
            }

            AppLog.log("GoogleGameManager addMessageListener 2: " + StateGameManager.getInstance().isMultiplayer());
            AppLog.log("GoogleGameManager addMessageListener 4: RETURN");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPlayerCount2() {
        return playerCount;
    }

    public void signInSilently2() {
        try {
            AppLog.log("GoogleGameManager signInSilently mGoogleSignInClient == null: " + (signInClient == null));
            // Creates the client on first use so the silent sign-in below has one.
            if (signInClient == null) {
                initialize(this.getActivity2());
            }
            AppLog.log("GoogleGameManager signInSilently()");

            signInClient.f().addOnCompleteListener(this.getActivity2(),
                    new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            try {
                                if (task != null && task.isSuccessful()) {
                                    AppLog.log("GoogleGameManager signInSilently(): success");
                                    onSignInSuccess(GoogleGameManager.this, (GoogleSignInAccount) task.getResult());
                                } else {
                                    AppLog.log("GoogleGameManager signInSilently(): failure " + task.getException());
                                    // A failed silent sign-in is handled like a disconnect.
                                    onDisconnected2();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkMultiplayer() {
        try {
            AppLog.log("GoogleGameManager checkMultiplayer userFirebase != null? " + (firebaseUser != null));
            // Multiplayer needs a Firebase user, not only the Games sign-in.
            if (hasUser()) {
                if(getActivity2() != null) {
                    getActivity2().startMultiplayer();
                }
            } else {
                // Action 2 resumes multiplayer through checkActionMultiplayer once sign-in
                // completes.
                pendingAction = 2;

                startSignInIntent(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPlayersLabel() {
        try {
            // Only a count of 0 has a label; any other count gives an empty string.
            if(getPlayerCount2() == 0) return "Con 2 giocatori";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public void signOut() {
        try {
            AppLog.log("signOut()");

            // Game data is cleared and Firebase is signed out before the client sign-out, so local
            // state is gone even if that call fails.
            clearGameData();

            FirebaseAuth.getInstance().k();
            firebaseUser = null;

            deleteExistingInstanceId();
            AppPreferences.getInstance().setLoggedIn(false);
            StatisticsManager.getInstance().setStatisticsCreated(false);
            ChallengeStore.getInstance().setEnabled(false);

            signInClient.signOut().addOnCompleteListener(getActivity2(),
                    new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            try {
                                if (task != null && task.isSuccessful()) {
                                    AppLog.log("GoogleGameManager signOut(): success");
                                }
                                // Runs on success and on failure alike, so the disconnected state
                                // is always applied.
                                onDisconnected2();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            if (getActivity2() != null) {
                getActivity2().setProgressVisible(false, "GoogleGameManager signOut");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Restituisce il primo nome con iniziale maiuscola, al massimo 15 caratteri
    public final String getShortUserName(String personName) {
            try {
                // Null or blank names are returned unchanged.
                if(personName != null && !personName.trim().equals("")) {
                    // A leading space makes parts[0] empty; the trim below still leaves the result
                    // empty, so no character is changed.
                    String[] parts = personName.split(" ");
                    if (parts != null && parts.length > 0) {
                        personName = parts[0];
                    }

                    personName = personName.trim();
                    if(personName.length() > 0)
                        personName = personName.substring(0, 1).toUpperCase() + personName.substring(1).toLowerCase();

                    // After the split there is no space left, so in practice only the 15-character
                    // cut applies.
                    if(personName.length() > 15) {
                        int index = personName.indexOf(" ");
                        if(index > 0)
                            personName = personName.substring(0, index);


                        if(personName.length() > 15) {
                            personName = personName.substring(0, 15);
                        }
                    }
                }
            }  catch (Exception e) {
                Log.e("Cirulla", "Exception GoogleGameManager getNameUser");
                e.printStackTrace();
            }
            return personName;
        }

    /**
     * Increments the local player's skip counter and returns it, or -1 when no local participant
     * exists or an error occurs. The counter starts at -1, so the first call gives 0.
     */
    public int incrementRoundCounter() {
        try {
                if (currentParticipant == null) {
                    currentParticipant = findParticipantByTable((byte)1);
                }
                
                if(currentParticipant != null) {
                    currentParticipant.setSkipCounter(currentParticipant.getSkipCounter()+1);
                }

                return currentParticipant != null ? currentParticipant.getSkipCounter() : -1;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Starts the interactive sign-in with request code 9001, the same code finishSignInActivity
     * closes. Pass true to drop any action waiting on sign-in.
     */
    public void startSignInIntent(boolean resetPendingAction) {
        try {
            if (resetPendingAction) {
                pendingAction = -1;
            }
            getActivity2().startActivityForResult(signInClient.d(), 9001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        /**
         * A seat in a multiplayer game. Room position is the index in the room, and table position
         * is where the player sits on screen, with 1 being the local player.
         */
        public class Participant {
            public String participantId;
            public Uri iconUri;
            public int roomPosition;
            public int tablePosition;
            public boolean online;
            public String playerName;
            public String displayName;
            public int playerPosition;
            public int handPosition = -1;
            public int seat = -1;
            public String gameId;
            public int skipCounter;
            public String lastMessage;
            public boolean found;

            
            public Participant(int roomPosition, int tablePosition, boolean online, String name, String displayName) {

                setRoomPosition(roomPosition);
                setTablePosition(tablePosition);
                setOnline(online);

                setPlayerName(name);
                setDisplayName(displayName);
                setPlayerPosition(0);
                gameId = null;
                // -1 means no round counted yet; incrementRoundCounter starts counting from 0.
                skipCounter = -1;
                lastMessage = "";
                found = false;
                handPosition = -1;
                seat = -1;
            }


            public int getPlayerPosition() {
                return playerPosition;
            }

            public String getDisplayName() {
                return displayName;
            }

            public String getParticipantId() {
                return participantId;
            }

            public int getSkipCounter() {
                return skipCounter;
            }

            public Uri getIconUri() {
                return iconUri;
            }

            public int getSeat() {
                return seat;
            }

            public String getPlayerName() {
                return playerName;
            }

            public int getTablePosition() {
                return tablePosition;
            }

            public int getRoomPosition() {
                return roomPosition;
            }

            public String getGameId() {
                return gameId;
            }

            public String getLastMessage() {
                return lastMessage;
            }

            public boolean isFound() {
                return found;
            }

            public boolean isOnline() {
                return online;
            }

            public void setFound(boolean found) {
                this.found = found;
            }

            public void setPlayerPosition(int playerPosition) {
                this.playerPosition = playerPosition;
            }

            public void setDisplayName(String displayName) {
                this.displayName = displayName;
            }

            public void setParticipantId(String participantId) {
                this.participantId = participantId;
            }

            public void setSkipCounter(int skipCounter) {
                this.skipCounter = skipCounter;
            }

            public void setSeat(int seat) {
                this.seat = seat;
            }

            public void setPlayerName(String name) {
                // The stored name is always shortened to the first capitalised word, at most 15
                // characters.
                this.playerName = GoogleGameManager.shortUserNameOf(GoogleGameManager.this, name);
            }

            public void setOnline(boolean online) {
                this.online = online;
            }

            public void setTablePosition(int tablePosition) {
                this.tablePosition = tablePosition;
            }

            public void setRoomPosition(int roomPosition) {
                this.roomPosition = roomPosition;
            }

            public void setGameId(String gameId) {
                this.gameId = gameId;
            }

            public void setLastMessage(String lastMessage) {
                this.lastMessage = lastMessage;
            }

            public void setHandPosition(int handPosition) {
                this.handPosition = handPosition;
            }
        }
}
