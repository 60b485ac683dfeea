/*
 * Shows the score summary for the user's pair and the opponent's pair. It fills text views from
 * the fragment's argument bundle and switches which action buttons are visible based on whether
 * the match has ended, the multiplayer flags kept by StateGameManager, and the screen size.
 * onCreateView binds every view, links the two header animations into a blinking loop, and finally
 * calls setSummaryScores. That method fills the table, sets up both profile pictures, and then
 * either calls refreshScoreVisibility (match still running) or shows the result header and the
 * end-of-match buttons. Clicks and countdown steps are reported to the host activity as integer
 * events through the GameEventListener captured in onAttach.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.images.ImageManager;

import it.dt.cirulla.ui.CustomApplication;
import it.dt.cirulla.ui.CustomButton;
import it.dt.cirulla.ui.CustomTextView;
import it.dt.cirulla.ui.R;

/**
 * Every view field is null until onCreateView has run; the update methods wrap their work in
 * try/catch, so a call made earlier only prints a stack trace.
 */
public class SummaryScoreFragment extends Fragment implements View.OnClickListener
{
    public CustomTextView grandeUserText, grandeAndroidText;
    public CustomTextView punteggioUserText, punteggioAndroidText;
    public CustomTextView primieraUserText, primieraAndroidText;
    public CustomTextView denariUserText, denariAndroidText;
    public CustomTextView scopeUserText, scopeAndroidText;
    public CustomTextView carteUserText, carteAndroidText;
    public CustomTextView precedenteUserText, precedenteAndroidText;
    public CustomTextView punteggioUltimaUserText, punteggioUltimaAndroidText;
    public CustomTextView settebelloUserText, settebelloAndroidText;
    public CustomTextView piccolaUserText, piccolaAndroidText;

    public LinearLayout headerUserLayout;
    public LinearLayout headerOpponentLayout;

    public CustomTextView headerUserText, headerAndroidText, headerHalfText;
    public CustomTextView nameUserText, nameOpponentText;
    public CustomButton continueGameMultiplayerButton;
    public CustomTextView punteggioLabel;
    public CustomButton shareShortButton;
    public CustomButton continuaButton;
    public CustomButton chiudiButton;

    public LinearLayout actionDownLayout;
    public LinearLayout actionDownMultiplayerLayout;
    public LinearLayout continuaChiudiLayout;

    public ImageView photoUserImage;
    public ImageView photoOpponentImage;

    /**
     * The two animations start each other when they end (see onCreateView), so the result header
     * blinks for as long as gameInProgress stays false.
     */
    public Animation accendiAnimation, spegniAnimation;

    /**
     * Set to the negation of fineGame by setSummaryScores before the animation starts, because the
     * animation listeners read it to decide whether to keep the blinking loop going.
     */
    public boolean gameInProgress= false;

    public GameEventListener listener;
    public boolean hasPendingAction=false;

    /**
     * Cached copies of the state values "score_score_user" and "score_score_android".
     * refreshScoreVisibility returns early while both still match the stored values.
     */
    public int lastUserScore=0;
    public int lastAndroidScore=0;
    /**
     * Previous value passed to updateContinueGameButton; it is compared with the new value to
     * detect a countdown step of exactly one.
     */
    public int lastLabelValue;


    /**
     * Set when the details button is clicked. It stops the next setSummaryScores call from sending
     * event 28, and that call then clears it.
     */
    public boolean detailsRequested=false;

    /**
     * A negative value shows the plain continue label and may switch to the end-of-game layout.
     * Any other value hides the other action rows and shows the label, with the number appended
     * when it is positive. For values 1 to 10, an event is also sent when the value dropped by
     * exactly one since the last call. Every failure is caught and printed.
     */
    public void updateContinueGameButton(int value)
    {
        try
        {
            AppLog.log("XXXXXXXXXXXXXXXXXX SummaryScoreFragment changeLabelContinueGameMultiplayerButton value: " + value);
            if (continueGameMultiplayerButton != null)
            {
                if (value < 0)
                {
                    continueGameMultiplayerButton.setVisibility(View.VISIBLE);

                    continueGameMultiplayerButton.setText(this.getResources().getString(R.string.continue_game_multiplayer_button_summary_score));

                    AppLog.log("XXXXXXXXXXXXXXXXXX SummaryScoreFragment changeLabelContinueGameMultiplayerButton SCORE_END_GAME: " + StateGameManager.getInstance().getStateGame().getBoolean("score_end_game"));
                    AppLog.log("XXXXXXXXXXXXXXXXXX SummaryScoreFragment changeLabelContinueGameMultiplayerButton INIZIO_PARTITA_MULTIPLAYER: " + StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer"));
                    AppLog.log("XXXXXXXXXXXXXXXXXX SummaryScoreFragment changeLabelContinueGameMultiplayerButton isRivincitaMultiplayer: " + StateGameManager.getInstance().isRivincitaMultiplayer());


                    // The end-of-game layout is used only when the stored "score_end_game" flag is
                    // set and the match is either single player or not a multiplayer rematch;
                    // otherwise the layout stays as it is.
                    if(StateGameManager.getInstance().getStateGame().getBoolean("score_end_game")&&
                            (!StateGameManager.getInstance().isMultiplayer()||
                                    !StateGameManager.getInstance().isRivincitaMultiplayer())
                       )
                    {
                        actionDownMultiplayerLayout.setVisibility(View.GONE);

                        // Screens under 4 inches get only the compact share button in place of the
                        // action row and score label. Larger screens show the action row with the
                        // close button and without the continue button.
                        if (ScreenUtils.getScreenSizeInches() < 4.0)
                        {
                            actionDownLayout.setVisibility(View.GONE);
                            punteggioLabel.setVisibility(View.GONE);
                            shareShortButton.setVisibility(View.VISIBLE);
                        } else
                            {
                                shareShortButton.setVisibility(View.GONE);
                                actionDownLayout.setVisibility(View.VISIBLE);
                                continuaChiudiLayout.setVisibility(View.VISIBLE);
                                continuaButton.setVisibility(View.GONE);
                                chiudiButton.setVisibility(View.VISIBLE);
                            }
                    }
                } else
                {
                    // Only values 1 to 10 can trigger an event; larger values just update the
                    // label.
                    if (value >= 1 && value <= 10)
                    {
                        try
                        {
                            // Requiring a difference of exactly one means a repeated value or a
                            // skipped step sends nothing. For example, 4 then 3 sends event 29, 2
                            // then 1 sends event 30, and 5 then 3 sends nothing.
                            if (listener != null && (lastLabelValue - value) == 1)
                            {
                                final int sfx_id = ((value == 1)) ? (30) : (29);
                                listener.onGameEvent(sfx_id);
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }


                    // Stored for every non-negative value, including those outside 1 to 10, so the
                    // next call always compares against the latest shown number.
                    lastLabelValue = value;
                    continuaChiudiLayout.setVisibility(View.GONE);
                    actionDownLayout.setVisibility(View.GONE);
                    continueGameMultiplayerButton.setVisibility(View.VISIBLE);

                    // For example, value 5 gives the label followed by " 5", while value 0 gives
                    // the bare label.
                    continueGameMultiplayerButton.setText(this.getResources().getString(R.string.continue_game_multiplayer_button_summary_score) + ((value > 0) ? (" " + value) : ("")));
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Hides the text header and shows the user's photo: the image at the login URI when the main
     * activity has one, or else the default resource. Tapping the photo asks the main activity for
     * popup 57. The method also sizes the photo once after layout and sets the user name. It is
     * synchronized on the fragment instance.
     */
    public synchronized void setPhotoUserProfileView()
    {
        try
        {
            headerUserText.setVisibility(View.GONE);
            if (CustomApplication.getMainActivity()==null||CustomApplication.getMainActivity().getLoginUri()==null)
            {
                // default picture when no profile photo is available
                photoUserImage.setImageResource(2131230857);
            }
            else
            {
                ImageManager.create(getContext()).loadImage(photoUserImage, CustomApplication.getMainActivity().getLoginUri());
            }

            photoUserImage.setVisibility(View.VISIBLE);

            photoUserImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (CustomApplication.getMainActivity()!=null) CustomApplication.getMainActivity().showPopup(57);
                }
            });

            ViewTreeObserver vto = photoUserImage.getViewTreeObserver();
            if (vto.isAlive())
            {

                // The listener removes itself on the first layout pass, so the resize to
                // BitmapScaler.photoSize runs only once. The casts require the photo's parent to
                // be a LinearLayout.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        photoUserImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        ((LinearLayout.LayoutParams) photoUserImage.getLayoutParams()).width = BitmapScaler.photoSize;
                        ((LinearLayout.LayoutParams) photoUserImage.getLayoutParams()).height = BitmapScaler.photoSize;
                        photoUserImage.requestLayout();
                    }
                });

            }

            // A null or empty user name falls back to the user_team_name string. A trailing space
            // is appended in both cases.
            if (GoogleGameManager.getInstance().getUserName()!=null&&!GoogleGameManager.getInstance().getUserName().equals(""))
            {
                nameUserText.setText(GoogleGameManager.getInstance().getUserName() + " ");
            }
            else
            {
                nameUserText.setText(this.getResources().getString(R.string.user_team_name) + " ");
            }

            nameUserText.setVisibility(View.VISIBLE);

            headerUserLayout.setVisibility(View.VISIBLE);

        } catch (Exception e)
        {
            Log.e("Cirulla", "Exception BoardGameFragment setPhotoUserProfileViewUri");
            e.printStackTrace();
        }


    }

    /**
     * Booleans are shown as "1" or "0" and integers as decimal text. The table is filled first,
     * then both headers, then the layout for a running or a finished match. Any exception is
     * caught and printed, which leaves the remaining steps undone.
     */
    public void setSummaryScores(boolean carteUser, boolean carteAndroid,
                                 boolean denariUser, boolean denariAndroid,
                                 boolean settebelloUser, boolean settebelloAndroid,
                                 boolean primieraUser, boolean primieraAndroid,
                                 int scopeUser, int scopeAndroid,
                                 int piccolaUser, int piccolaAndroid,
                                 int grandeUser, int grandeAndroid,
                                 int precedenteUser, int precedenteAndroid,
                                 int punteggioUltimaUser, int punteggioUltimaAndroid,
                                 int punteggioUser, int punteggioAndroid,
                                 boolean fineGame)
    {
        try
        {
            precedenteUserText.setText(precedenteUser + "");
            precedenteAndroidText.setText(precedenteAndroid + "");
            punteggioUltimaUserText.setText(punteggioUltimaUser + "");
            punteggioUltimaAndroidText.setText(punteggioUltimaAndroid + "");
            carteUserText.setText((carteUser) ? ("1") : ("0"));
            carteAndroidText.setText((carteAndroid) ? ("1") : ("0"));
            denariUserText.setText((denariUser) ? ("1") : ("0"));
            denariAndroidText.setText((denariAndroid) ? ("1") : ("0"));
            settebelloUserText.setText((settebelloUser) ? ("1") : ("0"));
            settebelloAndroidText.setText((settebelloAndroid) ? ("1") : ("0"));
            piccolaUserText.setText(piccolaUser + "");
            piccolaAndroidText.setText(piccolaAndroid + "");
            primieraUserText.setText((primieraUser) ? ("1") : ("0"));
            primieraAndroidText.setText((primieraAndroid) ? ("1") : ("0"));
            scopeUserText.setText(scopeUser + "");
            scopeAndroidText.setText(scopeAndroid + "");
            grandeUserText.setText(grandeUser + "");
            grandeAndroidText.setText(grandeAndroid + "");
            punteggioUserText.setText(punteggioUser + "");
            punteggioAndroidText.setText(punteggioAndroid + "");

            // Resetting the cache makes the refreshScoreVisibility call below treat the scores as
            // changed, unless both stored scores are themselves 0.
            lastUserScore = 0;
            lastAndroidScore = 0;
            setPhotoUserProfileView();

            headerAndroidText.setVisibility(View.GONE);

            // The opponent always gets the default image, and tapping it asks the main activity
            // for popup 56.
            photoOpponentImage.setImageResource(2131230857);
            photoOpponentImage.setVisibility(View.VISIBLE);

            photoOpponentImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (CustomApplication.getMainActivity()!=null) CustomApplication.getMainActivity().showPopup(56);
                }
            });

            ViewTreeObserver vto2 = photoOpponentImage.getViewTreeObserver();
            if (vto2.isAlive())
            {

                vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        photoOpponentImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        ((LinearLayout.LayoutParams) photoOpponentImage.getLayoutParams()).width = BitmapScaler.photoSize;
                        ((LinearLayout.LayoutParams) photoOpponentImage.getLayoutParams()).height = BitmapScaler.photoSize;
                        photoOpponentImage.requestLayout();
                    }
                });

            }

            // The opponent name is the team name when one is set. Otherwise it is empty at the
            // start of a multiplayer match, or the android_team_name string in other cases.
            if (GoogleGameManager.getInstance().getTeamName()!=null &&!GoogleGameManager.getInstance().getTeamName().equals(""))
            {
                nameOpponentText.setText(GoogleGameManager.getInstance().getTeamName() + " ");
            }
            else
            {
                if (StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer"))
                {
                    nameOpponentText.setText("");
                }
                else
                {
                    nameOpponentText.setText(this.getResources().getString(R.string.android_team_name) + " ");
                }

            }

            nameOpponentText.setVisibility(View.VISIBLE);
            headerOpponentLayout.setVisibility(View.VISIBLE);

            // Assigned before any animation starts, so the blinking loop sees the current state
            // when each animation ends.
            gameInProgress = !fineGame;
            // For a match still running, the blinking is stopped and the result header is made
            // INVISIBLE, so it keeps its space. The action rows are then chosen by
            // refreshScoreVisibility.
            if (!fineGame)
            {
                headerHalfText.clearAnimation();
                headerHalfText.setVisibility(View.INVISIBLE);
                punteggioLabel.setVisibility(View.VISIBLE);
                shareShortButton.setVisibility(View.GONE);
                actionDownLayout.setVisibility(View.GONE);
                continuaChiudiLayout.setVisibility(View.GONE);
                refreshScoreVisibility();
            } else
            {
                // The cappotto text is used when either side's piccola plus grande equals 12 (for
                // example 3 + 9), and it takes priority over win or loss. Since the win test is a
                // strict greater-than, a tie shows the loss text.
                if (piccolaUser + grandeUser == 12 || piccolaAndroid + grandeAndroid == 12)
                {
                    headerHalfText.setText(R.string.cappotto_summary_score);
                } else
                {
                    headerHalfText.setText((punteggioUser > punteggioAndroid) ? (R.string.winner_summary_score) : (R.string.lose_summary_score));
                }

                headerHalfText.setVisibility(View.VISIBLE);
                // Starts the loop in which each animation's end starts the other animation while
                // gameInProgress is false.
                headerHalfText.startAnimation(accendiAnimation);

                actionDownMultiplayerLayout.setVisibility(View.GONE);

                if (ScreenUtils.getScreenSizeInches() < 4.0)
                {
                    punteggioLabel.setVisibility(View.GONE);
                    shareShortButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    actionDownLayout.setVisibility(View.VISIBLE);
                }

                // The continue/close row is reconfigured only when it is not already visible, so a
                // choice made earlier (for example by updateContinueGameButton) is kept.
                if (continuaChiudiLayout.getVisibility() != View.VISIBLE)
                {
                    // A match without the multiplayer start flag shows continue. With the flag
                    // set, multiplayer shows continue and any other mode shows close.
                    if (!StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer"))
                    {
                        continuaChiudiLayout.setVisibility(View.VISIBLE);
                        continuaButton.setVisibility(View.VISIBLE);
                        chiudiButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        if(StateGameManager.getInstance().isMultiplayer())
                        {
                            continuaChiudiLayout.setVisibility(View.VISIBLE);
                            continuaButton.setVisibility(View.VISIBLE);
                            chiudiButton.setVisibility(View.GONE);
                        }
                        else {
                            continuaChiudiLayout.setVisibility(View.VISIBLE);
                            continuaButton.setVisibility(View.GONE);
                            chiudiButton.setVisibility(View.VISIBLE);
                        }

                    }
                }
                // Event 28 is sent only when the user's total is strictly higher and this call did
                // not follow a click on the details button.
                if (!detailsRequested)
                {
                    if (punteggioUser > punteggioAndroid&&listener!=null)
                    {
                        //Partita vinta
                        listener.onGameEvent(28);
                    }
                }
            }
            // Cleared on every call, so a details click suppresses the event only once.
            detailsRequested = false;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * When the stored scores differ from the cached ones, this method caches the new values, shows
     * the multiplayer action row, hides the other rows, and calls updateContinueGameButton(-1),
     * which can switch to the end-of-game layout. Unchanged scores leave the layout untouched.
     */
    public void refreshScoreVisibility()
    {
        try
        {
            if ((lastUserScore == StateGameManager.getInstance().getStateGame().getInteger("score_score_user")) && (lastAndroidScore == StateGameManager.getInstance().getStateGame().getInteger("score_score_android")))
                return;

            lastUserScore = StateGameManager.getInstance().getStateGame().getInteger("score_score_user");
            lastAndroidScore = StateGameManager.getInstance().getStateGame().getInteger("score_score_android");

            if (actionDownLayout != null)
                actionDownLayout.setVisibility(View.GONE);
            try
            {
                if (actionDownMultiplayerLayout != null)
                {
                    actionDownMultiplayerLayout.setVisibility(View.VISIBLE);
                }

                if (continuaChiudiLayout != null)
                {
                        continuaChiudiLayout.setVisibility(View.GONE);
                }

                updateContinueGameButton(-1);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }


    }


    /**
     * The cast throws ClassCastException if the activity does not implement GameEventListener;
     * nothing here catches it.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        listener = (GameEventListener) activity;
    }
    /**
     * Maps the clicked view's id to an event code for the listener. Clicks are ignored while the
     * listener is null. The close button clears the rematch flag before sending the same event 40
     * as the multiplayer continue button.
     */
    @Override
    public void onClick(View v)
    {
        try
        {
            if (v == null || listener == null)
                return;

            if (v.getId() == R.id.detailsScoreCustomButton)
            {
                detailsRequested = true;
                listener.onGameEvent(21);
            } else if (v.getId() == R.id.shareScoreSummaryCustomButton || v.getId() == R.id.shareScoreSummaryCustomButtonShortScreen)
            {
                listener.onGameEvent(33);
            } else if(v.getId() == R.id.continueGameMultiplayerScoreSummaryCustomButton)
            {
                listener.onGameEvent(40);
            } else if(v.getId() == R.id.continuaScoreSummaryCustomButton)
            {
                listener.onGameEvent(44);
            } else if (v.getId() == R.id.chiudiScoreSummaryCustomButton)
            {
                StateGameManager.getInstance().setRivincita(false);
                listener.onGameEvent(40);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Binds every view and creates the animations before calling setSummaryScores, which uses them
     * all, so that call must stay last. If anything fails, for example because no arguments bundle
     * was set, the exception is printed and the partly bound view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_summary_score, container, false);
        try
        {
            ((Button) rootView.findViewById(R.id.detailsScoreCustomButton)).setOnClickListener(this);
            ((CustomTextView) rootView.findViewById(R.id.titleSummaryScore)).setText(" " + this.getActivity().getResources().getString(R.string.title_summary_score));

            accendiAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.accendi_esito_partita_animazione);
            spegniAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.spegni_esito_partita_animazione);
            headerHalfText = rootView.findViewById(R.id.headerHalfTextView);

            // Each animation's end starts the other only while the match is over, so setting
            // gameInProgress to true stops the loop after the current animation.
            accendiAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if (!gameInProgress)
                    {
                        headerHalfText.startAnimation(spegniAnimation);
                    }
                }
            });

            spegniAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if (!gameInProgress)
                    {
                        headerHalfText.startAnimation(accendiAnimation);
                    }
                }
            });

            headerUserText = rootView.findViewById(R.id.headerUserTextView);
            headerAndroidText = rootView.findViewById(R.id.headerAndroidTextView);

            nameUserText = rootView.findViewById(R.id.nameUserTextViewSummaryScore);
            nameOpponentText = rootView.findViewById(R.id.nameOpponentTextViewSummaryScore);
            headerUserLayout = rootView.findViewById(R.id.headerUserLinearLayoutSummaryScore);
            headerOpponentLayout = rootView.findViewById(R.id.headerOpponentLinearLayoutSummaryScore);


            precedenteUserText = rootView.findViewById(R.id.precedentePunteggioUserTextView);
            precedenteAndroidText = rootView.findViewById(R.id.precedentePunteggioAndroidTextView);
            punteggioUltimaUserText = rootView.findViewById(R.id.punteggioUltimaManoGiocataUserTextView);
            punteggioUltimaAndroidText = rootView.findViewById(R.id.punteggioUltimaManoGiocataAndroidTextView);
            carteUserText = rootView.findViewById(R.id.carteUserTextView);
            carteAndroidText = rootView.findViewById(R.id.carteAndroidTextView);
            denariUserText = rootView.findViewById(R.id.denariUserTextView);
            denariAndroidText = rootView.findViewById(R.id.denariAndroidTextView);
            settebelloUserText = rootView.findViewById(R.id.settebelloUserTextView);
            settebelloAndroidText = rootView.findViewById(R.id.settebelloAndroidTextView);
            piccolaUserText = rootView.findViewById(R.id.piccolaUserTextView);
            piccolaAndroidText = rootView.findViewById(R.id.piccolaAndroidTextView);
            primieraUserText = rootView.findViewById(R.id.primieraUserTextView);
            primieraAndroidText = rootView.findViewById(R.id.primieraAndroidTextView);
            scopeUserText = rootView.findViewById(R.id.scopeUserTextView);
            scopeAndroidText = rootView.findViewById(R.id.scopeAndroidTextView);
            grandeUserText = rootView.findViewById(R.id.grandeUserTextView);
            grandeAndroidText = rootView.findViewById(R.id.grandeAndroidTextView);
            punteggioUserText = rootView.findViewById(R.id.punteggioUserTextView);
            punteggioAndroidText = rootView.findViewById(R.id.punteggioAndroidTextView);

            punteggioLabel=rootView.findViewById(R.id.punteggioLabelSummary);

            ((CustomButton) rootView.findViewById(R.id.shareScoreSummaryCustomButton)).setOnClickListener(this);
            shareShortButton=rootView.findViewById(R.id.shareScoreSummaryCustomButtonShortScreen);
            shareShortButton.setOnClickListener(this);

            continueGameMultiplayerButton = rootView.findViewById(R.id.continueGameMultiplayerScoreSummaryCustomButton);
            continueGameMultiplayerButton.setOnClickListener(this);

            continuaButton=rootView.findViewById(R.id.continuaScoreSummaryCustomButton);
            continuaButton.setOnClickListener(this);
            chiudiButton=rootView.findViewById(R.id.chiudiScoreSummaryCustomButton);
            chiudiButton.setOnClickListener(this);


            actionDownLayout = rootView.findViewById(R.id.actionDownScoreSummaryLinearLayout);
            actionDownMultiplayerLayout = rootView.findViewById(R.id.actionDownMultiplayerScoreSummaryLinearLayout);

            continuaChiudiLayout = rootView.findViewById(R.id.continuaChiudiScoreSummaryLinearLayout);


            photoUserImage = rootView.findViewById(R.id.photoUserProfileViewSummaryScore);
            photoOpponentImage = rootView.findViewById(R.id.photoOpponentProfileViewSummaryScore);

            // A missing integer key defaults to 0. A missing FINE_PARTITA key defaults to true, so
            // a bundle without it shows the finished-match layout.
            setSummaryScores(getArguments().getBoolean("CARTE_COPPIA_UTENTE", false), getArguments().getBoolean("CARTE_COPPIA_ANDROID", false),
                    getArguments().getBoolean("DENARI_COPPIA_UTENTE", false), getArguments().getBoolean("DENARI_COPPIA_ANDROID", false),
                    getArguments().getBoolean("SETTEBELLO_COPPIA_UTENTE", true), getArguments().getBoolean("SETTEBELLO_COPPIA_ANDROID", false),
                    getArguments().getBoolean("PRIMIERA_COPPIA_UTENTE", true), getArguments().getBoolean("PRIMIERA_COPPIA_ANDROID", false),
                    getArguments().getInt("SCOPE_COPPIA_UTENTE", (0)), getArguments().getInt("SCOPE_COPPIA_ANDROID", (0)),
                    getArguments().getInt("PICCOLA_COPPIA_UTENTE", (0)), getArguments().getInt("PICCOLA_COPPIA_ANDROID", (0)),
                    getArguments().getInt("GRANDE_COPPIA_UTENTE", (0)), getArguments().getInt("GRANDE_COPPIA_ANDROID", (0)),
                    getArguments().getInt("PUNTEGGIO_PREC_COPPIA_UTENTE", (0)), getArguments().getInt("PUNTEGGIO_PREC_COPPIA_ANDROID", (0)),
                    getArguments().getInt("PUNTEGGIO_ULTIMAMANO_COPPIA_UTENTE", (0)), getArguments().getInt("PUNTEGGIO_ULTIMAMANO_COPPIA_ANDROID", (0)),
                    getArguments().getInt("PUNTEGGIO_COPPIA_UTENTE", (0)), getArguments().getInt("PUNTEGGIO_COPPIA_ANDROID", (0))
                    , getArguments().getBoolean("FINE_PARTITA", (true)));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return rootView;
    }
}
