/*
 * Runs the online side of a two-seat card game: Google Play Games and Firebase sign-in,
 * leaderboard scores, saved-game snapshots, and rooms kept as nodes of a realtime database. A
 * player reaches a room in one of two ways: through a shared lobby node in one transaction
 * (findMatchOnline), or by creating a room for invited friends (createGameRoom). Each player then
 * adds a token to the room's info string, and listeners on that string and on the invited and
 * ready counters rebuild the participants array, seat the players and start the deal. Moves travel
 * as strings through the room's message node and come back through onMessageDataChange,
 * parseNewMessage and applyManagerProperty, while invites, declines and leave notices go out as
 * FCM data messages sent over HTTP with an OAuth token. Callers share one instance through
 * getInstance, and failed database steps are retried by CustomApplication timers with
 * per-operation counters that give up on the tenth failure.
 */
package unnamed;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AnnotatedResult;
import com.google.android.gms.games.FriendsResolutionRequiredException;
import com.google.android.gms.games.GamesApi;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayerClient;
import com.google.android.gms.games.PlayerScore;
import com.google.android.gms.games.ScoreBoard;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.MetadataChange;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.auth.oauth2.GoogleCredentials;

import it.dt.cirulla.ui.CustomApplication;
import it.dt.cirulla.ui.MainActivity;
import it.dt.cirulla.ui.R;
import it.dt.cirulla.ui.SettingsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGameManager {

    /**
     * Children of a room node. readyToPlay holds an integer that addReadyToPlay increments in a
     * transaction and resetParticipants sets back to 0. invitedPlayers holds the invited count
     * plus the creator. info holds the participant tokens joined by "_cirulla_", or "none" while
     * the room is empty, and every change to it is handed to updateParticipants.
     */
    private static final String READY_TO_PLAY_KEY = "readyToPlay";
    private static final String INVITED_PLAYERS_KEY = "invitedPlayers";
    private static final String INFO_KEY = "info";

    /**
     * Per-seat children. setMyInfoPlayerValue writes this player's token under player1 or player2
     * and its Play Games player id under player1Bis or player2Bis, choosing by room position.
     * addPlayersListener and addPlayersBisListener read the same four keys back.
     */
    private static final String PLAYER1_KEY = "player1";
    private static final String PLAYER2_KEY = "player2";
    private static final String PLAYER1BIS_KEY = "player1Bis";
    private static final String PLAYER2BIS_KEY = "player2Bis";

    /**
     * Created lazily by getInstance and reached from every callback; because it is public, other
     * code may also read it directly.
     */
    public static GoogleGameManager instance;
    /**
     * Scope given to the service-account credentials in getAccessToken; the resulting bearer token
     * authorizes the FCM send request that sendNotification builds.
     */
    public static final String[] MESSAGING_SCOPES = {"https://www.googleapis.com/auth/firebase.messaging"};
    /**
     * Room node this player is in, under gamesReference. createGameRoom and the findMatchOnline
     * transaction push or pick it, addInfoListener and findFriendMatchOnline rebuild it from a
     * key, and resetGameState drops it. Most listeners are attached to its children.
     */
    public DatabaseRef matchReference;
    /**
     * The room's message child, which carries one move string at a time: sendMessagePlayer
     * overwrites it in a transaction and messageListener passes every new value to
     * onMessageDataChange.
     */
    public DatabaseRef messageRef;
    /**
     * Listeners are kept in fields so that cancelGame, resetGameState and the findMatchOnline
     * transaction can detach them from the same references they were added to. A null field also
     * tells InfoValueListener.onComplete and refreshWaitingRoom that the listener still has to be
     * attached.
     */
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
    /**
     * Seeded by readTimeRoom with the room's time value. handleRcWaitingRoom draws the deal seed
     * from it and leaves the match when it is still null, and resetGameState nulls it for the next
     * room.
     */
    public Random random;
    // Google Play Game
    public GoogleSignInClient signInClient = null;
    /**
     * The last account passed to handleSignIn; other calls look the account up again through
     * GoogleSignIn instead of reading this field.
     */
    public GoogleSignInAccount mSignedInAccount = null;
    /**
     * Last value seen on the message node. onMessageDataChange skips a value equal to it, so a
     * listener firing again with an unchanged node does not replay a move; applyManagerProperty
     * copies it into lastOpponentCardMessage.
     */
    public String lastMessage = null;
    /**
     * Copy of the last opponent move applied, which consumeOpponentMessage replays.
     * sendMessagePlayer sets it to an empty string once its own move is committed, and
     * clearLastNotification nulls it.
     */
    public String lastOpponentCardMessage = null;
    public byte[] payload = null;
    public int statusCode = 0;
	/**
	 * Numero di player effettivi in gara
	 */
    public byte activePlayers = 2;
    /**
     * Opponent's shortened name for the screen: parseNewMessage sets it from the third header
     * field, assignRoles sets it through setTeamName, and getTeamName returns it during a
     * multiplayer match.
     */
    public String displayName = "";
    /**
     * Local player's display name, used as this player's identity everywhere: key of the
     * online-user entry, suffix of the FCM topic, second field of the info token, and the name
     * compared with participants' display names. It is filled from Firebase or from Play Games
     * when first needed.
     */
    public String displayNameUserPlayer = "";
    /**
     * Shortened player name that becomes the first field of this player's token; refreshUserInfo
     * sets it to "..." before the Play Games name arrives.
     */
    public String nameUserPlayer = "";
    /**
     * Error code. Leaderboard calls set 1 when not signed in and -1 when they can proceed,
     * sendMessageOrFail sets 4 while it waits for sign-in, and resetStatus clears the codes 0, 2
     * and 5 back to -1.
     */
    public int errorState = -1;
    /**
     * Move held by sendMessageOrFail while signed out; checkActionMultiplayer sends it when
     * pendingAction is 4, and resetMatchState empties it.
     */
    public String pendingMessage = "";
    /**
     * Room variant read through getVariantGame: 0 labels a room "Con 2 giocatori" and any other
     * value "Con 4 giocatori". findFriendMatchOnline copies it from invitedCount when joining an
     * invited room.
     */
    public int playerCount = 0;
    /**
     * Two slots indexed by room position, which is the order of tokens in the room's info string.
     * addParticipantMultiplayer fills them, setParticipantOffline and buildMessage change their
     * online flag, and resetGameState empties both.
     */
    public Participant[] participants = new Participant[2];
    /**
     * Local player's entry, the one at table position 1. Methods that need it look it up with
     * findParticipantByTable when this is still null.
     */
    public Participant currentParticipant = null;
    /**
     * Raised by handleRcWaitingRoom so that it runs once per start. The ready listener waits for
     * it through isRoomReady, and resetWaitingFlag, resetParticipants and resetMatchState lower
     * it.
     */
    public boolean endFlag = false;
    public boolean abortFlag = false;
    public boolean waitingForOpponent = false;
    public final int maxAttempts;
    /**
     * Placeholder that stands for an empty info node; createGameRoom writes it, and
     * InfoValueListener replaces it with the first token instead of appending.
     */
    public final String noMessage;
	/**
	 * Dati di accesso utente
	 */
    public FirebaseUser firebaseUser;
    public DatabaseManager databaseManager;
    public DatabaseRef mRoomRef;
    public DatabaseRef gamesReference;
    public DatabaseRef cacheStore;
    public DatabaseRef mTimeRef;
    public DatabaseRef mInvitedRef;
    public boolean debugFlag;
    public boolean debugFlag2;
    public int abortCount;
    /**
     * Retry counter for declineInvite, raised by abortDeclineInvitePlayer and set back to 0 when a
     * decline completes or after the tenth try.
     */
    public int abortCounter;
    /**
     * Retry counters, one per database operation. Each matching abort method increments its
     * counter and reschedules the operation through a CustomApplication timer until the counter
     * reaches 10, where it returns to 0. A committed transaction or resetCounter also sets it back
     * to 0.
     */
    public int mCounterDeleteMatchMaker;
    public int mCounterDeleteMeInInfo;
    public int counterAbortAddInfoPlayer;
    public int mCounterAbortMessageListener;
    public int counterAbortCloseRoomForTimeout;
    public int bonusB;
    public int counterAbortAddReadyToPlay;
    public int bonusD;
    public int counterInvitedPlayers;
    public int cardsDealt;
    public int cardsPlayed;
    public int turnCounter;
    /**
     * Key of the room this player is in, or "" when none. Many methods call equals on it directly,
     * so it must not be null.
     */
    public String currentGameId;
    /**
     * Once-per-match guard of handleSeedRoom: the first call raises it, and later calls return at
     * once until resetMatchState lowers it.
     */
    public boolean mIsAborted;
    public int readyToPlayCount;
    public boolean mFirstLogin;
    public boolean mIsAutenticateSubscribe;
    /**
     * True once assignRoles has found this player among at least two participants. handleSeedRoom
     * reads the room time only for such a player, and resetGameState clears it.
     */
    public boolean isOwnerRole;
    public boolean inviteFlag;
    /**
     * Whether the FCM topic subscription succeeded. firebaseMessagingSubscribeToTopic tries only
     * while it is false, and clearGameData resets it.
     */
    public boolean mSubscribed;
    public boolean gameStarted2;
    /**
     * True when the session was started through lobby matchmaking (startGameSession with
     * autoStart) and false for invited rooms; declineInvite and updateParticipants branch on it.
     */
    public boolean autoStart;
    public String mCurrentGameIdBis;
    public int lastId;
    public String from;
    public boolean cancelledDirectly;
    /**
     * Holds the Play Games player id despite its name. refreshUserInfo fills it once, the
     * leaderboard preferences store it to tie a saved score to a player, and getGameIdentifier and
     * getCurrentGameId return it for the player1Bis and player2Bis keys.
     */
    public String abortId;
    /**
     * Invite lines as entered, each either an id or "name - id". The decline and leave notices go
     * to the part after " - ", and handleRcWaitingRoom compares the lines with participants'
     * display names.
     */
    public List<String> displayNamesInvited;
    /**
     * Endpoint for sendNotification, read from string resources at construction.
     */
    public final String mBaseUrlProject;
    public final String serverKey;
    public final String contentType;
    public final String notificationTag;
    /**
     * Lobby reference captured by findMatchOnline. deleteMatchMaker and closeRoomAfterTimeout edit
     * the lobby only while it is set, and resetGameState drops it.
     */
    public DatabaseRef inviteReference = null;
    /**
     * Key of this user's entry under the online-user node once written. A non-empty value makes
     * updateUserOnline return early, and removeUserOnline deletes the entry and empties it.
     */
    public String idUserOnline = null;    // ID DELL'UTENTE ONLINE
    /**
     * Last value of the room's invitedPlayers node as seen by the invited listener. cancelGame,
     * handleSeedRoom and declineFriendMatch set it to -1 when they detach that listener.
     */
    public int invitedIndex;
    /**
     * Raised once the room has all its players (updateParticipants, handleSeedRoom,
     * handleRcWaitingRoom). Before it, leaving edits the lobby and the info list; after it,
     * leaving ends the match for the others.
     */
    public boolean gameStarted;
    /**
     * Once-only flag of cancelGame. While it is true the listeners, message sends, deleteMe and
     * deleteGame return early, so a match is torn down a single time; resetGameState lowers it for
     * the next room.
     */
    public boolean removeGame;
    /**
     * Room key waiting to be joined or declined, set by findFriendMatchOnline with two arguments
     * and by declineFriendMatch, and emptied once used. deleteMatchMaker keeps the room with this
     * key instead of deleting it.
     */
    public String lastRoomKey;
    /**
     * Variant of the room waiting in lastRoomKey; findFriendMatchOnline consumes it and sets it to
     * -1.
     */
    public int invitedCount;
    /**
     * When deleteGame sets this, declineInvitePlayerToPlay also lists every invited id in each
     * decline notice.
     */
    public boolean declineAll;
    public int invitedPlayersCount;
    /**
     * Lobby count seen in findMatchOnline. A value of 1 means this player created the current
     * room, so the next matchmaking run deletes that room before starting over.
     */
    public int roomSlot;
    /**
     * Last room key declined; declineFriendMatch ignores a second request for the same key.
     */
    public String lastRoomName;
    /**
     * Returned by isMultiplayerActive; applyManagerProperty lowers it when an opponent move
     * arrives.
     */
    public boolean opponentReady = false;
    /**
     * Retry counter of the lobby transaction in findMatchOnline, handled by abortFindMatchOnline.
     */
    public int counterAbortTransaction;
    public int mCounterDeleteParticipantInInfo;
    public int counterAbortSendMessagePlayer;
    public int counterAbortReadTimeRoom;
    public int mCounterAddPlayerTurn;
    public int mCounterReadyToPlay;
    public int mCounterInvitedPlayers;
    public int mCounterPlayer1;
    public int mCounterPlayer2;
    public int mCounterPlayer1Bis;
    public int mCounterPlayer2Bis;
    public int mCounterMessage;

    // Variabile usata per sapere qual'era l'azione da eseguire
    // (0/1 classifiche, 2 multiplayer, 4 invio messaggio, 5 profilo, -1 nessuna)
    public int pendingAction = -1;
    /**
     * When true, onMessageDataChange ignores every value on the message node.
     */
    public boolean ignoreMessages;
    public int missedMessageCounter;
    /**
     * Set through setStartOnSignIn. After the next Firebase sign-in succeeds it is consumed once
     * to call restorePendingInvite on the activity.
     */
    public boolean startOnSignIn;

    /**
     * Reads the fixed database references and the FCM endpoint, so the application context must be
     * available when the first instance is made.
     */
    public GoogleGameManager() {
        maxAttempts = 10;
        noMessage = "none";
        firebaseUser = null;
        databaseManager = DatabaseManager.getInstance();
        // Lobby node: either "none" or "count_cirulla_roomKey_cirulla_displayName", describing the
        // one room still waiting for players. findMatchOnline and deleteMatchMaker change it only
        // inside transactions.
        mRoomRef = databaseManager.getReference("cirullaMMatchMaker");
        gamesReference = databaseManager.getReference("cirulla0Games");
        // Online users, keyed by display name, each with displayName and time children;
        // queryUserOnlineInvited picks recent entries by time.
        cacheStore = databaseManager.getReference("aUtentiOnline");
        // mTimeRef is the app-version node read by checkVersionApp, and mInvitedRef the
        // privacy-terms version node read by checkVersionPrivacyTerms; each call reads its node
        // once.
        mTimeRef = databaseManager.getReference("versionApp");
        mInvitedRef = databaseManager.getReference("versionPrivacyTerms");
        debugFlag = true;
        debugFlag2 = false;
        abortCount = 0;
        abortCounter = 0;
        mCounterDeleteMatchMaker = 0;
        mCounterDeleteMeInInfo = 0;
        counterAbortAddInfoPlayer = 0;
        mCounterAbortMessageListener = 0;
        counterAbortCloseRoomForTimeout = 0;
        bonusB = 0;
        counterAbortAddReadyToPlay = 0;
        bonusD = 0;
        counterInvitedPlayers = 0;
        cardsDealt = 0;
        cardsPlayed = 0;
        turnCounter = 0;
        currentGameId = "";
        mIsAborted = false;
        readyToPlayCount = 0;
        mFirstLogin = false;
        mIsAutenticateSubscribe = false;
        isOwnerRole = false;
        inviteFlag = false;
        mSubscribed = false;
        gameStarted2 = false;
        autoStart = false;
        mCurrentGameIdBis = "";
        lastId = -1;
        from = null;
        cancelledDirectly = false;
        abortId = "";
        displayNamesInvited = new ArrayList<>();
        mBaseUrlProject = CustomApplication.getContext().getString(R.string.fcm_send_url);
        serverKey = "key=YOUR_SERVER_KEY";
        contentType = "application/json";
        notificationTag = "NOTIFICATION TAG";
    }

    /**
     * Reads the service account from the assets and returns an OAuth token for FCM.
     */
    public static String getAccessToken() throws IOException {
        // Called by sendNotification's getHeaders for every notification, so each send loads the
        // credentials again from the assets.
        AppLog.log("GoogleGameManager getAccessToken 1");
        GoogleCredentials credentials;
        // The stream is closed by try-with-resources once the credentials are parsed; a missing
        // asset throws IOException to the caller.
        try (InputStream serviceAccount = CustomApplication.getContext().getResources().getAssets().open("serviceaccount.json")) {
            credentials = GoogleCredentials.fromStream(serviceAccount).createScoped(Arrays.asList(MESSAGING_SCOPES));
        }
        AppLog.log("GoogleGameManager getAccessToken 2 googleCredentials != null? " + (credentials != null));
        // Fetches a new token over the network only when there is none or it has expired; the
        // calling thread blocks while it does.
        credentials.refreshIfExpired();
        AppLog.log("GoogleGameManager getAccessToken 3");
        // Returns only the token value; the caller adds the "Bearer " prefix.
        return credentials.getAccessToken().getTokenValue();
    }

    /**
     * Singleton
     * @return
     */
    public static synchronized GoogleGameManager getInstance() {

        // The method is synchronized, so callers on different threads racing the first call still
        // get one object.
        if(instance == null) {
            instance = new GoogleGameManager();
        }
        return instance;
    }

    /**
     * Counts consecutive turns in which the local player's card was chosen automatically, using
     * the participant's seat field as the counter. An automatic choice adds 1 and a manual one
     * resets it to 0; past 12 the player leaves the match. Starting from the initial -1, fourteen
     * automatic turns in a row reach 13 and call deleteMe(false); after a manual reset, thirteen
     * are enough.
     */
    public synchronized void checkSkipTurnConsecutive(boolean randomCardSelected) {
        try {
            AppLog.log("GoogleGameManager checkSaltaTurnoConsecutivo cartaSelezionataAutomaticamente: " + randomCardSelected);

            // Table position 1 marks the local player, and an offline local entry is not counted.
            Participant currentParticipant = findParticipantByTable((byte) 1);
            if (currentParticipant != null && currentParticipant.isOnline()) {
                AppLog.log("GoogleGameManager checkSaltaTurnoConsecutivo CounterSaltaTurnoConsecutivo prima: " + currentParticipant.getSeat());
                currentParticipant.setSeat(randomCardSelected ? (currentParticipant.getSeat() + 1) : 0);
                AppLog.log("GoogleGameManager checkSaltaTurnoConsecutivo CounterSaltaTurnoConsecutivo dopo: " + currentParticipant.getSeat());

                AppLog.log("GoogleGameManager checkSaltaTurnoConsecutivo MAX_SALTO_TURNO_DI_GIOCO_CONSECUTIVI_IN_MULTIPLAYER: 12");
                // too many automatic plays in a row: leave the match
                if(currentParticipant.getSeat() > 12) {
                    deleteMe(false);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the activity and builds the Google sign-in client that signInSilently,
     * startSignInIntent and signOut use. It must run before those, and signInSilently calls it
     * when the client is still null.
     */
    public void initialize(MainActivity activityParam) {
        // A null activity leaves both the activity and the client untouched.
        if (activityParam == null) {
            return;
        }
        try {
            activity = activityParam;

            // Clearing the player id makes the next refreshUserInfo query Play Games for it again.
            abortId = "";

            // Sign-in options request a server auth code for the web client id, which Firebase
            // authentication can use.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestServerAuthCode(activity.getString(R.string.cirulla_web_client_id)).requestScopes(new Scope(Scopes.DRIVE_APPFOLDER)).build();
            // Build a sign-in client with the options specified by gso.
            signInClient = GoogleSignIn.getClient(activity, gso);

        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager inizialize");
            e.printStackTrace();
        }

    }

    /**
     * Leaves the current online game through deleteGame(false), which declines any invite, tells
     * the invited players and removes this player; nothing happens outside multiplayer.
     */
    public void stopMultiplayerGame()  {
        try {
            AppLog.log("GoogleGameManager stopGameInMultiplayer isMultiplayer? "+StateGameManager.getInstance().isMultiplayer());
            AppLog.log("GoogleGameManager stopGameInMultiplayer INIZIO_PARTITA_MULTIPLAYER? "+StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer"));
            if(StateGameManager.getInstance().isMultiplayer()) {
                getInstance().deleteGame(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the app-version number once and hands it to the activity, which decides what to show.
     */
    public void checkVersionApp() {

        try {
            // Runs only with both a cached Google account and a Firebase user.
            if(mTimeRef == null || !isSignedIn() || !hasUser()) {
                return;
            }

            mTimeRef.addListenerForSingleValueEvent(new DbListener() {
                @Override
                public void onCancelled(DbError databaseError) {
                    AppLog.log("GoogleGameManager checkVersionApp onCancelled");
                }

                @Override
                public void onDataChange(DbSnapshot dataSnapshot) {
                    try {
                        // A missing node or a non-integer value ends the check without calling the
                        // activity.
                        if(dataSnapshot == null || dataSnapshot.getValue(Integer.class) == null) {
                            AppLog.log("GoogleGameManager checkVersionApp onDataChange dataSnapshot null or value null");
                            return;
                        }
                        AppLog.log("GoogleGameManager closeRoomForTimeout dataSnapshot.getValue(String.class): "+dataSnapshot.getValue(Integer.class));

                        if(getActivity() != null) {
                            getActivity().checkVersionApp(dataSnapshot.getValue(Integer.class), false);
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
     * Gives a player with no score yet a starting score of half the current top score plus the
     * bonus. loadTopScores asks for one entry of the all-time public board (time span 2,
     * collection 0). An error while reading the result submits the bonus alone through
     * submitScoreLeader.
     */
    public final void initializeScoreNewPlayer(int leaderboardId, int bonusScore) {
        try {
            if(!isSignedIn()) {
                errorState = 1;
                return;
            }

            GamesApi.getLeaderboardsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()))
                    .loadTopScores(getActivity().getString(leaderboardId), 2, 0, 1)
                    .addOnSuccessListener(getActivity(), new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object resultObject) {
                            AnnotatedResult result = (AnnotatedResult) resultObject;
                            try {
                                if(result != null && result.get() != null) {
                                    // Example: a top score of 1000 and a bonus of 30 give 1000 / 2
                                    // + 30 = 530, and an empty board gives 0 / 2 + 30 = 30. The
                                    // division is integer, so an odd top score rounds down.
                                    ScoreBoard.Scores scores = (ScoreBoard.Scores) result.get();
                                    // half of the best score plus the bonus
                                    long scoreTot = (scores.getScores() != null && scores.getScores().getCount() > 0
                                            && scores.getScores().get(0) != null ? scores.getScores().get(0).getRawScore() : 0L) / 2L
                                            + bonusScore;
                                    submitScore(leaderboardId, scoreTot);
                                }
                            } catch (Exception e3) {
                                submitScoreLeader(leaderboardId, bonusScore);
                                Log.e("Cirulla", "Exception GameHelperManager checkBonusPlayerLeader onResult");
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager inizializeScoreNewPlayer");
            e.printStackTrace();
        }
    }

    /**
     * Submits the score without waiting for the result, then records it as the base for later
     * increments. The pending counters go to 0 and the score, board id and player id are stored,
     * so refreshLeaderboards adds future increments to this total only for the same player and
     * board.
     */
    public final void submitScore(int leaderboardId, long score) {
        try {
            if(!isSignedIn()) {
                errorState = 1;
                return;
            }
            GamesApi.getLeaderboardsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()))
                    .submitScore(getActivity().getString(leaderboardId), score);
            // commit writes the preferences synchronously, so they are stored before the method
            // returns.
            PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).edit()
                    .putInt("CONT_PUNTI_CLASSIFICA", 0).putInt("last_increment_score_leaderboard", 0)
                    .putLong("last_submit_score_leaderboard", score).putInt("last_id_leaderboard", leaderboardId)
                    .putString("id_player_last_submit_score_leaderboard", abortId).commit();
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager submitScore");
            e.printStackTrace();
        }
    }

    /**
     * Reads the privacy-terms version string once and hands it to the activity; like
     * checkVersionApp, it needs both a Google account and a Firebase user.
     */
    public void checkVersionPrivacyTerms() {
        try {
            AppLog.log("GoogleGameManager checkVersionPrivacyTerms");
            if(mInvitedRef == null || !isSignedIn() || !hasUser()) {
                return;
            }
            AppLog.log("GoogleGameManager checkVersionPrivacyTerms ok");
            mInvitedRef.addListenerForSingleValueEvent(new DbListener() {
                @Override
                public void onCancelled(DbError databaseError) {
                    AppLog.log("GoogleGameManager checkVersionPrivacyTerms onCancelled");
                }

                @Override
                public void onDataChange(DbSnapshot dataSnapshot) {
                    try {
                        if(dataSnapshot == null || dataSnapshot.getValue(String.class) == null) {
                            AppLog.log("GoogleGameManager checkVersionPrivacyTerms onDataChange dataSnapshot null or value null");
                            return;
                        }
                        AppLog.log("GoogleGameManager checkVersionPrivacyTerms dataSnapshot.getValue(String.class): "
                                + dataSnapshot.getValue(String.class));
                        if(getActivity() != null) {
                            getActivity().checkVersionPrivacyTerms(dataSnapshot.getValue(String.class), false);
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
     * Creates a new game room and invites the players listed one per line.
     */
    public void createGameRoom(String invitedPlayers) {
        try {
            // A null or blank list creates nothing and leaves multiplayer off.
            if(invitedPlayers != null && !invitedPlayers.trim().equals("")) {
                // push creates a child with a new unique key, which becomes both currentGameId and
                // the id sent in each invite.
                matchReference = gamesReference.push();
                matchReference.child("time").setValue(System.currentTimeMillis());
                matchReference.child("typeMatch").setValue(getVariantGame() == 0 ? "Con 2 giocatori" : "Con 4 giocatori");
                // info starts as the "none" placeholder and readyToPlay at 0, the values
                // InfoValueListener and addReadyToPlay expect to find; a node without them makes
                // their transactions abort.
                matchReference.child(INFO_KEY).setValue(noMessage);
                matchReference.child(READY_TO_PLAY_KEY).setValue(0);
                mCurrentGameIdBis = currentGameId = matchReference.getKey();
                displayNamesInvited.clear();
                // Each line is one invited player, and each gets an invite notice now, since the
                // room key is already set.
                String[] lines = invitedPlayers.trim().split("\n");
                for (String line : lines) {
                    displayNamesInvited.add(line.trim());
                    // a line may be "name - id": only the part after the separator is used
                    addInvitedPlayer(line.trim().contains(" - ") ? line.trim().split(" - ")[1] : line.trim());
                }
                // The invited counter includes the creator: two invite lines give 3. The invited
                // listener treats a value of 1 or less as nobody else coming.
                matchReference.child(INVITED_PLAYERS_KEY).setValue(displayNamesInvited.size() + 1);
                messageRef = matchReference.child("message");
                messageRef.setValue("none");
                // Order matters here. The message listener and room timeout start first; then
                // addInfoListener adds this player's token through a transaction, and the info,
                // ready and invited listeners follow, so the creator sees every later join.
                addMessageListener();
                startRoomTimeout();
                addInfoListener(false);
                infoListener = createInfoListener();
                matchReference.child(INFO_KEY).addValueEventListener(infoListener);
                readyListener = createReadyListener();
                matchReference.child(READY_TO_PLAY_KEY).addValueEventListener(readyListener);
                invitedPlayersListener = createInvitedListener();
                matchReference.child(INVITED_PLAYERS_KEY).addValueEventListener(invitedPlayersListener);
                // Runs any multiplayer action that waited for sign-in.
                checkActionMultiplayer();
                StateGameManager.getInstance().setMultiplayer(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as submitScore, but for the leader board: the base score goes under the leader_
     * preference keys, so the two boards keep separate totals.
     */
    public final void submitScoreLeader(int leaderboardId, long score) {
        try {
            if(!isSignedIn()) {
                errorState = 1;
                return;
            }
            GamesApi.getLeaderboardsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()))
                    .submitScore(getActivity().getString(leaderboardId), score);
            PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).edit()
                    .putInt("CONT_PUNTI_CLASSIFICA_LEADER", 0).putInt("leader_last_increment_score_leaderboard", 0)
                    .putLong("leader_last_submit_score_leaderboard", score).putInt("leader_last_id_leaderboard", leaderboardId)
                    .putString("leader_id_player_last_submit_score_leaderboard", abortId).commit();
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager submitScoreLeader");
            e.printStackTrace();
        }
    }

	/**
	 * Runs when the close-room countdown ends. Both countdowns stop, the room starts with whoever
	 * has joined (handleSeedRoom), and the lobby is cleared if it still advertises this room, so
	 * nobody else joins. A missing lobby value or a cancelled read goes to
	 * abortCloseRoomForTimeout for a retry.
	 */
	public void closeRoomAfterTimeout(){
		try {
			if (getActivity() != null && getActivity().getApplication() != null) {
				((CustomApplication) getActivity().getApplication()).stopCloseRoomForTimeoutTimer("closeRoomForTimeout");
			}
			if (getActivity() != null && getActivity().getApplication() != null) {
				((CustomApplication) getActivity().getApplication()).stopAbortCloseRoomForTimeoutTimer();
			}
			// handleSeedRoom returns at once when it already ran for this match.
			handleSeedRoom();
			if(inviteReference == null){
				return;
			}
			inviteReference.addListenerForSingleValueEvent(new DbListener(){
				@Override
				public void onDataChange(DbSnapshot dataSnapshot){
					try{
						// A missing or non-string lobby value is retried later through
						// abortCloseRoomForTimeout.
						if(dataSnapshot == null || dataSnapshot.getValue(String.class) == null){
							AppLog.log("GoogleGameManager closeRoomForTimeout abortCloseRoomForTimeout 1");
							abortCloseRoomForTimeout(GoogleGameManager.this);
							return;
						}
						AppLog.log("GoogleGameManager closeRoomForTimeout dataSnapshot.getValue(String.class): " + dataSnapshot.getValue(String.class));
						// The lobby is changed in a transaction, since another player may be
						// joining it at the same moment.
						inviteReference.runTransaction(new TransactionResult.Handler(){
							@Override
							public TransactionResult.Result doTransaction(MutableValue mutableData){
								try{
									// A first pass without a cached value commits nothing, so
									// the handler runs again on the server's value.
									if(mutableData == null || mutableData.getValue(String.class) == null){
										return TransactionResult.success(mutableData);
									}else{
										AppLog.log("GoogleGameManager closeRoomForTimeout mutableData.getValue(String.class): " + mutableData.getValue(String.class));
										// Only a lobby entry that names this room is reset to
										// "none"; an entry for another room aborts the transaction
										// and is left as it is.
										if(mutableData.getValue(String.class).contains(getRoomKey(GoogleGameManager.this))){
											mutableData.setValue("none");
											return TransactionResult.success(mutableData);
										}
									}
								}catch(Exception ex){
									ex.printStackTrace();
								}
								// An exception or an entry for another room ends here, so
								// onComplete sees no commit and the retry counter keeps its value.
								return TransactionResult.abort();
							}

							@Override
							public void onComplete(DbError databaseError, boolean b, DbSnapshot dataSnapshot){
								try{
									AppLog.log("GoogleGameManager closeRoomForTimeout onComplete commit: " + b);
									// The retry counter returns to 0 only when the lobby write was
									// committed.
									if(b){
										counterAbortCloseRoomForTimeout = 0;
									}
								}catch(Exception ex){
									ex.printStackTrace();
								}
							}
						});
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}

				@Override
				public void onCancelled(DbError databaseError){
					AppLog.log("GoogleGameManager closeRoomForTimeout abortCloseRoomForTimeout 3");
					abortCloseRoomForTimeout(GoogleGameManager.this);
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public boolean hasUser() {
		return firebaseUser != null;
	}

	/**
	 * Runs the abort operation selected by pAction.
	 */
	public final void runAction(int pValue, int pAction) {
		try {
			// Action codes: 0 retries the lobby cleanup, 1 retries leaving the info list (a
			// negative value asks for a reload), 2 retries removing the participant at table
			// position pValue, 3 leaves the match outright, and 4 retries declining an invite. For
			// example, removeSelfFromInfo passes value -1 and action 1 through checkAbort, which
			// lands in abortDeleteMeInInfo(true).
			switch (pAction) {
				case 0:
					abortDeleteMatchMaker();
					break;
				case 1:
					abortDeleteMeInInfo(pValue < 0);
					break;
				case 2:
					abortDeleteParticipantInInfo(pValue);
					break;
				case 3:
					deleteMe(true);
					break;
				case 4:
					abortDeclineInvitePlayer();
					break;
			}
		} catch (Exception exRegisterCancelationInviatoProprioGame) {
			exRegisterCancelationInviatoProprioGame.printStackTrace();
		}
	}

	/**
	 * Returns a failure listener that ignores the error.
	 */
	public final OnFailureListener createFailureListener(String pTagLoggerKotln) {
		return new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
			}
		};
	}

	/**
	 * True after handleRcWaitingRoom ran for the current start; the ready listener deals the next
	 * hand only then.
	 */
	public boolean isRoomReady() {
		return endFlag;
	}

	/**
	 * Passes the last received opponent message on.
	 *
	 * @return true if a non-empty message is present
	 */
	public synchronized boolean consumeOpponentMessage() {
		try {
			// An empty or null message
			// counts as no message.
			if(lastOpponentCardMessage != null){
				AppLog.log("GoogleGameManager ultimoMessaggioCartaGiocataAvversarioRicevuto: " + lastOpponentCardMessage);
			}
			// The replay goes through the normal header check. It changes nothing when the
			// sender's counter already equals the message's counter: parseNewMessage rejects it as
			// a repeat and receiveMessage finds no participant.
			receiveMessage(lastOpponentCardMessage);
			return lastOpponentCardMessage != null && lastOpponentCardMessage.length() != 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Creazione dell'invito con la notifica push
	 */
	public final void addInvitedPlayer(String pGiocatoreInvitatoOnline) {
		// The invite goes to the invited player's FCM topic, the same prefix plus display name
		// that each client subscribes to in firebaseMessagingSubscribeToTopic.
		String topic = "cirulla" + pGiocatoreInvitatoOnline;
		JSONObject variablePayload = new JSONObject();
		JSONObject message = new JSONObject();
		JSONObject data = new JSONObject();
		JSONObject android = new JSONObject();
		try {
			AppLog.log("GoogleGameManager createNotification NOTIFICATION_VARIANT_GAME: " + getVariantGame());
			// matchReference must already point at the new room; createGameRoom sets it before
			// calling here. FCM data values must be strings, which is why the variant is
			// concatenated with an empty string.
			data.put("idGame", matchReference.getKey());
			data.put("namePlayer", getPlayerName());
			data.put("displayNamePlayer", getDisplayNameUserPlayer());
			data.put("variantGame", "" + getVariantGame());
			data.put("minVersioneAppConsentitaPerGiocareInMultiplayer", "-1");
			android.put("priority", "high"); // HIGH priority
			android.put("ttl", "1800s"); // TTL: 30 minutes
			message.put("topic", topic);
			message.put("data", data);
			message.put("android", android);
			variablePayload.put("message", message);
		} catch (JSONException e) {
			Log.e("NOTIFICATION TAG", "onCreate: " + e.getMessage() );
			e.printStackTrace();
		}
		// The notice is sent even if building the JSON stopped part way, since the JSONException
		// is only logged.
		sendNotification(variablePayload, "GoogleGameManager createNotification");
	}

	/**
	 * Parses the header of a received message.
	 *
	 * @return the sender's room position if the message is the next one expected from an online opponent, otherwise -1
	 */
	public final synchronized int parseNewMessage(String pMessage) {
		// Header layout before the first "=": position*counter*name plus at least one more field,
		// separated by "*". Every path except a fully validated header leaves positionRoom at -1,
		// so the method returns -1 even where esito is left true, for example for a message
		// without "=".
		boolean esito=false;
		int positionRoom=-1;
		GoogleGameManager.Participant participantMultiplayerParam;
		try {
			int indice = pMessage.indexOf("=");
			AppLog.log("GoogleGameManager 12 isNewMessage indexDelimitatoreInfo: " + indice);
			if (indice < 0) {
				esito=true;
			}else {
				String infoJouPlay2 = pMessage.substring(0, indice);
				AppLog.log("GoogleGameManager 12 isNewMessage info: " + infoJouPlay2);
				if (infoJouPlay2 != null && !infoJouPlay2.equals("")) {
					// Pattern.quote is needed because split takes a regular expression and a bare
					// "*" is a quantifier.
					String StringPattern = Pattern.quote("*");
					String[] infoJouPlay3 = infoJouPlay2.split(StringPattern);
					// Fewer than four fields skips the checks; positionRoom is still -1, so the
					// result is -1.
					if (infoJouPlay3.length >= 4) {
						participantMultiplayerParam = null;
						esito = true;
						for (int x = 0; (esito && x < infoJouPlay3.length); x++) {
							String data = infoJouPlay3[x];
							try {
								if (x == 0) {
									if (data != null && !data.equals("")) {
										// Field 0 is the sender's room position. A position with
										// no participant, a participant at table position 1 (the
										// local player's own echo), or an offline sender rejects
										// the message.
										int numeroPositionRoom = Integer.parseInt(data);
										positionRoom = numeroPositionRoom;
										participantMultiplayerParam = getParticipantByRoomPosition(positionRoom);
										if (participantMultiplayerParam == null || participantMultiplayerParam.getTablePosition() == 1 || !participantMultiplayerParam.isOnline()) {
											esito = false;
										}
										AppLog.log("GoogleGameManager 12 isNewMessage participantMultiplayerParam != null: " + (participantMultiplayerParam != null));
									}
								} else if (x == 1) {
									if (participantMultiplayerParam == null || !participantMultiplayerParam.isOnline()) {
										esito = false;
									} else {
										if(data != null && !data.equals("")){
											// Field 1 is the sender's message counter, which must
											// be exactly one above the last one accepted
											// (getScore). Example: last 4 and counter 5 is
											// accepted and stored; counter 4 or lower is a repeat
											// and ignored; counter 7 means messages were lost, so
											// the player leaves with deleteMe(false). A new
											// participant starts at -1, so the first accepted
											// counter is 0.
											int counterMessage = Integer.parseInt(data);
											if (participantMultiplayerParam.getScore() < counterMessage) {
												if(counterMessage-participantMultiplayerParam.getScore() == 1){
													participantMultiplayerParam.setSkipCounter(counterMessage);
													participantMultiplayerParam.setLastMessage(pMessage);
												}else{
													AppLog.log("GoogleGameManager isNewMessage error participantMultiplayerParam posizione: " + CardUtils.positionName((byte)participantMultiplayerParam.getTablePosition()));
													AppLog.log("GoogleGameManager isNewMessage error participantMultiplayerParam.getIdUltimoMessaggioInviato(): " + participantMultiplayerParam.getScore());
													AppLog.log("GoogleGameManager isNewMessage error counterMessage: " + counterMessage);
													AppLog.log("GoogleGameManager isNewMessage error ultimo messaggio inviato: " + participantMultiplayerParam.getLastMessage());
													deleteMe(false);
													esito = false;
												}
											}else{
												esito = false;
											}
										}
									}
								} else if (x == 2) {
									if (participantMultiplayerParam != null) {
										// Field 2 carries the sender's name; empty or "0" leaves
										// the shown name unchanged. A changed name is stored on
										// the participant and shown in its short form.
										if (data != null && !data.equals("") && !data.equals("0")) {
											if (!participantMultiplayerParam.getLabel().equalsIgnoreCase(data) || !displayName.equalsIgnoreCase(data)) {
												String dTempMatchmaker = getShortUserName(data);
												displayName = dTempMatchmaker;
												participantMultiplayerParam.setLabel(data);
												if (getActivity() != null) {
													getActivity().showOpponentName(displayName);
												}
											}
										}
									} else {
										esito = false;
									}
								}
							} catch (Exception e) {
								Log.e("Cirulla", "Exception GoogleGameManager isNewMessage interno");
								// A non-numeric field, or any other error in one field, rejects
								// the whole message with -1.
								return -1;
							}
						}
					}else {
						esito = true;
					}
				}else {
					esito = true;
				}
			}
		} catch (Exception e2s4) {
			Log.e("Cirulla", "Exception GoogleGameManager isNewMessage esterno");
			e2s4.printStackTrace();
		}
		AppLog.log("GoogleGameManager 12 isNewMessage fine positionRoom: " + positionRoom);
		AppLog.log("GoogleGameManager 12 isNewMessage fine esito: " + esito);
		// esito stays true only when no check failed; even then the position is -1 unless field 0
		// was read.
		if(esito){
			return positionRoom;
		}
		return -1;
	}

	/**
	 * Submits the pending score increments to both leaderboards.
	 */
	public void refreshLeaderboards() {
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext());

			// The stored base counts only for the same Play Games player id; for another player or
			// an empty id the base is 0.
			String idPlayerLastSubmitScoreLeaderboardString = settings.getString("id_player_last_submit_score_leaderboard", "");
			long lastSubmittedPuntiTotaliPlayer = 0;
			if (!idPlayerLastSubmitScoreLeaderboardString.equals("") && idPlayerLastSubmitScoreLeaderboardString.equals(abortId)) {
				lastSubmittedPuntiTotaliPlayer = settings.getLong("last_submit_score_leaderboard", 0);
			}


			// A base saved for a different board id is also dropped. Example: 500 stored for this
			// player and this board, with a pending increment of 20, leads to
			// submitLeaderboardScore(board, 20, 500).
			int leaderboardLastIdSaved = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).getInt("last_id_leaderboard", -1);
			if (leaderboardLastIdSaved != LeaderboardConfig.getInstance().getLeaderboardId()) {
				lastSubmittedPuntiTotaliPlayer = 0;
			}
			int lastIncrementScoreLeaderboardPlayer = settings.getInt("last_increment_score_leaderboard", 0);
			submitLeaderboardScore(LeaderboardConfig.getInstance().getLeaderboardId(), lastIncrementScoreLeaderboardPlayer, lastSubmittedPuntiTotaliPlayer);
			String leaderIdPlayerLastSubmitScoreLeaderboardString = settings.getString("leader_id_player_last_submit_score_leaderboard", "");
			long leaderLastSubmittedPuntiTotaliPlayer = 0;
			if (!leaderIdPlayerLastSubmitScoreLeaderboardString.equals("") && leaderIdPlayerLastSubmitScoreLeaderboardString.equals(abortId)) {
				leaderLastSubmittedPuntiTotaliPlayer = settings.getLong("leader_last_submit_score_leaderboard", 0);
			}
			int leaderboardLeaderLastIdSaved = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).getInt("leader_last_id_leaderboard", -1);
			if (leaderboardLeaderLastIdSaved != LeaderboardConfig.getInstance().getLeaderLeaderboardId()) {
				leaderLastSubmittedPuntiTotaliPlayer = 0;
			}
			// The leader board follows the same rules with its own keys, plus the stored winner
			// flag that updateLeaderboardLeader passes on to the catch-up bonus.
			int leaderIncrementPuntiPlayerForLeaderboardString = settings.getInt("leader_last_increment_score_leaderboard", 0);
			boolean leaderMatchWinnerBoolean = settings.getBoolean("leader_match_winner_leaderboard", false);
			updateLeaderboardLeader(LeaderboardConfig.getInstance().getLeaderLeaderboardId(), leaderIncrementPuntiPlayerForLeaderboardString, leaderLastSubmittedPuntiTotaliPlayer, leaderMatchWinnerBoolean);
		} catch (Exception ex) {
			Log.e("Cirulla", "Exception GoogleGameManager updateLeaderboard()");
			ex.printStackTrace();
		}
	}

	/**
	 * Declines a friend room key once: an empty key or the key declined last time is ignored. If
	 * the key is the room this player sits in and it has not started, the player leaves and popup
	 * 7 is shown; for any other room, declineInvite runs.
	 */
	public void declineFriendMatch(String pGameIdString, String sorgente){
		try{
			AppLog.log("GoogleGameManager declineFriendMatchOnline sorgente: " + sorgente);
			AppLog.log("GoogleGameManager declineFriendMatchOnline matchmaker: " + pGameIdString);
			if(pGameIdString == null || pGameIdString.equals("") || (lastRoomName != null && lastRoomName.equalsIgnoreCase(pGameIdString))){
				return;
			}
			lastRoomName = pGameIdString;
			// The invited listener is detached first, so the counter change this decline causes is
			// not handled again here.
			if(invitedPlayersListener != null && gamesReference != null){
				if(gamesReference.child(pGameIdString) != null){
					invitedIndex = -1;
					gamesReference.child(pGameIdString).child(INVITED_PLAYERS_KEY).removeEventListener(invitedPlayersListener);
					invitedPlayersListener = null;
				}
			}
			autoStart=false;
			lastRoomKey = pGameIdString;
			AppLog.log("GoogleGameManager declineFriendMatchOnline idGameMultiplayerString: *" + currentGameId + "*");
			// currentGameId and gameStarted decide between leaving one's own waiting room and
			// declining someone else's.
			if(currentGameId != null && currentGameId.equals(pGameIdString)){
				if(!gameStarted){
					deleteMe(true);
					if(getActivity() != null){
						AppLog.log("GoogleGameManager declineFriendMatchOnline DECLINE_INVITE_TO_PLAY_GAME_MULTIPLAYER");
						getActivity().showPopup(7);
					}
				}
			}else{
				declineInvite("GoogleGameManager declineFriendMatchOnline");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Reports opponentReady, which applyManagerProperty lowers when an opponent move arrives.
	 */
	public boolean isMultiplayerActive() {
		return opponentReady;
	}

	/**
	 * Adds the increment to the player's score on the given leaderboard.
	 */
	public final void submitLeaderboardScore(final int leaderboardIdInt,final int pLastIncrementScoreLeaderboardPlayer,final long pLastPuntiTotaliPlayer) {
		// Zero or negative increments are not submitted, and nothing is loaded.
		if (pLastIncrementScoreLeaderboardPlayer <= 0) {
			return;
		}
		try {
			if (!isSignedIn()) {
				errorState = 1;
				// not signed in, nothing can be submitted
				return;
			}
			errorState = -1;
			// Loads the player's own all-time public score (time span 2, collection 0), so the
			// increment is added to the larger of the server score and the stored base.
			GamesApi.getLeaderboardsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity())).loadCurrentPlayerLeaderboardScore(CustomApplication.getContext().getResources().getString(
					leaderboardIdInt), 2, 0).addOnSuccessListener(getActivity(), new OnSuccessListener<AnnotatedResult>() {
				@Override
				public void onSuccess(AnnotatedResult scoreResult) {
					if (scoreResult != null) {
						if (scoreResult.get() != null && ((PlayerScore) scoreResult.get()).getRawScore() != 0L) {
							long newScore = ((PlayerScore) scoreResult.get()).getRawScore();
							// Example: the server has 480, the stored base is 500 and the
							// increment is 20, so 520 is submitted; with a server score of 600 it
							// would be 620.
							if (newScore <= pLastPuntiTotaliPlayer) {
								newScore = pLastPuntiTotaliPlayer;
							}
							newScore += pLastIncrementScoreLeaderboardPlayer;
							submitScore(GoogleGameManager.this, leaderboardIdInt, newScore);
						} else {
							// A server score of 0, or no score, means a new player, who starts
							// from half of the top score plus the increment.
							initializeScoreNewPlayer(leaderboardIdInt, pLastIncrementScoreLeaderboardPlayer);
						}
					} else {
						// Without a result, or on the failure below, the stored base plus the
						// increment is submitted; with an empty base that is just the increment.
						submitScore(GoogleGameManager.this, leaderboardIdInt, pLastPuntiTotaliPlayer + pLastIncrementScoreLeaderboardPlayer);
					}
				}
			}).addOnFailureListener(getActivity(), new OnFailureListener() {
				@Override
				public void onFailure(Exception ex3) {
					submitScore(GoogleGameManager.this, leaderboardIdInt, pLastPuntiTotaliPlayer + pLastIncrementScoreLeaderboardPlayer);
				}
			});
		} catch (Exception e8s) {
			Log.e("Cirulla", "Exception GoogleGameManager updateLeaderboard");
			e8s.printStackTrace();
		}
	}


	/**
	 * Used to decline a multiplayer invite.
	 */
	public void declineInvite(String pCallerString) {
		try {
			AppLog.log("GoogleGameManager declineInvitePlayer sorgente: " + pCallerString);
			AppLog.log("GoogleGameManager declineInvitePlayer nextMatchmaker: " + lastRoomKey);
			AppLog.log("GoogleGameManager declineInvitePlayer gameStartBoolean: " + gameStarted);
			AppLog.log("GoogleGameManager declineInvitePlayer idGameMultiplayerString: " + currentGameId);
			String partitaDaSvincolareString = null;
			// Target room: the pending room key, else the session's game, once a game has started
			// or no current id exists; otherwise the current game id. currentGameId must not be
			// null here, or the exception is caught and nothing happens.
			if (gameStarted || currentGameId.equals("")) {
				// The pending room key wins; otherwise the room of the last received invite
				// notification is used.
				if (lastRoomKey != null && !lastRoomKey.equals("")) {
					partitaDaSvincolareString = lastRoomKey;
				} else {
					partitaDaSvincolareString = NotificheDiGiocoRicevuteManager.getInstance().getIdGame();
				}
			} else {
				partitaDaSvincolareString = currentGameId;
			}
			AppLog.log("GoogleGameManager declineInvitePlayer matchGameDeclineFriendReference gameIdToDeclineInvite: " + partitaDaSvincolareString);
			if (partitaDaSvincolareString == null || partitaDaSvincolareString.equals("")) {
				return;
			}
			AppLog.log("GoogleGameManager declineInvitePlayer matchGameDeclineFriendReference gameIdToDeclineInviteFinal: " + partitaDaSvincolareString);
			if (gamesReference == null) {
				return;
			}
			final String gameIdToDeclineInviteFinal = partitaDaSvincolareString;
			// getPlayerCount returns 2, and in a two-player room a decline ends the room. The room
			// node is therefore deleted outright, the matching notification cleared and the local
			// decline state reset, without a transaction.
			if (getPlayerCount() == 2) {
				AppLog.log("GoogleGameManager declineInvitePlayer onComplete false mGamesReference != null: " + (gamesReference != null));
				if (gamesReference != null) {
					if (gamesReference.child(gameIdToDeclineInviteFinal) != null) {
						AppLog.log("GoogleGameManager declineInvitePlayer onComplete false removeValue");
						gamesReference.child(gameIdToDeclineInviteFinal).removeValue();
					}
				}
				if (NotificheDiGiocoRicevuteManager.getInstance().getIdGame() != null && NotificheDiGiocoRicevuteManager.getInstance().getIdGame().equalsIgnoreCase(gameIdToDeclineInviteFinal)) {
					NotificheDiGiocoRicevuteManager.getInstance().clearNotification();
				}
				lastRoomName = gameIdToDeclineInviteFinal;
				abortCounter = 0;
				lastRoomKey = "";
				return;
			}
			AppLog.log("GoogleGameManager declineInvitePlayer matchGameDeclineFriendReference mGamesReference == null: " + (gamesReference == null));
			// For larger rooms the invited counter is lowered in a transaction, so concurrent
			// declines do not overwrite each other.
			gamesReference.child(gameIdToDeclineInviteFinal).child(INVITED_PLAYERS_KEY).runTransaction(new TransactionResult.Handler() {
				@Override
				public TransactionResult.Result doTransaction(MutableValue mutableData) {
					try {
						AppLog.log("GoogleGameManager declineInvitePlayer transaction mutableData: " + mutableData);
						// The retry timer is stopped first because this run is the attempt it
						// would have scheduled.
						CustomApplication.stopAbortDeclineInvitePlayersTimer();
						if (mutableData == null || mutableData.getValue(Integer.class) == null) {
							return TransactionResult.abort();
						}
						// Example: an invited-plus-creator count of 3 becomes 2. A null value
						// aborts, and onComplete decides whether to retry.
						int counterTemp = mutableData.getValue(Integer.class);
						counterTemp--;
						mutableData.setValue(counterTemp);
						return TransactionResult.success(mutableData);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return TransactionResult.abort();
				}

				@Override
				public void onComplete(DbError error, boolean committed, DbSnapshot currentData) {
					try {
						AppLog.log("GoogleGameManager declineInvitePlayer onComplete commit: " + committed);
						AppLog.log("GoogleGameManager declineInvitePlayer onComplete dataSnapshot: " + currentData);
						if (committed) {
							if (NotificheDiGiocoRicevuteManager.getInstance().getIdGame() != null && NotificheDiGiocoRicevuteManager.getInstance().getIdGame().equalsIgnoreCase(gameIdToDeclineInviteFinal)) {
								NotificheDiGiocoRicevuteManager.getInstance().clearNotification();
							}
							// A committed value of 1 leaves only the creator, so the room is
							// deleted, and the activity's invite state is reset when no other
							// invite notification is pending.
							if (currentData != null && currentData.getValue(Integer.class) != null && currentData.getValue(Integer.class) == 1) {
								AppLog.log("GoogleGameManager declineInvitePlayer onComplete removeValue");
								AppLog.log("GoogleGameManager declineInvitePlayer onComplete removeValue getIdGame() == null? " + (NotificheDiGiocoRicevuteManager.getInstance().getIdGame() == null));
								if (NotificheDiGiocoRicevuteManager.getInstance().getIdGame() != null) {
									AppLog.log("GoogleGameManager declineInvitePlayer onComplete removeValue getIdGame(): " + NotificheDiGiocoRicevuteManager.getInstance().getIdGame());
								}
								if (activityOf(GoogleGameManager.this) != null && (NotificheDiGiocoRicevuteManager.getInstance().getIdGame() == null || NotificheDiGiocoRicevuteManager.getInstance().getIdGame().equals(""))) {
									activityOf(GoogleGameManager.this).resetInviteState();
								}
								getGamesRef(GoogleGameManager.this).child(gameIdToDeclineInviteFinal).removeValue();
							}
							setLastRoomName(GoogleGameManager.this, gameIdToDeclineInviteFinal);
							setAbortCounter(GoogleGameManager.this, 0);
							setLastRoomKey(GoogleGameManager.this, "");
						} else {
							AppLog.log("GoogleGameManager declineInvitePlayer onComplete false removeGameBoolean: " + isRemoveGame(GoogleGameManager.this));
							AppLog.log("GoogleGameManager declineInvitePlayer onComplete false randomMatchMultiplayerBoolean: " + isAutoStart(GoogleGameManager.this));
							AppLog.log("GoogleGameManager declineInvitePlayer onComplete false counterAbortDeclineInvitePlayer: " + getAbortCounter(GoogleGameManager.this));
							AppLog.log("GoogleGameManager declineInvitePlayer onComplete false gameIdToDeclineInviteFinal: " + gameIdToDeclineInviteFinal);
							AppLog.log("GoogleGameManager declineInvitePlayer onComplete false getNumberPlayersVariantModeMultiplayerGame: " + getPlayerCount());
							// With two players a failed decrement still ends the room, the same
							// way as the shortcut above.
							if (getPlayerCount() == 2) {
								AppLog.log("GoogleGameManager declineInvitePlayer onComplete false mGamesReference != null: " + (getGamesRef(GoogleGameManager.this) != null));
								if (getGamesRef(GoogleGameManager.this) != null) {
									if (getGamesRef(GoogleGameManager.this).child(gameIdToDeclineInviteFinal) != null) {
										AppLog.log("GoogleGameManager declineInvitePlayer onComplete false removeValue");
										getGamesRef(GoogleGameManager.this).child(gameIdToDeclineInviteFinal).removeValue();
									}
								}
								if (NotificheDiGiocoRicevuteManager.getInstance().getIdGame() != null && NotificheDiGiocoRicevuteManager.getInstance().getIdGame().equalsIgnoreCase(gameIdToDeclineInviteFinal)) {
									NotificheDiGiocoRicevuteManager.getInstance().clearNotification();
								}
								setLastRoomName(GoogleGameManager.this, gameIdToDeclineInviteFinal);
								setAbortCounter(GoogleGameManager.this, 0);
								setLastRoomKey(GoogleGameManager.this, "");
							} else {
								// Failed transaction retries through checkAbort unless the
								// wait state, snapshot and counter of 10 show retrying should
								// stop; then the local state is cleared instead.
								if ((!isRemoveGame(GoogleGameManager.this) && isAutoStart(GoogleGameManager.this)) || currentData == null || currentData.getValue() != null || getAbortCounter(GoogleGameManager.this) != 10) {
									checkAbort(GoogleGameManager.this, gameIdToDeclineInviteFinal, 2, 4);
								} else {
									if (NotificheDiGiocoRicevuteManager.getInstance().getIdGame() != null && NotificheDiGiocoRicevuteManager.getInstance().getIdGame().equalsIgnoreCase(gameIdToDeclineInviteFinal)) {
										NotificheDiGiocoRicevuteManager.getInstance().clearNotification();
									}
									setLastRoomName(GoogleGameManager.this, gameIdToDeclineInviteFinal);
									setAbortCounter(GoogleGameManager.this, 0);
									setLastRoomKey(GoogleGameManager.this, "");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			Log.e("Cirulla", "Exception GoogleGameManager declineInvitePlayer");
			ex.printStackTrace();
		}
	}

	/**
	 * True only when a participant sits at the given table position and is online; no such
	 * participant gives false.
	 */
	public boolean isParticipantActive(byte pAbortId) {
		try {
			int position = 0;
			while (position < participants.length) {
				if (participants[position] != null && participants[position].getTablePosition() == pAbortId) {
					break;
				}
				position++;
			}
			if (position >= participants.length) {
				return false;
			}
			return participants[position].isOnline();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

    /**
     * Questo metodo aggiorna la classifica del giocatore leader
     */
    public final void updateLeaderboardLeader(final int leaderboardRes, final int points, final long currentScore,
                                        final boolean sottoscrizioneClassifiche) {
        try {
            // Nothing is submitted for zero or negative points.
            if (points <= 0) {
                return;
            }
            if (!isSignedIn()) {
                errorState = 1;
                return;
            }
            errorState = -1;
            // Carico dall'account solamente il punteggio del giocatore
            Task<AnnotatedResult> task = GamesApi.getLeaderboardsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity())).
                    loadCurrentPlayerLeaderboardScore(
                            CustomApplication.getContext().getResources().getString(leaderboardRes),
                            2,
                            0);
            // Both callbacks are bound to the activity, so they are dropped if the activity stops
            // first.
            task.addOnSuccessListener(getActivity(), new OnSuccessListener<AnnotatedResult>() {
                @Override
                public void onSuccess(AnnotatedResult s) {
                    if (s != null) {
                        if (s.get() != null) {
                            long rawScore = ((PlayerScore) s.get()).getRawScore();
                            // With a positive stored score, checkBonusPlayerLeader receives the larger of
                            // the stored and local scores. For example, a stored 120 against a
                            // local 100 passes 120.
                            if (rawScore > 0) {
                                if (rawScore > currentScore) {
                                    GoogleGameManager.checkBonusPlayerLeader(GoogleGameManager.this, leaderboardRes, points, rawScore, sottoscrizioneClassifiche);
                                } else {
                                    GoogleGameManager.checkBonusPlayerLeader(GoogleGameManager.this, leaderboardRes, points, currentScore, sottoscrizioneClassifiche);
                                }
                            } else {
                                // A stored score that is not positive counts as no entry, so the
                                // local total plus the points is sent without the catch-up bonus.
                                // Example: local 100 and 15 points submit 115.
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
            task.addOnFailureListener(getActivity(), new OnFailureListener() {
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
            // Declines are announced only before the game starts; afterwards the method returns
            // without sending.
            if (!gameStarted) {
                if (displayNamesInvited != null && displayNamesInvited.size() != 0) {
                    String displayNameSinglePlayerString;
                    String killAppdeclineOtherPlayerString = "";
                    // With declineAll, the ids of all invited players are joined with "_" into one
                    // list that every notice carries. Example: the lines "name - id1" and "id2"
                    // give "id1_id2".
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
                    // Each invited player gets one notice with the current room id;
                    // sendDeclineNotification skips empty ids, the local player and an empty room
                    // id.
                    for (Object anInvited : displayNamesInvited) {
                        displayNameSinglePlayerString = (String) anInvited;
                        if (displayNameSinglePlayerString.trim().contains(" - "))
                            displayNameSinglePlayerString = displayNameSinglePlayerString.trim().split(" - ")[1];
                        else
                            displayNameSinglePlayerString = displayNameSinglePlayerString.trim();

                        AppLog.log("GoogleGameManager declineInvitePlayerToPlay displayNameSinglePlayer: " + displayNameSinglePlayerString);
                        // INVIO LA NOTIFICA
                        // Le informo che ho declinato l'invito mando anche l'idGame della partita
                        // currentGameId ad altri utenti online
                        sendDeclineNotification(displayNameSinglePlayerString, currentGameId, killAppdeclineOtherPlayerString);
                    }
                    // With no invited players the method reaches no send at all.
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
    public boolean isSignedIn() {
        try {
            if (getActivity() != null) {
                // Only checks for a cached Google account through GoogleSignIn; no network call is
                // made.
                boolean k = GoogleSignIn.getLastSignedInAccount(getActivity()) != null;
                return k;
            } else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rebuilds or updates the participants from the room's info string: tokens such as
     * "name_display_flag_..." joined by "_cirulla_", where a flag of "1" means online. Before the
     * start the array is refilled in token order, and the game starts once the room is full. After
     * the start only players turning offline are handled, and the game ends when too few remain.
     */
    public final void updateParticipants(String participantsPlayerIdsString) {
        try {
            // A null or empty info value is ignored.
            if (participantsPlayerIdsString == null || participantsPlayerIdsString.equals("")) {
                return;
            }
            AppLog.log("GoogleGameManager updateParticipants gameStartBoolean: " + gameStarted);
            if (gameStarted) {
                // Partita in corso: gestisco solo i partecipanti che risultano offline
                int counterOnlinePreAggiornamento = 0;
                // Online count before this update, compared below with the new tokens.
                for (int i = 0; i < participants.length; i++) {
                    if (participants[i] != null) {
                        if (participants[i].isOnline()) {
                            counterOnlinePreAggiornamento++;
                        }
                    }
                }
                // Estraggo tutti i dati dei partecipanti
                String[] splitString = participantsPlayerIdsString.split("_cirulla_");
                AppLog.log("GoogleGameManager updateParticipants splitString.length: " + splitString.length);
                int counterOnline = 0;
                boolean checkStatus = false;
                // Each token is split on "_"; only tokens with at least three fields are checked.
                for (String splitSingleParticipantString : splitString) {
                    // Estraggo i dati di ogni singolo partecipante
                    AppLog.log("GoogleGameManager updateParticipants token: " + splitSingleParticipantString);
                    String[] splitSinglePrticipantDataString = splitSingleParticipantString.split("_");
                    if (splitSinglePrticipantDataString.length >= 3) {
                        AppLog.log("GoogleGameManager updateParticipants splitSingleParticipantString[0]: " + splitSinglePrticipantDataString[0]);
                        AppLog.log("GoogleGameManager updateParticipants splitSingleParticipantString[1]: " + splitSinglePrticipantDataString[1]);
                        AppLog.log("GoogleGameManager updateParticipants splitSingleParticipantString[2]: " + splitSinglePrticipantDataString[2]);

                        // A flag other than "1" marks that player offline locally, once;
                        // checkStatus records that something changed.
                        if (!splitSinglePrticipantDataString[2].equals("1")) {
                            // SE SONO QUI CHI HO PASSATO MI RISULTA OFFLINE
                            // ALLORA DEVO GESTIRE L'OFFLINE DEL GIOCATORE
                            for (int i = 0; i < participants.length; i++) {
                                if (participants[i] != null) {
                                    if (participants[i].getDisplayName().equals(splitSinglePrticipantDataString[1])) {
                                        if (participants[i].isOnline()) {
                                            // Imposto offline il partecipante
                                            setParticipantOffline(splitSinglePrticipantDataString[1]);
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
                // More online tokens than before means someone came back or joined, not a
                // departure, so the event is ignored.
                if (counterOnlinePreAggiornamento > 0) {
                    // Allora anche prima di gestire questo evento, i partecipanti erano attivi
                    if (counterOnline > counterOnlinePreAggiornamento) {
                        // Ci sono più partecipanti online di prima: non gestisco l'evento
                        return;
                    }
                }
                // No one went offline, so there is nothing to do.
                if (!checkStatus) {
                    return;
                }
                // While gameStarted or autoStart holds, the match goes on with at least two online
                // tokens; otherwise it goes on while the invited value exceeds the online count.
                // Example: two tokens, one now offline, leave counterOnline at 1, so the game is
                // cancelled and the room node removed.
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
                    // cancelGame(false) treats this as the other side leaving; then the room is
                    // forgotten and deleted.
                    cancelGame(false);
                    currentGameId = "";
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
                for (int i = 0; i < participants.length; i++) {
                    // Before the start the array is rebuilt from scratch, so players who left drop
                    // out.
                    participants[i] = null;
                }
                List<String> lista = new ArrayList<String>();
                AppLog.log("GoogleGameManager updateParticipants participants: " + participantsPlayerIdsString);
                AppLog.log("GoogleGameManager updateParticipants SEPARATOR: " + "_cirulla_");

                if (participantsPlayerIdsString.indexOf("_cirulla_") >= 0) {
                    String[] splitString = participantsPlayerIdsString.split("_cirulla_");

                    AppLog.log("GoogleGameManager updateParticipants splitString.length: " + splitString.length);
                    AppLog.log("GoogleGameManager updateParticipants displayNamePlayersInvited.size(): " + displayNamesInvited.size());
                    AppLog.log("GoogleGameManager updateParticipants invitedPlayersDatabaseValue: " + invitedIndex);

                    // The room counts as full when the token count equals getPlayerCount, or when
                    // it equals a positive invited value. Example:
                    // "a_n1_1_45_3_cirulla_b_n2_1_45_7" gives two tokens, so gameStarted becomes
                    // true.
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
                            if (getActivity() != null && getActivity().getApplication() != null) {
                                ((CustomApplication) getActivity().getApplication()).stopCloseRoomForTimeoutTimer("updateParticipants");
                            }
                        } else {
                            // La partita non è ancora iniziata, serve sempre valutare se sono in attesa
                            if ((splitString.length > 1)) {
                                if (getActivity() == null || !((CustomApplication) this.getActivity().getApplication()).isCloseRoomRunning()) {
                                    if (getActivity() != null && getActivity().getApplication() != null) {
                                        ((CustomApplication) getActivity().getApplication()).startCloseRoomForTimeoutTimer("updateParticipants");
                                    }
                                }
                            }
                        }
                    }
                    // Token order gives the room position: the first token is room position 0 and
                    // the second is room position 1.
                    int counter = 0;
                    for (String token : splitString) {
                        AppLog.log("GoogleGameManager updateParticipants token: " + token);

                        AppLog.log("GoogleGameManager updateParticipants counter: " + counter);

                        addParticipantMultiplayer(counter, token);
                        counter++;

                        AppLog.log("GoogleGameManager updateParticipants getDisplayNameUserPlayer: " + getDisplayNameUserPlayer());
                        // A token containing the local display name is marked with a trailing "_1"
                        // for the list shown on screen, and the others with "_0".
                        int token2Index = token.indexOf(getDisplayNameUserPlayer());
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
                        // A full room moves on to seat assignment through handleSeedRoom.
                        handleSeedRoom();
                    }
                } else {
                    if (getActivity() != null && getActivity().getApplication() != null) {
                        ((CustomApplication) getActivity().getApplication()).stopCloseRoomForTimeoutTimer("updateParticipants");
                    }
                    // A single token means only one player is in the room, so the close-room
                    // countdown is stopped and that player fills slot 0.
                    addParticipantMultiplayer(0, participantsPlayerIdsString);

                    int participantsPlayerIdsStringIndex = participantsPlayerIdsString.indexOf(getDisplayNameUserPlayer());
                    lista.add(participantsPlayerIdsString + "_" + (participantsPlayerIdsStringIndex == -1 ? "0" : "1"));
                }
                AppLog.log("GoogleGameManager updateParticipants lista: " + lista);
                if (getActivity() != null) {
                    getActivity().updateParticipantsList(lista);
                }
                // An info string that yields no tokens at all ends the room as a direct cancel.
                if (lista.size() == 0) {
                    cancelGame(true);
                    currentGameId = "";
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
            // A match already torn down by cancelGame is not left twice.
            if (removeGame)
                return;

            // The order matters: the decline and the notices to the invited players use
            // currentGameId and gameStarted, which the info cleanup inside deleteMe may clear.
            declineAll = secondaDailProgressDeclineApp;
            // Rimuovo l'utente dall'invitato
            getInstance().declineInvite("GoogleGameManager deleteGame");
            // Informo gli invitati
            getInstance().declineInvitePlayerToPlay();
            // deleteMe tears down the listeners and removes this player from the lobby and the
            // info list.
            getInstance().deleteMe(true);
            // Aggiorno la lista
            if (secondaDailProgressDeclineApp && getActivity() != null) {
                getActivity().refreshGameList();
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
            // Written once per session: a stored id means the entry already exists.
            if (idUserOnline != null && !idUserOnline.equals("")) {
                return;
            }
            // Without a Firebase user nothing is written.
            if (!hasUser()) {
                return;
            }
            // The user's entry in the cache store is keyed by displayNameUserPlayer and stores the display
            // name and the current time in milliseconds.
            idUserOnline = displayNameUserPlayer;
            if (cacheStore != null) {
                if (idUserOnline != null && !idUserOnline.equals("")) {
                    cacheStore.child(idUserOnline).child("displayName").setValue(nameUserPlayer);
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
            if (gameStarted || lastRoomKey == null || currentGameId.equals("") || inviteReference == null)
                return;

            // Lowers the lobby count by one for this player, setting the lobby to "none" when no
            // one is left, and deletes the room after the commit when it is empty and not the
            // pending room. Example: "2_cirulla_K_cirulla_nick" becomes "1_cirulla_K_cirulla_"
            // followed by this player's display name.
            inviteReference.runTransaction(new TransactionResult.Handler() {
                // The room to delete once the lobby's new value is committed.
                String roomToRemove;

                @Override
                public TransactionResult.Result doTransaction(MutableValue mutableData) {
                    try {
                        // Reset on each run because the database may call the handler several
                        // times; only the last run's choice reaches onComplete.
                        roomToRemove = null;
                        if (GoogleGameManager.activityOf(GoogleGameManager.this) != null && GoogleGameManager.activityOf(GoogleGameManager.this).getApplication() != null) {
                            ((CustomApplication) GoogleGameManager.activityOf(GoogleGameManager.this).getApplication()).stopDeleteMatchMakerTimer();
                        }
                        AppLog.log("GoogleGameManager deleteMMatchMaker doTransaction mutableData: " + mutableData);
                        AppLog.log("GoogleGameManager deleteMMatchMaker doTransaction idGameMultiplayerString: " + GoogleGameManager.getRoomKey(GoogleGameManager.this));
                        AppLog.log("GoogleGameManager deleteMMatchMaker doTransaction nextMatchmaker: " + GoogleGameManager.getLastRoomKey(GoogleGameManager.this));

                        // A null lobby value aborts, and onComplete hands the abort to checkAbort
                        // for a retry.
                        if (mutableData == null || mutableData.getValue(String.class) == null)
                            return TransactionResult.abort();

                        // A lobby entry for another room is committed unchanged.
                        if (mutableData.getValue(String.class).indexOf(GoogleGameManager.getRoomKey(GoogleGameManager.this)) != -1) {
                            String[] tokens = mutableData.getValue(String.class).split("_cirulla_");
                            // A seconda di quanti sono, allora scelgo al meglio cosa farne
                            if (tokens.length < 3) {
                                // An entry with fewer than three fields is committed unchanged.
                                return TransactionResult.success(mutableData);
                            }
                            int counter = 0;
                            try {
                                counter = Integer.parseInt(tokens[0]);
                                counter -= 1;
                                AppLog.log("GoogleGameManager deleteMMatchMaker doTransaction counter: " + counter);
                                // A count reaching 0 means nobody is waiting in this room any
                                // more.
                                if (counter == 0) {
                                    // Nessuno è in attesa
                                    mutableData.setValue("none");
                                } else {
                                    // Imposto il valore alla room in uscita e al matchmaker uscente
                                    mutableData.setValue(counter + "_cirulla_" + GoogleGameManager.getRoomKey(GoogleGameManager.this) + "_cirulla_" + GoogleGameManager.this.getDisplayNameUserPlayer());
                                }
                                AppLog.log("GoogleGameManager deleteMMatchMaker doTransaction mGamesReference != null: " + (GoogleGameManager.getGamesRef(GoogleGameManager.this) != null));
                                AppLog.log("GoogleGameManager deleteMMatchMaker doTransaction mGamesReference.child(idGameMultiplayerString) != null: " + (GoogleGameManager.getGamesRef(GoogleGameManager.this).child(GoogleGameManager.getRoomKey(GoogleGameManager.this)) != null));
                                // The room node is removed only when nobody is waiting and the
                                // room is not the one recorded as the last room key. This keeps
                                // the room currently handed out by the matchmaker. The removal
                                // waits for the commit in onComplete.
                                if (counter == 0 &&
                                        !GoogleGameManager.getRoomKey(GoogleGameManager.this).equalsIgnoreCase(GoogleGameManager.getLastRoomKey(GoogleGameManager.this)) &&
                                        GoogleGameManager.getGamesRef(GoogleGameManager.this) != null &&
                                        GoogleGameManager.getGamesRef(GoogleGameManager.this).child(GoogleGameManager.getRoomKey(GoogleGameManager.this)) != null) {
                                    roomToRemove = GoogleGameManager.getRoomKey(GoogleGameManager.this);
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
                        // A commit resets the retry counter. An abort or failure
                        // instead applies a -1 adjustment through checkAbort.
                        if (committed) {
                            GoogleGameManager.this.mCounterDeleteMatchMaker = 0;
                            if (roomToRemove != null) {
                                AppLog.log("GoogleGameManager deleteMMatchMaker onComplete mGamesReference.child(idGameMultiplayerString).removeValue()");
                                GoogleGameManager.getGamesRef(GoogleGameManager.this).child(roomToRemove).removeValue();
                            }
                        } else {
                            GoogleGameManager.checkAbort(GoogleGameManager.this, GoogleGameManager.getRoomKey(GoogleGameManager.this), -1, 0);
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
            AppLog.log("GoogleGameManager killAppNotification participantMultiplayerArray != null: " + (participants != null));
            Participant sMess = findParticipantByTable((byte) 1);
            if (sMess == null) {
                return;
            }
            int i = 0;
            while (participants != null && i < participants.length) {
                if (participants[i] != null) {
                    if (!participants[i].getDisplayName().equals(getDisplayNameUserPlayer())) {
                        sendKillAppNotification(participants[i].getDisplayName());
                    }
                }
                i++;
            }
            AppLog.log("GoogleGameManager killAppNotification displayNamePlayersInvited: " + displayNamesInvited);
            if (displayNamesInvited == null || displayNamesInvited.size() == 0) {
                return;
            }
            String displayNameSinglePlayerString;
            // Invited lines use the part after " - ", as the invite did.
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

            // A second call after the teardown does nothing.
            if (this.removeGame)
                return;

            // cancelGame comes first: it raises removeGame, detaches the listeners and closes the
            // match screen. Before the start the lobby entry is lowered, and then
            // removeSelfFromInfo takes this player out of the info list, reading the removeGame
            // flag cancelGame just set.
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
            AppLog.log("GoogleGameManager killAppNotification idGameMultiplayerString: " + currentGameId);

            String topic = "cirulla" + displayNamePlayer;

            JSONObject notification = new JSONObject();
            JSONObject notifcationBody = new JSONObject();
            JSONObject data = new JSONObject();
            JSONObject android = new JSONObject();
            try {
                // The notice carries the sender's own display name and the current room id, so the
                // receiver can tell who left which room.
                data.put("positionRoomPlayerKillApp", getDisplayNameUserPlayer());
                data.put("idGame", currentGameId);

                android.put("priority", "high");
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

    /**
     * Removes this player's token from the room's info string. A started room with fewer than two
     * other online players, or an unstarted room with fewer than two participants, is deleted
     * outright. Otherwise a transaction edits the string and deletes the room when the edit leaves
     * it empty. The shortcuts and the committed edit clear the room state and join any pending
     * friend room through findFriendMatchOnline.
     */
    public void removeSelfFromInfo(boolean option) {
        try {
            AppLog.log("GoogleGameManager deleteMeInInfo idGameMultiplayerString: " + this.currentGameId);
            AppLog.log("GoogleGameManager deleteMeInInfo gameStartBoolean: " + this.gameStarted);
            AppLog.log("GoogleGameManager deleteMeInInfo removeGameBoolean: " + this.removeGame);
            AppLog.log("GoogleGameManager deleteMeInInfo counterPlayerInMultiplayerGame: " + this.activePlayers);
            // With no current game there is nothing to leave, so the state is reset and the search
            // restarts at once. A null currentGameId throws here and ends up in the outer catch.
            boolean emptyGameId = this.currentGameId.equals("");
            if (emptyGameId) {
                this.gameStarted = false;
                this.currentGameId = "";
                findFriendMatchOnline("deleteMeInInfo");
                return;
            }

            boolean removeGame = this.removeGame;
            // removeGame is raised by cancelGame, which deleteMe calls first, so these shortcuts
            // apply when leaving.
            if (removeGame && this.gameStarted && this.activePlayers < 2) {
                if (gamesReference != null && !this.currentGameId.equals("") && gamesReference.child(this.currentGameId) != null) {
                    gamesReference.child(this.currentGameId).removeValue();
                }

                mCounterDeleteMeInInfo = 0;
                this.gameStarted = false;
                this.currentGameId = "";

                findFriendMatchOnline("deleteMeInInfo onComplete 1");
                return;
            } else if (removeGame && !this.gameStarted) {
                // Counts filled slots; before the start, a single remaining player means the room
                // can go.
                if (participants != null && participants.length > 0) {
                    int participantCount = 0;
                    for (int index = 0; index < participants.length; index++) {
                        if (participants[index] != null) {
                            participantCount++;
                        }
                    }

                    if (participantCount < 2) {
                        if (gamesReference != null && !this.currentGameId.equals("") && gamesReference.child(this.currentGameId) != null) {
                            gamesReference.child(this.currentGameId).removeValue();
                        }

                        mCounterDeleteMeInInfo = 0;
                        this.gameStarted = false;
                        this.currentGameId = "";

                        findFriendMatchOnline("deleteMeInInfo onComplete 1");
                        return;
                    }
                }
            }

            boolean hasGamesReference = gamesReference != null;
            AppLog.log("GoogleGameManager deleteMeInInfo mGamesReference != null: " + hasGamesReference);

            // With two or more players the info string is edited in a transaction, so a concurrent
            // join or leave is not lost.
            gamesReference.child(this.currentGameId).child(INFO_KEY).runTransaction(new TransactionResult.Handler() {
                @Override
                public TransactionResult.Result doTransaction(MutableValue mutableData) {

                    try {

                        if (activityOf(GoogleGameManager.this)!=null &&
                                activityOf(GoogleGameManager.this).getApplication()!=null) {
                            ((CustomApplication) activityOf(GoogleGameManager.this).getApplication()).stopDeleteMeInInfoTimer();
                        }

                        AppLog.log("GoogleGameManager deleteMeInInfo INFO_MULTIPLAYER_DB doTransaction: " + mutableData);

                        // A null info value aborts, and onComplete then decides between giving up
                        // and retrying.
                        if (mutableData == null || mutableData.getValue(String.class) == null) {
                            return TransactionResult.abort();
                        }

                        // The option flag is passed to buildMessage as its next-card argument.
                        String builtMessage = buildPlayerMessage(GoogleGameManager.this, mutableData.getValue(String.class), getDisplayNameUserPlayer(), option);

                        // An empty result means nobody else is left, so the room node is deleted
                        // from inside the handler and the room state cleared.
                        if (builtMessage == null || builtMessage.equals("")) {
                            AppLog.log("GoogleGameManager deleteMeInInfo INFO_MULTIPLAYER_DB idGameMultiplayerString removeValue: " + getRoomKey(GoogleGameManager.this));
                            getGamesRef(GoogleGameManager.this).child(getRoomKey(GoogleGameManager.this)).removeValue();

                            setRoomKey(GoogleGameManager.this, "");
                            setGameStarted(GoogleGameManager.this, false);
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
                public void onComplete(DbError databaseError, boolean committed, DbSnapshot currentData) {

                    try {
                        AppLog.log("GoogleGameManager deleteMeInInfo INFO_MULTIPLAYER_DB onComplete committed: " + committed);

                        // On commit the counter resets and any pending friend room is joined.
                        if (committed) {
                            setCounterDeleteMeInInfo(GoogleGameManager.this, 0);
                            setGameStarted(GoogleGameManager.this, false);
                            setRoomKey(GoogleGameManager.this, "");

                            findFriendMatchOnline("deleteMeInInfo onComplete 1");
                        } else if (isRemoveGame(GoogleGameManager.this) && currentData != null && currentData.getValue() == null
                                && getCounterDeleteMeInInfo(GoogleGameManager.this) > 3) {
                            // The room is gone (null data) after more than three retries while
                            // leaving, so the leave is treated as done.
                            setCounterDeleteMeInInfo(GoogleGameManager.this, 0);
                            setGameStarted(GoogleGameManager.this, false);
                            setRoomKey(GoogleGameManager.this, "");

                            findFriendMatchOnline("deleteMeInInfo onComplete 2");
                        } else {
                            // Any other failed commit is passed to checkAbort with position
                            // -1 and mode 1.
                            checkAbort(GoogleGameManager.this, getRoomKey(GoogleGameManager.this), -1, 1);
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

    public final void updateTopicSubscription() {
        try {
            // Subscribes to the topic formed from the prefix and the display name, where other
            // clients send invites and notices; the listener objects only record and log the
            // result.
            FirebaseMessaging.getInstance().subscribeToTopic("cirulla" + getInstance().getDisplayNameUserPlayer())
                    .addOnCompleteListener(new TopicCompleteListener(this))
                    .addOnSuccessListener(new TopicSuccessListener(this)).addOnFailureListener(new TopicFailureListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one decline notice to an invited player's topic. Nothing is sent for an empty name,
     * the local player's own name or an empty room id.
     */
    public void sendDeclineNotification(String displayNamePlayer, String idGameMultiplayerStringParam, String killAppdeclineOtherPlayerString) {
        AppLog.log("GoogleGameManager deleteNotification displayNamePlayersInvited: " + this.displayNamesInvited);
        AppLog.log("GoogleGameManager deleteNotification displayNamePlayer: " + displayNamePlayer);
        AppLog.log("GoogleGameManager deleteNotification idGameMultiplayerStringParam: " + idGameMultiplayerStringParam);
        AppLog.log("GoogleGameManager deleteNotification getDisplayNameUserPlayer(): " + getDisplayNameUserPlayer());
        AppLog.log("GoogleGameManager deleteNotification killAppdeclineOtherPlayerString: " + killAppdeclineOtherPlayerString);

        if (displayNamePlayer == null || displayNamePlayer.equals("")) {
            return;
        }

        if (displayNamePlayer.equals(getDisplayNameUserPlayer())) {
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
            dat.put("declineInvitePlayerToPlay",  getDisplayNameUserPlayer());

            // The joined id list from declineInvitePlayerToPlay is added only when present.
            if (killAppdeclineOtherPlayerString != null && !killAppdeclineOtherPlayerString.equals("")) {
                dat.put("displayNamePlayerKillApp", killAppdeclineOtherPlayerString);
            }

            android.put("priority", "high");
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
     * Reads the player's level from the "livelloDiGioco" snapshot and stores it in AppPreferences.
     * The snapshot holds the level as decimal text: the bytes of "12" set level 12. An open
     * failure shows an error on the activity; empty content or non-numeric text leaves the level
     * as it was.
     */
    public final void loadLivelloSnapshot() {

        try {
            if (this.getActivity() == null || GoogleSignIn.getLastSignedInAccount(this.getActivity()) == null) {
                return;
            }

            AppLog.log("GoogleGameManager loadLivelloSnapshot");
            SnapshotsClient snapshotsClient = GamesApi.getSnapshotsClient(this.getActivity(), GoogleSignIn.getLastSignedInAccount(this.getActivity()));
            if (snapshotsClient == null) {
                return;
            }


            // Opens with create set to true, so a first run makes an empty snapshot.
            Task<SnapshotsClient.DataOrConflict<Snapshot>> task = snapshotsClient.open("livelloDiGioco", true, 3);
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                    AppLog.log("GoogleGameManager loadLivelloSnapshot onFailure");


                    Log.e("NOTIFICATION TAG", "Error while opening Snapshot.", e);

                    if (activityOf(GoogleGameManager.this)!=null) {
                        activityOf(GoogleGameManager.this).showError(true, "GoogleGameManager loadLivelloSnapshot onFailure");
                    }
                }
            }).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                        @Override
                        public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {

                            try {
                                // When open failed, getResult throws and is caught, so the success
                                // listener below gets null; a conflict also gives null data, so
                                // nothing is read.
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
                            // Empty content leaves valoreLong at 0 and the stored level untouched.
                            if (valore != null && valore.length > 0) {

                                String valoreString = new String(valore);
                                AppLog.log("GoogleGameManager loadLivelloSnapshot valoreString: *" + valoreString + "*");

                                if (!valoreString.equals("")) {
                                    try {
                                        // Non-numeric text throws and is only logged.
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
            // Returns the info string without displayNameParticipant, or the string unchanged when
            // the name is empty or absent; callers write the result back in a transaction and
            // treat "" as an empty room. It runs inside transaction handlers, so its side effects
            // (offline marks, screen updates, cancelGame) happen each time a handler runs.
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

            // A name that is not in the string at all leaves the list untouched.
            if (participantsString.indexOf(displayNameParticipant) == -1) {
                return participantsString;
            } else if (this.gameStarted) {

                // After the start, tokens flagged "0" are first marked offline locally.
                String resultString = "";
                String splitString[] = participantsString.split("_cirulla_");
                AppLog.log("GoogleGameManager deleteParticipant splitString.length: " + splitString.length);
                for (String token : splitString) {
                    AppLog.log("GoogleGameManager deleteParticipant token: " + token);
                    String splitSingleParticipantString[] = token.split(Pattern.quote("_"));
                    if (splitSingleParticipantString.length >= 3) {

                        AppLog.log("GoogleGameManager deleteParticipant splitSingleParticipantString[0]: " + splitSingleParticipantString[0]);
                        AppLog.log("GoogleGameManager deleteParticipant splitSingleParticipantString[1]: " + splitSingleParticipantString[1]);
                        AppLog.log("GoogleGameManager deleteParticipant splitSingleParticipantString[2]: " + splitSingleParticipantString[2]);

                        if (splitSingleParticipantString[2].equals("0")) {
                            setParticipantOffline(splitSingleParticipantString[1]);
                        }
                    }
                }

                Participant participant;
                // Local participants whose display name no longer appears in any token are also
                // marked offline.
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
                            setParticipantOffline(this.participants[index].getDisplayName());
                        }
                    }
                }

                // The string is rebuilt from the array only while the local player at table
                // position 1 is online; otherwise the game is cancelled and the input returned as
                // it is.
                byte ordineDelTavolo = 1;
                Participant tablePlayer = this.findParticipantByTable(ordineDelTavolo);
                if (tablePlayer!=null && tablePlayer.isOnline()) {
                    int counterMatchOnline = 0;
                    for (int index = 0; index < this.participants.length; index++) {
                        participant = this.participants[index];
                        if (participant!=null && participant.getDisplayName()!=null && !this.participants[index].getDisplayName().equals("")) {
                            AppLog.log("GoogleGameManager deleteParticipant participant getDisplayName: " + this.participants[index].getDisplayName());
                            AppLog.log("GoogleGameManager deleteParticipant participant isOnline: " + this.participants[index].isOnline());


                            // The leaving player is marked offline here; if it is an online
                            // opponent, the activity shows the room update first, on the UI
                            // thread.
                            if (this.participants[index].getDisplayName().equals(displayNameParticipant)) {
                                // E' l'avversario che ha abbandonato la partita
                                if (getActivity() != null && this.participants[index].getTablePosition() != ordineDelTavolo &&
                                        this.participants[index].isOnline()) {
                                    final Participant participantFinal = this.participants[index];
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activityOf(GoogleGameManager.this).onRoomUpdate((participantFinal.getLabel() != null && !participantFinal.getLabel().trim().equals("")) ? participantFinal.getLabel().trim() : participantFinal.getDisplayName(), participantFinal.getTablePosition());
                                            }
                                        });
                                    }
                                }

                                this.participants[index].setOnline(false);
                            }

                            if (!resultString.equals("")) {
                                resultString += "_cirulla_";
                            }

                            // Rebuilt tokens keep only three fields, label_display_flag, so the
                            // version and level fields are not carried over. In a two-player room
                            // one departure leaves one player online, so the result is "" and the
                            // caller deletes the room.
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
                    AppLog.log("GoogleGameManager deleteParticipant getDisplayNameUserPlayer(): " + getDisplayNameUserPlayer());


                    // The game ends when the leaver is the local player or at most one player
                    // stays online.
                    if (displayNameParticipant.equals(getDisplayNameUserPlayer()) || counterMatchOnline <= 1) {
                        cancelGame(devoEffettuareIlNextCardBool);
                    }

                    AppLog.log("GoogleGameManager deleteParticipant result: " + resultString);
                    return counterMatchOnline > 1
                            ? resultString
                            : "";
                } else {
                    cancelGame(false);
                    return participantsString;
                }
            } else if (participantsString.indexOf("_cirulla_") >= 0) {

                // Before the start, the entry whose display name (its second field) is the
                // leaving player's is dropped.
                List lista = new ArrayList();
                String resultDeletePayarticipantString = "";
                String splitString[] = participantsString.split("_cirulla_");

                for (String token : splitString) {
                    String splitSingleParticipantString[] = token.split(Pattern.quote("_"));
                    // Entries with fewer than two fields are kept. Example:
                    // "a_n1_1_cirulla_b_n2_1" without n2 gives "a_n1_1".
                    if (splitSingleParticipantString.length < 2 || !splitSingleParticipantString[1].equals(displayNameParticipant)) {
                        if (!resultDeletePayarticipantString.equals("")) {
                            resultDeletePayarticipantString = resultDeletePayarticipantString + "_cirulla_";
                        }
                        lista.add(token);
                        resultDeletePayarticipantString += token;
                    }
                }

                // With one token left before the start, the close-room countdown is stopped.
                if (!this.gameStarted && lista.size() == 1 && this.getActivity() != null &&
                        this.getActivity().getApplication() != null) {
                    ((CustomApplication) this.getActivity().getApplication()).stopCloseRoomForTimeoutTimer("deleteParticipant");
                }

                AppLog.log("GoogleGameManager deleteParticipant lista: " + lista);

                return resultDeletePayarticipantString;

            } else {
                List lista = new ArrayList();

                // A single token is dropped, giving "", only when its second field is the name.
                String splitSingleParticipantString[] = participantsString.split(Pattern.quote("_"));
                if (splitSingleParticipantString.length >= 2 && splitSingleParticipantString[1].equals(displayNameParticipant)) {
                    return "";
                } else {
                    return participantsString;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return participantsString;
    }

    /**
     * Loads the "sfidanti" snapshot into ChallengeStore, creating the snapshot if absent; an empty
     * snapshot is passed on as an empty string.
     */
    public final void loadChallengerSnapshot() {

        try {
            if (this.getActivity() == null || GoogleSignIn.getLastSignedInAccount(this.getActivity()) == null) {
                return;
            }

            SnapshotsClient snapshotsClient = GamesApi.getSnapshotsClient(this.getActivity(), GoogleSignIn.getLastSignedInAccount(this.getActivity()));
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

                            // A failed open makes getResult throw here; the continuation task then
                            // fails and the success listener does not run.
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

                                String valoreString = "";
                                // No bytes give an empty string, which ChallengeStore receives as
                                // it is.
                                if (valore != null && valore.length > 0) {

                                    valoreString = new String(valore);
                                }

                                AppLog.log("GoogleGameManager loadSfidantiSnapshot sfidantiString: " + valoreString);

                                ChallengeStore.getInstance().loadFromString(CustomApplication.getContext(), valoreString);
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
     * committed change resets its retry counter, and a failed one is passed to checkAbort with mode
     * 2.
     */
    public void removeParticipantFromInfo(int position) {

        try {
            // The retry timer is stopped first because this call is the retry it scheduled.
            if (getActivity()!=null && getActivity().getApplication()!=null) {
                ((CustomApplication) getActivity().getApplication()).stopDeleteParticipantInInfoTimer();
            }

            AppLog.log("GoogleGameManager deleteParticipantInInfo idGameMultiplayerString: " + this.currentGameId);

            // A null currentGameId throws here and is caught by the outer handler.
            if (this.currentGameId.equals("")) {
                return;
            }

            // The target is found by table position and removed by its display name.
            final Participant participant = findParticipantByTable((byte) position);
            if (participant != null && participant.getDisplayName() != null && !participant.getDisplayName().equals("")) {
                gamesReference.child(this.currentGameId).child(INFO_KEY).runTransaction(new TransactionResult.Handler() {
                    @Override
                    public TransactionResult.Result doTransaction(MutableValue mutableData) {

                        try {


                            AppLog.log("GoogleGameManager deleteParticipantInInfo INFO_MULTIPLAYER_DB doTransaction: " + mutableData);


                            if (mutableData != null && mutableData.getValue(String.class) != null) {

                                // The next-card argument is true on this path.
                                String builtMessage = buildPlayerMessage(GoogleGameManager.this, mutableData.getValue(String.class), participant.getDisplayName(), true);

                                // An empty result means nobody is left, so the room node is
                                // deleted and the room state cleared.
                                if (builtMessage == null || builtMessage.equals("")) {
                                    getGamesRef(GoogleGameManager.this).child(getRoomKey(GoogleGameManager.this)).removeValue();
                                    setRoomKey(GoogleGameManager.this, "");
                                    setGameStarted(GoogleGameManager.this, false);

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
                    public void onComplete(DbError databaseError, boolean committed, DbSnapshot infoMultiplayerDataSnap) {

                        try {
                            AppLog.log("GoogleGameManager deleteParticipantInInfo INFO_MULTIPLAYER_DB onComplete committed: " + committed);


                            if (committed) {
                                mCounterDeleteParticipantInInfo = 0;
                            } else {
                                // A failed edit goes to checkAbort with the table position, which
                                // reaches abortDeleteParticipantInInfo to retry the same position.
                                checkAbort(GoogleGameManager.this, getRoomKey(GoogleGameManager.this), position,2);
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
     * Loads the "statistics" snapshot into StatisticsManager, creating the snapshot if absent. No
     * content gives an empty string to createStatistics, and a failed open stops the chain before
     * the success listener.
     */
    public final void loadStatisticheSnapshot() {
        try {
            if (this.getActivity() == null || GoogleSignIn.getLastSignedInAccount(this.getActivity()) == null) {
                return;
            }

            SnapshotsClient snapshotsClient = GamesApi.getSnapshotsClient(this.getActivity(), GoogleSignIn.getLastSignedInAccount(this.getActivity()));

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


                                StatisticsManager.getInstance().createStatistics(CustomApplication.getContext(), valoreString);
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

    /**
     * Turns off FCM auto-init and then deletes this device's FCM token on a background thread.
     */
    public final void disableFCM() {
        // Auto-init is turned off first so that a new token is not generated again right away;
        // deleteToken is started on a new thread.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        new Thread(() -> FirebaseMessaging.getInstance().deleteToken()).start();
    }

    // The message has the form "property*value"
    public final synchronized void applyManagerProperty(String managerProperty, Participant participantMultiplayer) {
        try {
            AppLog.debug("GoogleGameManager managerProperty message: " + managerProperty);
            AppLog.debug("GoogleGameManager managerProperty participantMultiplayer != null: " + (participantMultiplayer != null));
            // Moves are dropped once the match is being torn down.
            if (managerProperty == null || managerProperty.trim().equals("") || removeGame) {
                return;
            }

            managerProperty = managerProperty.trim();
            AppLog.debug("GoogleGameManager managerProperty info: " + managerProperty);
            // Only the text before the first "*" is the property; the rest, which may contain more
            // "*", is the value.
            int sepIdx = managerProperty.indexOf("*");
            if (sepIdx < 0) {
                return;
            }

            String property = managerProperty.substring(0, sepIdx);
            String value = managerProperty.substring(sepIdx + 1);
            if (property == null || property.trim().equals("")) {
                return;
            }
            property = property.trim();
            AppLog.debug("GoogleGameManager managerProperty property: " + property);
            AppLog.debug("GoogleGameManager managerProperty isPartitaFinita: " + StateGameManager.getInstance().getStateGame().isGameOver());
            if(value != null) {
                value = value.trim();
            }

            // Only property "b", a played card, is handled; other properties are ignored.
            switch (property) {
                case "b":
                    if (value == null || value.trim().equals("")) {
                        break;
                    }
                    // The opponent-ready flag is lowered and the message kept for
                    // consumeOpponentMessage before the value is checked, so both happen even for
                    // a malformed move.
                    setOpponentReady(false);
                    lastOpponentCardMessage = lastMessage;
                    value = value.trim();
                    Pattern valPatt = Pattern.compile(Pattern.quote(";"));
                    String[] splitValue = valPatt.split(value);
                    // splitValue array che ritorna i valori stringa
                    if (splitValue == null || splitValue.length < 6) {
                        break;
                    }
                    if(getActivity() == null) {
                        break;
                    }

                    // The value needs six ";"-separated fields: seme, siglaCartaNumerica,
                    // colorCartaNumerica, coperta, isMazzierePlayer and valoreMatta. Example:
                    // "2;7;0;false;false;0" selects the top card 7 of suit 2, color 0, face up,
                    // and plays it. A non-numeric field throws, and the move is only logged.
                    byte seme = Byte.parseByte(splitValue[0]);
                    byte siglaCartaNumerica = Byte.parseByte(splitValue[1]);
                    byte colorCartaNumerica = Byte.parseByte(splitValue[2]);
                    boolean coperta = Boolean.parseBoolean(splitValue[3]);
                    boolean isMazzierePlayer = Boolean.parseBoolean(splitValue[4]);
                    int valoreMatta = Integer.parseInt(splitValue[5]);

                    // A declared move keeps its card, sets the wild value only when it is between
                    // 1 and 10, and shows the declaration; MainActivity.checkMattaValueChange then
                    // plays the card. Any other move selects the top card now.
                    if (isMazzierePlayer) {
                        StateGameManager.getInstance().storeMattaCardValue(seme, siglaCartaNumerica, colorCartaNumerica, coperta, isMazzierePlayer);
                        if(valoreMatta >= 1 && valoreMatta <= 10) {
                            StateGameManager.getInstance().changeTopMattaValue(new Integer(valoreMatta));
                        }
                        StateGameManager.getInstance().nextCard(false, false);
                    }
                    else {
                        StateGameManager.getInstance().selectTopCard(siglaCartaNumerica, seme, colorCartaNumerica, coperta);
                    }

                    // The activity plays the selected card in both branches.
                    getActivity().playCard();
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

    /**
     * Turns FCM auto-init back on and subscribes to this player's topic; the listeners only log,
     * so mSubscribed is not touched here.
     */
    public void enableFCM() {
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            AppLog.debug("GoogleGameManager enableFCM subscribeToTopic GoogleGameManager.getInstance().getDisplayNameUserPlayer(): " + GoogleGameManager.getInstance().getDisplayNameUserPlayer());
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
     * Starts the hand once per match. It seeds the deal and marks the local player online. It then
     * either waits for the next-hand countdown, or, on the master path, publishes the room type
     * and seats and releases invitees who are not in the room. Finally it decides who deals: the
     * dealing side starts the master countdown and the other calls playMultiplayer. Any error
     * leaves the match.
     */
    public void handleRcWaitingRoom(boolean rivincitaPartita, boolean managerRcWaitingRoomBool) {
        try {
            AppLog.debug("GoogleGameManager managerRcWaitingRoom managerRcWaitingRoomBool: " + endFlag);
            // endFlag makes later calls return; resetWaitingFlag or resetMatchState lower it for
            // the next start.
            if (endFlag) {
                return;
            }
            endFlag = true;
            gameStarted = true;

            AppLog.debug("GoogleGameManager managerRcWiatingRoom rivincitaPartita: " + rivincitaPartita);

            //Devo generare il seed per la mazziata
            if(random == null) {
                // Without the generator from readTimeRoom there is no shared seed, so the player
                // leaves.
                deleteMe(true);
                return;
            }

            // Every device seeds its generator with the same room time in readTimeRoom, so their
            // first nextLong calls give the same deck seed.
            StateGameManager.getInstance().setMultiplayerSeed("" + random.nextLong());
            AppLog.debug("GoogleGameManager managerRcWiatingRoom seed: " + StateGameManager.getInstance().getStateGame().getString("seed_carte_multiplayer"));
            //Devo trovare il me participant
            AppLog.debug("GoogleGameManager managerRcWiatingRoom meParticipantMultiplayer != null? " + (this.currentParticipant != null));
            // The local entry is the one at table position 1.
            if (this.currentParticipant == null) {
                this.currentParticipant = findParticipantByTable((byte) 1);
            }
            if(this.currentParticipant != null) {
                this.currentParticipant.setOnline(true);
            }

            AppLog.debug("GoogleGameManager managerRcWiatingRoom POSIZIONE_MASTER: " + StateGameManager.getInstance().getStateGame().getInt("posizione_master"));
            for (int index = 0; index < participants.length; index++) {
                if(participants[index] == null) {
                    continue;
                }

                AppLog.debug("GoogleGameManager managerRcWiatingRoom index: " + index);
                AppLog.debug("GoogleGameManager managerRcWiatingRoom display name: " + participants[index].getDisplayName());
                AppLog.debug("GoogleGameManager managerRcWiatingRoom position table: " + CardUtils.positionName((byte) participants[index].getTablePosition()));
                AppLog.debug("GoogleGameManager managerRcWiatingRoom online: " + participants[index].isOnline());
                AppLog.debug("GoogleGameManager managerRcWiatingRoom seed: " + participants[index].getGameId());
                AppLog.debug("GoogleGameManager managerRcWiatingRoom carte distribuite: " + participants[index].isFound());
            }

            // While the next-hand countdown runs, the player only waits and publishes its seat
            // info.
            if(getActivity() != null && getActivity().getApplication() != null && ((CustomApplication) getActivity().getApplication()).isNextSmazzataRunning()) {
                if(getActivity() != null) {
                    getActivity().showWaitFragment();
                }
                refreshWaitingRoom();
                return;
            }

            // On the master path the room type and seat tokens go out, and invitees who are not in
            // the room get a decline notice so that they stop waiting.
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
                        for (int indice = 0; !trovato && indice < participants.length; indice++) {
                            if(participants[indice] != null && participants[indice].getDisplayName().equals(displayNamesInvited.get(index))) {
                                trovato = true;
                            }
                        }

                        if (!trovato) {
                            sendDeclineNotification((String)displayNamesInvited.get(index), currentGameId, "");
                        }
                    }
                }
            }

            AppLog.debug("GoogleGameManager managerRcWiatingRoom GIOCATORE_MAZZIERE: " + CardUtils.positionName(StateGameManager.getInstance().getStateGame().getInt("giocatore_mazziere").byteValue()));
            // True when the seat opposite the dealer, by CardUtils.opposite, is table position 1,
            // the local player.
            boolean isMazzierePlayer = CardUtils.opposite(StateGameManager.getInstance().getStateGame().getInt("giocatore_mazziere").byteValue()) == 1;
            // On the master path, the player whose room position matches posizione_master starts
            // the dealing countdown. Otherwise the side opposite the dealer starts it, and
            // everyone else goes straight to playMultiplayer.
            if (
                    managerRcWaitingRoomBool && this.currentParticipant != null &&
                            this.currentParticipant.getRoomPosition() == StateGameManager.getInstance().getStateGame().getInt("posizione_master").intValue()) {
                if(getActivity() != null && getActivity().getApplication() != null) {
                    AppLog.debug("GoogleGameManager managerRcWiatingRoom play startSmazzataForMasterMultiplayerCountDownTimer");
                    ((CustomApplication) getActivity().getApplication()).startSmazzataForMasterTimer();
                    return;
                }
            }
            else if ((!managerRcWaitingRoomBool && isMazzierePlayer)) {
                if(getActivity() != null && getActivity().getApplication() != null) {
                    AppLog.debug("GoogleGameManager managerRcWiatingRoom play startSmazzataForMasterMultiplayerCountDownTimer");
                    ((CustomApplication) getActivity().getApplication()).startSmazzataForMasterTimer();
                    return;
                }
            }
            else {
                if(getActivity() != null) {
                    AppLog.debug("GoogleGameManager managerRcWiatingRoom play giocaMultiplayer");
                    getActivity().playMultiplayer();
                    return;
                }
            }

            AppLog.debug("GoogleGameManager managerRcWiatingRoom deleteMe");
            // Reached only when the activity or its application is not available for the chosen
            // path; the player then leaves.
            deleteMe(managerRcWaitingRoomBool);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("Cirulla", "GoogleGameManager managerRcWaiting errore: " + e.getMessage());
            deleteMe(true);
        }
    }

    /**
     * Overwrites the "livelloDiGioco" snapshot with the given bytes and description, the content
     * loadLivelloSnapshot reads back. When open reports a conflict, getData is null and nothing is
     * written.
     */
    public void saveLivelloGame(final byte[] byteArray, final String titolo) {
        try {
            if (getActivity() == null) {
                return;
            }
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
            if (googleSignInAccount == null) {
                return;
            }
            final SnapshotsClient snapshotClient = GamesApi.getSnapshotsClient(getActivity(), googleSignInAccount);
            if(snapshotClient == null) {
                return;
            }
            AppLog.debug("GoogleGameManager executeLivelloGameSaving byteArray: " + byteArray);
            // open with create set to true makes the snapshot on the first save.
            snapshotClient.open("livelloDiGioco", true)
                    .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    try {
                        if (task == null || task.getResult() == null) {
                            return;
                        }
                        Snapshot snapshot = (Snapshot) task.getResult().getData();
                        AppLog.debug("GoogleGameManager executeLivelloGameSaving snapshot != null: " + (snapshot != null));
                        // commitAndClose sends the new bytes and description; its result is not
                        // awaited.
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
     * Turns a full room into a match once. It stops the close-room countdown, marks the game
     * started, stops listening to the invited counter, resets the per-player state and assigns
     * seats. Only a player whose isOwnerRole is set, by assignRoles here or earlier, goes on to
     * read the room time that seeds the deal.
     */
    public synchronized void handleSeedRoom() {
        try{
            if (mIsAborted) {
                return;
            }
            AppLog.debug("GoogleGameManager managerSeedRoom");
            // Raised before any other step, so a second call arriving during this one returns at
            // once.
            mIsAborted = true;

            if (getActivity() != null && getActivity().getApplication() != null) {
                ((CustomApplication) getActivity().getApplication()).stopCloseRoomForTimeoutTimer("managerRcWaitingRoom");
            }

            if(getActivity() != null) {
                getActivity().refreshGameOnlineDialog();
            }
            gameStarted = true;

            // The room is full, so invited-counter changes no longer matter; invitedIndex -1 marks
            // the listener as gone.
            if (invitedPlayersListener != null) {
                invitedIndex = -1;
                matchReference.child(INVITED_PLAYERS_KEY).removeEventListener(invitedPlayersListener);
                invitedPlayersListener = null;
            }

            StateGameManager.getInstance().setStateGameForPlayer(0);
            // assignRoles runs while the seats are not set yet; it may leave the match, in which
            // case isOwnerRole stays false and the method returns below.
            if(!isOwnerRole) {
                NotificheDiGiocoRicevuteManager.getInstance().clearNotification();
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
     * Counts failed attempts to add this player's token to the info list. Before the tenth, the
     * add is rescheduled. On the tenth, the counter resets, an open challenge dialog closes, and
     * an invited (not random) join is declined with an error.
     */
    public final void abortAddInfoPlayer(boolean randomMatchBool) {
        try {
            AppLog.debug("GoogleGameManager abortAddInfoPlayer randomMatchBool: " + randomMatchBool);
            if(removeGame) {
                return;
            }
            counterAbortAddInfoPlayer++;
            if(counterAbortAddInfoPlayer == 10) {
                counterAbortAddInfoPlayer = 0;

                if (getActivity() != null && getActivity().isSfidaDialogShowing()) {
                    getActivity().dismissAllDialogs();
                }

                if (getActivity() != null && !randomMatchBool) {
                    getActivity().declineInviteForError();
                }
            }
            else {
                if(getActivity() != null && getActivity().getApplication() != null) {
                    ((CustomApplication) getActivity().getApplication()).startAddInfoPlayersTimer(randomMatchBool);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the "sfidanti" snapshot with the given bytes and description, read back by
     * loadChallengerSnapshot; a conflict leaves it unwritten.
     */
    public void saveSfidantiGame(final byte[] byteArray, final String titolo) {
        try {
            if (getActivity() == null) {
                return;
            }
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
            if (googleSignInAccount == null) {
                return;
            }
            final SnapshotsClient snapshotClient = GamesApi.getSnapshotsClient(getActivity(), googleSignInAccount);
            if(snapshotClient == null) {
                return;
            }
            AppLog.debug("GoogleGameManager executeSfidantiGameSaving byteArray: " + byteArray);
            AppLog.debug("GoogleGameManager executeSfidantiGameSaving String: " + new String(byteArray));
            snapshotClient.open("sfidanti", true).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    try {
                        if (task == null || task.getResult() == null) {
                            return;
                        }
                        Snapshot snapshot = (Snapshot) task.getResult().getData();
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
     * Applies one message from the message node. parseNewMessage checks the header and returns the
     * sender's room position, and the text after the first "=" goes to applyManagerProperty with
     * that sender. A rejected header gives -1, for which no participant exists, so nothing is
     * applied.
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
                AppLog.debug("GoogleGameManager messageReceiverManager GIOCATORE_DI_TURNO: " + StateGameManager.getInstance().getStateGame().getInt("giocatore_di_turno"));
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
     * done; before that each failure starts the ready-to-play retry timer.
     */
    public final void abortReadyToPlay() {
        try {
            AppLog.debug("GoogleGameManager abortReadyToPlay removeGameBoolean: " + removeGame);
            AppLog.debug("GoogleGameManager abortReadyToPlay counterAbortAddReadyToPlay: " + counterAbortAddReadyToPlay);
            counterAbortAddReadyToPlay++;

            if (counterAbortAddReadyToPlay == 10) {
                counterAbortAddReadyToPlay = 0;
            } else {
                // This timer is started through a static method of CustomApplication, so no
                // activity is needed to reschedule.
                CustomApplication.startAbortReadyToPlayTimer();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the "statistics" snapshot, read back by loadStatisticheSnapshot; a conflict
     * leaves it unwritten.
     */
    public void saveStatisticsGame(final byte[] byteArray, final String titolo) {
        try {
            if (getActivity() == null) {
                return;
            }
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
            if (googleSignInAccount == null) {
                return;
            }
            final SnapshotsClient snapshotClient = GamesApi.getSnapshotsClient(getActivity(), googleSignInAccount);
            if(snapshotClient == null) {
                return;
            }
            AppLog.debug("GoogleGameManager executeStastisticheGameSaving byteArray: " + byteArray);
            AppLog.debug("GoogleGameManager executeStastisticheGameSaving String: " + new String(byteArray));
            snapshotClient.open("statistics", true)
                    .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                            try {

                                if (task == null || task.getResult() == null) {
                                    return;
                                }
                                Snapshot snapshot = (Snapshot) task.getResult().getData();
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

    /**
     * Handles the result of the sign-in screen, started with request code 9001 by
     * startSignInIntent. Success continues in handleSignIn. Failure shows popup 51, or an alert
     * with the status message when no activity is stored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9001) {
            try {
                GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (signInResult != null && signInResult.isSuccess()) {
                    handleSignIn(signInResult.getSignInAccount());
                } else {
                    // Sign-in failed: tell the user
                    if(activity != null) {
                        activity.showPopup(51);
                    }
                    else {
                        // Without a status message the generic sign-in error string is shown.
                        String message = signInResult != null ? signInResult.getStatus().getStatusMessage() : null;
                        if (message == null || message.isEmpty()) {
                            message = getActivity().getString(it.dt.cirulla.ui.R.string.signin_other_error);
                        }

                        new AlertDialog.Builder(getActivity()).setMessage(message)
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
     * Counts failed lobby reads after the close-room countdown. Before the tenth failure the close
     * is rescheduled; on the tenth the counter resets and retrying stops. Nothing happens once the
     * match is torn down.
     */
    public final void abortCloseRoomForTimeout() {
        try {
            AppLog.debug("GoogleGameManager abortCloseRoomForTimeout counterAbortCloseRoomForTimeout: " + counterAbortCloseRoomForTimeout);
            AppLog.debug("GoogleGameManager abortCloseRoomForTimeout removeGameBoolean: " + removeGame);

            if(removeGame) {
                return;
            }

            counterAbortCloseRoomForTimeout++;
            if(counterAbortCloseRoomForTimeout == 10) {
                counterAbortCloseRoomForTimeout = 0;
            }
            else {
                if(getActivity() != null && getActivity().getApplication() != null) {
                    ((CustomApplication) getActivity().getApplication()).startAbortCloseRoomForTimeoutTimer();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the friend room stored in lastRoomKey and invitedCount, if any: the old room state is
     * reset, the wait dialog shown, the pending room consumed and this player's token added
     * through addInfoListener. With no pending room it returns; a null lastRoomKey throws into the
     * catch and also joins nothing.
     */
    public void findFriendMatchOnline(String sorgente) {
        try {
            AppLog.debug("GoogleGameManager findFriendMatchOnline() sorgente: " + sorgente);
            AppLog.debug("GoogleGameManager findFriendMatchOnline() 1");
            if(invitedCount == -1 || lastRoomKey.equals("")) {
                return;
            }
            AppLog.debug("GoogleGameManager findFriendMatchOnline() 2");
            // resetGameState detaches every listener of the previous room before the new one is
            // set.
            resetGameState();
            if(getActivity() != null) {
                getActivity().viewGameOnlineDialog(false, false, "");
            }

            playerCount = invitedCount;

            autoStart = false;
            AppLog.debug("GoogleGameManager findFriendMatchOnline matchmaker: " + lastRoomKey);
            AppLog.debug("GoogleGameManager findFriendMatchOnline nextVariantGame: " + invitedCount);
            matchReference = gamesReference.child(lastRoomKey);
            currentGameId = lastRoomKey;
            // The pending room is consumed, so a second call does nothing.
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
     * rest. Once the current player is known, the actions waiting for sign-in run.
     */
    public final void handleSignIn(GoogleSignInAccount googleSignInAccount) {
        if(googleSignInAccount == null) {
            return;
        }

        try {
            AppLog.debug("GoogleGameManager onConnected(): connected to Google APIs " + "mSignedInAccount != googleSignInAccount : " + ((mSignedInAccount != googleSignInAccount)));
            // The account is stored, then Firebase sign-in starts asynchronously with its server
            // auth code.
            mSignedInAccount = googleSignInAccount;
            firebaseAuthWithPlayGames(googleSignInAccount);

            try {
                // Statistics and challengers load only when they are not created yet; the level is
                // loaded every time.
                if (!StatisticsManager.getInstance().isStatisticsCreated()) {
                    loadStatisticheSnapshot();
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

            try {
                loadLivelloSnapshot();
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            // Once the current player is known, the user info is refreshed and the leaderboard and
            // profile actions that waited for sign-in run.
            GamesApi.getPlayerClient(getActivity(), googleSignInAccount).getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            refreshUserInfo("onConnected");
                            checkActionLeaderboard();
                            checkActionProfile();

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
     * On every failure except the tenth the decline is retried by its timer. On the tenth the
     * counter is reset and open challenge dialogs are closed.
     */
    public final void abortDeclineInvitePlayer() {
        try {
            AppLog.debug("GoogleGameManager abortDeclineInvitePlayer removeGameBoolean: " + removeGame);
            AppLog.debug("GoogleGameManager abortDeclineInvitePlayer counterAbortDeclineInvitePlayer: " + abortCounter);

            abortCounter++;
            if (abortCounter == 10) {
                abortCounter = 0;
                if (getActivity() != null && getActivity().isSfidaDialogShowing()) {
                    getActivity().dismissAllDialogs();
                }
            } else {
                CustomApplication.startAbortDeclineInvitePlayersTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a friend room to join. With no current room it is joined at once. Otherwise
     * checkAbort checks the current room: if it still exists, runAction(2, 3) leaves it through
     * deleteMe(true), whose info cleanup ends in findFriendMatchOnline; if it is gone, abort type
     * 3 calls findFriendMatchOnline directly.
     */
    public void findFriendMatchOnline(String matchmaker, int variantGame) {
        try {
            AppLog.log("GoogleGameManager findFriendMatchOnline idGameMultiplayerString: " + currentGameId);
            AppLog.log("GoogleGameManager findFriendMatchOnline gameStartBoolean: " + gameStarted);
            AppLog.log("GoogleGameManager findFriendMatchOnline matchmaker: " + matchmaker);
            AppLog.log("GoogleGameManager findFriendMatchOnline variantGame: " + variantGame);
            this.lastRoomKey = matchmaker;
            this.invitedCount = variantGame;
            if (currentGameId.equals("") && !gameStarted) {
                findFriendMatchOnline("findFriendMatchOnline a due parametri");
            } else {
                checkAbort(currentGameId, 2, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the disconnect; no state changes.
     */
    public void onDisconnected() {
        AppLog.log("GoogleGameManager onDisconnected()");
        Log.d("Scala40", "GoogleGameManager onDisconnected()");
    }

    /**
     * Counts failed lobby cleanups from deleteMatchMaker; before the tenth failure the cleanup is
     * rescheduled, and on the tenth the counter resets.
     */
    public final void abortDeleteMatchMaker() {
        try {
            AppLog.log("GoogleGameManager abortDeleteMMatchMaker " + mCounterDeleteMatchMaker);
            mCounterDeleteMatchMaker++;
            // dopo 10 tentativi si ferma
            if (mCounterDeleteMatchMaker == 10) {
                mCounterDeleteMatchMaker = 0;
            } else {
                if (getActivity() != null && getActivity().getApplication() != null)
                    ((CustomApplication) getActivity().getApplication()).startDeleteMatchMakerTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts this player into the lobby in one transaction. If the lobby is "none", a new room is
     * created and advertised with count 1; otherwise the advertised room is joined and the count
     * raised. A room reaching getPlayerCount sets the lobby back to "none". After the commit the
     * player's token is added to the room, and a failed commit goes to abortFindMatchOnline.
     */
    public void findMatchOnline() {
        try {
            // The lobby reference is kept for deleteMatchMaker and closeRoomAfterTimeout.
            inviteReference = getPlayersRef();
            inviteReference.runTransaction(new TransactionResult.Handler() {

                @Override
                public TransactionResult.Result doTransaction(MutableValue mutableData) {

                    try {
                        if (activityOf(GoogleGameManager.this) != null && activityOf(GoogleGameManager.this).getApplication() != null)
                            ((CustomApplication) activityOf(GoogleGameManager.this).getApplication()).stopMatchMakerRunTransactionTimer();

                        // On each run the previous room's listeners are detached and, if this
                        // player created that room (slot 1), the room is deleted. If the handler
                        // runs again after creating a room, this also deletes that room, because
                        // roomSlot is still 1.
                        if (getGameListener(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this) != null)
                            getGameRef(GoogleGameManager.this).removeEventListener(getGameListener(GoogleGameManager.this));
                        if (getInfoListener(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this).child(INFO_KEY) != null)
                            getGameRef(GoogleGameManager.this).child(INFO_KEY).removeEventListener(getInfoListener(GoogleGameManager.this));
                        if (getReadyListener(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this).child(READY_TO_PLAY_KEY) != null)
                            getGameRef(GoogleGameManager.this).child(READY_TO_PLAY_KEY).removeEventListener(getReadyListener(GoogleGameManager.this));
                        if (getInvitedPlayersListener(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this).child(INVITED_PLAYERS_KEY) != null)
                            getGameRef(GoogleGameManager.this).child(INVITED_PLAYERS_KEY).removeEventListener(getInvitedPlayersListener(GoogleGameManager.this));
                        if (getMessageListener(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this).child("message") != null)
                            getGameRef(GoogleGameManager.this).child("message").removeEventListener(getMessageListener(GoogleGameManager.this));
                        if (getRoomSlot(GoogleGameManager.this) == 1 && getGameRef(GoogleGameManager.this) != null)
                            getGameRef(GoogleGameManager.this).removeValue();

                        // The previous room is forgotten before the lobby value decides which room
                        // this player gets.
                        setRoomKey(GoogleGameManager.this, "");
                        setRoomSlot(GoogleGameManager.this, 0);
                        setGameRef(GoogleGameManager.this, null);
                        infoListener = null;
                        readyListener = null;
                        gameListener = null;
                        invitedPlayersListener = null;
                        messageListener = null;

                        AppLog.log("GoogleGameManager findMatchOnline mMatchmaker.runTransaction *********************************************************************");
                        AppLog.log("GoogleGameManager findMatchOnline mMatchmaker.runTransaction mutableData: " + mutableData);
                        AppLog.log("GoogleGameManager findMatchOnline mMatchmaker.runTransaction idGameMultiplayerString: " + getRoomKey(GoogleGameManager.this));
                        // A null or non-string value falls through to TransactionResult.abort(), which aborts the
                        // transaction and leads to the failure path in onComplete().
                        if (mutableData != null && mutableData.getValue(String.class) != null) {
                            AppLog.log("GoogleGameManager findMatchOnline mMatchmaker.runTransaction mutableData.getValue(String.class): " + mutableData.getValue(String.class));
                            // Example: "none" becomes "1_cirulla_K_cirulla_" plus this player's
                            // display name, with K the new room's key.
                            if (mutableData.getValue(String.class).equals("none")) { // CREA NUOVA STANZA DI GIOCO MASSIMO X GIOCATORI
                                setRoomSlot(GoogleGameManager.this, 1);

                                setGameRef(GoogleGameManager.this, getGamesRef(GoogleGameManager.this).push());
                                getGameRef(GoogleGameManager.this).child("time").setValue(System.currentTimeMillis());
                                getGameRef(GoogleGameManager.this).child("typeMatch").setValue(getVariantGame() == 0 ? "Con 2 giocatori" : "Con 4 giocatori");
                                getGameRef(GoogleGameManager.this).child(INFO_KEY).setValue("none");
                                getGameRef(GoogleGameManager.this).child(READY_TO_PLAY_KEY).setValue(0);
                                getGameRef(GoogleGameManager.this).child("message").setValue("none");

                                setRoomKey(GoogleGameManager.this, getGameRef(GoogleGameManager.this).getKey());
                                mutableData.setValue(getRoomSlot(GoogleGameManager.this) + "_cirulla_" + getRoomKey(GoogleGameManager.this) + "_cirulla_" + getDisplayNameUserPlayer());

                                AppLog.log("GoogleGameManager findMatchOnline mMatchmaker.runTransaction idGameMultiplayerString: " + getRoomKey(GoogleGameManager.this));

                            } else { // SE TROVA CHE C'E' LA STANZA ALLORA INFILA UN GIOCATORE
                                // Example: "1_cirulla_K_cirulla_nick" gives slot 2, which equals
                                // getPlayerCount, so the lobby goes back to "none" and this player
                                // joins room K.
                                String[] matchMakerSpli = mutableData.getValue(String.class).split("_cirulla_");
                                AppLog.log("GoogleGameManager findMatchOnline mMatchmaker.runTransaction matchMakerSpli.length: " + matchMakerSpli.length);
                                // A lobby value with fewer than three fields aborts, and the abort
                                // is retried.
                                if (matchMakerSpli.length < 3) { // ERRORE
                                    return TransactionResult.abort();
                                }
                                setRoomKey(GoogleGameManager.this, matchMakerSpli[1]);
                                AppLog.log("GoogleGameManager findMatchOnline mMatchmaker.runTransaction idGameMultiplayerString: " + getRoomKey(GoogleGameManager.this));
                                try {
                                    setRoomSlot(GoogleGameManager.this, Integer.parseInt(matchMakerSpli[0]));
                                    AppLog.log("GoogleGameManager findMatchOnline mMatchmaker.runTransaction counter: " + getRoomSlot(GoogleGameManager.this));
                                    setRoomSlot(GoogleGameManager.this, getRoomSlot(GoogleGameManager.this) + 1);
                                    mutableData.setValue(getRoomSlot(GoogleGameManager.this) != getPlayerCount() ? getRoomSlot(GoogleGameManager.this) + "_cirulla_" + getRoomKey(GoogleGameManager.this) + "_cirulla_" + getDisplayNameUserPlayer() : "none");
                                } catch (Exception exception) {
                                    return TransactionResult.abort();
                                }
                            }
                            return TransactionResult.success(mutableData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return TransactionResult.abort();
                }

                @Override
                public void onComplete(DbError databaseError, boolean b,
                              DbSnapshot dataSnapshot) {
                    try {
                        AppLog.log("GoogleGameManager findMatchOnline onComplete commit: " + b);
                        AppLog.log("GoogleGameManager findMatchOnline onComplete dataSnapshot: " + dataSnapshot);
                        // The retry counter resets on commit.
                        if (b) {
                            counterAbortTransaction = 0;
                            // The true flag marks a random-match join, so a final failure to add
                            // the token does not decline an invite.
                            addInfoListener(true);
                        } else
                            abortFindMatchOnline("findMatchOnline");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Nothing to do when the connection is established.
    public void onConnected() {}

    /**
     * Counts failed info cleanups from removeSelfFromInfo. Before the tenth failure the cleanup is
     * rescheduled; on the tenth it gives up, forgets the room and joins any pending friend room.
     */
    public final void abortDeleteMeInInfo(boolean reload) {
        try {
            AppLog.log("GoogleGameManager abortDeleteMeInInfo " + mCounterDeleteMeInInfo);
            mCounterDeleteMeInInfo++;
            // dopo 10 tentativi si ferma
            if (mCounterDeleteMeInInfo == 10) {
                mCounterDeleteMeInInfo = 0;
                gameStarted = false;
                currentGameId = "";
                findFriendMatchOnline("abortDeleteMeInInfo");
            } else {
                AppLog.log("GoogleGameManager abortDeleteMeInInfo getActivity() != null? " + (getActivity() != null));
                if (getActivity() != null && getActivity().getApplication() != null)
                    ((CustomApplication) getActivity().getApplication()).startDeleteMeInInfoTimer(reload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs in to Firebase with the Play Games server auth code requested in initialize. On
     * success it stores the user, takes the display name from it if none is known, checks the app
     * and privacy versions, restores a pending invite, publishes the online entry when
     * notifications are on and enables FCM. A failure is only logged.
     */
    public final void firebaseAuthWithPlayGames(GoogleSignInAccount acct) {
        try {
            final FirebaseAuth mAuth = FirebaseAuth.getInstance();
            mAuth.signInWithCredential(PlayGamesAuthProvider.getCredential(acct.getServerAuthCode()))
                    .addOnCompleteListener(getActivity(), new OnCompleteListener() {

                        @Override
                        public void onComplete(Task task) {
                            try {
                                if (task != null && task.isSuccessful()) {
                                    // Sign in success, update UI with the signed-in userFirebase's information
                                    firebaseUser = mAuth.getCurrentUser();
                                    AppLog.log("GoogleGameManager firebaseAuthWithPlayGames userFirebase getDisplayName: " + getFirebaseUser(GoogleGameManager.this).getDisplayName());
                                    AppLog.log("GoogleGameManager firebaseAuthWithPlayGames userFirebase getPhotoUrl: " + getFirebaseUser(GoogleGameManager.this).getPhotoUrl());
                                    // The following steps need the Firebase user just stored.
                                    if (getFirebaseUser(GoogleGameManager.this) != null) {
                                        // The display name is set from the Firebase user's only
                                        // when none exists yet, and the topic is subscribed only
                                        // then.
                                        if (displayNameUserPlayer == null || displayNameUserPlayer.equals("")) {
                                            displayNameUserPlayer = getFirebaseUser(GoogleGameManager.this).getDisplayName();
                                            firebaseMessagingSubscribeToTopic(GoogleGameManager.this);
                                        }
                                        //CREO IL TIMEOUT
                                        checkVersions(GoogleGameManager.this);
                                        if (startOnSignIn) {
                                            startOnSignIn = false;
                                            if (activityOf(GoogleGameManager.this) != null)
                                                activityOf(GoogleGameManager.this).restorePendingInvite();
                                        }
                                    }
                                    // The online entry is written only when notifications are
                                    // enabled in settings.
                                    if (SettingsActivity.isNotificationEnabled())
                                        updateUserOnline("managerCredentialFirebase userFirebase");
                                    enableFCM();

                                    AppLog.log("GoogleGameManager firebaseAuthWithPlayGames userFirebase" + " uid: " + getFirebaseUser(GoogleGameManager.this).getUid());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    AppLog.log("GoogleGameManager firebaseAuthWithPlayGames onFailure: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds up to two users seen in the last hour (3,600,000 ms) under the online-user node,
     * ordered by time and skipping those already selected, and passes their keys to the activity
     * to send invites. Example: at time T the query starts at T minus 3,600,000. The listener
     * removes itself after the first result, so it acts as a single read, and a cancelled read
     * passes null.
     */
    public void queryUserOnlineInvited(final List utentiSelezionatiList) {
        try {
            AppLog.log("GoogleGameManager queryUserOnlineInvited utentiSelezionatiList: " + utentiSelezionatiList);
            final DbQuery query = cacheStore.orderByChild("time").startAt(System.currentTimeMillis() - 3600000L).limitToFirst(2);
            query.addValueEventListener(new DbListener() {
                @Override
                public void onDataChange(DbSnapshot dataSnapshot) {
                    ArrayList utentiTrovatiList = new ArrayList<>();
                    for (DbSnapshot child : dataSnapshot.getChildren()) {
                        AppLog.log("GoogleGameManager queryUserOnlineInvited key: " + child.getKey());
                        if (utentiSelezionatiList != null && utentiSelezionatiList.contains(child.getKey())) continue;
                        utentiTrovatiList.add(child.getKey());
                    }
                    CustomApplication.getMainActivity().sendInviteNotifications(utentiTrovatiList);
                    query.removeEventListener(this);
                }

                @Override
                public void onCancelled(DbError databaseError) {
                    AppLog.log("GoogleGameManager queryUserOnlineInvited onCancelled: " + databaseError.getDetails());
                    CustomApplication.getMainActivity().sendInviteNotifications(null);
                    query.removeEventListener(this);
                }
            });
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager queryUserOnlineInvited");
            e.printStackTrace();
        }
    }

    /**
     * Counts failed removals of another participant; before the tenth failure the removal is
     * rescheduled for the same table position, and on the tenth the counter resets.
     */
    public final void abortDeleteParticipantInInfo(int operation) {
        try {
            AppLog.log("GoogleGameManager abortDeleteParticipantInInfo " + mCounterDeleteParticipantInInfo);
            mCounterDeleteParticipantInInfo++;
            // dopo 10 tentativi si ferma
            if (mCounterDeleteParticipantInInfo == 10) {
                mCounterDeleteParticipantInInfo = 0;
            } else {
                if (getActivity() != null && getActivity().getApplication() != null)
                    ((CustomApplication) getActivity().getApplication()).startDeleteParticipantInInfoTimer(operation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes to this player's topic. A successful subscription sets mSubscribed and stops
     * later attempts, while a failed one leaves it false for the next call. A blank display name
     * skips the subscription.
     */
    public final void firebaseMessagingSubscribeToTopic() {
        try {

            // ISCRIVERSI AL CANALE
            if (!mSubscribed && displayNameUserPlayer != null && !displayNameUserPlayer.trim().equals("")) {
                FirebaseMessaging.getInstance().subscribeToTopic("cirulla" + displayNameUserPlayer.trim())
                        .addOnCompleteListener(
                                new OnCompleteListener() {
                                    @Override
                                    public void onComplete(Task task) {
                                        mSubscribed = task.isSuccessful();
                                        AppLog.log("GoogleGameManager FirebaseMessaging subscribeToTopic isSuccessful? " + mSubscribed);
                                    }
                                });
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager firebaseMessaggingSubscribeToTopic message: " + e.getStackTrace());
            e.printStackTrace();
        }
    }

    /**
     * Reads the room's time once to seed the deal generator, then continues the start on the
     * master path through handleRcWaitingRoom(false, true). A missing value or a cancelled read is
     * retried through abortReadTimeRoom.
     */
    public void readTimeRoom() {
        try {
            if (getActivity() != null && getActivity().getApplication() != null) {
                ((CustomApplication) getActivity().getApplication()).stopAbortReadTimeRoomTimer();
            }
            matchReference.child("time").addListenerForSingleValueEvent(new DbListener() {
                @Override
                public void onDataChange(DbSnapshot dataSnapshot) {
                    try {
                        // A missing or non-numeric time falls back to abortReadTimeRoom
                        // instead of seeding the generator.
                        if (dataSnapshot == null || dataSnapshot.getValue(Long.class) == null) {
                            abortReadTimeRoom(GoogleGameManager.this);
                            return;
                        }
                        counterAbortReadTimeRoom = 0;
                        // The creation time written by the room's creator is the same for every
                        // player, so each device gets the same number sequence.
                        random = new Random(dataSnapshot.getValue(Long.class));
                        // If the room was dropped meanwhile, the player leaves instead.
                        if (matchReference != null) {
                            handleRcWaitingRoom(false, true);
                        } else
                            deleteMe(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DbError databaseError) {
                    abortReadTimeRoom(GoogleGameManager.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts failed lobby transactions of findMatchOnline. Before the tenth failure the
     * transaction is rescheduled; on the tenth the counter resets and dialogs close.
     */
    public final void abortFindMatchOnline(String message) {
        try {
            AppLog.log("GoogleGameManager abortFindMatchOnline counterAbortTransaction: " + counterAbortTransaction);
            if (removeGame) return;
            counterAbortTransaction++;
            // dopo 10 tentativi si ferma
            if (counterAbortTransaction == 10) {
                counterAbortTransaction = 0;
                if (getActivity() != null)
                    getActivity().dismissAllDialogs();
            } else {
                if (getActivity() != null && getActivity().getApplication() != null)
                    ((CustomApplication) getActivity().getApplication()).startMatchMakerRunTransactionTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the message node once and handles the value the same way the permanent message
     * listener does.
     */
    public void startListeningGame() {
        try {
            if (messageRef == null || removeGame) {
                return;
            }
            messageRef.addListenerForSingleValueEvent(new DbListener() {
                @Override
                public void onDataChange(DbSnapshot dataSnapshot) {
                    applySnapshot(GoogleGameManager.this, dataSnapshot);
                }

                @Override
                public void onCancelled(DbError databaseError) {
                    abortMessageReceiver(GoogleGameManager.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts failed message reads; before the tenth failure the read is rescheduled, and on the
     * tenth the counter resets. onMessageDataChange resets it on a good read.
     */
    public final void abortMessageReceiver() {
        try {
            AppLog.log("GoogleGameManager abortMessageReceiver counterAbortMessageListener: " + mCounterAbortMessageListener);
            AppLog.log("GoogleGameManager abortMessageReceiver removeGameBoolean: " + removeGame);
            if (removeGame) return;
            mCounterAbortMessageListener++;
            if (mCounterAbortMessageListener == 10) {
                mCounterAbortMessageListener = 0;
            } else {
                if (getActivity() != null && getActivity().getApplication() != null)
                    ((CustomApplication) getActivity().getApplication()).startAbortMessageReceiverListenerTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Picks the manager's own activity first, then the one held by the application.
    public final MainActivity getActivity() {
        // A stored activity that is closing is passed over for the application's activity when
        // that one is still open. If both are closing the stored one is returned first, and null
        // only when neither exists.
        if (activity != null && !activity.isClosing())
            return activity;
        else if (CustomApplication.getMainActivity() != null && !CustomApplication.getMainActivity().isClosing())
            return CustomApplication.getMainActivity();
        else if (activity != null)
            return activity;
        else if (CustomApplication.getMainActivity() != null)
            return CustomApplication.getMainActivity();
        return null;
    }

    /**
     * Deletes this player's online entry and empties idUserOnline, so the next updateUserOnline
     * writes it again.
     */
    public void removeUserOnline(String sorgente) {
        try {
            AppLog.log("GoogleGameManager removeUserOnline sorgente: " + sorgente);
            AppLog.log("GoogleGameManager updateUserOnline idUserOnlineString: " + idUserOnline);
            AppLog.log("GoogleGameManager removeUserOnline isAuthFirebase(): " + hasUser());
            if (idUserOnline == null || idUserOnline.equals(""))
                return;

            if (cacheStore != null && idUserOnline != null && !idUserOnline.equals("")) {
                cacheStore.child(idUserOnline).removeValue();
                AppLog.log("GoogleGameManager removeUserOnline idPlayerString: " + idUserOnline);
            }
            idUserOnline = "";
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager removeUserOnline");
            e.printStackTrace();
        }
    }

    /**
     * Counts failed reads of the room time; on the tenth failure the counter resets and the player
     * leaves with deleteMe(true), otherwise the read is rescheduled.
     */
    public final void abortReadTimeRoom() {
        try {
            AppLog.log("GoogleGameManager abortReadTimeRoom removeGameBoolean: " + removeGame);
            AppLog.log("GoogleGameManager abortReadTimeRoom counterAbortReadTimeRoom: " + counterAbortReadTimeRoom);
            counterAbortReadTimeRoom++;
            // dopo 10 tentativi si ferma
            if (counterAbortReadTimeRoom == 10) {
                counterAbortReadTimeRoom = 0;
                deleteMe(true);
            } else
                CustomApplication.startAbortReadTimeRoomTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads up to 20 friends, forcing a reload, and hands them to the activity. If consent is
     * needed the activity is told, and when goto_waiting_room is set the consent screen starts
     * with request code 10001. Other failures show an empty friend list.
     */
    public void getAllFriends(final boolean goto_waiting_room) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
        AppLog.log("GoogleGameManager getAllFriends googleSignInAccount != null: " + (googleSignInAccount != null));
        if (googleSignInAccount != null) {
            GamesApi.getPlayerClient(getActivity(), googleSignInAccount).loadFriends(20, true)
                    .addOnSuccessListener(new OnSuccessListener<AnnotatedResult>() {
                        @Override
                        public void onSuccess(AnnotatedResult data) {
                            AppLog.log("GoogleGameManager getAllFriends addOnSuccessListener data != null: " + (data != null));
                            if (data == null) return;
                            if (CustomApplication.getMainActivity() != null)
                                CustomApplication.getMainActivity().showFriendsPlayer((PlayerBuffer) data.get(), true, false);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            AppLog.log("GoogleGameManager getAllFriends addOnFailureListener: " + e.getMessage());
                            // A FriendsResolutionRequiredException carries a PendingIntent for
                            // resolution; only when the caller asked for it is that intent launched
                            // with request code 10001, whose result comes back to the activity.
                            if (e instanceof FriendsResolutionRequiredException) {
                                if (CustomApplication.getMainActivity() != null)
                                    CustomApplication.getMainActivity().showFriendsPlayer(null, false, true);
                                if (goto_waiting_room) {
                                    try {
                                        // The resolution intent comes from the exception; its
                                        // result returns to the activity under request code 10001.
                                        PendingIntent intent = ((FriendsResolutionRequiredException) e).getResolution();
                                        int requestCode = 10001;
                                        CustomApplication.getMainActivity().startIntentSenderForResult(intent.getIntentSender(), requestCode, null, 0, 0, 0, null);
                                    } catch (IntentSender.SendIntentException s) {
                                        s.printStackTrace();
                                    }
                                }
                            } else {
                                if (CustomApplication.getMainActivity() != null)
                                    CustomApplication.getMainActivity().showFriendsPlayer(null, false, false);
                            }
                        }
                    });
        }
    }

    /**
     * Clears codes 0, 2 and 5; codes 1 and 4 stay until their own paths change them.
     */
    public void resetStatus() {
        try {
            if (errorState == 2 || errorState == 0 || errorState == 5) {
                errorState = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts failed message sends and reschedules the same message until the tenth failure;
     * nothing is resent once the match is torn down.
     */
    public final void abortSendMessagePlayer(final String messageSign) {
        try {
            AppLog.log("GoogleGameManager abortSendMessagePlayer counterAbortSendMessagePlayer: " + counterAbortSendMessagePlayer);
            AppLog.log("GoogleGameManager abortSendMessagePlayer removeGameBoolean: " + removeGame);
            AppLog.log("GoogleGameManager abortSendMessagePlayer message: " + messageSign);
            if (removeGame) return;
            counterAbortSendMessagePlayer++;
            // dopo 10 tentativi si ferma
            if (counterAbortSendMessagePlayer == 10) {
                counterAbortSendMessagePlayer = 0;
            } else {
                if (getActivity() != null && getActivity().getApplication() != null)
                    ((CustomApplication) getActivity().getApplication()).startAbortSendMessagePlayerTimer(messageSign);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the local display name, falling back to the Firebase user's name and starting an
     * asynchronous Play Games lookup when none is known. The lookup fills the field later, so the
     * first call may still return an empty string or null.
     */
    public String getDisplayNameUserPlayer() {
        try {
            if (displayNameUserPlayer == null || displayNameUserPlayer.trim().equals("")) {
                if (firebaseUser != null && firebaseUser.getDisplayName() != null && !firebaseUser.getDisplayName().equals(""))
                    displayNameUserPlayer = firebaseUser.getDisplayName();
                refreshUserInfo("getDisplayNameUserPlayer");
            }
            return displayNameUserPlayer;
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager getDispalyNameUserPlayer");
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Maps an abort type to its retry counter, as checkAbort passes it: 0 is the lobby cleanup, 1
     * the info cleanup, 2 the participant removal and 4 the invite decline.
     */
    public final void resetCounter(int operation) {
        try {
            switch (operation) {
                case 0:
                    mCounterDeleteMatchMaker = 0;
                    break;
                case 1:
                    mCounterDeleteMeInInfo = 0;
                    break;
                case 2:
                    mCounterDeleteParticipantInInfo = 0;
                    break;
                // Type 3 has no counter.
                case 3:

                    break;
                case 4:
                    abortCounter = 0;
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens to the whole room node. When the node is deleted, the game is cancelled: as a direct
     * leave before the start, and as the other side leaving after it.
     */
    public final void addGameListener() {
        try {
            if (this.matchReference != null) {
                this.gameListener = new DbListener() {
                    @Override
                    public void onCancelled(DbError error) {
                    }

                    @Override
                    public void onDataChange(DbSnapshot dataSnapshot) {
                        try {
                            // Each listener returns early while the game is being removed, so
                            // updates that arrive meanwhile are ignored.
                            if (GoogleGameManager.isRemoveGame(GoogleGameManager.this)) {
                                return;
                            }
                            // A snapshot with no value means the match node was deleted, so the
                            // game is cancelled and the room key and started flag are cleared.
                            if (dataSnapshot != null && dataSnapshot.getValue() == null) {
                                AppLog.log("GoogleGameManager addGameListener dataSnapshot.getValue() == null");
                                GoogleGameManager.this.cancelGame(!GoogleGameManager.isGameStarted(GoogleGameManager.this));
                                GoogleGameManager.setRoomKey(GoogleGameManager.this, "");
                                GoogleGameManager.setGameStarted(GoogleGameManager.this, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The listener is attached to the room node itself, so it also fires on every
                // change below it; only the deleted case acts.
                this.matchReference.addValueEventListener(this.gameListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the Play Games player id kept in abortId, not a room key.
     */
    public String getGameIdentifier() {
        return this.abortId;
    }

    public void clearLastNotification() {
        this.lastOpponentCardMessage = null;
    }

    /**
     * Takes a value from player1Bis or player2Bis, which setMyInfoPlayerValue fills with the
     * writer's Play Games player id, and stores its first field as the participant id of the given
     * room position. Another player's entry is also added to ChallengeStore. Values that are empty
     * or "none", or come with a position outside 0 to 3, are ignored.
     */
    public final void addInfoBisParticipantMultiplayer(String tag, int num) {
        if (tag != null && !tag.equals("") && !tag.equals("none") && num >= 0 && num <= 3) {
            try {
                String[] stringSplit = tag.split("_cirulla_");
                if (stringSplit != null) {
                    int length = stringSplit.length;
                    boolean found = true;
                    if (length >= 1) {
                        Participant participantByRoomPositionMultiplayer = getParticipantByRoomPosition(num);
                        StringBuilder sb = new StringBuilder();
                        sb.append("GoogleGameManager addInfoBisParticipantMultiplayer participantMultiplayer != null? ");
                        if (participantByRoomPositionMultiplayer == null) {
                            found = false;
                        }
                        sb.append(found);
                        AppLog.log(sb.toString());
                        if (participantByRoomPositionMultiplayer != null) {
                            AppLog.log("GoogleGameManager addInfoBisParticipantMultiplayer participantMultiplayer displayName: " + participantByRoomPositionMultiplayer.getDisplayName());
                            try {
                                // Only the part before the first "_cirulla_" is stored as the
                                // participant id.
                                participantByRoomPositionMultiplayer.setParticipantId(stringSplit[0]);
                                AppLog.log("GoogleGameManager addInfoBisParticipantMultiplayer participantMultiplayer getIdParticipant: " + participantByRoomPositionMultiplayer.getParticipantId());
                            } catch (Exception e) {
                                Log.e("Cirulla", "Exception GoogleGameManager addInfoBisParticipantMultiplayer error setIdParticipant");
                                e.printStackTrace();
                            }
                            // The local player is not added to the challenger list.
                            if (!participantByRoomPositionMultiplayer.getDisplayName().equals(getDisplayNameUserPlayer())) {
                                ChallengeStore.getInstance().addPlayer(participantByRoomPositionMultiplayer.getParticipantId(), participantByRoomPositionMultiplayer.getLabel(), participantByRoomPositionMultiplayer.getDisplayName());
                            }
                        }
                    }
                }
            } catch (Exception e2) {
                Log.e("Cirulla", "Exception GoogleGameManager addInfoBisParticipantMultiplayer");
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns the Play Games player id, the value written under the player1Bis and player2Bis
     * keys.
     */
    public final String getCurrentGameId() {
        return getGameIdentifier();
    }

    public void clearLastMessage() {
        this.lastMessage = null;
    }

    /**
     * Applies a seat token from player1 or player2 to the participant with the same display name.
     * buildPlayerToken makes the token as name_display_1_45_level: the name becomes the label,
     * field 3 goes to setPlayerPosition and field 4 becomes the level. Example: "a_n2_1_45_12"
     * gives n2 level 12, shown as the opponent's level unless n2 sits at table position 1.
     */
    public final void addInfoParticipantMultiplayer(String tag) {
        if (tag != null && !tag.equals("") && !tag.equals("none")) {
            try {
                // Token fields: label, display name, flag, app version, level
                String[] stringSplit = tag.split("_");
                // Tokens with fewer than five fields are ignored.
                if (stringSplit != null && stringSplit.length >= 5) {
                    Participant participantByDisplayNameMultiplayer = getParticipantByDisplayName(stringSplit[1]);
                    AppLog.log("GoogleGameManager addInfoParticipantMultiplayer participantMultiplayer != null? " + (participantByDisplayNameMultiplayer != null));
                    if (participantByDisplayNameMultiplayer != null) {
                        AppLog.log("GoogleGameManager addInfoParticipantMultiplayer participantMultiplayer displayName: " + participantByDisplayNameMultiplayer.getDisplayName());
                        participantByDisplayNameMultiplayer.setLabel(stringSplit[0]);
                        participantByDisplayNameMultiplayer.setDisplayName(stringSplit[1]);
                        try {
                            participantByDisplayNameMultiplayer.setPlayerPosition(Integer.parseInt(stringSplit[3]));
                        } catch (Exception e) {
                            Log.e("Cirulla", "Exception GoogleGameManager addInfoParticipantMultiplayer error setVersionApp");
                            e.printStackTrace();
                        }
                        try {
                            participantByDisplayNameMultiplayer.setHandPosition(Integer.parseInt(stringSplit[4]));
                            if (getActivity() != null && participantByDisplayNameMultiplayer.getTablePosition() != 1) {
                                getActivity().setOpponentLevel(participantByDisplayNameMultiplayer.getLivello());
                            }
                            AppLog.log("GoogleGameManager addInfoParticipantMultiplayer participantMultiplayer.getLivello(): " + participantByDisplayNameMultiplayer.getLivello());
                        } catch (Exception e2) {
                            Log.e("Cirulla", "Exception GoogleGameManager addInfoParticipantMultiplayer error setLivello");
                            e2.printStackTrace();
                        }
                        if (!participantByDisplayNameMultiplayer.getDisplayName().equals(getDisplayNameUserPlayer())) {
                            ChallengeStore.getInstance().addPlayer("", participantByDisplayNameMultiplayer.getLabel(), participantByDisplayNameMultiplayer.getDisplayName());
                        }
                    }
                }
            } catch (Exception e3) {
                Log.e("Cirulla", "Exception GoogleGameManager addInfoParticipantMultiplayer");
                e3.printStackTrace();
            }
        }
    }

    /**
     * Returns the local player's room position for tag 0 or its last message counter for tag 1;
     * any other tag, or no local participant, gives -1.
     */
    public int getParticipantInfo(int tag) {
        try {
            if (this.currentParticipant == null) {
                this.currentParticipant = findParticipantByTable((byte) 1);
            }
            Participant participant = this.currentParticipant;
            if (participant != null) {
                if (tag == 0) {
                    return participant.getRoomPosition();
                }
                if (tag == 1) {
                    return participant.getScore();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Resets the per-match fields and drops the references and listeners, detached from their
     * references first.
     */
    public void resetGameState() {
        try {
            // Lowering removeGame lets the new room's listeners and sends act again.
            this.removeGame = false;
            this.gameStarted = false;
            this.currentGameId = "";
            this.invitedPlayersCount = 0;
            this.invitedCount = 0;
            this.invitedIndex = 0;
            this.declineAll = false;
            this.random = null;
            // Both slots of the two-seat array are emptied.
            Participant[] participantArr = this.participants;
            participantArr[0] = null;
            participantArr[1] = null;
            this.currentParticipant = null;
            this.displayNamesInvited.clear();
            this.isOwnerRole = false;
            resetMatchState();
            if (this.messageRef != null && this.messageListener != null) {
                this.messageRef.removeEventListener(this.messageListener);
            }
            if (this.matchReference != null) {
                // Listeners and child keys are paired by index, so each listener is detached from
                // the child it was added to.
                DbListener[] listeners = {this.infoListener, this.readyListener, this.invitedPlayersListener, this.player1Listener, this.player2Listener, this.player1BisListener, this.player2BisListener};
                String[] keys = {INFO_KEY, READY_TO_PLAY_KEY, INVITED_PLAYERS_KEY, PLAYER1_KEY, PLAYER2_KEY, PLAYER1BIS_KEY, PLAYER2BIS_KEY};
                for (int index = 0; index < keys.length; index++) {
                    if (listeners[index] != null) {
                        this.matchReference.child(keys[index]).removeEventListener(listeners[index]);
                    }
                }
                if (this.gameListener != null) {
                    this.matchReference.removeEventListener(this.gameListener);
                }
            }
            // Every reference and listener is dropped after detaching, so the next room starts
            // without leftovers.
            this.inviteReference = null;
            this.matchReference = null;
            this.messageRef = null;
            this.messageListener = null;
            this.infoListener = null;
            this.gameListener = null;
            this.invitedPlayersListener = null;
            this.readyListener = null;
            this.player1Listener = null;
            this.player2Listener = null;
            this.player1BisListener = null;
            this.player2BisListener = null;
            StateGameManager.getInstance().getStateGame().resetMultiplayerStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points matchReference at the room of currentGameId and runs the transaction that adds this
     * player's token. firstLoad is true for a random-match join and decides how a final failure is
     * handled.
     */
    public void addInfoListener(boolean firstLoad) {
        try {
            this.matchReference = this.gamesReference.child(this.currentGameId);
            this.matchReference.child(INFO_KEY).runTransaction(new InfoValueListener(this, firstLoad));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Token layout: name_display_1_45_level, where the 1 is the online flag that
     * updateParticipants reads as the third field. Example: name "a", display "n1" and level 3
     * give "a_n1_1_45_3".
     */
    public final String buildPlayerToken() {
        return buildRoomKey() + "_45_" + AppPreferences.getInstance().getLevel();
    }

    /**
     * Clears the cached identity and the main board's stored base score; the leader board keys are
     * kept.
     */
    public final void clearGameData() {
        try {
            this.abortId = "";
            this.nameUserPlayer = "";
            this.displayNameUserPlayer = "";
            this.photoUri = null;
            this.displayName = "";
            this.mSubscribed = false;
            PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).edit().putInt("CONT_PUNTI_CLASSIFICA", 0).putInt("last_increment_score_leaderboard", 0).putLong("last_submit_score_leaderboard", 0L).putString("id_player_last_submit_score_leaderboard", "").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches a permanent listener to the message node, passing each value to onMessageDataChange
     * and each cancel to abortMessageReceiver. Nothing is attached without the node or while the
     * match is being torn down.
     */
    public final void addMessageListener() {
        try {
            if (this.messageRef != null && !this.removeGame) {
                AppLog.log("GoogleGameManager addMessageListener != null");
                this.messageListener = new DbListener() {
                    @Override
                    public void onCancelled(DbError error) {
                        GoogleGameManager.abortMessageReceiver(GoogleGameManager.this);
                    }

                    @Override
                    public void onDataChange(DbSnapshot dataSnapshot) {
                        GoogleGameManager.applySnapshot(GoogleGameManager.this, dataSnapshot);
                    }
                };
                this.messageRef.addValueEventListener(this.messageListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first three fields of the player token: name, display name and online flag 1.
     */
    public final String buildRoomKey() {
        return getUserName() + "_" + getDisplayNameUserPlayer() + "_1";
    }

    /**
     * Starts a new session from a clean state: lobby matchmaking when autoStart is set, otherwise
     * a friend room built from the invite lines in roomKey.
     */
    public void startGameSession(boolean autoStart, String roomKey) {
        try {
            resetGameState();
            this.autoStart = autoStart;
            if (autoStart) {
                findMatchOnline();
            } else {
                createGameRoom(roomKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the participant for one info token at room position index. The first two fields give
     * the names and the third the online flag. Table position starts at 2, becomes 1 here when the
     * display name is the local player's, and is set finally by assignRoles. Example: index 1 and
     * token "a_n2_1_45_3" for local player n2 make slot 1 the current participant at table
     * position 1.
     */
    public final void addParticipantMultiplayer(int index, String token) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("GoogleGameManager addParticipantMultiplayer participantMultiplayerArray != null: ");
            boolean isLocalPlayer = true;
            sb.append(this.participants != null);
            AppLog.log(sb.toString());
            AppLog.log("GoogleGameManager addParticipantMultiplayer participantMultiplayerArray.length: " + this.participants.length);
            AppLog.log("GoogleGameManager addParticipantMultiplayer index: " + index);
            AppLog.log("GoogleGameManager addParticipantMultiplayer token: " + token);
            if (index >= 0 && index <= 3 && token != null && !token.equals("")) {
                String[] stringSplit = token.split("_");
                AppLog.log("GoogleGameManager addParticipantMultiplayer participantSplit.length: " + stringSplit.length);
                if (stringSplit.length >= 3) {
                    Participant[] participantArr = this.participants;
                    if (!stringSplit[2].equals("1")) {
                        isLocalPlayer = false;
                    }
                    participantArr[index] = new Participant(index, 2, isLocalPlayer, stringSplit[0], stringSplit[1]);
                    if (stringSplit[1].equals(getDisplayNameUserPlayer())) {
                        this.currentParticipant = this.participants[index];
                        this.currentParticipant.setTablePosition(1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every change of the info node goes to updateParticipants, unless the match is being torn
     * down.
     */
    public final DbListener createInfoListener() {
        AppLog.log("GoogleGameManager getInfoValueEventListener creazione");
        return new DbListener() {
            @Override
            public void onCancelled(DbError error) {
            }

            @Override
            public void onDataChange(DbSnapshot dataSnapshot) {
                try {
                    AppLog.log("GoogleGameManager getInfoValueEventListener onDataChange dataSnapshot: " + dataSnapshot);
                    if (GoogleGameManager.isRemoveGame(GoogleGameManager.this)) {
                        return;
                    }
                    if (dataSnapshot != null) {
                        GoogleGameManager.this.updateParticipants(dataSnapshot.getValue(String.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Called when a send fails. When signed in, the send is retried by a timer; when signed out,
     * the message is kept in pendingMessage, errorState becomes 4 and a silent sign-in starts.
     */
    public final void sendMessageOrFail(String tag) {
        try {
            if (this.removeGame) {
                return;
            }
            if (isSignedIn()) {
                abortSendMessagePlayer(tag);
            } else {
                AppLog.log("BoardGameFragment sendMessageFailure isSignedIn false");
                this.pendingMessage = tag;
                this.errorState = 4;
                signInSilently();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens on player1Bis and player2Bis and passes their values to
     * addInfoBisParticipantMultiplayer for room positions 0 and 1. Updates are ignored outside
     * multiplayer or while the match is being torn down.
     */
    public final void addPlayersBisListener() {
        try {
            AppLog.log("GoogleGameManager addPlayersBisListener *Players* removeGameBoolean: " + this.removeGame);
            StringBuilder sb = new StringBuilder();
            sb.append("GoogleGameManager addPlayersBisListener *Players* matchGameReference == null: ");
            sb.append(this.matchReference == null);
            AppLog.log(sb.toString());
            if (this.removeGame) {
                return;
            }
            if (this.matchReference != null) {
                AppLog.log("GoogleGameManager addPlayersBisListener *Players* creazione");
                this.player1BisListener = new DbListener() {
                    @Override
                    public void onCancelled(DbError error) {
                    }

                    @Override
                    public void onDataChange(DbSnapshot dataSnapshot) {
                        try {
                            if (GoogleGameManager.isRemoveGame(GoogleGameManager.this) || !StateGameManager.getInstance().isMultiplayer()) {
                                AppLog.log("GoogleGameManager addPlayersBisListener player1: " + StateGameManager.getInstance().isMultiplayer());
                                AppLog.log("GoogleGameManager addPlayersBisListener player1 RETURN");
                                return;
                            }
                            if (dataSnapshot != null && dataSnapshot.getValue(String.class) != null) {
                                AppLog.log("GoogleGameManager addPlayersBisListener player1 value: " + dataSnapshot.getValue(String.class));
                                GoogleGameManager.addInfoBisParticipantMultiplayer(GoogleGameManager.this, dataSnapshot.getValue(String.class), 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                this.matchReference.child(PLAYER1BIS_KEY).addValueEventListener(this.player1BisListener);
                this.player2BisListener = new DbListener() {
                    @Override
                    public void onCancelled(DbError error) {
                    }

                    @Override
                    public void onDataChange(DbSnapshot dataSnapshot) {
                        try {
                            if (GoogleGameManager.isRemoveGame(GoogleGameManager.this) || !StateGameManager.getInstance().isMultiplayer()) {
                                AppLog.log("GoogleGameManager addPlayersBisListener player2: " + StateGameManager.getInstance().isMultiplayer());
                                AppLog.log("GoogleGameManager addPlayersBisListener player2 RETURN");
                                return;
                            }
                            if (dataSnapshot != null && dataSnapshot.getValue(String.class) != null) {
                                AppLog.log("GoogleGameManager addPlayersBisListener player2 value: " + dataSnapshot.getValue(String.class));
                                GoogleGameManager.addInfoBisParticipantMultiplayer(GoogleGameManager.this, dataSnapshot.getValue(String.class), 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                this.matchReference.child(PLAYER2BIS_KEY).addValueEventListener(this.player2BisListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one move to the message node. The retry timer is stopped first, since this call may
     * be that retry. A send needs a started multiplayer game with the node set, and a failed
     * transaction goes to abortSendMessagePlayer with the same text.
     */
    public void sendMessagePlayer(final String tag) {
        if (getActivity() != null && getActivity().getApplication() != null) {
            ((CustomApplication) getActivity().getApplication()).stopAbortSendMessagePlayerTimer();
        }
        // An empty message or a teardown sends nothing.
        if (tag == null || tag.equals("") || this.removeGame) {
            return;
        }
        AppLog.log("GoogleGameManager sendMessagePlayer message: " + tag);
        AppLog.log("GoogleGameManager sendMessagePlayer ultimo messaggio ricevuto: " + this.lastMessage);
        StringBuilder sb = new StringBuilder();
        sb.append("GoogleGameManager sendMessagePlayer messageGameReference != null: ");
        sb.append(this.messageRef != null);
        AppLog.log(sb.toString());
        AppLog.log("GoogleGameManager sendMessagePlayer gameStartBoolean: " + this.gameStarted);
        AppLog.log("GoogleGameManager sendMessagePlayer isMultiplayer: " + StateGameManager.getInstance().isMultiplayer());
        try {
            // Without the message node, a started game or multiplayer mode, the call does nothing
            // and no retry is scheduled.
            if (this.messageRef != null && !this.removeGame && this.gameStarted && StateGameManager.getInstance().isMultiplayer()) {
                // Runs as a transaction: the message is written only when the node already holds a
                // string, otherwise the transaction is aborted and onComplete sends it again later.
                this.messageRef.runTransaction(new TransactionResult.Handler() {
                    @Override
                    public TransactionResult.Result doTransaction(MutableValue mutableData) {
                        try {
                            AppLog.log("GoogleGameManager sendMessagePlayer mutableData: " + mutableData);
                            if (GoogleGameManager.isRemoveGame(GoogleGameManager.this)) {
                                return TransactionResult.abort();
                            }
                            if (mutableData != null && mutableData.getValue(String.class) != null) {
                                mutableData.setValue(tag);
                                return TransactionResult.success(mutableData);
                            }
                            return TransactionResult.abort();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return TransactionResult.abort();
                        }
                    }

                    @Override
                    public void onComplete(DbError error, boolean committed, DbSnapshot currentData) {
                        try {
                            AppLog.log("GoogleGameManager sendMessagePlayer onComplete commit: " + committed);
                            AppLog.log("GoogleGameManager sendMessagePlayer onComplete message: " + tag);
                            // On commit, the last opponent message and the retry counter are reset and the sent
                            // message is recorded on the local participant, looking it up by table
                            // position 1 if it is not set yet.
                            if (committed) {
                                // Recording the sent text on the local participant lets
                                // onMessageDataChange skip the echo of this move.
                                GoogleGameManager.this.lastOpponentCardMessage = "";
                                GoogleGameManager.this.counterAbortSendMessagePlayer = 0;
                                if (GoogleGameManager.getCurrentParticipant(GoogleGameManager.this) == null) {
                                    GoogleGameManager.this.currentParticipant = GoogleGameManager.this.findParticipantByTable((byte) 1);
                                }
                                if (GoogleGameManager.getCurrentParticipant(GoogleGameManager.this) != null) {
                                    GoogleGameManager.getCurrentParticipant(GoogleGameManager.this).setLastMessage(tag);
                                }
                            } else {
                                GoogleGameManager.isRemoveGame(GoogleGameManager.this);
                                GoogleGameManager.abortSendMessagePlayer(GoogleGameManager.this, tag);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager sendMessagePlayer message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Listens on player1 and player2 and passes their tokens to addInfoParticipantMultiplayer,
     * then adds the Bis listeners; nothing is attached while the match is being torn down.
     */
    public final void addPlayersListener() {
        try {
            AppLog.log("GoogleGameManager addPlayersListener removeGameBoolean: " + this.removeGame);
            StringBuilder sb = new StringBuilder();
            sb.append("GoogleGameManager addPlayersListener matchGameReference == null: ");
            sb.append(this.matchReference == null);
            AppLog.log(sb.toString());
            if (this.removeGame) {
                return;
            }
            if (this.matchReference != null) {
                AppLog.log("GoogleGameManager addPlayersListener != null");
                this.player1Listener = new DbListener() {
                    @Override
                    public void onCancelled(DbError error) {
                    }

                    @Override
                    public void onDataChange(DbSnapshot dataSnapshot) {
                        try {
                            if (GoogleGameManager.isRemoveGame(GoogleGameManager.this) || !StateGameManager.getInstance().isMultiplayer()) {
                                AppLog.log("GoogleGameManager addPlayersListener player1: " + StateGameManager.getInstance().isMultiplayer());
                                AppLog.log("GoogleGameManager addPlayersListener player1 RETURN");
                                return;
                            }
                            if (dataSnapshot != null && dataSnapshot.getValue(String.class) != null) {
                                AppLog.log("GoogleGameManager addPlayersListener player1 value: " + dataSnapshot.getValue(String.class));
                                GoogleGameManager.addInfoParticipantMultiplayer(GoogleGameManager.this, dataSnapshot.getValue(String.class));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                this.matchReference.child(PLAYER1_KEY).addValueEventListener(this.player1Listener);
                this.player2Listener = new DbListener() {
                    @Override
                    public void onCancelled(DbError error) {
                    }

                    @Override
                    public void onDataChange(DbSnapshot dataSnapshot) {
                        try {
                            if (GoogleGameManager.isRemoveGame(GoogleGameManager.this) || !StateGameManager.getInstance().isMultiplayer()) {
                                AppLog.log("GoogleGameManager addPlayersListener player2: " + StateGameManager.getInstance().isMultiplayer());
                                AppLog.log("GoogleGameManager addPlayersListener player2 RETURN");
                                return;
                            }
                            if (dataSnapshot != null && dataSnapshot.getValue(String.class) != null) {
                                AppLog.log("GoogleGameManager addPlayersListener player2 value: " + dataSnapshot.getValue(String.class));
                                GoogleGameManager.addInfoParticipantMultiplayer(GoogleGameManager.this, dataSnapshot.getValue(String.class));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                this.matchReference.child(PLAYER2_KEY).addValueEventListener(this.player2Listener);
                addPlayersBisListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Watches the room's invited counter. At 1 or less nobody invited is still coming, so a
     * waiting creator sees popup 7 and the room is forgotten. Once the filled participant slots
     * reach the counter, the room starts through handleSeedRoom.
     */
    public final DbListener createInvitedListener() {
        return new DbListener() {
            @Override
            public void onCancelled(DbError error) {
            }

            @Override
            public void onDataChange(DbSnapshot dataSnapshot) {
                try {
                    AppLog.log("GoogleGameManager getInvitedPlayersValueEventListener onDataChange dataSnapshot: " + dataSnapshot);
                    if (GoogleGameManager.isRemoveGame(GoogleGameManager.this)) {
                        return;
                    }
                    if (dataSnapshot != null) {
                        // A deleted counter (null) is ignored while more than one slot is filled;
                        // otherwise it counts as 0.
                        if (dataSnapshot.getValue(Integer.class) == null) {
                            int counterOnline = 0;
                            for (int i = 0; i < GoogleGameManager.getParticipants(GoogleGameManager.this).length; i++) {
                                if (GoogleGameManager.getParticipants(GoogleGameManager.this)[i] != null) {
                                    counterOnline++;
                                }
                            }
                            if (counterOnline > 1) {
                                return;
                            }
                        }
                        GoogleGameManager.this.invitedIndex = (dataSnapshot.getValue(Integer.class) == null ? 0 : dataSnapshot.getValue(Integer.class).intValue());
                        int counterOnline = 0;
                        AppLog.log("GoogleGameManager getInvitedPlayersValueEventListener invitedPlayersDatabaseValue: " + GoogleGameManager.getInvitedIndex(GoogleGameManager.this));
                        if (GoogleGameManager.getInvitedIndex(GoogleGameManager.this) <= 1) {
                            if (!GoogleGameManager.isGameStarted(GoogleGameManager.this) && GoogleGameManager.activityOf(GoogleGameManager.this).isWaitingDialogShown()) {
                                GoogleGameManager.activityOf(GoogleGameManager.this).hidePopup(38);
                                AppLog.log("GoogleGameManager getInvitedPlayersValueEventListener DECLINE_INVITE_TO_PLAY_GAME_MULTIPLAYER");
                                GoogleGameManager.activityOf(GoogleGameManager.this).showPopup(7);
                            }
                            GoogleGameManager.setRoomKey(GoogleGameManager.this, "");
                            GoogleGameManager.setGameStarted(GoogleGameManager.this, false);
                            return;
                        }
                        for (int i2 = 0; i2 < GoogleGameManager.getParticipants(GoogleGameManager.this).length; i2++) {
                            if (GoogleGameManager.getParticipants(GoogleGameManager.this)[i2] != null) {
                                counterOnline++;
                            }
                        }
                        AppLog.log("GoogleGameManager getInvitedPlayersValueEventListener counterOnline: " + counterOnline);
                        // Example: counter 2 with both slots filled starts the room; counter 3
                        // with two filled slots keeps waiting.
                        if (GoogleGameManager.getInvitedIndex(GoogleGameManager.this) <= counterOnline) {
                            GoogleGameManager.this.handleSeedRoom();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Posts an FCM message to the send endpoint with Volley. The headers carry a bearer token from
     * getAccessToken; if that fails, the request goes without an Authorization header. Responses
     * and error bodies are only logged.
     */
    public final void sendNotification(JSONObject notification, String message) {
        try {
            AppLog.log("GoogleGameManager sendNotification notification: " + notification);
            AppLog.log("GoogleGameManager sendNotification chiamante: " + message);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mBaseUrlProject, notification, new Response.Listener() {
                @Override
                public void onResponse(Object obj) {
                    b((JSONObject) obj);
                }

                public void b(JSONObject response) {
                    AppLog.log("GoogleGameManager sendNotification onResponse: " + response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.log("GoogleGameManager sendNotification onErrorResponse: " + error.toString());
                    NetworkResponse response = error.networkResponse;
                    if (response == null) {
                        return;
                    }
                    String.valueOf(response.statusCode);
                    String string = "";
                    try {
                        string = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException ignored) {
                    }
                    AppLog.log("GoogleGameManager sendNotification onErrorResponse body: " + string);
                }
            }) {
                // Volley asks for the headers when it performs the request on its network thread,
                // so the blocking token refresh does not run on the caller's thread.
                @Override
                public Map getHeaders() {
                    HashMap map = new HashMap();
                    try {
                        map.put("Authorization", "Bearer " + GoogleGameManager.getAccessToken());
                    } catch (IOException e) {
                        AppLog.log("GoogleGameManager sendNotification getHeaders Exception message: " + e.getMessage());
                        e.printStackTrace();
                    }
                    map.put("Content-Type", "application/json");
                    // Only header names are logged, never the access token
                    AppLog.log("GoogleGameManager sendNotification getHeaders params: " + map.keySet());
                    return map;
                }
            };
            AppLog.log("GoogleGameManager sendNotification getActivity() != null? " + (getActivity() != null));
            // A request queue is created with the activity as context and the request added to it;
            // without an activity nothing is sent.
            if (getActivity() != null && Volley.newRequestQueue(getActivity()) != null) {
                Volley.newRequestQueue(getActivity()).add(jsonObjectRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one to the room's readyToPlay counter in a transaction, so simultaneous increments from
     * both players are both counted; the ready listener compares the total with the number of
     * online players.
     */
    public void addReadyToPlay() {

        try {

            DatabaseRef databaseChildReference = matchReference;

            if (databaseChildReference == null) {
                return;
            }

            databaseChildReference.child(READY_TO_PLAY_KEY).runTransaction(new TransactionResult.Handler() {

                @Override
                public TransactionResult.Result doTransaction(MutableValue currentData) {

                    try {

                        if (activityOf(GoogleGameManager.this) != null) {
                            if (activityOf(GoogleGameManager.this).getApplication() != null) {
                                CustomApplication application = (CustomApplication) activityOf(GoogleGameManager.this).getApplication();

                                CustomApplication.stopAbortReadyToPlayTimer();

                            }

                        }

                        // A null or non-integer counter aborts, and onComplete then schedules a
                        // retry.
                        if (currentData != null) {

                            Integer ready = currentData.getValue(Integer.class);

                            if (ready != null) {
                                // Example: 1 becomes 2 when the second player is ready.
                                currentData.setValue(ready + 1);
                                return TransactionResult.success(currentData);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Unable to increment, abort the transaction
                    return TransactionResult.abort();
                }

                @Override
                public void onComplete(DbError databaseError, boolean committed, DbSnapshot currentData) {

                    try {
                        AppLog.debug("GoogleGameManager addReadyToPlay onComplete commit: " + committed);
                        AppLog.debug("GoogleGameManager addReadyToPlay onComplete dataSnapshot: " + currentData);

                        // A committed increment resets the retry counter to 0; an aborted one retries
                        // only when the node holds no integer, so an abort with a valid
                        // value leaves state untouched.
                        if (committed) {
                            counterAbortAddReadyToPlay = 0;
                        } else {
                            if (currentData == null || currentData.getValue(Integer.class) == null) {
                                abortReadyToPlay();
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
     * After assignRoles the opponent sits at table position 0, and its level comes from token
     * field 4; with no such participant, -1 is returned.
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
     * Fills the missing parts of the local identity from Play Games: player id, short name,
     * display name and photo. Each part has its own asynchronous getCurrentPlayer call, started
     * only when that part is empty. Results arrive later, so callers still see the old values when
     * this returns.
     */
    public synchronized void refreshUserInfo(String source) {

        try {

            if (getMainActivity() == null) {
                return;
            }

            AppLog.debug("GoogleGameManager setInfoUser sorgente: " + source);

            if (abortId == null ||
                    abortId.trim().equals("")) {

                final GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getMainActivity());

                if (googleSignInAccount != null) {

                    final PlayerClient playersClient = GamesApi.getPlayerClient(getMainActivity(), googleSignInAccount);

                    if (playersClient != null) {

                        Task<Player> task = playersClient.getCurrentPlayer();

                        task.addOnSuccessListener(new OnSuccessListener<Player>() {
                            @Override
                            public void onSuccess(Player player) {

                                if (player != null &&
                                        player.getPlayerId() != null) {

                                    // The player id is stored in abortId.
                                    abortId = player.getPlayerId();

                                    // The multiplayer action waiting for sign-in runs only when no
                                    // match session is running, so the current room is kept.
                                    if (!StateGameManager.getInstance().isMultiplayer()) {
                                        checkActionMultiplayer();
                                    }

                                    AppLog.debug("GoogleGameManager setInfoUser idWhoMasterSlave: " + abortId);
                                }
                            }
                        });
                    }
                }
            }

            AppLog.debug("GoogleGameManager setInfoUser 1 idWhoMasterSlave: " + abortId);

            AppLog.debug("GoogleGameManager setInfoUser 2 idWhoMasterSlave: " + abortId);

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

                                // The placeholder "..." is set first, so a player without a name
                                // still gets a non-empty value.
                                setNameUserPlayer(GoogleGameManager.this, "...");

                                if (player != null &&
                                        player.getName() != null &&
                                        !player.getName().trim().equals("")) {
                                    setNameUserPlayer(GoogleGameManager.this, getShortUserName(player.getName().trim()));
                                }

                                if (activityOf(GoogleGameManager.this) != null) {
                                    activityOf(GoogleGameManager.this).setUserNameView(nameUserPlayer);
                                    activityOf(GoogleGameManager.this).updateProfileDialog();
                                    activityOf(GoogleGameManager.this).setUserLevelView();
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
                                        player.getDisplayName() != null &&
                                        !player.getDisplayName().trim().equals("")) {

                                    // A new display name also writes the online entry (when
                                    // notifications are on) and subscribes to the topic for that
                                    // name.
                                    displayNameUserPlayer = player.getDisplayName().trim();

                                    if (SettingsActivity.isNotificationEnabled()) {
                                        GoogleGameManager.this.updateUserOnline("setInfoUser");
                                    }

                                    AppLog.debug("GoogleGameManager setInfoUser displayNameUserPlayer? " + displayNameUserPlayer);

                                    firebaseMessagingSubscribeToTopic(GoogleGameManager.this);

                                    if (activityOf(GoogleGameManager.this) != null) {
                                        activityOf(GoogleGameManager.this).updateProfileDialog();
                                        activityOf(GoogleGameManager.this).setUserLevelView();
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
                                        player.getIconImageUri() != null) {

                                    // The photo is stored and shown on the activity when one is
                                    // available.
                                    photoUri = player.getIconImageUri();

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
     * Clears the per-match counters, flags and cached messages; resetGameState and cancelGame call
     * it.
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
            StateGameManager.getInstance().resetMasterPosition();
            StateGameManager.getInstance().setRivincita(false);
            lastMessage = null;
            clearLastNotification();
            payload = null;
            statusCode = 0;
            pendingMessage = "";

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DatabaseRef getPlayersRef() {
        return mRoomRef;
    }

    public void setMyInfoPlayerValue() {

        try {

            if (removeGame || matchReference == null) {
                return;
            }

            AppLog.debug("GoogleGameManager setMyInfoPlayerValue != null");

            Participant participantMultiplayer = findParticipantByTable((byte) 1);

            if (participantMultiplayer != null) {

                // Any room position other than 1 writes to the first player's keys
                String player = participantMultiplayer.getRoomPosition() == 1 ? PLAYER2_KEY : PLAYER1_KEY;

                matchReference.child(player).setValue(buildPlayerToken());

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

            if (idParticipant < 0 || idParticipant >= participants.length || players <= 1) {
                isOwnerRole = false;
                deleteMe(true);
            } else {
                isOwnerRole = true;
                int participantLength = getPlayerCount();

                AppLog.debug("GoogleGameManager assignRoleParticipant players: " + participantLength);

                int room = 2;

                for (int individual = 0; individual < participantLength; individual++) {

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

                        if (participants[idParticipant].getTablePosition() == 0 &&
                                participants[idParticipant].getLabel() != null &&
                                !participants[idParticipant].getLabel().equals("")) {
                            setTeamName(participants[idParticipant].getLabel());
                        }

                        AppLog.debug("GoogleGameManager assignRoleParticipant participantMultiplayerArray index: " + idParticipant);
                        AppLog.debug("GoogleGameManager assignRoleParticipant participantMultiplayerArray idParticipant: " + participants[idParticipant].getParticipantId());
                        AppLog.debug("GoogleGameManager assignRoleParticipant participantMultiplayerArray positionGameTable: " + CardUtils.positionName((byte) participants[idParticipant].getTablePosition()));
                        AppLog.debug("GoogleGameManager assignRoleParticipant participantMultiplayerArray image: " + participants[idParticipant].getIconUri());
                        AppLog.debug("GoogleGameManager assignRoleParticipant participantMultiplayerArray isOnline: " + participants[idParticipant].isOnline());

                    }

                    idParticipant++;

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

    public String getTeamName() {

        if (!StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer").booleanValue()) {

            if (CustomApplication.getContext() != null) {
                return getShortUserName(CustomApplication.getContext().getResources().getString(R.string.android_team_name));
            }

            return getShortUserName("Android");

        }

        return getShortUserName(displayName);
    }

    public void setTeamName(String teamName) {
        this.displayName = teamName;
    }

    public synchronized void cancelGame(boolean direct) {

        try {

            AppLog.debug("GoogleGameManager cancelGame direct: " + direct);
            AppLog.debug("GoogleGameManager cancelGame removeGameBoolean: " + removeGame);

            if (removeGame) {
                return;
            }

            removeGame = true;

            if (getMainActivity() != null && !getMainActivity().isClosing()) {

                if (SettingsActivity.isNotificationEnabled()) {
                    if (direct) {
                        updateUserOnline("cancelGame");
                    }
                }

            }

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

            if (messageRef != null) {
                if (messageListener != null) {
                    messageRef.removeEventListener(messageListener);
                    messageRef = null;
                }

            }

            AppLog.debug("GoogleGameManager cancelGame matchGameReference != null: " + (matchReference != null));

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

            resetMatchState();

            StateGameManager.getInstance().getStateGame().clearMultiplayerState();
            cancelledDirectly = direct;

            if (getMainActivity().getApplication() != null) {

                ((CustomApplication) getMainActivity().getApplication()).stopAllCountDownTimers(direct);

                if (StateGameManager.getInstance().getStateGame().isGameOver()) {
                    ((CustomApplication) getMainActivity().getApplication()).stopNextSmazzataTimer();
                }

            }

            getMainActivity().removeRevengeMessage();
            getMainActivity().showNoRevengeMessage();
            getMainActivity().closeMatch(direct);

            AppLog.debug("GoogleGameManager cancelGame isPartitaFinita: " + StateGameManager.getInstance().getStateGame().isGameOver());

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

            StateGameManager.getInstance().resetMasterPosition();
            StateGameManager.getInstance().setRivincita(false);

        } catch (Exception e) {
            Log.e("Cirulla", "GoogleGameManager cancelGame Exception");
            e.printStackTrace();
        }

    }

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

    public int getPlayerCount() {
        return 2;
    }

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
                            " seed: " + participants[individual].getGameId());

                    if (!participants[individual].getUserId().equals(participantId)) {
                        continue;
                    }

                    AppLog.debug("GoogleGameManager setParticipantOffline positionPlayer: " + CardUtils.positionName((byte) participants[individual].getTablePosition()));

                    // A participant that was already offline is not reported again
                    if (participants[individual].isOnline()) {

                        participants[individual].setOnline(false);
                        participants[individual].setGameId("0");
                        participantMultiplayer = participants[individual];

                        AppLog.debug("GoogleGameManager setParticipantOffline positionRoom: " + participants[individual].getRoomPosition());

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

                if (participantMultiplayer.getTablePosition() == 1) {
                    deleteMe(false);
                    return;
                }

                AppLog.debug("GoogleGameManager setParticipantOffline stato del gioco: " + StateGameManager.getInstance().getStateGame().getInt("stato_del_gioco_per_giocatore"));

                if (StateGameManager.getInstance().getStateGame().getInt("stato_del_gioco_per_giocatore").intValue() != 1 &&
                        StateGameManager.getInstance().getStateGame().getInt("stato_del_gioco_per_giocatore").intValue() != 2) {

                    AppLog.debug("GoogleGameManager setParticipantOffline participantMultiplayer != null: " + (participantMultiplayer != null));
                    AppLog.debug("GoogleGameManager setParticipantOffline participantMultiplayer.getPositionGameTable(): " + participantMultiplayer.getTablePosition());
                    AppLog.debug("GoogleGameManager setParticipantOffline GIOCATORE_DI_TURNO: " + StateGameManager.getInstance().getStateGame().getInt("giocatore_di_turno"));
                    AppLog.debug("GoogleGameManager setParticipantOffline isTempoDiGiocoPerGiocatoreMultiplayerCountDownTimerRun: " +
                            ((CustomApplication) getMainActivity().getApplication()).isTurnTimerRunning());

                    if (participantMultiplayer.getTablePosition() == StateGameManager.getInstance().getStateGame().getInt("giocatore_di_turno").intValue() &&
                            ((CustomApplication) getMainActivity().getApplication()).isTurnTimerRunning() &&
                            getMainActivity() != null) {
                        getMainActivity().onTurnTimerEnd(participantMultiplayer.getTablePosition(), false, "GoogleGameManager setParticipantOffline");
                    }
                }
            }

        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager setParticipantOffline(String)");
            e.printStackTrace();
        }
    }

    public void finishSignInActivity() {
        try {
            getActivity().finishActivity(9001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Participant findParticipantByTable(byte tablePosition) {
        try {
            for (int i1 = 0; i1 < participants.length; i1++) {
                if(participants[i1] != null && participants[i1].getTablePosition() == tablePosition) {
                    return participants[i1];
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void resetParticipants() {
        try {
            for(int i1=0; i1<participants.length; i1++) {
                if(participants[i1] != null) {
                    if(participants[i1].isOnline()) {
                        participants[i1].setGameId(null);
                        participants[i1].setFound(false);
                    } else {
                        participants[i1].setGameId("0");
                        participants[i1].setFound(true);
                    }
                }
            }

            if(matchReference != null && matchReference.child(READY_TO_PLAY_KEY) != null) {
                matchReference.child(READY_TO_PLAY_KEY).setValue(0);
            }

            getInstance().resetWaitingFlag();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void checkAbort(final String id, final int requestType, final int abortType) {
        try {

            AppLog.log("GoogleGameManager checkAbort abortType: " + abortType);
            AppLog.log("GoogleGameManager checkAbort idGameMultiplayerStringCheckAbort: " + id);
            AppLog.log("GoogleGameManager checkAbort mGamesReference == null: " + (gamesReference == null));
            if (gamesReference == null || id == null || id.equals(""))  {
                resetCounter(abortType);
                return;
            }

            AppLog.log("GoogleGameManager checkAbort Si abortType: " + abortType);

            gamesReference.equalToKey(id).addValueEventListener(new DbListener() {
                @Override
                public void onCancelled(DbError databaseError) {
                    AppLog.log("GoogleGameManager checkAbort onCancelled: " + databaseError.getMessage());

                    runAction(GoogleGameManager.this, requestType, abortType);
                }

                @Override
                public void onDataChange(DbSnapshot dataSnapshot) {
                    try {
                        AppLog.log("GoogleGameManager checkAbort dataSnapshot: " + dataSnapshot);
                        Iterator iterator = dataSnapshot.getChildren().iterator();
                        while (iterator.hasNext()) {
                            // If the game id still exists under the games node, the abort is
                            // handed to runAction. Otherwise
                            // recovery follows abortType.
                            if (((DbSnapshot) iterator.next()).getKey().equals(id)) {
                                runAction(GoogleGameManager.this, requestType, abortType);
                                return;
                            }
                        }

                        // Types 1 and 3 search again for a match; type 4 clears the abort counter and the
                        // last room key. Every type not found then has its retry counter reset (resetCounter).
                        switch(abortType) {
                            case 1:
                            case 3:
                                findFriendMatchOnline("switchTypeAbort");
                                break;

                            case 4:
                                setAbortCounter(GoogleGameManager.this, 0);
                                setLastRoomKey(GoogleGameManager.this, "");

                                break;
                        }

                        resetCounter(abortType);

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

            if (otherPlayerPersonId == null || otherPlayerPersonId.equals("") || participants == null) {
                return null;
            }

            for (byte position = 0; position < participants.length; position = (byte)(position+1)) {
                if (participants[position] != null && participants[position].getDisplayName().equals(otherPlayerPersonId)) {
                    return participants[position];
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
            if (roomPosition < 0 || participants == null || roomPosition >= participants.length) {
                return null;
            }

            for (byte position = 0; position < participants.length; position = (byte)(position+1)) {
                if (participants[position] != null && participants[position].getRoomPosition() == roomPosition) {
                    return participants[position];
                }
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager getParticipantMultiplayerPositonRoom()");
            e.printStackTrace();
        }

        return null;
    }

    public void setPlayerCount(int playerCount) {
        try {
            if(playerCount == 0)
            this.playerCount = playerCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
            for (int i1 = 0; i1 < participants.length; i1++) {
                if (participants[i1] != null) {
                    AppLog.log("GoogleGameManager getPositionMasterInMultiplayer positionRoom: " + participants[i1].getRoomPosition() + " isOnline? "
                            + participants[i1].isOnline() + " position table: " + CardUtils.positionName((byte) participants[i1].getTablePosition()));
                    if (participants[i1].getRoomPosition() == StateGameManager.getInstance().getStateGame().getInt("posizione_master").intValue()) {
                        return participants[i1].getTablePosition();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    public void setStartOnSignIn(boolean startOnSignIn) {
        try {
            this.startOnSignIn = startOnSignIn;
            startSignInIntent(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void checkActionProfile() {
        try {
            switch (pendingAction) {
                case 5:

                    pendingAction = -1;

                    if(getActivity() != null) {
                        getActivity().showPage(10);
                    }

                    break;
            }

        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager checkActionpProfiloUtenteGooglePlayGame");
            e.printStackTrace();
        }
    }

    public final DbListener createReadyListener() {
        return new DbListener() {
            @Override
            public void onCancelled(DbError databaseError) {
            }

            @Override
            public void onDataChange(DbSnapshot dataSnapshot) {
                try {
                    AppLog.log("GoogleGameManager getReadyToPlayValueEventListener onDataChange dataSnapshot: " + dataSnapshot);
                    
                    // While the game is being removed, changes to the ready counter are ignored.
                    if(isRemoveGame(GoogleGameManager.this)) return;
                    
                    if(dataSnapshot != null && dataSnapshot.getValue(Integer.class) != null) {
                        Integer value = dataSnapshot.getValue(Integer.class);
                        AppLog.log("GoogleGameManager getReadyToPlayValueEventListener onDataChange value: " + value);
                        if(value > 0) {
                            // While the close-room countdown still runs the room is closed now
                            // instead of dealing.
                            if(activityOf(GoogleGameManager.this) != null && activityOf(GoogleGameManager.this).getApplication() != null
                                        && ((CustomApplication)activityOf(GoogleGameManager.this).getApplication()).isCloseRoomRunning()) {
                                closeRoomAfterTimeout();
                            } else {

                                AppLog.log("GoogleGameManager getReadyToPlayValueEventListener onDataChange CONTATORE_SMAZZATE_MULTIPLAYER: " + StateGameManager.getInstance().getStateGame().getInt("contatore_smazzate_multiplayer"));

                                if(StateGameManager.getInstance().getStateGame().getInt("contatore_smazzate_multiplayer").intValue() != 0) {
                                    int counterOnline  = 0;
                                    for(int i1 = 0; i1<getParticipants(GoogleGameManager.this).length; i1++) {
                                        if(getParticipants(GoogleGameManager.this)[i1] != null && getParticipants(GoogleGameManager.this)[i1].isOnline()) {
                                            counterOnline++;
                                        }
                                    }

                                    AppLog.log("GoogleGameManager getReadyToPlayValueEventListener onDataChange counterOnline: " + counterOnline);
                                    if (value < counterOnline) return;

                                    if(!getInstance().isRoomReady()) return;

                                    boolean giocatoreDiTurnoBool = CardUtils.opposite(StateGameManager.getInstance().getStateGame().getInt("giocatore_mazziere").byteValue()) == 1;

                                    AppLog.log("GoogleGameManager getReadyToPlayValueEventListener onDataChange isPartitaFinita: " + StateGameManager.getInstance().getStateGame().isGameOver());
                                    AppLog.log("GoogleGameManager getReadyToPlayValueEventListener onDataChange giocatoreDiTurnoBool: " + giocatoreDiTurnoBool);

                                    if (giocatoreDiTurnoBool) {
                                        if(activityOf(GoogleGameManager.this) != null && activityOf(GoogleGameManager.this).getApplication() != null) {
                                            ((CustomApplication) activityOf(GoogleGameManager.this).getApplication()).startSmazzataForMasterTimer();
                                            return;
                                        }
                                    } else {
                                        if (activityOf(GoogleGameManager.this) != null) {
                                            activityOf(GoogleGameManager.this).showNextHand();
                                            return;
                                        }
                                    }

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
            if (isSignedIn()) {

                pendingAction = -1;

                GamesApi.getLeaderboardsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity())).getAllLeaderboardsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {

                                if(activityOf(GoogleGameManager.this) != null) {
                                    activityOf(GoogleGameManager.this).showMenuItem(52);
                                    activityOf(GoogleGameManager.this).showMenuItem(53);
                                }

                                if (activityOf(GoogleGameManager.this) != null) {
                                    activityOf(GoogleGameManager.this).startActivityForResult(intent, 9004);
                                }
                            }

                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {

                                if(activityOf(GoogleGameManager.this) != null) {
                                    activityOf(GoogleGameManager.this).showPage(53);
                                }
                            }
                        });
            } else {
                pendingAction = 0;

                startSignInIntent(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void checkBonusPlayerLeader(final int scoreType, final int addedScore, final long oldScore, final boolean isDraw) {
        try {
            if (!isSignedIn()) {
                pendingAction = 1;
                return;
            }

            GamesApi.getLeaderboardsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()))
                    .loadTopScores(getActivity().getString(scoreType), 2, 0, 1)
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<AnnotatedResult>() {
                        @Override
                        public void onSuccess(AnnotatedResult leaderboardScores) {
                            try {

                                if (leaderboardScores != null) {
                                    Iterator scoreList = ((ScoreBoard.Scores) leaderboardScores.get()).getScores().iterator();

                                    long finalAddedScore = addedScore;
                                    boolean scoreAdded = false;

                                    while(!scoreAdded && scoreList.hasNext()) {
                                        PlayerScore score = (PlayerScore) scoreList.next();

                                        if(score != null && score.getRawScore() > 0L) {
                                            long newScore = score.getRawScore();

                                            // quota del distacco dal primo in classifica
                                            long score01 = (newScore - oldScore) / ((isDraw) ? 4 : 8);

                                            if (score01 > 0L && addedScore < score01 && oldScore + score01 < newScore) {
                                                finalAddedScore = score01;
                                            }

                                            submitScoreLeader(GoogleGameManager.this, scoreType, oldScore + finalAddedScore);
                                            scoreAdded = true;
                                        }
                                    }

                                    if(!scoreAdded) {
                                        submitScoreLeader(GoogleGameManager.this, scoreType, oldScore + addedScore);
                                    }
                                } else {
                                    submitScoreLeader(GoogleGameManager.this, scoreType, oldScore + addedScore);
                                }
                            } catch (Exception ex) {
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
            if (isSignedIn()) {
                if (getActivity() != null) {
                    getActivity().showPage(10);
                }
            } else {
                AppLog.log("GoogleGameManager showProfiloUtente isSignedIn(): false");
                pendingAction = 5;

                startSignInIntent(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onMessageDataChange(DbSnapshot dataSnapshot) {
        try {
            if (getActivity() != null && getActivity().getApplication() != null) {
                ((CustomApplication) getActivity().getApplication()).stopAbortMessageReceiverListenerTimer();
            }

            if (!ignoreMessages && StateGameManager.getInstance().isMultiplayer()) {
                if (dataSnapshot != null && dataSnapshot.getValue(String.class) != null) {
                    mCounterAbortMessageListener = 0;
                    String message = dataSnapshot.getValue(String.class);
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
                abortMessageReceiver();
                return;
            }

            AppLog.log("GoogleGameManager addMessageListener 2: " + StateGameManager.getInstance().isMultiplayer());
            AppLog.log("GoogleGameManager addMessageListener 4: RETURN");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getVariantGame() {
        return playerCount;
    }

    public void signInSilently() {
        try {
            AppLog.log("GoogleGameManager signInSilently mGoogleSignInClient == null: " + (signInClient == null));
            if (signInClient == null) {
                initialize(this.getActivity());
            }
            AppLog.log("GoogleGameManager signInSilently()");

            signInClient.silentSignIn().addOnCompleteListener(this.getActivity(),
                    new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            try {
                                if (task != null && task.isSuccessful()) {
                                    AppLog.log("GoogleGameManager signInSilently(): success");
                                    handleSignIn((GoogleSignInAccount) task.getResult());
                                } else {
                                    AppLog.log("GoogleGameManager signInSilently(): failure " + task.getException());
                                    onDisconnected();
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
            if (hasUser()) {
                if(getActivity() != null) {
                    getActivity().startMultiplayer();
                }
            } else {
                pendingAction = 2;

                startSignInIntent(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPlayersLabel() {
        try {
            if(getVariantGame() == 0) return "Con 2 giocatori";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public void signOut() {
        try {
            AppLog.log("signOut()");

            clearGameData();

            FirebaseAuth.getInstance().signOut();
            firebaseUser = null;

            disableFCM();
            AppPreferences.getInstance().setLoggedIn(false);
            StatisticsManager.getInstance().setStatisticsCreated(false);
            ChallengeStore.getInstance().setEnabled(false);

            signInClient.signOut().addOnCompleteListener(getActivity(),
                    new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            try {
                                if (task != null && task.isSuccessful()) {
                                    AppLog.log("GoogleGameManager signOut(): success");
                                }
                                onDisconnected();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            if (getActivity() != null) {
                getActivity().setProgressVisible(false, "GoogleGameManager signOut");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Restituisce il primo nome con iniziale maiuscola, al massimo 15 caratteri
    public final String getShortUserName(String personName) {
            try {
                if(personName != null && !personName.trim().equals("")) {
                    String[] parts = personName.split(" ");
                    if (parts != null && parts.length > 0) {
                        personName = parts[0];
                    }

                    personName = personName.trim();
                    if(personName.length() > 0)
                        personName = personName.substring(0, 1).toUpperCase() + personName.substring(1).toLowerCase();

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

    public void startSignInIntent(boolean resetPendingAction) {
        try {
            if (resetPendingAction) {
                pendingAction = -1;
            }
            getActivity().startActivityForResult(signInClient.getSignInIntent(), 9001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
                this.playerName = GoogleGameManager.this.getShortUserName(name);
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

            // the player's level
            public int getLivello() {
                return handPosition;
            }

            // the names the game code also uses for the player name, display name and message counter
            public String getLabel() { return getPlayerName(); }
            public void setLabel(String label) { setPlayerName(label); }
            public String getUserId() { return getDisplayName(); }
            public int getScore() { return getSkipCounter(); }
        }

    // Other files ask for the player's own nickname, the opponent's name and the player's name.
    public String getNickname() { return getDisplayNameUserPlayer(); }
    public String getOpponentName() { return getTeamName(); }
    public String getPlayerName() { return getUserName(); }

    // Names under which the game code reaches members of this class.
    public MainActivity getMainActivity() { return getActivity(); }
    public String getIdUserPlayer() { return getDisplayNameUserPlayer(); }
    public static MainActivity activityOf(GoogleGameManager manager) { return manager.getActivity(); }
    public static DatabaseRef getGameRef(GoogleGameManager manager) { return manager.matchReference; }
    public static void setGameRef(GoogleGameManager manager, DatabaseRef reference) { manager.matchReference = reference; }
    public static DatabaseRef getGamesRef(GoogleGameManager manager) { return manager.gamesReference; }
    public static String getRoomKey(GoogleGameManager manager) { return manager.currentGameId; }
    public static void setRoomKey(GoogleGameManager manager, String roomKey) { manager.currentGameId = roomKey; }
    public static String getLastRoomKey(GoogleGameManager manager) { return manager.lastRoomKey; }
    public static void setLastRoomKey(GoogleGameManager manager, String roomKey) { manager.lastRoomKey = roomKey; }
    public static void setLastRoomName(GoogleGameManager manager, String roomName) { manager.lastRoomName = roomName; }
    public static int getAbortCounter(GoogleGameManager manager) { return manager.abortCounter; }
    public static void setAbortCounter(GoogleGameManager manager, int counter) { manager.abortCounter = counter; }
    public static int getCounterDeleteMeInInfo(GoogleGameManager manager) { return manager.mCounterDeleteMeInInfo; }
    public static void setCounterDeleteMeInInfo(GoogleGameManager manager, int counter) { manager.mCounterDeleteMeInInfo = counter; }
    public static boolean isRemoveGame(GoogleGameManager manager) { return manager.removeGame; }
    public static boolean isAutoStart(GoogleGameManager manager) { return manager.autoStart; }
    public static boolean isGameStarted(GoogleGameManager manager) { return manager.gameStarted; }
    public static void setGameStarted(GoogleGameManager manager, boolean started) { manager.gameStarted = started; }
    public static int getRoomSlot(GoogleGameManager manager) { return manager.roomSlot; }
    public static void setRoomSlot(GoogleGameManager manager, int slot) { manager.roomSlot = slot; }
    public static int getInvitedIndex(GoogleGameManager manager) { return manager.invitedIndex; }
    public static FirebaseUser getFirebaseUser(GoogleGameManager manager) { return manager.firebaseUser; }
    public static void setNameUserPlayer(GoogleGameManager manager, String name) { manager.nameUserPlayer = name; }
    public static Uri getPhotoUri(GoogleGameManager manager) { return manager.photoUri; }
    public static Participant getCurrentParticipant(GoogleGameManager manager) { return manager.currentParticipant; }
    public static Participant[] getParticipants(GoogleGameManager manager) { return manager.participants; }
    public static DbListener getGameListener(GoogleGameManager manager) { return manager.gameListener; }
    public static DbListener getInfoListener(GoogleGameManager manager) { return manager.infoListener; }
    public static DbListener getReadyListener(GoogleGameManager manager) { return manager.readyListener; }
    public static DbListener getInvitedPlayersListener(GoogleGameManager manager) { return manager.invitedPlayersListener; }
    public static DbListener getMessageListener(GoogleGameManager manager) { return manager.messageListener; }
    public static void abortCloseRoomForTimeout(GoogleGameManager manager) { manager.abortCloseRoomForTimeout(); }
    public static void abortReadTimeRoom(GoogleGameManager manager) { manager.abortReadTimeRoom(); }
    public static void abortMessageReceiver(GoogleGameManager manager) { manager.abortMessageReceiver(); }
    public static void applySnapshot(GoogleGameManager manager, DbSnapshot dataSnapshot) { manager.onMessageDataChange(dataSnapshot); }
    public static void abortSendMessagePlayer(GoogleGameManager manager, String message) { manager.abortSendMessagePlayer(message); }
    public static void addInfoBisParticipantMultiplayer(GoogleGameManager manager, String tag, int num) { manager.addInfoBisParticipantMultiplayer(tag, num); }
    public static void addInfoParticipantMultiplayer(GoogleGameManager manager, String tag) { manager.addInfoParticipantMultiplayer(tag); }
    public static void firebaseMessagingSubscribeToTopic(GoogleGameManager manager) { manager.firebaseMessagingSubscribeToTopic(); }
    public static void checkVersions(GoogleGameManager manager) { manager.checkVersionApp(); manager.checkVersionPrivacyTerms(); }
    public static void checkAbort(GoogleGameManager manager, String id, int requestType, int abortType) { manager.checkAbort(id, requestType, abortType); }
    public static void runAction(GoogleGameManager manager, int value, int action) { manager.runAction(value, action); }
    public static String buildPlayerMessage(GoogleGameManager manager, String participants, String displayName, boolean nextCard) { return manager.buildMessage(participants, displayName, nextCard); }
    public static void submitScore(GoogleGameManager manager, int leaderboardId, long score) { manager.submitScore(leaderboardId, score); }
    public static void submitScoreLeader(GoogleGameManager manager, int leaderboardId, long score) { manager.submitScoreLeader(leaderboardId, score); }
    public static void checkBonusPlayerLeader(GoogleGameManager manager, int leaderboardId, int points, long score, boolean draw) { manager.checkBonusPlayerLeader(leaderboardId, points, score, draw); }

    /**
     * A friend room closes when nobody joins it in time (CustomApplication's close-room timer,
     * stopped when the game starts).
     */
    public void startRoomTimeout() {
        if (getActivity() != null && getActivity().getApplication() != null) {
            ((CustomApplication) getActivity().getApplication()).startCloseRoomForTimeoutTimer("createGameRoom");
        }
    }

    /**
     * Writes the room type into the room, for the other players.
     */
    public void sendRoomType() {
        if (matchReference != null) {
            matchReference.child("typeMatch").setValue(getVariantGame() == 0 ? "Con 2 giocatori" : "Con 4 giocatori");
        }
    }

    /**
     * When the game starts: this player's token and id go under its seat, and the other seats are
     * listened to (their tokens carry the opponent's level and name).
     */
    public void refreshWaitingRoom() {
        setMyInfoPlayerValue();
        if (player1Listener == null) {
            addPlayersListener();
        }
    }

    /**
     * The transaction that adds this player's token to the room's "info"; once it is in, the room
     * is listened to. A failed try goes to abortAddInfoPlayer, which retries.
     */
    public static class InfoValueListener implements TransactionResult.Handler {

        public final GoogleGameManager manager;
        public final boolean firstLoad;

        public InfoValueListener(GoogleGameManager manager, boolean firstLoad) {
            this.manager = manager;
            this.firstLoad = firstLoad;
        }

        @Override
        public TransactionResult.Result doTransaction(MutableValue mutableData) {
            if (mutableData == null || mutableData.getValue(String.class) == null) {
                return TransactionResult.abort();
            }
            String info = mutableData.getValue(String.class);
            if (info.contains("_" + manager.getDisplayNameUserPlayer() + "_")) {
                return TransactionResult.success(mutableData);
            }
            String token = manager.buildPlayerToken();
            mutableData.setValue(info.equals("") || info.equals(manager.noMessage) ? token : info + "_cirulla_" + token);
            return TransactionResult.success(mutableData);
        }

        @Override
        public void onComplete(DbError error, boolean committed, DbSnapshot currentData) {
            try {
                AppLog.log("GoogleGameManager addInfoListener onComplete commit: " + committed);
                if (!committed) {
                    manager.abortAddInfoPlayer(firstLoad);
                    return;
                }
                manager.counterAbortAddInfoPlayer = 0;
                if (manager.getActivity() != null && manager.getActivity().getApplication() != null) {
                    ((CustomApplication) manager.getActivity().getApplication()).stopAddInfoPlayersTimer();
                }
                if (manager.matchReference == null) {
                    return;
                }
                if (manager.messageRef == null) {
                    manager.messageRef = manager.matchReference.child("message");
                }
                if (manager.messageListener == null) {
                    manager.addMessageListener();
                }
                if (manager.infoListener == null) {
                    manager.infoListener = manager.createInfoListener();
                    manager.matchReference.child(INFO_KEY).addValueEventListener(manager.infoListener);
                }
                if (manager.readyListener == null) {
                    manager.readyListener = manager.createReadyListener();
                    manager.matchReference.child(READY_TO_PLAY_KEY).addValueEventListener(manager.readyListener);
                }
                if (manager.gameListener == null) {
                    manager.addGameListener();
                }
                // in the room: the game is online, as the room creator's is (createGameRoom)
                if (!StateGameManager.getInstance().isMultiplayer()) {
                    StateGameManager.getInstance().setMultiplayer(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follow the topic subscription of updateTopicSubscription.
     */
    public static class TopicCompleteListener implements OnCompleteListener {

        public final GoogleGameManager manager;

        public TopicCompleteListener(GoogleGameManager manager) {
            this.manager = manager;
        }

        @Override
        public void onComplete(Task task) {
            manager.mSubscribed = task.isSuccessful();
            AppLog.log("GoogleGameManager updateTopicSubscription isSuccessful? " + manager.mSubscribed);
        }
    }

    public static class TopicSuccessListener implements OnSuccessListener {

        public final GoogleGameManager manager;

        public TopicSuccessListener(GoogleGameManager manager) {
            this.manager = manager;
        }

        @Override
        public void onSuccess(Object result) {
            AppLog.log("GoogleGameManager updateTopicSubscription onSuccess topic: cirulla" + manager.displayNameUserPlayer);
        }
    }

    public static class TopicFailureListener implements OnFailureListener {

        public final GoogleGameManager manager;

        public TopicFailureListener(GoogleGameManager manager) {
            this.manager = manager;
        }

        @Override
        public void onFailure(Exception e) {
            AppLog.log("GoogleGameManager updateTopicSubscription onFailure topic: cirulla" + manager.displayNameUserPlayer + " " + e.getMessage());
        }
    }
}
