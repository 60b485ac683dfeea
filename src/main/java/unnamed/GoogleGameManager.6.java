package unnamed;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;

import it.dt.cirulla.ui.CustomApplication;
import it.dt.cirulla.ui.MainActivity;
import it.dt.cirulla.ui.SettingsActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GoogleGameManager {

    public ya inviteReference;
    public ya matchReference;
    public ya messageRef;

    public CH gameListener;
    public CH infoListener;
    public CH invitedPlayersListener;
    public CH player1BisListener;
    public CH player2BisListener;
    public CH player2Listener;

    public MainActivity activity;

    public Uri photoUri;

    public Yi signInClient = null;
    public GoogleSignInAccount signInAccount = null;

    public String mTurnData = null;

    public String mId = null;

    public byte[] mTurnBytes = null;

    // numero di giocatori
    public byte mNumPlayers = 2;

    public String mAbort = "";

    public String msgGetLuckMatchMaker = "";

    public String displayName = "";
    public String displayName2 = "";

    public int errorState = -1;

    public Participant[] gamePlayers = new Participant[2];

    public boolean mIsAborted = false;

    public final String FCM_URL;

    public FirebaseUser userFirebase;

    public ya mRoomRef;
    public ya gamesReference;
    public ya cacheStore;
    public ya mTimeRef;
    public ya roomReference;

    public boolean removeGameBoolean;

    public int counterAbortTransaction;
    public int mCounterDeleteMatchMaker;
    public int mCounterDeleteMeInInfo;
    public int mCounterDeleteParticipantInInfo;
    public int counterMessageReceiver;
    public int mCounterAbortMessageListener;
    public int counterAbortSendMessagePlayer;
    public int abortCounter;
    public int invitedPlayersCount2;
    public int counterAbortReadTimeRoom;
    public int serverTimeCounter;

    public String currentGameId2;

    public int invitedPlayersCount;

    public boolean startGame;
    public boolean gameStarted;
    public boolean mSubscribed;
    public boolean isOwnerRole;
    public boolean cancelledDirectly;
    public boolean mJoined;

    public String matchmaker;
    public int variantGame;

    public String idUserOnline;

    public final String BASE_URL;
    public final String id;

    public void findFriendMatchOnline(String matchmaker, int variantGame) {
        try {
            AppLog.log("GoogleGameManager findFriendMatchOnline idGameMultiplayerString: " + currentGameId2);
            AppLog.log("GoogleGameManager findFriendMatchOnline gameStartBoolean: " + gameStarted);
            AppLog.log("GoogleGameManager findFriendMatchOnline matchmaker: " + matchmaker);
            AppLog.log("GoogleGameManager findFriendMatchOnline variantGame: " + variantGame);
            this.matchmaker = matchmaker;
            this.variantGame = variantGame;
            // A new search starts only when no room id is held and no game is running; otherwise
            // the current room is first checked for an abort.
            if (currentGameId2.equals("") && !gameStarted) {
                findFriendMatchOnline3("findFriendMatchOnline a due parametri");
            } else {
                checkAbort(currentGameId2, 2, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDisconnected2() {
        AppLog.log("GoogleGameManager onDisconnected()");
        Log.d("Scala40", "GoogleGameManager onDisconnected()");
    }

    public final void abortDeleteMatchMaker() {
        try {
            AppLog.log("GoogleGameManager abortDeleteMMatchMaker " + mCounterDeleteMatchMaker);
            mCounterDeleteMatchMaker++;
            // dopo 10 tentativi si ferma
            if (mCounterDeleteMatchMaker == 10) {
                mCounterDeleteMatchMaker = 0;
            } else {
                if (getActivity2() != null && getActivity2().getApplication() != null)
                    ((CustomApplication) getActivity2().getApplication()).abortDeleteMatchMaker();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void findMatchOnline() {
        try {
            inviteReference = getPlayersRef();
            inviteReference.B(new OF.b() {

                @Override
                public OF.c a(kr mutableData) {

                    // The transaction function may run more than once, so every listener from a
                    // previous room is detached and the old room state is reset on each run before
                    // the current value is read.
                    try {
                        if (getActivity3(GoogleGameManager.this) != null && getActivity3(GoogleGameManager.this).getApplication() != null)
                            ((CustomApplication) getActivity3(GoogleGameManager.this).getApplication()).findMatchOnline();

                        if (getScoreListener(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this) != null)
                            getGameRef(GoogleGameManager.this).l(getScoreListener(GoogleGameManager.this));
                        if (getInfoListener2(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this).w("info") != null)
                            getGameRef(GoogleGameManager.this).w("info").l(getInfoListener2(GoogleGameManager.this));
                        if (getReadyListener2(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this).w("readyToPlay") != null)
                            getGameRef(GoogleGameManager.this).w("readyToPlay").l(getReadyListener2(GoogleGameManager.this));
                        if (getMatchListener(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this).w("invitedPlayers") != null)
                            getGameRef(GoogleGameManager.this).w("invitedPlayers").l(getMatchListener(GoogleGameManager.this));
                        if (getTurnListener(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this) != null && getGameRef(GoogleGameManager.this).w("message") != null)
                            getGameRef(GoogleGameManager.this).w("message").l(getTurnListener(GoogleGameManager.this));
                        // Only the room creator (slot 1) deletes its old room node; joiners just
                        // detach their listeners.
                        if (getLeaderScore(GoogleGameManager.this) == 1 && getGameRef(GoogleGameManager.this) != null)
                            getGameRef(GoogleGameManager.this).A();

                        setRoomKey(GoogleGameManager.this, "");
                        setLeaderScore(GoogleGameManager.this, 0);
                        setGameRef(GoogleGameManager.this, null);
                        setInfoListener(GoogleGameManager.this, null);
                        setReadyListener(GoogleGameManager.this, null);
                        setScoreListener(GoogleGameManager.this, null);
                        setInvitedListener(GoogleGameManager.this, null);
                        setPlayersListener(GoogleGameManager.this, null);

                        AppLog.log("GoogleGameManager findMatchOnline mMatchmaker.runTransaction *********************************************************************");
                        AppLog.log("GoogleGameManager findMatchOnline mMatchmaker.runTransaction mutableData: " + mutableData);
                        AppLog.log("GoogleGameManager findMatchOnline mMatchmaker.runTransaction idGameMultiplayerString: " + getRoomKey(GoogleGameManager.this));
                        // A null or non-string value falls through to OF.a(), which aborts the
                        // transaction and leads to the failure path in b().
                        if (mutableData != null && mutableData.c(String.class) != null) {
                            AppLog.log("GoogleGameManager findMatchOnline mMatchmaker.runTransaction mutableData.getValue(String.class): " + (String) mutableData.c(String.class));
                            // The matchmaker value "none" means no open room: this client creates
                            // one, becomes participant 1 and writes
                            // "1_cirulla_<roomKey>_cirulla_<name>" back so the next player can
                            // join it.
                            if (((String) mutableData.c(String.class)).equals("none")) { // CREA NUOVA STANZA DI GIOCO MASSIMO X GIOCATORI
                                setLeaderScore(GoogleGameManager.this, 1);

                                // Room fields are written before the key is published in the
                                // matchmaker, so a joiner that reads the key finds an initialized
                                // room.
                                setGameRef(GoogleGameManager.this, getGamesRef(GoogleGameManager.this).z());
                                getGameRef(GoogleGameManager.this).w("time").D(System.currentTimeMillis());
                                getGameRef(GoogleGameManager.this).w("typeMatch").D(getPlayerCount2() == 0 ? "Con 2 giocatori" : "Con 4 giocatori");
                                getGameRef(GoogleGameManager.this).w("info").D("none");
                                getGameRef(GoogleGameManager.this).w("readyToPlay").D(0);
                                getGameRef(GoogleGameManager.this).w("message").D("none");

                                setRoomKey(GoogleGameManager.this, getGameRef(GoogleGameManager.this).x());
                                mutableData.d(getLeaderScore(GoogleGameManager.this) + "_cirulla_" + getRoomKey(GoogleGameManager.this) + "_cirulla_" + getDisplayNameUserPlayer2());

                                AppLog.log("GoogleGameManager findMatchOnline mMatchmaker.runTransaction idGameMultiplayerString: " + getRoomKey(GoogleGameManager.this));

                            } else { // SE TROVA CHE C'E' LA STANZA ALLORA INFILA UN GIOCATORE
                                // An open room is stored as
                                // "<count>_cirulla_<roomKey>_cirulla_<creatorName>"; fewer than
                                // three parts means the value is malformed and the transaction is
                                // aborted rather than rewritten.
                                String[] matchMakerSpli = ((String) mutableData.c(String.class)).split("_cirulla_");
                                AppLog.log("GoogleGameManager findMatchOnline mMatchmaker.runTransaction matchMakerSpli.length: " + matchMakerSpli.length);
                                if (matchMakerSpli.length < 3) { // ERRORE
                                    return OF.a();
                                }
                                setRoomKey(GoogleGameManager.this, matchMakerSpli[1]);
                                AppLog.log("GoogleGameManager findMatchOnline mMatchmaker.runTransaction idGameMultiplayerString: " + getRoomKey(GoogleGameManager.this));
                                try {
                                    // A non-numeric count makes parseInt throw, which aborts the
                                    // transaction without touching the matchmaker value.
                                    setLeaderScore(GoogleGameManager.this, Integer.parseInt(matchMakerSpli[0]));
                                    AppLog.log("GoogleGameManager findMatchOnline mMatchmaker.runTransaction counter: " + getLeaderScore(GoogleGameManager.this));
                                    // The joiner takes the next slot number. When that number
                                    // reaches getPlayerCount() the room is full and the matchmaker
                                    // resets to "none"; for example with a count of 2, a stored
                                    // "1_..." becomes 2 here and the entry is cleared.
                                    setLeaderScore(GoogleGameManager.this, getLeaderScore(GoogleGameManager.this) + 1);
                                    mutableData.d(getLeaderScore(GoogleGameManager.this) != getPlayerCount() ? getLeaderScore(GoogleGameManager.this) + "_cirulla_" + getRoomKey(GoogleGameManager.this) + "_cirulla_" + getDisplayNameUserPlayer2() : "none");
                                } catch (Exception exception) {
                                    return OF.a();
                                }
                            }
                            return OF.b(mutableData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return OF.a();
                }

                @Override
                public void b(wa databaseError, boolean b,
                              sa dataSnapshot) {
                    try {
                        AppLog.log("GoogleGameManager findMatchOnline onComplete commit: " + b);
                        AppLog.log("GoogleGameManager findMatchOnline onComplete dataSnapshot: " + dataSnapshot);
                        // Only a committed transaction starts listening for room info; a failed or
                        // aborted one is handed to the retry path.
                        if (b) {
                            setPointsA(GoogleGameManager.this, 0);
                            addInfoListener(true);
                        } else
                            setPlayerName(GoogleGameManager.this, "findMatchOnline");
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

    public final void abortDeleteMeInInfo(boolean reload) {
        try {
            AppLog.log("GoogleGameManager abortDeleteMeInInfo " + mCounterDeleteMeInInfo);
            mCounterDeleteMeInInfo++;
            // dopo 10 tentativi si ferma
            if (mCounterDeleteMeInInfo == 10) {
                mCounterDeleteMeInInfo = 0;
                gameStarted = false;
                currentGameId2 = "";
                findFriendMatchOnline3("abortDeleteMeInInfo");
            } else {
                AppLog.log("GoogleGameManager abortDeleteMeInInfo getActivity() != null? " + (getActivity2() != null));
                if (getActivity2() != null && getActivity2().getApplication() != null)
                    ((CustomApplication) getActivity2().getApplication()).abortDeleteMeInInfo(reload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void firebaseAuthWithPlayGames(GoogleSignInAccount acct) {
        try {
            final FirebaseAuth mAuth = FirebaseAuth.getInstance();
            mAuth.signInWithCredential(Ru.a(acct.M1()))
                    .addOnCompleteListener(getActivity2(), new OnCompleteListener() {

                        @Override
                        public void onComplete(Task task) {
                            try {
                                if (task != null && task.isSuccessful()) {
                                    // Sign in success, update UI with the signed-in userFirebase's information
                                    setFirebaseUser(GoogleGameManager.this, mAuth.getCurrentUser());
                                    AppLog.log("GoogleGameManager firebaseAuthWithPlayGames userFirebase getDisplayName: " + getFirebaseUser(GoogleGameManager.this).getDisplayName());
                                    AppLog.log("GoogleGameManager firebaseAuthWithPlayGames userFirebase getPhotoUrl: " + getFirebaseUser(GoogleGameManager.this).getPhotoUrl());
                                    if (getFirebaseUser(GoogleGameManager.this) != null) {
                                        // The room name is set from the Firebase display name only
                                        // when none exists yet, and leaderboards are initialized
                                        // only then.
                                        if (getRoomName(GoogleGameManager.this) == null || getRoomName(GoogleGameManager.this).equals("")) {
                                            setRoomName(GoogleGameManager.this, getFirebaseUser(GoogleGameManager.this).getDisplayName());
                                            initLeaderboards(GoogleGameManager.this);
                                        }
                                        //CREO IL TIMEOUT
                                        startTimeoutTimer(GoogleGameManager.this);
                                        // A pending invite that arrived before sign-in finished is
                                        // restored once, after the flag is cleared.
                                        if (isTurnNotified(GoogleGameManager.this)) {
                                            setTurnNotified(GoogleGameManager.this, false);
                                            if (getActivity3(GoogleGameManager.this) != null)
                                                getActivity3(GoogleGameManager.this).restorePendingInvite();
                                        }
                                    }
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

    public void queryUserOnlineInvited(final List utentiSelezionatiList) {
        try {
            AppLog.log("GoogleGameManager queryUserOnlineInvited utentiSelezionatiList: " + utentiSelezionatiList);
            // Reads at most 2 online users whose "time" entry falls within the last hour
            // (3,600,000 ms).
            final Lw query = cacheStore.k("time").n(System.currentTimeMillis() - 3600000L).j(2);
            query.c(new CH() {
                @Override
                public void b(sa dataSnapshot) {
                    ArrayList utentiTrovatiList = new ArrayList<>();
                    for (sa child : (Iterable<sa>) dataSnapshot.b()) {
                        AppLog.log("GoogleGameManager queryUserOnlineInvited key: " + child.c());
                        // Users already selected by the caller are skipped so they do not receive
                        // a second invite.
                        if (utentiSelezionatiList != null && utentiSelezionatiList.contains(child.c())) continue;
                        utentiTrovatiList.add(child.c());
                    }
                    CustomApplication.getInstance().sendInviteNotifications(utentiTrovatiList);
                    // The listener is removed after the first result, so the query behaves as a
                    // one-shot read.
                    query.l(this);
                }

                @Override
                public void a(wa databaseError) {
                    AppLog.log("GoogleGameManager queryUserOnlineInvited onCancelled: " + databaseError.h());
                    // On a cancelled query a null list is still passed on, so the invite flow
                    // always gets a response.
                    CustomApplication.getInstance().sendInviteNotifications(null);
                    query.l(this);
                }
            });
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager queryUserOnlineInvited");
            e.printStackTrace();
        }
    }

    /**
     * Same bounded retry pattern as the other abort handlers: 10 attempts, then the counter resets
     * and retrying stops.
     */
    public final void abortDeleteParticipantInInfo(int operation) {
        try {
            AppLog.log("GoogleGameManager abortDeleteParticipantInInfo " + mCounterDeleteParticipantInInfo);
            mCounterDeleteParticipantInInfo++;
            // dopo 10 tentativi si ferma
            if (mCounterDeleteParticipantInInfo == 10) {
                mCounterDeleteParticipantInInfo = 0;
            } else {
                if (getActivity2() != null && getActivity2().getApplication() != null)
                    ((CustomApplication) getActivity2().getApplication()).abortDeleteParticipantInInfo(operation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void firebaseMessagingSubscribeToTopic() {
        try {

            // ISCRIVERSI AL CANALE
            if (!mSubscribed && displayName2 != null && !displayName2.trim().equals("")) {
                FirebaseMessaging.getInstance().subscribeToTopic("cirulla" + displayName2.trim())
                        .addOnCompleteListener(
                                new OnCompleteListener() {
                                    @Override
                                    public void onComplete(Task task) {
                                        setStartFlag(GoogleGameManager.this, task.isSuccessful());
                                        AppLog.log("GoogleGameManager FirebaseMessaging subscribeToTopic isSuccessful? " + isStartFlag(GoogleGameManager.this));
                                    }
                                });
            }
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager firebaseMessaggingSubscribeToTopic message: " + e.getStackTrace());
            e.printStackTrace();
        }
    }

    public void readTimeRoom() {
        try {
            if (getActivity2() != null && getActivity2().getApplication() != null) {
                CustomApplication application = (CustomApplication) getActivity2().getApplication();
                application.readTimeRoom();
            }
            matchReference.w("time").b(new CH() {
                @Override
                public void b(sa dataSnapshot) {
                    try {
                        // A missing or non-numeric time falls back to reloading the turn status
                        // instead of seeding the generator.
                        if (dataSnapshot == null || dataSnapshot.f(Long.class) == null) {
                            loadTurnStatus(GoogleGameManager.this);
                            return;
                        }
                        setBonusD(GoogleGameManager.this, 0);
                        // The room's stored time seeds the random generator, so every player
                        // reading the same room gets the same random sequence.
                        setRandom(GoogleGameManager.this, new Random((Long) dataSnapshot.f(Long.class)));
                        if (getMatchMakerRef(GoogleGameManager.this) != null) {
                            handleRcWaitingRoom(false, true);
                        } else
                            deleteMe(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void a(wa databaseError) {
                    loadTurnStatus(GoogleGameManager.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void abortFindMatchOnline(String message) {
        try {
            AppLog.log("GoogleGameManager abortFindMatchOnline counterAbortTransaction: " + counterAbortTransaction);
            // Once the game is being removed, failed matchmaking transactions are no longer
            // retried.
            if (removeGameBoolean) return;
            counterAbortTransaction++;
            // dopo 10 tentativi si ferma
            if (counterAbortTransaction == 10) {
                counterAbortTransaction = 0;
                if (getActivity2() != null)
                    getActivity2().dismissAllDialogs();
            } else {
                if (getActivity2() != null && getActivity2().getApplication() != null)
                    ((CustomApplication) getActivity2().getApplication()).abortFindMatchOnline();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startListeningGame() {
        try {
            // No listener is attached when there is no message node or the game is being removed.
            if (messageRef == null || removeGameBoolean) {
                return;
            }
            messageRef.b(new CH() {
                @Override
                public void b(sa dataSnapshot) {
                    applySnapshot(GoogleGameManager.this, dataSnapshot);
                }

                @Override
                public void a(wa databaseError) {
                    startNewMatch(GoogleGameManager.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void abortMessageReceiver() {
        try {
            AppLog.log("GoogleGameManager abortMessageReceiver counterAbortMessageListener: " + mCounterAbortMessageListener);
            AppLog.log("GoogleGameManager abortMessageReceiver removeGameBoolean: " + removeGameBoolean);
            if (removeGameBoolean) return;
            mCounterAbortMessageListener++;
            // No retries are made once ten attempts have failed; the counter resets for the next
            // series.
            if (mCounterAbortMessageListener == 10) {
                mCounterAbortMessageListener = 0;
            } else {
                if (getActivity2() != null && getActivity2().getApplication() != null)
                    ((CustomApplication) getActivity2().getApplication()).abortMessageReceiver();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Picks the manager's own activity first, then the one held by the application.
    public final MainActivity getActivity2() {
        // An activity that is not closing is preferred; a closing one is returned only when no
        // better choice exists, and null only when neither reference is set.
        if (activity != null && !activity.isClosing())
            return activity;
        else if (CustomApplication.getInstance() != null && CustomApplication.getInstance().isClosing())
            return CustomApplication.getInstance();
        else if (activity != null)
            return activity;
        else if (CustomApplication.getInstance() != null)
            return CustomApplication.getInstance();
        return null;
    }

    public void removeUserOnline(String sorgente) {
        try {
            AppLog.log("GoogleGameManager removeUserOnline sorgente: " + sorgente);
            AppLog.log("GoogleGameManager updateUserOnline idUserOnlineString: " + idUserOnline);
            AppLog.log("GoogleGameManager removeUserOnline isAuthFirebase(): " + hasUser());
            // An empty or null id means this user is not registered as online, so there is nothing
            // to remove.
            if (idUserOnline == null || idUserOnline.equals(""))
                return;

            if (cacheStore != null && idUserOnline != null && !idUserOnline.equals("")) {
                cacheStore.w(idUserOnline).A();
                AppLog.log("GoogleGameManager removeUserOnline idPlayerString: " + idUserOnline);
            }
            // Clearing the id makes repeated calls no-ops until the user is registered again.
            idUserOnline = "";
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager removeUserOnline");
            e.printStackTrace();
        }
    }

    public final void abortReadTimeRoom() {
        try {
            AppLog.log("GoogleGameManager abortReadTimeRoom removeGameBoolean: " + removeGameBoolean);
            AppLog.log("GoogleGameManager abortReadTimeRoom counterAbortReadTimeRoom: " + counterAbortReadTimeRoom);
            counterAbortReadTimeRoom++;
            // dopo 10 tentativi si ferma
            if (counterAbortReadTimeRoom == 10) {
                counterAbortReadTimeRoom = 0;
                deleteMe(true);
            } else
                CustomApplication.sendMessagePlayerTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getAllFriends(final boolean goto_waiting_room) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity2());
        AppLog.log("GoogleGameManager getAllFriends googleSignInAccount != null: " + (googleSignInAccount != null));
        if (googleSignInAccount != null) {
            // Loads at most 20 friends; the boolean argument forces a reload instead of using
            // cached data.
            gi.b(getActivity2(), googleSignInAccount).loadFriends(20, true)
                    .addOnSuccessListener(new OnSuccessListener<k1>() {
                        @Override
                        public void onSuccess(k1 data) {
                            AppLog.log("GoogleGameManager getAllFriends addOnSuccessListener data != null: " + (data != null));
                            if (data == null) return;
                            if (CustomApplication.getInstance() != null)
                                CustomApplication.getInstance().showFriendsPlayer((Tu) data.a(), true, false);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            AppLog.log("GoogleGameManager getAllFriends addOnFailureListener: " + e.getMessage());
                            // An oh failure carries a PendingIntent for resolution; only when the
                            // caller asked for it is that intent launched with request code 10001,
                            // whose result comes back to the activity.
                            if (e instanceof oh) {
                                if (CustomApplication.getInstance() != null)
                                    CustomApplication.getInstance().showFriendsPlayer(null, false, true);
                                if (goto_waiting_room) {
                                    try {
                                        PendingIntent intent = ((oh) e).a();
                                        int requestCode = 10001;
                                        CustomApplication.getInstance().startIntentSenderForResult(intent.getIntentSender(), requestCode, null, 0, 0, 0, null);
                                    } catch (IntentSender.SendIntentException s) {
                                        s.printStackTrace();
                                    }
                                }
                            } else {
                                if (CustomApplication.getInstance() != null)
                                    CustomApplication.getInstance().showFriendsPlayer(null, false, false);
                            }
                        }
                    });
        }
    }

    public void resetStatus() {
        try {
            // Only error states 0, 2 and 5 are cleared back to -1; all other states are kept.
            if (errorState == 2 || errorState == 0 || errorState == 5) {
                errorState = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void abortSendMessagePlayer(final String messageSign) {
        try {
            AppLog.log("GoogleGameManager abortSendMessagePlayer counterAbortSendMessagePlayer: " + counterAbortSendMessagePlayer);
            AppLog.log("GoogleGameManager abortSendMessagePlayer removeGameBoolean: " + removeGameBoolean);
            AppLog.log("GoogleGameManager abortSendMessagePlayer message: " + messageSign);
            if (removeGameBoolean) return;
            counterAbortSendMessagePlayer++;
            // dopo 10 tentativi si ferma
            if (counterAbortSendMessagePlayer == 10) {
                counterAbortSendMessagePlayer = 0;
            } else {
                if (getActivity2() != null && getActivity2().getApplication() != null)
                    ((CustomApplication) getActivity2().getApplication()).sendMessagePlayer(messageSign);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDisplayNameUserPlayer2() {
        try {
            // A blank name is filled from the Firebase user when available, and a refresh of the
            // user info is always requested in that case.
            if (displayName2 == null || displayName2.trim().equals("")) {
                if (userFirebase != null && userFirebase.getDisplayName() != null && !userFirebase.getDisplayName().equals(""))
                    displayName2 = userFirebase.getDisplayName();
                refreshUserInfo("getDisplayNameUserPlayer");
            }
            return displayName2;
        } catch (Exception e) {
            Log.e("Cirulla", "Exception GoogleGameManager getDispalyNameUserPlayer");
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Operation codes: 0 matchmaker delete, 1 delete self in info, 2 delete participant in info, 4
     * abort counter; 3 and unknown codes change nothing.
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

}
