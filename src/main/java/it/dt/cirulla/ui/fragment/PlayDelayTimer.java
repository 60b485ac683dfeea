/*
 * A one-shot delay that chooses the next move from the listener's state when it finishes. More
 * than one table card with a negative turn calls showPreseDialog. At least one table card with a
 * turn of zero or more animates from table to player. Every other case, including a null list,
 * animates from player to table.
 */
package it.dt.cirulla.ui.fragment;

import android.os.CountDownTimer;

import java.util.List;

public class PlayDelayTimer extends CountDownTimer
{
    public final CardAnimationListener listener;

    public PlayDelayTimer(CardAnimationListener listener, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
    }

    @Override
    public void onFinish()
    {
        // For example, one table card with turn -1 fails both tests and falls through to
        // player-to-table.
        List groupResults = listener.state.getTableCardViewList();
        if (groupResults != null && groupResults.size() > 1 &&
                listener.state.getTurnoGioco() < 0)
        {

            listener.fragment.showPreseDialog(
                    listener.state);
        }
        else if (groupResults != null && groupResults.size() > 0 &&
                listener.state.getTurnoGioco() >= 0)
        {
            listener.fragment.animateCardFromTableToPlayer(listener.state);
        }
        else
        {
            listener.fragment.animateCardFromPlayerToTable(
                    listener.state);
        }
    }
}
