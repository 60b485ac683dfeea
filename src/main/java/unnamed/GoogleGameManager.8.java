package unnamed;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;

import it.dt.cirulla.ui.CustomApplication;
import it.dt.cirulla.ui.MainActivity;
import it.dt.cirulla.ui.R;
import it.dt.cirulla.ui.SettingsActivity;

public class GoogleGameManager {

    private static final String READY_TO_PLAY_KEY = "readyToPlay";
    private static final String INVITED_PLAYERS_KEY = "invitedPlayers";
    private static final String INFO_KEY = "info";

    private static final String PLAYER1_KEY = "player1";
    private static final String PLAYER2_KEY = "player2";
    private static final String PLAYER1BIS_KEY = "player1Bis";
    private static final String PLAYER2BIS_KEY = "player2Bis";

    public static GoogleGameManager instance;

    public DbRef matchReference;
    public DbRef messageRef;
    public DbListener messageListener;
    public DbListener infoListener;
    public DbListener gameListener;
    public DbListener invitedPlayersListener;
    public DbListener readyListener;
    public DbListener player1Listener;
    public DbListener player2Listener;
    public DbListener player1BisListener;
    public DbListener player2BisListener;

    public MainActivity activity;

    public Uri photoUri;

    public LoginClient signInClient = null;
    public GoogleSignInAccount signInAccount = null;

    public String lastMessage = null;
    public String currentGameId = null;
    public byte[] payload = null;
    public int statusCode = 0;

    public byte activePlayers = 2;

    public String idWhoMasterSlave = "";
    public String nameUserPlayer = "";
    public String teamName = "";
    public String displayNameUserPlayer = "";

    public int errorState = -1;

    public String pendingMessage = "";

    public Participant[] participants = new Participant[2];
    public Participant currentParticipant = null;
    public boolean cancelledDirectly = false;
    public boolean opponentReady = false;
    public boolean matchStarted = false;

    public final int maxPlayers;
    public final String nodeName;

    public FirebaseUser firebaseUser;

    public DbRef mRoomRef;
    public DbRef gamesReference;
    public DbRef mInvitedRef;
    public DbRef cacheStore;

    public boolean removeGameBoolean;

    public int mCounterDeleteMeInInfo;
    public int mCounterAbortMessageListener;
    public int mCounterDeleteMatchMaker;
    public int counterAbortAddInfoPlayer;
    public int mCounterAddPlayerTurn;
    public int mCounterReadyToPlay;
    public int mCounterInvitedPlayers;
    public int mCounterPlayer1;
    public int mCounterPlayer2;
    public int mCounterPlayer1Bis;
    public int mCounterPlayer2Bis;
    public int mCounterMessage;

    public int invitedIndex;
    public boolean waitingForOpponent;
    public boolean gameStarted;
    public boolean endFlag;
    public boolean isOwnerRole;
    public boolean mIsAborted;
    public int reconnectAttempts;

    /**
     * Does nothing when no match reference is set.
     */
    public void addReadyToPlay() {

        try {

            DbRef databaseChildReference = matchReference;

            if (databaseChildReference == null) {
                return;
            }

            // The ready counter is raised inside a transaction so two clients marking ready at
            // once each add 1 instead of overwriting each other.
            databaseChildReference.child(READY_TO_PLAY_KEY).runTransaction(new DbTransaction.Handler() {

                @Override
                public DbTransaction.Result doTransaction(MutableValue currentData) {

                    try {

                        if (activityOf(GoogleGameManager.this) != null) {
                            if (activityOf(GoogleGameManager.this).getApplication() != null) {
                                CustomApplication application = (CustomApplication) activityOf(GoogleGameManager.this).getApplication();

                                CustomApplication.checkPremiumUser();

                            }

                        }

                        // A missing or non-integer node aborts instead of creating it; the counter
                        // must already exist for the match.
                        if (currentData != null) {

                            Integer ready = (Integer) currentData.getValue(Integer.class);

                            if (ready != null) {
                                currentData.setValue(ready + 1);
                                return DbTransaction.success(currentData);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Unable to increment, abort the transaction
                    return DbTransaction.abort();
                }

                @Override
                public void onComplete(DbError databaseError, boolean committed, DbSnapshot currentData) {

                    try {
                        AppLog.debug("GoogleGameManager addReadyToPlay onComplete commit: " + committed);
                        AppLog.debug("GoogleGameManager addReadyToPlay onComplete dataSnapshot: " + currentData);

                        // A committed increment resets the bonus to 0; an aborted one resets the
                        // game state only when the node holds no integer, so an abort with a valid
                        // value leaves state untouched.
                        if (committed) {
                            setBonusC(GoogleGameManager.this, 0);
                        } else {
                            if (currentData == null || currentData.getValue(Integer.class) == null) {
                                resetGameState(GoogleGameManager.this);
                            }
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

    /**
     * Returns the level of the participant at table position 0, or -1 when no one sits there or
     * the lookup throws.
     */
    public int getOpponentLevel() {

        int level = -1;

        try {

            Participant participantMultiplayer = findParticipantByTable((byte) 0);

            AppLog.debug("GoogleGameManager getLivelloOpponentPlayer participantMultiplayer.getLivello() participantMultiplayer != null: " +
                    (participantMultiplayer != null));

            if (participantMultiplayer != null) {
                AppLog.debug("GoogleGameManager getLivelloOpponentPlayer participantMultiplayer.getLivello(): " + participantMultiplayer.getLivello());
                return participantMultiplayer.getLivello();
            } else {
                AppLog.debug("GoogleGameManager getLivelloOpponentPlayer -1");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return level;
    }

    /**
     * Each missing profile field (player id, name, display name, photo) triggers its own
     * asynchronous player lookup; fields already set are not fetched again. Results arrive after
     * this method returns, so callers see the old values right away.
     */
    public synchronized void refreshUserInfo(String source) {

        try {

            if (getMainActivity() == null) {
                return;
            }

            AppLog.debug("GoogleGameManager setInfoUser sorgente: " + source);

            // A blank or whitespace-only id counts as missing.
            if (idWhoMasterSlave == null ||
                    idWhoMasterSlave.trim().equals("")) {

                final GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getMainActivity());

                if (googleSignInAccount != null) {

                    final PlayerClient playersClient = GamesApi.getPlayerClient(getMainActivity(), googleSignInAccount);

                    if (playersClient != null) {

                        Task<Player> task = playersClient.getCurrentPlayer();

                        task.addOnSuccessListener(new OnSuccessListener<Player>() {
                            @Override
                            public void onSuccess(Player player) {

                                if (player != null &&
                                        player.u1() != null) {

                                    setPlayerId(GoogleGameManager.this, player.u1());

                                    // The room is cleared only when no match session is running,
                                    // so learning the id mid-match does not drop the current room.
                                    if (!MatchSession.getInstance().isInProgress()) {
                                        clearRoom(GoogleGameManager.this);
                                    }

                                    AppLog.debug("GoogleGameManager setInfoUser idWhoMasterSlave: " + getPlayerId(GoogleGameManager.this));
                                }
                            }
                        });
                    }
                }
            }

            AppLog.debug("GoogleGameManager setInfoUser 1 idWhoMasterSlave: " + idWhoMasterSlave);

            AppLog.debug("GoogleGameManager setInfoUser 2 idWhoMasterSlave: " + idWhoMasterSlave);

            if (nameUserPlayer == null ||
                    nameUserPlayer.trim().equals("")) {

                final GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getMainActivity());

                if (googleSignInAccount != null) {

                    AppLog.debug("GoogleGameManager setInfoUser nameUserPlayer googleSignInAccount isExpired? " + googleSignInAccount.isExpired());

                    final PlayerClient playersClient = GamesApi.getPlayerClient(getMainActivity(), googleSignInAccount);

                    if (playersClient != null) {

                        Task<Player> task = playersClient.getCurrentPlayer();

                        task.addOnSuccessListener(new OnSuccessListener<Player>() {
                            @Override
                            public void onSuccess(Player player) {

                                // A placeholder name is set first, so the view shows something
                                // even when the player has no usable name.
                                setNameUserPlayer(GoogleGameManager.this, "...");

                                if (player != null &&
                                        player.zzf() != null &&
                                        !player.zzf().trim().equals("")) {
                                    setNameUserPlayer(GoogleGameManager.this, formatPlayerName(GoogleGameManager.this, player.zzf().trim()));
                                }

                                if (activityOf(GoogleGameManager.this) != null) {
                                    activityOf(GoogleGameManager.this).setUserNameView(getNameUserPlayer(GoogleGameManager.this));
                                    activityOf(GoogleGameManager.this).updateProfileDialog();
                                    activityOf(GoogleGameManager.this).showBottomTimer();
                                }
                            }
                        });
                    }
                }
            }

            if (displayNameUserPlayer == null ||
                    displayNameUserPlayer.trim().equals("")) {

                final GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getMainActivity());

                if (googleSignInAccount != null) {

                    AppLog.debug("GoogleGameManager setInfoUser displayNameUserPlayer googleSignInAccount isExpired? " + googleSignInAccount.isExpired());

                    PlayerClient playersClient = GamesApi.getPlayerClient(getMainActivity(), googleSignInAccount);

                    if (playersClient != null) {

                        Task<Player> task = playersClient.getCurrentPlayer();

                        task.addOnSuccessListener(new OnSuccessListener<Player>() {

                            @Override
                            public void onSuccess(Player player) {

                                if (player != null &&
                                        player.b() != null &&
                                        !player.b().trim().equals("")) {

                                    setDisplayNameUserPlayer(GoogleGameManager.this, player.b().trim());

                                    // The online presence update runs only when notifications are
                                    // enabled and a non-blank display name has arrived.
                                    if (SettingsActivity.isNotificationEnabled()) {
                                        GoogleGameManager.this.updateUserOnline("setInfoUser");
                                    }

                                    AppLog.debug("GoogleGameManager setInfoUser displayNameUserPlayer? " + getDisplayNameUserPlayer(GoogleGameManager.this));

                                    initLeaderboards(GoogleGameManager.this);

                                    if (activityOf(GoogleGameManager.this) != null) {
                                        activityOf(GoogleGameManager.this).updateProfileDialog();
                                        activityOf(GoogleGameManager.this).showBottomTimer();
                                    }
                                }
                            }
                        });
                    }

                }

            }

            if (photoUri == null) {

                final GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getMainActivity());

                if (googleSignInAccount != null) {

                    PlayerClient playersClient = GamesApi.getPlayerClient(getMainActivity(), googleSignInAccount);

                    if (playersClient != null) {

                        Task<Player> task = playersClient.getCurrentPlayer();

                        task.addOnSuccessListener(new OnSuccessListener<Player>() {

                            @Override
                            public void onSuccess(Player player) {

                                if (player != null &&
                                        player.a() != null) {

                                    setPhotoUri(GoogleGameManager.this, player.a());

                                    if (activityOf(GoogleGameManager.this) != null) {
                                        activityOf(GoogleGameManager.this).setUserPhotoView(getPhotoUri(GoogleGameManager.this));
                                    }

                                    AppLog.debug("GoogleGameManager setInfoUser uriPhotoUserPlayer: " + getPhotoUri(GoogleGameManager.this));
                                }
                            }
                        });
                    }
                }
            }

        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager setInfoUser");
            e.printStackTrace();
        }
    }

    /**
     * Puts every retry counter and flag back to its starting value and drops any buffered message,
     * payload and status before a new match or after a cancel.
     */
    public void resetMatchState() {

        try {

            mCounterDeleteMeInInfo = 0;
            mCounterAbortMessageListener = 0;
            mCounterDeleteMatchMaker = 0;
            counterAbortAddInfoPlayer = 0;
            mCounterAddPlayerTurn = 0;
            mCounterReadyToPlay = 0;
            mCounterInvitedPlayers = 0;
            mCounterPlayer1 = 0;
            mCounterPlayer2 = 0;
            mCounterPlayer1Bis = 0;
            mCounterPlayer2Bis = 0;
            mCounterMessage = 0;
            endFlag = false;
            mIsAborted = false;
            GameController.getInstance().reset();
            GameController.getInstance().setRivincita(false);
            lastMessage = null;
            clearLastNotification();
            payload = null;
            statusCode = 0;
            pendingMessage = "";

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DbRef getPlayersRef() {
        return mRoomRef;
    }

    /**
     * Skipped once the game is being removed, so a cancelled match does not get its player nodes
     * written again.
     */
    public void setMyInfoPlayerValue() {

        try {

            if (removeGameBoolean || matchReference == null) {
                return;
            }

            AppLog.debug("GoogleGameManager setMyInfoPlayerValue != null");

            // Writes the token and game id under the keys of the participant at table position 1.
            Participant participantMultiplayer = findParticipantByTable((byte) 1);

            if (participantMultiplayer != null) {

                // Any room position other than 1 writes to the first player's keys
                String player = participantMultiplayer.getRoomPosition() == 1 ? PLAYER2_KEY : PLAYER1_KEY;

                matchReference.child(player).setValue(buildPlayerToken());

                // The "Bis" key follows the same room-position rule as the player key above, so
                // the two always go to the same player.
                String playerBis = participantMultiplayer.getRoomPosition() == 1 ? PLAYER2BIS_KEY : PLAYER1BIS_KEY;

                matchReference.child(playerBis).setValue(getCurrentGameId());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void assignRoles() {

        try {

            AppLog.debug("GoogleGameManager assignRoleParticipant participantMultiplayerArray.length: " + participants.length);

            int idParticipant = -1;
            int players = 0;

            for (int individual = 0; individual < participants.length; individual++) {

                if (participants[individual] != null) {

                    AppLog.debug("GoogleGameManager assignRoleParticipant participantMultiplayerArray index: " + individual);

                    if (participants[individual].getUserId().equals(getIdUserPlayer())) {
                        idParticipant = individual;
                    }

                    players++;
                }
            }

            AppLog.debug("GoogleGameManager assignRoleParticipant idUserParticipant: " + idParticipant);
            AppLog.debug("GoogleGameManager assignRoleParticipant players: " + players);

            // The local player must be present and at least one other seat filled; a solo or
            // missing player gets no role and leaves the room through deleteMe(true).
            if (idParticipant < 0 || idParticipant >= participants.length || players <= 1) {
                isOwnerRole = false;
                deleteMe(true);
            } else {
                isOwnerRole = true;
                int participantLength = getPlayerCount();

                AppLog.debug("GoogleGameManager assignRoleParticipant players: " + participantLength);

                // Only the two-player case overrides this default; with any other count every seat
                // would keep position 2.
                int room = 2;

                // Walks every seat starting from the local player's index and wrapping to 0, so
                // with two seats the local player gets table position 1 and the next seat gets 0.
                for (int individual = 0; individual < participantLength; individual++) {

                    // The seat is read through idParticipant, not the loop counter, which is what
                    // makes the assignment relative to the local player.
                    Participant participant = participants[idParticipant];

                    if (participant != null) {

                        if (participantLength == 2) {
                            switch (individual) {
                                case 0:
                                    room = 1;
                                    break;
                                case 1:
                                    room = 0;
                                    break;
                            }
                        }

                        participant.setTablePosition(room);

                        // The team name follows whichever participant ends up at table position 0,
                        // so it is the opponent's label when there are two players.
                        if (participants[idParticipant].getTablePosition() == 0 &&
                                participants[idParticipant].getLabel() != null &&
                                !participants[idParticipant].getLabel().equals("")) {
                            setTeamName(participants[idParticipant].getLabel());
                        }

                        AppLog.debug("GoogleGameManager assignRoleParticipant participantMultiplayerArray index: " + idParticipant);
                        AppLog.debug("GoogleGameManager assignRoleParticipant participantMultiplayerArray idParticipant: " + participants[idParticipant].getParticipantId());
                        AppLog.debug("GoogleGameManager assignRoleParticipant participantMultiplayerArray positionGameTable: " + CardUtils.positionName((byte) participants[idParticipant].getTablePosition()));
                        AppLog.debug("GoogleGameManager assignRoleParticipant participantMultiplayerArray image: " + participants[idParticipant].getPhotoUri());
                        AppLog.debug("GoogleGameManager assignRoleParticipant participantMultiplayerArray isOnline: " + participants[idParticipant].isOnline());

                    }

                    idParticipant++;

                    // Wraps around using the player count, not the array length; both are 2 here.
                    if (idParticipant == participantLength) {
                        idParticipant = 0;
                    }
                }

            }

            for (int checkIndex = 0; checkIndex < participants.length; checkIndex++) {

                if (participants[checkIndex] != null) {
                    AppLog.debug("GoogleGameManager checkRoleParticipant participantMultiplayerArray index: " + checkIndex +
                            " id: " + participants[checkIndex].getParticipantId() +
                            " room: " + participants[checkIndex].getRoomPosition() +
                            " role: " + CardUtils.positionName((byte) participants[checkIndex].getTablePosition()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            deleteMe(true);
        }
    }

    /**
     * Outside a multiplayer match the label is the local team name from resources, with a fixed
     * fallback when there is no application context.
     */
    public String getTeamName() {

        if (!GameController.getInstance().getPartita().getBoolean("inizio_partita_multiplayer").booleanValue()) {

            if (CustomApplication.getAppContext() != null) {
                return getShortUserName(CustomApplication.getAppContext().getResources().getString(R.string.android_team_name));
            }

            return getShortUserName("Android");

        }

        return getShortUserName(teamName);
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    /**
     * Runs at most once per match: removeGameBoolean is set before any cleanup and is not cleared
     * here, so later calls return at once.
     */
    public synchronized void cancelGame(boolean direct) {

        try {

            AppLog.debug("GoogleGameManager cancelGame direct: " + direct);
            AppLog.debug("GoogleGameManager cancelGame removeGameBoolean: " + removeGameBoolean);

            if (removeGameBoolean) {
                return;
            }

            removeGameBoolean = true;

            if (getMainActivity() != null && !getMainActivity().isShuttingDown()) {

                if (SettingsActivity.isNotificationEnabled()) {
                    if (direct) {
                        updateUserOnline("cancelGame");
                    }
                }

            }

            // Counts online participants other than the local player; the block below relies on
            // this count being greater than 1.
            activePlayers = 0;

            for (byte individual = 0; participants != null && individual < participants.length; individual++) {

                if (participants[individual] != null &&
                        participants[individual].isOnline() &&
                        !participants[individual].getUserId().equals(getIdUserPlayer())) {
                    activePlayers++;
                }
            }

            activity = getMainActivity();

            AppLog.debug("GoogleGameManager cancelGame mainActivity != null: " + (activity != null));

            if (activity != null) {
                activity.hidePopup(38);
            }

            AppLog.debug("GoogleGameManager cancelGame messageGameReference != null: " + (messageRef != null));
            AppLog.debug("GoogleGameManager cancelGame messageValueEventListener != null: " + (messageListener != null));

            // The message reference is cleared only when a listener was actually removed from it.
            if (messageRef != null) {
                if (messageListener != null) {
                    messageRef.removeEventListener(messageListener);
                    messageRef = null;
                }

            }

            AppLog.debug("GoogleGameManager cancelGame matchGameReference != null: " + (matchReference != null));

            // Every listener is detached from its own child node, since removing it from the match
            // node alone would leave it attached to the child.
            if (matchReference != null) {

                AppLog.debug("GoogleGameManager cancelGame infoValueEventListener != null: " + (infoListener != null));

                if (infoListener != null) {
                    matchReference.child(INFO_KEY).removeEventListener(infoListener);
                    infoListener = null;
                }

                AppLog.debug("GoogleGameManager cancelGame gameValueEventListener != null: " + (gameListener != null));

                if (gameListener != null) {
                    matchReference.removeEventListener(gameListener);
                    gameListener = null;
                }

                if (invitedPlayersListener != null) {
                    // Reset together with the invited-players listener so a new listener starts
                    // from a clean index.
                    invitedIndex = -1;
                    matchReference.child(INVITED_PLAYERS_KEY).removeEventListener(invitedPlayersListener);
                    invitedPlayersListener = null;
                }

                if (readyListener != null) {
                    matchReference.child(READY_TO_PLAY_KEY).removeEventListener(readyListener);
                    readyListener = null;
                }

                if (player1Listener != null) {
                    matchReference.child(PLAYER1_KEY).removeEventListener(player1Listener);
                    player1Listener = null;
                }

                if (player2Listener != null) {
                    matchReference.child(PLAYER2_KEY).removeEventListener(player2Listener);
                    player2Listener = null;
                }

                if (player1BisListener != null) {
                    matchReference.child(PLAYER1BIS_KEY).removeEventListener(player1BisListener);
                    player1BisListener = null;
                }

                if (player2BisListener != null) {
                    matchReference.child(PLAYER2BIS_KEY).removeEventListener(player2BisListener);
                    player2BisListener = null;
                }

            }

            if (gameStarted && direct && activePlayers > 1) {

                Participant participantMultiplayer;

                // Only resolves the keys of the seated player; nothing is written here
                for (int individual = 0; participants != null && individual < participants.length; individual++) {

                    participantMultiplayer = participants[individual];

                    if (participantMultiplayer != null &&
                            participantMultiplayer.getTablePosition() == 1) {

                        String player = "";

                        switch (individual) {

                            case 0:
                                player = PLAYER1_KEY;
                                break;
                            case 1:
                                player = PLAYER2_KEY;
                                break;

                        }

                        player.equals("");

                        String playerBis = "";

                        switch (individual) {

                            case 0:
                                playerBis = PLAYER1BIS_KEY;
                                break;
                            case 1:
                                playerBis = PLAYER2BIS_KEY;
                                break;

                        }

                        playerBis.equals("");
                    }
                }

            }

            // Counters are reset before the match data is cleared and the activity is told to
            // close the match.
            resetMatchState();

            GameController.getInstance().getPartita().clear();
            cancelledDirectly = direct;

            // getMainActivity() is used here without a null check, unlike the check at the top; a
            // null activity ends up in the catch block and skips the rest of the cleanup.
            if (getMainActivity().getApplication() != null) {

                ((CustomApplication) getMainActivity().getApplication()).onMultiplayerGameCancelled(direct);

                // Checked after the match data has been cleared above.
                if (GameController.getInstance().getPartita().isPartitaFinita()) {
                    ((CustomApplication) getMainActivity().getApplication()).onMultiplayerGameOver();
                }

            }

            getMainActivity().removeRevengeMessage();
            getMainActivity().showNoRevengeMessage();
            getMainActivity().closeMatch(direct);

            AppLog.debug("GoogleGameManager cancelGame isPartitaFinita: " + GameController.getInstance().getPartita().isPartitaFinita());

            // When the opponent left (not direct), the activity is told to carry on and the seats
            // still online are pushed to the room view.
            if (!direct) {
                if (getMainActivity() != null) {
                    getMainActivity().continueAfterOpponentLeft();
                }
            }

            lastMessage = null;
            clearLastNotification();
            payload = null;
            statusCode = 0;

            if (!direct) {

                currentParticipant = null;

                Participant participantMultiplayerRoom;

                for (byte individual = 0; individual < participants.length; individual++) {

                    participantMultiplayerRoom = participants[individual];

                    if (participantMultiplayerRoom != null && participantMultiplayerRoom.isOnline()) {

                        // Copied into a final local so the UI runnable sees the participant of
                        // this iteration.
                        final Participant seated = participants[individual];

                        if (getMainActivity() != null) {
                            getMainActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    activityOf(GoogleGameManager.this).onRoomUpdate(
                                            seated.getLabel() != null &&
                                                    !seated.getLabel().trim().equals("") ?
                                                    seated.getLabel().trim() :
                                                    seated.getUserId(), seated.getTablePosition());

                                }

                            });
                        }
                    }
                }

            }

            // The reset is repeated at the end, after the activity callbacks that may have changed
            // controller state.
            GameController.getInstance().reset();
            GameController.getInstance().setRivincita(false);

        } catch (Exception e) {
            Log.e("Cirulla", "GoogleGameManager cancelGame Exception");
            e.printStackTrace();
        }

    }

    /**
     * Starts an asynchronous refresh when the name is blank but still returns the current,
     * possibly empty, value; returns "" only when something throws.
     */
    public String getUserName() {

        try {

            if (nameUserPlayer == null ||
                    nameUserPlayer.trim().equals("")) {
                refreshUserInfo("getNameUserPlayer");
            }

            return nameUserPlayer;

        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager getNameUserPlayer");
            e.printStackTrace();
        }

        return "";

    }

    public void setOpponentReady(boolean opponentReady) {

        this.opponentReady = opponentReady;
    }

    public void finishRequestActivity() {
        try {
            getMainActivity().finishActivity(9004);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed at two seats; role assignment wraps seats using this value.
     */
    public int getPlayerCount() {
        return 2;
    }

    /**
     * Marks the matching participant offline at most once; null or empty ids are ignored.
     */
    public final void setParticipantOffline(String participantId) {

        try {

            if (participantId != null && !participantId.equals("")) {

                Participant participantMultiplayer = null;

                for (int individual = 0; participants != null && individual < participants.length; individual++) {

                    if (participants[individual] == null) {
                        continue;
                    }

                    AppLog.debug("GoogleGameManager setParticipantOffline positionRoom: " + participants[individual].getRoomPosition() +
                            " isOnline? " + participants[individual].isOnline() +
                            " seed: " + participants[individual].getSeed());

                    // Matches on user id, and the loop stops at the first match whether or not it
                    // was online.
                    if (!participants[individual].getUserId().equals(participantId)) {
                        continue;
                    }

                    AppLog.debug("GoogleGameManager setParticipantOffline positionPlayer: " + CardUtils.positionName((byte) participants[individual].getTablePosition()));

                    // A participant that was already offline is not reported again
                    if (participants[individual].isOnline()) {

                        participants[individual].setOnline(false);
                        participants[individual].setStatus("0");
                        participantMultiplayer = participants[individual];

                        AppLog.debug("GoogleGameManager setParticipantOffline positionRoom: " + participants[individual].getRoomPosition());

                        // The room view is refreshed only for seats other than table position 1.
                        if (getMainActivity() != null && participants[individual].getTablePosition() != 1) {

                            final int seat = individual;

                            getMainActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    activityOf(GoogleGameManager.this).onRoomUpdate(
                                            getParticipants(GoogleGameManager.this)[seat].getLabel() != null &&
                                                    !getParticipants(GoogleGameManager.this)[seat].getLabel().trim().equals("") ?
                                                    getParticipants(GoogleGameManager.this)[seat].getLabel().trim() :
                                                    getParticipants(GoogleGameManager.this)[seat].getUserId(),
                                            getParticipants(GoogleGameManager.this)[seat].getTablePosition());

                                }

                            });
                        }
                    }

                    break;
                }

                AppLog.debug("GoogleGameManager setParticipantOffline participantMultiplayer == null: " + (participantMultiplayer == null));

                if (participantMultiplayer == null) {
                    return;
                }

                AppLog.debug("GoogleGameManager setParticipantOffline participantMultiplayer getPositionGameTable: " + CardUtils.positionName((byte) participantMultiplayer.getTablePosition()));

                // When the participant at table position 1 goes offline, this client leaves the
                // match through deleteMe(false) instead of handling a turn.
                if (participantMultiplayer.getTablePosition() == 1) {
                    deleteMe(false);
                    return;
                }

                AppLog.debug("GoogleGameManager setParticipantOffline stato del gioco: " + GameController.getInstance().getPartita().getInteger("stato_del_gioco_per_giocatore"));

                // Turn handling is skipped while the player state is 1 or 2.
                if (GameController.getInstance().getPartita().getInteger("stato_del_gioco_per_giocatore").intValue() != 1 &&
                        GameController.getInstance().getPartita().getInteger("stato_del_gioco_per_giocatore").intValue() != 2) {

                    AppLog.debug("GoogleGameManager setParticipantOffline participantMultiplayer != null: " + (participantMultiplayer != null));
                    AppLog.debug("GoogleGameManager setParticipantOffline participantMultiplayer.getPositionGameTable(): " + participantMultiplayer.getTablePosition());
                    AppLog.debug("GoogleGameManager setParticipantOffline GIOCATORE_DI_TURNO: " + GameController.getInstance().getPartita().getInteger("giocatore_di_turno"));
                    AppLog.debug("GoogleGameManager setParticipantOffline isTempoDiGiocoPerGiocatoreMultiplayerCountDownTimerRun: " +
                            ((CustomApplication) getMainActivity().getApplication()).isTempoDiGiocoPerGiocatoreMultiplayerCountDownTimerRun());

                    // The turn is forced to end only when the offline player is the one on turn
                    // and the turn timer is running.
                    if (participantMultiplayer.getTablePosition() == GameController.getInstance().getPartita().getInteger("giocatore_di_turno").intValue() &&
                            ((CustomApplication) getMainActivity().getApplication()).isTempoDiGiocoPerGiocatoreMultiplayerCountDownTimerRun() &&
                            getMainActivity() != null) {
                        getMainActivity().forceTurnEnd(participantMultiplayer.getTablePosition(), false, "GoogleGameManager setParticipantOffline");
                    }
                }
            }

        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager setParticipantOffline(String)");
            e.printStackTrace();
        }
    }
}
