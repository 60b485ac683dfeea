package unnamed;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;

import it.dt.cirulla.ui.CustomApplication;
import it.dt.cirulla.ui.MainActivity;
import it.dt.cirulla.ui.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class GoogleGameManager {

    public static GoogleGameManager instance;
    public static final String[] MESSAGING_SCOPES = {"https://www.googleapis.com/auth/firebase.messaging"};
    public DatabaseRef matchReference;
    public DatabaseRef currentGameRef;
    public DatabaseRef messageRef;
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
    public Random random;
    public SignInClient signInClient = null;
    public GoogleSignInAccount signInAccount = null;
    public String lastMessage = null;
    public String currentGameId = null;
    public byte[] payload = null;
    public int statusCode = 0;
    public byte activePlayers = 2;
    public String playerId = "";
    public String displayName = "";
    public String displayName2 = "";
    public String lastGameName = "";
    public int errorState = -1;
    public String pendingMessage = "";
    public int playerCount = 0;
    public Participant[] participants = new Participant[2];
    public Participant currentParticipant = null;
    public boolean endFlag = false;
    public boolean abortFlag = false;
    public boolean waitingForOpponent = false;
    public final int maxAttempts;
    public final String noMessage;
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
    public int abortCounter;
    public int mCounterDeleteMatchMaker;
    public int mCounterDeleteMeInInfo;
    public int counterAbortAddInfoPlayer;
    public int mCounterAbortMessageListener;
    public int bonusA;
    public int bonusB;
    public int bonusC;
    public int bonusD;
    public int counterInvitedPlayers;
    public int cardsDealt;
    public int cardsPlayed;
    public int turnCounter;
    public String currentGameId2;
    public boolean mIsAborted;
    public int readyToPlayCount;
    public boolean mFirstLogin;
    public boolean mIsAutenticateSubscribe;
    public boolean isOwnerRole;
    public boolean inviteFlag;
    public boolean mSubscribed;
    public boolean gameStarted2;
    public boolean autoStart;
    public String mCurrentGameIdBis;
    public int lastId;
    public String from;
    public boolean cancelledDirectly;
    public String abortId;
    public List<String> displayNamesInvited;
    public final String mBaseUrlProject;
    public final String serverKey;
    public final String contentType;
    public final String notificationTag;

    public GoogleGameManager() {
        maxAttempts = 10;
        noMessage = "none";
        firebaseUser = null;
        databaseManager = DatabaseManager.getInstance();
        mRoomRef = databaseManager.getReference("cirullaMMatchMaker");
        gamesReference = databaseManager.getReference("cirulla0Games");
        cacheStore = databaseManager.getReference("aUtentiOnline");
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
        bonusA = 0;
        bonusB = 0;
        bonusC = 0;
        bonusD = 0;
        counterInvitedPlayers = 0;
        cardsDealt = 0;
        cardsPlayed = 0;
        turnCounter = 0;
        currentGameId2 = "";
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
        mBaseUrlProject = "https://fcm.googleapis.com/v1/projects/YOUR_PROJECT_ID/messages:send";
        serverKey = "key=YOUR_SERVER_KEY";
        contentType = "application/json";
        notificationTag = "NOTIFICATION TAG";
    }

    /**
     * Reads the service account from the assets and returns an OAuth token for FCM.
     */
    public static String getAccessToken() throws IOException {
        AppLog.log("GoogleGameManager getAccessToken 1");
        // The service account file is read from the app assets on every call. The credentials are
        // scoped to Firebase Cloud Messaging only.
        ScopedCredentials credentials = ServiceCredentials.fromStream(CustomApplication.getContext().getResources().getAssets().open("serviceaccount.json"))
                .createScoped(Arrays.asList(MESSAGING_SCOPES));
        AppLog.log("GoogleGameManager getAccessToken 2 googleCredentials != null? " + (credentials != null));
        // Refreshes the credentials only when expired, so repeated calls may return the same
        // token. Network failures surface as IOException.
        credentials.refreshIfExpired();
        AppLog.log("GoogleGameManager getAccessToken 3");
        return credentials.getAccessToken().getTokenValue();
    }

    /**
     * Singleton
     * @return
     */
    public static synchronized GoogleGameManager getInstance() {

        // Lazy creation under the class lock. The constructor resolves every database reference,
        // so the first call does that work.
        if(instance == null) {
            instance = new GoogleGameManager();
        }
        return instance;
    }

    /**
     * Synchronized, so that concurrent turn callbacks cannot lose an increment of the counter.
     */
    public synchronized void checkSkipTurnConsecutive(boolean randomCardSelected) {
        try {
            AppLog.log("GoogleGameManager checkSaltaTurnoConsecutivo cartaSelezionataAutomaticamente: " + randomCardSelected);

            Participant currentParticipant = findParticipantByTable((byte) 1);
            // Only the participant at table 1 who is online is tracked. Any exception is logged
            // and swallowed.
            if (currentParticipant != null && currentParticipant.isOnline()) {
                AppLog.log("GoogleGameManager checkSaltaTurnoConsecutivo CounterSaltaTurnoConsecutivo prima: " + currentParticipant.getSeat());
                // A manual play resets the count to 0; each automatic play adds 1. getSeat/setSeat
                // hold that running count here, not a seat index.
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
     * A null activity leaves every field untouched, including abortId.
     */
    public void initialize(MainActivity activityParam) {
        if (activityParam == null) {
            return;
        }
        try {
            activity = activityParam;

            abortId = "";

            // Sign-in options request an ID token for the web client id, which Firebase
            // authentication can use.
            GoogleSignInOptions gso = new GoogleSignInOptions.a(GoogleSignInOptions.s)
                    .e(activity.getString(R.string.cirulla_web_client_id)).d(SignInOptionsConstants.DEFAULT_SCOPE).a();
            // Build a sign-in client with the options specified by gso.
            signInClient = com.google.android.gms.auth.api.signin.a.a(activity, gso);

        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager inizialize");
            e.printStackTrace();
        }

    }

    public void stopMultiplayerGame()  {
        try {
            AppLog.log("GoogleGameManager stopGameInMultiplayer isMultiplayer? "+StateGameManager.getInstance().isMultiplayer2());
            AppLog.log("GoogleGameManager stopGameInMultiplayer INIZIO_PARTITA_MULTIPLAYER? "+StateGameManager.getInstance().getStateGame().getFlag("inizio_partita_multiplayer"));
            // The game is deleted only while in multiplayer. deleteGame(false) is reached through
            // the singleton, not through this object.
            if(StateGameManager.getInstance().isMultiplayer2()) {
                getInstance().deleteGame(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkVersionApp() {

        try {
            // This skips silently unless there is a reference, a sign-in and a user. No result
            // reaches the activity in that case.
            if(mTimeRef == null || !isSignedIn2() || !hasUser()) {
                return;
            }

            mTimeRef.addListenerForSingleValueEvent(new DbListener() {
                @Override
                public void onCancelled(DbError databaseError) {
                    AppLog.log("GoogleGameManager checkVersionApp onCancelled");
                }

                @Override
                public void onDataChange(Snapshot dataSnapshot) {
                    try {
                        // A missing node or a value that is not an Integer is ignored.
                        if(dataSnapshot == null || dataSnapshot.getValue(Integer.class) == null) {
                            AppLog.log("GoogleGameManager checkVersionApp onDataChange dataSnapshot null or value null");
                            return;
                        }
                        AppLog.log("GoogleGameManager closeRoomForTimeout dataSnapshot.getValue(String.class): "+dataSnapshot.getValue(Integer.class));

                        if(getActivity2() != null) {
                            getActivity2().checkVersionApp((Integer) dataSnapshot.getValue(Integer.class), false);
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

    public final void initializeScoreNewPlayer(int leaderboardId, int bonusScore) {
        try {
            // When not signed in, errorState becomes 1 and nothing is submitted.
            if(!isSignedIn2()) {
                errorState = 1;
                return;
            }

            // loadTopScores is called with arguments (2, 0, 1). Only the first returned entry is
            // read below.
            GamesAccess.getLeaderboardsClient(getActivity2(), com.google.android.gms.auth.api.signin.a.c(getActivity2()))
                    .loadTopScores(getActivity2().getString(leaderboardId), 2, 0, 1)
                    .addOnSuccessListener(getActivity2(), new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object resultObject) {
                            AnnotatedResult result = (AnnotatedResult) resultObject;
                            try {
                                if(result != null && result.get() != null) {
                                    ScoreBoard.Scores scores = (ScoreBoard.Scores) result.get();
                                    // half of the best score plus the bonus
                                    long scoreTot = (scores.getScores() != null && scores.getScores().getCount() > 0
                                            && scores.getScores().get(0) != null ? scores.getScores().get(0).getRawScore() : 0L) / 2L
                                            + bonusScore;
                                    submitScore(leaderboardId, scoreTot);
                                }
                            } catch (Exception e3) {
                                // On any failure while reading the top scores, the bonus alone is
                                // submitted, and it is recorded under the leader preference keys
                                // rather than the plain ones.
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

    public final void submitScore(int leaderboardId, long score) {
        try {
            if(!isSignedIn2()) {
                errorState = 1;
                return;
            }
            GamesAccess.getLeaderboardsClient(getActivity2(), com.google.android.gms.auth.api.signin.a.c(getActivity2()))
                    .submitScore(getActivity2().getString(leaderboardId), score);
            // commit() writes the preferences synchronously. It stores the submitted score, the
            // leaderboard and the player id, and it resets the running counters to 0.
            PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).edit()
                    .putInt("CONT_PUNTI_CLASSIFICA", 0).putInt("last_increment_score_leaderboard", 0)
                    .putLong("last_submit_score_leaderboard", score).putInt("last_id_leaderboard", leaderboardId)
                    .putString("id_player_last_submit_score_leaderboard", playerId).commit();
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager submitScore");
            e.printStackTrace();
        }
    }

    public void checkVersionPrivacyTerms() {
        try {
            AppLog.log("GoogleGameManager checkVersionPrivacyTerms");
            if(mInvitedRef == null || !isSignedIn2() || !hasUser()) {
                return;
            }
            AppLog.log("GoogleGameManager checkVersionPrivacyTerms ok");
            mInvitedRef.addListenerForSingleValueEvent(new DbListener() {
                @Override
                public void onCancelled(DbError databaseError) {
                    AppLog.log("GoogleGameManager checkVersionPrivacyTerms onCancelled");
                }

                @Override
                public void onDataChange(Snapshot dataSnapshot) {
                    try {
                        // A missing node or a null String value is ignored, so the activity is
                        // never called with null.
                        if(dataSnapshot == null || dataSnapshot.getValue(String.class) == null) {
                            AppLog.log("GoogleGameManager checkVersionPrivacyTerms onDataChange dataSnapshot null or value null");
                            return;
                        }
                        AppLog.log("GoogleGameManager checkVersionPrivacyTerms dataSnapshot.getValue(String.class): "
                                + dataSnapshot.getValue(String.class));
                        if(getActivity2() != null) {
                            getActivity2().checkVersionPrivacyTerms((String) dataSnapshot.getValue(String.class), false);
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
            // A null, empty or whitespace-only list creates no room and changes no state.
            if(invitedPlayers != null && !invitedPlayers.trim().equals("")) {
                currentGameRef = gamesReference.push();
                currentGameRef.child("time").setValue(System.currentTimeMillis());
                currentGameRef.child("typeMatch").setValue(getMatchType() == 0 ? "Con 2 giocatori" : "Con 4 giocatori");
                currentGameRef.child("info").setValue(getInfoControl());
                currentGameRef.child("readyToPlay").setValue(0);
                // Both id fields get the same push key, so later code can read either one.
                mCurrentGameIdBis = currentGameId2 = currentGameRef.getKey();
                displayNamesInvited.clear();
                // Each line of the trimmed input is one invitee. Blank lines in the middle still
                // become entries, with an empty name.
                String[] lines = invitedPlayers.trim().split("\n");
                for (String line : lines) {
                    displayNamesInvited.add(line.trim());
                    // a line may be "name - id": only the part after the separator is used
                    invitePlayer(line.trim().contains(" - ") ? line.trim().split(" - ")[1] : line.trim());
                }
                // The count includes the creator: two invited lines store 3.
                currentGameRef.child("invitedPlayers").setValue(displayNamesInvited.size() + 1);
                messageRef = currentGameRef.child("message");
                // The message slot starts as "none", the same text as noMessage, so listeners see
                // the empty marker and not a missing node.
                messageRef.setValue("none");
                // The message listener and the room timeout start after the room fields are
                // written. The info, ready and invited listeners are attached only after
                // addInfoPlayer, so their first callback already includes this player.
                listenForMessages();
                startRoomTimeout();
                addInfoPlayer();
                infoListener = createInfoListener();
                currentGameRef.child("info").addValueEventListener(infoListener);
                readyListener = createReadyToPlayListener();
                currentGameRef.child("readyToPlay").addValueEventListener(readyListener);
                invitedPlayersListener = createInvitedPlayersListener();
                currentGameRef.child("invitedPlayers").addValueEventListener(invitedPlayersListener);
                checkActionMultiplayer();
                // The multiplayer flag is set last, so it stays unset if any earlier step throws
                // into the catch.
                StateGameManager.getInstance().setMultiplayer(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void submitScoreLeader(int leaderboardId, long score) {
        try {
            if(!isSignedIn2()) {
                errorState = 1;
                return;
            }
            GamesAccess.getLeaderboardsClient(getActivity2(), com.google.android.gms.auth.api.signin.a.c(getActivity2()))
                    .submitScore(getActivity2().getString(leaderboardId), score);
            // This uses the same layout as submitScore, but with "leader_"-prefixed keys, so the
            // two records never overwrite each other.
            PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).edit()
                    .putInt("CONT_PUNTI_CLASSIFICA_LEADER", 0).putInt("leader_last_increment_score_leaderboard", 0)
                    .putLong("leader_last_submit_score_leaderboard", score).putInt("leader_last_id_leaderboard", leaderboardId)
                    .putString("leader_id_player_last_submit_score_leaderboard", playerId).commit();
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager submitScoreLeader");
            e.printStackTrace();
        }
    }
}
