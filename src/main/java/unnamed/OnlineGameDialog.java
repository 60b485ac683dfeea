/*
 * Modal waiting-room dialog for an online match that shows who has joined, a countdown, and an
 * Annulla button that leaves the room. The constructor only wires views and builds three
 * CountDownTimers. Nothing is visible until showWaitingPlayers checks that GoogleGameManager has a
 * user, fills the list, starts the timers and calls Dialog.show, because the public show does
 * nothing. While waiting, updatePlayersList repaints the challenger list on the UI thread, and
 * updateCountdownTimer or the 90-second timer feeds the countdown label, with managerAudioTimer
 * sounding each of the last ten seconds. Annulla, a timer running out and a list tap all close the
 * dialog through dismiss, which cancels all three timers.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.dt.cirulla.ui.CustomButton;
import it.dt.cirulla.ui.CustomTextView;
import it.dt.cirulla.ui.MainActivity;
import it.dt.cirulla.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, list-item and cancel listener; the cancel callback is empty and the
 * constructor makes the dialog non-cancelable.
 */
public class OnlineGameDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {

    /**
     * Starts invisible. It appears when annullaTimer finishes or a challenger shows up, and
     * showWaitingPlayers hides it again.
     */
    public CustomButton annullaButton;

    public MainActivity activity;
    public CustomTextView titleTextView;
    public CustomTextView waitTextView;
    public TextView countdownTextView;
    public CustomTextView gameModeTextView;
    public ListView playersListView;
    public GamePlayersOnlineAdapter playersAdapter;
    /**
     * Stays 0 until the list first gets a player, then becomes 2. It is the multiplier in the list
     * height resize, and nothing in this class sets it back to 0, so that resize happens once per
     * dialog.
     */
    public int layoutPhase = 0;

    /**
     * The three timers are created in the constructor but started only by showWaitingPlayers; they
     * stay null if construction failed first, hence the null checks around them.
     */
    public CountDownTimer searchTimer;
    public CountDownTimer annullaTimer;
    public CountDownTimer matchTimer;

    /**
     * Any exception while wiring views is printed and swallowed, which leaves the fields after the
     * failing step null.
     */
    public OnlineGameDialog(MainActivity mActivity) {
        super(mActivity);
        try
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.game_room_online);

            activity = mActivity;

            titleTextView = (CustomTextView) findViewById(R.id.titleInfoPlayerOnlineDialog);
            waitTextView = (CustomTextView) findViewById(R.id.waitPlayerOnlineDialog);
            countdownTextView = (CustomTextView) findViewById(R.id.countDownTimerOnlineDialog);
            gameModeTextView = (CustomTextView) findViewById(R.id.modalitaDiGiocoOnlineDialog);

            titleTextView.setVisibility(View.VISIBLE);

            // The adapter starts empty; only updatePlayersList fills it, and the timers read its
            // count.
            playersAdapter = new GamePlayersOnlineAdapter(mActivity, R.layout.game_players_online_item, new ArrayList());
            playersListView = (ListView) findViewById(R.id.playersGameSearchListView);
            playersListView.setAdapter(playersAdapter);
            playersListView.setOnItemClickListener(this);

            annullaButton = (CustomButton) findViewById(R.id.firstButtonCustomDialog);
            annullaButton.setText(mActivity.getResources().getString(R.string.annulla_online_button));
            annullaButton.setVisibility(View.INVISIBLE);
            annullaButton.setOnClickListener(this);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // With both cancel routes off, the dialog closes only through dismiss, reached by
            // Annulla, a list tap or a timer.
            setCanceledOnTouchOutside(false);
            setCancelable(false);

            //Se entro 40 sec non arriva nessuno sfidante
            //cancello la room e chiudo il dialog
            searchTimer = new CountDownTimer(40000L, 1000) {

                // Runs each second for up to 40 s. As soon as a challenger is listed, the timer
                // cancels itself, CountDownTimer then skips onFinish, and the room is kept.
                public void onTick(long millisUntilFinished) {
                    try {
                        AppLog.log("GameOnlineDialog senzaUtentiCountDownTimer onTick: "+(millisUntilFinished / 1000));
                        AppLog.log("GameOnlineDialog senzaUtentiCountDownTimer onTick gamePlayersOnlineAdapter.getCount(): "+playersAdapter.getCount());

                        if (playersAdapter != null &&
                            playersAdapter.getCount() > 0)
                        {
                            cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onFinish() {
                    try {
                        AppLog.log("GameOnlineDialog senzaUtentiCountDownTimer onFinish gamePlayersOnlineAdapter.getCount(): "+playersAdapter.getCount());

                        // Only an empty list at the 40 s mark deletes the room, closes the dialog
                        // and shows popup 7.
                        if (playersAdapter != null &&
                            playersAdapter.getCount() == 0)
                        {
                            try
                            {
                                //Cancello la room
                                GoogleGameManager.getInstance().deleteGame(false);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }

                            dismiss();

                            AppLog.log("GameOnlineDialog senzaUtentiCountDownTimer onFinish mainActivity != null: "+(activity != null));
                            AppLog.log("GameOnlineDialog senzaUtentiCountDownTimer onFinish DECLINE_INVITE_TO_PLAY_GAME_MULTIPLAYER");

                            if (activity != null) activity.showPopup(7);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            //Dopo 30 sec rendo visibile il pulsante annulla
            annullaTimer = new CountDownTimer(30000L, 1000) {

                // Ticks only log. Annulla is revealed in onFinish at 30 s unless updatePlayersList
                // cancels this timer first.
                public void onTick(long millisUntilFinished) {
                    try {
                        AppLog.log("GameOnlineDialog annullaButtonCountDownTimer onTick");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onFinish() {
                    try {
                        AppLog.log("GameOnlineDialog annullaButtonCountDownTimer onFinish");

                        if (annullaButton != null) annullaButton.setVisibility(View.VISIBLE);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            };

            //Countdown di attesa per le partite non casuali:
            //allo scadere annullo la partita e chiudo il dialog
            matchTimer = new CountDownTimer(90000L, 1000) {

                // Converts the remaining time to mm:ss each second; for example, 65000 ms gives 65
                // s, which is 1 minute and 5 seconds, shown as 01:05. Integer division truncates,
                // so 64999 ms shows 01:04.
                public void onTick(long millisUntilFinished) {

                    try {
                        AppLog.log("GameOnlineDialog matchNonRandomCountDownTimer onTick: "+(millisUntilFinished / 1000));

                        int minutesRemaining = (int) (millisUntilFinished / 1000) / 60;
                        int secondsRemaining = (int) (millisUntilFinished / 1000) - (minutesRemaining * 60);

                        String timeRemaining = (minutesRemaining < 10 ? "0":"") + minutesRemaining + ":" + (secondsRemaining < 10 ? "0":"") + secondsRemaining;

                        // Uses the method that leaves matchTimer running, because
                        // updateCountdownTimer would cancel this very timer.
                        updateMatchNotRandomCountdownTimer(timeRemaining);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // At 90 s the popup is shown first, and then onClick deletes the room and
                // dismisses, just as Annulla does.
                public void onFinish() {
                    try {
                        AppLog.log("GameOnlineDialog matchNonRandomCountDownTimer onFinish");

                        if (activity != null) activity.showPopup(7);

                        onClick(annullaButton);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Left empty, so a plain show call displays nothing; only showWaitingPlayers reaches
     * super.show.
     */
    @Override
    public void show() {
        //Il dialog viene mostrato solo da showWaitingPlayers
    }

    @Override
    public void dismiss() {

        try
        {
            // Null clears the adapter and hides the list; runOnUiThread does this at once on the
            // UI thread and posts it from any other thread.
            updatePlayersList(null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Stopping all three timers means none can reach onFinish, delete the room or show a popup
        // after the dialog is gone.
        if (searchTimer != null) searchTimer.cancel();
        if (annullaTimer != null) annullaTimer.cancel();
        if (matchTimer != null) matchTimer.cancel();

        super.dismiss();
    }

    /**
     * After this, updatePlayersList does nothing, and the timer and sound code skip their activity
     * calls, since each one checks activity for null.
     */
    public void clearActivity() {
        activity = null;
    }

    /**
     * Moves the dialog to its table-creation state: it stops every timer so none can close it,
     * hides the countdown by passing an empty string and swaps the wait text.
     */
    public void showCreatingTable() {

        try {
            if (searchTimer != null) searchTimer.cancel();
            if (annullaTimer != null) annullaTimer.cancel();
            if (matchTimer != null) matchTimer.cancel();

            updateCountdownTimer("");

            if (waitTextView != null) waitTextView.setText(activity.getResources().getString(R.string.creazione_tavolo));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The method that actually displays the dialog, and only when GoogleGameManager.hasUser is
     * true; otherwise the call does nothing.
     */
    public void showWaitingPlayers(List<String> sfidantiList,
                                   boolean amiciRandomChallenge,
                                   boolean accettaInvito,
                                   String invitedPlayers) {

        try {
            AppLog.log("GameOnlineDialog show isSignedIn: " + GoogleGameManager.getInstance().isSignedIn());
            AppLog.log("GameOnlineDialog show isAuthFirebase: " + GoogleGameManager.getInstance().hasUser());

            if (GoogleGameManager.getInstance().hasUser()) {
                annullaButton.setVisibility(View.INVISIBLE);

                waitTextView.setText(activity.getResources().getString(R.string.in_attesa_di_sfidante));
                gameModeTextView.setText(GoogleGameManager.getInstance().getPlayersLabel());

                updatePlayersList(sfidantiList);
                updateCountdownTimer("");

                // A game session is started only for a random friends challenge or when accepting
                // an invite, with invitedPlayers passed through.
                if (amiciRandomChallenge ||
                    accettaInvito) {
                    GoogleGameManager.getInstance().startGameSession(amiciRandomChallenge, invitedPlayers);
                }

                if (searchTimer != null) searchTimer.start();
                if (annullaTimer != null) annullaTimer.start();
                // Random friend challenges get no 90 s limit; searchTimer and annullaTimer run in
                // both cases.
                if (!amiciRandomChallenge) {
                    if (matchTimer != null) matchTimer.start();
                }

                super.show();

            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows a time supplied from outside. A non-empty value first cancels matchTimer so the local
     * 90 s count stops overwriting the label, while null or empty hides and clears the label.
     */
    public void updateCountdownTimer(String time) {

        try {
            AppLog.log("GameOnlineDialog updateCountdownTimer time: " + time);

            if (time != null &&
                    !time.equals("")) {

                if (matchTimer != null) matchTimer.cancel();

                // The sound check must run before setText because it compares the new time with
                // the text still on screen.
                managerAudioTimer(time, countdownTextView.getText().toString());

                countdownTextView.setVisibility(View.VISIBLE);
                countdownTextView.setText(time);
            }
            else {

                countdownTextView.setVisibility(View.GONE);
                countdownTextView.setText("");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same display as updateCountdownTimer, but it leaves matchTimer running; matchTimer's own
     * ticks use this path.
     */
    public final void updateMatchNotRandomCountdownTimer(String tempoRimasto) {
        try
        {
            AppLog.log("GameOnlineDialog updateMatchNotRandomCountdownTimer time: " + tempoRimasto);

            if (tempoRimasto != null &&
                    !tempoRimasto.equals("")) {

                managerAudioTimer(tempoRimasto, countdownTextView.getText().toString());

                countdownTextView.setVisibility(View.VISIBLE);
                countdownTextView.setText(tempoRimasto);
            }
            else {

                countdownTextView.setVisibility(View.GONE);
                countdownTextView.setText("");
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Plays a tick sound in the final ten seconds by comparing the new label with the previous
     * one. Both are split at their last colon into minutes and seconds. Text without a colon or
     * with non-digits throws, is caught below, and plays nothing. A blank previous label, as on
     * the first display, also plays nothing.
     */
    public final void managerAudioTimer(String time, String timePrecedente) {

        try{
            AppLog.log("GameOnlineDialog managerAudioTimer time: "+time);
            AppLog.log("GameOnlineDialog managerAudioTimer timePrecedente: *"+timePrecedente+"*");

            if (time != null &&
                    !time.trim().equals("") &&
                    (timePrecedente != null &&
                    !timePrecedente.trim().equals("")) ) {

                AppLog.log("GameOnlineDialog managerAudioTimer time.length(): "+time.length());
                AppLog.log("GameOnlineDialog managerAudioTimer timePrecedente.length(): "+timePrecedente.length());

                int index = time.trim().lastIndexOf(":");
                int indexPrecedente = timePrecedente.trim().lastIndexOf(":");

                AppLog.log("GameOnlineDialog managerAudioTimer index: "+index);
                AppLog.log("GameOnlineDialog managerAudioTimer indexPrecedente: "+indexPrecedente);

                // For example, "01:05" gives index 2, 1 minute and 5 seconds.
                int valueMinuti = Integer.parseInt(time.trim().substring(0, index));
                int valueSecondi = Integer.parseInt(time.trim().substring(index + 1));

                int valuePrecedenteMinuti = Integer.parseInt(timePrecedente.trim().substring(0, indexPrecedente));
                int valuePrecedenteSecondi = Integer.parseInt(timePrecedente.trim().substring(indexPrecedente + 1));

                AppLog.log("GameOnlineDialog managerAudioTimer valueMinuti: " + valueMinuti);
                AppLog.log("GameOnlineDialog managerAudioTimer valueSecondi: " + valueSecondi);
                AppLog.log("GameOnlineDialog managerAudioTimer ***************************");
                AppLog.log("GameOnlineDialog managerAudioTimer valuePrecedenteMinuti: " + valuePrecedenteMinuti);
                AppLog.log("GameOnlineDialog managerAudioTimer valuePrecedenteSecondi: " + valuePrecedenteSecondi);

                //Negli ultimi 10 secondi riproduco un suono a ogni secondo
                if (valueMinuti == 0 && valueSecondi <= 10) {

                    try {
                        // Exactly one second must have passed within the same minute. For example,
                        // 00:08 then 00:07 plays sound 29 and 00:02 then 00:01 plays 30, while a
                        // repeated 00:07 or a jump from 00:09 to 00:07 plays nothing.
                        if (activity != null &&
                                (valuePrecedenteSecondi - valueSecondi == 1)) {
                            activity.playSound((valueSecondi == 1 ? 30 : 29));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the challenger list from sfidantiList, and a null or empty list hides it. The
     * method does nothing once activity is null, and all of its view work runs through
     * runOnUiThread.
     */
    public void updatePlayersList(final List<String> sfidantiList) {

        try {

            if (activity == null) return;

            activity.runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        playersListView.setVisibility(sfidantiList != null && sfidantiList.size() != 0 ? View.VISIBLE : View.GONE);
                        // The adapter is cleared before adding, so each call replaces the list
                        // instead of appending to it, and duplicate names all appear.
                        playersAdapter.clear();

                        if (sfidantiList != null) {

                            AppLog.log("GameOnlineDialog show sfidantiList: " + sfidantiList);

                            AppLog.log("GameOnlineDialog show prima gamePlayersOnlineAdapter.getCount(): " + playersAdapter.getCount());

                            for (String player : sfidantiList) {
                                playersAdapter.add(player);
                            }

                            AppLog.log("GameOnlineDialog show dopo gamePlayersOnlineAdapter.getCount(): " + playersAdapter.getCount());


                            playersAdapter.notifyDataSetChanged();

                            // A challenger shows Annulla. An empty list leaves it as it is, so once
                            // shown it stays, and the room can be left after the challenger has gone.
                            if (playersAdapter.getCount() > 0) annullaButton.setVisibility(View.VISIBLE);

                            // Once a challenger is present, the 30 s reveal has nothing left to
                            // do, so annullaTimer is stopped.
                            if (playersAdapter.getCount() > 0) annullaTimer.cancel();

                            if (playersListView != null) {

                                // The first time players appear, the list height is resized once
                                // after the next layout pass; for example, a measured height of
                                // 300 px with 3 players gives (300 / 3 + 10) * 2 = 220 px.
                                if (layoutPhase == 0 && playersAdapter.getCount() > 0) {
                                    layoutPhase = 2;

                                    ViewTreeObserver viewTreeObserver = playersListView.getViewTreeObserver();

                                    if (viewTreeObserver.isAlive()) {

                                        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {

                                                try {

                                                    // The listener is removed first so the resize runs
                                                    // for a single pass; otherwise the new height and
                                                    // requestLayout would trigger it again.
                                                    playersListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                                    AppLog.log("GameOnlineDialog *ONLINE* updatePlayersList viewTreeObserver playersGameSearchListView.getHeight(): " + playersListView.getHeight());

                                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playersListView.getLayoutParams();

                                                    layoutParams.height = (playersListView.getHeight() / playersAdapter.getCount() + 10) * layoutPhase;

                                                    playersListView.requestLayout();

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                                    }
                                } else {
                                    // Later updates keep the resized height and only request a new
                                    // layout.
                                    playersListView.requestLayout();
                                }

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {


    }

    /**
     * Handles Annulla and is also called by matchTimer's onFinish: the room is deleted, any
     * failure is only printed, and the dialog is dismissed either way.
     */
    @Override
    public void onClick(View view) {
        try
        {
            //Cancello la room
            GoogleGameManager.getInstance().deleteGame(false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A tap on any player only dismisses the dialog; unlike onClick, the room is not deleted.
        dismissOnItemSelected(position);
    }

    public final void dismissOnItemSelected(int position) {

        dismiss();
    }
}
