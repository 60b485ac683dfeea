package unnamed;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import it.dt.cirulla.ui.CustomApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.json.JSONObject;

public class GoogleGameManager {
    public ya inviteReference;
    public ya matchReference;
    public ya messageRef;
    public CH messageListener;
    public CH infoListener;
    public CH gameListener;
    public CH invitedPlayersListener;
    public CH readyListener;
    public CH player1Listener;
    public CH player2Listener;
    public CH player1BisListener;
    public CH player2BisListener;
    public Uri photoUri;
    public Random random;
    public Yi signInClient = null;
    public GoogleSignInAccount signInAccount = null;
    public String lastMessage = null;
    public String currentGameId = null;
    public byte[] payload = null;
    public int statusCode = 0;
    public String abortId = "";
    public String lastGameName = "";
    public String displayName = "";
    public String displayName2 = "";
    public int errorState = -1;
    public String pendingMessage = "";
    public int cardsPlayed = 0;
    public Participant[] participants = new Participant[2];
    public Participant currentParticipant = null;
    public final int maxPlayers;
    public final String baseUrl;
    public Lf databaseManager;
    public ya mRoomRef;
    public ya gamesReference;
    public ya cacheStore;
    public boolean autoStart;
    public boolean removeGame;
    public int bidAmount;
    public int abortCounter;
    public int abortCount;
    public int playerCount;
    public int invitedCount;
    public int invitedIndex;
    public String currentGameId2;
    public boolean declineAll;
    public int invitedPlayersCount;
    public boolean gameStarted;
    public boolean mSubscribed;
    public boolean isOwnerRole;
    public int leaderScore;
    public String lastRoomName;
    public List displayNamesInvited;
    public final String applicationKey;

    /**
     * Does nothing when matchReference is null. The listener is created once per call, so calling
     * it twice registers two listeners on the same node.
     */
    public final void addGameListener() {
        try {
            if (this.matchReference != null) {
                this.gameListener = new CH() {
                    @Override
                    public void a(wa error) {
                    }

                    @Override
                    public void b(sa dataSnapshot) {
                        try {
                            // Each listener returns early while waiting for an opponent, so
                            // updates that arrive before the match starts are ignored.
                            if (GoogleGameManager.isWaitingForOpponent(GoogleGameManager.this)) {
                                return;
                            }
                            // A snapshot with no value means the match node was deleted, so the
                            // game is cancelled and the room key and ready flag are cleared.
                            if (dataSnapshot != null && dataSnapshot.e() == null) {
                                AppLog.log("GoogleGameManager addGameListener dataSnapshot.getValue() == null");
                                GoogleGameManager googleGameManager = GoogleGameManager.this;
                                googleGameManager.cancelGame(!GoogleGameManager.isReadyFlag(googleGameManager));
                                GoogleGameManager.setRoomKey(GoogleGameManager.this, "");
                                GoogleGameManager.setReadyFlag(GoogleGameManager.this, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                this.matchReference.c(this.gameListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getGameIdentifier() {
        return this.abortId;
    }

    public void clearLastNotification() {
        this.currentGameId = null;
    }

    public final void addInfoBisParticipantMultiplayer(String tag, int num) {
        // Positions 0..3 pass this check, but getParticipantByRoomPosition decides whether such a
        // position exists; "none" and empty tags are ignored.
        if (tag != null && !tag.equals("") && !tag.equals("none") && num >= 0 && num <= 3) {
            try {
                // Only the part before the first "_cirulla_" separator is used, as the participant
                // id; if the separator is absent the whole tag is the id.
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
                                participantByRoomPositionMultiplayer.setParticipantId(stringSplit[0]);
                                AppLog.log("GoogleGameManager addInfoBisParticipantMultiplayer participantMultiplayer getIdParticipant: " + participantByRoomPositionMultiplayer.getParticipantId());
                            } catch (Exception e) {
                                Log.e("Cirulla", "Exception GoogleGameManager addInfoBisParticipantMultiplayer error setIdParticipant");
                                e.printStackTrace();
                            }
                            // As in addInfoParticipantMultiplayer, only opponents are recorded,
                            // here with their participant id.
                            if (!participantByRoomPositionMultiplayer.getDisplayName().equals(getDisplayNameUserPlayer2())) {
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

    public final String getCurrentGameId() {
        return getGameIdentifier();
    }

    public void clearLastMessage() {
        this.lastMessage = null;
    }

    public final void addInfoParticipantMultiplayer(String tag) {
        if (tag != null && !tag.equals("") && !tag.equals("none")) {
            try {
                // Token fields: label, display name, flag, app version, level
                String[] stringSplit = tag.split("_");
                // Needs at least five fields because index 4 (level) is read below; a shorter tag
                // is ignored as a whole rather than half-applied.
                if (stringSplit != null && stringSplit.length >= 5) {
                    // Matching is by display name (field 1), not by room position, so two players
                    // with the same display name resolve to the first one found.
                    Participant participantByDisplayNameMultiplayer = getParticipantByDisplayName(stringSplit[1]);
                    AppLog.log("GoogleGameManager addInfoParticipantMultiplayer participantMultiplayer != null? " + (participantByDisplayNameMultiplayer != null));
                    if (participantByDisplayNameMultiplayer != null) {
                        AppLog.log("GoogleGameManager addInfoParticipantMultiplayer participantMultiplayer displayName: " + participantByDisplayNameMultiplayer.getDisplayName());
                        participantByDisplayNameMultiplayer.setLabel(stringSplit[0]);
                        participantByDisplayNameMultiplayer.setDisplayName(stringSplit[1]);
                        try {
                            // Each numeric field is parsed in its own try so a bad version does
                            // not prevent the level from being set, and vice versa.
                            participantByDisplayNameMultiplayer.setExtra(Integer.parseInt(stringSplit[3]));
                        } catch (Exception e) {
                            Log.e("Cirulla", "Exception GoogleGameManager addInfoParticipantMultiplayer error setVersionApp");
                            e.printStackTrace();
                        }
                        try {
                            participantByDisplayNameMultiplayer.setBonus(Integer.parseInt(stringSplit[4]));
                            // The opponent level is pushed to the UI only for a participant not at
                            // table position 1, i.e. not the local player.
                            if (getActivity() != null && participantByDisplayNameMultiplayer.getTablePosition() != 1) {
                                getActivity().setOpponentLevel(participantByDisplayNameMultiplayer.getBonus());
                            }
                            AppLog.log("GoogleGameManager addInfoParticipantMultiplayer participantMultiplayer.getLivello(): " + participantByDisplayNameMultiplayer.getBonus());
                        } catch (Exception e2) {
                            Log.e("Cirulla", "Exception GoogleGameManager addInfoParticipantMultiplayer error setLivello");
                            e2.printStackTrace();
                        }
                        // The local player is never added to ChallengeStore; only opponents are
                        // recorded, here with an empty participant id.
                        if (!participantByDisplayNameMultiplayer.getDisplayName().equals(getDisplayNameUserPlayer2())) {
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
     * tag 0 returns the room position and tag 1 the score; any other tag, or no participant at
     * table 1, returns -1.
     */
    public int getParticipantInfo(int tag) {
        try {
            // currentParticipant is looked up lazily, so calling this before
            // addParticipantMultiplayer has run returns -1 rather than failing.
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
     * Resets the per-match fields and drops the references and listeners. The listeners are only
     * nulled here, not detached from their references.
     */
    public void resetGameState() {
        try {
            this.removeGame = false;
            this.gameStarted = false;
            this.currentGameId2 = "";
            this.invitedPlayersCount = 0;
            this.invitedCount = 0;
            this.invitedIndex = 0;
            this.declineAll = false;
            this.random = null;
            Participant[] participantArr = this.participants;
            participantArr[0] = null;
            participantArr[1] = null;
            this.currentParticipant = null;
            // displayNamesInvited must already be non-null; a NullPointerException here is caught
            // and skips every reset step that follows.
            this.displayNamesInvited.clear();
            this.isOwnerRole = false;
            resetGameState2();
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
            StateGameManager.getInstance().getStateGame().reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addInfoListener(boolean firstLoad) {
        try {
            // Overwrites matchReference; the game and player listeners are attached to it later,
            // so this must run before addGameListener and addPlayersListener.
            this.matchReference = this.gamesReference.w(this.currentGameId2);
            this.matchReference.w("info").B(new InfoValueListener(this, firstLoad));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces userName_displayName_1_45_level. addParticipantMultiplayer reads fields 0..2 of
     * this, and addInfoParticipantMultiplayer reads field 3 (45) and field 4 (level), which only
     * lines up when neither name contains "_".
     */
    public final String buildPlayerToken() {
        return buildRoomKey() + "_45_" + AppPreferences.getInstance().getLevel();
    }

    /**
     * Also resets the leaderboard counters stored in preferences; commit() writes them
     * synchronously on the calling thread.
     */
    public final void clearGameData() {
        try {
            this.abortId = "";
            this.lastGameName = "";
            this.displayName2 = "";
            this.photoUri = null;
            this.displayName = "";
            this.mSubscribed = false;
            PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).edit().putInt("CONT_PUNTI_CLASSIFICA", 0).putInt("last_increment_score_leaderboard", 0).putLong("last_submit_score_leaderboard", 0L).putString("id_player_last_submit_score_leaderboard", "").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not attached once removeGame is set. A listener error starts a new match rather than being
     * ignored.
     */
    public final void addMessageListener() {
        try {
            if (this.messageRef != null && !this.removeGame) {
                AppLog.log("GoogleGameManager addMessageListener != null");
                this.messageListener = new CH() {
                    @Override
                    public void a(wa error) {
                        GoogleGameManager.startNewMatch(GoogleGameManager.this);
                    }

                    @Override
                    public void b(sa dataSnapshot) {
                        GoogleGameManager.applySnapshot(GoogleGameManager.this, dataSnapshot);
                    }
                };
                this.messageRef.c(this.messageListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The trailing "_1" is the local-player flag that addParticipantMultiplayer checks in the
     * third field.
     */
    public final String buildRoomKey() {
        return getUserName() + "_" + getDisplayNameUserPlayer2() + "_1";
    }

    /**
     * State is reset before the mode is chosen so that listeners from a previous match are not
     * reused by the new one.
     */
    public void startGameSession(boolean autoStart, String roomKey) {
        try {
            resetGameState();
            this.autoStart = autoStart;
            if (autoStart) {
                findMatchOnline2();
            } else {
                createRoom(roomKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
            // Accepts only index 0..3, but participants holds two slots, so index 2 or 3 throws
            // ArrayIndexOutOfBoundsException, which the catch below swallows and the participant
            // is simply not stored.
            if (index >= 0 && index <= 3 && token != null && !token.equals("")) {
                String[] stringSplit = token.split("_");
                AppLog.log("GoogleGameManager addParticipantMultiplayer participantSplit.length: " + stringSplit.length);
                // Token layout is label_displayName_flag; extra fields are ignored. A display name
                // containing "_" shifts the fields, so the flag is read from the wrong position.
                if (stringSplit.length >= 3) {
                    Participant[] participantArr = this.participants;
                    // The local-player flag is true only when the third field is exactly "1",
                    // which is the suffix buildRoomKey appends.
                    if (!stringSplit[2].equals("1")) {
                        isLocalPlayer = false;
                    }
                    participantArr[index] = new Participant(index, 2, isLocalPlayer, stringSplit[0], stringSplit[1]);
                    // The entry whose display name equals our own becomes currentParticipant and
                    // is pinned to table position 1; that is how getParticipantInfo and
                    // sendMessagePlayer later find "us".
                    if (stringSplit[1].equals(getDisplayNameUserPlayer2())) {
                        this.currentParticipant = this.participants[index];
                        this.currentParticipant.setTablePosition(1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final CH createInfoListener() {
        AppLog.log("GoogleGameManager getInfoValueEventListener creazione");
        return new CH() {
            @Override
            public void a(wa error) {
            }

            @Override
            public void b(sa dataSnapshot) {
                try {
                    AppLog.log("GoogleGameManager getInfoValueEventListener onDataChange dataSnapshot: " + dataSnapshot);
                    if (GoogleGameManager.isWaitingForOpponent(GoogleGameManager.this)) {
                        return;
                    }
                    if (dataSnapshot != null) {
                        GoogleGameManager.showInvite(GoogleGameManager.this, (String) dataSnapshot.f(String.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * When not signed in, the message is kept in pendingMessage with errorState 4 and a silent
     * sign-in is started, presumably so it can be resent afterwards.
     */
    public final void sendMessageOrFail(String tag) {
        try {
            if (this.removeGame) {
                return;
            }
            if (isSignedIn2()) {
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
                this.player1BisListener = new CH() {
                    @Override
                    public void a(wa error) {
                    }

                    @Override
                    public void b(sa dataSnapshot) {
                        try {
                            if (GoogleGameManager.isWaitingForOpponent(GoogleGameManager.this) || !StateGameManager.getInstance().isMultiplayer()) {
                                AppLog.log("GoogleGameManager addPlayersBisListener player1: " + StateGameManager.getInstance().isMultiplayer());
                                AppLog.log("GoogleGameManager addPlayersBisListener player1 RETURN");
                                return;
                            }
                            if (dataSnapshot != null && dataSnapshot.f(String.class) != null) {
                                AppLog.log("GoogleGameManager addPlayersBisListener player1 value: " + ((String) dataSnapshot.f(String.class)));
                                GoogleGameManager.sendTurnNotification(GoogleGameManager.this, (String) dataSnapshot.f(String.class), 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The "Bis" nodes carry turn notifications; the last argument (0 or 1) identifies
                // which player's node changed.
                this.matchReference.w("player1Bis").c(this.player1BisListener);
                this.player2BisListener = new CH() {
                    @Override
                    public void a(wa error) {
                    }

                    @Override
                    public void b(sa dataSnapshot) {
                        try {
                            if (GoogleGameManager.isWaitingForOpponent(GoogleGameManager.this) || !StateGameManager.getInstance().isMultiplayer()) {
                                AppLog.log("GoogleGameManager addPlayersBisListener player2: " + StateGameManager.getInstance().isMultiplayer());
                                AppLog.log("GoogleGameManager addPlayersBisListener player2 RETURN");
                                return;
                            }
                            if (dataSnapshot != null && dataSnapshot.f(String.class) != null) {
                                AppLog.log("GoogleGameManager addPlayersBisListener player2 value: " + ((String) dataSnapshot.f(String.class)));
                                GoogleGameManager.sendTurnNotification(GoogleGameManager.this, (String) dataSnapshot.f(String.class), 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                this.matchReference.w("player2Bis").c(this.player2BisListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is sent unless the message reference exists, the game has started, multiplayer is
     * active and the game is not being removed; the session is refreshed even when nothing is
     * sent.
     */
    public void sendMessagePlayer(final String tag) {
        if (getActivity() != null && getActivity().getApplication() != null) {
            ((CustomApplication) getActivity().getApplication()).refreshSession();
        }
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
            if (this.messageRef != null && !this.removeGame && this.gameStarted && StateGameManager.getInstance().isMultiplayer()) {
                // Runs as a transaction: the message is written only when the node already holds a
                // string, otherwise the transaction is aborted and, if online, a fallback entry is
                // sent instead.
                this.messageRef.B(new OF.b() {
                    @Override
                    public OF.c a(kr mutableData) {
                        try {
                            AppLog.log("GoogleGameManager sendMessagePlayer mutableData: " + mutableData);
                            if (GoogleGameManager.isWaitingForOpponent(GoogleGameManager.this)) {
                                return OF.a();
                            }
                            if (mutableData != null && mutableData.c(String.class) != null) {
                                mutableData.d(tag);
                                return OF.b(mutableData);
                            }
                            if (ConnectionChecker.isConnected()) {
                                GoogleGameManager.sendLeaderboardEntry(GoogleGameManager.this, tag);
                            }
                            return OF.a();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return OF.a();
                        }
                    }

                    @Override
                    public void b(wa error, boolean committed, sa currentData) {
                        try {
                            AppLog.log("GoogleGameManager sendMessagePlayer onComplete commit: " + committed);
                            AppLog.log("GoogleGameManager sendMessagePlayer onComplete message: " + tag);
                            // On commit, the match id and ready count are reset and the sent
                            // message is recorded on the local participant, looking it up by table
                            // position 1 if it is not set yet.
                            if (committed) {
                                GoogleGameManager.setMatchId(GoogleGameManager.this, "");
                                GoogleGameManager.setReadyCount(GoogleGameManager.this, 0);
                                if (GoogleGameManager.getSkipCounter(GoogleGameManager.this) == null) {
                                    GoogleGameManager googleGameManager2 = GoogleGameManager.this;
                                    GoogleGameManager.setSkipCounter(googleGameManager2, googleGameManager2.findParticipantByTable((byte) 1));
                                }
                                if (GoogleGameManager.getSkipCounter(GoogleGameManager.this) != null) {
                                    GoogleGameManager.getSkipCounter(GoogleGameManager.this).setMessage(tag);
                                }
                            } else {
                                GoogleGameManager.isWaitingForOpponent(GoogleGameManager.this);
                                GoogleGameManager.sendLeaderboardEntry(GoogleGameManager.this, tag);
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
                this.player1Listener = new CH() {
                    @Override
                    public void a(wa error) {
                    }

                    @Override
                    public void b(sa dataSnapshot) {
                        try {
                            if (GoogleGameManager.isWaitingForOpponent(GoogleGameManager.this) || !StateGameManager.getInstance().isMultiplayer()) {
                                AppLog.log("GoogleGameManager addPlayersListener player1: " + StateGameManager.getInstance().isMultiplayer());
                                AppLog.log("GoogleGameManager addPlayersListener player1 RETURN");
                                return;
                            }
                            if (dataSnapshot != null && dataSnapshot.f(String.class) != null) {
                                AppLog.log("GoogleGameManager addPlayersListener player1 value: " + ((String) dataSnapshot.f(String.class)));
                                GoogleGameManager.sendInviteMessage(GoogleGameManager.this, (String) dataSnapshot.f(String.class));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                this.matchReference.w("player1").c(this.player1Listener);
                this.player2Listener = new CH() {
                    @Override
                    public void a(wa error) {
                    }

                    @Override
                    public void b(sa dataSnapshot) {
                        try {
                            if (GoogleGameManager.isWaitingForOpponent(GoogleGameManager.this) || !StateGameManager.getInstance().isMultiplayer()) {
                                AppLog.log("GoogleGameManager addPlayersListener player2: " + StateGameManager.getInstance().isMultiplayer());
                                AppLog.log("GoogleGameManager addPlayersListener player2 RETURN");
                                return;
                            }
                            if (dataSnapshot != null && dataSnapshot.f(String.class) != null) {
                                AppLog.log("GoogleGameManager addPlayersListener player2 value: " + ((String) dataSnapshot.f(String.class)));
                                GoogleGameManager.sendInviteMessage(GoogleGameManager.this, (String) dataSnapshot.f(String.class));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                this.matchReference.w("player2").c(this.player2Listener);
                // The Bis listeners are attached together with the player listeners, so they share
                // the same removeGame and matchReference checks.
                addPlayersBisListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final CH createInvitedListener() {
        return new CH() {
            @Override
            public void a(wa error) {
            }

            @Override
            public void b(sa dataSnapshot) {
                try {
                    AppLog.log("GoogleGameManager getInvitedPlayersValueEventListener onDataChange dataSnapshot: " + dataSnapshot);
                    if (GoogleGameManager.isWaitingForOpponent(GoogleGameManager.this)) {
                        return;
                    }
                    if (dataSnapshot != null) {
                        // A missing invited count is treated as 0, except when more than one
                        // participant slot is already filled, in which case the update is ignored
                        // to avoid tearing down a match that is under way.
                        if (dataSnapshot.f(Integer.class) == null) {
                            int counterOnline = 0;
                            for (int i = 0; i < GoogleGameManager.getSkipCounters(GoogleGameManager.this).length; i++) {
                                if (GoogleGameManager.getSkipCounters(GoogleGameManager.this)[i] != null) {
                                    counterOnline++;
                                }
                            }
                            if (counterOnline > 1) {
                                return;
                            }
                        }
                        GoogleGameManager.setPhaseB(GoogleGameManager.this, dataSnapshot.f(Integer.class) == null ? 0 : ((Integer) dataSnapshot.f(Integer.class)).intValue());
                        int counterOnline2 = 0;
                        AppLog.log("GoogleGameManager getInvitedPlayersValueEventListener invitedPlayersDatabaseValue: " + GoogleGameManager.getPhaseB(GoogleGameManager.this));
                        // A count of 0 or 1 means the invite was declined or no one is left: the
                        // waiting dialog is closed with event 7 and the room state is cleared.
                        if (GoogleGameManager.getPhaseB(GoogleGameManager.this) <= 1) {
                            if (!GoogleGameManager.isReadyFlag(GoogleGameManager.this) && GoogleGameManager.getActivityRef(GoogleGameManager.this).isWaitingDialogShown()) {
                                GoogleGameManager.getActivityRef(GoogleGameManager.this).hideWaitingDialog();
                                AppLog.log("GoogleGameManager getInvitedPlayersValueEventListener DECLINE_INVITE_TO_PLAY_GAME_MULTIPLAYER");
                                GoogleGameManager.getActivityRef(GoogleGameManager.this).handleMultiplayerEvent(7);
                            }
                            GoogleGameManager.setRoomKey(GoogleGameManager.this, "");
                            GoogleGameManager.setReadyFlag(GoogleGameManager.this, false);
                            return;
                        }
                        for (int i2 = 0; i2 < GoogleGameManager.getSkipCounters(GoogleGameManager.this).length; i2++) {
                            if (GoogleGameManager.getSkipCounters(GoogleGameManager.this)[i2] != null) {
                                counterOnline2++;
                            }
                        }
                        AppLog.log("GoogleGameManager getInvitedPlayersValueEventListener counterOnline: " + counterOnline2);
                        // The room is seeded only once the number of filled participant slots
                        // reaches the invited count.
                        if (GoogleGameManager.getPhaseB(GoogleGameManager.this) <= counterOnline2) {
                            GoogleGameManager.this.handleSeedRoom();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public final void sendNotification(JSONObject notification, String message) {
        try {
            AppLog.log("GoogleGameManager sendNotification notification: " + notification);
            AppLog.log("GoogleGameManager sendNotification chiamante: " + message);
            // Posts to the FCM HTTP v1 send endpoint. The request is queued only when an activity
            // is available; otherwise it is silently dropped.
            wm jsonObjectRequest = new wm("https://fcm.googleapis.com/v1/projects/YOUR_PROJECT_ID/messages:send", notification, new vy.b() {
                @Override
                public void a(Object obj) {
                    b((JSONObject) obj);
                }

                public void b(JSONObject response) {
                    AppLog.log("GoogleGameManager sendNotification onResponse: " + response.toString());
                }
            }, new vy.a() {
                @Override
                public void a(CI error) {
                    AppLog.log("GoogleGameManager sendNotification onErrorResponse: " + error.toString());
                    Kr response = error.a;
                    // Network errors carry no response object, so only errors with an HTTP
                    // response have their body logged.
                    if (response == null) {
                        return;
                    }
                    String.valueOf(response.a);
                    String string = "";
                    try {
                        string = new String(error.a.b, "UTF-8");
                    } catch (UnsupportedEncodingException ignored) {
                    }
                    AppLog.log("GoogleGameManager sendNotification onErrorResponse body: " + string);
                }
            }) {
                @Override
                public Map l() {
                    HashMap map = new HashMap();
                    try {
                        // If the token cannot be fetched, the request still goes out without an
                        // Authorization header and the server is expected to reject it.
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
            if (getActivity() != null && Rs.b(getActivity()) != null) {
                Rs.b(getActivity()).a(jsonObjectRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
