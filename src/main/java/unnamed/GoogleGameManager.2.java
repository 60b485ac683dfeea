package unnamed;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;

import it.dt.cirulla.ui.CustomApplication;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGameManager{
	public ya inviteReference;
	public ya matchReference;
	public ya messageReference;
	public CH invitedPlayersListener;
	public CH matchListener;
	public Yi signInClient = null;
	public GoogleSignInAccount signedInAccount = null;
	public String lastMessage = null;
	public String currentGameId = null;
	public byte[] payload = null;
	/**
	 * Numero di player effettivi in gara
	 */
	public byte activePlayers = 2;
	public String abortId = "";
	public String displayName = "";
	public int errorState = -1;
	public String pendingMessage = "";
	public GoogleGameManager.Participant[] participants = new GoogleGameManager.Participant[2];
	public boolean mSubscribed = false;
	public final String applicationKey;
	/**
	 * Dati di accesso utente
	 */
	public FirebaseUser firebaseUser;
	public DatabaseManager databaseManager;
	public ya gamesReference;
	public ya lobbyReference;
	public boolean autoStart;
	public int roomPhase;
	public int abortCounter;
	public int invitedCount;
	public int invitedIndex;
	public String currentGameId2;
	public boolean gameStarted;
	public boolean opponentReady;
	public boolean endFlag;
	public String lastRoomKey;
	public int abortCount;
	public String lastRoomName;
	public String dataJson;

	public void closeRoomAfterTimeout(){
		try {
			if (getActivity2() != null && getActivity2().getApplication() != null) {
				((CustomApplication) getActivity2().getApplication()).logEvent("closeRoomForTimeout");
			}
			if (getActivity2() != null && getActivity2().getApplication() != null) {
				((CustomApplication) getActivity2().getApplication()).resetRoom();
			}
			handleSeedRoom();
			if(inviteReference == null){
				return;
			}
			// Single read of the invite; a missing value or read error aborts the close via
			// abortCloseRoomForTimeout.
			inviteReference.b(new CH(){
				@Override
				public void b(sa dataSnapshot){
					try{
						if(dataSnapshot == null || dataSnapshot.f(String.class) == null){
							AppLog.log("GoogleGameManager closeRoomForTimeout abortCloseRoomForTimeout 1");
							abortCloseRoomForTimeout(GoogleGameManager.this);
							return;
						}
						AppLog.log("GoogleGameManager closeRoomForTimeout dataSnapshot.getValue(String.class): " + (String) dataSnapshot.f(String.class));
						// Lobby entry is cleared to "none" only when it still names this room,
						// inside a transaction, so a lobby already taken by another room is left
						// alone.
						getLobbyRef(GoogleGameManager.this).B(new OF.b(){
							@Override
							public OF.c a(kr mutableData){
								try{
									if(mutableData == null || mutableData.c(String.class) == null){
										AppLog.log("GoogleGameManager closeRoomForTimeout abortCloseRoomForTimeout 1");
										abortCloseRoomForTimeout(GoogleGameManager.this);
									}else{
										AppLog.log("GoogleGameManager closeRoomForTimeout mutableData.getValue(String.class): " + (String) mutableData.c(String.class));
										if(((String) mutableData.c(String.class)).contains(getRoomKey(GoogleGameManager.this))){
											mutableData.d("none");
											return OF.b(mutableData);
										}
									}
								}catch(Exception ex){
									ex.printStackTrace();
								}
								// Any other case, including no match, aborts the transaction
								// without writing.
								return OF.a();
							}

							@Override
							public void b(wa databaseError, boolean b, sa dataSnapshot){
								try{
									AppLog.log("GoogleGameManager closeRoomForTimeout onComplete commit: " + b);
									// Room phase returns to 0 only when the lobby write was
									// committed.
									if(b){
										setRoomPhase(GoogleGameManager.this, 0);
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
				public void a(wa databaseError){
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
			// Despite its name, the opponent message read here is currentGameId; empty or null
			// counts as no message.
			if(currentGameId != null){
				AppLog.log("GoogleGameManager ultimoMessaggioCartaGiocataAvversarioRicevuto: " + new String(currentGameId));
			}
			receiveMessage(currentGameId);
			return currentGameId != null && currentGameId.length() != 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Creazione dell'invito con la notifica push
	 */
	public final void addInvitedPlayer(String pGiocatoreInvitatoOnline) {
		// Push target is a per-player topic built from the invited player's id.
		String topic = "cirulla" + pGiocatoreInvitatoOnline;
		JSONObject variablePayload = new JSONObject();
		JSONObject message = new JSONObject();
		JSONObject data = new JSONObject();
		JSONObject android = new JSONObject();
		try {
			AppLog.log("GoogleGameManager createNotification NOTIFICATION_VARIANT_GAME: " + getVariantGame());
			data.put("idGame", matchReference.x());
			data.put("namePlayer", getPlayerName());
			data.put("displayNamePlayer", getPlayerDisplayName());
			data.put("variantGame", "" + getVariantGame());
			data.put("minVersioneAppConsentitaPerGiocareInMultiplayer", "-1");
			android.put("priority", "high"); // HIGH priority
			// Message expires after 1800 s, so an invite not delivered within 30 minutes is
			// dropped.
			android.put("ttl", "1800s"); // TTL: 30 minutes
			message.put("topic", topic);
			message.put("data", data);
			message.put("android", android);
			variablePayload.put("message", message);
		} catch (JSONException e) {
			Log.e("NOTIFICATION TAG", "onCreate: " + e.getMessage() );
			e.printStackTrace();
		}
		// If building the JSON fails, the partially filled payload is still sent.
		sendNotification(variablePayload, "GoogleGameManager createNotification");
	}

	/**
	 * Parses the header of a received message.
	 *
	 * @return the sender's room position if the message is the next one expected from an online opponent, otherwise -1
	 */
	public final synchronized int parseNewMessage(String pMessage) {
		// Message header precedes the first '=' and is split on '*'. A message with no '=', an
		// empty header or fewer than four fields still reports success, but with position -1, so
		// callers see no sender.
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
					String StringPattern = Pattern.quote("*");
					String[] infoJouPlay3 = infoJouPlay2.split(StringPattern);
					if (infoJouPlay3.length >= 4) {
						participantMultiplayerParam = null;
						esito = true;
						// Fields are read in order and the loop stops at the first rejection: 0 is
						// the sender's room position, 1 its message counter, 2 its display label.
						// Later fields are ignored.
						for (int x = 0; (esito && x < infoJouPlay3.length); x++) {
							String data = infoJouPlay3[x];
							try {
								if (x == 0) {
									if (data != null && !data.equals("")) {
										int numeroPositionRoom = Integer.parseInt(data);
										positionRoom = numeroPositionRoom;
										participantMultiplayerParam = getParticipantByRoomPosition(positionRoom);
										// Only an online participant not seated at table position
										// 1 may send; position 1 is rejected here.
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
											int counterMessage = Integer.parseInt(data);
											// Counter must be exactly one above the last stored
											// value. Example: stored 4, incoming 5 is accepted and
											// stored; incoming 4 or lower is a duplicate and
											// rejected silently; incoming 7 skips messages and
											// drops this player from the room via deleteMe(false).
											if (participantMultiplayerParam.getScore() < counterMessage) {
												if(counterMessage-participantMultiplayerParam.getScore() == 1){
													participantMultiplayerParam.setScore(counterMessage);
													participantMultiplayerParam.setMessage2(pMessage);
												}else{
													AppLog.log("GoogleGameManager isNewMessage error participantMultiplayerParam posizione: " + CardUtils.describePosition((byte)participantMultiplayerParam.getTablePosition()));
													AppLog.log("GoogleGameManager isNewMessage error participantMultiplayerParam.getIdUltimoMessaggioInviato(): " + participantMultiplayerParam.getScore());
													AppLog.log("GoogleGameManager isNewMessage error counterMessage: " + counterMessage);
													AppLog.log("GoogleGameManager isNewMessage error ultimo messaggio inviato: " + participantMultiplayerParam.getMessage());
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
										if (data != null && !data.equals("") && !data.equals("0")) {
											// Label is refreshed when it differs from either the
											// participant's label or the shown name, and "0" or
											// empty means no label was sent.
											if (!participantMultiplayerParam.getLabel().equalsIgnoreCase(data) || !displayName.equalsIgnoreCase(data)) {
												String dTempMatchmaker = formatDisplayName(data);
												displayName = dTempMatchmaker;
												participantMultiplayerParam.setLabel(data);
												if (getActivity2() != null) {
													getActivity2().showOpponentName(displayName);
												}
											}
										}
									} else {
										esito = false;
									}
								}
							} catch (Exception e) {
								Log.e("Cirulla", "Exception GoogleGameManager isNewMessage interno");
								// Any parse failure inside a field, such as a non-numeric counter,
								// rejects the whole message at once.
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
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext());

			String idPlayerLastSubmitScoreLeaderboardString = settings.getString("id_player_last_submit_score_leaderboard", "");
			long lastSubmittedPuntiTotaliPlayer = 0;
			// Stored total applies only if it was saved for the same abortId; another or empty id
			// starts from 0.
			if (!idPlayerLastSubmitScoreLeaderboardString.equals("") && idPlayerLastSubmitScoreLeaderboardString.equals(abortId)) {
				lastSubmittedPuntiTotaliPlayer = settings.getLong("last_submit_score_leaderboard", 0);
			}


			int leaderboardLastIdSaved = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getInt("last_id_leaderboard", -1);
			// A change of leaderboard id since the last save also discards the stored total, so an
			// old board's score is not carried over.
			if (leaderboardLastIdSaved != LeaderboardConfig.getInstance().getLeaderboardId()) {
				lastSubmittedPuntiTotaliPlayer = 0;
			}
			int lastIncrementScoreLeaderboardPlayer = settings.getInt("last_increment_score_leaderboard", 0);
			// Normal and leader boards are handled independently with their own preference keys;
			// each call skips itself when its increment is not positive.
			submitLeaderboardScore(LeaderboardConfig.getInstance().getLeaderboardId(), lastIncrementScoreLeaderboardPlayer, lastSubmittedPuntiTotaliPlayer);
			String leaderIdPlayerLastSubmitScoreLeaderboardString = settings.getString("leader_id_player_last_submit_score_leaderboard", "");
			long leaderLastSubmittedPuntiTotaliPlayer = 0;
			if (!leaderIdPlayerLastSubmitScoreLeaderboardString.equals("") && leaderIdPlayerLastSubmitScoreLeaderboardString.equals(abortId)) {
				leaderLastSubmittedPuntiTotaliPlayer = settings.getLong("leader_last_submit_score_leaderboard", 0);
			}
			int leaderboardLeaderLastIdSaved = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getInt("leader_last_id_leaderboard", -1);
			if (leaderboardLeaderLastIdSaved != LeaderboardConfig.getInstance().getLeaderLeaderboardId()) {
				leaderLastSubmittedPuntiTotaliPlayer = 0;
			}
			int leaderIncrementPuntiPlayerForLeaderboardString = settings.getInt("leader_last_increment_score_leaderboard", 0);
			boolean leaderMatchWinnerBoolean = settings.getBoolean("leader_match_winner_leaderboard", false);
			updateLeaderboardLeader(LeaderboardConfig.getInstance().getLeaderLeaderboardId(), leaderIncrementPuntiPlayerForLeaderboardString, leaderLastSubmittedPuntiTotaliPlayer, leaderMatchWinnerBoolean);
		} catch (Exception ex) {
			Log.e("Cirulla", "Exception GoogleGameManager updateLeaderboard()");
			ex.printStackTrace();
		}
	}

	public void declineFriendMatch(String pGameIdString, String sorgente){
		try{
			AppLog.log("GoogleGameManager declineFriendMatchOnline sorgente: " + sorgente);
			AppLog.log("GoogleGameManager declineFriendMatchOnline matchmaker: " + pGameIdString);
			// Repeated declines of the same room are ignored, since lastRoomName is set before any
			// work and checked first.
			if(pGameIdString == null || pGameIdString.equals("") || (lastRoomName != null && lastRoomName.equalsIgnoreCase(pGameIdString))){
				return;
			}
			lastRoomName = pGameIdString;
			if(invitedPlayersListener != null && gamesReference != null){
				if(gamesReference.w(pGameIdString) != null){
					invitedIndex = -1;
					// The invitedPlayers listener is detached before the decline so this manager
					// no longer reacts to that room's invite count.
					gamesReference.w(pGameIdString).w("invitedPlayers").l(invitedPlayersListener);
					invitedPlayersListener = null;
				}
			}
			autoStart=false;
			lastRoomKey = pGameIdString;
			AppLog.log("GoogleGameManager declineFriendMatchOnline idGameMultiplayerString: *" + currentGameId2 + "*");
			// Declining the room this device is in only leaves it when the game has not started;
			// otherwise the room named by the argument is declined.
			if(currentGameId2 != null && currentGameId2.equals(pGameIdString)){
				if(!gameStarted){
					deleteMe(true);
					if(getActivity2() != null){
						AppLog.log("GoogleGameManager declineFriendMatchOnline DECLINE_INVITE_TO_PLAY_GAME_MULTIPLAYER");
						getActivity2().showMultiplayerMessage(7);
					}
				}
			}else{
				declineInvite("GoogleGameManager declineFriendMatchOnline");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public boolean isMultiplayerActive() {
		return mSubscribed;
	}

	/**
	 * Adds the increment to the player's score on the given leaderboard.
	 */
	public final void submitLeaderboardScore(final int leaderboardIdInt,final int pLastIncrementScoreLeaderboardPlayer,final long pLastPuntiTotaliPlayer) {
		// Zero or negative increments submit nothing and leave errorState untouched.
		if (pLastIncrementScoreLeaderboardPlayer <= 0) {
			return;
		}
		try {
			if (!isSignedIn2()) {
				errorState = 1;
				// not signed in, nothing can be submitted
				return;
			}
			errorState = -1;
			gi.a(getActivity2(), GoogleSignIn.getLastSignedInAccount(getActivity2())).loadCurrentPlayerLeaderboardScore(CustomApplication.getAppContext().getResources().getString(
					leaderboardIdInt), 2, 0).addOnSuccessListener(getActivity2(), new OnSuccessListener<k1>() {
				@Override
				public void onSuccess(k1 scoreResult) {
					if (scoreResult != null) {
						// New score is the larger of the server score and the locally stored
						// total, plus the increment. Example: server 120, stored 150, increment 10
						// gives 160. A server score of 0 or absent goes through initScoreNewPlayer
						// with just the increment.
						if (scoreResult.a() != null && ((Cn) scoreResult.a()).b0() != 0L) {
							long scoreResult2 = ((Cn) scoreResult.a()).b0();
							if (scoreResult2 <= pLastPuntiTotaliPlayer) {
								scoreResult2 = pLastPuntiTotaliPlayer;
							}
							scoreResult2 += pLastIncrementScoreLeaderboardPlayer;
							submitScore2(GoogleGameManager.this, leaderboardIdInt, scoreResult2);
						} else {
							initScoreNewPlayer(GoogleGameManager.this, leaderboardIdInt, pLastIncrementScoreLeaderboardPlayer);
						}
					} else {
						// With no result or a failed load, the local total plus increment is
						// submitted instead, so a score is still sent offline of the server value.
						submitScore2(GoogleGameManager.this, leaderboardIdInt, pLastPuntiTotaliPlayer + pLastIncrementScoreLeaderboardPlayer);
					}
				}
			}).addOnFailureListener(getActivity2(), new OnFailureListener() {
				@Override
				public void onFailure(Exception ex3) {
					submitScore2(GoogleGameManager.this, leaderboardIdInt, pLastPuntiTotaliPlayer + pLastIncrementScoreLeaderboardPlayer);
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
			AppLog.log("GoogleGameManager declineInvitePlayer idGameMultiplayerString: " + currentGameId2);
			String partitaDaSvincolareString = null;
			// Target room: the pending room key, else the session's game, once a game has started
			// or no current id exists; otherwise the current game id. currentGameId2 must not be
			// null here, or the exception is caught and nothing happens.
			if (gameStarted || currentGameId2.equals("")) {
				if (lastRoomKey != null && !lastRoomKey.equals("")) {
					partitaDaSvincolareString = lastRoomKey;
				} else {
					partitaDaSvincolareString = GameSession.getInstance().getIdGame();
				}
			} else {
				partitaDaSvincolareString = currentGameId2;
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
			// In two-player games the room is removed outright rather than decremented, since the
			// decliner leaves only one player.
			if (getPlayerCount() == 2) {
				AppLog.log("GoogleGameManager declineInvitePlayer onComplete false mGamesReference != null: " + (gamesReference != null));
				if (gamesReference != null) {
					if (gamesReference.w(gameIdToDeclineInviteFinal) != null) {
						AppLog.log("GoogleGameManager declineInvitePlayer onComplete false removeValue");
						gamesReference.w(gameIdToDeclineInviteFinal).A();
					}
				}
				if (GameSession.getInstance().getIdGame() != null && GameSession.getInstance().getIdGame().equalsIgnoreCase(gameIdToDeclineInviteFinal)) {
					GameSession.getInstance().reset();
				}
				lastRoomName = gameIdToDeclineInviteFinal;
				abortCounter = 0;
				lastRoomKey = "";
				return;
			}
			AppLog.log("GoogleGameManager declineInvitePlayer matchGameDeclineFriendReference mGamesReference == null: " + (gamesReference == null));
			// Otherwise invitedPlayers is decremented in a transaction so concurrent declines do
			// not lose counts. A missing or non-integer value aborts the transaction.
			gamesReference.w(gameIdToDeclineInviteFinal).w("invitedPlayers").B(new OF.b() {
				@Override
				public OF.c a(kr mutableData) {
					try {
						AppLog.log("GoogleGameManager declineInvitePlayer transaction mutableData: " + mutableData);
						CustomApplication.refreshState();
						if (mutableData == null || mutableData.c(Integer.class) == null) {
							return OF.a();
						}
						int counterTemp = (Integer) mutableData.c(Integer.class);
						counterTemp--;
						mutableData.d(counterTemp);
						return OF.b(mutableData);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return OF.a();
				}

				@Override
				public void b(wa error, boolean committed, sa currentData) {
					try {
						AppLog.log("GoogleGameManager declineInvitePlayer onComplete commit: " + committed);
						AppLog.log("GoogleGameManager declineInvitePlayer onComplete dataSnapshot: " + currentData);
						if (committed) {
							if (GameSession.getInstance().getIdGame() != null && GameSession.getInstance().getIdGame().equalsIgnoreCase(gameIdToDeclineInviteFinal)) {
								GameSession.getInstance().reset();
							}
							// When the committed count is 1 the room is deleted, as only one
							// player remains.
							if (currentData != null && currentData.f(Integer.class) != null && ((Integer)currentData.f(Integer.class)) == 1) {
								AppLog.log("GoogleGameManager declineInvitePlayer onComplete removeValue");
								AppLog.log("GoogleGameManager declineInvitePlayer onComplete removeValue getIdGame() == null? " + (GameSession.getInstance().getIdGame() == null));
								if (GameSession.getInstance().getIdGame() != null) {
									AppLog.log("GoogleGameManager declineInvitePlayer onComplete removeValue getIdGame(): " + GameSession.getInstance().getIdGame());
								}
								if (getActivity3(GoogleGameManager.this) != null && (GameSession.getInstance().getIdGame() == null || GameSession.getInstance().getIdGame().equals(""))) {
									getActivity3(GoogleGameManager.this).resetInviteState();
								}
								getGamesRef(GoogleGameManager.this).w(gameIdToDeclineInviteFinal).A();
							}
							setPendingTurn(GoogleGameManager.this, gameIdToDeclineInviteFinal);
							setBonusB(GoogleGameManager.this, 0);
							setLastRoomKey(GoogleGameManager.this, "");
						} else {
							AppLog.log("GoogleGameManager declineInvitePlayer onComplete false removeGameBoolean: " + isWaitingForOpponent(GoogleGameManager.this));
							AppLog.log("GoogleGameManager declineInvitePlayer onComplete false randomMatchMultiplayerBoolean: " + isAutoStart(GoogleGameManager.this));
							AppLog.log("GoogleGameManager declineInvitePlayer onComplete false counterAbortDeclineInvitePlayer: " + getBonusB(GoogleGameManager.this));
							AppLog.log("GoogleGameManager declineInvitePlayer onComplete false gameIdToDeclineInviteFinal: " + gameIdToDeclineInviteFinal);
							AppLog.log("GoogleGameManager declineInvitePlayer onComplete false getNumberPlayersVariantModeMultiplayerGame: " + getPlayerCount());
							if (getPlayerCount() == 2) {
								AppLog.log("GoogleGameManager declineInvitePlayer onComplete false mGamesReference != null: " + (getGamesRef(GoogleGameManager.this) != null));
								if (getGamesRef(GoogleGameManager.this) != null) {
									if (getGamesRef(GoogleGameManager.this).w(gameIdToDeclineInviteFinal) != null) {
										AppLog.log("GoogleGameManager declineInvitePlayer onComplete false removeValue");
										getGamesRef(GoogleGameManager.this).w(gameIdToDeclineInviteFinal).A();
									}
								}
								if (GameSession.getInstance().getIdGame() != null && GameSession.getInstance().getIdGame().equalsIgnoreCase(gameIdToDeclineInviteFinal)) {
									GameSession.getInstance().reset();
								}
								setPendingTurn(GoogleGameManager.this, gameIdToDeclineInviteFinal);
								setBonusB(GoogleGameManager.this, 0);
								setLastRoomKey(GoogleGameManager.this, "");
							} else {
								// Failed transaction retries through updateTurnCounter unless the
								// wait state, snapshot and counter of 10 show retrying should
								// stop; then the local state is cleared instead.
								if ((!isWaitingForOpponent(GoogleGameManager.this) && isAutoStart(GoogleGameManager.this)) || currentData == null || currentData.e() != null || getBonusB(GoogleGameManager.this) != 10) {
									updateTurnCounter(GoogleGameManager.this, gameIdToDeclineInviteFinal, 2, 4);
								} else {
									if (GameSession.getInstance().getIdGame() != null && GameSession.getInstance().getIdGame().equalsIgnoreCase(gameIdToDeclineInviteFinal)) {
										GameSession.getInstance().reset();
									}
									setPendingTurn(GoogleGameManager.this, gameIdToDeclineInviteFinal);
									setBonusB(GoogleGameManager.this, 0);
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
	 * Finds the first participant seated at the given table position; none found, or an exception,
	 * gives false.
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
}
