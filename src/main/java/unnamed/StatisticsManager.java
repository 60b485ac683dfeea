/*
 * Keeps the player's match statistics as ints in the private SharedPreferences file "statistics".
 * There is a per-day block (stat_today_*, tied to a stored reference day, month and year) and an
 * all-time block (stat_general_*). recordMatchResult updates counts, percentages and streaks after
 * each match, and uploads them through GoogleGameManager when a player is signed in.
 * resetTodayStatisticsIfNewDay clears the day block whenever the calendar day changes.
 * getStatisticsToString and createStatistics convert the 19 values to and from a
 * "key=value;key=value" string. initializeStatistics migrates values kept in the game state once,
 * guarded by the persisted statistics_create_flag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import it.dt.cirulla.ui.CustomApplication;

import java.util.Calendar;

public class StatisticsManager {

    /**
     * Lazily created shared instance; because it is public and non-final, other code can also
     * assign it directly.
     */
    public static StatisticsManager instance = null;

    /**
     * In-memory only: a successful createStatistics sets it and it is never persisted, so it
     * starts false in each new process; it is separate from the persisted statistics_create_flag.
     */
    public boolean statisticsCreated = false;

    public StatisticsManager() {

    }

    /**
     * Synchronized on the class so two threads cannot both see null and create two instances.
     */
    public synchronized static StatisticsManager getInstance() {
        if(instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /**
     * One-time migration that copies each statistic from the restored game state into the
     * statistics file, unless that file already carries statistics_create_flag; null arguments do
     * nothing.
     */
    public void initializeStatistics(Context ctx, StateGameManager.StateGame stateGameToRestore) {
        if(ctx == null || stateGameToRestore == null) {
            return;
        }
        SharedPreferences preferences = ctx.getSharedPreferences("statistics", Context.MODE_PRIVATE);
        // The flag is written true by this migration and by resetAllStatistics, so after either
        // one the game-state values are never copied here again.
        if(preferences.getBoolean("statistics_create_flag",false)) {
            return;
        }

        // CREO IL FILE DI STATISTICHE RECUPERANDONE I VALORI DAL FILE DI STATO
        preferences.edit()
                .putInt("stat_today_day_of_month_reference",stateGameToRestore.getInt("stat_today_day_of_month_reference"))
            .putInt("stat_today_month_reference",stateGameToRestore.getInt("stat_today_month_reference"))
            .putInt("stat_today_year_reference",stateGameToRestore.getInt("stat_today_year_reference"))
            .putInt("stat_today_match",stateGameToRestore.getInt("stat_today_match"))
            .putInt("stat_today_match_winner",stateGameToRestore.getInt("stat_today_match_winner"))
            .putInt("stat_today_match_lose",stateGameToRestore.getInt("stat_today_match_lose"))
            .putInt("stat_today_match_win_percent",stateGameToRestore.getInt("stat_today_match_win_percent"))
            .putInt("stat_today_match_lose_percent",stateGameToRestore.getInt("stat_today_match_lose_percent"))
            .putInt("stat_today_serie_corrente",stateGameToRestore.getInt("stat_today_serie_corrente"))
            .putInt("stat_today_max_serie_positiva",stateGameToRestore.getInt("stat_today_max_serie_positiva"))
            .putInt("stat_today_max_serie_negativa",stateGameToRestore.getInt("stat_today_max_serie_negativa"))
            .putInt("stat_general_match",stateGameToRestore.getInt("stat_general_match"))
            .putInt("stat_general_match_winner",stateGameToRestore.getInt("stat_general_match_winner"))
            .putInt("stat_general_match_lose",stateGameToRestore.getInt("stat_general_match_lose"))
            .putInt("stat_general_match_win_percent",stateGameToRestore.getInt("stat_general_match_win_percent"))
            .putInt("stat_general_match_lose_percent",stateGameToRestore.getInt("stat_general_match_lose_percent"))
            .putInt("stat_general_serie_corrente",stateGameToRestore.getInt("stat_general_serie_corrente"))
            .putInt("stat_general_max_serie_positiva",stateGameToRestore.getInt("stat_general_max_serie_positiva"))
            .putInt("stat_general_max_serie_negativa",stateGameToRestore.getInt("stat_general_max_serie_negativa"))
            .putBoolean("statistics_create_flag",true)
                .commit();

        // Runs only after the synchronous commit has returned, so the keys leave the game state
        // after the copy has been handed to the statistics file.
        stateGameToRestore.removeStatisticsKeys();

    }

    /**
     * Restores statistics from a string in the format built by getStatisticsToString. For example,
     * "stat_today_match=3;stat_general_match=10" writes 3 and 10 under those two keys. Only the
     * first successful call per process has any effect, because the method ends by setting
     * statisticsCreated. A null context or a null or empty string returns early.
     */
    public void createStatistics(Context appCtx, String statisticsToRestoreString) {

        try {
            AppLog.log("StatisticsManager createStatistics statisticsString: "+ statisticsToRestoreString);
            if(isStatisticsCreated()) {
                return;
            }
            if(appCtx == null) {
                return;
            }
            if(statisticsToRestoreString == null || statisticsToRestoreString.equals("")) {
                return;
            }

            SharedPreferences preferences = appCtx.getSharedPreferences("statistics", Context.MODE_PRIVATE);
            String[] statisticsItemStringArray = statisticsToRestoreString.split(";");
            String statisticKeyValue[] = null;
            SharedPreferences.Editor editor = preferences.edit();
            for(int i=0; i<statisticsItemStringArray.length; i++)  {
                if(statisticsItemStringArray[i]==null || !statisticsItemStringArray[i].contains("=")) {
                    continue;
                }
                statisticKeyValue = statisticsItemStringArray[i].split("=");
                // split drops trailing empty parts, so "key=" yields one part and "a=b=c" yields
                // three, and both are skipped here.
                if(statisticKeyValue.length != 2) {
                    continue;
                }
                // Keys are not checked against the known list, so any key is stored as an int. A
                // non-numeric value throws NumberFormatException, which jumps to the catch before
                // commit, so none of the parsed values are saved and statisticsCreated stays
                // false.
                editor.putInt(statisticKeyValue[0],Integer.parseInt(statisticKeyValue[1]));
            }
            editor.commit();

            // VERIFICO SE IL GIORNO CORRENTE E' CAMBIATO, E QUINDI RIPOSIZIONO LE STATISTICHE RELATIVE AL GIORNO
            // RIPARTENDO DA ZERO
            resetTodayStatisticsIfNewDay(appCtx);
            if(CustomApplication.getMainActivity()!=null) {
                CustomApplication.getMainActivity().onStatisticsChanged();
            }
            // Set only after every step above has succeeded, so an exception leaves the restore
            // open for a later call.
            setStatisticsCreated(true);
        }
        catch(Exception ex) {

            Log.e("Cirulla", "Exception StatisticsManager getStatisticsToString");
            ex.printStackTrace();

        }
    }

    /**
     * Serializes all 19 statistics as "key=value" pairs joined by ';' in a fixed order, which is
     * the format createStatistics parses; keys never written appear as 0. A null context or any
     * exception yields an empty string.
     */
    public String getStatisticsToString(Context appCtx) {

        String statisticsToString = "";
        if(appCtx == null) {
            return statisticsToString;
        }

        try {

            SharedPreferences preferences = appCtx.getSharedPreferences("statistics", Context.MODE_PRIVATE);
            if (preferences == null) {
                return statisticsToString;
            }

            statisticsToString = "stat_today_day_of_month_reference"
                    + "=" + preferences.getInt("stat_today_day_of_month_reference", 0);
            statisticsToString += ";" + "stat_today_month_reference"
                    + "=" + preferences.getInt("stat_today_month_reference", 0);
            statisticsToString += ";" + "stat_today_year_reference"
                    + "=" + preferences.getInt("stat_today_year_reference", 0);
            statisticsToString += ";" + "stat_today_match"
                    + "=" + preferences.getInt("stat_today_match", 0);
            statisticsToString += ";" + "stat_today_match_winner"
                    + "=" + preferences.getInt("stat_today_match_winner", 0);
            statisticsToString += ";" + "stat_today_match_lose"
                    + "=" + preferences.getInt("stat_today_match_lose", 0);
            statisticsToString += ";" + "stat_today_match_win_percent"
                    + "=" + preferences.getInt("stat_today_match_win_percent", 0);
            statisticsToString += ";" + "stat_today_match_lose_percent"
                    + "=" + preferences.getInt("stat_today_match_lose_percent", 0);
            statisticsToString += ";" + "stat_today_serie_corrente"
                    + "=" + preferences.getInt("stat_today_serie_corrente", 0);
            statisticsToString += ";" + "stat_today_max_serie_positiva"
                    + "=" + preferences.getInt("stat_today_max_serie_positiva", 0);
            statisticsToString += ";" + "stat_today_max_serie_negativa"
                    + "=" + preferences.getInt("stat_today_max_serie_negativa", 0);
            statisticsToString += ";" + "stat_general_match"
                    + "=" + preferences.getInt("stat_general_match", 0);
            statisticsToString += ";" + "stat_general_match_winner"
                    + "=" + preferences.getInt("stat_general_match_winner", 0);
            statisticsToString += ";" + "stat_general_match_lose"
                    + "=" + preferences.getInt("stat_general_match_lose", 0);
            statisticsToString += ";" + "stat_general_match_win_percent"
                    + "=" + preferences.getInt("stat_general_match_win_percent", 0);
            statisticsToString += ";" + "stat_general_match_lose_percent"
                    + "=" + preferences.getInt("stat_general_match_lose_percent", 0);
            statisticsToString += ";" + "stat_general_serie_corrente"
                    + "=" + preferences.getInt("stat_general_serie_corrente", 0);
            statisticsToString += ";" + "stat_general_max_serie_positiva"
                    + "=" + preferences.getInt("stat_general_max_serie_positiva", 0);
            statisticsToString += ";" + "stat_general_max_serie_negativa"
                    + "=" + preferences.getInt("stat_general_max_serie_negativa", 0);

        }
        catch(Exception ex) {

            Log.e("Cirulla", "Exception StatisticsManager getStatisticsToString");
            ex.printStackTrace();
            // Any partial string built before the exception is discarded.
            statisticsToString = "";

        }

        AppLog.log("StatisticsManager getStatisticsToString: "+statisticsToString);

        return statisticsToString;
    }

    public boolean isStatisticsCreated() {
        return statisticsCreated;
    }

    /**
     * Writes 0 to all 19 statistics and sets statistics_create_flag, so a later
     * initializeStatistics will not copy old values back. It also removes the statistics keys from
     * the current game state, refreshes the main activity and uploads the zeroed string for a
     * signed-in player. The all-zero reference date makes the next resetTodayStatisticsIfNewDay
     * take today as the new reference.
     */
    public void resetAllStatistics(Context appCtx) {

        if(appCtx == null) {
            return;
        }
        try {

            SharedPreferences preferences = appCtx.getSharedPreferences("statistics", Context.MODE_PRIVATE);
            if (preferences == null) {
                return;
            }

            preferences.edit()
                .putInt("stat_today_day_of_month_reference", 0)
                    .putInt("stat_today_month_reference", 0)
                    .putInt("stat_today_year_reference", 0)
                    .putInt("stat_today_match", 0)
                    .putInt("stat_today_match_winner", 0)
                    .putInt("stat_today_match_lose", 0)
                    .putInt("stat_today_match_win_percent", 0)
                    .putInt("stat_today_match_lose_percent", 0)
                    .putInt("stat_today_serie_corrente", 0)
                    .putInt("stat_today_max_serie_positiva", 0)
                    .putInt("stat_today_max_serie_negativa", 0)
                    .putInt("stat_general_match", 0)
                    .putInt("stat_general_match_winner", 0)
                    .putInt("stat_general_match_lose", 0)
                    .putInt("stat_general_match_win_percent", 0)
                    .putInt("stat_general_match_lose_percent", 0)
                    .putInt("stat_general_serie_corrente", 0)
                    .putInt("stat_general_max_serie_positiva", 0)
                    .putInt("stat_general_max_serie_negativa", 0)
                    .putBoolean("statistics_create_flag",true)
                .commit();

            // CANCELLO DALLO STATEGAME LE EVENTUALI INFO DI STATISTICHE
            StateGameManager.getInstance().getStateGame().removeStatisticsKeys();

            AppLog.log("StatisticsManager resetAllStatistics CustomApplication.getMainActivity() != null? "+(CustomApplication.getMainActivity()!=null));
            // INVIO I DATI DELLE STATISTICHE SULLA PIATTAFORMA GOOGLE
            if(CustomApplication.getMainActivity()!=null) {
                CustomApplication.getMainActivity().onStatisticsChanged();
            }
            // The upload has its own catch, so an upload failure is logged without reaching the
            // outer handler; the zeroed values are already committed by this point.
            if(GoogleGameManager.getInstance().isSignedIn()) {
                try {
                    GoogleGameManager.getInstance().saveStatisticsGame(getStatisticsToString(appCtx).getBytes(), "Statistiche di gioco");
                } catch(Exception ex) {
                    Log.e("Cirulla", "Exception StatisticsManager resetAllStatistics");
                    ex.printStackTrace();
                }
            }


        }
        catch(Exception ex) {

            Log.e("Cirulla", "Exception StatisticsManager resetAllStatistics");
            ex.printStackTrace();

        }

    }

    /**
     * Returns true and restarts the day block when the stored reference date differs from today's
     * date in the device's default time zone. It returns false when the dates match or the context
     * is null. The month is stored as a Calendar.MONTH value, which counts from 0, because this
     * method writes it from currentDay.get(Calendar.MONTH).
     */
    public boolean resetTodayStatisticsIfNewDay(Context appCtx) {

        if(appCtx==null) {
            return false;
        }

        SharedPreferences preferences = appCtx.getSharedPreferences("statistics",Context.MODE_PRIVATE);
        if(preferences == null) {
            return false;
        }

        int todayReferenceDay = preferences.getInt("stat_today_day_of_month_reference",0);
        int todayReferenceMonth = preferences.getInt("stat_today_month_reference",0);
        int todayReferenceYear = preferences.getInt("stat_today_year_reference",0);

        Calendar currentDay = Calendar.getInstance();
        Calendar oldReferenceDate = Calendar.getInstance();
        // Calendar is lenient by default, so out-of-range parts roll over; the comparison below
        // reads the normalized fields.
        oldReferenceDate.set(todayReferenceYear,todayReferenceMonth,todayReferenceDay);

        // All three fields at zero means no reference date has been stored, or resetAllStatistics
        // cleared it. In that case the comparison is skipped and the day block is reset with today
        // as the reference.
        if(todayReferenceDay!=0 || todayReferenceMonth!=0 || todayReferenceYear!=0) {

            if (currentDay.get(Calendar.DAY_OF_MONTH) == oldReferenceDate.get(Calendar.DAY_OF_MONTH)
                    && currentDay.get(Calendar.MONTH) == oldReferenceDate.get(Calendar.MONTH)
                    && currentDay.get(Calendar.YEAR) == oldReferenceDate.get(Calendar.YEAR)) {

                return false;
            }
        }

        // Only the day block is cleared; the stat_general_* values are left unchanged.
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("stat_today_day_of_month_reference", currentDay.get(Calendar.DAY_OF_MONTH));
        editor.putInt("stat_today_month_reference", currentDay.get(Calendar.MONTH));
        editor.putInt("stat_today_year_reference", currentDay.get(Calendar.YEAR));
        editor.putInt("stat_today_match", 0);
        editor.putInt("stat_today_match_winner", 0);
        editor.putInt("stat_today_match_win_percent", 0);
        editor.putInt("stat_today_match_lose", 0);
        editor.putInt("stat_today_match_lose_percent", 0);
        editor.putInt("stat_today_serie_corrente", 0);
        editor.putInt("stat_today_max_serie_positiva", 0);
        editor.putInt("stat_today_max_serie_negativa", 0);
        editor.commit();

        return true;
    }

    public void setStatisticsCreated(boolean statisticsCreated) {
        this.statisticsCreated = statisticsCreated;
    }

    /**
     * Records one finished match. It clears the day block first if the day has changed, then adds
     * one match and one win or loss to both blocks. It then recomputes percentages and streaks,
     * commits, and uploads the statistics and the level when a player is signed in.
     */
    public void recordMatchResult(Context context, boolean userWin) {

        if(context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
        if(preferences == null) {
            return;
        }

        // VERIFICO SE IL GIORNO CORRENTE E' CAMBIATO, E QUINDI RIPOSIZIONO LE STATISTICHE RELATIVE AL GIORNO
        // RIPARTENDO DA ZERO
        resetTodayStatisticsIfNewDay(context);

        // Read after the reset, so a new day starts from its zeroed counters, which the
        // synchronous commit has already written. The +1 counts the current match and keeps the
        // divisors below at least 1.
        int todayMatchCount = preferences.getInt("stat_today_match",0) + 1;
        int todayMatchWinnerCount = preferences.getInt("stat_today_match_winner",0);
        int todayMatchLoser = preferences.getInt("stat_today_match_lose",0);
        int generalMatchCount = preferences.getInt("stat_general_match",0) + 1;
        int generalMatchWinnerCount = preferences.getInt("stat_general_match_winner",0);
        int generalMatchLoser = preferences.getInt("stat_general_match_lose",0);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("stat_today_match",todayMatchCount);
        editor.putInt("stat_general_match",generalMatchCount);

        if(userWin) {
            editor.putInt("stat_today_match_winner",++todayMatchWinnerCount);
            editor.putInt("stat_general_match_winner",++generalMatchWinnerCount);
        }
        else {
            editor.putInt("stat_today_match_lose",++todayMatchLoser);
            editor.putInt("stat_general_match_lose",++generalMatchLoser);
        }

        // Uses the updated winner count, since the ++ above changes it only on a win. Example: 2
        // wins out of 3 matches gives round(66.67) = 67 win and 33 lose; the lose percent is 100
        // minus the win percent, not a value computed from the loss count.
        int winPercent = Math.round(((float)todayMatchWinnerCount/(float)todayMatchCount)*100f);
        editor.putInt("stat_today_match_win_percent",winPercent);
        editor.putInt("stat_today_match_lose_percent",100-winPercent);

        winPercent = Math.round(((float)generalMatchWinnerCount/(float)generalMatchCount)*100f);
        editor.putInt("stat_general_match_win_percent",winPercent);
        editor.putInt("stat_general_match_lose_percent",100-winPercent);

        // The current streak is signed: positive values count consecutive wins and negative values
        // count consecutive losses. The reads below come from preferences, not from the
        // uncommitted editor, so they see the values from before this match.
        int todaySerie = 0;
        int generalSerie = 0;
        if(userWin) {
            // A win extends a winning streak (3 becomes 4) or starts a new one at 1 after a loss
            // or a zero.
            if(preferences.getInt("stat_today_serie_corrente",0)>0) {
                todaySerie = preferences.getInt("stat_today_serie_corrente",0)+1;
                editor.putInt("stat_today_serie_corrente",todaySerie);
            }
            else {
                todaySerie = 1;
                editor.putInt("stat_today_serie_corrente",todaySerie);
            }

            if(preferences.getInt("stat_general_serie_corrente",0)>0) {
                generalSerie = preferences.getInt("stat_general_serie_corrente",0)+1;
                editor.putInt("stat_general_serie_corrente",generalSerie);
            } else {
                generalSerie = 1;
                editor.putInt("stat_general_serie_corrente",generalSerie);
            }

            // The best winning streak is the largest positive value seen.
            if(todaySerie > preferences.getInt("stat_today_max_serie_positiva",0)) {
                editor.putInt("stat_today_max_serie_positiva",todaySerie);
            }
            if(generalSerie > preferences.getInt("stat_general_max_serie_positiva",0)) {
                editor.putInt("stat_general_max_serie_positiva",generalSerie);
            }

        }
        else {
            // A loss extends a losing streak (-2 becomes -3) or starts one at -1 after a win or a
            // zero.
            if(preferences.getInt("stat_today_serie_corrente",0)<0) {
                todaySerie = preferences.getInt("stat_today_serie_corrente",0)-1;
                editor.putInt("stat_today_serie_corrente",todaySerie);
            }
            else {
                todaySerie = -1;
                editor.putInt("stat_today_serie_corrente",todaySerie);
            }

            if(preferences.getInt("stat_general_serie_corrente",0)<0) {
                generalSerie = preferences.getInt("stat_general_serie_corrente",0)-1;
                editor.putInt("stat_general_serie_corrente",generalSerie);
            } else {
                generalSerie = -1;
                editor.putInt("stat_general_serie_corrente",generalSerie);
            }

            // The worst losing streak is kept as the most negative value, which is why this uses a
            // less-than test.
            if(todaySerie < preferences.getInt("stat_today_max_serie_negativa",0)) {
                editor.putInt("stat_today_max_serie_negativa",todaySerie);
            }
            if(generalSerie < preferences.getInt("stat_general_max_serie_negativa",0)) {
                editor.putInt("stat_general_max_serie_negativa",generalSerie);
            }
        }

        // Committed before the upload, so the string built by getStatisticsToString reads the new
        // values.
        editor.commit();

        // INVIO I DATI DELLE STATISTICHE SULLA PIATTAFORMA GOOGLE
        if(GoogleGameManager.getInstance().isSignedIn()) {
            try {
                // getBytes uses the platform default charset; the level from AppPreferences is
                // uploaded as its decimal text next to the statistics.
                GoogleGameManager.getInstance().saveStatisticsGame(getStatisticsToString(context).getBytes(), "Statistiche di gioco");
                GoogleGameManager.getInstance().saveLivelloGame(String.valueOf(AppPreferences.getInstance().getLevel()).getBytes(), "Livello di gioco");
            } catch(Exception ex) {
                Log.e("Cirulla", "Exception StatisticsManager updateStatistics");
                ex.printStackTrace();
            }
        }

    }

}
