/*
 * Watches a card animation and marks the fragment as animating while it runs. At the start it
 * fires game event 26 when a state is present, the player on turn is not 1, and the fragment has a
 * listener. At the end it clears the card from carteGiocatoreTop when its initial position is 0.
 * It then starts a PlayDelayTimer that chooses the next step and stores that timer on the
 * fragment.
 */
package it.dt.cirulla.ui.fragment;

import android.animation.Animator;
import android.os.CountDownTimer;

import it.dt.cirulla.ui.MainActivity;

public class CardAnimationListener implements Animator.AnimatorListener
{
    public final BoardGameFragment fragment;
    public final MainActivity.CardViewToPlay state;
    public final BoardGameFragment.CardView card;
    public final byte mode;

    public CardAnimationListener(BoardGameFragment fragment, MainActivity.CardViewToPlay state, BoardGameFragment.CardView card, byte mode)
    {
        this.fragment = fragment;
        this.state = state;
        this.card = card;
        this.mode = mode;
    }

    @Override
    public void onAnimationStart(Animator arg0)
    {
        fragment.onAnimatingChanged(true);

        if (state != null && state.getGiocatoreDiTurno() != 1 &&
                fragment.listener != null)
        {
            fragment.listener.onGameEvent(26);
        }
    }

    @Override
    public void onAnimationRepeat(Animator arg0)
    {

    }

    @Override
    public void onAnimationEnd(Animator arg0)
    {
        /* Se la carta proviene dell'avversario la rimuovo dalle carte nascoste dell'avversario */
        if (card.getPositionInit() == 0)
        {
            // Turn and order are 1-based indexes, so turn 2 and order 3 clear slot [1][2].
            fragment.carteGiocatoreTop[card.getTurnoDiGioco()-1][card.getOrdinamentoCarta()-1] = null;
        }

        double op = 1.0;

        if (mode == 1)
        {
            // Mode 1 cuts the delay to 1%, so 300 ms becomes (int) 3.0, which is 3 ms.
            op = 0.01;
        }

        CountDownTimer timer = new PlayDelayTimer(CardAnimationListener.this,
                (int) (300 * op),
                (int) (300 * op));
        timer.start();

        // The fragment keeps a reference to the timer, and the animating flag turns off as soon as
        // the timer starts, not when it finishes.
        fragment.playDelayTimer = timer;
        fragment.onAnimatingChanged(false);
    }

    @Override
    public void onAnimationCancel(Animator arg0)
    {

    }

}
