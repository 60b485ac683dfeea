/*
 * Holds the app-wide state for online play and a set of Android CountDownTimers that delay or time
 * out multiplayer steps. onCreate stores the static context, initialises Firebase, refreshes
 * preferences when the installed version code changes, then loads timing and settings. Each timer
 * has a start method and a stop method. Every start first cancels the previous instance, then
 * builds and starts a fresh one whose onFinish calls into GoogleGameManager or the registered
 * MainActivity. Several timers pair with a boolean flag that start sets, and that stop or finish
 * clears, so callbacks can tell whether they are still wanted. stopAllCountDownTimers cancels most
 * of them in one call.
 */
package it.dt.cirulla.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

import java.util.Random;

import unnamed.GoogleGameManager;
import unnamed.Logger;
import unnamed.StateGameManager;
import unnamed.TimingConfig;

public class CustomApplication extends MultiDexApplication
{
	public long reservedTime1 = 0;
	public long reservedTime2 = 0;
	public long reservedTime3 = 0;
	public long reservedTime4 = 0;
	/**
	 * Running flags: each is set to true just before its timer starts and cleared by its stop
	 * method. turnTimerRunning, closeRoomRunning and nextSmazzataRunning are read by their timer's
	 * callbacks, which bail out or show -1 once the flag is cleared, so a cancelled countdown
	 * stops driving game actions or UI.
	 */
	public boolean turnTimerRunning = false;
	public boolean closeRoomRunning = false;
	public boolean nextSmazzataRunning = false;
	public boolean smazzataForMasterRunning = false;

	/**
	 * Static, so the timer callbacks and any class can reach the activity without holding an
	 * instance. It stays null until setMainActivity is called, which is why every callback checks
	 * for null first.
	 */
	public static MainActivity mainActivity = null;
	public static Context context = null;
	/**
	 * Instance timers are guarded by this object's monitor through the synchronized start and stop
	 * methods. The same field is reused across restarts, so only the latest instance can be
	 * cancelled.
	 */
	public CountDownTimer playerTurnTimer = null;
	public CountDownTimer cardToPlayTimer = null;
	public CountDownTimer nextSmazzataTimer = null;
	public CountDownTimer smazzataForMasterTimer = null;
	public CountDownTimer closeRoomForTimeoutTimer = null;
	public CountDownTimer abortCloseRoomForTimeoutTimer = null;
	public CountDownTimer incativityGameTimer = null;
	public CountDownTimer matchMakerRunTransactionTimer = null;
	public CountDownTimer addInfoPlayersTimer = null;
	public CountDownTimer deleteMatchMakerTimer = null;
	public CountDownTimer deleteMeInInfoTimer = null;
	public CountDownTimer deleteParticipantInInfoTimer = null;
	public CountDownTimer messageReceiverListenerTimer = null;
	public CountDownTimer sendMessagePlayerTimer = null;
	/**
	 * These three timers are static and are driven by static synchronized methods, which lock on
	 * the class rather than on the application instance.
	 */
	public static CountDownTimer readyToPlayTimer = null;
	public static CountDownTimer readTimeRoomTimer = null;
	public static CountDownTimer declineInvitePlayersTimer = null;

	@Override
	public void onCreate()
	{
		// preload the AsyncTask class before the application starts
		try
		{
			// Loading the class by name runs its static initialiser on the thread executing
			// onCreate, before any other code can touch it. Any failure is swallowed so startup
			// continues.
			Class.forName("android.os.AsyncTask");
		}
		catch (Throwable ignore)
		{
		}

		// The framework Application setup must run before Firebase or the preferences are used
		// below.
		super.onCreate();

		try
		{
			// Published before anything else, so getContext returns a value even if a later step
			// throws.
			context = this;

			// Initialised explicitly before any multiplayer code that reaches Firebase can run.
			FirebaseApp.initializeApp(this);

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

			try
			{
				PackageManager manager = getPackageManager();
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

				int versionCode = info.versionCode;

				// The stored code defaults to 0, so a first install and every change of
				// versionCode both take this branch. For example, a stored value of 0 against
				// versionCode 12 rewrites the key to 12 and forces Music back to true.
				if (preferences.getInt("version_code_app", 0) != versionCode)
				{
					// vecchio "0" o versione precedente, aggiornare i settaggi di default per versionCode
					// successivi
					SharedPreferences.Editor cirullaSettingsEdit = preferences.edit();
					cirullaSettingsEdit.putInt("version_code_app", versionCode);
					cirullaSettingsEdit.putBoolean("Music", true);
					// commit writes synchronously, so the values are on disk before loadSettings
					// reads the same preferences below.
					cirullaSettingsEdit.commit();
				}
			}
			catch (Exception e)
			{
				// A failure to read the package info only skips the version refresh. Timing config
				// and settings are still loaded.
				Log.d("Cirulla", "Exception CustomApplication check versionCode");
			}

			// Runs after the preferences refresh and before settings load; both calls are outside
			// the inner try, so an exception here skips loadSettings.
			TimingConfig.getInstance().init();

			SettingsActivity.loadSettings(preferences);
		}
		catch (Exception e)
		{
			// Any failure after context is set is logged and swallowed, so the app still starts
			// with whatever state was reached.
			Log.e("Cirulla", "Exception CustomApplication onCreate()");
		}
	}

	/**
	 * Waits 1 or 2 seconds and then asks GoogleGameManager to decline the invite. Calling it again
	 * restarts the wait from zero, because the previous timer is cancelled first.
	 */
	public static synchronized void startAbortDeclineInvitePlayersTimer()
	{
		try
		{
			Logger.log("Google CustomApplication startAbortDeclineInvitePlayersMultiplayerCountDownTimer");

			stopAbortDeclineInvitePlayersTimer();

			Random rand = new Random();
			// nextInt(3) yields 0, 1 or 2, and 0 is raised to 1. So c is 1 with chance 2/3 and 2
			// with chance 1/3, giving a delay of 1000 or 2000 ms.
			int c = rand.nextInt(3);
			if (c == 0)
				c = 1;
			long time = c * 1000;

			// Using the full duration as the tick interval means the only callback that matters is
			// onFinish; onTick is empty.
			declineInvitePlayersTimer = new CountDownTimer(time, time)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{

				}

				@Override
				public void onFinish()
				{
					Logger.log("Google CustomApplication startAbortDeclineInvitePlayersMultiplayerCountDownTimer onFinish");
					GoogleGameManager.getInstance().declineInvite("CustomApplication startAbortDeclineInvitePlayersMultiplayerCountDownTimer");
				}
			}.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startAbortDeclineInvitePlayersMultiplayerCountDownTimer()");
		}
	}

	/**
	 * Only cancels. The field keeps the old timer, so a later start cancels it again harmlessly.
	 */
	public static synchronized void stopAbortDeclineInvitePlayersTimer()
	{
		try
		{
			Logger.log("Google CustomApplication stopAbortDeclineInvitePlayersMultiplayerCountDownTimer");

			if (declineInvitePlayersTimer != null)
				declineInvitePlayersTimer.cancel();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopAbortDeclineInvitePlayersMultiplayerCountDownTimer()");
		}
	}

	/**
	 * Same random 1–2 second delay as the other short timers. On finish it calls addReadyToPlay on
	 * GoogleGameManager.
	 */
	public static synchronized void startAbortReadyToPlayTimer()
	{
		try
		{
			Logger.log("Google CustomApplication startAbortReadyToPlayMultiplayerCountDownTimer");

			stopAbortReadyToPlayTimer();

			Random rand = new Random();
			int c = rand.nextInt(3);
			if (c == 0)
				c = 1;
			long time = c * 1000;

			readyToPlayTimer = new CountDownTimer(time, time)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{

				}

				@Override
				public void onFinish()
				{
					Logger.log("Google CustomApplication startAbortReadyToPlayMultiplayerCountDownTimer onFinish");
					GoogleGameManager.getInstance().addReadyToPlay();
				}
			}.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startAbortReadyToPlayMultiplayerCountDownTimer()");
		}
	}

	public static synchronized void stopAbortReadyToPlayTimer()
	{
		try
		{
			Logger.log("Google CustomApplication stopAbortReadyToPlayMultiplayerCountDownTimer");

			if (readyToPlayTimer != null)
				readyToPlayTimer.cancel();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopAbortReadyToPlayMultiplayerCountDownTimer()");
		}
	}

	/**
	 * Same random 1–2 second delay. On finish it calls readTimeRoom on GoogleGameManager.
	 */
	public static synchronized void startAbortReadTimeRoomTimer()
	{
		try
		{
			Logger.log("Google CustomApplication startAbortReadTimeRoomMultiplayerCountDownTimer");

			stopAbortReadTimeRoomTimer();

			Random rand = new Random();
			int c = rand.nextInt(3);
			if (c == 0)
				c = 1;
			long time = c * 1000;

			readTimeRoomTimer = new CountDownTimer(time, time)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{

				}

				@Override
				public void onFinish()
				{
					Logger.log("Google CustomApplication startAbortReadTimeRoomMultiplayerCountDownTimer onFinish");
					GoogleGameManager.getInstance().readTimeRoom();
				}
			}.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startAbortReadTimeRoomMultiplayerCountDownTimer()");
		}
	}

	public static synchronized void stopAbortReadTimeRoomTimer()
	{
		try
		{
			Logger.log("Google CustomApplication stopAbortReadTimeRoomMultiplayerCountDownTimer");

			if (readTimeRoomTimer != null)
				readTimeRoomTimer.cancel();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopAbortReadTimeRoomMultiplayerCountDownTimer()");
		}
	}

	/**
	 * Turn countdown for a multiplayer game. rank 1 gets 15 seconds and any other rank 30 seconds.
	 * When it expires while still flagged as running, MainActivity.onTurnTimerEnd receives the
	 * same rank.
	 */
	public synchronized void startTempoDiGiocoPerGiocatoreTimer(final int rank)
	{
		try
		{
			Logger.log("Google CustomApplication startTempoDiGiocoPerGiocatoreMultiplayerCountDownTimer");

			// The old turn timer is always cancelled, even when the state check below returns
			// early. A call outside a started game therefore works as a stop.
			stopTempoDiGiocoPerGiocatoreTimer("start");

			// The inizio_partita_multiplayer flag from the shared game state must be true.
			// Otherwise no timer is created and turnTimerRunning stays false.
			if (!StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer"))
			{
				return;
			}

			// time expressed in milliseconds
			int time = 15 * 1000;

			// Only rank 1 gets 15000 ms. Rank 2, or any other value including 0, gets 30000 ms.
			if (rank == 1)
			{
				// primo giocatore
				time = 15 * 1000;
			}
			else
			{
				// secondo giocatore
				time = 30 * 1000;
			}

			// 100 ms ticks do no work beyond the flag check, so the effective behaviour is a
			// single expiry after time ms.
			playerTurnTimer = new CountDownTimer(time, 100)
			{
				@Override
				public void onFinish()
				{
					// stopTempoDiGiocoPerGiocatoreTimer clears this flag. If the flag was cleared
					// before onFinish ran, the expiry is ignored.
					if (!turnTimerRunning)
						return;

					Logger.log("Google CustomApplication startTempoDiGiocoPerGiocatoreMultiplayerCountDownTimer onFinish");

					// Cleared before the state check, so isTurnTimerRunning reports false even
					// when the game has since ended and no callback is made.
					turnTimerRunning = false;

					// The game state is checked again at expiry, because it can change during the
					// 15 or 30 seconds.
					if (!StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer"))
					{
						return;
					}

					if (getMainActivity() != null)
						getMainActivity().onTurnTimerEnd(rank, true, "startTempoDiGiocoPerGiocatoreMultiplayerCountDownTimer onFinish");
				}

				@Override
				public void onTick(long millisUntilFinished)
				{
					if (!turnTimerRunning)
						return;
				}
			};

			// The flag is set only after the timer object exists and the state check passed, right
			// before start.
			turnTimerRunning = true;

			playerTurnTimer.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startTempoDiGiocoPerGiocatoreMultiplayerCountDownTimer()");
		}
	}

	/**
	 * caller is used only in the log line. The flag is cleared before cancel, so a finish that
	 * still arrives is ignored.
	 */
	public synchronized void stopTempoDiGiocoPerGiocatoreTimer(String caller)
	{
		try
		{
			Logger.log("Google CustomApplication stopTempoDiGiocoPerGiocatoreMultiplayerCountDownTimer sorgente: " + caller);

			if (playerTurnTimer != null)
			{
				turnTimerRunning = false;

				playerTurnTimer.cancel();
			}
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopTempoDiGiocoPerGiocatoreMultiplayerCountDownTimer()");
		}
	}

	/**
	 * Starts a 60 second countdown. If closeRoomRunning is still set when it ends,
	 * GoogleGameManager.closeRoomAfterTimeout is called. caller is only logged.
	 */
	public synchronized void startCloseRoomForTimeoutTimer(String caller)
	{
		try
		{
			Logger.log("Google CustomApplication startCloseRoomForTimeoutMultiplayerCountDownTimer sorgente: " + caller);

			// Cancels and clears closeRoomRunning for any previous countdown. The flag is set
			// again below, so a restart always gives a full 60 seconds.
			stopCloseRoomForTimeoutTimer("startCloseRoomForTimeoutMultiplayerCountDownTimer");

			// time expressed in milliseconds
			int time = 60 * 1000;

			closeRoomForTimeoutTimer = new CountDownTimer(time, 1000)
			{
				@Override
				public void onFinish()
				{
					Logger.log("Google CustomApplication startCloseRoomForTimeoutMultiplayerCountDownTimer onFinish closeRoomForTimeoutMultiplayerCountDownTimerRunBoolean: " + closeRoomRunning);

					// stopCloseRoomForTimeoutTimer clears the flag, so a stop followed by a late
					// onFinish does not close the room.
					if (!closeRoomRunning)
						return;

					GoogleGameManager.getInstance().closeRoomAfterTimeout();
				}

				@Override
				public void onTick(long millisUntilFinished)
				{
					Logger.log("Google CustomApplication startCloseRoomForTimeoutMultiplayerCountDownTimer onTick: " + millisUntilFinished);

					String time = "";

					if (closeRoomRunning)
					{
						int time_min = 0;
						int time_sec = 0;

						// Whole seconds left, split into minutes and seconds. For example, 59500
						// ms gives 59 s, so time_min 0 and time_sec 59.
						time_min = (int) ((millisUntilFinished / 1000) / 60);
						// The seconds left after the whole minutes are removed. For 125000 ms, 125
						// s minus 2×60 gives 5.
						time_sec = (int) ((millisUntilFinished / 1000) - time_min * 60);

						StringBuilder sb = new StringBuilder();

						// Zero-pads both parts to two digits. So 0 minutes and 59 seconds becomes
						// "00:59", and 2 and 5 becomes "02:05".
						if (time_min < 10)
							sb.append("0");
						sb.append(time_min).append(":");
						if (time_sec < 10)
							sb.append("0");
						sb.append(time_sec);

						time = sb.toString();
					}

					// The formatted text is only logged. When the flag is cleared it logs an empty
					// string.
					Logger.log("Google CustomApplication startCloseRoomForTimeoutMultiplayerCountDownTimer time: " + time);
				}
			};

			// Set after the timer object is built and before start, so the first tick already sees
			// it as true.
			closeRoomRunning = true;

			closeRoomForTimeoutTimer.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startCloseRoomForTimeoutMultiplayerCountDownTimer()");
			e.printStackTrace();
		}
	}

	/**
	 * Cancels first and then clears closeRoomRunning. The flag is cleared only when a timer object
	 * exists.
	 */
	public synchronized void stopCloseRoomForTimeoutTimer(String caller)
	{
		try
		{
			Logger.log("Google CustomApplication stopCloseRoomForTimeoutMultiplayerCountDownTimer sorgente: " + caller);

			if (closeRoomForTimeoutTimer != null)
			{
				closeRoomForTimeoutTimer.cancel();

				closeRoomRunning = false;
			}
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopCloseRoomForTimeoutMultiplayerCountDownTimer()");
			e.printStackTrace();
		}
	}

	/**
	 * An online hand was scored: the summary's countdown starts, and the next hand's seed is drawn
	 * from the room's Random while it runs, so that the ready listener deals it once every player
	 * is ready.
	 */
	public void onHandScored()
	{
		try
		{
			// The 60 second next-hand countdown starts before the waiting room is handled, so its
			// ticks are already updating the UI while GoogleGameManager works.
			startNextSmazzataTimer();

			// Passes the current rivincita state from StateGameManager together with false.
			GoogleGameManager.getInstance().handleRcWaitingRoom(StateGameManager.getInstance().isRivincitaMultiplayer(), false);
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication onHandScored()");
			e.printStackTrace();
		}
	}

	/**
	 * 60 second countdown with 500 ms ticks. Each tick pushes the seconds left to three
	 * MainActivity views. When it ends, onBackPressedSummary(true) is called.
	 */
	public synchronized void startNextSmazzataTimer()
	{
		try
		{
			Logger.log("Google CustomApplication startNextSmazzataMultiplayerCountDownTimer");

			stopNextSmazzataTimer();

			// time expressed in milliseconds
			int time = 60 * 1000;

			// Ticks every 500 ms so the rounded seconds shown change close to each real second
			// boundary.
			nextSmazzataTimer = new CountDownTimer(time, 500)
			{
				@Override
				public void onFinish()
				{
					// Cleared before the activity is called, so anything checking
					// isNextSmazzataRunning during onBackPressedSummary already sees false.
					nextSmazzataRunning = false;

					Logger.log("Google CustomApplication startNextSmazzataMultiplayerCountDownTimer onFinish");

					if (getMainActivity() != null)
					{
						// Unlike the turn and close-room timers, expiry is not gated on the
						// running flag. Only a null activity skips the call.
						getMainActivity().onBackPressedSummary(true);
					}
				}

				@Override
				public void onTick(long millisUntilFinished)
				{
					Logger.log("Google CustomApplication startNextSmazzataMultiplayerCountDownTimer onTick: " + millisUntilFinished / 1000);

					if (getMainActivity() != null)
					{
						// Each view receives the seconds left, rounded. For example, 59600 ms
						// becomes 59.6 and then 60, and 400 ms becomes 0. A value of -1 is sent
						// when no multiplayer game is started or the flag has been cleared.
						getMainActivity().updateOpponentNameTimer(StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer") && nextSmazzataRunning ? Math.round(millisUntilFinished / 1000.0f) : -1);
						getMainActivity().updateScoreTimer(StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer") && nextSmazzataRunning ? Math.round(millisUntilFinished / 1000.0f) : -1);
						getMainActivity().updateWaitSyncTimer(StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer") && nextSmazzataRunning ? Math.round(millisUntilFinished / 1000.0f) : -1);
					}
				}
			};

			nextSmazzataRunning = true;

			nextSmazzataTimer.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startNextSmazzataMultiplayerCountDownTimer()");
		}
	}

	/**
	 * Cancels and clears nextSmazzataRunning. startSmazzataForMasterTimer and
	 * stopAllCountDownTimers with withReserve true both call this.
	 */
	public synchronized void stopNextSmazzataTimer()
	{
		try
		{
			Logger.log("Google CustomApplication stopNextSmazzataMultiplayerCountDownTimer");

			if (nextSmazzataTimer != null)
			{
				nextSmazzataTimer.cancel();

				nextSmazzataRunning = false;
			}
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopNextSmazzataMultiplayerCountDownTimer()");
		}
	}

	/**
	 * After a random 1–2 second delay, calls addInfoListener with the captured fromMatchMaker
	 * value.
	 */
	public synchronized void startAddInfoPlayersTimer(final boolean fromMatchMaker)
	{
		try
		{
			Logger.log("Google CustomApplication startAddInfoPlayersMultiplayerCountDownTimer");

			stopAddInfoPlayersTimer();

			Random rand = new Random();
			int c = rand.nextInt(3);
			if (c == 0)
				c = 1;
			long time = c * 1000;

			addInfoPlayersTimer = new CountDownTimer(time, time)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{

				}

				@Override
				public void onFinish()
				{
					Logger.log("Google CustomApplication startAddInfoPlayersMultiplayerCountDownTimer onFinish");
					GoogleGameManager.getInstance().addInfoListener(fromMatchMaker);
				}
			}.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startAddInfoPlayersMultiplayerCountDownTimer()");
		}
	}

	public synchronized void stopAddInfoPlayersTimer()
	{
		try
		{
			Logger.log("Google CustomApplication stopAddInfoPlayersMultiplayerCountDownTimer");

			if (addInfoPlayersTimer != null)
				addInfoPlayersTimer.cancel();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopAddInfoPlayersMultiplayerCountDownTimer()");
		}
	}

	/**
	 * One-second delay and then MainActivity.playCard. The timer object is built once and reused
	 * on later calls.
	 */
	public synchronized void startCardToPlayTimer()
	{
		try
		{
			// Cancelling first means a second call within the second restarts the full delay
			// instead of stacking two plays.
			stopCardToPlayTimer();

			// time expressed in milliseconds
			int time = 1 * 1000;
			int interval = 1 * 1000;

			// Created only on the first call. Later calls restart the same CountDownTimer, which
			// start() allows after cancel.
			if (cardToPlayTimer == null)
			{
				cardToPlayTimer = new CountDownTimer(time, interval)
				{
					@Override
					public void onFinish()
					{
						// With no registered activity the delay elapses and nothing is played.
						if (getMainActivity() != null)
							getMainActivity().playCard();
					}

					@Override
					public void onTick(long millisUntilFinished)
					{
					}
				};
			}

			if (cardToPlayTimer != null)
				cardToPlayTimer.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startCardToPlayCountDownTimer()");
		}
	}

	public synchronized void stopCardToPlayTimer()
	{
		try
		{
			if (cardToPlayTimer != null)
				cardToPlayTimer.cancel();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopCardToPlayCountDownTimer()");
		}
	}

	/**
	 * After a random 1–2 second delay, asks GoogleGameManager to start listening for game
	 * messages.
	 */
	public synchronized void startAbortMessageReceiverListenerTimer()
	{
		try
		{
			Logger.log("Google CustomApplication startAbortMessageReceiverListenerMultiplayerCountDownTimer");

			stopAbortMessageReceiverListenerTimer();

			Random rand = new Random();
			int c = rand.nextInt(3);
			if (c == 0)
				c = 1;
			long time = c * 1000;

			messageReceiverListenerTimer = new CountDownTimer(time, time)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{

				}

				@Override
				public void onFinish()
				{
					Logger.log("Google CustomApplication startAbortMessageReceiverListenerMultiplayerCountDownTimer onFinish");
					GoogleGameManager.getInstance().startListeningGame();
				}
			}.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startAbortMessageReceiverListenerMultiplayerCountDownTimer()");
			e.printStackTrace();
		}
	}

	public synchronized void stopAbortMessageReceiverListenerTimer()
	{
		try
		{
			Logger.log("Google CustomApplication stopAbortMessageReceiverListenerMultiplayerCountDownTimer");

			if (messageReceiverListenerTimer != null)
			{
				messageReceiverListenerTimer.cancel();
			}
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopAbortMessageReceiverListenerMultiplayerCountDownTimer()");
			e.printStackTrace();
		}
	}

	/**
	 * After a random 1–2 second delay, sends the captured message through GoogleGameManager. A
	 * restart drops the pending message in favour of the new one.
	 */
	public synchronized void startAbortSendMessagePlayerTimer(final String message)
	{
		try
		{
			Logger.log("Google CustomApplication startAbortSendMessagePlayerMultiplayerCountDownTimer");

			stopAbortSendMessagePlayerTimer();

			Random rand = new Random();
			int c = rand.nextInt(3);
			if (c == 0)
				c = 1;
			long time = c * 1000;

			sendMessagePlayerTimer = new CountDownTimer(time, time)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{

				}

				@Override
				public void onFinish()
				{
					Logger.log("Google CustomApplication startAbortSendMessagePlayerMultiplayerCountDownTimer onFinish");
					GoogleGameManager.getInstance().sendMessagePlayer(message);
				}
			}.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startAbortSendMessagePlayerMultiplayerCountDownTimer()");
			e.printStackTrace();
		}
	}

	@SuppressWarnings("UnusedReturnValue")
	public synchronized void stopAbortSendMessagePlayerTimer()
	{
		try
		{
			Logger.log("Google CustomApplication stopAbortSendMessagePlayerMultiplayerCountDownTimer");

			if (sendMessagePlayerTimer != null)
			{
				sendMessagePlayerTimer.cancel();
			}
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopAbortSendMessagePlayerMultiplayerCountDownTimer()");
			e.printStackTrace();
		}
	}

	/**
	 * Random 1–2 second delay, then closeRoomAfterTimeout. This is the same call the 60 second
	 * timer makes, but here no running flag is checked.
	 */
	@SuppressWarnings("UnusedReturnValue")
	public synchronized void startAbortCloseRoomForTimeoutTimer()
	{
		try
		{
			Logger.log("Google CustomApplication startAbortCloseRoomForTimeoutMultiplayerCountDownTimer");

			stopAbortCloseRoomForTimeoutTimer();

			Random rand = new Random();
			int c = rand.nextInt(3);
			if (c == 0)
				c = 1;
			long time = c * 1000;

			abortCloseRoomForTimeoutTimer = new CountDownTimer(time, time)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{

				}

				@Override
				public void onFinish()
				{
					Logger.log("Google CustomApplication startAbortCloseRoomForTimeoutMultiplayerCountDownTimer onFinish");
					GoogleGameManager.getInstance().closeRoomAfterTimeout();
				}
			}.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startAbortCloseRoomForTimeoutMultiplayerCountDownTimer()");
			e.printStackTrace();
		}
	}

	public synchronized void stopAbortCloseRoomForTimeoutTimer()
	{
		try
		{
			Logger.log("Google CustomApplication stopAbortCloseRoomForTimeoutMultiplayerCountDownTimer");

			if (abortCloseRoomForTimeoutTimer != null)
			{
				abortCloseRoomForTimeoutTimer.cancel();
			}
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopAbortCloseRoomForTimeoutMultiplayerCountDownTimer()");
			e.printStackTrace();
		}
	}

	/**
	 * 5 second countdown, then MainActivity.playMultiplayer. It cancels the 60 second next-hand
	 * countdown first, so only this shorter countdown drives the shared score and sync views.
	 */
	public synchronized void startSmazzataForMasterTimer()
	{
		try
		{
			Logger.log("Google CustomApplication startSmazzataForMasterMultiplayerCountDownTimer");

			stopSmazzataForMasterTimer();

			// Stopping the next-hand timer also clears nextSmazzataRunning, so the two countdowns
			// never update the same views at once.
			stopNextSmazzataTimer();

			// time expressed in milliseconds
			int time = 5 * 1000;

			// 500 ms ticks refresh the two views. For example, 4600 ms left shows 5.
			smazzataForMasterTimer = new CountDownTimer(time, 500)
			{
				@Override
				public void onFinish()
				{
					smazzataForMasterRunning = false;

					Logger.log("Google CustomApplication startSmazzataForMasterMultiplayerCountDownTimer onFinish");

					// Expiry is not gated on smazzataForMasterRunning. It is only skipped when no
					// activity is registered.
					if (getMainActivity() != null)
						getMainActivity().playMultiplayer();
				}

				@Override
				public void onTick(long millisUntilFinished)
				{
					if (getMainActivity() != null)
					{
						// Both lines send the rounded seconds while a multiplayer game is started,
						// and -1 otherwise. The score line writes the condition negated with the
						// branches swapped.
						getMainActivity().updateScoreTimer(!StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer") ? -1 : Math.round(millisUntilFinished / 1000.0f));
						getMainActivity().updateWaitSyncTimer(StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer") ? Math.round(millisUntilFinished / 1000.0f) : -1);
					}
				}
			};

			smazzataForMasterRunning = true;

			smazzataForMasterTimer.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startSmazzataForMasterMultiplayerCountDownTimer()");
		}
	}

	public synchronized void stopSmazzataForMasterTimer()
	{
		try
		{
			Logger.log("Google CustomApplication stopSmazzataForMasterMultiplayerCountDownTimer");

			if (smazzataForMasterTimer != null)
			{
				smazzataForMasterTimer.cancel();

				smazzataForMasterRunning = false;
			}
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopSmazzataForMasterMultiplayerCountDownTimer()");
		}
	}

	/**
	 * 120 second countdown. If it is not stopped or restarted before then,
	 * GoogleGameManager.stopMultiplayerGame is called.
	 */
	public synchronized void startIncativityGameTimer()
	{
		try
		{
			Logger.log("Google CustomApplication startIncativityGameMultiplayerCountDownTimer");

			// Restarting resets the full 120 seconds, so each call pushes the deadline back.
			stopIncativityGameTimer();

			// time expressed in milliseconds
			int time = 120 * 1000;

			incativityGameTimer = new CountDownTimer(time, 500)
			{
				@Override
				public void onFinish()
				{
					Logger.log("Google CustomApplication startIncativityGameMultiplayerCountDownTimer onFinish");
					// Not guarded by any running flag or activity check. Only
					// stopIncativityGameTimer or stopAllCountDownTimers prevents it.
					GoogleGameManager.getInstance().stopMultiplayerGame();
				}

				@Override
				public void onTick(long millisUntilFinished)
				{
					Logger.log("CustomApplication startIncativityGameMultiplayerCountDownTimer onTick: " + millisUntilFinished / 1000);
				}
			};

			incativityGameTimer.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startIncativityGameMultiplayerCountDownTimer()");
		}
	}

	public synchronized void stopIncativityGameTimer()
	{
		try
		{
			Logger.log("Google CustomApplication stopIncativityGameMultiplayerCountDownTimer");

			if (incativityGameTimer != null)
			{
				incativityGameTimer.cancel();
			}
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopIncativityGameMultiplayerCountDownTimer()");
		}
	}

	/**
	 * After a random 1–2 second delay, calls findMatchOnline on GoogleGameManager.
	 */
	public synchronized void startMatchMakerRunTransactionTimer()
	{
		try
		{
			Logger.log("Google CustomApplication startMatchMakerRunTransactionMultiplayerCountDownTimer");

			stopMatchMakerRunTransactionTimer();

			Random rand = new Random();
			int c = rand.nextInt(3);
			if (c == 0)
				c = 1;
			long time = c * 1000;

			matchMakerRunTransactionTimer = new CountDownTimer(time, time)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{

				}

				@Override
				public void onFinish()
				{
					Logger.log("Google CustomApplication startMatchMakerRunTransactionMultiplayerCountDownTimer onFinish");
					GoogleGameManager.getInstance().findMatchOnline();
				}
			}.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startMatchMakerRunTransactionMultiplayerCountDownTimer()");
		}
	}

	public synchronized void stopMatchMakerRunTransactionTimer()
	{
		try
		{
			Logger.log("Google CustomApplication stopMatchMakerRunTransactionMultiplayerCountDownTimer");

			if (matchMakerRunTransactionTimer != null)
				matchMakerRunTransactionTimer.cancel();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopMatchMakerRunTransactionMultiplayerCountDownTimer()");
		}
	}

	/**
	 * After a random 1–2 second delay, calls deleteMatchMaker on GoogleGameManager.
	 */
	public synchronized void startDeleteMatchMakerTimer()
	{
		try
		{
			Logger.log("Google CustomApplication startDeleteMMatchMakerMultiplayerCountDownTimer");

			stopDeleteMatchMakerTimer();

			Random rand = new Random();
			int c = rand.nextInt(3);
			if (c == 0)
				c = 1;
			long time = c * 1000;

			deleteMatchMakerTimer = new CountDownTimer(time, time)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{

				}

				@Override
				public void onFinish()
				{
					Logger.log("Google CustomApplication startDeleteMMatchMakerMultiplayerCountDownTimer onFinish");
					GoogleGameManager.getInstance().deleteMatchMaker();
				}
			}.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startDeleteMMatchMakerMultiplayerCountDownTimer()");
		}
	}

	public synchronized void stopDeleteMatchMakerTimer()
	{
		try
		{
			Logger.log("Google CustomApplication stopDeleteMMatchMakerMultiplayerCountDownTimer");

			if (deleteMatchMakerTimer != null)
				deleteMatchMakerTimer.cancel();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopDeleteMMatchMakerMultiplayerCountDownTimer()");
		}
	}

	/**
	 * After a random 1–2 second delay, calls removeSelfFromInfo with the captured flag.
	 */
	public synchronized void startDeleteMeInInfoTimer(final boolean removeInfoPlayers)
	{
		try
		{
			Logger.log("Google CustomApplication startDeleteMeInInfoMultiplayerCountDownTimer");

			stopDeleteMeInInfoTimer();

			Random rand = new Random();
			int c = rand.nextInt(3);
			if (c == 0)
				c = 1;
			long time = c * 1000;

			deleteMeInInfoTimer = new CountDownTimer(time, time)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{

				}

				@Override
				public void onFinish()
				{
					Logger.log("Google CustomApplication startDeleteMeInInfoMultiplayerCountDownTimer onFinish");
					GoogleGameManager.getInstance().removeSelfFromInfo(removeInfoPlayers);
				}
			}.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startDeleteMeInInfoMultiplayerCountDownTimer()");
		}
	}

	public synchronized void stopDeleteMeInInfoTimer()
	{
		try
		{
			Logger.log("Google CustomApplication stopDeleteMeInInfoMultiplayerCountDownTimer");

			if (deleteMeInInfoTimer != null)
				deleteMeInInfoTimer.cancel();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopDeleteMeInInfoMultiplayerCountDownTimer()");
		}
	}

	/**
	 * After a random 1–2 second delay, calls removeParticipantFromInfo with the captured rank.
	 */
	public synchronized void startDeleteParticipantInInfoTimer(final int rank)
	{
		try
		{
			Logger.log("Google CustomApplication startDeleteParticipantInInfoMultiplayerCountDownTimer");

			stopDeleteParticipantInInfoTimer();

			Random rand = new Random();
			int c = rand.nextInt(3);
			if (c == 0)
				c = 1;
			long time = c * 1000;

			deleteParticipantInInfoTimer = new CountDownTimer(time, time)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{

				}

				@Override
				public void onFinish()
				{
					Logger.log("Google CustomApplication startDeleteParticipantInInfoMultiplayerCountDownTimer onFinish");
					GoogleGameManager.getInstance().removeParticipantFromInfo(rank);
				}
			}.start();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication startDeleteParticipantInInfoMultiplayerCountDownTimer()");
		}
	}

	public synchronized void stopDeleteParticipantInInfoTimer()
	{
		try
		{
			Logger.log("Google CustomApplication stopDeleteParticipantInInfoMultiplayerCountDownTimer");

			if (deleteParticipantInInfoTimer != null)
				deleteParticipantInInfoTimer.cancel();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopDeleteParticipantInInfoMultiplayerCountDownTimer()");
		}
	}

	/**
	 * Cancels most timers in one call. With withReserve false, the turn countdown and the
	 * next-hand countdown keep running. declineInvitePlayersTimer and deleteMeInInfoTimer are not
	 * touched in either case.
	 */
	public synchronized void stopAllCountDownTimers(boolean withReserve)
	{
		try
		{
			stopCardToPlayTimer();
			stopSmazzataForMasterTimer();
			// Only withReserve true stops these two, which also clears turnTimerRunning and
			// nextSmazzataRunning.
			if (withReserve == true)
			{
				stopTempoDiGiocoPerGiocatoreTimer("stopAllCountDownTimer");
				stopNextSmazzataTimer();
			}
			stopMatchMakerRunTransactionTimer();
			stopAddInfoPlayersTimer();
			stopDeleteMatchMakerTimer();
			stopDeleteParticipantInInfoTimer();
			stopAbortMessageReceiverListenerTimer();
			stopAbortSendMessagePlayerTimer();
			stopAbortCloseRoomForTimeoutTimer();
			// Besides cancelling, this clears closeRoomRunning, so a close-room expiry already
			// queued is ignored.
			stopCloseRoomForTimeoutTimer("stopAllCountDownTimer");
			stopIncativityGameTimer();
			stopAbortReadyToPlayTimer();
			stopAbortReadTimeRoomTimer();
		}
		catch (Exception e)
		{
			Log.e("Cirulla", "Exception CustomApplication stopAllCountDownTimer()");
		}
	}

	/**
	 * Synchronized on the application instance, the same lock the start and stop methods hold, so
	 * the flag read is not interleaved with a start or stop in progress.
	 */
	public synchronized boolean isTurnTimerRunning()
	{
		return this.turnTimerRunning;
	}

	public synchronized boolean isNextSmazzataRunning()
	{
		return this.nextSmazzataRunning;
	}

	public synchronized boolean isSmazzataForMasterRunning()
	{
		return this.smazzataForMasterRunning;
	}

	public synchronized boolean isCloseRoomRunning()
	{
		return this.closeRoomRunning;
	}

	/**
	 * An instance method that writes the static field, so every caller shares one activity
	 * reference. Passing null disables the activity callbacks in the timers.
	 */
	public void setMainActivity(MainActivity mainActivity)
	{
		CustomApplication.mainActivity = mainActivity;
	}

	public static MainActivity getMainActivity()
	{
		return CustomApplication.mainActivity;
	}

	/**
	 * Returns the same static reference as getMainActivity.
	 */
	public static MainActivity getActivity()
	{
		return CustomApplication.mainActivity;
	}

	/**
	 * Returns the application instance stored at the start of onCreate, or null before onCreate
	 * has run.
	 */
	public static Context getContext()
	{
		return CustomApplication.context;
	}
}
