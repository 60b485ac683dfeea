/*
 * Feeds a five-page pager of score breakdowns for a card game: carte, primiera, denari, scope and
 * accusi. The constructor builds one ItemDetailsScoreFragment per page up front and gives each
 * page the user's list and the opponent's list. getItem hands back those same instances with fresh
 * arguments carrying the page number, the card type and both scores. setCardType, resetFragments
 * and refreshFragments push changes straight to all five existing pages.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentPagerAdapterImpl extends FragmentPagerAdapter {

    public final ItemDetailsScoreFragment carteFragment;
    public final ItemDetailsScoreFragment denariFragment;
    public final ItemDetailsScoreFragment primieraFragment;
    public final ItemDetailsScoreFragment scopaFragment;
    public final ItemDetailsScoreFragment accusiFragment;
    /**
     * Must match the five cases handled by getItem and getPageTitle.
     */
    public final int pageCount = 5;

    public String cardType;
    /**
     * getItem copies both scores into each page's arguments; resetFragments replaces both values.
     */
    public int userPoints = 0;
    public int androidPoints = 0;



    public FragmentPagerAdapterImpl(FragmentManager fm, List userCarte,
                                    List androidCarte, List userDenari,
                                    List androidDenari, List userPrimiera, List androidPrimiera,
                                    List userScopa, List androidScopa, List userAccusi,
                                    List androidAccusi, String CardType, int UserPoints, int AndroidPoints)
    {
        super(fm);
        this.cardType = CardType;
        // The constructor's parameter order differs from the page order. Pages are built as carte,
        // primiera, denari, scopa and accusi, matching positions 0 to 4 in getItem.
        carteFragment = new ItemDetailsScoreFragment();
        carteFragment.setUserCards(userCarte);
        carteFragment.setAndroidCards(androidCarte);
        primieraFragment = new ItemDetailsScoreFragment();
        primieraFragment.setUserCards(userPrimiera);
        primieraFragment.setAndroidCards(androidPrimiera);
        denariFragment = new ItemDetailsScoreFragment();
        denariFragment.setUserCards(userDenari);
        denariFragment.setAndroidCards(androidDenari);
        scopaFragment = new ItemDetailsScoreFragment();
        scopaFragment.setUserCards(userScopa);
        scopaFragment.setAndroidCards(androidScopa);
        accusiFragment = new ItemDetailsScoreFragment();
        accusiFragment.setUserCards(userAccusi);
        accusiFragment.setAndroidCards(androidAccusi);
        userPoints = UserPoints;
        androidPoints = AndroidPoints;
    }


    @Override
    public int getCount() {
        return pageCount;
    }


    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        try
        {
            switch (position)
            {
                case 0:
                {
                    fragment = carteFragment;
                    break;
                }
                case 1:
                {
                    fragment = primieraFragment;
                    break;
                }
                case 2:
                {
                    fragment = denariFragment;
                    break;
                }
                case 3:
                {
                    fragment = scopaFragment;
                    break;
                }
                // Position 4 and any out-of-range position both map to the accusi page.
                default:
                {
                    fragment = accusiFragment;
                }
            }
            Bundle args = new Bundle();
            // CURRENT_PAGE is one-based: position 2 (denari) stores 3.
            args.putInt("CURRENT_PAGE", position + 1);
            args.putString("TYPE_CARD", this.cardType);
            args.putInt("TOT_POINT_DENIER_USER", this.userPoints);
            args.putInt("TOT_POINT_DENIER_ANDROID", this.androidPoints);
            // The same fragment instance is reused on every call, so its arguments are overwritten
            // each time. Any exception here is printed and null is returned.
            fragment.setArguments(args);
            return fragment;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        switch (position)
        {
            case 0: return " Carte ";
            case 1: return " Primiera ";
            case 2: return " Denari ";
            case 3: return " Scope ";
            case 4: return " Accusi ";
            // Reached only for positions outside 0 to 4.
            default: return "No title";
        }
    }


    public void setCardType(String type)
    {
        try
        {
            // Ignores null, blank and unchanged types. Both the comparison and the stored value
            // use the trimmed string, so " X " counts as equal to a stored "X".
            if ((type != null) && (!type.trim().equals("")) && !type.trim().equals(this.cardType))
            {
                this.cardType = type.trim();
                if (carteFragment != null) {
                    // Each page is told directly, because an existing fragment keeps its old
                    // TYPE_CARD argument until getItem runs for it again.
                    carteFragment.changeTypeCard(type);
                }
                if (primieraFragment != null) {
                    primieraFragment.changeTypeCard(type);
                }
                if (denariFragment != null) {
                    denariFragment.changeTypeCard(type);
                }
                if (scopaFragment != null) {
                    scopaFragment.changeTypeCard(type);
                }
                if (accusiFragment != null) {
                    accusiFragment.changeTypeCard(type);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Keeps the new scores for the pages' arguments and asks each page to refresh; exceptions are
     * printed and not rethrown.
     */
    public void resetFragments(int currentUserScore, int currentAndroidScore)
    {
        try
        {
            userPoints = currentUserScore;
            androidPoints = currentAndroidScore;
            if (carteFragment != null) {
                carteFragment.refresh();
            }
            if (primieraFragment != null) {
                primieraFragment.refresh();
            }
            if (denariFragment != null) {
                denariFragment.refresh();
            }
            if (scopaFragment != null) {
                scopaFragment.refresh();
            }
            if (accusiFragment != null) {
                accusiFragment.refresh();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Asks each page to redraw its header without changing the stored scores; exceptions are
     * printed and swallowed.
     */
    public void refreshFragments()
    {
        try
        {
            if (carteFragment != null) {
                carteFragment.updateUserHeader();
            }
            if (primieraFragment != null) {
                primieraFragment.updateUserHeader();
            }
            if (denariFragment != null) {
                denariFragment.updateUserHeader();
            }
            if (scopaFragment != null) {
                scopaFragment.updateUserHeader();
            }
            if (accusiFragment != null) {
                accusiFragment.updateUserHeader();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
